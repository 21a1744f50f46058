package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.networking.ResultCode;

/**
 * Replacement for the SDK's answer to a purchase commit: what the server credited, or why not.
 */
public class CommitResp {
    private final int resultCode;
    private final String message;
    private int appPointAmount;
    private long currentCommitTxnId;
    private String itemName;
    private long rebateCardId;
    private int remainingDays;

    public CommitResp(ResultCode resultCode, String message) {
        this.resultCode = resultCode.getCode();
        this.message = message;
    }

    public void setCredit(int appPointAmount, long currentCommitTxnId, String itemName, long rebateCardId, int remainingDays) {
        this.appPointAmount = appPointAmount;
        this.currentCommitTxnId = currentCommitTxnId;
        this.itemName = itemName;
        this.rebateCardId = rebateCardId;
        this.remainingDays = remainingDays;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return resultCode != ResultCode.SUCCESS.getCode();
    }

    public int getAppPointAmount() {
        return appPointAmount;
    }

    public long getCurrentCommitTxnId() {
        return currentCommitTxnId;
    }

    public String getItemName() {
        return itemName;
    }

    public long getRebateCardId() {
        return rebateCardId;
    }

    public int getRemainingDays() {
        return remainingDays;
    }
}
