package com.ixtefen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's token receiver (replacement): takes the token of a token-update
 * broadcast when the broadcast's app key is this receiver's, keeps it and calls onTokenUpdate.
 */
public abstract class BaseTokenUpdateReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN_UPDATE = "com.ixtefen.android.push.TOKEN_UPDATE";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_TOKEN = "token";

    private static String token;

    protected abstract String getPushAppKey();

    /** The last token taken, or null. */
    public static String getToken() {
        return token;
    }

    protected void onTokenUpdate(Context context, String token) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String appKey = getPushAppKey();
        if (appKey != null && appKey.equals(intent.getStringExtra(EXTRA_APP_KEY))) {
            token = intent.getStringExtra(EXTRA_TOKEN);
            onTokenUpdate(context, token);
        }
    }
}
