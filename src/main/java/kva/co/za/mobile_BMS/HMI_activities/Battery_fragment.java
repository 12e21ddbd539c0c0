/*
 * Shows one battery string, chosen by the page number, as up to 60 battery icons with value
 * labels, and lists its active alarms in a table. update_display rebuilds the icon colours, the
 * bank-name colour, the alarm table and the per-battery sensor map from the site's shared alarm
 * lists, then fills labels with averaged values and attaches tap and long-press handlers. A long
 * press records the battery in ELEM, which the graph launchers and the realtime poller all read.
 * Polling runs on a Timer that posts to a main-thread Handler, which starts an AsyncTask every 3
 * seconds while doContinue stays true; stop_meter ends it on pause, on losing visibility or from
 * the close button.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Battery;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

public class Battery_fragment extends Fragment implements Fragment_interface {

    static boolean once = true;
    /**
     * Controller and instance of the string shown, taken from the selection lists at this page's
     * index and copied into CNTRL and INST for comparisons.
     */
    short controller;
    short instance;

    /**
     * Number of batteries in the string, read from the site config in onCreateView. It limits the
     * analog loop and decides which slots stay visible. If the config read throws, it stays 0, so
     * no labels are filled and no click handlers are attached.
     */
    int batteries_in_string;

    /**
     * Type index used for the averaged-analog lookup and passed to the realtime read.
     */
    int TYPE = UC_commons.alarm_types.Battery;
    int CNTRL = 0;
    int INST = 0;
    /**
     * Zero-based battery index picked by the last long press. It is shared by analog_graph,
     * alarm_graph, the realtime read and update_realtime, so a new long press during polling moves
     * the next reads and label updates to that battery.
     */
    int ELEM = 0;
    int LIMIT = 0;
    int Excep = 0;
    /**
     * Retry count shown in brackets in the status text while realtime data is missing or stale;
     * reset to 0 once fresh, connected data arrives.
     */
    int counter = 0;
    /**
     * Returns the context captured in onCreateView, so it is null until the view has been created.
     */
    public Context getFragmentContext(){
        return context;
    }
    /**
     * Polling period in milliseconds, used as the Timer's fixed-delay period.
     */
    int time_interval = 3 * 1000;
    Context context;
    ViewGroup rootView;
    TooltipWindow tipWindow;
    PopupWindow site_popupWindow;
    ScrollView Battery_layout;
    TextView battery_realtime_status;
    TextView battery_bank_name;
    LinearLayout battery_name_ll;
    TableLayout battery_bank_alarms;
    /**
     * Sixty slots in layout order; index i is battery i+1, matching alarm element i+1.
     */
    ImageView[] battery_image ;
    TextView[] battery_label;
    /**
     * Maps a zero-based battery index to the sensor ids of its shown alarms. It is cleared and
     * refilled on each update_display, and the tap tooltip reads it.
     */
    HashMap<Integer, HashSet<Integer>> battery_alarms = new HashMap<>();
    Resources r;
    public static final String ARG_PAGE = "page";
    private Button battery_realtime_close;
    private int mPageNumber;
    Button battery_load_analog;

    /**
     * Stores the page number in the argument bundle rather than a field, so the value is restored
     * when the framework recreates the fragment through the empty constructor.
     */
    public static Battery_fragment create(int pageNumber) {
        Battery_fragment fragment = new Battery_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        Battery_fragment.once = true;
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework uses when it recreates the fragment; the
     * state comes from the arguments set by create.
     */
    public Battery_fragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built through create; without arguments getArguments
        // returns null and this call fails.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        rootView = (ViewGroup) inflater.inflate(
                R.layout.battery, container, false);
        // Kept for colour lookups, new views, toasts and the tooltip; every later UI step in this
        // class uses this field.
        context = getContext();
        tipWindow = new TooltipWindow(context);

        Battery_layout = (ScrollView) rootView.findViewById(R.id.battery_layout);
        r = getResources();
        once = false;

        battery_load_analog = (Button) rootView.findViewById(R.id.battery_load_analog);
        battery_bank_alarms = (TableLayout) rootView.findViewById(R.id.battery_bank_alarms);
        battery_bank_name = (TextView) rootView.findViewById(R.id.battery_bank_name);
        battery_realtime_status = (TextView) rootView.findViewById(R.id.battery_realtime_status);
        battery_name_ll = (LinearLayout) rootView.findViewById(R.id.battery_name_ll);

        // The page number indexes the parallel selection lists, so page N shows the controller and
        // instance stored at position N in each.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();

        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();
        CNTRL = controller;
        INST = instance;
        // The bank title comes from the alarms-info tables nested by selected site, selected alarm
        // type, controller and instance.
        battery_bank_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);
        // All 60 icons are looked up regardless of string size; unused ones are hidden below once
        // the battery count is known.
        battery_image = new ImageView[]{
                (ImageView) rootView.findViewById(R.id.battery_im_1),
                (ImageView) rootView.findViewById(R.id.battery_im_2),
                (ImageView) rootView.findViewById(R.id.battery_im_3),
                (ImageView) rootView.findViewById(R.id.battery_im_4),
                (ImageView) rootView.findViewById(R.id.battery_im_5),
                (ImageView) rootView.findViewById(R.id.battery_im_6),
                (ImageView) rootView.findViewById(R.id.battery_im_7),
                (ImageView) rootView.findViewById(R.id.battery_im_8),
                (ImageView) rootView.findViewById(R.id.battery_im_9),
                (ImageView) rootView.findViewById(R.id.battery_im_10),
                (ImageView) rootView.findViewById(R.id.battery_im_11),
                (ImageView) rootView.findViewById(R.id.battery_im_12),
                (ImageView) rootView.findViewById(R.id.battery_im_13),
                (ImageView) rootView.findViewById(R.id.battery_im_14),
                (ImageView) rootView.findViewById(R.id.battery_im_15),
                (ImageView) rootView.findViewById(R.id.battery_im_16),
                (ImageView) rootView.findViewById(R.id.battery_im_17),
                (ImageView) rootView.findViewById(R.id.battery_im_18),
                (ImageView) rootView.findViewById(R.id.battery_im_19),
                (ImageView) rootView.findViewById(R.id.battery_im_20),
                (ImageView) rootView.findViewById(R.id.battery_im_21),
                (ImageView) rootView.findViewById(R.id.battery_im_22),
                (ImageView) rootView.findViewById(R.id.battery_im_23),
                (ImageView) rootView.findViewById(R.id.battery_im_24),
                (ImageView) rootView.findViewById(R.id.battery_im_25),
                (ImageView) rootView.findViewById(R.id.battery_im_26),
                (ImageView) rootView.findViewById(R.id.battery_im_27),
                (ImageView) rootView.findViewById(R.id.battery_im_28),
                (ImageView) rootView.findViewById(R.id.battery_im_29),
                (ImageView) rootView.findViewById(R.id.battery_im_30),
                (ImageView) rootView.findViewById(R.id.battery_im_31),
                (ImageView) rootView.findViewById(R.id.battery_im_32),
                (ImageView) rootView.findViewById(R.id.battery_im_33),
                (ImageView) rootView.findViewById(R.id.battery_im_34),
                (ImageView) rootView.findViewById(R.id.battery_im_35),
                (ImageView) rootView.findViewById(R.id.battery_im_36),
                (ImageView) rootView.findViewById(R.id.battery_im_37),
                (ImageView) rootView.findViewById(R.id.battery_im_38),
                (ImageView) rootView.findViewById(R.id.battery_im_39),
                (ImageView) rootView.findViewById(R.id.battery_im_40),
                (ImageView) rootView.findViewById(R.id.battery_im_41),
                (ImageView) rootView.findViewById(R.id.battery_im_42),
                (ImageView) rootView.findViewById(R.id.battery_im_43),
                (ImageView) rootView.findViewById(R.id.battery_im_44),
                (ImageView) rootView.findViewById(R.id.battery_im_45),
                (ImageView) rootView.findViewById(R.id.battery_im_46),
                (ImageView) rootView.findViewById(R.id.battery_im_47),
                (ImageView) rootView.findViewById(R.id.battery_im_48),
                (ImageView) rootView.findViewById(R.id.battery_im_49),
                (ImageView) rootView.findViewById(R.id.battery_im_50),
                (ImageView) rootView.findViewById(R.id.battery_im_51),
                (ImageView) rootView.findViewById(R.id.battery_im_52),
                (ImageView) rootView.findViewById(R.id.battery_im_53),
                (ImageView) rootView.findViewById(R.id.battery_im_54),
                (ImageView) rootView.findViewById(R.id.battery_im_55),
                (ImageView) rootView.findViewById(R.id.battery_im_56),
                (ImageView) rootView.findViewById(R.id.battery_im_57),
                (ImageView) rootView.findViewById(R.id.battery_im_58),
                (ImageView) rootView.findViewById(R.id.battery_im_59),
                (ImageView) rootView.findViewById(R.id.battery_im_60),

        };

        // Labels parallel battery_image index for index, so label i shows the values of battery
        // i+1.
        battery_label = new TextView[]{
                (TextView) rootView.findViewById(R.id.battery_lb_1),
                (TextView) rootView.findViewById(R.id.battery_lb_2),
                (TextView) rootView.findViewById(R.id.battery_lb_3),
                (TextView) rootView.findViewById(R.id.battery_lb_4),
                (TextView) rootView.findViewById(R.id.battery_lb_5),
                (TextView) rootView.findViewById(R.id.battery_lb_6),
                (TextView) rootView.findViewById(R.id.battery_lb_7),
                (TextView) rootView.findViewById(R.id.battery_lb_8),
                (TextView) rootView.findViewById(R.id.battery_lb_9),
                (TextView) rootView.findViewById(R.id.battery_lb_10),
                (TextView) rootView.findViewById(R.id.battery_lb_11),
                (TextView) rootView.findViewById(R.id.battery_lb_12),
                (TextView) rootView.findViewById(R.id.battery_lb_13),
                (TextView) rootView.findViewById(R.id.battery_lb_14),
                (TextView) rootView.findViewById(R.id.battery_lb_15),
                (TextView) rootView.findViewById(R.id.battery_lb_16),
                (TextView) rootView.findViewById(R.id.battery_lb_17),
                (TextView) rootView.findViewById(R.id.battery_lb_18),
                (TextView) rootView.findViewById(R.id.battery_lb_19),
                (TextView) rootView.findViewById(R.id.battery_lb_20),
                (TextView) rootView.findViewById(R.id.battery_lb_21),
                (TextView) rootView.findViewById(R.id.battery_lb_22),
                (TextView) rootView.findViewById(R.id.battery_lb_23),
                (TextView) rootView.findViewById(R.id.battery_lb_24),
                (TextView) rootView.findViewById(R.id.battery_lb_25),
                (TextView) rootView.findViewById(R.id.battery_lb_26),
                (TextView) rootView.findViewById(R.id.battery_lb_27),
                (TextView) rootView.findViewById(R.id.battery_lb_28),
                (TextView) rootView.findViewById(R.id.battery_lb_29),
                (TextView) rootView.findViewById(R.id.battery_lb_30),
                (TextView) rootView.findViewById(R.id.battery_lb_31),
                (TextView) rootView.findViewById(R.id.battery_lb_32),
                (TextView) rootView.findViewById(R.id.battery_lb_33),
                (TextView) rootView.findViewById(R.id.battery_lb_34),
                (TextView) rootView.findViewById(R.id.battery_lb_35),
                (TextView) rootView.findViewById(R.id.battery_lb_36),
                (TextView) rootView.findViewById(R.id.battery_lb_37),
                (TextView) rootView.findViewById(R.id.battery_lb_38),
                (TextView) rootView.findViewById(R.id.battery_lb_39),
                (TextView) rootView.findViewById(R.id.battery_lb_40),
                (TextView) rootView.findViewById(R.id.battery_lb_41),
                (TextView) rootView.findViewById(R.id.battery_lb_42),
                (TextView) rootView.findViewById(R.id.battery_lb_43),
                (TextView) rootView.findViewById(R.id.battery_lb_44),
                (TextView) rootView.findViewById(R.id.battery_lb_45),
                (TextView) rootView.findViewById(R.id.battery_lb_46),
                (TextView) rootView.findViewById(R.id.battery_lb_47),
                (TextView) rootView.findViewById(R.id.battery_lb_48),
                (TextView) rootView.findViewById(R.id.battery_lb_49),
                (TextView) rootView.findViewById(R.id.battery_lb_50),
                (TextView) rootView.findViewById(R.id.battery_lb_51),
                (TextView) rootView.findViewById(R.id.battery_lb_52),
                (TextView) rootView.findViewById(R.id.battery_lb_53),
                (TextView) rootView.findViewById(R.id.battery_lb_54),
                (TextView) rootView.findViewById(R.id.battery_lb_55),
                (TextView) rootView.findViewById(R.id.battery_lb_56),
                (TextView) rootView.findViewById(R.id.battery_lb_57),
                (TextView) rootView.findViewById(R.id.battery_lb_58),
                (TextView) rootView.findViewById(R.id.battery_lb_59),
                (TextView) rootView.findViewById(R.id.battery_lb_60),
        };





        try {
            // Reads the string's config entry for this controller and instance; the battery count
            // sits at position 1 of the Object array found there.
            Object config = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[10].get(CNTRL).get(INST).get(0).get(2);
            // The unboxing cast requires that position to hold an Integer; any other type throws
            // and is reported by the catch below.
            batteries_in_string = (int)((Object[])config)[1];
            // Hides every slot from the battery count up to the fixed maximum of 60. For example,
            // a count of 24 hides indices 24 to 59, which are batteries 25 to 60.
            for (int i = batteries_in_string; i < 60; i++) {
                // disable unused images - 60 batteries max per mod
                battery_image[i].setVisibility(View.GONE);
                battery_label[i].setVisibility(View.GONE);
            }
        }catch (Exception ex){
            // On failure, all 60 slots stay visible and batteries_in_string keeps its previous
            // value, which is 0 for a new fragment.
            Toast.makeText(context, "Battery config exception:" + ex.toString(), Toast.LENGTH_LONG).show();
        }

        // Draws the initial alarm and analog state before the view is returned.
        update_display();

        return rootView;
    }

    @Override
    public void update_display() {

        try {

            // Resets every icon to the plain image so alarms that have gone since the last redraw
            // do not leave a coloured icon behind.
            for (int i = 0; i < battery_image.length; i++) {
                battery_image[i].setImageResource(R.drawable.battery_device);
            }
            // Starts the bank strip transparent. Each matching alarm below sets it again, so the
            // last one processed decides the final colour, not the highest priority.
            battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            battery_bank_alarms.removeAllViews();
            battery_alarms.clear();
            // First pass: the site's alarm list for the selected type, keeping only entries for
            // this controller and instance with element 0, which are bank-level alarms.
            for (int a = 0; a < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); a++) {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_BMS_controller == CNTRL &&
                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_BMS_instance == INST &&
                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_BMS_element == 0) {
                    short alarm_priority = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_priority;
                    short cleared = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_cleared;
                    // Shows an alarm only when its cleared value is below 100 and its priority can
                    // index the colour tables. Priority 4 is shown only to MPT users; for example,
                    // a priority-4 alarm seen by another user level adds no row and leaves the
                    // colour unchanged.
                    if (cleared < 100 && alarm_priority < UC_commons.alarm_priorities_colors.length && (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || alarm_priority != 4)) {
                        // Priority to strip colour: 0 light blue, 1 yellow, 2 orange, 3 red, 4 red
                        // for MPT users only. Any other priority that passed the length check
                        // turns green.
                        switch ((int) alarm_priority) {
                            case 0:
                                battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.lightblue));
                                break;
                            case 1:
                                battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                                break;
                            case 2:
                                battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                                break;
                            case 3:
                                battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                break;
                            case 4:
                                if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {
                                    battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                }
                                break;
                            default:
                                battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                                break;
                        }

                        TextView a_name = new TextView(context);
                        // Row text is "Summary: " followed by the name at the alarm's id within
                        // the name table for the selected type.
                        String alarm_name = "Summary: " + UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_BMS_id.intValue()];

                        a_name.setText(alarm_name);
                        a_name.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                        a_name.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));
                        // Text and background colours come from the per-priority tables indexed by
                        // the same priority, which the condition above keeps in range.
                        a_name.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        TableRow a_row = new TableRow(context);
                        a_row.addView(a_name, new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                        battery_bank_alarms.addView(a_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }







            // fill battery images

            for (int i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_battery_alarms.size(); i++) {

                // get for specified controller
                byte cntrl = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_battery_alarms.get(i).alarm_BMS_controller;
                // Second pass: the site's battery alarm list, filtered by controller and instance
                // only. Unlike the first pass, it does not check the cleared value.
                byte inst = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_battery_alarms.get(i).alarm_BMS_instance;
                int element = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_battery_alarms.get(i).alarm_BMS_element;
                byte sensor_id = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_battery_alarms.get(i).alarm_BMS_id;
                byte priority = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_battery_alarms.get(i).alarm_priority;
                byte cleared = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_battery_alarms.get(i).alarm_cleared;


                // Entries for other strings are skipped, so one shared list can serve every
                // battery page.
                if (cntrl != CNTRL || inst != INST) {
                    // not for this controller
                    continue;
                }



                // Element 0 is the bank itself; it recolours the name strip with the same priority
                // mapping as the first pass and adds no table row or sensor entry.
                if (element == 0) {

                    switch (priority) {
                        case 0:
                            battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.lightblue));
                            break;
                        case 1:
                            battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                            break;
                        case 2:
                            battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                            break;
                        case 3:
                            battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            break;
                        case 4:
                            if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {

                                battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            }
                            break;
                        default:
                            battery_name_ll.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                            break;
                    }
                    continue;
                }
                else {
                    // Alarm elements are one-based, so element 1 becomes index 0 in battery_image
                    // and battery_label.
                    element--;
                }


                // check for set alarms
                switch (priority) {
                    case 0:
                        battery_image[element].setImageResource(R.drawable.battery_device_blue);
                        break;
                    case 1:
                        battery_image[element].setImageResource(R.drawable.battery_device_yellow);
                        break;
                    case 2:
                        battery_image[element].setImageResource(R.drawable.battery_device_orange);
                        break;
                    case 3:
                        battery_image[element].setImageResource(R.drawable.battery_device_red);
                        break;
                    case 4:
                        if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {
                            battery_image[element].setImageResource(R.drawable.battery_device_red);
                        } else {
                            battery_image[element].setImageResource(R.drawable.battery_device);
                        }
                        break;
                    default:
                        battery_image[element].setImageResource(R.drawable.battery_device);
                        break;
                }

                // Priority-4 alarms are hidden from users other than MPT users: the icon already
                // stays plain, and no sensor entry or table row is added.
                if (priority == 4 && UC_commons.user_level != UC_commons.BMS_user_levels.MPT_user) {
                    continue;
                }

                // Reuses the existing set for this battery so several alarms accumulate. A
                // repeated sensor id collapses in the set, but each alarm record still adds its
                // own table row.
                HashSet<Integer> sensors = new HashSet<>();
                if (battery_alarms.containsKey(element)) {
                    sensors = battery_alarms.get(element);
                }
                sensors.add((int) sensor_id);
                battery_alarms.put(element, sensors);

                // add to message table
                TextView a_name = new TextView(context);
                // Turns the index back to the one-based battery number for display; for example,
                // index 4 is shown as "Battery:5".
                int a_element = element + 1;
                // Alarm names for batteries are resolved through get_alarm_name with category 10,
                // the same call the tap tooltip uses.
                String alarm_name = "Battery:"+a_element + " - " + UC_commons.bms_client.get_alarm_name((byte) 10, sensor_id);

                a_name.setText(alarm_name);
                a_name.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[priority]));
                a_name.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[priority]));
                a_name.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                TableRow a_row = new TableRow(context);
                a_row.addView(a_name, new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                battery_bank_alarms.addView(a_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            }








            // assign analog values


            for (int i = 0; i < batteries_in_string; i++) {


                // fill in averaged value if available
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].size() > CNTRL) {
                    // controller present

                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).size() > INST) {
                        // inst present

                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).size() > i) {
                            // Decimal places come from the whole part of log10 of each scale
                            // factor; for example, a factor of 100 gives "%.2f" and a factor of 1
                            // gives "%.0f". The two values are separated by a line break and
                            // marked [AVG].
                            battery_label[i].setText(String.format("%." + (int) Math.log10(Battery.analog_scale_factor[0]) + "f",
                                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(i).analog_values_avg[0] / (Battery.analog_scale_factor[0])) +
                                    Battery.analog_units[0] +
                                    "\r\n" +
                                    String.format("%." + (int) Math.log10(Battery.analog_scale_factor[1]) + "f",
                                            UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[TYPE].get(CNTRL).get(INST).get(i).analog_values_avg[1] / (Battery.analog_scale_factor[1])) +
                                    Battery.analog_units[1] +
                                    " " +
                                    "\r\n" + "[AVG]" +
                                    "\r\n"
                            );

                        }

                    }
                }

                // A tap shows a tooltip listing this battery's alarm names, and does nothing while
                // a tooltip is already shown.
                battery_image[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (! tipWindow.isTooltipShown ()) {

                            // The tag is the zero-based index set at the end of this loop pass,
                            // before any tap can reach the view.
                            int element = (int) v.getTag();


                            String message = "Battery: " + (element + 1) + "\r\n";
                            boolean alarm_set = false;
                            // Uses the sensor map built in the alarm pass, so the tooltip reflects
                            // the last redraw rather than the live lists. alarm_set tells the
                            // tooltip whether any alarm was listed.
                            if (battery_alarms.containsKey(element)) {
                                for (Integer sensor_id : battery_alarms.get(element)) {
                                    String alarm_name = UC_commons.bms_client.get_alarm_name((byte) 10, sensor_id.byteValue());
                                    message += alarm_name + "\r\n";
                                }
                                alarm_set = true;
                            } else {
                                message += "No alarms";
                            }

                            tipWindow.showToolTip(v, message, alarm_set);
                        }
                    }
                });

                // A long press selects this battery for graphs and realtime and opens an option
                // popup just below the icon.
                battery_image[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        int element = (int) v.getTag();
                        // Must be set before any popup button runs, since the graph intents and
                        // realtime reads all take their element from ELEM.
                        ELEM = element;

                        // inflate the custom popup layout
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // Inflate layout
                        View CustomView = inflater.inflate(R.layout.map_option_menu, null);
                        // A new popup is built on each long press; site_popupWindow holds only the
                        // latest, which the button handlers dismiss.
                        site_popupWindow = new PopupWindow(CustomView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                        // find the widgets in the layout
                        final Button btnMapAnalogHistory = (Button) CustomView.findViewById(R.id.btn_map_analog_history);
                        final Button btnMapAlarmHistory = (Button) CustomView.findViewById(R.id.btn_map_alarm_history);
                        final Button btnMapRealtime = (Button) CustomView.findViewById(R.id.btn_map_realtime);
                        final Button btnMapRealtimeAction = (Button) CustomView.findViewById(R.id.btn_map_realtime_action);
                        // The realtime-action button is hidden in every case. Analog history is
                        // also hidden when the selected alarm type is 31, 17 or 33.
                        btnMapRealtimeAction.setVisibility(View.GONE);
                        if (UC_commons.selected_alarm_type == 31 ||
                                UC_commons.selected_alarm_type == 17 ||
                                UC_commons.selected_alarm_type == 33) {
                            btnMapAnalogHistory.setVisibility(View.GONE);
                        } else {
                            btnMapRealtimeAction.setVisibility(View.GONE);
                        }


                        btnMapAnalogHistory.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                analog_graph();
                                site_popupWindow.dismiss();
                            }
                        });

                        btnMapAlarmHistory.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                alarm_graph();
                                site_popupWindow.dismiss();
                            }
                        });

                        // Cancels any running task before restarting, so only one polling task
                        // fires for the newly selected battery.
                        btnMapRealtime.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (doAsynchronousTask != null) doAsynchronousTask.cancel();
                                doContinue = true;
                                callAsynchronousTask();
                                site_popupWindow.dismiss();
                            }
                        });



                        // Focusable together with a background drawable lets the popup take input
                        // and close when the user touches outside it.
                        site_popupWindow.setFocusable(true);
                        site_popupWindow.setBackgroundDrawable(new ColorDrawable());

                        int[] location = new int[2];
                        // Screen position of the icon; the popup is placed at its left edge, one
                        // icon height lower.
                        v.getLocationOnScreen(location);

                        // display the popup window
                        site_popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight());

                        // Returning false leaves the long press unconsumed, so a tap can still be
                        // delivered on release.
                        return false;
                    }
                });

                // Stores the zero-based index that both listeners read back from the view.
                battery_image[i].setTag(i);
            }

            // Starts polling for the battery currently in ELEM, which is 0 until a long press
            // selects another one. callAsynchronousTask cancels any earlier timer first.
            battery_load_analog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    doContinue = true;
                    callAsynchronousTask();
                }
            });

            // The close button only stops polling; the last values stay on the labels.
            battery_realtime_close = (Button)rootView.findViewById(R.id.battery_realtime_close);
            battery_realtime_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        stop_meter();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            // Reports the first failure; steps after the failing one are not run on this redraw.
            Toast.makeText(context, "Battery exception:" + ex.toString() , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops polling, then opens the trend screen with an int array of alarm type, controller,
     * instance, element and graph kind.
     */
    private void analog_graph() {
        try {
            stop_meter();
            Intent intent = new Intent(getActivity(), Trend_Graph.class);
            // CNTRL and INST pass through a byte cast, so only their low eight bits are kept; 130,
            // for example, would arrive as -126.
            intent.putExtra("PM_DATA", new int[]{UC_commons.selected_alarm_type, (byte) CNTRL, (byte) INST, ELEM, UC_commons.graph_type.Analog});
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as analog_graph but requests the alarm graph kind, with the same array layout and byte
     * casts.
     */
    private void alarm_graph() {
        try {
            stop_meter();
            Intent intent = new Intent(getActivity(), Trend_Graph.class);
            intent.putExtra("PM_DATA", new int[]{UC_commons.selected_alarm_type, (byte) CNTRL, (byte) INST, ELEM, UC_commons.graph_type.Alarm});
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public int getPageNumber() {
        return mPageNumber;
    }


    /**
     * Polling flag. Each timer tick checks it and stops the meter once it is false, so clearing it
     * ends polling at the next tick at the latest.
     */
    boolean doContinue = false;

    /**
     * Stops an active poll when the page is no longer both visible and resumed, for example when
     * the pager moves to another page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!(isVisibleToUser && isResumed()) && doContinue) {
            stop_meter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling never continues past pause; the user must start it again after returning.
        stop_meter();
    }

    /**
     * Clears the flag, cancels the task and timer, and marks the status. It can run before
     * onCreateView through setUserVisibleHint, which is why the status view is null-checked.
     */
    private void stop_meter() {

        doContinue = false;
        if (doAsynchronousTask != null) doAsynchronousTask.cancel();
        if (timer != null) {
            timer.cancel(); //this will cancel the Timer
            // A cancelled Timer cannot schedule again, so callAsynchronousTask always creates a
            // fresh one.
            timer.purge();
        }

        if (battery_realtime_status != null) {
            battery_realtime_status.setText("stopped");
        }
    }

    /**
     * Writes the latest realtime sample into the label of the ELEM battery and clears the red
     * background that onPreExecute set. It needs the site's Analog_realtime to be non-null, which
     * onPostExecute checks before calling.
     */
    public void update_realtime(){
        // update local realtime display
        battery_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));

        // Same decimal rule as the averaged labels, using the whole part of log10 of each scale
        // factor, but with a space before each unit and a comma between the two values.
        String disp =
                String.format("%." + (int) Math.log10(Battery.analog_scale_factor[0]) + "f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] / (Battery.analog_scale_factor[0])) +
                        " " +
                        Battery.analog_units[0] +
                        ",\r\n " + String.format("%." + (int) Math.log10(Battery.analog_scale_factor[1]) + "f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] / (Battery.analog_scale_factor[1])) +
                        " " +
                        Battery.analog_units[1];
        battery_label[ELEM].setText(disp);

        battery_label[ELEM].setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
    }

    Timer timer;
    TimerTask doAsynchronousTask;

    /**
     * Restarts polling. Ticks run on the Timer thread, so each posts to a Handler bound to the
     * caller's thread, here the main thread, where the AsyncTask is started and views may be
     * changed.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        // Stops any previous timer so two pollers never run side by side.
        if (timer != null) timer.cancel();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {


                            if (doContinue) {
                                // Each tick starts a new read; a read slower than the period does
                                // not hold back the next tick.
                                new update_realtime().execute();
                            } else {
                                // The flag was cleared since scheduling, so the timer is cancelled
                                // from inside its own tick.
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // Scheduling depends on the flag; with doContinue false the new timer stays idle. The
        // first read starts at once, then every time_interval.
        if (doContinue) {
            timer.schedule(doAsynchronousTask, 0, time_interval); //execute in every 3 sec
        }
    }

    /**
     * One realtime read for the selected battery: the request runs off the main thread, and the
     * status and label are updated before and after it.
     */
    private class update_realtime extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // Asks the site for a realtime value of this type, controller, instance and
                // battery; onPostExecute reads the site's Analog_realtime afterwards. Any
                // exception maps to result 0.
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM);
                return 1;
            } catch (Exception e) {
            }
            return 0;

        }

        @Override
        protected void onPreExecute() {

            // While the request runs, the status shows Connecting and the battery label turns red.
            // Only update_realtime clears the red, so it stays when no sample arrives.
            battery_realtime_status.setText(R.string.Connecting);

            battery_label[ELEM].setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer successful) {
            try {
                if (successful == 1) {
                    // check status
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {
                        // A sample older than one day or marked not connected shows the request
                        // message with the current count, then increments it; for example, three
                        // stale replies show [0], [1] and [2]. The label is still updated with the
                        // stale sample.
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1)) || !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                            battery_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");

                        } else {
                            // Fresh, connected data resets the retry count, so the next stale run
                            // counts from 0 again.
                            counter = 0;
                        }
                        // update screen
                        update_realtime();

                    } else {
                        // No sample object yet: shows the request message with the count and
                        // leaves the label red.
                        battery_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");

                    }
                } else {
                    // The background read threw, so an exception message is shown instead of data.
                    battery_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            } catch (Exception e) {
                battery_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
            }

        }
    }




}
