/*
 * Opens a site's alarm-type screen through the shared log-in flow and checks what its expandable
 * list shows. rows flattens the visible list children into strings that the assertions compare.
 * Group rows are matched by title and icon colour, and alarm rows by text and background colour.
 * The tests expand groups with the triangle toggle, scroll with setSelectedGroup, and compare what
 * a client's user and an MPT user see.
 */
package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static kva.co.za.mobile_BMS.Activities.CustomMarkerClusteringChartActivityTest.colour;
import static kva.co.za.mobile_BMS.Activities.CustomMarkerClusteringChartActivityTest.open_site;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BMS_status_v2Test extends UcTestBase {

    // The rows on screen: a type as "name/priority colour drawable", an alarm as "instance - alarm/background colour"
    static List<String> rows(BMS_status_v2 types) {
        ExpandableListView list = types.findViewById(R.id.esv_alarm_types);
        // Runs pending main-looper work so the adapter's latest state is laid out before the
        // children are read; without it the rows could be stale.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Only laid-out children are counted, so a long list yields just the rows that fit, which
        // is why the tests use subList and scroll with setSelectedGroup.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            // A child with a title view is taken as a group row; any other child is read as an
            // alarm row.
            if (title != null) {
                LayerDrawable icon = (LayerDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable();
                // The icon's first layer is recorded by Robolectric with the resource it came
                // from, so its entry name (such as "red") names the priority colour.
                rows.add(title.getText() + "/" + types.getResources().getResourceEntryName(shadowOf(icon.getDrawable(0)).getCreatedFromResId()));
            } else {
                TextView alarm = row.findViewById(R.id.alarm_item_text);
                // Instance and alarm text are joined with nothing between them, so any separator
                // comes from the texts; the colour is the raw ARGB int, compared with colour(...).
                rows.add(((TextView) row.findViewById(R.id.alarm_item_instance)).getText() + "" + alarm.getText() + "/" + ((ColorDrawable) alarm.getBackground()).getColor());
            }
        }
        return rows;
    }

    @Test
    public void the_sites_types_come_by_highest_priority_and_expand_to_their_alarms_in_priority_colours() throws Exception {
        // A null client means a client's own user, who picks no client after logging in.
        BMS_status_v2 types = open_site("user@acme.example", "secret1", null, "Riverside Data Centre");
        assertEquals("Riverside Data Centre", ((TextView) types.findViewById(R.id.site_name)).getText().toString());
        // critical, urgent, warning, then the types without alarms; the controller's MPT-only alarm does not count for a client's user
        assertEquals(Arrays.asList("Generator/red", "Fire/red", "UPS/orange", "Rectifier/orange", "Fuel/orange", "Universal Controller/yellow",
                "Temperature Humidity/yellow", "Utility/normal"), rows(types).subList(0, 8));

        ExpandableListView list = types.findViewById(R.id.esv_alarm_types);
        // After the toggle, each visible group is followed by its alarms; only five rows fit, so
        // the whole visible list is these five.
        types.findViewById(R.id.trianlge_up_down).performClick();
        assertEquals(Arrays.asList("Generator/red", "Generator A - Running/" + colour(R.color.lightblue),
                "Generator B - Failed to Start/" + colour(R.color.red), "Fire/red", "Smoke Detector Hall - Fire system fault/" + colour(R.color.red)), rows(types));
        // Group 5 is the sixth type in the order above, Universal Controller, brought to the top
        // so its alarm row becomes visible.
        list.setSelectedGroup(5);
        assertEquals(Arrays.asList("Universal Controller/yellow", "UC Riverside - UC Power Source 1 Failed/" + colour(R.color.yellow),
                "Temperature Humidity/yellow"), rows(types).subList(0, 3));
        // After this tap and scrolling back to the first group, the groups show without their
        // alarm rows.
        types.findViewById(R.id.bms_icon).performClick();
        list.setSelectedGroup(0);
        assertEquals(Arrays.asList("Generator/red", "Fire/red", "UPS/orange"), rows(types).subList(0, 3));

        types.findViewById(R.id.site_name).performClick();
        // The toast joins the site and client ids with a CRLF, so the text must match exactly.
        assertEquals("Site_id: 100\r\nClient id: 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mpt_users_see_the_mpt_only_alarms_first() throws Exception {
        BMS_status_v2 types = open_site("tech@mpt.example", "mpt123", "Acme Telecom", "Riverside Data Centre");
        // For an MPT user the controller's MPT-only alarm counts, so its group ranks red and comes
        // first; for a client's user it was yellow.
        types.findViewById(R.id.bms_icon).performClick();
        assertEquals(Arrays.asList("Universal Controller/red", "UC Riverside - UC Power Source 1 Failed/" + colour(R.color.yellow),
                "UC Riverside - IP Forwarding/" + colour(R.color.darkred), "Generator/red"), rows(types).subList(0, 4));
    }
}
