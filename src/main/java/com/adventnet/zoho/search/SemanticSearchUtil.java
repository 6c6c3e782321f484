/*
 * Supports vector and hybrid search with a reranking step. It turns request parameters into
 * per-module vector settings and query vectors, and works out which extra fields must be fetched
 * for the reranker and later stripped. It then fills missing reranker content from DFS in
 * parallel, reranks in parallel batches, and merges, trims and pages the results. The caller-owned
 * fetch list, removal set, reranker field sets and module-to-vector-field map are the shared
 * state: the pre-processing methods fill them and the fetch, rerank and cleanup methods read them.
 * Two static fixed-size pools run the DFS fetches and reranker batches, and each parallel step
 * waits on a CountDownLatch that is counted down in a finally block, so a failing task still
 * releases the wait. It also builds the RAG cutoff configuration, a tiered recency-scoring
 * expression with its sort config, and a stats record for a hybrid search.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.reranker.RAGConfiguration;
import com.adventnet.zoho.search.reranker.RerankerUtil;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.thread.ZSRunnable;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SemanticSearchUtil {

    public static final Logger LOGGER = Logger.getLogger(SemanticSearchUtil.class.getName());

    /**
     * Pool sizes are read from configuration once, when the class loads (defaults 50 and 25), so
     * later config changes do not resize them; both pools are shared by every concurrent search in
     * the JVM.
     */
    public static ExecutorService threadPoolForParallelCommonDFSCalls = Executors.newFixedThreadPool(Integer.parseInt(SearchGridUtil.getConfValue("vector-and-hybrid-threadpool-for-common-dfs-calls", "50")));
    public static ExecutorService threadPoolForparallelRerankerCalls = Executors.newFixedThreadPool(Integer.parseInt(SearchGridUtil.getConfValue("vector-and-hybrid-threadpool-for-reranker-calls", "25")));

    /**
     * Fills vectorFieldNames (module id to vector fields) and, through preProcessingForReranker,
     * the fetch list, removal set and reranker field sets for each module. The module-list branch
     * casts vectorField to String[], which works only after getVectorValue has replaced the
     * comma-separated string with an array. The else branch expects the raw comma-separated
     * vectorField for the single moduleId. A module id repeated in the list overwrites its earlier
     * map entry, while its fields stay accumulated in the sets.
     */
    public static void getVectorAndRerankerFields(String parentServiceName, String childServiceName, JSONObject vectorParams, HashMap<Integer, List<String>> vectorFieldNames, int moduleId, ArrayList fetchFieldsList, HashSet<String> fieldsToRemoveFromFinalResults, HashSet<String> rerankerMetaFields, HashSet<String> reRankerFetchFields, boolean isNewFieldModel) throws Exception {
        if (vectorParams.has("modulesWithVectorFields")){
            JSONArray modulesWithVectorFields = vectorParams.getJSONArray("modulesWithVectorFields");
            for (int i = 0; i < modulesWithVectorFields.length(); i++) {
                String[] vectorFields = (String[]) modulesWithVectorFields.getJSONObject(i).get("vectorField");
                int moduleIdForVectorQuery = modulesWithVectorFields.getJSONObject(i).getInt("module_id");
                preProcessingForReranker(parentServiceName, childServiceName, moduleIdForVectorQuery, vectorFields, fetchFieldsList, fieldsToRemoveFromFinalResults, reRankerFetchFields, rerankerMetaFields, isNewFieldModel);
                vectorFieldNames.put(moduleIdForVectorQuery, List.of(vectorFields));
            }
        } else {
            String[] vectorFields = vectorParams.getString("vectorField").split(",");
            preProcessingForReranker(parentServiceName, childServiceName, moduleId, vectorFields, fetchFieldsList, fieldsToRemoveFromFinalResults, reRankerFetchFields, rerankerMetaFields, isNewFieldModel);
            vectorFieldNames.put(moduleId, List.of(vectorFields));
        }
    }

    /**
     * Maps each module_id, as a string key, to its filterQuery. If a module_id appears twice, the
     * later entry replaces the earlier one, and an empty array gives an empty object.
     */
    public static JSONObject getFilterQueriesObject(JSONArray filterQueriesArray) {
        JSONObject filterQueryObject = new JSONObject();
        for (int i = 0; i < filterQueriesArray.length(); i++) {
            JSONObject filterQuery = filterQueriesArray.getJSONObject(i);
            String moduleId = filterQuery.getString("module_id");
            filterQueryObject.put(moduleId, filterQuery.getString("filterQuery"));
        }
        return filterQueryObject;
    }

    /**
     * Works out, for one module, which fields the reranker needs and makes sure they are fetched,
     * while recording which of them must be stripped from the final results. It is called once per
     * module against the same shared sets, so rerankerMetaFields, reRankerFetchFields and
     * fieldsToRemoveFromFinalResults accumulate across modules.
     */
    public static void preProcessingForReranker(String parentServiceName, String childServiceName, int moduleId, String[] vectorFields, ArrayList<String> fetchFieldsList,  HashSet<String> fieldsToRemoveFromFinalResults, HashSet<String> reRankerFetchFields, HashSet<String> rerankerMetaFields, boolean isNewFieldModel) throws Exception {
        // Fields marked for removal by an earlier module's pass were added to fetchFieldsList
        // there, so they are not caller-requested.
        Set<String> fieldsMarkedByEarlierPasses = new HashSet<>(fieldsToRemoveFromFinalResults);
        rerankerMetaFields.addAll(FieldUtil.getRerankerFieldsList(parentServiceName, moduleId + ""));
        // Loops over the whole accumulated rerankerMetaFields, so meta fields from earlier modules
        // are added again; they are already in the removal set, so repeating the add changes
        // nothing.
        for (String field : rerankerMetaFields) {
            fieldsToRemoveFromFinalResults.add(field);
        }
        for (String vectorField: vectorFields) {
            reRankerFetchFields.addAll(VectorizerUtil.getSourceFieldsForVectorField(childServiceName, moduleId + "", vectorField));
        }
        // The vector fields themselves are fetched alongside their source fields, so
        // indexContainsVectorOrSourceFields can later tell whether a result already carries usable
        // content.
        reRankerFetchFields.addAll(Arrays.asList(vectorFields));
        for (String field : reRankerFetchFields) {
            fieldsToRemoveFromFinalResults.add(field);
        }
        if (!reRankerFetchFields.isEmpty()) {
            // DFS location fields needed to fetch the reranker content
            fieldsToRemoveFromFinalResults.add(LuceneIndexConstants.get(LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldModel));
            fieldsToRemoveFromFinalResults.add(LuceneIndexConstants.get(LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldModel));
            // The sub-directory key is a fixed name, unlike the two keys above, whose names depend
            // on isNewFieldModel.
            fieldsToRemoveFromFinalResults.add("_zs_dfs_sub_dir");
        }
        Set<String> fieldsToPreserveInFinalResults = new HashSet<>();
        // A field not yet fetched is added to the fetch list and stays marked for removal. A field
        // already in the fetch list that no earlier pass added was asked for by the caller, so it
        // is kept in the results. Example: fetch list [title, body], vector field body_vec with
        // source body. body_vec is appended to the list and later stripped, while body was already
        // requested, so it is preserved.
        for (String field : fieldsToRemoveFromFinalResults) {
            if(!fetchFieldsList.contains(field)){
                fetchFieldsList.add(field);
            } else if (!fieldsMarkedByEarlierPasses.contains(field)) {
                fieldsToPreserveInFinalResults.add(field);
            }
        }
        // module_id is always fetched because getResultIndexesForDFS and
        // addFileFieldToResultObjects parse it as an integer from every result; it is not added to
        // the removal set.
        if (!fetchFieldsList.contains("module_id")) {
            fetchFieldsList.add("module_id");
        }
        // Preserved fields leave the removal set only after the loop, since removing them from the
        // set while iterating it would throw ConcurrentModificationException.
        fieldsToRemoveFromFinalResults.removeAll(fieldsToPreserveInFinalResults);
    }

    /**
     * Strips the removal-set fields from every result in place unless fetchAllFields is set. A
     * null or empty set leaves the results untouched, and the same SearchResults instance is
     * returned.
     */
    public static SearchResults postProcessingOfRerankedResults(SearchResults searchResults, boolean fetchAllFields, HashSet<String> fieldsToRemoveFromFinalResults) throws Exception{
        if(!fetchAllFields) {
            List<ResultObject> resultObjects = searchResults.getResults();
            if ((fieldsToRemoveFromFinalResults != null) && !fieldsToRemoveFromFinalResults.isEmpty()) {
                for(ResultObject resultObject:resultObjects){
                    for (String fieldToRemove : fieldsToRemoveFromFinalResults) {
                        resultObject.removeField(fieldToRemove);
                    }
                }
            }
        }
        return searchResults;
    }

    /**
     * Fills missing reranker source content for results that lack it, fetching from DFS in
     * parallel and blocking until every submitted task has finished. Each task writes only into
     * its own ResultObject, while fieldsSet is shared by all tasks and only read by them. Results
     * whose vector fields, or all of whose source fields, are present are left alone.
     */
    public static void addFileFieldToResultObjects(SearchResults searchResults, String indexKey, HashSet<String> fieldsSet, Map<Integer, List<String>> vectorFieldName, boolean isNewFieldModel) throws Exception{
        List<ResultObject> resultObjects = searchResults.getResults();
        long commonDFSFetchStartTimeStamp = System.currentTimeMillis();
        ArrayList<Integer> resultIndexesForDFS = getResultIndexesForDFS(resultObjects, vectorFieldName);
        int resultIndexesSize = resultIndexesForDFS.size();
        // The latch count equals the number of submitted tasks. Each task counts down in its
        // finally block, so await returns even when a fetch fails, leaving that result without the
        // content.
        CountDownLatch latch = new CountDownLatch(resultIndexesSize);

        String entityId = null;
        if(resultIndexesSize > 0) {
            for (int i = 0; i < resultIndexesSize; i++) {
                // The LD_ID key depends on isNewFieldModel. VectorChunkSearcher.getPkId derives
                // from it the entity id used to locate the DFS file.
                String ld_id = resultObjects.get(resultIndexesForDFS.get(i)).getValue(LuceneIndexConstants.get(LuceneIndexConstants.Field.LD_ID, isNewFieldModel));
                VectorChunkSearcher vectorChunkSearcher = new VectorChunkSearcher();
                entityId = vectorChunkSearcher.getPkId(ld_id);
                ResultObject resultObject = resultObjects.get(resultIndexesForDFS.get(i));
                // module_id must be present and numeric here, which preProcessingForReranker
                // arranges by adding it to the fetch list.
                ParallelContentFetcherExecutor parallelContentFetcherExecutor = new ParallelContentFetcherExecutor(latch, i, resultObject, indexKey, Integer.parseInt(resultObject.getValue("module_id")), entityId, fieldsSet);
                threadPoolForParallelCommonDFSCalls.submit(parallelContentFetcherExecutor);
            }
            latch.await();
            long timeTakenToFetchContentFromCommonDFS = System.currentTimeMillis() - commonDFSFetchStartTimeStamp;
            // The thread count logged is the pool's configured core size, not the number of
            // threads this call occupied.
            LOGGER.log(Level.INFO, "Time Taken to fetch content from Common DFS for reranker fields :- {0} milliseconds, {1} threads used, {2} results fetched from Common DFS", new Object[]{timeTakenToFetchContentFromCommonDFS, ((ThreadPoolExecutor) threadPoolForParallelCommonDFSCalls).getCorePoolSize(), resultIndexesSize});
        } else {
            LOGGER.log(Level.INFO, "Skipping Common DFS for reranker content, as either vector fields or their source fields are already present in the index");
        }
    }

    /**
     * Runnable that fills one result's missing source fields from DFS. Exceptions are logged
     * rather than thrown, and the latch is always counted down.
     */
    public static class ParallelContentFetcherExecutor extends ZSRunnable {

        public CountDownLatch latch;
        public int index;
        public ResultObject resultObject;
        public String indexKey;
        public int moduleId;
        public String entityId;
        public HashSet<String> sourceFieldsSet;
        ParallelContentFetcherExecutor(CountDownLatch latch, int index, ResultObject resultObject, String indexKey, int moduleId, String entityId, HashSet<String> sourceFieldsSet){
            this.latch = latch;
            this.index = index;
            this.resultObject = resultObject;
            this.indexKey = indexKey;
            this.moduleId = moduleId;
            this.entityId = entityId;
            this.sourceFieldsSet = sourceFieldsSet;
        }

        @Override
        public void execute() {
            try{
                getContentFromCommonDFS(resultObject, indexKey, moduleId, entityId, sourceFieldsSet);
            } catch(Exception e) {
                // The error is swallowed so one failing entity does not abort the others; that
                // result simply lacks the fetched content.
                LOGGER.log(Level.SEVERE, "Exception while fetching content from DFS for entity " + entityId, e);
            } finally {
                latch.countDown();
            }

        }
    }

    /**
     * Collects the distinct values of fieldName across all results, in no particular order; an
     * empty result list gives an empty set.
     */
    public static HashSet<String> getUniqueIds(SearchResults searchResults, String fieldName) {
        HashSet<String> uniqueIds = new HashSet<>();
        int keywordSearchReultsLength = searchResults.getResults().size();
        for(int i=0; i<keywordSearchReultsLength; i++) {
            ResultObject resultObject = searchResults.getResults().get(i);
            uniqueIds.add(resultObject.getValue(fieldName));
        }
        return uniqueIds;
    }

    /**
     * Returns the positions, in result order, of results that need a DFS fetch because
     * indexContainsVectorOrSourceFields found their content incomplete. Every result's module_id
     * must parse as an integer and have an entry in vectorFieldName, since the looked-up list is
     * iterated directly.
     */
    public static ArrayList<Integer> getResultIndexesForDFS(List<ResultObject> resultObjects, Map<Integer, List<String>> vectorFieldName ) {
        ArrayList<Integer> resultIndexes = new ArrayList<>();
        for(int i=0; i<resultObjects.size(); i++) {
            ResultObject resultObject = resultObjects.get(i);
            String moduleId = resultObject.getValue("module_id");
            if(!indexContainsVectorOrSourceFields(resultObject, vectorFieldName.get(Integer.parseInt(moduleId)), moduleId)) {
                resultIndexes.add(i);
            }
        }
        return resultIndexes;
    }

    /**
     * Returns true only if, for each vector field, either the field itself or all of its source
     * fields have non-empty values in the result; an empty field list gives true. Example: fields
     * [body_vec], body_vec missing, source fields [subject, body] with body empty, so it returns
     * false and the result is queued for DFS. A lookup failure also returns false, so an error
     * leads to a fetch attempt rather than a skip.
     */
    public static boolean indexContainsVectorOrSourceFields(ResultObject resultObject, List<String> fieldNames, String moduleIdStr) {
        for(String fieldName : fieldNames) {
            String service = resultObject.getValue("service");
            // check if vector field exists
            // if it is missing, check for its source fields in the resultObject
            if(!(resultObject.containsKey(fieldName) && resultObject.getValue(fieldName) != null && !resultObject.getValue(fieldName).isEmpty())) {
                // check if source fields exists
                try {
                    // Source fields are defined on the vector-involved service, so a plain service
                    // name is mapped to its vector delta service before the lookup.
                    if (!VectorizerUtil.isVectorInvolvedService(service)) {
                        service = SearchGridUtil.getDeltaService(service, "vector");
                    }
                    List<String> sourceFieldsForVectorField = VectorizerUtil.getSourceFieldsForVectorField(service, moduleIdStr, fieldName);
                    // check all the source fields in resultObject
                    boolean allSourceFieldsValid = sourceFieldsForVectorField.stream().allMatch(sourceField -> resultObject.containsKey(sourceField) && resultObject.getValue(sourceField) != null && !resultObject.getValue(sourceField).isEmpty());
                    // if they dont exist, return false immediately
                    if (!allSourceFieldsValid) {
                        return false;
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting source fields for a vector field", e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A document id containing the two-character sequence $$ is treated as a chunk document; any
     * other id, including an empty one, is not.
     */
    public static boolean isChunkDoc(String docId){
        if(docId.contains("$$")){
            return true;
        }
        return false;
    }

    /**
     * Runnable that reranks one batch and stores the outcome in its own slot of the shared results
     * array. On failure the slot stays null, which the caller treats as a failed rerank.
     */
    public static class ParalleRerankerExecutor extends ZSRunnable{

        public CountDownLatch latch;
        public int index;
        public SearchResults searchResults;
        public HashSet<String> reRankerFieldsSet;
        public HashSet<String> rerankerMetaFields;
        public String query;
        public RerankerUtil rerankerUtil;
        public SearchResults[] results;
        public String useCaseForReranker;

        ParalleRerankerExecutor(CountDownLatch latch, int index, SearchResults[] results, SearchResults searchResults, HashSet<String> reRankerFieldsSet, HashSet<String> rerankerMetaFields,  String query, String useCaseForReranker) {
            this.latch = latch;
            this.index = index;
            this.searchResults = searchResults;
            this.reRankerFieldsSet = reRankerFieldsSet;
            this.rerankerMetaFields = rerankerMetaFields;
            this.query = query;
            this.results = results;
            this.useCaseForReranker = useCaseForReranker;
        }

        /**
         * The write to results[index] is visible to the thread waiting on the latch, because a
         * countDown happens-before the return from await.
         */
        public void execute() {
            try {
                results[index] = RerankerUtil.getRerankedResults(searchResults, reRankerFieldsSet, rerankerMetaFields, query, useCaseForReranker);
            } catch (Exception e){
                LOGGER.log(Level.SEVERE, "Exception while reranking the results :- ", e);
            } finally {
                latch.countDown();
            }
        }
    }

    /**
     * Splits the results into batches no larger than the model's configured limit, reranks them
     * concurrently, and merges them by score. Example: 40 results with limit 16 give batch size 16
     * and ceil(40/16) = 3 batches covering [0,16), [16,32) and [32,40); 5 results give one batch
     * of 5. Taking the minimum with totalSize, together with the early return on empty input,
     * keeps batchSize above zero for any positive limit.
     */
    public static SearchResults getParallelRerankedResults(SearchResults searchResults, HashSet<String> reRankerFieldsSet, HashSet<String> rerankerMetaFields, String query, String useCaseForReranker) throws Exception {
        List<ResultObject> resultObjectList = searchResults.getResults();
        if (resultObjectList == null || resultObjectList.isEmpty()) {
            return searchResults;
        }
        int totalSize = resultObjectList.size();
        // The config key is built from the model mapped to the use case, so each reranker model
        // can have its own batch limit.
        int modelBatchLimit = Integer.parseInt(SearchGridUtil.getConfValue(RerankerUtil.getModelForId(useCaseForReranker) + "-reranker-batch-limit", "16"));
        int batchSize = Math.min(totalSize, modelBatchLimit);
        int numBatches = (int) Math.ceil((double) totalSize / batchSize);

        CountDownLatch latch = new CountDownLatch(numBatches);

        SearchResults[] results = new SearchResults[numBatches];
        for (int i = 0; i < numBatches; i++) {
            int start = i * batchSize;
            int end = Math.min(start + batchSize, totalSize);
            SearchResults searchResults1 = new SearchResults();
            // Each batch gets its own SearchResults holding a subList of the original list, so the
            // batches cover disjoint ranges of the same ResultObjects.
            searchResults1.addResults(resultObjectList.subList(start, end));
            ParalleRerankerExecutor paralleRerankerExecutor = new ParalleRerankerExecutor(latch, i, results, searchResults1, reRankerFieldsSet, rerankerMetaFields, query, useCaseForReranker);
            threadPoolForparallelRerankerCalls.submit(paralleRerankerExecutor);
        }
        latch.await();
        for (int i = 0; i < results.length; i++) {
            // All or nothing: if any batch failed or came back empty, the method returns null
            // rather than a partial or empty SearchResults, so callers must check for null.
            if (results[i] == null || results[i].getResults().isEmpty()) {
                LOGGER.log(Level.INFO,"Reranker failed to process results. Setting search results to empty.");
                searchResults = null;
                return searchResults;
            }
        }
        // Replaces the results on the caller's SearchResults with the merged list, so the returned
        // object is the same instance that was passed in.
        searchResults.setResults(getSortedResults(results));
        return searchResults;
    }

    /**
     * Normalizes vectorParams in place into the modulesWithVectorFields form, giving each module a
     * String[] of vector fields and a vectorStrValue. A supplied vectorStrValue is reused as is
     * for every module; otherwise the vectorStrQuery text is embedded per module with that
     * module's fields. Both top-level text keys are removed, and if neither is present, string
     * concatenation turns the missing value into the text null.
     */
    public static void getVectorValue(JSONObject vectorParams, String serviceName, String storeName, String moduleId) throws Exception {
        boolean hasVector = vectorParams.has("vectorStrValue");
        String strQueryOrVectorStr = hasVector ? vectorParams.remove("vectorStrValue") + "" : vectorParams.remove("vectorStrQuery") + "";
        if (vectorParams.has("modulesWithVectorFields")) {
            JSONArray modulesWithVectorFields = vectorParams.getJSONArray("modulesWithVectorFields");
            for (int i = 0; i < modulesWithVectorFields.length(); i++) {
                JSONObject moduleWithVectorField = modulesWithVectorFields.getJSONObject(i);
                String moduleIdStr =  moduleWithVectorField.get("module_id") + "";
                String[] vectorFieldNames = moduleWithVectorField.getString("vectorField").split(",");
                // getVectorAndRerankerFields later casts this vectorField value to String[], so it
                // must stay an array and not the original comma-separated string.
                moduleWithVectorField.put("vectorStrValue", hasVector ? strQueryOrVectorStr : VectorizerUtil.getVectorFloatStr(serviceName, storeName, moduleIdStr, vectorFieldNames, strQueryOrVectorStr));
                moduleWithVectorField.put("vectorField", vectorFieldNames);
            }
        } else {
            // Without a module list, the top-level vectorField is moved into a new one-entry list
            // for moduleId, so later steps only handle the list form.
            String[] vectorFieldNames = vectorParams.remove("vectorField").toString().split(",");
            JSONArray modulesWithVectorFields = new JSONArray();
            JSONObject moduleWithVectorFields = new JSONObject();
            moduleWithVectorFields.put("module_id", moduleId);
            moduleWithVectorFields.put("vectorField", vectorFieldNames);
            moduleWithVectorFields.put("vectorStrValue", hasVector ? strQueryOrVectorStr : VectorizerUtil.getVectorFloatStr(serviceName, storeName, moduleId, vectorFieldNames, strQueryOrVectorStr));
            modulesWithVectorFields.put(moduleWithVectorFields);
            vectorParams.put("modulesWithVectorFields", modulesWithVectorFields);
        }
    }

    /**
     * Concatenates all non-null, non-empty batches and sorts them by score, highest first.
     * Collections.sort is stable, so equal scores keep their batch order.
     */
    public static ArrayList<ResultObject> getSortedResults(SearchResults[] results){
        ArrayList<ResultObject> mergedList = new ArrayList<>();
        for(int i=0; i<results.length; i++) {
            if (!(results[i] == null || results[i].getResults().isEmpty())) {
                mergedList.addAll(results[i].getResults());
            }
        }
        Collections.sort(mergedList, new Comparator<ResultObject>() {
            @Override
            public int compare(ResultObject obj1, ResultObject obj2) {
                return Float.compare(obj2.getScore(), obj1.getScore());
            }
        });
        return mergedList;
    }

    /**
     * Skips the first noOfResults results and returns, in order, the remaining ones whose ldIdKey
     * value is in resultsList. If noOfResults is at least the result count, the list is empty.
     */
    public static List<ResultObject> prioritizeSearchResullts(SearchResults searchResults, HashSet resultsList, int noOfResults, String ldIdKey){
        SearchResults finalSearchResults = new SearchResults();
        for(int i = noOfResults; i<searchResults.getResults().size(); i++) {
            ResultObject resultObject = searchResults.getResults().get(i);
            if (resultsList.contains(resultObject.getValue(ldIdKey))) {
                finalSearchResults.addResult(resultObject);
            }
        }
        return finalSearchResults.getResults();
    }

    /**
     * Same stripping as postProcessingOfRerankedResults, applied directly to a list without the
     * fetchAllFields check; results are changed in place.
     */
    public static void removeRerankerFieldsFromSearchResults(List<ResultObject> resultObjects, HashSet<String> fieldsToRemoveFromFinalResults){
        if ((fieldsToRemoveFromFinalResults != null) && !fieldsToRemoveFromFinalResults.isEmpty()) {
            for(ResultObject resultObject:resultObjects){
                for (String fieldToRemove : fieldsToRemoveFromFinalResults) {
                    resultObject.removeField(fieldToRemove);
                }
            }
        }
    }

    /**
     * noOfResults is used as an exclusive end index, not a count: with 30 results, start 10 and
     * noOfResults 20, results 10 to 19 are kept. A start at or past the end returns a fresh empty
     * SearchResults, and a noOfResults below start makes subList throw. The slice is copied into a
     * new list so it does not remain a view of the old one.
     */
    public static SearchResults getSearchResultsWithPaginationHandling(SearchResults searchResults, int start, int noOfResults) {
        int totalNoOfResults = searchResults.getResults().size();
        if (start >= totalNoOfResults) {
            return new SearchResults();
        } else {
            searchResults.setResults(new ArrayList<>(searchResults.getResults().subList(start, Math.min(totalNoOfResults, noOfResults))));
            searchResults.setNoOfResults(searchResults.getResults().size());
            return searchResults;
        }
    }

    /**
     * Reads the result's DFS location fields, fetches the file content for the requested source
     * fields with the configured content threshold (default 2500), and adds those fields to the
     * result. Fields the result already has are kept, not overwritten, and the value for a key
     * missing from the fetched map is null. Any failure is rethrown wrapped in a new Exception.
     */
    public static void getContentFromCommonDFS(ResultObject resultObject, String indexKey, int moduleId, String entityId, HashSet<String> sourceFieldsSet) throws Exception {
        try {
            FieldConfigPlugin fieldConfigPlugin = FieldUtil.getFieldConfigPlugin(resultObject.getValue("service"));
            HashMap<String, String> contentFromCommonDFS = getFileFieldsContent(resultObject.getValue("service"), indexKey, String.valueOf(moduleId), entityId, resultObject.getValue("dfs_block_id"), Boolean.parseBoolean(resultObject.getValue("is_encrypted")), resultObject.getValue("_zs_dfs_sub_dir"), fieldConfigPlugin, sourceFieldsSet, Integer.parseInt(SearchGridUtil.getConfValue("vector-and-hybrid-reranker-content-threshold", "2500")));
            if (contentFromCommonDFS == null || contentFromCommonDFS.isEmpty()) {
                LOGGER.log(Level.INFO, "Content fetched from DFS is Empty for Service : {0}, Entity_id : {1} , module_id : {2} , DFS_block_id : {3} , IS_ENCRYPTED : {4}, DFS_SUB_DIR_PATH : {5}", new Object[]{resultObject.getValue("service"), entityId, moduleId, resultObject.getValue("dfs_block_id"), Boolean.parseBoolean(resultObject.getValue("is_encrypted")), resultObject.getValue("_zs_dfs_sub_dir")});
            }
            for (String item : sourceFieldsSet) {
                if(!resultObject.containsKey(item)){
                    resultObject.addField(item, contentFromCommonDFS.get(item));
                }
            }
        } catch(Exception e) {
            throw new Exception(e);
        }
    }
    /**
     * Opens the DFS client for the block and sub-directory, reads the entity's zip file named
     * search_<service>_<entityId>, and extracts the content of the given source fields. The
     * finally block closes the zip stream before the client, on success and on failure. storeName
     * receives the index key from the caller in this class.
     */
    public static HashMap<String, String> getFileFieldsContent(String serviceName, String storeName, String moduleId, String entityId, String dfsBlockId, boolean isEncrypted, String dfsSubDir, FieldConfigPlugin fieldConfigPlugin, HashSet<String> sourceFieldsSet, int fetchContentThreshold) throws Exception {
        FSClient fsClient = null;
        ZipInputStream dfsZipInputStream = null;
        try {
            String dfsFileName = "search_" + serviceName + "_" + entityId;
            fsClient = DFSUtil.getFSClient(storeName, serviceName, dfsBlockId, dfsSubDir);
            dfsZipInputStream = VectorizerUtil.getZipInputStream(serviceName, storeName, entityId, dfsFileName, dfsBlockId, isEncrypted, fsClient);
            return VectorizerUtil.getFileFieldContentForReranker(serviceName, storeName, moduleId, dfsZipInputStream, fieldConfigPlugin, sourceFieldsSet, fetchContentThreshold);
        } finally {
            if (dfsZipInputStream != null) {
                dfsZipInputStream.close();
            }
            DFSUtil.closeDFSClient(fsClient);
        }
    }

    /**
     * Builds a RAGConfiguration only when irrelevantCutOffType is present, and otherwise returns
     * null. The type is an ordinal into IRRELEVANT_CUTOFF_TYPE, so an out-of-range number throws.
     * Each parameter read is removed from vectorParams, and a missing one falls back to a config
     * value defaulting to 0.1. PERCENTAGE and MEAN_AND_PERCENTAGE set a percentage cutoff,
     * RELATIVE_GAP sets a relative gap, and BAND_PERCENTILE sets both a percentile and a
     * percentage cutoff; other types carry only the type.
     */
    public static RAGConfiguration getRAGConfig(JSONObject vectorParams) {
        if (vectorParams.has("irrelevantCutOffType")) {
            RAGConfiguration ragConfig = new RAGConfiguration();
            ragConfig.setIrrelevantFilterType(SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.values()[Integer.parseInt(vectorParams.remove("irrelevantCutOffType") + "")]);
            int irrelevantCutOffTypeOrdinal = ragConfig.getIrrelevantFilterType().ordinal();
            if (irrelevantCutOffTypeOrdinal == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.PERCENTAGE.ordinal() || irrelevantCutOffTypeOrdinal == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.MEAN_AND_PERCENTAGE.ordinal()) {
                ragConfig.setPercentageCutOff(vectorParams.has("percentageCutOff") ? Double.parseDouble("" + vectorParams.remove("percentageCutOff")) : Double.parseDouble(SearchGridUtil.getConfValue("vector-and-hybrid-match-percentage-cutoff", "0.1")));
            } else if (irrelevantCutOffTypeOrdinal == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.RELATIVE_GAP.ordinal()) {
                ragConfig.setRelativeGap(vectorParams.has("relativeGap") ? Double.parseDouble("" + vectorParams.remove("relativeGap")) : Double.parseDouble(SearchGridUtil.getConfValue("vector-and-hybrid-relative-gap", "0.1")));
            } else if (irrelevantCutOffTypeOrdinal == SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.BAND_PERCENTILE.ordinal()){
                ragConfig.setPercentile(vectorParams.has("percentile") ? Double.parseDouble("" + vectorParams.remove("percentile")) : Double.parseDouble(SearchGridUtil.getConfValue("vector-and-hybrid-percentile", "0.1")));
                ragConfig.setPercentageCutOff(vectorParams.has("percentageCutOff") ? Double.parseDouble("" + vectorParams.remove("percentageCutOff")) : Double.parseDouble(SearchGridUtil.getConfValue("vector-and-hybrid-match-percentage-cutoff", "0.1")));
            }
            return ragConfig;
        }
        return null;
    }

    /**
     * Records one hybrid search's identifiers, timings and hit counts as a single stats entry
     * under hybridsearch. The batch size is read again from config at logging time, as a string,
     * so it can differ from the limit used if the config changed in between.
     */
    public static void pushHybridSearchLogs(String userZuid, String parentServiceName, String childServiceName, String indexKey, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, boolean publicSearch, int start, int noOfResults, long keywordSearchTime, long keywordSearchHits, long vectorSearchTime, int vectorSearchHits, long timeTakenToFetchContentFromCommonDFS, String rerankerModel, int rerankingResultsCount, long rerankerTime, long overallTimeTakenForHybridSearch) throws Exception{
        HashMap hybridSearchLog = new HashMap();
        hybridSearchLog.put("zuid", userZuid);
        hybridSearchLog.put("thread_id", Thread.currentThread().getId());
        hybridSearchLog.put("parentServiceName", parentServiceName);
        hybridSearchLog.put("childServiceName", childServiceName);
        hybridSearchLog.put("indexKey", indexKey);
        hybridSearchLog.put("featureType", feature_type);
        hybridSearchLog.put("isPublicSearch", publicSearch);
        hybridSearchLog.put("start", start);
        hybridSearchLog.put("noOfResults", noOfResults);
        hybridSearchLog.put("keywordSearchTime", keywordSearchTime);
        hybridSearchLog.put("keywordSearcHits", keywordSearchHits);
        hybridSearchLog.put("vectorSearchTime",vectorSearchTime);
        hybridSearchLog.put("vectorSearchHits", vectorSearchHits);
        hybridSearchLog.put("timeTakenToFetchContentFromCommonDFS", timeTakenToFetchContentFromCommonDFS);
        hybridSearchLog.put("rerankerModelName", rerankerModel);
        hybridSearchLog.put("rerankingResultsCount", rerankingResultsCount);
        hybridSearchLog.put("rerankerBatchSize", SearchGridUtil.getConfValue(rerankerModel + "-reranker-batch-limit", "16"));
        hybridSearchLog.put("rerankerTime", rerankerTime);
        hybridSearchLog.put("overallTimeTakenForHybridSearch", overallTimeTakenForHybridSearch);

        ZSComponent.getStatsClient().log("hybridsearch", hybridSearchLog);
    }

    /**
     * Builds a recency score expression as a chain of nested ternaries over the document age in
     * days (milliseconds since timeField divided by 86400000). The first threshold the age falls
     * below decides the score, so tier days must increase for later tiers to be reachable. With
     * the defaults, ages under 45, 60, 90, 120, 180 and 365 days score 7000 down to 2000.
     */
    public static String getNewRecencyAlgo1(String timeField) {
        final String AGE = "((currTime()-" + timeField + ")/86400000)";

        int tier1Days = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier1-days", "45"));
        int tier2Days = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier2-days", "60"));
        int tier3Days = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier3-days", "90"));
        int tier4Days = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier4-days", "120"));
        int tier5Days = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier5-days", "180"));
        int tier6Days = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier6-days", "365"));

        int tier1Score = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier1-score", "7000"));
        int tier2Score = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier2-score", "6000"));
        int tier3Score = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier3-score", "5000"));
        int tier4Score = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier4-score", "4000"));
        int tier5Score = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier5-score", "3000"));
        int tier6Score = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-tier6-score", "2000"));

        int beyondYearTotalYears = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-beyond-year-total-years", "10"));
        int beyondYearScorePerYear = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-recency-expr-beyond-year-score-per-year", "100"));

        StringBuilder formula = new StringBuilder();
        formula.append("(");

        formula.append(AGE).append(" < ").append(tier1Days).append(" ? ").append(tier1Score).append(" : ");
        formula.append(AGE).append(" < ").append(tier2Days).append(" ? ").append(tier2Score).append(" : ");
        formula.append(AGE).append(" < ").append(tier3Days).append(" ? ").append(tier3Score).append(" : ");
        formula.append(AGE).append(" < ").append(tier4Days).append(" ? ").append(tier4Score).append(" : ");
        formula.append(AGE).append(" < ").append(tier5Days).append(" ? ").append(tier5Score).append(" : ");
        formula.append(AGE).append(" < ").append(tier6Days).append(" ? ").append(tier6Score).append(" : ");

        // Past the six tiers, each year from 2 to beyondYearTotalYears adds a step scoring (total
        // - year + 1) * perYear. With the defaults, an age of 400 days falls below 730 and scores
        // 900, year 10 (below 3650 days) scores 100, and anything older gets the final 100
        // appended below. A total below 2 adds no yearly steps.
        for (int year = 2; year <= beyondYearTotalYears; year++) {
            int dayThreshold = year * 365;
            int score = (beyondYearTotalYears - year + 1) * beyondYearScorePerYear;
            formula.append(AGE).append(" < ").append(dayThreshold).append(" ? ").append(score).append(" : ");
        }

        formula.append(beyondYearScorePerYear);

        formula.append(")");
        return formula.toString();
    }

    /**
     * Builds a descending sort on the module's time field, scored by the recency expression. The
     * expression value is returned with each hit, and by default (config true) the sort is
     * combined with the relevance score. The similarity type comes from a per-service config key
     * defaulting to 0.
     */
    public static SortConfig getExprProximitySortConfig(String serviceName, String moduleId) throws Exception {
        SortConfig sortConfig = new SortConfig();
        boolean sortDesc = true;
        String sortField = VectorizerUtil.getTimeFieldName(serviceName, moduleId);
        String scoringAlgo = getNewRecencyAlgo1(sortField);
        ZSSortField[] sortFieldObjs = {new ZSSortField(sortField, sortDesc)};
        Sort sort = new Sort(sortFieldObjs, scoringAlgo, true);
        int similarityType = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-proximity-search-similarity", "0"));
        sortConfig.setSimilarityType(similarityType);
        sort.setReturnExprValue(true);
        boolean combineWithScore = Boolean.parseBoolean(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-combine-sort-with-score", "true"));
        sort.setCombineWithScore(combineWithScore);
        sortConfig.setSorts(sort);
        return sortConfig;
    }
}
