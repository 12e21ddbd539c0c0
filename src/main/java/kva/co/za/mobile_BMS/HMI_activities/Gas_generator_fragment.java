/*
 * Shows one gas generator page: its active alarms as coloured rows, and a list of its analog
 * readings. The page number picks the controller and instance from shared lists in UC_commons, and
 * all site data is read from the static UC_commons client. After the views are built, the list
 * shows averaged values. While the page is visible and resumed, a Timer posts to the UI thread
 * every timer_period ms, and each tick starts an update_realtime task. That task reads realtime
 * data in the background and, when the data is fresh and connected, replaces the list with
 * realtime values. stop_meter clears doContinue and cancels the timer; pausing, hiding the page
 * and every button call it.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Gas_generator;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

public class Gas_generator_fragment extends Fragment implements View.OnClickListener,Fragment_interface
{
    /**
     * Bundle key under which create stores the page number that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";
    TextView gas_generator_realtime_status;
    Button gas_generator_graphs,gas_generator_alarm_history;
    TextView gas_generator_name;
    short controller;
    short instance;
    Context context;
    ListView gas_generator_list;
    ArrayAdapter<String> arrayAdapter1;
    ArrayList<String> gas_generator_analog = new ArrayList<>();
    private Button gas_generator_realtime_close;
    Resources r;
    TooltipWindow tipWindow;
    TableLayout gas_generator_alarms;
    Timer timer;
    TimerTask doAsynchronousTask;
    /**
     * Gate for polling: stop_meter clears it and onResume sets it again. A timer tick that finds
     * it false stops the meter instead of starting a read.
     */
    boolean doContinue=true;
    /**
     * Delay between polls in milliseconds. It is only read when callAsynchronousTask schedules a
     * new timer, so a change takes effect at the next restart.
     */
    long timer_period;
    /**
     * Alarm type index for gas generators. It is the first index into analog_TYPE_avg and the
     * first value sent to the graph activity.
     */
    int TYPE=UC_commons.alarm_types.Gas_generator;
    /**
     * CNTRL and INST hold int copies of controller and instance, set in onCreateView. ELEM stays 0
     * in this class, so element 0 is always read and graphed.
     */
    int CNTRL=0;
    int INST=0;
    int ELEM=0;
    int LIMIT=0;
    int Excep=0;
    /**
     * Number of polls in a row that found realtime data stale, disconnected or missing. It is
     * shown in brackets in the status text and reset to 0 on a good read.
     */
    int counter=0;

    @Override
    public Context getFragmentContext() {
        return context;
    }

    private int mPageNumber;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static Gas_generator_fragment create(int pageNumber) {
        // The page number goes into the arguments bundle rather than a field, so it is restored
        // when the system recreates the fragment through the empty constructor.
        Gas_generator_fragment fragment = new Gas_generator_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Gas_generator_fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws if the fragment was built without arguments, so instances must come from
        // create.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.gas_generator, container, false);
        context = this.getContext();

        // The page number indexes two parallel lists holding the controller and instance chosen
        // for each page.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();

        CNTRL=controller;
        INST=instance;

        gas_generator_list = (ListView)rootView.findViewById(R.id.gas_generator_list);
        arrayAdapter1 = new ArrayAdapter<String>(context, R.layout.simple_spinner_item_cust,gas_generator_analog);
        gas_generator_list.setAdapter(arrayAdapter1);

        gas_generator_alarms = (TableLayout)rootView.findViewById(R.id.gas_generator_alarms);

        this.gas_generator_name = (TextView) rootView.findViewById(R.id.gas_generator_name);
        gas_generator_realtime_status = (TextView) rootView.findViewById(R.id.gas_generator_realtime_status);
        // The header name comes from the alarm info of the selected site and alarm type, indexed
        // by controller and then instance.
        this.gas_generator_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info
                [UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);

        this.gas_generator_graphs = (Button)rootView.findViewById(R.id.gas_generator_graphs);
        this.gas_generator_graphs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    //stop real time reading
                    stop_meter();

                    //start graph activity
                    Intent intent = new Intent(Gas_generator_fragment.this.getActivity(), Trend_Graph.class);
                    // PM_DATA is five ints in the order type, controller, instance, element, graph
                    // kind. Trend_Graph gets Analog here and Alarm from the history button.
                    // Polling is stopped first so that reads do not go on behind the graph screen.
                    intent.putExtra("PM_DATA", new int[]{TYPE,CNTRL,INST,ELEM, UC_commons.graph_type.Analog});
                    startActivity(intent);

                }catch(Exception geterror)
                {
                    geterror.printStackTrace();
                    //ignore
                }

            }
        });
        this.gas_generator_alarm_history = (Button)rootView.findViewById(R.id.gas_generator_alarm_history);
        this.gas_generator_alarm_history.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    //stop real time reading
                    stop_meter();

                    //start graph activity
                    Intent intent = new Intent(Gas_generator_fragment.this.getActivity(), Trend_Graph.class);
                    intent.putExtra("PM_DATA", new int[]{TYPE,CNTRL,INST,ELEM, UC_commons.graph_type.Alarm});
                    startActivity(intent);

                }catch(Exception geterror)
                {
                    geterror.printStackTrace();
                    //ignore
                }
            }
        });

        this.gas_generator_realtime_close = (Button)rootView.findViewById(R.id.gas_generator_realtime_close);
        // Close only stops polling: the list keeps the last values shown and the status reads
        // "meter stopped".
        this.gas_generator_realtime_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    //stop real time reading
                    stop_meter();
                }catch(Exception geterror)
                {
                    geterror.printStackTrace();
                    //ignore
                }
            }
        });

        //update alarm display
        update_display();

        // Sets the first poll interval. onResume runs after onCreateView, so the first timer uses
        // 5000 ms unless a realtime update has already lowered it.
        timer_period = 5000;
        //update averages
        update_avg_values();

        //return root view which is part of this fragment
        return rootView;
    }

    /**
     * Rebuilds the alarm table from scratch. Old rows are removed first, so repeated calls do not
     * stack duplicate rows.
     */
    @Override
    public void update_display()
    {
        //update alarm display
        this.gas_generator_alarms.removeAllViews();
        short priority;
        // Only alarms for this page's controller and instance are listed. A row needs
        // alarm_cleared below 100 and a priority that indexes alarm_priorities_colors. Priority 4
        // is shown only to MPT users.
        for (int i=0; i<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); i++)
        {
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_controller ==
                    controller
                    && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_instance ==
                    instance)
            {
                // The priority picks entries from the parallel text-colour and background-colour
                // arrays; for example, priority 2 takes index 2 of both.
                priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_priority;
                if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_cleared < 100 &&
                        priority < UC_commons.alarm_priorities_colors.length &&
                        (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || priority != 4)) {
                    TextView view = new TextView(context);
                    view.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id]);
                    view.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[priority]));
                    view.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[priority]));
                    view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

                    // Each shown alarm becomes one TableRow holding a single full-width TextView.
                    // Its name is looked up in alarm_names by alarm type and alarm id.
                    TableRow row = new TableRow(context);
                    row.addView(view, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    gas_generator_alarms.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id == 0)
                    {

                    }
                }
            }
        }
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public void onResume() {
        super.onResume();
        //dont update display if this is not active fragment
        if(!getUserVisibleHint())
            return;

        // Only the visible page gets here, so pages that are resumed but hidden never start
        // polling. doContinue is set again because stop_meter cleared it.
        doContinue=true;
        callAsynchronousTask();
    }

    /**
     * Called whenever page visibility changes, possibly before the views exist, which is why
     * stop_meter checks the status view for null. Becoming visible while resumed restarts polling
     * through onResume; any other change stops it.
     */
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            stop_meter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever the fragment leaves the foreground.
        stop_meter();
    }

    @Override
    public void onClick(View v)
    {
        String value = (String) v.getTag();

        //pop up tool tip window with the view's tag
        if(!tipWindow.isTooltipShown()) {
            //show tool tip
            tipWindow.showToolTip(v, value,false);
        }
    }

    /**
     * A cancelled Timer cannot be reused, so callAsynchronousTask always builds a new one. purge
     * drops the cancelled task from the timer's queue.
     */
    private void stop_meter()
    {
        //stop real time reading
        doContinue=false;
        if(doAsynchronousTask!=null){
            doAsynchronousTask.cancel();
        }
        if(timer!=null) {
            //clear all tasks from timer
            timer.cancel();
            timer.purge();
        }

        if(gas_generator_realtime_status!=null)
            gas_generator_realtime_status.setText("meter stopped");
    }

    public void callAsynchronousTask() {
        // The Handler binds to the thread that calls this method, the UI thread when called from
        // onResume. Each tick's Runnable therefore runs there, where AsyncTask.execute and view
        // updates have to happen.
        final Handler handler = new Handler();
        timer =  new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try
                        {
                            if(doContinue)
                            {
                                // Each tick launches a new read task without waiting for the
                                // previous one to finish.
                                new update_realtime().execute ();
                            }else{
                                stop_meter();
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        if(doContinue){
            // A delay of 0 makes the first read happen at once, then every timer_period ms; with
            // 5000 the reads start at 0, 5 and 10 seconds.
            timer.schedule(doAsynchronousTask, 0, timer_period); //execute every timer_period ms
        }

    }

    /**
     * Fills the list with the site's averaged values for this type, controller, instance and
     * element, with an "[AVG]" header and the average's timestamp in the status line.
     */
    public void update_avg_values()
    {
        try {
            // If any index in this chain is missing, the exception goes to the catch. The catch
            // appends "Error [AVG]" after whatever was already added to the list.
            this.gas_generator_realtime_status.setText("AVG:"+ UC_commons.timeStampFormat.format(
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg [TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime));

            this.gas_generator_analog.clear();
            this.gas_generator_analog.add("[AVG]");

            // NaN values are left out. Each other value is divided by its scale factor and shown
            // with two decimals; for example, a raw 2305 with scale factor 10 prints as "230.50"
            // followed by the unit.
            for(int i = 0; i< Gas_generator.analog_IDs.length; i++) {
                if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg [TYPE].get(
                        CNTRL).get(INST).get(ELEM).analog_values_avg[i])) {

                    this.gas_generator_analog.add(Gas_generator.analog_string_names[i] + " : " +
                            String.format("%.2f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg [TYPE].get(
                                    CNTRL).get(INST).get(ELEM).analog_values_avg[i]/Gas_generator.analog_scale_factor[i]) + " " +
                            Gas_generator.analog_units[i]);
                }
            }

            arrayAdapter1.notifyDataSetChanged();
        }catch (Exception realtime_error){
            this.gas_generator_analog.add("Error [AVG]");
            arrayAdapter1.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same list layout as the averages, but reads the site's latest realtime record. It
     * is only called after onPostExecute has checked that the record exists, is recent and is
     * connected.
     */
    public void update_analog_realtime()
    {
        try {
            this.gas_generator_realtime_status.setText(UC_commons.timeStampFormat.format(
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));

            this.gas_generator_analog.clear();
            this.gas_generator_analog.add("[Realtime]");

            for(int i = 0; i< Gas_generator.analog_IDs.length; i++) {
                if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i])) {

                    this.gas_generator_analog.add(Gas_generator.analog_string_names[i] + " : " +
                            String.format("%.2f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i] /
                                    Gas_generator.analog_scale_factor[i]) + " " +
                            Gas_generator.analog_units[i]);
                }
            }

            arrayAdapter1.notifyDataSetChanged();

            // Lowers the poll interval to 3000 ms, which applies the next time
            // callAsynchronousTask creates a timer.
            timer_period = 3000;
        }catch (Exception realtime_error){
            this.gas_generator_analog.add("Error [Realtime]");
            arrayAdapter1.notifyDataSetChanged();
        }
    }

    /* Instantiate a new task */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer>
    {
        /**
         * The position argument is unused. The result is 1 when read_realtime_new returned
         * normally and 0 when it threw; onPostExecute uses it to choose the status text.
         */
        protected Integer doInBackground(Integer[] position)
        {
            int return_val=0;
            try
            {
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new (
                        TYPE,CNTRL,INST,ELEM);
                return_val = 1;
            }catch (Exception runexcep)
            {
            }
            return (return_val);
        }

        @Override
        protected void onPreExecute()
        {
            gas_generator_realtime_status.setText(R.string.Connecting);
            //It runs on the ui thread, So can access view elements here.
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            try
            {
                if(result==1)
                {
                    // The first else belongs to the freshness check and the second to this null
                    // check. So a missing record and a stale or disconnected one both show the
                    // retry count.
                    if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null)
                        if (!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before (
                                Util.addDays(new Date(),-1)) &&
                                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected)
                    {
                        update_analog_realtime();
                        counter=0;
                    }else{

                        // counter++ shows the value before the increment, so the first failed poll
                        // shows [0].
                        gas_generator_realtime_status.setText(context.getString(R.string.Request_realtime)+" [" + (counter++) + "]");
                    }
                    else{

                        gas_generator_realtime_status.setText(context.getString(R.string.Request_realtime)+" [" + (counter++) + "]");


                    }
                }else{
                    // A result of 0 means the background read threw.
                    gas_generator_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
                }

            }catch(Exception postexcep)
            {
                //handle exception
                gas_generator_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {

        }
    }

}
