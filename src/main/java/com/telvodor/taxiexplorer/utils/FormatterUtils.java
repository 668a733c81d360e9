/*
 * Turns tariff and trip values into display strings, picking km or miles and currency placement
 * from the City. formatValue dispatches on the tariff entry type to the matching helper.
 * String.format uses the default locale, so grouping and decimal signs follow it.
 */
package com.telvodor.taxiexplorer.utils;

import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.TariffEntry;

public class FormatterUtils {

    private static final double METERS_PER_MILE = 1609.344;

    /**
     * Input is always meters; e.g. 12345 gives "12.35 km", or after dividing by 1609.344, "7.67
     * mi.".
     */
    public static String formatDistance(double meters, City city) {
        if (city.metricUnits) {
            return String.format("%,.02f km", meters / 1_000);
        } else {
            return String.format("%,.02f mi.", meters / METERS_PER_MILE);
        }
    }

    /**
     * An hour or more shows hours:minutes and drops seconds, e.g. 3725 gives "1:02 h"; less shows
     * minutes:seconds, e.g. 125 gives "2:05 min".
     */
    public static String formatTime(int timeSeconds) {
        int timeHourse = timeSeconds / 3600;
        int timeMinute = (timeSeconds % 3_600) / 60;
        int timeSecond = timeSeconds % 60;

        if (timeHourse > 0) {
            return String.format("%d:%02d h", timeHourse, timeMinute);
        } else {
            return String.format("%d:%02d min", timeMinute, timeSecond);
        }
    }

    /**
     * Two decimals with grouping, code before or after, e.g. USD and 1234.5 give "USD 1,234.50" or
     * "1,234.50 USD".
     */
    public static String formatPrice(double price, City city) {
        String currencyCode = city.currency;
        if (city.currencyInFront) {
            return String.format("%s %,.02f", currencyCode, price);
        }
        return String.format("%,.2f %s", price, currencyCode);
    }

    public static String formatValue(double value, TariffEntry.TariffEntryType unit, City city) {
        String valueStr;

        switch (unit) {
            case jtePrice:
                valueStr = formatPrice(value, city);
                break;

            case jtePricePerKm:
                valueStr = formatPricePerDistance(value, city);
                break;

            case jtePricePerMin:
                valueStr = formatPricePerMin(value, city);
                break;

            case jteMeters:
                valueStr = formatDistance(value, city);
                break;

            case jteKm:
                valueStr = formatKm(value, city);
                break;

            case jteFractionKm:
                valueStr = formatFractionKm(value, city);
                break;

            case jtePercent:
                valueStr = formatPercent(value, city);
                break;

            case jteSeconds:
                valueStr = formatSeconds(value);
                break;

            case jteMinutes:
                valueStr = formatMinutes(value);
                break;

            // Any other entry type gets the bare number with two decimals.
            default:
                valueStr = String.format("%,.2f", value);
        }
        return valueStr;
    }

    public static String formatPricePerDistance(double price, City city) {
        if (city.metricUnits) {
            return String.format("%s per km", formatPrice(price, city));
        } else {
            return String.format("%s per mile", formatPrice(price, city));
        }
    }

    public static String formatPricePerMin(double price, City city) {
        return String.format("%s per min", formatPrice(price, city));
    }

    /**
     * The number is printed as given, with three decimals; only the unit label follows
     * metricUnits.
     */
    public static String formatKm(double km, City city) {
        if (city.metricUnits) {
            return String.format("%,.3f km", km);
        } else {
            return String.format("%,.3f mi.", km);
        }
    }

    /**
     * The value is the denominator, truncated toward zero: 4.7 gives "1/4 km".
     */
    public static String formatFractionKm(double fractionKm, City city) {
        int km = (int) fractionKm;
        if (city.metricUnits) {
            return String.format("1/%d km", km);
        } else {
            return String.format("1/%d mile", km);
        }
    }

    /**
     * Value is a fraction: 0.155 gives "15.50 %"; %% prints the percent sign.
     */
    public static String formatPercent(double value, City city) {
        return String.format("%,.2f %%", value * 100);
    }

    /**
     * Truncates toward zero, so 90.9 gives "90 sec"; formatMinutes does the same.
     */
    public static String formatSeconds(double seconds) {
        return String.format("%d sec", (int) seconds);
    }

    public static String formatMinutes(double minutes) {
        return String.format("%d min", (int) minutes);
    }


}
