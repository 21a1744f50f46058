package com.ixtefen.pay.android.data;

/**
 * Replacement for the payment SDK's account of a finished transaction.
 */
public class TransactionInfo {
    public enum PaymentResultCode {
        SUCCESS(0),
        FAILED(1);

        private final int value;

        PaymentResultCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private int errorCode;
    private TransactionStatus transactionStatus;
    private PaymentResultCode resultCode;
    private String transactionId;
    private String name;
    private String icon;
    private int appPoints;
    private long rebateId;
    private int remainingDays;
    private String transactionError;

    public TransactionInfo(TransactionStatus transactionStatus, int errorCode, String transactionError) {
        this.transactionStatus = transactionStatus;
        this.resultCode = transactionStatus == TransactionStatus.CLOSED_SUCCESSFULLY ? PaymentResultCode.SUCCESS : PaymentResultCode.FAILED;
        this.errorCode = errorCode;
        this.transactionError = transactionError;
    }

    public void setItem(String transactionId, String name, String icon, int appPoints, long rebateId, int remainingDays) {
        this.transactionId = transactionId;
        this.name = name;
        this.icon = icon;
        this.appPoints = appPoints;
        this.rebateId = rebateId;
        this.remainingDays = remainingDays;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public PaymentResultCode getResultCode() {
        return resultCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getAppPoints() {
        return appPoints;
    }

    public long getRebateId() {
        return rebateId;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public String getTransactionError() {
        return transactionError;
    }
}
