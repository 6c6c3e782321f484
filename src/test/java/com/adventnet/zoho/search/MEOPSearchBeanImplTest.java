/*
 * Starts the webapp once for the class, fetches the SearchBean from the bean registry and calls
 * its keyword and vector search as the agent would, with input objects filled in field by field.
 * Tests that need indexed data insert changes, run the ProcessChanges scheduler task themselves
 * and poll until the search sees the changes. They change shared grid settings only inside try
 * blocks that write the earlier values back.
 */
package com.adventnet.zoho.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.agent.OPSearchInputQueryObject;
import com.adventnet.zoho.agent.OPVectorSearchInputQueryObject;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.scheduler.ProcessChanges;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The on-premises search bean as the agent calls it in the running server: the bean registry of
 * the on-premises edition gives MEOPSearchBeanImpl, which searches the service named by SERVICENAME
 * (conf/app.properties) for the org's store and the agent's user.
 */
public class MEOPSearchBeanImplTest {

	static {
		// The static block runs before startServer, so these properties hold when the webapp
		// starts.
		System.setProperty("search.service.class", "com.adventnet.zoho.service.MEOPSearchService");
		System.setProperty("search.beans.files", "conf/beans.properties,conf/beans-onpremises.properties");
		System.setProperty("search.plugins.file", "conf/plugins-onpremises.xml");
		// The data node here keeps Lucene 9 indexes only.
		System.setProperty("search.lucene9.enabled.dc", "true");
	}

	/**
	 * Shared by all tests and set once in startServer.
	 */
	private static MEOPSearchBean bean;

	@BeforeAll
	public static void startServer() throws Exception {
		WebAppRunner.start();
		bean = (MEOPSearchBean) BeanUtil.lookup("SearchBean");
	}

	@Test
	public void keywordSearchExcludesDocType1AndReadsTheCategories() throws Exception {
		OPSearchInputQueryObject input = new OPSearchInputQueryObject();
		SearchQueryHolder holder = new SearchQueryHolder();
		holder.setQuery("hello");
		input.setSearchQueryHolder(holder);
		input.setModuleId("1");
		input.setZuid("7001");
		input.setNoOfResults(10);
		input.setNoOfSearchRetries(1);
		// This map must be mutable, because the bean adds entries to it.
		input.setNotFilterMap(new HashMap());
		input.setValidationObject(new ValidationObject());
		input.setFacetConfig(new FacetConfig(true));

		SearchResults results = bean.search("12345", input);

		assertFalse(results.hasErrorResponse(), results.getErrorResponse());
		// The bean wrote doc_type 1 into the caller's not-filter map, so the value is read back
		// from the same input object.
		assertEquals(Collections.singletonList("1"), input.getNotFilterMap().get("doc_type"));
		// conf/zohosearch/cliq_category_defn.xml is there, so categories stay asked for
		assertTrue(input.getFacetConfig().isFetchCategories());

		// The same input, now with a module id that is not a number, makes the bean throw instead
		// of returning an error response.
		input.setModuleId("messages");
		assertThrows(NumberFormatException.class, () -> bean.search("12345", input));
	}

	@Test
	public void keywordSearchFindsAnIndexedChangeThatTheAgentValidates() throws Exception {
		// A word of this run only (letters for the digits of the time), so an earlier run's document is not found.
		StringBuilder word = new StringBuilder("numbat");
		for (char digit : Long.toString(System.currentTimeMillis()).toCharArray()) {
			// Each digit becomes a letter ('0' is a, '3' is d), so a time ending in 305 adds daf
			// and the word holds no digits.
			word.append((char) ('a' + digit - '0'));
		}
		// The change is stored for store 77020001 with entity 801 and is not searchable until
		// ProcessChanges indexes it.
		ChangeCollectorUtil.insertBulkChangesToDB("cliq", new JSONArray().put(new JSONObject().put("ZID", "77020001").put("MODULE_ID", "1")
				.put("ENTITY_ID", "801").put("CHANGE_TYPE", 1).put("CHANGE_DATA", new JSONObject().put("title", word + " notes").toString())));
		OPSearchInputQueryObject input = new OPSearchInputQueryObject();
		SearchQueryHolder holder = new SearchQueryHolder();
		holder.setQuery(word.toString());
		input.setSearchQueryHolder(holder);
		input.setModuleId("1");
		input.setZuid("7001");
		input.setNoOfResults(10);
		input.setNoOfSearchRetries(1);
		input.setNotFilterMap(new HashMap());
		input.setValidationObject(new ValidationObject());

		// The batch delay is read with 60000 as the fallback and set to 0 so the task indexes at
		// once. The finally block writes the old value back even if the loop throws.
		String batchDelay = SearchGridUtil.getConfValue("cliq-batch-delay", "60000");
		SearchGridUtil.updateSGConfValue("cliq-batch-delay", "0");
		SearchResults results = new SearchResults();
		try {
			// Runs up to 30 rounds of index, wait one second and search, and stops early once any
			// result appears.
			for (int i = 0; i < 30 && results.getResults().isEmpty(); i++) {
				new ProcessChanges().execute(1L);
				Thread.sleep(1000);
				results = bean.search("77020001", input);
			}
		} finally {
			SearchGridUtil.updateSGConfValue("cliq-batch-delay", batchDelay);
		}
		// Exactly one hit is expected, and its id joins the service name with entity 801.
		assertEquals(1, results.getResults().size(), results.getResults().toString());
		assertEquals("cliq_801", results.getResults().get(0).getValue("ld_id"));
	}

