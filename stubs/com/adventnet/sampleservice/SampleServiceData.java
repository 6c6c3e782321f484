/*
 * Stand-in for the data of an owning service's server (the sample services cliq and docs), behind
 * SampleServiceServlet: its stores (members, public flag), its documents (store, module, id, the
 * change data it sends, file content, members who alone may see it) and the rows it failed to send
 * to the grid, read once with org.json from <service>-service-data.json in the folder of the setting
 * owning.service.data.dir (by default conf under the server home). The store and document id fields
 * are those of the service's index-helper configuration (store-name-key, unique-lucene-id), the
 * module field the grid's MODULE_ID. Members are users, groups and orgs of the sign-in stand-in
 * (conf/iam-users.json). Changes go to the grid's /changecollector over HTTP.
 */
package com.adventnet.sampleservice;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.User;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.ServerUtil;
import com.zoho.conf.Configuration;

final class SampleServiceData {

	private static final Logger LOGGER = Logger.getLogger(SampleServiceData.class.getName());

	private static final Map<String, SampleServiceData> SERVICES = new HashMap<>();

	final String serviceName;

	/** The service's store and document id fields. */
	final String storeKey;

	final String idKey;

	private final JSONObject stores = new JSONObject();

	private final JSONObject documents = new JSONObject();

	private final JSONObject modules;

	private final JSONArray failedRows;

	static synchronized SampleServiceData get(String serviceName) {
		return SERVICES.computeIfAbsent(serviceName, SampleServiceData::new);
	}

