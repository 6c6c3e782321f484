/*
 * Stand-in for the DFS data node's Lucene 9 search handler, the class the program names in its
 * search requests (SearchGridUtil.getSearchHandlerClassName). This machine is the only data
 * node: fs.object.SocketWrapper makes the handler for the request's block and calls it. The
 * request is the JSON SearchQryObjMarshaller writes (the terms of its synonym_data searched with
 * their synonyms); Lucene 9 searches the block's live index (see Lucene9Block) and the reply is
 * the JSON SearchResObjMarshaller.toObject reads: res_count, results (stored fields URL-encoded,
 * score, and with is_explain Lucene's explanation of the hit), category (facet counts) and
 * analytics_results (this block's part of the aggregations and statistics that AnalyticsReducer
 * merges), or a Long code ZSSearchUtil reads (182 no index, 180 query not understood, 99 field
 * configuration of another build, 92 too many results).
 */
package com.adventnet.zoho.search.dfs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.SortedNumericDocValues;
import org.apache.lucene.index.SortedSetDocValues;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.KnnFloatVectorQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.SimpleCollector;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortedNumericSortField;
import org.apache.lucene.search.SortedSetSortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.search.TopFieldCollectorManager;
import org.apache.lucene.search.TopScoreDocCollectorManager;
import org.apache.lucene.util.FixedBitSet;
import org.apache.lucene.util.NumericUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.zoho.search.aggregations.Type.MeasureType;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.statistics.CommonStatisticsComponents;
import com.adventnet.zoho.search.util.LuceneIndexConstants;

public class Lucene9SearchHandler {

	private static final Logger LOGGER = Logger.getLogger(Lucene9SearchHandler.class.getName());

	private static final String ENCODING = System.getProperty("file.encoding");

	private final BlockInfo blockInfo;

	public Lucene9SearchHandler(BlockInfo blockInfo) {
		this.blockInfo = blockInfo;
	}

	/**
	 * Runs the search the request describes on the block's live index.
	 */
	public Object search(String requestText) throws Exception {
		long start = System.currentTimeMillis();
		JSONObject request = new JSONObject(requestText);
		JSONObject fieldConfig = getFieldConfig(request);
		if (fieldConfig == null) {
			return 99L;
		}
		try {
			Object reply = Lucene9Block.read(Lucene9Block.getBlockDir(blockInfo).resolve(Lucene9Block.LIVE_INDEX), (reader, fields) -> search(request, fieldConfig, reader, fields, start));
			return reply == null ? (Object) 182L : reply;
		} catch (FSException e) {
			if (e.getErrorCode() != 182) {
				throw e;
			}
			return 182L;
		} catch (ParseException | IllegalArgumentException e) {
			LOGGER.log(Level.INFO, "Query of block {0} not understood: {1}", new Object[]{blockInfo.getBlockId(), e.getMessage()});
			return 180L;
		}
	}

	/**
	 * The field data the query is read with: the request's own, else (sync flow) the cached field
	 * configuration of the request's build version; null when neither fits.
	 */
	private static JSONObject getFieldConfig(JSONObject request) {
		JSONObject config = new JSONObject();
		long buildVersion = request.optLong("build_version", -1);
		if (buildVersion == -1 || request.has("per_field_analyzer") || request.has("numeric_fields")) {
			config.putOpt("numeric", request.optJSONObject("numeric_fields"));
			config.putOpt("not_analyzed", request.optJSONObject("not_analyzed_string_fields"));
			config.putOpt("a", request.optJSONObject("per_field_analyzer"));
			return config;
		}
		String service = request.optString("category_service_name", request.optString("service_name"));
		JSONObject cache = Lucene9IndexHandler.getCachedFieldConfig(service);
		if (cache == null || cache.optLong("build_version", -2) != buildVersion) {
			return null;
		}
		String module = String.valueOf(request.optInt("module_id", -1));
		JSONObject numeric = cache.optJSONObject("numeric_fields");
		if (numeric == null && cache.optJSONObject("all_service_numeric_fields") != null) {
			numeric = cache.getJSONObject("all_service_numeric_fields").optJSONObject(service);
		}
		JSONObject notAnalyzed = cache.optJSONObject("not_analyzed_string_fields");
		if (notAnalyzed == null && cache.optJSONObject("all_service_not_analyzed_string_fields") != null) {
			notAnalyzed = cache.getJSONObject("all_service_not_analyzed_string_fields").optJSONObject(service);
		}
		JSONObject properties = cache.optJSONObject("field_properties");
		if (properties == null && cache.optJSONObject("all_service_field_prop") != null) {
			properties = cache.getJSONObject("all_service_field_prop").optJSONObject(service);
		}
		config.putOpt("numeric", numeric == null ? null : numeric.has(module) ? numeric.optJSONObject(module) : numeric.optJSONObject("common"));
		config.putOpt("not_analyzed", notAnalyzed == null ? null : notAnalyzed.has(module) ? notAnalyzed.optJSONObject(module) : notAnalyzed.optJSONObject("common"));
		config.putOpt("a", properties == null ? null : properties.optJSONObject("a"));
		return config;
	}

