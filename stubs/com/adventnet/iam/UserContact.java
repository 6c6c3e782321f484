/*
 * Stand-in for a contact of a user: an entry of the "contacts" list of conf/iam-users.json,
 * {"zuid", "contactId", "email"}.
 */
package com.adventnet.iam;

import org.json.JSONObject;

public class UserContact {

	private final JSONObject data;

	UserContact(JSONObject data) {
		this.data = data;
	}

	public long getContactId() {
		return data.getLong("contactId");
	}

	long getZUID() {
		return data.getLong("zuid");
	}

	String getEmail() {
		return data.optString("email", "");
	}
}
