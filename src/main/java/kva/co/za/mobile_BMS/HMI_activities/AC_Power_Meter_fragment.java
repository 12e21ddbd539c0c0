/*
 * Shows live readings for one AC power meter of the selected site as three scrolling line charts:
 * phase voltages, phase currents, and kVA/kW. A Timer ticks on its own thread and posts to a
 * Handler on the UI thread. That posted code starts an update_status AsyncTask, which asks the
 * shared site client for a realtime read and then plots the sample through update_analog_meters.
 * The doContinue flag and stop_meter control this loop. Pausing, hiding the page, pressing close
 * or opening a trend screen stops it, and onResume restarts it with a fresh timer.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.BMS_models.AC_Power_Meter;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;
import kva.co.za.mobile_BMS.analog_graph.LineGraph;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

import org.achartengine.GraphicalView;

public class AC_Power_Meter_fragment extends Fragment implements Fragment_interface {
    public static final String ARG_PAGE = "page";

    // AC Power Meter
    private Button btn_pm_close;
    /**
     * Checked on every timer tick. While it is false, a tick calls stop_meter instead of starting
     * a read, and callAsynchronousTask schedules nothing.
     */
    boolean doContinue = true;
    /**
     * Number of polls in a row that returned no realtime record or a stale or disconnected one. It
     * is shown in brackets on the status line and reset to 0 by a fresh connected sample.
     */
    int counter = 0;
    TimerTask doAsynchronousTask;
    Timer timer;
    /**
     * Poll interval in milliseconds, read only at the moment callAsynchronousTask schedules a new
     * timer.
     */
    long timer_period;
    Resources resources;
    Context context;
    private int mPageNumber;

    /**
     * TYPE, CNTRL, INST and ELEM together select the record that read_realtime_new fetches, and
     * are passed on to Trend_Graph. CNTRL and INST are filled in onCreateView; ELEM stays 0.
     */
    int TYPE = UC_commons.alarm_types.AC_Power_Meter;
    int CNTRL = 0;
    int INST = 0;
    int ELEM = 0;
    int LIMIT = 0;
    int Excep = 0;
    private LineGraph voltageLineGraph;
    private GraphicalView voltageGraphView;
    private LineGraph currentLineGraph;
    private GraphicalView currentGraphView;
    private LineGraph powerLineGraph;
    private GraphicalView powerGraphView;
    long startTime;
    long countTime;

    LinearLayout pm_chart_voltage;
    LinearLayout pm_chart_current;
    LinearLayout pm_chart_power;

    private TextView pm_status;
    private TextView pm_name;
    Date analog_date;
    Button ac_meter_graphs, ac_meter_alarm_history;

    CheckBox trend_display_values;

    public Context getFragmentContext() {
        return context;
    }

    /**
     * Puts the page index in the arguments bundle that onCreate reads back, so instances must be
     * built here rather than with the bare constructor.
     */
    public static AC_Power_Meter_fragment create(int pageNumber) {
        AC_Power_Meter_fragment fragment = new AC_Power_Meter_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }


    public AC_Power_Meter_fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the power meter chart layout.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.power_meter_chart, container, false);
        context = getContext();
        getResources();

        // The page number indexes the shared selection lists, so page n shows the nth selected
        // controller and instance pair.
        short cntrl_list = (short) UC_commons.selected_cntrl_list.get(mPageNumber);
        short inst_list = (short) UC_commons.selected_inst_list.get(mPageNumber);
        CNTRL = cntrl_list;
        INST = inst_list;
        LIMIT = 100;
        // The display name comes from the site's alarm info table, looked up by controller and
        // then by instance.
        String pm_Name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].
                get(CNTRL).get(INST).alarm_type_name;

        trend_display_values = (CheckBox) rootView.findViewById(R.id.trend_display_values);
        pm_status = (TextView) rootView.findViewById(R.id.pm_status);
        // AC Power Meter
        pm_name = (TextView) rootView.findViewById(R.id.pm_name);
        pm_name.setText(pm_Name);
        btn_pm_close = (Button) rootView.findViewById(R.id.btn_pm_close);
        // Stops polling but leaves the plotted points on screen; the loop only resumes through
        // onResume.
        btn_pm_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stop_meter();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // This field is static, so it sets the label size for every LineGraph and must be assigned
        // before the three graphs below are built. 16 sp is converted to pixels for this screen's
        // density.
        LineGraph.textSize = TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());


        // Each label becomes one series, coloured by the entry at the same position in the colour
        // array. The checkbox state is read once, when the graph is built.
        voltageLineGraph = new LineGraph(getContext().getString(R.string.Trend_date), "Voltage (V)",
                new String[]{"V1", "V2", "V3"}, new int[]{Color.RED, Color.BLUE, Color.GREEN}, false,
                trend_display_values.isChecked(), true);
        voltageGraphView = voltageLineGraph.getView(context);
        pm_chart_voltage = (LinearLayout) rootView.findViewById(R.id.pm_chart_voltage);
        pm_chart_voltage.addView(voltageGraphView);

        currentLineGraph = new LineGraph(getContext().getString(R.string.Trend_date), "Current (A)",
                new String[]{"I1", "I2", "I3"}, new int[]{Color.RED, Color.BLUE, Color.GREEN}, false,
                trend_display_values.isChecked(), true);
        currentGraphView = currentLineGraph.getView(context);
        pm_chart_current = (LinearLayout) rootView.findViewById(R.id.pm_chart_power);
        pm_chart_current.addView(currentGraphView);

        powerLineGraph = new LineGraph(getContext().getString(R.string.Trend_date), "Power (10^3)",
                new String[]{"kVA", "kW"}, new int[]{Color.RED, Color.BLUE}, false,
                trend_display_values.isChecked(), true);
        powerGraphView = powerLineGraph.getView(context);
        pm_chart_power = (LinearLayout) rootView.findViewById(R.id.pm_chart_add);
        pm_chart_power.addView(powerGraphView);

        ac_meter_graphs = (Button) rootView.findViewById(R.id.ac_meter_graphs);
        ac_meter_graphs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The meter is stopped before Trend_Graph opens, so this page does not keep
                    // polling behind it.
                    stop_meter();

                    Intent it = new Intent(getActivity(), Trend_Graph.class);
                    // Payload is {TYPE, CNTRL, INST, ELEM, graph kind}. The alarm history button
                    // sends the same array with graph_type.Alarm as the last element.
                    int[] data = {TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Analog};
                    it.putExtra("PM_DATA", data);
                    startActivity(it);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        ac_meter_alarm_history = (Button) rootView.findViewById(R.id.ac_meter_alarm_history);
        ac_meter_alarm_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stop_meter();

                    Intent it = new Intent(getActivity(), Trend_Graph.class);
                    int[] data = {TYPE, CNTRL, INST, ELEM, UC_commons.graph_type.Alarm};
                    it.putExtra("PM_DATA", data);
                    startActivity(it);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        // run status request timer
        startTime = System.currentTimeMillis();
        // The first schedule uses 5 s. The first plotted sample lowers timer_period to 3 s, which
        // applies from the next callAsynchronousTask call.
        timer_period = 5 * 1000;
        // onResume replaces this loop, because callAsynchronousTask cancels any existing timer
        // before it creates a new one.
        callAsynchronousTask();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pager page that is resumed but off screen stays stopped; setUserVisibleHint starts it
        // when it becomes visible.
        if (getUserVisibleHint() == false) {
            return;
        }

        // Must be set before callAsynchronousTask, which schedules nothing while doContinue is
        // still false from an earlier stop_meter.
        doContinue = true;
        callAsynchronousTask();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can run before the view exists. In that case stop_meter only clears the flag and
        // any timer, because pm_status is still null.
        if (isVisibleToUser == true && isResumed()) {

            onResume();

        } else {

            stop_meter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        stop_meter();
    }

    private void stop_meter() {
        // Clearing the flag also stops ticks already posted to the Handler, since they check it
        // before starting a read.
        doContinue = false;
        if (doAsynchronousTask != null) {
            doAsynchronousTask.cancel();
        }
        if (timer != null) {
            // A cancelled java.util.Timer cannot take new tasks, so every restart goes through
            // callAsynchronousTask, which builds a new Timer.
            timer.cancel();
            timer.purge();
        }
        if (pm_status!=null){pm_status.setText("meter stopped");}
    }

    // <--- background thread for collecting single loop data
    private class update_status extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integer) {
            // Returns 1 only if read_realtime_new completes without throwing. Any exception yields
            // 0, and onPostExecute then stops the meter.
            int result = 0;
            try {
                UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_realtime_new(TYPE, CNTRL, INST, ELEM);
                result = 1;
            } catch (Exception ex) {
            }
            return (result);
        }

        @Override
        protected void onPreExecute() {
            pm_status.setVisibility(View.VISIBLE);
            pm_status.setText(R.string.Connecting);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (result == 1) {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {

                        // A sample counts as stale when its timestamp is before Util.addDays(new
                        // Date(), -1) or the site reports it is not connected. The status then
                        // shows the retry count; the post-increment means the third such poll in a
                        // row shows [2]. The graphs are updated in either case.
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.before(Util.addDays(new Date(), -1))
                                || !UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected) {
                            pm_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                        } else {
                            counter = 0;
                        }
                        // update graph displays
                        update_analog_meters();
                    } else {
                        // if realtime status not found yet
                        pm_status.setText(context.getString(R.string.Request_realtime) + " [" + counter++ + "]");
                    }

                } else {
                    stop_meter();
                }

            } catch (Exception ex) {
                // Any exception while reading the shared realtime state ends the loop rather than
                // leaving it polling.
                stop_meter();
            }
        }
    }


    public void callAsynchronousTask() {
        // The Handler binds to the calling thread, which is the UI thread when called from
        // onCreateView or onResume. Posted runnables therefore run there, as AsyncTask.execute
        // requires.
        final Handler handler = new Handler();
        if (timer != null) {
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
                                new update_status().execute();
                            } else {
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        if (doContinue) {
            // A delay of 0 starts the first read at once; later ticks follow every timer_period
            // ms.
            timer.schedule(doAsynchronousTask, 0, timer_period);
        }
    }

    // update Analog Meters
    public void update_analog_meters() {

        // data/scale
        double v1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[0] /
                AC_Power_Meter.analog_scale_factor[0];
        double v2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[1] /
                AC_Power_Meter.analog_scale_factor[1];
        double v3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[2] /
                AC_Power_Meter.analog_scale_factor[2];
        double i1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[3] /
                AC_Power_Meter.analog_scale_factor[3];
        double i2 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[4] /
                AC_Power_Meter.analog_scale_factor[4];
        double i3 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[5] /
                AC_Power_Meter.analog_scale_factor[5];
        double kw = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[9] /
                AC_Power_Meter.analog_scale_factor[9];
        double kva = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[8] /
                AC_Power_Meter.analog_scale_factor[8];
        double f1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[13] /
                AC_Power_Meter.analog_scale_factor[13];
        double pf1 = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_values[12] /
                AC_Power_Meter.analog_scale_factor[12];
        countTime = System.currentTimeMillis() - startTime;

        // The X value is the sample's own timestamp in epoch milliseconds, not the time of the
        // poll, so repeated stale samples share one X.
        voltageLineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.getTime(),
                new double[]{v1, v2, v3});
        currentLineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.getTime(),
                new double[]{i1, i2, i3});
        powerLineGraph.addNewPoints(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime.getTime(),
                new double[]{kva, kw});
        // New points appear on screen only after each GraphicalView is repainted.
        voltageGraphView.repaint();
        currentGraphView.repaint();
        powerGraphView.repaint();
        pm_status.setText(UC_commons.timeStampFormat.format(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime));
        // Takes effect only when callAsynchronousTask next schedules a timer, because a running
        // timer keeps the period it started with.
        timer_period = 3000; // 3 secs
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Required by Fragment_interface but empty, since this page refreshes itself through its timer
     * loop.
     */
    @Override
    public void update_display() {

    }

}
