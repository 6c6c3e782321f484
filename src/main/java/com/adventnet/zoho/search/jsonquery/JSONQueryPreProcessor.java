/*
 * Validates a JSON search query tree and rewrites parts of it in place, gathering analyzed tokens
 * and findability terms into a JSONQueryMetaDataHolder. validateAndExpandJSON is the entry point:
 * it sends the stored input through iterateJsonQuery, then builds a JSONQueryModifier from the
 * filled holder to add findability terms. iterateJsonQuery picks a handler from the node's key;
 * bool, constant_score and disjunction_max handlers recurse into child nodes, while leaf handlers
 * check required keys and, for term-like types, escape the term, default the field list and add a
 * fuzzy edit distance. The same input object and holder are shared through the whole recursion.
 */
package com.adventnet.zoho.search.jsonquery;

import com.adventnet.zoho.search.synonym.SynonymTermProcessor;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.QueryUtil;
import com.adventnet.zoho.search.util.ScopeInfo;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to pre process the Input JSONquery.
 * It will modify the JSONQuery as below:
 * <br> 1. JSONQueryChecking and validation for query types.
 * <br> 2. Escaping Special Character.
 * <br> 3. Keywords Analysing through Synonym Analyzer
 * <br> 4. Fuzzy = true to edit distance.
 * 
 * */
public class JSONQueryPreProcessor {

    private static final Logger LOGGER = Logger.getLogger(JSONQueryPreProcessor.class.getName());
    /**
     * Query tree passed to the constructor; leaf nodes in it are changed in place during
     * validation.
     */
    private JSONObject jsonInput;
    private String serviceName;
    private ScopeInfo synonymScopeInfo;
    private boolean isNewFieldModel;
    /**
     * When false, validateQueryString returns at once and escaped terms are never parsed by
     * Lucene.
     */
    private boolean isJSONPreParsingEnabled;

    /**
     * Used only by the QueryParser in validateQueryString.
     */
    private Analyzer defaultAnalyzer = SynonymTermProcessor.getZSAnalyzer(); 
  

    public JSONQueryPreProcessor(String serviceName, ScopeInfo synonymScopeInfo, JSONObject input) throws Exception
    {
        this.serviceName = serviceName;
        this.synonymScopeInfo = synonymScopeInfo;
        this.jsonInput = input;
        
        // Both service flags are read once here, so this instance keeps the values seen at
        // construction.
        this.isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
        this.isJSONPreParsingEnabled = SearchGridUtil.isJSONQueryPreParsingEnabled(serviceName);
    }
    
    public JSONQueryMetaDataHolder validateAndExpandJSON() throws Exception {
        JSONQueryMetaDataHolder metaDataHolder = new JSONQueryMetaDataHolder();
        try
        {
            // Must run first: the modifier below reads the tokens and findability terms that this
            // traversal adds to the holder.
            iterateJsonQuery(jsonInput, metaDataHolder);
            
            JSONQueryModifier jsonQueryModifier = new JSONQueryModifier(serviceName, synonymScopeInfo, metaDataHolder);
            /** Findability Term Expansion *************************************************************************************/
            jsonQueryModifier.addFindabilityModifiedJSON();
        }
        catch(JSONQueryParserException | ParseException ex)
        {
            // Parser errors keep their original type when rethrown; only the log label differs.
            String exceptionMessage = ex instanceof JSONQueryParserException ? "JSON Query Parse Error " : "Lucene Parser Error ";
            LOGGER.log(Level.SEVERE, exceptionMessage, ex);
            throw ex;
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, " Unknown JSONQueryParser error ", ex);
            // Any other failure is wrapped as UNKNOWN_PARSER_ERROR, including the
            // ClassCastException or JSONException that a malformed node raises.
            throw new JSONQueryParserException(ex, JSONQueryParserException.ErrorType.UNKNOWN_PARSER_ERROR);
        }
        
