package com.app.location.providers;

import android.location.Location;

import com.app.location.OnLocationListener;
import com.app.location.utils.LocationConfig;

/**
 * Part of the stand-in for the com.app location library: a source of fixes. A provider serves one
 * request at a time; start replaces the running one.
 */
public interface LocationProvider {
    void start(OnLocationListener listener, LocationConfig config, boolean singleUpdate);

    void stop();

    /** The newest known fix, or null. */
    Location getLastLocation();
}
