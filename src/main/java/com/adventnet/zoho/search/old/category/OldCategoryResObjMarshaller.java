/*
 * Turns a JSON category response into an OldCategory, and merges OldCategory results by adding up
 * their counts. getCategoryInfo walks the top-level keys: "category_path" becomes a traversed-path
 * entry. Every other key whose value is a JSON object is a parent category, and its facet_fields,
 * given as one object or an array of objects, pass through addSubCategInfo into
 * OldCategory.addSubCategory. mergeCategoryObjects uses addCategCount instead, so counts for the
 * same sub category are summed there, while parsing replaces them.
 */
package com.adventnet.zoho.search.old.category;

import com.adventnet.zoho.search.category.CategoryResObjMarshaller;
import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldCategoryResObjMarshaller extends CategoryResObjMarshaller {

    private static final Logger LOGGER = Logger.getLogger(OldCategoryResObjMarshaller.class.getName());

    public OldCategoryResObjMarshaller(String serviceName) {
        super(serviceName);
    }

    @Override
    public OldCategory getCategoryInfo(boolean decodedAlready, JSONObject jsonCategObj){
        OldCategory finalCategoryObj = new OldCategory();
        String parentDisplayName = null;
        Object obj = null;
        Iterator keyIterator = jsonCategObj.keys();
        while (keyIterator.hasNext()) {
            String categoryId = (String) keyIterator.next();
            // Only an object value is used; getString throws if its category_id or display_name is
            // missing, and the pair is stored as "id$$name".
            if (categoryId.equals("category_path")) {
                obj = jsonCategObj.get("category_path");
                if (obj instanceof JSONObject) {
                    JSONObject pathObj = (JSONObject) obj;
                    String categId = pathObj.getString("category_id");
                    String dispName = pathObj.getString("display_name");
                    finalCategoryObj.setPathTraversed(categId, dispName);
                }
            } else {
                // Non-object values under other keys, such as plain numbers, are skipped.
                Object object = jsonCategObj.get(categoryId);
                if (object instanceof JSONObject) {
                    JSONObject categObj = (JSONObject) object;
                    // Reset for each parent so one category's display name never carries over to
                    // the next.
                    parentDisplayName = null;
                    LOGGER.log(Level.FINEST, " categ obj to find parent obj ", categObj);
                    if (categObj.has("display_name")) {
                        parentDisplayName = categObj.getString("display_name");
                        LOGGER.log(Level.FINEST, " parent display name is ", parentDisplayName);
                    }
                    if (categObj.has("facet_fields")) {
                        obj = categObj.get("facet_fields");
                        // A facet_fields value that is neither an object nor an array is ignored.
                        if (obj instanceof JSONObject) {
                            LOGGER.log(Level.FINEST, " object is ", obj);
                            addSubCategInfo(finalCategoryObj, categoryId, parentDisplayName, (JSONObject) obj, decodedAlready, serviceName);
                        } else if (obj instanceof JSONArray) {
                            JSONArray subCategArray = (JSONArray) obj;
                            for (int i = 0; i < subCategArray.length(); i++) {
                                obj = subCategArray.get(i);
                                // Non-object array elements are logged and skipped, and the rest
                                // of the array is still processed.
                                if (obj instanceof JSONObject) {
                                    JSONObject subCategObj = (JSONObject) obj;
                                    addSubCategInfo(finalCategoryObj, categoryId, parentDisplayName, subCategObj, decodedAlready, serviceName);
                                } else {
                                    LOGGER.log(Level.SEVERE, "this case should not happen");
                                }
                            }
                        }
                    }
                }
            }
        }
        return finalCategoryObj;
    }

    /**
     * Adds the JSONObject present in the sub category array to the Category
     * Object specified as the argument
     *
     * @param categoryObj Category Object
     * @param parentCategoryId parent category name
     * @param parentDisplayName parent display name
     * @param subCategObj JSONObject comprising of some category details
     * @param decodedAlready true if the field value is already decoded
     * @param serviceName service name
     */
    protected void addSubCategInfo(OldCategory categoryObj, String parentCategoryId, String parentDisplayName, JSONObject subCategObj, boolean decodedAlready, String serviceName) {
        LOGGER.log(Level.FINEST, " sub category object is  {0}", subCategObj);
        String categoryId = null;
        String criteria = null;
        if (subCategObj.has("category_id")) {
            categoryId = subCategObj.getString("category_id");
        }
        if (subCategObj.has("criteria")) {
            criteria = subCategObj.getString("criteria");
        }
        // category_id, criteria and display_name are optional, but count is required; getInt
        // throws JSONException when it is absent or not numeric.
        Integer resultCount = subCategObj.getInt("count");
        String displayName = null;
        if (subCategObj.has("display_name")) {
            displayName = subCategObj.getString("display_name");
        }
        // Falls back to the sub category ID, so {"category_id":"c1","count":4} yields display name
        // "c1"; with neither key it stays null.
        if (displayName == null) {
            displayName = categoryId;
        }
        
        try {
            // The parent display name likewise falls back to the parent's JSON key.
            if(parentDisplayName == null){
                LOGGER.log(Level.FINEST, "parent display name is null ");
                parentDisplayName = parentCategoryId;
            }
        } catch(Throwable e){
            LOGGER.log(Level.FINEST, "parent display name is null ", e);
        }
        LOGGER.log(Level.FINEST, "par dis name is {0}", parentDisplayName);

        // The parent is found as any existing key map holding this ID as its category_id or
        // display_name value, otherwise one is created. An entry with the same sub category ID is
        // replaced, so duplicate IDs in one response keep the last count rather than a sum.
        categoryObj.addSubCategory(parentCategoryId, parentDisplayName, displayName, categoryId, criteria, resultCount);
    }

    /**
     * Supplies an empty OldCategory, the type that mergeCategoryObjects casts to.
     */
    @Override
    public CategoryResultObject getCategoryObject() {
        return new OldCategory();
    }

    /**
     * Adds the counts of categoryResultObj into categoryResultObjToAdd, changing it in place. A
     * null on either side returns without change, and a non-OldCategory argument makes the casts
     * throw ClassCastException. Example: target s1 with count 3 and source s1 with count 2 under
     * the same parent give 5, with the source's display name. Parents missing from the target are
     * created with the source's ID and display name.
     */
    @Override
    public void mergeCategoryObjects(CategoryResultObject categoryResultObjToAdd, CategoryResultObject categoryResultObj) {
        OldCategory categoryObjToAdd = (OldCategory) categoryResultObjToAdd;
        OldCategory categoryObj = (OldCategory) categoryResultObj;
        if ((categoryObj == null) || (categoryObjToAdd == null)) {
            return;
        }
        LinkedHashMap allCategoryMap = categoryObj.getAllCategoryMap();
        Iterator iterator = allCategoryMap.keySet().iterator();
        while (iterator.hasNext()) {
            HashMap keyMap = (HashMap) iterator.next();
            String categId = (String)keyMap.get("category_id");

            
            String parentDisplayName = (String)keyMap.get("display_name");
            HashMap categMap = (HashMap) allCategoryMap.get(keyMap);
            Iterator categIter = categMap.keySet().iterator();

            while (categIter.hasNext()) {
                String subCategId = (String) categIter.next();
                LOGGER.log(Level.FINEST, "categ map count value is ", categMap.get(subCategId));
                HashMap map = (HashMap) categMap.get(subCategId);
                // The count must be an Integer; a missing one unboxes null and throws
                // NullPointerException.
                int resCount = (Integer) map.get("count");
                String categDispName = (String) map.get("display_name");
                categoryObjToAdd.addCategCount(categId, parentDisplayName, subCategId, categDispName, resCount);
                LOGGER.log(Level.FINEST, "categ map category added to categ final object is  categ id is  : {0} , facet field :  {1} , facet count : {2}", new Object[]{categId, subCategId, resCount});
            }
        }
    }
}
