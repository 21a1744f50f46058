/*
 * Reuses GetUserFriendIDList's plugin flow and changes only its ID, its request code and the fetch
 * hook, so the list comes from the in-app friend ID endpoint.
 */
package com.zalsabex.sdk.plugin.impl.friends;

import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.networking.service.SocialService;

import org.json.JSONObject;

public class GetInAppFriendIDList extends GetUserFriendIDList {
    @Override
    public String getId() {
        return "friend.inapp.id.list";
    }

    @Override
    public Integer getRequestCode() {
        return SDKConstants.PLUGIN_REQUEST_CODES.GET_INAPP_FRIEND_ID_LIST;
    }

    @Override
    protected JSONObject getFriendIdList() {
        return SocialService.getFriendIdListInAppSync();
    }

}
