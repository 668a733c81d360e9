/*
 * Concrete activity subclass that binds extras, views and click handlers for ServiceDetailActivity
 * and provides the intent builder used to start it. onCreate reads the intent extras and runs
 * injection before the superclass onCreate. Setting the layout then fires the view-changed
 * notifier, whose onViewChanged looks up each view, wires the three tab listeners and finally
 * calls initViews. Extras are read again whenever setIntent installs a new intent. IntentBuilder_
 * stores the service and trip as extras under the two key constants and starts the activity from a
 * context, a platform fragment or a support fragment.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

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
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.widgets.AdsView;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceDetailActivity_
    extends ServiceDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder setters and injectExtras_, so both sides must use these
     * constants.
     */
    public final static String TAXI_SERVICE_EXTRA = "taxiService";
    public final static String TRIP_EXTRA = "trip";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so that
        // registerOnViewChangedListener in init_ attaches this activity to its own notifier; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers notifyViewChanged, which binds views and calls
        // initViews, so extras and injection are already in place when initViews runs.
        setContentView(R.layout.activity_service_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong class surfaces as a ClassCastException
        // where the caller assigns it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MainApplication_.getInstance();
        injectExtras_();
        initInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant notifies, so views are rebound and initViews runs again
        // whenever the content is replaced.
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

    public static ServiceDetailActivity_ .IntentBuilder_ intent(Context context) {
        return new ServiceDetailActivity_ .IntentBuilder_(context);
    }

    public static ServiceDetailActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ServiceDetailActivity_ .IntentBuilder_(fragment);
    }

    public static ServiceDetailActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ServiceDetailActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back null and are stored as null.
        llRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_services_detail_ll_root));
        tvCountPromo = ((TextView) hasViews.internalFindViewById(R.id.activity_service_detail_tv_count));
        adsView = ((AdsView) hasViews.internalFindViewById(R.id.activity_service_detail_ads_view));
        {
            ArrayList<TextView> tabs_ = new ArrayList<TextView>();
            TextView view_activityServiceDetailTvCostBreakdown = ((TextView) hasViews.internalFindViewById(R.id.activity_service_detail_tv_cost_breakdown));
            TextView view_activityServiceDetailTvTariffDetails = ((TextView) hasViews.internalFindViewById(R.id.activity_service_detail_tv_tariff_details));
            TextView view_activityServiceDetailTvBooking = ((TextView) hasViews.internalFindViewById(R.id.activity_service_detail_tv_booking));
            // Each tab is added only if found, so a layout without one tab shifts the indices of
            // the tabs after it; each listener forwards to tabsClicked.
            if (view_activityServiceDetailTvCostBreakdown!= null) {
                tabs_.add(view_activityServiceDetailTvCostBreakdown);
                view_activityServiceDetailTvCostBreakdown.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ServiceDetailActivity_.this.tabsClicked(view);
                    }

                }
                );
            }
            if (view_activityServiceDetailTvTariffDetails!= null) {
                tabs_.add(view_activityServiceDetailTvTariffDetails);
                view_activityServiceDetailTvTariffDetails.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ServiceDetailActivity_.this.tabsClicked(view);
                    }

                }
                );
            }
            if (view_activityServiceDetailTvBooking!= null) {
                tabs_.add(view_activityServiceDetailTvBooking);
                view_activityServiceDetailTvBooking.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ServiceDetailActivity_.this.tabsClicked(view);
                    }

                }
                );
            }
            tabs = (tabs_);
        }
        // Runs last, after all fields and listeners are set.
        initViews();
    }

    private void injectExtras_() {
        // Keys absent from the extras leave the current field values untouched; with no extras at
        // all, both fields keep their previous values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TAXI_SERVICE_EXTRA)) {
                taxiService = ((TaxiService) extras_.getSerializable(TAXI_SERVICE_EXTRA));
            }
            if (extras_.containsKey(TRIP_EXTRA)) {
                trip = ((Trip) extras_.getSerializable(TRIP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates taxiService and trip, but the views and fragments already shown are
        // not rebuilt here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServiceDetailActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment references is set, by whichever constructor was used.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ServiceDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment has to be attached so that getActivity returns a host to build the
            // intent against.
            super(fragment.getActivity(), ServiceDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ServiceDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the starter in this order: support fragment, platform fragment, activity
            // context, and otherwise a plain startActivity, where requestCode has no effect.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ServiceDetailActivity_ .IntentBuilder_ taxiService(TaxiService taxiService) {
            // Stored under the key that injectExtras_ reads back.
            return super.extra(TAXI_SERVICE_EXTRA, taxiService);
        }

        public ServiceDetailActivity_ .IntentBuilder_ trip(Trip trip) {
            return super.extra(TRIP_EXTRA, trip);
        }

    }

}
