package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's product query listener.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
