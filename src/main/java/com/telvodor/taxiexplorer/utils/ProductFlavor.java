package com.telvodor.taxiexplorer.utils;

public enum ProductFlavor {
    DEV,
    PROD,
    STABLE,
    LIVE;

    /**
     * Matches the name ignoring case. An unknown or null name gives LIVE.
     */
    public static ProductFlavor getFlavor(String name) {
        for (ProductFlavor flavor : values()) {
            if (flavor.name().equalsIgnoreCase(name)) {
                return flavor;
            }
        }
        return LIVE;
    }
}
