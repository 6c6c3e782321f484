/*
 * Gives the search store one entry point to the EnDecryptClient held by ZSComponent. initEARAgent
 * initializes that client from the ear.auth.token property. getWritableOutputStream encrypts
 * output only when the file-encryption conf flag is set. getCompatibleInputStream returns
 * decrypted or plain bytes, depending on whether the first decrypted line parses as a non-empty
 * JSON object. The stream methods fetch the client on every call and keep no state of their own.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.endecrypt.handler.EnDecryptClient;
import com.adventnet.zoho.search.endecrypt.object.ModuleTypeENUM;
import com.adventnet.zoho.search.internal.ZSComponent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEARUtil {

	public static final Logger LOGGER = Logger.getLogger(SearchEARUtil.class.getName());

	/**
	 * Only a null property throws here; an empty string is returned as is, although initEARAgent
	 * treats an empty token as not configured.
	 */
	public static String getEARAuthToken() throws Exception {
		String earAuthToken = SearchGridUtil.getSearchSystemProperty("ear.auth.token");
		if (null != earAuthToken) {
			return earAuthToken;
		}
		else {
			throw new Exception("EAR not configured,Auth token not available");
		}
	}
	
	/**
	 * Both the input and the client's decrypted result are wrapped in a BufferedInputStream, so
	 * callers such as getCompatibleInputStream get a stream that supports mark and reset.
	 */
	public static InputStream getDecryptedInputStream(String storeName, InputStream inputStream) throws Exception {
		inputStream = new BufferedInputStream(inputStream);
		EnDecryptClient enDecryptclient = ZSComponent.getEnDecryptClient();
		InputStream decryptedInputStream = enDecryptclient.getDecryptedInputStream(storeName, inputStream);
		return new BufferedInputStream(decryptedInputStream);
	}
	
	public static InputStream getCompatibleInputStream(String storeName, InputStream inputStream) throws Exception {
		try {
			inputStream = new BufferedInputStream(inputStream);
			// The mark has no practical limit, so whatever the prefix check and the decryption
			// read from this buffer can later be rewound for the plain fallback.
			inputStream.mark(Integer.MAX_VALUE);
			EnDecryptClient enDecryptclient = ZSComponent.getEnDecryptClient();
			boolean isEncryptionPrefix = enDecryptclient.isEncryptedPrefix(inputStream);
			InputStream decryptedInputstream = new BufferedInputStream(getDecryptedInputStream(storeName, inputStream));
			decryptedInputstream.mark(Integer.MAX_VALUE);
			BufferedReader testReader = new BufferedReader(new InputStreamReader(decryptedInputstream));
			try {
				String line = testReader.readLine();
				LOGGER.log(Level.FINE, "Line read from the stream :: {0}", line);
				// The decrypted stream is accepted only when its first line is a non-empty JSON
				// object and the prefix check passed. Otherwise this exception falls to the outer
				// catch, which returns the plain stream. A first line that is not JSON at all goes
				// to the JSONException branch instead, with the same plain result.
				if (new JSONObject(line).length() == 0 || !isEncryptionPrefix) {
					throw new Exception("Exception in decrypted input stream :: isEncryptionPrefix - " + isEncryptionPrefix + " :: Line - " + line);
				}
				LOGGER.log(Level.FINE, "Returned the decrypted input stream for {0}", storeName);
			} catch (JSONException ex) {
				LOGGER.log(Level.INFO, "The file is not encrypted, so proceeding with plain stream for storeName: {0}, exception is: {1}", new Object[]{storeName,ex});
				LOGGER.log(Level.FINE, "Exception trace :: {0}", ex);
				inputStream.reset();
				inputStream.mark(0);
				return inputStream;
			}
			// After reset rewinds the decrypted stream to its first byte, the caller reads the
			// tested line again. mark(0) then drops the unlimited marks so the buffers need not
			// keep growing.
			inputStream.mark(0);
			decryptedInputstream.reset();
			decryptedInputstream.mark(0);
			return decryptedInputstream;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting decrypted input stream so returning plain input stream for storeName: {0}, exception is: {1}", new Object[]{storeName,ex});
			LOGGER.log(Level.SEVERE, "Exception trace :: {0}", ex);
			inputStream.reset();
			inputStream.mark(0);
			return inputStream;
		}
	}
	
	public static OutputStream getWritableOutputStream(String key, OutputStream outputStream) throws Exception {
		// The conf value defaults to false, so when it is absent the caller's stream is returned
		// unwrapped.
		boolean isFileEncryptionEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isFileEncryptionEnabled, "false"));
		if (isFileEncryptionEnabled) {
			return getEncryptedOutputStream(key, outputStream);
		}
		return outputStream;
	}

	public static OutputStream getEncryptedOutputStream(String key,OutputStream outputStream) throws Exception {
		EnDecryptClient enDecryptclient = ZSComponent.getEnDecryptClient();
		return enDecryptclient.getEncryptedOutputStream(key, outputStream);
	}
	
	public static void initEARAgent() throws Exception {
		LOGGER.log(Level.INFO, "Before setting authtoken for EAR");
		try {
			String earAuthToken = SearchGridUtil.getSearchSystemProperty("ear.auth.token");
			if(earAuthToken != null && !earAuthToken.equals("")) {
				LOGGER.log(Level.INFO, "Initiating EAR with IAM enabled");
				ModuleTypeENUM[] moduleTypeENUMS = { ModuleTypeENUM.STRING, ModuleTypeENUM.FILE, ModuleTypeENUM.DB };
				// The max cache count defaults to 1000. A non-numeric value makes parseInt throw;
				// the catch below logs it and leaves the agent uninitialized without failing the
				// caller.
				ZSComponent.getEnDecryptClient().init(earAuthToken, moduleTypeENUMS, Integer.parseInt(SearchGridUtil.getSearchSystemProperty("ear.max.cache.count","1000")));
				LOGGER.log(Level.INFO, "EAR Agent is initialized");
			}
			else {
				LOGGER.log(Level.INFO , "EAR AUTH Token is not configured");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while initiating agent ", e);
		}
	}
}
