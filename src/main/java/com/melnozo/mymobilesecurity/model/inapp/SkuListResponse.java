/*
 * Gson-mapped reply to the GetSKUList call in MMSService: a status code, an optional description,
 * a list of product ids and a list of subscription flags, read from the keys StatusCode,
 * OptionalDescription, SKUList and SKUIsSubscription.
 */
package com.melnozo.mymobilesecurity.model.inapp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SkuListResponse {
    @SerializedName("StatusCode")
    public int statusCode;

    @SerializedName("OptionalDescription")
    public String optionalDescription;

    /**
     * Stays null when the key is absent from the reply; the getter returns this same list, so
     * changes made through it alter this object.
     */
    @SerializedName("SKUList")
    public ArrayList<String> skuList;

    /**
     * Holds boxed Booleans, so an entry can be null if the JSON array holds null.
     */
    @SerializedName("SKUIsSubscription")
    public ArrayList<Boolean> sKUIsSubscription;

    public String getOptionalDescription() {
        return optionalDescription;
    }

    public ArrayList<String> getSkuList() {
        return skuList;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ArrayList<Boolean> getsKUIsSubscription() {
        return sKUIsSubscription;
    }

    public void setOptionalDescription(String optionalDescription) {
        this.optionalDescription = optionalDescription;
    }

    public void setSkuList(ArrayList<String> skuList) {
        this.skuList = skuList;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setsKUIsSubscription(ArrayList<Boolean> sKUIsSubscription) {
        this.sKUIsSubscription = sKUIsSubscription;
    }

    @Override
    public String toString() {
        return "SkuListResponse{" +
                "statusCode=" + statusCode +
                ", optionalDescription='" + optionalDescription + '\'' +
                ", skuList=" + skuList +
                ", sKUIsSubscription=" + sKUIsSubscription +
                '}';
    }
}
