/*
 * Shows one taxi service under three tabs (cost breakdown, tariff details and booking), each of
 * which swaps a fragment into a shared content frame. The service and an optional trip arrive as
 * intent extras. Once the views are bound, initViews sets up the toolbar and ad banner and clicks
 * the starting tab, which runs through tabsClicked just like a user tap. tabsClicked marks the
 * chosen tab selected, builds the matching fragment from the same service and trip, and logs the
 * view under an action name. The ad banner is resized again on each resume from the premium
 * purchase state.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.analytic.AppAnalytic;
import com.telvodor.taxiexplorer.billing.BillingManager;
import com.telvodor.taxiexplorer.core.City;
import com.telvodor.taxiexplorer.core.CityManager;
import com.telvodor.taxiexplorer.core.TaxiService;
import com.telvodor.taxiexplorer.core.Trip;
import com.telvodor.taxiexplorer.domains.base.BaseActivity;
import com.telvodor.taxiexplorer.services.TripStatistics;
import com.telvodor.taxiexplorer.utils.AppUtils;
import com.telvodor.taxiexplorer.utils.StringUtils;
import com.telvodor.taxiexplorer.widgets.AdsView;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EActivity(R.layout.activity_service_detail)
public class ServiceDetailActivity extends BaseActivity {

    /**
     * Required: initViews and tabsClicked use it without a null check.
     */
    @Extra
    protected TaxiService taxiService;

    /**
     * May be null; a null trip opens the booking tab first, and the trip is still passed as is to
     * the cost breakdown and booking fragments.
     */
    @Extra
    protected Trip trip;

    @ViewById(R.id.activity_services_detail_ll_root)
    protected LinearLayout llRoot;

    @ViewById(R.id.activity_service_detail_tv_count)
    protected TextView tvCountPromo;

    @ViewById(R.id.activity_service_detail_ads_view)
    protected AdsView adsView;

    /**
     * Filled in the order cost breakdown, tariff details, booking, giving the indices 0, 1 and 2
     * that initViews relies on.
     */
    @ViewsById({
            R.id.activity_service_detail_tv_cost_breakdown,
            R.id.activity_service_detail_tv_tariff_details,
            R.id.activity_service_detail_tv_booking
    })
    protected List<TextView> tabs;

    @Override
    protected void initViews() {

        AppUtils.setTransparentBar(this, 0, Color.BLACK);
        AppUtils.setMarginOrientation(llRoot);

        setTitle(taxiService.getName());

        getCustomToolBar().setNavigationIcon(R.drawable.ic_back);

        // Sizes the banner for the current premium state; onResume repeats this so a change in
        // that state is picked up on return to this screen.
        adsView.updateSizeForUpgradeBanner(BillingManager.isPremiumPurchasedDefault());

        // Clicking the tab runs tabsClicked, so the click listeners must already be attached; with
        // no trip, index 2 opens booking, otherwise index 0 opens cost breakdown.
        tabs.get(trip == null ? 2 : 0 ).performClick();

        tvCountPromo.setText(StringUtils.promoCount(taxiService.getPromoActionsCount()));

        AppAnalytic.getInstance().logView(trip != null ? "CostBreakdown" : "Booking", taxiService.getName());
    }

    @Override
    protected void afterInject() {
        // Hands this activity to the dependency component's inject method.
        getComponent().inject(this);
    }

    @Click({R.id.activity_service_detail_tv_cost_breakdown, R.id.activity_service_detail_tv_tariff_details, R.id.activity_service_detail_tv_booking})
    protected void tabsClicked(View view) {

        // Only the tapped view ends up selected; every other tab is cleared.
        for (TextView textView : tabs) {
            textView.setSelected(textView == view);
        }

        String action = "";
        // The tab views' tags must hold 0, 1 or 2; a non-numeric tag makes Integer.valueOf throw,
        // and any other number matches no case, so no fragment changes and the view is logged with
        // an empty action.
        int tag = Integer.valueOf(view.getTag().toString());

        switch (tag) {

            case 0:

                // commitAllowingStateLoss lets the swap go through even after the activity has
                // saved its state, at the cost that the change may not be restored.
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_service_detail_fl_content, CostBreakdownFragment_.builder().taxiService(taxiService).trip(trip).build())
                    .commitAllowingStateLoss();
                action = "CostBreakdown";

                break;

            case 1:

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_service_detail_fl_content, TariffDetailFragment_.builder().taxiService(taxiService).build())
                        .commitAllowingStateLoss();
                action = "Tariff";

                break;

            case 2:

                City selectedCity = CityManager.getInstance().getSelectedCity();

                // The count check comes first, so the seen-promo date is updated only for services
                // with promotions, and the promo event is logged only when
                // updateSeenPromoDateForCity returns true. The selected city must be non-null
                // here.
                if (taxiService.getPromoActionsCount() > 0
                        && TripStatistics.getInstance().updateSeenPromoDateForCity(selectedCity.name)) {
                    AppAnalytic.getInstance().logPromoSeenForService(taxiService.getName(), selectedCity.name);
                }

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_service_detail_fl_content, BookingFragment_.builder().trip(trip).taxiService(taxiService).build())
                        .commitAllowingStateLoss();
                action = "Booking";

                break;
        }

        // Runs for every tab press, including the one made from initViews.
        AppAnalytic.getInstance().logView(action, taxiService.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        adsView.updateSizeForUpgradeBanner(BillingManager.isPremiumPurchasedDefault());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fake, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button acts as back navigation.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
