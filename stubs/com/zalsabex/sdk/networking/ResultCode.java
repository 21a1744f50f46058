package com.zalsabex.sdk.networking;

/**
 * Replacement for the SDK's server result codes.
 */
public enum ResultCode {
    SUCCESS(0),
    ERR_INVALID_ITEM(101),
    ERR_SUBS_BINDING(102);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
