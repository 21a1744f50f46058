package com.zalsabex.sdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Replacement for the sign-in SDK's helper: reads the app id from the manifest's meta-data.
 */
public class Helper {
    public static final String APP_ID_META_DATA = "com.zalsabex.sdk.ApplicationId";

    /** The app id as text (aapt stores a numeric value as an Integer), or null when absent. */
    public static String getMetaDataAppId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null || metaData.get(APP_ID_META_DATA) == null) {
                return null;
            }
            return String.valueOf(metaData.get(APP_ID_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
