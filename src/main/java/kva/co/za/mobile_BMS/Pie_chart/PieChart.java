/*
 * Keeps values and colors as parallel lists that addItem fills and clearItems empties, each call
 * requesting a redraw. onDraw turns each value into its share of 360 degrees.
 */
package kva.co.za.mobile_BMS.Pie_chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Pie of weighted slices, starting at the top and going clockwise in the order added. It draws at
 * once in onDraw, so IconGenerator can snapshot it into a map marker.
 */
public class PieChart extends View {
    private final ArrayList<Float> values = new ArrayList<>();
    private final ArrayList<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearItems() {
        values.clear();
        colors.clear();
        invalidate();
    }

    public void addItem(String label, float value, int color) {
        values.add(value);
        colors.add(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (float v : values) total += v;
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The pie fills the largest square that fits centred inside the padding.
        float d = Math.min(w, h), left = getPaddingLeft() + (w - d) / 2, top = getPaddingTop() + (h - d) / 2;
        oval.set(left, top, left + d, top + d);
        // Canvas angles start at three o'clock, so -90 is twelve o'clock.
        float start = -90;
        // With no items or a zero total nothing is drawn, which avoids dividing by zero.
        for (int i = 0; i < values.size() && total > 0; i++) {
            // For example, values 1, 1 and 2 give sweeps of 90, 90 and 180 degrees.
            float sweep = 360 * values.get(i) / total;
            paint.setColor(colors.get(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
