/*
 * The tests run inside the started webapp after SETTINGS has been switched and
 * StatsDeletionScheduler has created the day tables. Some tests drive the whole path: they send a
 * change or a search through the servlets and poll the day tables until the queue's consumer has
 * written the rows. Others insert rows directly and check what the grid health bean, the
 * statistics job or the admin page computes from them. waitFor, update and count are the shared
 * JDBC helpers. Each test works on its own store or service code and deletes its rows in finally,
 * while the settings are restored once, after all tests.
 */
package com.adventnet.zoho.search.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.analytics.messages.SearchStat;
import com.adventnet.zoho.search.bean.AdminGridHealthMgmtBean;
import com.adventnet.zoho.search.index.IndexBeanImpl;
import com.adventnet.zoho.search.scheduler.ProcessChanges;
import com.adventnet.zoho.search.scheduler.SearchAndIndexStatisticsScheduler;
import com.adventnet.zoho.search.scheduler.StatsDeletionScheduler;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.AdminGridHealthUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

/**
 * The data collection of this server (DATA_COLLECTION_SEARCH_SERVICE, conf/app.properties), in the started
 * webapp: the producers send searches, indexed changes and failed rows to the queue stand-in, whose consumer
 * hands each batch to its message kind (analytics.CoreKafkaMessage, ids of conf/KafkaMessageIds.xml), stored
 * in the day tables that StatsDeletionScheduler creates from conf/analytics-tables.xml; the grid health and
 * the statistics job read them. Searches and changes go to the sample service cliq (as ChangeToSearchTest,
 * without asking cliq who may search or to validate the results); the settings are put back afterwards.
 */
public class DataCollectionTest {

	/**
	 * The same job id is passed to every scheduler these tests run.
	 */
	private static final long JOB_ID = 1L;

	/** Setting, the program's default, the value for this test. */
	private static final String[][] SETTINGS = {{"cliq-authorization-enabled", "true", "false"},
			{"cliq-lucene9-enabled-for-all-accounts", "false", "true"}, {"cliq-batch-delay", "60000", "0"},
			{"enable-index-stats-collection", "false", "true"}, {"analytics-table-drop-delay", "5000", "0"}};

	/**
	 * Each setting's value before the tests, read with the program's default as a fallback, so
	 * restoreSettings puts back what was there and not the default.
	 */
	private static final String[] before = new String[SETTINGS.length];

	@BeforeAll
	public static void startWebApp() throws Exception {
		WebAppRunner.start();
		for (int i = 0; i < SETTINGS.length; i++) {
			before[i] = SearchGridUtil.getConfValue(SETTINGS[i][0], SETTINGS[i][1]);
			SearchGridUtil.updateSGConfValue(SETTINGS[i][0], SETTINGS[i][2]);
		}
		// The day tables must exist before any test writes to them, because both the consumer and
		// the direct INSERTs below go into today's or yesterday's table.
		new StatsDeletionScheduler().execute(JOB_ID);
	}

	@AfterAll
	public static void restoreSettings() throws Exception {
		for (int i = 0; i < SETTINGS.length; i++) {
			SearchGridUtil.updateSGConfValue(SETTINGS[i][0], before[i]);
		}
	}

	@Test
	public void indexedChangesAndSearchesLandInTodaysTables() throws Exception {
		// The store name is new on each run: 77015 followed by up to five digits of the clock.
		// This way documents and rows from earlier runs are not counted.
		String store = "77015" + (System.currentTimeMillis() % 100000);
		String change = "service=cliq&ZID=" + store + "&MODULE_ID=1&ENTITY_ID=1501&CHANGE_TYPE=1&CHANGE_DATA="
				+ URLEncoder.encode("{\"title\":\"narwhal collection notes\"}", StandardCharsets.UTF_8);
		// The change collector answers 200 at once; the change is indexed later, by
		// ProcessChanges.
		assertTrue(WebAppRunner.request("1", "/changecollector", change).startsWith("200\n"));
		String search = "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + store + "&query=narwhal&result_type=json&validation_disabled=true";
		String indexTable = DataCollectionUtil.getDataCollectionTableForDay("IndexChangesHourlyData", 0);
		String searchTable = DataCollectionUtil.getDataCollectionTableForDay("SearchChangesHourlyData", 0);
		JSONObject found = new JSONObject();
		// Up to 30 rounds of processing changes, waiting one second and searching, until the
		// search finds the document. optInt gives 0 while res_count is absent.
		for (int i = 0; i < 30 && found.optInt("res_count") == 0; i++) {
			new ProcessChanges().execute(JOB_ID);
			Thread.sleep(1000);
			String reply = WebAppRunner.request("1", search, null);
			// The body starts after the first newline, which ends the status line.
			found = new JSONObject(reply.substring(reply.indexOf('\n') + 1));
		}
		assertEquals(1, found.getInt("res_count"), found.toString());
		assertTrue(waitFor("SELECT SUM(INDEX_CHANGE_COUNT) FROM " + indexTable + " WHERE INDEX_KEY = ?", store) >= 1);
		// Each search made while polling also adds a search row. The last one, which found the
		// document, gives the row with TOTAL_HITS 1.
		assertTrue(waitFor("SELECT COUNT(*) FROM " + searchTable + " WHERE INDEX_KEY = ? AND TOTAL_HITS = '1'", store) >= 1);
		// SERVICE_NAME is stored as an encoded number. count reads it as a long, and
		// AnalyticsEncoder maps it back to the service name.
		assertEquals("cliq", AnalyticsEncoder.getDecodedValue("service_name", "" + count("SELECT SERVICE_NAME FROM " + searchTable + " WHERE INDEX_KEY = ?", store)));
	}

