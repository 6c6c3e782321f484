/*
 * Each test sends one request to the started webapp through WebAppRunner.request and then checks
 * either the body or the state the servlet left in beans, Redis or the database. The reply is the
 * HTTP status, a newline and the body, so get and post split it into a two-element array: index 0
 * is the status and index 1 the body. The split limit of 2 keeps a body that holds newlines whole.
 * Each test uses its own store number and removes what it created in a finally block, so tests
 * share no state and can be rerun. Requests go as user "1", except the refused trash request,
 * which goes as user "2".
 */
package com.adventnet.zoho.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.bean.BlockTransferRecordMgmtBean;
import com.adventnet.zoho.search.bean.DFSClientManagerBean;
import com.adventnet.zoho.search.fs.handler.LocalDFS;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.RedisAPI;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.StoreNameInfoRedisUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The servlet jobs other than search, change collection and the admin page, each as a request to
 * the webapp (WebAppRunner) as the admin, with the API key of the sample service cliq, MariaDB and
 * Redis (bin/services.sh); stores 997000xx are this class's own (those cliq's server holds are in
 * src/test/resources/cliq-service-data.json).
 */
public class ServletsTest {

	/**
	 * Encrypted key of the sample service, computed once and appended to the requests that pass an
	 * api_key parameter.
	 */
	private static final String KEY = APIKeyUtil.getEncrypted("cliq");

	/**
	 * Statistics request without its store: each use appends the index key and then the service
	 * name, so the key lands right after index_key=.
	 */
	private static final String STATS = "/getstats?operation=get_total_records_count&query=a&api_key=" + KEY + "&index_key=";

	/**
	 * A null form makes WebAppRunner send no body; the result is the status and body pair
	 * described above.
	 */
	private static String[] get(String pathAndQuery) throws Exception {
		return WebAppRunner.request("1", pathAndQuery, null).split("\n", 2);
	}

	private static String[] post(String path, String form) throws Exception {
		return WebAppRunner.request("1", path, form).split("\n", 2);
	}

	/**
	 * Values that hold JSON are URL-encoded in UTF-8 so that their braces, quotes and commas
	 * travel as one parameter.
	 */
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	@Test
	public void appendIndexTokenIsStoredForTheStore() throws Exception {
		// The body is the token row as JSON, and its UUID is the value that isUUIDValid checks.
		JSONObject token = new JSONObject(get("/appendindextoken?service_name=cliq&store_name=99700001")[1]);
		assertEquals("99700001", token.getString("INDEX_KEY"));
		String uuid = token.getString("OFFLINE_APPEND_INDEX_UUID");
		OfflineIndexTokenMgmtBean tokens = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
		assertTrue(tokens.isUUIDValid("cliq", "99700001", uuid));
		// Deleting the token makes the same UUID invalid, and it also leaves no token behind for
		// the next run.
		tokens.deleteReIndexToken("99700001", "cliq", uuid);
		assertFalse(tokens.isUUIDValid("cliq", "99700001", uuid));
	}

	@Test
	public void queueDetailsAndAccountDetailsOfAStore() throws Exception {
		JSONObject queue = new JSONObject(get("/fetchqueuedetails?service_name=cliq&store_name=99700002&api_key=" + KEY)[1]);
		assertEquals(0, queue.getInt("index_record_count"));
		assertEquals("1", queue.getString("latency_level"));
		// Cached apart from the queue details of the same store.
		JSONObject account = new JSONObject(get("/fetchaccountdetails?service_name=cliq&store_name=99700002&api_key=" + KEY)[1]);
		assertEquals("99700002", account.getString("STORE_NAME"));
		assertEquals(0, account.getJSONObject("LIVE_QUEUE_STATUS").getInt("count"));
		// Property type 1 of the service's agent properties carries the reindex sleep time, which
		// is 0 here.
		assertEquals(0, new JSONObject(get("/fetchagentproperty?service_name=cliq&property_type=1")[1]).getInt("reindex_sleep_time"));
	}

