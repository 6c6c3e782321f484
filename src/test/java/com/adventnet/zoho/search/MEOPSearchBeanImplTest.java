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
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The on-premises search bean as the agent calls it in the running server: the bean registry of
 * the on-premises edition gives MEOPSearchBeanImpl, which searches the service named by SERVICENAME
 * (conf/app.properties) for the org's store and the agent's user.
 */
public class MEOPSearchBeanImplTest {

	static {
		System.setProperty("search.service.class", "com.adventnet.zoho.service.MEOPSearchService");
		System.setProperty("search.beans.files", "conf/beans.properties,conf/beans-onpremises.properties");
		System.setProperty("search.plugins.file", "conf/plugins-onpremises.xml");
	}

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
		input.setNotFilterMap(new HashMap());
		input.setValidationObject(new ValidationObject());
		input.setFacetConfig(new FacetConfig(true));

		SearchResults results = bean.search("12345", input);

		assertFalse(results.hasErrorResponse(), results.getErrorResponse());
		assertEquals(Collections.singletonList("1"), input.getNotFilterMap().get("doc_type"));
		// conf/zohosearch/cliq_category_defn.xml is there, so categories stay asked for
		assertTrue(input.getFacetConfig().isFetchCategories());

		input.setModuleId("messages");
		assertThrows(NumberFormatException.class, () -> bean.search("12345", input));
	}

	@Test
	public void searchResultsAreValidatedThroughTheAgentWithCliqsFields() throws Exception {
		String store = "77020001";
		String word = "numbat" + Long.toString(System.currentTimeMillis(), 36).replaceAll("[0-9]", "x");
		String lucene9 = SearchGridUtil.getConfValue("cliq-lucene9-enabled-for-all-accounts", "false");
		String batchDelay = SearchGridUtil.getConfValue("cliq-batch-delay", "60000");
		SearchGridUtil.updateSGConfValue("cliq-lucene9-enabled-for-all-accounts", "true");
		SearchGridUtil.updateSGConfValue("cliq-batch-delay", "0");
		try {
			WebAppRunner.request("1", "/changecollector", "service=cliq&ZID=" + store + "&MODULE_ID=1&ENTITY_ID=702&CHANGE_TYPE=1&CHANGE_DATA="
					+ URLEncoder.encode("{\"title\":\"" + word + "\"}", StandardCharsets.UTF_8));
			OPSearchInputQueryObject input = new OPSearchInputQueryObject();
			SearchQueryHolder holder = new SearchQueryHolder();
			holder.setQuery(word);
			input.setSearchQueryHolder(holder);
			input.setModuleId("1");
			input.setZuid("7001");
			input.setNoOfResults(10);
			input.setNoOfSearchRetries(1);
			input.setNotFilterMap(new HashMap());
			input.setValidationObject(new ValidationObject());
			SearchResults results = null;
			for (int i = 0; i < 30 && (results == null || results.getResults().isEmpty()); i++) {
				new ProcessChanges().execute(1L);
				Thread.sleep(1000);
				results = bean.search(store, input);
				assertFalse(results.hasErrorResponse(), results.getErrorResponse());
			}
			assertEquals("cliq_702", results.getResults().get(0).getValue("ENTITY_ID"));
		} finally {
			SearchGridUtil.updateSGConfValue("cliq-lucene9-enabled-for-all-accounts", lucene9);
			SearchGridUtil.updateSGConfValue("cliq-batch-delay", batchDelay);
		}
	}

	@Test
	public void vectorSearchEmbedsWithTheAgentsModel() throws Exception {
		OPVectorSearchInputQueryObject input = new OPVectorSearchInputQueryObject();
		SearchQueryHolder holder = new SearchQueryHolder();
		holder.setQuery("service:cliq");
		input.setSearchQueryHolder(holder);
		input.setModuleId("1");
		input.setZuid("7001");
		input.setNoOfResults(10);
		input.setNoOfSearchRetries(1);
		input.setNotFilterMap(new HashMap());
		input.setValidationObject(new ValidationObject());
		input.setVectorField("title_vector");
		input.setVectorStringQuery("hello world");

		SearchResults results = bean.vectorSearch("12345", input);

		assertFalse(results.hasErrorResponse(), results.getErrorResponse());
		assertEquals("service:cliq", input.getFilterQuery());
	}
}
