/*
 * Builds an AChartEngine time chart with one line series per title, all held in one multi-series
 * dataset and styled by one multi-series renderer. The constructor sets the shared styling and
 * creates a TimeSeries and a renderer for each title, pairing titles[i] with colors[i]. Callers
 * then add points with addNewPoints, can fix the axis ranges, and get either an embeddable view or
 * an intent built from that dataset and renderer.
 */
package kva.co.za.mobile_BMS.analog_graph;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineGraph {

	private GraphicalView view;

	private TimeSeries[] data;

	/**
	 * Shared by all instances and read only in the constructor, so changing it affects graphs
	 * built afterwards; with 12, labels, legend and value text are 6 and the point size is 1.5.
	 */
	public static float textSize=12;

	private XYSeriesRenderer[] renderer;
	private XYMultipleSeriesDataset multiData = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

	int series_count=0;

	/**
	 * colors must have at least titles.length entries, or the series loop throws on colors[i].
	 */
	public LineGraph(String xTitle, String yTitle, String[] titles,  int[] colors, boolean Y_axis_lims, boolean showLabel, boolean Interactive) {

		series_count=titles.length;
		data = new TimeSeries[series_count];
		renderer = new XYSeriesRenderer[series_count];

		// Alpha 0 makes the margin area transparent.
		multiRenderer.setMarginsColor(Color.argb(0,0xff,0x00,0x00));

		// The nine leading newlines push the x-axis title down, away from the time labels.
		multiRenderer.setXTitle("\n\n\n\n\n\n\n\n\n" +xTitle);
		multiRenderer.setYTitle(yTitle);

		multiRenderer.setXLabelsColor(Color.RED);


		multiRenderer.setYLabelsColor(0, Color.RED);

		multiRenderer.setTextTypeface(Typeface.DEFAULT_BOLD);



		multiRenderer.setAxisTitleTextSize(textSize);


		// Enables components interaction only when interactive
		multiRenderer.setInScroll(!Interactive);
		multiRenderer.setZoomEnabled(Interactive);
		multiRenderer.setPanEnabled(Interactive);
		multiRenderer.setZoomButtonsVisible(Interactive);

		// Sets text style
		multiRenderer.setLabelsTextSize(textSize / 2);
		multiRenderer.setYLabelsPadding(textSize);



		// Sets  border margins


		multiRenderer.setMargins(new int[] { 50, 200, 50, 50 });


		// Sets style of all series
		multiRenderer.setPointSize(textSize / 8);
		multiRenderer.setLegendTextSize(textSize /2);
		multiRenderer.setFitLegend(true);
		multiRenderer.setAntialiasing(false);

		int i=0;
		while (i < series_count) {

			data[i] = new TimeSeries(titles[i]);


			multiData.addSeries(data[i]);
			renderer[i] = new XYSeriesRenderer();

			// points color 
			renderer[i].setColor(colors[i]);

			// points type
			renderer[i].setPointStyle(PointStyle.CIRCLE);

			// points size
			renderer[i].setPointStrokeWidth(6);
			renderer[i].setFillPoints(true);

			// Show points values in the graph.
			renderer[i].setDisplayChartValues(showLabel);

			// Points values text size
			renderer[i].setChartValuesTextSize(textSize / 2);

			// FILL


			if (Y_axis_lims) {
				XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
				fillOutsideLine.setColor(Color.RED);
				renderer[i].addFillOutsideLine(fillOutsideLine);
			}

			multiRenderer.addSeriesRenderer(renderer[i]);


			i=i+1;
		}

	}


	/**
	 * Fixes the y-axis to -0.1 to 1.1, a 0.1 pad around values from 0 to 1.
	 */
	public void setYaxis_min_max(){

		multiRenderer.setYAxisMin(-0.1);
		multiRenderer.setYAxisMax(1.1);
	}


	public void setXaxis_min_max(double X_axis_min, double X_axis_max){

		multiRenderer.setXAxisMin(X_axis_min);
		multiRenderer.setXAxisMax(X_axis_max);
	}



	/**
	 * Each call builds a new chart view over the same dataset and renderer and keeps the latest
	 * one in view.
	 */
	public GraphicalView getView(Context context) {
		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		view = ChartFactory.getTimeChartView(context, multiData, multiRenderer, DATE_FORMAT);
		return view;
	}

	public Intent getIntent(Context context) {
		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		return ChartFactory.getTimeChartIntent(context, multiData, multiRenderer, DATE_FORMAT,"Title");
	}


	/**
	 * Adds one point to every series at the same timestamp, temp_y[i] going to series i, so temp_y
	 * must hold at least as many values as there are series.
	 */
	public void addNewPoints(long new_time, double[] temp_y) {
		int idx=0;
		while (idx < data.length) {
			data[idx].add(new_time,temp_y[idx]);
			idx=idx +1;
		}

	}

	/**
	 * Empties every series but keeps the renderers and axis settings, so new points can be added
	 * to the same graph.
	 */
	public void removeAllPoint() {
		int idx2=0;
		while (idx2 < data.length) {
			data[idx2].clear();
			idx2=idx2 +1;
		}

	}




}
