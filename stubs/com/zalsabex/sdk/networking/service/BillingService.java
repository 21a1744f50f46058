package com.zalsabex.sdk.networking.service;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.data.GGRebateItem;
import com.zalsabex.sdk.networking.ResultCode;
import com.zalsabex.sdk.networking.model.CommitResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import bolts.Task;

/**
 * Stand-in for the payment server: it keeps a small catalogue (a Google Play channel and a
 * prepaid card channel, their denominations, one rebate card), credits a committed Play purchase
 * of a SKU it sells and refuses any other, and answers rebate redeems from the catalogue.
 */
public class BillingService {
    private static final String CATALOGUE = "{"
            + "'channels': ["
            + "  {'channelId': 'google_play', 'name': 'Google Play', 'googlePlay': true, 'items': ["
            + "    {'itemId': 'gems_60', 'itemSku': 'gems_60', 'itemName': '60 Gems', 'amount': 60, 'price': '0.99', 'icon': 'gems_60.png'},"
            + "    {'itemId': 'gems_330', 'itemSku': 'gems_330', 'itemName': '330 Gems', 'amount': 330, 'price': '4.99', 'icon': 'gems_330.png', 'promotion': true},"
            + "    {'itemId': 'monthly_card', 'itemSku': 'monthly_card', 'itemName': 'Monthly Card', 'amount': 300, 'price': '4.99', 'icon': 'card.png', 'rebateId': 30}]},"
            + "  {'channelId': 'prepaid_card', 'name': 'Prepaid Card', 'googlePlay': false, 'items': ["
            + "    {'itemId': 'card_100', 'itemSku': 'card_100', 'itemName': '100 Gems', 'amount': 100, 'price': '1.00'}]}],"
            + "'rebates': ["
            + "  {'id': 30, 'name': 'Monthly Card', 'valid': true, 'dailyPoints': 60, 'days': 30}]"
            + "}";

    private static JsonObject catalogue() {
        return new Gson().fromJson(CATALOGUE, JsonObject.class);
    }

    /**
     * Every channel of the catalogue, as new objects each call.
     */
    public static List<GGPayment.PaymentChannel> getPaymentChannels() {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(catalogue().get("channels"), GGPayment.PaymentChannel[].class)));
    }

    public static List<GGRebateItem> getRebateItems() {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(catalogue().get("rebates"), GGRebateItem[].class)));
    }

    public static GGRebateItem getRebateItem(long rebateId) {
        for (GGRebateItem item : getRebateItems()) {
            if (item.getId() == rebateId) {
                return item;
            }
        }
        return null;
    }

    /**
     * The Google Play denomination sold under this SKU, or null.
     */
    public static GGPayment.Denomination findGoogleItem(String sku) {
        for (GGPayment.PaymentChannel channel : getPaymentChannels()) {
            GGPayment.Denomination item = channel.isGooglePlay() ? channel.getDenomination(sku) : null;
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Credits the purchase's item to the role. The stand-in keeps no transaction ledger, so it
     * gives no transaction id (0) and the Play order id stands for the transaction.
     */
    public static Task<CommitResp> commitGooglePayment(Context context, Purchase purchase, int serverId, int roleId) {
        GGPayment.Denomination item = findGoogleItem(purchase.getSku());
        if (item == null) {
            return Task.forResult(new CommitResp(ResultCode.ERR_INVALID_ITEM, "Unknown item: " + purchase.getSku()));
        }
        CommitResp resp = new CommitResp(ResultCode.SUCCESS, "");
        GGRebateItem rebate = getRebateItem(item.getRebateId());
        resp.setCredit(item.getAmount(), 0, item.getItemName(), item.getRebateId(), rebate == null ? 0 : rebate.getDays());
        return Task.forResult(resp);
    }

    /**
     * The server's JSON answer to a redeem: a valid rebate card gives its daily points, any other
     * id a non-zero result.
     */
    public static String redeem(long rebateId) {
        GGRebateItem rebate = getRebateItem(rebateId);
        if (rebate == null || !rebate.isValid()) {
            return "{\"result\": " + ResultCode.ERR_INVALID_ITEM.getCode() + "}";
        }
        return String.format(Locale.ROOT, "{\"result\": 0, \"redeemed\": [{\"rebate_card_id\": %d, \"app_point_amount\": %d,"
                + " \"remaining_days\": %d}], \"total_redeemed\": %d}", rebate.getId(), rebate.getDailyPoints(), rebate.getDays() - 1, rebate.getDailyPoints());
    }
}
