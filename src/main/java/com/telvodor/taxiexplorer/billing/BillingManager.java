/*
 * Connects to the billing service when constructed, then tells the listener that setup is done and
 * loads the owned in-app purchases. Requests such as SKU queries, the purchase flow and consumes
 * go through executeServiceRequest, which runs them at once when connected or after a reconnect
 * succeeds. Purchase results from both the billing client and the initial query pass through
 * onPurchasesUpdated and handlePurchase into one kept list, from which the premium flag is
 * recomputed and stored. Once destroy has cleared billingClient, late callbacks and new requests
 * are ignored.
 */
package com.telvodor.taxiexplorer.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telvodor.taxiexplorer.AppContants;
import com.telvodor.taxiexplorer.analytic.AppAnalytic;
import com.telvodor.taxiexplorer.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import io.paperdb.Paper;

/**
 * Wraps the BillingClient: connects on creation, then reports setup and the owned in-app
 * purchases to the listener; queries SKU details, launches the purchase flow and consumes. Only
 * purchases that pass isValidPurchase are kept, and the premium state is stored after every
 * purchases check. Purchases come only from the billing client (its listener is private here).
 * Callbacks arriving after destroy are dropped.
 */
public class BillingManager implements BillingProvider {
    /**
     * Paper key under which storePremiumState writes the premium flag as a Boolean.
     */
    private static final String PREMIUM_PURCHASED_KEY = "billing_premium_purchased";

    /**
     * onBillingResponseCode receives the non-OK codes from setup, purchase updates and the
     * purchases query, except a user cancel.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingClient.BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingResponseCode(int responseCode);
    }

    private final Activity activity;
    private final BillingUpdatesListener billingUpdatesListener;
    /**
     * Valid purchases kept, at most one per token; queryPurchases clears it on success and a
     * successful consume removes its entries.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Tokens with a consume in progress; a token leaves the set when its consume callback arrives,
     * whatever the result.
     */
    private final Set<String> tokensToBeConsumed = new HashSet<>();
    /**
     * Set to null by destroy; the async callbacks check it so results arriving afterwards are
     * dropped.
     */
    private BillingClient billingClient;
    /**
     * True after a successful setup until the service disconnects; while false,
     * executeServiceRequest reconnects first.
     */
    private boolean serviceConnected;

    public BillingManager(Activity activity, BillingUpdatesListener billingUpdatesListener) {
        this.activity = activity;
        this.billingUpdatesListener = billingUpdatesListener;
        PurchasesUpdatedListener purchasesUpdatedListener = this::onPurchasesUpdated;
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).build();

        // On a successful connection setup is reported and then the purchases query runs; on
        // failure only onBillingResponseCode fires and no query is made.
        startServiceConnection(() -> {
            billingUpdatesListener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    /**
     * The premium state stored by the last purchases check; false until one has run.
     */
    public static boolean isPremiumPurchasedDefault() {
        // Returns the default false when no purchases check has stored a value yet.
        return Paper.book().read(PREMIUM_PURCHASED_KEY, false);
    }

    /**
     * True when a valid purchase of the premium SKU is among the purchases received.
     */
    @Override
    public boolean isPremiumPurchased() {
        // Only kept purchases are scanned, so a purchase that failed isValidPurchase never makes
        // this true.
        for (Purchase purchase : purchases) {
            if (AppContants.PREMIUM_SKU.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: an OK result with two purchases, one without a signature, keeps one purchase,
     * stores the flag and hands the listener the kept list rather than the argument.
     */
    private void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (billingClient == null) {
            return;
        }
        // An OK code with a null list goes to the last branch and is passed on as a response code.
        if (resultCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            storePremiumState();
            // The kept list also holds purchases from earlier updates, not only the ones just
            // received.
            billingUpdatesListener.onPurchasesUpdated(this.purchases);
        } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
            AppLogger.i("BillingManager purchase flow cancelled by the user");
        } else {
            AppLogger.w("BillingManager purchases update failed: %d", resultCode);
            billingUpdatesListener.onBillingResponseCode(resultCode);
        }
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(itemType)
                    .build();
            // The response is dropped if destroy runs before it arrives.
            billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> {
                if (billingClient != null) {
                    listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                }
            });
        });
    }

