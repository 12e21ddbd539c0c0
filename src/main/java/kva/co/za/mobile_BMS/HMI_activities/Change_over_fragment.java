/*
 * Draws a live change-over one-line diagram for one controller and instance, chosen by page
 * number, and lets the user open meter and alarm-history screens from it. onCreateView picks the
 * layout, reads the controller and instance from the shared UC_commons selection lists and fills
 * the per-meter addresses in define_meters. It then binds the views and calls update_display.
 * update_display resets every line, breaker and icon to a neutral look, repaints them from the
 * status items of type_status[3] and then repaints again from the active alarms that match this
 * controller and instance, so later steps win over earlier ones. All data is read from static
 * UC_commons state at call time, and update_display can be called again through Fragment_interface
 * to refresh the same views.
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Gauge.power_meter;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * The fragment is its own click listener for the four power-meter images. The alarm-history button
 * uses a separate anonymous listener, so onClick only has to tell the meters apart.
 */
public class Change_over_fragment extends Fragment implements View.OnClickListener, Fragment_interface {

    /**
     * This is the key under which create stores the page number and under which onCreate reads it
     * back. A fragment made without these arguments fails in onCreate, because getArguments()
     * gives nothing to read from.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Set in onCreateView and kept for update_display and getFragmentContext. Both run on this
     * stored value rather than asking the host again, so it is null until the view has been
     * created.
     */
    Context context;
    Resources r;
    /**
     * The page number indexes the shared selection lists for controller and instance. Pages 0 and
     * 2 get the first layout and the other pages get the "b" layout. It also decides which meter
     * slots define_meters uses and which generator name is shown as source A or B.
     */
    private int mPageNumber;

    //Variable
    LayerDrawable layerDrawable;
    RelativeLayout main_layout;
    /**
     * The controller and instance are narrowed to short. They address this fragment's status row
     * in type_status[3], and the alarm filter compares them against each alarm's controller and
     * instance bytes.
     */
    short controller;
    short instance;
    /**
     * The last index of the alarms_info[2] list, set only in update_display's fallback path when a
     * source name lookup fails. update_tco_status reads it to fetch generator names. Until that
     * fallback has run, it holds its default value of 0.
     */
    int genController;
    TextView TCO_status;
    TextView breaker_4_text;
    ImageView tco_utility_fail, tco_generator_failed;
    TableLayout tco_alarms;

    View power_line_1, power_line_1_a;
    View power_line_2, power_line_2_a;
    View power_line_3, power_line_3_inv, power_line_3_a, power_line_3_b, power_line_3_c;
    View power_line_SPS_a, power_line_SPS_b, power_line_SPS_c, power_line_SPS_d, power_line_SPS_e, power_line_SPS_f, power_line_SPS_g;
    TextView lead_lag;
    Button change_over_alarm_history;

    /**
     * The option flags decoded from status item 8. The code reads index 1 (red open breakers), 2
     * (solar third source), 3 (third source disabled), 4 (generator icon on source 1), 5 (DG only)
     * and 7 (failure icons instead of the stop and auto icons). update_breaker_status reads index
     * 1, so this must be filled before any breaker update.
     */
    Boolean[] options_tco;

    /**
     * Breaker slots follow the update_breaker_status calls: index 0 is the transfer breaker from
     * item 3, and indexes 1, 2 and 3 are sources 1, 2 and 3 from items 4, 5 and 6.
     */
    ImageView[] breakers = new ImageView[4];
    TextView[] breakers_text = new TextView[4];
    /**
     * Meter slots follow the com_fail bit masks and the CNTRL, INST, ELEM, LIMIT and excep arrays,
     * so index n in each of them refers to the same meter.
     */
    ImageView[] power_meters = new ImageView[4];
    ImageView tco_emergency_stop, tco_not_in_auto;
    ImageView[] sources = new ImageView[4];
    TextView[] sources_text = new TextView[4];


    /**
     * A two-slot scratch array for building LayerDrawables. Slot 0 is the background (normal,
     * green, red or an alarm-priority drawable) and slot 1 is the icon drawn on top. Each change
     * is followed by a new LayerDrawable before the array is changed again, and a slot left
     * unchanged carries over into the next drawable.
     */
    Drawable[] layers;

    boolean flipFlop = true;

    /**
     * Returns the context stored in onCreateView, so the result is null before the view exists.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }

    //Power Meter
    int TYPE = UC_commons.alarm_types.Change_over;
    /**
     * These arrays are indexed by meter. define_meters fills CNTRL and INST and sets every ELEM to
     * 0. onClick fills LIMIT and excep for the tapped meter only. TYPE above is overwritten with 8
     * in define_meters before any click can read it.
     */
    int[] CNTRL = new int[4];
    int[] INST = new int[4];
    int[] ELEM = new int[4];
    int[] LIMIT = new int[4];
    int[] excep = new int[4];
    /**
     * Holds the meter last tapped. It keeps its previous value if onClick sees an id outside the
     * four meters, and the animation-end callback reads it when the animation finishes, not when
     * the tap happened.
     */
    int gui_index = 0;

    /**
     * The factory that stores the page number in the arguments bundle, which is where onCreate
     * expects to find it.
     */
    public static Change_over_fragment create(int pageNumber) {
        Change_over_fragment fragment = new Change_over_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must contain ARG_PAGE. If the key is missing, getInt returns 0, so the
        // fragment shows page 0.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The context is captured here, before any drawable or colour lookup, because
        // update_display resolves every resource through this field.
        context = getContext();

        ViewGroup rootView;

        // Pages 0 and 2 share one layout and all other pages use the "b" layout. Both layouts must
        // contain every id looked up below.
        if (mPageNumber == 0 || mPageNumber == 2) {
            rootView = (ViewGroup) inflater.inflate(R.layout.change_over_exper, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.change_over_b_exper, container, false);
        }

        tco_alarms = rootView.findViewById(R.id.tco_alarms);
        // The page number is used directly as a list index. A page beyond the length of either
        // selection list throws IndexOutOfBoundsException here.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();

        // define_meters must run before update_display, because the source labels are looked up
        // with the CNTRL and INST values it fills.
        define_meters();

        // The layers array is created here, and its slot 0 starts as the normal background.
        // update_display sets both slots again before it uses them.
        r = getResources();
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);

