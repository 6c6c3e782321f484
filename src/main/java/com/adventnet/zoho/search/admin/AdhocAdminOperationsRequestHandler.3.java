package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class AdhocAdminOperationsRequestHandler
    {
    private static final Logger LOGGER = Logger.getLogger( AdhocAdminOperationsRequestHandler.class.getName() );

    private AuditLogWriter auditLogWriter = new AuditLogWriter();

    public void removeLiveChange( HttpServletRequest request, HttpServletResponse response, HashMap auditProp ) throws Exception
        {
        auditLogWriter.setRequestParams( request );

        if( request.isUserInRole( "SearchDevOps" ) || isValidParams( request, response ) )
            {

            String action = request.getParameter( "action" );

            try
                {
                String serviceName = request.getParameter( "service" );
                String storeName = request.getParameter( "storeName" );
                int stage = Integer.parseInt( request.getParameter( "stage" ) );
                String changeId = request.getParameter( "changeId" );
                String moduleId = request.getParameter( "moduleId" );
                String changeType = request.getParameter( "changeType" );
                String entityId = request.getParameter( "entityId" );

                int delay = Integer.parseInt( request.getParameter( "delay" ) );
                int limit = Integer.parseInt( request.getParameter( "limit" ) );

                if( changeId == null && moduleId == null && changeType == null && entityId == null )
                    {
                    throw new Exception( "All the param values are null. Any one of the params should not be null changeId, moduleId, changeType, entityId" );
                    }

                limit = ( limit >= 1000 && limit <= 10000 ) ? limit : 10000;
                int queueClearDelay = ( delay >= 1000 && delay <= 10000 ) ? delay : 1000;

                boolean changeDeleted = false;

                SGMgmtBean sgMgmtBean = ( SGMgmtBean ) BeanUtil.lookup( "SGMgmtBean", ServiceQueueUtil.getScope( serviceName, storeName ) );

                // Criteria comparators: 0 is "equal", 8 is "in"
                if( stage == 1 )
                    {
                    int[] changeTypeToBeRemoved = { 1, 2, 3, 4, 5, 11, 12 };

                    String chgCollTblName = SearchGridUtil.getChgCollTblName( serviceName );
                    String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);

                    Criteria deleteCriteria = new Criteria( new Column( chgCollTblName, storeNameKey ), storeName, 0 );
                    deleteCriteria = deleteCriteria.and( new Criteria( new Column( chgCollTblName, "CHANGE_TYPE" ), changeTypeToBeRemoved, 8 ) );

                    if( changeId != null )
                        {
                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( chgCollTblName, "ID" ), changeId, 0 ) );
                        auditProp.put( "changeId", changeId );
                        }
                    if( moduleId != null )
                        {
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
                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( idxOprs, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId) ), entityId, 0 ) );
                        auditProp.put( "entityId", entityId );
                        }
                    if( changeType != null )
                        {
                        if (!SearchGridUtil.isWhiteListedChunkOpTypeGivenForQueueClearanceOperations( changeType, chunkOpTypeToBeRemoved ) ) {
                            String resMessage = "Given ChunkOpType "+changeType+" is not whiteListed Type";
                            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                            throw new Exception(resMessage);
                        }

                        deleteCriteria = deleteCriteria.and( new Criteria( new Column( idxOprs, "CHUNK_OP_TYPE" ), changeType, 0 ) );
                        auditProp.put( "changeType", changeType );
                        }

                    AdminMgmtActionHandler adminFrameWorkObj = new AdminMgmtActionHandler();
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
                auditLogWriter.setActionStatus("Success");
                AdminPageUtil.writeToStreamAndSetHeadersForString( response, resMessage );
                }
            catch( Exception e )
                {
                String errorMessage = "Exception in removeLiveChange :: Error - ";
                LOGGER.log( Level.SEVERE, errorMessage, e );
                auditLogWriter.setActionStatus("Failed");
                AdminPageUtil.writeToStreamAndSetHeadersForString( response, "Exception while performing removeLiveChange" );
                }
            finally {
                auditLogWriter.pushAuditLog();
            }
            }

        else
            {
            String message = "User does not have SearchDevOps role to perform this operation (or) Invalid param value is given in request...";
            AdminPageUtil.writeToStreamAndSetHeadersForString( response, message );
            throw new Exception( message );
            }

        }

    public void getCriteriaChangesCount( HttpServletRequest request, HttpServletResponse response, String action ) throws Exception
        {
        try
            {
            JSONObject resultObject = new JSONObject();
            processCriteriaChanges( request, response, resultObject, false );
            resultObject.put( "rowsMatched", resultObject.remove( "rowsModified" ) );
            AdminPageUtil.writeToStreamAndSetHeadersForJSON( response, resultObject, action );
            }
        catch( Exception e )
            {
            sendError( e, "Exception in getCriteriaChangesCount ", response );
            }
        }

    public void skipCriteriaChanges( HttpServletRequest request, HttpServletResponse response, String action, HashMap auditProp ) throws Exception
        {

        try
            {
            JSONObject resultObject = new JSONObject();
            processCriteriaChanges( request, response, resultObject, true );
            int rowsModified = (int) resultObject.get( "rowsModified" );

            String resMessage = null;

            if( rowsModified > 0 )
                {
                resMessage = "Marked IS_PROCESSED_IN_MAIN column as " + -1 + "  for matched rows for : " + resultObject.get( "serviceName" ) + " storename : " + resultObject.get( "storeName" ) + " for criteria : [" + " Criteria Key : " + resultObject.get( "criteriaKey" ) + " , Criteira value : " + resultObject.get( "criteriaValue" ) + " ]";
                }
            else
                {
                resMessage = "No changes matched for the given criteria for service : " + resultObject.get( "serviceName" ) + " storename : " + resultObject.get( "storeName" ) + " for criteria : [" + " Criteria key : " + resultObject.get( "criteriaKey" ) + " , Criteria value : " + resultObject.get( "criteriaValue" ) + " ]";
                }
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
            Integer stage = Integer.parseInt( request.getParameter( "stage" ) );
            String indexOperationsTable = SearchGridUtil.getIdxOprsTblName( serviceName );

            int delay = Integer.parseInt( request.getParameter( "delay" ) );
            int limit = Integer.parseInt( request.getParameter( "limit" ) );
            String criteriaKey = request.getParameter( "criteriaKey" );
            String criteriaValue = request.getParameter( "criteriaValue" );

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
            LOGGER.log( Level.INFO, "Exception occured while processCriteriaChanges {0}", e );
            throw e;
            }

        }

    public void removeOffloadedChange( HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp ) throws Exception
        {
        JSONObject resObj = new JSONObject();
        try
            {
            if( !isValidParams( request, response ) )
                {
                return;
                }

            boolean changeRemovedStatus = offloadChangeAction( request, resObj, true );
            if( !changeRemovedStatus )
                {
                auditProp.put("message", "Change not removed / Invalid params");
                resObj.put( "message", "Change not removed / Invalid params" );
                }
                else {
                auditProp.put("message", "Change removed");
            }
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

    public void viewOffloadedChanges( HttpServletRequest request, HttpServletResponse response, String action ) throws Exception
        {
        JSONObject resObj = new JSONObject();
        try
            {
            if( !isValidParams( request, response ) )
                {
                return;
                }
            boolean isChangePrinted = offloadChangeAction( request, resObj, false );
            if( isChangePrinted )
                {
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

    public boolean offloadChangeAction( HttpServletRequest request, JSONObject resObj, boolean isRemove ) throws Exception
        {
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
            if( dobj.isEmpty() )
                {
                resObj.put( "message", "Please verify the params once..." );
                return isSuccess;
                }
            Iterator iterator = dobj.getRows( "OfflineProcessingState" );
            Row row = ( Row ) iterator.next();
            fileId = String.valueOf( row.get( "FILE_ID" ) );
            String filePath = String.valueOf( row.get( "FILE_PATH" ) );
            dfsClient = DFSUtil.getOfflineChangeDFSClient( storeName, serviceName, filePath, 2 );

            String blockId = String.valueOf( row.get( "BLOCK_ID" ) );
            InputStream inputstream = dfsClient.read( fileId, blockId, false, true );
            inputstream = SearchEARUtil.getCompatibleInputStream( storeName, inputstream );
            reader = new BufferedReader( new InputStreamReader( inputstream ) );

            if( isRemove )
                {
                changeId = Long.parseLong( request.getParameter( "changeId" ) );

                // Remaining changes are copied to a temp file that replaces the offload file afterwards
                outputstream = dfsClient.write( DFSUtil.getDFSClientWriteParmas( "offload_temp_file", true, ( short ) 3, true, false ) );
                outputstream = SearchEARUtil.getWritableOutputStream( storeName, outputstream );
                }

            String line;

            while( ( line = reader.readLine() ) != null )
                {
                LOGGER.log( Level.FINE, "Line read from Offload file :: {0}", line );
                JSONObject changeObj = new JSONObject( line );

                if( !isRemove )
                    {
                    Object changeData = changeObj.remove( "CHANGE_DATA" );
                    changeObj = ( changeObj.getInt( "CHANGE_TYPE" ) == 5 ) ? changeObj.put( "update_criteria", ( ( JSONObject ) changeData ).get( "update_criteria" ) ) : changeObj;
                    changeObj = ( changeObj.getInt( "CHANGE_TYPE" ) == 4 ) ? changeObj.put( "delete_criteria", changeData ) : changeObj;
                    LOGGER.log( Level.INFO, "Crawl Offloaded Change for storename {0} servicename {1} fileId {2} -  {3}", new Object[] { storeName, serviceName, fileId, changeObj.toString() } );
                    isSuccess = true;
                    continue;
                    }

                if( changeObj.getLong( "ID" ) == changeId )
                    {
                    resObj.put( "message", "Change with changeId " + changeId + " removed from " + fileId );
                    LOGGER.log( Level.INFO, "Removed offloaded change with changeID {0} from fileId {1} for storename {2} servicename {3}", new Object[] { changeId, fileId, storeName, serviceName } );
                    isSuccess = true;
                    continue;
                    }

                outputstream.write( line.getBytes( StandardCharsets.UTF_8 ) );
                outputstream.write( System.getProperty( "line.separator" ).getBytes() );

                }

            if( outputstream != null )
                {
                outputstream.close();
                outputstream = null;
                dfsClient.rename( "offload_temp_file", blockId, fileId );
                }
            }

        catch( Exception ex )
            {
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
                dfsClient.close();
                }
            }

        return isSuccess;
        }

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

    private void handleExceptionForEmptyBlocksDeletionOperations( String serviceName, String storeName, String clientType, HttpServletResponse response, JSONObject responseData, String action, Exception ex ) throws Exception
        {
        LOGGER.log( Level.SEVERE, "Exception while performing {0} operation :: {1} in AdhocAdminOperationsRequestHandler ::  {2} for clientType :: {3}.Exception msg :: {4} ", new Object[] { action, serviceName, storeName, clientType, ex } );

        String resMessage = "Exception occurred while performing " + action;
        responseData.put( "error", resMessage );
        AdminPageUtil.writeToStreamAndSetHeadersForJSON( response, responseData, action );
        }

    }
