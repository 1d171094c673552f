/*
 * Runs one Google Play in-app purchase for a game app, coordinating the singleton GooglePlayHelper
 * with a remote IQuickGameService bound from the game's own package. Order and role data arrive as
 * intent extras, and nothing starts until they pass validation. Once the service connects, the
 * helper is set up and queried. A purchase returned by the query is verified remotely and consumed
 * before a new order number is requested. A fresh purchase is verified, matched against the
 * returned signature and consumed. The activity then finishes with result 2001, 2002 or 2003 via
 * paySuccess, payFailed or payCancel, and remote callbacks are posted to the UI thread first.
 */
package com.torrora.android.sdk.wallet;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.googleplay.GooglePlayCallbackListener;
import com.torrora.android.sdk.googleplay.GooglePlayHelper;
import com.torrora.android.sdk.googleplay.utils.Purchase;

import org.json.JSONObject;

public class GooglePlayActivity extends FragmentActivity implements WaitingDialog.WaitingDialogListener
{
    private static final String tag="wallet.gp";
    /**
     * Only written to the log in onCreate.
     */
    private static String versionName="1.0.1";
    /**
     * Read from the intent in isDataValid and passed as-is to preparePay, uploadPayInfo and the
     * success result; its type is changed in onCreate before any of these.
     */
    private QGOrderInfo orderInfo;
    private QGRoleInfo roleInfo;
    private ServiceConnection connection;
    /**
     * Null until onServiceConnected and reset on disconnect, so initQuickGameService can build a
     * fresh proxy after a rebind.
     */
    private IQuickGameService quickGameService;
    /**
     * Created once and registered with the service, which reports verification and order-number
     * results through it.
     */
    private IQuickGameServiceCallback.Stub quickGameServiceCallback;
    private String gamePackageName;

    private WaitingDialog waitingDialog;
    /**
     * Set in onPaySuccessful; consumeCurrentAsync consumes it only if its signature matches the
     * one the service echoes back.
     */
    private Purchase currentPurchase;
    /**
     * Set in onQuerySuccessful(Purchase) and checked the same way by consumeHistoryAsync before
     * the helper consumes it.
     */
    private Purchase queryPurchase;
    /**
     * Becomes true only after launchPayment returns without throwing, and decides whether
     * onWaitingDialogBack reports an error or a cancel.
     */
    private boolean hasCallGooglePlay=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(tag,"version:"+versionName);
        setContentView(getId("activity_google_play","layout"));

        // Shown before validation so the user sees progress while binding; the finish methods
        // dismiss it.
        showWaitingDialog("loading...");
        hasCallGooglePlay =false;

