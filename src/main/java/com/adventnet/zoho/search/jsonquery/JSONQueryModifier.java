/*
 * Rewrites query JSON in place so that collected terms also match their synonym, stemmed, split or
 * joined variants. For every term and query object pair in the shared metadata holder it reads the
 * query type, fields, boost and OR flag, puts a deep copy of the original in a bool query's should
 * array, and appends each expansion that the query's flags enable and whose processor returns a
 * result. The original entry is replaced by the bool query only when at least one expansion was
 * added. Processors are created lazily on first use, each with the matching token set from the
 * holder, and reused for later terms.
 */
package com.adventnet.zoho.search.jsonquery;

import com.adventnet.zoho.search.jsonquery.findability.FindabilityJSONProcessor;
import com.adventnet.zoho.search.jsonquery.findability.JoinJSONProcessor;
import com.adventnet.zoho.search.jsonquery.findability.SplitJsonProcessor;
import com.adventnet.zoho.search.jsonquery.findability.StemmingJSONProcessor;
import com.adventnet.zoho.search.jsonquery.findability.SynonymJSONProcessor;
import com.adventnet.zoho.search.jsonquery.util.JSONQueryUtil;
import com.adventnet.zoho.search.util.ScopeInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONQueryModifier {
    private static final Log LOGGER = LogFactory.getLog(JSONQueryModifier.class.getCanonicalName()); //No I18N

    String serviceName;
    /**
     * When null, synonym expansion is skipped for every term.
     */
    ScopeInfo synonymScopeInfo;
    private JSONQueryMetaDataHolder metaDataHolder;
    private SynonymJSONProcessor synonymJSONProcessor = null;
    private StemmingJSONProcessor stemmingJSONProcessor = null;
    private SplitJsonProcessor splitJsonProcessor = null;
    private JoinJSONProcessor joinJSONProcessor = null;

    public JSONQueryModifier(String serviceName, ScopeInfo synonymScopeInfo, JSONQueryMetaDataHolder jsonQueryMetaDataHolder) {
        this.serviceName = serviceName;
        this.synonymScopeInfo = synonymScopeInfo;
        this.metaDataHolder = jsonQueryMetaDataHolder;
    }

    /**
     * A single try covers the whole pass, so any exception ends it: objects already rewritten stay
     * rewritten and the remaining ones are left as they were. The exception is only logged.
     */
    public void addFindabilityModifiedJSON() {
        try {
            Map<String, List<JSONObject>> findabilityTermVsJSONRef = metaDataHolder.getFindabilityTermVsJSONRef();
            for (String findabilityTerm : findabilityTermVsJSONRef.keySet()) {
                List<JSONObject> jsonRefList = findabilityTermVsJSONRef.get(findabilityTerm);
                for (JSONObject jsonRef : jsonRefList) {
                    // Each referenced object is expected to hold its query type as its only key,
                    // e.g. {"phrase": {"f": [...]}}; only the first key returned by keys() is
                    // used.
                    String queryType = jsonRef.keys().next();

                    JSONObject queryObj = jsonRef.getJSONObject(queryType);   //  json inside the query
                    JSONArray fields = queryObj.getJSONArray("f"); //No I18N
                    // Boost is optional and stays null when "b" is absent; the null is passed on
                    // to the processors.
                    Float boost = queryObj.has("b") ? (Float) queryObj.get("b") : null; //No I18N
                    // False unless the flag is present and true.
                    boolean isORQuery = queryObj.has("isORQuery") && queryObj.getBoolean("isORQuery"); //No I18N

                    JSONObject boolQuery = new JSONObject();
                    JSONArray boolQueryArray = JSONQueryUtil.getBoolQueryArray(boolQuery, "should"); //No I18N
                    JSONObject originalQuery = JSONQueryUtil.getClonedJSON(queryType, queryObj); //creating a new Deep-copy of original JSON to not remove the info

                    // The unexpanded copy is always the first should clause, so the original
                    // wording still matches next to its variants.
                    boolQueryArray.put(originalQuery);

                    // Expansions are independent and are appended in a fixed order (synonym,
                    // stemming, split, join), which sets the order of the should clauses.
                    if (queryObj.has("synonym") && queryObj.getBoolean("synonym")) { //No I18N
                        JSONObject synonymExpandedJSON = getSynonymExpandedJSON(fields, queryType, findabilityTerm, boost, isORQuery);
                        if (synonymExpandedJSON != null) {
                            boolQueryArray.put(synonymExpandedJSON);
                        }
                    }

                    if (queryObj.has("stemming") && queryObj.getBoolean("stemming")) { //No I18N
                        JSONObject stemmingExpandedJSON = getStemmingExpandedJSON(fields, queryType, findabilityTerm, boost, isORQuery);
                        if (stemmingExpandedJSON != null) {
                            boolQueryArray.put(stemmingExpandedJSON);
                        }
                    }

                    if (queryObj.has("split") && queryObj.getBoolean("split")) { //No I18N
                        // Split receives no query type, so the phrase exact-match check does not
                        // apply to it.
                        JSONObject splitExpandedJSON = getSplitExpandedJSON(fields, findabilityTerm, boost, isORQuery);
                        if (splitExpandedJSON != null) {
                            boolQueryArray.put(splitExpandedJSON);
                        }
                    }

                    if (queryObj.has("join") && queryObj.getBoolean("join")) { //No I18N
                        // Join receives the query type but goes through no phrase check in this
                        // class.
                        JSONObject joinExpandedJSON = getJoinExpandedJSON(fields, queryType, findabilityTerm, boost, isORQuery);
                        if (joinExpandedJSON != null) {
                            boolQueryArray.put(joinExpandedJSON);
                        }
                    }

                    // A length of 1 means only the original copy is there, e.g. synonym is flagged
                    // but the processor returned null; the object is then left unchanged rather
                    // than wrapped around a single clause.
                    if (boolQueryArray.length() <= 1) {
                        continue;
                    }

                    modifyOriginalJSON(jsonRef, boolQuery);
                }
            }
        } catch (Exception ex) {
            LOGGER.info("Exception while forming findability query ", ex); // No I18N
        }
    }

    /**
     * Mutates the referenced object itself, so the enclosing query that holds it sees the change
     * without being rebuilt. Its only key is removed and replaced by the first key of the expanded
     * JSON and that key's value.
     */
    private void modifyOriginalJSON(JSONObject originalJSON, JSONObject findabilityExpandedJSON) {
        String queryType = originalJSON.keys().next();
        originalJSON.remove(queryType);

        String boolKey = findabilityExpandedJSON.keys().next();
        originalJSON.put(boolKey, findabilityExpandedJSON.getJSONObject(boolKey));
    }

    private JSONObject getSynonymExpandedJSON(JSONArray fields, String queryType, String term, Float boost, boolean isORQuery) {
        if (synonymScopeInfo == null) {
            return null;
        }

        // Built on the first synonym request; later terms in the same pass reuse it.
        if (synonymJSONProcessor == null) {
            synonymJSONProcessor = new SynonymJSONProcessor(serviceName, synonymScopeInfo, metaDataHolder.getSynonymTokens());
        }
        if (!checkPhraseFindabilityMatch(term, queryType, synonymJSONProcessor)) {
            return null;
        }
        JSONObject expandedQuery = synonymJSONProcessor.getExpandedJSON(fields, term, boost, isORQuery);
        return expandedQuery;
    }

    private JSONObject getStemmingExpandedJSON(JSONArray fields, String queryType, String term, Float boost, boolean isORQuery) {
        if(stemmingJSONProcessor == null) {
            stemmingJSONProcessor = new StemmingJSONProcessor(metaDataHolder.getStemmingTokens());
        }
        // For phrase queries, stemming, like synonym, is expanded only when the term passes the
        // exact-match check.
        if (!checkPhraseFindabilityMatch(term, queryType, stemmingJSONProcessor)) {
            return null;
        }
        
        JSONObject expandedQuery = stemmingJSONProcessor.getExpandedJSON(fields, term, boost, isORQuery);
        return expandedQuery;
    }

    private JSONObject getSplitExpandedJSON(JSONArray fields, String term, Float boost, boolean isORQuery) {
        if (splitJsonProcessor == null) {
            splitJsonProcessor = new SplitJsonProcessor(metaDataHolder.getSplitTokens());
        }

        JSONObject expandedSplitJSON = splitJsonProcessor.getExpandedJSON(fields, term, boost, isORQuery);
        return expandedSplitJSON;
    }

    private JSONObject getJoinExpandedJSON(JSONArray fields, String queryType, String term, Float boost, boolean isORQuery) {
        if (joinJSONProcessor == null) {
            joinJSONProcessor = new JoinJSONProcessor(metaDataHolder.getJoinTokens());
        }

        JSONObject expandedSplitJSON = joinJSONProcessor.getExpandedJSON(fields, term, queryType, boost, isORQuery);
        return expandedSplitJSON;
    }

    /**
     * Queries of any type other than "phrase" always pass; phrase queries pass only when
     * checkExactFindablityMatch succeeds on the processor's related-term object.
     */
    private boolean checkPhraseFindabilityMatch(String termStr, String queryType, FindabilityJSONProcessor findabilityJSONProcessor) {
        if(queryType.equals("phrase")) {//Phrase queries are expanded only when the term has an exact related-term match //No I18N
            if (!checkExactFindablityMatch(termStr, findabilityJSONProcessor.getRelatedTermObj())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the term has exactly one related-term entry and that entry is non-empty with
     * neither "s_pos" nor "e_pos". E.g. a term with one such entry passes, while two entries, or
     * one that carries "s_pos", fail; a null or empty map, or a term missing from it, also fails.
     */
    private boolean checkExactFindablityMatch(String termStr, JSONObject termVsRelatedTermObj) {
        if (termVsRelatedTermObj != null && termVsRelatedTermObj.length() > 0 && termVsRelatedTermObj.has(termStr)) {
            JSONArray relatedTerms = termVsRelatedTermObj.getJSONArray(termStr);
            if (relatedTerms != null && relatedTerms.length() == 1) {
                JSONObject relatedTermObj = relatedTerms.getJSONObject(0);
                if (relatedTermObj != null && relatedTermObj.length() > 0 && (!relatedTermObj.has("s_pos") && !relatedTermObj.has("e_pos"))) { //No I18N
                    return true;
                }
            }
        }
        return false;
    }
}
