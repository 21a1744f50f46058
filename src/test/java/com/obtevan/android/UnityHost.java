package com.obtevan.android;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: starts ARMainActivity under Robolectric as Unity would and reads back the messages
 * that the Unity stand-in logged under the tag "Unity".
 */
public class UnityHost {
    /**
     * Holds the activity from the latest start, for tests that drive its lifecycle or intents.
     */
    public static ActivityController<ARMainActivity> controller;

    public static ARMainActivity start() {
        try {
            // ARMainActivity never clears its static destroying flag; each test starts afresh.
            Field destroying = ARMainActivity.class.getDeclaredField("_ARDestroying");
            destroying.setAccessible(true);
            // The field is static, so there is no instance to pass.
            destroying.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Set before setup, so messages sent while the activity starts are addressed to ARHost.
        ARAPI.setUnitySendMessageGameObjectName("ARHost");
        controller = Robolectric.buildActivity(ARMainActivity.class).setup();
        return controller.get();
    }

    public static void idle() {
        // Runs the tasks already posted to the main looper, such as broadcasts and posted sends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parameters of every message that Unity got for that object and method, in order. */
    public static List<String> sent(String gameObject, String method) {
        List<String> params = new ArrayList<>();
        // Log entries read "object.method: params". Ending the prefix with ": " keeps a method
        // name from also matching longer names that start with it.
        String prefix = gameObject + "." + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                params.add(item.msg.substring(prefix.length()));
            }
        }
        return params;
    }
}
