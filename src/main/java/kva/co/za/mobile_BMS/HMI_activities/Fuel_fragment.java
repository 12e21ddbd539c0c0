/*
 * Shows one fuel tank for the page's controller and instance: its configuration, non-zero status
 * values, active alarms as coloured rows and icons, and a level bar with analog readings, all read
 * from the selected site in UC_commons.bms_client. onCreateView wires the history and close
 * buttons, then calls update_display to read configuration, status and alarms, then
 * update_avg_values to fill the list and bar from averaged data. While the page is visible and
 * resumed, a Timer ticks onto a main-thread Handler that starts an update_realtime AsyncTask. That
 * task requests realtime data in the background, and its onPostExecute calls
 * update_analog_realtime when fresh connected data exists. update_display must run before the
 * averages because it sets tank_capacity, tank_threshold, discrete and the bounds they use;
 * avg_finished gates realtime reads, and doContinue with stop_meter ends polling.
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
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * Acts as its own click listener only for the icons built in update_display, whose tags carry the
 * tooltip text.
 */
public class Fuel_fragment extends Fragment implements View.OnClickListener, Fragment_interface {

    /**
     * Captured in onCreateView and returned by getFragmentContext, so it is null until the view
     * has been created.
     */
    Context context;
    public static final String ARG_PAGE = "page";
    private int mPageNumber;
    LinearLayout ll_fuel;
    TextView Fuel_name,fuel_to,fuel_from,tv_fuel_perc;
    LinearLayout Tank_ll;
    TextView fuel_tank_name,fuel_tank_type,fuel_tank_capacity;
    TextView fuel_realtime_status;
    ListView fuel_tank_analog;
    ArrayList <String> fuel_tank_list;
    ArrayAdapter<String> fuel_tank_adapter;
    ImageView tank_from_1,tank_to_1;
    ListView fuel_tank_status;

    ArrayList <String> fuel_tank_status_list;
    ArrayAdapter<String> fuel_tank_status_adapter;

    TableLayout fuel_alarms;
    Resources r;
    Drawable[] layers;
    ProgressBar tank_level;
    private Button fuel_realtime_close;
    Button fuel_graphs,fuel_alarm_history,fuel_status_history;

    /**
     * Set in the finally block of update_avg_values; doInBackground skips the realtime read until
     * it is true, so realtime requests start only after the averaged pass has run, whether it
     * succeeded or failed.
     */
    boolean avg_finished;
    ImageView fuel_disarm,fuel_theft_detected;
    /**
     * Read from the selected controller and instance lists at index mPageNumber in update_display,
     * then widened into CNTRL and INST for intents and data lookups.
     */
    short controller;
    short instance;
    /**
     * True when the site id is 1; onResume then never starts polling, and the buttons are never
     * wired.
     */
    boolean ll_disabled=false;
    Timer timer;
    TooltipWindow tipWindow;
    TimerTask doAsynchronousTask;
    /**
     * Cleared by stop_meter and set again in onResume; checked before scheduling and again on each
     * posted tick, so ticks already queued after a stop start no task.
     */
    boolean doContinue = true;
    int TYPE=UC_commons.alarm_types.Fuel;
    Date analog_date;
    int CNTRL=0;
    int INST=0;
    /**
     * Never reassigned in this class, so 0 is the element index sent to Trend_Graph, used for the
     * averaged timestamp and passed to read_realtime_new.
     */
    int ELEM=0;
    int LIMIT=0;
    /**
     * Set to 5000 in onCreateView and to 3000 after each realtime update, but Timer.schedule reads
     * it only when callAsynchronousTask schedules, so a change applies from the next start of
     * polling.
     */
    long timer_period;
    int Excep=0;

    double fuel_upper_bound,fuel_lower_bound;
    /**
     * tank_threshold is divided by 10 before it is used as a percentage, e.g. 250 gives 25;
     * integer division drops any remainder, so 255 also gives 25.
     */
    int tank_capacity,tank_threshold;
    /**
     * Counts consecutive polls that returned no fresh connected data and is shown in brackets;
     * update_analog_realtime success resets it to 0.
     */
    int counter=0;
    /**
     * When true, the bar shows fuel_lower_bound or a band set by alarms 15 to 18 instead of a
     * level computed from analog channel 0.
     */
    boolean discrete=false;

