package com.ixtefen.pay.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.android.billingclient.api.Purchase;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.data.GGRebateItem;
import com.ixtefen.pay.android.data.GGRedeemRequest;
import com.ixtefen.pay.android.data.GGRedeemResponse;
import com.ixtefen.pay.android.data.TransactionInfo;
import com.ixtefen.pay.android.data.TransactionStatus;
import com.ixtefen.pay.android.helper.NetworkUtils;
import com.ixtefen.pay.android.ndk.RebateOptionItem;
import com.zalsabex.sdk.data.Result;
import com.zalsabex.sdk.networking.model.CommitResp;
import com.zalsabex.sdk.networking.service.BillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import bolts.Continuation;
import bolts.Task;

/**
 * Replacement for the payment SDK's platform. Channels, rebate cards and redeems come from the
 * payment server's stand-in (BillingService); a payment runs the Play billing flow of a new
 * GoogleIABPayRequestHandler, and the inventory scan is that handler's consumeAll().
 */
public class GGAndroidPaymentPlatform {
    // The payment in flight, which an activity result for the payment request code reaches.
    private static GoogleIABPayRequestHandler paying;

    public interface GGPaymentOptionsCallback {
        void onResultObtained(List<GGPayment.PaymentChannel> paymentChannels, Exception exception);
    }

    public interface GGGetRebateOptionsCallback {
        void onGetRebateOptions(int result, List<RebateOptionItem> rebateOptionList);
    }

    public interface GGOnRedeemCallback {
        void onRedeemResultObtained(int result, GGRedeemResponse response);
    }

    /**
     * The channels offered for the payment's rebate id: 0 the normal items, -1 all, else that
     * rebate card's items.
     */
    public static void getPaymentChannelList(Activity activity, GGPayment payment, GGPaymentOptionsCallback callback) {
        callback.onResultObtained(offeredChannels(payment), null);
    }

    private static List<GGPayment.PaymentChannel> offeredChannels(GGPayment payment) {
        return NetworkUtils.parseRebatePaymentChannelList(BillingService.getPaymentChannels(), BillingService.getRebateItems(), payment.getRebateId());
    }

    public static void processPaymentWithChannelItem(Activity activity, GGPayment payment, GGPayResponseCallback callback,
                                                     GGPayment.Denomination item, String channelId, int requestCode) {
        GGPayment.PaymentChannel channel = null;
        for (GGPayment.PaymentChannel offered : BillingService.getPaymentChannels()) {
            if (offered.getChannelId().equals(channelId)) {
                channel = offered;
            }
        }
        pay(activity, payment, callback, channel, item);
    }

    /**
     * Buys the first item offered for the payment's rebate id, as the SDK's own picker would
     * when the game names no item.
     */
    public static void processPayment(Activity activity, GGPayment payment, GGPayResponseCallback callback, int requestCode) {
        for (GGPayment.PaymentChannel channel : offeredChannels(payment)) {
            if (!channel.getItems().isEmpty()) {
                pay(activity, payment, callback, channel, channel.getItems().get(0));
                return;
            }
        }
        String message = "No item offered for rebate " + payment.getRebateId();
        callback.onPaymentProcessed(TransactionStatus.CLOSED_WITH_ERROR, new Exception(message),
                new TransactionInfo(TransactionStatus.CLOSED_WITH_ERROR, GGErrorCode.PAYMENT_GENERAL_ERROR.getCode(), message));
    }

