package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places SDK compatibility library's Place: a place picked in the autocomplete
 * screen.
 */
public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
