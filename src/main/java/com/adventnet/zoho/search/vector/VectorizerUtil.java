/*
 * Answers vectorization questions for search services, and reads and writes the vector data stored
 * with each document in the distributed file store. A static initializer parses an XML config file
 * once. It fills maps keyed by service name or by "service_moduleId", and the lookup methods read
 * them without reloading. Field-mapping methods build source-to-vector field maps from the
 * service's field config plugin and cache them per service and module. Read methods open a
 * document's zip blob (optionally decrypted), pull field text up to a byte budget, or pull the
 * stored vector file ids. writeContentToDFS builds a new zip holding fresh vector and chunk
 * entries plus the old entries it keeps, then updates the block id row. The remaining methods
 * query or change the chunking, delta-index and vectorization scheduling tables.
 */
package com.adventnet.zoho.search.vector;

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
import com.adventnet.zoho.search.bean.Lucene9MgmtBean;
import com.adventnet.zoho.search.chunker.ChunkerConfig;
import com.adventnet.zoho.search.chunker.ChunkerType;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.ChunkVectorFieldResponse;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.index.ParentVectorFieldResponse;
import com.adventnet.zoho.search.index.VectorResponseObject;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.parser.ZipBombFoundException;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.DefaultFieldConfigPluginImpl;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import com.adventnet.zoho.search.util.ZSParserUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Holds only static state and static methods. Every config map is read through the methods below,
 * which join service name and module id with "_" to form the lookup key.
 */
public class VectorizerUtil {
    
    /**
     * Size of the byte array used by every copy and read loop. In the truncated reads it also caps
     * each single read, through Math.min against the bytes still allowed.
     */
    private static final int BUFFER_LENGTH = 8192;
    /**
     * The change-type codes for which isVectorizationInvolvedChangeType returns true.
     * getVectorFileIdsSet treats codes 1 and 12 on their own, skipping the stored-file lookup for
     * them.
     */
    private static HashSet<Integer> vectorizationEnabledChangeTypes = new HashSet<>(Arrays.asList(1, 2, 12));
    /**
     * Services named by the config scanner as carrying vector file ids. isFileIdService also needs
     * a per-service conf flag before it counts a service as one.
     */
    private static HashSet<String> vectorFileIdServices = new HashSet<>();
    /**
     * Outer key is "service_moduleId", inner key is the vector field name. When the config file is
     * absent this stays the empty map created here, so every lookup misses and callers fall back
     * to service defaults or null.
     */
    private static HashMap<String, HashMap<String, VectorizerConfig>> serviceModuleVsFieldVsVectorizerConfig = new HashMap<>();
    private static HashSet<String> chunkingEnabledServices = new HashSet<>();
    private static HashMap<String, VectorizerConfig> serviceVsDefaultVectorizerConfigMap = new HashMap<>();
    /**
     * Keys are either "service_moduleId" or a bare service name. getDefaultRetentionPolicyId tries
     * the module key first and then the service key. serviceModuleVsTimeFieldMap below uses the
     * same two-level keying.
     */
    private static HashMap<String, Integer> serviceModuleVsDefaultRetentionPolicyID = new HashMap<>();
    private static HashMap<String, String> serviceModuleVsTimeFieldMap = new HashMap<>();
    /**
     * Lazy cache filled by getVectorFieldForSourceField. It maps "service_moduleId" to a map from
     * source field to vector field, is built on the first call for a key, and this class never
     * clears it.
     */
    private static HashMap<String, HashMap<String, String>> serviceVsSourceFieldVsVectorFieldMap = new HashMap<>();
    /**
     * Lazy cache filled by getSourceFieldsForVectorField. It maps "service_moduleId" to vector
     * field and then to its non-numeric source fields, and is built once per key.
     */
    private static HashMap<String, HashMap<String, List<String>>> serviceVsVectorizationFieldSourceConfig = new HashMap<>();
    /**
     * Lazy cache filled by getVectorSourceFieldsForModule. It holds, per "service_moduleId", the
     * union of non-numeric source fields over all vectorization-enabled copy fields.
     */
    private static HashMap<String, HashSet<String>> serviceModuleVsVectorSourceFields = new HashMap<>();
    private static HashMap<String, HashSet<String>> serviceVsVectorInvolvedModules = new HashMap<>();
    private static final Logger LOGGER = Logger.getLogger(DeltaServiceUtil.class.getName());

    static {
        try {
            loadVectorizerConfig();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while loading Vectorizer configuration ", ex);
        }
    }
    /**
     * Each scanner getter replaces a whole map reference, so visitDocument must run first. When
     * getDocument returns null, nothing is assigned and the initial empty collections remain.
     */
    private static void loadVectorizerConfig() throws Exception{
        Document document = getDocument();
        if (document != null) {
            VectorizerConfigScanner scanner = new VectorizerConfigScanner(document);
            scanner.visitDocument();
            serviceModuleVsFieldVsVectorizerConfig = scanner.getServiceModuleVsVectorFieldConfigMap();
            chunkingEnabledServices = scanner.getChunkingEnabledServices();
            serviceVsDefaultVectorizerConfigMap = scanner.getServiceVsDefaultVectorizerConfigMap();
            serviceModuleVsDefaultRetentionPolicyID  = scanner.getServiceModuleVsDefaultRetentionPolicyID();
            vectorFileIdServices = scanner.getVectorFileIdServices();
            serviceModuleVsTimeFieldMap = scanner.getServiceModuleVsTimeFieldMap();
            serviceVsVectorInvolvedModules = scanner.getServiceVsVectorInvolvedModules();
        }
    }

    /**
     * Looks for vectorizer-config.xml in a fixed subdirectory of the conf folder under the server
     * home, using the document builder that SecurityUtil supplies. It returns null instead of
     * throwing when the file does not exist.
     */
    private static Document getDocument() throws IOException, SAXException{
        
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();

        File f = new File(ServerUtil.getServerHomeURL(), "conf"+File.separator+"zohosearch"+File.separator+"vectorizer-config.xml");
        if(f.exists()){
            Document document = documentBuilder.parse(f);
            return document;
        }
        return null;
    }

    /**
     * Picks one of two handler class names. Because the chunking check is made without a module
     * id, a chunking row for any module of the store selects the chunk handler.
     */
    public static String getVectorIndexHandlerClassName(String serviceName, String storeName){
        if(VectorizerUtil.isChunkingEnabled(serviceName, storeName)){
            return "com.adventnet.zoho.search.dfs.Lucene9ChunkIndexHandler";
        }
        return "com.adventnet.zoho.search.dfs.Lucene9VectorIndexHandler";
    }

    /**
     * Works out how many bytes of one source field to read. It maps the source field to its vector
     * field, then takes the module's config for that vector field, or the service default only
     * when the module has no entry at all. A chunker config, if one applies, gives its input
     * length. Otherwise the conf value "vectorization-content-threshold" is used, defaulting to
     * 4500. Example: the module map exists but lacks the vector field, so the config is null,
     * getChunkerConfig returns null and the budget is 4500.
     */
    private static int getBytesToReadFromSourceField(String serviceName, String storeName, String moduleId, String sourceFieldName) throws Exception {
        String vectorFieldName = getVectorFieldForSourceField(serviceName, moduleId, sourceFieldName);
        VectorizerConfig vectorizerConfig = null;
        if(serviceModuleVsFieldVsVectorizerConfig.containsKey(serviceName+"_"+moduleId)){
            vectorizerConfig = serviceModuleVsFieldVsVectorizerConfig.get(serviceName+"_"+moduleId).get(vectorFieldName);
        } else if(serviceVsDefaultVectorizerConfigMap.containsKey(serviceName)){
            vectorizerConfig = serviceVsDefaultVectorizerConfigMap.get(serviceName);
        }

        ChunkerConfig chunkerConfig = VectorizerUtil.getChunkerConfig(serviceName, storeName, moduleId, vectorizerConfig);
        if(chunkerConfig != null){
            return chunkerConfig.getInputContentLength();
        }
        // Integer.parseInt throws when the conf value is not a plain integer. The exception
        // propagates to the caller.
        return Integer.parseInt(SearchGridUtil.getConfValue("vectorization-content-threshold", "4500"));
    }
    
    public static boolean isVectorizationInvolvedChangeType(int changeType) {
        return vectorizationEnabledChangeTypes.contains(changeType);
    }
    
    /**
     * A change counts when a file field is among the source fields and the change carries
     * "dfs_block_id", or when any key of the change is a source field. Example: keys {subject,
     * flag} with source fields {subject} gives true at "subject".
     */
    public static boolean isVectorizationInvolvedChange(JSONObject changeDataJson, HashSet<String> sourceFieldsSet, boolean isFileFieldInSourceFields) {
        if(isFileFieldInSourceFields && changeDataJson.has("dfs_block_id")) {
            return true;
        }
        for(String fieldName: changeDataJson.keySet()) {
            if(sourceFieldsSet.contains(fieldName)) {
                return true;
            }
        }
        return false;        
    }
    
