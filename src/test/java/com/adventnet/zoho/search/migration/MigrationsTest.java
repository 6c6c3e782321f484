/*
 * Most tests load one store into the migration table through the admin page, trigger its migration
 * type and run MigrationTriggerTimerTask in the test thread. migrate then polls the store's STATUS
 * in SearchMigrations until it is final, and the test checks the store's blocks and how many
 * documents search finds. Every store name is a five-digit prefix followed by RUN, and indexStores
 * gives every store three documents before any test runs. cleanUp waits for triggered types to
 * end, deletes the indexes and removes every row matching the run's store pattern, then restores
 * the settings. Tests that reuse a type wait first until it is no longer triggered.
 */
package com.adventnet.zoho.search.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.scheduler.BalancingInitiatingTimerTask;
import com.adventnet.zoho.search.scheduler.MigrationTriggerTimerTask;
import com.adventnet.zoho.search.scheduler.ProcessChanges;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin page's index migrations on stores of the sample service cliq, indexed as ChangeToSearchTest
 * does (one document a commit, so each index starts with three segments): each store is loaded into the
 * migration table (loadMigrationData), triggered (migration, reqType 22) and run by MigrationTriggerTimerTask
 * as the timer runs it; the DR validation, which the admin page does not offer, is started by
 * IndexMigrationUtil.addMigrationJob as the timer starts the others. The admin page's direct split
 * (splitIndex), sharding (indexSharding) and Lucene upgrade schedule run on stores of their own. The DFS here
 * is one data node with the main (NN_Search) and DR (NNRSB1) clusters in one folder.
 */
public class MigrationsTest {

	/**
	 * All admin requests go to this page; post and get strip the status line from the reply.
	 */
	private static final String PAGE = "/admin/adminOperations";

	/**
	 * Seconds of the clock modulo 100000, shared by every store name of one run, so cleanUp can
	 * match them all with one LIKE pattern.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis() / 1000 % 100000);

	/**
	 * All the prefixes, 77931 to 77944, are 779 followed by two digits, which is what the pattern
	 * "779__" plus RUN in cleanUp expects.
	 */
	private static final String OPTIMISE = "77931" + RUN, SPLIT = "77932" + RUN, REFRESH = "77933" + RUN, VALIDATE = "77934" + RUN,
			COPY = "77935" + RUN, DELETE = "77936" + RUN, BALANCE = "77937" + RUN, UPGRADE = "77938" + RUN, SHARD = "77939" + RUN,
			SHARD2 = "77940" + RUN, SPLIT_ACTION = "77941" + RUN, REFRESH_NO_MATCH = "77942" + RUN, SHARD_COPY = "77943" + RUN, SPLIT_TWO = "77944" + RUN;

	private static final String[] STORES = {OPTIMISE, SPLIT, REFRESH, VALIDATE, COPY, DELETE, BALANCE, UPGRADE, SHARD, SHARD2, SPLIT_ACTION, REFRESH_NO_MATCH, SHARD_COPY, SPLIT_TWO};

	/** cliq settings as ChangeToSearchTest sets them, then split settings: setting, default, value for this test. */
	private static final String[][] SETTINGS = {{"cliq-authorization-enabled", "true", "false"},
			{"cliq-lucene9-enabled-for-all-accounts", "false", "true"}, {"cliq-batch-delay", "60000", "0"},
			{"is-segment-wise-split-enabled", "false", "true"}, {"maximum-block-size-for-split-index", "20", "0"}, {"SplitIndex-threadpool-size", "2", "1"}};

	/**
	 * The first three values are read from the grid settings and the rest from the migration
	 * settings; update keeps the same split.
	 */
	private static final String[] before = new String[SETTINGS.length];

	/**
	 * Time the class started, used as the lower bound of the database load's range so that the
	 * range covers every store indexed here.
	 */
	private static final LocalDateTime START = LocalDateTime.now();

