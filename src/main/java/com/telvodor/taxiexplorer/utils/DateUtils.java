/*
 * Shifts dates between time zones and builds current-time values through the default Calendar.
 */
package com.telvodor.taxiexplorer.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Moves the instant by the difference of the two zones' offsets, both taken at date; e.g. from
     * UTC+0 to UTC+3 without DST adds 10,800,000 ms.
     */
    public static Date convertTimeZone(Date date, TimeZone timeZoneFrom, TimeZone timeZoneTo) {
        long offsetFrom = getTimeZoneUTCAndDSTOffset(date, timeZoneFrom);
        long offsetTo = getTimeZoneUTCAndDSTOffset(date, timeZoneTo);
        return new Date(date.getTime() + (offsetTo - offsetFrom));
    }

    /**
     * Raw offset plus the DST saving when date falls in daylight time, in ms; e.g. raw +1h with a
     * 1h summer saving gives 7,200,000.
     */
    private static long getTimeZoneUTCAndDSTOffset(Date date, TimeZone timeZone) {
        long timeZoneDSTOffset = 0;
        if (timeZone.inDaylightTime(date)) {
            timeZoneDSTOffset = timeZone.getDSTSavings();
        }
        return (timeZone.getRawOffset() + timeZoneDSTOffset);
    }

    /**
     * Same instant as new Date(); the Calendar step adds nothing.
     */
    public static Date getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        return c.getTime();
    }

    /**
     * Today in the default zone at 23:59:59.000, the last whole second of the day.
     */
    public static Date getCurrentDateNow() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
