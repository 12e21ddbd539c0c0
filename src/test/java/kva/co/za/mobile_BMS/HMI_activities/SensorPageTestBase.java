package kva.co.za.mobile_BMS.HMI_activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import kva.co.za.mobile_BMS.Activities.BMS_status_v2;
import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Opens a device page as the app does: log-in, the site's status list, a tap on the type's row, the TabMain it starts
public abstract class SensorPageTestBase extends UcTestBase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close_pages() {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).close();
    }

    // Chooses the site as a tap on its marker does, taps the type's row in its status list and starts the TabMain that opens
    protected TabMain open_page(int site_id, int type) throws Exception {
        for (int i = 0; i < UC_commons.bms_client.bms_client_site.size(); i++) {
            if (UC_commons.bms_client.bms_client_site.get(i).id_site == site_id) UC_commons.selected_site_index = i;
        }
        BMS_status_v2 status = start(BMS_status_v2.class, null);
        ExpandableListView rows = status.findViewById(R.id.esv_alarm_types);
        int row = 0;
        while ((Byte) rows.getExpandableListAdapter().getGroup(row) != type) row++;
        status.onGroupTextClick(row);
        wait_for("TabMain to start", () -> shadowOf(status).peekNextStartedActivity() != null);
        TabMain tab = start(TabMain.class, shadowOf(status).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    // The view of the pager's page n
    protected static View page(TabMain tab, int n) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("page") == n) return f.getView();
        }
        return null;
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(activity, intent).setup();
        opened.add(c);
        return c.get();
    }
}
