/*
 * Tracks trip counts, usage days and prompt timing in the Paper key-value store through a lazily
 * created singleton that holds no state of its own. incrementTripCount keeps separate counters for
 * map and live trips. mayAskForRatingAfterUsageDays reads the map usage days and stores the value
 * at each yes. updateSeenPromoDateForCity keeps a per-city date map that spaces out true results.
 */
package com.telvodor.taxiexplorer.services;

import com.telvodor.taxiexplorer.utils.AppLogger;

import io.paperdb.Paper;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TripStatistics {
    public static String MAP_TRIPS_TOTAL_COUNT_KEY = "MapTripsTotalCount";
    public static String MAP_TRIPS_USAGE_DAYS_KEY = "MapTripsUsageDays";
    public static String LIVE_TRIPS_TOTAL_COUNT_KEY = "LiveTripsTotalCount";
    public static String LIVE_TRIPS_USAGE_DAYS_KEY = "LiveTripsUsageDays";
    public static String LAST_MAP_TRIP_DATE_KEY = "LastMapTripDate";
    public static String LAST_LIVE_TRIP_DATE_KEY = "LastLiveTripDate";
    public static String RATING_DAYS_KEY = "RatingDays";

    public static int PROMO_DAYS_INTERVAL = 3;

    private static TripStatistics instance = null;

    public static TripStatistics getInstance() {
        if (instance == null) {
            instance = new TripStatistics();
        }
        return instance;
    }

    public int getMapTripCount() {
        return Paper.book().read(MAP_TRIPS_TOTAL_COUNT_KEY, 0);
    }

    public int getMapTripUsageDay() {
        return Paper.book().read(MAP_TRIPS_USAGE_DAYS_KEY, 0);
    }

    /**
     * Counts whole days from d1 to d2, truncated toward zero: 47 hours gives 1, and a d2 before d1
     * gives a negative count.
     */
    public static long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public void incrementTripCount(boolean isMap) {
        final String countKey = isMap ? MAP_TRIPS_TOTAL_COUNT_KEY : LIVE_TRIPS_TOTAL_COUNT_KEY;
        final String daysKey = isMap ? MAP_TRIPS_USAGE_DAYS_KEY : LIVE_TRIPS_USAGE_DAYS_KEY;
        final String dateKey = isMap ? LAST_MAP_TRIP_DATE_KEY : LAST_LIVE_TRIP_DATE_KEY;

        int count = Paper.book().read(countKey, 0);
        count++;

        int days = Paper.book().read(daysKey, 0);

        Date now = new Date();
        Date last = Paper.book().read(dateKey, null);
        // Days grow by the whole days elapsed since the recorded date, not by distinct days of
        // use. A trip three days later adds 3; one ten hours later adds nothing and leaves the
        // date as it was.
        if (last != null) {
            // last is earlier than or equal to now
            final int diff = (int)getDifferenceDays(last, now);
            if (diff > 0) {
                days += diff;
                Paper.book().write(daysKey, days);
                Paper.book().write(dateKey, now);
            }
        } else {
            // The first trip ever starts the day counter at 1 and records its date.
            days = 1;
            Paper.book().write(daysKey, days);
            Paper.book().write(dateKey, now);
        }

        // The trip count is written on every call, whether or not the day counter changed.
        Paper.book().write(countKey, count);

        AppLogger.i("TripStatistics %s trips count %d, days %d", (isMap ? "map" : "live"),
                count, days);
    }


    public int getLastRating() {
        return Paper.book().read(RATING_DAYS_KEY, 0);
    }

    public boolean mayAskForRatingAfterUsageDays() {
        boolean ask = false;
        final int days = Paper.book().read(MAP_TRIPS_USAGE_DAYS_KEY, 0);
        final int ratingDays = Paper.book().read(RATING_DAYS_KEY, 0);
        // True when no value is stored and more than one usage day has passed, or when usage days
        // exceed the stored value by over 60. For example, 2 days with nothing stored asks and
        // stores 2, and the next yes then needs 63.
        if ((ratingDays == 0 && days > 1) || ((days - ratingDays) > 60) ) {
            AppLogger.i("TripStatistics mayAskForRatingAfterUsageDays %d, last rating %d", days, ratingDays);
            Paper.book().write(RATING_DAYS_KEY, days);
            ask = true;
        }

        return ask;
    }

    public boolean updateSeenPromoDateForCity(final String city) {
        Date lastPromoDate = null;
        Date cur = new Date();

        HashMap<String, Date> map = Paper.book().read("PromoSeenDate", null);
        // cityName -> dateSeen
        if (map != null) {
            lastPromoDate = map.get(city);
        }

        int days = -1;
        boolean doesUpdate = false;
        if (lastPromoDate != null) {
            days = (int)getDifferenceDays(lastPromoDate, cur);
            // Strictly more than PROMO_DAYS_INTERVAL whole days are needed: seen 4 days ago
            // returns true, while 3 days 23 hours ago truncates to 3 and returns false.
            doesUpdate = (days > PROMO_DAYS_INTERVAL);
        } else {
            doesUpdate = true;
        }

        if (doesUpdate) {
            AppLogger.i("TripStatistics will updateSeenPromoDate for %s, promo days %d",
                    city, days);
            // A fresh copy of the map is written, so the map read from the store is not changed in
            // place.
            HashMap<String, Date> newSet = (map != null ? new HashMap<String, Date>(map) :
                            new HashMap<String, Date>());
            newSet.put(city, cur);
            Paper.book().write("PromoSeenDate", newSet);
        } else {
            AppLogger.i("TripStatistics updateSeenPromoDate skipped, promo days %d",
                    days);
        }

        return doesUpdate;
    }
}
