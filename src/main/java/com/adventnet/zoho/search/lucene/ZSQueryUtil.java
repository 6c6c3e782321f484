package com.adventnet.zoho.search.lucene;

import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.DisMaxQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.FuzzyQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.PhraseQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.PrefixQueryInterface;
import com.adventnet.zoho.search.lucene.luceneinterface.QueryHelper;
import com.adventnet.zoho.search.lucene.luceneinterface.TermQueryInterface;
import com.adventnet.zoho.search.results.SearchResults;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.QueryParser;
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

/**
 * Delegates query, analyzer and index helper operations to the configured <code>QueryHelper</code> implementation.
 */
public class ZSQueryUtil
{

    private static final Logger LOGGER = Logger.getLogger(ZSQueryUtil.class.getName());

    /**
     * Left null when the static block below fails. Every delegating method in this class then
     * throws NullPointerException on first use, not at class load. The field is package-private
     * and not final, so code in this package can replace the helper after loading.
     */
    static QueryHelper queryHelper;
    
    /**
     * This method has no body. Calling it still forces class initialization, which runs the static
     * block and loads the helper at a chosen moment instead of on the first query call.
     */
    public static void init()
    {
    }

    /**
     * Runs once per class loader, on first use of this class. It first initializes
     * ZSSearchProperties, so the properties file is read before the class name is looked up.
     */
    static
    {
        try
        {
            // The named class must implement QueryHelper and have an accessible no-argument
            // constructor. A missing key passes null to Class.forName, which throws
            // NullPointerException. That case, an unknown class name and a ClassCastException all
            // reach the catch below.
            queryHelper = (QueryHelper) Class.forName(ZSSearchProperties.getProperty("queryhelper.class")).getDeclaredConstructor().newInstance();
        }
        catch (Exception ex)
        {
            // Failures are logged and swallowed, so class initialization still succeeds. Nothing
            // retries, so the helper stays null for the life of the class loader unless something
            // in this package assigns it.
            LOGGER.log(Level.SEVERE, "Exception while reading zssearch.properties", ex);
        }
    }

    /**
     * Method to get the corresponding factory class 
     * @return Query Helper instance.
     */
    public static QueryHelper getQueryFactory()
    {
        // May return null when loading failed. A caller that keeps this reference will not see a
        // later reassignment of the field.
        return queryHelper;
    }

    /**
     * Method to parse the query string using the ZSAnalyzer
     * @param query the query to be parsed 
     * @return the parsed Query
     * @throws Exception
     */
    public static Query parseQueryWithZSAnalyzer(String query) throws Exception
    {
        return queryHelper.parseQueryWithZSAnalyzer(query);
    }
    
    /**
     * Method to get the array list of char attributes without stop words
     * @param query    the query to be parsed using the custom analyzer
     * @return    Array list of char attributes of the query term
     * @throws Exception
     */
    public static ArrayList<String> getCharTermAttribsWithoutStopWords(String query) throws Exception
    {
        return queryHelper.getCharTermAttribsWithoutStopWords(query);
    }

    /**
     * Method to return the ZSAnalyzer
     * @param applyEmailFilter 
     * @param indexEmailFilter    indication to include or exclude email filter timerange in index time
     * @return Analyzer   ZsAnalyzer object
     * @throws Exception
     */
    public static Analyzer getZSAnalyzer(boolean applyEmailFilter, boolean indexEmailFilter) throws Exception
    {
        return queryHelper.getZSAnalyzer(applyEmailFilter, indexEmailFilter);
    }

    /**
     * Method to return the ZSAnalyzer
     * @param applyEmailFilter 
     * @param indexEmailFilter  indication to include or exclude email filter timerange in index time
     * @param synonymMapBuilder SynonymMap builder
     * @return Analyzer       ZsAnalyzer object
     * @throws Exception
     */
    public static Analyzer getZSAnalyzer(boolean applyEmailFilter, boolean indexEmailFilter, SynonymMap.Builder synonymMapBuilder) throws Exception
    {
        return queryHelper.getZSAnalyzer(applyEmailFilter, indexEmailFilter, synonymMapBuilder);
    }

    /**
     * Method to return the ZSAnalyzer without stopwords
     * @param applyEmailFilter 
     * @param indexEmailFilter    indication to include or exclude email filter timerange in index time
     * @param synonymMapBuilder   SynonymMap builder
     * @return Analyzer       ZsAnalyzer object
     * @throws Exception
     */
    public static Analyzer getZSAnalyzerWithoutStopWords(boolean applyEmailFilter, boolean indexEmailFilter, SynonymMap.Builder synonymMapBuilder) throws Exception
    {
        return queryHelper.getZSAnalyzerWOStopWords(applyEmailFilter, indexEmailFilter, synonymMapBuilder);
    }

