/*
 * Turns SearchResults into a JSONObject, with an overload that also takes a list of field name
 * strings.
 */
package com.adventnet.zoho.search.plugin;

import com.adventnet.zoho.search.results.SearchResults;

import java.util.ArrayList;

import org.json.JSONObject;

public interface SearchHelperPlugin {
    
    public JSONObject toJSON(SearchResults results) throws Exception;
    public JSONObject toJSON(SearchResults results,ArrayList<String> calculateHighlightFields) throws Exception ;
}
