/*
 * Shows one UPS unit, picked by this page's index into UC_commons.selected_cntrl_list and
 * selected_inst_list, as a diagram of icons and wires, a table of its active alarms and three
 * lists of analog readings. onCreateView builds the views, then update_display colours the diagram
 * from element status and alarms, and update_avg_values fills the lists with stored averages.
 * While the page is resumed and visible, a Timer started by callAsynchronousTask launches
 * update_realtime every timer_period ms; when the live data is fresh and connected,
 * update_analog_realtime replaces the averages. stop_meter ends that loop through the shared
 * doContinue flag and runs on pause, when the page is hidden, on the close button and before
 * Trend_Graph opens.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.UPS;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * Serves as the click listener for the diagram icons, which open tooltips, and as the item
 * listener for the three analog lists, which is attached only when a read fails and placeholder
 * rows are shown.
 */
public class UPS_fragment extends Fragment  implements View.OnClickListener,Fragment_interface,AdapterView.OnItemClickListener {

    /**
     * Key under which create stores the page number in the arguments bundle and onCreate reads it
     * back.
     */
    public static final String ARG_PAGE = "page";
    private Button ups_realtime_close;
    Button ups_graphs,ups_alarm_history;
    /**
     * Index into UC_commons.selected_cntrl_list and selected_inst_list that selects which
     * controller and instance this page shows.
     */
    private int mPageNumber;
    Context context;
    TooltipWindow tipWindow;
    /**
     * Compared in update_display against each alarm's alarm_BMS_controller and alarm_BMS_instance
     * byte values to pick this unit's alarms.
     */
    short controller, instance;
    RelativeLayout ups_layout;
    Resources r;
    /**
     * Rebuilt from the layers array each time an icon is drawn, then set on that icon.
     */
    LayerDrawable layerDrawable;
    TextView ups_name,ups_realtime_status;
    /**
     * Two-slot scratch array reused for every icon: slot 0 is the background and slot 1 the
     * symbol. Slot 0 keeps its last value from one icon to the next unless a step replaces it,
     * which update_display relies on.
     */
    Drawable [] layers;
    TableLayout ups_alarms;
    /* Analog Meter task */
    Timer timer;
    /**
     * Both the timer and its task are replaced on each callAsynchronousTask call and cancelled by
     * stop_meter.
     */
    TimerTask doAsynchronousTask;
    /**
     * Milliseconds between meter ticks. It is read only when callAsynchronousTask schedules the
     * timer: 5000 from onCreateView, and 3000 after the first successful realtime update.
     */
    long timer_period;
    /**
     * Backing lists of arrayAdapter1 to 3. They are cleared and refilled in place, never
     * reassigned, because each adapter holds the list it was built with and shows new content
     * after notifyDataSetChanged.
     */
    ArrayList<String> UPS_input = new ArrayList<>();
    ArrayList<String> UPS_output = new ArrayList<>();
    ArrayList<String> UPS_battery= new ArrayList<>();
    /**
     * Shared stop flag. onResume sets it, stop_meter clears it, and each timer tick checks it on
     * the main thread before starting a read.
     */
    boolean doContinue=true ;
    /*Analog*/
    ListView ups_analog_input,ups_analog_output,ups_analog_battery;
    /* Graph and trend button */
    int TYPE=UC_commons.alarm_types.UPS;
    /**
     * CNTRL, INST and ELEM address the average and realtime data and form the Trend_Graph payload;
     * ELEM is never changed from 0 in this class.
     */
    int CNTRL=0,INST=0,ELEM=0,LIMIT=0,Excep=0;
    /**
     * Number of ticks in a row without fresh realtime data. It is shown in brackets on the status
     * line and reset to 0 after a successful update.
     */
    int counter=0;
    /* Drawable */
    ImageView ups_booster,ups_rectifier,ups_inverter,ups_bypass,ups_battery;
    View ups_rectifier_input,ups_inverter_input;
    /**
     * Element symbols loaded in update_display and placed in slot 1 over a status-coloured square.
     */
    Drawable inverter,bypass,rectifier,booster;
    /* Input and output icons */
    ImageView ups_input_icon,ups_output_icon,ups_communication,ups_temperature;
    View ups_input_icon_wire,ups_output_icon_wire,ups_battery_wire;
    View ups_bypass_input,ups_bypass_input_1,ups_bypass_output,ups_bypass_output_1,ups_inverter_output,ups_dc_buss,ups_rectifier_output;
    ArrayAdapter <String> arrayAdapter1;
    ArrayAdapter <String> arrayAdapter2;
    ArrayAdapter <String> arrayAdapter3;

