/*
 * Expands a search term into the joined forms listed for it. The related-term map comes lazily
 * from JoinSearchUtil for the given term set and is kept for later calls. The extra
 * getExpandedJSON overload reads each term's value as a plain array of strings rather than the
 * positioned entries the base class expects.
 */
package com.adventnet.zoho.search.jsonquery.findability;

import com.adventnet.zoho.search.jsonquery.findability.util.JoinSearchUtil;
import com.adventnet.zoho.search.jsonquery.util.JSONQueryUtil;
import com.adventnet.zoho.search.util.QueryUtil;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinJSONProcessor
extends FindabilityJSONProcessor {
    private static final Logger LOGGER = Logger.getLogger(JoinJSONProcessor.class.getName());
    private Set<String> joinTerms;
    /**
     * Stays null while nothing has been fetched, including after an empty term set or a null
     * lookup result, so the fetch is tried again on the next call.
     */
    private JSONObject termVsJoinObj = null;
    private static final Float DEFAULT_BOOST_VAL = Float.valueOf(1.0f);

    public JoinJSONProcessor(Set<String> joinTerms) {
        this.joinTerms = joinTerms;
    }

    @Override
    public JSONObject getRelatedTermObj() {
        if (this.termVsJoinObj != null) {
            return this.termVsJoinObj;
        }
        if (this.joinTerms == null || this.joinTerms.size() == 0) {
            return null;
        }
        this.termVsJoinObj = JoinSearchUtil.getJoinRelatedJSONObj(this.joinTerms.toArray(new String[0]));
        return this.termVsJoinObj;
    }

    /**
     * Any queryType other than "phrase" becomes "term", and the boost is multiplied by
     * QueryUtil.splitJoinBoost, with null treated as 1.0. One joined form gives a single query,
     * and several give a should group so any of them can match. A null queryType throws inside the
     * try and returns null.
     */
    public JSONObject getExpandedJSON(JSONArray fields, String termStr, String queryType, Float boostVal, boolean isORQuery) {
        JSONObject relatedTermObj = this.getRelatedTermObj();
        if (relatedTermObj == null || !relatedTermObj.has(termStr)) {
            return null;
        }
        try {
            if (!queryType.equals("phrase")) {
                queryType = "term";
            }
            if (boostVal == null) {
                boostVal = DEFAULT_BOOST_VAL;
            }
            Float joinBoost = Float.valueOf(boostVal.floatValue() * QueryUtil.splitJoinBoost.floatValue());
            JSONArray relatedJoinTerms = relatedTermObj.getJSONArray(termStr);
            if (relatedJoinTerms.length() == 1) {
                return JSONQueryUtil.getTypeQuery(queryType, fields, relatedJoinTerms.getString(0), joinBoost, isORQuery);
            }
            JSONObject finalJson = new JSONObject();
            JSONArray boolQueryArray = JSONQueryUtil.getBoolQueryArray(finalJson, "should");
            for (int i = 0; i < relatedJoinTerms.length(); ++i) {
                String joinTerm = relatedJoinTerms.getString(i);
                boolQueryArray.put(JSONQueryUtil.getTypeQuery(queryType, fields, joinTerm, joinBoost, isORQuery));
            }
            return finalJson;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "JSON join Exception", e);
            LOGGER.fine("Join query String " + termStr);
            return null;
        }
    }
}
