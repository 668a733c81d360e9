package com.telvodor.taxiexplorer;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants.
 */
public class AppContants {
    /**
     * The one-time in-app product that makes the user premium.
     */
    public static final String PREMIUM_SKU = "taxiexplorer.premium";

    /**
     * The SKUs sold for a billing type: the premium product for in-app, none otherwise.
     */
    public static List<String> getSkuList(@BillingClient.SkuType String billingType) {
        List<String> skuList = new ArrayList<>();
        if (BillingClient.SkuType.INAPP.equals(billingType)) {
            skuList.add(PREMIUM_SKU);
        }
        return skuList;
    }
}
