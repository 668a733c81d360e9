/*
 * Lazily created singleton over native app state: the trip, live mode state, start and end
 * coordinates, city, time choice, map region and live samples. The storage helpers at the end also
 * copy start and end coordinates into Paper's default book under fixed keys. When the native
 * getter returns null, they fall back to the last values written there.
 */
package com.telvodor.taxiexplorer.core;

import io.paperdb.Paper;

import java.util.ArrayList;

public class Warehouse {
    static {
        System.loadLibrary("native-lib");
    }

    private static Warehouse inst;

    private long nativeHandle;

    private Warehouse() {
        initialise();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Warehouse getInstance() {
        if (inst == null) {
            inst = new Warehouse();
            inst.initialise();
        }
        return inst;
    }

    private native void initialise();

    public native boolean startup( String fileName );
    public native void shutdown();
    public native void trace();

    public native Trip getTrip();
    public native void setTrip( Trip trip );

    /**
     * Like getCity, this returns a boxed Integer that can be null, and unboxing a null throws
     * NullPointerException.
     */
    public native Integer getLiveModeState();
    public native void setLiveModeState( int state );
    public native void resetLiveModeState();

    public native TripCoord getStartCoordinates();
    public native TripCoord getEndCoordinates();
    public native void setStartCoordinates( double lat, double lon );
    public native void setEndCoordinates( double lat, double lon );
    public native void resetCoordinates();

    public native Integer getCity();
    public native void setCity( int city );

    public native TimeChoice getTimeChoice();
    public native void setTimeChoice( TimeChoice timeChoice );
    public native void resetTimeChoice();

    public native MapRegion getMapRegion();
    public native void setMapRegion( MapRegion mapRegion );
    public native void resetRegion();

    public native ArrayList<LiveDataItem> getLiveDataItems();
    public native LiveDataItem getLastLiveCoord();
    public native void setLiveCoordinates( LiveDataItem liveDataItem );
    public native void setLiveWaiting( double timeAt );

    /**
     * The native value wins, and the Paper copy is read only when it is null; null remains the
     * final default.
     */
    public TripCoord getStorageStartCoordinates() {
        TripCoord coord = getStartCoordinates();
        if ( coord == null ) {
            coord = Paper.book().read( "start_coordinates", null );
        }
        return coord;
    }

    /**
     * Writes the native side first, then Paper with an altitude of 0, so the Paper copy is still
     * there when the native getter returns null.
     */
    public void setStorageStartCoordinates( double lat, double lon ) {
        setStartCoordinates( lat, lon );
        Paper.book().write( "start_coordinates", new TripCoord( lat, lon, 0 ) );
    }

    public TripCoord getStorageEndCoordinates() {
        TripCoord coord = getEndCoordinates();
        if ( coord == null ) {
            coord = Paper.book().read( "end_coordinates", null );
        }
        return coord;
    }

    public void setStorageEndCoordinates( double lat, double lon ) {
        setEndCoordinates( lat, lon );
        Paper.book().write( "end_coordinates", new TripCoord( lat, lon, 0 ) );
    }

    /**
     * Clears both layers; clearing only the native side would let the storage getters fall back to
     * old Paper values.
     */
    public void resetStorageCoordinates() {
        resetCoordinates();
        Paper.book().delete( "start_coordinates" );
        Paper.book().delete( "end_coordinates" );
    }

}
