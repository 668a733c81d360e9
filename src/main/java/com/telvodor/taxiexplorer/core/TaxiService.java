/*
 * Java face of one native taxi service reached through nativeHandle. Its getters, fare calculation
 * and tariff-entry updates all run on the native side.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;
import java.util.ArrayList;

public class TaxiService implements Serializable {
    private long nativeHandle;

    @Override
    public String toString() {
        // Each toString call runs four native getters, so logging the object reads the native
        // state at that moment.
        return "TaxiService{" +
                " nativeHandle=" + nativeHandle +
                " type=" + getType() +
                " name=" + getName() +
                " price=" + getPrice() +
                " PromoActionsCount=" + getPromoActionsCount() +
                '}';
    }
    public native int getPromoActionsCount();
    public native ArrayList<ActionEntry> getActionEntries();
    public native String getType();
    public native String getName();
    public native double getPrice();

    public native void entryUpdated(TariffEntry entry);
    public native void setCalculationMode(int value);
    public native double calculateFare(Trip trip);
}
