/*
 * Stand-in for the sign-in service's group: an entry of the "groups" list of conf/iam-users.json,
 * {"zgid", "name", "zoid" (absent for a personal group), "members": [zuid...]}.
 */
package com.adventnet.iam;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group {

	private final JSONObject data;

	Group(JSONObject data) {
		this.data = data;
	}

	public String getGroupName() {
		return data.optString("name", null);
	}

	public long getZOID() {
		return data.optLong("zoid", -1L);
	}

	boolean hasMember(long zuid) {
		JSONArray members = data.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			if (members.getLong(i) == zuid) {
				return true;
			}
		}
		return false;
	}
}
