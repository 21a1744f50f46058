package com.ixtefen.unity.webview;

/**
 * Carries a message of the web view to a Unity object; the host activity gives the implementation.
 */
public interface IUnityMessenger {
    /**
     * Called from Unity's thread when no activity is set, and otherwise from the UI thread.
     */
    void Send(String gameObjectName, String methodName, String parameters);
}
