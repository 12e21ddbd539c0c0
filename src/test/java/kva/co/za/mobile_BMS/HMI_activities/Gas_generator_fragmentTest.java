/*
 * Opens a gas generator page on site 101 as an MPT user. It checks the name, the single alarm row,
 * the realtime request and header row, and the arrays the graphs and alarm-history buttons pass.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class Gas_generator_fragmentTest extends PageTestBase {

    @Test
    public void mpt_users_see_the_priority_4_alarm_and_the_realtime_time() throws Exception {
        Gas_generator_fragment page = open_page(MPT, 101, 28, Gas_generator_fragment.class);
        assertEquals("Hilltop Gas Generator", text(page, R.id.gas_generator_name));
        // The list must hold exactly this one row; any further alarm fails the equality check.
        assertEquals(Arrays.asList("Emergency Stop"), rows(page, R.id.gas_generator_alarms));
        wait_for_realtime(page, R.id.gas_generator_realtime_status);
        assertTrue(received("4 real_time site=101 28 1 1 0 1"));
        assertEquals("[Realtime]", ((ListView) page.getView().findViewById(R.id.gas_generator_list)).getItemAtPosition(0));
        assertArrayEquals(new int[]{28, 1, 1, 0, 0}, graph(page, R.id.gas_generator_graphs));
        assertArrayEquals(new int[]{28, 1, 1, 0, 1}, graph(page, R.id.gas_generator_alarm_history));
    }
}
