/*
 * Tests the map page, which a site's TabMain shows for several device types. One path fetches the
 * map image over the socket or HTTP and stores it in the app's private "Maps" directory. A second
 * open then reads the stored file, places each sensor icon by percentages of the map and lists its
 * alarms. The tests also drive the icon's long-press menu: realtime polling, both histories, map
 * reset, code-guarded door and pepper-spray actions, and the camera link. Every server check reads
 * the stub server's log of received lines, often only from a marked index on.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Map_location_fragmentTest extends SensorPageTestBase {

    @Test
    public void map_is_fetched_over_the_socket_then_kept_and_the_sensor_shows_at_its_place_with_its_alarm() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        // Nothing is stored on the first open, so the page downloads the map and asks for a reset.
        // The page is then opened again further down.
        open_page(100, 13);
        wait_for("the map", () -> "Map downloaded. Please reset page".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.received().contains("80 fetch_png site=65533 2 100 1"));
        // The download is stored as site_<site>_<n>.png in the app's "Maps" directory.
        File kept = new File(app.getDir("Maps", Context.MODE_PRIVATE), "site_100_1.png");
        // The stored map matches the stub server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/uc-server/Installation/Maps/site_100_1.png")), Files.readAllBytes(kept.toPath()));

        // From here on the log must show no new download, because the second open reads the stored
        // file.
        int mark = server.received().size();
        TabMain tab = open_page(100, 13);
        assertEquals("Main Building", TabMain.hmi_tab_layout.getTabAt(0).getText().toString());
        View page = page(tab, 0);
        // The bitmap keeps the map's own width of 320.
        assertEquals(320, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.map_image)).getDrawable()).getBitmap().getWidth());
        // Smoke Detector Hall is at x 30 %, y 20 % of the 320 x 240 map
        ViewGroup map = page.findViewById(R.id.map_location_fragment_layout);
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) map.getChildAt(1).getLayoutParams();
        // The left margin is 30 % of the layout's width; with a width of 640 this gives 192.
        assertEquals((int) (map.getWidth() * 30.0 / 100), at.leftMargin);
        // Dividing the width by 320/240 gives the drawn map's height, and the top margin is 20 %
        // of that: a width of 640 gives a height of 480 and a margin of 96.
        assertEquals((int) (map.getWidth() / (320 / 240.0) * 20.0 / 100), at.topMargin);
        TextView alarm = (TextView) ((TableRow) ((TableLayout) page.findViewById(R.id.map_alarms)).getChildAt(0)).getChildAt(0);
        assertEquals("Fire system fault", alarm.getText().toString());
        // The alarm's row cell is tinted red.
        assertEquals(app.getColor(R.color.red), ((ColorDrawable) alarm.getBackground()).getColor());
        map.getChildAt(1).performClick();
        // The popup holds the sensor's name, then each alarm, each line ended by \r\n.
        assertEquals("Smoke Detector Hall\r\nFire system fault\r\n", popup_text());
        // fire has no analog table: its menu offers no "Analog history"
        assertEquals(View.GONE, menu(map.getChildAt(1), R.id.btn_map_analog_history).getVisibility());
        // No line since the mark fetches a PNG or makes an HTTP request.
        for (String line : server.received().subList(mark, server.received().size())) assertFalse(line, line.contains("fetch_png") || line.startsWith("http"));
    }

    @Test
    public void map_comes_over_http_when_the_socket_has_none_and_a_missing_map_is_told() throws Exception {
        // This user's site 300 has two maps, and the socket serves neither, so both are requested
        // over HTTP.
        log_in_skipping_map("ops@delta.example", "delta8");
        int mark = server.received().size();
        TabMain tab = open_page(300, 13);
        // The failure toast shows that both downloads were tried; one of the two maps could not be
        // fetched.
        wait_for("both maps", () -> ShadowToast.showedToast("Map could not be downloaded."));
        // The progress bar still reaches 100 once both attempts are over.
        assertEquals(100, ((ProgressBar) page(tab, 0).findViewById(R.id.progress_map)).getProgress());
        List<String> sent = server.received().subList(mark, server.received().size());
        assertTrue(sent.contains("http GET /Installation/Maps/site_300_1.png"));
        assertTrue(sent.contains("http GET /Installation/Maps/site_300_2.png"));
        // The first map was stored, and each map gives its own tab.
        assertTrue(new File(app.getDir("Maps", Context.MODE_PRIVATE), "site_300_1.png").exists());
        assertEquals("Depot", TabMain.hmi_tab_layout.getTabAt(0).getText().toString());
        assertEquals("Annex", TabMain.hmi_tab_layout.getTabAt(1).getText().toString());
        assertTrue(ShadowToast.showedToast("Map downloaded. Please reset page"));
    }

    @Test
    public void temperature_page_tells_averages_tints_the_map_as_a_heat_map_and_lists_every_sensors_alarms() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        // Same two-open pattern: the first open downloads the map, the second reads the stored
        // file.
        open_page(100, 14);
        wait_for("the map", () -> "Map downloaded. Please reset page".equals(ShadowToast.getTextOfLatestToast()));
        View page = page(open_page(100, 14), 0);
        View icon = ((ViewGroup) page.findViewById(R.id.map_location_fragment_layout)).getChildAt(1);
        icon.performClick();
        // The popup shows the temperature average with its maximum, the next reading and the
        // sensor's alarm, each on its own line.
        assertEquals("Server Room T/H\r\n\r\navg:22.50\u00b0C (max:23.00\u00b0C)\r\n45.00%\r\nSensor_Fault\r\n", popup_text());
        // The sensor at 40 % / 40 % averages 22.5 degrees: its spot turns from the map's beige to blue-violet
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.map_image)).getDrawable()).getBitmap();
        // (128, 96) is 40 % of the map's 320 and 240, the sensor's place.
        int spot = shown.getPixel(128, 96);
        // Blue above green and red under 200 show that the tint replaced the map's own colour at
        // that spot.
        assertTrue(Integer.toHexString(spot), Color.blue(spot) > Color.green(spot) && Color.red(spot) < 200);

        // Hilltop's building holds two alarmed sensors (24.1 and 31.5 degrees): both are listed, and its tint is its own average
        int toasts = ShadowToast.shownToastCount();
        open_page(101, 14);
        wait_for("Hilltop's map", () -> ShadowToast.shownToastCount() > toasts && "Map downloaded. Please reset page".equals(ShadowToast.getTextOfLatestToast()));
        TableLayout alarms = page(open_page(101, 14), 0).findViewById(R.id.map_alarms);
        assertEquals(2, alarms.getChildCount());
        assertEquals("Sensor_Fault", ((TextView) ((TableRow) alarms.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Temperature_High_Low", ((TextView) ((TableRow) alarms.getChildAt(1)).getChildAt(0)).getText().toString());
        // The building's average is (24.1 + 31.5) / 2 = 27.8.
        assertEquals(27.8, heatMapPoints.averageValue, 0.01);
    }

    @Test
    public void long_press_menu_polls_realtime_opens_the_histories_and_resets_the_map() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        TabMain tab = open_page(100, 29);
        View page = page(tab, 0);
        wait_for("the map", () -> "Map downloaded. Please reset page".equals(ShadowToast.getTextOfLatestToast()));
        View icon = ((ViewGroup) page.findViewById(R.id.map_location_fragment_layout)).getChildAt(1);
        // Choosing realtime polls the sensor; the poll line appears in the server log below.
        menu(icon, R.id.btn_map_realtime).performClick();
        TableLayout values = page.findViewById(R.id.map_realtime_value);
        // Waits until the six realtime rows are filled.
        wait_for("realtime values", () -> values.getChildCount() == 6);
        assertEquals("PowerW : 250.00 kW", ((TextView) ((TableRow) values.getChildAt(0)).getChildAt(0)).getText().toString());
        assertTrue(server.received().contains("4 real_time site=100 29 1 1 0 1"));

        menu(icon, R.id.btn_map_analog_history).performClick();
        // Analog history starts an activity with PM_DATA ending in 0; the first element is the
        // type, 29.
        assertArrayEquals(new int[]{29, 1, 1, 0, 0}, shadowOf(tab).getNextStartedActivity().getIntArrayExtra("PM_DATA"));
        // Leaving for the history stops the realtime polling, and the status line says so.
        assertEquals("meter stopped", ((TextView) page.findViewById(R.id.map_realtime_status)).getText().toString());
        menu(icon, R.id.btn_map_alarm_history).performClick();
        Intent alarms = shadowOf(tab).getNextStartedActivity();
        assertEquals(Trend_Graph.class.getName(), alarms.getComponent().getClassName());
        // Alarm history opens Trend_Graph with PM_DATA ending in 1.
        assertArrayEquals(new int[]{29, 1, 1, 0, 1}, alarms.getIntArrayExtra("PM_DATA"));

        menu(icon, R.id.btn_reset_map_image).performClick();
        assertEquals("Map Reset. Please reload page", ShadowToast.getTextOfLatestToast());
        // Resetting deletes the stored map file, so the next open downloads it again.
        assertFalse(new File(app.getDir("Maps", Context.MODE_PRIVATE), "site_100_2.png").exists());
    }

    @Test
    public void door_and_pepper_spray_ask_for_the_code_and_act_only_on_it() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        // The map is not awaited here; the icon and its menu are used directly.
        View icon = ((ViewGroup) page(open_page(100, 31), 0).findViewById(R.id.map_location_fragment_layout)).getChildAt(1);
        assertEquals(View.GONE, menu(icon, R.id.btn_map_analog_history).getVisibility());
        int mark = server.received().size();
        menu(icon, R.id.btn_map_realtime_action).performClick();
        // A wrong code gives only a toast: no pepper-spray error, and no line starting "28 "
        // reaches the server.
        answer_code("4321");
        assertTrue(ShadowToast.showedToast("Wrong password"));
        assertFalse(ShadowToast.showedToast("Error activating pepper spray"));
        for (String line : server.received().subList(mark, server.received().size())) assertFalse(line, line.startsWith("28 "));

        menu(icon, R.id.btn_map_realtime_action).performClick();
        // The right code is the app's short_password string resource.
        answer_code(app.getString(R.string.short_password));
        wait_for("the pepper spray", () -> ShadowToast.showedToast("Pepper spray for: 1"));
        // The action line for the pepper spray on site 100.
        assertTrue(server.received().contains("28 real_time_action site=100 action|100|45|1|255"));

        View door = ((ViewGroup) page(open_page(100, 17), 0).findViewById(R.id.map_location_fragment_layout)).getChildAt(1);
        menu(door, R.id.btn_map_realtime_action).performClick();
        answer_code(app.getString(R.string.short_password));
        wait_for("the door opening", () -> ShadowToast.showedToast("Door opening for: 1"));
        // The door on type 17 sends the same kind of action line, with its own device field.
        assertTrue(server.received().contains("28 real_time_action site=100 action|100|44|1|255"));
    }

    @Test
    public void camera_action_opens_the_cameras_address() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        TabMain tab = open_page(100, 33);
        View icon = ((ViewGroup) page(tab, 0).findViewById(R.id.map_location_fragment_layout)).getChildAt(1);
        menu(icon, R.id.btn_map_realtime_action).performClick();
        // The camera action starts an ACTION_VIEW intent on the camera's URL instead of polling
        // the server.
        Intent view = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("/camera/hall"));
        // A toast repeats the address that was opened.
        assertEquals("Camera IP: " + view.getDataString(), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Text of the latest popup, the icon's tooltip.
     */
    private String popup_text() {
        return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tooltip_text)).getText().toString();
    }

    // Long-presses the icon and returns a button of the menu that pops up
    private View menu(View icon, int button) {
        // A long press opens the icon's menu as a popup window.
        icon.performLongClick();
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button);
    }

    /**
     * Fills the code dialog's first EditText, confirms with the positive button, and idles the
     * looper so the click's handlers run before the checks.
     */
    private void answer_code(String code) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find_edit_text(dialog.getWindow().getDecorView());
        input.setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText under v, or null when there is none.
     */
    private static EditText find_edit_text(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find_edit_text(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
