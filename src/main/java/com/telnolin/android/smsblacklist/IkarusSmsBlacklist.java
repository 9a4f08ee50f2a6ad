package com.telnolin.android.smsblacklist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.smsblacklist.InternalBlacklistItem;
import com.telnolin.android.internal.smsblacklist.SmsBlacklistManager;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

/**
 * Com.telnolin.android.smsblacklist is a feature for managing a list of numbers that shall be blocked from sending
 * SMS messages to the local device.
 * A SMS message from a blocked number is stopped by aborting its ordered broadcast in
 * {@link IkarusSmsBlacklistReceiver}.
 *
 * To detect if a SMS message was blocked, register a listener for {@link IkarusSmsBlacklistListener}
 * via {@link #registerListener(com.telnolin.android.smsblacklist.IkarusSmsBlacklistListener)}.
 *
 * To block a phone number from sending SMS messages to this device add the phone number to the blacklist by calling
 * {@link #addPhoneNumber(String)}.
 */
@ClassEncryption
public final class IkarusSmsBlacklist {

    /**
     * Feature switch, off by default. The receiver reads it directly, so SMS are only blocked
     * while it is set.
     */
    public static final BooleanStorageKey enabledKey = StorageKey.newInstance(prefixKey("blacklistActive"), false);
    public static final Object lock = new Object();
    /**
     * Non-null exactly when initialize has run, so it doubles as the initialized flag.
     */
    public static Context context;

    /**
     * Called by every public operation so manager calls never run before setup.
     */
    public static void ensureInitialized() {
        synchronized (lock) {
            if (context == null)
                throw new IkarusSmsBlacklistNotInitializedException();
        }
    }

    /**
     * Only the first call takes effect. Later calls keep the first context and handler and just
     * log a warning.
     */
    public static void initialize(Context context, Handler handler) {
        if (context == null) throw new NullPointerException("context cannot be null");
        if (handler == null) throw new NullPointerException("handler cannot be null");
        synchronized (lock) {
            if (IkarusSmsBlacklist.context != null) {
                Log.w("IkarusSmsBlacklist already initialized, returning");
                return;
            }
            // All setup happens under the lock, so ensureInitialized waits rather than seeing a
            // half-finished state.
            IkarusSmsBlacklist.context = context;
            SmsBlacklistManager.initialize(context);
            IkarusSmsBlacklistReceiver.setHandler(handler);
        }
    }

    /**
     * Initializes this class for use.
     * @param context application context, cannot be null
     */
    public static void initialize(Context context) {
        // Listener callbacks then run on the main thread.
        initialize(context, new Handler(Looper.getMainLooper()));
    }

    public static String prefixKey(String basicKey) {
        return "com.telnolin.android.smsblacklist." + basicKey;
    }

    public static void addPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) throw new NullPointerException("phoneNumber cannot be null");
        ensureInitialized();
        // Numbers are normalized before storing, so removePhoneNumber applies the same
        // normalization to find them again.
        SmsBlacklistManager.addToBlacklist(StringUtils.fixPhoneNumberForCountryCode(phoneNumber));
    }

    public static void removePhoneNumber(String phoneNumber) {
        if (phoneNumber == null) throw new NullPointerException("phoneNumber cannot be null");
        ensureInitialized();
        SmsBlacklistManager.deleteFromBlacklist(StringUtils.fixPhoneNumberForCountryCode(phoneNumber));
    }

    public static void clear() {
        ensureInitialized();
        SmsBlacklistManager.clearBlacklist();
    }

    public static boolean isEnabled() {
        ensureInitialized();
        return enabledKey.get(context);
    }

    /**
     * Enable or disables this feature
     */
    public static void enable(boolean enable) {
        ensureInitialized();
        enabledKey.set(context, enable);
    }

    public static int getHitCount(String phoneNumber) {
        if (phoneNumber == null) throw new NullPointerException("phoneNumber cannot be null");
        ensureInitialized();
        return SmsBlacklistManager.getBlacklistHitCount(phoneNumber);
    }

    public static int getHitCountTotal() {
        ensureInitialized();
        return SmsBlacklistManager.getBlacklistHitCountTotal();
    }

    /**
     * Returns a new list of snapshots; changing it doesn't change the blacklist.
     */
    public static List<BlacklistItem> getItems(){
        ensureInitialized();
        List<InternalBlacklistItem> blacklist = SmsBlacklistManager.getBlacklist();
        List<BlacklistItem> result = new ArrayList<BlacklistItem>();
        for (InternalBlacklistItem internalBlacklistItem : blacklist){
            result.add(new BlacklistItem(internalBlacklistItem));
        }
        return result;
    }

    public static void registerListener(IkarusSmsBlacklistListener smsBlacklistListener) {
        if (smsBlacklistListener == null) throw new NullPointerException("listener cannot be null");
        ensureInitialized();
        IkarusSmsBlacklistReceiver.addListener(smsBlacklistListener);
    }

    public static void unregisterListener(IkarusSmsBlacklistListener smsBlacklistListener) {
        if (smsBlacklistListener == null) throw new NullPointerException("listener cannot be null");
        ensureInitialized();
        IkarusSmsBlacklistReceiver.removeListener(smsBlacklistListener);
    }

}
