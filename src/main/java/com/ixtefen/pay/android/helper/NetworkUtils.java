/*
 * Filters payment channels down to those whose isGooglePlay() is true, then picks denominations by
 * rebate id; it also turns a redeem JSON reply into a GGRedeemResponse.
 * parseRebatePaymentChannelList chooses one of three paths by rebateId, and each path starts from
 * filterChannels. The returned lists are new, but the channel objects in them are the caller's
 * own, and setItems is called on them.
 */
package com.ixtefen.pay.android.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsabex.sdk.helper.BBLogger;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.data.GGRebateItem;
import com.ixtefen.pay.android.data.GGRedeemResponse;
import com.ixtefen.pay.android.data.GGRedeemResultItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

  /**
   * Null or 0 gives the normal list, with only denominations that have no rebate. -1 keeps every
   * Google Play channel unchanged. Any other id keeps only denominations tagged with that id.
   * Example: rebateId 5 and a channel with rebate ids 0, 5 and 7 gives that channel with just the
   * 5 denomination when item 5 is valid; otherwise the channel is dropped.
   */
  @NonNull
  public static List<GGPayment.PaymentChannel> parseRebatePaymentChannelList(List<GGPayment.PaymentChannel> paymentChannelList, List<GGRebateItem> rebateItemList, Long rebateId) {
    final List<GGPayment.PaymentChannel> rebatePaymentChannelList;
    // rebateId is a Long and is unboxed by the comparisons, so the null check has to come first.
    if (rebateId != null && rebateId != 0) {
      if (rebateId == -1) {
        // -1 means "see all" options
        rebatePaymentChannelList = filterChannels(paymentChannelList);
      } else {
        List<GGPayment.PaymentChannel> channelList = filterChannels(paymentChannelList);
        rebatePaymentChannelList = new ArrayList<>();
        for (GGPayment.PaymentChannel pc : channelList) {
          List<GGPayment.Denomination> rebateDenominationList = pc.getItems();
          List<GGPayment.Denomination> denominationList = new ArrayList<>();
          if (rebateDenominationList != null) {
            for (GGPayment.Denomination denom : rebateDenominationList) {
              // select denom which contains rebate id and rebate is valid
              if (denom.getRebateId() > 0
                      && (denom.getRebateId() == rebateId.longValue()
                      && isRebateIdValid(denom.getRebateId(), rebateItemList))
                      ) {
                denominationList.add(denom);
              }
            }
          }
          // Channels with no matching denomination are dropped here, while the normal path keeps
          // them with empty lists.
          if (denominationList.size() > 0) {
            pc.setItems(denominationList);
            rebatePaymentChannelList.add(pc);
          }
        }
      }
    } else {
      rebatePaymentChannelList = filterNormalPaymentChannelList(paymentChannelList);
    }
    return rebatePaymentChannelList;
  }

  /**
   * Linear search for an item with this id whose isValid() is true; a null list or no match gives
   * false.
   */
  private static boolean isRebateIdValid(long rebateId, List<GGRebateItem> rebateItemList) {
    boolean isValid = false;
    if (rebateItemList != null) {
      for (GGRebateItem item : rebateItemList) {
        if (item.getId() == rebateId
                && item.isValid()
                ) {
          isValid = true;
          break;
        }
      }
    }
    return isValid;
  }

  /**
   * Keeps only denominations whose rebate id is 0; a channel stays even when none remain, with an
   * empty item list.
   */
  @NonNull
  public static List<GGPayment.PaymentChannel> filterNormalPaymentChannelList(@Nullable List<GGPayment.PaymentChannel> allChannels) {
    List<GGPayment.PaymentChannel> filteredChannels = filterChannels(allChannels);
    List<GGPayment.PaymentChannel> clone = new ArrayList<>();
    for (GGPayment.PaymentChannel channel : filteredChannels) {
      if (isChannelValid(channel)) {
        List<GGPayment.Denomination> denominations = channel.getItems();
        List<GGPayment.Denomination> filtered = new ArrayList<>();
        if (denominations != null) {
          for (GGPayment.Denomination d : denominations) {
            if (d.getRebateId() == 0) {
              filtered.add(d);
            }
          }
        }
        channel.setItems(filtered);
        clone.add(channel);
      }
    }

    return clone;
  }

  /**
   * Null input gives an empty list; null entries and non-Google Play channels are skipped, and
   * input order is kept.
   */
  @NonNull
  public static List<GGPayment.PaymentChannel> filterChannels(@Nullable List<GGPayment.PaymentChannel> allChannels) {
    List<GGPayment.PaymentChannel> filtered = new ArrayList<>();
    if (allChannels != null) {
      for (GGPayment.PaymentChannel channel : allChannels) {
        if (isChannelValid(channel)) {
          filtered.add(channel);
        }
      }
    }
    return filtered;
  }

  private static boolean isChannelValid(@Nullable GGPayment.PaymentChannel channel) {
    return channel != null && channel.isGooglePlay();
  }

  /**
   * Returns null when result is nonzero, or when the JSON is malformed or lacks a required key,
   * because the org.json getters throw JSONException. On result 0, each entry in redeemed becomes
   * one GGRedeemResultItem, then total_redeemed is read.
   */
  @Nullable
  public static GGRedeemResponse parseRedeemResult(String json) {
    try {
      GGRedeemResponse res = new GGRedeemResponse();
      JSONObject data = new JSONObject(json);
      res.result = data.getInt("result");
      if (res.result == 0) {
        res.redeemList = new ArrayList<>();
        JSONArray redeemed = data.getJSONArray("redeemed");
        for (int i = 0; i < redeemed.length(); i++) {
          JSONObject redeem = redeemed.getJSONObject(i);
          GGRedeemResultItem redeemItem = new GGRedeemResultItem(redeem.getLong("rebate_card_id"), redeem.getInt("app_point_amount"), redeem.getInt("remaining_days"));
          res.redeemList.add(redeemItem);
        }
        res.totalRedeemed = data.getInt("total_redeemed");
      } else {
        res = null;
      }
      return res;
    } catch (JSONException e) {
      BBLogger.e(e);
    }
    return null;
  }

}
