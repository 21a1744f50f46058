/*
 * Checks that a purchase paid at the store but never committed stays owned and is later credited
 * by the inventory scan. Two purchases are left owned: one because no server and role were given,
 * and one because the server refuses its SKU. The first scan is expected to credit the first
 * purchase and report the refusal of the second, and the second scan to find only the refused one
 * still owned. await idles UnityHost's looper so the asynchronous Bolts tasks can complete under
 * Robolectric.
 */
package com.ixtefen.pay.android;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.obtevan.android.UnityHost;
import com.zalsabex.sdk.data.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABPayRequestHandlerTest {
    /**
     * Passed to startPay; it hands the task's Boolean result on unchanged.
     */
    private static final Continuation<Boolean, Boolean> LAUNCHED = new Continuation<Boolean, Boolean>() {
        @Override
        public Boolean then(Task<Boolean> task) {
            return task.getResult();
        }
    };

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms each round, so a task
     * gets about five seconds; the assertion fails the test rather than returning the result of an
     * unfinished task.
     */
    private static <T> T await(Task<T> task) throws InterruptedException {
        for (int i = 0; i < 500 && !task.isCompleted(); i++) {
            UnityHost.idle();
            Thread.sleep(10);
        }
        assertTrue(task.isCompleted());
        return task.getResult();
    }

    /** The scan's results, sorted: the item SKU of each credited one, the error of the others. */
    private static String scan(Activity activity) throws InterruptedException {
        final List<String> results = new ArrayList<>();
        // The scan answers through a callback, so a completion source turns that answer into a
        // task that await can wait on.
        final Task<Void>.TaskCompletionSource done = Task.create();
        GGAndroidPaymentPlatform.scanGoogleInAppPurchaseInventory(activity, "100067", "token", 1, 2, new GoogleIapInventoryScanCallback() {
            @Override
            public void onResult(List<Result> processed) {
                for (Result result : processed) {
                    results.add(result.success ? result.item.getItemSku() : result.error);
                }
                done.setResult(null);
            }
        });
        await(done.getTask());
        // Sorting removes any dependence on the scan's order; uppercase sorts before lowercase, so
        // "Unknown item: mystery" comes before "gems_60".
        Collections.sort(results);
        return results.toString();
    }

    @Test
    public void purchasesLeftUncommittedAreCreditedByTheScanAndUnknownOnesRefused() throws Exception {
        Activity activity = UnityHost.start();
        // Without a server and role nothing is committed, so the paid purchase stays owned.
        BillingClient.queuePaidPurchase("GPA.left");
        Result uncommitted = await(new GoogleIABPayRequestHandler(activity).startPay(activity, "gems_60", LAUNCHED));
        assertEquals("Failed to commit", uncommitted.getMessage());
        // The server refuses a SKU it does not sell, and the purchase stays owned.
        BillingClient.queuePaidPurchase("GPA.unknown");
        Result refused = await(new GoogleIABPayRequestHandler(activity, 1, 2).startPay(activity, "mystery", LAUNCHED));
        assertEquals(GGErrorCode.PAYMENT_GENERAL_ERROR, refused.getErrorCode());
        assertEquals("Unknown item: mystery", refused.getMessage());

        // The first scan credits gems_60 and refuses the unknown SKU again; the second expects
        // only the refusal, so the credited purchase is no longer reported.
        assertEquals("[Unknown item: mystery, gems_60]", scan(activity));
        assertEquals("[Unknown item: mystery]", scan(activity));
    }
}
