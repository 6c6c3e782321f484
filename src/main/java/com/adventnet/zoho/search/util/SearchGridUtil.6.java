package com.adventnet.zoho.search.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.conf.Configuration;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGridUtil {

    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());

    private static ArrayList zfsModeEnabledServicesList;


    private static ArrayList docsCategoryServices;

    private static ArrayList wsdocsCategoryServices;

    private static ArrayList docsChangeObjectServiceList;

    private static ArrayList imapGridServices;


    public static final String ENCONDING;


    public static boolean isDocsPushModelEnabled;


    /**
     * mkdirs may fail without notice, in which case createTempFile throws IOException.
     * createTempFile also rejects a prefix shorter than three characters, and a null suffix gives
     * ".tmp".
     */
    public static File createBulkChangeTempFile(String filePrefix, String fileSuffix, String parentDir) throws IOException {
        File parentDirFile = new File(parentDir);
        if (!parentDirFile.exists()) {
            parentDirFile.mkdirs();
        }
        File tempFile = File.createTempFile(filePrefix, fileSuffix, parentDirFile);
        return tempFile;
    }

    public static ArrayList getZohoSearchPropertyAsList(String propName){
        String docsServicesStr = SearchGridUtil.getSearchSystemProperty(propName);
        ArrayList arr = CommonUtils.getAsList(docsServicesStr);
        return arr;

    }

    /**
     * The list is read once and cached for the life of the class, so later property changes are
     * not seen here.
     */
    public static boolean isZFSModeEnabled(String serviceName) {
        if(zfsModeEnabledServicesList == null){
            zfsModeEnabledServicesList = getZohoSearchPropertyAsList("ZFSNG_MODE_SERVICES_LIST");
        }
        return zfsModeEnabledServicesList.contains(serviceName);
    }

    /**
     * When the push model is off this always returns false and the list is never loaded.
     */
    public static boolean isDocsChangeObjectImplServices(String serviceName) {
        if(isDocsPushModelEnabled) {
            if (docsChangeObjectServiceList == null) {
                docsChangeObjectServiceList = getZohoSearchPropertyAsList("DOCS_CHANGE_OBJECT_SERVICES");
            }
            return docsChangeObjectServiceList.contains(serviceName);
        }
        return false;
    }

    public static boolean isImapGridService(String serviceName) {
        if (imapGridServices == null) {
            imapGridServices = getZohoSearchPropertyAsList("IMAP_GRID_SERVICES");
        }
        return imapGridServices.contains(serviceName);
    }

    public static boolean checkAndAddForCrawling(){
        boolean isSeparateCrawlingServer = Configuration.getBoolean("search.crawling.server", "false");
        return isSeparateCrawlingServer;
    }

    public static boolean isDeltaServiceCrawlingServer(){
        return Configuration.getBoolean("search.delta.service.crawling.server" , "false");
    }

    public static boolean isIndexingServer(){
        return Configuration.getBoolean("search.indexing.server" , "false");
    }

    /**
     * If the queue's service cannot be resolved, the queue is treated as blacklisted.
     */
    public static boolean isServiceBlackListed(String queueInfo) {
        try {
            return !(isServiceEnabled(ServiceQueueUtil.getServiceName(queueInfo)));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: queueName has not listed in table", ex);
        }
        return true;
    }

    /**
     * On any failure the service is treated as enabled.
     */
    public static boolean isServiceEnabled(String serviceName) {
        try {
            // A non-empty whitelist takes precedence over the blacklist
            ArrayList<String> whiteListedServices = getWhiteListedServices();
            if(!whiteListedServices.isEmpty()){
                return whiteListedServices.contains(serviceName);
            }
            ArrayList<String> blackListedServices = getConfigrationAsList("search.services.blacklisted", "");
            return !blackListedServices.contains(serviceName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "serviceName has not listed in table", ex);
        }
        return true;
    }

    /**
     * A blank first entry means no whitelist. Any failure while reading, including an empty list,
     * also yields an empty list, which turns whitelist filtering off.
     */
    private static ArrayList getWhiteListedServices() {
        try {
            ArrayList<String> whiteListedServices = getConfigrationAsList("search.services.whitelisted", "");
            if(!whiteListedServices.get(0).trim().isEmpty()){
                return whiteListedServices;
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while reading search.services.whitelisted ", e);
        }
        return new ArrayList<>();
    }

    public static ArrayList getConfigrationAsList(String key, String defaultValue) {
        String values = Configuration.getString(key, defaultValue);
        return CommonUtils.getAsList(values);
    }

    public static boolean isDocsPushModelBasedService(String serviceName){
        if(isDocsPushModelEnabled) {
            if (docsCategoryServices == null) {
                docsCategoryServices = getZohoSearchPropertyAsList("DOCS_CATEGORY_SERVICES");
            }
            if (wsdocsCategoryServices == null) {
                wsdocsCategoryServices = getZohoSearchPropertyAsList("WSDOCS_CATEGORY_SERVICES");
            }
            return docsCategoryServices.contains(serviceName) || wsdocsCategoryServices.contains(serviceName);
        }
        return false;
    }

    /**
     * Relies on isDocsPushModelBasedService having loaded both category lists before they are read
     * here. If the push model is off, or the service is in neither list, the name comes back
     * unchanged.
     */
    public static String getServiceCategoryName(String serviceName) throws Exception {
        boolean isDocsService = isDocsPushModelBasedService(serviceName);
        if(isDocsService){
                if(docsCategoryServices.contains(serviceName)){
                    serviceName = "docs";
                }else if(wsdocsCategoryServices.contains(serviceName)){
                    serviceName = "wsdocs";
                }else{
                    throw new Exception("The service name has not been defined in any of the docs category. The serviceName is :"+serviceName);
                }
        }
        return serviceName;
    }

    /**
     * Null or blank input gives an empty, modifiable list. Only the whole string is trimmed, so
     * "a, b" yields "a" and " b". Trailing empty fields are dropped by split.
     */
    public static ArrayList getStringAsArrayList(String stringStr) {
        ArrayList<String> serviceNameArrayList = new ArrayList<String>();
        if ((stringStr != null) && (!stringStr.trim().equals(""))) {
            stringStr = stringStr.trim();
            String[] serviceNameParam = stringStr.split(",");
            List listOfService = Arrays.asList(serviceNameParam);
            serviceNameArrayList = new ArrayList<String>(listOfService);
        }
        return serviceNameArrayList;
    }


    /**
     * Unlike getStringAsArrayList, null or blank input returns null, not an empty set. Duplicates
     * collapse.
     */
    public static Set getCommaSeperatedValuesAsSet(String stringStr) {
        Set<String> serviceNameSet = null;
        if ((stringStr != null) && (!stringStr.trim().equals(""))) {
            stringStr = stringStr.trim();
            String[] serviceNameParam = stringStr.split(",");
            serviceNameSet = Arrays.stream(serviceNameParam).collect(Collectors.toSet());
        }
        return serviceNameSet;
    }


    /**
     * An empty list gives "". Elements are joined with no leading or trailing delimiter, e.g. [a,
     * b] with "," gives "a,b".
     */
    public static String arrayListToString(ArrayList arlist, String delimiter) {
        StringBuilder arlstTostr = new StringBuilder();
        if (arlist.size() > 0) {
            arlstTostr.append(arlist.get(0));
            for (int i = 1; i < arlist.size(); i++) {
                arlstTostr.append(delimiter);
                arlstTostr.append(arlist.get(i));
            }
        }
        return arlstTostr.toString();
    }

    /**
     * Strips every non-digit, e.g. "a1-2" becomes "12". Input with no digits gives "".
     */
    public static String getOnlyNumerics(String str) {
        if (str == null) {
            return null;
        }
        String finalStr = str.replaceAll("\\D+", "");
        LOGGER.log(Level.FINEST, "getOnlyNumerics from String : {0}", finalStr);
        return finalStr;
    }

    public static String getReverseString(String str) {
        StringBuilder strBuilder = new StringBuilder(str);
        return strBuilder.reverse().toString();
    }

    /**
     * Accepts an optional sign. Null, empty, decimal and out-of-long-range input all return false.
     */
    public static boolean isNumeric(String num) {
        try {
            Long.parseLong(num);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }


    public static String getLogMessageString(String serviceName, HttpServletRequest request, JSONArray bulkChangesArray, boolean isAllLogValuesNeeded) throws Exception {
        if(isAllLogValuesNeeded){
            return allLogValues(serviceName,request,bulkChangesArray);
        }else{
            return getLogsStr(serviceName,request,bulkChangesArray);
        }
    }

    /**
     * Only the first value of a multi-valued parameter is logged. Non-blank values are
     * URL-encoded, so '&' and '=' inside a value cannot be mistaken for separators.
     */
    public static String allLogValues(String serviceName, HttpServletRequest request, JSONArray bulkChangesArray){
        StringBuilder paramStr = new StringBuilder();
        try {
            LOGGER.log(Level.FINEST, "inside isAllLogValuesNeeded ");
            boolean firstTime = true;
            Map map = request.getParameterMap();
            Iterator iter = map.keySet().iterator();
            while(iter.hasNext()) {
                String paramName = (String) iter.next();
                String paramValue = request.getParameter(paramName);
                if ((paramValue != null) && (!paramValue.trim().equals(""))) {
                    paramValue = URLEncoder.encode(paramValue, SearchGridUtil.ENCONDING);
                }
                if (firstTime) {
                    paramStr.append(paramName).append("=").append(paramValue);
                    firstTime = false;
                } else {
                    paramStr.append("&").append(paramName).append("=").append(paramValue);
                }
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unable to get paramter list from the request" , e);
        }
        return paramStr.toString();
    }



    /**
     * storeNameKey and logList are read before the try block, so their failures reach the caller.
     * Anything failing inside the try, such as CHANGE_DATA that is not valid JSON, is logged, and
     * the partial string built so far is returned.
     */
    public static String getLogsStr(String serviceName, HttpServletRequest request, JSONArray bulkChangesArray) throws Exception {
        StringBuilder paramStr = new StringBuilder();
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        List<String> logList = new ArrayList<>(Arrays.asList(getConfValue("single-change-receiver-list","").split(",")));
        try {
            String[] criCollStrArr = IndexConfigManager.getCriteriaColumns(serviceName);
            String[] pkCollStrArr = IndexConfigManager.getPKColumns(serviceName);

            // The bulk path returns here, and single-request parameters are never read.
            if(bulkChangesArray != null){
                LOGGER.log(Level.FINEST, "In getLogMessageString , inside bulkPushAction ");
                paramStr.append("bulk change ::\t");
                paramStr.append("service=").append(serviceName).append("\n");
                for(int j = 0;j<bulkChangesArray.length();j++){
                    JSONObject jsonObj = bulkChangesArray.getJSONObject(j);
                    paramStr.append(getSingleChange(serviceName,storeNameKey,logList,jsonObj,criCollStrArr,pkCollStrArr,request));
                }
                return paramStr.toString();
            }

            paramStr.append("service=").append(serviceName).append("\n");

            ArrayList<String> paramListToLog = getAdditionalParamToLog(serviceName,getModuleId(serviceName, request));

            JSONObject changeDataJson = null;
            if(request.getParameterMap().containsKey("CHANGE_DATA")){
                changeDataJson = new JSONObject(request.getParameter("CHANGE_DATA"));
            }
            if ((request.getParameterMap().containsKey("CHANGE_TYPE"))) {
                String changeType = request.getParameter("CHANGE_TYPE");
                getParameterString("CHANGE_TYPE",changeType,paramStr);
            }
            if (criCollStrArr != null) {
                for (int i = 0; i < criCollStrArr.length; i++) {
                    String paramName = criCollStrArr[i];
                    String paramValue = request.getParameter(paramName);
                    getParameterString(paramName,paramValue,paramStr);
                }
            }
            if (pkCollStrArr != null) {
                for (int i = 0; i < pkCollStrArr.length; i++) {
                    String paramName = pkCollStrArr[i];
                    String paramValue = request.getParameter(paramName);
                    getParameterString(paramName,paramValue,paramStr);
                }
            }

            logAdditionalParam(changeDataJson,paramListToLog,paramStr,request);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get paramter list from the request", e);
        }
        return paramStr.toString();
    }

    /**
     * A change whose store name is listed in single-change-receiver-list is logged at INFO here
     * and contributes an empty string to the bulk log.
     */
    private static StringBuilder getSingleChange(String serviceName, String storeNameKey, List<String> logList, JSONObject jsonObj, String[] pkCollStrArr, String[] criCollStrArr, HttpServletRequest request) throws Exception {
        StringBuilder paramStr = new StringBuilder();
        JSONObject changeDataJson = null;
        String storeName = null;

        if(jsonObj.has(storeNameKey)){
            storeName = ""+jsonObj.get(storeNameKey);
        }

        if(jsonObj.has("CHANGE_TYPE")){
            String changeType = ""+jsonObj.get("CHANGE_TYPE");
            getParameterString("CHANGE_TYPE",changeType,paramStr);
        }

        if(jsonObj.has("CHANGE_DATA")){
            changeDataJson = jsonObj.getJSONObject("CHANGE_DATA");
        }

        ArrayList<String> paramListToLog = getAdditionalParamToLog(serviceName,getModuleId(serviceName, jsonObj));

        if (criCollStrArr != null) {
            for (int i = 0; i < criCollStrArr.length; i++) {
                String paramName = criCollStrArr[i];
                if(jsonObj.has(paramName) && jsonObj.get(paramName) != null){
                    String paramValue = ""+jsonObj.get(paramName);
                    getParameterString(paramName,paramValue,paramStr);
                }
            }
        }
        if (pkCollStrArr != null) {
            for (int i = 0; i < pkCollStrArr.length; i++) {
                String paramName = pkCollStrArr[i];
                if(jsonObj.has(paramName) && jsonObj.get(paramName) != null){
                    String paramValue = ""+jsonObj.get(paramName);
                    getParameterString(paramName,paramValue,paramStr);
                }
            }
        }

        logAdditionalParam(changeDataJson,paramListToLog,paramStr,request);

        paramStr.append("\n");
        if (logList.contains(storeName)) {
            LOGGER.log(Level.INFO, "change received is  :: service - {0} :: {1} ", new Object[]{serviceName, paramStr});
            paramStr = new StringBuilder();
        }
        return paramStr;
    }

    /**
     * Values come from CHANGE_DATA when it is present and non-empty; otherwise they come from the
     * request parameters.
     */
    private static void logAdditionalParam(JSONObject changeDataJson, ArrayList<String> paramListToLog, StringBuilder paramStr,HttpServletRequest request) throws JSONException {
        if(changeDataJson != null && changeDataJson.length() >0){
            for(String param : paramListToLog){
                if(changeDataJson.has(param) && changeDataJson.get(param) != null){
                    String paramValue = ""+changeDataJson.get(param);
                    getParameterString(param,paramValue,paramStr);
                }
            }
        }else{
            for(String param : paramListToLog){
                if(request.getParameter(param) != null){
                    getParameterString(param,request.getParameter(param),paramStr);
                }
            }
        }
    }

    /**
     * An empty map gives "". In the all-values mode each entry is written as "key : value" and
     * tab-separated, followed by the service name.
     */
    public static String getLogMessageString(String serviceName, HashMap valueMap,boolean isAllLogValuesNeeded) {
        StringBuilder paramStr = new StringBuilder();
        try {
            if(valueMap.isEmpty()){
                LOGGER.finer("Valuemap is empty");
            }else {
                if(isAllLogValuesNeeded){
                    Iterator iterator = valueMap.keySet().iterator();
                    while (iterator.hasNext()){
                        String key = (String) iterator.next();
                        paramStr.append(key).append(" : ").append(valueMap.get(key)).append("\t");
                    }
                    paramStr.append("service=").append(serviceName);
                    return paramStr.toString();
                }
                String[] criCollStrArr = IndexConfigManager.getCriteriaColumns(serviceName);
                String[] pkCollStrArr = IndexConfigManager.getPKColumns(serviceName);
                if (criCollStrArr != null) {
                    for (String paramName : criCollStrArr) {
                        paramStr.append(paramName).append("=").append(valueMap.get(paramName)).append("\t");
                    }
                }
                for (String paramName : pkCollStrArr) {
                    paramStr.append(paramName).append("=").append(valueMap.get(paramName)).append("\t");
                }
                paramStr.append("service=").append(serviceName);
                return paramStr.toString();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get paramter list from the request", e);
        }
        return paramStr.toString();
    }

    /**
     * A null value is appended as "null". If encoding fails, nothing is appended for this
     * parameter.
     */
    private static void getParameterString(String paramName,String paramValue,StringBuilder paramStr) {
        try {
            if ((paramValue != null) && !(paramValue.trim().equals(""))) {
                paramValue = URLEncoder.encode(paramValue, SearchGridUtil.ENCONDING);
            }
            paramStr.append(paramName).append("=").append(paramValue).append("\t");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get paramter String from the request", e);
        }
    }

    /**
     * Uses the default time zone. Calendar.MONTH is zero-based, hence the +1. The keys nest as
     * yyyy, yyyyMM and yyyyMMdd; for example, month index 0 and day 7 append "01" and then "07" to
     * the year.
     */
    public static HashMap getCalendarObjects(long time) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String yearStr = "" + year;

        String monthStr = yearStr + getExactStringForDate(month);
        String dayStr = monthStr + getExactStringForDate(day);

        HashMap map = new HashMap();
        map.put("year", yearStr);
        map.put("month", monthStr);
        map.put("day", dayStr);

        return map;
    }

    /**
     * The pattern is applied in the default time zone, so the same millis can format differently
     * on hosts with different zones.
     */
    public static String millisToDateString(long timeMillis, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        TimeZone systemTimeZone = TimeZone.getDefault();
        dateFormat.setTimeZone(systemTimeZone);
        Date date = new Date(timeMillis);

        return dateFormat.format(date);
    }

    /**
     * Pads single digits to two characters, e.g. 7 becomes "07" and 12 stays "12".
     */
    private static String getExactStringForDate(int val) throws Exception {
        String finalVal = "";
        if (val <= 9) {
            finalVal = "0" + val;
        } else {
            finalVal = "" + val;
        }
        return finalVal;
    }

    /**
     * The key is the hash of the method name followed by each parameter class name, in order. A
     * null varargs array hashes the name alone.
     */
    public static int getMethodKey(String methodName, Class... parameterTypes) throws Exception {
        StringBuilder builder = new StringBuilder(methodName);
        if (parameterTypes != null) {
            for (int i = 0; i < parameterTypes.length; i++) {
                String parameterClassName = parameterTypes[i].getName();
                builder.append(parameterClassName);
            }
        }
        LOGGER.log(Level.FINEST, "String for Method Key = {0}", builder.toString());
        return builder.toString().hashCode();
    }

    public static boolean isBlockDirDelete(String serviceName,JSONObject changeData,HashMap valueMap) throws Exception {
        // Acts only when both conditions hold. The flag is removed from changeData, and the
        // stripped object is put back under CHANGE_DATA so it is not passed on with the change.
        // Any value other than "true" (case-insensitive) reads as false.
        if(IndexConfigManager.isSubDirForCommonDFSFiles(serviceName) && changeData.has(SearchGridConstants.isBlockDirDelete)){
            String isBlockDirDeleteStr = ""+changeData.get(SearchGridConstants.isBlockDirDelete);
            changeData.remove(SearchGridConstants.isBlockDirDelete);
            valueMap.put("CHANGE_DATA",changeData);
            return Boolean.parseBoolean(isBlockDirDeleteStr);
        }
        return false;
    }


    public static boolean isPublicStoreNameExistsForService(String storeName, String serviceName) throws Exception {
        return isStoreNameExists("DFSPublicIndexStoreNameDetails",storeName,serviceName,true);
    }

    public static boolean isStoreNameExistsForService(String storeName, String serviceName) throws Exception {
        return isStoreNameExists("DFSIndexStoreNameDetails",storeName,serviceName,false);
    }

    /**
     * Checks the cache first, then the database. Cache failures are logged and the database query
     * still runs. When enable-redis-lock is false, only the database is used.
     */
    private static boolean isStoreNameExists(String tableName, String storeName, String serviceName,boolean isPublic) throws Exception {
        boolean storeNameExists = false;
        try {
            if(Boolean.parseBoolean(getConfValue("enable-redis-lock", "true"))) {
                storeNameExists = StoreNameInfoRedisUtil.isExists(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, isPublic));
                // Only reached on a cache miss. A value found under the old hash key is copied to
                // the per-store key, so later lookups find it on the first check.
                if (!storeNameExists && Boolean.parseBoolean(getConfValue("enable-redis-storename-modifiedtime-oldkey-lookup", "true"))) {
                    // Fall back to the old hash-based key and copy its value to the new key
                    String redisHashValue = FrameworkRedisUtil.getValueFromHash(FrameworkRedisUtil.FrameWorkGroups.STORENAME_MODIFIEDTIME, getHashKeyForRedis(serviceName, isPublic), storeName);
                    if (redisHashValue != null) {
                        storeNameExists = true;
                        int redisKeyValidityTime = Integer.parseInt(getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
                        StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, isPublic), redisHashValue, redisKeyValidityTime);
                    }
                }
            } //No need to call redis if redis is disabled.
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception while getting data from redis",e);
        }
        LOGGER.log(Level.FINEST, "  memCacheConfVal  : {0}", storeNameExists);
        if(storeNameExists){
            return storeNameExists;
        }else{
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            Criteria criteria = new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0, false);
            criteria = criteria.and(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false);
            selectQuery.setCriteria(criteria);
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");// NO I18N
            DataObject dataObj = persistence.get(selectQuery);
            // A row matching both STORE_NAME and SERVICE_NAME counts as existing even when the
            // cache write below fails.
            if (!dataObj.isEmpty()) {
                if(Boolean.parseBoolean(getConfValue("enable-redis-lock", "true"))) {
                    // A null MODIFIED_TIME is cached as "0", so the cache entry is always written
                    // when the row exists.
                    String modifiedTime = ""+ (dataObj.getFirstRow(tableName).get("MODIFIED_TIME") == null ? 0 : dataObj.getFirstRow(tableName).get("MODIFIED_TIME"));
                    try {
                        int redisKeyValidityTime = Integer.parseInt(getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
                        StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, isPublic), modifiedTime, redisKeyValidityTime);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while adding data to redis", e);
                    }
                    LOGGER.log(Level.FINEST, "index exists for the storeName : {0}", storeName);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Produces the hash name for the old lookup, e.g. service "svc" with isPublic true gives
     * "svc_true".
     */
    public static String getHashKeyForRedis(String serviceName, boolean isPublic) {
        return serviceName + "_" + isPublic;
    }
}
