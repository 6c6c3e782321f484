/*
 * Part of the stand-in for the DFS data node's Lucene 9 handlers: how a change object the program
 * sends becomes a Lucene document, and back. The field configuration comes from the request's
 * "properties" (FieldUtil.getPropertiesObject: field_properties per module, common ones,
 * default_meta, per-field analyzers "a"; the "im" codes t type, i index preference, s stored,
 * ne non-empty, af all fields, d/dl9/f doc values). The kind each field was indexed with is kept
 * in the index's commit data, so later writes and queries treat the field the same way. The
 * analyzers are the project's own Lucene 9 analyzers; Lucene 9 does the work.
 */
package com.adventnet.zoho.search.dfs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.DelegatingAnalyzerWrapper;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.pattern.PatternTokenizer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.NumericUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.zoho.search.dfslucene9.L9EdgeGramAnalyzer;
import com.adventnet.zoho.search.dfslucene9.L9EdgeThreeGramAnalyzer;
import com.adventnet.zoho.search.util.L9ZohoSearchAnalyzer;
import com.adventnet.zoho.search.util.LuceneIndexConstants;

final class Lucene9Fields {

	static final String LONG = "L";

	static final String DOUBLE = "D";

	static final String KEYWORD = "K";

	static final String LOWER_KEYWORD = "C";

	static final String STORED = "S";

	static final String TEXT = "T";

	static final String SORTED_TEXT = "F";

	static final String VECTOR = "V";

	static final String SUB_DIR_FIELD = "_zs_dfs_sub_dir";

	private static final String COMMIT_KEY = "zs_field_kinds";

	private static final int MAX_DOC_VALUE_CHARS = 8000;

	private static final Set<String> SYSTEM_FIELDS = new HashSet<>();

	private static final Set<String> CONTROL_KEYS = Set.of("IDX_CONF", "dfs_block_id", "is_encrypted", "IS_ENCRYPTED", "DFS_SUB_DIR_PATH", "dfs_service_name",
			"_zs_dfs_file_name", "update_criteria", "criteria", "is_lookup_update_case");

	private static final JSONObject DEFAULT_META = new JSONObject("{\"t\":0,\"s\":1,\"i\":1,\"ne\":1,\"af\":1,\"d\":0,\"dl9\":0,\"f\":0}");

	private static final Map<String, Analyzer> INDEX_ANALYZERS = new ConcurrentHashMap<>();

	private static final Map<String, Analyzer> QUERY_ANALYZERS = new ConcurrentHashMap<>();

	static {
		for (LuceneIndexConstants.Field field : LuceneIndexConstants.Field.values()) {
			SYSTEM_FIELDS.add(field.oldKey);
			SYSTEM_FIELDS.add(field.newKey);
		}
		SYSTEM_FIELDS.add(SUB_DIR_FIELD);
	}

	private final Map<String, String> kinds = new ConcurrentHashMap<>();

	private Lucene9Fields() {
	}

	static Lucene9Fields load(Directory directory) throws IOException {
		Lucene9Fields fields = new Lucene9Fields();
		if (DirectoryReader.indexExists(directory)) {
			fields.addKinds(SegmentInfos.readLatestCommit(directory).getUserData().get(COMMIT_KEY));
		}
		return fields;
	}

	static Lucene9Fields load(DirectoryReader reader) throws IOException {
		Lucene9Fields fields = new Lucene9Fields();
		fields.addKinds(reader.getIndexCommit().getUserData().get(COMMIT_KEY));
		return fields;
	}

	private void addKinds(String json) {
		if (json != null) {
			JSONObject recorded = new JSONObject(json);
			for (String field : recorded.keySet()) {
				kinds.putIfAbsent(field, recorded.getString(field));
			}
		}
	}

	/**
	 * Takes the kinds of another index's fields that this one does not have yet (merges, splits).
	 */
	void addKinds(Lucene9Fields other) {
		other.kinds.forEach(kinds::putIfAbsent);
	}

	Map<String, String> getCommitData() {
		Map<String, String> data = new HashMap<>();
		data.put(COMMIT_KEY, new JSONObject(kinds).toString());
		return data;
	}

	String getKind(String field) {
		return kinds.get(field);
	}

	Set<String> getFieldNames() {
		return kinds.keySet();
	}

	static boolean isSystemField(String field) {
		return SYSTEM_FIELDS.contains(field);
	}

	static String getFieldName(LuceneIndexConstants.Field field, boolean isNewFieldModel) {
		return LuceneIndexConstants.get(field, isNewFieldModel);
	}

	static boolean isNewFieldModel(JSONObject properties) {
		return properties != null && properties.optInt("n_fld", 0) == 1;
	}

	/**
	 * The analyzer of the index: per field, the one its kind names.
	 */
	Analyzer getAnalyzer() {
		return new KindAnalyzer(field -> kinds.get(field), true);
	}

