/*
 * Drives in-app billing through an IabHelper held by one shared instance. startSetup creates and
 * starts the helper; after that, queries, purchases and consumptions run asynchronously and report
 * to the single listener given to setGooglePlayListener. Each result callback first checks that
 * mHelper is still non-null, so results that arrive after onDestroy has disposed and cleared it
 * are ignored. The hosting activity must forward its onActivityResult calls so that a purchase
 * flow can complete.
 */
package com.torrora.android.sdk.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torrora.android.sdk.googleplay.utils.IabHelper;
import com.torrora.android.sdk.googleplay.utils.IabResult;
import com.torrora.android.sdk.googleplay.utils.Inventory;
import com.torrora.android.sdk.googleplay.utils.Purchase;

public class GooglePlayHelper {
    private static final String TAG = "GPHelper";
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult hands every code to the helper,
     * which matches it against this value.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Each callback checks this for null, so outcomes are dropped while no listener is set; set it
     * before startSetup to hear the setup result.
     */
    private GooglePlayCallbackListener listener = null;
    private IabHelper mHelper = null;
    /**
     * Product id looked up when an inventory query finishes; a second queryInventoryAsync
     * overwrites it before the first result arrives.
     */
    private String queryGoodsId = "";

    /**
     * The holder's static initializer creates the instance the first time this method touches
     * SingletonHolder.
     */
    public static GooglePlayHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        private static final GooglePlayHelper INSTANCE = new GooglePlayHelper();
    }

    /**
     * 设置监听
     *
     * @param listener GPlay监听
     */
    public void setGooglePlayListener(GooglePlayCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化GPlay
     *
     * @param activity 上下文
     */
    public void startSetup(final Context activity) {
        String base64EncodedPublicKey = "";
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On failure the listener receives the result's message text.
                if (result.isSuccess()) {
                    Log.d(TAG, "Setup successful.");
                    if (listener != null) {
                        listener.onSetupSuccessful();
                    }
                } else {
                    // Handle failure
                    Log.d(TAG, "Setup failed.");
                    if (listener != null) {
                        listener.onSetupFailed(result.getMessage());
                    }
                }
            }
        });
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Query inventory was failed:" + result.getMessage());
                if (listener != null) {
                    listener.onQueryFailed(result.getMessage());
                }
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // A null purchase means the inventory has nothing for queryGoodsId; the two
            // onQuerySuccessful overloads tell the listener which case happened.
            Purchase purchase = inventory.getPurchase(queryGoodsId);
            if(purchase != null){
                Log.d(TAG, "We have inventory.");
                if (listener != null) {
                    listener.onQuerySuccessful(purchase);
                }
            }else {
                Log.d(TAG, "We don't have inventory.");
                if (listener != null) {
                    listener.onQuerySuccessful();
                }
            }
        }
    };

    /**
     * 查询订单
     * @param goodsId 商品id
     */
    public void queryInventoryAsync(String goodsId) {
        Log.d(TAG, "Querying inventory.");
        // Stored before the query starts, so the callback reads the id for this request.
        queryGoodsId = goodsId;
        // mHelper is used without a null check here, so startSetup must have run and onDestroy
        // must not have run yet.
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }

            if (result.isFailure()) {
                if (listener != null) {
                    // A user cancel goes to onPayCanceled rather than onPayFailed; when no
                    // listener is set, nothing is reported.
                    if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                        listener.onPayCanceled();
                    } else {
                        Log.d(TAG, "Error purchasing: " + result.getMessage());
                        listener.onPayFailed(result.getMessage());
                    }
                }
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (listener != null) {
                listener.onPaySuccessful(purchase);
            }
        }
    };

    /**
     * 调起谷歌商城
     * @param activity
     * @param goodsId 商品id
     * @param orderId 订单id
     */
    public void launchPayment(Activity activity, String goodsId, String orderId) {
        Log.d(TAG, "launch purchase.");
        // Does nothing at all before setup or after onDestroy.
        if (mHelper != null) {
            // orderId is passed as the flow's extra-data argument.
            mHelper.launchPurchaseFlow(activity, goodsId, RC_REQUEST,
                    mPurchaseFinishedListener, orderId);
        }
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeCurrentFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                // Returning here also skips the closing log line.
                if (listener == null) {
                    return;
                }
                listener.onConsumeCurrentSuccessful();
            } else {
                Log.d(TAG, "Error while consuming: " + result.getMessage());
                if (listener == null) {
                    return;
                }
                listener.onConsumeCurrentFailed(result.getMessage());
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeHistoryFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                if (listener == null) {
                    return;
                }
                listener.onConsumeHistorySuccessful();
            } else {
                Log.d(TAG, "Error while consuming: " + result.getMessage());
                if (listener == null) {
                    return;
                }
                listener.onConsumeHistoryFailed(result.getMessage());
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * 异步消耗商品
     * @param purchase Purchase
     */
    public void consumeCurrentAsync(Purchase purchase) {
        Log.d(TAG, "consume");
        // As with the query, mHelper must already exist.
        mHelper.consumeAsync(purchase, mConsumeCurrentFinishedListener);
    }

    /**
     * 异步消耗商品
     * @param purchase Purchase
     */
    public void consumeHistoryAsync(Purchase purchase) {
        Log.d(TAG, "consume");
        // Uses the history listener, so results arrive through onConsumeHistorySuccessful or
        // onConsumeHistoryFailed.
        mHelper.consumeAsync(purchase, mConsumeHistoryFinishedListener);
    }

    /**
     * GPlay 释放
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
            // Clearing the field makes the pending callbacks return early and makes launchPayment
            // and onActivityResult do nothing.
            mHelper = null;
        }
    }

    /**
     * Activity回调方法
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            // Passes every result through; the helper decides whether it belongs to the purchase
            // flow.
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
