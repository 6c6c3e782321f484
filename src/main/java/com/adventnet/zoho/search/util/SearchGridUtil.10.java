package com.adventnet.zoho.search.util;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.results.AdminPageException;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGridUtil {

    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());

    public static String getSearchHandlerClassName(int clientType, SearchQueryObject sqo) throws Exception {

        // The Lucene 9 check comes first, so a Lucene 9 store gets that handler whatever the
        // bulk-search and batch settings say.
        if (LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, sqo.getCategoryServiceName(),
                sqo.getStoreName())) {
            return "com.adventnet.zoho.search.dfs.Lucene9SearchHandler";
        }

        boolean isBulkSearchEnabled = Boolean.parseBoolean(getConfValue("bulk-search-enable", "true"));//No I18N

        // Checking with count of criterias in filters for bulk search given query to check with max allowed conf value
        int orFilterCriteriaCount = getCriteriaCountInFilter(sqo.getORFilters());
        int andFilterCriteriaCount = getCriteriaCountInFilter(sqo.getANDFilters());
        int notFilterCriteriaCount = getCriteriaCountInFilter(sqo.getNOTFilters());
        boolean canBatch = true;
        // A value in the config that is not an integer throws NumberFormatException here, and no
        // handler is chosen.
        int batchCount = Integer.parseInt(getConfValue("batch-search-size", "5000"));//No I18N
        if (andFilterCriteriaCount > batchCount || notFilterCriteriaCount > batchCount) {
            canBatch = false;
        }
        // OR criteria count toward the batch limit only when categories are fetched. AND and NOT
        // criteria always count.
        if (sqo.getFetchCategories() && orFilterCriteriaCount > batchCount) {
            canBatch = false;
        }
        if (isBulkSearchEnabled && canBatch) {
            return "com.adventnet.zoho.search.dfs.Lucene4NewSearchHandler";//No I18N
        }
        return "com.adventnet.zoho.search.dfs.Lucene4OldSearchHandler";//No I18N
    }

    /**
     * Returns total count of filter criteria across all lists in the filter map
     *
     * @param filterCriteriaMap
     * @return int
     */
    @SuppressWarnings("unchecked")//To avoid Raw Usage of Generic Type warning
    private static int getCriteriaCountInFilter(HashMap<String, ArrayList> filterCriteriaMap) {
        if (filterCriteriaMap == null)//No I18N
        {
            return 0;
        }
        int count = 0;
        // Counts every criterion in every list, duplicates included. A null list value throws
        // NullPointerException.
        Iterator iterator = (Iterator) filterCriteriaMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            count += ((ArrayList) entry.getValue()).size();
        }
        return count;
    }

    public static boolean isReindexStartOrEndChange(int changeType) {
        return changeType == 8 || changeType == 18 ||
                changeType == 10 || changeType == 20 ||
                changeType == 40 || changeType == 42 ||
                changeType == 44 || changeType == 46;
    }

    /**
     * Trims before comparing, so " -1 " counts as invalid. The match is case-sensitive, so "NULL"
     * is treated as valid. A null storeName throws NullPointerException.
     */
    public static boolean isInValidStoreName(String storeName) {
        storeName = storeName.trim();
        return storeName.equals("--1") || storeName.equals("-1") || storeName.equals("0") || storeName.trim().equals("") || storeName.trim().equals("null");//No I18N
    }

    /**
     * Builds a new DATATYPE mismatch row from the source row, which is not changed:
     * EXISTING_FIELD_TYPE becomes OLD_VALUE and FIELD_TYPE becomes NEW_VALUE.
     */
    public static Row checkAndFormNewRowObj(Row firstRow) {
        String fieldName = firstRow.getString("FIELD_NAME");//No I18N
        String serviceName = firstRow.getString("SERVICE_NAME");//No I18N
        String fValue = firstRow.getString("FIELD_VALUE");//No I18N
        int oldFType = firstRow.getInt("EXISTING_FIELD_TYPE");//No I18N
        int newFType = firstRow.getInt("FIELD_TYPE");//No I18N
        String moduleID = firstRow.getString("MODULE_ID");//No I18N
        String store = firstRow.getString("STORE_NAME");//No I18N
        String docID = firstRow.getString("DOCUMENT_ID");//No I18N
        long time = firstRow.getLong("TIME");//No I18N

        Row rw = new Row("FieldAttributeMismatchRecords");//No I18N
        rw.set("ATTRIBUTE_NAME", FieldAttributesBitPacker.Attributes.DATATYPE.name());//No I18N
        rw.set("SERVICE_NAME", serviceName);//No I18N
        rw.set("FIELD_NAME", fieldName);//No I18N
        rw.set("FIELD_VALUE", fValue);//No I18N
        rw.set("OLD_VALUE", oldFType);//No I18N
        rw.set("NEW_VALUE", newFType);//No I18N
        rw.set("MODULE_ID", moduleID);//No I18N
        rw.set("STORE_NAME", store);//No I18N
        rw.set("DOCUMENT_ID", docID);//No I18N
        rw.set("TIME", time);//No I18N

        return rw;
    }

    /**
     * Null or blank input and an empty whitelist give false. Input that is not a plain integer,
     * including one with spaces around it, throws NumberFormatException.
     */
    public static Boolean isWhiteListedChunkOpTypeGivenForQueueClearanceOperations(String chunkOPType, int[] whiteListedChunkOpTypes) {

        if (chunkOPType == null || chunkOPType.trim().equals("")) {               //No I18N
            return false;
        }

        for (int whiteListedChunkOpType : whiteListedChunkOpTypes) {
            if (whiteListedChunkOpType == Integer.parseInt(chunkOPType)) {            //No I18N
                return true;
            }
        }

        return false;
    }

    /**
     * Midnight in the JVM's default zone. A change of zone setting moves every boundary these
     * methods return.
     */
    public static Long getTodayStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        Date startTime = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long startTimeInMs = startTime.getTime();
        return startTimeInMs;
    }

    public static Long getYesterdayStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        LocalDate yesterday = localDate.minusDays(1);
        Date yesterdayStartTime = Date.from(yesterday.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long yesterdayStartTimeInMs = yesterdayStartTime.getTime();
        return yesterdayStartTimeInMs;
    }

    public static Long getLastSevenDaysStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        // This is midnight seven calendar days back, so a range from it to now covers 7 full days
        // plus today so far. The 30- and 60-day methods work the same way.
        LocalDate seventhDay = localDate.minusDays(7);
        Date seventhDayStartTime = Date.from(seventhDay.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long seventhDayStartTimeInMs = seventhDayStartTime.getTime();
        return seventhDayStartTimeInMs;
    }

    public static Long getLastThirtyDaysStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        LocalDate thirtiethDayAgo = localDate.minusDays(30);
        Date thirtiethDayStartTime = Date.from(thirtiethDayAgo.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long thirtiethDayStartTimeInMs = thirtiethDayStartTime.getTime();
        return thirtiethDayStartTimeInMs;
    }

    public static Long getLastSixtyDaysStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        LocalDate sixthiethDayAgo = localDate.minusDays(60);
        Date sixthiethDayStartTime = Date.from(sixthiethDayAgo.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long sixthiethDayStartTimeInMs = sixthiethDayStartTime.getTime();
        return sixthiethDayStartTimeInMs;
    }


    public static ArrayList getServicesListForSupportUsersForAccessingAdminPage(String zuid) throws Exception {
        ArrayList servicesEnabled = new ArrayList();
        try {
            Long zuidValue = Long.parseLong(zuid);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchSupportUserServices"));  //No I18N

            selectQuery.addSelectColumn(new Column("SearchSupportUserServices", "*"));  //No I18N

            Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"), zuidValue.toString(), 0);  //No I18N

            selectQuery.setCriteria(criteria);
            DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);  //No I18N
            // No row for this ZUID means the user has no admin access, and handleErrorCodeMessage
            // throws at once.
            if (dataObj.isEmpty()) {
                // user is not there in search support user list, access is denied
                handleErrorCodeMessage(1003);
            }
            Iterator iterator = dataObj.getRows("SearchSupportUserServices");  //No I18N

            while (iterator.hasNext()) {
                Row serviceRow = (Row) iterator.next();
                String service = (String) serviceRow.get("SERVICE_NAME");    //No I18N

                servicesEnabled.add(service);
            }
        } catch (Exception ex) {
            if (ex instanceof SQLException || ex instanceof DataAccessException) {
                throw new AdminPageException(1004, "SQLException while checking in SearchSupportUserServices table for user details");
            } else {
                handleErrorCodeMessage(1005);
            }
        }
        return servicesEnabled;
    }

    /**
     * Always throws. Any code other than 1003 is reported as 1005.
     */
    private static void handleErrorCodeMessage(int errorCode) throws AdminPageException {
        if (1003 == errorCode) {
            throw new AdminPageException(1003, "User is not permitted to access admin page");
        } else {
            throw new AdminPageException(1005, "Exception while checking in SearchSupportUserServices table for user details");
        }
    }

	public static String getCachedConfValue(String dbColName, String propName, String tableName, String persistenceName) throws Exception {
		String resValue = "";
		try
		{
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Criteria criteria = new Criteria(new Column(tableName , "PROP_NAME"), propName, 0, false);
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			selectQuery.setCriteria(criteria);
			DataObject dataObject = ((Persistence) BeanUtil.lookup(persistenceName, "searchdb")).get(selectQuery);
			Iterator iter = dataObject.getRows(tableName);
			Row row;
			// If several rows match, the last one read wins. An unknown dbColName or no matching
			// row leaves the result as "".
			while(iter.hasNext()) {
				row = (Row) iter.next();
				if(dbColName.equalsIgnoreCase("PROP_VAL")) {
					resValue = (String) row.get("PROP_VAL");
				} else if(dbColName.equalsIgnoreCase("DEFAULT_VAL")) {
					resValue = (String) row.get("DEFAULT_VAL");
				} else if(dbColName.equalsIgnoreCase("DESCRIPTION")) {
					resValue = (String) row.get("DESCRIPTION");
				}
			}
			return resValue;
		} catch(Exception e){
			throw e;
		}
	}



    /**
     * Stage 1 counts crawling changes, 2 and 3 count processing changes with the flag false or
     * true, and any other stage adds all three. The result is either a count as text or a message,
     * so callers must tell the two apart.
     */
    public static String getQueueCount(String serviceName, String storename, byte stage, HttpServletRequest request) throws Exception {

        String responseStr = "";
        if (request.isUserInRole("SearchDevOps")) {                  //No I18N
            boolean isOverloaded = OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storename);
            // This parse sits outside the try, so a bad limit value is thrown to the caller
            // instead of becoming "Exception occured".
            int maxRecordsToBeRemoved = Integer.parseInt("" + SearchGridUtil.getConfValue("adminpage-max-records-limit-to-remove-or-update-in-db", "1000000"));     //No I18N
            try {
                int recordsCount;
                if (stage == 1) {
                    recordsCount = AdminPageUtil.getCrawlingChangesCount(serviceName, storename);
                } else if (stage == 2) {
                    recordsCount = AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), false);
                    // Overloaded accounts also keep changes in the SEPARATEDB scope, so those are
                    // added to the count.
                    if (isOverloaded) {
                        recordsCount = recordsCount + AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, false);
                    }
                } else if (stage == 3) {
                    recordsCount = AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), true);
                    if (isOverloaded) {
                        recordsCount = recordsCount + AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, true);
                    }
                } else {
                    recordsCount = AdminPageUtil.getCrawlingChangesCount(serviceName, storename) + AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), false) + AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), true);
                    if (isOverloaded) {
                        recordsCount = recordsCount + AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, false) + AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, true);
                    }
                }
                // A count equal to the limit is still allowed. Only a larger count is refused.
                if (recordsCount > maxRecordsToBeRemoved) {
                    responseStr = "Number of changes matched is greater than  allowed limit of " + maxRecordsToBeRemoved + ". So you cannot proceed.";
                } else {
                    responseStr = "" + recordsCount;
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " Exception occured while getting queue count {0}", e);                 //No I18N
                responseStr = "Exception occured";                       //No I18N
            }
        } else {
            responseStr = "User does not have SearchDevOps role to perform this operation";            //No I18N
        }
        return responseStr;
    }

    public static String getInternalURL(String property) {
    	String url = getSearchSystemProperty(property);
    	// A value already starting with "http" is kept as it is, and that includes "https". Null
    	// or blank values are returned unchanged.
    	if (url != null && !url.trim().isEmpty() && !url.startsWith("http")) {
    		url = "http://" + url;
    	}
		return url;
	}

    /**
     * The whole input must match, not just a part of it. The pattern is compiled again on every
     * call.
     */
    public static boolean validatationWithRegex(String inputParam, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(inputParam);
        return matcher.matches();
    }

    /**
     * Each number is narrowed to a 4-byte big-endian float, so 3 values give 12 bytes and 16
     * Base64 characters. An empty array gives "".
     */
    public static String getVectorDataStr(JSONArray vectorQuery) throws IOException {

        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream))
        {
            for (int i = 0; i < vectorQuery.length(); i++) {
                float value = (float) vectorQuery.getDouble(i);
                dataOutputStream.writeFloat(value);
            }
            // DataOutputStream does not buffer, so the bytes are already in the array before the
            // streams are closed.
            return Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
        }
    }
    /**
     * Names not listed are returned unchanged. "documents" matches only in lower case, while the
     * other names ignore case. A null name throws NullPointerException.
     */
    public static String getDFSServiceName(String serviceName) {
        // mapping from product service to dfs service.
        if (serviceName.equalsIgnoreCase("people")) { //No I18N
            serviceName = "zpeople";  //No I18N
        } else if (serviceName.equalsIgnoreCase("orgContacts") || serviceName.equalsIgnoreCase("personalContacts")) { //No I18N
            serviceName = "contacts";  //No I18N
        } else if (serviceName.equalsIgnoreCase("workdrive") || serviceName.equals("documents")) { //No I18N
            serviceName = "zdocs"; //No I18N
        } else if (serviceName.equalsIgnoreCase("connect")) { //No I18N
            serviceName = "pulse";//No I18N
        } else if (serviceName.equalsIgnoreCase("learn")) { //No I18N
            serviceName = "zohowiki";//No I18N
        }
        return serviceName;
    }

    /**
     * Deletes the cached conf entry with the given property name from the given table
     * and returns the number of rows deleted
     *
     * @param propName
     */
	public static int deleteCachedConfEntry(String propName, String tableName, String persistenceName) throws Exception {
		try {
			DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
			Criteria criteria = new Criteria(new Column(tableName , "PROP_NAME"), propName, 0, true);
			deleteQuery.setCriteria(criteria);
			return ((Persistence) BeanUtil.lookup(persistenceName,
					"searchdb")).delete(deleteQuery);
		} catch(Exception e) {
			throw e;
		}
	}

    /**
     * Deletes the cached conf entries with the given property names from SGConfiguration table
     * and returns the number of rows deleted
     *
     * @param propNames
     */
    public static int deleteSGCachedConfEntries(String[] propNames, String persistenceName) throws Exception {
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("SGConfiguration");
            // All names are removed in one delete. The return value is the total number of rows
            // deleted.
            Criteria criteria = new Criteria(new Column("SGConfiguration", "PROP_NAME"), propNames, 8);
            deleteQuery.setCriteria(criteria);
            return ((Persistence) BeanUtil.lookup(persistenceName,
                    "searchdb")).delete(deleteQuery);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds a recency boost expression over AGE in whole days, split into 4 slots of
     * priorityDaysConfigured / 4 days each. With the defaults 800 and 365, a slot is 91 days: AGE
     * > 364 gives 0, AGE 273 to 364 gives 200*(365-AGE)/91, the next slots add 200 and 400, and
     * AGE 8 to 91 adds 600. Ages of 7 days or less get fixed extras of 840, 920 or 1040 on top of
     * the slot term. If either setting is 0 or below, an empty string is returned.
     */
    public static String getRecencyAlgo(String field) {
        String AGE = "((currTime()-" + field + ")/86400000)";// milliseconds in a day for 24*60*60*1000
        int numberOfSlots = 4;
        int maxBoostConfigured = Integer.parseInt(getConfValue("recency-max-boost", "800"));
        int priorityDaysConfigured = Integer.parseInt(getConfValue("recency-priority-days", "365"));
        StringBuilder recencyFormula = new StringBuilder();
        if (maxBoostConfigured > 0 && priorityDaysConfigured > 0)//No I18N
        {
            int maxAgeQuarter = priorityDaysConfigured / numberOfSlots;
            recencyFormula.append(AGE + ">").append(maxAgeQuarter * (numberOfSlots)).append("? 0 :");
            int i = numberOfSlots - 1;
            int slotBoost = 0;
            while (i > 0) {
                // Each pass emits one slot, from oldest to newest. slotBoost grows by one per
                // pass, so every newer slot starts maxBoost / 4 higher than the one before it.
                recencyFormula.append(AGE + " > ").append(maxAgeQuarter * i).append("? -(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter * (i + 1) + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append(slotBoost * maxBoostConfigured / numberOfSlots).append(") :");
                i = i - 1;
                slotBoost++;
            }
            recencyFormula.append(AGE + " > 7 ? ");//No I18N
            // After the loop slotBoost is 3, so days 8 to 91 get a base of 3 * maxBoost / 4, which
            // is 600 with the defaults.
            recencyFormula.append("-(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append((slotBoost * maxBoostConfigured / numberOfSlots) + ") :");
            recencyFormula.append(AGE + " > 2 ? ");//No I18N
            recencyFormula.append("-(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append(maxBoostConfigured + ((5 * maxBoostConfigured) / 100) + ") :");
            recencyFormula.append(AGE + " > 1 ? ");//No I18N
            recencyFormula.append("-(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append(maxBoostConfigured + ((15 * maxBoostConfigured) / 100) + ") :");
            recencyFormula.append("-(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append(maxBoostConfigured + ((30 * maxBoostConfigured) / 100) + ") ");
        }
        LOGGER.log(Level.FINE, "Recency formula {0}", recencyFormula);//No I18N
        return recencyFormula.toString();
    }

    public static Criteria getScopeCriteria(String tableName, String autoGeneratorIdColumn) throws Exception {
        final Map map = new HashMap(2);
        RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().fillUserDataRange(map);

        // Unboxing throws NullPointerException if the generator does not fill both keys.
        long startId = (Long) map.get("sas_start_id");
        long endId = (Long) map.get("sas_end_id");

        Criteria startCriteria = new Criteria(new Column(tableName, autoGeneratorIdColumn), Long.valueOf(startId), 4);
        Criteria endCriteria = new Criteria(new Column(tableName, autoGeneratorIdColumn), Long.valueOf(endId), 6);

        // Limits rows to the id range between sas_start_id and sas_end_id of this data range.
        return startCriteria.and(endCriteria);
    }

    public static boolean isDRMode() {
        // A missing property, or any value other than "true" in any case, means false.
        String appReadOnlyMode = System.getProperty("app.readonly.mode");
        return Boolean.parseBoolean(appReadOnlyMode);
    }

    public static JSONObject getValidatedJSONObject(HttpServletRequest request, String paramName) {
        SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(request);
        return securityRequestWrapper.getJSONObjectParameter(paramName);
    }

    public static JSONArray getValidatedJSONArray(HttpServletRequest request, String paramName) {
        SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(request);
        return securityRequestWrapper.getJSONArrayParameter(paramName);
    }

    public static UploadedFileItem getUploadedFileItem(HttpServletRequest request, String paramName) {
        SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(request);
        return securityRequestWrapper.getMultipartParameter(paramName);
    }

    public static void cleanUpTmpDirectory() {
        AtomicInteger count = new AtomicInteger();
        // The tmp directory is found six levels above the server home.
        File dir = new File(ServerUtil.getServerHomeURL() + "/../../../../../../tmp");
        if (dir.exists()) {
            File[] files = getFiles(count, dir);
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            // The count is taken in the filter, so it is the number of matched files, not the
            // number deleted. Failed deletes are ignored.
            LOGGER.log(Level.INFO, "No. of OCR files cleaned up in tmp directory: {0}", count.get());
        }
    }

    private static File[] getFiles(AtomicInteger count, File dir) {
        String[] fileNameArr = {"PDFBox", "libtensorflow", "apache-tika", "tensorflow_native"};
        FilenameFilter filter = (dir1, name) -> {
            for (String fileName : fileNameArr) {
                if (name.startsWith(fileName)) {
                    count.getAndIncrement();
                    return true;
                }
            }
            return false;
        };
        // listFiles returns null on an I/O error, which the caller checks for.
        File[] files = dir.listFiles(filter);
        return files;
    }

    public static String stringifyException(Throwable e) {
        StringWriter stm = new StringWriter();
        PrintWriter wrt = new PrintWriter(stm);
        e.printStackTrace(wrt);
        // Closing flushes the PrintWriter, so the whole trace is in the StringWriter before it is
        // read.
        wrt.close();
        return stm.toString();
    }
}
