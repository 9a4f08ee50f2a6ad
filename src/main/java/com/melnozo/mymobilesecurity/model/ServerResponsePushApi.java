/*
 * Plain holder for the push API's status code and message; only the message has a setter, so
 * callers can replace it after parsing.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the push API (MMSApiService). Gson fills it from the keys "StatusCode" and "Message";
 * a missing StatusCode reads as 0.
 */
public class ServerResponsePushApi {
    @SerializedName("StatusCode")
    public int statusCode;

    @SerializedName("Message")
    public String message;

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
