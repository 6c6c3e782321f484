/*
 * For each input term, finds other words that share a stemming group in the global dictionary. The
 * dictionary's trie maps a token to a stemming id. GlobalDictionary then supplies every word in
 * that group, and the token itself is dropped from that list. A term may hold several
 * '|'-separated tokens, each looked up separately with its position recorded. Result shape: {term:
 * [{"s": [...], "s_pos": n, "e_pos": n}]}. The whole call returns null if the dictionary did not
 * load.
 */
package com.adventnet.zoho.search.jsonquery.findability.util;

import com.adventnet.zoho.search.querybuilder.GlobalDictionary;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrie;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieNode;
import com.adventnet.zoho.search.synonym.SynonymSearchUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StemmingSearchUtil {
    private static final Logger LOGGER = Logger.getLogger(SynonymSearchUtil.class.getName());

    public static JSONObject getStemmingData(String[] stemmingTokens) {
        if(!GlobalDictionary.getInstance().isDataLoadSuccessful()) {
            LOGGER.log(Level.INFO,"Global stemming not loaded");
            return null;
        }
        DataTrie trie  = GlobalDictionary.getInstance().getDataTrie();
        JSONObject termVsStemmingData = new JSONObject();
        for(String term : stemmingTokens) {
            JSONArray stemmingRelatedTerms = getStemmingRelatedTerms(term, trie);
            if(stemmingRelatedTerms!=null) {
                termVsStemmingData.put(term, stemmingRelatedTerms);
            }
        }
        return termVsStemmingData;
    }

    private static JSONArray getStemmingRelatedTerms(String term, DataTrie trie) {
        JSONArray stemmingRelatedTerms = new JSONArray();
        // The pipe is escaped because split takes a regex. Trailing empty parts are dropped, so
        // "run|" counts as one token.
        String[] inputTokens = term.split("\\|");
        // A lone token is passed position -1 so no positions are written, e.g. "run" gives [{"s":
        // [...]}]. By contrast, "run|fast" tags its entries with 0 and 1.
        if(inputTokens.length==1) {
            JSONObject stemmingData = getStemmingDataForToken(inputTokens[0], -1, trie);
            if (stemmingData!=null) {
                stemmingRelatedTerms.put(stemmingData);
            }
        }
        else {
            for(int tokenPos = 0; tokenPos<inputTokens.length; tokenPos++) {
                String token = inputTokens[tokenPos];
                JSONObject stemmingData = getStemmingDataForToken(token, tokenPos, trie);
                if(stemmingData!=null) {
                    stemmingRelatedTerms.put(stemmingData);
                }
            }
        }
        // Null when no token had stemming data, which keeps the term out of the result.
        return stemmingRelatedTerms.length()>0 ? stemmingRelatedTerms : null;
    }

    private static JSONObject getStemmingDataForToken(String token, int tokenPos, DataTrie dataTrie) {
        JSONObject stemmingObj = null;
        DataTrieNode dataTrieNode = dataTrie.getLastNodeOfToken(token);
        if(dataTrieNode!=null && dataTrieNode.getDataTrieMetaData()!=null) {
            int stemmingId = dataTrieNode.getDataTrieMetaData().getStemmingId();
            // An id of -1 means the token belongs to no stemming group.
            if (stemmingId!=-1) {
                String[] matchingTokens = GlobalDictionary.getInstance().getStemmingData(stemmingId);
                JSONArray stemmingMatchTerms = new JSONArray();
                for (String matchingToken : matchingTokens) {
                    // The object is still created when the group holds only the token itself,
                    // giving an empty "s" array.
                    if (!token.equals(matchingToken)) {
                        stemmingMatchTerms.put(matchingToken);
                    }
                }
                stemmingObj = new JSONObject();
                stemmingObj.put("s", stemmingMatchTerms);
                if(tokenPos!=-1) {
                    stemmingObj.put("s_pos", tokenPos);
                    // Start and end are equal because each entry covers exactly one token.
                    stemmingObj.put("e_pos", tokenPos);
                }
            }
        }
        return stemmingObj;
    }
}