	@Test
	public void gridHealthAnswersTheFiguresOfTodaysSearches() throws Exception {
		String searchTable = DataCollectionUtil.getDataCollectionTableForDay("SearchChangesHourlyData", 0);
		// The store name is fixed, so searches from earlier runs stay in today's table; their
		// count is taken first and subtracted.
		String store = "77015999";
		long searches = count("SELECT COUNT(*) FROM " + searchTable + " WHERE INDEX_KEY = ?", store);
		WebAppRunner.request("1", "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + store + "&query=narwhal&result_type=json&validation_disabled=true", null);
		// The subtraction is done in SQL, so waitFor stops only once a new row exists.
		assertTrue(waitFor("SELECT COUNT(*) - ? FROM " + searchTable + " WHERE INDEX_KEY = ?", searches, store) >= 1);
		String reply = WebAppRunner.request("1", "/admin/adminOperations", "action=getGridHealthInfo&service=cliq&interval=60&force_refresh=true");
		assertTrue(reply.startsWith("200\n"), reply);
		// substring(4) drops the "200\n" status line that was checked just above.
		JSONObject data = new JSONObject(reply.substring(4)).getJSONObject("data");
		assertTrue(data.getJSONObject("search_rate").getInt("current_value") >= 1, data.toString());
		assertTrue(data.getJSONObject("search_unique_accounts").getInt("current_value") >= 1, data.toString());
		assertTrue(data.has("index_rate"), data.toString());
	}

	@Test
	public void gridHealthAveragesAWindowAcrossMidnightOverBothDaysTables() throws Exception {
		String service = "midnightstatsservice";
		// Rows store the service as its encoded number, so the inserts and the cleanup both use
		// the code of this test's own service name.
		int serviceCode = AnalyticsEncoder.getEncodedValue("service_name", service);
		// now is ten minutes after the start of today, so a 30-minute window reaches 20 minutes
		// back into yesterday. The row at now minus 20 minutes lands in yesterday's table, and the
		// row at now minus 5 minutes lands in today's.
		long now = AdminGridHealthUtil.getDayStartTime(System.currentTimeMillis()) + 10 * 60000L;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String yesterday = format.format(new Date(now - 20 * 60000L)), today = format.format(new Date(now - 5 * 60000L));
		// AdminGridHealthUtil picks the table for each timestamp itself, so the two times give
		// yesterday's and today's tables.
		String[] tables = {AdminGridHealthUtil.getSearchChangesHourlyDataTable(now - 20 * 60000L), AdminGridHealthUtil.getSearchChangesHourlyDataTable(now),
				AdminGridHealthUtil.getIndexChangesHourlyDataTable(now - 20 * 60000L), AdminGridHealthUtil.getIndexChangesHourlyDataTable(now)};
		try {
			// One search row yesterday with 10 and 4, and three today with 30 and 8, average over
			// all four rows: (10 + 90) / 4 = 25 and (4 + 24) / 4 = 7. Reading today's table alone
			// would give 30 and 8.
			update("INSERT INTO " + tables[0] + " (SERVICE_NAME, DATE_TIME, SEARCH_TIME_ALONE, VALIDATE_RESULTS_TIME) VALUES (?, ?, 10, 4)", serviceCode, yesterday);
			update("INSERT INTO " + tables[1] + " (SERVICE_NAME, DATE_TIME, SEARCH_TIME_ALONE, VALIDATE_RESULTS_TIME) VALUES (?, ?, 30, 8), (?, ?, 30, 8), (?, ?, 30, 8)",
					serviceCode, today, serviceCode, today, serviceCode, today);
			String index = " (SERVICE_NAME, DATE_TIME, INDEX_CHANGE_COUNT, INDEXING_TIME, INDEX_LATENCY, OVERALL_LATENCY, CRAWL_LATENCY) VALUES (?, ?, ?, ?, ?, ?, ?)";
			// Index rows with 10 changes in 20 and 30 changes in 180 give (20 + 180) / 40 = 5.
			// Latencies weighted by change count give (2000·10 + 6000·30) / 40 = 5000 and (1000·10
			// + 3000·30) / 40 = 2500.
			update("INSERT INTO " + tables[2] + index, serviceCode, yesterday, 10, 20, 2000, 3000, 1000);
			update("INSERT INTO " + tables[3] + index, serviceCode, today, 30, 180, 6000, 9000, 3000);
			AdminGridHealthMgmtBean bean = (AdminGridHealthMgmtBean) BeanUtil.lookup("AdminGridHealthMgmtBean", "searchdb");
			JSONObject search = bean.getSearchInfo(service, now, 30 * 60000).getJSONObject("current");
			assertEquals(25, search.getInt("avg_search_time_alone"), search.toString());
			assertEquals(7, search.getInt("avg_validation_time"), search.toString());
			assertEquals(5, bean.getIndexInfo(service, now, 30 * 60000).getJSONObject("current").getInt("avg_index_time"));
			JSONObject latency = bean.getLatencyInfo(service, now, 30 * 60000).getJSONObject("current");
			assertEquals(5000, latency.getDouble("index_latency"), latency.toString());
			assertEquals(2500, latency.getDouble("crawl_latency"), latency.toString());
		} finally {
			// Deleting by service code from all four tables removes only this test's rows.
			for (String table : tables) {
				update("DELETE FROM " + table + " WHERE SERVICE_NAME = ?", serviceCode);
			}
		}
	}

	@Test
	public void statisticsJobSumsUpThePreviousDaysSearches() throws Exception {
		String service = "statsjobservice";
		String yesterdayTable = DataCollectionUtil.getDataCollectionTableForDay("SearchChangesHourlyData", -1);
		int serviceCode = AnalyticsEncoder.getEncodedValue("service_name", service);
		try {
			// A timestamp one day back puts the messages in yesterday's table, which is the day
			// the statistics job sums up.
			long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
			for (int searchTime : new int[]{10, 30}) {
				SearchStat.SearchStatMessage message = SearchStat.SearchStatMessage.newBuilder().setServiceName(service).setZuid(1).setDateTime(yesterday)
						.setSearchTime(searchTime).setIndexKey("statsjobstore").setFeatureType(0).build();
				// Two search messages with times 10 and 30 go through the queue, so the job should
				// record a count of 2 and an average of (10 + 30) / 2 = 20.
				QueueKafkaProducerUtil.sendMessageToKafka(message.toByteArray(), CoreKafkaMessage.SEARCH);
			}
			assertEquals(2, waitFor("SELECT COUNT(*) FROM " + yesterdayTable + " WHERE SERVICE_NAME = ?", serviceCode));
			// The job runs only after the rows are in the table it sums.
			new SearchAndIndexStatisticsScheduler().execute(JOB_ID);
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(yesterday));
			// count returns the first column of the first row, so these read the stored count and
			// average as numbers.
			assertEquals(2, count("SELECT SEARCH_COUNT FROM SearchStatisticsInfo WHERE SERVICE_NAME = ? AND DATE = ?", service, date));
			assertEquals(20, count("SELECT SEARCH_AVERAGE_TIME FROM SearchStatisticsInfo WHERE SERVICE_NAME = ? AND DATE = ?", service, date));
		} finally {
			update("DELETE FROM SearchStatisticsInfo WHERE SERVICE_NAME = ?", service);
			update("DELETE FROM " + yesterdayTable + " WHERE SERVICE_NAME = ?", serviceCode);
		}
	}

