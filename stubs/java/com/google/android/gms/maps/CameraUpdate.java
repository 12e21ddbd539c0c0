// Stand-in of the Google Maps classes: the real renderer lives in the Google Play services app and can't run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    // The camera that fits the bounds, less the padding, into a map of this size in pixels
    CameraPosition position(int width, int height, float density) {
        if (width <= 2 * padding || height <= 2 * padding)
            throw new IllegalStateException("Map size " + width + "x" + height + " too small for padding " + padding);
        double x1 = Projection.x(bounds.southwest.longitude), x2 = Projection.x(bounds.northeast.longitude);
        double y1 = Projection.y(bounds.northeast.latitude), y2 = Projection.y(bounds.southwest.latitude);
        double zoom = Math.log(Math.min((width - 2 * padding) / (256 * density * (x2 - x1)),
                (height - 2 * padding) / (256 * density * (y2 - y1)))) / Math.log(2);
        return new CameraPosition(Projection.latLng((x1 + x2) / 2, (y1 + y2) / 2), (float) Math.max(0, Math.min(21, zoom)));
    }
}
