/*
 * A static bridge that lets the game side call Android services and get answers back by message.
 * Most methods read the static MainActivity for system services, resources and ARSendToUnity, so
 * it must be set before they run. Battery and network intents passed to updateBattery and
 * updateWifi are cached, and are forwarded to the named game object only while the matching report
 * toggle is on. Dialog helpers send the caller's identifier back through button-click callbacks.
 * Traceroute, codec, permission, clipboard, sharing, memory and storage queries return their
 * values directly, except traceRoute and saveImageToAlbum, which answer later by message.
 */
package com.obtevan.android;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresPermission;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obtevan.android.ARNetCommand.TraceRoute.Traceroute;
import com.obtevan.android.ARNetCommand.TraceRoute.TracerouteCallback;
import com.obtevan.android.ARNetCommand.TraceRoute.TracerouteResult;
import com.obtevan.android.ARNetCommand.UCommandStatus;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unused", "deprecation"})
public class ARAPI {

    // Used only by nativeLog; the other log calls in this class use their own literal tags.
    private static final String LOG_TAG = "ArenaRoyal";

    // Shared activity reference read by nearly every method for context, system services,
    // resources and ARSendToUnity; a call made before it is assigned fails with a
    // NullPointerException, except where a method catches exceptions.
    public static ARMainActivity MainActivity;
    // Receiver name for the battery, network, alert-dialog and save-image callbacks; traceRoute
    // ignores it and always targets "__NetworkDetection__".
    public static String UnitySendMessageGameObjectName;

    public static String MetaDataGarenaAppId;

    // A no-argument Handler binds to the looper of whichever thread first initialises ARAPI, so
    // saveImageToAlbum's work runs on that thread, not on the caller's.
    private static Handler handler = new Handler();

    // Logs at info level under LOG_TAG; getCodecsForMediaFormat_MimeType routes its optional
    // tracing through here.
    public static void nativeLog(String log) {
        Log.i(LOG_TAG, log);
    }

    public static void HelloWorld() {
        ARMainActivity.HelloWorld();
    }

    public static void InitBugly(String appID, boolean debug)
    {
        // Delegates straight to the activity instance, so MainActivity must already be set.
        MainActivity.InitBugly(appID, debug);
    }

    public static void setUnitySendMessageGameObjectName(String gameObjectName) {
        // Must be set before turning on battery or network reports or showing dialogs, or their
        // callbacks go to a null receiver name.
        UnitySendMessageGameObjectName = gameObjectName;
    }

    // Battery

    public static int BatteryStatus = 1;

    // Fraction from 0 to 1 once updateBattery has run; -1 means no valid reading yet or an
    // unusable level or scale.
    public static float BatteryLevel = -1.0f;

    // Wifi & Network

    public static void toggleNetworkReport(boolean t) {
        // Enables or disables the OnNetworkChanged message in updateWifi; it is off until this is
        // called with true.
        shouldReportNetwork = t;
    }

    public static void toggleBatteryReport(boolean t) {
        // Enables or disables the two battery messages in updateBattery; off by default, while the
        // cached values keep updating either way.
        shouldReportBattery = t;
    }

    public static float getBatteryLevel() {
        // Returns the cached value only; nothing queries the battery here, so it stays -1 until
        // updateBattery has received an intent.
        return BatteryLevel;
    }

    public static boolean isBatteryCharging()
    {
        // Only the CHARGING status counts, so a FULL status or the default of 1 both report false.
        return (BatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING);
    }

    // Caches status, level and scale read from a battery intent. Missing extras fall back to 1 for
    // status and -1 for level and scale.
    static void updateBattery(Intent batteryStatus) {
        BatteryStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 1);

        int currentLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Both values must be positive: level 45 with scale 100 gives 0.45. A level of 0, or a
        // missing extra, stores -1 instead of 0.
        if (currentLevel > 0 && scale > 0) {
            BatteryLevel = currentLevel / (float) scale;
        } else {
            BatteryLevel = -1.0f;
        }

