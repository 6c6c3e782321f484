/*
 * Stand-in for the sign-in service's user lookups, answered from conf/iam-users.json
 * (IAMDirectory). A user has an account in each service its entry lists, holding its roles.
 */
package com.adventnet.iam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import org.json.JSONArray;

public class UserAPI {

	private final IAMDirectory directory;

	UserAPI(IAMDirectory directory) {
		this.directory = directory;
	}

	public User getUser(long zuid) {
		return directory.usersById.get(zuid);
	}

	/**
	 * By login name or primary email.
	 */
	public User getUser(String name) {
		return name == null ? null : directory.usersByName.get(name.toLowerCase(Locale.ROOT));
	}

	public List<User> getUsers(String[] names) {
		List<User> users = new ArrayList<>();
		for (String name : names) {
			User user = getUser(name);
			if (user != null) {
				users.add(user);
			}
		}
		return users;
	}

	public List<UserAccount> getUsedAccounts(long zuid) {
		List<UserAccount> accounts = new ArrayList<>();
		User user = getUser(zuid);
		JSONArray serviceNames = user == null ? new JSONArray() : user.getServiceNames();
		for (int i = 0; i < serviceNames.length(); i++) {
			Service service = directory.services.get(serviceNames.getString(i));
			if (service != null) {
				accounts.add(new UserAccount(service.getServiceId(), roleIds(user)));
			}
		}
		return accounts;
	}

	public UserAccount getAccount(long zuid, int serviceId) {
		for (UserAccount account : getUsedAccounts(zuid)) {
			if (account.getServiceId() == serviceId) {
				return account;
			}
		}
		return null;
	}

	public List<Long> getUserGroupIds(long zuid) {
		return directory.groupIds(zuid, null);
	}

	public List<Long> getOrgGroupIds(long zuid) {
		return directory.groupIds(zuid, Boolean.TRUE);
	}

	public List<Long> getPersonalGroupIds(long zuid) {
		return directory.groupIds(zuid, Boolean.FALSE);
	}

	private String roleIds(User user) {
		StringJoiner ids = new StringJoiner(",");
		for (String roleName : directory.roleIds.keySet()) {
			if (user.hasRole(roleName)) {
				ids.add(String.valueOf(directory.roleIds.get(roleName)));
			}
		}
		return ids.toString();
	}
}
