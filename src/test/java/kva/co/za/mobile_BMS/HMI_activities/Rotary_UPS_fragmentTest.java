/*
 * Opens the rotary UPS page, type 27 of site 100, and checks its name, mode text and
 * emergency-stop tooltip. It then checks the first realtime rows and the graph button's PM_DATA.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class Rotary_UPS_fragmentTest extends PageTestBase {

    @Test
    public void the_rotary_ups_shows_its_mode_and_realtime_values_and_opens_its_graphs() throws Exception {
        Rotary_UPS_fragment page = open_page(USER, 100, 27, Rotary_UPS_fragment.class);
        assertEquals("Rotary UPS", text(page, R.id.rotary_name));
        // The mode text keeps its trailing comma.
        assertEquals("CONDITIONING MODE,", text(page, R.id.rotary_mode));
        page.getView().findViewById(R.id.rotary_emergency_stop).performClick();
        assertEquals("Emergency Stop", tooltip());
        wait_for_realtime(page, R.id.rotary_ups_realtime_status);
        assertTrue(received("4 real_time site=100 27 1 1 0 1"));
        // Only the header row and the first reading are compared.
        assertEquals(Arrays.asList("[Realtime]", "Mains_voltage_L1L2 : 0.40 kV"), rows(page, R.id.rotary_ups_analog).subList(0, 2));
        assertArrayEquals(new int[]{27, 1, 1, 0, 0}, graph(page, R.id.rotary_ups_graphs));
    }
}
