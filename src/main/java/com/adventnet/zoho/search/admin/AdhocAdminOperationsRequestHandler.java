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

// Handles admin requests for queue scopes and groups, data space reservation,
// change data logging, empty block listing and deletion, and repetition setup.
public class AdhocAdminOperationsRequestHandler {

   private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());
   private AuditLogWriter auditLogWriter = new AuditLogWriter();


   public void processElasticQueueRequests(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String operation = request.getParameter("operation");
        List servicesList =  SearchGridUtil.getIndexingEnabledServices();
        String resMessage = null;

        try {
            if (operation.equals("addScope")) {
                String serviceName = request.getParameter("service");
                String scopeName = request.getParameter("scopeName");
                if( serviceName != null && scopeName != null && servicesList.contains(serviceName)) {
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
                       resMessage = "MultiQueue is not enabled for service :: "+serviceName;
                       String commonScopeName = ServiceQueueUtil.getCommonScope(serviceName);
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

   public void addReserveDataSpace(HttpServletRequest request, HttpServletResponse response) throws Exception {
       if (!isValidParams(request, response)) {
           return;
       }

       String operation = request.getParameter("operation");

       if (operation.equals("reserveDataSpace")) {
           String dataspaceName = request.getParameter("dataspaceName");
           String resMessage = null;
           try {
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

   public void logChangeData(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception{

       if(!isValidParams(request, response)) {
           return;
       }

       String service = request.getParameter("service");
       int stage = Integer.parseInt(request.getParameter("stage"));
       long changeID = Long.parseLong(request.getParameter("changeId"));
       String storeName = request.getParameter("storename");
       String reason = request.getParameter("reason");
       String changeData = "";
       List servicesList = SearchGridUtil.getIndexingEnabledServices();
       try {
           if(service == null || !servicesList.contains(service) || changeID <= 0) {
               throw new Exception("Please check whether required params are passed or params values are valid for the operation " + action);
           }
           String tableName = "";
           String changeDataColumn = "";
           SGMgmtBean sgmgmtBeanImpl = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", ServiceQueueUtil.getScope(service, storeName));
           if(stage == 1) {
               tableName = SearchGridUtil.getChgCollTblName(service);
               changeDataColumn = "CHANGE_DATA";
               changeData = sgmgmtBeanImpl.logChangeData(service, storeName, tableName, changeDataColumn, changeID);
           } else if(stage == 2) {
               if(OffloadAccountsInfo.isIndexOffloadMigrated(stage, service, storeName)) {
                   sgmgmtBeanImpl = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean",OffloadAccountsInfo.SEPARATEDB);
               }
               tableName = SearchGridUtil.getIdxOprsTblName(service);
               changeDataColumn = "CHANGE_DATA_BLOB";
               changeData = sgmgmtBeanImpl.logChangeData(service, storeName, tableName, changeDataColumn, changeID);
           } else {
             throw new Exception("Please Enter the proper crawl/index stage for given operation " + action);
           }
           auditMap.put("Action", action);
           auditMap.put("ServiceName", service);
           auditMap.put("StoreName", storeName);
           auditMap.put("Reason", reason);

           String msg = changeData;
           AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);

       } catch (Exception ex) {
           String resMessage = "Change data not available";
           LOGGER.log(Level.SEVERE, resMessage, ex);
           AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
       }
   }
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
                handleInputParamsErrorForEmptyBlocksDeletionOperations(response, responseData, errorMsg, action);
            } else {
            try{
                List<String> blockIDs = DFSUtil.getEmptyBlocks(serviceName,storeName,Integer.parseInt(clientType));
                if( blockIDs == null || blockIDs.size() == 0){
                    resMessage = " No Empty Blocks found!";
                }
                responseData.put("emptyBlocksDetails", resMessage == null ?(Object) blockIDs: (Object) resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseData, action);
            } catch(Exception ex) {
                handleExceptionForEmptyBlocksDeletionOperations(serviceName, storeName, clientType, response, responseData, action, ex);
            }}
        } catch(Exception e){
             String msg = "Exception ::  " + e.getMessage();
             JSONObject errorResponse = new JSONObject();
             LOGGER.log(Level.SEVERE, msg);
             msg =  "Exception occurred while performing " + action;
             errorResponse.put("error", msg);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorResponse, action);
        }

   }
    public void deleteEmptyBlocks(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception{
       String action = request.getParameter("action");
        try
        {
            String serviceName = request.getParameter("service");
            String storeName = request.getParameter("storeName");
            String clientType = request.getParameter("clientType");
            String blockID = request.getParameter("blockID");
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
                        blockIDs = DFSUtil.getEmptyBlocks(serviceName,storeName,Integer.parseInt(clientType));
                        resMessage = "Deleted following empty blocks ";
                        for(int i=0;i<blockIDs.size();i++){
                            if(DFSUtil.emptyBlockDeletion(serviceName,storeName,Integer.parseInt(clientType),blockIDs.get(i))){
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
                            resMessage = " Please check if this is an empty block";
                        }
                       LOGGER.log(Level.INFO, resMessage);
                    }
                    handleSuccessAuditPropertyForEmptyBlocksDeletionOperations(auditProp, serviceName, storeName, clientType, blockID, isAllEmptyBlocks, blockIDs, deletedBlocks);
                    responseData.put(isAllEmptyBlocks?"allEmptyBlocksDeletion":"specificEmptyBlockDeletion", resMessage);
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseData, action);
                } catch(Exception ex) {
                    handleExceptionForEmptyBlocksDeletionOperations(serviceName, storeName, clientType, response, responseData, action, ex);
                }
            }
        } catch(Exception e){
             String msg = "Exception ::  " + e.getMessage();
             JSONObject errorResponse = new JSONObject();
            LOGGER.log(Level.SEVERE, msg);
            msg =  "Exception occurred while performing " + action;
            errorResponse.put("error", msg);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, errorResponse, action);
        }
   }

   private String validateEmptyBlockParamsAndGetErrorMsg(String serviceName, String storeName, String clientType) throws Exception{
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
   public  void addDataspaceRepetition( HttpServletRequest request, HttpServletResponse response )throws Exception{
       if (!isValidParams(request, response))
            return;
       String operation = request.getParameter("operation");
       String repetitionName = request.getParameter( "repetitionName" );
       String jobId = request.getParameter( "jobID" );
       String resMessage = null;

       if (operation.equals("addRepetition")) {
            try {
                String timeValue = "60";
                String threadPool = "com.zoho.search.searchpool";
                PeriodicJobMeta periodicJobMeta = new PeriodicJobMeta(threadPool, repetitionName);
                periodicJobMeta.setPeriodicity(Integer.parseInt(timeValue));
                periodicJobMeta.setIsCommon(true);
                RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(Long.parseLong(jobId), threadPool);
                repetitiveJobInfo.setJobMeta(periodicJobMeta);
                repetitiveJobInfo.setRepetitionName(repetitionName);
                repetitiveJobInfo.setJobClass(repetitionName);
                repetitiveJobInfo.setAdminStatus(true);
                repetitiveJobInfo.setTransactionTimeout(43200);
                repetitiveJobInfo.setReschedulePolicy(TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME);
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
}
