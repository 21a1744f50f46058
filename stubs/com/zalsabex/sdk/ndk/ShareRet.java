package com.zalsabex.sdk.ndk;

/**
 * Stand-in for the share SDK's share result (replacement): the outcome flag, the share it names
 * and what was shared.
 */
public class ShareRet {
    public int flag;
    public String source;
    public String desc;
}
