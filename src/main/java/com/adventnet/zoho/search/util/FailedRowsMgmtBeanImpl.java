/*
 * Keeps a per-service table of rows that failed indexing. It records new failures with retry
 * bookkeeping, reprocesses pending rows in batches, and reports counts and details for admin
 * pages. A reprocessing pass fetches up to a configured number of rows by FAIL_PROCESSED, ordered
 * by CHANGE_ID. It writes delete changes into the IO or change collection tables. For the
 * remaining rows it asks each owning service over HTTP, once per store name, to resend full
 * documents, and then marks those rows processed. Several entry points loop over every
 * indexing-enabled service and start remote operations through SGMgmtBean, while the count and
 * group-by queries built here run on a slave connection.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.DiagnosticsUtil;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.plugin.IndexStatusNotifier;
import com.adventnet.zoho.search.plugin.PluginProvider;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.serial.SerialBlob;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state besides the shared logger, so every method works only from its arguments and from
 * configuration read at call time through SearchGridUtil and IndexConfigManager.
 */
public class FailedRowsMgmtBeanImpl implements FailedRowsMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(FailedRowsMgmtBeanImpl.class.getName());

    /**
     * Fetches and handles one batch of failed rows for a service and returns whether the batch had
     * any rows. A batch smaller than the limit still returns true, so processAllFailedRows only
     * stops early once a fetch comes back empty.
     */
    @Override
    public boolean processFailedRows(String serviceName, int noOfFailedRowsToProcessPerFetch) throws Exception
    {
        // The store-name and resource-id column names are resolved once per batch and passed down,
        // so every later step reads the same keys from each row map.
        String storeNameKey = IndexConfigManager.getIndexHelperConfig( serviceName, SearchGridConstants.storeNameKey );
        String resourceIdKey = IndexConfigManager.getIndexHelperConfig( serviceName, SearchGridConstants.uniqueLuceneId );
        // Only this read uses the slave persistence (the default when the setting is absent is
        // "true"); every update, delete and insert later in the pass goes through
        // ZSPurePersistenceLite-NT in the service's scope.
        boolean fetchFromSlave = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-fetch-failed-rows-from-slave", "true"));
        Persistence persistence  =  fetchFromSlave ? (Persistence) BeanUtil.lookup( "ZSSlavePersistenceNT" ) : (Persistence) BeanUtil.lookup( "ZSPurePersistenceLite-NT" ) ;
        String failedRowsTableName = SearchGridUtil.getFailedTblName(serviceName);

        SelectQueryImpl mainSelQuery = new SelectQueryImpl( new Table( failedRowsTableName ) );
        mainSelQuery.addSelectColumn( new Column( failedRowsTableName, "*" ) );

        // Rows are selected by FAIL_PROCESSED against 0; handleAllOtherChanges later writes "true"
        // into that column, which is what takes handled rows out of later fetches.
        Criteria mainCrit = new Criteria( new Column( failedRowsTableName, "FAIL_PROCESSED" ), false, 0 );

        String confValue = SearchGridUtil.getConfValue("failed-rows-skip-accounts-list", "");
        // A missing or empty setting yields an empty array, so no store criteria is added; entries
        // are split on commas without trimming, so "a, b" keeps a leading space on the second
        // value.
        String[] confValues = (confValue != null && !confValue.isEmpty()) ? confValue.split(",") : new String[0];
        List<String> failedRowsSkipAccounts = Arrays.asList( confValues );
        if( !failedRowsSkipAccounts.isEmpty() ) {
            // The configured account list is matched against the service's store-name column and
            // ANDed onto the FAIL_PROCESSED criteria.
            Criteria skipCriteria = new Criteria( new Column( failedRowsTableName, storeNameKey ), failedRowsSkipAccounts.toArray(), 9 );
            mainCrit = mainCrit.and( skipCriteria );
        }

        mainSelQuery.setCriteria(mainCrit);
        
        // Sorting on CHANGE_ID gives each batch a stable order; with the default 250 from
        // processAllFailedRows, Range(1, 250) returns at most the first 250 matching rows.
        mainSelQuery.addSortColumn(new SortColumn(new Column(failedRowsTableName, "CHANGE_ID"), true));
        mainSelQuery.setRange( new Range(1, noOfFailedRowsToProcessPerFetch) );

        DataObject mainDataObj = persistence.get(mainSelQuery);
        LOGGER.log(Level.FINEST, "dataObject size is ::{0}",mainDataObj.size(failedRowsTableName));
        // An empty batch returns false without touching any table, which ends the fetch loop in
        // processAllFailedRows.
        if( mainDataObj.isEmpty() ){
            return false;
        }
        segregateAndHandleFailedRows(mainDataObj, serviceName, storeNameKey, resourceIdKey, failedRowsTableName);
        return true;
    }

    /**
     * Splits the fetched failed rows into delete changes and all other changes and handles each group.
     *
     * @param mainDataObj Failed rows fetched from the failed rows table
     * @param serviceName
     * @param failedRowsTableName
     * @throws Exception 
     */
    protected void segregateAndHandleFailedRows(DataObject mainDataObj, String serviceName, String storeNameKey, String resourceIdKey, String failedRowsTableName) throws Exception {

        Criteria delCrit;
        Criteria allOtherCrit;
        
        // Docs-change services keep the kind of change in DOCS_CHANGE_TYPE and the others in
        // CHANGE_TYPE; both criteria compare that column with 3 and differ only in their
        // comparator code.
        if( SearchGridUtil.isDocsChangeObjectImplServices( serviceName ) ){
            delCrit = new Criteria( new Column( failedRowsTableName, "DOCS_CHANGE_TYPE" ), Integer.valueOf(3), 0 );
            allOtherCrit = new Criteria( new Column( failedRowsTableName, "DOCS_CHANGE_TYPE" ), Integer.valueOf(3), 1 );
        }
        else {
            delCrit = new Criteria( new Column( failedRowsTableName, "CHANGE_TYPE" ), Integer.valueOf(3), 0 );
            allOtherCrit = new Criteria( new Column( failedRowsTableName, "CHANGE_TYPE" ), Integer.valueOf(3), 1 );
        }
        
        // Each matching row is copied into a plain column-to-value map by getColumnObj, so every
        // later step works on maps rather than Row objects.
        Iterator delIter = mainDataObj.getRows(failedRowsTableName, delCrit);
        ArrayList delChangeRows = new ArrayList();
        while (delIter.hasNext()) {
            Row row = ( Row ) delIter.next();
            delChangeRows.add( getColumnObj( row ) );
        }
        
        // The delete group is handled first; handleDeleteChanges logs and swallows its own
        // exceptions, so a failure there still lets the remaining rows be handled below.
        handleDeleteChanges(delChangeRows, serviceName, storeNameKey, resourceIdKey, failedRowsTableName);

        Iterator allOtherIter = mainDataObj.getRows(failedRowsTableName, allOtherCrit);
        ArrayList otherChgArr = new ArrayList();
        while (allOtherIter.hasNext()) {
            Row row = ( Row ) allOtherIter.next();
            otherChgArr.add( getColumnObj( row ) );
        }

        handleAllOtherChanges(otherChgArr, serviceName, storeNameKey, resourceIdKey, failedRowsTableName);
    }

    /**
     * Writes delete changes for the delete group and then removes from the failed table those rows
     * that deleteQueryForFailedRows recognises as deletions; rows it does not recognise stay in
     * the table. Any exception, including one from the insert step, is only logged and ends the
     * method before the delete, so those rows stay and can be fetched again.
     */
    protected void handleDeleteChanges( ArrayList delChangeRows, String serviceName, String storeNameKey, String resourceIdKey, String failedRowsTableName)
    {
        try {
            ArrayList delChgArr = addDeleteChangesToDB( serviceName, storeNameKey, delChangeRows, resourceIdKey );

            // Writes go through the persistence scoped to the service's common scope, unlike the
            // fetch, which may have read from the slave.
            Persistence persistence = (Persistence) BeanUtil.lookup( "ZSPurePersistenceLite-NT", ServiceQueueUtil.getCommonScope( serviceName ) );
            // This flag decides whether deleteQueryForFailedRows reads deletion from CHANGE_TYPE
            // or from the DELETED column of each row map.
            boolean isNewChgCollectionFormat = Boolean.parseBoolean( IndexConfigManager.getIndexHelperConfig( serviceName, SearchGridConstants.isNewChangeCollectionFormat ) );
            DeleteQuery deleteQueryForFailedRows = deleteQueryForFailedRows( isNewChgCollectionFormat, failedRowsTableName, delChgArr );
            // A null query means no row qualified, so nothing is deleted.
            if (deleteQueryForFailedRows != null) {
                persistence.delete(deleteQueryForFailedRows);
            }
        }
        catch ( Exception ex ) {
            LOGGER.log( Level.SEVERE, "Exception while processing failed rows for service :: {0} from table :: {1}  {2}", new Object[]{ serviceName, failedRowsTableName, ex } );
        }
    }

    /**
     * Requests full documents again for every non-delete row, one HTTP request per store name,
     * then marks all rows of the group processed. CHANGE_IDs of stores whose request still failed
     * after retries get FAILED_STATUS 10 as well. Exceptions from the request phase are logged and
     * skip both updates, so those rows keep their FAIL_PROCESSED value and are fetched again.
     */
    protected void handleAllOtherChanges(ArrayList otherChgRows, String serviceName, String storeNameKey, String resourceIdKey, String failedRowsTableName) throws Exception
    {
        JSONArray reqFullChgJSONArr = new JSONArray();
        HashMap<String, JSONArray> storeNameVsReqFullChgJSONArray = new HashMap<String, JSONArray>();

        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", ServiceQueueUtil.getCommonScope(serviceName));
        ArrayList otherChgArr = new ArrayList();

        // With the default "false", delete changes are written for every row in this group too, by
        // the same path used for deletions; only a per-service "true" skips that step.
        boolean isDeleteAndAddChangeImplService = Boolean.parseBoolean( SearchGridUtil.getConfValue( "failed-rows-delete-and-add-change-enabled-"+serviceName, "false" ) );
        if( ! isDeleteAndAddChangeImplService ){
            addDeleteChangesToDB( serviceName, storeNameKey, otherChgRows, resourceIdKey );
        }

        // Each row becomes a request object through getIndexValueChange and is grouped by store
        // name; a row without a store value is grouped under the string "null" produced by the
        // concatenation.
        for (int i = 0; i < otherChgRows.size(); i++) {
            HashMap map = (HashMap) otherChgRows.get(i);
            JSONObject json = getIndexValueChange(serviceName, map);
            String storeName = "" + map.get(storeNameKey);
            reqFullChgJSONArr.put(json);
            otherChgArr.add(map);
            if(storeNameVsReqFullChgJSONArray.containsKey(storeName)){
                storeNameVsReqFullChgJSONArray.get(storeName).put(json);
            } else {
                JSONArray singleStoreNameChangeMapArr = new JSONArray();
                singleStoreNameChangeMapArr.put(json);
                storeNameVsReqFullChgJSONArray.put(storeName,singleStoreNameChangeMapArr);
            }
        }
        // The configured per-service delay (default 0 ms) runs outside the try, so a non-numeric
        // setting or an interrupt propagates to the caller before any request is sent.
        Thread.sleep(Long.parseLong(SearchGridUtil.getConfValue(serviceName + SearchGridUtil.delayBeforeRequestFullChange, "0")));
        try {
            List<String> requestFullChangeFailedChangeID = new ArrayList<String>();
            if(storeNameVsReqFullChgJSONArray.isEmpty() == false){
                Iterator storeNameIterator = storeNameVsReqFullChgJSONArray.keySet().iterator();
                while (storeNameIterator.hasNext()) {
                    String storeName = "" + storeNameIterator.next();
                    // The whole JSON array for one store is serialised and sent in one call;
                    // requestForFullChanges rethrows exceptions, and that ends this loop in the
                    // catch below.
                    boolean isRequestFullChangeSuccess = requestForFullChanges(serviceName, String.valueOf(storeNameVsReqFullChgJSONArray.get(storeName)), storeName);
                    LOGGER.log(Level.INFO, "Requesting FULL change for all failed Rows. serviceName = {0} reIndexIdArray = {1}", new Object[]{serviceName,String.valueOf(storeNameVsReqFullChgJSONArray.get(storeName))});
                    if ( ! isRequestFullChangeSuccess ) {
                        // Example: stores A with two rows and B with one; if B still fails after
                        // its retries, only B's CHANGE_ID is collected, all three rows are marked
                        // "true", and only B's row also gets FAILED_STATUS 10.
                        boolean isRetrySuccess = retryRequestFullChange(  serviceName,  String.valueOf(storeNameVsReqFullChgJSONArray.get(storeName)), storeName);
                        if ( !isRetrySuccess ) {
                            for (int i = 0; i < otherChgArr.size(); i++) {
                                HashMap changeValMap = (HashMap) otherChgArr.get(i);
                                // The whole group is scanned again to find the rows of the failed
                                // store, because the per-store arrays hold request objects, not
                                // CHANGE_IDs.
                                if(storeName.equals("" + changeValMap.get(storeNameKey))) {
                                    requestFullChangeFailedChangeID.add(""+changeValMap.get("CHANGE_ID"));
                                }
                            }
                        }
                    }
                }
            }
            // Every row in the group is marked processed whether or not its request succeeded; a
            // failed request is recorded only through FAILED_STATUS in the next step.
            UpdateQuery updateQuery = updateQueryForBulkChanges( otherChgArr, failedRowsTableName, "true" );
            if ( updateQuery != null ) {
                persistence.update( updateQuery );
            }
            if(requestFullChangeFailedChangeID!= null && !requestFullChangeFailedChangeID.isEmpty()) {
                UpdateQuery failedReasonUpdateQuery=getFailedReasonQueryForRequestFullChangeFailed(failedRowsTableName,requestFullChangeFailedChangeID);
                if(failedReasonUpdateQuery!= null) {
                    persistence.update(failedReasonUpdateQuery);
                }
            }
        }
        catch ( Exception e ) {
            LOGGER.log( Level.SEVERE,"Exception happened while requesting for FULL CHANGE for process Failed Rows for service :: {0} ex :: {1} {2}", new Object[]{ serviceName, e.getMessage(), e });
        }
    }


    /**
     * Calls requestForFullChanges again up to request-full-change-max-retries times (default 3),
     * sleeping sleep-time-for-request-full-change-retry ms (default 1000) before each attempt.
     * Example: with the defaults and three failures, it waits about 3 seconds over three calls and
     * returns false, so one store gets four attempts counting the first one in
     * handleAllOtherChanges. A limit of 0 or less returns false without calling; exceptions
     * propagate.
     */
    public boolean retryRequestFullChange(String serviceName, String docInfoStr, String storeName  )throws Exception{
        int requestFullChangeMaxRetries = Integer.parseInt( SearchGridUtil.getConfValue("request-full-change-max-retries", "3") );
        int retryCount = 0;
        boolean isRequestFullChangeSuccessful = false;
        while(retryCount < requestFullChangeMaxRetries){
            Thread.sleep(Long.parseLong(SearchGridUtil.getConfValue("sleep-time-for-request-full-change-retry", "1000")));
            retryCount++;
            isRequestFullChangeSuccessful = requestForFullChanges(serviceName, docInfoStr, storeName);
            if ( isRequestFullChangeSuccessful ) {
                break;
            }
        }
        return isRequestFullChangeSuccessful;
    }

    /**
     *  Adds delete changes for the given rows: meta-only stores go to the IO table,
     *  all others go to the change collection table.
     *
     *   @param serviceName Service for which delete changes are added
     *   @param storeNameKey
     *   @param delChangeRows Failed rows for which delete changes are added
     *   @param resourceIdKey
     *   @return ArrayList All the given failed rows
     *   @throws Exception
     */
    private ArrayList addDeleteChangesToDB( String serviceName, String storeNameKey, ArrayList delChangeRows, String resourceIdKey) throws Exception
    {

    	 HashMap<String, JSONArray> metaOnlyStoreNameVsChangeMapObj = new HashMap<String, JSONArray>();
		 ArrayList parsingInvolvedChangesArr = new ArrayList();

        Iterator delIter = delChangeRows.iterator();
        ArrayList delChgArr = new ArrayList();
        while (delIter.hasNext()) {
            HashMap changeMap = (HashMap) delIter.next();
            // The returned list holds every input map in input order whichever branch it takes,
            // which is what lets handleDeleteChanges build its delete query from the full group.
            delChgArr.add(changeMap);
            String storeName = "" + changeMap.get(storeNameKey);

            // Stores that are not meta-only go through insertChangesToDB into the change
            // collection table; meta-only stores are gathered per store as small JSON objects for
            // the IO table.
            if( !SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName) )
			{
				parsingInvolvedChangesArr.add(changeMap);
			}
			else
			{
				// Each IO-table entry carries only ZSOID (the store name), the resource id under
				// its configured key, and MODULE_ID, each stored as a string so a missing value
				// becomes "null".
				JSONObject changeMapObj = new JSONObject();
				changeMapObj.put("ZSOID", storeName);
				changeMapObj.put(resourceIdKey, ""+changeMap.get(resourceIdKey));
                                changeMapObj.put("MODULE_ID", ""+changeMap.get("MODULE_ID"));

				if(metaOnlyStoreNameVsChangeMapObj.containsKey(storeName))
				{
					metaOnlyStoreNameVsChangeMapObj.get(storeName).put(changeMapObj);
				}
				else
				{
					JSONArray changeMapArr = new JSONArray();
					changeMapArr.put(changeMapObj);
					metaOnlyStoreNameVsChangeMapObj.put(storeName, changeMapArr);
				}

			}
        }

		// Insert Meta-Only Business Logic
		if(!metaOnlyStoreNameVsChangeMapObj.isEmpty())
		{
			// Insert Business Logic
			SearchGridUtil.addChangeToIOTable(metaOnlyStoreNameVsChangeMapObj, serviceName, 2);
		}

		// Insert Parsing-Involved Business Logic
		if(!parsingInvolvedChangesArr.isEmpty())
		{
			// The change collection table is resolved once for the service, and every row is
			// inserted with change type "3"; insertChangesToDB still looks up a persistence for
			// each row's own store.
			String chgCollTblName = SearchGridUtil.getChgCollTblName(serviceName);
			insertChangesToDB(serviceName, storeNameKey, parsingInvolvedChangesArr, chgCollTblName, "3");
		}
        return delChgArr;
    }

    /**
     * Copies every column name reported by the row, null values included, into a new map; a row
     * with no columns gives an empty map.
     */
    protected HashMap getColumnObj( Row row ) throws Exception{
        List colList = row.getColumns();
        HashMap valueMap = new HashMap();
        if (!colList.isEmpty()) {
            for (int i = 0; i < colList.size(); i++) {
                String colName = ((String) colList.get(i));
                Object value = row.get(colName);
                valueMap.put(colName, value);
            }
        }
        return valueMap;
    }

    /**
     * Asks the service to resend one document described by pkColJson, with no store name, and on
     * HTTP 200 marks its failed-table rows processed. The fields needed for the full change are
     * mapped back from their service-side names to failed-table columns before the update. Returns
     * false on any other response code and leaves the table unchanged.
     */
    @Override
    public boolean requestFullChange(String serviceName, JSONObject pkColJson) throws Exception{

        JSONArray reqFullChgJSONArr = new JSONArray();
        reqFullChgJSONArr.put(pkColJson);
        boolean isRequestFullChangeSuccess = requestForFullChanges(serviceName, reqFullChgJSONArr.toString(),null);
        if ( isRequestFullChangeSuccess ) {

            JSONObject failedRowsJson = new JSONObject();
            // Each key of this configuration is a failed-table column and each value the field
            // name used in pkColJson, the reverse of getIndexValueChange; for example {COL_A ->
            // fieldA} turns {"fieldA":"7"} into {"COL_A":"7"}.
            HashMap pkColMap = IndexConfigManager.getPairValuedIndexConfiguration( serviceName, SearchGridConstants.fieldsNeededForRequestForFullChange );
            for ( Object key  : pkColMap.keySet() ) {
                String value = (String) pkColMap.get( key );
                // getString throws when a configured field is missing from pkColJson, and by then
                // the remote request has already succeeded.
                failedRowsJson.put( (String) key , pkColJson.getString(value) );
            }
            updateProcessStatusInFailedRows( serviceName, failedRowsJson, "true" );
            return true;
        }
        return false;
    }

    /**
     * To send request to services for full changes of failed rows,
     * we will call service rest apis and pass all of reference of changes
     * which needs to be sent.
     *
     * @param serviceName Service name for what we need to send full changes
     * @param docInfoStr Docinfo which we get from a particular service( PK and PRIMARY KEY )
     * @return true if request is successful else false
     * @throws Exception
     */
    public boolean requestForFullChanges(String serviceName, String docInfoStr, String storeName) throws Exception {
        HashMap<String,String> paramMap = new HashMap<String,String>();
        // The document list is URL-encoded with SearchGridUtil.ENCONDING before being passed as
        // the document_list parameter.
        paramMap.put("document_list", URLEncoder.encode(docInfoStr, SearchGridUtil.ENCONDING));
        // service_name is added only when the per-service include-service-name setting is "true"
        // (default "false").
        if ( Boolean.parseBoolean( SearchGridUtil.getConfValue( serviceName + "-" +  SearchGridConstants.includeServicNameInAgentParams , "false" )) ) {
            paramMap.put( "service_name" , serviceName );
        }
        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            // storeName may be null, as in requestFullChange, and is passed on to
            // doOperationInService unchanged.
            HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, "send_doc_details_new", paramMap, storeName);
            int responseCode = httpResponseHolder.getResponseCode();
            // Only status 200 counts as success; any other code is logged at FINER and returns
            // false, which makes handleAllOtherChanges retry.
            if(responseCode == 200){
                LOGGER.log(Level.FINER, " send change operation successful");
                return true;
            } else {
                LOGGER.log(Level.FINER, "Exception thrown while getting the response && response code is {0}", new Object[]{responseCode});
                return false;
            }

        } catch (Exception e){
            LOGGER.log(Level.SEVERE, " Exception happened while requesting for FULL CHANGE for process Failed Rows for service " + serviceName, e);
            // The exception is logged and rethrown, so each caller's own catch decides how far the
            // failure reaches.
            throw e;
        }
    }



    /**
     * Insert the changes to db with matching values.
     *
     * @param jsonArr ArrayList of changes with their fields/values
     * @param tableName Table in which we need to insert the changes
     * @param changeType Change Type of the change
     * @throws Exception
     */
    protected void insertChangesToDB(String serviceName, String storeNameKey, ArrayList jsonArr, String tableName, String changeType) throws Exception{
        // Each change map becomes one row that is stored by its own add call, so a failure partway
        // through leaves the earlier rows already stored.
        for (int i = 0; i < jsonArr.size(); i++) {

            HashMap changeValMap = (HashMap) jsonArr.get(i);
            String storeName = "" + changeValMap .get(storeNameKey);

        // A new Row is built for every change, and every column the table defines is filled by the
        // switch below.
        Row changeColRow = new Row(tableName);
        List colList = changeColRow.getColumns();
            // The persistence is looked up with the insert scope for this row's store name, so
            // rows of different stores in one call can go to different scopes.
            Persistence persistenceNT = (Persistence) BeanUtil.lookup( "ZSPurePersistenceLite-NT", ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName) );
            DataObject chgDataObj = persistenceNT.constructDataObject();

        for (int j = 0; j < colList.size(); j++) {
            String colName = "" + colList.get(j);
            switch (colName) {
                case "FAIL_PROCESSED":
                    // Inserted changes are stored with FAIL_PROCESSED set to the int form of
                    // "true" from CommonUtils.getIntForBoolean.
                    changeColRow.set("FAIL_PROCESSED", CommonUtils.getIntForBoolean("true"));
                    break;

                case "DOCS_CHANGE_TYPE":
                    changeColRow.set(colName, 9);
                    break;
                case "DELETED":
                    changeColRow.set("DELETED",1);
                    break;

                case "CHANGE_TYPE":
                    changeColRow.set(colName, changeType);
                    break;
                case "DOC_CHANGE":
                    changeColRow.set("DOC_CHANGE",0);
                    break;
                case "RECEIVED_TIME":
                    changeColRow.set("RECEIVED_TIME",System.currentTimeMillis());
                    break;
                case "CHANGE_DATA":
                    // Only delta services inserting change type "12" store compressed CHANGE_DATA:
                    // the map's JSON is compressed and written as a SerialBlob, or as a stream
                    // when enable-serial-blob-for-change-data-in-db is "false".
                    if(SearchGridUtil.isDeltaService(serviceName) && changeType.equals("12"))
                       {
                            JSONObject changeData = (JSONObject) changeValMap.get("CHANGE_DATA");

                            // When the map holds no CHANGE_DATA object, the column is left unset.
                            if(changeData != null)
                            {
                                    CompressorClient compressorClient = ZSComponent.getCompressorClient();
                                    byte[] compressedIndexObj = compressorClient.compress(changeData.toString());

                                    boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
                                    if(isBlob)
                                    {
                                       SerialBlob blob = new SerialBlob(compressedIndexObj);
                                       changeColRow.set("CHANGE_DATA", blob);
                                    }
                                    else
                                    {
                                        ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
                                        changeColRow.set("CHANGE_DATA", inputStream);
                                    }
                            }
                            // The break sits inside the if, so for any other service or change
                            // type this case falls through to default and copies CHANGE_DATA from
                            // the map unchanged; calls from addDeleteChangesToDB with "3" always
                            // take that path.
                            break;
                       }

                default:
                    // Every column not named above, including CHANGE_ID and the key columns, is
                    // copied from the failed row's map; a column absent from the map gets null.
                    changeColRow.set(colName, changeValMap.get(colName));
            }
        }
            chgDataObj.addRow(changeColRow);
            if (chgDataObj != null) {
                persistenceNT.add(chgDataObj);
            }
        }
    }

    /**
     * Builds the query that sets FAIL_PROCESSED for the given failed rows.
     *
     * @param jsonArr ArrayList of changes with their fields/values
     * @param tableName table name of the service on which we are processing failed rows.
     * @param columnValue Value to be set for the "FAIL_PROCESSED" column
     * @return UpdateQuery, or null if there are no changes
     * @throws Exception
     */
    protected UpdateQuery updateQueryForBulkChanges( ArrayList jsonArr, String tableName, String columnValue ) throws Exception{
       // An empty list returns null, and callers check for null before running the update.
       if(jsonArr.size() != 0){
        List changeIdList = new ArrayList();
        StringBuilder whereCriBuilder = new StringBuilder();
        boolean firstTime = true;
        for (int i = 0; i < jsonArr.size(); i++) {
            HashMap changeValMap = (HashMap) jsonArr.get(i);
            // The CHANGE_IDs are collected in list order and become the value array of the
            // criteria below.
            changeIdList.add(changeValMap.get("CHANGE_ID"));
            whereCriBuilder.append("CHANGE_ID").append("=").append(changeValMap.get("CHANGE_ID"));
        }

        UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
        // columnValue is passed through as given; handleAllOtherChanges passes the string "true".
        updateQuery.setUpdateColumn("FAIL_PROCESSED", columnValue);
        Criteria updateCriteria = new Criteria(new Column(tableName, "CHANGE_ID"), changeIdList.toArray(), 8);
        updateQuery.setCriteria( updateCriteria );
        
        return updateQuery;
       }
       else{
           return null;
       }
    }

    /**
     * Builds an update that sets FAILED_STATUS to 10 on the given CHANGE_IDs; a null or empty list
     * returns null and the caller skips the update.
     */
    protected UpdateQuery getFailedReasonQueryForRequestFullChangeFailed ( String tableName, List<String> requestFullChangeFailedChangeID) {
        if(requestFullChangeFailedChangeID!= null && !requestFullChangeFailedChangeID.isEmpty()) {
            UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
            updateQuery.setUpdateColumn("FAILED_STATUS", 10);
            Criteria updateCriteria = new Criteria(new Column(tableName, "CHANGE_ID"), requestFullChangeFailedChangeID.toArray(), 8);
            updateQuery.setCriteria( updateCriteria );

            return updateQuery;
        }
        else{
            return null;
        }
    }

    /**
     * Builds the fields needed to request a full change, keyed by their names in the service.
     *
     * @param serviceName Service from with we get changes
     * @param valueMap Column values of a failed row
     * @return JSONObject with the fields needed for the full change request
     * @throws Exception
     */
    private JSONObject getIndexValueChange(String serviceName, HashMap valueMap) throws Exception {
        JSONObject fieldsObject = new JSONObject();
        try {

            // The configuration maps each failed-table column to the field name the service
            // expects; example: {COL_A -> fieldA} with a row holding COL_A=42 gives
            // {"fieldA":"42"}.
            HashMap neededFields = IndexConfigManager.getPairValuedIndexConfiguration(serviceName, SearchGridConstants.fieldsNeededForRequestForFullChange);
            Iterator fieldsIterator = neededFields.keySet().iterator();
            while (fieldsIterator.hasNext()) {
                String fieldName = "" + fieldsIterator.next();
                String fieldNameInService = "" + neededFields.get(fieldName);
                // Values are converted to strings, so a column missing from the row map is sent as
                // the text "null".
                String fieldValue = "" + valueMap.get(fieldName);
                fieldsObject.put(fieldNameInService, fieldValue);
            }
            
        } catch (Exception e){
            LOGGER.log( Level.SEVERE, "Exception while requesting for FULL Change. ",e );
        }
        return fieldsObject;
    }

    /**
     * Builds DeleteQuery to delete documents in failedrows table for inexing.
     *
     * @param newChangeFormat Whether the change type is read from CHANGE_TYPE instead of DELETED
     * @param failedRowTableName Table Name of the service for processing Failed Rows.
     * @param bulkArr ArrayList which contains Change Object for all rows which are
     * Failed in indexing.
     * @return DeleteQuery DeleteQuery for deleting the deleted changes, or null if there are none
     */
    public static DeleteQuery deleteQueryForFailedRows(boolean newChangeFormat, String failedRowTableName, ArrayList bulkArr) throws Exception {

        // Collects the CHANGE_ID of each map judged a deletion and returns a delete query over
        // those ids, or null when there are none. Example: under the new format, maps with
        // CHANGE_TYPE 3 and 5 give a query for the first id only.
        List deleteChangeIdList = new ArrayList();
        int bulkArrLen  = bulkArr.size();
        for (int i = 0; i < bulkArrLen ; i++) { // No I18N

            HashMap map = (HashMap) bulkArr.get(i);

            boolean deleted = false;
            if(newChangeFormat)
            {
                // A map without CHANGE_TYPE yields "null", which parseInt rejects; the
                // NumberFormatException stops the whole method.
                int changeType = Integer.parseInt(""+map.get("CHANGE_TYPE"));
                if( changeType == 3 )
                {
                    deleted = true;
                }
            }

            else
            {
                // Boolean.parseBoolean accepts only the text "true" in any case, so a DELETED
                // value of Boolean.TRUE or "TRUE" counts, while 1 or null does not.
                deleted = Boolean.parseBoolean( "" + map.get("DELETED") );
            }

            if ( deleted ) {
                deleteChangeIdList.add( map.get( "CHANGE_ID" ) );
            }
        }

        if ( ! deleteChangeIdList.isEmpty() ) {
            DeleteQuery deleteQuery = new DeleteQueryImpl( failedRowTableName );
            deleteQuery.setCriteria(new Criteria(new Column( failedRowTableName , "CHANGE_ID" ), deleteChangeIdList.toArray(), 8));
            return deleteQuery;
        }
        else{
            return null;
        }
    }

    /**
     * Gets the Column type value based on the type of
     * the object passes as arguments.
     *
     * @param columnType Column Type of the object is passed
     * @param obj Value of the column
     * @return columnTypeValue String Value Returned
     * @throws Exception
     */
   private static String setColumnTypeValues(String columnType, Object obj)  throws Exception {
        // Formats a value for a hand-built criteria string: BOOLEAN becomes the int from
        // CommonUtils.getIntForBoolean, CHAR is wrapped in single quotes ("abc" becomes 'abc'),
        // and any other type uses its plain string form. Only the BOOLEAN check trims the type
        // name, and a null type throws there.
        String colValue = "";
        if(columnType.trim().equals("BOOLEAN")){
            colValue = "" + CommonUtils.getIntForBoolean("" + obj);
        }else if("CHAR".equals(columnType)) {
            colValue = "'"+obj+"'";
        }else{
            colValue = "" + obj;
        }
        return colValue;
    }

    /**
     * Appends equality criteria for the given columns to the query builder.
     *
     * @param colArr String Column Array for the criteria
     * @param tableCriBuilder StringBuilder for query building
     * @param map HashMap for getting column values
     * @param filter flag to know whether "AND" is provided or not
     * @throws Exception
     */
    private static void applyCriteriaForTables(String[] colArr, StringBuilder tableCriBuilder, HashMap map, String filter, TableDefinition tabDef) throws Exception {
        // Appends "column = value" for each column in colArr that the map contains, with values
        // formatted by setColumnTypeValues.
        for(int i=0;i<colArr.length;i++){
            String columName = colArr[i];
            if(map.containsKey(columName)){
                // With a blank filter " AND " goes before every present column except index 0;
                // with "AND" it also goes before the first; any other filter adds no separator.
                // Example: colArr [A, B], blank filter, map holding only B gives " AND B = value".
                if((i!=0 && filter.trim().equals("")) || filter.trim().equals("AND")){
                    tableCriBuilder.append(" AND ");
                }
                tableCriBuilder.append(columName).append(" = ");
                tableCriBuilder.append(setColumnTypeValues(tabDef.getColumnType(columName),map.get(columName)));
            }
        }
    }


    /**
     * @param tableName for which noOfRows is to be found.
     * @param criteria  Criteria that needs to be applied to get results.
     * @return int Number of rows/instances for the table.
     * @throws Exception
     */
    @Override
    public int getNoOfRowsByCriteriaInSlave(String tableName, Criteria criteria) throws Exception {

        // Delegates to getRowCount, so errors yield 0 instead of an exception.
        return getRowCount(tableName,criteria);
    }

    /**
     * Counts rows of a table on a slave connection, with an optional criteria; a null criteria
     * counts the whole table.
     */
    private int getRowCount(String tableName, Criteria criteria) throws Exception {
        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        DataSet dataSet = null;
        int count = 0;
        try {
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            // The count column is aliased CHANGE_COUNT so the single result row can be read by
            // that name.
            Column col = new Column(null, "*").count();
            col.setColumnAlias("CHANGE_COUNT");
            selectQuery.addSelectColumn(col);
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }

            dataSet = api.executeQuery(selectQuery, con);
            // An aggregate count query returns one row, so next() is called once without checking
            // its result.
            dataSet.next();
            count = Integer.parseInt("" + dataSet.getValue("CHANGE_COUNT"));
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting row count for the table : " + tableName, e);
        }
        finally {
            // The dataset and the connection are closed separately, each in its own try, so a
            // failure closing one still closes the other.
            if (dataSet != null) {
                try {
                    dataSet.close();
                }  catch (Exception e) {
                    LOGGER.log(Level.WARNING,"exception while closing dataset",e);
                }
            }
            if (con != null) {
                try {
                    con.close();
                }  catch (Exception e) {
                    LOGGER.log(Level.WARNING,"exception while closing connection ",e);
                }
            }
        }


        return count;
    }

    /**
     * Returns a JSON object mapping each distinct FAIL_PROCESSED value, as a string, to its row
     * count, read through a slave connection. Errors while querying return null. The closes in
     * finally are not wrapped, so an exception while closing reaches the caller.
     */
    @Override
    public JSONObject getServiceFailedRowsCount(String serviceName) throws Exception {
        DataSet dataSet = null;
        Connection con = null;
        try
        {
            RelationalAPI api = RelationalAPI.getInstance();
            con = SearchGridUtil.getSlaveQueryConnection(api);
            ArrayList colList = new ArrayList();
            String failedTableName = SearchGridUtil.getFailedTblName(serviceName);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(failedTableName));
            Column col = new Column(failedTableName, "FAIL_PROCESSED");
            // The count is taken over FAIL_PROCESSED together with the GROUP BY below, giving one
            // count per distinct value.
            Column col1 = new Column(failedTableName, "FAIL_PROCESSED").count();
            colList.add(col);
            col1.setColumnAlias("CHANGE_COUNT");
            colList.add(col1);
            selectQuery.addSelectColumns(colList);

            List grpList=new ArrayList();
            grpList.add(new Column(failedTableName, "FAIL_PROCESSED"));
            GroupByClause gr=new GroupByClause(grpList);
            selectQuery.setGroupByClause(gr);
            dataSet = api.executeQuery(selectQuery, con);

            JSONObject temp = new JSONObject();
            while (dataSet.next())
            {
                Object failProcessed = dataSet.getValue("FAIL_PROCESSED");
                int failedRow_count = dataSet.getInt("CHANGE_COUNT");
                // Keys are built by string concatenation, so their text depends on the type the
                // driver returns for FAIL_PROCESSED.
                temp.put(""+failProcessed, failedRow_count);
            }
            return temp;
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING, "Exception while obtaining from "+serviceName+" failedrows  table", e);
        }
        finally
        {
           if(dataSet!=null)
           {
              dataSet.close() ;
           }
           if(con!=null)
           {
              con.close();
           }
        }
        return null;
    }

    @Override
    public int getFailedRowsMatchedRecordCount(String serviceName, String startTime, String endTime, String errorCode, String storename) throws Exception {
        // Both times go through AdminPageUtil.convertDateTimeToMillis, and the window is applied
        // to FAILED_TIME with comparator codes 5 and 7.
        long startMillis = AdminPageUtil.convertDateTimeToMillis(startTime);
        long endMillis = AdminPageUtil.convertDateTimeToMillis(endTime);
        String tableName = SearchGridUtil.getFailedTblName(serviceName);
        Criteria criteria = new Criteria(new Column(tableName, "FAILED_TIME"), startMillis, 5, false);
        criteria = criteria.and(new Column(tableName, "FAILED_TIME"), endMillis, 7, false);
        // A null or blank error code adds no filter; otherwise ERROR_CODE is matched against the
        // given string.
        if (errorCode != null && !(errorCode.trim().equals(""))) {
            criteria = criteria.and(new Column(tableName, "ERROR_CODE"), errorCode, 0, false);
        }
        // The store filter is skipped for connector services, even when a store name is given.
        if (storename != null && !(storename.trim().equals("")) && !IndexConfigManager.isConnector(serviceName)){
            criteria = criteria.and(new Column(tableName, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey)), storename, 0, false);
        }
        // Only rows with FAIL_PROCESSED true are counted, and the count runs through the slave
        // path.
        criteria = criteria.and(new Column(tableName, "FAIL_PROCESSED"), true, 0, false);
        return getNoOfRowsByCriteriaInSlave(tableName,criteria);
    }


    /**
     * It is called in Places to add to failed rows when changes failed in any point.
     *
     * @param serviceName Service getting indexed
     * @param storeName Store Name getting indexed
     * @param errorCode Error code of the failure
     * @param failedStage Stage in which the failure occurred
     * @param notifyId
     * @param valueMap   Value map of changes.
     * @throws Exception
     */
    @Override
    public void addToFailedRows(String serviceName, String storeName, int errorCode, int failedStage, long notifyId, HashMap valueMap) throws Exception {

        try{

        // These defaults apply when no earlier failed row exists or duplicate removal is off: the
        // new row gets RETRY_COUNT 1 and no FAIL_PROCESSED value is set here.
        int retrycount = 0;
        boolean failProcessed = false;
        boolean isFailedBefore1Day = false;
        // With the default "true", the newest-sorted earlier row with the same primary key is read
        // and deleted, and its retry count and state carry over to the new row.
        boolean isDeleteDuplicates = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-delete-duplicates-for-failedrows","true"));
        if(isDeleteDuplicates)
        {

            // The service name is turned into its category name only in this branch;
            // addFailedRowsForSingleIndexModelServices converts it again itself.
            serviceName = SearchGridUtil.getServiceCategoryName(serviceName);

            String failedRowsTblName = SearchGridUtil.getFailedTblName(serviceName);

            String[] pkCols = IndexConfigManager.getPKColumns(serviceName);

            Persistence persistence = (Persistence) BeanUtil.lookup( "ZSPurePersistenceLite-NT" , ServiceQueueUtil.getCommonScope(serviceName) );

            Criteria delFailedRowsCriteria = IndexUtil.applyPKColumnsCriteria( pkCols, valueMap, failedRowsTblName );

            SelectQuery selectQuery = new SelectQueryImpl( new Table( failedRowsTblName ) );
            selectQuery.setCriteria(delFailedRowsCriteria);
            selectQuery.addSelectColumn(new Column(failedRowsTblName, "CHANGE_ID"));
            selectQuery.addSelectColumn(new Column(failedRowsTblName, "RETRY_COUNT"));
            selectQuery.addSelectColumn(new Column(failedRowsTblName, "FAIL_PROCESSED"));
            selectQuery.addSelectColumn(new Column(failedRowsTblName, "FAILED_TIME"));
            // Only one earlier row is read, chosen by the sort that checkAndAppendSortColumn adds,
            // so other duplicates with the same key stay in the table.
            selectQuery.setRange( new Range( 1, 1 ) );

            SearchGridUtil.checkAndAppendSortColumn( selectQuery, failedRowsTblName );

            DataObject dataObject = persistence.get(selectQuery);
            if ( ! dataObject.isEmpty() ) {

                Row row = dataObject.getRow(failedRowsTblName);
                // These casts unbox the column values, so a null RETRY_COUNT, FAIL_PROCESSED or
                // FAILED_TIME throws; the outer catch logs it and no new row is inserted.
                retrycount = (int) row.get("RETRY_COUNT");
                failProcessed = (boolean) row.get("FAIL_PROCESSED");
                long previousFailedTime = (long) row.get("FAILED_TIME");
                // 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int; an earlier failure at
                // least that old marks this one as failed before one day.
                long oneDayInMillis = 1000 * 60 * 60 * 24;
                if( previousFailedTime <= System.currentTimeMillis()-oneDayInMillis ){
                    isFailedBefore1Day = true;
                }
                // The earlier row is deleted before the new one is built; if the insert below
                // fails, the failure is only logged and the deleted row is not restored.
                persistence.delete(row);
            }

        }
        try {

            long failedTime = System.currentTimeMillis();
            valueMap.put("FAILED_TIME", failedTime);

            valueMap.put("ERROR_CODE", "" + errorCode);
            // RETRY_COUNT becomes the previous count plus one, so the first failure stores 1.
            valueMap.put( "RETRY_COUNT" , retrycount + 1 );
            valueMap.put("FAILED_STAGE", failedStage);

            long noOfRetrysOfFailedRows = Long.parseLong(SearchGridUtil.getConfValue("no-of-retry-failed-changes", "3"));

            // Example: with the default limit of 3, an earlier row with RETRY_COUNT 3 that failed
            // within the last day keeps RETRY_COUNT 3, keeps its FAIL_PROCESSED value and gets
            // FAILED_STATUS 20; error code 57 takes this branch whatever the count.
            if ( ( ! isFailedBefore1Day && retrycount >= noOfRetrysOfFailedRows ) || errorCode == 57 )
            {
                valueMap.put("RETRY_COUNT", retrycount);
                valueMap.put("FAIL_PROCESSED", failProcessed);
                valueMap.put("FAILED_STATUS", 20);
                // The failed-index notification is sent only for a positive notifyId, as a
                // one-element list.
                if(notifyId > 0) {
                    List<Long> notifyIds = new ArrayList<Long>();
                    notifyIds.add(notifyId);
                    IndexStatusNotifier indexStatusNotifier =  PluginProvider.getIndexStatusNotifier();
                    indexStatusNotifier.produceIndexNotifyId(serviceName, storeName, notifyIds, SearchDFSConstants.IndexStatus.FAILED);
                }
            }


            // This runs after the block above, so an old earlier failure always resets RETRY_COUNT
            // to 1 and sets FAILED_STATUS 30, even for error code 57.
            if ( isFailedBefore1Day ) {
                valueMap.put( "RETRY_COUNT" , 1 );
                valueMap.put( "FAILED_STATUS" , 30 ); // No I18N
            }

            // The document id is read only for the log message, using the service's unique id
            // column.
            String documentId = "" + valueMap.get( IndexConfigManager.getIndexHelperConfig( serviceName, SearchGridConstants.uniqueLuceneId ) );

            LOGGER.log(Level.SEVERE, " in addToFailedRows , changes failed for service : {0} storeName : {1} pkid : {2} . Error Code : {3} failedStage : {4}", new Object[]{serviceName, storeName, documentId, errorCode, failedStage});

            // valueMap is changed in place before this call and is changed again inside it, which
            // adds CHANGE_ID.
            addFailedRowsForSingleIndexModelServices(serviceName, storeName, valueMap);
        }
        catch (Exception ex){
            LOGGER.log(Level.SEVERE, " Exception while inserting into failedrows table , valueMap is " + SearchGridUtil.getLogMessageString(serviceName,valueMap,IndexUtil.isAllLogValuesNeeded) + "service is " + serviceName, ex);
        }

        }
        catch(Exception exp){
            LOGGER.log(Level.SEVERE, " Exception while deleting Duplicates for DFS in failedrows table , valueMap is " + SearchGridUtil.getLogMessageString(serviceName,valueMap,IndexUtil.isAllLogValuesNeeded) + "service is " + serviceName, exp);
        }

    }


    /**
     * Inserts the failed row, and when configured its change-data row, in a single add call so
     * both go in together through the service's common-scope persistence.
     */
    private static void addFailedRowsForSingleIndexModelServices(String serviceName, String storeName, HashMap valueMap) throws Exception {
        serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
        Persistence persistence = (Persistence) BeanUtil.lookup( "ZSPurePersistenceLite-NT" , ServiceQueueUtil.getCommonScope(serviceName) );
        DataObject dataObject = new WritableDataObject();
        String failedRowsTableName = SearchGridUtil.getFailedTblName( serviceName );
        // A fresh CHANGE_ID from IndexUtil.getChangeId replaces any CHANGE_ID already in the map,
        // and both rows use it.
        long changeId = IndexUtil.getChangeId( failedRowsTableName );
        valueMap.put( "CHANGE_ID" , changeId );
        Row failedTblRow = IndexUtil.addValuestoTable( failedRowsTableName, valueMap );
        dataObject.addRow( failedTblRow );

        boolean isChangeDataRequiredInFailedRows = Boolean.parseBoolean( SearchGridUtil.getConfValue( SearchGridUtil.isChangeDataRequiredInFailedRows , "false" ) );

        // The change-data row is added only for services that are not docs-change services, and
        // only when the change-data-required setting is "true" (default "false").
        if ( !SearchGridUtil.isDocsChangeObjectImplServices( serviceName )) {
            if( isChangeDataRequiredInFailedRows ) {
                String failedRowsChangeDataTableName = SearchGridUtil.getFailedRowsChangeDataTableName( serviceName );
                Row failedChgDataTblrow = IndexUtil.addValuestoTable( failedRowsChangeDataTableName, valueMap );
                dataObject.addRow( failedChgDataTblrow );
            }
        }
        persistence.add( dataObject );
    }

    /**
     * Asks every indexing-enabled service, except connectors and those with failed-row processing
     * off, to run its process_failed_rows operation.
     */
    @Override
    public void fetchFailedRowsFromServices() throws Exception
    {
        List servicesList = SearchGridUtil.getIndexingEnabledServices();
        for( int i=0 ; i < servicesList.size() ; i++ ){
            String serviceName = (String) servicesList.get(i);
            if (IndexConfigManager.processFailedRowsEnabled(serviceName) && !IndexConfigManager.isConnector(serviceName)) {
                fetchFailedRowsFromServices(serviceName);
            }
        }
    }

    /**
     * Starts a remote process_failed_rows operation on one service; results are only logged, and
     * exceptions are caught here despite the throws clause.
     */
    @Override
    public void fetchFailedRowsFromServices( String serviceName ) throws Exception {

        try {
            // With the default empty setting, splitting "" gives a list holding one empty string,
            // so no real service name matches.
            List<String> blackListedServiceForFailedRows =  Arrays.asList(SearchGridUtil.getConfValue("blacklisted-services-for-failed-rows", "").split(","));
            if(blackListedServiceForFailedRows.contains(serviceName)){
                return;
            }
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");

            HashMap<String, String> paramMap = new HashMap<String, String>();
            // The service parameter is sent only when the per-service include-service-name setting
            // is "true".
            if ( Boolean.parseBoolean( SearchGridUtil.getConfValue( serviceName + "-" +  SearchGridConstants.includeServicNameInAgentParams , "false" ) ) ) {
                paramMap.put( "service" , serviceName );
            }

            // A limit is sent only when the per-service setting is positive; the default -1 sends
            // none.
            int limit = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-process-failed-rows-limit", "-1"));
            if (limit > 0) {
                paramMap.put("limit", limit + "");
            }
            HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, "process_failed_rows", paramMap);
            int responseCode = httpResponseHolder.getResponseCode();
            if (responseCode == 200) {
                LOGGER.log( Level.FINER, " process failed rows operation successful for service {0}", serviceName );
            } else {
                LOGGER.log(Level.SEVERE, "unexpected error while processing failed rows for serviceName {0} , operation :  process_failed_rows  response code is {1}", new Object[]{serviceName, responseCode});
            }
        }
        catch ( Exception e ) {
            LOGGER.log(Level.SEVERE, "Exception while processing failed rows for serviceName " + serviceName + " , operation :  process_failed_rows  \n", e);
        }
    }

    /**
     * Asks each indexing-enabled service whose work graph event properties turn on failed event
     * rows to resend them.
     */
    @Override
    public void fetchFailedEventRowsFromServices() throws Exception
    {
        List servicesList = SearchGridUtil.getIndexingEnabledServices();
        for( int i=0 ; i < servicesList.size() ; i++ ){
            String serviceName = (String) servicesList.get(i);
            boolean isProcessFailedEventRows = Boolean.parseBoolean(  IndexConfigManager.getWorkGraphEventProperties(serviceName, SearchGridConstants.isProcessFailedEventRows ) );
            if( isProcessFailedEventRows ) {
                fetchFailedEventRowsFromServices(serviceName);
            }
        }
    }

    /**
     * Same loop as for event rows, gated by the separate failed-entity-event-rows property.
     */
    @Override
    public void fetchFailedEntityEventRowsFromServices() throws Exception
    {
        List servicesList = SearchGridUtil.getIndexingEnabledServices();
        for( int i=0 ; i < servicesList.size() ; i++ ){
            String serviceName = (String) servicesList.get(i);
            boolean isProcessFailedEntityEventRows = Boolean.parseBoolean(  IndexConfigManager.getWorkGraphEventProperties(serviceName, SearchGridConstants.isProcessFailedEntityEventRows ) );
            if( isProcessFailedEntityEventRows ) {
                fetchFailedEntityEventRowsFromServices(serviceName);
            }
        }
    }

    /**
     * Sends send_failed_event_rows to one service; here the service parameter is always included,
     * and every outcome is only logged.
     */
    @Override
    public void fetchFailedEventRowsFromServices( String serviceName )  {

        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");

            HashMap<String, String> paramMap = new HashMap<String, String>();

            paramMap.put( "service" , serviceName );

            HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, "send_failed_event_rows", paramMap);
            int responseCode = httpResponseHolder.getResponseCode();
            if (responseCode == 200) {
                LOGGER.log( Level.FINER, " process failed event rows operation successful for service {0}", serviceName );
            } else {
                LOGGER.log(Level.SEVERE, "unexpected error while processing failed rows for serviceName {0} , operation :  send_failed_event_rows  response code is {1}", new Object[]{serviceName, responseCode});
            }
        }
        catch ( Exception e ) {
            LOGGER.log(Level.SEVERE, "Exception while processing failed rows for serviceName " + serviceName + " , operation :  send_failed_event_rows  \n", e);
        }
    }

    /**
     * Sends send_failed_entity_event_rows to one service, always with the service parameter;
     * errors and non-200 codes are only logged.
     */
    @Override
    public void fetchFailedEntityEventRowsFromServices( String serviceName )  {

        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");

            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put( "service" , serviceName );

            HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, "send_failed_entity_event_rows", paramMap);
            int responseCode = httpResponseHolder.getResponseCode();
            if (responseCode == 200) {
                LOGGER.log( Level.FINER, " process failed entity event rows operation successful for service {0}", serviceName );
            } else {
                LOGGER.log(Level.SEVERE, "unexpected error while processing failed rows for serviceName {0} , operation :  send_failed_entity_event_rows  response code is {1}", new Object[]{serviceName, responseCode});
            }
        }
        catch ( Exception e ) {
            LOGGER.log(Level.SEVERE, "Exception while processing failed rows for serviceName " + serviceName + " , operation :  send_failed_entity_event_rows  \n", e);
        }
    }

    /**
     * Runs the local failed-rows pass for every indexing-enabled service; processAllFailedRows
     * catches its own errors, so one failing service does not stop the rest.
     */
    @Override
    public void processFailedRows() throws Exception {

        List servicesList = SearchGridUtil.getIndexingEnabledServices();
        for( int i=0 ; i < servicesList.size() ; i++ ){
            this.processAllFailedRows((String) servicesList.get(i));
        }
    }

    /**
     * Runs up to no-of-failed-rows-fetches batches for a service when both the index configuration
     * and the per-service setting allow it.
     */
    @Override
    public void processAllFailedRows( String serviceName ) throws Exception {
        try
        {
            boolean failedRowsProcessingEnabled=Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+SearchGridUtil.failedRowsProcessingEnabled, "true"));
            if(!IndexConfigManager.processFailedRowsEnabled(serviceName) || !failedRowsProcessingEnabled ){
                return;
            }

            int numberOfFailedRowFetches = Integer.parseInt(SearchGridUtil.getConfValue("no-of-failed-rows-fetches", "1"));
            // Example: the defaults of one fetch and 250 rows handle at most 250 rows per call;
            // four fetches would handle up to 1000, stopping at the first empty fetch.
            int noOfFailedRowsToProcessPerFetch = Integer.parseInt( SearchGridUtil.getConfValue("no-of-failed-rows-to-process-per-fetch", "250") );

            for (int i = 0; i < numberOfFailedRowFetches ; i++ ){
                boolean moreFailuresAvailable = processFailedRows(serviceName, noOfFailedRowsToProcessPerFetch);
                if ( ! moreFailuresAvailable ) {
                    return;
                }
            }
        }
        catch ( Exception e )
        {
            LOGGER.log(Level.SEVERE, "Exception while processing failed rows for service " + serviceName, e);
        }
    }

    /**
     * Triggers send_all_failed_rows on each indexing-enabled service with failed-row processing
     * on; the per-service method decides which of them to skip.
     */
    @Override
    public void fetchAllFailedRowsFromServices() throws Exception
    {
        List servicesList = SearchGridUtil.getIndexingEnabledServices();
        for( int i=0 ; i < servicesList.size() ; i++ ){
            String serviceName = (String) servicesList.get(i);
            if (IndexConfigManager.processFailedRowsEnabled(serviceName)) {
                this.fetchAllFailedRowsFromServices(serviceName);
            }
        }
    }

    @Override
    public void fetchAllFailedRowsFromServices( String serviceName) throws Exception
    {
        // Services in ZFS mode and connector services are skipped before any remote call.
        if(SearchGridUtil.isZFSModeEnabled(serviceName) || IndexConfigManager.isConnector(serviceName)) {
            return;
        }
        try
        {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup( "SGMgmtBean", "searchdb" );
            int limit = Integer.parseInt( SearchGridUtil.getConfValue( serviceName + "-process-failed-rows-limit","-1" ) );
            HashMap<String, String> paramMap = new HashMap<String, String>();

            if ( limit > 0 )
            {
                paramMap.put( "limit", limit + "" );
            }
            // Unlike process_failed_rows, this call never adds a service parameter, only the
            // optional positive limit.
            HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService( serviceName, "send_all_failed_rows", paramMap );
            int responseCode = httpResponseHolder.getResponseCode();
            if ( responseCode == 200 )
            {
                LOGGER.log( Level.FINER, " send all failed rows in services  operation successful" );
            }
            else
            {
                LOGGER.log( Level.SEVERE, "unexpected error while processing failed rows for serviceName {0} , operation : send_all_failed_rows  response code is {1}", new Object[]
                { serviceName, responseCode } );
            }
        }

        catch ( Exception e )
        {
            LOGGER.log( Level.SEVERE, "Exception while processing failed rows for serviceName " + serviceName + " , operation : send_all_failed_rows  \n", e );
        }

    }

    /**
     * Returns failed rows joined with their change data, matched on every key of pkColJsonObj. The
     * primary-key and configured columns are removed from each result, which also holds a
     * change_data value. Any error is logged and the rows gathered so far are returned, so an
     * empty array can also mean a failure.
     */
    @Override
    public JSONArray getFailedRowsChangeData(String serviceName, JSONObject pkColJsonObj) {

        JSONArray resArr = new JSONArray();
        try
        {
            Criteria criteria = null;
            Iterator iterObj = pkColJsonObj.keys();
            String failedRowsTblName = SearchGridUtil.getFailedTblName(serviceName);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(failedRowsTblName));
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", ServiceQueueUtil.getCommonScope(serviceName));

            // Each key of pkColJsonObj becomes a column criteria ANDed with the others; an empty
            // object leaves the criteria null.
            while (iterObj.hasNext()) {
                String key = (String) iterObj.next();
                Object value = pkColJsonObj.get( key );
                if(criteria==null){
                    criteria = new Criteria(new Column(failedRowsTblName,key),value,0);
                }
                else{
                    criteria=criteria.and(new Column(failedRowsTblName,key),value,0);
                }
            }
            // Configured columns and primary key columns are removed from the response
            ArrayList excludecolList= IndexConfigManager.getMultiValuedIndexConfiguration(serviceName,SearchGridConstants.excludeColumnsForFailedRows);
            addPKColToExcludeList(excludecolList,serviceName);
            String failedChangeDataTblName = SearchGridUtil.getFailedRowsChangeDataTableName(serviceName);
            selectQuery.addSelectColumn( new Column( failedRowsTblName, "*"));
            selectQuery.addSelectColumn( new Column( failedChangeDataTblName, "*"));
            // The two tables are joined on CHANGE_ID using join type 2.
            Criteria joinCriteria = new Criteria(new Column(failedRowsTblName, "CHANGE_ID"), new Column(failedChangeDataTblName, "CHANGE_ID"), 0);
            Join join = new Join(failedRowsTblName, failedChangeDataTblName, joinCriteria, 2);
            selectQuery.addJoin(join);
            selectQuery.setCriteria( criteria );

            DataObject dataObject = persistence.get( selectQuery );
            Iterator failedDataIter = dataObject.getRows( failedRowsTblName );
            Iterator changeDataIter = dataObject.getRows( failedChangeDataTblName );

            // Rows are paired by position, so the nth failed row is combined with the nth
            // change-data row, and the loop stops when either iterator runs out.
            while( failedDataIter.hasNext() && changeDataIter.hasNext() ){

                Row failedRowsData = (Row) failedDataIter.next();
                Row changeData = (Row) changeDataIter.next();
                JSONObject wholeObj= failedRowsData.getAsJSON();
                Object change_data = changeData.get("CHANGE_DATA");
                // change_data is added in lower case after the row's own keys, so an exclude entry
                // of CHANGE_DATA would remove it as well.
                wholeObj.put( "change_data" , change_data );
                JSONObject jsonObj = getFinalObject(wholeObj ,excludecolList);
                resArr.put( jsonObj );
            }
        }
        catch(Exception ex){
            LOGGER.log( Level.WARNING, "exception while getting change data information in 'getChangeData' method ", ex );
        }
        return resArr;
    }

    // Description : Method to add primary column of respective PRIMARY TABLE to EXCLUDE LIST
    // Parameters: List of colums names from PRIMARY TABLE, which has to be excluded from response and Service name
    // Returns: Updated List with PRIMARY COLUMNS included
    private ArrayList addPKColToExcludeList(ArrayList exlucdeList,String serviceName){
        // Adds the service's primary-key columns to the given list itself and returns that same
        // list; on error the list is returned without them.
        try
        {
        String[] pkCollStrArr= IndexConfigManager.getPKColumns(serviceName);
        exlucdeList.addAll(Arrays.asList(pkCollStrArr));
        }
        catch(Exception ex){
            LOGGER.log( Level.WARNING, "exception while adding pkcolumns to excludeList in 'addPKColToExcludeList' method ", ex);
        }
        return exlucdeList;
    }

    /**
     * Removes each excluded name, lower-cased, from the given object itself; example: an entry
     * COL_A removes the key "col_a", while a key spelled "COL_A" stays.
     */
    private JSONObject getFinalObject(JSONObject obj,ArrayList exlucdeList){
               Iterator col = exlucdeList.iterator();
               String column ="";
               while(col.hasNext()){
                  column = (String)col.next();
                  column = column.toLowerCase();
                  if(obj.has(column))
                      obj.remove(column);
               }
              return obj;
            }

    @Override
    public boolean retryFailedRows( String serviceName, JSONObject pkColJSONObj, String failedRowsParam ) {

        DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
        // failedRowsParam is trimmed and parsed as JSON; a blank or malformed value throws from
        // this constructor.
        JSONObject retryObj = new JSONObject( failedRowsParam.trim() );
        String storeName = getValue( pkColJSONObj, "STORE_NAME" );
        String errorTime = getValue( retryObj,"FAILED_TIME");
        String documentId = getValue( pkColJSONObj, "DOCUMENT_ID");
        // JSONObject.get throws when CHANGE_TYPE is absent, while the other fields read through
        // getValue come back as null.
        String changeType = ("" + retryObj.get("CHANGE_TYPE"));
        // FAILED_TIME is converted by DiagnosticsUtil only when present and not the text "null" or
        // empty.
        if ( errorTime != null && ! errorTime.equals("null") && ! errorTime.equals("") ) {
            errorTime = diagnosticsUtil.convertDateToTime(errorTime);
        }
        // Without a non-blank document id and store name, nothing is retried and false is
        // returned.
        if ( documentId != null && !( documentId.trim().equals("")) && storeName != null && !( storeName.trim().equals("")) ) {
            return diagnosticsUtil.retrySendDocDetailsForARecord(serviceName,storeName,documentId,errorTime,changeType);
        }
        return false;
    }

    /**
     * Returns null when the key is absent, so callers can tell a missing field apart from a
     * present one.
     */
    private String getValue( JSONObject pkColJSONObj, String key ) {
        String value = null;
        if( (pkColJSONObj).has(key) ) {
            value = (pkColJSONObj).getString( key );
        }
        return value;
    }

    /**
     * Sets FAIL_PROCESSED to false on matching processed rows in batches so they are picked up
     * again, and returns whether at least one batch ran. Each pass reads the CHANGE_ID at position
     * min(perBatchLimit, remaining) in FAILED_TIME order and updates the matching rows bounded by
     * that id with comparator 6. Updated rows no longer match FAIL_PROCESSED true, so each pass
     * sees only the rows still left.
     */
    @Override
    public boolean updateChangesInFailedRows(String serviceName, String storename, long startMillis, long endMillis, String errorCode, String delay, int perBatchLimit) throws Exception
    {
        LOGGER.log( Level.FINE, "Updating Failed Rows for service: {0} for error Code: {1}",new Object[]{serviceName,errorCode});
        String tableName = SearchGridUtil.getFailedTblName(serviceName);
        Criteria criteria = new Criteria(new Column(tableName, "FAILED_TIME"), startMillis, 5, false);
        criteria = criteria.and(new Column(tableName, "FAILED_TIME"), endMillis, 7, false);
        criteria = criteria.and(new Column(tableName, "FAIL_PROCESSED"), true, 0, false);
        if (errorCode != null && !(errorCode.trim().equals("")))
        {
            criteria = criteria.and(new Column(tableName, "ERROR_CODE"), errorCode, 0, false);
        }
        if (storename != null && !(storename.trim().equals("")))
        {
            criteria = criteria.and(new Column(tableName, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey)), storename, 0, false);
        }
        String colName = "CHANGE_ID";
        String sortColName = "FAILED_TIME";
        String criteriaColName = "CHANGE_ID";
        boolean isChangesMatched = false;
        try
        {
            // The total is counted once up front; after that the loop only decrements it and does
            // not count again.
            int totalRowCount = SearchGridUtil.getNoOfRowsByCriteria(tableName, criteria);
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            while (totalRowCount > 0)
            {
                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
                Column col = new Column(tableName, colName);
                selectQuery.addSelectColumn(col);
                selectQuery.setCriteria(criteria);
                selectQuery.addSortColumn(new SortColumn(new Column(tableName, sortColName), true));
                // Example: 250 rows with a batch limit of 100 read positions 100, 100, then 50 as
                // the remaining count goes 150, 50, then -1; the loop needs a positive
                // perBatchLimit for the count to shrink.
                int startIndex = totalRowCount > perBatchLimit ? perBatchLimit : totalRowCount;
                Range range = new Range(startIndex, 1);
                selectQuery.setRange(range);

                DataObject dataObject = persistence.get(selectQuery);
                // An empty result ends the loop early, for example when rows were changed since
                // the count was taken.
                if (dataObject.isEmpty())
                {
                    break;
                }
                Row row = dataObject.getRow(tableName);
                UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
                long changeId = (long) row.get(criteriaColName);
                // The update reuses the full filter and adds the CHANGE_ID bound from the fetched
                // row, so only rows still matching the filter are changed.
                Criteria updateCriteria = criteria.and(new Column(tableName, criteriaColName), changeId, 6, false);
                updateQuery.setCriteria(updateCriteria);
                updateQuery.setUpdateColumn("FAIL_PROCESSED", false);
                persistence.update(updateQuery);
                // The delay string is parsed on every pass; a non-numeric value throws and ends
                // the loop in the catch below, after at most one batch has run.
                Thread.sleep(Integer.parseInt(""+ delay));
                totalRowCount = totalRowCount > perBatchLimit ? totalRowCount - perBatchLimit : -1;
                isChangesMatched = true;
            }
         }
        catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception Occured while remove/updating the changes {0}", e);
            }
        return isChangesMatched;
    }

    /**
     * Counts CHANGE_IDs per ERROR_CODE under the given criteria on a slave connection; only
     * positive counts are kept, and an error returns whatever was gathered before it.
     */
    @Override
    public HashMap<String,Integer> getCountOfErrorCodesInFailedRows(String serviceName, String tableName,Criteria criteria) throws Exception{
        HashMap<String,Integer> errorCountMap = new HashMap<String,Integer>();
        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        DataSet dataSet = null;
        try{
          SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
          Column col = new Column(tableName, "CHANGE_ID").count();
          col.setColumnAlias("COUNT"); 
          selectQuery.addSelectColumn(col);
          selectQuery.addSelectColumn(new Column(tableName, "ERROR_CODE"));
          selectQuery.addGroupByColumn(new Column(tableName, "ERROR_CODE"));
          selectQuery.setCriteria(criteria);
          dataSet = api.executeQuery(selectQuery, con);
          while(dataSet.next()) {
              String errorCode = "" + dataSet.getValue("ERROR_CODE");
              int count = Integer.parseInt("" + dataSet.getValue("COUNT"));
              if(count>0){
                  errorCountMap.put(errorCode, count);
              }
          }
        }
        catch(Exception ex){
            LOGGER.log(Level.WARNING, "Exception while getting error code count from the table : " + tableName, ex);
        }
        finally{
            if (dataSet != null) {
                try {
                    dataSet.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing dataset ", ex);
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing connection ", ex);
                }
            }
        }
      return errorCountMap;
    }
    
    /**
     * Counts CHANGE_IDs per store, using the store-name key configured for the index rather than
     * the failed-table key, sorted on the count and limited by Range(0, limit). Codes with zero
     * rows are left out, and errors return a partial map.
     */
    @Override
    public HashMap<String,Integer> getCountOfFailedRowsAccounts(String serviceName, String tableName, Criteria criteria, int limit) throws Exception{
        HashMap<String,Integer> countMap = new HashMap<String,Integer>();
        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        DataSet dataSet = null;
        try{
          SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
          Column col = new Column(tableName, "CHANGE_ID").count();
          col.setColumnAlias("COUNT"); 
          String storeNameKey = IndexConfigManager.getIndexHelperConfig( serviceName, SearchGridConstants.storeNameKeyForIndex );
          selectQuery.addSelectColumn(col);
          selectQuery.addSelectColumn(new Column(tableName, storeNameKey));
          selectQuery.addGroupByColumn(new Column(tableName, storeNameKey));
          SortColumn sortColumn = new SortColumn( col, false );
          selectQuery.addSortColumn( sortColumn );
          selectQuery.setCriteria(criteria);
          selectQuery.setRange( new Range( 0, limit ) );
          dataSet = api.executeQuery(selectQuery, con);
          while(dataSet.next()) {
              // The store value is turned into a string, so a null store becomes the key "null".
              String userID = "" + dataSet.getValue(storeNameKey);
              int count = Integer.parseInt("" + dataSet.getValue("COUNT"));
              if(count>0){
                  countMap.put(userID, count);
              }
          }
        }
        catch(Exception ex){
            LOGGER.log(Level.WARNING, "Exception while getting row count and storeName for the table : " + tableName, ex);
        }
        finally{
            if (dataSet != null) {
                try {
                    dataSet.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing dataset ", ex);
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing connection ", ex);
                }
            }
        }
        return countMap;
    }

    /**
     * Sets FAIL_PROCESSED to processedState on failed-table rows matching every key of pkColJson,
     * compared as strings; an empty object leaves the criteria null. This update goes through
     * PurePersistenceLite in the searchdb scope, not the service's common scope.
     */
    public void updateProcessStatusInFailedRows(String serviceName, JSONObject pkColJson, String processedState) throws Exception {

        String failedTblName = SearchGridUtil.getFailedTblName(serviceName);
        Criteria criteria = null;
        for (String fieldName : pkColJson.keySet()) {
            if (criteria == null){
                criteria= new Criteria(new Column(failedTblName, fieldName), pkColJson.getString(fieldName), 0);
            }
            else {
                criteria= criteria.and( new Column(failedTblName, fieldName), pkColJson.getString(fieldName), 0);
            }
        }
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl(failedTblName);
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("FAIL_PROCESSED",processedState);
        persistence.update(updateQuery);
    }
}
