/*
 * Unlike Play Billing, which binds to the Play Store, this client binds nothing. Setup always
 * reports OK, products come from a bundled JSON catalogue, and no purchase is ever made.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for the Play Billing Library 1.x BillingClient, for a user who owns nothing. Setup
 * succeeds; SKU details come from the catalogue standin-data/billing_catalogue.json (a JSON array
 * of SkuDetails objects); no purchases are owned; a purchase flow ends with USER_CANCELED and no
 * purchase; consume answers ITEM_NOT_OWNED. Callbacks are posted to the main thread.
 */
public class BillingClient {
    private static final String CATALOGUE_FILE = "/standin-data/billing_catalogue.json";

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mainHandler.post(() -> {
            if (!ready) {
                listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            try {
                for (SkuDetails details : readCatalogue()) {
                    if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                        found.add(details);
                    }
                }
            } catch (Exception e) {
                listener.onSkuDetailsResponse(BillingResponse.ERROR, null);
                return;
            }
            listener.onSkuDetailsResponse(BillingResponse.OK, found);
        });
    }

    /** Opens no purchase screen: the flow ends as if the user backed out of it. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        int result = BillingResponse.USER_CANCELED;
        try {
            boolean known = false;
            for (SkuDetails details : readCatalogue()) {
                known |= details.getSku().equals(params.getSku()) && details.getType().equals(params.getSkuType());
            }
            if (!known) {
                result = BillingResponse.ITEM_UNAVAILABLE;
            }
        } catch (Exception e) {
            result = BillingResponse.ERROR;
        }
        final int responseCode = result;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(responseCode, null));
        // For a known SKU this returns OK and then reports USER_CANCELED with null purchases,
        // whereas the real launchBillingFlow opens Google Play's purchase screen.
        return responseCode == BillingResponse.USER_CANCELED ? BillingResponse.OK : responseCode;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(
                ready ? BillingResponse.ITEM_NOT_OWNED : BillingResponse.SERVICE_DISCONNECTED, purchaseToken));
    }

    public Purchase.PurchasesResult queryPurchases(@SkuType String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        // While ready, this always returns an empty list, whereas the real call returns the user's
        // owned purchases.
        return new Purchase.PurchasesResult(BillingResponse.OK, Collections.<Purchase>emptyList());
    }

    private static List<SkuDetails> readCatalogue() throws Exception {
        try (InputStream in = BillingClient.class.getResourceAsStream(CATALOGUE_FILE)) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<SkuDetails> catalogue = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                catalogue.add(new SkuDetails(array.getJSONObject(i).toString()));
            }
            return catalogue;
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }
}
