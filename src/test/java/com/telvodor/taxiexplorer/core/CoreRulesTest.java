/*
 * Tests the data layer through the real component. The DataManager taken from the application
 * serves the filter and nearest-city checks. The Warehouse singleton is then filled, restarted on
 * the same folder, on a new empty folder and on a damaged file, and read back each time.
 */
package com.telvodor.taxiexplorer.core;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.services.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules under the city list and the stored state: filter, nearest city, Warehouse, PromoParser. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Set again before each test in setUp.
     */
    private DataManager dataManager;

    @Before
    public void setUp() {
        // Loads the cities and starts the Warehouse on this test's fresh cache folder.
        dataManager = MainApplication_.getInstance().getComponent().getDataManager();
    }

    @Test
    public void filterMatchesNameStateOrCountryIgnoringCase() {
        // Mixed case in the query still finds the city.
        assertEquals(Arrays.asList("London"), names(dataManager.getCitiesByFilter("lONDON")));
        // "ny" is not part of "New York", so this hit comes from a field other than the name.
        assertEquals(Arrays.asList("New York"), names(dataManager.getCitiesByFilter("ny")));
        assertEquals(Arrays.asList("Mumbai"), names(dataManager.getCitiesByFilter("MAHARASHTRA")));
        // Part of a country name matches two cities. The assertion also fixes the order in which
        // they come back.
        assertEquals(Arrays.asList("New York", "San Francisco"), names(dataManager.getCitiesByFilter("States")));
        // No match gives an empty list, not null.
        assertEquals(Arrays.asList(), names(dataManager.getCitiesByFilter("Atlantis")));
        // Six cities are loaded, so every filter above chooses from these six.
        assertEquals(6, dataManager.getAllCities().size());
    }

    /**
     * Passing needs distance measured on the sphere, with longitude wrapping around at ±180.
     */
    @Test
    public void nearestCityByDistanceOnTheGlobe() {
        // The Hague: nearer to London than to Paris, though not in plain degrees.
        assertEquals("London", dataManager.getNearestCity(52.08, 4.30).name);
        // The North Pacific, across the date line from San Francisco.
        assertEquals("San Francisco", dataManager.getNearestCity(40.0, 175.0).name);
    }

    @Test
    public void warehouseStateSurvivesNewStartupOnSameFolder() throws Exception {
        // The same singleton that setUp started. The setters below write into that started
        // instance.
        Warehouse warehouse = Warehouse.getInstance();
        String folder = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        warehouse.setCity(4);
        warehouse.setStartCoordinates(48.85, 2.35);
        warehouse.setEndCoordinates(48.86, 2.29);
        warehouse.setTimeChoice(new TimeChoice(2, 1.6e9));
        warehouse.setMapRegion(new MapRegion(48.85, 2.35, 0.2, 0.25));
        warehouse.setLiveModeState(1);
        warehouse.setLiveCoordinates(new LiveDataItem(1, 1.6e9, 48.85, 2.35, 30));

        // A startup on the same folder must leave every value set above readable.
        warehouse.startup(folder);
        assertEquals(Integer.valueOf(4), warehouse.getCity());
        assertEquals(2.35, warehouse.getStartCoordinates().lon, 1e-9);
        assertEquals(48.86, warehouse.getEndCoordinates().lat, 1e-9);
        assertEquals(2, warehouse.getTimeChoice().choice);
        // 1.6e9 is a large double, so the time is compared within a tolerance of 1e-3.
        assertEquals(1.6e9, warehouse.getTimeChoice().time, 1e-3);
        assertEquals(0.25, warehouse.getMapRegion().lonDelta, 1e-9);
        assertEquals(Integer.valueOf(1), warehouse.getLiveModeState());
        // getLastLiveCoord returns what setLiveCoordinates stored; 30 is the altitude given above.
        assertEquals(30, warehouse.getLastLiveCoord().altitude, 1e-9);

        // The state also has to survive a full shutdown followed by a new startup, not only a
        // startup on a running instance.
        warehouse.shutdown();
        warehouse.startup(folder);
        assertEquals(Integer.valueOf(4), warehouse.getCity());

        // A new, empty subfolder. Starting there gives no city and no start point, which shows the
        // state belongs to the folder.
        File other = new File(folder, "other");
        other.mkdirs();
        warehouse.startup(other.getPath());
        assertNull(warehouse.getCity());
        assertNull(warehouse.getStartCoordinates());

        // Writes cut-off JSON into that folder's warehouse.json. The next startup must come up
        // empty instead of throwing.
        try (FileWriter damaged = new FileWriter(new File(other, "warehouse.json"))) {
            damaged.write("{\"city\": 4, \"start\": ");
        }
        warehouse.startup(other.getPath());
        assertNull(warehouse.getCity());
    }

    @Test
    public void promoParserGivesNullForEmptyOrMalformedValue() {
        PromoParser parser = new PromoParser();
        // Five bad inputs: empty, an unclosed object, plain text, an array and a bare string. Both
        // parsers must return null for each, and the input is used as the assertion message so a
        // failure names it.
        for (String bad : new String[] {"", "{\"city\": \"Paris\"", "not json", "[1, 2]", "\"Paris\""}) {
            assertNull(bad, parser.parsePromo(bad));
            assertNull(bad, parser.parseAffAction(bad));
        }
        // A well-formed object with a city field parses the same way in both methods.
        assertEquals("Paris", parser.parsePromo("{\"city\": \"Paris\"}").city);
        assertEquals("Paris", parser.parseAffAction("{\"city\": \"Paris\"}").city);
    }

    /**
     * Keeps the cities in the order they came, so the assertions check that order too.
     */
    private static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<>();
        for (City city : cities) names.add(city.name);
        return names;
    }
}
