/*
 * Validates admin API requests before they are served, either locally or after forwarding to
 * another DC. initializeParamsChecker must be called first: it stores the method type, action,
 * request, response, zuid and user object, which both validators and the handlers' getters later
 * read. Each validator writes a 400 JSON error to the stored response before returning false, so
 * callers only need to skip handling on false. Errors take the shape response.error holding
 * errorCode, errorMessage and optional paramsGiven, with response.action added only for inter-DC
 * checks.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdminPageRestAPIRequestParamsChecker {

	private static final Logger LOGGER = Logger.getLogger(AdminPageRestAPIRequestParamsChecker.class.getName());

	//instance variables
	private String methodType;
	private String action;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private UserObject userObject;
	private long zuid;
	
	public void initializeParamsChecker(String methodType, String action, HttpServletRequest request,HttpServletResponse response, long zuid, UserObject userObject) {
		this.action=action;
		this.methodType=methodType;
		this.request=request;
		this.response=response;
		this.zuid=zuid;
		this.userObject=userObject;
	}
	
	/**
	 * queueStage must be exactly the string 1, 2 or 3; a missing value is null and fails every
	 * equals test. For example, queueStage=4 on getServicesQueueCountDetails writes an error whose
	 * paramsGiven is {"queueStage":"4"} and returns false.
	 */
	public boolean isParamsValidForAction() throws Exception {
	

		boolean isValid=true;
		ArrayList<String> paramsRequired = null;
		List<String> servicesList= SearchGridUtil.getIndexingEnabledServices();
		
		// Only GET is examined; for other method types isValid stays true.
		if(methodType.equals("GET")) {
			
			if(action.equals("getServicesDetails") || action.equals("isUserSearchAdmin") || action.equals("getUserDCAccessDetails") || action.equals("getServicesQueueDetails")) {
				isValid= true;
			}
			else if(action.equals("getServicesQueueCountDetails")){
				paramsRequired= new ArrayList<String>(Arrays.asList("queueStage"));
				String queueStageGiven = request.getParameter("queueStage");
				if( !"1".equals(queueStageGiven) && !"2".equals(queueStageGiven) && !"3".equals(queueStageGiven)) {
					handleInvalidRequestResponseCreation(paramsRequired,false,action);
					isValid= false;
				}
			}
			else if(action.equals("getSpecificServiceQueueCountDetails")){
				
				paramsRequired= new ArrayList<String>(Arrays.asList("queueStage","serviceName"));
				String queueStageGiven = request.getParameter("queueStage");
				String serviceNameGiven = request.getParameter("serviceName");
				// Both must hold: a stage of 1 to 3 and a serviceName present in the
				// indexing-enabled services list. The empty branch means valid.
				if(("1".equals(queueStageGiven) || "2".equals(queueStageGiven) || "3".equals(queueStageGiven)) && servicesList.contains(serviceNameGiven)) {
					
				}
				else {
					handleInvalidRequestResponseCreation(paramsRequired,false,action);
					isValid= false;
				}
			}
			else {
				// params is null here, so the error carries no paramsGiven.
				JSONObject errorObj = setInvalidParamsGivenErrorResponseObj(400, "Unknown action passed in request!", null, false, action);
				AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorObj,action);
				isValid=false;
			}
		}
		
		LOGGER.log(Level.FINE, "Admin Page REST API :: isParamsValidForAction : {0} action, {1} zuid {2} isValidParams given", new Object[] {action, zuid, isValid});
		
		return isValid;
	}
	
	
	/**
	 * Writes to the stored response, so initializeParamsChecker must have run; the body always
	 * carries code 400.
	 */
	private void handleInvalidRequestResponseCreation(ArrayList<String> paramsRequired, boolean isInterDCCall, String action) throws IOException {
		JSONObject errorObj = setInvalidParamsGivenErrorResponseObj(400, "Invalid param value passed!", paramsRequired,isInterDCCall,action);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorObj,action);
	}
	
	/**
	 * paramsGiven is added only when params is non-null, and action only when isInterDCCall is
	 * true.
	 */
	private JSONObject setInvalidParamsGivenErrorResponseObj(int errorCode, String message, ArrayList<String> params, boolean isInterDCCall, String action)  {

		JSONObject errorResponseObj= new JSONObject();
		JSONObject errorDetails = new JSONObject();
		JSONObject errorValuesObj = new JSONObject();

		errorValuesObj.put("errorCode", errorCode);
		errorValuesObj.put("errorMessage", message);
		if(params != null) {
			errorValuesObj.put("paramsGiven", getGivenInvalidParamsInRequest(params));
		}
		
		if(isInterDCCall) {
			errorDetails.put("action",action);
		}
		errorDetails.put("error",errorValuesObj);
		errorResponseObj.put("response", errorDetails);
		return errorResponseObj;
	}

	/**
	 * Echoes each listed parameter's raw request value. A missing parameter yields null, and
	 * JSONObject.put with a null value removes the key, so that name is absent from paramsGiven.
	 */
	private JSONObject getGivenInvalidParamsInRequest(ArrayList<String> paramsRequired) {
		
		JSONObject resObj= new JSONObject();

		for(int i=0;i<paramsRequired.size();i++) {
			String param= paramsRequired.get(i);
			String paramsValue= request.getParameter(param);
			resObj.put(param, paramsValue);
		}
		
		return resObj;
	}
	
	/**
	 * The DC parameter must be in the user's stored DC access list before any action is examined;
	 * otherwise a 400 error is written and false returned. The accepted actions differ from the
	 * local list: getUserDCAccessDetails is not accepted here.
	 */
	public boolean isParamsValidForInterDCAction() throws Exception {
		boolean isValid=true;
		List<String> servicesList= SearchGridUtil.getIndexingEnabledServices();
		AdminMgmtBean adminMgmtBeanObj = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
		ArrayList<String> userDCInfoInDB= adminMgmtBeanObj.getDCAccessInfoForUser(zuid);
		ArrayList<String> paramsRequired = null;
		String dc= request.getParameter("DC");
		if(userDCInfoInDB.contains(dc)) {
			if(methodType.equals("GET")) {
				if(action.equals("getServicesDetails") || action.equals("getServicesQueueDetails") || action.equals("isUserSearchAdmin")) {
					isValid= true;
				}
				else if(action.equals("getSpecificServiceQueueCountDetails")){
					String serviceNameGiven = request.getParameter("serviceName");
					String queueStageGiven = request.getParameter("queueStage");
					// DC is listed so that paramsGiven echoes the target DC alongside the other
					// values.
					paramsRequired= new ArrayList<String>(Arrays.asList("queueStage","serviceName","DC"));
					if(("1".equals(queueStageGiven) || "2".equals(queueStageGiven) || "3".equals(queueStageGiven)) && servicesList.contains(serviceNameGiven) && userDCInfoInDB.contains(dc)) {

					}
					else {
						handleInvalidRequestResponseCreation(paramsRequired,true,action);
						isValid= false;
					}
				}
				else if(action.equals("getServicesQueueCountDetails")){
					String queueStageGiven = request.getParameter("queueStage");
					paramsRequired= new ArrayList<String>(Arrays.asList("queueStage","DC"));
					if(("1".equals(queueStageGiven) || "2".equals(queueStageGiven) || "3".equals(queueStageGiven)) && userDCInfoInDB.contains(dc)) {

					}
					else {
						handleInvalidRequestResponseCreation(paramsRequired,true,action);
						isValid= false;
					}
				}
				else {
					JSONObject errorObj = setInvalidParamsGivenErrorResponseObj(400, "Unknown action passed in request!", null, true, action);
					AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorObj,action);
					isValid=false;
				}
			}
		} else {
			// Logs the refused DC at FINE before the error reply is written.
			LOGGER.log(Level.FINE, "Admin Page REST API :: isParamsValidForInterDCAction : {0} action, {1} zuid, {2} isValidParams, {3} dc , {4} message ", 
					new Object[] {action, zuid, isValid,dc, "User does not have access to the given DC!"});
			JSONObject errorObj = setInvalidParamsGivenErrorResponseObj(400, "User does not have access to the given DC!", null, true, action);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorObj,action);
			isValid=false;
		}
		LOGGER.log(Level.FINE, "Admin Page REST API :: isParamsValidForInterDCAction : {0} action, {1} zuid, {2} isValidParams given", new Object[] {action, zuid, isValid});
		
		return isValid;
	}
	

	public String getMethodType() {
		return methodType;
	}

	public String getAction() {
		return action;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public UserObject getUserObject() {
		return userObject;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public long getZuid() {
		return zuid;
	}
}
