package com.zalsabex.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

/**
 * Replacement for the SDK's record of finished purchases, kept in the app's SharedPreferences
 * by purchase token.
 */
public class PayCachePreference {
    private static final String PREFS_NAME = "zalsabex_pay_cache";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void cache(Context context, Purchase purchase) {
        prefs(context).edit().putString(purchase.getPurchaseToken(), purchase.getOrderId()).apply();
    }

    public static boolean hit(Context context, Purchase purchase) {
        return prefs(context).contains(purchase.getPurchaseToken());
    }
}
