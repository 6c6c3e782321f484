/*
 * Serves the admin pages' service-information requests. Each handler reads request parameters,
 * mostly "service", hands the lookup or update to AdminUIActionImpl, SearchGridUtil or
 * IndexConfigManager, and writes the result back through AdminPageUtil as JSON or as a plain
 * string. The handlers share no state, so they can be called in any order. Handlers that change a
 * URL also put the service or store name and the requested URL into the caller's auditProp map,
 * and they fill it even when the change is refused.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdminServiceInfoActionHandler {

    private static final Logger LOGGER = Logger.getLogger(AdminServiceInfoActionHandler.class.getName());

    /**
     * Stores the new URL for the service, then answers with the URL read back through
     * getServiceURL, not with the request parameter itself.
     */
    public void updateServiceUrl(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {

        String responseStr = "";
        String service = request.getParameter("service");
        String serviceUrl = request.getParameter("serviceUrl");
        SearchGridUtil.updateServiceUrl(service, serviceUrl);
        responseStr = SearchGridUtil.getServiceURL(service);

        // The requested URL goes into the audit map under alternateURL, the same key the
        // alternate-URL handlers use.
        auditProp.put("serviceName", service);
        auditProp.put("alternateURL", serviceUrl);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
    }

    /**
     * The action argument is passed on to the JSON writer along with the object from
     * getServiceInfo.
     */
    public void serviceInformation(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        JSONObject resObject = AdminUIActionImpl.getServiceInfo(service);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    public void serviceInfoGeneralConfig(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        JSONObject resObject = AdminUIActionImpl.getServiceInfoGeneralConfig(service);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Updates the alternate URL that applies to every user of the given service.
     */
    public void updateAltURLforAllUser(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        String service = request.getParameter("service");
        String altURL = request.getParameter("alternateURL");
        String resultStr = "";
        // Editing is allowed unless alternate-url-edit-button parses to false, and an unset key
        // defaults to "true". Boolean.parseBoolean treats any text other than a case-insensitive
        // "true" as false, so a value such as "yes" also blocks editing.
        if (Boolean.parseBoolean(SearchGridUtil.getConfValue("alternate-url-edit-button", "true"))) {
            // Concatenating with an empty string turns whatever the call returns into its string
            // form for the reply.
            resultStr = "" + AdminUIActionImpl.updateAndCheckServiceAlternateURL(service, altURL);
        } else {
            // When editing is disabled nothing is updated and the reply is the text "false", but
            // the audit fields below are still recorded.
            resultStr = "false";
        }

        auditProp.put("serviceName", service);
        auditProp.put("alternateURL", altURL);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultStr);
    }

    /**
     * Uses the same gate and the same reply as updateAltURLforAllUser, but sets the URL for one
     * storeName instead of a whole service. The helper takes the URL first and the store name
     * second.
     */
    public void updateAltURLforSpecificUser(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        String alternateUrl = request.getParameter("alternateURL");
        String storeName = request.getParameter("storeName");
        String resultStr = "";
        if (Boolean.parseBoolean(SearchGridUtil.getConfValue("alternate-url-edit-button", "true"))) {
            resultStr = "" + AdminUIActionImpl.updateAndCheckSpecificURLForStoreName(alternateUrl, storeName);
        } else {
            resultStr = "false";
        }

        auditProp.put("storeName", storeName);
        auditProp.put("alternateURL", alternateUrl);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultStr);
    }

    public void moduleInfo(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        JSONObject resObject = AdminUIActionImpl.getModuleInfo(service);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * moduleId is passed through as the raw request string to pick which module's fields are
     * described.
     */
    public void fieldInfo(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {

        String service = request.getParameter("service");
        String moduleId = request.getParameter("moduleId");
        JSONObject resObject = AdminUIActionImpl.getFieldInfo(service, moduleId);

        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Unlike the other lookups, this writes the category definition as a plain string rather than
     * as JSON.
     */
    public void categoryDefn(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        String resultStr = AdminUIActionImpl.getCategoryDefn(service);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, resultStr);
    }

    public void configInformation(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        // Takes the service's callback configuration as pairs from IndexConfigManager instead of
        // going through AdminUIActionImpl.
        JSONObject resObject = IndexConfigManager.getPairValuedCallBackConfigMap(service);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    public void getIndexedFieldInfo(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        JSONObject resObject = AdminUIActionImpl.getIndexedFieldInfo(service);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }
}
