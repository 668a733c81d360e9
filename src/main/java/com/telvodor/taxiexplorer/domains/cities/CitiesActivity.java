/*
 * A city picker screen. It lists cities from DataManager and re-filters them on every edit of the
 * search box. Tapping a row stores the city and opens the main screen. On a first visit, meaning
 * not re-selection, it either goes straight to the main screen when DataManager asks for it, or
 * asks for location permission, takes one location fix, selects the nearest city and opens the
 * main screen with those coordinates. The list adapter is rebuilt on each reload, and the
 * permission callbacks record their outcome in status.
 */
package com.telvodor.taxiexplorer.domains.cities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppLocationProvider;
import com.app.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import com.app.location.utils.LocationConfig;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.analytic.AppAnalytic;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.Warehouse;
import com.telvodor.taxiexplorer.domains.base.BaseActivity;
import com.telvodor.taxiexplorer.domains.main.MainActivity_;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.utils.AppLogger;
import com.telvodor.taxiexplorer.utils.AppUtils;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@EActivity(R.layout.activity_cities)
@RuntimePermissions
public class CitiesActivity extends BaseActivity {

    /**
     * Simple class name, usable as a log tag.
     */
    public static final String TAG = CitiesActivity.class.getSimpleName();

    @ViewById(R.id.activity_cities_ll_parent)
    protected LinearLayout llRoot;

    @ViewById(R.id.activity_cities_iv_delete_search)
    protected ImageView ivDeleteSearch;

    @ViewById(R.id.activity_cities_et_search)
    protected EditText etSearch;

    @ViewById(R.id.activity_cities_tv_available)
    protected TextView tvAvailable;

    @ViewById(R.id.activity_cities_lv_cities)
    protected ListView lvCities;

    @Inject
    protected DataManager dataManager;

    /**
     * Replaced with a new adapter on every doLoadingCity call rather than updated in place.
     */
    protected QuickAdapter<City> adapter;

    // Get value from out side.
    @Extra
    protected boolean isReSelectedCity;

    /**
     * Stays "Unknown" until a permission outcome is recorded: "Allow" once both permissions are
     * held, "Deny" after a refusal.
     */
    private String status = "Unknown";
    /**
     * Stays null until permissions are granted; onActivityResult forwards results to it only once
     * it exists.
     */
    private LocationGooglePlayServicesWithFallbackProvider locationProvider;

    @Override
    protected void initViews() {
        AppUtils.setTransparentBar(this, 0, Color.BLACK);
        AppUtils.setMarginOrientation(llRoot);

        // Sets the screen title from a string resource.
        setTitle(getString(R.string.text_title_select_city));

        // Remove back button on CitiesActivity
        getCustomToolBar().setNavigationIcon(null);

        // Runs the base class's setupUI on the root layout.
        setupUI(llRoot);

        // The empty filter loads the complete city list before any navigation decision is made.
        doLoadingCity("");

        // When the screen is opened to pick again, both auto-navigation and the location lookup
        // are skipped, so the user must choose from the list.
        if (!isReSelectedCity) {
            if (dataManager.isNavigationMain()) {
                // -1000 lies outside any real latitude or longitude; the list tap passes the same
                // pair, also without animation.
                navigationToMapActivity(false, -1000, -1000);
            } else {
                // Check if current user has enabled gps location
                if (AppLocationProvider.with(this).location().checking().isAnyProviderAvailable()) {
                    // On the CitiesActivity_ instance this call goes through the permission
                    // dispatcher first, so the location fix starts only once both permissions are
                    // held.
                    showPermissionInitialize();
                } else {
                    // With no location provider on, the user simply stays on the list and picks a
                    // city by hand.
                    AppLogger.i("Location Service Disabled");
                    AppAnalytic.getInstance().logLocationAccess("Disabled");
                }
            }
        }
    }

    @Override
    protected void afterInject() {
        // dataManager is filled here, and it must be set before initViews calls doLoadingCity.
        getComponent().inject(this);
    }

    @AfterTextChange(R.id.activity_cities_et_search)
    protected void afterTextChangedOnEtSearch(Editable s, TextView etSearch) {
        // The clear icon is visible only while the search text is non-empty.
        ivDeleteSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        // Every edit rebuilds the list, for example typing "Ro" filters by "Ro".
        doLoadingCity(s.toString());
    }

    /**
     * Delete search query & reload data list
     *
     * @param view This is @ImageView
     */
    @Click(R.id.activity_cities_iv_delete_search)
    protected void clickOnDeleteSearch(View view) {
        // Clearing fires the text watcher: the length becomes 0, the icon is hidden, and
        // doLoadingCity("") reloads every city.
        etSearch.getText().clear();
    }

