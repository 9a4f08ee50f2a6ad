/*
 * Plain holder for one threat log entry: a long time value, the infected item and the signature,
 * all public fields with matching getters and setters and no checks on what is stored.
 */
package com.melnozo.mymobilesecurity.model;

public class ThreatLog {
    public long mLogTime;
    public String mInfectedItem;
    public String mSignature;

    public String getInfectedItem() {
        return mInfectedItem;
    }

    public long getLogTime() {
        return mLogTime;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setInfectedItem(String infectedItem) {
        this.mInfectedItem = infectedItem;
    }

    public void setLogTime(long logTime) {
        this.mLogTime = logTime;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

}
