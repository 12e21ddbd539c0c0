/*
 * Starts the background alarm client from a long press on the main screen. It follows the client
 * through a hello and a heartbeat reply, then the data file's alarm notification for site 101,
 * then a dropped connection and a reconnect that delivers a clear. hellos counts the hello lines
 * the server has received. big_text reads the notification posted under a site's id, or gives an
 * empty string when there is none.
 */
package kva.co.za.mobile_BMS;

import static kva.co.za.mobile_BMS.MyFirebaseMessagingServiceTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import kva.co.za.mobile_BMS.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PersistentClientTest extends UcTestBase {

    long hellos() {
        return server.received().stream().filter("alarm_port hello client=3"::equals).count();
    }

    String big_text(int site_id) {
        Notification n = notifications(app).getNotification(site_id);
        return n == null ? "" : n.extras.getString(Notification.EXTRA_BIG_TEXT);
    }

    @Test
    public void local_client_switch_connects_answers_heartbeats_notifies_alarms_and_reconnects() throws Exception {
        MainActivity main = log_in("user@acme.example", "secret1");
        long before = hellos();
        // Clearing the services started earlier makes the next one the service the long press
        // starts.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.cbx_demo).performLongClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PersistentClient.class.getName(), started.getComponent().getClassName());
        UC_commons.mobile_heartbeat_conn_delay = 200;    // the client answers a heartbeat after this delay
        // The service is built from the intent the long press produced and run by hand through
        // create and startCommand.
        ServiceController<PersistentClient> client = Robolectric.buildService(PersistentClient.class, started).create().startCommand(0, 1);
        try {
            // Two more hello lines are needed: the one sent on connecting and the one answering a
            // heartbeat.
            wait_for("the hello and the answer to a heartbeat", () -> hellos() >= before + 2);
            wait_for("the data file's alarm of site 101", () -> big_text(101).startsWith("ALARM: Hilltop Generator - \r\nHigh Engine Temperature - "));
            server.drop_alarm_clients();
            // The push is retried until it returns 1, taken here as the client having reconnected.
            wait_for("the client to reconnect", () -> server.push(101, 0, "1\t2\t1\t1\t0\t2\t3\t2026/01/05 02:10:00 PM\n") == 1);
            wait_for("the clear of site 101", () -> big_text(101).startsWith("CLEARED: Hilltop Generator - \r\nHigh Engine Temperature - "));
        } finally {
            // Destroying the client and putting the delay back to 10000 keep the running client
            // and the short delay out of other tests.
            client.destroy();
            UC_commons.mobile_heartbeat_conn_delay = 10000;
        }
    }
}