	private SampleServiceData(String serviceName) {
		this.serviceName = serviceName;
		String storeKey = null;
		String idKey = null;
		try {
			storeKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
			idKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "No index-helper configuration of service {0}", new Object[]{serviceName});
		}
		this.storeKey = storeKey;
		this.idKey = idKey;
		File file = new File(Configuration.getString("owning.service.data.dir", "conf"), serviceName + "-service-data.json");
		if (!file.isAbsolute()) {
			file = new File(ServerUtil.getServerHomeURL(), file.getPath());
		}
		JSONObject data;
		try {
			data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to read the service data file {0}", new Object[]{file});
			data = new JSONObject();
		}
		JSONArray storeList = data.optJSONArray("stores");
		for (int i = 0; storeList != null && i < storeList.length(); i++) {
			stores.put(storeList.getJSONObject(i).getString("store_name"), storeList.getJSONObject(i));
		}
		JSONArray documentList = data.optJSONArray("documents");
		for (int i = 0; documentList != null && i < documentList.length(); i++) {
			documents.put(documentList.getJSONObject(i).getString(idKey), documentList.getJSONObject(i));
		}
		modules = data.optJSONObject("modules", new JSONObject());
		failedRows = data.optJSONArray("failed_rows", new JSONArray());
		LOGGER.log(Level.INFO, "Read {0} stores and {1} documents of service {2} from {3}", new Object[]{stores.length(), documents.length(), serviceName, file});
	}

	JSONObject getStore(String storeName) {
		return storeName == null ? null : stores.optJSONObject(storeName);
	}

	JSONObject getDocument(String documentId) {
		return documentId == null ? null : documents.optJSONObject(documentId);
	}

	JSONObject getIndexConfig(String moduleId) {
		JSONObject module = modules.optJSONObject("" + moduleId);
		return module == null ? new JSONObject() : module.optJSONObject("IDX_CONF", new JSONObject());
	}

	/**
	 * Whether the users, groups or orgs of the entry (a store or a document) take in zid: a user,
	 * or an org (a call made for an org rather than a user).
	 */
	static boolean isMember(JSONObject entry, String zid) {
		long id;
		try {
			id = Long.parseLong(zid);
		} catch (Exception e) {
			return false;
		}
		if (contains(entry.optJSONArray("users"), id)) {
			return true;
		}
		User user = IAMProxy.getInstance().getUserAPI().getUser(id);
		if (user == null) {
			return contains(entry.optJSONArray("orgs"), id);
		}
		JSONArray groups = entry.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			if (IAMProxy.getInstance().getGroupAPI().isGroupMember(groups.getLong(i), id)) {
				return true;
			}
		}
		return contains(entry.optJSONArray("orgs"), user.getZOID());
	}

	private static boolean contains(JSONArray ids, long id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.getLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A document is seen by the members of its store (by anyone when the store is public) and, when
	 * it names members of its own, only by those.
	 */
	boolean maySee(JSONObject document, String zid) {
		JSONObject store = getStore(document.optString(storeKey, null));
		if (store == null || !(store.optBoolean("public") || isMember(store, zid))) {
			return false;
		}
		boolean restricted = document.has("users") || document.has("groups") || document.has("orgs");
		return !restricted || isMember(document, zid);
	}

	/**
	 * The change that adds the document, with the module's index settings in its change data.
	 */
	JSONObject getChange(JSONObject document, String changeType) {
		JSONObject changeData = new JSONObject(document.optJSONObject("CHANGE_DATA", new JSONObject()).toString());
		JSONObject indexConfig = getIndexConfig(document.getString(SearchGridConstants.MODULE_ID));
		if (indexConfig.length() > 0) {
			changeData.put("IDX_CONF", indexConfig);
		}
		return new JSONObject().put(storeKey, document.getString(storeKey)).put(SearchGridConstants.MODULE_ID, document.getString(SearchGridConstants.MODULE_ID))
				.put(idKey, document.getString(idKey)).put("CHANGE_TYPE", changeType).put("CHANGE_DATA", changeData.toString());
	}

	JSONArray getChangesOfStore(String storeName, String moduleId) {
		JSONArray changes = new JSONArray();
		for (String documentId : documents.keySet()) {
			JSONObject document = documents.getJSONObject(documentId);
			if (document.getString(storeKey).equals(storeName) && (moduleId == null || moduleId.equals(document.getString(SearchGridConstants.MODULE_ID)))) {
				changes.put(getChange(document, "1"));
			}
		}
		return changes;
	}

	/**
	 * Takes up to limit (all when not positive) of the rows that this service failed to send, each
	 * a change of a document it holds, or a delete when the row's change is one (CHANGE_TYPE 3).
	 */
	synchronized JSONArray takeFailedRows(int limit) {
		JSONArray changes = new JSONArray();
		while (failedRows.length() > 0 && (limit <= 0 || changes.length() < limit)) {
			JSONObject row = (JSONObject) failedRows.remove(0);
			JSONObject document = getDocument(row.optString(idKey, null));
			String changeType = row.optString("CHANGE_TYPE", "1");
			if ("3".equals(changeType) || document == null) {
				changes.put(new JSONObject(row.toString()).put("CHANGE_TYPE", "3").put("CHANGE_DATA", "{}"));
			} else {
				changes.put(getChange(document, changeType));
			}
		}
		return changes;
	}

	/**
	 * Posts each change to the grid's change collector, one request a change, on a thread of its
	 * own, so that the grid's call that asked for them is answered first.
	 */
	void sendChanges(final String gridURL, final JSONArray changes) {
		new Thread("SampleServiceChanges") {
			@Override
			public void run() {
				for (int i = 0; i < changes.length(); i++) {
					JSONObject change = changes.getJSONObject(i);
					StringBuilder form = new StringBuilder("service=").append(URLEncoder.encode(serviceName, StandardCharsets.UTF_8));
					for (String key : List.of(storeKey, SearchGridConstants.MODULE_ID, idKey, "CHANGE_TYPE", "CHANGE_DATA")) {
						form.append('&').append(key).append('=').append(URLEncoder.encode(change.optString(key), StandardCharsets.UTF_8));
					}
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(gridURL + "/changecollector").openConnection();
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream out = connection.getOutputStream()) {
							out.write(form.toString().getBytes(StandardCharsets.UTF_8));
						}
						LOGGER.log(Level.INFO, "Sent change {0} to the grid, response code {1}", new Object[]{change, connection.getResponseCode()});
						connection.disconnect();
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Unable to send the change " + change + " to the grid", e);
					}
				}
			}
		}.start();
	}
}
