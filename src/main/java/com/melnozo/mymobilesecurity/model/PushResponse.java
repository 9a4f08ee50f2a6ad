/*
 * Server result for a push action: pushAction is compared with the PUSH_ACTION_* codes (8000 to
 * 8004), and status, token and the API version come alongside it. There is one four-argument
 * constructor and no toString.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the response from the server about information regarding Push.
 */
public class PushResponse {
    /**
     * The numeric order does not follow meaning: 8000 completed, 8001 activated, 8002 deactivated,
     * 8003 not completed, 8004 not supported.
     */
    public static final int PUSH_ACTION_COMPLETED = 8000,
            PUSH_ACTION_NOT_COMPLETED = 8003,
            PUSH_ACTION_ACTIVATED = 8001,
            PUSH_ACTION_DEACTIVATED = 8002,
            PUSH_ACTION_NOT_SUPPORTED = 8004;


    /**
     * The constructor always overwrites this default of 1 with its first argument.
     */
    @SerializedName("ApiVersion")
    public int version = 1;

    @SerializedName("PushAction")
    public int pushAction;

    @SerializedName("Token")
    public String token;

    /**
     * A separate int from pushAction; this class defines no constants for its values.
     */
    @SerializedName("Status")
    public int status;

    /**
     * Three of the four parameters are ints (version, pushAction, status), so passing them in the
     * wrong order compiles without error.
     */
    public PushResponse(int version, int pushAction, String token, int status) {
        this.version = version;
        this.pushAction = pushAction;
        this.token = token;
        this.status = status;
    }

    public int getPushAction() {
        return pushAction;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public int getVersion() {
        return version;
    }

    public void setPushAction(int pushAction) {
        this.pushAction = pushAction;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
