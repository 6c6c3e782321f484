/*
 * Guards the OCR content fetch endpoint. For services whose "<service>-authorization-enabled"
 * setting is true, which is the default, it first confirms through
 * SearchAuthorization.isStoreNameInService that store_name belongs to service_name. Unless the
 * request uses an org OAuth token, it then builds a validation query from the pkInfo JSON
 * parameter and asks Searcher whether the current user may see those documents. Only when every
 * check passes does the request continue down the chain. Each failure writes a 403 with its own
 * error code and then throws into the shared catch, which logs the failure and sends a 500 only if
 * no response was written yet.
 */
package com.adventnet.zoho.search.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.search.Searcher;
import com.adventnet.zoho.search.ValidationObject;
import com.adventnet.zoho.search.util.OCRUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Authorization filter to check if the logged in user has permission to view
 * all the documents mapped for the given pkInfo list
 *
 */
public class OCRContentAuthorizationFilter implements Filter {
    private static final Logger LOGGER = Logger.getLogger(OCRContentAuthorizationFilter.class.getName());
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRes = (HttpServletResponse) response;
        // Marks that a 403 has already been written, so the catch block does not write a second
        // error over it.
        boolean errorSent = false;
        try {
            String serviceName = httpReq.getParameter("service_name");
            String storeName = httpReq.getParameter("store_name");

            // Services with authorization disabled in the configuration skip the check.
            boolean authorizationEnabledService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-authorization-enabled", "true"));
            // Boolean.parseBoolean treats any value other than "true" (in any case) as false,
            // which disables both checks; a missing key falls back to "true".
            if (authorizationEnabledService) {
                SearchAuthorization searchAuthorization = new SearchAuthorization();
                if (!searchAuthorization.isStoreNameInService(storeName, serviceName)) {
                    String message = "OCR Content fetch API failed. Given storename " + storeName + " is not present in service " + serviceName;
                    SearchGridUtil.sendError(httpReq, httpRes, 403, "INVALID_ACCESS.  " + message, 10704);
                    errorSent = true;
                    // Thrown only to reach the catch block for logging; the response already
                    // carries code 10704.
                    throw new Exception(message);
                }

                // Document validation is skipped for org OAuth token requests.
                if(!SearchGridUtil.isOrgOAuthTokenCase()){
                    String loggedInUserZuid = IAMUtil.getCurrentUser().getZUID() + "";
                    // pkInfo must be a JSON object string; a missing or malformed value makes the
                    // JSONObject constructor throw, which ends in the 500 branch.
                    JSONObject queryObject = OCRUtil.getJSONForValidationCallback(serviceName, storeName, new JSONObject(httpReq.getParameter("pkInfo")));
                    boolean result = new Searcher().isValidResultsAvailable(queryObject, loggedInUserZuid, serviceName, storeName, new ValidationObject());
                    // false if the user has no access to the requested documents.
                    if (!result) {
                        String errorMsg = "Document validation failed for OCR Content API. zuid " + loggedInUserZuid + " does not have access to the requested document in storename " + storeName;
                        SearchGridUtil.sendError(httpReq, httpRes, 403, "INVALID_ACCESS. " + errorMsg, 10708);
                        errorSent = true;
                        throw new Exception(errorMsg);
                    }
                }
            }
            // The chain call sits inside the try, so exceptions from later filters or the servlet
            // are also logged here, and a 500 is sent if the response is still uncommitted.
            chain.doFilter(request, response);
        } catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Exception thrown in OCRContent Authorization filter: ", th);
            // The isCommitted check avoids calling sendError after output has started, which
            // HttpServletResponse rejects with IllegalStateException.
            if (!errorSent && !httpRes.isCommitted()) {
                httpRes.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
    
    
    public void destroy() {
    }
}
