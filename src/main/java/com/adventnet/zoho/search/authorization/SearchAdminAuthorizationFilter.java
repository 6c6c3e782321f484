/*
 * Gates admin pages by role. doFilter passes the request on only when isAuthorizationNeeded
 * returns true. That happens for URIs matching the optional "skip" init parameter, for SearchAdmin
 * or SearchViewer users, and for SearchSupportUser users mapped to at least one service, or to the
 * requested service when one is named. A denial writes an error with code 10001. An exception
 * during the check writes a message chosen by its AdminPageException error code and is rethrown,
 * so doFilter logs it and never calls the chain.
 */
package com.adventnet.zoho.search.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.search.results.AdminPageException;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//This is filter class used to check if the user has privilege to view this page or not.
//If the above condition is satisfied, then the user is allowed to view the page.
//This class helps in scenarios where a non searchAdmin person is accessing the adminpage

public class SearchAdminAuthorizationFilter implements Filter{
	
	private static final Logger LOGGER = Logger.getLogger(SearchAdminAuthorizationFilter.class.getName());
	/**
	 * Static, so the most recent init call sets it for every instance; it stays null when the
	 * parameter is absent or empty, which disables skipping.
	 */
	private static Pattern skipPattern = null;	
	
	public void init(FilterConfig config) throws ServletException {
		String skipstr = config.getInitParameter("skip");
                if(skipstr != null && skipstr.length() != 0)
                {
                	 skipPattern = Pattern.compile(skipstr);
                }
    }
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
			HttpServletRequest httpReq = (HttpServletRequest) request;
	        HttpServletResponse httpRes = (HttpServletResponse) response;			
	        // Starts false so that any exception thrown during the check leaves the chain
	        // uncalled.
	        boolean authorizationNeeded = false;
	        try {			
		    LOGGER.log(Level.FINER,"  in  SearchAdminAuthorizationFilter   : " );
		    
		    // Continue the filter chain only if the user may view the admin page
                    authorizationNeeded = isAuthorizationNeeded(httpReq, httpRes);	
		    // A denial is answered with status 500 and code 10001, not 403.
		    if(!authorizationNeeded){					
					// The user has no access to the admin page
					SearchGridUtil.sendError(httpReq, httpRes, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Something went wrong while checking for user access details. Please contact administrator",10001);		
				}		           
	        	 } catch(Throwable t) {
	               LOGGER.log(Level.SEVERE, "Exception thrown in SearchAdminAuthorizationFilter filter ",t);
		    }
	        // The chain runs outside the try, so exceptions from later filters or the servlet
	        // propagate to the container instead of being logged here.
	        if(authorizationNeeded){
	        	chain.doFilter(request, response);
	        }
		}
	
	public void destroy() {
    }
	
	// This function checks for the permission of the user.
	// if the user is allowed to view the adminpage , return true
	// else return false 	

	private boolean isAuthorizationNeeded(HttpServletRequest httpReq,HttpServletResponse httpRes) throws Exception
	{
		try{
			// URIs matching the configured skip pattern bypass the check
			if (null != skipPattern && skipPattern.matcher(httpReq.getRequestURI()).matches()) {				
		           // Matcher.matches requires the whole request URI to match the pattern, not just
		           // a substring.
		           return true;   
			}
			// checks for super administrator or searchviewer
			if(httpReq.isUserInRole("SearchAdmin") || httpReq.isUserInRole("SearchViewer")){
				return true;
			}
			
			boolean userIsSearchSupportUser = httpReq.isUserInRole("SearchSupportUser");				
			// if user is not a supportuser , then the user should not be allowed in adminpage.
			if(!userIsSearchSupportUser){
				return false;
			}								
			// service name passed in the request, if any
			String serviceInput = httpReq.getParameter("service");		
			// "service" takes precedence; "serviceName" is read only when "service" is absent.
			if(null == serviceInput)
			{							
				serviceInput = httpReq.getParameter("serviceName");
			}					
			String zuid = IAMUtil.getCurrentUser().getZUID() + "";								
			List serviceList = SearchGridUtil.getServicesListForSupportUsersForAccessingAdminPage(zuid);								
			// Example: for a support user mapped to [a, b], no service parameter gives true,
			// service=b gives true, and service=c gives false.
			if(null == serviceInput){
				// we return true, if there are any services under support user which he is allowed to see
				return (serviceList.size()>0);
			}
			else{
				// return true, if the user has access to the service which appeared in url
				return serviceList.contains(serviceInput);
			}								
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE," in  SearchAdminAuthorizationFilter : Exception while checking for user permission details");
			// Only an AdminPageException carries an error code that selects a specific message;
			// any other exception gets the generic text.
			if(ex instanceof AdminPageException)
			{
				int errorCode = ((AdminPageException)ex).getErrorCode();
				String errorMessage = handleErrorMessageForErrorCode(errorCode);
				SearchGridUtil.sendError(httpReq, httpRes, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,errorMessage,10001);					
			}
			else{
				SearchGridUtil.sendError(httpReq, httpRes, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Something went wrong while checking on user access. \n Please contact administrator",10001);					
			}
			// Thrown to trigger exception catch block in doFilter 
			throw (new AdminPageException(" Exception in SearchAdminAuthorizationFilter  : Exception while checking for user permission details."));		
		}				
	}
	
// constructs the error message for errocode passed		
private static String handleErrorMessageForErrorCode(int errorCode){
	// Maps 1003, 1004 and 1005 to specific texts and any other code to a generic one, and always
	// appends the contact suffix; for example, 1004 yields "MYSQL issue occurred while checking
	// for user details.  Please contact administrator".
	String errorMessage = "";
	if(1003 == errorCode)
	{
		errorMessage = "User is not permitted to access admin page.";
	}
	else if(1004 == errorCode){
		errorMessage = "MYSQL issue occurred while checking for user details.";
	}
	else if(1005 == errorCode){
		errorMessage = "Something went wrong while checking for user details.";
	}
	else{
		errorMessage = "Something went wrong.";
		}
	return (errorMessage+"  Please contact administrator");
	}
}
