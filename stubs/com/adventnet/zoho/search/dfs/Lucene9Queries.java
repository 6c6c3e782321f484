/*
 * Part of the stand-in for the DFS data node's Lucene 9 handlers: turns the queries the program
 * sends into Lucene queries. Query text in the classic syntax (QueryHelper, criteria strings) is
 * read by Lucene's classic QueryParser, the XML queries QueryToXMLConverter writes and the JSON
 * queries JSONQueryPreProcessor checks are walked here; a field is read the way it was indexed
 * (Lucene9Fields), else as the request's numeric / not-analyzed / per-field analyzer data says.
 */
package com.adventnet.zoho.search.dfs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.adventnet.zoho.search.util.LuceneIndexConstants;

final class Lucene9Queries {

	private final Lucene9Fields fields;

	private final Function<String, String> fallbackKind;

	private final Analyzer analyzer;

	private final String defaultField;

	private final String nonEmptyField;

	Lucene9Queries(Lucene9Fields fields, boolean isNewFieldModel, JSONObject numericFields, JSONObject notAnalyzedFields, JSONObject perFieldAnalyzers) {
		this.fields = fields;
		this.fallbackKind = field -> {
			if (numericFields != null && numericFields.has(field)) {
				int type = numericFields.optInt(field, 1);
				return type == 3 || type == 4 ? Lucene9Fields.DOUBLE : Lucene9Fields.LONG;
			}
			if (notAnalyzedFields != null && notAnalyzedFields.has(field)) {
				return Lucene9Fields.KEYWORD;
			}
			if (Lucene9Fields.isSystemField(field) && !field.equals(Lucene9Fields.getFieldName(LuceneIndexConstants.Field.ALL_FIELDS, isNewFieldModel))) {
				return Lucene9Fields.KEYWORD;
			}
			if (perFieldAnalyzers != null && perFieldAnalyzers.has(field)) {
				return Lucene9Fields.TEXT + perFieldAnalyzers.get(field);
			}
			return null;
		};
		this.analyzer = fields.getQueryAnalyzer(fallbackKind);
		this.defaultField = Lucene9Fields.getFieldName(LuceneIndexConstants.Field.ALL_FIELDS, isNewFieldModel);
		this.nonEmptyField = Lucene9Fields.getFieldName(LuceneIndexConstants.Field.NONEMPTY, isNewFieldModel);
	}

	String getKind(String field) {
		String kind = fields.getKind(field);
		return kind != null ? kind : fallbackKind.apply(field);
	}

	/**
	 * The query of the text in the given language (SearchQueryType name; null is the classic
	 * syntax).
	 */
	Query parse(String text, String queryType) throws Exception {
		if (text == null || text.trim().isEmpty()) {
			return new MatchAllDocsQuery();
		}
		if ("XML_QUERY".equals(queryType)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
			return fromXML(root);
		}
		if ("JSON_QUERY".equals(queryType)) {
			return fromJSON(new JSONObject(text));
		}
		KindQueryParser parser = new KindQueryParser();
		parser.setAllowLeadingWildcard(true);
		return parser.parse(text);
	}

	/**
	 * The query for one value of a field, as the field was indexed.
	 */
	Query term(String field, String value) {
		String kind = getKind(field);
		if (Lucene9Fields.LONG.equals(kind)) {
			Long number = Lucene9Fields.parseLong(value);
			return number == null ? new MatchNoDocsQuery() : LongPoint.newExactQuery(field, number);
		}
		if (Lucene9Fields.DOUBLE.equals(kind)) {
			Double number = Lucene9Fields.parseDouble(value);
			return number == null ? new MatchNoDocsQuery() : DoublePoint.newExactQuery(field, number);
		}
		if (Lucene9Fields.LOWER_KEYWORD.equals(kind)) {
			return new TermQuery(new Term(field, value.toLowerCase(Locale.ROOT)));
		}
		return new TermQuery(new Term(field, value));
	}

