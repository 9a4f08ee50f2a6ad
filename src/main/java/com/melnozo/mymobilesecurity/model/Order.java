/*
 * Request body for submitting an order, with twelve annotated fields: ten strings and the ints mcc
 * and mnc. There is no explicit constructor, so values come from the setters or direct field
 * assignment, and Gson writes each field under its annotated key. The getters and setters only
 * read and write the public fields.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

public class Order {

    /**
     * Sent as "OrderId". All keys here are capitalized except "mcc" and "mnc".
     */
    @SerializedName("OrderId")
    public String orderId;

    @SerializedName("DeviceId")
    public String deviceId;

    @SerializedName("Version")
    public String version;

    /**
     * Uses the same "BundleId" key that LicenseStatusRequest fills from its packageName field.
     */
    @SerializedName("BundleId")
    public String bundleId;

    /**
     * Kept separate from version: "Version" and "AppVersion" are two different keys, and both are
     * Strings.
     */
    @SerializedName("AppVersion")
    public String appVersion;

    /**
     * Sent as-is under "GooglePlayQueryString"; this class does not parse it.
     */
    @SerializedName("GooglePlayQueryString")
    public String googlePlayQueryString;

    /**
     * mcc and mnc are ints, so an unset value is sent as 0, whereas an unset String is null and,
     * under Gson defaults, left out.
     */
    @SerializedName("mcc")
    public int mcc;

    @SerializedName("mnc")
    public int mnc;

    /**
     * "CarrierName" and "SimCarrierName" are separate fields, and either can be null on its own.
     */
    @SerializedName("CarrierName")
    public String carrierName;

    @SerializedName("SimCarrierName")
    public String simCarrierName;

    /**
     * Email and name are plain Strings with no checks here; whatever is assigned is sent.
     */
    @SerializedName("Email")
    public String email;

    @SerializedName("Name")
    public String name;

    public String getAppVersion() {
        return appVersion;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public String getGooglePlayQueryString() {
        return googlePlayQueryString;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSimCarrierName() {
        return simCarrierName;
    }

    public String getVersion() {
        return version;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGooglePlayQueryString(String googlePlayQueryString) {
        this.googlePlayQueryString = googlePlayQueryString;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSimCarrierName(String simCarrierName) {
        this.simCarrierName = simCarrierName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints all twelve fields, email and name included.
        return "Order{" +
                "orderId='" + orderId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", version='" + version + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", googlePlayQueryString='" + googlePlayQueryString + '\'' +
                ", mcc=" + mcc +
                ", mnc=" + mnc +
                ", carrierName='" + carrierName + '\'' +
                ", simCarrierName='" + simCarrierName + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
