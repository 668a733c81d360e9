/*
 * Serializable live sample made of an int type code, a time value and a latitude, longitude and
 * altitude. Warehouse returns these from getLiveDataItems, and Trip.initFromLiveStorage takes
 * them.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

public class LiveDataItem  implements Serializable {
    public int type;
    public double time;
    public double latitude;
    public double longitude;
    public double altitude;

    public LiveDataItem(int type, double time, double latitude, double longitude, double altitude) {
        this.type = type;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
