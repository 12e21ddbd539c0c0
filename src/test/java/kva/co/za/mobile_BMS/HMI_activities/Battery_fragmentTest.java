/*
 * Tests the battery-string page on site 100. It lays out one image tile per battery, hides the
 * unused tiles, colours each tile by its alarms and lists those alarms. The drawable helper reads
 * which resource built a tile's image. The menu helper long-presses a tile and clicks an entry in
 * the latest popup window, so the tile's menu must be the most recent popup. The menu entries
 * start a graph activity or realtime polling for one battery, and the close button stops the
 * polling.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Battery_fragmentTest extends PageTestBase {

    static int drawable(Battery_fragment page, int tile) {
        // Robolectric's drawable shadow records the resource id the drawable was created from, so
        // tile colours are compared by resource id rather than by pixels.
        return shadowOf(((ImageView) page.getView().findViewById(tile)).getDrawable()).getCreatedFromResId();
    }

    // Long-presses a tile and picks an entry of its menu
    static void menu(Battery_fragment page, int tile, int entry) {
        page.getView().findViewById(tile).performLongClick();
        // The popup is read from the application shadow, so the entry is looked up in whatever
        // popup opened last.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    @Test
    public void the_string_shows_a_tile_per_battery_coloured_by_its_alarms() throws Exception {
        Battery_fragment page = open_page(USER, 100, 10, Battery_fragment.class);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.battery_im_4).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.battery_im_5).getVisibility());
        assertTrue(text(page, R.id.battery_lb_1).startsWith("13.50V\r\n24°C"));
        assertEquals(Arrays.asList("Battery:2 - High Voltage", "Battery:3 - High Temperature Variance"), rows(page, R.id.battery_bank_alarms));
        assertEquals(R.drawable.battery_device, drawable(page, R.id.battery_im_1));
        assertEquals(R.drawable.battery_device_orange, drawable(page, R.id.battery_im_2));
        assertEquals(R.drawable.battery_device_yellow, drawable(page, R.id.battery_im_3));
        page.getView().findViewById(R.id.battery_im_2).performClick();
        assertEquals("Battery: 2\r\nHigh Voltage\r\n", tooltip());

        menu(page, R.id.battery_im_3, R.id.btn_map_analog_history);
        assertArrayEquals(new int[]{10, 1, 1, 2, 0}, shadowOf(app).getNextStartedActivity().getIntArrayExtra("PM_DATA"));
        menu(page, R.id.battery_im_3, R.id.btn_map_realtime);
        // The realtime label format ("12.90 V,\r\n 27 °C") differs from the average format checked
        // earlier ("13.50V\r\n24°C"), so this wait ends only once battery 3's realtime reply has
        // been drawn.
        wait_for("battery 3's realtime values", () -> text(page, R.id.battery_lb_3).equals("12.90 V,\r\n 27 °C"));
        assertTrue(received("4 real_time site=100 10 1 1 2 1"));
        page.getView().findViewById(R.id.battery_realtime_close).performClick();
        // The status text is checked straight after the click, with no wait, so closing updates it
        // at once.
        assertEquals("stopped", text(page, R.id.battery_realtime_status));
    }

    @Test
    public void load_analog_polls_the_first_battery() throws Exception {
        Battery_fragment page = open_page(USER, 100, 10, Battery_fragment.class);
        page.getView().findViewById(R.id.battery_load_analog).performClick();
        wait_for("battery 1's realtime values", () -> text(page, R.id.battery_lb_1).equals("13.50 V,\r\n 24 °C"));
        // This request differs from battery 3's only in one field, which selects the first tile's
        // battery.
        assertTrue(received("4 real_time site=100 10 1 1 0 1"));
    }
}
