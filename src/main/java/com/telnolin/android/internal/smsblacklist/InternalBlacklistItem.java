/*
 * An immutable row of the blacklist table as getBlacklist reads it: the number column and its hit
 * count.
 */
package com.telnolin.android.internal.smsblacklist;

/**
 * One stored blacklist entry: the normalized phone number and how many SMS from it were blocked.
 */
public final class InternalBlacklistItem {

    public final String phoneNumber;
    /**
     * Starts at 0 when a number is added and grows by one for each SMS blocked from it.
     */
    public final int hitCount;

    public InternalBlacklistItem(String phoneNumber, int hitCount) {
        this.phoneNumber = phoneNumber;
        this.hitCount = hitCount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getHitCount() {
        return hitCount;
    }
}
