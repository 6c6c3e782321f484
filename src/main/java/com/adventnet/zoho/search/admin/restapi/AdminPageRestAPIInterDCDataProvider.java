/*
 * Fetches admin-page data from another data centre over HTTP and returns it as JSON.
 * setInterDCParams must run first, because it fills the params getter with the endpoint, DC name
 * and operation that getDataFromOtherDC reads. The request carries a system authorization header
 * built from SecurityUtil.getDCSignature, and its connect and read timeouts come from
 * configuration, defaulting to 3000 and 5000 ms. A non-200 status or a signature failure becomes
 * an error JSON from handleErrorResponseObj instead of an exception, while connection, timeout and
 * parse failures propagate to the caller.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AdminPageRestAPIInterDCDataProvider
{
    private static final Logger LOGGER = Logger.getLogger(AdminPageRestAPIInterDCDataProvider.class.getName());
    /**
     * Per-instance state that carries the parameters from setInterDCParams to the later call, so
     * one instance serves one parameter set at a time.
     */
    private AdminPageRestAPIInterDCParamsGetter interDCParamsGetter = new AdminPageRestAPIInterDCParamsGetter();

    public void setInterDCParams(HttpServletRequest request, String action) throws Exception
    {
        interDCParamsGetter.setParamsForInterDCCall(request, action);
    }

    private JSONObject getDataFromOtherDC(String methodType) throws Exception
    {
        long startTime = System.currentTimeMillis();
        String fullEndPoint = interDCParamsGetter.getGetFullEndPoint();
        LOGGER.log(Level.SEVERE, "Admin Page REST API OtherDc call url constructed is  {0}", new Object[]
        {
            fullEndPoint
        });
        URL obj = new URL(fullEndPoint);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod(methodType);
        // The configured values go through Integer.parseInt, so a non-numeric setting throws
        // before any connection is attempted.
        con.setConnectTimeout(Integer.parseInt(SearchGridUtil.getConfValue("adminPage-inter-dc-connection-timeout", "3000")));
        con.setReadTimeout(Integer.parseInt(SearchGridUtil.getConfValue("adminPage-inter-dc-read-timeout", "5000")));

        try
        {
            // If building the signature fails, the method returns a 500 error object and no
            // request is ever sent.
            con.setRequestProperty("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.getDCSignature());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Admin Page REST API :: OtherDC call: Exception occurred setting system Auth ", e);
            JSONObject resObj = handleErrorResponseObj(500, "Exception occurred while setting property for interDC call", interDCParamsGetter.getDCName(), interDCParamsGetter.getInterDCOperation());
            return resObj;
        }
        StringBuilder responseFromOtherDC = new StringBuilder();
        String inputLine;
        // Reading the status code is what sends the request; a connect or read timeout throws here
        // to the caller.
        int responseCode = con.getResponseCode();

        JSONObject resObj;
        if (responseCode == HttpURLConnection.HTTP_OK)
        {
            // The body is read line by line and joined without separators, then it must parse as a
            // single JSON object or a JSONException propagates.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ((inputLine = in.readLine()) != null)
            {
                responseFromOtherDC.append(inputLine);
            }
            in.close();
            JSONObject liveFeeds = new JSONObject(responseFromOtherDC.toString());
            resObj = new JSONObject(liveFeeds.toString());
        }
        else
        {
            resObj = handleErrorResponseObj(responseCode, "Response code is " + responseCode + " from other DC", interDCParamsGetter.getDCName(), interDCParamsGetter.getInterDCOperation());
        }
        String logMsg = "Admin Page REST API :: OtherDC call:  timeTaken for " + interDCParamsGetter.getDCName() + " dc : " + (System.currentTimeMillis() - startTime) + " ms";
        LOGGER.log(Level.INFO, logMsg);
        return resObj;
    }

    public JSONObject makeGetCall(String methodType) throws Exception
    {
        return getData(methodType);
    }




    private JSONObject getData(String methodType) throws Exception
    {
        // Returns a copy made by re-parsing the serialized result, for both success and error
        // objects.
        return new JSONObject(getDataFromOtherDC(methodType).toString());
    }

    /**
     * Builds {"response":{"error":{"errorCode","errorMessage","DC","interDCOperation"}}}, keeping
     * the same top-level "response" key that local responses use so clients read both alike.
     */
    public static JSONObject handleErrorResponseObj(int errorCode, String message, String dc, String interDCOperation)
    {
        LOGGER.log(Level.FINE, "Admin Page REST API :: getDataFromOtherDC : {0} interDCOperation, {1} errorCode, {2} dc, {3} message", new Object[] {interDCOperation, errorCode, dc, message} );
        JSONObject errorResponseObj = new JSONObject();
        JSONObject errorDetails = new JSONObject();
        JSONObject errorValuesObj = new JSONObject();
        errorValuesObj.put("errorCode", errorCode);
        errorValuesObj.put("errorMessage", message);
        errorValuesObj.put("DC", dc);
        errorValuesObj.put("interDCOperation", interDCOperation);
        errorDetails.put("error", errorValuesObj);
        errorResponseObj.put("response", errorDetails);
        return errorResponseObj;
    }
}
