package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.chunker.ChunkerConfig;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorDataCollectionUtil;
import com.adventnet.zoho.search.vector.VectorLogTypeObject;
import com.adventnet.zoho.search.vector.VectorizerAPI;
import com.adventnet.zoho.search.vector.VectorizerConfig;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

//This class has all necessary methods that needs to be used for vectorization
public interface VectorInterface {

    Logger LOGGER = Logger.getLogger(VectorInterface.class.getName());

    //helper method to handle pre processing of vectorization
    /**
     * modelVsParamsMap  is a Map of Vectorizer Model to its respective Set of Params.
     * Each Vectorizer Model we have request number of params(content) will be sent to Vectorizer Model
     */
    default boolean handleVectorization(String serviceName, HashMap valueMap, CrawlStatus crawlStatus, HashMap<VectorizerConfig, HashMap<String, VectorizerParamObject>> modelVsParamsMap, VectorLogTypeObject vectorLogTypeObject) throws Exception {
        //Get storeName from the change map
        String storeName = String.valueOf(valueMap.get((IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey))));
        // A missing CHANGE_TYPE becomes the string "null", and parsing it throws. This happens
        // outside the try below, so the exception goes to the caller instead of to the failed
        // rows.
        int changeType = Integer.parseInt("" + valueMap.get("CHANGE_TYPE"));

