/*
 * Sends embedding requests over HTTP and builds the model settings that go with them.
 * getModelConfigJson produces the model_config block that VectorizerAPI places in the request
 * body. getEmbedding posts that whole body as JSON to the URL from getVectorizerUrl, with a signed
 * system auth header and configured timeouts, and returns the raw response text on HTTP 200. Any
 * other status becomes an exception carrying whatever the error stream held. getVectorizerUrl and
 * addVLLMParams are protected, so a subclass can change the endpoint or the extra parameters.
 */
package com.adventnet.zoho.search.vector;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.plugin.EmbeddingModelPlugin;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DefaultEmbeddingModelPluginImpl implements EmbeddingModelPlugin {
    private static final String ZLABS_VECTORIZER_URL = "ZLABS_VECTORIZER_URL";
    private static final Logger LOGGER = Logger.getLogger(DefaultEmbeddingModelPluginImpl.class.getName());

    @Override
    public String getEmbedding(JSONObject paramArr, VectorizerConfig vectorizerConfig) throws Exception {
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Authorization", "SystemAuth " + SecurityUtil.sign());
        requestHeaders.put("Content-Type", "application/json");
        // Both timeouts default to 15000 when not configured; a non-numeric config value makes
        // parseInt throw before any request is made.
        int connTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesConnTimeOut, "15000"));
        int readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesDocReadTimeOut, "15000"));
        HttpURLConnection httpConnection = SearchGridUtil.doOperationInService(getVectorizerUrl(vectorizerConfig), "", "POST", null, null, false, requestHeaders, paramArr.toString(), connTimeOut, readTimeOut);
        int responseCode = httpConnection.getResponseCode();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {
                InputStream inStream = httpConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(inStream, "UTF-8");
                BufferedReader buffReader = new BufferedReader(reader);
                StringBuilder resp = new StringBuilder();
                String line;
                // Lines are joined without their line breaks, so the returned text is the response
                // body with newlines removed, which still parses as the same JSON.
                while ((line = buffReader.readLine()) != null) {
                    resp.append(line);
                }
                LOGGER.log(Level.FINE, "VectorizerAPI :: Embedded response - {0}", new Object[]{resp.toString()});
                return resp.toString();
            }
            // Every status other than 200, including other 2xx codes, is treated as a failure.
            default:
                InputStreamReader inReader = null;
                BufferedReader buffReader = null;
                StringBuilder errorStr = new StringBuilder();
                try {
                    InputStream errorStream = httpConnection.getErrorStream();
                    inReader = new InputStreamReader(errorStream);
                    buffReader = new BufferedReader(inReader);
                    String contents;
                    while ((contents = buffReader.readLine()) != null) {
                        errorStr.append(contents);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.FINE, "Exception while printing error ", e);
                } finally {
                    if (buffReader != null) {
                        buffReader.close();
                    }
                    if (inReader != null) {
                        inReader.close();
                    }
                }
                // The error text is appended directly after the prefix with no separator between
                // them.
                throw new Exception("Error in vectorizer API" + errorStr);
        }
    }

    /**
     * Returns the system property named by ZLABS_VECTORIZER_URL; because the method is protected,
     * a subclass can choose a URL from the config instead.
     */
    protected String getVectorizerUrl(VectorizerConfig vectorizerConfig) {
        return SearchGridUtil.getSearchSystemProperty(ZLABS_VECTORIZER_URL);
    }

    @Override
    public JSONObject getModelConfigJson(VectorizerConfig vectorizerConfig) {
        JSONObject modelConfig = new JSONObject();
        modelConfig.put("model_name", vectorizerConfig.getModelName());
        if(vectorizerConfig.getInstruction() != null) {
            modelConfig.put("instruction", vectorizerConfig.getInstruction());
        }
        modelConfig.put("normalize_embeddings", true);
        addVLLMParams(modelConfig, vectorizerConfig);
        // Dimension is kept as a string and parsed here, defaulting to 384 when absent; a
        // non-numeric value throws NumberFormatException.
        modelConfig.put("dimension", vectorizerConfig.getDimension() != null ? Integer.parseInt(vectorizerConfig.getDimension()) : 384);
        return modelConfig;
    }

    protected void addVLLMParams(JSONObject modelConfig, VectorizerConfig vectorizerConfig) {
        // The flag defaults to true, so normalize_first_truncate_second=false is sent unless
        // include-vllm-param is configured as false.
        if (Boolean.parseBoolean(SearchGridUtil.getConfValue("include-vllm-param", "true"))) {
            modelConfig.put("normalize_first_truncate_second", false);
        }
    }
}