    /**
     * The Custom Supported Module ZSAnalyzer 
     * @param stopWords set of stopwords
     * @param applyEmailFilter 
     * @param indexEmailFilter  indication to include or exclude email filter timerange in index time
     * @param synonymMapBuilder  SynonymMap builder
     * @return <code>Analyzer</code>
     */
    public static Analyzer getZSAnalyzer(Object stopWords, boolean applyEmailFilter, boolean indexEmailFilter, SynonymMap.Builder synonymMapBuilder) throws Exception
    {
        return queryHelper.getZSAnalyzer(stopWords, applyEmailFilter, indexEmailFilter, synonymMapBuilder);
    }

    /**
     * Method to get the instance of the query parser.
     * @return QueryParser.
     */
    public static QueryParser getQueryParser(Analyzer analyzer)
    {
        return queryHelper.getQueryParser(analyzer);
    }

    /**
     * Method to get the instance of the multifield query parser.
     * @return MultiFieldQueryParser.
     */
    public static MultiFieldQueryParser getMultiFieldQueryParser(String[] defaultFields, Analyzer analyzer, HashMap fields)
    {
        return queryHelper.getMuiltiFieldQueryParser(defaultFields, analyzer, fields);
    }


    /**
     * Method to create the XML String from ResolverBooleanQuery.
     * @return Node.
     */
    public static Node createXMLStringForResolverBooleanQuery(ResolverBooleanQuery booleanQuery, Document doc, List<String> synonymTermList) throws Exception
    {
        return queryHelper.createXMLStringForResolverBooleanQuery(booleanQuery, doc, synonymTermList);
    }


    /**
     * Method to create the XML String from EqualScoreBooleanQuery.
     * @return Node.
     */
    public static Node createXMLStringForEqualScoreBooleanQuery(EqualScoreBooleanQuery booleanQuery, Document doc, List<String> synonymTermList) throws Exception
    {
        return queryHelper.createXMLStringForEqualScoreBooleanQuery(booleanQuery, doc, synonymTermList);
    }
    
    /**
     * Method to set the XML String attributes for BooleanQuery.
     */
    public static void setXMLStringAttributesForBooleanQuery(Element element, BooleanQuery booleanQuery, Document doc, List<String> synonymTermList) throws Exception
    {
        queryHelper.setXMLStringAttributesForBooleanQuery(element, booleanQuery, doc, synonymTermList);
    }

    /**
     * Method to set the XML String attributes for an auth boolean query.
     */
    public static void setXMLStringAttributesForAuthBooleanQuery(Element element, Query booleanQuery, Document doc, List<String> synonymTermList) throws Exception
    {
        queryHelper.setXMLStringAttributesForAuthBooleanQuery(element, booleanQuery, doc, synonymTermList);
    }

    /**
     * Method to set the XML String attributes for BooleanQueryWithCoord.
     */
    public static void setXMLStringAttributesForBooleanQueryWithCoord(Element element, BooleanQueryWithCoord booleanQuery, Document doc, List<String> synonymTermList) throws Exception
    {
        queryHelper.setXMLStringAttributesForBooleanQueryWithCoord(element, booleanQuery, doc, synonymTermList);
    }
    
    /**
     * Method to create the XML String from RangeQuery.
     * @return Node.
     */
    public static Node createXMLStringForRangeQuery(Query ranQuery, Document doc)
    {
        return queryHelper.createXMLStringForRangeQuery(ranQuery, doc);
    }
    
    /**
     * returns the corresponding query type
     */
    public static int getQueryType(Query query)
    {
        return queryHelper.getQueryType(query);
    }
    
    /**
     * returns the corresponding boosting value
     */
    public static float getBoost(Query query)
    {
        return queryHelper.getBoost(query);
    }
    
    /**
     * returns the instance of booleanQuery
     */
    public static BooleanQueryInterface getBooleanQuery()
    {
        return queryHelper.getBooleanQuery();
    }

    /**
     * returns the instance of booleanQuery
     */
    public static BooleanQueryInterface getBooleanQuery(boolean isDisableCoord)
    {
        return queryHelper.getBooleanQuery(isDisableCoord);
    }

    /**
     * returns the instance of booleanQuery
     */
    public static BooleanQueryInterface getBooleanQueryInterface(BooleanQuery query)
    {
        return queryHelper.getBooleanQueryInterface(query);
    }


    /**
     * returns the instance of booleanQuery
     */
    public static BooleanQueryInterface getBooleanQueryInterface(CustomBooleanQuery query)
    {
        return queryHelper.getBooleanQueryInterface(query);
    }


    /**
     * returns the phrase query
     */
    public static Query getPhraseQuery(String field, Collection<String> tokens)
    {
        return queryHelper.getPhraseQuery(field, tokens);
    }

