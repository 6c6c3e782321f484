/*
 * Drives the path from posting a change to finding it by search. Changes are posted to
 * /changecollector, and the test then repeatedly runs ProcessChanges and searches, because
 * indexing happens after the post returns. newWord gives each run fresh terms, so documents left
 * by earlier runs never match. search lets the named user's results be validated, while
 * searchUntil disables validation and waits for a given count. The settings are saved in before
 * and written back after all tests.
 */
package com.adventnet.zoho.search.changecollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.scheduler.ProcessChanges;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The grid's core job for the sample service cliq, in the started webapp: a change posted to the change
 * collector is queued in CliqChangeCollector, crawled from its CHANGE_DATA into CliqIndexOperations
 * (CrawlAndIndexEngine, DFSCrawlAndIndexBeanImpl), indexed by the index engine into the store's Lucene 9
 * index in the DFS folder, pushed by the ProcessChanges job as the task engine runs it, and found by a
 * secure search of the store, which cliq's server (its stand-in, with the tests' data of
 * src/test/resources/cliq-service-data.json) authorizes and whose results it validates. The data node here
 * keeps Lucene 9 indexes only (cliq-lucene9-enabled-for-all-accounts), and a store's changes are indexed
 * without the one-minute batch delay (cliq-batch-delay), and searched with the store's synonyms
 * (cliq-synonym-enabled). These settings are put back afterwards.
 * A JSON query also finds the other forms of its words from the dictionaries of conf/ (stemming,
 * global synonyms with cliq-synonym-enabled, split words).
 */
public class ChangeToSearchTest {

	/**
	 * Every test uses this store except the JSON query test, which uses 77010002.
	 */
	private static final String STORE = "77010001";

	/** Setting, the program's default, the value for this test. */
	private static final String[][] SETTINGS = {{"cliq-lucene9-enabled-for-all-accounts", "false", "true"}, {"cliq-batch-delay", "60000", "0"},
			{"cliq-synonym-enabled", "false", "true"}};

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
	public static void restoreSettings() throws Exception {
		for (int i = 0; i < SETTINGS.length; i++) {
			SearchGridUtil.updateSGConfValue(SETTINGS[i][0], before[i]);
		}
	}

	/**
	 * A word of this run only (letters for the digits of the time), so an earlier run's document is not found.
	 */
	private static String newWord(String prefix) {
		StringBuilder word = new StringBuilder(prefix);
		for (char digit : Long.toString(System.currentTimeMillis()).toCharArray()) {
			// Each digit maps to a letter, '0' to 'a' through '9' to 'j'. For example, "quokka"
			// with a clock of 1705 gives "quokkabhaf".
			word.append((char) ('a' + digit - '0'));
		}
		return word.toString();
	}

	private static void postChange(String entityId, String changeData) throws Exception {
		// CHANGE_TYPE is 1 here; the update test below posts 2 for the same entity.
		String change = "service=cliq&ZID=" + STORE + "&MODULE_ID=1&ENTITY_ID=" + entityId + "&CHANGE_TYPE=1&CHANGE_DATA="
				+ URLEncoder.encode(changeData, StandardCharsets.UTF_8);
		assertTrue(WebAppRunner.request("1", "/changecollector", change).startsWith("200\n"));
	}

	private static JSONObject search(String zuid, String query) throws Exception {
		// The query is URL-encoded because callers pass expressions such as "word AND wombat".
		String reply = WebAppRunner.request(zuid, "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + STORE
				+ "&query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&result_type=json", null);
		return new JSONObject(reply.substring(reply.indexOf('\n') + 1));
	}

	/**
	 * Runs ProcessChanges until the user finds something (30 tries a second apart).
	 */
	private static JSONObject searchUntilFound(String zuid, String query) throws Exception {
		JSONObject found = new JSONObject();
		// The loop stops at the first non-zero count and gives up after 30 tries; the caller's
		// assertion then reports the failure.
		for (int i = 0; i < 30 && found.optInt("res_count") == 0; i++) {
			new ProcessChanges().execute(1L);
			Thread.sleep(1000);
			found = search(zuid, query);
		}
		return found;
	}

	@Test
	public void aPostedChangeIsIndexedAndFoundBySearch() throws Exception {
		String word = newWord("quokka");
		postChange("701", "{\"title\":\"" + word + " standup notes\"}");
		JSONObject found = searchUntilFound("1", word);
		assertEquals(1, found.getInt("res_count"), found.toString());
		assertEquals("701", found.getJSONArray("results").getJSONObject(0).getString("ENTITY_ID"));
	}