        breakers[0] = rootView.findViewById(R.id.breaker_1);
        breakers[1] = rootView.findViewById(R.id.breaker_2);
        breakers[2] = rootView.findViewById(R.id.breaker_3);
        breakers[3] = rootView.findViewById(R.id.breaker_4);

        breakers_text[0] = rootView.findViewById(R.id.breaker_1_text);
        breakers_text[1] = rootView.findViewById(R.id.breaker_2_text);
        breakers_text[2] = rootView.findViewById(R.id.breaker_3_text);
        breakers_text[3] = rootView.findViewById(R.id.breaker_4_text);

        power_meters[0] = rootView.findViewById(R.id.power_meter_1);
        power_meters[1] = rootView.findViewById(R.id.power_meter_2);
        power_meters[2] = rootView.findViewById(R.id.power_meter_3);
        power_meters[3] = rootView.findViewById(R.id.power_meter_4);

        //Set up onClickListener
        power_meters[0].setOnClickListener(this);
        // All four meters send their clicks to onClick, which finds the tapped one by view id.
        power_meters[1].setOnClickListener(this);
        power_meters[2].setOnClickListener(this);
        power_meters[3].setOnClickListener(this);

        tco_emergency_stop = rootView.findViewById(R.id.tco_emergency_stop);
        tco_not_in_auto = rootView.findViewById(R.id.tco_not_in_auto);
        sources[0] = rootView.findViewById(R.id.source_1);
        sources_text[0] = rootView.findViewById(R.id.source_1_text);
        sources[1] = rootView.findViewById(R.id.source_2);
        sources_text[1] = rootView.findViewById(R.id.source_2_text);
        sources[2] = rootView.findViewById(R.id.source_3);
        sources_text[2] = rootView.findViewById(R.id.source_3_text);
        sources_text[3] = rootView.findViewById(R.id.source_4_text);
        lead_lag = rootView.findViewById(R.id.lead_lag);
        TCO_status = rootView.findViewById(R.id.TCO_status);

        power_line_1 = rootView.findViewById(R.id.power_line_1);
        power_line_1_a = rootView.findViewById(R.id.power_line_1_a);
        power_line_2 = rootView.findViewById(R.id.power_line_2);
        power_line_2_a = rootView.findViewById(R.id.power_line_2_a);
        power_line_3 = rootView.findViewById(R.id.power_line_3);
        breaker_4_text = rootView.findViewById(R.id.breaker_4_text);

        power_line_3_inv = rootView.findViewById(R.id.power_line_3_inv);
        power_line_3_a = rootView.findViewById(R.id.power_line_3_a);
        power_line_3_b = rootView.findViewById(R.id.power_line_3_b);
        power_line_3_c = rootView.findViewById(R.id.power_line_3_c);
        power_line_SPS_a = rootView.findViewById(R.id.power_line_SPS_a);
        power_line_SPS_b = rootView.findViewById(R.id.power_line_SPS_b);
        power_line_SPS_c = rootView.findViewById(R.id.power_line_SPS_c);
        power_line_SPS_d = rootView.findViewById(R.id.power_line_SPS_d);
        power_line_SPS_e = rootView.findViewById(R.id.power_line_SPS_e);
        power_line_SPS_f = rootView.findViewById(R.id.power_line_SPS_f);
        power_line_SPS_g = rootView.findViewById(R.id.power_line_SPS_g);

        tco_utility_fail = rootView.findViewById(R.id.tco_utility_fail);
        tco_generator_failed = rootView.findViewById(R.id.tco_generator_failed);

