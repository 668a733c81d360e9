/*
 * Main map screen that shows taxi prices for a trip, in two modes: a planned trip between a start
 * and an end point picked on the map or found by address search, and a live meter that records the
 * device's own ride from location fixes. A planned trip goes through requestRoute to a
 * driving-directions request, and the first route it returns becomes currentTrip. A live ride
 * grows currentTrip in updateLocationLiveChange while a one-second timer advances its time. Either
 * way, updateTaxiServices asks dataManager for per-service prices of currentTrip and rebuilds the
 * service row. Endpoints, the chosen trip time, the live-mode state and live fixes go to
 * Warehouse, and onMapReady reads them back to rebuild the screen. googleMap is set only in
 * onMapReady, and the map handlers and live-mode paths use it, so they rely on that callback
 * having run.
 */
package com.telvodor.taxiexplorer.domains.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.app.AppLocationProvider;
import com.app.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import com.app.location.providers.LocationProvider;
import com.app.location.utils.LocationConfig;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.maps.android.PolyUtil;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.TravelMode;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.analytic.AppAnalytic;
import com.telvodor.taxiexplorer.billing.BillingManager;
import com.telvodor.taxiexplorer.core.AffAction;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.CityManager;
import com.telvodor.taxiexplorer.core.LiveDataItem;
import com.telvodor.taxiexplorer.core.Promo;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.TimeChoice;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.core.TripCoord;
import com.telvodor.taxiexplorer.core.Warehouse;
import com.telvodor.taxiexplorer.domains.about.AboutActivity_;
import com.telvodor.taxiexplorer.domains.base.BaseActivity;
import com.telvodor.taxiexplorer.domains.base.BaseDialog;
import com.telvodor.taxiexplorer.domains.base.BaseDialog_;
import com.telvodor.taxiexplorer.domains.cities.CitiesActivity_;
import com.telvodor.taxiexplorer.domains.services.ServicesActivity_;
import com.telvodor.taxiexplorer.domains.upgrade.UpgradeActivity_;
import com.telvodor.taxiexplorer.models.TimeSpanType;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.services.PromoManager;
import com.telvodor.taxiexplorer.services.TripStatistics;
import com.telvodor.taxiexplorer.utils.AnimationUtils;
import com.telvodor.taxiexplorer.utils.AppLogger;
import com.telvodor.taxiexplorer.utils.AppUtils;
import com.telvodor.taxiexplorer.utils.DateUtils;
import com.telvodor.taxiexplorer.utils.FormatterUtils;
import com.telvodor.taxiexplorer.utils.KeyboardUtils;
import com.telvodor.taxiexplorer.utils.StringUtils;
import com.telvodor.taxiexplorer.utils.ViewUtils;
import com.telvodor.taxiexplorer.widgets.AdsView;
import com.telvodor.taxiexplorer.widgets.AppSupportMapFragment;
import com.telvodor.taxiexplorer.widgets.AutofitTextView;
import com.telvodor.taxiexplorer.widgets.MapWrapperLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@EActivity(R.layout.activity_main)
@RuntimePermissions
public class MainActivity extends BaseActivity implements OnMapReadyCallback {
    @ViewById(R.id.activity_main_ads_view)
    protected AdsView adsView;

    @FragmentById(R.id.activity_main_fragment_google_map)
    protected AppSupportMapFragment appSupportMapFragment;

    @ViewById(R.id.activity_main_ll_content)
    protected LinearLayout llContent;

    @ViewById(R.id.activity_main_ll_live_meter)
    protected LinearLayout llLiveMeter;

    @ViewById(R.id.activity_main_tv_exit_live_meter)
    protected TextView tvExitLiveMeter;

    @ViewById(R.id.activity_main_tv_live_meter_start_end)
    protected TextView tvLiveMeterStartEnd;

    @ViewById(R.id.activity_main_ll_ride)
    protected LinearLayout llRide;

    @ViewById(R.id.activity_main_ll_start_end)
    protected LinearLayout llStartEnd;

    @ViewById(R.id.activity_main_tv_enter_start_end)
    protected TextView tvEnterStartEnd;

    @ViewById(R.id.activity_main_tv_content_start_end)
    protected TextView tvContentStartEnd;

    @ViewById(R.id.activity_main_ll_taxi_services)
    protected LinearLayout llTaxiServices;

    @ViewById(R.id.activity_main_ll_wrapper_services)
    protected LinearLayout llWrapperServices;

    //VIEW_COMMON
    @ViewById(R.id.activity_main_tv_name_trip)
    protected TextView tvNameTrip;

    @ViewById(R.id.activity_main_tv_time_trip)
    protected TextView tvTimeTrip;

    @ViewById(R.id.activity_main_tv_title_mode)
    protected TextView tvTitleMode;

    @ViewById(R.id.activity_main_tv_distance_trip)
    protected TextView tvDistanceTrip;

    @ViewById(R.id.activity_main_tv_duration_trip)
    protected TextView tvDurationTrip;

    /**
     * The three trip-time tabs. Each view's tag holds the integer value of a TimeSpanType, which
     * tvModesClicked and updateViewMode parse to map tabs to spans.
     */
    @ViewsById({R.id.activity_main_tv_mode_daytime, R.id.activity_main_tv_mode_nighttime, R.id.activity_main_tv_mode_custom})
    List<TextView> tvModes;

    @ViewById(R.id.activity_main_wrapper_layout)
    protected MapWrapperLayout mapWrapperLayout;

    //Dependencies
    @Inject
    protected DataManager dataManager;

    /**
     * Set only in onMapReady and used without null checks by every method that draws markers or
     * lines or moves the camera.
     */
    private GoogleMap googleMap;
    /**
     * The route line on the map. Each add*Polyline method removes the previous line before adding
     * its own, so those methods keep at most one line drawn.
     */
    private Polyline polyline;
    private Marker startAnnotationMarker;
    private Marker endAnnotationMarker;

    /**
     * Chosen start and end of the trip; null means not chosen yet. addMarkerAndRoute fills the
     * start first and then the end, and a route is requested only when both are set. In live mode
     * the start is the first fix.
     */
    private LatLng startAnnotation;
    private LatLng endAnnotation;

    /**
     * Display format for the trip time, with weekday and month names from the device's default
     * locale and a 12-hour clock with AM/PM.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy 'at' hh:mm a");

    /**
     * Selected trip-time span. It is always set together with currentTimeTrip and saved with it as
     * a TimeChoice in seconds.
     */
    private TimeSpanType currentTimeSpanType = TimeSpanType.SPAN_EXACT;
    /**
     * The instant the span resolves to, produced by TimeSpanType.dateForTimeSpan from a base date.
     * This initializer can read currentTimeSpanType because field initializers run in declaration
     * order.
     */
    private Date currentTimeTrip = TimeSpanType.dateForTimeSpan(currentTimeSpanType, new Date());
    /**
     * Latest result of dataManager.getTaxiServicesByTrip, keyed by service type. The first entry
     * of each list supplies the logo, price and promo count in the row, and the whole map is
     * passed to the services screen.
     */
    private HashMap<String, List<TaxiService>> taxiServicesByType;
    /**
     * Trip whose prices are shown: built from the directions result for a planned trip, or grown
     * from fixes in live mode; null when there is no trip. The timer thread also reads it.
     */
    private Trip currentTrip;
    /**
     * True only while a live ride is recording. Location fixes and timer ticks are ignored
     * otherwise.
     */
    private boolean liveTripInProgress;

    private BottomSheetMenuDialog bottomSheetDialog;
    private City selectedCity;

    /**
     * A new fix must be farther than this, in TripCoord.distance units (logged as metres), from
     * the last trip point before it is added to the live path, so small position changes do not
     * add points.
     */
    private static final int MIN_DISTANCE_ACCURACY = 25;

    /**
     * Runs updateTimer once a second during a live ride. destroyTimer tears down both, and they
     * are recreated on each ride start or restore.
     */
    private Timer timer = new Timer();
    private TimerTask updateTimer;

    /**
     * Request code that onActivityResult matches to route address-search results.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Launch coordinate extras. onMapReady replaces them with the selected city's centre when no
     * map region is stored and none were passed, and moveBoundDefault centres the first camera
     * view on them.
     */
    protected @Extra double lat;
    protected @Extra double lng;
    protected @Extra boolean isAnimation;

