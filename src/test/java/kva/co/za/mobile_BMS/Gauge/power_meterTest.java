/*
 * Checks the meter screen reached from a change-over page. Tapping the first power meter and
 * advancing the looper 500 ms lets the spin finish and start power_meter, which the test then
 * builds from the captured intent. It waits for the realtime kW label, confirms the two requests
 * the screen sent and one more realtime label, then checks the int array the graphs button passes
 * and that the close button finishes the activity.
 */
package kva.co.za.mobile_BMS.Gauge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import kva.co.za.mobile_BMS.HMI_activities.Change_over_fragment;
import kva.co.za.mobile_BMS.HMI_activities.PageTestBase;
import kva.co.za.mobile_BMS.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class power_meterTest extends PageTestBase {

    @Test
    public void the_change_overs_meter_opens_with_averages_then_realtime_and_closes() throws Exception {
        Change_over_fragment page = open_page(USER, 100, 3, Change_over_fragment.class);
        page.getView().findViewById(R.id.power_meter_1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));    // the meter's spin
        // The intent is taken from the application shadow because the activity was started from
        // the fragment's host, and the meter is then built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        power_meter meter = Robolectric.buildActivity(power_meter.class, intent).setup().get();
        assertEquals("Utility Meter A", meter.getSupportActionBar().getTitle());
        TextView kw = meter.findViewById(R.id.pm_kw_text);
        // Waiting on this exact text means the label has been filled before the request checks
        // below run.
        wait_for("the realtime values", () -> kw.getText().toString().equals("P = 29kW"));
        assertTrue(received("35 ac_meter_analog site=100 1 1 1"));
        assertTrue(received("4 real_time site=100 8 1 1 0 1"));
        assertEquals("Ithd = 4.10%", ((TextView) meter.findViewById(R.id.pm_Ithd_text)).getText().toString());

        meter.findViewById(R.id.gauge_graphs).performClick();
        assertArrayEquals(new int[]{8, 1, 1, 0, 0}, shadowOf(app).getNextStartedActivity().getIntArrayExtra("PM_DATA"));
        meter.findViewById(R.id.btn_pm_close).performClick();
        assertTrue(meter.isFinishing());
    }
}
