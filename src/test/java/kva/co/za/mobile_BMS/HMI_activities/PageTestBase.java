package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import kva.co.za.mobile_BMS.Activities.BMS_status_v2;
import kva.co.za.mobile_BMS.Activities.MainActivity;
import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.Models.BMS_client_site;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Opens a device page as the app joins it: the log-in screen, the site's alarms as the map's tap reads them,
// BMS_status_v2 and its tap on the type, then the TabMain it starts
public abstract class PageTestBase extends UcTestBase {
    protected static final String USER = "user@acme.example", MPT = "tech@mpt.example", GAMMA = "ops@gamma.example";
    protected TabMain tabs;
    ActivityController<TabMain> tabs_controller;

    // The pages' polls run on timers of their own: pausing TabMain stops them before the next test
    @After
    public void leave_the_pages() {
        if (tabs_controller != null) tabs_controller.pause().stop().destroy();
    }

    protected <T extends Fragment> T open_page(String user, int site_id, int type, Class<T> page) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(user);
        ((EditText) main.findViewById(R.id.password)).setText(user.equals(MPT) ? "mpt123" : user.equals(GAMMA) ? "gamma7" : "secret1");
        main.findViewById(R.id.login).performClick();
        if (user.equals(MPT)) {
            // the MPT user picks the client, Acme Telecom, and logs in again
            Spinner clients = main.findViewById(R.id.list_clients);
            wait_for("the client list", () -> clients.getVisibility() == View.VISIBLE && clients.getCount() > 1);
            for (int i = 0; i < clients.getCount(); i++) if ((int) clients.getItemAtPosition(i) == 3) clients.setSelection(i);
            main.findViewById(R.id.login).performClick();
        }
        wait_for("the map to start", () -> shadowOf(main).getNextStartedActivity() != null);
        for (int i = 0; i < UC_commons.bms_client.bms_client_site.size(); i++) {
            if (UC_commons.bms_client.bms_client_site.get(i).id_site == site_id) UC_commons.selected_site_index = i;
        }
        // the map's tap reads these in an AsyncTask: on the same executor as the app's other reads, which share one socket
        BMS_client_site site = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index);
        FutureTask<Boolean> reads = new FutureTask<>(() -> {
            site.read_site_active_alarms();
            site.read_battery_active_alarms();
            site.read_distribution_active_alarms();
            return true;
        });
        AsyncTask.SERIAL_EXECUTOR.execute(reads);
        reads.get();
        BMS_status_v2 status = Robolectric.buildActivity(BMS_status_v2.class).setup().get();
        ExpandableListAdapter groups = ((ExpandableListView) status.findViewById(R.id.esv_alarm_types)).getExpandableListAdapter();
        for (int g = 0; g < groups.getGroupCount(); g++) if ((byte) groups.getGroup(g) == type) status.onGroupTextClick(g);
        wait_for("TabMain to start", () -> shadowOf(status).peekNextStartedActivity() != null);
        Intent next = shadowOf(status).getNextStartedActivity();
        assertEquals(TabMain.class.getName(), next.getComponent().getClassName());
        tabs_controller = Robolectric.buildActivity(TabMain.class, next).setup();
        tabs = tabs_controller.get();
        wait_for("the page", () -> page_of(page) != null && page_of(page).getView() != null);
        return page_of(page);
    }

    protected <T extends Fragment> T page_of(Class<T> page) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) if (page.isInstance(f)) return page.cast(f);
        return null;
    }

    protected static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    // The texts of a table's rows: a TextView, or a row holding one
    protected static List<String> rows(Fragment page, int id) {
        List<String> rows = new ArrayList<>();
        ViewGroup table = page.getView().findViewById(id);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            rows.add(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0))).getText().toString());
        }
        return rows;
    }

    // Waits until the page's status line shows the time of a realtime reading (averages show "AVG:" before it)
    protected static void wait_for_realtime(Fragment page, int status) throws InterruptedException {
        wait_for("the realtime values", () -> text(page, status).matches("\\d{4}-\\d\\d-\\d\\d .*"));
    }

    protected static int[] graph(Fragment page, int button) {
        return started_by(page, button).getIntArrayExtra("PM_DATA");
    }

    // The text of the tooltip window shown last
    protected static String tooltip() {
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tooltip_text)).getText().toString();
    }

    // Clicks the view and returns the activity it started
    protected static Intent started_by(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected boolean received(String line) {
        return server.received().contains(line);
    }
}
