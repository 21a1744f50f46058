/*
 * Singleton that serializes any payload to JSON with Gson and delivers it to a fixed Unity object
 * by method name, logging each message first.
 */
package com.ixtefen.sdkunity;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

public class UnityMessage {
    private static final UnityMessage instance = new UnityMessage();

    public static UnityMessage getInstance() {
        return instance;
    }

    private final String SdkUnityObjectName = "GarenaMSDK";

    private UnityMessage() {
    }

    public void sendToUnity(String methodName, Object data) {
        // A null payload serializes as the JSON text "null".
        Gson gson = new Gson();
        String json = gson.toJson(data);
        SdkUnity.Log("@UnityMessage.sendToUnity(): " + methodName + ": " + json);
        UnityPlayer.UnitySendMessage(SdkUnityObjectName, methodName, json);
    }

}
