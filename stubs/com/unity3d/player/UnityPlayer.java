package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view: it renders nothing, and UnitySendMessage writes
 * each message to the log under the tag "Unity" instead of handing it to the engine.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String gameObjectName, String methodName, String parameters) {
        Log.i("Unity", gameObjectName + "." + methodName + ": " + parameters);
    }
}
