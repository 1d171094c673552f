package com.torrora.android.sdk.wallet;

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
 * stand-in and records the uploaded pay info, answering through the registered callback.
 */
public class GameServiceStandIn extends IQuickGameService.Stub {
    private final PlayBillingStandIn play;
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
    public void verifyGooglePlayHistoryOrder(String json, String signature) throws RemoteException {
        String answer = verify(json, signature);
        if (answer != null) {
            callback.verifyHistoryOrderSuccessful(answer);
        } else {
            callback.verifyHistoryOrderFailed(data("message", "the purchase does not verify"));
        }
    }

    @Override
    public void verifyGooglePlay(String json, String signature) throws RemoteException {
        String answer = verify(json, signature);
        if (answer != null) {
            callback.verifyCurrentOrderSuccessful(answer);
        } else {
            callback.verifyCurrentOrderFailed(data("message", "the purchase does not verify"));
        }
    }

    @Override
    public void preparePay(QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException {
        if (TextUtils.isEmpty(orderInfo.getProductOrderId())) {
            callback.getOrderIdFailed(data("message", "the order has no product order id"));
        } else {
            callback.getOrderIdSuccessful(data("orderNo", orderInfo.getProductOrderId() + "-" + (++orders)));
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

    private static String data(String key, String value) {
        return "{\"data\":{\"" + key + "\":" + JSONObject.quote(value) + "}}";
    }
}
