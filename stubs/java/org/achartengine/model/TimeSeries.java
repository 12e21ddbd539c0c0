// A small replacement of AChartEngine (org.achartengine), which no registry here serves: one titled series of (time, value) points.
package org.achartengine.model;

import java.util.ArrayList;

public class TimeSeries {
    private final String title;
    private final ArrayList<double[]> points = new ArrayList<>();

    public TimeSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized void clear() {
        points.clear();
    }

    // A copy of the {x, y} points, taken under the lock: callers add points from other threads while the chart draws
    public synchronized double[][] getPoints() {
        return points.toArray(new double[points.size()][]);
    }
}