	/**
	 * A range over a field; null bounds are open.
	 */
	Query range(String field, String lower, String upper, boolean includeLower, boolean includeUpper) {
		String kind = getKind(field);
		if (Lucene9Fields.LONG.equals(kind)) {
			Long low = lower == null ? null : Lucene9Fields.parseLong(lower);
			Long high = upper == null ? null : Lucene9Fields.parseLong(upper);
			long from = low == null ? Long.MIN_VALUE : includeLower ? low : Math.addExact(low, 1);
			long to = high == null ? Long.MAX_VALUE : includeUpper ? high : Math.subtractExact(high, 1);
			return LongPoint.newRangeQuery(field, from, to);
		}
		if (Lucene9Fields.DOUBLE.equals(kind)) {
			Double low = lower == null ? null : Lucene9Fields.parseDouble(lower);
			Double high = upper == null ? null : Lucene9Fields.parseDouble(upper);
			double from = low == null ? Double.NEGATIVE_INFINITY : includeLower ? low : Math.nextUp(low);
			double to = high == null ? Double.POSITIVE_INFINITY : includeUpper ? high : Math.nextDown(high);
			return DoublePoint.newRangeQuery(field, from, to);
		}
		boolean lowerCase = Lucene9Fields.LOWER_KEYWORD.equals(kind) || kind == null || kind.startsWith(Lucene9Fields.TEXT) || kind.startsWith(Lucene9Fields.SORTED_TEXT);
		return TermRangeQuery.newStringRange(field, lower == null ? null : lowerCase ? lower.toLowerCase(Locale.ROOT) : lower,
				upper == null ? null : lowerCase ? upper.toLowerCase(Locale.ROOT) : upper, includeLower, includeUpper);
	}

	/**
	 * The filters of a search: every AND value must match, one OR value must match, no NOT value
	 * may match, and one value of each AND-OR field must match; services_filter limits the
	 * service field.
	 */
	void addFilters(BooleanQuery.Builder builder, JSONObject request, String serviceField) {
		JSONObject andFilters = request.optJSONObject("and_filters");
		JSONObject orFilters = request.optJSONObject("or_filters");
		JSONObject notFilters = request.optJSONObject("not_filters");
		JSONObject andOrFilters = request.optJSONObject("and_or_filters");
		for (String field : andFilters == null ? List.<String>of() : andFilters.keySet()) {
			for (String value : Lucene9Fields.getValues(andFilters.get(field))) {
				builder.add(term(field, value), BooleanClause.Occur.FILTER);
			}
		}
		BooleanQuery.Builder anyOf = new BooleanQuery.Builder();
		boolean hasOr = false;
		for (String field : orFilters == null ? List.<String>of() : orFilters.keySet()) {
			for (String value : Lucene9Fields.getValues(orFilters.get(field))) {
				anyOf.add(term(field, value), BooleanClause.Occur.SHOULD);
				hasOr = true;
			}
		}
		if (hasOr) {
			builder.add(anyOf.build(), BooleanClause.Occur.FILTER);
		}
		for (String field : notFilters == null ? List.<String>of() : notFilters.keySet()) {
			for (String value : Lucene9Fields.getValues(notFilters.get(field))) {
				builder.add(term(field, value), BooleanClause.Occur.MUST_NOT);
			}
		}
		for (String field : andOrFilters == null ? List.<String>of() : andOrFilters.keySet()) {
			builder.add(anyOf(field, Lucene9Fields.getValues(andOrFilters.get(field))), BooleanClause.Occur.FILTER);
		}
		JSONArray services = request.optJSONArray("services_filter");
		if (services != null && !services.isEmpty()) {
			builder.add(anyOf(serviceField, Lucene9Fields.getValues(services)), BooleanClause.Occur.FILTER);
		}
	}

	Query anyOf(String field, List<String> values) {
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		for (String value : values) {
			builder.add(term(field, value), BooleanClause.Occur.SHOULD);
		}
		return builder.build();
	}

	/**
	 * The classic syntax, with number fields read as numbers and keyword fields as whole terms.
	 */
	private final class KindQueryParser extends QueryParser {

		KindQueryParser() {
			super(Lucene9Queries.this.defaultField, Lucene9Queries.this.analyzer);
		}

