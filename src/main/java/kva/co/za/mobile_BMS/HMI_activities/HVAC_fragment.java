/*
 * Shows one HVAC unit of the selected site. The unit is picked by the page number, which indexes
 * the selected controller and instance lists in UC_commons. onCreateView binds the views, draws
 * the alarm indicators, the alarm rows and the decoded status word through update_display, and
 * fills the humidity and temperature texts from stored averages through update_avg_values. While
 * the page is both resumed and visible, callAsynchronousTask runs a Timer whose ticks post to the
 * main thread and start an update_realtime task, which requests a realtime reading and shows it
 * when it is recent and connected. stop_meter ends polling; it runs on pause, when the page is
 * hidden, and before any button action.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.HVAC;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * Implements View.OnClickListener so that taps on the indicator images show tooltips, and
 * Fragment_interface through getFragmentContext.
 */
public class HVAC_fragment extends Fragment implements View.OnClickListener, Fragment_interface {

    /**
     * Key under which create stores the page number in the arguments bundle; onCreate reads it
     * back under the same key.
     */
    public static final String ARG_PAGE = "HVAC";

    /**
     * Index into UC_commons.selected_cntrl_list and selected_inst_list, read from the arguments in
     * onCreate.
     */
    private int mPageNumber;
    private Button hvac_realtime_close;
    Button hvac_graphs, hvac_alarm_history;

    /**
     * Polling switch, cleared by stop_meter and set again by onResume; a timer tick that finds it
     * false calls stop_meter instead of starting a request.
     */
    boolean doContinue = true;

    /**
     * Identity of the viewed element, passed to read_realtime_new and to Trend_Graph; CNTRL and
     * INST are copied from controller and instance in onCreateView, and ELEM stays 0 in this code.
     */
    int TYPE = UC_commons.alarm_types.HVAC;
    int CNTRL = 0;
    int INST = 0;
    int ELEM = 0;
    int LIMIT = 0;
    int Excep = 0;
    /**
     * Number of consecutive polls without a usable realtime reading; it is shown in the status
     * text and reset to 0 after a successful display.
     */
    int counter = 0;

    short controller, instance;

    /**
     * Period in milliseconds for the polling timer; it is read only when callAsynchronousTask
     * schedules the timer, so a change takes effect at the next schedule.
     */
    long timer_period;
    Context context;
    Resources resources;
    Timer timer;
    Date analog_date;

    TooltipWindow tipWindow;

    TextView hvac_name, hvac_realtime_status, hvac_return_text, hvac_supply_text, hvac_return_humid;
    ImageView hvac_return_temp, hvac_supply_temp, hvac_supply_humid, hvac_elem, hvac_maintenance,
            hvac_communication, hvac_free_cooling_alarm;
    ListView hvac_status;
    TimerTask doAsynchronousTask;
    LayerDrawable layerDrawable;
    /**
     * Layers for the indicator images: index 0 is the background (the normal drawable, or an alarm
     * priority drawable) and index 1 is the icon; a new LayerDrawable is built each time an image
     * changes.
     */
    Drawable[] layers;
    /**
     * Backing list of the hvac_status adapter; update_display clears it and fills it again.
     */
    List<String> active_status;
    TableLayout hvac_alarms;

