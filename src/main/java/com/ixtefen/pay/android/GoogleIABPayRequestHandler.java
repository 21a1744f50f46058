/*
 * Runs Google Play in-app purchases for one payment channel: it owns a BillingClient connection,
 * launches the purchase screen for a single product, and turns Play's purchase callbacks into a
 * Result delivered through a Bolts task. startPay stores the requested product id, waits for a
 * connection raced against a timeout, and launches the flow; Play then calls onPurchasesUpdated,
 * which commits each purchase to the backend, consumes or acknowledges it, and lets
 * processPurchased match it to the stored product id to complete payTcs. The connection task
 * connectTcs is shared by every caller and completed by the setup callbacks, while
 * PayCachePreference lets purchases that were already finished be skipped. When the owning
 * FragmentActivity reaches DESTROYED, pending tasks are cancelled and the connection is ended.
 */
package com.ixtefen.pay.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.cache.PayCachePreference;
import com.zalsabex.sdk.data.Result;
import com.zalsabex.sdk.helper.Security;
import com.zalsabex.sdk.networking.ResultCode;
import com.zalsabex.sdk.networking.model.CommitResp;
import com.zalsabex.sdk.networking.service.BillingService;
import com.ixtefen.msdk.R;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public class GoogleIABPayRequestHandler extends GGPayRequestHandler implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "google-iab";
    /**
     * Seconds that connectWithTimeout waits for the billing connection before the timeout task
     * wins the race.
     */
    private static final int TIMEOUT = 10;

    private static final long serialVersionUID = 6154860243536974973L;


    /**
     * Product of the payment in progress; while it is non-empty startPay refuses new products, and
     * processPurchased clears it once a purchase with a matching SKU arrives.
     */
    private String productId;
    /**
     * Both must be non-null for doCommit to call the backend; otherwise the commit result is null,
     * so a matching purchase ends in a "Failed to commit" error and is neither consumed nor
     * acknowledged.
     */
    private Integer serverId, roleId;

    /**
     * The transient fields are left out of Java serialization; of this class's own fields only
     * productId, serverId and roleId are written.
     */
    private transient BillingClient playStoreBillingClient;
    /**
     * Connection task shared by every caller; a pending one is reused, and a completed one is
     * replaced on the next connect or setup callback.
     */
    private transient TaskCompletionSource<Boolean> connectTcs;
    /**
     * Outcome of the current startPay, completed by onPurchaseFinished, complain, the failure
     * branch in startPay, or cancellation in onDestroy.
     */
    private transient TaskCompletionSource<Result> payTcs;
    private transient Context context;
    /**
     * Kept in a field so the observer can remove itself once the activity is destroyed.
     */
    private transient LifecycleObserver lifecycleObserver;

    /**
     * With no server or role id, doCommit resolves to null for every purchase.
     */
    GoogleIABPayRequestHandler(Context context) {
        this(context, null, null);
    }

    /**
     * Registers the release observer before connecting; the connection starts at once, so this
     * must run on the UI thread like startDataSourceConnections.
     */
    GoogleIABPayRequestHandler(Context context, Integer serverId, Integer roleId) {
        this.context = context;
        this.serverId = serverId;
        this.roleId = roleId;
        addReleaseObserver(context);
        startDataSourceConnections();
    }

    @SuppressLint("RestrictedApi")
    private void addReleaseObserver(Context context) {
        // Only a FragmentActivity context gets automatic release; for any other context onDestroy
        // is not triggered here.
        if (context instanceof FragmentActivity) {
            final FragmentActivity activity = (FragmentActivity) context;
            lifecycleObserver = new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    Log.d(TAG, "onStateChanged: " + event);
                    // Checks the lifecycle's current state rather than the event, so any event
                    // delivered after destruction also triggers the release.
                    if (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        Log.d(TAG, "Activity is destroyed, start to release resource.");
                        // The observer detaches and clears the field before onDestroy, so the
                        // release runs once even if more events arrive.
                        activity.getLifecycle().removeObserver(lifecycleObserver);
                        lifecycleObserver = null;
                        onDestroy();
                    }
                }
            };
            activity.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    @UiThread
    private void startDataSourceConnections() {
        Log.d(TAG, "startDataSourceConnections");
        //Start setup. This is asynchronous and the specified listener will be called once setup completes.
        playStoreBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        // The client is built with pending purchases enabled, so a purchase can arrive in the
        // PENDING state, which processPurchased reports as a pending-transaction error; the
        // connection outcome arrives in onBillingSetupFinished.
        connectToPlayBillingService();
    }

    /**
     * A still-pending connectTcs is returned as is, so repeated calls do not start parallel
     * connections. Otherwise a new source is made: it resolves true at once if the client is
     * ready, or waits for setConnectionResult after startConnection.
     */
    @UiThread
    @NonNull
    private Task<Boolean> connectToPlayBillingService() {
        Log.d(TAG, "connectToPlayBillingService");
        if (connectTcs != null && !connectTcs.getTask().isCompleted()) {
            return connectTcs.getTask();
        }
        connectTcs = new TaskCompletionSource<>();
        if (!playStoreBillingClient.isReady()) {
            playStoreBillingClient.startConnection(this);
        } else {
            connectTcs.setResult(true);
        }
        return connectTcs.getTask();
    }

    @UiThread
    @NonNull
    private Task<Boolean> connectWithTimeout() {
        // Races the shared connection task against a timeout task and turns whichever finishes
        // first into a Boolean task that succeeds only with true, so later onSuccessTask steps run
        // only on a live connection.
        final CancellationTokenSource timeoutCts = new CancellationTokenSource();
        List<Task<Boolean>> tasks = Arrays.asList(
                Utils.newTimeoutTask(TIMEOUT, TimeUnit.SECONDS, timeoutCts),
                connectToPlayBillingService()
        );
        return Task.whenAnyResult(tasks)
                .continueWith(new Continuation<Task<Boolean>, Boolean>() {
                    @Override
                    public Boolean then(Task<Task<Boolean>> t) throws Exception {
                        // Cancels the timeout's token as soon as either task finishes; the
                        // winner's outcome is then checked whether it came from the timeout or the
                        // connection.
                        timeoutCts.cancel();
                        Task<Boolean> task = t.getResult();
                        if (task.isFaulted()) {
                            Log.d(TAG, "Failed to build connection: " + task.getError());
                            // Rethrowing makes the returned task fault, so startPay, consumeAll
                            // and querySkuDetails skip their success steps.
                            throw task.getError();
                        }
                        if (task.isCancelled()) {
                            Log.d(TAG, "Cancelled");
                            throw new CancellationException();
                        }
                        boolean connected = task.getResult();
                        // A false result, as set for BILLING_UNAVAILABLE, becomes a "Disconnected"
                        // error rather than a false value.
                        if (!connected) {
                            throw new Exception("Disconnected");
                        }
                        return true;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    @UiThread
    public void onBillingSetupFinished(BillingResult result) {
        // OK resolves the connection with true, BILLING_UNAVAILABLE with false, and any other code
        // faults it with Play's debug message as the error text.
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onBillingSetupFinished successfully");
            setConnectionResult(true, null);
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Log.d(TAG, result.getDebugMessage());
            setConnectionResult(false, null);
        } else {
            Log.d(TAG, result.getDebugMessage());
            setConnectionResult(false, new Exception(result.getDebugMessage()));
        }
    }

    @UiThread
    private void setConnectionResult(boolean result, @Nullable Exception e) {
        // A Bolts source that is already completed throws when set again, so a callback arriving
        // after an earlier result gets a fresh source. connectTcs is non-null here because
        // connectToPlayBillingService creates it before calling startConnection.
        if (connectTcs.getTask().isCompleted()) {
            connectTcs = new TaskCompletionSource<>();
        }
        if (e != null) {
            connectTcs.setError(e);
        } else {
            connectTcs.setResult(result);
        }
    }

    @Override
    @UiThread
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Reconnects immediately; if this connection is still pending, the next connectWithTimeout
        // waits on it.
        connectToPlayBillingService();
    }

    @Override
    @UiThread
    public Task<Result> startPay(final Activity activity, @NonNull final String productId, Continuation<Boolean, Boolean> launchCont) {
        // A second call while a payment is pending returns the same task, and its productId and
        // launchCont are ignored.
        if (payTcs != null && !payTcs.getTask().isCompleted()) {
            return payTcs.getTask();
        }
        payTcs = new TaskCompletionSource<>();
        // A productId left over from a flow that processPurchased never matched blocks new
        // products; the fresh payTcs is failed at once.
        if (!TextUtils.isEmpty(this.productId)) {
            payTcs.setError(new Exception("Processing another product."));
            return payTcs.getTask();
        }
        // Stored before connecting so processPurchased can match the SKU Play reports back against
        // it.
        this.productId = productId;
        return connectWithTimeout()
                .onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<Boolean> task) {
                        return launchBillingFlow(activity, productId);
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(launchCont, Task.UI_THREAD_EXECUTOR)
                .continueWithTask(new Continuation<Boolean, Task<Result>>() {
                    @Override
                    public Task<Result> then(Task<Boolean> task) {
                        // If connecting or launching failed, or the caller's launchCont returned
                        // false, payTcs is failed with the chain's error. Otherwise it stays
                        // pending until onPurchasesUpdated, complain or onDestroy completes it.
                        if (task.isFaulted() || task.isCancelled() || !task.getResult()) {
                            payTcs.trySetError(task.getError());
                        }
                        return payTcs.getTask();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<Boolean> launchBillingFlow(final Activity activity, @NonNull String productId) {
        // Resolves true once Play's purchase screen has been launched, and false for an empty id,
        // a failed or unexpected detail lookup, or a failed launch; it does not fault on billing
        // errors.
        final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
        if (TextUtils.isEmpty(productId)) {
            tcs.setResult(false);
            return tcs.getTask();
        }
        final String sku;
        // Product id "9999" is sent to Play as the static test SKU "android.test.purchased";
        // processPurchased maps it back when matching.
        if (productId.equals("9999")) {
            sku = "android.test.purchased";
        } else {
            sku = productId;
        }
        // The subscription check picks the SKU type; if it faults or is cancelled, the lookup
        // falls back to INAPP.
        isSubscription(sku).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                String type = BillingClient.SkuType.INAPP;
                if (!task.isFaulted() && !task.isCancelled() && task.getResult()) {
                    type = BillingClient.SkuType.SUBS;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(type).build();
                playStoreBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult query, List<SkuDetails> skuDetailsList) {
                        int responseCode = query.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // Exactly one detail is expected for the single SKU asked for; an
                            // empty or longer list fails the launch.
                            if (skuDetailsList == null || skuDetailsList.size() != 1) {
                                Log.e(TAG, query.getDebugMessage());
                                tcs.setResult(false);
                                return;
                            }
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            BillingFlowParams.Builder purchaseParamsBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
                            final GGLoginSession session = GGLoginSession.getCurrentSession();
                            // With a signed-in session, Play receives only the MD5 of open id plus
                            // package name as the account id, and the raw key is logged only in
                            // the TEST environment.
                            if (session != null && !TextUtils.isEmpty(session.getOpenId())) {
                                String originalKey = session.getOpenId() + context.getPackageName();
                                String keyMd5 = Security.md5(originalKey);
                                if (SDKConstants.getEnvironment() == SDKConstants.GGEnvironment.TEST) {
                                    Log.d(TAG, "Original key: " + originalKey + ", Account ID: " + keyMd5);
                                }
                                purchaseParamsBuilder.setAccountId(keyMd5);
                            }
                            //Launch the billing flow
                            BillingResult res = playStoreBillingClient.launchBillingFlow(activity, purchaseParamsBuilder.build());
                            // OK only means the purchase screen was shown; the purchase itself is
                            // reported later through onPurchasesUpdated.
                            if (res.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                tcs.setResult(true);
                                return;
                            }
                        } else {
                            Log.e(TAG, query.getDebugMessage());
                        }
                        tcs.setResult(false);
                    }
                });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        return tcs.getTask();
    }

    @Override
    @UiThread
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> list) {
        int responseCode = result.getResponseCode();
        // The set removes duplicate purchases before each is committed and finished;
        // processPurchased then settles payTcs from the results.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Set<Purchase> set = new HashSet<>(list);
            processPurchases(set).continueWith(processPurchased(), Task.UI_THREAD_EXECUTOR);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //item already owned? call queryPurchases to verify and process all such items
            Log.d(TAG, result.getDebugMessage());
            // Re-reads every owned purchase so an earlier one of the same SKU that was not
            // finished gets committed and consumed; processPurchased then matches it by SKU.
            queryPurchasesAsync().continueWith(processPurchased(), Task.UI_THREAD_EXECUTOR);
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            // Starts a reconnect but still fails the current payment with a generic error.
            connectToPlayBillingService();
            complain("Error Recd.", GGErrorCode.ERROR);
        } else {
            // Every other code, a user cancel included, fails the payment with a generic error;
            // productId is not cleared on this path.
            Log.i(TAG, result.getDebugMessage());
            complain("Error Recd.", GGErrorCode.ERROR);
        }
    }

    private Task<List<Pair<Purchase, CommitResp>>> queryPurchasesAsync() {
        Log.d(TAG, "queryPurchasesAsync called");
        // The set merges one-time and subscription purchases without duplicates; subscriptions are
        // asked for only when the device supports them.
        Set<Purchase> purchasesResult = new HashSet<>();
        Purchase.PurchasesResult result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getPurchasesList() != null) {
            purchasesResult.addAll(result.getPurchasesList());
        }
        if (isSubscriptionSupported()) {
            result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (result.getPurchasesList() != null) {
                purchasesResult.addAll(result.getPurchasesList());
            }
        }
        return processPurchases(purchasesResult);
    }

    private Task<List<Pair<Purchase, CommitResp>>> processPurchases(final Collection<Purchase> purchasesResult) {
        // Purchases that PayCachePreference already holds are skipped; the others run through
        // processPurchase together, and their pairs are collected in loop order once all finish.
        // Example: three owned purchases with one cached give a two-element list, and an empty
        // list makes processPurchased report a general error.
        final ArrayList<Task<Pair<Purchase, CommitResp>>> tasks = new ArrayList<>();
        for (Purchase purchase : purchasesResult) {
            if (!PayCachePreference.hit(context, purchase)) {
                tasks.add(processPurchase(purchase));
            }
        }
        return Task.whenAll(tasks).continueWith(new Continuation<Void, List<Pair<Purchase, CommitResp>>>() {
            @Override
            public List<Pair<Purchase, CommitResp>> then(Task<Void> result) {
                List<Pair<Purchase, CommitResp>> res = new ArrayList<>();
                for (Task<Pair<Purchase, CommitResp>> task : tasks) {
                    Pair<Purchase, CommitResp> item = task.getResult();
                    res.add(item);
                }
                return res;
            }
        });
    }

    private Task<Pair<Purchase, CommitResp>> processPurchase(@NonNull final Purchase purchase) {
        // Commits first, then only a PURCHASED purchase with a successful commit is acknowledged
        // as a subscription or consumed as a one-time item. The pair (purchase, commit result) is
        // returned whatever that step yields, and the purchase is cached only when it returns
        // true, so a failed consume leaves it to be processed again on a later query.
        return doCommit(purchase).continueWithTask(new Continuation<CommitResp, Task<Pair<Purchase, CommitResp>>>() {
            @Override
            public Task<Pair<Purchase, CommitResp>> then(Task<CommitResp> task) {
                // May be null, because doCommit maps a failed or skipped commit to null; committed
                // below guards for that.
                CommitResp commitResp = task.getResult();
                Task<Pair<Purchase, CommitResp>> result = Task.forResult(new Pair<>(purchase, commitResp));
                boolean isPurchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                boolean committed = commitResp != null && !commitResp.isError();
                if (isPurchased && committed) {
                    result = isSubscription(purchase).continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
                        @Override
                        public Task<Boolean> then(Task<Boolean> task) {
                            boolean isSub = !task.isFaulted() && !task.isCancelled() && task.getResult();
                            if (isSub) {
                                return doAcknowledge(purchase);
                            } else {
                                return doConsume(purchase);
                            }
                        }
                    }).continueWithTask(new Continuation<Boolean, Task<Pair<Purchase, CommitResp>>>() {
                        @Override
                        public Task<Pair<Purchase, CommitResp>> then(Task<Boolean> task) {
                            if (!task.isFaulted() && !task.isCancelled() && task.isCompleted() && task.getResult() && !commitResp.isError()) {
                                PayCachePreference.cache(context, purchase);
                            }
                            return Task.forResult(new Pair<>(purchase, commitResp));
                        }
                    });
                }
                return result;
            }
        });
    }

    /**
     * Calls the backend only when both server and role ids are set; a fault or cancellation
     * becomes null, so callers treat every failure the same as not committed.
     */
    private Task<CommitResp> doCommit(Purchase purchase) {
        if (serverId != null && roleId != null) {
            return BillingService
                    .commitGooglePayment(context, purchase, serverId, roleId)
                    .continueWith(new Continuation<CommitResp, CommitResp>() {
                        @Override
                        public CommitResp then(Task<CommitResp> task) {
                            return task.isFaulted() || task.isCancelled() ? null : task.getResult();
                        }
                    });
        }
        return Task.forResult(null);
    }

    /**
     * Consuming a one-time product lets it be bought again; a non-OK response resolves false
     * rather than faulting.
     */
    private Task<Boolean> doConsume(Purchase purchase) {
        final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        playStoreBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    tcs.setResult(true);
                } else {
                    Log.w(TAG, "Consume response is: " + result.getDebugMessage());
                    tcs.setResult(false);
                }
            }
        });
        return tcs.getTask();
    }

    private Task<Boolean> doAcknowledge(Purchase purchase) {
        final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
        // An already acknowledged subscription resolves true without a call, so processPurchase
        // still caches it.
        if (purchase.isAcknowledged()) {
            tcs.setResult(true);
            return tcs.getTask();
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    tcs.setResult(true);
                } else {
                    Log.w(TAG, "Acknowledge response is: " + result.getDebugMessage());
                    tcs.setResult(false);
                }
            }
        });
        return tcs.getTask();
    }

    private Continuation<List<Pair<Purchase, CommitResp>>, List<Pair<Purchase, CommitResp>>> processPurchased() {
        // Looks for the pair whose SKU matches productId, or the test SKU when productId is
        // "9999", and settles payTcs from the first match. The checks run in order: subscription
        // binding error, missing or failed commit, pending state, any state other than PURCHASED,
        // and only then success; with no match the payment fails with a general error.
        return new Continuation<List<Pair<Purchase, CommitResp>>, List<Pair<Purchase, CommitResp>>>() {
            @UiThread
            @Override
            public List<Pair<Purchase, CommitResp>> then(Task<List<Pair<Purchase, CommitResp>>> task) {
                // A faulted or empty result fails the payment without clearing productId.
                if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                    complain("", GGErrorCode.PAYMENT_GENERAL_ERROR);
                    return null;
                }
                List<Pair<Purchase, CommitResp>> res = task.getResult();
                for (Pair<Purchase, CommitResp> pair : res) {
                    Purchase purchase = pair.first;
                    CommitResp commitResp = pair.second;
                    // After productId has been cleared, equals(null) is false, so a later batch
                    // cannot match again.
                    boolean checked = purchase.getSku().equals(productId);
                    boolean isTest = "android.test.purchased".equals(purchase.getSku()) && "9999".equals(productId);
                    if (checked || isTest) {
                        // Cleared before the outcome checks, so every matched outcome, failure
                        // included, frees startPay for the next product.
                        productId = null;
                        if (commitResp != null && ResultCode.ERR_SUBS_BINDING.getCode() == commitResp.getResultCode()) {
                            complain(commitResp.getMessage(), GGErrorCode.PAYMENT_ERROR_SUBSCRIPTION_BINDING);
                            return null;
                        }
                        if (commitResp == null || commitResp.isError()) {
                            String message = "Failed to commit";
                            if (commitResp != null) {
                                message = commitResp.getMessage();
                            }
                            complain(message, GGErrorCode.PAYMENT_GENERAL_ERROR);
                            return null;
                        }
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            complain("Pending transaction", GGErrorCode.PAYMENT_ERROR_PENDING_TRANSACTION);
                            return null;
                        }
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            complain("Purchase state is incorrect.", GGErrorCode.PAYMENT_GENERAL_ERROR);
                            return null;
                        }
                        onPurchaseFinished(purchase, commitResp);
                        return null;
                    }
                }
                complain("", GGErrorCode.PAYMENT_GENERAL_ERROR);
                return null;
            }
        };
    }


    @UiThread
    private void onPurchaseFinished(Purchase purchase, CommitResp commitResp) {
        // Intent extras are used to build a Bundle that is turned into the success result's map.
        // The transaction id falls back to Play's order id when the backend returns 0; for
        // example, 0 gives the order id and 12345 gives "12345".
        Intent result = new Intent();
        result.putExtra("app_point_amount", commitResp.getAppPointAmount());
        if (commitResp.getCurrentCommitTxnId() == 0) {
            result.putExtra("txn_id", purchase.getOrderId());
        } else {
            result.putExtra("txn_id", String.valueOf(commitResp.getCurrentCommitTxnId()));
        }
        result.putExtra("item_name", commitResp.getItemName());
        result.putExtra("rebate_card_id", commitResp.getRebateCardId());
        result.putExtra("remaining_days", commitResp.getRemainingDays());
        if (payTcs != null) {
            payTcs.trySetResult(Result.createSuccessResult(null, Utils.convertBundleToMap(result.getExtras())));
        }
    }

    private void complain(String message, GGErrorCode code) {
        // Failures are delivered as a successful task holding an error Result, not as a faulted
        // task. trySetResult does nothing once payTcs is completed, which is logged as a wrong
        // state, and with no startPay yet nothing is reported.
        if (payTcs != null) {
            if (payTcs.getTask().isCompleted()) {
                Log.w(TAG, "Wrong state.");
            }
            payTcs.trySetResult(Result.createErrorResult(null, code, message));
        }
    }

    Task<List<Pair<Purchase, CommitResp>>> consumeAll() {
        // Connects, then re-reads and processes every owned purchase; payTcs is not touched, and
        // the caller receives the pairs directly.
        Task<List<Pair<Purchase, CommitResp>>> result = connectWithTimeout()
                .onSuccessTask(new Continuation<Boolean, Task<List<Pair<Purchase, CommitResp>>>>() {
                    @Override
                    public Task<List<Pair<Purchase, CommitResp>>> then(Task<Boolean> task) {
                        return queryPurchasesAsync();
                    }
                });
        return result;
    }

    Task<List<SkuDetails>> querySkuDetails(List<String> normalIds, List<String> subscriptionIds) {
        // Asks Play for one-time and subscription details in parallel once connected, and joins
        // the lists with one-time items first. The result is null when the combined task faulted
        // or was cancelled.
        return connectWithTimeout()
                .onSuccessTask(new Continuation<Boolean, Task<List<SkuDetails>>>() {
                    @Override
                    public Task<List<SkuDetails>> then(Task<Boolean> task) {
                        return Task.whenAllResult(
                                Arrays.asList(
                                        querySkuDetails(BillingClient.SkuType.INAPP, normalIds),
                                        querySkuDetails(BillingClient.SkuType.SUBS, subscriptionIds)
                                )
                        ).continueWith(new Continuation<List<List<SkuDetails>>, List<SkuDetails>>() {
                            @Override
                            public List<SkuDetails> then(Task<List<List<SkuDetails>>> task) {
                                List<SkuDetails> skuList = null;
                                if (!task.isFaulted() && !task.isCancelled() && task.getResult() != null) {
                                    List<List<SkuDetails>> result = task.getResult();
                                    skuList = new ArrayList<>();
                                    for (List<SkuDetails> item : result) {
                                        skuList.addAll(item);
                                    }
                                }
                                return skuList;
                            }
                        });
                    }
                });
    }

    private Task<List<SkuDetails>> querySkuDetails(final String type, List<String> skuIds) {
        // A non-OK response resolves to null instead of faulting; on OK, Play's list is passed
        // through as is.
        final TaskCompletionSource<List<SkuDetails>> tcs = new TaskCompletionSource<>();
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(type).build();
        playStoreBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    tcs.setResult(skuDetailsList);
                } else {
                    Log.e(TAG, result.getDebugMessage());
                    tcs.setResult(null);
                }
            }
        });
        return tcs.getTask();
    }

    private void endDataSourceConnections() {
        Log.d(TAG, "endDataSourceConnections");
        //close the billing client connection
        playStoreBillingClient.endConnection();
    }

    @Override
    public void onDestroy() {
        // Only tasks still pending are cancelled, so their waiters finish as cancelled; completed
        // tasks keep their results, and the client connection is then ended.
        if (connectTcs != null) {
            connectTcs.trySetCancelled();
        }
        if (payTcs != null) {
            payTcs.trySetCancelled();
        }
        endDataSourceConnections();
    }

    private Task<Boolean> isSubscription(Purchase purchase) {
        // A null purchase counts as not a subscription.
        return purchase == null ? Task.forResult(false) : isSubscription(purchase.getSku());
    }

    private Task<Boolean> isSubscription(final String productId) {
        // Test ids count as one-time items; then the channel's denomination setting decides;
        // failing both, Play is asked for subscription details of this one id. Example: a product
        // missing from the channel is a subscription only if Play returns a detail with that same
        // SKU, and any failure or null list gives false.
        GGPayment.PaymentChannel channel = getPaymentChannel();
        if ("9999".equals(productId) || "android.test.purchased".equals(productId)) {
            return Task.forResult(false);
        } else if (channel != null) {
            GGPayment.Denomination item = channel.getDenomination(productId);
            if (item != null) {
                return Task.forResult(item.isSubscription());
            }
        }
        return querySkuDetails(BillingClient.SkuType.SUBS, Collections.singletonList(productId))
                .continueWith(new Continuation<List<SkuDetails>, Boolean>() {
                    @Override
                    public Boolean then(Task<List<SkuDetails>> task) {
                        if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                            return false;
                        }
                        List<SkuDetails> result = task.getResult();
                        for (SkuDetails item : result) {
                            if (productId.equals(item.getSku())) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }

    @UiThread
    private boolean isSubscriptionSupported() {
        boolean succeeded = false;
        // A non-OK answer is logged and treated as unsupported, so queryPurchasesAsync then reads
        // one-time purchases only.
        BillingResult result = playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            succeeded = true;
        } else {
            Log.w(TAG, "isSubscriptionSupported() error: " + result.getDebugMessage());
        }
        return succeeded;
    }

    @Override
    public int getImageResId() {
        // Icon and localized label for this payment channel, read from the SDK's own resources.
        return R.drawable.msdk_googleplay_icon;
    }

    @Nullable
    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.text_google_in_app_purchases);
    }

}
