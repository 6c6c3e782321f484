/*
 * Base for a migration that copies a parent service's index into a destination service for one
 * store, module and job. addForMigration fixes the order of steps: preProcess, then the parent
 * index-copy changes, then the reindex change. Subclasses supply each step along with the change
 * types, criteria, feature type and offline path. getChangeObjectForParentIndexCopy fills a
 * caller-supplied JSON object with the copy's metadata and returns it as a string.
 */
package com.adventnet.zoho.search.index.migration;

import com.adventnet.zoho.search.util.FieldDetailsJSON;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.MultiDFSGridConfigUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SyncFieldConfigToRedisAndDFS;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The five fields are set once by the constructor and read by the subclass steps to build their
 * changes.
 */
public abstract class IndexMigration {
    protected String storeName;
    protected String parentService;
    protected String destinationService;
    protected String moduleID;
    protected String jobID;

    public IndexMigration(String storeName, String destinationService, String parentService, String moduleID, String jobID) {
        this.storeName = storeName;
        this.destinationService = destinationService;
        this.parentService = parentService;
        this.moduleID = moduleID;
        this.jobID = jobID;
    }

    /**
     * The steps run in sequence, and an exception in one step stops the later steps.
     */
    public void addForMigration() throws Exception {
        preProcess();
        addIndexCopyChanges();
        addReindexChange();
    }

    /**
     * The end change is not part of addForMigration. It is added by a separate call with a count
     * supplied by the caller.
     */
    public void addEndChangeForMigration(int changesCount) throws Exception {
        addEndChange(changesCount);
    }

    public abstract int getChangeType();

    public abstract int getEndChangeType();

    public abstract void preProcess() throws Exception;

    public abstract String getCriteria() throws Exception;

    public abstract void addReindexChange() throws Exception;

    public abstract void addEndChange(int changesCount) throws Exception;

    public abstract void addIndexCopyChanges() throws Exception;

    public abstract int getFeatureType();

    public abstract String getIndexMigrationOfflineFilePath();

    public abstract String getParentIndexCopyChangeObject(String criteria, String offlinePath, org.json.JSONObject metaData) throws Exception;

    protected String getChangeObjectForParentIndexCopy (String criteria, String offlinePath, org.json.JSONObject metaData) throws Exception{
        // DFSFieldCacheLevel is written only when the configured level equals SERVICE; otherwise
        // the key is absent. parseInt throws if the configured value is not numeric.
        if (Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel()) == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()) {
            metaData.put("DFSFieldCacheLevel", SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel() + "");
        }
        // If Module Id in Index Copy is set to -1 then fetching the properties for all the modules in destination service
        metaData.put("parentServiceName", parentService);
        // The destination service is stored under deltaServiceName whatever kind of service it is.
        metaData.put("deltaServiceName", destinationService);
        metaData.put("storeName", storeName);
        metaData.put("dfsServiceName", offlinePath);
        metaData.put("criteria", criteria);
        ArrayList moduleIDList = new ArrayList<>();
        if (moduleID.equals("-1")) {
            moduleIDList = FieldUtil.getModuleIDList(destinationService, storeName);
        } else {
            moduleIDList.add(moduleID);
        }
        metaData.put("properties", FieldUtil.getPropertiesObject(parentService, storeName, moduleIDList));
        metaData.put("uniqueLuceneID", IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.uniqueLuceneId));
        metaData.put("storeNameKey", IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.storeNameKey));
        // The field config and the time field name are looked up with the original moduleID, which
        // may be "-1". If the config has no entry for the time field, indexMeta is null and is
        // passed on as null.
        FieldDetailsJSON fieldsObj = FieldUtil.getFieldConfigObj(storeName, parentService, moduleID);
        String key = VectorizerUtil.getTimeFieldName(destinationService, moduleID);
        JSONObject indexMeta = fieldsObj.optJSONObject(key);
        JSONObject numericFields = new JSONObject();
        numericFields.put(key, FieldUtil.getFieldInformation(indexMeta, "t"));
        // nf holds one entry, keyed by the time field name, with that field's "t" information.
        metaData.put("nf", numericFields);
        metaData.put("gridName", MultiDFSGridConfigUtil.getDRGridName(destinationService, storeName, 2));
        // metaData is changed in place as well as serialized, so the caller's object also carries
        // every key added here.
        return metaData.toString();
    }
}
