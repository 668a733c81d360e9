/*
 * Declares the app's entry point for choosing a city, listing taxi services grouped by type,
 * showing and editing tariff entries, attaching promos and affiliate actions, and fetching a route
 * as a reactive stream. Fares depend on a trip, so the trip-based calls expect the trip the user
 * is pricing.
 */
package com.telvodor.taxiexplorer.services.prefs;

import com.google.maps.model.DirectionsResult;
import com.google.maps.model.TravelMode;
import com.telvodor.taxiexplorer.core.AffAction;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.Promo;
import com.telvodor.taxiexplorer.core.TariffEntry;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface PreferencesHelper {
    boolean isNavigationMain();

    /**
     * Resolves the city nearest to a latitude and longitude pair.
     */
    City getNearestCity(double lat, double lng);

    void setCitySelected(City city);

    List<City> getAllCities();

    List<City> getCitiesByFilter(String filter);

    /**
     * Returns services grouped by their type string. With a null trip and forceReload set,
     * services are reloaded for the selected city and no fares are recalculated.
     */
    HashMap<String, List<TaxiService>> getTaxiServicesByTrip(Trip trip, boolean forceReload);

    ArrayList<TariffEntry> loadCostBreakdownEntries(TaxiService taxiService, Trip trip);

    ArrayList<TariffEntry> loadTariffViewEntries(TaxiService service);

    /**
     * Applies an edited tariff entry to the service and returns the service with its fare
     * recomputed for the trip.
     */
    TaxiService entryUpdated(TaxiService service, Trip trip, TariffEntry entry);

    void addPromoAndAffActions(String serviceName, List<Promo> promos, List<AffAction> affiliates);

    /**
     * Emits one directions result between two place strings for the given travel mode.
     */
    Flowable<DirectionsResult> getDirectionsDetails(String src, String dest, TravelMode mode);
}
