/*
 * Robolectric test of Alarm_instance_Activity. After logging in, it sets the shared selection
 * state in UC_commons the way the SLD tap does and starts the activity. It then checks that there
 * is one row per selected instance, that each row's background colour comes from its highest alarm
 * priority, and that a tap shows a toast.
 */
package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.ArrayList;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Alarm_instance_ActivityTest extends UcTestBase {

    @Test
    public void lists_the_selected_instances_coloured_by_priority_and_a_tap_shows_the_toast() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        // what a tap on Riverside's generator icon sets (BMS_status_SLD.click_icon)
        UC_commons.selected_site_index = 0;
        UC_commons.selected_alarm_type = 2;
        UC_commons.selected_cntrl_list = new ArrayList<>(Arrays.asList((short) 1, (short) 1));
        UC_commons.selected_inst_list = new ArrayList<>(Arrays.asList((short) 1, (short) 2));
        // setup drives the activity through its start-up lifecycle, so the list is already filled
        // when it returns.
        Alarm_instance_Activity list = Robolectric.buildActivity(Alarm_instance_Activity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        // There are two rows, matching the two instances selected above.
        assertEquals(2, rows.getChildCount());
        TextView a = (TextView) rows.getChildAt(0), b = (TextView) rows.getChildAt(1);
        assertEquals("Generator A", a.getText().toString());
        assertEquals("Generator B", b.getText().toString());
        // A's highest alarm is an event (priority 0), B's critical (3)
        assertEquals(ContextCompat.getColor(list, R.color.lightblue), ((ColorDrawable) a.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(list, R.color.red), ((ColorDrawable) b.getBackground()).getColor());
        // performClick runs the row's click listener synchronously, so the toast exists at once.
        b.performClick();
        assertEquals("Selected: Generator B", ShadowToast.getTextOfLatestToast());
    }
}
