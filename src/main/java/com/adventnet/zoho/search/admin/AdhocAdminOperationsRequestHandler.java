/*
 * Serves admin page operations on the search grid, with one public handler per operation. Each
 * handler reads HTTP request parameters, checks them, calls a util or a bean looked up by name and
 * scope, and writes one plain-text or JSON reply through AdminPageUtil. Most handlers first call
 * isValidParams, which refuses any submitted empty value and writes its own reply, and they route
 * failures through sendError, which logs the stack trace and returns only the exception message.
 * The caller passes in an audit map, and handlers fill it only on the paths each method notes. The
 * private helpers cover three areas: aggregating queue information across scopes, loading inactive
 * accounts in committed batches, and moving index-operation locks between the old single-key flow
 * and the per-scope flow, which is allowed only while the affected indexing queues are configured
 * as stopped.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.taskengine.handler.TaskEngineClient;
import com.adventnet.zoho.search.taskengine.object.PeriodicJobMeta;
import com.adventnet.zoho.search.taskengine.object.RepetitiveJobInfo;
import com.adventnet.zoho.search.taskengine.object.TaskEngineENUM;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.SearchPolicyUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.util.SearchEARUtil;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.migration.IndexMigrationConstants;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.zoho.conf.Configuration;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import org.json.JSONArray;
import com.adventnet.zoho.search.bean.AdminGridHealthMgmtBean;
import com.adventnet.zoho.search.bean.PromptConfigBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import java.util.Arrays;
import com.adventnet.zoho.search.bean.DeltaIndexCleanupBean;
import com.adventnet.zoho.search.index.IndexMigrationUtil;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.bean.DFSClientManagerBean;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.index.Lock;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.adventnet.zoho.search.bean.FeatureQuotaUsageBean;
import com.adventnet.zoho.search.index.VectorEnableServlet;
import com.adventnet.zoho.search.migration.IndexSplitter;
import com.adventnet.zoho.search.migration.MigrationDetails;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.bean.AccountsFeatureConfigBean;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.migration.SplitIndexMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import java.util.LinkedHashMap;

// Handles admin requests for queue scopes and groups, data space reservation,
// change data logging, empty block listing and deletion, and repetition setup.
public class AdhocAdminOperationsRequestHandler {

   private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());
   /**
    * Used only by removeLiveChange. That method stores the request parameters first, sets a
    * Success or Failed status later, and pushes the entry in its finally block. So an audit log
    * entry is pushed every time the role and parameter check passes, whatever happens afterwards.
    * The field belongs to the handler instance, so every call on the same instance uses the same
    * writer.
    */
   private AuditLogWriter auditLogWriter = new AuditLogWriter();


   /**
    * Dispatches on the operation parameter to addScope, addGroup or switchNewGrp for the
    * multi-queue setup of one service. In every branch the service must be in the indexing-enabled
    * list, or the reply asks the caller to check the parameters. Exceptions inside a branch become
    * a reply message and are not rethrown. Failures outside the branches, such as a missing
    * operation, are caught by the outer catch at the end.
    */
   public void processElasticQueueRequests(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String operation = request.getParameter("operation");
        // Fetched once before the dispatch. All three operations check membership in this list, so
        // a service that is not indexing-enabled can never gain scopes or groups through this
        // handler.
        List servicesList =  SearchGridUtil.getIndexingEnabledServices();
        String resMessage = null;

        try {
            // Operation names are compared with equals, so they are case-sensitive. For example,
            // "addscope" falls through to the unknown-operation reply. A missing operation makes
            // equals throw NullPointerException, which the outer catch answers.
            if (operation.equals("addScope")) {
                String serviceName = request.getParameter("service");
                String scopeName = request.getParameter("scopeName");
                // Both parameters must be present and the service listed. After that, the branches
                // below test in order: the scope is not already registered, the scope is a
                // reserved data space, the service already has a group, and no group switch is
                // running. The first failing test decides the reply, and only a request that
                // passes all four reaches addScope.
                if( serviceName != null && scopeName != null && servicesList.contains(serviceName)) {
                    // Comparator 0 is equality, so this lists only the scopes already registered
                    // for this one service. The same scopeName can still be registered for a
                    // different service.
                    ArrayList<String> scopeListForService = ServiceQueueUtil.getScopeList(new Criteria(new Column("ServicesScopeInfo", "SERVICE_NAME"), serviceName, 0));
                    if(scopeListForService.contains(scopeName)) {
                        resMessage = "Scope: "+scopeName+" is already present for service: "+serviceName+". Try adding a different scopeName";
                        LOGGER.log(Level.WARNING, resMessage);
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                    } else if(!SearchGridUtil.isDataSpaceExists(scopeName)) {
                       resMessage = "Scope: "+scopeName+" is not a reserved data space. Cannot add scope";
                       LOGGER.log(Level.WARNING, resMessage);
                       AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                    } else if(!ServiceQueueUtil.isGroupPresentForService(serviceName)) {
                       // When the service has no group yet, the requested scopeName is never added
                       // on this path. Only the service's common scope may be added, and only when
                       // it is not yet registered. The reply then says the requested scope cannot
                       // be added without a group.
                       resMessage = "MultiQueue is not enabled for service :: "+serviceName;
                       String commonScopeName = ServiceQueueUtil.getCommonScope(serviceName);
                       // group is -1 when the common scope is already registered, which selects
                       // the "Cannot add scope" suffix. Otherwise it is the group number returned
                       // by addScope. For example, a return of 0 produces "Added common scope name
                       // :: <name> to group :: 0".
                       int group = !scopeListForService.contains(commonScopeName) ? ServiceQueueUtil.addScope(serviceName, commonScopeName) : -1;
                       resMessage += (group >= 0) ? " Added common scope name :: "+commonScopeName+" to group :: "+group : " Cannot add scope :: "+scopeName+" without adding group";
                       LOGGER.log(Level.INFO, resMessage);
                       AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                    } else if(ServiceQueueUtil.isSwitchInProgress(serviceName)) {
                        resMessage = "Group switch is in progress for service: "+serviceName+". Cannot add scope";
                        LOGGER.log(Level.WARNING, resMessage);
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                    } else {
                      try {
                         // addScope returns the group the scope was placed in, and that number is
                         // echoed in the reply so the operator can see which group now serves the
                         // scope.
                         int groupID = ServiceQueueUtil.addScope(serviceName, scopeName);
                         resMessage = "MultiQueue :: ServiceName  : " + serviceName + " , scopeName : " + scopeName +" added successfully to groupID: "+groupID+". ( addScope ) ";
                         LOGGER.log(Level.INFO, resMessage);
                         AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                     } catch(Exception ex) {
                         LOGGER.log(Level.SEVERE, "Exception while performing addScope for service {0} in AdhocAdminOperationsRequestHandler ( addScope ) ::  {1}", new Object[]{serviceName, ex});
                         resMessage = "Exception while performing " + operation + " operation for service " +serviceName+" in AdhocAdminOperationsRequestHandler ( addScope ) :: "+ex;
                         AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                     }
                    }
                } else {
                   resMessage = "Please check whether required params are passed or params values are valid for the " + operation + " operation";
                   resMessage += "  service : " + serviceName+ " , scopeName : " + scopeName;
                   LOGGER.log(Level.WARNING, resMessage);
                   AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                }
            } else if (operation.equals("addGroup")) {
                 String serviceName = request.getParameter("service");
                 if( serviceName != null && servicesList.contains(serviceName)) {
                    // addGroup needs at least one queue already present for the service, so the
                    // usual order is addScope first, then addGroup. A service with no queue gets a
                    // reply asking for a scope first.
                    if(!ServiceQueueUtil.isQueuePresentForService(serviceName)) {
                        resMessage = "Please add scope before adding group for service: "+serviceName;
                        LOGGER.log(Level.WARNING, resMessage);
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                    } else if(ServiceQueueUtil.isGroupPresentForService(serviceName)) {
                        resMessage = "Group is already present for service: "+serviceName;
                        LOGGER.log(Level.WARNING, resMessage);
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                    } else {
                        try {
                         ServiceQueueUtil.addGroup(serviceName);
                         // The reply always names groupID 0. The number is fixed in the text and
                         // not read back from addGroup.
                         resMessage = " MultiQueue :: Group added for ServiceName " + serviceName + ", groupID :: 0 successfully. ( addGroup ) ";
                         LOGGER.log(Level.INFO, resMessage);
                         AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                     } catch(Exception ex) {
                         LOGGER.log(Level.SEVERE, "Exception while performing addScope for service {0} in AdhocAdminOperationsRequestHandler ( addGroup ) ::  {1}", new Object[]{serviceName, ex});
                         resMessage = "Exception while performing " + operation + " operation for service " +serviceName+" in AdhocAdminOperationsRequestHandler ( addGroup ) :: "+ex;
                         AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                     }
                    }
                } else {
                   resMessage = "Please check whether required params are passed or params values are valid for the " + operation + " operation";
                   resMessage += "  service : " + serviceName;
                   LOGGER.log(Level.SEVERE, resMessage);
                   AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                }
            } else if (operation.equals("switchNewGrp")) {
                String serviceName = request.getParameter("service");
                // No scope or group precondition is tested here beyond the service list.
                // switchNewGrp decides whether the switch can happen and returns the reply text,
                // which is sent unchanged.
                if( serviceName != null && servicesList.contains(serviceName)) {
                     try {
                         resMessage = ServiceQueueUtil.switchNewGrp(serviceName);
                         AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                     } catch(Exception ex) {
                         LOGGER.log(Level.SEVERE, "Exception while performing {0} operation for service {1} in AdhocAdminOperationsRequestHandler ( switchNewGrp ) ::  {2}", new Object[]{operation, serviceName, ex});
                         resMessage = "Exception while performing " + operation + " operation for service " +serviceName+" in AdhocAdminOperationsRequestHandler ( switchNewGrp ) :: "+ex;
                         AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                     }
                } else {
                   resMessage = "Please check whether required params are passed or params values are valid for the " + operation + " operation";
                   resMessage += "  service : " + serviceName;
                   LOGGER.log(Level.SEVERE, resMessage);
                   AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                }
            } else {
                LOGGER.log(Level.SEVERE, "Unknown operation given in AdhocAdminOperationsRequestHandler ");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Unknown operation given in AdhocAdminOperationsRequestHandler ");
            }
        } catch (Exception e) {
            String msg;
            if(operation!=null){
                msg = "Exception ::  " + e.getMessage();
            }
            else {
                msg = "Exception thrown while processing MultiQueueRequest operation :: "+operation+" in AdhocAdminOperationsRequestHandler.";
            }
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        }
   }

   /**
    * Reserves one named data space. addScope later refuses any scope for which isDataSpaceExists
    * is false and calls such a scope not a reserved data space. Only the operation value
    * reserveDataSpace is accepted.
    */
   public void addReserveDataSpace(HttpServletRequest request, HttpServletResponse response) throws Exception {
       if (!isValidParams(request, response)) {
           return;
       }

       // isValidParams checks only the parameters that were sent. A missing operation reaches
       // equals as null and throws out of the handler instead of getting the unknown-operation
       // reply.
       String operation = request.getParameter("operation");

       if (operation.equals("reserveDataSpace")) {
           String dataspaceName = request.getParameter("dataspaceName");
           String resMessage = null;
           try {
               // The name is passed through unchanged. isValidParams has only ensured it is
               // non-empty when sent, so a missing dataspaceName reaches reserveDataSpace as null.
               ServiceQueueUtil.reserveDataSpace(dataspaceName);
               resMessage = "DataSpace for " + dataspaceName + " has been reserved successfully ( reserveDataSpace )";
               LOGGER.log(Level.INFO, resMessage);
               AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
           } catch(Exception ex) {
               resMessage = "Exception while reserving dataspace " + dataspaceName;
               sendError(ex, resMessage, response);
           }

       } else {
           LOGGER.log(Level.SEVERE, "Unknown operation given in AdhocAdminOperationsRequestHandler ");
           AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Unknown operation given in AdhocAdminOperationsRequestHandler ");
       }
   }

   /**
    * Returns the stored change data of one queued change as the reply body. Stage 1 reads the
    * CHANGE_DATA column of the service's change-collection table. Stage 2 reads CHANGE_DATA_BLOB
    * of its index-operations table. Any failure inside the try, including a parameter check, is
    * logged and answered with the same "Change data not available" text, so the client cannot tell
    * a bad request from a missing row.
    */
   public void logChangeData(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception{

       if(!isValidParams(request, response)) {
           return;
       }

       String service = request.getParameter("service");
       // stage and changeId are parsed before the try. A missing or non-numeric value therefore
       // throws NumberFormatException out of the handler instead of getting the fallback text.
       int stage = Integer.parseInt(request.getParameter("stage"));
       long changeID = Long.parseLong(request.getParameter("changeId"));
       String storeName = request.getParameter("storename");
       String reason = request.getParameter("reason");
       String changeData = "";
       List servicesList = SearchGridUtil.getIndexingEnabledServices();
       try {
           // changeId must be positive. For example, 0 or -5 is refused here and reaches the
           // client only as the fallback text.
           if(service == null || !servicesList.contains(service) || changeID <= 0) {
               throw new Exception("Please check whether required params are passed or params values are valid for the operation " + action);
           }
           String tableName = "";
           String changeDataColumn = "";
           // The bean is chosen by the scope assigned to this service and store. Stage 1 always
           // reads through it, and stage 2 may swap it for the SEPARATEDB bean below.
           SGMgmtBean sgmgmtBeanImpl = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", ServiceQueueUtil.getScope(service, storeName));
           if(stage == 1) {
               tableName = SearchGridUtil.getChgCollTblName(service);
               changeDataColumn = "CHANGE_DATA";
               changeData = sgmgmtBeanImpl.logChangeData(service, storeName, tableName, changeDataColumn, changeID);
           } else if(stage == 2) {
               // When isIndexOffloadMigrated is true for this stage, service and store, the
               // SEPARATEDB bean replaces the scope bean for the index-operations read.
               if(OffloadAccountsInfo.isIndexOffloadMigrated(stage, service, storeName)) {
                   sgmgmtBeanImpl = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean",OffloadAccountsInfo.SEPARATEDB);
               }
               tableName = SearchGridUtil.getIdxOprsTblName(service);
               changeDataColumn = "CHANGE_DATA_BLOB";
               changeData = sgmgmtBeanImpl.logChangeData(service, storeName, tableName, changeDataColumn, changeID);
           } else {
             // Only stages 1 and 2 can be read here. Stage 3, which removeLiveChange accepts, is
             // refused, and the client sees only the fallback text.
             throw new Exception("Please Enter the proper crawl/index stage for given operation " + action);
           }
           // The audit fields are added only after the read returns. The reason parameter is
           // recorded for the audit but plays no part in the lookup.
           auditMap.put("Action", action);
           auditMap.put("ServiceName", service);
           auditMap.put("StoreName", storeName);
           auditMap.put("Reason", reason);

           // The change data is written as the whole reply body with no wrapper, so the client
           // receives exactly what logChangeData returned.
           String msg = changeData;
           AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);

       } catch (Exception ex) {
           String resMessage = "Change data not available";
           LOGGER.log(Level.SEVERE, resMessage, ex);
           AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
       }
   }
   /**
    * Lists the empty DFS blocks of one store for client type 2 or 3. The reply is JSON. On
    * success, emptyBlocksDetails holds either the block ID list or a text saying none were found.
    * Validation failures and exceptions put a message under error instead.
    */
   public void fetchEmptyBlocks(HttpServletRequest request, HttpServletResponse response) throws Exception{
       String action = request.getParameter("action");
        String resMessage = null;
        try{
            String serviceName = request.getParameter("service");
            String storeName = request.getParameter("storeName");
            String clientType = request.getParameter("clientType");
            String errorMsg = validateEmptyBlockParamsAndGetErrorMsg(serviceName, storeName, clientType);
            JSONObject responseData = new JSONObject();
            if(errorMsg != null){
                // A validation failure is written as JSON with the text under error. Nothing is
                // thrown, and the DFS is not contacted.
                handleInputParamsErrorForEmptyBlocksDeletionOperations(response, responseData, errorMsg, action);
            } else {
            try{
                // The validator only returns null after clientType parsed as 2 or 3, so this
                // parseInt cannot fail here.
                List<String> blockIDs = DFSUtil.getEmptyBlocks(serviceName,storeName,Integer.parseInt(clientType));
                // A null list and an empty list get the same " No Empty Blocks found!" text
                // instead of an empty array.
                if( blockIDs == null || blockIDs.size() == 0){
                    resMessage = " No Empty Blocks found!";
                }
                // The Object casts make the conditional resolve to one type, so put stores either
                // the list or the text under the same key.
                responseData.put("emptyBlocksDetails", resMessage == null ?(Object) blockIDs: (Object) resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseData, action);
            } catch(Exception ex) {
                // DFS errors are logged with the service, store and client type. The client
                // receives only the generic "Exception occurred while performing" text in the same
                // responseData object.
                handleExceptionForEmptyBlocksDeletionOperations(serviceName, storeName, clientType, response, responseData, action, ex);
            }}
        } catch(Exception e){
             // Only failures outside the inner try reach here, most likely a non-numeric
             // clientType thrown by the validator's parseInt. The exception message is logged and
             // the client gets a fresh JSON holding only the generic error.
             String msg = "Exception ::  " + e.getMessage();
             JSONObject errorResponse = new JSONObject();
             LOGGER.log(Level.SEVERE, msg);
             msg =  "Exception occurred while performing " + action;
             errorResponse.put("error", msg);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorResponse, action);
        }

   }
    /**
     * Deletes one named block, or, with deleteAllEmptyBlocks=true, every block getEmptyBlocks
     * returns. The same parameter checks as fetchEmptyBlocks run first. The audit map is filled
     * only when no exception occurred, and the reply key tells which mode ran.
     */
    public void deleteEmptyBlocks(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception{
       String action = request.getParameter("action");
        try
        {
            String serviceName = request.getParameter("service");
            String storeName = request.getParameter("storeName");
            String clientType = request.getParameter("clientType");
            String blockID = request.getParameter("blockID");
            // parseBoolean gives false for a missing or non-"true" value, so without the flag only
            // the single blockID parameter is deleted.
            boolean isAllEmptyBlocks = Boolean.parseBoolean(request.getParameter("deleteAllEmptyBlocks"));
            String errorMsg = validateEmptyBlockParamsAndGetErrorMsg(serviceName, storeName, clientType);
            String deletedBlocks = "";
            JSONObject responseData = new JSONObject();
            String resMessage;
            if(errorMsg != null){
                handleInputParamsErrorForEmptyBlocksDeletionOperations(response, responseData, errorMsg, action);
            } else {
                List<String> blockIDs = null;
                try {
                    if(isAllEmptyBlocks){
                        // The block list is read again at deletion time rather than taken from an
                        // earlier fetch, so blocks that stopped being empty in the meantime are
                        // not listed.
                        blockIDs = DFSUtil.getEmptyBlocks(serviceName,storeName,Integer.parseInt(clientType));
                        resMessage = "Deleted following empty blocks ";
                        // The blocks are deleted one call at a time. A false result skips the
                        // block silently, leaving it out of the reply and the DeletedBlocks audit
                        // value. A thrown exception stops the loop and sends the error JSON, so
                        // blocks already deleted in this request are neither reported nor audited.
                        for(int i=0;i<blockIDs.size();i++){
                            if(DFSUtil.emptyBlockDeletion(serviceName,storeName,Integer.parseInt(clientType),blockIDs.get(i))){
                                // IDs are joined with a trailing space. For example, deleting 7
                                // and 9 gives "7 9 " and the reply "Deleted following empty blocks
                                // 7 9 successfully.".
                                deletedBlocks += blockIDs.get(i)+" ";
                                String logMessage = "Deleted the empty block for serviceName : " +serviceName +" storeName : " +storeName +" clientType : "+clientType+" \n Block ID : " + blockIDs.get(i);
                                LOGGER.log(Level.INFO, logMessage);
                            }
                        }
                        resMessage += deletedBlocks + "successfully.";
                    } else {
                        if (DFSUtil.emptyBlockDeletion(serviceName,storeName,Integer.parseInt(clientType),blockID)){
                            handleSuccessAuditPropertyForEmptyBlocksDeletionOperations(auditProp, serviceName, storeName, clientType, blockID, isAllEmptyBlocks, blockIDs, deletedBlocks);
                            resMessage = "Deleted "+blockID+ " block successfully.";
                        }else {
                            // A false result is reported as a possibly non-empty block, not as an
                            // error, and the request still completes normally.
                            resMessage = " Please check if this is an empty block";
                        }
                       LOGGER.log(Level.INFO, resMessage);
                    }
                    // Runs for every outcome that did not throw, including the single-block case
                    // where emptyBlockDeletion returned false, so the audit records the attempt as
                    // well as the deletion.
                    handleSuccessAuditPropertyForEmptyBlocksDeletionOperations(auditProp, serviceName, storeName, clientType, blockID, isAllEmptyBlocks, blockIDs, deletedBlocks);
                    // The JSON key tells the client which mode ran: allEmptyBlocksDeletion or
                    // specificEmptyBlockDeletion, with the result text as its value.
                    responseData.put(isAllEmptyBlocks?"allEmptyBlocksDeletion":"specificEmptyBlockDeletion", resMessage);
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseData, action);
                } catch(Exception ex) {
                    handleExceptionForEmptyBlocksDeletionOperations(serviceName, storeName, clientType, response, responseData, action, ex);
                }
            }
        } catch(Exception e){
             // Reached by failures outside the inner try, such as a non-numeric clientType from
             // the validator. The message is logged and the client gets a new JSON object with
             // only the generic error.
             String msg = "Exception ::  " + e.getMessage();
             JSONObject errorResponse = new JSONObject();
            LOGGER.log(Level.SEVERE, msg);
            msg =  "Exception occurred while performing " + action;
            errorResponse.put("error", msg);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorResponse, action);
        }
   }

   /**
    * Returns null when the parameters are usable, otherwise the text of the first failed check.
    * The checks run in order: all three present, service listed, store registered for the service,
    * and clientType 2 or 3. A non-numeric clientType throws NumberFormatException instead of
    * returning a message, and both callers catch that in their outer handler.
    */
   private String validateEmptyBlockParamsAndGetErrorMsg(String serviceName, String storeName, String clientType) throws Exception{
     // This is the full services list, not the indexing-enabled list that most other handlers
     // check, so services with indexing off can still have empty blocks listed or deleted.
     List<String> servicesList = SearchGridUtil.getServicesList();
      if (serviceName != null && storeName != null && clientType != null){
             if(!servicesList.contains(serviceName)) {
                 return "Please check whether serviceName  " + serviceName + " is existed";
             } else if(!SearchGridUtil.isStoreNameExistsForService(storeName,serviceName)) {
                 return "Please check whether storeName  " + storeName + " is valid for the service";
             } else if(Integer.parseInt(clientType) != 2 && Integer.parseInt(clientType) != 3){
                 return "Please check whether clientType  " + clientType + " is valid for the operation";
             }else {
                return null;
             }
      }else {
             return "Please check whether required params are passed or params values are valid for operation";
      }
   }
   /**
    * Registers a repetitive task-engine job named by repetitionName with the given numeric jobID,
    * on the search thread pool, with a fixed periodicity of 60. The same string is used as the
    * repetition name, the periodic job meta name and the job class. A failure goes through
    * sendError and nothing is audited.
    */
   public  void addDataspaceRepetition( HttpServletRequest request, HttpServletResponse response )throws Exception{
       if (!isValidParams(request, response))
            return;
       String operation = request.getParameter("operation");
       String repetitionName = request.getParameter( "repetitionName" );
       String jobId = request.getParameter( "jobID" );
       String resMessage = null;

       // Only addRepetition is handled. Any other operation gets the unknown-operation text, and a
       // missing operation throws out of the handler because it is not caught.
       if (operation.equals("addRepetition")) {
            try {
                // The periodicity is fixed in code. No request parameter can change it.
                String timeValue = "60";
                String threadPool = "com.zoho.search.searchpool";
                PeriodicJobMeta periodicJobMeta = new PeriodicJobMeta(threadPool, repetitionName);
                periodicJobMeta.setPeriodicity(Integer.parseInt(timeValue));
                periodicJobMeta.setIsCommon(true);
                // jobID must be numeric. A parse failure is thrown inside the try, so it is logged
                // and answered through sendError before anything is registered.
                RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(Long.parseLong(jobId), threadPool);
                repetitiveJobInfo.setJobMeta(periodicJobMeta);
                repetitiveJobInfo.setRepetitionName(repetitionName);
                repetitiveJobInfo.setJobClass(repetitionName);
                repetitiveJobInfo.setAdminStatus(true);
                repetitiveJobInfo.setTransactionTimeout(43200);
                repetitiveJobInfo.setReschedulePolicy(TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME);
                // The job is added through the component's shared task-engine client. The success
                // text is written only after addRepetitiveJob returns without throwing.
                TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
                taskEngineClient.addRepetitiveJob(repetitiveJobInfo);
                resMessage = repetitionName + " has been added successfully";
                LOGGER.log(Level.INFO, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString( response, resMessage );

            } catch(Exception ex) {
                 resMessage = "Exception while adding repetition " + repetitionName +" in AdhocAdminOperationsRequestHandler";
                 sendError(ex, resMessage, response);
            }
       } else {
            LOGGER.log(Level.SEVERE, "Unknown operation given in AdhocAdminOperationsRequestHandler ");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Unknown operation given in AdhocAdminOperationsRequestHandler ");
       }
   }

    /**
     * Returns queue breakdowns by change type or module type for a stage. The request falls into
     * one of four paths. If isAllScope is not "true", only the named scope is used. If isAllScope
     * is "true" with a named scope, that scope's bean is used and "All" is offered in the list. If
     * isAllScope is "true" with "All" at stage 1, the bean for the scope derived from service and
     * store is used. Otherwise, data is aggregated over every scope in scopeList.
     */
    public void getDetailedQueueInformation(HttpServletRequest req, HttpServletResponse response) throws Exception
    {
        if (!AdhocAdminOperationsRequestHandler.isValidParams(req,response))
        {
            return;
        }
        
        String operation            = req.getParameter("operation");
        String service              = req.getParameter("service");
        String storeName            = req.getParameter("storename");
        String stage                = req.getParameter("stage");
        // Scope derived from service and store. Only the stage-1 "All" path uses it to pick the
        // bean, but it is passed to every bean call.
        String scopeName            = ServiceQueueUtil.getScope(service, storeName);
        String userScopeNameUsed    = req.getParameter("scopeName");
        String isAllScope           = req.getParameter("isAllScope");
        // The service's scope list is both reported back as selectable options and, on the
        // aggregated path, the set of scopes queried and summed.
        ArrayList scopeList         = ServiceQueueUtil.getScopeList(service, null);
        
        // SEPARATEDB is added so it takes part in aggregation and appears as a selectable scope.
        if(OffloadAccountsInfo.isIndexOverloadEnabled(service)){
            scopeList.add(OffloadAccountsInfo.SEPARATEDB);
        }
        
        boolean isAllScopeSelected  = false;
        boolean isSpecificScope     = false;
        JSONObject queueInfoObj     = new JSONObject();
        AdminMgmtBean adminMgmtBean = null;
        String responseScopeName    = null;
        
        // isAllScope, stage, operation and scopeName must be present. Calling equals on a missing
        // value throws NullPointerException, since isValidParams catches only empty values.
        if(isAllScope.equals("true"))
        {
            if (!userScopeNameUsed.equals("All"))
            {
                adminMgmtBean           = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", userScopeNameUsed);
                responseScopeName       = userScopeNameUsed;
                isAllScopeSelected      = true;
                isSpecificScope         = true;
            }
            else
            {
                if(stage.equals("1"))
                {
                    adminMgmtBean       = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", scopeName);
                    responseScopeName   = scopeName;
                    isSpecificScope     = false; 
                }
                else
                {
                    try
                    {
                        // The helper catches and logs its own exceptions and returns whatever it
                        // filled. Failures there usually show up as "Error" values in the JSON
                        // rather than through this catch.
                        queueInfoObj        = getAllScopesChangesDataForIndexingStage(service, operation, storeName, stage, scopeList, queueInfoObj);
                        isAllScopeSelected  = true;
                        isSpecificScope     = false;
                    }
                    catch(Exception ex)
                    {
                        String msg;
                        if(operation!=null)
                        {
                            msg = "Exception ::  "+ex.getMessage();
                        }
                        else
                        {
                            msg = "Exception thrown while processing operation :: "+operation+" in AdhocAdminOperationsRequestHandler.";
                        }
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
                        return;
                    }
                }
            }
        }
        else
        {
            // On the single-scope path the list is replaced by just the chosen scope, so the reply
            // offers only that scope as selectable and the isAllScope flag passed to the bean is
            // false.
            adminMgmtBean           = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", userScopeNameUsed);
            responseScopeName       = userScopeNameUsed;
            scopeList               = new ArrayList<String>();
            scopeList.add(userScopeNameUsed);
        }
        // Skipped only on the aggregated path (all scopes selected, no specific scope), where
        // queueInfoObj is already filled.
        if(!isAllScopeSelected || isSpecificScope)
        {
            try
            {
                if (operation.equals("queueInfoBasedOnChangeType"))
                {
                    // Stages "2" and "3" call the same index-stage method and differ only in the
                    // boolean flag. Any other stage leaves queueInfoObj empty, and it is still
                    // written with the metadata below.
                    if(stage.equals("1"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedChangeInfoInCrawlStage(service, storeName, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                    else if(stage.equals("2"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedChangeInfoInIndexStage(service, storeName, true, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                    else if(stage.equals("3"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedChangeInfoInIndexStage(service, storeName, false, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                }
                else if (operation.equals("queueInfoBasedOnModuleType"))
                {
                    if(stage.equals("1"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedModuleInfoInCrawlStage(service, storeName, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                    else if(stage.equals("2"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedModuleInfoInIndexStage(service, storeName, true, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                    else if(stage.equals("3"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedModuleInfoInIndexStage(service, storeName, false, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                }
                else
                {
                    // An unknown operation is only logged. No response body is written.
                    LOGGER.log(Level.SEVERE, "Unknown operation given in AdhocAdminOperationsRequestHandler ");
                    return;
                }
                // Both flags are true here, so the specific scope name is reported and "All" is
                // added as a list option.
                if(isAllScopeSelected && isSpecificScope)
                {
                    scopeList.add("All");
                    // Sorting after adding "All" places it in natural string order, not
                    // necessarily first.
                    Collections.sort(scopeList);
                    queueInfoObj.put("scope_name", isSpecificScope ? responseScopeName : "All");
                    queueInfoObj.put("user_selected_scopeLevel", isSpecificScope ? responseScopeName : "All");
                }
                else
                {
                    // Covers the single-scope path and the stage-1 "All" path. scope_name is the
                    // scope actually queried, while user_selected_scopeLevel echoes the request,
                    // which is "All" on the stage-1 path.
                    queueInfoObj.put("scope_name", responseScopeName);
                    queueInfoObj.put("user_selected_scopeLevel", userScopeNameUsed);
                }
                queueInfoObj.put("scope_names_for_service", scopeList);
                queueInfoObj.put("service_name", service);
                queueInfoObj.put("stage", stage);
                AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, queueInfoObj, operation);
            }
            catch(Exception e)
            {
                String msg;
                if(operation!=null)
                {
                    msg = "Exception ::  "+e.getMessage();
                }
                else
                {
                    msg = "Exception thrown while processing operation :: "+operation+" in AdhocAdminOperationsRequestHandler.";
                }
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
                return;
            }
        }
        else
        {
            // Only the aggregated path reaches here, and isSpecificScope is false there, so both
            // fields report "All".
            queueInfoObj.put("scope_name", isSpecificScope? userScopeNameUsed : "All");
            queueInfoObj.put("service_name", service);
            queueInfoObj.put("stage", stage);
            queueInfoObj.put("user_selected_scopeLevel", isSpecificScope? userScopeNameUsed : "All");
            scopeList.add("All");
            Collections.sort(scopeList);
            queueInfoObj.put("scope_names_for_service", scopeList);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, queueInfoObj, operation);
        }
    }

    /**
     * Rejects the request if any submitted parameter has an empty value, and writes an explanatory
     * message when a response is given. Parameters that were never sent are not checked here, so
     * callers still get null for them. After a false return, callers must stop without writing
     * anything more.
     */
    public static boolean isValidParams(HttpServletRequest req, HttpServletResponse response) throws Exception
    {
        String resMessage;
        Enumeration<String> parameterNames = req.getParameterNames();
        while(parameterNames.hasMoreElements())
        {
            String paramName = parameterNames.nextElement();
            // Only zero-length values count as empty. A value made only of spaces passes this
            // check.
            if(req.getParameter(paramName).isEmpty() || req.getParameter(paramName) == null)
            {
                resMessage = "Please check whether required params are passed or params values are valid";
                LOGGER.log(Level.SEVERE, resMessage);
                if(response != null) {
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
                }
                return false;
            }
        }
        return true;
    }


    /**
     * The full stack trace goes only to the log. The client sees just ex.getMessage(), which can
     * be null for exceptions created without a message.
     */
    public static void sendError(Exception ex, String exMsg, HttpServletResponse response) throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String errorMessage = exMsg + " :: Error - "+sw.toString();
        LOGGER.log(Level.SEVERE, errorMessage);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, ex.getMessage());
    }

    public void deleteResiduePath(HttpServletRequest req, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {

        if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
            return;
        }

        String storeName = req.getParameter("storename");
        // The service comes from serviceName, while dfsServiceName supplies the DFS path that is
        // deleted. Both are echoed in the reply.
        String serviceName = req.getParameter("serviceName");
        // Parsed outside the try, so a non-numeric clientType propagates to the caller instead of
        // going through sendError. Only 2 and 3 are accepted below.
        int clientType = Integer.parseInt(req.getParameter("clientType"));
        String dfsPath = req.getParameter("dfsServiceName");
        try{
            if (clientType == 2 || clientType == 3){
                DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, dfsPath, true);
                String msg = "The given dfsPath- "+ dfsPath + " storeName- "+storeName+" has been removed from DFS";
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
                // The audit map is filled only after the deletion and the response both succeed,
                // so a failure leaves auditProp untouched.
                auditProp.put("StoreName",storeName);
                auditProp.put("ClientType",clientType+"");
                auditProp.put("DFSPath",dfsPath);
            }
            else {
                // Any clientType other than 2 or 3 lands in the catch below and reaches the client
                // as this message through sendError. Nothing is deleted or audited.
                throw new Exception("Please provide the proper clientID for the storeName-"+ storeName);
            }
        }
        catch (Exception ex)
        {
            String resMessage= "Exception thrown while processing the operation "+action;
            AdhocAdminOperationsRequestHandler.sendError(ex, resMessage, response);
        }

    }

    /**
     * Runs the IndexEngineProcessUtil entry point for one store. clientType picks the main or DR
     * call, the reply is written after that call returns, and no audit entry is recorded.
     */
    public void triggerIndexJob(HttpServletRequest req, HttpServletResponse response,String action) throws Exception {

        if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
            return;
        }

        String storeName = req.getParameter("storename");
        String serviceName = req.getParameter("service");
        // Parsed outside the try, as in deleteResiduePath. Value 2 calls processForAccountInMain
        // and 3 calls processForAccountInDR; anything else is rejected.
        int clientType = Integer.parseInt(req.getParameter("clientType"));
        try{
            if (clientType == 2){
                IndexEngineProcessUtil.processForAccountInMain(serviceName,storeName);
            }
            else if (clientType == 3){
                IndexEngineProcessUtil.processForAccountInDR(serviceName,storeName);
            }
            else {
                throw new Exception("Please provide the proper clientID for the storeName-"+ storeName+" ServiceName-"+ serviceName);
            }
            String msg = "The Indexing Job has been triggered for the storeName-"+storeName+" service-"+serviceName+" clientType-"+clientType;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        }
        catch (Exception ex)
        {
            String resMessage= "Exception thrown while processing the operation "+action;
            AdhocAdminOperationsRequestHandler.sendError(ex, resMessage, response);
        }

    }

    /**
     * Adds one service and store to the index data migration accounts through
     * IndexDataMigrationUtil. The audit uses upper-case column-style keys and names the
     * IndexMigrationAccountData table. Failures go through sendError and leave the audit map
     * untouched.
     */
    public void insertEarMigrationAccount(HttpServletRequest req, HttpServletResponse response, HashMap auditProp) throws Exception {

        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            // The message from addMigrationAccount is logged and returned to the client unchanged.
            String responseMsg = IndexDataMigrationUtil.addMigrationAccount(serviceName, storeName);
            LOGGER.log(Level.INFO, responseMsg);
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("SERVICE_NAME",serviceName);
            auditProp.put("tableName","IndexMigrationAccountData");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch(Exception e){
            sendError(e, "Exception while inserting Migration account data", response);
        }
    }

    /**
     * Lists the migration accounts of a service filtered by the is_migrated parameter, and returns
     * them under Ear_Migration_Accounts_list. An absent is_migrated is passed on as null, and what
     * that selects is decided by getMigrationAccounts.
     */
    public void getEarMigrationAccounts(HttpServletRequest req, HttpServletResponse response,String action) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String state = req.getParameter("is_migrated");
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("Ear_Migration_Accounts_list",IndexDataMigrationUtil.getMigrationAccounts(serviceName, state));
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,responseJSON,action);
        } catch(Exception e){
            sendError(e, "Exception while getting Migration account data", response);
        }
    }

    /**
     * Removes the offline-processing row for one module and file through removeOffline, and turns
     * its three-way status into a reply. The audit is filled for every status, while an exception
     * skips it and goes through sendError.
     */
    public void removeOfflineChange(HttpServletRequest req, HttpServletResponse response, HashMap auditProp, String action) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("service");
            String storeName = req.getParameter("storeName");
            String moduleId = req.getParameter("moduleId");
            String filePath = req.getParameter("filePath");
            String responseStr = null;

            // Status codes come from removeOffline: 1 removed, 0 failed, -1 nothing matched.
            int status = removeOffline(serviceName, storeName, moduleId, filePath);
            if (status == 1) {
                responseStr = "Offline change removed sucessfully for service : " + serviceName + " storename : " + storeName + " module id : " + moduleId;
            } else if(status == 0) {
                responseStr = "Failed to remove Offline Change for service : " + serviceName + " storename : " + storeName + " module id : " + moduleId;
            } else {
                responseStr = "No changes found in offline for service : " + serviceName + " storename : " + storeName + " module id : " + moduleId;
            }
            auditProp.put("service", serviceName);
            auditProp.put("storename", storeName);
            auditProp.put("moduleId", moduleId);
            auditProp.put("action", action);
            // The audit entry stores true only for status 1. Both "failed" and "nothing found" are
            // recorded as false.
            auditProp.put("status", status == 1);
            auditProp.put("filePath", filePath);
            LOGGER.log(Level.INFO, responseStr);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
        } catch(Exception e) {
            sendError(e , "Exception in removeOfflineChange", response);
        }
    }

    /**
     * Deletes the OfflineProcessingState entry of one change ID through the bean looked up as
     * OfflineChangeBean_NT, not the OfflineChangeBean name used by removeOffline. Nothing is
     * audited.
     */
    public void removeOfflineChangesEntry(HttpServletRequest req, HttpServletResponse response) throws Exception{
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            // A non-numeric changeId throws NumberFormatException inside the try, so it is
            // reported to the client.
            long changeID = Long.parseLong(req.getParameter("changeId"));
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean_NT", "searchdb");
            offlineChangeBean.removeOfflineChangeEntry(serviceName, storeName, changeID);
            String responseStr = "OfflineProcessingState entry was successfully removed for storeName -" + storeName + " serviceName -" + serviceName+" changeID - "+changeID;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
        } catch(Exception ex) {
            sendError(ex,"Exception while deleting ", response);
        }
    }

    /**
     * Sets the search policy of one store from the policyType parameter, after mapping that text
     * to a SEARCH_POLICY constant. Nothing is audited.
     */
    public void addAccountSearchPolicy(HttpServletRequest req, HttpServletResponse response) throws Exception{
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            // The request value gets "_SEARCH_POLICY" appended and is upper-cased before lookup;
            // for example "abc" becomes "ABC_SEARCH_POLICY". A name with no matching enum constant
            // makes valueOf throw IllegalArgumentException, which is reported through sendError.
            String policyType = req.getParameter("policyType") + "_SEARCH_POLICY";
            SearchDFSConstants.SEARCH_POLICY policy = SearchDFSConstants.SEARCH_POLICY.valueOf(policyType.toUpperCase());
            SearchPolicyUtil.addAccountSearchPolicy(storeName, serviceName, policy);
            String responseStr = "AccountSearchPolicy entry was successfully added for storeName - " + storeName + " serviceName - " + serviceName+" policy Type - "+policyType;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
        } catch (Exception ex) {
            sendError(ex, "Exception while adding to Account SearchPolicy  ", response);
        }
    }

    public void removeAccountSearchPolicy(HttpServletRequest req, HttpServletResponse response) throws Exception{
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            // Only the store and service identify the policy to remove, so no policy type
            // parameter is needed.
            SearchPolicyUtil.removeAccountSearchPolicy(storeName, serviceName);
            String responseStr = "AccountSearchPolicy entry was successfully removed for storeName - " + storeName + " serviceName - " + serviceName;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
        } catch(Exception ex) {
            sendError(ex,"Exception while deleting Account SearchPolicy ", response);
        }
    }

    public void getAccountSearchPolicy(HttpServletRequest req, HttpServletResponse response) throws Exception{
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            // The policy is concatenated into the text, so a null from the lookup shows as "null"
            // at the end of the reply.
            String responseStr = "AccountSearchPolicy for storeName -" + storeName + " serviceName -" + serviceName+" is "+SearchPolicyUtil.getAccountSearchPolicy(storeName,serviceName);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
        } catch(Exception ex) {
            sendError(ex,"Exception while fetching Account Search Policy ", response);
        }
    }

    /**
     * Returns 1 when a row was removed, 0 when removeOfflineAccount reported failure, and -1 when
     * there is no state or no row with a listed change type. Only the first matching row is
     * handled, because the loop returns on it, so later matching rows stay in place.
     */
    public int removeOffline(String serviceName, String storeName, String moduleId, String filePath) throws Exception{
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean", "searchdb");
        DataObject dataObject         = offlineChangeBean.getOfflineProcessingState(serviceName, storeName, moduleId, filePath);
        boolean isSuccess = false;
        if(dataObject!=null && !dataObject.isEmpty()) {
            Iterator offlineRowIterator = dataObject.getRows("OfflineProcessingState");
            while(offlineRowIterator.hasNext()) {
                Row rowData       = (Row) offlineRowIterator.next();
                int changeType  = rowData.getInt("CHANGE_TYPE");
                // Only these change types are removed from the offline queue
                if (changeType == 7 || changeType == 16 || changeType == 41 || changeType == 45){
                    // ID is read as a boxed Long and unboxed, so a null ID throws here.
                    long recordId = (Long)rowData.get("ID");
                    // The bean is reached through AdminPageUtil, and the record ID is passed as
                    // its decimal text.
                    isSuccess = AdminPageUtil.getSGMgmtBean().removeOfflineAccount(recordId+"");
                    if(isSuccess) {
                        return 1;
                    }
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Asks the service's failed-rows bean to request a full change for the record that pkColJson
     * identifies. validatePkColumn checks the field set first. The audit stores the service,
     * action, send status and every primary key field, and any exception goes through sendError
     * without auditing.
     */
    public void requestFullChange(HttpServletRequest req, HttpServletResponse response, HashMap auditProp, String action) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("service");
            // pkColJson must be a JSON object string. Malformed text throws JSONException into the
            // catch, and the client gets the parser's message.
            JSONObject pkColJson = new JSONObject(req.getParameter("pkColJson"));
            validatePkColumn(serviceName, pkColJson);
            FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName);
            // true means the callback was sent. false is reported as a normal message and recorded
            // in the audit status, not treated as an error.
            boolean isCallbackSent = failedRowsMgmtBean.requestFullChange(serviceName, pkColJson);
            String resMessage;
            if(isCallbackSent) {
                resMessage = "CallBack Sent Sucessfully for service : "+serviceName+" pkColumns : "+pkColJson;
            } else {
                resMessage = "Unable to send Callback for the service : " +serviceName+" pkColumns : "+pkColJson;
            }
            auditProp.put("service", serviceName);
            auditProp.put("action", action);
            auditProp.put("status", isCallbackSent);
            // Every primary key field is copied into the audit map after the callback attempt, so
            // the audit entry records the same status sent to the client.
            for(String field:pkColJson.keySet()) {
                auditProp.put(field, pkColJson.get(field));
            }
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch(Exception e) {
            sendError(e , "Exception in request Full change", response);
        }
    }

    /**
     * Throws unless pkColJson has exactly the configured fields, each with a usable value. Blank
     * values and the literal text "null" (any case) are refused. The store name field is matched
     * case-insensitively and its value is checked separately.
     */
    private void validatePkColumn(String serviceName, JSONObject pkColJson) throws Exception {
        Collection<Integer> pkColumns = IndexConfigManager.getPairValuedIndexConfiguration(serviceName,SearchGridConstants.fieldsNeededForRequestForFullChange).values();
        // Equal counts plus the presence check on every configured field mean no extra keys can
        // get through. For example, 3 configured fields with 3 keys, one of them unknown, fails
        // with "field missing".
        if(pkColJson.length()==pkColumns.size()) {
            // Read once before the loop. It names which configured field of pkColJson holds the
            // store name, so only that field's value goes through the store name check.
            String storeNamekey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            for(Object fieldName : pkColumns) {
                if(!pkColJson.has((String)fieldName)) {
                    throw new Exception(fieldName+" field missing for request Full change for the service : "+serviceName);
                }
                String value = pkColJson.getString((String) fieldName);
                if(value.trim().equals("") || value.trim().equalsIgnoreCase("null")) {
                    throw new Exception("Invalid value sent for the field "+fieldName+" : "+value);
                }
                if(storeNamekey.equalsIgnoreCase((String) fieldName)) {
                    if(SearchGridUtil.isInValidStoreName(value)) {
                        throw new Exception("Invalid storename sent for request Full change : "+value);
                    }
                }
            }
        } else {
            throw new Exception("Improper Json Format");
        }
    }

    /**
     * Deletes queued changes that match a criteria built from the request. Stage 1 targets the
     * change-collection table, and stages 2 and 3 target the index-operations table, matching
     * IS_PROCESSED_IN_MAIN 0 and 1. The caller needs the SearchDevOps role and valid parameters,
     * or the method writes a message and throws. The changes are removed by removeChangesFromQueue
     * in batches of limit with a pause of delay between them.
     */
    public void removeLiveChange( HttpServletRequest request, HttpServletResponse response, HashMap auditProp ) throws Exception
        {
        // The request parameters are recorded before the role check, so they are present whenever
        // pushAuditLog runs in the finally block below.
        auditLogWriter.setRequestParams( request );

        if( request.isUserInRole( "SearchDevOps" ) && isValidParams( request, response ) )
            {

            String action = request.getParameter( "action" );

            try
                {
                String serviceName = request.getParameter( "service" );
                String storeName = request.getParameter( "storeName" );
                // stage, delay and limit are parsed inside the try. A missing or non-numeric value
                // is therefore logged, marked Failed and answered with the generic failure text.
                int stage = Integer.parseInt( request.getParameter( "stage" ) );
                String changeId = request.getParameter( "changeId" );
                String moduleId = request.getParameter( "moduleId" );
                String changeType = request.getParameter( "changeType" );
                String entityId = request.getParameter( "entityId" );

                int delay = Integer.parseInt( request.getParameter( "delay" ) );
                int limit = Integer.parseInt( request.getParameter( "limit" ) );

                // Only a request with none of the narrowing parameters is refused. entityId is
                // applied only for stages 2 and 3, so in stage 1 a request carrying only entityId
                // matches by store and whitelisted change type alone.
                if( changeId == null && moduleId == null && changeType == null && entityId == null )
                    {
                    throw new Exception( "All the param values are null. Any one of the params should not be null changeId, moduleId, changeType, entityId" );
                    }

                // Out-of-range values fall back instead of being clamped. limit 500 and limit
                // 20000 both become 10000, while delay 500 and delay 20000 both become 1000.
                limit = ( limit >= 1000 && limit <= 10000 ) ? limit : 10000;
                int queueClearDelay = ( delay >= 1000 && delay <= 10000 ) ? delay : 1000;

                boolean changeDeleted = false;

                SGMgmtBean sgMgmtBean = ( SGMgmtBean ) BeanUtil.lookup( "SGMgmtBean", ServiceQueueUtil.getScope( serviceName, storeName ) );

                // Criteria comparators: 0 is "equal", 8 is "in"
                if( stage == 1 )
                    {
                    // Only these change types can be removed. Because the type list and a given
                    // changeType are combined with AND, a changeType outside this list matches no
                    // rows.
                    int[] changeTypeToBeRemoved = { 1, 2, 3, 4, 5, 11, 12 };

                    String chgCollTblName = SearchGridUtil.getChgCollTblName( serviceName );
                    String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);

                    // The store column of the change-collection table is named by the service's
                    // index helper config, unlike the fixed STORE_NAME column used for the
                    // index-operations table.
                    Criteria deleteCriteria = new Criteria( new Column( chgCollTblName, storeNameKey ), storeName, 0 );
                    deleteCriteria = deleteCriteria.and( new Criteria( new Column( chgCollTblName, "CHANGE_TYPE" ), changeTypeToBeRemoved, 8 ) );

                    if( changeId != null )
                        {
                        // changeId is matched as a string here, while stages 2 and 3 parse it to
                        // long first.
                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( chgCollTblName, "ID" ), changeId, 0 ) );
                        auditProp.put( "changeId", changeId );
                        }
                    if( moduleId != null )
                        {
                        // moduleId -1 is refused only in stage 1. Stages 2 and 3 accept it as an
                        // ordinary module filter.
                        if( moduleId.equals( "-1" ) )
                            {
                            throw new Exception( "Module id -1 is not valid for deletion during crawl stage" );
                            }

                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( chgCollTblName, "MODULE_ID" ), moduleId, 0 ) );
                        auditProp.put( "moduleId", moduleId );
                        }
                    if( changeType != null )
                        {
                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( chgCollTblName, "CHANGE_TYPE" ), changeType, 0 ) );
                        auditProp.put( "changeType", changeType );
                        }

                    // removeChangesFromQueue receives the pause and batch size chosen above. Its
                    // boolean alone decides which reply text follows.
                    changeDeleted = sgMgmtBean.removeChangesFromQueue( chgCollTblName, deleteCriteria, queueClearDelay, limit );
                    }
                else if( stage == 2 || stage == 3 )
                    {
                    String idxOprs = SearchGridUtil.getIdxOprsTblName( serviceName );

                    if( OffloadAccountsInfo.isIndexOffloadMigrated( stage, serviceName, storeName ) )
                        {
                        sgMgmtBean = ( SGMgmtBean ) BeanUtil.lookup( "SGMgmtBean", OffloadAccountsInfo.SEPARATEDB );
                        }

                    int[] chunkOpTypeToBeRemoved = { 0, 1, 2, 3, 4, 9 };

                    Criteria deleteCriteria = new Criteria( new Column( idxOprs, "STORE_NAME" ), storeName, 0 );
                    // Stage 2 matches rows with IS_PROCESSED_IN_MAIN 0 and stage 3 rows with 1, so
                    // one table holds both queues and this flag separates them.
                    deleteCriteria = deleteCriteria.and( new Criteria( new Column( idxOprs, "IS_PROCESSED_IN_MAIN" ), ( stage == 2 ) ? 0 : 1, 0 ) );
                    deleteCriteria = deleteCriteria.and( new Criteria( new Column( idxOprs, "CHUNK_OP_TYPE" ), chunkOpTypeToBeRemoved, 8 ) );

                    if( changeId != null )
                        {
                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( idxOprs, "ID" ), Long.parseLong( changeId ), 0 ) );
                        auditProp.put( "changeId", changeId );
                        }
                    if( moduleId != null )
                        {
                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( idxOprs, "MODULE_ID" ), moduleId, 0 ) );
                        auditProp.put( "moduleId", moduleId );
                        }
                    if( entityId != null )
                        {
                        // entityId is matched against the column named by the service's
                        // uniqueLuceneId config, so the column differs per service.
                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( idxOprs, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId) ), entityId, 0 ) );
                        auditProp.put( "entityId", entityId );
                        }
                    if( changeType != null )
                        {
                        // A chunk op type outside the whitelist is refused before any delete runs,
                        // and the audit entry ends as Failed.
                        if (!SearchGridUtil.isWhiteListedChunkOpTypeGivenForQueueClearanceOperations( changeType, chunkOpTypeToBeRemoved ) ) {
                            String resMessage = "Given ChunkOpType "+changeType+" is not whiteListed Type";
                            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                            throw new Exception(resMessage);
                        }

                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( idxOprs, "CHUNK_OP_TYPE" ), changeType, 0 ) );
                        auditProp.put( "changeType", changeType );
                        }

                    AdminMgmtActionHandler adminFrameWorkObj = new AdminMgmtActionHandler();
                    // changesRemoved is recorded before the delete runs. It is 1 when a single
                    // changeId is given, otherwise the count of matching rows from
                    // getModuleIDAndChunkOPTypeChangesCount. Stage 1 records no such count.
                    if(changeId != null) {
                        auditProp.put("changesRemoved", "1");
                    }
                    else {
                        auditProp.put("changesRemoved", adminFrameWorkObj.getModuleIDAndChunkOPTypeChangesCount(deleteCriteria, serviceName, storeName, idxOprs));
                    }
                    changeDeleted = sgMgmtBean.removeChangesFromQueue( idxOprs, deleteCriteria, queueClearDelay, limit );

                    }
                else
                    {
                    LOGGER.log( Level.INFO, "Invalid stage given" );
                    AdminPageUtil.writeToStreamAndSetHeadersForString( response, "Invalid stage given" );
                    throw new Exception( "Invalid stage given" );
                    }

                String resMessage = null;
                // The service, store, stage, status and action audit fields are added only when
                // something was removed, so a no-match run audits only the narrowing parameters.
                if( changeDeleted )
                    {
                    resMessage = "Changes removed successfully for service " + serviceName + " storename " + storeName + " for " + ( stage == 2 ? "Indexing" : "DR-Indexing" ) + " stage ";
                        auditProp.put("service", serviceName);
                        auditProp.put("storeName", storeName);
                        auditProp.put("stage", stage);
                        auditProp.put("status", changeDeleted);
                        auditProp.put("action", action);
                    }
                else
                    {
                    // When nothing was removed, the reply depends only on whether changeType was
                    // sent, not on which stage ran.
                    if( changeType != null )
                        {
                        resMessage = "No changes matched for the given criteria for service " + serviceName + " storename " + storeName + " for " + ( stage == 2 ? "Indexing" : "DR-Indexing" ) + " stage ";
                        }
                    else
                        {
                        resMessage = "whiteListed ChunkOpType are not available in the queue for given module_id.";
                        }
                    }

                LOGGER.log( Level.INFO, resMessage );
                // Success means the request completed without an exception, including runs where
                // no change matched.
                auditLogWriter.setActionStatus("Success");
                AdminPageUtil.writeToStreamAndSetHeadersForString( response, resMessage );
                }
            catch( Exception e )
                {
                String errorMessage = "Exception in removeLiveChange :: Error - ";
                LOGGER.log( Level.SEVERE, errorMessage, e );
                auditLogWriter.setActionStatus("Failed");
                // The client sees only a fixed failure text. The exception and its stack trace are
                // in the log.
                AdminPageUtil.writeToStreamAndSetHeadersForString( response, "Exception while performing removeLiveChange" );
                }
            finally {
                // Runs on success and on failure once the role and parameter check has passed, so
                // each such request produces exactly one pushed audit entry.
                auditLogWriter.pushAuditLog();
            }
            }

        else
            {
            // A role failure and a parameter failure share this message. The method throws after
            // writing it, so the caller also receives the exception.
            String message = "User does not have SearchDevOps role to perform this operation (or) Invalid param value is given in request...";
            AdminPageUtil.writeToStreamAndSetHeadersForString( response, message );
            throw new Exception( message );
            }

        }

    /**
     * Dry run of processCriteriaChanges with isSkipMatchedRows false. The bean's rowsModified
     * count is renamed to rowsMatched before the JSON reply, so the key says nothing was changed.
     */
    public void getCriteriaChangesCount( HttpServletRequest request, HttpServletResponse response, String action ) throws Exception
        {
        try
            {
            JSONObject resultObject = new JSONObject();
            // processCriteriaChanges fills resultObject in place. The bean adds the row count and
            // the method adds the request fields.
            processCriteriaChanges( request, response, resultObject, false );
            // remove returns the previous value, so the count moves to the new key in one step
            // without a separate read.
            resultObject.put( "rowsMatched", resultObject.remove( "rowsModified" ) );
            AdminPageUtil.writeToStreamAndSetHeadersForJSON( response, resultObject, action );
            }
        catch( Exception e )
            {
            sendError( e, "Exception in getCriteriaChangesCount ", response );
            }
        }

    /**
     * Same criteria path as getCriteriaChangesCount with isSkipMatchedRows true, so the matching
     * rows are modified rather than counted. The audit gets the request fields and the modified
     * count, and the JSON result is the reply.
     */
    public void skipCriteriaChanges( HttpServletRequest request, HttpServletResponse response, String action, HashMap auditProp ) throws Exception
        {

        try
            {
            JSONObject resultObject = new JSONObject();
            processCriteriaChanges( request, response, resultObject, true );
            // A missing rowsModified key makes get throw JSONException, which is answered through
            // sendError before anything is audited.
            int rowsModified = (int) resultObject.get( "rowsModified" );

            String resMessage = null;

            if( rowsModified > 0 )
                {
                // This text is only logged. The client receives resultObject, not this message.
                resMessage = "Marked IS_PROCESSED_IN_MAIN column as " + -1 + "  for matched rows for : " + resultObject.get( "serviceName" ) + " storename : " + resultObject.get( "storeName" ) + " for criteria : [" + " Criteria Key : " + resultObject.get( "criteriaKey" ) + " , Criteira value : " + resultObject.get( "criteriaValue" ) + " ]";
                }
            else
                {
                resMessage = "No changes matched for the given criteria for service : " + resultObject.get( "serviceName" ) + " storename : " + resultObject.get( "storeName" ) + " for criteria : [" + " Criteria key : " + resultObject.get( "criteriaKey" ) + " , Criteria value : " + resultObject.get( "criteriaValue" ) + " ]";
                }
                // The audit values keep their JSON types, such as the int row count and the
                // Integer stage, which the raw map allows.
                auditProp.put("serviceName", resultObject.get("serviceName"));
                auditProp.put("storeName", resultObject.get("storeName"));
                auditProp.put("changeType", resultObject.get("changeType"));
                auditProp.put("criteriaKey", resultObject.get("criteriaKey"));
                auditProp.put("criteriaValue", resultObject.get("criteriaValue"));
                auditProp.put("rowsModified", rowsModified);
                auditProp.put("action", action);
                auditProp.put("stage", resultObject.get("stage"));

                LOGGER.log( Level.INFO, resMessage );
                AdminPageUtil.writeToStreamAndSetHeadersForJSON( response, resultObject, action );
            }
        catch( Exception e )
            {
            sendError( e, "Exception in skipCriteriaChanges ", response );
            }

        }

    /**
     * Builds the index-operations criteria from store, chunk op type and stage, then hands it to
     * the scope's SGMgmtBean together with criteriaKey, criteriaValue, delay and limit. The bean
     * fills resultObject, and the request fields are added afterwards so both callers can report
     * them. Only change types 3 and 4 are supported, and every exception is logged and rethrown
     * for the caller's sendError.
     */
    public void processCriteriaChanges( HttpServletRequest request, HttpServletResponse response, JSONObject resultObject, boolean isSkipMatchedRows ) throws Exception
        {
        try
            {

            if( !isValidParams( request, response ) )
                {
                return;
                }

            String storeName = request.getParameter( "storeName" );
            String serviceName = request.getParameter( "serviceName" );
            String chunkOpType = request.getParameter( "changeType" );
            // stage is compared directly with IS_PROCESSED_IN_MAIN, so the value sent must be the
            // column value itself. removeLiveChange, by contrast, maps stage 2 to 0 and 3 to 1.
            Integer stage = Integer.parseInt( request.getParameter( "stage" ) );
            String indexOperationsTable = SearchGridUtil.getIdxOprsTblName( serviceName );

            int delay = Integer.parseInt( request.getParameter( "delay" ) );
            int limit = Integer.parseInt( request.getParameter( "limit" ) );
            String criteriaKey = request.getParameter( "criteriaKey" );
            String criteriaValue = request.getParameter( "criteriaValue" );

            // These ranges are narrower than in removeLiveChange. limit must be 100 to 500 and
            // falls back to 500, and delay must be 1000 to 10000 and falls back to 1000. For
            // example, limit 50 becomes 500.
            limit = ( limit >= 100 && limit <= 500 ) ? limit : 500;
            delay = ( delay >= 1000 && delay <= 10000 ) ? delay : 1000;

            Criteria criteria = new Criteria( new Column( indexOperationsTable, "STORE_NAME" ), storeName, 0 );

            // Change type 4 is processed as update-on-criteria, 3 as delete-on-criteria
            if( chunkOpType.equals( String.valueOf( 4 ) ) )
                {
                criteria = criteria.and( new Criteria( new Column( indexOperationsTable, "CHUNK_OP_TYPE" ), SearchDFSConstants.CHUNK_OP_TYPE.UPDATE_ON_CRITERIA, 0 ) );
                }
            else if( chunkOpType.equals( String.valueOf( 3 ) ) )
                {
                criteria = criteria.and( new Criteria( new Column( indexOperationsTable, "CHUNK_OP_TYPE" ), SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA, 0 ) );
                }
            else
                {
                LOGGER.log( Level.WARNING, "processCriteriaChanges operation not supported for this type / Invalid changeType : {0}", chunkOpType );
                throw new Exception( "processCriteriaChanges operation not supported for this type / Invalid changeType : " + chunkOpType + " " );
                }

            criteria = criteria.and( new Criteria( new Column( indexOperationsTable, "IS_PROCESSED_IN_MAIN" ), stage, 0 ) );

            // The bean is picked by the store's scope, without the SEPARATEDB swap that
            // removeLiveChange and logChangeData make for offloaded stores.
            SGMgmtBean sgMgmtBean = ( SGMgmtBean ) BeanUtil.lookup( "SGMgmtBean", ServiceQueueUtil.getScope( serviceName, storeName ) );
            sgMgmtBean.processCriteriaChanges( indexOperationsTable, chunkOpType, criteria, criteriaKey, criteriaValue, delay, limit, isSkipMatchedRows, resultObject );

            resultObject.put( "serviceName", serviceName );
            resultObject.put( "storeName", storeName );
            resultObject.put( "stage", stage );
            resultObject.put( "changeType", chunkOpType );
            resultObject.put( "criteriaKey", criteriaKey );
            resultObject.put( "criteriaValue", criteriaValue );
            }
        catch( Exception e )
            {
            // Logged at INFO and rethrown unchanged, so the caller's sendError is where the client
            // sees the message.
            LOGGER.log( Level.INFO, "Exception occured while processCriteriaChanges {0}", e );
            throw e;
            }

        }

    /**
     * Removes one change, by changeId, from a crawl-offloaded DFS file through offloadChangeAction
     * in remove mode. The JSON reply is written in the finally block, so every path, including
     * exceptions, ends with it.
     */
    public void removeOffloadedChange( HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp ) throws Exception
        {
        JSONObject resObj = new JSONObject();
        try
            {
            if( !isValidParams( request, response ) )
                {
                return;
                }

            // true asks offloadChangeAction to rewrite the file without the change instead of only
            // logging its lines.
            boolean changeRemovedStatus = offloadChangeAction( request, resObj, true );
            if( !changeRemovedStatus )
                {
                // A false result covers both an unknown file and a changeId that did not appear in
                // the file.
                auditProp.put("message", "Change not removed / Invalid params");
                resObj.put( "message", "Change not removed / Invalid params" );
                }
                else {
                auditProp.put("message", "Change removed");
            }
            // The request identifiers are audited after the attempt, for both outcomes. A thrown
            // exception skips them.
            auditProp.put("serviceName", request.getParameter("serviceName"));
            auditProp.put("storename", request.getParameter("storeName"));
            auditProp.put("fileId", request.getParameter("fileId"));
            auditProp.put("changeId", request.getParameter("changeId"));

            }
        catch( Exception e )
            {
            LOGGER.log( Level.WARNING, "Exception occured in removeOffloadedChange : ", e );
            resObj.put( "Exception occured", e );
            }
        finally
            {
            AdminPageUtil.writeToStreamAndSetHeadersForJSON( response, resObj, action );
            }

        }

    /**
     * Logs every change in the offloaded file at INFO instead of returning the changes. The reply
     * says "Printed in logs" only when at least one line was read.
     */
    public void viewOffloadedChanges( HttpServletRequest request, HttpServletResponse response, String action ) throws Exception
        {
        JSONObject resObj = new JSONObject();
        try
            {
            if( !isValidParams( request, response ) )
                {
                return;
                }
            // false puts offloadChangeAction in view mode, where it only logs lines and never
            // opens a write stream.
            boolean isChangePrinted = offloadChangeAction( request, resObj, false );
            if( isChangePrinted )
                {
                // When the file had no lines, no message key is set and the reply is empty, unless
                // the lookup already put its own message.
                resObj.put( "message", "Printed in logs" );
                }
            }
        catch( Exception e )
            {
            LOGGER.log( Level.WARNING, "Exception occured in viewOffloadedChanges : ", e );
            resObj.put( "Exception occured", e );
            }
        finally
            {
            AdminPageUtil.writeToStreamAndSetHeadersForJSON( response, resObj, action );
            }

        }

    /**
     * Reads the offload file of one store and fileId line by line, each line a JSON change. In
     * view mode each change is logged with its CHANGE_DATA reshaped. In remove mode every line
     * except those whose ID equals changeId is copied to offload_temp_file, which is then renamed
     * over the original block. Returns true when a change was logged or removed, and the finally
     * block closes the streams and the DFS client on every path.
     */
    public boolean offloadChangeAction( HttpServletRequest request, JSONObject resObj, boolean isRemove ) throws Exception
        {
        // Set from the request only in remove mode. View mode never compares IDs.
        long changeId = -1;
        FSClient dfsClient = null;
        OutputStream outputstream = null;
        BufferedReader reader = null;
        boolean isSuccess = false;
        try
            {
            String fileId = request.getParameter( "fileId" );
            String storeName = request.getParameter( "storeName" );
            String serviceName = request.getParameter( "serviceName" );

            OfflineChangeBean offChgBean = ( OfflineChangeBean ) BeanUtil.lookup( "OfflineChangeBean", "searchdb" );
            DataObject dobj = offChgBean.fetchCrawlOffloadMeta( serviceName, storeName, fileId );
            // An empty lookup means the parameters match no offload entry, and false is returned
            // before DFS is opened.
            if( dobj.isEmpty() )
                {
                resObj.put( "message", "Please verify the params once..." );
                return isSuccess;
                }
            Iterator iterator = dobj.getRows( "OfflineProcessingState" );
            // Only the first OfflineProcessingState row is used. Its FILE_ID replaces the
            // request's fileId for every later DFS call and log line.
            Row row = ( Row ) iterator.next();
            fileId = String.valueOf( row.get( "FILE_ID" ) );
            String filePath = String.valueOf( row.get( "FILE_PATH" ) );
            dfsClient = DFSUtil.getOfflineChangeDFSClient( storeName, serviceName, filePath, 2 );

            String blockId = String.valueOf( row.get( "BLOCK_ID" ) );
            InputStream inputstream = dfsClient.read( fileId, blockId, false, true );
            // The raw DFS stream is wrapped by the store-based SearchEARUtil helper before
            // reading. The output stream below is wrapped by the matching helper before writing.
            inputstream = SearchEARUtil.getCompatibleInputStream( storeName, inputstream );
            reader = new BufferedReader( new InputStreamReader( inputstream ) );

            if( isRemove )
                {
                // Parsed only in remove mode, after the file is opened. A bad changeId throws, and
                // the finally block closes what was opened.
                changeId = Long.parseLong( request.getParameter( "changeId" ) );

                // Remaining changes are copied to a temp file that replaces the offload file afterwards
                outputstream = dfsClient.write( DFSUtil.getDFSClientWriteParmas( "offload_temp_file", true, ( short ) 3, true, false ) );
                outputstream = SearchEARUtil.getWritableOutputStream( storeName, outputstream );
                }

            String line;

            // Each line must be a complete JSON object. A malformed line throws and stops the pass
            // before the rename, so the original block is never replaced.
            while( ( line = reader.readLine() ) != null )
                {
                LOGGER.log( Level.FINE, "Line read from Offload file :: {0}", line );
                JSONObject changeObj = new JSONObject( line );

                if( !isRemove )
                    {
                    Object changeData = changeObj.remove( "CHANGE_DATA" );
                    // For CHANGE_TYPE 5 only the update_criteria inside CHANGE_DATA is shown,
                    // which needs CHANGE_DATA to be a JSON object. For 4 the whole CHANGE_DATA is
                    // shown as delete_criteria, and other types are logged without CHANGE_DATA.
                    changeObj = ( changeObj.getInt( "CHANGE_TYPE" ) == 5 ) ? changeObj.put( "update_criteria", ( ( JSONObject ) changeData ).get( "update_criteria" ) ) : changeObj;
                    changeObj = ( changeObj.getInt( "CHANGE_TYPE" ) == 4 ) ? changeObj.put( "delete_criteria", changeData ) : changeObj;
                    LOGGER.log( Level.INFO, "Crawl Offloaded Change for storename {0} servicename {1} fileId {2} -  {3}", new Object[] { storeName, serviceName, fileId, changeObj.toString() } );
                    isSuccess = true;
                    continue;
                    }

                // Every line with a matching ID is dropped, so duplicate copies of the same change
                // are all removed in one pass.
                if( changeObj.getLong( "ID" ) == changeId )
                    {
                    resObj.put( "message", "Change with changeId " + changeId + " removed from " + fileId );
                    LOGGER.log( Level.INFO, "Removed offloaded change with changeID {0} from fileId {1} for storename {2} servicename {3}", new Object[] { changeId, fileId, storeName, serviceName } );
                    isSuccess = true;
                    continue;
                    }

                // Kept lines are written back byte for byte as UTF-8, each followed by the
                // platform line separator.
                outputstream.write( line.getBytes( StandardCharsets.UTF_8 ) );
                outputstream.write( System.getProperty( "line.separator" ).getBytes() );

                }

            if( outputstream != null )
                {
                // The stream is closed and set to null before the rename, so the finally block
                // does not close it a second time.
                outputstream.close();
                outputstream = null;
                dfsClient.rename( "offload_temp_file", blockId, fileId );
                }
            }

        catch( Exception ex )
            {
            // Rethrown unchanged. The finally block still closes the output stream, the reader and
            // the DFS client.
            throw ex;
            }

        finally
            {
            if( outputstream != null )
                {
                outputstream.close();
                }
            if( reader != null )
                {
                reader.close();
                }
            if( dfsClient != null )
                {
                // The DFS client is closed last, after the streams that were opened from it.
                dfsClient.close();
                }
            }

        return isSuccess;
        }

    /**
     * Returns the latest errors for one service by passing 15 and the service to getLatestErrors,
     * together with whether the caller holds the SearchAdmin role. flowType is always Normal.
     * There is no validation, audit or exception handling.
     */
    public void getLatestErrorForService( HttpServletRequest request, HttpServletResponse response, String action ) throws Exception
        {

        String service = request.getParameter( "service" );

        boolean isSearchAdmin = request.isUserInRole( "SearchAdmin" );

        ArrayList latestErrorList = AdminPageUtil.getLatestErrors( null, 15, null, service );

        JSONObject resultObj = new JSONObject();
        resultObj.put( "isSearchAdmin", isSearchAdmin );
        resultObj.put( "errorDetails", latestErrorList );
        resultObj.put( "flowType", "Normal" );

        AdminPageUtil.writeToStreamAndSetHeadersForJSON( response, resultObj, action );

        }

    /**
     * Shared error path for the empty-block handlers. The full exception goes to the log with the
     * service, store and client type. The client gets only "Exception occurred while performing
     * <action>" under error, in the same responseData object.
     */
    private void handleExceptionForEmptyBlocksDeletionOperations( String serviceName, String storeName, String clientType, HttpServletResponse response, JSONObject responseData, String action, Exception ex ) throws Exception
        {
        LOGGER.log( Level.SEVERE, "Exception while performing {0} operation :: {1} in AdhocAdminOperationsRequestHandler ::  {2} for clientType :: {3}.Exception msg :: {4} ", new Object[] { action, serviceName, storeName, clientType, ex } );

        String resMessage = "Exception occurred while performing " + action;
        responseData.put( "error", resMessage );
        AdminPageUtil.writeToStreamAndSetHeadersForJSON( response, responseData, action );
        }




    private void handleSuccessAuditPropertyForEmptyBlocksDeletionOperations(HashMap<String, String> auditProp, String serviceName, String storeName, String clientType, String blockID, boolean isAllEmptyBlocks, List blockIDs, String deletedBlocks) {

        // All audit values are strings, with the flag stored as "true" or "false". The map belongs
        // to the caller and is not cleared first, so repeated calls overwrite the same keys.
        auditProp.put("service", serviceName);
        auditProp.put("storename", storeName);
        auditProp.put("clientType", clientType);
        auditProp.put("deleteAllEmptyBlocks", String.valueOf(isAllEmptyBlocks));

        // When all empty blocks are deleted, the full list and the deleted blocks are audited.
        // Otherwise only the single blockID is recorded.
        if (isAllEmptyBlocks) {

            // Block IDs are joined with a space after each one. For example, [7, 9] becomes "7 9
            // ".
            String emptyBlocksInDFS = "";
            for (int i = 0; i < blockIDs.size(); i++) { 
                emptyBlocksInDFS += blockIDs.get(i) + " ";
            }

            auditProp.put("EmptyBlocksInDFS", emptyBlocksInDFS);
            auditProp.put("DeletedBlocks", deletedBlocks);

        } else {
            auditProp.put("blockID", blockID);
        }

    }

    /**
     * Logs the error, adds it to the response JSON under "error", and writes the JSON for the
     * given action.
     */
    private void handleInputParamsErrorForEmptyBlocksDeletionOperations(HttpServletResponse response, JSONObject responseData, String errorMsg, String action) throws Exception {

        LOGGER.log(Level.SEVERE, errorMsg);
        responseData.put("error", errorMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseData, action);
    }

     /**
     * Method to remove the redis lock from the specific Table
     * @param request
     * @param response
     * @param action
     * @param auditProp
     * @throws Exception
     */
    public void removeRedisLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap auditProp ) throws Exception {

        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String tableName = request.getParameter("tableName");
            String key = request.getParameter("key");
            RedisLock.removeLock(tableName, key);
            // Audit entries are added only after removeLock returns without throwing.
            auditProp.put("tableName", tableName);
            auditProp.put("key", key);
            String msg = "The redis lock from the table- " + tableName + " has been removed for the key- " + key;
            LOGGER.log(Level.INFO, msg);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        } catch (Exception ex) {
            String errorMsg = "Exception throw while performing :" + action;
            sendError(ex, errorMsg, response);
        }
    }
    
    /**
    * @param response 
    * @param action
    * @throws Exception
    */
    public void deleteRedisStoreNameModifiedTimeEntries(HttpServletResponse response,String action) throws Exception {

        try {
            FrameworkRedisUtil.deleteRedisStoreNameModifiedTimeEntries();
            String msg = "The Redis StoreName ModifiedTime entries removed from Redis FrameWorkGroups.STORENAME_MODIFIEDTIME";
            LOGGER.log(Level.INFO, msg);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        } catch (Exception ex) {
            String errorMsg = "Exception throw while performing :" + action;
            sendError(ex, errorMsg, response);
        }
    }

    /**
     * Method to get the complete data for all the scopes
     * @param serviceName
     * @param operation
     * @param storeName
     * @param resObject
     * @return
     * @throws Exception
     */
    private JSONObject getAllScopesChangesDataForIndexingStage(String serviceName, String operation,String storeName, String stage, ArrayList scopeList, JSONObject resObject) throws Exception {
        int isMain = 0;
        String detailedColumnName = null;
        // A null operation throws here and is only logged by the outer catch. An operation other
        // than the two names leaves detailedColumnName null, which fails the split section into
        // its Error values.
        try {

            if(operation.equals("queueInfoBasedOnChangeType")){
                // Stage "2" maps to isMain 0 and stage "3" maps to 1. Any other stage keeps the
                // initial 0.
                if (stage.equals("2")) {
                    isMain = 0;
                } else if (stage.equals("3")) {
                    isMain = 1;
                }
                detailedColumnName = "CHUNK_OP_TYPE";
                    
            }
            else if(operation.equals("queueInfoBasedOnModuleType")){
                if (stage.equals("2")) {
                    isMain = 0;
                } else if (stage.equals("3")) {
                    isMain = 1;
                }
                detailedColumnName = "MODULE_ID";
            }

   
            // Each of the three sections has its own try. A failure in one writes "Error" under
            // its keys and leaves the other keys filled.
            try {
                String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
                Criteria criteria = new Criteria(new Column(tableName, "IS_PROCESSED_IN_MAIN"), isMain, 0, false);
                criteria = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0));
                // The count is the sum over every scope in scopeList for this store and main or DR
                // flag, stored as a string.
                resObject.put("changes_count", "" + getChangesCountInAllScopesInfoForIndexingStage(serviceName, criteria, scopeList));
            } catch (Exception ex) { 
                    LOGGER.log(Level.SEVERE, "Exception while getting changes count for all scopes", ex);
                    resObject.put("changes_count", "Error");
            }

            try {
                JSONObject resultObj=new JSONObject();
                // The helper returns both the merged split and the row count, and the two are read
                // out separately below.
                resultObj = getQueueInfoInAllScopesForIndexingStage(serviceName, scopeList, isMain,storeName,detailedColumnName);
                JSONObject resultJSONObj = resultObj.getJSONObject("changes_count_split");
                resObject.put("changes_count_split",resultJSONObj);
                int uniqueChanges = (int) resultObj.get("unique_module_count");
                JSONObject chunkOpNames = new JSONObject();
                List<String> keysList = new ArrayList<>(resultJSONObj.keySet());

                // The chunk_op_names block runs only for the change-type view. The module view
                // gets only the split and the unique count.
                if(detailedColumnName.equals("CHUNK_OP_TYPE")){
                    if(keysList.size()!=0){
                        for (String key : keysList){
                            // Keys are chunk op type numbers stored as strings and are parsed back
                            // to int to look up their names. A non-numeric key throws into the
                            // catch below.
                            chunkOpNames.put(key,SearchDFSConstants.getChunkOpTypeName(Integer.parseInt(key)));
                  
                        }
                        // chunk_op_names maps each split key to its name, for example key "3" to
                        // getChunkOpTypeName(3). Both branches put the same object, which stays
                        // empty when the split has no keys.
                        resObject.put("chunk_op_names",chunkOpNames);
                    }
                    else{
                        resObject.put("chunk_op_names",chunkOpNames);
                    }
                   
                }
                resObject.put("changes_count_split",resultJSONObj);
                // unique_module_count is the number of rows across all scopes, not the number of
                // distinct keys in the split. For example, module 5 present in two scopes counts
                // as 2.
                resObject.put("unique_module_count",uniqueChanges);

            }
            catch (Exception ex) { 
                LOGGER.log(Level.SEVERE, "Exception while getting module_id vs count for all scopes", ex);
                resObject.put("changes_count_split", "Error");
                resObject.put("chunk_op_names","Error");
                resObject.put("unique_module_count","Error");
            }
            try {
                // latency is the formatted gap between now and the highest latency value across
                // scopes. An empty scope list throws, and the value becomes Error.
                resObject.put("latency", getHighestLatencyInAllScopesForIndexingStage(serviceName,scopeList, isMain, storeName));
            }
            catch (Exception ex) { 
                LOGGER.log(Level.SEVERE, "Exception while getting latency across all latency", ex);
                resObject.put("latency", "Error");
            }


        }catch (Exception e) {
                // The outer catch only logs. The partly filled resObject is still returned, so the
                // caller receives it without an exception.
                String msg;
                if (operation != null) {
                     msg = "Exception ::  " + e.getMessage();
                } else {
                     msg = "Exception thrown while processing operation :: " + operation + " in AdhocAdminOperationsRequestHandler.";
                }
                LOGGER.log(Level.SEVERE, msg);
        }
        return resObject;
    }

    private int getChangesCountInAllScopesInfoForIndexingStage(String serviceName, Criteria criteria, ArrayList allScopes) throws Exception {

        // The total is a plain int sum of the per-scope counts.
        int totalChangesCount = 0;

        for (int i = 0; i < allScopes.size(); i++) {
            // One AdminMgmtBean is looked up per scope name, and the per-scope counts are summed.
            // An empty list gives 0.
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", allScopes.get(i));
            // Every scope gets the same criteria object, and only the bean differs, so the same
            // filter runs against each scope.
            int count = adminMgmtBean.getIndexOperationCount(serviceName, criteria);
            totalChangesCount+=count;
        }
        return totalChangesCount;
    }

    /**
     * Asks DiagnosticsUtil for the latency value of every scope, keeps the largest one, and
     * returns its distance from the current time as formatted text.
     */
    private String getHighestLatencyInAllScopesForIndexingStage(String serviceName, ArrayList allScopes, int isMain, String storeName) throws Exception {
        long latestLatency = 0l;
        // Holds boxed longs so Collections.sort can order them, and the largest value is read back
        // with a cast.
        ArrayList allScopeLatencyAcross = new ArrayList();
        DiagnosticsUtil latencyObject=new DiagnosticsUtil();
        for (int i = 0; i < allScopes.size(); i++) {
            String scopeName=(String) allScopes.get(i);
            long latency=latencyObject.getLatencyInLongForUser(serviceName, storeName,null,scopeName,isMain);
            allScopeLatencyAcross.add(latency);
        }
        // Sorting in reverse order puts the largest value first, and only that value is used. An
        // empty scope list makes get(0) throw IndexOutOfBoundsException.
        Collections.sort(allScopeLatencyAcross, Collections.reverseOrder());
        latestLatency=(long) allScopeLatencyAcross.get(0);
        // The result is the difference between the current time and the largest value across
        // scopes, as formatted by DiagnosticsUtil.
        return DiagnosticsUtil.getTimeDifference(System.currentTimeMillis(), latestLatency);
    }

    /**
     * Merges per-scope breakdowns of the index-operations queue for one store into one
     * key-to-count map, and counts the rows returned across all scopes as unique_module_count. The
     * grouping column is passed through to each scope's bean.
     */
    private JSONObject getQueueInfoInAllScopesForIndexingStage(String serviceName,ArrayList allScopes, int isMain,String storeName, String detailedColumnName) throws Exception {
        JSONObject resultJSONObj=new JSONObject();
        int limit = 20;
        int uniqueModuleCount = 0;

        // The module IDs configured for the service, used as the initial set of known keys.
        JSONArray moduleIDsForServiceInJSONArray = (JSONArray) AdminUIActionImpl.getModuleInfo(serviceName).get(serviceName);
        ArrayList moduleIDsForService = new ArrayList();
        for (int i = 0; i < moduleIDsForServiceInJSONArray.length(); i++) {
            String moduleID = moduleIDsForServiceInJSONArray.getString(i);
            moduleIDsForService.add(moduleID);
        }
        // The table name and criteria are identical for every scope, and only the bean changes per
        // iteration.
        for (int i = 0; i < allScopes.size(); i++) {
            
            String scopeName=(String) allScopes.get(i);
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
            String indexOperationTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            Criteria gridCriteria = new Criteria(new Column(indexOperationTableName, "IS_PROCESSED_IN_MAIN"), isMain, 0);
            Criteria storeNameCriteria = new Criteria(new Column(indexOperationTableName, "STORE_NAME"), storeName, 0);
            gridCriteria = gridCriteria.and(storeNameCriteria);
            List<JSONObject> accountInfoList = adminMgmtBean.getAccountDetailsFromIndexOprTable(serviceName, indexOperationTableName, gridCriteria,detailedColumnName);
            uniqueModuleCount+= accountInfoList.size();
            // Only the first 20 rows from each scope are merged into the split, but
            // uniqueModuleCount above counts every row returned.
            for (JSONObject accountInfoObj : accountInfoList.size() < limit ? accountInfoList : accountInfoList.subList(0, limit)) {
                // The grouping key is read from each row's storeName field, whichever column
                // detailedColumnName grouped by.
                String module = "" + accountInfoObj.get("storeName");
                String value = "" + accountInfoObj.get("count");
                // count must be numeric text. parseInt throws otherwise, and the caller marks the
                // split as Error.
                int currentValue = Integer.parseInt(value);
                if (moduleIDsForService.contains(module)) {
                    // Counts for the same key are summed across scopes. For example, module "5"
                    // with 3 in one scope and 4 in another gives 7.
                    if (resultJSONObj.has(module)) {
                        // Earlier puts store Integer values, which this int cast reads back before
                        // adding the new count.
                        int previousValue = (int) resultJSONObj.get(module);
                        resultJSONObj.remove(module);
                        resultJSONObj.put(module, currentValue + previousValue);
                    } else {
                        resultJSONObj.put(module, currentValue);
                    }
                } else {
                    // A key not present in the service's module list is added to it, so later
                    // scopes treat it as known. Both branches merge the count the same way.
                    moduleIDsForService.add(module);
                    if (resultJSONObj.has(module)) {
                        int previousValue =(int) resultJSONObj.get(module);
                        resultJSONObj.remove(module);
                        resultJSONObj.put(module, currentValue + previousValue);
                    } else {
                        resultJSONObj.put(module, currentValue);
                    }
                }
            }
        }
        JSONObject responseObject = new JSONObject();
        responseObject.put("changes_count_split",resultJSONObj);
        responseObject.put("unique_module_count",uniqueModuleCount);
        return responseObject;
    }

    /**
     * Updates Load Data Params
     * 
     * @param request the HttpServletRequest request object
     * @param response the HttpServletResponse response object
     * @param auditProp the HashMap audit property object
     * @throws Exception
     */
    public void updateLoadDataParams(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        if (!isValidParams(request, response)) {
            return;
        }
        // operation is compared case-insensitively below. A missing operation makes
        // equalsIgnoreCase throw, because isValidParams does not require it to be sent.
        String operation = request.getParameter("operation");
        String serviceName = request.getParameter("serviceName");
        
        // A missing or empty serviceName means the load applies to "all" services.
        if (serviceName == null || serviceName.isEmpty()) {
            serviceName = "all";
        }
        
        // Both window ends are converted to millisecond values before the operation check and
        // stored as text in the migration conf keys below.
        long fromTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("loadFromTime")); 
        long toTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("loadToTime"));
        // isMain is false unless the text is "true" in any letter case.
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));
        
        // Only this operation name, in any letter case, triggers the load. Anything else gets the
        // invalid-operation message.
        if (operation.equalsIgnoreCase("updateLoadMergeCandidateParams")) {
            String message;
            int migrationType = 0;
            // Each setting is a separate conf update. If one update throws, the keys already
            // written keep their new values.
            SearchMigrationUtil.updateConfValue("fetch-merge-candidate-from-db", "true");
            // The row budget comes from the migration max-rows setting, defaulting to "100000".
            // The loaded-row counter is reset to "0" so the new load starts from zero.
            SearchMigrationUtil.updateConfValue("migration-db-load-total-rows-to-load", SearchMigrationUtil.getConfValue(IndexMigrationConstants.maxRowsToLoadForMigration, "100000"));
            SearchMigrationUtil.updateConfValue("migration-db-load-current-loaded-rows", "0");
            SearchMigrationUtil.updateConfValue("migration-db-load-triggered", "true");
            // migrationType is always 0 here.
            SearchMigrationUtil.updateConfValue("migration-db-load-migration-type", migrationType + "");
            SearchMigrationUtil.updateConfValue("migration-db-load-is-main", isMain + "");
            SearchMigrationUtil.updateConfValue("migration-db-load-from-time", fromTime + "");
            SearchMigrationUtil.updateConfValue("migration-db-load-to-time", toTime + "");
            SearchMigrationUtil.updateConfValue("migration-db-load-service", serviceName);
            // The client gets the short fixed text, while the fuller message with type and service
            // goes to the audit status and the log.
            message = "Triggered data load from db for migration type : " + migrationType + " service " + serviceName;
            auditProp.put("status", message);
            LOGGER.log(Level.INFO, message);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Triggered data load from db.");
            return;
        }
        // An unknown operation is logged and answered but not audited.
        String message = "Invalid operation type for migrations data load from db" +operation + " service " + serviceName;
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);
        LOGGER.log(Level.INFO, message);
        return;
    }

    /**
     * Gets block completion status.
     * 
     * @param request the HttpServletRequest request object
     * @param response the HttpServletResponse response object
     * @throws Exception
     */
    public void getBlockCompletionStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {

       if (!isValidParams(request, response)) {
            return;
        }
        String storeName = request.getParameter("storeName");
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));

        // parseBoolean returns false for a missing or non-"true" isMain, so the DR migration group
        // is read by default.
        FrameworkRedisUtil.FrameWorkGroups frameWorkGroup = isMain ? FrameworkRedisUtil.FrameWorkGroups.MAIN_MIGRATION : FrameworkRedisUtil.FrameWorkGroups.DR_MIGRATION;
        // Both counts are fields of the "operation_summary" hash, keyed by store name plus a fixed
        // suffix.
        String completedBlockCount = FrameworkRedisUtil.getValueFromHash(frameWorkGroup, "operation_summary", storeName + "_completed_block_count");
        String totalBlockCount = FrameworkRedisUtil.getValueFromHash(frameWorkGroup, "operation_summary", storeName + "_total_block_count");

        String message;
        // Only the completed count decides whether the key is reported as found.
        if (null != completedBlockCount) {
            // Only the completed count was checked, so a missing total still shows as "null" in
            // this text.
            message = "Migration Storename" + " " + storeName + " " + "TotalBlockCount" + " " + totalBlockCount + " " + "CompletedBlockCount" + " " + completedBlockCount;
        } else {
            message = "Key not found for storename : " + storeName;
        }
        LOGGER.log(Level.INFO, message);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);

    }

    /**
     * Adds to inactive accounts
     * 
     * @param request the HttpServletRequest request object
     * @param response the HttpServletResponse response object
     * @param action the String action
     * @param auditProp the audit property
     * @throws Exception
     */
    public void addToInactiveAccount(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        if (!isValidParams(request, response)) {
            return; 
        }

        // The file is always named inactiveAccounts.txt inside the configured deletion directory.
        File file = new File(Configuration.getString("search.inactive.deletion.file.path"), "/inactiveAccounts.txt");

        String filePath = file.getAbsolutePath();

        String message;
        // A missing file is reported as a status message, not as an exception.
        if (!new File(filePath).exists()) {
            message = "File doesn't exist"; 
        } else {
            message = loadInactiveAccounts(filePath);
        }

        auditProp.put("status", message);
        // The status message is recorded in the audit for every outcome, including a missing file,
        // and the same string is passed to the JSON writer as the body.
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, message, action);
    }

    /**
     * Opens the file and hands the reader to checkAndAddDataToTable. Any exception, including a
     * bad line, propagates after try-with-resources closes the reader, so the success text is
     * returned only when the whole file was processed.
     */
    private String loadInactiveAccounts(String filePath) throws Exception {
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            checkAndAddDataToTable(br, filePath);
            return "Inactive accounts added successfully";
        }
    }

    private String checkAndAddDataToTable(BufferedReader br, String filePath) throws Exception {
        String line;
        String message = null;
        ArrayList<HashMap<String, String>> dataMapList = new ArrayList<HashMap<String, String>>();
        Transaction transaction = null;
        // Each batch runs in its own transaction from this manager, separate from any transaction
        // the caller had open.
        TransactionManager transactionManager = DataAccess.getTransactionManager();
        int maxLinesPerIteration = Integer.parseInt(SearchMigrationUtil.getConfValue("max-lines-per-iteration", "500"));
        int lineNumber = 0;

        // The file is counted in a separate pass before reading, so the loop can tell when it
        // reaches the last line and flush the final partial batch. lineNumber counts every
        // accepted line, including lines whose store does not exist and were not queued.
        long totalNumOfLines = getTotalLinesCount(filePath);
        while ((line = br.readLine()) != null) {
            try {
                // Fields are split on plain commas with no trimming, so a line such as "mail, abc"
                // gives " abc" for the store name, which fails the store name regex.
                String[] dataSet = line.split(",");
                // Each line must hold at least "service,store". Fields after the second are
                // ignored.
                if (dataSet.length < 2) {
                    message = "Improper data format in the file inactiveAccounts.txt";
                    throw new Exception(message);
                }
                // The service name must be 1 to 32 ASCII letters. The store name must be one or
                // more letters, digits or underscores.
                boolean isValidServiceName = SearchGridUtil.validatationWithRegex(dataSet[0], "^[a-zA-Z]{1,32}$");
                boolean isValidStoreName = SearchGridUtil.validatationWithRegex(dataSet[1], "^([a-zA-Z0-9_])+$");
                if (!isValidServiceName || !isValidStoreName) {
                    message = "Improper data format in the file inactiveAccounts.txt";
                    throw new Exception(message);
                }
                // Stores not registered for the service are skipped without error, but the line
                // still counts toward lineNumber.
                if (SearchGridUtil.isStoreNameExistsForService(dataSet[1], dataSet[0])) {
                    // The double-brace initializer creates an anonymous HashMap subclass that
                    // captures dataSet.
                    dataMapList.add(new HashMap<String, String>() {{
                        put("SERVICE_NAME", dataSet[0]);
                        put("STORE_NAME", dataSet[1]);
                    }});
                }
                lineNumber++;
                // A batch is written when the pending list size is a multiple of
                // maxLinesPerIteration or when the last line counted by getTotalLinesCount has
                // been read. With the default of 500, rows go to the table at 500 pending entries,
                // and the remainder goes on the final line. A configured value of 0 makes the
                // modulo throw ArithmeticException.
                if ((dataMapList.size() % maxLinesPerIteration) == 0 || lineNumber == totalNumOfLines) {
                    // Any transaction already on the thread is suspended, so each batch commits in
                    // its own transaction. The finally block resumes the suspended transaction
                    // after every line.
                    transaction = transactionManager.suspend();
                    transactionManager.begin();
                    Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
                    InactiveAccountsHandler.addInactiveDetailsInTable(persistence, dataMapList);
                    transactionManager.commit();

                    // Cleared only after the commit, so a failure leaves the batch in the list and
                    // the rollback log prints it.
                    dataMapList.clear();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Going to rollback for the batch: {0}", new Object[]{String.valueOf(dataMapList)});
                // Rolls back and rethrows, which stops the file at this line. Batches committed
                // before the failing line stay in the table.
                transactionManager.rollback();
                throw e;

            } finally {
                if (transaction != null) {
                    transactionManager.resume(transaction);
                }
            }

        }
        // message is only assigned just before a throw, so a run that finishes normally returns
        // null. loadInactiveAccounts ignores this value and reports success on its own.
        return message;
    }

    /**
     * Method to get total number number of lines in the text file
     * 
     * @param filePath the String filePath
     * @return long numberOfLines
     * @throws Exception
     */
    private long getTotalLinesCount(String filePath) throws Exception {
        try (Stream<String> lines = Files.lines(Paths.get(filePath))) {
            return lines.count();
        } catch (IOException e) {
            // An IOException while counting is rethrown as a plain Exception with a fixed message.
            throw new Exception("Unable to get total lines count");
        }

    }

 /**
     * Delete index operation queue entries for userID and service
     *
     * @param request
     * @param response
     * @param auditProp
     * @throws Exception
     */
    public void deleteNotebookSharedIndexOperation(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String userId = request.getParameter("userId");
        // userId and serviceName are read before validation. A missing serviceName makes
        // equalsIgnoreCase throw out of the handler, since it is outside the try.
        String serviceName = request.getParameter("serviceName");
        if (!isValidParams(request, response)) {
            return;
        }
        // Only the notebook service is accepted, compared case-insensitively. The name is then
        // lower-cased, so table, index and scope lookups use lower case.
        if (!serviceName.equalsIgnoreCase("notebook")) {
            String resMessage = "Invalid service name :: " + serviceName + " Can only delete index operations for service: " + "notebook";
            LOGGER.log(Level.SEVERE, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
            return;
        }
        serviceName = serviceName.toLowerCase();

        // Both names are computed outside the try, so a failure here propagates to the caller
        // instead of being answered.
        String indexOprTable = SearchGridUtil.getIdxOprsTblName(serviceName);
        // The shared common index name of the service is used as the store name in the delete, the
        // reply and the audit.
        String sharedIndexName = IndexConfigManager.getCommonIndexName(serviceName, "shared");
        try {
            // The bean is chosen by the scope that ServiceQueueUtil assigns to this service and
            // user.
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", ServiceQueueUtil.getScope(serviceName, userId));

            // The delete is keyed by table, shared index name, service and userId, and the bean
            // returns how many rows it removed.
            long deletedRowsCount = adminMgmtBean.deleteCommonIndexOperation(indexOprTable, sharedIndexName, serviceName, userId);

            // A count of 0 produces a separate "no rows matched" message rather than a deletion
            // report.
            String resMessage = deletedRowsCount == 0 ? "No rows matched in " + indexOprTable + " for userId :: " + userId + " storeName :: " + sharedIndexName : "Deleted index operations from " + indexOprTable + " table. No of deleted rows :: " + deletedRowsCount;

            auditProp.put("STORE_NAME", sharedIndexName);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("userId", userId);
            auditProp.put("tableName", indexOprTable);
            auditProp.put("No of rows deleted", String.valueOf(deletedRowsCount));

            LOGGER.log(Level.INFO, resMessage);

            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while dropping Index operation changes from {0} table storeName :: {1} userId :: {2} ex :: {3}",new Object[]{indexOprTable, sharedIndexName, userId, ex});
            String resMessage = "Exception while dropping Index operation changes from "+indexOprTable+" table :: " + ex;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        }
        return;
    }




    public void deleteBlockFromBlockIdStore(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception
    {
        String storeName = request.getParameter("storeName");
        String serviceName = request.getParameter("serviceName");
        String blockId = request.getParameter("blockID");
        // The parameters are read before validation, but no store is touched unless validation
        // passes.
        if(!isValidParams(request, response)){
            return;
        }
        try {
            // The bean is always taken from the searchdb scope, whatever the service is.
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", "searchdb");
            long deletedRowsCount = adminMgmtBean.deleteBlockFromDFSBlockIdStore(storeName, serviceName, blockId);
            String resMessage;
            // Zero matched rows is reported as a normal message, not as an error.
            if(deletedRowsCount == 0) {
                resMessage = "No rows matched in DFSBlockIDStore table for service :: "+serviceName + " store name :: "+storeName +" blockID :: "+blockId;
            }
            else {
                resMessage = "Deleted block :: "+blockId+" from DFSBlockIDStore table for service :: "+serviceName+" store name :: "+storeName+". No of deleted rows :: "+deletedRowsCount;
            }
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("DFS_BLOCK_ID", blockId);
            // The table name comes from the service name and is recorded only for the audit trail.
            String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
            auditProp.put("tableName", blockIdStoreTableName);
            auditProp.put("No of rows deleted", String.valueOf(deletedRowsCount));
            LOGGER.log(Level.INFO,resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
        }
        catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while deleting inactive blocks DFSBlockIDStore from table for storeName :: {0} serviceName :: {1} blockID :: {2} :: {3}", new Object[]{storeName, serviceName, blockId, ex});
            String resMessage = "Exception while deleting inactive blocks from DFSBlockIDStore table :: "+ex;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
        }
    }

    public void enableLucene9ForStoreName(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception
    {
        // Unlike the other handlers that validate, this one also writes its own "Invalid params
        // given" reply before returning.
        if(!isValidParams(request, response)){
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid params given");
            return;
        }
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        // A missing or non-"true" value parses to false, so vectorization stays off by default.
        boolean enableVectorization = Boolean.parseBoolean(request.getParameter("enableVectorization"));
        String responseMsg;
        // The service must be indexing-enabled before anything else is checked. The vectorization
        // check runs only when the flag is true.
        if(!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)){
            responseMsg = "Invalid serviceName given";
        }else if (enableVectorization && !VectorizerUtil.isVectorInvolvedService(serviceName)){
            responseMsg = "Vectorization is not enabled for the given service";
        }else {
            // Lucene 9 is enabled for both 2 and 3. getLuceneVersionForStoreName reads back only
            // 2.
            LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName,2,enableVectorization);
            LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName,3,enableVectorization);
            responseMsg = "Enabled Lucene 9 for the given storeName. enableVectorization? "+enableVectorization;
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("enableVectorization", ""+enableVectorization);
            auditProp.put("tableName", "LuceneUpgradeScheduledAccounts");
        }
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseMsg);

    }

    public void scheduleLuceneUpgrade(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception
    {
        if(!isValidParams(request, response)){
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid params given");
            return;
        }
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        // A missing flag parses to false, which means a non-vector upgrade.
        boolean isVectorUpgrade = Boolean.parseBoolean(request.getParameter("isVectorUpgrade"));
        // The util builds the reply message and fills the audit map itself.
        String responseMsg = LuceneMigrationUtil.scheduleLuceneUpgrade(serviceName,storeName,isVectorUpgrade,auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseMsg);
    }

    public void getLuceneVersionForStoreName(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String responseMsg;
        // Only indexing-enabled services are checked. Any other name gets "Invalid serviceName
        // given" without touching the store.
        if(!SearchGridUtil.getIndexingEnabledServices().contains(request.getParameter("serviceName"))){
            responseMsg = "Invalid serviceName given";
        }else {
            // Lucene 9 is checked first. Otherwise the store's existence decides between "Lucene 4
            // version" and "StoreName doesn't exist".
            boolean isLucene9Enabled = LuceneMigrationUtil.isLucene9EnabledStoreName(2,request.getParameter("serviceName"), request.getParameter("storeName"));
            responseMsg = isLucene9Enabled ? "Lucene 9 version" :
                    (SearchGridUtil.isStoreNameExistsForService(request.getParameter("storeName"), request.getParameter("serviceName")) ? "Lucene 4 version" : "StoreName doesn't exist");
        }
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response , responseMsg);
    }

    public void getLuceneUpgradedStoreNames(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        JSONObject responseObj = new JSONObject();
        // An unknown service replies with an empty JSON object. start and limit must both be
        // integers, or NumberFormatException propagates.
        if(SearchGridUtil.getIndexingEnabledServices().contains(request.getParameter("serviceName"))) {
            responseObj = LuceneMigrationUtil.getLuceneUpgradedStoreNames(request.getParameter("serviceName"), Integer.parseInt(request.getParameter("start")), Integer.parseInt(request.getParameter("limit")));
        }
        // The JSON is sent as text through the string writer, not the JSON writer.
        AdminPageUtil.writeToStreamAndSetHeadersForString(response , responseObj.toString());
    }

    public void enableDeltaService( HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String parentServiceName = request.getParameter("parentServiceName");
        String deltaServiceName =  request.getParameter("deltaServiceName");
        String storeName =  request.getParameter("storeName");
        // There is no local validation here. The util decides the outcome, writes the message and
        // fills the audit entries.
        String responseMsg = DeltaServiceUtil.enableDeltaServiceForStoreName(parentServiceName, deltaServiceName, storeName, auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response , responseMsg);
    }
    /**
     * Mirrors enableDeltaService. There are no local checks, and the util supplies both the reply
     * text and the audit entries.
     */
    public void disableDeltaService( HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String parentServiceName = request.getParameter("parentServiceName");
        String deltaServiceName =  request.getParameter("deltaServiceName");
        String storeName =  request.getParameter("storeName");
        String responseMsg = DeltaServiceUtil.disableDeltaService(parentServiceName, deltaServiceName, storeName, auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    public void enableChunkingForStoreName(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String serviceName = request.getParameter("serviceName");
        String storeName =  request.getParameter("storeName");
        String moduleID = request.getParameter("moduleId");
        String chunkerType = request.getParameter("chunkerType");
        String llmType = request.getParameter("LLMType");
        String typeOfChunkerIfEnabled = VectorizerUtil.getTypeOfChunkerIfEnabled( serviceName, storeName, moduleID);
        // If chunking is already enabled, the existing type message is returned. The store is not
        // re-enabled and nothing is audited.
        if(typeOfChunkerIfEnabled!=null) {
            LOGGER.log(Level.INFO,typeOfChunkerIfEnabled);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, typeOfChunkerIfEnabled);
            return;
        }
        // moduleId, chunkerType and LLMType must all be numeric. A parse failure throws before the
        // store is changed.
        String responseMsg = VectorizerUtil.enableChunkingForStoreName( serviceName, storeName, Long.parseLong(moduleID), Integer.parseInt(chunkerType), Integer.parseInt(llmType), auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    public void disableChunkingForStoreName(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String serviceName = request.getParameter("serviceName");
        String storeName =  request.getParameter("storeName");
        String moduleID = request.getParameter("moduleId");
        // A non-numeric moduleId throws before the util is called.
        String responseMsg = VectorizerUtil.disableChunkingForStoreName( serviceName, storeName, Long.parseLong(moduleID), auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    /**
     * Deletes one cached configuration property from the given table and persistence. The JSON
     * reply always carries action and a state of Success, Prop Name not found or Failed. The audit
     * is filled only when at least one row was deleted.
     */
    public void deleteConfiguration(HttpServletRequest request, HttpServletResponse response, String action, String tableName, String persistenceName, HashMap<String, String> auditProp) throws IOException {
        JSONObject resObject = new JSONObject();
        String propName = request.getParameter("prop_name");
        String state = "Prop Name not found";
        try {
            // If prop_name is absent, trim throws and the catch reports "Failed". A count of 0
            // keeps the state "Prop Name not found", and nothing is audited.
            int count = SearchGridUtil.deleteCachedConfEntry(propName.trim(), tableName, persistenceName);
            if(count > 0) {
                state = "Success";
                // Only deletions from the SGConfiguration table bump the Redis configuration
                // version. Other tables are deleted without it.
                if(tableName.equals("SGConfiguration")) {
                    SearchGridUtil.updateSGConfRedisVersion();
                }
                LOGGER.log(Level.FINER,"SGConfiguration are deleted successfully :: Property name : {0}, delete count : {1}", new Object[]{propName, count});
                auditProp.put("key", propName);
                auditProp.put("action", action);
                auditProp.put("tableName", tableName);
            }
        }
        catch (Exception e) {
            state = "Failed";
            resObject.put("deleteError", "Exception while update data into SGConfiguration");
            LOGGER.log(Level.SEVERE, "Exception while update data into SGConfiguration", e);
        }
        // action and state are always added, so every reply, including Failed, carries both keys.
        resObject.put("action", action);
        resObject.put("state", state);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Deletes several SGConfiguration properties named by repeated prop_names parameters. The JSON
     * reply carries the number deleted under Total_Keys_Deleted, the action and a state. Success
     * needs every requested key to be deleted.
     */
    public void deleteSGConfigKeys(HttpServletRequest request, HttpServletResponse response, String action, String persistenceName, HashMap<String, String> auditProp) throws IOException {
        JSONObject resObject = new JSONObject();
        // getParameterValues returns every value of a repeated parameter. For example,
        // prop_names=a&prop_names=b gives [a, b].
        String[] propNames = request.getParameterValues("prop_names");
        String state = "Prop Name not found";
        try {
            // An empty array leaves the state as "Prop Name not found". A missing parameter fails
            // on length, and the catch below reports that as "Failed".
            if(propNames.length>0) {
                int count = SearchGridUtil.deleteSGCachedConfEntries(propNames, persistenceName);
                // The request counts as a success, and the Redis version is bumped, only when
                // every requested key was deleted. On a partial delete the state is "Few
                // Properties are missed" and no bump happens, even though some rows are gone.
                if (count == propNames.length) {
                    state = "Success";
                    SearchGridUtil.updateSGConfRedisVersion();
                } else {
                    state = "Few Properties are missed";
                }
                // Total_Keys_Deleted is set whether or not every key was found, so a partial
                // delete still reports its count.
                resObject.put("Total_Keys_Deleted", count);
                LOGGER.log(Level.FINER, "SGConfiguration are deleted successfully :: Property name : {0}, delete count : {1}", new Object[]{propNames, count});
                if( count > 0){
                    // The audit records every requested name, not only the ones actually deleted.
                    auditProp.put("key", getAsStringWithComma(new ArrayList<>(Arrays.asList(propNames))));
                    auditProp.put("action", action);
                    auditProp.put("tableName", "SGConfiguration");
                }
            }
        }
        catch (Exception e) {
            state = "Failed";
            resObject.put("deleteError", "Exception while update data into SGConfiguration");
            LOGGER.log(Level.SEVERE, "Exception while update data into SGConfiguration", e);
        }
        resObject.put("action", action);
        resObject.put("state", state);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON( response , resObject, action);
    }

    /**
     * Joins the items with commas and adds no trailing separator. For example, ["a","b","c"] gives
     * "a,b,c", and an empty list gives "".
     */
    private static String getAsStringWithComma(ArrayList<String> list){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i<list.size(); i++){
            sb.append(list.get(i));
            if(i!=list.size()-1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public void enableShardLock(HttpServletRequest request, HttpServletResponse response,HashMap auditProp)throws Exception
    {
        try{
            if(!isValidParams(request,response)){
                return;
            }
            String serviceName = request.getParameter("service");
            String storeName = request.getParameter("storename");
            // The util's boolean decides both the reply text and the audit status.
            boolean isShardLockUpdated = ShardWiseIndexingUtil.enableShardWiseIndexForAccount(serviceName,storeName);
            String resMessage;
            if(isShardLockUpdated){
                resMessage = "Indexing stage shard sucessfully enabled for service : "+serviceName+" storename : "+storeName;
            }else {
                resMessage = "Unable to obtain shard lock for service : "+serviceName+" storename : "+storeName;
            }
            auditProp.put("service", serviceName);
            auditProp.put("storename", storeName);
            // The status is stored as a Boolean, which the raw HashMap allows. An exception is
            // answered through sendError instead of being rethrown.
            auditProp.put("status", isShardLockUpdated);
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
        }
        catch (Exception e) {
            sendError(e, "Exception in enableShardLock", response);
        }
    }


    public void disableShardLock(HttpServletRequest request, HttpServletResponse response,HashMap auditProp)throws Exception
    {
        try{
            if(!isValidParams(request,response)){
                return;
            }
            String serviceName = request.getParameter("service");
            String storeName = request.getParameter("storename");

            // disableShardWiseIndexForAccount's boolean decides both the reply text and the audit
            // status, as in enableShardLock.
            boolean isShardLockDisabled = ShardWiseIndexingUtil.disableShardWiseIndexForAccount(serviceName,storeName);
            String resMessage;
            if(isShardLockDisabled){
                resMessage = "Indexing stage shard sucessfully disabled for service : "+serviceName+" storename : "+storeName;
            }else {
                resMessage = "Unable to disable shard lock for service : "+serviceName+" storename : "+storeName;
            }
            auditProp.put("service", serviceName);
            auditProp.put("storename", storeName);
            // This records whether the disable succeeded, mirroring enableShardLock.
            auditProp.put("status", isShardLockDisabled);
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
        }
        catch (Exception e) {
            sendError(e, "Exception in disableShardLock", response);
        }
    }

    public void deleteFromServiceFieldTypes(HttpServletRequest request, HttpServletResponse response)throws Exception{
        String serviceName = request.getParameter("serviceName");
        String fieldName = request.getParameter("fieldName");
        SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        // There is no validation or auditing here. The bean's JSON is returned as is.
        JSONObject resObj = sgBean.deleteDataFromServiceFieldTypes(serviceName,fieldName);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,resObj,"deleteFromServiceFieldTypes");
    }

    public void addToPremiumAccountsValidateDocsInfo(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception{
        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            // Service and store are put into the audit before any lookup. That way the exception
            // path still records which account was targeted.
            auditProp.put("serviceName", serviceName);
            auditProp.put("storeName", storeName);
            AdminGridHealthMgmtBean adminGridHealthMgmtBean = (AdminGridHealthMgmtBean) BeanUtil.lookup("AdminGridHealthMgmtBean", "searchdb");
            String message;
            // A row is added only when the index exists in DFS. Either outcome writes a status to
            // the audit.
            if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
                adminGridHealthMgmtBean.addToPremiumAccountsValidateDocsInfo(storeName, serviceName);
                auditProp.put("status", "Added");
                message = String.format("Added to ValidateDocsCountAccountInfo table. StoreName :: %s ServiceName :: %s", storeName, serviceName);
            }
            else {
                auditProp.put("status", "Not added. Index not present");
                message = String.format("Index does not exist in DFS. StoreName :: %s ServiceName :: %s", storeName, serviceName);
            }
            LOGGER.log(Level.INFO, message);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,message);
        }
        catch (Exception e) {
            auditProp.put("status", "Exception");
            LOGGER.log(Level.SEVERE, "Exception in addAccountToValidateDocsAccountInfo", e);
            sendError(e, "Exception in addAccountToValidateDocsAccountInfo", response);
        }
    }

    public void deleteFromPremiumAccountsValidateDocsInfo(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception{
        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            auditProp.put("serviceName", serviceName);
            auditProp.put("storeName", storeName);
            AdminGridHealthMgmtBean adminGridHealthMgmtBean = (AdminGridHealthMgmtBean) BeanUtil.lookup("AdminGridHealthMgmtBean", "searchdb");
            // Only a count of exactly one produces the "Deleted" message.
            int rowsDeleted = adminGridHealthMgmtBean.deleteFromPremiumAccountsValidateDocsInfo(storeName, serviceName);
            String message = rowsDeleted == 1 ? String.format("Deleted storename: %s service: %s from PremiumAccountsValidateDocsInfo", storeName, serviceName) :
                    String.format("No rows present in PremiumAccountsValidateDocsInfo for storename: %s service: %s", storeName, serviceName);
            auditProp.put("status", "Deleted");
            LOGGER.log(Level.INFO, message);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);
        }
        catch (Exception e) {
            auditProp.put("status", "Exception");
            LOGGER.log(Level.SEVERE, "Exception in deleteFromPremiumAccountsValidateDocsInfo", e);
            sendError(e, "Exception in deleteFromPremiumAccountsValidateDocsInfo", response);
        }
    }

    public void renamePaths(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, String action) throws Exception {
        try {
            if(!isValidParams(request, response)){
                return;
            }
            String storeName = request.getParameter("storeName");
            String serviceName = request.getParameter("serviceName");
            String sourcePath = request.getParameter("source");
            String destinationPath = request.getParameter("destination");
            // clientType must be an integer. A parse failure reaches the catch below and is
            // rethrown.
            int clientType = Integer.parseInt(request.getParameter("clientType"));

            // Renames the DFS blocks of one store from the source path to the destination path for
            // the given client type. The reply is written only after the rename returns.
            DFSUtil.renameBlocks(clientType, serviceName, storeName, sourcePath, destinationPath);

            String resMessage = "rename done for storename : "+storeName+" source : "+sourcePath+" destination : "+destinationPath;
            LOGGER.log(Level.INFO,resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);

            // The audit entries are written only after the rename and the reply have both
            // succeeded.
            auditProp.put("storename",storeName);
            auditProp.put("source",sourcePath);
            auditProp.put("destination",destinationPath);
            auditProp.put("clientType",String.valueOf(clientType));
            auditProp.put("action",action);
        }
        catch (Exception ex){
            // Unlike the shard handlers, this logs and rethrows the exception instead of writing
            // an error reply.
            LOGGER.log(Level.SEVERE, "Exception at rename Paths ",ex);
            throw ex;
        }
    }

    public void deletePromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");
        String versionIdStr = request.getParameter("version_id");
        // A missing or blank version_id becomes -1, which the check below treats as absent. For
        // example, "" gives -1 and "3" gives 3. A non-numeric value throws NumberFormatException
        // out of the handler.
        int versionId = versionIdStr==null || versionIdStr.trim().equals("") ? -1 : Integer.parseInt(versionIdStr);
        JSONObject jsonObject = new JSONObject();
        // The key is lowercased before the emptiness check, so the key parameter must be present.
        // The audit entries below are written on both branches, including the rejected one.
        key = key.toLowerCase();
        if(!key.trim().equals("") && versionId != -1){
            // The bean is looked up only when both the key and the version are usable.
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            // The bean's JSON result is returned as the reply unchanged.
            jsonObject = promptConfigBean.deletePrompt(key, versionId);
        }
        else {
            jsonObject.put("message", "Key cannot be empty and version Id should not be -1");
        }
        auditMap.put("action", action);
        auditMap.put("PROMPT_KEY", key);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("VERSION_ID", ""+versionId);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "deletePromptConfiguration");
    }
    /**
     * Deletes every prompt stored under the lower-cased key. A missing "key" parameter throws
     * NullPointerException here, before any response is written.
     */
    public void deleteAllPromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");
        JSONObject jsonObject = new JSONObject();
        // The key is lower-cased before the empty check and the lookup, so stored keys are
        // case-insensitive. For example, "Summary" and "SUMMARY" both address "summary".
        key = key.toLowerCase();
        if(key.trim().equals(""))
        {
          jsonObject.put("message", "Key cannot be empty");
        }else  {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            jsonObject = promptConfigBean.deleteAllPrompt(key);
        }
        // The audit entries are recorded even when the key was empty and nothing was deleted.
        auditMap.put("action", action);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("PROMPT_KEY", key);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "deleteAllPromptConfiguration");
    }
  
    /**
     * Adds a prompt under the lower-cased key. An absent or non-"true" is_default parses to false,
     * because Boolean.parseBoolean never throws.
     */
    public void addNewPromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");
        String prompt = request.getParameter("prompt");
        boolean isDefault = Boolean.parseBoolean(request.getParameter("is_default"));
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        // A missing "prompt" parameter throws NullPointerException here, since only a present
        // value can be trimmed.
        if(key.trim().equals("") || prompt.trim().equals(""))
        {
          jsonObject.put("message", "Key or Prompt cannot be empty");
        } else {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            // isDefault is passed to the bean with the new prompt, and the bean decides how an
            // earlier default for the key is treated.
            jsonObject = promptConfigBean.addNewPromptForKey(key, prompt, isDefault);
        }
        auditMap.put("action", action);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("PROMPT_KEY", key);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "addNewPromptConfiguration");

    }
    /**
     * Replaces the prompt text of one version of a key. A missing or non-numeric version_id throws
     * NumberFormatException before the key is checked.
     */
    public void updatePromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");
        String prompt = request.getParameter("prompt");
 
        int versionId = Integer.parseInt(request.getParameter("version_id"));
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        if(key.trim().equals("") || prompt.trim().equals("")){
            jsonObject.put("message", "Key or Prompt cannot be empty");
        } else  {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            // The bean's JSON result replaces the local object, so the reply is whatever
            // updatePrompt returns.
            jsonObject = promptConfigBean.updatePrompt(key, prompt, versionId);
        }
        auditMap.put("action", action);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("PROMPT_KEY", key);
        // The version is stored as text because the audit map holds only strings.
        auditMap.put("VERSION_ID", ""+versionId);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "updatePromptConfiguration");
    }
    
    /**
     * Marks the given version as the default for the key. A missing or non-numeric version_id
     * throws NumberFormatException, as in updatePromptConfiguration.
     */
    public void updateDefaultPromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");

        int versionId = Integer.parseInt(request.getParameter("version_id"));
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        if(key.trim().equals(""))
        {
          jsonObject.put("message", "Key cannot be empty");
        }else {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            // The bean's JSON result is the reply. The audit records the key but not the version
            // that was made default.
            jsonObject = promptConfigBean.setAsDefault(key, versionId);
        }
        auditMap.put("action", action);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("PROMPT_KEY", key);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "updateDefaultPromptConfiguration");
    }
    
    /**
     * Returns a single prompt for the key. An absent or blank version_id is passed on as -1, and a
     * non-numeric one throws NumberFormatException.
     */
    public void getPromptConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String key = request.getParameter("key");
        String versionIdStr = request.getParameter("version_id");
        int versionId = (versionIdStr != null && !versionIdStr.trim().equals("") && !versionIdStr.trim().equals("")) ? Integer.parseInt(versionIdStr) : -1;
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        if(key.trim().equals(""))
        {
          jsonObject.put("message", "Key cannot be empty");
        } else {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            String prompt = promptConfigBean.getPrompt(key, versionId);
            // With org.json, a null prompt from the bean removes the key, so the reply is then an
            // empty object.
            jsonObject.put("prompt", prompt);
        }

        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "getPromptConfiguration");
    }
    
    /**
     * Returns all stored prompts for the lower-cased key as the bean builds them. This read is not
     * audited.
     */
    public void getAllPromptConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String key = request.getParameter("key");
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        if(key.trim().equals(""))
        {
          jsonObject.put("message", "Key cannot be empty");
        } else {      
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            // The bean builds the whole reply for the lower-cased key.
            jsonObject = promptConfigBean.getAllPrompt(key);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "getAllPromptConfiguration");
    }

    /**
     * Runs delta index cleanup for one store of a delta service. Unlike the other delta handlers,
     * it writes its own message when the parameters fail validation.
     */
    public void deleteFromDeltaIndexBasedOnCriteria(HttpServletRequest request,HttpServletResponse response, HashMap<String,String> auditProp, String action) throws Exception{
        try {
            if(!isValidParams(request,response)) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid params. Please double check and try again");
                return;
            }
            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");


            JSONObject responseJson = DeltaIndexCleanupUtil.doCleanupForStoreName(storeName,deltaServiceName);
            // The response is written before the audit entries are added, so a failure while
            // writing leaves the audit map without the store details.
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,responseJson, action);

            auditProp.put("storename",storeName);
            auditProp.put("deltaServiceName",deltaServiceName);

        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception at deleteFromDeltaIndexBasedOnCriteria ", ex);
            sendError(ex,ex.getMessage(),response);
        }
    }

    /**
     * Changes the delta index retention policy of one module. A non-numeric retentionPolicyId is
     * caught below and reported through sendError.
     */
    public void changeDeltaIndexRetentionPolicyForModule(HttpServletRequest request, HttpServletResponse response, HashMap<String,String> auditProp, String action) throws Exception{
        try{

            if(!isValidParams(request,response)) {
                return;
            }

            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");
            String moduleId = request.getParameter("moduleId");
            int retentionPolicyId = Integer.parseInt(request.getParameter("retentionPolicyId"));

            HashMap responseMap = DeltaIndexCleanupUtil.changeDeltaIndexRetentionPolicyForModule(storeName,deltaServiceName,moduleId,retentionPolicyId);

            // "response" is removed first so that putAll copies only the remaining result fields
            // into the audit map. The text is then re-added to the JSON reply only.
            String responseString = (String) responseMap.remove("response");

            auditProp.put("storename",storeName);
            auditProp.put("deltaServiceName",deltaServiceName);
            auditProp.put("moduleId",moduleId);
            auditProp.putAll(responseMap);

            JSONObject responseJson = new JSONObject(responseMap);
            responseJson.put("response",responseString);

            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,responseJson, action);
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in changeDeltaIndexDataPolicyForStoreName", ex);
            sendError(ex,ex.getMessage(),response);
        }

    }

    public void deleteFromDeltaIndexCleanupOperation(HttpServletRequest request,HttpServletResponse response,HashMap<String,String> auditProp) throws Exception {
        try {

            if(!isValidParams(request,response)) {
                return;
            }

            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");

            // The util's text is recorded in the audit under response and sent as the reply.
            String resMsg = DeltaIndexCleanupUtil.deleteFromDeltaIndexCleanupOperationTable(storeName,deltaServiceName);

            auditProp.put("storename",storeName);
            auditProp.put("deltaServiceName",deltaServiceName);
            auditProp.put("response",resMsg);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMsg);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception at deleteFromDeltaIndexCleanupOperation ", ex);
            sendError(ex, ex.getMessage(),response);
        }

    }    
    
    /**
     * Re-queues failed accounts of delta index cleanup. A non-empty storeName limits the retry to
     * that store. Otherwise, every failed account of the delta service is retried.
     */
    public void retryFailedAccountsInDeltaIndexCleanupOperations(HttpServletRequest request,HttpServletResponse response) throws Exception{

        try {
            if(!isValidParams(request,response)) {
                return;
            }
            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");

            // The bean is looked up before the branch, so both retry forms use the same instance.
            DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
            // isValidParams has already refused a submitted empty storeName, so in practice the
            // branch depends on whether storeName was sent at all.
            if(storeName!=null && !storeName.isEmpty()){
                deltaIndexCleanupBean.retryFailedAccountsInDeltaIndexCleanupOperations(storeName,deltaServiceName);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Retry initiated for failed account in DeltaIndexCleanupOperations. StoreName: " + storeName + " deltaService: " + deltaServiceName);

                    return;

            }
            deltaIndexCleanupBean.retryFailedAccountsInDeltaIndexCleanupOperations(deltaServiceName);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Retry initiated for failed accounts in DeltaIndexCleanupOperations for deltaService: "+deltaServiceName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception at retryFailedAccountsInDeltaIndexCleanupOperations ", ex);
            sendError(ex, ex.getMessage(),response);
        }
    }

    public void getAllConfiguredRetentionPolicies(HttpServletResponse response,String action) throws Exception {
        // Takes no request parameters and returns the util's summary of every configured retention
        // policy.
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,DeltaIndexCleanupUtil.getSummaryOfAllConfiguredRetentionPolicies(),action);
    }

    /**
     * This handler has no try block, so plugin errors propagate to the caller unlogged.
     */
    public void getENUMSentenceSyntax(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
        String service = request.getParameter("service");
        String module = request.getParameter("module");
        String field = request.getParameter("field");
        // The syntax text from the plugin is passed to the JSON writer as is.
        String syntax = indexChangeProcessorPlugin.getENUMSentenceSyntax(service, module, field);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, syntax, action);
    }

    /**
     * Failures are logged and answered with a fixed plain message instead of sendError, so the
     * caller never sees the exception.
     */
    public void setENUMSentenceSyntax(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
            String service = request.getParameter("service");
            String module = request.getParameter("module");
            String field = request.getParameter("field");
            String syntax = request.getParameter("syntax");
            indexChangeProcessorPlugin.setENUMSentenceSyntax(service, module, field, syntax);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Successfully set the default syntax used for WorkGraph vector generation");
        } catch ( Exception e){
            LOGGER.log(Level.SEVERE, "Exception while setting default syntax used for WorkGraph vector generation", e);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Exception while setting default syntax used for WorkGraph vector generation");
        }
    }

    /**
     * Feature type 0 is the one used for delta index migration entries.
     */
    public void removeFromDeltaIndexMigrationInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
        removeFromIndexMigrationInfo(request, response, 0);
    }

    /**
     * Feature type 1 is used only when the plugin reports the service and module as an ENUM push
     * data service module. Any other pair is answered with a failure JSON and nothing is removed.
     */
    public void removeFromWorkGraphEnumIndexMigrationInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
        JSONObject result = new JSONObject();
        // Exceptions from the plugin check are not caught here and propagate to the caller.
        IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
        String parentService = request.getParameter("parentServiceName");
        String moduleID = request.getParameter("moduleId");
        if(indexChangeProcessorPlugin.isEnumPushDataServiceModule(parentService, moduleID)){
            // The plugin check runs before isValidParams, which runs only inside
            // removeFromIndexMigrationInfo.
            removeFromIndexMigrationInfo(request, response, 1);
        }else {
            String action = request.getParameter("action");
            String message = String.format("Failed! parentService: %s, moduleId: %s is not ENUM push data service module and failed to remove in IndexMigrationInfo table", parentService, moduleID);
            result.put("message", message);
            result.put("result", "failure");
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,result, action);
            LOGGER.log(Level.INFO, result.getString("message"));
        }
    }

    /**
     * The parent service name is passed as both the parent and the delta service, with module "-1"
     * and feature type 2, so the whole store entry is targeted rather than one module.
     */
    public void removeFromParentVectorIndexMigrationInfo(HttpServletRequest request,HttpServletResponse response) throws Exception {
        try {
            if(!isValidParams(request,response)) {
                return;
            }
            String action = request.getParameter("action");

            String parentService = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");

            JSONObject removeMigrationProcess = IndexMigrationUtil.removeIndexCopyChange(parentService, parentService, storeName, "-1", 2);

            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, removeMigrationProcess, action);

            LOGGER.log(Level.INFO, removeMigrationProcess.getString("message"));
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while removing account from deltaMigrationInfo", ex);
            sendError(ex, ex.getMessage(),response);
        }
    }

    /**
     * Shared removal path for feature types 0 and 1. The result JSON must carry "message", because
     * getString throws JSONException when that key is absent.
     */
    public void removeFromIndexMigrationInfo(HttpServletRequest request,HttpServletResponse response, int featureType) throws Exception {
        try {
            if(!isValidParams(request,response)) {
                return;
            }
    
            String action = request.getParameter("action");

            String parentService = request.getParameter("parentServiceName");
            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");
            String moduleID = request.getParameter("moduleId");

            // The feature type selects which migration record is removed. 0 and 1 come from the
            // two public wrappers above.
            JSONObject removeMigrationProcess = IndexMigrationUtil.removeIndexCopyChange(parentService, deltaServiceName, storeName, moduleID, featureType);

            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, removeMigrationProcess, action);

            LOGGER.log(Level.INFO, removeMigrationProcess.getString("message"));
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while removing account from deltaMigrationInfo", ex);
            sendError(ex, ex.getMessage(),response);
        }   
    }
    /**
     * Updates one whitelisted column of the ServicesConf entry of an enabled service.
     */
    public void updateServicesConfTableEntry(HttpServletRequest request,HttpServletResponse response,String action ,HashMap<String, String> auditMap) throws Exception {
        try{
    
            String serviceName = request.getParameter("serviceName");
            String columnName = request.getParameter("columnName");
            String value = request.getParameter("value");
    
            // A missing value becomes "" so that the column checks below can call isEmpty and
            // equalsIgnoreCase without a null check.
            if(value == null){
                value = "";
            }
    
            if(serviceName == null || serviceName.isEmpty() ||  columnName == null || columnName.isEmpty() ) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid params given");
                return;
            }
    
            // The service must be both enabled and present in the services list. Either check
            // failing rejects the update.
            if(!SearchGridUtil.isServiceEnabled(serviceName) || !SearchGridUtil.getServicesList().contains(serviceName)) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Service is not enabled");
                return;
            }
    
            // Upper-casing makes the column match case-insensitive. The upper-cased name is also
            // what gets stored and audited.
            columnName = columnName.toUpperCase();
    
            switch(columnName){
                // SERVICE_NAME and SERVICE_URL are refused outright, even though they are valid
                // columns.
                case "SERVICE_NAME" :{
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response,"service name cannot be updated");
                    return;
                }
                case "SERVICE_URL" :{
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response,"kindly update service url through admin page.");
                    return;
                }
                case "META_DATA_ONLY" :
                case "IS_COMMON_INDEX_SERVICE" :
                case "IS_INDEXING_ENABLED" : {
                    // Flag columns accept only true, false, 0 or 1, in any letter case. An empty
                    // value is rejected.
                    if(value.isEmpty() || (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1"))) {
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid value for column : " + columnName);
                        return;
                    }
                    break;
                }
                case "CHANGE_COLL_TABLE_NAME" :
                case "FAILED_DATA_TABLE_NAME" :
                case "INDEX_OPERATIONS_TABLE_NAME":
                // A table-name column needs a value other than empty or the text "NULL". There is
                // no break here, so a valid value falls through to the break of the next group.
                case "FAILED_ROWS_TABLE_NAME":{
                    if(value.isEmpty() || value.equalsIgnoreCase("NULL")){
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response,"value should not be empty for column : " + columnName);
                        return;
                    }
                }
                case "CHANGE_COLL_CLASS_NAME" :
                case "INDEX_HELP_CLASS_NAME":
                case "CHANGE_DATA_TABLE_NAME":
                case "PARSER_COLL_TABLE_NAME":
                // Class-name columns and the remaining table-name columns accept any value,
                // including empty.
                case "PARSER_CLASS_NAME": {
                    break;
                }
                // Any column not listed above is rejected, which makes the switch a whitelist.
                default:{
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid column name : " + columnName);
                    return;
                }
            }

                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
    
            // The upper-cased column name and the raw value are written as given. Flag values such
            // as "TRUE" or "1" are not normalized.
            sgMgmtBean.updateServicesConfTable(serviceName,columnName,value);

            String resMessage="Updated service conf table for service  " + serviceName + " column  " + columnName + " value  " + value;

            LOGGER.log(Level.INFO, resMessage);
            auditMap.put("serviceName",serviceName);
            auditMap.put("tableName","ServicesConf");
            auditMap.put("column Name",columnName);
            auditMap.put("value",value);

            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);

        }catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while updating service conf table", e);
            sendError(e,e.getMessage(),response);
        }
    
    }    
    
    /**
     * Registers a store name as public for an enabled service. The parameters are read before the
     * try block, but reading them cannot fail.
     */
    public void addToPublicStoreNameDetails(HttpServletRequest request,HttpServletResponse response,String action ,HashMap<String, String> auditMap) throws Exception {

        String storeName = request.getParameter("storeName");
        String serviceName = request.getParameter("serviceName");
        try{
            if(!isValidParams(request,response)) {
                return;
            }

          // isValidParams has already refused submitted empty values, so these two checks catch
          // parameters that were not sent at all.
          if(storeName == null || storeName.isEmpty() ){
              AdminPageUtil.writeToStreamAndSetHeadersForString(response,"storeName params should not be empty");
              return;
          }
          if(serviceName == null || serviceName.isEmpty() ){
              AdminPageUtil.writeToStreamAndSetHeadersForString(response,"serviceName params should not be empty");
              return;
          }
          // The same enablement rule as updateServicesConfTableEntry applies: the service must be
          // enabled and listed.
          if(!SearchGridUtil.isServiceEnabled(serviceName) || !SearchGridUtil.getServicesList().contains(serviceName)) {
              AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Service is not enabled");
              return;
          }

            // The store is registered only after the service passes both checks. No duplicate
            // check is made here.
            SearchGridUtil.addPublicStoreNameDetails(storeName,serviceName);
            String resMessage="Added to public store name details for storeName : " + storeName + " serviceName : " + serviceName;

            LOGGER.log(Level.INFO, resMessage);
            auditMap.put("storeName",storeName);
            auditMap.put("serviceName",serviceName);
            auditMap.put("tableName","DFSPublicIndexStoreNameDetails");

            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);


        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding to public store name details", e);
            sendError(e,e.getMessage(),response);
        }

    }

    public void addDedicatedCommonDFSForOrg(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception {
        try {
            if (!isValidParams(request, response)) {
                return;
            }

            String storeName = request.getParameter("storename");
            // A missing or non-numeric clientType throws NumberFormatException here, which the
            // catch below hands to sendError before anything is changed.
            int dedicatedNewClient = Integer.parseInt(request.getParameter("clientType"));

            DFSClientManagerBean dfsClientManagerBean = (DFSClientManagerBean) BeanUtil.lookup("DFSClientManagerBean", "searchdb");
            // Registers dedicatedNewClient as the common DFS client for the org named by
            // storename.
            dfsClientManagerBean.addCommonDFSClientForOrg(storeName, dedicatedNewClient);

            auditProp.put("storename", storeName);
            // clientType goes into the raw audit map as an Integer, not a string.
            auditProp.put("clientType", dedicatedNewClient);

            String resMessage = "New dedicated client type "+dedicatedNewClient +" has been added for the org "+storeName;

            LOGGER.log(Level.INFO, resMessage);

            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);

        } catch (Exception e) {
            sendError(e, "Exception in addDedicatedCommonDFSForOrg", response);
        }
    }

    public void deleteDedicatedCommonDFSForOrg(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception {
        try {
            if (!isValidParams(request, response)) {
                return;
            }

            String storeName = request.getParameter("storename");
            DFSClientManagerBean dfsClientManagerBean = (DFSClientManagerBean) BeanUtil.lookup("DFSClientManagerBean", "searchdb");
            // Only the org's store name identifies the dedicated client to remove, so no client
            // type is needed.
            dfsClientManagerBean.removeCommonDFSClientForOrg(storeName);

            auditProp.put("storename", storeName);

            String resMessage = "Removed dedicated for the org "+storeName;

            LOGGER.log(Level.INFO, resMessage);

            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);


        } catch (Exception e) {
            sendError(e, "Exception in deleteDedicatedCommonDFSForOrg", response);
        }
    }

    /**
     * Builds the per-scope lock key as service_scope_pool, e.g. service "Mail", scope "s1", dcType
     * "main" gives "Mail_s1_indexoperation_lock_table". A dcType other than "main" or "dr" leaves
     * the pool part empty, giving "Mail_s1_".
     */
    private String getIdxOprsRedisPoolName(String serviceName, String dcType,String scopeName) throws Exception{
        String redisPoolName = "";
        if(dcType.equals("main")){
            redisPoolName = "indexoperation_lock_table";
        }
        if(dcType.equals("dr")){
            redisPoolName = "dr_indexoperation_lock_table";
        }
        return (serviceName + "_" + scopeName + "_" + redisPoolName);


    }

    /**
     * Lock key used by the old flow, with no scope. Delta services get a delta-prefixed key,
     * except CommonIndexServices, which always gets the plain one. Any dcType other than "main" or
     * "dr" returns "".
     */
    private String getOldIdxOprsRedisPoolName(String serviceName, String dcType) throws Exception{
        String redisPoolName = "";
        if(dcType.equals("main")){
            if (!serviceName.equals("CommonIndexServices") && SearchGridUtil.isDeltaService(serviceName)) {
                redisPoolName = "delta_indexoperation_lock_table";
            }else{
                redisPoolName = "indexoperation_lock_table";
            }
        }
        if(dcType.equals("dr")){
            if (!serviceName.equals("CommonIndexServices") && SearchGridUtil.isDeltaService(serviceName)) {
                redisPoolName = "dr_delta_indexoperation_lock_table";
            } else{
                redisPoolName = "dr_indexoperation_lock_table";
            }
        }
        return redisPoolName;
    }

    private void disableNewServiceFlow(String propName) throws Exception {
        // Turns a conf switch off by writing the text "false". enableNewServiceFlow writes "true"
        // to the same kind of key.
        SearchGridUtil.updateSGConfValue(propName,"false");
    }

    private void enableNewServiceFlow(String propName) throws Exception {
        SearchGridUtil.updateSGConfValue(propName,"true");
    }

    /**
     * Copies every locked store in lockDetails back into the old flow. With enable-redis-lock
     * (default true) it goes under oldRedisKey, otherwise into the lock table by store name. An
     * empty lockDetails does nothing.
     */
    private void moveStoreNameToOldRedisFlow(String serviceName, JSONObject lockDetails, String oldRedisKey, String tableName) throws Exception {
        if (lockDetails.length() > 0) {
            boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
            Iterator<String> keys = lockDetails.keys();
            while (keys.hasNext()) {
                String storeName = keys.next();
                // The lock value is carried over as text, whatever type the JSON held.
                String value = String.valueOf(lockDetails.get(storeName));
                if (isRedisEnabled) {
                    // Redis mode keeps the raw lock value under the old key. Table mode stores
                    // only the lock time that Lock.getLockTime derives from it.
                    Lock.insertLock(tableName, oldRedisKey, storeName, value);
                } else {
                    Lock.updateLockTable(tableName, storeName, Lock.getLockTime(value));
                }
            }
        }
    }

    /**
     * Copies locks into the per-scope flow, but only for stores that
     * getValidStoresFromDFSIndexDetails accepts for this service. For CommonIndexServices that
     * means any of its member services. Stores whose scope lookup returns null are dropped without
     * notice.
     */
    private void validateStoreNameAndMoveToNewRedisFlow(String serviceName, JSONObject lockDetails, String dcType, String tableName) throws Exception {
        if (lockDetails.length() > 0) {
            Set<String> servicesList = new HashSet<>();
            if (serviceName.equals("CommonIndexServices")) {
                servicesList.addAll(SearchGridUtil.getCommonIndexBlockServices());
            } else {
                servicesList.add(serviceName);
            }

            // The store filter always uses the searchdb DFSMgmtBean, whatever the service is.
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
            // Only the stores returned here are moved. Other locked IDs in lockDetails are left
            // out of the new flow.
            List<String> serviceSpecificStores = beanForSearchDB.getValidStoresFromDFSIndexDetails(servicesList, lockDetails);

            boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));

            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            DataObject dataObj = persistence.constructDataObject();
            Iterator<String> keys = serviceSpecificStores.iterator();
            while (keys.hasNext()) {
                String storeName = keys.next();
                String value = String.valueOf(lockDetails.get(storeName));
                // DR locks need the DR index bean to find the store's scope, since the scope can
                // differ between main and DR.
                IndexBean indexBeanForGetScope = dcType.equalsIgnoreCase("main") ? (IndexBean) BeanUtil.lookup("IndexBean", "searchdb") : (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb");
                String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
                if (scopeName != null) {
                    if (isRedisEnabled) {
                        String newRedisKey = getIdxOprsRedisPoolName(serviceName, dcType, scopeName);
                        Lock.insertLock(tableName, newRedisKey, storeName, value);
                    } else {
                        // Without Redis, rows are collected in one DataObject and written in a
                        // single add after the loop. That add is skipped when nothing was
                        // collected.
                        Row row = new Row(tableName);
                        row.set("ID", storeName);
                        row.set("SERVICE_NAME", serviceName);
                        row.set("SCOPE_NAME", scopeName);
                        row.set("LOCK_TIME", Lock.getLockTime(value));
                        dataObj.addRow(row);
                    }
                }
            }
            if (!dataObj.isEmpty()) {
                persistence.add(dataObj);
            }
        }
    }

    /**
     * Reverse of enableLockForSingleService. Walks every scope, including the offload scope, and
     * folds each scope's main and DR locks into the single old key and the common lock tables.
     * Every scope therefore writes under the same old key.
     */
    private void disableLockForSingleService(String serviceName) throws Exception{
        List<String> scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
        String tableName = SearchGridUtil.getCommonIndexOperationsRedisLockTableName(serviceName);
        String drTableName = SearchGridUtil.getCommonDRIndexRedisLockTableName(serviceName);
        for (String scopeName : scopeList) {
            String indexOperationsRedisLockTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
            // Each scope's locks are read from the service's lock table and that scope's Redis
            // table, then folded into the old main keys.
            JSONObject lockDetails = Lock.getLockedIDs(SearchGridUtil.getIndexOperationsLockTableName(serviceName), indexOperationsRedisLockTableName);
            String oldRedisKey = getOldIdxOprsRedisPoolName(serviceName, "main");
            moveStoreNameToOldRedisFlow(serviceName, lockDetails, oldRedisKey, tableName);

            String drIndexRedisLockTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
            JSONObject drLockDetails = Lock.getLockedIDs(SearchGridUtil.getDRIndexLockTableName(serviceName), drIndexRedisLockTableName);
            String drOldRedisKey = getOldIdxOprsRedisPoolName(serviceName, "dr");
            moveStoreNameToOldRedisFlow(serviceName, drLockDetails, drOldRedisKey, drTableName);
        }

    }

    /**
     * Reads the locks still held in the old main and DR tables and spreads them into the per-scope
     * tables of the new flow.
     */
    private void enableLockForSingleService(String serviceName) throws Exception{
        String indexOperationsRedisLockTableName = SearchGridUtil.getCommonIndexOperationsRedisLockTableName(serviceName);
        // The locks are read from the old per-service tables and the common Redis tables before
        // any are written to the new flow.
        JSONObject lockDetails = Lock.getLockedIDs(SearchGridUtil.getOldIndexOperationsLockTableName(serviceName), indexOperationsRedisLockTableName);

        String drIndexRedisLockTableName = SearchGridUtil.getCommonDRIndexRedisLockTableName(serviceName);
        JSONObject drLockDetails = Lock.getLockedIDs(SearchGridUtil.getOldDRIndexLockTableName(serviceName), drIndexRedisLockTableName);

        // Main locks go to ServiceIndexOperationLockTable and DR locks to DRServiceIndexLockTable,
        // each under a scope-specific Redis key.
        validateStoreNameAndMoveToNewRedisFlow(serviceName, lockDetails, "main", "ServiceIndexOperationLockTable");
        validateStoreNameAndMoveToNewRedisFlow(serviceName, drLockDetails, "dr", "DRServiceIndexLockTable");
    }

    /**
     * Returns true only when every given service has its main indexing queue property set to
     * "false". When DR is enabled, its DR queue property must be "false" too. A missing property
     * counts as "true", i.e. running. An empty set returns true.
     */
    private boolean checkQueueStatusOfCommonIndexServices(Set<String> commonIndexServices) throws Exception{
        Iterator<String> iterator = commonIndexServices.iterator();
        while(iterator.hasNext()){
            String serviceName = iterator.next();
            String propNameForMainQueue = getPropNameForPrcoess(serviceName,"Indexing");
            String propNameForDRQueue = getPropNameForPrcoess(serviceName,"DR-Indexing");
            String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue,"true");
            boolean drEnabled = SearchGridUtil.isDREnabled();
            String drQueueStatus = "false";
            if(drEnabled){
                drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue,"true");
            }
            if(!mainQueueStatus.equalsIgnoreCase("false") || !drQueueStatus.equalsIgnoreCase("false")){
                return false;//main or DR indexing queue is not stopped
            }
        }
        return true;
    }

    /**
     * Migrates CommonIndexServices as one unit, and only when it is not yet migrated and all
     * member queues are stopped. Callers rely on the failure message starting with
     * "CommonIndexServices" and the success message not starting with it.
     */
    private String enableLockCommonIndexService(Set<String> commonIndexServices) throws  Exception{
        String responseStr = "";
        String serviceName = "CommonIndexServices";
        // Queue status is checked for every member service of the group, so one running member
        // blocks the whole group.
        boolean queueStatus = checkQueueStatusOfCommonIndexServices(commonIndexServices);
        boolean isServiceEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
        if(!isServiceEnabled && queueStatus){
            // Locks are copied before the flag is turned on, so the flag is never true while the
            // new flow still lacks them.
            enableLockForSingleService(serviceName);
            enableNewServiceFlow(serviceName + "-queue-specific-lock-enabled"); //IMPORTANT :- ALWAYS USE ENABLE NEW FLOW FOR COMMON SERVICE ENABLING
            responseStr += "New queue Specific Lock Flow Enabled Successfully for "+serviceName;
        }
        else{
            responseStr += serviceName + " is already migrated or Main/DR indexing queue is not stopped or offline is processing for service";
        }
        return responseStr;
    }

    /**
     * Reverse of enableLockCommonIndexService. It moves every scope's locks back to the old keys,
     * then writes false to the CommonIndexServices switch. The failure text starts with
     * CommonIndexServices, which revertQueueSpecificIndexOperationLockForService relies on.
     */
    private String disableCommonServiceIndexOperationLock(Set<String> commonIndexServices) throws Exception{
        String responseStr = "";
        String serviceName = "CommonIndexServices";
        boolean queueStatus = checkQueueStatusOfCommonIndexServices(commonIndexServices);
        boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
        if(isQueueSpecificLockEnabled && queueStatus){
            // Same order as enabling: locks go back to the old flow before the flag is turned off.
            disableLockForSingleService(serviceName);
            disableNewServiceFlow(serviceName + "-queue-specific-lock-enabled");
            responseStr += "Disabled queue Specific Lock Flow Enabled Successfully for "+serviceName;
        }else{
            responseStr += serviceName + " is already in Old flow or Main/DR indexing queue is not stopped or offline is processing for service";
        }
        return responseStr;
    }

    /**
     * Moves index-operation locks from the old single-key flow to the per-scope flow. The
     * serviceName parameter chooses the path: absent means every indexing-enabled service, a
     * member of the common group is refused, CommonIndexServices migrates the group, and any other
     * name migrates that one service. Each service is migrated only while its queues are
     * configured as stopped.
     */
    public  void enableQueueSpecificIndexOperationLockForService(HttpServletRequest request,HttpServletResponse response, Map<String, String> auditProp) throws Exception {
        String responseStr = "";
        String serviceName = request.getParameter("serviceName");
        // Members of the common group are handled together under the key CommonIndexServices, and
        // a member name sent alone is refused below.
        Set<String> commonIndexServices = SearchGridUtil.getCommonIndexBlockServices();
        // With no serviceName, every indexing-enabled service is migrated. Per-service flags are
        // not written in this branch. Only the all-services flag is set, and only when every
        // service ends up migrated.
        if(serviceName == null || serviceName.isEmpty()){//Enable for all services
            List<String> responseServiceList = new ArrayList<>(); //CommonIndexServices is also added to responseServiceList if it could not be enabled
            int count = 0;
            int enabledServiceCount = 0;
            boolean isCommonServiceEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService("CommonIndexServices");
            if(!isCommonServiceEnabled){
                String commonServiceResponse = enableLockCommonIndexService(commonIndexServices);
                // Success is detected by message prefix: only the failure text begins with the
                // service name.
                if(!commonServiceResponse.startsWith("CommonIndexServices")){//Checking for Common Service
                    count++;
                }else{
                    responseServiceList.add("CommonIndexServices");
                }
            }else{
                // enabledServiceCount counts services already on the new flow; count counts those
                // migrated by this call. Both include CommonIndexServices.
                enabledServiceCount += 1;

            }
            // Member services of CommonIndexServices are removed from the list, because they move
            // together through the common entry above.
            List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
            Iterator<String> it = commonIndexServices.iterator();
            while(it.hasNext()){
                String serv = it.next();
                servicesList.remove(serv);

            }
            Iterator<String> iterator = servicesList.iterator();
            while (iterator.hasNext()) {
                String service = iterator.next();
                if (!commonIndexServices.contains(service)) {
                    boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(service);
                    String propNameForMainQueue = getPropNameForPrcoess(service,"Indexing");
                    String propNameForDRQueue = getPropNameForPrcoess(service,"DR-Indexing");
                    String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue,"true");
                    boolean drEnabled = SearchGridUtil.isDREnabled();
                    String drQueueStatus = "false";
                    if(drEnabled){
                        drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue,"true");
                    }
                    // A service already on the new flow is counted in enabledServiceCount and is
                    // also added to responseServiceList, because the migrate condition below needs
                    // its lock to be off.
                    if(isQueueSpecificLockEnabled){
                        enabledServiceCount += 1;
                    }
                    // A service is migrated only while its main queue, and its DR queue when DR is
                    // on, are configured as stopped. Otherwise it is reported back in
                    // responseServiceList.
                    if(!isQueueSpecificLockEnabled && mainQueueStatus.equalsIgnoreCase("false") && drQueueStatus.equalsIgnoreCase("false")){
                        enableLockForSingleService(service);
                        count++;
                    }else{
                        responseServiceList.add(service);
                    }
                }
            }
            // The +1 is CommonIndexServices, which is no longer in servicesList. E.g. 3 services,
            // common newly done (count 1), 2 already enabled, 1 newly done (count 2): 2 + 2 == 3 +
            // 1, so the global flag is set.
            if(count + enabledServiceCount == servicesList.size() + 1){//Including CommonIndexService to checking
                enableNewServiceFlow("queue-specific-lock-enabled-for-all-services");
                responseStr += "New Queue Specific Lock Flow Enabled Successfully for all Services:"+servicesList.size()+"\n";
            }

            // The reply lists every service that was skipped, whether it was already migrated or
            // had a running queue.
            if(responseServiceList.size() > 0){
                responseStr += responseServiceList.toString() + " is already migrated or Main/DR indexing queue is not stopped or offline is processing for service";
            }
        }
        else if(commonIndexServices.contains(serviceName)){//Enable for single common services
            responseStr += serviceName + " is Common Index Service,pls try CommonIndexKey as ServiceName";
        }
        else if(serviceName.equals("CommonIndexServices")) {//Enabling for CommonIndexServices not Individual Service in default commonIndexService
            responseStr += enableLockCommonIndexService(commonIndexServices);
        }
        else{//Enable for single normal services
            String propNameForMainQueue = getPropNameForPrcoess(serviceName,"Indexing");
            String propNameForDRQueue = getPropNameForPrcoess(serviceName,"DR-Indexing");
            String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue,"true");
            boolean drEnabled = SearchGridUtil.isDREnabled();
            String drQueueStatus = "false";
            if(drEnabled){
                drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue,"true");
            }
            boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
            // Locks are copied first and the per-service switch is written afterwards, so the
            // switch never reports the new flow before its locks exist.
            if(!isQueueSpecificLockEnabled && mainQueueStatus.equalsIgnoreCase("false") && drQueueStatus.equalsIgnoreCase("false")){
                enableLockForSingleService(serviceName);
                enableNewServiceFlow(serviceName + "-queue-specific-lock-enabled");
                responseStr += "New Queue Specific Lock Flow Enabled Successfully for "+serviceName;
            }
            else {
                responseStr += serviceName + " is already migrated or Main/DR indexing queue is not stopped or offline is processing for service";
            }
        }
        // In the all-services case serviceName is null or empty, and that value is recorded as is.
        auditProp.put("serviceName", serviceName);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
    }


    /**
     * Switches services from the queue-specific index operation lock back to the old flow. It
     * works on one service when serviceName is given, and on every indexing-enabled service plus
     * the common group when serviceName is absent. When serviceName is absent, a null is recorded
     * in the audit.
     */
    public void revertQueueSpecificIndexOperationLockForService(HttpServletRequest request, HttpServletResponse response, Map<String, String> auditProp) throws Exception {

        String serviceName = request.getParameter("serviceName");
        String responseStr = "";
        Set<String> commonIndexServices = SearchGridUtil.getCommonIndexBlockServices();

        // With a service name given, only that service or the common group is considered, and the
        // global switch is never touched.
        if (serviceName != null && (!serviceName.isEmpty())) {//For a particular Service
            // A member of the common group cannot be switched on its own. The caller has to pass
            // CommonIndexServices instead.
            if (commonIndexServices.contains(serviceName)) { //Service is a common index service.
                responseStr += serviceName + " is Common Index Service,pls try CommonIndexKey as ServiceName";
            } else if (serviceName.equals("CommonIndexServices")) {
                responseStr += disableCommonServiceIndexOperationLock(commonIndexServices);
            } else {
                String propNameForMainQueue = getPropNameForPrcoess(serviceName, "Indexing");
                String propNameForDRQueue = getPropNameForPrcoess(serviceName, "DR-Indexing");
                String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue, "true");
                boolean drEnabled = SearchGridUtil.isDREnabled();
                String drQueueStatus = "false";
                if (drEnabled) {
                    drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue, "true");
                }
                boolean isServiceEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
                // The lock is switched off only while both queues are stopped. A missing conf prop
                // reads as "true", meaning running, so the service is left as it is. Without DR
                // the DR status stays "false" and does not block.
                if (isServiceEnabled && mainQueueStatus.equalsIgnoreCase("false") && drQueueStatus.equalsIgnoreCase("false")) {
                    disableLockForSingleService(serviceName);
                    disableNewServiceFlow(serviceName + "-queue-specific-lock-enabled");
                    responseStr += "Disabled Queue Specific Lock Flow Enabled Successfully for " + serviceName;
                } else {
                    responseStr += serviceName + " is already in Old flow or Main/DR indexing queue is not stopped or offline is processing for service";
                }
            }
        } else { //total service
            // count holds services switched by this call. disabledCount holds services that were
            // already in the old flow.
            int count = 0;
            int disabledCount = 0;
            List<String> responseServices = new ArrayList<>();
            Set<String> individualPropServices = new HashSet<>();
            boolean isCommonServiceLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService("CommonIndexServices");
            if (isCommonServiceLockEnabled) {
                // The common group is reverted first, and its outcome is counted once in either
                // count or disabledCount.
                String disableResponse = disableCommonServiceIndexOperationLock(commonIndexServices);
                // A response starting with "CommonIndexServices" is taken to mean the common
                // services could not be switched. Any other response counts them as switched.
                if (!disableResponse.startsWith("CommonIndexServices")) {
                    boolean isCommonKeyExists = SearchGridUtil.isPropExistsInSGConf("CommonIndexServices" + "-queue-specific-lock-enabled");
                    // Per-service keys are only collected here. They are removed after the
                    // all-services check below passes, together with the global key.
                    if (isCommonKeyExists) {//switch key needs to be removed.
                        individualPropServices.add("CommonIndexServices");
                    }
                    count += 1;
                } else {//common services could not be switched
                    responseServices.add("CommonIndexServices");
                }
            } else {
                disabledCount += 1;
            }
            // Common index services are dropped here so they are handled only through the
            // CommonIndexServices key above.
            List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
            Iterator<String> it = commonIndexServices.iterator();
            while (it.hasNext()) {
                String serv = it.next();
                servicesList.remove(serv);
            }
            Iterator<String> iterator = servicesList.iterator();
            while (iterator.hasNext()) {
                String service = iterator.next();
                if (commonIndexServices.contains(service)) { //Service is a common index service.
                    continue;
                }
                boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(service);
                String propNameForMainQueue = getPropNameForPrcoess(service, "Indexing");
                String propNameForDRQueue = getPropNameForPrcoess(service, "DR-Indexing");
                String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue, "true");
                boolean drEnabled = SearchGridUtil.isDREnabled();
                String drQueueStatus = "false";
                if (drEnabled) {
                    drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue, "true");
                }
                if (!isQueueSpecificLockEnabled) {//already disabled
                    disabledCount += 1;
                }
                if (isQueueSpecificLockEnabled && mainQueueStatus.equalsIgnoreCase("false") && drQueueStatus.equalsIgnoreCase("false")) {
                    disableLockForSingleService(service);
                    boolean isPropExists = SearchGridUtil.isPropExistsInSGConf(service + "-queue-specific-lock-enabled");
                    if (isPropExists) {
                        individualPropServices.add(service);
                    }
                    count += 1;
                } else {//services which could not be switched
                    responseServices.add(service);
                }
            }
            // The plus one is the CommonIndexServices bucket, which is counted once in either
            // count or disabledCount. Any service added to responseServices is in neither, so the
            // global key is removed only when every service was switched now or was already in the
            // old flow.
            if (count + disabledCount == servicesList.size() + 1) { //+1 for common services
                // The global key is removed first, then each collected per-service key.
                disableNewServiceFlow("queue-specific-lock-enabled-for-all-services");
                Iterator<String> propIter = individualPropServices.iterator();
                while (propIter.hasNext()) {
                    String servProp = propIter.next();
                    disableNewServiceFlow(servProp + "-queue-specific-lock-enabled");
                }
                responseStr += "New Queue Specific Lock Flow disabled Successfully for all Services:" + servicesList.size();
            }
            if (responseServices.size() > 0) {//Response for services that could not be switched.
                responseStr += responseServices.toString() + " is already in oldflow or Main/DR indexing queue is not stopped or offline is processing for service";
            }
        }
        auditProp.put("serviceName", serviceName);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
    }

    /**
     * Builds the conf prop that holds a service's process switch. For example, service S with
     * "DR-Indexing" gives "dr-S-process-changes". A null argument or an unknown process returns
     * null.
     */
    private String getPropNameForPrcoess(String service, String Value) throws Exception {
        String serviceprocessChg = "";
        if (service == null || Value == null) {
            return null;
        }
        if (Value.equals("Crawling")) {
            serviceprocessChg = service + "-crawl-changes";
        } else if (Value.equals("Indexing")) {
            serviceprocessChg = service + "-process-changes";
        } else if (Value.equals("DR-Indexing")) {
            serviceprocessChg = "dr-" + service + "-process-changes";
        } else if (Value.equals("DR2-Indexing")) {
            serviceprocessChg = "dr2-" + service + "-process-changes";
        } else {
            return null;
        }
        return serviceprocessChg;
    }

    public void splitIndex(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception {
        try {
            if(!isValidParams(request, response)){
                return;
            }
            String storeName = request.getParameter("storename");
            String serviceName = request.getParameter("service");
            // blockID is only echoed in the reply and the audit. It is not passed to the splitter.
            String blockID = request.getParameter("blockID");
            // A missing or non-numeric parameter throws NumberFormatException here, and the catch
            // turns it into an error response.
            int maxChildIndexSizeInGB = Integer.parseInt(request.getParameter("maxChildIndexSizeInGB"));
            boolean isSegmentWiseSplit = Boolean.parseBoolean(request.getParameter("isSegmentWiseSplit"));
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // The splitter is built for the given client type, and the flags below are carried to
            // it in MigrationDetails.
            IndexSplitter splitIndex = new IndexSplitter(clientType);
            MigrationDetails migrationDetails = new MigrationDetails();
            migrationDetails.setSplitIndexFlags(maxChildIndexSizeInGB, isSegmentWiseSplit);
            // clientType 2 selects one migration table name and every other value selects the
            // other, through the boolean passed to getMigrationTableName.
            splitIndex.run(storeName, serviceName, migrationDetails, SearchMigrationUtil.getMigrationTableName(clientType == 2), null);
            String resMessage = "Index splitted successfully for the StoreName: " + storeName + ", Service: " + serviceName + ", BlockId: " + blockID;
            LOGGER.log(Level.INFO, resMessage);
            auditProp.put("service", serviceName);
            auditProp.put("storename", storeName);
            auditProp.put("blockID", blockID);
            // maxChildIndexSizeInGB and clientType go into the raw audit map as Integers.
            auditProp.put("maxChildIndexSizeInGB", maxChildIndexSizeInGB);
            auditProp.put("clientType", clientType);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch (Exception e) {
            sendError(e, "Exception in while splitting the index ", response);
        }
    }

    public void getVectorEnabledAccountsSummaryForService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            JSONObject responseJson = new JSONObject();
            String serviceName = request.getParameter("serviceName");
            // Checked without isValidParams, so missing and empty names both get this reply.
            if(serviceName == null || serviceName.isEmpty()){
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Service name cannot be empty");
                return;
            }

            boolean isVectorInParent=VectorizerUtil.isVectorInvolvedService(serviceName);
            String deltaService = SearchGridUtil.getDeltaService(serviceName, "vector");
            // A service counts as supported when vectors live in the parent index or when a vector
            // delta service is configured for it.
            boolean isSupportedService = isVectorInParent || deltaService != null;
            if(!isSupportedService){
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Vectorization is not supported for service: "+serviceName);
                return;
            }
            // isApiEnabled reports whether the service supports the vector enable API, and it is
            // returned alongside the counts.
            boolean isApiEnabled = VectorEnableServlet.isVectorEnableApiSupportService(serviceName);
            responseJson.put("isApiEnabled", isApiEnabled);

            // accountsEnabledViaApi reports the available and used quota for feature type 1, the
            // type that increaseVectorEnableApiQuota writes.
            JSONObject agentApiSummary = getAvailableAndUsedQuotaForVector(serviceName, 1);

            // Parent-index services report a JSON summary under totalAccountsEnabled. Delta
            // services report a plain count under accountsEnabled.
            if(isVectorInParent){
                JSONObject countSummary = VectorizerUtil.getTotalAccountsEnabledForVectorInParent(serviceName);
                responseJson.put("totalAccountsEnabled", countSummary);
            }else{
                long count=DeltaServiceUtil.getTotalDeltaServiceEnabledAccountsCount(serviceName, deltaService);
                // A negative count is reported as zero.
                if(count <0){
                    count=0;
                }
                responseJson.put("accountsEnabled", count);
            }
            responseJson.put("accountsEnabledViaApi", agentApiSummary);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, "getVectorEnabledAccountsSummaryForService");
        } catch (Exception e) {
            sendError(e, "Exception while getVectorEnabledAccountsSummaryForService", response);
        }
    }

    public void increaseVectorEnableApiQuota(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        try {
            if(!isValidParams(request, response)){
                return;
            }
            String serviceName = request.getParameter("serviceName");
            // count is parsed before the service name check, so a bad count fails through
            // sendError first.
            long count = Long.parseLong(request.getParameter("count"));
            String extraMsg = "";
            // Each call adds at most 100 quota. A larger count is cut down to 100, and the
            // response says so.
            if(count > 100) {
                count = 100;
                extraMsg = "Only 100 quota can be increased at a time.";
            }
            if(serviceName == null || serviceName.isEmpty()){
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Service name cannot be empty");
                return;
            }

            FeatureQuotaUsageBean featureQuotaUsageBean = (FeatureQuotaUsageBean) BeanUtil.lookup("FeatureQuotaUsageBean", "searchdb");
            // Feature type 1 is the type this class uses for the vector enable API quota, matching
            // the summary lookup.
            boolean isServiceFeatureExists = featureQuotaUsageBean.isServiceFeatureExists(serviceName, 1);
            long totalQuota = 0;
            if(isServiceFeatureExists) {
                // increaseAvailableQuota returns the new total, which is reported and audited.
                totalQuota = featureQuotaUsageBean.increaseAvailableQuota(serviceName, 1, count);
            }else{
                // A service with no row yet is created holding exactly the requested count, so
                // that count is also its total.
                featureQuotaUsageBean.addNewServiceFeatureAndQuota(serviceName, 1, count);
                totalQuota = count;
            }

            auditProp.put("serviceName", serviceName);
            auditProp.put("increasedBy", String.valueOf(count));
            auditProp.put("totalAvailableQuota", String.valueOf(totalQuota));
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Vector enable API total quota available for service: " + serviceName + " is " + totalQuota + ". " + extraMsg);
        } catch (Exception e) {
            sendError(e, "Exception while increaseVectorEnabledApiQuota", response);
        }
    }

    /**
     * Returns the bean's quota JSON for any feature type. The summary handler passes 1.
     */
    public static JSONObject getAvailableAndUsedQuotaForVector(String serviceName, int featureType) throws Exception {
        FeatureQuotaUsageBean featureQuotaBean = (FeatureQuotaUsageBean) BeanUtil.lookup("FeatureQuotaUsageBean", "searchdb");
        return featureQuotaBean.getAvailableAndUsedQuota(serviceName, featureType);
    }

    public void enableModuleShard(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            String moduleID = request.getParameter("moduleId");
            // clientType is parsed inside the try, so a bad value is answered through sendError.
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            String responseMsg = "";
            // The module shard is enabled only for a store and service that already have sharding
            // enabled.
            boolean isShardAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);//ensure it is enabled for shard
                if (isShardAccount) {
                    IndexShardUtil.enableModuleShard(storeName, serviceName, moduleID, clientType);
                    responseMsg = "Module shard is enabled for storeName - " + storeName + " serviceName - " + serviceName + " moduleID - " + moduleID + " clientType - " + clientType;
                } else {
                    responseMsg = "Sharding is not enabled for the storeName- " + storeName + " serviceName- " + serviceName + " clientType- " + clientType;
                }
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception in while enabling module shard ", response);
        }
    }

    /**
     * Merges the append-index changes of one module, between startChangeID and endChangeID, into
     * the first change. The other changes' files are renamed into the first change's path, then
     * those changes are deleted from the index-operations table and from the offline state. A
     * failure at any step goes through sendError, and steps already done stay done.
     */
    public void handleAppendIndexHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            String moduleID = request.getParameter("moduleId");
            int clientType = Integer.parseInt(request.getParameter("clientType"));

            long startChangeID = Long.parseLong(request.getParameter("startChangeID"));
            long endChangeID = Long.parseLong(request.getParameter("endChangeID"));
            // Client type 2 reads from IndexBean. Every other client type reads from DRIndexBean.
            String indexbeanType = clientType == 2 ? "IndexBean" : "DRIndexBean";

            String responseMsg = "";
            // The bean is looked up by the store's scope, not searchdb, so the changes are read
            // through that scope's bean.
            IndexBean indexBean = (IndexBean) BeanUtil.lookup(indexbeanType, ServiceQueueUtil.getScope(serviceName, storeName));
            // Returns change ID to token for the module's changes between startChangeID and
            // endChangeID.
            Map <Long, String> idVsTokenMap = indexBean.getIDvsAppendData(serviceName, storeName, moduleID, startChangeID, endChangeID);
            // A single entry is treated as empty because there is nothing to merge into it.
            if (idVsTokenMap == null || idVsTokenMap.isEmpty() || idVsTokenMap.size() == 1) {
                responseMsg = "Empty data for  - " + storeName + " serviceName - " + serviceName + " moduleID - " + moduleID + " clientType - " + clientType;
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
                return;
            }

            // Whichever key the map iterates first becomes the target whose path receives all the
            // other change files.
            Long firstChangeId = idVsTokenMap.keySet().iterator().next();
            // The first change is pulled out of the map so that the rename loop, the IO table
            // delete and the offline delete below act only on the other changes. The first change
            // keeps its rows and becomes the merge target.
            String firstChangeToken = idVsTokenMap.remove(firstChangeId);
            String basePath = DFSPathUtil.getAppendIndexInitialChangesPath(serviceName, firstChangeToken);
            // This list is built after the first change is removed, so it holds only the tokens
            // being merged away.
            ArrayList<String> tokenList = new ArrayList<>(idVsTokenMap.values());


        /*
        1. Move the initial change files of the remaining changes into the first change's path
        2. Remove the merged changes from the IO table
        3. Remove the merged changes from offline processing
         */
            String startLogMsg = "APPEND INDEX :: Going to merge Append index change files. \n ServiceName: "
                    + serviceName + "\n StoreName: " + storeName
                    + "\n ModuleID: " + moduleID + "\n First change ID: " + firstChangeId
                    + "\n First change token: " + firstChangeToken
                    + "\n Final path of merged files: " + basePath + "\n Tokens to be merged: " + tokenList;

            LOGGER.log(Level.INFO, startLogMsg);

            // Files are renamed before any rows are deleted. If a rename throws, the catch sends
            // the error and the IO and offline rows stay in place.
            for (Long changeId : idVsTokenMap.keySet()) {
                String currPath = DFSPathUtil.getAppendIndexInitialChangesPath(serviceName, idVsTokenMap.get(changeId));
                DFSUtil.renameBlocks(clientType, serviceName, storeName, currPath, basePath);
            }

            LOGGER.log(Level.INFO, "APPEND INDEX :: Files merged successfully into one path -> {0} for ServiceName: {1} StoreName: {2} ModuleID: {3})", new Object[]{basePath, serviceName, storeName, moduleID});

            indexBean.removeFromIndexOperations(serviceName, storeName, idVsTokenMap.keySet());
            LOGGER.log(Level.INFO, "APPEND INDEX :: Merged Changes removed from IO table for ServiceName: {0} StoreName: {1} ModuleID: {2})", new Object[]{serviceName, storeName, moduleID});

            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
            offlineChangeBean.removeOfflineChangeEntry(serviceName, storeName, moduleID, tokenList.toArray(new String[tokenList.size()]));
            LOGGER.log(Level.INFO, "APPEND INDEX :: Merged Changes removed from Offline Processing state table for ServiceName: {0} StoreName: {1} ModuleID: {2})", new Object[]{serviceName, storeName, moduleID});

            responseMsg = "Successfully merged for  - " + storeName + " serviceName - " + serviceName + " moduleID - " + moduleID + " clientType - " + clientType + " for token " + tokenList.toString();
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception in while enabling module shard ", response);
        }
    }



    /**
     * Runs a one-off delete-on-criteria against one store's index. It builds the delete criteria
     * from the criteria JSON, counts the matching documents, takes the index operation lock,
     * processes the delete as a single bulk change, and releases the lock. There is no
     * isValidParams call and no audit, and every outcome, including errors, is written as text.
     */
    public void processDeleteCriteria(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            String criteria = request.getParameter("criteria");
            String moduleId = request.getParameter("moduleId");
            // A missing or non-numeric clientType throws NumberFormatException here, which the
            // catch at the end turns into a response message.
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // Shard-wise stores lock per module, so the lock name depends on moduleId; other
            // stores lock on the store name itself.
            String lockName = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName) ? ShardWiseIndexingUtil.getIndexLockNameForInsert(serviceName, storeName, moduleId) : storeName;
            // criteria must be a JSON object string. Malformed text is reported through the final
            // catch.
            JSONObject changeDataObject = new JSONObject(criteria);
            // Only clientType 2 selects the main IndexBean and main lock tables; every other
            // value, not just 3, goes to the DR bean and DR lock tables below.
            IndexBean indexBeanForGetScope = (clientType == 2) ? (IndexBean) BeanUtil.lookup("IndexBean", "searchdb") : (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb");
            String indexOperationsRedisLockTableName = clientType == 2 ? SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, indexBeanForGetScope.getScopeForLock(serviceName, storeName)) : SearchGridUtil.getDRIndexRedisLockTableName(serviceName, indexBeanForGetScope.getScopeForLock(serviceName, storeName));
            String indexOperationsLockTableName = clientType == 2 ? SearchGridUtil.getIndexOperationsLockTableName(serviceName) : SearchGridUtil.getDRIndexLockTableName(serviceName);
            // Passed in empty and read back after the call below, so whatever numeric fields the
            // criteria builder records end up in numericFieldMap.
            JSONObject numericFieldsInCriteria = new JSONObject();
            String searchCriteriaToDelete = IndexEngineUtil.formDeleteCriteriaJsonForMigration(serviceName, storeName, changeDataObject, moduleId, numericFieldsInCriteria);
            // One change id mapped to DELETE_ON_CRITERIA, matching the single change object added
            // to deleteCriteriaJson; both must stay one-to-one.
            LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> tempChangeIdMap = new LinkedHashMap<>();
            tempChangeIdMap.put(1L, SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA);
            IndexBean indexBean = clientType == 2 ? IndexEngineProcessUtil.getIndexBean(storeName, serviceName) : IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);
            ArrayList<String> uniqueModuleIDList = new ArrayList<>();
            uniqueModuleIDList.add(moduleId);
            // The unique key field comes from the service's index helper config and is passed with
            // the criteria to the bean.
            String uniqueKeyInIndex = com.adventnet.zoho.search.util.IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
            JSONObject changeObjectWrapper = indexBean.formChangeObjForDeleteCriteria(serviceName, storeName, moduleId, uniqueKeyInIndex, searchCriteriaToDelete, numericFieldsInCriteria);
            JSONArray deleteCriteriaJson = new JSONArray();
            deleteCriteriaJson.put(changeObjectWrapper);
            HashMap<String, Integer> numericFieldMap = new HashMap<>();
            Iterator<String> keys = numericFieldsInCriteria.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getInt throws if a recorded value is not numeric, and that aborts the whole
                // request before any count or lock.
                int value = numericFieldsInCriteria.getInt(key);
                numericFieldMap.put(key, value);
            }
            // For connector services no count is taken, so noOfResults stays 0 and the request
            // ends at the skip branch below without deleting.
            int noOfResults = 0;
            if (!com.adventnet.zoho.search.util.IndexConfigManager.isConnector(serviceName)) {
                noOfResults = ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, clientType, searchCriteriaToDelete, numericFieldMap);
                // This count message is written first; a later message is appended to the same
                // response.
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("Offline :: Delete Criteria for storeName - %s, changeData - %s, count - %d", storeName, deleteCriteriaJson.toString(), noOfResults));
            }
            if (noOfResults == 0) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("No matching records found for delete criteria in service: %s, store: %s. Operation skipped.", serviceName, storeName));
                return;
            }
            // The lock is taken only after a non-zero count, so a request with nothing to delete
            // never touches the lock tables. The scope comes from the same bean that chose the
            // lock table names.
            boolean flag = IndexOperationLock.insertLock(serviceName, indexBeanForGetScope.getScopeForLock(serviceName, storeName), indexOperationsLockTableName, indexOperationsRedisLockTableName, lockName, -1);
            // Another holder owns the lock; the request returns without changes rather than
            // waiting.
            if (!flag) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("Lock Not obtained for service: %s, store: %s", serviceName, storeName));
                return;
            }
            IndexResponse indexResponse;
            try {
                indexResponse = indexBean.processBulkChanges(serviceName, storeName, lockName, deleteCriteriaJson, tempChangeIdMap, false, uniqueModuleIDList, false, Collections.emptyMap());
            } finally {
                // The lock is released here, whether processBulkChanges returns or throws.
                IndexOperationLock.removeLock(serviceName, indexOperationsLockTableName, indexOperationsRedisLockTableName, lockName);
            }
            // %n in the format inserts platform line breaks into the reply.
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("Delete criteria process completed successfully.%nService: %s%nStore: %s%nModified Documents Count: %d", serviceName, storeName, indexResponse.getModifiedDocsCount()));
        } catch (Exception e) {
            // Only the exception message is reported. Unlike sendError, no stack trace is logged
            // here.
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("Error occurred while processing delete criteria. Details: %s", e.getMessage()));
        }
    }

    public void enableMultiGrid(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String responseMsg = "";
            // Blacklisted services are refused before the config row is touched.
            ArrayList<String> multiGridBlackListedService = SearchGridUtil.getZohoSearchPropertyAsList("MULTIGRID_BLACKLISTED_SERVICES");
            if (multiGridBlackListedService.contains(serviceName)) {
                responseMsg = "Unable to update the multi grid for service " + serviceName + " as it is black listed";
            } else {
                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
                // The flag is stored as the string "true".
                sgMgmtBean.updateServicesConfTable(serviceName, "MULTI_DFS_GRID_ENABLED", "true");
                responseMsg = "Multi Grid enabled for serviceName " + serviceName;
            }
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception while enabling multi grid", response);
        }
    }

    public void deleteMutiGridForStoreName(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String storeName = request.getParameter("storeName");
            String serviceName = request.getParameter("serviceName");
            AccountsFeatureConfigBean featureConfigBean = (AccountsFeatureConfigBean) BeanUtil.lookup("AccountsFeatureConfigBean", "searchdb");
            // Removes the grid IDs of this service and store from AccountsFeatureConfig. Nothing
            // is audited.
            featureConfigBean.deleteGridID(serviceName, storeName);
            String msg = "Account is delete from AccountsFeatureConfig for storeName -" + storeName + " ServiceName - " + serviceName;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        } catch (Exception ex) {
            sendError(ex, "Exception while deleting from AccountsFeatureConfig ", response);
        }
    }

    public void addMultiGridForStoreName(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String storeName = request.getParameter("storeName");
            String serviceName = request.getParameter("serviceName");
            String mainGirdID = request.getParameter("mainGridId");
            String drGridID = request.getParameter("drGridID");
            AccountsFeatureConfigBean featureConfigBean = (AccountsFeatureConfigBean) BeanUtil.lookup("AccountsFeatureConfigBean", "searchdb");
            // Both grid ids must parse as ints; a bad value fails before the insert and is
            // reported through sendError.
            featureConfigBean.insertGridID(serviceName, storeName, Integer.parseInt(mainGirdID), Integer.parseInt(drGridID), 2);
            String responseMsg = "Multi grid is configured for storeName " + storeName + " serviceName - " + serviceName;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception while adding data for AccountsFeatureConfig ", response);
        }
    }

    public void deleteDfsPathForGrid(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String storeName = request.getParameter("storeName");
            String serviceName = request.getParameter("serviceName");
            String gridName = request.getParameter("gridName");
            // clientType is parsed inside the try, so a bad value reaches sendError before any
            // client is opened.
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // The directory is resolved for the given clientType, so the same store can map to
            // different paths per client type.
            String dfsPath = com.adventnet.zoho.search.util.IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
            // The grid name is passed with a trailing colon appended.
            FSClient fsClient = ZSComponent.getFSClientForWrite(storeName, serviceName, dfsPath, gridName + ":", clientType, (short) -1);
            // The block list is read from the client opened for this path just above, so the path
            // and the client must match.
            DFSUtil.deleteDFSDirectory(clientType, fsClient, storeName, dfsPath, fsClient.getBlockList(false), true, false);
            String responseMsg = "DFS directory is delete for storeName " + storeName + " serviceName - " + serviceName + " dfsPath -" + dfsPath;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception while deleting DFS directory ", response);
        }
    }

    public void updateDCState(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String dcState = request.getParameter("dcState");
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            // Every listed service gets the same dcState; the value is not checked before writing.
            List servicesList = SearchGridUtil.getServicesList();
            for (Object serviceName : servicesList) {
                // Updates run one service at a time; if one throws, services already updated keep
                // the new state.
                sgMgmtBean.updateServicesConfTable(serviceName.toString(), "DR_INDEX_STATE", dcState);
            }
            String responseMsg = "DC state has bee update successfully ";
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception while updating DC state ", response);
        }
    }

    /**
     * No try/catch here: exceptions reach the caller instead of going through sendError. The
     * service is read from the "service" parameter, not "serviceName".
     */
    public void getOfflineContextFromDiagnostics(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        String storename = request.getParameter("storeName");
        String moduleID = request.getParameter("moduleId");
        // The bean is looked up before the branch, and both queries use the same instance.
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        DataObject dataObject;
        // An empty moduleId is treated like a missing one and selects the per-store query.
        if (moduleID != null && !moduleID.isEmpty()) {
            dataObject = offlineChangeBean.getOfflineProcessingState(service, storename, moduleID, null);
        } else {
            dataObject = offlineChangeBean.getOfflineAccounts(service, storename);
        }
        JSONObject resultJson = new JSONObject();
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator offlineRowIterator = dataObject.getRows("OfflineProcessingState");
            // Only the first OfflineProcessingState row is reported. If the data object has no
            // such rows, the result is an empty JSON object with no ERROR key.
            if (offlineRowIterator.hasNext()) {
                Row rowData = (Row) offlineRowIterator.next();
                resultJson.put("SERVICE_NAME", service);
                resultJson.put("STORE_NAME", storename);
                // MODULE_ID and CHANGE_TYPE come from the row, while the service and store echo
                // the request.
                resultJson.put("MODULE_ID", rowData.getLong("MODULE_ID"));
                resultJson.put("CHANGE_TYPE", rowData.getInt("CHANGE_TYPE"));
            }
        } else {
            resultJson.put("ERROR", "No offline context found for the given service and storeName");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }

    public void enableSplitIndexNewPath(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            // clientType is parsed before the service check, so a non-numeric value fails through
            // sendError before any other check.
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // The service must be indexing-enabled before the new path is switched.
            if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)) {
                String resMessage = "Invalid serviceName given";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            // Only 2 and 3 are accepted; any other value is refused before the path is changed.
            if (clientType != 2 && clientType != 3) {
                String resMessage = "Invalid clientType given. Please provide a valid clientType (MAIN or REMOTE)";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            // The switch is made only after both checks pass. Any exception from it goes through
            // sendError and leaves the audit unfilled.
            SplitIndexMigrationUtil.enableNewPathForAccount(serviceName, storeName, clientType);
            String resMessage = "SPLIT INDEX :: Successfully enabled new path for service: " + serviceName + ", storeName: " + storeName + ", clientType: " + clientType;
            // Audit properties are filled only after the switch succeeded, so a failed or refused
            // request leaves auditProp unchanged.
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("clientType", String.valueOf(clientType));
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch (Exception e) {
            sendError(e, "Exception in enableSplitIndexNewPath", response);
        }
    }

    public void disableSplitIndexNewPath(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // Same checks as enableSplitIndexNewPath, in the same order: service first, then
            // clientType.
            if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)) {
                String resMessage = "Invalid serviceName given";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            if (clientType != 2 && clientType != 3) {
                String resMessage = "Invalid clientType given. Please provide a valid clientType (MAIN or REMOTE)";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            SplitIndexMigrationUtil.disableNewPathForAccount(serviceName, storeName, clientType);
            String resMessage = "SPLIT INDEX :: Successfully disabled new path for service: " + serviceName + ", storeName: " + storeName + ", clientType: " + clientType;
            // Filled only after a successful disable, as in the enable handler.
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("clientType", String.valueOf(clientType));
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch (Exception e) {
            sendError(e, "Exception in disableSplitIndexNewPath", response);
        }
    }

    public void getSplitIndexNewPathStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            // Unlike enable and disable, clientType is not limited to 2 or 3 here; any int is
            // passed to the status lookup.
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)) {
                String resMessage = "Invalid serviceName given";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            // The status lookup only reads. No audit is written, and the result is shown as
            // ENABLED or DISABLED.
            boolean isEnabled = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, clientType);
            String resMessage = "SPLIT INDEX :: New path status for service: " + serviceName + ", storeName: " + storeName + ", clientType: " + clientType + " -> " + (isEnabled ? "ENABLED" : "DISABLED");
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch (Exception e) {
            sendError(e, "Exception in getSplitIndexNewPathStatus", response);
        }
    }
}
