/*
 * Accumulates a drill-down request as JSON sections: category definitions to fetch (string value
 * sets, numeric ranges or split counts), values already chosen along the traversed path, numeric
 * field metadata and per-category counts. Each section is created on its first add, so the getters
 * return null until something has been added. toJSON assembles only the non-empty sections under
 * fixed keys and returns null when none exist.
 */
package com.adventnet.zoho.search.category;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the category, range and traversed path details as JSON.
 */
public class DFSCategoryObject {

    /**
     * Maps a criteria field to the array of string values traversed for it.
     */
    private JSONObject pathTraversedObj = null;
    /**
     * Maps a criteria field to an array of {s, e} range objects traversed for it.
     */
    private JSONObject numericRangesPathTraversed = null;
    private JSONObject stringCategoryObj = null;
    private JSONObject numericRangesObj = null;
    private JSONObject numericSplitObj = null;
    private JSONObject numericFieldsObj = null;

    /**
     * Holds only the positive counts passed to addStringCategoryObj.
     */
    private JSONObject categoryIdVsCountObj = null;

    /**
     * Values are appended in call order; a repeated value is stored again, not merged.
     */
    public void addStringPathTraversed(String traversedField, String traversedValue) {
        if (pathTraversedObj == null) {
            pathTraversedObj = new JSONObject();
        }
        JSONArray traversedValuesArr;
        if (pathTraversedObj.has(traversedField)) {
            traversedValuesArr = (JSONArray) pathTraversedObj.get(traversedField);
        } else {
            traversedValuesArr = new JSONArray();
            pathTraversedObj.put(traversedField, traversedValuesArr);
        }
        traversedValuesArr.put(traversedValue);
    }

    /**
     * criteriaValue must hold "start_end": "10_20" gives s "10" and e "20". The split is at the
     * first underscore, so "-5_10" still works. A value with no underscore makes substring(0, -1)
     * throw StringIndexOutOfBoundsException. Both bounds stay strings.
     */
    public void addNumericPathTraversedRanges(String traversedField, String criteriaValue) {
        if (numericRangesPathTraversed == null) {
            numericRangesPathTraversed = new JSONObject();
        }

        String startRange = criteriaValue.substring(0, criteriaValue.indexOf("_"));
        String endRange = criteriaValue.substring(criteriaValue.indexOf("_") + 1, criteriaValue.length());

        JSONObject traversedRangesObj = new JSONObject();
        traversedRangesObj.put("s", startRange);
        traversedRangesObj.put("e", endRange);

        JSONArray traversedValuesArr;
        if (numericRangesPathTraversed.has(traversedField)) {
            traversedValuesArr = (JSONArray) numericRangesPathTraversed.get(traversedField);
        } else {
            traversedValuesArr = new JSONArray();
            numericRangesPathTraversed.put(traversedField, traversedValuesArr);
        }
        traversedValuesArr.put(traversedRangesObj);
    }

    public JSONObject getNumericPathTraversedRanges() {
        return numericRangesPathTraversed;
    }

    /**
     * A later call with the same categoryId replaces the earlier entry instead of adding to it. A
     * count of zero or below, such as the -1 used by the drill-down server, records no count.
     */
    public void addStringCategoryObj(String categoryId, String categoryField, int count, JSONObject criteriaValueObj) {
        if (stringCategoryObj == null) {
            stringCategoryObj = new JSONObject();
        }
        JSONObject categFieldVsCriteriaValuesObj = new JSONObject();
        categFieldVsCriteriaValuesObj.put(categoryField, criteriaValueObj);
        stringCategoryObj.put(categoryId, categFieldVsCriteriaValuesObj);

        if (count > 0) {
            if (categoryIdVsCountObj == null) {
                categoryIdVsCountObj = new JSONObject();
            }
            categoryIdVsCountObj.put(categoryId, count);
        }
    }

    /**
     * Keyed by categoryId, so a repeated id overwrites the previous field and ranges.
     */
    public void addNumericRangeObj(String categoryId, String categoryField, JSONArray ranges) {
        if (numericRangesObj == null) {
            numericRangesObj = new JSONObject();
        }
        JSONObject fieldVsRangesObj = new JSONObject();
        fieldVsRangesObj.put(categoryField, ranges);
        numericRangesObj.put(categoryId, fieldVsRangesObj);
    }

    public JSONObject getNumericRangesObj() {
        return numericRangesObj;
    }

    public void addNumericSplit(String categoryId, String categoryField, int splitCount) {
        if (numericSplitObj == null) {
            numericSplitObj = new JSONObject();
        }
        JSONObject splitObj = new JSONObject();
        splitObj.put(categoryField, splitCount);
        numericSplitObj.put(categoryId, splitObj);
    }

    public JSONObject getNumericSplitObj() {
        return numericSplitObj;
    }

    /**
     * Stored as given and emitted by toJSON only when it is non-empty.
     */
    public void setNumericFieldsObj(JSONObject numericFieldsObj) {
        this.numericFieldsObj = numericFieldsObj;
    }

    /**
     * Null or empty sections are left out of the result.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        if (stringCategoryObj != null && stringCategoryObj.length() > 0) {
            jsonObject.put("category_obj", stringCategoryObj);
        }
        if (numericRangesObj != null && numericRangesObj.length() > 0) {
            jsonObject.put("numeric_facet_ranges", numericRangesObj);
        }
        if (numericSplitObj != null && numericSplitObj.length() > 0) {
            jsonObject.put("numeric_facet_split", numericSplitObj);
        }
        if (pathTraversedObj != null && pathTraversedObj.length() > 0) {
            jsonObject.put("path_traversed", pathTraversedObj);
        }
        if (numericRangesPathTraversed != null && numericRangesPathTraversed.length() > 0) {
            jsonObject.put("numeric_path_traversed", numericRangesPathTraversed);
        }
        if (numericFieldsObj != null && numericFieldsObj.length() > 0) {
            jsonObject.put("numeric_fields_obj", numericFieldsObj);
        }

        // new_model and categ_count are added only after some other section exists, so an object
        // holding nothing but counts still returns null.
        if (jsonObject.length() > 0) {
            jsonObject.put("new_model", true);

            if (categoryIdVsCountObj != null && categoryIdVsCountObj.length() > 0) {
                jsonObject.put("categ_count", categoryIdVsCountObj);
            }
            return jsonObject;
        }
        return null;
    }
}
