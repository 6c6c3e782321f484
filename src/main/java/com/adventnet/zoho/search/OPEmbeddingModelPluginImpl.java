/*
 * Embedding plugin that reads a "documents" array of {id, document} objects and sends all texts in
 * one call to the agent's embedding helper. It returns the string {"data":{"embeddings":{id:
 * vector}}}. getModelConfigJson supplies no configuration and returns null.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.agent.OPVectorAgentUtil;
import com.adventnet.zoho.search.plugin.EmbeddingModelPlugin;
import com.adventnet.zoho.search.vector.VectorizerConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPEmbeddingModelPluginImpl implements EmbeddingModelPlugin {
    @Override
    public String getEmbedding(JSONObject params, VectorizerConfig vectorizerConfig) throws Exception {
        // ids and texts are parallel lists: vector i from the helper is stored under ids.get(i),
        // so the vectors must come back in input order. If two documents share an id, the later
        // vector overwrites the earlier one.
        ArrayList<String> ids = new ArrayList<>();
        JSONArray documents = params.getJSONArray("documents");
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < documents.length(); i++) {
            JSONObject doc = documents.getJSONObject(i);
            // JSONObject.get throws if "document" or "id" is missing; non-string values are turned
            // into text with toString.
            String content = doc.get("document").toString();
            ids.add(doc.get("id").toString());
            texts.add(content);
        }
        float[][] result = OPVectorAgentUtil.getEmbeddingModelHelper().getEmbedding(texts);
        JSONObject resObj = new JSONObject();
        for (int i = 0; i < result.length; i++) {
            resObj.put(ids.get(i), new JSONArray(result[i]));
        }
        JSONObject embeddingObject = new JSONObject();
        embeddingObject.put("embeddings", resObj);
        JSONObject dataObj = new JSONObject();
        dataObj.put("data", embeddingObject);
        return dataObj.toString();
    }

    @Override
    public JSONObject getModelConfigJson(VectorizerConfig vectorizerConfig) {
        return null;
    }
}
