/*
 * Shows one AC power meter, chosen by the page number through the shared controller and instance
 * lists, as two three-phase gauges, power and distortion bars, trend graphs and a table of its
 * active alarms. Building the view starts a background read of averaged values. When that read
 * finishes, and the site does not flag realtime as unsupported, a Timer ticking through a
 * main-thread Handler starts a realtime read every five seconds while the page is visible. Each
 * good read copies scaled values into the fragment's fields and then pushes them to the gauges,
 * bars, labels and graphs. stop_meter clears doContinue and cancels the Timer; it runs on pause,
 * on close, when the trend graph opens, or when realtime is unsupported.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.BMS_models.AC_Power_Meter;
import kva.co.za.mobile_BMS.BMS_models.DC_Power_Meter;
import kva.co.za.mobile_BMS.Gauge.analog_Gauge;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.analog_graph.LineGraph;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

import org.achartengine.GraphicalView;

/**
 * Implements Fragment_interface so a host can get this fragment's context and ask it to redraw its
 * alarms through update_display.
 */
public class AC_pm_fragment extends Fragment implements Fragment_interface{
    /**
     * Rebuilt by Update_alarms, with one row for each alarm that matches this meter.
     */
    TableLayout pm_alarms;
    Drawable[] layers;
    Resources r;
    Button gauge_graphs;
    public static final String ARG_PAGE = "page";
    /**
     * Index into UC_commons.selected_cntrl_list and selected_inst_list; onCreate reads it from the
     * arguments.
     */
    private int mPageNumber;
    /**
     * Set in onCreateView, so getFragmentContext returns null until the view has been created.
     */
    Context context;
    short controller,instance;
    LinearLayout pm_layout;
    private TextView pm_name, pm_status;
    private TextView pm_kw_text,pm_kva_text;
    LinearLayout pm_chart_current,pm_chart_power,pm_chart_voltage,pm_chart_energy;
    private TextView pm_Vthd_text,pm_Ithd_text;
    private Button btn_pm_close;
    Date analog_date;
    Timer timer;
    TimerTask doAsynchronousTask;
    /**
     * Gate for polling. stop_meter clears it and nothing in this class sets it true again, so once
     * polling stops this fragment never reschedules the Timer.
     */
    boolean doContinue = true;
    private TextView[] meter_text_V = new TextView[3];
    private TextView[] meter_text_I = new TextView[3];
    private analog_Gauge meter_volt_3phase,meter_amp_3phase;
    @Override
    public Context getFragmentContext() {
        return context;
    }
    /**
     * Latest readings, shared by the update methods and the gauge label converters. They start at
     * zero, so the first draw shows empty gauges.
     */
    double V1 = 0,V2 = 0,V3 = 0,I1 = 0,I2 = 0,I3 = 0;
    int P_kw_max = 0,S_kva_max = 0;
    double P_kw = 0,S_kva = 0,THD_v = 0,THD_i = 0;
    /**
     * LIMIT is the current gauge's full scale. CNTRL and INST copy the page's controller and
     * instance. ELEM stays 0 throughout this class. counter counts realtime polls that returned no
     * usable data in a row.
     */
    int LIMIT,TYPE = UC_commons.alarm_types.AC_Power_Meter, CNTRL = 0, INST = 0, ELEM = 0, Excep = 0, counter = 0;
    /**
     * Timestamp of the last realtime read. It holds Date(0) until update_realtime fills it from a
     * background thread.
     */
    Date temp_date = new Date(0);
    /**
     * Switches the gauge labels between plain names and _avg names. update_analog_realtime sets it
     * true and this class never clears it.
     */
    boolean realtime_connected = false;
    private LineGraph voltageLineGraph,currentLineGraph,powerLineGraph;
    private GraphicalView voltageGraphView,currentGraphView,powerGraphView;
    long timer_period;
    ProgressBar pm_Vthd,pm_Ithd,pm_power;

