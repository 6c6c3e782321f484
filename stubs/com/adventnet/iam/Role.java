/*
 * Stand-in for the sign-in service's role: an entry of the "roles" list of conf/iam-users.json.
 */
package com.adventnet.iam;

public class Role {

	private final String roleName;

	Role(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}
}
