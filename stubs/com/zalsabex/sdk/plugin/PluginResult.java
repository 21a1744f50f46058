package com.zalsabex.sdk.plugin;

/**
 * Replacement for the SDK's plugin result: the outcome that a plugin or a share service hands to
 * its callback.
 */
public class PluginResult {
    public int status;
    public int flag;
    public String source;
    public String message;
}
