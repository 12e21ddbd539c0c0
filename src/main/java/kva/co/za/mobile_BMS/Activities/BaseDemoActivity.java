package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import kva.co.za.mobile_BMS.HMI_activities.Fragment_interface;

/**
 * Base of the map screen: shows a MapView and hands its map to startDemo once it is ready.
 */
public abstract class BaseDemoActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The page on show, so that update_display can be triggered from outside.
     */
    public static Fragment_interface fragment_interface;

    Context context;
    // The map view, anchor for popups over the map
    View map_top;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        map_top = mapView = new MapView(this);
        setContentView(mapView);
        mapView.onCreate(savedInstanceState);
        // Asked once, so startDemo runs once
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        startDemo(map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    protected abstract void startDemo(GoogleMap map);
}
