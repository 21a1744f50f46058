package com.zalsabex.sdk.plugin;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the SDK's plugin host: runs a plugin with its payload and hands what the plugin
 * publishes to that run's callback, on the main thread.
 */
public class GGPluginManager {
    private static final GGPluginManager instance = new GGPluginManager();

    // One pending run per plugin id: a new run of the same plugin replaces the callback.
    private final Map<String, GGPluginCallback<?>> callbacks = new HashMap<>();

    public static GGPluginManager getInstance() {
        return instance;
    }

    public <P, R> void executePlugin(Activity activity, GGPlugin<P, R> plugin, P payload, GGPluginCallback<R> callback) {
        synchronized (callbacks) {
            callbacks.put(plugin.getId(), callback);
        }
        plugin.executeAction(activity, payload);
    }

    @SuppressWarnings("unchecked")
    public <R> void publishResult(final R result, Activity activity, String pluginId) {
        final GGPluginCallback<R> callback;
        synchronized (callbacks) {
            callback = (GGPluginCallback<R>) callbacks.remove(pluginId);
        }
        if (callback == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onPluginResult(result);
            }
        });
    }
}
