/*
 * Gathers the fields of one audited admin action and sends them as an "auditlog" record through
 * the stats client. The constructor reads the global switch is-audit-log-enabled once, and when it
 * is off every other method does nothing. The caller then picks one source. setRequestParams takes
 * values from an HTTP request and also records the acting user, while setOperationParams takes
 * them from a JSON object and records no user. Either one keeps only the parameters that the
 * action's config lists, and setActionStatus followed by pushAuditLog completes the record. Each
 * set call overwrites the shared fields, so one instance holds one action at a time.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.util.AuditLogParamsConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditLogWriter {
    private static final Logger LOGGER = Logger.getLogger(AuditLogWriter.class.getName());

    /**
     * Action key used to look up the audit config; the logged action value is replaced by the
     * configured display name.
     */
    private String action;

    private UserObject userObject;
    private String actionStatus;
    private JSONObject dfsOperationParamsObj;
    private HttpServletRequest request;
    /**
     * Configured meta parameters with their values, pushed as a nested map under metaParams.
     */
    private HashMap<String, String> metaParamsObj;
    /**
     * Configured direct parameters, each of which becomes a top-level key of the pushed record.
     */
    private HashMap<String, String> directLogObj;
    /**
     * Set by either set call from the audit config, and checked before anything is stored or
     * pushed.
     */
    private boolean isAuditLogEnabledForAction;
    private boolean isAuditLogsEnabled;
    /**
     * True for request-based records, which add the user's role and zuid; false for
     * operation-based ones.
     */
    private boolean isUserDataInvolved;


    public AuditLogWriter() {
        // A missing key defaults to "false", so audit logging stays off unless it is configured
        // on.
        boolean isAuditLogEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-audit-log-enabled", "false"));
        if (isAuditLogEnabled) {
            this.isAuditLogsEnabled = true;
        } else {
            this.isAuditLogsEnabled = false;
        }

        LOGGER.log(Level.SEVERE, "Checking whether isAuditLogEnabled is enabled {0} in AuditLogWriter", new Object[]{isAuditLogEnabled});
    }

    /**
     * Call this before setActionStatus and pushAuditLog. The action comes from the request's
     * action parameter, and dfsOperationParamsObj is cleared so that an earlier operation's values
     * are not reused.
     */
    public void setRequestParams(HttpServletRequest request) {
        if (isAuditLogsEnabled) {
            this.isUserDataInvolved = true;
            this.request = request;
            this.action = request.getParameter("action");
            this.dfsOperationParamsObj = null;
            this.isAuditLogEnabledForAction = AuditLogParamsConfigManager.isAuditLogConfiguredForAction(this.action);
            // Must run after isAuditLogEnabledForAction is assigned, because
            // setLogDetailsForServerRequest checks that flag.
            setLogDetailsForServerRequest();
            LOGGER.log(Level.SEVERE, "Checking whether action {0} is enabled for auditLog", new Object[]{action});
        }

    }

    /**
     * Operation-based counterpart of setRequestParams; with no request involved, the pushed record
     * carries no userRole or zuid.
     */
    public void setOperationParams(String action, JSONObject dfsOperationParams) {
        if (isAuditLogsEnabled) {
            this.isUserDataInvolved = false;
            this.action = action;
            this.isAuditLogEnabledForAction = AuditLogParamsConfigManager.isAuditLogConfiguredForAction(this.action);
            this.dfsOperationParamsObj = dfsOperationParams;
            setLogDetailsForServerRequest();
            LOGGER.log(Level.SEVERE, "Checking whether action {0} is enabled for auditLog", new Object[]{action});
        }

    }

    /**
     * A status for an action without audit config is dropped.
     */
    public void setActionStatus(String actionStatus) {
        if (isAuditLogsEnabled) {
            if (isAuditLogEnabledForAction) {
                this.actionStatus = actionStatus;
            }
        }
    }


    /**
     * Loads directParams, metaParams and displayName for the action and fills fresh maps. The maps
     * are assigned to the fields only after the split finishes; on any exception the error is
     * logged and the fields keep their previous values.
     */
    private void setLogDetailsForServerRequest() {

        if (isAuditLogEnabledForAction && isAuditLogsEnabled) {
            try {
                JSONObject configuredAuditLogParams = AuditLogParamsConfigManager.getAuditLogProperties(action);

                JSONArray paramsRequiredForDirectLogs = (JSONArray) configuredAuditLogParams.get("directParams");
                JSONArray paramsRequiredForMetaLogs = (JSONArray) configuredAuditLogParams.get("metaParams");
                String displayName = (String) configuredAuditLogParams.get("displayName");

                HashMap<String, String> metaParamsObj = new HashMap<>();
                HashMap<String, String> directLogObj = new HashMap<>();

                if (isUserDataInvolved)
                    checkAndSeparateLoggerFieldsVsValuesForUserDataCase(paramsRequiredForDirectLogs, directLogObj,
                            displayName, paramsRequiredForMetaLogs, metaParamsObj);
                else
                    checkAndSeparateLoggerFieldsVsValues(paramsRequiredForDirectLogs, directLogObj,
                            displayName, paramsRequiredForMetaLogs, metaParamsObj);

                this.metaParamsObj = metaParamsObj;
                this.directLogObj = directLogObj;

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while executing setLogDetailsForServerRequest method in AuditLogWriter", ex);
            }
        }
    }

    /**
     * For each key of the operation JSON, copies its value into directLogObj if directParams lists
     * the key and into metaParamsObj if metaParams lists it, so a key can land in both. Unlisted
     * keys are dropped, and a listed name absent from the JSON is simply left out of the record.
     */
    private void checkAndSeparateLoggerFieldsVsValues(JSONArray paramsRequiredForDirectLogs, HashMap<String, String> directLogObj, String displayName, JSONArray paramsRequiredForMetaLogs, HashMap<String, String> metaParamsObj) {
        for (String paramName : dfsOperationParamsObj.keySet()) {
            String value = dfsOperationParamsObj.getString(paramName);

            for (int directLogParam = 0; directLogParam < paramsRequiredForDirectLogs.length(); directLogParam++) {
                if (Objects.equals(paramsRequiredForDirectLogs.getString(directLogParam), paramName)) {
                    // The action entry is logged with the configured displayName instead of its
                    // raw value.
                    directLogObj.put(paramName, (paramName.equals("action") ? displayName : value));
                }
            }

            for (int metaLogParam = 0; metaLogParam < paramsRequiredForMetaLogs.length(); metaLogParam++) {
                if (Objects.equals(paramsRequiredForMetaLogs.getString(metaLogParam), paramName)) {
                    metaParamsObj.put(paramName, value);
                }
            }


        }
    }

    /**
     * Does the same split as checkAndSeparateLoggerFieldsVsValues, but over the request's
     * parameter names. getParameter yields only the first value of a multi-valued parameter. This
     * path also builds the user object that pushAuditLog reads for request-based records.
     */
    private void checkAndSeparateLoggerFieldsVsValuesForUserDataCase(JSONArray paramsRequiredForDirectLogs, HashMap<String, String> directLogObj, String displayName, JSONArray paramsRequiredForMetaLogs, HashMap<String, String> metaParamsObj) {
        Map<String, String[]> parameterMap = request.getParameterMap();

        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            String paramName = entry.getKey();

            for (int directLogParam = 0; directLogParam < paramsRequiredForDirectLogs.length(); directLogParam++) {
                if (Objects.equals(paramsRequiredForDirectLogs.getString(directLogParam), paramName)) {
                    directLogObj.put(paramName, (paramName.equals("action") ? displayName : request.getParameter(paramName)));
                }
            }


            for (int metaLogParam = 0; metaLogParam < paramsRequiredForMetaLogs.length(); metaLogParam++) {
                if (Objects.equals(paramsRequiredForMetaLogs.getString(metaLogParam), paramName)) {
                    metaParamsObj.put(paramName, request.getParameter(paramName));
                }
            }
        }
        userObject = getUserObj(request);
    }

    /**
     * With a current IAM user, the id is the ZUID, the mail is the primary email and the role
     * comes from the servlet roles. Without one, all three come from the userId, userRole and
     * userMailId parameters, and the servlet roles are used only when userRole is absent.
     */
    private UserObject getUserObj(HttpServletRequest request) {
        User currentUser = IAMUtil.getCurrentUser();

        String userId;
        String userRole;
        String mailId;
        if (currentUser != null) {
            userId = "" + currentUser.getZUID();
            userRole = getUserRole(request);
            mailId = currentUser.getPrimaryEmail();
        } else {
            userId = request.getParameter("userId");
            if (request.getParameter("userRole") != null) {
                userRole = request.getParameter("userRole");
            } else {
                userRole = getUserRole(request);
            }
            mailId = request.getParameter("userMailId");
        }
        UserObject userObj = new UserObject();
        userObj.setUserRole(userRole);
        userObj.setUserId(userId);
        userObj.setMailId(mailId);
        return userObj;
    }


    /**
     * Checks the roles in a fixed order and returns the first match, so a user holding both
     * SearchSupportUser and SearchAdmin is logged as SearchSupportUser. Returns an empty string
     * when none match.
     */
    private String getUserRole(HttpServletRequest request) {
        String userRole = "";

        if (request.isUserInRole("SearchSupportUser")) {
            userRole = "SearchSupportUser";

        } else if (request.isUserInRole("SearchAdmin")) {
            userRole = "SearchAdmin";

        } else if (request.isUserInRole("SearchTeam")) {
            userRole = "SearchTeam";
        }

        return userRole;
    }

    /**
     * Puts the direct fields at the top level of the record, nests the meta fields under
     * metaParams, and adds the role and zuid for request-based records. The status is whatever
     * setActionStatus stored, or null if it was never called.
     */
    public void pushAuditLog() {
        if (isAuditLogsEnabled) {
            if (isAuditLogEnabledForAction) {
                HashMap auditLogObj = new HashMap();
                try {
                    for (String key : directLogObj.keySet()) {
                        String val = directLogObj.get(key);
                        auditLogObj.put(key, val);
                    }

                    HashMap metaParams = new HashMap();
                    for (String key : metaParamsObj.keySet()) {
                        String val = metaParamsObj.get(key);
                        metaParams.put(key, val);
                    }

                    if (isUserDataInvolved) {
                        // An empty role, meaning no known role matched, is logged as the text
                        // "null".
                        auditLogObj.put("userRole", Objects.equals(userObject.getUserRole(), "") ? "null" : userObject.getUserRole());
                        auditLogObj.put("zuid", userObject.getUserId());
                    }

                    auditLogObj.put("metaParams", metaParams);
                    auditLogObj.put("status", actionStatus);

                    ZSComponent.getStatsClient().log("auditlog", auditLogObj);
                } catch (Exception ex) {
                    // Any failure while building or sending the record is logged here and not
                    // rethrown to the caller.
                    LOGGER.log(Level.SEVERE, "Exception while executing pushAuditLog method in AuditLogWriter", ex);
                }
            }
        }
    }
}
