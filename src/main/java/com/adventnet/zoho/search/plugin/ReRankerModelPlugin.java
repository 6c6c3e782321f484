/*
 * Contract taking a query string, a docs string and a JSONArray config, returning a JSONArray.
 */
package com.adventnet.zoho.search.plugin;

import org.json.JSONArray;

public interface ReRankerModelPlugin {
    
        JSONArray reRank(String query,String docs, JSONArray aiConfigJson) throws Exception;
}
