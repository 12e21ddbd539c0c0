/*
 * Drives the push message service with data messages built the way the push library delivers them,
 * and checks how alarms, statuses and tokens reach the app. An alarm push for site 100 adds the
 * alarm and posts a notification under id 100, and tapping it opens the map. A status push updates
 * the status and posts nothing. A site id given as a name posts nothing and starts MainActivity
 * instead. site and notifications are static so PersistentClientTest reuses them.
 */
package kva.co.za.mobile_BMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import kva.co.za.mobile_BMS.Activities.CustomMarkerClusteringChartActivity;
import kva.co.za.mobile_BMS.Activities.MainActivity;
import kva.co.za.mobile_BMS.Models.BMS_client_site;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class MyFirebaseMessagingServiceTest extends UcTestBase {

    /**
     * Sites are stored by list position, so the id is first turned into an index.
     */
    static BMS_client_site site(int id) {
        return UC_commons.bms_client.bms_client_site.get(UC_commons.bms_client.get_site_index(id));
    }

    static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    // A data message as the push service hands it over
    void receive(String message, String site_id, String type) {
        // The "from" key becomes the sender, and message, site_id and type become the data the
        // service reads.
        Bundle b = new Bundle();
        b.putString("from", "1234@fcm.googleapis.com");
        b.putString("message", message);
        b.putString("site_id", site_id);
        b.putString("type", type);
        // Each message goes to a fresh service instance created through its lifecycle before
        // onMessageReceived runs.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
    }

    @Test
    public void alarm_push_adds_the_alarm_and_posts_a_notification_that_opens_the_map() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        receive("0\t5\t1\t1\t0\t3\t2\t2026/01/05 01:30:00 PM\n", "100", "0");
        // The new alarm lands first in slot 5 of site 100's alarm lists with BMS id 3.
        assertEquals(3, (byte) site(100).bms_client_site_alarms[5].get(0).alarm_BMS_id);
        // The notification id is the site id, so a later push for the same site replaces it, as
        // PersistentClientTest relies on.
        Notification n = notifications(app).getNotification(100);
        assertEquals("mpt_bms_channel_id", n.getChannelId());
        // The channel itself must exist, since on Android 8 and later a notification on an unknown
        // channel is not shown.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("mpt_bms_channel_id"));
        assertEquals("MPT-BMS Notification", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Riverside Data Centre", n.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Riverside Data Centre Notification @ "));
        assertTrue(n.extras.getString(Notification.EXTRA_BIG_TEXT).startsWith("ALARM: CRAC 1 - \r\nOver_return_temperature - "));
        // Sending the content intent does what a tap on the notification would.
        n.contentIntent.send();
        assertEquals(CustomMarkerClusteringChartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void status_push_updates_the_status_without_a_notification_and_a_bad_site_id_starts_the_app() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        receive("2\t0\t1\t1\t0\t10\t8\t\t2026/01/05 01:30:00 PM\t\n", "100", "2");
        // The status push set status 10 of type 0, controller 1, instance 1 to 8, and posted
        // nothing.
        assertEquals(8, site(100).type_status[0].get(1).get(1).get(0).get(10)[1]);
        assertEquals(0, notifications(app).size());
        // The same alarm text as before, but with a site id that is not a number: nothing is
        // posted and MainActivity is started instead.
        receive("0\t5\t1\t1\t0\t3\t2\t2026/01/05 01:30:00 PM\n", "Riverside", "0");
        assertEquals(0, notifications(app).size());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void new_token_is_kept() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-7");
        // The token is kept both in the preferences under GCM_TOKEN and in the static field.
        assertEquals("token-7", UC_commons.sharedPreferences.getString("GCM_TOKEN", ""));
        assertEquals("token-7", UC_commons.gcm_token);
    }
}