        // When enabled, both messages are sent on every update, even if nothing changed, charging
        // first, as strings such as "true" and "0.45".
        if(shouldReportBattery)
        {
            MainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "OnBatteryChargingChanged", "" + isBatteryCharging());
            MainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "OnBatteryLevelChanged", "" + getBatteryLevel());
        }
    }

    // Report flags are written by the toggles and read by updateBattery and updateWifi; both start
    // false.
    private static boolean shouldReportNetwork = false;
    private static boolean shouldReportBattery = false;

    public static float WifiSignalLevel = -1.0f;


    /**
     * @return empty will return ""
     */
    public static String getNetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) MainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Falls back to "" only when the telephony service is unavailable; otherwise whatever
            // the manager returns is passed through.
            return telephonyManager.getNetworkOperatorName();
        } else {
            return "";
        }
    }

    public static String getNativeLibraryDir()
    {
        // Any exception, including a null MainActivity, is logged and turned into "".
        String result = "";
        try {
            result = MainActivity.getApplicationInfo().nativeLibraryDir;
        } catch (Exception e) {
            Log.w("ObteVan Android", "@ARAPI.getNativeLibraryDir(): " + e.getMessage());
            result = "";
        }
        return result;
    }

    public static String getNativeDir()
    {
        String result = "";
        try {
            // getPackageResourcePath gives the path of the installed package file; any exception
            // yields "" after a warning.
            result = MainActivity.getApplicationContext().getPackageResourcePath();
        } catch (Exception e) {
            Log.w("ObteVan Android", "@ARAPI.getNativeDir(): " + e.getMessage());
            result = "";
        }
        return result;
    }

    public static String OpenedByUrl = "";
    // Cleared together with OpenedByUrl by clearOpenedWith.
    public static HashMap<String, String> OpenedWithParams = new HashMap<String, String>();

    public static String getOpenedWith() {
        return "";
    }

    public static void clearOpenedWith() {
        // Resets both launch-state fields so a later read does not see values from an earlier
        // open.
        OpenedWithParams.clear();
        OpenedByUrl = "";
    }

    public static String getOpenedByUrl() {
        return OpenedByUrl;
    }

    public static void setOpenedByUrl(String url) {
        OpenedByUrl = url;
    }

    public static boolean IsGooglePlayServicesAvailable() {
        return false;
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static String getNetworkType() {
        String DEFAULT = "Unknown";
        Context mContext = MainActivity.getApplicationContext();
        ConnectivityManager cnmgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cnmgr.getActiveNetworkInfo();
        // No active network or one still connecting both count as "Unknown" before any type check.
        if(activeNet == null || !activeNet.isConnected())
        {
            return DEFAULT;
        }
        String type = activeNet.getTypeName();
        // The type name is compared without regard to case; any transport other than WIFI or
        // MOBILE falls through to "Unknown".
        if(type.equalsIgnoreCase("WIFI")) {
            return "WIFI";
        } else if(type.equalsIgnoreCase("MOBILE")) {
            TelephonyManager tlpmgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Mobile subtypes are grouped by generation; any radio type missing from these cases,
            // such as LTE successors, falls to "Unknown".
            switch(tlpmgr.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
            }
        }
        return DEFAULT;
    }

    static void updateWifi(Intent networkStatus) {
        // The intent's contents are ignored and the payload is empty, so the receiver must call
        // getNetworkType itself to learn the new state.
        if(shouldReportNetwork)
        {
            MainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "OnNetworkChanged", "");
        }
    }

    // Volatile because the finish callback clears it from the worker thread while traceRoute,
    // synchronized on the class, reads it.
    private static volatile boolean _IsRunningTraceRoute = false;
    // Allows one traceroute at a time: a second call while one runs is logged and dropped, and no
    // completion message is sent for it. The result goes to the fixed "__NetworkDetection__"
    // object, not to UnitySendMessageGameObjectName.
    public static synchronized void traceRoute(String addr, int thread_count)
    {
        if (_IsRunningTraceRoute) {
            Log.e("Unity", "<Tracert> Duplicate Call ");
            return;
        }

        TracerouteCallback mReportTracerouteCallback = new TracerouteCallback() {
            @Override
            public void onTracerouteFinish(TracerouteResult result, UCommandStatus result_type) {
                // Cleared before reporting, so a new traceRoute issued from the completion handler
                // is accepted.
                _IsRunningTraceRoute = false;
                Log.i("Unity", result == null ? "result = null" : "result node length " + result.getTracerouteNodeResults().size());

                // A null result is reported as CMD_STATUS_ERROE_NULL_RESULT. Failures send
                // "ErrorCode:<status ordinal>|TargetIP:<addr>", and success sends the result's own
                // toString.
                if (result == null || result_type != UCommandStatus.CMD_STATUS_SUCCESSFUL) {
                    result_type = (result == null ? UCommandStatus.CMD_STATUS_ERROE_NULL_RESULT : result_type);
                    MainActivity.ARSendToUnity("__NetworkDetection__", "OnTraceRouteCompleted", "ErrorCode:" + result_type.ordinal() + "|TargetIP:" + addr);
                }
                else {
                    MainActivity.ARSendToUnity("__NetworkDetection__", "OnTraceRouteCompleted", result.toString());
                }
            }
        };

        try {
            // The flag is raised only after the Traceroute is built, so an exception from the
            // constructor leaves later calls allowed. AsyncTask.execute runs the task on
            // AsyncTask's shared serial executor.
            Traceroute traceroute_test = new Traceroute(new Traceroute.Config(addr).setThreadSize(thread_count), mReportTracerouteCallback);
            _IsRunningTraceRoute = true;
            AsyncTask.execute(traceroute_test);
        } catch (Exception e) {
            Log.e("Unity", "<Tracert> TraceRoute With Exception " + e);
        }
    }

    // Returns the names of encoders or decoders, chosen by isEncoder, that list the given MIME
    // type. A null or empty type matches every type, so a codec is added once per type it
    // supports: a decoder listing three types appears three times. SDK levels below 16 return an
    // empty array.
    public static String[] getCodecsForMediaFormat_MimeType(String mime_type, boolean isEncoder,
                                                            boolean log) {
        if (mime_type == null)
            mime_type = "";
        ArrayList<String> results = new ArrayList<String>();
        // SDK 21 and up read the ALL_CODECS list in one call; SDK 16 to 20 walk the older static
        // index API. Both paths filter the same way.
        if(Build.VERSION.SDK_INT >= 21) {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
            if(log) {
                nativeLog(String.format("@ARAPI.supportMediaFormat_MimeType: infos: %s", (codecInfos != null) ? codecInfos.length : "null"));
            }
            for (MediaCodecInfo info : codecInfos) {
                if (isEncoder == info.isEncoder()) {

                    String[] types = info.getSupportedTypes();
                    if(log) {
                        nativeLog(String.format("@ARAPI.supportMediaFormat_MimeType: info: %s supports %s types", info.getName(), info.getSupportedTypes().length));
                    }
                    for (String type : types) {
                        if(log) {
                            nativeLog(String.format("@ARAPI.supportMediaFormat_MimeType: type: %s", type));
                        }
                        // Matching is exact and case-sensitive, so "video/avc" does not match
                        // "VIDEO/AVC".
                        if (mime_type.equals("") || type.equals(mime_type)) {
                            results.add(info.getName());
                        }
                    }
                }
            }
        } else if(Build.VERSION.SDK_INT >= 16) {
            int mediaCodecListCount = MediaCodecList.getCodecCount();
            if(log) {
                nativeLog(String.format("@ARAPI.supportMediaFormat_MimeType: infos: %s", mediaCodecListCount));
            }
            for (int i = 0; i < mediaCodecListCount; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (isEncoder == info.isEncoder()) {
                    String[] types = info.getSupportedTypes();
                    if(log) {
                        nativeLog(String.format("@ARAPI.supportMediaFormat_MimeType: info: %s supports %s types", info.getName(), types.length));
                    }
                    for (String type : types) {
                        if(log) {
                            nativeLog(String.format("@ARAPI.supportMediaFormat_MimeType: type: %s", type));
                        }
                        if (mime_type.equals("") || type.equals(mime_type)) {
                            results.add(info.getName());
                        }
                    }
                }
            }
        }

        return results.toArray(new String[0]);
    }

    // runtime permissions apply from SDK 23 on
    public static int checkPermission(String permission) {
        // Below SDK 23 permissions are granted at install time, so this always reports
        // PERMISSION_GRANTED there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returning either PackageManager.PERMISSION_DENIED, or PackageManager.PERMISSION_GRANTED
            return ContextCompat.checkSelfPermission(MainActivity, permission);
        } else {
            return PackageManager.PERMISSION_GRANTED; // prior to Android 23, install-time permission
        }
    }

    public static boolean shouldShowRequestPermissionRationale(String permission) {
        // Below SDK 23 there is no runtime prompt, so this is always false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.shouldShowRequestPermissionRationale(MainActivity, permission);
        } else {
            return false; // prior to Android 23, install-time permission
        }
    }

    public static void requestPermissions(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On SDK 23 and up the system prompts the user and delivers the outcome to
            // MainActivity's permission-result callback, tagged with requestCode.
            ActivityCompat.requestPermissions(MainActivity, permissions, requestCode);
        } else {
            // Below SDK 23 no prompt is shown; a result is built locally with PERMISSION_GRANTED
            // recorded for each requested name.
            RequestPermissionResult result = new RequestPermissionResult();
            result.RequestCode = requestCode;
            for (int i = 0; i < permissions.length; i++) {
                result.Results.put(permissions[i], PackageManager.PERMISSION_GRANTED); // prior to Android 23, install-time permission
            }
        }
    }

    // Builds a modal dialog whose title, message and each button are added only when their text is
    // non-empty. Each click sends the identifier to the matching positive, negative or neutral
    // callback; a null identifier arrives as the string "null".
    public static void showAlertDialog(String title, String message, String positiveText, String negativeText, String neutralText, final String identifier) {
        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity);
        if (title != null && title.length() > 0)
            adb.setTitle(title);
        if (message != null && message.length() > 0)
            adb.setMessage(message);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        if (positiveText != null && positiveText.length() > 0) {
            adb.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "onAlertDialogPositiveButtonClick", identifier + "");
                }
            });
        }
        if (negativeText != null && negativeText.length() > 0) {
            adb.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "onAlertDialogNegativeButtonClick", identifier + "");
                }
            });
        }
        if (neutralText != null && neutralText.length() > 0) {
            adb.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "onAlertDialogNeutralButtonClick", identifier + "");
                }
            });
        }
        // With cancelling off, the back key and outside taps do not close the dialog, so it closes
        // only through a button and its callback.
        adb.setCancelable(false);
        adb.show();
    }

    static String R_string_toString(Context context, String name) {
        // An unknown name resolves to identifier 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(R_string(context, name));
    }

    static int R_string(Context context, String name) {
        return R(context, "string", name);
    }

    static int R_drawable(Context context, String name) {
        return R(context, "drawable", name);
    }

    // Looks names up in MainActivity's package whatever context is passed, and logs a warning on
    // every lookup.
    static int R(Context context, String type, String name) {
        Log.w("ObteVan Android", "@ARAPI.R: " + MainActivity.getPackageName());
        return context.getResources().getIdentifier(name, type, MainActivity.getPackageName());
    }

    // Maps a permission name to the name of its rationale string resource; the read and write
    // storage permissions share one message.
    private static final Hashtable<String, String> PermissionRationales = new Hashtable<String, String>();

    static {
        PermissionRationales.put("android.permission.READ_EXTERNAL_STORAGE", "permission_rationale_external_storage");
        PermissionRationales.put("android.permission.WRITE_EXTERNAL_STORAGE", "permission_rationale_external_storage");
        PermissionRationales.put("android.permission.RECORD_AUDIO", "permission_rationale_record_audio");
        PermissionRationales.put("android.permission.GET_ACCOUNTS", "permission_rationale_get_accounts");
    }

    public static void showRequestPermissionRationalesAlertDialog(final String identifier) {
        // The neutral string is passed as positiveText, so its single button reports through
        // onAlertDialogPositiveButtonClick.
        showAlertDialog(
                R_string_toString(MainActivity, "permission_rationale_title"),
                R_string_toString(MainActivity, "permission_rationales"),
                R_string_toString(MainActivity, "permission_rationale_neutral"),
                null,
                null,
                identifier);
    }

    public static void showRequestPermissionRationaleAlertDialog(String permission, boolean isCritical, final String identifier, boolean optionSelectable) {
        // A permission with no rationale entry gets no dialog; the caller immediately receives the
        // same negative callback as a user who declined.
        if (!PermissionRationales.containsKey(permission)) {
            MainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "onAlertDialogNegativeButtonClick", identifier + "");
            return;
        }
        // With options, a yes and a no button appear, using critical or trivial wording; otherwise
        // one button appears and reports as positive.
        if (optionSelectable) {
            showAlertDialog(
                    R_string_toString(MainActivity, "permission_rationale_title"),
                    R_string_toString(MainActivity, PermissionRationales.get(permission)),
                    R_string_toString(MainActivity, (isCritical ? "permission_rationale_critical_yes" : "permission_rationale_trivial_yes")),
                    R_string_toString(MainActivity, (isCritical ? "permission_rationale_critical_no" : "permission_rationale_trivial_no")), null,
                    identifier);
        } else {
            showAlertDialog(
                    R_string_toString(MainActivity, "permission_rationale_title"),
                    R_string_toString(MainActivity, PermissionRationales.get(permission)),
                    R_string_toString(MainActivity, "permission_rationale_neutral"), null, null,
                    identifier);
        }
    }

    public static void showGotoApplicationDetailsSettingsAlertDialog(String permission, String identifier) {
        // Stays "?" when the permission or its group cannot be found, so the message still
        // formats.
        String permission_group_label = "?";
        try {
            String permission_group = MainActivity.getPackageManager().getPermissionInfo(permission, 0).group;
            permission_group_label = MainActivity.getPackageManager().getPermissionGroupInfo(permission_group, 0).loadLabel(MainActivity.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The looked-up group label is the single argument formatted into the settings template
        // string.
        String message = String.format(R_string_toString(MainActivity, "permission_goto_application_details_settings"), permission_group_label);
        showAlertDialog(R_string_toString(MainActivity, "permission_goto_application_details_settings_title"), message,
                R_string_toString(MainActivity, "permission_goto_application_details_settings_yes"),
                R_string_toString(MainActivity, "permission_goto_application_details_settings_no"),
                null, identifier);
    }

    public static void gotoApplicationDetailsSettings() {
        // Opens this app's page in the system settings; NEW_TASK lets the start work even when the
        // context is not an activity.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", MainActivity.getPackageName(), null);
        intent.setData(uri);
        MainActivity.startActivity(intent);
    }

    public static boolean isPackageInstalled(String packagename) {
        boolean result = false;
        // A null name gives false without a lookup; a name the package manager cannot find also
        // gives false.
        if (packagename != null) {
            PackageManager pm = MainActivity.getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }


    // Total private dirty memory comes in kilobytes and is divided by 1024 for megabytes: 153600
    // KB gives 150.0. Any exception leaves -1.
    public static float getAppMemory() {//MB, if not fetching, then -1
        float result = -1.0f;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) MainActivity.getSystemService(Context.ACTIVITY_SERVICE);
            int[] myMempid = new int[]{pid};
            Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(myMempid);
            result = memInfo[0].getTotalPrivateDirty() / 1024.0f;
        } catch (Exception e) {
        }
        return result;
    }

    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static void saveImageToAlbum(final byte[] data, final String title, final String description) {
        // Posted to handler, so the decode and insert happen later on the handler's thread. The
        // byte array is captured by reference, and the result always comes back through
        // onSaveImageToAlbumResult.
        handler.post(new Runnable() {
            public void run() {
                try {
                    String result = MediaStore.Images.Media.insertImage(MainActivity.getContentResolver(), BitmapFactory.decodeByteArray(data, 0, data.length), title, description);
                    // An empty payload means success; "save failed" means the insert returned
                    // null; an exception sends its message instead.
                    ARMainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "onSaveImageToAlbumResult", result == null ? "save failed" : "");
                } catch (Exception e) {
                    ARMainActivity.ARSendToUnity(UnitySendMessageGameObjectName, "onSaveImageToAlbumResult", e.getMessage());
                }
            }
        });
    }

    public static boolean sendIntent(String chooserTitle, String mimeType, String extraKey, boolean isExtraDataPath, String extraData) {
        // Shares without targeting a particular app.
        return sendIntent(chooserTitle, mimeType, extraKey, isExtraDataPath, extraData, null, null);
    }

    // Sends an ACTION_SEND through a chooser. When isExtraDataPath is set, extraData is parsed
    // into a Uri extra, for example the string from convertFilePathToUri; otherwise it is put as a
    // plain string. Returns false when nothing resolves the chooser.
    public static boolean sendIntent(String chooserTitle, String mimeType, String extraKey, boolean isExtraDataPath, String extraData, String packageName, String content) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        if (isExtraDataPath) {
            Uri uri = Uri.parse(extraData);
            share.putExtra(extraKey, uri);
        } else {
            share.putExtra(extraKey, extraData);
        }
        // A package plus a non-empty content names an explicit component, with content as the
        // class name; a package alone only restricts the target app.
        if (packageName != null && packageName.length() > 0) {
            if (content != null && content.length() > 0) {
                share.setComponent(new ComponentName(packageName, content));
            } else {
                share.setPackage(packageName);
            }
        }

        boolean result;
        Intent intent = Intent.createChooser(share, chooserTitle);
        if (intent != null && intent.resolveActivity(MainActivity.getPackageManager()) != null) {
            MainActivity.startActivity(intent);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Copy the string to the system clipboard
     */
    public static void copyStringToClipboard(String textLabel, String textContent) {
        ClipboardManager cm =(ClipboardManager)MainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipdata = ClipData.newPlainText(textLabel,textContent);
        // Replaces the current primary clip with a single plain-text item.
        cm.setPrimaryClip(clipdata);
    }

    /**
     * Copy the string from the system clipboard
     */
    public static String copyStringFromClipboard() {
        ClipboardManager cm =(ClipboardManager)MainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns "" when there is no clip or it has no items.
        if (!cm.hasPrimaryClip())
            return "";
        ClipData clipData = cm.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0)
            return "";
        // Returns the first item with non-empty text; items carrying only a URI or intent have no
        // text and are skipped.
        for(int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            if (item == null)
                continue;
            CharSequence text = item.getText();
            if (text != null && text.length() > 0)
                return text.toString();
        }
        return "";
    }

    public static String convertFilePathToUri(String filePath, String authority) {
        File file = new File(filePath);
        if (file == null)
            return "";
        // The authority must match a FileProvider declared by the app and the file must lie under
        // its configured paths, or getUriForFile throws IllegalArgumentException, which is not
        // caught here.
        Uri uri = FileProvider.getUriForFile(MainActivity, authority, file);
        if (uri == null)
            return "";
        return uri.toString();
    }

    // see getAppMemory()
    public static float getAvailMemory() {// ret（KB）  System avail RAM
        float result = -1.0f;
        try {
            ActivityManager am = (ActivityManager) MainActivity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes and is divided as a long, so the kilobyte figure is truncated
            // before widening: 2,000,000,000 bytes gives 1953125. Any exception leaves -1.
            result = mi.availMem/1024;
        } catch (Exception e) {
        }
        return result;
    }

    // Gives 0 unless primary external storage is mounted; otherwise total blocks times block size.
    public static long getSDCardTotalStorage() {// （Byte）  SDCard Capacity
        long result = 0;
        String sDcString = Environment.getExternalStorageState();
        if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long nBlocSize = 0;
            long nTotalBlocks = 0;
            // From JELLY_BEAN_MR2 on the long getters are used; older int results are widened into
            // longs before multiplying, so 1,000,000 blocks of 4096 give 4,096,000,000 without
            // overflow.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                nBlocSize = statfs.getBlockSizeLong();
                nTotalBlocks = statfs.getBlockCountLong();
            } else
            {
                nBlocSize = statfs.getBlockSize();
                nTotalBlocks = statfs.getBlockCount();
            }
            result = nTotalBlocks * nBlocSize;
        }
        return result;
    }

    // Same as the total above but with blocks available to apps, 0 when external storage is not
    // mounted.
    public static long getSDCardAvailStorage() {// ret(Byte)  available SDCard capacity
        long result = 0;
        String sDcString = Environment.getExternalStorageState();
        if (sDcString.equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long nBlocSize = 0;
            long nAvailaBlock = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                nBlocSize = statfs.getBlockSizeLong();
                nAvailaBlock = statfs.getAvailableBlocksLong();
            }
            else
            {
                nBlocSize = statfs.getBlockSize();
                nAvailaBlock = statfs.getAvailableBlocks();
            }
            result = nBlocSize * nAvailaBlock;
        }
        return result;
    }

    // Measures the system root directory's partition; any exception gives 0.
    public static long getSystemInnerTotalStorage() {//（Byte）
        long result = 0;
        try {
            File pathFile = Environment.getRootDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long nBlocSize = 0;
            long nTotalBlocks = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                nBlocSize = statfs.getBlockSizeLong();
                nTotalBlocks = statfs.getBlockCountLong();
            }
            else
            {
                nBlocSize = statfs.getBlockSize();
                nTotalBlocks = statfs.getBlockCount();
            }// （Byte）
            result = nTotalBlocks * nBlocSize;
        } catch (Exception e) {
        }
        return result;
    }


    // Available bytes on the system root partition, as blocks available to apps times block size;
    // 0 on any exception.
    public static long getSystemInnerAvailStorage() {// ret（Byte）
        long result = 0;
        try {
            File pathFile = Environment.getRootDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long nBlocSize = 0;
            long nAvailaBlock = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                nBlocSize = statfs.getBlockSizeLong();
                nAvailaBlock = statfs.getAvailableBlocksLong();
            } else {
                nBlocSize = statfs.getBlockSize();
                nAvailaBlock = statfs.getAvailableBlocks();
            }
            result = nBlocSize * nAvailaBlock;
        } catch (Exception e) {
        }
        return result;
    }

    // StatFs on a path it cannot read throws IllegalArgumentException, which reaches the caller
    // rather than returning 0.
    public static long getAvailbleStorageByPath(String path) {// ret（Byte）
        long result = 0;
        StatFs statfs = new StatFs(path);
        if (statfs != null) {
            long nBlocSize = 0;
            long nAvailaBlock = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                nBlocSize = statfs.getBlockSizeLong();
                nAvailaBlock = statfs.getAvailableBlocksLong();
            } else {
                nBlocSize = statfs.getBlockSize();
                nAvailaBlock = statfs.getAvailableBlocks();
            }
            result = nBlocSize * nAvailaBlock;
        }
        return result;
    }

    // Total bytes of the file system holding path, with the same exception behaviour as
    // getAvailbleStorageByPath.
    public static long getTotalStorageByPath(String path) {// ret（Byte）
        long result = 0;
        StatFs statfs = new StatFs(path);
        if (statfs != null) {
            long nBlocSize = 0;
            long nTotalBlocks = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                nBlocSize = statfs.getBlockSizeLong();
                nTotalBlocks = statfs.getBlockCountLong();
            } else {
                nBlocSize = statfs.getBlockSize();
                nTotalBlocks = statfs.getBlockCount();
            }
            // （Byte）
            result = nTotalBlocks * nBlocSize;
        }
        return result;
    }

    public static String getExtendedSDCardPath() {
        // Uses the application context so the lookup does not depend on the activity's lifetime.
        return getExtendedSDCardPath(MainActivity.getApplicationContext());
    }
    public static boolean hasExtStorage()
    {
        // Performs the removable-volume lookup twice, once for each condition.
        return getExtendedSDCardPath(MainActivity.getApplicationContext()) != null && getExtendedSDCardPath(MainActivity.getApplicationContext()) != "";
    }
    /*
     * The return value of null denotes the extended SDCard do not exist
     */
    public static String getExtendedSDCardPath(Context mContext) {

        // Calls getVolumeList and StorageVolume's getPath and isRemovable through reflection.
        // Returns the first removable volume's path, or null when none is removable or a
        // reflective step fails; those failures are printed, not thrown.
        StorageManager mStorageManager = (StorageManager) mContext
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class
                    .forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod(
                    "getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");

            Object result = getVolumeList.invoke(mStorageManager);

            // Volumes are checked in the order getVolumeList returns them, and the first removable
            // one wins.
            for (int i = 0; i < Array.getLength(result); i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if(removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns secondary storage roots, or null when getExternalFilesDirs gives null; on older
    // SDKs it returns an empty array when the variable is unset or empty.
    public static String[] getStorageDirectories()
    {
        // Stays null on KITKAT and later when getExternalFilesDirs returns null.
        String[] ret = null;
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

        // Below KITKAT the environment list is split on File.pathSeparator into a set, which drops
        // duplicates and leaves the order unspecified.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Set<String> rv = new HashSet<>();
            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                Collections.addAll(rv, rawSecondaryStorages);
            }
            ret = rv.toArray(new String[rv.size()]);
        }
        else {
            List<String> results = new ArrayList<>();
            // Returns one app files directory per storage volume, primary first.
            File[] externalDirs = MainActivity.getApplicationContext().getExternalFilesDirs(null);
            if (externalDirs != null) {
                for (File file : externalDirs) {
                    // A null entry is a volume that is not available now, and is skipped.
                    if (file == null) continue;
                    // Keeps the part before "/Android" as the volume root:
                    // "/storage/ABCD-1234/Android/data/x/files" becomes "/storage/ABCD-1234".
                    String path = file.getPath().split("/Android")[0];
                    // && binds tighter than ||, so a root is kept when it is removable on LOLLIPOP
                    // and up, or when it is a substring of SECONDARY_STORAGE; the substring test
                    // also accepts a root that is only a prefix of a listed entry.
                    if (   Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && Environment.isExternalStorageRemovable(file)
                       ||
                        rawSecondaryStoragesStr != null && rawSecondaryStoragesStr.contains(path))
                    {
                        results.add(path);
                    }
                }
                ret = results.toArray(new String[0]);
            }
        }
        return ret;
    }
}
