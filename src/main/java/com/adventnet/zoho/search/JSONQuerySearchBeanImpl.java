/*
 * Search bean that reads its query as JSON from the json_query parameter. extractQuery parses and
 * validates the JSON, keeps the metadata the preprocessor returns, and hands back the JSON text.
 * getPlainQueryFromQuery later joins that metadata's tokens into a plain string, so it depends on
 * extractQuery having run first on the same instance.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.jsonquery.JSONQueryMetaDataHolder;
import com.adventnet.zoho.search.jsonquery.JSONQueryPreProcessor;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.synonym.SynonymTermProcessor;
import com.adventnet.zoho.search.util.ScopeInfo;
import com.adventnet.zoho.search.util.SortUtil;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class JSONQuerySearchBeanImpl extends SearchBeanImpl implements SearchBean {

    /**
     * Set by each extractQuery call and read by getPlainQueryFromQuery; it is null until the first
     * extraction.
     */
    protected JSONQueryMetaDataHolder jsonQueryMetaDataHolder;

    @Override
    protected SearchQueryObject getSQO(String serviceName, String query, int start, int noOfResults){
        return new SearchQueryObject(serviceName,query,start,noOfResults,SearchQueryType.JSON_QUERY);
    }

    @Override
    protected String extractQuery(Map<String, String> paramMap, String service, String storeName) throws Exception {
        String jsonQuery = paramMap.get("json_query");
        if(jsonQuery == null || jsonQuery.isEmpty()){
            throw new SearchException("Invalid JSON Query");
        }
        JSONObject jsonInput = new JSONObject(jsonQuery);
        JSONQueryPreProcessor jsonQueryPreProcessor = new JSONQueryPreProcessor(service,new ScopeInfo(storeName),jsonInput);
        jsonQueryMetaDataHolder = jsonQueryPreProcessor.validateAndExpandJSON();
        // The JSON is serialized after validateAndExpandJSON has run, so the returned query
        // reflects jsonInput as it stands then rather than the raw parameter.
        String modifiedQuery = jsonInput.toString();
        return modifiedQuery;
    }

    @Override
    protected SortConfig getSortConfig(Map<String, String> paramMap, boolean isNewFieldModel) throws Exception {
        return SortUtil.getSortConfig(paramMap,isNewFieldModel);
    }

    @Override
    protected String getPlainQueryFromQuery(String query) {
        // The query argument is not read. Tokens come from the last extraction and are joined with
        // spaces; null is returned when there are none.
        if(jsonQueryMetaDataHolder != null && jsonQueryMetaDataHolder.getTokens().size() > 0) {
            HashSet<String> tokens = jsonQueryMetaDataHolder.getTokens();
            String analyticsToken = SynonymTermProcessor.getConcatenatedToken(tokens," ");
            return analyticsToken;
        }
        return null;
    }
}
