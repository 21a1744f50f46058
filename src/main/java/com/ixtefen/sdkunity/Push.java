/*
 * Registers the device for push with the app id and push key stored on SdkUnity, and supplies that
 * key to the base token receiver. The account and tag are attached only when a login session has a
 * token available; otherwise registration proceeds without them.
 */
package com.ixtefen.sdkunity;

import android.app.Activity;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SessionStatus;
import com.ixtefen.android.BaseTokenUpdateReceiver;
import com.ixtefen.android.push.PushClient;

public class Push extends BaseTokenUpdateReceiver
{

	@Override
	protected String getPushAppKey()
	{
		return SdkUnity.pushAppKey;
	}

	public void registerPush( Activity activity )
	{
		PushClient.PushRequestBuilder builder = new PushClient.PushRequestBuilder();
		// Integer.valueOf throws NumberFormatException unless init has stored a numeric appId.
		builder.setAppId( Integer.valueOf( SdkUnity.appId )).setAppKey( SdkUnity.pushAppKey );

		GGLoginSession currentSession = GGLoginSession.getCurrentSession();

		if ( currentSession != null && currentSession.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE )
		{
			builder.setAccount( currentSession.getOpenId() ).setTags( "gender:male" );
		}

		GGPlatform.GGPushRegister( activity, builder.build() );
	}
}
