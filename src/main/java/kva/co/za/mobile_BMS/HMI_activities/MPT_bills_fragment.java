/*
 * Builds a form that records a status entry for one controller instance of the MPT bills alarm
 * type at the selected site, and opens a status trend graph for it. The controller and instance
 * come from the shared selection lists at this fragment's page number, so onCreate must read the
 * page argument before onCreateView runs. One check box is built for each status the type defines.
 * The add button parses and scales the value, finds the checked box, and hands these fields to a
 * background task that writes the history entry and reports the outcome in a tooltip.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms_info;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

import static kva.co.za.mobile_BMS.UC_commons.bms_client;
import static kva.co.za.mobile_BMS.UC_commons.dayCalFormat;
import static kva.co.za.mobile_BMS.UC_commons.graph_type;
import static kva.co.za.mobile_BMS.UC_commons.selected_alarm_type;
import static kva.co.za.mobile_BMS.UC_commons.selected_site_index;
import static kva.co.za.mobile_BMS.UC_commons.status_per_type;
import static kva.co.za.mobile_BMS.UC_commons.status_sf_per_type;
import static kva.co.za.mobile_BMS.UC_commons.status_units_per_type;

public class MPT_bills_fragment extends Fragment implements OnClickListener, Fragment_interface {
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
	public static MPT_bills_fragment create(int pageNumber) {
		MPT_bills_fragment fragment = new MPT_bills_fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Constructor
	 */
	public MPT_bills_fragment() {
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

	/**
	 * TYPE indexes status_per_type, status_units_per_type and status_sf_per_type, and it is sent
	 * with every history entry and graph request.
	 */
	int TYPE=UC_commons.alarm_types.MPT_bills;
	/**
	 * CNTRL and INST are copied from the page's selection in onCreateView, while ELEM stays 0
	 * throughout this class.
	 */
	int CNTRL = 0, INST = 0, ELEM = 0, LIMIT=0, Excep=0;
	EditText MPT_bills_status_value, MPT_bills_status_string, MPT_bills_status_date;
	TextView  MPT_bills_name, MPT_bills_status_units;
	Context context;
	Resources r;
    TooltipWindow tipWindow;
	TableLayout MPT_bills_table;
	CheckBox status_items[];
	Button MPT_bills_add_status, MPT_bills_status_graph;
	/**
	 * Index of the last tapped box, which picks the scale factor. It starts at 0 to match the
	 * first box, which is checked by default.
	 */
	int selected_status_ID;
	Calendar cal_status;
	int status_id;
	long status_val;
	String status_string;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mpt_bills,
				container, false);
		context = rootView.getContext();
		tipWindow = new TooltipWindow(context);
		
		// The shared selection lists are indexed by page number, so each page reads its own
		// controller and instance.
		short cntrl=UC_commons.selected_cntrl_list.get(mPageNumber),
				inst=UC_commons.selected_inst_list.get(mPageNumber);
				
		CNTRL=cntrl;
		INST=inst;
		
		
		MPT_bills_status_value=(EditText)rootView.findViewById(R.id.MPT_bills_status_value);
		MPT_bills_status_string=(EditText)rootView.findViewById(R.id.MPT_bills_status_string);
		MPT_bills_status_units=(TextView)rootView.findViewById(R.id.MPT_bills_status_units);
		MPT_bills_name=(TextView) rootView.findViewById(R.id.MPT_bills_name);
		MPT_bills_status_date=(EditText)rootView.findViewById(R.id.MPT_bills_status_date);
		// The displayed name is found by walking from site to alarm type, then controller, then
		// instance.
		MPT_bills_name.setText(((BMS_client_site_alarms_info) bms_client.bms_client_site.get(selected_site_index).bms_client_site_alarms_info[selected_alarm_type].get(cntrl).get(inst)).alarm_type_name);
		cal_status = Calendar.getInstance();
		// cal_status starts at the current moment. The picker later changes only year, month and
		// day, so this time of day is kept.
		MPT_bills_status_date.setText(dayCalFormat.format(cal_status.getTime()));
		
		MPT_bills_status_date.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePicker();				
			}

			
		});
		
		MPT_bills_table=(TableLayout)rootView.findViewById(R.id.MPT_bills_table);
		status_items=new CheckBox[status_per_type[TYPE].length];
		for(int i=0;i<status_per_type[TYPE].length;i++)
		{	
			status_items[i]=new CheckBox(context);
			// The tag carries the box's status index, so the click handler knows which status was
			// tapped.
			status_items[i].setTag(i);
			status_items[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Get the selected status ID
					selected_status_ID = (Integer) v.getTag();
					// Tapping a box that is already checked unchecks it, which can leave no box
					// checked. In that case the add button does nothing.
					unchecked_rest(selected_status_ID);
				}
			});
			if(i==0)
				status_items[i].setChecked(true);
			status_items[i].setText(status_per_type[TYPE][i]+" ("+status_units_per_type[TYPE][i]+")");
			status_items[i].setPadding(10,10,10,10);
			// The add handler and unchecked_rest cast every table child to CheckBox and treat its
			// position as the status index, so the table must hold only these boxes, in this
			// order.
			MPT_bills_table.addView(status_items[i],new TableLayout.LayoutParams(-1, -1, 1.0f));
		}
		
		MPT_bills_add_status=(Button)rootView.findViewById(R.id.MPT_bills_add_status);
		MPT_bills_add_status.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				double val;
				try {
					// Empty or non-numeric input throws here, and the tap is ignored without any
					// message.
					val=Double.parseDouble(MPT_bills_status_value.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// The cast truncates toward zero. For example, 1.25 with a scale factor of 10
				// gives 12.5, which is stored as 12.
				status_val=(long)(val*status_sf_per_type[TYPE][selected_status_ID]);
				status_string=MPT_bills_status_string.getText().toString();
				status_id=-1;
				// The first checked box wins. status_id stays -1 when none is checked, and that
				// blocks the write.
				for(int i=0;i<MPT_bills_table.getChildCount();i++)
				{
					CheckBox temp=(CheckBox) MPT_bills_table.getChildAt(i);
					if(temp.isChecked())
					{
						status_id=i;
						break;
					}					
				}
				if(status_id > -1)
					new update_status().execute();
			}
		});	
		
		
		MPT_bills_status_graph=(Button)rootView.findViewById(R.id.MPT_bills_status_graph);
		MPT_bills_status_graph.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent Alarm_Intent=new Intent(getActivity(), Trend_Graph.class);
					// Trend_Graph receives type, controller, instance, element and graph kind in
					// this order under the PM_DATA key.
					int PM_data[]={TYPE, CNTRL, INST, ELEM, graph_type.Status};
					Alarm_Intent.putExtra("PM_DATA", PM_data);
					startActivity(Alarm_Intent);
				} catch (Exception e) {
					e.printStackTrace();
					}
			}
			
		});
		
		return rootView;
	}

	/**
	 * Expects the view's tag to be a String, and shows the tooltip only when none is already
	 * visible.
	 */
	@Override
    public void onClick(View v) {
        String mess = (String) v.getTag();
            // Protect the system if we still have the tip up.
            if (!tipWindow.isTooltipShown()) {
              tipWindow.showToolTip(v, mess, false);
            }

    }

	
	// Check the rest of check boxes and un-check them
	private int unchecked_rest(int selected_item_ID) {
		for (int i = 0; i < MPT_bills_table.getChildCount(); i++) {
			CheckBox temp = (CheckBox) MPT_bills_table.getChildAt(i);
			if (temp.isChecked() && i!=selected_item_ID ) {
				temp.setChecked(false);
			}
		}
		return 0;
	}

	private void showDatePicker() {
		Calendar c=Calendar.getInstance();
		// The dialog always opens on today's date, not on the date shown in the field.
		DatePickerDialog datePicker=new DatePickerDialog(getActivity(), 
				ondate, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		datePicker.show();	
	}
	
	@Override
	public void update_display() {
	}
	
	 DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Calendar.set with year, month and day keeps the existing time of day.
			cal_status.set(year, monthOfYear, dayOfMonth);	
			String dateString=dayCalFormat.format(cal_status.getTime());
			MPT_bills_status_date.setText(dateString);
		}
	};
	
	/**
	 * The task reads status_id, status_val, status_string and cal_status as the add handler left
	 * them just before execute.
	 */
	private class update_status extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected  Boolean doInBackground(Integer... values) {
			// Each identifier is narrowed to a byte, so it has to fit the range -128 to 127.
			return bms_client.bms_client_site.get(selected_site_index).add_TYPE_status_history((byte)TYPE, (byte)CNTRL, (byte)INST, (byte)ELEM, (byte)status_id, cal_status.getTime(), status_val, status_string);
		}
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!result)
	            tipWindow.showToolTip(MPT_bills_add_status, "Status added", false);
			else 
				tipWindow.showToolTip(MPT_bills_add_status, "Error adding status", true);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
}
