/*
 * Logs the user's current location. onCreate fills in the user id and the time, makes one
 * GPSTracker attempt and keeps Submit disabled while a progress bar shows. While the page is
 * resumed, a Timer fires every timer_period ms and posts a Set_user_location_async tick with code
 * 2 to the main thread; that tick polls GPS and, on the first usable longitude, fills the
 * coordinate fields, stops GPS and the timer, and enables Submit. Submit validates the form and
 * runs the task with code 1, which sends the entry through bms_client and shows a success or error
 * dialog. A second button hands the entry to a fresh shared GPSTracker for its own asynchronous
 * submission.
 */
package kva.co.za.mobile_BMS.Service_forms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import kva.co.za.mobile_BMS.GPSTracker;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class User_location_current_page extends AppCompatActivity {
    int user_id;
    EditText idnew_bms_users;
    EditText user_location_date;
    EditText user_location_x_long;
    EditText user_location_y_lat;
    EditText id_service_form;
    EditText user_location_extra;

    Button User_location_current_submit;
    EditText User_location_current_verify;
    ProgressBar user_location_current_progress;
    Spinner id_work_type_2;
    ArrayList<User_location> User_location_current_list;
    String[] temp_ids;
    Context context;
    ArrayAdapter<String> id_work_type_adapter;

    /**
     * Selects the branch in Set_user_location_async: 1 submits the form, 2 is a GPS poll tick. Each
     * task copies the value when it is created, and that copy decides what the task does.
     */
    int requestCode = 0;

    Timer timer;
    TimerTask doAsynchronousTask;
    /**
     * Holds longitude then latitude. It is a NaN pair when the first attempt finds no location,
     * and it is replaced on each successful read.
     */
    double[] coordinates = {0,0};
    GPSTracker gps;
    Button user_location_async_submit;
    /**
     * Milliseconds between GPS poll ticks. It is set to 5000 in onCreate before onResume schedules
     * the timer.
     */
    long timer_period;
    /**
     * True while the page is resumed. stop_meter clears it so that ticks already queued do
     * nothing.
     */
    boolean doContinue = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location_current_page);

        context = getBaseContext();

        user_id = getIntent().getExtras().getInt("CUSTOMER_ID");

        idnew_bms_users = (EditText) findViewById(R.id.user_location_idnew_bms_users);
        // Pre-filled from the shared user id and parsed back with Integer.parseInt on submit.
        idnew_bms_users.setText("" + UC_commons.user_id);

        user_location_date = (EditText) findViewById(R.id.user_location_date);
        // This field is for display only: both submit paths use a fresh Calendar.getInstance()
        // rather than parsing this text.
        user_location_date.setText(UC_commons.mySQLFormat_complete.format(Calendar.getInstance().getTime()));

        user_location_x_long = (EditText) findViewById(R.id.user_location_x_long);
        user_location_y_lat = (EditText) findViewById(R.id.user_location_y_lat);

        coordinates[0] = 0;
        coordinates[1] = 0;
        gps = new GPSTracker(User_location_current_page.this);
        // The first attempt only sets the coordinates array. The text fields are filled later by a
        // poll tick.
        Get_location();

        id_work_type_2 = (Spinner) findViewById(R.id.user_location_id_work_type);
        id_work_type_adapter = new ArrayAdapter<String>(context,R.layout.support_simple_spinner_dropdown_item,UC_commons.id_work_type.id_work_type_string);
        id_work_type_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        id_work_type_2.setAdapter(id_work_type_adapter);

        id_service_form = (EditText) findViewById(R.id.id_service_form);
        // Default type id is -1. The field is parsed as an int, so text that is not numeric throws
        // NumberFormatException on submit.
        id_service_form.setText("-1");

        user_location_extra = (EditText) findViewById(R.id.user_location_extra);

        User_location_current_verify = (EditText) findViewById(R.id.user_location_current_verify);

        User_location_current_submit = (Button)findViewById(R.id.user_location_current_submit);
        // Stays disabled until a poll tick obtains a usable longitude.
        User_location_current_submit.setEnabled(false);
        User_location_current_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp_out = check_all_fields();
                if (temp_out.equals("")){
                    ArrayList<User_location> temp_list = new ArrayList<User_location>();
                    User_location temp_out_object = new User_location();
                    temp_out_object.idnew_bms_users = Integer.parseInt(idnew_bms_users.getText().toString());
                    temp_out_object.user_location_date = Calendar.getInstance();
                    // The coordinate fields are written with String.valueOf(double), so parsing
                    // them back returns the same values, unless the user edits them.
                    temp_out_object.user_location_x_long = Double.parseDouble(user_location_x_long.getText().toString());
                    temp_out_object.user_location_y_lat = Double.parseDouble(user_location_y_lat.getText().toString());
                    temp_out_object.id_work_type = (byte)id_work_type_2.getSelectedItemPosition();
                    temp_out_object.user_location_type_id = Integer.parseInt(id_service_form.getText().toString());
                    temp_out_object.user_location_extra = user_location_extra.getText().toString();
                    temp_list.add(temp_out_object);
                    // Must be set before the task is constructed, because the task copies
                    // requestCode when it is created.
                    requestCode = 1;
                    new Set_user_location_async().execute(temp_list);
                    User_location_current_verify.setVisibility(View.GONE);
                }
                else {
                    User_location_current_verify.setVisibility(View.VISIBLE);
                    User_location_current_verify.setText(temp_out);
                }
            }
        });

        user_location_async_submit = (Button) findViewById(R.id.user_location_async_submit);
        user_location_async_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path only checks the two id fields and always sends 0.0 for both coordinates.
                if (idnew_bms_users.getText().length() == 0 || id_service_form.getText().length() == 0) {
                    User_location_current_verify.setVisibility(View.VISIBLE);
                    User_location_current_verify.setText("Fill in idnew_bms_users and id_service_form");
                    return;
                }
                // Each click replaces the shared UC_commons.gpsTracker with a new instance bound
                // to this activity.
                UC_commons.gpsTracker = new GPSTracker(User_location_current_page.this);

                ArrayList<User_location> temp_list = new ArrayList<User_location>();
                User_location temp_out_object = new User_location();
                temp_out_object.idnew_bms_users = Integer.parseInt(idnew_bms_users.getText().toString());
                temp_out_object.user_location_date = Calendar.getInstance();
                temp_out_object.user_location_x_long = 0.0;
                temp_out_object.user_location_y_lat = 0.0;
                temp_out_object.id_work_type = (byte)id_work_type_2.getSelectedItemPosition();
                temp_out_object.user_location_type_id = Integer.parseInt(id_service_form.getText().toString());
                temp_out_object.user_location_extra = user_location_extra.getText().toString();
                temp_list.add(temp_out_object);

                // Submission on this path happens inside GPSTracker, so this page shows no dialog
                // and does not finish.
                UC_commons.gpsTracker.Submit_location_async(temp_list);
            }
        });

        user_location_current_progress = (ProgressBar) findViewById(R.id.user_location_current_progress);
        user_location_current_progress.setVisibility(View.VISIBLE);
        timer_period = 5000;
    }

    public void onResume(){
        super.onResume();
        // Resetting the flag lets polling start again after a pause. This also restarts polling
        // when a fix had already been found before the pause.
        doContinue = true;
        callAsynchronousTask();
    }

    public void onPause(){
        super.onPause();
        // Stops the timer so that no ticks are posted while the page is not visible.
        stop_meter();
    }

    /**
     * Can be called repeatedly: the null checks handle the case where the timer was never started,
     * and cancelling an already-cancelled Timer or TimerTask has no effect.
     */
    private void stop_meter(){
        doContinue = false;
        if (doAsynchronousTask != null) {
            doAsynchronousTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    public void callAsynchronousTask() {
        // The Handler is bound to the thread that calls this method, the main thread from
        // onResume, so each tick creates and executes its AsyncTask on the UI thread.
        final Handler handler = new Handler();
        // Timer is initialised here
        timer = new Timer();
        this.doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The flag is checked again on the main thread, because a tick may
                            // have been posted before stop_meter ran.
                            if (doContinue) {
                                requestCode = 2;
                                new Set_user_location_async().execute();
                            }
                            else{
                                stop_meter();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        if (doContinue){
            // An initial delay of 0 runs the first tick immediately, then again every timer_period
            // ms (every 5 s).
            timer.schedule(doAsynchronousTask, 0, timer_period);
        }
    }

    /**
     * Checks only whether the five text fields are empty, adding one line per empty field. It does
     * not check number format, the spinner or the extra text.
     */
    private String check_all_fields(){
        String temp_out = "";
        if(idnew_bms_users.getText().length() == 0){
            temp_out += "Fill in idnew_bms_users\r\n";
        }
        if(user_location_date.getText().length() == 0){
            temp_out += "Fill in user_location_date\r\n";
        }
        if(user_location_x_long.getText().length() == 0){
            temp_out += "Fill in user_location_x_long\r\n";
        }
        if(user_location_y_lat.getText().length() == 0){
            temp_out += "Fill in user_location_y_lat\r\n";
        }
        if(id_service_form.getText().length() == 0){
            temp_out += "Fill in id_service_form\r\n";
        }

        return temp_out;
    }

    public class Set_user_location_async extends AsyncTask<ArrayList<User_location>, Integer, Integer> {
        final int taskRequestCode = requestCode;

        @Override
        protected Integer doInBackground(ArrayList<User_location>... params) {
            if (taskRequestCode==1) {
                // Network call off the UI thread. The long result is narrowed to int, and -1 is
                // treated as a failure in onPostExecute.
                long out = UC_commons.bms_client.Submit_User_location(UC_commons.Undefined_site_id, params[0]);
                return (int)out;
            }
            else if (taskRequestCode==2){
                return 0;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (taskRequestCode == 1){
                // Any value other than -1, including 0, is shown as success.
                if (result != -1){
                    new AlertDialog.Builder(User_location_current_page.this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("User location log")
                            .setMessage("Location submitted!\r\n")
                            .setPositiveButton("OK", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The activity finishes when the success dialog is dismissed.
                                    finish();
                                }
                            })
                            .show();
                }
                else {
                    new AlertDialog.Builder(User_location_current_page.this)
                            .setIcon(android.R.drawable.stat_notify_error)
                            .setTitle("User location log")
                            .setMessage("Error submitting location!")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
            else if (taskRequestCode == 2){
                // Refreshes the tracker before reading it, so each tick can see a newer fix.
                gps.getLocation();
                if (gps.canGetLocation()) {
                    coordinates = new double[]{gps.getLongitude(), gps.getLatitude()};
                    // A longitude of 0 or NaN counts as no fix, and ticks continue. For example,
                    // 0.0 keeps polling, while 28.04 fills both fields and ends polling.
                    if ((coordinates[0] != 0) && (!Double.isNaN(coordinates[0]))) {
                        user_location_x_long.setText(String.valueOf(coordinates[0]));
                        user_location_y_lat.setText(String.valueOf(coordinates[1]));
                        gps.stopUsingGPS();
                        // Stops further ticks. A tick already posted will see doContinue false and
                        // call stop_meter again, which has no effect.
                        stop_meter();
                        User_location_current_submit.setEnabled(true);
                        user_location_current_progress.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Sets coordinates from the tracker when a location is available. Otherwise it requests
     * permission, shows the settings alert and stores a NaN pair.
     */
    public void Get_location(){
        gps.getLocation();

        if (gps.canGetLocation()){
            coordinates = new double[]{gps.getLongitude(), gps.getLatitude()};
        }
        else {
            gps.getGPS_permission(User_location_current_page.this);
            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
            gps.showSettingsAlert();
            coordinates = new double[]{Double.NaN,Double.NaN};
        }
    }
}
