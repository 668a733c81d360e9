/*
 * Java face of a native trip reached through nativeHandle. A trip is filled in one of three ways:
 * all at once by init, from live samples by initFromLiveStorage, or step by step with start,
 * addCoords, incrementCurrentTime and setWaiting. Its getters expose times, distance, waiting
 * state and coordinates, and TaxiManager and TaxiService price it.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;
import java.util.ArrayList;

public class Trip implements Serializable {
    private long nativeHandle;

    /**
     * The constructor already calls initialize, so a new Trip is ready for init,
     * initFromLiveStorage or start.
     */
    public Trip() {
        initialize();
    }

    public native void initialize();

    public native void init(String name, String copyright, double startTime, double baseTime, double totalTime, double distance, double waitingTime, ArrayList<TripCoord> coords);

    public native void initFromLiveStorage(String name, double startTime, double endTime, ArrayList<LiveDataItem> items, boolean waiting);

    public native void destroy();

    public native void addCoords(double lat, double lon, double alt);

    public native double getStartTime();
    public native double getEndTime();
    public native double getBaseTime();
    public native double getTotalTime();
    public native double getDistance();
    public native boolean isWaiting();
    public native TripCoord getStartCoord();
    public native TripCoord getEndCoord();
    public native ArrayList<TripCoord> getCoords();
    public native double getWaitingTime();
    public native int subtripCount();
    public native String getCopyright();
    public native String getName();
    /**
     * Starts an empty trip at startTime; baseTime is the week's start that tariff hours count from.
     */
    public native void start(double startTime, double baseTime);
    public native void incrementCurrentTime(double deltaT);
    public native void setWaiting(boolean waiting);
}
