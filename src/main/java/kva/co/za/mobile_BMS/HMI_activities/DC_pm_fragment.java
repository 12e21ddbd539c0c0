/*
 * Shows one DC power meter, picked by page number, as a pager page with voltage and current
 * gauges, a power bar, trend graphs and the meter's active alarms. onCreateView reads the
 * controller and instance for the page, gets the data package version and current limit from the
 * site's status table, builds the views, then starts request_avg_values. That task reads averaged
 * values in the background; its onPostExecute draws them and calls callAsynchronousTask, whose
 * Timer posts to the UI thread and launches update_realtime every timer_period ms. Each
 * update_realtime reads the site's shared realtime record and, when it is connected and dated,
 * feeds update_analog_realtime, which redraws the gauges and appends graph points. stop_meter,
 * called from onPause, the two buttons and the polling path, ends polling by clearing doContinue
 * and cancelling the Timer.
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

import kva.co.za.mobile_BMS.BMS_models.DC_Power_Meter_v2;
import kva.co.za.mobile_BMS.Gauge.analog_Gauge;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.analog_graph.LineGraph;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

import org.achartengine.GraphicalView;

/**
 * Implements Fragment_interface, so the host can fetch this page's context and ask for an alarm
 * refresh through update_display.
 */
public class DC_pm_fragment extends Fragment implements Fragment_interface {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";
    Date analog_date;
    Context context;
    LinearLayout pm_chart_voltage,
            pm_chart_current,
            pm_chart_power,
            pm_chart_energy;
    //graphs
    private GraphicalView voltageGraphView, currentGraphView, powerGraphView, energyGraphView;
    private LineGraph voltageLineGraph, currentLineGraph, powerLineGraph, energyLineGraph;
    //controller & instance
    short controller;
    short instance;
    private int mPageNumber;
    // AsyncTask Variables
    TimerTask doAsynchronousTask;
    Timer timer;
    /**
     * Set true only by this initializer and cleared by stop_meter, so once this instance is
     * stopped, callAsynchronousTask cancels its new Timer and polling does not start again.
     */
    boolean doContinue = true;
    long timer_period;
    //Main view layout header
    private TextView pm_status, pm_name;
    //button to stop connection and exit
    private Button btn_pm_close;
    Button gauge_graphs;
    //Analog values
    LinearLayout pm_layout;
    private TextView[] meter_text_V = new TextView[3];
    private analog_Gauge meter_volt_1phase;
    private TextView[] meter_text_I = new TextView[3];
    private analog_Gauge meter_amp_1phase;
    ProgressBar pm_power, pm_Vthd, pm_Ithd;
    private TextView pm_kw_text, pm_kva_text, pm_Vthd_text, pm_Ithd_text;
    //values from BMS client
    double V = 0.0, I = 0.0, DC_Energy = 0.0, P_kw = 0.0;
    /**
     * TYPE indexes type_status and the alarm info arrays; CNTRL and INST copy controller and
     * instance for use as list indices, and ELEM is never reassigned here, so element 0 is always
     * read.
     */
    int TYPE = UC_commons.alarm_types.DC_Power_Meter;
    int CNTRL = 0;
    int INST = 0;
    int ELEM = 0;
    /**
     * Set in onCreateView from the status table, or 2500 when that read throws.
     */
    int LIMIT = 0; // max value for the current gauge
    int Excep = 0;
    /**
     * Counts realtime replies in a row that had no usable record; it is shown in the status text
     * and reset to 0 on the next good reply.
     */
    int counter = 0;
    /**
     * Stays 1 unless the status table holds another value; 2 turns on the power bar, the power
     * text and the power and energy graphs.
     */
    int datapackage_version = 1;
    Resources r;
    TableLayout pm_alarms;
    Drawable[] layers;
    /**
     * Timestamp of the latest realtime record, written by update_realtime's background step and
     * used as the x value for graph points and in the status text; it starts at epoch 0.
     */
    Date temp_date = new Date(0);
    /**
     * Switches the gauge texts from the _avg labels to the realtime labels; set true by the first
     * realtime update and never cleared in this class.
     */
    boolean realtime_connected = false;
    boolean is_charging = true;

