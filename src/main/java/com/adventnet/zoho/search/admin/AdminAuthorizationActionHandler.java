/*
 * Backs an admin page that manages support-user service roles, API key configurations and per-DC
 * user records, and copies role changes to other data centres over HTTP. Each public handler reads
 * request parameters, works through the management beans obtained from AdminPageUtil, and writes
 * JSON or a plain string back through AdminPageUtil. In the cross-DC flow,
 * manageCrossDCRolesConfig calls addorRmvCrossDCUserRoles. That method changes the local service
 * role and user-info records, then formAndMakeOtherDCCalls sends one signed POST per target DC
 * (formUrl, makeOtherDCCall). writeOtherDcReponseInResObj parses each reply and records the per-DC
 * status through updateStatusToUserInfoInSrcDC. addorRemoveCrossDCUser and
 * fetchServicesFromOtherDC read the same crossDCSuppRoleObj fields that this class sends. The
 * sending and receiving sides share the static status messages, and the sender compares a remote
 * reply to one of them.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminAuthorizationActionHandler {

    private static final Logger LOGGER = Logger.getLogger(AdminAuthorizationActionHandler.class.getName());
    private static String userInfoAddedMsg = "User details have been added."; 
    /**
     * The remote DC's userStatus is compared to this exact text in writeOtherDcReponseInResObj to
     * decide whether the local DC entry is deleted, so the wording must match on every DC.
     */
    private static String userInfoDeletedMsg = "User details have been deleted."; 
    private static String userInfoNotDeletedMsg = "User details not deleted,since user have access to some more services." ; 

    /**
     * Merges the support-user role listing and the admin-page user-info listing into one response,
     * under the keys supportUser and userInfo.
     */
    public void viewSupportUserDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception{

        JSONObject supportRoleInfoObj = AdminPageUtil.getSGMgmtBean().getSearchSupportUserRoleInfo();
        JSONObject userInfoObj = AdminPageUtil.getAdminMgmtBean().fetchAdminPageUserInfo();
        JSONObject resObj = new JSONObject();
        resObj.put("supportUser", supportRoleInfoObj);
        resObj.put("userInfo", userInfoObj);

        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Only callers holding the SearchAdminRoleProvider IAM role get past the gate. Any other
     * caller gets a response keyed by currentDC that holds a refusal message, and no records
     * change.
     */
    public void manageCrossDCRolesConfig(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception{
        JSONObject resObj = new JSONObject();
        String currentDC = request.getParameter("currentDC");
        if (request.isUserInRole("SearchAdminRoleProvider")) {
            String service = request.getParameter("service");
            String opType = request.getParameter("opType"); 
            String srcDCEmail = request.getParameter("srcEmail");
            String userRole = request.getParameter("userRole");
            String otherDCStr = request.getParameter("otherDCRoles"); 
            // otherDCRoles is JSON object text whose keys are target DC names. For an add, each
            // value is the user's email in that DC. For a remove, only the keys are used and the
            // email comes from the stored cross-DC record.
            JSONObject otherDCObj = new JSONObject(otherDCStr);

            // Prefixing "" turns a missing parameter into the text "null", so an absent
            // addOrRmvSrcDC counts as false instead of throwing.
            boolean addOrRemoveInUSDC = ("" + request.getParameter("addOrRmvSrcDC")).equals("1");
            boolean isSupportUser = userRole.equals("SearchSupportUser");
            resObj = addorRmvCrossDCUserRoles(service, opType, addOrRemoveInUSDC, isSupportUser, srcDCEmail, otherDCObj, userRole, currentDC);
        } else {
            resObj.put(currentDC, "User does not have role to add new users.");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Builds a response keyed by DC name. The currentDC entry holds either a message string or a
     * status object with serviceStatus and userStatus, and formAndMakeOtherDCCalls adds one entry
     * for each other DC. The steps run in a fixed order: resolve the ZUID, check the org and the
     * role, change the local service role, add or keep the user-info record and its digest, record
     * the current DC, call the other DCs, and finally drop the user-info record if no DC entries
     * remain.
     */
    public JSONObject addorRmvCrossDCUserRoles(String service, String type, boolean addOrRemoveInSrcDC, boolean isSupportUser, String sourceEmail, JSONObject otherDCObj, String userRole, String currentDC) throws Exception { 
        long srcZuid = SearchGridUtil.getZUID(sourceEmail);
        JSONObject resObject = new JSONObject();
        
        // A ZUID of -1 means the email did not resolve to a user, so nothing is changed.
        if (srcZuid == -1) {
            return resObject.put(currentDC, "Invalid email id.");
        }
        //Check orgID
        resObject = AdminPageUtil.handleOrgIdCheck(srcZuid);
        if (!resObject.isEmpty()) {
            return resObject; 
        }
        //Check roles
        if (!AdminUIActionImpl.isUserHasRolePermission(srcZuid, userRole)) {
            return resObject.put(currentDC, "User does not have " + userRole + " role.");
        }
        // The same srcStatusObj is stored under currentDC, so later userStatus updates in this
        // method still appear in the returned response.
        JSONObject srcStatusObj = new JSONObject(); 

	//Add to or remove from US DC
        if (!(addOrRemoveInSrcDC && isSupportUser)) {
            //Nothing to be done in US DC.
            srcStatusObj.put("serviceStatus", "-");
            resObject.put(currentDC, srcStatusObj);
        } else {
            // The local service change runs first. It runs only for support users when the
            // source-DC flag is set.
            JSONObject responseObj = addOrRemoveSearchSuppUser(sourceEmail, service, type);
            getServiceStatus(responseObj, srcStatusObj); 
            if (responseObj.has("success")) { 
                resObject.put(currentDC, srcStatusObj);
            } else if (responseObj.has("error")) {
                resObject.put(currentDC, srcStatusObj);
                return resObject;
            }
            LOGGER.log(Level.FINEST, "added/removed service role in US DC");
        }

	//Update Userinfo
        AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean(); 
        String digest; 
        // The lookup has three outcomes. A null map falls through to the retry message, an empty
        // map means no user-info record exists yet, and a filled map means the user is already
        // recorded.
        HashMap<String, String> crossDCUserInfo = adminMgmtBeanObj.fetchUserInfoForGivenData("ZUID", "" + srcZuid);
        if (crossDCUserInfo != null) {
            // Removing a user who has no user-info record stops before any other DC is called.
            if (type.equals("remove") && crossDCUserInfo.size() == 0) {
                    return resObject.put(currentDC, "No UserInfo present for this user.");
            } else if (type.equals("add") && crossDCUserInfo.size() == 0) {
                // The digest is built by encrypting the ZUID, the role and the current time in
                // milliseconds joined together; for example, ZUID 12345 with SearchSupportUser
                // gives "12345SearchSupportUser" followed by the millisecond count. Every other DC
                // receives this same digest through formUrl.
                String input = srcZuid + userRole;
                digest = APIKeyUtil.getEncrypted(input + System.currentTimeMillis());
                // If storing the record fails, the error is only logged. The generated digest is
                // still sent to the other DCs, and userStatus stays unset.
                try {
                    adminMgmtBeanObj.addUserToAdminPageUserInfo(srcZuid, userRole, digest);
                    if (addOrRemoveInSrcDC) {
                        updateStatusToUserInfoInSrcDC(type, srcZuid, currentDC, "1", sourceEmail, false); 
                    }
                    srcStatusObj.put("userStatus", userInfoAddedMsg); 
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception occured while adding digest", e);
                }
                LOGGER.log(Level.FINEST, "Digest Generated for new user {0}", new Object[]{srcZuid});
            } else { 
                // On a remove from the source DC, the current DC's entry is deleted only when
                // isAnyServiceExistForUser returns 0 for this ZUID.
                if (type.equals("remove") && addOrRemoveInSrcDC) {
                    int count = adminMgmtBeanObj.isAnyServiceExistForUser(srcZuid);
                    if (count == 0) {
                        adminMgmtBeanObj.deleteDCFromAdminPagDCInfo(srcZuid, currentDC);
                    }
                }
                // When the record already exists, an add reports it as already added and a remove
                // reports it as kept. Steps further down can overwrite this message.
                String msg = type.equals("add") ? "User details have already been added." : userInfoNotDeletedMsg;
                srcStatusObj.put("userStatus", msg); 
                // The stored digest is reused, so repeated adds send the same key to the other
                // DCs, and addToAdminPageUserInfo there treats the repeat as already added.
                digest = crossDCUserInfo.get("digest");
            } 

            // Covers a user whose user-info record exists but whose current-DC entry is missing.
            // After the new-user branch has added the entry, this lookup is no longer empty, so
            // the entry is not added twice.
            if (type.equals("add") && addOrRemoveInSrcDC && adminMgmtBeanObj.fetchDCInfoForGivenData(srcZuid, currentDC).isEmpty()) {
                updateStatusToUserInfoInSrcDC(type, srcZuid, currentDC, "1", sourceEmail, false);
                srcStatusObj.put("userStatus", userInfoAddedMsg);
            }


	    //Add to other DCs
            if (otherDCObj != null) {
                formAndMakeOtherDCCalls(otherDCObj, resObject, service, type, srcZuid, digest, userRole);
            }
          
            // This count is taken after the remote calls, because a successful remote remove may
            // have deleted DC entries. When none are left, the user-info row is dropped. The check
            // runs for adds as well as removes.
            int count = adminMgmtBeanObj.checkDCInfo("ZUID", "" + srcZuid);
            if (count == 0) {
                adminMgmtBeanObj.deleteUserFromAdminPageUserInfo(srcZuid, userRole);
                srcStatusObj.put("userStatus", userInfoDeletedMsg); 
            }
        } else {
            return resObject.put(currentDC, "Exception occured while fetching/generating digest. Please try again");
        }

        return resObject;
    }

    /**
     * For each DC key, this picks the target email: the supplied value for an add, or the stored
     * zodoorEmail for a remove. It then loads the logged-in admin's zodoorEmail and interdcKey for
     * that DC and makes the call. A DC where the admin has no record is marked "Admin not have DC
     * access". A failed call for one DC is only logged and leaves no entry for that DC. An
     * exception outside the inner try ends the loop for the remaining DCs.
     */
    private void formAndMakeOtherDCCalls(JSONObject otherDCObj, JSONObject resObject, String service, String type, long srcZuid, String digest , String userRole) throws Exception {
        try {
            Iterator keys = otherDCObj.keys(); 
            while (keys.hasNext()) {
                String dcName = (String) keys.next();

                HashMap<String, String> userDCInfo = AdminPageUtil.getAdminMgmtBean().getCrossDCUserInfo(srcZuid, dcName);
                // For a remove, the address comes from the user's stored record for that DC.
                // Concatenating with "" turns a missing value into the text "null".
                String email = "" + (type.equals("add") ? otherDCObj.get(dcName) : userDCInfo.get("zodoorEmail"));

                // The credentials sent to the other DC belong to the logged-in admin, not to the
                // user being changed.
                User currentUser = IAMUtil.getCurrentUser();
                long adminZuid = currentUser.getZUID();
                String adminEmail = String.valueOf(currentUser.getPrimaryEmail());

                LOGGER.log(Level.FINEST, "making call to dc: {0}", new Object[]{dcName});
                HashMap<String, String> adminDCinfo = AdminPageUtil.getAdminMgmtBean().getCrossDCUserInfo(adminZuid, dcName);
                if ((adminDCinfo != null) && (adminDCinfo.size() > 0)) {
                    try {
                        String adminZodoorEmail = adminDCinfo.get("zodoorEmail");
                        String adminDigest = adminDCinfo.get("interdcKey");
                        makeOtherDCCall(dcName, email, service, type, srcZuid, digest, userRole, adminDigest, adminZodoorEmail, adminZuid, adminEmail, resObject);
                    } catch (Exception e) {
                        String errorMsg = "Exception occurred while making call to dc: " + dcName;
                        LOGGER.log(Level.SEVERE, errorMsg, e);
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "Admin not have DC access for dc : {0}", new Object[]{dcName});
                    resObject.put(dcName, "Admin not have DC access");
                }
            } 
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while making other DC call", e);
        }
    }

    /**
     * Joins the base URL configured for dcName in crossDCUrlProp, the fixed path that already
     * carries ?action=addOrRmvUserInfoInCrossDc, and a query string. Each query part starts with
     * "&" so it continues after that action. The role details travel as one encoded JSON
     * parameter, crossDCSuppRoleObj, with the keys roleEmail, roleService, opType, srcZuid,
     * srcUserRole and digest.
     */
    private String formUrl(String dcName, String email, String service, String type, long srcZuid,
            String digest, String userRole, String adminDigest, String zodoorEmail, long adminZuid, String adminEmail) throws Exception {
        StringBuilder queryString = new StringBuilder();
        String url = (String) InterDCNavigatorUtil.crossDCUrlProp.get(dcName);
        String api = "/interDC/supportRoleUtil?action=addOrRmvUserInfoInCrossDc";

        JSONObject roleDetails = new JSONObject();
        roleDetails.put("roleEmail", email);
        roleDetails.put("roleService", service);
        roleDetails.put("opType", type);
        roleDetails.put("srcZuid", srcZuid); 
        roleDetails.put("srcUserRole", userRole);
        roleDetails.put("digest", digest);
        queryString.append("&crossDCSuppRoleObj=").append(InterDCNavigatorUtil.encodeValue(roleDetails.toString()));

        // Identifies the caller to the other DC as the admin with a fixed userRole of SearchAdmin,
        // together with the admin's zodoorEmail and interDC digest for that DC.
        queryString.append("&isCrossDC=1&userId=").append(adminZuid).append("&userMailId=").append(InterDCNavigatorUtil.encodeValue(adminEmail)).
                append("&userRole=").append("SearchAdmin")
                .append("&zodoorEmail=").append(zodoorEmail).append("&interDCDigest=")
                .append(adminDigest);
        String urlString = url + api + queryString.toString();
        return urlString;
    }

    /**
     * Opens a POST with connect and read timeouts taken from configuration, defaulting to 3000 and
     * 5000 milliseconds. A non-numeric configured value makes Integer.parseInt throw, and the
     * per-DC catch in formAndMakeOtherDCCalls handles it.
     */
    private void makeOtherDCCall(String dcName, String email, String service, String type, long srcZuid,
            String digest, String userRole, String adminDigest, String zodoorEmail, long adminZuid, 
            String adminEmail, JSONObject resObject) throws Exception {
        String status = "";
        String urlString = formUrl(dcName, email, service, type, srcZuid, digest, userRole, adminDigest, zodoorEmail, adminZuid, adminEmail);

        LOGGER.log(Level.FINEST, "url is  {0}", new Object[]{urlString});
        URL obj = new URL(urlString);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("POST");
        con.setConnectTimeout(Integer.parseInt(SearchGridUtil.getConfValue("adminPage-inter-dc-connection-timeout", "3000")));
        con.setReadTimeout(Integer.parseInt(SearchGridUtil.getConfValue("adminPage-inter-dc-read-timeout", "5000")));

        try {
            // If the DC signature cannot be produced, the failure is logged and the request is
            // sent without the Authorization header.
            con.setRequestProperty("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured setting system Auth ", e);
        }

        writeOtherDcReponseInResObj(con, resObject, type, dcName, status, srcZuid, email); 
    }

    /**
     * Calling getResponseCode is what sends the request. On HTTP 200, the body is read line by
     * line (line breaks are dropped) and parsed as a JSON object that holds either success or
     * error, and that value is stored under dcName. Any other response code stores a message with
     * the code. Local DC records change only when status ends up "1".
     */
    private void writeOtherDcReponseInResObj(HttpURLConnection con, JSONObject resObject, String type, String dcName, String status, long srcZuid, String email) throws Exception {    
        StringBuilder responseFromOtherDC = new StringBuilder();
        int responseCode = con.getResponseCode(); 
        boolean isUserInfoDeletNeeded = false; 

        if (responseCode == HttpURLConnection.HTTP_OK) { 
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)  {
                responseFromOtherDC.append(inputLine);
            }
            in.close();

            JSONObject responseObj = new JSONObject(responseFromOtherDC.toString());
            if (responseObj.has("success")) { 
                // The success value is cast to a JSONObject because the receiving handler wraps
                // its statusObj under success.
                JSONObject getStatusOfUserFromOtherDC = (JSONObject) responseObj.get("success"); 
                // For a remove, the local DC entry is deleted only if the other DC reports that it
                // deleted the user-info record itself.
                if (type.equals("remove") && (getStatusOfUserFromOtherDC.get("userStatus").equals(userInfoDeletedMsg))) {
                    isUserInfoDeletNeeded = true;
                }
                resObject.put(dcName, responseObj.get("success"));
                status = "1";
            } else { 
                resObject.put(dcName, responseObj.get("error"));
                status = "0"; 
            } 
        } else{
            String errMsg = " Exception occured while making other DC call.. DCName : "+ responseCode + " dcName: " + dcName;
            LOGGER.log(Level.SEVERE, errMsg);
            resObject.put(dcName, " Exception occured while making other DC call " + responseCode);
            status = "0"; 
        } 

        if (status.equals("1")) {
            updateStatusToUserInfoInSrcDC(type, srcZuid, dcName, status, email, isUserInfoDeletNeeded);
        }
    }

    /**
     * For an add, a new DC entry is inserted when none exists. An existing entry is updated only
     * on a change from "0" to "1", so an entry already at "1" is left as it is. For a remove, the
     * entry is deleted only when the flag is true. Every caller in this class passes status "1".
     */
    public void updateStatusToUserInfoInSrcDC(String type, long srcZuid, String dcName, String status, String email, boolean isUserInfoDeletNeeded) throws Exception {
        AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean();
        HashMap<String, String> dcInfo = adminMgmtBeanObj.fetchDCInfoForGivenData(srcZuid, dcName); 
        if (type.equals("add")) {
            if ((dcInfo == null) || (dcInfo.size() == 0)) {
                adminMgmtBeanObj.addDCToAdminPageDCInfo(srcZuid, dcName, status, email);
            } else if (dcInfo.get("status").equals("0") && status.equals("1")) { // only update an entry that previously failed and has now succeeded
                adminMgmtBeanObj.updateDCToAdminPageDCInfo(srcZuid, dcName, status, email);
            }
        } else if (isUserInfoDeletNeeded) {
            adminMgmtBeanObj.deleteDCFromAdminPagDCInfo(srcZuid, dcName);
        }
    }

    /**
     * Expects assignRoles to be JSON with the keys roleEmail and rolesService. On success, the
     * short message is replaced by the full support-user role listing, and an error keeps its
     * numeric code. The audit properties are filled whatever the outcome.
     */
    public void addSupportRolesConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception { 
        String assignRoles = request.getParameter("assignRoles");
        JSONObject assignRolesObj = new JSONObject(assignRoles);
        String supportUserEmail = assignRolesObj.get("roleEmail").toString();
        String service = assignRolesObj.getString("rolesService");
        JSONObject suppRoleResObj = addOrRemoveSearchSuppUser(supportUserEmail, service, "add");
        SGMgmtBean sg = AdminPageUtil.getSGMgmtBean();
        if (suppRoleResObj.has("success")) {
            suppRoleResObj = new JSONObject();
            suppRoleResObj.put("success", sg.getSearchSupportUserRoleInfo());
        }
        auditProp.put("serviceName", service);      
        auditProp.put("supportUserEmail", supportUserEmail);
        auditProp.put("tableName", "SearchSupportUserServices");      
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, suppRoleResObj, action);
    }

    /**
     * Returns either a success message or an error code from "1" to "6", which getServiceStatus
     * turns into text. The checks run in order: the user must resolve ("1"). An add is refused for
     * SearchAdmin holders ("2"). Any operation other than remove needs the SearchSupportUser role
     * ("3"). An add needs a valid service ("4"). A remove needs an existing mapping ("5"), and any
     * other removal failure gives "6". An operation that is neither add nor remove, for a support
     * user, returns an empty object.
     */
    private JSONObject addOrRemoveSearchSuppUser(String supportUserMailId, String service, String type) throws Exception {
        JSONObject jsonObj = new JSONObject();
        long zuid = SearchGridUtil.getZUID(supportUserMailId);
        User user = SearchGridUtil.getUser(zuid);
        // Looks up the bean directly by name on the searchdb data source instead of going through
        // AdminPageUtil.
        SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        String docsServicesStr = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
        List docsServicesList = CommonUtils.getAsList(docsServicesStr);
        if (user != null) {
            if (AdminUIActionImpl.isUserHasRolePermission(zuid, "SearchAdmin") && type.equals("add")) {
                jsonObj.put("error", "2"); //User has admin role
            } else if (!AdminUIActionImpl.isUserHasRolePermission(zuid, "SearchSupportUser") && (!type.equals("remove"))) {
                jsonObj.put("error", "3"); //User has no support role
            } else { //1- invalid user, 2- user has admin role,3- user have no support role
                List serviceList = SearchGridUtil.getServices(); 
                if (type.equals("add")) {
                    // A service is rejected if it is in the DOCS_CATEGORY_SERVICES list, or if it
                    // is missing from getServices. "crm" is the exception and is accepted even
                    // when getServices does not list it.
                    if (docsServicesList.contains(service) || (!serviceList.contains(service) && !service.equals("crm"))) { 
                        jsonObj.put("error", "4"); // invalid service
                    } else {
                        // An add that is already mapped still reports success, with "already
                        // configured", so repeated adds cause no error.
                        int count = sgBean.checkIsSearchSupportRoleExist(zuid, new String[]{service}); 
                        if (count == 0) {
                            sgBean.addSearchSupportUserRole(String.valueOf(zuid), service);
                            jsonObj.put("success", "Service  configured.");
                        } else {
                            jsonObj.put("success", "Service is already configured.");
                        }
                    }
                } else if (type.equals("remove")) { 
                    // A remove accepts a comma-separated list, so "a,b" is split into two
                    // services. The bean returns "7" for success and "5" when no mapping exists,
                    // and any other value becomes error "6".
                    String[] servicesArr = service.split(",");
                    String status = sgBean.checkAndRemoveSearchSupportRole(SearchGridUtil.getZUID(supportUserMailId), servicesArr);
                    if (status.equals("7")) {
                        jsonObj.put("success", "Service is removed.");
                    } else if (status.equals("5")) {
                        jsonObj.put("error", "5"); //Service mapping doesn't exists.
                    } else {
                        jsonObj.put("error", "6"); // exception occurs while removing the role
                    }
                }
            }
        } else {
            jsonObj.put("error", "1");
        }
        return jsonObj;
    }

    /**
     * rolesServiceList may name several comma-separated services. As with adds, a success is
     * replaced by the refreshed role listing before it is written.
     */
    public void removeSuppRolesConfig(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        String supportUserEmail = request.getParameter("roleEmail");
        String service = request.getParameter("rolesServiceList");
        JSONObject suppRoleResObj = addOrRemoveSearchSuppUser(supportUserEmail, service, "remove");
        SGMgmtBean sg = AdminPageUtil.getSGMgmtBean();
        if (suppRoleResObj.has("success")) {
            suppRoleResObj = new JSONObject();
            suppRoleResObj.put("success", sg.getSearchSupportUserRoleInfo());
        }
        auditProp.put("serviceName", service);      
        auditProp.put("supportUserEmail", supportUserEmail);
        auditProp.put("tableName", "SearchSupportUserServices");      
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, suppRoleResObj, action);
    }


    /**
     * Returns the current mapping of API key names to their services, with no parameters read.
     */
    public void viewApikeyDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
       JSONObject apiKeyJsonObj = SearchGridUtil.getAPIKeyNamesVsServices();
       AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, apiKeyJsonObj, action);
    }

    /**
     * An API key is accepted only if every listed service is in the DB service list and none of
     * them is docs or wsdocs. A single service is then enough. Several services are allowed only
     * if all are in DOCS_CATEGORY_SERVICES and none repeats. For example, ["x","x"] (both
     * docs-category) gives "duplicate", and a pair with a non-docs-category service gives
     * "invalidCombination". A rejection is written back as that bare string.
     */
    public void addAPIKeyConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        String addApiKey = request.getParameter("addApiKey");
        JSONObject addApiKeyObj = new JSONObject(addApiKey);
        String apiKeyName = addApiKeyObj.getString("apiKeyName");
        String apiKeyServices = addApiKeyObj.getString("apiKeyServices");
        List apiKeyServicesList = CommonUtils.getAsList(apiKeyServices);
        String docsServicesStr = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
        List docsServicesList = CommonUtils.getAsList(docsServicesStr);
        List validServiceList = SearchGridUtil.getServicesFromDB();
        boolean isValid = false; 
        String responseStr = "";
        if (validServiceList.containsAll(apiKeyServicesList) && 
                (!(apiKeyServicesList.contains("docs") || apiKeyServicesList.contains("wsdocs")))) {
            if (apiKeyServicesList.size() == 1) {
                isValid = true;
            } else if ((apiKeyServicesList.size() > 1) && docsServicesList.containsAll(apiKeyServicesList)) {
                Set<String> mySet = new HashSet<>(apiKeyServicesList);
                if (apiKeyServicesList.size() == mySet.size()) {
                    isValid = true;
                } else {
                    responseStr = "duplicate";
                }
            } else {
                responseStr = "invalidCombination";
            }
        } else {
            responseStr = "invalidServiceName";
        }

        if (isValid) {
            // The raw comma-separated string is split again here for the bean call.
            String[] services = apiKeyServices.split(","); 
            AdminPageUtil.getSGMgmtBean().addAPIKeyAndQueryConfig(apiKeyName, services);
            // The latest mapping is read after the insert, so the response includes the new key.
            JSONObject apiKeyInfoObj = SearchGridUtil.getLatestAPIKeyNamesVsServices();
            auditProp.put("serviceName", apiKeyServices);
            auditProp.put("apikeyName", apiKeyName);
            auditProp.put("tableName", "APIKey, APIKeyVsServices");
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, apiKeyInfoObj, action);
        } else {
           AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseStr, action); 
        }
    }

    /**
     * Re-reads the latest mapping of API key names to services and returns it as is.
     */
    public void refreshAPIKey(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject responseJson = SearchGridUtil.getLatestAPIKeyNamesVsServices();
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
    }

    /**
     * This is the receiving side of a cross-DC change, and it reads the crossDCSuppRoleObj fields
     * that formUrl sends. The response is {"success": statusObj} or {"error": ...}, where
     * statusObj carries the serviceStatus and userStatus that the source DC parses.
     */
    public void addorRemoveCrossDCUser(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {

        JSONObject suppRoleResObj = new JSONObject();
        JSONObject statusObj = new JSONObject();
        String assignRoles = request.getParameter("crossDCSuppRoleObj");
        JSONObject assignRolesObj = new JSONObject(assignRoles);
        String supportUserEmail = assignRolesObj.get("roleEmail").toString();
        // Two ZUIDs are in play. currentDCZuid is the email's identity in this DC, while
        // sourceDCZuid comes from the source DC and is the key for the user-info rows written
        // here.
        long currentDCZuid = SearchGridUtil.getZUID(supportUserEmail);
        long sourceDCZuid = Long.parseLong(assignRolesObj.get("srcZuid").toString());
        String service = assignRolesObj.getString("roleService");
        String type = assignRolesObj.getString("opType");
        String userRole = assignRolesObj.getString("srcUserRole");
        String digest = "" + assignRolesObj.getString("digest");
        boolean isAdminRole = userRole.equals("SearchAdmin");
        boolean updateToUserDb = true;
        boolean validRequest = true;

        long zoid = SearchGridUtil.getZOIDForUser(currentDCZuid);
        String orgId = Configuration.getString("zohocorp.org.id");
        // The email's org must equal the configured zohocorp.org.id. Each failed check overwrites
        // "error", so the last failure wins. For example, when zoid is -1 and an org id is
        // configured, the message set here is replaced by the "does not belongs" message, because
        // "-1" differs from that id.
        if (zoid == -1) {
            suppRoleResObj.put("error", "Given email id has no org account.");
            validRequest = false;
        } 
        if (orgId == null) {
            suppRoleResObj.put("error", "Zohocorp orgId is not added in Configuration.properties files."); 
            validRequest = false;
        }
        
        if (orgId != null && !String.valueOf(zoid).equals(orgId)) {
            suppRoleResObj.put("error", "Given email id does not belongs to zohocorp account.");
            validRequest = false;
       }

        if(validRequest) {
            // Support roles get the service change first. For SearchAdmin no service is changed,
            // but the user must hold SearchAdmin in this DC.
            if (!isAdminRole) {
                suppRoleResObj = addOrRemoveSearchSuppUser(supportUserEmail, service, type);
                getServiceStatus(suppRoleResObj, statusObj); 
                auditProp.put("serviceName", service);      
                auditProp.put("tableName", "SearchSupportUserServices");      
            }
            // If the service change failed, only the error status is returned and the user-info
            // table is left untouched.
            if (isAdminRole || suppRoleResObj.has("success")) {
                if (isAdminRole && !(AdminUIActionImpl.isUserHasRolePermission(currentDCZuid, "SearchAdmin"))) { 
                    updateToUserDb = false;
                    statusObj.put("userStatus", "This user has no admin role"); 
                }
                if (updateToUserDb) { 
                    // The service result object is discarded. Its text already sits in statusObj
                    // as serviceStatus, and statusObj becomes the success payload.
                    suppRoleResObj = new JSONObject();
                    if (type.equals("add")) {
                        addToAdminPageUserInfo(statusObj, digest, sourceDCZuid, userRole); 
                    } else {
                        removeFromAdminPageUserInfo(statusObj, currentDCZuid, sourceDCZuid, userRole);
                    }
                    auditProp.put("opType", type);      
                    auditProp.put("EmailId", supportUserEmail);      
                    suppRoleResObj.put("success", statusObj);  
                } else {
                    suppRoleResObj.put("error", statusObj);
                }
            } else {
                suppRoleResObj.put("error", statusObj);
            } 
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, suppRoleResObj, action);
    }

    /**
     * The remaining-service check uses this DC's ZUID, but the row that is deleted is keyed by the
     * source ZUID. The deleted message is what the source DC compares to userInfoDeletedMsg.
     */
    private void removeFromAdminPageUserInfo(JSONObject statusObj, long currentDCZuid, long srcDCZuid, String userRole) throws Exception {
        AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean();
        int count = adminMgmtBeanObj.isAnyServiceExistForUser(currentDCZuid);
        if (count == 0) {
            adminMgmtBeanObj.deleteUserFromAdminPageUserInfo(srcDCZuid, userRole);
            statusObj.put("userStatus", userInfoDeletedMsg); 
        } else {
            statusObj.put("userStatus", userInfoNotDeletedMsg) ; 
        }
    }

    /**
     * Duplicates are detected by digest, stored as INTERDC_KEY. Because the source reuses its
     * stored digest, a repeated add reports "already added" instead of inserting a second row.
     */
    private void addToAdminPageUserInfo(JSONObject statusObj, String digest, long zuid, String userRole) throws Exception {
        AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean();
        int count  = adminMgmtBeanObj.checkUserInfo("INTERDC_KEY", digest);
        if (count == 0) {
            adminMgmtBeanObj.addUserToAdminPageUserInfo(zuid, userRole, digest);
            statusObj.put("userStatus", userInfoAddedMsg);
        } else {
            statusObj.put("userStatus", "User details have already been added.");
        }
    }

    /**
     * Success text is copied over as is. Error codes from addOrRemoveSearchSuppUser are turned
     * into readable serviceStatus text. The separate ifs match distinct codes, so at most one
     * applies, and an unknown code leaves serviceStatus unset.
     */
    private void getServiceStatus(JSONObject suppRoleResObj, JSONObject statusObj) {
        if (suppRoleResObj.has("success")) { 
            statusObj.put("serviceStatus", suppRoleResObj.get("success"));
        } else { 
            String errorStr = ("" + suppRoleResObj.get("error"));
            if (errorStr.equals("4")) {
                statusObj.put("serviceStatus", "Invalid service name"); 
            } if (errorStr.equals("5")) {
                statusObj.put("serviceStatus", "Service not mapped for this email id");
            } if (errorStr.equals("6")) {
                statusObj.put("serviceStatus", "Exception occured while removing role"); 
            } if (errorStr.equals("2")) {
                statusObj.put("serviceStatus", "Email id has admin role");
            } if (errorStr.equals("3")) {
                statusObj.put("serviceStatus", "Email id has no support role");
            } if (errorStr.equals("1")) {
                statusObj.put("serviceStatus", "Invalid email id"); 
            }
        }
    }

    /**
     * Trims the email before resolving it. Writes "-1" for an unknown email, and otherwise the DC
     * info string from the bean, as a plain string response.
     */
    public void fetchAllowedDCForGivenEmail(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        String email = request.getParameter("srcEmail");    
        long zuid = SearchGridUtil.getZUID(email.trim());
        String result = (zuid != -1) ? AdminPageUtil.getAdminMgmtBean().getDCInfo(zuid) : "-1";
        AdminPageUtil.writeToStreamAndSetHeadersForString(response,result);
    }

    /**
     * Lists the user's services for each DC in the user's DC info. The local DC is read from the
     * bean. Every other DC is asked through a signed POST with action fetchServicesFromOtherDC,
     * using the admin's credentials and the user's zodoorEmail for that DC. A missing admin or
     * user record for a DC gives a message instead. Users without the SearchSupportUser role get
     * an empty array for every DC.
     */
    public void fetchDCInfoForGivenZUID(HttpServletRequest request , HttpServletResponse response, String action, HashMap<String, String> auditProp)throws Exception {

        long suppUserZuid = Long.parseLong("" + request.getParameter("zuid"));
        String sourceDC = request.getParameter("currentDC");
        JSONObject dcStatusObj = AdminPageUtil.getAdminMgmtBean().fetchDCInfo(suppUserZuid);
        JSONObject resObj = new JSONObject();
        Set<String> configuredDCList = dcStatusObj.keySet();

        AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean();
        User currentUser = IAMUtil.getCurrentUser();
        long adminZuid = currentUser.getZUID();
        String adminEmail = String.valueOf(currentUser.getPrimaryEmail());
        if (AdminUIActionImpl.isUserHasRolePermission(suppUserZuid, "SearchSupportUser")) {
            for (String dcName : configuredDCList) {
                if (!dcName.equals(sourceDC)) { 
                    HashMap<String, String> adminUserObj = adminMgmtBeanObj.getCrossDCUserInfo(adminZuid, dcName);
                    if ((adminUserObj == null) || (adminUserObj.size() == 0)) {
                        LOGGER.log(Level.SEVERE, "Admin not have DC access for dc : {0}", new Object[]{dcName});
                        resObj.put(dcName, "Admin not have DC access");
                        continue;
                    }
                    String adminZodoorEmail = adminUserObj.get("zodoorEmail");
                    String adminDigest = adminUserObj.get("interdcKey");

                    HashMap<String, String> suppUserObj = adminMgmtBeanObj.getCrossDCUserInfo(suppUserZuid, dcName);
                    if ((suppUserObj == null) || (suppUserObj.size() == 0)) {
                        LOGGER.log(Level.SEVERE, "User not have DC access for dc : {0}", new Object[]{dcName});
                        resObj.put(dcName, "User not have DC access");
                        continue;
                    }
                    String suppUserZodoorEmail = suppUserObj.get("zodoorEmail"); 
                    // The request has the same shape as formUrl, but roleDetails carries only
                    // roleEmail and srcZuid.
                    String url = (String) InterDCNavigatorUtil.crossDCUrlProp.get(dcName);
                    String api = "/interDC/supportRoleUtil?action=fetchServicesFromOtherDC";
                    JSONObject roleDetails = new JSONObject();
                    roleDetails.put("roleEmail", suppUserZodoorEmail);
                    roleDetails.put("srcZuid", suppUserZuid); 

                    StringBuilder queryString = new StringBuilder();
                    queryString.append("&crossDCSuppRoleObj=").append(InterDCNavigatorUtil.encodeValue(roleDetails.toString()));
                    queryString.append("&isCrossDC=1&userId=").append(adminZuid).append("&userMailId=").append(InterDCNavigatorUtil.encodeValue(adminEmail)).
                            append("&userRole=").append("SearchAdmin").append("&zodoorEmail=").append(adminZodoorEmail).append("&interDCDigest=").
                            append(adminDigest);
                    String urlString = url + api + queryString.toString();

                    LOGGER.log(Level.FINEST, "url is  {0}", new Object[]{urlString});
                    URL obj = new URL(urlString);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("POST");
                    con.setConnectTimeout(Integer.parseInt(SearchGridUtil.getConfValue("adminPage-inter-dc-connection-timeout", "3000")));
                    con.setReadTimeout(Integer.parseInt(SearchGridUtil.getConfValue("adminPage-inter-dc-read-timeout", "5000")));

                    try {
                        con.setRequestProperty("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occured setting system Auth ", e);
                    }

                    StringBuilder responseFromOtherDC = new StringBuilder();
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) { // success
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            responseFromOtherDC.append(inputLine);
                        }
                        in.close();

                        // A 200 body is expected to be a JSON array of service names, and it is
                        // stored under dcName.
                        JSONArray serviceList = new JSONArray(responseFromOtherDC.toString());
                        resObj.put(dcName, serviceList);

                    } else{
                        String errMsg = " Exception occured while making other DC call.. DCName : "+ responseCode + " dcName: " + dcName;
                        resObj.put(dcName, errMsg);
                        LOGGER.log(Level.SEVERE, errMsg);
                    }
                } else {
                    ArrayList serviceList = AdminPageUtil.getAdminMgmtBean().getServiceListForGivenZuid(suppUserZuid);
                    resObj.put(dcName, serviceList);
                }
            }
        } else {
            // One JSONArray instance is shared by every DC entry, since it stays empty.
            JSONArray serviceList = new JSONArray(); 
            for (String dcName : configuredDCList) {
                resObj.put(dcName, serviceList);
            }
        } 

        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Receiving side of fetchDCInfoForGivenZUID. It resolves roleEmail to this DC's ZUID and
     * returns that user's service list, and srcZuid is not read.
     */
    public void fetchServicesFromOtherDC(HttpServletRequest request , HttpServletResponse response, String action, HashMap<String, String> auditProp)throws Exception {
        String assignRoles = request.getParameter("crossDCSuppRoleObj");
        JSONObject assignRolesObj = new JSONObject(assignRoles);
        String supportUserEmail = assignRolesObj.get("roleEmail").toString();
        long supportUserZuid = SearchGridUtil.getZUID(supportUserEmail);
        ArrayList serviceList = AdminPageUtil.getAdminMgmtBean().getServiceListForGivenZuid(supportUserZuid);   
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, serviceList, action);
    }

    /**
     * Changes one admin-page table entry directly, chosen by OpType 1 to 6: add or remove user
     * info, add or remove a DC entry, add or remove a service. It needs the
     * SearchAdminRoleProvider role. Failed validation or a missing role throws inside the try and
     * is written as an error that contains the exception text. An OpType outside 1 to 6, including
     * a missing one read as -1, matches no case and returns an empty object.
     */
    public void addOrRmvUserInAdminPageTables(HttpServletRequest request, HttpServletResponse response,HashMap auditProp)throws Exception {
        AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean();
        String userRole = request.getParameter("userRole");
        String userDigest = request.getParameter("interDCDigest");
        // A missing zuid becomes -1, which fails validation for OpTypes 1 to 4.
        long zuid = request.getParameter("zuid")!=null ? Long.parseLong(request.getParameter("zuid")) : -1;
        int operationType = request.getParameter("OpType")!=null ? Integer.parseInt(request.getParameter("OpType")) : -1;
        String dcName = request.getParameter("dcName");
        String zodoorMail = request.getParameter("zodoorEmail");
        String service = request.getParameter("serviceName");
        JSONObject resObject = new JSONObject();
        try {
            if (request.isUserInRole("SearchAdminRoleProvider")) {
                switch(operationType){
                    case 1: //Add userinfo
                        if((zuid != -1) && (userRole!=null && !userRole.trim().isEmpty()) && (userDigest!=null && !userDigest.trim().isEmpty())) {
                            adminMgmtBeanObj.addUserToAdminPageUserInfo(zuid,userRole,userDigest);
                            resObject.put("success","User details have been added.");
                        }else{
                            throw new Exception("Invalid parameters passed for adding user to AdminPageUserInfo table.");
                        }
                        break;
                    case 2: //remove userinfo
                        if((zuid != -1) && (userRole!=null && !userRole.trim().isEmpty())) {
                            adminMgmtBeanObj.deleteUserFromAdminPageUserInfo(zuid,userRole);
                            resObject.put("success","User details removed successfully.");
                        } else{
                            throw new Exception("Invalid parameters passed for removing user from AdminPageUserInfo table.");
                        } 
                        break;
                    case 3: //Add zodoor entry
                        if((zuid != -1) && (dcName!=null && !dcName.trim().isEmpty()) && (zodoorMail!=null && !zodoorMail.trim().isEmpty())) {
                            // DC entries added this way are always stored with status "1".
                            adminMgmtBeanObj.addDCToAdminPageDCInfo(zuid,dcName,"1",zodoorMail);
                            resObject.put("success","DC entry added successfully.");
                        } else {
                            throw new Exception("Invalid parameters passed for adding DC to AdminPageDCInfo table.");
                        }
                        break;
                    case 4: // Remove zodoor entry
                        if((zuid != -1) && (dcName!=null && !dcName.trim().isEmpty())) {
                            adminMgmtBeanObj.deleteDCFromAdminPagDCInfo(zuid,dcName);
                            resObject.put("success","DC entry removed successfully.");
                        } else {
                            throw new Exception("Invalid parameters passed for removing DC from AdminPageDCInfo table.");
                        }
                        break;
                    case 5: //Add service
                        if((zodoorMail!=null && !zodoorMail.trim().isEmpty()) && (service!=null && !service.trim().isEmpty())) {
                            // OpTypes 5 and 6 return addOrRemoveSearchSuppUser's result with its
                            // raw numeric error codes, without turning them into text.
                            resObject = addOrRemoveSearchSuppUser(zodoorMail, service,"add");
                        } else {
                            throw new Exception("Invalid parameters passed for adding service to SearchSupportUserServices table.");
                        }
                        break;
                    case 6: //remove service
                        if((zodoorMail!=null && !zodoorMail.trim().isEmpty()) && (service!=null && !service.trim().isEmpty())) {
                            resObject = addOrRemoveSearchSuppUser(zodoorMail, service,"remove");    
                        } else {
                            throw new Exception("Invalid parameters passed for removing service from SearchSupportUserServices table.");
                        }
                        break;
                }
            } else {
                throw new Exception("User does not have Role provider IAM role.");
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while performing operation",e);
            resObject.put("error","Exception occurred while performing operation : " + e);
        }
        // The audit properties are recorded after the try, so failed and refused operations are
        // audited as well.
        auditProp.put("OpType",operationType);
        auditProp.put("service Name",service);
        auditProp.put("email",zodoorMail);
        auditProp.put("DC_NAME",dcName);
        auditProp.put("ZUID",zuid);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, "addOrRmvUserInAdminPageTables");
    }
}
