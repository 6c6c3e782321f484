/*
 * Runs the admin page servlet, its REST API and its file-upload servlet end to end over HTTP,
 * against the webapp whose base URL WebAppRunner.start returns. Each request acts as one numeric
 * user id. Most tests send form-encoded actions through post or get, which drop the status line
 * that WebAppRunner.request puts before the body, and then read the rest as JSON or plain text.
 * Many tests also seed or check the search database directly through RelationalAPI or the
 * persistence bean, to set up rows or see effects the page does not report. All tests share one
 * database and one grid configuration, so each uses admintest-prefixed names and undoes its
 * changes in finally blocks.
 */
package com.adventnet.zoho.search.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

/**
 * The admin page (/admin/adminOperations), its REST API and upload servlets, run in the webapp as
 * the users of conf/iam-users.json: 1 admin (also SearchDevOps and SearchAdminRoleProvider), 2 viewer, 3 support
 * user.
 */
class AdminPageTest {

	/**
	 * The servlet path that the post and get helpers target; get appends its query string to it.
	 */
	private static final String PAGE = "/admin/adminOperations";

	/**
	 * Runs once before the tests and maps both data-centre names to this same webapp, so cross-DC
	 * calls such as the forwarded request and multiDCGridHealth loop back into this server instead
	 * of failing to connect.
	 */
	@BeforeAll
	static void pointOtherDataCentresHere() throws Exception {
		// conf/interDCurls.properties names this server as US and leaves EU unset: here both are the webapp of this test.
		String base = WebAppRunner.start();
		InterDCNavigatorUtil.crossDCUrlProp.setProperty("US", base);
		InterDCNavigatorUtil.crossDCUrlProp.setProperty("EU", base);
	}

	/**
	 * WebAppRunner.request returns the status code, a newline and then the body, as the "500\n"
	 * and "200\n{" prefixes checked in the filter test show; this keeps everything after the first
	 * newline. With no newline, indexOf gives -1 and the whole string comes back unchanged.
	 */
	private static String body(String response) {
		return response.substring(response.indexOf('\n') + 1);
	}

	/**
	 * Sends the form as the request body for the given user and returns only the body of the
	 * answer.
	 */
	private static String post(String zuid, String form) throws Exception {
		return body(WebAppRunner.request(zuid, PAGE, form));
	}

	/**
	 * Sends a GET with the action in the query string and no body, returning only the body of the
	 * answer.
	 */
	private static String get(String zuid, String query) throws Exception {
		return body(WebAppRunner.request(zuid, PAGE + "?" + query, null));
	}

