package com.zalsabex.sdk.vk;

/**
 * Stand-in for the share SDK's VK post (replacement): a message, a link and optional image bytes,
 * made with the builder.
 */
public class VKPostItem {
    public String message;
    public String link;
    public byte[] imageData;

    public static class Builder {
        private final VKPostItem post = new VKPostItem();

        public Builder message(String message) {
            post.message = message;
            return this;
        }

        public Builder link(String link) {
            post.link = link;
            return this;
        }

        public Builder imageData(byte[] imageData) {
            post.imageData = imageData;
            return this;
        }

        public VKPostItem build() {
            return post;
        }
    }
}