        return metaDataHolder;
    }
    
   
    
    protected void preProcessBoolQuery(JSONObject input, JSONQueryMetaDataHolder metaDataHolder) throws Exception
    {
        JSONObject boolJson = (JSONObject)input.get("bool");
        // Key names are not checked here; every key's value is cast to a JSONArray and each
        // element to a JSONObject that is processed recursively.
        for(Object boolObjects : boolJson.keySet())
        {
            String boolQueryType = (String)boolObjects;
            JSONArray boolQueries = (JSONArray)boolJson.get(boolQueryType);
            for(Object query : boolQueries)
            {
                iterateJsonQuery((JSONObject)query, metaDataHolder); //Recursive Call
            }
        }
    }
    
    protected void preProcessConstantScoreQuery(JSONObject input, JSONQueryMetaDataHolder metaDataHolder) throws Exception
    {
        // The score value itself is not checked, only that the key is present; the nested query is
        // validated recursively.
        if(!input.has("score"))
        {
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.BOOST_NOT_FOUND,"QUERY_TYPE:constant_score");
        }

        if(!input.has("query"))
        {
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.QUERY_NOT_SET,"QUERY_TYPE:constant_score");
        }

        JSONObject queryObj = input.getJSONObject("query");
        iterateJsonQuery(queryObj, metaDataHolder);
    }
    
    protected void preProcessDisjunctionMaxQuery(JSONObject input, JSONQueryMetaDataHolder metaDataHolder) throws Exception
    {
        if(!input.has("tie_breaker"))
        {
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.TIE_BREAKER_NOT_SET,"QUERY_TYPE:disjunction_max");
        }

        // An empty array is rejected too, e.g. {"tie_breaker":0.1,"queries":[]} gives
        // QUERY_NOT_SET.
        if(!input.has("queries") || input.getJSONArray("queries").length() == 0)
        {
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.QUERY_NOT_SET,"QUERY_TYPE:disjunction_max");
        }
        
        JSONArray queries = input.getJSONArray("queries");
        for(int i = 0; i < queries.length(); i++)
        {
            iterateJsonQuery(queries.getJSONObject(i), metaDataHolder);
        }
    }
    
    protected void preProcessNonEmptyQuery(JSONObject queryObj) throws Exception
    {
        if(!queryObj.has("f"))
        {
            LOGGER.info(" Non empty query fields should not be empty ");
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.FIELD_NOT_FOUND,"QUERY_TYPE:non_empty");
        }
    }
    
    protected void preProcessRangeQuery(JSONObject queryObj) throws Exception
    {
        if(!queryObj.has("f"))
        {
            LOGGER.info(" == Field not found for range query ");
            LOGGER.fine("== Range query input : " + queryObj.toString());
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.FIELD_NOT_FOUND,"QUERY_TYPE:range");
        }
        
        // Runs only after the field check passes, so a node missing both "f" and its bounds
        // reports FIELD_NOT_FOUND.
        validateRangeQueryParams(queryObj); //Query is not empty
    }
    
    protected void preProcessRadialQuery(JSONObject queryObj) throws Exception
    {
        // All four keys are required; their values and ranges are not checked here.
        if(!(queryObj.has("latitude") && queryObj.has("longitude") && queryObj.has("radius") && queryObj.has("f")))
        {
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.FIELD_NOT_FOUND,"QUERY_TYPE:radial");
        }
    }
    
    protected void preProcessTypeQuery(String queryType, JSONObject input, JSONObject queryObj, JSONQueryMetaDataHolder metaDataHolder) throws Exception
    {
        if(queryType.equals("term") || queryType.equals("prefix") || queryType.equals("fuzzy") || queryType.equals("phrase"))
        {
            // org.json's getString throws if "t" is absent or not a string, so such input ends up
            // as UNKNOWN_PARSER_ERROR rather than TERM_NOT_FOUND.
            String term = queryObj.getString("t");
            if(term == null || term.trim().isEmpty())
            {
                LOGGER.info(" Term is not found for "+queryType);
                throw new JSONQueryParserException(JSONQueryParserException.ErrorType.TERM_NOT_FOUND, "QUERY_TYPE:"+queryType);
            }

            // Escaping comes before validation so the Lucene parse sees the same string that is
            // written back into the node.
            term = escapeSpecialCharacters(term);
            validateQueryString(term);
            queryObj.put("t", term); //ReplacingEscapedTerm

            if(!queryObj.has("f"))
            {
                // Without "f", the query targets a single field list holding the all-fields key
                // for the service's field model.
                String all_fields_key = LuceneIndexConstants.get(LuceneIndexConstants.Field.ALL_FIELDS, isNewFieldModel);
                JSONArray fields = new JSONArray();
                fields.put(all_fields_key);
                queryObj.put("f", fields);
            }

            /** Term Analysis through the synonym analyzer ********************************/
            List<String> analyzedTokenList = SynonymTermProcessor.getAnalyzedTokenList(term);
            // Tokens are recorded for every term, prefix, fuzzy and phrase node, whatever its
            // findability flags.
            metaDataHolder.addToken(analyzedTokenList);

            /** fuzzy -> edit distance append *** */
            checkFuzzyAndAppendEditDistance(queryType, analyzedTokenList, queryObj);

            /** Collect findability terms from JSON Input *****************************************************************************************/
            checkAndCollectFindabilityTerms(queryObj, input, SynonymTermProcessor.getToken(analyzedTokenList), metaDataHolder);
        }
        else
        {
            LOGGER.info(" == Unknown query type found. QueryType: " + queryType);
            LOGGER.fine("== query input : " + queryObj.toString());
            // Every key not handled earlier lands here, so an unknown type is only detected at
            // leaf level.
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.UNKNOWN_QUERY_TYPE);
        }
    }
    
    private void iterateJsonQuery(JSONObject input, JSONQueryMetaDataHolder metaDataHolder) throws Exception {
        // Only the first key the iterator returns decides the type; other keys in the same node
        // are ignored. An empty object makes next() throw, which is then wrapped as
        // UNKNOWN_PARSER_ERROR.
        String queryType = input.keys().next();
        if (queryType.equals("bool")) {
            preProcessBoolQuery(input, metaDataHolder);
        } else if (queryType.equals("constant_score")) {
            JSONObject queryObj = input.getJSONObject(queryType);
            preProcessConstantScoreQuery(queryObj, metaDataHolder);
        } else if (queryType.equals("disjunction_max")) {
            JSONObject queryObj = input.getJSONObject(queryType);
            preProcessDisjunctionMaxQuery(queryObj, metaDataHolder);
        }
        else if(queryType.equals("match_all"))
        {
            // match_all must be true; {"match_all":false} is rejected, while true needs no further
            // work.
            if(!input.getBoolean(queryType))
            {
                LOGGER.info(" Match all query should not be true ");
                throw new JSONQueryParserException(JSONQueryParserException.ErrorType.UNKNOWN_QUERY_TYPE);
            }
        }
        else {
            // term query, phrase query, prefix query, range , geo(radial), Non Empty query, fuzzy
            JSONObject queryObj = input.getJSONObject(queryType);

            if (queryType.equals("range")) {
                preProcessRangeQuery(queryObj);
            } else if (queryType.equals("radial")) {
                preProcessRadialQuery(queryObj);
            } else if (queryType.equals("non_empty")) {
                // non_empty is rewritten as a term query
                preProcessNonEmptyQuery(queryObj);
                // The node is re-keyed from non_empty to term with the same body, so later stages
                // treat it as a term query; the term rules above are not applied to it here.
                input.remove(queryType);
                input.put("term", queryObj);
            } else {
                preProcessTypeQuery(queryType, input, queryObj, metaDataHolder);
            }
        }
    }
    
    private void checkFuzzyAndAppendEditDistance(String queryType, List<String> analyzedTokens, JSONObject queryObj) {
        if (queryType.equals("fuzzy")) {
            // Edit distance is derived from the last analyzed token only; an empty token list
            // would throw IndexOutOfBoundsException.
            int editDistance = QueryUtil.getEditDistance(analyzedTokens.get(analyzedTokens.size() - 1));
            queryObj.put("_zs_ed", editDistance);
        }
    }
    
    /**
     * Each enabled flag adds the token to its own set in the holder; the term is then registered
     * once with the enclosing node, even when several flags are set.
     */
    private void checkAndCollectFindabilityTerms(JSONObject queryObj, JSONObject jsonRef, String analyzedToken,JSONQueryMetaDataHolder metaDataHolder) {
        boolean hasFindability = false;
        // A flag counts only when present and true; a non-boolean value makes getBoolean throw.
        if(queryObj.has("synonym") && queryObj.getBoolean("synonym")) {
            metaDataHolder.addSynonymToken(analyzedToken);    
            hasFindability = true;
        }
        if(queryObj.has("stemming") && queryObj.getBoolean("stemming")) {
            metaDataHolder.addStemmingToken(analyzedToken);
            hasFindability = true;
        }
        if(queryObj.has("split") && queryObj.getBoolean("split")) {
            metaDataHolder.addSplitToken(analyzedToken);
            hasFindability = true;
        }
        if(queryObj.has("join") && queryObj.getBoolean("join")) {
            metaDataHolder.addJoinToken(analyzedToken);
            hasFindability = true;
        }
        if(hasFindability) {
            // jsonRef is the whole enclosing node such as {"term":{...}}, not just the inner
            // object.
            metaDataHolder.addFindabilityTerm(analyzedToken, jsonRef);
        }
    }
    
    private String escapeSpecialCharacters(String userQuery) throws Exception {
        String userQueryAfterEscapingSpecialChars = QueryUtil.getQueryAfterEscapingSpecialChars(userQuery);

        // Remove a trailing '*' or '~' so that only the token remains
        String finalEscapedQuery = userQueryAfterEscapingSpecialChars;
        // Only one trailing character is removed: if escaping yields "abc~" the result is "abc",
        // while "abc**" becomes "abc*".
        if( finalEscapedQuery.endsWith("*") || finalEscapedQuery.endsWith("~"))
        {
            finalEscapedQuery = finalEscapedQuery.substring(0, userQueryAfterEscapingSpecialChars.length()- 1);
        }

        return finalEscapedQuery;
    }
    
    private void validateRangeQueryParams(JSONObject input) throws  JSONQueryParserException
    {
        String start = null;
        String end = null;
        
        if(input.has("gt"))
        {
            // When both are present, gte overrides gt and lte overrides lt, because the later
            // check assigns last.
            start = ""+input.get("gt");
        }
        if(input.has("gte"))
        {
            // Values are turned into strings by concatenation, so the number 5 becomes "5".
            start = ""+input.get("gte");
        }
        
        if(input.has("lt"))
        {
            end = ""+input.get("lt");
        }
        
        if(input.has("lte"))
        {
            end = ""+input.get("lte");
        }
        
        // One bound is enough; an empty or whitespace-only bound counts as missing, so
        // {"gt":"","lt":" "} is rejected with RANGE_NOT_PROVIDED.
        if( (start == null || start.trim().isEmpty()) && (end == null || end.trim().isEmpty()) )
        {
            LOGGER.info(" Start and End not found for Range query ");
            LOGGER.fine(" Range query input == " + input.toString());
            throw new JSONQueryParserException(JSONQueryParserException.ErrorType.RANGE_NOT_PROVIDED,"QUERY_TYPE:range");
        }
    }

    private void validateQueryString(String queryStr) throws Exception {

        if(!isJSONPreParsingEnabled)
        {
            return ;
        }
        
        // An empty default field name is used because only the parse result matters, not which
        // field it targets.
        QueryParser queryParser = new QueryParser("", defaultAnalyzer);
        // Bad syntax throws ParseException, which validateAndExpandJSON logs and rethrows
        // unchanged.
        Query parse = queryParser.parse(queryStr);
        // An empty rendered query means analysis left no terms, as happens when the string holds
        // only characters the analyzer drops.
        if(parse.toString().isEmpty())
        {
            LOGGER.log(Level.SEVERE, "Invalid Query. Query String may contains only special characters");
            String message = "InvalidQuery == "+queryStr;
            LOGGER.log(Level.FINE, message);
            throw new JSONQueryParserException("Invalid Query. Query String may contains only special characters");
        }
    }
}