	/**
	 * Form-encodes the value's text as UTF-8 so that JSON passed in a single field keeps its
	 * braces, quotes and colons intact; a null value throws.
	 */
	private static String enc(Object value) {
		return URLEncoder.encode(value.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * The allocation reports a store as value and permanence joined by an underscore: value=3 and
	 * isPermanent=false read back as "3_false". After the delete the store is gone from the map.
	 * The first audit entry returned for that user and operation must name the store and the
	 * SearchAdmin role.
	 */
	@Test
	void parserThreadAllocationIsSetReadRemovedAndAudited() throws Exception {
		String allocation = "action=getParserThreadAllocation&serviceName=cliq";
		post("1", "action=updateParserThreadCount&serviceName=cliq&storeName=admintest_p1&value=3&isPermanent=false");
		assertEquals("3_false", new JSONObject(get("1", allocation)).getString("admintest_p1"));
		post("1", "action=deleteParserThreadCount&serviceName=cliq&storeName=admintest_p1");
		assertFalse(new JSONObject(get("1", allocation)).has("admintest_p1"));
		JSONObject audit = new JSONObject(post("1", "action=fetchAuditDetails&user=admin@localhost&oprName=deleteParserThreadCount"))
				.getJSONArray("auditDetails").getJSONObject(0);
		assertEquals("SearchAdmin", audit.getString("ROLE"));
		assertEquals("admintest_p1", audit.getJSONObject("AuditProp").getString("storeName"));
	}

	/**
	 * One change posted to /changecollector leaves exactly one row in the store's stage-1 queue.
	 * The viewer's removal is refused with the role message, and the admin's removal brings the
	 * count to 0. The last check only needs the normal-queue summary to contain a cliq entry.
	 */
	@Test
	void queuedChangeIsCountedAndRemovedOnlyByDevOps() throws Exception {
		WebAppRunner.request("1", "/changecollector", "service=cliq&ZID=admintest_q1&MODULE_ID=1&ENTITY_ID=9&CHANGE_TYPE=0");
		String count = "action=getQueueCount&service=cliq&stage=1&storename=admintest_q1";
		String remove = "action=rmvchgeFromQueue&service=cliq&stage=1&storename=admintest_q1&limit=10&delay=0&reason=test";
		assertEquals("1", post("1", count));
		assertEquals("User does not have SearchDevOps role to perform this operation", post("2", remove));
		assertEquals("Changes removed from crawl queue", post("1", remove).trim());
		assertEquals("0", post("1", count));
		assertTrue(new JSONObject(get("1", "action=refreshMainDocsToBeProcessed&currentQueue=normal")).has("cliq"));
	}

	/**
	 * Uses CHANGE_TYPE=1 rather than 0. The count is checked again after the viewer's refused
	 * removal, which shows that the refusal left the change in place.
	 */
	@Test
	void liveChangeIsRemovedOnlyByDevOps() throws Exception {
		WebAppRunner.request("1", "/changecollector", "service=cliq&ZID=admintest_q2&MODULE_ID=1&ENTITY_ID=9&CHANGE_TYPE=1");
		String count = "action=getQueueCount&service=cliq&stage=1&storename=admintest_q2";
		String remove = "action=removeLiveChange&service=cliq&storeName=admintest_q2&stage=1&moduleId=1&delay=1000&limit=1000";
		assertEquals("1", post("1", count));
		assertTrue(post("2", remove).startsWith("User does not have SearchDevOps role"));
		assertEquals("1", post("1", count));
		assertTrue(post("1", remove).startsWith("Changes removed successfully"));
		assertEquals("0", post("1", count));
	}

	/**
	 * Collects every message of the audit logger in memory while the audit flag is switched on for
	 * one removal. Both the flag and the handler are restored in finally, so later tests see
	 * neither.
	 */
	@Test
	void removalOfQueuedChangesIsAuditLogged() throws Exception {
		List<String> entries = new ArrayList<>();
		Logger auditLog = Logger.getLogger("com.adventnet.zoho.search.stats.handler.StatsClient.auditlog");
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				entries.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		auditLog.addHandler(handler);
		// Saves the current flag, with "false" if it is unset, so the finally block writes back
		// the same value it found.
		String before = SearchGridUtil.getConfValue("is-audit-log-enabled", "false");
		SearchGridUtil.updateSGConfValue("is-audit-log-enabled", "true");
		try {
			post("1", "action=rmvchgeFromQueue&service=cliq&stage=1&storename=admintest_a1&limit=10&delay=0&reason=audit");
		} finally {
			SearchGridUtil.updateSGConfValue("is-audit-log-enabled", before);
			auditLog.removeHandler(handler);
		}
		// The admin page logs its own audit entry of the action too; the configured one carries the display name.
		JSONObject entry = entries.stream().map(JSONObject::new).filter(e -> e.getString("action").equals("Remove changes from queue"))
				.findFirst().orElseThrow(() -> new AssertionError(entries.toString()));
		assertEquals("admintest_a1", entry.getString("storename"));
		assertEquals("audit", entry.getJSONObject("metaParams").getString("reason"));
		assertEquals("Success", entry.getString("status"));
	}

	/**
	 * Adding a lock answers "true". The view is asked for storeName admintest_l and still lists
	 * admintest_l1, whose first lock value is -1. After the delete the view counts 0 locks.
	 */
	@Test
	void indexLockIsAddedShownAndDeleted() throws Exception {
		String view = "action=indexLockTableView&storeName=admintest_l&filter=All&sort=0";
		assertEquals("true", post("1", "action=AddIndexLock&indexkey=admintest_l1"));
		assertEquals(-1, new JSONObject(get("1", view)).getJSONObject("indexLockData").getJSONArray("admintest_l1").getInt(0));
		post("1", "action=DeleteIndexLock&indexkey=admintest_l1");
		assertEquals(0, new JSONObject(get("1", view)).getInt("count"));
	}

	/**
	 * The property is added with value 7 and then updated through its PROP_VAL to 9. The fetch,
	 * which filters by the property name, must then show 9. After the delete the same fetch must
	 * find 0 entries.
	 */
	@Test
	void sgConfigurationIsAddedUpdatedAndDeleted() throws Exception {
		String fetch = "action=fetchSGConfPropForGivenQuery&service=allConfigurations&filterType=0&nextCount=0&value=admintest-prop";
		JSONObject conf = new JSONObject().put("sgName", "admintest-prop").put("sgValue", "7").put("sgDefault", "1")
				.put("sgEditable", "1").put("sgDesc", "admin page test");
		post("1", "action=addSgConfiguration&addSGConf=" + enc(conf));
		post("1", "action=updateSgConfData&updateConf=" + enc(new JSONObject().put("name", "admintest-prop").put("val", "9").put("type", "PROP_VAL")));
		JSONObject found = new JSONObject(post("1", fetch));
		assertEquals("9", found.getJSONObject("sgConf").getJSONObject("propObj").getJSONObject("admintest-prop").getString("propVal"));
		post("1", "action=deleteSgConfiguration&prop_name=admintest-prop");
		assertEquals(0, new JSONObject(post("1", fetch)).getInt("sgCount"));
	}

	/**
	 * Checks through SearchGridUtil.getConfValue, the reader the server itself uses, rather than
	 * through the page. It sees 7 while the property exists, and after the delete it returns the
	 * caller's default: asked with "5", it answers "5".
	 */
	@Test
	void deletedSgConfigurationIsNoLongerServed() throws Exception {
		JSONObject conf = new JSONObject().put("sgName", "admintest-delprop").put("sgValue", "7").put("sgDefault", "1")
				.put("sgEditable", "1").put("sgDesc", "admin page test");
		post("1", "action=addSgConfiguration&addSGConf=" + enc(conf));
		assertEquals("7", SearchGridUtil.getConfValue("admintest-delprop", "5"));
		post("1", "action=deleteSgConfiguration&prop_name=admintest-delprop");
		// Read again, the setting has only the default it is asked with.
		assertEquals("5", SearchGridUtil.getConfValue("admintest-delprop", "5"));
	}

	/**
	 * Works like the grid configuration test, but on the site-search table: value 3 is updated to
	 * 4. The property must also appear in the mismatch listing before it is deleted.
	 */
	@Test
	void siteSearchConfigurationIsAddedUpdatedAndDeleted() throws Exception {
		String fetch = "action=fetchSiteConfPropForGivenQuery&filterType=0&nextCount=0&value=admintest-site";
		JSONObject conf = new JSONObject().put("sgName", "admintest-site").put("sgValue", "3").put("sgDefault", "2")
				.put("sgEditable", "2").put("sgDesc", "admin page test");
		post("1", "action=addSitesConfiguration&addSGConf=" + enc(conf));
		post("1", "action=updateSiteSearchConfData&updateConf=" + enc(new JSONObject().put("name", "admintest-site").put("val", "4").put("type", "PROP_VAL")));
		assertEquals("4", new JSONObject(post("1", fetch)).getJSONObject("sgConf").getJSONObject("propObj").getJSONObject("admintest-site").getString("propVal"));
		assertTrue(new JSONObject(post("1", "action=loadSiteConfForMismatchValue")).getJSONObject("siteSearchConf").getJSONObject("propObj").has("admintest-site"));
		post("1", "action=deleteSiteSearchConfiguration&prop_name=admintest-site");
		assertEquals(0, new JSONObject(post("1", fetch)).getInt("sgCount"));
	}

	/**
	 * Enabling for clientType 2 leaves clientType 3 DISABLED for the same store, which shows the
	 * status is kept per grid. Disabling grid 2 brings it back to DISABLED.
	 */
	@Test
	void splitIndexNewPathIsSwitchedPerGrid() throws Exception {
		String account = "&serviceName=cliq&storeName=admintest_s1&clientType=";
		assertTrue(post("1", "action=enableSplitIndexNewPath" + account + "2").startsWith("SPLIT INDEX :: Successfully enabled"));
		assertTrue(get("1", "action=getSplitIndexNewPathStatus" + account + "2").endsWith(" ENABLED"));
		assertTrue(get("1", "action=getSplitIndexNewPathStatus" + account + "3").endsWith(" DISABLED"));
		assertTrue(post("1", "action=disableSplitIndexNewPath" + account + "2").startsWith("SPLIT INDEX :: Successfully disabled"));
		assertTrue(get("1", "action=getSplitIndexNewPathStatus" + account + "2").endsWith(" DISABLED"));
	}

	/**
	 * reqType 42 adds the shard account, 40 lists the accounts and 47 deletes the account. The
	 * loop checks the parallel-index flag only on the matching row, so if that row were missing
	 * from the list the check would pass without asserting anything.
	 */
	@Test
	void shardAccountIsAddedWithParallelIndexOffAndDeleted() throws Exception {
		String account = "&storeName=admintest_h1&serviceName=cliq";
		assertTrue(post("1", "action=indexSharding&reqType=42" + account).startsWith("STATUS: SUCCESS"));
		JSONArray accounts = new JSONObject(get("1", "action=indexSharding&reqType=40")).getJSONArray("shardingAccountsData");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("STORE_NAME").equals("admintest_h1")) {
				assertEquals(0, accounts.getJSONObject(i).getInt("IS_PARALLEL_INDEX_ENABLED"));
			}
		}
		assertEquals("STATUS: SUCCESS ~ MSG: deleted account shard", post("1", "action=indexSharding&reqType=47" + account));
	}

