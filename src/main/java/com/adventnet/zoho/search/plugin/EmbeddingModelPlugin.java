/*
 * Contract that maps a JSONObject plus a VectorizerConfig to a String, and derives a JSON model
 * description from a config.
 */
package com.adventnet.zoho.search.plugin;

import com.adventnet.zoho.search.vector.VectorizerConfig;

import org.json.JSONObject;

public interface EmbeddingModelPlugin {
    
    String getEmbedding(JSONObject mapObj,VectorizerConfig vectorizerConfig) throws Exception;
    JSONObject getModelConfigJson(VectorizerConfig vectorizerConfig);
}
