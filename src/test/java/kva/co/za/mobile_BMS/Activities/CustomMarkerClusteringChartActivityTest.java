/*
 * Tests and shared helpers that drive the app from the log-in screen to the sites map and on to a
 * site's alarm types. log_in fills the log-in form, picks a client when one is given, follows the
 * started map, then waits on the clustering library's internal fields. It reads those fields
 * through field, by reflection. open_site builds on log_in and is also used by the alarm-type
 * tests, as is colour. marker finds a marker view by its content description, and slices records
 * the colours a site's pie passes to drawArc. The tests check marker placement, pie slices, the
 * requests the test server receives, the progress dialog and the cluster popup.
 */
package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kva.co.za.mobile_BMS.Pie_chart.PieChart;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CustomMarkerClusteringChartActivityTest extends UcTestBase {

    // Logs in on the log-in screen (an MPT user picks the client from the list) and follows the app to the drawn sites map
    static CustomMarkerClusteringChartActivity log_in(String user, String password, String client) throws Exception {
        // Each call builds a fresh log-in screen; setup takes it through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(user);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        // A client is passed only for users who must choose one after logging in.
        if (client != null) {
            Spinner clients = main.findViewById(R.id.list_clients);
            // The list counts as loaded once it has more than one entry and is enabled again.
            wait_for("the client list", () -> clients.getCount() > 1 && clients.isEnabled());
            // as a tap in the list: the selection reaches the listener once, at layout
            clients.setSelection(UC_commons.bms_client.enabled_clients.headMap(client).size(), false);
        }
        // Logging in ends with the map being started; waiting on the queued start keeps the follow
        // below from running too early.
        wait_for("the map to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        CustomMarkerClusteringChartActivity map = follow(main, CustomMarkerClusteringChartActivity.class);
        // maps-utils clusters and draws on its own threads: wait until its state (MAPS.md) says it is done, then let the markers move
        wait_for("the markers", () -> {
            // googleMap stays null until the map is ready, and the cluster manager is only
            // reachable through its private field.
            Object manager = map.googleMap == null ? null : field(map.googleMap, "marker_click_listener");
            if (manager == null) return false;
            Object modifier = field(field(manager, "mRenderer"), "mViewModifier");
            // All four conditions are needed: the clustering task, the renderer's view changes and
            // any queued cluster set all pass work to the main looper.
            return ((AsyncTask) field(manager, "mClusterTask")).getStatus() == AsyncTask.Status.FINISHED
                    && !(boolean) field(modifier, "mViewModificationInProgress") && field(modifier, "mNextClusters") == null
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
        // Advancing the main-looper clock by a second runs delayed posts, so marker positions are
        // final before tests compare them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return map;
    }

    // Logs in, taps the site's marker and follows the app to the site's alarm types
    static BMS_status_v2 open_site(String user, String password, String client, String site) throws Exception {
        CustomMarkerClusteringChartActivity map = log_in(user, password, client);
        // Throws an AssertionError if no marker carries the site's name.
        marker(map, site).performClick();
        wait_for("the alarm types", () -> shadowOf(map).peekNextStartedActivity() != null);
        return follow(map, BMS_status_v2.class);
    }

    static Object field(Object o, String name) {
        // getDeclaredField only sees fields declared on one class, so the loop climbs the
        // superclasses until it finds the name.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // The fields read here are internal to the library and the app, so access checks
                // are turned off first.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                // Rethrown as an AssertionError so that a failed read fails the test.
                throw new AssertionError(e);
            }
        }
    }

    // The marker view titled with the site's name; null: the cluster marker, which has no title
    static View marker(CustomMarkerClusteringChartActivity map, String site) {
        // Each child of map_top is one marker view, and its content description holds the site
        // name.
        ViewGroup markers = (ViewGroup) map.map_top;
        for (int i = 0; i < markers.getChildCount(); i++) {
            CharSequence title = markers.getChildAt(i).getContentDescription();
            // With a null site, the first child without a title is returned, which is the cluster
            // marker.
            if (site == null ? title == null : site.equals(title)) return markers.getChildAt(i);
        }
        throw new AssertionError("no marker of " + site);
    }

    // The colours of the slices that the site's marker pie draws, in turn (Robolectric paints no pixels)
    static List<Integer> slices(CustomMarkerClusteringChartActivity map, int site_index) {
        // The renderer keeps one PieChart per site, indexed as the sites are; nested field reads
        // reach that array.
        PieChart pie = ((PieChart[]) field(field(field(map.googleMap, "marker_click_listener"), "mRenderer"), "pie"))[site_index];
        List<Integer> colours = new ArrayList<>();
        // Only drawArc is overridden: each call appends its paint colour, so the list follows
        // drawing order.
        pie.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean centre, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        return colours;
    }

    static int colour(int id) {
        // Resolves the resource against the application context into the ARGB int that
        // Paint.getColor and ColorDrawable.getColor return.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void each_site_is_a_pie_of_its_alarms_and_a_tapped_site_fetches_them_and_opens_its_alarm_types() throws Exception {
        CustomMarkerClusteringChartActivity map = log_in("user@acme.example", "secret1", null);
        View riverside = marker(map, "Riverside Data Centre"), hilltop = marker(map, "Hilltop Exchange");
        // Two children mean both sites have their own markers. Screen Y grows downward, so the
        // more northern site has the smaller translationY.
        assertEquals(2, ((ViewGroup) map.map_top).getChildCount());
        // Riverside (28.0 E, 26.2 S) lies east and north of Hilltop (18.4 E, 33.9 S)
        assertTrue(riverside.getTranslationX() > hilltop.getTranslationX() && riverside.getTranslationY() < hilltop.getTranslationY());
        // a slice per priority that has alarms, beside the normal one; the MPT-only alarm is no slice for a client's user
        assertEquals(Arrays.asList(colour(R.color.green), colour(R.color.lightblue), colour(R.color.yellow), colour(R.color.orange), colour(R.color.red)),
                slices(map, 0));
        // The second site's pie has only the normal slice plus yellow and orange.
        assertEquals(Arrays.asList(colour(R.color.green), colour(R.color.yellow), colour(R.color.orange)), slices(map, 1));

        // The request log's size before the tap marks where this tap's requests begin.
        int before = server.received().size();
        riverside.performClick();
        // The latest dialog right after the tap is the progress dialog the tap opens.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Fetching alarms...", shadowOf(progress).getMessage());
        wait_for("the alarm types", () -> shadowOf(map).peekNextStartedActivity() != null);
        // By the time the next screen is started, the progress dialog has been dismissed.
        assertFalse(progress.isShowing());
        // Exactly three requests follow the tap, all for site 100 and in this order.
        assertEquals(Arrays.asList("18 active_alarms site=100", "27 battery_active_alarms site=100", "26 distribution_active_alarms site=100"),
                server.received().subList(before, server.received().size()));
        // Tested as a bit mask because the intent may carry other flags as well.
        assertTrue((shadowOf(map).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        BMS_status_v2 types = follow(map, BMS_status_v2.class);
        assertEquals("Riverside Data Centre", ((TextView) types.findViewById(R.id.site_name)).getText().toString());
    }

    @Test
    public void a_tapped_cluster_lists_its_sites_by_name_and_a_row_opens_that_site() throws Exception {
        // Beta Mining: Shaft 2 and Shaft 3 lie a kilometre apart and share a marker; the Smelter has its own
        CustomMarkerClusteringChartActivity map = log_in("tech@mpt.example", "mpt123", "Beta Mining");
        // Passes only if the Smelter has its own titled marker; marker throws otherwise.
        marker(map, "Smelter");
        assertEquals(2, ((ViewGroup) map.map_top).getChildCount());
        // null picks the untitled child, the marker shared by the two shafts.
        marker(map, null).performClick();
        // The popup is shown through main-looper work, so it only exists after idling.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView sites = popup.getContentView().findViewById(R.id.site_popup_list);
        List<String> rows = Arrays.asList(((TextView) sites.getChildAt(0).findViewById(R.id.list_item_text_view)).getText().toString(),
                ((TextView) sites.getChildAt(1).findViewById(R.id.list_item_text_view)).getText().toString());
        assertEquals(Arrays.asList("Shaft 2 Plant", "Shaft 3 Plant"), rows);
        // getCount is the adapter's size, so the cluster holds just these two sites, not merely
        // two visible rows.
        assertEquals(2, sites.getCount());

        int before = server.received().size();
        shadowOf(sites).performItemClick(1);
        // Tapping a row dismisses the popup before the site's alarms are fetched.
        assertFalse(popup.isShowing());
        wait_for("the alarm types", () -> shadowOf(map).peekNextStartedActivity() != null);
        // The first request after the tap asks for site 121's alarms, the site of the tapped row.
        assertEquals("18 active_alarms site=121", server.received().get(before));
        BMS_status_v2 types = follow(map, BMS_status_v2.class);
        assertEquals("Shaft 3 Plant", ((TextView) types.findViewById(R.id.site_name)).getText().toString());
    }
}
