package com.adventnet.zoho.search.old.category;

import com.adventnet.zoho.search.category.CategoryDataServer;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Orders parent categories and their sub-categories by the positions CategoryDataServer reports
 * for the service.
 */
public class OldCategorySortProcessor {

    private String serviceName;

    public OldCategorySortProcessor(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * sort the map according to the category positions
     * @param unSortedCategMap
     */
    public LinkedHashMap getSortedMap(LinkedHashMap unSortedCategMap) {
        // Rebuilds both levels as LinkedHashMaps so the sorted order survives iteration. Values
        // are reused as they are, not copied.
        LinkedHashMap sortedCategMap = new LinkedHashMap();
        Object[] keyMapArr = getSortedKeyMap(unSortedCategMap, serviceName);
        for (int i = 0; i < keyMapArr.length; i++) {
            HashMap keyMap = (HashMap) keyMapArr[i];
            HashMap categMap = (HashMap) unSortedCategMap.get(keyMap);
            String[] categIdArr = getSortedCategId(categMap, serviceName);
            LinkedHashMap sortedSubCategMap = new LinkedHashMap();
            for (int j = 0; j < categIdArr.length; j++) {
                sortedSubCategMap.put(categIdArr[j], categMap.get(categIdArr[j]));
            }
            sortedCategMap.put(keyMap, sortedSubCategMap);
        }
        return sortedCategMap;
    }

    /**
     * Exchange sort by comparing the position of each category
     * @param unSortedCategMap  keyMap contains the parent category id as the key with value hashmap having the categoryid, display name and the result count of each category.
     * @return is the Object array of the sorted keyMap.
     */
    private Object[] getSortedKeyMap(HashMap unSortedCategMap, String serviceName) {
        // Ascending exchange sort. After each swap the current slot's element and position are
        // refreshed, so later comparisons use the new minimum. Positions are fetched on every
        // comparison, about n²/2 lookups for n keys.
        Object[] keyMapArr = unSortedCategMap.keySet().toArray();
        for (int i = 0; i < keyMapArr.length - 1; i++) {
            HashMap map = (HashMap) keyMapArr[i];
            int pos = CategoryDataServer.getCategPostition(serviceName, (String) map.get("category_id"));

            for (int j = i + 1; j < keyMapArr.length; j++) {
                HashMap nextMap = (HashMap) keyMapArr[j];
                int nextElePos = CategoryDataServer.getCategPostition(serviceName, (String) nextMap.get("category_id"));
                if (pos > nextElePos) {
                    HashMap temp = map;
                    keyMapArr[i] = nextMap;
                    keyMapArr[j] = temp;
                    map = nextMap;
                    pos = nextElePos;
                }
            }
        }
        return keyMapArr;
    }

    /**
     * Exchange sort by comparing the position of each category
     * @param unSortedCategMap respresents hashmap which has the subcategory id as key and has details like displayname and count of the subcategory
     * @return is the sorted categoryIdArray
     */
    private String[] getSortedCategId(HashMap unSortedCategMap, String serviceName) {
        // Same ascending exchange sort over the sub-category ids, with the same refresh after each
        // swap.
        String[] keyMapArr = (String[]) unSortedCategMap.keySet().toArray(new String[0]);
        for (int i = 0; i < keyMapArr.length - 1; i++) {
            String categoryId = keyMapArr[i];
            int pos = CategoryDataServer.getCategPostition(serviceName, categoryId);

            for (int j = i + 1; j < keyMapArr.length; j++) {
                String nextCategoryId = keyMapArr[j];
                int nextElePos = CategoryDataServer.getCategPostition(serviceName, nextCategoryId);
                if (pos > nextElePos) {
                    String temp = categoryId;
                    keyMapArr[i] = nextCategoryId;
                    keyMapArr[j] = temp;
                    categoryId = nextCategoryId;
                    pos = nextElePos;
                }
            }
        }
        return keyMapArr;
    }
}
