package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UcTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

public class TestActivityTest extends UcTestBase {

    @org.junit.Test
    public void the_pie_chart_icon_test_renders_its_chart() {
        Test test = Robolectric.buildActivity(Test.class).setup().get();
        // the page's pie: Normal (1.49 rounded to 1) and Critical (1) share the circle, the four empty slices take none
        Canvas canvas = new Canvas();
        test.findViewById(R.id.test_Pie).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        float[] sweeps = new float[drawn.getArcPaintHistoryCount()];
        for (int i = 0; i < sweeps.length; i++) sweeps[i] = drawn.getDrawnArc(i).sweepAngle;
        assertArrayEquals(new float[]{180, 0, 0, 0, 180, 0}, sweeps, 0.01f);

        // "Make icon" renders the off-screen chart into the icon bitmap, the size of the chart
        ImageView icon = test.findViewById(R.id.imageView);
        assertNull(icon.getDrawable());
        test.findViewById(R.id.button).performClick();
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int size = (int) test.getResources().getDimension(R.dimen.chart_width);
        assertEquals(size, bitmap.getWidth());
        assertEquals(size, bitmap.getHeight());
    }
}
