/*
 * Admin HTTP endpoints for inverse index migration of one store under one service. The enable and
 * disable actions both go through handleInverseIndexing. That method validates the request, checks
 * that the store indexes the service and that the service is configured, then hands the work to
 * InverseIndexMigrationUtil. Each outcome becomes an InverseIndexMigrationEnum code and is written
 * as JSON. The other endpoints report the migration details, whether an account is scheduled, and
 * the table of status codes.
 */
package com.adventnet.zoho.search.inverseindex;

import com.adventnet.iam.IAMUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdhocAdminOperationsRequestHandler;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil.InverseIndexMigrationEnum;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class InverseIndexHandler extends AdhocAdminOperationsRequestHandler {

    private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());
    private static final String MESSAGE = "msg";
    private static final String RESULT = "result";
    private static final String ENABLE_INVERSE_INDEXING = "enable_inverse_indexing";
    private static final String DISABLE_INVERSE_INDEXING = "disable_inverse_indexing";
    private static final String RESPONSE_CODE = "response_code";
    private static final String RESPONSE_MESSAGE = "response_message";
    private static final String ERROR_LIST = "error_list";

    /**
     * Shares every step with disableInverseIndexing; the only difference is the operation constant
     * passed on.
     */
    public void enableInverseIndexing(HttpServletRequest request, HttpServletResponse response, String action, HashMap auditProp) throws Exception {
        handleInverseIndexing(request, response, action, auditProp, ENABLE_INVERSE_INDEXING);
    }

    public void disableInverseIndexing(HttpServletRequest request, HttpServletResponse response, String action, HashMap auditProp) throws Exception {
        handleInverseIndexing(request, response, action, auditProp, DISABLE_INVERSE_INDEXING);
    }

    /**
     * The response always carries response_code, response_message and error_list, even after an
     * exception. Audit properties are filled only when the parameters were valid.
     */
    public void handleInverseIndexing(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String,Object> auditProp, String enableOrDisable) throws Exception {
        JSONObject result = new JSONObject();
        JSONArray errorList = new JSONArray();
        InverseIndexMigrationEnum resultEnum;
        try {
            if (!isValidParams(request, response)) {
                resultEnum = InverseIndexMigrationEnum.INVALID_PARAMS;
            } else {
                String serviceName = request.getParameter("service");
                String storeName = request.getParameter("storename");
                // The same default reason is used for both enabling and disabling when no reason
                // parameter is sent.
                String reason = (request.getParameter("reason") == null) ? "Reverting account to Main" : request.getParameter("reason");
                String triggeredBy = SearchGridUtil.getEmailPrefix(IAMUtil.getCurrentUser().getPrimaryEmail());
                resultEnum = validateServiceAndStoreName(serviceName, storeName);

                // Only COMMON_CHECKS_PASSED moves on to the migration call; any other validation
                // result is reported as it stands.
                if (resultEnum.getCode() == InverseIndexMigrationEnum.COMMON_CHECKS_PASSED.getCode()) {
                    switch (enableOrDisable) {
                        case ENABLE_INVERSE_INDEXING:
                            errorList = new JSONArray(InverseIndexMigrationUtil.enableInverseIndexing(storeName, serviceName, reason, triggeredBy));
                            // An empty error list from the util means the account was queued; any
                            // entry means it was refused, and the entries are returned to the
                            // caller.
                            if (errorList.isEmpty()) {
                                resultEnum = InverseIndexMigrationEnum.ADDED_TO_INVERSE_MIGRATION;
                            } else {
                                resultEnum = InverseIndexMigrationEnum.COMMON_CHECKS_FAILED;
                            }
                            break;

                        case DISABLE_INVERSE_INDEXING:
                            errorList = new JSONArray(InverseIndexMigrationUtil.disableInverseIndexing(storeName, serviceName, reason, triggeredBy));
                            if (errorList.isEmpty()) {
                                resultEnum = InverseIndexMigrationEnum.ADDED_TO_REVERT_MIGRATION;
                            } else {
                                resultEnum = InverseIndexMigrationEnum.COMMON_CHECKS_FAILED;
                            }
                            break;
                        default:
                            resultEnum = InverseIndexMigrationEnum.INVALID_OPERATION;
                    }
                }
                auditProp.put("service", serviceName);
                auditProp.put("storename", storeName);
                auditProp.put("action", action);
            }
        } catch (Exception e) {
            resultEnum = InverseIndexMigrationEnum.EXCEPTION_OCCURRED;
            LOGGER.log(Level.SEVERE, "An unexpected error occurred while performing Inverse / Revert index operation", e);
        }
        int responseCode = resultEnum.getCode();
        // Uses the raw request parameters, so a missing one appears as "null" in the message, e.g.
        // "... service mail and storename null".
        String resMessage = String.format("%s for the given inputs service %s and storename %s",
                resultEnum.getMessage(), request.getParameter("service"), request.getParameter("storename"));
        result.put(RESPONSE_CODE, responseCode);
        result.put(RESPONSE_MESSAGE, resMessage);
        result.put(ERROR_LIST, errorList);
        LOGGER.log(Level.INFO, resMessage);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, action);
    }


    /**
     * Checks run in order: the store must index the service before the service configuration is
     * consulted. Any exception, such as a failed lookup, returns EXCEPTION_OCCURRED instead of
     * propagating.
     */
    private static InverseIndexMigrationEnum validateServiceAndStoreName(String serviceName, String storeName) {
        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            List<String> servicesList = sgMgmtBean.getServicesForIndexedStoreName(storeName);

            if (!servicesList.contains(serviceName)) {
                return InverseIndexMigrationEnum.INVALID_STORE_NAME;
            }
            if (!IndexConfigManager.getServiceConfigList().contains(serviceName)) {
                return InverseIndexMigrationEnum.SERVICE_NOT_CONFIGURED;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "An unexpected error occurred while performing Inverse / Revert index operation", e);
            return InverseIndexMigrationEnum.EXCEPTION_OCCURRED;
        }
        return InverseIndexMigrationEnum.COMMON_CHECKS_PASSED;
    }


    /**
     * On failure the result field holds an error message instead of the details, and status is
     * FAILURE.
     */
    public void getInverseIndexDetails(HttpServletResponse response, String action) throws Exception {
        JSONObject responseObject = new JSONObject();
        try {
            responseObject.put(RESULT, InverseIndexMigrationUtil.getInverseIndexDetails());
            responseObject.put("status", "SUCCESS");
        } catch (Exception e) {
            String errorMessage = "Exception occurred while getting Inverse index details in InverseIndexHandler";
            responseObject.put("status", "FAILURE");
            responseObject.put(RESULT, errorMessage);
            LOGGER.log(Level.SEVERE, errorMessage, e);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseObject, action);
    }

    public void isAccountAlreadyScheduledForInverseIndex(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject result = new JSONObject();
        String serviceName = request.getParameter("service");
        String storeName = request.getParameter("storename");

        // Invalid input is answered under the msg key with no result field, while the other
        // outcomes fill result.
        if (!isValidParams(request, response)) {
            String msg = String.format("Invalid inputs provided, service: %s, storename: %s while checking account scheduled for Inverse Index in InverseIndexHandler", serviceName, storeName);
            result.put("STATUS", "FAILURE");
            result.put(MESSAGE, msg);
            LOGGER.log(Level.INFO, msg);
        } else {
            try {
                boolean isAlreadyScheduled = InverseIndexMigrationUtil.isAccountScheduledForInverseIndexing(storeName, serviceName);
                result.put("STATUS", "SUCCESS");
                result.put(RESULT, isAlreadyScheduled);
            } catch (Exception e) {
                result.put("STATUS", "FAILURE");
                result.put(RESULT, InverseIndexMigrationEnum.EXCEPTION_OCCURRED.getMessage());
                LOGGER.log(Level.SEVERE, "Exception occurred while checking if account is already scheduled for Inverse Index in InverseIndexHandler", e);
            }
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, action);
    }

    /**
     * Codes from both enums go into one JSON object keyed by the code as a string. If both enums
     * share a code, the INVERSE_INDEX_MIGRATION_STATUS message replaces the earlier one, because
     * it is put second.
     */
    public void getInverseIndexStatusCodes(HttpServletResponse response, String action) throws IOException {
        JSONObject statusCodes = new JSONObject();
        for (InverseIndexMigrationEnum status : InverseIndexMigrationEnum.values()) {
            statusCodes.put(String.valueOf(status.getCode()), status.getMessage());
        }
        for (INVERSE_INDEX_MIGRATION_STATUS status : INVERSE_INDEX_MIGRATION_STATUS.values()) {
            statusCodes.put(String.valueOf(status.getValue()), status.getMessage());
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, statusCodes, action);
    }

}
