/*
 * Runs scheduler jobs and timer tasks one at a time against rows and settings that each test seeds
 * itself, then checks the run's effect through the database, Redis or the mail folder. All of them
 * depend on the webapp started once before any test, and they share two JDBC helpers: update runs
 * a statement and count reads the first column of the first row. Seeded rows use a store name of
 * their own, so one test's rows never match another's queries. Most tests undo their rows and
 * settings in a finally block, so a failed assertion still leaves the shared database as it was.
 */
package com.adventnet.zoho.search.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.bean.SeparateIndexBean;
import com.adventnet.zoho.search.index.IndexBeanImpl;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.parser.OCRProcessor;
import com.adventnet.zoho.search.util.AppResourcesProperties;
import com.adventnet.zoho.search.util.BlockTransferUtil;
import com.adventnet.zoho.search.util.DataNodeCircuitBreaker;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil.FrameWorkGroups;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SGConfUpdateTimerTask;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The task-engine jobs and timer tasks, one group of them a test, each run
 * once in the started webapp as its scheduler runs it (execute(jobId), run()), on rows of its own
 * store names, with an effect of the run checked. ProcessChanges is run end to end by
 * changecollector.ChangeToSearchTest.
 */
public class SchedulerJobsTest {

	/**
	 * The job id passed to every execute call; no test reads it back.
	 */
	private static final long JOB_ID = 1L;

	@BeforeAll
	public static void startWebApp() throws Exception {
		// Every test below calls into the running webapp, so this has to run once before any of
		// them.
		WebAppRunner.start();
	}

