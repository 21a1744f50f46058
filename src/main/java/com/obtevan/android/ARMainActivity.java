/*
 * Unity host activity that connects the Unity player to Android events. On creation it registers
 * itself with the web view manager and SdkUnity, starts battery and connectivity receivers that
 * forward to ARAPI, and records how the app was opened. Both the launch intent and later intents
 * pass through handleIntent, which fills ARAPI.OpenedByUrl and OpenedWithParams. Activity results
 * go to the payment platform or SdkUnity, and permission results go to Unity as JSON. The static
 * destroying flag is set at the start of onDestroy, and from then on ARSendToUnity drops messages.
 */
package com.obtevan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalsabex.sdk.helper.Helper;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;
import com.ixtefen.sdkunity.IAP;
import com.ixtefen.sdkunity.SdkUnity;
import com.ixtefen.unity.webview.WebViewManager;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ARMainActivity extends UnityPlayerActivity {
	// ---- 静态成员 ----
	private static boolean _ARDestroying = false;

	/**
	 * Returns "ARDestroying" flag
	 *
	 * @return true if is destroying
	 */
	public static boolean ARDestroying() {
		return _ARDestroying;
	}

	// ---- watchers ----
	private BroadcastReceiver watcherOfBattery;
	private BroadcastReceiver watcherOfWifi;

	/**
	 * Creates and registers the battery receiver once; the null check makes repeat calls do
	 * nothing, and a registration failure is logged rather than thrown.
	 */
	private void watchBattery() {
		if (watcherOfBattery == null) {
			try {
				watcherOfBattery = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						ARAPI.updateBattery(intent);
					}
				};
				// Battery-changed is a sticky broadcast, so registering also delivers the current
				// state straight away.
				this.registerReceiver(watcherOfBattery, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			} catch (Exception ex) {
				Log.i("AR", "@ARMainActivity.watchBattery(): " + ex.getMessage(), ex);
			}
		}
	}

	private void watchWifi() {
		if (watcherOfWifi == null) {
			try {
				watcherOfWifi = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						ARAPI.updateWifi(intent);
					}
				};
				IntentFilter filter = new IntentFilter();
				// Listens for connectivity changes; ARAPI.updateWifi receives each broadcast
				// intent unfiltered.
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				this.registerReceiver(watcherOfWifi, filter);
			} catch (Exception ex) {
				Log.i("AR", "@ARMainActivity.watchWifi(): " + ex.getMessage(), ex);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUnityPlayer.getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		WebViewManager.onActivityCreate(this);
		WebViewManager.setUnityMessenger(UnityMessenger.I());

		ARAPI.MainActivity = this;
		SdkUnity.setActivity(this);

		ARAPI.MetaDataGarenaAppId = Helper.getMetaDataAppId(this);

		watchBattery();
		watchWifi();
		// The launch intent takes the same path that onNewIntent uses for later intents.
		handleIntent(this.getIntent());
	}

	public static void  HelloWorld()
	{
		Log.w("testeclipse","Hellow World!!!");
	}

	public void InitBugly(String buglyid,boolean isDebug)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Payment results go only to the payment platform; any other request code goes first to
		// SdkUnity and then to the base activity.
		switch (requestCode) {
			case IAP.PAYMENT_REQUEST_ID: {
				GGAndroidPaymentPlatform.onActivityResult(data);
				break;
			}
			default: {
				SdkUnity.onActivityResult(this, requestCode, resultCode, data);
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RequestPermissionResult rer = new RequestPermissionResult();
		rer.RequestCode = requestCode;
		// Pairs each permission with the grant code at the same index; e.g. request 7 with CAMERA
		// granted serializes to {"RequestCode":7,"Results":{"android.permission.CAMERA":0}}.
		for(int idx=0; idx<permissions.length; idx++) {
			rer.Results.put(permissions[idx], grantResults[idx]);
		}
		Gson gson = new Gson();
		final String json = gson.toJson(rer);
		UnityPlayer.UnitySendMessage(ARAPI.UnitySendMessageGameObjectName, "onRequestPermissionsResult", json);
	}

	/**
	 * Forwards a message to a named Unity game object, but logs a warning and drops it when no
	 * Unity activity is current or teardown has begun.
	 */
	public static void ARSendToUnity(String gameObjectName, String method, String parameters) {
		if (UnityPlayer.currentActivity == null) {
			Log.w("FreeFire", method + ": UnityPlayer.currentActivity == null!");
		} else if (ARDestroying()) {
			Log.w("FreeFire", method + ": FFMainActivity.FFDestroying()!");
		} else {
			UnityPlayer.UnitySendMessage(gameObjectName, method, parameters);
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		this.handleIntent(newIntent);
	}
	/**
	 * Keeps the previous URL when the intent carries none, but rebuilds the parameter map from
	 * scratch on every call.
	 */
	private void  handleIntent(Intent data) {
		if (data != null) {
			// 处理Url
			if (data.getData() != null) ARAPI.OpenedByUrl = data.getData().toString();

			// 处理Params
			ARAPI.OpenedWithParams.clear();
			Bundle b = data.getExtras();
			if (b != null && b.keySet() != null) {
				Gson g = new Gson();
				for (String key : b.keySet()) {
					if (key == null) continue;
					Object obj = b.get(key);
					if (obj == null) continue;
					// Strings are stored as-is; other values become Gson JSON, e.g. Integer 5
					// becomes "5" and a String array {"a","b"} becomes ["a","b"].
					if (obj instanceof String) {
						ARAPI.OpenedWithParams.put(key, (String)obj);
						continue;
					}
					// Boxed values such as Integer are never primitive classes, so every other
					// non-null value reaches this branch and is kept in its JSON form.
					if (obj.getClass() != null && obj.getClass().isPrimitive()) {
						ARAPI.OpenedWithParams.put(key, obj.toString());
					} else {
						ARAPI.OpenedWithParams.put(key, g.toJson(obj));
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebViewManager.onActivityPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		WebViewManager.onActivityResume(this);
	}
	@Override
	protected void onDestroy() {
		// Set first so that ARSendToUnity stops forwarding before the web views and receivers are
		// torn down.
		_ARDestroying = true;
		WebViewManager.onActivityDestroy(this);

		if (watcherOfBattery != null) {
			try {
				unregisterReceiver(watcherOfBattery);
				// Cleared only after a successful unregister; a failure is logged and the field
				// stays set.
				watcherOfBattery = null;
			} catch (Exception ex) {
				Log.i("AR", "@ARMainActivity.onDestroy(): battery: " + ex.getMessage(), ex);
			}
		}
		if (watcherOfWifi != null) {
			try {
				unregisterReceiver(watcherOfWifi);
				watcherOfWifi = null;
			} catch (Exception ex) {
				Log.i("AR", "@ARMainActivity.onDestroy(): wifi: " + ex.getMessage(), ex);
			}
		}

		super.onDestroy();
	}
}