	/**
	 * The analyzer for queries: the field's recorded kind, else what the fallback says.
	 */
	Analyzer getQueryAnalyzer(Function<String, String> fallback) {
		return new KindAnalyzer(field -> kinds.containsKey(field) ? kinds.get(field) : fallback.apply(field), false);
	}

	private static final class KindAnalyzer extends DelegatingAnalyzerWrapper {

		private final Function<String, String> kindOf;

		private final boolean forIndex;

		KindAnalyzer(Function<String, String> kindOf, boolean forIndex) {
			super(PER_FIELD_REUSE_STRATEGY);
			this.kindOf = kindOf;
			this.forIndex = forIndex;
		}

		@Override
		protected Analyzer getWrappedAnalyzer(String fieldName) {
			return getAnalyzer(kindOf.apply(fieldName), forIndex);
		}
	}

	static Analyzer getAnalyzer(String kind, boolean forIndex) {
		if (KEYWORD.equals(kind) || LONG.equals(kind) || DOUBLE.equals(kind)) {
			return getCached(INDEX_ANALYZERS, "keyword", code -> new KeywordAnalyzer());
		}
		if (LOWER_KEYWORD.equals(kind)) {
			return getCached(INDEX_ANALYZERS, "lowerkeyword", code -> newTokenizerAnalyzer(null));
		}
		String code = kind != null && (kind.startsWith(TEXT) || kind.startsWith(SORTED_TEXT)) ? kind.substring(1) : "0";
		return getCached(forIndex ? INDEX_ANALYZERS : QUERY_ANALYZERS, code, name -> newAnalyzer(name, forIndex));
	}

	private static Analyzer getCached(Map<String, Analyzer> cache, String key, Function<String, Analyzer> maker) {
		return cache.computeIfAbsent(key, maker);
	}

