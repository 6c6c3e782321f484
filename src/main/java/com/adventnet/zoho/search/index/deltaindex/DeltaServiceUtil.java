/*
 * Tracks which stores have a delta index service (such as the vector service) enabled under a
 * parent search service, and copies a parent document's stored file into the delta service's
 * storage. A static block parses an XML producer config once at class load to fill the module and
 * whitelist maps that the module and live-change checks read. Enable and disable calls write to or
 * delete from the DeltaIndexEnabledAccounts table and update the cleanup records in
 * DeltaIndexCleanupUtil. The lookup methods rebuild the enabled store set from that table on every
 * call. copyFileFromParentToDeltaService reads the parent's stored file, rewrites its entries into
 * a new zip for the delta service, and then repoints the block-id record at the new file before
 * deleting the old one.
 */
package com.adventnet.zoho.search.index.deltaindex;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.querybuilder.QueryHelper;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.FileParsingDataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import com.adventnet.zoho.search.util.ZSParserUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;

import org.apache.lucene.search.BooleanClause;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DeltaServiceUtil {

    /**
     * Maps each delta service name to the module ids it handles, as read from the producer config;
     * it stays an empty map if the config file is absent or fails to load.
     */
    private static HashMap<String,HashSet<String>> deltaServiceEnabledModules = new HashMap<>() ;
    /**
     * Change type codes that isValidLiveChange accepts once any whitelist check has passed.
     */
    private static HashSet<Integer> validLiveChangeTypes = new HashSet<>(Arrays.asList(1,2,3,12,4,5,17));
    /**
     * Delta service types that isSupportedDeltaServiceType accepts; only "vector" is listed.
     */
    private static HashSet<String> supportedDeltaServiceTypes = new HashSet<>(Arrays.asList("vector"));
    /**
     * Whitelist field rules keyed by serviceName + "_" + moduleId, read by getCriteriaQueryStr and
     * isValidLiveChange.
     */
    private static HashMap<String,WhiteListedFieldConfig> serviceModuleWhiteListedConfig = new HashMap<>();

    private static final Logger LOGGER = Logger.getLogger(DeltaServiceUtil.class.getName());

    static {
        // A load failure is only logged, so the class still initialises with the empty default
        // maps, and every module and whitelist lookup then behaves as if nothing were configured.
        try {
            loadDeltaServiceProducerConfig();
        }
        catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while loading Delta service configuration ",ex);
        }
    }

    private static void loadDeltaServiceProducerConfig() throws Exception {
        Document document = getDocument();
        // With no config file the previous (empty) maps are kept rather than replaced.
        if(document != null) {
            DeltaServiceProducerConfigScanner scanner = new DeltaServiceProducerConfigScanner(document);
            deltaServiceEnabledModules = scanner.visitDocument();
            serviceModuleWhiteListedConfig = scanner.getServiceModuleWhiteListedConfig();
        }
    }

    private static Document getDocument() throws IOException, SAXException {
        // The builder comes from SecurityUtil rather than being created directly here; the file
        // path is resolved against the server home.
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        File f = new File(ServerUtil.getServerHomeURL(),"conf/zohosearch/delta-service-producer-config.xml");
        if(f.exists()) {
            Document document = documentBuilder.parse(f);
            return document;
        }
        // A missing file yields null, which the caller treats as "no configuration".
        return null;

    }

    /**
     * Wrapper for callers that need an audit record: it validates the delta service, delegates to
     * the throwing overload, and fills auditProp only when enabling succeeds. The status is
     * reported as a message string, and exceptions are never propagated.
     */
    public static String enableDeltaServiceForStoreName(String parentService, String deltaService, String storeName, HashMap<String, String> auditProp){
        List<String> deltaServiceList = SearchGridUtil.getDeltaServicesList(parentService);
        // The delta service must be one of those listed for the parent service; a null list counts
        // as none.
        if(deltaServiceList !=null && deltaServiceList.contains(deltaService) ){
            try{
                // The overload re-checks the same list, so the validation here only chooses which
                // message is returned.
                DeltaServiceUtil.enableDeltaServiceForStoreName(parentService,deltaService,storeName);
                auditProp.put("SERVICE_NAME",parentService);
                auditProp.put("DELTA_SERVICE_NAME",deltaService);
                auditProp.put("STORE_NAME",storeName);
                auditProp.put("tableName","DeltaIndexEnabledAccounts");
                return "Successfully enabled Delta Service for the given storeName";
            }
            catch (Exception ex){
                LOGGER.log(Level.SEVERE,"Exception while enabling delta service {0} for storeName: {1} in service: {2}, {3}",
                        new Object[]{deltaService,storeName,parentService,ex});
                return "Exception in enabling delta service for the given storeName" ;
            }
        }
        else {
            return "Delta Service doesn't exist for the given service" ;
        }
    }

    /**
     * Silently does nothing when the delta service is not registered for the parent service.
     * Otherwise it inserts one row and registers the store with the delta index cleanup.
     */
    public static void enableDeltaServiceForStoreName(String parentService, String deltaService, String storeName) throws Exception {
        List<String> deltaServiceList = SearchGridUtil.getDeltaServicesList(parentService);
        if(deltaServiceList !=null && deltaServiceList.contains(deltaService) ){
            //Start enabling delta service for the given account
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedDeltaIndexAccountsPersistence","searchdb");
            // ON_DUPLICATE_PK_IGNORE makes a repeated enable for a row that already exists a no-op
            // instead of an error, so the auto-enable path in isDeltaIndexEnabledStoreName can
            // call this more than once safely.
            InsertQueryImpl insertQuery = new InsertQueryImpl("DeltaIndexEnabledAccounts", 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
            Row rw = new Row("DeltaIndexEnabledAccounts");
            rw.set("PARENT_SERVICE_NAME",parentService);
            rw.set("DELTA_SERVICE_NAME",deltaService);
            rw.set("STORE_NAME",storeName);
            rw.set("ADDED_TIME",System.currentTimeMillis());
            insertQuery.addRow(rw);
            persistence.add(insertQuery);
            // Runs only after the insert succeeds; if the insert throws, no cleanup entry is
            // added.
            DeltaIndexCleanupUtil.addToDeltaIndexCleanupInfo(storeName, deltaService) ;
        }

    }

    /**
     * Mirror of the enable wrapper: it deletes the row that matches all three of parent service,
     * delta service and store, removes the cleanup entry, and returns a status message instead of
     * throwing.
     */
    public static String disableDeltaService(String parentService, String deltaService, String storeName,HashMap<String, String> auditProp) {
        List<String> deltaServiceList = SearchGridUtil.getDeltaServicesList(parentService);
        if(deltaServiceList !=null && deltaServiceList.contains(deltaService) ){
            try{
                //Start disabling delta service for the given account
                Persistence persistence = (Persistence) BeanUtil.lookup("CachedDeltaIndexAccountsPersistence","searchdb") ;
                DeleteQueryImpl deleteQuery = new DeleteQueryImpl("DeltaIndexEnabledAccounts");
                // All three columns must match, so disabling one store leaves other stores and
                // other delta services untouched.
                Criteria criteria = new Criteria(Column.getColumn("DeltaIndexEnabledAccounts","PARENT_SERVICE_NAME"),parentService,0);
                criteria = criteria.and(Column.getColumn("DeltaIndexEnabledAccounts","DELTA_SERVICE_NAME"),deltaService,0);
                criteria = criteria.and(Column.getColumn("DeltaIndexEnabledAccounts","STORE_NAME"),storeName,0);
                deleteQuery.setCriteria(criteria);
                persistence.delete(deleteQuery);
                // The cleanup record is removed only after the table delete has succeeded.
                DeltaIndexCleanupUtil.deleteFromDeltaIndexCleanupInfo(storeName, deltaService);
                //Audit
                auditProp.put("SERVICE_NAME",parentService);
                auditProp.put("DELTA_SERVICE_NAME",deltaService);
                auditProp.put("STORE_NAME",storeName);
                auditProp.put("tableName","DeltaIndexEnabledAccounts");
                return "Successfully disabled Delta Service for the given storeName";
            }
            catch (Exception ex){
                LOGGER.log(Level.SEVERE,"Exception while disabling delta service {0} for storeName: {1} in service: {2}, {3}",
                        new Object[]{deltaService,storeName,parentService,ex});
                return "Exception in disable delta service for the given storeName" ;
            }
        }
        else {
            return "Delta Service doesn't exist for the given service";
        }
    }

    /**
     * Decides whether a search should also go to the vector delta index. featureType is the
     * ordinal of SEARCH_FEATURE_TYPE as a decimal string. A non-numeric value throws
     * NumberFormatException, and an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isDeltaIndexSearch(String serviceName, String storeName,String featureType) throws Exception {
        if(featureType !=null && storeName!=null) {
            int ordinal = Integer.parseInt(featureType);
            SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum = SearchDFSConstants.SEARCH_FEATURE_TYPE.values()[ordinal];
            // Only HYBRID_SEARCH and VECTOR_SEARCH qualify, and because of short-circuit
            // evaluation the table lookup runs only for those two types.
            return (featureTypeEnum.equals(SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH) || featureTypeEnum.equals(SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH))
                    && isDeltaIndexExistsForDeltaServiceType(serviceName, storeName, "vector");
        }
        // A null featureType or storeName means no delta search, without touching the database.
        return false;
    }

    /**
     * Returns true if the store is already enabled. Otherwise, when the parent service's "enable
     * for all accounts" flag is on, it enables the store on demand and returns true. Change type
     * 17 is excluded from that auto-enable path and gets false.
     */
    public static boolean isDeltaIndexEnabledStoreName(String parentServiceName,String deltaServiceName, String storeName,int changeType) throws Exception {
        if(isDeltaIndexEnabledStoreName(deltaServiceName,storeName)){
            return true;
        }
        else {
            if(changeType == 17) {
                return false ;
            }
            // The flag defaults to "false", so auto-enabling happens only when it is explicitly
            // configured as true.
            if(Boolean.parseBoolean(SearchGridUtil.getConfValue(parentServiceName+"-enable-delta-service-for-all-accounts","false"))){
                try {
                    DeltaServiceUtil.enableDeltaServiceForStoreName(parentServiceName,deltaServiceName,storeName);
                    return true ;
                }
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE,"Exception while enabling delta service: {0} for parent service: {1} storeName: {2} ",e);
                    // A failed auto-enable is logged and reported as not enabled, so the caller is
                    // not interrupted.
                    return false ;
                }
            }
            return false ;
        }
    }

    /**
     * Resolves the concrete delta service name for a type such as "vector"; if the parent service
     * has none, the store is treated as not enabled.
     */
    private static boolean isDeltaIndexExistsForDeltaServiceType(String serviceName, String indexKey, String deltaServiceType) throws Exception {
        String deltaServiceName = SearchGridUtil.getDeltaService(serviceName,deltaServiceType);

        if(deltaServiceName != null) {
            return isDeltaIndexEnabledStoreName(deltaServiceName, indexKey);
        }
        return false;
    }

    /**
     * Each call runs a fresh table query through getDeltaIndexEnabledStoreNamesAsSet, so in hot
     * paths this costs one lookup per check.
     */
    public static boolean isDeltaIndexEnabledStoreName(String deltaServiceName,String storeName) throws Exception {
        Set<String> storeNameSet = getDeltaIndexEnabledStoreNamesAsSet(deltaServiceName);
        return storeNameSet.contains(storeName);
    }

    public static boolean isSupportedDeltaServiceType(String deltaServiceType) {
        return supportedDeltaServiceTypes.contains(deltaServiceType) ;
    }

    /**
     * Builds a query string that ORs together one term query per whitelisted value of the
     * configured field. For example, field STATUS with values [a, b] produces two SHOULD term
     * clauses. Returns null when the service/module pair has no whitelist. With an empty value
     * list, it returns the string form of an empty boolean query.
     */
    public static String getCriteriaQueryStr(String serviceName,String moduleId){
        BooleanQueryInterface resultQuery = ZSQueryUtil.getBooleanQuery();
        WhiteListedFieldConfig whiteListedFieldConfig = serviceModuleWhiteListedConfig.get(serviceName+"_"+moduleId);
        if(whiteListedFieldConfig == null){
            return null;
        }
        String field = whiteListedFieldConfig.getFieldName();
        List<String> values = whiteListedFieldConfig.getValues();
        if(values!=null && !values.isEmpty()) {
            for (String value : values) {
                resultQuery.add(QueryHelper.formTermQuery(field, value), BooleanClause.Occur.SHOULD);
            }
        }
        return resultQuery.getQuery().toString();
    }

    /**
     * Whitelisting applies only to change types 1 and 2, and only when the service's whitelisting
     * flag is true. In that case a change whose whitelisted field holds a value outside the list
     * is rejected. If the change has no CHANGE_DATA, no rule exists for the module, or the field
     * is absent, the whitelist is skipped and only the change type is checked.
     */
    static boolean isValidLiveChange(int changeType,String serviceName,String moduleId,JSONObject changeObj){
        if((changeType==1 || changeType==2) && Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-enable-whitelisting-for-delta-service","false"))) {
            String whiteListedKey = serviceName+"_"+moduleId;
            if (changeObj.has("CHANGE_DATA") && serviceModuleWhiteListedConfig.containsKey(whiteListedKey)) {
                JSONObject changeDataJson = changeObj.getJSONObject("CHANGE_DATA");
                WhiteListedFieldConfig whiteListedFieldConfig = serviceModuleWhiteListedConfig.get(whiteListedKey);
                String field = whiteListedFieldConfig.getFieldName();
                if (changeDataJson.has(field)) {
                    // The value is converted to a string so numeric JSON values compare against
                    // the string list. For example, a field value 7 becomes "7" and passes if the
                    // list holds "7".
                    String fieldValue = ""+changeDataJson.get(field);
                    if (!whiteListedFieldConfig.getValues().contains(fieldValue)) {
                        return false;
                    }
                }
            }
        }
        // Reached both when the whitelist passes and when it does not apply; the change type must
        // still be one of validLiveChangeTypes.
        return validLiveChangeTypes.contains(changeType) ;
    }

    /**
     * False for any delta service that is not in the loaded config, including when the config
     * failed to load.
     */
    public static boolean isDeltaServiceValidModule(String deltaServiceName,String moduleId){
        if(deltaServiceEnabledModules.containsKey(deltaServiceName)){
            return deltaServiceEnabledModules.get(deltaServiceName).contains(moduleId) ;
        }
        return false ;
    }

    private static boolean isGZipInvolvedService(String serviceName) throws Exception {
        // Objects.requireNonNull turns a missing helper config into a NullPointerException, and a
        // non-numeric value throws NumberFormatException. Either way the exception propagates to
        // the copy path instead of falling back to a default.
        int summaryFileFormat = Integer.parseInt(Objects.requireNonNull(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.summaryFileFormatCode)));
        return summaryFileFormat == 1;
    }

    /**
     * Returns the set held in the static map itself, not a copy, unlike
     * getDeltaServiceVsModulesMap; an unknown name gets a new empty set.
     */
    public static HashSet<String> getModulesEnabledForDeltaService(String deltaServiceName){
        if(deltaServiceEnabledModules.containsKey(deltaServiceName)){
            return deltaServiceEnabledModules.get(deltaServiceName) ;
        }
        return new HashSet<>();
    }

    /**
     * Both the outer map and each module set are copied, so callers can modify the result without
     * affecting the loaded configuration.
     */
    public static Map<String,HashSet<String>> getDeltaServiceVsModulesMap(){
        Map<String,HashSet<String>> deltaServiceEnabledModulesCopy = new HashMap<>() ;
        for(Map.Entry<String,HashSet<String>> entry : deltaServiceEnabledModules.entrySet()){
            deltaServiceEnabledModulesCopy.put(entry.getKey(),new HashSet<>(entry.getValue()));
        }
        return deltaServiceEnabledModulesCopy ;
    }

    /**
     * Copies the parent service's stored file for documentId into a new file under the delta
     * service. On success, it records the new block id and sub directory in valueMap,
     * changeDataJson and the block-id table, then deletes the delta service's previous file if its
     * block differs. On any copy failure it abandons the partial write and throws FSException.
     */
    public static void copyFileFromParentToDeltaService(JSONObject changeDataJson, HashMap valueMap, String serviceName, String storeName, String documentId, String parentDfsBlockId,String blockIdStoreTableName) throws Exception {
        FSClient dfsReadClient = null, dfsWriteClient = null;
        ZipInputStream dfsZipInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ZipOutputStream dfsZipOutputStream = null;
        OutputStream outStream = null;
        FileObject oldFileObject = null;
        String subDirectory = null;
        // The target file name uses the delta service name, while the source uses the parent's
        // name (built below) with the same document id.
        String dfsFileName = "search_" + serviceName + "_" + documentId;
        boolean isFileEncrypted = false;
        boolean isEarEnabled = SearchGridUtil.isEAREnabled(serviceName, storeName);
        boolean isCopySucceeded = true;
        long overallStartTime = System.currentTimeMillis();
        long start = 0, copyFromParentTime = 0, streamCloseTime = 0, dbUpdateTime = 0, commonDFSDeleteTime = 0, writeStartTime = 0, endTime = 0,oldBlockGetTime =0;
        int bytesWritten = 0;

        // IS_ENCRYPTED in the change data describes the parent's stored file and is used only when
        // reading it; the new file's encryption follows isEarEnabled instead.
        if (changeDataJson.has("IS_ENCRYPTED")) {
            isFileEncrypted = Boolean.parseBoolean(changeDataJson.getString("IS_ENCRYPTED"));
        }

        // CHANGE_DATA is set to the stripped form up front, so valueMap holds a usable value even
        // if the copy fails; on success it is replaced with the updated JSON.
        valueMap.put("CHANGE_DATA", IndexEngineUtil.removeCommonDFSRelatedInfoFromChangeData(changeDataJson));
        try {
            start = System.currentTimeMillis();
            String parentServiceName = SearchGridUtil.getParentServiceName(serviceName);
            // The parent's sub directory is derived from the parent service and valueMap,
            // independently of where the delta service stores its own copy.
            String parentSubDirectory = SearchGridUtil.getSubDir(parentServiceName,valueMap);
            String parentDfsFileName = "search_" + parentServiceName + "_" + documentId ;
            LOGGER.log(Level.INFO, "Copying common DFS file from parent service {0} to delta service {1} for storeName {2} service {3} pkId {4}", new Object[]{parentServiceName, serviceName, storeName, serviceName, documentId});
            dfsReadClient = DFSUtil.getFSClient(storeName, parentServiceName, parentDfsBlockId,parentSubDirectory);
            // The parent's summary file format decides the reader: a buffered stream over a single
            // file, or a zip stream whose entries are copied one by one. Exactly one of the two
            // streams is non-null afterwards.
            if (isGZipInvolvedService(parentServiceName)) {
                bufferedInputStream =  VectorizerUtil.getBufferedInputStream(serviceName,storeName,documentId,parentDfsFileName,parentDfsBlockId,isFileEncrypted,dfsReadClient);
            } else {
                dfsZipInputStream =  VectorizerUtil.getZipInputStream(serviceName,storeName,documentId,parentDfsFileName,parentDfsBlockId,isFileEncrypted,dfsReadClient);
            }

            oldFileObject = DFSFileStoreUtil.getDFSBlockIdFromDB(blockIdStoreTableName, serviceName, storeName, documentId);
            // An existing record's sub directory is reused so a rewrite stays in the same
            // directory as the old file; only a document with no record gets a freshly computed
            // one.
            subDirectory = (oldFileObject !=null && oldFileObject.getSubDir()!=null) ? oldFileObject.getSubDir():SearchGridUtil.getSubDir(serviceName,valueMap);
            String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName,subDirectory);
            oldBlockGetTime = System.currentTimeMillis()-start;

            writeStartTime = System.currentTimeMillis();
            // The old block id, when present, is passed to the write client; the new block id is
            // read back from the client after writing.
            dfsWriteClient = ZSComponent.getFSClientForWrite(storeName, dfsDirectorySuffix, (oldFileObject != null) ? oldFileObject.getDfsBlockId() : null, (short) -1);
            boolean isParsedFileNewModel = ZSParserUtil.isParsedFileNewModel(storeName);
            outStream = initializeOutputStream(storeName, dfsWriteClient, dfsFileName, isParsedFileNewModel, isEarEnabled);
            dfsZipOutputStream = new ZipOutputStream(outStream);
            // The legacy model stores zip entries uncompressed; the new model relies on the GZIP
            // layer set up in initializeOutputStream.
            if (!isParsedFileNewModel) {
                dfsZipOutputStream.setLevel(Deflater.NO_COMPRESSION);
            }

            start = System.currentTimeMillis();
            bytesWritten = writeFileEntriesToZipStream(parentServiceName, valueMap, dfsZipOutputStream, bufferedInputStream, dfsZipInputStream);
            copyFromParentTime = System.currentTimeMillis() - start;
        } catch (Exception ex) {
            // Marking failure here makes the finally block skip finishing the zip and updating
            // records, and abandon the write instead.
            isCopySucceeded = false;
            String expMsg = "Exception while copying file for storeName: " + storeName + " service: " + serviceName + " PKID: " + documentId;
            LOGGER.log(Level.SEVERE, expMsg, ex);
            throw new FSException("ErrorCode::105");
        } finally {
            try {
                start = System.currentTimeMillis();
                if (dfsZipInputStream != null)
                    dfsZipInputStream.close();
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
                // A failure while closing is rethrown as FSException; the outer catch below logs
                // it, abandons the write and rethrows it.
                try {
                    // finish() writes the zip's closing entry data and must run before outStream
                    // is closed; on failure it is skipped so no complete file is produced.
                    if (dfsZipOutputStream != null && isCopySucceeded) {
                        dfsZipOutputStream.flush();
                        dfsZipOutputStream.finish();
                        outStream.close();
                    }
                }
                catch (Exception e){
                    String expMsg = "Exception while closing file stream for storeName: " + storeName + " service: " + serviceName + " PKID: " + documentId;
                    LOGGER.log(Level.SEVERE, expMsg, e);
                    throw new FSException("ErrorCode::105");
                }
                streamCloseTime = System.currentTimeMillis() - start;

                // Records are updated only after the stream has been closed, so the table and
                // change data never point at a partly written block.
                if (dfsWriteClient != null && isCopySucceeded) {
                    valueMap.put("DFS_BLOCK_ID", dfsWriteClient.getBlockId());
                    valueMap.put("DFS_SUB_DIR_PATH", subDirectory);
                    valueMap.put("IS_ENCRYPTED", isEarEnabled);
                    changeDataJson.put("dfs_block_id", dfsWriteClient.getBlockId());
                    changeDataJson.put("DFS_SUB_DIR_PATH", subDirectory);
                    changeDataJson.put("dfs_service_name", DFSPathUtil.getDFSDirectorySuffix(serviceName));
                    valueMap.put("CHANGE_DATA", changeDataJson.toString());

                    FileObject newFileObject = new FileObject(dfsWriteClient.getBlockId(), isEarEnabled);

                    start = System.currentTimeMillis();
                    // The table is repointed at the new block before the old file is deleted, so a
                    // failed delete leaves a stale file rather than a record pointing at nothing.
                    DFSFileStoreUtil.getAndUpdateDFSBlockIDInDB(blockIdStoreTableName, serviceName, storeName, documentId, dfsWriteClient.getBlockId(), isEarEnabled,subDirectory);
                    dbUpdateTime = System.currentTimeMillis() - start;

                    if (oldFileObject != null) {
                        // Deletion is skipped when the old and new objects differ only in
                        // encryption status, since that comparison ignores encryption.
                        if (!oldFileObject.equalsIgnoreEncryptionStatus(newFileObject)) {
                            start = System.currentTimeMillis();
                            DFSUtil.deleteOldFile(oldFileObject, storeName, serviceName, dfsFileName);
                            commonDFSDeleteTime = System.currentTimeMillis() - start;
                        }
                    }
                    LOGGER.log(Level.INFO, "Time taken to copy common dfs file from parent to delta service for storeName: {0} service: {1} PKID: {2} is: {3} ms",
                            new Object[]{storeName, serviceName, documentId, System.currentTimeMillis() - overallStartTime});

                    //collect stats
                    FileParsingDataCollectionUtil.collectCommonDFSWriteTime(serviceName, storeName, documentId, System.currentTimeMillis() - overallStartTime, 0L,
                            copyFromParentTime, streamCloseTime, dbUpdateTime, commonDFSDeleteTime, new ImageProcessingConfig(), bytesWritten);
                    DataCollectionUtil.miCollectCopyFileFromParentStats(serviceName,System.currentTimeMillis() - overallStartTime);
                } else if (dfsWriteClient != null) {
                    // Reached on failure with an open write client: the partial file is discarded.
                    DFSUtil.abandonFileWrite(dfsFileName, dfsWriteClient);
                }
            }
            catch (Exception e){
                String expMsg = "In copyFileFromParentToDeltaService, Exception while closing dfsZipOutStream for storeName: " + storeName + " service: " + serviceName + " PKID: " + documentId;
                LOGGER.log(Level.WARNING, expMsg, e);
                if (dfsWriteClient != null)
                    DFSUtil.abandonFileWrite(dfsFileName, dfsWriteClient);
                // When the copy itself already failed, the error is swallowed here so the
                // FSException thrown from the main catch is the one that propagates; it is
                // rethrown only when the failure happened after a successful copy.
                if (isCopySucceeded)
                    throw new FSException("ErrorCode::105");
            }
            finally {
                // The clients are always closed, and a failure here is only logged, so it cannot
                // replace the result or exception of the copy.
                try {
                    DFSUtil.closeDFSClient(dfsWriteClient);
                    DFSUtil.closeDFSClient(dfsReadClient);
                } catch (Exception exception) {
                    String expMsg = "In copyFileFromParentToDeltaService, Exception while closing DFSClient for storeName: " + storeName + " service: " + serviceName + " PKID: " + documentId;
                    LOGGER.log(Level.SEVERE, expMsg, exception);
                }
            }
        }
    }

    /**
     * Builds the output chain under the zip stream. For the new model the chain is data stream
     * over GZIP over the DFS write, and for the legacy model it is a data stream directly over the
     * DFS write. When EAR is enabled, SearchEARUtil's encrypted stream wraps the result outermost,
     * so zip bytes pass through it before reaching the other layers.
     */
    private static OutputStream initializeOutputStream(String storeName, FSClient dfsWriteClient, String dfsFileName, boolean isParsedFileNewModel, boolean isEarEnabled) throws Exception {
        OutputStream outStream;
        if (isParsedFileNewModel) {
            outStream = dfsWriteClient.write(DFSUtil.getDFSClientWriteParmas(dfsFileName, true, (short) 3, false, true));
            // GZIPOutputStream exposes its Deflater only as the protected def field, so an
            // anonymous subclass with an instance initializer sets it to NO_COMPRESSION right
            // after construction.
            outStream = new GZIPOutputStream(outStream) {{
                def.setLevel(Deflater.NO_COMPRESSION);
            }};

            outStream = new DataOutputStream(outStream);

        } else {
            outStream = new DataOutputStream(dfsWriteClient.write(DFSUtil.getDFSClientWriteParmas(dfsFileName, true, true, true)));
        }

        if (isEarEnabled) {
            outStream = SearchEARUtil.getEncryptedOutputStream(storeName, outStream);
        }
        return outStream;
    }

    /**
     * Matches the reader chosen in copyFileFromParentToDeltaService. A single-file parent becomes
     * one zip entry named after the module's default file field. A zip parent has all of its
     * entries copied through DFSUtil.addOldFileEntries with no exclusion set.
     */
    private static int writeFileEntriesToZipStream(String parentServiceName, HashMap valueMap, ZipOutputStream dfsZipOutputStream, BufferedInputStream bufferedInputStream, ZipInputStream dfsZipInputStream) throws Exception {
        int bytesWritten;
        if (isGZipInvolvedService(parentServiceName)) {
            FieldConfigPlugin fieldConfigPlugin = FieldUtil.getFieldConfigPlugin(parentServiceName);
            // MODULE_ID is concatenated with "" so a missing value becomes the string "null"
            // instead of throwing.
            String defaultFileField = fieldConfigPlugin.getDefaultFileField(parentServiceName, valueMap.get("MODULE_ID") + "");
            bytesWritten = addFileEntries(dfsZipOutputStream, bufferedInputStream, null, defaultFileField);
        } else {
            bytesWritten = DFSUtil.addOldFileEntries(dfsZipOutputStream, dfsZipInputStream, null);
        }
        return bytesWritten;
    }

    /**
     * Writes the whole input stream as one zip entry called defaultName and returns the number of
     * bytes copied. With a null stream, or when updatedFiles already contains defaultName, it
     * writes nothing and returns 0.
     */
    private static int addFileEntries(ZipOutputStream dfsZipOutputStream, BufferedInputStream bufferedInputStream,Set updatedFiles,String defaultName) {
        int totalBytesWritten = 0;
        try {
            if(bufferedInputStream !=null && (updatedFiles==null || !updatedFiles.contains(defaultName))) {
                ZipEntry zipEntry = new ZipEntry(defaultName);
                dfsZipOutputStream.putNextEntry(zipEntry);
                // The stream is copied in 8192-byte chunks; the entry is not closed here and is
                // closed later by the zip stream's finish() call.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = bufferedInputStream.read(buffer)) != -1) {
                    dfsZipOutputStream.write(buffer,0,len);
                    totalBytesWritten +=len ;
                }
            }
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception while writing copying files ",e);
            // Wrapping as RuntimeException lets the error reach the caller's catch, which turns it
            // into FSException.
            throw new RuntimeException(e);
        }

        return totalBytesWritten ;
    }


    /**
     * Returns the store names for which the delta service has a row; duplicates collapse in the
     * set. If the table definition is not in the metadata, it returns an empty set without
     * querying.
     */
    public static Set<String> getDeltaIndexEnabledStoreNamesAsSet(String deltaServiceName) throws Exception {
        Set<String> storeNameSet = new HashSet<>();
        if(MetaDataUtil.getTableDefinitionByName("DeltaIndexEnabledAccounts")!=null) {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedDeltaIndexAccountsPersistence", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexEnabledAccounts"));
            selectQuery.addSelectColumn(new Column("DeltaIndexEnabledAccounts","*"));
            selectQuery.setCriteria(new Criteria(new Column("DeltaIndexEnabledAccounts","DELTA_SERVICE_NAME"),deltaServiceName,0));
            DataObject dataObject =  persistence.get(selectQuery);
            // An empty result skips iteration and yields the empty set.
            if(!dataObject.isEmpty()){
                Iterator rowsIterator = dataObject.getRows("DeltaIndexEnabledAccounts");
                while (rowsIterator.hasNext()){
                    Row row = (Row) rowsIterator.next();
                    storeNameSet.add((String)row.get("STORE_NAME"));
                }
            }
        }
        return storeNameSet ;
    }

    /**
     * To get the total count of delta service enabled storeNames
     * @param parentServiceName the parent service name
     * @param deltaServiceName the delta service name
     * @return the total count of storeNames
     * @throws Exception if it occurs
     */
    public static long getTotalDeltaServiceEnabledAccountsCount(String parentServiceName,String deltaServiceName) throws Exception {
        // This count uses the PurePersistenceLite bean, while the other queries here use
        // CachedDeltaIndexAccountsPersistence; it matches on both parent and delta service names
        // and counts the returned rows.
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexEnabledAccounts"));
        selectQuery.addSelectColumn(new Column("DeltaIndexEnabledAccounts","*"));
        selectQuery.setCriteria(new Criteria(new Column("DeltaIndexEnabledAccounts","PARENT_SERVICE_NAME"),parentServiceName,0)
        .and(new Criteria(new Column("DeltaIndexEnabledAccounts","DELTA_SERVICE_NAME"),deltaServiceName,0)));
        DataObject dataObject = persistence.get(selectQuery);
        return dataObject.size("DeltaIndexEnabledAccounts");
    }
}
