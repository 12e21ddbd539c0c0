/*
 * Shows one rectifier's state on a paged screen: component icons tinted by active alarms, voltage
 * and current gauges, an energy reading and a table of alarm rows. onCreateView picks the
 * controller and instance for its page from shared UC_commons lists. It then draws the diagram and
 * gauges through update_display and fills them from stored averages. While the fragment is resumed
 * and visible, a Timer posts a tick to the main thread every timer_period ms, and each tick starts
 * an AsyncTask that reads realtime values in the background and redraws the gauges when the data
 * is fresh and connected. stop_meter halts polling on pause, hide, close or a failed read, and
 * doContinue stops any tick already queued.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Rectifier;
import kva.co.za.mobile_BMS.Gauge.analog_Gauge;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * Serves as the click listener for the component icons and the request links, showing each view's
 * tag as a tooltip; Fragment_interface supplies update_display and getFragmentContext.
 */
public class Rectifier_fragment extends Fragment implements View.OnClickListener, Fragment_interface {
    /**
     * Bundle key under which create stores the page index that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Index into UC_commons.selected_cntrl_list and selected_inst_list; page 2 reads the third
     * entry of each list.
     */
    private int mPageNumber;

    public Rectifier_fragment() {
    }

    /**
     * The page number goes into the arguments bundle rather than a constructor parameter, so it is
     * still found in onCreate when the framework recreates the fragment through the empty
     * constructor.
     */
    public static Rectifier_fragment create(int pageNumber) {
        Rectifier_fragment fragment = new Rectifier_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a fragment built through create: with no arguments bundle, getArguments returns
        // null and this line throws.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    TextView rectifier_name, rectifier_analog_type,rectifier_realtime_status, rectifier_current_text, rectifier_voltage_text, rectifier_energy;
    LinearLayout rectifier_voltage_ll,rectifier_current_ll;
    Resources resources;
    LayerDrawable layerDrawable;
    analog_Gauge rectifier_voltage, rectifier_current;
    /**
     * Two-slot stack reused for every icon: slot 0 holds the background (the normal drawable, or a
     * priority drawable while alarms are applied) and slot 1 holds the component picture.
     */
    Drawable[] layers;
    RelativeLayout rectifier_layout;
    /**
     * Latest scaled readings; the gauge label converters read these fields each time labels are
     * drawn, so they must be set before setAnalog is called.
     */
    double voltage, current;
    TableLayout rect_alarms;
    TooltipWindow tipWindow;
    /**
     * Captured in onCreateView and used later for drawables, colours and strings, including in
     * onPostExecute after a background read.
     */
    Context context;
    ImageView rect_ac_input,rect_dc_output,rect_battery_output,rect_temperature, rect_communication;
    ImageView rect_single_module,rect_multi_module;
    ImageView rect_common;

    /**
     * Plain views whose background colour marks the power paths; only alarm ids 8 and 9 change
     * them.
     */
    View  rect_ac_power_wire, rect_batt_power_wire,rect_dc_power_wire;
    Button rectifier_graphs,rectifier_alarm_history;
    private Button rectifier_realtime_close;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Set first because update_display, called later in this method, loads every drawable and
        // colour through it.
        context = getContext();
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.rectifier, container, false);
        rect_alarms=(TableLayout) rootView.findViewById(R.id.rect_alarms);
        rectifier_layout=(RelativeLayout) rootView.findViewById(R.id.rectifier_layout);
        tipWindow=new TooltipWindow(getContext());
        // Controller and instance for this page index the nested per-site lists; they are shorts
        // so update_display can compare them with the byteValue of each alarm's controller and
        // instance.
        controller= (short) UC_commons.selected_cntrl_list.get(mPageNumber).intValue();
        instance= (short) UC_commons.selected_inst_list.get(mPageNumber).intValue();
        // Int copies used as the address of the reading in the average lookup, the realtime
        // request and the graph intents.
        CNTRL=controller;INST=instance;
        resources = getResources();
        layers = new Drawable[2]; //raw image and color image
        rectifier_name = (TextView) rootView.findViewById(R.id.rectifier_name);

