/*
 * Opens a chiller page on site 100 and checks its name and second status row. It then waits for
 * realtime values and checks the request, the inlet temperature label and the arrays the graphs
 * and alarm-history buttons pass.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class Chiller_fragmentTest extends PageTestBase {

    @Test
    public void the_chiller_shows_its_states_and_realtime_values_and_opens_its_graphs() throws Exception {
        Chiller_fragment page = open_page(USER, 100, 34, Chiller_fragment.class);
        assertEquals("Chiller 1", text(page, R.id.chiller_name));
        // Position 1 is the second status row, so the first row is not checked here.
        assertEquals("Compressor_1_Status: true", ((ListView) page.getView().findViewById(R.id.chiller_status)).getItemAtPosition(1));
        wait_for_realtime(page, R.id.chiller_realtime_status);
        assertTrue(received("4 real_time site=100 34 1 1 0 1"));
        assertEquals("12.5 °C", text(page, R.id.tv_chiller_inlet));
        assertArrayEquals(new int[]{34, 1, 1, 0, 0}, graph(page, R.id.chiller_graphs));
        assertArrayEquals(new int[]{34, 1, 1, 0, 1}, graph(page, R.id.chiller_alarm_history));
    }
}
