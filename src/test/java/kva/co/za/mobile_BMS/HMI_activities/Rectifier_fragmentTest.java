/*
 * Opens the rectifier page, type 7 of site 100, through PageTestBase, which returns the fragment
 * itself. The test checks its name, alarm list, panel shade and tooltip. It then waits for a
 * realtime reading and checks the poll line, the energy text and the PM_DATA of both graph
 * buttons.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class Rectifier_fragmentTest extends PageTestBase {

    @Test
    public void the_rectifier_shows_its_realtime_values_and_opens_its_graphs() throws Exception {
        Rectifier_fragment page = open_page(USER, 100, 7, Rectifier_fragment.class);
        assertEquals("Rectifier 48V", text(page, R.id.rectifier_name));
        // data.txt: its "Rectifier failure" alarm is listed and shades the rectifier's panel
        assertEquals("[Rectifier failure]", rows(page, R.id.rect_alarms).toString());
        // The alarm turns the panel's background dark orange.
        assertEquals(ContextCompat.getColor(page.getContext(), R.color.darkorange), ((ColorDrawable) page.getView().findViewById(R.id.rectifier_layout).getBackground()).getColor());
        page.getView().findViewById(R.id.rect_communication).performClick();
        assertEquals("Communication failure", tooltip());
        // Waits until the status line starts with a date, a sign that a realtime reading arrived.
        wait_for_realtime(page, R.id.rectifier_realtime_status);
        assertTrue(received("4 real_time site=100 7 1 1 0 1"));
        assertEquals("[REALTIME]", text(page, R.id.rectifier_analog_type));
        assertEquals("Energy 12345kWh", text(page, R.id.rectifier_energy));
        assertArrayEquals(new int[]{7, 1, 1, 0, 0}, graph(page, R.id.rectifier_graphs));
        // Both buttons send the same PM_DATA except the last element: 0 for the graphs, 1 for the
        // alarm history.
        assertArrayEquals(new int[]{7, 1, 1, 0, 1}, graph(page, R.id.rectifier_alarm_history));
    }
}
