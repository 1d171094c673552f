package com.torrora.android.sdk.googleplay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app goods that the user owns, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** The owned purchase of the goods, or null when they are not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
