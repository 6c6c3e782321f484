/*
 * Splits one incoming change into the change for its own store plus optional copies for a
 * service's shared and public common indexes, then passes each to the parent class's
 * index-operation logic. getCommonIndexChangeInfoList removes two sharing flags from CHANGE_DATA
 * and keeps the stripped change for the original store. It adds a copy for each configured common
 * index when the matching flag is true or the chunk op type is 3 or 4. Each copy gets a store-name
 * criterion from addStoreNameCriteria, which limits the copy's criteria to the originating store.
 * The clone helpers copy nested JSONObject and JSONArray values recursively, so changes made to a
 * copy's JSON do not reach the original.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonIndexBeanImpl extends DFSCrawlAndIndexBeanImpl implements CrawlAndIndexBean, CommonIndexInterface {

    private static final Logger LOGGER = Logger.getLogger(CommonIndexBeanImpl.class.getName());

    /**
     * Replaces the parent's single call with one call per fanned-out change, each using that
     * entry's own store or index name and change map.
     */
    @Override
    protected void checkAndAddIndexOperations(IndexOperationsTableObject indexOperationsTableObject,
                                              HashMap singleChangeMap, String serviceName, String storeName) throws Exception {
        LOGGER.log(Level.FINEST, " CommonIndexFlow :: in checkAndAddIndexOperations for service {0} for storeName {1} isSharedIndexEnabled {2} isPublicIndexEnabled {3} ",
                new Object[]{serviceName, storeName, IndexConfigManager.isSharedIndexEnabled(serviceName), IndexConfigManager.isPublicIndexEnabled(serviceName)});
        LOGGER.log(Level.FINEST, " CommonIndexFlow :: in checkAndAddIndexOperations for singleChangeMap {0} ", new Object[]{singleChangeMap});
        ArrayList<CommonIndexChangeInfo> commonIndexChangeInfoList = getCommonIndexChangeInfoList(singleChangeMap, serviceName, storeName);
        for (CommonIndexChangeInfo commonIndexChangeInfo : commonIndexChangeInfoList) {
            LOGGER.log(Level.FINEST, " CommonIndexFlow :: adding change in checkAndAddIndexOperations for " +
                    "service {0} for storeName {1} change {2} ", new Object[]{serviceName, commonIndexChangeInfo.getStoreName(), commonIndexChangeInfo.getChangeMap()});
            super.checkAndAddIndexOperations(indexOperationsTableObject, commonIndexChangeInfo.getChangeMap(), serviceName, commonIndexChangeInfo.getStoreName());
        }
    }

    /**
     * The returned list always holds the original store's change first, followed by up to two
     * common-index copies, shared before public.
     */
    public ArrayList<CommonIndexChangeInfo> getCommonIndexChangeInfoList(HashMap<String, Object> singleChangeMap, String serviceName, String storeName) throws Exception {

        ArrayList<CommonIndexChangeInfo> commonIndexChangeInfoList = new ArrayList<>();

        // The key is read before any branch runs, so a missing CHUNK_OP_TYPE becomes the text
        // "null" and parseInt throws, even for services outside the common-index flow.
        int chunkOpTypeInt = Integer.parseInt("" + singleChangeMap.get("CHUNK_OP_TYPE"));
        boolean isCommonIndexFlowEnabled = IndexConfigManager.isCommonIndexInvolvedService(serviceName);

        // The text check also catches values whose string form is "null", such as JSONObject.NULL.
        // Such changes pass through untouched as a single entry.
        if (!isCommonIndexFlowEnabled || !singleChangeMap.containsKey("CHANGE_DATA") || (singleChangeMap.get("CHANGE_DATA") == null) || ("" + singleChangeMap.get("CHANGE_DATA")).equalsIgnoreCase("null")) {
            commonIndexChangeInfoList.add(new CommonIndexChangeInfo(storeName, singleChangeMap, false));
        } else {
            String changeDataStr = "" + singleChangeMap.get("CHANGE_DATA");
            JSONObject changeDataJson = new JSONObject(changeDataStr);

            boolean isSharedToExternalOrg = false;
            boolean isSharedToPublic = false;

            if (changeDataJson.has("zs_is_shared_to_external_org")) {
                // remove returns the stored value and deletes it, so the flag never reaches any
                // index. Only a value reading "true", in any case, sets it.
                isSharedToExternalOrg = Boolean.parseBoolean("" + changeDataJson.remove("zs_is_shared_to_external_org"));
            }

            if (changeDataJson.has("zs_is_shared_to_public")) {
                isSharedToPublic = Boolean.parseBoolean("" + changeDataJson.remove("zs_is_shared_to_public"));
            }

            // The parsed object replaces the string in the caller's own map, so the original store
            // also sees CHANGE_DATA without the flags.
            singleChangeMap.put("CHANGE_DATA", changeDataJson);

            // This entry shares the caller's map object, while the common-index entries below each
            // get their own copy.
            commonIndexChangeInfoList.add(new CommonIndexChangeInfo(storeName, singleChangeMap, false));

            String sharedIndexName = IndexConfigManager.getCommonIndexName(serviceName, "shared");
            String publicIndexName = IndexConfigManager.getCommonIndexName(serviceName, "public");

            // Example: op type 3 with both flags false still goes to the shared index if one is
            // configured. Another op type with only zs_is_shared_to_public true skips this block
            // and reaches only the public index.
            if ((isSharedToExternalOrg || isCriteriaBasedChange(chunkOpTypeInt)) && (null != sharedIndexName)) {
                HashMap<String, Object> sharedChangeMap = getClonedChangeMap(singleChangeMap);
                // Applied to the copy only, so the original store's change keeps its criteria
                // unchanged.
                addStoreNameCriteria(serviceName, chunkOpTypeInt, sharedChangeMap);
                commonIndexChangeInfoList.add(new CommonIndexChangeInfo(sharedIndexName, sharedChangeMap, true));
            }

            if ((isSharedToPublic || isCriteriaBasedChange(chunkOpTypeInt)) && (null != publicIndexName)) {
                HashMap<String, Object> publicChangeMap = getClonedChangeMap(singleChangeMap);
                addStoreNameCriteria(serviceName, chunkOpTypeInt, publicChangeMap);
                commonIndexChangeInfoList.add(new CommonIndexChangeInfo(publicIndexName, publicChangeMap, true));
            }
        }

        return commonIndexChangeInfoList;
    }

    /**
     * The top-level keys are copied into a new map, and nested JSON values are deep-copied. Any
     * other value objects are shared with the source map.
     */
    private static HashMap<String, Object> getClonedChangeMap(HashMap<String, Object> changeMap) {
        HashMap<String, Object> clonedChangeMap = new HashMap<>();
        for (String key : changeMap.keySet()) {
            clonedChangeMap.put(key, getClonedValue(changeMap.get(key)));
        }
        return clonedChangeMap;
    }

    /**
     * Turns a JSON change into a map using the same deep copy as the clone helpers, so nested JSON
     * in the result is independent of changeObj.
     */
    public static HashMap<String, Object> getChangeMap(JSONObject changeObj) throws Exception {
        HashMap<String, Object> changeMap = new HashMap<>();
        Iterator<String> keysItr = changeObj.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            changeMap.put(key, getClonedValue(changeObj.get(key)));
        }
        return changeMap;
    }

    /**
     * Values other than JSONObject and JSONArray, such as strings, numbers and null, are returned
     * as the same reference.
     */
    private static Object getClonedValue(Object value) {
        if (value instanceof JSONObject) {
            return getClonedJSONObject((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return getClonedJSONArray((JSONArray) value);
        }
        return value;
    }

    private static JSONObject getClonedJSONObject(JSONObject jsonObject) {
        JSONObject clonedJsonObject = new JSONObject();
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            clonedJsonObject.put(key, getClonedValue(jsonObject.get(key)));
        }
        return clonedJsonObject;
    }

    private static JSONArray getClonedJSONArray(JSONArray jsonArray) {
        JSONArray clonedJsonArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            clonedJsonArray.put(getClonedValue(jsonArray.get(i)));
        }
        return clonedJsonArray;
    }

    /**
     * The field name comes from service config, and the value is the one the change map already
     * holds under that key. CHANGE_DATA is re-parsed from its string form, which works whether it
     * is held as text or as a JSONObject.
     */
    public void addStoreNameCriteria(String serviceName, int chunkOpTypeInt, HashMap singleChangeMap) throws Exception {
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName,
                SearchGridConstants.storeNameKey);

        String changeDataStr = "" + singleChangeMap.get("CHANGE_DATA");
        JSONObject changeData = new JSONObject(changeDataStr);

        // Restrict the criteria to the originating store's value
        if (chunkOpTypeInt == 3) {
            // Op type 3 treats the whole CHANGE_DATA as the criteria, so an empty object is
            // rejected before the store condition is added.
            if (changeData.length() <= 0) {
                throw new Exception(" CommonIndexFlow :: Criteria given for DELETE_CRITERIA change is empty ");
            }
            changeData.put(storeNameKey, singleChangeMap.get(storeNameKey));
        } else if (chunkOpTypeInt == 4 && changeData.has("update_criteria")) {
            JSONObject updateCriteria = changeData.getJSONObject("update_criteria");
            if (updateCriteria.length() <= 0) {
                throw new Exception(" CommonIndexFlow :: Criteria given for UPDATE_CRITERIA change is empty ");
            }
            updateCriteria.put(storeNameKey, singleChangeMap.get(storeNameKey));
        }

        // The parsed object is written back for every op type, so CHANGE_DATA always leaves this
        // method as a JSONObject.
        singleChangeMap.put("CHANGE_DATA", changeData);
    }

    private boolean isCriteriaBasedChange(int chunkOpTypeInt) {
        return (chunkOpTypeInt == 3 || chunkOpTypeInt == 4);
    }

    /**
     * Pairs a target store or common-index name with the change to apply there, and marks with a
     * flag whether the entry is a common-index copy.
     */
    public static class CommonIndexChangeInfo {
        private String storeName = null;
        private HashMap<String, Object> changeMap = null;
        private boolean commonIndexChange = false;

        public CommonIndexChangeInfo(String storeName, HashMap<String, Object> changeMap, boolean isCommonIndexChange) {
            this.storeName = storeName;
            this.changeMap = changeMap;
            this.commonIndexChange = isCommonIndexChange;
        }

        public String getStoreName() {
            return this.storeName;
        }

        public HashMap<String, Object> getChangeMap() {
            return this.changeMap;
        }

        public boolean isCommonIndexChange() {
            return this.commonIndexChange;
        }
    }
}
