package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library 1.x BillingClientStateListener.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

    void onBillingServiceDisconnected();
}
