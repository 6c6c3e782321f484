/*
 * Stand-in for the encryption-at-rest client (a key service in production). javax.crypto does
 * the work: each store name gets its own AES-256 key, derived with HMAC-SHA256 from the master
 * key in the setting search.encryption.key (any text; its SHA-256 is used). Data is written as
 * the prefix "ZSEAR1", a random 16-byte IV and the AES/CBC/PKCS5Padding cipher text.
 */
package com.adventnet.zoho.search.endecrypt.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.adventnet.zoho.search.endecrypt.object.ModuleTypeENUM;
import com.zoho.conf.Configuration;

public class EnDecryptClient {

	private static final Logger LOGGER = Logger.getLogger(EnDecryptClient.class.getName());

	private static final byte[] PREFIX = "ZSEAR1".getBytes(StandardCharsets.US_ASCII);

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SecureRandom random = new SecureRandom();

	private volatile Map<String, SecretKeySpec> keyCache = newKeyCache(1000);

	public void init(String authToken, ModuleTypeENUM[] moduleTypes, int maxCacheCount) {
		keyCache = newKeyCache(maxCacheCount);
		LOGGER.log(Level.INFO, "Encryption initialized for {0}, key cache size {1}", new Object[]{Arrays.toString(moduleTypes), maxCacheCount});
	}

	public OutputStream getEncryptedOutputStream(String storeName, OutputStream outputStream) throws GeneralSecurityException, IOException {
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(storeName), new IvParameterSpec(iv));
		outputStream.write(PREFIX);
		outputStream.write(iv);
		return new CipherOutputStream(outputStream, cipher);
	}

	public InputStream getDecryptedInputStream(String storeName, InputStream inputStream) throws GeneralSecurityException, IOException {
		byte[] prefix = inputStream.readNBytes(PREFIX.length);
		if (!Arrays.equals(prefix, PREFIX)) {
			throw new IOException("The stream is not encrypted");
		}
		byte[] iv = inputStream.readNBytes(16);
		if (iv.length != 16) {
			throw new IOException("The encrypted stream is truncated");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(storeName), new IvParameterSpec(iv));
		return new CipherInputStream(inputStream, cipher);
	}

	/**
	 * Looks at the first bytes and puts the stream back where it was, so it must support mark.
	 */
	public boolean isEncryptedPrefix(InputStream inputStream) throws IOException {
		inputStream.mark(Integer.MAX_VALUE);
		try {
			return Arrays.equals(inputStream.readNBytes(PREFIX.length), PREFIX);
		} finally {
			inputStream.reset();
		}
	}

	private SecretKeySpec getKey(String storeName) throws GeneralSecurityException {
		SecretKeySpec key = keyCache.get(storeName);
		if (key == null) {
			String masterKey = Configuration.getString("search.encryption.key");
			if (masterKey == null || masterKey.isEmpty()) {
				throw new GeneralSecurityException("The encryption key search.encryption.key is not set");
			}
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(masterKey.getBytes(StandardCharsets.UTF_8)), "HmacSHA256"));
			key = new SecretKeySpec(mac.doFinal(String.valueOf(storeName).getBytes(StandardCharsets.UTF_8)), "AES");
			keyCache.put(storeName, key);
		}
		return key;
	}

	private static Map<String, SecretKeySpec> newKeyCache(int maxCount) {
		return Collections.synchronizedMap(new LinkedHashMap<String, SecretKeySpec>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SecretKeySpec> eldest) {
				return size() > maxCount;
			}
		});
	}
}
