/*
 * Robolectric test of BMS_status_SLD for the first site. It checks the title, the icon count on
 * each side, and the tag and alarm background of the generator and utility icons. It then taps the
 * generator and checks that this sets the selection state in UC_commons, starts TabMain and sends
 * exactly one read to the test server.
 */
package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BMS_status_SLDTest extends UcTestBase {

    @Test
    public void sld_shows_an_icon_per_type_on_each_side_and_a_tap_reads_that_type_and_opens_TabMain() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        UC_commons.selected_site_index = 0;    // Riverside, as a tap on its map marker sets it
        BMS_status_SLD sld = Robolectric.buildActivity(BMS_status_SLD.class).setup().get();
        assertEquals("Riverside Data Centre", ((TextView) sld.findViewById(R.id.site_name)).getText().toString());
        LinearLayout a_side = sld.findViewById(R.id.A_side), b_side = sld.findViewById(R.id.B_side);
        // the site has a device of each of the 35 types; the code leaves type 3 out
        assertEquals(34, a_side.getChildCount());
        assertEquals(34, b_side.getChildCount());
        // Each side's children are rows whose second child is the icon; row 2 of the A side holds
        // the generator.
        ImageView generator = (ImageView) ((LinearLayout) a_side.getChildAt(2)).getChildAt(1);
        // The tag holds the device type as a byte, the value the tap reads.
        assertEquals((byte) 2, generator.getTag());
        // its highest alarm priority (3) gives the red background; the utility has no alarm
        assertEquals(R.drawable.red, shadowOf(((LayerDrawable) generator.getDrawable()).getDrawable(0)).getCreatedFromResId());
        ImageView utility = (ImageView) ((LinearLayout) b_side.getChildAt(1)).getChildAt(1);
        assertEquals(R.drawable.normal, shadowOf(((LayerDrawable) utility.getDrawable()).getDrawable(0)).getCreatedFromResId());

        // Only requests sent after this point are compared below.
        int before = server.received().size();
        generator.performClick();
        // The tap's work finishes asynchronously, so the test polls until an activity start is
        // recorded.
        wait_for("TabMain", () -> shadowOf(sld).peekNextStartedActivity() != null);
        Intent tabs = shadowOf(sld).getNextStartedActivity();
        assertEquals(TabMain.class.getName(), tabs.getComponent().getClassName());
        // The default is true, so false here means the extra was set to false.
        assertFalse(tabs.getBooleanExtra("isMap", true));
        assertEquals(2, UC_commons.selected_alarm_type);
        assertEquals(Arrays.asList((short) 1, (short) 1), UC_commons.selected_cntrl_list);
        assertEquals(Arrays.asList((short) 1, (short) 2), UC_commons.selected_inst_list);
        // the generator's reads: its analog values only
        assertEquals(Arrays.asList("38 type_analog site=100 2"), server.received().subList(before, server.received().size()));
    }
}
