/*
 * Tests the MPT bills page of site 100, type 32, through the page's own widgets. It ticks a status
 * row, fills in the value, text and date, and checks the line the stub server receives. Unticking
 * the row must block the next add. The test ends with the graph button's PM_DATA.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MPT_bills_fragmentTest extends SensorPageTestBase {

    @Test
    public void a_bill_value_is_added_with_its_status_text_and_date_and_nothing_without_a_status_ticked() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        TabMain tab = open_page(100, 32);
        View page = page(tab, 0);
        assertEquals("MPT Bills", ((TextView) page.findViewById(R.id.MPT_bills_name)).getText().toString());
        TableLayout statuses = page.findViewById(R.id.MPT_bills_table);
        statuses.getChildAt(1).performClick();
        // Clicking the second status row leaves the first unticked, so at most one row is ticked
        // at a time.
        assertFalse(((CheckBox) statuses.getChildAt(0)).isChecked());
        ((EditText) page.findViewById(R.id.MPT_bills_status_value)).setText("125.5");
        ((EditText) page.findViewById(R.id.MPT_bills_status_string)).setText("March bill");
        // Clicking the date field opens a DatePickerDialog, which is fetched as the latest dialog
        // and set to yesterday.
        page.findViewById(R.id.MPT_bills_status_date).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's date callback, so the field holds yesterday
        // before the add is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // Index of the next line the server will log, so the assertions read only what this add
        // sends.
        int mark = server.received().size();
        page.findViewById(R.id.MPT_bills_add_status).performClick();
        wait_for("the tooltip", () -> shadowOf(app).getLatestPopupWindow() != null);
        assertEquals("Status added", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tooltip_text)).getText().toString());
        String[] row = server.received().get(mark).split("\\|");
        // The last of these seven fields follows the ticked row: 1 here for the second row, 0 at
        // the end of the test after the first row is ticked.
        assertEquals("46 type_add_status_history site=100 status_history|100|32|1|1|0|1", String.join("|", java.util.Arrays.copyOf(row, 7)));
        // The eighth field is in seconds, so it is multiplied by 1000 for a Date; only the day is
        // compared, because the picker sets no time of day.
        assertEquals(UC_commons.dayCalFormat.format(yesterday.getTime()), UC_commons.dayCalFormat.format(new Date(Long.parseLong(row[7]) * 1000)));
        // The value is sent in hundredths: 125.5 becomes 12550, followed by the status text.
        assertEquals("12550|March bill", row[8] + "|" + row[9]);

        // Ticking the ticked box again leaves none ticked: that value is not sent, the next one is
        statuses.getChildAt(1).performClick();
        mark = server.received().size();
        page.findViewById(R.id.MPT_bills_add_status).performClick();
        statuses.getChildAt(0).performClick();
        page.findViewById(R.id.MPT_bills_add_status).performClick();
        // The lambda needs an effectively final copy of mark.
        int sent = mark;
        wait_for("the next value", () -> server.received().size() > sent);
        // The first line after mark already ends its status fields with 0, so the click made with
        // no row ticked sent nothing.
        assertTrue(server.received().get(mark).startsWith("46 type_add_status_history site=100 status_history|100|32|1|1|0|0|"));

        page.findViewById(R.id.MPT_bills_status_graph).performClick();
        assertArrayEquals(new int[]{32, 1, 1, 0, 2}, shadowOf(tab).getNextStartedActivity().getIntArrayExtra("PM_DATA"));
    }
}