    /**
     * Returns the context saved in onCreateView, which is null before then.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }

    /**
     * Stores the page number in the arguments, which onCreate reads back; a fragment built with
     * the bare constructor has no arguments, so onCreate would fail on getArguments().
     */
    public static Fuel_fragment create(int pageNumber) {
        Fuel_fragment fragment = new Fuel_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Fuel_fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPageNumber selects the controller and instance from UC_commons.selected_cntrl_list and
        // selected_inst_list in update_display.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    /**
     * Binds the views, then wires buttons and loads data only for sites whose id is not 1; for
     * site id 1 the panel is made invisible and nothing is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fuel,container, false);
        // Saved before the adapters below are built, because they and update_display use this
        // context.
        context=getContext();
        // Reset so realtime polls on the new view wait until update_avg_values below has finished.
        avg_finished=false;
        ll_fuel=(LinearLayout)rootView.findViewById(R.id.ll_fuel);
        fuel_disarm = (ImageView) rootView.findViewById(R.id.fuel_disarm);
        fuel_theft_detected = (ImageView) rootView.findViewById(R.id.fuel_theft_detected);

        Fuel_name=(TextView)rootView.findViewById(R.id.fuel_name);
        fuel_to = (TextView)rootView.findViewById(R.id.fuel_to);
        fuel_from = (TextView)rootView.findViewById(R.id.fuel_from);
        Tank_ll = (LinearLayout)rootView.findViewById(R.id.Tank_ll);
        fuel_tank_name=(TextView)rootView.findViewById(R.id.fuel_tank_name);
        fuel_tank_type=(TextView)rootView.findViewById(R.id.fuel_tank_type);
        fuel_tank_capacity = (TextView)rootView.findViewById(R.id.fuel_tank_capacity);

        fuel_realtime_status=(TextView)rootView.findViewById(R.id.fuel_realtime_status);
        fuel_tank_analog=(ListView) rootView.findViewById(R.id.fuel_tank_analog);
        tv_fuel_perc = (TextView)rootView.findViewById(R.id.tv_fuel_perc);

        tank_from_1=(ImageView)rootView.findViewById(R.id.tank_from_1);
        tank_to_1=(ImageView)rootView.findViewById(R.id.tank_to_1);

        fuel_tank_status=(ListView)rootView.findViewById(R.id.fuel_tank_status) ;

        fuel_tank_status_list=new ArrayList<>();
        // The adapter wraps fuel_tank_status_list, so update_display refreshes the rows by
        // clearing and refilling that list and then calling notifyDataSetChanged.
        fuel_tank_status_adapter=new ArrayAdapter<>(context, R.layout.simple_spinner_item_cust,fuel_tank_status_list);
        fuel_tank_status.setAdapter(fuel_tank_status_adapter);
        if (!UC_commons.show_fuel_status) fuel_tank_status.setVisibility(View.GONE);

