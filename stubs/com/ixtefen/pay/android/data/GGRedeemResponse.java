package com.ixtefen.pay.android.data;

import java.util.List;

/**
 * Replacement for the payment SDK's redeem answer, as NetworkUtils.parseRedeemResult fills it.
 */
public class GGRedeemResponse {
    public int result;
    public List<GGRedeemResultItem> redeemList;
    public int totalRedeemed;
}
