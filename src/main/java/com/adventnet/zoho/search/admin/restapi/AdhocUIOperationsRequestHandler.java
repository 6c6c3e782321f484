/*
 * Handles admin requests that add, edit, remove and list CSP configuration rows. Each public
 * handler first calls the inherited isValidParams and returns without further work when it fails.
 * It then reads request parameters, looks up the AdminMgmtBean registered under "AdminMgmtBean"
 * for "searchdb", delegates to it, and records the parameters in the caller's auditProp map.
 * Results are written to the response as plain text or JSON. On an exception, a fixed message is
 * written and the exception is handed to sendError. Both getCSPConfigurations overloads share
 * getCSPConfigurationFromDB.
 */
package com.adventnet.zoho.search.admin.restapi;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdhocAdminOperationsRequestHandler;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Provides supporting methods for Adhoc Admin operations.
 */
public class AdhocUIOperationsRequestHandler extends AdhocAdminOperationsRequestHandler{
    
    /**
     * Used only by the request-only getCSPConfigurations overload, which has no response to report
     * errors on.
     */
    private static final Logger LOGGER = Logger.getLogger(AdhocUIOperationsRequestHandler.class.getName());
    
    public AdhocUIOperationsRequestHandler() {
        super();
    }    
    
     /**
      * Passes directiveName, source and isEditable to the bean as raw strings, with no parsing
      * here. The text written back depends only on the boolean the bean returns.
      */
     public void addToCSPConfigurationDB(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        if (!isValidParams(request, response)) {
            return;
        }
        String resultMsg = null;
        try {
            String directiveName = request.getParameter("directiveName");
            String source = request.getParameter("source");
            String isEditable = request.getParameter("isEditable");

            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
            boolean isAdded = adminMgmtBean.addToCSPConfigurationDB(directiveName, source, isEditable);

            // The audit entries are added only after the bean call returns normally, so a failed
            // lookup or insert leaves auditProp without these keys.
            auditProp.put("directiveName", directiveName);
            auditProp.put("source", source);
            auditProp.put("isEditable", isEditable);

            if (isAdded) {
                resultMsg = "Data added Successfully in CSPConfiguration table";
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultMsg);
            } else {
                resultMsg = "Data not added in CSPConfiguration table";
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultMsg);
            }

        } catch (Exception ex) {
            // The fixed message is written before sendError receives the exception, so both reach
            // the same response in that order.
            resultMsg = "Exception while adding in CSPConfiguration table";
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultMsg);
            sendError(ex, "Exception in addToCSPConfigurationDB ", response);
        }
    }
    
     /**
      * Unlike the add handler, the id stays a string and the bean's own returned message is
      * written back unchanged.
      */
     public void alterCSPConfigurationForID(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        if (!isValidParams(request, response)) {
            return;
        }
        String resultMsg = null;
        try {
            String id = request.getParameter("id");
            String directiveName = request.getParameter("directiveName");
            String source = request.getParameter("source");

            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
            resultMsg = adminMgmtBean.alterCSPConfigurationForID(id, directiveName, source);

            auditProp.put("directiveName", directiveName);
            auditProp.put("source", source);
            auditProp.put("id", id);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultMsg);

        } catch (Exception ex) {
            resultMsg = "Exception while editing in CSPConfiguration table";
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultMsg);
            sendError(ex, "Exception in alterCSPConfigurationForID ", response);
        }
    }
     
      public void deleteFromCSPConfigurationDBForId(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        if (!isValidParams(request, response)) {
            return;
        }
        String resultMsg = null;
        try {
            // Long.parseLong throws NumberFormatException for a missing or non-numeric id. The
            // catch below handles it, so the bean is never called in that case.
            long id = Long.parseLong(request.getParameter("id"));
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
            resultMsg = adminMgmtBean.removeCSPConfigurationForID(id);

            auditProp.put("id", String.valueOf(id));
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultMsg);

        } catch (Exception ex) {
            resultMsg = "Exception while removing from CSPConfiguration table";
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultMsg);
            sendError(ex, "Exception in deleteFromCSPConfigurationDBForId ", response);
        }
    }
      
        /**
         * Writes the JSON produced by getCSPConfigurationFromDB, passing action through to the
         * header-setting writer.
         */
        public void getCSPConfigurations(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        if (!isValidParams(request, response)) {
            return;
        }
        try {
            JSONObject resultObject = getCSPConfigurationFromDB(request);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObject, action);

        } catch (Exception ex) {
            sendError(ex, "Exception in getCSPConfigurations ", response);
        }
    }
        /**
         * Variant for callers without a response: it passes null as the response to isValidParams.
         * It returns null when validation fails, and also when an exception is logged at SEVERE.
         */
        public JSONObject getCSPConfigurations(HttpServletRequest request) throws Exception {
        JSONObject object = null;
        if (!isValidParams(request, null)) {
            return object;
        }
        try {
             object = getCSPConfigurationFromDB(request);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in getCSPConfigurations with request param only :: ", ex);
        }
        return object;
    }

    private JSONObject getCSPConfigurationFromDB(HttpServletRequest request)throws Exception{
        // Boolean.parseBoolean is true only for "true" in any letter case, so an absent or other
        // value selects the query without IDs.
        boolean isIdRequired = Boolean.parseBoolean(request.getParameter("isIdNeeded"));
        AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
        JSONObject resultObject;
        if (isIdRequired) {
            resultObject = adminMgmtBean.getCSPConfigurationsAlongWithID();
        } else {
            resultObject = adminMgmtBean.getCSPConfigurations();
        }
        return resultObject;
    }
}
