/*
 * Stand-in for the security library's helpers. The XML parser is the JDK's, with external
 * entities, external DTDs and XInclude turned off; HTML escaping is the OWASP Java Encoder's;
 * signatures are HMAC-SHA256 (javax.crypto) under the key of the setting security.signature.key,
 * or under a random key of this process when that setting is absent (so the servers of several
 * data centres share the setting to check each other's signatures).
 */
package com.adventnet.iam.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.owasp.encoder.Encode;

import com.zoho.conf.Configuration;

public class SecurityUtil {

	private static final Logger LOGGER = Logger.getLogger(SecurityUtil.class.getName());

	private SecurityUtil() {
	}

	/**
	 * Read on the first signature.
	 */
	private static final class SignatureKey {

		static final byte[] KEY = signatureKey();
	}

	private static byte[] signatureKey() {
		String key = Configuration.getString("security.signature.key");
		if (key != null && !key.isEmpty()) {
			return key.getBytes(StandardCharsets.UTF_8);
		}
		LOGGER.log(Level.WARNING, "security.signature.key is not set: signatures use a random key of this process");
		byte[] random = new byte[32];
		new SecureRandom().nextBytes(random);
		return random;
	}

	public static DocumentBuilder getDocumentBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("No XML parser with the secure settings", e);
		}
	}

	public static String htmlEscape(String value) {
		return value == null ? null : Encode.forHtml(value);
	}

	/**
	 * URL-safe Base64 of the HMAC-SHA256 of the value.
	 */
	public static String generateSignature(String value) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SignatureKey.KEY, "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("Unable to sign", e);
		}
	}

	/**
	 * The signature of a call from this server to another service: the time of signing and its
	 * signature, "time-signature".
	 */
	public static String sign() {
		String time = String.valueOf(System.currentTimeMillis());
		return time + "-" + generateSignature("isc-" + time);
	}

	/**
	 * The signature of a call from this server to the search grid of another data centre, in the
	 * form of sign().
	 */
	public static String getDCSignature() {
		String time = String.valueOf(System.currentTimeMillis());
		return time + "-" + generateSignature("dc-" + time);
	}

	/**
	 * Whether the signature is one of getDCSignature() under this server's key, signed in the last
	 * five minutes.
	 */
	public static boolean isValidDCSignature(String signature) {
		int dash = signature.indexOf('-');
		try {
			long time = Long.parseLong(signature.substring(0, Math.max(dash, 0)));
			return Math.abs(System.currentTimeMillis() - time) <= 300000L && MessageDigest.isEqual(
					generateSignature("dc-" + time).getBytes(StandardCharsets.UTF_8), signature.substring(dash + 1).getBytes(StandardCharsets.UTF_8));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