	/**
	 * Error code 65 must carry its fixed meaning. The fields that allow criteria-based deletion
	 * for cliq must be exactly the single entry "channel".
	 */
	@Test
	void errorCodesAndCliqsCriteriaDeletionFieldsAreServed() throws Exception {
		JSONObject meanings = new JSONObject(post("1", "action=getErrorDetails")).getJSONObject("errorCodeMeaningObj");
		assertEquals("Unknown module id in the changemap: field details not available for the module", meanings.getString("65"));
		assertEquals("[\"channel\"]", new JSONObject(post("1", "action=getCriteriaDeletionParams&service=cliq"))
				.getJSONArray("Criteria-based-deletion-fields").toString());
	}

	/**
	 * Writes inactive/inactiveAccounts.txt, relative to the working directory, with one
	 * service,store line. The page reads it when the action runs. The file is removed afterwards,
	 * and the folder is removed too if nothing else is left in it.
	 */
	@Test
	void inactiveAccountsAreReadFromTheConfiguredFolder() throws Exception {
		File list = new File("inactive", "inactiveAccounts.txt");
		list.getParentFile().mkdirs();
		Files.write(list.toPath(), "cliq,admintest_i1\n".getBytes(StandardCharsets.UTF_8));
		try {
			assertEquals("Inactive accounts added successfully", post("1", "action=addToInactiveAccount"));
		} finally {
			list.delete();
			list.getParentFile().delete();
		}
	}

	/**
	 * OpType 3 adds and OpType 4 removes a DC entry for user 3. The viewer is refused because it
	 * lacks the role-provider role, while the admin may do both.
	 */
	@Test
	void onlyTheRoleProviderChangesAdminPageUsers() throws Exception {
		String dc = "action=addOrRmvUserInAdminPageTables&zuid=3&dcName=admintest_dc&zodoorEmail=support@localhost&OpType=";
		assertTrue(new JSONObject(post("2", dc + "3")).getString("error").endsWith("User does not have Role provider IAM role."));
		assertEquals("DC entry added successfully.", new JSONObject(post("1", dc + "3")).getString("success"));
		assertEquals("DC entry removed successfully.", new JSONObject(post("1", dc + "4")).getString("success"));
	}

