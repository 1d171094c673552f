/*
 * Drives GooglePlayActivity, the page a game opens to pay, from launch to finish, with two
 * in-memory services bound by action and package: Play's billing and the game's own service. Each
 * test launches the page with order, role and game-package extras. It then runs the main looper
 * until the page starts Play's purchase screen or finishes, hands back play's answer, and checks
 * the result code and the orderId and msg extras. The codes seen here are 2001 for a paid order,
 * 2002 for an error and 2003 for a cancel.
 */
package com.torrora.android.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.torrora.android.sdk.MainLooper;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.welridex.quba.and.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayActivityTest {
    private static final String GAME = "com.example.game";
    private static final String PLAY_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private Application app;
    private PlayBillingStandIn play;
    private GameServiceStandIn game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        play = new PlayBillingStandIn(app);
        // The game service shares play, so its verify() accepts the signatures play makes. A
        // separate PlayBillingStandIn would refuse them, as
        // aPurchaseThatTheGameRefusesEndsWithAnError shows.
        bindGame(new GameServiceStandIn(play));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(PLAY_BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), play);
    }

    private void bindGame(GameServiceStandIn service) {
        game = service;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.torrora.service").setPackage(GAME),
                new ComponentName(GAME, "GameService"), game);
    }

    /**
     * The extras "level=3" let the paid test check that the page returns them as extraParams.
     */
    private static QGOrderInfo order(String productOrderId) {
        QGOrderInfo order = new QGOrderInfo();
        order.setProductOrderId(productOrderId);
        order.setGoodsId("gem");
        order.setExtrasParams("level=3");
        return order;
    }

    private GooglePlayActivity launch(QGOrderInfo order, QGRoleInfo role, String gamePackageName) {
        Intent intent = new Intent(app, GooglePlayActivity.class).putExtra("orderInfo", order).putExtra("roleInfo", role)
                .putExtra("gamePackageName", gamePackageName);
        // setup() runs the page through create, start and resume, so invalid extras already finish
        // it here, before any looper run.
        return Robolectric.buildActivity(GooglePlayActivity.class, intent).setup().get();
    }

    private GooglePlayActivity launch() {
        return launch(order("p-1"), new QGRoleInfo(), GAME);
    }

    /** Runs the page until it launches Play's purchase screen, which it returns, or ends (null). */
    private static IntentForResult purchaseScreen(GooglePlayActivity page) {
        MainLooper.idleUntil(() -> page.isFinishing() || shadowOf(page).peekNextStartedActivityForResult() != null);
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /** Hands back what Play's stand-in answers on its purchase screen, then runs the page to its end. */
    private void answerPurchaseScreen(GooglePlayActivity page) {
        IntentForResult screen = purchaseScreen(page);
        Instrumentation.ActivityResult answer = play.answer(screen.intent);
        shadowOf(page).receiveResult(screen.intent, answer.getResultCode(), answer.getResultData());
        // The page goes on to verify and consume through posted answers, so the looper runs until
        // the page finishes.
        MainLooper.idleUntil(page::isFinishing);
    }

    private static void assertResult(GooglePlayActivity page, int code, String orderId, String msg) {
        assertTrue(page.isFinishing());
        assertEquals(code, shadowOf(page).getResultCode());
        // The orderId extra is the launch order's productOrderId, p-1, not the game's order number
        // p-1-1.
        assertEquals(orderId, shadowOf(page).getResultIntent().getStringExtra("orderId"));
        assertEquals(msg, shadowOf(page).getResultIntent().getStringExtra("msg"));
    }

    private static DialogFragment waitingDialog(GooglePlayActivity page) {
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("loading...");
    }

    @Test
    public void anUnpaidPurchaseEndsCanceled() {
        GooglePlayActivity page = launch();
        IntentForResult screen = purchaseScreen(page);
        // The game service numbers orders as productOrderId, then "-", then a count from 1, and
        // the page sends that number to Play as developer payload. The waiting dialog is already
        // gone once the screen opens.
        assertEquals("p-1-1", screen.intent.getStringExtra("developerPayload"));
        assertNull(waitingDialog(page));

        Instrumentation.ActivityResult answer = play.answer(screen.intent);
        shadowOf(page).receiveResult(screen.intent, answer.getResultCode(), answer.getResultData());
        assertResult(page, 2003, "p-1", null);
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndReturned() {
        play.setPaying(true);
        GooglePlayActivity page = launch();
        answerPurchaseScreen(page);

        assertResult(page, 2001, "p-1", null);
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("level=3", result.getStringExtra("extraParams"));
        assertEquals("p-1", ((QGOrderInfo) result.getParcelableExtra("orderInfo")).getProductOrderId());
        assertNotNull(result.getParcelableExtra("roleInfo"));
        // The list for the app's own package is empty after the paid gem was verified and
        // consumed, which also shows that the page bills under that package.
        assertTrue(play.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void anUnfinishedPurchaseIsVerifiedConsumedAndUploadedBeforeTheNewOne() {
        // A purchase is left unconsumed from an earlier order. The page has to clear it before
        // buying again, otherwise getBuyIntent would answer ITEM_ALREADY_OWNED for the gem.
        play.own(app.getPackageName(), "gem", "p-0-1");
        GooglePlayActivity page = launch();

        IntentForResult screen = purchaseScreen(page);
        assertNotNull(screen);
        // The upload carries this launch's order p-1, and p-1-1 shows that preparePay was asked
        // only once, for the new purchase.
        assertEquals("p-1", game.uploaded.get(0).getProductOrderId());
        assertEquals("p-1-1", screen.intent.getStringExtra("developerPayload"));
    }

    @Test
    public void invalidLaunchDataEndsWithAnError() {
        String invalid = "the data come from game is invalid.";
        // Each of the three extras is checked. A null order gives a null orderId, while a null
        // role or an empty game package still reports p-1.
        assertResult(launch(null, new QGRoleInfo(), GAME), 2002, null, invalid);
        assertResult(launch(order("p-1"), null, GAME), 2002, "p-1", invalid);
        assertResult(launch(order("p-1"), new QGRoleInfo(), ""), 2002, "p-1", invalid);
    }

    @Test
    public void eachFailedStepEndsWithAnErrorNamingIt() {
        // isBillingSupported answers 3, so setup fails before any purchase screen and the waiting
        // dialog is removed.
        play.setBillingSupported(false);
        GooglePlayActivity page = launch();
        MainLooper.idleUntil(page::isFinishing);
        assertResult(page, 2002, "p-1", "google play setup failed:Error checking for billing v3 support.");
        assertNull(waitingDialog(page));
        play.setBillingSupported(true);

        // An empty productOrderId makes the game service answer getOrderIdFailed. The page's
        // message leaves out the service's own text.
        page = launch(order(""), new QGRoleInfo(), GAME);
        MainLooper.idleUntil(page::isFinishing);
        assertResult(page, 2002, "", "get orderId failed.");

        page = launch();
        IntentForResult screen = purchaseScreen(page);
        shadowOf(page).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertResult(page, 2002, "p-1", "google play pay failed. msg:Purchase failed, result code -1");
    }

    @Test
    public void aPurchaseThatTheGameRefusesEndsWithAnError() throws Exception {
        // A second PlayBillingStandIn signs with its own random key, so the game service's check
        // fails for every purchase play makes. The page appends the service's answer to its
        // message.
        bindGame(new GameServiceStandIn(new PlayBillingStandIn(app)));
        String refusal = "{\"data\":{\"message\":\"the purchase does not verify\"}}";
        play.setPaying(true);
        GooglePlayActivity page = launch();
        answerPurchaseScreen(page);
        assertResult(page, 2002, "p-1", "verify current google play order failed. " + refusal);

        play.own(app.getPackageName(), "gem", "p-0-1");
        // The leftover purchase is refused at history verification, so the page finishes before
        // any purchase screen opens.
        page = launch();
        MainLooper.idleUntil(page::isFinishing);
        assertResult(page, 2002, "p-1", "verify history google play order failed. " + refusal);
    }

    @Test
    public void theBackKeyAsksAndEndsCanceledOnlyOnOk() {
        GooglePlayActivity page = launch();
        purchaseScreen(page);

        // Back is consumed and asks first. The positive button is labeled cancel and only closes
        // the dialog; the negative one, labeled ok, ends the page canceled.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(page.getString(R.string.hw_gp_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(page.getString(R.string.hw_gp_dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals(page.getString(R.string.hw_gp_dialog_cancel), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismissal runs through the main looper, so the looper is idled before
        // isShowing() is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(page.isFinishing());

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(page.getString(R.string.hw_gp_dialog_ok), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainLooper.idleUntil(page::isFinishing);
        assertResult(page, 2003, "p-1", null);
    }

    @Test
    public void backOnTheWaitingDialogCancelsBeforePlayIsCalledAndFailsAfter() {
        GooglePlayActivity page = launch();
        purchaseScreen(page);
        // Once Play's screen is up, back on the waiting dialog ends with an error code and an
        // empty message rather than a cancel.
        page.onWaitingDialogBack();
        assertResult(page, 2002, "p-1", "");

        // With the game service unbindable, the page stays on its waiting dialog and never reaches
        // Play, so back there ends canceled.
        shadowOf(app).declareActionUnbindable("com.torrora.service");
        page = launch();
        DialogFragment waiting = waitingDialog(page);
        assertTrue(waiting.getDialog().isShowing());
        assertEquals("loading...", ((TextView) waiting.getView().findViewById(R.id.textView)).getText().toString());
        waiting.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waiting.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        MainLooper.idleUntil(page::isFinishing);
        assertResult(page, 2003, "p-1", null);
        assertNull(waitingDialog(page));
    }
}
