/*
 * Tests the generator page on sites 100 and 101 for a plain user and an MPT user. It covers the
 * page's labels and alarms, realtime polling and how closing stops the requests, the graph and
 * alarm-history intents, four remote commands behind a Yes/No dialog, and the service form. The
 * item helper reads a row of the analog list as text. The command helper clicks a button, checks
 * the end of the dialog message and presses the chosen button. Each confirmed command's request is
 * awaited before the next button is pressed.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.Service_forms.Generator_service_page;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Generator_fragmentTest extends PageTestBase {

    static String item(Generator_fragment page, int i) {
        // The row object is turned into text so rows of any item type can be compared with
        // strings.
        return ((ListView) page.getView().findViewById(R.id.generator_analog)).getItemAtPosition(i).toString();
    }

    @Test
    public void the_page_shows_its_generators_alarms_polls_realtime_and_opens_its_graphs() throws Exception {
        Generator_fragment page = open_page(USER, 100, 2, Generator_fragment.class);
        assertEquals("Generator A", text(page, R.id.gen_name));
        assertEquals("Rating: 1500 kVA", text(page, R.id.gen_capacity));
        // Generator B's "Failed to Start" belongs to the next tab
        assertEquals(Arrays.asList("Running"), rows(page, R.id.gen_alarms));
        page.getView().findViewById(R.id.gen_low_oil_p).performClick();
        assertEquals("Low Oil Pressure", tooltip());

        wait_for("the realtime values", () -> item(page, 0).equals("[Realtime]"));
        assertTrue(received("4 real_time site=100 2 1 1 0 1"));
        assertEquals("Oil Pressure : 420.0 kPa", item(page, 1));
        assertEquals("Fuel Level Percentage : 87.5 %", item(page, 7));

        page.getView().findViewById(R.id.gen_realtime_close).performClick();
        assertEquals("meter stopped", text(page, R.id.gen_realtime_status));
        // The request count is taken after closing. Sleeping in real time and then idling the
        // looper gives any pending poll the chance to send, so an unchanged count shows that
        // polling stopped.
        int polls = server.received().size();
        Thread.sleep(3500);    // longer than the poll's period
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(polls, server.received().size());

        Intent graphs = started_by(page, R.id.generator_graphs);
        assertEquals(Trend_Graph.class.getName(), graphs.getComponent().getClassName());
        assertArrayEquals(new int[]{2, 1, 1, 0, 0}, graphs.getIntArrayExtra("PM_DATA"));
        assertArrayEquals(new int[]{2, 1, 1, 0, 1}, started_by(page, R.id.generator_alarm_history).getIntArrayExtra("PM_DATA"));
    }

    // Confirms the command button's dialog with Yes or No
    static void command(Generator_fragment page, int button, int answer) {
        page.getView().findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the end of the message is fixed here, so its start may differ between commands.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("(Command will be executed on next remote-connection / heartbeat)"));
        // answer is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, as chosen by the caller.
        dialog.getButton(answer).performClick();
    }

    @Test
    public void commands_are_confirmed_then_written_to_the_controllers_data_ids() throws Exception {
        Generator_fragment page = open_page(USER, 100, 2, Generator_fragment.class);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.gen_action_1).getVisibility());
        // Stop is declined first, and the final assertFalse checks after all the later commands
        // that its request was never sent.
        command(page, R.id.gen_action_stop, DialogInterface.BUTTON_NEGATIVE);
        command(page, R.id.gen_action_start, DialogInterface.BUTTON_POSITIVE);
        // Waiting here makes sure each command's request is seen before the next dialog opens.
        wait_for("the start command", () -> received("70 submit_dataID site=100 data_id|100|7|1|1|20831|[1]"));
        command(page, R.id.gen_action_reset, DialogInterface.BUTTON_POSITIVE);
        wait_for("the reset command", () -> received("70 submit_dataID site=100 data_id|100|7|1|1|20808|[1]"));
        command(page, R.id.gen_action_auto, DialogInterface.BUTTON_POSITIVE);
        // Start and auto share the same data id and differ only in the bracketed value; reset uses
        // a different id.
        wait_for("the auto command", () -> received("70 submit_dataID site=100 data_id|100|7|1|1|20831|[8]"));
        // the declined stop was never sent
        assertFalse(received("70 submit_dataID site=100 data_id|100|7|1|1|20831|[2]"));
    }

    @Test
    public void a_controller_without_remote_control_shows_no_commands_and_clients_no_service_form() throws Exception {
        Generator_fragment page = open_page(USER, 101, 2, Generator_fragment.class);
        // Site 101's controller hides both action rows and the service button.
        assertEquals(View.GONE, page.getView().findViewById(R.id.gen_action_1).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.gen_action_2).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.generator_service).getVisibility());
    }

    @Test
    public void mpt_users_open_the_service_form_for_the_site() throws Exception {
        Generator_fragment page = open_page(MPT, 100, 2, Generator_fragment.class);
        Intent form = started_by(page, R.id.generator_service);
        assertEquals(Generator_service_page.class.getName(), form.getComponent().getClassName());
        // A default of -1 makes a missing SITE_ID extra fail the check instead of reading as 0.
        assertEquals(100, form.getIntExtra("SITE_ID", -1));
    }
}
