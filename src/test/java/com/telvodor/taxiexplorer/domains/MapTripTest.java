/*
 * Drives the map screen through a whole trip with Robolectric: taps and an address search set the
 * two ends, the route drawn on the map is read back, and the trip's labels and fares are checked
 * against the stored Trip. Helpers from MapScreens open the screen, dispatch touches and run the
 * main looper until background routing ends. Each test then destroys the screen and starts a new
 * one without selecting a city again, so what it sees next must come from stored state. The second
 * test switches the day, night and custom time tabs and checks the fare each one prices.
 */
package com.telvodor.taxiexplorer.domains;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.ui.PlaceSearchActivity;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.core.TripCoord;
import com.telvodor.taxiexplorer.core.Warehouse;
import com.telvodor.taxiexplorer.domains.main.MainActivity_;
import com.telvodor.taxiexplorer.utils.FormatterUtils;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.paperdb.Paper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.DirectionsServer;

import static android.os.Looper.getMainLooper;
import static com.telvodor.taxiexplorer.domains.MapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trip set on the map screen, its route from the Directions stand-in, and its time. */
@RunWith(RobolectricTestRunner.class)
public class MapTripTest {

    @Before
    public void setUp() throws Exception {
        // Wipes the stored book first, so no trip, points or time choice saved by an earlier test
        // is restored by start().
        Paper.book().destroy();
        // Started before each test and stopped after it, so every test gets a fresh server on the
        // same port.
        DirectionsServer.start(DirectionsServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        DirectionsServer.stop();
    }

    @Test
    public void tappedAndFoundPointsGiveRouteThatIsDraggedRestoredAndCleared() throws Exception {
        City newYork = city("New York");
        ActivityController<MainActivity_> screen = open(newYork);
        MainActivity_ main = screen.get();
        GoogleMap map = map(main);
        View view = mapView(main);
        // Fares with no trip yet, the baseline every later fare must exceed.
        Map<String, Double> noTrip = prices();

        // One fifth across and half down; turning the pixel into a LatLng before the tap lets the
        // route's first point be checked against it.
        Point startPx = new Point(view.getWidth() / 5, view.getHeight() / 2);
        LatLng start = map.getProjection().fromScreenLocation(startPx);
        // With only two coordinates, touch sets last to 0, skips the move loop and lifts at the
        // same point: a plain tap.
        touch(view, startPx.x, startPx.y);
        // Where the first match of the search below is expected to land.
        LatLng end = new LatLng(40.706086, -73.996864);
        findPlace(main, "brooklyn bridge");
        // A path of one point or none means the route has not been drawn yet.
        await(() -> path(map).size() > 1);

        List<LatLng> path = path(map);
        assertTrue(near(path.get(0), start, 1e-5) && near(path.get(path.size() - 1), end, 1e-5));
        Trip trip = Warehouse.getInstance().getTrip();
        // Following roads must be longer than the straight line between the two ends.
        assertTrue(trip.getDistance() > new TripCoord(start.latitude, start.longitude, 0)
                .distance(new TripCoord(end.latitude, end.longitude, 0)));
        assertEquals("South-east drive", text(main, R.id.activity_main_tv_name_trip));
        assertEquals(FormatterUtils.formatDistance(trip.getDistance(), newYork), text(main, R.id.activity_main_tv_distance_trip));
        assertEquals(FormatterUtils.formatTime((int) trip.getTotalTime()), text(main, R.id.activity_main_tv_duration_trip));
        // The key is the assertion message, so a failure names the service whose fare did not
        // rise.
        for (Map.Entry<String, Double> price : prices().entrySet()) {
            assertTrue(price.getKey(), price.getValue() > noTrip.get(price.getKey()));
        }

        // The drop point is read before the drag, from the same projection the touch pixels come
        // from.
        Point endPx = map.getProjection().toScreenLocation(end);
        LatLng drop = map.getProjection().fromScreenLocation(new Point(endPx.x - 40, endPx.y));
        // Six values give last = 4, so the loop sends one move at index 2 (20 px left), then lifts
        // 40 px left of the marker.
        touch(view, endPx.x, endPx.y, endPx.x - 20, endPx.y, endPx.x - 40, endPx.y);
        await(() -> path(map).size() > 1);
        LatLng dragged = path(map).get(path(map).size() - 1);
        // Within 1e-3 of the drop, yet more than 1e-2 away from the old end on some axis, so the
        // end truly moved.
        assertTrue(near(dragged, drop, 1e-3) && !near(dragged, end, 1e-2));

        screen.pause().stop().destroy();
        // start() keeps the saved city and points, unlike open(), which resets the coordinates.
        screen = start();
        main = screen.get();
        GoogleMap restarted = map(main);
        await(() -> path(restarted).size() > 1);
        path = path(restarted);
        // The restored route must end at the dragged point, not at the one the search found.
        assertTrue(near(path.get(0), start, 1e-5) && near(path.get(path.size() - 1), dragged, 1e-5));

        // The same button that opened the address search clears the trip once one is set.
        main.findViewById(R.id.activity_main_tv_enter_start_end).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(path(restarted).isEmpty());
        assertEquals(main.getString(R.string.text_explore_taxi_services), text(main, R.id.activity_main_tv_name_trip));
        assertNull(Warehouse.getInstance().getStorageStartCoordinates());
        assertNull(Warehouse.getInstance().getStorageEndCoordinates());
        screen.pause().stop().destroy();
    }

    @Test
    public void dayNightAndExactTimesPriceTheirTariffAndAreRestored() throws Exception {
        // Two taps set a start and an end at opposite corners of the map.
        ActivityController<MainActivity_> screen = open(city("New York"));
        MainActivity_ main = screen.get();
        View view = mapView(main);
        touch(view, view.getWidth() / 5, view.getHeight() / 3);
        touch(view, view.getWidth() * 4 / 5, view.getHeight() * 2 / 3);

        // Seconds and milliseconds are zeroed so the epoch second matches the trip's start time
        // exactly in awaitTripAt.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 10);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        double day = priceAt(main, R.id.activity_main_tv_mode_daytime, time.getTime());
        // Same day at 22:00, for the night tab.
        time.set(Calendar.HOUR_OF_DAY, 22);
        double night = priceAt(main, R.id.activity_main_tv_mode_nighttime, time.getTime());
        // The same route costs 0.5 more at night than by day.
        assertEquals(0.5, night - day, 1e-9);
        // After the night tab the stored choice is 1 and its time is held in seconds, compared
        // with no tolerance.
        assertEquals(1, Warehouse.getInstance().getTimeChoice().choice);
        assertEquals(time.getTimeInMillis() / 1000, Warehouse.getInstance().getTimeChoice().time, 0);

        screen.pause().stop().destroy();
        screen = start();
        main = screen.get();
        // A new screen must restore the night tab and its time, not fall back to the day tab.
        assertTrue(main.findViewById(R.id.activity_main_tv_mode_nighttime).isSelected());
        assertFalse(main.findViewById(R.id.activity_main_tv_mode_daytime).isSelected());
        assertEquals(SHOWN.format(time.getTime()), text(main, R.id.activity_main_tv_time_trip));
        GoogleMap restarted = map(main);
        // Fares are read only once the restored route is drawn again.
        await(() -> path(restarted).size() > 1);
        assertEquals(night, service("Yellow Cab").getPrice(), 1e-9);

        // Wednesday 9 January 2030, 17:30: the weekday peak tariff.
        main.findViewById(R.id.activity_main_tv_mode_custom).performClick();
        shadowOf(getMainLooper()).idle();
        // The custom tab opens the date picker, found by the tag it is added under.
        DatePickerDialog date = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        date.onDayOfMonthSelected(2030, Calendar.JANUARY, 9);
        // Picking a day alone does not move on; notifying the listener is what opens the time
        // picker.
        date.notifyOnDateListener();
        shadowOf(getMainLooper()).idle();
        TimePickerDialog clock = (TimePickerDialog) main.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // The time listener is called directly with 17:30 and 0 seconds.
        clock.getOnTimeSetListener().onTimeSet(clock, 17, 30, 0);
        time.set(2030, Calendar.JANUARY, 9, 17, 30, 0);
        awaitTripAt(time.getTime());
        // That time costs 1.0 more than the day fare on the same route.
        assertEquals(1.0, service("Yellow Cab").getPrice() - day, 1e-9);
        assertEquals(SHOWN.format(time.getTime()), text(main, R.id.activity_main_tv_time_trip));
        assertTrue(main.findViewById(R.id.activity_main_tv_mode_custom).isSelected());
        assertEquals(2, Warehouse.getInstance().getTimeChoice().choice);
        screen.pause().stop().destroy();
    }

    /**
     * The pattern the trip-time label is compared against, in the default locale.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("EEEE, MMM dd, yyyy 'at' hh:mm a");

    /** Taps a time tab and returns Yellow Cab's fare once the trip is routed again for that time. */
    private static double priceAt(MainActivity_ main, int tab, Date expected) throws Exception {
        main.findViewById(tab).performClick();
        // The tab turns selected and the label changes at once, before the trip is routed again.
        assertTrue(main.findViewById(tab).isSelected());
        assertEquals(SHOWN.format(expected), text(main, R.id.activity_main_tv_time_trip));
        awaitTripAt(expected);
        return service("Yellow Cab").getPrice();
    }

    private static void awaitTripAt(Date time) throws Exception {
        await(() -> {
            Trip trip = Warehouse.getInstance().getTrip();
            // The trip can be null while it is being routed again, and its start time is in
            // seconds.
            return trip != null && trip.getStartTime() == time.getTime() / 1000;
        });
    }

    /** Opens the address search, as the enter-address button does, and picks the first match. */
    private static void findPlace(MainActivity_ main, String query) {
        main.findViewById(R.id.activity_main_tv_enter_start_end).performClick();
        // The request the main screen made is run in its own search activity, so the result goes
        // through the real search form.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class, request).setup().get();
        // The form is reached by child position: its first child is the query field, the second
        // the search button.
        ViewGroup form = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(query);
        form.getChildAt(1).performClick();
        // The search's result code and intent are handed back as if the main screen received them.
        shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }
}
