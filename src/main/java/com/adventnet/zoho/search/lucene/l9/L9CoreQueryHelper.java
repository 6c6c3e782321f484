/*
 * Adapts the search layer's query-building interfaces to Lucene: it creates analyzers and query
 * parsers, builds term, fuzzy, phrase, range, boolean and disjunction queries, and wraps existing
 * queries in the project's typed interface objects. Boost wrappers are peeled off by one shared
 * unwrapping helper, so typed views and re-boosting always see the inner query together with the
 * product of its boosts. Boolean and point-range queries are written into DOM elements, and each
 * clause body is handed back to QueryToXMLConverter so nested queries recurse. In-memory
 * directories are created, filled through simple fields and searched with paging; one search also
 * reports, per hit, which term sub-queries matched, as JSON. The class holds no instance state, so
 * each call builds fresh objects.
 */
package com.adventnet.zoho.search.lucene.l9;

import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.DisMaxQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.FuzzyQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.PhraseQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.PrefixQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.QueryHelper;
import com.adventnet.zoho.search.lucene.luceneinterface.QueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.TermQueryInterface;
import com.adventnet.zoho.search.querybuilder.GetCharTermAttribs;
import com.adventnet.zoho.search.querybuilder.KnnVectorQuery;
import com.adventnet.zoho.search.querybuilder.QueryToXMLConverter;
import com.adventnet.zoho.search.querybuilder.SynonymQuery;
import com.adventnet.zoho.search.querybuilder.XMLWrapperQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.CriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.EmptyCriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.NonEmptyCriteriaQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.ZSAuthBooleanQuery;
import com.adventnet.zoho.search.querybuilder.queries.criteria.ZSFilterBooleanQuery;
import com.adventnet.zoho.search.querybuilder.queries.range.RangeQuery;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.L9ZohoSearchAnalyzer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.classic.ClassicAnalyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.ReaderUtil;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BooleanQueryWithCoord;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.CustomBooleanQuery;
import org.apache.lucene.search.CustomFuzzyQuery;
import org.apache.lucene.search.CustomTermQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.EqualScoreBooleanQuery;
import org.apache.lucene.search.EqualScoreFuzzyQuery;
import org.apache.lucene.search.EqualScoreTermQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.L9BooleanQueryWithCoord;
import org.apache.lucene.search.L9EqualScoreBooleanQuery;
import org.apache.lucene.search.L9EqualScoreFuzzyQuery;
import org.apache.lucene.search.L9EqualScoreTermQuery;
import org.apache.lucene.search.L9NewBoostQuery;
import org.apache.lucene.search.L9ResolverBooleanQuery;
import org.apache.lucene.search.L9ResolverFuzzyQuery;
import org.apache.lucene.search.L9ResolverTermQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Matches;
import org.apache.lucene.search.MatchesIterator;
import org.apache.lucene.search.NewBoostQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ResolverBooleanQuery;
import org.apache.lucene.search.ResolverFuzzyQuery;
import org.apache.lucene.search.ResolverTermQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.ScoreMode;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.Weight;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.BaseDirectory;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class L9CoreQueryHelper implements QueryHelper, QueryInterface {

    /**
     * Shared by the range-query serializer, which logs and swallows its exceptions, and by both
     * token collectors, which log any query type they cannot descend into.
     */
    private static final Logger LOGGER = Logger.getLogger(L9CoreQueryHelper.class.getName());

    /**
     * Builds a new analyzer on every call, with the first flag (applyEmailFilter in the
     * getZSAnalyzer overloads) on and the second (indexEmailFilter) off. The parser's default
     * field is the empty string, so a term written without a "field:" prefix is searched in a
     * field named "".
     */
    @Override
    public Query parseQueryWithZSAnalyzer(String query) throws Exception {

        Analyzer analyzer = new L9ZohoSearchAnalyzer(true, false);
        QueryParser parser = new QueryParser("", analyzer);
        return parser.parse(query);

    }

    /**
     * Analyzes the text with the English stop-word set passed to the project analyzer and both
     * email flags off, then lets GetCharTermAttribs collect the text of each token the analyzer
     * emits.
     */
    public ArrayList<String> getCharTermAttribsWithoutStopWords(String query) throws Exception {
        Analyzer analyzer = new L9ZohoSearchAnalyzer(EnglishAnalyzer.ENGLISH_STOP_WORDS_SET, false, false,null);
        return GetCharTermAttribs.getAttribs(query, analyzer);
    }

    public Analyzer getZSAnalyzer(boolean applyEmailFilter, boolean indexEmailFilter) throws Exception {
        return new L9ZohoSearchAnalyzer(applyEmailFilter, indexEmailFilter);
    }
    
    public Analyzer getZSAnalyzer(boolean applyEmailFilter, boolean indexEmailFilter, SynonymMap.Builder synonymBuilder) throws Exception {
    	return new L9ZohoSearchAnalyzer(applyEmailFilter, indexEmailFilter, synonymBuilder);
    }

    public Analyzer getZSAnalyzerWOStopWords(boolean applyEmailFilter, boolean indexEmailFilter, SynonymMap.Builder synonymBuilder) throws Exception {
        return new L9ZohoSearchAnalyzer(EnglishAnalyzer.ENGLISH_STOP_WORDS_SET, applyEmailFilter, indexEmailFilter, synonymBuilder);
    }

    /**
     * The stop words arrive as Object and are cast to CharArraySet, so the caller must pass an
     * object such as the one from getCharArraySetObject; any other type fails with
     * ClassCastException here.
     */
    public Analyzer getZSAnalyzer(Object stopWords, boolean applyEmailFilter, boolean indexEmailFilter, SynonymMap.Builder synonymBuilder) throws Exception {
        return new L9ZohoSearchAnalyzer((CharArraySet) stopWords, applyEmailFilter, indexEmailFilter, synonymBuilder);
    }

    /**
     * The boost map is handed to the parser constructor as is, so fields named in it get that
     * boost in parsed queries. Splitting on whitespace makes each space-separated chunk be
     * analyzed on its own. If the analyzer turns one chunk into several terms, phrase generation
     * makes a PhraseQuery of them rather than separate OR'd terms.
     */
    public MultiFieldQueryParser getMuiltiFieldQueryParser(String[] inFields, Analyzer anal, HashMap fieldsBoostedMap) {
        MultiFieldQueryParser parser = new MultiFieldQueryParser(inFields, anal, fieldsBoostedMap);
        parser.setSplitOnWhitespace(true);
        parser.setAutoGeneratePhraseQueries(true);
        return parser;

    }

    /**
     * Same parser settings as the multi-field parser, but over the single empty-string default
     * field, so unprefixed terms go to field "".
     */
    public QueryParser getQueryParser(Analyzer anal) {
        QueryParser parser = new QueryParser("", anal);
        parser.setSplitOnWhitespace(true);
        parser.setAutoGeneratePhraseQueries(true);
        return parser;
    }

    /**
     * Maps a query to an integer type code by its runtime class, for callers that switch on the
     * code. The checks run top to bottom and the first match wins, so if a class extends a type
     * tested earlier it gets that earlier code. Moving a branch can therefore change the code an
     * existing subclass receives. BooleanQuery and CustomBooleanQuery share code 7, and any class
     * not listed gets -1.
     */
    public int getQueryType(Query inQuery) {
        if (inQuery instanceof BoostQuery) {
            return 0;
        }
        else if (inQuery instanceof NewBoostQuery) {
            return 1;
        }
        else if (inQuery instanceof ResolverBooleanQuery) {
            return 4;
        }
        else if (inQuery instanceof EqualScoreBooleanQuery) {
            return 5;
        }
        else if (inQuery instanceof BooleanQueryWithCoord) {
            return 6;
        }
        else if (inQuery instanceof BooleanQuery) {
            return 7;
        }
        else if (inQuery instanceof CustomBooleanQuery) {
            return 7;
        }
        else if (inQuery instanceof ZSFilterBooleanQuery) {
            return 8;
        }
        else if (inQuery instanceof ZSAuthBooleanQuery) {
            return 9;
        }
        else if (inQuery instanceof EmptyCriteriaQuery) {
            return 10;
        }
        else if (inQuery instanceof NonEmptyCriteriaQuery) {
            return 11;
        }
        else if (inQuery instanceof XMLWrapperQuery) {
            return 12;
        }
        else if (inQuery instanceof DisjunctionMaxQuery) {
            return 13;
        }
        else if (inQuery instanceof MatchAllDocsQuery) {
            return 14;
        }
        else if (inQuery instanceof TermQuery) {
            return 15;
        }
        else if (inQuery instanceof ResolverTermQuery) {
            return 18;
        }
        else if (inQuery instanceof EqualScoreTermQuery) {
            return 19;
        }
        else if (inQuery instanceof PhraseQuery) {
            return 20;
        }
        else if (inQuery instanceof SynonymQuery) {
            return 21;
        } else if (inQuery instanceof WildcardQuery) {
            return 22;
        }
        else if (inQuery instanceof PrefixQuery) {
            return 23;
        }
        else if (inQuery instanceof FuzzyQuery) {
            return 24;
        }
        else if (inQuery instanceof ResolverFuzzyQuery) {
            return 27;
        }
        else if (inQuery instanceof EqualScoreFuzzyQuery) {
            return 28;
        }
        else if (inQuery instanceof PointRangeQuery) {
            return 30;
        }
        else if (inQuery instanceof TermRangeQuery) {
            return 31;
        }
        else if (inQuery instanceof CriteriaQuery) {
            return 32;
        }
        else if (inQuery instanceof RangeQuery) {
            return 33;
        }
        else if (inQuery instanceof ConstantScoreQuery) {
            return 34;
        }
        else if (inQuery instanceof KnnVectorQuery) {
            return 35;
        }
        else {
            return -1;
        }
    }
    
    /**
     * Reads only the outermost boost wrapper, unlike extractBoost, which multiplies nested boosts.
     * For BoostQuery(BoostQuery(q, 2), 3) this returns 3, while extractBoost would return 6. Any
     * non-boost query reports 1.0.
     */
    public float getBoost(Query inQuery) {
        if (inQuery instanceof BoostQuery) {
            return ((BoostQuery) inQuery).getBoost();
        }
        else if (inQuery instanceof NewBoostQuery) {
            return ((NewBoostQuery) inQuery).getBoost();
        }
        return 1.0F;
    }

    /**
     * Auth boolean queries share the coord-aware writer, so the query must be a
     * BooleanQueryWithCoord and, inside that method, an L9BooleanQueryWithCoord; otherwise the
     * casts throw ClassCastException.
     */
    public void setXMLStringAttributesForAuthBooleanQuery(Element element, Query booleanquery, Document document,
            List<String> mandatoryfields) throws Exception {
        setXMLStringAttributesForBooleanQueryWithCoord(element, (BooleanQueryWithCoord) booleanquery, document,
                mandatoryfields);
    }

    /**
     * Creates the "rBooleanQN" element and fills it. The cast requires the L9 subclass, because
     * only that subclass exposes isDisableCoord.
     */
    public Node createXMLStringForResolverBooleanQuery(ResolverBooleanQuery booleanquery, Document document,
            List<String> manditoryFields) throws Exception {
        Element element = null;
        element = document.createElement("rBooleanQN");
        setXMLStringAttributesForResolverBooleanQuery(element, (L9ResolverBooleanQuery) booleanquery, document,
                manditoryFields);
        return element;
    }

    /**
     * Attributes are written only when they differ from the default: disableCoord only when true,
     * minimumNumberShouldMatch only when non-zero. A reader of the XML must therefore treat a
     * missing attribute as false or 0. Each clause becomes a "Clause" child, in clause order, with
     * its occur flag as text, and the clause's query is built recursively by QueryToXMLConverter.
     */
    private static void setXMLStringAttributesForResolverBooleanQuery(Element element, L9ResolverBooleanQuery booleanquery,
            Document document, List<String> manditoryFields) throws Exception {
        if (booleanquery.isDisableCoord()) {
            element.setAttribute("disableCoord", "true");
        }
        if (booleanquery.getMinimumNumberShouldMatch() != 0) {
            element.setAttribute("minimumNumberShouldMatch", String.valueOf(booleanquery.getMinimumNumberShouldMatch()));
        }
        List<BooleanClause> booleanClauses = booleanquery.clauses();
        for (BooleanClause booleanClause : booleanClauses) {
            Element clauseElement = document.createElement("Clause");
            clauseElement.setAttribute("occurs", QueryInterface.getOccur(booleanClause.getOccur()));
            clauseElement.appendChild(QueryToXMLConverter.getElementForQuery(booleanClause.getQuery(), document, manditoryFields));
            element.appendChild(clauseElement);
        }
    }

    /**
     * Same shape as the resolver variant, but under an "eqBooleanQN" element, and requiring the
     * L9EqualScoreBooleanQuery subclass.
     */
    public Node createXMLStringForEqualScoreBooleanQuery(EqualScoreBooleanQuery booleanquery, Document document,
            List<String> manditoryFields) throws Exception {
        Element element = null;
        element = document.createElement("eqBooleanQN");
        setXMLStringAttributesForEqualScoreBooleanQuery(element, (L9EqualScoreBooleanQuery) booleanquery, document,
                manditoryFields);
        return element;
    }

    /**
     * Keeps the same attribute-omission and clause-order rules as the resolver writer, so both
     * element kinds can be read back the same way.
     */
    private static void setXMLStringAttributesForEqualScoreBooleanQuery(Element element, L9EqualScoreBooleanQuery booleanquery,
            Document document, List<String> manditoryFields) throws Exception {
        if (booleanquery.isDisableCoord()) {
            element.setAttribute("disableCoord", "true");
        }
        if (booleanquery.getMinimumNumberShouldMatch() != 0) {
            element.setAttribute("minimumNumberShouldMatch", String.valueOf(booleanquery.getMinimumNumberShouldMatch()));
        }
        List<BooleanClause> booleanClauses = booleanquery.clauses();
        for (BooleanClause booleanClause : booleanClauses) {
            Element clauseElement = document.createElement("Clause");
            clauseElement.setAttribute("occurs", QueryInterface.getOccur(booleanClause.getOccur()));
            clauseElement.appendChild(QueryToXMLConverter.getElementForQuery(booleanClause.getQuery(), document, manditoryFields));
            element.appendChild(clauseElement);
        }
    }

    /**
     * Plain BooleanQuery has no coord flag here, so only minimumNumberShouldMatch (when non-zero)
     * and the clauses are written. The caller creates and names the element.
     */
    public void setXMLStringAttributesForBooleanQuery(Element element, BooleanQuery booleanquery, Document document,
            List<String> manditoryFields) throws Exception {
        if (booleanquery.getMinimumNumberShouldMatch() != 0) {
            element.setAttribute("minimumNumberShouldMatch", String.valueOf(booleanquery.getMinimumNumberShouldMatch()));
        }
        List<BooleanClause> booleanClauses = booleanquery.clauses();
        for (BooleanClause booleanClause : booleanClauses) {
            Element clauseElement = document.createElement("Clause");
            clauseElement.setAttribute("occurs", QueryInterface.getOccur(booleanClause.getOccur()));
            clauseElement.appendChild(QueryToXMLConverter.getElementForQuery(booleanClause.getQuery(), document, manditoryFields));
            element.appendChild(clauseElement);
        }
    }

    /**
     * The parameter is typed BooleanQueryWithCoord, but the body needs the L9 subclass for
     * isDisableCoord. Any other implementation throws ClassCastException before anything is
     * written.
     */
    public void setXMLStringAttributesForBooleanQueryWithCoord(Element element, BooleanQueryWithCoord bq, Document document,
            List<String> manditoryFields) throws Exception {
        L9BooleanQueryWithCoord booleanquery = (L9BooleanQueryWithCoord) bq;
        if (booleanquery.isDisableCoord()) {
            element.setAttribute("disableCoord", "true");
        }
        if (booleanquery.getMinimumNumberShouldMatch() != 0) {
            element.setAttribute("minimumNumberShouldMatch", String.valueOf(booleanquery.getMinimumNumberShouldMatch()));
        }
        List<BooleanClause> booleanClauses = booleanquery.clauses();
        for (BooleanClause booleanClause : booleanClauses) {
            Element clauseElement = document.createElement("Clause");
            clauseElement.setAttribute("occurs", QueryInterface.getOccur(booleanClause.getOccur()));
            clauseElement.appendChild(QueryToXMLConverter.getElementForQuery(booleanClause.getQuery(), document, manditoryFields));
            element.appendChild(clauseElement);
        }
    }

    /**
     * Writes one "NumericRangeQuery" element from the first dimension of the lower and upper
     * packed points. Any exception is logged at INFO and the element is still returned. That
     * element may be null if creation failed, or partly filled if decoding failed.
     */
    public Node createXMLStringForRangeQuery(Query numquery, Document document) {
        PointRangeQuery query = (PointRangeQuery) numquery;
        Element element = null;
        try {
            query.getField();
            element = document.createElement("NumericRangeQuery");
            element.setAttribute("fieldName", query.getField());
            // The point type is derived from the concrete query class name
            String classname = query.getClass().toString();
            String type = "";
            if (classname.contains("DoublePoint")) {
                type = "double";
                element.setAttribute("lowerTerm", String.valueOf(DoublePoint.decodeDimension(query.getLowerPoint(), 0)));
                element.setAttribute("upperTerm", String.valueOf(DoublePoint.decodeDimension(query.getUpperPoint(), 0)));

            }
            else if (classname.contains("IntPoint")) {
                type = "int";
                element.setAttribute("lowerTerm", String.valueOf(IntPoint.decodeDimension(query.getLowerPoint(), 0)));
                element.setAttribute("upperTerm", String.valueOf(IntPoint.decodeDimension(query.getUpperPoint(), 0)));
            }
            else if (classname.contains("FloatPoint")) {
                type = "float";
                element.setAttribute("lowerTerm", String.valueOf(FloatPoint.decodeDimension(query.getLowerPoint(), 0)));
                element.setAttribute("upperTerm", String.valueOf(FloatPoint.decodeDimension(query.getUpperPoint(), 0)));
            }
            else if (classname.contains("LongPoint")) {
                type = "long";
                element.setAttribute("lowerTerm", String.valueOf(LongPoint.decodeDimension(query.getLowerPoint(), 0)));
                element.setAttribute("upperTerm", String.valueOf(LongPoint.decodeDimension(query.getUpperPoint(), 0)));
            }
            // When no point type matched, type stays empty and no lowerTerm or upperTerm
            // attributes are written, so the element carries only fieldName and an empty type.
            element.setAttribute("type", type);
        }
        catch (Exception ex) {
            LOGGER.log(Level.INFO, "Exception when creating xml for RangeQuery", ex);
        }
        return element;
    }

    public BooleanQueryInterface getBooleanQuery() {
        return new Lucene9BooleanQuery();
    }

    public BooleanQueryInterface getBooleanQuery(boolean isDisableCoord) {
        return new Lucene9BooleanQuery(isDisableCoord);
    }

    /**
     * A throwaway Lucene9BooleanQuery is created only to reach its wrapping method, which builds
     * the interface view of the existing query.
     */
    public BooleanQueryInterface getBooleanQueryInterface(BooleanQuery query) {
        return new Lucene9BooleanQuery().getBooleanQueryInterface(query);
    }
    
    public BooleanQueryInterface getBooleanQueryInterface(CustomBooleanQuery query) {
        return new Lucene9BooleanQuery().getBooleanQueryInterface(query);
    }
    
    /**
     * Terms are added in the collection's iteration order, and the builder places them at
     * consecutive positions 0, 1, 2 and so on. The order of the collection therefore defines the
     * phrase, and an unordered collection gives an unpredictable word order. An empty collection
     * builds a phrase query with no terms.
     */
    public Query getPhraseQuery(String field, Collection<String> terms) {
        PhraseQuery.Builder builder = new PhraseQuery.Builder();
        for (String term : terms) {
            builder.add(new Term(field, term));
        }
        return builder.build();
    }

    /**
     * Recognises both boost wrapper types. getQueryFromBoostQuery below unwraps only BoostQuery,
     * so a NewBoostQuery that passes this check would fail the cast there.
     */
    public boolean isBoostQuery(Query q) {
        if (q instanceof BoostQuery || q instanceof NewBoostQuery) {
            return true;
        }
        return false;
    }

    /**
     * Removes one wrapper level only, and throws ClassCastException for NewBoostQuery or non-boost
     * queries.
     */
    public Query getQueryFromBoostQuery(Query query) {
        return ((BoostQuery) query).getQuery();
    }
    
    /**
     * Replaces rather than multiplies: every existing boost layer is dropped first. If q is
     * boosted by 2 inside one boosted by 5, setBoost(q, 3) yields a single L9NewBoostQuery with
     * boost 3, not 30.
     */
    public Query setBoost(Query q , float boost) {
    	q = extractBoost(q).query;
    	return new L9NewBoostQuery(q, boost);
    }

    /**
     * All isInstanceOf methods follow one pattern: unwrap every boost layer, test the inner type,
     * and wrap it with the product of the removed boosts. If the inner type does not match they
     * return null, so callers use null as "not this kind". Here the two checks are separate ifs,
     * so a query matching both ends up with the CustomBooleanQuery view.
     */
    @Override
    public BooleanQueryInterface isInstanceOfBooleanQuery(Query q) {
        BooleanQueryInterface b = null;
        QueryWithBoost queryWithBoost = extractBoost(q);
        q = queryWithBoost.query;
        if (q instanceof BooleanQuery) {
            b = getBooleanQueryInterface( (BooleanQuery)q );
            b.setBoost(queryWithBoost.boost);
        }
        if (q instanceof CustomBooleanQuery) {
            b = getBooleanQueryInterface( (CustomBooleanQuery) q );
            b.setBoost(queryWithBoost.boost);
        }
        return b;
    }

    /**
     * Example: a TermQuery wrapped in boosts of 2 and 1.5 comes back as a TermQueryInterface with
     * boost 3.0. An unwrapped TermQuery gets boost 1.
     */
    @Override
    public TermQueryInterface isInstanceOfTermQuery(Query q) {
        TermQueryInterface t = null;
        QueryWithBoost queryWithBoost = extractBoost(q);
        q = queryWithBoost.query;
        if (q instanceof TermQuery) {
            t = new TermQueryInterface((TermQuery) q);
            t.setBoost(queryWithBoost.boost);
        }
        else if (q instanceof CustomTermQuery) {
            t = new TermQueryInterface((CustomTermQuery) q);
            t.setBoost(queryWithBoost.boost);
        }
        return t;
    }

    /**
     * CustomFuzzyQuery is checked only when the query is not a FuzzyQuery, so a class that is both
     * gets the FuzzyQuery constructor.
     */
    @Override
    public FuzzyQueryInterface isInstanceOfFuzzyQuery(Query q) {
        FuzzyQueryInterface f = null;
        QueryWithBoost queryWithBoost = extractBoost(q);
        q = queryWithBoost.query;
        if (q instanceof FuzzyQuery) {
            f = new FuzzyQueryInterface((FuzzyQuery) q);
            f.setBoost(queryWithBoost.boost);
        }
        else if (q instanceof CustomFuzzyQuery) {
            f = new FuzzyQueryInterface((CustomFuzzyQuery) q);
            f.setBoost(queryWithBoost.boost);
        }
        return f;
    }

    /**
     * Only a plain PhraseQuery is recognised; a phrase hidden inside any other wrapper than a
     * boost returns null.
     */
    @Override
    public PhraseQueryInterface isInstanceOfPhraseQuery(Query q) {
        PhraseQueryInterface p = null;
        QueryWithBoost queryWithBoost = extractBoost(q);
        q = queryWithBoost.query;
        if (q instanceof PhraseQuery) {
            p = new PhraseQueryInterface((PhraseQuery) q);
            p.setBoost(queryWithBoost.boost);
        }
        return p;
    }

    @Override
    public PrefixQueryInterface isInstanceOfPrefixQuery(Query q) {
        PrefixQueryInterface p = null;
        QueryWithBoost queryWithBoost = extractBoost(q);
        q = queryWithBoost.query;
        if (q instanceof PrefixQuery) {
            p = new PrefixQueryInterface((PrefixQuery) q);
            p.setBoost(queryWithBoost.boost);
        }
        return p;
    }

    /**
     * The inner disjunction keeps its own tie-breaker; only the outer boost product is moved onto
     * the interface object.
     */
    @Override
    public DisMaxQueryInterface isInstanceOfDisMaxQuery(Query q) {
        DisMaxQueryInterface d = null;
        QueryWithBoost queryWithBoost = extractBoost(q);
        q = queryWithBoost.query;
        if (q instanceof DisjunctionMaxQuery) {
            d = new DisMaxQueryInterface((DisjunctionMaxQuery) q);
            d.setBoost(queryWithBoost.boost);
        }
        return d;
    }

    @Override
    public Analyzer getZSAnalyzer(Reader stopWordsReader) throws Exception {
        return new L9ZohoSearchAnalyzer(stopWordsReader);
    }
    
    // Unwraps nested boost queries, multiplying their boosts together
    private static QueryWithBoost extractBoost(Query query) {
    	float boost = 1;
    	while (query instanceof BoostQuery || query instanceof NewBoostQuery) {
    		if (query instanceof BoostQuery) {
    			boost *= ((BoostQuery) query).getBoost();
    			query = ((BoostQuery) query).getQuery();
    		}
    		else if (query instanceof NewBoostQuery) {
    			boost *= ((NewBoostQuery) query).getBoost();
    			query = ((NewBoostQuery) query).getQuery();
    		}
    	}
    	return new QueryWithBoost(query, boost);
    }
    
    /**
     * Immutable pair of the innermost non-boost query and the multiplied boost, returned by
     * extractBoost.
     */
    private static class QueryWithBoost {
    	final Query query;
    	final float boost;
    	
    	QueryWithBoost(Query query, float boost) {
    		this.query = query;
    		this.boost = boost;
		}
    }

    /**
     * Walks the query tree and adds the text of each term whose field passes the filter. A null
     * field set means every field is accepted. Only BooleanQuery and BoostQuery are descended
     * into, so terms under NewBoostQuery, disjunctions or other wrappers are logged and skipped.
     * Because the target is a set, a repeated term is stored once.
     */
    @Override
    public void addTokens(Query query, HashSet<String> fieldnamesForToksExtraction, HashSet<String> prefixLengthTokens) {
        if (query instanceof BooleanQuery) {
            List<BooleanClause> clauses = ((BooleanQuery) query).clauses();
            for (BooleanClause booleanClause : clauses) {
                addTokens(booleanClause.getQuery(), fieldnamesForToksExtraction, prefixLengthTokens);
            }
        }
        else if (query instanceof BoostQuery) {
            addTokens(((BoostQuery) query).getQuery(), fieldnamesForToksExtraction, prefixLengthTokens);
        }
        else if (query instanceof TermQuery) {
            Term term = ((TermQuery) query).getTerm();
            if (fieldnamesForToksExtraction == null || fieldnamesForToksExtraction.contains(term.field())) {
                prefixLengthTokens.add(term.text());
            }
        }
        else if (query instanceof PhraseQuery) {
            // Every term of the phrase is checked against the filter on its own, so a phrase can
            // add some of its words and not others only if its terms span fields.
            List<Term> terms = Arrays.asList(((PhraseQuery) query).getTerms());
            for (Term term : terms) {
                if (fieldnamesForToksExtraction == null || fieldnamesForToksExtraction.contains(term.field())) {
                    prefixLengthTokens.add(term.text());
                }
            }
        }
        else {
            LOGGER.log(Level.INFO, "extract Terms not supported Query {0} ", query);
        }
    }

    @Override
    public void addTokens(Query query, HashMap<String, HashSet<String>> prefixLengthTokensforMultiLenFields, HashSet<String> fieldnamesForTokExtraction) {
        if (query instanceof BooleanQuery) {
            List<BooleanClause> clauses = ((BooleanQuery) query).clauses();
            for (BooleanClause booleanClause : clauses) {
                addTokens(booleanClause.getQuery(), prefixLengthTokensforMultiLenFields, fieldnamesForTokExtraction);
            }
        }
        else if (query instanceof BoostQuery) {
            addTokens(((BoostQuery) query).getQuery(), prefixLengthTokensforMultiLenFields, fieldnamesForTokExtraction);
        }
        else if (query instanceof TermQuery) {
            Term term = ((TermQuery) query).getTerm();
            if (fieldnamesForTokExtraction == null || fieldnamesForTokExtraction.contains(term.field())) {
                HashSet<String> tokens = prefixLengthTokensforMultiLenFields.computeIfAbsent(term.field(), k -> new HashSet<>());
                tokens.add(term.text());
            }
        }
        else if (query instanceof PhraseQuery) {
            List<Term> terms = Arrays.asList(((PhraseQuery) query).getTerms());
            for (Term term : terms) {
                if (fieldnamesForTokExtraction == null || fieldnamesForTokExtraction.contains(term.field())) {
                    HashSet<String> tokens = prefixLengthTokensforMultiLenFields.computeIfAbsent(term.field(), k -> new HashSet<>());
                    tokens.add(term.text());
                }
            }
        }
        else {
            LOGGER.log(Level.INFO, "extract Terms not supported Query {0} ", query);
        }
    }

    @Override
    public Query getDisMaxQuery(Collection<Query> queryCollection, float f) {
        return new DisjunctionMaxQuery(queryCollection, f);
    }

    public Analyzer getSynonymAnalyzer(SynonymMap map) {
        throw new UnsupportedOperationException();
    }
    
    public BooleanQueryInterface getResolverBooleanQuery() {
        return new Lucene9ResolverBooleanQuery();
    }
    
    public BooleanQueryInterface getResolverBooleanQuery(boolean isDisablecoord) {
        return new Lucene9ResolverBooleanQuery(isDisablecoord);
    }

    /**
     * Exclusive bounds become inclusive ones by stepping one unit inward, because the point range
     * queries only take inclusive bounds. Example: lower 5 and upper 10, both exclusive, become
     * [6, 9]. Math.addExact throws ArithmeticException when stepping past the range, such as an
     * exclusive lower bound of Long.MAX_VALUE.
     */
    @Override
    public Query getLongRangeQuery(String field, long lowerVal, long upperVal, boolean minInclusive,
            boolean maxInclusive) {
        lowerVal = minInclusive ? lowerVal : Math.addExact(lowerVal, 1L);
        upperVal = maxInclusive ? upperVal : Math.addExact(upperVal, -1L);
        return LongPoint.newRangeQuery(field, lowerVal, upperVal);
    }

    /**
     * Same inward step as the long version, but the ArithmeticException boundaries are
     * Integer.MIN_VALUE and Integer.MAX_VALUE.
     */
    @Override
    public Query getIntRangeQuery(String field, int lowerVal, int upperVal, boolean minInclusive,
            boolean maxInclusive) {
        lowerVal = minInclusive ? lowerVal : Math.addExact(lowerVal, 1);
        upperVal = maxInclusive ? upperVal : Math.addExact(upperVal, -1);
        return IntPoint.newRangeQuery(field, lowerVal, upperVal);
    }

    /**
     * For floats the step is to the next representable value, not by 1. An exclusive lower bound
     * of 1.0f becomes the smallest float above 1.0f, so values such as 1.5f are still included.
     */
    @Override
    public Query getFloatRangeQuery(String field, float lowerVal, float upperVal, boolean minInclusive,
            boolean maxInclusive) {
        lowerVal = minInclusive ? lowerVal : FloatPoint.nextUp(lowerVal);
        upperVal = maxInclusive ? upperVal : FloatPoint.nextDown(upperVal);
        return FloatPoint.newRangeQuery(field, lowerVal, upperVal);
    }

    /**
     * Double counterpart of the float case, using DoublePoint.nextUp and nextDown to step to the
     * next representable double.
     */
    @Override
    public Query getDoubleRangeQuery(String field, double lowerVal, double upperVal, boolean minInclusive, boolean maxInclusive) {
        lowerVal = minInclusive ? lowerVal : DoublePoint.nextUp(lowerVal);
        upperVal = maxInclusive ? upperVal : DoublePoint.nextDown(upperVal);
        return DoublePoint.newRangeQuery(field, lowerVal, upperVal);
    }
    
    public Query getResolverTermQuery(Term term) {
        return new L9ResolverTermQuery(term);
    }
    
    public Query getResolverFuzzyQuery(Term term,int maxEdits, int prefixLength) {
        return new L9ResolverFuzzyQuery(term, maxEdits, prefixLength);
    }
    
    public Query getEqualScoreTermQuery(Term term) {
        return new L9EqualScoreTermQuery(term);
    }
    
    public Query getEqualScoreFuzzyQuery(Term term,int maxEdits, int prefixLength) {
        return new L9EqualScoreFuzzyQuery(term, maxEdits, prefixLength);
    }

    /**
     * Returns a heap-backed directory, which callers fill with the writer config below and then
     * search with the two RAM-directory search methods.
     */
    @Override
    public BaseDirectory getInMemoryDirectory() {
        return new ByteBuffersDirectory();
    }

    @Override
    public void addFieldToDoc(org.apache.lucene.document.Document doc, String field, String value, boolean isStored, boolean isAnalysed) {
        // Builds each field from a fresh FieldType on which only the stored and tokenized flags
        // are set; every other index option keeps the FieldType default.
        doc.add(new Field(field, value, getFieldType(isStored, isAnalysed)));
    }
    
    private FieldType getFieldType(boolean isStored, boolean isAnalysed) {
        FieldType fieldType = new FieldType();
        fieldType.setStored(isStored);
        fieldType.setTokenized(isAnalysed);
        return fieldType;
    }

    @Override
    public IndexWriterConfig getIndexWriterConfig(Analyzer analyzer) {
        return new IndexWriterConfig(analyzer);
    }

    /**
     * Clamps the long hit count to int, so 3,000,000,000 hits report as 2,147,483,647. The count
     * is whatever the search collected, which may be a lower bound rather than an exact total.
     */
    @Override
    public int getTotalHitsFromTopDocs(TopDocs topDocs) {
        if(topDocs.totalHits.value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) topDocs.totalHits.value;
    }
    
    @Override
    public MultiFieldQueryParser getEDiscoveryParser(Analyzer anal, HashMap fieldsBoostedMap, Map<String, Object> perFieldAnalyzerDataMap, JSONObject scorePrecedenceObject,int eDLanguageId, Object queryComponenetPrefixmap,HashMap<String,String> appliedFields) {
        throw new UnsupportedOperationException(); 
    }

    /**
     * Asks the collector for offset + size hits and returns only ranks offset through offset +
     * size - 1; for offset 10 and size 5 it collects 15 and returns ranks 10 to 14. A total-hits
     * threshold of Integer.MAX_VALUE makes the reported total exact. The reader is closed by
     * try-with-resources even when searching throws.
     */
    @Override
    public SearchResults getSearchResultsFromRAMDirectory(BaseDirectory ramDir, Query query, int offset, int size) throws IOException {
        SearchResults searchResults = new SearchResults();
        try (IndexReader indexReader = DirectoryReader.open(ramDir)) {
            IndexSearcher searcher = new IndexSearcher(indexReader);
            TopScoreDocCollector collector = TopScoreDocCollector.create(offset + size, Integer.MAX_VALUE);
            searcher.search(query, collector);
            TopDocs topDocs = collector.topDocs();
            searchResults.setNoOfResults((int) topDocs.totalHits.value);

            for (int i = offset; i < offset + size && i < topDocs.scoreDocs.length; i++) {
                ScoreDoc scoreDoc = topDocs.scoreDocs[i];
                ResultObject resObj = new ResultObject();
                org.apache.lucene.document.Document doc = searcher.doc(scoreDoc.doc);
                resObj.addField("field_name", doc.get("field_name"));
                resObj.addField("field_value", doc.get("field_value"));
                resObj.addField("service_module_name", doc.get("service_module_name"));
                resObj.addField("service_store_name", doc.get("service_store_name"));
                String value_id = doc.get("value_id");
                if(value_id!=null){
                    resObj.addField("value_id", value_id);
                }
                // Collect the sub-queries that matched this document in any field
                Weight weight = searcher.createWeight(searcher.rewrite(query), ScoreMode.COMPLETE, 1);
                if (weight != null) {
                    List<LeafReaderContext> list = searcher.getIndexReader().leaves();
                    int ord = ReaderUtil.subIndex(scoreDoc.doc, list);
                    LeafReaderContext ctx = list.get(ord);
                    Matches match = weight.matches(ctx, scoreDoc.doc - ctx.docBase);
                    LeafReader leafReader = ctx.reader();
                    FieldInfos fieldInfos = leafReader.getFieldInfos();
                    // Every field known to the segment is probed, not only the query's fields.
                    // getMatches returns null for a field with no match, which ends the inner loop
                    // at once, so only fields with real hits add queries.
                    ArrayList<String> fields = new ArrayList<>();
                    for (FieldInfo field : fieldInfos) {
                        fields.add(field.name);
                    }
                    ArrayList<Query> listOfQueries = new ArrayList<>();
                    for (String field : fields) {
                        MatchesIterator iterator = match.getMatches(field);
                        while (iterator != null) {
                            if (iterator.next() == false) {
                                break;
                            }
                            // Each match position adds the query that produced it, so a term
                            // matched at several positions appears several times in the list.
                            listOfQueries.add(iterator.getQuery());
                        }
                    }
                    // The result is added only after its match list is built, so a hit whose
                    // weight is null is left out of the page even though it was counted in the
                    // total.
                    JSONArray jsonArray = processAndFormMatchQueryData(listOfQueries.toArray(), new JSONArray());
                    resObj.addField("_zs_match_qry", jsonArray.toString());
                    searchResults.addResult(resObj);
                }
            }
        }
        return searchResults;
    }

    /**
     * Flattens the matched objects depth-first into one JSON array: null entries are skipped and
     * nested arrays are walked recursively. Each query that getQuery understands becomes an object
     * with "field" and "value"; all other query types are dropped silently.
     */
    private JSONArray processAndFormMatchQueryData(Object[] queriesMatched, JSONArray jsonArray) {
        for (Object queryMatched : queriesMatched) {
            if (queryMatched == null) {
                continue;
            }
            if (!queryMatched.getClass().isArray()) {
                HashMap queryDetails = getQuery(queryMatched);
                if (queryDetails != null) {
                    JSONObject matchQueryData = new JSONObject(queryDetails);
                    jsonArray.put(matchQueryData);
                }
            }
            else {
                this.processAndFormMatchQueryData((Object[]) queryMatched, jsonArray);
            }
        }
        return jsonArray;
    }

    /**
     * Returns the field name and UTF-8 term text for TermQuery and ResolverTermQuery. A
     * ConstantScoreQuery is unwrapped and its inner query tried again, so a constant-scored term
     * is reported like a plain one. Any other type, or a wrapper around an unsupported query,
     * gives null.
     */
    private HashMap getQuery(Object queryMatched) {
        if (queryMatched instanceof TermQuery) {
            String field = ((TermQuery) queryMatched).getTerm().field();
            String value = ((TermQuery) queryMatched).getTerm().bytes().utf8ToString();
            HashMap details = new HashMap();
            details.put("field", field);
            details.put("value", value);
            return details;
        }
        else if (queryMatched instanceof ResolverTermQuery) {
            String field = ((ResolverTermQuery) queryMatched).getTerm().field();
            String value = ((ResolverTermQuery) queryMatched).getTerm().bytes().utf8ToString();
            HashMap details = new HashMap();
            details.put("field", field);
            details.put("value", value);
            return details;
        }
        else if (queryMatched instanceof ConstantScoreQuery) {
            Query constantScoreQuery = ((ConstantScoreQuery) queryMatched).getQuery();
            if (constantScoreQuery != null) {
                return this.getQuery(constantScoreQuery);
            }
            return null;
        }
        return null;
    }

    /**
     * Sorted search that asks for start + size hits and returns the id field of each hit from
     * start to the end of the collected hits, so at most size entries. The id field must hold an
     * integer string, or Integer.valueOf throws NumberFormatException. When the total hit count is
     * not above start, the result is null rather than an empty list.
     */
    @Override
    public ArrayList getResultListFromRAMDirectory(BaseDirectory dir, Query query,int start,int size,Sort sort, boolean doDocScores,String docIdFieldName) throws Exception {
        ArrayList<Integer> resultList = null;
        IndexReader indexReader = null;
        indexReader = DirectoryReader.open(dir);
        IndexSearcher indexSearcher = new IndexSearcher(indexReader);
        TopFieldDocs docs = indexSearcher.search(query, start+size, sort, doDocScores);
        ScoreDoc[] hits = docs.scoreDocs;
        if (docs.totalHits.value > start) {
            resultList = new ArrayList<Integer>();
            for(int i=start; i < hits.length; i++) {
                org.apache.lucene.document.Document document = indexSearcher.doc(hits[i].doc);
                resultList.add(Integer.valueOf(document.get(docIdFieldName)));
            }
        }
        indexReader.close();
        return resultList;
    }

    @Override
    public Analyzer getClassicAnalyzer() {
        return new ClassicAnalyzer();
    }

    @Override
    public Object getLuceneImpl() {
        throw new UnsupportedOperationException(); 
    }

    /**
     * Builds a case-sensitive, unmodifiable stop-word set and returns it as Object; it is meant to
     * be passed back into the getZSAnalyzer overload that casts it to CharArraySet.
     */
    @Override
    public Object getCharArraySetObject(List<String> stopwords) {
        CharArraySet stopwordsSet = new CharArraySet(stopwords, false);
        return CharArraySet.unmodifiableSet(stopwordsSet);
    }

    @Override
    public Analyzer getKeywordAnalyzer() {
        return new KeywordAnalyzer();
    }

    @Override
    public SearchResults getSearchResultsFromRAMDirectoryWithMatchFields(BaseDirectory ramDir, Query query, int offset, int size) throws IOException {
       throw new UnsupportedOperationException();
    }
}
