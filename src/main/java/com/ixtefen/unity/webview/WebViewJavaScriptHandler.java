package com.ixtefen.unity.webview;

import android.webkit.JavascriptInterface;

class WebViewJavaScriptHandler {
    //Interface for web view.
    @JavascriptInterface
    public void postMessage(String message) {
        //Send the JS message to Unity
        //"OnJavaScriptPostMessage" is the method in C#
        WebViewManager.sendToUnity("OnJavaScriptPostMessage", message);
    }
}
