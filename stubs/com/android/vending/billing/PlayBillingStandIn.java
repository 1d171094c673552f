/*
 * Each package's owned purchases live in one map keyed by product id, so own(), answer(),
 * getBuyIntent(), getPurchases() and consumePurchase() all read and change the same state.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Google Play's in-app billing service (version 3, "inapp" goods), which is not rebuilt:
 * it keeps the owned purchases of each package in memory and signs each purchase JSON with a key of
 * its own. Its purchase screen answers unpaid; only a test's own call to setPaying(true) makes it pay.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Mac mac;
    /** package name → product id → purchase */
    private final Map<String, Map<String, JSONObject>> owned = new HashMap<>();
    private boolean billingSupported = true;
    private boolean paying;
    private int orders;

    public PlayBillingStandIn(Context context) throws GeneralSecurityException {
        this.context = context;
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void setBillingSupported(boolean billingSupported) {
        this.billingSupported = billingSupported;
    }

    /** Makes the package own the goods, as a purchase does; returns the purchase JSON. */
    public synchronized String own(String packageName, String sku, String developerPayload) {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA." + (++orders)).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        goods(packageName).put(sku, purchase);
        return purchase.toString();
    }

    /** What the purchase screen of a buy intent answers. */
    public Instrumentation.ActivityResult answer(Intent screen) {
        if (!paying) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra(RESPONSE_CODE, USER_CANCELED));
        }
        String json = own(screen.getStringExtra("packageName"), screen.getStringExtra("productId"),
                screen.getStringExtra("developerPayload"));
        Intent data = new Intent().putExtra(RESPONSE_CODE, OK).putExtra(INAPP_PURCHASE_DATA, json)
                .putExtra(INAPP_DATA_SIGNATURE, sign(json));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /** Whether the signature is this stand-in's for that purchase JSON. */
    public boolean verify(String json, String signature) {
        return json != null && sign(json).equals(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return billingSupported && apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (goods(packageName).containsKey(sku)) {
            answer.putInt(RESPONSE_CODE, ITEM_ALREADY_OWNED);
            return answer;
        }
        Intent screen = new Intent(PURCHASE_SCREEN).putExtra("packageName", packageName).putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
        answer.putInt(RESPONSE_CODE, OK);
        answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    /**
     * Returns every owned purchase at once and ignores continuationToken, never giving
     * INAPP_CONTINUATION_TOKEN, unlike Google Play, which pages long purchase lists with that
     * token.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : goods(packageName).entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchase.getValue().toString());
            signatures.add(sign(purchase.getValue().toString()));
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, OK);
        answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Iterator<JSONObject> purchases = goods(packageName).values().iterator();
        while (purchases.hasNext()) {
            if (purchases.next().optString("purchaseToken").equals(purchaseToken)) {
                purchases.remove();
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private Map<String, JSONObject> goods(String packageName) {
        return owned.computeIfAbsent(packageName, name -> new HashMap<>());
    }

    /**
     * Signs with HMAC-SHA256 under a random key made for each instance, so only verify() of the
     * same instance accepts the signature. Google Play instead signs purchase data with the
     * developer's RSA key, which is checked against the app's public key.
     */
    private synchronized String sign(String json) {
        return Base64.getEncoder().encodeToString(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }
}
