package com.ixtefen.pay.android.data;

/**
 * Replacement for the payment SDK's transaction states; every error state is at or above
 * CLOSED_WITH_ERROR.
 */
public enum TransactionStatus {
    CLOSED_SUCCESSFULLY(2),
    CLOSED_WITH_ERROR(3);

    private final int value;

    TransactionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
