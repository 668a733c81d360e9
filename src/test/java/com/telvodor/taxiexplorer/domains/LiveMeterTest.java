/*
 * Drives the live meter on the map screen with simulated GPS fixes stamped with the current
 * wall-clock time. The first test runs a full ride: start it, grow the path, make it wait, restart
 * the screen mid-ride, end it, then leave live mode. The other tests cover location that is off or
 * a denied permission, and choosing a city while a ride runs. Paper storage is wiped before each
 * test, and trip state is checked through the Warehouse singleton. Restarts destroy the controller
 * and open a new one while that stored state persists, and several steps wait on real elapsed
 * seconds.
 */
package com.telvodor.taxiexplorer.domains;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.Warehouse;
import com.telvodor.taxiexplorer.domains.base.BaseDialog;
import com.telvodor.taxiexplorer.domains.cities.CitiesActivity_;
import com.telvodor.taxiexplorer.domains.main.MainActivity_;
import com.telvodor.taxiexplorer.services.TripStatistics;
import com.telvodor.taxiexplorer.utils.FormatterUtils;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.telvodor.taxiexplorer.domains.MapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live meter records a ride from location fixes, survives a restart, and can be left. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeterTest {
    /**
     * Both location permissions, granted together and passed back to onRequestPermissionsResult in
     * the same order as the two denied results.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Taken from the Robolectric application in setUp, so each test enables providers and
     * simulates fixes on the same manager the screen receives.
     */
    private LocationManager locations;

    @Before
    public void setUp() {
        Paper.book().destroy();
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void rideRecordsPathWaitingAndFareAndResumesAfterRestart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        ActivityController<MainActivity_> screen = open(city("New York"));
        MainActivity_ main = screen.get();
        // Live mode is entered before any ride; destroying the screen next checks that the mode
        // survives a restart.
        click(main, R.id.activity_main_tv_mode_live_meter);
        // Restarted before a ride starts: live mode comes back with no ride running.
        screen.pause().stop().destroy();
        screen = start();
        main = screen.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_live_meter).getVisibility());
        fix(40.7128, -74.0060);
        // A fix that arrives before the ride starts is not stored as the last live coordinate.
        assertNull(Warehouse.getInstance().getLastLiveCoord());
        click(main, R.id.activity_main_tv_live_meter_start_end);
        // Starting the ride switches the same button to the end-ride text.
        assertEquals(main.getString(R.string.text_mode_end_ride), text(main, R.id.activity_main_tv_live_meter_start_end));

        // 100 m on is a new point of the path; 5.6 m further is not.
        fix(40.7137, -74.0060);
        fix(40.71375, -74.0060);
        GoogleMap map = map(main);
        assertEquals(2, path(map).size());
        // The price before any waiting, used as the baseline for the waiting charge below.
        double moving = service("Yellow Cab").getPrice();

        // A fix at the same place a second later is slower than minSpeed: waiting, charged by the meter.
        await(() -> System.currentTimeMillis() / 1000 > Warehouse.getInstance().getLastLiveCoord().time);
        fix(40.71375, -74.0060);
        // Waiting accrues for at least two seconds and raises the fare above the moving baseline.
        await(() -> Warehouse.getInstance().getTrip().getWaitingTime() >= 2);
        assertTrue(service("Yellow Cab").getPrice() > moving);
        double total = Warehouse.getInstance().getTrip().getTotalTime();
        // After one more second the duration label must show the trip's current total time in the
        // formatter's format, so the label follows the ticking total.
        await(() -> Warehouse.getInstance().getTrip().getTotalTime() >= total + 1);
        assertEquals(FormatterUtils.formatTime((int) Warehouse.getInstance().getTrip().getTotalTime()), text(main, R.id.activity_main_tv_duration_trip));

        // A fix about 200 m further north ends the waiting and adds a third point to the path.
        fix(40.7155, -74.0060);
        await(() -> !Warehouse.getInstance().getTrip().isWaiting());
        List<LatLng> ride = path(map);
        assertEquals(3, ride.size());

        // A restart in mid-ride must bring back the end-ride state and the same drawn path.
        screen.pause().stop().destroy();
        screen = start();
        main = screen.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_live_meter).getVisibility());
        assertEquals(main.getString(R.string.text_mode_end_ride), text(main, R.id.activity_main_tv_live_meter_start_end));
        assertEquals(ride, path(map(main)));
        double resumed = Warehouse.getInstance().getTrip().getTotalTime();
        // The meter keeps counting after the restart.
        await(() -> Warehouse.getInstance().getTrip().getTotalTime() > resumed);

        click(main, R.id.activity_main_tv_live_meter_start_end);
        assertEquals(main.getString(R.string.text_mode_start_ride), text(main, R.id.activity_main_tv_live_meter_start_end));
        // Ending the ride raises the live trip count in Paper from its default 0 to 1 and stores
        // the last fix as the end coordinate.
        assertEquals(1, (int) Paper.book().read(TripStatistics.LIVE_TRIPS_TOTAL_COUNT_KEY, 0));
        assertEquals(40.7155, Warehouse.getInstance().getStorageEndCoordinates().lat, 1e-9);

        // The ended ride does not resume after a restart.
        screen.pause().stop().destroy();
        screen = start();
        main = screen.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_live_meter).getVisibility());
        // After a restart the ended ride is not resumed: the button offers a new ride.
        assertEquals(main.getString(R.string.text_mode_start_ride), text(main, R.id.activity_main_tv_live_meter_start_end));

        click(main, R.id.activity_main_tv_exit_live_meter);
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_ll_live_meter).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_ride).getVisibility());
        // Leaving live mode clears the path from the map and the stored live mode state.
        assertTrue(path(map(main)).isEmpty());
        assertNull(Warehouse.getInstance().getLiveModeState());
        // The trip panel slides back in.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // The trip panel is visible again only after 300 ms of looper time.
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_start_end).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void locationOffAsksForSettingsAndDeniedPermissionLeavesLiveMode() {
        // With both providers off, entering live mode is refused and a dialog about location
        // access is shown.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MainActivity_> screen = open(city("New York"));
        MainActivity_ main = screen.get();
        click(main, R.id.activity_main_tv_mode_live_meter);
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_ll_live_meter).getVisibility());
        BaseDialog dialog = shown(main, BaseDialog.class);
        assertEquals(main.getString(R.string.text_background_location_access), ((TextView) dialog.getView().findViewById(R.id.dialog_base_tv_title)).getText().toString());
        // The dialog's right button opens the system location settings.
        dialog.getView().findViewById(R.id.dialog_base_btn_right).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(main, R.id.activity_main_tv_mode_live_meter);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_live_meter).getVisibility());
        // With GPS back on, the mode opens and asks for permission, since this test never granted
        // it; that request's code is reused for the denied result.
        int request = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(request, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        // Denying both permissions closes live mode and clears its stored state.
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_ll_live_meter).getVisibility());
        assertNull(Warehouse.getInstance().getLiveModeState());
        screen.pause().stop().destroy();
    }

    @Test
    public void selectingCityDuringRideAsksFirstAndNoKeepsTheRide() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        ActivityController<MainActivity_> screen = open(city("New York"));
        MainActivity_ main = screen.get();
        click(main, R.id.activity_main_tv_mode_live_meter);
        fix(40.7128, -74.0060);
        click(main, R.id.activity_main_tv_live_meter_start_end);
        fix(40.7137, -74.0060);

        // During a ride the select-city row starts no activity and shows a ride-in-progress alert
        // instead.
        assertNull(menu(main, R.id.layout_main_menu_tv_select_city));
        BaseDialog alert = shown(main, BaseDialog.class);
        assertEquals(main.getString(R.string.text_live_trip_in_progress),
                ((TextView) alert.getView().findViewById(R.id.dialog_base_tv_title)).getText().toString());
        // The left button keeps the ride: the path, the start coordinate and the ticking total are
        // all unchanged.
        alert.getView().findViewById(R.id.dialog_base_btn_left).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, path(map(main)).size());
        double total = Warehouse.getInstance().getTrip().getTotalTime();
        await(() -> Warehouse.getInstance().getTrip().getTotalTime() > total);
        assertEquals(40.7128, Warehouse.getInstance().getTrip().getStartCoord().lat, 1e-9);

        assertNull(menu(main, R.id.layout_main_menu_tv_select_city));
        // The right button closes live mode; the city list starts only after 700 ms of looper
        // time, not at once.
        shown(main, BaseDialog.class).getView().findViewById(R.id.dialog_base_btn_right).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_ll_live_meter).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(CitiesActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    private void fix(double lat, double lng) {
        // Each fix carries the current wall-clock time, so speed and waiting depend on the real
        // time between fixes; idling the looper delivers the fix before this method returns.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }
}
