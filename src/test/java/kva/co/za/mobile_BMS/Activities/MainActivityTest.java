package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends UcTestBase {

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
