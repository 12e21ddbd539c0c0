/*
 * Lists the selected site's alarm types in an expandable list, ordered by highest priority, and
 * opens TabMain after fetching data for a tapped type. All site data and selection state live in
 * statics imported from UC_commons: bms_client, selected_site_index, user_level,
 * selected_alarm_type, selected_cntrl_list and selected_inst_list. update_display builds the
 * header list from that state, and onGroupTextClick fills the selection lists and starts
 * DownloadAlarms. The activity registers itself as BaseDemoActivity.fragment_interface in onCreate
 * and onResume so that update_display can be called from outside, and it clears that registration
 * in onDestroy.
 */
package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kva.co.za.mobile_BMS.Adapters.BMS_status_list_adapter;
import kva.co.za.mobile_BMS.HMI_activities.Fragment_interface;
import kva.co.za.mobile_BMS.R;

import static kva.co.za.mobile_BMS.UC_commons.*;

public class BMS_status_v2 extends FragmentActivity implements BMS_status_list_adapter.OnGroupTextClickListener, View.OnClickListener, Fragment_interface {

	public final static String ARG_PAGE = "page";
	TextView site_name;
	Context context;
	ExpandableListView esv_alarm_types;
	ArrayList<Byte> header_alarm_types;
	int clickPosition;
	BMS_status_list_adapter listAdapter;
	ImageView bms_icon;
	View trianlge_up_down;

	@Override
	public void onResume() {
		super.onResume();
		// Registration comes first so that outside callers reach this instance even if the rebuild
		// below throws, since the exception is only printed.
		BaseDemoActivity.fragment_interface = this;
		try {
			update_display();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bms_status_activity_v2);

		context = getBaseContext();
		// update_display reads site_name at once, so it must be looked up before the call below.
		site_name = (TextView) findViewById(R.id.site_name);
		new ArrayList<>();
		BaseDemoActivity.fragment_interface = this;
		try {
			update_display();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void update_display() {
		int alarm_type;
		header_alarm_types = new ArrayList<Byte>();
		site_name.setText(bms_client.bms_client_site.get(selected_site_index).site_name);

		// Priorities are walked from 4 (MPT users) or 3 down to -2, and each non-null type whose
		// highest priority matches is added. So types 5 (priority 2) and 2 (priority 3) come out
		// as 2, then 5, and ties keep index order. Types with other priority values are left out
		// of the list.
		for (int highest_priority = (user_level == BMS_user_levels.MPT_user) ? 4 : 3; highest_priority > -3; highest_priority--) {
			for (alarm_type = 0; alarm_type < bms_client.bms_client_site.get(selected_site_index).bms_client_site_alarms.length; alarm_type++) {
				if (bms_client.bms_client_site.get(selected_site_index).bms_client_site_alarms[alarm_type] != null) {
					if (bms_client.bms_client_site.get(selected_site_index).alarm_highest_priority_per_alarm_type[alarm_type] == highest_priority)
						header_alarm_types.add((byte) alarm_type);
				}
			}
		}
		esv_alarm_types = (ExpandableListView) findViewById(R.id.esv_alarm_types);
		// A new adapter is built on each refresh, so any groups the user had expanded are
		// collapsed again.
		listAdapter = new BMS_status_list_adapter(this, header_alarm_types, bms_client.bms_client_site.get(selected_site_index).bms_client_site_alarms);
		esv_alarm_types.setAdapter(listAdapter);
		listAdapter.setOnGroupTextClickListener(this);
		trianlge_up_down = (View) findViewById(R.id.trianlge_up_down);
		bms_icon = (ImageView) findViewById(R.id.bms_icon);
		// A false tag means collapsed, and onClick reads this tag to decide which way to toggle.
		trianlge_up_down.setTag(false);
		trianlge_up_down.setOnClickListener(this);
		bms_icon.setOnClickListener(this);

		site_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Site_id: " + bms_client.bms_client_site.get(selected_site_index).id_site + "\r\n" +
								"Client id: " + bms_client.bms_client_site.get(selected_site_index).id_client,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});

	}


	/**
	 * Shared by the triangle and the icon, this toggles every group at once. The tag and the
	 * rotation (0 when expanded, 180 when collapsed) track the state.
	 */
	public void onClick(View view) {
		if (!(boolean) trianlge_up_down.getTag()) {
			for (int i = 0; i < listAdapter.getGroupCount(); i++) {
				esv_alarm_types.expandGroup(i);
			}
			trianlge_up_down.setTag(true);
			trianlge_up_down.setRotation(0);

		} else {

			for (int i = 0; i < listAdapter.getGroupCount(); i++) {
				esv_alarm_types.collapseGroup(i);
			}

			trianlge_up_down.setTag(false);
			trianlge_up_down.setRotation(180);
		}
	}