    /**
     * Returns the context captured in onCreateView, so it is null before the view is first
     * created.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }
    /**
     * Stores the page number in the arguments bundle rather than a field, so onCreate can read it
     * again when the system recreates the fragment from its arguments.
     */
    public static UPS_fragment create(int pageNumber) {
        UPS_fragment fragment = new UPS_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by create, because the page number comes only from this bundle.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.ups, container, false);
        // Must be set before the adapters and update_display, which pass it to ContextCompat and
        // the ArrayAdapter constructors.
        context=this.getContext();
        ups_layout=(RelativeLayout)rootView.findViewById(R.id.ups_layout);
        ups_alarms  = (TableLayout)rootView.findViewById(R.id.ups_alarms);
        tipWindow=new TooltipWindow(this.getContext());
        // mPageNumber must be a valid index into both selection lists; the pair picks the
        // controller and instance shown here.
        controller= UC_commons.selected_cntrl_list.get(mPageNumber);
        instance= UC_commons.selected_inst_list.get(mPageNumber);

        // Int copies of the selection, used in the PM_DATA extra and in the nested average-data
        // lookups.
        CNTRL=controller;
        INST=instance;

        r = getResources();
        layers  = new Drawable[2];
        ups_name = (TextView) rootView.findViewById(R.id.ups_name);
        // Title comes from the site's alarms_info, indexed by selected site, then selected alarm
        // type, then controller, then instance.
        ups_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);
        ups_realtime_status = (TextView) rootView.findViewById(R.id.ups_realtime_status);
        ups_analog_input =(ListView)rootView.findViewById( R.id.ups_analog_input);
        ups_analog_output =(ListView)rootView.findViewById( R.id.ups_analog_output);
        ups_analog_battery =(ListView)rootView.findViewById( R.id.ups_analog_battery);
        // Each adapter wraps one list field directly: input readings, output readings and battery
        // readings.
        arrayAdapter1 = new ArrayAdapter<String>(context, R.layout.simple_spinner_item_cust,UPS_input);
        ups_analog_input.setAdapter(arrayAdapter1);
        arrayAdapter2 = new ArrayAdapter<String>(context, R.layout.simple_spinner_item_cust,UPS_output);
        ups_analog_output.setAdapter(arrayAdapter2);
        arrayAdapter3 = new ArrayAdapter<String>(context, R.layout.simple_spinner_item_cust,UPS_battery);
        ups_analog_battery.setAdapter(arrayAdapter3);

        /* Drawables */
        ups_bypass = (ImageView) rootView.findViewById(R.id.ups_static_bypass);
        ups_inverter = (ImageView) rootView.findViewById(R.id.ups_inverter);
        ups_rectifier = (ImageView) rootView.findViewById(R.id.ups_rectifier);
        ups_booster= (ImageView) rootView.findViewById(R.id.ups_booster);
        ups_battery= (ImageView) rootView.findViewById(R.id.ups_battery);
        ups_input_icon= (ImageView) rootView.findViewById(R.id.ups_input_icon);
        ups_output_icon= (ImageView) rootView.findViewById(R.id.ups_output_icon);
        ups_temperature= (ImageView) rootView.findViewById(R.id.ups_temperature);
        ups_communication= (ImageView) rootView.findViewById(R.id.ups_communication);


        ups_input_icon_wire= rootView.findViewById(R.id.ups_input_icon_wire);
        ups_rectifier_input= rootView.findViewById(R.id.ups_rectifier_input);
        ups_bypass_input_1= rootView.findViewById(R.id.ups_bypass_input_1);
        ups_bypass_input= rootView.findViewById(R.id.ups_bypass_input);
        ups_bypass_output= rootView.findViewById(R.id.ups_bypass_output);
        ups_bypass_output_1= rootView.findViewById(R.id.ups_bypass_output_1);
        ups_inverter_output= rootView.findViewById(R.id.ups_inverter_output);
        ups_output_icon_wire= rootView.findViewById(R.id.ups_output_icon_wire);
        ups_battery_wire= rootView.findViewById(R.id.ups_battery_wire);
        ups_dc_buss= rootView.findViewById(R.id.ups_dc_buss);
        ups_rectifier_output= rootView.findViewById(R.id.ups_rectifier_output);
        ups_inverter_input= rootView.findViewById(R.id.ups_inverter_input);

        // Each icon registered here gets a string tag in update_display, which onClick shows as
        // the tooltip title.
        ups_input_icon.setOnClickListener(this);
        ups_output_icon.setOnClickListener(this);
        ups_battery.setOnClickListener(this);
        ups_communication.setOnClickListener(this);
        ups_temperature.setOnClickListener(this);

        ups_inverter.setOnClickListener(this);
        ups_rectifier.setOnClickListener(this);
        ups_booster.setOnClickListener(this);
        ups_bypass.setOnClickListener(this);

        // The battery wire is set white only here; update_display resets other wires but not this
        // one.
        ups_battery_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.white));
        ups_rectifier_input.setBackgroundColor( ContextCompat.getColor(context,R.color.white));

        ups_graphs=(Button)rootView.findViewById(R.id.ups_graphs);
        ups_graphs.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Stops the meter before leaving so no realtime reads run while
                            // Trend_Graph is in front; onResume starts it again on return if the
                            // page is visible.
                            stop_meter();
                            Intent intent = new Intent(getActivity(), Trend_Graph.class);
                            // PM_DATA layout is {alarm type, controller, instance, element, graph
                            // kind}; the alarm history button sends the same array with
                            // graph_type.Alarm in the last slot.
                            intent.putExtra("PM_DATA",new int[]{TYPE,CNTRL,INST,ELEM, UC_commons.graph_type.Analog});
                            startActivity(intent);
                        }catch (Exception ex){ex.printStackTrace();}

                    }
                });

        ups_alarm_history=(Button)rootView.findViewById(R.id.ups_alarm_history);
        ups_alarm_history.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            stop_meter();
                            Intent intent = new Intent(getActivity(), Trend_Graph.class);
                            // Same payload as the graph button except the graph kind, which
                            // selects alarm history in Trend_Graph.
                            intent.putExtra("PM_DATA",new int[]{TYPE,CNTRL,INST,ELEM, UC_commons.graph_type.Alarm});
                            startActivity(intent);
                        }catch (Exception ex){ex.printStackTrace();}

                    }
                });
        ups_realtime_close=(Button)rootView.findViewById(R.id.ups_realtime_close);
        // Only stops the meter. Nothing restarts it except a later onResume or a visibility change
        // that reaches onResume.
        ups_realtime_close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            stop_meter();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

        // First polling interval of 5 seconds, used when onResume next schedules the timer.
        timer_period=5000;
        // The diagram is drawn and the lists show stored averages before the view is returned;
        // realtime values replace the averages only after the meter fetches fresh data.
        update_display();
        update_avg_values();
        return rootView;
    }
    /**
     * Redraws the diagram in three passes: reset wires and fixed icons, colour the four element
     * icons from status codes, then rebuild the alarm table and apply each matching alarm's visual
     * effect in list order. When two alarms touch the same wire, the later one wins; for example,
     * alarm id 2 turns the input wire green and a later id 9 turns it red.
     */
    public void update_display (){
        Drawable tempDrawable_input,tempDrawable_output;
        // Two separate input and output drawables, later reused as slot 1 when alarm cases 4, 10,
        // 11 and 14 redraw those icons.
        tempDrawable_input =ContextCompat.getDrawable(getActivity(),R.drawable.ac);
        tempDrawable_output =ContextCompat.getDrawable(getActivity(), R.drawable.ac);

        /* General setting */
        ups_input_icon_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.grey));
        ups_rectifier_input.setBackgroundColor( ContextCompat.getColor(context,R.color.white));
        ups_bypass_input_1.setBackgroundColor( ContextCompat.getColor(context,R.color.grey));
        ups_bypass_input.setBackgroundColor( ContextCompat.getColor(context,R.color.grey));
        ups_bypass_output.setBackgroundColor( ContextCompat.getColor(context,R.color.grey));
        ups_bypass_output_1.setBackgroundColor( ContextCompat.getColor(context,R.color.grey));
        ups_output_icon_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.grey));

        // The input, output, battery, communication and temperature icons are drawn over the
        // "normal" background.
        layers[0]  = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
        layers[1]  = tempDrawable_input;
        layerDrawable = new LayerDrawable(layers);
        ups_input_icon.setImageDrawable(layerDrawable);
        ups_input_icon.setTag("Input");

        layers[1]  = tempDrawable_output;
        layerDrawable = new LayerDrawable(layers);
        ups_output_icon.setImageDrawable(layerDrawable);
        ups_output_icon.setTag("Output");

        layers[1]  =  ContextCompat.getDrawable(getActivity(), R.drawable.battery);
        layerDrawable = new LayerDrawable(layers);
        ups_battery.setImageDrawable(layerDrawable);
        ups_battery.setTag("Battery");

        layers[1]  =  ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
        layerDrawable = new LayerDrawable(layers);
        ups_communication.setImageDrawable(layerDrawable);
        // Tag indices 17 and 8 are the same alarm ids that cases 17 and 8 below use to redraw the
        // communication and temperature icons.
        ups_communication.setTag(UPS.alarm_names_string[17]);

        layers[1]  =  ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        ups_temperature.setImageDrawable(layerDrawable);
        ups_temperature.setTag(UPS.alarm_names_string[8]);

        // From here slot 0 starts as a grey square for the element icons; the element tags are set
        // even if the status lookup below fails.
        layers[0]  = ContextCompat.getDrawable(getActivity(), R.drawable.square_grey);
        inverter   = ContextCompat.getDrawable(getActivity(), R.drawable.inverter_elem);
        ups_inverter.setTag("Inverter");
        rectifier  = ContextCompat.getDrawable(getActivity(), R.drawable.rectifier_elem);
        ups_rectifier.setTag("Rectifier");
        booster    = ContextCompat.getDrawable(getActivity(), R.drawable.booster_elem);
        ups_booster.setTag("Booster");
        bypass     = ContextCompat.getDrawable(getActivity(), R.drawable.bypass_elem);
        ups_bypass.setTag("Bypass");

        try {
            // When type_status[6] is null, this method sets no image on the four element icons,
            // and the layout's own images stay.
            if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[6]!=null){

                // Each element reads element [1] of .get(0).get(n): bypass uses n=3, inverter 1,
                // rectifier 2, booster 0. Codes 0 to 3 give grey, normal, green and red squares.
                // Any other code leaves slot 0 as the previous element set it; for example,
                // inverter code 7 after bypass code 2 draws the inverter on a green square.
                int temp = (int)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[6].get(controller).get(instance).get(0).get(3)[1];
               if (temp==0){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_grey);}
               else  if (temp==1){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_normal);}
               else  if (temp==2){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_green);}
               else  if (temp==3){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_red);}
               layers[1]=bypass;
               layerDrawable = new LayerDrawable(layers);
               ups_bypass.setImageDrawable(layerDrawable);

               temp = (int)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[6].get(controller).get(instance).get(0).get(1)[1];
               if (temp==0){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_grey);}
               else  if (temp==1){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_normal);}
               else  if (temp==2){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_green);}
               else  if (temp==3){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_red);}
               layers[1]=inverter;
               layerDrawable = new LayerDrawable(layers);
               ups_inverter.setImageDrawable(layerDrawable);

               temp = (int)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[6].get(controller).get(instance).get(0).get(2)[1];
               if (temp==0){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_grey);}
               else  if (temp==1){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_normal);}
               else  if (temp==2){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_green);}
               else  if (temp==3){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_red);}
               layers[1]=rectifier;
               layerDrawable = new LayerDrawable(layers);
               ups_rectifier.setImageDrawable(layerDrawable);

               temp = (int)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[6].get(controller).get(instance).get(0).get(0)[1];
               if (temp==0){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_grey);}
               else  if (temp==1){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_normal);}
               else  if (temp==2){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_green);}
               else  if (temp==3){layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_red);}
               layers[1]  =booster;
               layerDrawable = new LayerDrawable(layers);
               ups_booster.setImageDrawable(layerDrawable);

            }
        }catch (Exception ex){
            layers[0]= ContextCompat.getDrawable(getActivity(), R.drawable.square_grey);
        }
        // The alarm table is rebuilt from scratch on every call, so rows never pile up across
        // redraws.
        ups_alarms.removeAllViews();
        // Scans every alarm of the selected type at the selected site and keeps only those whose
        // controller and instance byte values equal this page's pair.
        for(int k=0;k<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();k++){
            if( (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_controller.byteValue()==controller) && (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_instance.byteValue()==instance)){
                // The priority doubles as an index into alarm_priorities_drawable,
                // alarm_priorities_text_colors and alarm_priorities_colors.
                short cnt = (short)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_priority;
                // An alarm is shown only if three things hold: alarm_cleared is below 100, its
                // priority is a valid index into the colour tables, and it is not a priority 4
                // alarm unless an MPT user is logged in.
                if((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_cleared<100)&&(cnt<UC_commons.alarm_priorities_colors.length)&&(!((UC_commons.user_level!=UC_commons.BMS_user_levels.MPT_user)&&(cnt==4)))) {
                    // Slot 0 becomes the priority background here. Cases 3, 4, 5, 7, 8, 12, 14 and
                    // 17 keep it, so their icon is drawn on the priority colour; cases 2, 6, 10,
                    // 11 and 13 replace it.
                    layers[0]  = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[cnt]);
                    TextView tv = new TextView(context);
                    // Row text is alarm_names indexed first by alarm type, then by the alarm's
                    // byte id.
                    tv.setText((UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_id.byteValue()]));
                    tv.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[cnt]));
                    tv.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[cnt]));
                    tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    TableRow tableRow = new TableRow(context);
                    tableRow.addView(tv,new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
                    ups_alarms.addView(tableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    // Switches on the alarm id to change the diagram; ids with no case here, such
                    // as 18, only add the table row.
                    switch(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_id){
                        // Ids 0 and 1 tint the whole layout dark orange, and ids 15 and 16 orange;
                        // update_display never resets this background.
                        case 0:ups_layout.setBackgroundColor(ContextCompat.getColor(context,R.color.darkorange));
                            break;
                        case 1:ups_layout.setBackgroundColor(ContextCompat.getColor(context,R.color.darkorange));
                            break;
                        case 2:
                            // Id 2 turns the full bypass path green, from input wire to output
                            // wire, and draws the bypass on a green square.
                            ups_input_icon_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                            ups_bypass_input_1.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                            ups_bypass_input.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                            ups_bypass_output.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                            ups_bypass_output_1.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                            ups_output_icon_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                            layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.bypass_elem);
                            layers[0]  = ContextCompat.getDrawable(getActivity(), R.drawable.square_green);
                            layerDrawable = new LayerDrawable(layers);
                            ups_bypass.setImageDrawable(layerDrawable);
                            break;
                        // Id 3 draws the battery over the priority background and turns its wire
                        // orange.
                        case 3:layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.battery);
                            layerDrawable = new LayerDrawable(layers);
                            ups_battery.setImageDrawable(layerDrawable);
                            ups_battery_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.orange));
                            break;

                        // Id 4 redraws the input icon over the priority background and turns the
                        // input-side wires to the rectifier and bypass red.
                        case 4:
                            layers[1]  = tempDrawable_input;
                            layerDrawable = new LayerDrawable(layers);
                            ups_input_icon.setImageDrawable(layerDrawable);

                            ups_input_icon_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            ups_rectifier_input.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            ups_bypass_input_1.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            ups_bypass_input.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            break;

                        // Ids 5 and 7 act alike: the battery icon is drawn over the priority
                        // background and its wire turns red.
                        case 5: layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.battery);
                            layerDrawable = new LayerDrawable(layers);
                            ups_battery.setImageDrawable(layerDrawable);
                            ups_battery_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            break;
                        // Id 6 draws the battery on the green background and turns the battery
                        // wire, DC bus, rectifier output and inverter input green.
                        case 6:layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.battery);
                               layers[0]  = ContextCompat.getDrawable(getActivity(), R.drawable.green);
                               layerDrawable = new LayerDrawable(layers);
                               ups_battery.setImageDrawable(layerDrawable);

                               ups_battery_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                               ups_battery_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                               ups_dc_buss.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                               ups_rectifier_output.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                               ups_inverter_input.setBackgroundColor( ContextCompat.getColor(context,R.color.green));
                            break;
                        case 7:layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.battery);
                               layerDrawable = new LayerDrawable(layers);
                               ups_battery.setImageDrawable(layerDrawable);
                               ups_battery_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            break;
                        case 8:layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
                               layerDrawable = new LayerDrawable(layers);
                               ups_temperature.setImageDrawable(layerDrawable);
                            break;
                        // Id 9 turns the same input-side wires red as id 4 but leaves the input
                        // icon unchanged.
                        case 9:
                               ups_input_icon_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                               ups_rectifier_input.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                               ups_bypass_input_1.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                               ups_bypass_input.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            break;
                        // Ids 10 and 11 act alike: both output paths turn red and the output icon
                        // is drawn on the red background.
                        case 10:ups_bypass_output.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                ups_bypass_output_1.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                ups_inverter_output.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                ups_output_icon_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                layers[1] = tempDrawable_output;
                                layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.red);
                                layerDrawable = new LayerDrawable(layers);
                                ups_output_icon.setImageDrawable(layerDrawable);
                            break;
                        case 11 :ups_bypass_output.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                ups_bypass_output_1.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                ups_inverter_output.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                ups_output_icon_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                layers[1] = tempDrawable_output;
                                layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.red);
                                layerDrawable = new LayerDrawable(layers);
                                ups_output_icon.setImageDrawable(layerDrawable);
                            break;
                        // Id 12 turns both bypass wire pairs red, draws the bypass over the
                        // priority background and paints the view's own red background behind that
                        // image.
                        case 12 : ups_bypass_output.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                  ups_bypass_output_1.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                  ups_bypass_input_1.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                  ups_bypass_input.setBackgroundColor( ContextCompat.getColor(context,R.color.red));

                                layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.bypass_elem);
                                layerDrawable = new LayerDrawable(layers);
                                ups_bypass.setImageDrawable(layerDrawable);
                                ups_bypass.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            break;
                        // Id 13 draws the booster on a red square and also sets a red view
                        // background behind it.
                        case 13:layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.booster_elem);
                                layers[0]  = ContextCompat.getDrawable(getActivity(), R.drawable.square_red);
                                layerDrawable = new LayerDrawable(layers);
                                ups_booster.setImageDrawable(layerDrawable);
                                ups_booster.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            break;
                        // Id 14 turns the bypass and inverter output wires red, but not the output
                        // icon wire, and draws the output icon over the priority background.
                        case 14: ups_bypass_output.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                  ups_bypass_output_1.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                  ups_inverter_output.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                                layers[1] = tempDrawable_output;
                                layerDrawable = new LayerDrawable(layers);
                                ups_output_icon.setImageDrawable(layerDrawable);
                             break;
                        // Same layout tint as id 16.
                        case 15:ups_layout.setBackgroundColor(ContextCompat.getColor(context,R.color.orange));
                            break;
                        case 16: ups_layout.setBackgroundColor(ContextCompat.getColor(context,R.color.orange));
                            break;
                        // Id 17 redraws the communication icon over the priority background.
                        case 17 : layers[1]  = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
                                  layerDrawable = new LayerDrawable(layers);
                                  ups_communication.setImageDrawable(layerDrawable);
                            break;
                        // Id 19 only turns the battery wire red.
                        case 19 : ups_battery_wire.setBackgroundColor( ContextCompat.getColor(context,R.color.red));
                            break;
                    }
                }     }}  }
    /**
     * Returns the page index that create stored and onCreate restored.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
    @Override
    public void onResume(){
        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        }
        doContinue=true;
        callAsynchronousTask();
    }
    /**
     * When the page becomes visible while already resumed, this reuses onResume to start the
     * meter; any other change stops it. This can run before the views exist, which is why
     * stop_meter checks for null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser&&this.isResumed()){
            onResume();

        }else{
            stop_meter();
        }
    }
    /**
     * Stops polling whenever the fragment leaves the foreground.
     */
    public void onPause() {
        super.onPause();
        stop_meter();
    }

    @Override
    public void onClick(View v) {
        String toolTitle = (String)v.getTag();
        if( !tipWindow.isTooltipShown() ) {
            tipWindow.showToolTip(v, toolTitle,false);
        }

    }

    /**
     * Clears the flag first, so a tick already posted to the main thread calls stop_meter instead
     * of starting a read. The null checks let this run before any timer or view exists.
     */
    private void stop_meter (){
        doContinue=false;
        if(doAsynchronousTask!=null)doAsynchronousTask.cancel();
        if(timer!=null){
            timer.cancel();
            timer.purge();
        }
        if(ups_realtime_status!=null)ups_realtime_status.setText("meter stopped");
    }
    /**
     * The Handler is bound to the thread that calls this method, which is the main thread when
     * called from onResume. The Timer thread only posts a runnable each tick, and the AsyncTask is
     * then started on the main thread.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // A new update_realtime runs each tick; errors from starting it are
                            // ignored, and the timer keeps running.
                            if (doContinue) new update_realtime().execute();
                            else stop_meter();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first tick runs at once, then repeats every timer_period ms, using the value that
        // timer_period has at this moment.
        if (doContinue)timer.schedule(doAsynchronousTask, 0, timer_period);
    }

    /**
     * Fills the three lists from the stored averages. Ids 0 to 13 go to input, 14 to 18 to battery
     * and 19 and up to output, and NaN values are skipped. Decimal places are (int)log10(scale
     * factor); for example, scale 100 gives "%.2f", so a raw 23050 shows as 230.50 followed by its
     * unit.
     */
    public void update_avg_values (){

        try{
            // The status line shows "AVG:" and the timestamp of the averages, so the user can tell
            // them apart from realtime values.
            ups_realtime_status.setText("AVG:"+UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime));
            // Each list starts with a header row, so a list with only its header means every value
            // for that group was NaN.
            UPS_input.clear();    UPS_output.clear();   UPS_battery.clear();
            UPS_input.add("System Input [AVG]");        UPS_output.add("System Output [AVG]");        UPS_battery.add("Battery [AVG]");
            for(int analog_id=0;analog_id<UPS.analog_IDs.length;analog_id++){
                if(analog_id<14){
                    if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[analog_id]))
                    UPS_input.add(UPS.analog_string_names[analog_id]+" : "+String.format("%."+(int)Math.log10(UPS.analog_scale_factor[analog_id])+"f", (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[analog_id])/UPS.analog_scale_factor[analog_id] )+" "+UPS.analog_units[analog_id]);
                }
                if(analog_id>=14&&analog_id<19){
                    if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[analog_id]))
                    UPS_battery.add(UPS.analog_string_names[analog_id]+" : "+String.format("%."+(int)Math.log10(UPS.analog_scale_factor[analog_id])+"f", (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[analog_id])/UPS.analog_scale_factor[analog_id] )+" "+UPS.analog_units[analog_id]);
                }
                if(analog_id>=19){
                    if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[analog_id]))
                    UPS_output.add(UPS.analog_string_names[analog_id]+" : "+String.format("%."+(int)Math.log10(UPS.analog_scale_factor[analog_id])+"f", (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[analog_id])/UPS.analog_scale_factor[analog_id] )+" "+UPS.analog_units[analog_id]);
                }
            }
        }catch(Exception ex){
            UPS_input.clear();    UPS_output.clear();   UPS_battery.clear();
            UPS_input.add("System Input [AVG]");        UPS_output.add("System Output [AVG]");        UPS_battery.add("Battery [AVG]");
            UPS_input.add(getResources().getString(R.string.Request_addition)); UPS_output.add(getResources().getString(R.string.Request_addition));UPS_battery.add(getResources().getString(R.string.Request_addition));
            ups_analog_input.setOnItemClickListener(this);ups_analog_output.setOnItemClickListener(this);ups_analog_battery.setOnItemClickListener(this);
        }
        // Both the normal and the failure path change the lists, so all three adapters are
        // notified afterwards.
        arrayAdapter1.notifyDataSetChanged();  arrayAdapter2.notifyDataSetChanged();  arrayAdapter3.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getItemAtPosition(position).toString().equals(getResources().getString(R.string.Request_addition))){
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.Request_email)});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Request monitoring feature: "+UC_commons.alarm_types_names_string[TYPE]);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi,\r\n Please send me information regarding getting Rectifier-values on mobile application.");
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
    }
    /**
     * Same grouping, NaN skipping and decimal rule as update_avg_values, but reads the site's
     * Analog_realtime values and shows their timestamp without the AVG prefix. The scale computed
     * once per id is used for the input group; the other two groups compute the same value inline.
     */
    public void update_analog_realtime (){
        try{
            ups_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));
            UPS_input.clear();    UPS_output.clear();   UPS_battery.clear();
            UPS_input.add("System Input");        UPS_output.add("System Output");        UPS_battery.add("Battery");
            for(int analog_id=0;analog_id<UPS.analog_IDs.length;analog_id++){
                int scale    = (int) Math.log10(UPS.analog_scale_factor[analog_id]);
                if(analog_id<14){
                    if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[analog_id]))
                    UPS_input.add(UPS.analog_string_names[analog_id]+" : "+String.format("%."+scale+"f",UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[analog_id]/UPS.analog_scale_factor[analog_id])+" "+UPS.analog_units[analog_id]);
                }
                if(analog_id>=14&&analog_id<19){
                    if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[analog_id]))
                    UPS_battery.add(UPS.analog_string_names[analog_id]+" : "+String.format("%."+(int)Math.log10(UPS.analog_scale_factor[analog_id])+"f",UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[analog_id]/UPS.analog_scale_factor[analog_id])+" "+UPS.analog_units[analog_id]);
                }
                if(analog_id>=19){
                    if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[analog_id]))
                    UPS_output.add(UPS.analog_string_names[analog_id]+" : "+String.format("%."+(int)Math.log10(UPS.analog_scale_factor[analog_id])+"f",UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[analog_id]/UPS.analog_scale_factor[analog_id])+" "+UPS.analog_units[analog_id]);
                }
            }
        }catch(Exception ex){
            // On failure the lists show realtime headers with "Request by email" rows, and the
            // item listeners are attached.
            UPS_input.clear();    UPS_output.clear();   UPS_battery.clear();
            UPS_input.add("System Input  [Realtime]");             UPS_output.add("System Output [Realtime]");              UPS_battery.add("Battery [Realtime]");
            UPS_input.add("Request by email");                     UPS_output.add("Request by email");                    UPS_battery.add("Request by email");
            ups_analog_input.setOnItemClickListener(this);ups_analog_output.setOnItemClickListener(this);ups_analog_battery.setOnItemClickListener(this);
        }
        arrayAdapter1.notifyDataSetChanged(); arrayAdapter2.notifyDataSetChanged(); arrayAdapter3.notifyDataSetChanged();
        // Applies only when callAsynchronousTask next creates and schedules a timer; the timer
        // already running keeps the period it was scheduled with.
        timer_period=3000;
    }
    /**
     * One task per timer tick: it reads realtime data off the main thread, then updates the status
     * line and lists on it.
     */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onProgressUpdate(Integer... values) {  }
        @Override
        protected void onPreExecute() {ups_realtime_status.setText(R.string.Connecting); }
        @Override
        protected Integer doInBackground(Integer... params) {
            // Stays 0 when read_realtime_new throws, so onPostExecute can report the failure.
            int val=0;
            try{
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST,ELEM);
                val=1;
            }catch(Exception ex){  }
            return val;
        }
        @Override
        protected void onPostExecute(Integer Param_val) {
            try{
                if(Param_val==1){
                    if(  UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime!=null){
                        // Data counts as stale when its timestamp is before the date returned by
                        // Util.addDays(new Date(), -1), or when the connected flag is false.
                        if( UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before( Util.addDays(new Date(),-1))||!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected){
                            ups_realtime_status.setText(context.getString(R.string.Request_realtime)+" ["+ (counter++) +"]");
                        }else {update_analog_realtime();counter=0;}
                    }else{
                        ups_realtime_status.setText(context.getString(R.string.Request_realtime)+" ["+ (counter++) +"]");
                    }
                }else{
                    ups_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            }catch(Exception ex){ ups_realtime_status.setText(context.getString(R.string.Request_realtime_excep));}
        }
    }
}
