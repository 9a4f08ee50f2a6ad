/*
 * Parses one product-listing JSON string into fields: the constructor keeps the raw text for
 * toString and copies productId, type, price, currency, title, description and price in micros out
 * of it, while the one-argument constructor fixes the item type to inapp.
 */
package com.melnozo.mymobilesecurity.model.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    public String mItemType;
    public String mSku;
    public String mType;
    public String mPrice;
    public String mTitle;
    public String mDescription;
    public String mJson;
    public String mCurrencyCode;
    public int mPriceAmountMicros;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Malformed JSON throws JSONException here; absent keys do not, because optString yields
        // an empty string and optInt yields 0.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        // Micros are millionths of the currency unit, so 990000 stands for 0.99.
        mPriceAmountMicros = o.optInt("price_amount_micros");
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public int getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    /**
     * Checks the listing's own type field, not mItemType, so a listing typed subs counts as a
     * subscription whichever constructor built it.
     */
    public boolean isSub() {
        return mType.equals("subs");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
