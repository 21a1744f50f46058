package com.ixtefen.pay.android.data;

/**
 * Replacement for the payment SDK's request to redeem a rebate card's points.
 */
public class GGRedeemRequest {
    private final String token;
    private final int serverId;
    private final int roleId;
    private final long rebateId;

    public GGRedeemRequest(String token, int serverId, int roleId, long rebateId) {
        this.token = token;
        this.serverId = serverId;
        this.roleId = roleId;
        this.rebateId = rebateId;
    }

    public long getRebateId() {
        return rebateId;
    }
}
