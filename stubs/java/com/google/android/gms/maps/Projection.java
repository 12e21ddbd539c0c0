// Stand-in of the Google Maps classes: the real renderer lives in the Google Play services app and can't run here.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

// Web-Mercator snapshot of the camera on a map of the given size; 256 dp tiles. Safe off the main thread.
public class Projection {
    private final double scale, cx, cy;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        scale = 256 * density * Math.pow(2, camera.zoom);
        cx = x(camera.target.longitude) * scale - width / 2.0;
        cy = y(camera.target.latitude) * scale - height / 2.0;
        this.width = width;
        this.height = height;
    }

    // World coordinates in 0..1
    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2), (x - 0.5) * 360);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) * scale - cx), (int) Math.round(y(location.latitude) * scale - cy));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(latLng(cx / scale, (cy + height) / scale), latLng((cx + width) / scale, cy / scale)));
    }
}
