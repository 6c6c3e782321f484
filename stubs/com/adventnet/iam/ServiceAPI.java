/*
 * Stand-in for the sign-in service's lookups of services and roles, answered from
 * conf/iam-users.json.
 */
package com.adventnet.iam;

public class ServiceAPI {

	private final IAMDirectory directory;

	ServiceAPI(IAMDirectory directory) {
		this.directory = directory;
	}

	public Service getService(String serviceName) {
		return directory.services.get(serviceName);
	}

	public Role getRole(int roleId) {
		return directory.roles.get(roleId);
	}
}
