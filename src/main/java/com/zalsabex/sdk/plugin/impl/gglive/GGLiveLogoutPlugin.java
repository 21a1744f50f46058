/*
 * Logs out of GGLive by clearing the stored GGLive session from shared-preference storage, wiping
 * every WebView cookie, and then publishing a success result under this plugin's ID. All the work
 * runs directly in executeAction with no activity round trip, which is why onActivityResult and
 * embedInActivity both return false.
 */
package com.zalsabex.sdk.plugin.impl.gglive;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zalsabex.sdk.cache.SharedPrefStorage;
import com.zalsabex.sdk.cache.StorageCache;
import com.zalsabex.sdk.plugin.GGPlugin;
import com.zalsabex.sdk.plugin.GGPluginManager;
import com.zalsabex.sdk.plugin.PluginResult;
import com.ixtefen.pay.android.GGErrorCode;

public class GGLiveLogoutPlugin extends GGPlugin<Void, PluginResult> {
    @Override
    public String getId() {
        return "gglive.logout";
    }

    @Override
    public Integer getRequestCode() {
        return null;
    }

    @Override
    protected void executeAction(Activity activity, Void payload) {
        StorageCache cache = new SharedPrefStorage(activity);
        cache.clearGGLiveSession();
        // Before Lollipop, CookieSyncManager must be created before CookieManager is used. The
        // newer call removes cookies asynchronously, and the null argument means no completion
        // callback is given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(activity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }


        PluginResult result = new PluginResult();
        result.status = 0;
        result.flag = GGErrorCode.SUCCESS.getCode();
        result.source = getId();
        GGPluginManager.getInstance().publishResult(result, activity, getId());
    }

    @Override
    public boolean onActivityResult(Activity ggPluginActivity, int resultCode, Intent data) {
        return false;
    }


    @Override
    public boolean embedInActivity() {
        return false;
    }
}
