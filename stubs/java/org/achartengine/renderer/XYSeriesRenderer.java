// A small replacement of AChartEngine (org.achartengine), which no registry here serves: how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    int color = Color.BLUE;
    PointStyle pointStyle;
    float pointStrokeWidth = 1;
    boolean fillPoints;
    boolean displayChartValues;
    float chartValuesTextSize = 10;
    final List<FillOutsideLine> fills = new ArrayList<>();

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setPointStrokeWidth(float width) {
        pointStrokeWidth = width;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    // A fill of the area between the series' line and the X axis (y = 0, or the plot's nearer edge)
    public static class FillOutsideLine {
        public enum Type {
            BOUNDS_ALL
        }

        int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
