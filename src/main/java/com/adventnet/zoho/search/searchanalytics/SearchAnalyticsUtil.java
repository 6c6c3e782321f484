/*
 * Splits a list of analytics requests into aggregation and statistics groups, tagging each request
 * with its position in the input before it is placed in a group.
 */
package com.adventnet.zoho.search.searchanalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAnalyticsUtil {
    private static final Logger LOGGER = Logger.getLogger(SearchAnalyticsUtil.class.getName());

    /**
     * Each category maps to null, not an empty array, when no request falls into it. A request
     * whose type counts as both kinds lands in both arrays as the same object.
     */
    public Map<Type.Category, JSONArray> segregateAnalyticsInputParams(JSONArray analyticsParamsArrObj) {
        JSONArray aggregationArr = null;
        JSONArray statisticsArr = null;
        try {
            for(int i=0;i<analyticsParamsArrObj.length();i++) {
                JSONObject analyticsParamsObj = analyticsParamsArrObj.getJSONObject(i);
                String typeStr = analyticsParamsObj.getString("analytics_type");
                Type analyticsType = Type.getAnalyticsType(typeStr);
                // This writes the index into the caller's own JSON object; for example, the third
                // request gets analytics_order_id 2.
                analyticsParamsObj.put("analytics_order_id",i);
                if(analyticsType.isAggregation()) {
                    if(aggregationArr==null){
                        aggregationArr = new JSONArray();
                    }
                    aggregationArr.put(analyticsParamsObj);
                }
                if(analyticsType.isStatistics()) {
                    if(statisticsArr==null){
                        statisticsArr = new JSONArray();
                    }
                    statisticsArr.put(analyticsParamsObj);
                }
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while segregating analytics input",e);
        }

        Map<Type.Category,JSONArray> result = new HashMap<>();
        result.put(Type.Category.AGGREGATION,aggregationArr);
        result.put(Type.Category.STATISTICS,statisticsArr);
        return result;
    }
}
