/*
 * Tests for the log-in screen: log-in outcomes, remembered log-ins, logging out while a launch's
 * log-in is pending, an MPT user's choice of client, password reset, demo mode, the server-address
 * long-press, notification setup and the test button. Each test drives MainActivity through its
 * widgets and waits with wait_for. It then checks the requests recorded by server, the shared
 * UC_commons state and the default shared preferences. The helpers at the end type credentials and
 * press Login, read status and dialog text, and run the main looper. sent_since joins the requests
 * received after a mark into one newline-separated string, so assertions can test an exact order
 * with startsWith, contains and endsWith.
 */
package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static kva.co.za.mobile_BMS.Service_forms.Generator_service_pageTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import kva.co.za.mobile_BMS.Gauge.power_meter;
import kva.co.za.mobile_BMS.HMI_activities.Change_over_fragmentTest;
import kva.co.za.mobile_BMS.HMI_activities.SensorPageTestBase;
import kva.co.za.mobile_BMS.Models.BMS_client_site;
import kva.co.za.mobile_BMS.PersistentClient;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends SensorPageTestBase {

    @Test
    public void login_loads_the_clients_sites_and_opens_the_map() throws Exception {
        // The mark is taken before the screen is built so that requests sent while it starts are
        // included.
        int mark = server.received().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("user@acme.example");
        ((EditText) main.findViewById(R.id.password)).setText("secret1");
        main.findViewById(R.id.login).performClick();
        wait_for("the map to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The log-in stores the client's id in shared static state that later screens read.
        assertEquals(3, UC_commons.client_id);
        assertEquals(2, UC_commons.bms_client.bms_client_site.size());
        assertNotNull(UC_commons.client_logo);
        String sent = sent_since(mark);
        // The order is exact: log-in, version, building client 3, then the first site's alarm
        // structure; passing sent as the message prints the whole log on failure.
        assertTrue(sent, sent.startsWith("71 request_login site=65533 user@acme.example\n2 version site=65533\n15 build_client site=65533 3\n16 alarm_struct site=100\n"));
        // Checks that add_gcm comes right after site 101's meter definition, and that fetching the
        // logo image is the last request.
        assertTrue(sent, sent.contains("78 fixed_DC_meter_defintion site=101\n17 add_gcm") && sent.endsWith("80 fetch_png site=65533 1 3 255"));
        follow(main, CustomMarkerClusteringChartActivity.class);
    }

    @Test
    public void wrong_password_and_unknown_user_are_denied() throws Exception {
        String denied = app.getString(R.string.access_denied);
        int mark = server.received().size();
        // remember is false so these failed attempts leave no stored log-in behind.
        MainActivity main = log_in("user@acme.example", "wrong", false);
        wait_for("access denied", () -> status(main).equals(denied));
        MainActivity other = log_in("nobody@acme.example", "secret1", false);
        wait_for("access denied", () -> status(other).equals(denied));
        // Neither denied attempt reached the client-building request.
        assertFalse(sent_since(mark).contains("15 build_client"));
        // The default true means a missing key would also fail; LOGGED_IN must be stored as false.
        assertFalse(prefs().getBoolean("LOGGED_IN", true));
    }

    @Test
    public void a_client_the_server_cannot_build_stays_on_the_login() throws Exception {
        MainActivity main = log_in("ops@epsilon.example", "epsilon9", false);
        wait_for("the failed client", () -> status(main).equals("Client information not loaded."));
        // The Login button is enabled again so the user can retry.
        assertTrue(main.findViewById(R.id.login).isEnabled());
        // getNextStartedActivity returns null because no activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(prefs().getBoolean("LOGGED_IN", true));
    }

    @Test
    public void remembered_login_logs_in_again_on_launch() throws Exception {
        MainActivity main = log_in("user@acme.example", "secret1", true);
        wait_for("the map to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Takes the first log-in's map start off the queue so that it cannot satisfy the wait for
        // the relaunch's start.
        shadowOf(main).getNextStartedActivity();
        int mark = server.received().size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A remembered log-in shows the button as Logout at launch.
        assertEquals("Logout", ((Button) again.findViewById(R.id.login)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.password)).getText().toString());
        wait_for("the map to start", () -> shadowOf(again).peekNextStartedActivity() != null);
        // The relaunch sends its own log-in request without anyone pressing the button.
        assertTrue(sent_since(mark).contains("71 request_login site=65533 user@acme.example"));
        follow(again, CustomMarkerClusteringChartActivity.class);
    }

    @Test
    public void logout_while_the_launch_logs_in_ends_the_session() throws Exception {
        MainActivity main = log_in("user@acme.example", "secret1", true);
        wait_for("the map to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        // A no-op executor keeps every AsyncTask queued and never run, so the relaunch's log-in
        // can never finish.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });    // the launch's log-in is still on its way
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = again.findViewById(R.id.login);
        assertEquals("Logout", button.getText().toString());
        // Pressing Logout while that log-in is pending must still end the session.
        button.performClick();
        assertEquals("Login", button.getText().toString());
        assertFalse(prefs().getBoolean("LOGGED_IN", true));
        // A third launch no longer logs in by itself, yet it keeps the stored password.
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Login", ((Button) third.findViewById(R.id.login)).getText().toString());
        assertEquals("secret1", ((EditText) third.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void mpt_user_chooses_a_client_and_logs_in_for_it() throws Exception {
        MainActivity main = log_in("tech@mpt.example", "mpt123", false);
        Spinner clients = main.findViewById(R.id.list_clients);
        // The wait ends once the spinner holds four entries, meaning the client list arrived.
        wait_for("the client list", () -> clients.getCount() == 4);
        assertEquals(View.VISIBLE, clients.getVisibility());
        assertEquals("Client information loaded.", status(main));
        // Position 2 is the client whose id is 5, as the assertions below show.
        clients.setSelection(2);
        wait_for("the map to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(5, UC_commons.client_id);
        assertTrue(server.received().contains("15 build_client site=65533 5"));
        // The sites loaded are client 5's, so its first site is Shaft 2.
        assertEquals("Shaft 2 Plant", UC_commons.bms_client.bms_client_site.get(0).site_name);
    }

    @Test
    public void reset_password_sends_the_request_and_shows_the_answer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server's answer is shown as it is, so the text must match character for character,
        // CRLFs included.
        String answer = "Password reset fot user_id: 12.\r\n Email sent = 1,\r\n sms sent = 1";
        reset_password(main, "admin@acme.example");
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
        // The answer appears both as a toast and in the status line.
        assertEquals(answer, status(main));
        assertTrue(server.received().contains("73 resend_login_user_password site=65533 admin@acme.example"));
    }

    @Test
    public void reset_password_refuses_a_name_that_is_no_email_and_reports_an_unknown_user() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int mark = server.received().size();
        // The name has no email form, so it is refused before any request is sent.
        reset_password(main, "demo");
        assertEquals("Please provide valid email in username field", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.reset_password_query_email), status(main));
        assertFalse(sent_since(mark).contains("resend_login_user_password"));
        // A well-formed but unknown address reaches the server, and its error is shown as a toast.
        reset_password(main, "nobody@acme.example");
        assertEquals("Error resetting password: (Does username exist)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demo_button_opens_the_map_with_the_demo_site_and_its_pages_without_a_server() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_demo_mode).performClick();
        assertTrue(UC_commons.demo_mode);
        // No wait precedes the follow; demo mode starts the map right after the click.
        CustomMarkerClusteringChartActivity map = follow(main, CustomMarkerClusteringChartActivity.class);
        // find returns the view titled Demo Mode once the marker is drawn.
        wait_for("the demo site's marker", () -> find(map, "Demo Mode") != null);
        find(map, "Demo Mode").performClick();
        wait_for("the site's alarm types", () -> shadowOf(map).peekNextStartedActivity() != null);
        follow(map, BMS_status_v2.class);
        // The demo client has one site here; the page checks below read its fields.
        BMS_client_site demo = UC_commons.bms_client.bms_client_site.get(0);

        // change-over: its utility meter is one of the simulated AC meters
        int[] meter = Change_over_fragmentTest.meter(page(open_page(65534, 3), 0).findViewById(R.id.power_meter_1));
        // meter returns three ints for the first page's first power meter, joined here with
        // spaces.
        assertEquals("8 1 3", meter[0] + " " + meter[1] + " " + meter[2]);
        // a sensor map type: the simulated building is its tab
        open_page(65534, 14);
        // hmi_tab_layout is static, so it still points at the tabs of the page just opened.
        assertEquals("Building name", TabMain.hmi_tab_layout.getTabAt(0).getText().toString());
        // battery: averages read, its four alarms once however often they are read
        open_page(65534, 10);
        assertNotNull(demo.analog_TYPE_avg[10]);
        assertEquals(4, demo.bms_client_site_battery_alarms.size());
        // PUE: ten points a second apart
        open_page(65534, 21);
        assertEquals(10, demo.PUE_history.size());
        // Ten points a second apart span nine gaps: 9 × 1000 ms = 9000 ms from first to last.
        assertEquals(9000, demo.PUE_history.get(9).analog_datetime.getTime() - demo.PUE_history.get(0).analog_datetime.getTime());
    }

    @Test
    public void long_press_on_demo_sets_the_server_address_and_starts_the_alarm_client() throws Exception {
        // The system property, when set, replaces the default loopback address.
        String ip = System.getProperty("uc.server.ip", "127.0.0.1");
        // commit writes synchronously, so the new screen starts without a stored address.
        prefs().edit().remove("UC_SERVER_IP").commit();    // a fresh install: the app's own host
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int mark = server.received().size();
        while (shadowOf(app).getNextStartedService() != null) ;
        main.findViewById(R.id.cbx_demo).performLongClick();
        assertTrue(UC_commons.enable_local_mobile_client);
        // The address dialog is shown through main-looper work, so it exists only after idling.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(ip);
        // Confirming stores the typed address and asks the new server for client information.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("UC-server set to: " + ip, ShadowToast.getTextOfLatestToast());
        wait_for("the client list", () -> status(main).equals("Client information loaded."));
        assertTrue(sent_since(mark).contains("14 client_info site=65533"));
        // the system starts the service that the long-press asked for
        Intent started = shadowOf(app).getNextStartedService();
        // The long-press asks for PersistentClient to be started.
        assertEquals(PersistentClient.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services itself, so the test builds and creates one
        // from the recorded intent.
        ServiceController<PersistentClient> client = Robolectric.buildService(PersistentClient.class, started).create();
        // The service's hello on the alarm port, with client -1, shows that it reached the server.
        wait_for("the alarm port hello", () -> sent_since(mark).contains("alarm_port hello client=-1"));
        // Destroying ends the service's lifecycle within this test.
        client.destroy();
        main.findViewById(R.id.cbx_demo).performClick();    // ticked: the debug server
        // The defaults "" and 0 cannot match, so the stored address and port must have been
        // written.
        assertEquals(UC_commons.UC_SERVER_IP_DEBUG, prefs().getString("UC_SERVER_IP", ""));
        assertEquals(UC_commons.UC_SERVER_PORT_DEMO, prefs().getInt("UC_SERVER_PORT", 0));
    }

    @Test
    public void notifications_setup_shows_its_dialogs_and_login_sends_the_box_value() throws Exception {
        // With notifications turned off before launch, the screen shows its permission dialog at
        // startup.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Two dialogs at launch: the notification warning first, then the error dialog from the
        // services check.
        assertEquals(2, dialogs.size());
        AlertDialog permission = (AlertDialog) dialogs.get(0);
        assertTrue(message(permission).startsWith("Notifications disabled!"));
        // The positive button opens the system's settings for the app's notification channel.
        permission.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(UC_commons.NOTIFICATION_CHANNEL_ID, settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // the Play services check's own error dialog
        assertTrue(message(dialogs.get(1)).contains("won't run without Google Play services"));
        int mark = server.received().size();
        ((CheckBox) main.findViewById(R.id.cbx_enable_notifications)).setChecked(false);
        // Reuses the same screen so that the unticked notification box is part of this log-in.
        MainActivity same = log_in(main, "user@acme.example", "secret1", false);
        wait_for("the map to start", () -> shadowOf(same).peekNextStartedActivity() != null);
        // the token request failed, so the token is the empty one kept in the settings
        String api = "API: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
        // The field after gcm is empty, so the request reads "gcm||3", followed by client 3 and
        // the API string.
        assertTrue(sent_since(mark).contains("17 add_gcm site=65533 gcm||3|" + api + "|11|0|1.0.2.148"));
        // The unticked box is also saved to the preferences when logging in.
        assertFalse(prefs().getBoolean("ENABLE_NOTIFICATIONS", true));
    }

    @Test
    public void test_button_opens_the_power_meter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.test_button).performClick();
        power_meter meter = follow(main, power_meter.class);
        // The meter opened from the test button shows the title "Not defined".
        assertEquals("Not defined", meter.getSupportActionBar().getTitle());
        TextView status = meter.findViewById(R.id.pm_status);
        // The realtime request fails here, and the screen reports it in its status line.
        wait_for("the realtime poll", () -> status.getText().toString().equals(app.getString(R.string.Request_realtime_excep)));
        meter.findViewById(R.id.btn_pm_close).performClick();
        // Pressing Close finishes the meter activity.
        assertTrue(meter.isFinishing());
    }

    // Helpers: type a log-in on a new (or the given) login screen and press Login; the screen's status text;
    // the requests the stand-in received since a mark, one a line
    MainActivity log_in(String user, String password, boolean remember) {
        // Builds a fresh log-in screen for each call and hands it to the overload below.
        return log_in(Robolectric.buildActivity(MainActivity.class).setup().get(), user, password, remember);
    }

    MainActivity log_in(MainActivity main, String user, String password, boolean remember) {
        ((EditText) main.findViewById(R.id.username)).setText(user);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        ((CheckBox) main.findViewById(R.id.cbx_remember)).setChecked(remember);
        // Returns right after the click; callers wait for the outcome themselves.
        main.findViewById(R.id.login).performClick();
        return main;
    }

    void reset_password(MainActivity main, String user) {
        ((EditText) main.findViewById(R.id.username)).setText(user);
        main.findViewById(R.id.btn_reset_password).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the answer's toast and status are posted before the
        // caller asserts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog dialog) {
        // Reads the dialog's message from the platform's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.loginStatusTextView)).getText().toString();
    }

    SharedPreferences prefs() {
        // The default shared preferences of the application hold LOGGED_IN, ENABLE_NOTIFICATIONS
        // and the server address and port.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static String sent_since(int mark) {
        List<String> log = server.received();
        // Requests after the mark, one per line; the result is an empty string when none arrived.
        return String.join("\n", log.subList(mark, log.size()));
    }
}
