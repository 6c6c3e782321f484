/*
 * Static helpers shared by the admin page REST handlers. They build the caller's identity from
 * request parameters or the current IAM user, and build error JSON in two shapes (a bare "error"
 * object, or one wrapped under "response"). They also build the success payload for the
 * isUserSearchAdmin action and gate calls on the SearchAdmin role. The usual order is
 * getUserObject, then isUserSearchAdmin with the zuid. When that returns false, a 403 JSON body
 * has already been written, so the caller must not write another.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.UserObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdminPage REST API common methods
 */
public class AdminPageRestAPICommonMethods {

    private static final Logger LOGGER = Logger.getLogger(AdminPageRestAPICommonMethods.class.getName());

    /**
     * Client module based common methods
     */
    public static UserObject getUserObject(HttpServletRequest request) {
        return getUserObj(request);
    }

    /**
     * Fills the caller's objects in place with a fixed errorCode of 500. For action
     * "getServicesDetails", errorMessage becomes "Exception occurred while processing
     * getServicesDetails action".
     */
    public static void setErrorResponseObj(JSONObject errorObj, JSONObject errorResponseObj, String action) {
        errorObj.put("errorCode", 500);
        errorObj.put("errorMessage", "Exception occurred while processing " + action + " action");
        errorObj.put("action", action);
        errorResponseObj.put("error", errorObj);
    }

    /**
     * Same shape as setErrorResponseObj, but the code and message come from the caller.
     */
    public static void customErrorResponseObj(JSONObject errorObj, JSONObject errorResponseObj, String action, int errorCode, String errorMessage) {
        errorObj.put("errorCode", errorCode);
        errorObj.put("errorMessage", errorMessage);
        errorObj.put("action", action);
        errorResponseObj.put("error", errorObj);
    }

    /**
     * For each of userId, userRole and mailId, a request parameter wins whenever it is present,
     * even when empty, because only null is tested. Otherwise the value falls back to the IAM user
     * or the servlet roles. currentUser is fetched up front but dereferenced only in the fallback
     * branches.
     */
    private static UserObject getUserObj(HttpServletRequest request) {
        User currentUser = IAMUtil.getCurrentUser();
        String userId;
        if (request.getParameter(AdminPageRestAPIConstants.USER_ID) != null) {
            userId = request.getParameter(AdminPageRestAPIConstants.USER_ID);
        } else {
            // The numeric ZUID is turned into a string by concatenation.
            userId = "" + currentUser.getZUID();
        }

        String userRole;
        if (request.getParameter(AdminPageRestAPIConstants.USER_ROLE) != null) {
            userRole = request.getParameter(AdminPageRestAPIConstants.USER_ROLE);
        } else {
            userRole = "";
            // SearchAdmin is checked first, so a user in both roles gets SearchAdmin. A user in
            // neither role keeps the empty string, which isUserSearchAdmin rejects.
            if (request.isUserInRole("SearchAdmin")) {
                userRole = "SearchAdmin";
            } else if (request.isUserInRole("SearchViewer")) {
                userRole = "SearchViewer";
            }
        }

        String mailId;
        if (request.getParameter(AdminPageRestAPIConstants.IAM_USER_MAIL_ID) != null) {
            mailId = request.getParameter(AdminPageRestAPIConstants.IAM_USER_MAIL_ID);
        } else {
            mailId = currentUser.getPrimaryEmail();
        }

        UserObject userObj = new UserObject();
        userObj.setUserRole(userRole);
        userObj.setUserId(userId);
        userObj.setMailId(mailId);
        return userObj;
    }

    /**
     * Writes {"response":{"error":{"errorCode":...,"errorMessage":...}}}, which has no action
     * field, unlike setErrorResponseObj. The message is also passed as the writer's action
     * argument.
     */
    public static void handleServerErrorCase(HttpServletResponse response, int errorCode, String message) throws IOException {
        JSONObject errorResponseObj = new JSONObject();

        JSONObject errorDetails = new JSONObject();
        JSONObject errorValuesObj = new JSONObject();
        errorValuesObj.put("errorCode", errorCode);
        errorValuesObj.put("errorMessage", message);
        errorDetails.put("error", errorValuesObj);
        errorResponseObj.put("response", errorDetails);

        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorResponseObj, message);
    }

    /**
     * Builds the same nested shape as handleServerErrorCase but returns it instead of writing it.
     */
    public static JSONObject handleErrorResponseObj(int errorCode, String message) {
        JSONObject errorResponseObj = new JSONObject();

        JSONObject errorDetails = new JSONObject();
        JSONObject errorValuesObj = new JSONObject();
        errorValuesObj.put("errorCode", errorCode);
        errorValuesObj.put("errorMessage", message);
        errorDetails.put("error", errorValuesObj);
        errorResponseObj.put("response", errorDetails);

        return errorResponseObj;
    }

    /**
     * Stores isTrue as the string "true" or "false". The same outcomeObj is appended to
     * resultObjValues and set as resultObj, so resultObj ends as
     * {"success":{"resultObj":{"isSearchAdmin":...},"action":...}}.
     */
    public static void isUserSearchAdminResponseObj(JSONObject outcomeObj, JSONObject resultInfoObj, JSONArray resultObjValues, JSONObject resultObj, String action, boolean isTrue) {
        outcomeObj.put(AdminPageRestAPIConstants.IS_SEARCH_ADMIN, "" + isTrue);
        resultObjValues.put(outcomeObj);
        resultInfoObj.put(AdminPageRestAPIConstants.RESULT_OBJ, outcomeObj);
        resultInfoObj.put("action", action);
        resultObj.put(AdminPageRestAPIConstants.SUCCESS, resultInfoObj);
    }

    /**
     * Every message goes out at SEVERE, whatever its nature.
     */
    public static void log(String logMessage) {
        LOGGER.log(Level.SEVERE, logMessage);
    }

    /**
     * AdminPage REST API specific methods for all the client modules
     */
    public static boolean isUserSearchAdmin(UserObject userObj, HttpServletResponse response, String action, long zuid) throws Exception {
        // Returns true only when the role equals "SearchAdmin" exactly (case-sensitive) and
        // checkInAdminPageUserInfo accepts the zuid. The zuid is a separate argument and is not
        // read from userObj. Both failure paths write the same 403 body and return false.
        AdminPageRestAPIUserAccessController userAccessCheckerObj = new AdminPageRestAPIUserAccessController();
        if (userObj.getUserRole().equals("SearchAdmin")) {
            if (userAccessCheckerObj.checkInAdminPageUserInfo(zuid)) {
                return true;
            }
            else {
                handleUnAuthenticatedUsersCalls(response, action, userObj.getUserRole(), zuid);
            }
        } else {
            handleUnAuthenticatedUsersCalls(response, action, userObj.getUserRole(), zuid);
        }
        return false;
    }
    
    /**
     * Logs at FINE only, then writes a 403 body in the handleErrorResponseObj shape with the
     * unauthenticated message.
     */
    private static void handleUnAuthenticatedUsersCalls(HttpServletResponse response, String action, String role, long zuid) throws Exception{
        LOGGER.log(Level.FINE, "Admin Page REST API :: isUserSearchAdmin : {0} action, {1} role, {2} zuid :: Not an SearchAdmin user", new Object[]{action, role, zuid});
        JSONObject resObj = AdminPageRestAPICommonMethods.handleErrorResponseObj(403, AdminPageRestAPIConstants.NOT_AN_SEARCH_ADMIN_REQUEST);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }
    
}