        // The title comes from the alarm info of the selected site and alarm type, indexed by
        // controller and instance; a shorter list throws here and the view is never created.
        rectifier_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);
        rectifier_analog_type = (TextView) rootView.findViewById(R.id.rectifier_analog_type);
        rectifier_realtime_status = (TextView) rootView.findViewById(R.id.rectifier_realtime_status);

        rect_ac_input= (ImageView) rootView.findViewById(R.id.rect_ac_input);
        rect_multi_module= (ImageView) rootView.findViewById(R.id.rect_multi_module);
        rect_single_module= (ImageView) rootView.findViewById(R.id.rect_single_module);
        rect_dc_output= (ImageView) rootView.findViewById(R.id.rect_dc_output);
        rect_battery_output= (ImageView) rootView.findViewById(R.id.rect_battery_output);
        rect_common= (ImageView) rootView.findViewById(R.id.rect_common);
        rect_communication= (ImageView) rootView.findViewById(R.id.rect_communication);
        rect_temperature= (ImageView) rootView.findViewById(R.id.rect_temperature);

        rect_ac_power_wire= (View) rootView.findViewById(R.id.rect_ac_power_wire);
        rect_batt_power_wire= (View) rootView.findViewById(R.id.rect_batt_power_wire);
        rect_dc_power_wire= (View) rootView.findViewById(R.id.rect_dc_power_wire);
        rectifier_voltage_ll= (LinearLayout) rootView.findViewById(R.id.rectifier_voltage_ll);
        rectifier_voltage_text= (TextView) rootView.findViewById(R.id.rectifier_voltage_text);
        rectifier_voltage = (analog_Gauge) rootView.findViewById(R.id.rectifier_voltage);
        rectifier_current_ll= (LinearLayout) rootView.findViewById(R.id.rectifier_current_ll);
        rectifier_current_text= (TextView) rootView.findViewById(R.id.rectifier_current_text);
        rectifier_current = (analog_Gauge) rootView.findViewById(R.id.rectifier_current);

        rectifier_energy= (TextView) rootView.findViewById(R.id.rectifier_energy);
        // All eight component icons share onClick, which shows the icon's tag as its tooltip text.
        rect_ac_input.setOnClickListener(this);
        rect_dc_output.setOnClickListener(this);
        rect_battery_output.setOnClickListener(this);
        rect_temperature.setOnClickListener(this);
        rect_communication.setOnClickListener(this);
        rect_multi_module.setOnClickListener(this);
        rect_single_module.setOnClickListener(this);
        rect_common.setOnClickListener(this);
        rectifier_graphs= (Button) rootView.findViewById(R.id.rectifier_graphs);
        rectifier_graphs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Stopping the meter first keeps timer ticks and background reads from running
                    // while the graph activity is in front.
                    stop_meter();
                    Intent intent = new Intent(getActivity(), Trend_Graph.class);
                    //****pass type , controller and instance number to trend graph
                    intent.putExtra("PM_DATA",new int[] {TYPE, CNTRL,INST, ELEM,UC_commons.graph_type.Analog});
                    //**** move to trend_graph.class
                    startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Opens the same graph activity with the same address, but with the Alarm graph kind
        // instead of Analog, so it shows this rectifier's alarm history.
        rectifier_alarm_history= (Button) rootView.findViewById(R.id.rectifier_alarm_history);
        rectifier_alarm_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stop_meter();
                    Intent intent = new Intent(getActivity(), Trend_Graph.class);
                    //****pass type , controller and instance number to trend graph
                    intent.putExtra("PM_DATA",new int[] {TYPE, CNTRL,INST, ELEM,UC_commons.graph_type.Alarm});
                    //**** move to trend_graph.class
                    startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        rectifier_realtime_close= (Button) rootView.findViewById(R.id.rectifier_realtime_close);
        // Only stops polling and shows "meter stopped"; polling restarts only when onResume runs
        // again.
        rectifier_realtime_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stop_meter();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Must run before update_avg_values, because it installs the label converters and colour
        // ranges that setAnalog then drives.
        update_display();

        // First polling period of 5000 ms; a good realtime read lowers it to 3000, which only
        // takes effect the next time callAsynchronousTask schedules a timer.
        timer_period=5000;
        // Shows stored averages at once, so the gauges have values before the first realtime read
        // completes.
        update_avg_values();

        return rootView;
    }
    /**
     * Resets every icon to the normal background with its component picture and tooltip tag, then
     * configures both gauges. It then rebuilds the alarm table and recolours the icons for active
     * alarms of this controller and instance. Repeated calls start over from the normal state.
     */
    @Override
    public void update_display() {
        // Every icon starts on the normal background; only the alarm loop below swaps slot 0 for a
        // priority drawable.
        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
        layers[1] = ContextCompat.getDrawable(context, R.drawable.ac);
        layerDrawable = new LayerDrawable(layers);
        rect_ac_input.setImageDrawable(layerDrawable);
        // The tag doubles as the tooltip text that onClick shows.
        rect_ac_input.setTag("AC input");

        layers[1] = ContextCompat.getDrawable(context, R.drawable.dc);
        layerDrawable = new LayerDrawable(layers);
        rect_dc_output.setImageDrawable(layerDrawable);
        rect_dc_output.setTag("DC output");

        layers[1] = ContextCompat.getDrawable(context, R.drawable.battery);
        layerDrawable = new LayerDrawable(layers);
        rect_battery_output.setImageDrawable(layerDrawable);
        // The tooltip lists four alarm names from Rectifier.alarm_names_string, one per
        // CRLF-separated line.
        rect_battery_output.setTag(Rectifier.alarm_names_string[3]+ "\r\n" +
                Rectifier.alarm_names_string[24]+ "\r\n" +
                Rectifier.alarm_names_string[23]+ "\r\n" +
                Rectifier.alarm_names_string[25]+ "\r\n");
        layers[1] = ContextCompat.getDrawable(context, R.drawable.battery);
        layers[1] = ContextCompat.getDrawable(context, R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        rect_temperature.setImageDrawable(layerDrawable);
        rect_temperature.setTag(Rectifier.alarm_names_string[14]);

        layers[1] = ContextCompat.getDrawable(context, R.drawable.communication_error);
        layerDrawable = new LayerDrawable(layers);
        rect_communication.setImageDrawable(layerDrawable);
        rect_communication.setTag(Rectifier.alarm_names_string[5]);

        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
        layers[1] = ContextCompat.getDrawable(context, R.drawable.rect_multi);
        layerDrawable = new LayerDrawable(layers);
        rect_multi_module.setImageDrawable(layerDrawable);
        rect_multi_module.setTag(Rectifier.alarm_names_string[1]);

        layers[1] = ContextCompat.getDrawable(context, R.drawable.rect_single);
        layerDrawable = new LayerDrawable(layers);
        rect_single_module.setImageDrawable(layerDrawable);
        rect_single_module.setTag(Rectifier.alarm_names_string[2]);

        layers[1] = ContextCompat.getDrawable(context, R.drawable.rectifier);
        layerDrawable = new LayerDrawable(layers);
        rect_common.setImageDrawable(layerDrawable);
        // The common icon's tooltip joins seven alarm names; these are the same ids, 0, 10 to 12
        // and 26 to 28, that the switch below paints onto this icon.
        rect_common.setTag(
                Rectifier.alarm_names_string[0]+ "\r\n" +
                Rectifier.alarm_names_string[10]+ "\r\n" +
                Rectifier.alarm_names_string[12]+ "\r\n" +
                Rectifier.alarm_names_string[11]+ "\r\n" +
                Rectifier.alarm_names_string[27]+ "\r\n" +
                Rectifier.alarm_names_string[26]+ "\r\n" +
                Rectifier.alarm_names_string[28]+ "\r\n");


        // Default gauge spans: voltage from 30 to 70, and current from 0 to 2500 when the lookup
        // below fails.
        double voltage_max=70;
        double voltage_min=30;
        double current_max=2500;
        double current_min=0;
        try{
            // Reads an Integer from slot 1 of the first entry of type_status[7] for this
            // controller and instance, then divides it by the first status scale factor. Any cast,
            // index or null failure is swallowed and keeps the 2500 default.
            current_max=((Integer)((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[7].get(controller).get(instance).get(0).get(0))[1]) / Rectifier.status_scale_factor[0];
            // Worked example: a scaled value of 12 gives 1000*12/48 = 250 as the gauge maximum.
            current_max=1000*current_max/48; //48 single module
            // The negated test also catches zero, negative values and NaN, so each of them
            // restores the 2500 default.
            if (!(current_max>0)) current_max=2500;}
        catch(Exception ex){}


        rectifier_voltage.setSingleNeedle(true);
        rectifier_voltage.setUnitsText(Rectifier.analog_units[1]);
        // Each time a label is drawn, the converter also rewrites the voltage readout. The decimal
        // places come from log10 of the scale factor, so a factor of 100 gives "%.2f". The
        // returned label is the tick value rounded to an integer.
        rectifier_voltage.setLabelConverter(new analog_Gauge.LabelConverter() {
            @Override
            public String getLabelFor(double progress, double maxProgress) {
                rectifier_voltage_text.setText(Rectifier.analog_string_names[1] + "\r\n = "  + String.format("%." + (int) Math.log10(Rectifier.analog_scale_factor[1]) + "f", voltage) + " " +  Rectifier.analog_units[1]);
                return String.valueOf((int) Math.round(progress));
            }
        });
        rectifier_voltage.setMajorTickStep(10);
        rectifier_voltage.setMinorTicks(4);
        rectifier_voltage.setAnalog_max(voltage_max);
        rectifier_voltage.setAnalog_min(voltage_min);
        // With a minimum of 30, 30*1.45 = 43.5, which gives critical low from 30 to 43.5, green
        // from 43.5 to 57.6 and critical high from 57.6 to 70.
        rectifier_voltage.addCriticalLowRange(voltage_min, voltage_min * 1.45);
        rectifier_voltage.addColoredRange(voltage_min * 1.45, 57.6,
                ContextCompat.getColor(context, R.color.green));
        rectifier_voltage.addCriticalHighRange(57.6, voltage_max);
        rectifier_voltage.setAnalog(voltage, 0);

        rectifier_current.setSingleNeedle(true);
        rectifier_current.setUnitsText(Rectifier.analog_units[2]);
        rectifier_current.setLabelConverter(new analog_Gauge.LabelConverter() {
            @Override
            public String getLabelFor(double progress, double maxProgress) {
                rectifier_current_text.setText(Rectifier.analog_string_names[2] + "\r\n = " + String.format("%." + (int) Math.log10(Rectifier.analog_scale_factor[2]) + "f", current) + " " + Rectifier.analog_units[2]);
                return String.valueOf((int) Math.round(progress));
            }
        });
        // Four major steps across the span; a maximum of 2500 gives a tick every 625.
        rectifier_current.setMajorTickStep(current_max / 4);
        rectifier_current.setMinorTicks(4);
        rectifier_current.setAnalog_max(current_max);
        rectifier_current.setAnalog_min(current_min);


        // The bands scale with the maximum. With 2500, green runs up to 2250, warning from 2250 to
        // 2500, and critical from 2500 to 2750, past the gauge maximum.
        rectifier_current.addColoredRange(current_min, current_max * 0.9,
                ContextCompat.getColor(context, R.color.green));
        rectifier_current.addWarningHighRange(current_max * 0.9, current_max);
        rectifier_current.addCriticalHighRange(current_max, current_max * 1.1);
        rectifier_current.setAnalog(current, 0);

        // Clearing first keeps repeated update_display calls from duplicating alarm rows.
        rect_alarms.removeAllViews();
        // Walks every alarm of the selected type for the site; only alarms whose controller and
        // instance match this page are used.
        for (int i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); i++) {
            if (((BMS_client_site_alarms) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i))).alarm_BMS_controller.byteValue() == controller &&
                    ((BMS_client_site_alarms) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i))).alarm_BMS_instance.byteValue() == instance) {
                // The priority indexes the priority drawable, text colour and background colour
                // arrays.
                short status_value = (short) ((BMS_client_site_alarms) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i))).alarm_priority;
                // Only alarms with alarm_cleared below 100 get a row or tint an icon.
                if (((BMS_client_site_alarms) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i))).alarm_cleared < 100) {

                    //update console
                    if (status_value < UC_commons.alarm_priorities_colors.length) {
                        // Priority 4 alarms are shown only to MPT_user; other users skip them.
                        if ((UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) || (status_value != 4)) {
                            // Slot 0 now holds the priority drawable, so the switch below pairs it
                            // with the matching component picture and the icon takes on the
                            // alarm's colour.
                            layers[0] = ContextCompat.getDrawable(context, UC_commons.alarm_priorities_drawable[status_value]);
                            TextView createdDynamicTextView = new TextView(context);
                            // The row text is the alarm name indexed by alarm type and alarm id.
                            createdDynamicTextView.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][((BMS_client_site_alarms) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i))).alarm_BMS_id.byteValue()]);
                            createdDynamicTextView.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[status_value]));
                            createdDynamicTextView.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[status_value]));
                            createdDynamicTextView.setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.MATCH_PARENT));

                            // Each alarm gets its own table row, holding one TextView that fills
                            // it.
                            TableRow row = new TableRow(context);
                            row.addView(createdDynamicTextView, new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.MATCH_PARENT));
                            rect_alarms.addView(row, new TableLayout.LayoutParams(
                                    TableLayout.LayoutParams.MATCH_PARENT,
                                    TableLayout.LayoutParams.WRAP_CONTENT));

                            // colour the matching component icon with the alarm priority
                            switch (((BMS_client_site_alarms) (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i))).alarm_BMS_id.byteValue()) {
                                // Id 0 also tints the whole layout dark orange, as ids 6 and 7 do;
                                // an id with no case, such as 14, adds a row but recolours no
                                // icon.
                                case 0:
                                    rectifier_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkorange));
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.rectifier);
                                    layerDrawable = new LayerDrawable(layers);
                                    rect_common.setImageDrawable(layerDrawable);
                                    break;
                                case 1:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.rect_multi);
                                    layerDrawable = new LayerDrawable(layers);
                                    rect_multi_module.setImageDrawable(layerDrawable);
                                    break;
                                case 2:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.rect_single);
                                    layerDrawable = new LayerDrawable(layers);
                                    rect_single_module.setImageDrawable(layerDrawable);
                                    break;
                                case 4:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.ac);
                                    layerDrawable = new LayerDrawable(layers);
                                    rect_ac_input.setImageDrawable(layerDrawable);
                                    break;
                                case 5:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.communication_error);
                                    layerDrawable = new LayerDrawable(layers);
                                    rect_communication.setImageDrawable(layerDrawable);
                                    break;
                                case 6:
                                case 7:
                                    rectifier_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkorange));
                                    break;
                                case 8:
                                case 9:
                                    // Ids 8 and 9 turn the power wires red instead of changing an
                                    // icon.
                                    rect_dc_power_wire.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    rect_batt_power_wire.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    rect_dc_power_wire.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    break;
                                // These four battery ids match the four names in the battery
                                // icon's tooltip.
                                case 3:
                                case 23:
                                case 24:
                                case 25:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.battery);
                                    layerDrawable = new LayerDrawable(layers);
                                    rect_battery_output.setImageDrawable(layerDrawable);
                                    break;
                                // These ids share the common icon with id 0, matching its tooltip
                                // list.
                                case 10:
                                case 11:
                                case 12:
                                case 26:
                                case 27:
                                case 28:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.rectifier);
                                    layerDrawable = new LayerDrawable(layers);
                                    rect_common.setImageDrawable(layerDrawable);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * The timer and task created by callAsynchronousTask; stop_meter cancels both.
     */
    TimerTask doAsynchronousTask;
    Timer timer;
    long timer_period;
     /**
      * Cleared by stop_meter and set by onResume; a tick that was posted before a stop checks it
      * and stops again instead of starting a read.
      */
     boolean doContinue=true;
     /**
      * TYPE, CNTRL, INST and ELEM address the reading in the per-site average lists and in
      * read_realtime_new; ELEM stays 0 here.
      */
     int TYPE=UC_commons.alarm_types.Rectifier, CNTRL=0,INST=0,ELEM=0,LIMIT=0,Excep=0;
     short controller,instance;
    /**
     * Counts consecutive stale or missing realtime replies and shows the count in brackets; a
     * fresh read resets it to 0.
     */
    int counter=0;

    /**
     * A fragment that is resumed while not visible returns here without starting its timer, so
     * only the page the user sees polls.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        doContinue=true;
        callAsynchronousTask();
    }
    /**
     * Becoming visible while resumed restarts polling through onResume; any other case stops it.
     * This can run before onCreateView, which is why stop_meter checks the status view for null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }else {
            stop_meter();
            return;
        }
    }
    /**
     * Pausing always stops the timer, so no reads run in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        stop_meter();
    }

    @Override
    public Context getFragmentContext() {
        return (Context) context;
    }

    /**
     * Shows the view's tag as a tooltip unless one is already showing. Every view using this
     * listener must carry a String tag, and a tag of "email" also opens a mail chooser.
     */
    @Override
    public void onClick(View v) {
        String sTag = (String)v.getTag();
        if(!tipWindow.isTooltipShown())
        {
            tipWindow.showToolTip(v, sTag,false);
        }

        if (sTag.equals("email")) {
            /* Create the Intent */
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            /* Fill it with Data */
            emailIntent.setType("text/plain");
            // The recipient comes from a string resource, and the subject names the alarm type
            // through TYPE.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.Request_email)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Request monitoring feature: " + UC_commons.alarm_types_names_string[TYPE]);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi,\r\n Please send me information regarding getting Rectifier-values on mobile application.");
            /* Send it off to the Activity-Chooser */
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    }
    /**
     * Cancels the task and timer and purges the cancelled tasks from the timer's queue. It can be
     * called repeatedly, and before the views exist, because of the null checks.
     */
    private void stop_meter(){
        doContinue=false;
        if (doAsynchronousTask!=null)doAsynchronousTask.cancel();
        if (timer!=null) {
            timer.cancel();
            timer.purge();
        }
        if (rectifier_realtime_status!=null)
        rectifier_realtime_status.setText("meter stopped");
    }

    /**
     * The Handler binds to the calling thread's looper, which is the main thread when called from
     * onResume. Each tick therefore posts to the UI thread, where the AsyncTask is executed and
     * where its callbacks update the views.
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
                            if (doContinue) new update_realtime().execute();
                            else             stop_meter();
                        }
                        catch (Exception e) {  }
                    }
                });
            }
        };
        // The first run has no delay; after that the task repeats every timer_period, which is
        // read only at this call.
        if (doContinue) timer.schedule(doAsynchronousTask, 0, timer_period); //execute every timer_period ms
    }
    /**
     * Fills the gauges and energy text from the stored average for this type, controller, instance
     * and element. Slot 1 is voltage, slot 2 current and slot 0 energy, each divided by its
     * Rectifier scale factor. Any exception shows "Error [AVG]" and leaves the gauges as they
     * were.
     */
    public void update_avg_values() {

        try {
            rectifier_analog_type.setText("[AVG]");
            rectifier_realtime_status.setText("AVG:" + UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime));
            // Worked example: a raw value of 4820 with a scale factor of 100 gives 48.2.
            voltage = (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[1]) / Rectifier.analog_scale_factor[1];
            // A voltage of zero or NaN hides the gauge and its text; only a nonzero value makes
            // them visible again.
            if (!Double.isNaN(voltage)) {
                if (voltage == 0) {
                    rectifier_voltage.setVisibility(View.INVISIBLE);
                    rectifier_voltage_text.setVisibility(View.GONE);
                } else {
                    rectifier_voltage.setVisibility(View.VISIBLE);
                    rectifier_voltage_text.setVisibility(View.VISIBLE);
                    rectifier_voltage_text.setTag(null);
                    rectifier_voltage_text.setOnClickListener(null);
                }
                rectifier_voltage.setAnalog(voltage, 0);
            } else {
                rectifier_voltage.setVisibility(View.INVISIBLE);
                rectifier_voltage_text.setVisibility(View.GONE);

            }

            current = (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[2]) / Rectifier.analog_scale_factor[2];
            // A current of zero or NaN replaces its text with an underlined request link tagged
            // "email", so a tap in onClick opens the mail chooser; a nonzero value clears the tag
            // and the listener.
            if (!Double.isNaN(current)) {
                if (current == 0) {
                    rectifier_current.setVisibility(View.INVISIBLE);
                    rectifier_current_text.setText(Util.fromHtml("<u><font color='blue'>"+getResources().getString(R.string.Request_addition)+"</font></u>"));
                    rectifier_current_text.setTag("email");
                    rectifier_current_text.setOnClickListener(this);
                } else {
                    rectifier_current.setVisibility(View.VISIBLE);
                    rectifier_current_text.setVisibility(View.VISIBLE);
                    rectifier_current_text.setTag(null);
                    rectifier_current_text.setOnClickListener(null);
                }
                rectifier_current.setAnalog(current, 0);
            } else {
                rectifier_current.setVisibility(View.INVISIBLE);
                rectifier_current_text.setText(Html.fromHtml("<u><font color='blue'>"+getResources().getString(R.string.Request_addition)+"</font></u>"));

                rectifier_current_text.setTag("email");
                rectifier_current_text.setOnClickListener(this);
            }
            // Energy uses the same decimal rule as the gauges; a factor of 10 gives one decimal
            // place.
            rectifier_energy.setText(Rectifier.analog_string_names[0] + " " + String.format("%."+(int) Math.log10(Rectifier.analog_scale_factor[0])+"f", (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[0]) /
                    Rectifier.analog_scale_factor[0]) + Rectifier.analog_units[0]);
        } catch (Exception e) {
            rectifier_analog_type.setText("Error [AVG]");
        }
    }
    /**
     * Does the same as update_avg_values but reads from Analog_realtime, and also hides the energy
     * text when its raw value is 0. It runs only after onPostExecute has found fresh, connected
     * data.
     */
    public void update_analog_realtime() {
        try {
            rectifier_analog_type.setText("[REALTIME]");
            rectifier_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));
            voltage = (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1]) / Rectifier.analog_scale_factor[1];
            if (!Double.isNaN(voltage)) {
                if (voltage == 0) {
                    rectifier_voltage.setVisibility(View.INVISIBLE);
                    rectifier_voltage_text.setVisibility(View.GONE);
                    // The request link and "email" tag are also set here for a zero voltage.
                    rectifier_voltage_text.setText(Util.fromHtml("<u><font color='blue'>"+getResources().getString(R.string.Request_addition)+"</font></u>"));
                    rectifier_voltage_text.setTag("email");
                    rectifier_voltage_text.setOnClickListener(this);
                } else {
                    rectifier_voltage.setVisibility(View.VISIBLE);
                    rectifier_voltage_text.setVisibility(View.VISIBLE);
                    rectifier_voltage_text.setTag(null);
                    rectifier_voltage_text.setOnClickListener(null);
                }
                rectifier_voltage.setAnalog(voltage, 0);
            } else {
                rectifier_voltage.setVisibility(View.INVISIBLE);
                rectifier_voltage_text.setText(Html.fromHtml("<u><font color='blue'>"+getResources().getString(R.string.Request_addition)+"</font></u>"));
                rectifier_voltage_text.setTag("email");
                rectifier_voltage_text.setOnClickListener(this);
            }
            current = (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2]) / Rectifier.analog_scale_factor[2];
            if (!Double.isNaN(current)) {
                if (current == 0) {
                    rectifier_current.setVisibility(View.INVISIBLE);
                    rectifier_current_text.setText(Util.fromHtml("<u><font color='blue'>"+getResources().getString(R.string.Request_addition)+"</font></u>"));
                    rectifier_current_text.setTag("email");
                    rectifier_current_text.setOnClickListener(this);
                } else {
                    rectifier_current.setVisibility(View.VISIBLE);
                    rectifier_current_text.setVisibility(View.VISIBLE);
                    rectifier_current_text.setTag(null);
                    rectifier_current_text.setOnClickListener(null);
                }
                rectifier_current.setAnalog(current, 0);
            } else {
                rectifier_current.setVisibility(View.INVISIBLE);
                rectifier_current_text.setText(Html.fromHtml("<u><font color='blue'>"+getResources().getString(R.string.Request_addition)+"</font></u>"));
                rectifier_current_text.setTag("email");
                rectifier_current_text.setOnClickListener(this);
            }
            rectifier_energy.setText(Rectifier.analog_string_names[0] + " " + String.format("%."+(int) Math.log10(Rectifier.analog_scale_factor[0])+"f", (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0]) /  Rectifier.analog_scale_factor[0]) + Rectifier.analog_units[0]);
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0]==0){rectifier_energy.setVisibility(View.INVISIBLE);}
            else{rectifier_energy.setVisibility(View.VISIBLE);}

            // Set only after every value above has been shown; it shortens the period of the next
            // timer that callAsynchronousTask schedules.
            timer_period=3000;
        } catch (Exception e) {
            rectifier_analog_type.setText("Error [REALTIME]");
        }
    }
    /**
     * Carries out one realtime read per tick. doInBackground returns 1 on success and 0 if the
     * read throws, and onPostExecute acts on that result on the UI thread.
     */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int ret=0;
            try{
                // Runs off the UI thread and fills the site's Analog_realtime, which onPostExecute
                // then checks.
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE,CNTRL,INST,ELEM);
                ret=1;
            }
            catch(Exception e){ }
            return ret;}

        @Override
        protected void onProgressUpdate(Integer... progressVal) {}
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before each read, so the status reads "Connecting" while the
            // request is in flight.
            rectifier_realtime_status.setText(R.string.Connecting);
        }
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (result==1){
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime!=null) {
                            // Data stamped more than a day before now, or flagged as not
                            // connected, counts as stale. The status then shows the request text
                            // with the counter before incrementing it, so the first stale reply
                            // shows [0] and the third shows [2].
                            if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1))) ||
                                    !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                                rectifier_realtime_status.setText(context.getString(R.string.Request_realtime)+" [" + counter++ + "]");
                             }
                        else {
                                update_analog_realtime();
                                counter=0;
                            }
                    }
                    else {
                        rectifier_realtime_status.setText(context.getString(R.string.Request_realtime)+" [" + counter++ + "]");
                    }
                } else {
                    // A failed read stops polling until onResume runs again.
                    stop_meter();
                }}
            catch (Exception e) {
                // An exception while showing the result, such as a null analog_datetime, also
                // stops polling.
                stop_meter();
            }}}
}
