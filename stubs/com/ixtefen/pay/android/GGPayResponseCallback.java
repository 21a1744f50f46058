package com.ixtefen.pay.android;

import com.ixtefen.pay.android.data.TransactionInfo;
import com.ixtefen.pay.android.data.TransactionStatus;

/**
 * Replacement for the payment SDK's payment callback.
 */
public interface GGPayResponseCallback {
    void onPaymentProcessed(TransactionStatus status, Exception exception, TransactionInfo transactionInfo);
}
