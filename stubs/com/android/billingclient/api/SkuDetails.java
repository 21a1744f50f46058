package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's product description.
 */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