	@Test
	public void adminStatisticsCountTodaysSearchesAndIndexChanges() throws Exception {
		String service = "todaystatsservice";
		int serviceCode = AnalyticsEncoder.getEncodedValue("service_name", service);
		String searchTable = DataCollectionUtil.getDataCollectionTableForDay("SearchChangesHourlyData", 0);
		String indexTable = DataCollectionUtil.getDataCollectionTableForDay("IndexChangesHourlyData", 0);
		try {
			// NOW() places both search rows and the index row in today's figures: two searches and
			// three index changes, which the admin page reports as strings.
			update("INSERT INTO " + searchTable + " (SERVICE_NAME, DATE_TIME, SEARCH_TIME) VALUES (?, NOW(), 10), (?, NOW(), 30)", serviceCode, serviceCode);
			update("INSERT INTO " + indexTable + " (SERVICE_NAME, DATE_TIME, INDEX_CHANGE_COUNT) VALUES (?, NOW(), 3)", serviceCode);
			String reply = WebAppRunner.request("1", "/admin/adminOperations", "action=searchAndIndexInformation&service=" + service);
			JSONObject info = new JSONObject(reply.substring(reply.indexOf('\n') + 1));
			assertEquals("2", info.getString("search_count_today"), reply);
			assertEquals("3", info.getString("index_count_today"), reply);
		} finally {
			update("DELETE FROM " + searchTable + " WHERE SERVICE_NAME = ?", serviceCode);
			update("DELETE FROM " + indexTable + " WHERE SERVICE_NAME = ?", serviceCode);
		}
	}