    /**
     * The outcome reaches the listener through onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final String skuId, @BillingClient.SkuType final String billingType) {
        // When not connected, the flow is launched only after a reconnect succeeds; a failed
        // reconnect means it never starts.
        executeServiceRequest(() -> {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSku(skuId)
                    .setType(billingType)
                    .build();
            billingClient.launchBillingFlow(activity, params);
        });
    }

    /**
     * A consume already in progress for the same token is not repeated.
     */
    public void consumeAsync(final String purchaseToken) {
        // Set.add returns false for a token already pending, so a second call before the first
        // callback does nothing.
        if (!tokensToBeConsumed.add(purchaseToken)) {
            return;
        }
        executeServiceRequest(() -> billingClient.consumeAsync(purchaseToken, (responseCode, token) -> {
            // The token is freed before the destroy check, so a consume that failed can be tried
            // again.
            tokensToBeConsumed.remove(token);
            if (billingClient == null) {
                return;
            }
            if (responseCode == BillingClient.BillingResponse.OK) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // dropping each kept purchase with this token.
                for (Iterator<Purchase> it = this.purchases.iterator(); it.hasNext(); ) {
                    if (token.equals(it.next().getPurchaseToken())) {
                        it.remove();
                    }
                }
                // Consuming the premium purchase makes the stored flag false.
                storePremiumState();
            }
            // Reported for any response code, success or failure.
            billingUpdatesListener.onConsumeFinished(token, responseCode);
        }));
    }

    public void destroy() {
        // endConnection is called only when the client is ready; in every case the client is
        // dropped so later callbacks and requests become no-ops.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * Replaces the kept purchases with the owned in-app ones.
     */
    private void queryPurchases() {
        executeServiceRequest(() -> {
            // This query returns its result directly rather than through a callback.
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
                AppLogger.w("BillingManager queryPurchases failed: %d", result.getResponseCode());
                billingUpdatesListener.onBillingResponseCode(result.getResponseCode());
                return;
            }
            // Cleared only after a successful query, so a failed query leaves the previous
            // purchases in place.
            purchases.clear();
            onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
        });
    }

    private void handlePurchase(Purchase purchase) {
        if (!isValidPurchase(purchase)) {
            AppLogger.w("BillingManager invalid purchase ignored: %s", purchase);
            return;
        }
        // A token already kept is skipped, so a purchase reported both by the query and by the
        // update listener counts once.
        for (Purchase kept : purchases) {
            if (kept.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                return;
            }
        }
        purchases.add(purchase);
    }

    /**
     * A purchase counts when it is signed, belongs to this app, is in the purchased state (0) and
     * has a token. No public key is configured, so the signature itself is not checked.
     */
    private boolean isValidPurchase(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            // Example: JSON without purchaseState yields -1 and fails; JSON that cannot be parsed
            // returns false through the catch.
            return !TextUtils.isEmpty(purchase.getSignature())
                    && activity.getPackageName().equals(json.optString("packageName"))
                    && json.optInt("purchaseState", -1) == 0
                    && !TextUtils.isEmpty(purchase.getPurchaseToken());
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Recomputed from the kept list, so the stored flag and the analytics status follow the
     * current state rather than only the latest update.
     */
    private void storePremiumState() {
        boolean premium = isPremiumPurchased();
        Paper.book().write(PREMIUM_PURCHASED_KEY, premium);
        AppAnalytic.getInstance().setUpgradeStatus(premium);
    }

    /**
     * Requests made after destroy are dropped without any callback.
     */
    private void executeServiceRequest(Runnable request) {
        if (billingClient == null) {
            return;
        }
        if (serviceConnected) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    private void startServiceConnection(final Runnable onSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A setup result arriving after destroy is ignored.
                if (billingClient == null) {
                    return;
                }
                if (responseCode == BillingClient.BillingResponse.OK) {
                    serviceConnected = true;
                    onSuccess.run();
                } else {
                    AppLogger.w("BillingManager setup failed: %d", responseCode);
                    billingUpdatesListener.onBillingResponseCode(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is reset; the next request through executeServiceRequest starts a
                // new connection.
                serviceConnected = false;
            }
        });
    }
}
