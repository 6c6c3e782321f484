package com.adventnet.zoho.search.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.SearchAdminBeanImpl;
import com.adventnet.zoho.search.Searcher;
import com.adventnet.zoho.search.ValidationObject;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.HttpResponseHolder;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Carries no instance fields; the only state shared across calls is the static error map and the
 * two static header arrays, so any instance behaves the same as any other.
 */
@SuppressWarnings("unchecked")
public class DiagnosticsUtil {

    private static final Logger LOGGER = Logger.getLogger(DiagnosticsUtil.class.getName());
    /**
     * Keyed by ERROR_CODE text; each value is a JSONObject holding DESCRIPTION plus RESOLUTION
     * (from ErrorType elements) or STATE (from ErrorMessage elements). Filled only by the static
     * loader; lookups read it, and findExceptionTraceFromXML also writes ERROR_CODE into the
     * stored objects it returns.
     */
    private static HashMap errorLockMap = new HashMap();

    static{
        try{
            // Runs once when the class loads, before any lookup; if loading fails part way, the
            // map keeps whatever entries were added and every other code falls back to the generic
            // locked-account text.
            loadErrorDetailsInfo();
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unable to load error details xml",e);
        }
    }

    private static void loadErrorDetailsInfo() {
        try {
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            String serverHome = ServerUtil.getServerHomeURL();
            // The file is resolved under the server home; when it is absent nothing is logged and
            // the map stays empty.
            File f = new File(serverHome, "conf/zohosearch/debug_error_info.xml");
            if(f.exists()) {
                Document doc = builder.parse(f);
                doc.getDocumentElement().normalize();
                NodeList attributesList = doc.getElementsByTagName("ErrorType");
                for (int i = 0; i < attributesList.getLength(); i++) {
                    JSONObject errorDetailsObj = new JSONObject();
                    NamedNodeMap attributesDataMap = attributesList.item(i).getAttributes();
                    // A missing ERROR_CODE, DESCRIPTION or RESOLUTION attribute makes getNamedItem
                    // return null, and the resulting exception ends loading at that element with
                    // earlier entries kept.
                    String errorCode = attributesDataMap.getNamedItem("ERROR_CODE").getNodeValue();
                    errorDetailsObj.put("DESCRIPTION", attributesDataMap.getNamedItem("DESCRIPTION").getNodeValue());
                    errorDetailsObj.put("RESOLUTION", attributesDataMap.getNamedItem("RESOLUTION").getNodeValue());
                    errorLockMap.put(errorCode, errorDetailsObj);
                }

                // ErrorMessage elements are read after ErrorType ones, so a code defined in both
                // ends up with the ErrorMessage entry (STATE and DESCRIPTION) and loses its
                // RESOLUTION.
                attributesList = doc.getElementsByTagName("ErrorMessage");
                for (int i = 0; i < attributesList.getLength(); i++) {
                    JSONObject errorDetailsObj = new JSONObject();
                    NamedNodeMap attributesDataMap = attributesList.item(i).getAttributes();
                    String errorCode = attributesDataMap.getNamedItem("ERROR_CODE").getNodeValue();
                    errorDetailsObj.put("STATE", attributesDataMap.getNamedItem("STATE").getNodeValue());
                    errorDetailsObj.put("DESCRIPTION", attributesDataMap.getNamedItem("DESCRIPTION").getNodeValue());
                    errorLockMap.put(errorCode, errorDetailsObj);
                }

            }
        }
        catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading error details from XML:::", ex);
        }
    }

    //Add the debug types here
    private static String[] debugKeyArr = {"STAGE","PRIORITY","STATE","DESCRIPTION","RESOLUTION","ERROR_CODE","ACTION","RESULT_TYPE", "CHANGE_TYPE", "FAILED_TIME"};

    /**
     * Column headers for the account stats row, in the exact order getAccountCountDetailsFromQueue
     * appends its values: index hit count, crawl queue count, processing count, processed and
     * unprocessed failed rows, then lock time, lock type, server address and retry counter. An
     * exception part way through that method leaves a shorter value row than these nine headers.
     */
    private static String[] statsArr = {"Search Index", "Crawling Queue", "Processing Queue", "Failed Rows (Processed State)", "Failed Rows (Unprocessed State)", "Locked Time", "Lock Type", "App Server Ip", "Retry Counter"};


    /**
     * Adds the extra header names only when isChangeDataNeeded is true, which is the same
     * condition under which addDebugValuesArr appends change data, so the header row and each
     * value row keep the same length; for example the ten debug keys plus DATA give eleven
     * columns.
     */
    private JSONArray formKeysArr(String[] originalKeys, String[] extraKeys){
        //add new keyvalue here for displaying on search ui - change type
        JSONArray keysArr = formKeysArr(originalKeys);
        if(isChangeDataNeeded() & extraKeys!=null){
            for (int i = 0; i < extraKeys.length; i++) {
                keysArr.put(extraKeys[i]);
            }
        }
        return keysArr;
    }

    /**
     * Returns an object of the form {"Debug info": [headerRow, findingRow...], "Account stats
     * info": [headerRow, statsRow]}; the stats entry is added only when at least one stat value
     * was gathered. The whole object is logged at SEVERE level on every call.
     */
    public JSONObject getDebugObj(String serviceName, String storeName, String documentId, String moduleId, String indexKeyVal)throws Exception
    {
        JSONObject finalErrorObj = new JSONObject();
        // debugInfo takes the index key value before the module id, unlike this method's own
        // parameter order.
        JSONArray finalDebugArr = debugInfo(serviceName, storeName, documentId, indexKeyVal, moduleId);
        formFinalDebugObj("Debug info",finalDebugArr, finalErrorObj);
        JSONArray valuesArr = getAccountCountDetailsFromQueue(serviceName, storeName, documentId, moduleId, indexKeyVal);
        if(valuesArr !=null && valuesArr.length() >0){
            JSONArray keysArr = formKeysArr(statsArr);
            formFinalDebugObj("Account stats info", keysArr, valuesArr, finalErrorObj);
        }
        LOGGER.log(Level.SEVERE,"Final Debug Object is :::: {0}",finalErrorObj);
        return finalErrorObj;
    }


    /**
     * Passing a null document id means addServicesPkCriteria adds no record filter, so the check
     * covers every queued change for the store.
     */
    private JSONArray ifAccountExistsInIndexingQueue(String serviceName,String storeName)
    {
        return ifAccountExistsInIndexingQueue(serviceName, storeName, null);
    }

    /**
     * Looks in three queues in turn, change collector, parser collector and index operations, and
     * stops at the first that holds a matching row. Only an index operations hit also yields a
     * time, taken from the first returned row's RECEIVED_TIME. Returns a single PROCESSING row, or
     * null when nothing is queued or any step throws.
     */
    private JSONArray ifAccountExistsInIndexingQueue(String serviceName,String storeName,String documentId)
    {
        boolean isExistsInIndexingQueue= false;
        try{

            String chgColltableName = SearchGridUtil.getChgCollTblName(serviceName);
            String indexOprsTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            String parserCollTableName = SearchGridUtil.getParserCollTblName(serviceName);
            String firstChangeTime ="";

            // Limits the index operations check to rows not yet processed in main, so already
            // handled operations do not count as queued.
            Criteria indexOprsCriteria= new Criteria(new Column(indexOprsTableName,"IS_PROCESSED_IN_MAIN"),0,0,false);


            DataObject dataObject = null;

            // getDataObjFromTable returns null both for no rows and for errors, so a non-null
            // result means at least one matching row exists.
            if(getDataObjFromTable(serviceName,ServiceQueueUtil.getScope(serviceName,storeName),storeName,documentId,null,chgColltableName,null,null,-1)!=null){
                isExistsInIndexingQueue= true;

            }
            else if(getDataObjFromTable(serviceName,ServiceQueueUtil.getScope(serviceName,storeName),storeName,documentId,null,parserCollTableName,null,null,-1)!=null){
                isExistsInIndexingQueue= true;
            }
            else if((dataObject= getDataObjFromTable(serviceName,ServiceQueueUtil.getScope(serviceName,storeName),storeName,documentId,null,indexOprsTableName,indexOprsCriteria,null,-1))!=null){
                isExistsInIndexingQueue= true;

                Row firstRow = dataObject.getFirstRow(indexOprsTableName);
                // A null RECEIVED_TIME makes toString throw; the catch then returns null, and the
                // caller treats the store as not queued.
                firstChangeTime = firstRow.get("RECEIVED_TIME").toString();
                if(firstChangeTime !=null && !firstChangeTime.equals("null") && !firstChangeTime.equals("")){
                    firstChangeTime = DiagnosticsUtil.convertTimeToDate(firstChangeTime);
                }
            }

            if(!isExistsInIndexingQueue){
                return null;
            }
            // In this overload "PROCESSING" lands in the error-code slot and the state is blank,
            // so findValuesArr looks "PROCESSING" up in the error map and takes state, description
            // and resolution from its XML entry, or the generic text with no state if the file
            // lacks it.
            return findValuesArr("Indexing", "LOW", "", "", "PROCESSING", "", "", "", firstChangeTime);

        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE,"Exception while checking account information in indexing queue::: ",ex);
            return null;
        }

    }


    /**
     * Builds the debug table: the header row first, then finding rows. A lock finding returns at
     * once with just that row. With a document id it adds one row from the failed table, the
     * indexing queue or PK_NOT_LOCKED, always followed by an index-presence row; without one it
     * adds a store-wide queue row or ACC_NOT_LOCKED.
     */
    private JSONArray debugInfo(String serviceName, String storeName, String documentId,String indexKeyVal, String moduleID)
    {
        JSONArray debugArr = new JSONArray();

        //debugInfoArr adding the keys
        JSONArray  valuesArr = null;

        // The header passes DATA as an extra key so it lines up with the change data that value
        // rows carry under the same installation setting.
        debugArr.put(formKeysArr(debugKeyArr, new String[]{"DATA"}));

        // Check if account exists in below tables
        //ifAccountExistsInLockTable
        if ((valuesArr = ifAccountExistsInLockTable(serviceName, storeName, moduleID)) != null) {
            debugArr.put(valuesArr);
            return debugArr;
        }

        // user inputs document id
        if (documentId != null && !documentId.trim().equals("")) {
            // The failed-table probe returns either null or a one-row array, so the length check
            // only adds a safeguard against an empty result.
            valuesArr = ifAccountExistsInFailedTable(storeName, serviceName, documentId);
            if (valuesArr != null && valuesArr.length() > 0){
                debugArr.put(valuesArr);
            }
            // check whether the record is in indexing queue
            else if ((valuesArr = ifAccountExistsInIndexingQueue(serviceName, storeName, documentId)) != null){
                debugArr.put(valuesArr);
            }
            else{
                // Like PROCESSING, the state-like codes here are looked up as error codes, so
                // their wording comes from the XML map.
                debugArr.put(findValuesArr("Indexing", "LOW", "", "", "PK_NOT_LOCKED", "", "", "", ""));
            }

            // check if record is present in index
            valuesArr = isRecordInIndex(serviceName, storeName,documentId,indexKeyVal);
            debugArr.put(valuesArr);

            return debugArr;

        }
        else{
            // check whether the account is in indexing queue
            if ((valuesArr = ifAccountExistsInIndexingQueue(serviceName, storeName)) != null){
                debugArr.put(valuesArr);
                return debugArr;
            }
            else{
                debugArr.put(findValuesArr("Indexing", "LOW", "", "", "ACC_NOT_LOCKED", "", "", "", ""));
            }
        }
        return  debugArr;
    }

    /**
     * Reads the first OfflineProcessingState row for the store and service, and for the module
     * when one is given, from the searchdb scope. The error code is stored in lockObj under the
     * store name because the lockObj overloads of findValuesArr read it from there. Returns null
     * when no row matches or on any error, which lets the lock check move on to its next source.
     */
    private JSONArray ifAccountExistsInOfflineProcessingStateTable(String serviceName,String storeName, String moduleID)
    {
        try{
            String priority = "HIGH" , desc = "Offline Reindex" , action = "Notify Search Team";
            JSONObject lockObj = new JSONObject();

            Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
            selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
            Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
            criteria = criteria.and(new Criteria(new Column("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
            if(moduleID!=null){
                criteria = criteria.and(new Criteria(new Column("OfflineProcessingState", "MODULE_ID"), moduleID, 0));
            }
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            int failed = 0;
            if(dataObject.isEmpty()){
                return null;
            }
            Row row = dataObject.getFirstRow("OfflineProcessingState");
            String failedState = "" + row.get("FAILED_STATE");
            int module = Integer.parseInt(""+row.get("MODULE_ID"));
            String changeTime ;
            try{
                // CHANGE_TIME is shown through Date.toString when it parses as epoch milliseconds;
                // any other text, including "null", is shown as it is.
                changeTime = new Date(Long.parseLong("" + row.get("CHANGE_TIME"))).toString();
            }catch(NumberFormatException e){
                changeTime = ""+row.get("CHANGE_TIME");
            }

            lockObj.put("failedtime", changeTime);


            failed =Integer.parseInt(failedState);
            // The first branch is taken when the row belongs to another module than the one asked
            // for, or to a real module when none was asked for; a non-numeric moduleID throws here
            // and the method returns null.
            if((moduleID!= null &&module != Integer.parseInt(moduleID)) || (moduleID==null && module != -1)){
                if(failed    !=0){
                    lockObj.put(storeName, "39");
                    return findValuesArr("Indexing", priority, storeName, desc, lockObj, action, changeTime);
                }
                else{
                    lockObj.put(storeName,"41");
                    return findValuesArr("Indexing", priority, storeName, desc, lockObj, action, changeTime);
                }

            }
            else if(failed !=0) {
                // The code is derived from the failed state, so a FAILED_STATE of 2 becomes the
                // code "34" and a value of 7 becomes "39".
                lockObj.put(storeName, ""+(failed+32));
                return findValuesArr("Indexing", priority, storeName, desc,lockObj, action, changeTime);
            }
            else {
                // The offline row gets a LOW priority and the code OFFLINE_PROCESSING; its state
                // "Offline Reindex" is kept because findValuesArr fills the state from the map
                // only when the caller leaves it blank.
                return findValuesArr("Indexing", "LOW", "", desc, "OFFLINE_PROCESSING","","", "", changeTime);
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while checking account information in Offline Processing tables::: ",e);
            return null;
        }
    }

    /**
     * Searches lock sources in a fixed order and returns the first finding: the index lock table,
     * index-operation locks, the parser-operation lock, retry lock details, then lock details of
     * any stage. Rows carry HIGH priority and the notify action unless a lock exists with no
     * stored details, which gives a LOW PROCESSING row. Returns null when the store is in none of
     * them or on error, so debugInfo goes on to the queue checks.
     */
    private JSONArray ifAccountExistsInLockTable(String serviceName, String storeName, String moduleId)
    {
        try{
            IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
            String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
            String indexLockTable = SearchGridUtil.getIndexLockTableName(serviceName);
            String indexOperationLockTbl = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
            String parserCollectorTbl = "parseroperation_lock_table";
            String priority = "HIGH" , desc = "Locked" , action = "Notify Search Team";
            // getLockObj returns the full map of locked ids, or null when the store is not among
            // them.
            JSONObject lockObj = getLockObj(storeName, "IndexLockTable",indexLockTable);
            if(lockObj != null && lockObj.length()>0){
                // Stage 1 of LockDetailsTable is paired with the index lock table and stage 2 with
                // index-operation locks, so details recorded for one kind of lock are not reported
                // against the other.
                if((lockObj = getLockInfoObj(storeName, serviceName, "LockDetailsTable", (byte) 1))!= null){
                    String failedTime = lockObj.get("failedTime").toString();
                    return findValuesArr("Indexing", priority, storeName, desc, lockObj, action, failedTime);
                }
                else if((lockObj = getLockInfoObj(storeName, serviceName, "RetryIndexLockDetails")) != null){
                    String failedTime = lockObj.get("failedTime").toString();
                    return findValuesArr("Indexing", priority, storeName, desc, lockObj, action, failedTime);
                }
                else {
                    priority = "LOW";
                    desc = "PROCESSING";
                    action = "";
                    // Both failed detail lookups have left lockObj null, so findValuesArr keeps an
                    // empty error code, skips the map and reports the literal state PROCESSING
                    // with blank description and resolution.
                    return findValuesArr("Indexing", priority, storeName, desc,lockObj, action, "");
                }
            }
            if((lockObj = getLockObjForIndexOP(serviceName,scopeName, storeName, SearchGridUtil.getIndexOperationsLockTableName(serviceName), indexOperationLockTbl))!=null && lockObj.length()>0) {
                JSONArray debugInfo;


                long lockStage=0;
                // The lock value format depends on the enable-redis-lock setting, true by default:
                // when enabled the stored string is decoded by Lock.getLockType, otherwise it is
                // read directly as a long.
                if(Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock","true"))){
                    lockStage= Lock.getLockType(lockObj.getString(storeName));
                }else {
                    lockStage = lockObj.getLong(storeName);
                }



                // For these three lock stages the offline processing state is checked first, and
                // its row wins whenever it finds one; otherwise the usual detail lookups follow.
                if ((lockStage == -5 || lockStage == -10  || lockStage == -3) && (debugInfo = ifAccountExistsInOfflineProcessingStateTable(serviceName, storeName, moduleId)) != null) {
                    return debugInfo;
                }

                if((lockObj = getLockInfoObj(storeName, serviceName, "LockDetailsTable", (byte) 2))!= null){
                    String failedTime = lockObj.get("failedTime").toString();
                    return findValuesArr("Indexing", priority, storeName, desc, lockObj, action, failedTime);
                }
                else if((lockObj = getLockInfoObj(storeName, serviceName, "RetryIndexLockDetails")) != null){
                    String failedTime = lockObj.get("failedTime").toString();
                    return findValuesArr("Indexing", priority, storeName, desc, lockObj, action, failedTime);
                }
                else{
                    priority = "LOW";
                    desc = "PROCESSING";
                    action = "";
                    return findValuesArr("Indexing", priority, storeName, desc,lockObj, action, "");
                }
            }
            else if((lockObj = getLockObj(storeName, "ParserOperationLockTable",parserCollectorTbl))!=null && lockObj.length()>0){
                return findValuesArr("Indexing", priority, storeName, desc, lockObj, action, "");
            }
            else if((lockObj = getLockInfoObj(storeName, serviceName, "RetryIndexLockDetails")) != null){
                String failedTime = lockObj.get("failedTime").toString();
                // This branch uses the overload that also carries change data; optString yields an
                // empty string when the retry record had no change blob.
                return findValuesArr("Indexing", priority, storeName, desc, lockObj.optString("CHANGE_DATA"), lockObj, action, failedTime);
            }
            else if((lockObj = getLockInfoObj(storeName, serviceName, "LockDetailsTable")) != null){
                String failedTime = lockObj.get("failedTime").toString();
                return findValuesArr("Indexing", priority, storeName, desc, lockObj, action, failedTime);
            }
            return null;
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while checking account information in lock tables::: ",ex);
            return null;
        }
    }

    /**
     * Stage 0 means no STAGE filter is added.
     */
    private JSONObject getLockInfoObj(String storeName,String serviceName, String tableName)
    {
        return getLockInfoObj(storeName, serviceName, tableName, (byte)0);
    }
    /**
     * Reads the first matching lock-detail row from the searchdb scope and returns {storeName:
     * ERROR_CODE, failedTime: formatted ERROR_TIME}, plus CHANGE_DATA for retry records.
     * RetryIndexLockDetails keys the store by its ID column, other tables by STORE_NAME. Returns
     * null when nothing matches or on any error, including a missing or non-numeric ERROR_TIME.
     */
    private JSONObject getLockInfoObj(String storeName,String serviceName, String tableName, byte stage)
    {
        try{
            Criteria criteria;
            if(tableName.equals("RetryIndexLockDetails")) {
                criteria = addCriteria(tableName, storeName, "ID");
            }
            else{
                criteria = addCriteria(tableName, storeName, "STORE_NAME");
                if(stage!=0){
                    // The stage column is named on LockDetailsTable whatever the table argument
                    // is; the callers that pass a non-zero stage all pass LockDetailsTable.
                    criteria= criteria.and(new Criteria(new Column("LockDetailsTable","STAGE"), stage,0,false));
                }
            }
            DataObject dataObj = getDataObjFromTable(tableName,"searchdb",criteria);
            if(dataObj==null){
                return null;
            }
            Row row;
            Iterator iter = dataObj.getRows(tableName);
            row = (Row) iter.next();
            String errorCode = ""+row.get("ERROR_CODE");
            String failedTime = convertTimeToDate(row.get("ERROR_TIME").toString());
            JSONObject lockObj = new JSONObject();
            lockObj.put(storeName , errorCode);
            lockObj.put("failedTime", failedTime);
            if(tableName.equals("RetryIndexLockDetails")){
                // For a retry record, CHANGE_ID points to a row in the service's index operations
                // table, read from the store's own scope, whose compressed blob holds the change
                // being retried.
                long changeId = Long.parseLong(""+ row.get("CHANGE_ID"));
                String indexOprTbl = SearchGridUtil.getIdxOprsTblName(serviceName);
                criteria = addCriteria(indexOprTbl, changeId+"", "ID");
                dataObj = getDataObjFromTable(indexOprTbl,ServiceQueueUtil.getScope(serviceName,storeName), criteria);
                if(dataObj != null){
                    iter = dataObj.getRows(indexOprTbl);
                    row = (Row) iter.next();
                    Object changeDataBlobObject;
                    if((changeDataBlobObject = row.get("CHANGE_DATA_BLOB")) !=null){
                        // The blob is read in one call sized by available(), decompressed by the
                        // compressor client and parsed as JSON, so a blob that is not JSON after
                        // decompression ends in the catch and a null result.
                        ByteArrayInputStream bis = (ByteArrayInputStream) changeDataBlobObject;
                        byte[] changeObjectArray = new byte[bis.available()];
                        bis.read(changeObjectArray);
                        CompressorClient compressorClient = ZSComponent.getCompressorClient();
                        JSONObject changeObject = new JSONObject(compressorClient.deCompressAuto(changeObjectArray));
                        lockObj.put("CHANGE_DATA", changeObject.toString());

                    }

                }
            }

            return lockObj;
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while checking account information in lock tables::: ",ex);
            return null;
        }
    }
    
    /**
     * Index-operation locks are read for the store's lock scope and its lock store name; returns
     * the whole locked-id object only when the store is present in it, null when absent or on
     * error.
     */
    private JSONObject getLockObjForIndexOP(String serviceName, String scopeName, String storeName, String tableName, String redisPoolName)
    {
    	 try{
             JSONObject lockObj = IndexOperationLock.getLockedIDs(serviceName, scopeName,tableName,redisPoolName);
             if(!lockObj.has(storeName)){
             	return null;
             }
             return lockObj;
         }
         catch(Exception ex)
         {
             LOGGER.log(Level.SEVERE, "Exception while checking account information in lock tables ::: ",ex);
             return null;
         }
    }

    /**
     * Same contract as the index-operation variant, for table-level locks that need no scope.
     */
    private JSONObject getLockObj(String storeName,String tableName,String redisPoolName)
    {
        try{
            JSONObject lockObj = Lock.getLockedIDs(tableName,redisPoolName);
            if(!lockObj.has(storeName)){
                return null;
            }
            return lockObj;
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while checking account information in lock tables ::: ",ex);
            return null;
        }
    }


    /**
     * Reads the newest failed row for the record, using the common scope, sorting FAILED_TIME
     * descending and keeping one row. Change data is read only when the installation asks for it:
     * from the row itself for docs-change-object services, otherwise from a separate change-data
     * table by CHANGE_ID. Returns a MEDIUM Retry row, or null when no row exists or a value does
     * not parse.
     */
    private JSONArray ifAccountExistsInFailedTable(String storeName, String serviceName, String documentId)
    {
        try{
            String failedRowsTableName = SearchGridUtil.getFailedTblName(serviceName);
            SortColumn sortColumn = new SortColumn(new Column(failedRowsTableName, "FAILED_TIME"), false);
            DataObject dataObj = getDataObjFromTable(serviceName, ServiceQueueUtil.getCommonScope(serviceName),storeName,documentId,null,failedRowsTableName,null,sortColumn,1);
            if(dataObj== null){
                return null;
            }

            Row row;
            Iterator iter = dataObj.getRows(failedRowsTableName);
            row = (Row) iter.next();
            long changeId = Long.parseLong("" + row.get("CHANGE_ID"));
            String changeData ="";
            if(isChangeDataNeeded()){
                if(SearchGridUtil.isDocsChangeObjectImplServices(serviceName))
                    changeData = ""+ row.get("CHANGE_DATA");
                else
                    changeData = (String) getFailedRowsChangeData(serviceName,ServiceQueueUtil.getCommonScope(serviceName), changeId);
            }

            String changeType = "";
            // The change-type column depends on the service, and parsing it as an int turns a
            // non-numeric or null value into an exception and a null result.
            if(SearchGridUtil.isDocsChangeObjectImplServices(serviceName))
                changeType = ""+Integer.parseInt(""+ row.get("DOCS_CHANGE_TYPE"));
            else
                changeType = ""+ Integer.parseInt(""+row.get("CHANGE_TYPE"));

            String failedTime = "" + row.get("FAILED_TIME");
            if(!failedTime.equals(null) && !failedTime.equals("null") && !failedTime.equals("")){
                failedTime = convertTimeToDate(failedTime);
            }
            // The row's ERROR_CODE is looked up in the error map for description and resolution;
            // the state "Failed at indexing time" is kept because it is not blank.
            return findValuesArr("Indexing", "MEDIUM", storeName, "Failed at indexing time",(String)row.get("ERROR_CODE"), changeData, "Retry", changeType, failedTime);

        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while checking account information in failed rows table:::",ex);
            return null;
        }
    }

    /**
     * Returns CHANGE_DATA from the first row whose CHANGE_ID matches; an empty result makes next()
     * throw, which reaches the caller's catch.
     */
    private  Object getFailedRowsChangeData(String serviceName,String scopeName,long changeId)throws Exception{
        String failedChangeDataTblName = SearchGridUtil.getFailedRowsChangeDataTableName(serviceName);
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(failedChangeDataTblName));
        selectQuery.addSelectColumn(new Column(failedChangeDataTblName,"*"));
        Persistence persistence = (Persistence)BeanUtil.lookup("Persistence", scopeName);
        Criteria criteria = new Criteria(new Column(failedChangeDataTblName,"CHANGE_ID"),changeId,0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if(dataObject != null){
            Iterator changeDataIter = dataObject.getRows(failedChangeDataTblName);
            Row row = (Row) changeDataIter.next();
            return row.get("CHANGE_DATA");
        }
        return  null;
    }

    /**
     * Builds one Search row for the store's validation result, with INVALIDATION_RESULT as change
     * data when present and SEARCH_VALIDATION as the error code looked up in the map; returns null
     * on any error.
     */
    private JSONArray ifAccountExistsInValidationFailedTable(String serviceName,String storeName, String docId){
        try{

            SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");//Do not change it to scope
            JSONObject validationObj= sgBean.getResultObjectFromSearchValidationTable(serviceName,storeName,docId);
            return findValuesArr("Search", "MEDIUM", "", null, "SEARCH_VALIDATION", validationObj.has("INVALIDATION_RESULT")?validationObj.getString("INVALIDATION_RESULT") : "", null, "", "", "Retry", "-", "","");
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while checking account information in search validation table:::",ex);
            return null;
        }
    }

    /**
     * Asks the search index how many documents match the store, and the module and record when
     * given, by requesting a single hit and reading totalResultCount. Returns 0 on any error, so
     * an error and an empty index give the same answer. For example service "notes", store field
     * "acc" and store "42" give the base query "service:notes AND acc:42".
     */
    private int getRecordIndexCount(String serviceName, String storeName, String documentId, String moduleId,String indexKeyVal){
        int totalCount=0;
        try
        {
            String accountId = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.storeNameKeyForIndex);
            String query = "";
            if(serviceName.equalsIgnoreCase("docs")){
                // This service is spread over four service values in the index, so its documents
                // are matched with an OR across them.
                query = "((service:explorer) OR (service:writer) OR (service:show ) OR (service:sheet)) AND "+accountId+":"+storeName;
            }
            else if(serviceName.equalsIgnoreCase("wsdocs"))
            {
                serviceName = AdminUIActionImpl.getServiceName(serviceName); //convert wsdocs to actualServiceName (wsdocs to wiki)
                query = "service:"+serviceName+" AND "+accountId+":"+storeName;
            }
            else{
                query = "service:"+serviceName+" AND "+accountId+":"+storeName;
            }

            // The module and record clauses are built for the service name as it stands after the
            // conversion above.
            query = query+addModuleAndDocuIdInIndexQuery(moduleId, documentId, serviceName);//to display count till its get indexed

            SearchAdminBeanImpl searchAdminBeanImpl = new SearchAdminBeanImpl();
            HashMap resultMap = searchAdminBeanImpl.getSearchResultAsMap(serviceName, storeName, query, 0, 1,null,false,null,indexKeyVal,"","score","",false,0,2);

            // The count is used only when the result map has the totalResultCount key; otherwise
            // the method returns 0.
            if(resultMap.size()>0 && resultMap.containsKey("totalResultCount")){

                totalCount = (Integer)resultMap.get("totalResultCount");
            }

        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while getting account queue information ",e);

        }
        return totalCount;
    }

    /**
     * Counts index hits for the record without a module filter and returns a PK_IN_INDEX row when
     * there is at least one, otherwise PK_NOT_IN_INDEX; both are looked up as error codes, and
     * with a null state the state also comes from the map.
     */
    private JSONArray isRecordInIndex(String serviceName, String storeName, String documentId, String indexKeyVal){
        try{
            int totalCount = getRecordIndexCount(serviceName, storeName,documentId, null, indexKeyVal);
            if(totalCount>0 ){
                return findValuesArr("Search", "LOW", "", null, "PK_IN_INDEX", "", "", "","");
            }

        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while searching record in index::: ",ex);
        }
        return findValuesArr("Search", "LOW", "", null, "PK_NOT_IN_INDEX", "", "", "","");
    }


    /**
     * Builds the stats row whose order is fixed by the statsArr headers. Counts come from the
     * store's scope, plus the offload database and offline state table for the processing figure;
     * failed-row counts use the slave through the failed-rows bean. Any exception stops the
     * sequence, and the values gathered so far are still returned, so the row can be shorter than
     * its header.
     */
    public JSONArray getAccountCountDetailsFromQueue(String serviceName, String storeName, String documentId, String moduleId, String indexKeyVal){
        JSONArray statsArr = new JSONArray();
        try
        {

            statsArr.put(getRecordIndexCount(serviceName, storeName, documentId, moduleId, indexKeyVal));
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean",ServiceQueueUtil.getScope(serviceName,storeName));

            String tableName = SearchGridUtil.getChgCollTblName(serviceName);
            Criteria criteria = addServicesPkCriteria(tableName,serviceName,storeName,documentId,moduleId,null);
            // Crawling queue count is every change collector row matching the store, module and
            // record filters.
            statsArr.put(adminMgmtBean.getCountFromDataSet(tableName, criteria));   //Crawling

            tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            criteria = addServicesPkCriteria(tableName, serviceName, storeName, documentId, moduleId,null);
            // Only index operations not yet processed in main count as pending processing.
            criteria = criteria.and(new Criteria(new Column(tableName,"IS_PROCESSED_IN_MAIN"),0,0,false));
            int indexCount = adminMgmtBean.getCountFromDataSet(tableName, criteria);

            if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)){
                AdminMgmtBean indexOffloadBean = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean",OffloadAccountsInfo.SEPARATEDB);
                // The same filter is rebuilt for the offload database, so pending operations moved
                // there are added to the processing count.
                criteria = addServicesPkCriteria(tableName, serviceName, storeName, documentId, moduleId,null);
                criteria = criteria.and(new Criteria(new Column(tableName,"IS_PROCESSED_IN_MAIN"),0,0,false));
                indexCount +=indexOffloadBean.getCountFromDataSet(tableName, criteria);
            }

            String offlineTableName = "OfflineProcessingState";
            SelectQueryImpl selectQuery= new SelectQueryImpl(new Table(offlineTableName));
            criteria = new Criteria(new Column(offlineTableName,"SERVICE_NAME"),serviceName,0,false);
            if((moduleId!=null && !moduleId.trim().equals("")) ){
                criteria = criteria.and(new Criteria(new Column(offlineTableName,"MODULE_ID"),moduleId,0,false));
            }
            if(storeName!= null && !storeName.trim().equals("")){
                criteria = criteria.and(new Criteria(new Column(offlineTableName,"STORE_NAME"),storeName,0,false));
            }
            // Only offline state rows with this change type are added to the processing figure.
            criteria= criteria.and(new Criteria(new Column(offlineTableName,"CHANGE_TYPE"),31,0,false));
            selectQuery.setCriteria(criteria);
            SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup("SGStatsBean", "searchdb");
            // The processing column is a sum, for example 5 local pending operations, 2 offloaded
            // ones and 1 offline row give 8.
            statsArr.put(indexCount+sgStatsBean.getOverLoadCountForGivenCriteria(selectQuery));//index overload queue + offline processing state

            FailedRowsMgmtBean failedRowsMgmtBean=SearchGridUtil.getFailedRowsMgmtBean(serviceName,storeName);
            tableName = SearchGridUtil.getFailedTblName(serviceName);
            // Failed rows are split by FAIL_PROCESSED into two columns, processed first and
            // unprocessed second, matching the header order.
            criteria =new Criteria(new Column(tableName,"FAIL_PROCESSED"),true,0,false);
            criteria = addServicesPkCriteria(tableName, serviceName, storeName, documentId, moduleId, criteria);
            statsArr.put(failedRowsMgmtBean.getNoOfRowsByCriteriaInSlave(tableName, criteria));

            criteria =new Criteria(new Column(tableName,"FAIL_PROCESSED"),false,0,false);
            criteria = addServicesPkCriteria(tableName, serviceName, storeName, documentId, moduleId, criteria);
            statsArr.put(failedRowsMgmtBean.getNoOfRowsByCriteriaInSlave(tableName, criteria));

            boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock","true"));

            if(isRedisEnabled){
                IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
                String redisKey = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,indexBeanForGetScope.getScopeForLock(serviceName,storeName));
                // The lock value is expected as time_type_address joined by underscores; a value
                // with fewer than three parts throws, which ends the stats row early.
                String val = RedisLock.getLockValue(redisKey ,storeName);
                if(val!=null){
                    String[] keys = val.split("_");
                    String lockedTime = keys[0];
                    if(!lockedTime.equals(null) && !lockedTime.equals("null") && !lockedTime.equals("")){
                        lockedTime = convertTimeToDate(lockedTime);
                    }
                    statsArr.put(lockedTime);//LockTime
                    statsArr.put(keys[1]);//Lock Type
                    statsArr.put(keys[2]);//Ip Addres
                }else{
                    // Without a lock, or with lock storage disabled, three placeholders keep the
                    // later retry counter in its own column.
                    statsArr.put("Nil");
                    statsArr.put("NO_LOCK");
                    statsArr.put("Nil");
                }
            }else{
                statsArr.put("Nil");
                statsArr.put("NO_LOCK");
                statsArr.put("Nil");
            }

            String retryTableName = "RetryIndexLockDetails";
            SelectQueryImpl selectQry= new SelectQueryImpl(new Table(retryTableName));
            Criteria retryCriteria = new Criteria(new Column(retryTableName,"SERVICE_NAME"),serviceName,0,false);
            retryCriteria = retryCriteria.and(new Criteria(new Column(retryTableName,"ID"),storeName,0,false));
            selectQry.setCriteria(retryCriteria);
            // The retry counter comes from the store's RetryIndexLockDetails row for this service,
            // and is "0" when no row exists.
            DataObject retryDataObj = getDataObjFromTable(retryTableName,"searchdb", retryCriteria);
            if(retryDataObj==null || retryDataObj.isEmpty()){
                statsArr.put("0");//RetryCounter
            }
            else{
                Iterator retryIter = retryDataObj.getRows(retryTableName);
                Row retryRow = (Row) retryIter.next();
                statsArr.put(retryRow.get("COUNTER"));//RetryCounter
            }




        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while getting account queue information ",e);
        }
        return statsArr;
    }

    /**
     * Mails a plain-text summary from the user's own address to the SUPPORT_MAIL system property
     * and returns MailUtil's result. A non-blank debugParam must be JSON with an ERROR_CODE; its
     * description comes from the error map (or the generic text) and its state from debugParam
     * itself. A JSON error here is not caught and reaches the caller.
     */
    public boolean sendMail(String serviceName,String storeName,String documentId,String moduleId, String debugParam, UserObject userObj){
        String content = "Service Name:::  "+serviceName+"\nStore Name:::  "+storeName;
        if(documentId!=null && !documentId.trim().equals(""))
            content = content+"\nRecord Id:::  "+documentId;
        if(moduleId!=null && !moduleId.trim().equals(""))
            content = content+"\nModule Id::: "+moduleId;
        if(debugParam!= null && !debugParam.trim().equals("")){
            JSONObject debugObj = new JSONObject(debugParam);
            JSONObject errorObj = findExceptionTraceFromXML(debugObj.getString("ERROR_CODE"));
            content  = checkAndAddMessage("DESCRIPTION", "Description", errorObj, content);
            content  = checkAndAddMessage("STATE", "State", debugObj, content);
        }
        String toMailId = SearchGridUtil.getSearchSystemProperty("SUPPORT_MAIL");
        String fromMailId = userObj.getMailId();
        String subject = "Diagnostics Message";
        String subjectContext = "Debugging : Indexing information" ;
        return MailUtil.sendMail(fromMailId, fromMailId, toMailId, MailUtil.getCompleteMailSubject(subject,subjectContext), content, null, "Search Team", null);

    }


    /**
     * Asks the service to resend a failed record in full: it finds the failed row by store, record
     * and change type, and by exact FAILED_TIME when errorTime is given, otherwise by newest
     * first. It copies configured columns into a JSON object under the service's field names and
     * passes it to requestFullChange. Returns false when no row matches or any step throws; a null
     * errorTime also ends in the catch.
     */
    public  boolean retrySendDocDetailsForARecord(String serviceName, String storeName, String documentId, String errorTime, String changeType)
    {
        try{
            String failedRowsTblName = SearchGridUtil.getFailedTblName(serviceName);
            String changeTypeName = "CHANGE_TYPE";
            // Docs-change-object services keep the change type in a different column, so the
            // filter must name the right one.
            if(SearchGridUtil.isDocsChangeObjectImplServices(serviceName))
                changeTypeName = "DOCS_CHANGE_TYPE";
            Criteria criteria = addCriteria(failedRowsTblName, changeType, changeTypeName);
            SortColumn sortColumn = null;
            if(!errorTime.equals(null) && !errorTime.equals("null") && !errorTime.equals("")){
                criteria= addCriteria(failedRowsTblName, criteria, errorTime, "FAILED_TIME");
            }else {
                sortColumn = new SortColumn(new Column(failedRowsTblName, "FAILED_TIME"), false);
            }

            // Range -1 sets no row limit; only the first returned row is used, which with the sort
            // is the newest.
            DataObject dataObj = getDataObjFromTable(serviceName, ServiceQueueUtil.getCommonScope(serviceName),storeName,documentId,null,failedRowsTblName,criteria, sortColumn, -1);
            if(dataObj== null){
                return false;
            }
            Row row;
            Iterator iter = dataObj.getRows(failedRowsTblName);
            row = (Row) iter.next();

            JSONObject fieldsObject = new JSONObject();
            HashMap neededFields = IndexConfigManager.getPairValuedIndexConfiguration(serviceName, SearchGridConstants.fieldsNeededForRequestForFullChange);

            Iterator fieldsIterator = neededFields.keySet().iterator();
            while(fieldsIterator.hasNext()){
                String fieldName = ""+fieldsIterator.next();
                String fieldNameInService = ""+neededFields.get(fieldName);
                // Column values are stringified, so a null column is sent as the text "null".
                String fieldValue = ""+row.get(fieldName);
                fieldsObject.put(fieldNameInService, fieldValue);
            }
            try {
                FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName, storeName);
                return failedRowsMgmtBean.requestFullChange(serviceName, fieldsObject);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while processing failed rows", e);
                return false;
            }
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while retrying full change call via failedrows table::: ",ex);
            return false;
        }
    }

    /**
     * Repeats the validation request for a stored search result and reports success only for HTTP
     * status 200; any other status or any exception gives false. searchResult must be JSON object
     * text.
     */
    public boolean retryValidation(String serviceName,String storeName, String searchResult, String ZUID)
    {
        try{
            Searcher searcher = new Searcher();
            HttpResponseHolder httpResponseHolder = searcher.getValidationHttpConn(new JSONObject(searchResult),ZUID,serviceName, storeName, new ValidationObject());
            int responseCode = httpResponseHolder.getResponseCode();
            LOGGER.log(Level.FINER,"Response code obtained for validating results is  {0}", responseCode);
            if(responseCode != 200)
            {
                return false;
            }
            return true;

        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while retrying validation call::: ",ex);
            return false;
        }
    }

    /**
     * Returns the extra query clauses for module and record, or an empty string. The record is
     * matched through the index's unique key as categoryService_documentId, so service "notes"
     * with record 77 and key "uk" yields " AND uk:notes_77". On an error the clauses built before
     * it are kept.
     */
    private String addModuleAndDocuIdInIndexQuery(String moduleId, String documentIdKey,String serviceName)
    {
        String extraQuery = "";
        try{
            boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
            String moduleIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
            if(moduleId!=null && !moduleId.trim().equals("")) extraQuery = " AND "+moduleIdKey+" :"+ moduleId;
            if(documentIdKey !=null && !documentIdKey.trim().equals("")){
                String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
                String categServiceName = serviceName;
                if(serviceName.equalsIgnoreCase("docs")){
                    categServiceName = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
                    ArrayList<String> categServiceList = SearchGridUtil.getStringAsArrayList(categServiceName);
                    String queryString = "";
                    // For this service each configured category gets its own clause and the
                    // trailing " OR " is cut off, so categories a and b with record 5 give " AND (
                    // uk:a_5 OR uk:b_5 ) ". An empty category list leaves no " OR " to find, the
                    // substring call throws, and only the module clause is returned.
                    for(String categ: categServiceList){
                        queryString += uniqueKeyInIndex+":"+categ+"_"+documentIdKey+" OR ";
                    }
                    extraQuery+=" AND ( "+queryString.substring(0, queryString.lastIndexOf(" OR "))+" ) ";
                }
                else if(serviceName.equalsIgnoreCase("wsdocs")){
                    categServiceName = SearchGridUtil.getSearchSystemProperty("WSDOCS_CATEGORY_SERVICES");
                    extraQuery+=" AND "+uniqueKeyInIndex+":"+categServiceName+"_"+documentIdKey;
                }
                else
                {
                    extraQuery+=" AND "+uniqueKeyInIndex+":"+categServiceName+"_"+documentIdKey;
                }
            }
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while adding moduleid and documentid in extra query::: ",ex);
        }
        return extraQuery;
    }


    /**
     * For a known code the map's own stored object is returned after ERROR_CODE is written into
     * it, so callers receive and share that entry. An unknown code gets a new object with the
     * generic description and resolution and no STATE.
     */
    public  JSONObject findExceptionTraceFromXML( String errorCode)
    {
        JSONObject errorObjFromXML = new JSONObject();
        if(errorLockMap.containsKey(errorCode)){
            errorObjFromXML = (JSONObject)errorLockMap.get(errorCode);
            errorObjFromXML.put("ERROR_CODE", errorCode);
        }
        else{
            errorObjFromXML.put("ERROR_CODE", errorCode);
            errorObjFromXML.put("DESCRIPTION","Account is locked due to exception");
            errorObjFromXML.put("RESOLUTION","Contact search team");
        }
        return errorObjFromXML;
    }


    /**
     * Appends a line "name:::  value" only when the key is present, so a missing key leaves the
     * message unchanged.
     */
    public static String checkAndAddMessage(String key, String name, JSONObject debugObj, String message){
        if(debugObj.has(key)){
            String value = debugObj.getString(key);
            message = message+"\n"+name+":::  "+value;
        }
        return message;
    }

    /**
     * Passes no service, store, record or module, so addServicesPkCriteria adds nothing and only
     * the given criteria, with no sort or limit, apply.
     */
    private  DataObject getDataObjFromTable(String tableName,String scopeName, Criteria criteria)
    {
        return getDataObjFromTable(null,scopeName,null,null,null,tableName,criteria, null, -1);
    }

    /**
     * ANDs optional equality filters for module, store and record onto the given criteria, which
     * may start as null. Store and record column names are read from the service's index
     * configuration, so they differ by service. Blank values are skipped; without a service name
     * only the module filter can be added. On an error it logs and returns the filters built so
     * far.
     */
    private Criteria addServicesPkCriteria(String tableName, String serviceName, String storeName, String documentId, String moduleId,Criteria criteria){
        try{
            if(moduleId!=null && !moduleId.trim().equals("")){
                criteria = addCriteria(tableName,criteria,moduleId,"MODULE_ID");
            }
            if(serviceName!=null && !serviceName.trim().equals("")){
                if(storeName!=null && !storeName.trim().equals("")){
                    String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.storeNameKey);
                    criteria = addCriteria(tableName,criteria,storeName,storeNameKey);
                }
                if(documentId!=null && !documentId.trim().equals("")){
                    String documentIdKey = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.uniqueLuceneId);
                    criteria = addCriteria(tableName,criteria,documentId, documentIdKey);
                }
            }
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while retrieving data from table", ex);
        }
        return criteria;
    }

    /**
     * Returns rows of one table from the scope's persistence, filtered by the service keys and any
     * extra criteria, or null when the table name is blank, nothing matches or anything throws.
     * Callers therefore treat null as "no rows". A positive range keeps that many rows from the
     * start, for example 1 keeps only the first after sorting.
     */
    private DataObject getDataObjFromTable(String serviceName,String scopeName,String storeName,String documentId, String moduleId,String tableName,Criteria criteria, SortColumn sortColumn, int range)
    {
        try
        {
            if(tableName==null || tableName.equals("")){
                return null;
            }
            Persistence persistence = (Persistence)BeanUtil.lookup("Persistence", scopeName);
            criteria = addServicesPkCriteria(tableName, serviceName, storeName, documentId, moduleId, criteria);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            selectQuery.setCriteria(criteria);
            if (sortColumn !=null) {
                selectQuery.addSortColumn(sortColumn);
            }
            if(range>0){
                selectQuery.setRange(new Range(1,range));
            }
            DataObject dataObject = persistence.get(selectQuery);
            if(dataObject.isEmpty()){
                return null;
            }
            return dataObject;
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while retrieving data from table", ex);
            return null;
        }
    }

    /**
     * A blank value adds no filter and returns the criteria unchanged, which may be null;
     * otherwise the equality filter is ANDed on or becomes the first filter.
     */
    private Criteria addCriteria(String tableName, Criteria criteria, String userValue, String colName){
        if(userValue!=null && !userValue.trim().equals("")){
            if(criteria!=null)
                criteria = criteria.and(new Criteria(new Column(tableName,colName),userValue,0,false));
            else
                criteria= new Criteria(new Column(tableName,colName),userValue,0,false);

        }
        return criteria;
    }


    private Criteria addContainsCriteria(String tableName, Criteria criteria, String userValue, String colName){
        if(userValue!=null && !userValue.trim().equals("")){
            if(criteria!=null)
                criteria = criteria.and(new Criteria(new Column(tableName,colName),userValue,12,false));
            else
                criteria= new Criteria(new Column(tableName,colName),userValue,12,false);

        }
        return criteria;
    }

    /**
     * Starts a fresh criteria with a single filter, or null when the value is blank.
     */
    private Criteria addCriteria(String tableName,String userValue,String colName){
        return addCriteria(tableName, null, userValue, colName);

    }


    /**
     * Stores a [headerRow, valuesRow] pair under the key, and nothing when either part is null.
     */
    private void formFinalDebugObj(String key, JSONArray keysArr, JSONArray valuesArr, JSONObject finalDebugObject){
        if(keysArr!=null && valuesArr!=null){
            JSONArray finalArr = new JSONArray();
            finalArr.put(keysArr);
            finalArr.put(valuesArr);
            finalDebugObject.put(key, finalArr);
        }
    }

    /**
     * Stores an already assembled table under the key unless it is null.
     */
    private void formFinalDebugObj(String key, JSONArray finalArr, JSONObject finalDebugObject){
        if(finalArr!=null)
        {
            finalDebugObject.put(key, finalArr);
        }
    }

    /**
     * Copies the keys into a JSON array in their given order; that order is the column order on
     * screen.
     */
    private JSONArray formKeysArr(String[] keys){
        JSONArray keyArray = new JSONArray();
        for(int i=0;i<keys.length;i++){
            keyArray.put(keys[i]);
        }
        return keyArray;
    }

    /**
     * Returns the XML description for a known code, or the generic locked-account text for any
     * other, null included.
     */
    public String errorDescription(String errorCode) {
        String description = "Account is locked due to exception";
        if (errorLockMap.containsKey(errorCode)) {
            JSONObject erroObj = (JSONObject) errorLockMap.get(errorCode);
            description = "" + erroObj.get("DESCRIPTION");
        }
        return description;
    }

    /**
     * Returns null when the key is absent, which findValuesArr passes on as an empty cell.
     */
    private String getValue(JSONObject lockTraceObj, String key){
        String value = null;
        if(lockTraceObj.has(key)){
            value = lockTraceObj.getString(key);
        }
        return value;
    }

    /**
     * Turns an epoch-milliseconds string into the "EE MMM dd HH:mm:ss.SSS z yyyy" format in the
     * JVM's default zone and locale; for example "0" in a UTC zone gives "Thu Jan 01 00:00:00.000
     * UTC 1970". A null or blank value comes back as is, and non-numeric text throws
     * NumberFormatException to the caller.
     */
    public static String convertTimeToDate(String time) {
        if(time != null && !time.trim().equals("")){
            // A new formatter is made per call, so concurrent callers share no formatter state.
            java.text.DateFormat sdfDate = new java.text.SimpleDateFormat("EE MMM dd HH:mm:ss.SSS z yyyy");
            return sdfDate.format(new java.util.Date(Long.parseLong(time)));
        }
        return time;
    }

    /**
     * Parses text in the same pattern convertTimeToDate produces and returns its epoch
     * milliseconds as a string, or null when parsing fails.
     */
    public String convertDateToTime(String time){
        try
        {
            DateFormat dateFormat = new SimpleDateFormat("EE MMM dd HH:mm:ss.SSS z yyyy");
            Date date = dateFormat.parse(time);
            return date.getTime()+"";
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while converting date to time",e);
            return null;
        }
    }

    /**
     * Reads the INSTALLATION property on every call; only "csez", in any case, turns on the DATA
     * column and the change-data lookups.
     */
    private boolean isChangeDataNeeded(){
        String installation = SearchGridUtil.getSearchSystemProperty("INSTALLATION");
        if( installation!= null && installation.equalsIgnoreCase("csez")){
            return true;
        }
        return false;
    }

    /**
     * Values go in the order of the debug header keys, STAGE, PRIORITY, STATE, DESCRIPTION,
     * RESOLUTION, ERROR_CODE, ACTION, RESULT_TYPE, CHANGE_TYPE, FAILED_TIME, which differs from
     * the parameter order: the error code follows the resolution and debugType fills RESULT_TYPE.
     * Change data is appended last under the same condition that adds DATA to the headers, so any
     * change here must be mirrored there.
     */
    private JSONArray addDebugValuesArr(String stage, String priority, String state,String errorCode, String description, String resolution, String changeData, String action, String debugType, String changeType, String failedTime){
        JSONArray valuesArr = new JSONArray();
        valuesArr.put(stage);
        valuesArr.put(priority);
        valuesArr.put(state);
        valuesArr.put(description);
        valuesArr.put(resolution);
        valuesArr.put(errorCode);
        valuesArr.put(action);
        valuesArr.put(debugType);
        valuesArr.put(changeType);
        valuesArr.put(failedTime);
        if(isChangeDataNeeded()){
            valuesArr.put(changeData);
        }
        return valuesArr;

    }

    /**
     * Takes the error code from lockObj under the store name and carries no change data.
     */
    private JSONArray findValuesArr(String stage,String priority,String storeName,String state, JSONObject lockObj, String action, String failedTime)
    {
        return findValuesArr(stage,priority,storeName, state, "", "",lockObj,"","", action,"","", failedTime);
    }

    /**
     * Like the lockObj overload above, but also carries change data into the DATA column.
     */
    private JSONArray findValuesArr(String stage,String priority,String storeName,String state, String changeData, JSONObject lockObj, String action, String failedTime)
    {
        return findValuesArr(stage, priority, storeName, state, "", changeData, lockObj, "", "", action, "", "", failedTime);
    }
    /**
     * Takes an explicit error code with no lockObj; used for codes that are not stored in a lock
     * object.
     */
    private JSONArray findValuesArr(String stage,String priority,String storeName,String state, String errorCode, String changeData, String action,String changeType, String failedTime){
        return findValuesArr(stage, priority, storeName, state, errorCode, changeData, null,"","", action, "", changeType, failedTime);
    }

    /**
     * Central row builder: a lockObj supplies the error code under the store name, and getString
     * throws if it is absent. A non-blank code is looked up in the error map, which replaces the
     * description and resolution and fills the state only when the caller left it blank. A blank
     * code keeps the description and resolution as passed.
     */
    private JSONArray findValuesArr(String stage,String priority,String storeName,String state, String errorCode, String changeData, JSONObject lockObj, String description, String resolution,String action, String debugType, String changeType, String failedTime)
    {
        if(lockObj != null)
        {
            errorCode = lockObj.getString(storeName);
        }
        if(!(errorCode==null || errorCode.trim().equals(""))){


            // A positive numeric code that has no failed time and no map entry is shown as "-";
            // for example code "123" with an empty failed time becomes "-" and then gets the
            // generic locked-account text. convertTimeToDate returns a null or empty time
            // unchanged.
            if(SearchGridUtil.isNumeric(errorCode) && (failedTime==null || failedTime.equals(""))){
                if(Long.parseLong(errorCode)>0 && !errorLockMap.containsKey(errorCode) ){
                    failedTime = convertTimeToDate(failedTime);
                    errorCode = "-";
                }
            }

            JSONObject lockTraceObj = findExceptionTraceFromXML(errorCode);

            if(state == null || state.trim().equals("")){
                state = getValue(lockTraceObj,"STATE");
            }
            description = getValue(lockTraceObj,"DESCRIPTION");
            resolution = getValue(lockTraceObj,"RESOLUTION");
        }
        JSONArray valuesArr = addDebugValuesArr(stage, priority, state, errorCode, description, resolution, changeData, action, debugType, changeType, failedTime );
        return valuesArr;
    }

    private  int getCountFromDataSet(String tableName,Criteria criteria)
    {
        Connection conn = null;

        try{
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            Column column = new Column(null, "*").count();
            column.setColumnAlias("count");
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(column);
            DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
            if (dataSet.next()) {
                return dataSet.getInt("count");
            }

        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while retrieving maximum value from table",e);

        }
        finally {
            if(conn!=null){
                try{
                    conn.close();
                }catch(Exception e){
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getCollectedAccountDetails method ", e);
                }
            }
        }

        return 0;
    }
    /**
     * Lists every loaded code with its DESCRIPTION; the result is empty when the XML file was
     * missing or unreadable.
     */
    public static JSONObject  getDebugObjForErrorCode(){
        JSONObject resObj=new JSONObject();
        ArrayList<String> allKeys= new ArrayList<String>(errorLockMap.keySet());
        for(int i=0;i<allKeys.size();i++){
            JSONObject values= (JSONObject) errorLockMap.get(allKeys.get(i));
            String description= values.getString("DESCRIPTION");
            resObj.put(allKeys.get(i).toString(), description);
        }
        return resObj;
    }

    /**
     * Returns three readable latency strings: drprocessingLatency for index operations with
     * IS_PROCESSED_IN_MAIN 1, processingLatency for those with 0, and crawlingLatency for the
     * change collector, each measured from the oldest matching row.
     */
    public JSONObject getLatencyInCrawlingAndProcessingQueues(String serviceName, String storeName,String documentId)throws Exception{
        String scopeName = ServiceQueueUtil.getScope(serviceName,storeName);
        JSONObject latencyForIndexingAndCrawling = new JSONObject();
        latencyForIndexingAndCrawling.put("drprocessingLatency", getIndexLatencyForUser(serviceName,storeName,documentId,scopeName,1));
        latencyForIndexingAndCrawling.put("processingLatency",getIndexLatencyForUser(serviceName,storeName,documentId,scopeName,0));
        latencyForIndexingAndCrawling.put("crawlingLatency",getCrawlLatencyForUser(serviceName,storeName,documentId,scopeName));
        return latencyForIndexingAndCrawling;
    }

    /**
     * Returns how long the store's oldest pending change has waited, in milliseconds, caching the
     * answer as "latency_computedAt" for a configured number of seconds, 30 by default. A cached
     * non-negative value is aged by the time since it was computed: 5000 computed 2000 ms ago
     * returns 7000. Without a cache hit it takes the smallest index-stage time across the store's
     * scope and, once migrated, the offload database, falls back to the crawl stage when none is
     * found, and returns -1 when nothing yields a time.
     */
    public long  getOverallLatencyForAccount(String serviceName, String storeName) throws Exception {
        long latency = -1;
        String queueInfoRedisKey = "latency_" + storeName + "_" + serviceName;
        long currentTime = System.currentTimeMillis();
        try{
            String redisResponse = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.QUEUE_INFO, queueInfoRedisKey);
            if (redisResponse != null) {
                LOGGER.log(Level.FINE, "ServiceQueueDetailsServlet :: Handled via redis cache");
                String[] latencyInfo = redisResponse.split("_");
                long cachedLatency = Long.parseLong(latencyInfo[0]);
                // A negative cached latency means no pending data was found, so it is returned
                // without aging.
                return cachedLatency < 0 ? cachedLatency : cachedLatency + (currentTime - Long.parseLong(latencyInfo[1]));
            }

            List<String> scopeList = new ArrayList<String>();
            String scope = ServiceQueueUtil.getScope(serviceName, storeName);
            scopeList.add(scope);
            if (OffloadAccountsInfo.isIndexOffloadMigrated(2, serviceName, storeName)) {
                scopeList.add(OffloadAccountsInfo.SEPARATEDB);
            }

            long queueMinTime = Long.MAX_VALUE;
            for(String scopeName : scopeList) {
                AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
                long latencyInIndexStage = adminMgmtBean.getMinTimeInIndexStage(serviceName, storeName);
                // -1 from the bean means that scope has nothing pending, so it is not allowed to
                // become the minimum.
                if(latencyInIndexStage != -1 && latencyInIndexStage < queueMinTime){
                    queueMinTime = latencyInIndexStage;
                }
            }

            // The crawl stage is consulted only when the index stage gave no positive time and the
            // service is not a meta-check service; crawl times are read from the store's own scope
            // only.
            if(!SearchGridUtil.isMetaCheck(serviceName) && (queueMinTime <= 0 || queueMinTime == Long.MAX_VALUE)) {
                AdminMgmtBean adminMgmtBean = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean",scope);
                queueMinTime = adminMgmtBean.getMinTimeInCrawlStage(serviceName,storeName);
            }
            if(queueMinTime > 0 && queueMinTime < Long.MAX_VALUE) {
                latency = currentTime - queueMinTime;
            }
            else if (queueMinTime == 0){
                latency = 0;
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while getting overall latency for account",e);
        }
        int expiryTime =  Integer.parseInt(SearchGridUtil.getConfValue("latencyinfo-redis-expiry-in-seconds","30"));
        // The result is cached even after an exception, so a failure is served as -1 until the
        // entry expires.
        FrameworkRedisUtil.setValueEx(FrameworkRedisUtil.FrameWorkGroups.QUEUE_INFO, queueInfoRedisKey, String.valueOf(latency + "_" + currentTime), expiryTime);
        return latency;
    }

    /**
     * Returns lag_time, a readable age of the oldest pending index operation in the given scope,
     * falling back to the change collector when that gives "Nil", and lag_count, the change
     * collector count plus the pending index operation count from the store's scope. For connector
     * services both counts are limited to the listed change and chunk operation types.
     */
    public JSONObject getOverallLatencyForConnector(String serviceName, String storeName,String scopeName)throws Exception{
        String ioTable = SearchGridUtil.getIdxOprsTblName(serviceName);
        String changeCollectorTable = SearchGridUtil.getChgCollTblName(serviceName);
        Criteria criteria = new Criteria(new Column(ioTable,"IS_PROCESSED_IN_MAIN"),0,0);
        // CHANGE_TIME is the column read here, while the ordering that picks the row is by ID.
        String latency = getLatencyForUser(serviceName,storeName,null,ioTable,scopeName,"CHANGE_TIME",criteria);

        if(latency== null || latency.equalsIgnoreCase("nil")){
            latency = getLatencyForUser(serviceName,storeName,null,changeCollectorTable,scopeName,"RECEIVED_TIME",null);
        }

        AdminMgmtBean adminMgmtBean = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean",ServiceQueueUtil.getScope(serviceName,storeName));

        criteria = addServicesPkCriteria(changeCollectorTable, serviceName,storeName,null,null,null);
        if(IndexConfigManager.isConnector(serviceName)){
            int[] changeTypes= {32, 10, 20, 42,46};
            Criteria changeTypeCri = new Criteria(new Column(changeCollectorTable, "CHANGE_TYPE"), changeTypes, 9);
            if(criteria!=null){
                criteria= criteria.and(changeTypeCri);
            }else{
                criteria= changeTypeCri;
            }
        }
        int changeCollectorCount = adminMgmtBean.getCountFromDataSet(changeCollectorTable,criteria);

        criteria = addServicesPkCriteria(ioTable, serviceName,storeName,null,null,null);
        criteria=criteria.and(new Criteria(new Column(ioTable,"IS_PROCESSED_IN_MAIN"),0,0, false));
        if(IndexConfigManager.isConnector(serviceName)){
            int[] chunkOpTypes= {31, 31, 30, 8,25,50,51,25};
            criteria=criteria.and(new Criteria(new Column(ioTable,"CHUNK_OP_TYPE"),chunkOpTypes, 9));
        }
        int ioCount = adminMgmtBean.getCountFromDataSet(ioTable,criteria);

        JSONObject jsonObject= new JSONObject();
        jsonObject.put("lag_time",latency);
        jsonObject.put("lag_count",changeCollectorCount+ioCount);
        return jsonObject;
    }

    /**
     * Gives the readable age of the oldest index operation whose IS_PROCESSED_IN_MAIN equals
     * isMain.
     */
    public String getIndexLatencyForUser(String serviceName, String storeName, String documentId, String scopeName,int isMain) throws Exception{

        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Criteria criteria = new Criteria(new Column(tableName,"IS_PROCESSED_IN_MAIN"),isMain,0);
        return getLatencyForUser(serviceName,storeName,documentId,tableName,scopeName,"RECEIVED_TIME",criteria);
    }


    /**
     * Same selection as getIndexLatencyForUser, but returns the raw RECEIVED_TIME in milliseconds
     * rather than an age.
     */
    public long getLatencyInLongForUser(String serviceName, String storeName, String documentId, String scopeName,int isMain) throws Exception{
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Criteria criteria = new Criteria(new Column(tableName,"IS_PROCESSED_IN_MAIN"),isMain,0);
        return getLatencyInLongForUser(serviceName,storeName,documentId,tableName,scopeName,"RECEIVED_TIME",criteria);
    }

    /**
     * Gives the readable age of the oldest change collector row for the store and record, with no
     * extra filter.
     */
    public String getCrawlLatencyForUser(String serviceName, String storeName, String documentId, String scopeName) throws Exception{
        String tableName = SearchGridUtil.getChgCollTblName(serviceName);
        return getLatencyForUser(serviceName,storeName,documentId,tableName,scopeName,"RECEIVED_TIME",null);
    }


    /**
     * Reads one row from the slave persistence of the scope, sorted ascending by the chosen time
     * column, and returns that column's value in milliseconds, or 0 when nothing matches or the
     * value is not a Long. A null storeName skips both the store and record filters.
     */
    private long getLatencyInLongForUser(String serviceName, String storeName, String documentId, String tableName,String scopeName, String columnToSelect, Criteria criteria)throws Exception{

        Persistence persistence = (Persistence)BeanUtil.lookup("ZSSlavePersistenceNT", scopeName);
        SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
        selectQuery.setRange(new Range(0, 1));

        selectQuery.addSortColumn(new SortColumn(new Column(tableName,columnToSelect),true));
        if(storeName !=null) {
            String storeNameKey= "";
            // The index operations table always uses STORE_NAME, while other tables use the store
            // column named in the service's configuration.
            if(tableName.equals(SearchGridUtil.getIdxOprsTblName(serviceName))){
                storeNameKey= "STORE_NAME";
            }else
            {
                storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.storeNameKey);
            }

            long documentIDInBigInt;
            if(documentId!=null && !documentId.equals("")){
                // The record id must parse as a long, otherwise NumberFormatException reaches the
                // caller; a blank id or "0" adds no record filter.
                documentIDInBigInt = Long.parseLong(documentId);
            }else{
                documentIDInBigInt = Long.parseLong(String.valueOf(0));
            }
            if(criteria==null){
                criteria = new Criteria(new Column(tableName, storeNameKey), storeName, 0);
            }
            else{
                criteria = criteria.and(new Criteria(new Column(tableName, storeNameKey), storeName, 0));
            }
            if(documentIDInBigInt!=0){
                String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.uniqueLuceneId);
                criteria=criteria.and(new Criteria(new Column(tableName,uniqueLuceneId),documentIDInBigInt, 0));
            }
        }
        selectQuery.setCriteria(criteria);
        DataObject dataObj = persistence.get(selectQuery);
        Row row;
        Iterator iter = dataObj.getRows(tableName);
        long changeTime=0;
        while(iter.hasNext()){
            row = (Row) iter.next();
            Object valueObj = row.get(columnToSelect);
            if(valueObj !=null && valueObj instanceof Long){
                changeTime =  (Long)row.get(columnToSelect);
            }
        }
        return changeTime;
    }


    /**
     * Like getLatencyInLongForUser but picks the row with the lowest ID and returns its age as
     * text from getTimeDifference. It returns "Nil" when no row matches, when the column is not a
     * Long, or when the age is under one second, since all of these give an empty difference.
     */
    private String getLatencyForUser(String serviceName, String storeName, String documentId, String tableName,String scopeName, String columnToSelect, Criteria criteria)throws Exception{

        Persistence persistence = (Persistence)BeanUtil.lookup("ZSSlavePersistenceNT", scopeName);
        SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
        selectQuery.setRange(new Range(0, 1));

        selectQuery.addSortColumn(new SortColumn(new Column(tableName,"ID"),true));
        if(storeName !=null) {
            String storeNameKey= "";
            if(tableName.equals(SearchGridUtil.getIdxOprsTblName(serviceName))){
                storeNameKey= "STORE_NAME";
            }else
            {
                storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.storeNameKey);
            }

            long documentIDInBigInt;
            if(documentId!=null && !documentId.equals("")){
                documentIDInBigInt = Long.parseLong(documentId);
            }else{
                documentIDInBigInt = Long.parseLong(String.valueOf(0));
            }
            if(criteria==null){
                criteria = new Criteria(new Column(tableName, storeNameKey), storeName, 0);
            }
            else{
                criteria = criteria.and(new Criteria(new Column(tableName, storeNameKey), storeName, 0));
            }
            if(documentIDInBigInt!=0){
                String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.uniqueLuceneId);
                criteria=criteria.and(new Criteria(new Column(tableName,uniqueLuceneId),documentIDInBigInt, 0));
            }
        }
        selectQuery.setCriteria(criteria);
        DataObject dataObj = persistence.get(selectQuery);
        Row row;
        Iterator iter = dataObj.getRows(tableName);
        long changeTime=0;
        while(iter.hasNext()){
            row = (Row) iter.next();
            Object valueObj = row.get(columnToSelect);
            if(valueObj !=null && valueObj instanceof Long){
                changeTime =  (Long)row.get(columnToSelect);
            }
        }
        // For example a change 90,061,000 ms old gives "1d 1hr 1min 1sec ".
        String calculatedLatency = getTimeDifference(System.currentTimeMillis(), changeTime);
        if(calculatedLatency.equals("")){
            calculatedLatency = "Nil";
        }
        return calculatedLatency;
    }

    /**
     * Formats the gap between two epoch-millisecond times as days, hours, minutes and seconds,
     * leaving out zero parts and ending with a space. A compareMillis of 0 or less gives "", and a
     * curMillis of -1 means the current time. For example a gap of 3,725,000 ms is 3725 seconds,
     * which gives "1hr 2min 5sec ".
     */
    public static String getTimeDifference(long curMillis, long compareMillis) {
        long diffInDays = 0;
        long diffSeconds = 0;
        long diffMinutes = 0;
        long diffHours = 0;
        if (compareMillis > 0) {
            long currentTime = curMillis == -1 ? System.currentTimeMillis() : curMillis;
            long timeDiff = currentTime - compareMillis;
            // 86,400 seconds per day; the remainder after whole days is split into hours, minutes
            // and seconds.
            int secondsInADay = 24 * 60 * 60;
            // Milliseconds below a full second are dropped, and a compare time in the future gives
            // negative parts, for example -5000 ms gives "-5sec ".
            long diffSec = timeDiff / 1000L;
            long secondsDay = diffSec % secondsInADay;
            diffInDays = diffSec / secondsInADay;
            diffSeconds = secondsDay % 60;
            diffMinutes = (secondsDay / 60) % 60;
            diffHours = secondsDay / 3600;
        }
        String result="";
        result = diffInDays     !=0 ? result+diffInDays+"d " : result;
        result = diffHours      !=0 ? result+diffHours+"hr ": result;
        result = diffMinutes    !=0 ? result+diffMinutes+"min " : result;
        result = diffSeconds    !=0 ? result+diffSeconds+"sec " : result;

        return result;
    }

}