	@Test
	public void aFailedRowSentToTheQueueLandsInTheServicesFailedRows() throws Exception {
		String store = "dcfailedrow";
		try {
			// With this setting on, addToFailedRowsForDFS sends the failed row to the queue, and
			// the consumer writes it into the service's failed-rows table. The setting is turned
			// off again in finally.
			SearchGridUtil.updateSGConfValue("add-failed-rows-to-kafka", "true");
			IndexBeanImpl indexBean = new IndexBeanImpl();
			// ld_id and module_id identify the row, and the last argument, "55", is the error code
			// that the check below reads back.
			indexBean.addToFailedRowsForDFS(new JSONObject().put("ld_id", "1_" + store).put("module_id", "1").put("CHANGE_DATA", new JSONObject()), store, "cliq", "1", -1L, "55");
			assertEquals(1, waitFor("SELECT COUNT(*) FROM CliqFailedRows WHERE ZID = ? AND ERROR_CODE = '55'", store));
		} finally {
			SearchGridUtil.updateSGConfValue("add-failed-rows-to-kafka", "false");
			update("DELETE FROM CliqFailedRows WHERE ZID = ?", store);
		}
	}

	@Test
	public void statsDeletionSchedulerCreatesTheKeptDaysTablesOnly() throws Exception {
		// Tomorrow's table must be created ahead of the day change, and the table seven days back
		// must not be.
		String tomorrow = DataCollectionUtil.getDataCollectionTableForDay("IndexChangesHourlyData", 1);
		// conf/analytics-tables.xml keeps 7 days: today and the 6 days before it
		String oldestKept = DataCollectionUtil.getDataCollectionTableForDay("IndexChangesHourlyData", -6);
		String older = DataCollectionUtil.getDataCollectionTableForDay("IndexChangesHourlyData", -7);
		// Dropping the three tables first makes the result depend only on this run of the
		// scheduler.
		for (String table : new String[]{tomorrow, oldestKept, older}) {
			update("DROP TABLE IF EXISTS " + table);
		}
		new StatsDeletionScheduler().execute(JOB_ID);
		// information_schema lists the tables of the current database, so a count of 1 means the
		// table exists.
		String exists = "SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?";
		assertEquals(1, count(exists, tomorrow));
		assertEquals(1, count(exists, oldestKept));
		assertEquals(0, count(exists, older));
	}

	@Test
	public void eachMessageKindIsFoundByItsTypeByteAndItsTopic() {
		// Each kind must map back to itself from both its single type byte and its topic, so two
		// kinds that share a byte or a topic fail here.
		for (CoreKafkaMessage kind : CoreKafkaMessage.values()) {
			assertSame(kind, CoreKafkaMessage.getMessageType(new byte[]{(byte) kind.getType()}), kind.name());
			assertSame(kind, CoreKafkaMessage.getMessageType(kind.getTopic()), kind.name());
		}
	}

	/** Polls the count of the query for up to 20 seconds until it is not 0; the queue's consumer runs each second. */
	private static long waitFor(String sql, Object... values) throws Exception {
		long count = 0;
		// 40 rounds of 500 ms make up the 20 seconds. A count still at 0 is returned as it is, so
		// the caller's assertion reports the timeout.
		for (int i = 0; i < 40 && count <= 0; i++) {
			count = count(sql, values);
			if (count <= 0) {
				Thread.sleep(500);
			}
		}
		return count;
	}

	/**
	 * Binds each value by position and returns the number of rows changed; the connection is
	 * closed after the statement.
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
