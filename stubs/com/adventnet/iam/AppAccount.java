/*
 * Stand-in for an app account of a user: an entry of the "appAccounts" list of
 * conf/iam-users.json, {"zuid", "orgType" (a name of AccountsConstants.OrgType), "zaaid"}.
 */
package com.adventnet.iam;

import org.json.JSONObject;

public class AppAccount {

	private final JSONObject data;

	AppAccount(JSONObject data) {
		this.data = data;
	}

	public String getZaaid() {
		return data.get("zaaid").toString();
	}

	long getZUID() {
		return data.getLong("zuid");
	}

	String getOrgType() {
		return data.optString("orgType", "");
	}
}
