/*
 * Lazily created singleton over a native city store. The static block loads native-lib before any
 * native method can run, and nativeHandle is a field used only by the native side. Callers reach
 * the store through getInstance; load takes a file name, and cities come back by index, by nearest
 * position or as the selected one.
 */
package com.telvodor.taxiexplorer.core;

public class CityManager {
    static {
        System.loadLibrary("native-lib");
    }

    private static CityManager inst;

    private long nativeHandle;
    private CityManager() {
        initialise();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CityManager getInstance() {
        if (inst == null) {
            inst = new CityManager();
            inst.initialise();
        }
        return inst;
    }

    private native void initialise();

    public native int getTotalCitiesCount();

    public native boolean load(String fileName);

    public native City getCityByIndex(int index );

    public native City getNearestCity(double latitude, double longitude);

    public native void setSelectedCityId(int cityId);

    public native int getSelectedCityId();

    public native City getSelectedCity();

    public native void setFilter( String filter );
}