	/**
	 * The analyzer codes of the field configuration: 1 and 4 keyword, 2 case-insensitive keyword,
	 * 5 and 7 whitespace, 8 semicolon separated, 9, 10, 12 and 14 edge grams (at index time),
	 * 11 edge three-grams (at index time); the others the Zoho Search analyzer.
	 */
	private static Analyzer newAnalyzer(String code, boolean forIndex) {
		try {
			switch (code) {
			case "1":
			case "4":
				return new KeywordAnalyzer();
			case "2":
				return newTokenizerAnalyzer(null);
			case "5":
			case "7":
				return new WhitespaceAnalyzer();
			case "8":
				return newTokenizerAnalyzer(Pattern.compile("\\s*;\\s*"));
			case "9":
			case "10":
			case "12":
			case "14":
				return forIndex ? new L9EdgeGramAnalyzer(true, true) : new L9ZohoSearchAnalyzer(true, false);
			case "11":
				return forIndex ? new L9EdgeThreeGramAnalyzer(true) : new L9ZohoSearchAnalyzer(true, false);
			default:
				return new L9ZohoSearchAnalyzer(true, forIndex);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Unable to make analyzer " + code, e);
		}
	}

	/**
	 * Lower-cased values, whole (pattern null) or split at the pattern.
	 */
	private static Analyzer newTokenizerAnalyzer(Pattern pattern) {
		return new Analyzer() {
			@Override
			protected TokenStreamComponents createComponents(String fieldName) {
				org.apache.lucene.analysis.Tokenizer source = pattern == null ? new KeywordTokenizer() : new PatternTokenizer(pattern, -1);
				return new TokenStreamComponents(source, new LowerCaseFilter(source));
			}

			@Override
			protected org.apache.lucene.analysis.TokenStream normalize(String fieldName, org.apache.lucene.analysis.TokenStream in) {
				return new LowerCaseFilter(in);
			}
		};
	}

	/**
	 * The index meta ("im") of a field: the change's IDX_CONF, else the module's field
	 * properties, else the common ones, else the default meta.
	 */
	static JSONObject getMeta(String field, String moduleId, JSONObject idxConf, JSONObject properties) {
		JSONObject config = idxConf == null ? null : idxConf.optJSONObject(field);
		if (config == null && properties != null) {
			JSONObject module = properties.optJSONObject(moduleId);
			JSONObject moduleFields = module == null ? null : module.optJSONObject("field_properties");
			config = moduleFields == null ? null : moduleFields.optJSONObject(field);
			if (config == null && properties.optJSONObject("common_field_properties") != null) {
				config = properties.getJSONObject("common_field_properties").optJSONObject(field);
			}
		}
		JSONObject meta = config == null ? null : config.has("im") ? config.getJSONObject("im") : config;
		JSONObject defaults = properties != null && properties.optJSONObject("default_meta") != null ? properties.getJSONObject("default_meta").optJSONObject("im") : null;
		JSONObject result = new JSONObject(DEFAULT_META.toMap());
		if (defaults != null) {
			defaults.keySet().forEach(key -> result.put(key, defaults.get(key)));
		}
		if (meta != null) {
			meta.keySet().forEach(key -> result.put(key, meta.get(key)));
		}
		if (!result.has("a") && properties != null && properties.optJSONObject("a") != null && properties.getJSONObject("a").has(field)) {
			result.put("a", properties.getJSONObject("a").get(field));
		}
		return result;
	}

	/**
	 * The kind the meta asks for: t 1-2 long, 3-4 double, 7 keyword, 9 (callback) none; else by i:
	 * 0 stored only, 2 and 4 keyword, 5 lower-cased keyword, others text with the field's
	 * analyzer, sorted when doc values or facets are asked for.
	 */
	static String getKind(JSONObject meta) {
		int type = meta.optInt("t", 0);
		if (type == 1 || type == 2) {
			return LONG;
		}
		if (type == 3 || type == 4) {
			return DOUBLE;
		}
		if (type == 9) {
			return null;
		}
		if (type == 7) {
			return KEYWORD;
		}
		int indexPreference = meta.optInt("i", 1);
		if (indexPreference == 0) {
			return STORED;
		}
		if (indexPreference == 2 || indexPreference == 4) {
			return KEYWORD;
		}
		if (indexPreference == 5) {
			return LOWER_KEYWORD;
		}
		String code = meta.has("a") ? String.valueOf(meta.get("a")) : "0";
		boolean sorted = meta.optInt("d", 0) == 1 || meta.optInt("dl9", 0) == 1 || meta.optInt("f", 0) == 1;
		return (sorted ? SORTED_TEXT : TEXT) + code;
	}

	/**
	 * The document for a change object: the grid's own fields (service, module, unique key, DFS
	 * block of the file, its sub folder) and each CHANGE_DATA field as its configuration says.
	 */
	Document toDocument(JSONObject change, JSONObject properties) {
		boolean isNewFieldModel = isNewFieldModel(properties);
		Document document = new Document();
		String moduleField = getFieldName(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
		String moduleId = change.has("module_id") ? String.valueOf(change.get("module_id")) : change.optString(moduleField, null);
		addSystemField(document, getFieldName(LuceneIndexConstants.Field.SERVICE, isNewFieldModel), change.opt("service"));
		addSystemField(document, moduleField, moduleId);
		String pkField = change.optString("pk_field", getFieldName(LuceneIndexConstants.Field.LD_ID, isNewFieldModel));
		addSystemField(document, pkField, change.opt(pkField));
		JSONObject changeData = change.optJSONObject("CHANGE_DATA");
		if (changeData == null && change.has("CHANGE_DATA")) {
			changeData = new JSONObject(String.valueOf(change.get("CHANGE_DATA")));
		}
		JSONObject data = changeData == null ? new JSONObject() : changeData;
		addSystemField(document, getFieldName(LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldModel), change.has("dfs_block_id") ? change.get("dfs_block_id") : data.opt("dfs_block_id"));
		Object isEncrypted = change.has("is_encrypted") ? change.get("is_encrypted") : data.has("is_encrypted") ? data.get("is_encrypted") : data.opt("IS_ENCRYPTED");
		addSystemField(document, getFieldName(LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldModel), isEncrypted);
		addSystemField(document, SUB_DIR_FIELD, change.has("DFS_SUB_DIR_PATH") ? change.get("DFS_SUB_DIR_PATH") : data.opt("DFS_SUB_DIR_PATH"));
		JSONObject idxConf = change.has("IDX_CONF") ? change.optJSONObject("IDX_CONF") : data.optJSONObject("IDX_CONF");
		String allFields = getFieldName(LuceneIndexConstants.Field.ALL_FIELDS, isNewFieldModel);
		String nonEmpty = getFieldName(LuceneIndexConstants.Field.NONEMPTY, isNewFieldModel);
		kinds.putIfAbsent(allFields, TEXT + "0");
		kinds.putIfAbsent(nonEmpty, KEYWORD);
		for (String field : data.keySet()) {
			if (CONTROL_KEYS.contains(field) || isSystemField(field) || field.equals(pkField)) {
				continue;
			}
			JSONObject meta = getMeta(field, moduleId, idxConf, properties);
			String kind = getKind(meta);
			if (kind == null) {
				continue;
			}
			String recorded = kinds.putIfAbsent(field, kind);
			kind = recorded == null ? kind : recorded;
			boolean added = false;
			for (String value : getValues(data.get(field))) {
				added |= addField(document, field, value, kind, meta.optInt("s", 1) == 1);
				if (meta.optInt("af", 1) == 1 && !STORED.equals(kind) && !VECTOR.equals(kind)) {
					document.add(new TextField(allFields, value, Field.Store.NO));
				}
			}
			if (added && meta.optInt("ne", 1) == 1) {
				document.add(new StringField(nonEmpty, field, Field.Store.NO));
			}
		}
		return document;
	}

	private void addSystemField(Document document, String field, Object value) {
		if (value == null || value == JSONObject.NULL || String.valueOf(value).isEmpty()) {
			return;
		}
		kinds.putIfAbsent(field, KEYWORD);
		addField(document, field, String.valueOf(value), kinds.get(field), true);
	}

	/**
	 * Adds one value of a field as its kind says; false when the value is empty or does not fit
	 * (a number field given text).
	 */
	static boolean addField(Document document, String field, String value, String kind, boolean stored) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		boolean indexed = true;
		if (LONG.equals(kind)) {
			Long number = parseLong(value);
			indexed = number != null;
			if (indexed) {
				document.add(new LongPoint(field, number));
				document.add(new SortedNumericDocValuesField(field, number));
			}
		} else if (DOUBLE.equals(kind)) {
			Double number = parseDouble(value);
			indexed = number != null;
			if (indexed) {
				document.add(new DoublePoint(field, number));
				document.add(new SortedNumericDocValuesField(field, NumericUtils.doubleToSortableLong(number)));
			}
		} else if (KEYWORD.equals(kind) || LOWER_KEYWORD.equals(kind)) {
			String term = KEYWORD.equals(kind) ? value : value.toLowerCase(Locale.ROOT);
			document.add(new StringField(field, term, Field.Store.NO));
			document.add(new SortedSetDocValuesField(field, new BytesRef(truncate(term))));
		} else if (kind != null && (kind.startsWith(TEXT) || kind.startsWith(SORTED_TEXT))) {
			document.add(new TextField(field, value, Field.Store.NO));
			if (kind.startsWith(SORTED_TEXT)) {
				document.add(new SortedSetDocValuesField(field, new BytesRef(truncate(value))));
			}
		}
		if (stored) {
			document.add(new StoredField(field, value));
		}
		return indexed;
	}

	private static String truncate(String value) {
		return value.length() > MAX_DOC_VALUE_CHARS ? value.substring(0, MAX_DOC_VALUE_CHARS) : value;
	}

	static Long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			Double number = parseDouble(value);
			return number == null ? null : number.longValue();
		}
	}

	static Double parseDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static List<String> getValues(Object value) {
		List<String> values = new ArrayList<>();
		if (value instanceof JSONArray) {
			for (Object item : (JSONArray) value) {
				if (item != null && item != JSONObject.NULL) {
					values.add(String.valueOf(item));
				}
			}
		} else if (value != null && value != JSONObject.NULL) {
			values.add(String.valueOf(value));
		}
		return values;
	}

	/**
	 * The stored fields of a document: one value as text, several as an array.
	 */
	static JSONObject toJSON(Document document) {
		JSONObject json = new JSONObject();
		for (IndexableField field : document.getFields()) {
			String value = field.numericValue() != null ? String.valueOf(field.numericValue()) : field.stringValue();
			if (value != null) {
				json.accumulate(field.name(), value);
			}
		}
		return json;
	}

	/**
	 * The change object that rebuilds a stored document: the grid's fields at the top, the
	 * others as CHANGE_DATA.
	 */
	static JSONObject toChange(Document document, String pkField, boolean isNewFieldModel) {
		JSONObject stored = toJSON(document);
		JSONObject change = new JSONObject();
		JSONObject data = new JSONObject();
		for (String field : stored.keySet()) {
			if (!isSystemField(field) && !field.equals(pkField)) {
				data.put(field, stored.get(field));
			}
		}
		change.put("CHANGE_DATA", data);
		change.put("pk_field", pkField);
		change.putOpt(pkField, stored.opt(pkField));
		change.putOpt("service", stored.opt(getFieldName(LuceneIndexConstants.Field.SERVICE, isNewFieldModel)));
		change.putOpt("module_id", stored.opt(getFieldName(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel)));
		change.putOpt("dfs_block_id", stored.opt(getFieldName(LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldModel)));
		change.putOpt("is_encrypted", stored.opt(getFieldName(LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldModel)));
		change.putOpt("DFS_SUB_DIR_PATH", stored.opt(SUB_DIR_FIELD));
		return change;
	}

	/**
	 * Whether the document is a chunk of another (doc_type 1); chunks are rebuilt with their
	 * parent.
	 */
	static boolean isChunk(Document document) {
		return "1".equals(document.get(LuceneIndexConstants.Field.DOC_TYPE.oldKey)) || "1".equals(document.get(LuceneIndexConstants.Field.DOC_TYPE.newKey));
	}

	void putKind(String field, String kind) {
		kinds.putIfAbsent(field, kind);
	}
}
