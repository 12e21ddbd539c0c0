/*
 * Opens the UPS page of site 100 for the base class's USER with the argument 6. It checks the
 * name, the alarm list, the tooltip of the communication indicator, the realtime request and one
 * battery value. It also checks the int arrays the graph helper reads from the two graph controls.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class UPS_fragmentTest extends PageTestBase {

    @Test
    public void the_ups_shows_its_alarms_and_realtime_values_and_opens_its_graphs() throws Exception {
        UPS_fragment page = open_page(USER, 100, 6, UPS_fragment.class);
        assertEquals("UPS A", text(page, R.id.ups_name));
        assertEquals(Arrays.asList("On_Bypass"), rows(page, R.id.ups_alarms));
        page.getView().findViewById(R.id.ups_communication).performClick();
        assertEquals("Communication_Lost", tooltip());
        wait_for_realtime(page, R.id.ups_realtime_status);
        // The realtime request carries site 100 and the numbers 6 1 1 0 1, the same as the alarm
        // history array below.
        assertTrue(received("4 real_time site=100 6 1 1 0 1"));
        assertEquals("Voltage : 408 V", ((ListView) page.getView().findViewById(R.id.ups_analog_battery)).getItemAtPosition(2));
        // The two graph controls differ only in their last number: 0 for the graphs, 1 for the
        // alarm history.
        assertArrayEquals(new int[]{6, 1, 1, 0, 0}, graph(page, R.id.ups_graphs));
        assertArrayEquals(new int[]{6, 1, 1, 0, 1}, graph(page, R.id.ups_alarm_history));
    }
}
