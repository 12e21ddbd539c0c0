/*
 * Checks that the splash activity shows the legend picture, identified by the resource its
 * drawable was created from, and that one tap on the picture finishes the activity.
 */
package kva.co.za.mobile_BMS.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends UcTestBase {

    @Test
    public void splash_shows_the_legend_and_a_tap_closes_it() {
        splash legend = Robolectric.buildActivity(splash.class).setup().get();
        ImageView pic = legend.findViewById(R.id.legend_pic);
        assertEquals(R.drawable.legend, shadowOf(pic.getDrawable()).getCreatedFromResId());
        assertFalse(legend.isFinishing());
        // A single tap is enough: before it the activity was not finishing.
        pic.performClick();
        assertTrue(legend.isFinishing());
    }
}
