/*
 * Tracks the device location. getLocation registers this listener with each enabled provider, GPS
 * first and then network, and seeds the fix with the newest last known location. onLocationChanged
 * then replaces the fix as updates arrive, until stopUsingGPS unregisters the listener. The
 * getters read that one shared field, so they return 0 until some fix exists. The other methods
 * ask for the fine location permission, offer the location settings screen and post a list of user
 * locations to the server in the background.
 */
package kva.co.za.mobile_BMS;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.ArrayList;

import kva.co.za.mobile_BMS.Service_forms.User_location;

/**
 * The device's location from the GPS or network provider: the newest last known fix, kept fresh
 * by location updates until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";
    private final Context context;
    private final LocationManager locationManager;
    private Location location;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * canGetLocation becomes true when an enabled provider takes the update request, which
     * throws without the location permission.
     */
    public Location getLocation() {
        // Reset on each call, so the flag reflects only the providers found enabled this time.
        canGetLocation = false;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Sets a 60000 ms minimum interval and a 10 m minimum distance between updates
                    // from this provider.
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                    canGetLocation = true;
                    Location last = locationManager.getLastKnownLocation(provider);
                    // Keeps the newest of the stored fix and each provider's fix; on equal times
                    // the one seen first stays, so GPS wins a tie with network.
                    if (last != null && (location == null || last.getTime() > location.getTime()))
                        location = last;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getLocation: " + e.toString());
        }
        // This may be an older fix from an earlier call or update, or null if no fix has ever been
        // seen.
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    // 0 until a fix is known
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public void stopUsingGPS() {
        // Stops updates from both providers; the last fix stays readable through the getters.
        locationManager.removeUpdates(this);
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location settings")
                .setMessage("Location is not enabled. Open the location settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void getGPS_permission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, UC_commons.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }

    public void Submit_location_async(ArrayList<User_location> list) {
        new AsyncTask<ArrayList<User_location>, Integer, Integer>() {
            @Override
            protected Integer doInBackground(ArrayList<User_location>... params) {
                // Runs off the main thread under UC_commons.Undefined_site_id, reading the list
                // passed to execute.
                return (int) UC_commons.bms_client.Submit_User_location(UC_commons.Undefined_site_id, params[0]);
            }
        }.execute(list);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Taken as is, without the newer-time check that getLocation applies.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
