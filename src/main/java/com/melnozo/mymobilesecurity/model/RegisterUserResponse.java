/*
 * Result of a user registration: responseCode, compared with the constants below, and an
 * errorMessage. Neither field is annotated, so Gson matches them by their Java names.
 */
package com.melnozo.mymobilesecurity.model;

public class RegisterUserResponse {
    /**
     * 0 means success; 5 and 10 are the two "already exists" cases (same and different); 20 means
     * empty email; 100 and 200 match the invalid-version and server-error codes used in the other
     * responses.
     */
    public static final int REGISTER_OK = 0,
            ERROR_INVALID_SERIAL = 1,
            REGISTER_ALREADYEXIST_SAME=5,
            REGISTER_ALREADYEXIST_DIFF = 10,
            REGISTER_EMPTY_EMAIL = 20,
            ERROR_INTERNAL_ERROR = 200,
            ERROR_INVALID_VERSION_NUMBER = 100;




    /**
     * A reply without this key leaves it at 0, which equals REGISTER_OK.
     */
    public int responseCode;
    public String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        return "RegisterUserResponse{" +
                "responseCode=" + responseCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
