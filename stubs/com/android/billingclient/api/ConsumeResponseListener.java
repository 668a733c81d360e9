package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library 1.x ConsumeResponseListener.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
