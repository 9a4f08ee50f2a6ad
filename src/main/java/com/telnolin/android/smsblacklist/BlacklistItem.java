/*
 * Immutable public copy of an internal blacklist entry; the phone number and hit count are read
 * once at construction and not refreshed afterwards.
 */
package com.telnolin.android.smsblacklist;

import com.telnolin.android.internal.smsblacklist.InternalBlacklistItem;

public final class BlacklistItem {

    public final String phoneNumber;
    public final int hitCount;

    public BlacklistItem(InternalBlacklistItem internalBlacklistItem){
        phoneNumber = internalBlacklistItem.getPhoneNumber();
        hitCount = internalBlacklistItem.getHitCount();
    }

    public int getHitCount() {
        return hitCount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

}
