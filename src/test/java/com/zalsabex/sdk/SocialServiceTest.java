/*
 * Tests the SDK's HTTP social calls and some plugins against an HttpServer on a loopback port,
 * pointing the SDK at it through a system property. The server answers each request with its
 * method and path as JSON and keeps the decoded parameters in last, so a test can check both after
 * a synchronous call. failures makes the next requests fail with 500. setUp also starts the
 * activity, initialises the SDK, logs in and keeps the session's token, which most friend calls
 * are expected to send.
 */
package com.zalsabex.sdk;

import android.app.Activity;
import android.webkit.CookieManager;

import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.sdkunity.SdkUnity;
import com.obtevan.android.UnityHost;
import com.sun.net.httpserver.HttpServer;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.zalsabex.sdk.cache.SharedPrefStorage;
import com.zalsabex.sdk.networking.service.SocialService;
import com.zalsabex.sdk.plugin.GGPluginManager;
import com.zalsabex.sdk.plugin.PluginResult;
import com.zalsabex.sdk.plugin.impl.friends.GGSendBuddyRequestPlugin;
import com.zalsabex.sdk.plugin.impl.friends.GetInAppFriendIDList;
import com.zalsabex.sdk.plugin.impl.friends.GetUserFriendIDList;
import com.zalsabex.sdk.plugin.impl.gglive.GGLiveLogoutPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SocialServiceTest {
    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread, hence volatile; each successful
     * request replaces it whole.
     */
    private volatile Map<String, String> last;
    /**
     * Counts the upcoming requests to answer with 500. It is decremented on every request, so it
     * goes negative once used up and later requests succeed.
     */
    private volatile int failures;
    private Activity activity;
    private String token;

    @Before
    public void setUp() throws Exception {
        // Echoes "METHOD path" as JSON and keeps the parameters of the last request.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A failed request returns before its parameters are read, so last keeps the previous
            // request's values.
            if (failures-- > 0) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            String path = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            // POST parameters come as one form-encoded line of the body and GET ones from the raw
            // query. Both are split on & and on the first =, then URL-decoded, so "hi & bye" is
            // read back intact.
            String query = "POST".equals(ex.getRequestMethod())
                    ? new BufferedReader(new InputStreamReader(ex.getRequestBody(), "UTF-8")).readLine()
                    : ex.getRequestURI().getRawQuery();
            Map<String, String> params = new HashMap<>();
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            last = params;
            byte[] reply = ("{\"path\":\"" + path + "\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        // Set before the SDK starts, so its calls go to this server.
        System.setProperty("zalsabex.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = UnityHost.start();
        SdkUnity sdk = new SdkUnity();
        sdk.init("100067", "key", "pushkey", false, false);
        sdk.login(4, false);
        // The logged-in session's token, expected as access_token on the calls that do not take a
        // token from the caller.
        token = GGLoginSession.getCurrentSession().getTokenValue().getAuthToken();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("zalsabex.server.url");
    }

    /**
     * params holds parameter names and expected values in pairs; the name also serves as the
     * failure message, and only the named parameters are compared.
     */
    private void check(JSONObject reply, String path, String... params) throws Exception {
        assertEquals(path, reply.getString("path"));
        for (int i = 0; i < params.length; i += 2) {
            assertEquals(params[i], params[i + 1], last.get(params[i]));
        }
    }

    @Test
    public void eachCallSendsItsParametersAndReturnsTheReply() throws Exception {
        // Friend ids are expected joined by commas, in list order.
        check(SocialService.getFriendsInfoSync(Arrays.asList("7", "9")), "GET /app/friends/info",
                "access_token", token, "friends", "7,9");
        check(SocialService.getFriendsInfoV2Sync(Arrays.asList("7", "9")), "GET /app/friends/group/info",
                "access_token", token, "friends", "7,9", "platform", "4");
        GGSendBuddyRequestPlugin.SendBuddyRequestData data = new GGSendBuddyRequestPlugin.SendBuddyRequestData();
        data.mToken = "t1";
        data.mAppKey = "k1";
        data.mFriendIDs = Arrays.asList("a", "b", "c");
        data.mTitle = "hi & bye";
        // The token and app key come from the request data rather than from the session.
        check(SocialService.sendRequestSync(data), "POST /app/friends/request/send",
                "access_token", "t1", "app_key", "k1", "to_friends", "a,b,c", "title", "hi & bye");
        check(SocialService.getFriendIdListSync(), "GET /app/friends/ids", "access_token", token, "show_uid", "1");
        check(SocialService.getFriendIdListInAppSync(), "GET /app/friends/inapp/ids", "access_token", token, "show_uid", "1");
        check(SocialService.getFriendGroupsInAppSync(), "GET /app/friends/inapp/groups", "access_token", token, "show_uid", "1");
        check(SocialService.getFriendGroupsSync(), "GET /app/friends/groups", "access_token", token, "show_uid", "1");

        // A read passed true is tried once more after a failure; the others are not.
        failures = 1;
        // With one failure queued, this call still gets its path back, so it was retried; its
        // parameters are not checked.
        check(SocialService.getFriendGroupsSync(), "GET /app/friends/groups");
        failures = 1;
        // The same single failure makes this call return null, so it gets no retry.
        assertNull(SocialService.getFriendsInfoSync(Arrays.asList("7")));
        // With the server stopped, calls are expected to return null rather than throw.
        server.stop(0);
        assertNull(SocialService.getFriendsInfoSync(Arrays.asList("7")));
        assertNull(SocialService.getFriendIdListSync());
    }

    @Test
    public void friendListPluginsPublishTheirOwnList() throws Exception {
        JSONObject[] got = new JSONObject[2];
        // Both plugins call back asynchronously, and each result must be the reply for its own
        // list.
        GGPluginManager.getInstance().executePlugin(activity, new GetUserFriendIDList(), null, r -> got[0] = r);
        GGPluginManager.getInstance().executePlugin(activity, new GetInAppFriendIDList(), null, r -> got[1] = r);
        // Polls at most 500 times at 10 ms, about 5 seconds, idling the main looper so callbacks
        // posted there can run.
        for (int i = 0; i < 500 && (got[0] == null || got[1] == null); i++) {
            Thread.sleep(10);
            UnityHost.idle();
        }
        assertEquals("GET /app/friends/ids", got[0].getString("path"));
        assertEquals("GET /app/friends/inapp/ids", got[1].getString("path"));
    }

    @Test
    public void ggliveLogoutForgetsSessionAndCookies() {
        SharedPrefStorage storage = new SharedPrefStorage(activity);
        storage.saveGGLiveSession("live-session");
        CookieManager.getInstance().setCookie("https://live.test", "sid=1");
        PluginResult[] got = new PluginResult[1];
        GGPluginManager.getInstance().executePlugin(activity, new GGLiveLogoutPlugin(), null, r -> got[0] = r);
        // Checked right after executePlugin with no idle, so the logout is expected to finish
        // within the call; a new storage object reads the saved session back.
        assertNull(new SharedPrefStorage(activity).getGGLiveSession());
        assertNull(CookieManager.getInstance().getCookie("https://live.test"));
        // The result carries the success code and the plugin's source name.
        assertEquals(GGErrorCode.SUCCESS.getCode(), got[0].flag);
        assertEquals("gglive.logout", got[0].source);
    }

    @Test
    public void vkSyncRequestReturnsOnceListenerIsTold() {
        VKSdk.customInitialize(activity, 1, null);
        VKError[] got = new VKError[1];
        VKRequest request = new VKRequest("users.get");
        // One attempt means the request is not retried after its first failure.
        request.attempts = 1;
        request.executeSyncWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                got[0] = error;
            }
        });
        // The error callback must have run by the time the synchronous call returns.
        assertNotNull(got[0]);
    }
}
