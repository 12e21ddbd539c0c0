/*
 * Shows the alarms and status for one universal controller instance, chosen by page number. The
 * page number given to create() indexes the shared controller and instance selection lists in
 * UC_commons. That pair then filters the alarm list of the selected site. update_display() first
 * draws every alarm icon over the neutral background. It then puts a priority background on each
 * icon whose alarm is active, lists that alarm as a coloured text row, and lets Display_status()
 * list readings for MPT users. Tapping an icon shows its alarm name as a tooltip, and the graph
 * button opens Trend_Graph for this controller and instance.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Universal_Controller;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * One page of alarm data. It is the click listener for all the alarm icons, while the graph button
 * has its own anonymous listener. update_display() is also the refresh entry from
 * Fragment_interface, so it must be able to run again and again on the same views.
 */
public class Universal_Controller_fragment extends Fragment implements View.OnClickListener, Fragment_interface {

    /**
     * Bundle key under which create() stores the page number and onCreate() reads it back.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Scratch pair reused for every icon: index 0 is the background (neutral or priority) and
     * index 1 is the alarm symbol. Each LayerDrawable is built from whatever the pair holds at
     * that moment.
     */
    Drawable[] layers;
    /**
     * update_display() tags each icon with the alarm name whose index equals the alarm id that
     * lights it. For example, uc_sms_failure gets name 2 and is redrawn by case 2.
     */
    ImageView uc_undefined_uninit_alarm, uc_micro_fault, uc_temperature_fault, uc_power_source_3, uc_power_source_2, uc_power_source_1, uc_charge_fail, uc_commissioning_mode, uc_shunt_board, uc_relay_board, uc_input_board, uc_sms_failure, uc_restart, uc_no_sd_card, uc_full_sd_card, uc_admin_access, uc_display_failure, uc_communication, uc_notification_disable;
    TableLayout uc_alarms, uc_status;
    TextView uc_name;
    TooltipWindow tipWindow;
    /**
     * CNTRL and INST copy controller and instance as ints, for comparing with alarm records and
     * for the graph extras. TYPE and ELEM are never changed here, so they are sent as 0.
     */
    int TYPE = 0, CNTRL = 0, INST = 0,ELEM = 0;
    /**
     * Read in onCreateView from this page's entry in the shared selection lists. They are also
     * used as indexes into the per-controller info and status lists.
     */
    short controller, instance;
    Button uc_alarm_graphs;
    Resources resources;
    Context context;

    /**
     * Null until onCreateView() has run, since that is where context is assigned.
     */
    @Override
    public Context getFragmentContext() { return context; }

    /**
     * The arguments carry the page number so it survives when the framework re-creates the
     * fragment. Build pages through this method, because onCreate() reads the argument without
     * checking.
     */
    public static Universal_Controller_fragment create(int pageNumber) {
        Universal_Controller_fragment fragment = new Universal_Controller_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework needs to re-create the fragment. An instance
     * made this way has no arguments unless create() sets them.
     */
    public Universal_Controller_fragment() { }

    /**
     * Index into UC_commons.selected_cntrl_list and selected_inst_list. Both lists must hold an
     * entry at this index when the view is created.
     */
    private int mPageNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment built without create(), which would throw here.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.universal_controller, container, false);

        // Stored before update_display() runs, because the alarm and status rows are built with
        // this context.
        context = getActivity();

        tipWindow = new TooltipWindow(getContext());

        // The shared lists hold the selection per page, so page 2 reads entry 2 of each list. A
        // page number past the end of a list throws here.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();

        CNTRL = (int) controller;
        INST = (int) instance;

        uc_alarms = (TableLayout) rootView.findViewById(R.id.uc_alarms);
        uc_status = (TableLayout) rootView.findViewById(R.id.uc_status);

        uc_name = (TextView) rootView.findViewById(R.id.uc_name);

