/*
 * Stand-in for the security library's HTML encoder; the OWASP Java Encoder does the work.
 */
package com.adventnet.iam.xss;

import org.owasp.encoder.Encode;

public class IAMEncoder {

	private IAMEncoder() {
	}

	public static String encodeHTML(String value) {
		return value == null ? null : Encode.forHtml(value);
	}
}
