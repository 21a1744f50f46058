package com.ixtefen.pay.android;

import android.app.Activity;
import android.content.Context;

import com.ixtefen.pay.android.data.GGPayment;
import com.zalsabex.sdk.data.Result;

import java.io.Serializable;

import bolts.Continuation;
import bolts.Task;

/**
 * Replacement for the payment SDK's base of a channel's payment handler: the channel it sells
 * from, and the calls every handler answers.
 */
public abstract class GGPayRequestHandler implements Serializable {
    private GGPayment.PaymentChannel paymentChannel;

    public GGPayment.PaymentChannel getPaymentChannel() {
        return paymentChannel;
    }

    public void setPaymentChannel(GGPayment.PaymentChannel paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public abstract Task<Result> startPay(Activity activity, String productId, Continuation<Boolean, Boolean> launchCont);

    public abstract void onDestroy();

    public abstract int getImageResId();

    public abstract String getDisplayName(Context context);
}