	/**
	 * Registers user 1 (OpType 1) and its DC entries for US and EU, then sends a request by hand
	 * with the crossDC and dcname=EU headers on a direct connection. Because both names point back
	 * here, it is answered by this webapp. The finally block undoes the setup in reverse order:
	 * EU, then US, then the user with OpType 2.
	 */
	@Test
	void adminRequestsGoToAnotherDataCentreAndBack() throws Exception {
		String user = "action=addOrRmvUserInAdminPageTables&zuid=1&userRole=SearchAdmin&interDCDigest=admintest&zodoorEmail=admin@localhost&OpType=";
		post("1", user + "1");
		post("1", user + "3&dcName=US");
		post("1", user + "3&dcName=EU");
		try {
			HttpURLConnection forward = (HttpURLConnection) new URL(WebAppRunner.start() + PAGE).openConnection();
			forward.setRequestProperty("X-ZUID", "1");
			forward.setRequestProperty("crossDC", "true");
			forward.setRequestProperty("dcname", "EU");
			forward.setDoOutput(true);
			try (OutputStream out = forward.getOutputStream()) {
				out.write("action=getCriteriaDeletionParams&service=cliq".getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = forward.getInputStream()) {
				assertTrue(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).has("Criteria-based-deletion-fields"));
			}
			assertTrue(new JSONObject(post("1", "action=multiDCGridHealth")).getJSONObject("EU").has("LockedDetails"));
		} finally {
			post("1", user + "4&dcName=EU");
			post("1", user + "4&dcName=US");
			post("1", user + "2");
		}
	}

	/**
	 * Reads the service's key and primary-key column from its configuration. A callback domain the
	 * page rejects answers "Not a internal domain". An accepted one is added once, so the count
	 * rises by exactly one and returns to its earlier value after removal. Counts are compared
	 * with the earlier value, so callbacks that already exist do not affect the test.
	 */
	@Test
	void serviceAndDiagnosticsInfoComeFromTheServiceConf() throws Exception {
		assertEquals("4ffb5ed3dac3aad2c19f4739f9e2dc5071f51daab46c8c64a3484f0ff25b9ebd",
				new JSONObject(post("1", "action=serviceInformation&service=cliq")).getString("apikey"));
		assertEquals("ZID", new JSONObject(post("1", "action=getPKColumn&service=cliq")).getString("storeNameKey"));
		assertEquals("Not a internal domain", new JSONObject(post("1", "action=addNewCallbackConfiguration&service=cliq&type=1&callbackDomain="
				+ enc("[\"https://admintest.example\"]"))).getString("result"));
		String callback = "&service=cliq&type=1&callbackDomain=" + enc("[\"http://10.1.2.3\"]");
		String callbacks = "action=getServiceCallbackConfiguration&service=cliq";
		int before = new JSONObject(post("1", callbacks)).getInt("count");
		assertEquals("1", new JSONObject(post("1", "action=addNewCallbackConfiguration" + callback)).getString("addedCount"));
		assertEquals(before + 1, new JSONObject(post("1", callbacks)).getInt("count"));
		post("1", "action=removeCallbackConfiguration" + callback);
		assertEquals(before, new JSONObject(post("1", callbacks)).getInt("count"));
	}

	/**
	 * A DR policy set for a store is reported as DR_SEARCH_POLICY. Once it is removed, the store
	 * reports DEFAULT_SEARCH_POLICY again.
	 */
	@Test
	void accountSearchPolicyIsSetAndRemoved() throws Exception {
		String policy = "&serviceName=cliq&storeName=admintest_a1";
		post("1", "action=addAccountSearchPolicy&policyType=DR" + policy);
		assertTrue(get("1", "action=getAccountSearchPolicy" + policy).endsWith("is DR_SEARCH_POLICY"));
		post("1", "action=removeAccountSearchPolicy" + policy);
		assertTrue(get("1", "action=getAccountSearchPolicy" + policy).endsWith("is DEFAULT_SEARCH_POLICY"));
	}

	/**
	 * The first prompt for a new key gets version 1. Once that version is deleted, the listing's
	 * data reads as "null". For CSP, isIdNeeded=true maps each directive to an object of id and
	 * source. The first key is taken as the id, which assumes the directive has only the one
	 * source added here.
	 */
	@Test
	void promptAndCSPConfigurationsAreAddedAndDeleted() throws Exception {
		assertEquals(1, new JSONObject(post("1", "action=addNewPromptConfiguration&key=admintest_key&prompt=hello&is_default=true")).getInt("versionId"));
		assertEquals("hello", new JSONObject(get("1", "action=getAllPromptConfiguration&key=admintest_key"))
				.getJSONArray("data").getJSONObject(0).getString("prompt"));
		post("1", "action=deletePromptConfiguration&key=admintest_key&version_id=1");
		assertEquals("null", new JSONObject(get("1", "action=getAllPromptConfiguration&key=admintest_key")).getString("data"));

		post("1", "action=addToCSPConfigurationDB&directiveName=admintest-src&isEditable=1&source=" + enc("https://admintest.example"));
		JSONObject sources = new JSONObject(get("1", "action=getCSPConfigurations&isIdNeeded=true")).getJSONObject("admintest-src");
		String id = sources.keys().next();
		assertEquals("https://admintest.example", sources.getString(id));
		post("1", "action=deleteFromCSPConfigurationDBForId&id=" + id);
		assertFalse(get("1", "action=getCSPConfigurations").contains("admintest-src"));
	}

