/*
 * Checks the distribution board page. Once the board view group has children, a loop finds the
 * breaker tagged with column 2 and the meter tagged with an int array, and the ListView right
 * after the breaker holds that breaker's details. The test then drags the zoom group and taps
 * where the breaker now sits, expecting its tooltip. Finally it hands the meter to
 * Change_over_fragmentTest.meter.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class Distribution_fragmentTest extends PageTestBase {

    static void touch(ViewGroup view, int action, float x, float y) {
        // dispatchTouchEvent takes coordinates in the receiving group's own space, so callers
        // convert from screen positions first; both times are 0 and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void the_board_shows_its_breakers_with_tooltips_and_its_meter_opens_the_meter_screen() throws Exception {
        Distribution_fragment page = open_page(USER, 100, 4, Distribution_fragment.class);
        ViewGroup board = page.getView().findViewById(R.id.distribution_layout);
        wait_for("the board", () -> board.getChildCount() > 0);
        // the views of a column follow its breaker (tagged with the column) in the board
        View breaker = null, meter = null;
        for (int i = 0; i < board.getChildCount(); i++) {
            Object tag = board.getChildAt(i).getTag();
            // equals is false for null or non-Integer tags, so untagged children are skipped; if
            // several children share a tag, the last one found is kept.
            if (Integer.valueOf(2).equals(tag)) breaker = board.getChildAt(i);
            if (tag instanceof int[]) meter = board.getChildAt(i);
        }
        // The details are taken by position, one after the breaker, so the board's child order
        // matters here.
        ListView details = (ListView) board.getChildAt(board.indexOfChild(breaker) + 1);
        assertEquals("Q02 UPS feed (250A)", details.getItemAtPosition(0));
        // the breaker's uncleared warning colours its details
        assertEquals(ContextCompat.getColor(app, R.color.orange), ((ColorDrawable) details.getBackground()).getColor());
        // drag the board 100 px right, then tap the breaker where it is drawn now
        ViewGroup zoom = page.getView().findViewById(R.id.custom_view_group);
        int[] b = new int[2], z = new int[2];
        breaker.getLocationOnScreen(b);
        zoom.getLocationOnScreen(z);
        // Subtracting the zoom group's screen position from the breaker's gives the breaker's
        // centre in zoom coordinates. For example, a breaker at (300, 500) of size 80×40 inside a
        // zoom group at (0, 200) gives x = 340 and y = 320.
        float x = b[0] - z[0] + breaker.getWidth() / 2f, y = b[1] - z[1] + breaker.getHeight() / 2f;
        touch(zoom, MotionEvent.ACTION_DOWN, 0, y);
        touch(zoom, MotionEvent.ACTION_MOVE, 50, y);
        touch(zoom, MotionEvent.ACTION_MOVE, 150, y);
        touch(zoom, MotionEvent.ACTION_UP, 150, y);
        // The tap lands 100 px to the right of the breaker's original centre, where the drag is
        // expected to have moved it.
        touch(zoom, MotionEvent.ACTION_DOWN, x + 100, y);
        touch(zoom, MotionEvent.ACTION_UP, x + 100, y);
        // Idling lets the tap's posted work run before the tooltip is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Q02 UPS feed (250A)\r\n", tooltip());
        assertArrayEquals(new int[]{8, 1, 1, 0, 100, 0}, Change_over_fragmentTest.meter(meter));
    }
}
