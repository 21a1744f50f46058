package com.zalsabex.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for the SDK's storage, kept in the app's SharedPreferences.
 */
public class SharedPrefStorage implements StorageCache {
    private static final String PREFS_NAME = "zalsabex_sdk_storage";
    private static final String KEY_GGLIVE_SESSION = "gglive_session";

    private final SharedPreferences prefs;

    public SharedPrefStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void saveGGLiveSession(String session) {
        prefs.edit().putString(KEY_GGLIVE_SESSION, session).apply();
    }

    @Override
    public String getGGLiveSession() {
        return prefs.getString(KEY_GGLIVE_SESSION, null);
    }

    @Override
    public void clearGGLiveSession() {
        prefs.edit().remove(KEY_GGLIVE_SESSION).apply();
    }
}
