/*
 * Stand-in for the accounts library's request helpers. Users sign in by the X-ZUID header of the
 * sign-in stand-in (com.adventnet.iam.security.SecurityFilter), never by an OAuth token.
 */
package com.zoho.accounts;

public class AccountsUtil {

	private AccountsUtil() {
	}

	public static String getCurrentOAuthToken() {
		return null;
	}
}
