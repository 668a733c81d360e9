/*
 * Java handle to a native list of taxi services, with native state kept behind nativeHandle. The
 * constructor calls initialize, loadServices reads service and tariff files for a City, and
 * services are then read by index. Promo lists are attached by service name, and
 * recalculateServices prices every service for a Trip under the mode set through
 * setCalculationMode.
 */
package com.telvodor.taxiexplorer.core;

import java.util.ArrayList;
import java.util.List;

public class TaxiManager {
    static {
        System.loadLibrary("native-lib");
    }

    private long nativeHandle;

    public TaxiManager() {
        this.initialize();
    }

    public native void initialize();

    public native boolean loadServices(City city, String servicesFilePath, String tariffsFilePath );
    public native void destroy();

    public native int getServicesCount();
    public native TaxiService getService(int index);
    public native void clearAllServices();
    public native void resetServices();
    public native void addPromoAndAffActions(String serviceName, List<Promo> promos, List<AffAction> affActions);

    public static native ArrayList<TariffEntry> loadCostBreakdownEntries(TaxiService service, Trip trip);
    public static native ArrayList<TariffEntry> loadTariffViewEntries(TaxiService service);

    /**
     * setCalculationMode takes an int, so pass getValue(): NONE is 0, PRICE is 1 and ALL is 2.
     */
    public enum CalculationMode {
        NONE(0),
        PRICE(1),
        ALL(2);

        private final int value;

        private CalculationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public native void setCalculationMode(int value);
    public native void recalculateServices(Trip trip);
}