	@Test
	public void queueProcessingSchedulerDrainsAnOldQueueAccount() throws Exception {
		String store = "jobsoldqueue";
		try {
			// The row starts at PROCESS_STATE 1 in scope searchdb, with CHANGE_ID -1.
			update("INSERT INTO OldQueueLockTable (SERVICE_NAME, STORE_NAME, SCOPE_NAME, PROCESS_STATE, CHANGE_ID) VALUES ('cliq', ?, 'searchdb', 1, -1)", store);
			new QueueProcessingScheduler().execute(JOB_ID);
			// The scheduler takes two passes: the first is expected to move the state from 1 to 2,
			// and only the second removes the row.
			assertEquals(2, count("SELECT PROCESS_STATE FROM OldQueueLockTable WHERE STORE_NAME = ?", store));
			new QueueProcessingScheduler().execute(JOB_ID);
			assertEquals(0, count("SELECT COUNT(*) FROM OldQueueLockTable WHERE STORE_NAME = ?", store));
		} finally {
			// Also removes the row when an assertion fails before the second pass.
			update("DELETE FROM OldQueueLockTable WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void offlineIndexStateSchedulerMovesUnparsedReindexesToIndexing() throws Exception {
		String store = "jobsoffline";
		try {
			for (String module : new String[]{"1", "2"}) {
				// One row per module, both in PROCESSING_STATE 4 with CHANGE_TYPE 8; the check
				// afterwards expects both in state 3, so the count is 2.
				update("INSERT INTO OfflineProcessingState (SERVICE_NAME, STORE_NAME, PROCESSING_STATE, FAILED_STATE, MODULE_ID, CHANGE_TYPE, CHANGE_ID, SPECIAL_CHANGE_ID)"
						+ " VALUES ('cliq', ?, 4, 0, ?, 8, -1, -1)", store, module);
			}
			new OfflineIndexStateScheduler().execute(JOB_ID);
			assertEquals(2, count("SELECT COUNT(*) FROM OfflineProcessingState WHERE STORE_NAME = ? AND PROCESSING_STATE = 3", store));
		} finally {
			update("DELETE FROM OfflineProcessingState WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void overloadedAccountIsFoundAndThenIndexedByTheTimer() throws Exception {
		String store = "jobsoverload";
		try {
			// Forces cliq and this store name into overload without real load on the account.
			SearchGridUtil.updateSGConfValue("force-index-overload-enabled-service", "cliq");
			SearchGridUtil.updateSGConfValue("force-index-overload-storenames", store);
			new ProcessOverloadedIndexChanges().execute(JOB_ID);
			assertTrue(OffloadAccountsInfo.isAccountGotOverloaded("cliq", store));
			// The service setting is cleared before the timer runs; after the run the account is
			// expected to no longer be marked overloaded.
			SearchGridUtil.updateSGConfValue("force-index-overload-enabled-service", "");
			new OverloadIndexTimerTask().run();
			assertFalse(OffloadAccountsInfo.isAccountGotOverloaded("cliq", store));
		} finally {
			SearchGridUtil.updateSGConfValue("force-index-overload-enabled-service", "");
			// The overload marking is held as an OffloadAccountsInfo row, so deleting that row
			// undoes it.
			update("DELETE FROM OffloadAccountsInfo WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void offloadedInverseStoreIsUnlockedInTheSeparateScopeAfterItsEndOfChange() throws Exception {
		String store = "jobsoffloadinverse";
		// Names the separate scope's database so its CliqIndexOperations table can be queried from
		// this connection with a backtick-quoted prefix.
		String separateDB = RelationalAPI.getDatabaseName(OffloadAccountsInfo.SEPARATEDB);
		// The store's lock in the separate scope, once cliq's locks are kept per queue.
		String lockTable = "cliq_" + OffloadAccountsInfo.SEPARATEDB + "_indexoperation_lock_table";
		try {
			SearchGridUtil.updateSGConfValue("is-index-stage-offload-enabled-for-cliq", "true");
			SearchGridUtil.updateSGConfValue("cliq-queue-specific-lock-enabled", "true");
			SearchGridUtil.updateSGConfValue("cliq-batch-delay", "0");
			// Registers the store as an inverse store before the offload row and the EOC are
			// written.
			InverseIndexMigrationUtil.addFromInverseStoreNameDetails(store, "cliq", "test", "test");
			// The offload stage has moved the store's changes to the separate queue, ends them with an EOC and
			// wakes the offload engine.
			update("INSERT INTO OffloadAccountsInfo (SERVICE_NAME, STORE_NAME, PROCESS_STATE, STATUS, CHANGE_COUNT) VALUES ('cliq', ?, 2, ?, 1)",
					store, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_CHANGES_MIGRATED.ordinal());
			((SeparateIndexBean) BeanUtil.lookup("SeparateIndexBean", OffloadAccountsInfo.SEPARATEDB))
					.insertEOC("cliq", store, count("SELECT ID FROM OffloadAccountsInfo WHERE STORE_NAME = ?", store));
			// Polls once a second for up to 60 seconds. The loop stops early only when both the
			// offload row is gone and the separate-scope lock is released, because the engine does
			// these as separate steps.
			for (int i = 0; i < 60 && (count("SELECT COUNT(*) FROM OffloadAccountsInfo WHERE STORE_NAME = ?", store) > 0
					|| RedisLock.getRedisValue(lockTable, store) != null); i++) {
				Thread.sleep(1000);
			}
			// Nothing of the store may be left in the separate scope's index operations.
			assertEquals(0, count("SELECT COUNT(*) FROM `" + separateDB + "`.CliqIndexOperations WHERE STORE_NAME = ?", store));
			assertEquals(0, count("SELECT COUNT(*) FROM OffloadAccountsInfo WHERE STORE_NAME = ?", store));
			assertNull(RedisLock.getRedisValue(lockTable, store));
		} finally {
			// These three settings go back to fixed values, not to values read before the test.
			SearchGridUtil.updateSGConfValue("is-index-stage-offload-enabled-for-cliq", "false");
			SearchGridUtil.updateSGConfValue("cliq-queue-specific-lock-enabled", "false");
			SearchGridUtil.updateSGConfValue("cliq-batch-delay", "60000");
			InverseIndexMigrationUtil.removeFromInverseStoreNameDetails(store, "cliq");
			// Frees the lock in case the engine never released it within the wait.
			RedisLock.removeLock(lockTable, store);
			update("DELETE FROM OffloadAccountsInfo WHERE STORE_NAME = ?", store);
			update("DELETE FROM `" + separateDB + "`.CliqIndexOperations WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void processFailedRowsQueuesAFailedDeleteAgain() throws Exception {
		String store = "jobsfailed";
		try {
			// A failed delete (CHANGE_TYPE 3, ERROR_CODE '65') that has not yet been handled
			// (FAIL_PROCESSED 0).
			update("INSERT INTO CliqFailedRows (CHANGE_ID, ZID, ENTITY_ID, MODULE_ID, CHANGE_TYPE, FAIL_PROCESSED, ERROR_CODE) VALUES (990001, ?, '61', '1', 3, 0, '65')", store);
			// The failed row is expected to disappear and the delete to come back as one change.
			// That change is counted as the sum of two subqueries, so it is 1 whether it still
			// waits in the collector (1 + 0) or has already been crawled (0 + 1).
			new ProcessFailedRows().execute(JOB_ID);
			assertEquals(0, count("SELECT COUNT(*) FROM CliqFailedRows WHERE ZID = ?", store));
			// The delete is queued again (and may already be crawled into the index operations).
			assertEquals(1, count("SELECT (SELECT COUNT(*) FROM CliqChangeCollector WHERE ZID = ? AND ENTITY_ID = '61' AND CHANGE_TYPE = 3)"
					+ " + (SELECT COUNT(*) FROM CliqIndexOperations WHERE STORE_NAME = ?)", store, store));
		} finally {
			// The row can end up in any of these three tables, so all three are cleared.
			update("DELETE FROM CliqFailedRows WHERE ZID = ?", store);
			update("DELETE FROM CliqChangeCollector WHERE ZID = ?", store);
			update("DELETE FROM CliqIndexOperations WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void aStoreWhoseIndexingFailedIsQueuedAgainUnderItsName() throws Exception {
		String store = "jobsindexfailed";
		try {
			// Reset to 3 in the finally block.
			SearchGridUtil.updateSGConfValue("request-full-change-max-retries", "0");
			// The registry hands out the bean behind its interface, which does not name this method.
			IndexBeanImpl indexBean = new IndexBeanImpl();
			// The ld_id is the module id, an underscore and the store name. The check and the
			// clean-up look rows up by ENTITY_ID equal to the store name, the part after "1_", and
			// the store is also passed as the store argument.
			indexBean.addToFailedRowsForDFS(new JSONObject().put("ld_id", "1_" + store).put("module_id", "1").put("CHANGE_DATA", new JSONObject()), store, "cliq", "1", -1L, "55");
			new ProcessFailedRows().execute(JOB_ID);
			assertEquals(1, count("SELECT (SELECT COUNT(*) FROM CliqChangeCollector WHERE ZID = ? AND ENTITY_ID = ? AND CHANGE_TYPE = 3)"
					+ " + (SELECT COUNT(*) FROM CliqIndexOperations WHERE STORE_NAME = ?)", store, store, store));
		} finally {
			SearchGridUtil.updateSGConfValue("request-full-change-max-retries", "3");
			// Cleared by ENTITY_ID, because that is the column the check above matched on.
			update("DELETE FROM CliqFailedRows WHERE ENTITY_ID = ?", store);
			update("DELETE FROM CliqChangeCollector WHERE ENTITY_ID = ?", store);
			update("DELETE FROM CliqIndexOperations WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void retryIndexingSchedulerClearsOnlyExpiredMigrationLocks() throws Exception {
		long now = System.currentTimeMillis();
		try {
			// A lock value is a time in milliseconds. This one is 600000 ms (ten minutes) old and
			// is expected to be cleared; the next, stamped now, is expected to survive.
			RedisLock.insertLock("migrationoperation_lock_table", "jobsexpiredlock", "" + (now - 600000));
			RedisLock.insertLock("migrationoperation_lock_table", "jobsheldlock", "" + now);
			new RetryIndexingScheduler().execute(JOB_ID);
			assertNull(RedisLock.getRedisValue("migrationoperation_lock_table", "jobsexpiredlock"));
			assertEquals("" + now, RedisLock.getRedisValue("migrationoperation_lock_table", "jobsheldlock"));
		} finally {
			// Takes both keys at once and removes whichever is still there.
			RedisLock.removeLock("migrationoperation_lock_table", "jobsexpiredlock", "jobsheldlock");
		}
	}

	@Test
	public void openDataNodeCircuitIsPulledIntoMemoryAndClearedByTheCleanUp() throws Exception {
		String node = "jobs-datanode:1";
		try {
			// The breaker is switched on and the node's failure time is written to the shared
			// Redis hash, as a node reporting it would.
			SearchGridUtil.updateSGConfValue("is-datanode-circuit-break-model-enabled", "true");
			FrameworkRedisUtil.setValueInHash(FrameWorkGroups.DATANODE_FAILURE, "failed_datanodes", node, "" + System.currentTimeMillis());
			// The timer copies the Redis hash into the in-memory list that getFailedDataNodes
			// reads.
			new DFSInfoUpdateTimerTask().run();
			assertTrue(DataNodeCircuitBreaker.getFailedDataNodes().contains(node));
			// The in-memory list is checked only after a second timer run, because the clean-up
			// acts on the stored entries and the list changes only when the timer reloads them.
			new CircuitBreakerMetaCleanUpScheduler().execute(JOB_ID);
			new DFSInfoUpdateTimerTask().run();
			assertFalse(DataNodeCircuitBreaker.getFailedDataNodes().contains(node));
		} finally {
			// Removes the hash entry if the clean-up left it.
			FrameworkRedisUtil.delValueInHash(FrameWorkGroups.DATANODE_FAILURE, "failed_datanodes", node);
			SearchGridUtil.updateSGConfValue("is-datanode-circuit-break-model-enabled", "false");
		}
	}

	@Test
	public void failedIndexAuditMailsTheRepeatedlyFailedStore() throws Exception {
		String store = "jobsaudited";
		// A snapshot of the file names already in the mail folder, taken before the job runs, so
		// only mails written by this run count. It is empty when the folder does not exist yet.
		File mailFolder = new File(ServerUtil.getServerHomeURL(), "mail");
		Set<String> before = new HashSet<>(Arrays.asList(mailFolder.exists() ? mailFolder.list() : new String[0]));
		try {
			// A store that failed 3 times with error '65', stamped now.
			update("INSERT INTO RetryIndexLockDetails (ID, ERROR_CODE, ERROR_TIME, COUNTER, SERVICE_NAME) VALUES (?, '65', ?, 3, 'cliq')", store, System.currentTimeMillis());
			// Deleting the key first means the non-null check after the run can pass only if this
			// run wrote it.
			FrameworkRedisUtil.deleteKey(FrameWorkGroups.CONFIG, "accounts-failed-notified-previously-at");
			new FailedIndexAuditScheduler().execute(JOB_ID);
			boolean mailed = false;
			for (String name : mailFolder.list()) {
				String mail = new String(Files.readAllBytes(new File(mailFolder, name).toPath()), StandardCharsets.UTF_8);
				// A file counts only if it is new, names the store and is addressed to the
				// configured error-notify address; |= keeps a match once found.
				mailed |= !before.contains(name) && mail.contains(store) && mail.contains(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"));
			}
			assertTrue(mailed);
			assertTrue(FrameworkRedisUtil.getValue(FrameWorkGroups.CONFIG, "accounts-failed-notified-previously-at") != null);
		} finally {
			update("DELETE FROM RetryIndexLockDetails WHERE ID = ?", store);
		}
	}

	@Test
	public void failedIndexAuditMailsTheOfflineStoreWhoseEndChangeCameFirst() throws Exception {
		String store = "jobsofflineendfirst";
		File mailFolder = new File(ServerUtil.getServerHomeURL(), "mail");
		Set<String> before = new HashSet<>(Arrays.asList(mailFolder.exists() ? mailFolder.list() : new String[0]));
		try {
			// An offline row at PROCESSING_STATE 1 with FAILED_STATE 3, stamped now.
			update("INSERT INTO OfflineProcessingState (SERVICE_NAME, STORE_NAME, PROCESSING_STATE, FAILED_STATE, MODULE_ID, CHANGE_TIME) VALUES ('cliq', ?, 1, 3, '1', ?)", store, System.currentTimeMillis());
			// Deleted for the same reason as in the test above, though this test does not check it
			// afterwards.
			FrameworkRedisUtil.deleteKey(FrameWorkGroups.CONFIG, "accounts-failed-notified-previously-at");
			new FailedIndexAuditScheduler().execute(JOB_ID);
			boolean mailed = false;
			for (String name : mailFolder.list()) {
				mailed |= !before.contains(name) && new String(Files.readAllBytes(new File(mailFolder, name).toPath()), StandardCharsets.UTF_8).contains(store);
			}
			assertTrue(mailed);
		} finally {
			update("DELETE FROM OfflineProcessingState WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void queueServerAuditMailsAQueueServerWhoseConnectionTimesOut() throws Exception {
		File mailFolder = new File(ServerUtil.getServerHomeURL(), "mail");
		Set<String> before = new HashSet<>(Arrays.asList(mailFolder.exists() ? mailFolder.list() : new String[0]));
		// AppResourcesProperties keeps its settings in a static Properties field. Reading it
		// through reflection with get(null) lets the test set QUEUESERVER_URL in the running
		// process.
		Field field = AppResourcesProperties.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(null);
		List<Socket> queued = new ArrayList<>();
		// A server that never accepts: once its backlog of 1 is full, a further connect times out.
		try (ServerSocket queueServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String address = "http://127.0.0.1:" + queueServer.getLocalPort();
			try {
				// At most five connects of 500 ms each. Once the backlog is full, a connect times
				// out and the catch ends the loop; if none times out, all five simply stay queued.
				for (int i = 0; i < 5; i++) {
					Socket socket = new Socket();
					// The socket is kept before connecting, so the finally block also closes one
					// whose connect timed out.
					queued.add(socket);
					socket.connect(queueServer.getLocalSocketAddress(), 500);
				}
			} catch (SocketTimeoutException full) {
			}
			settings.setProperty("QUEUESERVER_URL", address);
			SearchGridUtil.updateSGConfValue(SearchGridUtil.enableQueueServerAuditInMain, "true");
			new QueueServerScheduler().execute(JOB_ID);
			boolean mailed = false;
			for (String name : mailFolder.list()) {
				// The mail has to name the exact address after "queue server not responding ( ".
				mailed |= !before.contains(name) && new String(Files.readAllBytes(new File(mailFolder, name).toPath()), StandardCharsets.UTF_8).contains("queue server not responding ( " + address);
			}
			assertTrue(mailed);
		} finally {
			SearchGridUtil.updateSGConfValue(SearchGridUtil.enableQueueServerAuditInMain, "false");
			settings.remove("QUEUESERVER_URL");
			// Closing the queued sockets releases the backlog slots.
			for (Socket socket : queued) {
				socket.close();
			}
		}
	}

	@Test
	public void inactiveAccountsLoaderMarksAStoreIdleForMonths() throws Exception {
		String store = "jobsidle";
		try {
			// Only this test's service is enabled for loading, and the pause between batches is 0.
			SearchMigrationUtil.updateConfValue("inactive-account-load-enabled-services", "jobsidleservice");
			SearchMigrationUtil.updateConfValue("inactive-per-batch-load-sleep", "0");
			// A MODIFIED_TIME of 1000 ms after the epoch makes the store idle far longer than any
			// month threshold.
			update("INSERT INTO DFSIndexStoreNameDetails (STORE_NAME, SERVICE_NAME, MODIFIED_TIME, IS_INACTIVE_ACCOUNT) VALUES (?, 'jobsidleservice', 1000, 0)", store);
			new InactiveAccountsLoaderScheduler().execute(JOB_ID);
			assertEquals(1, count("SELECT IS_INACTIVE_ACCOUNT FROM DFSIndexStoreNameDetails WHERE STORE_NAME = ?", store));
			assertEquals(1, count("SELECT COUNT(*) FROM InactiveAccountsInfo WHERE STORE_NAME = ? AND SERVICE_NAME = 'jobsidleservice'", store));
		} finally {
			SearchMigrationUtil.updateConfValue("inactive-account-load-enabled-services", "");
			update("DELETE FROM DFSIndexStoreNameDetails WHERE STORE_NAME = ?", store);
			update("DELETE FROM InactiveAccountsInfo WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void indexMigrationSchedulerDeletesAccountsCompletedDaysAgo() throws Exception {
		String store = "jobsmigrated";
		long now = System.currentTimeMillis();
		try {
			// Both modules are completed (PROCESSING_STATE 4). Module 1 was modified 2 × 86400000
			// ms (two days) ago and module 2 now, so only module 1 is expected to be deleted.
			String insert = "INSERT INTO IndexMigrationInfo (SERVICE_NAME, PARENT_SERVICE, STORE_NAME, MODULE_ID, PROCESSING_STATE, MODIFIED_TIME, JOB_ID, FEATURE_TYPE)"
					+ " VALUES ('jobsdelta', 'cliq', ?, ?, 4, ?, 'job', 0)";
			update(insert, store, "1", now - 2 * 86400000L);
			update(insert, store, "2", now);
			new IndexMigrationScheduler().execute(JOB_ID);
			assertEquals(0, count("SELECT COUNT(*) FROM IndexMigrationInfo WHERE STORE_NAME = ? AND MODULE_ID = '1'", store));
			assertEquals(1, count("SELECT COUNT(*) FROM IndexMigrationInfo WHERE STORE_NAME = ? AND MODULE_ID = '2'", store));
		} finally {
			update("DELETE FROM IndexMigrationInfo WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void oldDataCleanupDeletesOnlyUnusedReindexTokensOlderThanTwoHours() throws Exception {
		String store = "jobstokens";
		try {
			// Tokens are made through the bean in scope searchdb, so they get the bean's own
			// created times.
			OfflineIndexTokenMgmtBean tokens = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
			String stale = tokens.createReindexToken("cliq", store);
			String fresh = tokens.createReindexToken("cliq", store);
			// Moves only the stale token back 10800000 ms, that is three hours, past the two-hour
			// limit.
			update("UPDATE OfflineIndexToken SET CREATED_TIME = CREATED_TIME - 10800000 WHERE UUID_TOKEN = ?", stale);
			new OldDataCleanupScheduler().execute(JOB_ID);
			assertEquals(0, count("SELECT COUNT(*) FROM OfflineIndexToken WHERE UUID_TOKEN = ?", stale));
			assertEquals(1, count("SELECT COUNT(*) FROM OfflineIndexToken WHERE UUID_TOKEN = ?", fresh));
		} finally {
			// Removes both tokens by store, whichever of them survived.
			update("DELETE FROM OfflineIndexToken WHERE STORE_NAME = ?", store);
		}
	}

	@Test
	public void sgConfUpdateTimerLoadsASettingChangedByAnotherServer() throws Exception {
		String prop = "jobs-timer-setting";
		try {
			// Written straight to the table, not through updateSGConfValue, so this server learns
			// of it only the way it would learn of another server's change.
			update("INSERT INTO SGConfiguration (PROP_NAME, PROP_VAL, DEFAULT_VAL, IS_EDITABLE) VALUES (?, 'changed', 'changed', 1)", prop);
			// A fresh nanoTime value, so the stored version differs from the one the timer last
			// saw.
			FrameworkRedisUtil.setValue(FrameWorkGroups.CONFIG, "sgConfVersion", "" + System.nanoTime());
			new SGConfUpdateTimerTask().run();
			// The default "unset" is returned only if the timer did not load the row.
			assertEquals("changed", SearchGridUtil.getConfValue(prop, "unset"));
		} finally {
			update("DELETE FROM SGConfiguration WHERE PROP_NAME = ?", prop);
		}
	}

	@Test
	public void anImageWhoseTextRecognitionFailsIsKeptAsAFailedRow() throws Exception {
		String store = "jobsocr";
		try {
			// Without its change data the document's image cannot be fetched for recognition.
			new OCRProcessor(OCRFileInfo.OCRImageInfo.newBuilder().setServiceName("cliq").setStoreName(store).setDocId("71").setModuleId("1")
					.addData(OCRFileInfo.MapEntry.newBuilder().setKey("ZID").setValue(store)).addData(OCRFileInfo.MapEntry.newBuilder().setKey("MODULE_ID").setValue("1"))
					.addData(OCRFileInfo.MapEntry.newBuilder().setKey("ENTITY_ID").setValue("71")).build()).processFile();
			assertEquals(1, count("SELECT COUNT(*) FROM CliqFailedRows WHERE ZID = ? AND ENTITY_ID = '71' AND ERROR_CODE = '25'", store));
		} finally {
			update("DELETE FROM CliqFailedRows WHERE ZID = ?", store);
		}
	}

	@Test
	public void balancingTimerRunsATriggeredBalancingOnce() throws Exception {
		// No finally block: the timer itself is expected to set both the triggered key and the
		// interrupted key back to "false". The "unset" default tells an absent key apart from one
		// set to "false".
		SearchMigrationUtil.updateConfValue(BlockTransferUtil.getTriggeredKey(true), "true");
		new BalancingInitiatingTimerTask().run();
		assertEquals("false", SearchMigrationUtil.getConfValue(BlockTransferUtil.getTriggeredKey(true), "unset"));
		assertEquals("false", SearchMigrationUtil.getConfValue(BlockTransferUtil.getInterruptedKey(true), "unset"));
	}

	/**
	 * Returns the affected row count; no caller in this class uses it.
	 */
	private static int update(String sql, Object... values) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			return statement.executeUpdate();
		}
	}

	/** The first column of the first row as a number, 0 when there is no row. */
	private static long count(String sql, Object... values) throws Exception {
		// Also used to read single values such as PROCESS_STATE, IS_INACTIVE_ACCOUNT and the
		// offload row's ID, not only COUNT(*) results.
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