    /**
     * Get object city selected if user click on ListView
     *
     * @param city City object selected
     */
    @ItemClick(R.id.activity_cities_lv_cities)
    protected void itemClickOnLvCities(City city) {
        // The city comes from the adapter item at the tapped position.
        AppLogger.i("CitiesActivity user selected city %s", city.name);
        // Record city selection type (city search term)
        if (!TextUtils.isEmpty(etSearch.getText())) {
            // The search term is logged only when the list was filtered at the moment of
            // selection.
            AppAnalytic.getInstance().logCitySearch(etSearch.getText().toString());
        }

        // The selection is stored before leaving this screen.
        dataManager.setCitySelected(city);

        navigationToMapActivity(false, -1000, -1000);
    }

    /**
     * Navigate to MainActivity if have city selected
     */
    private void navigationToMapActivity(boolean isAnimation, double lat, double lng) {
        // Reset coordinates existing.
        Warehouse.getInstance().resetCoordinates();
        // CLEAR_TOP, together with finish() below, keeps this screen out of the back stack once a
        // city is chosen.
        MainActivity_.intent(this)
                .isAnimation(isAnimation)
                .lat(lat)
                .lng(lng)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        // Without this the picker would stay under the main screen.
        finish();
    }

    /**
     * Reloads the list for one filter by building a new adapter and attaching it to the ListView.
     */
    @SuppressWarnings("unchecked")
    private void doLoadingCity(String filterName) {
        final List<City> cities;
        // A null or empty filter means all cities; anything else goes to DataManager's filter
        // query.
        if (TextUtils.isEmpty(filterName)) {
            cities = dataManager.getAllCities();
        } else {
            cities = dataManager.getCitiesByFilter(filterName);
        }
        // A fresh anonymous adapter is made on each call; the final cities list is captured for
        // the divider check in convert.
        adapter = new QuickAdapter<City>(this, R.layout.layout_item_city) {
            @Override
            protected void convert(BaseAdapterHelper helper, City item) {
                // With no state a row reads "Lyon, France"; with a state it reads "Austin, Texas,
                // USA".
                if (TextUtils.isEmpty(item.state)) {
                    // Display data on for each row
                    helper.setText(R.id.layout_item_city_tv_name, String.format("%s, %s", item.name, item.country));
                } else {
                    // Display data on for each row
                    helper.setText(R.id.layout_item_city_tv_name, String.format("%s, %s, %s", item.name, item.state, item.country));
                }
                // Hides the divider on the last row only: with 3 cities, positions 0 and 1 show it
                // and position 2 hides it.
                helper.setVisible(R.id.layout_item_city_v_indicator, helper.getPosition() < (cities.size() - 1));
                // The checkmark follows each City's own selected flag.
                helper.setVisible(R.id.layout_item_city_iv_selected, item.isSelected());
            }
        };
        // Bind all data
        adapter.addAll(cities);

        // Handler display result is message when user search city on CitiesActivity
        // Trigger change text
        tvAvailable.setText(getString(cities.size() <= 0 ? R.string.text_label_no_cities_found :
                R.string.text_label_available_cities));

        // Setting the new adapter replaces the previous list contents.
        lvCities.setAdapter(adapter);
    }

    /**
     * Returns silently unless both fine and coarse location are granted, so the fix below only
     * starts with both permissions.
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission({android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void showPermissionInitialize() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Records the granted state before the location request begins.
        status = "Allow";
        locationProvider = new LocationGooglePlayServicesWithFallbackProvider(this);
        // Requests one fix with the EXACTLY config through a provider that falls back from Google
        // Play services.
        AppLocationProvider.with(this)
                .location(locationProvider)
                .config(LocationConfig.EXACTLY).oneFix()
                .start(invokedLocation -> {
                    // The nearest city to the fix becomes the selected city.
                    City objCity = dataManager.getNearestCity(invokedLocation.getLatitude(), invokedLocation.getLongitude());
                    dataManager.setCitySelected(objCity);

                    // Reload default city on first request get Location
                    doLoadingCity(etSearch.getText().toString());
                    // Unlike the list tap, this passes the real fix coordinates and asks for an
                    // animated transition.
                    navigationToMapActivity(true, invokedLocation.getLatitude(), invokedLocation.getLongitude());
                });
    }

    /**
     * A plain denial only logs; the user stays on the list to pick manually.
     */
    @OnPermissionDenied({android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void onPermissionDenied() {
        status = "Deny";
        AppLogger.i("Permission Denied");
        // Record location
        AppAnalytic.getInstance().logLocationAccess("Deny");
    }

    /**
     * Handled the same way as a plain denial, with no link to the app settings.
     */
    @OnNeverAskAgain({android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void onPermissionNeverAskAgain() {
        status = "Deny";
        AppLogger.i("Permission Never Ask Again");
        // Record location
        AppAnalytic.getInstance().logLocationAccess("Deny");
    }

    @OnShowRationale({android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void onPermissionShowRationale(final PermissionRequest request) {
        // No explanation is shown; the permission request is re-issued at once.
        request.proceed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the location provider only after it has been created by a granted
        // permission flow.
        super.onActivityResult(requestCode, resultCode, data);
        if (locationProvider != null) {
            locationProvider.onActivityResult(requestCode, resultCode, data);
        }
    }
}
