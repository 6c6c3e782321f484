package com.adventnet.zoho.search.old.category;

import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the sub category maps of each category (keyed by a map of category id
 * and display name), together with the index type, the total result count and
 * the traversed category path.
 */
public class OldCategory extends CategoryResultObject {

    private static final Logger LOGGER = Logger.getLogger(OldCategory.class.getName());
    public static final String COUNT = "count";
    int indexType;
    int totalResults;
    /**
     * Keys are HashMaps holding category_id and display_name. Values map each sub category id to a
     * map of its count and display_name.
     */
    LinkedHashMap categoryMap = new LinkedHashMap();
    ArrayList pathTraversedList = new ArrayList();;

    /**
     * Sets the table_type.
     *
     * @param type table_type
     */
    public void setIndexType(int type) {
        indexType = type;
    }

    /**
     * Used for getting the table_type
     *
     * @return table_type
     */
    public int getIndexType() {
        return indexType;
    }

    /**
     * Returns at most topCategCount sub categories of the given category,
     * picking those with the highest result counts. Each entry maps the sub
     * category id to its count / display name map.
     *
     * @param categoryParameter the key map of the parent category.
     * @param topCategCount integer to indicate the number of categories to be
     * returned
     * @return HashMap map
     */
    public HashMap getTopCategories(HashMap categoryParameter, int topCategCount) {
        // A direct lookup needs a key map equal in both category_id and display_name. Any other
        // key finds nothing and gives an empty result.
        LinkedHashMap categMap = (LinkedHashMap) categoryMap.get(categoryParameter);
        if (categMap == null) {
            return new HashMap();
        }
        LOGGER.log(Level.FINER, "categ map size while entering category_id is : {0}  and  count is  : {1}", new Object[]{categoryParameter.get("category_id"), categMap.size()});
        Iterator iterator = categMap.keySet().iterator();
        ArrayList resCountList = new ArrayList();
        ArrayList categList = new ArrayList();
        while (iterator.hasNext()) {
            String subCategName = (String) iterator.next();
            HashMap subCategMap = (HashMap) categMap.get(subCategName);
            // Counts are expected to be Integer values, because the sort compares them by
            // unboxing.
            Integer resCount = (Integer) subCategMap.get(COUNT);
            resCountList.add(resCount);
            categList.add(subCategName);
        }

        Integer[] resCountArr = (Integer[]) resCountList.toArray(new Integer[0]);
        String[] categNameArr = (String[]) categList.toArray(new String[0]);
        int length = resCountArr.length;
        // bubble sort by result count, descending
        for (int j = length - 1; j >= 0; j--) {
            boolean swapped = false;
            for (int i = 0; i < j; i++) {
                if (resCountArr[i] < resCountArr[i + 1]) {
                    Integer resCount = resCountArr[i];
                    String categName = categNameArr[i];
                    resCountArr[i] = resCountArr[i + 1];
                    categNameArr[i] = categNameArr[i + 1];
                    resCountArr[i + 1] = resCount;
                    categNameArr[i + 1] = categName;
                    swapped = true;
                }
            }
            if (!swapped) {
                break;
            }
        }

        // A topCategCount larger than the number of sub categories returns all of them. Zero or a
        // negative value returns none.
        if (length > topCategCount) {
            length = topCategCount;
        }
        // A plain HashMap does not keep the sorted order, so only the choice of entries reflects
        // the counts.
        HashMap resultHashMap = new HashMap();
        for (int i = 0; i < length; i++) {
            LOGGER.log(Level.FINER, "result hashmap size for categName : {0}  is  {1}", new Object[]{categNameArr[i], resCountArr[i]});
            resultHashMap.put(categNameArr[i], categMap.get(categNameArr[i]));
        }
        return resultHashMap;
    }

    /**
     * Used to set the total number of results in the category
     *
     * @param resultCount result count
     */
    public void setResultCount(int resultCount) {
        totalResults = resultCount;
    }

    /**
     * Returns the total number of hits in the whole category
     *
     * @return int
     */
    public int getResultCount() {
        return totalResults;
    }

    /**
     * Appends the entry "categoryPath$$displayField" to the traversed path
     * list.
     *
     * @param categoryPath Category Path
     * @param displayField Category Display Field
     */
    public void setPathTraversed(String categoryPath, String displayField) {
        // For example, ("c1", "Books") is stored as "c1$$Books".
        String str = categoryPath + "$$" + displayField;
        pathTraversedList.add(str);
    }

