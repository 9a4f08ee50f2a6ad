/*
 * Keeps a purchase's raw JSON and its signature as received, and at construction parses only the
 * product id and the token out of that JSON. JSON that cannot be parsed makes the constructor
 * throw JSONException.
 */
package com.melnozo.mymobilesecurity.model.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned product as the store reports it: the purchase data JSON and the store's signature of
 * it, which the server verifies.
 */
public class Purchase {
    public String mItemType;
    public String mOriginalJson;
    public String mSignature;
    public String mSku;
    public String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // The JSON is stored as it arrived rather than rebuilt from the parsed object, so it still
        // matches the signature the server checks.
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        // "token" wins; "purchaseToken" is read only when "token" is absent, and when both are
        // absent optString's default is used.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    /**
     * "inapp" or "subs".
     */
    public String getItemType() {
        return mItemType;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
