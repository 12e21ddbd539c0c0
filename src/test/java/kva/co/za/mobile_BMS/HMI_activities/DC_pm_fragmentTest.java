/*
 * Opens two DC meter pages on site 100 in one TabMain. The load meter is the page open_page
 * returns, and the battery meter is the second fragment taken by index from the support fragment
 * manager. Each page requests averages in its own version. The battery page sends no realtime
 * request until its tab is selected through the static hmi_tab_layout, after which the test waits
 * for its realtime power.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class DC_pm_fragmentTest extends PageTestBase {

    @Test
    public void each_meter_reads_averages_and_realtime_in_its_own_data_version() throws Exception {
        DC_pm_fragment load = open_page(USER, 100, 9, DC_pm_fragment.class);
        // Index 1 of the held fragments is the second tab's page; the cast fails if that tab holds
        // another page type.
        DC_pm_fragment battery = (DC_pm_fragment) tabs.getSupportFragmentManager().getFragments().get(1);
        assertEquals("DC Battery Meter", text(battery, R.id.pm_name));
        wait_for("the load meter's realtime values", () -> text(load, R.id.pm_status).startsWith("Realtime at: "));
        assertTrue(received("79 dc_meter_analog site=100 1 1 1"));
        assertTrue(received("4 real_time site=100 9 1 1 0 1"));
        // only the page on screen polls; version 2 carries the power
        assertTrue(received("79 dc_meter_analog site=100 1 2 2"));
        assertEquals("P_avg = 22.6kW", text(battery, R.id.pm_kw_text));
        assertFalse(received("4 real_time site=100 9 1 2 0 2"));
        // Selecting tab 1 through the static layout is what lets the battery page start polling,
        // as the assertFalse just before shows.
        TabMain.hmi_tab_layout.getTabAt(1).select();
        wait_for("the battery meter's realtime values", () -> text(battery, R.id.pm_kw_text).equals("P = 22.6kW"));
        assertTrue(received("4 real_time site=100 9 1 2 0 2"));
        // This array has six entries, one more than the five-entry arrays other pages pass for
        // their graphs.
        assertArrayEquals(new int[]{9, 1, 2, 0, 0, 2}, started_by(battery, R.id.gauge_graphs).getIntArrayExtra("PM_DATA"));
    }
}
