/*
 * Robolectric test of BMS_status_map for a one-site user. The first start downloads the site image
 * over HTTP and reports it with a toast. A second start lays the view out twice so the device
 * icons appear; the test then checks their tags, positions and alarm colours, the tooltip a tap
 * shows and the graph a long press opens. Last, it checks the password-guarded door action,
 * including that a wrong password sends nothing.
 */
package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BMS_status_mapTest extends UcTestBase {

    @Test
    public void status_map_downloads_its_image_places_the_devices_and_offers_tooltips_and_long_press_actions() throws Exception {
        // Shaft 2 (the only site of this user's client) has a building 0, the one this view shows
        log_in_skipping_map("ops@beta.example", "beta5");
        UC_commons.selected_site_index = 0;
        BMS_status_map first = Robolectric.buildActivity(BMS_status_map.class).setup().get();
        assertEquals("Shaft 2 Yard", ((TextView) first.findViewById(R.id.status_map_text)).getText().toString());
        // The download runs in the background, so the test waits for the toast that ends it.
        wait_for("the map image", () -> "status_map downloaded. Please reset page".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.received().contains("http GET /Installation/status_maps/site_120_1.png"));

        // opened again ("reset page") the image is kept; the view places its devices on its second layout pass, and
        // Robolectric lays the window out once: lay it out again
        BMS_status_map map = Robolectric.buildActivity(BMS_status_map.class).setup().get();
        // Idling the main looper runs the layout pass queued by requestLayout, the second pass
        // that places the icons.
        map.findViewById(R.id.zoomableViewGroup_status_map).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout layout = map.findViewById(R.id.status_map_location_fragment_layout);
        // There are three children, and the two device icons sit at indexes 1 and 2.
        assertEquals(3, layout.getChildCount());
        ImageView sensor = (ImageView) layout.getChildAt(1), gate = (ImageView) layout.getChildAt(2);
        assertArrayEquals(new short[]{14, 1, 1}, (short[]) sensor.getTag());
        assertArrayEquals(new short[]{17, 1, 1}, (short[]) gate.getTag());
        // x 25 % and 75 %, y 50 % of the 320 x 240 image, less the code's offsets of 1 and 4 %
        assertEquals(76, sensor.getLeft());
        // Both icons get the same offset, so they sit 160 px apart, half the 320 px image width.
        assertEquals(236, gate.getLeft());
        assertEquals(110, sensor.getTop());
        // the sensor's urgent alarm colours it; the gate has none
        assertEquals(R.drawable.orange, shadowOf(((LayerDrawable) sensor.getDrawable()).getDrawable(0)).getCreatedFromResId());
        assertEquals(R.drawable.normal, shadowOf(((LayerDrawable) gate.getDrawable()).getDrawable(0)).getCreatedFromResId());

        sensor.performClick();
        // The tap opens a popup window, and its tooltip_text view holds the text checked here.
        String tip = ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tooltip_text)).getText().toString();
        assertTrue(tip, tip.startsWith("Yard T/H") && tip.contains("Temperature_High_Low"));

        // long-press: the sensor's alarm graph; the gate's door opening behind the password
        sensor.performLongClick();
        // A long press on the sensor starts the graph activity directly, with no dialog.
        Intent graph = shadowOf(map).getNextStartedActivity();
        assertEquals(Trend_Graph.class.getName(), graph.getComponent().getClassName());
        // PM_DATA carries the sensor's tag values, then a 0, then the alarm graph type.
        assertArrayEquals(new int[]{14, 1, 1, 0, UC_commons.graph_type.Alarm}, graph.getIntArrayExtra("PM_DATA"));
        int before = server.received().size();
        open_door(map, gate, "wrong");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // The request count is unchanged, so the wrong password reached no server.
        assertEquals(before, server.received().size());
        open_door(map, gate, map.getString(R.string.short_password));
        wait_for("the door opening", () -> "Door opening for: 1".equals(ShadowToast.getTextOfLatestToast()));
        // This is the first request after the door action, in the form the test server records it.
        assertEquals("28 real_time_action site=120 action|120|44|1|255", server.received().get(before));
    }

    /**
     * Long-presses the gate, types into the dialog's only text field and presses OK. It then idles
     * the main looper so that posted work, such as the toast, runs before the caller checks.
     */
    private static void open_door(BMS_status_map map, ImageView gate, String password) {
        gate.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
