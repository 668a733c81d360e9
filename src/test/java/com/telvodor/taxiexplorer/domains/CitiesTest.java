/*
 * Exercises the city picker under Robolectric, reaching it each time as the app does, by building
 * the splash screen and letting its delay start the list. One test checks the rows and the search
 * filtering against the bundled cities.json. Another checks that a tap stores the city so that a
 * later start skips the list. A third checks that a simulated GPS fix picks the nearest city and
 * opens the map with its notice. Paper storage is wiped before each test so that a city stored by
 * an earlier test cannot send the splash straight to the map.
 */
package com.telvodor.taxiexplorer.domains;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.domains.cities.CitiesActivity_;
import com.telvodor.taxiexplorer.domains.main.MainActivity_;
import com.telvodor.taxiexplorer.domains.main.NotifyAboutSelectedCityDialog;
import com.telvodor.taxiexplorer.domains.splash.SplashActivity_;

import io.paperdb.Paper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city list, its search, and choosing a city by a tap or by location (with the map screen's
 * notice of the chosen city).
 */
@RunWith(RobolectricTestRunner.class)
public class CitiesTest {

    /** Paper keeps its books, and the folder of the first test, for the whole JVM. */
    @Before
    public void setUp() {
        // Destroying the default book removes any stored city; without this, openCityList's check
        // that the splash leads to the list would fail in any test run after the tap test.
        Paper.book().destroy();
    }

