/*
 * Keeps one password in two string storage slots: an AES-encrypted form under passwordKey and an
 * MD5 hex hash under hashKey. An empty string marks a slot as unset. Checking a password against a
 * stored hash rewrites it into the encrypted form and empties the hash, and savePassword does the
 * same. After either, only passwordKey holds a value.
 */
package com.telnolin.android.internal.utils.password;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@StringEncryption
@ClassEncryption
public final class Password {
	public final StringStorageKey passwordKey;
	public final StringStorageKey hashKey;

	public Password(final StringStorageKey passwordKey, final StringStorageKey hashKey) {
		this.passwordKey = passwordKey;
		this.hashKey = hashKey;
	}

	/**
	 * The checks run in order: null arguments throw, then a missing password throws
	 * NoIkarusPasswordAvailableException. If decryption fails it returns null, and the comparison
	 * then yields false.
	 */
	public boolean equalsSavedPassword(final Context context, final String plainPasswordString) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		if (plainPasswordString == null) {
			throw new NullPointerException("plainPasswordString cannot be null");
		}

		if (!isPasswordSaved(context)) {
			throw new NoIkarusPasswordAvailableException();
		}

		boolean retval;
		final String hash = getHash(context);
		// An empty hash slot means the encrypted form is authoritative.
		if (hash.equals("")) {
			retval = plainPasswordString.equals(decryptPassword(passwordKey.get(context), context));
		} else {
			// A legacy hash is stored: on success, replace it with the encrypted password
			retval = md5Hex(plainPasswordString).equals(hash);
			if (retval) {
				passwordKey.set(context, encryptPassword(plainPasswordString));
				hashKey.set(context, "");
			}
		}

		return retval;
	}

	public String getHash(final Context context) {
		return hashKey.get(context);
	}

	public String getDecryptedPassword(final Context context) {
		return decryptPassword(passwordKey.get(context), context);
	}

	public boolean isHashSaved(final Context context) {
		return !getHash(context).equals("");
	}

	/**
	 * True when either slot is non-empty. This relies on the storage returning an empty string,
	 * not null, for unset keys.
	 */
	public boolean isPasswordSaved(final Context context) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		return !hashKey.get(context).equals("") || !passwordKey.get(context).equals("");
	}

	public void clearPassword(final Context context) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		passwordKey.set(context, "");
		hashKey.set(context, "");
	}

	/**
	 * Writing the encrypted form and emptying the hash leaves only one representation stored.
	 */
	public void savePassword(final Context context, final String plainPasswordString) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		if (plainPasswordString == null) {
			throw new NullPointerException("plainPasswordString cannot be null");
		}

		passwordKey.set(context, encryptPassword(plainPasswordString));
		hashKey.set(context, "");
	}

	/**
	 * Each call builds new cipher objects, so no cipher state is shared between calls or threads.
	 * Any failure becomes null.
	 */
	public static String encryptPassword(final String plainPasswordString) {
		try {
			return new PasswordTwoWayEncryption().encrypt(plainPasswordString);
		} catch (final Exception e) {
			Log.e("Could not encrypt password", e);
			return null;
		}
	}

	/**
	 * Any failure, such as bad Base64 or bad padding, becomes null instead of an exception.
	 */
	public final String decryptPassword(final String encryptedPasswordString, final Context context) {
		try {
			return new PasswordTwoWayEncryption().decrypt(encryptedPasswordString);
		} catch (final Exception e) {
			Log.e("Could not decrypt password", e);
			return null;
		}
	}

	/**
	 * Empty input returns an empty string, which matches the "unset" marker, so an empty password
	 * never matches a stored hash. Each byte is masked to the range 0 to 255 and offset by 0x100
	 * so that it always gives three hex digits, and the leading "1" is dropped. For example, 0x0a
	 * gives 266, which is "10a" and becomes "0a". The result is 32 characters long. The input
	 * bytes use the platform default charset.
	 */
	public static String md5Hex(String message) {
		try {
			if (message.equals("")) {
				return "";
			}

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			StringBuilder sb = new StringBuilder();

			for (byte b : md.digest()) {
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			}

			String retval = sb.toString();
			if (retval.equals("")) {
				Log.e("Hashing produced empty string");
			}

			return retval;

		} catch (NoSuchAlgorithmException e) {
			Log.e("Hashing failed", e);
			return "";
		}
	}
}