    /**
     * Factory method: the page number travels in the arguments Bundle, so it survives when the
     * fragment is recreated.
     */
    public static AC_pm_fragment create(int pageNumber) {
        AC_pm_fragment fragment = new AC_pm_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was built without create(), because getArguments() is then null.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.power_meter, container, false);
        context = getContext();
        // The page number picks the controller and instance. An index past the end of these lists
        // throws here, outside any try block.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();//get the selected BMS controller
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();//get the selected BMS instance
        pm_alarms = (TableLayout)rootView.findViewById(R.id.pm_alarms);
        CNTRL = controller;
        INST = instance;
        try {
            // Reads the stored limit for this meter from the site's status tree and divides it by
            // 10 with integer division; for example, 2500 gives LIMIT 250. Any missing level or
            // wrong type falls back to 100.
            LIMIT = ((Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[8].get(CNTRL).get(INST).get(0).get(3))[1]).intValue()/10;
        }catch (Exception e){
            LIMIT = 100;
        }
        pm_layout = (LinearLayout)rootView.findViewById(R.id.pm_layout);
        // Stays disabled until the first averaged or realtime values arrive.
        pm_layout.setEnabled(false);
        pm_status = (TextView) rootView.findViewById(R.id.pm_status);
        pm_name = (TextView) rootView.findViewById(R.id.pm_name);
        try {
            pm_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL).get(INST).alarm_type_name);
        }catch (Exception e){
            // Hides the name instead of showing an empty label when the lookup fails.
            pm_name.setVisibility(View.GONE);
        }
        btn_pm_close = (Button)rootView.findViewById(R.id.btn_pm_close);
        // Close only stops polling; it does not remove the fragment.
        btn_pm_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stop_meter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        
        try {
            // Converts 16sp to pixels for this display's density. It is written to the static
            // field before the graphs are built.
            LineGraph.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
            voltageLineGraph = new LineGraph(getContext().getString(R.string.Trend_date), "Voltage (V)",
                    new String[]{"V1","V2", "V3"}, new int[]{Color.RED,Color.BLUE,Color.GREEN}, false, true, true);
            voltageGraphView = voltageLineGraph.getView(context);
            pm_chart_voltage = (LinearLayout) rootView.findViewById(R.id.pm_chart_voltage);
            pm_chart_voltage.addView(voltageGraphView);

            currentLineGraph = new LineGraph(getContext().getString(R.string.Trend_date), "Current (A)",
                    new String[]{"I1","I2", "I3"}, new int[]{Color.RED,Color.BLUE,Color.GREEN}, false, true, true);
            currentGraphView = currentLineGraph.getView(context);
            pm_chart_current = (LinearLayout) rootView.findViewById(R.id.pm_chart_power);
            pm_chart_current.addView(currentGraphView);

            powerLineGraph = new LineGraph(getContext().getString(R.string.Trend_date), "Power (10^3)",
                    new String[]{"kVA", "kW",}, new int[]{Color.RED,Color.BLUE,}, false, true, true);
            powerGraphView = powerLineGraph.getView(context);
            pm_chart_power = (LinearLayout) rootView.findViewById(R.id.pm_chart_add);
            pm_chart_power.addView(powerGraphView);
            pm_chart_energy = (LinearLayout) rootView.findViewById(R.id.pm_chart_add_2);
        }catch (Exception e){
            Log.e(UC_commons.TAG, "onCreateView: "+ e.toString());
        }



        try {
            meter_text_V[0]=(TextView)rootView.findViewById(R.id.meter_text_V1);
            meter_text_V[1]=(TextView)rootView.findViewById(R.id.meter_text_V2);
            meter_text_V[2]=(TextView)rootView.findViewById(R.id.meter_text_V3);

            meter_volt_3phase = (analog_Gauge) rootView.findViewById(R.id.meter_volt_3phase);
            meter_volt_3phase.setUnitsText("Voltage");
            // The gauge calls this when it draws labels. Besides returning the tick text, it
            // refreshes the three voltage TextViews from the current fields, truncated to whole
            // volts.
            meter_volt_3phase.setLabelConverter(new analog_Gauge.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    if (realtime_connected) {
                        meter_text_V[0].setText("V1 = " + String.valueOf((int)V1) + "V ");
                        meter_text_V[1].setText("V2 = " + String.valueOf((int)V2) + "V ");
                        meter_text_V[2].setText("V3 = " + String.valueOf((int)V3) + "V ");
                    }else{
                        meter_text_V[0].setText("V1_avg = " + String.valueOf((int)V1) + "V ");
                        meter_text_V[1].setText("V2_avg = " + String.valueOf((int)V2) + "V ");
                        meter_text_V[2].setText("V3_avg = " + String.valueOf((int)V3) + "V ");
                    }
                    return String.valueOf(progress);
                }
            });

            // The scale runs from 195.5 to 264.5, with bands every 5% of 230: critical below 207,
            // warning up to 218.5, green up to 241.5, warning up to 253, and critical above that.
            meter_volt_3phase.setAnalog_max(1.15*230);//Max Voltage
            meter_volt_3phase.setAnalog_min(0.85*230);//Min Voltage
            meter_volt_3phase.addCriticalLowRange(0.85*230, 0.9*230);//Critical Low Voltage
            meter_volt_3phase.addWarningLowRange(0.9*230, 0.95*230);//Warning Low Voltage
            meter_volt_3phase.addColoredRange(0.95*230, 1.05*230, ContextCompat.getColor(context,R.color.green));//Normal Voltage
            meter_volt_3phase.addWarningHighRange(1.05*230, 1.1*230);//Warning High Voltage
            meter_volt_3phase.addCriticalHighRange(1.1*230, 1.15*230);//Critical High Voltage

            // The gauge reads zero until the averaged read completes.
            meter_volt_3phase.setAnalogs(V1,V2,V3);

            meter_text_I[0]=(TextView)rootView.findViewById(R.id.meter_text_I1);
            meter_text_I[1]=(TextView)rootView.findViewById(R.id.meter_text_I2);
            meter_text_I[2]=(TextView)rootView.findViewById(R.id.meter_text_I3);

            meter_amp_3phase = (analog_Gauge) rootView.findViewById(R.id.meter_amp_3phase);
            meter_amp_3phase.setUnitsText("Current");
            meter_amp_3phase.setLabelConverter(new analog_Gauge.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    if (realtime_connected) {
                        meter_text_I[0].setText("I1 = " + String.valueOf((int) I1) + "A ");
                        meter_text_I[1].setText("I2 = " + String.valueOf((int) I2) + "A ");
                        meter_text_I[2].setText("I3 = " + String.valueOf((int) I3) + "A ");
                    }else{
                        meter_text_I[0].setText("I1_avg = " + String.valueOf((int) I1) + "A ");
                        meter_text_I[1].setText("I2_avg = " + String.valueOf((int) I2) + "A ");
                        meter_text_I[2].setText("I3_avg = " + String.valueOf((int) I3) + "A ");
                    }
                    // Current tick labels are truncated to integers; the voltage labels are not.
                    return String.valueOf((int) progress);
                }
            });
            // With LIMIT 250 the major step is 50 and there are 5 minor ticks. Below 100 a fixed
            // step of 10 is used; under 50, LIMIT/50 would be 0.
            if (LIMIT < 100){
                meter_amp_3phase.setMajorTickStep(10);//Major Ticks
                meter_amp_3phase.setMinorTicks(1);//Minor Ticks
            }else{
                meter_amp_3phase.setMajorTickStep(LIMIT/5);//Major Ticks
                meter_amp_3phase.setMinorTicks(LIMIT/50);//Minor Ticks
            }
            meter_amp_3phase.setAnalog_max(LIMIT);//Max Current
            meter_amp_3phase.setAnalog_min(0);//Min Current
            // Bands sit at 75% and 90% of LIMIT. For LIMIT 250 that is green up to 187.5, warning
            // up to 225 and critical up to 250.
            meter_amp_3phase.addColoredRange(0, LIMIT *0.75, ContextCompat.getColor(context,R.color.green));//Normal Current
            meter_amp_3phase.addWarningHighRange(LIMIT *0.75, LIMIT *0.90);//Warning High Current
            meter_amp_3phase.addCriticalHighRange(LIMIT *0.90, LIMIT *1);//Critical High Current
            meter_amp_3phase.setAnalogs(I1,I2,I3);

            // The bar maximum is LIMIT times 230 times 1.2, divided by 1000 and truncated. LIMIT
            // 250 gives 69 and the fallback of 100 gives 27.
            S_kva_max = (int)(LIMIT *230*1.2/1000);//Max Power
            pm_kw_text = (TextView)rootView.findViewById(R.id.pm_kw_text);
            pm_kva_text = (TextView)rootView.findViewById(R.id.pm_kva_text);
            pm_power = (ProgressBar)rootView.findViewById(R.id.pm_power);
            // kW is the bar's primary progress and kVA its secondary progress, both on this scale.
            pm_power.setMax(S_kva_max);
            pm_power.setProgress( (int)P_kw );
            pm_power.setSecondaryProgress((int)S_kva );
            pm_kw_text.setText("P = " + String.valueOf(P_kw)+ "kW" );
            pm_kva_text.setText("S = " + String.valueOf(S_kva)+ "kVA" );

            pm_Vthd_text = (TextView)rootView.findViewById(R.id.pm_Vthd_text);
            pm_Vthd = (ProgressBar)rootView.findViewById(R.id.pm_Vthd);
            // The Vthd bar tops out at 10 and the Ithd bar at 100, measured in the readings'
            // scaled units.
            pm_Vthd.setMax(10);
            pm_Vthd.setProgress((int)THD_v);
            pm_Vthd.setSecondaryProgress(0);

            pm_Ithd_text = (TextView)rootView.findViewById(R.id.pm_Ithd_text);
            pm_Ithd = (ProgressBar)rootView.findViewById(R.id.pm_Ithd);
            pm_Ithd.setMax(100);
            pm_Ithd.setProgress((int)THD_i);
            pm_Ithd.setSecondaryProgress(0);
                
            // Period in ms used by callAsynchronousTask. It is set before the averaged read can
            // finish and schedule the Timer.
            timer_period = 5000;
            gauge_graphs = (Button)rootView.findViewById(R.id.gauge_graphs);
            gauge_graphs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stop_meter();
                        Intent intent = new Intent(context,Trend_Graph.class);
                        int[] graph_data = new int[]{TYPE,CNTRL,INST,ELEM, UC_commons.graph_type.Analog};
                        intent.putExtra("PM_DATA",graph_data);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
                
            // The averaged read runs first; its onPostExecute decides whether realtime polling
            // starts.
            new request_avg_values().execute(new Integer[0]);
            Update_alarms();
            
        }catch (Exception e){
            // An exception thrown before the averaged read is started also skips that read and the
            // alarm table.
            pm_status.setText("Setup problem");
            Log.e(UC_commons.TAG, "onCreateView: "+ e.toString());
        }
        
        return rootView;
    }

    /**
     * Rebuilds the alarm table from the selected site's alarms of UC_commons.selected_alarm_type.
     * It keeps alarms whose controller and instance match this page, whose alarm_cleared is below
     * 100, and whose priority is below the length of alarm_priorities_colors. Priority 4 is shown
     * only to MPT users. Each alarm kept becomes a one-cell TableRow, colored by its priority and
     * labeled from alarm_names by its BMS id.
     */
    private void Update_alarms(){
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
        // Clearing first stops repeated calls from update_display from duplicating rows.
        pm_alarms.removeAllViews();
        for (int idx=0;idx< UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();idx++){
            // Keeps only this meter's alarms: each stored controller and instance is compared
            // through byteValue against the page's values.
            if ((((BMS_client_site_alarms)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(idx)).alarm_BMS_controller.byteValue() == controller)&&
                    (((BMS_client_site_alarms)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(idx)).alarm_BMS_instance.byteValue() == instance)) {
                short priority = (short) ((BMS_client_site_alarms)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(idx)).alarm_priority;
                // The length check bounds priority against alarm_priorities_colors before the
                // priority arrays are indexed.
                if ((((BMS_client_site_alarms)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(idx)).alarm_cleared < 100) && (priority < UC_commons.alarm_priorities_colors.length)&&
                        ((UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) || (priority != 4))) {
                    layers[0] = ContextCompat.getDrawable(context, UC_commons.alarm_priorities_drawable[priority]);
                    
                    TextView textView = new TextView(context);
                    // The label comes from the alarm type and the alarm's BMS id.
                    textView.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][((BMS_client_site_alarms)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(idx)).alarm_BMS_id.byteValue()]);
                    textView.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[priority]));
                    textView.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[priority]));
                    textView.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                    TableRow tableRow = new TableRow(context);
                    tableRow.addView(textView, new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                    pm_alarms.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    switch (((BMS_client_site_alarms)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(idx)).alarm_BMS_id){
                        default:break;
                    }
                }
            }
        }
    }
    @Override
    public void update_display(){
        Update_alarms();
    }
    /**
     * Creates the Handler on the calling thread. This method is called from onPostExecute, so each
     * tick's work runs on the main thread, where update_realtime is started and the views are
     * touched.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Only the page on screen reads: the pages share the site's one realtime record
                        if (!getUserVisibleHint()) return;
                        try {
                            // A tick that fires after stop_meter cancels again instead of reading.
                            if (doContinue) {
                                new update_realtime().execute();
                            }
                            else{
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        if(doContinue) {
            // If stopped before this point, no Timer is created. The
            // first tick runs immediately, then every timer_period ms.
            timer = new Timer();
            timer.schedule(doAsynchronousTask, 0, timer_period);
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
        stop_meter();
    }
    /**
     * Can run more than once. The null checks cover calls made before the Timer or task exist,
     * such as closing during the averaged read.
     */
    private void stop_meter(){
        doContinue = false;
        if(doAsynchronousTask!=null) {
            doAsynchronousTask.cancel();
        }
        if(timer!=null) {
            timer.cancel();
            // purge drops the cancelled tasks from the cancelled timer's queue.
            timer.purge();
        }
    }
    /**
     * Background read of the averaged meter values, started once from onCreateView.
     */
    private class request_avg_values extends AsyncTask<Integer, Integer, Integer>{
        @Override
        protected Integer doInBackground(Integer... values) {
            int result = 0;
            try {
                // result is 1 only when read_ac_meter returns false. A true return or an exception
                // leaves 0, and only 1 leads to update_avg_values.
                result = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_ac_meter(CNTRL,INST)?0:1;

            }catch (Exception e){
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            pm_status.setText(R.string.Request_avg);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // temp becomes true only when the status tree holds an entry at index 11 of that path
            // and its value is 1. In every other case realtime polling starts.
            boolean temp = false;
            try {
                if (result == 1) {
                    update_avg_values();
                }
                // A null status array or a list that is too short leaves temp false.
                if(!(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0] == null)){
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0].get(1).get(1).get(0).size()>11){//check if specific parameter exists
                        temp = (1 == ((Integer)((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0].get(1).get(1).get(0).get(11))[1]).intValue());//a value of 1 means realtime is not supported
                    }
                }
                if (!temp) {
                    callAsynchronousTask();
                }else{
                    // Polling has not started on this path, so stop_meter only clears doContinue.
                    stop_meter();
                    pm_status.setText("Not Supported");
                }
            }catch (Exception e){
            }
        }
    }
    /**
     * Copies the stored averaged record for this controller, instance and element into the fields,
     * dividing each raw value by the scale factor for its index. It then refreshes the gauges,
     * bars, labels and status with _avg wording and leaves the trend graphs untouched. Any lookup
     * or null failure shows Error_updating.
     */
    public void update_avg_values(){
        try {
            pm_layout.setEnabled(true);
            // Scaling example: a raw 2301 with a factor of 10 gives 230.1. Indexes 0-2 feed the
            // voltages, 3-5 the currents, 9 the kW, 8 the kVA, and 12 and 13 the two distortion
            // values.
            V1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[0] / AC_Power_Meter.analog_scale_factor[0];
            V2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[1] / AC_Power_Meter.analog_scale_factor[1];
            V3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[2] / AC_Power_Meter.analog_scale_factor[2];
            I1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[3] / AC_Power_Meter.analog_scale_factor[3];
            I2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[4] / AC_Power_Meter.analog_scale_factor[4];
            I3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[5] / AC_Power_Meter.analog_scale_factor[5];
            // P_kw and S_kva are truncated to whole units here; update_analog_realtime does not
            // truncate them.
            P_kw = (int)(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[9] / AC_Power_Meter.analog_scale_factor[9]);
            S_kva = (int)(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[8] / AC_Power_Meter.analog_scale_factor[8]);
            THD_i = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[13] / AC_Power_Meter.analog_scale_factor[13];
            THD_v = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[12] / AC_Power_Meter.analog_scale_factor[12];
            meter_volt_3phase.setAnalogs(V1,V2,V3);
            meter_amp_3phase.setAnalogs(I1,I2,I3);
            pm_power.setProgress( (int)P_kw );
            pm_power.setSecondaryProgress((int)S_kva );
            pm_Ithd.setProgress( (int)THD_i);
            pm_Vthd.setProgress( (int)THD_v);

            // The number of decimals follows the scale factor: (int)log10(100) is 2, giving %.2f,
            // and a factor of 1 gives %.0f. Since P_kw was truncated, a raw 1275 with a factor of
            // 100 prints 12.00.
            pm_kw_text.setText("P_avg = " + String.format("%." + (int) Math.log10(AC_Power_Meter.analog_scale_factor[9]) + "f",P_kw)
                    + AC_Power_Meter.analog_units[9] );
            pm_kva_text.setText("S_avg = " + String.format("%." + (int) Math.log10(AC_Power_Meter.analog_scale_factor[8]) + "f",S_kva)
                    + AC_Power_Meter.analog_units[8] );
            pm_Vthd_text.setText("Vthd = " + String.format("%." + (int) Math.log10(AC_Power_Meter.analog_scale_factor[12]) + "f",THD_v)
                    + AC_Power_Meter.analog_units[12] );
            pm_Ithd_text.setText("Ithd = " + String.format("%." + (int) Math.log10(AC_Power_Meter.analog_scale_factor[13]) + "f",THD_i)
                    + AC_Power_Meter.analog_units[13] );
            // The status line shows the averaged record's own timestamp.
            pm_status.setText(context.getString(R.string.Date_avg)+UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_datetime));
        }catch (Exception e){
            pm_status.setText(R.string.Error_updating);
            Log.e(UC_commons.TAG, "update_avg_values: "+ e.toString() );
        }
    }
    /**
     * Takes one realtime sample from the site's shared Analog_realtime record and scales it with
     * the AC factors. It refreshes all displays and adds a point to each trend graph at
     * temp_date's time.
     */
    public void update_analog_realtime(){
        try {
            // From here on the labels switch from _avg names to plain names.
            realtime_connected = true;
            pm_layout.setEnabled(true);
            V1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] / AC_Power_Meter.analog_scale_factor[0];
            V2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] / AC_Power_Meter.analog_scale_factor[1];
            V3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2] / AC_Power_Meter.analog_scale_factor[2];
            I1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[3] / AC_Power_Meter.analog_scale_factor[3];
            I2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[4] / AC_Power_Meter.analog_scale_factor[4];
            I3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[5] / AC_Power_Meter.analog_scale_factor[5];
            P_kw = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[9] / AC_Power_Meter.analog_scale_factor[9];
            S_kva = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[8] / AC_Power_Meter.analog_scale_factor[8];
            THD_i = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[13] / AC_Power_Meter.analog_scale_factor[13];
            THD_v = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[12] / AC_Power_Meter.analog_scale_factor[12];
            meter_volt_3phase.setAnalogs(V1,V2,V3);
            meter_amp_3phase.setAnalogs(I1,I2,I3);
            pm_power.setProgress( (int)P_kw );
            pm_power.setSecondaryProgress((int)S_kva );
            pm_Ithd.setProgress( (int)THD_i);
            pm_Vthd.setProgress( (int)THD_v);


            pm_kw_text.setText("P = " + String.format("%."+(int)Math.log10(AC_Power_Meter.analog_scale_factor[9])+"f",P_kw)+AC_Power_Meter.analog_units[9] );
            pm_kva_text.setText("S = " + String.format("%."+(int)Math.log10(AC_Power_Meter.analog_scale_factor[8])+"f",S_kva)+AC_Power_Meter.analog_units[8] );
            pm_Vthd_text.setText("Vthd = " + String.format("%."+(int)Math.log10(AC_Power_Meter.analog_scale_factor[12])+"f",THD_v)+AC_Power_Meter.analog_units[12] );
            pm_Ithd_text.setText("Ithd = " + String.format("%."+(int)Math.log10(AC_Power_Meter.analog_scale_factor[13])+"f",THD_i) + AC_Power_Meter.analog_units[13]);

            // The x value is the sample's timestamp in ms. Series order matches the names given
            // when each graph was built, so kVA comes before kW.
            voltageLineGraph.addNewPoints(temp_date.getTime(), new double[]{V1,V2,V3});
            currentLineGraph.addNewPoints(temp_date.getTime(), new double[]{I1,I2,I3});
            powerLineGraph.addNewPoints(temp_date.getTime(), new double[]{S_kva,P_kw});

            // Repaints so the new points show without waiting for another redraw.
            voltageGraphView.repaint();
            currentGraphView.repaint();
            powerGraphView.repaint();

            // temp_date was set by the background read that triggered this update.
            pm_status.setText(context.getString(R.string.Date_realtime)+UC_commons.timeStampFormat.format(temp_date));
            
        }catch (Exception e){
            pm_status.setText(R.string.Error_updating);
            Log.e(UC_commons.TAG, "update_analog_realtime: "+ e.toString() );
        }
    }
    /**
     * Reads only the first two realtime values, using DC scale factors, into V1 and I1, and stores
     * the record's time in analog_date. The other phases and the power fields keep their earlier
     * values when redrawn.
     */
    public void update_analog_DC_meters(){
        analog_date = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime;
        V1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] / DC_Power_Meter.analog_scale_factor[0];
        I1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] / DC_Power_Meter.analog_scale_factor[1];
        meter_volt_3phase.setAnalogs(V1,V2,V3);
        meter_amp_3phase.setAnalogs(I1,I2,I3);
        pm_power.setProgress( (int)P_kw );
        pm_power.setSecondaryProgress((int)S_kva );
        pm_kw_text.setText("P = " + String.valueOf(P_kw)+ "kW" );
        pm_kva_text.setText("S = " + String.valueOf(S_kva)+ "kVA" );

    }
    /**
     * One realtime poll; each Timer tick starts a new instance.
     */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer>{
        @Override
        protected Integer doInBackground(Integer... values) {
            int result = 0;
            try {
                // read_realtime_new refreshes the site's Analog_realtime record, which the success
                // path reads afterwards. Any exception gives result 0.
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE,CNTRL,INST,ELEM);
                // Written off the main thread and read on the main thread once onPostExecute runs.
                temp_date = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime;
                result=1;
            }catch (Exception e){
                result = 0;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            // Makes the status visible again in case it was hidden; each poll first shows
            // Connecting.
            pm_status.setVisibility(View.VISIBLE);
            pm_status.setText(R.string.Connecting);
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (result == 1) {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null){
                        // A timestamp before date_min_value, or connected set to false, counts as
                        // no data yet rather than as an error.
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(UC_commons.date_min_value)||(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected==false)){
                            // Post-increment: the first empty poll shows [0] and the next shows
                            // [1], until a good sample resets counter.
                            pm_status.setText(context.getString(R.string.Request_realtime)+" ["+(counter++)+"]");
                        }else{
                            counter=0;
                            update_analog_realtime();
                        }
                    }else{
                        pm_status.setText(context.getString(R.string.Request_realtime)+" ["+(counter++)+"]");
                    }

                } else {
                    // result 0 means the background read threw an exception.
                    pm_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            }catch (Exception e){
                // Also covers a null analog_datetime or a missing site in the checks above.
                pm_status.setText(context.getString(R.string.Request_realtime_excep));
            }
        }
    }
}
