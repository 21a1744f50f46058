/*
 * Drives the IAP entry points Unity calls, checking both the string each call returns at once and
 * the JSON it later sends to Unity. Before each test the host is started, any login session is
 * cleared and IAP's private channel cache is emptied through reflection. Calls made before login
 * are refused with the session text. After a guest login, payment options, payments, rebate
 * options, redeem and the inventory scan are each expected to answer through their own Unity
 * method.
 */
package com.ixtefen.sdkunity;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.data.TransactionStatus;
import com.ixtefen.pay.android.helper.NetworkUtils;
import com.obtevan.android.UnityHost;
import com.zalsabex.sdk.GGLoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    @Before
    public void setUp() throws Exception {
        UnityHost.start();
        GGLoginSession.clearSession();
        clearChannelCache();
    }

    /**
     * The channel list is static, so without clearing it, channels loaded in one test would be
     * merged into the next test's results.
     */
    private static void clearChannelCache() throws Exception {
        Field cache = IAP.class.getDeclaredField("_PaymentChannels");
        cache.setAccessible(true);
        ((List<?>) cache.get(null)).clear();
    }

    /**
     * Platform 4 gives a guest session, so later IAP calls have a current session to work with.
     */
    private static void login() {
        SdkUnity sdk = new SdkUnity();
        sdk.init("100067", "key", "pushkey", false, false);
        sdk.login(4, false);
    }

    /** Runs the main looper until Unity got the message, then gives its last one. */
    private static JsonObject await(String method) throws InterruptedException {
        for (int i = 0; i < 500 && UnityHost.sent("GarenaMSDK", method).isEmpty(); i++) {
            UnityHost.idle();
            Thread.sleep(10);
        }
        List<String> sent = UnityHost.sent("GarenaMSDK", method);
        assertFalse(method + " not sent", sent.isEmpty());
        return JsonParser.parseString(sent.get(sent.size() - 1)).getAsJsonObject();
    }

    /** The channels of the last onPaymentOptionsLoaded, as "channel:[item ids]". */
    private static String loadedChannels() throws InterruptedException {
        List<String> channels = new ArrayList<>();
        for (JsonElement channel : await("onPaymentOptionsLoaded").getAsJsonArray("paymentChannels")) {
            List<String> items = new ArrayList<>();
            for (JsonElement item : channel.getAsJsonObject().getAsJsonArray("items")) {
                items.add(item.getAsJsonObject().get("itemId").getAsString());
            }
            channels.add(channel.getAsJsonObject().get("channelId").getAsString() + ":" + items);
        }
        return channels.toString();
    }

    @Test
    public void everyCallBeforeLoginIsRefused() {
        // With no session, every call answers at once with this text instead of sending anything
        // to Unity.
        String noSession = "GGLoginSession.getCurrentSession() == null!";
        assertEquals(noSession, IAP.LoadPaymentOptions(1, 2, "Gems", false, 0, false));
        assertEquals(noSession, IAP.ProcessPaymentWithChannelItem(1, 2, "Gems", "google_play", "gems_60"));
        assertEquals(noSession, IAP.ProcessPayment(1, 2, "Gems", 0));
        assertEquals(noSession, IAP.ScanGoogleInAppPurchaseInventory(1, 2));
    }

    @Test
    public void isGooglePlayServicesAvailableAnswersFalseWithoutPlayServices() {
        assertFalse(IAP.IsGooglePlayServicesAvailable());
    }

    @Test
    public void loadPaymentOptionsSendsGooglePlayItemsMergedAcrossCalls() throws Exception {
        login();
        // An empty return means the request was accepted, and the channels arrive later in
        // onPaymentOptionsLoaded. With 30 as the fifth argument only monthly_card is sent. The
        // next call, with 0, appends gems_60 and gems_330 after it, so items are merged into the
        // cached channel rather than replacing it.
        assertEquals("", IAP.LoadPaymentOptions(1, 2, "Gems", false, 30, false));
        assertEquals("[google_play:[monthly_card]]", loadedChannels());
        IAP.LoadPaymentOptions(1, 2, "Gems", false, 0, false);
        assertEquals("[google_play:[monthly_card, gems_60, gems_330]]", loadedChannels());
        // Once the cache is empty, the same three items come back with the gems first, so the
        // order reflects what was loaded first.
        clearChannelCache();
        IAP.LoadPaymentOptions(1, 2, "Gems", true, 0, false);
        assertEquals("[google_play:[gems_60, gems_330, monthly_card]]", loadedChannels());

        // A channel parsed without any items list must come out of parseRebatePaymentChannelList
        // with an empty item list.
        GGPayment.PaymentChannel noItems = new Gson().fromJson("{'channelId': 'google_play', 'googlePlay': true}", GGPayment.PaymentChannel.class);
        assertEquals(0, NetworkUtils.parseRebatePaymentChannelList(Arrays.asList(noItems), null, 0L).get(0).getItems().size());
    }

    @Test
    public void processPaymentWithChannelItemIsUnpaidUnlessTheStorePaid() throws Exception {
        login();
        IAP.LoadPaymentOptions(1, 2, "Gems", false, 0, false);
        // An item missing from the loaded channels is refused at once, with a message naming
        // channel:item.
        assertEquals("@IAP.ProcessPaymentWithChannelItem(): cannot find google_play:gems_999",
                IAP.ProcessPaymentWithChannelItem(1, 2, "Gems", "google_play", "gems_999"));
        assertEquals("", IAP.ProcessPaymentWithChannelItem(1, 2, "Gems", "google_play", "gems_60"));
        // With no paid purchase queued, the payment ends with the CLOSED_WITH_ERROR status and the
        // success method is never sent.
        assertEquals(TransactionStatus.CLOSED_WITH_ERROR.getValue(), await("onPaymentProcessed_Exception").get("status").getAsInt());
        assertTrue(UnityHost.sent("GarenaMSDK", "onPaymentProcessed").isEmpty());

        // A queued paid purchase lets the next payment succeed; Unity receives the queued order id
        // as the transaction id.
        BillingClient.queuePaidPurchase("GPA.0001");
        IAP.ProcessPaymentWithChannelItem(1, 2, "Gems", "google_play", "gems_60");
        JsonObject paid = await("onPaymentProcessed");
        assertEquals(60, paid.get("appPoints").getAsInt());
        assertEquals("GPA.0001", paid.get("transactionId").getAsString());
    }

    @Test
    public void processPaymentBuysTheRebateCardsItem() throws Exception {
        login();
        BillingClient.queuePaidPurchase("GPA.0002");
        // ProcessPayment takes a rebate id rather than an item id; 30 selects the Monthly Card,
        // worth 300 points with 30 days remaining.
        assertEquals("", IAP.ProcessPayment(1, 2, "Gems", 30));
        JsonObject paid = await("onPaymentProcessed");
        assertEquals("Monthly Card", paid.get("name").getAsString());
        assertEquals(300, paid.get("appPoints").getAsInt());
        assertEquals(30, paid.get("rebateId").getAsLong());
        assertEquals(30, paid.get("remainingDays").getAsInt());
    }

    @Test
    public void getRebateOptionsSendsTheCatalogueCards() throws Exception {
        login();
        IAP.GetRebateOptions(1, 2);
        JsonObject sent = await("onGetRebateOptions");
        assertEquals(0, sent.get("result").getAsInt());
        assertEquals(30, sent.getAsJsonArray("options").get(0).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void redeemSendsTheCardsPointsOrNoResponse() throws Exception {
        login();
        // Card 30 gives result 0 and 60 redeemed points. Unknown card 99 gives a non-zero result
        // and no response field, because Gson leaves out the null response of RedeemResult.
        IAP.Redeem(1, 2, 30);
        JsonObject sent = await("onRedeemResultObtained");
        assertEquals(0, sent.get("result").getAsInt());
        assertEquals(60, sent.getAsJsonObject("response").get("totalRedeemed").getAsInt());
        IAP.Redeem(1, 2, 99);
        sent = await("onRedeemResultObtained");
        assertNotEquals(0, sent.get("result").getAsInt());
        assertFalse(sent.has("response"));
    }

    @Test
    public void scanGoogleInAppPurchaseInventorySendsItsResults() throws Exception {
        login();
        assertEquals("", IAP.ScanGoogleInAppPurchaseInventory(1, 2));
        // Only the shape is checked: results must be a JSON array, which may be empty.
        assertTrue(await("onScanGoogleInAppPurchaseInventoryResult").get("results").isJsonArray());
    }
}