        //validate
        if(isDataValid())
        {
           // Done before binding so every later call that carries orderInfo sees the changed type.
           orderInfo.changeType(GOOGLE_PLAY_PAY_TYPE);
            bindService();
        }
        else
        {
            // orderInfo may be null on this path, hence the guarded id; the result must be set
            // before finish() to reach the caller.
            payFailed(orderInfo != null ? orderInfo.getProductOrderId() : null,"the data come from game is invalid.");
            finish();
        }
    }

    private boolean isDataValid()
    {
        // All three extras are read even when an earlier one is missing, so the fields reflect the
        // intent exactly.
        orderInfo=getIntent().getParcelableExtra("orderInfo");
        roleInfo=getIntent().getParcelableExtra("roleInfo");
        gamePackageName=getIntent().getStringExtra("gamePackageName");

        return orderInfo!=null && roleInfo != null && !TextUtils.isEmpty(gamePackageName);
    }

    private void bindService()
    {
        Intent intent=new Intent("com.torrora.service");
        // Restricting the action to the game's package gives bindService a concrete target to
        // resolve.
        intent.setPackage(gamePackageName);

        connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                Log.d(tag, "onServiceConnected");
                // The proxy and callback must exist before setup, because helper callbacks call
                // quickGameService right away.
                initQuickGameService(service);
                setupGooglePlay();
            }
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                Log.d(tag, "onServiceDisconnected");
                quickGameService=null;

            }
        };
        this.bindService(intent,connection, BIND_AUTO_CREATE);
    }

    private void initQuickGameService(IBinder service)
    {
        if(quickGameService==null)
        {
            // Reached only on the first connection, or after onServiceDisconnected has cleared the
            // field.
            quickGameService = IQuickGameService.Stub.asInterface(service);
            try
            {
                // The stub has to exist before registering, or a null callback would be handed to
                // the service.
                initQuickGameServiceCallback();
                quickGameService.registerCallback(quickGameServiceCallback);
            }
            catch (RemoteException e1)
            {
                e1.printStackTrace();
            }
        }
    }

    //=====设置GooglePlay
    private void setupGooglePlay()
    {
        // The listener is installed before startSetup so no setup event can arrive unhandled.
        GooglePlayHelper.getInstance().setGooglePlayListener(new GooglePlayCallbackListener()
        {
            @Override
            public void onSetupSuccessful()
            {
                Log.e(tag, "google play setup success!");
                // The query for this goods id ends in one of the onQuerySuccessful overloads or
                // onQueryFailed.
                GooglePlayHelper.getInstance().queryInventoryAsync(orderInfo.getGoodsId());
            }

            @Override
            public void onSetupFailed(String message)
            {
                Log.e(tag, "google play setup failed:" + message);
                show(message);
                finishActivityForError("google play setup failed:" + message);
            }

            @Override
            public void onQuerySuccessful(Purchase purchase)
            {
                Log.e(tag, "onQuerySuccessful has purchase");

                queryPurchase=purchase;
                try
                {
                    // The reply comes back through verifyHistoryOrderSuccessful or
                    // verifyHistoryOrderFailed on the registered callback.
                    quickGameService.verifyGooglePlayHistoryOrder(purchase.getOriginalJson(),purchase.getSignature());
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    finishActivityForError("verify history google play order Exception.");
                }
            }

            @Override
            public void onQueryFailed(String message)
            {
                Log.e(tag, "onQueryFailed");
                show(message);

                finishActivityForError("google play query failed. msg:" + message);
            }

            @Override
            public void onPaySuccessful(Purchase purchase)
            {
                Log.e(tag, "onPaySuccessful");
                currentPurchase =purchase;
                // The earlier dialog was dismissed in callGooglePlay before launching, so a new
                // one covers remote verification.
                showWaitingDialog("loading...");

                try
                {
                    // The outcome returns through verifyCurrentOrderSuccessful or
                    // verifyCurrentOrderFailed.
                    quickGameService.verifyGooglePlay(purchase.getOriginalJson(),purchase.getSignature());
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    dismissWaitingDialog();
                    finishActivityForError("verify current google play order Exception.");
                }

            }

            @Override
            public void onPayFailed(String message)
            {
                Log.e(tag, "onPayFailed");
                finishActivityForError("google play pay failed. msg:" + message);
            }

            @Override
            public void onPayCanceled()
            {
                Log.e(tag, "onPayCanceled");
                finishActivityForCancel();
            }

            @Override
            public void onConsumeHistorySuccessful()
            {
                Log.e(tag, "onConsumeHistorySuccessful");

                // Failures here are only logged, so the flow continues to preparePay either way.
                uploadPayInfo();
                try
                {
                    // Asks the service for an order number, answered through getOrderIdSuccessful
                    // or getOrderIdFailed.
                    quickGameService.preparePay(orderInfo,roleInfo);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    finishActivityForError("get orderId Exception.");
                }
            }

            @Override
            public void onConsumeHistoryFailed(String message)
            {
                Log.e(tag, "onConsumeHistoryFailed");
                finishActivityForError("after query consume failed:" + message);
            }

            @Override
            public void onConsumeCurrentSuccessful()
            {
                Log.e(tag, "onConsumeCurrentSuccessful");
                // The result is set before finish() so the caller receives it.
                paySuccess(orderInfo.getProductOrderId(),orderInfo.getExtrasParams());
                finish();
            }

            @Override
            public void onConsumeCurrentFailed(String message)
            {
                Log.e(tag, "onConsumeCurrentFailed");
                finishActivityForError("after pay consume failed:" + message);
            }

            @Override
            public void onQuerySuccessful()
            {
                Log.e(tag, "onQuerySuccessful");

                try
                {
                    // Same request as after a history consume, but without uploading pay info
                    // first.
                    quickGameService.preparePay(orderInfo,roleInfo);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    finishActivityForError("get orderId Exception.");
                }
            }
            
        });

        try
        {
            // Any exception thrown synchronously by setup ends the activity with an error result.
            GooglePlayHelper.getInstance().startSetup(this);
        }
        catch (Exception e)
        {
            finishActivityForError("setup GooglePlay Exception");
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget: a RemoteException is printed and otherwise ignored.
     */
    private void uploadPayInfo()
    {
        try
        {
            quickGameService.uploadPayInfo(orderInfo, roleInfo);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the helper, which was handed this activity in startSetup
        // and launchPayment.
        GooglePlayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void showWaitingDialog(String info)
    {
        // Each call creates a new instance and replaces the reference, so dismissWaitingDialog
        // only reaches the latest one.
        waitingDialog = WaitingDialog.newInstance();
        waitingDialog.show(getSupportFragmentManager(), info);
    }

    public void dismissWaitingDialog()
    {
        if (waitingDialog != null)
        {
            // Allowing state loss lets dismissal run even after the activity state has been saved.
            waitingDialog.dismissAllowingStateLoss();
            waitingDialog = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    public void finishActivityForError(String error)
    {
        // Only a dialog that is still on screen is dismissed; the field itself is left as it is.
        if(waitingDialog!=null && waitingDialog.getDialog().isShowing())
        {
            waitingDialog.dismissAllowingStateLoss();
        }

        // Assumes orderInfo is set, which holds on paths reached after validation succeeded.
        payFailed(orderInfo.getProductOrderId(),error);
        finish();
    }

    public void finishActivityForCancel()
    {
        if(waitingDialog!=null && waitingDialog.getDialog().isShowing())
        {
            waitingDialog.dismissAllowingStateLoss();
        }

        payCancel(orderInfo.getProductOrderId());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key opens a confirmation instead of closing straight away.
        if(keyCode== KeyEvent.KEYCODE_BACK)//点击的是返回键
        {
            AlertDialog.Builder alert=new AlertDialog.Builder(this);
            alert.setTitle(getString(getId("hw_gp_dialog_title","string")))
                    .setMessage(getString(getId("hw_gp_dialog_message","string")))
                    .setNegativeButton(getString(getId("hw_gp_dialog_ok","string")), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The negative button ends the flow with a cancel result.
                            finishActivityForCancel();
                        }
                    }).setPositiveButton(getString(getId("hw_gp_dialog_cancel","string")), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The positive button only closes the alert and leaves the purchase
                            // flow running.
                            dialog.dismiss();
                        }
                    });
            alert.show();
            // Returning true consumes the back key so the default finishing does not happen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void show(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(GooglePlayActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    //当点击返回键或直接返回，都要判断当前是否已进入GooglePlay支付
    @Override
    public void onWaitingDialogBack()
    {
        if(hasCallGooglePlay)
        {
            // Once payment has been launched, backing out is reported as a failure with an empty
            // message, not a cancel.
            finishActivityForError("");
        }
        else
        {
            finishActivityForCancel();
        }
    }

    private int getId(String name,String item)
    {
        // Looks resources up by name in this package at run time; getIdentifier returns 0 when no
        // match exists.
        return getResources().getIdentifier(name, item, getPackageName());
    }

    private void initQuickGameServiceCallback()
    {
        if(quickGameServiceCallback==null)
        {
            // Stub methods run on binder threads, so each one hands its work to a runOnUiThread
            // wrapper or payError.
            quickGameServiceCallback=new IQuickGameServiceCallback.Stub()
            {
                @Override
                public void verifyHistoryOrderSuccessful(String content) throws RemoteException
                {
                    Log.d(tag,"verify history google play order successful");
                    consumeHistoryAsync(content);
                }

                @Override
                public void verifyHistoryOrderFailed(String content) throws RemoteException
                {
                    show(content);
                    payError("verify history google play order failed. "+content);
                }

                @Override
                public void verifyCurrentOrderSuccessful(String content) throws RemoteException
                {
                    Log.d(tag,"verify current google play order successful.");
                    consumeCurrentAsync(content);
                }

                @Override
                public void verifyCurrentOrderFailed(String content) throws RemoteException
                {
                    show(content);
                    payError("verify current google play order failed. "+content);
                }

                @Override
                public void getOrderIdSuccessful(String content) throws RemoteException
                {
                    Log.d(tag,"get orderId successful.");
                    callGooglePlay(content);
                }

                @Override
                public void getOrderIdFailed(String content) throws RemoteException
                {
                    // The service's content is dropped and a fixed message is reported.
                    payError("get orderId failed.");
                }
            };
        }
    }

    private void consumeHistoryAsync(final String content)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    JSONObject con = new JSONObject(content);
                    JSONObject data = con.getJSONObject("data");
                    String message = data.getString("message");
                    // The signature is the text before the first "@@@": "abc@@@xyz" yields "abc".
                    // With no "@@@", indexOf gives -1 and substring throws, which the catch turns
                    // into an error finish.
                    String simulatedSignature=message.substring(0,message.indexOf("@@@"));

                    // Consumption goes ahead only for a non-empty prefix that equals the stored
                    // query purchase's signature.
                    if(!TextUtils.isEmpty(simulatedSignature) && queryPurchase!=null && queryPurchase.getSignature().equals(simulatedSignature))
                    {
                        // Success continues in onConsumeHistorySuccessful, which goes on to
                        // request a new order number.
                        GooglePlayHelper.getInstance().consumeHistoryAsync(queryPurchase);
                    }
                    else
                    {
                        finishActivityForError("verify history google play order failed. "+content);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e(tag,"verify history google play order Exception.");
                    finishActivityForError("verify history google play order Exception.");
                }
            }
        });
    }

    private void payError(final String content)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                finishActivityForError(content);
            }
        });
    }

    private void consumeCurrentAsync(final String content)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    JSONObject con = new JSONObject(content);
                    JSONObject data = con.getJSONObject("data");
                    String message = data.getString("message");
                    // Same "@@@" prefix rule as the history path.
                    String simulatedSignature=message.substring(0,message.indexOf("@@@"));

                    if(!TextUtils.isEmpty(simulatedSignature) && currentPurchase!=null && currentPurchase.getSignature().equals(simulatedSignature))
                    {
                        Log.d(tag,"consume");
                        // Success ends in onConsumeCurrentSuccessful, which returns the success
                        // result.
                        GooglePlayHelper.getInstance().consumeCurrentAsync(currentPurchase);
                    }
                    else
                    {
                        finishActivityForError("verify current google play order failed. "+content);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    finishActivityForError("verify current google play order Exception.");
                }
            }
        });
    }

    private void callGooglePlay(final String content)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    JSONObject con=new JSONObject(content);
                    JSONObject data=con.getJSONObject("data");
                    // The service's orderNo is passed to launchPayment alongside the goods id.
                    String thirdPartyId=data.getString("orderNo");

                    // Dismissed before the purchase screen opens so it does not sit behind it.
                    dismissWaitingDialog();
                    GooglePlayHelper.getInstance().launchPayment(GooglePlayActivity.this,orderInfo.getGoodsId(),thirdPartyId);
                    // Set after launchPayment, so an exception from it leaves the flag false.
                    hasCallGooglePlay=true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    finishActivityForError("get orderId Exception.");
                }
            }
        });
    }

    //======返回数据
    private void paySuccess(String orderId,String extraParams)
    {
        Intent intent=new Intent();
        intent.putExtra("orderId",orderId);
        intent.putExtra("extraParams",extraParams);
        intent.putExtra("orderInfo",orderInfo);
        intent.putExtra("roleInfo",roleInfo);
        // The result carries the order id, extras and both parcelables.
        setResult(2001,intent);
    }

    private void payFailed(String productOrderId,String msg)
    {
        Intent intent=new Intent();
        intent.putExtra("orderId",productOrderId);
        intent.putExtra("msg",msg);
        // The result carries the order id, which may be null, and the reason text.
        setResult(2002,intent);
    }

    private void payCancel(String orderId)
    {
        Intent intent=new Intent();
        intent.putExtra("orderId",orderId);
        // The cancel result carries only the order id.
        setResult(2003,intent);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the shared helper. The callback is unregistered only while a service proxy
        // exists, and unbinding happens only if bindService was reached through validation.
        GooglePlayHelper.getInstance().onDestroy();
        if(quickGameService!=null)
        {
            try
            {
                quickGameService.unregisterCallback(quickGameServiceCallback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        if(connection!=null)
        {
            unbindService(connection);
        }
    }

    /**
     * Passed to changeType in onCreate.
     */
    private static final int GOOGLE_PLAY_PAY_TYPE=30;
}
