/*
 * Shows live voltage and current readings for one controller instance as time-series charts,
 * polling the selected site every few seconds while the page is visible. The page number passed to
 * create picks the controller and instance from the shared UC_commons selection lists in
 * onCreateView, which also builds the charts and starts polling. callAsynchronousTask schedules a
 * Timer whose task hops to the UI thread through a Handler and launches update_realtime. That
 * AsyncTask reads realtime data in the background and, on success, calls update_analog_meters to
 * scale the shared analog values and plot them. stop_meter clears the doContinue flag to end
 * polling, and onResume sets it again.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.BMS_models.DC_Power_Meter;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms_info;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.LineGraph;

import org.achartengine.GraphicalView;

public class DC_Power_Meter_fragment extends Fragment implements Fragment_interface {

    /**
     * Bundle key under which create stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "page";

    Context context;
    Resources r;
    private TextView pm_name;
    private TextView pm_status;
    private Button btn_pm_close;
    CheckBox trend_display_values;
    /**
     * Drives the polling; callAsynchronousTask replaces it on each start and stop_meter cancels
     * it.
     */
    Timer timer;
    TimerTask doAsynchronousTask;
    /**
     * Polling gate: stop_meter clears it and onResume sets it. Each timer tick checks it before
     * starting a request, and callAsynchronousTask only schedules while it is true.
     */
    boolean doContinue = true;
    /**
     * Milliseconds elapsed since startTime, recomputed on each chart update.
     */
    long countTime;
    long startTime;


    /**
     * Consecutive refreshes whose reading was stale, disconnected or missing, shown in brackets in
     * the status text and reset to 0 by a fresh, connected reading.
     */
    int counter = 0;
    //analog time series
    private LineGraph voltageLineGraph, currentLineGraph, powerLineGraph;
    private GraphicalView voltageGraphView, currentGraphView, powerGraphView;
    LinearLayout pm_chart_voltage, pm_chart_current, pm_chart_power;


    /**
     * Polling interval in milliseconds, read only when callAsynchronousTask schedules the timer.
     */
    long timer_period;

    Date analog_date;
    /**
     * Request parameters passed to read_realtime_new; onCreateView fills CNTRL and INST, and the
     * constructor sets the others.
     */
    int TYPE, CNTRL, INST, ELEM, LIMIT, Excep;

    private int mPageNumber;

    /**
     * The page number must travel in the arguments Bundle because onCreate reads it from
     * getArguments().
     */
    public static DC_Power_Meter_fragment create(int pageNumber) {
        DC_Power_Meter_fragment fragment = new DC_Power_Meter_fragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }



    // Constructor
    public DC_Power_Meter_fragment() {
        // Zeroes every request parameter, then sets TYPE to 9, so only ELEM and Excep stay 0.
        TYPE=INST=CNTRL=ELEM=LIMIT=Excep=0;
        TYPE=9;
    }

    @Override
    public Context getFragmentContext() {
        return context;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing the charts.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.power_meter_chart, container, false);
        context = getContext();
        getResources();
        // The page number indexes both shared selection lists, so page n shows the nth selected
        // controller and instance pair.
        short control_number = UC_commons.selected_cntrl_list.get(mPageNumber);
        short instance_number = UC_commons.selected_inst_list.get(mPageNumber);
        // Property data
        CNTRL = control_number;
        INST = instance_number;
        LIMIT=100;
        // The title is the alarm type name held for this controller and instance at the selected
        // site.
        BMS_client_site_alarms_info ai = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[9].get(CNTRL).get(INST);
        String pm_name_str = ai.alarm_type_name;
        trend_display_values =  rootView.findViewById(R.id.trend_display_values);
        pm_status = (TextView) rootView.findViewById(R.id.pm_status);
        pm_name= (TextView) rootView.findViewById(R.id.pm_name);
        pm_name.setText(pm_name_str);
        btn_pm_close = (Button) rootView.findViewById(R.id.btn_pm_close);
        // The close button only stops polling and leaves the charts on screen.
        btn_pm_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    stop_meter();
                }catch (Exception e){e.printStackTrace();}
            }
        });

        //analog chart
        // set the text size of the values on the chart
        LineGraph.textSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.getResources().getDisplayMetrics());

        //voltage chart
        voltageLineGraph = new LineGraph("Seconds from first", "Voltage (V)", new String[]{"V1"}, new int[]{Color.RED}, false, trend_display_values.isChecked(),true);
        // Each chart's view goes into its own layout container. The checkbox state is read only
        // once, when the graphs are built.
        voltageGraphView = voltageLineGraph.getView(context);
        pm_chart_voltage = (LinearLayout) rootView.findViewById(R.id.pm_chart_voltage);
        pm_chart_voltage.addView(voltageGraphView);

        //current chart
        currentLineGraph = new LineGraph("Seconds from first", "Current (A)", new String[]{"I1"}, new int[]{Color.RED}, false, trend_display_values.isChecked(),true);
        currentGraphView = currentLineGraph.getView(context);
        pm_chart_current = (LinearLayout) rootView.findViewById(R.id.pm_chart_power);
        pm_chart_current.addView(currentGraphView);

        // Power chart
        powerLineGraph = new LineGraph("Seconds from first", "Power (10^3)", new String[]{"kVA", "kW"}, new int[]{Color.RED, Color.BLUE}, false, trend_display_values.isChecked(),true);
        // The power chart has two series, kVA and kW, and its container is made invisible;
        // update_analog_meters feeds only the voltage and current charts.
        powerGraphView = powerLineGraph.getView(context);
        pm_chart_power = (LinearLayout) rootView.findViewById(R.id.pm_chart_add);
        pm_chart_power.addView(powerGraphView);
        pm_chart_power.setVisibility(View.INVISIBLE);


        // Baseline for countTime.
        startTime = System.currentTimeMillis();
        // Polling runs every 5 s, and the first tick fires immediately because the schedule delay
        // is 0.
        timer_period = 5*1000;
        callAsynchronousTask();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A page resumed while not shown to the user does not start polling.
        if (!getUserVisibleHint()) {
            return;
        }
        doContinue = true;
        callAsynchronousTask();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the fragment becomes visible while resumed, polling restarts through onResume; every
        // other case stops it. This can happen before the view exists, which is why stop_meter
        // checks pm_status for null.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else{
            stop_meter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stop_meter();
    }


    /**
     * Clears the gate first, so a tick already posted to the Handler calls stop_meter instead of
     * launching a request. It then cancels the task and the timer. Repeated calls only repeat
     * these cancellations.
     */
    private void stop_meter(){
        doContinue=false;
        if(doAsynchronousTask!=null){
            doAsynchronousTask.cancel();
        }
        if(timer!=null){
            timer.cancel();
            timer.purge();
        }
        if(pm_status!=null){
            pm_status.setText("meter stopped");
        }

    }


    public void callAsynchronousTask() {
        // The Handler is created on the calling UI thread, so posted Runnables run there, where
        // AsyncTask.execute and view updates must happen.
        final Handler handler = new Handler();
        // Cancelling the previous timer keeps onCreateView followed by onResume from leaving two
        // timers polling at once.
        if(timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if(doContinue){
                                // A fresh AsyncTask is needed on each tick because an AsyncTask
                                // instance can execute only once.
                                new update_realtime().execute();
                            }else{
                                stop_meter();
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // With the gate closed, the new timer is created but nothing is scheduled on it.
        if(doContinue){
            timer.schedule(doAsynchronousTask, 0, timer_period);
        }

    }

    @Override
    public void update_display(){

    }

    /**
     * Divides raw analog values 0 and 1 by the matching DC_Power_Meter.analog_scale_factor
     * entries. For example, a raw 4800 with a factor of 100 plots 48.0 V. Both points are stamped
     * with the reading's analog_datetime in milliseconds.
     */
    public void update_analog_meters(){

        //voltage
        double voltage = (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] )/ DC_Power_Meter.analog_scale_factor[0];
        //current
        double current = (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] )/ DC_Power_Meter.analog_scale_factor[1];

        countTime = System.currentTimeMillis() - startTime;

        //Time Series
        voltageLineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.getTime(), new double[] {voltage });
        currentLineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.getTime(), new double[] {current });

        voltageGraphView.repaint();
        currentGraphView.repaint();

        //display reading date, time on UI
        pm_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));
        // This value is used only the next time callAsynchronousTask schedules the timer.
        timer_period = 3000;//refresh every 3 sec

    }


    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Runs one realtime read off the UI thread, then reports the outcome in pm_status and
     * refreshes the charts on the UI thread.
     */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Returns 1 if read_realtime_new completes without throwing, and 0 otherwise.
         */
        protected Integer doInBackground(Integer... args) {
            int result=0;
            try{
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM, (byte) 2);
                result=1;
            }catch (Exception e){}
            return result;
        }

        /**
         * Shows the connecting text on the UI thread before the background read begins.
         */
        protected  void onPreExecute(){
            pm_status.setVisibility(View.VISIBLE);
            pm_status.setText(R.string.Connecting);
        }

        protected void onPostExecute(Integer result) {
            try{
                if(result==1){
                    if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime!=null){
                        // A reading is stale if its timestamp is more than one day before now or
                        // its connected flag is false. In either case the charts are still fed,
                        // and update_analog_meters then sets the status to the reading's
                        // timestamp.
                        if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(),-1)) || !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected){
                            pm_status.setText(context.getString(R.string.Request_realtime)+" ["+counter++ +"]");
                        }else{
                            counter=0;
                        }
                        update_analog_meters();
                    }else{
                        // No realtime object exists yet, so this counts as another unanswered
                        // request.
                        pm_status.setText(context.getString(R.string.Request_realtime)+" ["+counter++ +"]");
                    }

                }else{
                    pm_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            }catch (Exception e){
                pm_status.setText(context.getString(R.string.Request_realtime_excep));
            }
        }
        protected void onProgressUpdate(Integer... progress) {

        }
    }

}
