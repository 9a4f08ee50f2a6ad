package com.telnolin.android.smsblacklist;

public interface IkarusSmsBlacklistListener {

    /** IkarusSmsBlacklistListener implementations have to be registered via {@link IkarusSmsBlacklist#registerListener(IkarusSmsBlacklistListener)}
     * After the SmsBlacklist has been changed the implementations of this listener will be notified
     * with this callback on the thread of the handler given at initialization
     */
    public void onSmsBlacklistChanged();

    /**
     * Called with the sender number after its SMS was blocked, on the handler's thread.
     */
    public void onSmsBlocked(String senderNumber);
}
