/*
 * Serves two admin JSON endpoints for migration insights. getMigrationInsightsDetails checks the
 * type and operation id from the request, then returns either the status-grouped block data from
 * MigrationInsightsCommonUtil or a message under the response key. getMigrationStageDetails
 * returns the stage table that getOperationStages picks for the requested type, and both write
 * their result through AdminPageUtil.
 */
package com.adventnet.zoho.search.admin.insights;

import com.adventnet.zoho.search.admin.AdminPageUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MigrationInsightsRequestHandler {

    private static final Logger LOGGER = Logger.getLogger(MigrationInsightsRequestHandler.class.getName());

    public void getMigrationInsightsDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // These three parameter reads run outside the try. A missing or non-numeric clientType or
        // type, or a missing operationId, therefore throws out of the method instead of producing
        // EXCEPTION_CASE.
        boolean isMainGrid = Integer.parseInt(request.getParameter("clientType")) == MigrationInsightsConstants.MAIN;
        int migrationType = Integer.parseInt(request.getParameter("type"));
        // Keeps the text before the first underscore: "123_abc" gives "123", while "_abc" gives an
        // empty string, which leads to STORE_NAME_PROCESSED.
        String operationId = request.getParameter("operationId").split("_")[0];
        JSONObject responseObj = new JSONObject();
        String responseMessage = null;
        try {
            if (migrationType != 1 && migrationType != 0 && migrationType != 3 && migrationType != 13) {
                responseMessage = MigrationInsightsConstants.INVALID_MIGRATION_TYPE_GIVEN;
            } else if (operationId == null || operationId.isBlank()) {
                responseMessage = MigrationInsightsConstants.STORE_NAME_PROCESSED;
            } else if (MigrationInsightsCommonUtil.isMigrationInsightExist(isMainGrid, operationId)) {
                // On success the grouped data is the whole response, and no response key is added
                // because responseMessage stays null.
                responseObj = MigrationInsightsCommonUtil.groupDataByStatus(isMainGrid, migrationType, operationId);
            } else {
                responseMessage = MigrationInsightsConstants.STORE_NAME_NOT_EXISTS;
            }
        } catch (Exception ex) {
            responseMessage = MigrationInsightsConstants.EXCEPTION_CASE;
            // The log entry carries only the action name, not the caught exception.
            LOGGER.log(Level.SEVERE, "Exception while processing the server request for action :: {0} in MigrationInsightsRequestHandler migration insights ", new Object[]{"getMigrationInsightsDetails"});
        }
        if(responseMessage != null){
            responseObj.put(MigrationInsightsConstants.RESPONSE, responseMessage);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseObj, "getMigrationInsightsDetails");
    }

    public void getMigrationStageDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject responseObj = new JSONObject();
        try {
            // The type is parsed inside the try, so a bad type yields EXCEPTION_CASE here.
            int migrationType = Integer.parseInt(request.getParameter("type"));
            ArrayList<ArrayList<Object>> operationStages = MigrationInsightsRequestHandler.getOperationStages(migrationType);
            if (operationStages == null) {
                responseObj.put(MigrationInsightsConstants.RESPONSE, MigrationInsightsConstants.INVALID_MIGRATION_TYPE_GIVEN);
            } else {
                // org.json turns the nested lists into JSON arrays and the one-entry Map into a
                // JSON object, so clients receive stage descriptions, not codes.
                responseObj.put(MigrationInsightsConstants.RESPONSE, operationStages);
            }
        } catch (Exception ex) {
            responseObj.put(MigrationInsightsConstants.RESPONSE, MigrationInsightsConstants.EXCEPTION_CASE);
            LOGGER.log(Level.SEVERE, "Exception in getMigrationStageDetails", ex);
        }

        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseObj, "getMigrationStageDetails");
    }

    /**
     * Returns the shared constant list itself, so every request gets the same instance. It returns
     * null for any type other than 0, 1, 3 or 13.
     */
    public static ArrayList<ArrayList<Object>> getOperationStages(int migrationType) {
        switch (migrationType) {
            case 0:
                return MigrationInsightsConstants.MERGE_OPERATION_STAGES;
            case 1:
                return MigrationInsightsConstants.OPTIMIZE_OPERATION_STAGES;
            case 3:
                return MigrationInsightsConstants.COPY_OPERATION_STAGES;
            case 13:
                return MigrationInsightsConstants.SPLIT_INDEXES_OPERATION_STAGES;
            default:
                return null;
        }
    }
}
