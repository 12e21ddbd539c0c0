// A small replacement of AChartEngine (org.achartengine), which no registry here serves: the series of one chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<>();

    public void addSeries(TimeSeries s) {
        series.add(s);
    }

    public List<TimeSeries> getSeries() {
        return series;
    }
}
