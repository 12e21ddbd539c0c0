/*
 * Drives the login screen of the mobile BMS app and hands off to the map screen once a client's
 * data is loaded. onCreate copies saved SharedPreferences values into the static fields of
 * UC_commons and wires the form, and the login button or client picker starts a Connect_to_client
 * task. That task logs in through UC_commons.bms_client, checks a SHA-256 hash of username plus
 * password against the one the server returns, builds the client and loads each site step by step
 * while reporting progress. Its onPostExecute then opens CustomMarkerClusteringChartActivity or
 * shows a status. Users tied to the MPT client id must first pick a client from a list filled by
 * Connect_to_server. State passes between the UI thread, the tasks and later launches through
 * UC_commons statics and preference keys such as LOGGED_IN, USER_ID and CLIENT_ID.
 */
package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import kva.co.za.mobile_BMS.Adapters.MyCustomAdapter;
import kva.co.za.mobile_BMS.AeSimpleSHA1;
import kva.co.za.mobile_BMS.Dialogs.QuantityDialogFragment;
import kva.co.za.mobile_BMS.Gauge.power_meter;
import kva.co.za.mobile_BMS.Models.BMS_client;
import kva.co.za.mobile_BMS.PersistentClient;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UC_commons.user_pass_reply;
import kva.co.za.mobile_BMS.UC_commons.version_reply;