	@Test
	public void vectorSearchEmbedsWithTheAgentsModel() throws Exception {
		OPVectorSearchInputQueryObject input = vectorRequest("7001", "service:cliq", "hello world");

		SearchResults results = bean.vectorSearch("12345", input);

		assertFalse(results.hasErrorResponse(), results.getErrorResponse());
		// The filter query must come back unchanged after the search.
		assertEquals("service:cliq", input.getFilterQuery());
	}

	@Test
	public void vectorSearchRanksTheStoresDocumentsByMeaning() throws Exception {
		// Each run gets a new store name: 6 followed by the current time.
		String store = "6" + System.currentTimeMillis();
		// Setting, the program's default, the value for this test (put back afterwards).
		String[][] settings = {{"cliq-lucene9-enabled-for-all-accounts", "false", "true"}, {"cliq-batch-delay", "60000", "0"},
				{"is-vector-enable-api-supported-for-cliq", "false", "true"}};
		for (String[] setting : settings) {
			// Take the batch delay row with 250 stored: before is 250 (it is 60000 only when
			// nothing is stored), the store is set to 0, and the row's third cell becomes 250 for
			// the restore loop.
			String before = SearchGridUtil.getConfValue(setting[0], setting[1]);
			SearchGridUtil.updateSGConfValue(setting[0], setting[2]);
			setting[2] = before;
		}
		try {
			rankByMeaning(store);
		} finally {
			for (String[] setting : settings) {
				SearchGridUtil.updateSGConfValue(setting[0], setting[2]);
			}
		}
	}

	private static void rankByMeaning(String store) throws Exception {
		// This reply is not checked; the /vectorenable call that follows must answer 200 with
		// module 1 listed.
		WebAppRunner.request("1", "/admin/adminOperations", "action=increaseVectorEnableApiQuota&serviceName=cliq&count=1");
		assertEquals("200\n{\"moduleList\":[\"1\"],\"successCode\":2}", WebAppRunner.request("1", "/vectorenable", "service_name=cliq&index_key=" + store));
		String[] titles = {"the cat sat on the warm mat", "budget review meeting of the finance team"};
		for (int i = 0; i < titles.length; i++) {
			// Sends entity ids 1 and 2, each title as URL-encoded JSON change data.
			WebAppRunner.request("1", "/changecollector", "service=cliq&ZID=" + store + "&MODULE_ID=1&ENTITY_ID=" + (i + 1) + "&CHANGE_TYPE=1&CHANGE_DATA="
					+ URLEncoder.encode("{\"title\":\"" + titles[i] + "\"}", StandardCharsets.UTF_8));
		}
		OPVectorSearchInputQueryObject input = vectorRequest("1", null, "finance budget");
		SearchResults results = new SearchResults();
		// Runs up to 60 rounds, two seconds apart, and stops once both documents come back.
		for (int i = 0; i < 60 && results.getResults().size() < 2; i++) {
			new ProcessChanges().execute(1L);
			Thread.sleep(2000);
			results = bean.vectorSearch(store, input);
		}
		// The finance title, entity 2, must rank first for the query finance budget, with a score
		// strictly above the last hit's.
		assertEquals("cliq_2", results.getResults().get(0).getValue("ld_id"));
		assertTrue(results.getResults().get(0).getScore() > results.getResults().get(results.getResults().size() - 1).getScore());
	}

	/** The agent's vector search request of module 1 for the user, with the filter query (or none) and the text to embed. */
	private static OPVectorSearchInputQueryObject vectorRequest(String zuid, String filterQuery, String vectorQuery) {
		OPVectorSearchInputQueryObject input = new OPVectorSearchInputQueryObject();
		SearchQueryHolder holder = new SearchQueryHolder();
		// A null filter query is passed as it is; rankByMeaning sends none.
		holder.setQuery(filterQuery);
		input.setSearchQueryHolder(holder);
		input.setModuleId("1");
		input.setZuid(zuid);
		input.setNoOfResults(10);
		input.setNoOfSearchRetries(1);
		input.setNotFilterMap(new HashMap());
		input.setValidationObject(new ValidationObject());
		input.setVectorField("title_vector");
		input.setVectorStringQuery(vectorQuery);
		return input;
	}
}
