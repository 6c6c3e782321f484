/*
 * Stand-in for the sign-in service's group lookups, answered from conf/iam-users.json.
 */
package com.adventnet.iam;

public class GroupAPI {

	private final IAMDirectory directory;

	GroupAPI(IAMDirectory directory) {
		this.directory = directory;
	}

	public Group getGroup(long zgid) {
		return directory.groups.get(zgid);
	}

	public boolean isGroupMember(long zgid, long zuid) {
		Group group = getGroup(zgid);
		return group != null && group.hasMember(zuid);
	}
}
