/*
 * Plots the history of one addressed item over a date range as a line chart. onCreate reads the
 * item address, the graph kind and the date range from the intent extras, then starts the
 * update_graph task. Its onPreExecute builds a LineGraph whose series depend on the kind and
 * attaches the chart view to the layout. doInBackground clears and refills the matching history
 * collection of the selected site in the shared UC_commons client. onPostExecute calls
 * update_graph_points only when that fetch returned 1; it then turns the stored records into
 * scaled points and repaints.
 */
package kva.co.za.mobile_BMS.analog_graph;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

import org.achartengine.GraphicalView;

public class Single_line_graph extends Activity {
	LineGraph lineGraph;
	LinearLayout single_graph_layout;
	GraphicalView single_graphical_view;
	int TYPE = 0;
	int CNTRL = 0;
	int INST = 0;
	int ELEM =  0;
	int a_item = 0;
	int GRAPH_TYPE = 0;
	int showValues = 0;
	int maxPoints = 0;
	int datapack_version = 1;
	Calendar cal_from;
	Calendar cal_to;
	short max_points = (short) -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_single_line_graph);
		
		Bundle extras = getIntent().getExtras();
		
		// PM_DATA must hold at least nine ints in this fixed order: type, controller, instance,
		// element, graph kind, item, showValues, maxPoints and datapack version.
		int[] PM_data = extras.getIntArray("PM_DATA");
		
		if (PM_data != null){
			TYPE = PM_data[0];
			CNTRL = PM_data[1];
			INST = PM_data[2];
			ELEM = PM_data[3];
			GRAPH_TYPE= PM_data[4];
			a_item = PM_data[5];
			showValues = PM_data[6];
			maxPoints = PM_data[7];
			datapack_version = PM_data[8];
		}
		else {
			TYPE = 0;
			CNTRL = 0;
			INST = 0;
			ELEM = 0;
			GRAPH_TYPE= 0;
			a_item = 0;
			showValues = 0;
			// Without PM_DATA, maxPoints is -1, which later reaches read_TYPE_analog_history as
			// the short -1.
			maxPoints = -1;
			datapack_version = 1;
		}
		
		// Bundle.getLong returns 0 for a missing key, so an absent date falls back to epoch
		// millisecond 0.
		long date_from = extras.getLong("PM_DATE_FROM");		
		long date_to = extras.getLong("PM_DATE_TO");

		cal_from = Calendar.getInstance();
	    cal_from.setTimeInMillis(date_from);
	    cal_to = Calendar.getInstance();
	    cal_to.setTimeInMillis(date_to);
	    
	    single_graph_layout = (LinearLayout) findViewById(R.id.single_graph_layout);

		// The task is started last because onPreExecute needs the layout and both calendars to be
		// set already.
		new update_graph().execute();
	}
		
	
	private class update_graph extends AsyncTask<Integer, Integer, Integer> {
		View clicked_view;
		
		/**
		 * Runs on the UI thread before doInBackground, so lineGraph and single_graphical_view
		 * exist by the time update_graph_points uses them.
		 */
		protected void onPreExecute(){
			if (GRAPH_TYPE == UC_commons.graph_type.Analog){
				lineGraph = new LineGraph(getBaseContext().getString(R.string.Trend_date),
						UC_commons.analog_units_per_type[TYPE][a_item],
						new String[] {getBaseContext().getString(R.string.Trend_min),
						getBaseContext().getString(R.string.Trend_avg),
						getBaseContext().getString(R.string.Trend_max)},
						new int[] {Color.BLUE, Color.GREEN, Color.RED},false,false,true);
			}
			else if (GRAPH_TYPE == UC_commons.graph_type.Alarm){
				lineGraph = new LineGraph(getBaseContext().getString(R.string.Trend_date),
						getBaseContext().getString(R.string.Trend_alarm_legend),
						new String[] {getBaseContext().getString(R.string.Trend_alarm)},
						new int[] {Color.RED},true,false,true);
				
				lineGraph.setYaxis_min_max();
			}
			else {
				lineGraph = new LineGraph(getBaseContext().getString(R.string.Trend_date),
						UC_commons.status_units_per_type[TYPE][a_item],
						new String[] {"value"},
						new int[] {Color.GREEN},false,false,true);
			}
			
			// The x axis spans exactly the requested range in epoch milliseconds, whatever padding
			// the alarm plot adds later.
			lineGraph.setXaxis_min_max(cal_from.getTime().getTime(),cal_to.getTime().getTime());
			
			single_graphical_view = lineGraph.getView(getBaseContext());			
			single_graph_layout.addView(single_graphical_view);
			
		}

		/**
		 * Each address field is narrowed to a byte, so only its low 8 bits reach the site reader.
		 * Clearing first keeps records from an earlier read out of the new plot. Any exception
		 * makes the task return 0.
		 */
		protected Integer doInBackground(Integer... params) {
			try {				
				if (GRAPH_TYPE == UC_commons.graph_type.Analog){
					UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_history_single.clear();
					UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog_history((byte)TYPE, (byte)CNTRL, (byte)INST, (byte)ELEM, (byte)a_item,cal_from.getTime(), cal_to.getTime(), (short) maxPoints, (byte) datapack_version);
				}
				else if (GRAPH_TYPE == UC_commons.graph_type.Alarm){
					UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.clear();
					UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_alarm_history((byte)TYPE, (byte)CNTRL, (byte)INST, (byte)ELEM, (byte)a_item,cal_from.getTime(), cal_to.getTime());
				}
				else {
					UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Status_history_single.clear();
					UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_status_history((byte)TYPE, (byte)CNTRL, (byte)INST, (byte)ELEM, (byte)a_item,cal_from.getTime(), cal_to.getTime());
				}

				
				 return 1;
			} catch (Exception e) {
				 return 0;
			} 
		}
		
		/**
		 * With a result of 0 the chart stays empty, and exceptions thrown while plotting are
		 * swallowed here.
		 */
		protected void onPostExecute(Integer result) {
			try {
				int retval = result.intValue();
				if (retval == 1){		
					update_graph_points();
				}
			} catch (Exception e) {
			}

		}

		protected void onProgressUpdate(Integer... progress) {
		}
	}
	

	/**
	 * Must run on the UI thread after onPreExecute, since it adds points to lineGraph and repaints
	 * single_graphical_view.
	 */
	public void update_graph_points()
	{
		short c_alarm = 0;
		int i = 0;
		if (GRAPH_TYPE == UC_commons.graph_type.Analog){
			// Plots only when the history map holds the key a_item. Each record gives one x value
			// from its timestamp and three y values (min, avg, max), each divided by the item's
			// scale factor; for example, a raw 2400 with a factor of 100 plots as 24.
			if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_history_single.containsKey(a_item)){	
				for (i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_history_single.get(a_item).size(); i++){
					lineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_history_single.get(a_item).get(i).analog_datetime.getTime(), new double[]{
						UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_history_single.get(a_item).get(i).analog_values_min / UC_commons.scalefactor_per_type[TYPE][a_item], 
						UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_history_single.get(a_item).get(i).analog_values_avg / UC_commons.scalefactor_per_type[TYPE][a_item], 
						UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_history_single.get(a_item).get(i).analog_values_max / UC_commons.scalefactor_per_type[TYPE][a_item]});
						
				}
				single_graphical_view.repaint();
			}
		}
		else if (GRAPH_TYPE == UC_commons.graph_type.Alarm){
			// The alarm line is padded two days past each end of the requested range, so its
			// opening and closing 0 points sit outside the visible axis.
			Calendar end_date = (Calendar) cal_to.clone();
			end_date.add(Calendar.DATE, 2);
			
			Calendar start_date = (Calendar) cal_from.clone();
			start_date.add(Calendar.DATE, -2);
			
			//if there is an alarm history
			short get_last_val = 0;
			c_alarm = 0;
			for (i = 0; UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item) != null && i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).size(); i++){
				lineGraph.addNewPoints(start_date.getTime().getTime(), new double[] {0});
				// Records whose trigger time equals their cleared time add no step, but they still
				// set get_last_val.
				if (!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i).alarm_trigger_time.equals(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i).alarm_cleared_time)){
					// A cleared alarm becomes a square pulse. For a trigger at 10:00 cleared at
					// 10:30, the points are (10:00,0), (10:00,1), (10:30,1) and (10:30,0). The
					// leading 0 is skipped when an earlier uncleared record left the line at 1.
					if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i).alarm_cleared > 0){
						if (c_alarm == 0){
							lineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i ).alarm_trigger_time.getTime(), new double[] {0});
						}
						lineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i).alarm_trigger_time.getTime(), new double[] {1});
						lineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i).alarm_cleared_time.getTime(), new double[] {1});
						lineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i).alarm_cleared_time.getTime(), new double[] {0});
						c_alarm = 0;
					}
					else {
						//set it to 0 before the trigger
						if (c_alarm == 0)
							lineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i).alarm_trigger_time.getTime(), new double[] {0});
						// An uncleared alarm raises the line to 1 and leaves it there. c_alarm = 1
						// tells the next record not to drop the line to 0 before its trigger.
						lineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.get(a_item).get(i).alarm_trigger_time.getTime(), new double[] {1});							
						c_alarm = 1;
					}
				}
				get_last_val = 1;
			}
			
			//check the currently active alarms for this item
			long trig_time = cal_to.getTime().getTime();
			// trig_time stays at the end of the range unless a matching active alarm is found.
			int active = 0;
			int get_alarm_val = 0;
			// Scans this type's active alarms for one matching item id, instance and controller;
			// the element is not compared, and the last match wins.
			for (i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[TYPE].size(); i++){
				if (((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[TYPE].get(i)).alarm_BMS_id.byteValue() == a_item){
					if (((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[TYPE].get(i)).alarm_BMS_instance.byteValue() == INST){
						if (((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[TYPE].get(i)).alarm_BMS_controller.byteValue() == CNTRL){
							trig_time = ((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[TYPE].get(i)).alarm_dateTime.getTime();
							active = 1;
							get_alarm_val = 1;
						}
					}
				}				
			}
			
			if ((get_last_val == 1) || (get_alarm_val == 1)){
				// An active alarm is drawn only when the history loop ran no records. It appears
				// as a step to 1 from its trigger time to the end of the range.
				if ((get_last_val == 0) && (get_alarm_val == 1)){
					if (c_alarm == 0){
						lineGraph.addNewPoints(trig_time, new double[] {0});
					}
					lineGraph.addNewPoints(trig_time, new double[] {active});
					lineGraph.addNewPoints(cal_to.getTime().getTime(), new double[] {active});
				}
			}
			
			// If the line is still high from an uncleared record or an active alarm, it is held at
			// 1 to the padded end before the closing 0.
			if ((c_alarm == 1) || (active == 1))
				lineGraph.addNewPoints(end_date.getTime().getTime(), new double[] {1});
			//end the graph
			lineGraph.addNewPoints(end_date.getTime().getTime(), new double[] {0});
			single_graphical_view.repaint();
			
		}
		else {

			// Each status record gives one point: its timestamp as x and its status_analog value
			// divided by the item's status scale factor as y.
			if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Status_history_single.containsKey(a_item))
			{
				for (i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Status_history_single.get(a_item).size(); i++){
					lineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Status_history_single.get(a_item).get(i).status_datetime.getTime(), 
							new double[]{UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Status_history_single.get(a_item).get(i).status_analog / UC_commons.status_sf_per_type[TYPE][a_item]});
				}	
					
				single_graphical_view.repaint();
			}
		}
		
	}
}
