/*
 * Screens public search calls before they are processed. The api_key parameter is resolved to its
 * list of services. isAuthorizationNeeded returns true only for a key with exactly one service
 * that is configured as single-index. It rejects keys that mix a single-index service or
 * "discussions" with other services, and otherwise lets the call through unchecked. In the
 * single-index case index_key is required, and if the service has authorization enabled, isPublic
 * asks the service through SearchAuthorization whether that store is public. Each rejection writes
 * an error response and then throws so the catch blocks log it; a SearchException is answered with
 * its own code and message.
 */
package com.adventnet.zoho.search.authorization;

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

// This is filter class intended to capture the searchcall before actual processing starts

public class PublicSearchFilter implements Filter{
	
	private static final Logger LOGGER = Logger.getLogger(PublicSearchFilter.class.getName());
	
	public void init(FilterConfig fc) throws ServletException {
       
    }

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRes = (HttpServletResponse) response;
        try {
        	
    		LOGGER.log(Level.FINER,"  in  PublicSearchFilter   : " );
    		
    		String apiKey =  httpReq.getParameter("api_key");
    		String storeName =  httpReq.getParameter("index_key");
    		String callbackDomainUrl = httpReq.getParameter("callback_domain");
    		
    		// An empty list makes get(0) in isAuthorizationNeeded throw IndexOutOfBoundsException,
    		// which lands in the generic Throwable branch and yields a 500.
    		ArrayList serviceNames = (ArrayList)SearchGridUtil.getServicesForKey(apiKey);
    		LOGGER.log(Level.FINER,"  in  PublicSearchFilter  : serviceNames involved  : {0}" , serviceNames );
    		
    		boolean isAuthorizationNeeded = isAuthorizationNeeded(httpReq,httpRes,serviceNames);
    		
    		if(isAuthorizationNeeded){
    			LOGGER.log(Level.FINER," in  PublicSearchFilter : processing for search for single index service ");
    		
    			 // This check will be used only while processing request for single index search.
    		     if (storeName == null ) {
    			        LOGGER.log(Level.SEVERE," in  PublicSearchFilter  : indexkey is null. Not a valid search.   ");
    	                SearchGridUtil.sendError(httpReq, httpRes, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, " indexkey is null. Not a valid search. check the parameters",10701);
    	                // Thrown after the error is written; the Throwable catch logs it and sends
    	                // a further 500 only if the response is not yet committed.
    	                throw (new Exception(" Exception in PublicSearchFilter  : indexkey is null. Not a valid search.  "));
    	            }
    			 
    			 
    			 // The first entry is the only one here, because isAuthorizationNeeded returns
    			 // true only for a list of size one.
    			 String serviceName = (String)serviceNames.get(0);
      			 boolean authorizationEnabledService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-authorization-enabled", "true"));
      			 LOGGER.log(Level.FINER,"  authorizationEnabledService      : {0}",authorizationEnabledService);
      			 if(authorizationEnabledService){
      				 // isPublic returns normally only when the service reports the store as
      				 // public; otherwise it writes a 403 and throws, so the chain call below is
      				 // skipped.
      				 isPublic(httpReq, httpRes,storeName,serviceName,callbackDomainUrl);
      			 }
      			      			
    		}
    		// Reached without any per-store check for multi-service keys, and for single-index
    		// services whose authorization setting is not "true".
    		chain.doFilter(request, response);
            }
	        catch(SearchException se)
	        {
	    		LOGGER.log(Level.SEVERE,"Search Exception . error code : {0}, message : {1} ", new Object[] {se.getErrorCode(), se.getMessage()});
	    		LOGGER.log(Level.SEVERE,"Search Exception is ", se);
	    		// If writing the structured error fails, a plain-text 500 carrying that failure's
	    		// message is sent instead.
	    		try {
                    SearchGridUtil.sendError(httpReq, httpRes, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, se.getMessage(), se.getErrorCode());
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Error while sending response ", ex);
                    httpRes.setContentType("text/plain");
                    httpRes.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
                }
	    	}
            catch(Throwable t) {
               LOGGER.log(Level.SEVERE, "Exception thrown in PublicSearch filter ",t);
               if (!httpRes.isCommitted()) {
                   httpRes.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
               }
            }
		
	}
	

	
	public void destroy() {
    }
	
	// For multi index services, we need to check the number of services involved and whether a single index service is involved.
	// return true if the filter has to check for authorization, false if it does not.
	
