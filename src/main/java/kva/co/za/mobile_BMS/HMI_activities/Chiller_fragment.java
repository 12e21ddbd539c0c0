/*
 * Shows one chiller's live panel: a status list decoded from a 16-bit status word, equipment icons
 * whose backgrounds follow status bits and alarm priorities, a table of active alarms, and five
 * analog readings. At view creation it takes its controller and instance from the shared
 * UC_commons selection lists by page number, draws status and alarms with update_display, and
 * fills the readings from stored averages. While the page is visible and resumed, a Timer posts to
 * a main-thread Handler every timer_period ms, and each tick runs Update_realtime. That task reads
 * realtime data in the background and, if the data is fresh and connected, overwrites the
 * readings. stop_meter clears doContinue and cancels the timer; pausing, hiding, the close button
 * and both graph buttons all call it.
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
import kva.co.za.mobile_BMS.BMS_models.Chiller;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * One paged chiller view: create stores the page number, and Fragment_interface exposes the
 * context and update_display to callers.
 */
public class Chiller_fragment extends Fragment  implements View.OnClickListener, Fragment_interface {

    /**
     * Bundle key under which create stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "Chiller";
    /**
     * Index into UC_commons.selected_cntrl_list and selected_inst_list that picks this page's
     * controller and instance.
     */
    private int mPageNumber;
    /**
     * TYPE is fixed to the chiller alarm type, and CNTRL and INST are copied from controller and
     * instance in onCreateView. ELEM stays 0, so every average, realtime read and graph request
     * uses element 0. counter counts polls that return no fresh realtime data and is reset to 0
     * after a successful update.
     */
    int TYPE=UC_commons.alarm_types.Chiller,CNTRL=0,INST=0,ELEM=0,LIMIT=0,Excep=0,counter=0;
    TextView chiller_name;
    private TextView tv_chiller_outlet, tv_chiller_outside, tv_chiller_inlet,tv_chiller_model,tv_chiller_fan1,tv_chiller_fan2,tv_chiller_outlet_setpoint;
    ListView chiller_status;
    TableLayout chiller_alarms;
    /**
     * Backing list of the status ListView adapter; update_display clears and refills it on each
     * call.
     */
    List<String> active_status;
    Button chiller_graphs,chiller_alarm_history;
    /**
     * Returns the activity captured in onCreateView, so it is null until the view has been
     * created.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }

    private Button chiller_realtime_close;
    TextView chiller_realtime_status;
    private ImageView iv_chiller_outlet,iv_chiller_outside,iv_chiller_inlet,iv_chiller_fan1,iv_chiller_fan2;
    ImageView iv_chiller_state,iv_chiller_compressor1,iv_chiller_compressor2,iv_chiller_pump1,iv_chiller_pump2,iv_chiller_freecooling_pump;
    Context context;
    Resources r;
    /**
     * Two-layer scratch array reused for every icon: index 0 is the background (normal or a
     * priority drawable) and index 1 is the equipment picture. A new LayerDrawable is built after
     * each change so that each ImageView gets its own combination.
     */
    Drawable[] layers;
    LayerDrawable layerDrawable;
    /**
     * Period in ms passed to Timer.schedule. Timer reads it only when scheduling, so the 3000
     * written by update_analog_realtime takes effect on the next callAsynchronousTask.
     */
    long timer_period;
    Timer timer;
    Date analog_date;
    TooltipWindow tipWindow;
    /**
     * Gate checked before scheduling and again on each tick; onResume sets it and stop_meter
     * clears it.
     */
    boolean doContinue = true;
    TimerTask doAsynchronousTask;
    short controller;
    short instance;
    //region fragment instance  and on_create region
    public static Chiller_fragment create(int pageNumber)
    {
        Chiller_fragment fragment = new Chiller_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for instances built through create.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.chiller, container, false);
        context = getActivity();
        tipWindow = new TooltipWindow(getContext()); // initialise the tooltip
        // The page number must have an entry in both shared selection lists, or get throws before
        // the view is returned.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();
        CNTRL=controller;
        INST=instance;
        chiller_name =(TextView)rootView.findViewById(R.id.chiller_name);
        // Title is the alarm_type_name of the selected site's alarm info for the selected alarm
        // type at [controller][instance].
        chiller_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);
        tv_chiller_model = (TextView)rootView.findViewById(R.id.chiller_model);
        chiller_status = (ListView)rootView.findViewById(R.id.chiller_status);
        active_status = new ArrayList<>();
        // The adapter wraps active_status directly, so the list shows whatever update_display puts
        // into it.
        ArrayAdapter<String> alarmadapter = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item_cust, active_status);
        chiller_status.setAdapter(alarmadapter);
        chiller_alarms = (TableLayout)rootView.findViewById(R.id.chiller_alarms);
        iv_chiller_state = (ImageView)rootView.findViewById(R.id.iv_chiller_state);
        iv_chiller_inlet=(ImageView)rootView.findViewById(R.id.iv_chiller_inlet);
        iv_chiller_outlet= (ImageView) rootView.findViewById(R.id.iv_chiller_outlet);
        iv_chiller_outside= (ImageView) rootView.findViewById(R.id.iv_chiller_outside);
        tv_chiller_inlet= (TextView) rootView.findViewById(R.id.tv_chiller_inlet);
        tv_chiller_outlet= (TextView) rootView.findViewById(R.id.tv_chiller_outlet);
        tv_chiller_outlet_setpoint= (TextView)rootView.findViewById(R.id.tv_chiller_outlet_setpoint);
        tv_chiller_outside= (TextView) rootView.findViewById(R.id.tv_chiller_outside);
        iv_chiller_fan1 = (ImageView)rootView.findViewById(R.id.iv_chiller_fan1);
        iv_chiller_fan2 = (ImageView)rootView.findViewById(R.id.iv_chiller_fan2);
        tv_chiller_fan1 = (TextView)rootView.findViewById(R.id.tv_chiller_fan1);
        tv_chiller_fan2 = (TextView)rootView.findViewById(R.id.tv_chiller_fan2);
        iv_chiller_state = (ImageView)rootView.findViewById(R.id.iv_chiller_state);
        iv_chiller_compressor1=(ImageView)rootView.findViewById(R.id.iv_chiller_compressor1);
        iv_chiller_compressor2=(ImageView)rootView.findViewById(R.id.iv_chiller_compressor2);
        iv_chiller_pump1 = (ImageView)rootView.findViewById(R.id.iv_chiller_pump1);
        iv_chiller_pump2 = (ImageView)rootView.findViewById(R.id.iv_chiller_pump2);
        iv_chiller_freecooling_pump = (ImageView)rootView.findViewById(R.id.iv_chiller_freecooling_pump);
        chiller_realtime_status = (TextView)rootView.findViewById(R.id.chiller_realtime_status);
        chiller_graphs = (Button)rootView.findViewById(R.id.chiller_graphs);
        // Polling stops before leaving for the graph screen. The int array {TYPE, CNTRL, INST,
        // ELEM, Analog} is passed under the "PM_DATA" extra.
        chiller_graphs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    stop_meter();
                    Intent analog_graphs = new Intent(getActivity(), Trend_Graph.class);
                    int[] PMdata = {TYPE,CNTRL,INST,ELEM,UC_commons.graph_type.Analog};
                    analog_graphs.putExtra("PM_DATA", PMdata);
                    startActivity(analog_graphs);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        chiller_alarm_history = (Button)rootView.findViewById(R.id.chiller_alarm_history);
        chiller_alarm_history.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    stop_meter();
                    Intent alarm_graphs = new Intent(getActivity(), Trend_Graph.class);
                    // Same launch as the graphs button, but with the Alarm graph type as the fifth
                    // element.
                    int[] Alarmdata = {TYPE,CNTRL,INST,ELEM,UC_commons.graph_type.Alarm};
                    alarm_graphs.putExtra("PM_DATA", Alarmdata);
                    startActivity(alarm_graphs);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        chiller_realtime_close = (Button)rootView.findViewById(R.id.chiller_realtime_close);
        // Stops polling without leaving the screen; the status text then reads "meter stopped"
        // until onResume restarts it.
        chiller_realtime_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    stop_meter();
                }catch (Exception e){e.printStackTrace();}
            }
        });
        // Status and alarms are drawn first and the 5 s period is set next. Averages fill the
        // readings until realtime data arrives. The timer itself is not started here; onResume or
        // setUserVisibleHint starts it.
        update_display();
        timer_period = 5000; // realtime polling interval
       update_avg_values(); // show averaged values until realtime data arrives
        return rootView;
    }
