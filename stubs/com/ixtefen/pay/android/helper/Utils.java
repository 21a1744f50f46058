package com.ixtefen.pay.android.helper;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

/**
 * Replacement for the payment SDK's helpers.
 */
public class Utils {

    /**
     * A task that faults with a TimeoutException after the given time, or is cancelled when the
     * source is cancelled first.
     */
    public static <T> Task<T> newTimeoutTask(long time, TimeUnit unit, CancellationTokenSource cts) {
        return Task.delay(unit.toMillis(time), cts.getToken()).continueWithTask(new Continuation<Void, Task<T>>() {
            @Override
            public Task<T> then(Task<Void> task) {
                if (task.isCancelled()) {
                    return Task.cancelled();
                }
                return Task.forError(new TimeoutException("Timed out after " + time + " " + unit));
            }
        });
    }

    public static Map<String, Object> convertBundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }
}