    /**
     * return the list containing the path traversed while moving through a node
     * of tree.
     *
     * @return ArrayList pathTraversedList
     */
    public ArrayList getPathTraversed() {
        return pathTraversedList;
    }

    /**
     * Adds a sub category with the given count to the parent category,
     * replacing any existing entry for the same sub category id.
     *
     * @param parentCategId parent category id
     * @param parentCategDispName parent category display name
     * @param subCategName display name of the sub category
     * @param categId id of the sub category
     * @param criteria category criteria
     * @param resCount result count
     */
    public void addSubCategory(String parentCategId, String parentCategDispName, String subCategName, String categId, String criteria, int resCount) {
        // Any earlier entry for categId is replaced, so its earlier count is lost rather than
        // summed.
        LinkedHashMap categMap = getCategoryMap(parentCategId, parentCategDispName);
        HashMap map = new HashMap();
        map.put(COUNT, resCount);
        map.put("display_name", subCategName);
        categMap.put(categId, map);
    }

    /**
     * Used for adding the category with some particular count.
     *
     * @param categoryId category id
     * @param subCategId sub category id
     * @param categDispName sub category display name
     * @param resultCount result count
     */
    public void addCategCount(String categoryId, String subCategId, String categDispName, int resultCount) {
        addCategCount(categoryId, null, subCategId, categDispName, resultCount);
    }

    /**
     * Used for adding the category with some particular count. The count is
     * added to the count already present for the sub category.
     *
     * @param categoryId category id
     * @param parentDisplayName category display name
     * @param subCategId sub category id
     * @param categDispName sub category display name
     * @param resultCount result count
     */
    public void addCategCount(String categoryId, String parentDisplayName, String subCategId, String categDispName, int resultCount) {
        // The new count is added to the stored one, so an existing 4 plus 3 becomes 7. The display
        // name from the latest call wins.
        LinkedHashMap categMap = getCategoryMap(categoryId, parentDisplayName);
        HashMap map = null;
        int oldResCount = 0;
        if (categMap.containsKey(subCategId)) {
            map = (HashMap) categMap.get(subCategId);
            oldResCount = (Integer) map.get(COUNT);
        } else {
            map = new HashMap();
        }
        int newCount = oldResCount + resultCount;
        map.put(COUNT, newCount);
        map.put("display_name", categDispName);
        categMap.put(subCategId, map);
    }

    public LinkedHashMap getAllCategoryMap() {
        return categoryMap;
    }

    /**
     * Stores the given map itself, not a copy. getAllCategoryMap likewise returns the live map.
     */
    public void setAllCategoryMap(LinkedHashMap allCategoryMap) {
        this.categoryMap = allCategoryMap;
    }

    /**
     * Used for getting all the information for a particular category.
     *
     * @param categoryField category id
     * @return LinkedHashMap sub category map
     */
    public LinkedHashMap getCategoryMap(String categoryField) {
        return getCategoryMap(categoryField, null);
    }

    /**
     * Used for getting all the information for a particular category. An
     * empty sub category map is created and registered if none exists.
     *
     * @param categoryField category id
     * @param displayField Category Display Field
     *
     * @return LinkedHashMap sub category map
     */
    public LinkedHashMap getCategoryMap(String categoryField, String displayField) {
        // Linear scan that matches any key map whose values contain categoryField. A display name
        // equal to the id therefore also matches. The first match in insertion order wins, and
        // displayField is ignored when a match is found.
        Iterator iterator = categoryMap.keySet().iterator();

        while (iterator.hasNext()) {
            HashMap keyMap = (HashMap) iterator.next();
            if (keyMap.containsValue(categoryField)) {
                return (LinkedHashMap) categoryMap.get(keyMap);
            }
        }
        LinkedHashMap subCategMap = new LinkedHashMap();
        HashMap keyMap = new HashMap();
        keyMap.put("category_id", categoryField);
        // The display name may be null and is stored in the key as given.
        keyMap.put("display_name", displayField);
        categoryMap.put(keyMap, subCategMap);
        return subCategMap;
    }

    @Override
    public String toString() {
        return categoryMap.toString();
    }
}
