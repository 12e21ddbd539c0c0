/*
 * Shows one AC power meter as two three-phase gauges (voltage and current), a kW/kVA bar, voltage
 * and current THD bars, and three trend charts. onCreate reads six indices from the "PM_DATA"
 * extra, sizes the widgets from LIMIT, and starts request_avg_values. When that task finishes, it
 * shows the stored averages and then starts a Timer that posts an update_realtime task to the main
 * thread every 5 s. Each valid real-time read overwrites the shared measurement fields, plots a
 * point on each chart, and switches the gauge labels from "_avg" to live wording. stop_meter
 * clears doContinue and cancels the timer; it runs on pause, on close and before the trend graph
 * opens.
 */
package kva.co.za.mobile_BMS.Gauge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.BMS_models.AC_Power_Meter;
import kva.co.za.mobile_BMS.BMS_models.DC_Power_Meter;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms_info;
import kva.co.za.mobile_BMS.Models.BMS_client_site_analog;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.analog_graph.LineGraph;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

import org.achartengine.GraphicalView;

public class power_meter extends AppCompatActivity {

    Context context;

    ProgressBar pm_power;
    private TextView pm_kw_text;
    private TextView pm_kva_text;
    ProgressBar pm_Vthd;
    private TextView pm_Vthd_text;
    ProgressBar pm_Ithd;
    private TextView pm_Ithd_text;
    Button gauge_graphs;

    private analog_Gauge meter_volt_3phase;
    private analog_Gauge meter_amp_3phase;
    private TextView pm_name;
    private TextView pm_status;
    private Button btn_pm_close;
    /**
     * One text label per phase, rewritten from V1..V3 each time the voltage gauge's label
     * converter is asked for a label; meter_text_I does the same for I1..I3.
     */
    private TextView[] meter_text_V=new TextView[3];
    private TextView[] meter_text_I=new TextView[3];

    private LineGraph voltageLineGraph;
    private GraphicalView voltageGraphView;

    private LineGraph currentLineGraph;
    private GraphicalView currentGraphView;

    private LineGraph powerLineGraph;
    private GraphicalView powerGraphView;

    LinearLayout pm_chart_voltage;
    LinearLayout pm_chart_current;
    LinearLayout pm_chart_power;
    LinearLayout pm_layout;

    /**
     * Measurement fields shared by update_avg_values, update_analog_realtime and the gauges' label
     * converters, all on the main thread; they start at zero so the first draw shows empty gauges
     * and bars.
     */
    double V1=0;
    double V2=0;
    double V3=0;
    double I1=0;
    double I2=0;
    double I3=0;
    int P_kw_max=0;
    int S_kva_max=0;
    int P_kw=0;
    int S_kva=0;
    double THD_v=0;
    double THD_i=0;

    /**
     * Filled from the "PM_DATA" array in this order; CNTRL, INST and ELEM index the site's meter
     * data, and LIMIT sets the current gauge's full scale and the power bar's maximum.
     */
    int TYPE=0;
    int CNTRL=0;
    int INST=0;
    int ELEM=0;
    int LIMIT=0;
    int Excep=0;
    /**
     * Number of consecutive polls without valid real-time data, shown in brackets in the status
     * line and reset to 0 on the next valid read.
     */
    int counter=0;

    Date analog_date;
    /**
     * Passed as a byte to read_realtime_new on every poll.
     */
    int datapackage_version=1;

    long timer_period;
    Timer timer;
    TimerTask doAsynchronousTask;
    /**
     * Cleared only by stop_meter and checked on every timer tick and before the timer is
     * scheduled, so once false, polling cannot restart in this activity instance.
     */
    boolean doContinue = true;

    /**
     * Both start at the epoch; realtime_date is replaced by each background read, and temp_date
     * copies it as the x value for the chart points.
     */
    Date temp_date = new Date(0);
    Date realtime_date = new Date(0);