	private Object search(JSONObject request, JSONObject fieldConfig, IndexReader reader, Lucene9Fields fields, long startTime) throws Exception {
		boolean isNewFieldModel = request.optBoolean("new_field_model", false);
		Lucene9Queries queries = new Lucene9Queries(fields, isNewFieldModel, fieldConfig.optJSONObject("numeric"), fieldConfig.optJSONObject("not_analyzed"), fieldConfig.optJSONObject("a"));
		Query keywordQuery = queries.withSynonyms(queries.parse(request.optString("search_query", null), request.optString("query_type", null)), request.optJSONObject("synonym_data"));
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		builder.add(keywordQuery, BooleanClause.Occur.MUST);
		queries.addFilters(builder, request, Lucene9Fields.getFieldName(LuceneIndexConstants.Field.SERVICE, isNewFieldModel));
		String moduleField = Lucene9Fields.getFieldName(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
		if (request.optJSONArray("module_ids") != null) {
			builder.add(queries.anyOf(moduleField, Lucene9Fields.getValues(request.getJSONArray("module_ids"))), BooleanClause.Occur.FILTER);
		} else if (request.optInt("module_id", -1) != -1) {
			builder.add(queries.term(moduleField, String.valueOf(request.getInt("module_id"))), BooleanClause.Occur.FILTER);
		}
		Query query = builder.build();
		int rows = request.optBoolean("fetch_search_result", true) ? Math.max(0, request.optInt("no_of_results", 10)) : 0;
		int start = request.optBoolean("offset_search", false) ? request.optInt("offset_to_start_collect", 0) : Math.max(0, request.optInt("start", 0));
		query = getVectorQuery(request, fields, query, Math.max(1, start + rows));
		IndexSearcher searcher = new IndexSearcher(reader);
		int total = searcher.count(query);
		if (request.optBoolean("check_search_threshold", false) && request.optInt("threshold_result_count", 0) > 0 && total > request.getInt("threshold_result_count")) {
			return 92L;
		}
		JSONObject reply = new JSONObject();
		reply.put("res_count", total);
		JSONArray results = new JSONArray();
		if (rows > 0 && total > start) {
			Sort sort = getSort(request.optJSONObject("sort_config"), fields, queries);
			TopDocs topDocs;
			if (sort == null) {
				topDocs = searcher.search(query, new TopScoreDocCollectorManager(start + rows, Integer.MAX_VALUE));
			} else {
				topDocs = searcher.search(query, new TopFieldCollectorManager(sort, start + rows, null, Integer.MAX_VALUE, false));
				TopFieldCollector.populateScores(topDocs.scoreDocs, searcher, query);
			}
			Set<String> wanted = getWantedFields(request);
			for (int i = start; i < topDocs.scoreDocs.length; i++) {
				ScoreDoc hit = topDocs.scoreDocs[i];
				JSONObject result = toResult(searcher.storedFields().document(hit.doc), wanted, hit.score);
				if (request.optBoolean("is_explain", false)) {
					result.put("explain", URLEncoder.encode(searcher.explain(query, hit.doc).toString(), ENCODING));
				}
				results.put(result);
			}
		}
		reply.put("results", results);
		boolean hasAnalytics = !request.optJSONArray("aggregators", new JSONArray()).isEmpty() || !request.optJSONArray("statistics", new JSONArray()).isEmpty();
		if (request.optBoolean("fetch_categories", false) || hasAnalytics) {
			FixedBitSet matching = getMatchingDocs(searcher, query, reader.maxDoc());
			if (request.optBoolean("fetch_categories", false)) {
				reply.put("category", getCategories(request, reader, matching, fields));
			}
			if (hasAnalytics) {
				reply.put("analytics_results", getAnalytics(request, reader, matching, fields));
			}
		}
		if (request.optInt("threshold_search_time", 0) > 0 && request.optBoolean("check_search_threshold", false)
				&& System.currentTimeMillis() - startTime > request.getInt("threshold_search_time")) {
			return 89L;
		}
		return reply.toString();
	}

	/**
	 * A k-nearest-neighbour query on the request's vector fields over the documents the keyword
	 * query and filters match; the query itself otherwise. vector_params holds each module's
	 * vector fields and query vector (modulesWithVectorFields: vectorField, vectorStrValue as
	 * SearchGridUtil.getVectorDataStr writes it), or one vectorField list and vectorStrValue, as
	 * the on-premises search sends them.
	 */
	private static Query getVectorQuery(JSONObject request, Lucene9Fields fields, Query filter, int k) throws IOException {
		JSONObject vectorParams = request.optJSONObject("vector_params");
		if (vectorParams == null) {
			return filter;
		}
		JSONArray modules = vectorParams.optJSONArray("modulesWithVectorFields");
		if (modules == null) {
			modules = new JSONArray().put(new JSONObject().put("vectorField", new JSONArray(vectorParams.optString("vectorField").split(","))));
		}
		BooleanQuery.Builder anyField = new BooleanQuery.Builder();
		boolean hasField = false;
		for (int i = 0; i < modules.length(); i++) {
			JSONObject module = modules.getJSONObject(i);
			String vectorStr = module.optString("vectorStrValue", vectorParams.optString("vectorStrValue", null));
			if (vectorStr == null) {
				continue;
			}
			byte[] bytes = Base64.getDecoder().decode(vectorStr);
			float[] vector = new float[bytes.length / Float.BYTES];
			try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
				for (int d = 0; d < vector.length; d++) {
					vector[d] = in.readFloat();
				}
			}
			for (String field : Lucene9Fields.getValues(module.opt("vectorField"))) {
				if (fields.getKind(field) != null && fields.getKind(field).startsWith(Lucene9Fields.VECTOR)) {
					anyField.add(new KnnFloatVectorQuery(field, vector, k, filter), BooleanClause.Occur.SHOULD);
					hasField = true;
				}
			}
		}
		return hasField ? anyField.build() : filter;
	}

