package com.obtevan.android;

import com.ixtefen.sdkunity.IAP;
import com.ixtefen.sdkunity.SdkUnity;
import com.ixtefen.sdkunity.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host: Robolectric launches ARMainActivity, a few of the Unity side's
 * calls are played, and what the Unity stand-in is sent is printed. Not part of the test suite;
 * run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        // This starts the activity directly rather than through UnityHost.start, so
        // ARMainActivity's destroying flag is not reset; run this class on its own.
        Robolectric.buildActivity(ARMainActivity.class).setup();

        // The Unity side's calls.
        ARAPI.setUnitySendMessageGameObjectName("ARHost");
        System.out.println("isBatteryCharging() = " + ARAPI.isBatteryCharging());
        System.out.println("getBatteryLevel() = " + ARAPI.getBatteryLevel());
        SdkUnity sdk = new SdkUnity();
        sdk.init(ARAPI.MetaDataGarenaAppId, "app-key", "push-key", false, false);
        sdk.login(4, false);
        System.out.println("getLoginRecord() = " + sdk.getLoginRecord());
        IAP.LoadPaymentOptions(1, 1, "Diamonds", false, 0, false);
        Share.SendLinkToSession(0, "game", "Join me", "A new season", "Play now", "ext", "https://example.com/");
        UnityHost.idle();

        // Prints every "Unity" log entry, whatever the object or method.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity <- " + item.msg);
        }
    }
}
