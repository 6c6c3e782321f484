/*
 * Reprocesses rows left unprocessed in a delta service's failed-rows table by rebuilding each
 * change from the parent service's search index. processFailedRows picks up to a configured number
 * of storenames that have unprocessed rows and hands each storename's lowest-CHANGE_ID rows to the
 * superclass. The superclass declares the handleAllOtherChanges hook that is overridden here. That
 * hook keys the rows by pkId in a FailedRowsStatus and searches the parent for them, retrying for
 * misses. Each hit becomes a DELETE_AND_ADD change carrying the indexed fields as CHANGE_DATA, and
 * each miss is sent on as a DELETE change. A new FailedRowsStatus is made for each call of
 * handleAllOtherChanges and is the only state its helper methods share.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * segregateAndHandleFailedRows, handleDeleteChanges, updateQueryForBulkChanges and
 * insertChangesToDB are not defined in this class; they come from the superclass and serve as its
 * read, delete and write steps.
 */
public class DeltaServiceFailedRowsMgmtBeanImpl extends FailedRowsMgmtBeanImpl implements FailedRowsMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(DeltaServiceFailedRowsMgmtBeanImpl.class.getName());

    @Override
    public boolean processFailedRows(String deltaServiceName, int noOfFailedRowsToProcessPerFetch) throws Exception {

        boolean moreFailuresAvailable = false;
        // Defaults to 10 storenames per fetch. The same value divides the row budget below, so it
        // must not be 0.
        int noOfStoreNamesToProcessPerFetch = Integer.parseInt(SearchGridUtil.getConfValue("delta-service-no-of-storenames-to-process-failed-rows-per-fetch", "10"));
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(deltaServiceName, SearchGridConstants.storeNameKey);
        String resourceIdKey = IndexConfigManager.getIndexHelperConfig(deltaServiceName, SearchGridConstants.uniqueLuceneId);

        String failedRowsTableName = SearchGridUtil.getFailedTblName(deltaServiceName);

        boolean fetchFromSlave = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-fetch-failed-rows-from-slave", "true"));

        // Reads go to the slave persistence unless the config says false. The FAIL_PROCESSED
        // update in handleAllOtherChanges does not use this choice; it goes through the pure-lite
        // lookup scoped to the delta service.
        Persistence persistence = fetchFromSlave ? (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT") : (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");

        SelectQueryImpl storeNameSelectQuery = new SelectQueryImpl(new Table(failedRowsTableName));
        storeNameSelectQuery.addSelectColumn(new Column(failedRowsTableName, "*"));
        storeNameSelectQuery.addSortColumn(new SortColumn(new Column(failedRowsTableName, "CHANGE_ID"), true));
        // Grouping by the storename column yields at most one row per storename, so the range
        // below caps how many distinct storenames one call takes up. Sorting by CHANGE_ID
        // ascending decides which storenames come first.
        storeNameSelectQuery.addGroupByColumn(new Column(failedRowsTableName, storeNameKey));

        Range range = new Range(1, noOfStoreNamesToProcessPerFetch);
        storeNameSelectQuery.setRange(range);

        //where FAIL_PROCESSED = false
        Criteria failProcess = new Criteria(new Column(failedRowsTableName, "FAIL_PROCESSED"), Boolean.valueOf(false), 0);
        storeNameSelectQuery.setCriteria(failProcess);
        DataObject storeNameDataObject = persistence.get(storeNameSelectQuery);

        Iterator rowsIter = storeNameDataObject.getRows(failedRowsTableName);
        ArrayList<String> storeNameToProcessList = new ArrayList<>();
        while (rowsIter.hasNext()) {
            Row row = (Row) rowsIter.next();
            storeNameToProcessList.add(String.valueOf(row.get(storeNameKey)));
            // Set as soon as any storename is found. The return value therefore says this fetch
            // found work, not that rows remain after it.
            moreFailuresAvailable = true;
        }

        //Equal distribution w.r.t number of failed rows to be processed for each storename
        int noOfFailedRowsToProcessPerStorename = noOfFailedRowsToProcessPerFetch / noOfStoreNamesToProcessPerFetch;
        // The per-storename budget above uses integer division by the configured storename count,
        // not by the number actually found. For example, 100 rows with 10 storenames gives 10 rows
        // each, even if only two storenames came back, and 5 rows with 10 storenames gives 0.
        for (String storeName : storeNameToProcessList) {

            SelectQueryImpl mainSelQuery = new SelectQueryImpl(new Table(failedRowsTableName));
            mainSelQuery.addSelectColumn(new Column(failedRowsTableName, "*"));

            Criteria mainCrit = new Criteria(new Column(failedRowsTableName, "FAIL_PROCESSED"), Boolean.valueOf(false), 0);
            // Limits the query to this storename's unprocessed rows. With the CHANGE_ID sort, the
            // lowest change ids are taken first, up to the per-storename budget.
            mainCrit = mainCrit.and(new Criteria(new Column(failedRowsTableName, storeNameKey), storeName, 0));

            mainSelQuery.setCriteria(mainCrit);

            mainSelQuery.addSortColumn(new SortColumn(new Column(failedRowsTableName, "CHANGE_ID"), true));

            Range mainRange = new Range(1, noOfFailedRowsToProcessPerStorename);
            mainSelQuery.setRange(mainRange);

            DataObject mainDataObj = persistence.get(mainSelQuery);

            LOGGER.log(Level.FINEST, "dataObject size is ::{0}", new Object[]{mainDataObj.size(failedRowsTableName)});

            // The rows go to the superclass, which declares the protected handleAllOtherChanges
            // hook overridden below.
            super.segregateAndHandleFailedRows(mainDataObj, deltaServiceName, storeNameKey, resourceIdKey, failedRowsTableName);
        }

        return moreFailuresAvailable;
    }

    /**
     * Not supported for delta service; only logs that it is not supported.
     *
     * @param serviceName
     */
    @Override
    public void fetchFailedRowsFromServices(String serviceName) throws Exception {
        // Has no effect besides a FINEST log line.
        LOGGER.log(Level.FINEST, "fetchFailedRowsFromServices is not supported for delta service");
    }

    /**
     * This method will be used to handle the other than DELETE failed changes of
     * the given delta service. The failed pkIds are searched in the parent
     * service (with configurable retries for the missing ones). Found pkIds are
     * inserted as DELETE_AND_ADD changes, pkIds still missing are handled as
     * DELETE changes, and the failed rows are marked as fail_processed = true
     * when at least one pkId was found.
     *
     * @param otherChgRows
     * @param deltaServiceName
     * @param storeNameKey
     * @param resourceIdKey
     * @param failedRowsTableName
     */
    @Override
    protected void handleAllOtherChanges(ArrayList otherChgRows, String deltaServiceName, String storeNameKey, String resourceIdKey, String failedRowsTableName) {

        // Created per call, so no pkId state is carried from one batch to the next.
        FailedRowsStatus failedRowsStatus = new FailedRowsStatus();

        try {

            // The closing FAIL_PROCESSED update uses this pure-lite persistence in the delta
            // service's common scope, whatever processFailedRows used for reading.
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", ServiceQueueUtil.getCommonScope(deltaServiceName));
            String parentServiceName = SearchGridUtil.getParentServiceName(deltaServiceName);
            String storeName = null;

            for (int i = 0; i < otherChgRows.size(); i++) {
                HashMap changeColMap = (HashMap) otherChgRows.get(i);
                // The storename comes from the first row only. The rows are expected to share one
                // storename, as processFailedRows queries them per storename.
                storeName = storeName == null ? String.valueOf(changeColMap.get(storeNameKey)) : storeName;
                String pkId = String.valueOf(changeColMap.get(resourceIdKey));
                // Keyed by pkId as a string, so a repeated pkId keeps only its last row. The
                // earlier row stays in otherChgRows and is still marked at the end. The maps are
                // stored by reference, so the CHANGE_DATA, CHANGE_TYPE and DELETED entries added
                // later also appear in otherChgRows.
                failedRowsStatus.addToPkIdVsChangeColMap(pkId, changeColMap);
            }

            //Search pkIds in Parent and form Change Object for delta
            searchInParentAndFormChangeObject(parentServiceName, deltaServiceName, storeName, failedRowsStatus);
            // Pause after each retry search; the default is 100 ms.
            long sleepTimePerRetry = Long.parseLong(SearchGridUtil.getConfValue("delta-service-failed-row-missing-pkid-retry-sleep-time-in-ms", "100"));
            //Retries for missing pkids in Parent
            if (!failedRowsStatus.pkIdVsChangeColMap.isEmpty() && Boolean.parseBoolean(SearchGridUtil.getConfValue("delta-service-is-retry-enabled-for-pkIds-missing-in-parent", "true"))) {
                int maxRetries = Integer.parseInt(SearchGridUtil.getConfValue("delta-service-max-retries-for-pkIds-missing-in-parent", "10"));
                // The default is 10 retries. With the defaults and a pkId that never appears, the
                // parent is searched 11 times (one first try plus 10 retries) and the thread
                // sleeps 10 × 100 = 1000 ms. The loop stops early once every pkId is found. Each
                // sleep follows its own search, including the last one.
                for (int retryCount = 0; retryCount < maxRetries && !failedRowsStatus.pkIdVsChangeColMap.isEmpty(); retryCount++) {
                    searchInParentAndFormChangeObject(parentServiceName, deltaServiceName, storeName, failedRowsStatus);
                    Thread.sleep(sleepTimePerRetry);    //Making thread to sleep for "sleepTimePerRetry" milli seconds
                }
            }

            //Adding Delete and Add change to changeCollection table of delta service
            addChangesToDB(storeName, deltaServiceName, storeNameKey, resourceIdKey, failedRowsTableName, failedRowsStatus);

            // Marks every row of otherChgRows, found and missing alike, as processed, but only
            // when at least one pkId was found. When none was found, the rows keep FAIL_PROCESSED
            // false in this method even though DELETE changes were sent for them.
            if (!failedRowsStatus.processedPkIdList.isEmpty()) {
                UpdateQuery updateQuery = updateQueryForBulkChanges(otherChgRows, failedRowsTableName, "true");
                // A null query from the superclass means there is nothing to update.
                if (updateQuery != null) {
                    persistence.update(updateQuery);
                }

            }

        } catch (Exception e) {
            // The exception does not leave this method; it is logged once with its message and
            // once with its stack trace. Rows not yet marked keep FAIL_PROCESSED false, so a later
            // fetch selects them again.
            LOGGER.log(Level.SEVERE, "Exception while processing failed rows for delta service :: {0} from table :: {1} :: {2}", new Object[]{deltaServiceName, failedRowsTableName, e});
            LOGGER.log(Level.SEVERE, "Exception while processing failed rows for delta service ", e);
        }
    }

    /**
     * This method will does the below. 1. Prepare query to search failed pkIds
     * in parent 2. Search in parent for storename. 3. Form the JSONObject of
     * search result for each pkId 4. Process search result for each pkId and
     * update the pkIdVsChangeColMap who currently holds the failed.
     *
     * @param parentServiceName
     * @param deltaServiceName
     * @param storeName
     * @param failedRowsStatus
     * @throws Exception
     */
    private void searchInParentAndFormChangeObject(String parentServiceName, String deltaServiceName, String storeName, FailedRowsStatus failedRowsStatus) throws Exception {

        // The parent's unique-id field, whose values take the form parentServiceName_pkId, as the
        // query terms below are built.
        String uniqueLuceneIdInIndex = IndexConfigManager.getIndexHelperConfig(parentServiceName, SearchGridConstants.uniqueKeyInIndex);
        ArrayList<String> lucenePkIdList = new ArrayList<>();
        for (String pkId : failedRowsStatus.pkIdVsChangeColMap.keySet()) {
            lucenePkIdList.add(uniqueLuceneIdInIndex + ":" + parentServiceName + "_" + pkId);
        }

        // For example, with parent service P, pkIds 5 and 7, and field name K, the query is K:P_5
        // OR K:P_7. The result size passed next equals the number of pkIds still unresolved.
        String searchQuery = String.join(" OR ", lucenePkIdList);
        SearchQueryObject sqo = new SearchQueryObject(parentServiceName, searchQuery, 0, failedRowsStatus.pkIdVsChangeColMap.size());
        sqo.setStoreName(storeName);
        sqo.setKeywordSearch(true);
        sqo.setFieldsForServiceCall(true);
        sqo.setRefreshSearcherCache(true);
        //placing the block in the same sequence as other search api
        JSONObject multiValuedFieldsObj = FieldUtil.getMultiValuedFields(parentServiceName);
        // This flag and the three below are each set only when the parent, or its storename, has
        // field metadata of that kind.
        if (multiValuedFieldsObj != null && !multiValuedFieldsObj.isEmpty()) {
            sqo.addMultiValFieldsNeedForSearch(true);
        }
        JSONObject analyzerPerFieldData = FieldUtil.getAnalyzerPerFieldData(parentServiceName, storeName);
        if (analyzerPerFieldData != null && !analyzerPerFieldData.isEmpty()) {
            sqo.setPerFieldAnalNeedForSearch(true);
        }

        HashMap numericFieldMapObj = FieldUtil.getNumericFieldMap(sqo.getCategoryServiceName(), sqo.getStoreName(), String.valueOf(sqo.getModuleId()));
        if (numericFieldMapObj != null && !numericFieldMapObj.isEmpty()) {
            sqo.isNumFieldMapNeedForSearch(true);
        }

        JSONObject commonNotAnalyzedStringFieldsObj = FieldUtil.getCommonNotAnalyzedStringFields(sqo.getCategoryServiceName(), sqo.getStoreName());
        if (commonNotAnalyzedStringFieldsObj != null && !commonNotAnalyzedStringFieldsObj.isEmpty()) {
            sqo.isNotAnalStrFieldsNeedForSearch(true);
        }

        String methodName = "search";
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;

        // The key for search(String), resolved by SearchGridUtil from the method name and
        // parameter types.
        int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
        ZSSearchUtil searchUtil = new ZSSearchUtil();
        SearchResults searchResults = searchUtil.search(storeName, parentServiceName, "-1", methodKey, 1, sqo, ZSSearchUtil.getClientType(storeName, parentServiceName), new SearchDataStatistics(), false);

        if (searchResults != null && searchResults.getResults() != null && !searchResults.getResults().isEmpty()) {
            //Processing elements of resultFieldMap for each of searchResults in pkIdVsChangeColMap, moving pkId from pkIdVsChangeColMap to processedChangeList once processed.
            for (Object result : searchResults.getResults()) {
                ResultObject resObject = (ResultObject) result;
                // The pkId is recovered from the hit's unique-id value and is used to find its
                // failed-row map.
                String pkId = getPkIdForUniqueLuceneId(resObject.getValue(uniqueLuceneIdInIndex));
                JSONObject changeDataObject = getChangeDataObjectFromSearchResult(parentServiceName, deltaServiceName, uniqueLuceneIdInIndex, resObject);
                HashMap changeColObject = failedRowsStatus.pkIdVsChangeColMap.get(pkId);
                // CHANGE_DATA is added to the same row map that came from otherChgRows. The map is
                // then recorded as processed alongside its pkId.
                changeColObject.put("CHANGE_DATA", changeDataObject);
                failedRowsStatus.addProcessedChangeObject(changeColObject);
                failedRowsStatus.addProcessedPkId(pkId);
            }
            // Removes every pkId processed so far, in this try and earlier ones. Only the misses
            // remain, so the next retry searches just those, and addChangesToDB treats what is
            // left as deletes.
            failedRowsStatus.pkIdVsChangeColMap.keySet().removeAll(failedRowsStatus.processedPkIdList);
        } else {
            // With no hit, the map is left as it is, so the retry loop searches the same pkIds
            // again.
            LOGGER.log(Level.INFO, "No search results found for pkIds - {0} in parentServiceName - {1} deltaServiceName - {2} storeName - {3}", new Object[]{failedRowsStatus.pkIdVsChangeColMap.keySet().toString(), parentServiceName, deltaServiceName, storeName});
        }
    }

    /**
     * Returns the text after the first underscore, so P_5 gives 5. Returns null when the value is
     * null, empty, has no underscore, or starts with one.
     */
    private String getPkIdForUniqueLuceneId(String uniqueLuceneId) {
        String pkId = null;
        if (uniqueLuceneId != null && !uniqueLuceneId.isEmpty()) {
            int splitIndex = uniqueLuceneId.indexOf("_");
            pkId = splitIndex > 0 ? uniqueLuceneId.substring(splitIndex + 1) : null;
        }
        return pkId;
    }

    /**
     * This method will be used to form JSONObject from search result that can be
     * used as CHANGE_DATA in change Collection table of delta service.
     *
     * @param parentServiceName
     * @param deltaServiceName
     * @param uniqueLuceneIdInIndex
     * @param resultObject
     * @return
     * @throws Exception
     */
    private JSONObject getChangeDataObjectFromSearchResult(String parentServiceName, String deltaServiceName, String uniqueLuceneIdInIndex, ResultObject resultObject) throws Exception {
        try {
            // Field names differ between the old and new field models, so the service, geo and
            // encrypted-flag names are looked up for the parent's model.
            boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(parentServiceName);
            String serviceFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel);
            JSONObject multiValuesFieldsInParent = FieldUtil.getMultiValuedFields(parentServiceName);
            JSONObject numericOprFieldsInParent = FieldUtil.getNumericOperationFields(parentServiceName);
            String geoFieldKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.GEO, isNewFieldModel);
            JSONObject changeDataObj = new JSONObject();
            Iterator fieldMapIter = resultObject.getFieldNames();
            while (fieldMapIter.hasNext()) {
                String fieldName = (String) fieldMapIter.next();
                // The value is read under the name the result holds; the key checks below use the
                // resolved name.
                String fieldValue = resultObject.getValue(fieldName);
                fieldName = resolveAndGetFieldName(fieldName, isNewFieldModel);
                //Removing unnecessary keys
                if (fieldName.equals(serviceFld) || fieldName.equals(uniqueLuceneIdInIndex) || fieldName.equals(geoFieldKey) || fieldName.startsWith("_zs_geo_")) {
                    continue;
                } else {
                    if (fieldName.equals(LuceneIndexConstants.get(LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldModel))) {
                        // The model-specific encrypted-flag field is stored under the plain key
                        // IS_ENCRYPTED. The multi-valued and numeric checks then use that key.
                        fieldName = "IS_ENCRYPTED";
                    }
                    //Forming multi-valued field value as - {"set" : ["value1", "value2" ]}
                    if (multiValuesFieldsInParent.has(fieldName)) {
                        JSONObject multiValuedFieldJson = new JSONObject();
                        // The stored value must be JSON array text: ["a","b"] becomes
                        // {"set":["a","b"]}. Any other text makes JSONArray throw, which is logged
                        // and rethrown below.
                        multiValuedFieldJson.put("set", new JSONArray(fieldValue));
                        fieldValue = multiValuedFieldJson.toString();
                    }
                    //Forming numeric operation field value as - {"incrBy" : value }
                    if (numericOprFieldsInParent.has(fieldName)) {
                        JSONObject numericOprJson = new JSONObject();
                        // The value stays a string inside the wrapper, so 4 gives {"incrBy":"4"}.
                        numericOprJson.put("incrBy", fieldValue);
                        fieldValue = numericOprJson.toString();
                    }
                    // Wrapped values are put as their JSON text, so CHANGE_DATA holds strings, not
                    // nested objects.
                    changeDataObj.put(fieldName, fieldValue);
                }
            }
            return changeDataObj;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while forming change object from SearchResult for parentServiceName: {0} deltaServiceName: {1}", new Object[]{parentServiceName, deltaServiceName});
            // The exception is rethrown, so the catch in handleAllOtherChanges ends the whole
            // batch.
            throw ex;
        }
    }

    /**
     * Maps the DFS block-id field of either model to its old key, and _zs_dfs_sub_dir to
     * DFS_SUB_DIR_PATH. Names that match nothing are returned unchanged.
     */
    private String resolveAndGetFieldName(String fieldName, boolean isNewFieldModel) {
        if (fieldName.equals(LuceneIndexConstants.get(LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldModel))) {
            return LuceneIndexConstants.Field.DFS_BLOCK_ID.oldKey;
        } else if (fieldName.equals("_zs_dfs_sub_dir")) {
            return "DFS_SUB_DIR_PATH";
        }
        LuceneIndexConstants.Field[] fields = LuceneIndexConstants.Field.values();
        for (LuceneIndexConstants.Field field : fields) {
            if (field.equals(fieldName)) {
                return LuceneIndexConstants.get(field, isNewFieldModel);
            }
        }

        return fieldName;
    }

    /**
     * This method will be used to insert DELETE_CHANGE and DELETE_AND_ADD_CHANGE
     * respectively into ChangeCollection table of the given delta service.
     *
     * @param storeName
     * @param deltaServiceName
     * @param storeNameKey
     * @param resourceIdKey
     * @param failedRowsTableName
     * @param failedRowsStatus
     * @throws Exception
     */
    private void addChangesToDB(String storeName, String deltaServiceName, String storeNameKey, String resourceIdKey, String failedRowsTableName, FailedRowsStatus failedRowsStatus) throws Exception {
        //DELETE_CHANGE All the changes in pkIdVsChangeColMap (after retries)
        ArrayList<HashMap> delChgArr = new ArrayList<>();
        // Whatever is still in pkIdVsChangeColMap after the retries was not found in the parent
        // and becomes a delete.
        delChgArr.addAll(failedRowsStatus.pkIdVsChangeColMap.values());
        if (!delChgArr.isEmpty()) {
            for (Object changeObj : failedRowsStatus.pkIdVsChangeColMap.values()) {
                HashMap map = (HashMap) changeObj;
                // The maps are changed in place, so the entries already copied into delChgArr
                // carry these values, as do the same maps in otherChgRows.
                map.put("CHANGE_TYPE", 3);
                map.put("DELETED", true);
            }
            super.handleDeleteChanges(delChgArr, deltaServiceName, storeNameKey, resourceIdKey, failedRowsTableName);
            LOGGER.log(Level.INFO, "Storename {0} DeltaServiceName {1}. Added DELETE_CHANGE for missing pkIds - {2}", new Object[]{storeName, deltaServiceName, failedRowsStatus.pkIdVsChangeColMap.keySet().toString()});
        }

        //DELETE_AND_ADD_CHANGE All the changes in processedChangeList
        if (!failedRowsStatus.processedPkIdList.isEmpty()) {
            // Deletes are handed over before the found changes are inserted.
            boolean isMetaOnlyStoreName = SearchGridUtil.isMetaOnlyStoreName(deltaServiceName, storeName);
            insertDeleteAndAddChangesToDB(isMetaOnlyStoreName, deltaServiceName, storeName, storeNameKey, resourceIdKey, failedRowsStatus.processedChangeList);
            LOGGER.log(Level.INFO, "Storename {0} DeltaServiceName {1}. Added DELETE_AND_ADD_CHANGE for pkIds - {2}={3}", new Object[]{storeName, deltaServiceName, resourceIdKey, failedRowsStatus.processedPkIdList.toString()});
        }
    }

    /**
     * isMetaOnlyStoreName is fixed for the whole call, so every change takes the same path. Either
     * all go into one JSONArray under storeName for the IO table, or all go into the delta
     * service's change collection table.
     */
    private void insertDeleteAndAddChangesToDB(boolean isMetaOnlyStoreName, String deltaServiceName, String storeName, String storeNameKey, String resourceIdKey, List<HashMap> processedChangeList) throws Exception {

        HashMap<String, JSONArray> storeNameVsChangeMap = new HashMap<>();
        ArrayList otherChgArr = new ArrayList<>();
        for (HashMap changeMap : processedChangeList) {
            //If failed row's service is meta only then collect them per storename for the IO table.
            if (isMetaOnlyStoreName) {
                // computeIfAbsent creates the array on the first change only; later changes are
                // appended to it.
                storeNameVsChangeMap.computeIfAbsent(storeName, value -> new JSONArray()).put(changeMap);
                continue;
            }
            otherChgArr.add(changeMap);
        }
        if (isMetaOnlyStoreName) {
            SearchGridUtil.addChangeToIOTable(storeNameVsChangeMap, deltaServiceName, 9);
        } else {
            String changeColTable = SearchGridUtil.getChgCollTblName(deltaServiceName);
            insertChangesToDB(deltaServiceName, storeNameKey, otherChgArr, changeColTable, "12");
        }
    }

    /**
     * This will be used to hold the processed and failed pkIds
     */
    private static final class FailedRowsStatus {

        /**
         * pkIds not yet found in the parent, mapped to their failed-row maps. Entries are removed
         * as they are found.
         */
        HashMap<String, HashMap> pkIdVsChangeColMap = new HashMap<>();

        /**
         * pkIds found so far, in the order they were found. It only grows across retries.
         */
        List<String> processedPkIdList = new ArrayList<>();

        /**
         * Row maps of found pkIds, each with CHANGE_DATA set, appended in the same order as
         * processedPkIdList.
         */
        List<HashMap> processedChangeList = new ArrayList();

        public void addToPkIdVsChangeColMap(String pkId, HashMap changeObject) {
            pkIdVsChangeColMap.put(pkId, changeObject);
        }

        public void addProcessedPkId(String pkId) {
            processedPkIdList.add(pkId);
        }

        public void addProcessedChangeObject(HashMap changeObject) {
            processedChangeList.add(changeObject);
        }
    }
}