	/**
	 * The sort of the request: by the sort fields (criteria 2 and 4), by time (1), or by score
	 * (null, criteria 0); fields without doc values are left out.
	 */
	private static Sort getSort(JSONObject sortConfig, Lucene9Fields fields, Lucene9Queries queries) {
		JSONArray sorts = sortConfig == null ? null : sortConfig.optJSONArray("sorts");
		List<SortField> sortFields = new ArrayList<>();
		for (int i = 0; sorts != null && i < sorts.length(); i++) {
			JSONObject sort = sorts.getJSONObject(i);
			int criteria = sort.optInt("sort_criteria", 0);
			if (criteria == 1) {
				addSortField(sortFields, "time", sort.optBoolean("desc", true), false, queries);
			}
			JSONArray fieldsToSort = sort.optJSONArray("sort_fields");
			for (int j = 0; (criteria == 2 || criteria == 4) && fieldsToSort != null && j < fieldsToSort.length(); j++) {
				JSONObject field = fieldsToSort.getJSONObject(j);
				if (field.optInt("field_type") == 5) {
					sortFields.add(new SortField(null, SortField.Type.SCORE, !field.optBoolean("desc", true)));
				} else {
					addSortField(sortFields, field.getString("field"), field.optBoolean("desc", false), field.optBoolean("missing_first", false), queries);
				}
			}
		}
		if (sortFields.isEmpty()) {
			return null;
		}
		sortFields.add(SortField.FIELD_SCORE);
		return new Sort(sortFields.toArray(new SortField[0]));
	}

