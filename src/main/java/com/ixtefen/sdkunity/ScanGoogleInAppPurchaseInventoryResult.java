/*
 * Copies the payment SDK's inventory scan results into plain nested objects that IAP posts to
 * Unity. Copy builds one Result per input entry. Each Result takes the error text and success flag
 * and, only when an item is present, its promotion flag, name, amount and sku into an ItemInfo.
 */
package com.ixtefen.sdkunity;

import com.ixtefen.pay.android.GoogleIapInventoryScanCallback;

public class ScanGoogleInAppPurchaseInventoryResult
{
    public Result[] results;

    public void Copy(GoogleIapInventoryScanCallback.Result[] results)
    {
        // A null array leaves results null, while an empty array yields an empty one.
        if (results == null)
        {
            this.results = null;
            return;
        }

        this.results = new Result[results.length];
        for (int i = 0; i < results.length; i++)
        {
            this.results[i] = new Result();
            this.results[i].Copy(results[i]);
        }
    }

    public class Result
    {
        public String error;

        public boolean success;

        public ItemInfo item;
        public void Copy(GoogleIapInventoryScanCallback.Result result)
        {
            error = result.error;
            success = result.success;

            // Without an item, item stays null rather than an empty ItemInfo.
            if (result.item != null)
            {
                item = new ItemInfo();
                item.isPromotion = result.item.isPromotion();
                item.itemName = result.item.getItemName();
                item.amount = result.item.getAmount();
                item.itemSku = result.item.getItemSku();
            }
        }

        public class ItemInfo
        {
            public boolean isPromotion;
            public String itemName;
            public int amount;
            public String itemSku;
        }
    }
}