    /**
     * tells whether the given query is a boost query
     */
    public static boolean isBoostQuery(Query query)
    {
        return queryHelper.isBoostQuery(query);
    }

    /**
     * returns the wrapped query when a boost query is given
     */
    public static Query getQueryFromBoostQuery(Query query)
    {
       return queryHelper.getQueryFromBoostQuery(query);
    }

    /**
     * set the boost value for the given query and returns the same
     */
    public static Query setBoost(Query query, float boost)
    {
        // Use the returned query. The signature lets the helper return a different object from the
        // one passed in, so do not rely on the argument being changed in place.
        return  queryHelper.setBoost(query, boost);
    }


    /**
     * tells whether the given query is an instance of booleanQuery
     */
    public static BooleanQueryInterface isInstanceOfBooleanQuery(Query query)
    {
        return queryHelper.isInstanceOfBooleanQuery(query);
    }


    /**
     * tells whether the given query is an instance of TermQuery and if so, return a termQuery class
     */
    public static TermQueryInterface isInstanceOfTermQuery(Query query)
    {
        return queryHelper.isInstanceOfTermQuery(query);
    }

    /**
     * tells whether the given query is an instance of PhraseQuery and if so, return a PhraseQuery class
     */
    public static PhraseQueryInterface isInstanceOfPhraseQuery(Query query)
    {
        return queryHelper.isInstanceOfPhraseQuery(query);
    }

    /**
     * tells whether the given query is an instance of PrefixQuery and if so, return a PrefixQuery class
     */
    public static PrefixQueryInterface isInstanceOfPrefixQuery(Query query)
    {
        return queryHelper.isInstanceOfPrefixQuery(query);
    }

    /**
     * tells whether the given query is an instance of DisMaxQuery and if so, return a DisMaxQuery class
     */
    public static DisMaxQueryInterface isInstanceOfDisMaxQuery(Query query)
    {
        return queryHelper.isInstanceOfDisMaxQuery(query);
    }

    /**
     * returns the zsanalyzer
     */
    public static Analyzer getZSAnalyzer(Reader stopWordsReader) throws Exception
    {
        return queryHelper.getZSAnalyzer(stopWordsReader);
    }

    /**
     * adds the fields and tokens in the query
     */
    public static void addTokens(Query query, HashSet<String> fields, HashSet<String> tokens)
    {
        queryHelper.addTokens(query, fields, tokens);
    }

    /**
     * adds the fields and their tokens in the query
     */
    public static void addTokens(Query query, HashMap<String, HashSet<String>> fieldVsTokens, HashSet<String> fields)
    {
        queryHelper.addTokens(query, fieldVsTokens, fields);
    }


    /**
     * returns the DisMax query
     */
    public static Query getDisMaxQuery(Collection<Query> queryList, float tieBreakerMultiplier)
    {
        // The collection and tie breaker are forwarded unchanged. An empty collection or an
        // out-of-range multiplier is not checked here.
        return queryHelper.getDisMaxQuery(queryList, tieBreakerMultiplier);
    }


    /**
     * returns the Analyzer cotaining the synonymMap
     */
    public static Analyzer getSynonymAnalyzer(SynonymMap synonymMap)
    {
        return queryHelper.getSynonymAnalyzer(synonymMap);
    }

    /**
     * returns the instance of ResolverTermQuery
     */
    public static Query getResolverTermQuery(Term t)
    {
        return queryHelper.getResolverTermQuery(t);
    }

    /**
     * returns the instance of ResolverFuzzyQuery
     */
    public static Query getResolverFuzzyQuery(Term t, int maxEdits, int prefixLength)
    {
        // The edit and prefix limits are forwarded unchanged, with no range check in this class.
        return queryHelper.getResolverFuzzyQuery(t, maxEdits, prefixLength);
    }


    /**
     * returns the instance of booleanQuery
     */
    public static BooleanQueryInterface getResolverBooleanQuery()
    {
        return queryHelper.getResolverBooleanQuery();
    }

    /**
     * returns the instance of booleanQuery
     */
    public static BooleanQueryInterface getResolverBooleanQuery(boolean isDisableCoord)
    {
        return queryHelper.getResolverBooleanQuery(isDisableCoord);
    }


    /**
     * returns a long range query
     */
    public static Query getLongRangeQuery(String field, long startRange, long endRange, boolean startInclusive, boolean endInclusive)
    {
        // This and the three range methods below forward the bounds and inclusivity flags
        // unchanged. Nothing here checks that startRange is not greater than endRange.
        return queryHelper.getLongRangeQuery(field, startRange, endRange, startInclusive, endInclusive);
    }


    /**
     * returns an int range query
     */
    public static Query getIntRangeQuery(String field, int startRange, int endRange, boolean startInclusive, boolean endInclusive)
    {
        return queryHelper.getIntRangeQuery(field, startRange, endRange, startInclusive, endInclusive);
    }

