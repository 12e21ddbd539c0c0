// A small replacement of AChartEngine (org.achartengine), which no registry here serves: the point styles the app uses.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
