package com.zalsabex.sdk.facebook;

/**
 * Stand-in for the share SDK's Facebook post (replacement): texts, a link, an optional second
 * link, and the image bytes set after construction.
 */
public class FBPostItem {
    public String name;
    public String caption;
    public String description;
    public String link;
    public String optionalLink;
    public byte[] data;

    public FBPostItem(String name, String caption, String description, String link) {
        this.name = name;
        this.caption = caption;
        this.description = description;
        this.link = link;
    }

    public FBPostItem(String name, String caption, String description, String link, String optionalLink) {
        this(name, caption, description, link);
        this.optionalLink = optionalLink;
    }
}
