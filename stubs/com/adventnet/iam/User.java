/*
 * Stand-in for the sign-in service's user: one entry of conf/iam-users.json (see IAMDirectory).
 */
package com.adventnet.iam;

import org.json.JSONArray;
import org.json.JSONObject;

public class User {

	private final JSONObject data;

	User(JSONObject data) {
		this.data = data;
	}

	public long getZUID() {
		return data.getLong("zuid");
	}

	public String getZuid() {
		return String.valueOf(getZUID());
	}

	/**
	 * -1 for a user of no org.
	 */
	public long getZOID() {
		return data.optLong("zoid", -1L);
	}

	public boolean isOrgUser() {
		return getZOID() != -1L;
	}

	public String getLoginName() {
		return data.optString("loginName", null);
	}

	public String getPrimaryEmail() {
		return data.optString("email", null);
	}

	/**
	 * The file lists verified addresses only.
	 */
	public String getVerifiedPrimaryEmail() {
		return getPrimaryEmail();
	}

	public String getFirstName() {
		return data.optString("firstName", null);
	}

	public String getLastName() {
		return data.optString("lastName", null);
	}

	public String getDisplayName() {
		String displayName = data.optString("displayName", null);
		if (displayName != null || getFirstName() == null || getLastName() == null) {
			return displayName != null ? displayName : getFirstName() != null ? getFirstName() : getLastName();
		}
		return getFirstName() + " " + getLastName();
	}

	public String getCountry() {
		return data.optString("country", null);
	}

	public String getLanguage() {
		return data.optString("language", null);
	}

	public String getTimezone() {
		return data.optString("timezone", null);
	}

	public boolean isClosed() {
		return data.optBoolean("closed", false);
	}

	public boolean isGroup() {
		return data.optBoolean("group", false);
	}

	/**
	 * Whether the file gives the user the role of this name; used by the request wrapper's
	 * isUserInRole.
	 */
	public boolean hasRole(String roleName) {
		JSONArray roles = data.optJSONArray("roles");
		for (int i = 0; roles != null && i < roles.length(); i++) {
			if (roles.getString(i).equals(roleName)) {
				return true;
			}
		}
		return false;
	}

	JSONArray getServiceNames() {
		JSONArray services = data.optJSONArray("services");
		return services == null ? new JSONArray() : services;
	}
}