	@Test
	public void statisticsOfAStoreWithoutIndexAndOfAnotherService() throws Exception {
		// The key matches the service but the store has no index, so the body carries an error
		// message instead of a count.
		assertTrue(new JSONObject(get(STATS + "99700003&service_name=cliq")[1]).getString("error").startsWith("No index store found"));
		// The key belongs to the sample service and not to notcliq, so the servlet answers status
		// 500 with code 10702 under response.error.
		String[] otherService = get(STATS + "99700003&service_name=notcliq");
		assertEquals("500", otherService[0]);
		assertEquals(10702, new JSONObject(otherService[1]).getJSONObject("response").getJSONObject("error").getInt("code"));
	}

	@Test
	public void synonymsAddedAreReadBackAndDeleted() throws Exception {
		String store = "service=cliq&store_name=99700004";
		// The store's dataspace, reserved by the first run (later runs are told that it exists).
		post("/synonym", store + "&action=reserveScope");
		// The data is a JSON array of synonym groups; this group maps car to auto and vehicle,
		// which is why two entries are expected below.
		assertEquals("success", new JSONObject(post("/synonym", store + "&action=addSynonym&data="
				+ encode("[{\"t\":1,\"k\":\"car\",\"v\":[\"auto\",\"vehicle\"]}]"))[1]).getString("status"));
		JSONArray synonyms = new JSONObject(get("/synonym?" + store + "&action=getSynonyms&start=0&limit=10")[1]).getJSONArray("synonyms");
		assertEquals(1, synonyms.length());
		assertEquals(2, synonyms.getJSONObject(0).getJSONArray("entries").length());
		// The synonym id that was read back is what the delete needs. Afterwards the store lists
		// no synonyms, so later runs start from an empty list.
		post("/synonym", store + "&action=deleteSynonym&synonym_id=" + synonyms.getJSONObject(0).getString("synonym_id"));
		assertEquals(0, new JSONObject(get("/synonym?" + store + "&action=getSynonyms&start=0&limit=10")[1]).getJSONArray("synonyms").length());
	}

	@Test
	public void reserveScopeReservesTheStoreDataspaceOnce() throws Exception {
		String reserve = "service=cliq&store_name=99700013&action=reserveScope";
		try {
			assertEquals("success", new JSONObject(post("/synonym", reserve)[1]).getString("status"));
			String[] again = post("/synonym", reserve);
			assertEquals("500", again[0]);
			// The body is passed as the assertion message, so a failure shows what the servlet
			// actually said.
			assertTrue(again[1].contains("Dataspace already exists"), again[1]);
		} finally {
			// Both the Redis key and the rows in the three account tables are removed so that the
			// next run can reserve the store again. The multi-table DELETE joins the tables
			// through ID and CUSTOMERID and removes the matching row from each of them at once.
			RedisAPI.delete("framework_pool", "99700013_user_data_space");
			try (Connection connection = RelationalAPI.getInstance().getConnection();
					PreparedStatement statement = connection.prepareStatement("DELETE a, u, c FROM SASAccounts a JOIN UserDomains u ON u.ID = a.ID"
							+ " JOIN CustomerDatabase c ON c.CUSTOMERID = u.CUSTOMERID WHERE a.LOGINNAME = ?")) {
				statement.setString(1, "99700013");
				statement.executeUpdate();
			}
		}
	}

	@Test
	public void gridNameOfAStore() throws Exception {
		assertEquals("NN_Search:", new JSONObject(get("/searchgridnamehandler?serviceName=cliq&storeName=99700005")[1]).getString("GRID_NAME"));
	}

