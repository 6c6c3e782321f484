/*
 * Adds a user from another data centre to the admin page user table, or adds a data centre entry
 * for them. Each public handler reads its request parameters, runs the shared checks, inserts only
 * when no matching record exists and writes the resulting JSON back. Both private workers resolve
 * the email to a ZUID and treat a non-empty result from checkAndHandleUserOrgId as a failure,
 * returning it as is. Any exception is logged and returned as an error entry holding the exception
 * text rather than thrown.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdminPageNewDCUserAdditionHandler {
	private static final Logger LOGGER = Logger.getLogger(AdminPageNewDCUserAdditionHandler.class.getName());
	
	/**
	 * Key under which every failure message is placed in the returned JSON; successes use the key
	 * success instead.
	 */
	private static String error_Key = "error";
	
	public void addAdminUserInAdminPageUserInfo(HttpServletRequest request,HttpServletResponse response,String action) throws Exception {
		
		String  srcDCEmail = request.getParameter("srcEmail");
		String userRole = request.getParameter("userRole");
		String userDigest = request.getParameter("interDCDigest");
		
		JSONObject resObject = checkAndAddInAdminPageUserInfo(srcDCEmail,userRole,userDigest);
		
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}

	private JSONObject checkAndAddInAdminPageUserInfo(String srcDCEmail,String userRole,String userDigest) throws Exception {
		
		AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean();
		JSONObject resObject = new JSONObject();
		
		try {
			long srcZuid = SearchGridUtil.getZUID(srcDCEmail);
			
			// The reassignment matters because checkAndHandleUserOrgId can return a different
			// object from the one it was given. An empty object means every check passed.
			resObject = checkAndHandleUserOrgId(resObject, userRole, srcZuid);
			if(!resObject.isEmpty()) {return resObject;}
			
			//Checking if available table contains entry corresponding to srcZuid
			int count = adminMgmtBeanObj.checkUserInfo("ZUID", ""+srcZuid);
			
			// A zero count for this ZUID means the user is new. Any other count leaves the table
			// untouched and reports a duplicate.
			if(count == 0) {
				adminMgmtBeanObj.addUserToAdminPageUserInfo(srcZuid,userRole,userDigest);
				resObject.put("success", "User details have been added.");
			}
			else {
				resObject.put(error_Key, "User details have already been added.");
			}
			
			return resObject;
		}
		catch(Exception ex) {
			String trace = "Exception occurred while adding user to AdminPageUserInfo table ::: "+ex;
			LOGGER.log(Level.SEVERE, trace);
			return resObject.put(error_Key, trace);
		}
	}
	
	public void addNewDCEntryInAdminPageDCInfoTable(HttpServletRequest request,HttpServletResponse response,String action) throws Exception {
		
		String  srcDCEmail = request.getParameter("srcEmail");
		String dcName = request.getParameter("dcName");
		String zodoorMail = request.getParameter("zodoorEmail");
		String userRole = request.getParameter("userRole");
		
		JSONObject resObject = checkAndAddToAdminPageDCInfoTable(srcDCEmail,dcName,zodoorMail,userRole);
		
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}

	private JSONObject checkAndAddToAdminPageDCInfoTable(String srcDCEmail,String dcName,String zodoorMail,String userRole) throws Exception {
		
		AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean();
		JSONObject resObject = new JSONObject();
		
		try {
			long srcZuid = SearchGridUtil.getZUID(srcDCEmail);
			
			resObject = checkAndHandleUserOrgId(resObject, userRole, srcZuid);
			if(!resObject.isEmpty()) { return resObject; }
			
			HashMap<String,String> crossDCObject = adminMgmtBeanObj.fetchDCInfoForGivenData(srcZuid,dcName);
			
			// An empty map from fetchDCInfoForGivenData means no row exists for this ZUID and DC
			// name, so one is inserted with a fixed "0" and the zodoor email. Otherwise a
			// duplicate is reported.
			if(crossDCObject.isEmpty()) {
				adminMgmtBeanObj.addDCToAdminPageDCInfo(srcZuid,dcName,"0",zodoorMail);
				resObject.put("success", "User details have been added.");
			}
			else {
				resObject.put(error_Key, "User details have already been added.");
			}
			
			return resObject;
		}
		catch(Exception ex) {
			String trace = "Exception occurred while adding user to AdminPageDCInfo table ::: "+ex;
			LOGGER.log(Level.SEVERE, trace);
			return resObject.put(error_Key, trace);
		}
	}
	
	/**
	 * Runs three checks in order and stops at the first failure: a ZUID of -1 from the email
	 * lookup, then a non-empty result from handleOrgIdCheck, then the role permission. The
	 * returned object replaces resObject, so on success the caller gets whatever handleOrgIdCheck
	 * returned.
	 */
	private JSONObject checkAndHandleUserOrgId(JSONObject resObject, String userRole, long srcZuid) throws Exception {
		//Get user's Org Id
		if(srcZuid == -1) {return resObject.put(error_Key,"Invalid email id given.");}
		
		resObject = AdminPageUtil.handleOrgIdCheck(srcZuid);
		if(!resObject.isEmpty()) {return resObject;}
		
		if(AdminUIActionImpl.isUserHasRolePermission(srcZuid, userRole) == false) {
			return resObject.put(error_Key,"User does not have "+userRole+" role."); 
		}
		
		return resObject;
	}
}
