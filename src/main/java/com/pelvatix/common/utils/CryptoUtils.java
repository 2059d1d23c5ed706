package com.pelvatix.common.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * CryptoUtils class provides the cryptography related utils
 */
public class CryptoUtils
{
	/** Singleton CryptoUtils instance */
	private static CryptoUtils instance = null;

	/** AES encryption version byte */
	private static final byte VERSION_BYTE = 1;

	/** AES key length in bits */
	private static final int AES_KEY_BITS_LENGTH = 256;

	/** AES default encrypted file extension; for easy identification of encrypted files */
	public static final String EncryptFileExtension = ".enc";
	/** AES default decrypted file extension; for easy identification of decrypted files */
	public static final String DecryptFileExtension = ".dec";

	/** AES version byte length in bytes */
	private static final int VERSION_BYTE_LENGTH = 1;

	/** AES IV length in bytes */
	private static final int IV_BYTES_LENGTH = 16;

	/** AES encryption algorithm name */
	private static final String CRYPTO_NAME = "AES/CBC/PKCS5Padding";

	/** AES encryption algorithm */
	private static final String CRYPTO_ALGORITHM = "AES";

	/** PBKDF2 number of iterations */
	private static final int PBKDF2_ITERATIONS = 64000;

	/** Key generation algorithm */
	private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";

	/**
	 * CryptoUtils constructor
	 */
	private CryptoUtils()
	{
	}

	/**
	 * Deletes the singleton CryptoUtils instance
	 */
	public static void deleteInstance()
	{
		// This is not synchronized, unlike getInstance, so a clear can race with a concurrent
		// first creation.
		if (instance != null)
		{
			instance = null;
		}
	}

	/**
	 * Generates a AES key from passed password using PBKDF algorithm
	 *
	 * @param password Encryption password
	 * @param IV IV bytes, used as the PBKDF salt
	 * @return Returns the AES key
	 */
	private static SecretKeySpec generateAESKey(String password, byte[] IV) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		// Convert the password string to char array for PBKDF algorithm
        char[] passwordChars = password.toCharArray();

        // The IV doubles as the PBKDF2 salt, so every encryption with a fresh IV also derives a
        // fresh key; decryption must pass the same IV read back from the data.
        PBEKeySpec keySpec = new PBEKeySpec(passwordChars, IV, PBKDF2_ITERATIONS, AES_KEY_BITS_LENGTH);

