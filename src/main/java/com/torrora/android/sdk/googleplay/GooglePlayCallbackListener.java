package com.torrora.android.sdk.googleplay;

import com.torrora.android.sdk.googleplay.utils.Purchase;

/**
 * GooglePlayHelper's answers, each step's outcome, called on the main thread.
 */
public interface GooglePlayCallbackListener {
    void onSetupSuccessful();

    void onSetupFailed(String message);

    /** Nothing of the goods is owned. */
    void onQuerySuccessful();

    /** The goods are still owned by an earlier purchase that was not consumed. */
    void onQuerySuccessful(Purchase purchase);

    void onQueryFailed(String message);

    void onPaySuccessful(Purchase purchase);

    void onPayFailed(String message);

    void onPayCanceled();

    void onConsumeHistorySuccessful();

    void onConsumeHistoryFailed(String message);

    void onConsumeCurrentSuccessful();

    void onConsumeCurrentFailed(String message);
}
