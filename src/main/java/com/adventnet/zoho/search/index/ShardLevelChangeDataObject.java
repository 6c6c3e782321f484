/*
 * Collects the change objects for one shard, keyed by pkid in insertion order, alongside a
 * separate JSON array of processed wrappers. Callers look up, replace or drop entries by pkid,
 * then append finished wrappers to the merged array.
 */
package com.adventnet.zoho.search.index;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShardLevelChangeDataObject {
    private LinkedHashMap<String, JSONObject> pkidMap;
    private JSONArray mergedJsonArray;

    public ShardLevelChangeDataObject(){// LinkedHashMap keeps the insertion order of the pkids
        pkidMap = new LinkedHashMap<>();
        mergedJsonArray = new JSONArray();
    }

    public void addChangeObjToPkMap(String pkid, JSONObject changeObjectwrapper){
        // Putting an existing pkid replaces its object but keeps that pkid's original position in
        // iteration order.
        pkidMap.put(pkid, changeObjectwrapper);
    }

    public JSONObject getChangeObjForPkid(String pkid){
        return pkidMap.get(pkid);
    }

    public boolean isPkMapContainsPkid(String pkid){
        return pkidMap.containsKey(pkid);
    }

    /**
     * Returns the live map, so changes through it affect this object until clearPkidMap swaps in a
     * new one.
     */
    public LinkedHashMap<String, JSONObject> getPkidMap(){
        return this.pkidMap;
    }

    public void removePkidFromMap(String pkid){
        pkidMap.remove(pkid);
    }

    public void clearPkidMap(){
        // Replaces pkidMap with a new empty map; the merged JSON array is kept.
        pkidMap = new LinkedHashMap<>();
    }

    public JSONArray getMergedJSONArray(){
        return mergedJsonArray;
    }
    
    public void addToMergedJsonArray(JSONObject processedChangeObjectWrapper){
        // JSONArray.put appends, so the merged array keeps the order in which wrappers were added.
        mergedJsonArray.put(processedChangeObjectWrapper);
    }
}
