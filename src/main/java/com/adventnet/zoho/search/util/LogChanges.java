/*
 * Logs one INFO line describing a bulk change request, with the text built by
 * SearchGridUtil.getLogMessageString. Any failure is logged at SEVERE instead of thrown, so the
 * caller continues.
 */
package com.adventnet.zoho.search.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

public class LogChanges {

    private static final Logger LOGGER = Logger.getLogger(LogChanges.class.getName());
    /**
     * A public mutable static flag passed to every call; changing it affects all later log lines.
     */
    public static boolean isAllLogValuesNeeded = false;

    public static void logChanges(String serviceName, HttpServletRequest request, JSONArray bulkChangesArray) {
        try {
            String paramStr = SearchGridUtil.getLogMessageString(serviceName, request, bulkChangesArray, isAllLogValuesNeeded);
            LOGGER.log(Level.INFO, "change received is  ::{0}", paramStr);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "unable to log changes for request : " + request, e);
        }
    }
}
