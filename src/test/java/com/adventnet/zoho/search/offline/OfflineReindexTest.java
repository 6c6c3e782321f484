package com.adventnet.zoho.search.offline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationTimer;
import com.adventnet.zoho.search.mgmt.TrashUtil;
import com.adventnet.zoho.search.scheduler.OfflineIndexStateScheduler;
import com.adventnet.zoho.search.scheduler.OfflineParserTimerTask;
import com.adventnet.zoho.search.scheduler.ProcessChanges;
import com.adventnet.zoho.search.scheduler.TrashedIndexDeleteScheduler;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The offline reindex of a store of the sample service cliq, in the started webapp: the reindex changes
 * go to the change collector, and the jobs run as their schedulers run them (ProcessChanges crawls and
 * indexes, OfflineParserTimerTask loads the reindex files for parsing, OfflineIndexStateScheduler hands
 * the parsed reindex to the index engine, which builds the new index and puts it in place of the old
 * one). Then the trash of an indexed store and its deletion by TrashedIndexDeleteScheduler, and the
 * inverse index switch, which needs the DR grid (off here). Settings as in ChangeToSearchTest, put back
 * afterwards.
 */
public class OfflineReindexTest {

	private static final String REINDEX_STORE = "77250001";
	private static final String TOKEN_STORE = "77250002";
	private static final String TRASH_STORE = "77250003";
	private static final String INVERSE_STORE = "77250004";

	/** Setting, the program's default, the value for this test. */
	private static final String[][] SETTINGS = {{"cliq-authorization-enabled", "true", "false"},
			{"cliq-lucene9-enabled-for-all-accounts", "false", "true"}, {"cliq-batch-delay", "60000", "0"}};

	private static final String[] before = new String[SETTINGS.length];

	@BeforeAll
	public static void startWebApp() throws Exception {
		WebAppRunner.start();
		for (int i = 0; i < SETTINGS.length; i++) {
			before[i] = SearchGridUtil.getConfValue(SETTINGS[i][0], SETTINGS[i][1]);
			SearchGridUtil.updateSGConfValue(SETTINGS[i][0], SETTINGS[i][2]);
		}
	}

	@AfterAll
	public static void cleanUp() throws Exception {
		for (int i = 0; i < SETTINGS.length; i++) {
			SearchGridUtil.updateSGConfValue(SETTINGS[i][0], before[i]);
		}
		for (String store : new String[]{REINDEX_STORE, TOKEN_STORE, TRASH_STORE, INVERSE_STORE}) {
			for (String table : new String[]{"OfflineProcessingState", "OfflineAuditTable", "OfflineStatsInfo", "OfflineIndexToken", "SearchTrashDetails", "InverseIndexMigrationDetails"}) {
				update("DELETE FROM " + table + " WHERE STORE_NAME = ?", store);
			}
			update("DELETE FROM CliqChangeCollector WHERE ZID = ?", store);
			update("DELETE FROM CliqIndexOperations WHERE STORE_NAME = ?", store);
			// A reindex stopped half way keeps the store's index operation lock.
			Lock.removeLock(SearchGridUtil.getIndexOperationsLockTableName("cliq"), SearchGridUtil.getIndexOperationsRedisLockTableName("cliq", "searchdb"), store);
		}
	}

