/*
 * Fixed set of error codes, each pairing a numeric code with a short English description; getCode
 * exposes only the number.
 */
package com.ixtefen.sdkunity;

public enum ErrorCode {

    SUCCESS (0, "no error"),

    REFRESH_TOKEN_FAILED(2006, "Token refreshed failed"),

    NETWORK_EXCEPTION(2008, "Network error."),

    ACCESS_TOKEN_INVALID_GRANT(2017, "Access token invalid grant"),

    ERROR_USER_BANNED(2018, "User banned");

    private final int code;
    private final String value;

    ErrorCode(int code, String value) {
        this.value = value;
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
