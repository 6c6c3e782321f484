/*
 * Helpers that build pieces of a JSON query tree. They find or create the array for a clause under
 * "bool", and wrap a value, its fields and an optional boost in an object keyed by the query type.
 */
package com.adventnet.zoho.search.jsonquery.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONQueryUtil {

    /**
     * Creates a missing "bool" object and clause array in place, so items a caller adds to the
     * returned array land inside jsonObject.
     */
    public static JSONArray getBoolQueryArray(JSONObject jsonObject, String clause) {
        JSONObject boolQuery;
        if(jsonObject.has("bool")) {
            boolQuery = jsonObject.getJSONObject("bool");
        }
        else {
            boolQuery = new JSONObject();
            jsonObject.put("bool", boolQuery);
        }
        if(boolQuery.has(clause)) {
            return boolQuery.getJSONArray(clause);
        }
        JSONArray jsonArray = new JSONArray();
        boolQuery.put(clause, jsonArray);
        return jsonArray;
    }

    /**
     * Same as the five-argument form with isORQuery false.
     */
    public static JSONObject getTypeQuery(String queryType, JSONArray fields, String value, Float boost) {
        return getTypeQuery(queryType, fields, value, boost, false);
    }

    /**
     * Example: ("match", fields, "x", 2.0f, false) gives {"match": {"t": "x", "f": fields, "b":
     * 2.0}}. "b" is left out when boost is null, and "isORQuery" appears only when true.
     */
    public static JSONObject getTypeQuery(String queryType, JSONArray fields, String value, Float boost, boolean isORQuery) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("t", value);
        jsonObject.put("f", fields);
        if(boost!=null) {
            jsonObject.put("b", boost);
        }
        if(isORQuery) {
            jsonObject.put("isORQuery", true);
        }
        JSONObject typeQuery = new JSONObject();
        typeQuery.put(queryType, jsonObject);
        return typeQuery;
    }

    /**
     * Puts queryObj itself under queryType without copying it, so later changes to queryObj show
     * in the result.
     */
    public static JSONObject getClonedJSON(String queryType, JSONObject queryObj) {
        JSONObject clonedInput = new JSONObject();
        clonedInput.put(queryType, queryObj);
        return clonedInput;
    }

}