        tank_level=(ProgressBar)rootView.findViewById(R.id.tank_level);
        fuel_alarms=(TableLayout)rootView.findViewById(R.id.fuel_tank_alarms);
        // Kept invisible until update_avg_values or update_analog_realtime computes a level.
        tank_level.setVisibility(View.INVISIBLE);

        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site==1){
            ll_fuel.setVisibility(View.INVISIBLE);
            ll_disabled=true;
        }
        else {
            fuel_graphs = (Button) rootView.findViewById(R.id.fuel_graphs);
            fuel_graphs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each history button stops polling before opening Trend_Graph, so no
                        // timer keeps firing behind the new activity.
                        stop_meter();
                        Intent intent = new Intent(getActivity(), Trend_Graph.class);
                        // Trend_Graph receives the order type, controller, instance, element,
                        // graph kind; the three buttons differ only in the last entry (Analog,
                        // Alarm or Status).
                        int[] PM_details = {TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Analog};
                        intent.putExtra("PM_DATA", PM_details);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            fuel_alarm_history = (Button) rootView.findViewById(R.id.fuel_alarm_history);
            fuel_alarm_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stop_meter();
                        Intent intent = new Intent(getActivity(), Trend_Graph.class);
                        int[] PM_details = {TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Alarm};
                        intent.putExtra("PM_DATA", PM_details);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            fuel_status_history = (Button) rootView.findViewById(R.id.fuel_status_history);
            fuel_status_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stop_meter();
                        Intent intent = new Intent(getActivity(), Trend_Graph.class);
                        int[] PM_details = {TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Status};
                        intent.putExtra("PM_DATA", PM_details);
                        startActivity(intent);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            fuel_realtime_close = (Button) rootView.findViewById(R.id.fuel_realtime_close);
            fuel_realtime_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only stops the meter; polling starts again through onResume or
                        // setUserVisibleHint.
                        stop_meter();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // update_display must come first: it sets tank_capacity, tank_threshold, discrete and
            // the bounds that update_avg_values reads.
            update_display();

            timer_period=5000L;
            update_avg_values();
        }

        return rootView;
    }

    /**
     * Rebuilds the tank labels, the status list, the discrete-probe state, the icons and the alarm
     * table for the page's controller and instance; each read sits in its own try block, so one
     * failure does not stop the later sections.
     */
    @Override
    public void update_display() {
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site==1){
            ll_fuel.setVisibility(View.INVISIBLE);
            ll_disabled=true;
        }
        else {
            // A new tooltip window on each call; onClick needs it, so icons respond only after
            // this has run.
            tipWindow=new TooltipWindow(getContext());
            r = getResources();

            controller=UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
            instance=UC_commons.selected_inst_list.get(mPageNumber).shortValue();
            CNTRL=(int)controller;
            INST=(int)instance;
            // Display name taken from the alarm info of the currently selected alarm type, indexed
            // by controller and then instance.
            String fuel_label=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name;
            Fuel_name.setText(fuel_label);


            try{
                // Each config entry at slot 20 is an Object[] holding a value at [1] or a name at
                // [2]; positions 0, 1, 2, 4, 5 and 8 of the list give the name, type, capacity,
                // receive, supply and threshold. Any missing index or failed cast jumps to the
                // catch, and fields assigned before the failure keep their new values.
                tank_capacity=(Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(0).get(2))[1];
                tank_threshold=(Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(0).get(8))[1];
                String tank_name=(String)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(0).get(0))[2];
                int tank_type=(Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(0).get(1))[1];

                fuel_tank_name.setText(tank_name);
                // Type 0 is labelled Bulk and any other value Day; the threshold is shown divided
                // by 10, e.g. 300 is shown as "30%".
                if (tank_type==0)
                    fuel_tank_type.setText("Tank type: " + "Bulk" + " (threshold: "+tank_threshold/10+"%)");
                else
                    fuel_tank_type.setText("Tank type: " + "Day" + " (threshold: "+tank_threshold/10+"%)");

                // Reads the same entry again into a local just for the label; the field was
                // already set above.
                int tank_capacity=(Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(0).get(2))[1];
                fuel_tank_capacity.setText("Tank capacity: " + tank_capacity+"L");

                // instances of the tanks this one is filled from / supplies to
                int receive_controller=(Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(0).get(4))[1];
                int supply_controller=(Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(instance).get(0).get(5))[1];


                // A positive supply value is used as an instance index under the same controller
                // to fetch that tank's name, e.g. 2 shows instance 2's name; 0 or less shows
                // "Generator".
                if (supply_controller>0)
                    fuel_to.setText((String)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(supply_controller).get(0).get(0))[2]);
                else
                    fuel_to.setText("Generator");

                // Same rule for the receiving side: a positive value names that instance's tank,
                // otherwise "Filling point".
                if (receive_controller>0)
                    fuel_from.setText((String)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[20].get(controller).get(receive_controller).get(0).get(0))[2]);
                else
                    fuel_from.setText("Filling point");

            }
            catch (Exception e){
                // The capacity label is left as it was; only these four labels fall back to N.A.
                fuel_to.setText("N.A");
                fuel_from.setText("N.A");
                fuel_tank_name.setText("N.A");
                fuel_tank_type.setText("N.A");
            }
            try {
                // The list always starts with the "Status:" header, so a size of 1 later means no
                // status value was added.
                fuel_tank_status_list.clear();
                fuel_tank_status_list.add("Status:");
                for (int status_i = 0; status_i < 5; status_i++) {
                    // Checks the first five status slots for this type; only values above 0 are
                    // listed, each divided by its scale factor, e.g. raw 125 with factor 10 is
                    // shown as "12.5" plus its unit.
                    double temp_value=(double) (int) (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[TYPE].get(controller).get(instance).get(0).get(status_i))[1];
                    if (temp_value >0)
                        fuel_tank_status_list.add(UC_commons.status_per_type[TYPE][status_i]+" = "+String.valueOf(temp_value / (UC_commons.status_sf_per_type[TYPE][status_i]))+" "+UC_commons.status_units_per_type[TYPE][status_i]);
                }
            }
            catch (Exception e){
                // The rows added before the failure stay, followed by the "Exception!" row.
                fuel_tank_status_list.add("Exception!");
            }

            // The list is hidden when it holds only the header, and show_fuel_status hides it in
            // all cases.
            fuel_tank_status.setVisibility(fuel_tank_status_list.size()==1 ? View.GONE : View.VISIBLE);
            if (!UC_commons.show_fuel_status) fuel_tank_status.setVisibility(View.GONE);
            fuel_tank_status_adapter.notifyDataSetChanged();

            try{
                // Status slot 6 at index 20 decides the mode: -1 or 2 keeps the normal analog
                // display, and any other value switches to discrete with bounds from slots 6 and
                // 5.
                int discrete_fuel_prob_1=(Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[20].get(controller).get(instance).get(0).get(6))[1];
                if ((discrete_fuel_prob_1==-1)||(discrete_fuel_prob_1==2)) discrete=false;
                else{
                    discrete=true;
                    // Both bounds are divided by the Fuel status scale factors, and the tank-type
                    // label is replaced by the range text.
                    fuel_upper_bound=discrete_fuel_prob_1/(Fuel.status_scale_factor[6]);
                    fuel_lower_bound=((Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[20].get(controller).get(instance).get(0).get(5))[1]).intValue()/(Fuel.status_scale_factor[5]);
                    fuel_tank_type.setText("Discrete fuel level: "+fuel_lower_bound+" < fuel <" +fuel_upper_bound);
                }
            }
            catch (Exception e){
                // Any read or cast failure falls back to the analog display.
                discrete=false;
            }

            // A fresh list and adapter on each call, so the analog rows from before this update
            // are dropped.
            fuel_tank_list=new ArrayList<>();
            fuel_tank_adapter=new ArrayAdapter<>(context, R.layout.simple_spinner_item_cust,fuel_tank_list);
            fuel_tank_analog.setAdapter(fuel_tank_adapter);
            // A maximum of 100 lets the percentages computed later be passed to the bar as they
            // are.
            tank_level.setMax(100);

            // Index 0 is the background and index 1 the icon; the array is reused for each icon by
            // replacing layers[1] before building the next LayerDrawable.
            layers = new Drawable[2];
            layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.fuel);
            LayerDrawable icon = new LayerDrawable(layers);
            tank_from_1.setImageDrawable(icon);
            // Tags hold the tooltip text that onClick reads, so every view using this listener
            // needs a String tag.
            tank_from_1.setTag("Filled from / Fuel Filled Detected");
            tank_from_1.setOnClickListener(this);

            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.generator);
            LayerDrawable icon1 = new LayerDrawable(layers);
            tank_to_1.setImageDrawable(icon1);
            tank_to_1.setTag("Feeds to:");
            tank_to_1.setOnClickListener(this);

            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.security);
            LayerDrawable icon2 = new LayerDrawable(layers);
            fuel_disarm.setImageDrawable(icon2);
            fuel_disarm.setTag(Fuel.alarm_names_string[6]);
            fuel_disarm.setOnClickListener(this);

            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.intruder);
            LayerDrawable icon3 = new LayerDrawable(layers);
            fuel_theft_detected.setImageDrawable(icon3);
            fuel_theft_detected.setTag(Fuel.alarm_names_string[3]);
            fuel_theft_detected.setOnClickListener(this);


            // clear old alarm list
            fuel_alarms.removeAllViews();
            // Walks every alarm of the selected type for the site and keeps those whose controller
            // and instance match this page; both sides are compared as byte values, so ids above
            // 127 become negative before the comparison.
            for (int alarm_temp_cntr=0;alarm_temp_cntr<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();alarm_temp_cntr++)
                if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_temp_cntr).alarm_BMS_controller.byteValue()==controller)
                        &&((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_temp_cntr).alarm_BMS_instance.byteValue()==instance)))
                {
                    short alarm_priority_temp=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_temp_cntr).alarm_priority;
                    // A row is shown only if alarm_cleared is below 100, the priority indexes
                    // inside the colour table, and either the user is MPT_user or the priority is
                    // not 4.
                    boolean display_alarm=(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_temp_cntr).alarm_cleared<100)
                            &&(alarm_priority_temp<UC_commons.alarm_priorities_colors.length)&&(((UC_commons.user_level==UC_commons.BMS_user_levels.MPT_user))||(alarm_priority_temp!=4));
                    if (display_alarm) {
                        // Swaps the background layer to the priority's drawable, so icons rebuilt
                        // in the switch below carry that priority's background.
                        layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[alarm_priority_temp]);

                        TextView cc = new TextView(context);
                        // The row text is looked up by the alarm's id in the names for the
                        // selected alarm type.
                        cc.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_temp_cntr).alarm_BMS_id.byteValue()]);
                        cc.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority_temp]));
                        cc.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority_temp]));
                        cc.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

                        TableRow tblrow = new TableRow(context);
                        tblrow.addView(cc, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                        // One table row per shown alarm, with the priority's text and background
                        // colours.
                        fuel_alarms.addView(tblrow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        // Ids 3, 4 and 5 redraw the theft, fill and supply icons on the priority
                        // background; ids 15 to 18 set a fixed band on the bar and switch to
                        // discrete.
                        switch (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_temp_cntr).alarm_BMS_id) {
                            case 3:
                                layers[1] = ContextCompat.getDrawable(context, R.drawable.intruder);
                                LayerDrawable icon_temp = new LayerDrawable(layers);
                                fuel_theft_detected.setImageDrawable(icon_temp);
                                break;
                            case 4:
                                layers[1] = ContextCompat.getDrawable(context, R.drawable.fuel);
                                LayerDrawable icon_temp2 = new LayerDrawable(layers);
                                tank_from_1.setImageDrawable(icon_temp2);
                                break;
                            case 5:
                                layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                                LayerDrawable icon_temp3 = new LayerDrawable(layers);
                                tank_to_1.setImageDrawable(icon_temp3);
                                break;
                            case 15:
                                // Id 15 uses the primary progress and ids 16 to 18 the secondary,
                                // matching the split used when levels are computed.
                                tank_level.setProgress(15);
                                tank_level.setSecondaryProgress(0);
                                tv_fuel_perc.setText("0-30%");
                                discrete=true;
                                break;
                            case 16:
                                tank_level.setProgress(0);
                                tank_level.setSecondaryProgress(30);
                                tv_fuel_perc.setText("30-60%");
                                discrete=true;
                                break;
                            case 17:
                                tank_level.setProgress(0);
                                tank_level.setSecondaryProgress(60);
                                tv_fuel_perc.setText("60-90%");
                                discrete=true;
                                break;
                            case 18:
                                discrete=true;
                                tank_level.setProgress(0);
                                tank_level.setSecondaryProgress(90);
                                tv_fuel_perc.setText("90-100%");
                                break;
                        }
                    }
                }
        }


    }

    /**
     * Starts polling only when the page is visible and the panel is enabled; offscreen pages
     * return at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        doContinue = true;
        if (!ll_disabled) callAsynchronousTask();
    }

    /**
     * Becoming visible while resumed restarts polling through onResume; any other change,
     * including calls made before the view exists, stops it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            onResume();
        }
        else stop_meter();
    }

    /**
     * Polling always ends when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        stop_meter();
    }


    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Shows the view's tag as a tooltip unless one is already open, then opens a mail chooser when
     * the tag is "email".
     */
    @Override
    public void onClick(View v) {
        String tag_msg=(String)v.getTag();
        if (!tipWindow.isTooltipShown())
            tipWindow.showToolTip(v,tag_msg,false);

        // The recipient comes from the Request_email string resource, and the subject names this
        // alarm type.
        if (tag_msg.equals("email")){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.Request_email)});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Request monitoring feature: "+UC_commons.alarm_types_names_string[TYPE]);

            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi,\r\n Please send me information regarding getting fuel-values on mobile application.");
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
    }

    /**
     * Clears doContinue first, so ticks already posted to the handler stop instead of starting
     * another task.
     */
    private void stop_meter() {
        doContinue = false;
        if ((doAsynchronousTask != null) ) {
            doAsynchronousTask.cancel();
        }
        // A cancelled Timer cannot schedule again, so callAsynchronousTask creates a new Timer
        // each time.
        if ((timer != null)) {
            timer.cancel();
            timer.purge();

        }
        // Null-checked because setUserVisibleHint can call this before onCreateView has bound the
        // view.
        if (fuel_realtime_status !=null)
            fuel_realtime_status.setText("meter stopped");

    }

    /**
     * The Timer thread cannot touch views or start an AsyncTask itself, so each tick is posted to
     * the handler, which is bound to the thread that calls this method (the main thread when
     * called from onResume).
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
                            // Exceptions from starting the task are swallowed, so one failed tick
                            // does not stop later ticks.
                            if (doContinue) new update_realtime().execute();
                            else stop_meter();

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first tick runs at once, and later ticks follow every timer_period milliseconds.
        if (doContinue) timer.schedule(doAsynchronousTask, 0, timer_period);
    }

    /**
     * Fills the list and bar from the site's averaged data; any exception adds an "Exception
     * [AVG]" row, and avg_finished is set in all cases so realtime polling can begin.
     */
    public void update_avg_values(){

        try{
            // In discrete mode the lower bound alone drives the bar: below 30 it goes to the
            // primary progress, otherwise to the secondary, e.g. 45 gives secondary 45 and
            // "45.0%".
            if (discrete){
                fuel_realtime_status.setText("Discrete fuel probe");
                if (fuel_lower_bound<30.0){
                    tank_level.setProgress((int)fuel_lower_bound);
                    tank_level.setSecondaryProgress(0);
                    tv_fuel_perc.setText(fuel_lower_bound+"%");
                    tank_level.setVisibility(View.VISIBLE);
                }
                else{
                    tank_level.setProgress(0);
                    tank_level.setSecondaryProgress((int)fuel_lower_bound);
                    tv_fuel_perc.setText(fuel_lower_bound+"%");
                    tank_level.setVisibility(View.VISIBLE);
                }

            }
            else {
                // read AVERAGE values

                fuel_realtime_status.setText("AVG:"+ UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime));

                // The timestamp above comes from element ELEM, while the values below use element
                // 0; both are the same while ELEM stays 0.
                fuel_tank_list.clear();
                fuel_tank_list.add("[AVG]");
                // Each channel listed in Fuel.analog_IDs is scaled by its factor; NaN channels are
                // left out entirely.
                for (int analog_cntr = 0; analog_cntr < Fuel.analog_IDs.length; analog_cntr++) {
                    Boolean hide_point = false;
                    if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(0).analog_values_avg[analog_cntr])) {

                        double temp_raw_value = (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(0).analog_values_avg[analog_cntr]) ;
                        double temp_value = temp_raw_value / Fuel.analog_scale_factor[analog_cntr];

                        // Only channels 0 and 1 are range-checked: a negative scaled value is
                        // shown as "Out of Range".
                        switch (analog_cntr) {
                            case 0:
                                if (hide_point) ;
                                else if (temp_value < 0.0) hide_point = true;
                                break;
                            case 1:
                                if (hide_point) ;
                                else if (temp_value < 0.0) hide_point = true;
                                break;

                        }
                        // The decimal count is the whole part of log10 of the scale factor, e.g.
                        // factor 100 gives "%.2f", 10 gives "%.1f" and 1 gives "%.0f".
                        if (hide_point) fuel_tank_list.add(Fuel.analog_string_names[analog_cntr] + " : " + "Out of Range");
                        else

                            fuel_tank_list.add(Fuel.analog_string_names[analog_cntr] + " : " + String.format(("%."+(int)Math.log10(Fuel.analog_scale_factor[analog_cntr])+"f"),temp_value) + " " + Fuel.analog_units[analog_cntr]);

                    }
                }
                // The percentage is channel 0 scaled to litres, times 100, divided by the capacity
                // and truncated, e.g. raw 12000 with factor 10 is 1200 L, which is 60% of 2000 L;
                // a capacity of 0 skips this so nothing divides by zero.
                if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(0).analog_values_avg[0]) && tank_capacity > 0) {
                    int temp_fuel = (int) (((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(0).analog_values_avg[0]) / (Fuel.analog_scale_factor[0])) * 100.0 / tank_capacity);
                    // Levels below the threshold percentage go to the primary progress and others
                    // to the secondary, e.g. 60 against a threshold of 250 (25%) uses the
                    // secondary.
                    if (temp_fuel < (tank_threshold/10)) {
                        tank_level.setProgress(temp_fuel);
                        tank_level.setSecondaryProgress(0);
                        tv_fuel_perc.setText(temp_fuel+"%");
                        tank_level.setVisibility(View.VISIBLE);
                    } else {
                        tank_level.setProgress(0);
                        tank_level.setSecondaryProgress(temp_fuel);
                        tv_fuel_perc.setText(temp_fuel+"%");
                        tank_level.setVisibility(View.VISIBLE);
                    }
                    tank_level.setVisibility(View.VISIBLE);
                }

                fuel_tank_adapter.notifyDataSetChanged();
            }
        }
       catch (Exception e) {fuel_tank_list.add("Exception [AVG]"); fuel_tank_adapter.notifyDataSetChanged();}
        finally {avg_finished=true;}
    }

    /**
     * Same display logic as update_avg_values, but from the site's single Analog_realtime record;
     * on success it shortens timer_period to 3000, and on failure it adds an "Exception
     * [Realtime]" row.
     */
    public void update_analog_realtime() {

        try {
            if (discrete){
                fuel_realtime_status.setText("Discrete fuel probe");
                if (fuel_lower_bound<30.0){
                    tank_level.setProgress((int)fuel_lower_bound);
                    tank_level.setSecondaryProgress(0);
                    tv_fuel_perc.setText(fuel_lower_bound+"%");
                    tank_level.setVisibility(View.VISIBLE);
                }
                else{
                    tank_level.setProgress(0);
                    tank_level.setSecondaryProgress((int)fuel_lower_bound);
                    tv_fuel_perc.setText(fuel_lower_bound+"%");
                    tank_level.setVisibility(View.VISIBLE);
                }

            }
            else {
                // Shows the realtime timestamp with no "AVG:" prefix, so the status line tells
                // which source filled the list.
                fuel_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));

                // The "[Realtime]" header replaces the "[AVG]" rows, since the list is cleared
                // first.
                fuel_tank_list.clear();
                fuel_tank_list.add("[Realtime]");
                for (int analog_cntr = 0; analog_cntr < Fuel.analog_IDs.length; analog_cntr++) {
                    Boolean hide_point = false;
                    if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[analog_cntr])) {

                        double temp_raw_value =(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[analog_cntr]);
                        double temp_value =temp_raw_value/ Fuel.analog_scale_factor[analog_cntr];

                        switch (analog_cntr) {
                            case 0:
                                if (hide_point) ;
                                else if (temp_value < 0.0) hide_point = true;
                                break;
                            case 1:
                                if (hide_point) ;
                                else if (temp_value < 0.0) hide_point = true;
                                break;

                        }
                        if (hide_point)
                            fuel_tank_list.add(Fuel.analog_string_names[analog_cntr] + " : " + "Out of Range");
                        else

                            fuel_tank_list.add(Fuel.analog_string_names[analog_cntr] + " : " + String.format(("%."+(int)Math.log10(Fuel.analog_scale_factor[analog_cntr])+"f"),temp_value) + " " + Fuel.analog_units[analog_cntr]);

                    }
                }
                // Same percentage and threshold split as the averaged pass, e.g. 300 L of a 1000 L
                // tank gives 30%.
                if (!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0]) && tank_capacity > 0) {
                    int temp_fuel = (int) (((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0]) / (Fuel.analog_scale_factor[0])) * 100.0 / tank_capacity);
                    if (temp_fuel < (tank_threshold/10)) {
                        tank_level.setProgress(temp_fuel);
                        tank_level.setSecondaryProgress(0);
                        tv_fuel_perc.setText(temp_fuel+"%");
                        tank_level.setVisibility(View.VISIBLE);
                    } else {
                        tank_level.setProgress(0);
                        tank_level.setSecondaryProgress(temp_fuel);
                        tv_fuel_perc.setText(temp_fuel+"%");
                        tank_level.setVisibility(View.VISIBLE);
                    }
                }
                fuel_tank_adapter.notifyDataSetChanged();

                // Read only the next time callAsynchronousTask schedules, so the current timer
                // keeps its period.
                timer_period = 3000;

            }
        } catch (Exception e)  {fuel_tank_list.add("Exception [Realtime]"); fuel_tank_adapter.notifyDataSetChanged();}
    }
    /**
     * One poll: the background step asks the site for realtime values, and onPostExecute decides,
     * on the main thread, whether to show them or a retry message.
     */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // Stays 0 when the averaged pass has not finished or the read throws; onPostExecute
            // shows the error text for 0.
            int output=0;
            try {
                if (avg_finished) {
                    // A blocking request on the background thread; onPostExecute then inspects the
                    // site's Analog_realtime.
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM);
                    output = 1;
                }
            }catch (Exception e)  {}
            return output;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so "Connecting" shows while the read is
            // in progress.
            fuel_realtime_status.setText(R.string.Connecting);}

        @Override
        protected void onProgressUpdate(Integer... progress) {}

        @Override
        protected void onPostExecute(Integer result) {

            try {
                // The values are shown only when the read ran, Analog_realtime exists, its
                // timestamp is not before the cutoff from Util.addDays(new Date(), -1), and it is
                // connected; every other case shows the request message with the retry count.
                if (result == 1) {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {
                        if ((!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1)))) {
                            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                                update_analog_realtime();
                                counter=0;
                            } else {
                                // Post-increment shows the count before this attempt, so the first
                                // retry shows [0] and the next [1].
                                fuel_realtime_status.setText(context.getString(R.string.Request_realtime)+ " [" + (counter++) + "]");
                            }
                        } else {
                            fuel_realtime_status.setText(context.getString(R.string.Request_realtime)+ " [" + (counter++) + "]");
                        }
                    } else fuel_realtime_status.setText(context.getString(R.string.Request_realtime)+ " [" + (counter++) + "]");
                } else {
                    // Reached when the read was skipped or threw in the background.
                    fuel_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            }catch (Exception e)  {
                fuel_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
            }
        }
    }
}
