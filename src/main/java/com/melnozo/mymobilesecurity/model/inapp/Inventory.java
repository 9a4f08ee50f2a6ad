/*
 * Holds the store's product details and the owned purchases in two maps keyed by product id. The
 * add methods fill the maps and the getters look entries up in them.
 */
package com.melnozo.mymobilesecurity.model.inapp;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details and owned purchases returned by the store, by product id.
 */
public class Inventory {
    public Map<String, SkuDetails> mSkuMap = new HashMap<>();
    public Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * Null when the product is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        // A second entry with the same product id replaces the first, so each id keeps only the
        // one added last.
        mSkuMap.put(details.getSku(), details);
    }

    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