	@Test
	public void trashIndexRemovesTheStoreOnlyWhenTheServiceAllowsIt() throws Exception {
		// Store 99700016 of the tests' cliq data has user 1 as its only member.
		String[] refused = WebAppRunner.request("2", "/trashindex", "service_name=cliq&index_key=99700016&api_key=" + KEY).split("\n", 2);
		assertEquals("403", refused[0]);
		assertTrue(refused[1].contains("10706"));
		// As user 1 the index is renamed, after which the store is no longer listed for the
		// service.
		assertTrue(new JSONObject(post("/trashindex", "service_name=cliq&index_key=99700016&api_key=" + KEY)[1]).getBoolean("is_index_renamed"));
		assertFalse(SearchGridUtil.isStoreNameExistsForService("99700016", "cliq"));
	}

	@Test
	public void truePublicSearchOfAPublicStoreOnly() throws Exception {
		// The store is first marked public through the admin page; only then does the public
		// search answer for it.
		post("/admin/adminOperations", "action=addPublicStoreName&serviceName=cliq&storeName=99700007");
		try {
			// The empty public store answers a zero count, while 99700017, which was never marked
			// public, is refused with 403.
			assertEquals("{\"res_count\":0}", get("/truepublicsearch?query=a&result_type=json&index_key=99700007&api_key=" + KEY)[1]);
			assertEquals("403", get("/truepublicsearch?query=a&result_type=json&index_key=99700017&api_key=" + KEY)[0]);
		} finally {
			((Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb")).delete(new Criteria(Column.getColumn("DFSPublicIndexStoreNameDetails", "STORE_NAME"), "99700007", 0));
			StoreNameInfoRedisUtil.delKey(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey("cliq", "99700007", true));
			IndexUtil.cleanupStorenameDetails("cliq", "99700007", 0);
		}
	}

	@Test
	public void searchAgentRegistersADedicatedCommonDFS() throws Exception {
		// Client type 7 is registered for the store through the agent handler, and the bean then
		// reads it back.
		post("/searchagentrequesthandler", "action=registerForDedicatedCommonDFS&serviceName=cliq&storeName=99700008&clientType=7");
		DFSClientManagerBean clients = (DFSClientManagerBean) BeanUtil.lookup("DFSClientManagerBean", "searchdb");
		assertEquals(7, clients.getCommonDFSClientForOrg("99700008"));
		// Without the main DFS, a store's offline index files go to its common DFS: the registered one, else the setting's.
		SearchGridUtil.updateSGConfValue(SearchGridUtil.isMainDFSEnabled + "-cliq", "false");
		try {
			assertEquals(7, DFSUtil.getOfflineIndexDFSClientType("cliq", "99700008"));
			// Store 99700018 has no registered DFS, so the setting's client type is used, which is
			// 1 here.
			assertEquals(1, DFSUtil.getOfflineIndexDFSClientType("cliq", "99700018"));
		} finally {
			// The main DFS setting and the registration are restored even if an assertion fails,
			// because both belong to the shared sample service.
			SearchGridUtil.updateSGConfValue(SearchGridUtil.isMainDFSEnabled + "-cliq", "true");
			clients.removeCommonDFSClientForOrg("99700008");
		}
	}

	@Test
	public void balancerStoresTheBlockTransfers() throws Exception {
		// reqType=0 carries a JSON array of transfer records. Its STATUS value marks this test's
		// row, so the count and the delete below touch no other record.
		post("/balancer", "reqType=0&data=" + encode("[{\"SERVICE_NAME\":\"cliq\",\"BLOCK\":\"b1\",\"STORE_NAME\":\"99700009\","
				+ "\"SOURCE\":\"n1\",\"TARGET\":\"n2\",\"SIZE\":10,\"DATE\":\"2026-01-02\",\"STATUS\":\"SERVLETSTEST\",\"IS_MAIN\":true}]"));
		BlockTransferRecordMgmtBean records = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
		assertEquals(1, records.getBalancingStatusCount(new Criteria(Column.getColumn("BlockTransferRecords", "STATUS"), "SERVLETSTEST", 0)));
		// Deleting by that status leaves no record behind; otherwise a rerun would count 2.
		records.deleteRecordsFromBlockTransferRecords(true, "SERVLETSTEST");
		// A file of block transfers that cannot be loaded is reported, so that no balancing starts on it.
		assertThrows(Exception.class, () -> records.loadDataToBlockTransferRecords("target/no-such-block-transfers.csv"));
	}

	@Test
	public void dfsDocsCountOfAStoreWithoutBlocks() throws Exception {
		// The store's details are registered without indexing any document, which gives a store
		// with no blocks. The servlet reports this in the exception field.
		SearchGridUtil.addStoreNameDetails("99700010", "cliq", System.currentTimeMillis());
		try {
			assertEquals("No blocks found for store name", new JSONObject(get("/dfsdocscount?servicename=cliq&storename=99700010")[1]).getString("exception"));
		} finally {
			IndexUtil.cleanupStorenameDetails("cliq", "99700010", 0);
		}
	}

	@Test
	public void ocrContentOfADocumentWithoutText() throws Exception {
		try {
			// Nothing is stored for entity 997011 in this store, so the servlet answers 204, no
			// content.
			assertEquals("204", get("/ocrcontent?service_name=cliq&store_name=99700011&file_name=a.png&pkInfo=" + encode("{\"ENTITY_ID\":\"997011\"}"))[0]);
		} finally {
			IndexUtil.cleanupStorenameDetails("cliq", "99700011", 0);
		}
	}

	@Test
	public void ocrContentOfAStoredFileIsSentAndTheFileClosed() throws Exception {
		// The document's stored file, a gzipped zip of its one entry, in a block of the store's common DFS.
		File stored = new File(LocalDFS.getDataDir(), LocalDFS.getCluster(LocalDFS.getCommonClientType()) + "/99700011/cliq/blk_1/search_cliq_997011");
		stored.getParentFile().mkdirs();
		// Closing the try block finishes the zip and then the gzip stream, so the file is complete
		// before the servlet reads it.
		try (ZipOutputStream zip = new ZipOutputStream(new GZIPOutputStream(Files.newOutputStream(stored.toPath())))) {
			zip.putNextEntry(new ZipEntry("a.png"));
			zip.write("sea ice".getBytes(StandardCharsets.UTF_8));
		}
		try {
			String ocr = "/ocrcontent?service_name=cliq&store_name=99700011&pkInfo=" + encode("{\"ENTITY_ID\":\"997011\"}") + "&file_name=";
			// The entry named by file_name is sent back as the body. An entry name that is not in
			// the zip gives 204.
			assertEquals("sea ice", get(ocr + "a.png")[1]);
			assertEquals("204", get(ocr + "b.png")[0]);
			// Both reads closed the stored file.
			try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
				// Each entry under /proc/self/fd is a symbolic link to a file this process has
				// open, so a link ending in the stored file's name would be a handle still open.
				// This check works only on Linux.
				assertEquals(0, fds.filter(fd -> readLink(fd).endsWith("/" + stored.getName())).count());
			}
		} finally {
			// The file is deleted before its block folder, because Files.delete fails on a folder
			// that is not empty.
			Files.delete(stored.toPath());
			Files.delete(stored.getParentFile().toPath());
			IndexUtil.cleanupStorenameDetails("cliq", "99700011", 0);
		}
	}

	/**
	 * A descriptor that closes between listing and reading throws here. It maps to an empty
	 * string, which does not end with any stored file name.
	 */
	private static String readLink(Path link) {
		try {
			return Files.readSymbolicLink(link).toString();
		} catch (IOException e) {
			return "";
		}
	}

	@Test
	public void searcherOfAStoreIsWarmed() throws Exception {
		// Warming answers status 200 with an empty body, so the whole reply is just the status
		// line and its newline.
		assertEquals("200\n", WebAppRunner.request("1", "/searchwarming?service=cliq&index_key=99700012&query=a", null));
	}
}
