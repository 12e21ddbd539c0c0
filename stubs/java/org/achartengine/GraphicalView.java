// A small replacement of AChartEngine (org.achartengine), which no registry here serves: the view that shows a time chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String format;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = format;
    }

    // The series are read at draw time, so points added before repaint() show
    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas, getWidth(), getHeight(), dataset, new SimpleDateFormat(format));
    }

    // Callers repaint from worker threads too
    public void repaint() {
        postInvalidate();
    }
}
