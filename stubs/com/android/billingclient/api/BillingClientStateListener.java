package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's connection listener.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
