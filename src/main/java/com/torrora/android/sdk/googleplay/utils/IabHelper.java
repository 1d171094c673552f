/*
 * startSetup has to run first. It binds the service and fills mService on connection, and
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync all call through mService. Query and
 * consume each start a new thread for the blocking IPC call and post their listener back through
 * mHandler. launchPurchaseFlow stores a request code and listener, so that handleActivityResult
 * can match Play's answer and deliver it once. dispose unbinds and clears this shared state.
 */
package com.torrora.android.sdk.googleplay.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) for "inapp" goods: set-up, the owned goods,
 * the purchase flow and consumption. Calls that wait on the service run off the main thread; every
 * listener is called on the main thread. No signature is checked here: the game's server verifies
 * each purchase's JSON and signature.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Play's code for billing unavailable, reused here when bindService finds no service.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Negative, so IabResult can tell these apart from Play's own response codes.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    /**
     * Handler on the main looper, through which the worker threads post their listener calls.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose. Every service call reads it,
     * so they depend on set-up having connected first.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code and listener of the one pending purchase. handleActivityResult matches against
     * these and then clears the listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey Play's public key of the app; unused, as the game's server verifies purchases
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the helper from holding on to a short-lived activity.
        // bindService and unbindService both go through this same context.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Binds Play's billing service and checks that it supports API 3 for in-app goods.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Android calls this on the main thread after the bind completes, so a successful bind
        // reports its result later, not from inside startSetup.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Any nonzero code makes set-up a failure that carries Play's code. For
                    // example, 3 reaches the listener as billing unavailable.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = response == BILLING_RESPONSE_RESULT_OK ? new IabResult(response, "Setup successful.")
                            : new IabResult(response, "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is dropped. mServiceConn is kept so that dispose can still
                // unbind.
                mService = null;
            }
        };

        // The package restriction lets only the Play Store app's service answer this bind.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return means nothing was bound. The listener is then called at once,
        // synchronously, and the connection is dropped so dispose won't try to unbind it.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Fetches the owned in-app goods.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // getPurchases blocks on IPC, so it runs on its own thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // A null continuation token asks for the owned list from its start.
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt(IInAppBillingService.RESPONSE_CODE);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        // The two lists are parallel: signature i belongs to purchase data i.
                        // Inventory keys by sku, so two entries with the same product id leave
                        // only the later one.
                        ArrayList<String> data = owned.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
                        ArrayList<String> signatures = owned.getStringArrayList(IInAppBillingService.INAPP_DATA_SIGNATURE_LIST);
                        for (int i = 0; i < data.size(); i++) {
                            inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                        }
                        result = new IabResult(response, "Inventory refresh successful.");
                    } else {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    // A single unparsable purchase fails the whole query. The inventory still
                    // handed over then holds only the purchases added before it.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                logDebug(result.toString());
                // Copied into a final local because the anonymous Runnable can only capture final
                // or effectively final variables, and result is assigned in several branches.
                final IabResult finalResult = result;
                // The listener runs on the main thread, even though the work ran on the worker.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts Play's purchase screen for the goods; its answer arrives through handleActivityResult.
     *
     * @param extraData the developer payload that Play keeps with the purchase
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku);
        try {
            // Unlike query and consume, this call runs on the caller's thread. extraData travels
            // to Play as the purchase's developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(IInAppBillingService.RESPONSE_CODE);
            // Any nonzero code from Play ends here: the listener gets that code and a null
            // purchase, and no screen is shown.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item, response " + response), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(IInAppBillingService.BUY_INTENT);
            // Stored only once the buy intent is ready, so an early failure leaves the pending
            // state as it was.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // Play's answer comes back to act's onActivityResult with this request code, which
            // must be forwarded to handleActivityResult. The empty Intent and zero flags add
            // nothing to the fill-in.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            // Cleared so that a later activity result with the same request code isn't taken for
            // this failed launch.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Hands the answer of Play's purchase screen to the purchase listener.
     *
     * @return whether the result was the purchase flow's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving with no purchase pending, are left for
        // the caller to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the call out, so a given launch reaches its listener at most once, even
        // if the same result is delivered again.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // A null data intent leaves purchaseData null, which fails every branch except the cancel
        // one.
        String purchaseData = data == null ? null : data.getStringExtra(IInAppBillingService.INAPP_PURCHASE_DATA);
        // Cancel is checked first, so RESULT_CANCELED maps to IABHELPER_USER_CANCELLED whatever
        // data holds. Otherwise success needs RESULT_OK, purchase data, and a response code of 0,
        // with a missing code read as 0. For example, RESULT_OK with RESPONSE_CODE 1 becomes
        // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || purchaseData == null
                || data.getIntExtra(IInAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase failed, result code " + resultCode);
        } else {
            try {
                // The signature is kept as Play sent it, without being checked.
                purchase = new Purchase(purchaseData, data.getStringExtra(IInAppBillingService.INAPP_DATA_SIGNATURE));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug(result.toString());
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Consumes the purchase by its token, so that the goods can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // consumePurchase blocks, so it runs on its own thread. The listener gets the same
        // purchase back with the result, on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumption goes by purchase token, not sku. Play's code passes straight
                    // into the result, so any nonzero value is a failure.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
                            : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
                }
                logDebug(result.toString());
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds Play's billing service.
     */
    public void dispose() {
        // Null when set-up never bound or bindService failed. Unbinding a connection that was
        // never bound would throw.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With the listener cleared, handleActivityResult ignores any purchase result that arrives
        // after dispose.
        mPurchaseListener = null;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
