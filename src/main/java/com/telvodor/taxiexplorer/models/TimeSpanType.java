/*
 * Maps day, night and exact time-span choices to integer codes and computes the dates and
 * durations tied to them. These are a span's clock time on a given date, the Monday midnight that
 * starts a date's week, and a waiting time scaled from a duration.
 */
package com.telvodor.taxiexplorer.models;

import java.util.Calendar;
import java.util.Date;

public enum TimeSpanType {
    SPAN_DAY(0),
    SPAN_NIGHT(1),
    SPAN_EXACT(2);

    private int value;

    public int getValue() {
        return value;
    }

    private TimeSpanType(int newValue) {
        this.value = newValue;
    }

    /**
     * Unknown codes fall back to SPAN_EXACT rather than failing, so any stored integer yields a
     * value.
     */
    public static TimeSpanType fromInteger(int newValue) {
        for (TimeSpanType type: TimeSpanType.values()) {
            if (type.value == newValue) return type;
        }
        return SPAN_EXACT;
    }

    // arrTime is time exact
    public static Date dateForTimeSpan(TimeSpanType spanType, final Date arrTime) {
        Calendar calendar = Calendar.getInstance();
        // A null arrival time means now. SPAN_DAY moves that date to 10:00:00.000 and SPAN_NIGHT
        // to 22:00:00.000 in the default time zone, while SPAN_EXACT keeps it unchanged.
        Date date = (arrTime == null) ? new Date() : arrTime;
        Date dt;
        switch (spanType) {
            case SPAN_DAY:
                calendar.setTime(date);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 10);
                dt = calendar.getTime();
                break;
            case SPAN_NIGHT:
                calendar.setTime(date);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 22);
                dt = calendar.getTime();
                break;
            case SPAN_EXACT:
                calendar.setTime(date);
                dt = calendar.getTime();
                break;
            default:
                dt = calendar.getTime();
                break;

        }
        return dt;

    }

    public static Date getBaseTimeForDate(final Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int curTimeStamp = (int)(date.getTime() / 1000);
        int offset = 0;
        // Calendar numbers Sunday 1 and Monday 2, so the code steps back (day - 2) days, or six
        // days for Sunday, to reach Monday. For example, a Wednesday (4) goes back two days;
        // working in whole seconds also drops the milliseconds before the time is cut to midnight.
        if (day >= 2) {
            offset = ((day - 2) * 60 * 60 * 24);
        } else {
            offset = (60 * 60 * 24 * 6); //Sunday
        }
        offset = curTimeStamp - offset;
        Date newDate = new Date(((long)offset) * 1000);
        // set to the zero hour
        newDate.setHours(0);
        newDate.setMinutes(0);
        newDate.setSeconds(0);
        return newDate;
    }

    public static double computeWaitingTimeForDuration(double duration) {
        // The factor drops as the duration grows: 1000 gives 200 at 0.2, 2000 gives 200 at 0.1,
        // and 4000 gives 200 at 0.05.
        double factor = 0.2;
        if (duration >= 3600.0) {
            factor = 0.05;
        } else if (duration >= 1800.0) {
            factor = 0.1;
        }
        return duration * factor;
    }
}
