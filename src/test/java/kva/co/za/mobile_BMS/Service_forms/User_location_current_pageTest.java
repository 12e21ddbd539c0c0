package kva.co.za.mobile_BMS.Service_forms;

import static kva.co.za.mobile_BMS.Service_forms.Generator_service_pageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class User_location_current_pageTest extends UcTestBase {

    // Nothing in the app starts the page: it is started by its intent for the logged-in user
    static User_location_current_page open_location_page() {
        // CUSTOMER_ID carries the logged-in user id cast to int, so each test calls login_mpt
        // before opening the page.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), User_location_current_page.class).putExtra("CUSTOMER_ID", (int) UC_commons.user_id);
        return Robolectric.buildActivity(User_location_current_page.class, i).setup().get();
    }

    @Test
    public void waits_for_a_fix_and_submits_the_location() throws Exception {
        login_mpt();
        location(true, 28.0473, -26.2041);
        User_location_current_page page = open_location_page();
        // The fields are read only after Submit turns enabled, because a page without a fix keeps
        // it disabled, as the second test shows.
        wait_for("a fix", () -> page.findViewById(R.id.user_location_current_submit).isEnabled());
        // The fix fills longitude and latitude, and the user field shows the same 21 that appears
        // later in the submitted line.
        assertEquals("28.0473|-26.2041|21", text(page, R.id.user_location_x_long) + "|" + text(page, R.id.user_location_y_lat)
                + "|" + text(page, R.id.user_location_idnew_bms_users));
        pick((Spinner) page.findViewById(R.id.user_location_id_work_type), 4);
        type(page, R.id.id_service_form, "7");
        type(page, R.id.user_location_extra, "Call-out at Shaft 2");
        assertEquals("Location submitted!\r\n", dialog_after(page.findViewById(R.id.user_location_current_submit)));
        // Only the tail of the line is pinned: the user, longitude, latitude, the picked work-type
        // position 4, service form 7 and the note, in that order.
        assertTrue(received("56 submit_User_location site=65533 user_location|0|").endsWith("|21|28.0473|-26.2041|4|7|Call-out at Shaft 2"));
        // The page stays open while the confirmation shows, and only pressing Ok finishes it.
        assertFalse(page.isFinishing());
        press_ok();
        assertTrue(page.isFinishing());
    }

    @Test
    public void without_a_fix_the_settings_are_offered_and_empty_fields_are_refused() throws Exception {
        login_mpt();
        location(false, 0, 0);
        User_location_current_page no_fix = open_location_page();
        assertEquals("Location is not enabled. Open the location settings?",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(no_fix.findViewById(R.id.user_location_current_submit).isEnabled());
        no_fix.finish();

        location(true, 18.4241, -33.9249);
        User_location_current_page page = open_location_page();
        wait_for("a fix", () -> page.findViewById(R.id.user_location_current_submit).isEnabled());
        type(page, R.id.user_location_x_long, "");
        type(page, R.id.user_location_y_lat, "");
        type(page, R.id.id_service_form, "");
        page.findViewById(R.id.user_location_current_submit).performClick();
        // Each blanked field adds one "Fill in" line ending in CRLF, in the order of the fields:
        // longitude, latitude, then service form.
        assertEquals("Fill in user_location_x_long\r\nFill in user_location_y_lat\r\nFill in id_service_form\r\n",
                text(page, R.id.user_location_current_verify));
        assertNull(received("56 "));
    }
}
