package com.zalsabex.sdk;

/**
 * Stand-in for the share SDK's game share request (replacement): an image and its texts for a
 * scene, made with the builder.
 */
public class GGTextShare {
    public byte[] data;
    public int appId;
    public int scene;
    public String title;
    public String desc;
    public String mediaTag;
    public String caption;
    public String url;

    public static class Builder {
        private final GGTextShare share = new GGTextShare();

        public Builder(byte[] data, int appId) {
            share.data = data;
            share.appId = appId;
        }

        public Builder setScene(int scene) {
            share.scene = scene;
            return this;
        }

        public Builder setTitle(String title) {
            share.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            share.desc = desc;
            return this;
        }

        public Builder setMediaTag(String mediaTag) {
            share.mediaTag = mediaTag;
            return this;
        }

        public Builder setCaption(String caption) {
            share.caption = caption;
            return this;
        }

        public Builder setUrl(String url) {
            share.url = url;
            return this;
        }

        public GGTextShare build() {
            return share;
        }
    }
}