	private static void addSortField(List<SortField> sortFields, String field, boolean desc, boolean missingFirst, Lucene9Queries queries) {
		String kind = queries.getKind(field);
		SortField sortField;
		if (Lucene9Fields.LONG.equals(kind) || Lucene9Fields.DOUBLE.equals(kind)) {
			boolean isLong = Lucene9Fields.LONG.equals(kind);
			sortField = new SortedNumericSortField(field, isLong ? SortField.Type.LONG : SortField.Type.DOUBLE, desc);
			Object missingLong = missingFirst != desc ? Long.MIN_VALUE : Long.MAX_VALUE;
			Object missingDouble = missingFirst != desc ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
			sortField.setMissingValue(isLong ? missingLong : missingDouble);
		} else if (Lucene9Fields.KEYWORD.equals(kind) || Lucene9Fields.LOWER_KEYWORD.equals(kind) || (kind != null && kind.startsWith(Lucene9Fields.SORTED_TEXT))) {
			sortField = new SortedSetSortField(field, desc);
			sortField.setMissingValue(missingFirst != desc ? SortField.STRING_FIRST : SortField.STRING_LAST);
		} else {
			return;
		}
		sortFields.add(sortField);
	}

	private static Set<String> getWantedFields(JSONObject request) {
		JSONArray fieldsList = request.optJSONArray("fields_list");
		if (request.optBoolean("fetch_all_fields", false) || fieldsList == null || fieldsList.isEmpty()) {
			return null;
		}
		return new HashSet<>(Lucene9Fields.getValues(fieldsList));
	}

	private static JSONObject toResult(Document document, Set<String> wanted, float score) throws IOException {
		JSONObject result = new JSONObject();
		for (IndexableField field : document.getFields()) {
			String value = field.stringValue();
			if (value != null && (wanted == null || wanted.contains(field.name()))) {
				result.accumulate(field.name(), URLEncoder.encode(value, ENCODING));
			}
		}
		result.put("score", Float.isNaN(score) ? 0f : score);
		return result;
	}

	private static FixedBitSet getMatchingDocs(IndexSearcher searcher, Query query, int maxDoc) throws IOException {
		FixedBitSet matching = new FixedBitSet(Math.max(1, maxDoc));
		searcher.search(query, new SimpleCollector() {
			private int docBase;

			@Override
			protected void doSetNextReader(LeafReaderContext context) {
				docBase = context.docBase;
			}

			@Override
			public void collect(int doc) {
				matching.set(docBase + doc);
			}

			@Override
			public ScoreMode scoreMode() {
				return ScoreMode.COMPLETE_NO_SCORES;
			}
		});
		return matching;
	}

	/**
	 * Values of a field over the matching documents, from its doc values: numbers for number
	 * fields, texts for keyword and sorted text fields; null when the field has none.
	 */
	private static List<Object> getValues(IndexReader reader, FixedBitSet matching, String field, String kind) throws IOException {
		Map<Integer, List<Object>> docValues = getDocValues(reader, matching, field, kind);
		if (docValues == null) {
			return null;
		}
		List<Object> values = new ArrayList<>();
		docValues.values().forEach(values::addAll);
		return values;
	}

