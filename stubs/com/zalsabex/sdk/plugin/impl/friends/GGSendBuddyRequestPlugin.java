package com.zalsabex.sdk.plugin.impl.friends;

import java.util.List;

/**
 * Replacement for the SDK's buddy-request plugin; only its request data, which
 * SocialService.sendRequestSync sends, is needed here.
 */
public class GGSendBuddyRequestPlugin {
    public static class SendBuddyRequestData {
        public String mToken;
        public String mAppKey;
        public List<String> mFriendIDs;
        public String mTitle;
        public String mMessageBody;
        public String mImageURL;
        public String mObjectId;
        public String mMetaData;
    }
}
