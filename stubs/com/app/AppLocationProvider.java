package com.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.app.location.OnLocationListener;
import com.app.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import com.app.location.providers.LocationProvider;
import com.app.location.utils.LocationConfig;

/**
 * Stand-in for the com.app location library's entry point:
 * with(context).location(provider).config(..).oneFix().start(listener), .stop(),
 * .getLastLocation() and .checking().isAnyProviderAvailable(), on android.location.LocationManager.
 */
public class AppLocationProvider {
    private final Context context;

    private AppLocationProvider(Context context) {
        this.context = context;
    }

    public static AppLocationProvider with(Context context) {
        return new AppLocationProvider(context);
    }

    /** Controls a fresh platform provider (enough for checking). */
    public LocationControl location() {
        return location(new LocationGooglePlayServicesWithFallbackProvider(context));
    }

    public LocationControl location(LocationProvider provider) {
        return new LocationControl(context, provider);
    }

    public static class LocationControl {
        private final Context context;
        private final LocationProvider provider;
        private LocationConfig config = LocationConfig.EXACTLY;
        private boolean oneFix;

        LocationControl(Context context, LocationProvider provider) {
            this.context = context;
            this.provider = provider;
        }

        public LocationControl config(LocationConfig config) {
            this.config = config;
            return this;
        }

        /** Stops after the first fix. */
        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        /** Replaces the provider's running request, if any. */
        public void start(OnLocationListener listener) {
            provider.start(listener, config, oneFix);
        }

        public void stop() {
            provider.stop();
        }

        public Location getLastLocation() {
            return provider.getLastLocation();
        }

        public LocationState checking() {
            return new LocationState(context);
        }
    }

    public static class LocationState {
        private final LocationManager locationManager;

        LocationState(Context context) {
            locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /** True when the GPS or the network provider is enabled. */
        public boolean isAnyProviderAvailable() {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
