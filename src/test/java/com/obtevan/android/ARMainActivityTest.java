/*
 * Starts ARMainActivity through UnityHost and checks that the same instance is published to ARAPI,
 * SdkUnity and UnityPlayer, and that the app id is read from the manifest metadata.
 */
package com.obtevan.android;

import com.ixtefen.sdkunity.SdkUnity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ARMainActivityTest {
    @Test
    public void startsAndPublishesItselfWithTheManifestAppId() {
        ARMainActivity activity = UnityHost.start();

        assertSame(activity, ARAPI.MainActivity);
        assertSame(activity, SdkUnity.getGameActivity());
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("100067", ARAPI.MetaDataGarenaAppId);
    }
}
