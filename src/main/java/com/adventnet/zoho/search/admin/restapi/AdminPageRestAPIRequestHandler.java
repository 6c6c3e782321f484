/*
 * Serves admin API actions in the local DC. checkParamsForAction stores the request context in the
 * checker and validates it. handleCall reads that same context back from the checker and
 * dispatches on the action to the data provider, so it depends on checkParamsForAction having run
 * first on the same instance.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.UserObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdminPageRestAPIRequestHandler {


	private AdminPageRestAPIDataProvider dataProvider = new AdminPageRestAPIDataProvider();
	private AdminPageRestAPIRequestParamsChecker parametersChecker = new AdminPageRestAPIRequestParamsChecker();

	/**
	 * The zuid is parsed from userObj.getUserId(), so a non-numeric id throws
	 * NumberFormatException before any validation.
	 */
	public boolean checkParamsForAction(String action, HttpServletRequest request, HttpServletResponse response,UserObject userObj, String methodType, UserObject userObject) throws Exception {
		parametersChecker.initializeParamsChecker(methodType, action, request, response, Long.parseLong(userObj.getUserId()), userObject);
		
		return parametersChecker.isParamsValidForAction();
	}
	
	public void handleCall() throws Exception {
		
		UserObject userObject = parametersChecker.getUserObject();
		HttpServletResponse response = parametersChecker.getResponse();
		HttpServletRequest request = parametersChecker.getRequest();
		String action = parametersChecker.getAction();
		long zuid = parametersChecker.getZuid();

		// isUserSearchAdmin goes straight to the provider without the admin gate. Every other
		// known action first passes AdminPageRestAPICommonMethods.isUserSearchAdmin, and when that
		// returns false this method writes nothing itself.
		switch (action) {
		case "isUserSearchAdmin": {
			dataProvider.checkUserIsSearchAdmin(request, response, action);
			break;
		}
		case "getUserDCAccessDetails": {
			if(AdminPageRestAPICommonMethods.isUserSearchAdmin(userObject, response, action, zuid)) {
				// DC is passed straight from the request; the validator applies no check to it for
				// this action.
				dataProvider.getUserDCAccessDetails(response, action, request.getParameter("DC"));
			}
			break;
		}
		case "getServicesDetails": {
			if(AdminPageRestAPICommonMethods.isUserSearchAdmin(userObject, response, action, zuid)) {
				dataProvider.getServicesDetails(response, action);
			}
			break;
		}
		
		case "getServicesQueueDetails": {
			if(AdminPageRestAPICommonMethods.isUserSearchAdmin(userObject, response, action, zuid)) {
				dataProvider.getServicesQueueDetails(request,response, action);
			}
			break;
		}
		
		case "getServicesQueueCountDetails": {
			if(AdminPageRestAPICommonMethods.isUserSearchAdmin(userObject, response, action, zuid)) {
				dataProvider.getServicesQueueCountDetails(request,response, action);
			}
			break;
		}

		case "getSpecificServiceQueueCountDetails": {
			if(AdminPageRestAPICommonMethods.isUserSearchAdmin(userObject, response, action, zuid)) {
				dataProvider.getSpecificServiceQueueCountDetails(request,response, action);
			}
			break;
		}
		// Validation already rejects unknown actions for GET, so this branch is reached only for
		// other method types.
		default: {
			handleUnKnowActionGiven(response, action);
		}
		}
	}
	
	/**
	 * Writes a JSON error with code 400 and the message Unknown action, tagged with the given
	 * action.
	 */
	private void handleUnKnowActionGiven(HttpServletResponse response,String action) throws Exception {
		JSONObject resObj= AdminPageRestAPICommonMethods.handleErrorResponseObj(400, "Unknown action");
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
	}

}
