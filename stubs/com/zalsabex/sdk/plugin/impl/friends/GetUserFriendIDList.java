package com.zalsabex.sdk.plugin.impl.friends;

import android.app.Activity;
import android.content.Intent;

import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.networking.service.SocialService;
import com.zalsabex.sdk.plugin.GGPlugin;
import com.zalsabex.sdk.plugin.GGPluginManager;

import org.json.JSONObject;

/**
 * Replacement for the SDK's friend-list plugin: fetches the user's friend id list off the main
 * thread and publishes the server's JSON reply (null when the call failed).
 */
public class GetUserFriendIDList extends GGPlugin<Void, JSONObject> {
    @Override
    public String getId() {
        return "friend.user.id.list";
    }

    @Override
    public Integer getRequestCode() {
        return SDKConstants.PLUGIN_REQUEST_CODES.GET_USER_FRIEND_ID_LIST;
    }

    @Override
    protected void executeAction(final Activity activity, Void payload) {
        // SocialService blocks on the network, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GGPluginManager.getInstance().publishResult(getFriendIdList(), activity, getId());
            }
        }).start();
    }

    protected JSONObject getFriendIdList() {
        return SocialService.getFriendIdListSync();
    }

    @Override
    public boolean onActivityResult(Activity activity, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean embedInActivity() {
        return false;
    }
}
