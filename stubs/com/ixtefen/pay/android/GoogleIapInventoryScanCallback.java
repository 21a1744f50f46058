package com.ixtefen.pay.android;

import androidx.annotation.NonNull;

import com.ixtefen.pay.android.data.GGPayment;

import java.util.List;

/**
 * Replacement for the payment SDK's callback of a scan of unfinished Play purchases: one Result
 * for each purchase the scan committed, with the catalogue item it bought.
 */
public interface GoogleIapInventoryScanCallback {
    void onResult(@NonNull List<Result> processedItemResults);

    class Result {
        public String error;
        public boolean success;
        public GGPayment.Denomination item;

        public Result(boolean success, String error, GGPayment.Denomination item) {
            this.success = success;
            this.error = error;
            this.item = item;
        }
    }
}
