/*
 * Shows one rotary UPS unit as a pager page, chosen by page number from the shared controller and
 * instance selection lists. onCreateView binds the views and calls update_display, which colours
 * the induction, engine and alternator images from status bit fields, lights indicator icons and
 * fills a table with the unit's active alarms. It then calls update_avg_values, which fills the
 * analog table with stored averages. While the page is both visible and resumed, a Timer ticks
 * every timer_period ms and posts to the main thread, where an AsyncTask requests realtime data; a
 * usable reply replaces the averages with realtime values. stop_meter clears doContinue and
 * cancels the timer; it runs on pause, when the page stops being visible, and from both buttons.
 * All data is read from the static UC_commons.bms_client state.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Rotary_UPS;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

public class Rotary_UPS_fragment extends Fragment implements View.OnClickListener,Fragment_interface {

    /**
     * Bundle key under which create stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Index into UC_commons.selected_cntrl_list and selected_inst_list that picks which unit this
     * page shows.
     */
    private int mPageNumber;
    /**
     * Task for the current polling timer; callAsynchronousTask replaces it on each call, and
     * stop_meter cancels it.
     */
    TimerTask doAsynchronousTask;
    Context context;
    /**
     * Polling gate: onResume sets it, stop_meter clears it, and every timer tick checks it before
     * starting a read.
     */
    boolean doContinue=true;
    private Button rotary_rotary_ups_realtime_close;

    /**
     * A new Timer is created on each callAsynchronousTask call; stop_meter cancels and purges the
     * latest one.
     */
    Timer timer;
    ImageView breaker_input,breaker_output;
    ImageView rotary_maintenance;
    ImageView rotary_temperature;
    ImageView rotary_charger;
    ImageView rotary_low_oil_p;
    ImageView rotary_common;
    ImageView rotary_low_coolant;
    ImageView rotary_overspeed;
    ImageView rotary_emergency_stop;
    ImageView rotary_not_in_auto;
    ImageView rotary_engine;
    ImageView rotary_induction;
    ImageView rotary_alternator;
    ImageView rotary_communication;


    /**
     * Line views recoloured red by some alarm ids, with the backgrounds they had in the layout,
     * captured once in onCreateView so update_display can restore them before applying this
     * round's alarms.
     */
    View line_input,line_alternator_1,line_alternator_2;
    Drawable.ConstantState line_input_bg,line_alternator_1_bg,line_alternator_2_bg;

    TableLayout rotary_alarms,rotary_ups_analog;
    TextView rotary_name,rotary_ups_realtime_status,rotary_mode,rotary_fuel_text;
    ProgressBar rotary_fuel;

    LayerDrawable layerDrawable;

    Resources r;
    /**
     * Two-layer images for the machine parts: layer 0 is the plain part image and layer 1 the
     * state image chosen from status bits or alarms.
     */
    Drawable[]  layers_induction;
    Drawable[]  layers_alternator,layers_engine;

    Button rotary_ups_graphs;

    /**
     * Shared two-layer array for the indicator icons. Layer 0 is the background (normal, or an
     * alarm's priority drawable) and layer 1 the icon; the array is reused for each icon before
     * its LayerDrawable is built.
     */
    Drawable[] layers;
    TooltipWindow tipWindow;
    /**
     * Polling period in ms, read only when callAsynchronousTask schedules the timer, so a new
     * value applies from the next schedule. It starts at 5000 and update_analog_realtime sets it
     * to 3000.
     */
    long timer_period;
    /**
     * Type index used for type_status, analog_TYPE_avg and the graph intent; the alarm list and
     * name use UC_commons.selected_alarm_type instead.
     */
    int TYPE=UC_commons.alarm_types.Rotary_UPS;
    /**
     * controller and instance come from the selection lists; CNTRL, INST and ELEM key the average
     * lookup, the realtime request and the graph intent.
     */
    int controller,instance,CNTRL=0,INST=0,ELEM=0,LIMIT=0,Excep=0;
    /**
     * Number of realtime replies in a row that were not usable, shown in the status text and reset
     * to 0 after a successful render.
     */
    int counter=0;
    @Override
    public Context getFragmentContext(){
        return context;
    }

    /**
     * Factory that puts the page number in the arguments bundle, so a fragment the framework
     * recreates gets the same page back.
     */
    public static Rotary_UPS_fragment create(int pageNumber)  {
        Rotary_UPS_fragment fragment = new Rotary_UPS_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set as in create; without them getArguments returns null and this
        // throws.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


        // attachToRoot is false because the container adds the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.rotary_ups, container, false);
        context = getActivity();
        // Instantiate a TooltipWindow object
         tipWindow = new TooltipWindow(context);


        // shortValue narrows to 16 bits before the value widens back to int, so 300 stays 300 but
        // 40000 would become -25536.
        controller=UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance=UC_commons.selected_inst_list.get(mPageNumber).shortValue();
        CNTRL=controller;
        INST=instance;
        rotary_alarms =(TableLayout)rootView.findViewById(R.id.rotary_alarms);

        rotary_name =(TextView) rootView.findViewById(R.id.rotary_name);
        // The heading comes from the alarm info list for the selected alarm type, indexed by
        // controller and then instance.
        rotary_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);

        rotary_ups_realtime_status=(TextView)rootView.findViewById(R.id.rotary_ups_realtime_status);
        rotary_mode=(TextView)rootView.findViewById(R.id.rotary_mode);

        line_input=rootView.findViewById(R.id.line_input);
        line_alternator_1=rootView.findViewById(R.id.line_alternator_1);
        line_alternator_2=rootView.findViewById(R.id.line_alternator_2);
        // Backgrounds must be captured here, before update_display or an alarm can recolour the
        // lines.
        line_input_bg=background_state(line_input);
        line_alternator_1_bg=background_state(line_alternator_1);
        line_alternator_2_bg=background_state(line_alternator_2);

        rotary_ups_analog =(TableLayout)rootView.findViewById(R.id.rotary_ups_analog);
        rotary_fuel=(ProgressBar)rootView.findViewById(R.id.rotary_fuel);
        rotary_fuel_text=(TextView)rootView.findViewById(R.id.rotary_fuel_text);
        rotary_communication=(ImageView)rootView.findViewById(R.id.rotary_communication);
        rotary_low_coolant =(ImageView)rootView.findViewById(R.id.rotary_low_coolant);
        rotary_overspeed =(ImageView)rootView.findViewById(R.id.rotary_overspeed);
        rotary_emergency_stop =(ImageView)rootView.findViewById(R.id.rotary_emergency_stop);
        rotary_not_in_auto =(ImageView)rootView.findViewById(R.id.rotary_not_in_auto);
        rotary_maintenance =(ImageView)rootView.findViewById(R.id.rotary_maintenance);
        rotary_temperature =(ImageView)rootView.findViewById(R.id.rotary_temperature);
        rotary_charger =(ImageView)rootView.findViewById(R.id.rotary_charger);
        rotary_low_oil_p =(ImageView)rootView.findViewById(R.id.rotary_low_oil_p);

        rotary_common =(ImageView)rootView.findViewById(R.id.rotary_common);

        breaker_input =(ImageView)rootView.findViewById(R.id.breaker_input);
        breaker_input.setImageResource(R.drawable.breaker_close_white);
        breaker_output =(ImageView)rootView.findViewById(R.id.breaker_output);
        breaker_output.setImageResource(R.drawable.breaker_close_white);

        rotary_engine=(ImageView)rootView.findViewById(R.id.rotary_engine);
        rotary_induction=(ImageView)rootView.findViewById(R.id.rotary_induction);
        rotary_alternator=(ImageView)rootView.findViewById(R.id.rotary_alternator);

        // Icon clicks go to onClick, which shows the tag text that update_display stores on each
        // view as a tooltip.
        rotary_low_coolant.setOnClickListener(this);
        rotary_communication.setOnClickListener(this);
        rotary_overspeed.setOnClickListener(this);
        rotary_emergency_stop.setOnClickListener(this);
        rotary_not_in_auto.setOnClickListener(this);
        rotary_maintenance.setOnClickListener(this);
        rotary_temperature.setOnClickListener(this);
        rotary_charger.setOnClickListener(this);
        rotary_low_oil_p.setOnClickListener(this);
        rotary_common.setOnClickListener(this);


        rotary_engine.setOnClickListener(this);
        rotary_induction.setOnClickListener(this);
        rotary_alternator.setOnClickListener(this);


        rotary_ups_graphs=(Button)rootView.findViewById(R.id.rotary_ups_graphs);
        // Polling stops before the graph screen opens, so no timer keeps reading while the page is
        // covered.
        rotary_ups_graphs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                try
                {

                    stop_meter();

                    Intent intent= new Intent(getActivity(),Trend_Graph.class);
                    // The receiver reads this array by position: type, controller, instance,
                    // element, then graph type.
                    intent.putExtra("PM_DATA",new int[]{TYPE,CNTRL,INST,ELEM,UC_commons.graph_type.Analog});
                    startActivity(intent);



                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        rotary_rotary_ups_realtime_close=(Button)rootView.findViewById(R.id.rotary_ups_realtime_close);
        // Close stops polling and shows "meter stopped" but leaves the page in place; polling
        // starts again on the next onResume while the page is visible.
        rotary_rotary_ups_realtime_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                try {
                    stop_meter();

                }catch(Exception e) {
                    e.printStackTrace();
                }

            }
        });



        // Status and alarms are drawn before the analog table, and timer_period is set before
        // onResume can start polling.
        update_display();
        timer_period=5000;
        // Averages fill the table until the first usable realtime reply replaces them.
        update_avg_values();

        return rootView;
    }


    @Override
    public void update_display()
    {

        // Each call builds new layer arrays, so state from an earlier refresh does not carry over.
        r=getResources();
        layers_engine=new Drawable[2];
        layers_induction=new Drawable[2];
        layers_alternator=new Drawable[2];

        rotary_fuel.setMax(100);
        // The fuel bar and its text stay hidden unless alarm id 59 or 60 is active in the loop
        // below.
        rotary_fuel.setVisibility(View.GONE);
        rotary_fuel_text.setVisibility(View.GONE);

        layers=new Drawable[2];


        // Layer 0 starts as the normal background for every indicator icon; only the alarm loop
        // swaps it for a priority drawable.
        layers[0] =  ContextCompat.getDrawable(getActivity(),R.drawable.normal);
         /*Communication */
        layers[1] =  ContextCompat.getDrawable(getActivity(),R.drawable.communication_error);
        layerDrawable=new LayerDrawable(layers);
        rotary_communication.setImageDrawable(layerDrawable);
        // Tags hold comma-separated alarm names shown as the tooltip; a trailing comma is kept.
        rotary_communication.setTag(Rotary_UPS.alarm_names_string[47] + "," + Rotary_UPS.alarm_names_string[4] + ",");
        /*General*/
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.gen_low_coolant);
        layerDrawable=new LayerDrawable(layers);
        rotary_low_coolant.setImageDrawable(layerDrawable);
        rotary_low_coolant.setTag(Rotary_UPS.alarm_names_string[58]);
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.gen_overspeed);
        layerDrawable=new LayerDrawable(layers);
        rotary_overspeed.setImageDrawable(layerDrawable);
        rotary_overspeed.setTag(Rotary_UPS.alarm_names_string[31]);
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.emergency_stop);
        layerDrawable=new LayerDrawable(layers);
        rotary_emergency_stop.setImageDrawable(layerDrawable);
        rotary_emergency_stop.setTag(Rotary_UPS.alarm_names_string[30]);
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.not_in_auto);
        layerDrawable=new LayerDrawable(layers);
        rotary_not_in_auto.setImageDrawable(layerDrawable);
        rotary_not_in_auto.setTag(Rotary_UPS.alarm_names_string[77]);
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.maintenance);
        layerDrawable=new LayerDrawable(layers);
        rotary_maintenance.setImageDrawable(layerDrawable);
        rotary_maintenance.setTag(Rotary_UPS.alarm_names_string[51]);
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.temperature);
        layerDrawable=new LayerDrawable(layers);
        rotary_temperature.setImageDrawable(layerDrawable);
        rotary_temperature.setTag(Rotary_UPS.alarm_names_string[26]);
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.gen_charger);
        layerDrawable=new LayerDrawable(layers);
        rotary_charger.setImageDrawable(layerDrawable);
        rotary_charger.setTag(Rotary_UPS.alarm_names_string[50]);
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.gen_oil_p);
        layerDrawable=new LayerDrawable(layers);
        rotary_low_oil_p.setImageDrawable(layerDrawable);
        rotary_low_oil_p.setTag(Rotary_UPS.alarm_names_string[61]);
        layers[1] = ContextCompat.getDrawable(getActivity(),R.drawable.common_alarm);
        layerDrawable=new LayerDrawable(layers);
        rotary_common.setImageDrawable(layerDrawable);
        rotary_common.setTag("Common alarm");

        // Layer 1 also defaults to the plain image, so a part with no matching status bit looks
        // unchanged.
        layers_engine[0]=ContextCompat.getDrawable(getActivity(),R.drawable.rotary_engine);
        layers_induction[0]=ContextCompat.getDrawable(getActivity(),R.drawable.rotary_induction);
        layers_alternator[0]=ContextCompat.getDrawable(getActivity(),R.drawable.rotary_alternator);

        layers_engine[1]=ContextCompat.getDrawable(getActivity(),R.drawable.rotary_engine);
        rotary_engine.setTag(Rotary_UPS.alarm_names_string[1] + "," +Rotary_UPS.alarm_names_string[69] + "," +Rotary_UPS.alarm_names_string[29] + ",");
        layers_induction[1]=ContextCompat.getDrawable(getActivity(),R.drawable.rotary_induction);
        rotary_induction.setTag(Rotary_UPS.alarm_names_string[0] + "," +Rotary_UPS.alarm_names_string[33] + "," + Rotary_UPS.alarm_names_string[62] + "," + Rotary_UPS.alarm_names_string[13] + "," + Rotary_UPS.alarm_names_string[34] + ",");
        layers_alternator[1]=ContextCompat.getDrawable(getActivity(),R.drawable.rotary_alternator);
        rotary_alternator.setTag("Rotary alternator alarms");

        // The breakers show closed and the lines show their layout colour until an alarm in the
        // loop below changes them.
        breaker_input.setImageResource(R.drawable.breaker_close_white);
        breaker_output.setImageResource(R.drawable.breaker_close_white);
        reset_background(line_input,line_input_bg);
        reset_background(line_alternator_1,line_alternator_1_bg);
        reset_background(line_alternator_2,line_alternator_2_bg);
        // One try covers all four status reads: a missing index, a null, or a status element that
        // is not an Integer ends the block. The remaining parts keep their plain images and the
        // mode text becomes "Status error".
        try
        {
            // Induction
            Object[] status_obj=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(controller).get(instance).get(0).get(0);
            int status_value=(int)status_obj[1];
            // Lower bits are tested first, so they win: status 0x06 has both 0x02 and 0x04 set and
            // picks orange, not red.
            if((status_value & 0x01)>0){
                layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction_green);
            } else if((status_value & 0x02)>0){
                layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction_orange);
            } else if((status_value & 0x04)>0){
                layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction_red);
            } else if((status_value & 0x08)>0){
                layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction);
            } else if((status_value & 0x08)>0){
                layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction);
            }

            // Engine
            status_obj=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(controller).get(instance).get(0).get(2);
            status_value=(int)status_obj[1];
            if((status_value & 0x01)>0){
                layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine_green);
            } else if((status_value & 0x02)>0){
                layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine_orange);
            } else if((status_value & 0x04)>0){
                layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine_red);
            } else if((status_value & 0x08)>0){
                layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine);
            } else if((status_value & 0x08)>0){
                layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine);
            }
            // Alternator
            status_obj=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(controller).get(instance).get(0).get(1);
            status_value=(int)status_obj[1];
            if((status_value & 0x01)>0){
                layers_alternator[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_alternator_green);
            } else if((status_value & 0x02)>0){
                layers_alternator[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_alternator_orange);
            } else if((status_value & 0x04)>0){
                layers_alternator[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_alternator_red);
            } else if((status_value & 0x08)>0){
                layers_alternator[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_alternator);
            } else if((status_value & 0x08)>0){
                layers_alternator[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_alternator);
            }
            // Mode
            status_obj=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(controller).get(instance).get(0).get(3);
            status_value=(int)status_obj[1];
            String st="";
            // Each set bit i below the label count adds label i and a comma; status 5 gives
            // status_bits[3][0] + "," + status_bits[3][2] + ",", and status 0 gives an empty
            // string.
            for(int i=0;i<Rotary_UPS.status_bits[3].length;i++)
                if(((int)(Math.pow(2,i)) & status_value)>0)
                {
                    st=st+Rotary_UPS.status_bits[3][i]+",";
                }
            
            rotary_mode.setText(st);
        }catch (Exception null_ex)
        {
            rotary_mode.setText("Status error");
        }


                // Part images are set outside the try, so they still show whatever layer 1 held if
                // the status read failed.
                layerDrawable=new LayerDrawable(layers_engine);
                rotary_engine.setImageDrawable(layerDrawable);
                layerDrawable=new LayerDrawable(layers_induction);
                rotary_induction.setImageDrawable(layerDrawable);
                layerDrawable=new LayerDrawable(layers_alternator);
                rotary_alternator.setImageDrawable(layerDrawable);


        // Dynamically add rotary_ups alarm list
        rotary_alarms.removeAllViews();


        // Scans every alarm of the selected type at the site and keeps only those for this
        // controller and instance.
        for(int cnt_alarm=0;cnt_alarm<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();cnt_alarm++)
        {
            if((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(cnt_alarm).alarm_BMS_controller==controller) && (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(cnt_alarm).alarm_BMS_instance==instance))
            {
                short priority=(short)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(cnt_alarm).alarm_priority;
                // Only alarms with alarm_cleared below 100 are treated as active; the rest add no
                // row and change no icon.
                if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(cnt_alarm).alarm_cleared<100)
                {
                    // Priorities at or past the end of alarm_priorities_colors are skipped.
                    if(priority<UC_commons.alarm_priorities_colors.length)
                    {
                        // Only MPT users see priority 4 alarms
                        if((UC_commons.user_level==UC_commons.BMS_user_levels.MPT_user) || (priority!=4))
                        {
                            // Icons lit by this alarm show its priority drawable under the icon,
                            // while icons the alarm loop does not touch keep the normal
                            // background.
                            layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[priority]);
                            TextView alarm_tv = new TextView(context);
                            // Row text is looked up by selected alarm type and the alarm's BMS id;
                            // its colours come from the priority.
                            alarm_tv.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(cnt_alarm).alarm_BMS_id]);
                            alarm_tv.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[priority]));
                            alarm_tv.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[priority]));
                            alarm_tv.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                            TableRow alarm_row = new TableRow(context);
                            alarm_row.addView(alarm_tv, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            rotary_alarms.addView(alarm_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            // The BMS id picks the widget to change. Alarms are applied in list
                            // order, so for one widget the last match wins; for example, id 1 then
                            // id 69 leaves the engine green.
                            switch (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(cnt_alarm).alarm_BMS_id)
                            {
                                /*Comm fail*/
                                case 4:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_communication.setImageDrawable(layerDrawable);
                                    break;
                                /*Comm fail*/
                                case 47:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_communication.setImageDrawable(layerDrawable);
                                    break;
                                case 1:
                                    layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine_red);
                                    layerDrawable=new LayerDrawable(layers_engine);
                                    rotary_engine.setImageDrawable(layerDrawable);
                                    break;
                                case 69:
                                    layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine_green);
                                    layerDrawable=new LayerDrawable(layers_engine);
                                    rotary_engine.setImageDrawable(layerDrawable);
                                    break;
                                case 29:
                                    layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine_red);
                                    layerDrawable=new LayerDrawable(layers_engine);
                                    rotary_engine.setImageDrawable(layerDrawable);
                                    break;
                                case 63:
                                    layers_engine[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_engine_red);
                                    layerDrawable=new LayerDrawable(layers_engine);
                                    rotary_engine.setImageDrawable(layerDrawable);
                                    break;
                                case 0:
                                case 13:
                                case 25:
                                    layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction_red);
                                    layerDrawable=new LayerDrawable(layers_induction);
                                    rotary_induction.setImageDrawable(layerDrawable);
                                    break;
                                case 33:
                                    layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction_red);
                                    layerDrawable=new LayerDrawable(layers_induction);
                                    rotary_induction.setImageDrawable(layerDrawable);
                                    break;
                                case 34:
                                    layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction_red);
                                    layerDrawable=new LayerDrawable(layers_induction);
                                    rotary_induction.setImageDrawable(layerDrawable);
                                    break;
                                case 62:
                                    layers_induction[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rotary_induction_red);
                                    layerDrawable=new LayerDrawable(layers_induction);
                                    rotary_induction.setImageDrawable(layerDrawable);
                                    break;
                                // Breaker and line changes last only until the next update_display
                                // resets them to closed and the saved backgrounds.
                                case 42:
                                    breaker_output.setImageResource(R.drawable.breaker_open_red);
                                    break;                            
                                case 73:
                                    line_input.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    break;
                                case 74:
                                    line_input.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    break;
                                case 71:
                                case 72:
                                    line_alternator_1.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    line_alternator_2.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    break;
                                case 67:
                                    breaker_output.setImageResource(R.drawable.breaker_open_red);
                                    break;
                                case 32:
                                case 40:
                                case 66:
                                    breaker_input.setImageResource(R.drawable.breaker_open_red);
                                    break;
                                case 6:
                                    breaker_output.setImageResource(R.drawable.breaker_open_red);
                                    break;
                                case 77:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.not_in_auto);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_not_in_auto.setImageDrawable(layerDrawable);
                                    break;
                                case 30:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.emergency_stop);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_emergency_stop.setImageDrawable(layerDrawable);
                                    break;
                                /*Overspeed*/
                                case 31:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_overspeed);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_overspeed.setImageDrawable(layerDrawable);
                                    break;

                                case 26:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_temperature.setImageDrawable(layerDrawable);
                                    break;
                                case 50:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_charger);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_charger.setImageDrawable(layerDrawable);
                                    break;
                                case 61:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_oil_p);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_low_oil_p.setImageDrawable(layerDrawable);
                                    break;
                                case 51:
                                case 64:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.maintenance);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_maintenance.setImageDrawable(layerDrawable);
                                    break;
                                case 58:
                                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_low_coolant);
                                    layerDrawable=new LayerDrawable(layers);
                                    rotary_low_coolant.setImageDrawable(layerDrawable);
                                    break;
                                // Shows the fuel bar and text that were hidden at the start of
                                // this method.
                                case 59:
                                    rotary_fuel.setVisibility(View.VISIBLE);
                                    rotary_fuel_text.setVisibility(View.VISIBLE);
                                    break;
                                case 60:
                                    rotary_fuel.setVisibility(View.VISIBLE);
                                    rotary_fuel_text.setVisibility(View.VISIBLE);
                                    break;
                                // Other ids only add their row to the table.
                                default:
                                    break;
                            }
                        }

                    }
                }
            }

        }

    }

    /**
     * Page index given to create.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Keeps a ConstantState rather than the Drawable so each restore can build a separate
     * instance; a view with no background gives null.
     */
    private static Drawable.ConstantState background_state(View v) {
        Drawable d = v.getBackground();
        return d == null ? null : d.getConstantState();
    }

    /**
     * A new drawable from the saved state means a later setBackgroundColor on the line does not
     * change what is restored next time; a null state clears the background.
     */
    private static void reset_background(View v, Drawable.ConstantState state) {
        v.setBackgroundDrawable(state == null ? null : state.newDrawable());
    }


    @Override
    public void onResume() {
        super.onResume();

        // Pager pages that are resumed but not on screen do not poll.
        if (!getUserVisibleHint()) {
            return;
        }
        // Re-arms the gate that stop_meter cleared, before the timer is scheduled.
        doContinue=true;

        callAsynchronousTask();
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            // fragment is visible and has already been resumed
            onResume();
        }
        else {
            stop_meter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever the fragment leaves the resumed state.
        stop_meter();
    }


    @Override
    public void onClick(View v) {

        // The tag is the text set in update_display; while a tooltip is already shown, a click
        // does nothing.
        String tooltipText = (String) v.getTag();
        if(!tipWindow.isTooltipShown())
        {
            tipWindow.showToolTip(v,tooltipText,false);
        }


    }

    private void stop_meter()
    {

        // The flag is cleared first so a tick already posted to the handler sees false and starts
        // no new read.
        doContinue = false;
        // Null checks allow this to run before polling or the view exists, for example from
        // setUserVisibleHint before onCreateView.
        if(doAsynchronousTask!=null)
        {
            doAsynchronousTask.cancel();
        }
        if(timer!=null)
        {
            timer.cancel();
            // purge removes the cancelled tasks from the timer's queue.
            timer.purge();
        }
        if (rotary_ups_realtime_status!=null)
        {
            rotary_ups_realtime_status.setText("meter stopped");
        }
    }

    /*Update real time*/
    public void callAsynchronousTask() {
        // The Handler binds to the calling thread, which here is the main thread, so each tick
        // runs there. AsyncTask execution and view updates need that thread, while the TimerTask
        // itself runs on the Timer's thread.
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // A tick that finds polling turned off calls stop_meter again, which
                            // cancels the timer from inside its own schedule; any exception in a
                            // tick is dropped.
                            if(doContinue) {
                                new update_realtime().execute();
                            }
                            else
                            {
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        if(doContinue) {
            // Delay 0 starts the first read at once, then repeats every timer_period ms as read at
            // this moment.
            timer.schedule(doAsynchronousTask, 0, timer_period);
        }
    }


    /*Update average*/
    public void update_avg_values()
    {
        // Looks up the average record by TYPE, CNTRL, INST and ELEM; any lookup failure appends
        // "Error [AVG]" after the rows already added.
        try {
            rotary_ups_realtime_status.setText("AVG:" +UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime));

            rotary_ups_analog.removeAllViews();
            final TextView alarm_tv = new TextView(context);
            alarm_tv.setText("[AVG]");
            rotary_ups_analog.addView(alarm_tv, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));

            // analog_values_avg, analog_string_names, analog_scale_factor and analog_units must
            // each have at least as many entries as analog_IDs. NaN marks a value to skip.
            for (int val_cnt = 0; val_cnt < Rotary_UPS.analog_IDs.length; val_cnt++) {
                if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[val_cnt])) {
                    final TextView alarm_tv_avg = new TextView(context);
                    // Values are divided by their scale factor and shown with two decimals in the
                    // default locale; a stored 2305 with factor 10 shows as "230.50".
                    alarm_tv_avg.setText(Rotary_UPS.analog_string_names[val_cnt] + " : " + String.format("%.2f", (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[val_cnt]) / Rotary_UPS.analog_scale_factor[val_cnt]) + " " + Rotary_UPS.analog_units[val_cnt]);
                    rotary_ups_analog.addView(alarm_tv_avg, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }
            }
        }catch (Exception e)
        {
            final TextView alarm_tv = new TextView(context);
            alarm_tv.setText("Error [AVG]");
            rotary_ups_analog.addView(alarm_tv, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }

    }

    /*Update realtime*/
    public void update_analog_realtime()
    {
        try {
        // Realtime values come from the site's single Analog_realtime record, which the AsyncTask
        // requested for this unit.
        rotary_ups_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));

        rotary_ups_analog.removeAllViews();
        final TextView alarm_tv=new TextView(context);
        alarm_tv.setText("[Realtime]");
        rotary_ups_analog.addView(alarm_tv, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT,1.0f));

        for (int val_cnt = 0; val_cnt < Rotary_UPS.analog_IDs.length; val_cnt++) {
            if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[val_cnt])) {
                final TextView alarm_tv_TYPE = new TextView(context);
                alarm_tv_TYPE.setText(Rotary_UPS.analog_string_names[val_cnt] + " : " + String.format("%.2f", (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[val_cnt]) / Rotary_UPS.analog_scale_factor[val_cnt]) + " " + Rotary_UPS.analog_units[val_cnt]);
                rotary_ups_analog.addView(alarm_tv_TYPE, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }
        }
        // Set only after a complete render, so the faster period applies the next time the timer
        // is scheduled.
        timer_period=3000;
        }catch (Exception e)
        {
            final TextView alarm_tv = new TextView(context);
            alarm_tv.setText("Error [Realtime]");
            rotary_ups_analog.addView(alarm_tv, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }

    }



    /**
     * Runs one realtime request per tick: the network read runs off the main thread, and the reply
     * is judged and rendered back on it.
     */
    private class update_realtime extends AsyncTask<Integer  , Integer, Integer> {
    @Override
    protected Integer doInBackground(Integer... params) {
        // Any exception from the read leaves state at 0; the exception is dropped.
        int state = 0; // 0=fail 1=success
        try {
            UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE,CNTRL,INST,ELEM);
            state = 1;
        } catch (Exception ex) {
        }
        return state;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the read starts.
        rotary_ups_realtime_status.setText(R.string.Connecting);
    }

    @Override
    protected void onPostExecute(final Integer state) {
        try {
            // A read that returns without error is rendered only if the record exists, is
            // connected, and its timestamp is not before the date Util.addDays gives for now and
            // -1.
            if (state == 1) {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {
                    if (!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1)) && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {

                        update_analog_realtime();
                        counter = 0;
                    } else {
                        // Post-increment shows the count before adding to it: the first unusable
                        // reply shows "[0]" and leaves counter at 1.
                        rotary_ups_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                    }
                } else {
                    rotary_ups_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                }

            }
            else {
                // Failed reads show the exception message and leave counter unchanged.
                rotary_ups_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
            }
        }catch (Exception e)
        {
            rotary_ups_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
        }
        }

    /**
     * doInBackground publishes no progress, so this has nothing to handle.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
    }
    }

}
