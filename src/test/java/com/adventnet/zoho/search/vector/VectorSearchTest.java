/*
 * Integration tests that start the webapp, switch a set of grid settings to test values, and drive
 * vector enabling, indexing and searching through HTTP requests to its servlets. The static setup
 * saves each setting's current value in before, and the teardown writes those values back, so
 * SETTINGS and before are read at the same index. Each test builds store names from RUN, posts
 * changes to /changecollector, then calls waitFor, which runs the ProcessChanges job and repeats
 * search until the expected document comes first. Admin actions go through admin, and every reply
 * passes through body, which drops the reply's first line before JSON parsing. The last test calls
 * the zip copy helper directly, without the webapp.
 */
package com.adventnet.zoho.search.vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.bean.FeatureQuotaUsageBean;
import com.adventnet.zoho.search.scheduler.ProcessChanges;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Vectors of the sample service cliq (vector field title_vector of module 1, vectorizer-config.xml) and
 * of its vector delta service cliqvector, in the started webapp, with the model servers' stand-in of
 * this webapp (ZLABS_*_URL pointed at its port): /vectorenable and its quota, the embedded documents
 * found by vector (feature_type 3) and hybrid (4) searches, the search agent's createVectorIndex and the
 * admin page's vector, chunking and delta index retention actions. The stores of this run are not in
 * the data of cliq's server (its stand-in), so results are not validated and stores are not
 * authorized; changes are indexed without the batch delay. Store 88100001 is in that data (users 1
 * and 3; document 8811 has a file, 8812 is user 3's only), for the validation of chunks.
 */
public class VectorSearchTest {

	/** Setting, the program's default, the value for this test. */
	private static final String[][] SETTINGS = {{"cliq-authorization-enabled", "true", "false"},
			{"cliq-lucene9-enabled-for-all-accounts", "false", "true"}, {"cliq-batch-delay", "60000", "0"},
			{"cliqvector-batch-delay", "60000", "0"}, {"is-vector-enable-api-supported-for-cliq", "false", "true"},
			{"vector-cliq-custom-model-enabled-store-names", "0", "6000"}, {"vector-cliq-custom-model-name", "hashed-words", "custom-words"}};

	/**
	 * Filled by startWebApp at the same index as SETTINGS and read back by restoreSettings.
	 */
	private static final String[] before = new String[SETTINGS.length];

	/**
	 * Only the first title holds "walrus", and only the third speaks of finance and numbers. The
	 * vector and hybrid assertions rely on this split.
	 */
	private static final String[] TITLES = {"walrus standup notes about the quarterly budget", "the cat sat on the warm mat by the window",
			"budget review meeting for the finance team. The quarterly numbers look good. Expenses went down this quarter."};

	/** Stores of this run only. */
	private static final String RUN = Long.toString(System.currentTimeMillis());

	/**
	 * The webapp must be running before any setting is read or changed. The initial grant of 10
	 * covers enables made before a test adds its own quota.
	 */
	@BeforeAll
	public static void startWebApp() throws Exception {
		WebAppRunner.start();
		for (int i = 0; i < SETTINGS.length; i++) {
			// Reads the live value, with the program default as fallback, before it is overwritten
			// on the next line.
			before[i] = SearchGridUtil.getConfValue(SETTINGS[i][0], SETTINGS[i][1]);
			SearchGridUtil.updateSGConfValue(SETTINGS[i][0], SETTINGS[i][2]);
		}
		admin("action=increaseVectorEnableApiQuota&serviceName=cliq&count=10");
	}

	/**
	 * Restores even the settings the tests did not depend on, because every entry of SETTINGS was
	 * overwritten in startWebApp.
	 */
	@AfterAll
	public static void restoreSettings() throws Exception {
		for (int i = 0; i < SETTINGS.length; i++) {
			SearchGridUtil.updateSGConfValue(SETTINGS[i][0], before[i]);
		}
	}

	@Test
	public void vectorEnableTakesOneQuotaAndGivesTheVectorModules() throws Exception {
		// The quota is shared by the whole run. Every other test adds the quota its own enables
		// need, so JUnit's test order does not matter after this test zeroes it.
		FeatureQuotaUsageBean quota = (FeatureQuotaUsageBean) BeanUtil.lookup("FeatureQuotaUsageBean", "searchdb");
		quota.setAvailableQuota("cliq", 1, 0);
		String store = "1" + RUN;
		// With zero quota, the enable is refused and the error code 20003 is asserted.
		assertEquals(20003, new JSONObject(body(vectorEnable(store))).getJSONObject("response").getJSONObject("error").getInt("code"));

		admin("action=increaseVectorEnableApiQuota&serviceName=cliq&count=2");
		// The first enable after a grant of 2 reports successCode 2. Enabling the same store again
		// reports successCode 0, and the quota is then checked to show the repeat took none: 2
		// granted, 1 used, 1 left.
		assertEquals("{\"moduleList\":[\"1\"],\"successCode\":2}", body(vectorEnable(store)));
		assertEquals("{\"moduleList\":[\"1\"],\"successCode\":0}", body(vectorEnable(store)));
		assertEquals(1, quota.getAvailableQuota("cliq", 1));
		JSONObject summary = new JSONObject(body(WebAppRunner.request("1", "/admin/adminOperations?action=getVectorEnabledAccountsSummaryForService&serviceName=cliq", null)));
		// The summary must show the API enabled and at least one enabled account, which the enable
		// just above guarantees.
		assertTrue(summary.getBoolean("isApiEnabled") && summary.getJSONObject("totalAccountsEnabled").getInt("enabledAccounts") > 0, summary.toString());
	}

	/** The changes of two vector-enabled stores (documents of their own ids), sent together, are each indexed under their own store. */
	@Test
	public void embeddedDocumentsAreRankedByMeaningAndCombinedWithKeywords() throws Exception {
		// Both stores get the same three titles: store gets entity ids 1 to 3 (i + 1), and other
		// gets 11 to 13 (i + 11). The finance title is therefore 3 in one store and 13 in the
		// other.
		String store = "2" + RUN, other = "5" + RUN;
		admin("action=increaseVectorEnableApiQuota&serviceName=cliq&count=2");
		vectorEnable(store);
		vectorEnable(other);
		for (int i = 0; i < TITLES.length; i++) {
			for (String zid : new String[]{store, other}) {
				// Changes of the two stores are interleaved, so each store's index must pick out
				// only its own ZID.
				WebAppRunner.request("1", "/changecollector", "service=cliq&ZID=" + zid + "&MODULE_ID=1&ENTITY_ID=" + (zid.equals(store) ? i + 1 : i + 11) + "&CHANGE_TYPE=1&CHANGE_DATA="
						+ enc("{\"title\":\"" + TITLES[i] + "\"}"));
			}
		}
		// Waits until the finance title leads a pure vector search, then checks that scores fall
		// from the first to the last result.
		JSONArray vector = waitFor(store, 3, "3", "finance numbers");
		assertEquals("3", vector.getJSONObject(0).getString("ENTITY_ID"));
		assertTrue(vector.getJSONObject(0).getDouble("score") > vector.getJSONObject(vector.length() - 1).getDouble("score"), vector.toString());
		JSONArray others = waitFor(other, 3, "13", "finance numbers");
		// Neither store's results may contain the other store's ZID.
		assertTrue(!vector.toString().contains("\"ZID\":\"" + other + "\"") && !others.toString().contains("\"ZID\":\"" + store + "\""), others.toString());

		// Hybrid search with keyword "walrus", which only entity 1 contains, still ranks the
		// finance title first by meaning. Both the [K] and [V] markers must appear in the results.
		JSONArray hybrid = search(store, 4, "walrus", "finance numbers");
		assertEquals("3", hybrid.getJSONObject(0).getString("ENTITY_ID"));
		assertTrue(hybrid.toString().contains("[K]") && hybrid.toString().contains("[V]"), hybrid.toString());
	}

	@Test
	public void chunksAreValidatedAsTheirDocuments() throws Exception {
		String store = "88100001";
		admin("action=increaseVectorEnableApiQuota&serviceName=cliq&count=1");
		vectorEnable(store);
		// 8811 gets an attachment and an IDX_CONF for it, and both documents go in one bulkChgArr
		// request.
		JSONObject withFile = change(store, "8811", "standup notes", 0);
		withFile.getJSONObject("CHANGE_DATA").put("attachment", "minutes.txt").put("IDX_CONF", new JSONObject("{\"attachment\":{\"t\":5}}"));
		WebAppRunner.request("1", "/changecollector", "service=cliq&bulkChgArr=" + enc(new JSONArray().put(withFile)
				.put(change(store, "8812", "pay review", 0)).toString()));
		// This search runs with validation disabled, so waiting on 8812 only shows that the batch
		// was indexed.
		waitFor(store, 3, "8812", "pay review");
		// The text of 8811's attachment (cliq's server holds it) is found by keyword beside the vectors.
		assertEquals("8811", search(store, 0, "wombat", "pay review").getJSONObject(0).getString("ENTITY_ID"));
		// The same vector search without validation_disabled: the chunk 8811$$1 must remain and
		// every 8812 entry must be dropped.
		String reply = WebAppRunner.request("1", "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + store
				+ "&query=*:*&module_id=1&result_type=json&feature_type=3&vector_params=" + enc("{\"vectorField\":\"title_vector\",\"vectorStrQuery\":\"pay review\"}"), null);
		String found = new JSONObject(body(reply)).getJSONArray("results").toString();
		assertTrue(found.contains("\"ENTITY_ID\":\"8811$$1\"") && !found.contains("\"ENTITY_ID\":\"8812"), found);
	}

	@Test
	public void createVectorIndexSchedulesTheVectorDeltaServiceOnce() throws Exception {
		admin("action=increaseVectorEnableApiQuota&serviceName=cliq&count=1");
		// Store 3+RUN is not enabled through /vectorenable; the quota granted above is what this
		// action draws on.
		String request = "action=createVectorIndex&serviceName=cliq&storeName=3" + RUN + "&reindexType=VECTOR_INDEX&moduleId=";
		assertEquals("SUCCESS", new JSONObject(body(WebAppRunner.request("1", "/searchagentrequesthandler", request + "1"))).getString("status"));
		// A repeated request for the same store and module gives WARNING, and module 2 gives
		// FAILED. The vector field is declared on module 1.
		assertEquals("WARNING", new JSONObject(body(WebAppRunner.request("1", "/searchagentrequesthandler", request + "1"))).getString("status"));
		assertEquals("FAILED", new JSONObject(body(WebAppRunner.request("1", "/searchagentrequesthandler", request + "2"))).getString("status"));

		assertTrue(admin("action=addToParentVectorIndexMigration&serviceName=cliq&storeName=3" + RUN).contains("added in IndexMigrationInfo for Parent Vector reindex"));
	}

	@Test
	public void theDeltaServiceChunksSemanticallyAndKeepsItsRetentionPolicy() throws Exception {
		String store = "4" + RUN;
		// The default prompt for the semantic chunker is stored before chunking is enabled.
		admin("action=addNewPromptConfiguration&key=semantic-chunker-common-prompt&is_default=true&prompt=" + enc("Split the text into chunks."));
		assertTrue(admin("action=enableDeltaService&parentServiceName=cliq&deltaServiceName=cliqvector&storeName=" + store).startsWith("Successfully"));
		String chunking = "action=enableChunking&serviceName=cliqvector&storeName=" + store + "&moduleId=1&chunkerType=1&LLMType=0";
		assertEquals("Successfully enabled Chunking for the given storeName", admin(chunking));
		// Enabling chunking twice is refused on the second call, whose reply names the chunking as
		// SEMANTIC for chunkerType 1.
		assertTrue(admin(chunking).startsWith("SEMANTIC chunking is already enabled"));

		String text = TITLES[2] + " The marketing budget stays the same and hiring for the support team starts next month."
				+ " The office move is planned for the spring, and the new office is near the station.";
		// 41 is a long text with the current modified_time, so it is cut into chunks. 42 is short
		// and carries a fixed past time, far older than 41's, so the retention cleanup below can
		// remove it.
		JSONArray changes = new JSONArray().put(change(store, "41", text, System.currentTimeMillis())).put(change(store, "42", TITLES[1], 1577836800000L));
		WebAppRunner.request("1", "/changecollector", "service=cliq&bulkChgArr=" + enc(changes.toString()));
		// The office-move question must be answered first by the chunk 41$$2 of the delta service.
		// 42 appears under its plain id, without a chunk suffix.
		JSONArray found = waitFor(store, 3, "41$$2", "when is the office move");
		assertEquals("cliqvector", found.getJSONObject(0).getString("service"));
		assertTrue(found.toString().contains("\"ENTITY_ID\":\"42\""), found.toString());

		String policy = "action=changeDeltaIndexRetentionPolicyForModule&deltaServiceName=cliqvector&storeName=" + store + "&moduleId=1&retentionPolicyId=";
		// Setting policy 2 works once, and setting it again gives FAILURE. Id 9 is not configured,
		// and the module then goes back to policy 1 before the cleanup runs.
		assertEquals(2, new JSONObject(admin(policy + "2")).getInt("newRetentionPolicy"));
		assertEquals("FAILURE", new JSONObject(admin(policy + "2")).getString("status"));
		assertTrue(admin(policy + "9").contains("is not configured"));
		assertEquals(1, new JSONObject(admin(policy + "1")).getInt("newRetentionPolicy"));
		assertEquals("COMPLETED_CLEANUP", new JSONObject(admin("action=deleteFromDeltaIndexBasedOnCriteria&deltaServiceName=cliqvector&storeName=" + store)).getString("DELETION_STATUS"));
		// After the cleanup, 42 with its old modified_time must be gone from the vector results.
		assertTrue(search(store, 3, "*:*", "the cat on the mat").toString().contains("\"ENTITY_ID\":\"42\"") == false);
		assertTrue(body(WebAppRunner.request("1", "/admin/adminOperations?action=getAllConfiguredRetentionPolicies", null)).contains("max-docs-count : 1000"));
	}

	/** Store 6000 is searched with cliq's custom model (SETTINGS); cliq's other stores keep the configured model. */
	@Test
	public void aCustomModelStoreLeavesTheOtherStoresOnTheConfiguredModel() throws Exception {
		admin("action=increaseVectorEnableApiQuota&serviceName=cliq&count=1");
		vectorEnable("6000");
		search("6000", 3, "*:*", "finance numbers");
		// After a search on the custom-model store 6000, the configuration of module 1's
		// title_vector still names the default model, not the custom-words value set in SETTINGS.
		assertEquals("hashed-words", VectorizerUtil.getVectorizerConfig("cliq", "1", "title_vector").getModelName());
	}

	@Test
	public void aParentFileCutShortFailsTheDeltaServiceCopy() throws Exception {
		// The copy of a parent's file to its delta service takes the old entries with this; an entry
		// that ends early must fail the copy, not leave a file without it.
		byte[] data = new byte[8192];
		// Seeded random bytes barely compress, so the deflated entry stays near 8192 bytes and the
		// cut to 4096 falls inside its data.
		new Random(1).nextBytes(data);
		ByteArrayOutputStream parentFile = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(parentFile)) {
			zip.putNextEntry(new ZipEntry("title"));
			zip.write(data);
		}
		ZipInputStream cutShort = new ZipInputStream(new ByteArrayInputStream(Arrays.copyOf(parentFile.toByteArray(), 4096)));
		// Any RuntimeException from the copy passes; the target stream is discarded.
		assertThrows(RuntimeException.class, () -> DFSUtil.addOldFileEntries(new ZipOutputStream(new ByteArrayOutputStream()), cutShort, null));
	}

	/**
	 * Builds one change object in the shape that bulkChgArr takes; time becomes CHANGE_DATA's
	 * modified_time.
	 */
	private static JSONObject change(String store, String id, String title, long time) {
		return new JSONObject().put("ZID", store).put("MODULE_ID", "1").put("ENTITY_ID", id).put("CHANGE_TYPE", 1)
				.put("CHANGE_DATA", new JSONObject().put("title", title).put("modified_time", time));
	}

	/**
	 * Returns the raw reply; callers that parse it first pass it through body.
	 */
	private static String vectorEnable(String store) throws Exception {
		return WebAppRunner.request("1", "/vectorenable", "service_name=cliq&index_key=" + store);
	}

	/** Runs the ProcessChanges job until the search's first result is the expected document. */
	private static JSONArray waitFor(String store, int featureType, String firstId, String meaning) throws Exception {
		JSONArray results = new JSONArray();
		// At most 60 rounds of about 2 seconds each. The loop stops early once the results are
		// non-empty and their first ENTITY_ID equals firstId.
		for (int i = 0; i < 60 && (results.isEmpty() || !firstId.equals(results.getJSONObject(0).getString("ENTITY_ID"))); i++) {
			// Indexing is run by hand here; the batch delays in SETTINGS are 0, so each run picks
			// up pending changes.
			new ProcessChanges().execute(1L);
			Thread.sleep(2000);
			results = search(store, featureType, "*:*", meaning);
		}
		// If nothing was found after 60 rounds, reading index 0 of the empty array fails the test.
		assertEquals(firstId, results.getJSONObject(0).getString("ENTITY_ID"), results.toString());
		return results;
	}

	private static JSONArray search(String store, int featureType, String query, String meaning) throws Exception {
		// query is URL-encoded, while meaning is placed into the vector_params JSON unescaped
		// before that JSON is encoded.
		String reply = WebAppRunner.request("1", "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + store + "&query=" + enc(query)
				+ "&module_id=1&result_type=json&validation_disabled=true&feature_type=" + featureType + "&vector_params="
				+ enc("{\"vectorField\":\"title_vector\",\"vectorStrQuery\":\"" + meaning + "\"}"), null);
		// A reply without results yields an empty array, so waitFor can keep polling.
		return new JSONObject(body(reply)).optJSONArray("results", new JSONArray());
	}

	private static String admin(String form) throws Exception {
		return body(WebAppRunner.request("1", "/admin/adminOperations", form));
	}

	private static String body(String reply) {
		// Keeps everything after the first newline: "x\n{}" gives "{}". A reply without a newline
		// gives index -1 + 1 = 0, so it is returned whole.
		return reply.substring(reply.indexOf('\n') + 1);
	}

	/**
	 * Used for form values and query parameters, so JSON braces, quotes and spaces reach the
	 * servlets intact.
	 */
	private static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
