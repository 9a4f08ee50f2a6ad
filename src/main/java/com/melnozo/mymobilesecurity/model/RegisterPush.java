/*
 * Request body for registering with the push service, with seven fields under capitalized keys.
 * The constructor sets serial number, client type, registration id and API version. packageName
 * and locale stay null and productId stays 1 until their setters run, and under Gson defaults the
 * null fields are left out of the JSON. There is no toString.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class implements the Push Registration Model for the server.
 */
public class RegisterPush {
    /**
     * The constructor always replaces this initial 1 with its int version argument, unlike
     * productId, whose 1 survives.
     */
    @SerializedName("ApiVersion")
    public int version = 1;

    @SerializedName("PackageName")
    public String packageName;

    @SerializedName("SerialNumber")
    public String serialNumber;


    /**
     * No constructor touches productId, so it is sent as 1 unless setProductId changes it.
     */
    @SerializedName("ProductId")
    public int productId = 1;


    /**
     * Null after construction; only setLocale or direct assignment fills it.
     */
    @SerializedName("Locale")
    public String locale;


    @SerializedName("ClientType")
    public int clientType = 0;


    @SerializedName("CloudRegistrationId")
    public String cloudRegistrationId;

    /**
     * packageName is not a parameter, so a caller must set it afterwards for it to be sent.
     */
    public RegisterPush(String serialNumber, int clientType, String cloudRegistrationId, int version) {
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

    public String getLocale() {
        return locale;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProductId() {
        return productId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getVersion() {
        return version;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setCloudRegistrationId(String cloudRegistrationId) {
        this.cloudRegistrationId = cloudRegistrationId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
