package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

/**
 * A single tariff line. Name, display name, type and text are fixed in Java, while the value
 * accessors are native.
 */
public class TariffEntry implements Serializable {
    private long nativeHandle;

    private String name;
    private String displayName;
    private TariffEntryType type;
    private String string;

    /**
     * type indexes TariffEntryType.values() directly. Unlike fromInteger, an out-of-range value
     * throws here instead of falling back.
     */
    public TariffEntry(String name, int type, String displayName, String string) {
        this.name = name;
        this.displayName = displayName;
        this.type = TariffEntryType.values()[type];
        this.string = string;
    }

    public String getName() {
        return name;
    }
    public String getDisplayName() {
        return displayName;
    }
    public TariffEntryType getType() {
        return type;
    }
    public String getString() {
        return string;
    }

    public native void destroy();

    public native double getValue();
    public native void setValue(double value);

    public native boolean hasStringValue();

    public  native int getNumCount();
    public native  int getNum(int index);

    public native int getEnumCount();
    public native  double getEnumValue(int index);
    public native  String getEnumLabel(int index);

    /**
     * The ordinal is the int code passed in by the constructor, so constants must not be reordered
     * or inserted in the middle.
     */
    public enum TariffEntryType {
        jteHidden,      // nothing, just a marker for the UI
        jteString,      // just a read-only string
        jteNoUnits,     // a simple value with no units
        jtePrice,       // a single price
        jtePricePerKm,  // price per kilometer
        jtePricePerMin, // price per minute
        jteMeters,      // distance in meters
        jteKm,          // distance in kilometers
        jteFractionKm,
        jtePercent,     // 0-100%
        jteSeconds,     // time interval
        jteMinutes,     // time interval
        jteSection,     // a section to start
        jteTariffSection, // a tariff section
        jteTariffHours, // tariff hours
        jteDescription, // a tariff description
        jteUserInputBool, // bool user input
        jteUserInputCount, // count user input
        jteUserInputEnum; // enum user input

        /**
         * Maps an int code to its constant. Any code outside 0..18, including negative values,
         * returns jteSection rather than throwing.
         */
        public static TariffEntryType fromInteger(int x) {
            for(TariffEntryType e : values()) {
                if (e.ordinal() == x) return e;
            }
            return jteSection;
        }
    }
}
