/*
 * Drives a cross-DC admin request. checkParamsForInterDCAction validates the request and prepares
 * the forwarding parameters. handleInterDCCall then makes the call and writes the JSON reply. Both
 * must run in that order on the same instance, because the response and method type are kept in
 * fields between them.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.UserObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdminPageRestAPIInterDCRequestHandler {
	
	private AdminPageRestAPIInterDCDataProvider interDCDataProvider= new AdminPageRestAPIInterDCDataProvider();
	private AdminPageRestAPIRequestParamsChecker parametersChecker = new AdminPageRestAPIRequestParamsChecker();
	HttpServletRequest request;
	HttpServletResponse response;
	String methodType;
	
	private void setRequestHandlerParams(HttpServletRequest request,HttpServletResponse response,String methodType,String action) throws Exception {
		
		this.methodType=methodType;
		this.request=request;
		this.response=response;
		interDCDataProvider.setInterDCParams(request,action);
	}
	
	/**
	 * Forwarding parameters are prepared before the validity result is returned, so they are set
	 * even when validation fails and an error reply has already been written. userObj supplies the
	 * zuid; userObject is what the checker stores.
	 */
	public boolean checkParamsForInterDCAction(String action, HttpServletRequest request, HttpServletResponse response,UserObject userObj,String methodType, UserObject userObject) throws Exception {
		parametersChecker.initializeParamsChecker(methodType, action, request, response, Long.parseLong(userObj.getUserId()), userObject);
		setRequestHandlerParams(request,response,methodType,action);
		return parametersChecker.isParamsValidForInterDCAction();
	}
	
	public void handleInterDCCall() throws Exception {
		JSONObject resObj= interDCDataProvider.makeGetCall(methodType);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, "interDC");
	}
		
	
}
