/*
 * Starts the webapp, switches on the settings that the super-admin search needs, and restores them
 * after all tests. One test indexes the same title for users 2 and 3 and expects the admin's
 * search for user 2 to return only user 2's document. The other checks the error codes for a
 * service of another kind and for a request without a user.
 */
package com.adventnet.zoho.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.adventnet.zoho.search.scheduler.ProcessChanges;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The org super-admin search (/superadminsearch) in the started webapp, with the sample docs-category
 * service docs, whose stores are its users (ZUID): the admin (user 1 of conf/iam-users.json) searches
 * the documents of user 2 of the same org. The settings it needs (superadmin-search, Lucene 9 for the
 * docs stores, no batch delay) are put back afterwards. docs' server (its stand-in, with the tests' data
 * of src/test/resources/docs-service-data.json) validates the results.
 */
public class SuperAdminSearchTest {

	private static final String KEY = APIKeyUtil.getEncrypted("docs");

	/** Setting, the program's default, the value for this test. */
	private static final String[][] SETTINGS = {{"superadmin-search", "false", "true"},
			{"docs-lucene9-enabled-for-all-accounts", "false", "true"},
			{"lucene-version-check-for-common-index-services", "false", "true"}, {"docs-batch-delay", "60000", "0"}};

	/**
	 * Holds the earlier values, filled in startWebApp and written back in restoreSettings by the
	 * same index.
	 */
	private static final String[] before = new String[SETTINGS.length];

	@BeforeAll
	public static void startWebApp() throws Exception {
		WebAppRunner.start();
		for (int i = 0; i < SETTINGS.length; i++) {
			// Each stored value is read, with the default as fallback, before it is overwritten.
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

	private static JSONObject body(String response) {
		// Drops the status line. A reply without a line break is parsed whole, because indexOf
		// gives -1 and substring then starts at 0.
		return new JSONObject(response.substring(response.indexOf('\n') + 1));
	}

	@Test
	public void adminFindsTheDocumentsOfAnotherUserOfTheOrg() throws Exception {
		// A word of this run only (letters for the digits of the time), so an earlier run's documents are not found.
		StringBuilder word = new StringBuilder("walrus");
		for (char digit : Long.toString(System.currentTimeMillis()).toCharArray()) {
			word.append((char) ('a' + digit - '0'));
		}
		String title = URLEncoder.encode("{\"title\":\"" + word + " quarterly report\"}", StandardCharsets.UTF_8);
		for (String user : new String[] {"2", "3"}) {
			// Users 2 and 3 get resource ids 802 and 803 with the same title, so finding only 802
			// shows that the search is limited to the named user.
			String change = "service=docs&ZUID=" + user + "&MODULE_ID=1&RESOURCE_ID=80" + user + "&CHANGE_TYPE=1&CHANGE_DATA=" + title;
			assertTrue(WebAppRunner.request("1", "/changecollector", change).startsWith("200\n"));
		}

		String search = "/superadminsearch?api_key=" + KEY + "&userzuid=2&query=" + word + "&result_type=json";
		JSONObject found = new JSONObject();
		// optInt gives 0 while res_count is absent, so the loop keeps running the task and
		// searching, at most 30 times, one second apart.
		for (int i = 0; i < 30 && found.optInt("res_count") == 0; i++) {
			new ProcessChanges().execute(1L);
			Thread.sleep(1000);
			found = body(WebAppRunner.request("1", search, null));
		}
		assertEquals(1, found.getInt("res_count"), found.toString());
		JSONObject result = found.getJSONArray("results").getJSONObject(0);
		assertEquals("802", result.getString("RESOURCE_ID"));
		assertEquals("2", result.getString("ZUID"));
	}

	@Test
	public void refusesServicesOutsideTheDocsCategoryAndASearchWithoutUser() throws Exception {
		// A search sent with another service's key is refused with code 10804, and one without
		// userzuid with code 10801.
		String cliq = WebAppRunner.request("1", "/superadminsearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&userzuid=2&query=walrus&result_type=json", null);
		assertEquals(10804, body(cliq).getJSONObject("response").getJSONObject("error").getInt("code"));
		String noUser = WebAppRunner.request("1", "/superadminsearch?api_key=" + KEY + "&query=walrus&result_type=json", null);
		assertEquals(10801, body(noUser).getJSONObject("response").getJSONObject("error").getInt("code"));
	}
}
