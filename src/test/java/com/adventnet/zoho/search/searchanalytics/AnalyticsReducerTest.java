/*
 * Each test builds a query object from an "analytics" JSON array in the same way the search does,
 * then merges hand-written shard replies and checks the merged entries. `search` splits the array
 * into aggregation and statistics lists and validates them for the sample service with store
 * "h8store" and module "1". It then passes the replies and both lists to `mergeResults`. `reply`
 * writes one shard's JSON, and `value` and `error` read one merged entry. Reply entries name each
 * analytic by its category and its index in the request, such as `agg_0` for the first aggregation
 * and `stats_0` for the first statistic, and that name links a reply value to its request.
 */
package com.adventnet.zoho.search.searchanalytics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.SearchResultProcessor;
import com.adventnet.zoho.search.WebAppRunner;
import com.adventnet.zoho.search.aggregations.AggregationUtil;
import com.adventnet.zoho.search.statistics.util.StatisticsUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

/**
 * The analytics of a search, joined as the search joins them: the request's "analytics" entries are split
 * and validated against the field config of the sample service cliq (conf/zohosearch/cliq-field-type.xml:
 * channel keyword, reactions whole number, file_size decimal) into the query object, as
 * SearchBeanImpl.populateSearchQueryObject does, and the data nodes' replies (the JSON Lucene9SearchHandler
 * writes: res_count and analytics_results of analytics_name, analytics_type, value) are merged by
 * SearchResultProcessor.mergeResults with the query object's lists, as ZSSearchUtil does. Shard values:
 * A (channel, reactions, file_size) = (general, 1, 10), (random, 2, 20.5), (general, 3, 7); B = (random, 4, 30),
 * (support, 5, 5); C matches nothing.
 */
public class AnalyticsReducerTest {

	@BeforeAll
	public static void startProgram() throws Exception {
		// Starts the program once, before any analytics are validated or merged.
		WebAppRunner.start();
	}

	@Test
	public void numericAggregationsMergeAcrossShards() throws Exception {
		JSONArray merged = search("[{analytics_type:MAX,field_name:reactions},{analytics_type:MIN,field_name:file_size},"
				+ "{analytics_type:SUM,field_name:reactions},{analytics_type:AVG,field_name:file_size},"
				+ "{analytics_type:CARDINALITY,field_name:channel},{analytics_type:PERCENTILE,field_name:file_size,percents:[50,90]}]",
				reply(3, "agg_0 MAX 3", "agg_1 MIN 7.0", "agg_2 SUM 6", "agg_3 AVG {sum:37.5,count:3}", "agg_4 CARDINALITY ['general','random']", "agg_5 PERCENTILE [10.0,20.5,7.0]"),
				reply(2, "agg_0 MAX 5", "agg_1 MIN 5.0", "agg_2 SUM 9", "agg_3 AVG {sum:35.0,count:2}", "agg_4 CARDINALITY ['random','support']", "agg_5 PERCENTILE [30.0,5.0]"),
				reply(0, "agg_0 MAX null", "agg_1 MIN null", "agg_2 SUM 0", "agg_3 AVG {sum:0.0,count:0}", "agg_4 CARDINALITY []", "agg_5 PERCENTILE []"));
		// One merged entry per requested aggregation, in request order.
		assertEquals(6, merged.length());
		assertEquals("5", value(merged, 0, "MAX", "reactions"));
		assertEquals("5.0", value(merged, 1, "MIN", "file_size"));
		// The sum 15 is 6 + 9 + 0; the third shard's MAX and MIN of null add nothing to the MAX of
		// 5 and the MIN of 5.0.
		assertEquals("15", value(merged, 2, "SUM", "reactions"));
		// The shards send a sum and a count rather than an average, so the merge computes (37.5 +
		// 35.0 + 0.0) / (3 + 2 + 0) = 72.5 / 5 = 14.5.
		assertEquals("14.5", value(merged, 3, "AVG", "file_size"));
		// The union of the shards' values is general, random and support, so duplicates across
		// shards count once.
		assertEquals("3", value(merged, 4, "CARDINALITY", "channel"));
		// nearest rank over 5, 7, 10, 20.5, 30: 50 % is the 3rd value, 90 % the 5th
		JSONObject percentiles = merged.getJSONObject(5).getJSONObject("data").getJSONObject("result");
		assertEquals(10.0, percentiles.getDouble("50"));
		assertEquals(30.0, percentiles.getDouble("90"));
	}

