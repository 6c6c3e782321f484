/*
 * Stand-in for the on-premises authentication's credential of the signed-in user: its user id is
 * the zuid of the user signed in by the sign-in stand-in (com.adventnet.iam).
 */
package com.adventnet.authentication;

public class Credential {

	private final Long userId;

	public Credential(Long userId) {
		this.userId = userId;
	}

	public Long getUserId() {
		return userId;
	}
}
