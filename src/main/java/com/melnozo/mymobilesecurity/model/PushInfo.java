/*
 * Push registration data: a serial number, a client type, a cloud registration id and a version
 * string, all set by the one constructor and mapped by Gson to capitalized keys. The getters and
 * setters only read and write the public fields.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents information and model about Push Notifications.
 */
public class PushInfo {
    @SerializedName("SerialNumber")
    public String serialNumber;


    /**
     * The only constructor always overwrites this initializer with its clientType argument.
     */
    @SerializedName("ClientType")
    public int clientType = 0;


    /**
     * Sent under "CloudRegistrationId". It is the same key RegisterPush uses, but this class has
     * no package, locale or product fields.
     */
    @SerializedName("CloudRegistrationId")
    public String cloudRegistrationId;



    /**
     * version is a String sent as "Version", whereas RegisterPush holds an int version sent as
     * "ApiVersion".
     */
    @SerializedName("Version")
    public String version;

    /**
     * The parameter order matches RegisterPush's constructor except that version is a String here,
     * so one call site cannot serve both classes without changing that argument.
     */
    public PushInfo(String serialNumber, int clientType, String cloudRegistrationId, String version) {
        this.serialNumber = serialNumber;
        this.clientType = clientType;
        this.cloudRegistrationId = cloudRegistrationId;
        this.version = version;
    }

    public int getClientType() {
        return clientType;
    }

    public String getCloudRegistrationId() {
        return cloudRegistrationId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVersion() {
        return version;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setCloudRegistrationId(String cloudRegistrationId) {
        this.cloudRegistrationId = cloudRegistrationId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "PushInfo{" +
                "serialNumber='" + serialNumber + '\'' +
                ", clientType=" + clientType +
                ", cloudRegistrationId='" + cloudRegistrationId + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
