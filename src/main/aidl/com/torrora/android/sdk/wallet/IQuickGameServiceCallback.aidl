package com.torrora.android.sdk.wallet;

/** The game's answers to GooglePlayActivity, each with the server's content. */
interface IQuickGameServiceCallback {
    void verifyHistoryOrderSuccessful(String content);

    void verifyHistoryOrderFailed(String content);

    void verifyCurrentOrderSuccessful(String content);

    void verifyCurrentOrderFailed(String content);

    void getOrderIdSuccessful(String content);

    void getOrderIdFailed(String content);
}
