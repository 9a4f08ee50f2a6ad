/*
 * Checked exception that wraps an IabResult; every constructor funnels into the (IabResult,
 * Exception) one, which takes the exception message from the result and keeps the result for
 * getResult.
 */
package com.melnozo.mymobilesecurity.model.inapp;

public class IabException extends Exception {
    public IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // r must be non-null, since getMessage is called on it before the field is set.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB status result (response) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
