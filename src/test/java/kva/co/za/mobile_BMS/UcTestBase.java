package kva.co.za.mobile_BMS;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;

import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import kva.co.za.mobile_BMS.Activities.MainActivity;
import kva.co.za.mobile_BMS.Models.BMS_client;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uc_server.UcServer;

// Every test runs the app against the UC server stand-in on 127.0.0.1, with the app's settings pointed at it.
@RunWith(RobolectricTestRunner.class)
public abstract class UcTestBase {
    protected static UcServer server;
    protected Application app;

    @Before
    public void start_server_and_settings() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = UcServer.start(Paths.get("stubs/uc-server/data.txt"), 0, 0, 80);
        }
        // FirebaseApp is started by the system's provider on a phone; Robolectric starts no providers
        FirebaseApp.initializeApp(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("UC_SERVER_IP", System.getProperty("uc.server.ip", "127.0.0.1")).putInt("UC_SERVER_PORT", server.tls_port()).commit();
        // the app's statics outlive a test in this JVM: begin each test as a new process would
        BMS_client.Close_socket();
        UC_commons.bms_client = null;
        UC_commons.sharedPreferences = null;
        UC_commons.demo_mode = false;
        UC_commons.mpt_ssl_thumbprint = server.thumbprint();
        UC_commons.UC_PERSISTENT_CLIENT_PORT = server.alarm_port();
        UC_commons.enable_local_mobile_client = false;
    }

    @After
    public void close() throws InterruptedException {
        // the test's background tasks end here, not in the next test (a few seconds at most)
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 250 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        UC_commons.enable_local_mobile_client = false;
        BMS_client.Close_socket();
        FirebaseApp.clearInstancesForTest();
    }

    // Runs the main looper until the condition holds; background tasks finish on their own threads
    protected static void wait_for(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // Logs in through the login screen as a person would, and waits for the app to start the map
    protected static MainActivity log_in(String user, String password) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(user);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        wait_for("the log-in", () -> shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    // The same log-in, with the map screen's start taken off the started list where a test goes on without it
    protected static void log_in_skipping_map(String user, String password) throws InterruptedException {
        shadowOf(log_in(user, password)).getNextStartedActivity();
    }

    // Starts the activity that the given one started last, as the system would
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
