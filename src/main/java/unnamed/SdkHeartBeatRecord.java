/*
 * Value object holding an SDK name and a millisecond count, exposed through the SdkHeartBeatResult
 * getters, with equality and hashing based on both fields.
 */
package unnamed;

import com.google.firebase.heartbeatinfo.SdkHeartBeatResult;

public final class SdkHeartBeatRecord
extends SdkHeartBeatResult {
    public final long millis;
    public final String sdkName;

    public SdkHeartBeatRecord(String sdkName, long millis) {
        // Rejecting null here lets equals and hashCode call sdkName methods without null checks.
        if (sdkName == null) {
            throw new NullPointerException("Null sdkName");
        }
        this.sdkName = sdkName;
        this.millis = millis;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = true;
        if (object == this) {
            return result;
        }
        // Any SdkHeartBeatResult, not only this class, is equal when its getSdkName and getMillis
        // match.
        boolean isHeartBeatResult = object instanceof SdkHeartBeatResult;
        result = false;
        if (!isHeartBeatResult) return result;
        SdkHeartBeatResult sdkHeartBeatResult = (SdkHeartBeatResult)object;
        if (!this.sdkName.equals(sdkHeartBeatResult.getSdkName())) return false;
        if (this.millis != sdkHeartBeatResult.getMillis()) return false;
        return true;
    }

    @Override
    public long getMillis() {
        return this.millis;
    }

    @Override
    public String getSdkName() {
        return this.sdkName;
    }

    @Override
    public int hashCode() {
        long l = this.millis;
        // Folds the 64-bit millis into 32 bits by XORing its two halves, so millis 0x100000005
        // gives 5 ^ 1 = 4. That value is then XORed with the scaled name hash.
        return (1000003 * (this.sdkName.hashCode() ^ 1000003) ^ (int)(l ^ l >>> 32));
    }

    @Override
    public String toString() {
        return "SdkHeartBeatResult{sdkName=" + this.sdkName + ", millis=" + this.millis + "}";
    }
}
