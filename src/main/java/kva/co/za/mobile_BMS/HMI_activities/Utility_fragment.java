/*
 * Shows one page of utility alarms for a single controller and instance of the selected site,
 * picked by the page number the fragment is created with. create stores that number in the
 * arguments and onCreate reads it back. onCreateView then uses it to look up the controller and
 * instance in the shared UC_commons selection lists, fills the tab title and calls update_display.
 * update_display rebuilds one table row per visible alarm and a two-layer status icon whose
 * background follows alarm priority. Tapping the icon shows its tag text in a tooltip.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.Utility;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms_info;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class Utility_fragment extends Fragment implements View.OnClickListener , Fragment_interface {
    public static final String ARG_PAGE = "page";
    TooltipWindow tipWindow;
    private int mPageNumber;
    int TYPE = UC_commons.alarm_types.Utility;
    /**
     * CNTRL and INST hold the page's controller and instance as ints; they are set in onCreateView
     * and compared against each alarm in update_display.
     */
    int CNTRL = 0;
    int INST = 0;
    int ELEM = 0;
    short controller = 0;
    short instance = 0;


    TextView tabText = null;
    ImageView utility_icon;
    TableLayout utility_alarms;
    Context context;
    /**
     * Two layers for the status icon: index 0 is the priority background and index 1 is the glyph
     * drawn over it.
     */
    Drawable layers[];
    Resources r;


    /**
     * Returns the activity stored in onCreateView, so it is null until the view is first created.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }

    /**
     * Builds a fragment with its page number in the arguments bundle, which onCreate reads back,
     * so pages should be made here rather than with the bare constructor.
     */
    public static Utility_fragment create(int pageNumber) {
        Utility_fragment fragment = new Utility_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Utility_fragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPageNumber is later an index into both UC_commons selection lists, so each of them
        // needs an entry at this page.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Create the layout view - utility
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.utility, container, false);
        context = getActivity();
        tipWindow = new TooltipWindow(this.getContext());

        // The page number picks this page's controller and instance, which then also index the
        // alarm info lists for the tab title.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber);
        instance = UC_commons.selected_inst_list.get(mPageNumber);
        CNTRL = controller;
        INST = instance;
        //Set alarm type name to text view
        tabText = (TextView) rootView.findViewById(R.id.tabText);
        utility_alarms = (TableLayout) rootView.findViewById(R.id.utility_alarms);
        utility_icon = (ImageView) rootView.findViewById(R.id.utility_icon);
        tabText.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index)
                .bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);

        // Runs only after the views above are found, because update_display draws into
        // utility_icon and utility_alarms.
        update_display();

        return rootView;
    }

    /**
     * Redraws the icon and the alarm table from the site's alarm list for the selected type,
     * keeping only alarms whose controller and instance match this page. Each shown alarm sets the
     * icon background to its priority drawable, so the last matching alarm in list order decides
     * it: priorities 1 then 3 leave the priority 3 background.
     */
    @Override
    public void update_display() {
        r = getResources();
        int i = 0;
        // A fresh array on each call resets the glyph to the utility image, so a communication
        // error shown last time goes away once that alarm is no longer listed.
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
        layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.utility);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        utility_icon.setImageDrawable(layerDrawable);
        // This tag is the text that onClick shows in the tooltip.
        utility_icon.setTag(Utility.alarm_names_string[0] + " + " + Utility.alarm_names_string[2] + " + " + Utility.alarm_names_string[1]);
        utility_icon.setOnClickListener(this);
        // Clearing first stops repeated calls from adding the same rows twice.
        utility_alarms.removeAllViews();
        for (i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); i++) {
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_controller == CNTRL) {
                if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_instance == INST)) {
                    short status = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_priority;

                    // Uncleared alarms only; priority 4 is shown to MPT users only
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_cleared < 100 && status < UC_commons.alarm_priorities_colors.length
                            && ((UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) || (status != 4))) {

                        // status was checked against the length of alarm_priorities_colors above,
                        // and the same index is used here and for the text color array.
                        layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[status]);

                        TextView textView = new TextView(context);
                        // The row text comes from the name table for the selected alarm type,
                        // indexed by the alarm id.
                        textView.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type]
                                [UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id]);
                        textView.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[status]));
                        textView.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[status]));

                        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT);

                        //assign the parameters to the text view
                        textView.setLayoutParams(params);
                        TableRow row = new TableRow(context);
                        //add text view to a table row
                        row.addView(textView, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT));
                        //put the row in the table
                        utility_alarms.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));

                        // An alarm id of 0 swaps the glyph for the communication error image while
                        // keeping the priority background.
                        if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id == 0)) { //Communication error
                            layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.communication_error);
                            layerDrawable = new LayerDrawable(layers);
                            utility_icon.setImageDrawable(layerDrawable);
                        }
                    }
                }
            }
        }
        // Sets the icon from the final layers, so it shows every change made in the loop; when no
        // alarm matched it keeps the normal background and the utility glyph.
        utility_icon.setImageDrawable(new LayerDrawable(layers));
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Shows the clicked view's String tag in the tooltip unless a tooltip is already open.
     */
    @Override
    public void onClick(View v) {
        String sometext = (String) v.getTag();
        if (!tipWindow.isTooltipShown()) {
            tipWindow.showToolTip(v, sometext, false);
        }
    }
}
