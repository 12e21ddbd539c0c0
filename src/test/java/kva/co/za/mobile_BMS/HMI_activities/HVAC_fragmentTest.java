/*
 * Opens an HVAC page on site 100 and checks its name, second status row and the communication
 * icon's tooltip. It then waits for realtime values and checks the request, the return temperature
 * and the arrays the graphs and alarm-history buttons pass.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class HVAC_fragmentTest extends PageTestBase {

    @Test
    public void the_hvac_shows_its_states_and_realtime_values_and_opens_its_graphs() throws Exception {
        HVAC_fragment page = open_page(USER, 100, 5, HVAC_fragment.class);
        assertEquals("CRAC 1", text(page, R.id.hvac_name));
        assertEquals("Airflow Alarm: true", ((ListView) page.getView().findViewById(R.id.hvac_status)).getItemAtPosition(1));
        page.getView().findViewById(R.id.hvac_communication).performClick();
        // The tooltip text is the state's underscored name, not a reformatted caption.
        assertEquals("Communication_failure", tooltip());
        wait_for_realtime(page, R.id.hvac_realtime_status);
        assertTrue(received("4 real_time site=100 5 1 1 0 1"));
        assertEquals("Return: 24.0 °C", text(page, R.id.hvac_return_text));
        assertArrayEquals(new int[]{5, 1, 1, 0, 0}, graph(page, R.id.hvac_graphs));
        assertArrayEquals(new int[]{5, 1, 1, 0, 1}, graph(page, R.id.hvac_alarm_history));
    }
}
