/*
 * Shows one generator's live state on a pager page: alarm icons, model and rating, run status,
 * three analog gauges, a fuel bar, a list of analog readings, and buttons that queue remote
 * commands. onCreateView binds the views, configures the gauges and listeners, then calls
 * update_display for the alarm and status icons and update_avg_values for the stored averages.
 * While the page is visible and resumed, a Timer posts update_status every timer_period
 * milliseconds, and a successful read feeds update_realtime_values, which overwrites the averages
 * with realtime readings. All data comes from the shared UC_commons site chosen by
 * selected_site_index, with controller and instance taken from this page's number. stop_meter
 * halts polling on pause, on hide, and before any other activity is opened.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Generator;
import kva.co.za.mobile_BMS.Gauge.analog_Gauge;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.Service_forms.Generator_service_page;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

public class Generator_fragment extends Fragment implements OnClickListener,Fragment_interface {

    /**
     * Key under which create stores the page number in the argument bundle and onCreate reads it
     * back.
     */
    public static final String ARG_PAGE = "Generator";
    /**
     * TYPE, CNTRL, INST and ELEM together index analog_TYPE_avg, and they are also passed to
     * read_realtime_new and to Trend_Graph; ELEM is never changed here, so element 0 is always
     * used.
     */
    int TYPE = UC_commons.alarm_types.Generator;
    int CNTRL = 0;
    int INST = 0;
    int ELEM = 0;
    int LIMIT = 0;
    int Excep = 0;
    /**
     * Counts consecutive polls that returned no fresh realtime data; it is shown in brackets after
     * the request message and reset to 0 after each accepted realtime update.
     */
    int counter = 0;
    /**
     * dataID and bit_position hold the command from the last Send_gen_request call; update_dataID
     * reads them when it runs, not when the dialog was opened.
     */
    short dataID = 0;
    int bit_position = 0;
    /**
     * Cleared by stop_meter and set again by onResume; a timer tick that finds it false stops the
     * meter instead of polling.
     */
    boolean doContinue = true;
    /**
     * Upper bounds for the per-channel range check in the analog list: a value is out of range
     * when it is below 0 or above its bound, so the bound itself is accepted. The gauge label
     * converters and the realtime gauge checks use a strict less-than against the same bounds.
     */
    private static final int SPEED_MAX = 4000;
    private static final int PERC_MAX = 100;
    private static final int PRESSURE_MAX = 2000;
    private static final int TEMP_MAX = 200;
    private static final int BATT_MAX = 40;
    /**
     * Set to 5000 ms in onCreateView and to 3000 ms after a realtime update succeeds; it is only
     * read when callAsynchronousTask schedules the timer, so a change takes effect from the next
     * scheduling.
     */
    long timer_period;
    TimerTask doAsynchronousTask;
    Timer timer;
    /**
     * Backs arrayAdapter; its first entry is always a header, "[AVG]" or "[Realtime]", so a size
     * of 1 means no channel had a value.
     */
    List<String> analog_list;
    ArrayAdapter<String> arrayAdapter;

    ImageView gen_image,gen_communication,gen_low_coolant,gen_overspeed,gen_emergency_stop,gen_not_in_auto,gen_common,gen_maintenance,gen_temperature,gen_charger,gen_low_oil_p;
    TextView gen_status,gen_name,gen_fuel_text,gen_realtime_status,gen_oil_text,gen_coolant_text,oil_p_text,gen_model,gen_capacity;
    ProgressBar gen_fuel;
    analog_Gauge gen_oil_p,gen_coolant_temp,gen_oil_temp;
    /**
     * The command button from the last Send_gen_request; update_dataID casts it to Button for its
     * animation and its dialog text.
     */
    View button_pressed;
    TableLayout gen_alarms;
    /**
     * layers is a reused two-slot array for building icon drawables: slot 0 is the background
     * (normal or alarm priority) and slot 1 is the icon drawn on top.
     */
    LayerDrawable layerDrawable;
    Drawable[] layers;
    LinearLayout fuel_layout,gen_oil_ll,gen_coolant_ll,gen_oil_p_ll,gen_action_1,gen_action_2;

    Button generator_graphs;
    Button generator_alarm_history;
    Button generator_service;
    Button gen_action_start;
    Button gen_action_stop;
    Button gen_action_reset;
    Button gen_action_manual;
    Button gen_action_auto;
    Date analog_date;
    /**
     * Last scaled readings written by update_avg_values and update_realtime_values; the gauge
     * label converters read these fields, not the gauge progress, when they write the text views.
     */
    double oil_temp;
    double coolant_temp;
    double oil_pressure;
    ListView generator_analog;
    private Button gen_realtime_close;
    TooltipWindow tipWindow;
    /**
     * Hosting activity, set in onCreateView; it is null until then, so the dialogs and async tasks
     * that use it depend on the view having been created.
     */
    Context context;
    Resources resources;
    /**
     * controller and instance come from the selected lists at this page's index; they index
     * type_status and the alarm info, and each alarm's controller and instance are compared
     * against them.
     */
    short controller;
    short instance;

    private int mPageNumber;

    /**
     * Exposes the activity context captured in onCreateView, so it returns null before the view
     * exists.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }

    /**
     * Builds a fragment with the page number stored in its arguments, which the framework keeps
     * when it recreates the fragment; onCreate reads it back from there.
     */
    public static Generator_fragment create(int pageNumber) {
        Generator_fragment fragment = new Generator_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No-argument constructor needed for the framework to recreate the fragment; all setup goes
     * through create and the lifecycle methods.
     */
    public Generator_fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been built by create, since the arguments bundle is read
        // without a null check.
        mPageNumber = getArguments().getInt(ARG_PAGE);

    }

    /**
     * Inflates the layout, resolves this page's controller and instance, binds every view, and
     * configures gauges and listeners; update_display and update_avg_values run only at the end
     * because both write into these views.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        ViewGroup rootView = null;
        rootView = (ViewGroup) inflater.inflate(R.layout.generator, container, false);
        context = this.getActivity();
        tipWindow = new TooltipWindow(getContext());
        gen_alarms = (TableLayout) rootView.findViewById(R.id.gen_alarms);

        // The page number indexes two parallel lists of controllers and instances; the int copies
        // CNTRL and INST are what the realtime read, the command write and the graph intents use.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();
        CNTRL = controller;
        INST = instance;
        gen_realtime_status = (TextView) rootView.findViewById(R.id.gen_realtime_status);
        generator_analog = (ListView) rootView.findViewById(R.id.generator_analog);
        analog_list = new ArrayList<>();
        // The adapter keeps a reference to analog_list, so the update methods clear and refill
        // that same list and then call notifyDataSetChanged instead of building a new adapter.
        arrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item_cust, analog_list);
        generator_analog.setAdapter(arrayAdapter);
        gen_name = (TextView) rootView.findViewById(R.id.gen_name);
        // The display name comes from the alarm info of the selected alarm type at this controller
        // and instance; a missing entry throws here, since there is no try block.
        gen_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);
        gen_action_1 = (LinearLayout) rootView.findViewById(R.id.gen_action_1);
        gen_action_2 = (LinearLayout) rootView.findViewById(R.id.gen_action_2);
        gen_model = (TextView) rootView.findViewById(R.id.gen_model);
        gen_capacity = (TextView) rootView.findViewById(R.id.gen_capacity);
        gen_status = (TextView) rootView.findViewById(R.id.gen_status);
        gen_communication = (ImageView) rootView.findViewById(R.id.gen_communication);
        gen_image = (ImageView) rootView.findViewById(R.id.gen_image);
        fuel_layout = (LinearLayout) rootView.findViewById(R.id.fuel_layout);
        gen_fuel = (ProgressBar) rootView.findViewById(R.id.gen_fuel);
        gen_low_coolant = (ImageView) rootView.findViewById(R.id.gen_low_coolant);
        gen_overspeed = (ImageView) rootView.findViewById(R.id.gen_overspeed);
        gen_emergency_stop = (ImageView) rootView.findViewById(R.id.gen_emergency_stop);
        gen_not_in_auto = (ImageView) rootView.findViewById(R.id.gen_not_in_auto);
        gen_maintenance = (ImageView) rootView.findViewById(R.id.gen_maintenance);
        gen_temperature = (ImageView) rootView.findViewById(R.id.gen_temperature);
        gen_charger = (ImageView) rootView.findViewById(R.id.gen_charger);
        gen_low_oil_p = (ImageView) rootView.findViewById(R.id.gen_low_oil_p);
        gen_common = (ImageView) rootView.findViewById(R.id.gen_common);
        // The fuel bar runs from 0 to 100 to match PERC_MAX; it stays hidden until a fuel reading
        // or a fuel alarm reveals it.
        gen_fuel.setMax(100);
        gen_fuel_text = (TextView) rootView.findViewById(R.id.gen_fuel_text);

        fuel_layout.setVisibility(View.GONE);

        gen_realtime_close = (Button) rootView.findViewById(R.id.gen_realtime_close);
        // The close button only stops polling; any exception from stop_meter is printed and
        // swallowed so the click cannot crash the page.
        gen_realtime_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    stop_meter();
                }catch (Exception e){
                    e.printStackTrace();

                }}
        });


        /////////////new gauge////////////////////////////////
        LIMIT = PERC_MAX;
        gen_coolant_ll = (LinearLayout)    rootView.findViewById(R.id.gen_coolant_ll);
        gen_coolant_ll.setVisibility(View.INVISIBLE);
        gen_coolant_text = (TextView)      rootView.findViewById(R.id.gen_coolant_text);
        gen_coolant_temp = (analog_Gauge)      rootView.findViewById(R.id.gen_coolant_temp);
        gen_coolant_temp.setSingleNeedle(true);
        gen_coolant_temp.setUnitsText(Generator.analog_units[1]);
            // Each time the gauge asks for a label, the converter also rewrites gen_coolant_text
            // from the coolant_temp field: exactly 0 prints "< 35" with the unit, values from 0 up
            // to but not including TEMP_MAX print with two decimals, and anything else prints the
            // out-of-range string. The label returned is the progress rounded to an int, so 39.6
            // gives "40".
            gen_coolant_temp.setLabelConverter(new analog_Gauge.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    if(coolant_temp>=0&&coolant_temp<TEMP_MAX) {
                        if (coolant_temp == 0)
                            gen_coolant_text.setText(Generator.analog_string_names[1] + "\r\n = " + "< 35"+Generator.analog_units[1]);
                        else
                            gen_coolant_text.setText(Generator.analog_string_names[1] + "\r\n = " + String.format("%.2f", coolant_temp) + " " + Generator.analog_units[1]);
                    }else {
                        gen_coolant_text.setText(Generator.analog_string_names[1] + "\r\n = " + getString(R.string.Out_of_Range));
                    }
                    return String.valueOf((int) Math.round(progress));
                }
            });
            // Dial from 0 to 110 with a major tick every 20 (0, 20 … 100) and 2 minor ticks. The
            // bands are critical 0–20, warning 20–30, green 30–90, warning 90–100 and critical
            // 100–110, so a reading of 95 sits in the high warning band.
            gen_coolant_temp.setMajorTickStep(20.0);
            gen_coolant_temp.setMinorTicks(2);
            gen_coolant_temp.setAnalog_max(110.0);
            gen_coolant_temp.setAnalog_min(0);
            gen_coolant_temp.addCriticalLowRange(0, 20.0);
            gen_coolant_temp.addWarningLowRange(20.0, 30.0);
            gen_coolant_temp.addColoredRange(30.0, 90.0, ContextCompat.getColor(context,R.color.green));
            gen_coolant_temp.addWarningHighRange(90.0,100.0);
            gen_coolant_temp.addCriticalHighRange(100.0,110.0);
            // Sets the initial needle from the field, which is still 0.0 on a fresh fragment,
            // before any average or realtime value arrives.
            gen_coolant_temp.setAnalog(coolant_temp,0);

        /////////////new gauge////////////////////////////////

        gen_oil_ll = (LinearLayout)rootView.findViewById(R.id.gen_oil_ll);
        // Each gauge container starts invisible; the update methods show it only when its reading
        // is a number, and the realtime path also requires it to be below its maximum.
        gen_oil_ll.setVisibility(View.INVISIBLE);
        gen_oil_text = (TextView) rootView.findViewById(R.id.gen_oil_text);
        gen_oil_temp = (analog_Gauge) rootView.findViewById(R.id.gen_oil_temp);
        gen_oil_temp.setSingleNeedle(true);
        gen_oil_temp.setUnitsText(Generator.analog_units[2]);
            // Same label handling as coolant, but without the special case for zero, so a reading
            // of 0 prints "0.00".
            gen_oil_temp.setLabelConverter(new analog_Gauge.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    if(oil_temp>=0&&oil_temp<TEMP_MAX) {
                        gen_oil_text.setText(Generator.analog_string_names[2] + "\r\n = " + String.format("%.2f", oil_temp) + " " + Generator.analog_units[2]);
                    }else {
                        gen_oil_text.setText(Generator.analog_string_names[2] + "\r\n = " + getString(R.string.Out_of_Range));
                    }
                    return String.valueOf((int) Math.round(progress));
                }
            });
            // Uses the same scale and bands as the coolant dial, so both temperature gauges read
            // alike.
            gen_oil_temp.setMajorTickStep(20.0);
            gen_oil_temp.setMinorTicks(2);
        gen_oil_temp.setAnalog_max(110.0);
        gen_oil_temp.setAnalog_min(0);
        gen_oil_temp.addCriticalLowRange(0, 20.0);
        gen_oil_temp.addWarningLowRange(20.0, 30.0);
        gen_oil_temp.addColoredRange(30.0, 90.0, ContextCompat.getColor(context,R.color.green));
        gen_oil_temp.addWarningHighRange(90.0,100.0);
        gen_oil_temp.addCriticalHighRange(100.0,110.0);
        gen_oil_temp.setAnalog(oil_temp,0);

        gen_oil_p_ll = (LinearLayout)rootView.findViewById(R.id.gen_oil_p_ll);
        gen_oil_p_ll.setVisibility(View.INVISIBLE);
        oil_p_text = (TextView) rootView.findViewById(R.id.gen_oil_p_text);
        gen_oil_p = (analog_Gauge) rootView.findViewById(R.id.gen_oil_p);
        gen_oil_p.setSingleNeedle(true);
        gen_oil_p.setUnitsText(Generator.analog_units[0]);
            // Oil pressure label: values from 0 up to but not including PRESSURE_MAX print with
            // two decimals, and everything else prints the out-of-range string.
            gen_oil_p.setLabelConverter(new analog_Gauge.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    if(oil_pressure>=0&&oil_pressure<PRESSURE_MAX) {
                        oil_p_text.setText(Generator.analog_string_names[0] + "\r\n = " + String.format("%.2f", oil_pressure) + " " + Generator.analog_units[0]);
                    }else {
                        oil_p_text.setText(Generator.analog_string_names[0] + "\r\n = " + getString(R.string.Out_of_Range));
                    }
                    return String.valueOf((int) Math.round(progress));
                }
            });
            // Dial from 0 to 1100 with a major tick every 200. The bands are critical 0–200,
            // warning 200–400, green 400–900, warning 900–1000 and critical 1000–1100, so a
            // pressure of 450 sits in the green band.
            gen_oil_p.setMajorTickStep(200.0);
            gen_oil_p.setMinorTicks(2);
        gen_oil_p.setAnalog_max(1100.0);
        gen_oil_p.setAnalog_min(0);
        gen_oil_p.addCriticalLowRange(0, 200.0);
        gen_oil_p.addWarningLowRange(200.0, 400.0);
        gen_oil_p.addColoredRange(400.0, 900.0, ContextCompat.getColor(context,R.color.green));
        gen_oil_p.addWarningHighRange(900.0,1000.0);
        gen_oil_p.addCriticalHighRange(1000.0,1100.0);
        gen_oil_p.setAnalog(oil_temp,0);

        // All alarm icons route to this fragment's onClick, which shows each view's tag, set in
        // update_display, as a tooltip.
        gen_image.setOnClickListener(this);
        gen_communication.setOnClickListener(this);
        gen_low_coolant.setOnClickListener(this);
        gen_overspeed.setOnClickListener(this);
        gen_emergency_stop.setOnClickListener(this);
        gen_not_in_auto.setOnClickListener(this);
        gen_common.setOnClickListener(this);
        gen_maintenance.setOnClickListener(this);
        gen_temperature.setOnClickListener(this);
        gen_charger.setOnClickListener(this);
        gen_low_oil_p.setOnClickListener(this);

        generator_graphs = (Button) rootView.findViewById(R.id.generator_graphs);
        // Polling is stopped before leaving the page. Trend_Graph receives PM_DATA as an int array
        // in the order TYPE, CNTRL, INST, ELEM, graph type; the alarm history button sends the
        // same array with only the graph type changed.
        generator_graphs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    stop_meter();
                    Intent i = new Intent(getActivity(),Trend_Graph.class);
                    i.putExtra("PM_DATA",new int[]{TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Analog});
                    startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        });
        generator_alarm_history = (Button) rootView.findViewById(R.id.generator_alarm_history);
        generator_alarm_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    stop_meter();
                    Intent i = new Intent(getActivity(),Trend_Graph.class);
                    i.putExtra("PM_DATA", new int[]{TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Alarm});
                    startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        generator_service = (Button) rootView.findViewById(R.id.generator_service);
        // The service button is made visible only for MPT users; for other users it keeps the
        // visibility given in the layout.
        if(UC_commons.user_level== UC_commons.BMS_user_levels.MPT_user) {
            generator_service.setVisibility(View.VISIBLE);
        }
        generator_service.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    stop_meter();
                    Intent i = new Intent(getActivity(),Generator_service_page.class);
                    // The service page is keyed only by the selected site's id, not by controller
                    // or instance.
                    i.putExtra("SITE_ID", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site);
                    startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Four of the command buttons write the same data ID at different bit positions: start 0,
        // stop 1, manual 2 and auto 3. Reset writes bit 0 of a different ID. update_dataID turns
        // the position into a one-byte mask, so manual becomes 1<<2 = 0x04.
        gen_action_start = (Button) rootView.findViewById(R.id.gen_action_start);
        gen_action_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Send_gen_request(v,(short) 20831,0);
            }
        });
        gen_action_stop = (Button) rootView.findViewById(R.id.gen_action_stop);
        gen_action_stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Send_gen_request(v,(short) 20831,1);
            }
        });
        gen_action_reset = (Button) rootView.findViewById(R.id.gen_action_reset);
        gen_action_reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Send_gen_request(v,(short) 20808,0);
            }
        });
        gen_action_manual = (Button) rootView.findViewById(R.id.gen_action_manual);
        gen_action_manual.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Send_gen_request(v,(short) 20831,2);
            }
        });
        gen_action_auto = (Button) rootView.findViewById(R.id.gen_action_auto);
        gen_action_auto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Send_gen_request(v,(short) 20831,3);
            }
        });

        // update_display runs before update_avg_values, and timer_period is set before onResume
        // can start the timer that reads it.
        update_display();
        timer_period = 5000L;
        update_avg_values();
        return rootView;

    }

    /**
     * Stores the command in fields shared with update_dataID and asks for confirmation; only "Yes"
     * starts the write, and "No" closes the dialog with nothing sent. The view must be a Button,
     * because it is cast to read its label. A second request made before the first task runs
     * overwrites the stored command.
     */
    private void Send_gen_request(View v,short dataID,int bit_position){
        this.dataID = dataID;
        this.bit_position = bit_position;
        button_pressed = v;
        Button gen_action = (Button)button_pressed;
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("Sending command: "+gen_action.getText())
                .setMessage("Are you sure you want to send command: "+gen_action.getText()+"?\r\n(Command will be executed on next remote-connection / heartbeat)")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new update_dataID().execute();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Works in two passes. First it resets every icon to the normal background with its alarm name
     * as the tooltip tag. Then it reads model, rating and run status, and finally walks the active
     * alarms, recolouring the matching icons and listing each alarm as a table row. It can be
     * called again, because the table is cleared first and every icon is rebuilt.
     */
    @Override
    public void update_display() {

        resources = this.getResources();
        // Slot 0 starts as the normal background for the reset pass; the alarm loop later replaces
        // it with a priority background.
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);

        gen_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gen_grey));
        // The generator image's tooltip joins two alarm names with "/", because both the on and
        // the off alarm change this one image.
        gen_image.setTag(Generator.alarm_names_string[8]+"/"+Generator.alarm_names_string[13]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
        layerDrawable = new LayerDrawable(layers);
        gen_communication.setImageDrawable(layerDrawable);
        gen_communication.setTag(Generator.alarm_names_string[19]);


        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_low_coolant);
        layerDrawable = new LayerDrawable(layers);
        gen_low_coolant.setImageDrawable(layerDrawable);
        gen_low_coolant.setTag(Generator.alarm_names_string[1]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_overspeed);
        layerDrawable = new LayerDrawable(layers);
        gen_overspeed.setImageDrawable(layerDrawable);
        gen_overspeed.setTag(Generator.alarm_names_string[3]+", "+Generator.alarm_names_string[20]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.emergency_stop);
        layerDrawable = new LayerDrawable(layers);
        gen_emergency_stop.setImageDrawable(layerDrawable);
        gen_emergency_stop.setTag(Generator.alarm_names_string[4]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.not_in_auto);
        layerDrawable = new LayerDrawable(layers);
        gen_not_in_auto.setImageDrawable(layerDrawable);
        gen_not_in_auto.setTag(Generator.alarm_names_string[6]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.maintenance);
        layerDrawable = new LayerDrawable(layers);
        gen_maintenance.setImageDrawable(layerDrawable);
        gen_maintenance.setTag(Generator.alarm_names_string[12]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        gen_temperature.setImageDrawable(layerDrawable);
        gen_temperature.setTag(Generator.alarm_names_string[2]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_charger);
        layerDrawable = new LayerDrawable(layers);
        gen_charger.setImageDrawable(layerDrawable);
        gen_charger.setTag(Generator.alarm_names_string[9]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_oil_p);
        layerDrawable = new LayerDrawable(layers);
        gen_low_oil_p.setImageDrawable(layerDrawable);
        gen_low_oil_p.setTag(Generator.alarm_names_string[0]);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.common_alarm);
        layerDrawable = new LayerDrawable(layers);
        gen_common.setImageDrawable(layerDrawable);
        gen_common.setTag(Generator.alarm_names_string[14]);

        try{
            // Each type_status entry is an Object[]; index 2 of the first entry holds the model
            // text and index 1 of the second holds the rating. Any missing index or unexpected
            // type lands in the catch, which also sets the status to N.A.
            gen_model.setText("Model: "+(String)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(controller).get(instance).get(0).get(0))[2]);                                             //0 - modelID
            gen_capacity.setText("Rating: "+((Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(controller).get(instance).get(0).get(1))[1]).intValue()+" kVA");       //1 - kVA
        }catch (Exception e){
            gen_model.setText("Model: "+"N.A.");
            gen_capacity.setText("Rating: "+"N.A.");
            gen_status.setText("Status: "+"N.A.");
        }
        ///////////////Enable generator action buttons when bit 1 of the status is set//////////////////////
        try{
            // Bit 1 (mask 0x0002) of this status word decides whether both rows of command buttons
            // are shown. For example, 0x0003 shows them and 0x0001 hides them, and any failure to
            // read the word hides them too.
            short bit = ((Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0].get(1).get(1).get(0).get(2))[1]).shortValue();    //[0]  - controller type = 0 (shared_infologic), [1] - instance = 1 (infologic)
            if((bit&0x0002)==0x0002) {
                gen_action_1.setVisibility(View.VISIBLE);
                gen_action_2.setVisibility(View.VISIBLE);
            }else {
                gen_action_1.setVisibility(View.GONE);
                gen_action_2.setVisibility(View.GONE);
            }
        }catch (Exception e){
            gen_action_1.setVisibility(View.GONE);
            gen_action_2.setVisibility(View.GONE);
        }

        try{
            // Bit 3 (mask 0x0008) picks the green or grey generator image. The stored total run
            // time is divided twice by 60 with integer division, so 9000 becomes 2 h and the half
            // hour is dropped.
            short bit = ((Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(controller).get(instance).get(0).get(2))[1]).shortValue();             //2 - Genset Status( Bit 3 generator running indication)
            String status = "Status: ";
            if((bit&0x0008)>0) {
                status+="running";
                gen_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gen_green));
            }else {
                status+="";
                gen_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gen_grey));
            }
            status +="Run Hours: "+(((Integer)((Object[])UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(controller).get(instance).get(0).get(3))[1]).intValue()/60/60)+" h, ";  //3 - Total run hours
            // Drops the trailing ", " that was added after the run hours.
            gen_status.setText(status.substring(0, status.length() - 2));
            // Clearing the tag and listener undoes the link state that an earlier failed call may
            // have left on this view.
            gen_status.setTag(null);
            gen_status.setOnClickListener(null);
        }catch (Exception e){
            // When the genset status cannot be read, the status becomes an underlined blue link
            // tagged "email"; onClick recognises that tag and opens the mail chooser.
            gen_status.setText(Util.fromHtml("<u><font color='blue'>" + getResources().getString(R.string.Request_addition) + "</font></u>"));
            gen_status.setTag("email");
            gen_status.setOnClickListener(this);
        }

        // Old rows are removed first so that repeated calls do not pile up duplicate alarm rows.
        gen_alarms.removeAllViews();
        // Scans every alarm of the selected alarm type at the site and keeps only those whose
        // controller and instance, compared as bytes, match this page.
        for(int i=0;i<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();i++) {
            if (((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i)).alarm_BMS_controller.byteValue() == controller && ((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i)).alarm_BMS_instance.byteValue() == instance) {
                short pr = ((Byte)((BMS_client_site_alarms)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i)).alarm_priority).shortValue();
                // An alarm is shown only if alarm_cleared is below 100 and its priority indexes
                // the colour table; priority 4 is shown only to MPT users. For example, a
                // priority-4 alarm is skipped for any other user level.
                if(((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i)).alarm_cleared<100&&pr<UC_commons.alarm_priorities_colors.length&&(UC_commons.user_level==UC_commons.BMS_user_levels.MPT_user||pr!=4)) //if not cleared..
                {
                    // Slot 0 becomes the priority background, so the icon rebuilt in the switch
                    // below is drawn over the alarm colour instead of the normal one.
                    layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[pr]);

                    // Each shown alarm adds one table row: its name is looked up by alarm type and
                    // alarm id, and its text and background colours come from the priority tables.
                    TextView tv = new TextView(context);
                    tv.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][((BMS_client_site_alarms)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i)).alarm_BMS_id.byteValue()]);
                    tv.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[pr]));
                    tv.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[pr]));
                    TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(new TableRow.LayoutParams(-1, -1));
                    TableRow row = new TableRow(context);
                    row.addView(tv,(new TableRow.LayoutParams(-1, -1)));
                    gen_alarms.addView(row,tlp);

                    // Maps the alarm id to the icon it recolours. Several ids share an icon: 3 and
                    // 20 use overspeed, 6 and 7 use not-in-auto, and 14 through 18 all use the
                    // common alarm. An id with no case still gets a table row but changes no icon.
                    switch (((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i)).alarm_BMS_id) {
                        case 0:{ //OIL_PRESS
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_oil_p);
                            layerDrawable = new LayerDrawable(layers);
                            gen_low_oil_p.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 1:{ //COOL_TEMP
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_low_coolant);
                            layerDrawable = new LayerDrawable(layers);
                            gen_low_coolant.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 2:{ //H_TEMP
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
                            layerDrawable = new LayerDrawable(layers);
                            gen_temperature.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 3:{ //OVER_SPEED
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_overspeed);
                            layerDrawable = new LayerDrawable(layers);
                            gen_overspeed.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 4:{ //EM_STOP
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.emergency_stop);
                            layerDrawable = new LayerDrawable(layers);
                            gen_emergency_stop.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 5:{ //F_LEV
                            // The fuel alarms (5, 10 and 11) reveal the fuel bar and set a primary
                            // progress of 10, with no secondary progress.
                            fuel_layout.setVisibility(View.VISIBLE);
                            gen_fuel.setProgress(10);
                            gen_fuel.setSecondaryProgress(0);
                            break;
                        }
                        case 6:{ //MCB
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.not_in_auto);
                            layerDrawable = new LayerDrawable(layers);
                            gen_not_in_auto.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 7:{ //NOT_AUT
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.not_in_auto);
                            layerDrawable = new LayerDrawable(layers);
                            gen_not_in_auto.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 8:{ //GEN_ON
                            // Ids 8 and 13 replace the generator image directly, green or red,
                            // without a background layer; this overrides the image chosen from the
                            // status bit earlier in this method.
                            gen_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gen_green));
                            break;
                        }
                        case 9:{ //CHARG
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_charger);
                            layerDrawable = new LayerDrawable(layers);
                            gen_charger.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 10:{ //F_LEV_L
                            fuel_layout.setVisibility(View.VISIBLE);
                            gen_fuel.setProgress(10);
                            gen_fuel.setSecondaryProgress(0);
                            break;
                        }
                        case 11:{ //F_LEV_H
                            fuel_layout.setVisibility(View.VISIBLE);
                            gen_fuel.setProgress(10);
                            gen_fuel.setSecondaryProgress(0);
                            break;
                        }
                        case 12:{ //M_DUE
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.maintenance);
                            layerDrawable = new LayerDrawable(layers);
                            gen_maintenance.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 13:{ //GEN_OFF
                            gen_image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gen_red));
                            break;
                        }
                        case 14:{ //CR
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.common_alarm);
                            layerDrawable = new LayerDrawable(layers);
                            gen_common.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 15:{ //OVER_SPEED
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.common_alarm);
                            layerDrawable = new LayerDrawable(layers);
                            gen_common.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 16:{ //HOT_DIESEL
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.common_alarm);
                            layerDrawable = new LayerDrawable(layers);
                            gen_common.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 17:{ //OIL_PRESS
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.common_alarm);
                            layerDrawable = new LayerDrawable(layers);
                            gen_common.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 18:{ //MLL
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.common_alarm);
                            layerDrawable = new LayerDrawable(layers);
                            gen_common.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 19:{ //COMM_ERR
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
                            layerDrawable = new LayerDrawable(layers);
                            gen_communication.setImageDrawable(layerDrawable);
                            break;
                        }
                        case 20:{ //OVER_SPEED_ALARM
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.gen_overspeed);
                            layerDrawable = new LayerDrawable(layers);
                            gen_overspeed.setImageDrawable(layerDrawable);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the page number read from the arguments in onCreate.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Handles the alarm icons and the status links. The view's tag is shown as tooltip text, but
     * only when no tooltip is already open. A tag of "email" also opens a mail chooser addressed
     * to the request-email resource, with a subject that includes the alarm-type name for TYPE.
     */
    @Override
    public void onClick(View v) {
        String clicked_object = (String)v.getTag();
        if(!tipWindow.isTooltipShown()) {
            tipWindow.showToolTip(v, clicked_object, false);
        }
        if(clicked_object.equals("email")) {
            //show email activity
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.Request_email)});
            email.putExtra(Intent.EXTRA_SUBJECT, "Request monitoring feature: "+UC_commons.alarm_types_names_string[TYPE]);
            email.putExtra(Intent.EXTRA_TEXT, "Hi,\r\n Please send me information regarding getting fuel-values on mobile application.");
            startActivity(Intent.createChooser(email, "Send mail..."));
        }
    }

    /**
     * Starts polling only when the page is visible, and resets doContinue, which any earlier
     * stop_meter call would have cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!getUserVisibleHint()) {
            return;
        }
        doContinue = true;
        callAsynchronousTask();
    }

    /**
     * Becoming visible while resumed restarts polling through onResume, and every other change
     * stops it. This can happen before onCreateView has run, which is why stop_meter checks its
     * view for null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            onResume();
        }
        else {
            stop_meter();
        }
    }

    /**
     * Sends one command byte to dataID on CNTRL/INST off the UI thread; the byte has only
     * bit_position set, so position 3 sends 0x08.
     */
    private class update_dataID extends AsyncTask<Integer, Integer, Boolean> {

        protected Boolean doInBackground(Integer...progress) {
                // The write result is cast to boolean; an exception thrown inside
                // Realtime_write_dataID is not caught here.
                return (boolean)UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Realtime_write_dataID(UC_commons.fn_code.realtime_write_dataID,(byte)CNTRL,(byte)INST,dataID,(byte)1,new byte[]{(byte) (1<<bit_position)});
        }

        /**
         * Runs on the UI thread before the write: it updates the status text, turns the button
         * black and spins it once around its centre in 150 ms, with fillAfter keeping the end
         * position.
         */
        protected void onPreExecute() {
            Button gen_action = (Button) button_pressed;
            gen_realtime_status.setText("Sending command...");
            gen_action.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_black));
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, gen_action.getMeasuredWidth()/2, gen_action.getMeasuredHeight()/2);
            anim.setDuration(150);
            anim.setFillAfter(true);
            gen_action.startAnimation(anim);
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Boolean result) {

            Button gen_action = (Button) button_pressed;
            if(result) {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Error Sending command: "+gen_action.getText())
                        .setMessage("An error has occurred during sending of command: "+gen_action.getText()+"!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Stops polling whenever the host pauses, so no timer ticks run while the fragment is off
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        stop_meter();
    }

    /**
     * Can be called repeatedly and before the view exists, because each step checks for null.
     * Cancelling the task and the timer and then purging ends polling, and since a cancelled Timer
     * cannot be scheduled again, callAsynchronousTask creates a new one each time.
     */
    private void stop_meter(){
        doContinue = false;
        if(doAsynchronousTask!=null) {
            doAsynchronousTask.cancel();
        }
        if(timer!=null) {
            timer.cancel();
            timer.purge();
        }
        if(gen_realtime_status!=null)
            gen_realtime_status.setText("meter stopped");
    }

    /**
     * The Handler is bound to the thread that calls this, which is the UI thread when called from
     * onResume. Each timer tick posts to it, so the AsyncTask is started on the UI thread as
     * AsyncTask requires. The first tick runs at once (delay 0) and then every timer_period.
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
                            if (doContinue) {
                                new update_status().execute();
                            } else {
                                stop_meter();
                            }
                        } catch (Exception e) { }
                    }

                });

            }
        };

        // Nothing is scheduled when stop_meter has already cleared doContinue, so a stop that
        // comes between onResume and this point is respected.
        if(doContinue) {
            timer.schedule(doAsynchronousTask, 0, timer_period);
        }
    }

    /**
     * Reads realtime values in the background; it returns 1 when the read call completes and 0
     * when it throws.
     */
    private class update_status extends AsyncTask<Integer, Integer, Integer> {

        protected Integer doInBackground(Integer...progress) {
            try{

                // The read leaves nothing in the task's result; onPostExecute reads
                // Analog_realtime from the same site object afterwards.
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM);

                return 1;

            }catch (Exception e){
                return 0;
            }
        }

        protected void onPreExecute() {
            gen_realtime_status.setText(R.string.Connecting);
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Realtime data is used only when its timestamp is no older than one day before now and
         * its connected flag is set. Otherwise the request message is shown with the counter,
         * which then goes up, so successive polls show "[0]", "[1]" and so on. A failed read or
         * any exception here shows the exception message instead.
         */
        protected void onPostExecute(Integer result) {
            try{
                if(result==1)
                {
                    if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {
                        if (!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1)) && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                            update_realtime_values();
                            counter = 0;
                        } else {
                            gen_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                        }
                    }else {
                        gen_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                    }
                }else
                {
                    gen_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
                }

            } catch (Exception e) {
                gen_realtime_status.setText(context.getString(R.string.Request_realtime_excep));

            }
        }
    }

    /**
     * Fills the page from the stored averages for TYPE/CNTRL/INST/ELEM. Each channel is its raw
     * average divided by its scale factor, and NaN means the channel is absent. Any missing entry
     * along the nested lookups lands in the catch, which shows "[AVG] N.A.".
     */
    public void update_avg_values(){
        try{
            gen_realtime_status.setText("[AVG] "+UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_datetime));

            // Channel 6 is the fuel reading; a NaN average hides the whole fuel layout.
            double fuel = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[6]/Generator.analog_scale_factor[6];
            if(!Double.isNaN(fuel)) {
                // Fuel text is shown only for values strictly between 0 and 100, so exactly 0 or
                // 100 shows the out-of-range text. The decimal count is the integer log10 of the
                // scale factor: a scale of 10 gives "%.1f", so a raw 455 prints 45.5.
                if(fuel>0&&fuel<PERC_MAX) {
                    gen_fuel_text.setText(Generator.analog_string_names[6]+"\r\n = "+String.format("%."+(int)Math.log10(Generator.analog_scale_factor[6])+"f",fuel)+" "+Generator.analog_units[6]+"[AVG]");
                    fuel_layout.setVisibility(View.VISIBLE);
                    // Below 30 the value goes on the primary progress; otherwise it goes on the
                    // secondary progress with the primary set to zero. So 25 gives (25, 0) and 60
                    // gives (0, 60), and the int cast truncates, turning 29.9 into 29.
                    if (fuel < 30) {
                        gen_fuel.setProgress((int)fuel);
                        gen_fuel.setSecondaryProgress(0);
                    } else {
                        gen_fuel.setProgress(0);
                        gen_fuel.setSecondaryProgress((int)fuel);
                    }
                }else{
                    gen_fuel_text.setText(" Out of range [AVG]");
                }
            }else {
                fuel_layout.setVisibility(View.INVISIBLE);
            }

            // The average gauges need only a non-NaN value, whereas the realtime path also
            // requires the value to be below the gauge's maximum.
            coolant_temp = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[1]/Generator.analog_scale_factor[1];
            if(!Double.isNaN(coolant_temp)) {
                gen_coolant_temp.setAnalog(coolant_temp,0);
                gen_coolant_ll.setVisibility(View.VISIBLE);
            }else {
                gen_coolant_ll.setVisibility(View.INVISIBLE);
            }

            oil_temp = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[2]/Generator.analog_scale_factor[2];
            if(!Double.isNaN(oil_temp)) {
                gen_oil_temp.setAnalog(oil_temp, 0);
                gen_oil_ll.setVisibility(View.VISIBLE);
            }else {
                gen_oil_ll.setVisibility(View.INVISIBLE);
            }

            oil_pressure = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[0]/Generator.analog_scale_factor[0];
            if(!Double.isNaN(oil_pressure))
            {
                gen_oil_p.setAnalog(oil_pressure,0);
                gen_oil_p_ll.setVisibility(View.VISIBLE);
            }else {
                gen_oil_p_ll.setVisibility(View.INVISIBLE);
            }

            // Rebuilds the list with a header followed by one line for each channel index in
            // analog_IDs whose average is not NaN, in index order.
            analog_list.clear();
            analog_list.add("[AVG]");
            for(int i=0;i<Generator.analog_IDs.length;i++) {
                if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[i])) {
                    double meter_value = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(ELEM).analog_values_avg[i] / Generator.analog_scale_factor[i];
                    Boolean out_of_range = false;
                    // The per-index bounds are 0 pressure, 1 and 2 temperature, 3 and 4 battery, 5
                    // speed and 6 percentage; with TEMP_MAX of 200, a temperature of 200 passes
                    // and 200.01 is out of range.
                    switch (i) { // per-value range check
                        case 0: if (meter_value < 0 || meter_value > PRESSURE_MAX) out_of_range = true;break;
                        case 1: if (meter_value < 0 || meter_value > TEMP_MAX) out_of_range = true; break;
                        case 2: if (meter_value < 0 || meter_value > TEMP_MAX) out_of_range = true; break;
                        case 3: if (meter_value < 0 || meter_value > BATT_MAX) out_of_range = true;break;
                        case 4: if (meter_value < 0 || meter_value > BATT_MAX) out_of_range = true; break;
                        case 5: if (meter_value < 0 || meter_value > SPEED_MAX) out_of_range = true; break;
                        case 6: if (meter_value < 0 || meter_value > PERC_MAX) out_of_range = true; break;
                        default:
                            break;
                    }
                    if (out_of_range) {
                        analog_list.add(Generator.analog_string_names[i] + " : " + "Out of Range");

                    }else {

                        // The decimals follow the scale factor: with a scale of 100, a raw 1234
                        // prints 12.34 with "%.2f".
                        analog_list.add(Generator.analog_string_names[i]+" : "+String.format("%."+(int)Math.log10(Generator.analog_scale_factor[i])+"f",meter_value)+" "+Generator.analog_units[i]);
                    }
                }
            }
            arrayAdapter.notifyDataSetChanged();

            // Only the header in the list means every channel was NaN, so the status becomes a
            // link tagged "email" that offers to request the feature.
            if(analog_list.size()==1) {
                gen_realtime_status.setText(Util.fromHtml("<u><font color='blue'>" + getResources().getString(R.string.Request_addition) + "</font></u>"));
                gen_realtime_status.setTag("email");
                gen_realtime_status.setOnClickListener(this);
            }

        }catch (Exception e){
            gen_realtime_status.setText("[AVG] N.A. ");
        }

    }

    /**
     * Mirrors update_avg_values using Analog_realtime. It also hides the reading list when it is
     * empty and clears any earlier link state, and it shortens timer_period after success. Any
     * exception shows "Error [Realtime]", and the period is then left unchanged.
     */
    public void update_realtime_values(){
        try{
            gen_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));

            double fuel = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[6]/Generator.analog_scale_factor[6];
            if(!Double.isNaN(fuel)) {
                // The primary progress is set before the range check and then set again inside the
                // in-range branch, so an out-of-range value still moves the bar while only the
                // text changes.
                gen_fuel.setProgress((int) fuel);
                if(fuel>0&&fuel<PERC_MAX) {
                    gen_fuel_text.setText(Generator.analog_string_names[6] + "\r\n = " + String.format("%." + (int) Math.log10(Generator.analog_scale_factor[6]) + "f", fuel) + " " + Generator.analog_units[6]);
                    fuel_layout.setVisibility(View.VISIBLE);
                    if (fuel < 30) {
                        gen_fuel.setProgress((int) fuel);
                        gen_fuel.setSecondaryProgress(0);
                    } else {
                        gen_fuel.setProgress(0);
                        gen_fuel.setSecondaryProgress((int) fuel);
                    }
                }else{
                    gen_fuel_text.setText("Out of range");
                }
            }

            coolant_temp = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1]/Generator.analog_scale_factor[1];
            // The gauge is shown only for values below TEMP_MAX; higher or NaN values hide the
            // whole container rather than showing a pinned needle.
            if(!Double.isNaN(coolant_temp)&&coolant_temp<TEMP_MAX) {
                gen_coolant_temp.setAnalog(coolant_temp,0);
                gen_coolant_ll.setVisibility(View.VISIBLE);
            }else {
                gen_coolant_ll.setVisibility(View.INVISIBLE);
            }

            oil_temp = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2]/Generator.analog_scale_factor[2];
            if(!Double.isNaN(oil_temp)&&oil_temp<TEMP_MAX) {
                gen_oil_temp.setAnalog(oil_temp, 0);
                gen_oil_ll.setVisibility(View.VISIBLE);
            }else {
                gen_oil_ll.setVisibility(View.INVISIBLE);
            }

            oil_pressure = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0]/Generator.analog_scale_factor[0];
            // The same rule applies to pressure against PRESSURE_MAX, so a pressure of 2000 hides
            // the oil pressure gauge.
            if(!Double.isNaN(oil_pressure)&&oil_pressure<PRESSURE_MAX)
            {
                gen_oil_p.setAnalog(oil_pressure,0);
                gen_oil_p_ll.setVisibility(View.VISIBLE);
            }else {
                gen_oil_p_ll.setVisibility(View.INVISIBLE);
            }

            // The "[Realtime]" header replaces "[AVG]", which tells the user which source the list
            // shows.
            analog_list.clear();
            analog_list.add("[Realtime]");
            for(int i=0;i<Generator.analog_IDs.length;i++) {
                if(!Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i])) {
                    double meter_value = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i] / Generator.analog_scale_factor[i];
                    Boolean out_of_range = false;
                    switch ((int)(Math.signum(meter_value))) {
                        case 0: break;
                        case 1: break;
                        case -1: break;
                    }
                    switch (i) { // per-value range check
                        case 0: if (meter_value < 0 || meter_value > PRESSURE_MAX) out_of_range = true;break;
                        case 1: if (meter_value < 0 || meter_value > TEMP_MAX) out_of_range = true; break;
                        case 2: if (meter_value < 0 || meter_value > TEMP_MAX) out_of_range = true; break;
                        case 3: if (meter_value < 0 || meter_value > BATT_MAX) out_of_range = true;break;
                        case 4: if (meter_value < 0 || meter_value > BATT_MAX) out_of_range = true; break;
                        case 5: if (meter_value < 0 || meter_value > SPEED_MAX) out_of_range = true; break;
                        case 6: if (meter_value < 0 || meter_value > PERC_MAX) out_of_range = true; break;
                        default:
                            break;
                    }
                    if (out_of_range) {
                        analog_list.add(Generator.analog_string_names[i] + " : " + "Out of Range");
                    }else {
                        analog_list.add(Generator.analog_string_names[i] + " : " + String.format("%." + (int) Math.log10(Generator.analog_scale_factor[i]) + "f", meter_value) + " " + Generator.analog_units[i]);
                    }
                }
            }
            arrayAdapter.notifyDataSetChanged();

            // An empty list turns the status into the request link and hides the list. Otherwise
            // the list is shown and the tag and listener are cleared, which undoes a link left by
            // an earlier call or by update_avg_values.
            if(analog_list.size()==1) {
                gen_realtime_status.setText(Html.fromHtml("<u><font color='blue'>"+getResources().getString(R.string.Request_addition)+"</font></u>"));
                gen_realtime_status.setTag("email");
                gen_realtime_status.setOnClickListener(this);
                generator_analog.setVisibility(View.GONE);
            } else {
                generator_analog.setVisibility(View.VISIBLE);
                gen_realtime_status.setTag(null);
                gen_realtime_status.setOnClickListener(null);
            }

            // The shorter period is only read when callAsynchronousTask next schedules the timer;
            // the timer that is already running keeps its original period.
            timer_period = 3000L;
        }catch (Exception e){
            gen_realtime_status.setText("Error [Realtime]");
        }
    }
}