	@Override
	public void onGroupTextClick(int clickPosition) {
		// The enabled state of the list works as a busy lock: only one download can run, and
		// onPostExecute enables the list again.
		if (esv_alarm_types.isEnabled()) {
			esv_alarm_types.setEnabled(false);
			Short cntrl_index;
			Short inst_index;
			this.clickPosition = clickPosition;
			Toast toast = Toast.makeText(getApplicationContext(),
					"Item " + (clickPosition + 1) + ": " + alarm_types_names_string[header_alarm_types.get(clickPosition)],
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			selected_alarm_type = header_alarm_types.get(clickPosition);
			selected_cntrl_list = new ArrayList<Short>();
			selected_inst_list = new ArrayList<Short>();
			// Both loops start at index 1, so entry 0 of the outer list and of each inner list is
			// skipped. Pairs are added to the two parallel lists. For example, if the outer size
			// is 3 and the inner sizes at 1 and 2 are 2 and 1, only the pair (1,1) is added.
			for (cntrl_index = 1; cntrl_index < bms_client.bms_client_site.get(selected_site_index).alarm_highest_priority_per_alarm_instance[selected_alarm_type].size(); cntrl_index++) {
				for (inst_index = 1; inst_index < bms_client.bms_client_site.get(selected_site_index).alarm_highest_priority_per_alarm_instance[selected_alarm_type].get(cntrl_index).size(); inst_index++) {
					selected_cntrl_list.add(cntrl_index);
					selected_inst_list.add(inst_index);
				}
			}
			// isMap is set here for code that reads the shared state; onPostExecute also passes
			// the same value as an intent extra.
			isMap = is_Map[header_alarm_types.get(clickPosition)];
			new DownloadAlarms().execute();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Busy",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the registration made in onCreate and onResume.
		BaseDemoActivity.fragment_interface = null;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public android.content.Context getFragmentContext() {
		return this;
	}

	private class DownloadAlarms extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			int attempts = 0;
			boolean get_alarm_instances = false;
			boolean get_analog = false;
			boolean sucess = false;
			try {
				// The realtime analog state is marked disconnected with an epoch timestamp before
				// the reads, and any exception here is ignored.
				if (bms_client.bms_client_site.get(selected_site_index).Analog_realtime != null) {
					bms_client.bms_client_site.get(selected_site_index).Analog_realtime.connected = false;
					bms_client.bms_client_site.get(selected_site_index).Analog_realtime.analog_datetime = new Date(0l);
				}
			} catch(Exception e){
			}

			try {
				// Decide per alarm type whether instance states and/or analog values are fetched
				if (selected_alarm_type == 10) {
					bms_client.bms_client_site.get(selected_site_index).read_battery_active_alarms();
					get_alarm_instances = true;
					get_analog = true;
				} else if (selected_alarm_type == 25 || selected_alarm_type == 7) {
					get_alarm_instances = true;
					get_analog = true;
				} else if (selected_alarm_type == 4) {
					bms_client.bms_client_site.get(selected_site_index).read_distribution_active_alarms();
					get_alarm_instances = true;
				} else if (selected_alarm_type == 14 || selected_alarm_type == 29) {
					get_analog = true;
				} else if (selected_alarm_type == 3) {
					get_alarm_instances = true;
				} else if (selected_alarm_type == 6 || selected_alarm_type == 5 || selected_alarm_type == 34 || selected_alarm_type == 27 || selected_alarm_type == 2) {
					get_alarm_instances = true;
					get_analog = true;
				} else if (selected_alarm_type == 28 || selected_alarm_type == 20) {
					get_analog = true;
				} else if (selected_alarm_type == 21) {

					// The PUE range runs from analog_history_past days ago to 10 minutes ahead
					// (1000*60*10 = 600000 ms). The past date is passed first.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, -analog_history_past);
					Date end_date = calendar.getTime();
					Date start_date = new Date(System.currentTimeMillis() + (1000 * 60 * 10));
					bms_client.bms_client_site.get(selected_site_index).read_PUE(end_date, start_date);

				}
				if (get_alarm_instances) {
					attempts = 0;
					// Retries until read_site_states returns true, with at most three calls. A run
					// of failures still falls through to success.
					while (!bms_client.bms_client_site.get(selected_site_index).read_site_states(selected_alarm_type)) {
						if (++attempts == 3) {
							break;
						}
					}
				}
				if (get_analog) {
					attempts = 0;
					// This loop repeats while read_TYPE_analog returns true and stops at its first
					// false or after the third call.
					while (bms_client.bms_client_site.get(selected_site_index).read_TYPE_analog(selected_alarm_type)) {
						if (++attempts == 3) {
							break;
						}
					}
				}
				// Only a thrown exception gives a failure result; read calls that return false do
				// not.
				sucess = true;
			} catch (Exception e) {
				sucess = false;
			}
			// Returns 0 unless an exception was thrown, and 1 otherwise. onPostExecute opens
			// TabMain only on 0.
			return sucess ? 0 : 1;
		}

		protected void onPreExecute() {
			// clickPosition was stored before execute(), so this marks the tapped type as busy for
			// the adapter to show.
			isBusy[header_alarm_types.get(clickPosition)] = true;
			listAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// once_per_pager_load is set for the next pager load. The list is enabled and the busy
			// flag cleared whether the result is success or failure.
			once_per_pager_load = true;
			esv_alarm_types.setEnabled(true);
			isBusy[header_alarm_types.get(clickPosition)] = false;
			listAdapter.notifyDataSetChanged();
			if (result != 0) {
				Toast.makeText(context, "Could not read site data", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(context, TabMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// isMap is looked up again from the tapped header rather than taken from the shared
			// isMap field.
			intent.putExtra("isMap", is_Map[header_alarm_types.get(clickPosition)]);
			startActivity(intent);

		}
	}
}
