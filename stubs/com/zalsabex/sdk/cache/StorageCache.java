package com.zalsabex.sdk.cache;

/**
 * Replacement for the SDK's local storage: what the SDK keeps on the device between runs.
 */
public interface StorageCache {
    void saveGGLiveSession(String session);

    String getGGLiveSession();

    void clearGGLiveSession();
}
