package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends UcTestBase {

    @Test
    public void login_loads_the_clients_sites_and_opens_the_map() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("user@acme.example");
        ((EditText) main.findViewById(R.id.password)).setText("secret1");
        main.findViewById(R.id.login).performClick();
        wait_for("the map to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(3, UC_commons.client_id);
        assertEquals(2, UC_commons.bms_client.bms_client_site.size());
        follow(main, CustomMarkerClusteringChartActivity.class);
    }

    @Test
    public void demo_button_opens_the_map_with_the_demo_site_without_a_server() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_demo_mode).performClick();
        assertTrue(UC_commons.demo_mode);
        CustomMarkerClusteringChartActivity map = follow(main, CustomMarkerClusteringChartActivity.class);
        wait_for("a site marker", () -> ((ViewGroup) map.map_top).getChildCount() > 0);
        assertTrue(UC_commons.bms_client.bms_client_site.size() > 0);
    }
}
