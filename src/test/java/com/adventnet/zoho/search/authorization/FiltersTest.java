/*
 * Each test sends one request through the webapp and checks the status and the error code or text
 * of the reply. get splits the reply at its first newline into status and body. The class setup
 * saves the authorization setting and turns it on, and the teardown restores it. The teardown also
 * deletes the SearchAuthorizationFailed rows of stores starting with 996000 and cleans up stores
 * 99600002 to 99600008, which the searches may have registered.
 */
package com.adventnet.zoho.search.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the servlet filters, as requests to the webapp (WebAppRunner) as the admin with the
 * API key of the single-index sample service cliq, its authorization on (cliq-authorization-enabled);
 * cliq's server (its stand-in) answers from the tests' data (src/test/resources/cliq-service-data.json),
 * where stores 996000xx are this class's own.
 */
public class FiltersTest {

	/**
	 * Starts with '&' so it can follow either "?" or an index_key parameter, as in
	 * "/securesearch?&query=a...".
	 */
	private static final String SEARCH = "&query=a&result_type=json&api_key=" + APIKeyUtil.getEncrypted("cliq");

	private static String authorizationEnabled;

	private static String[] get(String pathAndQuery) throws Exception {
		return get("1", pathAndQuery);
	}

	private static String[] get(String zuid, String pathAndQuery) throws Exception {
		// With a limit of 2, newlines inside the body stay in the body.
		return WebAppRunner.request(zuid, pathAndQuery, null).split("\n", 2);
	}

	private static int errorCode(String body) {
		// Throws if the body lacks the response, error or code path, which fails the test.
		return new JSONObject(body).getJSONObject("response").getJSONObject("error").getInt("code");
	}

	@BeforeAll
	public static void enableAuthorization() throws Exception {
		WebAppRunner.start();
		authorizationEnabled = SearchGridUtil.getConfValue("cliq-authorization-enabled", "true");
		SearchGridUtil.updateSGConfValue("cliq-authorization-enabled", "true");
	}

	@AfterAll
	public static void removeStores() throws Exception {
		SearchGridUtil.updateSGConfValue("cliq-authorization-enabled", authorizationEnabled);
		((Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb")).delete(
				new Criteria(Column.getColumn("SearchAuthorizationFailed", "STORE_NAME"), "996000*", 2));
		// These are the stores the tests below request.
		for (int store = 99600002; store <= 99600008; store++) {
			IndexUtil.cleanupStorenameDetails("cliq", "" + store, 0);
		}
	}

	@Test
	public void authorizationFilterNeedsTheStoreOfASingleIndexService() throws Exception {
		// No index_key is given, and for a single-index service the expected answer is a 500 with
		// code 10701.
		String[] noStore = get("/securesearch?" + SEARCH);
		assertEquals("500", noStore[0]);
		assertEquals(10701, errorCode(noStore[1]));
	}

	@Test
	public void authorizationFilterRefusesAStoreNotOfTheServiceAndAUserWithoutAccess() throws Exception {
		String[] notOfService = get("/securesearch?index_key=99600002" + SEARCH);
		assertEquals("403", notOfService[0]);
		assertTrue(notOfService[1].contains("is not present in service cliq"));
		// A refused store must not be registered for the service.
		assertFalse(SearchGridUtil.isStoreNameExistsForService("99600002", "cliq"));
		// The store exists, but user "2" is outside it.
		String[] noAccess = get("2", "/securesearch?index_key=99600003" + SEARCH);
		assertEquals(10704, errorCode(noAccess[1]));
		assertTrue(noAccess[1].contains("zuid 2 does not have access"));
	}

	@Test
	public void authorizationFilterLetsAMemberOfTheStoreSearch() throws Exception {
		// A member through the group 2000 of conf/iam-users.json.
		assertEquals("200\n{\"res_count\":0}", WebAppRunner.request("1", "/securesearch?index_key=99600004" + SEARCH, null));
		assertTrue(SearchGridUtil.isStoreNameExistsForService("99600004", "cliq"));
	}

	@Test
	public void publicSearchFilterRefusesAStoreThatIsNotPublic() throws Exception {
		String[] notPublic = get("/publicsearch?index_key=99600005" + SEARCH);
		assertEquals("403", notPublic[0]);
		assertEquals(10703, errorCode(notPublic[1]));
		// The same kind of request through /search with public_search=true on another store is
		// answered with an empty result instead of being refused.
		assertEquals("{\"res_count\":0}", get("/search?public_search=true&index_key=99600006" + SEARCH)[1]);
	}

	@Test
	public void contactsSuggestionFilterRefusesAStoreNotOfTheService() throws Exception {
		String[] refused = get("/contactssuggestionsearch?index_key=99600008" + SEARCH);
		assertEquals("403", refused[0]);
		assertEquals(10704, errorCode(refused[1]));
	}

	@Test
	public void ocrContentFilterRefusesDocumentsTheUserMayNotSee() throws Exception {
		// User 1 is of the store's org 1000, the document is user 3's only.
		String[] refused = get("/ocrcontent?service_name=cliq&store_name=99600007&file_name=a.png&pkInfo="
				+ URLEncoder.encode("{\"ENTITY_ID\":\"996007\"}", StandardCharsets.UTF_8));
		assertEquals("403", refused[0]);
		// This filter's error comes back as HTML, so the code is matched as text.
		assertTrue(refused[1].contains("<code>10708</code>"));
	}

	@Test
	public void aggregationHomeFilterShowsTheHomeOrTheErrorPage() throws Exception {
		String home = get("/aggregation")[1];
		assertTrue(home.contains("<h1>Aggregation</h1>") && !home.contains("No such aggregation page"), home);
		assertTrue(get("/aggregation/other")[1].contains("No such aggregation page"));
	}
}
