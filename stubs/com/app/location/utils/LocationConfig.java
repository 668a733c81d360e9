package com.app.location.utils;

/**
 * Part of the stand-in for the com.app location library: how often fixes are requested.
 */
public final class LocationConfig {
    /** Every fix the GPS and network providers deliver, with no time or distance throttling. */
    public static final LocationConfig EXACTLY = new LocationConfig(0, 0f);

    private final long intervalMillis;
    private final float distanceMeters;

    private LocationConfig(long intervalMillis, float distanceMeters) {
        this.intervalMillis = intervalMillis;
        this.distanceMeters = distanceMeters;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public float getDistanceMeters() {
        return distanceMeters;
    }
}
