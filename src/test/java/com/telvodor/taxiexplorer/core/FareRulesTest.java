package com.telvodor.taxiexplorer.core;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.models.TimeSpanType;
import com.telvodor.taxiexplorer.services.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Fare rules of native-lib, through DataManager as the screens use it: the tariff section chosen
 * by the trip's time, the fare's components, the minimum fare, user inputs and waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class FareRulesTest {

    private static final double MILE = 1609.344;

    private DataManager dataManager;

    @Test
    public void sectionFollowsTripTimeWithinTheWeek() {
        select(1);
        // 1 mile and 1 minute of waiting: start + 3.50 + 0.70
        assertEquals(7.20, price("Yellow Cab", trip(17, 11, MILE, 300)), 0.001);  // Wed, day
        assertEquals(8.20, price("Yellow Cab", trip(17, 18, MILE, 300)), 0.001);  // Wed, peak
        assertEquals(7.70, price("Yellow Cab", trip(17, 23, MILE, 300)), 0.001);  // Wed, night
        assertEquals(7.70, price("Yellow Cab", trip(15, 3, MILE, 300)), 0.001);   // Mon, Sunday's night
        assertEquals(7.20, price("Yellow Cab", trip(20, 18, MILE, 300)), 0.001);  // Sat, weekend day
    }

    @Test
    public void componentsRoundUpToStepsAndTopUpToMinimum() {
        select(1);
        // 1.01 mi charged as 1.2 (fifths); 61 s of waiting charged as 2 minutes
        assertEquals(lines("start", 3.0, "distance_charge", 4.2, "waiting_charge", 1.4, "total", 8.6),
                fare("Yellow Cab", trip(17, 11, 1.01 * MILE, 305)));
        // driving time excludes the 60 s of waiting; the minimum comes before the booking fee
        assertEquals(lines("start", 2.55, "distance_charge", 1.75, "time_charge", 1.75, "minimum", 1.95,
                "booking", 2.75, "total", 10.75), fare("UberX", trip(17, 11, MILE, 300)));

        select(6);
        // km beyond the included 1.5; waiting beyond the 2 free minutes; the night surcharge
        assertEquals(lines("start", 28.0, "distance_charge", 65.31, "waiting_charge", 1.5, "total", 94.81),
                fare("Kaali Peeli", trip(17, 11, 5000, 900)));
        assertEquals(lines("start", 28.0, "distance_charge", 65.31, "waiting_charge", 1.5, "surcharge", 23.7,
                "total", 118.51), fare("Kaali Peeli", trip(17, 2, 5000, 900)));
    }

    @Test
    public void inputsChangeTheFareInTheirOrder() {
        select(1);
        Trip trip = trip(17, 11, 3 * MILE, 600);
        set("UberX", trip, "car", 1.5);
        set("UberX", trip, "tip", 0.2);
        // the size factor on the metered part, then booking, then the tip on all of it
        assertEquals(lines("start", 2.55, "distance_charge", 5.25, "time_charge", 3.5, "extra_car", 5.65,
                "booking", 2.75, "extra_tip", 3.94, "total", 23.64), fare("UberX", trip));
        assertEquals(23.64, price("UberX", trip), 0.001);

        select(4);
        trip = trip(17, 11, 10000, 600);
        set("Taxi Parisien", trip, "passengers", 4);
        assertEquals(17.70, price("Taxi Parisien", trip), 0.001);
        // a 5th passenger is charged, the first four ride free
        set("Taxi Parisien", trip, "passengers", 5);
        assertEquals(lines("start", 4.18, "distance_charge", 12.2, "waiting_charge", 1.32, "extra_passengers", 5.5,
                "total", 23.2), fare("Taxi Parisien", trip));
    }

    @Test
    public void liveTripChargesWaitingOnlyWhileWaiting() {
        select(1);
        Calendar time = time(17, 11);
        Trip trip = new Trip();
        trip.start(time.getTimeInMillis() / 1000, TimeSpanType.getBaseTimeForDate(time.getTime()).getTime() / 1000);
        trip.setWaiting(true);
        trip.incrementCurrentTime(90);
        trip.setWaiting(false);
        trip.incrementCurrentTime(60);

        assertEquals(90, trip.getWaitingTime(), 0.001);
        assertEquals(150, trip.getTotalTime(), 0.001);
        // 90 s of waiting charged as 2 minutes
        assertEquals(lines("start", 3.0, "distance_charge", 0.0, "waiting_charge", 1.4, "total", 4.4), fare("Yellow Cab", trip));
    }

    private void select(int cityId) {
        dataManager = MainApplication_.getInstance().getComponent().getDataManager();
        for (City city : dataManager.getAllCities()) {
            if (city.cityId == cityId) {
                dataManager.setCitySelected(city);
            }
        }
    }

    private static Calendar time(int julyDay, int hour) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.JULY, julyDay, hour, 0);
        return time;
    }

    /** A route in the week of Monday 15 July 2024, built as MainActivity.addPolyline builds it. */
    private static Trip trip(int julyDay, int hour, double distance, double duration) {
        Calendar time = time(julyDay, hour);
        double waitingTime = TimeSpanType.computeWaitingTimeForDuration(duration);
        Trip trip = new Trip();
        trip.init("Route", "Trip data", time.getTimeInMillis() / 1000,
                TimeSpanType.getBaseTimeForDate(time.getTime()).getTime() / 1000, duration + waitingTime,
                distance, waitingTime, new ArrayList<>(Arrays.asList(new TripCoord(0, 0, 0), new TripCoord(0.01, 0, 0))));
        return trip;
    }

    private TaxiService service(String name, Trip trip) {
        for (List<TaxiService> services : dataManager.getTaxiServicesByTrip(trip, false).values()) {
            for (TaxiService service : services) {
                if (service.getName().equals(name)) {
                    return service;
                }
            }
        }
        throw new AssertionError("no service " + name);
    }

    private double price(String name, Trip trip) {
        return service(name, trip).getPrice();
    }

    /** The fare lines of the cost breakdown: from the fare section's first line to the total. */
    private Map<String, Double> fare(String name, Trip trip) {
        Map<String, Double> lines = new LinkedHashMap<>();
        boolean inFare = false;
        for (TariffEntry entry : dataManager.loadCostBreakdownEntries(service(name, trip), trip)) {
            inFare = inFare || entry.getName().equals("start");
            if (inFare && !lines.containsKey("total")) {
                lines.put(entry.getName(), Math.round(entry.getValue() * 100) / 100.0);
            }
        }
        return lines;
    }

    private static Map<String, Double> lines(Object... namesAndValues) {
        Map<String, Double> lines = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            lines.put((String) namesAndValues[i], (Double) namesAndValues[i + 1]);
        }
        return lines;
    }

    /** Sets a user input as the cost breakdown's rows do. */
    private void set(String name, Trip trip, String input, double value) {
        TaxiService service = service(name, trip);
        for (TariffEntry entry : dataManager.loadCostBreakdownEntries(service, trip)) {
            if (entry.getName().equals(input)) {
                entry.setValue(value);
                dataManager.entryUpdated(service, trip, entry);
            }
        }
    }
}
