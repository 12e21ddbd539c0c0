// Stand-in of the Google Maps classes: the real renderer lives in the Google Play services app and can't run here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Stand-in only: the map draws this bitmap as the marker's icon
    public Bitmap getBitmap() {
        return bitmap;
    }
}
