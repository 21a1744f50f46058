package com.zalsabex.sdk.data;

import com.ixtefen.pay.android.GGErrorCode;

import java.util.Map;

/**
 * Replacement for the SDK's outcome of a request: success with its data, or an error code and
 * message.
 */
public class Result {
    private final Object request;
    private final GGErrorCode errorCode;
    private final String message;
    private final Map<String, Object> data;

    private Result(Object request, GGErrorCode errorCode, String message, Map<String, Object> data) {
        this.request = request;
        this.errorCode = errorCode;
        this.message = message;
        this.data = data;
    }

    public static Result createSuccessResult(Object request, Map<String, Object> data) {
        return new Result(request, GGErrorCode.SUCCESS, null, data);
    }

    public static Result createErrorResult(Object request, GGErrorCode errorCode, String message) {
        return new Result(request, errorCode, message, null);
    }

    public boolean isSuccess() {
        return errorCode == GGErrorCode.SUCCESS;
    }

    public GGErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
