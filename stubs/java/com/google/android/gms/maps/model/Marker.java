// Stand-in of the Google Maps classes: the real renderer lives in the Google Play services app and can't run here.
package com.google.android.gms.maps.model;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

// Its icon view sits on the map until removed; a removed marker may still be moved, to no effect
public class Marker {
    private final GoogleMap map;
    private final ImageView view;
    private LatLng position;

    // Stand-in only: made by GoogleMap.addMarker
    public Marker(GoogleMap map, ImageView view, LatLng position) {
        this.map = map;
        this.view = view;
        this.position = position;
        place();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        place();
    }

    public void remove() {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    // Stand-in only: puts the icon's bottom centre on the marker's place
    public void place() {
        Point p = map.getProjection().toScreenLocation(position);
        view.setTranslationX(p.x - view.getDrawable().getIntrinsicWidth() / 2f);
        view.setTranslationY(p.y - view.getDrawable().getIntrinsicHeight());
    }
}
