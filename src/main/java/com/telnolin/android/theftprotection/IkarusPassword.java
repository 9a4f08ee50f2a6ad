package com.telnolin.android.theftprotection;

import android.content.Context;

/**
 * @deprecated Use {@link IkarusDeviceLockerPassword} instead.
 *
 * This class provides methods to save, remove or query device locker password for an app.
 */
@Deprecated
public final class IkarusPassword {

    /**
     * <p>
     * Checks if the given password is equal to the one stored in the app.
     * </p>
     *
     * @param context the context
     * @param password to be compared with the stored password
     *
     * @return true if the given password equals the saved password
     */
    public static boolean equalsSavedPassword(Context context, String password) {
        // Every method here forwards unchanged to IkarusDeviceLockerPassword, so arguments, null
        // handling and storage are exactly that class's. Behaviour changes belong there, not here.
        return IkarusDeviceLockerPassword.equalsSavedPassword(context, password);
    }

    /**
     * <p>
     * Clears the device-locker password from the app's persistent storage.
     * </p>
     *
     * @param context
     *          the context
     */
    public static void clearPassword(Context context) {
        IkarusDeviceLockerPassword.clearPassword(context);
    }

    /**
     * <p>
     * Saves a device-locker password in the app's persistent storage.
     * </p>
     *
     * @param context
     *          the context
     * @param password
     *          to be saved
     */
    public static void savePassword(Context context, String password) {
        // Which passwords are accepted is decided by IkarusDeviceLockerPassword.savePassword.
        IkarusDeviceLockerPassword.savePassword(context, password);
    }

    /**
     * <p>
     * Indicates whether a device locker password is saved in the app's persistent storage.
     * </p>
     *
     * @param context
     *         the context
     *
     * @return
     *         <code>true</code> if a password is saved, <code>false</code> otherwise.
     */
    public static boolean isPasswordSaved(Context context) {
        return IkarusDeviceLockerPassword.isPasswordSaved(context);
    }

}