        // Obtain the secret key factory using PBKDF algorithm
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);

        // Generate the key using the password + IV
        byte[] rawKey = keyFactory.generateSecret(keySpec).getEncoded();

        // Derived AES key
        return new SecretKeySpec(rawKey, CRYPTO_ALGORITHM);
	}

	/**
	 * CryptoUtils singleton instance
	 *
	 * @return Returns the CryptoUtils singleton instance
	 */
	public static synchronized CryptoUtils getInstance()
	{
		// Creation is lazy and guarded by the method lock, so only one instance is built at a
		// time.
		if (instance == null)
		{
			instance = new CryptoUtils();
		}

		return instance;
	}

	/**
	 * Decrypts passed data with the specified password
	 *
	 * @param encryptedData Data to be decrypted
	 * @param password Encryption password
	 * @param logTag Log tag for logging errors and debug info
	 * @return Decrypted data
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public byte[] decryptData(byte[] encryptedData, String password, String logTag) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		byte[] decryptedData;

		// The layout is one version byte, sixteen IV bytes, then ciphertext, so anything of
		// seventeen bytes or fewer holds no ciphertext and is rejected before the cipher runs.
		if (encryptedData == null || encryptedData.length <= VERSION_BYTE_LENGTH + IV_BYTES_LENGTH || encryptedData[0] != VERSION_BYTE)
		{
			String errorMsg = ": data ";

			// The same three checks are repeated here only to build the message; length is tested
			// before version, so a short array never has its first byte reported.
			if (encryptedData != null)
			{
				if (encryptedData.length <= VERSION_BYTE_LENGTH + IV_BYTES_LENGTH)
				{
					errorMsg += "is not long enough, length = " + encryptedData.length;
				}
				else
				{
					errorMsg += "version is incorrect, version = " + encryptedData[0];
				}
			}
			else
			{
				errorMsg += "is null";
			}

			// The error is logged through the caller's log tag first, then thrown, so both the
			// handler and the caller see the failure.
			Logger.getInstance().sendErrorModuleEntry("CryptoUtils:decryptData: invalid data" + errorMsg, logTag);
			throw new IllegalArgumentException("invalid data" + errorMsg);
		}

		// An empty password is rejected as well as null, since PBKDF2 would otherwise derive a key
		// from nothing.
		if (password == null || password.equals(""))
		{
			Logger.getInstance().sendErrorModuleEntry("CryptoUtils:decryptData: crypto key", logTag);
			throw new IllegalArgumentException("invalid crypto key");
		}

		Logger.getInstance().sendDebugModuleEntry("CryptoUtils:decryptData: in data length = " + encryptedData.length, logTag);

		// Get an instance of the encryption cipher
		Cipher cipher = Cipher.getInstance(CRYPTO_NAME);

		// Retrieve the IV from the encrypted data
		byte[] IV = new byte[IV_BYTES_LENGTH];
		// The IV starts right after the version byte, at offset 1, and fills bytes 1 to 16.
		System.arraycopy(encryptedData, VERSION_BYTE_LENGTH, IV, 0, IV_BYTES_LENGTH);
		IvParameterSpec ivSpec = new IvParameterSpec(IV);

		// Init the cipher instance and set the operation mode to decrypt
		cipher.init(Cipher.DECRYPT_MODE, generateAESKey(password, IV), ivSpec);

		// Decrypt the passed data
		decryptedData = cipher.doFinal(encryptedData, IV_BYTES_LENGTH + VERSION_BYTE_LENGTH, encryptedData.length - IV_BYTES_LENGTH - VERSION_BYTE_LENGTH);

		// With PKCS5 padding the output is always shorter than the ciphertext part, by 1 to 16
		// bytes.
		Logger.getInstance().sendDebugModuleEntry("CryptoUtils:decryptData: out data length = " + decryptedData.length, logTag);

		return decryptedData;
	}

	/**
	 * Encrypts passed data with the specified password
	 *
	 * @param decryptedData Data to be encrypted
	 * @param password Encryption password
	 * @param logTag Log tag for logging errors and debug info
	 * @return Encrypted data
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 */
	public byte[] encryptData(byte[] decryptedData, String password, String logTag) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// Empty input is refused even though PKCS5 padding could encrypt it, so a valid result is
		// always at least 33 bytes.
		if (decryptedData == null || decryptedData.length == 0)
		{
			String errorMsg = ": data is ";

			if (decryptedData == null)
			{
				errorMsg += "null";
			}
			else
			{
				errorMsg += "empty";
			}

			Logger.getInstance().sendErrorModuleEntry("CryptoUtils:encryptData: invalid data" + errorMsg, logTag);

			throw new IllegalArgumentException("invalid data" + errorMsg);
		}

		if (password == null || password.equals(""))
		{
			Logger.getInstance().sendErrorModuleEntry("CryptoUtils:encryptData: invalid crypto key", logTag);

			throw new IllegalArgumentException("invalid crypto key");
		}

		Logger.getInstance().sendDebugModuleEntry("CryptoUtils:encryptData: in data length = " + decryptedData.length, logTag);

		// Generate randomized IV for encryption
		byte[] IV = new byte[IV_BYTES_LENGTH];

		// Random object for random encryption IV
		SecureRandom randObj = new SecureRandom();
		// Calling setSeed adds this value to the SecureRandom state rather than replacing it, so
		// the IV stays random.
		randObj.setSeed(System.nanoTime());
		randObj.nextBytes(IV);

		IvParameterSpec ivSpec = new IvParameterSpec(IV);

		// Get an instance of the encryption cipher
		Cipher cipher = Cipher.getInstance(CRYPTO_NAME);

		// Init the cipher instance and set the operation mode to encrypt
		cipher.init(Cipher.ENCRYPT_MODE, generateAESKey(password, IV), ivSpec);

		byte[] versionData = new byte[1];
		versionData[0] = VERSION_BYTE;

		// Padding rounds up to the next 16-byte block; for example 20 input bytes give 32
		// ciphertext bytes and a 49-byte result.
		byte[] encryptedData = cipher.doFinal(decryptedData);
		// The result size is the ciphertext plus 17 header bytes, matching the offsets decryptData
		// reads.
		int resultBufferSize = encryptedData.length + VERSION_BYTE_LENGTH + IV_BYTES_LENGTH;
		byte[] resultData = new byte[resultBufferSize];

		// Insert the version byte as the first byte of the result buffer
		System.arraycopy(versionData, 0, resultData, 0, VERSION_BYTE_LENGTH);

		// Append the IV bytes
		System.arraycopy(IV, 0, resultData, VERSION_BYTE_LENGTH, IV_BYTES_LENGTH);

		// Append the encrypted data
		System.arraycopy(encryptedData, 0, resultData, VERSION_BYTE_LENGTH + IV_BYTES_LENGTH, encryptedData.length);

		Logger.getInstance().sendDebugModuleEntry("CryptoUtils:encryptData: out data length = " + resultBufferSize, logTag);

		return resultData;
	}
}
