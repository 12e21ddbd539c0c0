/*
 * Draws an analog dial in onDraw from state set through setters. One mapping from value to angle
 * serves every rim arc, tick and needle, so min, max and the ranges must be in the same units as
 * the values. The scale and range setters do not invalidate; only setAnalog and setAnalogs request
 * a redraw.
 */
package kva.co.za.mobile_BMS.Gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Needle gauge on a 270 degree arc: coloured ranges on the rim, major ticks labelled through the
 * LabelConverter, minor ticks between them, the units text under the hub, and one needle or three
 * (phases 1 to 3 in red, blue and green, as in the trend graphs).
 */
public class analog_Gauge extends View {

    /**
     * Called once per major tick, with that tick's value and analog_max.
     */
    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    /**
     * Canvas angles run in degrees clockwise from three o'clock: the scale starts at 135 (lower
     * left) and ends at 405, that is 45 (lower right), which leaves the gap at the bottom.
     */
    private static final float START = 135, SWEEP = 270;
    private static final int[] needle_colors = {Color.RED, Color.BLUE, Color.GREEN};
    // {from, to, color}
    private final ArrayList<double[]> ranges = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private LabelConverter labelConverter;
    private String unitsText = "";
    private boolean singleNeedle;
    /**
     * The default scale runs from 0 to 100; a major step of 0 lets onDraw choose one.
     */
    private double majorTickStep, analog_min, analog_max = 100;
    private int minorTicks;
    /**
     * Holds one value per phase, index 0 to 2; in single-needle mode only index 0 is drawn.
     */
    private final double[] analogs = new double[3];

    public analog_Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabelConverter(LabelConverter labelConverter) { this.labelConverter = labelConverter; }
    public void setUnitsText(String unitsText) { this.unitsText = unitsText; }
    public void setSingleNeedle(boolean singleNeedle) { this.singleNeedle = singleNeedle; }
    public void setMajorTickStep(double majorTickStep) { this.majorTickStep = majorTickStep; }
    public void setMinorTicks(int minorTicks) { this.minorTicks = minorTicks; }
    public void setAnalog_max(double analog_max) { this.analog_max = analog_max; }
    public void setAnalog_min(double analog_min) { this.analog_min = analog_min; }

    public void addColoredRange(double from, double to, int color) { ranges.add(new double[]{from, to, color}); }
    public void addCriticalLowRange(double from, double to) { addColoredRange(from, to, Color.RED); }
    public void addWarningLowRange(double from, double to) { addColoredRange(from, to, Color.rgb(255, 165, 0)); }
    public void addWarningHighRange(double from, double to) { addColoredRange(from, to, Color.rgb(255, 165, 0)); }
    public void addCriticalHighRange(double from, double to) { addColoredRange(from, to, Color.RED); }

    public void setAnalog(double value, int i) {
        analogs[i] = value;
        invalidate();
    }

    public void setAnalogs(double a, double b, double c) {
        analogs[0] = a;
        analogs[1] = b;
        analogs[2] = c;
        invalidate();
    }

    private float angle(double value) {
        // The mapping is linear: with min 0 and max 100, a value of 50 maps to 135 + 135 = 270,
        // straight up.
        return (float) (START + SWEEP * (value - analog_min) / (analog_max - analog_min));
    }

    // Line along the radius at the value's angle, from r1 to r2
    private void radial(Canvas canvas, float cx, float cy, double value, float r1, float r2) {
        double a = Math.toRadians(angle(value));
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        canvas.drawLine(cx + r1 * c, cy + r1 * s, cx + r2 * c, cy + r2 * s, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2, cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        double span = analog_max - analog_min;
        // Skips drawing before layout and when max is not above min; the negated test also catches
        // a NaN span.
        if (r <= 0 || !(span > 0)) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(48, 48, 48));
        canvas.drawCircle(cx, cy, r, paint);

        // Ranges on the rim, cut to min..max
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.1f);
        oval.set(cx - r * 0.85f, cy - r * 0.85f, cx + r * 0.85f, cy + r * 0.85f);
        for (double[] g : ranges) {
            // For example, a range of 80 to 120 on a 0 to 100 scale is drawn from 80 to 100, and a
            // range wholly outside the scale is skipped.
            double from = Math.max(g[0], analog_min), to = Math.min(g[1], analog_max);
            if (to <= from) continue;
            paint.setColor((int) g[2]);
            canvas.drawArc(oval, angle(from), angle(to) - angle(from), false, paint);
        }

        // Ticks on multiples of the minor step; every (minorTicks+1)th is a major tick with a label.
        // Without a major step, a power of ten giving about five labels.
        double step = majorTickStep > 0 ? majorTickStep : Math.pow(10, Math.round(Math.log10(span / 5)));
        // For example, a step of 10 with 4 minor ticks gives a minor step of 2.
        double minor = step / (minorTicks + 1);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 0.13f);
        // k counts minor steps from zero, so ticks fall on multiples of minor rather than at min
        // itself; the 1e-6 slack keeps an end tick that rounding puts just past min or max. With 0
        // to 100 and a minor step of 2, k runs from 0 to 50.
        for (long k = (long) Math.ceil(analog_min / minor - 1e-6); k * minor <= analog_max + minor * 1e-6; k++) {
            // Java's remainder is also 0 for negative multiples, such as k = -5 with 4 minor
            // ticks, so scales below zero keep their labels.
            boolean major = k % (minorTicks + 1) == 0;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r * (major ? 0.025f : 0.01f));
            // Major ticks start at 0.66r and minor ones at 0.74r; both end at 0.9r, the outer edge
            // of the range arcs (0.85r ± 0.05r).
            radial(canvas, cx, cy, k * minor, r * (major ? 0.66f : 0.74f), r * 0.9f);
            if (!major) continue;
            String label = labelConverter == null ? String.valueOf(k * minor) : labelConverter.getLabelFor(k * minor, analog_max);
            double a = Math.toRadians(angle(k * minor));
            paint.setStyle(Paint.Style.FILL);
            // The label sits at half the radius; adding a third of the text size to the baseline
            // roughly centres it vertically.
            canvas.drawText(label, cx + r * 0.5f * (float) Math.cos(a), cy + r * 0.5f * (float) Math.sin(a) + paint.getTextSize() / 3, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r * 0.15f);
        canvas.drawText(unitsText, cx, cy + r * 0.6f, paint);

        // Needles, pinned to the ends when the value is out of range
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.035f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Runs from index 2 down, so the phase-1 needle (red) is drawn last and lies on top.
        for (int i = singleNeedle ? 0 : 2; i >= 0; i--) {
            paint.setColor(singleNeedle ? Color.WHITE : needle_colors[i]);
            radial(canvas, cx, cy, Math.max(analog_min, Math.min(analogs[i], analog_max)), 0, r * 0.8f);
        }
        // The paint is shared, so the cap goes back to BUTT for the tick lines of the next draw.
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r * 0.06f, paint);
    }
}