    @Override
    public Context getFragmentContext() {
        return context;
    }

    /**
     * Factory method for this fragment class. Constructs a new fragment for
     * the given page number.
     */
    public static DC_pm_fragment create(int pageNumber) {
        DC_pm_fragment fragment = new DC_pm_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was built without create, so this line then
        // throws.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        ViewGroup rootView = (ViewGroup)
                inflater.inflate(R.layout.power_meter, container, false);
        context = getContext();
        //get specific controller and instance from selected group
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();
        //alarm table
        pm_alarms =  (TableLayout) rootView.findViewById(R.id.pm_alarms);
        // realtime connection
        CNTRL = controller;
        INST = instance;
        //determine if data package is old or new
        try {
            // type_status[TYPE][CNTRL][INST][0] holds rows whose field 1 is a value: row 0 gives
            // the version, row 1 the raw current limit, divided by status_scale_factor[1]. If the
            // version read succeeds and the limit read throws, the version is kept and LIMIT falls
            // back to 2500.
            datapackage_version = (Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(CNTRL).get(INST).get(0).get(0)[1];
            LIMIT = (int) (((Integer)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(CNTRL).get(INST).get(0).get(1)[1])/DC_Power_Meter_v2.status_scale_factor[1]);
        } catch (Exception e) {
            LIMIT = 2500; // incase package is old
        }
        //status
        pm_layout = (LinearLayout) rootView.findViewById(R.id.pm_layout);
        pm_layout.setEnabled(false);
        pm_status = (TextView) rootView.findViewById(R.id.pm_status);
        pm_name = (TextView) rootView.findViewById(R.id.pm_name);
        try {
            // A missing name entry throws here, and the name view is then removed from the layout
            // instead of showing blank.
            pm_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[TYPE].get(CNTRL).get(INST).alarm_type_name);
        } catch (Exception e) {
            pm_name.setVisibility(View.GONE);
        }
        //close button
        btn_pm_close = (Button) rootView.findViewById(R.id.btn_pm_close);
        btn_pm_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    stop_meter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //graph
        try {
            // Converts 16sp to pixels with this screen's metrics; the field is static, so the size
            // applies to every LineGraph built afterwards.
            LineGraph.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                    context.getResources().getDisplayMetrics());
            // graph objects
            voltageLineGraph = new LineGraph(getContext().getString(R.string.Trend_date),
                    "Voltage (V)",
                    new String[]{"Vdc"},
                    new int[]{Color.BLUE}, false, true, true);
            voltageGraphView = voltageLineGraph.getView(context);
            pm_chart_voltage = (LinearLayout) rootView.findViewById(R.id.pm_chart_voltage);
            pm_chart_voltage.addView(voltageGraphView);
            currentLineGraph = new LineGraph(getContext().getString(R.string.Trend_date),
                    "Current (A)",
                    new String[]{"Idc"},
                    new int[]{Color.GREEN}, false, true, true);
            currentGraphView = currentLineGraph.getView(context);
            // The current graph goes into the pm_chart_power container; the power and energy
            // graphs below go into pm_chart_add and pm_chart_add_2.
            pm_chart_current = (LinearLayout) rootView.findViewById(R.id.pm_chart_power);
            pm_chart_current.addView(currentGraphView);
            // use for new power meter model only
            if (datapackage_version == 2) {
                powerLineGraph = new LineGraph(getContext().getString(R.string.Trend_date),
                        "Power (10^3)",
                        new String[]{"kW"},
                        new int[]{Color.RED}, false, true, true);
                powerGraphView = powerLineGraph.getView(context);
                pm_chart_power = (LinearLayout) rootView.findViewById(R.id.pm_chart_add);
                pm_chart_power.addView(powerGraphView);
                energyLineGraph = new LineGraph(getContext().getString(R.string.Trend_date),
                        "Energy",
                        new String[]{"kWh"},
                        new int[]{Color.MAGENTA}, false, true, true);
                energyGraphView = energyLineGraph.getView(context);
                pm_chart_energy = (LinearLayout) rootView.findViewById(R.id.pm_chart_add_2);
                pm_chart_energy.addView(energyGraphView);
            }
        } catch (Exception e) {
            // A failure here is only logged and gauge setup still runs; a graph left null then
            // makes update_analog_realtime fall into its catch and show Error_updating.
            Log.e(UC_commons.TAG, "onCreateView: " + e.toString());
        }

