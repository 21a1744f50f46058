package com.zalsabex.sdk;

/**
 * Stand-in for the sign-in SDK's authentication mode (replacement): the stand-in sign-in keeps it
 * on the session and has no other mode.
 */
public enum AuthMode {
    LEGACY_ENABLED
}
