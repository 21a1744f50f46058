package com.zalsabex.sdk;

/**
 * Stand-in for the share SDK's media share request (replacement), made with the builder.
 */
public class GGPhotoShare {
    public int scene;
    public String mediaTitle;
    public int appId;
    public String mediaTag;
    public String messageExt;
    public String messageAction;

    public static class Builder {
        private final GGPhotoShare share = new GGPhotoShare();

        public Builder(int scene, String mediaTitle, int appId) {
            share.scene = scene;
            share.mediaTitle = mediaTitle;
            share.appId = appId;
        }

        public Builder setMediaTag(String mediaTag) {
            share.mediaTag = mediaTag;
            return this;
        }

        public Builder setMessageExt(String messageExt) {
            share.messageExt = messageExt;
            return this;
        }

        public Builder setMessageAction(String messageAction) {
            share.messageAction = messageAction;
            return this;
        }

        public GGPhotoShare build() {
            return share;
        }
    }
}
