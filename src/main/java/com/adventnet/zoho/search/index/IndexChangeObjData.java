/*
 * Collects the pending changes of one index batch: change ids mapped to operation types in arrival
 * order, optional notify ids per change, distinct module ids, and per-shard change objects keyed
 * by pkid. Every per-shard method delegates to a ShardLevelChangeDataObject, which must first be
 * registered through addShardKeyToShardVsChangeObj; for an unregistered shard key the lookup
 * yields null and the call throws NullPointerException. getAllMergedJsonArray walks the shards in
 * insertion order, lets IndexEngineUtil work on each shard, then concatenates each shard's merged
 * array. cleanUpIndexStatus resets the collections between batches.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexChangeObjData {

    private String serviceName;
    private String storeName;
    private String indexLockName;
    
    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String name) {
        this.serviceName = name;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
    
    public void setIndexLockName(String shardName) {
        this.indexLockName = shardName;
    }

    /**
     * Kept in insertion order; addUniqueModuleId skips duplicates with a linear contains check.
     */
    private ArrayList<String> uniqueModuleId = new ArrayList();

    /**
     * LinkedHashMap keeps changes in arrival order; putting an existing key again replaces its op
     * type but keeps its original position.
     */
    private LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> changeIdMap = new LinkedHashMap();

    private boolean isFirstChangeTimeCollected = false;

    /**
     * Holds entries only for changes added with a positive notifyId, so it can be smaller than
     * changeIdMap.
     */
    private Map<Long, Long> notifyIds = new LinkedHashMap<>();

    private LinkedHashMap<String, ShardLevelChangeDataObject> shardVsChangeObject = new LinkedHashMap<>();

    /**
     * A notifyId of zero or less is treated as none; for example (10, op, 0) adds key 10 to
     * changeIdMap only.
     */
    public void addDataToChangeIdMap(long key, SearchDFSConstants.CHUNK_OP_TYPE value, long notifyId) {
        this.changeIdMap.put(key, value);
        if(notifyId > 0) {
            this.notifyIds.put(key, notifyId);
        }
    }

    public LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> getChangeIdMap() {
        return this.changeIdMap;
    }

    /**
     * Replaces the map instead of clearing it, so a map handed out earlier by getChangeIdMap keeps
     * its old entries; notifyIds is left as is.
     */
    public void clearChangeIdMap() {
        this.changeIdMap = new LinkedHashMap();
    }

    public void setFirstChangeTimeBoolean(boolean value) {
        this.isFirstChangeTimeCollected = value;
    }

    public boolean isFirstChangeTimeCollected() {
        return this.isFirstChangeTimeCollected;
    }

    public void addUniqueModuleId(String moduleId) {
        if(!this.uniqueModuleId.contains(moduleId)){
            this.uniqueModuleId.add(moduleId);
        }
    }

    public ArrayList<String> getUniqueModuleId() {
        return this.uniqueModuleId;
    }

    /**
     * Must run before any per-shard method for the same key; an existing entry is kept, so data
     * already collected for that shard survives.
     */
    public void addShardKeyToShardVsChangeObj(final String shardKey) {
        if(!this.shardVsChangeObject.containsKey(shardKey)) {
            this.shardVsChangeObject.put(shardKey, new ShardLevelChangeDataObject());
        }
    }

    public void addChangeObjToPkMap(final String pkid, final String shardKey, final JSONObject changeObjectwrapper) {
        this.shardVsChangeObject.get(shardKey).addChangeObjToPkMap(pkid, changeObjectwrapper);
    }

    public JSONObject getChangeObjForPkid(final String pkid, final String shardKey) {
        return this.shardVsChangeObject.get(shardKey).getChangeObjForPkid(pkid);
    }

    public boolean isPkMapContainsPkid(final String pkid, final String shardKey) {
        return this.shardVsChangeObject.get(shardKey).isPkMapContainsPkid(pkid);
    }

    public LinkedHashMap<String, JSONObject> getPkidMap(final String shardKey) {
        return this.shardVsChangeObject.get(shardKey).getPkidMap();
    }

    public void removePkidFromMap(final String key, String shardKey) {
        this.shardVsChangeObject.get(shardKey).removePkidFromMap(key);
    }

    public void clearPkidMap(String shardKey) {
        this.shardVsChangeObject.get(shardKey).clearPkidMap();
    }

    /**
     * Swaps in new empty collections; isFirstChangeTimeCollected, the service, store and lock
     * names are kept.
     */
    public void cleanUpIndexStatus() {
        this.shardVsChangeObject = new LinkedHashMap<>();
        this.changeIdMap = new LinkedHashMap();
        this.uniqueModuleId = new ArrayList();
        this.notifyIds = new LinkedHashMap<>();
    }

    public Map<Long, Long> getNotifyIds() {
        return this.notifyIds;
    }

    public void addToMergedJsonArray(final String shardKey, final JSONObject processedChangeObjectWrapper) {
        this.shardVsChangeObject.get(shardKey).addToMergedJsonArray(processedChangeObjectWrapper);
    }

    /**
     * For each shard, IndexEngineUtil.iterateAndAddChangesToJsonArray runs with this object before
     * that shard's merged array is read, so whatever it adds for the shard is included; its
     * exceptions propagate and no partial array is returned.
     */
    public JSONArray getAllMergedJsonArray() throws Exception {
        ShardLevelChangeDataObject dataObject;
        JSONArray finalMergedJsonArr = new JSONArray();

        for (final String shardKey : this.shardVsChangeObject.keySet()) {
            dataObject = this.shardVsChangeObject.get(shardKey);
            IndexEngineUtil.iterateAndAddChangesToJsonArray(this.getStoreName(), this.getServiceName(), this, shardKey);
            for (Object jsonObject : dataObject.getMergedJSONArray()) {
                finalMergedJsonArr.put(jsonObject);
            }    
        }
        return finalMergedJsonArr;
    }

    /**
     * Falls back to storeName when indexLockName is null, blank after trimming, or the text "null"
     * in any case; for example " " or "NULL" yields storeName.
     */
    public String getIndexOperLockName() {
        if (this.indexLockName != null && !this.indexLockName.trim()
                .equalsIgnoreCase("") && !this.indexLockName.equalsIgnoreCase("null")) {
            return this.indexLockName;
        }
        return this.storeName;
    }
}
