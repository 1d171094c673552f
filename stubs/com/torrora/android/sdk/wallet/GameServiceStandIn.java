package com.torrora.android.sdk.wallet;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.PlayBillingStandIn;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the service that the game publishes (action com.torrora.service) and the game's server
 * behind it, which are not rebuilt: it issues order numbers, verifies purchases against Google Play's
 * stand-in and records the uploaded pay info. It answers through the registered callback on the main
 * looper, after the call returns, as a server's answer comes later.
 */
public class GameServiceStandIn extends IQuickGameService.Stub {
    private final PlayBillingStandIn play;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IQuickGameServiceCallback callback;
    private int orders;
    public final List<QGOrderInfo> uploaded = new ArrayList<>();

    public GameServiceStandIn(PlayBillingStandIn play) {
        this.play = play;
    }

    @Override
    public void registerCallback(IQuickGameServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void unregisterCallback(IQuickGameServiceCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    @Override
    public void verifyGooglePlayHistoryOrder(String json, String signature) {
        String answer = verify(json, signature);
        if (answer != null) {
            answer(c -> c.verifyHistoryOrderSuccessful(answer));
        } else {
            answer(c -> c.verifyHistoryOrderFailed(data("message", "the purchase does not verify")));
        }
    }

    @Override
    public void verifyGooglePlay(String json, String signature) {
        String answer = verify(json, signature);
        if (answer != null) {
            answer(c -> c.verifyCurrentOrderSuccessful(answer));
        } else {
            answer(c -> c.verifyCurrentOrderFailed(data("message", "the purchase does not verify")));
        }
    }

    @Override
    public void preparePay(QGOrderInfo orderInfo, QGRoleInfo roleInfo) {
        if (TextUtils.isEmpty(orderInfo.getProductOrderId())) {
            answer(c -> c.getOrderIdFailed(data("message", "the order has no product order id")));
        } else {
            String orderNo = orderInfo.getProductOrderId() + "-" + (++orders);
            answer(c -> c.getOrderIdSuccessful(data("orderNo", orderNo)));
        }
    }

    @Override
    public void uploadPayInfo(QGOrderInfo orderInfo, QGRoleInfo roleInfo) {
        uploaded.add(orderInfo);
    }

    /** The server's answer for a purchase that verifies: its signature and its order; else null. */
    private String verify(String json, String signature) {
        try {
            String order = new JSONObject(json).optString("developerPayload");
            return play.verify(json, signature) ? data("message", signature + "@@@" + order) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private void answer(Answer answer) {
        IQuickGameServiceCallback target = callback;
        main.post(() -> {
            try {
                answer.to(target);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private interface Answer {
        void to(IQuickGameServiceCallback callback) throws RemoteException;
    }

    private static String data(String key, String value) {
        return "{\"data\":{\"" + key + "\":" + JSONObject.quote(value) + "}}";
    }
}
