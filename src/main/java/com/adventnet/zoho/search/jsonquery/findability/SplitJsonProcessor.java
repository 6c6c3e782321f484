/*
 * Expands each "|" token of a term into phrase queries built from the ways it splits into smaller
 * words. The map from SplitSearchUtil is fetched once per instance and cached. For each term it
 * holds an object keyed by token position ("0", "1", ...) whose values are arrays of token arrays.
 * getExpandedJSON is overridden because these values are objects rather than the entry arrays the
 * base class reads.
 */
package com.adventnet.zoho.search.jsonquery.findability;

import com.adventnet.zoho.search.jsonquery.findability.util.SplitSearchUtil;
import com.adventnet.zoho.search.jsonquery.util.JSONQueryUtil;
import com.adventnet.zoho.search.util.QueryUtil;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplitJsonProcessor
extends FindabilityJSONProcessor {
    private static final Logger LOGGER = Logger.getLogger(SplitJsonProcessor.class.getName());
    private static final Float DEFAULT_BOOST_VAL = Float.valueOf(1.0f);
    private Set<String> splitTerms;
    /**
     * Left null when the term set is null or empty, so the check repeats on later calls.
     */
    private JSONObject termVsSplitData = null;

    public SplitJsonProcessor(Set<String> splitTerms) {
        this.splitTerms = splitTerms;
    }

    @Override
    public JSONObject getRelatedTermObj() {
        if (this.termVsSplitData != null) {
            return this.termVsSplitData;
        }
        if (this.splitTerms != null && this.splitTerms.size() != 0) {
            this.termVsSplitData = SplitSearchUtil.getTermVsSplitData(this.splitTerms.toArray(new String[0]));
            return this.termVsSplitData;
        }
        return null;
    }

    @Override
    public JSONObject getExpandedJSON(JSONArray fields, String termStr, Float boostVal, boolean isORQuery) {
        try {
            JSONObject relatedTermObj = this.getRelatedTermObj();
            if (relatedTermObj != null && relatedTermObj.length() > 0) {
                if (relatedTermObj.has(termStr)) {
                    JSONObject relatedTerms = relatedTermObj.getJSONObject(termStr);
                    return this.expandJSON(fields, termStr, relatedTerms, boostVal, isORQuery);
                }
                String message = "RelatedTermObj is not present. Term: " + termStr;
                LOGGER.fine(message);
            } else {
                String message = "RelatedTermObj is null/empty ";
                LOGGER.fine(message);
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while forming Split query ", ex);
            LOGGER.fine("Split query : " + termStr);
        }
        return null;
    }

    /**
     * Several tokens are combined under must (AND) or should (OR), one expansion per token in
     * order, while a lone token returns its own expansion unwrapped. A term made only of
     * separators, such as "|", splits to no tokens and yields null.
     */
    private JSONObject expandJSON(JSONArray fields, String termStr, JSONObject relatedTerms, Float boostVal, boolean isORQuery) {
        JSONObject finalJSON = null;
        String[] tokens = termStr.split("\\|");
        if (tokens.length > 1) {
            finalJSON = new JSONObject();
            String clauseBetweenTerms = isORQuery ? "should" : "must";
            JSONArray finalSplitJSONArray = JSONQueryUtil.getBoolQueryArray(finalJSON, clauseBetweenTerms);
            int tokenPos = 0;
            while (tokenPos < tokens.length) {
                JSONObject splitExpandedJSON = this.getSplitExpandedJSON(tokens, tokenPos, relatedTerms, fields, boostVal);
                if (splitExpandedJSON != null) {
                    finalSplitJSONArray.put(splitExpandedJSON);
                }
                ++tokenPos;
            }
        } else if (tokens.length == 1) {
            int tokenPos = 0;
            finalJSON = this.getSplitExpandedJSON(tokens, tokenPos, relatedTerms, fields, boostVal);
        }
        return finalJSON;
    }

    /**
     * A token with no non-empty entry at its position stays a plain term query at the caller's
     * boost. Otherwise each non-empty split array becomes a phrase at boost times
     * QueryUtil.splitJoinBoost inside a should group. For example, token 0 "football" with
     * {"0":[["foot","ball"]]} gives the phrase "foot ball". If every split array is empty, the
     * plain term query is returned instead of an empty group.
     */
    private JSONObject getSplitExpandedJSON(String[] tokens, int tokenPos, JSONObject posRelatedTerms, JSONArray fields, Float boostVal) {
        if (boostVal == null) {
            boostVal = DEFAULT_BOOST_VAL;
        }
        String token = tokens[tokenPos];
        JSONArray relatedTerms = null;
        if (posRelatedTerms.has(tokenPos + "")) {
            relatedTerms = posRelatedTerms.getJSONArray(tokenPos + "");
        }
        if (relatedTerms == null || relatedTerms.length() == 0) {
            return JSONQueryUtil.getTypeQuery("term", fields, token, boostVal);
        }
        JSONObject expandedSplitJSON = new JSONObject();
        JSONArray splitShouldArray = JSONQueryUtil.getBoolQueryArray(expandedSplitJSON, "should");
        Float splitBoost = Float.valueOf(boostVal.floatValue() * QueryUtil.splitJoinBoost.floatValue());
        for (int i = 0; i < relatedTerms.length(); ++i) {
            JSONArray splitTokenArray = relatedTerms.getJSONArray(i);
            if (splitTokenArray.length() == 0) continue;
            String phraseValue = this.buildPhraseFromTerms(splitTokenArray);
            splitShouldArray.put(JSONQueryUtil.getTypeQuery("phrase", fields, phraseValue, splitBoost));
        }
        return splitShouldArray.length() > 0 ? expandedSplitJSON : JSONQueryUtil.getTypeQuery("term", fields, token, boostVal);
    }

    /**
     * Joins the split tokens with single spaces; each element must be a string, or getString
     * throws.
     */
    private String buildPhraseFromTerms(JSONArray terms) {
        StringBuilder phrase = new StringBuilder();
        for (int i = 0; i < terms.length(); ++i) {
            if (i > 0) {
                phrase.append(' ');
            }
            phrase.append(terms.getString(i));
        }
        return phrase.toString();
    }

    @Override
    protected void appendRelatedTermExpansionQuery(JSONArray fields, Float boost, JSONArray relatedTerms, JSONArray splitTermsBoolArray) {
        boost = Float.valueOf(boost.floatValue() / (float)relatedTerms.length());
        for (int i = 0; i < relatedTerms.length(); ++i) {
            this.addTermQuery(fields, relatedTerms.getString(i), boost, splitTermsBoolArray);
        }
    }
}
