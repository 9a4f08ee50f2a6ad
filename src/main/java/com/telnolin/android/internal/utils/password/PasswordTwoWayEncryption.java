/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key is the SHA-256
 * digest of a constant passphrase, and the IV is built from a constant string, so every instance
 * produces and accepts the same ciphertext. Text is encoded as UTF-8 before encryption, and the
 * ciphertext is carried as Base64 without line breaks.
 */
package com.telnolin.android.internal.utils.password;

import android.util.Base64;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@StringEncryption
@ClassEncryption
public class PasswordTwoWayEncryption {
	public final Cipher encryptCipher;
	public final Cipher decryptCipher;
	public final Cipher ecbCipher;

	/**
	 * Separate cipher objects are needed because a Cipher is initialized for one mode at a time.
	 */
	public PasswordTwoWayEncryption() throws Exception {
		encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		ecbCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

		initCiphers("PASSWORD_ENCRYPTION_PASSPHRASE");
	}

	/**
	 * For example, a 5-character ASCII password gives 5 bytes, which padding grows to one 16-byte
	 * block, which Base64 turns into 24 characters.
	 */
	public String encrypt(final String plainText) throws Exception {
		final byte[] plainTextBytes = plainText.getBytes("UTF-8");
		final byte[] encryptedTextBytes = doCipher(encryptCipher, plainTextBytes);

		return Base64.encodeToString(encryptedTextBytes, Base64.NO_WRAP);
	}

	/**
	 * Reverses encrypt. Wrong input makes Base64 decoding or padding removal throw, and the
	 * exception reaches the caller.
	 */
	public String decrypt(String base64EncryptedText) throws Exception {
		final byte[] encryptedTextBytes = Base64.decode(base64EncryptedText, Base64.NO_WRAP);
		final byte[] plainTextBytes = doCipher(decryptCipher, encryptedTextBytes);

		return new String(plainTextBytes, "UTF-8");
	}

	/**
	 * Encryption and decryption use the same key and IV. This lets a value encrypted by one
	 * instance be decrypted by any later instance.
	 */
	public final void initCiphers(final String passphrase) throws Exception {
		final IvParameterSpec ivParams = createIv();
		final SecretKeySpec key = deriveKey(passphrase);

		encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
		decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParams);
		ecbCipher.init(Cipher.ENCRYPT_MODE, key);
	}

	/**
	 * Takes the first block-size bytes (16 for AES) of the constant's default-charset bytes. The
	 * constant must be at least that long, or arraycopy throws.
	 */
	public final IvParameterSpec createIv() {
		final int ivLength = encryptCipher.getBlockSize();
		final String ivValue = "fldsjfodasjifudslfjdsaofshaufihadsf";
		final byte[] iv = new byte[ivLength];

		System.arraycopy(ivValue.getBytes(), 0, iv, 0, encryptCipher.getBlockSize());

		return new IvParameterSpec(iv);
	}

	/**
	 * A SHA-256 digest is 32 bytes, which gives an AES-256 key.
	 */
	public static SecretKeySpec deriveKey(final String passphrase) throws Exception {
		final byte[] hash = sha256(passphrase);
		final byte[] key = hash;

		return new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
	}

	public static byte[] sha256(final String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		final MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.reset();
		return md.digest(text.getBytes("UTF-8"));
	}

	/**
	 * doFinal also resets the cipher to its initialized state, so the same instance can process
	 * another message.
	 */
	public static byte[] doCipher(final Cipher cipher, final byte[] bytes) throws Exception {
		return cipher.doFinal(bytes);
	}
}
