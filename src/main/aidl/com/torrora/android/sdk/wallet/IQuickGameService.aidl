package com.torrora.android.sdk.wallet;

import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.wallet.IQuickGameServiceCallback;

/** The service that the game publishes (action com.torrora.service); it answers through the callback. */
interface IQuickGameService {
    void registerCallback(IQuickGameServiceCallback callback);

    void unregisterCallback(IQuickGameServiceCallback callback);

    void verifyGooglePlayHistoryOrder(String json, String signature);

    void verifyGooglePlay(String json, String signature);

    void preparePay(in QGOrderInfo orderInfo, in QGRoleInfo roleInfo);

    void uploadPayInfo(in QGOrderInfo orderInfo, in QGRoleInfo roleInfo);
}