	@BeforeAll
	public static void indexStores() throws Exception {
		WebAppRunner.start();
		for (int i = 0; i < SETTINGS.length; i++) {
			// i < 3 selects the grid settings for the first three rows of SETTINGS; adding a row
			// means keeping that boundary in line with update.
			before[i] = i < 3 ? SearchGridUtil.getConfValue(SETTINGS[i][0], SETTINGS[i][1]) : SearchMigrationUtil.getConfValue(SETTINGS[i][0], SETTINGS[i][1]);
			update(i, SETTINGS[i][2]);
		}
		// Entities 1 to 3 go out round by round, and round n waits until every store finds n
		// documents before the next round is sent.
		for (int entity = 1; entity <= 3; entity++) {
			for (String store : STORES) {
				index(store, entity);
			}
			waitForDocs(entity, STORES);
		}
	}

	@AfterAll
	public static void cleanUp() throws Exception {
		// Migrations started by tests may still be running, so cleanUp waits up to 90 seconds per
		// type for its triggered flag to clear before it deletes the indexes.
		for (int type : new int[]{0, 1, 2, 3, 5, 7, 13}) {
			for (int i = 0; i < 90 && SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationTriggeredKey(true, type), "false").equals("true"); i++) {
				Thread.sleep(1000);
			}
		}
		for (String store : STORES) {
			new DeleteIndex(2).deleteIndex("cliq", store, -1, true, false);
		}
		// Client type 3 is the grid the copy test fills, so its copy of COPY is deleted as well.
		new DeleteIndex(3).deleteIndex("cliq", COPY, -1, true, false);
		IndexMigrationUtil.unlockAccount("cliq", BALANCE, true);
		// Child rows are deleted first, through the migration ids of the run's stores, while
		// SearchMigrations still holds those ids; the tables keyed by store name follow.
		String stores = "779__" + RUN, ids = " where SEARCHMIGRATION_ID in (select SEARCHMIGRATION_ID from SearchMigrations where STORE_NAME like ?)";
		sql("delete from SearchMigrationBlocks" + ids, stores);
		sql("delete from SearchMigrationInsights" + ids, stores);
		sql("delete from SearchMigrationPaths" + ids, stores);
		for (String table : new String[]{"SearchMigrations", "SearchMigrationLogs", "BlockTransferRecords", "DRIndexStoreNameDetails", "IndexShardAccountsInfo", "IndexShardModulesInfo"}) {
			sql("delete from " + table + " where STORE_NAME like ?", stores);
		}
		for (int i = 0; i < SETTINGS.length; i++) {
			update(i, before[i]);
		}
	}

	@Test
	public void optimiseMergesTheSegmentsAndShowsItsInsights() throws Exception {
		// The single block starts with three segments. An optimise with maxSegments 1 leaves one
		// segment, and all three documents are still found.
		assertEquals(3, blocks(OPTIMISE, 2).getJSONObject(0).getInt("No of Segments"));
		assertEquals(1, migrate(OPTIMISE, 1, "{\"maxSegments\":1}", ""));
		assertEquals(1, blocks(OPTIMISE, 2).getJSONObject(0).getInt("No of Segments"));
		assertEquals(3, found(OPTIMISE));

		// reqType 282 lists the type's successful stores; the operation id, keyed by store and
		// service, opens the insights of that run.
		JSONObject view = new JSONObject(get("action=migration&reqType=282&isMain=true&migrationType=1&serviceViewStatus=SUCCESS&service=cliq&pageNo=1&storeName=" + OPTIMISE))
				.getJSONObject("serviceSummary");
		assertEquals(3, view.getJSONObject("rows").getJSONObject(OPTIMISE).getInt("AFTER_DOCS_COUNT"));
		JSONObject insights = new JSONObject(get("action=getMigrationInsightsDetails&clientType=2&type=1&operationId="
				+ view.getJSONObject("operationIdVsStoreNameDetails").getString(OPTIMISE + "_cliq")));
		// One entry under Optimize Completed, for the single optimised block.
		assertEquals(1, insights.getJSONObject("response").getJSONObject("Optimize Completed").length(), insights.toString());
	}

	@Test
	public void splitMakesABlockOfEachSegmentAndMergeJoinsThem() throws Exception {
		String block = blocks(SPLIT, 2).getJSONObject(0).getString("Block ID");
		// A segment-wise split of the one block gives one block per segment, three here. Type 0
		// then joins them back into one block, and the documents stay searchable throughout.
		assertEquals(1, migrate(SPLIT, 13, "{\"maxChildIndexSizeInGB\":1,\"isSegmentWiseSplit\":true}", "&blockIds=" + enc("[\"" + block + "\"]")));
		assertEquals(3, blocks(SPLIT, 2).length());
		assertEquals(3, found(SPLIT));

		assertEquals(1, migrate(SPLIT, 0, "{}", ""));
		assertEquals(1, blocks(SPLIT, 2).length());
		assertEquals(3, found(SPLIT));
	}

	@Test
	public void refreshReindexesTheStoreIntoANewMergedBlock() throws Exception {
		String block = blocks(REFRESH, 2).getJSONObject(0).getString("Block ID");
		// With forceMerge the refreshed block has one segment, and its new block id shows that the
		// store was rewritten into a new block.
		assertEquals(1, migrate(REFRESH, 2, "{\"isNewDirectory\":false,\"isRefreshParallel\":false,\"isZipTransfer\":false,\"forceMerge\":true,\"enableLiveIndexing\":false}", ""));
		JSONObject refreshed = blocks(REFRESH, 2).getJSONObject(0);
		assertNotEquals(block, refreshed.getString("Block ID"));
		assertEquals(1, refreshed.getInt("No of Segments"));
		assertEquals(3, found(REFRESH));
	}

	/** A refresh whose query matches nothing (code 11) stops the live indexing it started, as a finished refresh does. */
	@Test
	public void refreshWithoutMatchesStopsItsLiveIndexing() throws Exception {
		// Waits for any earlier refresh to end, so that this one is not skipped as already
		// triggered.
		waitUntilNotTriggered(2);
		assertEquals(11, migrate(REFRESH_NO_MATCH, 2, "{\"isNewDirectory\":false,\"isRefreshParallel\":false,\"isZipTransfer\":false,\"forceMerge\":false,"
				+ "\"enableLiveIndexing\":true,\"query\":\"all_fields:nomatchwalrus\",\"numericFields\":[]}", ""));
		// No state row of change type 15 is left for the store, which shows that the live indexing
		// the refresh started has been stopped.
		assertEquals("0", value("select count(*) from OfflineProcessingState where STORE_NAME = ? and CHANGE_TYPE = 15", REFRESH_NO_MATCH));
		assertEquals(3, found(REFRESH_NO_MATCH));
		// Waits again so that a later refresh is not held up by this one.
		waitUntilNotTriggered(2);
	}

	@Test
	public void validateDocsCountFindsTheReplicasConsistent() throws Exception {
		assertEquals(1, migrate(VALIDATE, 5, "{\"validateIsDefaultConf\":true}", ""));
		// reqType 29 lists the stores that succeeded for type 5; the validated store must be among
		// them.
		assertTrue(new JSONObject(get("action=migration&reqType=29&isMain=true&migrationType=5&serviceViewStatus=SUCCESS&serviceName=cliq&offset=0"))
				.getJSONArray("StoreNames").toList().contains(VALIDATE));
		assertEquals(3, found(VALIDATE));
	}

	@Test
	public void copyMakesTheDRIndexAndDRValidationComparesTheCounts() throws Exception {
		// The copy builds the DR index without deleting old data, and the stored main and DR
		// counts are both 3.
		assertEquals(1, migrate(COPY, 3, "{\"isDeleteOldData\":false,\"isZipTransfer\":false}", ""));
		assertEquals(3, blocks(COPY, 3).getJSONObject(0).getInt("No of Docs"));
		assertEquals("3,3", counts(COPY, 3));

		// With equal counts the DR validation ends in 1. After a fourth document reaches only the
		// main index, the counts are 4 and 3 and the validation ends in 7.
		assertEquals(1, validateDR());
		assertEquals("3,3", counts(COPY, 4));
		index(COPY, 4);
		waitForDocs(4, COPY);
		assertEquals(7, validateDR());
		assertEquals("4,3", counts(COPY, 4));
	}

	/** A copy of a shard path that has no blocks yet copies none of the store's other blocks. */
	@Test
	public void copyOfAShardPathWithoutBlocksCopiesNothing() throws Exception {
		// The store is added with reqType 42, shard path m1 is set for module 1 with reqType 45,
		// and then sharding is enabled with 43 and for the module.
		shard(SHARD_COPY, 42);
		post("action=indexSharding&serviceName=cliq&reqType=45&storeName=" + SHARD_COPY + "&dfsPathSuffix=m1&moduleId=" + enc("[\"1\"]"));
		shard(SHARD_COPY, 43);
		post("action=enableModuleShard&serviceName=cliq&clientType=2&moduleId=1&storeName=" + SHARD_COPY);
		// Waits for any earlier copy to end, because a triggered type is not started again.
		waitUntilNotTriggered(3);
		assertEquals("Data successfully loaded into migration table.", post("action=loadMigrationData&isMain=true&migrationLoadMode=1&serviceName=cliq&migrationType=3&storeNames="
				+ SHARD_COPY + "&shardPaths=" + enc("{\"ShardPaths\":\"cliq/index/m1\"}")));
		post("action=migration&reqType=22&isMain=true&services=cliq&runBigAccounts=true&purpose=test&migrationType=3&migrationData=" + enc("{\"isDeleteOldData\":false,\"isZipTransfer\":false}"));
		new MigrationTriggerTimerTask().run();
		// The copy of the empty path m1 ends in 7, and the store has no blocks in grid 3, so none
		// of its other blocks were copied.
		assertEquals(7, waitForStatus(SHARD_COPY, 3));
		assertNull(blocks(SHARD_COPY, 3));
		waitUntilNotTriggered(3);
	}

	@Test
	public void deleteRemovesTheIndex() throws Exception {
		// deleteInstantly removes the index at once, so search finds nothing and the summary lists
		// no blocks for the store.
		assertEquals(1, migrate(DELETE, 7, "{\"deleteInstantly\":true,\"deleteCommonDFSFiles\":false}", ""));
		assertEquals(0, found(DELETE));
		assertNull(blocks(DELETE, 2));
	}

	@Test
	public void searchTabAndStorageStatsReadTheStore() throws Exception {
		// The search tab on the validated store: three hits, with the column header as the first
		// row of the result map and a document whose ld_id starts with cliq_ as the second.
		JSONObject tab = new JSONObject(post("action=searchResContent&service=cliq&indexName=" + VALIDATE + "&query=walrusmig&startVal=0&endVal=10"
				+ "&indexType=AccountKey&validation=false&sortCriteria=0&sortFieldName=&scoreAlgorithm=&isDescOrder=false&queryType=normal&explainRequired=false"));
		assertEquals("3", tab.getString("totalCount"));
		assertEquals("[\"ld_id\",\"title\",\"lucene_score\"]", tab.getJSONObject("resultMap").getJSONArray("cliq").get(0).toString());
		assertTrue(tab.getJSONObject("resultMap").getJSONArray("cliq").getJSONArray(1).getString(0).startsWith("cliq_"));
		// The summary, the DFS store details and the empty-block check all read the same unchanged
		// store: three documents in one block.
		JSONObject summary = new JSONObject(get("action=getIndexSummary&clientType=2&accounts=cliq-" + VALIDATE)).getJSONObject("result").getJSONObject("cliq").getJSONObject(VALIDATE);
		assertEquals(3, summary.getInt("No of Docs"));
		assertEquals(1, summary.getInt("No of Blocks"));
		assertEquals("cliq", new JSONObject(post("action=getDFSStoreNameDetails&storeName=" + VALIDATE)).getJSONObject("rows").getJSONArray("1").get(0));
		assertEquals(" No Empty Blocks found!", new JSONObject(get("action=getEmptyBlocks&service=cliq&clientType=2&storeName=" + VALIDATE)).get("emptyBlocksDetails"));
	}

	@Test
	public void splitIndexActionSplitsTheLoadedBlock() throws Exception {
		String block = blocks(SPLIT_ACTION, 2).getJSONObject(0).getString("Block ID");
		// The block has to be loaded into the migration table before splitIndex splits it; the
		// answer names the store, the service and the block.
		assertEquals("Data successfully loaded into migration table.", post("action=loadMigrationData&isMain=true&migrationLoadMode=1&serviceName=cliq&migrationType=13&storeNames="
				+ SPLIT_ACTION + "&shardPaths=" + enc("{\"ShardPaths\":\"\"}") + "&blockIds=" + enc("[\"" + block + "\"]")));
		assertEquals("Index splitted successfully for the StoreName: " + SPLIT_ACTION + ", Service: cliq, BlockId: " + block, post("action=splitIndex&service=cliq&clientType=2"
				+ "&maxChildIndexSizeInGB=1&isSegmentWiseSplit=true&storename=" + SPLIT_ACTION + "&blockID=" + enc(block)));
		assertEquals(3, blocks(SPLIT_ACTION, 2).length());
		assertEquals(3, found(SPLIT_ACTION));
	}

	/** The split jobs of a store's blocks run one after another here (SplitIndex-threadpool-size 1): the second starts with the store still locked. */
	@Test
	public void splittingTwoBlocksKeepsTheStoreLockedUntilTheLastJob() throws Exception {
		String block = blocks(SPLIT_TWO, 2).getJSONObject(0).getString("Block ID");
		// The first split gives one block per segment. A fourth document is then indexed, and two
		// of the resulting blocks are split together.
		assertTrue(splitBlocks(SPLIT_TWO, block).startsWith("Index splitted successfully"));
		index(SPLIT_TWO, 4);
		waitForDocs(4, SPLIT_TWO);
		JSONArray split = blocks(SPLIT_TWO, 2);
		// Notes whether the store is locked as each job starts (when it logs its data node).
		List<Boolean> lockedAtStart = new ArrayList<>();
		Logger logger = Logger.getLogger(IndexSplitter.class.getName());
		// With one thread, the two split jobs run one after the other.
		IndexSplitter.setParallelSplitIndexThreadPoolSize(1);
		// The filter only observes. Every record passes, and a node-selection record also appends
		// isLocked, because ArrayList.add returns true and so lets that record pass too.
		logger.setFilter(record -> !record.getMessage().startsWith("SplitIndex::  Node selected") || lockedAtStart.add(isLocked(SPLIT_TWO)));
		try {
			splitBlocks(SPLIT_TWO, split.getJSONObject(0).getString("Block ID"), split.getJSONObject(1).getString("Block ID"));
		} finally {
			// The filter is removed even if the split throws, so later log records are not
			// affected.
			logger.setFilter(null);
		}
		// Both jobs found the store locked when they started, including the second one, which
		// started after the first had ended.
		assertEquals(List.of(true, true), lockedAtStart);
		assertEquals(4, found(SPLIT_TWO));
	}

	@Test
	public void luceneUpgradeRefusesAShardedStore() throws Exception {
		// The store is added and then sharded, so the upgrade schedule refuses it.
		shard(UPGRADE, 42);
		shard(UPGRADE, 43);
		assertEquals("Given storeName is sharded hence skipping for Lucene upgrade schedule",
				post("action=scheduleLuceneUpgrade&serviceName=cliq&isVectorUpgrade=false&storeName=" + UPGRADE));
	}

	/** Search lists an unsharded store's own path only, so it finds the documents once the blocks are back there. */
	@Test
	public void disablingShardingMovesTheBlocksBackStoreAfterStore() throws Exception {
		for (String store : new String[]{SHARD, SHARD2}) {
			assertEquals("STATUS: SUCCESS ~ MSG: account: " + store + " added successfully.", shard(store, 42));
			assertEquals("STATUS: SUCCESS ~ MSG: sharding enabled for account: " + store + " in MAIN.", shard(store, 43));
			assertEquals("STATUS: SUCCESS ~ MSG: sharding disabled for account: " + store + " in MAIN.", shard(store, 44));
			assertEquals(3, found(store));
		}
	}

	/** This machine is the only data node, so a block cannot move to another one. */
	@Test
	public void balancingToAnotherDataNodeFails() throws Exception {
		String block = blocks(BALANCE, 2).getJSONObject(0).getString("Block ID");
		// The block id has a prefix before its colon; the balancing data names the block as blk_
		// followed by the part after that colon. The target is not this machine.
		assertEquals("Data loaded for balancing.", post("action=loadBalancingData&reqType=14&isMain=true&serviceName=cliq&storeName=" + BALANCE
				+ "&block=blk_" + block.substring(block.indexOf(':') + 1) + "&source=127.0.0.1:9810&target=192.0.2.1:9810"));
		assertEquals("Timertask will initiate balancing in some time.", post("action=blockbalancer&reqType=11&purpose=test&balancingTime=" + System.currentTimeMillis()));
		// Runs the timer task directly instead of waiting for its schedule.
		new BalancingInitiatingTimerTask().run();
		String status = "PENDING";
		// Polls for up to 30 seconds while the record is PENDING or PROCESSING; any other status
		// ends the wait.
		for (int i = 0; i < 60 && (status.equals("PENDING") || status.equals("PROCESSING")); i++) {
			Thread.sleep(500);
			status = value("select STATUS from BlockTransferRecords where STORE_NAME = ?", BALANCE);
		}
		assertEquals("FAILED", status);
		assertEquals("2", new JSONObject(get("action=blockbalancer&reqType=1&isDr=false")).getJSONObject("summary").getString("balancingStatusKey"));
	}

	/** Of the writers that wait together on a stale sync lock of the parallel-write throttle, one takes it over. */
	@Test
	public void oneOfTheWaitersTakesOverAStaleSyncLock() throws Exception {
		String lock = "migrationsynclock" + RUN;
		// The lock row is inserted before the waiters start, so every waiter finds the lock
		// already present.
		RedisLock.insertLock("common_sync_lock_table", lock, "1");
		AtomicInteger holders = new AtomicInteger();
		// The latch releases all eight threads together so that they contend for the lock at the
		// same moment.
		CountDownLatch start = new CountDownLatch(1);
		ExecutorService waiters = Executors.newFixedThreadPool(8);
		try {
			for (int i = 0; i < 8; i++) {
				waiters.submit(() -> {
					start.await();
					RedisLock.insertSyncLock(lock, 60000L);
					// Each waiter that returns from insertSyncLock holds the lock and counts
					// itself; after 3 seconds exactly one must have returned.
					return holders.incrementAndGet();
				});
			}
			start.countDown();
			Thread.sleep(3000);
			assertEquals(1, holders.get());
		} finally {
			// shutdownNow interrupts the waiters that are still blocked, and the lock row is
			// removed so that none is left behind.
			waiters.shutdownNow();
			RedisLock.removeSyncLock(lock);
		}
	}

	/** A load from the database (mode 3) deletes the type's rows without a transaction, then inserts the stores changed in the range. */
	@Test
	public void loadFromTheDatabaseFillsTheMigrationTable() throws Exception {
		DateTimeFormatter minute = DateTimeFormatter.ofPattern("dd-MM-yy HH:mm");
		// Mode 3 loads the stores changed between one minute before START and one minute after
		// now, with both times formatted to the minute, as type 14.
		assertEquals("Triggered data load from db.Data successfully loaded into migration table.", post("action=loadMigrationData&isMain=true&migrationLoadMode=3&serviceName=cliq"
				+ "&migrationType=14&shardPaths=" + enc("{\"ShardPaths\":\"\"}") + "&loadFromTime=" + enc(minute.format(START.minusMinutes(1))) + "&loadToTime=" + enc(minute.format(LocalDateTime.now().plusMinutes(1)))));
		// The load starts with this call, and the test then waits up to 60 seconds for its
		// triggered flag to clear.
		IndexMigrationUtil.startMigrationLoadToDb();
		for (int i = 0; i < 60 && SearchMigrationUtil.getConfValue("migration-db-load-triggered", "false").equals("true"); i++) {
			Thread.sleep(1000);
		}
		// The validated store was indexed after START, so it must be among the loaded stores.
		assertEquals("1", value("select count(*) from SearchMigrations where FEATURE_TYPE = 14 and STORE_NAME = ?", VALIDATE));
	}

	/** Loads the store, triggers the migration and runs the timer task; the store's final status. */
	private static int migrate(String store, int type, String migrationData, String loadParams) throws Exception {
		// The load must be accepted; otherwise the status poll never sees the store.
		assertEquals("Data successfully loaded into migration table.", post("action=loadMigrationData&isMain=true&migrationLoadMode=1&serviceName=cliq&migrationType=" + type
				+ "&storeNames=" + store + "&shardPaths=" + enc("{\"ShardPaths\":\"\"}") + loadParams));
		post("action=migration&reqType=22&isMain=true&services=cliq&runBigAccounts=true&purpose=test&migrationType=" + type + "&migrationData=" + enc(migrationData));
		// Runs the timer task once here instead of waiting for its schedule.
		new MigrationTriggerTimerTask().run();
		return waitForStatus(store, type);
	}

	/** Loads the blocks of the store and splits them with the admin page's splitIndex; its answer. */
	private static String splitBlocks(String store, String... blocks) throws Exception {
		assertEquals("Data successfully loaded into migration table.", post("action=loadMigrationData&isMain=true&migrationLoadMode=1&serviceName=cliq&migrationType=13&storeNames="
				+ store + "&shardPaths=" + enc("{\"ShardPaths\":\"\"}") + "&blockIds=" + enc(new JSONArray(blocks).toString())));
		// All the blocks are loaded, but only the first is named to splitIndex.
		return post("action=splitIndex&service=cliq&clientType=2&maxChildIndexSizeInGB=1&isSegmentWiseSplit=true&storename=" + store + "&blockID=" + enc(blocks[0]));
	}

	private static boolean isLocked(String store) {
		try {
			// Wraps the checked exception so that the logging filter, which cannot throw one, can
			// call this method.
			return IndexMigrationUtil.isAllShardLockedForMigration(store, "cliq", true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A migration type is triggered again only after its run has ended. */
	private static void waitUntilNotTriggered(int type) throws Exception {
		for (int i = 0; i < 90 && SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationTriggeredKey(true, type), "false").equals("true"); i++) {
			Thread.sleep(1000);
		}
	}

	/**
	 * Sends an indexSharding request of the given reqType for the store in the main grid and
	 * returns the answer text.
	 */
	private static String shard(String store, int reqType) throws Exception {
		return post("action=indexSharding&serviceName=cliq&isMain=true&reqType=" + reqType + "&storeName=" + store);
	}

	private static int validateDR() throws Exception {
		// Loads the copy store and queues the type-4 job for the service directly, with the query
		// *:*, instead of going through the admin page's trigger.
		post("action=loadMigrationData&isMain=true&migrationLoadMode=1&serviceName=cliq&migrationType=4&storeNames=" + COPY + "&shardPaths=" + enc("{\"ShardPaths\":\"\"}"));
		IndexMigrationUtil.addMigrationJob(4, new String[]{"cliq"}, true, true, -1, new JSONObject().put("query", "*:*"));
		return waitForStatus(COPY, 4);
	}

	private static int waitForStatus(String store, int type) throws Exception {
		int status = 0;
		// Polls for up to 60 seconds, and 0, 8 and 9 keep the wait going. value gives "0" while
		// the store has no row yet.
		for (int i = 0; i < 120 && (status == 0 || status == 8 || status == 9); i++) {
			Thread.sleep(500);
			status = Integer.parseInt(value("select STATUS from SearchMigrations where STORE_NAME = ? and FEATURE_TYPE = " + type, store));
		}
		return status;
	}

	private static String counts(String store, int type) throws Exception {
		// MAIN_COUNT and DR_COUNT joined as "main,DR", for example "4,3" after a document reached
		// only the main index.
		return value("select concat(MAIN_COUNT, ',', DR_COUNT) from SearchMigrations where STORE_NAME = ? and FEATURE_TYPE = " + type, store);
	}

	/** The store's blocks in the grid of the client type, as the index summary shows them; null when it has none. */
	private static JSONArray blocks(String store, int clientType) throws Exception {
		JSONObject services = new JSONObject(get("action=getIndexSummary&clientType=" + clientType + "&accounts=cliq-" + store)).getJSONObject("result");
		// A store without blocks is missing from the result, so null, and not an empty array,
		// signals that it has none.
		return services.has("cliq") ? services.getJSONObject("cliq").getJSONObject(store).getJSONArray("Block_Details") : null;
	}

	private static void index(String store, int entity) throws Exception {
		// Each entity number gives one document whose title contains walrusmig, the word that
		// found searches for.
		WebAppRunner.request("1", "/changecollector", "service=cliq&ZID=" + store + "&MODULE_ID=1&CHANGE_TYPE=1&ENTITY_ID=" + entity
				+ "&CHANGE_DATA=" + enc("{\"title\":\"walrusmig note " + entity + "\"}"));
	}

	private static void waitForDocs(int count, String... stores) throws Exception {
		for (String store : stores) {
			// Up to 30 rounds per store of processing changes and waiting one second; after that,
			// the count must match exactly.
			for (int i = 0; i < 30 && found(store) < count; i++) {
				new ProcessChanges().execute(1L);
				Thread.sleep(1000);
			}
			assertEquals(count, found(store));
		}
	}

	private static int found(String store) throws Exception {
		String reply = WebAppRunner.request("1", "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + store
				+ "&query=walrusmig&result_type=json&validation_disabled=true", null);
		// res_count is read from the body after the status line; optInt gives 0 when it is absent.
		return new JSONObject(reply.substring(reply.indexOf('\n') + 1)).optInt("res_count");
	}

	private static void update(int setting, String value) throws Exception {
		// The first three rows of SETTINGS are grid settings and the rest are migration settings,
		// as in indexStores.
		if (setting < 3) {
			SearchGridUtil.updateSGConfValue(SETTINGS[setting][0], value);
		} else {
			SearchMigrationUtil.updateConfValue(SETTINGS[setting][0], value);
		}
	}

	private static String value(String query, String store) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(query)) {
			statement.setString(1, store);
			ResultSet result = statement.executeQuery();
			// A query with no rows answers "0", which waitForStatus reads as not yet final.
			return result.next() ? result.getString(1) : "0";
		}
	}

	private static void sql(String statement, String storePattern) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement prepared = connection.prepareStatement(statement)) {
			// The LIKE pattern is bound as the statement's only parameter.
			prepared.setString(1, storePattern);
			prepared.executeUpdate();
		}
	}

	private static String post(String form) throws Exception {
		String reply = WebAppRunner.request("1", PAGE, form);
		// trim removes whitespace around the answer so that it can be compared with the exact
		// message text.
		return reply.substring(reply.indexOf('\n') + 1).trim();
	}

	private static String get(String query) throws Exception {
		String reply = WebAppRunner.request("1", PAGE + "?" + query, null);
		return reply.substring(reply.indexOf('\n') + 1);
	}

	private static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
