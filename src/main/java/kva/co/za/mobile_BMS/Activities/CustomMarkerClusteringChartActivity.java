/*
 * Shows each BMS site in UC_commons.bms_client on a Google map as a marker whose icon is a pie
 * chart of that site's alarm counts, and groups nearby sites into clusters whose pie sums the
 * counts of their members. Load_map rebuilds the markers and the camera bounds when the demo
 * starts, and again whenever a local MAP_UPDATE broadcast arrives. Tapping a cluster opens a
 * centred popup list of its sites sorted by name. Tapping a site, on the map or in that list,
 * stores its index in UC_commons.selected_site_index and starts DownloadAlarms. That task reads
 * the site's active alarms off the UI thread and then opens one of three status activities, chosen
 * by UC_commons.bms_status_views.
 */
package kva.co.za.mobile_BMS.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kva.co.za.mobile_BMS.Adapters.TreeMapAdapter;
import kva.co.za.mobile_BMS.CustomMarkerItem;
import kva.co.za.mobile_BMS.Pie_chart.PieChart;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

/**
 * Registered as all four click listeners of the ClusterManager built in Load_map, so every marker
 * and info-window tap on the map ends up in one of the methods below.
 */
public class CustomMarkerClusteringChartActivity extends BaseDemoActivity implements
        ClusterManager.OnClusterClickListener<CustomMarkerItem>, ClusterManager.OnClusterInfoWindowClickListener<CustomMarkerItem>,
        ClusterManager.OnClusterItemClickListener<CustomMarkerItem>, ClusterManager.OnClusterItemInfoWindowClickListener<CustomMarkerItem> {

    private static final String TAG = "CustomChart";

    /**
     * Set by startDemo before the first Load_map call; Load_map calls clear on it, so it must not
     * be null there.
     */
    GoogleMap googleMap;

    /////////////////////DIMENSION SIZE

    private int mDimension;

    ArrayList<CustomMarkerItem> site_ids;

    /**
     * Holds the popup opened by the latest cluster tap, so the next tap can dismiss it before a
     * new one replaces it.
     */
    private PopupWindow site_popupWindow;

    /////////////Broadcast listener/////////////////
    private BroadcastReceiver mUpdateBroadcastReceiver;
    ListView site_popup_list;
    /**
     * Created by the CustomMarkerRenderer constructor, which Load_map runs, so DownloadAlarms
     * depends on Load_map having run at least once.
     */
    ProgressDialog progress;

    /**
     * Set to true when a download starts and cleared in onPostExecute, so at most one
     * DownloadAlarms runs at a time.
     */
    boolean one_clicked = false;

    /**
     * Collects every site position for the camera bounds; Load_map does not recreate it, so
     * positions from earlier loads stay in the bounds.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();

    /**
     * Returns true to mark the tap as handled; it does so even when no window manager or display
     * is available and no popup is shown.
     */
    public boolean onClusterClick(Cluster<CustomMarkerItem> cluster) {

        // Keyed by site name, so sites that share a name appear once in the list, and the last one
        // put wins.
        Map<String,CustomMarkerItem> sites_alarms = new HashMap<String, CustomMarkerItem>();

        for (final CustomMarkerItem item : cluster.getItems()) {
            sites_alarms.put(item.name, item);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        if(wm != null){

            Display display = wm.getDefaultDisplay();
            if(display != null){

                display.getMetrics(metrics);

                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.site_popup_list, null);

                if(site_popupWindow != null && site_popupWindow.isShowing())
                    site_popupWindow.dismiss();

                // The popup is three quarters of the screen in each direction, e.g. 1080x1920
                // pixels gives 810x1440; the multiply runs before the integer divide.
                site_popupWindow = new PopupWindow(layout, metrics.widthPixels *3 / 4, metrics.heightPixels *3/ 4);

                // Sort the sites by name
                TreeMap<String, CustomMarkerItem> sorted_alarms = new TreeMap<String, CustomMarkerItem>(sites_alarms);

                site_popup_list = (ListView) layout.findViewById(R.id.site_popup_list);
                TreeMapAdapter adapter = new TreeMapAdapter(layout.getContext(), sorted_alarms);
                site_popup_list.setAdapter(adapter);

                Button site_popup_button = (Button) layout.findViewById(R.id.site_popup_button);
                site_popup_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        site_popupWindow.dismiss();
                    }
                });

                site_popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {

                        // A list selection goes through onClusterItemClick, so it follows the same
                        // download path as tapping a single marker.
                        CustomMarkerItem selected_site = (CustomMarkerItem) site_popup_list.getItemAtPosition(position);
                        onClusterItemClick(selected_site);

                        site_popupWindow.dismiss();
                    }
                });

                // show the popup in the centre of the screen
                map_top.post(new Runnable() {
                    public void run() {
                        site_popupWindow.showAtLocation(map_top, Gravity.CENTER, 0, 0);
                    }
                });
            }
        }

        return true;
    }

    public void onClusterInfoWindowClick(Cluster<CustomMarkerItem> stringCluster) {
        // Does nothing.
    }

    public void onClusterItemInfoWindowClick(CustomMarkerItem customMarkerItem) {
        // Does nothing.
    }

    /**
     * Returns false, so the tap is not marked as consumed and the map's default marker handling
     * still runs.
     */
    public boolean onClusterItemClick(CustomMarkerItem customMarkerItem) {

        UC_commons.selected_site_index = customMarkerItem.site_index;

        try {

            // A second tap while a download is running only logs and starts nothing.
            if(!one_clicked){
                one_clicked = true;
                new DownloadAlarms().execute();
            }
            else
                Log.e("CustomChart", "Already clicked.\r\n");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Loads the map first, then listens for MAP_UPDATE so later broadcasts rebuild the markers
     * from the current site list.
     */
    @Override
    protected void startDemo(GoogleMap map) {

        googleMap = map;

        Load_map();

        // Register a receiver that reloads the map on a MAP_UPDATE broadcast.
        mUpdateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Load_map();
            }
        };
        // Add the BroadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateBroadcastReceiver,
                new IntentFilter("MAP_UPDATE"));
    }

    /**
     * Unregisters the receiver that startDemo registered, so broadcasts stop reaching this
     * activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop listening to Broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Each call builds a new ClusterManager and renderer from the current site list and then moves
     * the camera to fit all positions; any exception is logged and stops the remaining steps.
     */
    public void Load_map(){

        try {
            // Removes the markers of an earlier load, because a fresh ClusterManager adds all
            // sites again.
            googleMap.clear();

            ClusterManager<CustomMarkerItem> mClusterManager = new ClusterManager<CustomMarkerItem>(this, googleMap);
            mClusterManager.setRenderer(new CustomMarkerRenderer(this, googleMap, mClusterManager));
            // The map forwards camera-idle, marker-click and info-window events to the cluster
            // manager, which re-clusters on zoom and passes clicks on to this activity's listener
            // methods.
            googleMap.setOnCameraIdleListener(mClusterManager);
            googleMap.setOnMarkerClickListener(mClusterManager);
            googleMap.setOnInfoWindowClickListener(mClusterManager);
            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterInfoWindowClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);
            mClusterManager.setOnClusterItemInfoWindowClickListener(this);

            addItems(mClusterManager);
            mClusterManager.cluster();

            // mDimension is set by the renderer constructor above, so the padding is half a chart
            // icon, e.g. a 200 px chart gives 100 px; LatLngBounds.Builder.build throws when no
            // point was included, and the catch below logs it.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), mDimension/2);
            googleMap.animateCamera(update);

        } catch (Exception ex) {
            Log.e("CustomChart",  "startDemo ex: " + ex.toString());
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private class DownloadAlarms extends AsyncTask<Integer, Integer, Integer> {


        /**
         * Runs off the UI thread; the three reads run in order for the selected site, and any
         * exception stops them and returns 1, while success returns 0.
         */
        @Override
        protected Integer doInBackground(Integer... arg0) {

            try {
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_site_active_alarms();
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_battery_active_alarms();
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_distribution_active_alarms();

            }
            catch (Exception ex){
                Log.e(TAG, "Alarm read error, ex:\r\n " + ex.toString() + "\r\n");
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            // progress must already exist here; it comes from the renderer constructor.
            progress.setTitle("Loading");
            progress.setMessage("Fetching alarms...");
            progress.setCancelable(false); // disable dismiss by tapping outside the dialog
            progress.show();

        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(Integer result) {

            // The dialog is dismissed and the flag cleared before the result check, so a failed
            // read still lets the user tap again.
            progress.dismiss(); // Remember to close after finish!
            one_clicked = false;

            if(result != 0)
                return;

            // All reading done in the background. Change activity to display it.
            Intent intent_BMS_status_v2;

            // Any view setting other than Status_SLD or Status_map opens BMS_status_v2.
            if(UC_commons.bms_status_views==UC_commons.BMS_status_views.Status_SLD)
                intent_BMS_status_v2 = new Intent(CustomMarkerClusteringChartActivity.this, BMS_status_SLD.class);
            else if(UC_commons.bms_status_views==UC_commons.BMS_status_views.Status_map)
                intent_BMS_status_v2 = new Intent(CustomMarkerClusteringChartActivity.this, BMS_status_map.class);
            else
                intent_BMS_status_v2 = new Intent(CustomMarkerClusteringChartActivity.this, BMS_status_v2.class);

            //Clear the backsstack before starting the activity
            intent_BMS_status_v2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent_BMS_status_v2);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void addItems(ClusterManager<CustomMarkerItem> mClusterManager) {

        LatLng location;

        // The loop index becomes the item's site_index, which the renderer uses to pick that
        // site's pie and icon generator.
        for(int i=0; i<UC_commons.bms_client.bms_client_site.size(); i++){

            // Default position, with ypos as latitude and xpos as longitude.
            location = new LatLng(UC_commons.bms_client.bms_client_site.get(i).ypos, UC_commons.bms_client.bms_client_site.get(i).xpos);

            // Prefer the coordinates stored in the first status entry, given in millionths of a degree.
            try {
                // Each level is checked before the next is read; a failed cast or index inside the
                // try is caught below and keeps the default position.
                if (UC_commons.bms_client.bms_client_site.get(i).type_status[0] != null)
                {
                    if (UC_commons.bms_client.bms_client_site.get(i).type_status[0].get(1).size() != 0)
                    {
                        // Only entries whose value at position 8 is zero or more go on to the
                        // coordinate checks.
                        if (((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(i).type_status[0].get(1).get(1).get(0).get(8))[1]) > -1)
                        {
                            // Latitude is read from position 9 and longitude from position 8 of
                            // the same entry.
                            int batt_lat = ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(i).type_status[0].get(1).get(1).get(0).get(9))[1]);
                            int batt_long = ((Integer) ((Object[]) UC_commons.bms_client.bms_client_site.get(i).type_status[0].get(1).get(1).get(0).get(8))[1]);

                            // The stored coordinates are rejected only when both values lie in the
                            // range 0 to 2; for example, lat 0 with long 2 keeps the default.
                            if(batt_lat>=3 || batt_long>=3 || batt_lat<=-1 || batt_long<=-1)
                            {
                                // For example, -25746000 becomes about -25.746 degrees; float
                                // keeps roughly seven significant digits.
                                float bat_fl_lat = (float) batt_lat / 1000000;
                                float bat_fl_long = (float) batt_long / 1000000;

                                // A zero in either value keeps the default position, even if the
                                // other value passed the check above.
                                if(batt_lat!=0 && batt_long!=0)
                                    location = new LatLng(bat_fl_lat, bat_fl_long);
                            }
                        }
                    }
                }
            }
            catch (Exception ex){
                Log.e(TAG,  "Location error, ex:\r\n "+ex.toString()+"\r\n");
            }

            Log.e(TAG,  "Adding: "+UC_commons.bms_client.bms_client_site.get(i).site_name);

            // Carries the site index and the per-site alarm counts that the renderer draws into
            // the pie.
            CustomMarkerItem temp_item = new CustomMarkerItem(location,UC_commons.bms_client.bms_client_site.get(i).site_name,
                    UC_commons.bms_client.bms_client_site.get(i).id_site, i,
                    UC_commons.bms_client.bms_client_site.get(i).count_alarms_normal_site,
                    UC_commons.bms_client.bms_client_site.get(i).count_alarms_notification_site,
                    UC_commons.bms_client.bms_client_site.get(i).count_alarms_warning_site,
                    UC_commons.bms_client.bms_client_site.get(i).count_alarms_urgent_site,
                    UC_commons.bms_client.bms_client_site.get(i).count_alarms_critical_site,
                    UC_commons.bms_client.bms_client_site.get(i).count_alarms_mpt_only_site,
                    UC_commons.bms_client.bms_client_site.get(i).count_alarms_commserror_site);

            mClusterManager.addItem(temp_item);
            location = new LatLng(UC_commons.bms_client.bms_client_site.get(i).ypos, UC_commons.bms_client.bms_client_site.get(i).xpos);

            LatLng newPoint = temp_item.getPosition();
            // The item's own position is added to the bounds, so the camera fits the coordinates
            // actually used for the marker.
            builder.include(newPoint);

        }
    }

    /**
     * Keeps one inflated chart view and IconGenerator per site, indexed by site_index, and one
     * shared pair for every cluster, which is redrawn before each cluster icon is made.
     */
    private class CustomMarkerRenderer extends DefaultClusterRenderer<CustomMarkerItem> {
        private IconGenerator mClusterIconGenerator;
        PieChart[] pie;
        TextView[] pie_text;
        PieChart clusterPie;
        TextView cluster_pie_text;

        private TextView chart_text;

        private IconGenerator mIconGenerator[];

        public CustomMarkerRenderer(Context context, GoogleMap map, ClusterManager<CustomMarkerItem> clusterManager) {
            super(context, map, clusterManager);

            // A dialog that is still showing is kept, so a reload during a download does not lose
            // the reference onPostExecute dismisses.
            if(progress == null || !progress.isShowing())
                progress = new ProgressDialog(context);

            View chart_multi = getLayoutInflater().inflate(R.layout.multi_chart, null);

            // The chart_width resource sets each icon's size and the camera padding in Load_map.
            mDimension = (int) getResources().getDimension(R.dimen.chart_width);
            chart_multi.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));

            mClusterIconGenerator = new IconGenerator(context);
            mClusterIconGenerator.setContentView(chart_multi);

            clusterPie = (PieChart) chart_multi.findViewById(R.id.Pie);
            cluster_pie_text = (TextView) chart_multi.findViewById(R.id.pie_text);

            // The arrays are sized to the site count when the renderer is built; Load_map builds
            // it and adds the items from the same list in the same call, so each site_index fits.
            mIconGenerator = new IconGenerator[UC_commons.bms_client.bms_client_site.size()];
            View view[] = new View[UC_commons.bms_client.bms_client_site.size()];
            pie = new PieChart[UC_commons.bms_client.bms_client_site.size()];
            pie_text = new TextView[UC_commons.bms_client.bms_client_site.size()];
            for(int i=0; i<UC_commons.bms_client.bms_client_site.size(); i++) {

                view[i] = getLayoutInflater().inflate(R.layout.multi_chart, null);

                view[i].setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));

                mIconGenerator[i] = new IconGenerator(context);
                mIconGenerator[i].setContentView(view[i]);

                pie[i] = (PieChart) view[i].findViewById(R.id.Pie);
                pie_text[i] = (TextView) view[i].findViewById(R.id.pie_text);
            }
        }

        /**
         * Rebuilds the site's pie on each render: a Normal slice of weight 1 is always there,
         * other slices are added with their counts only when those are non-zero, and a comms error
         * adds a slice of weight 1 whatever its count.
         */
        @Override
        protected void onBeforeClusterItemRendered(CustomMarkerItem site, MarkerOptions markerOptions) {

            // Draw the site's pie chart and title the marker with its name.

            int event = site.getEvent();
            int warning = site.getWarning();
            int urgent = site.getUrgent();
            int critical = site.getCritical();
            int mpt_only = site.getMPT_only();
            int commsError = site.getCommsError();



            pie[site.site_index].clearItems();

            pie[site.site_index].addItem("Normal", 1, ContextCompat.getColor(context,R.color.green));

            if(event!=0)
                pie[site.site_index].addItem("Event", event, ContextCompat.getColor(context,R.color.lightblue));
            if(warning!=0)
                pie[site.site_index].addItem("Warning", warning, ContextCompat.getColor(context,R.color.yellow));
            if(urgent!=0)
                pie[site.site_index].addItem("Urgent", urgent, ContextCompat.getColor(context,R.color.orange));
            if(critical!=0)
                pie[site.site_index].addItem("Critical", critical, ContextCompat.getColor(context,R.color.red));
            if(mpt_only!=0)
                pie[site.site_index].addItem("MPT only", mpt_only, ContextCompat.getColor(context,R.color.darkred));
            if(commsError!=0)
                pie[site.site_index].addItem("Comms error", 1, ContextCompat.getColor(context,R.color.purple));



            pie_text[site.site_index].setText(site.name);
            mIconGenerator[site.site_index].setTextAppearance(R.style.iconGenText);
            // makeIcon draws the per-site chart view, with the name set just above, into the
            // bitmap used as the marker icon.
            Bitmap icon = mIconGenerator[site.site_index].makeIcon(site.name);

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(site.name);
        }

        /**
         * Adds up each alarm kind over the cluster's items and draws one combined pie, labelled
         * with the number of sites.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster<CustomMarkerItem> cluster, MarkerOptions markerOptions) {
            // Note: this method runs on the UI thread.

            int normal=0;
            int event=0;
            int warning=0;
            int urgent=0;
            int critical=0;
            int mpt_only=0;
            int commsError=0;

            // Sum the alarm counts over all items in the cluster.
            for(CustomMarkerItem item : cluster.getItems()){

                normal = item.getNormal();
                event += item.getEvent();
                warning += item.getWarning();
                urgent += item.getUrgent();
                critical += item.getCritical();
                mpt_only += item.getMPT_only();
                commsError += item.getCommsError();
            }



            clusterPie.clearItems();

            // As for single sites, the Normal slice has a fixed weight of 1; here the comms-error
            // total is used as its weight and labelled Undefined.
            clusterPie.addItem("Normal", 1, ContextCompat.getColor(context,R.color.green));
            if(event!=0)
                clusterPie.addItem("Event", event, ContextCompat.getColor(context,R.color.lightblue));
            if(warning!=0)
                clusterPie.addItem("Warning", warning, ContextCompat.getColor(context,R.color.yellow));
            if(urgent!=0)
                clusterPie.addItem("Urgent", urgent, ContextCompat.getColor(context,R.color.orange));
            if(critical!=0)
                clusterPie.addItem("Critical", critical, ContextCompat.getColor(context,R.color.red));
            if(mpt_only!=0)
                clusterPie.addItem("MPT only", mpt_only, ContextCompat.getColor(context,R.color.darkred));
            if(commsError!=0)
                clusterPie.addItem("Undefined", commsError, ContextCompat.getColor(context,R.color.purple));

            clusterPie.invalidate();
            // For example, a cluster of five sites shows "Sites: 5" on the chart and in the icon
            // text.
            cluster_pie_text.setText("Sites: "+String.valueOf(cluster.getSize()));
            mClusterIconGenerator.setTextAppearance(R.style.iconGenText);
            Bitmap icon = mClusterIconGenerator.makeIcon("Sites: "+String.valueOf(cluster.getSize()));

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than one site.
            return cluster.getSize() > 1;
        }
    }
}
