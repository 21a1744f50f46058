package com.ixtefen.sdkunity;

import com.ixtefen.pay.android.data.GGRedeemResponse;

/**
 * Result code returned with the redeem response; response is null when nothing was redeemed.
 */
public class RedeemResult {
  /**
   * Left null when nothing was redeemed; Gson then leaves the response key out of the JSON.
   */
  public GGRedeemResponse response;
  public int result;
}
