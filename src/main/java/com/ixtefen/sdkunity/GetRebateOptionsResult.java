/*
 * Plain holder with two public fields: rebate options and an int result.
 */
package com.ixtefen.sdkunity;

import com.ixtefen.pay.android.ndk.RebateOptionItem;

public class GetRebateOptionsResult {
  public RebateOptionItem[] options;
  public int result;
}