    @Test
    public void listShowsEveryCityAndSearchFilters() throws Exception {
        Activity cities = openCityList();
        ListView list = cities.findViewById(R.id.activity_cities_lv_cities);
        JSONArray json = citiesJson(cities);
        // Each entry of the asset must give exactly one row, so dropped or duplicated cities at
        // load would show here.
        assertEquals(json.length(), list.getAdapter().getCount());
        for (int i = 0; i < json.length(); i++) {
            JSONObject c = json.getJSONObject(i);
            // Row labels join name, state and country with commas, and leave out the state and its
            // comma when the JSON state is empty: name Paris, state "", country France gives
            // "Paris, France".
            String state = c.getString("state").isEmpty() ? "" : c.getString("state") + ", ";
            assertEquals(c.getString("name") + ", " + state + c.getString("country"), rowText(list, i));
            // No city is selected yet, so every row's selection mark is gone.
            assertEquals(View.GONE, rowMark(list, i));
        }

        EditText search = cities.findViewById(R.id.activity_cities_et_search);
        View clear = cities.findViewById(R.id.activity_cities_iv_delete_search);
        TextView label = cities.findViewById(R.id.activity_cities_tv_available);
        // Lowercase "par" leaves the single row "Paris, France", so the filter ignores letter
        // case; the clear icon appears as soon as the field has text.
        search.setText("par");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Paris, France", rowText(list, 0));
        assertEquals(View.VISIBLE, clear.getVisibility());

        search.setText("Atlantis");
        // A query that matches nothing empties the list and switches the header label to the
        // not-found text.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(cities.getString(R.string.text_label_no_cities_found), label.getText().toString());

        // The clear icon empties the field, restores the full list and the available-cities
        // header, and hides itself again.
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(json.length(), list.getAdapter().getCount());
        assertEquals(cities.getString(R.string.text_label_available_cities), label.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void tapSelectsCityAndNextStartGoesStraightToMap() throws Exception {
        Activity cities = openCityList();
        ListView list = cities.findViewById(R.id.activity_cities_lv_cities);
        int paris = positionOf(list, "Paris");
        // The adapter's id for the position is passed, as a real tap would pass it, so a listener
        // that reads the id sees the same value.
        list.performItemClick(null, paris, list.getAdapter().getItemId(paris));
        Intent map = shadowOf(cities).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), map.getComponent().getClassName());
        // The default here is true, so the check passes only if the extra is present and set to
        // false.
        assertFalse(map.getBooleanExtra("isAnimation", true));
        assertTrue(cities.isFinishing());

        // Opened again as the menu opens it: only the chosen city carries the mark.
        Activity again = Robolectric.buildActivity(CitiesActivity_.class,
                CitiesActivity_.intent(cities).isReSelectedCity(true).get()).setup().get();
        ListView againList = again.findViewById(R.id.activity_cities_lv_cities);
        for (int i = 0; i < againList.getAdapter().getCount(); i++) {
            assertEquals(i == paris ? View.VISIBLE : View.GONE, rowMark(againList, i));
        }
        // With the re-select flag the list stays open even though a city is stored, unlike the
        // plain start below.
        assertFalse(again.isFinishing());

        // A new app start on the same folders: the stored city leads straight to the map.
        MainApplication_.getInstance().onCreate();
        // The application's onCreate has been rerun on the same Paper folder, so the splash still
        // opens the list, but the list at once starts the map and finishes itself.
        Activity next = openCityList();
        Intent nextMap = shadowOf(next).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), nextMap.getComponent().getClassName());
        assertTrue(next.isFinishing());
    }

    @Test
    public void locationFixChoosesNearestCity() {
        // Both location permissions are granted and both providers enabled before the list is
        // built; even so, the list stays open until a fix arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Activity cities = openCityList();
        assertFalse(cities.isFinishing());
        // The fix at (40.45, -3.60) is expected to pick Madrid; idling the main looper delivers
        // the simulated location before the intent is read.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.45);
        fix.setLongitude(-3.60);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();

        Intent map = shadowOf(cities).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), map.getComponent().getClassName());
        // The map gets the fix's own coordinates rather than the city's, and isAnimation set to
        // true, the reverse of the tap path.
        assertEquals(40.45, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(-3.60, map.getDoubleExtra("lng", 0), 1e-9);
        assertTrue(map.getBooleanExtra("isAnimation", false));
        assertTrue(cities.isFinishing());
        for (City city : MainApplication_.getInstance().getComponent().getDataManager().getAllCities()) {
            // Exactly one city, Madrid, is marked selected; the city's name serves as the failure
            // message for each row.
            assertEquals(city.name, city.name.equals("Madrid"), city.isSelected());
        }

        // The map screen opens with the notice of the chosen city: keep it, or select another.
        AppCompatActivity main = Robolectric.buildActivity(MainActivity_.class, map).setup().get();
        shadowOf(getMainLooper()).idle();
        // The notice is found among the support fragments by its type; get() on an empty Optional
        // throws, so a missing notice fails here.
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotifyAboutSelectedCityDialog).findFirst().get();
        View dialog = notice.getDialog().getWindow().getDecorView();
        // The title is the rates-in string formatted with the chosen city's name.
        assertEquals(main.getString(R.string.text_rates_in, "Madrid"),
                ((TextView) dialog.findViewById(R.id.dialog_notify_tv_title)).getText().toString());
        // The dialog's first button opens the city list in re-select mode, where a stored city
        // does not skip the list.
        dialog.findViewById(R.id.dialog_notify_btn_1).performClick();
        Intent another = shadowOf(main).getNextStartedActivity();
        assertEquals(CitiesActivity_.class.getName(), another.getComponent().getClassName());
        assertTrue(another.getBooleanExtra(CitiesActivity_.IS_RE_SELECTED_CITY_EXTRA, false));
    }

    /** The city list as the splash opens it. */
    private static Activity openCityList() {
        // Moving the paused looper 3 s past setup lets the splash start its next activity.
        Activity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(CitiesActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CitiesActivity_.class, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        // Each row is inflated fresh with no convertView, so the check reads the adapter's binding
        // rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.layout_item_city_tv_name)).getText().toString();
    }

    private static int rowMark(ListView list, int position) {
        return row(list, position).findViewById(R.id.layout_item_city_iv_selected).getVisibility();
    }

    private static int positionOf(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are cast to City, so the adapter must hold City objects; a name that is absent
            // fails with that name as the message.
            if (((City) adapter.getItem(i)).name.equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    private static JSONArray citiesJson(Context context) throws Exception {
        try (InputStream in = context.getAssets().open("cities.json")) {
            // The whole asset is read as one string and parsed as a JSON array, and
            // try-with-resources closes the stream.
            return new JSONArray(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
    }
}