	@Test
	public void groupByMergesBucketsAndKeepsThoseThatMeetTheHaving() throws Exception {
		String measure = "{measure_type:SUM,measure_field_names:[file_size]}";
		JSONArray merged = search("[{analytics_type:GROUPBY,field_name:channel,measure:[" + measure + "],"
				+ "having:{measure_type:SUM,measure_field_names:[file_size],operator:'>',value:'15'}}]",
				reply(3, "agg_0 GROUPBY [{key:['general'],count:2,measureInfo:{file_size:{SUM:[17.0]}}},{key:['random'],count:1,measureInfo:{file_size:{SUM:[20.5]}}}]"),
				reply(2, "agg_0 GROUPBY [{key:['random'],count:1,measureInfo:{file_size:{SUM:[30.0]}}},{key:['support'],count:1,measureInfo:{file_size:{SUM:[5.0]}}}]"));
		// random 2 documents, 50.5; general 2, 17; support 1, 5 is left out by SUM > 15
		JSONArray buckets = merged.getJSONObject(0).getJSONObject("data").getJSONArray("buckets");
		// Of three merged buckets, only two have a file_size sum above 15.
		assertEquals(2, buckets.length());
		JSONObject sums = new JSONObject();
		for (int i = 0; i < buckets.length(); i++) {
			JSONObject bucket = buckets.getJSONObject(i);
			// Each bucket value is mapped to its first child's first measure value, which is the
			// SUM of file_size.
			sums.put(bucket.getJSONObject("bucket_value").getString("value"), bucket.getJSONArray("child").getJSONObject(0).getJSONArray("measure_info").getJSONObject(0).getDouble("value"));
		}
		// random gets 20.5 from shard A and 30.0 from shard B.
		assertEquals(50.5, sums.getDouble("random"));
		assertEquals(17.0, sums.getDouble("general"));
	}

	@Test
	public void standardDeviationFromTheShardsPartialSums() throws Exception {
		// Each shard sends SUM_X, SUM_XX and COUNT, which the merge adds to 15, 55 and 5 before
		// computing.
		JSONArray merged = search("[{analytics_type:STD_DEVIATION,statistics_measure_fields:[reactions]}]",
				reply(3, "stats_0 STD_DEVIATION {SUM_X:6,SUM_XX:14,COUNT:3}"), reply(2, "stats_0 STD_DEVIATION {SUM_X:9,SUM_XX:41,COUNT:2}"));
		// 1..5: mean 3, variance 55 / 5 - 9 = 2
		JSONObject result = merged.getJSONObject(0);
		assertEquals("success", result.getString("status"));
		// A tolerance of 1e-12 allows for rounding in the square root.
		assertEquals(Math.sqrt(2), Double.parseDouble(result.getJSONObject("data").getString("value")), 1e-12);
	}

	@Test
	public void correlationOfAConstantDecimalFieldIsUndefined() throws Exception {
		// file_size 0.7 in every document: shard A (reactions 1, 2), shard B (reactions 3)
		JSONArray merged = search("[{analytics_type:CORRELATION,statistics_measure_fields:[file_size,reactions]}]",
				reply(2, "stats_0 CORRELATION {SUM_X:" + (0.7 + 0.7) + ",SUM_XX:" + (0.7 * 0.7 + 0.7 * 0.7) + ",SUM_Y:3,SUM_YY:5,SUM_XY:" + (0.7 * 1 + 0.7 * 2) + ",COUNT:2}"),
				reply(1, "stats_0 CORRELATION {SUM_X:0.7,SUM_XX:" + (0.7 * 0.7) + ",SUM_Y:3,SUM_YY:9,SUM_XY:" + (0.7 * 3) + ",COUNT:1}"));
		// Every x is 0.7, so x has no spread and the merge reports STATSERR_21 instead of a value.
		assertEquals("STATSERR_21", error(merged, 0));
	}

