/*
 * Shows the taxi services offered for one trip as a list grouped under sticky headers, with a
 * footer that holds the trip's distance, total time and waiting time. initViews runs once the
 * views are bound. It sets up the bar, the title and the ad banner, then adds the footer and calls
 * updateUI for the first fill. It also starts a repeating refresh, which onDestroy cancels. Each
 * updateUI call asks dataManager for the grouped services, builds a new ServicesAdapter and keeps
 * the scroll position. Tapping a row opens the detail screen for a result, which comes back
 * through onResult.
 */
package com.telvodor.taxiexplorer.domains.services;

import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.billing.BillingManager;
import com.telvodor.taxiexplorer.core.CityManager;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.domains.base.BaseActivity;
import com.telvodor.taxiexplorer.domains.service_detail.ServiceDetailActivity_;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.utils.AppLogger;
import com.telvodor.taxiexplorer.utils.AppUtils;
import com.telvodor.taxiexplorer.utils.FormatterUtils;
import com.telvodor.taxiexplorer.utils.ViewUtils;
import com.telvodor.taxiexplorer.widgets.AdsView;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EActivity(R.layout.activity_services)
public class ServicesActivity extends BaseActivity {

    /**
     * The result dispatcher routes request code 9000 to onResult, so this value and that case must
     * stay equal.
     */
    public static final int REQUEST_SERVICE_DETAIL_CODE = 9000;

    @ViewById(R.id.activity_service_ads_view)
    protected AdsView adsView;
    @ViewById(R.id.activity_services_ll_root)
    protected LinearLayout llRoot;
    @ViewById(R.id.activity_services_lv_services)
    protected StickyListHeadersListView stickyListHeadersListView;

    /**
     * Whatever the intent carries here is overwritten by the first updateUI call with the map from
     * dataManager.
     */
    @Extra
    protected HashMap<String, List<TaxiService>> hashMap;
    /**
     * May be null: the footer texts are then empty and the adapter shows no prices.
     */
    @Extra
    protected Trip trip;
    /**
     * These three views belong to the footer that initViews inflates, not to the activity layout,
     * so initViews assigns them by hand before the first updateUI call reads them.
     */
    protected TextView tvDistance;
    protected TextView tvTotalTime;
    protected TextView tvWaitingTime;

    /**
     * Filled by afterInject, and updateUI needs it on its first call.
     */
    @Inject
    protected DataManager dataManager;
    private ServicesAdapter servicesAdapter;

    @Override
    protected void initViews() {
        AppUtils.setTransparentBar(this, 0, Color.BLACK);
        AppUtils.setMarginOrientation(llRoot);
        setTitle(getString(R.string.text_title_services));
        getCustomToolBar().setNavigationIcon(R.drawable.ic_back);
        // Repeated in onResume, so the banner size follows the purchase state each time the screen
        // comes back.
        adsView.updateSizeForUpgradeBanner(BillingManager.isPremiumPurchasedDefault());

        // The footer is inflated without a parent and added once, before updateUI sets the first
        // adapter.
        View footerView = getLayoutInflater().inflate(R.layout.layout_item_service_footer, null);
        tvDistance = (TextView) footerView.findViewById(R.id.layout_item_service_footer_tv_distance);
        tvTotalTime = (TextView) footerView.findViewById(R.id.layout_item_service_footer_tv_total_time);
        tvWaitingTime = (TextView) footerView.findViewById(R.id.layout_item_service_footer_tv_waiting_time);
        stickyListHeadersListView.addFooterView(footerView);
        // Builds servicesAdapter and hands it to the list.
        updateUI();

        // The first refresh comes one second after setup, and the runnable then re-posts itself.
        uiHandler.postDelayed(runnableUpdateUI, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsView.updateSizeForUpgradeBanner(BillingManager.isPremiumPurchasedDefault());
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending callback stops the self-reposting loop, so updateUI is not called
        // on a destroyed activity.
        uiHandler.removeCallbacks(runnableUpdateUI);
        super.onDestroy();
    }

    /**
     * Called from initViews and on each timer tick. It redoes the footer texts, fetches the
     * grouped services for the trip again, and replaces both the adapter and the click listener.
     */
    private void updateUI() {
        // The selected city is passed to the formatter along with the distance.
        tvDistance.setText(trip == null ? "" : FormatterUtils.formatDistance(trip.getDistance(), CityManager.getInstance().getSelectedCity()));
        tvTotalTime.setText(trip == null ? "" : FormatterUtils.formatTime((int) trip.getTotalTime()));
        tvWaitingTime.setText(trip == null ? "" : FormatterUtils.formatTime((int) trip.getWaitingTime()));
        // The trip may be null here, and the call is made even then.
        hashMap = dataManager.getTaxiServicesByTrip(trip, false);
        servicesAdapter = new ServicesAdapter(this, hashMap, trip);
        // The list shows the new adapter, so its rows are priced anew; it keeps its scroll position.
        int firstVisiblePosition = stickyListHeadersListView.getFirstVisiblePosition();
        stickyListHeadersListView.setAdapter(servicesAdapter);
        stickyListHeadersListView.setSelection(firstVisiblePosition);
        // The lambda reads the servicesAdapter field at click time, so a tap resolves against the
        // newest adapter rather than the one present when the listener was set.
        stickyListHeadersListView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                ViewUtils.performClick(view);
                TaxiService taxiService = servicesAdapter.getItem(position);
                ServiceDetailActivity_.intent(ServicesActivity.this).taxiService(taxiService).trip(trip).startForResult(REQUEST_SERVICE_DETAIL_CODE);
            } catch (Exception e) {
                AppLogger.e(e, "onItemClick :: exception");
            }
        });
    }

    @OnActivityResult(REQUEST_SERVICE_DETAIL_CODE)
    protected void onResult(int resultCode, @OnActivityResult.Extra("taxiService") TaxiService resultTaxiService) {

    }

    // Refreshes the rows and the trip footer every second while the activity is alive
    private Runnable runnableUpdateUI = new Runnable() {
        @Override
        public void run() {
            updateUI();
            AppLogger.i("ServiceActivity: onTimer");
            // Re-posting from inside run keeps a one-second cadence until onDestroy removes it.
            uiHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back arrow set in initViews arrives as the home item and behaves like the back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fake, menu);
        return true;
    }

    @Override
    protected void afterInject() {
        // Supplies dataManager through the component.
        getComponent().inject(this);
    }
}
