/*
 * Example, not part of the webapp: the part of the product that hosts the on-premises edition. It starts
 * the edition in this process as the framework does (stubs/com/adventnet/mfw/StartupListener), sends two
 * changes of a store through the change collection, waits until they are indexed, then calls the keyword,
 * vector and hybrid searches of the bean that the on-premises registry names SearchBean, and one search
 * with a mistake that the bean refuses. Run with: mvn -B test-compile exec:java@onpremises-search-example
 */
package com.adventnet.zoho.search.example;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.zoho.agent.OPHybridSearchInputQueryObject;
import com.adventnet.zoho.agent.OPSearchInputQueryObject;
import com.adventnet.zoho.agent.OPVectorSearchInputQueryObject;
import com.adventnet.zoho.search.MEOPSearchBean;
import com.adventnet.zoho.search.SearchQueryHolder;
import com.adventnet.zoho.search.ValidationObject;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.AppResourcesProperties;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import com.adventnet.zoho.service.MEOPSearchService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnPremisesSearchExample {

	private static final Logger LOGGER = Logger.getLogger(OnPremisesSearchExample.class.getName());

	/** The store (ZID) whose two documents the example indexes and searches. */
	private static final String STORE = "2000";

	/** The user of the product who searches; the agent checks the results for that user. */
	private static final String USER = "1";

	/** The vector field of the store's module 1, built from its text (the vector configuration of the sample service). */
	private static final String VECTOR_FIELD = "title_vector";

	/**
	 * The exit status is 0 when run completes and 1 when it throws; the failure is logged here
	 * rather than passed on.
	 */
	public static void main(String[] args) {
		int status = 0;
		try {
			run();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "The example failed", e);
			status = 1;
		}
		// The edition's timer tasks and thread pools keep running until the process ends.
		System.exit(status);
	}

	private static void run() throws Exception {
		// The on-premises edition's bean registry and plugins, and every store in Lucene 9 (the data node's index
		// here); then the framework's start of the service.
		System.setProperty("search.beans.files", "conf/beans.properties,conf/beans-onpremises.properties");
		System.setProperty("search.plugins.file", "conf/plugins-onpremises.xml");
		System.setProperty("search.lucene9.enabled.dc", "true");
		Service service = new MEOPSearchService();
		service.create(null);
		service.start();
		Messenger.publish("startupNotification", "start.type=cold");
		ZSComponent.getTaskEngineClient();

		// A word of this run only (letters for the digits of the time), so that the wait sees this run's documents.
		StringBuilder run = new StringBuilder("run");
		// Each digit becomes the letter at the same offset from 'a', so '0' gives 'a' and '9'
		// gives 'j'; a time of 1705 would give the word runbhaf.
		for (char digit : Long.toString(System.currentTimeMillis()).toCharArray()) {
			run.append((char) ('a' + digit - '0'));
		}
		JSONArray changes = new JSONArray();
		// Both titles end with the run word, so the wait below matches exactly these two
		// documents. Each title also carries the words that the later keyword, vector and hybrid
		// searches look for.
		changes.put(change("1", "walrus standup notes: the harbour migration is late " + run));
		changes.put(change("2", "budget review of the walrus exhibit and the walrus feeding " + run));
		// The service that the bean searches (SERVICENAME of conf/app.properties), with vectors turned on for the
		// store before its documents are sent, so that they are indexed with their vectors.
		String serviceName = AppResourcesProperties.getProperty("SERVICENAME", "ziasearch");
		VectorizerUtil.enableVectorInParentService(serviceName, STORE);
		ChangeCollectorUtil.insertBulkChangesToDB(serviceName, changes);

		// The cast throws ClassCastException if the registry maps SearchBean to an object of
		// another type.
		MEOPSearchBean bean = (MEOPSearchBean) BeanUtil.lookup("SearchBean");
		System.out.println("Waiting until the two changes are indexed (about two minutes)");
		// The loop searches before each sleep and stops once the run word finds two results. At
		// most 60 tries 5 seconds apart means an upper bound of 300 seconds; after that the
		// example goes on without failing. An exception thrown here is not caught by print and
		// ends run.
		for (int i = 0; i < 60 && bean.search(STORE, searchRequest(run.toString(), 10)).getResults().size() < 2; i++) {
			Thread.sleep(5000);
		}

		// Each call goes through print, so a search that fails or is refused does not stop the
		// ones after it.
		print("search walrus", () -> bean.search(STORE, searchRequest("walrus", 10)));

		OPVectorSearchInputQueryObject vector = new OPVectorSearchInputQueryObject();
		// The vector request's keyword query is service: followed by the service name, for example
		// service:ziasearch when SERVICENAME is unset.
		vector.setSearchQueryHolder(queryHolder("service:" + serviceName));
		vector.setVectorField(VECTOR_FIELD);
		vector.setVectorStringQuery("harbour migration");
		vector.setZuid(USER);
		vector.setModuleId("1");
		vector.setNoOfResults(10);
		vector.setNoOfSearchRetries(1);
		vector.setValidationObject(new ValidationObject());
		vector.setFieldToFetch(new ArrayList(Arrays.asList("title")));
		vector.setNotFilterMap(new HashMap());
		print("vectorSearch harbour migration", () -> bean.vectorSearch(STORE, vector));

		OPHybridSearchInputQueryObject hybrid = new OPHybridSearchInputQueryObject();
		// The hybrid request gets its keyword part from setKeyWordQuery and sets no
		// SearchQueryHolder.
		hybrid.setKeyWordQuery("budget");
		hybrid.setVectorField(VECTOR_FIELD);
		hybrid.setVectorStringQuery("budget review");
		hybrid.setZuid(USER);
		hybrid.setModuleId("1");
		hybrid.setNoOfResults(10);
		hybrid.setNoOfSearchRetries(1);
		hybrid.setValidationObject(new ValidationObject());
		hybrid.setFieldToFetch(new ArrayList(Arrays.asList("title")));
		hybrid.setNotFilterMap(new HashMap());
		print("hybridSearch budget / budget review", () -> bean.hybridSearch(STORE, hybrid));

		// A mistake that the bean refuses: more results than a search may ask for (max-no-of-results, 500 by default).
		print("search of 1000 results", () -> bean.search(STORE, searchRequest("walrus", 1000)));
	}

	/**
	 * change("1", "x") gives {"ZID": "2000", "MODULE_ID": "1", "ENTITY_ID": "1", "CHANGE_TYPE": 1,
	 * "CHANGE_DATA": "{\"title\":\"x\"}"}; CHANGE_DATA is a JSON string, not a nested object.
	 */
	private static JSONObject change(String entityId, String title) {
		JSONObject change = new JSONObject();
		change.put("ZID", STORE);
		change.put("MODULE_ID", "1");
		change.put("ENTITY_ID", entityId);
		change.put("CHANGE_TYPE", 1);
		change.put("CHANGE_DATA", new JSONObject().put("title", title).toString());
		return change;
	}

	/**
	 * Every keyword request shares the same user, module 1, one retry and the title field; each
	 * call gets a fresh ValidationObject and an empty not-filter map.
	 */
	private static OPSearchInputQueryObject searchRequest(String query, int noOfResults) {
		OPSearchInputQueryObject request = new OPSearchInputQueryObject();
		request.setSearchQueryHolder(queryHolder(query));
		request.setZuid(USER);
		request.setModuleId("1");
		request.setNoOfResults(noOfResults);
		request.setNoOfSearchRetries(1);
		request.setValidationObject(new ValidationObject());
		request.setFieldToFetch(new ArrayList(Arrays.asList("title")));
		request.setNotFilterMap(new HashMap());
		return request;
	}

	private static SearchQueryHolder queryHolder(String query) {
		SearchQueryHolder holder = new SearchQueryHolder();
		holder.setQuery(query);
		return holder;
	}

	/**
	 * Prints the count, the results and, when the results carry one, the error response. An
	 * exception is printed as a failure line instead of being thrown, which is how the refused
	 * 1000-result search is shown.
	 */
	private static void print(String call, Callable<SearchResults> search) {
		try {
			SearchResults results = search.call();
			System.out.println(call + ": " + results.getNoOfResults() + " results " + results.getResults()
					+ (results.hasErrorResponse() ? ", error " + results.getErrorResponse() : ""));
		} catch (Exception e) {
			System.out.println(call + " failed: " + e);
		}
	}
}
