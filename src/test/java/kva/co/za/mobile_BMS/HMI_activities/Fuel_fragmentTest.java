/*
 * Tests the fuel tank pages on site 100 through SensorPageTestBase. It logs in while skipping the
 * map and opens a TabMain, and page(tab, n) gives the nth tab's view, from which the private text
 * helper reads labels. The bulk tank page is checked for its labels, fill level, five status rows,
 * realtime list, feed link tooltip and three history buttons. The second tab is then selected, and
 * the day tank's discrete level and alarm row are checked.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class Fuel_fragmentTest extends SensorPageTestBase {

    @Test
    public void tank_page_shows_its_tank_level_links_and_realtime_and_opens_its_graphs() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        TabMain tab = open_page(100, 20);
        View bulk = page(tab, 0);
        assertEquals("Bulk Tank", text(bulk, R.id.fuel_tank_name));
        assertEquals("Tank type: Bulk (threshold: 30%)", text(bulk, R.id.fuel_tank_type));
        assertEquals("Tank capacity: 20000L", text(bulk, R.id.fuel_tank_capacity));
        assertEquals("Filling point", text(bulk, R.id.fuel_from));
        assertEquals("Day Tank", text(bulk, R.id.fuel_to));
        // 15500 litres of 20000
        assertEquals("77%", text(bulk, R.id.tv_fuel_perc));
        ListView status = bulk.findViewById(R.id.fuel_tank_status);
        assertEquals(5, status.getAdapter().getCount());
        assertEquals("Generator Last Run_Usage = 12.0 litres", status.getAdapter().getItem(1));
        ListView analog = bulk.findViewById(R.id.fuel_tank_analog);
        // The first analog row becomes [Realtime] once the poll's reply is drawn, which is why the
        // litres row is read only after this wait.
        wait_for("the realtime values", () -> "[Realtime]".equals(analog.getAdapter().getItem(0)));
        assertEquals("Litres In Tank : 15500 litres", analog.getAdapter().getItem(1));
        assertTrue(server.received().contains("4 real_time site=100 20 1 1 0 1"));
        bulk.findViewById(R.id.tank_to_1).performClick();
        assertEquals("Feeds to:", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tooltip_text)).getText().toString());

        int[] graph = {R.id.fuel_graphs, R.id.fuel_alarm_history, R.id.fuel_status_history};
        // kind runs from 0 to 2 and is expected as the last entry of each button's array, in the
        // order graphs, alarm history, status history.
        for (int kind = 0; kind < 3; kind++) {
            bulk.findViewById(graph[kind]).performClick();
            assertArrayEquals(new int[]{20, 1, 1, 0, kind}, shadowOf(tab).getNextStartedActivity().getIntArrayExtra("PM_DATA"));
        }
        // The realtime status is read only after the three buttons have started their activities.
        assertEquals("meter stopped", text(bulk, R.id.fuel_realtime_status));

        // The day tank has a discrete probe (50 % to 75 %) and an alarm
        TabMain.hmi_tab_layout.getTabAt(1).select();
        // Idling the main looper runs the work the tab selection posted before the day tank's view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View day = page(tab, 1);
        assertEquals("Discrete fuel level: 50.0 < fuel <75.0", text(day, R.id.fuel_tank_type));
        // The discrete probe's level label shows its lower bound, 50.0%, rather than a computed
        // percentage.
        assertEquals("50.0%", text(day, R.id.tv_fuel_perc));
        assertEquals("Transfer Pump B Not in Auto", ((TextView) ((TableRow) ((TableLayout) day.findViewById(R.id.fuel_tank_alarms)).getChildAt(0)).getChildAt(0)).getText().toString());
    }

    /**
     * The cast fails if the id does not belong to a TextView on the given page view.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
