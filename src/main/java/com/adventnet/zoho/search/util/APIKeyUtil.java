/*
 * Hashes a string with SHA-256 and returns the 32-byte digest as 64 lowercase hex characters.
 * getEncrypted passes the fixed salt, which getEncryptedPassword skips, so the result depends only
 * on the input. getBytes encodes as ISO-8859-1, and getDigest lazily creates one MessageDigest
 * kept in a static field that every call shares.
 */
package com.adventnet.zoho.search.util;

import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APIKeyUtil {

	private static final Logger LOGGER = Logger.getLogger(APIKeyUtil.class
			.getName());
	private static String encoding = "ISO-8859-1";
	private static MessageDigest md = null;
	private final static char[] HEX = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getEncrypted(String input) {
		return getEncryptedPassword(input, "N3Z4Fd");
	}

	public static String convertToString(byte[] bytes) {
		if (bytes.length != 32) {
			LOGGER.log(Level.SEVERE,
					"Wrong input to convert to string; input length is {0}",
					bytes.length);
			return null;
		}
		char[] toReturn = new char[64];
		// Each byte becomes two characters, high nibble first; the masks drop sign extension, so
		// byte -93 (0xA3) gives high 10 and low 3, written "a3".
		for (int i = 0; i < 32; i++) {
			int low = bytes[i] & 0x0f;
			int high = (bytes[i] & 0xf0) >> 4;
			toReturn[i * 2] = HEX[high];
			toReturn[i * 2 + 1] = HEX[low];
		}
		return new String(toReturn);
	}

	/**
	 * Synchronized because every call updates and finishes the same static digest; digest() also
	 * resets it for the next call.
	 */
	private static synchronized String getEncryptedPassword(String password, String salt) {
		byte[] cipher;
		byte[] password_ba = getBytes(password);
		byte[] salt_ba = getBytes(salt);

		getDigest().update(password_ba);

		// The default salt is not added to the digest
		if (!salt.equals("N3Z4Fd")) {
			// Uses md directly, which relies on getDigest having run on the line above.
			md.update(salt_ba);
		}

		cipher = md.digest();
		return convertToString(cipher);
	}

	private static byte[] getBytes(String in) {
		byte[] pass = null;
		try {
			pass = in.getBytes(encoding);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"Exception thrown while trying to getBytes from string ", e);
			pass = in.getBytes();
		}
		return pass;
	}

	private static MessageDigest getDigest() {
		if (md == null) {
			try {
				md = MessageDigest.getInstance("SHA-256");
				LOGGER.info("MessageDigest instance obtained for SHA-256 is : {0}" + md);
			} catch (Exception e) {
				LOGGER.log(
						Level.SEVERE,
						"Exception caught while getting instance from MessageDigest for algorithm SHA-256 ",
						e);
			}
		}
		return md;
	}
}
