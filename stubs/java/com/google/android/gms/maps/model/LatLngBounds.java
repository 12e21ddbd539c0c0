// Stand-in of the Google Maps classes: the real renderer lives in the Google Play services app and can't run here.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * There is no check that the south latitude is at most the north latitude, unlike the Maps
     * library, which throws IllegalArgumentException.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    // Longitudes may wrap across 180
    public boolean contains(LatLng point) {
        double lng = point.longitude;
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && (southwest.longitude <= northeast.longitude ? southwest.longitude <= lng && lng <= northeast.longitude
                        : southwest.longitude <= lng || lng <= northeast.longitude);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north)
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