    /**
     * Reads DeltaIndexEnabledAccounts through the cached persistence bean. The criteria AND a
     * condition on DELTA_SERVICE_NAME with serviceName and a condition on STORE_NAME with the
     * given names. One STORE_NAME is added per returned row. An empty result gives an empty list,
     * never null.
     */
    public static ArrayList<String> getVectorizationEnabledStoreNames(String serviceName, List<String> storeNamesList) throws Exception{
        ArrayList<String> enabledStoreNamesList = new ArrayList<>();
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDeltaIndexAccountsPersistence", "searchdb");
                
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexEnabledAccounts"));
        selectQuery.addSelectColumn(new Column("DeltaIndexEnabledAccounts", "*"));
                       

        Criteria criteria = new Criteria(new Column("DeltaIndexEnabledAccounts", "DELTA_SERVICE_NAME"), serviceName, 0);
        criteria = criteria.and(new Criteria(new Column("DeltaIndexEnabledAccounts", "STORE_NAME"), storeNamesList.toArray(), 8, false));
        selectQuery.setCriteria(criteria);
        
        DataObject dataObject = persistence.get(selectQuery);
        if(!dataObject.isEmpty()){
            Iterator rowsIterator = dataObject.getRows("DeltaIndexEnabledAccounts");
            while(rowsIterator.hasNext()){
                Row row = (Row) rowsIterator.next();
                enabledStoreNamesList.add((String) row.get("STORE_NAME"));
            }
        }
        LOGGER.log(Level.FINE, "Service Name  {0} and enabledStoreName {1}", new Object[]{serviceName, enabledStoreNamesList.toString()});
        return enabledStoreNamesList;
    }
    
    /**
     * Wraps the single store name in a one-element list and reports whether the query returned any
     * row.
     */
    public static boolean isVectorizationEnabledStoreName(String service, String storename) throws Exception{
        ArrayList<String> accounts  = getVectorizationEnabledStoreNames(service, Collections.singletonList(storename));
        boolean result = !accounts.isEmpty();
        LOGGER.log(Level.INFO, "[VECTORIZER-UTIL] isVectorizationEnabledStoreName - service: {0}, storename: {1}, result: {2}", 
                new Object[]{service, storename, result});
        return result;
    }
    
    /**
     * Removes the fields listed as non-mandate for this service and module in the plugin's static
     * map. When the module has no entry, the input list object itself is returned, not a copy.
     */
    public static List<String> getMandateVectorFields(String serviceName, String moduleId, List<String> sourceFieldsList) {
        List<String> mandateVectorFields = new ArrayList();
        List<String> nonMandateVectorFields = DefaultFieldConfigPluginImpl.serviceModuleVsNonMandateVectorFields.get(serviceName+"_"+moduleId);
        if(nonMandateVectorFields == null) {
            return sourceFieldsList;
        }
        for(String sourceField: sourceFieldsList) {
            if(!nonMandateVectorFields.contains(sourceField)) {
                mandateVectorFields.add(sourceField);
            }
        }
        
        return mandateVectorFields;
    }
    
