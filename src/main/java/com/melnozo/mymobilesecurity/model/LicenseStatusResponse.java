/*
 * Server answer to a license check. statusCode is compared with the LICENSE_* constants, and the
 * date and display fields arrive as raw strings. License.status holds these same codes, while
 * License keeps the date as a long and the flags as booleans, so callers must convert between the
 * two shapes. serverTime has no annotation.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

public class LicenseStatusResponse {
    /**
     * 0, 1 and 2 describe an existing serial (valid, expired, suspended), 5 means invalid and 10
     * means free; 100, 200 and 500 mean invalid version, server error and no internet.
     */
    public static final int LICENSE_VALID_SERIAL = 0,
            LICENSE_EXPIRED_SERIAL = 1,
            LICENSE_SUSPENDED_SERIAL =2,
            LICENSE_INVALID_SERIAL = 5,
            LICENSE_FREE_SERIAL = 10,
            LICENSE_SERVER_ERROR = 200,
            LICENSE_INVALID_VERSION = 100,
            LICENSE_STATUS_NO_INTERNET = 500;

    @SerializedName("StatusCode")
    public int statusCode;

    /**
     * Kept as the string the server sent; no parsing or format is fixed in this class.
     */
    @SerializedName("ExpirationDate")
    public String expirationDate;

    @SerializedName("CustomLicenseText")
    public String customLicenseText;

    /**
     * ShowButton and ShowDate are Strings here, whereas License holds them as booleans, so their
     * text form decides how callers convert them.
     */
    @SerializedName("ShowButton")
    public String showButton;

    @SerializedName("ShowDate")
    public String showDate;

    /**
     * Without an annotation, Gson reads it from "serverTime" by its field name, and it is 0 when
     * absent.
     */
    public long serverTime;

    public LicenseStatusResponse() {
    }


    public String getCustomLicenseText() {
        return customLicenseText;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getShowButton() {
        return showButton;
    }

    public String getShowDate() {
        return showDate;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setCustomLicenseText(String customLicenseText) {
        this.customLicenseText = customLicenseText;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setServerTime(long time){
        this.serverTime = time;
    }

    public void setShowButton(String showButton) {
        this.showButton = showButton;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "LicenseStatusResponse{" +
                "statusCode=" + statusCode +
                ", expirationDate='" + expirationDate + '\'' +
                ", customLicenseText='" + customLicenseText + '\'' +
                ", showButton='" + showButton + '\'' +
                ", showDate='" + showDate + '\'' +
                ", serverTime=" + serverTime +
                '}';
    }
}
