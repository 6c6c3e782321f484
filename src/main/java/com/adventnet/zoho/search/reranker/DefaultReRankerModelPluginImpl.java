/*
 * Plugin implementation that passes the model name, query and documents unchanged to RerankerAPI
 * and returns the array it gets back.
 */
package com.adventnet.zoho.search.reranker;

import com.adventnet.zoho.search.plugin.ReRankerModelPlugin;

import org.json.JSONArray;

public class DefaultReRankerModelPluginImpl implements ReRankerModelPlugin{
    @Override
    public JSONArray reRank(String rerankerModelName, String query, JSONArray documents) throws Exception {
        return RerankerAPI.getResponse(rerankerModelName, query, documents);
    }
}