	/**
	 * The same values by matching document (its number in the reader), documents without a value
	 * left out.
	 */
	private static Map<Integer, List<Object>> getDocValues(IndexReader reader, FixedBitSet matching, String field, String kind) throws IOException {
		boolean isNumber = Lucene9Fields.LONG.equals(kind) || Lucene9Fields.DOUBLE.equals(kind);
		boolean isText = Lucene9Fields.KEYWORD.equals(kind) || Lucene9Fields.LOWER_KEYWORD.equals(kind) || (kind != null && kind.startsWith(Lucene9Fields.SORTED_TEXT));
		if (!isNumber && !isText) {
			return null;
		}
		Map<Integer, List<Object>> values = new LinkedHashMap<>();
		for (LeafReaderContext leaf : reader.leaves()) {
			if (isNumber) {
				SortedNumericDocValues docValues = DocValues.getSortedNumeric(leaf.reader(), field);
				for (int doc = 0; doc < leaf.reader().maxDoc(); doc++) {
					if (matching.get(leaf.docBase + doc) && docValues.advanceExact(doc)) {
						for (int i = 0; i < docValues.docValueCount(); i++) {
							long value = docValues.nextValue();
							values.computeIfAbsent(leaf.docBase + doc, d -> new ArrayList<>()).add(Lucene9Fields.LONG.equals(kind) ? (Object) value : (Object) NumericUtils.sortableLongToDouble(value));
						}
					}
				}
			} else {
				SortedSetDocValues docValues = DocValues.getSortedSet(leaf.reader(), field);
				for (int doc = 0; doc < leaf.reader().maxDoc(); doc++) {
					if (matching.get(leaf.docBase + doc) && docValues.advanceExact(doc)) {
						for (int i = 0; i < docValues.docValueCount(); i++) {
							values.computeIfAbsent(leaf.docBase + doc, d -> new ArrayList<>()).add(docValues.lookupOrd(docValues.nextOrd()).utf8ToString());
						}
					}
				}
			}
		}
		return values;
	}

	/**
	 * Facet counts: for each facet (facet_fields, else each of facet_names as its own field) the
	 * values of its fields over the matching documents, most frequent first, categ_count_to_fetch
	 * of them (-1 all).
	 */
	private static JSONObject getCategories(JSONObject request, IndexReader reader, FixedBitSet matching, Lucene9Fields fields) throws IOException {
		JSONObject facetFields = request.optJSONObject("facet_fields");
		Map<String, List<String>> facets = new LinkedHashMap<>();
		if (facetFields != null && !facetFields.isEmpty()) {
			facetFields.keySet().forEach(name -> facets.put(name, Lucene9Fields.getValues(facetFields.get(name))));
		} else {
			Lucene9Fields.getValues(request.optJSONArray("facet_names")).forEach(name -> facets.put(name, List.of(name)));
		}
		int limit = request.optInt("categ_count_to_fetch", -1);
		JSONObject category = new JSONObject();
		for (Map.Entry<String, List<String>> facet : facets.entrySet()) {
			Map<String, Integer> counts = new HashMap<>();
			for (String field : facet.getValue()) {
				List<Object> values = getValues(reader, matching, field, fields.getKind(field));
				for (Object value : values == null ? List.of() : values) {
					counts.merge(String.valueOf(value), 1, Integer::sum);
				}
			}
			JSONArray entries = new JSONArray();
			counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(limit < 0 ? Long.MAX_VALUE : limit).forEach(entry -> {
				JSONObject facetEntry = new JSONObject();
				facetEntry.put("category_id", entry.getKey());
				facetEntry.put("display_name", entry.getKey());
				facetEntry.put("count", entry.getValue());
				entries.put(facetEntry);
			});
			JSONObject facetJSON = new JSONObject();
			facetJSON.put("display_name", facet.getKey());
			facetJSON.put("facet_fields", entries);
			category.put(facet.getKey(), facetJSON);
		}
		return category;
	}