        change_over_alarm_history = rootView.findViewById(R.id.change_over_alarm_history);
        // Opens the Trend_Graph activity for this controller's alarm history. If anything throws,
        // the error is only printed and the tap has no visible effect.
        change_over_alarm_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getActivity(), Trend_Graph.class);
                    // The array holds, in order, the change-over alarm type, this controller, this
                    // instance, a zero and the alarm graph type, and it is passed under the
                    // "PM_DATA" key.
                    int[] hold = {UC_commons.alarm_types.Change_over, controller, instance, 0, UC_commons.graph_type.Alarm};
                    intent.putExtra("PM_DATA", hold);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The first draw happens here so the view is filled before it is returned. Later refreshes
        // come from callers of update_display.
        update_display();

        return rootView;
    }

    /**
     * Exposes the page number stored from the arguments.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Runs in four stages: reset, source labels, the status block, and the alarm table. The status
     * block runs only when type_status[3] has an entry for this controller. The alarm table always
     * runs, and its switch repaints views the status block has already set, so alarm-driven looks
     * override status-driven ones.
     */
    @Override
    public void update_display() {

        //Set All to grey by default
        power_line_1.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        // Every line is greyed first because the same views are repainted on each refresh. If the
        // status block below is skipped, the lines stay grey instead of keeping the last refresh's
        // colours.
        power_line_1_a.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_2.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_2_a.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_3.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_3_inv.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_3_a.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_3_b.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_3_c.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_SPS_a.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_SPS_b.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_SPS_c.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_SPS_d.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_SPS_e.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_SPS_f.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        power_line_SPS_g.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));

        // All breakers to open white
        breakers[0].setImageResource(R.drawable.breaker_open_white);
        // Breakers go back to open white because update_breaker_status can leave a breaker
        // untouched when none of its checks fire. In that case this image is the one that stays.
        breakers[1].setImageResource(R.drawable.breaker_open_white);
        breakers[2].setImageResource(R.drawable.breaker_open_white);
        breakers[3].setImageResource(R.drawable.breaker_open_white);

        // Power Meters
        layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
        // LayerDrawable draws slot 0 below slot 1, so the background comes first. The single
        // drawable built here is shared by all four meter views.
        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
        layerDrawable = new LayerDrawable(layers);
        power_meters[0].setImageDrawable(layerDrawable);
        power_meters[1].setImageDrawable(layerDrawable);
        power_meters[2].setImageDrawable(layerDrawable);
        power_meters[3].setImageDrawable(layerDrawable);

        // Source 1 defaults to the utility icon and sources 2 and 3 default to the generator icon,
        // all on the normal background.
        layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
        layerDrawable = new LayerDrawable(layers);
        sources[0].setImageDrawable(layerDrawable);

        // Slot 0 still holds the normal background set just above, so only the icon slot changes
        // here.
        layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
        layerDrawable = new LayerDrawable(layers);
        sources[1].setImageDrawable(layerDrawable);
        sources[2].setImageDrawable(layerDrawable);

        // Set texts
        if (mPageNumber == 0) {
            // Source labels are the alarm type names found in alarms_info[8] at each meter's CNTRL
            // and INST address, with "Generator" shortened to "Gen" for the two generator labels.
            // Any labels set before an exception stay on screen.
            try {
                sources_text[0].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[0]).get(INST[0]).alarm_type_name);
                sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[1]).get(INST[1]).alarm_type_name.replace("Generator", "Gen"));
                sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[2]).get(INST[2]).alarm_type_name.replace("Generator", "Gen"));
                sources_text[3].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[3]).get(INST[3]).alarm_type_name);
            } catch (Exception e) {
                // The fallback names the two generators from the last controller in
                // alarms_info[2], using its instances 1 and 2. If that list is missing or any
                // lookup fails, the labels become "A" and "B".
                try {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2] != null) {
                        // For example, a list of 3 controllers gives index 2. An empty list gives
                        // -1, so the get below throws and the catch sets the letters.
                        genController = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].size() - 1;
                        sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(1).alarm_type_name.replace("Generator", "Gen"));
                        sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(2).alarm_type_name.replace("Generator", "Gen"));
                    } else {
                        sources_text[1].setText("A");
                        sources_text[2].setText("B");
                    }
                } catch (Exception es) {
                    sources_text[1].setText("A");
                    sources_text[2].setText("B");
                }
            }
        } else if (mPageNumber == 1) {
            // Same lookups as page 0, but the letter fallback is reversed to "B" for source 1 and
            // "A" for source 2. update_tco_status swaps its names the same way for every page
            // other than 0.
            try {
                sources_text[0].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[0]).get(INST[0]).alarm_type_name);
                sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[1]).get(INST[1]).alarm_type_name.replace("Generator", "Gen"));
                sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[2]).get(INST[2]).alarm_type_name.replace("Generator", "Gen"));
                sources_text[3].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[3]).get(INST[3]).alarm_type_name);
            } catch (Exception e) {
                // This is the same generator-name fallback as page 0, writing instance 1 to source
                // 1 and instance 2 to source 2.
                try {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2] != null) {
                        genController = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].size() - 1;
                        sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(1).alarm_type_name.replace("Generator", "Gen"));
                        sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(2).alarm_type_name.replace("Generator", "Gen"));
                    } else {
                        sources_text[1].setText("B");
                        sources_text[2].setText("A");
                    }
                } catch (Exception es) {
                    sources_text[1].setText("B");
                    sources_text[2].setText("A");
                }
            }
        } else if (mPageNumber == 2) {
            // Page 2 and later pages have no try block, so a failed lookup here propagates out of
            // update_display.
            sources_text[0].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[0]).get(INST[0]).alarm_type_name);
            sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[1]).get(INST[1]).alarm_type_name.replace("Generator", "Gen"));
            sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[2]).get(INST[2]).alarm_type_name.replace("Generator", "Gen"));
            sources_text[3].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[3]).get(INST[3]).alarm_type_name);
        } else {
            sources_text[0].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[0]).get(INST[0]).alarm_type_name);
            sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[1]).get(INST[1]).alarm_type_name.replace("Generator", "Gen"));
            sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[2]).get(INST[2]).alarm_type_name.replace("Generator", "Gen"));
            sources_text[3].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[3]).get(INST[3]).alarm_type_name);
        }

        // The emergency-stop and not-in-auto icons start on the normal background. Alarm ids 9 and
        // 0 later redraw them on that alarm's priority background.
        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
        layers[1] = ContextCompat.getDrawable(context, R.drawable.emergency_stop);
        layerDrawable = new LayerDrawable(layers);
        tco_emergency_stop.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(context, R.drawable.not_in_auto);
        layerDrawable = new LayerDrawable(layers);
        tco_not_in_auto.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
        layerDrawable = new LayerDrawable(layers);
        tco_utility_fail.setImageDrawable(layerDrawable);

        layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
        layerDrawable = new LayerDrawable(layers);
        tco_generator_failed.setImageDrawable(layerDrawable);

        // Set when option flag 2 (solar) is on. Every later repaint of source 3 (status flags 4
        // and 6, alarm ids 11 and 16) checks it so the solar icon is kept instead of the generator
        // icon.
        boolean two_phase_source = false;

        //Start by Updating Status
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].size() > controller) {

            // The guard above only checks that the controller index exists. Each status item is an
            // Object[] whose element 1 holds the integer value, and item 7 is the change-over
            // state passed to update_tco_status.
            Object[] object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(7); //Status
            update_tco_status((Integer) object[1]);

            object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(8); //Options TCO
            // The option word is unboxed, narrowed to 16 bits and split into a Boolean array. The
            // checks below index that array.
            options_tco = UC_commons.convert_Int16_to_bool((short) (int) (Integer) object[1]);

            // Nothing in update_display ever resets the visibility changes made under these option
            // flags. A view hidden or shown here keeps that state on every later refresh of this
            // fragment.
            if (options_tco[7]) {
                tco_emergency_stop.setVisibility(View.GONE);
                tco_not_in_auto.setVisibility(View.GONE);

                // The failure flags come from status item 9 and are read only when option 7 is
                // set. The utility and generator failure icons are only ever switched to visible
                // here.
                Boolean[] r1_alarms = UC_commons.convert_Int16_to_bool((short) (int) (Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(9)[1]);

                if (r1_alarms[0]) { //Utility Failed
                    layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
                    layerDrawable = new LayerDrawable(layers);
                    tco_utility_fail.setImageDrawable(layerDrawable);
                    tco_utility_fail.setVisibility(View.VISIBLE);
                }

                if (r1_alarms[1]) { //Generator Failed
                    layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                    layerDrawable = new LayerDrawable(layers);
                    tco_generator_failed.setImageDrawable(layerDrawable);
                    tco_generator_failed.setVisibility(View.VISIBLE);
                }
            }

            // Swaps the source 3 icon for solar and records this so the later green and red
            // repaints keep it.
            if (options_tco[2]) { //Solar Source
                layers[1] = ContextCompat.getDrawable(context, R.drawable.solar);
                layerDrawable = new LayerDrawable(layers);
                sources[2].setImageDrawable(layerDrawable);
                two_phase_source = true;
            }

            // Disabling source 3 hides its lines, breakers 2 and 3, meter 2, and its image and
            // label. It also skips the source 3 breaker update further down.
            if (options_tco[3]) { //Disable Source3
                power_line_3.setVisibility(View.INVISIBLE);
                power_line_3_inv.setVisibility(View.INVISIBLE);
                power_line_3_a.setVisibility(View.INVISIBLE);
                power_line_3_b.setVisibility(View.INVISIBLE);
                power_line_3_c.setVisibility(View.INVISIBLE);
                breakers[3].setVisibility(View.INVISIBLE);
                power_meters[2].setVisibility(View.INVISIBLE);
                breakers[2].setVisibility(View.INVISIBLE);
                breakers_text[2].setVisibility(View.INVISIBLE);
                power_line_SPS_c.setVisibility(View.INVISIBLE);
                power_line_SPS_g.setVisibility(View.INVISIBLE);
                sources[2].setVisibility(View.INVISIBLE);
                breakers_text[3].setVisibility(View.INVISIBLE);
                sources_text[2].setVisibility(View.INVISIBLE);
            }

            // Draws source 1 with the generator icon. Alarm ids 12 and 13 redraw it with the
            // utility icon.
            if (options_tco[4]) {
                layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                layerDrawable = new LayerDrawable(layers);
                sources[0].setImageDrawable(layerDrawable);
            }

            // The DG-only option hides breaker 4 and its label and shows the alternate load line.
            // The alternate line is shown only when source 3 is not disabled, because that option
            // has already hidden it.
            if (options_tco[5]) { //DG Only
                breakers[3].setVisibility(View.INVISIBLE);
                breaker_4_text.setVisibility(View.INVISIBLE);

                // Checking option 3 here keeps this option from showing a line the
                // disable-source-3 option has just hidden.
                if (!options_tco[3]) {
                    power_line_3_inv.setVisibility(View.VISIBLE);
                }
            }

            // The lead/lag text defaults to LAG on every refresh. Status item 1, flag 1, switches
            // it to LEAD further down.
            lead_lag.setText("LAG");
            // Collects, in order, up to two controller indexes in type_status[3] that have more
            // than one instance. For sizes [1,2,1,3,2] the result is {1,3}. The break at j >= 2
            // keeps the writes inside the two-slot array.
            int[] leadlag = new int[2];
            int j = 0;

            for (int i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].size(); i++){
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(i).size()>1){
                    leadlag[j]=i;
                    j++;
                }
                if (j>=2)break;
            }


            //Do not update source3 if disabled
            if (!options_tco[3]) {
                // The source 3 breaker is read from item 6 of another controller, picked by
                // Find_other_controller, and only when at least three controllers exist. Otherwise
                // -1 is passed, which update_breaker_status turns into the grey unconfigured look.
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].size() >= 3) {
                    int index = Find_other_controller();
                    object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(index).get(instance).get(0).get(6);
                    double source3 = (int) object[1];

                    update_breaker_status(source3, 3);
                } else {
                    update_breaker_status(-1, 3);
                }
            }

            // Items 5, 4 and 3 of this controller drive breakers 2, 1 and 0. Each call writes a
            // different breaker, so their order does not matter.
            object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(5);
            double source2 = (int) object[1];
            update_breaker_status(source2, 2);

            object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(4);
            double source1 = (int) object[1];
            update_breaker_status(source1, 1);

            object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(3);
            double transfer = (int) object[1];
            update_breaker_status(transfer, 0);

            // Status item 1 holds the source 2 and source 3 run flags and the lead flag.
            object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(1);
            int r2_Int16 = (int) object[1];
            Boolean[] r2_alarms = UC_commons.convert_Int16_to_bool((short) r2_Int16);

            // Flag 0 turns source 2 green. Flag 2 is checked after it, so if both are set, source
            // 2 ends up red.
            if (r2_alarms[0]) {
                layers[0] = ContextCompat.getDrawable(context, R.drawable.green);
                layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                layerDrawable = new LayerDrawable(layers);
                sources[1].setImageDrawable(layerDrawable);
            }

            if (r2_alarms[1]) {
                lead_lag.setText("LEAD");
            }

            if (r2_alarms[2]) {
                layers[0] = ContextCompat.getDrawable(context, R.drawable.red);
                layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                layerDrawable = new LayerDrawable(layers);
                sources[1].setImageDrawable(layerDrawable);
            }

            // Flags 4 and 6 do the same for source 3, and red wins when both are set.
            if (r2_alarms[4]) {
                layers[0] = ContextCompat.getDrawable(context, R.drawable.green);
                if (two_phase_source) {
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.solar);
                } else {
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                }
                layerDrawable = new LayerDrawable(layers);
                sources[2].setImageDrawable(layerDrawable);
            }

            if (r2_alarms[6]) {
                layers[0] = ContextCompat.getDrawable(context, R.drawable.red);
                if (two_phase_source) {
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.solar);
                } else {
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                }
                layerDrawable = new LayerDrawable(layers);
                sources[2].setImageDrawable(layerDrawable);
            }

            // Status item 0 holds the health flags. Each flag paints its group of lines green when
            // set and red when clear, replacing the grey from the reset.
            object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(0);
            int r1_Int16 = (int) object[1];
            Boolean[] r1_alarms = UC_commons.convert_Int16_to_bool((short) r1_Int16);

            //Item 1: Utility Voltage Healthy
            if (r1_alarms[0]) {
                // The utility line pair follows flag 0.
                power_line_1.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_1_a.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            } else {
                power_line_1.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_1_a.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            }
            //Item 2:Generator Voltage Healthy
            if (r1_alarms[1]) {
                power_line_2.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_2_a.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            } else {
                power_line_2.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_2_a.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            }

            //Item 3:Load healthy
            if (r1_alarms[2]) {
                power_line_3.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_3_inv.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_3_a.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_3_b.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_3_c.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            } else {
                power_line_3.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_3_inv.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_3_a.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_3_b.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_3_c.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            }

            //Item 4:SPS power healthy
            if (r1_alarms[3]) {
                power_line_SPS_a.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_SPS_b.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_SPS_c.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_SPS_d.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_SPS_e.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_SPS_f.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                power_line_SPS_g.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            } else {
                power_line_SPS_a.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_SPS_b.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_SPS_c.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_SPS_d.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_SPS_e.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_SPS_f.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                power_line_SPS_g.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            }

            // Status item 2 is a bit mask of meter communication failures. Bit 1 marks meter 0,
            // bit 2 meter 1, bit 4 meter 2 and bit 8 meter 3. For example, a value of 5 (0b101)
            // draws meters 0 and 2 on red, and the other meters keep the normal look from the
            // reset.
            object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(2);
            int com_fail = (int) object[1];
            layers[0] = ContextCompat.getDrawable(context, R.drawable.red);
            layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
            layerDrawable = new LayerDrawable(layers);

            if ((com_fail & 0b01) > 0) {
                power_meters[0].setImageDrawable(layerDrawable);
            } //Power Meter 1
            if ((com_fail & 0b10) > 0) {
                power_meters[1].setImageDrawable(layerDrawable);
            } //Power Meter 2
            if ((com_fail & 0b1000) > 0) {
                power_meters[3].setImageDrawable(layerDrawable);
            } //Power Meter 4
            if ((com_fail & 0b100) > 0) {
                power_meters[2].setImageDrawable(layerDrawable);
            } //Power Meter 3
        }

        //Show latest alarms
        int row_count = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();
        // The table is rebuilt from scratch on every refresh. Rows come from the alarm list chosen
        // by UC_commons.selected_alarm_type, not from this fragment's TYPE.
        tco_alarms.removeAllViews();

        for (int i = 0; i < row_count; i++) {
            // Only alarms whose controller and instance bytes equal this fragment's controller and
            // instance are considered.
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_controller.byteValue() == controller
                    && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_instance.byteValue() == instance) {

                // The priority indexes the drawable and colour tables below.
                short AlarmPriority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_priority;

                //Only show alarm if (not cleared) and (a color exist for that level)
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_cleared<100 && AlarmPriority < UC_commons.alarm_priorities_colors.length && (UC_commons.user_level== UC_commons.BMS_user_levels.MPT_user || AlarmPriority != 4)) {
                    // On top of the cleared and colour checks, priority 4 alarms are shown only to
                    // the MPT user level. The alarm's priority drawable becomes the background
                    // slot for any icon the switch below redraws.
                    layers[0] = ContextCompat.getDrawable(context, UC_commons.alarm_priorities_drawable[AlarmPriority]);

                    TextView tableRowTextView = new TextView(context);

                    //Display alarms text
                    try {
                        // The row text is alarm_names[type][id]. If the lookup or colouring
                        // throws, the error is printed and the row is still added, with default
                        // styling.
                        tableRowTextView.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id.byteValue()]);
                        tableRowTextView.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[AlarmPriority]));
                        tableRowTextView.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[AlarmPriority]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each alarm becomes one full-width TableRow holding one TextView, and rows
                    // are appended in alarm-list order.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    tableRowTextView.setLayoutParams(params);

                    TableRow tableRow = new TableRow(context);
                    tableRow.addView(tableRowTextView, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                    TableLayout.LayoutParams params_table = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    tco_alarms.addView(tableRow, params_table);

                    // Alarm ids repaint parts of the diagram after the status block, so they win
                    // over status colours. When several matching alarms touch the same view, the
                    // later one in the list decides its final look.
                    switch (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id) {
                        // Only the not-in-auto icon changes, and it is drawn on the alarm's
                        // priority background.
                        case 0:
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.not_in_auto);
                            layerDrawable = new LayerDrawable(layers);
                            tco_not_in_auto.setImageDrawable(layerDrawable);
                            break;

                        // Turns all SPS lines red even when status item 0 marked them healthy.
                        case 1:
                            power_line_SPS_a.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            power_line_SPS_b.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            power_line_SPS_c.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            power_line_SPS_d.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            power_line_SPS_e.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            power_line_SPS_f.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            power_line_SPS_g.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            break;

                        // Ids 2 to 7 map to breaker (id - 2) / 2, with even ids drawn closed
                        // orange and odd ids drawn open orange. For example, id 5 gives (5 - 2) /
                        // 2 = 1, so breaker 1 is drawn open orange.
                        case 2:
                            breakers[0].setImageResource(R.drawable.breaker_close_orange);
                            break;
                        case 3:
                            breakers[0].setImageResource(R.drawable.breaker_open_orange);
                            break;
                        case 4:
                            breakers[1].setImageResource(R.drawable.breaker_close_orange);
                            break;
                        case 5:
                            breakers[1].setImageResource(R.drawable.breaker_open_orange);
                            break;
                        case 6:
                            breakers[2].setImageResource(R.drawable.breaker_close_orange);
                            break;
                        case 7:
                            breakers[2].setImageResource(R.drawable.breaker_open_orange);
                            break;

                        // Opens breaker 3 and reddens only the three load segments it feeds. The
                        // other load lines keep their status colour.
                        case 8:
                            breakers[3].setImageResource(R.drawable.breaker_open_white);
                            power_line_3_a.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            power_line_3_b.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            power_line_3_c.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            break;

                        // The emergency-stop icon is redrawn on the alarm's priority background.
                        case 9:
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.emergency_stop);
                            layerDrawable = new LayerDrawable(layers);
                            tco_emergency_stop.setImageDrawable(layerDrawable);
                            break;

                        case 10:
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                            layerDrawable = new LayerDrawable(layers);
                            // The icon goes to the source while the generator-failed indicator is
                            // GONE, otherwise onto that indicator. This method only ever makes it
                            // VISIBLE, so the GONE state comes from the layout.
                            if (tco_generator_failed.getVisibility() == View.GONE) {
                                sources[1].setImageDrawable(layerDrawable);
                            } else {
                                tco_generator_failed.setImageDrawable(layerDrawable);
                            }
                            // Also redraws breaker 1 open white, replacing any image
                            // update_breaker_status gave it.
                            breakers[1].setImageResource(R.drawable.breaker_open_white);
                            break;

                        case 11:
                            if (two_phase_source) {
                                layers[1] = ContextCompat.getDrawable(context, R.drawable.solar);
                            } else {
                                layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                            }
                            layerDrawable = new LayerDrawable(layers);
                            sources[2].setImageDrawable(layerDrawable);
                            breakers[2].setImageResource(R.drawable.breaker_open_white);
                            break;

                        case 12:
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
                            layerDrawable = new LayerDrawable(layers);
                            // Same placement rule as id 10, using the utility icon and its failure
                            // indicator, and it also opens breaker 0.
                            if (tco_utility_fail.getVisibility() == View.GONE) {
                                sources[0].setImageDrawable(layerDrawable);
                            } else {
                                tco_utility_fail.setImageDrawable(layerDrawable);
                            }
                            breakers[0].setImageResource(R.drawable.breaker_open_white);
                            break;

                        // Ids 13, 15 and 17 each close one of breakers 0, 1 and 2 and open the
                        // other two. Id 13 also forces a green background under the utility icon
                        // in place of the priority colour.
                        case 13:
                            layers[0] = ContextCompat.getDrawable(context, R.drawable.green);
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
                            layerDrawable = new LayerDrawable(layers);
                            sources[0].setImageDrawable(layerDrawable);
                            breakers[0].setImageResource(R.drawable.breaker_close_white);
                            breakers[1].setImageResource(R.drawable.breaker_open_white);
                            breakers[2].setImageResource(R.drawable.breaker_open_white);
                            break;

                        // Forces green behind the generator icon on source 2, ignoring the
                        // priority background set above.
                        case 14:
                            layers[0] = ContextCompat.getDrawable(context, R.drawable.green);
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                            layerDrawable = new LayerDrawable(layers);
                            sources[1].setImageDrawable(layerDrawable);
                            break;

                        // Leaves only breaker 1 closed.
                        case 15:
                            breakers[0].setImageResource(R.drawable.breaker_open_white);
                            breakers[1].setImageResource(R.drawable.breaker_close_white);
                            breakers[2].setImageResource(R.drawable.breaker_open_white);
                            break;

                        // Forces green behind source 3, keeping the solar icon when option 2 is
                        // set.
                        case 16:
                            layers[0] = ContextCompat.getDrawable(context, R.drawable.green);
                            if (two_phase_source) {
                                layers[1] = ContextCompat.getDrawable(context, R.drawable.solar);
                            } else {
                                layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                            }
                            layerDrawable = new LayerDrawable(layers);
                            sources[2].setImageDrawable(layerDrawable);
                            break;

                        // Leaves only breaker 2 closed.
                        case 17:
                            breakers[0].setImageResource(R.drawable.breaker_open_white);
                            breakers[1].setImageResource(R.drawable.breaker_open_white);
                            breakers[2].setImageResource(R.drawable.breaker_close_white);
                            break;

                        // Ids 18 to 21 redraw meter (id - 18) on the alarm's priority background.
                        // For example, id 20 redraws meter 2.
                        case 18:
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                            layerDrawable = new LayerDrawable(layers);
                            power_meters[0].setImageDrawable(layerDrawable);
                            break;

                        case 19:
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                            layerDrawable = new LayerDrawable(layers);
                            power_meters[1].setImageDrawable(layerDrawable);
                            break;

                        case 20:
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                            layerDrawable = new LayerDrawable(layers);
                            power_meters[2].setImageDrawable(layerDrawable);
                            break;

                        case 21:
                            layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                            layerDrawable = new LayerDrawable(layers);
                            power_meters[3].setImageDrawable(layerDrawable);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each check can overwrite the previous one, so the last true check decides the image. The
     * order of precedence is -1 (grey), then flag 3 (open orange), flag 2 (closed orange), flag 1
     * (closed white), and finally flag 0 clear with option 1 set (open red). If none applies, the
     * open-white image from the reset stays.
     */
    private void update_breaker_status(double value, int index) {

        // The double is cast to int and then to short before it is split into flags. For example,
        // 65535 becomes -1 as a short, while the unconfigured check below still compares against
        // the original double.
        Boolean[] bits = UC_commons.convert_Int16_to_bool((short) (int) value);

        // Reads options_tco, so this method may only run after update_display has decoded status
        // item 8.
        if (!bits[0] && options_tco[1]) {
            breakers[index].setImageResource(R.drawable.breaker_open_red);
        }
        if (bits[1]) {
            breakers[index].setImageResource(R.drawable.breaker_close_white);
        }
        if (bits[2]) {
            breakers[index].setImageResource(R.drawable.breaker_close_orange);
        }
        if (bits[3]) {
            breakers[index].setImageResource(R.drawable.breaker_open_orange);
        }
        // Comes last so the grey unconfigured look overrides anything the flag checks drew for -1.
        if (value == -1) { //Unconfigured Breaker
            breakers[index].setImageResource(R.drawable.breaker_open_grey);
        }
    }

    /**
     * Maps the status code to the banner text. Code 0 clears the banner, codes 1 to 10 refer to
     * the first generator name, 11 to 20 to the second, 21 to 26 to the utility, and 27 to 30 to
     * change-over states. Any other value leaves the previous text in place.
     */
    private void update_tco_status(double status) {
        String text_source1 = "A";
        String text_source2 = "B";

        // On page 0, instances 1 and 2 of alarms_info[2] at genController give the first and
        // second generator names, with "Generator" removed. Any failure falls back to "A" and "B".
        if (mPageNumber == 0) {
            try {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2] != null) {
                    text_source1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(1).alarm_type_name.replace("Generator", "");
                    text_source2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(2).alarm_type_name.replace("Generator", "");
                } else {
                    text_source1 = "A";
                    text_source2 = "B";
                }
            } catch (Exception e) {
                text_source1 = "A";
                text_source2 = "B";
            }
        } else {
            // On other pages the two instances swap roles, and the fallback letters swap to "B"
            // and "A". Every path below assigns both names, so this assignment is always replaced.
            text_source2 = "A";
            try {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2] != null) {
                    text_source1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(2).alarm_type_name.replace("Generator", "");
                    text_source2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(1).alarm_type_name.replace("Generator", "");
                } else {
                    text_source1 = "B";
                    text_source2 = "A";
                }
            } catch (Exception e) {
                text_source1 = "B";
                text_source2 = "A";
            }
        }

        // The comparisons are exact on the double, which is always built from an integer status
        // value.
        if (status == 0) {
            TCO_status.setText("");
        } else if (status == 1) {
            TCO_status.setText("GENERATOR " + text_source1 + ": STARTING ATTEMPT 1");
        } else if (status == 2) {
            TCO_status.setText("GENERATOR " + text_source1 + ": STARTING ATTEMPT 2");
        } else if (status == 3) {
            TCO_status.setText("GENERATOR " + text_source1 + ": STARTING ATTEMPT 3");
        } else if (status == 4) {
            TCO_status.setText("GENERATOR " + text_source1 + ": TRANSFER IN");
        } else if (status == 5) {
            TCO_status.setText("GENERATOR " + text_source1 + ": NO LOAD READY");
        } else if (status == 6) {
            TCO_status.setText("GENERATOR " + text_source1 + ": ON LOAD");
        } else if (status == 7) {
            TCO_status.setText("GENERATOR " + text_source1 + ": COOL DOWN");
        } else if (status == 8) {
            TCO_status.setText("GENERATOR " + text_source1 + ": FAIL TO START");
        } else if (status == 9) {
            TCO_status.setText("GENERATOR " + text_source1 + ": BREAKER FAIL TO OPEN");
        } else if (status == 10) {
            TCO_status.setText("GENERATOR " + text_source1 + ":  BREAKER FAIL TO CLOSE");
        } else if (status == 11) {
            TCO_status.setText("GENERATOR " + text_source2 + ": STARTING ATTEMPT 1");
        } else if (status == 12) {
            TCO_status.setText("GENERATOR " + text_source2 + ": STARTING ATTEMPT 2");
        } else if (status == 13) {
            TCO_status.setText("GENERATOR " + text_source2 + ": STARTING ATTEMPT 3");
        } else if (status == 14) {
            TCO_status.setText("GENERATOR " + text_source2 + ": TRANSFER IN");
        } else if (status == 15) {
            TCO_status.setText("GENERATOR " + text_source2 + ": NO LOAD READY");
        } else if (status == 16) {
            TCO_status.setText("GENERATOR " + text_source2 + ": ON LOAD");
        } else if (status == 17) {
            TCO_status.setText("GENERATOR " + text_source2 + ": COOL DOWN");
        } else if (status == 18) {
            TCO_status.setText("GENERATOR " + text_source2 + ": FAIL TO START");
        } else if (status == 19) {
            TCO_status.setText("GENERATOR " + text_source2 + ": BREAKER FAIL TO OPEN");
        } else if (status == 20) {
            TCO_status.setText("GENERATOR " + text_source2 + ":  BREAKER FAIL TO CLOSE");
        } else if (status == 21) {
            TCO_status.setText("UTILITY: HEALTHY");
        } else if (status == 22) {
            TCO_status.setText("UTILITY: TRANSFER IN");
        } else if (status == 23) {
            TCO_status.setText("UTILITY: NO LOAD READY");
        } else if (status == 24) {
            TCO_status.setText("UTILITY: ON LOAD");
        } else if (status == 25) {
            TCO_status.setText("UTILITY: BREAKER FAIL TO OPEN");
        } else if (status == 26) {
            TCO_status.setText("UTILITY:  BREAKER FAIL TO CLOSE");
        } else if (status == 27) {
            TCO_status.setText("TCO EMERGENCY");
        } else if (status == 28) {
            TCO_status.setText("TCO: Requesting Lead Generator");
        } else if (status == 29) {
            TCO_status.setText("TCO: NOT IN AUTO");
        } else if (status == 30) {
            TCO_status.setText("UTILITY: WAITING FOR MAINS GEN");
        }
    }

    /**
     * Picks the controller that holds source 3 from item 6 of type_status[0] at this controller
     * and instance. A value of 1 means the next controller, 2 means the previous one, and anything
     * else means this same controller. For example, controller 4 with value 2 gives 3.
     */
    private int Find_other_controller() {
        int source3 = controller;

        Object[] object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0].get(controller).get(instance).get(0).get(6);
        int status = (int) object[1];
        if (status == 1) {
            source3 = controller + 1;
        } else if (status == 2) {
            source3 = controller - 1;
        }
        return source3;
    }

    /**
     * Fills the CNTRL and INST addresses for the four meters from the page number. The same
     * addresses serve as source-label lookups in update_display and as targets in onClick.
     */
    private void define_meters() {

        // Overwrites the field initialiser, so every PM_DATA sent from onClick starts with 8.
        TYPE = 8;
        // The page number is made 1-based here, so page 0 is handled by the page_number == 1
        // branches.
        int page_number = mPageNumber + 1;

        ELEM[0] = 0;

        // Sites other than id 73 take each meter's address from the site's site_pue_ac_meters
        // slots. Meters 0 to 3 use slots 12, 10, 11 and 0 on the first page and 13, 11, 10 and 1
        // on every other page, so slots 10 and 11 swap between meters 1 and 2.
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site != 73) {
            if (page_number == 1) {
                CNTRL[0] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[12].pm_controller;
                INST[0] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[12].pm_instance;
            } else {
                CNTRL[0] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[13].pm_controller;
                INST[0] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[13].pm_instance;
            }
        } else {


            // For id_site 73, every meter sits on controller 1 with fixed instances per page. For
            // example, page_number 3 gives INST = {7, 11, 12, 9} across meters 0 to 3.
            if (page_number == 1) {
                CNTRL[0] = 1;
                INST[0] = 1;
            } else if (page_number == 2) {
                CNTRL[0] = 1;
                INST[0] = 2;
            } else if (page_number == 3) {
                CNTRL[0] = 1;
                INST[0] = 7;
            } else {
                CNTRL[0] = 1;
                INST[0] = 8;
            }
        }


        // ELEM is set to 0 for every meter, so PM_DATA always carries element 0.
        ELEM[1] = 0;

        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site != 73) {
            if (page_number == 1) {
                CNTRL[1] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[10].pm_controller;
                INST[1] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[10].pm_instance;
            } else {
                CNTRL[1] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[11].pm_controller;
                INST[1] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[11].pm_instance;
            }
        } else {

            if (page_number == 1) {
                CNTRL[1] = 1;
                INST[1] = 5;
            } else if (page_number == 2) {
                CNTRL[1] = 1;
                INST[1] = 12;
            } else if (page_number == 3) {
                CNTRL[1] = 1;
                INST[1] = 11;
            } else {
                CNTRL[1] = 1;
                INST[1] = 12;
            }

        }

        ELEM[2] = 0;

        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site != 73) {
            if (page_number == 1) {
                CNTRL[2] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[11].pm_controller;
                INST[2] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[11].pm_instance;
            } else {
                CNTRL[2] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[10].pm_controller;
                INST[2] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[10].pm_instance;
            }
        } else {
            if (page_number == 1) {
                CNTRL[2] = 1;
                INST[2] = 12;
            } else if (page_number == 2) {
                CNTRL[2] = 1;
                INST[2] = 5;
            } else if (page_number == 3) {
                CNTRL[2] = 1;
                INST[2] = 12;
            } else {
                CNTRL[2] = 1;
                INST[2] = 11;
            }
        }


        ELEM[3] = 0;

        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site != 73) {
            if (page_number == 1) {
                CNTRL[3] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[0].pm_controller;
                INST[3] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[0].pm_instance;
            } else {
                CNTRL[3] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[1].pm_controller;
                INST[3] = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[1].pm_instance;
            }
        } else {

            if (page_number == 1) {
                CNTRL[3] = 1;
                INST[3] = 3;
            } else if (page_number == 2) {
                CNTRL[3] = 1;
                INST[3] = 4;
            } else if (page_number == 3) {
                CNTRL[3] = 1;
                INST[3] = 9;
            } else {
                CNTRL[3] = 1;
                INST[3] = 10;
            }

        }
    }

    /**
     * Runs in three steps: pick the meter, read its limit, then spin the image and open the meter
     * screen when the spin ends.
     */
    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.power_meter_1:
                gui_index = 0;
                break;
            case R.id.power_meter_2:
                gui_index = 1;
                break;
            case R.id.power_meter_3:
                gui_index = 2;
                break;
            case R.id.power_meter_4:
                gui_index = 3;
                break;
            default:
                break;
        }

        // Reset before the read so a meter that failed on an earlier tap is sent without the flag
        // when the read now succeeds.
        excep[gui_index] = 0;
        try {
            switch (target.getId()) {
                case R.id.power_meter_1:
                    Object[] object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[8].get(CNTRL[0]).get(INST[0]).get(0).get(3);
                    // Meters 0 and 3 read item 3 of type_status[8] and use integer division by 10.
                    // For example, a value of 2345 gives 234.
                    LIMIT[0] = (int) object[1] / 10;
                    break;
                case R.id.power_meter_2:
                    // Meters 1 and 2 read item 1 of type_status[2] at their address and pass it on
                    // unchanged.
                    object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[2].get(CNTRL[1]).get(INST[1]).get(0).get(1);
                    LIMIT[1] = (int) object[1];
                    break;
                case R.id.power_meter_3:
                    object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[2].get(CNTRL[2]).get(INST[2]).get(0).get(1);
                    LIMIT[2] = (int) object[1];
                    break;
                case R.id.power_meter_4:
                    object = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[8].get(CNTRL[3]).get(INST[3]).get(0).get(3);
                    LIMIT[3] = (int) object[1] / 10;
                    break;
                default:
                    break;
            }
        } catch (Exception e) { // Setting defaults
            // Any failed lookup or cast sends a limit of 1000 with the exception flag set to 1 for
            // that meter.
            LIMIT[gui_index] = 1000;
            excep[gui_index] = 1;
        }

        //Animation
        RotateAnimation anim = new RotateAnimation(0, 360, power_meters[gui_index].getMeasuredWidth() / 2, power_meters[gui_index].getMeasuredHeight() / 2);
        // The animation is a 150 ms full turn around the image centre, taken from its measured
        // size. setFillAfter keeps the final frame once the animation ends.
        anim.setDuration(150);
        anim.setFillAfter(true);
        power_meters[gui_index].startAnimation(anim);
        // The meter screen opens only when the spin finishes, so the animation always plays first.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(getActivity(), power_meter.class);
                // The payload is type, controller, instance, element, limit and exception flag, in
                // that order. These values are read at the moment the animation ends, so a second
                // tap within 150 ms changes which meter's data is sent.
                int[] PM_DATA = {TYPE, CNTRL[gui_index], INST[gui_index], ELEM[gui_index], LIMIT[gui_index], excep[gui_index]};
                intent.putExtra("PM_DATA", PM_DATA);
                startActivity(intent);
            }

        });
    }
}
