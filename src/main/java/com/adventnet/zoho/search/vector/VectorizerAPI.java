/*
 * Turns document content into vectorizer requests and maps the returned embeddings onto parent
 * documents and their chunks. generateVectorizerParams splits content with the configured chunker
 * and fills a map of VectorizerParamObject entries whose chunk ids take the form docId$$n.
 * generateVectorizerAPIParams builds one request document whose id is docId~~field. doHttpCall
 * wraps the documents with the model config from the service's EmbeddingModelPlugin. getResponse
 * parses the data.embeddings object, splitting each key on ~~ and $$ to route vectors into one
 * VectorResponseObject per parent id. Length limits come from config: a minimum below which
 * content is skipped, and a threshold above which it is cut.
 */
package com.adventnet.zoho.search.vector;

import com.adventnet.zoho.search.chunker.ChunkerConfig;
import com.adventnet.zoho.search.chunker.ChunkerFactory;
import com.adventnet.zoho.search.index.VectorResponseObject;
import com.adventnet.zoho.search.index.VectorizerParamObject;
import com.adventnet.zoho.search.plugin.EmbeddingModelPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class VectorizerAPI {
    private static final Logger LOGGER = Logger.getLogger(VectorizerAPI.class.getName());

    /**
     * Joins the document id and field name with an underscore, truncates the content, and returns
     * a one-element array.
     */
    public static JSONArray generateAPIParamData(String documentId, String vectorFieldName, String content) {
        JSONArray vectorArray = new JSONArray();
        String finalContent = getTruncatedContent(content);
        String docId = documentId + "_" + vectorFieldName;
        vectorArray.put(generateChangeJSON(docId, finalContent));
        return vectorArray;
    }

    private static JSONObject generateChangeJSON(String id, String content) {
        JSONObject vectorJsonObject = new JSONObject();
        vectorJsonObject.put("id", id);
        vectorJsonObject.put("document", content);
        return vectorJsonObject;
    }

    public static void generateVectorizerParams(String serviceName, String storeName, String moduleId, String documentId, String vectorFieldName, String content, ChunkerConfig chunkerConfig, HashMap<String, VectorizerParamObject> paramsMap, VectorLogTypeObject vectorLogTypeObject) throws Exception {
        int minLength = Integer.parseInt(SearchGridUtil.getConfValue("vectorization-min-content-length", "10"));
        if (chunkerConfig != null) {
            // Only the chunker call itself is timed into chunkingTime; building the param objects
            // is not.
            long chunkingStartTime = System.currentTimeMillis();
            List<String> chunkList =  ChunkerFactory.getInstance(chunkerConfig.getName(), serviceName, storeName, moduleId, documentId).getChunks(content, chunkerConfig);
            vectorLogTypeObject.collectChunkingTime(chunkingStartTime, System.currentTimeMillis());
            // Numbering starts at 1 and only chunks of at least minLength characters get a number:
            // with minLength 10 and chunks of lengths 4, 25 and 30, the ids are docId$$1 and
            // docId$$2. Chunks are not truncated.
            int chunkCount = 0;
            for(String chunkStr : chunkList) {
                if(chunkStr.length() >= minLength){
                    chunkCount++;
                    String chunkDocId = documentId + "$$" + chunkCount;
                    VectorizerParamObject paramObject = new VectorizerParamObject(chunkDocId, vectorFieldName, chunkStr);
                    paramsMap.put(paramObject.getKey(), paramObject);
                }
            }
        }
        // The parent is added only if its full, untruncated content reaches minLength; an entry
        // with the same key replaces an earlier one in paramsMap.
        if (content.length() >= minLength) {
            String parentTruncatedContent = getTruncatedContent(content);
            LOGGER.log(Level.FINE,"VectorizerAPI ::  Content for storeName - {0} serviceName - {1} content- {2}", new Object[]{storeName, serviceName, parentTruncatedContent});
            VectorizerParamObject paramObject = new VectorizerParamObject(documentId, vectorFieldName, parentTruncatedContent);
            paramsMap.put(paramObject.getKey(), paramObject);
        }
    }

    public static JSONObject generateVectorizerAPIParams(String documentId, String vectorFieldName, String content) {
        String docId = documentId + "~~" + vectorFieldName;
        JSONObject vectorJsonObject = new JSONObject();
        vectorJsonObject.put("id", docId);
        vectorJsonObject.put("document", content);
        return vectorJsonObject;
    }

    /**
     * The threshold is read from config on every call and defaults to 5000, so a 7000-character
     * string comes back as its first 5000 characters, and anything at or under the limit is
     * returned unchanged.
     */
    public static String getTruncatedContent(String content) {
        int vectorizerContentThreshold = Integer.parseInt(SearchGridUtil.getConfValue("vectorization-content-threshold", "5000"));
        return content.length() <= vectorizerContentThreshold ? content : content.substring(0,vectorizerContentThreshold);
    }

    public static void getResponse(String serviceName, String storeName, VectorizerConfig vectorizerConfig, JSONArray paramArr, HashMap<String, VectorResponseObject> vectorResponseMap, HashMap<String, HashMap<String, String>> chunkDocVsVectorSourceContentMap, VectorLogTypeObject vectorLogTypeObject) throws Exception {
        long startTime = System.currentTimeMillis();
        String responseStr = doHttpCall(serviceName, vectorizerConfig, paramArr);
        // An empty response returns early, leaving vectorResponseMap untouched and recording no
        // vectorizer time or stats.
        if(responseStr.isEmpty()) {
            LOGGER.log(Level.INFO,"VectorizerAPI :: ResponseStr is empty for {0} - {1} ", new Object[] { storeName, serviceName });
            return;
        }
        JSONObject vectorResponseObj = new JSONObject(responseStr).getJSONObject("data").getJSONObject("embeddings");

        // Each key must contain ~~, and each chunk key needs an entry in
        // chunkDocVsVectorSourceContentMap for both the chunk id and the field, otherwise an
        // exception ends the loop. Example: the key 42$$3~~body yields parent 42, chunk 3 and
        // field body.
        for(String key : vectorResponseObj.keySet()) {
            String[] strArr = key.split("~~");
            String docId = strArr[0];
            String vectorFieldName = strArr[1];
            if(docId.contains("$$")) {
                String[] splitArr = docId.split("\\$\\$");
                String parentDocId = splitArr[0];
                String chunkId = splitArr[1];
                String chunkSourceContent = chunkDocVsVectorSourceContentMap.get(docId).get(vectorFieldName);
                vectorResponseMap.computeIfAbsent(parentDocId, k-> new VectorResponseObject()).addChunkDocVectorResponse(chunkId, vectorFieldName, chunkSourceContent, SearchGridUtil.getVectorDataStr(vectorResponseObj.getJSONArray(key)));
            }
            else {
                vectorResponseMap.computeIfAbsent(docId, k-> new VectorResponseObject()).addParentVectorResponse(vectorFieldName, SearchGridUtil.getVectorDataStr(vectorResponseObj.getJSONArray(key)));
            }
        }
        /* Call to measure the time taken for vectorizing paramArr */
        long timeTaken = (System.currentTimeMillis() - startTime);
        LOGGER.log(Level.INFO, "Time taken for vectorizing {0} records is: {1} ms for storeName: {2} in service: {3} for modelName {4}",
            new Object[] {paramArr.length(), timeTaken, storeName, serviceName, vectorizerConfig.getModelName()});
        // collectVectorizerTime adds to a running total, so several getResponse calls in one batch
        // accumulate into the same figure.
        vectorLogTypeObject.collectVectorizerTime(startTime, System.currentTimeMillis());
        DataCollectionUtil.miVectorizerStats(serviceName, paramArr.length(), timeTaken);
    }

    /**
     * Returns the embeddings object without routing; unlike getResponse, an empty response gets no
     * special handling and fails during JSON parsing.
     */
    public static JSONObject getResponseAsJSON(String serviceName, VectorizerConfig vectorizerConfig,JSONArray paramArr) throws Exception {
        JSONObject vectorResponseObj = new JSONObject(doHttpCall(serviceName, vectorizerConfig, paramArr)).getJSONObject("data").getJSONObject("embeddings");
        return vectorResponseObj;
    }

    private static String doHttpCall(String serviceName, VectorizerConfig vectorizerConfig, JSONArray documents) throws Exception {
        EmbeddingModelPlugin embeddingModelPlugin = PluginProvider.getEmbeddedModelPlugin(serviceName);

        JSONObject headerJSON = new JSONObject();
        headerJSON.put("model_config", embeddingModelPlugin.getModelConfigJson(vectorizerConfig));
        headerJSON.put("documents", documents);
        // The config key is prefixed with the service name, so signature removal is switched on
        // per service and is off by default.
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName +"-enable-vectorizer-signature-removal", "false"))) { // enable remove signature per service
            headerJSON.put("remove_signature", true);
        }
        LOGGER.log(Level.FINE,"VectorizerAPI :: Document send for embedding - {0}", new Object[]{documents});
        return embeddingModelPlugin.getEmbedding(headerJSON, vectorizerConfig);
    }
}
