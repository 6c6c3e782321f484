/*
 * Collects analysis results for a JSON query: the set of all tokens, the query objects each
 * analysed term came from, and separate token sets for synonym, stemming, split and join
 * expansion. Getters return the live collections rather than copies. JSONQueryModifier reads the
 * map to find the objects to rewrite and passes each token set to the matching expansion
 * processor.
 */
package com.adventnet.zoho.search.jsonquery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JSONQueryMetaDataHolder {
    private HashSet<String> tokens = new HashSet<String>();
    /**
     * Maps each analysed term to every query object that contained it; the list keeps insertion
     * order and duplicates, so one object added twice for a term appears twice.
     */
    private Map<String, List<JSONObject>> findabilityTermVsJSONRef = new HashMap<>();
    private Set<String> synonymTokens = new HashSet<>();
    private Set<String> stemmingTokens = new HashSet<>();
    private Set<String> splitTokens = new HashSet<>();
    private Set<String> joinTokens = new HashSet<>();

    /**
     * The list is created on the first reference for a term and reused after that.
     */
    public void addFindabilityTerm(String analyzedToken, JSONObject jsonRef) {
        List<JSONObject> jsonRefList = findabilityTermVsJSONRef.get(analyzedToken);
        if (jsonRefList == null) {
            jsonRefList = new ArrayList<JSONObject>();
            findabilityTermVsJSONRef.put(analyzedToken, jsonRefList);
        }
        jsonRefList.add(jsonRef);
    }

    public Map<String, List<JSONObject>> getFindabilityTermVsJSONRef() {
        return findabilityTermVsJSONRef;
    }

    /**
     * Adds into a set, so tokens already present are not counted again.
     */
    public void addToken(List<String> tokens) {
        this.tokens.addAll(tokens);
    }

    public HashSet<String> getTokens() {
        return tokens;
    }

    public void addSynonymToken(String analyzedToken) {
        synonymTokens.add(analyzedToken);
    }

    public Set<String> getSynonymTokens() {
        return synonymTokens;
    }

    public void addStemmingToken(String analyzedToken) {
        stemmingTokens.add(analyzedToken);
    }

    public Set<String> getStemmingTokens() {
        return stemmingTokens;
    }

    public void addSplitToken(String analyzedToken) {
        splitTokens.add(analyzedToken);
    }
    
    public Set<String> getSplitTokens() {
        return splitTokens;
    }
    
    public void addJoinToken(String analyzedToken) {
        joinTokens.add(analyzedToken);
    }

    public Set<String> getJoinTokens() {
        return joinTokens;
    }
}
