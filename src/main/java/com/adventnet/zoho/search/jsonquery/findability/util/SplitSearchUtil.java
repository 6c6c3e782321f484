/*
 * For each term, records the ways its analyzed tokens can be split into parts. getSplitPosData
 * runs the term through SynonymTermProcessor.getAnalyzedTokenList. populateSplitDataForToken keeps
 * each SplitQuery.decompose result that has more than one part, grouped under the token's
 * position. Result shape: {term: {"0": [[part, part], ...]}}. Terms with no splits, or whose
 * processing throws, get no entry.
 */
package com.adventnet.zoho.search.jsonquery.findability.util;

import com.adventnet.zoho.search.querybuilder.SplitQuery;
import com.adventnet.zoho.search.synonym.SynonymTermProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplitSearchUtil {
    private static final Logger LOGGER = Logger.getLogger(SplitSearchUtil.class.getName());

    /**
     * Returns null for a null or empty array; otherwise it returns an object that may be empty.
     */
    public static JSONObject getTermVsSplitData(String [] terms) {
        if(terms==null || terms.length==0) {
            return null;
        }
        JSONObject termVsSplitData = new JSONObject();
        for (int i = 0; i < terms.length; i++)
        {
            String term = terms[i];
            JSONObject splitData = getSplitPosData(term);
            if(splitData!=null && splitData.length()>0) {
                termVsSplitData.put(term, splitData);
            }
        }
        return termVsSplitData;
    }

    private static JSONObject getSplitPosData(String term) {
        try {
            List<String> analyzedTokenList = SynonymTermProcessor.getAnalyzedTokenList(term);
            JSONObject relatedTerms = new JSONObject();
            for(int tokenPos=0; tokenPos<analyzedTokenList.size(); tokenPos++) {
                String analyzedToken = analyzedTokenList.get(tokenPos);
                // The position is passed as a string because it becomes a JSON object key.
                populateSplitDataForToken(analyzedToken, ""+tokenPos, relatedTerms);
            }
            return relatedTerms;
        }
        catch(Exception e) {
            // Any exception drops the whole term; the term text itself is only logged at FINE
            // level.
            LOGGER.log(Level.SEVERE, "exception while fetching split data", e);
            LOGGER.fine("split data exception for term : "+term);
        }
        return null;
    }

    private static void populateSplitDataForToken(String token, String tokenPos, JSONObject relatedTerms) throws Exception {
        ArrayList<ArrayList<String>> splitList =  SplitQuery.decompose(token, false);
        if(splitList==null || splitList.size()==0) {
            return;
        }
        for(int i=0; i<splitList.size(); i++) {
            ArrayList<String> splitArray = splitList.get(i);
            // A decomposition with one part is not a split, so it is skipped.
            if(splitArray.size()<=1) {
                continue;
            }
            JSONArray splitDataArray = new JSONArray(splitArray);
            // The first multi-part split for a position creates its array; later ones are appended
            // to it.
            if(relatedTerms.has(tokenPos)) {
                JSONArray splitRelatedTerms = relatedTerms.getJSONArray(tokenPos);
                splitRelatedTerms.put(splitDataArray);
            }
            else {
                JSONArray splitRelatedTerms = new JSONArray();
                splitRelatedTerms.put(splitDataArray);
                relatedTerms.put(tokenPos, splitRelatedTerms);
            }
        }
    }
}
