package com.zalsabex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixtefen.android.push.PushClient;
import com.ixtefen.pay.android.GGErrorCode;
import com.zalsabex.sdk.facebook.FBPostItem;
import com.zalsabex.sdk.ndk.ShareRet;
import com.zalsabex.sdk.plugin.GGPluginCallback;
import com.zalsabex.sdk.plugin.PluginResult;
import com.zalsabex.sdk.vk.VKPostItem;

/**
 * Stand-in for the sign-in SDK's platform entry point (replacement). Sign-in, share and push have
 * no server here: a login opens its session at once and answers through the callback on the
 * calling thread; each share takes its request as built and answers with a result naming the
 * share and describing what it was given; a push registration is answered by the push stand-in.
 */
public class GGPlatform {
    public interface ShareCallback {
        void onPluginResult(ShareRet result);
    }

    private static GGLoginSession session;
    private static String appId;
    private static String loginTitle;
    private static boolean debugLog;

    public static void initialize(Context context) {
        GGLoginSession.storage = context.getApplicationContext();
    }

    /** Sets the session that the next login opens. */
    public static void initialize(GGLoginSession loginSession) {
        session = loginSession;
    }

    public static void initializeForBind(GGLoginSession bindSession) {
        GGLoginSession.bindSession = bindSession;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setGarenaLoginTitle(String title) {
        loginTitle = title;
    }

    public static void GGSetEnvironment(SDKConstants.GGEnvironment environment) {
        SDKConstants.setEnvironment(environment);
    }

    public static void GGEnableDebugLog() {
        debugLog = true;
    }

    private static void debug(String message) {
        if (debugLog) {
            Log.d("GGPlatform", message);
        }
    }

    /**
     * Opens the session set by initialize(session), or else the stored last one (auto login); with
     * neither, a session without provider that closes with an error.
     */
    public static void login(Activity activity, GGLoginSession.SessionCallback callback) {
        initialize(activity);
        GGLoginSession loginSession = session != null ? session : GGLoginSession.restore();
        session = null;
        if (loginSession == null) {
            loginSession = new GGLoginSession.Builder(activity).setApplicationId(appId).build();
        }
        debug(loginTitle + ": " + loginSession.getSessionProvider());
        loginSession.open(callback, true);
    }

    /** Restores the stored last session as the current one; false when there is none. */
    public static boolean getLastLoginSession(Context context) {
        initialize(context);
        GGLoginSession last = GGLoginSession.restore();
        GGLoginSession.makeCurrent(last);
        return last != null;
    }

    public static void GGGetSessionForBind(Activity activity, GGLoginSession.SessionCallback callback) {
        initialize(activity);
        GGLoginSession bindSession = GGLoginSession.bindSession;
        if (bindSession == null) {
            bindSession = new GGLoginSession.Builder(activity).setApplicationId(appId).build();
        }
        debug("bind " + bindSession.getSessionProvider());
        bindSession.open(callback, false);
    }

    public static void GGResetGuest(Context context) {
        initialize(context);
        GGLoginSession.resetGuest();
    }

    /**
     * A third-party sign-in answers through its app's activity result: a result that is not
     * RESULT_OK closes the session waiting for that request code. False when none waits for it.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (GGLoginSession waiting : new GGLoginSession[]{GGLoginSession.getCurrentSession(), GGLoginSession.bindSession}) {
            if (waiting != null && waiting.waitsFor(requestCode)) {
                if (resultCode != Activity.RESULT_OK) {
                    waiting.close(GGLoginSession.ERROR_CANCELLED);
                }
                return true;
            }
        }
        return false;
    }

    /** Whether the app of that platform (Facebook 3, VK 5) is installed; false for the others. */
    public static boolean GGIsPlatformInstalled(Context context, int platform) {
        String appPackage;
        if (platform == GGLoginSession.SessionProvider.FACEBOOK.getValue()) {
            appPackage = "com.facebook.katana";
        } else if (platform == GGLoginSession.SessionProvider.VK.getValue()) {
            appPackage = "com.vkontakte.android";
        } else {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void GGPushRegister(Context context, PushClient client) {
        debug("push register " + client.appId);
        client.register(context);
    }

    // ---- share stand-ins ----

    private static PluginResult shared(String source, String message) {
        PluginResult result = new PluginResult();
        result.status = 0;
        result.flag = GGErrorCode.SUCCESS.getCode();
        result.source = source;
        result.message = message;
        return result;
    }

    /** What an image share was given: its type as its first bytes tell, and its size. */
    private static String image(byte[] data) {
        if (data == null) {
            return "no image";
        }
        boolean jpeg = data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
        return (jpeg ? "image/jpeg " : "image/unknown ") + data.length + " bytes";
    }

    private static String link(FBPostItem post) {
        return post.name + ": " + post.link + (post.optionalLink == null ? "" : " + " + post.optionalLink);
    }

    public static void GGSendGameToSession(Activity activity, GGTextShare share, GGPluginCallback<PluginResult> callback) {
        callback.onPluginResult(shared("session.game", "scene " + share.scene + ": " + share.title + ", " + image(share.data)));
    }

    public static void GGSendMediaToSession(Activity activity, GGPhotoShare share, GGPluginCallback<PluginResult> callback) {
        callback.onPluginResult(shared("session.media", "scene " + share.scene + ": " + share.mediaTitle));
    }

    public static void GGSendLinkToSession(Activity activity, int scene, String messageSource, String title, String desc,
                                           String caption, String messageExt, String url, ShareCallback callback) {
        ShareRet ret = new ShareRet();
        ret.flag = GGErrorCode.SUCCESS.getCode();
        ret.source = "session.link";
        ret.desc = "scene " + scene + ": " + title + " " + url;
        callback.onPluginResult(ret);
    }

    public static void GGShareToFacebook(Activity activity, FBPostItem post, GGPluginCallback<PluginResult> callback) {
        callback.onPluginResult(shared("facebook.share", link(post) + ", " + image(post.data)));
    }

    public static void GGSendLinkToFacebook(Activity activity, FBPostItem post, GGPluginCallback<PluginResult> callback) {
        callback.onPluginResult(shared("facebook.link", link(post)));
    }

    public static void GGSendRequestInvitationToFacebook(Activity activity, String title, String message,
                                                         GGPluginCallback<PluginResult> callback) {
        callback.onPluginResult(shared("facebook.invite", title + ": " + message));
    }

    public static void GGSendGameRequestToFacebookUser(Activity activity, long fbId, String title, String message,
                                                       String actionType, GGPluginCallback<PluginResult> callback) {
        callback.onPluginResult(shared("facebook.request", actionType + " to " + fbId + ": " + title));
    }

    public static void GGShareToVk(Activity activity, VKPostItem post, GGPluginCallback<PluginResult> callback) {
        callback.onPluginResult(shared("vk.share", post.message + " " + post.link + ", " + image(post.imageData)));
    }
}
