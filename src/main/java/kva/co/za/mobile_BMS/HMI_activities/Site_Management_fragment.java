/*
 * Shows a PUE trend chart for the selected site and lets the user pick a date range and fetch that
 * range again. The range defaults to the last analog_history_past days up to now. A three-series
 * line graph is built and first plotted from whatever PUE history the site already holds. The draw
 * button starts a background task that clears the graph, reads PUE for the range into the site
 * object, and replots from that shared history on the UI thread. Both date fields share one picker
 * listener, which tells them apart through from_selected.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.analog_graph.LineGraph;

import org.achartengine.GraphicalView;

import static kva.co.za.mobile_BMS.UC_commons.analog_history_past;
import static kva.co.za.mobile_BMS.UC_commons.bms_client;
import static kva.co.za.mobile_BMS.UC_commons.dayCalFormat;
import static kva.co.za.mobile_BMS.UC_commons.selected_site_index;

public class Site_Management_fragment extends Fragment implements Fragment_interface {
	public static final String ARG_PAGE = "page";

	/**
	 * The fragment's page number, which is set to the argument value for
	 * {@link #ARG_PAGE}.
	 */
	private int mPageNumber;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	public static Site_Management_fragment create(int pageNumber) {
		Site_Management_fragment fragment = new Site_Management_fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Constructor
	 */
	public Site_Management_fragment() {
	}

	/**
	 * Returns the context captured in onCreateView, so it is null until the view has been created.
	 */
	@Override
	public Context getFragmentContext() {
		return context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the arguments that create sets; a fragment built with only the bare
		// constructor has no arguments to read.
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	Context context;
	Button button_trend_draw;
	TextView pue_status;
	EditText date_from_text, date_to_text;
	Calendar cal_from, cal_to;
	/**
	 * Set by whichever date field was tapped just before the picker opens, and tells ondate which
	 * calendar to change.
	 */
	boolean from_selected = true;
	Resources r;
	LinearLayout PUE_chart;
	private LineGraph pueLineGraph;
	private GraphicalView pueGraphView;


	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout.
		ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.site_management_fragment, container, false);

		context = this.getContext();
		getResources();
		
		short 	cntrl = UC_commons.selected_cntrl_list.get(mPageNumber), 
				inst = UC_commons.selected_inst_list.get(mPageNumber);

		button_trend_draw = (Button)rootView.findViewById(R.id.button_trend_draw);
		button_trend_draw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new fetch of the range currently held in cal_from and cal_to.
				new update_status().execute();		
			}
		});
		
		pue_status=(TextView)rootView.findViewById(R.id.pue_status);
		date_from_text = (EditText) rootView.findViewById(R.id.date_from_text);
		date_to_text = (EditText) rootView.findViewById(R.id.date_to_text);
		cal_from = Calendar.getInstance();
		// With analog_history_past set to 7, for example, the range starts seven days before now
		// at the same time of day.
		cal_from.add(Calendar.DAY_OF_MONTH, -analog_history_past);
		cal_to = Calendar.getInstance();
		date_from_text.setText(dayCalFormat.format(cal_from.getTime()));
		date_to_text.setText(dayCalFormat.format(cal_to.getTime()));

		date_from_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				from_selected = true;
				showDatePicker();
			}
		});
		date_to_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				from_selected = false;
				showDatePicker();
			}
		});

		// Converts 16sp to pixels for this display. The value goes into a static field of
		// LineGraph before the graph is constructed.
		LineGraph.textSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
		// Series names and colors follow the same min, average, max order as the values passed to
		// addNewPoints.
		pueLineGraph = new LineGraph("Minutes from first",
				"PUE", new String[] {
						getContext().getString(R.string.Trend_min), getContext().getString(R.string.Trend_avg),
						getContext().getString(R.string.Trend_max) }, new int[] {
						Color.BLUE, Color.RED, Color.BLACK }, false, false, true);
		pueGraphView = pueLineGraph.getView(context);
		PUE_chart=(LinearLayout)rootView.findViewById(R.id.PUE_chart);
		PUE_chart.addView(pueGraphView);
		
		// Plot the PUE history
		update_analog_meters();
		
		return rootView;
	}

	private void showDatePicker() {
		// The dialog always opens on today's date, not on the date already chosen.
		Calendar c = Calendar.getInstance();
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
				ondate, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
	}

	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (from_selected) { // From date has been selected
				long previous_from = cal_from.getTimeInMillis();
				cal_from.set(year, monthOfYear, dayOfMonth);
				// The comparison includes the time of day, so the from date must fall strictly
				// before the to instant. A rejected date is undone in the calendar and the field
				// shows the prompt.
				if(cal_from.getTimeInMillis() <  cal_to.getTimeInMillis()) {
					String dateString = dayCalFormat.format(cal_from.getTime());
					date_from_text.setText(dateString);
				}
				else {
					cal_from.setTimeInMillis(previous_from);
					date_from_text.setText(R.string.Date_earlier_select);
				}
			} else { // To date was selected
				// The same strict rule applies here. If from is 1 March, picking 28 February for
				// the to date is rejected, cal_to goes back to its previous value, and the field
				// shows the prompt.
				long previous_to = cal_to.getTimeInMillis();
				cal_to.set(year, monthOfYear, dayOfMonth);
				if (cal_from.getTimeInMillis() < cal_to.getTimeInMillis()) {
					String dateString = dayCalFormat.format(cal_to.getTime());
					date_to_text.setText(dateString);
				} else {
					cal_to.setTimeInMillis(previous_to);
					date_to_text.setText(R.string.Date_later_select);
				}
			}
		}

	};

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}
	
	/**
	 * Appends points without clearing first, so any refetch must remove the old points beforehand,
	 * as update_status does. With empty history nothing changes and the status text keeps its last
	 * message.
	 */
	public void update_analog_meters() {
		// Plot the min, average and max PUE values
		if(bms_client.bms_client_site.get(selected_site_index).PUE_history.size() > 0){
			for(int i = 0; i < bms_client.bms_client_site.get(selected_site_index).PUE_history.size(); i++) {
				// Each point's x value is the sample time in milliseconds, and its y values are
				// element 0 of the min, average and max arrays.
				pueLineGraph.addNewPoints( 
						bms_client.bms_client_site.get(selected_site_index).PUE_history.get(i).analog_datetime.getTime(), 
						new double[] {
								bms_client.bms_client_site.get(selected_site_index).PUE_history.get(i).analog_values_min[0], 
								bms_client.bms_client_site.get(selected_site_index).PUE_history.get(i).analog_values_avg[0], 
								bms_client.bms_client_site.get(selected_site_index).PUE_history.get(i).analog_values_max[0]});
			}
			// Repaints once, after every point has been added.
			pueGraphView.repaint();
			pue_status.setText(R.string.Trend_display);
		}
	}
	

	@Override
	public void update_display() {
	}
	

	// Fetch trend data from site
	// Call within an asynchronous task
	private class update_status  extends AsyncTask<Integer, Integer, Integer>  {
		@Override
		protected Integer doInBackground(Integer... values) {
			int result = 0;
			try {
				// read_PUE fills the site's PUE_history, which update_analog_meters reads back.
				// Any exception here becomes result 0.
				bms_client.bms_client_site.get(selected_site_index).read_PUE(cal_from.getTime(), cal_to.getTime());
				result = 1;
			} catch (Exception e) {
				result = 0;
			}		
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background read, so the replot does not stack on
			// top of the old points.
			pueLineGraph.removeAllPoint();
			pue_status.setVisibility(View.VISIBLE);
			pue_status.setText(R.string.Connecting);			
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A failure while plotting shows the display error message instead of the fetch error
			// message.
			try {
				if(result==1){
					update_analog_meters();
				}
				else {
					pue_status.setText(R.string.Trend_error_fetching);
				}
			}catch (Exception e){
				pue_status.setText(R.string.Trend_error_displaying);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
