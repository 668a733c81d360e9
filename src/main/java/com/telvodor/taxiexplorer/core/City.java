/*
 * Serializable record of one city's settings: identifiers, a position and a span around it,
 * currency and unit flags, a lock flag and a minimum speed value, all set by the constructor
 * except the selection flag.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

public class City  implements Serializable {
    public int cityId;
    public String name;
    public String state;
    public String key;
    public String country;
    public String currency;
    public boolean currencyInFront;
    public boolean metricUnits;
    public boolean locked;
    public double latitude;
    public double longitude;
    /**
     * Together with latitude and longitude, these two deltas have the same four-number shape as
     * MapRegion's fields.
     */
    public double latDelta;
    public double lonDelta;
    public double minSpeed;
    /**
     * Not set by the constructor, so it starts false, and only setSelected changes it afterwards.
     */
    private boolean isSelected;

    public City(int cityId, String name, String state, String key, String country, String currency, boolean currencyInFront, boolean metricUnits, boolean locked, double latitude, double longitude, double latDelta, double lonDelta, double minSpeed) {
        this.cityId = cityId;
        this.name = name;
        this.state = state;
        this.key = key;
        this.country = country;
        this.currency = currency;
        this.currencyInFront = currencyInFront;
        this.metricUnits = metricUnits;
        this.locked = locked;
        this.latitude = latitude;
        this.longitude = longitude;
        this.latDelta = latDelta;
        this.lonDelta = lonDelta;
        this.minSpeed = minSpeed;
    }

    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
