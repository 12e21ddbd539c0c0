package kva.co.za.mobile_BMS.analog_graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kva.co.za.mobile_BMS.Activities.BMS_status_v2;
import kva.co.za.mobile_BMS.Activities.CustomMarkerClusteringChartActivity;
import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;

public class Trend_GraphTest extends UcTestBase {

    // Helpers, also used by Single_line_graphTest

    static View find(View v, String text) {
        // Matches a TextView's text or any view's content description; the search goes depth first
        // and returns the first match, or null when nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) || text.equals(String.valueOf(v.getContentDescription()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    // Riverside Data Centre's pages of one device type, reached as a user does: log in, the site's marker, the type's group
    static TabMain open_device(String group) throws Exception {
        // log_in returns the login screen, and follow builds the map activity that screen started.
        CustomMarkerClusteringChartActivity map = follow(log_in("user@acme.example", "secret1"), CustomMarkerClusteringChartActivity.class);
        wait_for("the site marker", () -> find(map.getWindow().getDecorView(), "Riverside Data Centre") != null);
        find(map.getWindow().getDecorView(), "Riverside Data Centre").performClick();
        // The tap may start the next activity only after background work, so the test polls for a
        // started intent before following it.
        wait_for("the site's alarm types", () -> shadowOf(map).peekNextStartedActivity() != null);
        BMS_status_v2 status = follow(map, BMS_status_v2.class);
        wait_for("the group", () -> find(status.getWindow().getDecorView(), group) != null);
        find(status.getWindow().getDecorView(), group).performClick();
        wait_for("the device pages", () -> shadowOf(status).peekNextStartedActivity() != null);
        return follow(status, TabMain.class);
    }

    static Trend_Graph open_graph(TabMain tabs, int button) throws Exception {
        // The button is looked up only after the wait, because it may not exist yet when the
        // device page first opens.
        wait_for("the page's button", () -> tabs.findViewById(button) != null);
        tabs.findViewById(button).performClick();
        return follow(tabs, Trend_Graph.class);
    }

    // Trend_Graph started with a page's PM_DATA and the state that page has: logged in, site 100 and the page's type selected
    static Trend_Graph open_graph(int selected_type, int[] pm_data) throws Exception {
        log_in("user@acme.example", "secret1");
        // Records the index of site 100 in the loaded list; if no site has that id,
        // selected_site_index keeps its earlier value.
        for (int i = 0; i < UC_commons.bms_client.bms_client_site.size(); i++) {
            if (UC_commons.bms_client.bms_client_site.get(i).id_site == 100) UC_commons.selected_site_index = i;
        }
        UC_commons.selected_alarm_type = (byte) selected_type;
        // PM_DATA is the int array a device page would pass; the tests pass five values, the last
        // a graph_type.
        return Robolectric.buildActivity(Trend_Graph.class, new Intent().putExtra("PM_DATA", pm_data)).setup().get();
    }

    static void draw(Trend_Graph g, String max_points, int... items) throws Exception {
        // Item numbers are child positions in analog_items_layout, so item 1 is the second
        // checkbox; ticks set earlier stay set.
        for (int i : items) ((CheckBox) ((ViewGroup) g.findViewById(R.id.analog_items_layout)).getChildAt(i)).setChecked(true);
        // A null limit leaves the field as the page set it.
        if (max_points != null) ((EditText) g.findViewById(R.id.graph_max_points)).setText(max_points);
        g.findViewById(R.id.trend_draw_graph).performClick();
        // The test treats Draw being enabled again as the end of the fetch for every ticked item.
        wait_for("the charts", () -> g.findViewById(R.id.trend_draw_graph).isEnabled());
    }

    // Chart i of the table: title i, then a row holding the chart's layout
    static View chart(Trend_Graph g, int i) {
        // Rows in the table alternate between title and chart, so chart i is in child 2i+1, which
        // for chart 1 is child 3; the chart view is the first child of that row's first child.
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) g.findViewById(R.id.graph_table_layout)).getChildAt(2 * i + 1)).getChildAt(0)).getChildAt(0);
    }

    static String title(Trend_Graph g, int i) {
        // Title i is child 2i of the table, so title 1 is child 2.
        return ((TextView) ((ViewGroup) g.findViewById(R.id.graph_table_layout)).getChildAt(2 * i)).getText().toString();
    }

    // Draws the chart and returns the points of the line it drew in the colour (none if no such line)
    static List<ShadowPath.Point> line(View chart, int colour) {
        // The chart is laid out at 800x500 and drawn to a bitmap canvas, so the legacy canvas
        // shadow records each path together with its paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888));
        chart.layout(0, 0, 800, 500);
        chart.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Only the first stroked path in the colour counts; filled paths of the same colour are
        // passed over.
        for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++) {
            Paint p = drawn.getDrawnPathPaint(i);
            if (p.getColor() == colour && p.getStyle() == Paint.Style.STROKE) return ((ShadowPath) Shadow.extract(drawn.getDrawnPath(i))).getPoints();
        }
        return new ArrayList<>();
    }

    // Taps the chart, answers Ok in the dialog and follows the single-line view it opens
    static Single_line_graph open_single(Trend_Graph g, int i) {
        View chart = chart(g, i);
        // A down at (100,100) and an up 50 ms later at (110,105) make a short tap inside the
        // chart.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 110, 105, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Open graph in separate view?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the Ok handler runs and starts the single view before follow
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return follow(g, Single_line_graph.class);
    }

    static List<String> sent_since(int n) {
        // Returns the subList from index n, so callers take the count before they act and then see
        // only the lines that followed.
        List<String> all = server.received();
        return all.subList(n, all.size());
    }

    @Test
    public void graphs_button_draws_each_ticked_analog_history() throws Exception {
        Trend_Graph g = open_graph(open_device("Generator"), R.id.generator_graphs);
        assertEquals("Generator A", ((TextView) g.findViewById(R.id.analog_graph_name)).getText().toString());
        assertEquals("Coolant Temperature (°C)", ((CheckBox) ((ViewGroup) g.findViewById(R.id.analog_items_layout)).getChildAt(1)).getText().toString());
        int n = server.received().size();
        // Items 1 and 6 give one request each, in tick order, with limit 50; the two numbers
        // before the limit vary with the dates, so only their form is checked.
        draw(g, "50", 1, 6);
        List<String> sent = sent_since(n);
        assertEquals(2, sent.size());
        assertTrue(sent.get(0), sent.get(0).matches("44 type_single_analog_history site=100 2 1 1 0 1 \\d+ \\d+ 50 1"));
        assertTrue(sent.get(1), sent.get(1).matches("44 type_single_analog_history site=100 2 1 1 0 6 \\d+ \\d+ 50 1"));
        assertEquals("Coolant Temperature", title(g, 0));
        assertEquals("Fuel Level Percentage", title(g, 1));
        // data.txt: six points of item 1, four of item 6; min, avg and max lines
        assertEquals(6, line(chart(g, 0), Color.BLUE).size());
        assertEquals(4, line(chart(g, 1), Color.GREEN).size());
        // The status line matches the last item's history, which is the four records of item 6.
        assertEquals("History points: 4", ((TextView) g.findViewById(R.id.analog_graph_status)).getText().toString());
        // an item with no history says so under its title
        draw(g, "50", 2);
        assertEquals("Oil temperature\r\n - No data", title(g, 1));
    }

    @Test
    public void alarm_history_draws_each_alarm_as_on_off_steps() throws Exception {
        Trend_Graph g = open_graph(open_device("Generator"), R.id.generator_alarm_history);
        assertEquals("Overspeed", ((CheckBox) ((ViewGroup) g.findViewById(R.id.analog_items_layout)).getChildAt(3)).getText().toString());
        int n = server.received().size();
        // the point limit as the field starts: the first tap fetches
        draw(g, null, 3, 8);
        List<String> sent = sent_since(n);
        // Alarm requests end after the two date numbers and carry no point limit, unlike analog
        // ones.
        assertTrue(sent.get(0), sent.get(0).matches("43 type_single_alarm_history site=100 2 1 1 0 3 \\d+ \\d+"));
        assertTrue(sent.get(1), sent.get(1).matches("43 type_single_alarm_history site=100 2 1 1 0 8 \\d+ \\d+"));
        // Overspeed: three cleared alarms, five points each, and the closing 0
        assertEquals(16, line(chart(g, 0), Color.RED).size());
        // Running: two cleared, one still active (also live), held at 1 to the end
        List<ShadowPath.Point> running = line(chart(g, 1), Color.RED);
        assertEquals(15, running.size());
        assertTrue(running.get(13).getY() < running.get(14).getY());
        assertEquals("History points: 3", ((TextView) g.findViewById(R.id.analog_graph_status)).getText().toString());
        Single_line_graph single = open_single(g, 0);
        // The single view must draw the same 16-point step line as chart 0.
        wait_for("the single alarm chart", () -> line(((ViewGroup) single.findViewById(R.id.single_graph_layout)).getChildAt(0), Color.RED).size() == 16);
    }

    @Test
    public void status_history_draws_the_values_of_each_status() throws Exception {
        Trend_Graph g = open_graph(open_device("Fuel"), R.id.fuel_status_history);
        assertEquals("Bulk Tank", ((TextView) g.findViewById(R.id.analog_graph_name)).getText().toString());
        int n = server.received().size();
        // A limit of -1 is typed, but status requests carry no limit field, as both patterns show.
        draw(g, "-1", 0, 1);
        List<String> sent = sent_since(n);
        assertTrue(sent.get(0), sent.get(0).matches("45 type_single_status_history site=100 20 1 1 0 0 \\d+ \\d+"));
        assertTrue(sent.get(1), sent.get(1).matches("45 type_single_status_history site=100 20 1 1 0 1 \\d+ \\d+"));
        // data.txt: 95, 140, 110, 120 (x 1/10 litres) then 520, 500, 480
        List<ShadowPath.Point> usage = line(chart(g, 0), Color.GREEN);
        assertEquals(4, usage.size());
        // A smaller y is higher on the screen, so point 1 standing above points 0 and 2 matches
        // 140 being larger than 95 and 110.
        assertTrue(usage.get(1).getY() < usage.get(0).getY() && usage.get(1).getY() < usage.get(2).getY());
        assertEquals(3, line(chart(g, 1), Color.GREEN).size());
        Single_line_graph single = open_single(g, 1);
        wait_for("the single status chart", () -> line(((ViewGroup) single.findViewById(R.id.single_graph_layout)).getChildAt(0), Color.GREEN).size() == 3);
    }

    @Test
    public void a_point_limit_that_is_no_number_or_a_rejected_date_is_handled_as_the_code_does() throws Exception {
        // the Generator page's Graphs button
        Trend_Graph g = open_graph(2, new int[]{2, 1, 1, 0, UC_commons.graph_type.Analog});
        int n = server.received().size();
        // A limit that is not a number is reset to -1 in the field, and no request goes out.
        draw(g, "12a", 1);
        assertEquals("-1", ((EditText) g.findViewById(R.id.graph_max_points)).getText().toString());
        assertEquals(n, server.received().size());

        // a "from" day after the "to" day is refused in the field and in the next fetch
        g.findViewById(R.id.graph_date_from).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select a date earlier than the end date", ((EditText) g.findViewById(R.id.graph_date_from)).getText().toString());
        // No new ticks: item 1 is still ticked from the first attempt, so exactly one request is
        // expected.
        draw(g, "-1");
        // Split on spaces, field 7 is the item, 8 and 9 the range ends and 10 the limit; because
        // the refused from day was not taken, from stays before to.
        String[] sent = sent_since(n).get(0).split(" ");
        assertEquals("-1", sent[10]);
        assertTrue(Long.parseLong(sent[8]) < Long.parseLong(sent[9]));
        assertEquals(6, line(chart(g, 0), Color.BLUE).size());
        // With -1, all six of item 1's points are drawn, and the status line reports the same six.
        assertEquals("History points: 6", ((TextView) g.findViewById(R.id.analog_graph_status)).getText().toString());
    }
}
