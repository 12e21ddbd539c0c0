/*
 * Shows one building's map image for the selected site and alarm type, places a coloured icon on
 * it for each selected controller/instance located in that building, and lists that sensor type's
 * active alarms beneath the map. The bitmap comes from app-private storage, a bundled demo
 * drawable, or a background download. onCreateView hands it to a layout callback, setup_display,
 * which builds the icons once the scroll view has a width. Tapping an icon shows a tooltip with
 * averages and alarms. Long-pressing opens a menu for graphs, a polled realtime meter, door,
 * pepper-spray or camera actions, or deleting the stored map. All data is read from shared
 * UC_commons state, and the icon pressed last is remembered in the static detail array that the
 * action methods read later.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.Activities.TooltipWindow;
import kva.co.za.mobile_BMS.BMS_models.PDU;
import kva.co.za.mobile_BMS.BMS_models.Temperature_Humidity;
import kva.co.za.mobile_BMS.GPSTracker;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * Each instance is bound to one entry of UC_commons.building_nr_list through its page number.
 * Nearly everything else is read from UC_commons when it is needed, so what the page shows
 * reflects that shared state at the moment setup_display or update_display runs.
 */
public class Map_location_fragment extends Fragment implements Fragment_interface{
    /**
     * Key for the page number in the arguments bundle; onCreate reads it back from there, so the
     * page number survives the framework recreating the fragment, which the directly assigned
     * field alone would not.
     */
    public static final String ARG_PAGE = "page";
    private static final String TAG = "MAP_LOCATION_FRAGMENT";
    Context context;
    private int mPageNumber;
    ScrollView map_scrollview;
    ImageView map_image;
    TextView map_title,map_realtime_text,map_long_click,map_realtime_status;
    TableLayout map_alarms;
    TableLayout map_realtime_value;
    RelativeLayout map_location_layout;
    Bitmap map_bitmap;
    PopupWindow site_popupWindow;
    Button map_alarm_history;
    Drawable[] layers;
    /**
     * Becomes true in setup_display as soon as one selected sensor belongs to this page's
     * building; onCreateView resets it so a rebuilt view starts without icons.
     */
    boolean has_icons=false;
    /**
     * Gate for the realtime poll: the realtime menu button sets it and stop_meter clears it; a
     * timer tick that finds it false stops the meter instead of starting another read.
     */
    boolean doContinue = true;
    /**
     * Counts consecutive polls whose realtime data was missing, disconnected or older than a day;
     * it is shown in brackets in the status line and reset to 0 on fresh data.
     */
    int counter = 0;
    /**
     * Bitmap width divided by height, used to turn the layout width into the displayed image
     * height for icon y positions; a 1000x500 bitmap gives 2.0, so an 800 px wide layout maps y
     * onto 400 px.
     */
    double aspect_r;
    /**
     * width and height are the layout's size in view pixels for icon placement; o_width and
     * o_height are the bitmap's own pixel size, used for the heat map drawn into the bitmap.
     */
    int height, width,o_height,o_width;
    View anchor_view;
    Toast toast;
    /**
     * Canvas over map_bitmap; DrawRectangle paints the heat map straight into the bitmap pixels,
     * which works because loadImageFromStorage returns a mutable ARGB_8888 copy on every path.
     */
    Canvas g;
    /**
     * Each icon is a two-layer drawable: layer 0 is the priority background and layer 1, drawn on
     * top, is the alarm-type symbol.
     */
    LayerDrawable layerDrawable;
    /**
     * Holds {controller, instance, icon index} of the icon tapped or long-pressed last. It is
     * static, so every page of this fragment shares it, and the action, graph and realtime methods
     * read it after the menu has closed.
     */
    static short[] detail;
    short controller;
    short instance;
    Timer timer;
    TimerTask doAsynchronousTask;
    /**
     * Poll period in milliseconds; it is read only when callAsynchronousTask schedules the timer,
     * so a later change applies from the next start.
     */
    long timer_period;
    GPSTracker gps;
    /**
     * Icons in creation order; each icon's tag stores its position in this list, and
     * update_display walks the selection in the same order to find the matching icon.
     */
    ArrayList<ImageView> map_icons = new ArrayList<>();
    TooltipWindow tipWindow;
    ViewGroup rootView;
    ProgressBar progress_map;
    /**
     * setup stays true until setup_display has done its one full build for the current view;
     * onCreateView sets it again so a new view is built once.
     */
    boolean setup = true,once=true;
    /**
     * Heat-map points in bitmap pixel coordinates with their temperatures, filled only for alarm
     * type 14 and drawn by DrawRectangle.
     */
    ArrayList<heatMapPoints> hmp = new ArrayList<>();



