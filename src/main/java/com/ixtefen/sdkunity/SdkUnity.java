/*
 * Holds the process-wide SDK setup (activity, app id and keys, log switches) and forwards login
 * and bind calls to Login and Bind. setActivity must come before init, which stores the ids read
 * by IAP, Login and Push and initializes the login platform. onActivityResult splits activity
 * results between the payment and login SDKs by request code.
 */
package com.ixtefen.sdkunity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;

public class SdkUnity
{
	/**
	 * Both switches start off, so Log and LogError write nothing until SetLog enables them.
	 */
	private static boolean _ShouldWriteLog = false;
	private static boolean _ShouldWriteLogError = false;
	private static Activity gameActivity;

	private Login loginMgr = new Login(this);
	private Bind bindMgr = new Bind(this);
	public Push pushMgr = new Push();

	public static String appId;
	public static String appKey;
	public static String pushAppKey;


	public static void SetLog(boolean log, boolean logError)
	{
		_ShouldWriteLog = log;
		_ShouldWriteLogError = logError;
	}

	public static void Log(String content)
	{
		if (_ShouldWriteLog)
		{
			Log.i(Const.LogTag, content);
		}
	}
	public static void LogError(String content)
	{
		if (_ShouldWriteLogError)
		{
			Log.e(Const.LogTag, content);
		}
	}


	public static  void setActivity(Activity activity)
	{
		gameActivity = activity;
	}

	public static void setEnvirment(int envirment)
	{
		// 0 selects test and 1 production; any other value is ignored and leaves the environment
		// as it was.
		switch (envirment)
		{
			case 0:
				GGPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.TEST);
				break;
			case 1:
				GGPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.PRODUCTION);
				break;
			default:
				break;
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		Log("onActivityResult used activity: " + activity.getClass().getSimpleName());
		// Only PAYMENT_REQUEST_ID goes to the payment platform; every other code, including the
		// login request codes, goes to the login platform.
		if (requestCode == IAP.PAYMENT_REQUEST_ID)
		{
			GGAndroidPaymentPlatform.onActivityResult(data);
		}
		else
		{
			GGPlatform.handleActivityResult( activity, requestCode, resultCode, data);
		}
	}

	public static Activity getGameActivity()
	{
		return gameActivity;
	}
	public boolean isPlatformInstalled(int platform)
	{
		return GGPlatform.GGIsPlatformInstalled(getGameActivity(), platform);
	}

	/**
	 * Needs gameActivity to be set first, or the log line throws.
	 */
	public void init(String appId, String appKey, String appPushKey, boolean production, boolean enableLog)
	{
		Log("init used activity: " + gameActivity.getClass().getSimpleName());
		SdkUnity.appId = appId;
		SdkUnity.appKey = appKey;
		SdkUnity.pushAppKey = appPushKey;

		GGPlatform.initialize(gameActivity);
		GGPlatform.setAppId(appId);
		GGPlatform.setGarenaLoginTitle("user login");
		// Sets the environment again, so a setEnvirment call made before init is overridden by the
		// production flag.
		GGPlatform.GGSetEnvironment(production ? SDKConstants.GGEnvironment.PRODUCTION : SDKConstants.GGEnvironment.TEST);
		if (enableLog)
		{
			// This line appears only if SetLog enabled logging, but the SDK debug log is turned on
			// either way.
			Log("open msdk debug log");
			GGPlatform.GGEnableDebugLog();
		}
	}

	public int getLoginRecord()
	{
		return loginMgr.getLoginRecord();
	}

	public void login(int platform, boolean autoLogin)
	{
		loginMgr.login(platform, autoLogin);
	}
	public void logout()
	{
		loginMgr.logout();
	}

	public void getBindSession(int PlatformID)
	{
		bindMgr.getBindSession(PlatformID);
	}

	public void resetGuest()
	{
		bindMgr.resetGuest();
	}

	public void clearThirdPartySession()
	{
		Log("sdkUnity---clearThirdPartySession");
		bindMgr.clearThirdPartySession();
		Log("sdkUnity---finish clearThirdPartySession");
	}
}