	@Test
	public void anAggregationNoShardAnsweredLeavesTheOthers() throws Exception {
		JSONArray merged = search("[{analytics_type:MAX,field_name:reactions},{analytics_type:MIN,field_name:reactions}]",
				reply(3, "agg_1 MIN 1"), reply(2, "agg_1 MIN 4"));
		// No shard answered `agg_0`, so the MAX entry is dropped and the MIN entry of min(1, 4)
		// moves to index 0.
		assertEquals(1, merged.length());
		assertEquals("1", value(merged, 0, "MIN", "reactions"));
	}

	@Test
	public void errorsOfTheRequestAndOfTheShards() throws Exception {
		JSONArray merged = search("[{analytics_type:SUM,field_name:channel},{analytics_type:MAX,field_name:reactions},"
				+ "{analytics_type:MIN,field_name:reactions},{analytics_type:SUM,field_name:file_size}]",
				reply(3, "agg_1 MAX {error_code:AGGERR_4}", "agg_2 MIN {error_code:AGGERR_4}", "agg_3 SUM 37.5"),
				reply(2, "agg_1 MAX 5", "agg_2 MIN {error_code:AGGERR_4}", "agg_3 SUM {error_code:AGGERR_2}"));
		// a text field for a numeric aggregation: data type mismatch, before any shard
		assertEquals("AGGERR_3", error(merged, 0));
		// a field missing from one shard's index only is no error; missing from all shards is
		assertEquals("5", value(merged, 1, "MAX", "reactions"));
		assertEquals("AGGERR_4", error(merged, 2));
		// any other shard error (no doc values) fails the aggregation at once
		assertEquals("AGGERR_2", error(merged, 3));
	}

	private static JSONArray search(String analytics, String... shardReplies) throws Exception {
		SearchQueryObject sqo = new SearchQueryObject("cliq", "*", 0, 10);
		// A category with no entries has no list, and the query object keeps that list unset.
		Map<Type.Category, JSONArray> segregated = new SearchAnalyticsUtil().segregateAnalyticsInputParams(new JSONArray(analytics));
		if (segregated.get(Type.Category.AGGREGATION) != null) {
			sqo.setAggregatorList(new AggregationUtil(segregated.get(Type.Category.AGGREGATION)).validateAndGetAggregator("cliq", "h8store", "1", true));
		}
		if (segregated.get(Type.Category.STATISTICS) != null) {
			sqo.setStatisticsList(new StatisticsUtil(segregated.get(Type.Category.STATISTICS)).validateAndGetStatsInput("cliq", "h8store", "1", true));
		}
		return new SearchResultProcessor().mergeResults(shardReplies, -1, SearchGridUtil.getKeyForName("cliq"), 10,
				sqo.getAggregatorList(), sqo.getStatisticsList()).getAnalyticsResultObject().toJSON();
	}

	/**
	 * A data node's reply; each entry is "analytics_name analytics_type value-as-JSON".
	 */
	private static String reply(int resCount, String... entries) {
		JSONArray results = new JSONArray();
		for (String entry : entries) {
			// Splitting into at most three parts keeps spaces inside the JSON value, such as in
			// the GROUPBY arrays.
			String[] part = entry.split(" ", 3);
			// Wrapping the value in brackets lets any JSON value be parsed: "3" becomes a number,
			// "null" becomes JSON null, and "{...}" becomes an object.
			results.put(new JSONObject().put("analytics_name", part[0]).put("analytics_type", part[1]).put("value", new JSONArray("[" + part[2] + "]").get(0)));
		}
		// "results" stays empty because these tests merge only the analytics.
		return new JSONObject().put("res_count", resCount).put("results", new JSONArray()).put("analytics_results", results).toString();
	}

	private static String value(JSONArray merged, int index, String type, String field) {
		JSONObject result = merged.getJSONObject(index);
		// Checks type, field and status in one comparison, so a failure message shows all three.
		assertEquals(type + " " + field + " success", result.getString("analytics_type") + " " + result.getJSONObject("meta").getString("field_name") + " " + result.getString("status"));
		return result.getJSONObject("data").getString("value");
	}

	private static String error(JSONArray merged, int index) {
		assertEquals("error", merged.getJSONObject(index).getString("status"));
		// The error code sits under "error" of an entry whose status is "error".
		return merged.getJSONObject(index).getJSONObject("error").getString("error_code");
	}
}
