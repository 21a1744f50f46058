/*
 * Calls the static ARAPI bridge the way Unity does, under Robolectric, and checks both the values
 * it returns and the messages it sends to the "ARHost" game object, which it reads back through
 * UnityHost. Each test gets a fresh ARMainActivity from start(). Device state is faked through
 * Robolectric shadows before the matching ARAPI call: connectivity, telephony, permissions,
 * dialogs, storage stats, codecs, media store and package manager. Broadcasts and button clicks
 * are followed by a main-looper idle so that posted handlers run before the messages are read.
 */
package com.obtevan.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.*;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.google.gson.JsonParser;
import com.ixtefen.sdkunity.IAP;
import com.ixtefen.sdkunity.SdkUnity;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SessionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.content.DialogInterface.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.net.ConnectivityManager.*;
import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ARAPITest {
    /**
     * Set anew by start() before each test; broadcasts, permission requests and started intents
     * are sent and looked up on this activity.
     */
    private ARMainActivity activity;

    @Before
    public void start() {
        activity = UnityHost.start();
    }

    /**
     * Returns the messages for the "ARHost" object, the name that UnityHost.start gives ARAPI,
     * filtered to one method.
     */
    private static List<String> sent(String method) {
        return UnityHost.sent("ARHost", method);
    }

    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled right after sending; otherwise their
        // messages would not be logged yet.
        UnityHost.idle();
    }

    @Test
    public void batteryBroadcastUpdatesAndReports() {
        // Reporting is on, so one broadcast with level 45 of scale 100 must send a charging flag
        // and the level as text: 45 / 100 = 0.45.
        ARAPI.toggleBatteryReport(true);
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, 45).putExtra(EXTRA_SCALE, 100)
                .putExtra(EXTRA_STATUS, BATTERY_STATUS_CHARGING));
        assertTrue(ARAPI.isBatteryCharging());
        assertEquals(Arrays.asList("true"), sent("OnBatteryChargingChanged"));
        assertEquals(Arrays.asList("0.45"), sent("OnBatteryLevelChanged"));

        // With reporting off, a broadcast with no extras still updates the stored state (not
        // charging, level -1) but sends nothing, so the level list keeps its one earlier entry.
        ARAPI.toggleBatteryReport(false);
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertFalse(ARAPI.isBatteryCharging());
        assertEquals(-1f, ARAPI.getBatteryLevel(), 0);
        assertEquals(1, sent("OnBatteryLevelChanged").size());
    }

    private static NetworkInfo network(int type, String name) {
        // Builds a connected NetworkInfo of the given type; the type name has no factory
        // parameter, so it is written into its field by reflection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    public void networkTypeOperatorAndReport() {
        Context app = activity.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // No active network gives "Unknown" and Wi-Fi gives its type name. Mobile is mapped from
        // the telephony network type: LTE gives "4G" and NR is expected as "Unknown".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Unknown", ARAPI.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(network(TYPE_WIFI, "WIFI"));
        assertEquals("WIFI", ARAPI.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(network(TYPE_MOBILE, "MOBILE"));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", ARAPI.getNetworkType());
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("Unknown", ARAPI.getNetworkType());
        // The operator name is set through the activity's telephony service and is expected back
        // unchanged.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Kestrel");
        assertEquals("Kestrel", ARAPI.getNetworkOperatorName());

        // The first broadcast comes before reporting is on and must send nothing; the second sends
        // one message with an empty parameter, so exactly one "" is expected.
        broadcast(new Intent(CONNECTIVITY_ACTION));
        ARAPI.toggleNetworkReport(true);
        broadcast(new Intent(CONNECTIVITY_ACTION));
        ARAPI.toggleNetworkReport(false);
        assertEquals(Arrays.asList(""), sent("OnNetworkChanged"));
    }

    @Test
    public void openingDataFromNewIntentAndClear() {
        // A new intent replaces the opening data. Its URL becomes the opened-by URL and each extra
        // becomes a string param: the int 3 becomes "3" and the string array becomes its JSON
        // array text.
        UnityHost.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dfg://room?id=7"))
                .putExtra("room", "7").putExtra("count", 3).putExtra("tags", new String[]{"a", "b"}));
        assertEquals("dfg://room?id=7", ARAPI.getOpenedByUrl());
        assertEquals("7", ARAPI.OpenedWithParams.get("room"));
        assertEquals("3", ARAPI.OpenedWithParams.get("count"));
        assertEquals("[\"a\",\"b\"]", ARAPI.OpenedWithParams.get("tags"));
        // Clearing resets the URL to the empty string, not null, and empties the params map.
        ARAPI.clearOpenedWith();
        assertEquals("", ARAPI.getOpenedByUrl());
        assertTrue(ARAPI.OpenedWithParams.isEmpty());
    }

    @Test
    public void permissionsCheckedRequestedAndSent() throws Exception {
        String camera = Manifest.permission.CAMERA, mic = Manifest.permission.RECORD_AUDIO;
        // Camera is denied until it is granted on the application's shadow, and the microphone's
        // rationale flag is false until it is set on the package manager's shadow.
        assertEquals(PERMISSION_DENIED, ARAPI.checkPermission(camera));
        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertEquals(PERMISSION_GRANTED, ARAPI.checkPermission(camera));
        assertFalse(ARAPI.shouldShowRequestPermissionRationale(mic));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(mic, true);
        assertTrue(ARAPI.shouldShowRequestPermissionRationale(mic));

        // Requests two permissions under code 12; the result is fed back by hand as granted for
        // the camera and denied for the microphone.
        ARAPI.requestPermissions(new String[]{camera, mic}, 12);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        activity.onRequestPermissionsResult(12, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        // The two are compared as parsed JSON, so key order and quoting do not matter; the result
        // values are the platform constants, 0 for granted and -1 for denied.
        assertEquals(JsonParser.parseString("{RequestCode:12,Results:{'" + camera + "':0,'" + mic + "':-1}}"),
                JsonParser.parseString(sent("onRequestPermissionsResult").get(0)));

        // each permission that ARAPI requests and explains is declared, or a device denies it without a dialog
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        // containsAll allows further declared permissions; only these four must be present.
        assertTrue(Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, mic, Manifest.permission.GET_ACCOUNTS)));
    }

    private static String message() {
        // Reads the message of the most recently shown alert dialog, so it must follow the show
        // call it checks.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Checks the label of the button for the given DialogInterface constant, clicks it, then idles
     * so the click's message is logged.
     */
    private static void click(int which, String text) {
        Button button = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
        assertEquals(text, button.getText().toString());
        button.performClick();
        UnityHost.idle();
    }

    @Test
    public void dialogsSendTheClickedButton() {
        // The dialog has three buttons plus an id; the id is sent to a method named after
        // whichever button is clicked, here the neutral one.
        ARAPI.showAlertDialog("Update", "A new version is out", "Yes", "No", "Later", "d1");
        assertEquals("A new version is out", message());
        click(BUTTON_NEUTRAL, "Later");
        assertEquals(Arrays.asList("d1"), sent("onAlertDialogNeutralButtonClick"));

        ARAPI.showRequestPermissionRationalesAlertDialog("d2");
        click(BUTTON_POSITIVE, "OK");
        // The microphone rationale is clicked negative and sends d3. The camera one is never
        // clicked, yet d5 is expected in the negative list with no idle in between, so showing it
        // for the camera must itself report a negative answer.
        ARAPI.showRequestPermissionRationaleAlertDialog(Manifest.permission.RECORD_AUDIO, true, "d3", true);
        assertEquals("The microphone lets you talk to your team in voice chat.", message());
        click(BUTTON_NEGATIVE, "Quit");
        ARAPI.showRequestPermissionRationaleAlertDialog(Manifest.permission.CAMERA, true, "d5", true);
        assertEquals(Arrays.asList("d3", "d5"), sent("onAlertDialogNegativeButtonClick"));

        ARAPI.showGotoApplicationDetailsSettingsAlertDialog(Manifest.permission.CAMERA, "d6");
        // The expected message is compared exactly as shown.
        assertEquals("Please turn on the ? permission in the app settings.", message());
        click(BUTTON_POSITIVE, "Settings");
        // Positive clicks from the rationales dialog (d2) and the settings dialog (d6) arrive in
        // click order.
        assertEquals(Arrays.asList("d2", "d6"), sent("onAlertDialogPositiveButtonClick"));

        // The started settings intent must carry the app's own package as a package: URI.
        ARAPI.gotoApplicationDetailsSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.pelsanor.dfg"), settings.getData());
    }

    /**
     * Registers one codec whose capabilities hold a single audio format of the given MIME type, as
     * an encoder or a decoder.
     */
    private static void addCodec(String name, boolean encoder, String mime) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).setCapabilities(
                CodecCapabilitiesBuilder.newBuilder().setIsEncoder(encoder).setMediaFormat(MediaFormat.createAudioFormat(mime, 48000, 2)).build()).build());
    }

    @Test
    public void packagesMemoryStorageAndCodecs() {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        // The package counts as installed only once the package manager's shadow installs it, so
        // the check goes through the package manager.
        assertFalse(ARAPI.isPackageInstalled(chat.packageName));
        shadowOf(activity.getPackageManager()).installPackage(chat);
        assertTrue(ARAPI.isPackageInstalled(chat.packageName));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512L << 20 is 536,870,912 bytes, and the expected 512 << 10 is 524,288, so available
        // memory is reported in kilobytes (bytes / 1024). App memory is expected as -1 here.
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(512 << 10, ARAPI.getAvailMemory(), 0);
        assertEquals(-1f, ARAPI.getAppMemory(), 0);

        File external = Environment.getExternalStorageDirectory();
        // Stats are registered as block count, free blocks and available blocks; the expected
        // values shift by 12, a block size of 4096 bytes. SD total is 100 blocks = 409,600 bytes
        // and SD available is 50 blocks, not the free 60; the system dir gives 200 and 10 blocks.
        ShadowStatFs.registerStats(external, 100, 60, 50);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 200, 20, 10);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertArrayEquals(new long[]{100 << 12, 50 << 12, 200 << 12, 10 << 12, 100 << 12, 50 << 12}, new long[]{
                ARAPI.getSDCardTotalStorage(), ARAPI.getSDCardAvailStorage(), ARAPI.getSystemInnerTotalStorage(),
                ARAPI.getSystemInnerAvailStorage(), ARAPI.getTotalStorageByPath(external.getPath()), ARAPI.getAvailbleStorageByPath(external.getPath())});
        // Once external storage is no longer mounted, the SD card total is expected to be 0, even
        // though its stats are still registered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, ARAPI.getSDCardTotalStorage());

        // Checked before any removable volume exists. After a mounted removable volume is added,
        // its path is the extended SD card path, while the storage directory list is expected to
        // stay empty.
        assertFalse(ARAPI.hasExtStorage());
        File card = new File("/storage/1A2B-3C4D");
        shadowOf((StorageManager) activity.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "card", card, "SD card", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        assertEquals(card.getPath(), ARAPI.getExtendedSDCardPath());
        assertArrayEquals(new String[0], ARAPI.getStorageDirectories());
        assertEquals(activity.getPackageResourcePath(), ARAPI.getNativeDir());

        // With one opus encoder and one AAC decoder registered, the MIME type and the flags select
        // the codec. A null MIME type matches any type, so with both flags false only the decoder
        // is returned, while opus with both flags false finds nothing.
        addCodec("opus.encoder", true, "audio/opus");
        addCodec("aac.decoder", false, "audio/mp4a-latm");
        assertArrayEquals(new String[]{"opus.encoder"}, ARAPI.getCodecsForMediaFormat_MimeType("audio/opus", true, true));
        assertArrayEquals(new String[0], ARAPI.getCodecsForMediaFormat_MimeType("audio/opus", false, false));
        assertArrayEquals(new String[]{"aac.decoder"}, ARAPI.getCodecsForMediaFormat_MimeType(null, false, false));
    }

    private static byte[] png(int color) {
        // Encodes an 8 by 8 bitmap filled with one colour as PNG bytes, giving the decoder real
        // image data.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void saveImageToAlbumAnswers() {
        // Makes bitmap decoding reject bytes that are not an image, so the three-byte array fails
        // with "save failed" while both PNGs get an empty answer.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ARAPI.saveImageToAlbum(png(Color.RED), "match-1", "first win");
        ARAPI.saveImageToAlbum(png(Color.BLUE), "match-2", "second win");
        ARAPI.saveImageToAlbum(new byte[]{1, 2, 3}, "broken", "");
        UnityHost.idle();
        assertEquals(Arrays.asList("", "", "save failed"), sent("onSaveImageToAlbumResult"));
        List<String> titles = new ArrayList<>();
        // Only the two decodable images are expected as media store rows, in save order, titled by
        // the second argument of each save call.
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.TITLE}, null, null, null)) {
            while (rows.moveToNext()) {
                titles.add(rows.getString(0));
            }
        }
        assertEquals(Arrays.asList("match-1", "match-2"), titles);
    }

    @Test
    public void sendIntentStartsAChooserForAProviderUri() throws Exception {
        String authority = "com.pelsanor.dfg.fileprovider";
        String uri = ARAPI.convertFilePathToUri(new File(activity.getFilesDir(), "shot.png").getPath(), authority);
        assertEquals("content://" + authority + "/files/shot.png", uri);

        // While no activity handles the chooser, sendIntent returns false. Once a chooser activity
        // with a DEFAULT-category filter for ACTION_CHOOSER is registered, it returns true and
        // starts that activity.
        assertFalse(ARAPI.sendIntent("Share", "image/png", Intent.EXTRA_STREAM, true, uri));
        ComponentName chooser = new ComponentName("android", "android.ChooserActivity");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(chooser, filter);
        assertTrue(ARAPI.sendIntent("Share", "image/png", Intent.EXTRA_STREAM, true, uri));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps the share intent, which carries the MIME type and the content URI
        // under the given extra key.
        Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals(Uri.parse(uri), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void clipboardRoundTrip() {
        // An empty clipboard reads as the empty string, not null.
        assertEquals("", ARAPI.copyStringFromClipboard());
        ARAPI.copyStringToClipboard("code", "GIFT-123");
        assertEquals("GIFT-123", ARAPI.copyStringFromClipboard());
    }

    /**
     * Builds a bind session for the given request code and registers it, so a later activity
     * result with that code can reach it; the callback does nothing.
     */
    private GGLoginSession openBindSession(int requestCode) {
        GGLoginSession session = new GGLoginSession.Builder(activity)
                .setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK).setRequestCode(requestCode).build();
        GGPlatform.initializeForBind(session);
        GGPlatform.GGGetSessionForBind(activity, (s, e) -> { });
        return session;
    }

    @Test
    public void activityResultsReachTheirPlatform() {
        SdkUnity sdk = new SdkUnity();
        // Initialises and logs in with the manifest's app id, then starts a payment so that a
        // payment flow is waiting for an activity result.
        sdk.init("100067", "key", "push", false, false);
        sdk.login(4, false);
        IAP.LoadPaymentOptions(1, 2, "Gems", false, 0, false);
        IAP.ProcessPaymentWithChannelItem(1, 2, "Gems", "google_play", "gems_60");
        GGLoginSession session = openBindSession(4658);
        // A cancelled result under 4658 is expected to end the pending payment with a "Payment not
        // completed" exception and to leave the bind session's token in place.
        activity.onActivityResult(4658, Activity.RESULT_CANCELED, null);
        UnityHost.idle();
        assertTrue(UnityHost.sent("GarenaMSDK", "onPaymentProcessed_Exception").get(0).contains("Payment not completed"));
        assertEquals(SessionStatus.TOKEN_AVAILABLE, session.getSessionStatus());

        session = openBindSession(64206);
        // The same cancel under 64206 is expected to reach the bind session instead, closing it
        // with the cancelled error; the status is checked with no idle, so this happens within the
        // call.
        activity.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals(SessionStatus.CLOSED_WITH_ERROR, session.getSessionStatus());
        assertEquals(GGLoginSession.ERROR_CANCELLED, session.getErrorCode());
    }
}
