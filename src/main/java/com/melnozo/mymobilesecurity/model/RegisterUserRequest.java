/*
 * Body for registering a user. The constructor sets serial number, device id, email, name and
 * password, and fixes version to "3". There are no getters or setters, so later changes are made
 * through the public fields.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the user registration request.
 */
public class RegisterUserRequest {
    @SerializedName("SerialNumber")
    public String serialNumber;

    @SerializedName("DeviceId")
    public String deviceId;

    @SerializedName("Email")
    public String email;

    @SerializedName("Name")
    public String name;

    /**
     * Sent under "Password" but left out of toString.
     */
    @SerializedName("Password")
    public String password;

    @SerializedName("Version")
    public String version;


    public RegisterUserRequest(String serialNumber, String deviceId, String email, String name, String password) {
        this.serialNumber = serialNumber;
        this.deviceId = deviceId;
        this.email = email;
        this.name = name;
        this.password = password;
        // Always starts as the String "3"; only assigning the field directly changes it.
        this.version = "3";
    }


    @Override
    public String toString() {
        // Prints every field except password, and version appears without the quotes used for the
        // other strings.
        return "RegisterUserRequest{" +
                "serialNumber='" + serialNumber + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", version=" + version +
                '}';
    }
}
