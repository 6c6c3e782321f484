/*
 * Combines map-side partial results into a single statistic. reduce feeds each partial result to
 * the subclass's doWork, which accumulates into instance fields, and then asks getValue for the
 * final figure. Error codes, whether carried in a partial result or returned by getValue as a
 * string, produce an error response result instead of a value.
 */
package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.StatisticsErrorCodes;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Reducer {

    protected static Logger LOGGER = Logger.getLogger(com.adventnet.zoho.search.aggregations.reduce.Reducer.class.getName());
    public AnalyticsResult reduce(StatisticsInput statisticsInput, List<AnalyticsResult> analyticsResults, Type analyticsType) throws Exception {

        Iterator<AnalyticsResult> iterator = analyticsResults.iterator();
        String errorCode = null;
        String dimensionField = statisticsInput.getDimensionField();
        JSONArray measureField = statisticsInput.getMeasureFields();

        while (iterator.hasNext()) {

            AnalyticsResult analyticsResult = iterator.next();

            Object obj = analyticsResult.getValue();

            // Results that are not JSON objects skip the error check and go straight to doWork.
            if (!(obj instanceof JSONObject)) {
                doWork(statisticsInput, obj);
                continue;
            }

            JSONObject tempObj = (JSONObject) obj;

            // The first partial result carrying an error code ends the loop, so later results are
            // never accumulated and getValue is not called.
            if(tempObj.has("error_code")) {
                errorCode =  tempObj.getString("error_code");
                break;
            }

            doWork(statisticsInput, obj);

        }

        if(errorCode != null) {
            JSONObject errorResponse = getErrorResponse(errorCode);
            return new AnalyticsResult(analyticsType, dimensionField, measureField, errorResponse, null, true);
        }

        Object value = getValue(statisticsInput);


        // Any String from getValue is read as an error code, so subclasses must return values that
        // are not Strings on success.
        if(value instanceof String) {
            JSONObject errorResponse = getErrorResponse((String)value);
            return new AnalyticsResult(analyticsType, dimensionField, measureField, errorResponse, null, true);
        }

        return new AnalyticsResult(analyticsType, dimensionField, measureField, value, null, false);
    }

    public abstract Object getValue(StatisticsInput statisticsInput) throws Exception;

    public abstract void doWork(StatisticsInput statisticsInput, Object obj) throws Exception;

    /**
     * Pairs the code with the message looked up for it, under the keys error_code and
     * error_message.
     */
    private JSONObject getErrorResponse(String errCode) {

        JSONObject jsonObject = new JSONObject();

        String errorMessage = StatisticsErrorCodes.getErrMessageUsingErrCode(errCode);

        jsonObject.put("error_code", errCode);

        jsonObject.put("error_message", errorMessage);

        return jsonObject;
    }

}
