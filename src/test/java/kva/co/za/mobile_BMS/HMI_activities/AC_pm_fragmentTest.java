/*
 * Drives AC_pm_fragment through open_page on two controllers, sites 100 and 101. On the first, the
 * page shows its averages and then polls realtime values. On the second, it keeps the averages and
 * labels realtime as not supported. Both tests read labels with text and check requests with
 * received.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class AC_pm_fragmentTest extends PageTestBase {

    @Test
    public void the_meter_shows_its_averages_then_polls_realtime() throws Exception {
        AC_pm_fragment page = open_page(USER, 100, 8, AC_pm_fragment.class);
        assertEquals("Utility Meter A", text(page, R.id.pm_name));
        // The status gains its "Realtime at: " prefix only once realtime values are drawn, so the
        // labels below hold realtime rather than average text.
        wait_for("the realtime values", () -> text(page, R.id.pm_status).startsWith("Realtime at: "));
        assertTrue(received("35 ac_meter_analog site=100 1 1 1"));
        assertTrue(received("4 real_time site=100 8 1 1 0 1"));
        assertEquals("P = 29.5kW", text(page, R.id.pm_kw_text));
        assertEquals("S = 31.0kVA", text(page, R.id.pm_kva_text));
        assertEquals("Vthd = 2.50%", text(page, R.id.pm_Vthd_text));
        assertArrayEquals(new int[]{8, 1, 1, 0, 0}, started_by(page, R.id.gauge_graphs).getIntArrayExtra("PM_DATA"));
    }

    @Test
    public void a_controller_that_forwards_ip_keeps_the_averages_and_says_realtime_is_not_supported() throws Exception {
        AC_pm_fragment page = open_page(USER, 101, 8, AC_pm_fragment.class);
        // The Not Supported status ends this wait, so the labels checked next still hold the
        // average readings.
        wait_for("the averages", () -> text(page, R.id.pm_status).equals("Not Supported"));
        assertEquals("P_avg = 14.0kW", text(page, R.id.pm_kw_text));
        assertEquals("Ithd = 3.00%", text(page, R.id.pm_Ithd_text));
        // The same realtime request the first test expects for site 100 must never reach the
        // server for site 101.
        assertFalse(received("4 real_time site=101 8 1 1 0 1"));
    }
}
