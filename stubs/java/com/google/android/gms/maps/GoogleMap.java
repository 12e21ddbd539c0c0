// Stand-in of the Google Maps classes: the real renderer lives in the Google Play services app and can't run here.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener camera_idle_listener;
    private OnMarkerClickListener marker_click_listener;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    GoogleMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    // Moves the camera at once, places the markers anew, then tells the idle listener as after a real animation
    public void animateCamera(CameraUpdate update) {
        camera = update.position(view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
        for (int i = 0; i < view.getChildCount(); i++)
            ((Marker) view.getChildAt(i).getTag()).place();
        view.post(new Runnable() {
            public void run() {
                if (camera_idle_listener != null)
                    camera_idle_listener.onCameraIdle();
            }
        });
    }

    // The marker's icon (a red block without one) becomes a child view; a tap goes to the marker click listener
    public Marker addMarker(MarkerOptions options) {
        Bitmap bitmap = options.getIcon() != null ? options.getIcon().getBitmap() : null;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(20, 34, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
        }
        ImageView icon = new ImageView(view.getContext());
        icon.setImageBitmap(bitmap);
        icon.setContentDescription(options.getTitle());
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        final Marker marker = new Marker(this, icon, options.getPosition());
        icon.setTag(marker);
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (marker_click_listener != null)
                    marker_click_listener.onMarkerClick(marker);
            }
        });
        return marker;
    }

    public void clear() {
        view.removeAllViews();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        camera_idle_listener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        marker_click_listener = listener;
    }

    // No info windows are drawn here, so none is ever clicked
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }
}
