/*
 * Reranks documents for a query through the agent's reranker helper and returns one {doc_index,
 * score} object per score, in the helper's order. The rerankerModelName argument is not used.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.agent.OPVectorAgentUtil;
import com.adventnet.zoho.search.plugin.ReRankerModelPlugin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPReRankerModelPluginImpl implements ReRankerModelPlugin {
    @Override
    public JSONArray reRank(String rerankerModelName, String query, JSONArray documents) throws Exception {
        double[] result = OPVectorAgentUtil.getReRankerModelHelper().reRank(query, new ArrayList<>(documents.toList()));
        JSONArray resArray = new JSONArray();
        int i = 0;
        for (double res : result) {
            JSONObject obj = new JSONObject();
            // doc_index is the position of the score as a string, so the third score gets "2".
            // This ties each score to the input document at the same index only if the helper
            // keeps input order.
            obj.put("doc_index", "" + i++);
            obj.put("score", res);
            resArray.put(obj);
        }
        return resArray;
    }
}
