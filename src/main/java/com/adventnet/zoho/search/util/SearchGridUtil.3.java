package com.adventnet.zoho.search.util;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.results.SearchException;
import com.google.common.cache.Cache;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SearchGridUtil {
    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());
    private static HashMap serviceVsURLMap = new HashMap();
    private static HashMap alternateURLMap = new HashMap();
    private static HashMap storenameVsServiceURLMap = new HashMap();
    private static ArrayList servicesList;
    private static ArrayList fileFormatSupportedList;
    private static ArrayList specialCategCriteriaList;
    private static HashMap serviceVsFieldsMap;
    private static HashMap mimeConfigurationMap;
    private static HashMap extensionConfigurationMap;
    private static HashMap apiKeyVsServicesMap;
    private static HashMap nameVsApiKeyMap;
    private static HashMap apiKeyVsNameMap;
    public static String noOfRowsToFetch;
    public static String noOfRowsToFetchFromDB;
    public static boolean isDREnabled = false;
    public static boolean isDR2Enabled = false;
    private static Cache<String, String> sgCache;


    /**
     * Reads one property from the given config table through the cached persistence bean. When no
     * row has that name, a row holding the default is added through SGMgmtBean and the default is
     * returned, so later reads find a stored value. Any exception, including a failed insert, is
     * logged and the default is returned, so callers never see an exception from here.
     */
    private static String getSGCachedConfValue(String confName, String defaultValue, String tableName, boolean isEditable) {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedSGConfPersistence", "searchdb"); //No I18N
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*")); //No I18N
            Criteria criteria = new Criteria(new Column(tableName, "PROP_NAME"), confName, 0, false); //No I18N
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);

            if ((dataObject == null) || dataObject.isEmpty()) {
                LOGGER.log(Level.INFO, "configuration value  not available in table ========= {0}", confName); //No I18N

                //if not present we create the propName with default value  and return the defaultvalue
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PROP_NAME", confName); //No I18N
                jsonObject.put("PROP_VAL", defaultValue); //No I18N
                jsonObject.put("DESCRIPTION", "value not available in db,default value inserted"); //No I18N
                // isEditable picks between the two stored flag values; the RunTimeConfig path in
                // getRunTimeConfValue always writes "2".
                jsonObject.put("IS_EDITABLE", isEditable ? "2" : "1"); //No I18N
                jsonObject.put("DEFAULT_VAL", defaultValue); //No I18N
                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
                sgMgmtBean.addConfigurationEntry(jsonObject, tableName);
                return defaultValue;
            } else {
                // If several rows share the same PROP_NAME, only the one returned by getRow is
                // used.
                Row row = dataObject.getRow(tableName);
                // A stored null PROP_VAL comes back as null; it is not replaced by the default.
                String propVal = (String) row.get("PROP_VAL"); //No I18N
                return propVal;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting conf. returning default value ", e); //No I18N
            LOGGER.log(Level.SEVERE, "exception - returning default value {0}", defaultValue); //No I18N
            return defaultValue;
        }
    }



    /**
     * It will return specific number of row to fetch from DB to index all the doucment
     */
    public static int getNumberOfRowsToFetchFromDB(String serviceName) {
        // The per-service key is the service name, a dash and the configured suffix. For example,
        // "mail" with suffix "rows" gives "mail-rows". An unset suffix is concatenated as the text
        // "null".
        String key = serviceName + "-" + noOfRowsToFetchFromDB; //No I18N
        int rowsfetched = Integer.parseInt(getConfValue(key, "" + SearchGridConstants.commonRowsFetchCheck)); //No I18N
        // When the per-service value equals commonRowsFetchCheck, the global noOfRowsToFetch
        // setting is used instead, defaulting to numberOfRowsToCrawl. A stored value that is not
        // an integer makes parseInt throw NumberFormatException to the caller.
        if (rowsfetched == SearchGridConstants.commonRowsFetchCheck) {
            rowsfetched = Integer.parseInt(getConfValue(noOfRowsToFetch, "" + SearchGridConstants.numberOfRowsToCrawl)); //No I18N
        }
        return rowsfetched;
    }

    /**
     * Follows the same lookup-or-insert-default rule as getSGCachedConfValue, but works on
     * RunTimeConfig through the plain Persistence bean. Inserted rows always get IS_EDITABLE "2".
     * Errors are logged and the default is returned.
     */
    public static String getRunTimeConfValue(String confName, String defaultValue) {
        try {
            //if the RunTimeConfig table definition is not loaded yet, return the default value
            if (MetaDataUtil.getTableDefinitionByName("RunTimeConfig") == null) { //No I18N
                return defaultValue;
            }
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb"); //No I18N
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("RunTimeConfig")); //No I18N
            selectQuery.addSelectColumn(new Column("RunTimeConfig", "*")); //No I18N
            Criteria criteria = new Criteria(new Column("RunTimeConfig", "PROP_NAME"), confName, 0, false); //No I18N
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);

            if ((dataObject == null) || dataObject.isEmpty()) {
                LOGGER.log(Level.INFO, "configuration value  not available in table ========= {0}", confName); //No I18N

                //if not present we create the propName with default value  and return the defaultvalue
                DataObject dataObjectForDefaultValue = persistence.constructDataObject();
                Row row = new Row("RunTimeConfig"); //No I18N
                row.set("PROP_NAME", confName); //No I18N
                row.set("PROP_VAL", defaultValue); //No I18N
                row.set("DESCRIPTION", "value not available in db,default value inserted"); //No I18N
                row.set("IS_EDITABLE", "2"); //No I18N
                row.set("DEFAULT_VAL", defaultValue); //No I18N
                dataObjectForDefaultValue.addRow(row);
                persistence.add(dataObjectForDefaultValue);
                return defaultValue;
            } else {
                Row row = dataObject.getRow("RunTimeConfig"); //No I18N
                String propVal = (String) row.get("PROP_VAL"); //No I18N
                return propVal;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting conf. returning default value ", e); //No I18N
            LOGGER.log(Level.SEVERE, "exception - returning default value {0}", defaultValue); //No I18N
            return defaultValue;
        }
    }

    /**
     * Keeps the list free of duplicate values. contains makes each call linear in the list size.
     */
    public static void addFieldToList(ArrayList list, String fieldValue) {
        if (!list.contains(fieldValue)) {
            list.add(fieldValue);
        }
    }

    public static boolean isDREnabled() {
        return isDREnabled;
    }

    public static boolean isDR2Enabled() {
        return isDR2Enabled;
    }

    /**
     * Reads every SGStateValues row and scans them in memory for the name. A missing name or a
     * null value gives defaultValue, and nothing is inserted. Unlike the config readers,
     * exceptions are logged and rethrown. A row with a null PROP_NAME throws NullPointerException,
     * which is rethrown the same way.
     */
    public static String getStateValue(String confName, String defaultValue) throws Exception {
        try {
            ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("Persistence", "searchdb"); //No I18N
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SGStateValues")); //No I18N
            selectQuery.addSelectColumn(new Column("SGStateValues", "*")); //No I18N
            DataObject dataObject = persistence.get(selectQuery);
            Iterator iter = dataObject.getRows("SGStateValues"); //No I18N
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String propName = (String) row.get("PROP_NAME"); //No I18N
                if (propName.equals(confName)) {
                    String propVal = (String) row.get("PROP_VAL"); //No I18N
                    if (propVal == null) {
                        return defaultValue;
                    } else {
                        return propVal;
                    }
                }
            }
            return defaultValue;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting state value. ", e); //No I18N
            throw e;
        }
    }

    public static void updateRunTimeConfValue(String propName, String propValue) throws Exception {
        updateRunTimeConfEntry("PROP_VAL", propName, propValue, true); //No I18N
    }

    /**
     * The cache is written only after the database update succeeds; updateSGConfRedisVersion runs
     * after both.
     */
    public static void updateSGConfValue(String propName, String value) throws Exception {
        updateCachedConfEntry("PROP_VAL", propName, value, true, "SGConfiguration", "CachedSGConfPersistence"); //No I18N
        updateSGConfRedisVersion();
    }

    /**
     * The table update runs before sgCache.put, so a failed update leaves the cache unchanged. A
     * propName with no row updates nothing, yet the new value is still cached. CHANGE_TIME is
     * stored as epoch milliseconds.
     */
    public static void updateCachedConfEntry(String dbColName, String propName, String value, boolean isChangeTimeToBeUpdated, String tableName, String persistenceName) throws Exception {
        try {
            UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
            updateQuery.setUpdateColumn(dbColName, value);
            if (isChangeTimeToBeUpdated) {
                updateQuery.setUpdateColumn("CHANGE_TIME", System.currentTimeMillis()); //No I18N
            }
            Criteria criteria = new Criteria(new Column(tableName, "PROP_NAME"), propName, 0, false); //No I18N
            updateQuery.setCriteria(criteria);
            ((Persistence) BeanUtil.lookup(persistenceName, "searchdb")).update(updateQuery); //No I18N
            sgCache.put(propName, value);

        } catch (Exception e) {
            throw e;
        }
    }

    public static void updateServiceUrl(String serviceName, String serviceUrl) throws Exception {
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
        // Entries returned by the bean are merged over the existing ones. Entries for other
        // services stay, and nothing is removed here.
        serviceVsURLMap.putAll(sgMgmtBean.updateServiceUrl(serviceName, serviceUrl));
    }

    /**
     * When the RunTimeConfig definition is not loaded, this returns without updating and gives the
     * caller no sign of it. No cache is touched, unlike updateCachedConfEntry.
     */
    private static void updateRunTimeConfEntry(String dbColName, String propName, String value, boolean isChangeTimeToBeUpdated) throws Exception {
        try {
            //if the RunTimeConfig table definition is not loaded yet, the value is not updated
            if (MetaDataUtil.getTableDefinitionByName("RunTimeConfig") != null) { //No I18N
                UpdateQueryImpl updateQuery = new UpdateQueryImpl("RunTimeConfig"); //No I18N
                updateQuery.setUpdateColumn(dbColName, value);
                if (isChangeTimeToBeUpdated) {
                    updateQuery.setUpdateColumn("CHANGE_TIME", System.currentTimeMillis()); //No I18N
                }
                Criteria criteria = new Criteria(new Column("RunTimeConfig", "PROP_NAME"), propName, 0, false); //No I18N
                updateQuery.setCriteria(criteria);
                ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).update(updateQuery); //No I18N
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Only updates existing rows. An unknown propName changes nothing, and no row is created.
     */
    public static void updateStateValue(String propName, String propValue) throws Exception {
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("SGStateValues"); //No I18N
        updateQuery.setUpdateColumn("PROP_VAL", propValue); //No I18N
        Criteria criteria = new Criteria(new Column("SGStateValues", "PROP_NAME"), propName, 0, false); //No I18N
        updateQuery.setCriteria(criteria);
        ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).update(updateQuery); //No I18N
    }

    /**
     * Redis failures are logged only, so callers carry on with the in-memory value not written.
     */
    private static void updateInMemCache(String poolName, String propName, String propValue) {
        try {
            RedisAPI.putData(poolName, propName, propValue);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to update in MemCache for poolName" + poolName //No I18N
                    + "\t propName is ::" + propName + "\t propVal is :::" + propValue, e);
        }
    }


    /**
     * Matching is exact and case-sensitive against the comma-split config value. Entries are not
     * trimmed, so "zip, tar" would not match "tar". A null extension returns false.
     */
    public static boolean isSupportedCompressionFormat(String fileExtension) {
        String listOfCompressionFormatsSupported = getConfValue("supported-compression-formats", "zip,tar"); //No I18N
        String[] compressionFormats = listOfCompressionFormatsSupported.split(",");

        for (String compressionFormat : compressionFormats) {
            boolean isSupported = compressionFormat.equals(fileExtension);
            if (isSupported) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same exact, case-sensitive, untrimmed matching as isSupportedCompressionFormat.
     */
    public static boolean isSupportedImageFormat(String fileExtension) {
        String listOfImagesSupported = getConfValue("ocr-supported-images", "png,jpg,tiff,jpeg"); //No I18N
        String[] imageTypes = listOfImagesSupported.split(",");

        for (String imageType : imageTypes) {
            boolean isImage = imageType.equals(fileExtension);
            if (isImage) {
                return true;
            }
        }
        return false;
    }

    /**
     * It would check the file format is supported or not.
     */
    public static boolean isFileFormatSupported(String fileExtension) throws Exception {
        // Lower-cases the extension before the lookup, so list entries only match if they are
        // stored in lower case.
        return (fileExtension != null && fileFormatSupportedList.contains(fileExtension.toLowerCase()));
    }

    private static ArrayList getFileFormatsFromDB() {
        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
            return sgMgmtBean.getFileFormatsFromDB();
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Not able to get List from the DB is >>>>" + fileFormatSupportedList, ex); //No I18N
            return new ArrayList();
        }
    }

    /**
     * Fills both static maps from the same rows and returns the one asked for, so a load through
     * either getter fills both. Several extensions sharing one mime type keep the last extension
     * read. On failure a new empty map is returned.
     */
    private static HashMap getMimeTypesLoadedFromDB(String type) {
        try {
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("MimeTypeConfiguration")); //No I18N
            selectQuery.addSelectColumn(new Column("MimeTypeConfiguration", "*")); //No I18N
            DataObject dataObject = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery); //No I18N
            Iterator iter = dataObject.getRows("MimeTypeConfiguration"); //No I18N
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String fileExtension = (String) row.get("FILE_EXTENSION"); //No I18N
                String mimeType = (String) row.get("MIME_TYPE"); //No I18N
                mimeConfigurationMap.put(fileExtension, mimeType);
                extensionConfigurationMap.put(mimeType, fileExtension);
            }
            LOGGER.log(Level.FINER, "MimeTypes Supported List in the DB is >>>>{0}", mimeConfigurationMap); //No I18N
            return ("extension".equals(type)) ? extensionConfigurationMap : mimeConfigurationMap; //No I18N
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Not able to get Mime Type List from the DB is >>>>" + mimeConfigurationMap, ex); //No I18N
            return new HashMap();
        }
    }

    /**
     * Loads lazily, and again whenever the map is empty. A failed load leaves the field empty so
     * the next call retries, and a table with no rows is queried on every call. An unknown mime
     * type returns null.
     */
    public static String getExtension(String mimeType) {
        if (extensionConfigurationMap.isEmpty()) {
            extensionConfigurationMap = getMimeTypesLoadedFromDB("extension"); //No I18N
        }
        if (extensionConfigurationMap.containsKey(mimeType)) {
            return (String) extensionConfigurationMap.get(mimeType);
        }
        return null;
    }

    /**
     * Uses the same lazy reload rule as getExtension, keyed by extension. An unknown extension
     * returns null.
     */
    public static String getMimeType(String fileExtension) {
        if (mimeConfigurationMap.isEmpty()) {
            mimeConfigurationMap = getMimeTypesLoadedFromDB("mime"); //No I18N
        }
        if (mimeConfigurationMap.containsKey(fileExtension)) {
            return (String) mimeConfigurationMap.get(fileExtension);
        }
        return null;
    }


    /**
     * Returns a copy, so callers can change it without touching the shared map. An unknown service
     * gives an empty list.
     */
    public static ArrayList getFieldsForService(String serviceName) throws Exception {
        ArrayList fieldList=new ArrayList();
        if (serviceVsFieldsMap.containsKey(serviceName)) {
            fieldList.addAll((ArrayList) serviceVsFieldsMap.get(serviceName));
            return fieldList;
        }
        return fieldList;
    }

    private static HashMap getFieldsForServicesFromDB() {
        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
            return sgMgmtBean.getFieldsForServicesFromDB();
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "FieldsForServices List in DB is empty for the service or unable to get from DB & the map is >>>>" + serviceVsFieldsMap, ex); //No I18N
            return new HashMap();
        }
    }

    private static ArrayList getSpecialCategCriteriaFromDB() {
        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
            return sgMgmtBean.getSpecialCategCriteriaFromDB();
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Not able to get Special Categories List from the DB ::" + specialCategCriteriaList, ex); //No I18N
            return new ArrayList();
        }
    }

    /**
     * A null field returns false without consulting the list.
     */
    public static boolean isSpecialCriteria(String criteriaField) throws Exception {
        return ((criteriaField != null) && specialCategCriteriaList.contains(criteriaField));
    }







    /**
     * Store names are the service name plus a fixed suffix; for example, "mail" gives
     * "mail_SHARED_INDEX".
     */
    public static String getSharedIndexStore(String serviceName) {
        return serviceName + "_SHARED_INDEX"; //No I18N
    }

    public static String getPublicIndexStore(String serviceName) {
        return serviceName + "_PUBLIC_INDEX"; //No I18N
    }

    public static String getGroupIndexStore(String serviceName) {
        return serviceName + "_GROUP_INDEX"; //No I18N
    }

    /**
     * The org variants use the numeric id; for example, 42 gives "42_SHARED_INDEX".
     */
    public static String getOrgSharedIndexStore(long orgId) {
        return orgId + "_SHARED_INDEX"; //No I18N
    }

    public static String getOrgGroupIndexStore(long orgId) {
        return orgId + "_GROUP_INDEX"; //No I18N
    }

    /**
     * serviceName is ignored, so every service gets the same workspace store.
     */
    public static String getWorkSpaceIndexStore(String serviceName) {
        return "COMMON_WORKSPACE_INDEX"; //No I18N
    }

    public static String getFolderSharedIndexStore() {
        return "FOLDER_SHARED_INDEX"; //No I18N
    }

    public static String getNameForKey(String key) throws Exception {
        if (apiKeyVsNameMap.containsKey(key)) {
            return (String) apiKeyVsNameMap.get(key);
        }
        return null;
    }

    public static String getKeyForName(String serviceName) throws Exception {
        if (nameVsApiKeyMap.containsKey(serviceName)) {
            return (String) nameVsApiKeyMap.get(serviceName);
        }
        return null;
    }

    /**
     * A null service list means every service mapped to the key is returned.
     */
    public static List getServicesForKey(String key) throws SearchException, Exception {
        return getServicesForKey(key, null);
    }

    /**
     * Validates the key, then either returns all of its services or checks the requested ones. An
     * empty, whitespace-only or unknown key throws SearchException with distinct codes. One
     * requested service outside the key's list fails the whole call, with no partial result.
     * Requested duplicates are kept, and the result is always a new list.
     */
    public static List getServicesForKey(String key, List servicesList) throws SearchException, Exception {
        if ((key == null) || key.trim().equals("")) { //No I18N
            throw new SearchException(10050, "Search API key is null or empty"); //No I18N
        }
        ArrayList list = (ArrayList) apiKeyVsServicesMap.get(key);
        if (list == null) {
            throw new SearchException(10051, "Search API key is not valid"); //No I18N
        } else {
            ArrayList filteredServicesList = new ArrayList();
            if ((servicesList != null) && !servicesList.isEmpty()) {
                for (int i = 0; i < servicesList.size(); i++) {
                    String serviceName = (String) servicesList.get(i);
                    if (list.contains(serviceName)) {
                        filteredServicesList.add(serviceName);
                    } else {

                        // The message lists every requested service, each preceded by three
                        // spaces.
                        String serStr = "";

                        for (int j = 0; j < servicesList.size(); j++) {
                            serStr += "   " + (String) servicesList.get(j);
                        }
                        throw new SearchException(10702, "The services provided does not match with the api key : " + key + " services " + serStr); //No I18N
                    }
                }
                return filteredServicesList;
            }
            filteredServicesList.addAll(list);
            return filteredServicesList;
        }
    }

    /**
     * The cg-cache flag is read on every call. When it is on, each lookup goes to SGMgmtBean and
     * the local map is ignored. Otherwise an unknown service returns null.
     */
    public static String getServiceURL(String serviceName) throws Exception {
        boolean cgCacheEnabled=Boolean.parseBoolean(getConfValue(SearchGridConstants.servicesConfCgCacheEnabled,"false"));
        if(cgCacheEnabled){
            SGMgmtBean sgMgmtBean=(SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");//No I18N
            return sgMgmtBean.getServiceURL(serviceName);
        }
        if (serviceVsURLMap.containsKey(serviceName)) {
            return (String) serviceVsURLMap.get(serviceName);
        }
        return null;
    }

    /**
     * The file is optional; when it is absent the map is left unchanged. Keys and values are
     * trimmed, and loading merges over existing entries without removing any.
     */
    private static void loadAlternateURLMap() throws Exception {
        Properties prop = new Properties();
        String serverHome = ServerUtil.getServerHomeURL();
        File propFile = new File(serverHome, "conf/alternate_url.properties"); //No I18N
        if (propFile.exists()) {
            try (FileInputStream inputStream = new FileInputStream(propFile)) {
                prop.load(inputStream);
            }
            Enumeration e = prop.propertyNames();
            while (e.hasMoreElements()) {
                String key = ((String) e.nextElement()).trim();
                String value = prop.getProperty(key).trim();
                alternateURLMap.put(key, value);
            }
        }
    }

    public static HashMap getStorenameVsServiceURLMap() {
        return storenameVsServiceURLMap;
    }

    public static HashMap getAlternateURLMap() {
        return alternateURLMap;
    }

    private static void loadStorenameSpecificURLMap() throws Exception {
        Properties prop = new Properties();
        String serverHome = ServerUtil.getServerHomeURL();
        File propFile = new File(serverHome, "conf/alternate_url_with_storenames.properties"); //No I18N
        if (propFile.exists()) {
            try (FileInputStream inputStream = new FileInputStream(propFile)) {
                prop.load(inputStream);
            }
            Enumeration e = prop.propertyNames();
            while (e.hasMoreElements()) {
                // File keys are service URLs and values are comma-separated store names, inverted
                // here into store-to-URL. A store listed under two URLs keeps whichever is
                // enumerated last. Store names are not trimmed, so "a, b" stores " b".
                String serviceURL = "" + e.nextElement(); //No I18N
                String[] storeNames = prop.getProperty(serviceURL).trim().split(",");
                for (String storeName : storeNames) {
                    storenameVsServiceURLMap.put(storeName, serviceURL);
                }
            }
        }
    }
    /**
     *
     * @param serviceName
     * @return alternate_url if defined in the alternate_url.properties
     * @throws Exception
     */

    public static String getAlternateServiceURL(String serviceName) throws Exception {
        return getAlternateServiceURL(serviceName, null);
    }

    /**
     * Priority is the store-specific URL, then serviceName_ALTERNATE_URL, then the regular service
     * URL. A null or unknown store name falls through to the service lookups.
     */
    public static String getAlternateServiceURL(String serviceName, String storeName) throws Exception {
        if ((storeName != null) && isStoreNameExistInSQASetup(storeName)) {
            return getSQASetupAlternateServiceURL(storeName);
        } else {
            if (alternateURLMap.containsKey(serviceName + "_ALTERNATE_URL")) { //No I18N
                LOGGER.log(Level.FINEST, "checking for alter nate url {0}_ALTERNATE_URL", serviceName); //No I18N
                return (String) alternateURLMap.get(serviceName + "_ALTERNATE_URL"); //No I18N
            }
        }
        LOGGER.log(Level.FINEST, "no alternate url . returning url {0}", getServiceURL(serviceName)); //No I18N
        return getServiceURL(serviceName);
    }

    private static boolean isStoreNameExistInSQASetup(String storeName) {
        LOGGER.log(Level.FINEST, "checking for saq setup alter nate url {0}", storeName); //No I18N
        return storenameVsServiceURLMap.containsKey(storeName);
    }

    private static String getSQASetupAlternateServiceURL(String storeName) throws Exception {
        LOGGER.log(Level.FINEST, " alter nate url for {0} exists in sqa setup .", storeName); //No I18N
        return (String) storenameVsServiceURLMap.get(storeName);
    }




    /**
     * Returns a copy, so callers cannot change the shared list.
     */
    public static List getServices() throws Exception {
        ArrayList servicesListClone = new ArrayList();
        if (!servicesList.isEmpty()) {
            servicesListClone.addAll(servicesList);
            return servicesListClone;
        }
        return servicesListClone;
    }

    /**
     * Keeps only services with both the service and indexing flags on, in servicesList order.
     */
    public static List<String> getIndexingEnabledServices() throws Exception {
        ArrayList<String> servicesListClone = new ArrayList<String>();
        if (!servicesList.isEmpty()) {
            for (Object service : servicesList) {
                String serviceName = (String) service;
                if (isServiceEnabled(serviceName) && isIndexingEnabled(serviceName)) {
                    servicesListClone.add(serviceName);
                }
            }
        }
        return servicesListClone;
    }

    /**
     * Applies the same two-flag filter to getNormalServicesList.
     */
    public static List<String> getIndexEnabledNormalServicesList() throws Exception {
        ArrayList allNormalServices = SearchGridUtil.getNormalServicesList();
        List<String> indexingEnabledNormalServices = new ArrayList<String>();
        for (Object service : allNormalServices) {
            String serviceName = (String) service;
            if (isServiceEnabled(serviceName) && isIndexingEnabled(serviceName)) {
                indexingEnabledNormalServices.add(serviceName);
            }
        }
        return indexingEnabledNormalServices;
    }

}
