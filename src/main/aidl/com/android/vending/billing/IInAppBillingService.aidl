package com.android.vending.billing;

import android.os.Bundle;

/**
 * Google Play's in-app billing service, version 3: the calls that IabHelper makes.
 * The numbers keep each call's transaction code as Play serves it.
 */
interface IInAppBillingService {
    // keys of the answers' Bundles and of the purchase screen's result
    const String RESPONSE_CODE = "RESPONSE_CODE";
    const String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    const String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    const String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    const String BUY_INTENT = "BUY_INTENT";
    const String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    const String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    int isBillingSupported(int apiVersion, String packageName, String type) = 0;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) = 2;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) = 3;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) = 4;
}
