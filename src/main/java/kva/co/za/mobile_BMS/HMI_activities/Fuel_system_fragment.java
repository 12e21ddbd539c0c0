/*
 * A fragment that shows one fuel-system page of a pager for the controller and instance picked by
 * its page number. It builds tank panels, alarm icons and priority-coloured alarm rows from the
 * shared site data in UC_commons, then fills the tank lists with averaged analog values. While the
 * page is resumed and visible, a Timer tick is posted to a main-thread Handler, and each tick
 * starts an update_status AsyncTask. That task reads realtime data in the background, then either
 * rebuilds the tank lists or shows a request counter. stop_meter clears doContinue and cancels the
 * timer; it runs on pause, on hide, from the close button, after a failed read, and on a tick that
 * finds doContinue false.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Fuel;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;

public class Fuel_system_fragment extends Fragment implements View.OnClickListener, Fragment_interface {

    /**
     * Picks which tank panels the fall-through switches fill: 3 fills tank C, B and the first
     * tank, 2 fills B and the first, 1 fills only the first; other values match no case, so the
     * lists and adapters stay null.
     */
    int number_of_fuel_system_tanks = 1;
    /**
     * Set true by onResume before polling starts and cleared by stop_meter; a queued tick that
     * sees it false calls stop_meter instead of starting a read.
     */
    boolean doContinue = true;
    /**
     * TYPE, CNTRL, INST and ELEM are the indices passed to read_realtime_new and used to look up
     * averages; CNTRL and INST are copied from controller and instance in onCreateView, and ELEM
     * stays 0, so the AVG timestamp comes from element 0.
     */
    int TYPE = UC_commons.alarm_types.Fuel;
    int CNTRL = 0;
    int INST = 0;
    int ELEM = 0;
    int LIMIT = 0;
    int Excep = 0;
    /**
     * Counts polls in a row without usable realtime data and is shown in brackets; it is
     * post-incremented, so the first stale poll shows [0] and the third shows [2]; a good read
     * resets it.
     */
    int counter = 0;

    int count_update = 0;

    short controller;
    short instance;


    TimerTask doAsynchronousTask;
    Timer timer;
    /**
     * Milliseconds between ticks, read only when callAsynchronousTask schedules the timer, so a
     * change applies to the next schedule, not to the running timer.
     */
    long timer_period;

    Context context;
    Resources r;

    /**
     * Two-slot array for the icon LayerDrawables: slot 0 is the background and slot 1 the icon
     * drawn on top of it.
     */
    Drawable[] layers;

    TextView fuel_system_tank_name;
    TextView fuel_system_tank_B_name;
    TextView fuel_system_tank_C_name;

    ImageView fuel_system_disarm;
    ImageView fuel_system_theft_detected;

    TextView fuel_system_realtime_status;
    ProgressBar tank_level;
    private Button fuel_system_realtime_close;
    private int mPageNumber;
    TableLayout fuel_system_alarms;
    TooltipWindow tipWindow;


    LinearLayout Tank_ll;
    LinearLayout Tank_B_ll;
    LinearLayout Tank_C_ll;
    ArrayList<String> fuel_system_tank_list;
    ArrayAdapter<String> arrayAdapter1;
    ListView fuel_system_tank_analog;

    ArrayList<String> fuel_system_tank_B_list;
    ArrayAdapter<String> arrayAdapter_B;
    ListView fuel_system_tank_B_analog;
    ProgressBar tank_B_level;

    ArrayList<String> fuel_system_tank_C_list;
    ArrayAdapter<String> arrayAdapter_C;
    ListView fuel_system_tank_C_analog;
    ProgressBar tank_C_level;


    /**
     * Bundle key under which create stores the page number that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";
    Date analog_date;

    /**
     * Returns the context captured in onCreateView, so it is null before the view exists.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }

    /**
     * Keeping the page number in the arguments Bundle lets it survive when the framework recreates
     * the fragment with its no-argument constructor; the number indexes selected_cntrl_list and
     * selected_inst_list.
     */
    public static Fuel_system_fragment create(int pageNumber){
        Fuel_system_fragment fragment = new Fuel_system_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through create, and this line would
        // then throw.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    TextView Fuel_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fuel_system, container, false);
        context = getContext();
        tipWindow  = new TooltipWindow(getContext());
        r = this.getResources();

        // The page number selects this page's controller and instance, narrowed to short; they
        // index the site's alarm info, the type config and the alarm filter below.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();

        CNTRL = controller;
        INST = instance;

        Fuel_name = (TextView) rootView.findViewById(R.id.fuel_system_name);

        Tank_C_ll = (LinearLayout) rootView.findViewById(R.id.Tank_C_ll);
        fuel_system_realtime_status = (TextView) rootView.findViewById(R.id.fuel_system_realtime_status);


        Tank_B_ll = (LinearLayout) rootView.findViewById(R.id.Tank_B_ll);
        Tank_ll = (LinearLayout) rootView.findViewById(R.id.Tank_ll);
        fuel_system_tank_name = (TextView) rootView.findViewById(R.id.fuel_system_tank_name);
        fuel_system_disarm = (ImageView) rootView.findViewById(R.id.fuel_system_disarm);
        fuel_system_theft_detected = (ImageView) rootView.findViewById(R.id.fuel_system_theft_detected);

        fuel_system_alarms = (TableLayout) rootView.findViewById(R.id.fuel_system_tank_alarms);

        // The page title is the alarm_type_name for the selected alarm type, controller and
        // instance.
        Fuel_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);

        fuel_system_tank_C_name = (TextView) rootView.findViewById(R.id.fuel_system_tank_C_name);
        fuel_system_tank_C_analog = (ListView) rootView.findViewById(R.id.fuel_system_tank_C_analog);
        tank_C_level = (ProgressBar)rootView.findViewById(R.id.tank_C_level);
        fuel_system_tank_B_name = (TextView) rootView.findViewById(R.id.fuel_system_tank_B_name);
        fuel_system_tank_B_analog = (ListView) rootView.findViewById(R.id.fuel_system_tank_B_analog);
        tank_B_level = (ProgressBar)rootView.findViewById(R.id.tank_B_level);
        fuel_system_tank_analog = (ListView) rootView.findViewById(R.id.fuel_system_tank_analog);
        tank_level = (ProgressBar)rootView.findViewById(R.id.tank_level);

        fuel_system_realtime_close = (Button) rootView.findViewById(R.id.fuel_system_realtime_close);
        // Lets the user stop polling by hand; any exception from stop_meter is only printed.
        fuel_system_realtime_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    stop_meter();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // update_display must run before update_avg_values, because it creates the lists and
        // adapters that update_avg_values fills; timer_period is set here before onResume
        // schedules anything.
        update_display();
        timer_period = 5000;
        update_avg_values();

        return rootView;
    }

    /**
     * Rebuilds every static part of the page: tank panels, the two alarm icons and the alarm
     * table. Each call creates new lists and adapters, so earlier list contents are dropped.
     */
    @Override
    public void update_display() {

        String name = "";
        // Cases fall through: each tank count also sets up the tanks below it
        switch (number_of_fuel_system_tanks) {
            case 3:
                Tank_C_ll.setVisibility(View.VISIBLE);
                // The tank's position picks its type_config[20] entry (2 for tank C, 1 for B, 0
                // for the first), and its name is element 2 of that entry's first array.
                name = (String) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(2).get(0)[2];
                fuel_system_tank_C_name.setText(name);
                fuel_system_tank_C_list = new ArrayList<String>();
                arrayAdapter_C = new ArrayAdapter<String>(context, R.layout.simple_spinner_item_cust, fuel_system_tank_C_list);
                fuel_system_tank_C_analog.setAdapter(arrayAdapter_C);
                // A maximum of 100 lets a tank's progress be set as a percentage.
                tank_C_level.setMax(100);
            case 2:
                Tank_B_ll.setVisibility(View.VISIBLE);
                name = (String) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(1).get(0)[2];
                fuel_system_tank_B_name.setText(name);
                fuel_system_tank_B_list = new ArrayList<String>();
                arrayAdapter_B = new ArrayAdapter<String>(context, R.layout.simple_spinner_item_cust, fuel_system_tank_B_list);
                fuel_system_tank_B_analog.setAdapter(arrayAdapter_B);
                tank_B_level.setMax(100);
            case 1:
                name = (String) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(0).get(0)[2];
                fuel_system_tank_name.setText(name);
                fuel_system_tank_list = new ArrayList<String>();
                arrayAdapter1 = new ArrayAdapter<String>(context, R.layout.simple_spinner_item_cust, fuel_system_tank_list);
                fuel_system_tank_analog.setAdapter(arrayAdapter1);
                tank_level.setMax(100);
                break;
        }

        // Both icons draw their symbol over the normal background; the tag on each icon holds an
        // alarm name from Fuel.alarm_names_string, which onClick shows as the tooltip text.
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.security);

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        fuel_system_disarm.setImageDrawable(layerDrawable);
        fuel_system_disarm.setTag(Fuel.alarm_names_string[6]);
        fuel_system_disarm.setOnClickListener(this);

        // Only the top slot changes, so the theft icon keeps the normal background and draws the
        // intruder symbol over it.
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.intruder);

        LayerDrawable layerDrawable1 = new LayerDrawable(layers);
        fuel_system_theft_detected.setImageDrawable(layerDrawable1);
        fuel_system_theft_detected.setTag(Fuel.alarm_names_string[3]);
        fuel_system_theft_detected.setOnClickListener(this);

        // Clearing the table first keeps repeated calls from duplicating rows; only alarms whose
        // controller and instance match this page are added.
        fuel_system_alarms.removeAllViews();
        for(int i = 0; i< UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); i++) {
            if((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_controller== controller)&&(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_instance== instance)) {
                // Rows are added only for alarms with alarm_cleared below 100 and a priority below
                // the length of alarm_priorities_colors; that same priority also indexes the
                // drawable table and the text-colour table.
                short priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_priority;
                // Priority 4 alarms are only shown to MPT users
                if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_cleared < 100) && (priority < UC_commons.alarm_priorities_colors.length) && ((UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) || (priority != 4))) {
                    layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[priority]);
                    TextView AlarmText = new TextView(context);
                    // The row text is looked up in alarm_names by the selected alarm type and the
                    // alarm's alarm_BMS_id.
                    AlarmText.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id]);
                    AlarmText.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[priority]));
                    AlarmText.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[priority]));
                    AlarmText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    TableRow tableRow = new TableRow(context);
                    tableRow.addView(AlarmText, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    // Each alarm gets its own full-width TableRow whose height wraps its text.
                    fuel_system_alarms.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    switch(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id) {
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * In a pager, neighbouring pages are resumed while hidden, so polling starts only for the page
     * the user can see; setUserVisibleHint starts it when a resumed page becomes visible.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (getUserVisibleHint()) {
            doContinue = true;
            callAsynchronousTask();
        }
    }

    /**
     * Becoming visible while resumed starts polling through onResume; every other case, including
     * a visible hint that arrives before the fragment is resumed, stops it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser&& isResumed()) onResume();
        else
            stop_meter();
    }

    /**
     * Leaving the screen always ends polling, so no tick runs while paused.
     */
    @Override
    public void onPause(){
        super.onPause();
        stop_meter();
    }

    public int getPageNumber(){
        return mPageNumber;
    }

    /**
     * Shows the tapped icon's tag as a tooltip, but only when no tooltip is already showing.
     */
    @Override
    public void onClick(View v) {

        String alarm_name = (String) v.getTag();
        if(!tipWindow.isTooltipShown())
            tipWindow.showToolTip(v, alarm_name, false);
    }


    /**
     * Can be called many times: each null check covers calls made before callAsynchronousTask has
     * run or, through setUserVisibleHint, before onCreateView has bound the status view; purge
     * removes the cancelled task from the timer's queue.
     */
    private void stop_meter() {
        doContinue = false;
        if(doAsynchronousTask != null)
            doAsynchronousTask.cancel();
        if(timer != null){
            timer.cancel();
            timer.purge();
        }

        if(fuel_system_realtime_status != null){
            fuel_system_realtime_status.setText("meter stopped");
        }
    }

    /**
     * The Handler is created on the calling thread, which is the main thread when called from
     * onResume, so each Timer tick runs its Runnable there; an AsyncTask must be started from that
     * thread. The first tick fires at once, then one follows every timer_period ms, each with a
     * new update_status, and any exception in a tick is swallowed.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if(doContinue) {
                                update_status updateStatus = new update_status();

                                updateStatus.execute();
                            }
                            else
                                stop_meter();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // If doContinue is false, the Timer is created but nothing is scheduled on it.
        if(doContinue)
            timer.schedule(doAsynchronousTask, 0, timer_period);
    }

    /**
     * Shows the AVG timestamp for element ELEM. Then, falling through from the highest tank, it
     * clears each list, adds an [AVG] header and one line per analog ID (name, average divided by
     * its scale factor, unit), reading element 2 for tank C, 1 for B and 0 for the first tank.
     */
    public void update_avg_values(){
        try {
            fuel_system_realtime_status.setText("AVG:" + UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime));
            switch (number_of_fuel_system_tanks) {
                case 3:
                    fuel_system_tank_C_list.clear();
                    fuel_system_tank_C_list.add("[AVG]");
                    for(int i = 0; i < Fuel.analog_IDs.length; i++)
                        fuel_system_tank_C_list.add(Fuel.analog_string_names[i] + " : " + (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(2).analog_values_avg[i] / Fuel.analog_scale_factor[i])  + " " + Fuel.analog_units[i]);
                    arrayAdapter_C.notifyDataSetChanged();
                case 2:
                    fuel_system_tank_B_list.clear();
                    fuel_system_tank_B_list.add("[AVG]");
                    for(int i = 0; i < Fuel.analog_IDs.length; i++)
                        fuel_system_tank_B_list.add(Fuel.analog_string_names[i] + " : " + (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(1).analog_values_avg[i] / Fuel.analog_scale_factor[i])  + " " + Fuel.analog_units[i]);
                    arrayAdapter_B.notifyDataSetChanged();
                case 1:
                    fuel_system_tank_list.clear();
                    fuel_system_tank_list.add("[AVG]");
                    for(int i = 0; i < Fuel.analog_IDs.length; i++)
                        fuel_system_tank_list.add(Fuel.analog_string_names[i] + " : " + (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(0).analog_values_avg[i] / Fuel.analog_scale_factor[i])  + " " + Fuel.analog_units[i]);
                    arrayAdapter1.notifyDataSetChanged();
                    break;
            }

        }
        catch (Exception e){
            // On any exception (for example, missing average data) each shown list gets "Exception
            // [AVG]" appended after what it already holds, using the same fall-through.
            switch (number_of_fuel_system_tanks) {
                case 3:
                    fuel_system_tank_C_list.add("Exception [AVG]");
                case 2:
                    fuel_system_tank_B_list.add("Exception [AVG]");
                case 1:
                    fuel_system_tank_list.add("Exception [AVG]");
                    break;
            }
        }
    }


    /**
     * Puts the realtime timestamp in the status line, then rebuilds each shown tank list with a
     * [Realtime] header and one line per analog ID, each value taken from the site's single
     * Analog_realtime values array and divided by its scale factor.
     */
    public void update_analog_realtime() {
        fuel_system_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));

        switch (number_of_fuel_system_tanks) {
            case 3:
                fuel_system_tank_C_list.clear();
                fuel_system_tank_C_list.add("[Realtime]");
                for(int i = 0; i < Fuel.analog_IDs.length; i++)
                    fuel_system_tank_C_list.add(Fuel.analog_string_names[i] + " : " + (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i] / Fuel.analog_scale_factor[i])  + " " + Fuel.analog_units[i]);
                arrayAdapter1.notifyDataSetChanged();
            case 2:
                fuel_system_tank_B_list.clear();
                fuel_system_tank_B_list.add("[Realtime]");
                for(int i = 0; i < Fuel.analog_IDs.length; i++)
                    fuel_system_tank_B_list.add(Fuel.analog_string_names[i] + " : " + (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i] / Fuel.analog_scale_factor[i])  + " " + Fuel.analog_units[i]);
                arrayAdapter1.notifyDataSetChanged();
            case 1:
                fuel_system_tank_list.clear();
                fuel_system_tank_list.add("[Realtime]");
                for(int i = 0; i < Fuel.analog_IDs.length; i++)
                    fuel_system_tank_list.add(Fuel.analog_string_names[i] + " : " + (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i] / Fuel.analog_scale_factor[i])  + " " + Fuel.analog_units[i]);
                arrayAdapter1.notifyDataSetChanged();
                break;
        }
        // The shorter period is only read when polling is next scheduled; the running timer keeps
        // its period.
        timer_period = 3000;
    }


    /**
     * onPreExecute shows Connecting on the UI thread, and doInBackground calls read_realtime_new
     * on a worker thread, returning 1 on success and 0 on any exception. onPostExecute then acts
     * on that result on the UI thread, and because an AsyncTask runs only once, each tick creates
     * a new instance.
     */
    private class update_status extends AsyncTask<Integer, Integer, Integer> {
        protected Integer doInBackground(Integer... integers) {
            try {
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM);
                return 1;
            }
            catch (Exception e){
                return 0;
            }
        }
        protected void onProgressUpdate(Integer... Progress) {
        }
        protected void onPreExecute() {
            fuel_system_realtime_status.setText(R.string.Connecting);
        }
        /**
         * A result of 0, or any exception while updating the views, stops polling. Missing, stale
         * or unconnected data keeps polling and shows the Request_realtime text with the counter;
         * only a good read rebuilds the lists and resets the counter.
         */
        protected void onPostExecute(Integer result) {
            try {
                if(result == 1) {
                    if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime!= null) {
                        // Only show realtime data that is connected and less than a day old
                        if ((!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1))) && (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected)) {
                            update_analog_realtime();
                            counter = 0;
                        }
                        else {
                            fuel_system_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + (counter++) + "]");
                        }
                    }
                    else {
                        fuel_system_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + (counter++) + "]");
                    }
                }
                else
                    stop_meter();
            }
            catch (Exception e) {
                stop_meter();
            }
        }
    }




}