private boolean isAuthorizationNeeded(HttpServletRequest httpReq,HttpServletResponse httpRes,ArrayList serviceNames) throws Exception
{
	 // The index helper config value is parsed with Boolean.parseBoolean, so a missing or
	 // non-"true" value counts as not single-index.
	 String serviceName = (String)serviceNames.get(0);
	 
	 boolean isSingleIndexService = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.isSingleindexService));
	 
	 // if single service setup
	 if(serviceNames.size() == 1 && isSingleIndexService){
		   return true;
	 }
	 // for multiindex service setups
	 else{
		// A single index service or discussions must not be combined with other services in one api key
		 
		 for (int i=0; i<serviceNames.size();i++){
			 
			 // Example: a key mapped to [a, discussions] fails on the second entry with code
			 // 10702. A one-service key whose service is not single-index also reaches this loop,
			 // but both size>1 conditions are false, so it falls through and returns false.
			 String serviceNameLocal = (String)serviceNames.get(i);
			 boolean isSingleIndexServiceLocal = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceNameLocal,SearchGridConstants.isSingleindexService));
			 
			 if((isSingleIndexServiceLocal && serviceNames.size()>1) ||(serviceNameLocal.equals("discussions") && serviceNames.size()>1)){
				 String message = "invalid combination of services are involved in apikey. Not a valid search. ";
				 LOGGER.log(Level.SEVERE," in  PublicSearchFilter  : {0}" , message);
                 SearchGridUtil.sendError(httpReq, httpRes, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message,10702);
                 throw (new Exception(" Exception in  PublicSearchFilter  :  " + message));
			 } 
		  }		 
		 // False tells doFilter to skip the public-store check and pass the call straight down the
		 // chain.
		 return false;
	  }
	}



	private void isPublic(HttpServletRequest httpReq, HttpServletResponse httpRes,String storeName,String serviceName,String callbackDomainUrl) throws Exception {
	    LOGGER.log(Level.FINER," in isPublic  ");
	    String moduleId = httpReq.getParameter("module_id");
	    // module_id is added only when the request carries it; service_name and store_name are
	    // always sent.
	    JSONObject fieldsForAuthorization = new JSONObject();
	    if(moduleId != null)
	    {
	    	fieldsForAuthorization.put("module_id", moduleId);
	    }
	    fieldsForAuthorization.put("service_name", serviceName);
	    fieldsForAuthorization.put("store_name", storeName);
	    
	    SearchAuthorization searchAuthorization = new SearchAuthorization();
	    boolean valid = searchAuthorization.isPublic(serviceName,fieldsForAuthorization,callbackDomainUrl);
            	
        if (!valid) {
        	String message = "Authorization Failed. Data requested from "+ storeName + " is Not Public.";
        	LOGGER.log(Level.SEVERE," in  PublicSearchFilter  : {0}" , message);
        	// The failure is written to the SearchAuthorizationFailed table before the 403 is
        	// sent; addAuthorizationErrorToDB only logs its own storage errors, so a failed write
        	// does not change the response.
        	searchAuthorization.addAuthorizationErrorToDB(httpReq,serviceName,message,storeName);
            SearchGridUtil.sendError(httpReq, httpRes, HttpServletResponse.SC_FORBIDDEN, "INVALID_ACCESS. " + message,10703);                            	
            throw (new Exception(" Exception in  PublicSearchFilter  : " + message));
        }
	}
}
