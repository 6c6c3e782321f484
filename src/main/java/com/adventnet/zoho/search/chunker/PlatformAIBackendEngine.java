/*
 * Base class for engines that call a platform AI backend over HTTP. Subclasses supply the URL, the
 * headers, the request body built from the prompt parts, and the vendor. This class sends requests
 * through SearchGridUtil, reads the reply or turns an error reply into an exception, and loads
 * default prompts from the PromptConfigBean.
 */
package com.adventnet.zoho.search.chunker;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.PromptConfigBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public abstract class PlatformAIBackendEngine {

  protected abstract String getPlatformAIUrl();

  protected abstract Map<String, String> getPlatformAIRequestHeader();

  protected abstract String getPlatformAIRequestBody(String prompt, String context, String instruction, String query,
                                                     String vendor, String model, String versionOfPrompt);

  protected abstract String getAIVendor();

  /**
   * Protected and non-final, so a subclass may replace the transport. By default it passes every
   * argument straight through.
   */
  protected HttpURLConnection doOperationInService(
      String serviceURL, String parameterString, String postOrGet,
      String remoteUserIp, String userTicketOrToken,
      boolean isISCSignatureNeeded, Map<String, String> requestHeaders,
      String requestBodyString, int connTimeOut, int readTimeOut)
      throws Exception {

    return SearchGridUtil.doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, userTicketOrToken,
        isISCSignatureNeeded, requestHeaders, requestBodyString, connTimeOut, readTimeOut);
  }

  protected String getResponse(HttpURLConnection httpConnection) throws Exception {
    int responseCode = 0;
    String response = "";
    // getResponseCode sends the request if it has not been sent yet and blocks until the status
    // line arrives.
    responseCode = httpConnection.getResponseCode();

    // Only status 200 counts as success. Any other code, including other 2xx codes, throws with
    // the error body in the message.
    if (responseCode == 200) {
      InputStream inStream = httpConnection.getInputStream();
      InputStreamReader reader = new InputStreamReader(inStream, "UTF-8");
      StringBuilder resp = new StringBuilder();
      try (BufferedReader buffReader = new BufferedReader(reader)) {
        String line;
        while ((line = buffReader.readLine()) != null) {
          // readLine strips line breaks, so a multi-line body comes back joined with no
          // separators.
          resp.append(line);
        }
      }
      response = resp.toString();
      return response;

    } else {
      StringBuilder errorMessage = new StringBuilder();
      InputStream errorStream = httpConnection.getErrorStream();
      try (BufferedReader streamReader = new BufferedReader(
          new InputStreamReader(errorStream, "UTF-8"))) {
        String inputStr;
        while ((inputStr = streamReader.readLine()) != null) {
          errorMessage.append(inputStr);
        }
      }
      throw new Exception("Exception in getting PlatformAI response. Response code : " + responseCode + " and error message :" + errorMessage);
    }
  }

  protected String getPromptFromDB(String key) throws Exception{

    // The bean is looked up in the searchdb scope on every call.
    PromptConfigBean promptConfigBean  = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean","searchdb");

    JSONObject defaultPrompt = promptConfigBean.getDefaultPromptAndVersionsListForKey(key);

    // get throws a JSONException if there is no "prompt" key. String.valueOf turns any stored
    // value into its text form.
    return String.valueOf(defaultPrompt.get("prompt"));

  }


}
