package com.zalsabex.sdk;

/**
 * Replacement for the sign-in SDK's constants: request codes, the environment and the server's
 * addresses. The server address is a setting: the system property "zalsabex.server.url" (for
 * example http://127.0.0.1:8080), read at each call, so runs and tests point it at this machine.
 */
public class SDKConstants {
    public enum GGEnvironment {
        TEST, PRODUCTION
    }

    public static final int DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE = 64206;
    public static final int DEFAULT_ACTIVITY_VK_REQUEST_CODE = 0xAB;
    public static final int OBTAIN_BIND_SESSION_REQUEST_CODE = 0xB1;

    public static class PLUGIN_REQUEST_CODES {
        public static final int GET_USER_FRIEND_ID_LIST = 0xC1;
        public static final int GET_INAPP_FRIEND_ID_LIST = 0xC2;
    }

    private static GGEnvironment environment = GGEnvironment.PRODUCTION;

    public static GGEnvironment getEnvironment() {
        return environment;
    }

    public static void setEnvironment(GGEnvironment env) {
        environment = env;
    }

    private static String getServerUrl() {
        return System.getProperty("zalsabex.server.url", "");
    }

    public static String getFriendsInfoFromOpenId() {
        return getServerUrl() + "/app/friends/info";
    }

    public static String getLoadGroupFriendsInfoUrl() {
        return getServerUrl() + "/app/friends/group/info";
    }

    public static String getServerSendRequest() {
        return getServerUrl() + "/app/friends/request/send";
    }

    public static String getUserFriendIDListUrl() {
        return getServerUrl() + "/app/friends/ids";
    }

    public static String getInAppFriendIDListUrl() {
        return getServerUrl() + "/app/friends/inapp/ids";
    }

    public static String getLoadInAppFriendGroupUrl() {
        return getServerUrl() + "/app/friends/inapp/groups";
    }

    public static String getLoadFriendGroupUrl() {
        return getServerUrl() + "/app/friends/groups";
    }
}
