package com.app.location.providers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.app.location.OnLocationListener;
import com.app.location.utils.LocationConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the com.app location library: the provider that prefers Google Play
 * services and falls back to the platform. There are no Play services here, so it always uses
 * android.location.LocationManager (GPS and network providers), with updates on the main Looper.
 */
public class LocationGooglePlayServicesWithFallbackProvider implements LocationProvider {
    private static final String TAG = "LocationProvider";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final List<LocationListener> registrations = new ArrayList<>();
    private Location lastLocation;

    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start(OnLocationListener listener, LocationConfig config, boolean singleUpdate) {
        stop();
        List<String> available = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (!available.contains(provider)) {
                continue;
            }
            LocationListener registration = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Fixes queued before stop() or a later start() are dropped.
                    if (!registrations.contains(this)) {
                        return;
                    }
                    lastLocation = location;
                    if (singleUpdate) {
                        stop();
                    }
                    listener.onLocationUpdated(location);
                }
            };
            try {
                locationManager.requestLocationUpdates(provider, config.getIntervalMillis(),
                        config.getDistanceMeters(), registration, Looper.getMainLooper());
                registrations.add(registration);
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider, e);
            }
        }
    }

    @Override
    public void stop() {
        for (LocationListener registration : registrations) {
            locationManager.removeUpdates(registration);
        }
        registrations.clear();
    }

    @Override
    public Location getLastLocation() {
        Location best = lastLocation;
        for (String provider : PROVIDERS) {
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no last location from " + provider, e);
            }
        }
        return best;
    }

    /**
     * With Play services this completes the location-settings dialog; the platform fallback shows
     * no such dialog, so there is nothing to complete.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
