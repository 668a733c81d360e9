package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Google Maps Android API's Projection: a snapshot of the camera that maps view
 * pixels linearly to latitude and longitude (x grows east, y grows south).
 */
public final class Projection {
    private final double centerLat;
    private final double centerLng;
    private final double lngPerPx;
    private final double latPerPx;
    private final int width;
    private final int height;

    Projection(double centerLat, double centerLng, double lngPerPx, int width, int height) {
        this.centerLat = centerLat;
        this.centerLng = centerLng;
        this.lngPerPx = lngPerPx;
        // The real Projection uses Web Mercator, so points far north or south of the centre land
        // on other pixels there.
        this.latPerPx = lngPerPx * Math.cos(Math.toRadians(centerLat));
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        // Only latLngBounds is filled; the real VisibleRegion also carries the four corner points.
        return new VisibleRegion(new LatLngBounds(latLngAt(0, height), latLngAt(width, 0)));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLngAt(point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(xOf(latLng)), (int) Math.round(yOf(latLng)));
    }

    LatLng latLngAt(double x, double y) {
        return new LatLng(centerLat - (y - height / 2.0) * latPerPx, centerLng + (x - width / 2.0) * lngPerPx);
    }

    double xOf(LatLng latLng) {
        return width / 2.0 + (latLng.longitude - centerLng) / lngPerPx;
    }

    double yOf(LatLng latLng) {
        return height / 2.0 - (latLng.latitude - centerLat) / latPerPx;
    }
}