	@Test
	public void reindexReplacesTheStoreIndexAndAnAppendWithATokenAddsToIt() throws Exception {
		String old = word("oldwalrus"), renewed = word("newwalrus"), appended = word("addwalrus");
		assertTrue(change(REINDEX_STORE, "1", "MODULE_ID=1&ENTITY_ID=1&CHANGE_DATA=" + enc("{\"title\":\"" + old + " notes\"}")).startsWith("200\n"));
		assertEquals(1, searchUntil(REINDEX_STORE, old, 1));

		// The service's full reindex: start, its documents (written to the DFS), end.
		assertTrue(change(REINDEX_STORE, "8", "MODULE_ID=-1&ENTITY_ID=-1&CHANGE_DATA=" + enc("{}")).startsWith("200\n"));
		assertTrue(change(REINDEX_STORE, "9", "MODULE_ID=1&reindexChange=" + enc(docs(REINDEX_STORE, renewed, 2, 3))).startsWith("200\n"));
		assertTrue(change(REINDEX_STORE, "10", "MODULE_ID=-1&ENTITY_ID=-1&CHANGE_DATA=" + enc("{\"changes_count\":2}")).startsWith("200\n"));
		// Group 7 of the admin page shows the account's reindex once the change collector's queue is crawled.
		JSONObject status = new JSONObject();
		for (int i = 0; i < 30 && !status.has("changesCount"); i++) {
			new ProcessChanges().execute(1L);
			Thread.sleep(500);
			status = new JSONObject(admin("action=offlineReindexAccountStatus&account=" + REINDEX_STORE)).getJSONObject("result");
		}
		assertEquals("cliq", status.getString("serviceName"), status.toString());
		assertEquals("2", status.getString("changesCount"));
		assertEquals("0", status.getString("failedState"));

		assertEquals(2, searchUntil(REINDEX_STORE, renewed, 2));
		assertEquals(0, search(REINDEX_STORE, old));
		// The offline row is cleared by the indexing thread after the rename that the search already sees.
		for (int i = 0; i < 30 && count("SELECT COUNT(*) FROM OfflineProcessingState WHERE STORE_NAME = ?", REINDEX_STORE) != 0; i++) {
			Thread.sleep(500);
		}
		assertEquals(0, count("SELECT COUNT(*) FROM OfflineProcessingState WHERE STORE_NAME = ?", REINDEX_STORE));

		// An append reindex with the store's token adds its document to the index.
		String token = token(REINDEX_STORE);
		assertTrue(change(REINDEX_STORE, "40", "MODULE_ID=1&ENTITY_ID=-1&CHANGE_DATA=" + enc("{\"OFFLINE_APPEND_INDEX_UUID\":\"" + token + "\"}")).startsWith("200\n"));
		assertTrue(change(REINDEX_STORE, "41", "MODULE_ID=1&OFFLINE_APPEND_INDEX_UUID=" + token + "&reindexChange=" + enc(docs(REINDEX_STORE, appended, 4))).startsWith("200\n"));
		assertTrue(change(REINDEX_STORE, "42", "MODULE_ID=1&ENTITY_ID=-1&CHANGE_DATA=" + enc("{\"OFFLINE_APPEND_INDEX_UUID\":\"" + token + "\",\"changes_count\":1}")).startsWith("200\n"));
		assertEquals(1, searchUntil(REINDEX_STORE, appended, 1));
		assertEquals(2, search(REINDEX_STORE, renewed));
	}

	@Test
	public void appendReindexChangesNeedAnUnusedTokenOfTheStore() throws Exception {
		String refused = change(TOKEN_STORE, "41", "MODULE_ID=1&OFFLINE_APPEND_INDEX_UUID=nosuchtoken&reindexChange=" + enc(docs(TOKEN_STORE, "x", 1)));
		assertTrue(refused.startsWith("500\n") && refused.contains("Invalid Offline Index Token"), refused);
		String token = token(TOKEN_STORE);
		// The end change uses the token up: a start with it is refused afterwards.
		assertTrue(change(TOKEN_STORE, "42", "MODULE_ID=1&ENTITY_ID=-1&CHANGE_DATA=" + enc("{\"OFFLINE_APPEND_INDEX_UUID\":\"" + token + "\"}")).startsWith("200\n"));
		refused = change(TOKEN_STORE, "40", "MODULE_ID=1&ENTITY_ID=-1&CHANGE_DATA=" + enc("{\"OFFLINE_APPEND_INDEX_UUID\":\"" + token + "\"}"));
		assertTrue(refused.startsWith("500\n") && refused.contains("already reserved"), refused);
	}

	@Test
	public void aTrashedIndexIsRenamedAndThenDeletedByTheScheduler() throws Exception {
		String word = word("trashwalrus");
		assertTrue(change(TRASH_STORE, "1", "MODULE_ID=1&ENTITY_ID=1&CHANGE_DATA=" + enc("{\"title\":\"" + word + "\"}")).startsWith("200\n"));
		long indexed = System.currentTimeMillis();
		assertEquals(1, searchUntil(TRASH_STORE, word, 1));
		// A block made in the last 30 s is not trashed.
		Thread.sleep(Math.max(0, 31000 - (System.currentTimeMillis() - indexed)));
		assertTrue(change(TRASH_STORE, "17", "MODULE_ID=-1&ENTITY_ID=-1&CHANGE_DATA=" + enc("{}")).startsWith("200\n"));
		for (int i = 0; i < 60 && count("SELECT COUNT(*) FROM SearchTrashDetails WHERE STORE_NAME = ?", TRASH_STORE) == 0; i++) {
			new ProcessChanges().execute(1L);
			Thread.sleep(1000);
		}
		String trashedPath = TrashUtil.getTrashedDFSDirectory(count("SELECT TRASH_TIME FROM SearchTrashDetails WHERE STORE_NAME = ? AND TRASH_TYPE = 2", TRASH_STORE), "cliq", TRASH_STORE, 2);
		assertEquals(1, DFSUtil.getChunkList(2, "cliq", TRASH_STORE, trashedPath, false).size());
		assertEquals(0, search(TRASH_STORE, word));

		String period = SearchGridUtil.getConfValue("trash-scheduler-time-period-to-delete", "24");
		try {
			SearchGridUtil.updateSGConfValue("trash-scheduler-time-period-to-delete", "0");
			new TrashedIndexDeleteScheduler().execute(1L);
		} finally {
			SearchGridUtil.updateSGConfValue("trash-scheduler-time-period-to-delete", period);
		}
		assertEquals(0, count("SELECT COUNT(*) FROM SearchTrashDetails WHERE STORE_NAME = ?", TRASH_STORE));
		assertEquals(0, DFSUtil.getChunkList(2, "cliq", TRASH_STORE, trashedPath, false).size());
	}