    @Override
    public Context getFragmentContext() {
        // Returns the activity stored in onCreateView, so this is null until the view has been
        // created once.
        return context;
    }
    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static HVAC_fragment create(int pageNumber) {
        HVAC_fragment fragment = new HVAC_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        // onCreate reads the page number back from these arguments, so instances must come from
        // this method rather than from the bare constructor.
        fragment.setArguments(args);
        return fragment;
    }
    public HVAC_fragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so a fragment created without arguments fails
        // here.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the HVAC layout.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.hvac, container, false);
        // context must be set before the adapter and update_display, which use it for colors and
        // new TextViews.
        context = getActivity();
        tipWindow = new TooltipWindow(getContext());
        // Both selected lists must have an entry at mPageNumber; the page number alone decides
        // which controller and instance this page shows.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();
        CNTRL = controller;
        INST = instance;
        hvac_name = (TextView) rootView.findViewById(R.id.hvac_name);
        // The title is the alarm_type_name stored for this controller and instance, under the
        // selected site and alarm type.
        hvac_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);

        hvac_alarms = (TableLayout) rootView.findViewById(R.id.hvac_alarms);

        hvac_realtime_status = (TextView) rootView.findViewById(R.id.hvac_realtime_status);
        hvac_return_text = (TextView) rootView.findViewById(R.id.hvac_return_text);
        hvac_supply_text = (TextView) rootView.findViewById(R.id.hvac_supply_text);
        hvac_return_humid = (TextView) rootView.findViewById(R.id.hvac_return_humid);
        hvac_status = (ListView) rootView.findViewById(R.id.hvac_status);
        active_status = new ArrayList<String>();

        hvac_elem = (ImageView) rootView.findViewById(R.id.hvac_elem);
        hvac_maintenance = (ImageView) rootView.findViewById(R.id.hvac_maintenance);
        hvac_communication = (ImageView) rootView.findViewById(R.id.hvac_communication);
        hvac_return_temp = (ImageView) rootView.findViewById(R.id.hvac_return_temp);
        hvac_supply_temp = (ImageView) rootView.findViewById(R.id.hvac_supply_temp);
        hvac_supply_humid = (ImageView) rootView.findViewById(R.id.hvac_supply_humid);
        hvac_free_cooling_alarm = (ImageView) rootView.findViewById(R.id.hvac_free_cooling_alarm);

        // The adapter wraps active_status itself, so the lines that update_display adds to that
        // list are what the ListView shows.
        ArrayAdapter dataAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item_cust, active_status);
        hvac_status.setAdapter(dataAdapter);

        hvac_graphs = (Button) rootView.findViewById(R.id.hvac_graphs);
        hvac_graphs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Polling stops before the graph screen opens; it starts again through
                    // onResume when this page is once more resumed and visible.
                    stop_meter();
                    Intent graphs = new Intent(HVAC_fragment.this.getActivity(),
                            Trend_Graph.class);
                    // Trend_Graph receives type, controller, instance, element and graph kind, in
                    // this order, as one int array under "PM_DATA". The alarm history button sends
                    // the same array with the Alarm kind instead of Analog.
                    int[] chart_index = { TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Analog };
                    graphs.putExtra("PM_DATA", chart_index);
                    HVAC_fragment.this.startActivity(graphs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        hvac_alarm_history = (Button) rootView.findViewById(R.id.hvac_alarm_history);
        hvac_alarm_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stop_meter();
                    Intent graphs = new Intent(HVAC_fragment.this.getActivity(),
                            Trend_Graph.class);
                    int[] chart_index = { TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Alarm };
                    graphs.putExtra("PM_DATA", chart_index);
                    HVAC_fragment.this.startActivity(graphs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        hvac_realtime_close = (Button) rootView.findViewById(R.id.hvac_realtime_close);
        hvac_realtime_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only stops polling and sets the status text to "meter stopped"; nothing
                    // starts it again until the next onResume.
                    stop_meter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The indicators and the alarm table are drawn only here; polling later refreshes only the
        // analog texts and the status line.
        update_display();

        // The period must be set before onResume schedules the timer, which happens after this
        // method returns. The averages are shown first, so the texts have values until the first
        // realtime reading arrives.
        timer_period = 5000;
        update_avg_values();
        return rootView;
    }

    public void update_display() {

        // Every indicator starts in its neutral state, with the normal drawable under its icon and
        // a black background for hvac_elem; the alarm loop below then redraws those that have an
        // active alarm.
        resources = getResources();
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
        hvac_elem.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        // Each indicator's tag is the alarm name text that onClick shows in a tooltip, either one
        // name or two joined with "/". The indexes into HVAC.alarm_names_string match the alarm
        // ids handled in the switch below; for example, hvac_supply_temp uses names 2 and 4 and is
        // redrawn for ids 2 and 4.
        hvac_elem.setTag(HVAC.alarm_names_string[0] + "/" + HVAC.alarm_names_string[1]);
        hvac_elem.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.maintenance);
        layerDrawable = new LayerDrawable(layers);
        hvac_maintenance.setImageDrawable(layerDrawable);
        hvac_maintenance.setTag(HVAC.alarm_names_string[11] + "/" + HVAC.alarm_names_string[10]);
        hvac_maintenance.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
        layerDrawable = new LayerDrawable(layers);
        hvac_communication.setImageDrawable(layerDrawable);
        hvac_communication.setTag(HVAC.alarm_names_string[9]);
        hvac_communication.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        hvac_return_temp.setImageDrawable(layerDrawable);
        hvac_return_temp.setTag(HVAC.alarm_names_string[3] + "/" + HVAC.alarm_names_string[5]);
        hvac_return_temp.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        hvac_supply_temp.setImageDrawable(layerDrawable);
        hvac_supply_temp.setTag(HVAC.alarm_names_string[2] + "/" + HVAC.alarm_names_string[4]);
        hvac_supply_temp.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.humidity);
        layerDrawable = new LayerDrawable(layers);
        hvac_supply_humid.setImageDrawable(layerDrawable);
        hvac_supply_humid.setTag(HVAC.alarm_names_string[6] + "/" + HVAC.alarm_names_string[7]);
        hvac_supply_humid.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.common_alarm);
        layerDrawable = new LayerDrawable(layers);
        hvac_free_cooling_alarm.setImageDrawable(layerDrawable);
        hvac_free_cooling_alarm.setTag(HVAC.alarm_names_string[8]);
        hvac_free_cooling_alarm.setOnClickListener(this);

        // The status list is rebuilt from scratch. Each missing level of the nested type_status
        // data (type, controller, instance) gets its own short message in place of the status
        // lines.
        active_status.clear();
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type] != null) {
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].size() > CNTRL) {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(CNTRL).size() > INST) {
                    try {
                        // The status word is element [1] of the first entry for this controller
                        // and instance, cast from Integer to a 16-bit value; a missing entry or a
                        // wrong type throws and is handled by the catch below.
                        short status_short = (short) ((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(CNTRL).get(INST).get(0).get(0)[1]).intValue();
                        // Indexes 0 to 11 of the decoded Boolean array are each shown as one
                        // labelled true/false line; later indexes are not shown.
                        Boolean[] bool_values = UC_commons.convert_Int16_to_bool(status_short);
                        active_status.add("HVAC state:");
                        active_status.add("Airflow Alarm: " + bool_values[0].toString());
                        active_status.add("C1 Compressor 1 Alarm: " + bool_values[1].toString());
                        active_status.add("C1 Compressor 2 Alarm: " + bool_values[2].toString());
                        active_status.add("C2 Compressor 1 Alarm: " + bool_values[3].toString());
                        active_status.add("C2 Compressor 2 Alarm: " + bool_values[4].toString());
                        active_status.add("Free Cooling On: " + bool_values[5].toString());
                        active_status.add("Condenser Alarm: " + bool_values[6].toString());

                        active_status.add("C1 Compressors On: " + bool_values[7].toString());
                        active_status.add("C2 Compressors On: " + bool_values[8].toString());

                        active_status.add("Fan Enabled: " + bool_values[9].toString());
                        active_status.add("Cooling On: " + bool_values[10].toString());
                        active_status.add("Dehumidification On: " + bool_values[11].toString());
                    } catch (Exception error) {
                        // Example: with CNTRL 2, INST 0 and no entry at get(0).get(0), the list
                        // shows "Data missing: cntrl:2, inst:0".
                        active_status.add("Data missing: cntrl:" + CNTRL + ", inst:" + INST);
                    }
                } else {
                    active_status.add("Instance data N.A.");
                }
            } else {
                active_status.add("Controller data N.A.");
            }
        } else {
            active_status.add("N.A.");
        }


        // Rows are removed first so that another call does not stack new alarms under the previous
        // ones.
        hvac_alarms.removeAllViews();//clear previous drawings
        // Walks every alarm of the selected type on the site and keeps only those whose controller
        // and instance match this page.
        for (int alarm_index = 0; alarm_index < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); alarm_index++) {
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_BMS_controller == CNTRL) {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_BMS_instance == INST) {
                    short alarm_priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_priority;
                    // Only alarms with alarm_cleared below 100 are drawn. The priority must also
                    // be below the length of the color array, because it indexes the row colors
                    // and the background drawable.
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_cleared < 100) {
                        if (alarm_priority < UC_commons.alarm_priorities_colors.length) {
                            // Priority 4 alarms are drawn only for MPT users and skipped for every
                            // other user level; alarms of any other priority are shown to all
                            // users.
                            if (!((UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) || (alarm_priority != 4))) {
                                continue;//skip StandBy Otherwise
                            }
                            // The alarm's priority drawable replaces the background layer, so the
                            // icon redrawn in the switch below sits on that priority's background.
                            layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[alarm_priority]);
                            TextView alarm_text = new TextView(context);
                            alarm_text.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_BMS_id]);
                            alarm_text.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                            alarm_text.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));
                            alarm_text.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            // Each alarm becomes one full-width row holding its name from
                            // UC_commons.alarm_names, looked up by alarm type and alarm id.
                            TableRow row = new TableRow(context);
                            row.addView(alarm_text, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            hvac_alarms.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                            short Al_id = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_BMS_id;
                            // Ids 0 and 1 change hvac_elem's background to red and orange. Ids 2
                            // to 11 rebuild the matching indicator's image over the priority
                            // background, and any other id only gets a table row. When two alarms
                            // map to one indicator, the later one in the list decides its look.
                            switch (Al_id) {
                                case 0: // airflow
                                    hvac_elem.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    break;
                                case 1: // condenser
                                    hvac_elem.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                                    break;
                                case 8: // free cooling
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.common_alarm);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_free_cooling_alarm.setImageDrawable(layerDrawable);
                                    break;
                                case 3:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_return_temp.setImageDrawable(layerDrawable);
                                    break;
                                case 5:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_return_temp.setImageDrawable(layerDrawable);
                                    break;
                                case 2:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_supply_temp.setImageDrawable(layerDrawable);
                                    break;
                                case 4:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_supply_temp.setImageDrawable(layerDrawable);
                                    break;
                                case 6:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.humidity);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_supply_humid.setImageDrawable(layerDrawable);
                                    break;
                                case 7:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.humidity);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_supply_humid.setImageDrawable(layerDrawable);
                                    break;
                                case 9: // communication error
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_communication.setImageDrawable(layerDrawable);
                                    break;
                                case 10: // service
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.maintenance);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_maintenance.setImageDrawable(layerDrawable);
                                    break;
                                case 11: // service
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.maintenance);
                                    layerDrawable = new LayerDrawable(layers);
                                    hvac_maintenance.setImageDrawable(layerDrawable);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page that is resumed but not shown to the user does not poll; setUserVisibleHint
        // starts polling once the page becomes visible.
        if (!this.getUserVisibleHint())
            return;
        doContinue = true;
        callAsynchronousTask();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible while already resumed re-runs onResume to start polling; any other
        // change, including becoming hidden, stops it. stop_meter checks its fields for null, so
        // it can run before onCreateView.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            stop_meter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling is tied to the resumed state and ends here whenever the fragment pauses.
        stop_meter();
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public void onClick(View view) {
        // The text comes from the tag set in update_display; while a tooltip is already shown, a
        // tap does nothing.
        String alarms = (String) view.getTag();
        if (!tipWindow.isTooltipShown())
            tipWindow.showToolTip(view, alarms, false);

    }

    private void stop_meter() {
        // Clearing the flag first also covers a tick already posted to the handler, which then
        // calls stop_meter instead of starting a request. A cancelled Timer cannot be scheduled
        // again, so callAsynchronousTask creates a new one each time.
        doContinue = false;
        if (doAsynchronousTask != null)
            doAsynchronousTask.cancel();

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (hvac_realtime_status != null) {
            hvac_realtime_status.setText("meter stopped");
        }

    }

    public void callAsynchronousTask() {
        // The Handler is bound to the calling thread's looper, the main thread when called from
        // onResume. The TimerTask runs on the Timer's own thread, so posting through it moves the
        // AsyncTask start onto the main thread.
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (doContinue) {
                                // A new AsyncTask is made on each tick because one instance can
                                // execute only once. Example: with timer_period 5000, the first
                                // request starts at once and later ones start every 5 seconds.
                                new update_realtime().execute();
                            } else {
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first run has no delay, and later runs follow every timer_period milliseconds.
        if (doContinue)
            timer.schedule(doAsynchronousTask, 0, timer_period);
    }

    public void update_avg_values() {
        double value;
        int scale_decimals;
        try {

            // The averages come from analog_TYPE_avg for this type, controller, instance and
            // element, and their timestamp is shown after "AVG:". If any level is missing, the
            // call throws and the error text appears; texts set before the failure stay in place.
            hvac_realtime_status.setText("AVG:" + UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime));
            //Humidity
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[0])) {
                // The raw value is divided by the channel's scale factor, and the decimal count is
                // the integer part of log10 of that factor. Example: factor 10 and raw 235 give
                // "23.5"; factor 100 and raw 4512 give "45.12".
                value = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[0] / HVAC.analog_scale_factor[0];
                // Values outside 0 to 100 show "O.R."; a NaN skips the channel and leaves its
                // previous text.
                if (value >= 0 && value <= 100) {
                    scale_decimals = (int) Math.log10(HVAC.analog_scale_factor[0]);
                    hvac_return_humid.setText("Humid [AVG]: " + String.format("%." + scale_decimals + "f", value) + " " + HVAC.analog_units[0]);
                } else {
                    hvac_return_humid.setText("O.R.");
                }
            }
            //Return Temp
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[2])) {
                // Channel 2 is shown as return and channel 1 as supply, both here and in
                // update_analog_realtime.
                value = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[2] / HVAC.analog_scale_factor[2];
                if (value >= 0 && value <= 100) {
                    scale_decimals = (int) Math.log10(HVAC.analog_scale_factor[2]);
                    hvac_return_text.setText("Return [AVG]: " + String.format("%." + scale_decimals + "f", value) + " " + HVAC.analog_units[2]);
                } else {
                    hvac_return_text.setText("O.R.");
                }
            }
            //Supply Temp
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[1])) {
                value = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[1] / HVAC.analog_scale_factor[1];
                if (value >= 0 && value <= 100) {
                    scale_decimals = (int) Math.log10(HVAC.analog_scale_factor[1]);
                    hvac_supply_text.setText("Supply [AVG]: " + String.format("%." + scale_decimals + "f", value) + " " + HVAC.analog_units[1]);
                } else {
                    hvac_supply_text.setText("O.R.");
                }
            }

        } catch (Exception any_error) {
            hvac_realtime_status.setText("Error updating [AVG] values");
        }
    }

    public void update_analog_realtime() {
        double value;
        int scale_decimals;
        try {
            // Uses the same scaling, range check and channel mapping as update_avg_values, but
            // reads the site's single Analog_realtime record, whose timestamp replaces the status
            // text.
            Date date = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime;
            hvac_realtime_status.setText(UC_commons.timeStampFormat.format(date));

            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0])) {
                value = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] / HVAC.analog_scale_factor[0];
                if (value >= 0 && value <= 100) {
                    scale_decimals = (int) Math.log10(HVAC.analog_scale_factor[0]);
                    hvac_return_humid.setText("Humid: " + String.format("%." + scale_decimals + "f", value) + " " + HVAC.analog_units[0]);
                } else {
                    hvac_return_humid.setText("O.R.");
                }
            }
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2])) {
                value = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2] / HVAC.analog_scale_factor[2];
                if (value >= 0 && value <= 100) {
                    scale_decimals = (int) Math.log10(HVAC.analog_scale_factor[2]);
                    hvac_return_text.setText("Return: " + String.format("%." + scale_decimals + "f", value) + " " + HVAC.analog_units[2]);
                } else {
                    hvac_return_text.setText("O.R.");
                }
            }
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1])) {
                value = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] / HVAC.analog_scale_factor[1];
                if (value >= 0 && value <= 100) {
                    scale_decimals = (int) Math.log10(HVAC.analog_scale_factor[1]);
                    hvac_supply_text.setText("Supply: " + String.format("%." + scale_decimals + "f", value) + " " + HVAC.analog_units[1]);
                } else {
                    hvac_supply_text.setText("O.R.");
                }
            }
            // After a realtime display the period becomes 3000 ms, but it is used only when
            // callAsynchronousTask next schedules polling.
            timer_period = 3000;

        } catch (Exception any_error) {
            hvac_realtime_status.setText("Error updating [Realtime] values");
        }
    }

    /**
     * One realtime request. onPreExecute shows the connecting text on the main thread.
     * doInBackground calls read_realtime_new off the main thread and returns 1 if it did not
     * throw, else 0. onPostExecute then picks what to show on the main thread.
     */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... parameter) {

            Integer value = 0;
            try {
                // Nothing is taken from this call's return; onPostExecute reads the site's
                // Analog_realtime record afterwards.
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM, (byte) 1);
                value = 1;
            } catch (Exception error) {

            }
            return value;
        }

        @Override
        protected void onPreExecute() {
            hvac_realtime_status.setText(R.string.Connecting);
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (result == 1) {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {
                        // A reading dated earlier than one day before now, or one flagged as not
                        // connected, counts as not yet available. The status then shows the
                        // request text with the counter, which is shown before it is incremented,
                        // so successive misses read [0], [1], [2]. A null analog_datetime throws
                        // and is handled by the catch below.
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1)) || !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                            hvac_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                        } else {
                            // Only a recent, connected reading updates the texts and resets the
                            // miss counter.
                            update_analog_realtime();
                            counter = 0;
                        }
                    } else {
                        hvac_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                    }
                } else {
                    // A result of 0 means read_realtime_new threw in doInBackground.
                    hvac_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            } catch (Exception error) {
                hvac_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
            }
        }

        @Override
        protected void onProgressUpdate(Integer... parameter) {
        }
    }

}
