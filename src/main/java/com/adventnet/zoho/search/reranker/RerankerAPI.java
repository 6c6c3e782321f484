/*
 * Sends a query and its candidate documents to a remote reranker service over HTTP POST and
 * returns the data array of its JSON reply. getResponse delegates to doHttpCall, which builds the
 * request body with the model name wrapped by getModelConfigJson and signs the Authorization
 * header. It then posts to the URL held in a system property and turns any non-OK HTTP status, or
 * a non-200 status code inside the body, into an exception.
 */
package com.adventnet.zoho.search.reranker;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RerankerAPI{
    /**
     * Name of the search system property that holds the endpoint, not the endpoint itself.
     */
    private static final String ZLABS_RERANKER_URL = "ZLABS_RERANKER_URL";
    private static final Logger LOGGER = Logger.getLogger(RerankerAPI.class.getName());

    
    /**
     * Throws if the reply has no data array; the entries are passed through exactly as the service
     * returns them.
     */
    public static JSONArray getResponse(String modelName, String query, JSONArray documents) throws Exception {
        JSONObject response = doHttpCall(modelName, query, documents);
        return response.getJSONArray("data");
    }

    private static JSONObject doHttpCall(String modelName, String query, JSONArray documents) throws Exception {

        // Despite its name, this object is the request body, serialized below as the POST payload
        // with model_config, query and documents keys.
        JSONObject headerJSON = new JSONObject();
        headerJSON.put("model_config", getModelConfigJson(modelName));
        headerJSON.put("query", query);
        headerJSON.put("documents", documents);

        Map<String, String> requestHeaders = new HashMap<String, String>();
        // A fresh signature is taken on each call.
        requestHeaders.put("Authorization", "SystemAuth " + SecurityUtil.sign());
        requestHeaders.put("Content-Type", "application/json");

        // Both timeouts come from grid configuration with a default of 15000, and a non-integer
        // value makes parseInt throw.
        int connTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesConnTimeOut, "15000"));
        int readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesDocReadTimeOut, "15000"));

        HttpURLConnection httpConnection = SearchGridUtil.doOperationInService(SearchGridUtil.getSearchSystemProperty(ZLABS_RERANKER_URL), "", "POST", null, null, false, requestHeaders, headerJSON.toString(), connTimeOut, readTimeOut);
        int responseCode = httpConnection.getResponseCode();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK : {
                InputStream inStream=httpConnection.getInputStream();
                InputStreamReader reader=new InputStreamReader(inStream, "UTF-8");
                BufferedReader buffReader=new BufferedReader(reader);
                StringBuilder resp = new StringBuilder();
                String line;
                // Lines are joined without their line breaks before the text is parsed as JSON.
                while((line = buffReader.readLine()) != null) {
                    resp.append(line);
                }
                JSONObject response = new JSONObject(resp.toString());
                // An HTTP 200 can still carry a failure: the body's status.code must also be 200,
                // otherwise the whole reply goes into the exception.
                if(response.getJSONObject("status").getInt("code") != 200) {
                    throw new Exception("Error in Reranker API :- " + response);
                }

                return response;
            }
            default: {
                InputStreamReader inReader=null;
                BufferedReader buffReader=null;
                String contents;
                StringBuilder errorStr= new StringBuilder();
                try
                {
                    // A failure while reading the error body is only logged at FINE, so the
                    // exception below is still thrown with whatever text was gathered, possibly
                    // none.
                    InputStream errorStream=httpConnection.getErrorStream();
                    inReader=new InputStreamReader(errorStream);
                    buffReader=new BufferedReader(inReader);
                    while ((contents=buffReader.readLine())!=null){
                        errorStr.append(contents);
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.FINE, "Exception while printing error ", e);
                }
                finally
                {
                    if(buffReader != null) buffReader.close();
                    if(inReader != null) inReader.close();
                }
                throw new Exception("Error in Reranker API" + errorStr);
            }
        }
    }

    private static JSONObject getModelConfigJson(String modelName) {
        JSONObject modelConfig = new JSONObject();
        modelConfig.put("model_name", modelName);
        return modelConfig;
    }
    
}
