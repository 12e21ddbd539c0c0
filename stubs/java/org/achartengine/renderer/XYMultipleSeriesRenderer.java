// A small replacement of AChartEngine (org.achartengine), which no registry here serves: a chart's settings, and the
// drawing of the time chart from them.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private static final int AXES_COLOR = Color.LTGRAY, GRID_COLOR = Color.argb(0x40, 0xc0, 0xc0, 0xc0);
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private int marginsColor = Color.TRANSPARENT, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    private String xTitle = "", yTitle = "";
    private Typeface typeface = Typeface.DEFAULT;
    private float axisTitleTextSize = 12, labelsTextSize = 10, legendTextSize = 12, yLabelsPadding = 0, pointSize = 3;
    private boolean inScroll, zoomEnabled = true, panEnabled = true, zoomButtonsVisible, fitLegend, antialiasing = true;
    // top, left, bottom, right
    private int[] margins = {20, 30, 10, 20};
    // NaN: fitted to the data
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;

    public void setMarginsColor(int color) { marginsColor = color; }
    public void setXTitle(String title) { xTitle = title; }
    public void setYTitle(String title) { yTitle = title; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    // This replacement draws one Y scale: the scale index is not used
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
    public void setTextTypeface(Typeface typeface) { this.typeface = typeface; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    /**
     * This setter and the three after it, like setFitLegend, only store their value: nothing here
     * reads inScroll, zoomEnabled, panEnabled, zoomButtonsVisible or fitLegend. So the chart never
     * zooms or pans, shows no zoom buttons, and keeps the legend strip at twice the legend text
     * size, where the library acts on these settings.
     */
    public void setInScroll(boolean inScroll) { this.inScroll = inScroll; }
    public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
    public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
    public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public void setPointSize(float size) { pointSize = size; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public void setFitLegend(boolean fit) { fitLegend = fit; }
    public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
    public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
    public void setXAxisMin(double min) { xMin = min; }
    public void setXAxisMax(double max) { xMax = max; }
    public void setYAxisMin(double min) { yMin = min; }
    public void setYAxisMax(double max) { yMax = max; }

    /**
     * In the library the renderer only holds settings and the chart classes do the drawing. Here
     * GraphicalView calls this method in each onDraw, passing the dataset and a SimpleDateFormat
     * built from its format string.
     */
    public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset, DateFormat dateFormat) {
        List<TimeSeries> series = dataset.getSeries();
        double[][][] points = new double[series.size()][][];
        double[] b = {xMin, xMax, yMin, yMax};
        double[] fit = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < points.length; i++) {
            points[i] = series.get(i).getPoints();
            for (double[] p : points[i]) {
                fit[0] = Math.min(fit[0], p[0]);
                fit[1] = Math.max(fit[1], p[0]);
                fit[2] = Math.min(fit[2], p[1]);
                fit[3] = Math.max(fit[3], p[1]);
            }
        }
        for (int k = 0; k < 4; k++) {
            if (Double.isNaN(b[k])) b[k] = fit[k];
        }
        // false with no points and no range set: no labels and no lines then
        boolean ranges = b[0] <= b[1] && b[2] <= b[3];
        for (int k = 0; k < 4; k += 2) {
            if (b[k] == b[k + 1]) {
                b[k] -= 1;
                b[k + 1] += 1;
            }
        }
        Paint text = new Paint();
        text.setAntiAlias(antialiasing);
        text.setTypeface(typeface);
        Paint paint = new Paint();
        paint.setAntiAlias(antialiasing);

        // Below the plot: the X labels in the bottom margin, then the X title's lines, then the legend
        String[] xLines = xTitle.trim().split("\n");
        float titleHeight = xTitle.trim().isEmpty() ? 0 : xLines.length * axisTitleTextSize * 1.2f;
        float legendHeight = series.isEmpty() ? 0 : legendTextSize * 2;
        float left = margins[1], top = margins[0], right = width - margins[3];
        float bottom = height - margins[2] - titleHeight - legendHeight;
        double sx = (right - left) / (b[1] - b[0]), sy = (bottom - top) / (b[3] - b[2]);

        paint.setColor(marginsColor);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);

        text.setTextSize(labelsTextSize);
        DecimalFormat number = new DecimalFormat("#.##");
        if (ranges) {
            text.setTextAlign(Paint.Align.RIGHT);
            text.setColor(yLabelsColor);
            for (int k = 0; k <= 4; k++) {
                double v = b[2] + (b[3] - b[2]) * k / 4;
                float y = (float) (bottom - (v - b[2]) * sy);
                paint.setColor(GRID_COLOR);
                canvas.drawLine(left, y, right, y, paint);
                canvas.drawText(number.format(v), left - yLabelsPadding, y + labelsTextSize / 3, text);
            }
            // as many X labels as fit side by side, at most 6 gaps
            float labelWidth = text.measureText(dateFormat.format(new Date((long) b[0])));
            int n = Math.max(1, Math.min(6, (int) ((right - left) / (labelWidth * 1.3f))));
            text.setTextAlign(Paint.Align.CENTER);
            text.setColor(xLabelsColor);
            for (int k = 0; k <= n; k++) {
                double t = b[0] + (b[1] - b[0]) * k / n;
                float x = (float) (left + (t - b[0]) * sx);
                paint.setColor(GRID_COLOR);
                canvas.drawLine(x, top, x, bottom, paint);
                // kept inside the view at its right edge
                canvas.drawText(dateFormat.format(new Date((long) t)), Math.min(x, width - labelWidth / 2), bottom + labelsTextSize * 1.5f, text);
            }
        }
        paint.setColor(AXES_COLOR);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        text.setTextSize(axisTitleTextSize);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(AXES_COLOR);
        for (int i = 0; titleHeight > 0 && i < xLines.length; i++) {
            canvas.drawText(xLines[i], (left + right) / 2, bottom + margins[2] + (i + 1) * axisTitleTextSize * 1.2f - axisTitleTextSize * 0.2f, text);
        }
        canvas.save();
        canvas.rotate(-90, axisTitleTextSize, (top + bottom) / 2);
        canvas.drawText(yTitle, axisTitleTextSize, (top + bottom) / 2, text);
        canvas.restore();

        float base = (float) Math.max(top, Math.min(bottom, bottom + b[2] * sy));
        // The library throws IllegalArgumentException when the view is made if the dataset's
        // series count differs from the renderer count. This stub checks nothing: series without a
        // renderer are left out, here and in the legend.
        for (int i = 0; ranges && i < points.length && i < renderers.size(); i++) {
            XYSeriesRenderer r = renderers.get(i);
            double[][] p = points[i];
            if (p.length == 0) continue;
            float[] xs = new float[p.length], ys = new float[p.length];
            Path line = new Path();
            for (int k = 0; k < p.length; k++) {
                xs[k] = (float) (left + (p[k][0] - b[0]) * sx);
                ys[k] = (float) (bottom - (p[k][1] - b[2]) * sy);
                if (k == 0) line.moveTo(xs[k], ys[k]);
                else line.lineTo(xs[k], ys[k]);
            }
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            paint.setStyle(Paint.Style.FILL);
            for (XYSeriesRenderer.FillOutsideLine fill : r.fills) {
                Path area = new Path(line);
                area.lineTo(xs[p.length - 1], base);
                area.lineTo(xs[0], base);
                area.close();
                paint.setColor(fill.color);
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(r.color);
            canvas.drawPath(line, paint);
            if (r.pointStyle == PointStyle.CIRCLE) {
                paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(r.pointStrokeWidth);
                for (int k = 0; k < p.length; k++) canvas.drawCircle(xs[k], ys[k], pointSize, paint);
            }
            canvas.restore();
            if (r.displayChartValues) {
                text.setTextSize(r.chartValuesTextSize);
                text.setColor(r.color);
                for (int k = 0; k < p.length; k++) {
                    if (xs[k] >= left && xs[k] <= right) canvas.drawText(number.format(p[k][1]), xs[k], ys[k] - pointSize - 4, text);
                }
            }
        }

        // legend: a stroke of each series' colour, then its title
        text.setTextSize(legendTextSize);
        text.setTextAlign(Paint.Align.LEFT);
        text.setColor(AXES_COLOR);
        paint.setStrokeWidth(2);
        float x = left, y = height - legendTextSize * 0.6f;
        for (int i = 0; i < series.size() && i < renderers.size(); i++) {
            paint.setColor(renderers.get(i).color);
            canvas.drawLine(x, y - legendTextSize / 3, x + legendTextSize * 1.5f, y - legendTextSize / 3, paint);
            x += legendTextSize * 2;
            String title = series.get(i).getTitle();
            canvas.drawText(title, x, y, text);
            x += text.measureText(title) + legendTextSize * 1.5f;
        }
    }
}