	/**
	 * This block's part of each aggregation and statistic, in the form its reducer merges: SUM,
	 * MIN and MAX a number, AVG {sum, count}, CARDINALITY the distinct values, PERCENTILE all
	 * values, GROUPBY its buckets (getBuckets); a statistic over the buckets of its dimension
	 * (the request carries its group-by as "aggregator") those buckets, the others the partial
	 * sums of its measure fields (getComponents).
	 */
	private static JSONArray getAnalytics(JSONObject request, IndexReader reader, FixedBitSet matching, Lucene9Fields fields) throws IOException {
		JSONArray results = new JSONArray();
		JSONArray aggregators = request.optJSONArray("aggregators");
		for (int i = 0; aggregators != null && i < aggregators.length(); i++) {
			JSONObject aggregator = aggregators.getJSONObject(i);
			String type = aggregator.getString("type");
			String field = aggregator.optString("field");
			String kind = fields.getKind(field);
			List<Object> values = "GROUPBY".equals(type) ? null : getValues(reader, matching, field, kind);
			Object value;
			if ("GROUPBY".equals(type)) {
				value = getBuckets(aggregator, reader, matching, fields);
			} else if (kind == null) {
				value = getError("AGGERR_4");
			} else if (values == null) {
				value = getError("AGGERR_2");
			} else {
				value = aggregate(type, values);
			}
			results.put(getAnalyticsResult(type, aggregator.getString("name"), value));
		}
		JSONArray statistics = request.optJSONArray("statistics");
		for (int i = 0; statistics != null && i < statistics.length(); i++) {
			JSONObject statistic = statistics.getJSONObject(i);
			Object value = null;
			if (statistic.has("aggregator")) {
				value = getBuckets(statistic.getJSONObject("aggregator"), reader, matching, fields);
			} else {
				List<Map<Integer, List<Object>>> measureValues = new ArrayList<>();
				for (String field : Lucene9Fields.getValues(statistic.getJSONArray("measure_fields"))) {
					String kind = fields.getKind(field);
					if (kind != null && !Lucene9Fields.LONG.equals(kind) && !Lucene9Fields.DOUBLE.equals(kind)) {
						value = getError("STATSERR_7");
					}
					measureValues.add(kind == null ? new HashMap<>() : getDocValues(reader, matching, field, kind));
				}
				if (value == null) {
					value = getComponents(measureValues.get(0).keySet(), measureValues.get(0), measureValues.size() > 1 ? measureValues.get(1) : null);
				}
			}
			results.put(getAnalyticsResult(statistic.getString("type"), statistic.getString("name"), value));
		}
		return results;
	}

	/**
	 * The sums of CommonStatisticsComponents over the given documents: of x, every value of the
	 * first field, or with a second field of the pairs (x, y), one a document that has both.
	 */
	private static JSONObject getComponents(Collection<Integer> docs, Map<Integer, List<Object>> x, Map<Integer, List<Object>> y) {
		double sumX = 0, sumXX = 0, sumY = 0, sumYY = 0, sumXY = 0;
		int count = 0;
		for (Integer doc : docs) {
			List<Object> xValues = x.get(doc);
			List<Object> yValues = y == null ? null : y.get(doc);
			if (xValues == null || (y != null && yValues == null)) {
				continue;
			}
			for (Object xValue : y == null ? xValues : xValues.subList(0, 1)) {
				double a = ((Number) xValue).doubleValue();
				double b = y == null ? 0 : ((Number) yValues.get(0)).doubleValue();
				sumX += a;
				sumXX += a * a;
				sumY += b;
				sumYY += b * b;
				sumXY += a * b;
				count++;
			}
		}
		JSONObject components = new JSONObject();
		components.put(CommonStatisticsComponents.SUM_X.name(), sumX);
		components.put(CommonStatisticsComponents.SUM_XX.name(), sumXX);
		if (y != null) {
			components.put(CommonStatisticsComponents.SUM_Y.name(), sumY);
			components.put(CommonStatisticsComponents.SUM_YY.name(), sumYY);
			components.put(CommonStatisticsComponents.SUM_XY.name(), sumXY);
		}
		components.put(CommonStatisticsComponents.COUNT.name(), count);
		return components;
	}

