/*
 * Stand-in for the sign-in service's bulk user lookup, answered from conf/iam-users.json.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BulkUserAPI {

	private final IAMDirectory directory;

	BulkUserAPI(IAMDirectory directory) {
		this.directory = directory;
	}

	/**
	 * The users found for the given zuids, keyed by zuid; unknown or non-numeric ids are left out.
	 */
	public Map<String, User> getUsers(Set<String> zuids) {
		Map<String, User> users = new HashMap<>();
		for (String zuid : zuids) {
			try {
				User user = directory.usersById.get(Long.parseLong(zuid.trim()));
				if (user != null) {
					users.put(zuid, user);
				}
			} catch (NumberFormatException e) {
				// not a zuid, so no user
			}
		}
		return users;
	}
}
