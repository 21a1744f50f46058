package com.zalsabex.sdk.plugin;

/**
 * Replacement for the SDK's plugin callback: receives what a plugin run publishes.
 */
public interface GGPluginCallback<T> {
    void onPluginResult(T result);
}
