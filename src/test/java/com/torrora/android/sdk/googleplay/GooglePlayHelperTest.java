/*
 * Checks GooglePlayHelper's setup, inventory query, purchase and consume calls against an
 * in-memory billing service that Robolectric hands out when the helper binds to Play. Answers come
 * back only through the listener. Recorder turns each callback into a string, such as "payFailed:"
 * plus its message, and queues it on heard, and next() takes them in the order they came. Each
 * test calls setUpBilling() first, then changes play's setters or owned goods between calls to
 * steer the next answer.
 */
package com.torrora.android.sdk.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;
import com.torrora.android.sdk.MainLooper;
import com.torrora.android.sdk.googleplay.utils.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayDeque;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayHelperTest {
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Comes from getInstance() rather than a constructor, so setUp installs a fresh listener and
     * tearDown calls onDestroy() after each test.
     */
    private final GooglePlayHelper helper = GooglePlayHelper.getInstance();
    /**
     * First in, first out: a test that leaves an answer untaken shifts every later next() by one.
     */
    private final Queue<String> heard = new ArrayDeque<>();
    private Activity activity;
    private PlayBillingStandIn play;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        play = new PlayBillingStandIn(activity.getApplication());
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), play);
        helper.setGooglePlayListener(new Recorder());
    }

    @After
    public void tearDown() {
        helper.onDestroy();
    }

    /** Runs the main looper until the listener has heard an answer not taken yet, and takes it. */
    private String next() {
        // Answers may come from posted work rather than from inside the call, so the looper runs
        // before polling, and poll() removes the oldest answer.
        MainLooper.idleUntil(() -> !heard.isEmpty());
        return heard.poll();
    }

    private void setUpBilling() {
        helper.startSetup(activity);
        // Taking the setup answer here keeps it out of the queue for the test's own calls.
        assertEquals("setupSuccessful", next());
    }

    /** Launches the purchase and hands Play's answer back as the activity does. */
    private String pay(String goodsId, String orderId) {
        helper.launchPayment(activity, goodsId, orderId);
        // Null when the helper started no purchase screen. With the goods already owned,
        // getBuyIntent answers ITEM_ALREADY_OWNED (7) and the helper reports payFailed, which
        // next() then returns.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (screen == null) {
            return next();
        }
        // Plays the purchase screen. It gives RESULT_CANCELED with response 1 unless
        // setPaying(true), and RESULT_OK with signed purchase JSON when paying.
        Instrumentation.ActivityResult answer = play.answer(screen.intent);
        // The screen's own request code goes back, because a result with another code gets no
        // answer.
        helper.onActivityResult(screen.requestCode, answer.getResultCode(), answer.getResultData());
        return next();
    }

    @Test
    public void setupSucceedsOnlyWhenPlayBindsAndSupportsInAppBilling() {
        setUpBilling();

        play.setBillingSupported(false);
        helper.startSetup(activity);
        assertEquals("setupFailed:Error checking for billing v3 support.", next());

        // Binding now fails before any billing check, so the message differs even though play
        // still refuses billing.
        shadowOf(activity.getApplication()).declareActionUnbindable(BIND);
        helper.startSetup(activity);
        assertEquals("setupFailed:Billing service unavailable on device.", next());
    }

    @Test
    public void theQueryFindsOnlyOwnedGoodsOfTheQueriedProduct() {
        setUpBilling();
        helper.queryInventoryAsync("gem");
        assertEquals("querySuccessful", next());

        // A coin owned by the same package is no match for a gem query, so only a plain
        // querySuccessful comes back.
        play.own(activity.getPackageName(), "coin", "order-1");
        helper.queryInventoryAsync("gem");
        assertEquals("querySuccessful", next());

        // own() returns the exact JSON that play stores, and the assert expects the helper to hand
        // back that same string.
        String gem = play.own(activity.getPackageName(), "gem", "order-2");
        helper.queryInventoryAsync("gem");
        assertEquals("querySuccessful:" + gem, next());
    }

    @Test
    public void aPurchaseIsCanceledUnlessPaidAndFailsForOwnedGoods() throws Exception {
        setUpBilling();
        assertEquals("payCanceled", pay("gem", "order-1"));

        play.setPaying(true);
        String paid = pay("gem", "order-2");
        assertTrue(paid, paid.startsWith("paySuccessful:"));
        // The purchase JSON carries the sku as productId and the order id as developerPayload,
        // because play copies both from the buy intent.
        JSONObject purchase = new JSONObject(paid.substring("paySuccessful:".length()));
        assertEquals("gem", purchase.getString("productId"));
        assertEquals("order-2", purchase.getString("developerPayload"));

        // The gem bought above is still owned, so no screen opens and Play's response 7 reaches
        // the listener.
        assertEquals("payFailed:Unable to buy item, response 7", pay("gem", "order-3"));
    }

    @Test
    public void aPurchaseFailsWhenPlaysAnswerIsNotAPurchase() {
        setUpBilling();
        helper.launchPayment(activity, "gem", "order-1");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();

        // A result with another request code must produce no answer; otherwise next() below would
        // return it first.
        helper.onActivityResult(screen.requestCode + 1, Activity.RESULT_CANCELED, null);
        // This is RESULT_OK (-1) with an intent that holds no purchase extras, and the helper
        // reports the result code it got.
        helper.onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("payFailed:Purchase failed, result code -1", next());
    }

    @Test
    public void consumingRemovesOwnedGoodsAndFailsForGoodsNotOwned() throws Exception {
        setUpBilling();
        // Goods are owned directly through play, so consuming is tested without a purchase screen.
        // Play matches a consume by the purchaseToken inside this JSON.
        Purchase history = new Purchase(play.own(activity.getPackageName(), "gem", "order-1"), "");
        Purchase current = new Purchase(play.own(activity.getPackageName(), "coin", "order-2"), "");

        helper.consumeHistoryAsync(history);
        assertEquals("consumeHistorySuccessful", next());
        // The first consume removed the purchase, so play finds no token match and answers
        // ITEM_NOT_OWNED (8), which the helper reports with the sku.
        helper.consumeHistoryAsync(history);
        assertEquals("consumeHistoryFailed:Error consuming sku gem", next());

        helper.consumeCurrentAsync(current);
        assertEquals("consumeCurrentSuccessful", next());
        helper.consumeCurrentAsync(current);
        assertEquals("consumeCurrentFailed:Error consuming sku coin", next());
    }

    /**
     * Each callback becomes one string on heard. The two onQuerySuccessful overloads stay apart:
     * the one with a purchase adds its JSON after a colon.
     */
    private class Recorder implements GooglePlayCallbackListener {
        @Override
        public void onSetupSuccessful() {
            heard.add("setupSuccessful");
        }

        @Override
        public void onSetupFailed(String message) {
            heard.add("setupFailed:" + message);
        }

        @Override
        public void onQuerySuccessful() {
            heard.add("querySuccessful");
        }

        @Override
        public void onQuerySuccessful(Purchase purchase) {
            heard.add("querySuccessful:" + purchase.getOriginalJson());
        }

        @Override
        public void onQueryFailed(String message) {
            heard.add("queryFailed:" + message);
        }

        @Override
        public void onPaySuccessful(Purchase purchase) {
            heard.add("paySuccessful:" + purchase.getOriginalJson());
        }

        @Override
        public void onPayFailed(String message) {
            heard.add("payFailed:" + message);
        }

        @Override
        public void onPayCanceled() {
            heard.add("payCanceled");
        }

        @Override
        public void onConsumeHistorySuccessful() {
            heard.add("consumeHistorySuccessful");
        }

        @Override
        public void onConsumeHistoryFailed(String message) {
            heard.add("consumeHistoryFailed:" + message);
        }

        @Override
        public void onConsumeCurrentSuccessful() {
            heard.add("consumeCurrentSuccessful");
        }

        @Override
        public void onConsumeCurrentFailed(String message) {
            heard.add("consumeCurrentFailed:" + message);
        }
    }
}