        try {
            /** single phase meter */
            //Analog Voltage
            meter_text_V[0] = (TextView) rootView.findViewById(R.id.meter_text_V1);
            meter_text_V[1] = (TextView) rootView.findViewById(R.id.meter_text_V2);
            meter_text_V[2] = (TextView) rootView.findViewById(R.id.meter_text_V3);
            meter_text_V[1].setVisibility(View.INVISIBLE);
            meter_text_V[2].setVisibility(View.INVISIBLE);
            meter_volt_1phase = (analog_Gauge) rootView.findViewById(R.id.meter_volt_3phase);
            meter_volt_1phase.setSingleNeedle(true);
            meter_volt_1phase.setUnitsText("Voltage");
            meter_volt_1phase.setLabelConverter(new analog_Gauge.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    // Besides returning the label, this rewrites meter_text_V[0] from V each time
                    // the gauge asks for a label, tagged _avg until realtime data has arrived.
                    if (realtime_connected) {
                        meter_text_V[0].setText("Vdc = " + String.valueOf((int) V) + "V ");
                    } else {
                        meter_text_V[0].setText("Vdc_avg = " + String.valueOf((int) V) + "V ");
                    }
                    return String.valueOf(progress);
                }
            });
            //reference values
            meter_volt_1phase.setAnalog_max(1.3 * 52);
            meter_volt_1phase.setAnalog_min(0.7 * 52);
            meter_volt_1phase.addCriticalLowRange(0.7 * 52, 0.8 * 52);
            meter_volt_1phase.addWarningLowRange(0.8 * 52, 0.9 * 52);
            meter_volt_1phase.addColoredRange(0.9 * 52, 1.1 * 52, ContextCompat.getColor(context, R.color.green));
            meter_volt_1phase.addWarningHighRange(1.1 * 52, 1.2 * 52);
            meter_volt_1phase.addCriticalHighRange(1.2 * 52, 1.3 * 52);
            // V is still 0.0 here, so the needle sits at 0 until the averaged values arrive.
            meter_volt_1phase.setAnalog(V, 0);

            //Analog Current
            meter_text_I[0] = (TextView) rootView.findViewById(R.id.meter_text_I1);
            meter_text_I[1] = (TextView) rootView.findViewById(R.id.meter_text_I2);
            meter_text_I[2] = (TextView) rootView.findViewById(R.id.meter_text_I3);
            meter_text_I[1].setVisibility(View.INVISIBLE);
            meter_text_I[2].setVisibility(View.INVISIBLE);
            meter_amp_1phase = (analog_Gauge) rootView.findViewById(R.id.meter_amp_3phase);
            meter_amp_1phase.setSingleNeedle(true);
            meter_amp_1phase.setUnitsText("Current");
            meter_amp_1phase.setLabelConverter(new analog_Gauge.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    if (realtime_connected) {
                        if (is_charging) {
                            meter_text_I[0].setText("Idc = " + String.valueOf((int) I) + "A (charging)");
                        } else {
                            meter_text_I[0].setText("Idc = " + String.valueOf((int) I) + "A (discharging)");
                        }
                    } else {
                        if (is_charging) {
                            meter_text_I[0].setText("Idc_avg = " + String.valueOf((int) I) + "A (charging)");
                        } else {
                            meter_text_I[0].setText("Idc_avg = " + String.valueOf((int) I) + "A (discharging)");
                        }
                    }
                    return String.valueOf((int) progress);
                }
            });
            //reference values
            if (LIMIT < 100) {
                meter_amp_1phase.setMajorTickStep(100);
                meter_amp_1phase.setMinorTicks(10);
            } else {
                meter_amp_1phase.setMajorTickStep(LIMIT / 5);
                meter_amp_1phase.setMinorTicks(LIMIT/1000);
            }
            meter_amp_1phase.setAnalog_max(LIMIT);
            meter_amp_1phase.setAnalog_min(0);
            // Green covers 0–75% of LIMIT, warning 75–90% and critical 90–100%; for LIMIT 2500 the
            // band edges are 1875 and 2250.
            meter_amp_1phase.addColoredRange(0 * LIMIT, 0.75 * LIMIT, ContextCompat.getColor(context, R.color.green));
            meter_amp_1phase.addWarningHighRange(0.75 * LIMIT, 0.9 * LIMIT);
            meter_amp_1phase.addCriticalHighRange(0.9 * LIMIT, 1 * LIMIT);
            meter_amp_1phase.setAnalog(I, 0);

            //Power
            pm_kw_text = (TextView) rootView.findViewById(R.id.pm_kw_text);
            pm_kva_text = (TextView) rootView.findViewById(R.id.pm_kva_text);
            pm_power = (ProgressBar) rootView.findViewById(R.id.pm_power);
            // P_kw is 0.0 at this point, so the bar starts empty; version 1 hides all power
            // widgets with GONE, so they take no space.
            if (datapackage_version == 2) {
                pm_kva_text.setVisibility(View.INVISIBLE);
                pm_power.setProgress((int)P_kw);
                pm_power.setSecondaryProgress(0);
                pm_kw_text.setText("P = " + String.valueOf(P_kw) + "kW");
            } else {
                pm_kw_text.setVisibility(View.GONE);
                pm_kva_text.setVisibility(View.GONE);
                pm_power.setVisibility(View.GONE);
            }

            //THD values
            pm_Vthd_text = (TextView) rootView.findViewById(R.id.pm_Vthd_text);
            pm_Vthd = (ProgressBar) rootView.findViewById(R.id.pm_Vthd);
            // The harmonic distortion widgets in the shared layout are hidden for this DC meter in
            // every case.
            pm_Vthd.setVisibility(View.GONE);
            pm_Vthd_text.setVisibility(View.GONE);
            pm_Ithd_text = (TextView) rootView.findViewById(R.id.pm_Ithd_text);
            pm_Ithd = (ProgressBar) rootView.findViewById(R.id.pm_Ithd);
            pm_Ithd.setVisibility(View.GONE);
            pm_Ithd_text.setVisibility(View.GONE);

            // constants
            timer_period = 5000;

            //access all graphs
            gauge_graphs = (Button) rootView.findViewById(R.id.gauge_graphs);
            gauge_graphs.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Polling is stopped first, so no realtime reads run while the trend
                        // screen is open.
                        stop_meter();
                        //stuff to pass to trend
                        Intent intent = new Intent(context, Trend_Graph.class);
                        // The trend screen receives the keys in the order type, controller,
                        // instance, element, graph kind, package version.
                        intent.putExtra("PM_DATA", new int[]{TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Analog, datapackage_version});
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //request dc average values
            new request_avg_values().execute();

            //alarms
            Update_alarms();
        } catch (Exception e) {
            // Any failure in gauge or button setup leaves "Setup problem" in the status, but the
            // view is still returned so the page shows.
            pm_status.setText("Setup problem");
            Log.e(UC_commons.TAG, "onCreateView: "+e.toString());
        }
        //done
        return rootView;
    }

    /**
     * Rebuilds the alarm table from scratch each call: rows are removed, then one coloured row is
     * added per alarm that matches this controller and instance and passes the filter below.
     */
    private void Update_alarms() {
        //blank on start up
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
        pm_alarms.removeAllViews();
        // The list index here is UC_commons.selected_alarm_type, not TYPE.
        for (int ii=0; ii < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size() ; ii++ ) {
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(ii).alarm_BMS_controller
                    == controller && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(ii).alarm_BMS_instance
                    == instance) {
                //read alarm state
                short priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(ii).alarm_priority;
                // An alarm is shown only when alarm_cleared is below 100 and the priority is a
                // valid index into the colour array; priority 4 is shown only to MPT users.
                if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(ii).alarm_cleared < 100 && priority < UC_commons.alarm_priorities_colors.length && (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || priority != 4)) {
                    //set drawable
                    layers[0] = ContextCompat.getDrawable(context, UC_commons.alarm_priorities_drawable[priority]);
                    //create text view
                    TextView tv = new TextView(context);
                    // The row text comes from the name table indexed by alarm type and the alarm's
                    // BMS id.
                    tv.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(ii).alarm_BMS_id]);
                    tv.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[priority]));
                    tv.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[priority]));
                    tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    //create row
                    TableRow row = new TableRow(context);
                    row.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    //assign to table
                    pm_alarms.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    switch (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(ii).alarm_BMS_id) {
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void update_display() {
        // Called by the host to refresh alarms; gauges and graphs are left to the polling path.
        Update_alarms();
    }

    // polls the realtime values every timer_period while doContinue is set
    public void callAsynchronousTask() {
        // The Handler binds to the calling thread, which is the UI thread because this runs from
        // onPostExecute; Timer ticks run on the Timer's own thread, so posting moves the execute()
        // call onto the UI thread, which AsyncTask requires.
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Only the page on screen reads: the pages share the site's one realtime record
                        if (!getUserVisibleHint()) return;
                        try {
                            if (doContinue) {
                                // Each tick starts a fresh update_realtime, whether or not the one
                                // from the last tick has finished.
                                new update_realtime().execute();
                            } else {
                                // A tick that was already posted when polling stopped finds
                                // doContinue false and repeats the stop.
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // If stop_meter ran while the average request was still in flight, doContinue is already
        // false here. Then the new Timer is cancelled at once. Otherwise the first tick runs at
        // once, then one every timer_period ms.
        if (doContinue) {
            timer.schedule(doAsynchronousTask, 0, timer_period);
        } else {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops polling, so hidden pages do not keep reading the meter.
        stop_meter();
    }

    private void stop_meter() {
        // Cleared before cancelling, so a tick already posted to the Handler stops instead of
        // starting another read.
        doContinue = false;
        //cancel async task
        if (doAsynchronousTask != null) {
            doAsynchronousTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            // purge drops cancelled tasks from the Timer's queue.
            timer.purge();
        }
    }

    // updates the starter values
    public void update_avg_values() {
        try {
            // The layout is enabled once data is in hand.
            pm_layout.setEnabled(true);
            //average values
            V = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).DC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[0] / DC_Power_Meter_v2.analog_scale_factor[0];
            I = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).DC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[1] / DC_Power_Meter_v2.analog_scale_factor[1];
            if(datapackage_version == 2) {
                // The int cast drops the fraction of the averaged energy, e.g. 12.7
                // becomes 12.0. The averaged power and the realtime path keep
                // the fraction.
                P_kw = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).DC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[2] / DC_Power_Meter_v2.analog_scale_factor[2];
                DC_Energy = (int)(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).DC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[3] / DC_Power_Meter_v2.analog_scale_factor[3]);
            }
            //draw gauges
            meter_volt_1phase.setAnalog(V,0);
            // A negative current means discharging: -120 becomes I = 120 with is_charging false,
            // so the gauge, whose minimum is 0, shows the magnitude.
            if (I < 0) {
                I = I * -1;
                is_charging = false;
            } else {
                is_charging = true;
            }
            meter_amp_1phase.setAnalog(I, 0);
            if (datapackage_version == 2) {
                pm_power.setProgress((int)P_kw);
                // decimal places follow the scale factor
                pm_kw_text.setText("P_avg = " + String.format("%." + (int) (Math.log10(DC_Power_Meter_v2.analog_scale_factor[2])) + "f", P_kw) + DC_Power_Meter_v2.analog_units[2]);
            }
            //status
            pm_status.setText(context.getString(R.string.Date_avg)+ UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).DC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_datetime));
        } catch (Exception e){
            // Any failure here, such as a missing list entry, leaves the earlier readings on the
            // gauges and shows the error text.
            pm_status.setText(R.string.Error_updating);
            Log.e(UC_commons.TAG, "update_avg_values: "+e.toString());
        }
    }

    // updates the graphs, numerical values and gauge
    public void update_analog_realtime(){
        try {
            //set to true
            realtime_connected = true;
            pm_layout.setEnabled(true);
            //get values
            V = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0]/DC_Power_Meter_v2.analog_scale_factor[0];
            I = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1]/DC_Power_Meter_v2.analog_scale_factor[1];
            if(datapackage_version == 2) {
                P_kw = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2]/DC_Power_Meter_v2.analog_scale_factor[2];
                DC_Energy = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[3]/DC_Power_Meter_v2.analog_scale_factor[3];
            }
            //draw gauges
            meter_volt_1phase.setAnalog(V,0);
            if (I < 0) {
                I = I * -1;
                is_charging = false;
            } else {
                is_charging = true;
            }
            meter_amp_1phase.setAnalog(I, 0);
            // Points are placed at the record's own timestamp in ms, so graph time follows the
            // meter record rather than when the reply arrived.
            voltageLineGraph.addNewPoints(temp_date.getTime(), new double[]{V});
            currentLineGraph.addNewPoints(temp_date.getTime(), new double[]{I});
            if (datapackage_version == 2) {
                pm_power.setProgress((int)P_kw);
                // decimal places follow the scale factor
                pm_kw_text.setText("P = " + String.format("%." + (int) (Math.log10(DC_Power_Meter_v2.analog_scale_factor[2])) + "f", P_kw) + DC_Power_Meter_v2.analog_units[2]);
                powerLineGraph.addNewPoints(temp_date.getTime(), new double[]{P_kw});
                energyLineGraph.addNewPoints(temp_date.getTime(),new double[]{DC_Energy});
            }
            //refresh graphs
            voltageGraphView.repaint();
            currentGraphView.repaint();
            if (datapackage_version == 2) {
                powerGraphView.repaint();
                energyGraphView.repaint();
            }
            //status
            pm_status.setText(context.getString(R.string.Date_realtime)+ UC_commons.timeStampFormat.format(temp_date));
        } catch (Exception e){
            pm_status.setText(R.string.Error_updating);
            Log.e(UC_commons.TAG, "update_analog_realtime: "+e.toString());
        }
    }

    //AsyncTask class to read the average values
    private class request_avg_values extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... para) {
            int received = 0;
            //read average data; a false result from read_dc_meter counts as received
            try {
                if (!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_dc_meter(CNTRL, INST, (byte) datapackage_version)) {
                    received = 1;
                } else {
                    received = 0;
                }
            } catch (Exception e) {
            }
            // An exception leaves received at 0, so the averaged values are not drawn, but the
            // realtime check still runs.
            return received;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPreExecute() {
            pm_status.setText(R.string.Request_avg);
        }

        protected void onPostExecute(Integer received) {
            try {
                if (received == 1) {
                    update_avg_values();
                }
                //check if device supports realtime reading
                boolean temp = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0] != null &&
                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0].get(1).get(1).get(0).size() > 11 &&
                        1 == (Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0].get(1).get(1).get(0).get(11)[1];
                if (!temp) {
                    callAsynchronousTask();
                } else { //doesn't support it
                    stop_meter();
                    pm_status.setText("Not Supported");
                }
            } catch (Exception e) {
            }
        }
    }

    //AsyncTask class to read if connected
    private class update_realtime extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... para) {
            int received = 0;
            //real time read
            try {
                //get the values
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM, (byte) datapackage_version);
                // temp_date is written off the UI thread and read later in update_analog_realtime;
                // when the read throws, it keeps the previous time stamp.
                temp_date = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime;
                received = 1;
            } catch (Exception e) {
            }
            return received;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPreExecute() {
            //visible
            pm_status.setVisibility(View.VISIBLE);
            // The status shows Connecting on every poll, until onPostExecute replaces it with a
            // time stamp or a retry message.
            pm_status.setText(R.string.Connecting);
        }

        protected void onPostExecute(Integer received) {
            try {
                if (received == 1) {
                    // A reply is used only when the record exists, its time stamp is not before
                    // date_min_value and it reports connected; otherwise the retry counter grows.
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null && !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(UC_commons.date_min_value) && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                        //reset offline counter
                        counter = 0;
                        update_analog_realtime();// main update with realtime values
                    } else {
                        // Post-increment, so the first miss shows [0], the next [1], and so on
                        // until a good reply resets it.
                        pm_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                    }
                } else {
                    // The background read threw, so no realtime values were taken this tick;
                    // polling continues on the next tick.
                    pm_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            } catch (Exception e){
                pm_status.setText(context.getString(R.string.Request_realtime_excep));
            }
        }
    }
}
