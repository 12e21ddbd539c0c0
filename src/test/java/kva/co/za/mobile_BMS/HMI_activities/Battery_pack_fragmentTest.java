/*
 * Opens a battery pack page on site 100 and checks its name and single capacity row, then waits
 * for its realtime status through wait_for_realtime. It then checks the realtime request, the
 * header and charge labels, and the int arrays the graphs and alarm-history buttons send.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class Battery_pack_fragmentTest extends PageTestBase {

    @Test
    public void the_battery_pack_shows_its_charge_and_realtime_values_and_opens_its_graphs() throws Exception {
        Battery_pack_fragment page = open_page(USER, 100, 25, Battery_pack_fragment.class);
        assertEquals("Li-ion Pack 1", text(page, R.id.battery_pack_name));
        assertEquals(Arrays.asList("Capacity = 100.00 Ah"), rows(page, R.id.battery_pack_status));
        wait_for_realtime(page, R.id.battery_pack_realtime_status);
        assertTrue(received("4 real_time site=100 25 1 1 0 1"));
        assertEquals("[REALTIME]", text(page, R.id.b_p_analog_type));
        assertEquals("SOC: 95.00 %", text(page, R.id.b_p_soc_text));
        // The two buttons' arrays differ only in their last entry: 0 for graphs and 1 for alarm
        // history.
        assertArrayEquals(new int[]{25, 1, 1, 0, 0}, graph(page, R.id.battery_pack_graphs));
        assertArrayEquals(new int[]{25, 1, 1, 0, 1}, graph(page, R.id.battery_pack_alarm_history));
    }
}
