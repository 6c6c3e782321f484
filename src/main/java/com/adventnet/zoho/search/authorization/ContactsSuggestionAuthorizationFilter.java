/*
 * Authorizes contacts-suggestion requests that name an index_key; requests without one pass
 * straight to the chain. The api_key is mapped to its services and only the first one is used. If
 * that service's authorization switch is on, the store must belong to the service and, except for
 * org OAuth token calls, the current user must be allowed on it. Each refusal sends a 403 with
 * code 10704 and throws, and both catch blocks return without calling the chain.
 */
package com.adventnet.zoho.search.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.search.results.SearchException;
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

public class ContactsSuggestionAuthorizationFilter implements Filter {
    
    private static final Logger LOGGER = Logger.getLogger(ContactsSuggestionAuthorizationFilter.class.getName());
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }
    
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
    
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        try {
            // Without index_key no check runs and the request continues unchanged.
            if (request.getParameter("index_key") != null) {
                String indexKey = request.getParameter("index_key");
                String apiKey = request.getParameter("api_key");
                ArrayList serviceNames = (ArrayList) (SearchGridUtil.getServicesForKey(apiKey));
                // An empty or null service list is refused here with an explicit 403 before get(0)
                // can be reached.
                if (serviceNames == null || serviceNames.isEmpty()) {
                    String message = "Contacts Suggestion Authorization failed. No service found for the given api_key";
                    SearchGridUtil.sendError(request, response, HttpServletResponse.SC_FORBIDDEN, "INVALID_ACCESS. " + message, 10704);
                    throw new Exception(message);
                }
                String serviceName = (String) serviceNames.get(0);
                // An unset per-service key counts as enabled; an explicit false lets the request
                // through with no store or user check.
                boolean authorizationEnabledService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-authorization-enabled", "true"));
                if (authorizationEnabledService) {
                    SearchAuthorization searchAuthorization = new SearchAuthorization();
                    // This two-argument lookup takes no callback domain.
                    if (!searchAuthorization.isStoreNameInService(indexKey, serviceName)) {
                        String message = "Contacts Suggestion Authorization failed. Given storename " + indexKey + " is not present in service " + serviceName;
                        SearchGridUtil.sendError(request, response, HttpServletResponse.SC_FORBIDDEN, "INVALID_ACCESS.  " + message, 10704);
                        throw new Exception(message);
                    }
                    
                    // Org OAuth token calls skip the per-user check.
                    if (!SearchGridUtil.isOrgOAuthTokenCase()) {
                        String zuid = "" + IAMUtil.getCurrentUser().getZUID();
                        JSONObject fieldsForAuthorization = new JSONObject();
                        fieldsForAuthorization.put("service_name", serviceName);
                        fieldsForAuthorization.put("store_name", indexKey);
                        fieldsForAuthorization.put("zuid", zuid);
                        // No callback domain is passed to the user authorization.
                        if(!searchAuthorization.authorizeUser(serviceName, fieldsForAuthorization,null)) {
                            String message = "Contacts Suggestion Authorization failed. zuid " + zuid + " does not have access to storename " + indexKey;
                            SearchGridUtil.sendError(request, response, HttpServletResponse.SC_FORBIDDEN, "INVALID_ACCESS. " + message, 10704);
                            throw new Exception(message);
                        }
                    }
                }
            }
        } catch (SearchException se) {
            // An unknown or missing api_key is refused with the exception's own code.
            LOGGER.log(Level.SEVERE, "Exception thrown in ContactSuggestion Authorization filter: ", se);
            try {
                // Answers with status 500 and the exception's own error code; if even that fails,
                // the failure is only logged.
                SearchGridUtil.sendError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, se.getMessage(), se.getErrorCode());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error while sending response ", ex);
            }
            return;
        } catch (Throwable t) {
            // The explicit refusals above have already written their 403, so this catch only logs
            // and stops the request.
            LOGGER.log(Level.SEVERE, "Exception thrown in ContactSuggestion Authorization filter: ", t);
            return;
        }
        filterChain.doFilter(request, response);
    }
    @Override
    public void destroy() {
    }
}
