package com.telnolin.android.appblocking;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.password.Password;

@ClassEncryption
@StringEncryption
public class IkarusAppBlockerPassword {

    /**
     * A single shared store for the blocker password, built from the non-hashed key and then the
     * hashed key.
     */
    public static final Password password = new Password(
            AppBlockerPasswordStorageKeys.STORAGE_KEY_NOT_HASHED,
            AppBlockerPasswordStorageKeys.STORAGE_KEY);

    /**
     * Requires initialize to have run. savePassword, called below, has no such check.
     */
    public static void savePasswordForUnlock(String password, Context context) {
        IkarusAppBlocker.checkInitialized();

        savePassword(context, password);
    }

    /**
     * Requires initialize to have run. isPasswordSaved has no such check.
     */
    public static boolean isPasswordSet(Context context) {
        IkarusAppBlocker.checkInitialized();

        return isPasswordSaved(context);
    }

    /** True if savedPassword equals to enteredPassword.
     *
     * @param enteredPassword  Password entered by user
     * @param context          for storing
     */
    public static boolean isPasswordCorrect(String enteredPassword, Context context) {
        // There is no initialization check; unlockAppByPassword runs its own check before calling
        // this.
        return isPasswordMatching(context, enteredPassword);
    }

    /** Save password.
     *
     * @param context       for storing
     * @param password      password entered by user
     */
    public static void savePassword(Context context, String password) {
        IkarusAppBlockerPassword.password.savePassword(context, password);
    }

    /**
     * Clears the saved password.
     *
     * @param context for storing
     */
    public static void clearPassword(Context context) {
        password.clearPassword(context);
    }

    /**
     * True if the saved password and the provided password are equal.
     *
     * @param password password
     * @return True if the provided password matches the saved one
     */
    public static boolean isPasswordMatching(Context context, String password) {
        return IkarusAppBlockerPassword.password.equalsSavedPassword(context, password);
    }

    /**
     * True if password is saved.
     *
     * @return True if password is saved
     */
    public static boolean isPasswordSaved(Context context) {
        return password.isPasswordSaved(context);
    }
}
