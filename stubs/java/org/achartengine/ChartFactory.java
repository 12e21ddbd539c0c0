// A small replacement of AChartEngine (org.achartengine), which no registry here serves: makes the time chart's view.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    // format: a SimpleDateFormat pattern for the X labels, which are millisecond times
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, format);
    }

    // This replacement has no chart activity: the Intent names none and carries only the title and format
    public static Intent getTimeChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format, String title) {
        return new Intent().putExtra("title", title).putExtra("format", format);
    }
}
