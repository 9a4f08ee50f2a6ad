/*
 * Gson-mapped reply to the prepareTx call in MMSService, carrying a status code, a payload string
 * and an optional description under the JSON keys StatusCode, Payload and OptionalDescription.
 */
package com.melnozo.mymobilesecurity.model.inapp;

import com.google.gson.annotations.SerializedName;

public class PrepareTxResponse {
    /**
     * A missing StatusCode key leaves this at 0, and missing string keys leave their fields null.
     */
    @SerializedName("StatusCode")
    public int statusCode;

    @SerializedName("Payload")
    public String payload;

    @SerializedName("OptionalDescription")
    public String optionalDescription;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getOptionalDescription() {
        return optionalDescription;
    }

    public void setOptionalDescription(String optionalDescription) {
        this.optionalDescription = optionalDescription;
    }

    @Override
    public String toString() {
        return "Status code:" + statusCode + ", Payload:" + payload + ", Optional:" + optionalDescription;
    }
}
