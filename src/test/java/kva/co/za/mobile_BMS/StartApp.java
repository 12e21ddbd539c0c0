package kva.co.za.mobile_BMS;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

// The README's start command: the UC server stand-in started, the app's launcher started on Robolectric, the login
// screen printed, view by view. Not a test of its own (surefire runs it only by name).
public class StartApp extends UcTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("UC server stand-in on " + System.getProperty("uc.server.ip", "127.0.0.1") + ": TLS "
                + server.tls_port() + ", alarms " + server.alarm_port() + ", HTTP " + server.http_port());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
