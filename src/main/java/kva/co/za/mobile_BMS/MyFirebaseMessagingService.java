/*
 * Receives Firebase Cloud Messaging pushes and turns their data payloads into alarm notifications
 * through BMS_client.alarm_notification. onNewToken keeps the registration token in UC_commons,
 * both in sharedPreferences under "GCM_TOKEN" and in gcm_token. onMessageReceived reads the
 * message, site_id and type keys and forwards a non-empty message; if that throws, the app's
 * launch screen is opened instead. Before forwarding, the UC_commons service is started whenever
 * no client or no sites are loaded.
 */
package kva.co.za.mobile_BMS;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kva.co.za.mobile_BMS.Models.BMS_client;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    boolean mBound = false;
    UC_commons uc_commons;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("newToken", token);

        /* store new token in SharedPreferences and update the global variable */
        UC_commons.sharedPreferences.edit().putString("GCM_TOKEN", token).apply();
        UC_commons.gcm_token = token;
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();

        Map<String, String> message_data = remoteMessage.getData();

        String message = message_data.get("message");
        String site_id = message_data.get("site_id");
        String alarm_type = message_data.get("type");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        try {
            if (message != null)
                if (!message.equals("")) {
                    // A missing or non-numeric site_id makes Integer.valueOf throw
                    // NumberFormatException, which lands in the catch below and opens the app.
                    alarm_notification(message, Integer.valueOf(site_id), alarm_type);
                }
        } catch (Exception e) {
            Log.e(TAG, "onMessageReceived Exception: " + e.toString());
            startNewActivity(getApplicationContext(), "kva.co.za.mobile_BMS");
        }
    }

    /**
     * Falls back to a market: view intent when the package has no launch intent.
     * FLAG_ACTIVITY_NEW_TASK is required because the caller passes the application context, not an
     * Activity.
     */
    public void startNewActivity(Context context, String packageName) {
        /* solution for trying to start activity from background intent service*/

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Bring user to the market or let them choose an app?
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // use NewTask flag which launches activity into different packages
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * On connect, stores the bound UC_commons instance and sets mBound. On disconnect, only mBound
     * is cleared.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            UC_commons.LocalBinder binder = (UC_commons.LocalBinder) service;
            uc_commons = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    private void alarm_notification(String message, int site_id, String this_priority)
    {
        /* no sites loaded yet: drop the client and (re)start the UC_commons service */
        if (UC_commons.bms_client == null || UC_commons.bms_client.bms_client_site.size() == 0) {
            UC_commons.bms_client = null;
            // startService returns before the service runs, so the call below may still see
            // bms_client as null.
            startService(new Intent(getApplicationContext(), UC_commons.class));
        }

        BMS_client.alarm_notification(getApplicationContext(),message,site_id,this_priority);
    }
}
