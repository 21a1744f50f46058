/*
 * Lazily created single messenger for the web view layer to reach Unity; each Send goes through
 * ARSendToUnity, so messages are dropped once activity teardown starts.
 */
package com.obtevan.android;

import com.ixtefen.unity.webview.IUnityMessenger;

class UnityMessenger implements IUnityMessenger {
	// ---- 单一 ----
	private static UnityMessenger _I;
	public static UnityMessenger I() { if (_I == null) _I = new UnityMessenger(); return _I; }

	@Override
	public  void Send(String gameObjectName, String methodName, String parameters) {
		ARMainActivity.ARSendToUnity(gameObjectName, methodName, parameters);
	}
}
