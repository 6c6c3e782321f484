/*
 * Servlet that handles agent actions sent by POST and named in the action parameter: reindex
 * progress notices, dedicated common DFS registration, a Lucene9 status message, and scheduling
 * vector indexing for a module. doPost first checks the action and the request, then runs one
 * branch. Each branch builds a JSONObject and writes it with SearchGridUtil.writeToStream. A
 * branch catches its own failures and reports them in the JSON under "error". Anything that
 * escapes a branch, including failures in validation or in writing, reaches the outer catch, which
 * only logs, so the caller then gets no body.
 */
package com.adventnet.zoho.search;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdhocAdminOperationsRequestHandler;
import com.adventnet.zoho.search.bean.DFSClientManagerBean;
import com.adventnet.zoho.search.index.IndexMigrationUtil;
import com.adventnet.zoho.search.index.VectorEnableServlet;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SearchAgentRequestHandler extends HttpServlet {

    private static final Logger LOGGER=Logger.getLogger(SearchAgentRequestHandler.class.getName());
    
    /**
     * Dispatches on action. A null action, an unknown action, or isValidParams returning false
     * ends the call without this method writing anything; isValidParams runs only for a non-null
     * action because of the short-circuit &&.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        String action = request.getParameter("action");
        try {
        if (action != null && AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {

            if (action.equals("notifyReindexProgress")) {
                JSONObject responseObject = new JSONObject();
                try{
                    String serviceName = request.getParameter("serviceName");
                    String storeName = request.getParameter("storeName");
                    String moduleId = request.getParameter("moduleId");
                    String changeType = request.getParameter("changeType");
                    //append index change request has appendIndexUUID as additional param
                    String reIndexToken=null;
                    // A null changeType throws NullPointerException here, and the catch turns it
                    // into an "error" entry. Only the offline append and criteria based reindex
                    // change types read appendIndexUUID. For every other type, reIndexToken is
                    // passed on as null and no appendIndexUUID key is echoed back.
                    if(changeType.equals(SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_CHANGE.toString()) 
                        || changeType.equals(SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_CHANGE.toString())) {
                        reIndexToken = request.getParameter("appendIndexUUID");
                        responseObject.put("appendIndexUUID",reIndexToken);
                    }
                    OfflineIndexUtil.updateLastNotifyTimeForReindex(serviceName,storeName,moduleId,changeType,reIndexToken);
                    responseObject.put("message",String.format("Reindex Progess Notification success for %s :: Module %s ",storeName,moduleId));
                    // This return still runs the finally block, so success and failure both get
                    // their JSON written from one place.
                    return;
                }catch (Exception e)
                {
                    LOGGER.log(Level.WARNING,"Exception in notifyReindexProgress [while updating the last notify time in offline table] :: ",e);
                    // If getMessage returns null, org.json's put with a null value leaves no
                    // "error" key in the reply.
                    responseObject.put("error",e.getMessage());
                    return;
                }finally {
                    SearchGridUtil.writeToStream(response,responseObject.toString());
                }
            }else if (action.equals("registerForDedicatedCommonDFS"))
            {
                JSONObject responseObj = new JSONObject();
                try
                {
                    String serviceName = request.getParameter("serviceName");
                    String storeName = request.getParameter("storeName");
                    // clientType must be a decimal integer. A missing or non-numeric value throws
                    // NumberFormatException before any bean lookup, and the catch replies with
                    // that message as "error".
                    int clientType = Integer.parseInt(request.getParameter("clientType"));
                    String responseMessage = "";

                    // The DFS client is added only for services with indexing enabled. Otherwise
                    // the reply still carries a "message", not an "error".
                    if (SearchGridUtil.isIndexingEnabled(serviceName)){                                
                        DFSClientManagerBean dfsClientManagerBean = (DFSClientManagerBean) BeanUtil.lookup("DFSClientManagerBean", "searchdb");
                        dfsClientManagerBean.addCommonDFSClientForOrg(storeName, clientType);
                        responseMessage = "Dedicated common DFS is con figured for StoreName- " + storeName +  " serviceName- " + serviceName;
                    }
                    else 
                    {
                        responseMessage = "Invalid parameters - StoreName - " + storeName +  " ServiceName - "+ serviceName; 
                    }                
                    SearchGridUtil.writeToStream(response, responseObj.put("message", responseMessage).toString());
                    return;
                }catch(Exception ex ){
                    LOGGER.log(Level.SEVERE, "Exception while enabling dedicated common DFS ", ex);
                    SearchGridUtil.writeToStream(response, responseObj.put("error", ex.getMessage()).toString());
                    return;
                }    
            }else if (action.equals("enableLucene9ForStoreName"))
            {
                JSONObject responseObj = new JSONObject();
                try
                {
                    String serviceName = request.getParameter("serviceName");
                    String storeName = request.getParameter("storeName");
                    String responseMessage = "";

                    // Only the message text depends on isIndexingEnabled; this branch makes no
                    // other calls.
                    if (SearchGridUtil.isIndexingEnabled(serviceName)){                                
                        responseMessage = "Lucene9 enable for storeName - " + storeName +  " serviceName - "+ serviceName;
                    }
                    else 
                    {
                        responseMessage = "Invalid parameters - StoreName - " + storeName +  " ServiceName - "+ serviceName; 
                    }                
                    SearchGridUtil.writeToStream(response, responseObj.put("message", responseMessage).toString());
                    return;
                }catch(Exception ex ){
                    LOGGER.log(Level.SEVERE, "Exception while enabling Lucene9 ", ex);
                    SearchGridUtil.writeToStream(response, responseObj.put("error", ex.getMessage()).toString());
                    return;
                }    
            }
            else if(action.equals("createVectorIndex")) {
                // responseMessage is shared by every exit path and is added as "message" in the
                // finally block. Early returns therefore still produce a reply, with a status
                // wherever one was set.
                StringBuilder responseMessage = new StringBuilder();
                JSONObject responseObj = new JSONObject();
                try {
                    String parentServiceName = request.getParameter("serviceName");
                    String storeName = request.getParameter("storeName");
                    String moduleId = request.getParameter("moduleId");
                    String reindexType = request.getParameter("reindexType");

                    // A null reindexType throws and is reported as FAILED. Any type other than
                    // VECTOR_INDEX returns with an empty message and no status.
                    if(!reindexType.equals(SearchDFSConstants.deltaServices.VECTOR_INDEX.name())) {
                        return;
                    }

                    String deltaServiceName = SearchGridUtil.getDeltaService(parentServiceName, "vector");
                    // The module check runs only when a vector delta service is resolved for the
                    // parent service. With a null or empty name the check is skipped and flow goes
                    // on to the duplicate-request check.
                    if(deltaServiceName != null && !deltaServiceName.isEmpty() && !DeltaServiceUtil.getModulesEnabledForDeltaService(deltaServiceName).contains(moduleId)) {
                        responseMessage.append("Error in scheduling vector indexing - Module ID is not enabled for parentServiceName = ").append(parentServiceName)
                                .append(" ZSOID = ").append(storeName).append(" moduleId = ").append(moduleId);
                        LOGGER.log(Level.INFO, "SearchAgentRequestHandler :: Module ID -{0} is not enabled for storeName - {1} deltaServiceName - {2}", new Object[]{moduleId, storeName, deltaServiceName});
                        responseObj.put("status","FAILED");
                        return;
                    }

                    // A request already pending for the same delta service, store and module is
                    // answered with WARNING instead of being queued again.
                    if(IndexMigrationUtil.isIndexMigrationRequestAlreadyExists(deltaServiceName, storeName, moduleId)) {
                        responseMessage.append("Vector indexing request already scheduled for parentServiceName = ").append(parentServiceName)
                                .append(" deltaServiceName = ").append(deltaServiceName).append(" ZSOID = ").append(storeName).append(" moduleId = ").append(moduleId);
                        LOGGER.log(Level.INFO, "SearchAgentRequestHandler :: {0}", new Object[]{responseMessage});
                        responseObj.put("status","WARNING");
                        return;
                    }
                    boolean isAlreadyDeltaEnabledStoreName = DeltaServiceUtil.isDeltaIndexEnabledStoreName(deltaServiceName,storeName);
                    // Scheduling goes ahead when any one of these holds: the store is already
                    // delta-enabled, the service is not covered by the vector-enable API, or
                    // hasReachedVectorApiQuota returns false. Example: a new store on a supported
                    // service whose quota call returns true falls to the else branch and gets
                    // FAILED.
                    if(isAlreadyDeltaEnabledStoreName || !VectorEnableServlet.isVectorEnableApiSupportService(parentServiceName) || !VectorEnableServlet.hasReachedVectorApiQuota(parentServiceName)) {
                        JSONObject migrationInfo = IndexMigrationUtil.addToIndexMigrationInfo(parentServiceName, deltaServiceName,
                                storeName, moduleId, 0, "Agent-Initiated");
                        // getString throws if the "result" key is absent, and the catch below
                        // reports that as FAILED.
                        if (migrationInfo.getString("result").equals("success")) {
                            responseMessage.append("Scheduled vector indexing for parentServiceName = ").append(parentServiceName)
                                    .append(" deltaServiceName = ").append(deltaServiceName).append(" ZSOID = ").append(storeName).append(" moduleId = ").append(moduleId);
                            LOGGER.log(Level.INFO, "SearchAgentRequestHandler :: {0}", new Object[]{responseMessage});
                            responseObj.put("status","SUCCESS");
                            // Quota is consumed only after a successful schedule, and only for
                            // stores that were not already delta-enabled, so scheduling again for
                            // an enabled store costs nothing.
                            if (!isAlreadyDeltaEnabledStoreName) {
                                VectorEnableServlet.consumeVectorApiQuota(parentServiceName);
                            }
                        } else {
                            responseMessage.append("Error in scheduling vector indexing for parentServiceName = ").append(parentServiceName)
                                    .append(" deltaServiceName = ").append(deltaServiceName).append(" ZSOID = ").append(storeName).append(" moduleId = ").append(moduleId);
                            LOGGER.log(Level.INFO, "SearchAgentRequestHandler :: {0}", new Object[]{responseMessage});
                            responseObj.put("status","FAILED");
                        }
                    } else {
                        responseMessage.append("Vector enable API quota limit reached for parentServiceName = ").append(parentServiceName)
                                .append(" ZSOID = ").append(storeName).append(" moduleId = ").append(moduleId);
                        LOGGER.log(Level.INFO, "SearchAgentRequestHandler :: {0}", new Object[]{responseMessage});
                        responseObj.put("status","FAILED");
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "SearchAgentRequestHandler :: Exception while scheduling vector indexing from agent ", ex);
                    responseObj.put("status","FAILED");
                    // The error sits alongside the status, and the finally block still adds
                    // whatever message was built before the exception.
                    responseObj.put("error", ex.getMessage());
                } finally {
                    SearchGridUtil.writeToStream(response, responseObj.put("message",responseMessage).toString());
                }
            }
        }
        }catch (Exception e){
            // Only logs. No response body is written from here, so a failure outside the branch
            // handlers leaves the response empty.
            LOGGER.log(Level.SEVERE,"Exception while handling the request got from the agent :: ",e);
        }
    }    
}