	/**
	 * Every bucket of a group-by in this block, as GroupByReducer merges them: key (the value of
	 * the field and of each additional field, a date as getDateKey gives it), count of documents
	 * and measureInfo {field part of measure_stats_type_key: {measure_type: [partial]}}, the
	 * partial of SUM, MIN, MAX and AVG as for the aggregation (none for the MIN or MAX of no
	 * value), of a statistics measure its sums (getComponents); COUNT is the reducer's, from the
	 * counts. The reducer ranks, cuts to size and applies the having. A field with more distinct
	 * values than its bucket_threshold gives AGGERR_14.
	 */
	private static Object getBuckets(JSONObject aggregator, IndexReader reader, FixedBitSet matching, Lucene9Fields fields) throws IOException {
		JSONArray additionalFields = aggregator.getJSONArray("additional_fields");
		List<Map<Integer, List<Object>>> levels = new ArrayList<>();
		for (int level = 0; level <= additionalFields.length(); level++) {
			JSONObject levelField = level == 0 ? aggregator : additionalFields.getJSONObject(level - 1);
			String field = level == 0 ? aggregator.getString("field") : levelField.getString("field_name");
			JSONObject dateParams = level == 0 ? aggregator.optJSONObject("date_params") : levelField.optBoolean("isdate_field") ? levelField : null;
			String kind = fields.getKind(field);
			Map<Integer, List<Object>> values = getDocValues(reader, matching, field, kind);
			if (kind == null || values == null) {
				return getError(kind == null ? "AGGERR_4" : "AGGERR_2");
			}
			if (dateParams != null) {
				values.replaceAll((doc, dates) -> dates.stream().map(date -> getDateKey(((Number) date).longValue(), dateParams)).collect(Collectors.toList()));
			}
			if (values.values().stream().flatMap(List::stream).distinct().count() > levelField.optInt("bucket_threshold", Integer.MAX_VALUE)) {
				return getError("AGGERR_14");
			}
			levels.add(values);
		}
		Map<List<Object>, List<Integer>> buckets = new LinkedHashMap<>();
		for (Integer doc : levels.get(0).keySet()) {
			List<List<Object>> keys = List.of(List.of());
			for (Map<Integer, List<Object>> values : levels) {
				List<List<Object>> longerKeys = new ArrayList<>();
				for (List<Object> key : keys) {
					for (Object value : new LinkedHashSet<>(values.getOrDefault(doc, List.of()))) {
						List<Object> longerKey = new ArrayList<>(key);
						longerKey.add(value);
						longerKeys.add(longerKey);
					}
				}
				keys = longerKeys;
			}
			keys.forEach(key -> buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(doc));
		}
		JSONArray measures = aggregator.optJSONArray("measures", new JSONArray());
		Map<String, Map<Integer, List<Object>>> measureValues = new HashMap<>();
		for (int i = 0; i < measures.length(); i++) {
			for (String field : Lucene9Fields.getValues(measures.getJSONObject(i).optJSONArray("measure_field_names"))) {
				String kind = fields.getKind(field);
				if (kind != null && !Lucene9Fields.LONG.equals(kind) && !Lucene9Fields.DOUBLE.equals(kind)) {
					return getError("AGGERR_2");
				}
				measureValues.put(field, kind == null ? new HashMap<>() : getDocValues(reader, matching, field, kind));
			}
		}
		JSONArray results = new JSONArray();
		for (Map.Entry<List<Object>, List<Integer>> bucket : buckets.entrySet()) {
			JSONObject result = new JSONObject();
			result.put("key", new JSONArray(bucket.getKey()));
			result.put("count", bucket.getValue().size());
			JSONObject measureInfo = new JSONObject();
			for (int i = 0; i < measures.length(); i++) {
				JSONObject measure = measures.getJSONObject(i);
				MeasureType measureType = MeasureType.getMeasureType(measure.getString("measure_type"));
				if (measureType == MeasureType.COUNT) {
					continue;
				}
				List<String> measureFields = Lucene9Fields.getValues(measure.getJSONArray("measure_field_names"));
				Object partial;
				if (measureType.isStatistics()) {
					partial = getComponents(bucket.getValue(), measureValues.get(measureFields.get(0)), measureFields.size() > 1 ? measureValues.get(measureFields.get(1)) : null);
				} else {
					List<Object> values = new ArrayList<>();
					bucket.getValue().forEach(doc -> values.addAll(measureValues.get(measureFields.get(0)).getOrDefault(doc, List.of())));
					partial = aggregate(measureType.name(), values);
				}
				String key = measure.getString("measure_stats_type_key").split("::")[0];
				measureInfo.put(key, measureInfo.optJSONObject(key, new JSONObject()).put(measure.getString("measure_type"), partial == JSONObject.NULL ? new JSONArray() : new JSONArray().put(partial)));
			}
			result.put("measureInfo", measureInfo);
			results.put(result);
		}
		return results;
	}