    /**
     * Returns the context captured in onCreateView, so it is null before the first view is
     * created.
     */
    public Context getFragmentContext(){
        return context;
    }
    /**
     * Sets both the argument bundle and the field; onCreate then overwrites the field from the
     * bundle, so the bundle is what finally counts.
     */
    public static Map_location_fragment create(int pageNumber) {
        Map_location_fragment fragment = new Map_location_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        fragment.mPageNumber = pageNumber;
        return fragment;
    }
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the page
     * number then comes back through the arguments.
     */
    public Map_location_fragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment was made through create or recreated by
        // the framework from those arguments.
        mPageNumber = getArguments().getInt(ARG_PAGE);
        once=true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = (ViewGroup)inflater.inflate(R.layout.map_location_fragment, container, false);
        context = this.getContext();
        this.has_icons=false;
        // The same fragment can get onCreateView again after its view is destroyed; clearing keeps
        // old icons from shifting the indices stored in the new icons' tags.
        map_icons.clear();
        // The page number must index an entry of UC_commons.building_nr_list, or this lookup
        // throws before the view exists.
        int building_nr =UC_commons.building_nr_list.get(mPageNumber);
        map_alarms = (TableLayout)rootView.findViewById(R.id.map_alarms);
        map_scrollview = (ScrollView)rootView.findViewById(R.id.map_scrollview);
        map_location_layout = (RelativeLayout)rootView.findViewById(R.id.map_location_fragment_layout);
        tipWindow = new TooltipWindow(context);
        progress_map = (ProgressBar)rootView.findViewById(R.id.progress_map);
        map_long_click = (TextView)rootView.findViewById(R.id.map_long_click);
        map_image = (ImageView)rootView.findViewById(R.id.map_image);
        map_title = (TextView)rootView.findViewById(R.id.map_text);
        map_realtime_text = (TextView)rootView.findViewById(R.id.map_realtime_text);
        map_realtime_value = (TableLayout)rootView.findViewById(R.id.map_realtime_value);
        map_realtime_status = (TextView)rootView.findViewById(R.id.map_realtime_status);
        // May start a background download and return a placeholder; the downloaded image later
        // replaces only what the ImageView shows.
        map_bitmap = loadImageFromStorage(building_nr);
        // The title is only set when the site has info for this building; otherwise the layout's
        // default text stays.
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.containsKey(building_nr)){
            map_title.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).building_name);
        }
        map_image.setImageBitmap(map_bitmap);
        o_height = map_bitmap.getHeight();
        o_width = map_bitmap.getWidth();
        // Cast to double before dividing so the ratio keeps its fraction; with int division a
        // 1000x600 map would give 1 instead of about 1.67.
        aspect_r = (double)o_width / (double)o_height;
        g = new Canvas(map_bitmap);
        // Re-arms the one-shot build so the first layout pass with a real width runs setup_display
        // for this new view.
        setup=true;
        // The listener is never removed and fires on every layout pass; the setup flag makes all
        // passes after the first effective one do nothing.
        map_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setup_display();
            }
        });
        return rootView;
    }

    /**
     * Builds the page once per view: for each selected controller/instance in this building it
     * adds the active alarm rows, an icon with its priority background at the mapped position, tap
     * and long-press handlers, and for type 14 a heat-map point, then draws the heat map.
     */
    public void setup_display(){
        if (setup) {
            // A width of 0 means the views are not laid out yet; icon sizes and positions would
            // all come out as 0, so the build waits for a later pass.
            if (map_scrollview.getWidth()>0) {
                setup = false;
                // The heat-map list and the static average and count on heatMapPoints are reset
                // here because the static fields are shared by every page.
                hmp.clear();
                heatMapPoints.averageValue = 0;
                heatMapPoints.countValue = 0;
                map_alarms.removeAllViews();
                width = map_location_layout.getWidth();
                height = map_location_layout.getHeight();
                int building_nr =UC_commons.building_nr_list.get(mPageNumber);
                Log.e("setup_display", "setup display for building_nr: "+ building_nr);
                // selected_cntrl_list and selected_inst_list are parallel lists; index j pairs a
                // controller with its instance.
                for (int j = 0; j<UC_commons.selected_cntrl_list.size(); j++) {
                    controller = UC_commons.selected_cntrl_list.get(j).shortValue();
                    instance = (short) UC_commons.selected_inst_list.get(j).shortValue();
                    int index = building_nr;
                    // A building number of 0 is treated as a configuration error: a toast is shown
                    // and 1 is written into the shared sensor info, so from then on this and every
                    // other page places the sensor in building 1.
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).building_number == 0) {
                        Toast.makeText(context, "Sensor config error: Assuming buidling_nr = 1", Toast.LENGTH_LONG).show();
                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).building_number= 1;
                    }
                    // Only sensors whose building number equals this page's building get an icon
                    // here; the others are left to their own pages.
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).building_number == index) {
                        this.has_icons=true;
                        // Highest active priority for this controller/instance; any value below 0
                        // falls through to the normal background further down.
                        int max_inst_priority = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_instance[UC_commons.selected_alarm_type].get(controller).get(instance);
                        // Scans every alarm of the selected type and keeps those belonging to this
                        // controller/instance, each added as one coloured row of the alarm table.
                        for(int k = 0;k<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();k++){
                            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_controller == controller && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_instance == instance){
                               short p = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_priority;
                                // A row is shown only if alarm_cleared is below 100, the priority
                                // indexes the colour arrays, and the priority is not 4 unless the
                                // user level is MPT_user.
                                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_cleared<100 && p<UC_commons.alarm_priorities_colors.length && (UC_commons.user_level== UC_commons.BMS_user_levels.MPT_user? true : p!=4)) {
                                        TextView alarm_text_view = new TextView(context);
                                    alarm_text_view.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_id]);
                                        // The priority selects both the text colour and the
                                        // background colour; the bound check above is only against
                                        // alarm_priorities_colors, so both arrays must be at least
                                        // that long.
                                        alarm_text_view.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[p]));
                                        alarm_text_view.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[p]));
                                        alarm_text_view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        TableRow row = new TableRow(context);
                                        row.addView(alarm_text_view, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        map_alarms.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                }
                            }
                        }
                        // The new icon is appended first; the lines below reach it through the
                        // last index of map_icons.
                        map_icons.add(new ImageView(context));
                        // The symbol drawable is found by the lower-cased name of the alarm type,
                        // so a drawable with that name must exist.
                        int ID = UC_commons.getID(UC_commons.alarm_types_names_string[UC_commons.selected_alarm_type].toLowerCase());
                        // A new array per icon, since each LayerDrawable is built from its own
                        // array.
                        layers = new Drawable[2];
                        layers[1] = ContextCompat.getDrawable(getActivity(), ID);
                        // Priority 4 shows the normal background for users other than MPT_user,
                        // matching the rule that hides priority 4 rows from them.
                        if (max_inst_priority > -1) {
                            if (UC_commons.user_level!= UC_commons.BMS_user_levels.MPT_user && max_inst_priority==4){
                                layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
                            }else {
                                layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[max_inst_priority]);
                            }
                        } else {
                            layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
                        }
                        layerDrawable = new LayerDrawable(layers);
                        map_icons.get(map_icons.size() - 1).setImageDrawable(layerDrawable);
                        // The tag carries controller, instance and list index because the
                        // controller and instance fields are overwritten on every loop pass; the
                        // handlers must read the tag, not the fields.
                        map_icons.get(map_icons.size() - 1).setTag(new short[]{controller, instance, (short) (map_icons.size() - 1)});
                        double x_pos = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).xpos;
                        double y_pos = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).ypos;
                        // Maps the stored position onto the layout width: with width 1000,
                        // xpos/xy_pos_sf = 30, offset 10 and stretch 20 this gives 1000 × 20 / 80
                        // = 250 px.
                        double x_new = width * ((x_pos / UC_commons.xy_pos_sf) - UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).map_offset_X) / (100 - UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).map_strecth_X);
                        // The y scale uses width/aspect_r, the displayed image height when the
                        // image fills the layout width; for a 2.0 ratio and width 800, y maps onto
                        // 400 px.
                        double y_new = (width / aspect_r) * ((y_pos / UC_commons.xy_pos_sf) - UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).map_offset_Y) / (100 - UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).map_strecth_Y);
                        // Icons are square at one twentieth of the layout width, for example 54 px
                        // on a 1080 px wide layout.
                        int icon_size = width / 20;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(icon_size, icon_size);
                        // Margins are offset by the image's position inside the RelativeLayout, so
                        // the icon's top-left corner, not its centre, lands on the mapped point.
                        int top_offset = map_image.getTop();
                        int left_offset = map_image.getLeft();
                        params.topMargin = top_offset + (int) y_new;
                        params.leftMargin = left_offset + (int) (x_new);
                        map_location_layout.addView(map_icons.get(map_icons.size() - 1), params);
                        // Type 14 (temperature/humidity): collect the points for the heat map
                        if (UC_commons.selected_alarm_type == 14){
                            double x_pos_heat = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).xpos;
                            double y_pos_heat = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).ypos;
                            // Heat-map points use the same mapping but with the bitmap's own pixel
                            // size, because they are drawn into the bitmap and not into the view.
                            double x_new_heat = o_width * ((x_pos_heat / UC_commons.xy_pos_sf) - UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).map_offset_X) / (100 - UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).map_strecth_X);
                            double y_new_heat = o_height * ((y_pos_heat / UC_commons.xy_pos_sf) - UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).map_offset_Y) / (100 - UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(building_nr).map_strecth_Y);
                            // Stays NaN when the averages have no entry for this controller or
                            // instance; DrawRectangle then paints the point grey, since NaN fails
                            // both range comparisons.
                            double temperature_heat = Double.NaN;
                            if (controller < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].size()  && instance < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].get(controller).size()){
                                // Channel 0 average divided by its scale factor gives the
                                // temperature that drives this point's colour.
                                temperature_heat =  UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].get(controller).get(instance).get(0).analog_values_avg[0] / Temperature_Humidity.analog_scale_factor[0];
                            }
                            hmp.add(new heatMapPoints((int) x_new_heat, (int) y_new_heat, (float) temperature_heat));
                        }
                        map_icons.get(map_icons.size() - 1).setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                // Recorded before the menu opens; the menu buttons act on
                                // whichever icon set detail last.
                                detail = (short[]) v.getTag();
                                View popupview = LayoutInflater.from(getActivity()).inflate(R.layout.map_option_menu, null);
                                site_popupWindow = new PopupWindow(popupview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                Button map_button_analog_history = (Button) popupview.findViewById(R.id.btn_map_analog_history);
                                Button map_button_alarm_history = (Button) popupview.findViewById(R.id.btn_map_alarm_history);
                                Button map_button_action_realtime = (Button) popupview.findViewById(R.id.btn_map_realtime);
                                Button map_button_action_action = (Button) popupview.findViewById(R.id.btn_map_realtime_action);
                                Button btn_reset_map_image = (Button) popupview.findViewById(R.id.btn_reset_map_image);
                                btn_reset_map_image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        delete_map_image();
                                    }
                                });
                                // Only pepper spray (31), door access (17) and camera (33) have a realtime action
                                if (UC_commons.selected_alarm_type!=31 && UC_commons.selected_alarm_type!=17 && UC_commons.selected_alarm_type!=33) {
                                    map_button_action_action.setVisibility(View.GONE);
                                }else{
                                    map_button_analog_history.setVisibility(View.GONE);
                                }
                                // Types with no analog IDs also lose the analog history button,
                                // whatever the branch above decided.
                                if (UC_commons.analog_IDs_per_type[UC_commons.selected_alarm_type] == null) {
                                    map_button_analog_history.setVisibility(View.GONE);
                                }
                                map_button_analog_history.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        analog_graph();
                                        site_popupWindow.dismiss();
                                    }
                                });
                                map_button_alarm_history.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alarm_graph();
                                        site_popupWindow.dismiss();
                                    }
                                });
                                map_button_action_realtime.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        map_realtime_text.setVisibility(View.VISIBLE);
                                        // doContinue must be true before the timer starts, because
                                        // callAsynchronousTask does not schedule at all when it is
                                        // false.
                                        doContinue = true;
                                        realtime_display();
                                        site_popupWindow.dismiss();
                                    }
                                });
                                map_button_action_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Polling is stopped first so realtime reads do not keep
                                        // running alongside the action and its dialog.
                                        stop_meter();
                                        if (UC_commons.selected_alarm_type == 31) {
                                            pepper_spray();
                                        } else if (UC_commons.selected_alarm_type == 17) {
                                            door_access();
                                        } else if (UC_commons.selected_alarm_type == 33) {
                                            camera_access();
                                        }
                                        site_popupWindow.dismiss();
                                    }
                                });
                                // A focusable popup with a background drawable is dismissed by
                                // touches outside it and by the back key.
                                site_popupWindow.setFocusable(true);
                                site_popupWindow.setBackgroundDrawable(new ColorDrawable());
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                // Placed at the icon's screen coordinates shifted down by its
                                // height, so the menu opens just below the icon.
                                site_popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight());
                                // Returning false leaves the long press unconsumed, so when the
                                // finger lifts Android also delivers the normal click to the tap
                                // listener below.
                                return false;
                            }
                        });

                        map_icons.get(map_icons.size() - 1).setOnClickListener(new View.OnClickListener(){
                            public void onClick(View v) {
                                // The tooltip text is only built when no tooltip is showing; the
                                // check is repeated before showing it.
                                if (!tipWindow.isTooltipShown()) {
                                    detail = (short[]) v.getTag();
                                    // These locals shadow the fields and come from the tag, so
                                    // they name the tapped icon's sensor.
                                    short controller = detail[0];
                                    short instance = detail[1];
                                    String text = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(detail[0]).get(detail[1]).alarm_type_name + "\r\n";
                                    try {
                                        // Decimals come from log10 of the scale factor cast to
                                        // int: a factor of 100 gives "%.2f", so a raw average of
                                        // 2345 prints as 23.45 followed by the unit.
                                        if (UC_commons.selected_alarm_type == 14) {
                                            text = text + "\r\navg:" + String.format("%." + (int) Math.log10(Temperature_Humidity.analog_scale_factor[0]) + "f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].get(detail[0]).get(detail[1]).get(0).analog_values_avg[0] / Temperature_Humidity.analog_scale_factor[0]) + Temperature_Humidity.analog_units[0] + " (max:" + String.format("%." + (int) Math.log10(Temperature_Humidity.analog_scale_factor[0]) + "f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].get(detail[0]).get(detail[1]).get(0).analog_values_max[0] / Temperature_Humidity.analog_scale_factor[0]) + Temperature_Humidity.analog_units[0] + ")";
                                            text = text + "\r\n" + String.format("%." + (int) Math.log10(Temperature_Humidity.analog_scale_factor[1]) + "f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].get(detail[0]).get(detail[1]).get(0).analog_values_avg[1] / Temperature_Humidity.analog_scale_factor[1]) + Temperature_Humidity.analog_units[1] + "\r\n";
                                        } else if (UC_commons.selected_alarm_type == 29) {
                                            text = text + "\r\navg:" + String.format("%." + (int) Math.log10(PDU.analog_scale_factor[1]) + "f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].get(detail[0]).get(detail[1]).get(0).analog_values_avg[1] / PDU.analog_scale_factor[1]) + PDU.analog_units[1] + "\r\navg:" + String.format("%." + (int) Math.log10(PDU.analog_scale_factor[2]) + "f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].get(detail[0]).get(detail[1]).get(0).analog_values_avg[2] / PDU.analog_scale_factor[2]) + PDU.analog_units[2];
                                            text = text + "\r\navg:" + String.format("%." + (int) Math.log10(PDU.analog_scale_factor[0]) + "f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).analog_TYPE_avg[UC_commons.selected_alarm_type].get(detail[0]).get(detail[1]).get(0).analog_values_avg[0] / PDU.analog_scale_factor[0]) + PDU.analog_units[0] + "\r\n";
                                        }
                                    } catch (Exception x) {
                                        text = text + "\r\nN.A.";
                                    }
                                    // Tells showToolTip whether any alarm lines were appended
                                    // after the header and averages.
                                    boolean has_text = false;
                                    for (int jj = 0; jj < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size(); jj++) {
                                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(jj).alarm_BMS_controller == controller && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(jj).alarm_BMS_instance == instance) {
                                            short pp = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(jj).alarm_priority;
                                            // Same filter as the alarm table: not cleared (below
                                            // 100), priority inside the colour array, and priority
                                            // 4 only for MPT_user.
                                            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(jj).alarm_cleared<100 && pp<UC_commons.alarm_priorities_colors.length && (UC_commons.user_level== UC_commons.BMS_user_levels.MPT_user? true : pp!=4)) {
                                                has_text = true;
                                                text = text+ UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(jj).alarm_BMS_id] + "\r\n";
                                            }
                                        }
                                    }
                                    if (!tipWindow.isTooltipShown())
                                        tipWindow.showToolTip(v, text, has_text);
                                }
                            }
                        });
                    }
                }
                // Drawn after the loop so every point and the shared average are complete first.
                if (UC_commons.selected_alarm_type == 14){
                    DrawRectangle();
                }
                // The shared flag is cleared only after a full build, not on the passes skipped
                // for zero width.
                UC_commons.once_per_pager_load = false;
            }
        }
    }

    /**
     * Refreshes icon backgrounds and the alarm table without recreating views. It must run after
     * setup_display has built the icons and set layers: the counter i advances only for sensors in
     * this building, in the same order icons were appended.
     */
    public void update_display(){
        int i=0;
        map_alarms.removeAllViews();
        for (int j = 0; j<UC_commons.selected_cntrl_list.size(); j++) {
            controller = (short)UC_commons.selected_cntrl_list.get(j).byteValue();
            instance = (short)UC_commons.selected_inst_list.get(j).byteValue();
            int building_nr=UC_commons.building_nr_list.get(this.getPageNumber());
            // Same building-number repair as in setup_display, so a sensor still set to 0 is moved
            // to building 1 here too.
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).building_number == 0) {
                Toast.makeText(context, "Sensor config error: Assuming buidling_nr = 1", Toast.LENGTH_LONG).show();
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).building_number= 1;
            }
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller).get(instance).building_number==building_nr) {
                int max_inst_priority = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_instance[UC_commons.selected_alarm_type].get(controller).get(instance);
                if (max_inst_priority > -1) {
                    if (UC_commons.user_level!= UC_commons.BMS_user_levels.MPT_user && max_inst_priority==4){
                        // layers is the array left by the last icon built; only layer 0 is
                        // replaced, and layer 1 stays the same type symbol, which all icons on
                        // this page share.
                        layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
                    }else{
                        layers[0] = ContextCompat.getDrawable(getActivity(), UC_commons.alarm_priorities_drawable[(short)max_inst_priority]);
                    }
                } else {
                    layers[0] = ContextCompat.getDrawable(getActivity(), R.drawable.normal);
                }
                // A new LayerDrawable is made per icon because the array is reused; every icon
                // gets its own drawable.
                layerDrawable = new LayerDrawable(layers);
                map_icons.get(i).setImageDrawable(layerDrawable);
                for(int k = 0;k<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();k++) {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_controller == controller && UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_instance == instance) {
                        short p = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_priority;
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_cleared<100 && p<UC_commons.alarm_priorities_colors.length && (UC_commons.user_level== UC_commons.BMS_user_levels.MPT_user? true : p!=4)) {
                            TextView alarm_text_view = new TextView(context);
                            alarm_text_view.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(k).alarm_BMS_id]);
                            alarm_text_view.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[p]));
                            alarm_text_view.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[p]));
                            alarm_text_view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            TableRow row = new TableRow(context);
                            row.addView(alarm_text_view, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                            map_alarms.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }
                // Advances only for sensors on this page, keeping i aligned with map_icons.
                i++;
            }
        }
    }
    /**
     * Paints the heat map into map_bitmap: a translucent tint over the whole image from the
     * average, then an oval per point coloured by its temperature, each oval a tenth of the
     * bitmap's width and height; on a 2000x1000 bitmap it is 200x100 px centred on the point.
     */
    public void DrawRectangle(){
        int Step = o_height / 10,Step1=o_width/10;
        if (hmp.size() >0) {
            // Background tint from the average temperature, clamped to 10..40
            float hmax = heatMapPoints.averageValue > 40 ? 40 : heatMapPoints.averageValue;
            hmax = hmax < 10 ? 10 : hmax;
            // Maps 10..40 onto 0..1: an average of 25 gives 15/30 = 0.5, which interpolates to RGB
            // 127, 0, 127.
            float interceptX1 = hmax - 10;
            float gradientY2 = interceptX1 / 30;
            int[] RGB1 = getValueBetweenTwoFixedColors(gradientY2);
            Paint paint1 = new Paint();
            paint1.setStyle(Paint.Style.FILL);
            // Alpha 100 of 255 keeps the map visible through the tint and the ovals.
            paint1.setColor(Color.argb(100, RGB1[0], RGB1[1], RGB1[2]));
            Rect rec = new Rect(0, 0, o_width, o_height);
            g.drawRect(rec, paint1);
            for (int i = 0; i < hmp.size(); i++) {
                float x = hmp.get(i).PointX();
                float y = hmp.get(i).PointY();
                Path circlePath = new Path();
                float temperature = hmp.get(i).PointValue();
                float left_oval = x - Step1 / 2;
                float top_oval = y - Step / 2;
                float right_oval = x + Step1 / 2;
                float bottom_oval = y + Step / 2;
                RectF rectf = new RectF(left_oval, top_oval, right_oval, bottom_oval);
                circlePath.addOval(rectf, Path.Direction.CCW);
                Paint paint = new Paint();
                // Temperatures strictly between 10 and 40 are coloured, anything else or NaN is
                // grey; 34 gives 24/30 = 0.8, so RGB 204, 0, 51.
                int[] RGB = temperature > 10 && temperature < 40 ? getValueBetweenTwoFixedColors((temperature - 10) / 30) : new int[]{128, 128, 128};
                paint.setColor(Color.argb(100, RGB[0], RGB[1], RGB[2]));
                g.drawOval(rectf, paint);
            }
        }
        // Drawing into the bitmap does not refresh the ImageView by itself; setting the bitmap
        // again makes it show the painted pixels, even when there were no points.
        map_image.setImageBitmap(map_bitmap);
    }

    // Interpolates from blue (value 0) to red (value 1)
    private int[] getValueBetweenTwoFixedColors(float value)  {
        int R1 = 0, G1 = 0, B1 = 255,R2 = 255, G2 = 0, B2 = 0;
        int r = (int)(value * (R2-R1) + R1);
        int g = (int)(value * (G2-G1) + G1);
        int b = (int)(value * (B2-B1) + B1);
        return new int[]{r,g,b};
    }
    public int getPageNumber() {
        return mPageNumber;
    }
    /**
     * Resolves the map for a building: the demo image in demo mode, otherwise
     * site_<id_site>_<building>.png from the app-private Maps directory, with the not-loaded
     * placeholder when decoding fails. A missing file starts a download, and running out of memory
     * deletes the file. Every path returns a mutable ARGB_8888 copy.
     */
    private Bitmap loadImageFromStorage(int building_nr) {
        String DirectoryPhone="Maps";
        String FilenamePhone = "site_"+UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site+"_"+String.valueOf(building_nr)+".png";
        Log.i(TAG,"MAP NAME IS "+FilenamePhone);
        Bitmap b = null;
        if (FilenamePhone.equals("")){
            b = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_not_loaded).copy(Bitmap.Config.ARGB_8888, true);
            Log.i(TAG, "empty map name");
        }else {
            try {
                ContextWrapper cw = new ContextWrapper(this.context);
                File directory = cw.getDir(DirectoryPhone, Context.MODE_PRIVATE);
                // Demo mode ignores the stored files and shows the same bundled image for every
                // building.
                if (!UC_commons.demo_mode) {
                    File mypath = new File(directory, FilenamePhone);
                    FileInputStream fis = new FileInputStream(mypath);
                    try {
                        b = BitmapFactory.decodeStream(fis);
                    } finally {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                    Log.i(TAG, "got map locally" + mypath.getAbsolutePath());
                } else {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.site_map_demo);
                }
                // decodeStream and decodeResource return null for data they cannot decode, so the
                // placeholder is used instead.
                if (b == null) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_not_loaded);
                }
                // Decoded bitmaps are immutable; the mutable copy is what lets onCreateView wrap
                // the result in a Canvas.
                b = b.copy(Bitmap.Config.ARGB_8888, true);
                Log.i(TAG, "got map locally");
            } catch (FileNotFoundException ex) {
                new DownloadFileFromURL().execute(building_nr);
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_not_loaded).copy(Bitmap.Config.ARGB_8888, true);
                Log.i(TAG, "got map from download url");
            }catch(OutOfMemoryError ex){
                String err = "OutOfMemoryError (deleting file)";
                toast = Toast.makeText(context,err, Toast.LENGTH_LONG);
                toast.show();
                ContextWrapper cw = new ContextWrapper(this.context);
                File directory = cw.getDir(DirectoryPhone, Context.MODE_PRIVATE);
                File ffi = new File(directory, FilenamePhone);
                ffi.delete();
                b = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_not_loaded).copy(Bitmap.Config.ARGB_8888, true);
                Log.i(TAG,"out of memory and map not loaded");
            }
        }
        return b;
    }

    /**
     * Reads element 2 of the Object[] stored at type_status[33] for the selected controller and
     * instance, and opens it as a URI with ACTION_VIEW. Any exception, such as a missing entry, a
     * failed cast or no app for the URI, is shown in the toast instead.
     */
    private void camera_access() {
        String message;
        try {
            // The address is also stored in UC_commons.show_ip for use outside this fragment.
            UC_commons.show_ip = (String) ((Object[]) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[33].get(detail[0]).get(detail[1]).get(0).get(0))[2];
            message = "Camera IP: " + UC_commons.show_ip;
            Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(UC_commons.show_ip));
            startActivity(intent);
        }catch(Exception x){
            message = "Exception: "+x.toString();
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
    /**
     * Asks for confirmation with a password field checked against a string resource; on a match
     * the pepper-spray request runs on a worker thread and its result is reported by a toast
     * posted back to the main thread.
     */
    private void pepper_spray() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure: Activate pepper spray?\r\nEnter password:");
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int proceed = 0;//0 success;1 failed;2 sent in background
                try {
                    if (input.getText().toString().equals(getString(R.string.short_password))){
                        // Made in the dialog's click callback on the main thread, so runnables
                        // posted to it run where toasts may be shown.
                        final Handler handler = new Handler();
                        // The instance is captured now, so a later tap that changes detail cannot
                        // change which instance is sent or reported.
                        final short inst = detail[1];
                        Thread timerThread = new Thread(new Runnable() {
                            public void run() {
                                boolean ok;
                                try {
                                    // realtime_action returns true on failure
                                    ok = !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).realtime_action(UC_commons.fn_code.realtime_pepper_spray,(byte)inst,(byte)-1);
                                } catch (Exception x) {
                                    ok = false;
                                }
                                final boolean sent = ok;
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (sent) {
                                            Toast.makeText(context, "Pepper spray for: " + String.valueOf(inst), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(context, "Error activating pepper spray", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                        timerThread.start();
                        // Value 2 means the result arrives later through the posted runnable, so
                        // neither toast below is shown.
                        proceed = 2;
                    } else {
                        Toast.makeText(context, "Wrong password", Toast.LENGTH_LONG).show();
                        // A wrong password returns early, skipping the result toasts below.
                        return;
                    }
                }catch(Exception x){proceed=1;}
                if (proceed==1){
                    Toast.makeText(context, "Error activating pepper spray", Toast.LENGTH_LONG).show();
                }else if (proceed==0){
                    Toast.makeText(context, "Pepper spray for: " + String.valueOf(detail[1]), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Stops polling and opens Trend_Graph with PM_DATA holding alarm type, controller, instance, 0
     * and the graph type. The byte casts pass ids from 0 to 127 unchanged, while larger ones turn
     * negative, so 200 becomes -56.
     */
    private void analog_graph() {
        // detail[0] is the controller, detail[1] the instance
        try {
            stop_meter();
            Intent intent = new Intent(getActivity(), Trend_Graph.class);
            intent.putExtra("PM_DATA", new int[]{UC_commons.selected_alarm_type, (byte) detail[0], (byte) detail[1], 0, UC_commons.graph_type.Analog});
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as analog_graph but asks Trend_Graph for the alarm graph of the selected sensor.
     */
    private void alarm_graph() {
        try {
            stop_meter();
            Intent intent = new Intent(getActivity(), Trend_Graph.class);
            intent.putExtra("PM_DATA", new int[]{UC_commons.selected_alarm_type, (byte) detail[0], (byte) detail[1], 0, UC_commons.graph_type.Alarm});
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as pepper_spray, but sends the access-card action to open the door for the
     * instance in detail.
     */
    private void door_access() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure: Open door?\r\nEnter password:");
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Value 2 is set once the worker thread is started; the posted runnable then
                // reports success or failure.
                int proceed = 0;//0 success;1 failed;2 sent in background
                try {
                    if (input.getText().toString().equals(getString(R.string.short_password))){
                        final Handler handler = new Handler();
                        final short inst = detail[1];
                        Thread timerThread = new Thread(new Runnable() {
                            public void run() {
                                boolean ok;
                                try {
                                    // realtime_action returns true on failure
                                    ok = !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).realtime_action(UC_commons.fn_code.realtime_access_card,(byte)inst,(byte)-1);
                                } catch (Exception x) {
                                    ok = false;
                                }
                                final boolean sent = ok;
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (sent) {
                                            Toast.makeText(context, "Door opening for: " + String.valueOf(inst), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(context, "Error opening door", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                        timerThread.start();
                        proceed = 2;
                    } else {
                        Toast.makeText(context, "Wrong password", Toast.LENGTH_LONG).show();
                        return;
                    }
                }catch(Exception x){proceed=1;}
                if (proceed==1){
                    Toast.makeText(context, "Error opening door", Toast.LENGTH_LONG).show();
                }else if (proceed==0){
                    Toast.makeText(context, "Door opening for: " + String.valueOf(detail[1]), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes this building's stored map file. The image on screen is not changed; the next
     * loadImageFromStorage finds no file and starts a new download, hence the toast asking for a
     * reload.
     */
    private void delete_map_image() {
        int building_nr =UC_commons.building_nr_list.get(mPageNumber);
        String DirectoryPhone="Maps";
        String FilenamePhone = "site_"+UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site+"_"+String.valueOf(building_nr)+".png";
        ContextWrapper cw = new ContextWrapper(this.context);
        File directory = cw.getDir(DirectoryPhone, Context.MODE_PRIVATE);
        File mypath=new File(directory, FilenamePhone);
        boolean deleted = mypath.delete();
        if (deleted){
            toast = Toast.makeText(context, "Map Reset. Please reload page", Toast.LENGTH_LONG);
        }else{
            toast = Toast.makeText(context, "Could not delete map_image file", Toast.LENGTH_LONG);
        }
        toast.show();
    }
    /**
     * The first poll runs at once and then every 5 seconds until stop_meter.
     */
    private void realtime_display(){
        timer_period=5000;
        callAsynchronousTask();
    }

    /**
     * Becoming visible while resumed reruns onResume; any other call stops polling. It can run
     * before the view exists, which is why stop_meter checks the status view for null.
     */
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            onResume();
        }else{
            stop_meter();
        }
    }
    /**
     * Stops polling when the page pauses, so the timer does not keep issuing reads in the
     * background.
     */
    public void onPause(){
        super.onPause();
        stop_meter();
    }
    /**
     * Can be called any number of times. A cancelled Timer cannot be reused, so
     * callAsynchronousTask always creates a new one; purge drops the cancelled tasks from its
     * queue.
     */
    private void stop_meter(){
        // Cleared first so a tick already posted to the handler sees it and stops instead of
        // starting another read.
        doContinue = false;
        if (doAsynchronousTask!=null) {
            doAsynchronousTask.cancel();
        }
        if (timer!=null) {
            timer.cancel();
            timer.purge();
        }
        if (map_realtime_status!=null) {
            map_realtime_status.setText("meter stopped");
        }
    }
    //  ASYNC GET INFORMATION
    private class update_realtime extends AsyncTask<Integer,Integer,Integer>
    {
        protected Integer doInBackground(Integer... param)
        {
            int success;
            try {
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(UC_commons.selected_alarm_type,(byte)detail[0],(byte)detail[1],0);
                success=1;
            } catch (Exception e) {
                success=0;
            }
            return success;
        }
        protected void onPreExecute()
        {
            map_realtime_status.setVisibility(View.VISIBLE);
            map_realtime_text.setVisibility(View.VISIBLE);
            map_realtime_value.setVisibility(View.VISIBLE);
            map_realtime_status.setText(R.string.Connecting);
        }
        protected void onPostExecute(Integer success)
        {
            try {
                if (success==1) {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {
                        // Data older than one day or a disconnected reading counts as a pending
                        // request and bumps the counter, but the meters are still redrawn from it.
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1)) || !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                            map_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                        } else {
                            counter = 0;
                        }
                        update_analog_meters();
                    } else {
                        map_realtime_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                    }
                }else{
                    map_realtime_status.setText(context.getString(R.string.Request_realtime_excep));
                }
            }catch(Exception x){map_realtime_status.setText(context.getString(R.string.Request_realtime_excep));}
        }
        protected  void onProgressUpdate(Integer... progress)
        {
        }
    }
    /**
     * The Timer thread only posts to a Handler on the main thread, because AsyncTask.execute must
     * be called there. Each tick starts a new read without waiting for the previous one, and the
     * first tick fires immediately.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        // The old timer is cancelled first so starting again never leaves two timers polling.
        if (timer!=null) {
            timer.cancel();
        }
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (doContinue) {
                                new update_realtime().execute();
                            } else {
                                stop_meter();
                            }
                        } catch (Exception e) { }
                    }
                });
            }
        };
        // With doContinue false the new timer is created but nothing is scheduled on it.
        if (doContinue)
            timer.schedule(doAsynchronousTask, 0, timer_period);
    }
    /**
     * Rebuilds the meter table with one row per realtime channel, showing name, scaled value and
     * unit, or N.A. for NaN. Decimals come from log10 of the type's scale factor: a raw 1234 with
     * factor 10 prints as 123.4.
     */
    public void update_analog_meters(){
        map_realtime_value.removeAllViews();
        TextView meter_text;
        for (int i=0;i<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values.length;i++) {
            meter_text = new TextView(context);
            String AV = !Double.isNaN(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i])?UC_commons.analog_names_per_type[UC_commons.selected_alarm_type][i]+" : " + String.format("%."+(int)Math.log10(UC_commons.scalefactor_per_type[UC_commons.selected_alarm_type][i])+"f", UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[i] / UC_commons.scalefactor_per_type[UC_commons.selected_alarm_type][i])+" " + UC_commons.analog_units_per_type[UC_commons.selected_alarm_type][i] : "N.A.";
            meter_text.setText(AV);
            meter_text.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            TableRow row = new TableRow(context);
            row.addView(meter_text, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            map_realtime_value.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
        // The status line shows the reading's own timestamp, not the time of the poll.
        map_realtime_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));
        timer_period=3000;
    }
    /**
     * Fetches one building's map into app-private storage. It tries the client's Fetch_PNG first,
     * then an HTTP GET from the server's Installation/Maps path, and returns the building number
     * on success or -1 on any error.
     */
    class DownloadFileFromURL extends AsyncTask<Integer, Integer, Integer> {

        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until onPostExecute hides it.
            progress_map.setVisibility(View.VISIBLE);
            toast = Toast.makeText(context, "Downloading map ...", Toast.LENGTH_LONG);
            toast.show();
        }
        protected Integer doInBackground(Integer... params) {
            int count=0;
            int index= params[0].intValue();
            File mypath = null;
            try {
                ContextWrapper cw = new ContextWrapper(context);
                String DirectoryPhone="Maps";
                String FilenamePhone = "site_"+UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site+"_"+String.valueOf(index)+".png";
                File directory = cw.getDir(DirectoryPhone, Context.MODE_PRIVATE);
                mypath=new File(directory, FilenamePhone);
                byte[] PNG = null;
                PNG = UC_commons.bms_client.Fetch_PNG(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site,index);
                if (PNG == null) {
                    URL url = new URL("http://"+ UC_commons.UC_server_IP+"/Installation/Maps/" + FilenamePhone);
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // Progress is the share of Content-Length copied so far; 4096 of 8192 bytes
                    // gives 50.
                    int lenghtOfFile = conection.getContentLength();
                    InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
                    try {
                        OutputStream output = new FileOutputStream(mypath);
                        try {
                            byte data[] = new byte[1024];
                            long total = 0;
                            // Copies the response in 1 KB chunks, publishing progress before each
                            // write.
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                publishProgress((int) (total * 100 / lenghtOfFile));
                                output.write(data, 0, count);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                    Log.i(TAG, "got it from url");
                }else {
                    Bitmap b = BitmapFactory.decodeByteArray(PNG, 0, PNG.length);
                    UC_commons.client_logo = new BitmapDrawable(getResources(), b);
                    // The bytes from Fetch_PNG are written to the file unchanged, so the next load
                    // decodes them like a downloaded file.
                    FileOutputStream fos = new FileOutputStream(mypath);
                    fos.write(PNG);
                    fos.close();
                    Log.i(TAG, "got it from phone");
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                // A partial file is deleted so the next load gets FileNotFoundException and
                // retries the download instead of decoding a truncated image.
                if (mypath != null) mypath.delete();
                index=-1;
            }
            return index;
        }
        /**
         * Runs on the main thread, so it can update the progress bar directly.
         */
        protected void onProgressUpdate(Integer... progress) {
            progress_map.setProgress(progress[0]);
        }
        protected void onPostExecute(Integer index){
            progress_map.setVisibility(View.GONE);
            // Only a positive value is treated as success; -1 marks a failed download.
            if (index>0) {
                toast = Toast.makeText(context, "Map downloaded. Please reset page", Toast.LENGTH_LONG);
                toast.show();
                once=false;
                // Only the ImageView gets the new map; map_bitmap, g and aspect_r still describe
                // the placeholder, so icon positions and the heat map are recomputed only when the
                // view is rebuilt.
                Bitmap mapnew = loadImageFromStorage(index).copy(Bitmap.Config.ARGB_8888, true);
                map_image.setImageBitmap(mapnew);
            }else{
                toast = Toast.makeText(context, "Map could not be downloaded.", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
