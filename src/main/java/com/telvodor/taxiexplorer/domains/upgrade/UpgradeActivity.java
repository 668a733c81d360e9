/*
 * Screen for buying, or consuming, a single in-app premium item through BillingManager. initViews
 * shows a loading state and creates the manager with a shared listener. Once the billing client is
 * set up, the listener queries SKU details and puts the first price on the purchase button.
 * Purchase updates record the first purchase and switch the screen between owned and not-owned
 * states. The delete button consumes the recorded purchase; when that finishes, a new manager is
 * built so setup and the price query run again.
 */
package com.telvodor.taxiexplorer.domains.upgrade;

import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.telvodor.taxiexplorer.AppContants;
import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.analytic.AppAnalytic;
import com.telvodor.taxiexplorer.billing.BillingManager;
import com.telvodor.taxiexplorer.domains.base.BaseActivity;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.utils.AppUtils;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_upgrade)
public class UpgradeActivity extends BaseActivity {
    @ViewById(R.id.activity_about_ll_root) protected ScrollView llRoot;
    @ViewById(R.id.activity_upgrade_btn_delete_purchased) protected Button btnDeletePurchase;
    @ViewById(R.id.activity_upgrade_btn_purchase) protected Button btnPurchase;
    @ViewById(R.id.activity_upgrade_v_loading) protected ImageView vLoading;
    @ViewById(R.id.activity_upgrade_tv_msg) protected TextView tvMsg;

    private BillingManager billingManager;
    /**
     * First purchase from the latest update. It stays null until a non-empty list arrives, and
     * while it is null the delete button does nothing.
     */
    private Purchase currentPurchase;
    @Inject protected DataManager dataManager;

    /**
     * Handed to every BillingManager this screen creates, so a rebuilt manager updates the same
     * views.
     */
    private BillingManager.BillingUpdatesListener onBillingUpdatesListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, AppContants.getSkuList(BillingClient.SkuType.INAPP),
                    (responseCode, skuDetailsList) -> {
                        // Success needs both an OK code and at least one SKU. Only index 0 is
                        // read, so with several SKUs the button shows the first one's price. If
                        // premium is already owned, the button and message stay invisible.
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList.size() > 0) {
                            vLoading.setVisibility(View.INVISIBLE);
                            btnPurchase.setVisibility(billingManager.isPremiumPurchased()?View.INVISIBLE:View.VISIBLE);
                            btnPurchase.setText(skuDetailsList.get(0).getPrice());
                            tvMsg.setVisibility(billingManager.isPremiumPurchased()?View.INVISIBLE:View.VISIBLE);
                            tvMsg.setText(getString(R.string.text_one_time_purchase));
                        } else {
                            vLoading.setVisibility(View.INVISIBLE);
                            btnPurchase.setVisibility(View.INVISIBLE);
                            tvMsg.setVisibility(View.VISIBLE);
                            tvMsg.setText(getString(R.string.text_retrieve_inapp_failed_message));
                        }
                    });
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            if(!isFinishing()) {
                // An empty list keeps whatever purchase was recorded before.
                if (purchases.size() > 0) {
                    currentPurchase = purchases.get(0);
                }

                // Premium state is taken from the manager, not from the list passed in, so even an
                // empty list can lead to the owned layout.
                if (billingManager.isPremiumPurchased()) {
                    // Logged on every update that finds premium owned, not only the first one.
                    AppAnalytic.getInstance().logUpgradeFinalized();
                    btnDeletePurchase.setVisibility(View.GONE);
                    btnPurchase.setVisibility(View.INVISIBLE);
                    vLoading.setVisibility(View.INVISIBLE);
                    tvMsg.setVisibility(View.INVISIBLE);
                } else {
                    btnDeletePurchase.setVisibility(View.GONE);
                    btnPurchase.setVisibility(View.VISIBLE);
                    vLoading.setVisibility(View.VISIBLE);
                    tvMsg.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
            // Reached after btnDeletePurchaseClicked; hideLoading closes the loading shown there.
            // The result code is not checked, so the screen reloads whatever the outcome.
            if(!isFinishing()) {
                hideLoading();
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText(getString(R.string.text_upgrade_progress));
                vLoading.setVisibility(View.VISIBLE);
                btnPurchase.setVisibility(View.INVISIBLE);
                // A new manager with the same listener replaces the field, so setup and the price
                // query can run again for the state after consumption.
                billingManager = new BillingManager(UpgradeActivity.this, onBillingUpdatesListener);
            }
        }

        @Override
        public void onBillingResponseCode(int responseCode) {
            // Only the text changes here: tvMsg keeps its current visibility, so the failure text
            // shows only if the message was already visible.
            if (responseCode != BillingClient.BillingResponse.OK) {
                //Error, cannot upgrade
                vLoading.setVisibility(View.INVISIBLE);
                btnPurchase.setVisibility(View.INVISIBLE);
                tvMsg.setText(getString(R.string.text_retrieve_inapp_failed_message));
            }
        }
    };

    @Override
    protected void initViews() {
        AppUtils.setTransparentBar(this, 0, Color.BLACK);
        AppUtils.setMarginOrientation(llRoot);
        setTitle(getString(R.string.text_title_upgrade));
        getCustomToolBar().setNavigationIcon(R.drawable.ic_back);

        // Loading state until the price query answers. The purchase button stays invisible, and so
        // takes no taps, until a price is set on it.
        tvMsg.setText(getString(R.string.text_upgrade_progress));
        vLoading.setVisibility(View.VISIBLE);
        btnPurchase.setVisibility(View.INVISIBLE);
        // Has to come after the views are bound, because the listener's callbacks write to them.
        billingManager = new BillingManager(UpgradeActivity.this, onBillingUpdatesListener);
    }

    @Override
    protected void onDestroy() {
        // Null if initViews never ran.
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Click(R.id.activity_upgrade_btn_purchase) protected void btnPurchaseClicked(View view) {
        // The SKU id is a literal here, separate from the list given to the price query.
        billingManager.initiatePurchaseFlow("taxiexplorer.premium", BillingClient.SkuType.INAPP);
        AppAnalytic.getInstance().logUpgradeStarted();
    }

    @Click(R.id.activity_upgrade_btn_delete_purchased) protected void btnDeletePurchaseClicked(View view) {
        if (currentPurchase != null) {
            showLoading(null);
            billingManager.consumeAsync(currentPurchase.getPurchaseToken());
        }
    }

    @Override
    protected void afterInject() {
        // Fills the @Inject field dataManager from the component.
        getComponent().inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back icon set on the toolbar in initViews behaves like the system Back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

}
