/*
 * Migration variant with feature type 2 whose changes go to two queues. addIndexCopyChanges queues
 * a type-25 change on the parent service. That change carries a Lucene criteria selecting the
 * parent's documents for the store, plus the destination, the job ID and the feature type.
 * addReindexChange and addEndChange queue types 8 and 10 on the destination service, each tagged
 * with the job ID as OFFLINE_APPEND_INDEX_UUID. preProcess does nothing, so addForMigration moves
 * straight to the copy change.
 */
package com.adventnet.zoho.search.index.migration;

import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;

import java.util.HashMap;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONObject;

public class ParentVectorIndexMigration extends IndexMigration {
    public ParentVectorIndexMigration(String storeName, String destinationService, String parentService, String moduleID, String jobID) {
        super(storeName, destinationService, parentService, moduleID, jobID);
    }

    @Override
    public int getChangeType() {
        return 8;
    }

    @Override
    public int getEndChangeType() {
        return 10;
    }

    @Override
    public void preProcess() throws Exception {
        return;
    }

    @Override
    public String getCriteria() throws Exception {
        // The field model decides which field name LuceneIndexConstants returns for the service
        // clause.
        boolean isNewFieldModel = (IndexConfigManager.isNewFieldModel(parentService));
        StringBuilder searchCriteria = new StringBuilder();
        // Both values pass through QueryParser.escape. Service "crm" and store "a:b" give
        // "<serviceField>:crm AND <storeKey>:a\:b", so characters special to the query parser
        // cannot break the criteria.
        searchCriteria.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel)).append(":").append(QueryParser.escape(parentService));
        searchCriteria.append(" AND ");
        //Adding Search Criteria at StoreName level at parent service
        searchCriteria.append(IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.storeNameKey)).append(":").append(QueryParser.escape(storeName));
        return searchCriteria.toString();
    }

    @Override
    public void addReindexChange() throws Exception {
        HashMap changeValueMap = new HashMap();
        JSONObject changeData = new JSONObject();
        // changes_count is the string "-1" here, whereas addEndChange stores the caller's count as
        // a number.
        changeData.put("changes_count", "-1");
        changeData.put("OFFLINE_APPEND_INDEX_UUID", jobID);
        // CHANGE_TYPE is stored as the int 8 here, while addEndChange stores its type as the
        // string "10".
        changeValueMap.put("CHANGE_TYPE", getChangeType());
        // The key names for this row come from the destination service's config because the row is
        // inserted into the destination's queue.
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.storeNameKey);
        changeValueMap.put(storeNameKey, storeName);
        changeValueMap.put("MODULE_ID", moduleID);
        changeValueMap.put(IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.uniqueLuceneId), "-1");
        changeValueMap.put("NOTIFY_ID", "-1");
        changeValueMap.put("service", destinationService);
        changeValueMap.put("CHANGE_DATA", changeData);
        ChangeCollectorUtil.insertSingleChangeToDB(destinationService, changeValueMap, getChangeType()+"");

    }

    @Override
    public void addEndChange(int changesCount) throws Exception {
        HashMap changeValueMap = new HashMap();
        JSONObject changeData = new JSONObject();
        // The count comes from the caller unchanged; for example, 500 is stored as the number 500
        // in CHANGE_DATA.
        changeData.put("changes_count", changesCount);
        changeData.put("OFFLINE_APPEND_INDEX_UUID", jobID);
        changeValueMap.put("CHANGE_TYPE", getEndChangeType() + "");
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.storeNameKey);
        changeValueMap.put(storeNameKey, storeName);
        changeValueMap.put("MODULE_ID", moduleID);
        changeValueMap.put(IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.uniqueLuceneId), "-1");
        changeValueMap.put("NOTIFY_ID", "-1");
        changeValueMap.put("service", destinationService);
        changeValueMap.put("CHANGE_DATA", changeData);
        ChangeCollectorUtil.insertSingleChangeToDB(destinationService, changeValueMap, getEndChangeType() + "");

    }

    @Override
    public void addIndexCopyChanges() throws Exception {
        HashMap changeValueMap = new HashMap<>();
        // This change is queued on the parent service, so its store-name key is read from the
        // parent's config rather than the destination's.
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.storeNameKey);
        changeValueMap.put("CHANGE_TYPE", 25);
        changeValueMap.put(storeNameKey, storeName);
        changeValueMap.put("MODULE_ID", moduleID);
        changeValueMap.put("SERVICE_NAME", parentService);

        JSONObject changeData = new JSONObject();
        // The criteria limits the copy to this store's documents within the parent service.
        String criteria = getCriteria();
        changeData.put("criteria", criteria);
        changeData.put("module_id", moduleID);
        changeData.put("DELTA_SERVICE_NAME", destinationService);
        changeData.put("JOB_ID", jobID);
        changeData.put("FEATURE_TYPE", getFeatureType());
        changeValueMap.put("CHANGE_DATA", changeData);
        // Like the store-name key above, this field name comes from the parent's config.
        changeValueMap.put(IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.uniqueLuceneId), "-1");
        // The handlers later delete this change by type 25 when a migration is removed.
        ChangeCollectorUtil.insertSingleChangeToDB(parentService, changeValueMap, "25");
    }

    @Override
    public int getFeatureType() {
        return 2;
    }

    @Override
    public String getIndexMigrationOfflineFilePath() {
        // The offline path is the destination service's full-reindex initial-changes path.
        return DFSPathUtil.getFullReindexInitialChangesPath(destinationService);
    }

    @Override
    public String getParentIndexCopyChangeObject(String criteria, String offlinePath, JSONObject metaData) throws Exception {
        // FEATURE_TYPE is set before the shared builder runs, so the returned string includes it
        // along with the common metadata.
        metaData.put("FEATURE_TYPE", getFeatureType());
        return  this.getChangeObjectForParentIndexCopy(criteria,offlinePath,metaData);
    }
}
