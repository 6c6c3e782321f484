/*
 * Entry servlet for the admin REST API, answering GET only. A config switch can block every call
 * with a 403. Otherwise the DC parameter is compared with the configured main-DC marking (default
 * US). A match is served locally by AdminPageRestAPIRequestHandler; any other DC is forwarded
 * through AdminPageRestAPIInterDCRequestHandler. Exceptions from either path are logged and turned
 * into a 500 JSON error.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminPageRestAPIServlet extends HttpServlet{

	private static final Logger LOGGER = Logger.getLogger(AdminPageRestAPIServlet.class.getName());

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
		processRequest("GET", request, response);
	}

	private void processRequest(String methodType, HttpServletRequest  request,  HttpServletResponse response) throws IOException {
		// Read on every request with a default of false; any value other than true, ignoring case,
		// leaves calls enabled.
		boolean isAdminPageRestAPICallsBlocked = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-admin-mobile-api-calls-blocked-from-server", "false"));
		// Computed before the block check, so the DC parameter is read even for blocked requests.
		// With the default marking, DC=US counts as a main-DC call.
		boolean isMainDCCall = request.getParameter("DC").equals(SearchGridUtil.getConfValue("admin-page-rest-api-dc-marking", "US"));
		UserObject userObj = AdminPageRestAPICommonMethods.getUserObject(request);
		if(!isAdminPageRestAPICallsBlocked) {
			LOGGER.log(Level.FINE, "Admin Page REST API :: {0} method, {1} DC", new Object[] { methodType, request.getParameter("DC") });
			try {
				// doGet is the only caller, so methodType is always GET here.
				if(methodType.equals("GET")) {
					if(isMainDCCall) {
						handleAdminMobileGetOperation(request,response,userObj);
					}
					else{
						handleInterDCAdminMobileGetOperation(request,response,userObj);
					}
				}
			}
			catch (Exception ex) {
				AdminPageRestAPICommonMethods.log("Admin Page REST API :: Exception occurred while processing " + methodType + " request in " + AdminPageRestAPIServlet.class.getName()+" , Trace ::: "+ex);
				AdminPageRestAPICommonMethods.handleServerErrorCase(response, 500, "Exception occurred while processing request!");
			}
		}
		else {
			AdminPageRestAPICommonMethods.log("Admin Page REST API calls blocked in servers cannot process the request further!");
			AdminPageRestAPICommonMethods.handleServerErrorCase(response, 403, "Admin Mobile API calls blocked");
		}
	}

	private void handleAdminMobileGetOperation(HttpServletRequest request,HttpServletResponse response,UserObject userObj) throws Exception {
		AdminPageRestAPIRequestHandler requestHandler = new AdminPageRestAPIRequestHandler();
		String action = request.getParameter("action");
		// userObj is passed twice: once as the source of the zuid and once as the object the
		// checker stores.
		if(requestHandler.checkParamsForAction(action, request, response, userObj, "GET",userObj)) {
			requestHandler.handleCall();
		}
	}
	
	private void handleInterDCAdminMobileGetOperation(HttpServletRequest request,HttpServletResponse response,UserObject userObj) throws Exception {
		
		// Forwarding is allowed only when the configured marking is exactly US; a server with any
		// other marking answers 603. On a US server this path is taken for any DC other than US.
		if(SearchGridUtil.getConfValue("admin-page-rest-api-dc-marking", "US").equals("US")) {
			AdminPageRestAPIInterDCRequestHandler interDCRequestHandler= new AdminPageRestAPIInterDCRequestHandler();
			String action = request.getParameter("action");
			if(interDCRequestHandler.checkParamsForInterDCAction(action, request, response, userObj, "GET",userObj)) {
				interDCRequestHandler.handleInterDCCall();
			}
		}
		else {
			AdminPageRestAPICommonMethods.log("Admin Page REST API :: Only US DC has interDC communication access");
			AdminPageRestAPICommonMethods.handleServerErrorCase(response, 603, "Only US DC has interDC communication access");
		}
		
	}
	
}
