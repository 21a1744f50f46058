package com.zalsabex.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * Replacement for the SDK's plugin base: a plugin takes a payload of type P, does its work in
 * executeAction, and publishes a result of type R through GGPluginManager.publishResult.
 */
public abstract class GGPlugin<P, R> {
    public abstract String getId();

    /**
     * The request code of the activity the plugin starts for a result, or null if it starts none.
     */
    public abstract Integer getRequestCode();

    protected abstract void executeAction(Activity activity, P payload);

    public abstract boolean onActivityResult(Activity activity, int resultCode, Intent data);

    public abstract boolean embedInActivity();
}