/**
 * Login activity whose fields are shared by the UI listeners and by the two AsyncTask inner
 * classes, which read the form on the UI thread in onPreExecute and touch the views again in
 * onPostExecute.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    // UI references.
    public static MyCustomAdapter mAdapter;
    Button loginbutton, test_button, login_refresh, btn_demo_mode, btn_reset_password;
    /**
     * Copied from the text fields in Connect_to_client.onPreExecute so the background login can
     * build its hash without reading views off the UI thread; the reset-password dialog also fills
     * usernametxt before its worker thread sends it.
     */
    String usernametxt, passwordtxt;
    EditText username, password;
    Spinner list_clients;
    private ProgressBar busyCircle;
    private ProgressBar progressB;
    private TextView mloginStatusTextView;
    CheckBox cbx_demo, cbx_remember, cbx_enable_notifications;
    /**
     * Mirrors the LOGGED_IN preference read in onCreate; the login button acts as Logout while it
     * is true, and only the logout branch of that button sets it back to false.
     */
    boolean logged_in;
    TextView txt_site, versionTextView;
    /**
     * Most recent Connect_to_client task, kept so the logout and demo buttons can cancel it; it
     * stays null until the first login starts.
     */
    AsyncTask connect_to_client;

    /**
     * Application context used for toasts, string lookups, colours and the private Logo directory,
     * so these outlive any one activity instance.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before the layout and the rest of onCreate, so a crash during
        // setup can still be reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.loginsignup);

        // Must be set before CheckPermissions, which builds NotificationManagerCompat from
        // this.context.
        context = getApplicationContext();

        //Check Permissions
        CheckPermissions();

        //Start service UC_commons
        startService();

        //init common fuctions
        UC_commons.init(context, true);
        // Demo mode is forced off on every launch after init; only the demo button turns it on
        // again.
        UC_commons.demo_mode = false;
        // Shown under the form and sent to the server with the notification token in the add_gcm
        // request.
        UC_commons.software_version = "1.0.2.148";
        // Read before login_button() runs, because that method starts a reconnect at once when the
        // saved flag is true.
        logged_in = UC_commons.sharedPreferences.getBoolean("LOGGED_IN", false);
        btn_demo_mode = findViewById(R.id.btn_demo_mode);
        txt_site = findViewById(R.id.txt_site);
        versionTextView = findViewById(R.id.versionTextView);

        // Set up the login form.
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        loginbutton = findViewById(R.id.login);
        list_clients = findViewById(R.id.list_clients);;

        busyCircle = findViewById(R.id.progressBar);
        // The busy spinner stays hidden until a task's onPreExecute shows it.
        busyCircle.setVisibility(View.GONE);

        progressB = findViewById(R.id.progressBar2);
        mloginStatusTextView = findViewById(R.id.loginStatusTextView);

        // Set up the demo mode form.
        cbx_demo = findViewById(R.id.cbx_demo);
        cbx_remember = findViewById(R.id.cbx_remember);

        login_refresh = findViewById(R.id.login_refresh);
        btn_reset_password = findViewById(R.id.btn_reset_password);

        //Enable Notifications checkbox
        cbx_enable_notifications = findViewById(R.id.cbx_enable_notifications);

        //Set up the client list adapter
        mAdapter = new MyCustomAdapter(MainActivity.this, UC_commons.bms_client.enabled_clients);
        // The adapter wraps bms_client.enabled_clients directly, so Connect_to_server refills that
        // list and then calls notifyDataSetChanged through the static mAdapter.
        list_clients.setAdapter(mAdapter);


        // max value for progress dialog
        progressB.setMax(100);
        // Progress runs 0 to 100; Connect_to_client computes percentages on this scale per site
        // and per stage.
        progressB.setProgress(0);

        versionTextView.setText("Version: " + UC_commons.software_version);
        // The result is not used here; on a device that cannot be supported checkPlayServices
        // finishes the activity itself.
        checkPlayServices();

        // Falls back to "demo" when no username has been saved yet.
        UC_commons.Username = UC_commons.sharedPreferences.getString("USERNAME", "demo");
        username.setText(UC_commons.Username);
        // Runs after the password field and the remember checkbox have been found, since it writes
        // to both.
        remember_button();

        demo_checkbox();
        notif_en_checkbox();

        // Comes after every view the tasks touch has been found, because with a saved login it
        // starts Connect_to_client at once and that task's onPreExecute reads cbx_demo, username,
        // password and list_clients.
        login_button();

        test_button = findViewById(R.id.test_button);
        // Opens the power_meter screen with a six-int PM_DATA array; only index 4 is set, to
        // graph_type.Analog, and the rest stay 0.
        test_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(MainActivity.this, power_meter.class);

                    int[] b = new int[6];
                    b[0] = 0;
                    b[1] = 0;
                    b[2] = 0;
                    b[3] = 0;
                    b[4] = UC_commons.graph_type.Analog;

                    i.putExtra("PM_DATA", b);

                    startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Position 0 is ignored; picking any later entry starts a fresh login, whose onPreExecute
        // copies the picked entry into selected_client and client_id.
        list_clients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    connect_to_client = new Connect_to_client().execute("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Cancels any login in progress, switches bms_client to its demo data and goes straight to
        // the map, which also finishes this activity.
        btn_demo_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(connect_to_client != null) {
                    connect_to_client.cancel(true);
                }
                UC_commons.demo_mode = true;
                UC_commons.bms_client.demo_mode();
                restart_map();
            }
        });

        // Asks for confirmation, then sends a resend_login_user_password request using the
        // username field as the e-mail address.
        btn_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MainActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.reset_password_question)
                        .setMessage(R.string.reset_password_confirmation)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            // Written by the worker thread and read by the dialog callback after
                            // join() returns.
                            Object[] return_o;
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    usernametxt = username.getText().toString();
                                    if(MainActivity.isValidEmail(usernametxt)) {
                                        // The request runs on its own thread and join() blocks the
                                        // callback until it ends, so the reply can be read right
                                        // after as if the call were synchronous.
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Object o[] = {usernametxt};
                                                Object[] ret_obj =  UC_commons.bms_client.send_bms_request(UC_commons.instruction_code.resend_login_user_password, o);
                                                return_o = ret_obj;

                                            }});
                                        t.start();//Create a temporary thread
                                        try {
                                            t.join();//Synchronous thread
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        // A one-element reply counts as failure; any longer reply
                                        // is read as a short id at index 0 and byte e-mail and SMS
                                        // flags at indexes 1 and 2.
                                        if(return_o.length == 1) {
                                            Toast.makeText(context, "Error resetting password: (Does username exist)", Toast.LENGTH_LONG).show();
                                            mloginStatusTextView.setText("Error resetting password: (Does username exist)");
                                        } else {
                                            short Verification_ID = (short) return_o[0];
                                            byte email_sent = (byte) return_o[1];
                                            byte sms_sent = (byte) return_o[2];
                                            Toast.makeText(context, "Password reset fot user_id: " + Verification_ID + ".\r\n Email sent = " + email_sent + ",\r\n sms sent = " + sms_sent, Toast.LENGTH_LONG).show();
                                            mloginStatusTextView.setText("Password reset fot user_id: " + Verification_ID + ".\r\n Email sent = " + email_sent + ",\r\n sms sent = " + sms_sent);
                                        }
                                    } else {
                                        // A username that is not a valid e-mail address sends no
                                        // request at all.
                                        Toast.makeText(context, "Please provide valid email in username field", Toast.LENGTH_LONG).show();
                                        mloginStatusTextView.setText(R.string.reset_password_query_email);
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(context, "Error resetting password: " + ex, Toast.LENGTH_LONG).show();
                                    mloginStatusTextView.setText("Error resetting password: " + ex);
                                }
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // Restores the server address and port, defaulting to the primary address and release
        // port; each task's onPreExecute chooses them again from the demo and debugWifi settings.
        UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_PRIMARY);
        UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_RELEASE);
        // With nothing saved, the user id falls back to 0 and the level to BMS_user_levels.User.
        UC_commons.user_id = UC_commons.sharedPreferences.getInt("USER_ID", 0);
        UC_commons.user_level = UC_commons.sharedPreferences.getInt("USER_LEVEL", UC_commons.BMS_user_levels.User);
        // The saved token is loaded first and the Firebase callback below replaces it when it
        // completes, so a login that reaches add_gcm before then sends the saved value.
        UC_commons.gcm_token = UC_commons.sharedPreferences.getString("GCM_TOKEN", "");

        // Get token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the token loaded from preferences is kept unchanged.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        UC_commons.gcm_token = task.getResult().getToken();

                        // Log token
                        String msg = "This is your Firebase token" + UC_commons.gcm_token;
                        Log.d(TAG, msg);
                    }
                });

        // A client id of -1 means none has been saved.
        UC_commons.client_id = UC_commons.sharedPreferences.getInt("CLIENT_ID", -1);
        UC_commons.show_fuel_status = UC_commons.sharedPreferences.getBoolean("SHOW_FUEL_STATUS", true);

        // Client id 24 never shows fuel status, whatever the saved preference says.
        if (UC_commons.client_id == 24)
        {
            UC_commons.show_fuel_status = false;
        }

        // The client picker stays hidden until a login returns choose_client.
        txt_site.setVisibility(View.GONE);
        list_clients.setVisibility(View.GONE);
        // -1 means no client has been chosen; Connect_to_client.onPreExecute replaces it with the
        // spinner's selection when there is one.
        UC_commons.selected_client = -1;
    }


    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Closes the stream if it is not null and swallows any IOException, so the logo code can close
     * streams in finally blocks without a close error replacing the real result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Refills the password only when REMEMBER is set; otherwise both the field and passwordtxt are
     * cleared and the box is unchecked.
     */
    private void remember_button() {
        if (UC_commons.sharedPreferences.getBoolean("REMEMBER", false)) {
            passwordtxt = UC_commons.sharedPreferences.getString("PASSWORD", "");
            password.setText(passwordtxt);
            cbx_remember.setChecked(true);
        } else {
            passwordtxt = "";
            password.setText(passwordtxt);
            cbx_remember.setChecked(false);
        }
    }

    /**
     * Installs the login and logout click handler and, when a saved login exists, reconnects at
     * once with the saved server, port and client.
     */
    private void login_button() {

        loginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Logout clears LOGGED_IN in preferences and in the field, resets the progress
                    // and status, closes the socket and then waits on the cancelled task.
                    if(logged_in) {
                        if(connect_to_client != null) {
                            connect_to_client.cancel(true);
                        }
                        UC_commons.sharedPreferences.edit().putBoolean("LOGGED_IN", false).commit();
                        logged_in = false;
                        busyCircle.setVisibility(View.GONE);
                        progressB.setProgress(0);
                        mloginStatusTextView.setText("");
                        loginbutton.setText(R.string.LoginBtn);
                        BMS_client.Close_socket();
                        // Polls every two seconds until the task reports it is cancelled; the
                        // click handler does not return until then.
                        while(!connect_to_client.isCancelled()) {
                            Thread.sleep(2000);
                            Log.i(TAG, "Checking for cancel.");
                        }
                    } else {
                        // Starts a new login; the text fields are read in the task's onPreExecute,
                        // not here.
                        connect_to_client = new Connect_to_client().execute("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // At startup with a saved login, the button shows Logout and the saved server, port and
        // client are loaded before reconnecting.
        if (logged_in) {
            loginbutton.setText(R.string.LogoutBtn);
            UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_PRIMARY);
            UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_RELEASE);
            UC_commons.client_id = UC_commons.sharedPreferences.getInt("CLIENT_ID", -1);
            // Any open socket is closed before the reconnect task starts.
            BMS_client.Close_socket();
            busyCircle.setVisibility(View.GONE);
            connect_to_client = new Connect_to_client().execute("Connecting to server");
        } else {
            list_clients.setSelection(-1);
            loginbutton.setText(R.string.LoginBtn);
        }
    }

    /**
     * Notifications default to on; ticking the box only changes the static flag, and the choice is
     * saved to preferences after a successful login.
     */
    private void notif_en_checkbox() {

        UC_commons.enable_notifications = UC_commons.sharedPreferences.getBoolean("ENABLE_NOTIFICATIONS", true);

        if (UC_commons.enable_notifications) {
            cbx_enable_notifications.setChecked(true);
        } else {
            cbx_enable_notifications.setChecked(false);
        }

        cbx_enable_notifications.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cbx_enable_notifications.isChecked()) {
                    UC_commons.enable_notifications = true;
                } else {
                    UC_commons.enable_notifications = false;
                }
            }
        });
    }

    /**
     * Restores the demo box from DEMO; toggling it closes the socket and saves the demo or release
     * server and port both to preferences and to the statics, so the next task connects to the
     * chosen server.
     */
    private void demo_checkbox() {
        if (UC_commons.sharedPreferences.getBoolean("DEMO", false)) {
            cbx_demo.setChecked(true);
        } else {
            cbx_demo.setChecked(false);
        }

        cbx_demo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BMS_client.Close_socket();
                if (cbx_demo.isChecked()) {
                    UC_commons.sharedPreferences.edit().putInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_DEMO).commit();
                    UC_commons.sharedPreferences.edit().putString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_DEBUG).commit();
                    UC_commons.sharedPreferences.edit().putBoolean("DEMO", true).commit();
                    UC_commons.UC_server_port = UC_commons.UC_SERVER_PORT_DEMO;
                    UC_commons.UC_server_IP = UC_commons.UC_SERVER_IP_DEBUG;
                } else {
                    UC_commons.sharedPreferences.edit().putInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_RELEASE).commit();
                    UC_commons.sharedPreferences.edit().putString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_PRIMARY).commit();
                    UC_commons.sharedPreferences.edit().putBoolean("DEMO", false).commit();
                    UC_commons.UC_server_port = UC_commons.UC_SERVER_PORT_RELEASE;
                    UC_commons.UC_server_IP = UC_commons.UC_SERVER_IP_PRIMARY;
                }
            }
        });

        // Long press sets enable_local_mobile_client, starts PersistentClient and shows
        // QuantityDialogFragment; returning true consumes the press, so the box is not also
        // toggled.
        cbx_demo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                UC_commons.enable_local_mobile_client = true;
                startService(new Intent(context, PersistentClient.class));
                Toast.makeText(context, "enable_local_mobile_client = " + UC_commons.enable_local_mobile_client, Toast.LENGTH_LONG).show();
                FragmentManager fm = getSupportFragmentManager();
                QuantityDialogFragment quantityDialogFragment = new QuantityDialogFragment();
                quantityDialogFragment.show(fm, "QuantityDialogFragment");
                return true;
            }
        });
    }

    /**
     * Returns true only when Play services report SUCCESS; a user-resolvable error shows Google's
     * dialog with request code 9000, and any other error logs and finishes the activity, both
     * returning false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the given address as UC_SERVER_IP, closes the socket and reloads the client list from
     * that server; the saved port is left unchanged.
     */
    public void set_wifi_IP(String IP)
    {
        UC_commons.sharedPreferences.edit().putString("UC_SERVER_IP", IP).commit();
        BMS_client.Close_socket();
        // This must come after the preference write, because Connect_to_server.onPreExecute reads
        // UC_SERVER_IP back from preferences.
        new Connect_to_server().execute("");
        Toast toastMessage = Toast.makeText(getApplicationContext(), "UC-server set to: " + IP, Toast.LENGTH_SHORT);
        toastMessage.setGravity(Gravity.BOTTOM | Gravity.CENTER,0,0);
        toastMessage.show();
    }

    /**
     * Background login: sends request_login, compares password hashes, builds the client, loads
     * every site in up to seven stages with progress, registers the Firebase token and loads the
     * client logo; the user_pass_reply it returns drives onPostExecute.
     */
    private class Connect_to_client extends AsyncTask<String,Integer,user_pass_reply> {
        @Override
        protected user_pass_reply doInBackground(String... params) {
            // Starts as exception, so a throw from anywhere outside the inner try returns
            // exception and ends in the "Client info error" branch.
            user_pass_reply return_status = user_pass_reply.exception;
            // Values kept when the login reply is incomplete
            short Verification_ID = -1;
            short client_id = -1;
            byte user_level = 3;
            try {
                Log.e(TAG, "Connect_to_client, logged_in: " + logged_in);

                String Username = params[0];
                try {
                    // The request carries the typed username and a byte 1; the reply is read as
                    // short id, short client id, server hash string and byte user level, in that
                    // order.
                    Object parameters[] = {usernametxt, (byte) 1 };
                    Object[] ret_obj =  UC_commons.bms_client.send_bms_request(UC_commons.instruction_code.request_login, parameters);
                    Verification_ID = (short) ret_obj[0];
                    client_id = (short) ret_obj[1];
                    String password_SHA256 = (String) ret_obj[2];
                    user_level = (byte) ret_obj[3];

                    // Hex SHA-256 of username and password joined with no separator, UTF-8
                    // encoded; for user "bob" and password "pw" the hashed text is "bobpw". The
                    // match below uses equals, so the server's hex must use the same letter case.
                    String client_password_SHA256 = AeSimpleSHA1.bytesToHexString(MessageDigest.getInstance("SHA-256").digest((usernametxt + passwordtxt).getBytes("UTF-8")));
                    // An id of 0 means the username is unknown, and the hash is not checked.
                    if (Verification_ID == 0) {
                        return_status = user_pass_reply.user_wrong;
                    } else {
                        if (password_SHA256.equals(client_password_SHA256)) {
                            return_status = user_pass_reply.success;
                        } else {
                            return_status = user_pass_reply.pass_wrong;
                        }
                    }
                } catch (Exception ex) {
                    return_status = user_pass_reply.no_connection;
                }

                // User id and level are stored even when the login failed, holding whatever the
                // reply or the defaults gave.
                UC_commons.user_id = Verification_ID;
                UC_commons.user_level = user_level;

                // With client id -1 (no reply or no client) the rest is skipped and LOGGED_IN is
                // not changed.
                if (client_id > -1) {
                    // For the MPT client id, a fresh login with no client picked returns
                    // choose_client before anything is saved; otherwise client_id keeps the value
                    // set from the spinner or from preferences.
                    if (client_id == UC_commons.MPT_user_client_id) {
                        // MPT client
                        if (UC_commons.selected_client < 0 && !logged_in) {
                            return user_pass_reply.choose_client;
                        }
                    } else {
                        UC_commons.client_id = client_id;
                    }

                    //Update sharedPreferences
                    if (return_status == user_pass_reply.success) {
                        // Only a matching password gets here: the connection is marked up and user
                        // id, level, client id and token are saved for the next launch.
                        UC_commons.serverIsConnected = true;
                        UC_commons.sharedPreferences.edit().putInt("USER_ID", UC_commons.user_id).commit();
                        UC_commons.sharedPreferences.edit().putInt("USER_LEVEL", UC_commons.user_level).commit();
                        UC_commons.sharedPreferences.edit().putInt("CLIENT_ID", UC_commons.client_id).commit();
                        UC_commons.sharedPreferences.edit().putString("GCM_TOKEN", UC_commons.gcm_token).commit();

                        // Loading goes on only if the version check reports up to date or update
                        // available and software_update_required is not set; otherwise LOGGED_IN
                        // is cleared below.
                        version_reply check_version_reply = UC_commons.bms_client.check_version();

                        if (((check_version_reply == version_reply.update_available) || (check_version_reply == version_reply.version_up_to_date)) && (!UC_commons.software_update_required)) //Only proceed if version is up to date or there is update available
                        {
                            Object parameters_b[] = {UC_commons.client_id};
                            // build_client replies with a boolean at index 0; LOGGED_IN is saved
                            // as connected and built, and onPostExecute reads it back.
                            boolean client_status = (boolean) UC_commons.bms_client.send_bms_request(UC_commons.instruction_code.build_client, parameters_b)[0];
                            UC_commons.sharedPreferences.edit().putBoolean("LOGGED_IN", UC_commons.serverIsConnected && client_status).commit();

                            if (client_status) {
                                // Each site spans size*7 steps of the bar; with 2 sites each step
                                // is 100/14, about 7.14, so site 1 after stage 3 shows 50 + 21.4 =
                                // 71.
                                int sub_process_percentage = 7; //gather information from server in 7 steps for every site
                                double increamental_step = 100 / ((double) UC_commons.bms_client.bms_client_site.size() * (double) sub_process_percentage);
                                double progress = 0;
                                for (int c = 0; c < UC_commons.bms_client.bms_client_site.size(); c++) {
                                    // Base percentage of site c, for example 50 for c = 1 of 2
                                    // sites.
                                    progress = c * 100.0 / (UC_commons.bms_client.bms_client_site.size());
                                    UC_commons.bms_client.bms_client_site.get(c).read_site_alarms_struct();
                                    publishProgress((int) (progress + 1 * increamental_step), c, 0);//step 1
                                    // Cancellation is checked between stages, and a cancel leaves
                                    // the site loop at once.
                                    if (!isCancelled()) {
                                        UC_commons.bms_client.bms_client_site.get(c).site_config();
                                        publishProgress((int) (progress + 2 * increamental_step), c, 0);//step 2
                                        if (!isCancelled()) {
                                            UC_commons.bms_client.bms_client_site.get(c).read_site_building_info();
                                            publishProgress((int) (progress + 3 * increamental_step), c, 0);//step 3
                                            if (!isCancelled()) {
                                                UC_commons.bms_client.bms_client_site.get(c).read_site_states((short) 255);
                                                publishProgress((int) (progress + 4 * increamental_step), c, 0);//step 4
                                                if (!isCancelled()) {
                                                    UC_commons.bms_client.bms_client_site.get(c).read_site_active_alarms();
                                                    UC_commons.bms_client.bms_client_site.get(c).read_distribution_active_alarms();
                                                    UC_commons.bms_client.bms_client_site.get(c).read_battery_active_alarms();
                                                    publishProgress((int) (progress + 5 * increamental_step), c, 0);//step 5
                                                    if (!isCancelled()) {
                                                        UC_commons.bms_client.bms_client_site.get(c).fixed_AC_meter_defintion();
                                                        publishProgress((int) (progress + 5 * increamental_step), c, 0); //step 5
                                                        if (!isCancelled()) {
                                                            UC_commons.bms_client.bms_client_site.get(c).fixed_DC_meter_defintion();
                                                            publishProgress((int) (progress + 5 * increamental_step), c, 0); //step 5
                                                            if (!isCancelled()) {
                                                                Log.e(TAG, "site-name: " + UC_commons.bms_client.bms_client_site.get(c).site_name);
                                                            } else break;
                                                        } else break;
                                                    } else break;
                                                } else break;
                                            } else break;
                                        } else break;
                                    } else break;
                                }

                                // A cancelled task skips the token registration and the logo.
                                if (!isCancelled()) {
                                    //Send Firebase token
                                    Object[] parameters_d = {UC_commons.gcm_token, UC_commons.client_id, UC_commons.user_id, UC_commons.enable_notifications, UC_commons.software_version};
                                    // Sends token, client id, user id, notification flag and
                                    // software version; a Byte at index 0 of the reply is kept as
                                    // mobile_version.
                                    Object[] gcm_reply = UC_commons.bms_client.send_bms_request(UC_commons.instruction_code.add_gcm, parameters_d);
                                    if (gcm_reply != null && gcm_reply.length > 0 && gcm_reply[0] instanceof Byte) UC_commons.mobile_version = (byte) gcm_reply[0];
                                    // Site index -1 switches the status text to the logo-download
                                    // message.
                                    publishProgress(10, -1, 0);

                                    // Load and cache client logo
                                    load_client_logo();
                                }

                                // A single value updates only the bar; the status text keeps its
                                // last message.
                                publishProgress(100);
                            } else {
                                // The client could not be built: the bar goes back to 0 and
                                // onPostExecute shows "Client information not loaded."
                                publishProgress(0);
                            }


                        } else {
                            // A failed or blocked version check clears LOGGED_IN; onPostExecute
                            // shows the update dialog when an update is required.
                            UC_commons.sharedPreferences.edit().putBoolean("LOGGED_IN", false).commit();
                        }
                    } else {
                        UC_commons.sharedPreferences.edit().putBoolean("LOGGED_IN", false).commit();
                    }
                }
                return return_status;
            } catch (Exception ex) {
                Log.e("Connect_to_client", ex.toString());
                // Returns whatever status had been set before the exception.
                return return_status;
            }
        }

        /**
         * Looks for the logo in this order: none in demo mode or for client id 32767, then the
         * cached file client_<id>.png in the app's private Logo directory, then bytes from
         * Fetch_PNG, then an HTTP download saved to that file. For client 12 the file is
         * client_12.png.
         */
        private void load_client_logo() {
            if(!UC_commons.demo_mode) {
                if (UC_commons.client_id != 32767) {
                    String filename = "client_" + String.valueOf(UC_commons.client_id) + ".png";
                    try {
                        ContextWrapper cw = new ContextWrapper(context);
                        // app-private Logo directory
                        File directory = cw.getDir("Logo", context.MODE_PRIVATE);
                        File mypath = new File(directory, filename);
                        FileInputStream fis = new FileInputStream(mypath);
                        // Decode the cached logo
                        Bitmap b = BitmapFactory.decodeStream(fis);
                        closeQuietly(fis);
                        UC_commons.client_logo = new BitmapDrawable(getResources(), b);
                        return;
                    } catch (FileNotFoundException ex) {
                        // Not cached yet: fetch it from the server below
                    }
                } else {
                    UC_commons.client_logo = null;
                    return;
                }
            } else {
                UC_commons.client_logo = null;
                return;
            }

            String filename = "client_" + String.valueOf(UC_commons.client_id) + ".png";
            // A null reply from Fetch_PNG falls through to the HTTP download.
            byte png[] = UC_commons.bms_client.Fetch_PNG(UC_commons.client_id);
            if(png != null){
                // In this branch the bytes are decoded straight from memory and are not written to
                // the Logo directory.
                Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
                UC_commons.client_logo = new BitmapDrawable(getResources(), b);
                return;
            } else {
                InputStream input = null;
                OutputStream output = null;
                try {
                    // No client logo received from server, download it instead
                    URL url = new URL("http://" + UC_commons.UC_server_IP + "/Installation/Logo/" + filename);
                    URLConnection conection = url.openConnection();
                    // Connecting and reading each give up after 5 seconds, so a missing server
                    // can't hold the login task for long.
                    conection.setConnectTimeout(5000);//5 seconds timeout
                    conection.setReadTimeout(5000);//5 seconds timeout
                    conection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = conection.getContentLength();

                    // download the file
                    input = new BufferedInputStream(url.openStream(), 8192);
                    ContextWrapper cw = new ContextWrapper(context);
                    // app-private Logo directory
                    File directory = cw.getDir("Logo", context.MODE_PRIVATE);
                    File mypath = new File(directory, filename);
                    output = new FileOutputStream(mypath);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / fileLength), -1, 0);
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    cw = new ContextWrapper(context);
                    // app-private Logo directory
                    directory = cw.getDir("Logo", context.MODE_PRIVATE);
                    mypath = new File(directory, filename);
                    // The freshly written file is opened again and decoded, just as a cached logo
                    // would be.
                    FileInputStream fis = new FileInputStream(mypath);
                    // Decode the downloaded logo
                    Bitmap b = BitmapFactory.decodeStream(fis);
                    closeQuietly(fis);
                    UC_commons.client_logo = new BitmapDrawable(getResources(), b);
                    return;
                } catch (Exception e) {
                    // On any failure the logo is cleared and the partly written file is deleted,
                    // so a cut-off download isn't read as a cached logo on the next login.
                    Log.e("client_logo", e.getMessage());
                    UC_commons.client_logo = null;
                    new File(new ContextWrapper(context).getDir("Logo", context.MODE_PRIVATE), filename).delete();
                } finally {
                    closeQuietly(output);
                    closeQuietly(input);
                }
            }
        }

        @Override
        protected void onPostExecute(user_pass_reply result) {
            super.onPostExecute(result);

            if (UC_commons.software_update_required) {
                // Linkify turns addresses in the update message into link spans before it is shown
                // in the dialog.
                SpannableString s = new SpannableString(context.getString(R.string.update_application));
                Linkify.addLinks(s, Linkify.ALL);
                new AlertDialog.Builder(MainActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("MPT mobile BMS")
                        .setMessage(s)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

                busyCircle.setVisibility(View.GONE);
                // The form is turned back on so the user can try again after reading the dialog.
                loginbutton.setEnabled(true);
                username.setEnabled(true);
                password.setEnabled(true);
                list_clients.setEnabled(true);

            } else if (!isCancelled()) {
                // Holds the LOGGED_IN value doInBackground saved, which is true only if the server
                // connected and the client was built.
                boolean logged_in_b = UC_commons.sharedPreferences.getBoolean("LOGGED_IN", false);
                if (result == user_pass_reply.success) {
                    // Access granted!!
                    if (logged_in_b) {
                        // After a full load: the chosen client is reset, the password is saved
                        // only when Remember is ticked, the notification choice is saved, and the
                        // map opens.
                        UC_commons.selected_client = -1; //reset select client on login
                        if (cbx_remember.isChecked()) {
                            UC_commons.sharedPreferences.edit().putString("PASSWORD", passwordtxt).commit();
                            UC_commons.sharedPreferences.edit().putBoolean("REMEMBER", true).commit();
                        } else {
                            UC_commons.sharedPreferences.edit().putBoolean("REMEMBER", false).commit();
                        }
                        UC_commons.sharedPreferences.edit().putBoolean("ENABLE_NOTIFICATIONS", UC_commons.enable_notifications).commit();
                        mloginStatusTextView.setText(R.string.access_granted);
                        UC_commons.sharedPreferences.edit().putBoolean("LOGGED_IN", true).commit();

                        // Show BMS Map Activity: CustomMarkerClusteringChartActivity
                        restart_map();
                    } else if (UC_commons.serverIsConnected) {
                        // The login matched but the client was not built: the form is turned back
                        // on with a status message.
                        mloginStatusTextView.setText("Client information not loaded.");
                        busyCircle.setVisibility(View.GONE);
                        loginbutton.setEnabled(true);
                        username.setEnabled(true);
                        password.setEnabled(true);
                        list_clients.setEnabled(true);
                    }

                    // Checked on its own rather than as an else, so a success result without a
                    // server connection still shows the no-connection message.
                    if (!UC_commons.serverIsConnected) {
                        mloginStatusTextView.setText(R.string.no_connection);
                        busyCircle.setVisibility(View.GONE);
                        loginbutton.setEnabled(true);
                        username.setEnabled(true);
                        password.setEnabled(true);
                        list_clients.setEnabled(true);
                        UC_commons.connection_failed = true;
                    }
                } else if (result == user_pass_reply.choose_client) {
                    // The user must pick a client: Connect_to_server loads the list and the picker
                    // is shown, and a later selection starts a new login.
                    mloginStatusTextView.setText(R.string.select_client);
                    new Connect_to_server().execute("");
                    list_clients.setVisibility(View.VISIBLE);
                    txt_site.setVisibility(View.VISIBLE);
                    busyCircle.setVisibility(View.GONE);
                    loginbutton.setEnabled(true);
                    username.setEnabled(true);
                    password.setEnabled(true);
                    list_clients.setEnabled(true);
                } else if ( (result == user_pass_reply.pass_wrong) || (result == user_pass_reply.user_wrong) ) {
                    // Access denied!
                    mloginStatusTextView.setText(R.string.access_denied);
                    busyCircle.setVisibility(View.GONE);
                    loginbutton.setEnabled(true);
                    username.setEnabled(true);
                    password.setEnabled(true);
                    list_clients.setEnabled(true);
                } else if (result == user_pass_reply.no_connection) {
                    mloginStatusTextView.setText(R.string.no_connection);
                    busyCircle.setVisibility(View.GONE);
                    loginbutton.setEnabled(true);
                    username.setEnabled(true);
                    password.setEnabled(true);
                    list_clients.setEnabled(true);
                    UC_commons.connection_failed = true;
                } else {
                    // Covers exception and any other reply value.
                    mloginStatusTextView.setText("Client info error");
                    busyCircle.setVisibility(View.GONE);
                    loginbutton.setEnabled(true);
                    username.setEnabled(true);
                    password.setEnabled(true);
                    list_clients.setEnabled(true);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mloginStatusTextView.setText("Connecting to server...");

            if (cbx_demo.isChecked()) {
                UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_DEMO);
                UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_DEBUG);
            } else if(UC_commons.debugWifi) {
                UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_WIFI_DEBUG);
                UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_WIFI_DEBUG);
            } else {
                UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_PRIMARY);
                UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_RELEASE);
            }

            // The text fields are read here on the UI thread for the background login; the
            // username is saved even if the login later fails.
            usernametxt = username.getText().toString();
            UC_commons.Username = usernametxt;
            UC_commons.sharedPreferences.edit().putString("USERNAME", UC_commons.Username).commit();

            passwordtxt = password.getText().toString();
            busyCircle.setVisibility(View.VISIBLE);
            // While logged in the button stays enabled so it can still act as Logout.
            if (logged_in) {
                loginbutton.setEnabled(true);
            } else {
                loginbutton.setEnabled(false);
            }
            username.setEnabled(false);
            password.setEnabled(false);
            list_clients.setEnabled(false);
            if(list_clients.getSelectedItem() != null) {
                // Spinner entries are cast to int and used as client ids; with nothing selected,
                // selected_client keeps its previous value.
                UC_commons.selected_client = (int) list_clients.getSelectedItem(); //used to check if client was selected on login
            }
            if (UC_commons.selected_client > -1) {
                UC_commons.client_id = (int) list_clients.getSelectedItem();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Integer progress = values[0];
            progressB.setProgress(progress);
            if(values.length > 1) {
                Integer site = values[1];
                if (site > -1) {
                    mloginStatusTextView.setText(context.getString(R.string.loading_site) + UC_commons.bms_client.bms_client_site.get(site).site_name);
                } else {
                    mloginStatusTextView.setText(R.string.download_client_logo);
                }
                Integer alarm_status = values[2];

                if (alarm_status > 0) {
                    progressB.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                } else {
                    progressB.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                }
            }
        }
    }

    /**
     * Fills the client picker: sends client_info and takes the boolean at index 0 of the reply as
     * serverIsConnected, with the results reaching the list the adapter shows.
     */
    public class Connect_to_server extends AsyncTask<String,Integer,String> {
        // Start of Connect_to_server
        @Override
        protected String doInBackground(String... params) {
            String username = params[0];
            UC_commons.serverIsConnected = (boolean)UC_commons.bms_client.send_bms_request(UC_commons.instruction_code.client_info, null)[0];

            return String.valueOf(UC_commons.serverIsConnected);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // When connected, the form is enabled; a list holding exactly one entry is cleared and
            // login is disabled, leaving only the refresh button.
            if(UC_commons.serverIsConnected) {
                list_clients.setEnabled(true);
                loginbutton.setEnabled(true);
                login_refresh.setVisibility(View.GONE);
                busyCircle.setVisibility(View.GONE);
                if(cbx_demo.isChecked()){
                    mloginStatusTextView.setText("Information loaded: Demo");
                } else {
                    mloginStatusTextView.setText("Client information loaded.");
                }
                if(UC_commons.bms_client.enabled_clients.size() == 1) {
                    UC_commons.bms_client.enabled_clients.clear();
                    login_refresh.setVisibility(View.VISIBLE);
                    loginbutton.setEnabled(false);
                }
            } else {
                // When not connected, the list is emptied, refresh is shown, login is disabled and
                // connection_failed is set.
                busyCircle.setVisibility(View.GONE);
                mloginStatusTextView.setText(R.string.no_connection);
                UC_commons.bms_client.enabled_clients.clear();
                login_refresh.setVisibility(View.VISIBLE);
                loginbutton.setEnabled(false);
                UC_commons.connection_failed = true;
            }

            // Runs in both branches, since either one may have cleared the list the adapter wraps.
            MainActivity.mAdapter.notifyDataSetChanged();// notify the adapter about dataset changes
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (cbx_demo.isChecked()) {
                UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_DEMO);
                UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_DEBUG);
                UC_commons.UC_PERSISTENT_CLIENT_PORT = 30016;
            } else if (UC_commons.debugWifi) {
                UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_WIFI_DEBUG);
                UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_WIFI_DEBUG);
                UC_commons.UC_PERSISTENT_CLIENT_PORT = 30016;
            } else {

                UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_PRIMARY);
                UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_RELEASE);
            }

            list_clients.setEnabled(false);
            // The login button stays usable during the reload only while logged in, so Logout
            // remains available.
            if (logged_in) {
                loginbutton.setEnabled(true);
            } else {
                loginbutton.setEnabled(false);
            }
            busyCircle.setVisibility(View.VISIBLE);
            mloginStatusTextView.setText("Loading client information...");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts UC_commons as a service, using the base context for the intent.
     */
    public void startService() {
        startService(new Intent(getBaseContext(), UC_commons.class));
    }

    public void stopService() {
        stopService(new Intent(getBaseContext(), UC_commons.class));
    }

    /**
     * If notifications are turned off for the app, shows a dialog that cannot be dismissed without
     * pressing OK, which opens the settings page for UC_commons.NOTIFICATION_CHANNEL_ID.
     */
    public void CheckPermissions(){
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this.context);
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Notifications disabled!\r\n" +
                    "Press OK to goto settings page\r\n\r\n" +
                    "Otherwise:\r\n" +
                    "Please Enable:\r\n" +
                    "Settings\r\n" +
                    "Apps\r\n" +
                    "Select 'Mobile_BMS'\r\n" +
                    "Enable notifications\r\n")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            goToNotificationSettings(MainActivity.this, UC_commons.NOTIFICATION_CHANNEL_ID);
                        }
                    });

            AlertDialog alertNoPermission = alert.create();
            alertNoPermission.show();
        }
    }

    /**
     * Builds the settings intent for the running Android level; on Android O and later a non-null
     * channel opens that channel's page and null opens the app's notification page.
     */
    public static void goToNotificationSettings(Context context, String channel) {
        Intent intent = new Intent();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (channel != null) {

                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop up to N_MR1 the app's notification page is addressed by the package
            // name and uid extras.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            // KitKat has no notification page for apps, so the general app details screen opens
            // instead.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        else {
            // Below KitKat no settings screen is opened.
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Opens the map in a new, cleared task so it becomes the only activity in the task, then
     * finishes this login screen.
     */
    private void restart_map()
    {
        Intent intent = new Intent(MainActivity.this, CustomMarkerClusteringChartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        this.finish();
    }
}
