/*
 * Subclass that does the wiring for ServicesActivity: it reads the intent extras, runs injection,
 * binds the views, routes activity results and provides a builder for launching the screen. In
 * onCreate it first installs its own notifier, so that init_ registers this activity as the view
 * listener. It then reads the extras and injects, and only after super.onCreate calls
 * setContentView. That call triggers onViewChanged, which assigns llRoot, the list and adsView and
 * then runs initViews. By that point trip and dataManager are already set.
 */
package com.telvodor.taxiexplorer.domains.services;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.widgets.AdsView;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class ServicesActivity_
    extends ServicesActivity
    implements HasViews, OnViewChangedListener
{

    public final static String TRIP_EXTRA = "trip";
    public final static String HASH_MAP_EXTRA = "hashMap";
    /**
     * Key read from the detail screen's result data.
     */
    public final static String TAXI_SERVICE_EXTRA = "taxiService";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes the registration in init_ attach to this activity's
        // own notifier, and the previous one is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here is what fires onViewChanged and therefore initViews.
        setContentView(R.layout.activity_services);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Sets the inherited application field from the application singleton before injection.
        application = MainApplication_.getInstance();
        injectExtras_();
        // Runs before any view callback, so initViews can rely on injected fields.
        initInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so calling any of them again rebinds the views
        // and runs initViews again.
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

    public static ServicesActivity_.IntentBuilder_ intent(Context context) {
        return new ServicesActivity_.IntentBuilder_(context);
    }

    public static ServicesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ServicesActivity_.IntentBuilder_(fragment);
    }

    public static ServicesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ServicesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null.
        llRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.activity_services_ll_root));
        stickyListHeadersListView = ((StickyListHeadersListView) hasViews.internalFindViewById(R.id.activity_services_lv_services));
        adsView = ((AdsView) hasViews.internalFindViewById(R.id.activity_service_ads_view));
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all, hashMap and trip keep whatever value they already had.
        if (extras_!= null) {
            if (extras_.containsKey(HASH_MAP_EXTRA)) {
                hashMap = ((HashMap<String, List<TaxiService>>) extras_.getSerializable(HASH_MAP_EXTRA));
            }
            if (extras_.containsKey(TRIP_EXTRA)) {
                trip = ((Trip) extras_.getSerializable(TRIP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads the extras, so its trip takes effect for later updateUI
        // calls.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9000 :
                // Null data, or data without extras, falls back to an empty Bundle, so onResult
                // receives a null service. Other request codes go only to the superclass.
                onResult(resultCode, ((TaxiService) (((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle()).getSerializable(TAXI_SERVICE_EXTRA)));
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServicesActivity_.IntentBuilder_>
    {

        /**
         * Only one of the two fragment fields is set, depending on the constructor used.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ServicesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ServicesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ServicesActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order is support fragment, then framework fragment, then activity context. A
         * context that is not an activity can only use startActivity, so no result returns to it,
         * and the support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Both extras are stored as Serializable values in the intent.
         */
        public ServicesActivity_.IntentBuilder_ hashMap(HashMap<String, List<TaxiService>> hashMap) {
            return super.extra(HASH_MAP_EXTRA, hashMap);
        }

        public ServicesActivity_.IntentBuilder_ trip(Trip trip) {
            return super.extra(TRIP_EXTRA, trip);
        }

    }

}
