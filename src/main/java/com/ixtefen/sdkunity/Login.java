/*
 * Logs in through the login SDK and reports the outcome to Unity. An automatic login calls
 * GGPlatform.login at once. A manual one first initializes the platform with a new session builder
 * for the chosen provider. The SDK then calls onSessionProcessed, which posts a LoginRsp to
 * Unity's OnLogin or shows a toast when an exception is given.
 */
package com.ixtefen.sdkunity;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.zalsabex.sdk.AuthMode;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.SessionStatus;

public class Login implements GGLoginSession.SessionCallback
{

	SdkUnity sdkUnity;
	private final String UnityOnLogin = "OnLogin";

	public Login(SdkUnity sdkUnity_)
	{
		sdkUnity = sdkUnity_;
	}

	/**
	 * Returns 0 when getLastLoginSession reports false; otherwise returns the platform value of
	 * the restored current session.
	 */
	public int getLoginRecord()
	{
		if ( !GGPlatform.getLastLoginSession(sdkUnity.getGameActivity()) )
		{
			return 0;
		}
		else
		{
			return GGLoginSession.getCurrentSession().getPlatform();
		}
	}

	/**
	 * On success openID, accessToken and platform are set and errCode stays 0; on close only
	 * errCode is set; any other status sends all defaults.
	 */
	public class LoginRsp
	{
		public int errCode;
		public String openID;
		public String accessToken;
		public int platform;
	}

	public void login(int platform, boolean autoLogin)
	{
		if (autoLogin)
		{
			GGPlatform.login(sdkUnity.getGameActivity(), this);
		}
		else
		{
			Activity gameActivity = sdkUnity.getGameActivity();

			GGLoginSession.Builder newSessionBuiler = new GGLoginSession.Builder(gameActivity)
						  .setApplicationId(SdkUnity.appId)
						  .setApplicationKey(SdkUnity.appKey)
						  .setAuthMode(AuthMode.LEGACY_ENABLED);

			// Platform codes 1, 3, 4 and 5 select a provider, and any other code leaves it unset.
			// Codes 3 and 5 also set request codes whose results return through
			// SdkUnity.onActivityResult to GGPlatform.handleActivityResult.
			switch (platform)
			{
				case 1:
					newSessionBuiler.setSessionProvider(GGLoginSession.SessionProvider.GARENA);
					break;
				case 3:
					newSessionBuiler
					.setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK)
					.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE);

					break;
				case 4:
					newSessionBuiler.setSessionProvider(GGLoginSession.SessionProvider.GUEST);
					break;
				case 5:
					newSessionBuiler
					.setSessionProvider(GGLoginSession.SessionProvider.VK)
					.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_VK_REQUEST_CODE);
					break;
				default:
					break;
			}

			// Initializing before login makes login use the session configured here.
			GGPlatform.initialize(newSessionBuiler.build());
			GGPlatform.login(sdkUnity.getGameActivity(), this);
		}
	}

	public void logout()
	{
		GGLoginSession.clearSession();
	}

	@Override
	public void onSessionProcessed(GGLoginSession currentSession, Exception exception)
	{
		// OPENING is an intermediate state, so nothing goes to Unity yet; a later call reports the
		// final state.
		if (currentSession.getSessionStatus() == SessionStatus.OPENING)
		{
			SdkUnity.Log("opening new session");
		}
		else if (exception == null)
		{
			LoginRsp msg = new LoginRsp();
			if (currentSession.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE)
			{
				SdkUnity.Log("Login Success. Game can send the token to game server");
				msg.openID = currentSession.getOpenId();
				msg.accessToken = currentSession.getTokenValue().getAuthToken();
				msg.platform = currentSession.getPlatform();
			}
			else if (currentSession.getSessionStatus() == SessionStatus.CLOSED_WITH_ERROR
					 || currentSession.getSessionStatus() == SessionStatus.CLOSED)
			{
				Log.e(Const.LogTag, "Login fail");
				msg.errCode = currentSession.getErrorCode();
			}
			else
			{
				Log.e(Const.LogTag, "unprocess seesion status: " + currentSession.getSessionStatus().toString());
			}

			UnityMessage.getInstance().sendToUnity( UnityOnLogin, msg );
		}
		else
		{
			// On an exception Unity is not messaged; only a toast is shown.
			Activity gameActivity = sdkUnity.getGameActivity();
			Toast.makeText(gameActivity, "Exception" + exception.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
