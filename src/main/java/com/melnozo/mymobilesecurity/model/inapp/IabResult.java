/*
 * Wraps a billing response code and its message, with the code appended to the message so both
 * show in logs; isSuccess compares the code with IabHelper's OK code.
 */
package com.melnozo.mymobilesecurity.model.inapp;

/**
 * Outcome of an in-app billing operation: a store response code (0 is success, see IabHelper's
 * BILLING_RESPONSE_RESULT_* codes) or one of IabHelper's own negative codes, and a message.
 */
public class IabResult {
    public int mResponse;
    public String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is added here, so getMessage and toString always carry it: ("Canceled", 1)
        // gives "Canceled (response: 1)".
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