    /**
     * Chooses the label wording in the converters; it is set true by the first real-time update
     * and nothing here sets it back.
     */
    boolean realtime_connected=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_meter);

        //get string resources
        getResources();

        //retrieve the intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        context=getBaseContext();

        // Expected layout is {TYPE, CNTRL, INST, ELEM, LIMIT, Excep}, so a non-null array needs at
        // least six entries.
        int[] tempIndices=extras.getIntArray("PM_DATA");

        if (tempIndices!=null){
            TYPE=tempIndices[0];
            CNTRL=tempIndices[1];
            INST=tempIndices[2];
            ELEM=tempIndices[3];
            LIMIT=tempIndices[4];
            Excep=tempIndices[5];
        }else{
            TYPE=0;
            CNTRL=0;
            INST=0;
            ELEM=0;
            LIMIT=0;
        }

        pm_layout=(LinearLayout) this.findViewById(R.id.pm_layout);
        // Stays disabled until update_avg_values or update_analog_realtime enables it.
        pm_layout.setEnabled(false);

        String meter_name="Not defined";
        BMS_client_site_alarms_info BMS_client_site_alarms_info_temp;

        try {
            // The title comes from alarm-info group 8 at [CNTRL][INST]; any missing index or null
            // leaves "Not defined".
            BMS_client_site_alarms_info_temp=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL).get(INST);
            meter_name=BMS_client_site_alarms_info_temp.alarm_type_name;
        }
        catch (Exception e1){}

        getSupportActionBar().setTitle(meter_name);

        pm_status=(TextView) this.findViewById(R.id.pm_status);
        pm_name=(TextView) this.findViewById(R.id.pm_name);
        pm_name.setVisibility(View.GONE);

        //buttons
        btn_pm_close = (Button) this.findViewById(R.id.btn_pm_close);
        // Stopping the meter before finish prevents the timer from posting further tasks against a
        // finishing activity.
        btn_pm_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stop_meter();
                    finish();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {
            //Graphs
            LineGraph.textSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,16,context.getResources().getDisplayMetrics());
            voltageLineGraph = new LineGraph(getBaseContext().getString(R.string.Trend_date), "Voltage (V)", new String[]{"V1","V2","V3"},new int[]{Color.RED, Color.BLUE, Color.GREEN},false,true,true);
            voltageGraphView = voltageLineGraph.getView(context);
            pm_chart_voltage = (LinearLayout) this.findViewById(R.id.pm_chart_voltage);
            pm_chart_voltage.addView(voltageGraphView);

            currentLineGraph = new LineGraph(getBaseContext().getString(R.string.Trend_date), "Current (A)", new String[]{"I1","I2","I3"},new int[]{Color.RED, Color.BLUE, Color.GREEN},false,true,true);
            currentGraphView = currentLineGraph.getView(context);
            // The current chart goes into the container with id pm_chart_power, and the power
            // chart into pm_chart_add.
            pm_chart_current = (LinearLayout) this.findViewById(R.id.pm_chart_power);
            pm_chart_current.addView(currentGraphView);

            powerLineGraph = new LineGraph(getBaseContext().getString(R.string.Trend_date), "Power (10^3)", new String[]{"kVA","kW"},new int[]{Color.RED, Color.BLUE},false,true,true);
            powerGraphView = powerLineGraph.getView(context);
            pm_chart_power = (LinearLayout) this.findViewById(R.id.pm_chart_add);
            pm_chart_power.addView(powerGraphView);
        }
        catch (Exception e){}

        try {
            //Analog gauges
            meter_text_V[0]=(TextView) this.findViewById(R.id.meter_text_V1);
            meter_text_V[1]=(TextView) this.findViewById(R.id.meter_text_V2);
            meter_text_V[2]=(TextView) this.findViewById(R.id.meter_text_V3);

            meter_volt_3phase = (analog_Gauge) this.findViewById(R.id.meter_volt_3phase);
            meter_volt_3phase.setUnitsText("Voltage");
            meter_volt_3phase.setLabelConverter(new analog_Gauge.LabelConverter() {

                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    // Values are truncated by the int cast, e.g. 229.8 displays as "V1 = 229V ";
                    // until the first real-time update, the labels carry the "_avg" suffix.
                    if (realtime_connected) {
                        meter_text_V[0].setText("V1 = " + String.valueOf((int) V1) + "V ");
                        meter_text_V[1].setText("V2 = " + String.valueOf((int) V2) + "V ");
                        meter_text_V[2].setText("V3 = " + String.valueOf((int) V3) + "V ");
                    }else{
                        meter_text_V[0].setText("V1_avg = " + String.valueOf((int) V1) + "V ");
                        meter_text_V[1].setText("V2_avg = " + String.valueOf((int) V2) + "V ");
                        meter_text_V[2].setText("V3_avg = " + String.valueOf((int) V3) + "V ");
                    }
                    // The progress is returned as a raw double here, while the current gauge's
                    // converter casts it to int first.
                    return String.valueOf(progress);
                }
            });
            // The scale is built around 230 V: 195.5 to 264.5, with critical low 195.5–207,
            // warning low 207–218.5, green 218.5–241.5, warning high 241.5–253 and critical high
            // 253–264.5.
            meter_volt_3phase.setAnalog_max(230*1.15);
            meter_volt_3phase.setAnalog_min(230*0.85);
            meter_volt_3phase.addCriticalLowRange(230*0.85,230*0.9);
            meter_volt_3phase.addWarningLowRange(230*0.9,230*0.95);
            meter_volt_3phase.addColoredRange(230*0.95,230*1.05, ContextCompat.getColor(context,R.color.green)); //set color
            meter_volt_3phase.addWarningHighRange(230*1.05,230*1.1);
            meter_volt_3phase.addCriticalHighRange(230*1.1,230*1.15);
            meter_volt_3phase.setAnalogs(V1,V2,V3);

            meter_text_I[0]=(TextView) this.findViewById(R.id.meter_text_I1);
            meter_text_I[1]=(TextView) this.findViewById(R.id.meter_text_I2);
            meter_text_I[2]=(TextView) this.findViewById(R.id.meter_text_I3);

            meter_amp_3phase = (analog_Gauge) this.findViewById(R.id.meter_amp_3phase);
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
                    return String.valueOf((int) progress);
                }
            });
            // Below 100 the ticks are fixed; otherwise integer division gives the steps, e.g.
            // LIMIT 250 gives a major step of 50 and 5 minor ticks, and LIMIT 120 gives 24 and 2.
            if (LIMIT<100) {
                meter_amp_3phase.setMajorTickStep(10);
                meter_amp_3phase.setMinorTicks(1);
            }else{
                meter_amp_3phase.setMajorTickStep((int)(LIMIT/5));
                meter_amp_3phase.setMinorTicks((int)(LIMIT/50));
            }
            meter_amp_3phase.setAnalog_max(LIMIT);
            meter_amp_3phase.setAnalog_min(0);
            // The bands are fractions of LIMIT: green to 75%, warning to 90%, critical to 100%;
            // e.g. LIMIT 200 gives 0–150, 150–180 and 180–200.
            meter_amp_3phase.addColoredRange(0,LIMIT*0.75,ContextCompat.getColor(context,R.color.green));
            meter_amp_3phase.addWarningHighRange(LIMIT*0.75,LIMIT*0.9);
            meter_amp_3phase.addCriticalHighRange(LIMIT*0.9,LIMIT*1);
            meter_amp_3phase.setAnalogs(I1,I2,I3);

            // Truncated to int, e.g. LIMIT 100 gives 100*230*1.2/1000 = 27.6, so 27; kW (primary)
            // and kVA (secondary) share this one bar maximum.
            S_kva_max = (int) (LIMIT*230*1.2/1000); //(Per phase P)*1.2

            //kW, kVA and THD_V/I bars
            pm_kw_text= (TextView) this.findViewById(R.id.pm_kw_text);
            pm_kva_text= (TextView) this.findViewById(R.id.pm_kva_text);
            pm_power=(ProgressBar) this.findViewById(R.id.pm_power);
            pm_power.setMax(S_kva_max);
            pm_power.setProgress(P_kw);
            pm_power.setSecondaryProgress(S_kva);
            pm_kw_text.setText("P = " + String.valueOf(P_kw) + "kW");
            pm_kva_text.setText("S = " + String.valueOf(S_kva) + "kVA");

            pm_Vthd_text= (TextView) this.findViewById(R.id.pm_Vthd_text);
            pm_Vthd=(ProgressBar) this.findViewById(R.id.pm_Vthd);
            // Voltage THD is drawn on a 0–10 scale and current THD on 0–100; only the integer part
            // of each percentage reaches the bar.
            pm_Vthd.setMax(10);
            pm_Vthd.setProgress((int)THD_v);
            pm_Vthd.setSecondaryProgress(0);

            pm_Ithd_text= (TextView) this.findViewById(R.id.pm_Ithd_text);
            pm_Ithd=(ProgressBar) this.findViewById(R.id.pm_Ithd);
            pm_Ithd.setMax(100);
            pm_Ithd.setProgress((int)THD_i);
            pm_Ithd.setSecondaryProgress(0);

            // This must be set before callAsynchronousTask schedules the timer, which happens only
            // after the average request started below completes.
            timer_period=5000; // set timers to 5s.

            //buttons
            gauge_graphs = (Button) this.findViewById(R.id.gauge_graphs);
            // Polling stops before the trend graph opens; the fifth entry sent is the graph type,
            // where the incoming array had LIMIT.
            gauge_graphs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stop_meter();
                        Intent intent=new Intent(context, Trend_Graph.class);
                        int[] tempIndices=new int[]{TYPE,CNTRL,INST,ELEM, UC_commons.graph_type.Analog};
                        intent.putExtra("PM_DATA",tempIndices); //send indices to the trend graph
                        startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // do some data requests and populate the listings with data
            request_avg_values read_avg_values= new request_avg_values();
            // This starts the chain: the averages are read first, and their onPostExecute then
            // starts real-time polling.
            read_avg_values.execute();
        }
        catch (Exception e){
            // If setup fails before the average request starts, polling never begins, and the
            // status line keeps this message.
            pm_status.setText("Setup problem");
        }
    }

    //timer to fetch real-time data periodically
    public void callAsynchronousTask() {
        // Created on the main thread (callAsynchronousTask is called from onPostExecute), so each
        // tick's Runnable runs there, where AsyncTask.execute has to be called.
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Every tick starts a fresh update_realtime without checking whether
                            // the previous one has finished.
                            if (doContinue) {
                                update_realtime max_devices = new update_realtime();
                                max_devices.execute();
                            }
                            else {
                                // A tick that arrives after the flag was cleared cancels the timer
                                // itself.
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // If stop_meter already ran, for example onPause before the average request finished, the
        // timer is created but cancelled instead of scheduled.
        if (doContinue) {
            // Delay 0 means the first poll runs at once, then every timer_period milliseconds.
            timer.schedule(doAsynchronousTask, 0, timer_period);
        } else {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stop_meter();
    }

    /**
     * Can run repeatedly; the null checks cover calls made before callAsynchronousTask created the
     * timer and task.
     */
    private void stop_meter(){
        doContinue=false;

        if(doAsynchronousTask!=null){
            doAsynchronousTask.cancel();
        }
        if(timer!=null) {
            timer.cancel();
            // purge drops the cancelled task from the timer's queue.
            timer.purge();
        }
    }

    /**
     * Reads the averaged record at [CNTRL][INST][ELEM] for the selected site and divides each raw
     * value by the AC scale factor with the same index: 0–2 voltages, 3–5 currents, 9 kW, 8 kVA,
     * 13 current THD, 12 voltage THD; e.g. with a factor of 10, a raw 2305 becomes 230.5.
     */
    public void update_avg_values(){
        try {
            pm_layout.setEnabled(true);
            V1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[0] / AC_Power_Meter.analog_scale_factor[0]; //Phase voltage
            V2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[1] / AC_Power_Meter.analog_scale_factor[1]; //Phase voltage
            V3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[2] / AC_Power_Meter.analog_scale_factor[2]; //Phase voltage
            I1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[3] / AC_Power_Meter.analog_scale_factor[3]; //Phase current
            I2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[4] / AC_Power_Meter.analog_scale_factor[4]; //Phase current
            I3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[5] / AC_Power_Meter.analog_scale_factor[5]; //Phase current
            // kW and kVA are truncated to int because the progress bar only takes whole numbers.
            P_kw = (int) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[9] / AC_Power_Meter.analog_scale_factor[9]);
            S_kva = (int) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[8] / AC_Power_Meter.analog_scale_factor[8]);
            THD_i = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[13] / AC_Power_Meter.analog_scale_factor[13];
            THD_v = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_values_avg[12] / AC_Power_Meter.analog_scale_factor[12];

            meter_volt_3phase.setAnalogs(V1,V2,V3);
            meter_amp_3phase.setAnalogs(I1,I2,I3);
            pm_power.setProgress(P_kw);
            pm_power.setSecondaryProgress(S_kva);
            pm_Ithd.setProgress((int)THD_i);
            pm_Vthd.setProgress((int)THD_v);
            pm_kw_text.setText("P_avg = " +  String.valueOf(P_kw) + "kW");
            pm_kva_text.setText("S_avg = " +  String.valueOf(S_kva) + "kVA");
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            pm_Vthd_text.setText("Vthd = " +  String.format("%.2f",THD_v) + "%");
            pm_Ithd_text.setText("Ithd = " +  String.format("%.2f",THD_i) + "%");

            pm_status.setText(context.getString(R.string.Date_avg) + UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).AC_power_meter_current_all.get(CNTRL).get(INST).get(ELEM).analog_datetime));
        }
        catch (Exception e){
            // Any failure lands here; fields assigned before the failing step keep their new
            // values while the widgets may still show old ones.
            pm_status.setText(R.string.Error_updating);
        }
    }

    /**
     * Uses the same index-to-quantity mapping and scale factors as update_avg_values, but on the
     * site's Analog_realtime values; it also appends chart points and sets realtime_connected.
     */
    public void update_analog_realtime(){
            try {
                pm_layout.setEnabled(true);
                realtime_connected=true;
                V1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] / AC_Power_Meter.analog_scale_factor[0]; //Phase voltage
                V2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] / AC_Power_Meter.analog_scale_factor[1]; //Phase voltage
                V3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2] / AC_Power_Meter.analog_scale_factor[2]; //Phase voltage
                I1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[3] / AC_Power_Meter.analog_scale_factor[3]; //Phase current
                I2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[4] / AC_Power_Meter.analog_scale_factor[4]; //Phase current
                I3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[5] / AC_Power_Meter.analog_scale_factor[5]; //Phase current
                P_kw = (int) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[9] / AC_Power_Meter.analog_scale_factor[9]);
                S_kva = (int) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[8] / AC_Power_Meter.analog_scale_factor[8]);
                THD_i = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[13] / AC_Power_Meter.analog_scale_factor[13];
                THD_v = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[12] / AC_Power_Meter.analog_scale_factor[12];

                meter_volt_3phase.setAnalogs(V1,V2,V3);
                meter_amp_3phase.setAnalogs(I1,I2,I3);

                pm_power.setProgress(P_kw);
                pm_power.setSecondaryProgress(S_kva);
                pm_Ithd.setProgress((int)THD_i);
                pm_Vthd.setProgress((int)THD_v);
                pm_kw_text.setText("P = " +  String.valueOf(P_kw) + "kW");
                pm_kva_text.setText("S = " +  String.valueOf(S_kva) + "kVA");
                pm_Vthd_text.setText("Vthd = " +  String.format("%.2f",THD_v) + "%");
                pm_Ithd_text.setText("Ithd = " +  String.format("%.2f",THD_i) + "%");

                // The x coordinate is realtime_date in epoch milliseconds, as captured by the
                // background read; the power series order S then P matches the "kVA","kW" legend.
                temp_date=realtime_date;
                voltageLineGraph.addNewPoints(temp_date.getTime(),new double[]{V1,V2,V3});
                currentLineGraph.addNewPoints(temp_date.getTime(),new double[]{I1,I2,I3});
                powerLineGraph.addNewPoints(temp_date.getTime(),new double[]{S_kva,P_kw});

                // Without a repaint, the new points would not show until the views redraw for some
                // other reason.
                voltageGraphView.repaint();
                currentGraphView.repaint();
                powerGraphView.repaint();

                pm_status.setText(context.getString(R.string.Date_realtime)+UC_commons.timeStampFormat.format(realtime_date));
            }
            catch (Exception e){
                pm_status.setText(R.string.Error_updating);
            }
    }

    /**
     * Reads only V1 and I1 (indices 0 and 1, DC scale factors); V2, V3, I2, I3, P_kw and S_kva
     * keep whatever values they already hold.
     */
    public void update_analog_DC_meters(){
        analog_date=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime;
        V1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] / DC_Power_Meter.analog_scale_factor[0]; //Line voltage
        I1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] / DC_Power_Meter.analog_scale_factor[1]; //Line current
        meter_volt_3phase.setAnalogs(V1,V2,V3);
        meter_amp_3phase.setAnalogs(I1,I2,I3);
        pm_power.setProgress(P_kw);
        pm_power.setSecondaryProgress(S_kva);
        pm_kw_text.setText("P = " +  String.valueOf(P_kw) + "kW");
        pm_kva_text.setText("S = " +  String.valueOf(S_kva) + "kVA");
    }

    /**
     * Polls one real-time reading: the network read runs in doInBackground, and onPostExecute
     * decides on the main thread whether the result is shown.
     */
    private class update_realtime extends AsyncTask<Integer,Integer,Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            int temp=0;
            try {
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM,(byte) datapackage_version);
                // realtime_date is written on the background thread and read afterwards in
                // onPostExecute and update_analog_realtime.
                realtime_date=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime;
                temp=1;
            } catch (Exception e) {
            }
            // A result of 1 means the read and date fetch completed without an exception; 0 means
            // something threw.
            return temp;
        }

        @Override
        protected void onPreExecute() {
            //show the view
            pm_status.setVisibility(View.VISIBLE);
            pm_status.setText(R.string.Connecting);
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (result==1) {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime!=null){
                        // Data counts as valid only if its date is not before
                        // UC_commons.date_min_value and the realtime record reports connected;
                        // post-increment makes the first miss show "[0]", the next "[1]", and so
                        // on.
                        if (!realtime_date.before(UC_commons.date_min_value) && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                            //valid realtime data and client site connected
                            counter = 0;
                            update_analog_realtime();
                        } else {
                            pm_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                        }
                    }else {
                        pm_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                    }
                } else {
                    // This message appears only when the background read threw, which is distinct
                    // from a read that succeeded but returned stale or disconnected data.
                    pm_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            }
            catch (Exception e){
                pm_status.setText(context.getString(R.string.Request_realtime_excep));
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

    }

    /**
     * Loads the stored averages once at startup; read_ac_meter is queried with CNTRL and INST
     * only, and the result is 1 exactly when it returns false.
     */
    private class request_avg_values extends AsyncTask<Integer,Integer,Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            int temp=0;
            try {
                if (!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_ac_meter(CNTRL, INST)) {
                    temp = 1; //populate listings
                }
            } catch (Exception e) {
            }
            return temp;
        }

        @Override
        protected void onPreExecute() {
            pm_status.setText(R.string.Request_avg);
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (result==1) {
                   // The averages are shown only for result 1; a failure inside update_avg_values
                   // is reported in the status line by that method.
                   update_avg_values();
                }
                // Polling is started whatever the average request returned, so the screen moves on
                // to real-time data even without averages.
                callAsynchronousTask();
            }
            catch (Exception e){
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

    }

}