	@Test
	public void validationDropsADocumentTheUserMayNotSee() throws Exception {
		// Document 702 is user 3's only, in a store of users 1 and 3.
		String word = newWord("numbat");
		postChange("702", "{\"title\":\"" + word + " pay review\"}");
		// Only user 3 is waited for. Once that search finds the document it is indexed, so user
		// 1's single search below is enough, and it gets 0 because validation drops the document.
		assertEquals(1, searchUntilFound("3", word).getInt("res_count"));
		assertEquals(0, search("1", word).getInt("res_count"));
	}

	@Test
	public void theFileOfAChangeIsFetchedFromTheServiceParsedAndFoundAlsoAfterAnUpdate() throws Exception {
		// cliq's server holds the text of document 703's attachment: "The wombat survey starts in March."
		String word = newWord("dingo");
		postChange("703", "{\"title\":\"" + word + "\",\"attachment\":\"minutes.txt\",\"IDX_CONF\":{\"attachment\":{\"t\":5}}}");
		// AND makes both the title word and the attachment's text required.
		JSONObject found = searchUntilFound("1", word + " AND wombat");
		assertEquals(1, found.getInt("res_count"), found.toString());
		assertEquals("703", found.getJSONArray("results").getJSONObject(0).getString("ENTITY_ID"));

		// An update merges the stored document and reads its file again with the store's key.
		String updated = newWord("dhole");
		// The update carries a new title and the same attachment, but no IDX_CONF.
		assertTrue(WebAppRunner.request("1", "/changecollector", "service=cliq&ZID=" + STORE + "&MODULE_ID=1&ENTITY_ID=703&CHANGE_TYPE=2&CHANGE_DATA="
				+ URLEncoder.encode("{\"title\":\"" + updated + "\",\"attachment\":\"minutes.txt\"}", StandardCharsets.UTF_8)).startsWith("200\n"));
		assertEquals(1, searchUntilFound("1", updated + " AND wombat").getInt("res_count"));
		// The old title word is no longer found, so the update replaced the title.
		assertEquals(0, search("1", word).getInt("res_count"));
	}

	@Test
	public void anXMLSearchWithSynonymTermsFindsTheDocumentsOfTheSynonyms() throws Exception {
		String word = newWord("laptop"), synonym = newWord("notebook");
		String store = "service=cliq&store_name=" + STORE;
		// The store's dataspace, reserved by the first run (later runs are told that it exists).
		WebAppRunner.request("1", "/synonym", store + "&action=reserveScope");
		assertTrue(WebAppRunner.request("1", "/synonym", store + "&action=addSynonym&data="
				+ URLEncoder.encode("[{\"t\":1,\"k\":\"" + word + "\",\"v\":[\"" + synonym + "\"]}]", StandardCharsets.UTF_8)).contains("success"));
		postChange("711", "{\"title\":\"" + word + " bag\"}");
		postChange("712", "{\"title\":\"" + synonym + " sleeve\"}");
		// Each word alone finds just its own document, which shows both are indexed before the
		// synonym expansion is checked.
		assertEquals(1, searchUntil(word, 1).getInt("res_count"));
		assertEquals(1, searchUntil(synonym, 1).getInt("res_count"));

		String xmlSearch = "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + STORE + "&result_type=json&validation_disabled=true&xml_query="
				+ URLEncoder.encode("<TermQuery fieldName=\"all_fields\">" + word + "</TermQuery>", StandardCharsets.UTF_8) + "&synonym_terms=" + word;
		String reply = WebAppRunner.request("1", xmlSearch, null);
		assertEquals(2, new JSONObject(reply.substring(reply.indexOf('\n') + 1)).getInt("res_count"), reply);
	}

	@Test
	public void theAdminSearchExplainsEachHit() throws Exception {
		String word = newWord("explained");
		postChange("713", "{\"title\":\"" + word + " notes\"}");
		searchUntil(word, 1);
		// explainRequired=true is the option under test; the empty parameters are sent blank.
		String reply = WebAppRunner.request("1", "/admin/adminOperations", "action=searchResContent&service=cliq&indexName=" + STORE + "&query=" + word
				+ "&startVal=0&endVal=10&indexType=user&validation=false&validateUserName=&sortFieldName=&scoreAlgorithm=&isDescOrder=true&sortCriteria=0&queryType=normal&explainRequired=true");
		// Row 0 of the array holds the column names and row 1 the first hit.
		JSONArray rows = new JSONObject(reply.substring(reply.indexOf('\n') + 1)).getJSONObject("resultMap").getJSONArray("cliq");
		// The position of "explain" among the column names selects that column from the hit.
		String explain = rows.getJSONArray(1).getString(rows.getJSONArray(0).toList().indexOf("explain"));
		assertTrue(explain.contains("weight(all_fields:" + word), explain);
	}

