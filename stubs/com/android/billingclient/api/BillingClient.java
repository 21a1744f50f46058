package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Stand-in for the Play Billing Library's client and for the Play Store behind it. It connects,
 * describes any asked SKU as an in-app product (it sells no subscriptions), and answers every
 * billing flow as cancelled by the user: nothing is paid. Only a test's own call to
 * queuePaidPurchase makes the next flow return a paid purchase, which the store then owns until
 * it is consumed. Answers arrive on the main thread, as the library delivers them.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    // The store's side, shared by every client as the store keeps it for the account: purchases
    // owned and not yet consumed, and the order ids of paid purchases a test queued.
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Queue<String> paidOrderIds = new ArrayDeque<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test-only: the next billing flow is paid, with this order id, instead of cancelled.
     */
    public static void queuePaidPurchase(String orderId) {
        paidOrderIds.add(orderId);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds with OK and onBillingServiceDisconnected is never called, whereas the
     * library can report a failed setup or a lost connection through this listener.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * These are fixed answers, not the device's: any feature other than subscriptions, even an
     * unknown name, gives OK here, while the library asks the installed store.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "No subscriptions in this store");
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.type)) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * The activity and the account id are ignored and no purchase screen is shown, whereas the
     * library opens the purchase screen over the given activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        final String orderId = paidOrderIds.poll();
        final String sku = params.skuDetails.getSku();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (orderId == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                    return;
                }
                Purchase purchase = new Purchase(sku, orderId, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED);
                owned.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            list.addAll(owned);
        }
        return new Purchase.PurchasesResult(list);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = findOwned(params.purchaseToken);
                owned.remove(purchase);
                responseListener.onConsumeResponse(result(purchase), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = findOwned(params.purchaseToken);
                if (purchase != null) {
                    purchase.acknowledged = true;
                }
                responseListener.onAcknowledgePurchaseResponse(result(purchase));
            }
        });
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(Purchase ownedPurchase) {
        if (ownedPurchase == null) {
            return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing, and build() below checks nothing, whereas the library's build() throws
         * when pending purchases were not enabled or no listener was set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
