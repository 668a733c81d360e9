package com.telvodor.taxiexplorer.domains;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Warehouse;
import com.telvodor.taxiexplorer.domains.main.BottomSheetMenuDialog;
import com.telvodor.taxiexplorer.domains.main.MainActivity_;
import com.telvodor.taxiexplorer.services.DataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen as the city list opens it, and what a person does and sees on it. */
final class MapScreens {
    private MapScreens() {
    }

    static DataManager dataManager() {
        return MainApplication_.getInstance().getComponent().getDataManager();
    }

    static City city(String name) {
        for (City city : dataManager().getAllCities()) {
            if (city.name.equals(name)) {
                return city;
            }
        }
        throw new AssertionError(name);
    }

    /** Selects the city as a tap in the city list does, then opens the map screen. */
    static ActivityController<MainActivity_> open(City city) {
        dataManager().setCitySelected(city);
        Warehouse.getInstance().resetCoordinates();
        return start();
    }

    /** A new map screen on the state the last one left, as after the app is restarted. */
    static ActivityController<MainActivity_> start() {
        Intent intent = MainActivity_.intent(RuntimeEnvironment.getApplication())
                .isAnimation(false).lat(-1000).lng(-1000).get();
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    static GoogleMap map(MainActivity_ activity) {
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    static View mapView(MainActivity_ activity) {
        return mapFragment(activity).getView();
    }

    private static SupportMapFragment mapFragment(MainActivity_ activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_fragment_google_map);
    }

    /** A finger going down at the first point, through the others, and up at the last. */
    static void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < last; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 20, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The points of the path drawn last, or an empty list. */
    static List<LatLng> path(GoogleMap map) {
        try {
            Field field = GoogleMap.class.getDeclaredField("polylines");
            field.setAccessible(true);
            List<?> lines = (List<?>) field.get(map);
            return lines.isEmpty() ? new ArrayList<>() : ((Polyline) lines.get(lines.size() - 1)).getPoints();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void click(MainActivity_ activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The dialog fragment of the given class the screen shows, or null. */
    static <T extends Fragment> T shown(MainActivity_ activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Opens the menu with the toolbar's home button, taps a row and returns what it started. */
    static Intent menu(MainActivity_ main, int row) {
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(getMainLooper()).idle();
        shown(main, BottomSheetMenuDialog.class).getView().findViewById(row).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shown(main, BottomSheetMenuDialog.class));
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(MainActivity_ activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static TaxiService service(String name) {
        for (List<TaxiService> services : dataManager().getTaxiServicesByTrip(null, false).values()) {
            for (TaxiService s : services) {
                if (s.getName().equals(name)) {
                    return s;
                }
            }
        }
        throw new AssertionError(name);
    }

    /** The price of every service of the selected city, by name. */
    static Map<String, Double> prices() {
        Map<String, Double> prices = new HashMap<>();
        for (List<TaxiService> services : dataManager().getTaxiServicesByTrip(null, false).values()) {
            for (TaxiService s : services) {
                prices.put(s.getName(), s.getPrice());
            }
        }
        return prices;
    }

    /** Runs the main looper while background work (the Directions call, the meter's timer) goes on. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean near(LatLng a, LatLng b, double degrees) {
        return Math.abs(a.latitude - b.latitude) <= degrees && Math.abs(a.longitude - b.longitude) <= degrees;
    }
}
