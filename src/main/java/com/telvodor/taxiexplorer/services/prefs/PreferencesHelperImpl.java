/*
 * Implements PreferencesHelper by delegating to the CityManager and Warehouse singletons and to
 * one TaxiManager made in the constructor. The constructor must run first: it resolves the bundled
 * cities, tariffs and services JSON paths, loads the cities and starts the Warehouse on the app
 * cache directory. Selecting a city records its id in CityManager and Warehouse, stores it with
 * Paper under the key "city", and loads that city's services. The city list methods restore that
 * stored city whenever CityManager reports no selection (-1). Service maps come from TaxiManager's
 * current list, and routes come from the Google Maps client with its requests redirected to
 * another server.
 */
package com.telvodor.taxiexplorer.services.prefs;

import android.content.Context;

import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.OkHttpRequestHandler;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.TravelMode;
import com.telvodor.taxiexplorer.ApiUrls;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.AffAction;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.CityManager;
import com.telvodor.taxiexplorer.core.Promo;
import com.telvodor.taxiexplorer.core.TariffEntry;
import com.telvodor.taxiexplorer.core.TaxiManager;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.core.Warehouse;
import com.telvodor.taxiexplorer.infrastructures.scopes.ApplicationContext;
import com.telvodor.taxiexplorer.utils.AppUtils;

import io.paperdb.Paper;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.HttpUrl;

import org.joda.time.DateTime;

@Singleton
public class PreferencesHelperImpl implements PreferencesHelper {

    /**
     * Asset names passed to AppUtils.prepareFilePathFromAssetsOrNull; the resulting paths are
     * reused on every service load.
     */
    final private static String CITIES_JSON = "cities.json";
    final private static String TARIFFS_JSON = "tariffs.json";
    final private static String SERVICES_JSON = "services.json";

    private final String citiesFilePath;
    private final String tariffsFilePath;
    private final String servicesFilePath;
    private final String cacheDirPath;

    /**
     * Kept only to read the Google API key string resource when a route is requested.
     */
    private Context context;

    /**
     * Holds the loaded services for the selected city; the city list methods clear it, and
     * setCitySelected or a forced reload refill it.
     */
    private TaxiManager taxiManager;

    @Inject
    public PreferencesHelperImpl(@ApplicationContext Context context) {
        this.context = context;

        citiesFilePath = AppUtils.prepareFilePathFromAssetsOrNull(CITIES_JSON);
        tariffsFilePath = AppUtils.prepareFilePathFromAssetsOrNull(TARIFFS_JSON);
        servicesFilePath = AppUtils.prepareFilePathFromAssetsOrNull(SERVICES_JSON);
        cacheDirPath = context.getCacheDir().getPath();

        // Cities are loaded here so that nearest-city lookups and city selection work from the
        // first call on.
        CityManager.getInstance().load(citiesFilePath);
        Warehouse.getInstance().startup(cacheDirPath);
        taxiManager = new TaxiManager();
    }

    @Override
    public boolean isNavigationMain() {
        // A stored city id of null or -1 means no city was chosen yet; for example a stored 5
        // returns true.
        Integer currentFoundCity = Warehouse.getInstance().getCity();
        return !(currentFoundCity == null || currentFoundCity == -1);
    }

    @Override
    public City getNearestCity(double lat, double lng) {
        return CityManager.getInstance().getNearestCity(lat, lng);
    }

    @Override
    public void setCitySelected(City city) {
        // The city must be non-null, since its id is read at once.
        CityManager.getInstance().setSelectedCityId(city.cityId);
        // New city being selected, reset the old region
        Warehouse.getInstance().resetRegion();

        Warehouse.getInstance().setCity(city.cityId);
        // Persisting the city lets getAllCities and getCitiesByFilter restore it after CityManager
        // starts with no selection.
        Paper.book().write("city", city);
        // Reads both service and tariff files for the new city into taxiManager.
        taxiManager.loadServices(city, servicesFilePath, tariffsFilePath);
    }

    @Override
    public List<City> getAllCities() {
        // An empty filter lists every city; the loaded services are dropped and come back only
        // when a city is selected or a reload is forced.
        CityManager.getInstance().setFilter("");
        taxiManager.clearAllServices();
        int cnt = CityManager.getInstance().getTotalCitiesCount();
        int selectedCity = CityManager.getInstance().getSelectedCityId();
        // With no selection in CityManager, the city stored by setCitySelected is reapplied, which
        // also reloads its services into the just-cleared taxiManager.
        if (selectedCity == -1) {
            City city = Paper.book().read("city", null);
            if (city != null) {
                setCitySelected(city);
                selectedCity = city.cityId;
            }
        }

        List<City> cities = new ArrayList<>();
        for (int i = 0; i < cnt; ++i) {
            City city = CityManager.getInstance().getCityByIndex(i);
            // Only cities whose id equals the selected id are marked; if nothing was selected or
            // stored, the id stays -1.
            city.setSelected(city.cityId == selectedCity);
            cities.add(city);
        }

        return cities;
    }

