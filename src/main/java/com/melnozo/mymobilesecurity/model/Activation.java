/*
 * Holds the result of an activation call: Gson fills serialNumber and statusCode from the JSON
 * keys "SerialNumber" and "StatusCode", and callers compare statusCode with the ACTIVATION_*
 * constants. serverTime has no annotation and is reached only through its field name or its getter
 * and setter.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/*
* This class implements the Activation Model returned by the server.
* */
public class Activation {
    /**
     * The codes are not ordered by meaning: both 0 and 10 mean success, -1 means an invalid
     * status, and 100, 200, 400 and 500 mean failures, so a success check must accept 0 and 10.
     */
    public static final int ACTIVATION_STATUS_SUCCESS = 0;
    public static final int ACTIVATION_STATUS_SUCCESS_FREE_SERIAL = 10;
    public static final int ACTIVATION_STATUS_INVALID_ORDER_ID = 1;
    public static final int ACTIVATION_STATUS_CONVERTED_ORDER_ID = 2;
    public static final int ACTIVATION_STATUS_SERVER_ERROR = 200;
    public static final int ACTIVATION_STATUS_NO_ORDER_ID =400;
    public static final int ACTIVATION_STATUS_INCOMPATIBLE_VERSION = 100;
    public static final int ACTIVATION_STATUS_NO_INTERNET = 500;
    public static final int ACTIVATION_INVALID_STATUS = -1;

    @SerializedName("SerialNumber")
    public String serialNumber;

    @SerializedName("StatusCode")
    public int statusCode;

    public long serverTime;

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getServerTime(){
        return this.serverTime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Activation{" +
                "statusCode=" + statusCode +
                ", serialNumber='" + serialNumber + '\'' +
                ", serverTime=" + serverTime +
                '}';
    }
}
