package com.ixtefen.sdkunity;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

/**
 * Singleton that forwards results to the Unity object GarenaMSDK.
 */
public class UnityMessgae {
    private static final UnityMessgae instance = new UnityMessgae();

    public static UnityMessgae getInstance() {
        return instance;
    }

    private final String SdkUnityObjectName = "GarenaMSDK";

    private UnityMessgae() {
    }

    /**
     * Serializes data with Gson, so a null data value is sent as the string "null". methodName
     * must match a method on the Unity object.
     */
    public void sendToUnity(String methodName, Object data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        SdkUnity.Log("@UnityMessage.sendToUnity(): " + methodName + ": " + json);
        UnityPlayer.UnitySendMessage(SdkUnityObjectName, methodName, json);
    }

}
