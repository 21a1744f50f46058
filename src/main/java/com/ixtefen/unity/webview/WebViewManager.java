package com.ixtefen.unity.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Unity's web view: one page at a time shown over the host activity, with WebViewJavaScriptHandler
 * registered for the page's scripts. Unity calls open, invoke and close from its own thread; the
 * web view is only touched on the UI thread. Every message goes to the one Unity object named
 * UnityGameObjectName.
 */
public class WebViewManager {
    public static final String UnityGameObjectName = "WebViewManager";
    /** The name under which the page's scripts reach WebViewJavaScriptHandler. */
    public static final String JavaScriptInterfaceName = "Unity";

    private static final Gson gson = new Gson();
    /**
     * Volatile because open, invoke and close read these from Unity's thread while the activity
     * callbacks write them.
     */
    private static volatile Activity activity;
    private static volatile IUnityMessenger messenger;
    // Only read and written on the UI thread.
    private static WebView webView;

    /**
     * Must run on the UI thread, because closeNow touches webView directly.
     */
    public static void onActivityCreate(Activity a) {
        // A web view still open belongs to an earlier activity.
        closeNow();
        activity = a;
    }

    public static void onActivityPause(Activity a) {
        // Only the current activity's lifecycle reaches the web view; a late call from an older
        // activity is ignored.
        if (a == activity && webView != null) webView.onPause();
    }

    public static void onActivityResume(Activity a) {
        if (a == activity && webView != null) webView.onResume();
    }

    public static void onActivityDestroy(Activity a) {
        // A destroy that arrives after a newer activity's create must not close the newer
        // activity's web view.
        if (a != activity) return;
        closeNow();
        activity = null;
    }

    public static void setUnityMessenger(IUnityMessenger m) {
        messenger = m;
    }

    static void sendToUnity(String method, String message) {
        // Read once, so a concurrent setUnityMessenger cannot clear it between the check and the
        // call; with no messenger set, the message is not sent.
        IUnityMessenger m = messenger;
        if (m != null) m.Send(UnityGameObjectName, method, message);
    }

    /** Loads url in the web view, opening one over the activity first if none is open. */
    public static void open(final String url) {
        // Captured here and checked again on the UI thread, since the activity may be replaced
        // before the runnable runs.
        final Activity a = activity;
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity changed while the runnable was queued; adding the view now would
                // attach it to a stale activity.
                if (a != activity) return;
                // A later open reuses the existing view and only navigates it.
                if (webView == null) {
                    webView = new WebView(a);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(new WebViewJavaScriptHandler(), JavaScriptInterfaceName);
                    a.addContentView(webView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Runs the code of a JavaScriptInvoke (JSON) in the open page; its JavaScriptResult goes to
     * Unity as "OnJavaScriptResult" with the JSON text of the code's value, or an error when the
     * code throws or no page is open.
     */
    public static void invoke(String invokeJson) {
        // Parsed on the caller's thread, so malformed JSON throws to Unity's call before anything
        // is queued.
        final JavaScriptInvoke invoke = gson.fromJson(invokeJson, JavaScriptInvoke.class);
        final Activity a = activity;
        if (a == null) {
            sendResult(invoke, null, "no page open");
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    sendResult(invoke, null, "no page open");
                    return;
                }
                // Indirect eval runs the code in the page's global scope, as evaluateJavascript
                // would, while the wrapper catches what it throws.
                String script = "(function(){try{return {value:(0,eval)(" + gson.toJson(invoke.code)
                        + ")};}catch(e){return {error:String(e)};}})()";
                // The callback gets the wrapper's value as JSON text on the UI thread, e.g.
                // {"value":3} for the code "1+2", or {"error":"ReferenceError: x is not defined"}.
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // A null value is read as JSON null; that is not an object, so it ends as
                        // the value "null" with no error.
                        JsonElement answer = JsonParser.parseString(value == null ? "null" : value);
                        JsonObject o = answer.isJsonObject() ? answer.getAsJsonObject() : new JsonObject();
                        if (o.has("error")) {
                            sendResult(invoke, null, o.get("error").getAsString());
                        } else {
                            // An undefined or unserialisable value is left out of the answer.
                            sendResult(invoke, o.has("value") ? o.get("value").toString() : "null", null);
                        }
                    }
                });
            }
        });
    }

    /** Closes the web view, if one is open. */
    public static void close() {
        Activity a = activity;
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeNow();
            }
        });
    }

    private static void closeNow() {
        // Does nothing when no view is open, so create, destroy and close can each call it.
        if (webView == null) return;
        ViewGroup parent = (ViewGroup) webView.getParent();
        // Detached before destroy, so the activity's layout no longer holds the view.
        if (parent != null) parent.removeView(webView);
        webView.destroy();
        // Cleared so the next open builds a fresh view with the interface registered again.
        webView = null;
    }

    /**
     * id and callback are echoed so Unity can match the result to its call; the callers here never
     * set both value and error.
     */
    private static void sendResult(JavaScriptInvoke invoke, String value, String error) {
        JavaScriptResult result = new JavaScriptResult();
        result.id = invoke.id;
        result.callback = invoke.callback;
        result.value = value;
        result.error = error;
        sendToUnity("OnJavaScriptResult", gson.toJson(result));
    }
}