    /**
     * One location source for every AppLocationProvider call here, so start, getLastLocation and
     * stop act on the same provider.
     */
    private LocationProvider locationProvider;

    private BillingManager billingManager;

    /**
     * Parses promo start and end dates. The date-only pattern gives midnight in the default time
     * zone.
     */
    SimpleDateFormat simpleDateFormatPromo = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Makes the toolbar transparent, titles the screen with the selected city, starts loading the
     * map asynchronously, and creates the location and billing helpers. The selectedCity read here
     * is used for price formatting and map bounds until the screen is recreated.
     */
    @Override
    protected void initViews() {

        AppUtils.setTransparentBar(this, Color.TRANSPARENT, Color.BLACK);
        AppUtils.setMarginOrientation(llContent);
        setTheme(R.style.AppThemeTranslucentStatus);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Sizes the ad banner from BillingManager's static default before billing has answered;
        // onPurchasesUpdated resizes it again with the billing client's result.
        adsView.updateSizeForUpgradeBanner(BillingManager.isPremiumPurchasedDefault());

        selectedCity = CityManager.getInstance().getSelectedCity();
        setTitle(selectedCity.name);

        getCustomToolBar().setNavigationIcon(R.drawable.ic_action_hamburger);

        // onMapReady comes later on the main thread; googleMap stays null until then.
        appSupportMapFragment.getMapAsync(this);
        // Any touch on the map hides the keyboard and removes focus from the focused view.
        // Returning false leaves the touch unconsumed, so the map still pans and receives taps.
        appSupportMapFragment.setNonConsumingTouchListener(motionEvent -> {
            KeyboardUtils.hideSoftInput(this);
            View view = this.getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
            return false;
        });

        locationProvider = new LocationGooglePlayServicesWithFallbackProvider(this);

        // onBillingUpdatesListener is a field initializer, already assigned when initViews runs,
        // so the manager receives a non-null listener.
        billingManager = new BillingManager(this, onBillingUpdatesListener);

        int mapTripCount = TripStatistics.getInstance().getMapTripCount();
        int mapTripUsageDay = TripStatistics.getInstance().getMapTripUsageDay();

        AppAnalytic.getInstance().logActiveCity(selectedCity.name, mapTripCount, mapTripUsageDay);

    }