	/**
	 * After the store is disabled, its version lookup answers "StoreName doesn't exist", the same
	 * as for a store that was never enabled (compare the read-view test).
	 */
	@Test
	void lucene9IsEnabledAndDisabledForAStore() throws Exception {
		String store = "&serviceName=cliq&storeName=admintest_l9&clientType=2";
		assertTrue(post("1", "action=enableLucene9ForStoreName" + store).startsWith("Enabled Lucene 9"));
		assertEquals("Lucene 9 version", new JSONObject(get("1", "action=getLuceneVersionForStoreName" + store)).getString("version"));
		assertTrue(post("1", "action=disableLucene9ForStoreName" + store).startsWith("Disabled Lucene 9"));
		assertEquals("StoreName doesn't exist", new JSONObject(get("1", "action=getLuceneVersionForStoreName" + store)).getString("version"));
	}

	/**
	 * Values are sent as the text "true" or "false" and read back from the table as booleans. The
	 * finally block resets MULTI_DFS_GRID_ENABLED to "false" through the bean, whatever it was
	 * before. META_DATA_ONLY only ends at false if the test reaches its last step.
	 */
	@Test
	void servicesConfFlagsAreStoredFromText() throws Exception {
		try {
			assertEquals("Multi Grid enabled for serviceName cliq", post("1", "action=enableMultiGrid&serviceName=cliq"));
			assertTrue(servicesConf().getBoolean("MULTI_DFS_GRID_ENABLED"));
			post("1", "action=updateServicesConf&serviceName=cliq&columnName=META_DATA_ONLY&value=true");
			assertTrue(servicesConf().getBoolean("META_DATA_ONLY"));
			post("1", "action=updateServicesConf&serviceName=cliq&columnName=META_DATA_ONLY&value=false");
			assertFalse(servicesConf().getBoolean("META_DATA_ONLY"));
		} finally {
			((SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb")).updateServicesConfTable("cliq", "MULTI_DFS_GRID_ENABLED", "false");
		}
	}

	/**
	 * Reads the cliq row of ServicesConf through the persistence bean on every call, so each check
	 * sees what the page last stored.
	 */
	private static Row servicesConf() throws Exception {
		return ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get("ServicesConf",
				new Criteria(Column.getColumn("ServicesConf", "SERVICE_NAME"), "cliq", 0)).getFirstRow("ServicesConf");
	}

	/**
	 * Entry "0" of the schema names must map searchdb to the database RelationalAPI reports for
	 * it. The whole map is the failure message.
	 */
	@Test
	void schemaNamesListTheDataspaceWithItsDatabase() throws Exception {
		JSONObject names = new JSONObject(post("1", "action=getSchmaNameDetails")).getJSONObject("SchmaName");
		assertEquals(RelationalAPI.getDatabaseName("searchdb"), names.getJSONObject("0").getString("searchdb"), names.toString());
	}

	/**
	 * Each row holds the method (G for get, anything else for post), the query and a key the
	 * answer must contain. Each answer must start with "{" and parse as an object holding that
	 * key, and a failure names the query and the answer. The last two checks use a store that does
	 * not exist.
	 */
	@Test
	void readViewsAnswer() throws Exception {
		String[][] views = {
			{"G", "action=latestErrorView&service=cliq&flowType=Diagnostics&storeName=admintest_v1", "errorDetails"},
			{"P", "action=getAccountsQueueDetails&service=cliq&operation=queueInfoBasedOnChangeType&stage=main&isAllScope=true&scopeName=All", "changes_count"},
			{"G", "action=getOfflineSummary&interval=1", "offlineDetails"},
			{"P", "action=loadSchedData", "scheduler"},
			{"P", "action=getGridHealthInfo&service=cliq&interval=1&force_refresh=true", "meta"},
			{"G", "action=blockbalancer&reqType=1&isDr=false", "summary"},
			{"G", "action=migration&reqType=26&isMain=true&migrationType=0", "summary"},
			{"G", "action=inconsistent&reqType=33", "summary"},
			{"G", "action=indexSharding&reqType=40", "shardingAccountsData"},
			{"P", "action=getDFSServiceVsStoreNameCount&operationType=all", "result"},
			{"G", "action=getSgConfForLucene9Table", "cliq"},
			{"G", "action=getDeltaMigrationAccounts&start=0&limit=10", "ACCOUNTS"},
			{"G", "action=getInverseIndexDetails", "result"},
		};
		for (String[] view : views) {
			String answer = view[0].equals("G") ? get("1", view[1]) : post("1", view[1]);
			assertTrue(answer.startsWith("{") && new JSONObject(answer).has(view[2]), view[1] + " -> " + answer);
		}
		assertEquals("StoreName doesn't exist", new JSONObject(get("1", "action=getLuceneVersionForStoreName&serviceName=cliq&storeName=admintest_v1")).getString("version"));
		assertEquals(-7, new JSONObject(post("1", "action=enableInverseIndexing&service=cliq&storename=admintest_v1&reason=test")).getInt("response_code"));
	}

	/**
	 * The changes of the document of store 88000001 that cliq's server has sent (it sends them on a
	 * thread of its own), queued or already crawled, waited for up to ten seconds.
	 */
	private static long sentChanges(String entityId, long atLeast) throws Exception {
		// Polls up to 20 times, 500 ms apart, so it waits about ten seconds at most, and stops
		// once at least atLeast rows are seen. It always sleeps once, even if the rows are already
		// there. It returns the last count, which may be above atLeast, so the callers'
		// assertEquals also catch extra rows.
		long count = 0;
		for (int i = 0; i < 20 && count < atLeast; i++) {
			Thread.sleep(500);
			// Adds the rows of the change collector to the rows of the index operations for the
			// same entity in one query, so a change is counted whether it is still queued or
			// already crawled. Both placeholders take the same entity id.
			try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(
					"SELECT (SELECT COUNT(*) FROM CliqChangeCollector WHERE ZID = '88000001' AND ENTITY_ID = ?)"
					+ " + (SELECT COUNT(*) FROM CliqIndexOperations WHERE STORE_NAME = '88000001' AND ENTITY_ID = ?)")) {
				statement.setString(1, entityId);
				statement.setString(2, entityId);
				try (ResultSet resultSet = statement.executeQuery()) {
					resultSet.next();
					count = resultSet.getLong(1);
				}
			}
		}
		return count;
	}

	/**
	 * Deletes every row of store 88000001 from both tables, so each test that waits on sentChanges
	 * starts from zero.
	 */
	private static void removeSentChanges() throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM CliqChangeCollector WHERE ZID = '88000001'");
			statement.executeUpdate("DELETE FROM CliqIndexOperations WHERE STORE_NAME = '88000001'");
		}
	}

	/**
	 * A full change for document 881 yields one sent row. Listing cliq in
	 * reindex-callback-supported-services lets the page ask for a reindex. An unknown user answers
	 * "callback failure", while store 88000001 answers "callback success" and resends both of its
	 * documents. That makes 881 count 2 (the full change plus the reindex) and 882 count 1.
	 */
	@Test
	void fullChangeAndReindexAreSentBackByTheService() throws Exception {
		// Store 88000001 of the tests' cliq data (src/test/resources/cliq-service-data.json) holds documents 881 and 882.
		try {
			assertTrue(post("1", "action=requestFullChange&service=cliq&pkColJson=" + enc("{\"MODULE_ID\":\"1\",\"ENTITY_ID\":\"881\"}"))
					.startsWith("CallBack Sent Sucessfully"));
			assertEquals(1, sentChanges("881", 1));
			post("1", "action=addSearchMigConfiguration&addSGConf=" + enc(new JSONObject().put("sgName", "reindex-callback-supported-services").put("sgValue", "cliq")));
			assertEquals("callback failure", post("1", "action=reindex&service=cliq&user=88000009"));
			assertEquals("callback success", post("1", "action=reindex&service=cliq&user=88000001"));
			assertEquals(2, sentChanges("881", 2));
			assertEquals(1, sentChanges("882", 1));
		} finally {
			post("1", "action=deleteSearchMigConfiguration&prop_name=reindex-callback-supported-services");
			removeSentChanges();
		}
	}

	/**
	 * With sendAllRows=NotAll, only the failed row is sent again, so document 882 shows exactly
	 * one row.
	 */
	@Test
	void fetchFailedRowsHasTheServiceSendTheRowsItFailedToSend() throws Exception {
		// The row of document 882 is the one cliq's server of the tests failed to send.
		try {
			post("1", "action=fetchFailedRows&service=cliq&sendAllRows=NotAll");
			assertEquals(1, sentChanges("882", 1));
		} finally {
			removeSentChanges();
		}
	}

	/**
	 * A request without a user gets status 500, while the viewer can read. The support user can
	 * read cliq only while a support role for cliq is configured, and even then it gets 500 for
	 * any other service. The role is removed in finally, before the last check, which expects the
	 * refusal message.
	 */
	@Test
	void filterRefusesAnonymousAndLimitsSupportUsersToTheirServices() throws Exception {
		String read = "action=getParserThreadAllocation&serviceName=";
		assertTrue(WebAppRunner.request(null, PAGE + "?" + read + "cliq", null).startsWith("500\n"));
		assertTrue(WebAppRunner.request("2", PAGE + "?" + read + "cliq", null).startsWith("200\n{"));
		JSONObject roles = new JSONObject().put("roleEmail", "support@localhost").put("rolesService", "cliq");
		assertTrue(new JSONObject(post("1", "action=addSupportRolesConfiguration&assignRoles=" + enc(roles))).has("success"));
		try {
			assertTrue(WebAppRunner.request("3", PAGE + "?" + read + "cliq", null).startsWith("200\n{"));
			assertTrue(WebAppRunner.request("3", PAGE + "?" + read + "admintest_svc", null).startsWith("500\n"));
		} finally {
			post("1", "action=removeSuppRolesConfig&roleEmail=support@localhost&rolesServiceList=cliq");
		}
		assertTrue(WebAppRunner.request("3", PAGE + "?" + read + "cliq", null).contains("User is not permitted to access admin page"));
	}

	/**
	 * Adds user 1 as SearchAdmin for this DC so the REST API accepts it, while the viewer gets
	 * error code 403. Cleanup deletes the user only if this test's insert answered success, so a
	 * user that already existed is kept.
	 */
	@Test
	void restAPIAnswersAdminPageUsersOnly() throws Exception {
		String api = "/admin/adminpagerestapi?DC=US&action=getServicesQueueCountDetails&queueStage=1";
		JSONObject added = new JSONObject(get("1", "action=insertInitialAdminUserOnDC&srcEmail=admin@localhost&userRole=SearchAdmin&interDCDigest=admintest"));
		try {
			JSONArray counts = new JSONObject(body(WebAppRunner.request("1", api, null))).getJSONObject("response")
					.getJSONObject("success").getJSONArray("resultObj");
			assertTrue(counts.getJSONObject(0).has("cliq"));
			assertEquals(403, new JSONObject(body(WebAppRunner.request("2", api, null))).getJSONObject("response")
					.getJSONObject("error").getInt("errorCode"));
		} finally {
			if (added.has("success")) {
				AdminPageUtil.getAdminMgmtBean().deleteUserFromAdminPageUserInfo(1L, "SearchAdmin");
			}
		}
	}

	/**
	 * Without queueStage, the same REST action answers with error code 400. The added user is
	 * cleaned up in the same way as in the previous test.
	 */
	@Test
	void restAPIQueueCountWithoutQueueStageIsAnInvalidParam() throws Exception {
		JSONObject added = new JSONObject(get("1", "action=insertInitialAdminUserOnDC&srcEmail=admin@localhost&userRole=SearchAdmin&interDCDigest=admintest"));
		try {
			JSONObject error = new JSONObject(body(WebAppRunner.request("1", "/admin/adminpagerestapi?DC=US&action=getServicesQueueCountDetails", null)))
					.getJSONObject("response").getJSONObject("error");
			assertEquals(400, error.getInt("errorCode"));
		} finally {
			if (added.has("success")) {
				AdminPageUtil.getAdminMgmtBean().deleteUserFromAdminPageUserInfo(1L, "SearchAdmin");
			}
		}
	}

	/**
	 * Without the search.grid.name property set to presearch, the upload is refused. With it set,
	 * the file lands under the user's home in fileUploadDir/mergeIndex and holds "stores", the
	 * content of the multipart file part. Cleanup clears the property and deletes the file, then
	 * its two folders if they are empty.
	 */
	@Test
	void uploadIsServedOnlyOnThePreSearchGrid() throws Exception {
		assertEquals("File transfer feature is only enabled in pre-search only.", upload());
		System.setProperty("search.grid.name", "presearch");
		File uploaded = new File(System.getProperty("user.home"), "fileUploadDir/mergeIndex/admintest_upload.txt");
		try {
			assertEquals("File admintest_upload.txt uploaded successfully.", new JSONObject(upload()).getString("response"));
			assertEquals("stores", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
		} finally {
			System.clearProperty("search.grid.name");
			uploaded.delete();
			uploaded.getParentFile().delete();
			uploaded.getParentFile().getParentFile().delete();
		}
	}

	/**
	 * The first comparison builds the scope's database from the schema, so the report has no
	 * differences. After one column is dropped, one is added and a table is dropped, the report
	 * must list DR2_STATE as MISSING_COLUMN, ADMINTEST_COL as EXTRA_COLUMN and APIKey as
	 * MISSING_TABLE. It must list these for the scope only, never for searchdb. The scope's
	 * database is dropped in finally.
	 */
	@Test
	void dbComparisonListsTheScopeTablesThatDifferFromTheSchema() throws Exception {
		String scope = "admintest_cmp";
		String database = RelationalAPI.getDatabaseName(scope);
		String report = "action=compareScopeAndGetReport&cache=false&modules=CliqIndexOperations,APIKey&scopes=searchdb," + scope;
		// The first comparison makes the scope's database from the schema: no table of differences.
		assertFalse(get("1", report).contains("Difference between"));
		try {
			sql("ALTER TABLE `" + database + "`.`CliqIndexOperations` DROP COLUMN DR2_STATE, ADD COLUMN ADMINTEST_COL INT");
			sql("DROP TABLE `" + database + "`.`APIKey`");
			// The report is HTML-escaped, so these three entities are turned back into characters
			// before the cell markup is matched.
			String html = get("1", report).replace("&lt;", "<").replace("&gt;", ">").replace("&#34;", "\"");
			assertTrue(html.contains("Difference between DD vs reference vs " + scope + " scope"));
			assertFalse(html.contains("vs searchdb scope"));
			String cells = "<td class=\"tdclass\">zohosearch</td><td class=\"tdclass\">";
			assertTrue(html.contains(cells + "DR2_STATE</td><td class=\"tdclass\">MISSING_COLUMN</td><td class=\"tdclass\">EXISTS</td><td class=\"tdclass\">-</td><td class=\"tdclass\">NOT_EXISTS</td>"));
			assertTrue(html.contains(cells + "ADMINTEST_COL</td><td class=\"tdclass\">EXTRA_COLUMN</td><td class=\"tdclass\">NOT_EXISTS</td><td class=\"tdclass\">-</td><td class=\"tdclass\">EXISTS</td>"));
			assertTrue(html.contains(cells + "-</td><td class=\"tdclass\">MISSING_TABLE</td>"));
		} finally {
			sql("DROP DATABASE IF EXISTS `" + database + "`");
		}
	}

	/**
	 * Four rows are inserted. The expected rise is 2, which matches the two rows with
	 * IS_PROCESSED_IN_MAIN 2 and DR2_STATE 1. The rows (2,0) and (1,2) leave the count unchanged.
	 * The count is compared with the value before the insert, so existing rows do not matter.
	 */
	@Test
	void drTwoCountIsTheRowsPendingInTheSecondDRGrid() throws Exception {
		String count = "action=refreshDRTwoDocsToBeProcessed";
		int before = new JSONObject(get("1", count)).getInt("cliq");
		sql("INSERT INTO CliqIndexOperations (STORE_NAME, IS_PROCESSED_IN_MAIN, DR2_STATE) VALUES ('admintest_dr2', 2, 1), ('admintest_dr2', 2, 1), ('admintest_dr2', 2, 0), ('admintest_dr2', 1, 2)");
		try {
			assertEquals(before + 2, new JSONObject(get("1", count)).getInt("cliq"));
		} finally {
			sql("DELETE FROM CliqIndexOperations WHERE STORE_NAME = 'admintest_dr2'");
		}
	}

	/**
	 * The property lists services separated by ";" and each service's module ids after a ":",
	 * separated by ",". Here cliq gets ["5","6"] and admintest_svc gets ["7"], as strings and in
	 * the order given.
	 */
	@Test
	void selfReindexListsTheWorkGraphEnumModulesOfEachService() throws Exception {
		System.setProperty("search.workgraph.enum.modules", "cliq:5,6;admintest_svc:7");
		try {
			JSONObject services = new JSONObject(get("1", "action=getServicesListForSelfReindex")).getJSONObject("services");
			assertEquals("[\"5\",\"6\"]", services.getJSONObject("cliq").getJSONArray("workgraph").toString());
			assertEquals("[\"7\"]", services.getJSONObject("admintest_svc").getJSONArray("workgraph").toString());
		} finally {
			System.clearProperty("search.workgraph.enum.modules");
		}
	}

	/**
	 * Inserts a main block and a DR block for the same store, both with status 2. A retry with
	 * isMain=true must set only the main block to 0 and leave the DR block at 2. Ordering by BLOCK
	 * puts admintest_blk_dr before admintest_blk_main.
	 */
	@Test
	void inconsistentBlocksRetryChangesOnlyTheChosenGrid() throws Exception {
		sql("INSERT INTO InconsistentBlocksInfo (BLOCK, STORE_NAME, SERVICE_NAME, IS_MAIN, STATUS) VALUES ('admintest_blk_main', 'admintest_ib', 'cliq', 1, 2), ('admintest_blk_dr', 'admintest_ib', 'cliq', 0, 2)");
		try {
			assertEquals("Status Changed.", post("1", "action=inconsistent&reqType=36&isMain=true&status=COPY_FAILED"));
			try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
					ResultSet rows = statement.executeQuery("SELECT BLOCK, STATUS FROM InconsistentBlocksInfo WHERE STORE_NAME = 'admintest_ib' ORDER BY BLOCK")) {
				assertTrue(rows.next());
				assertEquals("admintest_blk_dr", rows.getString("BLOCK"));
				assertEquals(2, rows.getInt("STATUS"));
				assertTrue(rows.next());
				assertEquals("admintest_blk_main", rows.getString("BLOCK"));
				assertEquals(0, rows.getInt("STATUS"));
			}
		} finally {
			sql("DELETE FROM InconsistentBlocksInfo WHERE STORE_NAME = 'admintest_ib'");
		}
	}

	/**
	 * The inserted store must come back under key "1" as its name, modified time, last search time
	 * and inactive flag, all as strings. The stored 0 is reported as "false".
	 */
	@Test
	void fullServiceDetailsListTheStoresWithTheirLastSearchTime() throws Exception {
		sql("INSERT INTO DFSIndexStoreNameDetails (STORE_NAME, SERVICE_NAME, MODIFIED_TIME, SEARCH_USED_TIME, IS_INACTIVE_ACCOUNT) VALUES ('admintest_s1', 'admintest_svc', 1700000000000, 1700000100000, 0)");
		try {
			JSONObject details = new JSONObject(post("1", "action=getFullDFSServiceDetails&service=admintest_svc"));
			assertEquals("[\"admintest_s1\",\"1700000000000\",\"1700000100000\",\"false\"]", details.getJSONArray("1").toString());
		} finally {
			sql("DELETE FROM DFSIndexStoreNameDetails WHERE SERVICE_NAME = 'admintest_svc'");
		}
	}

	/**
	 * Runs one SQL statement on a connection of its own, which is closed right after.
	 */
	private static void sql(String statement) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement sql = connection.createStatement()) {
			sql.execute(statement);
		}
	}

	/**
	 * Builds a multipart body by hand with the boundary admintest. It has the action, a
	 * migrationType of 0 and a text file named admintest_upload.txt that contains "stores". Each
	 * part begins with --admintest and a CRLF, and --admintest-- closes the body. An error status
	 * makes getInputStream throw, so such an answer fails the test here instead of being returned.
	 */
	private static String upload() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(WebAppRunner.start() + "/admin/adminpagefileupload").openConnection();
		connection.setRequestProperty("X-ZUID", "1");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=admintest");
		connection.setDoOutput(true);
		String multipart = "--admintest\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nuploadFileToServer\r\n"
				+ "--admintest\r\nContent-Disposition: form-data; name=\"migrationType\"\r\n\r\n0\r\n"
				+ "--admintest\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"admintest_upload.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nstores\r\n--admintest--\r\n";
		try (OutputStream out = connection.getOutputStream()) {
			out.write(multipart.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(answer);
		}
		return answer.toString(StandardCharsets.UTF_8);
	}
}
