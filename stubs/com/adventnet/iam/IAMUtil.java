/*
 * Stand-in for the sign-in service's request helpers. The signed-in user and the request being
 * served are kept per thread by com.adventnet.iam.security.SecurityFilter, which signs the user in
 * from the X-ZUID request header. Users sign in by that header only: there is no ticket, token,
 * service org or app account to give.
 */
package com.adventnet.iam;

import javax.servlet.http.HttpServletRequest;

import org.owasp.encoder.Encode;

import com.adventnet.iam.security.SecurityUtil;

public class IAMUtil {

	public enum TokenType {
		TICKET, AUTHOKEN, OAUTHTOKEN, ZAPIKEY
	}

	private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();

	private static final ThreadLocal<User> CURRENT_USER = new ThreadLocal<>();

	private IAMUtil() {
	}

	/**
	 * Called by the sign-in filter around each request; null, null clears them.
	 */
	public static void setCurrent(HttpServletRequest request, User user) {
		CURRENT_REQUEST.set(request);
		CURRENT_USER.set(user);
	}

	public static User getCurrentUser() {
		return CURRENT_USER.get();
	}

	public static HttpServletRequest getCurrentRequest() {
		return CURRENT_REQUEST.get();
	}

	public static String getCurrentTicket() {
		return null;
	}

	public static TokenType getCurrentTokenType() {
		return null;
	}

	public static ServiceOrg getCurrentServiceOrg() {
		return null;
	}

	public static AppAccount getCurrentAppAccount() {
		return null;
	}

	public static String getRemoteUserIPAddress(HttpServletRequest request) {
		return request.getRemoteAddr();
	}

	public static String generateRemoteUserIPSignature(HttpServletRequest request) {
		return SecurityUtil.generateSignature(getRemoteUserIPAddress(request));
	}

	public static String getUserAgent(HttpServletRequest request) {
		return request.getHeader("User-Agent");
	}

	public static String htmlEscape(String value) {
		return value == null ? null : Encode.forHtml(value);
	}
}