		@Override
		protected Query getFieldQuery(String field, String queryText, boolean quoted) throws ParseException {
			String kind = getKind(field);
			if (Lucene9Fields.LONG.equals(kind) || Lucene9Fields.DOUBLE.equals(kind) || Lucene9Fields.KEYWORD.equals(kind)
					|| Lucene9Fields.LOWER_KEYWORD.equals(kind)) {
				return term(field, queryText);
			}
			return super.getFieldQuery(field, queryText, quoted);
		}

		@Override
		protected Query getRangeQuery(String field, String part1, String part2, boolean startInclusive, boolean endInclusive) throws ParseException {
			String kind = getKind(field);
			if (Lucene9Fields.LONG.equals(kind) || Lucene9Fields.DOUBLE.equals(kind)) {
				return range(field, "*".equals(part1) ? null : part1, "*".equals(part2) ? null : part2, startInclusive, endInclusive);
			}
			return super.getRangeQuery(field, part1, part2, startInclusive, endInclusive);
		}
	}

	/**
	 * The words of the text, analyzed as the field is, as a phrase (a term query for one word).
	 */
	Query phrase(String field, String text) {
		Query phrase = new KindQueryParser().createPhraseQuery(field, text);
		return phrase == null ? new MatchNoDocsQuery() : phrase;
	}

	/**
	 * The query with each term of the synonym data (SynonymData.toJSON: term, its words joined by
	 * '|', to entries {s: synonyms, s_pos, e_pos}) made a SHOULD group of the term and its synonyms.
	 * A word or phrase that is the whole term takes the synonyms of its entries without positions,
	 * a phrase of the whole term also those of a span (in place of the span's words), and a word at
	 * a position of a longer term the synonyms of that one position. Excluded clauses stay as given.
	 */
	Query withSynonyms(Query query, JSONObject synonymData) {
		if (synonymData == null || synonymData.isEmpty()) {
			return query;
		}
		if (query instanceof BooleanQuery) {
			BooleanQuery.Builder builder = new BooleanQuery.Builder();
			builder.setMinimumNumberShouldMatch(((BooleanQuery) query).getMinimumNumberShouldMatch());
			for (BooleanClause clause : (BooleanQuery) query) {
				builder.add(clause.isProhibited() ? clause.getQuery() : withSynonyms(clause.getQuery(), synonymData), clause.getOccur());
			}
			return builder.build();
		}
		if (query instanceof BoostQuery) {
			return new BoostQuery(withSynonyms(((BoostQuery) query).getQuery(), synonymData), ((BoostQuery) query).getBoost());
		}
		List<String> words = new ArrayList<>();
		String field;
		if (query instanceof TermQuery) {
			field = ((TermQuery) query).getTerm().field();
			words.add(((TermQuery) query).getTerm().text());
		} else if (query instanceof PhraseQuery) {
			field = ((PhraseQuery) query).getField();
			for (Term term : ((PhraseQuery) query).getTerms()) {
				words.add(term.text());
			}
		} else {
			return query;
		}
		BooleanQuery.Builder group = new BooleanQuery.Builder();
		group.add(query, BooleanClause.Occur.SHOULD);
		boolean found = false;
		for (String term : synonymData.keySet()) {
			String[] termWords = term.split("\\|");
			boolean isWholeTerm = String.join("|", words).equalsIgnoreCase(term);
			JSONArray entries = synonymData.getJSONArray(term);
			for (int i = 0; i < entries.length(); i++) {
				int start = entries.getJSONObject(i).optInt("s_pos", -1);
				int end = entries.getJSONObject(i).optInt("e_pos", -1);
				for (String synonym : Lucene9Fields.getValues(entries.getJSONObject(i).opt("s"))) {
					String text = null;
					if (isWholeTerm && start == -1) {
						text = synonym;
					} else if (isWholeTerm && start >= 0 && end < words.size()) {
						text = String.join(" ", words.subList(0, start)) + ' ' + synonym + ' ' + String.join(" ", words.subList(end + 1, words.size()));
					} else if (words.size() == 1 && start >= 0 && start == end && start < termWords.length && termWords[start].equalsIgnoreCase(words.get(0))) {
						text = synonym;
					}
					if (text != null) {
						group.add(phrase(field, text.trim()), BooleanClause.Occur.SHOULD);
						found = true;
					}
				}
			}
		}
		return found ? group.build() : query;
	}

