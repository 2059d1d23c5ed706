/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a raw key supplied
 * by the caller. encrypt prefixes each result with its IV, producing
 * "base64(iv):base64(ciphertext)". decrypt splits that string at the first colon to recover the IV
 * before decrypting. getRawKey derives a 128-bit key from a seed, for use as rawKey in both calls.
 */
package com.pelvatix.common.security;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {

	/*
	 * This methods creates a decrypted plaintext when the ciphertext and the
	 * key is provided.It initializes the cipher in "AES/CBC/PKCS5Padding" mode
	 * and initializes it with the key.It then performs a "DECRYPT_MODE"
	 * operation on the ciphertext using the cipher.
	 * 
	 * EXCEPTIONS THROWN-InvalidAlgorithmParameterException,InvalidKeyException,
	 * NoSuchAlgorithmException,BadPaddingException, IllegalBlockSizeException,
	 * NoSuchPaddingException
	 */
	public static String decrypt(byte[] rawKey, String ciphertext)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The raw key must be 16, 24 or 32 bytes long, or cipher.init throws InvalidKeyException.
		SecretKey skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] iv;
		IvParameterSpec spec;
		if (!ciphertext.contains(":")) {
			spec = new IvParameterSpec(rawKey);
		} else {
			// Base64 output never contains a colon, so the first colon always separates the IV
			// from the ciphertext written by encrypt.
			int idx = ciphertext.indexOf(":");
			iv = Base64.decode(ciphertext.substring(0, idx).getBytes(),
					Base64.DEFAULT);
			spec = new IvParameterSpec(iv);
			ciphertext = ciphertext.substring(idx + 1);
		}
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, spec);
		// Android's Base64 decoder skips the line breaks that Base64.DEFAULT puts into encrypt's
		// output.
		byte[] clear = cipher.doFinal(Base64.decode(ciphertext.getBytes(),
				Base64.DEFAULT));
		// The bytes are decoded with the platform default charset. This matches
		// plaintext.getBytes() in encrypt only when both sides use the same charset.
		return new String(clear);
	}

	/*
	 * This methods creates a encrypted ciphertext when the plaintext and key is
	 * provided.This methods first generates a random IV of 16 bytes and
	 * initializes a cipher in "AES/CBC/PKCS5Padding" mode.The cipher is then
	 * initialized with the raw Key and then performs "ENCRYPT_MODE" operation
	 * on the plaintext using the cipher.
	 * 
	 * EXCEPTIONS THROWN-InvalidAlgorithmParameterException,InvalidKeyException,
	 * NoSuchAlgorithmException,BadPaddingException, IllegalBlockSizeException,
	 * NoSuchPaddingException
	 */
	public static String encrypt(byte[] rawkey, String plaintext)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] randomiv = getRandomIv();
		IvParameterSpec iv = new IvParameterSpec(randomiv);
		SecretKey skeySpec = new SecretKeySpec(rawkey, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		byte[] encrypted = cipher.doFinal(plaintext.getBytes());

		// Base64.DEFAULT appends a newline to each part, so the result has the form
		// "ivB64\n:dataB64\n", which decrypt accepts.
		return Base64.encodeToString(randomiv, Base64.DEFAULT) + ":"
				+ Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	private static byte[] getRandomIv() {
		// A UUID string without its dashes has 32 hex digits; cutting it to 16 ASCII characters
		// gives the 16 bytes a CBC IV must have.
		String str = UUID.randomUUID().toString().replaceAll("-", "")
				.substring(0, 16);

		return str.getBytes();
	}

	public static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = new SecureRandom();
		sr.setSeed(seed);
		// A 128-bit key means getEncoded returns 16 bytes.
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();

	}

}