    /**
     * On each resume the banner is resized again. When TripStatistics allows it, a rating request
     * is shown; it cannot be cancelled, so only its two buttons close it, and the right one goes
     * to goToWriteAReviewApp.
     */
    @Override
    protected void onResume() {
        super.onResume();

        adsView.updateSizeForUpgradeBanner(BillingManager.isPremiumPurchasedDefault());

        if (TripStatistics.getInstance().mayAskForRatingAfterUsageDays()) {
            BaseDialog baseDialog = BaseDialog_.builder().title(getString(R.string.text_rate_dialog))
                    .message(getString(R.string.text_rate_dialog_content))
                    .textButtonLeft(getString(R.string.text_later))
                    .textButtonRight(getString(R.string.text_rate_now))
                    .build();
            baseDialog.setOnActionListener(new BaseDialog.OnActionListener() {
                @Override
                public void onButtonLeftClickListener(BaseDialog dialog) {
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onButtonRightClickListener(BaseDialog dialog) {
                    dialog.dismissAllowingStateLoss();
                    AppUtils.goToWriteAReviewApp(MainActivity.this);
                }
            });
            baseDialog.setCancelable(false);
            baseDialog.show(getSupportFragmentManager(), null);

            int mapTripUsageDay = TripStatistics.getInstance().getMapTripUsageDay();
            int lastRating = TripStatistics.getInstance().getLastRating();
            AppAnalytic.getInstance().logAskForReviewAtUsageDays(mapTripUsageDay, lastRating);
        }

    }

    /**
     * Shown from onMapReady when no map region is stored and a launch coordinate was passed. The
     * first button opens the city list in re-select mode, and the second keeps the current city.
     */
    private void showNotifyAboutSelectedCity() {
        NotifyAboutSelectedCityDialog baseDialog = NotifyAboutSelectedCityDialog_.builder()
                .title(getString(R.string.text_rates_in, selectedCity.name))
                .message(getString(R.string.text_ask_for_nearest_city, selectedCity.name))
                .textButton1(getString(R.string.text_select_another_city))
                .textButton2(getString(R.string.text_keep_city, selectedCity.name))
                .build();
        baseDialog.setOnActionListener(new NotifyAboutSelectedCityDialog.OnActionListener() {
            @Override
            public void onButton1ClickListener(NotifyAboutSelectedCityDialog dialog) {
                CitiesActivity_.intent(MainActivity.this)
                        .isReSelectedCity(true)
                        .start();
            }

            @Override
            public void onButton2ClickListener(NotifyAboutSelectedCityDialog dialog) {
                dialog.dismissAllowingStateLoss();
            }
        });
        baseDialog.setCancelable(false);
        baseDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Offered when no location provider is available for live mode. OK opens the system
     * location-source settings screen, and Cancel only closes the dialog.
     */
    private void showDialogForLocationSettings() {
        BaseDialog baseDialog = BaseDialog_.builder().title(getString(R.string.text_background_location_access))
                .message(getString(R.string.text_background_location_access_description))
                .textButtonLeft(getString(android.R.string.cancel))
                .textButtonRight(getString(android.R.string.ok))
                .build();
        baseDialog.setOnActionListener(new BaseDialog.OnActionListener() {
            @Override
            public void onButtonLeftClickListener(BaseDialog dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onButtonRightClickListener(BaseDialog dialog) {
                dialog.dismissAllowingStateLoss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 9999);
            }
        });
        baseDialog.setCancelable(false);
        baseDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Asks before a running live ride is abandoned for a city change. The distance from the launch
     * coordinate to the city centre is computed once, before the dialog, and logged with the
     * answer. No keeps the ride and logs true. Yes logs false, leaves live mode through
     * tvExitLiveMeterClicked, and opens the city list 700 ms later.
     */
    private void showDialogAlertChangeCityInLiveProgress() {
        final City city = CityManager.getInstance().getSelectedCity();
        double distanceFromCity = distanceFromInitialCoord();

        BaseDialog baseDialog = BaseDialog_.builder().title(getString(R.string.text_live_trip_in_progress))
                .message(getString(R.string.text_end_live_trip))
                .textButtonLeft(getString(android.R.string.no))
                .textButtonRight(getString(android.R.string.yes))
                .build();
        baseDialog.setOnActionListener(new BaseDialog.OnActionListener() {
            @Override
            public void onButtonLeftClickListener(BaseDialog dialog) {
                dialog.dismissAllowingStateLoss();
                //user will stay in this city
                AppLogger.i("MapsViewController user stays in %s", city.name);
                AppAnalytic.getInstance().logAutoCity(city.name, lat, lng, distanceFromCity, true);
            }

            @Override
            public void onButtonRightClickListener(BaseDialog dialog) {
                dialog.dismissAllowingStateLoss();

                AppLogger.i("MapsViewController user will select another city");
                AppAnalytic.getInstance().logAutoCity(city.name, lat, lng, distanceFromCity, false);

                tvExitLiveMeterClicked(null);
                uiHandler.postDelayed(() -> {
                    CitiesActivity_.intent(MainActivity.this)
                            .isReSelectedCity(true)
                            .start();
                }, 700);
            }
        });
        baseDialog.setCancelable(false);
        baseDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Returns the distance from the launch coordinate extras to the selected city's centre in
     * TripCoord.distance units, or -1 when there is no launch coordinate.
     */
    private double distanceFromInitialCoord() {
        double distanceFromCity = -1;

        // -1000.0 marks an initial coordinate that was not passed in
        if (this.lat != -1000.0 && this.lng != -1000.0) {
            City city = CityManager.getInstance().getSelectedCity();

            TripCoord tripCoordFrom = new TripCoord(this.lat, this.lng, 0);
            TripCoord tripCoordTo = new TripCoord(city.latitude, city.longitude, 0);

            distanceFromCity = tripCoordFrom.distance(tripCoordTo);
        }
        return distanceFromCity;
    }

    /**
     * Inflates R.menu.fake. onOptionsItemSelected handles only the home item, so any other item
     * goes to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fake, menu);
        return true;
    }

    /**
     * The home item is the hamburger icon set in initViews. It opens a bottom-sheet menu that is
     * built anew on each tap, and every menu action dismisses the sheet before acting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: {
                bottomSheetDialog = BottomSheetMenuDialog_.builder()
                        .build();
                bottomSheetDialog.setOnActionListener(new BottomSheetMenuDialog.OnActionListener() {
                    @Override
                    public void onSelectCityClickListener(BottomSheetMenuDialog dialog) {
                        dialog.dismissAllowingStateLoss();

                        // A running live ride is ended only if the user confirms; otherwise the
                        // planned route is cleared first.
                        if (liveTripInProgress) {
                            showDialogAlertChangeCityInLiveProgress();
                        } else {
                            clearRouteAndEndpoints();
                            CitiesActivity_.intent(MainActivity.this)
                                    .isReSelectedCity(true)
                                    .start();
                        }
                    }

                    @Override
                    public void onFakeTripClickListener(BottomSheetMenuDialog dialog) {
                        dialog.dismissAllowingStateLoss();
                        Toast.makeText(MainActivity.this, "Fake Trip", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGetPremiumFeatureClickListener(BottomSheetMenuDialog dialog) {
                        dialog.dismissAllowingStateLoss();
                        UpgradeActivity_.intent(MainActivity.this)
                                .start();
                    }

                    @Override
                    public void onWriteAReviewClickListener(BottomSheetMenuDialog dialog) {
                        dialog.dismissAllowingStateLoss();
                        AppUtils.goToWriteAReviewApp(MainActivity.this);
                    }

                    @Override
                    public void onSendFeedbackClickListener(BottomSheetMenuDialog dialog) {
                        dialog.dismissAllowingStateLoss();
                        AppUtils.goToSendFeedbackApp(MainActivity.this);
                    }

                    @Override
                    public void onAboutClickListener(BottomSheetMenuDialog dialog) {
                        dialog.dismissAllowingStateLoss();

                        AboutActivity_.intent(MainActivity.this)
                                .start();
                    }

                    @Override
                    public void onCancelClickListener(BottomSheetMenuDialog dialog) {
                        dialog.dismissAllowingStateLoss();
                    }
                });
                bottomSheetDialog.show(getSupportFragmentManager(), null);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void afterInject() {
        getComponent().inject(this);
    }

    /**
     * Restores the screen in a fixed order: camera, trip time, live mode and ride, stored
     * endpoints, then map listeners, the service row and promos. The order matters because
     * restoring endpoints draws markers and may request a route, and both need googleMap and the
     * restored trip time.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // With no stored map region, a passed launch coordinate brings up the city notice. Without
        // one, the camera centres on the selected city.
        if (Warehouse.getInstance().getMapRegion() == null) {
            if (lat != -1000.0 && lng != -1000.0) {
                showNotifyAboutSelectedCity();
            } else {
                lat = selectedCity.latitude;
                lng = selectedCity.longitude;
            }
        }

        double latDelta = selectedCity.latDelta;
        double lonDelta = selectedCity.lonDelta;

        AppLogger.i(String.format(Locale.US, "%f,%f", latDelta, lonDelta));

        // Frames a latDelta by lonDelta box around lat,lng.
        moveBoundDefault(latDelta, lonDelta);

        //restore the time choice from storage
        TimeChoice timeChoice = Warehouse.getInstance().getTimeChoice();
        if (timeChoice != null) {
            // Stored time is in seconds, and multiplying by 1000 gives milliseconds for Date:
            // 1500.5 s becomes 1500500 ms. The stored span is then reapplied to that instant.
            currentTimeSpanType = TimeSpanType.fromInteger(timeChoice.choice);
            currentTimeTrip = TimeSpanType.dateForTimeSpan(currentTimeSpanType, new Date(((long)(timeChoice.time * 1000))));
        } else {
            currentTimeSpanType = TimeSpanType.SPAN_EXACT;
            // With nothing stored, the exact span is applied to the field's initial value, which
            // is the time the activity was created.
            currentTimeTrip = TimeSpanType.dateForTimeSpan(currentTimeSpanType, currentTimeTrip);
        }
        updateViewMode(currentTimeSpanType);
        tvTimeTrip.setText(simpleDateFormat.format(currentTimeTrip));


        // A stored live-mode state means the screen was left in live-meter mode. That mode is
        // restored, and if live items were stored (only a running ride keeps them), the ride
        // resumes with its timer.
        if ((Warehouse.getInstance().getLiveModeState()) != null) {
            // When no location provider is available, restoreModeLiveMeter leaves live mode and
            // this method returns here. The stored endpoints, map listeners, service row and
            // promos below are then not set up.
            if (!restoreModeLiveMeter()) {
                return;
            }

            //restore the live trip from the stored live data items
            ArrayList<LiveDataItem> liveDataItems = Warehouse.getInstance().getLiveDataItems();
            if (liveDataItems != null && !liveDataItems.isEmpty()) {
                liveTripInProgress = true;

                currentTrip = new Trip();
                // Stored item times are in seconds. The trip starts at the first stored item and
                // ends now; the native side takes the week's base time from the start.
                double startTimeTrip = liveDataItems.get(0).time;
                double endTimeTrip = DateUtils.getCurrentDateTime().getTime() / 1000;
                currentTrip.initFromLiveStorage(getString(R.string.text_live_route), startTimeTrip, endTimeTrip, liveDataItems, true);

                // Feeds the last known fix first so the ride continues from the current position
                // before new updates arrive. updateLocationLiveChange ignores fixes unless
                // liveTripInProgress is true, which is why the flag is set above.
                updateLocationLiveChange(AppLocationProvider.with(this).location(locationProvider).getLastLocation());
                showPermissionInitializeWithOutLoading();

                tvLiveMeterStartEnd.setText(getString(R.string.text_mode_end_ride));

                // Any earlier timer is cancelled, and a new one ticks every 1000 ms, starting at
                // once.
                destroyTimer();

                timer = new Timer();
                updateTimer = createTimerTask();
                timer.scheduleAtFixedRate(updateTimer, 0, 1000);

                dataManager.getTaxiServicesByTrip(currentTrip, true);
                // Draws the restored path. addPolylineTrip also refreshes the service row for
                // currentTrip.
                addPolylineTrip(currentTrip.getCoords());
            }
        }

        //init from storage start coordinates
        TripCoord tripCoord = Warehouse.getInstance().getStorageStartCoordinates();
        // The end is restored only after a start, because addMarkerAndRoute treats its first call
        // as the start. The second call draws the end marker and requests a route with the
        // restored trip time.
        if (tripCoord != null) {
            addMarkerAndRoute(new LatLng(tripCoord.lat, tripCoord.lon));

            //init from storage end coordinates if there is a start
            tripCoord = Warehouse.getInstance().getStorageEndCoordinates();
            if (tripCoord != null) {
                addMarkerAndRoute(new LatLng(tripCoord.lat, tripCoord.lon));
            }
        }

        Warehouse.getInstance().getTrip();

        // Returning true consumes marker taps, so the map neither opens an info window nor moves
        // the camera to the marker.
        this.googleMap.setOnMarkerClickListener(marker -> {
            return true;
        });

        // Only the end marker is draggable. Drag start clears endAnnotation, dragging removes the
        // old route line, and drag end stores the new end and requests a fresh route.
        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                endAnnotation = null;
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                if (polyline != null) {
                    polyline.remove();
                    polyline = null;
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                endAnnotation = marker.getPosition();
                Warehouse.getInstance().setStorageEndCoordinates(endAnnotation.latitude, endAnnotation.longitude);
                requestRoute();
            }
        });

        // Taps are ignored in live mode. Otherwise a tap sets the start, then the end, and does
        // nothing once both exist.
        this.googleMap.setOnMapClickListener(latLng -> {
            if (isLiveMode()) {
                return;
            }

            addMarkerAndRoute(latLng);
        });

        // Shows the service row without a trip; fetchPromoAndRemoteActions then merges promos and
        // refreshes it again.
        updateTaxiServices(null, true);

        fetchPromoAndRemoteActions();
    }

    /**
     * The address button has three states. Without a start, or without an end, it opens address
     * search for the missing point. With both set, it clears the route and, after the 300 ms
     * slide-out, shows the start prompt again.
     */
    @Click(R.id.activity_main_tv_enter_start_end)
    protected void enterStartEndClicked(View view) {

        if (startAnnotation == null) {
            gotoGooglePlace();
        } else {
           if (endAnnotation == null) {
               gotoGooglePlace();
           } else {
               clearRouteAndEndpoints();

               AnimationUtils.hideSlideToLeft(llStartEnd);
               // The isFinishing check skips the view updates when the activity is closing by the
               // time the delayed task runs.
               uiHandler.postDelayed(() -> {
                   if (!isFinishing()) {
                       tvContentStartEnd.setText(getString(R.string.text_tap_below_or));
                       tvEnterStartEnd.setText(getString(R.string.text_enter_start_address));
                       AnimationUtils.showSlideToLeft(llStartEnd);
                   }
               }, 300);
           }
        }
    }

    /**
     * Drops both endpoints, their markers, the trip and everything drawn on the map. It also
     * resets the service row, hides the address prompt, and removes the stored coordinates so
     * onMapReady does not restore them.
     */
    private void clearRouteAndEndpoints() {
        startAnnotation = null;
        endAnnotation = null;
        startAnnotationMarker = null;
        endAnnotationMarker = null;
        currentTrip = null;
        googleMap.clear();
        updateTaxiServices(null, true);

        AnimationUtils.hideSlideToLeft(llStartEnd);

        Warehouse.getInstance().resetStorageCoordinates();
    }

    /**
     * Opens the services list with the current price map and the trip, which may be null.
     */
    @Click(R.id.activity_main_ll_wrapper_services)
    protected void llWrapperServicesClicked(View view) {
        ServicesActivity_.intent(this)
                .hashMap(taxiServicesByType)
                .trip(currentTrip)
                .start();
    }

    /**
     * Leaves live mode entirely. It stops the ride and location updates, cancels the timer, clears
     * the map and trip, shows the planned-trip panel with the current trip time, and clears the
     * stored coordinates and live-mode state. The city dialog, restoreModeLiveMeter and the
     * permission callbacks call it with a null view.
     */
    @SuppressLint("MissingPermission")
    @Click(R.id.activity_main_tv_exit_live_meter)
    protected void tvExitLiveMeterClicked(View view) {
        liveTripInProgress = false;

        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        tvTitleMode.setText(getString(R.string.text_trip_start_time));
        llLiveMeter.setVisibility(View.GONE);
        llRide.setVisibility(View.VISIBLE);
        tvTimeTrip.setText(simpleDateFormat.format(currentTimeTrip));
        tvLiveMeterStartEnd.setText(getString(R.string.text_mode_start_ride));
        AppLocationProvider.with(this).location(locationProvider).stop();

        destroyTimer();

        startAnnotation = null;
        endAnnotation = null;
        startAnnotationMarker = null;
        endAnnotationMarker = null;
        currentTrip = null;
        googleMap.clear();

        updateTaxiServices(null, true);
        fetchPromoAndRemoteActions();

        AnimationUtils.hideSlideToLeft(llStartEnd);
        uiHandler.postDelayed(() -> {
            if (!isFinishing()) {
                tvContentStartEnd.setText(getString(R.string.text_tap_below_or));
                tvEnterStartEnd.setText(getString(R.string.text_enter_start_address));
                AnimationUtils.showSlideToLeft(llStartEnd);
            }
        }, 300);

        Warehouse.getInstance().resetStorageCoordinates();
        Warehouse.getInstance().resetLiveModeState();
    }

    /**
     * Enters live mode only when a location provider is available; otherwise it offers the
     * location settings. Entering clears any planned route, stores live-mode state 1 so onMapReady
     * restores the mode, and swaps the panels, which is what isLiveMode checks. Recording starts
     * only with tvLiveMeterStartEndClicked.
     */
    @SuppressLint("MissingPermission")
    @Click(R.id.activity_main_tv_mode_live_meter)
    protected void tvModeLiveMeterClicked(View view) {
        if (AppLocationProvider.with(this).location(locationProvider).checking().isAnyProviderAvailable()) {
            //request location permission to get the current location
            showPermissionInitialize();

            clearRouteAndEndpoints();

            Warehouse.getInstance().setLiveModeState(1);
            tvTitleMode.setText(getString(R.string.text_trip_live_meter));
            llLiveMeter.setVisibility(View.VISIBLE);
            llRide.setVisibility(View.GONE);

            AnimationUtils.hideSlideToLeft(llStartEnd, ViewUtils.dpToPx(7.0f));

            tvTimeTrip.setText(getString(R.string.text_time_live_mater));
        } else {
            showDialogForLocationSettings();

            AppLogger.i("Location Service Disabled");
        }
    }

    /**
     * Enters live mode when restoring from storage. Unlike tvModeLiveMeterClicked, it turns on the
     * my-location layer first and neither clears the route nor shows a loading indicator. It
     * returns whether live mode was kept; false means it has already called
     * tvExitLiveMeterClicked.
     */
    @SuppressLint("MissingPermission")
    private boolean restoreModeLiveMeter() {
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        if (AppLocationProvider.with(this).location(locationProvider).checking().isAnyProviderAvailable()) {
            //request location permission to get the current location
            showPermissionInitializeWithOutLoading();

            Warehouse.getInstance().setLiveModeState(1);
            tvTitleMode.setText(getString(R.string.text_trip_live_meter));
            llLiveMeter.setVisibility(View.VISIBLE);
            llRide.setVisibility(View.GONE);

            AnimationUtils.hideSlideToLeft(llStartEnd, ViewUtils.dpToPx(7.0f));

            tvTimeTrip.setText(getString(R.string.text_time_live_mater));

            return true;
        } else {
            tvExitLiveMeterClicked(null);

            AppLogger.i("Location Service Disabled");

            return false;
        }
    }

    /**
     * Toggles recording. Starting resets the stored live state to 1, clears the map and trip,
     * feeds the last known fix, and starts location updates and the one-second timer. Ending
     * stores state 0, stops updates and the timer, takes the last recorded point as the end, and
     * logs the ride's distance, total time and waiting time.
     */
    @Click(R.id.activity_main_tv_live_meter_start_end)
    protected void tvLiveMeterStartEndClicked(View view) {
        if (!liveTripInProgress) {
            liveTripInProgress = true;
            tvLiveMeterStartEnd.setText(getString(R.string.text_mode_end_ride));

            // Reset followed by set drops whatever an earlier ride stored while keeping live mode
            // marked for restore.
            Warehouse.getInstance().resetLiveModeState();
            Warehouse.getInstance().setLiveModeState(1);

            startAnnotation = null;
            endAnnotation = null;
            startAnnotationMarker = null;
            endAnnotationMarker = null;
            currentTrip = null;

            googleMap.clear();

            updateTaxiServices(null, true);
            fetchPromoAndRemoteActions();

            // Order matters here. liveTripInProgress is already true and currentTrip was nulled
            // above, so this last known fix starts a new trip as its first point.
            updateLocationLiveChange(AppLocationProvider.with(this).location(locationProvider).getLastLocation());
            showPermissionInitializeWithOutLoading();

            // INVISIBLE, unlike GONE, keeps the panel's space in the layout.
            llStartEnd.setVisibility(View.INVISIBLE);

            Warehouse.getInstance().resetStorageCoordinates();

            destroyTimer();

            timer = new Timer();
            updateTimer = createTimerTask();
            timer.scheduleAtFixedRate(updateTimer, 0, 1000);

        } else {
            tvLiveMeterStartEnd.setText(getString(R.string.text_mode_start_ride));
            liveTripInProgress = false;

            // The ended ride's live items are dropped, so a restart does not resume it.
            Warehouse.getInstance().resetLiveModeState();
            Warehouse.getInstance().setLiveModeState(0);
            AppLocationProvider.with(this).location(locationProvider).stop();

            destroyTimer();

            // Logging happens only when the ride has at least one recorded point; otherwise the
            // ride ends without statistics.
            TripCoord tripCoord = getLastTripCoord();
            if (tripCoord != null) {

                endAnnotation = new LatLng(tripCoord.lat, tripCoord.lon);
                Warehouse.getInstance().setStorageEndCoordinates(tripCoord.lat, tripCoord.lon);

                City city = CityManager.getInstance().getSelectedCity();

                TripCoord startCoord;
                TripCoord endCoord;
                TripCoord tripCoordTo = new TripCoord(city.latitude, city.longitude, 0);

                double distance = 0;
                double totalTime = 0;
                double waitingTime = 0;
                double distanceFromCity = 0;

                if (currentTrip != null) {
                    distance = currentTrip.getDistance();
                    totalTime = currentTrip.getTotalTime();
                    waitingTime = currentTrip.getWaitingTime();

                    startCoord = currentTrip.getStartCoord();
                    endCoord = currentTrip.getEndCoord();

                    // Distance of the ride's start from the city centre, logged for analytics.
                    distanceFromCity = tripCoordTo.distance(startCoord);
                } else {
                    startCoord = tripCoordTo;
                    endCoord = tripCoordTo;
                }

                // false marks a live ride, while addPolyline passes true for planned trips. The
                // updated counts are read back for the log.
                TripStatistics.getInstance().incrementTripCount(false);

                int mapTripCount = TripStatistics.getInstance().getMapTripCount();
                int mapTripUsageDay = TripStatistics.getInstance().getMapTripUsageDay();

                AppAnalytic.getInstance().logLiveTripWithDistance(distance, totalTime, waitingTime,
                        startCoord, endCoord, city.name, distanceFromCity, mapTripCount, mapTripUsageDay);
            }
        }
    }


    /**
     * Cancels only the task; the timer and its thread keep running.
     */
    private void destroyTimeTask() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }


    private void destroyTimer() {
        // Cancels the task, if any, and the timer with its thread. A cancelled java.util.Timer
        // cannot schedule again, which is why every start path creates a new Timer after
        // calling this.
        if (timer != null) {
            destroyTimeTask();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * Cancels any previous task and returns a new one, since a TimerTask can be scheduled only
     * once. The task runs on the timer's background thread.
     */
    private TimerTask createTimerTask() {
        destroyTimeTask();

        return new TimerTask() {
            @Override
            public void run() {
                AppLogger.i("onTimer", "");
                // Read once, as the main thread may replace or clear currentTrip meanwhile.
                Trip trip = currentTrip;
                if (liveTripInProgress && trip != null) {
                    double currentTime = DateUtils.getCurrentDateTime().getTime() / 1000;
                    // Seconds since the trip's end time. With end 100 and now 103 after a stalled
                    // tick, delta is 3, so the trip catches up by 3 s.
                    double delta = currentTime - trip.getEndTime();

                    AppLogger.i("MapsViewController onTimer: %.2f, delta: %.2f", currentTime, delta);

                    // Ticks that arrive early or on time count as one second. Now 101 against end
                    // 100 gives 1, and a delta of 0 or below is also raised to 1.
                    if (delta < 1.5) {
                        delta = 1;
                    }

                    trip.incrementCurrentTime(delta);

                    trip.getDistance();
                    // updateTaxiServices is @UiThread, so this call from the timer thread is
                    // posted to the main thread.
                    updateTaxiServices(trip, false);
                }
            }
        };
    }

    /**
     * Live mode is read from the panel visibility set by the mode switches rather than from a
     * flag, and both conditions must hold.
     */
    private boolean isLiveMode() {
        return llLiveMeter.getVisibility() == View.VISIBLE && llRide.getVisibility() == View.GONE;
    }

    /**
     * Applies a tapped time tab: it highlights the tab, then updates the trip time. For the exact
     * span that first asks for a date and a time.
     */
    @Click({R.id.activity_main_tv_mode_daytime, R.id.activity_main_tv_mode_nighttime, R.id.activity_main_tv_mode_custom})
    protected void tvModesClicked(View view) {
        TimeSpanType timeSpanType = TimeSpanType.fromInteger(Integer.valueOf(view.getTag().toString()));

        updateViewMode(timeSpanType);
        setTripDate(timeSpanType);
    }

    /**
     * Selects the tab whose tag equals the span value and deselects the others.
     */
    protected void updateViewMode(TimeSpanType timeSpanType) {
        for (TextView textView : tvModes) {
            textView.setSelected((Integer.valueOf(textView.getTag().toString()).intValue() == timeSpanType.getValue()));
        }
    }

    /**
     * Fetches prices for the trip, or with no trip when it is null, and rebuilds the service row.
     * An empty result shows an error and leaves the old row. Keys are shown in reverse of the
     * map's key order, up to four items, each weighted 1/size of the map; three service types give
     * each a weight of one third.
     */
    @UiThread
    protected void updateTaxiServices(Trip trip, boolean forceReload) {
        this.taxiServicesByType = dataManager.getTaxiServicesByTrip(trip, forceReload);

        if (this.taxiServicesByType.size() <= 0) {
            showMessage(getString(R.string.text_taxi_service_error));

            return;
        }

        if (isLiveMode()) {
            tvNameTrip.setText(getString(R.string.text_live_route));
        } else {
            tvNameTrip.setText(trip == null ? getString(R.string.text_explore_taxi_services) : trip.getName());
        }

        // Distance and duration stay blank without a trip. Duration is cast to int before
        // formatting, so 95.8 becomes 95.
        tvDistanceTrip.setText(trip == null ? "" : FormatterUtils.formatDistance(trip.getDistance(), selectedCity));
        tvDurationTrip.setText(trip == null ? "" : FormatterUtils.formatTime((int) trip.getTotalTime()));

        llTaxiServices.removeAllViews();

        List<String> keys = new ArrayList<>(this.taxiServicesByType.keySet());
        Collections.reverse(keys);

        for (String key: keys) {
            TaxiService taxiService = this.taxiServicesByType.get(key).get(0);

            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_item_taxi_service, null);

            ImageView ivLogo = (ImageView) linearLayout.findViewById(R.id.layout_item_taxi_service_iv_logo);
            TextView tvPromo = (TextView) linearLayout.findViewById(R.id.layout_item_taxi_service_tv_count);

            tvPromo.setText(StringUtils.promoCount(taxiService.getPromoActionsCount()));

            AutofitTextView tvPrice = (AutofitTextView) linearLayout.findViewById(R.id.layout_item_taxi_service_tv_price);
            tvPrice.setText(FormatterUtils.formatPrice(taxiService.getPrice(), selectedCity));

            // Logos load from assets named after the service type, falling back to the generic
            // taxi asset when none loads.
            Bitmap iconBitmap = AppUtils.openBitmapFromAssets(taxiService.getType());
            if (iconBitmap == null) {
                iconBitmap = AppUtils.openBitmapFromAssets("taxi");
            }

            ivLogo.setImageBitmap(iconBitmap);

            llTaxiServices.addView(linearLayout);

            // The row gets layout params only when it is added, because it was inflated with a
            // null root. That is why the weight is set after addView.
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
            lParams.weight = 1.0f / this.taxiServicesByType.size();
            linearLayout.setLayoutParams(lParams);

            // Stops after the fourth item, so at most four services are shown.
            if (llTaxiServices.getChildCount() >= 4) {
                break;
            }
        }

        keys.clear();
    }

    /**
     * Cancels the timer so its thread stops and no tick runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        destroyTimer();
        super.onDestroy();
    }


    /**
     * Frames a box centred on lat,lng that spans latDelta from south to north and lonDelta from
     * west to east. The viewport is the full screen width by half its height, padded by 10% of the
     * width; a 1080 px wide screen gets 108 px of padding.
     */
    private void moveBoundDefault(double latDelta, double lonDelta) {
        LatLngBounds.Builder builderBound = new LatLngBounds.Builder();
        builderBound.include(new LatLng(lat - (latDelta / 2), lng));
        builderBound.include(new LatLng(lat + (latDelta / 2), lng));
        builderBound.include(new LatLng(lat, lng - (lonDelta / 2)));
        builderBound.include(new LatLng(lat, lng + (lonDelta / 2)));
        LatLngBounds bounds = builderBound.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height / 2, (int)(width * 0.1));
        googleMap.animateCamera(cameraUpdate);

        googleMap.getProjection().getVisibleRegion();
    }


    /**
     * The first call places the start and the second places the end. Each is stored in Warehouse,
     * and the prompt text is swapped after a 300 ms slide-out. Only the end marker is draggable,
     * and only its placement requests a route. Calls made once both points are set do nothing.
     */
    private void addMarkerAndRoute(final LatLng latLng) {
        if (startAnnotation == null) {
            startAnnotation = latLng;

            Warehouse.getInstance().setStorageStartCoordinates(startAnnotation.latitude, startAnnotation.longitude);

            startAnnotationMarker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start))
                    .position(startAnnotation));

            // These texts are set before the slide-out, and the delayed task then replaces them
            // with the destination prompt.
            tvEnterStartEnd.setText(getString(R.string.text_enter_start_address));
            tvContentStartEnd.setText(getString(R.string.text_tap_below_or));

            AnimationUtils.hideSlideToLeft(llStartEnd);
            uiHandler.postDelayed(() -> {
                if (!isFinishing()) {
                    tvEnterStartEnd.setText(getString(R.string.text_enter_destination));
                    tvContentStartEnd.setText(getString(R.string.text_tap_below_or));
                    AnimationUtils.showSlideToLeft(llStartEnd);
                }
            }, 300);
        } else {
            if (endAnnotation == null) {
                endAnnotation = latLng;

                Warehouse.getInstance().setStorageEndCoordinates(endAnnotation.latitude, endAnnotation.longitude);

                endAnnotationMarker = googleMap.addMarker(new MarkerOptions().draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_end))
                        .position(endAnnotation));

                AnimationUtils.hideSlideToLeft(llStartEnd);
                uiHandler.postDelayed(() -> {
                    if (!isFinishing()) {
                        tvEnterStartEnd.setText(getString(R.string.text_start_over));
                        tvContentStartEnd.setText(getString(R.string.text_move_end_points));
                        AnimationUtils.showSlideToLeft(llStartEnd);
                    }
                }, 300);

                requestRoute();
            }
        }
    }

    /**
     * Requests driving directions between the two points, working on the io scheduler and handling
     * results on the main thread. Locale.US keeps a dot as the decimal separator: 1.5 and 2.25
     * become "1.500000,2.250000". Without both points it only logs.
     */
    private void requestRoute() {
        if (startAnnotation != null && endAnnotation != null) {

            String origin = String.format(Locale.US, "%f,%f", startAnnotation.latitude, startAnnotation.longitude);
            String destination = String.format(Locale.US, "%f,%f", endAnnotation.latitude, endAnnotation.longitude);

            // The loading indicator appears on subscribe, and whichever callback follows hides it.
            // Once the activity is finishing, the callbacks do nothing.
            dataManager.getDirectionsDetails(origin, destination, TravelMode.DRIVING).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(s -> showLoading("Getting routes..."))
                    .subscribe(new DisposableSubscriber<DirectionsResult>() {
                        @Override
                        public void onNext(DirectionsResult directionsResult) {
                            if (!isFinishing()) {
                                hideLoading();

                                if (directionsResult != null) {
                                    addPolyline(directionsResult);
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (!isFinishing()) {
                                hideLoading();

                                Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (!isFinishing()) {
                                hideLoading();
                            }
                        }
                    });
        } else {
            AppLogger.i("MainActivity requestRoute invoked without start/end points");
        }
    }

    /**
     * Fits the camera to the endpoints plus the given path, in a full-width, half-height viewport
     * padded by 15% of the width. LatLngBounds.Builder.build throws when nothing was included, so
     * at least one point must be present.
     */
    private void viewBounds(List<LatLng> latLngList) {
        LatLngBounds.Builder builderBounds = new LatLngBounds.Builder();
        if (startAnnotation != null) {
            builderBounds.include(startAnnotation);
        }

        if (endAnnotation != null) {
            builderBounds.include(endAnnotation);
        }

        for (LatLng latLng: latLngList) {
            builderBounds.include(latLng);
        }

        LatLngBounds bounds = builderBounds.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height / 2, (int)(width * 0.15));
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Bias area for address search: a box one degree each way around the city centre, so two
     * degrees across in both latitude and longitude.
     */
    private LatLngBounds createBoundForCity(City city) {
        LatLngBounds.Builder builderCityBounds = new LatLngBounds.Builder();
        LatLng nodeSouth = new LatLng(city.latitude - 1.0, city.longitude - 1.0);
        LatLng nodeNorth = new LatLng(city.latitude + 1.0, city.longitude + 1.0);
        builderCityBounds.include(nodeSouth);
        builderCityBounds.include(nodeNorth);
        return builderCityBounds.build();
    }


    private void addPolylineWarehouse(List<LiveDataItem> coords) {

        List<LatLng> pathLatLng = new ArrayList<>();
        for (LiveDataItem tripCoord: coords) {
            pathLatLng.add(new LatLng(tripCoord.latitude, tripCoord.longitude));
        }

        viewBounds(pathLatLng);

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

        this.polyline = googleMap.addPolyline(new PolylineOptions()
                .width(ViewUtils.dpToPx(4.5f))
                .color(getResources().getColor(R.color.colorBackground))
                .addAll(pathLatLng));

        updateTaxiServices(currentTrip, false);
    }

    /**
     * Redraws the live path from the trip's points. The camera is refitted only once the path has
     * more than 10 points; before that it stays where location updates moved it. The service row
     * refreshes for currentTrip on each call.
     */
    private void addPolylineTrip(List<TripCoord> coords) {

        List<LatLng> pathLatLng = new ArrayList<>();
        for (TripCoord tripCoord: coords) {
            pathLatLng.add(new LatLng(tripCoord.lat, tripCoord.lon));
        }

        if (pathLatLng.size() > 10) {
            viewBounds(pathLatLng);
        }

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

        this.polyline = googleMap.addPolyline(new PolylineOptions()
                .width(ViewUtils.dpToPx(4.5f))
                .color(getResources().getColor(R.color.colorBackground))
                .addAll(pathLatLng));

        updateTaxiServices(currentTrip, false);
    }


    /**
     * Turns the first route of a directions result into the planned trip. It draws the decoded
     * overview line and sums every leg's seconds and metres. It then initializes currentTrip with
     * the chosen trip time, its base time and the added waiting time, and finally counts the trip
     * and logs analytics.
     */
    private void addPolyline(DirectionsResult result) {
        if (result != null && result.routes != null && result.routes.length > 0) {
            DirectionsRoute route = result.routes[0];

            List<LatLng> pathLatLng = PolyUtil.decode(route.overviewPolyline.getEncodedPath());

            viewBounds(pathLatLng);

            if (polyline != null) {
                polyline.remove();
                polyline = null;
            }

            this.polyline = googleMap.addPolyline(new PolylineOptions()
                    .width(ViewUtils.dpToPx(4.5f))
                    .color(getResources().getColor(R.color.colorBackground))
                    .addAll(pathLatLng));

            ArrayList<TripCoord> tripCoords = new ArrayList<>();
            for (LatLng latLng: pathLatLng) {
                tripCoords.add(new TripCoord(latLng.latitude, latLng.longitude, 0));
            }

            DirectionsLeg[] directionLeg = route.legs;
            double distance = 0;
            double duration = 0;
            for (DirectionsLeg leg: directionLeg) {
                duration += leg.duration.inSeconds;
                distance += leg.distance.inMeters;
            }

            String name = route.summary;
            String copyright = route.copyrights.replace("Map data", "Trip data");

            // currentTrip is replaced before the checks below. init runs only for a non-empty path
            // with non-zero distance and duration.
            currentTrip = new Trip();

            if (!tripCoords.isEmpty() && duration != 0 && distance != 0) {

                // Trip time in whole seconds: getTime()/1000 is long division, so 5999 ms gives 5
                // s, which is then widened to double.
                double currentTimeDouble = currentTimeTrip.getTime() / 1000;
                Date date = TimeSpanType.getBaseTimeForDate(currentTimeTrip);
                double baseTime = date.getTime() / 1000;
                double waitingTime = TimeSpanType.computeWaitingTimeForDuration(duration);
                // Total time is the driving duration plus the waiting time that TimeSpanType
                // derives from it.
                double totalTime = duration + waitingTime;
                currentTrip.init(name, copyright, currentTimeDouble, baseTime, totalTime, distance, waitingTime, tripCoords);

                // Saves the span and seconds so onMapReady restores the same trip time.
                Warehouse.getInstance().setTimeChoice(new TimeChoice(currentTimeSpanType.getValue(), currentTimeDouble));

                updateTaxiServices(currentTrip, false);
            }

            double roundDistance = currentTrip.getDistance();

            City city = CityManager.getInstance().getSelectedCity();
            TripCoord startCoord = currentTrip.getStartCoord();
            TripCoord endCoord = currentTrip.getEndCoord();

            TripCoord tripCoordTo = new TripCoord(city.latitude, city.longitude, 0);

            double distanceFromCity = tripCoordTo.distance(startCoord);

            // true marks a map-planned trip. The updated counts are read back for the log.
            TripStatistics.getInstance().incrementTripCount(true);

            int mapTripCount = TripStatistics.getInstance().getMapTripCount();
            int mapTripUsageDay = TripStatistics.getInstance().getMapTripUsageDay();

            AppAnalytic.getInstance().logMapTripWithDistance(roundDistance, startCoord, endCoord, city.name,
                    distanceFromCity, "google", mapTripCount, mapTripUsageDay);
        }
    }

    /**
     * Applies a time span. For the exact span, a date picker opens on today and then a 24-hour
     * time picker. Only picking a time changes the span, trip time, route and stored choice, and
     * cancelling either picker restores the previous tab and time text. Other spans apply at once
     * to the current trip time. The tab is logged in every case, even when the pickers are
     * cancelled.
     */
    private void setTripDate(TimeSpanType timeSpanType) {
        if (timeSpanType == TimeSpanType.SPAN_EXACT) {
            final Calendar cCalendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {

                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((view1, hourOfDay, minute, second) -> {
                    this.currentTimeSpanType = timeSpanType;

                    // The deprecated Date constructor counts the year from 1900 and takes a
                    // zero-based month, matching the picker's monthOfYear. The result is in the
                    // default time zone.
                    Date date = new Date(year - 1900, monthOfYear, dayOfMonth, hourOfDay, minute, second);
                    currentTimeTrip = TimeSpanType.dateForTimeSpan(currentTimeSpanType, date);
                    tvTimeTrip.setText(simpleDateFormat.format(currentTimeTrip));
                    // Re-routing recomputes the trip and its prices with the new time;
                    // requestRoute does nothing without both points.
                    requestRoute();
                    Warehouse.getInstance().setTimeChoice(new TimeChoice(currentTimeSpanType.getValue(), currentTimeTrip.getTime() / 1000));

                }, true);

                timePickerDialog.setAccentColor(getResources().getColor(R.color.colorBackground));
                timePickerDialog.setOnCancelListener(dialog -> {
                    updateViewMode(currentTimeSpanType);
                    tvTimeTrip.setText(simpleDateFormat.format(currentTimeTrip));
                });

                timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);

                timePickerDialog.show(getFragmentManager(), "TimePickerDialog");

            }, cCalendar.get(Calendar.YEAR), cCalendar.get(Calendar.MONTH), cCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setAccentColor(getResources().getColor(R.color.colorBackground));
            datePickerDialog.setOnCancelListener(dialog -> {
                updateViewMode(currentTimeSpanType);
                tvTimeTrip.setText(simpleDateFormat.format(currentTimeTrip));
            });

            datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        } else {
            this.currentTimeSpanType = timeSpanType;
            currentTimeTrip = TimeSpanType.dateForTimeSpan(currentTimeSpanType, currentTimeTrip);
            tvTimeTrip.setText(simpleDateFormat.format(currentTimeTrip));
            requestRoute();
            Warehouse.getInstance().setTimeChoice(new TimeChoice(currentTimeSpanType.getValue(), currentTimeTrip.getTime() / 1000));
        }

        AppAnalytic.getInstance().logTripTime(timeSpanType);
    }

    /**
     * Opens address autocomplete as an overlay, limited to addresses and biased to the area around
     * the selected city; the result arrives in onActivityResult. Any exception while building the
     * intent is logged, and nothing opens.
     */
    private void gotoGooglePlace() {
        try {
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                    .build();

            LatLngBounds bounds = createBoundForCity(selectedCity);

            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                    .setFilter(typeFilter)
                    .setBoundsBias(bounds)
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception e) {
            AppLogger.e(e, "gotoGooglePlace :: exception");
        }
    }

    /**
     * Handles only the address-search result; other request codes are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                AppLogger.i("Place: " + place.getName());

                // Read before addMarkerAndRoute fills startAnnotation, so the log names the point
                // this address became.
                String addressPosition = (startAnnotation == null) ? "start" : "end";

                addMarkerAndRoute(place.getLatLng());

                // Pans to the picked place. When this place completes a route, the route's own
                // camera fit follows once directions arrive.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));

                City selectedCity = CityManager.getInstance().getSelectedCity();

                AppAnalytic.getInstance().logAutocompletedAddress(place.getName().toString(),
                        addressPosition,
                        selectedCity.name);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                AppLogger.i(status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppLogger.i("Place: user cancel");
            }
        }
    }

    /**
     * Starts location updates with a loading indicator once location permissions are granted
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void showPermissionInitialize() {

        // Both fine and coarse location must be granted; otherwise nothing starts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        showLoading("Getting location...");
        // Every fix hides the loading indicator, turns on the my-location layer, pans the camera
        // to the fix and feeds it to the live ride.
        AppLocationProvider.with(this).location(locationProvider).config(LocationConfig.EXACTLY).start(location -> {
            hideLoading();

            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));

            updateLocationLiveChange(location);
        });

    }

    /**
     * Starts location updates without a loading indicator once location permissions are granted
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void showPermissionInitializeWithOutLoading() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        AppLocationProvider.with(this).location(locationProvider).config(LocationConfig.EXACTLY).start(location -> {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));

            updateLocationLiveChange(location);
        });

    }


    /**
     * Processes one fix during a live ride. It decides whether the device is idle from the speed
     * since the last stored live fix, stores the fix, and sets or clears the trip's waiting flag.
     * It creates the trip on the first fix, and adds the fix to the path when it is far enough
     * from the last point.
     */
    private void updateLocationLiveChange(Location location) {

        if (!liveTripInProgress) {
            return;
        }

        boolean idleState;

        Date date = DateUtils.getCurrentDateTime();
        double currentTime = date.getTime() / 1000;

        LiveDataItem lastLiveCoord = Warehouse.getInstance().getLastLiveCoord();
        if (lastLiveCoord != null) {

            TripCoord tripCoordFrom = new TripCoord(lastLiveCoord.latitude, lastLiveCoord.longitude, lastLiveCoord.altitude);
            TripCoord tripCoordTo = new TripCoord(location.getLatitude(), location.getLongitude(), location.getAltitude());
            double distance = tripCoordFrom.distance(tripCoordTo);
            // Both times are whole seconds, so two fixes within the same second give a delta of 0.
            double delta = currentTime - lastLiveCoord.time;

            double speed = 0;
            // Speed stays 0 without movement or elapsed time; 10 units in 5 s gives 2 per second.
            if (distance > 0 && delta > 0) {
                speed = distance / delta;
            }

            AppLogger.i("MapsViewController lat: %.2f m, %.2f s, %.2f m/s", distance, delta, speed);

            // Idle needs elapsed time and a speed under the city minimum. With minSpeed 3, a speed
            // of 2 is idle, and a fix with no elapsed time is never idle. Standing still gives
            // speed 0, which counts as idle whenever time has passed.
            if (delta > 0 && speed < selectedCity.minSpeed) {
                AppLogger.i("MapsViewController reachedLatitude, idle state detected");
                idleState = true;
            } else {
                idleState = false;
            }

        } else {
            AppLogger.i("MapsViewController reachedLatitude for the first time");
            idleState = false;
        }

        // Stored after the speed check, so the next fix is compared against this one.
        Warehouse.getInstance().setLiveCoordinates(new LiveDataItem(1, currentTime,
                location.getLatitude(), location.getLongitude(), location.getAltitude()));


        /*
         * The core logic to enter and exit waiting state
         *
         * Waiting state is set by device speed,
         *  slower than city min speed means waiting,
         *  otherwise waiting stops
         */


        if (idleState) {
            // Every idle fix passes its time to Warehouse.setLiveWaiting, even before the trip
            // exists. The trip's own flag changes only on entering the waiting state.
            Warehouse.getInstance().setLiveWaiting(currentTime);

            if (currentTrip == null) {
                AppLogger.i("MapsViewController startWaiting - live trip not created yet");
            } else if (currentTrip.isWaiting()) {
                AppLogger.i("MapsViewController startWaiting - already waiting");
            } else {
                AppLogger.i("MapsViewController startWaiting - set waiting");

                currentTrip.setWaiting(true);
            }
        } else if(liveTripInProgress) {
            if (currentTrip != null) {
                if (currentTrip.isWaiting()) {
                    AppLogger.i("MapsViewController stopWaiting - unset waiting");

                    currentTrip.setWaiting(false);
                }
            } else {
                AppLogger.i("stopWaiting ignored - no live trip");
            }
        } else {
            AppLogger.i("stopWaiting ignored - no live trip");
        }


        // Read before the trip is created, so the first fix finds no last point and is always
        // added.
        TripCoord lastTripCoord = getLastTripCoord();

        TripCoord tripCoordFrom = new TripCoord(location.getLatitude(), location.getLongitude(), 0);

        // The first fix after a ride start creates the trip, with its base time taken from the
        // current date, and becomes the start point.
        if (currentTrip == null) {
            currentTrip = new Trip();
            double baseTime = TimeSpanType.getBaseTimeForDate(date).getTime() / 1000;
            currentTrip.start(currentTime, baseTime);

            startAnnotation = new LatLng(location.getLatitude(), location.getLongitude());

            Warehouse.getInstance().setStorageStartCoordinates(location.getLatitude(), location.getLongitude());

            dataManager.getTaxiServicesByTrip(currentTrip, true);
        }

        if (lastTripCoord == null) {
            currentTrip.addCoords(location.getLatitude(), location.getLongitude(), 0);

            addPolylineTrip(currentTrip.getCoords());

        }  else {
            double distance = tripCoordFrom.distance(lastTripCoord);

            // Only fixes farther than MIN_DISTANCE_ACCURACY from the last point extend the path:
            // one 30 away is added, and one 20 away is skipped.
            if (distance > MIN_DISTANCE_ACCURACY) {

                currentTrip.addCoords(location.getLatitude(), location.getLongitude(), 0);

                addPolylineTrip(currentTrip.getCoords());
            }
        }

    }

    /**
     * Last point of the current trip's path, or null when there is no trip or no points.
     */
    public TripCoord getLastTripCoord() {
        if (currentTrip != null && currentTrip.getCoords() != null && currentTrip.getCoords().size() > 0) {
            return currentTrip.getCoords().get(currentTrip.getCoords().size() - 1);
        }

        return null;
    }

    /**
     * On permissions denied
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void onPermissionDenied() {
        // Leaves live mode, since no fixes can arrive without the permission.
        tvExitLiveMeterClicked(null);

        AppLogger.i("Permission Denied");
    }

    /**
     * On permissions never ask again
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void onPermissionNeverAskAgain() {
        // Leaves live mode for good on this request, as the system will not ask again.
        tvExitLiveMeterClicked(null);

        AppLogger.i("Permission Never Ask Again");
    }

    /**
     * On permission rationale show
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void onPermissionShowRationale(final PermissionRequest request) {
        // Continues the request at once without showing any rationale.
        request.proceed();
    }


    /**
     * Fetches promos and affiliate actions in the background and keeps those for the selected
     * city. It hands each service's current promos and its actions to dataManager and refreshes
     * the service row after each hand-off.
     */
    private void fetchPromoAndRemoteActions() {
        PromoManager.getInstance(this).fetchDataInBackground((promos, actions) -> {

            City city = selectedCity;
            List<Promo> cityPromos = new ArrayList<>();
            List<AffAction> cityActions = new ArrayList<>();

            for (int i = 0; i < promos.size(); i++) {
                Promo promo = promos.get(i);

                // A promo matches on city name first, then country, then state, and an empty field
                // never matches. Actions below match on city name only.
                if (promo != null && !StringUtils.isEmptyString(promo.city) && city.name.equals(promo.city)) {
                    cityPromos.add(promo);
                } else if (promo != null && !StringUtils.isEmptyString(promo.country) && city.country.equals(promo.country)) {
                    cityPromos.add(promo);
                } else if (promo != null && !StringUtils.isEmptyString(promo.state) && city.state.equals(promo.state)) {
                    cityPromos.add(promo);
                }
            }

            for (int i = 0; i < actions.size(); i++) {
                AffAction cityAction = actions.get(i);

                if (cityAction != null && !StringUtils.isEmptyString(cityAction.city) && city.name.equals(cityAction.city)) {
                    cityActions.add(cityAction);
                }
            }

            AppLogger.i("MapsViewController addPromoAndRemoteActions: %d promos and %d actions for this city", cityPromos.size(), cityActions.size());

            List<Promo> allPromos = new ArrayList<>();
            List<Promo> freshPromos = new ArrayList<>();
            List<AffAction> allActions = new ArrayList<>();

            // maxCount counts the entries of both filtered lists, so the service of every promo and
            // every action is visited. When both lists are empty the loop does not run and
            // dataManager receives nothing.
            int maxCount = cityPromos.size() + cityActions.size();

            // for each index, collect all the promos and actions of that entry's service
            for (int index = 0; index < maxCount; index++) {
                // Cleared at the start of each index, so the lists hold only the current service's
                // entries.
                allPromos.clear();
                freshPromos.clear();
                allActions.clear();

                String serviceName;

                // The first cityPromos.size() indices take their service from promos and the rest
                // from actions. Two promos for service A plus one action for B give maxCount 3: A
                // is handed to dataManager twice and B once.
                if (index < cityPromos.size()) {
                    serviceName = cityPromos.get(index).service;
                } else {
                    AffAction action = cityActions.get(index - cityPromos.size());
                    serviceName = action.service;
                }

                for (int indexPromos = 0; indexPromos < cityPromos.size(); indexPromos++) {
                    if (serviceName.equals(cityPromos.get(indexPromos).service)) {
                        allPromos.add(cityPromos.get(indexPromos));
                    }
                }

                if (cityActions.size() >= maxCount) {
                    AffAction action = cityActions.get(index);
                }

                for (int indexActions = 0; indexActions < cityActions.size(); indexActions++) {
                    if (serviceName.equals(cityActions.get(indexActions).service)) {
                        allActions.add(cityActions.get(indexActions));
                    }
                }

                for (int indexPromos = 0; indexPromos < allPromos.size(); indexPromos++) {
                    Promo promo = allPromos.get(indexPromos);

                    try {
                        Date dStart = simpleDateFormatPromo.parse(promo.startDate);
                        Date dEnd = simpleDateFormatPromo.parse(promo.endDate);

                        Date dateNow = DateUtils.getCurrentDateNow();

                        // Keeps promos strictly between start and end. Because dates parse to
                        // midnight, a promo ending today is already excluded, and one starting
                        // today counts once midnight has passed. Promos with unparsable dates are
                        // logged and skipped.
                        if (dStart.before(dateNow) && dEnd.after(dateNow)) {
                            freshPromos.add(promo);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                dataManager.addPromoAndAffActions(serviceName, freshPromos, allActions);

                // Refreshes the row with the current trip after each service's promos are merged.
                updateTaxiServices(currentTrip, false);
            }
        });
    }

    /**
     * Only purchase updates do anything here: they resize the ad banner from the billing client's
     * premium state.
     */
    private BillingManager.BillingUpdatesListener onBillingUpdatesListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            adsView.updateSizeForUpgradeBanner(billingManager.isPremiumPurchased());
        }

        @Override
        public void onBillingResponseCode(int responseCode) {

        }
    };
}
