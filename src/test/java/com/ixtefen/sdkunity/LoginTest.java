/*
 * Exercises SdkUnity's login flows the way Unity drives them, reading each answer from the last
 * message sent to Unity. Platform 4 gives a guest session, 2 has no provider, and 3 finishes its
 * sign-in through onActivityResult; getLoginRecord is expected to follow the platform of the
 * current login and fall to 0 when that login ends. Each test starts a fresh activity and SDK and
 * clears the stored session. The restart test instead destroys the activity and starts again,
 * checking that a stored session survives.
 */
package com.ixtefen.sdkunity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtefen.android.BaseTokenUpdateReceiver;
import com.obtevan.android.ARAPI;
import com.obtevan.android.ARMainActivity;
import com.obtevan.android.UnityHost;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.SDKConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ARMainActivity activity;
    private SdkUnity sdk;

    @Before
    public void setUp() {
        start();
        GGLoginSession.clearSession();
    }

    /** Starts the app as Unity does: the activity, then SdkUnity with the manifest's app id. */
    private void start() {
        activity = UnityHost.start();
        SdkUnity.SetLog(true, true);
        sdk = new SdkUnity();
        sdk.init(ARAPI.MetaDataGarenaAppId, "key", "push-key", false, true);
    }

    /**
     * Takes the latest message for the method, since one test may log in several times and each
     * login sends its own OnLogin.
     */
    private static JsonObject last(String method) {
        List<String> sent = UnityHost.sent("GarenaMSDK", method);
        assertFalse(method + " not sent", sent.isEmpty());
        return JsonParser.parseString(sent.get(sent.size() - 1)).getAsJsonObject();
    }

    private String guestLogin() {
        sdk.login(4, false);
        return last("OnLogin").get("openID").getAsString();
    }

    @Test
    public void loginSendsGuestSessionAndLoginRecordFollowsIt() {
        assertEquals(0, sdk.getLoginRecord());
        sdk.login(4, false);
        JsonObject rsp = last("OnLogin");
        assertEquals(4, rsp.get("platform").getAsInt());
        assertEquals(0, rsp.get("errCode").getAsInt());
        assertFalse(rsp.get("openID").getAsString().isEmpty());
        // The access token sent to Unity must be the auth token of the new current session.
        assertEquals(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken(), rsp.get("accessToken").getAsString());
        assertEquals(4, sdk.getLoginRecord());
        sdk.logout();
        assertNull(GGLoginSession.getCurrentSession());
        assertEquals(0, sdk.getLoginRecord());
    }

    @Test
    public void failedLoginsSendErrorCodeAndLeaveNoSession() {
        // Platform 2 fails with ERROR_NO_PROVIDER, and the failure message carries no accessToken.
        sdk.login(2, false);
        assertEquals(GGLoginSession.ERROR_NO_PROVIDER, last("OnLogin").get("errCode").getAsInt());
        assertFalse(last("OnLogin").has("accessToken"));
        assertNull(GGLoginSession.getCurrentSession());
        // auto login with nothing stored
        sdk.login(0, true);
        assertEquals(GGLoginSession.ERROR_NO_PROVIDER, last("OnLogin").get("errCode").getAsInt());
        // a cancelled Facebook sign-in result closes the Facebook session; other codes are not its
        sdk.login(3, false);
        assertEquals(3, last("OnLogin").get("platform").getAsInt());
        // Request code 1 is not the sign-in's request code, so the pending session must survive a
        // cancelled result for it.
        SdkUnity.onActivityResult(activity, 1, Activity.RESULT_CANCELED, null);
        assertNotNull(GGLoginSession.getCurrentSession());
        // Only a cancellation carrying the sign-in request code sends ERROR_CANCELLED, clears the
        // session and resets the record to 0.
        SdkUnity.onActivityResult(activity, SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(GGLoginSession.ERROR_CANCELLED, last("OnLogin").get("errCode").getAsInt());
        assertNull(GGLoginSession.getCurrentSession());
        assertEquals(0, sdk.getLoginRecord());
    }

    @Test
    public void autoLoginAfterRestartLogsTheLastSessionBackIn() {
        String openId = guestLogin();
        // Pause, stop and destroy take the activity through the rest of its lifecycle before
        // start() builds a new activity and SDK. Only stored state can carry the session across.
        UnityHost.controller.pause().stop().destroy();
        start();
        // The auto login must bring back the same openID and platform as before the restart.
        sdk.login(4, true);
        JsonObject rsp = last("OnLogin");
        assertEquals(openId, rsp.get("openID").getAsString());
        assertEquals(4, rsp.get("platform").getAsInt());
    }

    @Test
    public void bindSessionSendsThirdPartyTokenAndKeepsTheLogin() {
        String openId = guestLogin();
        // Binding platform 3 sends that platform's own openID and token, while the guest stays the
        // current session.
        sdk.getBindSession(3);
        JsonObject rsp = last("OnGetBindSession");
        assertEquals(3, rsp.get("platform").getAsInt());
        assertNotEquals(openId, rsp.get("openID").getAsString());
        assertFalse(rsp.get("accessToken").getAsString().isEmpty());
        assertEquals(openId, GGLoginSession.getCurrentSession().getOpenId());
    }

    @Test
    public void resetGuestAndClearThirdPartySessionForgetTheirSessions() {
        String guest = guestLogin();
        sdk.logout();
        assertEquals(guest, guestLogin()); // the device keeps its guest
        // Clearing the third-party session leaves the guest login and its record of 4 untouched.
        // resetGuest then ends the session, sets the record to 0, and the next guest login gets a
        // different openID.
        sdk.clearThirdPartySession();
        assertEquals(4, sdk.getLoginRecord());
        sdk.resetGuest();
        assertNull(GGLoginSession.getCurrentSession());
        assertEquals(0, sdk.getLoginRecord());
        assertNotEquals(guest, guestLogin());
        // The reverse holds for platform 5: resetGuest keeps its record, and
        // clearThirdPartySession clears it.
        sdk.login(5, false);
        assertEquals(5, sdk.getLoginRecord());
        sdk.resetGuest();
        assertEquals(5, sdk.getLoginRecord());
        sdk.clearThirdPartySession();
        assertEquals(0, sdk.getLoginRecord());
    }

    @Test
    public void environmentAndInstalledPlatforms() {
        // setEnvirment maps 1 to PRODUCTION and 0 to TEST.
        SdkUnity.setEnvirment(1);
        assertEquals(SDKConstants.GGEnvironment.PRODUCTION, SDKConstants.getEnvironment());
        SdkUnity.setEnvirment(0);
        assertEquals(SDKConstants.GGEnvironment.TEST, SDKConstants.getEnvironment());
        assertFalse(sdk.isPlatformInstalled(3));
        // Installing this package through Robolectric's package manager makes platform 3 count as
        // installed, while platform 5 stays not installed.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertTrue(sdk.isPlatformInstalled(3));
        assertFalse(sdk.isPlatformInstalled(5));
    }

    @Test
    public void registerPushBringsTheTokenToPush() {
        // The registration is only finished after the looper is idled; the last broadcast is then
        // the token update.
        sdk.pushMgr.registerPush(activity);
        UnityHost.idle();
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(100067, update.getIntExtra("app_id", 0));
        // Before any login, the update carries no account.
        assertNull(update.getStringExtra("account"));
        assertEquals(update.getStringExtra(BaseTokenUpdateReceiver.EXTRA_TOKEN), Push.getToken());

        // After a guest login, the update names the guest's openID as account and adds the tags.
        String openId = guestLogin();
        sdk.pushMgr.registerPush(activity);
        UnityHost.idle();
        sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        update = sent.get(sent.size() - 1);
        assertEquals(openId, update.getStringExtra("account"));
        assertEquals("gender:male", update.getStringExtra("tags"));
        assertEquals(update.getStringExtra(BaseTokenUpdateReceiver.EXTRA_TOKEN), Push.getToken());
    }
}
