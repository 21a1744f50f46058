package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's purchase flow parameters.
 */
public class BillingFlowParams {
    SkuDetails skuDetails;
    String accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        /**
         * The library throws when no SKU details were set; this build accepts it.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