	/**
	 * The unit of the date group-by a date (milliseconds) falls in, in the time zone of the date
	 * params, as the reducer's DateBucket and AggregationUtil.setKeyBasedOnAggType read it: the
	 * year; for quarter (1 to 4), month (0 for January) and ISO week the year in the high 32 bits
	 * and the period in the low ones; for day and hour the start of the day or hour.
	 */
	private static Object getDateKey(long millis, JSONObject dateParams) {
		ZonedDateTime date = Instant.ofEpochMilli(millis).atZone(TimeZone.getTimeZone(dateParams.optString("timezone", "UTC")).toZoneId());
		switch (dateParams.optString("dateaggregation_type", "day").toLowerCase(Locale.ENGLISH)) {
		case "year":
			return date.getYear();
		case "quarter":
			return ((long) date.getYear() << 32) | ((date.getMonthValue() + 2) / 3);
		case "month":
			return ((long) date.getYear() << 32) | (date.getMonthValue() - 1);
		case "week":
			return ((long) date.get(IsoFields.WEEK_BASED_YEAR) << 32) | date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		case "hour":
			return date.truncatedTo(ChronoUnit.HOURS).toInstant().toEpochMilli();
		default:
			return date.truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
		}
	}

	private static Object aggregate(String type, List<Object> values) {
		boolean isLong = values.isEmpty() || values.get(0) instanceof Long;
		switch (type) {
		case "SUM":
			return isLong ? (Object) values.stream().mapToLong(value -> (Long) value).sum() : (Object) values.stream().mapToDouble(value -> (Double) value).sum();
		case "MIN":
		case "MAX":
			if (values.isEmpty()) {
				return JSONObject.NULL;
			}
			double extreme = "MIN".equals(type) ? values.stream().mapToDouble(value -> ((Number) value).doubleValue()).min().getAsDouble()
					: values.stream().mapToDouble(value -> ((Number) value).doubleValue()).max().getAsDouble();
			return isLong ? (Object) (long) extreme : (Object) extreme;
		case "AVG":
			JSONObject partial = new JSONObject();
			partial.put("sum", values.stream().mapToDouble(value -> ((Number) value).doubleValue()).sum());
			partial.put("count", values.size());
			return partial;
		case "CARDINALITY":
			return new JSONArray(new HashSet<>(values));
		default:
			return new JSONArray(values);
		}
	}

	private static JSONObject getError(String errorCode) {
		JSONObject error = new JSONObject();
		error.put("error_code", errorCode);
		return error;
	}

	private static JSONObject getAnalyticsResult(String type, String name, Object value) {
		JSONObject result = new JSONObject();
		result.put("analytics_type", type);
		result.put("analytics_name", name);
		result.put("value", value);
		return result;
	}

	/**
	 * Opens (and so checks) the block's index ahead of the searches.
	 */
	public Object warmSearcher(HashMap warmInfo) throws Exception {
		Integer numDocs = Lucene9Block.read(Lucene9Block.getBlockDir(blockInfo).resolve(Lucene9Block.LIVE_INDEX), (reader, fields) -> reader.numDocs());
		LOGGER.log(Level.FINE, "Warmed block {0} for {1}: {2} documents", new Object[]{blockInfo.getBlockId(), warmInfo.get("service"), numDocs});
		return Lucene9IndexHandler.getSuccessReply().toString();
	}

	/**
	 * Closes the open readers of the block's indexes.
	 */
	public Object removeFromSharedCache(HashMap cacheInfo) throws Exception {
		Lucene9Block.releaseAll(Lucene9Block.getBlockDir(blockInfo));
		return Lucene9IndexHandler.getSuccessReply().toString();
	}
}
