/*
 * Opens several simple device pages of site 100 and checks their names, tooltips, alarm tables and
 * graph buttons. The universal controller test also checks the icon's colour and that a priority 4
 * alarm is hidden. The other test loops over placeholder types and checks each page's text and tab
 * title. Both helpers read views directly, because SensorPageTestBase pages are plain Views, not
 * Fragments.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;

import org.junit.Test;

// The universal controller, utility, inverter and placeholder pages
public class Plain_pagesTest extends SensorPageTestBase {

    @Test
    public void universal_controller_page_shows_its_alarm_on_its_icon_hides_priority_4_and_opens_its_alarm_graph() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        // Type 0 is the universal controller page.
        TabMain tab = open_page(100, 0);
        View page = page(tab, 0);
        assertEquals("UC Riverside", text(page, R.id.uc_name));
        // Power source 1 failed (priority 1) is listed; the priority 4 alarm is not, for a user who is not MPT
        TableLayout alarms = page.findViewById(R.id.uc_alarms);
        assertEquals(1, alarms.getChildCount());
        assertEquals("UC_Power_Source_1_Failed", ((TextView) ((TableRow) alarms.getChildAt(0)).getChildAt(0)).getText().toString());
        ImageView source_1 = page.findViewById(R.id.uc_power_source_1);
        // The first layer of the source-1 icon comes from the yellow drawable, marking its alarm.
        assertEquals(R.drawable.yellow, shadowOf(((LayerDrawable) source_1.getDrawable()).getDrawable(0)).getCreatedFromResId());
        source_1.performClick();
        assertEquals("UC_Power_Source_1_Failed", tooltip());
        // The status view is hidden on this page.
        assertEquals(View.GONE, page.findViewById(R.id.uc_status).getVisibility());
        page.findViewById(R.id.uc_alarm_graphs).performClick();
        // The alarm graph's PM_DATA starts with the type, 0, and ends in 1.
        assertArrayEquals(new int[]{0, 1, 1, 0, 1}, shadowOf(tab).getNextStartedActivity().getIntArrayExtra("PM_DATA"));

        // Types 26 and 30 use the same layout, so uc_name holds their own names.
        assertEquals("Weather Station", text(page(open_page(100, 26), 0), R.id.uc_name));
        assertEquals("Breaker Panel", text(page(open_page(100, 30), 0), R.id.uc_name));
    }

    @Test
    public void utility_inverter_and_placeholder_pages_show_their_names_and_tooltips() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        View utility = page(open_page(100, 1), 0);
        assertEquals("Utility Supply", text(utility, R.id.tabText));
        utility.findViewById(R.id.utility_icon).performClick();
        // The utility tooltip joins its alarm names with " + " while its alarm table stays empty.
        assertEquals("Electrical_Mains_Failure + Site_on_generator + Transformer_temperature_high", tooltip());
        assertEquals(0, ((TableLayout) utility.findViewById(R.id.utility_alarms)).getChildCount());

        View inverter = page(open_page(100, 19), 0);
        inverter.findViewById(R.id.inv_multi_module).performClick();
        assertEquals("Source_1_fail", tooltip());
        assertEquals(0, ((TableLayout) inverter.findViewById(R.id.inv_alarms)).getChildCount());

        // Parallel arrays indexed by i: type, expected tabText and expected tab title. Types 11
        // and 23 show an empty text.
        int[] types = {11, 12, 22, 23, 24};
        String[] shown = {"", "Building_Management Page: 1", "", "Solar_Panels Page: 1", "DC_Loadbank Page: 1"};
        String[] tabs = {"Mobile Generator", "Building Management", "Loadbank", "Solar Panels", "DC Loadbank"};
        for (int i = 0; i < types.length; i++) {
            View page = page(open_page(100, types[i]), 0);
            assertEquals(shown[i], text(page, R.id.tabText));
            // The tab title is read from the tab's custom view, not from its plain text.
            assertEquals(tabs[i], ((TextView) TabMain.hmi_tab_layout.getTabAt(0).getCustomView()).getText().toString());
        }
    }

    private String tooltip() {
        return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tooltip_text)).getText().toString();
    }

    /**
     * Takes a View, because this base class returns page views, not Fragments.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