    /**
     * returns a float range query
     */
    public static Query getFloatRangeQuery(String field, float startRange, float endRange, boolean startInclusive, boolean endInclusive)
    {
        return queryHelper.getFloatRangeQuery(field, startRange, endRange, startInclusive, endInclusive);
    }

    /**
     * returns a double range query
     */
    public static Query getDoubleRangeQuery(String field, double startRange, double endRange, boolean startInclusive, boolean endInclusive)
    {
        return queryHelper.getDoubleRangeQuery(field, startRange, endRange, startInclusive, endInclusive);
    }

    /**
     * The fuzzy counterpart of the other isInstanceOf methods. The query is passed to the helper
     * unchanged.
     */
    public static FuzzyQueryInterface isInstanceOfFuzzyQuery(Query query)
    {
        return queryHelper.isInstanceOfFuzzyQuery(query);
    }

    /**
     * The BaseDirectory returned here is the type the RAM-directory search methods below accept.
     */
    public static BaseDirectory getInMemoryDirectory()
    {
        return queryHelper.getInMemoryDirectory();
    }

    /**
     * The document is passed to the helper to be modified in place. The stored and analyzed flags
     * are forwarded as given.
     */
    public static void addFieldToDoc(org.apache.lucene.document.Document document, String field, String value, boolean isStored, boolean isAnalyzed)
    {
        queryHelper.addFieldToDoc(document, field, value, isStored, isAnalyzed);
    }

    /**
     * The analyzer is handed over unchanged. Use the same analyzer at index time and query time so
     * that terms match.
     */
    public static IndexWriterConfig getIndexWriterConfig(Analyzer analyzer)
    {
        return queryHelper.getIndexWriterConfig(analyzer);
    }

    /**
     * Returns an int. How a larger hit count is represented is left to the helper.
     */
    public static int getTotalHitsFromTopDocs(TopDocs topDocs)
    {
        return queryHelper.getTotalHitsFromTopDocs(topDocs);
    }

    /**
     * All arguments are forwarded in the same order. The raw HashMap and the Object preprocessor
     * are not type-checked at compile time.
     */
    public static MultiFieldQueryParser getEDiscoveryParser(Analyzer analyzer,HashMap numericFieldMap, Map<String, Object> perFieldAnalyzerData,JSONObject scoringDataObj,int moduleId,Object fieldPreprocessor, HashMap<String, String> fieldToDataType)
    {
        return queryHelper.getEDiscoveryParser(analyzer, numericFieldMap, perFieldAnalyzerData, scoringDataObj, moduleId, fieldPreprocessor, fieldToDataType);
    }

    /**
     * start and noOfResults are forwarded unchanged. Paging bounds are not validated in this
     * class.
     */
    public static SearchResults getSearchResultsFromRAMDirectory(BaseDirectory ramDir, Query query, int start, int noOfResults) throws IOException
    {
        return queryHelper.getSearchResultsFromRAMDirectory(ramDir, query, start, noOfResults);
    }

    /**
     * Returns a raw ArrayList, so the element type is unchecked at compile time and callers must
     * cast each element.
     */
    public static ArrayList getResultListFromRAMDirectory(BaseDirectory dir, Query query, int numofDoc, int noOfResults, Sort sort, boolean score, String openingTag) throws Exception
    {
       return queryHelper.getResultListFromRAMDirectory(dir, query, numofDoc, noOfResults, sort, score, openingTag);
    }
    
    /**
     * Another analyzer source besides the ZSAnalyzer overloads. The choice of implementation is
     * left to the helper.
     */
    public static Analyzer getClassicAnalyzer()
	{
    	return queryHelper.getClassicAnalyzer();
    }

    /**
     * Declared as Object, so callers must know the concrete type to use it.
     */
    public static Object getLuceneImpl()
    {
        return queryHelper.getLuceneImpl();
    }

    /**
     * Returns Object. By type, the result fits the Object stopWords parameter of the four-argument
     * getZSAnalyzer.
     */
    public static Object getCharArraySetObject(List<String> stopWordsList)
    {
        return queryHelper.getCharArraySetObject(stopWordsList);
    }

    public static Analyzer getKeywordAnalyzer()
    {
        return queryHelper.getKeywordAnalyzer();
    }

    /**
     * Takes the same arguments as getSearchResultsFromRAMDirectory but calls a different helper
     * method. start and noOfResults are forwarded unchanged.
     */
    public static SearchResults getSearchResultsFromRAMDirectoryWithMatchFields(BaseDirectory ramDir, Query query, int start, int noOfResults) throws IOException
    {
        return queryHelper.getSearchResultsFromRAMDirectoryWithMatchFields(ramDir,query,start,noOfResults);
    }
}
