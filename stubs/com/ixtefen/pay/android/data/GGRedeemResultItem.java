package com.ixtefen.pay.android.data;

/**
 * Replacement for the payment SDK's points redeemed from one rebate card.
 */
public class GGRedeemResultItem {
    private final long rebateCardId;
    private final int appPointAmount;
    private final int remainingDays;

    public GGRedeemResultItem(long rebateCardId, int appPointAmount, int remainingDays) {
        this.rebateCardId = rebateCardId;
        this.appPointAmount = appPointAmount;
        this.remainingDays = remainingDays;
    }
}
