/*
 * Draws one page of a distribution single-line diagram inside a zoomable view group and keeps its
 * breaker symbols and alarm lists in step with the site data held in UC_commons. The page number
 * picks a controller and instance. Their type_config[4] rows give the column count, the kind of
 * each column and the indices of the device, breaker and power meter each column shows.
 * create_display runs once after the first layout pass, builds every view for every column hidden,
 * then positions and reveals only those a column's kind needs along a shared horizontal bus.
 * update_display later re-reads breaker states and alarms into the views and lists create_display
 * left in the fields, so it depends on that build having run. Tapping a breaker shows its details
 * in a tooltip, and tapping a power meter spins it and then opens the power_meter activity with
 * the meter's indices and limit.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.Gauge.power_meter;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.ZoomableViewGroup;

/**
 * One instance per page, made through create(pageNumber). Through Fragment_interface a host can
 * read its context and trigger update_display.
 */
public class Distribution_fragment extends Fragment
implements Fragment_interface {

    /**
     * Bundle key under which create stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Index into UC_commons.selected_cntrl_list and selected_inst_list; create_display reads both
     * lists at this position to find the controller and instance this page draws.
     */
    private int mPageNumber;

    ViewGroup rootView;

    RelativeLayout Distribution_layout;
    ZoomableViewGroup zoomableViewGroup;

    /**
     * Backing list for arrayAdapter. breaker_alarms clears and refills it, and because the adapter
     * holds this same list object, a notify after refilling is enough to update dist_alarms.
     */
    List<String> active_alarms = new ArrayList<>();
    ArrayAdapter<String> arrayAdapter;

    ImageView device_image[];
    ImageView power_meter_image[];
    ImageView breaker_image[];
    TextView power_meter_name[];
    Resources resources;
    /**
     * Two-slot drawable array reused for every icon. Slot 0 holds the normal background loaded in
     * create_display, and slot 1 is replaced before each new LayerDrawable is built, so each icon
     * is the chosen symbol over that shared background.
     */
    Drawable layers[];
    LayerDrawable layerDrawable;

    /**
     * Number of diagram columns, read from row 0 of the page's type_config[4] list. It sizes every
     * per-column array and bounds the loop in Update_breaker_state.
     */
    int element_count = 0;
    /**
     * Column kind per index, taken from entry 2 of each row. Values 0 to 10 pick a layout in
     * create_display, and 2, 3, 4, 8 and 10 are the kinds with a breaker that Update_breaker_state
     * refreshes.
     */
    int columns_types[];
    /**
     * Controller and instance this page shows, narrowed to short. breaker_alarms compares them
     * with the byte values of each alarm's controller and instance.
     */
    short controller, instance;

    ListView breaker_details[];
    /**
     * Per-column text lines for the breaker's list view and tooltip. The first line is the breaker
     * name with its rating, followed by one line per matching uncleared alarm that
     * check_breaker_alarm finds.
     */
    classArrayList breaker_details_list[];
    ArrayAdapter<String> breaker_details_Adapter[];
    /**
     * Column of the power meter last tapped, copied from the tag's fourth slot by
     * power_meter_click so the animation targets that column's image. It is separate from the
     * local column array in create_display.
     */
    int column;
    /**
     * Height in pixels of one of the eight horizontal rows the page is split into. It also drives
     * icon and text sizes.
     */
    int screen_div;

    TextView distr_name;
    ListView dist_alarms;

    /**
     * Guards the one-time build. The layout listener stays registered, so without this flag every
     * later layout pass would rebuild the whole diagram.
     */
    boolean once = true;
    boolean doContinue = false;

    /**
     * Meter kind placed first in the PM_DATA array that power_meter_click sends.
     */
    int TYPE = UC_commons.alarm_types.AC_Power_Meter;
    int CNTRL = 0, INST = 0, ELEM = 0;
    /**
     * Limit value sent in PM_DATA. power_meter_click sets it to a tenth of the meter's stored
     * value, or to 1000 when that value cannot be read.
     */
    int LIMIT = 0;
    int Excep = 0;
    int counter = 0;

    /**
     * Copied from a power meter's tag by power_meter_click: the meter index, the meter controller,
     * and 1 or 0 from the vacb choice made while building the column.
     */
    int AC_distribution, pm_instance, pm_controller;

    Context context;
    TooltipWindow tipWindow;

    /**
     * Builds a page with its number in the arguments bundle, which the framework keeps and
     * restores with the fragment, so onCreate can read it even after recreation.
     */
    public static Distribution_fragment create(int pageNumber) {
        Distribution_fragment fragment = new Distribution_fragment();
        Bundle args = new Bundle();

        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns the context captured in onCreateView, so it is null until the view has been created.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }
    /**
     * Reads the page number set by create and re-arms the one-time build. getArguments is only
     * filled for instances made through create, so every page must come from that factory.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
        once = true;
    }

    /**
     * Inflates the page layout, captures the context and tooltip window, and defers building the
     * diagram until the zoomable group has a size. The wait matters because create_display divides
     * that width and height into columns and rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.distribution, container, false);

        context = getContext();
        tipWindow = new TooltipWindow(context);

        Distribution_layout = (RelativeLayout) rootView.findViewById(R.id.distribution_layout);
        zoomableViewGroup = (ZoomableViewGroup) rootView.findViewById(R.id.custom_view_group);

        Distribution_layout.setLeft(-Distribution_layout.getWidth() * mPageNumber);
        // Layout passes can arrive while the group still has zero width. The width check waits for
        // a real measure, and the once flag then limits the build to the first such pass.
        zoomableViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Build the display once, as soon as the view group has been measured
                if (zoomableViewGroup.getWidth() > 0)
                if (once) {
                    once = false;
                    create_display();
                }
            }
        });
        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Refresh hook from Fragment_interface. It refreshes only the breaker columns and the alarm
     * list, not the column layout, so a change in column count or kinds needs create_display
     * again.
     */
    @Override
    public void update_display(){
        Update_breaker_state();
    }

    /**
     * Being a non-generic type, it lets breaker_details_list be made as a plain array with new
     * classArrayList[n], which Java does not allow for ArrayList<String>.
     */
    public class classArrayList extends ArrayList<String>{}

    /**
     * Set to 1 by power_meter_click when the meter limit could not be read, else 0. It is reset on
     * every tap and sent as the last PM_DATA value.
     */
    int excep;

    // Refresh the details and states of the columns that carry a breaker
    public void Update_breaker_state() {
        // Counts the breaker-bearing columns seen so far, so the k-th such column reads row k of
        // type_config[4], the same order create_display used with breaker_index. It is local and
        // hides the field of the same name.
        int counter = 0;
        for (int i = 0; i < element_count; i++) {
            // Backgrounds are reset before the lookups because check_breaker_alarm only ever sets
            // colours. Without this reset, a colour from an alarm that has since cleared would
            // stay.
            breaker_details[i].setBackgroundColor( ContextCompat.getColor(context, R.color.transparent)  );
            breaker_image[i].setBackgroundColor( ContextCompat.getColor(context, R.color.transparent)  );

            // Clearing first keeps alarm lines from piling up across refreshes; the name line and
            // any alarm lines are added again below.
            breaker_details_list[i].clear();
            // Column kinds 0, 1, 5, 6, 7 and 9 carry no breaker and pass through untouched, with
            // their details list left empty by the clear above.
            switch (columns_types[i]) {
                case 2:
                    try{
                        // Resolves the breaker in three steps. Entry 4 of row counter gives the
                        // breaker element. type_config[1] for that element gives the name (slot 2)
                        // and the rating (slot 1). type_status[1] gives the state. A name Feed
                        // with rating 63 becomes Feed (63A).
                        int breaker_index = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(counter++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_index).get(0).get(0))[1]).intValue(), i);
                        // set_breaker runs before check_breaker_alarm so that an alarm's icon
                        // replaces the plain state icon rather than the other way round.
                        check_breaker_alarm(controller, instance, breaker_index, i);
                    } catch (Exception e) {
                    }
                    // The adapter is notified even when the lookup threw. In that case the list
                    // stays empty, unlike create_display, which adds Detail missing.
                    breaker_details_Adapter[i].notifyDataSetChanged();
                    break;
                // Same lookup as kind 2. The five breaker kinds differ only in where
                // create_display drew the breaker, not in how it is refreshed.
                case 3:
                    try{
                        int breaker_index = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(counter++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_index).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_index, i);
                    }catch(Exception e){}
                    breaker_details_Adapter[i].notifyDataSetChanged();
                    break;
                case 4:
                    try{
                        int breaker_index = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(counter++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_index).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_index, i);
                    } catch (Exception e){}
                    breaker_details_Adapter[i].notifyDataSetChanged();
                    break;
                // Kind 8 is the breaker drawn above the bus. It is refreshed the same way and
                // advances the same counter, so the row order still matches the build.
                case 8:
                    try {
                        int breaker_index = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(counter++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_index).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_index, i);
                    }catch(Exception e) {}

                    breaker_details_Adapter[i].notifyDataSetChanged();
                    break;
                case 10:
                    try {
                        int breaker_index = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(counter++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_index).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_index).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_index, i);
                    } catch (Exception e){}
                    breaker_details_Adapter[i].notifyDataSetChanged();
                    break;
            }
        }
        // Rebuilds the page's active alarm list after the breaker pass, from the current site
        // alarms of the selected type.
        breaker_alarms();
    }

    /**
     * Builds the whole diagram. Every widget of every kind is created for each column and added
     * hidden, then the switch on the column kind positions and shows only the ones that kind uses.
     * Rows come from dividing the group height by eight, and columns from a quarter of its width.
     * Three separate cursors, device_index, breaker_index and p_m_index, walk the rows of
     * type_config[4]. A column therefore reads its device, breaker or meter from the row matching
     * how many earlier columns used that part, not from row i.
     */
    public void create_display() {
        // Clears earlier views so that a second build does not stack a new diagram on top of the
        // old one.
        Distribution_layout.removeAllViews();
        int zoom_vgrp_L = zoomableViewGroup.getLeft();
        int zoom_vgrp_T = zoomableViewGroup.getTop();
        dist_alarms = new ListView(context);
        distr_name = new TextView(context);
        // Both lists are indexed by the page number. controller and instance are narrowed to
        // short, and CNTRL and INST keep int copies.
        controller = UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance = UC_commons.selected_inst_list.get(mPageNumber).shortValue();

        CNTRL = controller;
        INST = instance;
        resources = getResources();
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);

        // Row 0, entry 1, slot 1 of the page's list holds the column count. Every later row read
        // assumes the list has at least that many rows.
        element_count = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance).get(0).get(1))[1];
        int[] column = new int[element_count];
        // Four columns fit across the visible group. With a width of 1200 pixels, each column is
        // 300 wide and column i starts at i times 300.
        int col_width = zoomableViewGroup.getWidth() / 4;
        columns_types = new int[element_count];
        for (int i = 0; i < element_count; i++) {

            columns_types[i] = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance).get(i).get(2))[1];

            column[i] = i * col_width;
        }
        int positions[] = new int[8];
        // Eight rows of equal height: an 800-pixel-high group gives screen_div 100 and icon_size
        // 80 (100 / 1.25, truncated).
        screen_div = (zoomableViewGroup.getHeight() - 0) / positions.length;
        int icon_size = (int) (screen_div / 1.25);

        int T = 0;
        // Fills positions with the top of each row, positions[k] being k times screen_div, so 0,
        // 100, ..., 700 in the 800-pixel example. Row 4 is where the horizontal bus runs.
        for (int i = 0; i < positions.length; i++) {
            positions[i] += T;
            T += screen_div;
        }

        // The inner layout is one column wider than the column count, so with 5 columns of 300 it
        // is 1800 wide, beyond the 1200-pixel group.
        Distribution_layout.getLayoutParams().width = col_width * (element_count + 1);

        // Per-column widget arrays. line, line2, line3 and line4 are 4-pixel vertical connectors,
        // line9 is the horizontal bus piece, and dummy is a second distribution icon. Only
        // device_image, breaker_image, breaker_details and the meter views are kept in fields for
        // later updates.
        View line[] = new View[element_count];
        device_image = new ImageView[element_count];
        TextView device_label[] = new TextView[element_count];
        View line2[] = new View[element_count];
        ImageView dummy[] = new ImageView[element_count];
        View line3[] = new View[element_count];
        breaker_image = new ImageView[element_count];
        breaker_details = new ListView[element_count];
        breaker_details_list = new classArrayList[element_count];
        breaker_details_Adapter = new ArrayAdapter[element_count];
        View line4[] = new View[element_count];
        power_meter_image = new ImageView[element_count];
        power_meter_name = new TextView[element_count];
        View line9[] = new View[element_count];

        /*
        * SETUP UTILITY IMAGE
        * */
        ImageView utility = new ImageView(context);
        // Each view is added to the layout before its layout params are touched. addView fills in
        // default params, and before that getLayoutParams returns null.
        Distribution_layout.addView(utility);
        utility.setVisibility(View.GONE);
        utility.setImageResource(R.drawable.ac_power_meter);
        utility.getLayoutParams().height = icon_size;
        utility.getLayoutParams().width = icon_size;

        // Adapter for the list of active alarms
        arrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item_cust, active_alarms);
        // dist_alarms shows active_alarms through this adapter; breaker_alarms fills it at the end
        // of the build.
        dist_alarms.setAdapter(arrayAdapter);

        // Default x for the page title and alarm list is half the group width. Kinds 1, 7, 8 and
        // 10 move it two icons right of their device, and the last such column wins.
        float title_x = (float) (zoomableViewGroup.getWidth() / 2);

        // Separate row cursors for devices, meters and breakers, each advanced only by a column
        // kind that uses that part.
        int device_index = 0;
        int p_m_index = 0;
        int breaker_index = 0;

        for (int i = 0; i < element_count; i++) {
            line[i] = new View(context);
            Distribution_layout.addView(line[i]);
            line[i].setVisibility(View.GONE);
            // Connectors default to half a row high. Kinds that need a longer run reset the height
            // from the bus position.
            line[i].getLayoutParams().height = screen_div / 2;
            line[i].getLayoutParams().width = 4;
            line[i].setBackgroundColor(ContextCompat.getColor(context, R.color.grey));

            line2[i] = new View(context);
            Distribution_layout.addView(line2[i]);
            line2[i].setVisibility(View.GONE);
            line2[i].getLayoutParams().height = screen_div / 2;
            line2[i].getLayoutParams().width = 4;
            line2[i].setBackgroundColor(ContextCompat.getColor(context, R.color.grey));

            line4[i] = new View(context);
            Distribution_layout.addView(line4[i]);
            line4[i].setVisibility(View.GONE);
            line4[i].getLayoutParams().height = screen_div / 2;
            line4[i].getLayoutParams().width = 4;
            line4[i].setBackgroundColor(ContextCompat.getColor(context, R.color.grey));

            line3[i] = new View(context);
            Distribution_layout.addView(line3[i]);
            line3[i].setVisibility(View.GONE);
            line3[i].getLayoutParams().height = screen_div / 2;
            line3[i].getLayoutParams().width = 4;
            line3[i].setBackgroundColor(ContextCompat.getColor(context, R.color.grey));

            line9[i] = new View(context);
            Distribution_layout.addView(line9[i]);
            line9[i].setVisibility(View.VISIBLE);
            // The bus piece starts at the centre of the column's icon and runs one column width
            // right at row 4, so consecutive pieces join into one line. With icon 80 and columns
            // of 300, column 1's piece spans x 340 to 640.
            line9[i].setX(column[i] + icon_size / 2);
            line9[i].setY(positions[4]);
            line9[i].getLayoutParams().width = col_width;
            line9[i].getLayoutParams().height = 4;
            line9[i].setBackgroundColor(ContextCompat.getColor(context, R.color.grey));

            device_image[i] = new ImageView(context);
            Distribution_layout.addView(device_image[i]);
            device_image[i].setVisibility(View.GONE);
            // Each icon gets its own LayerDrawable, built from the current two slots of layers;
            // slot 1 is changed for the next icon right after.
            layers[1] = ContextCompat.getDrawable(context, R.drawable.distribution);
            layerDrawable = new LayerDrawable(layers);
            device_image[i].setImageDrawable(layerDrawable);
            device_image[i].getLayoutParams().width = icon_size;
            device_image[i].getLayoutParams().height = icon_size;

            device_label[i] = new TextView(context);
            Distribution_layout.addView(device_label[i]);
            device_label[i].setVisibility(View.GONE);
            device_label[i].setHeight(screen_div);
            device_label[i].setWidth(col_width);

            dummy[i] = new ImageView(context);
            Distribution_layout.addView(dummy[i]);
            dummy[i].setVisibility(View.GONE);
            layers[1] = ContextCompat.getDrawable(context, R.drawable.distribution);
            layerDrawable = new LayerDrawable(layers);
            dummy[i].setImageDrawable(layerDrawable);
            dummy[i].getLayoutParams().width = icon_size;
            dummy[i].getLayoutParams().height = icon_size;

            power_meter_image[i] = new ImageView(context);
            Distribution_layout.addView(power_meter_image[i]);
            power_meter_image[i].setVisibility(View.GONE);
            layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
            layerDrawable = new LayerDrawable(layers);
            power_meter_image[i].setImageDrawable(layerDrawable);
            power_meter_image[i].getLayoutParams().height = icon_size;
            power_meter_image[i].getLayoutParams().width = icon_size;

            power_meter_name[i] = new TextView(context);
            Distribution_layout.addView(power_meter_name[i]);
            power_meter_name[i].setVisibility(View.GONE);
            power_meter_name[i].setTextSize(screen_div / 50.0F);
            power_meter_name[i].setHeight(screen_div);
            power_meter_name[i].setWidth(col_width);

            breaker_image[i] = new ImageView(context);
            Distribution_layout.addView(breaker_image[i]);
            breaker_image[i].setVisibility(View.GONE);
            breaker_image[i].setImageResource(R.drawable.breaker_open_white);
            breaker_image[i].getLayoutParams().height = icon_size;
            breaker_image[i].getLayoutParams().width = icon_size;
            // The column index is stored as the tag so that the shared click code can find this
            // column's details list.
            breaker_image[i].setTag(i);
            breaker_image[i].setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Joins the column's details lines with CRLF. full_text is true when there is
                    // more than the name line, which is the case once at least one alarm line was
                    // added.
                    int index = (Integer) v.getTag();
                    String message = "";
                    for (int i = 0; i < breaker_details_list[index].size(); i++) {
                        message += breaker_details_list[index].get(i)+"\r\n";
                    }
                    boolean full_text = breaker_details_list[index].size()>1;
                    // A tap while a tooltip is already shown does nothing. The zoom group's scale
                    // and translate matrices are passed to TooltipWindow with the anchor view.
                    if (!tipWindow.isTooltipShown()){
                        tipWindow.showToolTip(
                                v,
                                message,
                                full_text,
                                zoomableViewGroup.getmScaleMatrix(),
                                zoomableViewGroup.getmTranslateMatrix());
                    }
                }
            });

            breaker_details[i] = new ListView(context);
            Distribution_layout.addView(breaker_details[i]);
            breaker_details[i].setVisibility(View.GONE);
            // The details list is 80 percent of a column wide, e.g. 240 for a 300-pixel column,
            // and sits right of the breaker icon when shown.
            breaker_details[i].getLayoutParams().width = (int) (col_width * 0.8f);
            breaker_details[i].setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            breaker_details_list[i] = new classArrayList();

            breaker_details_Adapter[i] = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, breaker_details_list[i]){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    TextView textView = (TextView) v.findViewById(android.R.id.text1);
                    // Sizes each line from the row height at screen_div / 50 in dip, so a row of
                    // 600 pixels gives 12 dip text.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, screen_div / 50.0F);
                    return v;
                }
            };
            breaker_details[i].setAdapter(breaker_details_Adapter[i]);

            // Selects which power meter fields and alarm info lists are used
            boolean vacb;
            // vacb is true when row 0, entry 0 holds 0. A meter then takes its index from entry 5
            // and its controller from entry 8, and its name from alarms_info[8]. Otherwise entries
            // 6 and 7 and alarms_info[9] are used. The choice travels in the meter tag as 1 or 0.
            if ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance).get(0).get(0))[1] == 0) {
                vacb = true;
            } else {
                vacb = false;
            }

            // The last column has no connector to a next column
            if (i >= element_count - 1) {
                line9[i].setVisibility(View.INVISIBLE);
            }

            // Kinds 1, 7, 8 and 10 stand above the bus with their label near the top. Kinds 2, 3,
            // 4, 6 and 9 hang below it, and kind 5 sits on it. Kind 0 leaves the column empty
            // apart from its bus piece.
            switch (columns_types[i]) {
                case 0: {
                    new LinearLayout(context);
                    break;
                }
                // Device above a power meter, both above the bus. The device sits at row 2 with
                // its label half an icon into row 1, a connector runs under the device, the meter
                // sits at row 3, and line4 runs from the meter down to the bus.
                case 1: {
                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[2]);

                    // Entry 3 of the device cursor's row gives the device element, which is used
                    // to look up the device's name and kind in type_config[13].
                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    // type_config[13] may be empty. The icon then falls back to kind 0 and the
                    // label gets no text.
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    // title_x follows this device at two icons right of its left edge, e.g. 460
                    // for column 1 with icon 80.
                    title_x = device_image[i].getX() + icon_size * 2;
                    device_label[i].setY(positions[1] + icon_size / 2);
                    device_label[i].setWidth(icon_size);

                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[2] + icon_size);

                    power_meter_image[i].setX(column[i]);
                    power_meter_image[i].setY(positions[3]);

                    line4[i].setX(column[i] + icon_size / 2);
                    line4[i].setY(positions[3] + icon_size);
                    // line4 is stretched from the meter's bottom to the bus. With row 3 at 300,
                    // icon 80 and the bus at 400, it is 20 pixels high. This relies on line9
                    // having been positioned before the switch.
                    line4[i].getLayoutParams().height = (int) (line9[i].getY() - line4[i].getY());

                    int pm_index;
                    int pm_controller;
                    String pm_name;
                    if (vacb) {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(5))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(8))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(pm_controller).get(pm_index).alarm_type_name;
                    } else {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(6))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(7))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[9].get(pm_controller).get(pm_index).alarm_type_name;
                    }
                    // The meter cursor moves only after both the index and the controller were
                    // read from the same row.
                    p_m_index++;
                    power_meter_name[i].setText(pm_name);
                    power_meter_name[i].setX(column[i]);
                    power_meter_name[i].setY(positions[3] + icon_size);

                    // The tag packs {meter index, meter controller, vacb flag, column}, the order
                    // power_meter_click unpacks.
                    power_meter_image[i].setTag(new int[]{pm_index, pm_controller, (vacb ? 1 : 0), i});
                    power_meter_image[i].setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            power_meter_click((int[])v.getTag());
                        }
                    });

                    power_meter_name[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    line[i].setVisibility(View.VISIBLE);
                    power_meter_image[i].setVisibility(View.VISIBLE);
                    line4[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    // Moved to the end of the child order so the meter icon draws over views added
                    // after it, such as the breaker image and details list.
                    power_meter_image[i].bringToFront();
                    break;
                }
                // Breaker then device below the bus. line3 drops from the bus, the breaker sits
                // half a row under it with its details list to the right, then come a short
                // connector and the device with its label underneath.
                case 2: {
                    line3[i].setX(column[i] + icon_size / 2);
                    line3[i].setY(positions[4]);

                    breaker_image[i].setX(column[i]);
                    breaker_image[i].setY(positions[4] + screen_div / 2);
                    // The details list is offset 8 pixels right of the icon centre and 8 pixels
                    // above its middle, e.g. x 348 and y 482 for column 1 with icon 80 and breaker
                    // top 450.
                    breaker_details[i].setX(column[i] + icon_size / 2 + 8);
                    breaker_details[i].setY(breaker_image[i].getY() + icon_size/2 - 8);

                    // A failed lookup adds Detail missing instead of the name, so the tooltip
                    // always has at least one line. The breaker cursor advances only if the
                    // failure came after the row index was taken.
                    try{
                        int breaker_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(breaker_index++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_element).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_element, i);
                    } catch (Exception e) {
                        breaker_details_list[i].add("Detail missing");
                    }
                    breaker_details_Adapter[i].notifyDataSetChanged();

                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[5] + icon_size / 4);

                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[5] + screen_div / 2);

                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    device_label[i].setY(device_image[i].getY() + icon_size);

                    line3[i].setVisibility(View.VISIBLE);
                    breaker_image[i].setVisibility(View.VISIBLE);
                    breaker_details[i].setVisibility(View.VISIBLE);
                    line[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    // The details list is raised so its text draws over views added later, such as
                    // the next column's connectors.
                    breaker_details[i].bringToFront();
                    break;
                }
                // Breaker, power meter and device stacked below the bus in rows 4, 5 and 6. The
                // meter name goes under the meter, and both the details list and the meter icon
                // are raised.
                case 3: {
                    line3[i].setX(column[i] + icon_size / 2);
                    line3[i].setY(positions[4]);

                    breaker_image[i].setX(column[i]);
                    breaker_image[i].setY(positions[4] + screen_div / 2);
                    breaker_details[i].setX(column[i] + icon_size / 2 + 8);
                    breaker_details[i].setY(breaker_image[i].getY() + icon_size/2 - 8);

                    try{
                        int breaker_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(breaker_index++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_element).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_element, i);
                    } catch (Exception e) {
                        breaker_details_list[i].add("Detail missing");
                    }
                    breaker_details_Adapter[i].notifyDataSetChanged();

                    line4[i].setX(column[i] + icon_size / 2);
                    line4[i].setY(positions[5] + icon_size / 4);

                    power_meter_image[i].setX(column[i]);
                    power_meter_image[i].setY(positions[5] + screen_div / 2);

                    int pm_index;
                    int pm_controller;
                    String pm_name;
                    if (vacb) {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(5))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(8))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(pm_controller).get(pm_index).alarm_type_name;
                    } else {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(6))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(7))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[9].get(pm_controller).get(pm_index).alarm_type_name;
                    }
                    p_m_index++;
                    power_meter_name[i].setText(pm_name);
                    power_meter_name[i].setX(column[i]);
                    power_meter_name[i].setY(positions[5] + icon_size + screen_div / 2);
                    power_meter_image[i].setTag(new int[]{pm_index, pm_controller, (vacb ? 1 : 0), i});
                    power_meter_image[i].setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            power_meter_click((int[])v.getTag());
                        }
                    });

                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[6]);

                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[6] + screen_div / 2);

                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    device_label[i].setY(device_image[i].getY() + icon_size);

                    line3[i].setVisibility(View.VISIBLE);
                    breaker_image[i].setVisibility(View.VISIBLE);
                    breaker_details[i].setVisibility(View.VISIBLE);
                    line4[i].setVisibility(View.VISIBLE);
                    power_meter_image[i].setVisibility(View.VISIBLE);
                    power_meter_name[i].setVisibility(View.VISIBLE);
                    line[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    breaker_details[i].bringToFront();
                    power_meter_image[i].bringToFront();
                    break;
                }
                // Four parts below the bus: the breaker in row 4, a plain distribution icon
                // (dummy) in row 5, the meter in row 6 and the device in row 7, each joined by a
                // half-row connector.
                case 4: {
                    line3[i].setX(column[i] + icon_size / 2);
                    line3[i].setY(positions[4]);

                    breaker_image[i].setX(column[i]);
                    breaker_image[i].setY(positions[4] + screen_div / 2);

                    breaker_details[i].setX(column[i] + icon_size / 2 + 8);
                    breaker_details[i].setY(breaker_image[i].getY() + icon_size/2 - 8);

                    try{
                        int breaker_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(breaker_index++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_element).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_element, i);
                    } catch (Exception e) {
                        breaker_details_list[i].add("Detail missing");
                    }
                    breaker_details_Adapter[i].notifyDataSetChanged();

                    line2[i].setX(column[i] + icon_size / 2);
                    line2[i].setY(positions[5] + icon_size / 4);

                    // dummy keeps the distribution symbol set when it was created and gets no
                    // click handler or data lookup.
                    dummy[i].setX(column[i]);
                    dummy[i].setY(positions[5] + screen_div / 2);

                    line4[i].setX(column[i] + icon_size / 2);
                    line4[i].setY(positions[6]);

                    power_meter_image[i].setX(column[i]);
                    power_meter_image[i].setY(positions[6] + screen_div / 2);

                    int pm_index;
                    int pm_controller;
                    String pm_name;
                    if (vacb) {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(5))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(8))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(pm_controller).get(pm_index).alarm_type_name;
                    } else {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(6))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(7))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[9].get(pm_controller).get(pm_index).alarm_type_name;
                    }
                    p_m_index++;
                    power_meter_name[i].setText(pm_name);
                    power_meter_name[i].setX(column[i]);
                    power_meter_name[i].setY(positions[6] + icon_size + screen_div / 2);
                    power_meter_image[i].setTag(new int[]{pm_index, pm_controller, (vacb ? 1 : 0), i});
                    power_meter_image[i].setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            power_meter_click((int[])v.getTag());
                        }
                    });

                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[7]);

                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[7] + screen_div / 2);

                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    device_label[i].setY(device_image[i].getY() + icon_size);

                    line3[i].setVisibility(View.VISIBLE);
                    breaker_image[i].setVisibility(View.VISIBLE);
                    breaker_details[i].setVisibility(View.VISIBLE);
                    line2[i].setVisibility(View.VISIBLE);
                    dummy[i].setVisibility(View.VISIBLE);
                    line4[i].setVisibility(View.VISIBLE);
                    power_meter_image[i].setVisibility(View.VISIBLE);
                    power_meter_name[i].setVisibility(View.VISIBLE);
                    line[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    breaker_details[i].bringToFront();
                    break;
                }
                // Only a power meter, centred on the bus. It starts half an icon above row 4, and
                // its name is placed half an icon below row 4.
                case 5: {
                    power_meter_image[i].setX(column[i]);
                    power_meter_image[i].setY(positions[4] - icon_size / 2);

                    int pm_index;
                    int pm_controller;
                    String pm_name;
                    if (vacb) {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(5))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(8))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(pm_controller).get(pm_index).alarm_type_name;
                    } else {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(6))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(7))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[9].get(pm_controller).get(pm_index).alarm_type_name;
                    }
                    p_m_index++;
                    power_meter_name[i].setText(pm_name);
                    power_meter_name[i].setX(column[i]);
                    power_meter_name[i].setY(positions[4] + icon_size / 2);
                    power_meter_image[i].setTag(new int[]{pm_index, pm_controller, (vacb ? 1 : 0), i});
                    power_meter_image[i].setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            power_meter_click((int[])v.getTag());
                        }
                    });

                    power_meter_image[i].setVisibility(View.VISIBLE);
                    power_meter_name[i].setVisibility(View.VISIBLE);
                    power_meter_image[i].bringToFront();
                    break;
                }
                // Only a device hung under the bus: a connector from row 4, the device half a row
                // lower, and the label beneath it.
                case 6: {
                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[4]);

                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[4] + screen_div / 2);

                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    device_label[i].setY(device_image[i].getY() + icon_size);
                    line[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    break;
                }
                // Device standing above the bus at row 3, with its label near the top. The
                // connector runs from the device's bottom to 4 pixels past the bus, covering the
                // bus's 4-pixel thickness.
                case 7: {
                    if ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance).get(0).get(0))[1] == 0) {
                        layers[1] = ContextCompat.getDrawable(context, R.drawable.dc_power_meter);
                        layerDrawable = new LayerDrawable(layers);
                        device_image[i].setImageDrawable(layerDrawable);
                    } else {
                        layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                        layerDrawable = new LayerDrawable(layers);
                        device_image[i].setImageDrawable(layerDrawable);
                    }
                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[3]);

                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    title_x = device_image[i].getX() + icon_size * 2;
                    device_label[i].setY(positions[1] + icon_size / 2);
                    device_label[i].setWidth(icon_size);

                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[3] + icon_size);
                    // With row 3 at 300, icon 80 and the bus at 400, the connector starts at 380
                    // and is 24 high.
                    line[i].getLayoutParams().height = (int) (line9[i].getY() - line[i].getY() + 4);

                    line[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    break;
                }
                // Device at row 2 above a breaker at row 3, both above the bus. line joins the
                // device to the breaker, and line3 joins the breaker to the bus.
                case 8: {
                    if ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance).get(0).get(0))[1] == 0) {
                        layers[1] = ContextCompat.getDrawable(context, R.drawable.dc_power_meter);
                        layerDrawable = new LayerDrawable(layers);
                        device_image[i].setImageDrawable(layerDrawable);
                    } else {
                        layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                        layerDrawable = new LayerDrawable(layers);
                        device_image[i].setImageDrawable(layerDrawable);
                    }
                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[2]);

                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    title_x = device_image[i].getX() + icon_size * 2;
                    device_label[i].setY(positions[1] + icon_size / 2);
                    device_label[i].setWidth(icon_size);

                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[2] + icon_size);
                    // Sized to end at the breaker's top: with row 2 at 200 and icon 80, it starts
                    // at 280 and is 20 high.
                    line[i].getLayoutParams().height = (int) (positions[3] - line[i].getY());

                    breaker_image[i].setX(column[i]);
                    breaker_image[i].setY(positions[3]);

                    breaker_details[i].setX(column[i] + icon_size / 2 + 8);
                    breaker_details[i].setY(breaker_image[i].getY() + icon_size/2 - 8);

                    line3[i].setX(column[i] + icon_size / 2);
                    line3[i].setY(positions[3] + icon_size);
                    // Runs from the breaker's bottom through the bus, 380 to 404 in the same
                    // example.
                    line3[i].getLayoutParams().height = (int) (line9[i].getY() - line3[i].getY() + 4);

                    try{
                        int breaker_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(breaker_index++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_element).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_element, i);
                    } catch (Exception e) {
                        breaker_details_list[i].add("Detail missing");
                    }
                    breaker_details_Adapter[i].notifyDataSetChanged();

                    line[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    line3[i].setVisibility(View.VISIBLE);
                    breaker_image[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    breaker_details[i].setVisibility(View.VISIBLE);
                    breaker_details[i].bringToFront();
                    break;
                }
                // Meter then device below the bus, with the meter in row 4 and the device in row
                // 5; line4 drops from the bus to the meter.
                case 9: {
                    line4[i].setX(column[i] + icon_size / 2);
                    line4[i].setY(positions[4]);

                    power_meter_image[i].setX(column[i]);
                    power_meter_image[i].setY(positions[4] + screen_div / 2);

                    int pm_index;
                    int pm_controller;
                    String pm_name;
                    if (vacb) {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(5))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(8))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(pm_controller).get(pm_index).alarm_type_name;
                    } else {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(6))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(7))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[9].get(pm_controller).get(pm_index).alarm_type_name;
                    }
                    p_m_index++;
                    power_meter_name[i].setText(pm_name);
                    power_meter_name[i].setX(column[i]);
                    power_meter_name[i].setY(positions[4] + icon_size / 2);
                    power_meter_image[i].setTag(new int[]{pm_index, pm_controller, (vacb ? 1 : 0), i});
                    power_meter_image[i].setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            power_meter_click((int[])v.getTag());
                        }
                    });

                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[5] + icon_size / 4);

                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[5] + screen_div / 2);

                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    device_label[i].setY(device_image[i].getY() + icon_size);

                    line4[i].setVisibility(View.VISIBLE);
                    power_meter_image[i].setVisibility(View.VISIBLE);
                    power_meter_name[i].setVisibility(View.VISIBLE);
                    line[i].setVisibility(View.VISIBLE);
                    device_image[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    power_meter_image[i].bringToFront();
                    break;
                }
                // The tallest column above the bus: the device at row 1 with its label in row 0,
                // the meter at row 2 and the breaker at row 3, joined to the bus by line3.
                case 10: {
                    device_image[i].setX(column[i]);
                    device_image[i].setY(positions[1]);

                    int device_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(device_index++)).get(3))[1];
                    int device_type;
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].size() > 0) {
                        device_type = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(1))[1];
                        device_label[i].setText((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[13].get(controller).get(device_element).get(0).get(0))[2]);
                    } else {
                        device_type = 0;
                    }
                    device_icon_image(device_type, i);

                    device_label[i].setX(column[i]);
                    title_x = device_image[i].getX() + icon_size * 2;
                    device_label[i].setY(positions[0] + icon_size / 2);
                    device_label[i].setWidth(icon_size);

                    line[i].setX(column[i] + icon_size / 2);
                    line[i].setY(positions[1] + icon_size);

                    power_meter_image[i].setX(column[i]);
                    power_meter_image[i].setY(positions[2]);

                    line4[i].setX(column[i] + icon_size / 2);
                    line4[i].setY(positions[2] + icon_size);
                    // line4 reaches from the meter's bottom to the bus and passes behind the
                    // breaker: 280 to 400 in the 100-pixel-row example, so 120 high.
                    line4[i].getLayoutParams().height = (int) (line9[i].getY() - line4[i].getY());

                    int pm_index;
                    int pm_controller;
                    String pm_name;
                    if (vacb) {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(5))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(8))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(pm_controller).get(pm_index).alarm_type_name;
                    } else {
                        pm_index = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(6))[1];
                        pm_controller = (Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4]
                                .get(controller)
                                .get(instance)
                                .get(p_m_index)
                                .get(7))[1];
                        pm_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[9].get(pm_controller).get(pm_index).alarm_type_name;
                    }
                    p_m_index++;

                    power_meter_name[i].setText(pm_name);
                    power_meter_name[i].setX(column[i]);
                    power_meter_name[i].setY(positions[2] + icon_size);

                    power_meter_image[i].setTag(new int[]{pm_index, pm_controller, (vacb ? 1 : 0), i});
                    power_meter_image[i].setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            power_meter_click((int[])v.getTag());
                        }
                    });

                    breaker_image[i].setX(column[i]);
                    breaker_image[i].setY(positions[3]);

                    breaker_details[i].setX(column[i] + icon_size / 2 + 8);
                    breaker_details[i].setY(breaker_image[i].getY() + icon_size/2 - 8);

                    line3[i].setX(column[i] + icon_size / 2);
                    line3[i].setY(positions[3] + icon_size);
                    line3[i].getLayoutParams().height = (int) (line9[i].getY() - line3[i].getY() + 4);

                    try{
                        int breaker_element = (Integer) ((Object[]) ((ArrayList) ((ArrayList) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[4].get(controller).get(instance)).get(breaker_index++)).get(4))[1];
                        breaker_details_list[i].add((String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(0))[2] + " (" + ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[1].get(controller).get(breaker_element).get(0).get(1))[1]).intValue() + "A)");
                        set_breaker(((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[1].get(controller).get(breaker_element).get(0).get(0))[1]).intValue(), i);
                        check_breaker_alarm(controller, instance, breaker_element, i);
                    } catch (Exception e) {
                        breaker_details_list[i].add("Detail missing");
                    }
                    breaker_details_Adapter[i].notifyDataSetChanged();

                    device_image[i].setVisibility(View.VISIBLE);
                    line[i].setVisibility(View.VISIBLE);
                    power_meter_image[i].setVisibility(View.VISIBLE);
                    power_meter_name[i].setVisibility(View.VISIBLE);
                    line4[i].setVisibility(View.VISIBLE);
                    device_label[i].setVisibility(View.VISIBLE);
                    line3[i].setVisibility(View.VISIBLE);
                    breaker_image[i].setVisibility(View.VISIBLE);
                    breaker_details[i].setVisibility(View.VISIBLE);
                    breaker_details[i].bringToFront();
                    power_meter_image[i].bringToFront();
                    break;
                }
            }
        }

        // Add utility symbol after the end of the horizontal line
        layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
        // After the loop, slot 1 is replaced by the utility symbol. With more than one column, the
        // utility view is moved right of the last column's icon at row 2.
        layerDrawable = new LayerDrawable(layers);
        utility.setImageDrawable(layerDrawable);
        if (element_count > 1) {
            utility.setVisibility(View.INVISIBLE);
            utility.setX((float) column[element_count-1]+icon_size);
            utility.setY((float) positions[2]);
        }

        // The title and alarm list are added last, so they draw above the diagram. They share the
        // x chosen by the last column standing above the bus, and the list starts one icon height
        // from the top.
        Distribution_layout.addView(distr_name);
        distr_name.setX(title_x);
        // The title is the alarm type name stored for this controller and instance under the
        // currently selected alarm type.
        distr_name.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).alarm_type_name);

        Distribution_layout.addView(dist_alarms);
        dist_alarms.setX(title_x);
        dist_alarms.setY(icon_size);

        // Fills the alarm list once now; later refreshes come through Update_breaker_state.
        breaker_alarms();

    }

    /**
     * Handles a meter tap: unpacks the tag, reads the meter's limit, spins the icon and opens
     * power_meter once the spin ends. The field column is set here because the animation uses it.
     */
    private void power_meter_click(int[] data) {
        pm_instance = data[0];
        pm_controller = data[1];
        AC_distribution = data[2];
        column = data[3];
        LIMIT = 100;
        excep = 0;
        try{
            // The limit is slot 1 of entry 3 in the meter's type_status[8] record divided by 10
            // with integer division, so a stored 2505 gives 250. Any exception, from a missing
            // record to a wrong cast, lands in the catch.
            LIMIT = ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[8].get(pm_controller).get(pm_instance).get(0).get(3))[1]).intValue()/10;
        }catch(Exception e){
            // Fallback when the limit cannot be read. excep becomes 1, and both values go out in
            // PM_DATA.
            LIMIT = 1000;
            excep = 1;
        }

        //animation section on button click
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, power_meter_image[column].getMeasuredWidth()/2,power_meter_image[column].getMeasuredHeight()/2);
        // One full turn in 150 ms about the icon's measured centre, e.g. pivot 40, 40 for an
        // 80-pixel icon. A full turn ends at the start angle, so keeping the end state leaves the
        // icon upright.
        rotateAnimation.setDuration(150);
        rotateAnimation.setFillAfter(true);
        power_meter_image[column].startAnimation(rotateAnimation);
        // open the power meter screen when the animation ends
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Launched from the animation's end, so the new activity opens only after the spin
                // has played. The meter values come from the fields that power_meter_click set
                // just before.
                Intent intent = new Intent(getActivity(), power_meter.class);
                // The receiver gets PM_DATA as a positional array: {TYPE, meter controller, meter
                // index, ELEM, LIMIT, excep}. TYPE is the AC meter's 8 and ELEM stays 0.
                intent.putExtra("PM_DATA",new int[]{TYPE, pm_controller, pm_instance, ELEM, LIMIT, excep});
                startActivity(intent);
            }
        });

    }

    // Select the image to represent the device selected
    private void device_icon_image(double device, int raw_column) {
        // Maps a device kind to its symbol and places it over the shared background in
        // device_image[raw_column]. Kinds 0 to 20 and 23 have a symbol. For any other value, slot
        // 1 is left as it was, so the icon repeats whatever symbol was loaded into layers last.
        // The value arrives as an int widened to double, so the equality tests are exact.
        final double dev = device;
        if (dev == 0) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.universal_controller);
        } else if (dev == 1) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
        } else if (dev == 2) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
        } else if (dev == 3) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.change_over);
        } else if (dev == 4) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.distribution);
        } else if (dev == 5) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.hvac);
        } else if (dev == 6) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.ups);
        } else if (dev == 7) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.rectifier);
        } else if (dev == 8) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
        } else if (dev == 9) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.dc_power_meter);
        } else if (dev == 10) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.battery);
        } else if (dev == 11) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.mobile_generator);
        } else if (dev == 12) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.building_management);
        } else if (dev == 13) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.fire);
        } else if (dev == 14) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.temperature_humidity);
        } else if (dev == 15) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.water);
        } else if (dev == 16) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.security);
        } else if (dev == 17) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.door);
        } else if (dev == 18) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.motion);
        } else if (dev == 19) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.inverter);
        } else if (dev == 20) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.fuel);
        } else if (dev == 23) {
            layers[1] = ContextCompat.getDrawable(context, R.drawable.solar);
        }
        // A fresh LayerDrawable is built per call, so different columns never hold the same
        // LayerDrawable object.
        layerDrawable = new LayerDrawable(layers);
        device_image[raw_column].setImageDrawable(layerDrawable);
    }

    /**
     * Rebuilds the page's active alarm list from the site alarms of the selected alarm type. It
     * adds a header line, then the name of every alarm for this controller and instance whose
     * element is 0 and which passes the filters below.
     */
    private void breaker_alarms()
    {
        active_alarms.clear();
        active_alarms.add("Active alarms:");
        for (int i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); i++) {
            // Controller and instance are compared as bytes against the short fields. Only element
            // 0 alarms count here; breaker alarms are painted by check_breaker_alarm from the
            // separate distribution alarm list.
            if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_controller.byteValue() == controller) &&
                    (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_instance.byteValue() == instance) && (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_element == 0)) {
                short alarm_priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_priority;
                // An alarm is listed while alarm_cleared is below 100 and its priority indexes
                // into alarm_priorities_colors. Priority 4 is listed only for MPT_user, so a
                // priority 4 alarm is hidden from every other user level.
                if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_cleared < 100) && (alarm_priority < UC_commons.alarm_priorities_colors.length) && ((UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) || (alarm_priority != 4))) {
                    // The text comes from alarm_names for the selected type, indexed by the alarm
                    // id.
                    active_alarms.add(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(i).alarm_BMS_id.byteValue()]);
                }
            }
        }
        // One notify after the whole rebuild updates dist_alarms, including the header line, which
        // is always present.
        arrayAdapter.notifyDataSetChanged();
    }
    /**
     * Paints one breaker column from the site's distribution alarms. Every alarm with the same
     * controller and element as the breaker and an alarm_cleared of 0 is applied in list order.
     * Its priority colours the details list, its id picks the breaker icon, and its name is
     * appended as a details line. The instance argument is not part of the match. Later matches
     * overwrite the colour and icon of earlier ones.
     */
    private void check_breaker_alarm(short controller, short instance, int element, int raw_column) {

        for (int i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_distribution_alarms.size(); i++)
        {
            byte alarm_controller = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_distribution_alarms.get(i).alarm_BMS_controller;
            byte alarm_instance = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_distribution_alarms.get(i).alarm_BMS_instance.byteValue();
            byte alarm_element = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_distribution_alarms.get(i).alarm_BMS_element;
            byte alarm_id = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_distribution_alarms.get(i).alarm_BMS_id;
            byte alarm_priority = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_distribution_alarms.get(i).alarm_priority;
            byte alarm_cleared = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_distribution_alarms.get(i).alarm_cleared;

            // alarm_cleared must be exactly 0 here, unlike breaker_alarms, which lists any value
            // under 100.
            if (alarm_controller == controller && alarm_element == element && alarm_cleared == 0)
            {
                int raw_column_selected = raw_column;
                // Guards the array index. A column beyond the arrays is reported in a long Toast
                // with both numbers instead of being painted.
                if (raw_column_selected < breaker_image.length) {
                    // Priority colours: 4 is dark red shown only to MPT_user, 3 red, 2 and 1
                    // orange, 0 dark blue, and anything else grey. For priority 4 with another
                    // user level, the background stays as it was.
                    if (alarm_priority == 4) {
                        if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {
                            breaker_details[raw_column_selected].setBackgroundColor(ContextCompat.getColor(context, R.color.darkred));
                        }
                    } else if (alarm_priority == 3) {
                        breaker_details[raw_column_selected].setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                    } else if (alarm_priority == 2) {
                        breaker_details[raw_column_selected].setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                    } else if (alarm_priority == 1) {
                        breaker_details[raw_column_selected].setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                    } else if (alarm_priority == 0) {
                        breaker_details[raw_column_selected].setBackgroundColor(ContextCompat.getColor(context, R.color.darkblue));
                    } else {
                        breaker_details[raw_column_selected].setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
                    }
                    // Ids 0 and 1 change nothing and add no line. Id 2 always shows a red open
                    // breaker. Ids 3, 7 and 8 show an open breaker and id 4 a closed one, tinted
                    // by priority: 3 red, 2 orange, 1 yellow, 0 blue, 4 red for MPT_user only,
                    // others white. Any other id gets a red background behind the icon. Every id
                    // from 2 up adds its name to the details list, priority 4 included, even when
                    // the icon is left unchanged.
                    switch (alarm_id) {
                        case 0:
                        case 1:
                            break;
                        case 2:
                            breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_red);
                            breaker_details_list[raw_column_selected].add(UC_commons.alarm_names[UC_commons.selected_alarm_type][alarm_id]);
                            break;
                        case 3:
                            if (alarm_priority == 4) {
                                if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {
                                    breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_red);
                                }
                            } else if (alarm_priority == 3) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_red);
                            } else if (alarm_priority == 2) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_orange);
                            } else if (alarm_priority == 1) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_yellow);
                            } else if (alarm_priority == 0) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_blue);
                            } else {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_white);
                            }
                            breaker_details_list[raw_column_selected].add(UC_commons.alarm_names[UC_commons.selected_alarm_type][alarm_id]);
                            break;
                        case 4:
                            if (alarm_priority == 4) {
                                if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {
                                    breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_close_red);
                                }
                            } else if (alarm_priority == 3) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_close_red);
                            } else if (alarm_priority == 2) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_close_orange);
                            } else if (alarm_priority == 1) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_close_yellow);
                            } else if (alarm_priority == 0) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_close_blue);
                            } else {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_close_white);
                            }
                            breaker_details_list[raw_column_selected].add(UC_commons.alarm_names[UC_commons.selected_alarm_type][alarm_id]);
                            break;
                        case 7:
                            if (alarm_priority == 4) {
                                if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {
                                    breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_red);
                                }
                            } else if (alarm_priority == 3) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_red);
                            } else if (alarm_priority == 2) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_orange);
                            } else if (alarm_priority == 1) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_yellow);
                            } else if (alarm_priority == 0) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_blue);
                            } else {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_white);
                            }
                            breaker_details_list[raw_column_selected].add(UC_commons.alarm_names[UC_commons.selected_alarm_type][alarm_id]);
                            break;
                        case 8:
                            if (alarm_priority == 4) {
                                if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user) {
                                    breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_red);
                                }
                            } else if (alarm_priority == 3) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_red);
                            } else if (alarm_priority == 2) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_orange);
                            } else if (alarm_priority == 1) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_yellow);
                            } else if (alarm_priority == 0) {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_blue);
                            } else {
                                breaker_image[raw_column_selected].setImageResource(R.drawable.breaker_open_white);
                            }
                            breaker_details_list[raw_column_selected].add(UC_commons.alarm_names[UC_commons.selected_alarm_type][alarm_id]);
                            break;
                        default:
                            breaker_image[raw_column_selected].setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                            breaker_details_list[raw_column_selected].add(UC_commons.alarm_names[UC_commons.selected_alarm_type][alarm_id]);
                            break;
                    }
                    // Notified per matching alarm so the list view and the tooltip text show the
                    // added lines.
                    breaker_details_Adapter[raw_column_selected].notifyDataSetChanged();
                } else {
                    Toast.makeText(context,"Alarm_elem: " + raw_column_selected + " but breaker_image[" + breaker_image.length + "]",Toast.LENGTH_LONG).show();

                }
            }
        }
    }
    /**
     * Sets a breaker column's icon from its state value: 0, 3 and 5 give a red open breaker, 1 a
     * white open one, 2 a white closed one, and 4 a red closed one. Other values leave the icon as
     * it was, which on the first build is the white open breaker set at creation.
     */
    private void set_breaker(double breaker_state, int column) {

        // Logs every call at error level under the tag distribution, with the column and the
        // state.
        Log.e("distribution","breaker_image col = "+column+", breaker_state = "+breaker_state);
        if (breaker_state == 0) {
            breaker_image[column].setImageResource(R.drawable.breaker_open_red);
        } else if (breaker_state == 1) {
            breaker_image[column].setImageResource(R.drawable.breaker_open_white);
        } else if (breaker_state == 2) {
            breaker_image[column].setImageResource(R.drawable.breaker_close_white);
        } else if (breaker_state == 5) {
            breaker_image[column].setImageResource(R.drawable.breaker_open_red);
        } else if (breaker_state == 3) {
            breaker_image[column].setImageResource(R.drawable.breaker_open_red);
        } else if (breaker_state == 4) {
            breaker_image[column].setImageResource(R.drawable.breaker_close_red);
        }
    }

}