    /**
     * Returns false as soon as a mandate field is absent from the change and is not a known file
     * field. When fileFieldsSet is null the condition never holds, so the result is always true.
     * Example: mandate [title, body], change {title}, file fields {attachment} gives false at
     * "body".
     */
    public static boolean isValidPartialChangeForVectorization(JSONObject changeDataJson, List<String> mandateVectorFields, Set fileFieldsSet) {
        for(String field: mandateVectorFields) {
            if(!changeDataJson.has(field) && fileFieldsSet != null && !fileFieldsSet.contains(field)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the service and module pair has no config, so callers must null-check the
     * map.
     */
    public static HashMap<String, VectorizerConfig> getVectorizationEnabledFieldsConfig(String serviceName, String moduleId){
        HashMap<String, VectorizerConfig> config = serviceModuleVsFieldVsVectorizerConfig.get(serviceName+"_"+moduleId);
        LOGGER.log(Level.FINE, "[VECTORIZER-UTIL] getVectorizationEnabledFieldsConfig - serviceName: {0}, moduleId: {1}, hasConfig: {2}", 
                new Object[]{serviceName, moduleId, config != null});
        return config;
    }
    
    /**
     * True only when the module has a config map with at least one vector field. A missing map and
     * an empty map both give false.
     */
    public static boolean isVectorInvolvedServiceModule(String serviceName, String moduleId){
        HashMap<String, VectorizerConfig> vectorizerConfigHashMap = getVectorizationEnabledFieldsConfig(serviceName, moduleId);
        boolean result = vectorizerConfigHashMap != null && !vectorizerConfigHashMap.isEmpty();
        LOGGER.log(Level.INFO, "[VECTORIZER-UTIL] isVectorInvolvedServiceModule - serviceName: {0}, moduleId: {1}, hasConfig: {2}, result: {3}", 
                new Object[]{serviceName, moduleId, vectorizerConfigHashMap != null, result});
        return result;
    }
    
    /**
     * Returns the first key of the module's vector-field map. With several vector fields, which
     * one comes back depends on HashMap iteration order. An absent or empty map logs the known
     * keys and returns null.
     */
    public static String getVectorFieldName(String serviceName, String moduleId){
        String key = serviceName+"_"+moduleId;
        if(serviceModuleVsFieldVsVectorizerConfig.containsKey(key) ){
            Iterator iterator = serviceModuleVsFieldVsVectorizerConfig.get(key).keySet().iterator();
            if(iterator.hasNext()){
                String field = (String)iterator.next();
                LOGGER.log(Level.INFO, "[VECTORIZER-UTIL] getVectorFieldName - serviceName: {0}, moduleId: {1}, vectorField: {2}", 
                        new Object[]{serviceName, moduleId, field});
                return field;
            }
        }
        LOGGER.log(Level.WARNING, "[VECTORIZER-UTIL] getVectorFieldName - NO CONFIG FOUND for serviceName: {0}, moduleId: {1}, key: {2}. Available keys: {3}", 
                new Object[]{serviceName, moduleId, key, serviceModuleVsFieldVsVectorizerConfig.keySet()});
        return null;
    }
    
    /**
     * The service default is used only when the module has no entry at all. When the module entry
     * exists but lacks the field, the inner lookup returns null and no default is tried.
     */
    public static VectorizerConfig getVectorizerConfig(String serviceName, String moduleId, String vectorFieldName){
        if(serviceModuleVsFieldVsVectorizerConfig.containsKey(serviceName+"_"+moduleId)){
            return serviceModuleVsFieldVsVectorizerConfig.get(serviceName+"_"+moduleId).get(vectorFieldName);
        } 
        LOGGER.log(Level.INFO, "[VECTORIZER-UTIL] getVectorizerConfig - returning default config for serviceName: {0}, moduleId: {1}", 
                new Object[]{serviceName, moduleId});
        return getDefaultVectorizerConfig(serviceName);
    }
    
    public static VectorizerConfig getDefaultVectorizerConfig(String serviceName){
        return serviceVsDefaultVectorizerConfigMap.get(serviceName);
    }

    /**
     * Builds and caches the reverse map from source field to vector field. It walks the plugin's
     * copy-field config, keeps only copy fields that are vectorization-enabled, and drops source
     * fields present in the module or service-wide numeric field map. Example: copy config {vf:
     * [title, size, body]} with size numeric gives {title: vf, body: vf}. A source field feeding
     * two enabled copy fields keeps whichever is put last in key-set iteration.
     */
    public static String getVectorFieldForSourceField(String serviceName, String moduleId, String sourceField) throws Exception {
        FieldConfigPlugin fieldConfigPlugin = FieldUtil.getFieldConfigPlugin(serviceName);
        // Fetched on every call, though it is only read while the cache entry for the key is being
        // built.
        HashSet vectorizationEnabledFields = fieldConfigPlugin.getVectorizationEnabledFields(serviceName);
        if(!serviceVsSourceFieldVsVectorFieldMap.containsKey(serviceName+"_"+moduleId)) {
            HashMap<String, String> map = new HashMap();
            HashMap numericFieldMap = fieldConfigPlugin.getNumericFieldMap(serviceName, null, moduleId);
            HashMap commonNumericFieldMap = fieldConfigPlugin.getNumericFieldMap(serviceName, null, null);
            HashMap<String, List<String>> copyFieldConfigMap = fieldConfigPlugin.getCopyFieldConfigMap(serviceName, moduleId);
            for(String copyFieldName : copyFieldConfigMap.keySet()) {
                if(!vectorizationEnabledFields.contains(copyFieldName)) {
                    continue;
                }
                List<String> sourceFieldList = copyFieldConfigMap.get(copyFieldName);
                for(String fieldName : sourceFieldList){
                    if(numericFieldMap.containsKey(fieldName) || commonNumericFieldMap.containsKey(fieldName)){
                        continue;
                    }
                    map.put(fieldName, copyFieldName);
                }

            }
            serviceVsSourceFieldVsVectorFieldMap.put(serviceName+"_"+moduleId, map);
        }
        
        return serviceVsSourceFieldVsVectorFieldMap.get(serviceName+"_"+moduleId).get(sourceField);
    }

    /**
     * Applies the same enabled-copy-field and non-numeric filter as getVectorFieldForSourceField,
     * but keeps the forward direction, from vector field to its list of source fields. A vector
     * field whose sources are all numeric or absent returns null.
     */
    public static List<String> getSourceFieldsForVectorField(String serviceName, String moduleId, String vectorField) throws Exception {
        FieldConfigPlugin fieldConfigPlugin = FieldUtil.getFieldConfigPlugin(serviceName);
        HashSet vectorizationEnabledFields = fieldConfigPlugin.getVectorizationEnabledFields(serviceName);
        if(!serviceVsVectorizationFieldSourceConfig.containsKey(serviceName+"_"+moduleId)) {
            HashMap<String, List<String>> finalCopyFieldConfigMap = new HashMap<>();
            HashMap numericFieldMap = fieldConfigPlugin.getNumericFieldMap(serviceName, null, moduleId);
            HashMap commonNumericFieldMap = fieldConfigPlugin.getNumericFieldMap(serviceName, null, null);
            HashMap<String, List<String>> copyFieldConfigMap = fieldConfigPlugin.getCopyFieldConfigMap(serviceName, moduleId);
            for (String copyFieldName : copyFieldConfigMap.keySet()) {
                if (!vectorizationEnabledFields.contains(copyFieldName)) {
                    continue;
                }
                List<String> sourceFieldList = copyFieldConfigMap.get(copyFieldName);
                for (String sourceFieldName : sourceFieldList) {
                    if (numericFieldMap.containsKey(sourceFieldName) || commonNumericFieldMap.containsKey(sourceFieldName)) {
                        continue;
                    }
                    // Creates the list lazily, so a copy field with no surviving source gets no
                    // map entry at all.
                    List<String> sourceFieldsList = finalCopyFieldConfigMap.computeIfAbsent(copyFieldName,k -> new ArrayList());
                    sourceFieldsList.add(sourceFieldName);
                }
            }
            serviceVsVectorizationFieldSourceConfig.put(serviceName + "_" + moduleId, finalCopyFieldConfigMap);
        }

        return serviceVsVectorizationFieldSourceConfig.get(serviceName+"_"+moduleId).get(vectorField);
    }
    
        
    /**
     * Needs both membership in the configured set and the per-service conf flag, which defaults to
     * "true" when unset.
     */
    public static boolean isFileIdService(String serviceName){
        return (VectorizerUtil.vectorFileIdServices.contains(serviceName) &&
            Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-enable-vector-file-id-meta-check", "true")));
    }
    
    /**
     * Collects every vector file id for a document into one flat set. The change's own
     * "_zs_vector_file_ids" object is preferred. Failing that, the stored zip is read, except for
     * change types 1 and 12, which then return null. Example: {"f1": ["a", "b"], "f2": ["b"]}
     * gives {a, b}. Any exception, including a non-array value, is logged and gives null.
     */
    public static HashSet<String> getVectorFileIdsSet(JSONObject changeDataJson, int changeType, String serviceName, String storeName, 
            String entityId, String blockIdTableName) {
        JSONObject vectorFileIdsJson = null;
        try {
            if (changeDataJson.has("_zs_vector_file_ids")) {
                // Parsing the value's toString accepts both a nested JSON object and a JSON string
                // holding one.
                vectorFileIdsJson = new JSONObject(changeDataJson.get("_zs_vector_file_ids").toString());
            } else if (changeType != 1 && changeType != 12) {
                vectorFileIdsJson = getVectorFileIdsFromCommonDFS(serviceName, storeName, entityId, blockIdTableName);
            }
            if (vectorFileIdsJson == null) {
                return null;
            }
            HashSet<String> vectorFileIdsSet = new HashSet();
            for (String field: vectorFileIdsJson.keySet()) {
                JSONArray fileIds = vectorFileIdsJson.getJSONArray(field);
                for (int i = 0; i < fileIds.length(); i++) {
                    vectorFileIdsSet.add(fileIds.getString(i));
                }
            }
            return vectorFileIdsSet;
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while parsing vector file ids", e);
            return null;
        }
    } 

    /**
     * Returns null when the block id table has no row for the entity. Otherwise it scans the zip
     * for the "_zs_meta/_zs_vector_file_ids" entry, reads that entry to its end and parses it as
     * JSON. When no such entry exists the result is null. The finally block closes the zip stream
     * and the client on every path.
     */
    private static JSONObject getVectorFileIdsFromCommonDFS(String serviceName, String storeName, String entityId, 
            String blockIdTableName) throws Exception{
        FSClient fsClient = null;
        ZipInputStream dfsZipInputStream = null;
        JSONObject vectorFileIdsJson = null;
        FileObject fileObject = DFSFileStoreUtil.getDFSBlockIdFromDB(blockIdTableName, serviceName, storeName, entityId);
        if(fileObject == null) {
            return null;
        }
        try {
            String dfsFileName = "search_" + serviceName + "_" + entityId;
            fsClient = DFSUtil.getFSClient(storeName, serviceName, fileObject.getDfsBlockId(), fileObject.getSubDir());
            dfsZipInputStream = VectorizerUtil.getZipInputStream(serviceName, storeName, entityId, dfsFileName, fileObject.getDfsBlockId(),
                        fileObject.isEncrypted(), fsClient);
            ZipEntry dfsZipEntry;
            while ((dfsZipEntry = dfsZipInputStream.getNextEntry()) != null) {
                if (dfsZipEntry.getName().equals(getVectorFileIdEntryName())) {
                    StringBuilder builder = new StringBuilder();
                    byte[] buffer = new byte[BUFFER_LENGTH];
                    int c;
                    while ((c = dfsZipInputStream.read(buffer, 0, BUFFER_LENGTH)) != -1) {
                        // new String without a charset decodes with the platform default charset.
                        builder.append(new String(buffer, 0, c));
                    }
                    vectorFileIdsJson = new JSONObject(builder.toString());
                    break;
                }
            }
        } finally {
            if(dfsZipInputStream != null) {
                dfsZipInputStream.close();
            }
            DFSUtil.closeDFSClient(fsClient);
        }
        return vectorFileIdsJson;
    }

    /**
     * Returns the union of non-numeric source fields over all vectorization-enabled copy fields,
     * built once per "service_moduleId". The cached set instance itself is returned to the caller.
     */
    public static HashSet<String> getVectorSourceFieldsForModule(String serviceName, String moduleId) throws Exception {
        FieldConfigPlugin fieldConfigPlugin = FieldUtil.getFieldConfigPlugin(serviceName);
        HashSet vectorizationEnabledFields = fieldConfigPlugin.getVectorizationEnabledFields(serviceName);
        if(!serviceModuleVsVectorSourceFields.containsKey(serviceName + "_" + moduleId)) {
            HashSet<String> sourceFieldsSet = new HashSet<>();
            HashMap numericFieldMap = fieldConfigPlugin.getNumericFieldMap(serviceName, null, moduleId);
            HashMap commonNumericFieldMap = fieldConfigPlugin.getNumericFieldMap(serviceName, null, null);
            HashMap<String, List<String>> copyFieldConfigMap = fieldConfigPlugin.getCopyFieldConfigMap(serviceName, moduleId);
            for (String copyFieldName : copyFieldConfigMap.keySet()) {
                if (!vectorizationEnabledFields.contains(copyFieldName)) {
                    continue;
                }
                List<String> sourceFieldList = copyFieldConfigMap.get(copyFieldName);
                for (String sourceFieldName : sourceFieldList) {
                    if (numericFieldMap.containsKey(sourceFieldName) || commonNumericFieldMap.containsKey(sourceFieldName)) {
                        continue;
                    }
                    sourceFieldsSet.add(sourceFieldName);
                }
            }
            serviceModuleVsVectorSourceFields.put(serviceName + "_" + moduleId, sourceFieldsSet);
        }
        return serviceModuleVsVectorSourceFields.get(serviceName + "_" + moduleId);
    }
    
    /**
     * Looks up the document's block, opens a read client and zip stream, and delegates the
     * extraction to getFileFieldContentForVectorizer. It returns null only when no block row
     * exists; otherwise the map may be empty. The read time is recorded as a metric only when some
     * content was found.
     */
    public static HashMap<String, String> getFileFieldsContent(String serviceName, String storeName, String moduleId, 
            String entityId, FieldConfigPlugin fieldConfigPlugin, HashSet<String> sourceFieldsSet,
            HashSet<String> vectorFileIdsSet, String blockIdTableName) throws Exception {
        FSClient fsClient = null;
        ZipInputStream dfsZipInputStream = null;
        HashMap<String, String> contentMap = null;
        FileObject fileObject = DFSFileStoreUtil.getDFSBlockIdFromDB(blockIdTableName, serviceName, storeName, entityId);
        if(fileObject == null) {
            return null;
        }
        try {
            long startTime = System.currentTimeMillis();

            String dfsFileName = "search_" + serviceName + "_" + entityId;
            fsClient = DFSUtil.getFSClient(storeName, serviceName, fileObject.getDfsBlockId(), fileObject.getSubDir());
            dfsZipInputStream = VectorizerUtil.getZipInputStream(serviceName, storeName, entityId, dfsFileName, fileObject.getDfsBlockId(),
                        fileObject.isEncrypted(), fsClient);
            contentMap = getFileFieldContentForVectorizer(
                serviceName, storeName, moduleId, dfsZipInputStream, fieldConfigPlugin, sourceFieldsSet, vectorFileIdsSet);

            if (!contentMap.isEmpty()) {
                long  timeTaken = System.currentTimeMillis() - startTime;
                LOGGER.log(Level.FINE, "Time taken for reading file fields content from Common DFS for pkId: {0} in storeName: {1} for service: {2} is: {3}", new Object[]{entityId, storeName, serviceName, timeTaken});
                DataCollectionUtil.miVectorizerCommonDFSReadAvg(serviceName, timeTaken);
            }

        } finally {
            if(dfsZipInputStream != null) {
                dfsZipInputStream.close();
            }
            DFSUtil.closeDFSClient(fsClient);
        }
        return contentMap;
    }
    
    /**
     * Layers the streams as raw read, DataInputStream, optional decryption, gzip decompression and
     * buffering. Any failure is logged with store, service and document id and rethrown as an
     * FSException carrying a fixed error code string.
     */
    public static BufferedInputStream getBufferedInputStream(
        String serviceName, String storeName, String documentId, String dfsFileName, 
        String dfsBlockId, boolean isEncrypted, FSClient fsClient
    ) throws Exception {
        try {
            InputStream dfsInputStream = fsClient.read(dfsFileName, dfsBlockId, false, true);
            dfsInputStream = new DataInputStream(dfsInputStream);

            if (isEncrypted) {
                dfsInputStream = SearchEARUtil.getDecryptedInputStream(storeName, dfsInputStream);
            }

            return new BufferedInputStream(new GZIPInputStream(dfsInputStream));
        } catch (Exception e) {
            String expMsg = "Exception while getting BufferedInputStream for storeName: "+ storeName + " service: "+ serviceName + " PKID: "+ documentId;
            LOGGER.log(Level.SEVERE, expMsg, e);
            throw new FSException("ErrorCode::105");
        }
    }
    
    /**
     * Unencrypted data is wrapped in a BufferedInputStream, the type validateZIPBombException
     * casts to when its check is on. The zip-bomb check runs before the ZipInputStream is built. A
     * ZipBombFoundException is caught below and also surfaces as the FSException.
     */
    public static ZipInputStream getZipInputStream(String serviceName, String storeName, String documentId, String dfsFileName, 
            String dfsBlockId, boolean isEncrypted, FSClient fsClient) throws Exception {
        try {
            InputStream dfsInputStream;
            dfsInputStream = fsClient.read(dfsFileName, dfsBlockId, false, true);

            if (isEncrypted) {
                dfsInputStream = SearchEARUtil.getDecryptedInputStream(storeName, dfsInputStream);
            }else{
                dfsInputStream = new BufferedInputStream(dfsInputStream);
            }
            validateZIPBombException(serviceName,storeName,dfsFileName,dfsInputStream);
            return new ZipInputStream(dfsInputStream);
        } catch (Exception e) {
            String expMsg = "Exception while getting ZipInputStream for storeName: "+ storeName + " service: "+ serviceName + " PKID: "+ documentId;
            LOGGER.log(Level.SEVERE, expMsg, e);
            throw new FSException("ErrorCode::105");
        }
    }

    /**
     * Does nothing unless the conf flag "is-zip-bomb-validation-enabled" is true; it defaults to
     * false. On detection it logs, sends an alert mail and rethrows the same exception.
     */
    private static void validateZIPBombException(String serviceName,String storeName,String dfsFileName,InputStream dfsInputStream) throws ZipBombFoundException {
        String zipValidationEnabled = SearchGridUtil.getConfValue("is-zip-bomb-validation-enabled","false");
        if (Boolean.parseBoolean(zipValidationEnabled)){
            try {
                SearchGridUtil.verifyZipFileSizeAndEntries((BufferedInputStream)dfsInputStream);
            } catch(ZipBombFoundException e){
                LOGGER.log(Level.SEVERE,"Possible zip bomb found exception for {0} {1} {2} {3}",new Object[]{storeName,serviceName,dfsFileName,e});
                MailUtil.sendZipBombAlertMail(storeName,serviceName,dfsFileName);
                throw e;
            }
        }
    }

    /**
     * Extracts field text for reranking. Internal entries are skipped. Entries not listed as
     * private file fields are renamed to the default file field, so all public file entries merge
     * into one text. Each field gets bytesToReadPerField, but the merged default field shares a
     * single budget. Example: a budget of 1000 and a first public entry giving 700 characters
     * leaves 300 for the next. Exceptions are logged and the map gathered so far is returned.
     */
    public static HashMap<String, String> getFileFieldContentForReranker(String serviceName, String storeName, String moduleId, ZipInputStream dfsZipInputStream, 
            FieldConfigPlugin fieldConfigPlugin, HashSet<String> sourceFieldsSet, int bytesToReadPerField) throws Exception{
        String defaultFileField = fieldConfigPlugin.getDefaultFileField(serviceName, moduleId);
       
        Set<String> privateFields = getAsSet(fieldConfigPlugin.getPrivateFileFields(serviceName, storeName, moduleId));
        HashMap<String, String> contentMap = new HashMap<>();
        try{
            StringBuilder defaultFieldBuffer = new StringBuilder();
            ZipEntry dfsZipEntry;
            while(dfsZipInputStream != null &&  ((dfsZipEntry = dfsZipInputStream.getNextEntry()) != null)){
                String zipEntryName = dfsZipEntry.getName();
                if (skipEntry(zipEntryName)) {
                    continue;
                }
                if(!privateFields.contains(zipEntryName)){
                    zipEntryName = defaultFileField;
                }
                if(!sourceFieldsSet.contains(zipEntryName)){
                    continue;
                }
                int bytesToBeRead = bytesToReadPerField;
                
                if(zipEntryName.equals(defaultFileField)){
                    // Subtracts the characters already gathered for the merged default field, so
                    // later entries only fill what is left of the shared budget.
                    bytesToBeRead -= defaultFieldBuffer.length();
                }
                if(bytesToBeRead <= 0){
                    continue;
                }
                
                if(zipEntryName.equals(defaultFileField)){
                    byte[] buffer = new byte[BUFFER_LENGTH];
                    int bytesRead;
                    int totalBytesRead = 0;

                    // Stops at the budget even mid-entry. The unread rest is skipped when
                    // getNextEntry closes the current entry.
                    while (totalBytesRead < bytesToBeRead && (bytesRead = dfsZipInputStream.read(buffer, 0, Math.min(buffer.length, bytesToBeRead - totalBytesRead))) != -1) {
                        defaultFieldBuffer.append(new String(buffer, 0, bytesRead));
                        totalBytesRead += bytesRead;
                    }
                    // Merged text stays in defaultFieldBuffer and is put into the map once, after
                    // the loop.
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                byte[] buffer = new byte[BUFFER_LENGTH];
                
                int bytesRead;
                int totalBytesRead = 0;

                while (totalBytesRead < bytesToBeRead && (bytesRead = dfsZipInputStream.read(buffer, 0, Math.min(buffer.length, bytesToBeRead - totalBytesRead))) != -1) {
                    builder.append(new String(buffer, 0, bytesRead));
                    totalBytesRead += bytesRead;
                }
                // A repeated private entry name overwrites the earlier text rather than appending
                // to it.
                contentMap.put(zipEntryName, builder.toString());
            }

            if(defaultFieldBuffer.length() > 0){
                contentMap.put(defaultFileField, defaultFieldBuffer.toString());       
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while writing copying old files. ", e);
        }
        return contentMap;
    }
    
    /**
     * Extracts source-field text for vectorization, with the same merged default-field budget as
     * the reranker variant. Entry names are remapped first. For file-id services, a non-empty
     * vectorMetaSet keeps only the listed entries and merges them into the default field; with no
     * ids, every entry merges. The budget comes from getBytesToReadFromSourceField for each entry.
     * Exceptions are logged and the partial map is returned.
     */
    public static HashMap<String, String> getFileFieldContentForVectorizer(String serviceName, String storeName, String moduleId, ZipInputStream dfsZipInputStream, 
            FieldConfigPlugin fieldConfigPlugin, HashSet<String> sourceFieldsSet, HashSet<String> vectorMetaSet) throws Exception{
        String defaultFileField = fieldConfigPlugin.getDefaultFileField(serviceName, moduleId);
        HashMap<String, String> contentMap = new HashMap<>();
        try{
            StringBuilder defaultFieldBuffer = new StringBuilder();
            ZipEntry dfsZipEntry;
            while(dfsZipInputStream != null &&  ((dfsZipEntry = dfsZipInputStream.getNextEntry()) != null)){
                String zipEntryName = dfsZipEntry.getName();
                if (skipEntry(zipEntryName)) {
                    continue;
                }
                if(VectorizerUtil.isFileIdService(serviceName)) {
                    if (vectorMetaSet != null && !vectorMetaSet.isEmpty()) {
                        if (!vectorMetaSet.contains(zipEntryName)) {
                            continue;
                        }
                        zipEntryName = defaultFileField;
                    } else {
                        zipEntryName = defaultFileField;
                    }
                } 
                // For service "notebook" the "content" entry, and for service "people" any entry
                // starting with "PEOPLE_FILE_CONTENT", are folded into the default file field like
                // other file entries.
                if (serviceName.equals("notebook") && zipEntryName.equals("content")) {
                    zipEntryName = defaultFileField;
                }
                if (serviceName.equals("people") && zipEntryName.startsWith("PEOPLE_FILE_CONTENT")) {
                    zipEntryName = defaultFileField;
                }
                if(!sourceFieldsSet.contains(zipEntryName)){
                    continue;
                }
                // Computed per entry and may query the chunking table through getChunkerConfig.
                // For the default field it is recomputed each time and then reduced by the
                // characters already gathered.
                int bytesToBeRead = VectorizerUtil.getBytesToReadFromSourceField(serviceName, storeName, moduleId, zipEntryName);
                
                if(zipEntryName.equals(defaultFileField)){
                    bytesToBeRead -= defaultFieldBuffer.length();
                }
                if(bytesToBeRead <= 0){
                    continue;
                }
                
                if(zipEntryName.equals(defaultFileField)){
                    byte[] buffer = new byte[BUFFER_LENGTH];
                    int bytesRead;
                    int totalBytesRead = 0;

                    while (totalBytesRead < bytesToBeRead && (bytesRead = dfsZipInputStream.read(buffer, 0, Math.min(buffer.length, bytesToBeRead - totalBytesRead))) != -1) {
                        defaultFieldBuffer.append(new String(buffer, 0, bytesRead));
                        totalBytesRead += bytesRead;
                    }
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                byte[] buffer = new byte[BUFFER_LENGTH];
                
                int bytesRead;
                int totalBytesRead = 0;

                while (totalBytesRead < bytesToBeRead && (bytesRead = dfsZipInputStream.read(buffer, 0, Math.min(buffer.length, bytesToBeRead - totalBytesRead))) != -1) {
                    builder.append(new String(buffer, 0, bytesRead));
                    totalBytesRead += bytesRead;
                }
                contentMap.put(zipEntryName, builder.toString());
            }

            if(defaultFieldBuffer.length() > 0){
                contentMap.put(defaultFileField, defaultFieldBuffer.toString());       
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while writing copying old files. ", e);
        }
        return contentMap;
    }
    
    /**
     * Rewrites a document's zip blob. New parent vectors, chunk vectors and chunk sources, plus
     * the change's vector file ids, are written first. Then the old blob's entries are copied,
     * except internal entries for refreshed fields. The block id row is added or updated, and the
     * finally block finalizes the stream, deletes a superseded file and stores the new location in
     * valueMap. Any exception inside the try leaves isWriteComplete false, so the new file is
     * abandoned.
     */
    public static void writeContentToDFS(String serviceName, String storeName, String documentId, HashMap valueMap, 
            String blockIdTableName, VectorResponseObject responseObject) throws Exception{
        long startTime = System.currentTimeMillis();
        boolean isEarEnabled = SearchGridUtil.isEAREnabled(serviceName, storeName);
        ZipInputStream dfsZipInputStream = null; 
        ZipOutputStream dfsZipOutputStream = null;
        OutputStream outStream = null;
        FSClient fsReadClient = null;
        FileObject newFileObject = null;
        FileObject oldFileObject = null;
        FSClient fsClient = null;
        String dfsFileName = "search_" + serviceName + "_" + documentId;
        boolean isWriteComplete = false;
        try {
            oldFileObject = DFSFileStoreUtil.getDFSBlockIdFromDB(blockIdTableName, serviceName, storeName, documentId);
            // An existing document keeps its old subdirectory. A new one derives it from valueMap.
            String subDirectory = (oldFileObject != null && oldFileObject.getSubDir() != null) ? oldFileObject.getSubDir() : SearchGridUtil.getSubDir(serviceName, valueMap);
            String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName, subDirectory);
            // The old block id is passed to the write client when one exists, null otherwise.
            fsClient = ZSComponent.getFSClientForWrite(storeName, dfsDirectorySuffix, oldFileObject != null ? oldFileObject.getDfsBlockId() : null, (short) -1);
            boolean isParsedFileNewModel = ZSParserUtil.isParsedFileNewModel(storeName);
            // In the new model the zip goes inside a gzip layer set to no compression and a data
            // stream. In the old model it writes to the raw client stream, and the deflate level
            // is set to the value of STORED, which is 0, so entries are not compressed.
            if(isParsedFileNewModel) {
                outStream = fsClient.write(DFSUtil.getDFSClientWriteParmas(dfsFileName, true, (short) 3, false, true));
                outStream = new GZIPOutputStream(outStream){
                    {
                        // An instance initializer in the anonymous subclass reaches
                        // GZIPOutputStream's protected deflater to set its level before any data
                        // is written.
                        def.setLevel(Deflater.NO_COMPRESSION);
                    }
                };
                outStream = new DataOutputStream(outStream);
            } else {
                outStream = new DataOutputStream(fsClient.write(DFSUtil.getDFSClientWriteParmas(dfsFileName, true, true, true)));
            }
            
            // Encryption wraps the stream chosen above, so zip bytes are encrypted before they
            // reach the gzip or raw layer. isEarEnabled, read earlier, is what is recorded on the
            // new FileObject.
            if (SearchGridUtil.isEAREnabled(serviceName, storeName)) {
                outStream = SearchEARUtil.getEncryptedOutputStream(storeName, outStream);
            }
            dfsZipOutputStream = new ZipOutputStream(outStream);
            if (!isParsedFileNewModel) {
                dfsZipOutputStream.setLevel(ZipOutputStream.STORED);
            }
            // Holds bare vector field names, not entry paths. skipEntry compares them with the
            // last path segment of old internal entries. Example: a new parent vector for "vf"
            // drops old "_zs_vector/vf", "_zs_chunk_vector/3/vf" and "_zs_chunk_src/3/vf" for
            // every chunk id. Internal entries of fields not refreshed are kept.
            Set<String> updatedVectorEntries = new HashSet<>();
            for (ParentVectorFieldResponse parentVectorFieldResponse: responseObject.getParentVectorResponseList()) {
                String vectorEntryName = getParentDocVectorEntryName(parentVectorFieldResponse.getVectorField());
                updatedVectorEntries.add(parentVectorFieldResponse.getVectorField());
                writeContent(vectorEntryName, parentVectorFieldResponse.getVectorContent(), dfsZipOutputStream);
            }
            
            // Each chunk gets a vector entry and a source-text entry, both keyed by chunk id and
            // field name.
            for (String chunkId: responseObject.getChunkIdVsVectorResponseMap().keySet()) {
                ArrayList<ChunkVectorFieldResponse> chunkResponseList = (ArrayList) responseObject.getChunkIdVsVectorResponseMap().get(chunkId);
                for (ChunkVectorFieldResponse chunkVectorFieldResponse: chunkResponseList) {
                    updatedVectorEntries.add(chunkVectorFieldResponse.getVectorField());
                    String vectorEntryName = getChunkDocVectorEntryName(chunkVectorFieldResponse.getVectorField(), chunkId);
                    writeContent(vectorEntryName, chunkVectorFieldResponse.getVectorData(), dfsZipOutputStream);
                    String chunkContentEntryName = getChunkDocSourceEntryName(chunkVectorFieldResponse.getVectorField(), chunkId);
                    writeContent(chunkContentEntryName, chunkVectorFieldResponse.getSourceContent(), dfsZipOutputStream);
                }
            }
            // CHANGE_DATA must hold JSON object text. Otherwise parsing throws here and the new
            // write is abandoned in the finally block.
            JSONObject changeDataJson = new JSONObject(String.valueOf(valueMap.get("CHANGE_DATA")));
            
            if (changeDataJson.has("_zs_vector_file_ids")) {
                updatedVectorEntries.add("_zs_vector_file_ids");
                // Also stored under the "_zs_meta" prefix, where getVectorFileIdsFromCommonDFS
                // reads it back. Adding the bare name to the set drops the old copy of that entry.
                writeContent(getVectorFileIdEntryName(), changeDataJson.get("_zs_vector_file_ids").toString(), dfsZipOutputStream);
            }
            
            newFileObject = new FileObject(fsClient.getBlockId(), isEarEnabled);
            newFileObject.setSubDir(subDirectory);
            if (oldFileObject != null) {
                // When the old and new objects match apart from encryption status, the write
                // client also reads the old file. Otherwise a separate read client is opened on
                // the old block and subdirectory.
                fsReadClient = oldFileObject.equalsIgnoreEncryptionStatus(newFileObject) ? fsClient : DFSUtil.getFSClient(storeName, serviceName, oldFileObject.getDfsBlockId(), oldFileObject.getSubDir());
                dfsZipInputStream = VectorizerUtil.getZipInputStream(serviceName, storeName, documentId, dfsFileName, oldFileObject.getDfsBlockId(), 
                        oldFileObject.isEncrypted(), fsReadClient);
                // Old entries are copied after the new ones. Their names cannot clash, because
                // every internal name just written ends in a field name that is in the skip set,
                // and ZipOutputStream rejects duplicate entry names.
                addOldFileEntries(dfsZipOutputStream, dfsZipInputStream, updatedVectorEntries);
            }
            // The block id row is inserted or updated after the old entries are copied and before
            // the stream is closed.
            if (oldFileObject == null) {
                // Only a document with no old row gets an insert. An existing row is rewritten
                // only when the block changed, so an unchanged block needs no database write.
                DFSFileStoreUtil.addDFSBlockIdToDB(blockIdTableName, serviceName, storeName, subDirectory, documentId, fsClient.getBlockId(), isEarEnabled);
            } else if (!newFileObject.equalsIgnoreEncryptionStatus(oldFileObject)) {
                DFSFileStoreUtil.updateDFSBlockIdToDB(blockIdTableName, serviceName, storeName, documentId, newFileObject.getDfsBlockId(), newFileObject.isEncrypted(), newFileObject.getSubDir());
            }
            // Reached only when every step above succeeded. The finally block uses this flag to
            // choose between closing and abandoning the new file.
            isWriteComplete = true;
        } finally {
            // The cleanup order matters. The input is closed, then finish() writes the zip central
            // directory, then closing outStream flushes the gzip and encryption layers. Only after
            // that is the old file deleted and the new block id put into valueMap. An incomplete
            // write is abandoned instead, and the old file is kept.
            try {
                if (dfsZipInputStream != null) {
                    dfsZipInputStream.close();
                }
                try {
                    if (dfsZipOutputStream != null) {
                        dfsZipOutputStream.flush();
                        dfsZipOutputStream.finish();
                    }
                } catch(Exception e) {
                    LOGGER.log(Level.WARNING, "Exception closing outputStream ", e);
                }
    
                if (!isWriteComplete) {
                    if (fsClient != null) {
                        DFSUtil.abandonFileWrite(dfsFileName, fsClient);
                    }
                } else if (outStream != null) {
                    outStream.close();
                }
                // The old file is deleted only when it differs from the new one apart from
                // encryption status, so a rewrite in place never deletes its own data.
                if (isWriteComplete && oldFileObject != null && newFileObject != null && !oldFileObject.equalsIgnoreEncryptionStatus(newFileObject)) {
                    DFSUtil.deleteOldFile(oldFileObject, storeName, serviceName, dfsFileName);
                }
                if (isWriteComplete && newFileObject != null) {
                    // Hands the new block id, encryption flag and subdirectory back through the
                    // caller's valueMap.
                    valueMap.put("DFS_BLOCK_ID", newFileObject.getDfsBlockId());
                    valueMap.put("IS_ENCRYPTED", newFileObject.isEncrypted());
                    if (newFileObject.getSubDir() != null) {
                        valueMap.put("DFS_SUB_DIR_PATH", newFileObject.getSubDir());
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception closing stream in VectorizerUtil ", e);
                // A failure anywhere in cleanup abandons the new write, whatever the value of
                // isWriteComplete.
                DFSUtil.abandonFileWrite(dfsFileName, fsClient);
            }
        }
        try {
            DFSUtil.closeDFSClient(fsClient);
            DFSUtil.closeDFSClient(fsReadClient);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while closing DFSClient ", exception);
        }
        // Reached only when no exception escaped the try, so a failed write records no timing.
        long timeTaken = System.currentTimeMillis() - startTime;
        LOGGER.log(Level.FINE, "Time taken for writing file fields content to Common DFS for pkId: {0} in storeName: {1} for service: {2} is: {3}", new Object[]{documentId, storeName, serviceName, timeTaken});
        DataCollectionUtil.miVectorizerCommonDFSWriteAvg(serviceName, timeTaken);
    }
    
    /**
     * Each old entry is copied into a fresh ZipEntry with the same name, so only the name and the
     * data carry over. Errors are logged and rethrown unchecked, so an incomplete copy fails the
     * write.
     */
    private static void addOldFileEntries(ZipOutputStream dfsZipOutputStream, ZipInputStream dfsZipInputStream, Set<String> updatedVectorEntries) {
        try {
            ZipEntry dfsZipEntry;
            while (dfsZipInputStream != null && ((dfsZipEntry = dfsZipInputStream.getNextEntry()) != null)) {
                String zipEntryName = dfsZipEntry.getName();
                // Non-internal entries are always copied. Internal ones are dropped only when
                // their field was just rewritten.
                if (skipEntry(zipEntryName, updatedVectorEntries)) {
                    continue;
                }
                // A new ZipEntry takes its compression settings from the output stream, not from
                // the old entry.
                ZipEntry outputZipEntry = new ZipEntry(zipEntryName);
                dfsZipOutputStream.putNextEntry(outputZipEntry);
                byte[] buffer = new byte[BUFFER_LENGTH];
                int c;
                while ((c = dfsZipInputStream.read(buffer, 0, BUFFER_LENGTH)) != -1) {
                    dfsZipOutputStream.write(buffer, 0, c);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while writing copying old files ", e);
            throw new IllegalStateException("Exception while copying old file entries", e);
        }
    }
    
    /**
     * Returns true only for internal entries whose last path segment names a refreshed field.
     * Example: "_zs_meta/_zs_vector_file_ids" yields "_zs_vector_file_ids", which is skipped when
     * the change carried new file ids.
     */
    private static boolean skipEntry(String zipEntryName, Set<String> updatedVectorEntries) {
        if (skipEntry(zipEntryName)) {
            return updatedVectorEntries.contains(zipEntryName.substring(zipEntryName.lastIndexOf("/") + 1));
        }
        return false;
    }
    
    /**
     * Builds the same gzip and optional encryption layering as the new-model path of
     * writeContentToDFS. The outStream parameter is reassigned locally, so the caller's reference
     * is not updated. The stream must be finished and closed through the returned zip stream.
     */
    public static ZipOutputStream getOutputStream(String serviceName, String storeName, String documentId, FSClient dfsClient,
            OutputStream outStream) throws Exception {
        String dfsFileName = "search_" + serviceName+"_"+documentId;
        outStream = dfsClient.write(DFSUtil.getDFSClientWriteParmas(dfsFileName, true, true, true));
        outStream = new GZIPOutputStream(outStream){
            {
                def.setLevel(Deflater.NO_COMPRESSION);
            }
        };
        if (SearchGridUtil.isEAREnabled(serviceName, storeName)) {
            outStream = SearchEARUtil.getEncryptedOutputStream(storeName, outStream);
        }
        ZipOutputStream dfsZipOutputStream = new ZipOutputStream(outStream);
        return dfsZipOutputStream;
    }
    
    /**
     * Opens a new entry and writes the text with the platform default charset. The entry is left
     * open; the next putNextEntry or finish closes it. A null content throws after the entry is
     * already opened.
     */
    public static void writeContent(String entryName, String content, ZipOutputStream dfsZipOutputStream) throws Exception{  
        ZipEntry zipEntry = new ZipEntry(entryName);
        dfsZipOutputStream.putNextEntry(zipEntry);
        try {
            dfsZipOutputStream.write(content.getBytes());
        } finally {
            dfsZipOutputStream.flush();
        }
    }
    
    /**
     * A null array gives an empty set, so the reranker treats every file entry as public.
     */
    private static Set<String> getAsSet(JSONArray jsonArray){
        Set<String> set = new HashSet<>();
        if(jsonArray != null){
            for(int i=0;i<jsonArray.length();i++){
                set.add(jsonArray.getString(i));
            }
        }
        return set;
    }
    
    /**
     * Matches the four internal prefixes. Because "_zs_vector" is a plain prefix, any entry name
     * starting with it counts as internal, not only "_zs_vector/".
     */
    private static boolean skipEntry(String entryName) {
        return (entryName.startsWith("_zs_vector")
            || entryName.startsWith("_zs_chunk_vector")
            || entryName.startsWith("_zs_chunk_src")
            || entryName.startsWith("_zs_meta"));
    }
    
    /**
     * Example: field "vf" gives "_zs_vector/vf".
     */
    private static String getParentDocVectorEntryName(Object fieldName){
        return "_zs_vector/" + fieldName;
    }

    /**
     * Example: field "vf" and chunk id "3" give "_zs_chunk_vector/3/vf".
     */
    private static String getChunkDocVectorEntryName(String fieldName, String chunkId) {
        return "_zs_chunk_vector/" + chunkId + "/" + fieldName;
    }
    
    private static String getChunkDocSourceEntryName(String fieldName, String chunkId) {
        return "_zs_chunk_src/" + chunkId + "/" + fieldName;
    }

    /**
     * A null file-field set gives false. A null sourceFieldsSet is not handled and throws.
     */
    public static boolean isFileFieldPresentInSourceFields(Set fileFieldsSet, Set sourceFieldsSet) {
        if(fileFieldsSet == null) {
            return false;
        }
        for(Object sourceField : sourceFieldsSet){
            if(fileFieldsSet.contains(sourceField)) {
                return true;
            } 
        }
        return false;
    }

    /**
     * True when any source field appears as a key of the change data.
     */
    public static boolean isVectorFieldInChangeData (JSONObject receivedChangeData, HashSet<String> vectorSourceFieldsMap) {
        for(String vectorField : vectorSourceFieldsMap) {
            if(receivedChangeData.has(vectorField)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Embeds the query text and passes the returned vector array to SearchGridUtil, which formats
     * it as a string.
     */
    public static String getVectorFloatStr(String serviceName, String storeName, String moduleId, String vectorFieldNames[], 
            String vectorQueryStr) throws Exception {
        return SearchGridUtil.getVectorDataStr(getVectorJSONArray(
            serviceName, storeName, moduleId, vectorFieldNames, vectorQueryStr));
    }
    
    /**
     * Embeds a query string. Every field must have a config, and the first one missing throws. The
     * request uses only the first field's name, but the model, instruction, dimension and chunker
     * map come from the last field's config. The model may be replaced per store. The document id
     * "0" gives the response key "0~~<first field>". An empty field array fails when the first
     * element is read.
     */
    public static JSONArray getVectorJSONArray(String serviceName, String storeName, String moduleId, String vectorFieldNames[], 
            String vectorQueryStr) throws Exception {
        String documentId =  "0";
        VectorizerConfig vectorizerConfig = null;
        for (String vectorFieldName: vectorFieldNames) {
            vectorizerConfig = VectorizerUtil.getVectorizerConfig(serviceName, moduleId, vectorFieldName);
            if (vectorizerConfig == null) {
                throw new Exception("The given vector field " + vectorFieldName + " is not a valid");
            }
        }
        JSONArray paramArr =  new JSONArray();
        vectorQueryStr = VectorizerAPI.getTruncatedContent(vectorQueryStr);
        paramArr.put(VectorizerAPI.generateVectorizerAPIParams(documentId, vectorFieldNames[0], vectorQueryStr));
        
        
        String modelName = VectorizerUtil.getCustomOrDefaultModelByStoreName(serviceName, storeName, vectorizerConfig.getModelName(), false);
        // Rebuilds the config with the chosen model name instead of changing it on the instance
        // the maps hold.
        vectorizerConfig = new VectorizerConfig(modelName, vectorizerConfig.getInstruction(), vectorizerConfig.getDimension(), vectorizerConfig.getChunkerMap());
            
        JSONObject vectorResponseObj = VectorizerAPI.getResponseAsJSON(serviceName, vectorizerConfig, paramArr);
        return vectorResponseObj.getJSONArray(documentId + "~~" + vectorFieldNames[0]);

    }

    /**
     * The conf value is split on commas without trimming. With "a,b", store "b" matches, but with
     * "a, b" the entry is " b" and does not match. A listed store gets the "-custom-model-name"
     * conf value, falling back to the given model. isIndexing only changes the log text.
     */
    public static String getCustomOrDefaultModelByStoreName(String serviceName, String storeName, String modelName, boolean isIndexing) {        
        List<String> specificModelEnabledStoreNames = List.of(SearchGridUtil.getConfValue("vector-" + serviceName + "-custom-model-enabled-store-names", "0").split(","));
        String mode = isIndexing ? "indexing" : "searching";
        if (specificModelEnabledStoreNames.contains(storeName)) {
            modelName = SearchGridUtil.getConfValue("vector-" + serviceName + "-custom-model-name", modelName); 
            LOGGER.log(Level.INFO, "StoreName {0} is enabled for the custom vectorizer model {1} in service {2} during {3}", new Object[]{storeName, modelName, serviceName, mode});
        }
        return modelName;
    }
    
    /**
     * Returns null unless the config has chunker entries. A ChunkingEnabledAccounts row matching
     * store and module comes first, and its CHUNKER_TYPE picks the chunker. Otherwise the global
     * or per-service "chunking-enabled-to-all" flag applies, with the type from
     * "<service>-chunker-type", defaulting to "0". A null result sends callers to the fixed
     * content threshold.
     */
    public static ChunkerConfig getChunkerConfig(String serviceName, String storeName, String moduleId, VectorizerConfig vectorizerConfig) throws Exception{
        if(vectorizerConfig!=null && !vectorizerConfig.getChunkerMap().isEmpty() ){
            if(MetaDataUtil.getTableDefinitionByName("ChunkingEnabledAccounts") != null) {
                Persistence persistence = (Persistence) BeanUtil.lookup("CachedChunkingEnabledAccountsPersistence", "searchdb");    
                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ChunkingEnabledAccounts"));
                selectQuery.addSelectColumn(new Column("ChunkingEnabledAccounts", "*"));
                selectQuery.setCriteria(new Criteria(new Column("ChunkingEnabledAccounts", "SERVICE_NAME"), serviceName, 0));
                DataObject dataObject = persistence.get(selectQuery);
                if(!dataObject.isEmpty()){
                    Iterator rowsIterator = dataObject.getRows("ChunkingEnabledAccounts");
                    while(rowsIterator.hasNext()){
                        Row row = (Row) rowsIterator.next();
                        if(String.valueOf(row.get("STORE_NAME")).equals(storeName) &&
                                String.valueOf(row.get("MODULE_ID")).equals(moduleId)) {
                            int chunkerType = Integer.parseInt(""+row.get("CHUNKER_TYPE"));
                            ChunkerConfig chunkerConfig = vectorizerConfig.getChunkerConfig(ChunkerType.getChunkerEnum(chunkerType));
                            if (chunkerType == ChunkerType.SEMANTIC.chunkerType || chunkerType == ChunkerType.SEMANTIC_FOLLOWED_BY_FIXED.chunkerType) {
                                int llmType = Integer.parseInt(""+row.get("LLM_TYPE"));
                                LOGGER.log(Level.FINE, "Chunker config : ", chunkerConfig.toString());
                                // Semantic types get a clone with the row's LLM type applied, so
                                // the config the map holds is not changed.
                                return chunkerConfig.clone().setLLMType(llmType);
                            }
                            LOGGER.log(Level.FINE, "Chunker config : ", chunkerConfig.toString());
                            return chunkerConfig;
                        }
                    }
                }
            }
            boolean isChunkingEnabled = (Boolean.parseBoolean(SearchGridUtil.getConfValue("chunking-enabled-to-all","false")) ) || 
                    (Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-chunking-enabled-to-all","false")));
            if(isChunkingEnabled) {
                int chunkerTypeForService = Integer.parseInt(SearchGridUtil.getConfValue(serviceName+"-chunker-type", "0"));
                ChunkerConfig chunkerConfig = vectorizerConfig.getChunkerConfig(ChunkerType.getChunkerEnum(chunkerTypeForService));
                LOGGER.log(Level.FINE, "Chunker config : ", chunkerConfig.toString());
                return chunkerConfig;
            }
        
        }
        return null; //Not chunking the content
    }
    
    public static boolean isChunkingEnabled(String serviceName, String storeName){
        return isChunkingEnabled(serviceName,storeName,null);
    }
    
    /**
     * Checks in order: the service must be in the configured chunking set (skipped when that set
     * is null), then the global flag, then the per-service flag, then the table must exist. Last,
     * some row for the service must match the store. A null or empty moduleId accepts a row of any
     * module; otherwise MODULE_ID must match too. An exception is logged and gives false.
     */
    public static boolean isChunkingEnabled(String serviceName, String storeName, String moduleId){
        
        // Only services configured for chunking are supported.
        if(chunkingEnabledServices!=null && !chunkingEnabledServices.contains(serviceName) ){
            return false;
        }
        try{
            boolean isChunkingEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("chunking-enabled-to-all","false"));
            if(isChunkingEnabled){
                return true;
            }
            boolean isChunkingEnabledService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-chunking-enabled-to-all","false"));
            if(isChunkingEnabledService){
                return true;
            }

            if(MetaDataUtil.getTableDefinitionByName("ChunkingEnabledAccounts") == null){
                return false;
            }
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedChunkingEnabledAccountsPersistence", "searchdb");    
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ChunkingEnabledAccounts"));
            selectQuery.addSelectColumn(new Column("ChunkingEnabledAccounts", "*"));
            selectQuery.setCriteria(new Criteria(new Column("ChunkingEnabledAccounts", "SERVICE_NAME"), serviceName, 0));
            DataObject dataObject = persistence.get(selectQuery);

            if(!dataObject.isEmpty()){
                Iterator rowsIterator = dataObject.getRows("ChunkingEnabledAccounts");
                while(rowsIterator.hasNext()){
                    Row row = (Row) rowsIterator.next();
                    if(String.valueOf(row.get("STORE_NAME")).equals(storeName)) {
                        if(moduleId==null||moduleId.isEmpty()){
                            return true;
                        }
                        if(String.valueOf(row.get("MODULE_ID")).equals(moduleId)) {
                            return true;
                        }
                    }
                }

            }
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception which validating chunking enabled storeName/service ", ex);
            return false;
        }
        return false;
    }
    
    /**
     * Tries the "deltaService_moduleId" key, then the bare service key, and throws when neither is
     * configured.
     */
    public static Integer getDefaultRetentionPolicyId(String deltaService, String moduleId) throws Exception{
        if(serviceModuleVsDefaultRetentionPolicyID.containsKey(deltaService+"_"+moduleId)){
            return serviceModuleVsDefaultRetentionPolicyID.get(deltaService+"_"+moduleId);
        } else if (serviceModuleVsDefaultRetentionPolicyID.containsKey(deltaService)) {
            return serviceModuleVsDefaultRetentionPolicyID.get(deltaService);
        } else {
            throw new Exception("Default Retention Policy ID not configured for Delta Service: "+deltaService);
        }
    }
    
    /**
     * Falls back to the service-level entry, which may itself be null when neither key exists.
     */
    public static String getTimeFieldName(String serviceName, String moduleId){
        if(serviceModuleVsTimeFieldMap.containsKey(serviceName+"_"+moduleId)){
            return serviceModuleVsTimeFieldMap.get(serviceName+"_"+moduleId);
        }
        return serviceModuleVsTimeFieldMap.get(serviceName);
    }
    
    /**
     * Starts with "_zs_meta", so skipEntry treats it as internal and it is never merged into field
     * content.
     */
    private static String getVectorFileIdEntryName() {
        return "_zs_meta/_zs_vector_file_ids";
    }
    
    /**
     * Returns a message naming the current chunker when a row exists for the store and module,
     * otherwise null. A null result means chunking can be enabled without first disabling it.
     */
    public static String  getTypeOfChunkerIfEnabled(String serviceName, String storeName, String moduleId ) throws Exception{
        String typeOfChunker = null;
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedChunkingEnabledAccountsPersistence", "searchdb");    
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ChunkingEnabledAccounts"));
        selectQuery.addSelectColumn(new Column("ChunkingEnabledAccounts", "*"));
        selectQuery.setCriteria(new Criteria(new Column("ChunkingEnabledAccounts", "SERVICE_NAME"), serviceName, 0));
        DataObject dataObject = persistence.get(selectQuery);
        if(!dataObject.isEmpty()){
            Iterator rowsIterator = dataObject.getRows("ChunkingEnabledAccounts");
            while(rowsIterator.hasNext()){
                Row row = (Row) rowsIterator.next();
                if(String.valueOf(row.get("STORE_NAME")).equals(storeName) &&
                        String.valueOf(row.get("MODULE_ID")).equals(moduleId)) {
                    int chunkerType = (Integer) row.get("CHUNKER_TYPE");
                    String  chunkerName = String.valueOf(ChunkerType.getChunkerEnum(chunkerType));
                    typeOfChunker = chunkerName + " chunking is already enabled for this storeName and moduleId. If need to modify the chunkerType / LLMType disable and enable chunking.";
                    return typeOfChunker;
                }
            }
        }
        
        return typeOfChunker;
    }

    /**
     * Wraps the inserting overload and turns its outcome into user-facing status text. The audit
     * properties are filled only when the insert returns without an exception.
     */
    public static String enableChunkingForStoreName(String serviceName, String storeName, long moduleId,int chunkerType, int llmType, HashMap<String,String> auditProp){  
        if(!VectorizerUtil.chunkingEnabledServices.contains(serviceName)){
            return "Chunking shouldn't be enabled for chunking disabled services";
        } 
        try{
            VectorizerUtil.enableChunkingForStoreName(serviceName,storeName,moduleId,chunkerType,llmType);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("moduleId", String.valueOf(moduleId));
            auditProp.put("chunkerType", String.valueOf(chunkerType));
            auditProp.put("LLMType", String.valueOf(llmType));
            auditProp.put("tableName", "ChunkingEnabledAccounts");
            return "Successfully enabled Chunking for the given storeName";
           
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while enabling Chunking for {0}, store name : {1}, {2}", new Object[]{serviceName, storeName, ex});
            return "Exception in enabling chunking for the given storeName";
        }
    }
    
    /**
     * Returns false for services outside the configured chunking set. The insert ignores a
     * duplicate primary key, so an existing row keeps its old chunker and LLM types. That is why
     * getTypeOfChunkerIfEnabled asks for a disable before re-enabling.
     */
    public static boolean enableChunkingForStoreName(String serviceName, String storeName, long moduleId, int chunkerType, int llmType) throws Exception{
        if(!VectorizerUtil.chunkingEnabledServices.contains(serviceName)){
            return false;
        } 
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedChunkingEnabledAccountsPersistence", "searchdb");
        InsertQueryImpl insertQuery = new InsertQueryImpl("ChunkingEnabledAccounts", 1,InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
        Row rw = new Row("ChunkingEnabledAccounts");
        rw.set("SERVICE_NAME", serviceName);
        rw.set("STORE_NAME", storeName);
        rw.set("MODULE_ID", moduleId);
        rw.set("CHUNKER_TYPE", chunkerType);
        rw.set("LLM_TYPE", llmType);
        rw.set("ADDED_TIME", System.currentTimeMillis());

        insertQuery.addRow(rw);
        persistence.add(insertQuery);
        return true;
    }   
    
    
    /**
     * Deletes the row matching service, store and module id, the module id passed as a Long.
     * Unlike the enable path it does not check the chunking service set, and it reports success
     * whether or not a row was deleted.
     */
    public static String disableChunkingForStoreName(String serviceName, String storeName, long moduleId, HashMap<String,String> auditProp){ 
        try{
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedChunkingEnabledAccountsPersistence", "searchdb");

            DeleteQueryImpl deleteQuery = new DeleteQueryImpl("ChunkingEnabledAccounts");
            Criteria criteria = new Criteria(Column.getColumn("ChunkingEnabledAccounts","SERVICE_NAME"),serviceName,0);
            criteria = criteria.and(Column.getColumn("ChunkingEnabledAccounts","STORE_NAME"),storeName,0);
            criteria = criteria.and(Column.getColumn("ChunkingEnabledAccounts","MODULE_ID"),Long.valueOf(moduleId),0);
            deleteQuery.setCriteria(criteria);
            persistence.delete(deleteQuery);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("moduleId", String.valueOf(moduleId));
            auditProp.put("tableName", "ChunkingEnabledAccounts");
            return "Successfully disabled Chunking for the given storeName";
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while disabling Chunking {0} for storeName: {1}, {2} ", new Object[]{serviceName, storeName, ex}); 
            return "Exception in disabling Chunking for the given storeName";
        }
    }
    
    
    /**
     * Requires the index config to mark the service as vector-involved and the common index check
     * to be false.
     */
    public static boolean isVectorInvolvedService(String serviceName) throws Exception{
        return IndexConfigManager.isVectorInvolvedService(serviceName) && !SearchGridUtil.isCommonIndexCheck(serviceName);
    }

    /**
     * Takes the text after the first '_', up to "$$" when present. Example: "doc_123$$4" gives
     * "123" and "doc_123" gives "123". With no '_', indexOf gives -1, so the text starts at
     * position 0.
     */
    public static String getPkId(String docId){
        if(docId.contains("$$")) {
            return docId.substring(docId.indexOf('_') + 1, docId.indexOf("$$"));
        } else{
            return docId.substring(docId.indexOf('_') + 1);
        }
    }

    /**
     * Returns the configured set instance itself, or a new empty set when the service is not
     * listed.
     */
    public static HashSet<String> getVectorModules(String serviceName) throws Exception {
        if (serviceVsVectorInvolvedModules != null && serviceVsVectorInvolvedModules.containsKey(serviceName)) {
            return serviceVsVectorInvolvedModules.get(serviceName);
        }
        return new HashSet<>();
    }

    /**
     * A null or empty configured set gives false for every service.
     */
    public static boolean isChunkingEnabledService(String serviceName) {
        if (chunkingEnabledServices != null && !chunkingEnabledServices.isEmpty()) {
            return chunkingEnabledServices.contains(serviceName);
        }
        return false;
    }

    /**
     * An existing store not yet enabled under migration type 2 is scheduled, and 1 is returned. If
     * an upgrade is already scheduled and its row shows a full reindex started, SearchException
     * 20005 is thrown first. A new or already-enabled store instead gets its store details
     * recorded with the current time, is enabled for types 2 and 3, and 2 is returned.
     */
    public static int enableVectorInParentService(String serviceName, String storeName) throws Exception {
        boolean isLucene9Enabled = LuceneMigrationUtil.isLucene9EnabledStoreName(2, serviceName, storeName);

        boolean isStoreNameExists = SearchGridUtil.isStoreNameExistsForService(storeName, serviceName);

        if (isStoreNameExists && !isLucene9Enabled) {
            boolean isScheduled = LuceneMigrationUtil.isLuceneUpgradeScheduled(serviceName, storeName, 2);
            if (isScheduled) {
                JSONObject scheduledRow = LuceneMigrationUtil.getLucene9TableRow(serviceName, storeName, "LuceneUpgradeScheduledAccounts");
                if (scheduledRow.optBoolean("IS_FULL_REINDEX_STARTED", false)) {
                    throw new SearchException(20005,
                            "Vectorization is not enabled for " + serviceName + " as full reindex is already started");
                }
            }
            return scheduleVectorization(serviceName, storeName);
        } else {
            SearchGridUtil.addStoreNameDetails(storeName, serviceName, System.currentTimeMillis());

            LuceneMigrationUtil.enableVectorizationForStoreName(serviceName, storeName, 2);
            LuceneMigrationUtil.enableVectorizationForStoreName(serviceName, storeName, 3);
            return 2;
        }
    }

    /**
     * Adds a schedule entry through the management bean. A failure whose message contains "Max
     * number of accounts reached" becomes SearchException 20004, and any other exception is
     * rethrown unchanged. Returns 1 on success.
     */
    public static int scheduleVectorization(String serviceName, String storeName) throws Exception {
        try {
            Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
            lucene9MgmtBean.addLuceneUpgradeScheduleEntry(serviceName, storeName, true, false);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null && msg.contains("Max number of accounts reached")) {
                LOGGER.log(Level.SEVERE, "Max number of accounts reached for vectorization schedule for service: {0}, index: {1}",
                        new Object[]{serviceName, storeName});
                throw new SearchException(20004,
                        "Max number of accounts reached for vectorization schedule. Please try again later.");
            }
            throw e;
        }
        return 1;
    }

    /**
     * Does nothing for services outside the chunking set. Each module id is parsed as an int and
     * gets a fixed-length chunker with LLM type 0. A non-numeric id throws partway, and rows
     * inserted before it stay.
     */
    public static void enableChunking(String serviceName, String storeName, HashSet<String> modulesList) throws Exception {
        if(!VectorizerUtil.isChunkingEnabledService(serviceName)) {
        return;
        }
        for(String module : modulesList){
            VectorizerUtil.enableChunkingForStoreName(serviceName, storeName, Integer.parseInt(module), ChunkerType.FIXED_LENGTH.chunkerType, 0);
        }
        LOGGER.log(Level.INFO, "Chunking enabled for service: {0}, index: {1} for modules: {2}", new Object[]{serviceName, storeName, modulesList});
    }


    public static long getVectorEnabledInParentAccountsCount(String serviceName) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");

        return lucene9MgmtBean.vectorInParentServiceEnabledAccountsCount(serviceName);
    }

    public static long getVectorScheduledForReindexAccountsCount(String serviceName) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");

        return lucene9MgmtBean.vectorReindexScheduledAccountsCount(serviceName);
    }

    /**
     * Negative counts from the bean are raised to 0 before summing. Example: -1 enabled and 5
     * scheduled give 0, 5 and a total of 5.
     */
    public static JSONObject getTotalAccountsEnabledForVectorInParent(String serviceName) throws Exception {
        long enabledAccounts = VectorizerUtil.getVectorEnabledInParentAccountsCount(serviceName);
        long scheduledAccounts = VectorizerUtil.getVectorScheduledForReindexAccountsCount(serviceName);

        JSONObject result = new JSONObject();

        if (enabledAccounts < 0)
            enabledAccounts = 0;
        if (scheduledAccounts < 0)
            scheduledAccounts = 0;

        result.put("enabledAccounts", enabledAccounts);
        result.put("scheduledAccounts", scheduledAccounts);
        result.put("totalAccounts", enabledAccounts + scheduledAccounts);

        return result;
    }
}
