/*
 * Declares the operations the search code calls to work with Lucene: building analyzers, parsers
 * and queries, viewing queries through this package's wrapper classes, writing boolean and range
 * queries as DOM nodes, and indexing into and searching an in-memory directory. The only method
 * with a body is getOccur, a static helper that names a clause occurrence.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

import com.adventnet.zoho.search.results.SearchResults;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BooleanQueryWithCoord;
import org.apache.lucene.search.CustomBooleanQuery;
import org.apache.lucene.search.EqualScoreBooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ResolverBooleanQuery;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.BaseDirectory;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface QueryInterface {
	
	/**
	 * MUST gives "must" and SHOULD gives "should"; any other value, including MUST_NOT, FILTER and
	 * null, fails both comparisons and gives "mustNot".
	 */
	public static String getOccur(BooleanClause.Occur occur) {
		return occur==BooleanClause.Occur.MUST ? "must" : occur==BooleanClause.Occur.SHOULD ? "should" : "mustNot"; 
	}
	
	/**
	 * Parsing and analyzer factories declare throws Exception, so callers must handle or rethrow a
	 * checked failure.
	 */
	Query parseQueryWithZSAnalyzer(String query)throws Exception;
	ArrayList<String> getCharTermAttribsWithoutStopWords(String query) throws Exception;
	Analyzer getZSAnalyzer(boolean isUsesStemmer, boolean isUsesLowerCase)throws Exception;
	/**
	 * Overloads take flags for stemming and lower-casing plus an optional SynonymMap.Builder;
	 * further variants below take an untyped implementation object or a Reader.
	 */
	Analyzer getZSAnalyzer(boolean isUsesStemmer, boolean isUsesLowerCase,SynonymMap.Builder builder) throws Exception;
	Analyzer getZSAnalyzerWOStopWords(boolean isUsesStemmer, boolean isUsesLowerCase,SynonymMap.Builder builder) throws Exception;
	QueryParser getQueryParser(Analyzer analyzer);
	int getQueryType(Query query);
	float getBoost(Query query);
	/**
	 * The XML builders take the owning DOM Document to create nodes, and the create and set
	 * methods share the resolverQueryinstanceIndex list; the set variants fill an existing Element
	 * instead of returning a new Node.
	 */
	Node createXMLStringForResolverBooleanQuery(ResolverBooleanQuery query,Document doc ,List<String> resolverQueryinstanceIndex)throws Exception;
	Node createXMLStringForEqualScoreBooleanQuery(EqualScoreBooleanQuery query,Document doc ,List<String> resolverQueryinstanceIndex)throws Exception;
	void setXMLStringAttributesForBooleanQuery(Element queryElement, BooleanQuery query , Document doc ,List<String> resolverQueryinstanceIndex)throws Exception;
	Node createXMLStringForRangeQuery(Query query,Document doc);
	/**
	 * Boolean builders come with and without a disableCoord flag, and the getBooleanQueryInterface
	 * overloads wrap an existing BooleanQuery or CustomBooleanQuery.
	 */
	BooleanQueryInterface getBooleanQuery();
	BooleanQueryInterface getBooleanQuery(boolean disableCoord);
	BooleanQueryInterface getBooleanQueryInterface(BooleanQuery query);
	BooleanQueryInterface getBooleanQueryInterface(CustomBooleanQuery query);
	Query getPhraseQuery(String field, Collection<String> tokens);
	/**
	 * isBoostQuery, getQueryFromBoostQuery and setBoost let callers test for, unwrap and apply a
	 * boost through plain Query values.
	 */
	boolean isBoostQuery(Query query);
	Query getQueryFromBoostQuery(Query query);
	Query setBoost(Query query , float boost);
	/**
	 * Each isInstanceOf method takes a plain Query and returns the matching wrapper type from this
	 * package.
	 */
	BooleanQueryInterface isInstanceOfBooleanQuery(Query query);
	TermQueryInterface isInstanceOfTermQuery(Query query);
	PhraseQueryInterface isInstanceOfPhraseQuery(Query query);
	PrefixQueryInterface isInstanceOfPrefixQuery(Query query);
	Analyzer getZSAnalyzer(Object luceneImpl,boolean isUsesStemmer, boolean isUsesLowerCase,SynonymMap.Builder builder) throws Exception;
	MultiFieldQueryParser getMuiltiFieldQueryParser(String[] fields, Analyzer luceneAnalyzer , HashMap limitedFields);
	Analyzer getZSAnalyzer(Reader reader) throws Exception;
	void addTokens(Query luceneImplQuery, HashSet<String> tokens, HashSet<String> fields);
	void addTokens(Query query, HashMap<String, HashSet<String>> m, HashSet<String> fields);
	Query getDisMaxQuery(Collection<Query> disjuncts , float tieBreaker);
	Analyzer getSynonymAnalyzer(SynonymMap synmap);
	BooleanQueryInterface getResolverBooleanQuery();
	BooleanQueryInterface getResolverBooleanQuery(boolean disableCoord);
	/**
	 * The numeric range builders share one shape: field, lower and upper bound, and a separate
	 * inclusive flag for each end.
	 */
	Query getLongRangeQuery(String field, long min, long max,boolean startInclusive, boolean endInclusive);
	Query getIntRangeQuery(String field, int min, int max,boolean startInclusive, boolean endInclusive);
	Query getFloatRangeQuery(String field, float min, float max,boolean startInclusive, boolean endInclusive);
	Query getDoubleRangeQuery(String field, double min, double max,boolean startInclusive, boolean endInclusive);
	DisMaxQueryInterface isInstanceOfDisMaxQuery(Query query);
	Query getResolverTermQuery(Term t);
	FuzzyQueryInterface isInstanceOfFuzzyQuery(Query query);
	Query getResolverFuzzyQuery(Term t, int maxPattern, int len);
	Query getEqualScoreTermQuery(Term t);
	Query getEqualScoreFuzzyQuery(Term t, int maxPattern, int len);
	BaseDirectory getInMemoryDirectory();
	void addFieldToDoc(org.apache.lucene.document.Document doc , String key ,String value,boolean isStored,boolean isAnalyzed);
	IndexWriterConfig getIndexWriterConfig(Analyzer analyzer);
	public int getTotalHitsFromTopDocs(TopDocs topDocs);
	/**
	 * Takes the query description as a Map, a retry filter as a JSONObject, the default operator
	 * as an int and an alias map, besides the analyzer and limited fields.
	 */
	MultiFieldQueryParser getEDiscoveryParser(Analyzer luceneAnalyzer , HashMap limitedFields,Map<String, Object> queryJson,
			JSONObject retryEventFilter , int defaultOperator,Object luceneImpl,HashMap<String,String> aliasDetails);
	/**
	 * Searches take a start position and a count; getResultListFromRAMDirectory also takes a Sort,
	 * a reverse flag and a result map key.
	 */
	SearchResults getSearchResultsFromRAMDirectory(final BaseDirectory index, final Query q,
			final int start , final int count)throws IOException;
	void setXMLStringAttributesForBooleanQueryWithCoord(Element queryElement, BooleanQueryWithCoord query , Document doc ,List<String> resolverQueryinstanceIndex)throws Exception;
	ArrayList getResultListFromRAMDirectory(final BaseDirectory index, final Query q,final int start , final int count,
			final Sort sort, final boolean isReverse, final String resultMapKey)throws Exception;
	Analyzer getClassicAnalyzer();
	Object getLuceneImpl();
	void setXMLStringAttributesForAuthBooleanQuery(Element queryElement, Query query , Document doc ,List<String> resolverQueryinstanceIndex)throws Exception;
	/**
	 * Returns the set as an Object, so callers must cast it to the type the implementation builds.
	 */
	Object getCharArraySetObject(List<String> stopwords);
	Analyzer getKeywordAnalyzer();
	SearchResults getSearchResultsFromRAMDirectoryWithMatchFields(final BaseDirectory directory, final Query query,
			final int start, final int count)throws IOException;
}