	/** Runs ProcessChanges until a search of the store for the word finds the count of documents. */
	private static JSONObject searchUntil(String word, int count) throws Exception {
		// The word is letters only, so it is not URL-encoded here.
		String search = "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + STORE + "&query=" + word + "&result_type=json&validation_disabled=true";
		JSONObject found = new JSONObject();
		// Unlike searchUntilFound, this waits for at least count results rather than any result.
		for (int i = 0; i < 30 && found.optInt("res_count") < count; i++) {
			new ProcessChanges().execute(1L);
			Thread.sleep(1000);
			String reply = WebAppRunner.request("1", search, null);
			found = new JSONObject(reply.substring(reply.indexOf('\n') + 1));
		}
		return found;
	}

	@Test
	public void jsonQueryFindsStemmedSynonymAndSplitFormsOfItsWord() throws Exception {
		// A separate store keeps these words apart from STORE; entity 711 is reused, but in that
		// other store.
		String change = "service=cliq&ZID=77010002&MODULE_ID=1&ENTITY_ID=711&CHANGE_TYPE=1&CHANGE_DATA="
				+ URLEncoder.encode("{\"title\":\"car walrus budget\"}", StandardCharsets.UTF_8);
		assertTrue(WebAppRunner.request("1", "/changecollector", change).startsWith("200\n"));
		String search = "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=77010002&result_type=json&validation_disabled=true&json_query=";
		// With stemming, "walruses" reaches the indexed "walrus". This query is also the one that
		// waits for indexing.
		String stemmed = URLEncoder.encode("{\"term\":{\"t\":\"walruses\",\"f\":[\"title\"],\"stemming\":true}}", StandardCharsets.UTF_8);
		JSONObject found = new JSONObject();
		for (int i = 0; i < 30 && found.optInt("res_count") == 0; i++) {
			new ProcessChanges().execute(1L);
			Thread.sleep(1000);
			String reply = WebAppRunner.request("1", search + stemmed, null);
			found = new JSONObject(reply.substring(reply.indexOf('\n') + 1));
		}
		assertEquals(1, found.getInt("res_count"), found.toString());
		// Each row gives the term, an extra option and the expected count. Plain "walruses" finds
		// 0, "automobile" with synonym finds "car", and "walrusbudget" with split finds the two
		// words.
		String[][] queries = {{"walruses", "", "0"}, {"automobile", ",\"synonym\":true", "1"}, {"walrusbudget", ",\"split\":true", "1"}};
		for (String[] query : queries) {
			// The option is inserted before the closing braces, e.g.
			// {"term":{"t":"automobile","f":["title"],"synonym":true}}.
			String json = URLEncoder.encode("{\"term\":{\"t\":\"" + query[0] + "\",\"f\":[\"title\"]" + query[1] + "}}", StandardCharsets.UTF_8);
			String reply = WebAppRunner.request("1", search + json, null);
			assertEquals(Integer.parseInt(query[2]), new JSONObject(reply.substring(reply.indexOf('\n') + 1)).getInt("res_count"), query[0] + query[1]);
		}
	}

	@Test
	public void refusesAChangeOfAnUnknownServiceAndASearchWithAWrongKey() throws Exception {
		String refused = WebAppRunner.request("1", "/changecollector", "service=nosuchservice&ZID=" + STORE + "&MODULE_ID=1&ENTITY_ID=702&CHANGE_TYPE=1");
		assertTrue(refused.startsWith("500\n") && refused.contains("Index Helper configuration is not defined for service :: nosuchservice"), refused);

		String wrongKey = WebAppRunner.request("1", "/securesearch?api_key=nosuchkey&index_key=" + STORE + "&query=quokka&result_type=json", null);
		assertTrue(wrongKey.startsWith("500\n"), wrongKey);
		// substring(4) skips the "500\n" checked above.
		assertEquals(10051, new JSONObject(wrongKey.substring(4)).getJSONObject("response").getJSONObject("error").getInt("code"));
	}
}
