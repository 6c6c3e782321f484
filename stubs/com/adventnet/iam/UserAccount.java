/*
 * Stand-in for the sign-in service's account of a user in a service: the user's roles of
 * conf/iam-users.json, as role ids joined by commas.
 */
package com.adventnet.iam;

public class UserAccount {

	private final int serviceId;

	private final String roleIds;

	UserAccount(int serviceId, String roleIds) {
		this.serviceId = serviceId;
		this.roleIds = roleIds;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getRoleIds() {
		return roleIds;
	}
}
