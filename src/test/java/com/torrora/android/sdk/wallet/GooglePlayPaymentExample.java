/*
 * Registers the game's service and Play's billing with the Robolectric application, launches the
 * page with one order and runs it to its finish. When a purchase screen opens, play's answer is
 * fed back before waiting again. Output goes to standard out: the screen's extras, the log lines
 * with two chosen tags, and the result code with its extras.
 */
package com.torrora.android.sdk.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayBillingStandIn;
import com.torrora.android.sdk.MainLooper;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * Start of the Google Play payment: does the game's and Play's part with the stand-ins of stubs/. The
 * order comes from -DgoodsId, -DproductOrderId and -Dextras; Play's purchase screen answers as its
 * stand-in does (unpaid). Prints the page's log and the result that the game gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPaymentExample {
    private static final String GAME = "com.example.game";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingStandIn play = new PlayBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.torrora.service").setPackage(GAME),
                new ComponentName(GAME, "GameService"), new GameServiceStandIn(play));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), play);

        QGOrderInfo order = new QGOrderInfo();
        // Each property falls back to a default when it is absent: gem_100, order-1 and empty
        // extras.
        order.setGoodsId(System.getProperty("goodsId", "gem_100"));
        order.setProductOrderId(System.getProperty("productOrderId", "order-1"));
        order.setExtrasParams(System.getProperty("extras", ""));
        Intent intent = new Intent(app, GooglePlayActivity.class).putExtra("orderInfo", order)
                .putExtra("roleInfo", new QGRoleInfo()).putExtra("gamePackageName", GAME);
        GooglePlayActivity page = Robolectric.buildActivity(GooglePlayActivity.class, intent).setup().get();

        // Waits for either end of the first phase: the page finished early or it opened Play's
        // screen.
        MainLooper.idleUntil(() -> page.isFinishing() || shadowOf(page).peekNextStartedActivityForResult() != null);
        IntentForResult screen = shadowOf(page).getNextStartedActivityForResult();
        // Null when the page finished without reaching Play, for example when setup or the order
        // number failed. Only the result is printed then.
        if (screen != null) {
            System.out.println("Play's purchase screen: " + screen.intent.getExtras());
            Instrumentation.ActivityResult answer = play.answer(screen.intent);
            shadowOf(page).receiveResult(screen.intent, answer.getResultCode(), answer.getResultData());
            MainLooper.idleUntil(page::isFinishing);
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // ShadowLog holds every log of the run, but only these two tags are printed.
            if (item.tag.equals("wallet.gp") || item.tag.equals("GPHelper")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        Intent result = shadowOf(page).getResultIntent();
        // The page may finish without a result intent, so its extras are read only when one
        // exists.
        Bundle extras = result == null ? null : result.getExtras();
        System.out.println("result: " + shadowOf(page).getResultCode() + " " + extras);
    }
}
