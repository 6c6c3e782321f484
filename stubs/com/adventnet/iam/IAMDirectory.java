/*
 * The directory behind the sign-in stand-in (com.adventnet.iam): users, orgs, groups, roles,
 * services, contacts and app accounts read once from <server home>/conf/iam-users.json with
 * org.json. Nothing is granted that the file does not list.
 */
package com.adventnet.iam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.zoho.search.util.ServerUtil;

final class IAMDirectory {

	private static final Logger LOGGER = Logger.getLogger(IAMDirectory.class.getName());

	static final IAMDirectory INSTANCE = new IAMDirectory();

	final Map<Long, User> usersById = new HashMap<>();

	final Map<String, User> usersByName = new HashMap<>();

	final Map<Long, Org> orgs = new HashMap<>();

	final Map<Long, Group> groups = new HashMap<>();

	final Map<Integer, Role> roles = new HashMap<>();

	final Map<String, Integer> roleIds = new HashMap<>();

	final Map<String, Service> services = new HashMap<>();

	final List<UserContact> contacts = new CopyOnWriteArrayList<>();

	final List<AppAccount> appAccounts = new ArrayList<>();

	private IAMDirectory() {
		File file = new File(ServerUtil.getServerHomeURL(), "conf" + File.separator + "iam-users.json");
		JSONObject data;
		try {
			data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to read the users file {0}", new Object[]{file});
			data = new JSONObject();
		}
		for (JSONObject role : objects(data, "roles")) {
			roles.put(role.getInt("id"), new Role(role.getString("name")));
			roleIds.put(role.getString("name"), role.getInt("id"));
		}
		for (JSONObject service : objects(data, "services")) {
			services.put(service.getString("name"), new Service(service.getInt("id")));
		}
		for (JSONObject org : objects(data, "orgs")) {
			orgs.put(org.getLong("zoid"), new Org());
		}
		for (JSONObject group : objects(data, "groups")) {
			groups.put(group.getLong("zgid"), new Group(group));
		}
		for (JSONObject user : objects(data, "users")) {
			User u = new User(user);
			usersById.put(u.getZUID(), u);
			if (u.getLoginName() != null) {
				usersByName.put(u.getLoginName().toLowerCase(Locale.ROOT), u);
			}
			if (u.getPrimaryEmail() != null) {
				usersByName.put(u.getPrimaryEmail().toLowerCase(Locale.ROOT), u);
			}
		}
		for (JSONObject contact : objects(data, "contacts")) {
			contacts.add(new UserContact(contact));
		}
		for (JSONObject appAccount : objects(data, "appAccounts")) {
			appAccounts.add(new AppAccount(appAccount));
		}
		LOGGER.log(Level.INFO, "Read {0} users and {1} groups from {2}", new Object[]{usersById.size(), groups.size(), file});
	}

	private static List<JSONObject> objects(JSONObject data, String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = data.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/**
	 * The groups that list the user among their members; orgGroups picks the groups of an org
	 * (with a zoid), or else the personal ones (without).
	 */
	List<Long> groupIds(long zuid, Boolean orgGroups) {
		List<Long> ids = new ArrayList<>();
		for (Map.Entry<Long, Group> entry : groups.entrySet()) {
			Group group = entry.getValue();
			if (group.hasMember(zuid) && (orgGroups == null || orgGroups == (group.getZOID() != -1L))) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}
}
