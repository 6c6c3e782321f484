/*
 * Indexes five cliq documents into one store through /changecollector, runs the ProcessChanges job
 * until a secure search for this run's word finds all five, then checks four analytics requests of
 * that one search: a SUM, a SUM that must fail, a GROUPBY with a SUM measure and a CONTRIBUTION.
 * startWebApp switches four settings and restoreSettings writes them back, and every request goes
 * through WebAppRunner once it has started. Results are read by position, so the order of
 * analytics_results must follow the order of the analytics array.
 */
package com.adventnet.zoho.search.searchanalytics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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
 * The analytics of a secure search, end to end in the started webapp: cliq changes carrying the aggregation
 * fields of conf/zohosearch/cliq-field-type.xml (channel, reactions, file_size) are indexed into a store of
 * this test (as ChangeToSearchTest does), then a search with the "analytics" parameter is validated by
 * SearchBeanImpl, sent to the data node, computed there by Lucene9SearchHandler on the store's index and
 * merged by AnalyticsReducer. Aggregations are enabled for every store (aggregation-enabled-to-all) for the
 * run; the settings are put back afterwards. Documents (channel, reactions, file_size): (general, 1, 10),
 * (random, 2, 20.5), (general, 3, 7), (random, 4, 30), (support, 5, 5).
 */
public class AnalyticsSearchTest {

	private static final String STORE = "77080001";

	/** Setting, the program's default, the value for this test. */
	private static final String[][] SETTINGS = {{"cliq-authorization-enabled", "true", "false"},
			{"cliq-lucene9-enabled-for-all-accounts", "false", "true"}, {"cliq-batch-delay", "60000", "0"}, {"aggregation-enabled-to-all", "false", "true"}};

	/**
	 * Holds the values read at startup, one per row of SETTINGS, which restoreSettings writes
	 * back; the second column is only the fallback for a setting that has no value, so what is
	 * restored is whatever was in force before the run.
	 */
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

	@Test
	public void aggregationGroupByAndStatisticOfTheMatchingDocuments() throws Exception {
		// A word of this run only, so that only this run's documents match.
		StringBuilder word = new StringBuilder("wombat");
		// Maps each digit of the current time to a letter, '0' to 'a' up to '9' to 'j' (305 gives
		// daf), so the word is all letters and differs between runs.
		for (char digit : Long.toString(System.currentTimeMillis()).toCharArray()) {
			word.append((char) ('a' + digit - '0'));
		}
		String[] documents = {"general,1,10", "random,2,20.5", "general,3,7", "random,4,30", "support,5,5"};
		for (int i = 0; i < documents.length; i++) {
			String[] field = documents[i].split(",");
			// field[2] goes in unquoted, so 20.5 stays a JSON number for file_size.
			String data = "{\"title\":\"" + word + " upload\",\"channel\":\"" + field[0] + "\",\"reactions\":" + field[1] + ",\"file_size\":" + field[2] + "}";
			String change = "service=cliq&ZID=" + STORE + "&MODULE_ID=1&ENTITY_ID=" + (801 + i) + "&CHANGE_TYPE=1&CHANGE_DATA=" + URLEncoder.encode(data, StandardCharsets.UTF_8);
			// The reply begins with the HTTP status, and its first three characters must be 200
			// for each change.
			assertEquals("200", WebAppRunner.request("1", "/changecollector", change).substring(0, 3));
		}
		String analytics = "[{analytics_type:SUM,field_name:reactions},{analytics_type:SUM,field_name:channel},"
				+ "{analytics_type:GROUPBY,field_name:channel,measure:[{measure_type:SUM,measure_field_names:[file_size]}]},"
				+ "{analytics_type:CONTRIBUTION,dimensionField:channel,isdate_field:false,statistics_measure_fields:[file_size]}]";
		String search = "/securesearch?api_key=" + APIKeyUtil.getEncrypted("cliq") + "&index_key=" + STORE + "&query=" + word
				+ "&result_type=json&validation_disabled=true&analytics=" + URLEncoder.encode(analytics, StandardCharsets.UTF_8);
		JSONObject found = new JSONObject();
		// Allows up to 30 rounds of one second, each running the ProcessChanges job once and
		// searching again; optInt gives 0 on the empty object, so the first round always runs, and
		// the loop stops once res_count reaches 5.
		for (int i = 0; i < 30 && found.optInt("res_count") < documents.length; i++) {
			new ProcessChanges().execute(1L);
			Thread.sleep(1000);
			String reply = WebAppRunner.request("1", search, null);
			// The reply's first line is the status, and the JSON body follows the first newline.
			found = new JSONObject(reply.substring(reply.indexOf('\n') + 1));
		}
		assertEquals(documents.length, found.getInt("res_count"), found.toString());
		JSONArray results = found.getJSONArray("analytics_results");

		// Reactions 1+2+3+4+5 give 15, compared as the text of the value.
		assertEquals("15", results.getJSONObject(0).getJSONObject("data").getString("value"), results.toString());
		// a numeric aggregation of a text field: the request's own error, not a failed search
		assertEquals("AGGERR_3", results.getJSONObject(1).getJSONObject("error").getString("error_code"));

		// file_size by channel: general 10 + 7, random 20.5 + 30, support 5
		Map<String, Double> sums = new HashMap<>();
		JSONArray buckets = results.getJSONObject(2).getJSONObject("data").getJSONArray("buckets");
		for (int i = 0; i < buckets.length(); i++) {
			JSONObject bucket = buckets.getJSONObject(i);
			// Each bucket's bucket_value names the channel, and its first child's first
			// measure_info holds the SUM of file_size; the map makes the check independent of
			// bucket order.
			sums.put(bucket.getJSONObject("bucket_value").getString("value"), bucket.getJSONArray("child").getJSONObject(0).getJSONArray("measure_info").getJSONObject(0).getDouble("value"));
		}
		assertEquals(Map.of("general", 17.0, "random", 50.5, "support", 5.0), sums, results.toString());

		// shares of the total 72.5 in percent, to two places
		Map<String, Double> shares = new HashMap<>();
		JSONArray contribution = results.getJSONObject(3).getJSONObject("data").getJSONArray("buckets");
		for (int i = 0; i < contribution.length(); i++) {
			shares.put(contribution.getJSONObject(i).getString("key"), contribution.getJSONObject(i).getDouble("value"));
		}
		// For example, general is 17 / 72.5 = 23.448% and is expected as 23.45, random 50.5 / 72.5
		// = 69.655% as 69.66, and support 5 / 72.5 = 6.897% as 6.9.
		assertEquals(Map.of("general", 23.45, "random", 69.66, "support", 6.9), shares, results.toString());
	}
}
