package com.ixtefen.pay.android;

/**
 * Replacement for the payment SDK's error codes.
 */
public enum GGErrorCode {
    SUCCESS(0),
    ERROR(1),
    PAYMENT_GENERAL_ERROR(4001),
    PAYMENT_ERROR_PENDING_TRANSACTION(4002),
    PAYMENT_ERROR_SUBSCRIPTION_BINDING(4003);

    private final int code;

    GGErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
