/*
 * Stand-in for the on-premises authentication's helpers, answered from the sign-in stand-in
 * (com.adventnet.iam): the signed-in user and the users of conf/iam-users.json.
 */
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;

public class AuthUtil {

	private AuthUtil() {
	}

	/**
	 * Null when no user is signed in.
	 */
	public static Credential getUserCredential() {
		User user = IAMUtil.getCurrentUser();
		return user == null ? null : new Credential(user.getZUID());
	}

	/**
	 * Null for an unknown user.
	 */
	public static String getEmailId(Long userId) {
		User user = IAMProxy.getInstance().getUserAPI().getUser(userId);
		return user == null ? null : user.getPrimaryEmail();
	}
}
