/*
 * Collects the parameters for forwarding an admin request to another DC and builds the full
 * endpoint URL for it. setParamsForInterDCCall does three things in order. It reads DC, action,
 * serviceName and queueStage from the request into fields. It fills the caller's identity from the
 * current user and the stored cross-DC record for that DC. It then joins the target DC's base URL,
 * this request's URI, an action-specific query and the common identity parameters. The order
 * matters because the endpoint builder reads dc, queueStage and serviceName set by the earlier
 * steps. getGetFullEndPoint returns null until setParamsForInterDCCall has run.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.InterDCNavigatorUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AdminPageRestAPIInterDCParamsGetter {

	private static final Logger LOGGER = Logger.getLogger(AdminPageRestAPIInterDCParamsGetter.class.getName());
	
	/**
	 * Request parameter names, read in this order by setParamsForInterDCCall; each is handed to
	 * mapParamsWithValues, which decides whether to keep it.
	 */
	ArrayList<String> crossDCCallsParams= new ArrayList<String>(Arrays.asList("DC","action","serviceName","queueStage"));
	
	//interDC call params
	private String userMailId;
	private String userId;
	private String zodoorEmailId;
	private String userRole;
	private String interDCDigest;
	private String dc;
	private String action;
	private String queueStage;
	private String serviceName;
	private String getFullEndPoint;

	
	/**
	 * The action argument, not the request's own action parameter, decides which optional values
	 * are kept and which query shape is built. The base URL is looked up in crossDCUrlProp by the
	 * dc read in the loop, so the loop must finish before that lookup.
	 */
	public void setParamsForInterDCCall(HttpServletRequest request,String action) throws Exception {

		for(int i=0;i<crossDCCallsParams.size();i++){		
			String paramName= crossDCCallsParams.get(i);
			String paramValue= request.getParameter(paramName);
			mapParamsWithValues(paramName,paramValue,action);
		}
		setUserInterDCParamsValuesFromDB();
		setAPIForInterDCOperation(action, (String) InterDCNavigatorUtil.crossDCUrlProp.get(dc), request.getRequestURI());
		
		LOGGER.log(Level.FINE,"Admin Page REST API :: setParamsForInterDCCall :: {0} Server URL, {1} URI, {2} interDCOperation",new Object[] {InterDCNavigatorUtil.crossDCUrlProp.get(dc), request.getRequestURI(), action});
		
	}

	
	/**
	 * queueStage is kept only for the two queue-count actions, and serviceName only for
	 * getSpecificServiceQueueCountDetails; for other actions those fields keep their current
	 * value, null on a fresh instance.
	 */
	private void mapParamsWithValues(String paramName,String paramValue,String action) {
		
		if(paramName.equals("DC")){
			this.dc=paramValue;
		}
		else if(paramName.equals("action")){
			this.action=paramValue;
		}
		else if(paramName.equals("queueStage")){
			if(action.equals("getSpecificServiceQueueCountDetails") || action.equals("getServicesQueueCountDetails")){
				this.queueStage=paramValue;	
			}
		}
		else if(paramName.equals("serviceName") && action.equals("getSpecificServiceQueueCountDetails")){
			this.serviceName=paramValue;
		}
		
	}
	
	
	/**
	 * Identity fields are set only when the stored record for this zuid and dc is non-null and
	 * non-empty; otherwise they keep their current values. Only the email is URL-encoded here.
	 */
	private void setUserInterDCParamsValuesFromDB() throws Exception {
		
		User currentUser = IAMUtil.getCurrentUser();
		String zuid= ""+currentUser.getZUID();
		String email= ""+currentUser.getPrimaryEmail();
	
		AdminMgmtBean AdminMgmtBeanObj = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
		HashMap<String, String> dcinfo = AdminMgmtBeanObj.getUserOtherDCInfo(Long.parseLong(zuid), dc);
		if (dcinfo != null && dcinfo.size() > 0) {
			userId= zuid;
			userMailId= encodeValue(email);
			userRole= "SearchAdmin";
			zodoorEmailId= dcinfo.get("zodoorEmail");
			interDCDigest= dcinfo.get("interDCDigest");
		}
		
	}
	
	private void setAPIForInterDCOperation(String action, String serverEndPoint, String url) {

		String api= getInterDCOperationSpecificApi(action,serverEndPoint,url);
		// Appended after the action-specific query, which already holds the ?, so it starts with
		// &.
		String otherCommonParams= "&userId="+userId+"&userMailId="+userMailId+"&userRole="+userRole+"&zodoorEmail="+zodoorEmailId+"&interDCDigest="+interDCDigest;
		getFullEndPoint= api+otherCommonParams;
	}
	
	/**
	 * Joins base URL, URI and query. For example, getSpecificServiceQueueCountDetails with
	 * queueStage 2, serviceName mail and dc EU gives
	 * base+uri+?action=getSpecificServiceQueueCountDetails&queueStage=2&serviceName=mail&DC=EU.
	 * Any action other than the two queue-count ones gets only action and DC.
	 */
	private String getInterDCOperationSpecificApi(String action,String serverEndPoint, String url) {
		
		if(action.equals("getServicesQueueCountDetails")){
			serverEndPoint= serverEndPoint+url+"?action="+action+"&queueStage="+queueStage+"&DC="+dc;
		}
		else if(action.equals("getSpecificServiceQueueCountDetails")){
			serverEndPoint= serverEndPoint+url+"?action="+action+"&queueStage="+queueStage+"&serviceName="+serviceName+"&DC="+dc;
		}
		else{
			serverEndPoint= serverEndPoint+url+"?action="+action+"&DC="+dc;
		}
		
		return serverEndPoint;
	}


	public String getDCName() {
		return this.dc;
	}
	
	public String getInterDCOperation(){
		return this.action;
	}
	
	public String getGetFullEndPoint() {
		return getFullEndPoint;
	}


	/**
	 * Uses form encoding with UTF-8, so a space becomes + and @ becomes %40.
	 */
	private static String encodeValue(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
	}
	
}
