/*
 * Plain holder with two public fields: an exception string and payment channels.
 */
package com.ixtefen.sdkunity;

import com.ixtefen.pay.android.data.GGPayment;

import java.util.List;

public class GetPaymentChannelsResult {
  public String exception;
  public List<GGPayment.PaymentChannel> paymentChannels;
}