    @Override
    public List<City> getCitiesByFilter(String filter) {
        // Same flow as getAllCities, except that the caller's filter is set instead of an empty
        // one before the count and indices are read.
        CityManager.getInstance().setFilter(filter);
        taxiManager.clearAllServices();
        int cnt = CityManager.getInstance().getTotalCitiesCount();
        int selectedCity = CityManager.getInstance().getSelectedCityId();
        if (selectedCity == -1) {
            City city = Paper.book().read("city", null);
            if (city != null) {
                setCitySelected(city);
                selectedCity = city.cityId;
            }
        }

        List<City> cities = new ArrayList<>();
        for (int i = 0; i < cnt; ++i) {
            City city = CityManager.getInstance().getCityByIndex(i);
            city.setSelected(city.cityId == selectedCity);
            cities.add(city);
        }

        return cities;
    }

    @Override
    public HashMap<String, List<TaxiService>> getTaxiServicesByTrip(Trip trip, boolean forceReload) {
        HashMap<String, List<TaxiService>> services = new HashMap<>();
        try {
            // A trip is stored in Warehouse and every service is repriced for it in ALL
            // calculation mode.
            if (trip != null) {
                Warehouse.getInstance().setTrip(trip);
                taxiManager.setCalculationMode(TaxiManager.CalculationMode.ALL.getValue());
                taxiManager.recalculateServices(trip);
            } else if (forceReload) {
                taxiManager.clearAllServices();
                // This is used for forcing the reload of services/tariffs.
                taxiManager.loadServices(CityManager.getInstance().getSelectedCity(), servicesFilePath, tariffsFilePath);
            }
            // Services are grouped by type in list order; for example types A, B, A give A holding
            // the first and third service and B the second.
            int serviceCnt = taxiManager.getServicesCount();
            for (int i = 0; i < serviceCnt; ++i) {
                TaxiService taxiService = taxiManager.getService(i);
                List<TaxiService> tempList;
                if (!services.containsKey(taxiService.getType())) {
                    tempList = new ArrayList<>();
                    tempList.add(taxiService);
                    services.put(taxiService.getType(), tempList);
                } else {
                    tempList = services.get(taxiService.getType());
                    tempList.add(taxiService);
                    services.put(taxiService.getType(), tempList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return services;
    }

    @Override
    public ArrayList<TariffEntry> loadCostBreakdownEntries(TaxiService taxiService, Trip trip) {
        return TaxiManager.loadCostBreakdownEntries(taxiService, trip);
    }

    @Override
    public ArrayList<TariffEntry> loadTariffViewEntries(TaxiService service) {
        return TaxiManager.loadTariffViewEntries(service);
    }

    @Override
    public TaxiService entryUpdated(TaxiService taxiService, Trip activeTrip, TariffEntry tariffEntry) {
        // The entry is applied before the fare is recalculated, so the fare reflects the edit; the
        // same service object is changed and returned.
        taxiService.entryUpdated(tariffEntry);
        taxiService.calculateFare(activeTrip);
        return taxiService;
    }

    @Override
    public void addPromoAndAffActions(String serviceName, List<Promo> promos, List<AffAction> affiliates) {
        taxiManager.addPromoAndAffActions(serviceName, promos, affiliates);
    }

    @Override
    public Flowable<DirectionsResult> getDirectionsDetails(String src, String dest, TravelMode mode) {
        // The request is built and sent only when the Flowable is subscribed to; await blocks the
        // subscribing thread, and a failure reaches the subscriber as an error.
        return Flowable.fromCallable(() -> {
            OkHttpRequestHandler.Builder requestHandler = new OkHttpRequestHandler.Builder();
            // Requests go to the Directions server that ApiUrls.DIRECTIONS_URL names.
            HttpUrl directionsUrl = HttpUrl.get(ApiUrls.DIRECTIONS_URL);
            // Every outgoing request keeps its path and query but gets the scheme, host and port
            // of ApiUrls.DIRECTIONS_URL.
            requestHandler.okHttpClientBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(directionsUrl.scheme())
                            .host(directionsUrl.host()).port(directionsUrl.port()).build()).build()));
            GeoApiContext.Builder builder = new GeoApiContext.Builder(requestHandler);
            // A new client context is built on each call, limited to 3 queries per second, with
            // 30-second connect, read and write timeouts.
            builder.queryRateLimit(3).apiKey(context.getString(R.string.google_api_key)).
                    connectTimeout(30, TimeUnit.SECONDS).
                    readTimeout(30, TimeUnit.SECONDS).
                    writeTimeout(30, TimeUnit.SECONDS);

            // The departure time is the moment the request runs, so the route reflects current
            // conditions.
            DateTime now = new DateTime();
            return DirectionsApi.newRequest(builder.build())
                    .mode(mode)
                    .origin(src)
                    .destination(dest)
                    .departureTime(now)
                    .await();
        });
    }
}
