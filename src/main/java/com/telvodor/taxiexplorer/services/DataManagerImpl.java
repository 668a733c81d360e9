/*
 * Implements the combined data interface as one injected singleton that forwards each call to a
 * collaborator. Token refresh goes to the network helper. Directions, city lookup and selection,
 * taxi services per trip, tariff and cost-breakdown entries, and promotions go to the preferences
 * helper, and its results are returned unchanged. The billing query is answered locally.
 */
package com.telvodor.taxiexplorer.services;

import android.content.Context;

import com.google.maps.model.DirectionsResult;
import com.google.maps.model.TravelMode;
import com.telvodor.taxiexplorer.core.AffAction;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.Promo;
import com.telvodor.taxiexplorer.core.TariffEntry;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.infrastructures.scopes.ApplicationContext;
import com.telvodor.taxiexplorer.models.RestMessageResponse;
import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelper;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelper;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DataManagerImpl implements DataManager {

    private static final String TAG = DataManagerImpl.class.getSimpleName();

    private final Context context;
    private final PreferencesHelper preferencesHelper;
    private final ApiNetworkHelper apiNetworkHelper;

    /**
     * Dagger supplies the context qualified by ApplicationContext plus both helpers; the fields
     * are final, so the delegates stay fixed for the object's life.
     */
    @Inject
    public DataManagerImpl(
            @ApplicationContext Context context,
            PreferencesHelper preferencesHelper,
            ApiNetworkHelper apiNetworkHelper
    ) {
        this.context = context;
        this.preferencesHelper = preferencesHelper;
        this.apiNetworkHelper = apiNetworkHelper;
    }

    @Override
    public boolean isPremiumPurchased() {
        return false;
    }

    @Override
    public Flowable<RestMessageResponse> refreshToken(String refreshToken) {
        return apiNetworkHelper.refreshToken(refreshToken);
    }

    @Override
    public Flowable<DirectionsResult> getDirectionsDetails(String origin, String destination, TravelMode travelMode) {
        return preferencesHelper.getDirectionsDetails(origin, destination, travelMode);
    }

    @Override
    public boolean isNavigationMain() {
        return preferencesHelper.isNavigationMain();
    }

    @Override
    public City getNearestCity(double latitude, double longitude) {
        return preferencesHelper.getNearestCity(latitude, longitude);
    }

    @Override
    public void setCitySelected(City city) {
        preferencesHelper.setCitySelected(city);
    }

    @Override
    public List<City> getAllCities() {
        return preferencesHelper.getAllCities();
    }

    @Override
    public List<City> getCitiesByFilter(String cityText) {
        return preferencesHelper.getCitiesByFilter(cityText);
    }

    @Override
    public HashMap<String, List<TaxiService>> getTaxiServicesByTrip(Trip trip, boolean forceReload) {
        return preferencesHelper.getTaxiServicesByTrip(trip, forceReload);
    }

    @Override
    public ArrayList<TariffEntry> loadCostBreakdownEntries(TaxiService taxiService, Trip trip) {
        return preferencesHelper.loadCostBreakdownEntries(taxiService, trip);
    }

    @Override
    public ArrayList<TariffEntry> loadTariffViewEntries(TaxiService taxiService) {
        return preferencesHelper.loadTariffViewEntries(taxiService);
    }

    @Override
    public TaxiService entryUpdated(TaxiService taxiService, Trip trip, TariffEntry entry) {
        return preferencesHelper.entryUpdated(taxiService, trip, entry);
    }

    @Override
    public void addPromoAndAffActions(String serviceName, List<Promo> promos, List<AffAction> actions) {
        preferencesHelper.addPromoAndAffActions(serviceName, promos, actions);
    }

}
