/*
 * Shows one battery pack, picked by page number, as three dial gauges (voltage, current,
 * temperature), SOC and SOH bars, a status row and a list of active alarms, all read from the
 * shared UC_commons site data. onCreateView builds the gauges, draws the alarm and status tables
 * and fills the dials with stored averages. While the page is resumed and visible, a Timer posts
 * to a main-thread Handler, and each tick starts an update_realtime AsyncTask. That task asks the
 * site for realtime values in the background and, on success, overwrites the averages. The
 * doContinue flag and stop_meter gate the polling: pausing, hiding the page or pressing a button
 * stops it.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Battery_Pack;
import kva.co.za.mobile_BMS.Gauge.analog_Gauge;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

public class Battery_pack_fragment extends Fragment implements View.OnClickListener, Fragment_interface {
    public static final String ARG_PAGE = "page";
    /**
     * Polling gate read on every timer tick: when false, the next tick calls stop_meter instead of
     * starting a realtime read. onResume sets it back to true before rescheduling.
     */
    boolean doContinue = true;
    /**
     * TYPE, CNTRL, INST and ELEM form the key used to index the site's average, status and
     * realtime tables and to request realtime data. ELEM stays 0 in this class.
     */
    int TYPE = UC_commons.alarm_types.Battery_Pack;
    int CNTRL = 0;
    int INST = 0;
    int ELEM = 0;
    int LIMIT = 0;
    int Excep = 0;
    private int mPageNumber;
    Context context;
    Resources r;
    short controller;
    short instance;
    /**
     * Number of realtime polls in a row that gave no usable data, shown in brackets in the status
     * line. It is reset to 0 when a realtime update succeeds.
     */
    int counter = 0;
    TooltipWindow tipWindow;
    Timer timer;
    TimerTask doAsynchronousTask;
    /**
     * Delay in milliseconds between realtime polls, read only when callAsynchronousTask schedules
     * the timer. It is 5000 after onCreateView and becomes 3000 after the first successful
     * realtime update.
     */
    long timer_period;

    @Override
    public Context getFragmentContext() {
        return context;
    }

    //views
    TableLayout battery_pack_status;
    TextView battery_pack_realtime_status;
    ProgressBar battery_pack_SOC;
    ProgressBar battery_pack_SOH;
    TextView b_p_soc_text;
    TextView b_p_soh_text;
    TableLayout battery_pack_alarms;
    TextView battery_pack_name;
    TextView b_p_discharged;
    TextView b_p_analog_type;
    analog_Gauge b_p_voltage;
    analog_Gauge b_p_current;
    analog_Gauge b_p_temp;

    LinearLayout b_p_voltage_ll;
    TextView b_p_voltage_text;
    LinearLayout b_p_current_ll;
    TextView b_p_current_text;
    LinearLayout b_p_temp_ll;
    TextView b_p_temp_text;

    Button battery_pack_alarm_history;
    Button battery_pack_graphs;
    private Button battery_pack_realtime_close;

    /**
     * Latest decoded readings, shared by the update methods (which write them) and the gauge label
     * converters (which print them). All three start at 0.0, so the dials sit at 0 until averages
     * load.
     */
    double voltage;
    double current;
    double temperature;

    /**
     * Factory that stores the page number in the fragment arguments, so it survives when the
     * system recreates the fragment. onCreate reads it back.
     */
    public static Battery_pack_fragment create(int pageNumber) {
        Battery_pack_fragment fragment = new Battery_pack_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through create.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.battery_pack, container, false);
        context = getContext();
        // The page number indexes the user's selected controller and instance lists, so page n
        // shows the nth selected pack. An index outside those lists throws here.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();

        CNTRL = controller;
        INST = instance;

        battery_pack_status = (TableLayout) view.findViewById(R.id.battery_pack_status);
        battery_pack_realtime_status = (TextView) view.findViewById(R.id.battery_pack_realtime_status);
        battery_pack_SOC = (ProgressBar) view.findViewById(R.id.battery_pack_SOC);
        battery_pack_SOH = (ProgressBar) view.findViewById(R.id.battery_pack_SOH);
        b_p_soc_text = (TextView) view.findViewById(R.id.b_p_soc_text);
        b_p_soh_text = (TextView) view.findViewById(R.id.b_p_soh_text);
        battery_pack_alarms = (TableLayout) view.findViewById(R.id.battery_pack_alarms);
        battery_pack_name = (TextView) view.findViewById(R.id.battery_pack_name);
        b_p_discharged = (TextView) view.findViewById(R.id.b_p_discharged);
        b_p_analog_type = (TextView) view.findViewById(R.id.b_p_analog_type);


        // Title comes from the alarm-info table for the selected alarm type, looked up by
        // controller and instance.
        battery_pack_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);
        double rated_capacity;
        try {
            // Rated capacity sets the current gauge's scale. It is read as the integer raw value
            // at index 1 of status element 6 in status table 25, then divided by that element's
            // scale factor. Any failure, such as a missing entry or a null, falls back to 100.
            rated_capacity = ((int) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[25].get(controller).get(instance).get(0).get(6)[1])) / Battery_Pack.status_scale_factor[6];
        } catch (Exception exception) {
            rated_capacity = 100;
        }

        LIMIT = 100;


        b_p_voltage_ll = (LinearLayout) view.findViewById(R.id.b_p_voltage_ll);
        b_p_voltage_text = (TextView) view.findViewById(R.id.b_p_voltage_text);
        b_p_voltage = (analog_Gauge) view.findViewById(R.id.b_p_voltage);
        b_p_voltage.setSingleNeedle(true);
        b_p_voltage.setUnitsText(Battery_Pack.analog_units[2]);
        // Besides returning the tick label, the converter rewrites the voltage caption from the
        // voltage field. The caption therefore changes whenever the gauge asks for a label, not
        // when the field is assigned.
        b_p_voltage.setLabelConverter(new analog_Gauge.LabelConverter() {
            @Override
            public String getLabelFor(double progress, double maxProgress) {

                b_p_voltage_text.setText((Battery_Pack.analog_string_names[2] + "\r\n = " + String.format("%.2f", voltage) + " " + Battery_Pack.analog_units[2]));
                return String.valueOf((int) Math.round(progress));
            }
        });

        b_p_voltage.setMajorTickStep(10);
        b_p_voltage.setMinorTicks(4);
        // Voltage dial spans 30 to 70, major ticks every 10 with 4 minor ticks. Bands: critical
        // below 40, warning 40 to 44, green 44 to 57.7, warning 57.7 to 60, critical above 60.
        b_p_voltage.setAnalog_max(70f);
        b_p_voltage.setAnalog_min(30f);
        b_p_voltage.addCriticalLowRange(30f, 40f);
        b_p_voltage.addWarningLowRange(40f, 44f);
        b_p_voltage.addColoredRange(44f, 57.7, ContextCompat.getColor(context, R.color.green));
        b_p_voltage.addWarningHighRange(57.7, 60f);
        b_p_voltage.addCriticalHighRange(60f, 70f);
        b_p_voltage.setAnalog(voltage, 0);


        b_p_current_ll = (LinearLayout) view.findViewById(R.id.b_p_current_ll);
        b_p_current_text = (TextView) view.findViewById(R.id.b_p_current_text);
        b_p_current = (analog_Gauge) view.findViewById(R.id.b_p_current);
        b_p_current.setSingleNeedle(true);
        b_p_current.setUnitsText(Battery_Pack.analog_units[3]);
        b_p_current.setLabelConverter(new analog_Gauge.LabelConverter() {
            @Override
            public String getLabelFor(double progress, double maxProgress) {
                // Only a strictly positive current is captioned as charging, and zero counts as
                // discharging. The caption keeps the sign, for example -12.5 prints as
                // "Discharging ... = -12.50", while the needle shows the magnitude.
                if (current > 0) {
                    b_p_current_text.setText(("Charging " + Battery_Pack.analog_string_names[3] + "\r\n = " + String.format("%.2f", current) + " " + Battery_Pack.analog_units[3]));    
                }else{
                    b_p_current_text.setText(("Discharging " + Battery_Pack.analog_string_names[3] + "\r\n = " + String.format("%.2f", current) + " " + Battery_Pack.analog_units[3]));
                }
                
                return String.valueOf((int) Math.round(progress));
            }
        });

        // Scale is derived from rated capacity. With the fallback of 100: major tick 25, max 100,
        // green 0 to 90, warning 90 to 100, and a critical band from 100 to 110 that lies beyond
        // the set maximum.
        b_p_current.setMajorTickStep((rated_capacity/4));
        b_p_current.setMinorTicks(4);
        b_p_current.setAnalog_max(rated_capacity);
        b_p_current.setAnalog_min(0f);
        b_p_current.addColoredRange(0f, (rated_capacity*0.9), ContextCompat.getColor(context, R.color.green));
        b_p_current.addWarningHighRange((rated_capacity*0.9), rated_capacity);
        b_p_current.addCriticalHighRange(rated_capacity, (rated_capacity*1.1));
        b_p_current.setAnalog(current,0);



        b_p_temp_ll = (LinearLayout) view.findViewById(R.id.b_p_temp_ll);
        b_p_temp_text = (TextView) view.findViewById(R.id.b_p_temp_text);
        b_p_temp = (analog_Gauge) view.findViewById(R.id.b_p_temp);
        b_p_temp.setSingleNeedle(true);
        b_p_temp.setUnitsText(Battery_Pack.analog_units[4]);
        b_p_temp.setLabelConverter(new analog_Gauge.LabelConverter() {
            @Override
            public String getLabelFor(double progress, double maxProgress) {
                b_p_temp_text.setText((Battery_Pack.analog_string_names[4] + "\r\n = " + String.format("%.2f", temperature) + " " + Battery_Pack.analog_units[4]));
                return String.valueOf((int) Math.round(progress));
            }
        });


        // Temperature dial spans 0 to 60 with major ticks every 20. Bands: warning 0 to 5, green 5
        // to 50, warning 50 to 55, critical 55 to 60.
        b_p_temp.setMajorTickStep(20);
        b_p_temp.setMinorTicks(4);
        b_p_temp.setAnalog_max(60f);
        b_p_temp.setAnalog_min(0f);
        b_p_temp.addWarningLowRange(0f, 5f);
        b_p_temp.addColoredRange(5f, 50f, ContextCompat.getColor(context, R.color.green));
        b_p_temp.addWarningHighRange(50f, 55f);
        b_p_temp.addCriticalHighRange(55f, 60f);
        b_p_temp.setAnalog(temperature, 0);


        //some clickings
        battery_pack_graphs = (Button) view.findViewById(R.id.battery_pack_graphs);
        battery_pack_graphs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Polling is stopped before leaving for the graph screen, so no realtime task
                    // keeps firing against this hidden page.
                    stop_meter();
                    Intent i = new Intent(Battery_pack_fragment.this.getActivity(), Trend_Graph.class);
                    // Trend_Graph receives the pack key plus the graph kind as one int array:
                    // TYPE, CNTRL, INST, ELEM, then Analog for trends or Alarm for the history
                    // button below.
                    i.putExtra("PM_DATA", new int[]{TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Analog});
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        battery_pack_alarm_history = (Button) view.findViewById(R.id.battery_pack_alarm_history);
        battery_pack_alarm_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    stop_meter();
                    Intent i = new Intent(Battery_pack_fragment.this.getActivity(), Trend_Graph.class);
                    i.putExtra("PM_DATA", new int[]{TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Alarm});
                    startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        battery_pack_realtime_close = (Button) view.findViewById(R.id.battery_pack_realtime_close);
        battery_pack_realtime_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Close only stops polling and leaves the page open. Polling restarts on the
                    // next onResume while the page is visible.
                    stop_meter();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Alarms and status are drawn first, then the dials get stored averages. Realtime polling
        // is not started here: onResume runs after the view exists and schedules the timer.
        update_display();
        timer_period = 5000;
        update_avg_values();
        return view;
    }


    @Override
    public void update_display() {
        // The table is cleared and rebuilt from the site's full alarm list on every call, so
        // repeated calls do not stack rows.
        battery_pack_alarms.removeAllViews();
        // Scans every alarm of the selected type and keeps those whose controller and instance
        // equal this page's. Each kept alarm becomes a single-cell row coloured by its priority.
        for (int i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); i++) {
            if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_controller == controller) && (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_instance == instance)) //this is a device match
            {
                short aprio = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_priority;
                if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_cleared < 100) && (aprio < UC_commons.alarm_priorities_colors.length) && ((UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) || (aprio != 4))) // not cleared && in range && priority 4 only for MPT users
                {
                    TextView txt = new TextView(context);
                    txt.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id]);
                    txt.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[aprio]));
                    txt.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[aprio]));
                    txt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    TableRow tr = new TableRow(context);
                    tr.addView(txt, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    battery_pack_alarms.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        // The status row is refreshed on every display update.
        update_status();

    }

    public int getPageNumber() {
        return mPageNumber;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user is looking at polls. Offscreen pages of the pager are resumed
        // too, but their visible hint is false.
        if (getUserVisibleHint()) {
            doContinue = true;
            callAsynchronousTask();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change while the fragment stays resumed, as when the pager swipes. Becoming
        // visible reruns onResume to restart polling, and any other change stops it. This can be
        // called before onCreateView, which is why stop_meter null-checks the status view.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            // Fragment is no longer visible
            stop_meter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always stops the timer, so no task runs while the fragment is not in the
        // foreground.
        stop_meter();
    }

    @Override
    public void onClick(View view) {
        // Shows a tooltip holding the clicked view's tag text, unless a tooltip is already open.
        final String tag = (String) view.getTag();
        if (!tipWindow.isTooltipShown()) { // Do not open multiple tooltips
            tipWindow.showToolTip(view, tag, false);
        }
    }

    private void stop_meter() {
        // Clearing the flag first makes a tick that is already posted to the Handler stop instead
        // of starting a read.
        doContinue = false;
        if (doAsynchronousTask != null) {
            doAsynchronousTask.cancel();
        }
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so callAsynchronousTask builds a new
            // Timer each time; purge drops the cancelled tasks from its queue.
            timer.cancel();
            timer.purge();
        }
        // Null when this runs before the view is inflated, as from an early
        // setUserVisibleHint(false).
        if (battery_pack_realtime_status != null) {
            battery_pack_realtime_status.setText("meter stopped");
        }

    }

    public void callAsynchronousTask() {
        // The Handler is bound to the calling thread, the main thread here via onResume. That lets
        // Timer ticks hop back to it, since AsyncTask must be started from the UI thread.
        final Handler handler = new Handler();
        timer = new Timer();
         doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so all work is posted to the
                // Handler instead of touching views directly.
                handler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        try {
                            if (doContinue) {
                                new update_realtime().execute();
                            } else {
                                // Reached when stop_meter ran after this tick was queued; calling
                                // it again is harmless because each step is a cancel or a text
                                // set.
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }

                    }

                });
            }
        };
        // First tick runs immediately, then every timer_period ms. The period is fixed at this
        // call, so a later change to timer_period applies only on the next reschedule.
        if (doContinue) {
            timer.schedule(doAsynchronousTask, 0, timer_period);
        }
    }

    public void update_avg_values() {
        try {
            // Fills the page from the site's stored averages for this pack key. Each raw value is
            // divided by its Battery_Pack scale factor: index 2 voltage, 3 current, 4 temperature,
            // 0 SOC, 1 SOH, 5 the sixth named quantity. Any exception leaves the earlier values
            // and marks the header "Error [AVG]".
            b_p_analog_type.setText("[AVG]");
            battery_pack_realtime_status.setText("AVG:" + (UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime)));
            voltage = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[2] / Battery_Pack.analog_scale_factor[2];
            // A NaN reading leaves the needle where it was, but the field still holds NaN, so the
            // caption prints it.
            if (!Double.isNaN(voltage)) {
                b_p_voltage.setAnalog(voltage,0);
            }
            current = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[3] / Battery_Pack.analog_scale_factor[3] ;
            if (!Double.isNaN(current)) {
                // The current needle always gets the magnitude, for example -8.0 moves it to 8.0,
                // to match a dial that starts at 0.
                if (current > 0) {
                    b_p_current.setAnalog(current,0);
                }else{
                    b_p_current.setAnalog(-current,0);
                }
            }

            temperature = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[4] / Battery_Pack.analog_scale_factor[4];
            if (!Double.isNaN(temperature)) {
                b_p_temp.setAnalog(temperature,0);
            }


            double val = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[0] / Battery_Pack.analog_scale_factor[0];
            b_p_soc_text.setText(("SOC: " + String.format("%.2f", val) + " " + Battery_Pack.analog_units[0]));
            // The text is always updated, but the bar moves only for 0 to 100, truncated; for
            // example 87.6 sets progress 87 and 104 leaves the bar unchanged.
            if ((val >= 0) && (val <= 100)) {
                battery_pack_SOC.setProgress((int) val);
            }

            val = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[1] / Battery_Pack.analog_scale_factor[1];
            b_p_soh_text.setText(("SOH: " + String.format("%.2f", val) + " " + Battery_Pack.analog_units[1]));
            if ((val >= 0) && (val <= 100)) {
                battery_pack_SOH.setProgress((int) val);
            }

            val = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[5] / Battery_Pack.analog_scale_factor[5];
            b_p_discharged.setText(Battery_Pack.analog_string_names[5]+" : "+String.format("%.2f", val) + " " + Battery_Pack.analog_units[5]);


        } catch (Exception e) {
            b_p_analog_type.setText("Error [AVG]");
        }

    }

    public void update_status() {
        battery_pack_status.removeAllViews();

        // The loop covers only status element 6.
        for (int i =6; i<7; i++) {
            try {
                // A raw value other than 65535 is shown scaled, for example raw 480 with a scale
                // factor of 10 prints "48.00" plus the unit. A raw 65535 shows the element's third
                // entry (index 2) unscaled instead.
                if (((int) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(CNTRL).get(INST).get(0).get(i)[1])) != 65535) {
                    TextView txt = new TextView(context);
                    txt.setText(Battery_Pack.status_string_names[i] + " = " + String.format("%.2f", (int) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(CNTRL).get(INST).get(0).get(i)[1]) / Battery_Pack.status_scale_factor[i]) + " " + Battery_Pack.status_units[i]);
                    battery_pack_status.addView(txt, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1));
                } else {
                    TextView txt = new TextView(context);
                    txt.setText(Battery_Pack.status_string_names[i] + " = " + UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(CNTRL).get(INST).get(0).get(i)[2]);
                    battery_pack_status.addView(txt, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1));
                }
            } catch (Exception e) {
                // Any failure to read the status, such as a missing controller or instance entry,
                // replaces the row with one error line and ends the loop.
                TextView txt = new TextView(context);
                txt.setText("Error [STATUS]");
                battery_pack_status.addView(txt, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1));
                break;
            }
        }
    }


    @SuppressWarnings("unchecked")
    public void update_analog_realtime() {
        try {
            // Same decoding as update_avg_values, but from the site's single Analog_realtime
            // record, with its timestamp as the status text. On success it shortens timer_period
            // to 3000 ms for the next time polling is scheduled. On any exception the header shows
            // "Error [REALTIME]".
            b_p_analog_type.setText("[REALTIME]");
            battery_pack_realtime_status.setText((UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime)));
            voltage = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2] / Battery_Pack.analog_scale_factor[2];
            if (!Double.isNaN(voltage)) {
                b_p_voltage.setAnalog(voltage,0);
            }
            current = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[3] / Battery_Pack.analog_scale_factor[3] ;
            if (!Double.isNaN(current)) {
                if (current > 0){
                    b_p_current.setAnalog(current,0);
                }else{
                    b_p_current.setAnalog(-current,0);
                }
            }

            temperature = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[4] / Battery_Pack.analog_scale_factor[4];
            if (!Double.isNaN(temperature)) {
                b_p_temp.setAnalog(temperature,0);
            }




            double val = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] / Battery_Pack.analog_scale_factor[0];
            b_p_soc_text.setText(("SOC: " + String.format("%.2f", val) + " " + Battery_Pack.analog_units[0]));
            if ((val >= 0) && (val <= 100)) {
                battery_pack_SOC.setProgress((int) val);
            }


            val = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] / Battery_Pack.analog_scale_factor[1];
            b_p_soh_text.setText(("SOH: " + String.format("%.2f", val) + " " + Battery_Pack.analog_units[1]));
            if ((val >= 0) && (val <= 100)) {
                battery_pack_SOH.setProgress((int) val);
            }


            val = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[5] / Battery_Pack.analog_scale_factor[5];
            b_p_discharged.setText(Battery_Pack.analog_string_names[5]+" : "+String.format("%.2f", val) + " " + Battery_Pack.analog_units[5]);

            //change interval now that connected
            timer_period = 3000;

        } catch (Exception e) {
            b_p_analog_type.setText("Error [REALTIME]");
        }
    }


    /**
     * One poll: the header shows Connecting, the realtime read runs off the UI thread, then the
     * result is applied back on the UI thread. A fresh instance is created per tick because an
     * AsyncTask can execute only once.
     */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int rslt = 0;
            try {
                // The outcome is reduced to a flag: 1 if read_realtime_new returned normally, 0 if
                // it threw.
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM);
                rslt = 1;
            } catch (Exception e) {
                rslt = 0;
            }
            return rslt;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
            battery_pack_realtime_status.setText(R.string.Connecting);
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (result == 1) {

                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {
                        // Data is accepted only if its timestamp is not earlier than
                        // Util.addDays(new Date(), -1) and the record is marked connected.
                        // Otherwise the user sees a request message with the retry count.
                        if ((!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1))) && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                            update_analog_realtime();
                            counter = 0;
                        } else {
                            // Post-increment shows the count before it rises, so the first miss
                            // shows [0], the next [1].
                            battery_pack_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + (counter++) + "]");
                        }
                    } else {
                        battery_pack_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + (counter++) + "]");
                    }
                } else {
                    // A failed read ends polling entirely, instead of retrying on the next tick.
                    stop_meter();
                }
            } catch (Exception e) {
                stop_meter();
            }
        }
    }

}
