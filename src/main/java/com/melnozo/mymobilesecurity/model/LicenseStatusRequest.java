/*
 * Body sent to check a license. It has six string fields mapped to capitalized JSON keys, and
 * packageName goes out as "BundleId". The no-arg constructor leaves every field null. The
 * five-argument one fills all fields except token, which has no setter and can be set only by
 * assigning the field. The getters and setters cover only serialNumber, deviceId and version.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

public class LicenseStatusRequest {
    @SerializedName("SerialNumber")
    public String serialNumber;

    @SerializedName("DeviceId")
    public String deviceId;

    @SerializedName("Version")
    public String version;

    @SerializedName("AppVersion")
    public String appVersion;

    /**
     * Left null by both constructors; under Gson defaults a null token is left out of the JSON.
     */
    @SerializedName("Token")
    public String token;

    /**
     * The Java name is packageName but the wire key is "BundleId", the same key Order uses for its
     * bundleId field.
     */
    @SerializedName("BundleId")
    public String packageName;

    public LicenseStatusRequest() {
    }

    /**
     * version and appVersion are adjacent String parameters and go to different keys ("Version"
     * and "AppVersion"), so swapping them compiles without error.
     */
    public LicenseStatusRequest(String serialNumber, String deviceId, String version, String appVersion, String packageName) {
        this.serialNumber = serialNumber;
        this.deviceId = deviceId;
        this.version = version;
        this.appVersion = appVersion;
        this.packageName = packageName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVersion() {
        return version;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Unlike the getters, this prints all six fields, token included.
        return "LicenseStatusRequest{" +
                "serialNumber='" + serialNumber + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", version='" + version + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", token='" + token + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
