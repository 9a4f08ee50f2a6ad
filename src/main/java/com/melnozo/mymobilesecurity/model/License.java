/*
 * Holds the app's current license state: a type from the TYPE_* constants, a status code, an
 * expiration time and the last server time as longs, a serial number, and display flags. The
 * constructor sets only type, expirationDate, serialNumber and lastServerTimeRequest. status stays
 * 0, showDate false and customLicenseText null until set, so a new License reads as status 0
 * (LICENSE_VALID_SERIAL) until setStatus is called. There are no Gson annotations here.
 */
package com.melnozo.mymobilesecurity.model;

/**
 * This class represents the License Model
 */

public class License {

    /**
     * The type values are 0, 1 and 2, and the constructor always sets type from its argument.
     */
    public static final int TYPE_PREMIUM = 0;
    public static final int TYPE_TRIAL = 1;
    public static final int TYPE_FREE = 2;


    /*
    * The status holds a StatusCode of LicenseStatusResponse, e.g.
    * 0 == LICENSE_VALID_SERIAL
    * 1 == LICENSE_EXPIRED_SERIAL
    * 2 == LICENSE_SUSPENDED_SERIAL
    * */


    public int type;
    public int status;
    /**
     * Starts true, unlike showDate, which starts false; the constructor sets neither.
     */
    public boolean showButton = true;
    public boolean showDate;
    public String customLicenseText;
    /**
     * A long, while LicenseStatusResponse carries its expiration date as a String, so a caller
     * must convert one to the other.
     */
    public long expirationDate;
    public String serialNumber;
    /**
     * Set by the constructor's last argument and kept apart from expirationDate.
     */
    public long lastServerTimeRequest;

    /**
     * The order of the parameters differs from the order of the fields, and the two longs sit
     * first and last, so swapping expirationDate and lastServerTimeRequest compiles without error.
     */
    public License(long expirationDate, String serialNumber, int type,long lastServerTimeRequest) {
        this.type = type;
        this.expirationDate = expirationDate;
        this.serialNumber = serialNumber;
        this.lastServerTimeRequest = lastServerTimeRequest;
    }

    public String getCustomLicenseText() {
        return customLicenseText;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getLastServerTimeRequest() {
        return lastServerTimeRequest;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setCustomLicenseText(String customLicenseText) {
        this.customLicenseText = customLicenseText;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setLastServerTimeRequest(long lastServerTimeRequest) {
        this.lastServerTimeRequest = lastServerTimeRequest;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints all eight fields, including the serial number.
        return "License{" +
                "type=" + type +
                ", status=" + status +
                ", showButton=" + showButton +
                ", showDate=" + showDate +
                ", customLicenseText='" + customLicenseText + '\'' +
                ", expirationDate=" + expirationDate +
                ", serialNumber='" + serialNumber + '\'' +
                ", lastServerTimeRequest=" + lastServerTimeRequest +
                '}';
    }
}
