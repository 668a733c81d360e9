/*
 * Extends MainActivity so that during onCreate the intent extras lat, lng and isAnimation are
 * copied into fields, the application is set and initInject runs. After that, setContentView
 * inflates activity_main, and the notification it sends makes onViewChanged bind the views, the
 * map fragment and the click handlers, then call initViews. The activity registers with its own
 * OnViewChangedNotifier only while super.onCreate runs, so view binding happens only through that
 * notifier. updateTaxiServices is rerouted through the main-thread executor. The two permission
 * methods pass through MainActivityPermissionsDispatcher, using one shared flag. IntentBuilder_
 * builds the intent that starts this screen with those extras.
 */
package com.telvodor.taxiexplorer.domains.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.widgets.AdsView;
import com.telvodor.taxiexplorer.widgets.AppSupportMapFragment;
import com.telvodor.taxiexplorer.widgets.MapWrapperLayout;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that wires extras, injection, view binding, listeners, the UI-thread call and
 * permission routing around MainActivity.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_. Changing one string stops intents
     * built with the old key from being read.
     */
    public static final String LAT_EXTRA = "lat";
    public static final String LNG_EXTRA = "lng";
    public static final String IS_ANIMATION_EXTRA = "isAnimation";
    /**
     * The value lat and lng keep when their extras are absent; MainActivity reads it as not passed.
     */
    private static final double NOT_PASSED_COORDINATE = -1000.0D;
    /**
     * Holds this activity as its listener and calls onViewChanged whenever a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set to true by the first call of either permission-guarded method. It is cleared by the
     * re-entering call or by onRequestPermissionsResult.
     */
    private boolean permissionDispatcherCalled_ ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the registration in init_ lands on
        // it. The previous notifier is put back after super.onCreate, so other components keep
        // theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so lat, lng, isAnimation and application already hold their
        // values when MainActivity's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binds the views and the map fragment, then runs initViews.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked. A view of the wrong type only fails where the result is
        // cast, as in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MainApplication_.getInstance();
        // These defaults must come before injectExtras_, which overwrites only the keys that are
        // present.
        lat = NOT_PASSED_COORDINATE;
        lng = NOT_PASSED_COORDINATE;
        injectExtras_();
        // Runs after application and the extras are set.
        initInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification comes after super, so the views exist when they are looked up. Every
        // setContentView variant does this, so each call rebinds all fields and runs initViews
        // again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starting point for opening this screen, for example intent(ctx).lat(55.7).lng(37.6), then
     * start it. A coordinate left out arrives as the not-passed value.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    /**
     * With a fragment, startForResult launches through that fragment, so the fragment's own
     * onActivityResult gets the result.
     */
    public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field gets the view found by id in the current content, or null when the layout
        // lacks that id. The fields are reassigned on every notification.
        adsView = ((AdsView) hasViews.internalFindViewById(R.id.activity_main_ads_view));
        llContent = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_main_ll_content));
        llLiveMeter = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_main_ll_live_meter));
        tvExitLiveMeter = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_exit_live_meter));
        tvLiveMeterStartEnd = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_live_meter_start_end));
        llRide = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_main_ll_ride));
        llStartEnd = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_main_ll_start_end));
        tvEnterStartEnd = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_enter_start_end));
        tvContentStartEnd = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_content_start_end));
        llTaxiServices = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_main_ll_taxi_services));
        llWrapperServices = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_main_ll_wrapper_services));
        tvNameTrip = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_name_trip));
        tvTimeTrip = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_time_trip));
        tvTitleMode = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_title_mode));
        tvDistanceTrip = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_distance_trip));
        tvDurationTrip = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_duration_trip));
        mapWrapperLayout = ((MapWrapperLayout) hasViews.internalFindViewById(R.id.activity_main_wrapper_layout));
        // Kept as a local, because only its click handler is needed.
        View view_activityMainTvModeLiveMeter = hasViews.internalFindViewById(R.id.activity_main_tv_mode_live_meter);
        {
            // Only views found in the layout are added, in the declared order.
            ArrayList<TextView> tvModes_ = new ArrayList<TextView>();
            TextView view_activityMainTvModeDaytime = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_mode_daytime));
            TextView view_activityMainTvModeNighttime = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_mode_nighttime));
            TextView view_activityMainTvModeCustom = ((TextView) hasViews.internalFindViewById(R.id.activity_main_tv_mode_custom));
            if (view_activityMainTvModeDaytime!= null) {
                tvModes_.add(view_activityMainTvModeDaytime);
            }
            if (view_activityMainTvModeNighttime!= null) {
                tvModes_.add(view_activityMainTvModeNighttime);
            }
            if (view_activityMainTvModeCustom!= null) {
                tvModes_.add(view_activityMainTvModeCustom);
            }
            // All three mode views share tvModesClicked, which receives the clicked view as its
            // argument.
            if (view_activityMainTvModeDaytime!= null) {
                view_activityMainTvModeDaytime.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.tvModesClicked(view);
                    }

                }
                );
            }
            if (view_activityMainTvModeNighttime!= null) {
                view_activityMainTvModeNighttime.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.tvModesClicked(view);
                    }

                }
                );
            }
            if (view_activityMainTvModeCustom!= null) {
                view_activityMainTvModeCustom.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.tvModesClicked(view);
                    }

                }
                );
            }
            tvModes = tvModes_;
        }
        // Looked up in the support fragment manager, not the view tree. It is null if the layout
        // declares no fragment with this id.
        appSupportMapFragment = ((AppSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment_google_map));
        // A view missing from the layout only gets no listener.
        if (tvEnterStartEnd!= null) {
            tvEnterStartEnd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.enterStartEndClicked(view);
                }

            }
            );
        }
        if (llWrapperServices!= null) {
            llWrapperServices.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.llWrapperServicesClicked(view);
                }

            }
            );
        }
        if (tvExitLiveMeter!= null) {
            tvExitLiveMeter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.tvExitLiveMeterClicked(view);
                }

            }
            );
        }
        if (view_activityMainTvModeLiveMeter!= null) {
            view_activityMainTvModeLiveMeter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.tvModeLiveMeterClicked(view);
                }

            }
            );
        }
        if (tvLiveMeterStartEnd!= null) {
            tvLiveMeterStartEnd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.tvLiveMeterStartEndClicked(view);
                }

            }
            );
        }
        // Runs last, after every field and listener is set.
        initViews();
    }

    private void injectExtras_() {
        // Reads the current intent, so after setIntent the extras of the new intent are the ones
        // read.
        Bundle extras_ = this.getIntent().getExtras();
        // A missing key leaves the field unchanged.
        if (extras_!= null) {
            if (extras_.containsKey(LAT_EXTRA)) {
                // Bundle.getDouble returns 0.0 when the key holds another type. 0.0 would then
                // pass as a real coordinate rather than the not-passed value.
                lat = extras_.getDouble(LAT_EXTRA);
            }
            if (extras_.containsKey(LNG_EXTRA)) {
                lng = extras_.getDouble(LNG_EXTRA);
            }
            if (extras_.containsKey(IS_ANIMATION_EXTRA)) {
                isAnimation = extras_.getBoolean(IS_ANIMATION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced. A field whose key is absent from
        // the new intent keeps the value from the old one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void updateTaxiServices(final Trip trip, final boolean forceReload) {
        // Always posted to the main thread, even when called from it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // MainActivity_.super reaches MainActivity's implementation. Calling
                // this.updateTaxiServices here instead would post again endlessly.
                MainActivity_.super.updateTaxiServices(trip, forceReload);
            }

        }
        , 0L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // Cleared after dispatching, so a request that ended without the callback doesn't leave
        // the next guarded call treated as the re-entry.
        permissionDispatcherCalled_ = false;
    }

    @Override
    protected void showPermissionInitialize() {
        // Toggle. The first call goes to the dispatcher; its call back into this method runs the
        // real body.
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            // Trace: the flag is false, is set to true, and the dispatcher is asked. When it calls
            // back, the flag is true, so it resets to false and MainActivity's body runs. If the
            // dispatcher requests permissions instead, the flag stays true until
            // onRequestPermissionsResult clears it.
            MainActivityPermissionsDispatcher.showPermissionInitializeWithPermissionCheck(this);
        } else {
            permissionDispatcherCalled_ = false;
            super.showPermissionInitialize();
        }
    }

    @Override
    protected void showPermissionInitializeWithOutLoading() {
        // Same toggle as showPermissionInitialize, on the same flag.
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            MainActivityPermissionsDispatcher.showPermissionInitializeWithOutLoadingWithPermissionCheck(this);
        } else {
            permissionDispatcherCalled_ = false;
            super.showPermissionInitializeWithOutLoading();
        }
    }

    /**
     * Fluent builder for the starting intent. The constructor used decides how startForResult
     * launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() is read here at construction, so the fragment must already be
            // attached.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // This path passes lastOptions; the support-fragment path above does not.
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context can't receive a result, so requestCode is dropped
                        // and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain further start-up settings on the same context.
            return new PostActivityStarter(context);
        }

        /**
         * Stored as a double under LAT_EXTRA, which is how injectExtras_ reads it back.
         */
        public MainActivity_.IntentBuilder_ lat(double lat) {
            return super.extra(LAT_EXTRA, lat);
        }

        public MainActivity_.IntentBuilder_ lng(double lng) {
            return super.extra(LNG_EXTRA, lng);
        }

        public MainActivity_.IntentBuilder_ isAnimation(boolean isAnimation) {
            return super.extra(IS_ANIMATION_EXTRA, isAnimation);
        }

    }

}