    private static void pay(Activity activity, GGPayment payment, final GGPayResponseCallback callback,
                            GGPayment.PaymentChannel channel, final GGPayment.Denomination item) {
        final GoogleIABPayRequestHandler handler = new GoogleIABPayRequestHandler(activity, payment.getServerId(), payment.getRoleId());
        handler.setPaymentChannel(channel);
        paying = handler;
        handler.startPay(activity, item.getItemSku(), new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                if (task.isCancelled()) {
                    throw new CancellationException();
                }
                return task.getResult();
            }
        }).continueWith(new Continuation<Result, Void>() {
            @Override
            public Void then(Task<Result> task) {
                if (paying == handler) {
                    paying = null;
                }
                handler.onDestroy();
                Result result = task.getResult();
                if (result != null && result.isSuccess()) {
                    Map<String, Object> data = result.getData();
                    TransactionInfo info = new TransactionInfo(TransactionStatus.CLOSED_SUCCESSFULLY, GGErrorCode.SUCCESS.getCode(), null);
                    info.setItem((String) data.get("txn_id"), (String) data.get("item_name"), item.getIcon(),
                            (Integer) data.get("app_point_amount"), (Long) data.get("rebate_card_id"), (Integer) data.get("remaining_days"));
                    callback.onPaymentProcessed(TransactionStatus.CLOSED_SUCCESSFULLY, null, info);
                    return null;
                }
                // A flow that ended without a result (not launched, timed out) is a general error.
                GGErrorCode code = result != null ? result.getErrorCode() : GGErrorCode.PAYMENT_GENERAL_ERROR;
                Exception exception = task.getError();
                if (exception == null) {
                    exception = new Exception(result != null ? result.getMessage() : "Payment not completed");
                }
                callback.onPaymentProcessed(TransactionStatus.CLOSED_WITH_ERROR, exception,
                        new TransactionInfo(TransactionStatus.CLOSED_WITH_ERROR, code.getCode(), exception.getMessage()));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Commits and consumes every owned Play purchase not yet finished; one result each.
     */
    public static void scanGoogleInAppPurchaseInventory(Activity activity, String appId, String token, int serverId, int roleId,
                                                        final GoogleIapInventoryScanCallback callback) {
        final GoogleIABPayRequestHandler handler = new GoogleIABPayRequestHandler(activity, serverId, roleId);
        handler.consumeAll().continueWith(new Continuation<List<Pair<Purchase, CommitResp>>, Void>() {
            @Override
            public Void then(Task<List<Pair<Purchase, CommitResp>>> task) {
                handler.onDestroy();
                List<GoogleIapInventoryScanCallback.Result> results = new ArrayList<>();
                if (task.getResult() != null) {
                    for (Pair<Purchase, CommitResp> pair : task.getResult()) {
                        CommitResp resp = pair.second;
                        boolean success = resp != null && !resp.isError();
                        String error = success ? null : resp == null ? "Failed to commit" : resp.getMessage();
                        results.add(new GoogleIapInventoryScanCallback.Result(success, error, BillingService.findGoogleItem(pair.first.getSku())));
                    }
                }
                callback.onResult(results);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void GGGetRebateOptions(Activity activity, int serverId, int roleId, GGGetRebateOptionsCallback callback) {
        List<RebateOptionItem> options = new ArrayList<>();
        for (GGRebateItem item : BillingService.getRebateItems()) {
            if (item.isValid()) {
                options.add(new RebateOptionItem(item.getId(), item.getName(), item.getDailyPoints(), item.getDays()));
            }
        }
        callback.onGetRebateOptions(GGErrorCode.SUCCESS.getCode(), options);
    }

    public static void GGRedeem(Activity activity, GGRedeemRequest request, GGOnRedeemCallback callback) {
        GGRedeemResponse response = NetworkUtils.parseRedeemResult(BillingService.redeem(request.getRebateId()));
        callback.onRedeemResultObtained(response != null ? GGErrorCode.SUCCESS.getCode() : GGErrorCode.PAYMENT_GENERAL_ERROR.getCode(), response);
    }

    /**
     * The payment screen closed: without data the payment in flight was left, so it ends as not
     * completed. The billing flow itself answers through the billing client.
     */
    public static void onActivityResult(Intent data) {
        if (data == null && paying != null) {
            paying.onDestroy();
        }
    }
}