	@Test
	public void inverseIndexingNeedsTheDRGridSoAScheduledSwitchFails() throws Exception {
		try {
			SearchGridUtil.addStoreNameDetails(INVERSE_STORE, "cliq", System.currentTimeMillis());
			JSONObject refused = new JSONObject(admin("action=enableInverseIndexing&service=cliq&storename=" + INVERSE_STORE + "&reason=test"));
			assertEquals(-2, refused.getInt("response_code"));
			assertTrue(refused.getJSONArray("error_list").toList().contains("Warning !!! DR is in disabled state"), refused.toString());

			// A switch scheduled (as the enable schedules it with DR on) three minutes ago: the timer hands it
			// to the event queue, whose lag catch-up finds DR off and marks the switch failed.
			update("INSERT INTO InverseIndexMigrationDetails (STORE_NAME, SERVICE_NAME, REASON, INVERSE_INDEX_MIGRATION_STATUS, LAST_ACTIVITY_TIME, FAILED_RETRY_COUNT, TRIGGERED_BY)"
					+ " VALUES (?, 'cliq', 'test', 1, ?, 0, 'admin')", INVERSE_STORE, System.currentTimeMillis() - 180000);
			new InverseIndexMigrationTimer().run();
			for (int i = 0; i < 20 && count("SELECT INVERSE_INDEX_MIGRATION_STATUS FROM InverseIndexMigrationDetails WHERE STORE_NAME = ?", INVERSE_STORE) == 1; i++) {
				Thread.sleep(500);
			}
			assertEquals(-5, count("SELECT INVERSE_INDEX_MIGRATION_STATUS FROM InverseIndexMigrationDetails WHERE STORE_NAME = ?", INVERSE_STORE));
			String details = WebAppRunner.request("1", "/admin/adminOperations?action=getInverseIndexDetails", null);
			assertTrue(new JSONObject(details.substring(4)).getJSONObject("result").getJSONArray("InverseIndexMigrationFailuresInfo").toString().contains(INVERSE_STORE), details);
		} finally {
			IndexUtil.cleanupStorenameDetails("cliq", INVERSE_STORE, 0);
		}
	}

	/** Posts a change of the store to the change collector as the service does. */
	private static String change(String store, String changeType, String params) throws Exception {
		return WebAppRunner.request("1", "/changecollector", "service=cliq&ZID=" + store + "&CHANGE_TYPE=" + changeType + "&" + params);
	}

	/** The append-index token that the service asks for. */
	private static String token(String store) throws Exception {
		return new JSONObject(WebAppRunner.request("1", "/appendindextoken?service_name=cliq&store_name=" + store, null).substring(4)).getString("OFFLINE_APPEND_INDEX_UUID");
	}

	private static String admin(String params) throws Exception {
		String reply = WebAppRunner.request("1", "/admin/adminOperations", params);
		return reply.substring(reply.indexOf('\n') + 1);
	}

	/** The reindex documents of module 1, one a line in the DFS file, titled with the word. */
	private static String docs(String store, String word, int... ids) {
		StringBuilder docs = new StringBuilder("[");
		for (int id : ids) {
			docs.append(docs.length() > 1 ? "," : "").append(new JSONObject().put("ZID", store).put("MODULE_ID", "1").put("ENTITY_ID", "" + id)
					.put("CHANGE_DATA", new JSONObject().put("title", word + " reindexed " + id)));
		}
		return docs.append(']').toString();
	}

	/** A word of this run only (letters for the digits of the time). */
	private static String word(String prefix) {
		StringBuilder word = new StringBuilder(prefix);
		for (char digit : Long.toString(System.nanoTime()).toCharArray()) {
			word.append((char) ('a' + digit - '0'));
		}
		return word.toString();
	}

	private static int search(String store, String word) throws Exception {
		String reply = WebAppRunner.request("1", "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + store + "&query=" + word
				+ "&result_type=json&validation_disabled=true", null);
		return new JSONObject(reply.substring(reply.indexOf('\n') + 1)).optInt("res_count");
	}

	/** Runs the jobs of the change collector's queue and of the offline stages until the search finds the count. */
	private static int searchUntil(String store, String word, int expected) throws Exception {
		for (int i = 0; i < 60 && search(store, word) != expected; i++) {
			new ProcessChanges().execute(1L);
			new OfflineParserTimerTask().run();
			new OfflineIndexStateScheduler().execute(1L);
			Thread.sleep(1000);
		}
		return search(store, word);
	}

	private static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static void update(String sql, Object... values) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}

	/** The first column of the first row as a number, 0 when there is no row. */
	private static long count(String sql, Object... values) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			try (ResultSet resultSet = statement.executeQuery()) {
				return resultSet.next() ? resultSet.getLong(1) : 0;
			}
		}
	}
}
