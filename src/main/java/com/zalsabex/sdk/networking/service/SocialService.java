/*
 * Builds parameter maps for the social backend's friend and buddy-request endpoints and sends them
 * synchronously through the shared SimpleNetworkClient, returning its JSONObject to the caller.
 * Six of the seven methods read the auth token from the current GGLoginSession at call time, so a
 * session must be active before they run. sendRequestSync instead takes its token and app key from
 * the request data it is given. The class holds no state of its own, and its methods are
 * independent, so they can be called in any order.
 */
package com.zalsabex.sdk.networking.service;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.helper.StringUtils;
import com.zalsabex.sdk.networking.SimpleNetworkClient;
import com.zalsabex.sdk.plugin.impl.friends.GGSendBuddyRequestPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialService {
    /**
     * Friend IDs go to StringUtils.join with a comma separator and are sent as the single friends
     * parameter.
     */
    public static JSONObject getFriendsInfoSync(List<String> friendIds) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
        params.put("friends", StringUtils.join(friendIds, ","));
        return SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getFriendsInfoFromOpenId(), params);
    }

    /**
     * Same as getFriendsInfoSync, but it targets the group-friends URL, adds the session
     * provider's numeric value as the platform string, and passes true as the client's extra
     * argument.
     */
    public static JSONObject getFriendsInfoV2Sync(List<String> friendIds) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
        params.put("friends", StringUtils.join(friendIds, ","));
        params.put("platform", String.valueOf(GGLoginSession.getCurrentSession().getSessionProvider().getValue()));
        return SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getLoadGroupFriendsInfoUrl(), params,true);
    }

    /**
     * Posts a buddy request built entirely from requestData, so nothing here depends on the login
     * session.
     */
    public static JSONObject sendRequestSync(GGSendBuddyRequestPlugin.SendBuddyRequestData requestData) {
        HashMap<String, String> postValues = new HashMap<>();
        postValues.put("access_token", requestData.mToken);
        postValues.put("app_key", requestData.mAppKey);
        StringBuilder strBuffer = new StringBuilder();
        // IDs are joined by hand so that no trailing comma appears: ["7","9"] yields "7,9", a
        // single ID yields just that ID, and an empty list yields an empty to_friends value.
        Iterator<String> iterator = requestData.mFriendIDs.iterator();
        while (iterator.hasNext()) {
            strBuffer.append(iterator.next());
            if (iterator.hasNext())
                strBuffer.append(",");   //','.join(['a','b','c.','d'])
        }
        postValues.put("to_friends", strBuffer.toString());
        postValues.put("title", requestData.mTitle);
        postValues.put("message", requestData.mMessageBody);
        postValues.put("image", requestData.mImageURL);
        postValues.put("object_id", requestData.mObjectId);
        postValues.put("data", requestData.mMetaData);
        return SimpleNetworkClient.getInstance().makePostRequest(SDKConstants.getServerSendRequest(), postValues);
    }


    /**
     * show_uid is fixed to "1" here and in the three following list and group requests; the four
     * differ only in the URL taken from SDKConstants.
     */
    public static JSONObject getFriendIdListSync() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
        params.put("show_uid", "1");
        return SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getUserFriendIDListUrl(), params, true);
    }

    /**
     * In-app counterpart of getFriendIdListSync, called by GetInAppFriendIDList.
     */
    public static JSONObject getFriendIdListInAppSync() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
        params.put("show_uid", "1");
        return SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getInAppFriendIDListUrl(), params, true);
    }

    /**
     * Group lists come in an in-app and a general variant, mirroring the two friend-ID list
     * methods above.
     */
    public static JSONObject getFriendGroupsInAppSync() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
        params.put("show_uid", "1");
        return SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getLoadInAppFriendGroupUrl(), params, true);
    }

    public static JSONObject getFriendGroupsSync() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", GGLoginSession.getCurrentSession().getTokenValue().getAuthToken());
        params.put("show_uid", "1");
        return SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getLoadFriendGroupUrl(), params, true);
    }

}
