package com.zalsabex.sdk.helper;

import android.util.Log;

/**
 * Replacement for the SDK's logger: writes to the Android log under the tag "BBLogger".
 */
public class BBLogger {
    private static final String TAG = "BBLogger";

    public static void e(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
