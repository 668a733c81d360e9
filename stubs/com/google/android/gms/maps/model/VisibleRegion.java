package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's VisibleRegion: the area the camera shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