	private Query fromXML(Element element) throws Exception {
		String name = element.getTagName();
		String field = element.getAttribute("fieldName");
		String text = element.getTextContent().trim();
		Query query;
		switch (name) {
		case "BooleanQuery":
		case "DisJunctionMaxQuery":
			List<Element> clauses = getChildren(element);
			if (name.equals("DisJunctionMaxQuery")) {
				List<Query> disjuncts = new ArrayList<>();
				for (Element clause : clauses) {
					disjuncts.add(fromXML(getChildren(clause).get(0)));
				}
				String tieBreaker = element.getAttribute("tieBreakerMultiplier");
				query = new DisjunctionMaxQuery(disjuncts, tieBreaker.isEmpty() ? 0f : Float.parseFloat(tieBreaker));
				break;
			}
			BooleanQuery.Builder builder = new BooleanQuery.Builder();
			for (Element clause : clauses) {
				String occurs = clause.getAttribute("occurs");
				BooleanClause.Occur occur = "must".equals(occurs) ? BooleanClause.Occur.MUST : "mustNot".equals(occurs) ? BooleanClause.Occur.MUST_NOT
						: "filter".equals(occurs) ? BooleanClause.Occur.FILTER : BooleanClause.Occur.SHOULD;
				builder.add(fromXML(getChildren(clause).get(0)), occur);
			}
			query = builder.build();
			break;
		case "TermQuery":
		case "eqTermQN":
		case "rTermQN":
			query = term(field, text);
			break;
		case "ANDCriteriaQuery":
		case "ORCriteriaQuery":
			BooleanQuery.Builder criteria = new BooleanQuery.Builder();
			for (String value : getListValues(text)) {
				criteria.add(term(field, value), name.equals("ANDCriteriaQuery") ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD);
			}
			query = criteria.build();
			break;
		case "SynonymQuery":
			BooleanQuery.Builder synonyms = new BooleanQuery.Builder();
			for (String value : getListValues(text)) {
				synonyms.add(term(field, value), "true".equals(element.getAttribute("orQuery")) ? BooleanClause.Occur.SHOULD : BooleanClause.Occur.MUST);
			}
			query = synonyms.build();
			break;
		case "PhraseQuery":
			PhraseQuery.Builder phrase = new PhraseQuery.Builder();
			for (String value : getListValues(text)) {
				phrase.add(new Term(field, value));
			}
			query = phrase.build();
			break;
		case "PrefixQuery":
			query = new PrefixQuery(new Term(field, text));
			break;
		case "WildcardQuery":
			query = new WildcardQuery(new Term(field, text));
			break;
		case "FuzzyQuery":
		case "eqFuzzyQN":
		case "rFuzzyQN":
			String maxEdits = element.getAttribute("maxEdits");
			String prefixLength = element.getAttribute("prefixLength");
			query = new FuzzyQuery(new Term(field, text), maxEdits.isEmpty() ? FuzzyQuery.defaultMaxEdits : Integer.parseInt(maxEdits),
					prefixLength.isEmpty() ? FuzzyQuery.defaultPrefixLength : Integer.parseInt(prefixLength));
			break;
		case "TermRangeQuery":
		case "RangeQuery":
			query = range(field, getBound(element.getAttribute("lowerTerm")), getBound(element.getAttribute("upperTerm")), !"false".equals(element.getAttribute("includeLower")),
					!"false".equals(element.getAttribute("includeUpper")));
			break;
		case "MatchAllDocsQuery":
			query = new MatchAllDocsQuery();
			break;
		case "ConstantScoreQuery":
			query = new ConstantScoreQuery(fromXML(getChildren(element).get(0)));
			break;
		default:
			throw new ParseException("Unknown query element " + name);
		}
		String boost = element.getAttribute("boost");
		return boost.isEmpty() ? query : new BoostQuery(query, Float.parseFloat(boost));
	}

	private static String getBound(String value) {
		return value == null || value.isEmpty() || "null".equals(value) || "*".equals(value) ? null : value;
	}