        // The title comes from the alarms info for the selected site and alarm type, indexed by
        // controller and then instance. Both must be in range of those nested lists.
        uc_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);

        uc_communication = (ImageView) rootView.findViewById(R.id.uc_communication);
        uc_display_failure = (ImageView) rootView.findViewById(R.id.uc_display_failure);
        uc_admin_access = (ImageView) rootView.findViewById(R.id.uc_admin_access);
        uc_full_sd_card = (ImageView) rootView.findViewById(R.id.uc_full_sd_card);
        uc_no_sd_card = (ImageView) rootView.findViewById(R.id.uc_no_sd_card);
        uc_restart = (ImageView) rootView.findViewById(R.id.uc_restart);
        uc_sms_failure = (ImageView) rootView.findViewById(R.id.uc_sms_failure);
        uc_input_board = (ImageView) rootView.findViewById(R.id.uc_input_board);
        uc_relay_board = (ImageView) rootView.findViewById(R.id.uc_relay_board);
        uc_shunt_board = (ImageView) rootView.findViewById(R.id.uc_shunt_board);
        uc_commissioning_mode = (ImageView) rootView.findViewById(R.id.uc_commissioning_mode);
        uc_charge_fail = (ImageView) rootView.findViewById(R.id.uc_charge_fail);
        uc_power_source_1 = (ImageView) rootView.findViewById(R.id.uc_power_source_1);
        uc_power_source_2 = (ImageView) rootView.findViewById(R.id.uc_power_source_2);
        uc_power_source_3 = (ImageView) rootView.findViewById(R.id.uc_power_source_3);
        uc_temperature_fault = (ImageView) rootView.findViewById(R.id.uc_temperature_fault);
        uc_micro_fault = (ImageView) rootView.findViewById(R.id.uc_micro_fault);
        uc_notification_disable = (ImageView) rootView.findViewById(R.id.uc_notification_disable);
        uc_undefined_uninit_alarm = (ImageView) rootView.findViewById(R.id.uc_undefined_uninit_alarm);

        uc_alarm_graphs = (Button) rootView.findViewById(R.id.uc_alarm_graphs);

        // Each press builds a fresh intent from the current field values. Any failure while
        // starting the graph is printed and otherwise ignored.
        uc_alarm_graphs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent trend_graph = new Intent(getActivity(), Trend_Graph.class);
                    // Trend_Graph receives a five-int array, in this order: type, controller,
                    // instance, element and the alarm graph kind.
                    trend_graph.putExtra("PM_DATA", new int[]{TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Alarm});
                    startActivity(trend_graph);

                }catch(Exception ex){ex.printStackTrace();}
            }
        });

        // Icons and rows are filled before the view is returned, so the page shows current data
        // when it first appears.
        update_display();

        return rootView;
    }

    /**
     * Repaints the page from the shared site data in three passes. The first pass resets every
     * icon to the neutral background with its symbol, tag and click listener, so an alarm that has
     * cleared since the last call goes back to neutral. The second pass rebuilds the alarm rows
     * and recolours the icons of matching active alarms, and the status table comes last.
     */
    @Override
    public void update_display(){

        resources = getResources();

        layers = new Drawable[2];

        // The neutral background stays in slot 0 for the whole reset pass. The alarm loop
        // overwrites slot 0 later, and the next call sets it back here.
        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
        LayerDrawable communication_error_layer = new LayerDrawable(layers);

        uc_communication.setImageDrawable(communication_error_layer);
        // Tag indexes do not follow the order of the icons here. Each one matches the switch case
        // that redraws the same icon below: display failure 1, SMS failure 2, admin access 3, and
        // so on.
        uc_communication.setTag(Universal_Controller.alarm_names_string[0]);
        uc_communication.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_display_failure);
        LayerDrawable uc_display_failure_layer = new LayerDrawable(layers);

        uc_display_failure.setImageDrawable(uc_display_failure_layer);
        uc_display_failure.setTag(Universal_Controller.alarm_names_string[1]);
        uc_display_failure.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_admin_access);
        LayerDrawable uc_admin_access_layer = new LayerDrawable(layers);

        uc_admin_access.setImageDrawable(uc_admin_access_layer);
        uc_admin_access.setTag(Universal_Controller.alarm_names_string[3]);
        uc_admin_access.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_full_sd_card);
        LayerDrawable uc_full_sd_card_layer = new LayerDrawable(layers);

        uc_full_sd_card.setImageDrawable(uc_full_sd_card_layer);
        uc_full_sd_card.setTag(Universal_Controller.alarm_names_string[6]);
        uc_full_sd_card.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_no_sd_card);
        LayerDrawable uc_no_sd_card_layer = new LayerDrawable(layers);

        uc_no_sd_card.setImageDrawable(uc_no_sd_card_layer);
        uc_no_sd_card.setTag(Universal_Controller.alarm_names_string[5]);
        uc_no_sd_card.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_restart);
        LayerDrawable uc_restart_layer = new LayerDrawable(layers);

        uc_restart.setImageDrawable(uc_restart_layer);
        uc_restart.setTag(Universal_Controller.alarm_names_string[4]);
        uc_restart.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_sms_failure);
        LayerDrawable uc_sms_failure_layer = new LayerDrawable(layers);

        uc_sms_failure.setImageDrawable(uc_sms_failure_layer);
        uc_sms_failure.setTag(Universal_Controller.alarm_names_string[2]);
        uc_sms_failure.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_input_board);
        LayerDrawable uc_input_board_layer = new LayerDrawable(layers);

        uc_input_board.setImageDrawable(uc_input_board_layer);
        uc_input_board.setTag(Universal_Controller.alarm_names_string[7]);
        uc_input_board.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_relay_board);
        LayerDrawable uc_relay_board_layer = new LayerDrawable(layers);

        uc_relay_board.setImageDrawable(uc_relay_board_layer);
        uc_relay_board.setTag(Universal_Controller.alarm_names_string[8]);
        uc_relay_board.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_shunt_board);
        LayerDrawable uc_shunt_board_layer = new LayerDrawable(layers);

        uc_shunt_board.setImageDrawable(uc_shunt_board_layer);
        uc_shunt_board.setTag(Universal_Controller.alarm_names_string[9]);
        uc_shunt_board.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_commissioning_mode);
        LayerDrawable uc_commissioning_mode_layer = new LayerDrawable(layers);

        uc_commissioning_mode.setImageDrawable(uc_commissioning_mode_layer);
        uc_commissioning_mode.setTag(Universal_Controller.alarm_names_string[10]);
        uc_commissioning_mode.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_charge_fail);
        LayerDrawable uc_charge_fail_layer = new LayerDrawable(layers);

        uc_charge_fail.setImageDrawable(uc_charge_fail_layer);
        uc_charge_fail.setTag(Universal_Controller.alarm_names_string[11]);
        uc_charge_fail.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_power_source_1);
        LayerDrawable uc_power_source_1_layer = new LayerDrawable(layers);

        uc_power_source_1.setImageDrawable(uc_power_source_1_layer);
        uc_power_source_1.setTag(Universal_Controller.alarm_names_string[13]);
        uc_power_source_1.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_power_source_2);
        LayerDrawable uc_power_source_2_layer = new LayerDrawable(layers);

        uc_power_source_2.setImageDrawable(uc_power_source_2_layer);
        uc_power_source_2.setTag(Universal_Controller.alarm_names_string[14]);
        uc_power_source_2.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_power_source_3);
        LayerDrawable uc_power_source_3_layer = new LayerDrawable(layers);

        uc_power_source_3.setImageDrawable(uc_power_source_3_layer);
        uc_power_source_3.setTag(Universal_Controller.alarm_names_string[15]);
        uc_power_source_3.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_temperature_fault);
        LayerDrawable temperature_fault = new LayerDrawable(layers);

        uc_temperature_fault.setImageDrawable(temperature_fault);
        uc_temperature_fault.setTag(Universal_Controller.alarm_names_string[16]);
        uc_temperature_fault.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_micro_fault);
        LayerDrawable micro_fault = new LayerDrawable(layers);

        uc_micro_fault.setImageDrawable(micro_fault);
        uc_micro_fault.setTag(Universal_Controller.alarm_names_string[17]);
        uc_micro_fault.setOnClickListener(this);

        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_notification_disable);
        LayerDrawable uc_notification_disable_layer = new LayerDrawable(layers);

        uc_notification_disable.setImageDrawable(uc_notification_disable_layer);
        uc_notification_disable.setTag(Universal_Controller.alarm_names_string[12]);
        uc_notification_disable.setOnClickListener(this);

        // The undefined or uninitialised icon uses the controller's own image as its symbol and
        // name 18, which is the last case of the switch.
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.universal_controller);
        LayerDrawable undefined_uninitialised = new LayerDrawable(layers);

        uc_undefined_uninit_alarm.setImageDrawable(undefined_uninitialised);
        uc_undefined_uninit_alarm.setTag(Universal_Controller.alarm_names_string[18]);
        uc_undefined_uninit_alarm.setOnClickListener(this);

        // Rows from the previous call are removed so that repeated refreshes do not add
        // duplicates.
        uc_alarms.removeAllViews();

        // Walks every alarm of the selected site and alarm type in list order, and the rows appear
        // in that same order. An empty list leaves the table empty and every icon neutral.
        for (int alarm = 0; alarm < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); alarm++) {
            // Only alarms whose controller and instance equal this page's pair are considered.
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm).alarm_BMS_controller == CNTRL && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm).alarm_BMS_instance == INST) {
                // The priority is narrowed to short and then used as an index into the UC_commons
                // priority arrays for the drawable, text colour and background colour.
                short alarm_priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm).alarm_priority;

                // Only uncleared alarms with a known priority; priority 4 is shown to MPT users only
                if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm).alarm_cleared < 100 && alarm_priority < UC_commons.alarm_priorities_colors.length && (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || alarm_priority != 4)){

                    // Set before the switch so the icon gets this alarm's priority background. If
                    // two matching alarms share an id, the later one in the list decides the
                    // colour.
                    layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[alarm_priority]);

                    TextView alarm_message = new TextView(context);
                    // The text is looked up by alarm type and alarm id, so the id must be in range
                    // of that type's name array, even when no icon case matches it.
                    alarm_message.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][(int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm).alarm_BMS_id]);
                    alarm_message.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                    alarm_message.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));
                    alarm_message.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));

                    TableRow alarm_message_row = new TableRow(context);
                    alarm_message_row.addView(alarm_message, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));

                    // One row per shown alarm, full width and as tall as its text.
                    uc_alarms.addView(alarm_message_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // Picks the icon by alarm id and rebuilds it with the priority background now
                    // in slot 0. An id outside 0 to 18 matches no case, so that alarm gets a text
                    // row but no icon change.
                    switch ((int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm).alarm_BMS_id)
                    {
                        case 0:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
                            LayerDrawable communication_error = new LayerDrawable(layers);
                            uc_communication.setImageDrawable(communication_error);
                            break;
                        case 1:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_display_failure);
                            LayerDrawable display_failure_alarm = new LayerDrawable(layers);
                            uc_display_failure.setImageDrawable(display_failure_alarm);
                            break;
                        case 2:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_sms_failure);
                            LayerDrawable sms_failure_alarm = new LayerDrawable(layers);
                            uc_sms_failure.setImageDrawable(sms_failure_alarm);
                            break;
                        case 3:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_admin_access);
                            LayerDrawable admin_access_alarm = new LayerDrawable(layers);
                            uc_admin_access.setImageDrawable(admin_access_alarm);
                            break;
                        case 4:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_restart);
                            LayerDrawable restart_alarm = new LayerDrawable(layers);
                            uc_restart.setImageDrawable(restart_alarm);
                            break;
                        case 5:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_no_sd_card);
                            LayerDrawable no_sd_card_alarm = new LayerDrawable(layers);
                            uc_no_sd_card.setImageDrawable(no_sd_card_alarm);
                            break;
                        case 6:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_full_sd_card);
                            LayerDrawable full_sd_card_alarm = new LayerDrawable(layers);
                            uc_full_sd_card.setImageDrawable(full_sd_card_alarm);
                            break;
                        case 7:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_input_board);
                            LayerDrawable input_board_alarm = new LayerDrawable(layers);
                            uc_input_board.setImageDrawable(input_board_alarm);
                            break;
                        case 8:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_relay_board);
                            LayerDrawable relay_board_alarm = new LayerDrawable(layers);
                            uc_relay_board.setImageDrawable(relay_board_alarm);
                            break;
                        case 9:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_shunt_board);
                            LayerDrawable shunt_board_alarm = new LayerDrawable(layers);
                            uc_shunt_board.setImageDrawable(shunt_board_alarm);
                            break;
                        case 10:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_commissioning_mode);
                            LayerDrawable commissioning_mode_alarm = new LayerDrawable(layers);
                            uc_commissioning_mode.setImageDrawable(commissioning_mode_alarm);
                            break;
                        case 11:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_charge_fail);
                            LayerDrawable charge_fail_alarm = new LayerDrawable(layers);
                            uc_charge_fail.setImageDrawable(charge_fail_alarm);
                            break;
                        case 12:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_notification_disable);
                            LayerDrawable notification_disable_alarm = new LayerDrawable(layers);
                            uc_notification_disable.setImageDrawable(notification_disable_alarm);
                            break;
                        case 13:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_power_source_1);
                            LayerDrawable power_source_1_alarm = new LayerDrawable(layers);
                            uc_power_source_1.setImageDrawable(power_source_1_alarm);
                            break;
                        case 14:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_power_source_2);
                            LayerDrawable power_source_2_alarm = new LayerDrawable(layers);
                            uc_power_source_2.setImageDrawable(power_source_2_alarm);
                            break;
                        case 15:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_power_source_3);
                            LayerDrawable power_source_3_alarm = new LayerDrawable(layers);
                            uc_power_source_3.setImageDrawable(power_source_3_alarm);
                            break;
                        case 16:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_temperature_fault);
                            LayerDrawable temperature_fault_alarm = new LayerDrawable(layers);
                            uc_temperature_fault.setImageDrawable(temperature_fault_alarm);
                            break;
                        case 17:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.uc_micro_fault);
                            LayerDrawable micro_fault_alarm = new LayerDrawable(layers);
                            uc_micro_fault.setImageDrawable(micro_fault_alarm);
                            break;
                        case 18:
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.universal_controller);
                            LayerDrawable uc_undefined_uninit = new LayerDrawable(layers);
                            uc_undefined_uninit_alarm.setImageDrawable(uc_undefined_uninit);
                            break;
                    }
                }
            }
        }

        // Runs after the alarm pass on every refresh, so the status table is rebuilt each time as
        // well.
        Display_status();
    }

    /**
     * Lists status readings for MPT users only; for any other user level the table is neither
     * filled nor cleared here. The heading row is added first, then one row per reading of module
     * 0, the only module index used.
     */
    private void Display_status() {

        if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {

            uc_status.setVisibility(View.VISIBLE);

            // Fixed at 0, so readings of any further modules in the status list are never shown.
            int mod = 0;
            uc_status.removeAllViews();

            TextView status = new TextView(context);
            status.setText("Status:");
            status.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));

            TableRow mod_unit_status_row = new TableRow(context);
            mod_unit_status_row.addView(status, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            uc_status.addView(mod_unit_status_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            // The nested status list may be missing, or shorter than this controller or instance;
            // in that case only the heading row is shown. The size of module 0 itself is not
            // checked.
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type] != null && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].size() > (int) controller && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(controller).size() > (int) instance) {
                for (int n = 0; n < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(controller).get(instance).get(mod).size(); n++) {

                    // Each reading is an array whose slot 1 holds the number and slot 2 holds the
                    // replacement text.
                    int value = (int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(controller).get(instance).get(mod).get(n)[1];
                    // Reading n is formatted with scale factor n and unit n and labelled with
                    // status_string[n]. So these three arrays must be at least as long as the
                    // module's reading list.
                    String value_string = String.valueOf(value / Universal_Controller.status_scale_factor[n]) + Universal_Controller.status_units[n];

                    // Invalid readings fall back to the text supplied with the status entry
                    if (value == -1 || value == 65535 ) {
                        value_string = (String) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[UC_commons.selected_alarm_type].get(controller).get(instance).get(mod).get(n)[2];
                    }

                    TextView status_text = new TextView(getContext());
                    status_text.setText(Universal_Controller.status_string[n] + " = " + value_string);
                    status_text.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));

                    TableRow mod_unit_status_text_row = new TableRow(getContext());
                    mod_unit_status_text_row.addView(status_text, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
                    uc_status.addView(mod_unit_status_text_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    /**
     * Returns the page number read from the arguments in onCreate().
     */
    public int getPageNumber() { return mPageNumber; }

    /**
     * Shared handler for every alarm icon registered in update_display().
     */
    @Override
    public void onClick(View v) {

        // The tag is the alarm name set in update_display(), so each icon shows its own name.
        String text = (String) v.getTag();

        // While a tooltip is already showing, taps are ignored rather than opening a second one.
        if(!tipWindow.isTooltipShown()){
            tipWindow.showToolTip(v, text, false);
        }
    }
}
