/*
 * Supports the search analytics code: an IP geolocation lookup, helpers that turn protobuf
 * messages into batched MySQL INSERT IGNORE rows, readers for XML table and query configuration
 * under the server's conf directory, and upkeep of per-day data tables. The IP lookup puts a local
 * Guava cache in front of Redis, which sits in front of an HTTP resolver. Geo data enters through
 * fillLocalGeoLocationCache, which checks Redis, then asks the resolver and writes back. It is
 * read only from the local cache, through getGeoData, getLocationFromIp and checkIfexist, so the
 * fill must run first. getSqlString and setValuesForARow must receive the same field set so that
 * columns and bound values line up.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;
import com.adventnet.zoho.search.connector.analytics.messages.EnterpriseStats;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.QueryUtil;
import com.adventnet.zoho.search.util.RedisAPI;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.hash.HashCode;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnalyticsUtil {

    static final String SEARCH_ANALYTICS_DBNAME = "SearchAnalytics";
    /**
     * Process-wide geo cache keyed by IP. Guava evicts entries as the size nears 100000, and there
     * is no time-based expiry, unlike the one-day copies kept in Redis.
     */
    private static final Cache<String, EnterpriseStats.EGeoData> IPVSCOUNTRYCODECACHE = CacheBuilder.newBuilder().maximumSize(100000).build();
    private static SecureRandom secureRandom = new SecureRandom();
    /**
     * loadAnalyticsConfig replaces this map rather than changing it, and the map stays empty if
     * the config file is absent.
     */
    private static HashMap<String, AnalyticsQueryObject> reportsTableVsQueryObject = new HashMap<>();
    private static final Logger LOGGER = Logger.getLogger(AnalyticsUtil.class.getName());
    // Load config
    static {
        // Runs when the class loads. A failure is rethrown as RuntimeException, so AnalyticsUtil
        // fails to initialise and later uses of the class fail too.
        loadAnalyticsConfig();
    }

    public static HashMap<String, AnalyticsQueryObject> getAnalyticsQueryObjMap() {
        // Returns the live shared map, not a copy.
        return reportsTableVsQueryObject;
    }

    // populate geo location mapping locally if the ips are not present locally/in redis
    public static void fillLocalGeoLocationCache(final List<String> ipAddressesList) {
        CacheClient cacheClient = null;
        try {
            // fetch from redis
            List<String> countryCodeFromServerList = fetchGeoLocationFromRedis(ipAddressesList);
            int size = countryCodeFromServerList.size();
            // fetch the remaining ip addresses from server and fill it in redis for future use
            String ipresolverUrl = SearchGridUtil.getSearchSystemProperty("IP_LOCATION_URL");
            // get 100 ips at a time
            for (int j = 0; j < size; j += 100) {
                // Each IP is appended with a comma after it, so the query string ends with a
                // trailing comma.
                StringBuilder urlStr = new StringBuilder(ipresolverUrl + "/getipinfo?includeip="+1+"&ip=");
                int remainingElements = Math.min(size, j + 100);
                int counter = 0;
                for (int i = j; i < remainingElements; i++) {
                    // counter ends as the batch size, and it selects the response format parsed
                    // below.
                    counter++;
                    urlStr.append(countryCodeFromServerList.get(i));
                    urlStr.append(",");
                }
                URL url = new URL(urlStr.toString());
                URLConnection urlConnection = url.openConnection();
                HttpURLConnection connection = (HttpURLConnection) urlConnection;
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                int code = connection.getResponseCode();
                // Non-200 responses are skipped, which leaves that batch's IPs uncached, so the
                // next call requests them again.
                if (code == 200) {
                    InputStream inputStream = connection.getInputStream();
                    StringBuilder jsonStringBuilder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonStringBuilder.append(line);
                    }
                    inputStream.close();
                    JSONObject jsonObject = null;
                    try {
                        String jsonStr = jsonStringBuilder.toString();
                        // For a batch of more than one IP, the body is a JSON object keyed by IP.
                        // A body with at most one non-blank character is not parsed, and the batch
                        // stores nothing.
                        if(counter>1){
                            if(jsonStr.trim().length()>1){
                                jsonObject = new JSONObject(jsonStringBuilder.toString());
                            }
                        } else {
                            // A single-IP batch receives semicolon-separated KEY=VALUE pairs, such
                            // as COUNTRY_CODE=XX;IP_ADDRESS=ip. These are rebuilt into the same
                            // {ip: {...}} shape as the multi-IP case. Pairs without exactly one
                            // '=' and unknown keys are ignored.
                            String[] values = jsonStr.split(";");
                            String ipAddress = null;
                            JSONObject data = new JSONObject();
                            for(String value: values){
                                if(value.split("=").length == 2){
                                    String[] keyValuePair = value.split("=");
                                    switch(keyValuePair[0]){
                                        case "COUNTRY_CODE":
                                            data.put("COUNTRY_CODE", keyValuePair[1]);
                                            break;
                                        case "LATITUDE":
                                            data.put("LATITUDE", keyValuePair[1]);
                                            break;
                                        case "LONGITUDE":
                                            data.put("LONGITUDE", keyValuePair[1]);
                                            break;
                                        case "IP_ADDRESS":
                                            data.put("IP_ADDRESS", keyValuePair[1]);
                                            ipAddress = keyValuePair[1];
                                            break;    
                                    }
                                }
                            }
                            // Without an IP_ADDRESS pair there is no key to store under, so the
                            // batch is skipped.
                            if(ipAddress!=null){
                                jsonObject = new JSONObject();
                                jsonObject.put(ipAddress,data);
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while converting the response to JSON " + jsonStringBuilder, e);
                    }
                    if (jsonObject != null ){
                        // Each batch opens a fresh pipelined Redis connection, and the previous
                        // batch's connection is closed first, so at most one is open at a time.
                        if (cacheClient != null) {
                            cacheClient.close();
                        }
                        cacheClient = RedisAPI.getRedisConnection("ip_location_country_pool", null, CacheType.PIPELINE);
                        for (int i = j; i < remainingElements; i++) {
                            String ip = countryCodeFromServerList.get(i);
                            // IPs missing from the response are skipped.
                            if (jsonObject.has(ip)) {
                                // Json value
                                JSONObject geoData = jsonObject.getJSONObject(ip);
                                // getString and getDouble throw JSONException when a field is
                                // missing or not numeric, which ends the whole run.
                                String countryCode = geoData.getString("COUNTRY_CODE");
                                // A country code of "-" means no location. Such IPs are stored
                                // neither locally nor in Redis, so they are requested again on
                                // later calls.
                                if(! countryCode.equals("-")){
                                    EnterpriseStats.EGeoData.Builder eGeoDataBuilder = EnterpriseStats.EGeoData.newBuilder();
                                    eGeoDataBuilder.setCountryCode(countryCode);
                                    eGeoDataBuilder.setIpAddress(geoData.getString("IP_ADDRESS"));
                                    eGeoDataBuilder.setLatitude((float) geoData.getDouble("LATITUDE"));
                                    eGeoDataBuilder.setLongitude((float) geoData.getDouble("LONGITUDE"));
                                    EnterpriseStats.EGeoData eGeoData = eGeoDataBuilder.build();
                                    IPVSCOUNTRYCODECACHE.put(ip, eGeoData);
                                    byte[] geoDataInfo = eGeoData.toByteArray();
                                    // Stores the serialized protobuf in Redis under ip + "_new",
                                    // expiring after 86400 seconds (one day). The key must match
                                    // the one read in fetchGeoLocationFromRedis.
                                    cacheClient.setex((ip + "_new").getBytes(), geoDataInfo, 86400);
                                }
                            }
                        }
                        // Sends this batch's queued SETEX commands in a single round trip.
                        cacheClient.exec();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting ip details", e);
        } finally {
            // Closes the last batch's connection, also on failure.
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    // Fetch ip address to location mappings for the list of ip addresses passed in bulk here and return the ip addresses for which geo location data is not available. Also populate geo location mapping locally if any data available for any ips in redis. 
    private static List<String> fetchGeoLocationFromRedis(final List<String> ipAddressesList) throws Exception {
        CacheClient cacheClient = null;
        try{
            Set<String> countryCodeFromServerList = new HashSet<>();
               
            cacheClient = RedisAPI.getRedisConnection("ip_location_country_pool", null, CacheType.PIPELINE);
            // Queues one pipelined GET per IP. exec returns the replies in the same order, so
            // reply i belongs to ipAddressesList.get(i).
            for (String ip : ipAddressesList) {
                cacheClient.get((ip + "_new").getBytes(StandardCharsets.UTF_8));
            }
            List<Object> response = cacheClient.exec();
            for (int i = 0; i < ipAddressesList.size(); i++) {
                byte[] geoDataBytes = (byte[]) response.get(i);
                String ip = ipAddressesList.get(i);
                if (geoDataBytes != null) {
                    EnterpriseStats.EGeoData eGeoData = EnterpriseStats.EGeoData.parseFrom(geoDataBytes);
                    IPVSCOUNTRYCODECACHE.put(ip, eGeoData);
                } else {
                    // Empty IPs are never sent to the resolver. The set collapses duplicates, so
                    // the returned list has no repeats and no defined order.
                    if(! ip.equals("")) {
                        countryCodeFromServerList.add(ip);
                    }
                }
            }
            return new ArrayList<>(countryCodeFromServerList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching Geo location from Redis", e);
            // Rethrown after logging, so fillLocalGeoLocationCache logs the error again and
            // resolves nothing.
            throw e;
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
        
    }

    // Check if ip address location data exists locally
    public static boolean checkIfexist(String ipaddress) {
        // Looks only at the local cache. An IP resolved to "-", never fetched, or evicted gives
        // false.
        return IPVSCOUNTRYCODECACHE.getIfPresent(ipaddress) != null;
    }

    // Get country code given the ip address
    public static String getLocationFromIp(String ipaddress) {
        EnterpriseStats.EGeoData eGeoData = IPVSCOUNTRYCODECACHE.getIfPresent(ipaddress);
        if (eGeoData == null) {
            // "-" is the same marker the resolver uses for an IP with no location, so callers
            // cannot tell the two cases apart.
            return  "-";
        }
        return eGeoData.getCountryCode();
    }

    public static boolean isIndexEnabledForDataCollection(String storeName){
        // Without the setting, the list is just "-1". Matching is exact and case-sensitive, and
        // spaces around commas are kept, so "a, b" does not match "b".
        String storeNames = SearchGridUtil.getConfValue("analytics-enabled-storenames", "-1");
        String storeNameArray[] = storeNames.split(",");
        for (String string : storeNameArray) {
            if(storeName.equals(string)) {
                // Allowed for Analytics.
                return true;
            }
        }
        return false;
    }

    /*getting the murmur hash key for an input string*/
    public static long getMurMurHash_32(String input){
        // Hashes the UTF-8 bytes of input with AnalyticsConstants.HASH_FUNCTION and returns
        // HashCode.asLong() of the result.
        HashCode hashCode = AnalyticsConstants.HASH_FUNCTION.hashString(input, StandardCharsets.UTF_8);
        return hashCode.asLong();
    }

    public static String getBrowserName(UserAgent userAgent) {
        String browserName = userAgent.getBrowserName();
        // A null browser name becomes "Unknown". getOS does the same for the OS name.
        if(browserName == null) {
            return "Unknown";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(browserName);
        return sb.toString();
    }

    public static String getOS(UserAgent userAgent) {
        String osName = userAgent.getOsName();
        StringBuilder sb = new StringBuilder();
        if(osName == null) {
            return "Unknown";
        } else {
            sb.append(osName);
            return sb.toString();
        }
    }

    public static String getPlainQueryFromQuery(String query, boolean isXML) {
        HashSet fields = new HashSet();
        // Only tokens from these two fields are extracted, so query terms under any other field
        // are dropped.
        fields.add("all_fields");
        fields.add("contents");
        HashSet<String> tokens = null;
        try {
            if (isXML) {
                // XML and plain query syntaxes go through different QueryUtil parsers.
                tokens = QueryUtil.getTokensFromXMLQuery(query, fields);
            } else {
                tokens = QueryUtil.getTokens(query, fields);
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Tokens are joined with a space after each one, so {foo, bar} gives "foo bar ". The
            // order follows the HashSet and is not fixed. Any parse failure returns null instead
            // of throwing.
            for(String token: tokens) {
                stringBuilder.append(token);
                stringBuilder.append(' ');
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting plain query", e);
            return null;
        }
    }

    public static long getSearchId() {
        // Returns a random 64-bit id from the shared SecureRandom. Any long, including negatives
        // and zero, can come back, and uniqueness is not checked.
        return secureRandom.nextLong();
    }


    // Get table names, data retaining periods, and data processor helpers from analytics-tables.xml
    public static List getTableDetails() throws Exception {
        String appHome = ServerUtil.getServerHomeURL();
        // The file is read and parsed on every call, with no caching.
        File file = new File(appHome + File.separator + "conf", "analytics-tables.xml");
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        org.w3c.dom.Document document = documentBuilder.parse(file);
        NodeList nodeList = document.getElementsByTagName("table");
        List<AnalyticsTable> analyticsTablesDetails = new ArrayList <AnalyticsTable> ();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            NamedNodeMap attributes = node.getAttributes();
            Node tableNameNode = attributes.getNamedItem("name");
            Node dataPeriodNode = attributes.getNamedItem("data-retaining-period");
            Node dataProcessorClass = attributes.getNamedItem("data-processor-helper");
            // Each table element must carry the name, data-retaining-period and
            // data-processor-helper attributes. A missing attribute throws NullPointerException
            // and a non-integer period throws NumberFormatException, and both reach the caller.
            String tableName = tableNameNode.getNodeValue();
            String className = dataProcessorClass.getNodeValue();

            int dataRetainigPeriod = Integer.parseInt(dataPeriodNode.getNodeValue());
            AnalyticsTable analyticsTable = new AnalyticsTable(tableName, dataRetainigPeriod, className);
            analyticsTablesDetails.add(analyticsTable);
        }
        // The list follows document order, and deleteAndCreateNewTables depends on that order.
        return analyticsTablesDetails;
     }

    public static boolean numericEncodingEnabled(String fieldName, String[] fields){
        // Case-insensitive membership test. An empty array gives false.
        return Arrays.stream(fields).anyMatch(x -> fieldName.equalsIgnoreCase(x));
    }

    // Returns null if no data available for the given ip address locally. It doesn't go and look into redis for the same.
    public static EnterpriseStats.EGeoData getGeoData(String remoteIp) {
        return IPVSCOUNTRYCODECACHE.getIfPresent(remoteIp);
    }

    public static HashSet getTableFields(String tableName, final String moduleName, boolean isCustomerSpecific) {
        try {
            // Takes the column names from the module's data dictionary. Any exception is logged
            // and yields null, so callers must check for null.
            List<String> list = DBUtil.getDataDictionary(moduleName).getTableDefinitionByName(tableName).getColumnNames();
            HashSet fieldsList = new HashSet();
            for(String column : list) {
                // The ID column is left out unless the table is customer specific. All names are
                // lowercased.
                if (!isCustomerSpecific && column.equals("ID")) {
                    continue;
                }
                fieldsList.add(column.toLowerCase());
            }
            return fieldsList;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting fields to include", e);
            return null;
        }
    }

    public static String getSqlString(String dateStr, String baseTable, Set<String> whiteListedFields) {
        String tableName;
        // dateStr selects the day table: base table T and "x" give T_x. A null dateStr targets the
        // base table itself.
        if (dateStr != null) {
            tableName = baseTable + "_" + dateStr;
        } else {
            tableName = baseTable;
        }
        // INSERT IGNORE skips rows that would violate a unique key instead of failing the batch.
        // For example, fields {a, b} give INSERT IGNORE INTO T_x (a,b) VALUES (?,?). The column
        // order is the set's iteration order, which setValuesForARow must reproduce, so pass the
        // same unchanged set to both methods.
        StringBuilder sql = new StringBuilder("INSERT IGNORE INTO ").append(tableName).append(" (");
        StringBuilder placeholders = new StringBuilder();
        Iterator iterator = whiteListedFields.iterator();
        while (iterator.hasNext()) {
            String fieldName = (String)iterator.next();
            sql.append(fieldName);
            placeholders.append("?");
            if (iterator.hasNext()) {
                sql.append(",");
                placeholders.append(",");
            }
        }
        sql.append(") VALUES (").append(placeholders).append(")");
        return sql.toString();
    }

    // Set prepared statement values for a particular protobuf message
    public static void setValuesForARow(GeneratedMessageV3 msg, Map processedValues, Set<String> whiteListedFields, PreparedStatement preparedStatement, String[] fieldsEnabledForNumericEncoding) throws SQLException {
        Descriptors.FieldDescriptor fieldDescriptor;
        Object value;
        // JDBC parameter indexes start at 1 and follow the same iteration order as getSqlString's
        // column list.
        int i = 1;
        Iterator iterator = whiteListedFields.iterator();
        while (iterator.hasNext()) {
            String fieldName = (String)iterator.next();
            fieldDescriptor = msg.getDescriptorForType().findFieldByName(fieldName);
            value = null;
            // A field set on the message takes precedence. Otherwise a value the processor helper
            // computed is used, and if neither exists, null is bound.
            if (fieldDescriptor != null && msg.hasField(fieldDescriptor)) {
                value = msg.getField(fieldDescriptor);
            } else if (processedValues != null && processedValues.containsKey(fieldName)) {
                value = processedValues.get(fieldName);
            }
            // Enum special case
            if (value instanceof Descriptors.EnumValueDescriptor) {
                // Enums are stored as their numeric value.
                value = ((Descriptors.EnumValueDescriptor) value).getNumber();
            }
            // Date format special case
            if (fieldName.equals("date_time")) {
                // date_time holds epoch milliseconds and is bound as a datetime string formatted
                // by AnalyticsConstants.MYSQL_DATE_TIME_FORMAT.
                value = AnalyticsConstants.MYSQL_DATE_TIME_FORMAT.format(new Date((long) value));
            }
            // Only string values of fields listed for numeric encoding are replaced, by
            // AnalyticsEncoder's code for that field and value.
            if (value instanceof String && numericEncodingEnabled(fieldName, fieldsEnabledForNumericEncoding)) {
                value = AnalyticsEncoder.getEncodedValue(fieldName, (String) value);
            }
            preparedStatement.setObject(i++, value);
        }
        // Queues the row; the caller executes the batch.
        preparedStatement.addBatch();
    }

    public static void loadAnalyticsConfig(){
        try{
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            String serverHome = ServerUtil.getServerHomeURL();
            // The file is <server home>/conf/zohosearch/AnalyticsQueryTable.xml. When it is
            // absent, the current map is kept, so the first load leaves the map empty.
            File file = new File(serverHome,"conf"+ File.separator+"zohosearch"+File.separator+"AnalyticsQueryTable.xml");
            if(file.exists()){
                Document document = builder.parse(file);
                AnalyticsQueryTableConfig scanner = new AnalyticsQueryTableConfig(document);
                scanner.visitDocument();
                // The whole map is swapped in, so a reload replaces all entries at once.
                reportsTableVsQueryObject = scanner.getAllAnalyticsQueryObject();
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, " Exception Occur in Load Analytics Query Object {0}",e);
            // The RuntimeException raised here during class initialisation stops AnalyticsUtil
            // from loading.
            throw new RuntimeException(e);
        }
    }

    public static JSONObject getDashBoards(String[] dashboards) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for(String dashboardName: dashboards){
            // A dashboard without a configured URL maps to "-".
            String dashboardUrl = SearchGridUtil.getConfValue(dashboardName,"-");
            jsonObject.put(dashboardName,dashboardUrl);
        }
        return jsonObject;
    }

    public static String[] getDashboardNames(boolean isAdmin) {
        String listOfDashBoards;
        if(isAdmin){
            listOfDashBoards = SearchGridUtil.getConfValue("searchadmin-dashboards","");
        } else {
            listOfDashBoards = SearchGridUtil.getConfValue("supportuser-dashboards","");
        }
        // An unset list yields one empty-string element, not an empty array.
        return  listOfDashBoards.split(",");
    }


    /**
     * Creates the missing daily tables of each configured table, from the oldest kept day to
     * tomorrow. On Sundays only, it also drops old daily tables.
     */
    public static void deleteAndCreateNewTables() {
        Connection connection = null;
        RelationalAPI relAPI =  RelationalAPI.getInstance();
        try {
                // Tables are created in configured order. A master table listed before its
                // dependants therefore exists when their foreign keys are added.
                List<AnalyticsTable> analyticsTableList = AnalyticsUtil.getTableDetails();
                connection = relAPI.getConnection();

                for (AnalyticsTable analyticsTable : analyticsTableList) {
                    String tableName = analyticsTable.getTableName();

                    // Creates the missing tables of the days that are kept (newer than the retaining
                    // period, the older ones are dropped below), up to the next day's (future) table,
                    // so that the readers find each day's table
                    for (int day = 1 - analyticsTable.getDataRetainingPeriod(); day <= 1; day++) {
                        String createTable = DataCollectionUtil.getDataCollectionTableForDay(tableName, day);
                        // Existing tables are skipped, so a rerun only fills gaps.
                        createTable(connection, createTable, tableName, day);
                    }

                }
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // drop old table
                Collections.reverse(analyticsTableList);
                // Drops run only on Sundays, so each pass covers the seven days that have left
                // retention since the previous week.
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                    for (AnalyticsTable analyticsTable : analyticsTableList)
                    {
                        String tableName = analyticsTable.getTableName();
                        int dataRetainingPeriod = analyticsTable.getDataRetainingPeriod();
            
                        // delete old tables
                        for( int i = 0; i < 7; i++ ) {   
                            // Drops days -period through -(period+6). With a period of 30, days
                            // -30 to -36 go, just past the oldest kept day, -29.
                            String dropTable = DataCollectionUtil.getDataCollectionTableForDay(tableName, -1 * ( dataRetainingPeriod + i ) );
                            dropTable(connection, dropTable);
                            // milli sec
                        long sleepDelayBetweenDropping = Long.parseLong(SearchGridUtil.getConfValue("analytics-table-drop-delay", "5000"));
    
    
                            Thread.sleep(sleepDelayBetweenDropping);
                        }
                    }
                }


            } catch (Exception e) {
                // Any failure stops the remaining creates and drops, but not the purges below.
                LOGGER.log(Level.SEVERE, "exception occured during clean up {0}", e);
            } finally {
                try{
                    if(connection != null) {
                        connection.close();
                    }
                }catch(SQLException e)
                {
                    LOGGER.log(Level.SEVERE, "exception occured during closing connection", e);
                }
                
            }

            

    

        // Delete old entries from change notes report tables based on the retention days specified in config.
    
            try {
                // These purges run even when table upkeep failed, and each is tried on its own.
                // Rows are kept for the configured number of days, counted by calendar date.
                relAPI.execute("delete from IndexChangesHourlyData where date(date_time) < date_sub(curdate(),interval " + SearchGridConstants.daysIndexDailyDataRetained + " day);");
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "exception in deleting Index Changes to reports", ex);
            }

            try {
                relAPI.execute("delete from SearchChangesHourlyData where date(date_time) < date_sub(curdate(),interval " + SearchGridConstants.daysSearchDailyDataRetained + " day);");
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "exception in deleting Search Changes in db", ex);
            }
        

    }

    private static void createTable(Connection connection, String newTableName, String templateTable, int day) throws Exception { 
            
        PreparedStatement createStmtSearch = null;
            try {        
                // Checked before creating, so only tables that are really new get logged and get a
                // foreign key added.
                if(!isTableExistInDB(connection, newTableName)){
                LOGGER.log(Level.INFO, "creating table {0}", new Object[]{newTableName});
                // In MySQL, CREATE TABLE ... LIKE copies columns and indexes but not foreign keys,
                // so the key is added separately below.
                createStmtSearch = connection.prepareStatement("CREATE TABLE IF NOT EXISTS " + newTableName + " LIKE " + templateTable + ";");
                createStmtSearch.execute();
                TableDefinition tableDefinition = DBUtil.getTableDefination(templateTable, "zohosearchUserDB");
                ForeignKeyDefinition fkDefinition;
                if(tableDefinition != null){
                    List foreignKeyList = tableDefinition.getForeignKeyList();
                        // Only the first foreign key and its first column pair are reproduced. The
                        // constraint is named after the new table, and hyphens in the constraint
                        // options become spaces.
                        if (foreignKeyList.size() > 0) {
                        fkDefinition = (ForeignKeyDefinition) foreignKeyList.get(0);
                            // The referenced table is the master's table of the same day, so the
                            // master must be created earlier in the same run.
                            String refTable = DataCollectionUtil.getDataCollectionTableForDay(fkDefinition.getMasterTableName() , day);
                            String AlterQuery = "ALTER TABLE " + newTableName + " ADD CONSTRAINT " + newTableName + " FOREIGN KEY (" + fkDefinition.getFkColumns().get(0) + ") REFERENCES " + refTable + " (" + fkDefinition.getFkRefColumns().get(0) + ") " + fkDefinition.getConstraintsAsString().replaceAll("-", " ") + ";";
                            createStmtSearch = connection.prepareStatement(AlterQuery);
                            createStmtSearch.execute();
                        }    
                    }            
                }
            } finally{
                if (createStmtSearch != null){
                    createStmtSearch.close();
                }
            }
    }

    private static boolean isTableExistInDB(Connection connection, String tableName) throws SQLException {

        DatabaseMetaData meta = connection.getMetaData();
        // Searches with no catalog or schema filter; at least one returned row means the table
        // exists. An error while reading rows is logged and treated as not existing, and CREATE
        // TABLE IF NOT EXISTS then copes.
        ResultSet res = meta.getTables(null, null, tableName, new String[] { "TABLE" });
        boolean tableExist = false;
        try {        
            if (res.next()) {
                tableExist = true;
            }
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while getting table availablity status ", e);
        } finally {
            res.close();
        }
        return tableExist;
    }


    private static void dropTable(Connection connection, String dropTable) throws Exception {

        LOGGER.log(Level.INFO, "drop table if exists {0}", new Object[]{dropTable});
        PreparedStatement dropStmt = null;

        try{

            // IF EXISTS turns a day that was never created into a no-op instead of an error.
            dropStmt = connection.prepareStatement("DROP TABLE IF EXISTS " + dropTable + ";");
            dropStmt.execute();
        }finally{
            if (dropStmt != null){
                try{
                    dropStmt.close();
                }catch (Exception ex){
                    throw ex;
                }
            }
        }
    }
  
}