        // Change types that do not involve vectorization return true without adding anything to
        // modelVsParamsMap.
        if(VectorizerUtil.isVectorizationInvolvedChangeType(changeType)) {
            String moduleId = "" + valueMap.get("MODULE_ID");

            FieldConfigPlugin fieldConfigPlugin = FieldUtil.getFieldConfigPlugin(serviceName);
            //Get vectorField Change data
            JSONObject changeDataJson = new JSONObject(String.valueOf(valueMap.get("CHANGE_DATA")));

            String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
            // A document with no unique id gets the string "null" as its documentId.
            String documentId = "" + valueMap.get(uniqueLuceneId);

            //if the change has source fields of any vectorFields, only then pick the cgUID of the fileFields from the change data
            HashSet<String> sourceFieldsSet = getSourceFieldsSet(serviceName, storeName, moduleId);
            //Get file field List for the module
            Set fileFieldsSet = fieldConfigPlugin.getFileFieldList(serviceName, storeName, moduleId);
            // These lookups run outside the try, so a failure here propagates instead of being
            // recorded as a failed row.
            boolean isFileFieldInSourceFields = VectorizerUtil.isFileFieldPresentInSourceFields(fileFieldsSet, sourceFieldsSet);

            // Any exception thrown inside this block is logged, recorded as a failed row with code
            // 106, and makes the method return false.
            try {
                //If the change has source fields of vector fields, then we have to vectorize. vector fields are eighter not present or will be updated by new value
                if (VectorizerUtil.isVectorizationInvolvedChange(changeDataJson, sourceFieldsSet, isFileFieldInSourceFields) && !crawlStatus.isFailedPk(documentId)) {

                    long fileFieldContentReadStart = System.currentTimeMillis();

                    //get fileField cgUIDSet only for VectorFileId services
                    HashSet<String> vectorFileIdsSet = null;
                    // vectorFileIdsSet stays null for services that are not file-id services, and
                    // is passed to getFileFieldsContent as null.
                    if(VectorizerUtil.isFileIdService(serviceName)) {
                        vectorFileIdsSet = getVectorFileIdSet(changeDataJson, changeType, serviceName, storeName, documentId);
                    }

                    //To hold fileField as key and its content as value
                    HashMap<String, String> fileFieldsContentMap = null;
                    // The content map stays null when no file field is a source field;
                    // getVectorizationContent accepts a null map and skips file content.
                    if (isFileFieldInSourceFields) {
                        fileFieldsContentMap = getFileFieldsContent(serviceName, storeName, moduleId, documentId, fieldConfigPlugin, sourceFieldsSet, vectorFileIdsSet);
                    }

                    vectorLogTypeObject.collectFileFieldContentReadTime(fileFieldContentReadStart, System.currentTimeMillis());

                    // The pre-processing timer starts once. The time collected inside the loop is
                    // measured from this single start, so each collection covers all fields
                    // handled so far.
                    long vectorPreProcessingStart = System.currentTimeMillis();

                    //Get vectorFields which has vectorization configured from the col config
                    HashMap<String, VectorizerConfig> vectorizationEnabledFieldsConfig = getVectorizationEnabledFieldsConfig(serviceName, storeName, moduleId, valueMap);
                    //Iterate all the vectorization enabled fields for specific model
                    for (String vectorFieldName : vectorizationEnabledFieldsConfig.keySet()) {
                        VectorizerConfig vectorizerConfig = vectorizationEnabledFieldsConfig.get(vectorFieldName);
                        // Max-dimension fields are skipped unless the flag is on. The key is the
                        // service name joined with no separator, e.g. service "svc" reads
                        // "svcenable-max-dimension-vectors".
                        if (vectorizerConfig.getDimension().equals(SearchGridConstants.VECTOR_MAX_DIMENSION) && !Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "enable-max-dimension-vectors", "false"))) {
                            continue;
                        }
                        String vectorizationContent;
                        // A value for the vector field that comes with the change is used as-is;
                        // otherwise the content is built from the field's source fields.
                        if (!changeDataJson.has(vectorFieldName)) {
                            //generate vectorization source content for vectorFields if vectorFieldName is not present in change data
                            try {
                                vectorizationContent = getVectorizationContent(serviceName, storeName, moduleId, vectorFieldName, fileFieldsSet, valueMap, changeDataJson, fileFieldsContentMap, changeType);
                            } catch (Exception e) {
                                //Even after updating partial data, the source fields of vectorField are not completed which is not valid for vectorization
                                IndexUtil.addToFailedRows(valueMap, "Required fields not available in change", serviceName, new Exception("Invalid change for vectorization"), 103, storeName, 7);
                                // An incomplete partial change is recorded as a failed row with
                                // code 103 and returns true, not false. Fields later in the loop
                                // are not processed, and params already added for earlier fields
                                // stay in modelVsParamsMap.
                                return true;
                            }
                        } else {
                            //get vectorField content from the change
                            vectorizationContent = "" + changeDataJson.get(vectorFieldName);
                        }
                        vectorLogTypeObject.collectVectorPreProcessingTime(vectorPreProcessingStart, System.currentTimeMillis());
                        // Empty content adds no params, so the field is not vectorized.
                        if (vectorizationContent.length() > 0) {
                            vectorizationContent = getFinalContent(vectorizationContent);
                            //push docId, fieldName and content in the vectorParams set for Vectorizer API
                            HashMap<String, VectorizerParamObject> paramsMap = modelVsParamsMap.computeIfAbsent(vectorizerConfig, k -> new HashMap<>());
                            ChunkerConfig chunkerConfig = VectorizerUtil.getChunkerConfig(serviceName, storeName, moduleId, vectorizerConfig);
                            VectorizerAPI.generateVectorizerParams(serviceName, storeName, moduleId, documentId, vectorFieldName, vectorizationContent.toString().trim(), chunkerConfig, paramsMap, vectorLogTypeObject);
                        }
                    }
                }
            } catch (Exception ex) {
                String expMsg = "Exception while vectorizing document for for storeName: " + storeName + "and service: " + serviceName + " and documentId: " + documentId + " expMsg: " + ex.getMessage();
                LOGGER.log(Level.SEVERE, expMsg, ex);
                if(Boolean.parseBoolean("" + valueMap.getOrDefault("FAIL_PROCESSED", false))) {
                    valueMap.put("FAIL_PROCESSED", false);
                }
                //Error handling is done immediately when error occurred
                IndexUtil.addToFailedRows(valueMap, expMsg, serviceName, ex, 106, storeName, 7);
                return false;
            }
        }

        return true;
    }

    /**
     * Hook for implementers to reshape the assembled content. It is called only for non-empty
     * content, and the default returns it unchanged.
     */
    default String getFinalContent(String vectorizationContent) {
        return vectorizationContent;
    }

    //method to get partial or full vectorContent based on change(ADD, UPDATE, UPDATE_ENRICHED and FULLSCAN)
    default String getVectorizationContent(String serviceName, String storeName, String moduleId, String vectorFieldName,
                                           Set fileFieldsSet, HashMap valueMap, JSONObject changeDataJson,
                                           HashMap fileFieldsContentMap, int changeType) throws Exception {

        // The order of this list sets the order in which field content appears in the result.
        List<String> sourceFieldsList = getSourceFieldListForVectorField(serviceName, storeName, moduleId, vectorFieldName);

        //Validation for partial change
        if(changeType == 2) {
            //get mandate vector fields for document ingestion such as parentId and isPublic
            List<String> mandateVectorFields = VectorizerUtil.getMandateVectorFields(serviceName, moduleId, sourceFieldsList);

            //Validate partial change for vectorization
            if(!VectorizerUtil.isValidPartialChangeForVectorization(changeDataJson, mandateVectorFields, fileFieldsSet)) {
                // The caller catches this, records the change as failed with code 103, and stops
                // handling the document.
                throw new Exception("Required fields not available in change for vectorization");
            }
        }

        // Layout of the result: meta values separated by spaces, a newline, then file contents.
        // For example, with source fields [title, file, desc], title "A", desc "B" and file
        // content "X", the result is "A B \nX ".
        StringBuilder fileFieldContent = new StringBuilder();
        StringBuilder metaFieldContent = new StringBuilder();
        //Get the source Fields of the vector Field
        //Iterate all Source fields and check if file field is present
        for (String field : sourceFieldsList) {
            // A source field that is a file field is never read from the change data, even if it
            // is present there. A file field missing from the content map is skipped.
            if (fileFieldsSet != null && fileFieldsSet.contains(field)) {
                //fileFields content and their contents are appended to fileField StringBuilder
                if (fileFieldsContentMap != null && fileFieldsContentMap.containsKey(field)) {
                    fileFieldContent.append(fileFieldsContentMap.get(field)).append(" ");
                }
            } else {
                //meta field content is obtained from change
                if (changeDataJson.has(field)) {
                    metaFieldContent.append(changeDataJson.get(field)).append(" ");
                }
            }
        }
        StringBuilder vectorizationContent = new StringBuilder();
        // The newline is added only when meta content exists. If nothing matched, the result is
        // empty and the caller skips the field.
        if (metaFieldContent.length() > 0) {
            vectorizationContent.append(metaFieldContent).append("\n");
        }
        vectorizationContent.append(fileFieldContent);
        return vectorizationContent.toString();
    }

    //helper method to handle post processing of vectorization
    default void handlePostProcessing(String serviceName, String storeName, CrawlStatus crawlStatus, HashMap<VectorizerConfig, HashMap<String, VectorizerParamObject>> modelVsParamsMap, VectorLogTypeObject vectorLogTypeObject) throws Exception {
        // Responses from every model and batch are collected here, keyed by document id.
        HashMap<String, VectorResponseObject> vectorResponseList = new HashMap<>();
        //call vectorizer API to get the vectorized content
        // To hold response of vectorizer API, docId as key and vectorized data as value which is used to write the vector content in DFS
        for (VectorizerConfig vectorizerConfig : modelVsParamsMap.keySet()) {
            //get params set
            Collection<VectorizerParamObject> paramsSet = modelVsParamsMap.get(vectorizerConfig).values();
            // The inner loop shares this iterator, so each pass of the while loop takes the next
            // batch.
            Iterator<VectorizerParamObject> iterator = paramsSet.iterator();
            //iterate all vectorParams for specific Vectorizer Model
            while (iterator.hasNext()) {
                JSONArray paramArr = new JSONArray();
                HashMap<String, HashMap<String, String>> chunkDocVsVectorSourceContentMap = new HashMap<>();
                String modelName = VectorizerUtil.getCustomOrDefaultModelByStoreName(serviceName, storeName, vectorizerConfig.getModelName(), true);
                vectorizerConfig = new VectorizerConfig(modelName, vectorizerConfig.getInstruction(), vectorizerConfig.getDimension(), vectorizerConfig.getChunkerMap());
                // The batch size comes from "<model>-vectorizer-batch-limit" and defaults to 16.
                // For example, 40 params with a limit of 16 go out as batches of 16, 16 and 8. A
                // non-numeric value throws.
                int apiThresholdCount = Integer.parseInt(SearchGridUtil.getConfValue(modelName+"-vectorizer-batch-limit", "16"));

                for(int i = 0; i < apiThresholdCount && iterator.hasNext(); i++) {
                    //iterate all docs and generate apiParams
                    VectorizerParamObject paramObject = iterator.next();
                    // Doc ids containing "$$" are chunk docs. Their source content is kept per
                    // field so that it can be passed along with the API response.
                    if(paramObject.getDocId().contains("$$")) {
                        chunkDocVsVectorSourceContentMap.computeIfAbsent(paramObject.getDocId(), k -> new HashMap<>()).put(paramObject.getVectorFieldName(), paramObject.getContentToBeVectorized());
                    }
                    paramArr.put(VectorizerAPI.generateVectorizerAPIParams(paramObject.getDocId(), paramObject.getVectorFieldName(), paramObject.getContentToBeVectorized()));
                }
                //call API and get response
                VectorizerAPI.getResponse(serviceName, storeName, vectorizerConfig, paramArr, vectorResponseList, chunkDocVsVectorSourceContentMap, vectorLogTypeObject);
            }
        }
        // With no responses, the method returns before any write or log collection below.
        if(vectorResponseList.isEmpty()) {
            return;
        }
        long vectorContentWriteStartTime = System.currentTimeMillis();
        //iterate vectorized docs and write the vector content in DFS
        for (HashMap valueMap : crawlStatus.getProcessedChangeList()) {
            String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
            String documentId = "" + valueMap.get(uniqueLuceneId);
            int changeType = Integer.parseInt("" + valueMap.get("CHANGE_TYPE"));
            if (VectorizerUtil.isVectorizationInvolvedChangeType(changeType) && vectorResponseList.containsKey(documentId)) {
                VectorResponseObject responseObject = vectorResponseList.get(documentId);
                writeContentToDFS(serviceName, storeName, documentId, valueMap, responseObject);
                vectorLogTypeObject.collectParentDocChangesCount(1);
                vectorLogTypeObject.collectChunkDocChangesCount(responseObject.getChunkDocCount());
                vectorLogTypeObject.collectBytesWritten(String.valueOf(responseObject).length());
                if(VectorizerUtil.isChunkingEnabled(serviceName, storeName)) {
                    // The average chunk count is collected only when chunking is enabled for the
                    // store.
                    DataCollectionUtil.miVectorChunkDocCountAvg(serviceName, responseObject.getChunkDocCount());
                }
            }
        }
        vectorLogTypeObject.collectStoreNameServiceAndChangesCount(storeName, serviceName);
        vectorLogTypeObject.collectVectorContentWriteTime(vectorContentWriteStartTime, System.currentTimeMillis());
        vectorLogTypeObject.collectOverallTimeTaken(System.currentTimeMillis());
        VectorDataCollectionUtil.collectVectorLogs(vectorLogTypeObject);
    }

    //method to get changed vectorFileId set based on the change type
    HashSet<String> getVectorFileIdSet(JSONObject changeDataJson, int changeType, String serviceName, String storeName, String documentId);

    //method to get fileField content from DFS
    HashMap<String, String> getFileFieldsContent(String serviceName, String storeName, String moduleId, String documentId, FieldConfigPlugin fieldConfigPlugin, HashSet<String> sourceFieldSet, HashSet<String> vectorFileIdsSet) throws Exception;

    //final method to write vectorContent in DFS
    void writeContentToDFS(String serviceName, String storeName, String documentId, HashMap valueMap, VectorResponseObject responseObject) throws Exception;

    //method to get the map of vectorFields that have vectorization enabled along with VectorizerConfig with which it needs to be vectorized
    HashMap<String, VectorizerConfig> getVectorizationEnabledFieldsConfig(String serviceName, String storeName, String moduleId, HashMap valueMap) throws Exception;

    //method to get the source field list of vector field configured in col config
    List<String> getSourceFieldListForVectorField(String serviceName, String storeName, String moduleName, String vectorFieldName) throws Exception;

    //method to get source fields set of all vector fields
    HashSet<String> getSourceFieldsSet(String serviceName, String storeName, String moduleId) throws Exception;
}
