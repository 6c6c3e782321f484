/*
 * Stand-in for the sign-in service's org lookup, answered from conf/iam-users.json.
 */
package com.adventnet.iam;

public class OrgAPI {

	private final IAMDirectory directory;

	OrgAPI(IAMDirectory directory) {
		this.directory = directory;
	}

	public Org getOrg(long zoid) {
		return directory.orgs.get(zoid);
	}
}
