/*
 * Drives WebViewManager under Robolectric from the Unity side and checks what reaches Unity
 * through the messages UnityHost reads back. openPage opens a page and runs the main looper so the
 * posted work happens. It then returns the shadow of the web view, through which the tests act as
 * the page: they call the registered JavaScript interface and answer evaluation callbacks by hand.
 * Each test starts a fresh activity, and messages are read per game object and method, so each
 * assertion compares one method's messages only, in the order they were sent.
 */
package com.ixtefen.unity.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtevan.android.ARMainActivity;
import com.obtevan.android.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {
    /**
     * Every message checked here is addressed to the manager's own game object name, so reading by
     * this name leaves out messages meant for other objects.
     */
    private static final String OBJ = WebViewManager.UnityGameObjectName;

    private static ShadowWebView openPage(ARMainActivity activity) {
        WebViewManager.open("https://example.test/page");
        // Until the main looper runs, the page is not yet attached or loaded, so the lookups below
        // would find nothing.
        UnityHost.idle();
        View content = activity.findViewById(android.R.id.content);
        // The web view is expected as the second child of the content view; a different layout
        // makes this cast or the shadow lookup fail.
        WebView webView = (WebView) ((ViewGroup) content).getChildAt(1);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://example.test/page", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        return shadow;
    }

    @Test
    public void pagePostMessageReachesUnity() {
        ShadowWebView page = openPage(UnityHost.start());
        ((WebViewJavaScriptHandler) page.getJavascriptInterface(WebViewManager.JavaScriptInterfaceName)).postMessage("hi");
        assertEquals(Collections.singletonList("hi"), UnityHost.sent(OBJ, "OnJavaScriptPostMessage"));
    }

    @Test
    public void invokeResultsComeBackWithIdAndCallback() {
        UnityHost.start();
        // This call comes before any page exists, so the expected answer for id 1 is the "no page
        // open" error rather than an evaluation.
        WebViewManager.invoke("{\"id\":\"1\",\"callback\":\"cb\",\"code\":\"1+2\"}");
        UnityHost.idle();
        ShadowWebView page = openPage(UnityHost.controller.get());
        WebViewManager.invoke("{\"id\":\"2\",\"callback\":\"cb\",\"code\":\"1+2\"}");
        UnityHost.idle();
        // The code is passed wrapped in an indirect eval call, so the test checks only for that
        // fragment and not for the whole script.
        assertTrue(page.getLastEvaluatedJavascript().contains("eval)(\"1+2\")"));
        // Answers the pending evaluation by hand; the number 3 is expected back as the string "3",
        // together with id 2 and its callback name.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"value\":3}");
        WebViewManager.invoke("{\"id\":\"3\",\"callback\":\"cb\",\"code\":\"boom()\"}");
        UnityHost.idle();
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"error\":\"ReferenceError\"}");
        // Results arrive in call order, and each echoes the id and callback of its own request.
        assertEquals(Arrays.asList(
                "{\"id\":\"1\",\"callback\":\"cb\",\"error\":\"no page open\"}",
                "{\"id\":\"2\",\"callback\":\"cb\",\"value\":\"3\"}",
                "{\"id\":\"3\",\"callback\":\"cb\",\"error\":\"ReferenceError\"}"),
                UnityHost.sent(OBJ, "OnJavaScriptResult"));
    }

    @Test
    public void nothingIsSentAfterDestroy() {
        ShadowWebView page = openPage(UnityHost.start());
        WebViewManager.invoke("{\"id\":\"1\",\"callback\":\"cb\",\"code\":\"1\"}");
        UnityHost.idle();
        // Takes the activity through pause, stop and destroy, and the web view is expected to be
        // paused and destroyed along with it.
        UnityHost.controller.pause().stop().destroy();
        assertTrue(page.wasOnPauseCalled() && page.wasDestroyCalled());
        // A late evaluation answer, a late page message and a new invoke after destroy must all be
        // dropped, so both method lists stay empty; this includes the answer for id 1, which was
        // still pending at destroy.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"value\":1}");
        ((WebViewJavaScriptHandler) page.getJavascriptInterface(WebViewManager.JavaScriptInterfaceName)).postMessage("late");
        WebViewManager.invoke("{\"id\":\"2\",\"callback\":\"cb\",\"code\":\"1\"}");
        UnityHost.idle();
        assertTrue(UnityHost.sent(OBJ, "OnJavaScriptPostMessage").isEmpty());
        assertTrue(UnityHost.sent(OBJ, "OnJavaScriptResult").isEmpty());
    }
}
