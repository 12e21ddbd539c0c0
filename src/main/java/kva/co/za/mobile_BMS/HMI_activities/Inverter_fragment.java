/*
 * Draws a fixed inverter schematic with an alarm table, for the controller and instance chosen by
 * the page number. Each icon is a two-layer drawable, a frame with a symbol on top, and tapping it
 * shows its tag in a tooltip. update_display rebuilds every icon, restores the layout's original
 * background and lists the matching active alarms. A shown alarm with id 0 turns the layout dark
 * orange. There is no polling: the display changes only when update_display is called.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Inverter;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class Inverter_fragment extends Fragment implements View.OnClickListener,Fragment_interface
{
    /**
     * Bundle key under which create stores the page number that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";
    Context context;
    short controller;
    short instance;
    ImageView inv_ac_input,inv_dc_output;
    ImageView inv_battery_output,inv_communication,inv_temperature,inv_multi_module,inv_single_module;
    RelativeLayout inverter_layout;
    Resources r;
    TooltipWindow tipWindow;
    LayerDrawable layerDrawable;
    Drawable[] layers;
    TableLayout inv_alarms;
    View inv_ac_power_wire,inv_ac_power_wire_b,inv_dc_power_wire_b,inv_batt_power_wire,inv_dc_power_wire;
    /**
     * Constant state of the layout's original background, kept so update_display can put back a
     * fresh copy each time.
     */
    Drawable.ConstantState inverter_background;

    @Override
    public Context getFragmentContext() {
        return context;
    }

    private int mPageNumber;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static Inverter_fragment create(int pageNumber) {
        // The page number goes into the arguments so it survives recreation through the empty
        // constructor.
        Inverter_fragment fragment = new Inverter_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Inverter_fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws if the fragment was built without arguments, so instances must come from
        // create.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /* Inflate the layout */
        this.context = this.getContext();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.inverter, container, false);
        inverter_layout = (RelativeLayout)rootView.findViewById(R.id.inverter_layout);
        // A layout with no background keeps null here, and update_display then clears the
        // background to null.
        inverter_background = inverter_layout.getBackground() == null ? null : inverter_layout.getBackground().getConstantState();
        inv_alarms = (TableLayout)rootView.findViewById(R.id.inv_alarms);

        //tool tip windows
        this.tipWindow = new TooltipWindow(this.getContext());

        // The page number indexes the parallel lists of selected controllers and instances.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();

        inv_ac_input = (ImageView)rootView.findViewById(R.id.rect_ac_input);
        inv_multi_module = (ImageView)rootView.findViewById(R.id.inv_multi_module);
        inv_single_module = (ImageView)rootView.findViewById(R.id.inv_single_module);
        inv_dc_output = (ImageView)rootView.findViewById(R.id.rect_dc_output);
        inv_battery_output = (ImageView)rootView.findViewById(R.id.inv_battery_output);
        inv_communication = (ImageView)rootView.findViewById(R.id.inv_communication);
        inv_temperature = (ImageView)rootView.findViewById(R.id.inv_temperature);

        //power wire lines
        inv_ac_power_wire = rootView.findViewById(R.id.inv_ac_power_wire);
        inv_ac_power_wire_b = rootView.findViewById(R.id.inv_ac_power_wire_b);
        inv_dc_power_wire_b = rootView.findViewById(R.id.inv_dc_power_wire_b);
        inv_batt_power_wire = rootView.findViewById(R.id.inv_batt_power_wire);
        inv_dc_power_wire = rootView.findViewById(R.id.inv_dc_power_wire);

        r = getResources();

        // Every icon reuses this two-slot array: slot 0 holds the frame and slot 1 the symbol.
        // update_display overwrites the slots in order, so each icon takes the frame stored most
        // recently.
        layers = new Drawable[2];

        //update display
        update_display();

        //return root view which is part of this fragment
        return rootView;
    }

    @Override
    public void update_display()
    {
        //AC input
        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.ac);
        layerDrawable = new LayerDrawable(layers);
        inv_ac_input.setImageDrawable(layerDrawable);
        inv_ac_input.setTag("DC input");
        inv_ac_input.setOnClickListener(this);

        //DC output
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.dc);
        layerDrawable = new LayerDrawable(layers);
        inv_dc_output.setImageDrawable(layerDrawable);
        inv_dc_output.setTag("AC output");
        inv_dc_output.setOnClickListener(this);

        //battery output
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.battery);
        layerDrawable = new LayerDrawable(layers);
        inv_battery_output.setImageDrawable(layerDrawable);
        inv_battery_output.setTag("Battery");
        inv_battery_output.setOnClickListener(this);

        //temperature
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.temperature);
        layerDrawable = new LayerDrawable(layers);
        inv_temperature.setImageDrawable(layerDrawable);
        inv_temperature.setTag("Temperature");
        inv_temperature.setOnClickListener(this);

        //communications
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
        layerDrawable = new LayerDrawable(layers);
        inv_communication.setImageDrawable(layerDrawable);
        // The communication and module icons take their tooltip tags from the first three Inverter
        // alarm names.
        inv_communication.setTag(Inverter.alarm_names_string[0]);
        inv_communication.setOnClickListener(this);

        //multi-module
        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.square_normal);
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rect_multi);
        layerDrawable = new LayerDrawable(layers);
        inv_multi_module.setImageDrawable(layerDrawable);
        inv_multi_module.setTag(Inverter.alarm_names_string[1]);
        inv_multi_module.setOnClickListener(this);

        //single module
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.rect_single);
        layerDrawable = new LayerDrawable(layers);
        inv_single_module.setImageDrawable(layerDrawable);
        inv_single_module.setTag(Inverter.alarm_names_string[2]);
        inv_single_module.setOnClickListener(this);

        //update alarm display
        inv_alarms.removeAllViews();
        // The background is reset before the alarm loop, so the dark orange set below lasts only
        // while a matching id 0 alarm is still shown.
        inverter_layout.setBackgroundDrawable(inverter_background == null ? null : inverter_background.newDrawable());
        short priority;
        for (int i=0; i<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); i++)
        {
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_controller ==
                    controller
                    && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_instance ==
                    instance)
            {
                priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_priority;
                if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_cleared < 100 &&
                        priority < UC_commons.alarm_priorities_colors.length &&
                        (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || priority != 4)) {
                    layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[priority]);

                    //set alarm name
                    TextView view = new TextView(context);
                    // Only the text colour follows the priority here; unlike the gas generator
                    // page, the row gets no background colour.
                    view.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id]);
                    view.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[priority]));
                    view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

                    TableRow row = new TableRow(context);
                    row.addView(view, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    inv_alarms.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id == 0)
                    {
                        // One shown alarm with id 0 is enough to turn the whole layout dark orange
                        // until the next update.
                        inverter_layout.setBackgroundColor(ContextCompat.getColor(context,R.color.darkorange));
                    }
                }
            }
        }
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    // Shows the tag of the clicked view as a tool tip.
    @Override
    public void onClick(View v)
    {
        String value = (String) v.getTag();

        //pop up tool tip window with the view's tag
        if(!tipWindow.isTooltipShown()) {
            //show tool tip
            tipWindow.showToolTip(v, value,false);
        }
    }

}
