/*
 * Serializable map region made of a latitude and longitude with their deltas. Warehouse stores and
 * returns it through setMapRegion and getMapRegion.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

public class MapRegion implements Serializable {
    public double latitude;
    public double longitude;
    public double latDelta;
    public double lonDelta;

    public MapRegion(double latitude, double longitude, double latDelta, double lonDelta) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.latDelta = latDelta;
        this.lonDelta = lonDelta;
    }
}
