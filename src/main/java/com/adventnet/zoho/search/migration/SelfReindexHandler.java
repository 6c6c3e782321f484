/*
 * Admin request handlers that register accounts for self-reindex migration and report migration
 * data back as plain text or JSON. The three public add methods all end in the shared private
 * worker or the same migration utility, and they differ by the feature type they pass: 0 for
 * delta, 1 for work graph ENUM modules after a module check, and 2 for parent vector. The read
 * methods list migration accounts from a bean looked up by name, build a service-to-modules map
 * used to choose what to reindex, and return the tables of status codes. A work graph plugin is
 * loaded by reflection once, when the class loads, and is shared by all instances; it stays null
 * if that load throws.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.iam.IAMUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdhocAdminOperationsRequestHandler;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.searchappinterfaces.WorkGraphUtilInterface;
import com.adventnet.zoho.search.bean.IndexMigrationBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SelfReindexHandler {

    private static final Logger LOGGER = Logger.getLogger(SelfReindexHandler.class.getName());
    /**
     * Set only by the static block below and read by getServicesAndModulesForReindexing for the
     * work graph service name and its ENUM modules.
     */
    private static WorkGraphUtilInterface workGraphUtilPlugin;

    static {
        try {
            // Any exception here, including the class not being on the classpath, is caught and
            // logged, so class loading itself never fails because of the plugin.
            workGraphUtilPlugin = (WorkGraphUtilInterface) Class.forName("com.adventnet.zoho.search.ziasearch.util.WorkGraphUtilPlugin").newInstance();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error initializing WorkGraphUtilPlugin", e);
        }
    }

    public void addToDeltaIndexMigrationInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Delta migration uses feature type 0 and runs no module check before handing off to the
        // shared worker.
        addToIndexMigrationInfo(request, response, 0);
    }

    public void addToWorkGraphEnumIndexMigrationInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();

        String parentService = request.getParameter("parentServiceName");
        String moduleID = request.getParameter("moduleId");

        // Only ENUM push data service modules are recorded with feature type 1; for any other
        // module a text message is written and nothing is added.
        if (indexChangeProcessorPlugin.isEnumPushDataServiceModule(parentService, moduleID)) {
            addToIndexMigrationInfo(request, response, 1);
        } else {
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "parentService: " + parentService + " moduleId: " + moduleID + " is not ENUM push data service module and failed to add in IndexMigrationInfo table");
        }
    }

    public void addToParentVectorIndexMigrationInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            // When the parameter check fails the method returns at once and writes nothing more to
            // the response.
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            String triggeredBy = SearchGridUtil.getEmailPrefix(IAMUtil.getCurrentUser().getPrimaryEmail());
            // The service name is passed as both the parent and the delta service, with module
            // "-1" and feature type 2, so no module parameter is read.
            JSONObject migrationProcess = com.adventnet.zoho.search.index.IndexMigrationUtil.addToIndexMigrationInfo(serviceName, serviceName, storeName, "-1", 2, triggeredBy);
            // org.json getString throws when "result" is missing, and the catch below turns that
            // into an error response.
            if (migrationProcess.getString("result").equals("success")) {
                String message = String.format("Storename: %s, ParentService: %s added in IndexMigrationInfo for Parent Vector reindex", storeName, serviceName);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);
            } else {
                String message = String.format("Storename: %s, ParentService: %s failed to add in IndexMigrationInfo for Parent Vector reindex\n%s", storeName, serviceName, migrationProcess.getString("message"));
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while adding account for Parent Vector IndexMigrationInfo", ex);
            // Any failure, including the current user lookup, is logged and reported through
            // sendError rather than thrown to the caller.
            AdhocAdminOperationsRequestHandler.sendError(ex, ex.getMessage(), response);
        }
    }

    /**
     * Shared worker for feature types 0 and 1; it reads the parent, delta service, store and
     * module parameters and writes one text line back for either outcome.
     */
    private void addToIndexMigrationInfo(HttpServletRequest request, HttpServletResponse response, int featureType) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String parentService = request.getParameter("parentServiceName");
            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");
            String moduleID = request.getParameter("moduleId");
            String triggeredBy = SearchGridUtil.getEmailPrefix(IAMUtil.getCurrentUser().getPrimaryEmail());

            JSONObject migrationProcess = com.adventnet.zoho.search.index.IndexMigrationUtil.addToIndexMigrationInfo(parentService, deltaServiceName, storeName, moduleID, featureType, triggeredBy);
            if (migrationProcess.getString("result").equals("success")) {
                // join quotes string entries, so ["12","15"] first becomes "12","15" and the quote
                // removal leaves 12,15 for the message.
                String modules = migrationProcess.getJSONArray("success_list").join(",").replace("\"", "");
                String message = String.format("Storename: %s, ParentService: %s, Modules: %s added in IndexMigrationInfo", storeName, parentService, modules);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);
            } else {
                String message = String.format("Storename: %s, ParentService: %s failed to added in IndexMigrationInfo\n%s", storeName, parentService, migrationProcess.getString("message"));
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while adding account for IndexMigrationInfo", ex);
            AdhocAdminOperationsRequestHandler.sendError(ex, ex.getMessage(), response);
        }
    }

    public void getIndexMigrationAccounts(HttpServletRequest request, HttpServletResponse response, String action) throws IOException {
        JSONObject resultJSON = new JSONObject();
        String parentService = request.getParameter("parentServiceName");
        String storeName = request.getParameter("storeName");
        // parseBoolean yields false when the parameter is absent.
        boolean isOngoingMigration = Boolean.parseBoolean(request.getParameter("isOngoingMigration"));
        // A missing or empty state becomes -1; a non-numeric value throws NumberFormatException
        // here, before the try, so the method ends without writing a response.
        int processingState = (request.getParameter("processingState") != null && !request.getParameter("processingState").isEmpty()) ? Integer.parseInt(request.getParameter("processingState")): -1;
        int start = (request.getParameter("start") == null || request.getParameter("start").isEmpty()) ? 0 : Integer.parseInt(request.getParameter("start"));
        // Paging defaults to start 0 and limit 25 when either parameter is absent or empty.
        int limit = (request.getParameter("limit") == null || request.getParameter("limit").isEmpty()) ? 25 : Integer.parseInt(request.getParameter("limit"));
        try {
            // Both the bean lookup and the query sit inside the try, so a failure in either gives
            // a FAILURE status with no ACCOUNTS key.
            IndexMigrationBean indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
            JSONObject migrationAccountsInfo = indexMgmtBean.getIndexMigrationAccounts(parentService, storeName, processingState, isOngoingMigration, start, limit);
            // A missing STATUS, ACCOUNTS or MESSAGE key in the bean's result also throws into the
            // catch below.
            resultJSON.put("STATUS", migrationAccountsInfo.getString("STATUS"));
            resultJSON.put("ACCOUNTS", migrationAccountsInfo.getJSONArray("ACCOUNTS"));
            resultJSON.put("MESSAGE", migrationAccountsInfo.getString("MESSAGE"));
        } catch (Exception e) {
            String errorMessage = "Exception while looking up IndexMigrationBean from BeanUtil";
            LOGGER.log(Level.SEVERE, errorMessage, e);
            resultJSON.put("STATUS", "FAILURE");
            resultJSON.put("MESSAGE", errorMessage + "\nException:\n" + e.getMessage());
        }
        // Reached on both the success path and the failure path, so the caller always gets a JSON
        // body.
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJSON, action);
    }

    /**
     * The result has the shape {"services": {service: {deltaService: modules,
     * workGraphServiceName: enumModules}}}.
     */
    public void getServicesAndModulesForReindexing(HttpServletRequest request, HttpServletResponse response, String actionType) throws IOException {
        JSONObject serviceModulesList = new JSONObject();
        String workGraphServiceName = workGraphUtilPlugin.getWorkGraphServiceName();
        Map<String,Set<String>> servicesVsDeltaServices = new HashMap<>();
        // Each delta-service collection is copied into a new HashSet before any of the maps are
        // combined.
        SearchGridUtil.getParentServiceVsDeltaServiceMap()
                .forEach((service, deltaServices) -> servicesVsDeltaServices.put(service, new HashSet<>(deltaServices)));
        Map<String, Set<String>> workGraphModuleMap = workGraphUtilPlugin.getServiceVsENUMModuleList();
        Map<String, HashSet<String>> deltaServiceModuleMap = DeltaServiceUtil.getDeltaServiceVsModulesMap();

        servicesVsDeltaServices.forEach((serviceName, deltaServices) -> {
            JSONObject serviceInfo = new JSONObject();
            deltaServices.forEach(deltaService -> {
                Set<String> modules = deltaServiceModuleMap.get(deltaService);
                // Delta services with no entry in the module map are skipped, so a service can end
                // up with an empty object.
                if (modules != null) {
                    serviceInfo.put(deltaService, modules);
                }
            });
            // The ENUM modules of a service are placed under the work graph service name, next to
            // its delta service keys.
            if (workGraphModuleMap.containsKey(serviceName)) {
                serviceInfo.put(workGraphServiceName, workGraphModuleMap.get(serviceName));
            } 
            serviceModulesList.put(serviceName, serviceInfo);
        });
    
        // Services that only have work graph ENUM modules
        workGraphModuleMap.forEach((serviceName, modulesList) -> {
            // This second pass adds only the services that have ENUM modules and no delta
            // services, so entries built above are not replaced.
            if (!serviceModulesList.has(serviceName)) {
                JSONObject serviceInfo = new JSONObject();
                serviceInfo.put(workGraphServiceName, workGraphModuleMap.get(serviceName));
                serviceModulesList.put(serviceName, serviceInfo);
            }
        });

        JSONObject resultJSON = new JSONObject();
        resultJSON.put("services", serviceModulesList);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJSON, actionType);
    }

    public void getSelfReindexingMigrationStatus(HttpServletRequest request, HttpServletResponse response, String actionType) throws IOException {
        JSONObject statusCodes = new JSONObject();
        // All three tables map each code, written as a string, to its message.
        statusCodes.put("migration_status_codes", SelfReindexMigrationStatusEnum.getReindexMigrationStatus());
        statusCodes.put("offline_status_codes", SearchGridConstants.OfflineProcessingStateEnum.getReindexMigrationStatus());
        statusCodes.put("offline_failed_status_codes", SearchGridConstants.OfflineFailedStateEnum.getReindexMigrationStatus());
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, statusCodes, actionType);
    }

    /**
     * Codes 0 to 4 follow the steps of a reindex in order, from loading to the end of offline
     * reindexing.
     */
    public static enum SelfReindexMigrationStatusEnum {
        LOADED_FOR_MIGRATION(0, "Loaded for migration"),
        INDEX_COPY_STARTED(1, "Index copy started"),
        INDEX_COPY_COMPLETED(2, "Index copy completed"),
        OFFLINE_REINDEX_STARTED(3, "Offline reindexing started"),
        OFFLINE_REINDEX_COMPLETED(4, "Offline reindexing completed");
    
        private final int value;
        private final String message;
    
        private SelfReindexMigrationStatusEnum(int value, String message) {
            this.value = value;
            this.message = message;
        }
    
        public int getValue() {
            return value;
        }
    
        public String getMessage() {
            return message;
        }
    
        /**
         * Linear scan over values(); an unknown code such as 7 returns null.
         */
        public static SelfReindexMigrationStatusEnum getEnumFromCode(int value) {
            for (SelfReindexMigrationStatusEnum statusEnum : SelfReindexMigrationStatusEnum.values()) {
                if (statusEnum.getValue() == value) {
                    return statusEnum;
                }
            }
            return null;
        }

        public static JSONObject getReindexMigrationStatus() {
            JSONObject statusObj = new JSONObject();
            for (SelfReindexMigrationStatusEnum statusEnum : SelfReindexMigrationStatusEnum.values()) {
                // Codes become string keys, so 3 is stored as "3" with the value "Offline
                // reindexing started".
                statusObj.put("" + statusEnum.getValue(), statusEnum.getMessage());
            }
            return statusObj;
        }
    
        public static boolean isValidProcessingState(int processingState) {
            // Returns true only for the codes 0 to 4, because they are the only values in the
            // enum.
            return getEnumFromCode(processingState) != null;
        }
    }
    
}
