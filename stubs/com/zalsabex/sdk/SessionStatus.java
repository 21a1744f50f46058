package com.zalsabex.sdk;

/**
 * Stand-in for the sign-in SDK's session status (replacement): a new session is CLOSED, opens
 * through OPENING to TOKEN_AVAILABLE, or ends in CLOSED_WITH_ERROR with an error code.
 */
public enum SessionStatus {
    OPENING, TOKEN_AVAILABLE, CLOSED, CLOSED_WITH_ERROR
}
