/*
 * Authorizes search requests by api_key before they reach the search servlet. doFilter maps the
 * key to its services. isAuthorizationNeeded either flags a lone single-index service for checking
 * or rejects mixes that include a single-index service or discussions. For a flagged service whose
 * per-service switch is on, authorizeSingleIndexService checks that index_key belongs to the
 * service and, unless the call uses an org OAuth token, that the current user may access it. Every
 * refusal writes its error response before throwing, and the chain runs only if the authorized
 * flag was set at the end of the try.
 */
package com.adventnet.zoho.search.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.ArrayList;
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

//Authorization Filter for Search Service
public class AuthorizationFilter implements Filter {
    
    private static final Logger LOGGER = Logger.getLogger(AuthorizationFilter.class.getName());

    @Override
    public void init(FilterConfig fc) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
                         FilterChain chain) throws IOException, ServletException {
        
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // Set only after every check passes; any exception leaves it false, so the chain is
        // skipped.
        boolean authorized = false;
        try {
            LOGGER.log(Level.FINEST, "in AuthorizationFilter ");
            String apiKey = request.getParameter("api_key");
            String storeName = request.getParameter("index_key");
            String callbackDomainUrl = request.getParameter("callback_domain");
            // A null or empty service list makes the get(0) in isAuthorizationNeeded throw, which
            // the Throwable catch logs, and the request stops there.
            ArrayList serviceNames=(ArrayList) (SearchGridUtil.getServicesForKey(apiKey));
            LOGGER.log(Level.FINER, "  in  AuthorizationFilter  : serviceNames involved  : {0}", serviceNames);
            boolean isAuthorizationNeeded = isAuthorizationNeeded(request, response, serviceNames);
            if(isAuthorizationNeeded){
                LOGGER.log(Level.FINEST, " in  AuthorizationFilter : processing for search for single index service ");
                
                if (storeName == null) {
                    LOGGER.log(Level.SEVERE, " in  AuthorizationFilter  : indexkey is null. Not a valid search.   ");
                    // Sends status 500 with code 10701, then throws so that control skips straight
                    // to the Throwable catch.
                    SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, " indexkey is null. Not a valid search. check the parameters", 10701);
                    throw new Exception(" Exception in AuthorizationFilter  : indexkey is null. Not a valid search.  ");
                }
                String serviceName = (String) serviceNames.get(0);
                // The switch key is the service name followed by -authorization-enabled. An unset
                // key counts as enabled, so only an explicit false skips the store and user
                // checks.
                boolean authorizationEnabledService = Boolean.parseBoolean( SearchGridUtil.getConfValue(serviceName + "-authorization-enabled", "true"));
                LOGGER.log(Level.FINER,"  authorizationEnabledService      : "+authorizationEnabledService);
                if(authorizationEnabledService){
                    authorizeSingleIndexService(request,response,serviceName,storeName,callbackDomainUrl);
                }
            }
            authorized = true;


        } catch (SearchException searchException) {
            // A SearchException carries its own code, which is sent with status 500; if sending
            // fails, a plain 500 with the send error's message is used instead.
            LOGGER.log(Level.SEVERE, "Search Exception . error code : {0}, message : {1} ", new Object[]{searchException.getErrorCode(), searchException.getMessage()});
            LOGGER.log(Level.SEVERE, "Search Exception is ", searchException);
            try {
                SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, searchException.getMessage(), searchException.getErrorCode());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error while sending response ", ex);
                response.setContentType("text/plain");
                response.sendError(500, ex.getMessage());
            }
        } catch (Throwable t) {
            // Refusals raised by the helpers below have already written their error before
            // throwing, so this catch only logs.
            LOGGER.log(Level.SEVERE, "Exception thrown in Authorization filter ", t);

        }
        if (authorized) {
            chain.doFilter(request, response);
        }
    }
    
    @Override
    public void destroy() {
    }

    private boolean isAuthorizationNeeded(HttpServletRequest request, HttpServletResponse response,ArrayList serviceNames) throws Exception{
        boolean isAuthorizationNeeded = false;
        String serviceName=(String) serviceNames.get(0);
        boolean isSingleIndexService = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.isSingleindexService));
        // Authorization is needed only when there is exactly one service and it is configured as
        // single-index. For example, a lone service with the flag true returns true, and the same
        // service with the flag false returns false after the loop finds nothing.
        if(serviceNames.size()==1 && isSingleIndexService ){
            isAuthorizationNeeded = true;
        }
        else{
            for(int i=0;i<serviceNames.size();i++){
                String serviceNameLocal=(String) serviceNames.get(i);
                boolean isSingleIndexServiceLocal = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceNameLocal,SearchGridConstants.isSingleindexService));
                // With more than one service, any single-index member or a discussions member
                // makes the combination invalid. The loop stops at the first such service by
                // sending code 10702 and throwing, so a list of discussions and mail is rejected,
                // while two services that are neither single-index give false.
                if((isSingleIndexServiceLocal && serviceNames.size()>1) || (serviceNameLocal.equals("discussions") && serviceNames.size()>1)){
                    String message = "invalid combination of services are involved in apikey. Not a valid search. ";
                    LOGGER.log(Level.SEVERE, " in  AuthorizationFilter  : {0}", message);
                    SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, 10702);
                    throw new Exception(" Exception in  AuthorizationFilter  :  " + message);
                }
            }
        }
        return isAuthorizationNeeded;
    }

    private void authorizeSingleIndexService(HttpServletRequest request, HttpServletResponse response, String serviceName, String storeName,String callbackDomainUrl) throws Exception {
        LOGGER.log(Level.FINER, " in authorize ");
        boolean valid = false;
        SearchAuthorization searchAuthorization = new SearchAuthorization();
        boolean isStoreNameExists = searchAuthorization.isStoreNameInService(storeName, serviceName,callbackDomainUrl);

        // handleAuthorizationException always throws, so the user check below runs only when the
        // store exists.
        if (!isStoreNameExists) {
            String message = "Authorization Failed. storename " + storeName + " is not present in service " + serviceName;
            handleAuthorizationException(request, response, serviceName, message, storeName);
        }
        // For org OAuth token calls the user check is skipped and the store check alone decides.
        if (isStoreNameExists && !SearchGridUtil.isOrgOAuthTokenCase()) {
            // The current user's zuid is sent as text, together with the service and store names,
            // to SearchAuthorization.
            String zuid = "" + IAMUtil.getCurrentUser().getZUID();
            JSONObject fieldsForAuthorization = new JSONObject();
            fieldsForAuthorization.put("service_name", serviceName);
            fieldsForAuthorization.put("store_name", storeName);
            fieldsForAuthorization.put("zuid", zuid);
            valid = searchAuthorization.authorizeUser(serviceName, fieldsForAuthorization,callbackDomainUrl);
            if (!valid) {
                String message = "Authorization Failed. zuid " + zuid + " does not have access to storename " + storeName;
                handleAuthorizationException(request, response, serviceName, message, storeName);
            }
        }
    }

    /**
     * Records the failure through SearchAuthorization, answers 403 with code 10704, and then
     * throws so the caller never runs the chain.
     */
    private void handleAuthorizationException(HttpServletRequest request, HttpServletResponse response, String serviceName, String message, String storeName) throws Exception {
        LOGGER.log(Level.SEVERE, " in  AuthorizationFilter  :  {0}", message);
        SearchAuthorization searchAuthorization = new SearchAuthorization();
        searchAuthorization.addAuthorizationErrorToDB(request, serviceName, message, storeName);
        SearchGridUtil.sendError(request, response, HttpServletResponse.SC_FORBIDDEN, "INVALID_ACCESS.  " + message, 10704);
        throw new Exception(" Exception in  AuthorizationFilter  :  " + message); 
    }
}