//endregion

    @Override
    public void update_display(){
        // The first block resets the fan, chiller, temperature and compressor icons to the normal
        // background. The status section and then the alarm section may recolour them, so the
        // alarm colour wins when both apply.
        r = getResources();
        layers = new Drawable[2];

        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller_fan);
        layerDrawable = new LayerDrawable(layers);
        iv_chiller_fan1.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller_fan);
        layerDrawable = new LayerDrawable(layers);
        iv_chiller_fan2.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller);
        layerDrawable = new LayerDrawable(layers);
        iv_chiller_state.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        iv_chiller_outlet.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        iv_chiller_outside.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        iv_chiller_inlet.setImageDrawable(layerDrawable);
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.compressor);
        layerDrawable = new LayerDrawable(layers);
        iv_chiller_compressor1.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.compressor);
        layerDrawable = new LayerDrawable(layers);
        iv_chiller_compressor2.setImageDrawable(layerDrawable);

        // The three nested checks guard each list index before get: the status list for the
        // selected alarm type, then the controller entry, then the instance entry. Each failed
        // check adds its own "N.A." message instead of a status.
        active_status.clear();
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type] != null) {
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].size() > CNTRL) {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(CNTRL).size() > INST) {
                    try {
                        // The status word is element [0][0] of the instance's status list. It is
                        // an Object[] whose entry 1 is an Integer, and convert_Int16_to_bool
                        // expands it into Booleans after narrowing it to short. A failed cast, a
                        // missing element or a Boolean array shorter than chiller_states_string
                        // ends in the catch, which appends "Data missing" after any entries
                        // already added.
                        Boolean[] chiller_state_bit = UC_commons.convert_Int16_to_bool((short) ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                type_status[UC_commons.selected_alarm_type].get(CNTRL).get(INST).get(0).get(0))[1]).intValue());
                        active_status.add("Chiller state:");
                        // Bit i maps to icons as 0 compressor1, 1 compressor2, 2 pump1, 3 pump2, 4
                        // free-cooling pump and 5 chiller; higher bits only add text. A set bit
                        // gives alarm_priorities_drawable[5] as background, and a clear bit gives
                        // normal. For example, if bit 2 is true, the list shows the name for entry
                        // 2 followed by ": true", and pump1 gets the priority-5 background.
                        for (int i = 0; i < Chiller.chiller_states_string.length; i++) {
                            active_status.add(Chiller.chiller_states_string[i] + ": " + chiller_state_bit[i].toString());
                            if (chiller_state_bit[i]) {
                                layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[5]);
                            }
                            else
                                layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
                            if (i == 5) { // chiller
                                layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller);
                                layerDrawable = new LayerDrawable(layers);
                                iv_chiller_state.setImageDrawable(layerDrawable);
                            }
                            if (i == 2) {
                                layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller_pump);
                                layerDrawable = new LayerDrawable(layers);
                                iv_chiller_pump1.setImageDrawable(layerDrawable);
                            }
                            if (i == 3) {
                                layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller_pump);
                                layerDrawable = new LayerDrawable(layers);
                                iv_chiller_pump2.setImageDrawable(layerDrawable);
                            }
                            if (i == 0) {
                                layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.compressor);
                                layerDrawable = new LayerDrawable(layers);
                                iv_chiller_compressor1.setImageDrawable(layerDrawable);
                            }
                            if (i == 1) {
                                layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.compressor);
                                layerDrawable = new LayerDrawable(layers);
                                iv_chiller_compressor2.setImageDrawable(layerDrawable);
                            }
                            if (i == 4) {
                                layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller_pump);
                                layerDrawable = new LayerDrawable(layers);
                                iv_chiller_freecooling_pump.setImageDrawable(layerDrawable);
                            }
                        }
                    } catch (Exception e) {
                        active_status.add("Data missing: cntrl:" + CNTRL + ", inst:" + INST);
                    }
                }
                else active_status.add("Instance data N.A.");
            }
            else active_status.add("Controller data N.A.");
        }
        else active_status.add("N.A.");
        // The alarm table is rebuilt from scratch on each call.
        chiller_alarms.removeAllViews();
            // Scans every alarm of the selected type at the selected site and keeps those whose
            // controller and instance, each narrowed with byteValue, equal CNTRL and INST.
            for (int a=0;a<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();a++) {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_BMS_controller.byteValue() == CNTRL)
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_BMS_instance.byteValue() == INST) {
                        short alarm_priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_priority;
                        // Only alarms with alarm_cleared below 100 are listed.
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_cleared<100) {
                            // The priority must index alarm_priorities_colors. Priority 4 is shown
                            // only when the user level is MPT_user.
                            if ((alarm_priority<UC_commons.alarm_priorities_colors.length)&&((UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user)||(alarm_priority!=4))) {
                                // The background follows this alarm's priority. A later matching
                                // alarm for the same icon overwrites an earlier one, so the last
                                // one in list order decides the colour.
                                layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[alarm_priority]);
                                TextView text = new TextView(context);//dynamically create a text view
                                // The row text comes from alarm_names, indexed by the selected
                                // alarm type and the alarm's BMS id.
                                text.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_BMS_id.byteValue()]);
                                text.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                                text.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));
                                text.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                TableRow rnew = new TableRow(context);
                                rnew.addView(text, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                chiller_alarms.addView(rnew, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                                // The alarm id picks which icons take the priority background. Id
                                // 1 also recolours the chiller icon along with both compressors.
                                // Ids outside 0 to 3 only add a table row.
                                switch (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_BMS_id) {
                                    case 0: // chiller state alarm
                                        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller);
                                        layerDrawable = new LayerDrawable(layers);
                                        iv_chiller_state.setImageDrawable(layerDrawable);
                                        break;
                                    case 1: // chiller compressor alarm
                                        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.compressor);
                                        layerDrawable = new LayerDrawable(layers);
                                        iv_chiller_compressor1.setImageDrawable(layerDrawable);
                                        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.compressor);
                                        layerDrawable = new LayerDrawable(layers);
                                        iv_chiller_compressor2.setImageDrawable(layerDrawable);
                                        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller);
                                        layerDrawable = new LayerDrawable(layers);
                                        iv_chiller_state.setImageDrawable(layerDrawable);
                                        break;
                                    case 2: // inlet temperature icon
                                        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
                                        layerDrawable = new LayerDrawable(layers);
                                        iv_chiller_inlet.setImageDrawable(layerDrawable);
                                        break;
                                    case 3: // pump icons
                                        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller_pump);
                                        layerDrawable = new LayerDrawable(layers);
                                        iv_chiller_pump1.setImageDrawable(layerDrawable);
                                        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.chiller_pump);
                                        layerDrawable = new LayerDrawable(layers);
                                        iv_chiller_pump2.setImageDrawable(layerDrawable);
                                        break;
                                }
                            }
                    }
                }
            }

        }
     //region lifecycle events
    @Override
    public void onResume() {
        // Polling starts only for the page marked visible, so off-screen pager pages stay idle
        // after resuming.
        super.onResume();
        if (getUserVisibleHint()) {
            doContinue = true;
            callAsynchronousTask();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible while resumed restarts polling through onResume. Any other case stops
        // polling. This includes a call before the view exists, where stop_meter's null checks
        // apply.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else stop_meter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always stops polling; onResume restarts it only if the page is visible.
        stop_meter();
    }

    public int getPageNumber() {
        return mPageNumber;
    }
    //endregion

    //region tooltip
    @Override
    public void onClick(View v) {
        // The clicked view's tag supplies the tooltip text. Nothing happens while a tooltip is
        // already showing.
        String _tootlip_text = (String)v.getTag();
        if (!tipWindow.isTooltipShown()) {
            tipWindow.showToolTip(v,_tootlip_text,false);
        }
    }

    //endregion

    //region asynch task
    private void stop_meter(){
        // Clearing doContinue first makes any tick already posted to the Handler call stop_meter
        // instead of starting a read. Every step checks for null, so the method can be called
        // repeatedly and before the view exists.
        doContinue = false;
        if (doAsynchronousTask!=null)doAsynchronousTask.cancel(); // stop the timer
        if(timer!=null){
            timer.cancel();
            timer.purge();
        }
        if (chiller_realtime_status!=null)chiller_realtime_status.setText("meter stopped");
    }

    public void callAsynchronousTask() {
        // The Handler is bound to the calling thread's looper. When called from onResume that is
        // the main thread, so each tick's Runnable, and therefore AsyncTask.execute, runs on the
        // UI thread.
        final Handler handler = new Handler();
        // A fresh Timer is needed because a cancelled Timer cannot schedule again.
        timer = new Timer();
         doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Each tick starts a new Update_realtime. If doContinue was cleared
                            // after the tick was posted, stop_meter runs again instead.
                            if (doContinue)new Update_realtime().execute();
                            else stop_meter();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first run comes immediately (delay 0), then one every timer_period ms. When
        // doContinue is false, the Timer is created but nothing is scheduled on it.
        if (doContinue)timer.schedule(doAsynchronousTask, 0, timer_period);
    }

    //endregion

    //region update from avg realtime based on telemetry point data
    public void update_avg_values(){
        try {
            // Averages come from analog_TYPE_avg[TYPE][CNTRL][INST][ELEM]. A missing index or null
            // record lands in the catch, and the status shows the AVG error.
            chiller_realtime_status.setText("AVG:" + UC_commons.timeStampFormat.format((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime)));
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[0])) {
                // Value index mapping: 0 outlet, 1 inlet, 2 fan1, 3 fan2, 4 outside. Each raw
                // value is divided by its scale factor, and the decimal places are log10 of that
                // factor. For example, factor 10 and raw 123 give 12.3 with one decimal. Results
                // outside 0 to 100 show "O.R.", and a NaN value leaves the previous text
                // unchanged.
                double outlet = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[0] / Chiller.analog_scale_factor[0];
                if ((outlet >= 0.0) && (outlet <= 100.0)) {
                    tv_chiller_outlet.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[0]) + "f", outlet) + " " + Chiller.analog_units[0]);
                } else tv_chiller_outlet.setText("O.R.");
            }
            // Outside uses index 4 for both the value and its scale and unit, the same rule as the
            // outlet reading.
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[4])) {
                double outside = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[4] / Chiller.analog_scale_factor[4];
                if (outside >= 0.0 && outside <= 100.0) {
                    tv_chiller_outside.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[4]) + "f", outside) + " " + Chiller.analog_units[4]);
                } else tv_chiller_outside.setText("O.R.");
            }
            // Inlet is index 1, fan1 index 2 and fan2 index 3, each with the same 0 to 100 range
            // check.
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[1])) {
                double inlet = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[1] / Chiller.analog_scale_factor[1];
                if (inlet >= 0.0 && inlet <= 100.0) {
                    tv_chiller_inlet.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[1]) + "f", inlet) + " " + Chiller.analog_units[1]);
                } else tv_chiller_inlet.setText("O.R.");
            }
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[2])) {
                double fan1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[2] / Chiller.analog_scale_factor[2];
                if (fan1 >= 0.0 && fan1 <= 100.0) {
                    tv_chiller_fan1.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[2]) + "f", fan1) + " " + Chiller.analog_units[2]);
                } else tv_chiller_fan1.setText("O.R.");
            }
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[3])) {
                double fan2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[3] / Chiller.analog_scale_factor[3];
                if (fan2 >= 0.0 && fan2 <= 100.0) {
                    tv_chiller_fan2.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[3]) + "f", fan2) + " " + Chiller.analog_units[3]);
                } else tv_chiller_fan2.setText("O.R.");
            }
        }catch (Exception e){
            chiller_realtime_status.setText("Error updating [AVG] values");
        }
    }
    //endregion

    //region update from analog realtime based on telemetry point data
    public void update_analog_realtime(){
        try {
            // Uses the same scaling, range check and index mapping as update_avg_values, but reads
            // the site's single Analog_realtime record. The status line shows its timestamp
            // without the "AVG:" prefix.
            chiller_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0])) {
                double outlet = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] / Chiller.analog_scale_factor[0];
                if ((outlet >= 0.0) && (outlet <= 100.0)) {
                    tv_chiller_outlet.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[0]) + "f", outlet) + " " + Chiller.analog_units[0]);
                } else tv_chiller_outlet.setText("O.R.");
            }
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[4]))  {
                double outside = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[4] / Chiller.analog_scale_factor[4];
                if (outside >= 0.0 && outside <= 100.0) {
                    tv_chiller_outside.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[4]) + "f", outside) + " " + Chiller.analog_units[4]);
                } else tv_chiller_outside.setText("O.R.");
            }
            if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1])) {
                double inlet = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] / Chiller.analog_scale_factor[1];
                if (inlet >= 0.0 && inlet <= 100.0) {
                    tv_chiller_inlet.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[1]) + "f", inlet) + " " + Chiller.analog_units[1]);
                } else tv_chiller_inlet.setText("O.R.");
            }
            if  (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2])) {
                double fan1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2] / Chiller.analog_scale_factor[2];
                if (fan1 >= 0.0 && fan1 <= 100.0) {
                    tv_chiller_fan1.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[2]) + "f", fan1) + " " + Chiller.analog_units[2]);
                } else tv_chiller_fan1.setText("O.R.");
            }
            if  (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[3])) {
                double fan2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[3] / Chiller.analog_scale_factor[3];
                if (fan2 >= 0.0 && fan2 <= 100.0) {
                    tv_chiller_fan2.setText(String.format("%." + (int) Math.log10(Chiller.analog_scale_factor[3]) + "f", fan2) + " " + Chiller.analog_units[3]);
                } else tv_chiller_fan2.setText("O.R.");
            }
             // Set only after every reading was processed without an exception. It takes effect
             // only when polling is next scheduled.
             timer_period = 3000;
    }catch (Exception e){
        chiller_realtime_status.setText("Error updating [Realtime] values");
    }
    }
    //endregion

    //region asynctask
    /*AsyncTask to read the bms chiller_fragment datapoints*/
    private class Update_realtime extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background read, so "Connecting" shows
            // during each poll.
            chiller_realtime_status.setText(R.string.Connecting);
        }
        @Override
        protected Integer doInBackground(Integer... Urls) {
            int connection_status = 0;
            try {
                // Runs off the UI thread. The result is 1 whenever read_realtime_new returns, and
                // 0 whenever it throws.
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM, (byte) 1);
                connection_status=1;
            } catch (Exception e) {}
            return connection_status;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) { }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A result other than 1 means the read threw. Polling then stops and restarts only
                // on the next onResume.
                if (result == 1) {
                    if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime!=null){
                        // The data is used only when its timestamp is not before one day ago and
                        // the record is marked connected. Otherwise the poll counts as a wait.
                        if ((!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1))) && // if realtime data less than day old
                                (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected))                 // and connected successfully
                        {
                            update_analog_realtime();
                            counter=0;
                        }
                        else{ // keep waiting for realtime data
                            // The post-increment shows the count before adding one, so the first
                            // wait displays [0].
                            chiller_realtime_status.setText(context.getString(R.string.Request_realtime)+" ["+(counter++)+"]");
                        }
                    }
                    else { // keep waiting for realtime data
                        chiller_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + (counter++) + "]");
                    }
                }
                else{
                    stop_meter();
                }
            } catch (Exception e) {  stop_meter(); }
        }
    }
    //endregion

}
