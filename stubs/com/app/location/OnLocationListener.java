package com.app.location;

import android.location.Location;

/**
 * Part of the stand-in for the com.app location library: receives location fixes on the main
 * thread.
 */
public interface OnLocationListener {
    void onLocationUpdated(Location location);
}