	private static List<Element> getChildren(Element element) {
		List<Element> children = new ArrayList<>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * A list written as a JSON array or as List.toString ("[a, b]").
	 */
	private static List<String> getListValues(String text) {
		if (text.startsWith("[")) {
			try {
				return Lucene9Fields.getValues(new JSONArray(text));
			} catch (Exception e) {
				List<String> values = new ArrayList<>();
				for (String value : text.substring(1, text.length() - 1).split(",\\s*")) {
					values.add(value);
				}
				return values;
			}
		}
		return List.of(text);
	}

	private Query fromJSON(JSONObject json) throws Exception {
		String type = json.keys().next();
		if (type.equals("match_all")) {
			return new MatchAllDocsQuery();
		}
		JSONObject body = json.getJSONObject(type);
		Query query;
		switch (type) {
		case "bool":
			BooleanQuery.Builder builder = new BooleanQuery.Builder();
			for (String occurs : body.keySet()) {
				BooleanClause.Occur occur = "must".equals(occurs) ? BooleanClause.Occur.MUST : "must_not".equals(occurs) ? BooleanClause.Occur.MUST_NOT
						: "filter".equals(occurs) ? BooleanClause.Occur.FILTER : BooleanClause.Occur.SHOULD;
				JSONArray clauses = body.getJSONArray(occurs);
				for (int i = 0; i < clauses.length(); i++) {
					builder.add(fromJSON(clauses.getJSONObject(i)), occur);
				}
			}
			return builder.build();
		case "constant_score":
			return new BoostQuery(new ConstantScoreQuery(fromJSON(body.getJSONObject("query"))), (float) body.optDouble("score", 1));
		case "disjunction_max":
			List<Query> disjuncts = new ArrayList<>();
			JSONArray queries = body.getJSONArray("queries");
			for (int i = 0; i < queries.length(); i++) {
				disjuncts.add(fromJSON(queries.getJSONObject(i)));
			}
			return new DisjunctionMaxQuery(disjuncts, (float) body.optDouble("tie_breaker", 0));
		default:
			break;
		}
		List<String> queryFields = body.opt("f") instanceof JSONArray ? Lucene9Fields.getValues(body.get("f")) : List.of(body.optString("f", defaultField));
		BooleanQuery.Builder perField = new BooleanQuery.Builder();
		for (String field : queryFields) {
			perField.add(fromJSON(type, field, body), BooleanClause.Occur.SHOULD);
		}
		query = queryFields.size() == 1 ? fromJSON(type, queryFields.get(0), body) : perField.build();
		return body.has("b") ? new BoostQuery(query, (float) body.getDouble("b")) : query;
	}

	private Query fromJSON(String type, String field, JSONObject body) throws Exception {
		String text = body.optString("t", null);
		switch (type) {
		case "range":
			String lower = body.has("gte") ? body.optString("gte") : body.optString("gt", null);
			String upper = body.has("lte") ? body.optString("lte") : body.optString("lt", null);
			return range(field, lower, upper, body.has("gte") || !body.has("gt"), body.has("lte") || !body.has("lt"));
		case "term":
			if (text == null) {
				return new TermQuery(new Term(nonEmptyField, field));
			}
			String kind = getKind(field);
			if (kind == null || kind.startsWith(Lucene9Fields.TEXT) || kind.startsWith(Lucene9Fields.SORTED_TEXT)) {
				QueryParser parser = new KindQueryParser();
				parser.setDefaultOperator(body.optBoolean("isORQuery", false) ? QueryParser.Operator.OR : QueryParser.Operator.AND);
				Query query = parser.createBooleanQuery(field, text, body.optBoolean("isORQuery", false) ? BooleanClause.Occur.SHOULD : BooleanClause.Occur.MUST);
				return query == null ? new MatchNoDocsQuery() : query;
			}
			return term(field, text);
		case "phrase":
			return phrase(field, text);
		case "prefix":
			return new PrefixQuery(new Term(field, analyzer.normalize(field, text).utf8ToString()));
		case "fuzzy":
			return new FuzzyQuery(new Term(field, analyzer.normalize(field, text).utf8ToString()), Math.min(2, body.optInt("_zs_ed", 2)));
		default:
			throw new ParseException("Unknown query type " + type);
		}
	}

}
