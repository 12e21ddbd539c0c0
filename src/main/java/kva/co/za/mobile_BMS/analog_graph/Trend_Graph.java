/*
 * Shows history trends for one BMS unit, with one chart per selected item; the item kind (analog
 * values, alarms or status values) comes from the launching intent. Pressing the draw button reads
 * the maximum point count and starts update_graph. Its onPreExecute builds drawList from the
 * checked boxes and creates a chart for each entry. doInBackground clears the selected site's
 * shared history map and requests history for each entry between cal_from and cal_to.
 * onPostExecute then calls update_graph_points, which copies that history into the charts. Tapping
 * a chart can open it in Single_line_graph with the same parameters and date range.
 */
package kva.co.za.mobile_BMS.analog_graph;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms_info;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

import org.achartengine.GraphicalView;

public class Trend_Graph extends AppCompatActivity {

    /**
     * Set by the click handler of the date field that was tapped, just before the picker opens,
     * and read by ondate to choose the calendar it updates.
     */
    boolean from_selected = true;
    Calendar cal_from;
    Calendar cal_to;
    EditText date_from_graph;
    EditText date_to_graph;
    EditText graph_max_points;
    Button trend_draw_graph;
    CheckBox graph_show_points;
    /**
     * Replaced on every draw click by the number parsed from graph_max_points. It is sent with
     * analog history requests and passed on to Single_line_graph.
     */
    short max_points = -1;
    TextView analog_graph_status;
    TextView analog_graph_name;
    TableLayout analog_items_layout;
    CheckBox[] analog_items;
    /**
     * Checkbox positions of the checked items, rebuilt in each onPreExecute. Entry i is the item
     * id drawn by lineGraph[i], graphicalView[i], graph_title[i] and LinearL_chart[i], so all
     * these arrays stay index-aligned.
     */
    ArrayList<Integer> drawList;
    /**
     * TYPE, CNTRL, INST and ELEM come from the intent array and index the UC_commons name and unit
     * tables and the site's alarm lists. ALARM_ID is overwritten in onPreExecute with the highest
     * checked index.
     */
    int TYPE = 0,CNTRL = 0,INST = 0, ELEM = 0, ALARM_ID = 0,GRAPH_TYPE=0;
    /**
     * Set to 1 when the intent array has five entries and to its sixth entry otherwise. Only the
     * value 2 selects the _v2 name, unit, id and scale-factor tables.
     */
    int datapack_version = 1;
    /**
     * Shared by both date fields; from_selected says which calendar receives the pick. When the
     * range check fails the calendar goes back to its previous day and the field text changes to
     * a prompt. set(year, month, day) keeps the existing time of day, so cal_to keeps its
     * analog_future_hour offset.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (from_selected) {
                long previous_from = cal_from.getTimeInMillis();
                cal_from.set(year, monthOfYear, dayOfMonth);
                // The comparison uses full timestamps, not days, so each calendar's own time of
                // day decides ties. Equal instants are rejected because the test is a strict
                // less-than.
                if(cal_from.getTimeInMillis() < cal_to.getTimeInMillis()) {
                    String selectedDate = UC_commons.dayCalFormat.format(cal_from.getTime());
                    date_from_graph.setText(selectedDate);
                }
                else{
                    // Restoring the old instant keeps cal_from before cal_to. The field now shows
                    // a prompt even though cal_from still holds its earlier value.
                    cal_from.setTimeInMillis(previous_from);
                    String selectedDate = getString(R.string.Date_earlier_select);
                    date_from_graph.setText(selectedDate);
                }
            } else {
                long previous_to = cal_to.getTimeInMillis();
                cal_to.set(year, monthOfYear, dayOfMonth);
                if(cal_from.getTimeInMillis() < cal_to.getTimeInMillis()) {
                    String selectedDate = UC_commons.dayCalFormat.format(cal_to.getTime());
                    date_to_graph.setText(selectedDate);
                }
                else{
                    cal_to.setTimeInMillis(previous_to);
                    String selectedDate = getString(R.string.Date_later_select);
                    date_to_graph.setText(selectedDate);
                }
            }
        }
    };
    ScrollView graph_scrollview;
    TableLayout graph_table_layout;
    Context context;
    LinearLayout[] LinearL_chart;
    // declare the graph objects
    private LineGraph[] lineGraph;
    private GraphicalView[] graphicalView;
    TextView[] graph_title;
    // progress
    private ProgressBar graph_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog__graph);

        //get base context
        context = getBaseContext();

        //get intent data
        int[] RI_DATA = getIntent().getExtras().getIntArray("PM_DATA");
        if (RI_DATA != null) {
            TYPE = RI_DATA[0];
            CNTRL = RI_DATA[1];
            INST = RI_DATA[2];
            ELEM = RI_DATA[3];
            GRAPH_TYPE = RI_DATA[4];
            if(RI_DATA.length >5)
                datapack_version = RI_DATA[5];
            else
                datapack_version = 1;
        } else {
            TYPE = 0;
            CNTRL = 0;
            INST = 0;
            ELEM = 0;
            GRAPH_TYPE = 0;
            // Without an array every index falls back to 0, and datapack_version 0 selects the
            // non-v2 tables below.
            datapack_version = 0;
        }

        //default date range
        cal_from = Calendar.getInstance();
        // Default range runs from analog_history_past days before now to analog_future_hour hours
        // after now. Both ends keep the current time of day.
        cal_from.add(Calendar.DAY_OF_MONTH, -UC_commons.analog_history_past);
        cal_to = Calendar.getInstance();
        cal_to.add(Calendar.HOUR_OF_DAY, UC_commons.analog_future_hour);

        //check box for chart showing points
        graph_show_points = (CheckBox) findViewById(R.id.graph_show_points);

        //progress bar
        graph_progressBar = (ProgressBar) findViewById(R.id.graph_progressBar);

        // status and name texts
        analog_graph_status = (TextView) findViewById(R.id.analog_graph_status);
        analog_graph_name = (TextView) findViewById(R.id.analog_graph_name);
        // The title comes from the selected site's alarm info, indexed by TYPE, then CNTRL, then
        // INST.
        analog_graph_name.setText(((BMS_client_site_alarms_info) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                bms_client_site_alarms_info[TYPE].get(CNTRL).get(INST)).alarm_type_name);

        trend_draw_graph = (Button) findViewById(R.id.trend_draw_graph);
        trend_draw_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //max points for request
                    max_points = Short.parseShort(graph_max_points.getText().toString());

                    //draw graph
                    trend_draw_graph.setEnabled(false);
                    graph_progressBar.setVisibility(View.VISIBLE);
                    // The task's onPreExecute runs on the UI thread before the fetch, so the empty
                    // charts appear while data is loading.
                    new update_graph().execute();
                }
                catch (Exception e)
                {
                    graph_max_points.setText("-1");
                }
            }
        });

        date_from_graph = (EditText) findViewById(R.id.graph_date_from);
        date_to_graph = (EditText) findViewById(R.id.graph_date_to);
        graph_max_points = (EditText) findViewById(R.id.graph_max_points);

        // Both fields start with the default range in dayCalFormat; later changes come only
        // through ondate.
        date_from_graph.setText(UC_commons.dayCalFormat.format(cal_from.getTime()));
        date_to_graph.setText(UC_commons.dayCalFormat.format(cal_to.getTime()));
        date_from_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_selected = true;
                showDatePicker();
            }
        });
        date_to_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_selected = false;
                showDatePicker();
            }
        });

        // graph table
        graph_table_layout = (TableLayout) findViewById(R.id.graph_table_layout);

        // items
        analog_items_layout = (TableLayout) findViewById(R.id.analog_items_layout);
        // Each branch fills analog_items_layout with one checkbox per item of the chosen kind. A
        // checkbox's position later becomes the item id in drawList, so the order here must match
        // the order of the tables.
        if(GRAPH_TYPE == UC_commons.graph_type.Analog) {

            //names
            String[] item_names = UC_commons.analog_names_per_type[TYPE];
            String[] item_units = UC_commons.analog_units_per_type[TYPE];

            //checkboxes
            if (datapack_version == 2) {
                analog_items = new CheckBox[UC_commons.analog_IDs_per_type_v2[TYPE].length];
                item_names = UC_commons.analog_names_per_type_v2[TYPE];
                item_units = UC_commons.analog_units_per_type_v2[TYPE];
            } else {
                analog_items = new CheckBox[UC_commons.analog_IDs_per_type[TYPE].length];
                item_names = UC_commons.analog_names_per_type[TYPE];
                item_units = UC_commons.analog_units_per_type[TYPE];
            }
            // Only these checkboxes go into analog_items_layout, because onPreExecute casts every
            // child of that layout to CheckBox.
            for (int i = 0; i < analog_items.length; i++) {
                analog_items[i] = new CheckBox(this);
                analog_items[i].setText(item_names[i]+" ("+item_units[i]+")");
                analog_items[i].setPadding(10,10,10,10);
                analog_items_layout.addView(analog_items[i], new TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        else if(GRAPH_TYPE == UC_commons.graph_type.Alarm){
            // For alarms, the labels and the checkbox count both come from alarm_names[TYPE], and
            // no unit is shown.
            analog_items = new CheckBox[UC_commons.alarm_names[TYPE].length];
            for (int i = 0; i < UC_commons.alarm_names[TYPE].length; i++) {
                analog_items[i] = new CheckBox(this);
                analog_items[i].setText(UC_commons.alarm_names[TYPE][i]);
                analog_items[i].setPadding(10,10,10,10);
                analog_items_layout.addView(analog_items[i], new TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        else{
            // For status values, the count comes from the scale-factor table, and the labels
            // combine status_per_type with status_units_per_type at the same index.
            analog_items = new CheckBox[UC_commons.status_sf_per_type[TYPE].length];
            for (int i = 0; i < UC_commons.status_sf_per_type[TYPE].length; i++) {
                analog_items[i] = new CheckBox(this);
                analog_items[i].setText(UC_commons.status_per_type[TYPE][i]+" ("+UC_commons.status_units_per_type[TYPE][i]+")");
                analog_items[i].setPadding(10,10,10,10);
                analog_items_layout.addView(analog_items[i], new TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.MATCH_PARENT, 1f));
            }
        }
    }

    private void showDatePicker() {
        // The picker always opens on today's date, not on the current cal_from or cal_to value.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(Trend_Graph.this, ondate, year, month, day).show();
    }

    /**
     * Runs on the UI thread from onPostExecute, after doInBackground has filled the site's history
     * maps. For each drawList entry i it adds points to lineGraph[i], repaints graphicalView[i]
     * and updates the status text. Any item without history gets a no-data note in its title.
     */
    public void update_graph_points() {
        int analog_id = 0;
        boolean data_exists = false;
        double analog_scalefactor[];
        if(GRAPH_TYPE == UC_commons.graph_type.Analog) {

            //scalefactors
            if(datapack_version == 2)
                analog_scalefactor = UC_commons.scalefactor_per_type_v2[TYPE];
            else
                analog_scalefactor = UC_commons.scalefactor_per_type[TYPE];

            for (int i = 0; i < drawList.size(); i++) {
                data_exists = false;
                analog_id = drawList.get(i).intValue();
                // If the map has no key for the item, nothing is plotted. data_exists then stays
                // false and the title is marked.
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                        Analog_history_single.containsKey(analog_id)) {
                    for (int j = 0; j < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            Analog_history_single.get(analog_id).size(); j++) {
                        //add point
                        data_exists = true;
                        // Three values are added per timestamp, in min, avg, max order, matching
                        // the Min/Avg/Max legend and the blue/green/red colours set in
                        // onPreExecute.
                        lineGraph[i].addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                Analog_history_single.get(analog_id).get(j).analog_datetime.getTime(),
                                new double[]{UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Analog_history_single.get(analog_id).get(j).analog_values_min/analog_scalefactor[analog_id],
                                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                                Analog_history_single.get(analog_id).get(j).analog_values_avg/analog_scalefactor[analog_id],
                                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                                Analog_history_single.get(analog_id).get(j).analog_values_max/analog_scalefactor[analog_id]});
                    }
                    // update chart
                    graphicalView[i].repaint();
                    // Overwritten for each item, so after the loop it shows the count for the last
                    // item that had history.
                    analog_graph_status.setText(context.getString(R.string.Trend_history_amount) + UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            Analog_history_single.get(Integer.valueOf(analog_id)).size());
                }
                //no data
                if (!data_exists) {
                    // The note is appended below the title, which was set in onPreExecute.
                    graph_title[i].setText(graph_title[i].getText() + "\r\n - " + context.getString(R.string.Trend_no_data));
                }
            }
        }
        else if(GRAPH_TYPE == UC_commons.graph_type.Alarm) {

            //extra spec for to and from  to make sure its at the edges of the chart
            Calendar cal_to_extra = (Calendar)cal_to.clone();
            // Points placed two days beyond each end of the range fall outside the x-axis set in
            // onPreExecute. As a result the step line enters and leaves the visible chart at its
            // edges.
            cal_to_extra.add(Calendar.DATE, 2);
            Calendar cal_from_extra = (Calendar)cal_from.clone();
            cal_from_extra.add(Calendar.DATE, -2);
            //loop alarms
            for (int i = 0; i < drawList.size(); i++) {
                // Becomes 1 after an uncleared trigger leaves the line high. The next entry then
                // skips its leading 0 point, and the closing point at cal_to_extra is drawn at 1.
                int last_alarm_triger = 0;
                data_exists = false;
                boolean active_alarm = false;
                analog_id = drawList.get(i).intValue();
                //check whether history exists
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                        Alarm_history.get(analog_id).size() != 0){
                    //there is data
                    data_exists = true;

                }
                //loop items
                for (int j = 0; j < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                        Alarm_history.get(analog_id).size(); j++) {
                    //add low point before the start of the range
                    lineGraph[i].addNewPoints(cal_from_extra.getTime().getTime(), new double[] {0});
                    //skip entries cleared at the trigger time
                     if (!UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            Alarm_history.get(analog_id).get(j).alarm_trigger_time.equals(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            Alarm_history.get(analog_id).get(j).alarm_cleared_time)) {
                        //if cleared
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            Alarm_history.get(analog_id).get(j).alarm_cleared > 0) {
                            // A cleared entry becomes a rectangle. For example, a trigger at 10:00
                            // cleared at 10:30 yields (10:00,0), (10:00,1), (10:30,1), (10:30,0).
                            // The first point is left out when the line is already high from an
                            // earlier uncleared trigger.
                            if (last_alarm_triger == 0) {
                                //add on off points
                                lineGraph[i].addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Alarm_history.get(analog_id).get(j).alarm_trigger_time.getTime(), new double[]{0});
                            }
                                lineGraph[i].addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Alarm_history.get(analog_id).get(j).alarm_trigger_time.getTime(), new double[]{1});
                                lineGraph[i].addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Alarm_history.get(analog_id).get(j).alarm_cleared_time.getTime(), new double[]{1});
                                lineGraph[i].addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Alarm_history.get(analog_id).get(j).alarm_cleared_time.getTime(), new double[]{0});
                            //reset
                            last_alarm_triger = 0;
                        }
                        //not cleared
                        else {
                            //add  point
                            if (last_alarm_triger == 0) {
                                //add on off points
                                lineGraph[i].addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Alarm_history.get(analog_id).get(j).alarm_trigger_time.getTime(), new double[]{0});
                            }
                                // An uncleared entry only steps the line up; it stays high until a
                                // later entry or the end of the range.
                                lineGraph[i].addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Alarm_history.get(analog_id).get(j).alarm_trigger_time.getTime(), new double[]{1});
                            last_alarm_triger = 1;
                        }
                    }
                }

                //to the point
                long milli_endtime = cal_to.getTime().getTime();

                //get live alarm to point
                boolean live_alarm = false;
                // Looks for a current alarm on the site that matches this item id, INST and CNTRL.
                // Each stored field is narrowed to a byte before it is compared. When one matches,
                // its alarm_dateTime becomes the start of the live segment.
                active_alarm = false;
                for (int j = 0; j < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                        bms_client_site_alarms[TYPE].size(); j++) {
                    if(((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            bms_client_site_alarms[TYPE].get(j)).alarm_BMS_id.byteValue() == analog_id &&
                            ((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            bms_client_site_alarms[TYPE].get(j)).alarm_BMS_instance.byteValue() == INST &&
                            ((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            bms_client_site_alarms[TYPE].get(j)).alarm_BMS_controller.byteValue() == CNTRL) {
                        milli_endtime = ((BMS_client_site_alarms) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            bms_client_site_alarms[TYPE].get(j)).alarm_dateTime.getTime();
                        active_alarm = true;
                        live_alarm = true;
                    }
                }
                //no data
                if (!data_exists && !live_alarm) {
                    graph_title[i].setText(graph_title[i].getText() + "\r\n - " + context.getString(R.string.Trend_no_data));
                }
                //loop live alarm
                else if (!data_exists && live_alarm) {
                    if (last_alarm_triger == 0) {
                        lineGraph[i].addNewPoints(milli_endtime, new double[]{0});
                    }
                    lineGraph[i].addNewPoints(milli_endtime, new double[]{active_alarm ? 1 : 0});
                    lineGraph[i].addNewPoints(cal_to.getTime().getTime(), new double[]{active_alarm ? 1 : 0});
                }
                //set graph values to the end
                if(last_alarm_triger == 1 || live_alarm)
                    lineGraph[i].addNewPoints(cal_to_extra.getTime().getTime(), new double[] {1});
                lineGraph[i].addNewPoints(cal_to_extra.getTime().getTime(), new double[] {0});
                // update chart
                graphicalView[i].repaint();
                // Unlike the other branches, this update runs for every item, even those with no
                // history, so it reports the last item's count.
                analog_graph_status.setText(context.getString(R.string.Trend_history_amount) + UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                        Alarm_history.get(Integer.valueOf(analog_id)).size());
            }
        }
        else{
            // Status charts have one series. Each value is the raw status_analog divided by
            // status_sf_per_type[TYPE][id]; for example, a raw 500 with a factor of 10 plots as
            // 50.
            for (int i = 0; i < drawList.size(); i++) {
                data_exists = false;
                analog_id = drawList.get(i).intValue();
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                        Status_history_single.containsKey(analog_id)) {
                    for (int j = 0; j < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            Status_history_single.get(analog_id).size(); j++) {
                        //add point
                        data_exists = true;
                        lineGraph[i].addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Status_history_single.get(analog_id).get(j).status_datetime.getTime(),
                                new double[]{UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                                        Status_history_single.get(analog_id).get(j).status_analog/UC_commons.status_sf_per_type[TYPE][analog_id]});
                    }
                    // update chart
                    graphicalView[i].repaint();
                    analog_graph_status.setText(context.getString(R.string.Trend_history_amount) + UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).
                            Status_history_single.get(Integer.valueOf(analog_id)).size());
                }
                //no data
                if (!data_exists) {
                    graph_title[i].setText(graph_title[i].getText() + "\r\n - " + context.getString(R.string.Trend_no_data));
                }
            }
        }
    }

    /**
     * Returns 1 when every history request finishes without throwing and 0 otherwise.
     * onPostExecute turns that result into either drawing or an error message.
     */
    private class update_graph extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Clearing the map first means update_graph_points sees only data from this run. The
         * requests run one after another, one per drawList entry, using the range and point limit
         * fixed when the task started.
         */
        protected Integer doInBackground(Integer... progress) {
            int myProgress = 0;
            try {
                if (GRAPH_TYPE == UC_commons.graph_type.Analog) {
                    // clear all data
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_history_single.clear();
                    // The item id and the unit indexes are narrowed to bytes for the request.
                    for (int i = 0; i < drawList.size(); i++) {
                        //request online
                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog_history((byte) TYPE, (byte) CNTRL, (byte) INST, (byte) ELEM,
                                drawList.get(i).byteValue(), cal_from.getTime(), cal_to.getTime(), max_points, (byte) datapack_version);
                    }
                } else if (GRAPH_TYPE == UC_commons.graph_type.Alarm) {
                    // clear all data
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Alarm_history.clear();
                    for (int i = 0; i < drawList.size(); i++) {
                        //request online
                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_alarm_history((byte) TYPE, (byte) CNTRL, (byte) INST, (byte) ELEM, drawList.get(i).byteValue(), cal_from.getTime(), cal_to.getTime());
                    }
                } else {
                    // clear all data
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Status_history_single.clear();
                    for (int i = 0; i < drawList.size(); i++) {
                        //request online
                        UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_status_history((byte) TYPE, (byte) CNTRL, (byte) INST, (byte) ELEM, drawList.get(i).byteValue(), cal_from.getTime(), cal_to.getTime());
                    }
                }
                return 1;
            } catch (Exception e) {
            }
            // Reached only when a request threw; 0 makes onPostExecute report a fetch error.
            return myProgress;
        }

        /**
         * Set on a tap just before the dialog opens, so the Ok handler can read the tapped chart's
         * tag.
         */
        View clicked_view;

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if(result == 1) {
                    update_graph_points();
                }
                else{
                    analog_graph_status.setText(R.string.Trend_error_fetching);
                }
            } catch (Exception e) {
                analog_graph_status.setText(R.string.Trend_error_displaying);
                Log.e("onPostExecute", "onPostExecute: "+e.toString());
            } finally {
                trend_draw_graph.setEnabled(true);
                graph_progressBar.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        protected void onPreExecute() {
            graph_progressBar.setVisibility(View.VISIBLE);
            // add items
            drawList = new ArrayList<Integer>();
            // A child's position is used as its item id, in the same order as the checkboxes were
            // added in onCreate.
            for(int i=0; i<analog_items_layout.getChildCount(); i++){
                CheckBox child = (CheckBox) analog_items_layout.getChildAt(i);
                if(child.isChecked()) {
                    drawList.add(i);
                    ALARM_ID = i;
                }
            }

            //set graph text size
            LineGraph.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());

            // init graphical view object
            LinearL_chart = new LinearLayout[drawList.size()];
            graphicalView = new GraphicalView[drawList.size()];
            lineGraph = new LineGraph[drawList.size()];
            graph_title = new TextView[drawList.size()];
            // Removes the titles and charts from any previous draw.
            graph_table_layout.removeAllViews();
            //drawaing the actual graphs
            for (int i = 0; i < drawList.size(); i++) {
                int analog_id = drawList.get(i).intValue();
                // init graphs
                graph_title[i] = new TextView(context);
                if (GRAPH_TYPE == UC_commons.graph_type.Analog) {
                    // The version decides which name and unit tables label the chart, using the
                    // same table set as the checkboxes.
                    if(datapack_version == 2) {
                        graph_title[i].setText(UC_commons.analog_names_per_type_v2[TYPE][analog_id]);
                        lineGraph[i] = new LineGraph(getBaseContext().getString(R.string.Trend_date),
                                UC_commons.analog_units_per_type_v2[TYPE][analog_id],
                                new String[]{getBaseContext().getString(R.string.Trend_min), getBaseContext().getString(R.string.Trend_avg), getBaseContext().getString(R.string.Trend_max)},
                                new int[]{Color.BLUE, Color.GREEN, Color.RED}, false, graph_show_points.isChecked(), false);
                    }
                    else {
                        graph_title[i].setText(UC_commons.analog_names_per_type[TYPE][analog_id]);
                        lineGraph[i] = new LineGraph(getBaseContext().getString(R.string.Trend_date),
                                UC_commons.analog_units_per_type[TYPE][analog_id],
                                new String[]{getBaseContext().getString(R.string.Trend_min), getBaseContext().getString(R.string.Trend_avg), getBaseContext().getString(R.string.Trend_max)},
                                new int[]{Color.BLUE, Color.GREEN, Color.RED}, false, graph_show_points.isChecked(), false);
                    }
                }
                else if (GRAPH_TYPE == UC_commons.graph_type.Alarm) {
                    // Alarm charts have a single red series with the alarm legend as the y-axis
                    // label.
                    graph_title[i].setText(UC_commons.alarm_names[TYPE][analog_id]);
                    lineGraph[i] = new LineGraph(getBaseContext().getString(R.string.Trend_date), getBaseContext().getString(R.string.Trend_alarm_legend),
                            new String[]{getBaseContext().getString(R.string.Trend_alarm)},
                            new int[]{Color.RED}, true, graph_show_points.isChecked(), false);
                    lineGraph[i].setYaxis_min_max();
                } else {
                    // Status charts plot one green series named "value" with the item's unit.
                    graph_title[i].setText(UC_commons.status_per_type[TYPE][analog_id]);
                    lineGraph[i] = new LineGraph(getBaseContext().getString(R.string.Trend_date),
                            UC_commons.status_units_per_type[TYPE][analog_id],
                            new String[]{"value"},
                            new int[]{Color.GREEN}, false, graph_show_points.isChecked(), false);
                }
                // The visible x range is exactly cal_from to cal_to, which is why the alarm branch
                // places its boundary points outside it.
                lineGraph[i].setXaxis_min_max(cal_from.getTime().getTime(), cal_to.getTime().getTime());
                graphicalView[i] = lineGraph[i].getView(context);
                // The tag is the chart's index into drawList, read back by the dialog's Ok
                // handler.
                graphicalView[i].setTag(i);

                LinearL_chart[i] = new LinearLayout(context);
                LinearL_chart[i].addView(graphicalView[i]);
                // add layout
                graph_title[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                graph_title[i].setTextColor(Color.WHITE);
                graph_table_layout.addView(graph_title[i], new TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.MATCH_PARENT, 1f));

                // Each chart sits in its own row, sized by the trend_height dimension.
                TableRow row = new TableRow(getBaseContext());
                row.setClickable(true);
                row.addView(LinearL_chart[i],
                        new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.trend_height), 1f));
                graph_table_layout.addView(row,
                        new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.trend_height), 1f));
                // event
                graphicalView[i].setOnTouchListener(new View.OnTouchListener() {
                    private float startX,startY;
                    private int CLICK_ACTION_THRESHOLD = 200;

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startX = event.getX();
                                startY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                float endX = event.getX();
                                float endY = event.getY();
                                // For example, down at (100,100) and up at (250,120) differ by 150
                                // and 20, both within 200, so it counts as a tap. Up at (350,100)
                                // differs by 250 in x and does not.
                                if (isAClick(startX, endX, startY, endY)) {
                                    clicked_view = v;

                                    //neg and pos button
                                    new android.support.v7.app.AlertDialog.Builder(Trend_Graph.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle("Facility Monitor")
                                            .setMessage("Open graph in separate view? \r\n(better zoom capabilities)")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                        // The tag set earlier is an Integer, and the cast
                                                        // unboxes it back to the index into drawList.
                                                        int clicked_id = (int) clicked_view.getTag();
                                                        int analog_id = drawList.get(clicked_id).intValue();

                                                        //open new activity for single graph
                                                        Intent instance = new Intent(Trend_Graph.this, Single_line_graph.class);

                                                        //data for refresh
                                                        int point_activated = 0;
                                                        if (graph_show_points.isChecked())
                                                            point_activated = 1;

                                                        // Extras layout is [TYPE, CNTRL,
                                                        // INST, ELEM, GRAPH_TYPE, item id, points flag 0/1,
                                                        // max_points, datapack version]. The byte casts wrap
                                                        // large ids; for example, CNTRL 200 arrives as -56.
                                                        instance.putExtra("PM_DATA",
                                                                new int[]{TYPE,
                                                                        (byte) CNTRL, (byte) INST, ELEM, GRAPH_TYPE, analog_id, point_activated, max_points, datapack_version});

                                                        // Both ends of the range are passed as epoch
                                                        // milliseconds, so the new view uses the same range
                                                        // as this one.
                                                        instance.putExtra("PM_DATE_TO", cal_to.getTimeInMillis());
                                                        instance.putExtra("PM_DATE_FROM", cal_from.getTimeInMillis());
                                                        startActivity(instance);
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .show();
                                }
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the chart view still
                        // receives the touch.
                        return false;
                    }

                    // Both distances are in view pixels, and a move of exactly 200 still counts as
                    // a tap.
                    private boolean isAClick(float startX, float endX, float startY, float endY) {
                        float differenceX = Math.abs(startX - endX);
                        float differenceY = Math.abs(startY - endY);
                        if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                            return false;
                        }
                        return true;
                    }
                });
            }
            // Shown until onPostExecute writes an error or update_graph_points writes a history
            // count.
            analog_graph_status.setText(R.string.Connecting);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
