package com.telnolin.android.theftprotection;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.theftprotection.DeviceLockerPasswordStorageKeys;
import com.telnolin.android.internal.utils.password.Password;

/**
 * Static wrapper in which every method delegates to one shared Password instance.
 */
@ClassEncryption
@StringEncryption
public final class IkarusDeviceLockerPassword
{

	public static void savePassword(Context context, String password)
	{
		// Whether and how the value is hashed is decided by the shared Password instance.
		IkarusDeviceLockerPassword.password.savePassword(context, password);
	}

	/**
	 * Checks if the password parameter equals the previously saved password
	 * 
	 * @param context
	 *        the {@link Context} of your application (or an activity)
	 * @param password
	 *        the password to check
	 * @return true if the password parameter equals the previously saved
	 *         password
	 */
	public static boolean equalsSavedPassword(Context context, String password)
	{
		return IkarusDeviceLockerPassword.password.equalsSavedPassword(context, password);
	}

	/**
	 * Checks if a password was saved before
	 * 
	 * @param context
	 *        the {@link Context} of your application (or an activity)
	 * @return true if a password was saved before
	 */
	public static boolean isPasswordSaved(Context context)
	{
		return password.isPasswordSaved(context);
	}

	/**
	 * Clears the previous saved password
	 * 
	 * @param context
	 *        the {@link Context} of your application (or an activity)
	 */
	public static void clearPassword(Context context)
	{
		password.clearPassword(context);
	}

	/**
	 * Checks if a hash was saved before
	 * 
	 * @param context
	 *        the {@link Context} of your application (or an activity)
	 * @return true if a hash was saved before
	 */
	public static boolean isHashSaved(Context context)
	{
		return password.isHashSaved(context);
	}

	/**
	 * Returns the hashed password
	 * 
	 * @param context
	 *        the {@link Context} of your application (or an activity)
	 * @return the hashed password
	 */
	public static String getPasswordHash(Context context)
	{
		// lockDevice uses this hash as the device password when a hash is saved.
		return password.getHash(context);
	}

	/**
	 * Returns the password without hashing
	 * 
	 * @param context
	 *        the {@link Context} of your application (or an activity)
	 * @return the password without hashing
	 */
	public static String getDecryptedPassword(Context context)
	{
		// lockDevice uses this value as the device password when no hash is saved. It may be null,
		// and that case is logged there.
		return password.getDecryptedPassword(context);
	}

	/* --- The actual implementation --- */

	public static final Password password = new Password(DeviceLockerPasswordStorageKeys.STORAGE_KEY_NOT_HASHED,
			DeviceLockerPasswordStorageKeys.STORAGE_KEY);

}
