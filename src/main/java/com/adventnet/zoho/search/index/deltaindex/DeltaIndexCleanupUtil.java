/*
 * Manages retention policies for delta search indexes and decides how much of a module's indexed
 * data should be cleaned up. Policies are parsed once from an XML file under the server home into
 * two static maps keyed by policy id: one maps each id to its condition names and values, the
 * other to its description. Per-store and per-module policy assignments are kept by the searchdb
 * DeltaIndexCleanupBean, and findDeletionTypeForCleanup combines a policy's conditions with
 * document counts from the index to choose time-based, count-based or no deletion. The remaining
 * helpers build the Lucene query strings for those counts, maintain the cleanup bookkeeping
 * tables, change a module's policy and run a store's cleanup through DeltaIndexCleanup.
 */
package com.adventnet.zoho.search.index.deltaindex;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.zoho.search.Sort;
import com.adventnet.zoho.search.SortConfig;
import com.adventnet.zoho.search.ZSSortField;
import com.adventnet.zoho.search.bean.DeltaIndexCleanupBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.DeltaIndexCleanup;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.Pair;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilder;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DeltaIndexCleanupUtil {
    private static final Logger LOGGER = Logger.getLogger(DeltaIndexCleanupUtil.class.getName());

    /**
     * Maps each policy id to its conditions in the order the scanner inserted them.
     * findDeletionTypeForCleanup walks this order, so on a tie the earlier condition wins. After a
     * successful load this field holds an unmodifiable view; after a failed load it stays a plain
     * HashMap.
     */
    private static Map<Integer, LinkedHashMap<String, String>> retentionPolicyIdVsConditionsMap = new HashMap<>();

    /**
     * Maps each policy id to its description text. Ids with no entry show "No Description
     * available" in the summary.
     */
    private static Map<Integer, String> retentionPolicyIdVsDescriptionMap = new HashMap<>();

    /**
     * Starts true and is set false only in the catch of loadDeltaIndexRetentionPolicies. Nothing
     * here sets it back to true, even after a later load succeeds.
     */
    private static boolean isRetentionPoliciesLoadedProperly = true;

    static {
        // A load failure is logged here instead of rethrown, so the class still initializes.
        // Callers must check isRetentionPoliciesLoadedProperly to know whether the maps hold
        // usable policies.
        try {
            loadDeltaIndexRetentionPolicies();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while loading Delta Index RetentionPolicies ", ex);
        }
    }

    /**
     * Load all RetentionPolicies configured in delta-index-retention-policies.xml
     *
     * @throws Exception - Throws exception if error occurred while parsing delta-index-retention-policies.xml
     */
    public static void loadDeltaIndexRetentionPolicies() throws Exception {
        try {
            Document document = getDocument();

            // The scanner fills both maps in place from the parsed document, which is why they are
            // wrapped as unmodifiable only after it returns.
            DeltaIndexRetentionPolicyScanner scanner = new DeltaIndexRetentionPolicyScanner(retentionPolicyIdVsConditionsMap, retentionPolicyIdVsDescriptionMap, document);
            scanner.validateAndVisitDocument();

            retentionPolicyIdVsConditionsMap = Collections.unmodifiableMap(retentionPolicyIdVsConditionsMap);
            retentionPolicyIdVsDescriptionMap = Collections.unmodifiableMap(retentionPolicyIdVsDescriptionMap);

            LOGGER.log(Level.INFO, "DeltaIndexRetentionPolicies loaded successfully");
        } catch (Exception ex) {
            // On failure the flag is cleared, an alert mail is sent and the exception is rethrown
            // with its message appended to a fixed prefix. The maps are not wrapped, so they keep
            // whatever they held when the failure occurred.
            isRetentionPoliciesLoadedProperly = false;
            String expMsg = "Exception while loading Delta Index RetentionPolicy configuration" + ex.getMessage();
            LOGGER.log(Level.SEVERE, expMsg);
            AuditMailUtil.triggerFailedToLoadConfigForDeltaIndexAlert(ex);
            throw new Exception(expMsg, ex);
        }
    }

    private static Document getDocument() throws IOException, SAXException {
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        // The configuration path is resolved against the server home URL. When the file is absent
        // this returns null instead of throwing, and that null is passed on to the scanner.
        File f = new File(ServerUtil.getServerHomeURL(), "conf/zohosearch/delta-index-retention-policies.xml");

        if (f.exists()) {
            Document document = documentBuilder.parse(f);
            return document;
        }

        return null;
    }

    /**
     * Returns RetentionPolicyId to be followed for given moduleId
     *
     * @param storeName
     * @param deltaService
     * @param moduleId
     * @return RetentionPolicyId to follow for given moduleId
     * @throws Exception
     */
    public static int getRetentionPolicyIdForModuleId(String storeName, String deltaService, String moduleId) throws Exception {
        // Each call asks the searchdb bean again, and nothing here caches the result.
        // changeDeltaIndexRetentionPolicyForModule also passes "-1" as moduleId to read the
        // store-wide assignment.
        DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
        return deltaIndexCleanupBean.getRetentionPolicyIdForModuleId(storeName, deltaService, moduleId);
    }

    /**
     * Returns map of moduleId vs RetentionPolicyId for given storeName and deltaService
     *
     * @param storeName
     * @param deltaServiceName
     * @return map of moduleId vs RetentionPolicyId
     * @throws Exception
     */
    public static HashMap<String, Integer> getModuleVsRetentionPolicyIdMap(String storeName, String deltaServiceName) throws Exception {
        DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");

        // The bean's map may contain a "-1" key for a policy assigned to all modules of the store.
        // That key is removed just below, so it is not returned as a module id.
        HashMap<String, Integer> moduleVsRetentionPolicyIdMap = deltaIndexCleanupBean.getModuleVsRetentionPolicyIdMap(storeName, deltaServiceName);

        // RetentionPolicy defined at all modules level
        Integer allModulesPolicyId = moduleVsRetentionPolicyIdMap.remove("-1");

        // Each module enabled for the service that has no entry of its own gets the store-wide
        // policy if there is one, otherwise the service default for that module. putIfAbsent keeps
        // explicit assignments. Example: the bean returns {"-1":3, "7":5} and the enabled modules
        // are 7 and 9; the result is {7:5, 9:3}.
        HashSet<String> modulesSet = DeltaServiceUtil.getModulesEnabledForDeltaService(deltaServiceName);

        for (String moduleId : modulesSet) {
            int policyIdToFill = allModulesPolicyId != null ? allModulesPolicyId : getDefaultRetentionPolicyId(deltaServiceName, moduleId);

            moduleVsRetentionPolicyIdMap.putIfAbsent(moduleId, policyIdToFill);
        }

        return moduleVsRetentionPolicyIdMap;
    }

    public static int getDefaultRetentionPolicyId(String deltaService, String moduleId) throws Exception {
        return VectorizerUtil.getDefaultRetentionPolicyId(deltaService, moduleId);
    }

    /**
     * Get retention period in millis for a given module
     *
     * @param storeName
     * @param deltaServiceName
     * @param moduleId
     * @return retention period in millis
     * @throws Exception
     */
    public static long getRetentionPeriodInMillis(String storeName, String deltaServiceName, String moduleId) throws Exception {
        // Resolves the module's policy id, then reads "retention-period-in-days" from the loaded
        // conditions. A policy that was not loaded, or one without that key, throws; a non-numeric
        // value fails in parseLong. Example: 30 days gives 2,592,000,000 ms.
        int retentionPolicyId = getRetentionPolicyIdForModuleId(storeName, deltaServiceName, moduleId);

        LinkedHashMap<String, String> conditionsMap = retentionPolicyIdVsConditionsMap.get(retentionPolicyId);

        if (conditionsMap == null) {
            throw new Exception("RetentionPolicyId :" + retentionPolicyId + " not configured in delta-index-retention-policy.xml");
        }

        if (!conditionsMap.containsKey("retention-period-in-days")) {
            throw new Exception("retention-period-in-days not defined for RetentionPolicyId :" + retentionPolicyId);
        }

        return convertDaysToMillis(Long.parseLong(conditionsMap.get("retention-period-in-days")));
    }

    /**
     * Get max docs count to retain for a given module
     *
     * @param storeName
     * @param deltaServiceName
     * @param moduleId
     * @return max docs to retain
     * @throws Exception
     */
    public static int getMaxDocsCountToRetain(String storeName, String deltaServiceName, String moduleId) throws Exception {
        // Resolves the policy the same way as getRetentionPeriodInMillis but reads
        // "max-docs-count". The value must fit in an int or parseInt throws.
        int retentionPolicyId = getRetentionPolicyIdForModuleId(storeName, deltaServiceName, moduleId);

        LinkedHashMap<String, String> conditionsMap = retentionPolicyIdVsConditionsMap.get(retentionPolicyId);

        if (conditionsMap == null) {
            throw new Exception("RetentionPolicyId :" + retentionPolicyId + " not configured in delta-index-retention-policy.xml");
        }

        if (!conditionsMap.containsKey("max-docs-count")) {
            throw new Exception("max-docs-count not defined for RetentionPolicyId :" + retentionPolicyId);
        }

        return Integer.parseInt(conditionsMap.get("max-docs-count"));
    }

    /**
     * Builds one JSON array per loaded policy, keyed by the policy id as a string. Each array
     * lists the known conditions in a fixed order (vector index days, retention days, max docs)
     * and ends with the description; any other condition key is left out. Example: policy 2 with
     * 30 retention days and no description gives "2": ["retention-period-in-days : 30",
     * "description : No Description available"].
     */
    public static JSONObject getSummaryOfAllConfiguredRetentionPolicies() {
        JSONObject summaryJson = new JSONObject();

        for (Integer policyId : retentionPolicyIdVsConditionsMap.keySet()) {
            JSONArray policyJsonArr = new JSONArray();
            LinkedHashMap<String, String> conditionsMap = retentionPolicyIdVsConditionsMap.get(policyId);

            if (conditionsMap.containsKey("vector-index-creation-in-days")) {
                policyJsonArr.put("vector-index-creation-in-days : " + conditionsMap.get("vector-index-creation-in-days"));
            }

            if (conditionsMap.containsKey("retention-period-in-days")) {
                policyJsonArr.put("retention-period-in-days : " + conditionsMap.get("retention-period-in-days"));
            }

            if (conditionsMap.containsKey("max-docs-count")) {
                policyJsonArr.put("max-docs-count : " + conditionsMap.get("max-docs-count"));
            }

            policyJsonArr.put("description" + " : " + retentionPolicyIdVsDescriptionMap.getOrDefault(policyId, "No Description available"));

            summaryJson.put(String.valueOf(policyId), policyJsonArr);
        }

        return summaryJson;
    }

    /**
     * Returns the deletionType for which number of deletion to perform is less among <li>TIME_BASED_IDX_DELETION</li> <li>DOCUMENT_COUNT_BASED_IDX_DELETION</li>
     * If more than one policy exists for a given moduleId, then this function iterates through all the policies and finally returns the deletionType for which number deletion to perform is less
     *
     * @param storeName
     * @param deltaServiceName
     * @param moduleId
     * @param retentionPolicyId
     * @return deletionType
     * @throws Exception
     */
    public static DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE findDeletionTypeForCleanup(String storeName, String deltaServiceName, String moduleId, Integer retentionPolicyId) throws Exception {

        // No deletion if NO_DELETION_POLICY is configured for a module
        if (retentionPolicyId == -1) {
            LOGGER.log(Level.FINE, "DeltaIndexCleanup --> NO_DELETION_POLICY(-1) configured for storeName {0} deltaService {1} moduleId {2}. Skipping deletion....", new Object[]{storeName, deltaServiceName, moduleId});
            return DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE.NO_DELETION;
        }

        // Both limits are read from configuration as strings, with defaults 10 percent and 100000
        // docs. A non-numeric value throws NumberFormatException before any counting starts.
        int docsToCleanupPercentThreshold = Integer.parseInt(SearchMigrationUtil.getConfValue("delta-index-docs-to-cleanup-percent-threshold", "10"));
        int docsCountToCleanupUpperBound = Integer.parseInt(SearchMigrationUtil.getConfValue("delta-index-docs-count-to-cleanup-upper-bound", "100000"));

        // The counts cover this store, service and module only, with chunk docs of doc type 1 left
        // out when chunking is on.
        String pkCriteriaForDelete = formPKCriteriaForDelete(storeName, deltaServiceName, moduleId, true);
        // The block list is fetched once and reused for the total count and the time-based count,
        // so both queries read the same set of chunks.
        List<BlockInfo> blockInfoList = DFSUtil.getChunkList(2, storeName, deltaServiceName);

        // The time field is chosen per service and module. It is used both for the numeric-field
        // map and for the range clause of the time condition.
        String timeFieldName = VectorizerUtil.getTimeFieldName(deltaServiceName, moduleId);

        HashMap<String, Integer> numericFieldsMap = new HashMap<>();
        numericFieldsMap.put(timeFieldName, 1);

        int totalResultCount = ValidateDocsCount.getNoOfResultsFromIndexSequential(deltaServiceName, storeName, pkCriteriaForDelete, blockInfoList, 2, true, numericFieldsMap);

        // An empty module returns NO_DELETION here, so the percentage below is never taken of
        // zero.
        if (totalResultCount == 0) {
            LOGGER.log(Level.INFO, "DeltaIndexCleanup --> No docs found for storeName {0} deltaService {1} moduleId {2} searchQuery: {3} Skipping deletion...", new Object[]{storeName, deltaServiceName, moduleId, pkCriteriaForDelete});
            return DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE.NO_DELETION;
        }

        // x % of docs
        int minNoOfDocsToDelete = (int) ((docsToCleanupPercentThreshold / 100.0) * totalResultCount);

        LOGGER.log(Level.FINE, "DeltaIndexCleanup --> Total docs count for storeName {0} deltaService {1} moduleId {2} totalResultCount {3} minNoOfDocsToDelete {4} searchQuery {5}", new Object[]{storeName, deltaServiceName, moduleId, totalResultCount, minNoOfDocsToDelete, pkCriteriaForDelete});

        LinkedHashMap<String, String> conditionsMap = retentionPolicyIdVsConditionsMap.get(retentionPolicyId);

        // To find out deletionType for which number of docs to delete is less with conditions defined in retention policy
        List<Pair<DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE, Integer>> deletionTypeVsDocsToDelete = new ArrayList<>();

        // Each condition is judged on its own. It qualifies when its deletion count reaches either
        // the percentage minimum or the absolute upper bound. On 2,000,000 docs, where 10 percent
        // is 200,000, a count of 100,000 already qualifies through the bound. Condition keys other
        // than the two handled here, such as vector index days, are ignored.
        for (String conditionKey : conditionsMap.keySet()) {

            if (conditionKey.equals("retention-period-in-days")) {
                // Counts the docs whose time field is at or before now minus the retention period.
                // With 30 days, that excludes the most recent 2,592,000,000 ms.
                long timePeriodOfDataToRetainInMillis = convertDaysToMillis(Long.parseLong(conditionsMap.get(conditionKey)));

                String cleanupCriteria = pkCriteriaForDelete + " AND " + formDeleteCriteriaForGivenTimeFrame(timeFieldName, timePeriodOfDataToRetainInMillis);

                int docsToDelete = ValidateDocsCount.getNoOfResultsFromIndexSequential(deltaServiceName, storeName, cleanupCriteria, blockInfoList, 2, true, numericFieldsMap);

                LOGGER.log(Level.INFO, "DeltaIndexCleanup --> Computed docsToDelete for TIME_BASED_IDX_DELETION for storeName {0} deltaService {1} moduleId {2} docsToDelete {3} minDocsToDelete {4} docsCountToCleanupUpperBound {5} cleanupCriteria {6}", new Object[]{storeName, deltaServiceName, moduleId, docsToDelete, minNoOfDocsToDelete, docsCountToCleanupUpperBound, cleanupCriteria});

                if (docsToDelete >= minNoOfDocsToDelete || docsToDelete >= docsCountToCleanupUpperBound) {
                    LOGGER.log(Level.INFO, "DeltaIndexCleanup --> Found deletionType TIME_BASED_IDX_DELETION, storeName {0} deltaService {1} moduleId {2}", new Object[]{storeName, deltaServiceName, moduleId});
                    deletionTypeVsDocsToDelete.add(new Pair<>(DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE.TIME_BASED_IDX_DELETION, docsToDelete));
                }
            } else if (conditionKey.equals("max-docs-count")) {
                int maxDocsCountToRetain = Integer.parseInt(conditionsMap.get(conditionKey));

                // The count-based deletion is the surplus over the cap. For example, 2,500 docs
                // with a cap of 2,000 gives 500, which passes a minimum of 250. When the total is
                // below the cap the result is negative, so it never qualifies, because the minimum
                // is at least 0.
                int docsToDelete = totalResultCount - maxDocsCountToRetain;

                LOGGER.log(Level.INFO, "DeltaIndexCleanup --> Computed docsToDelete for DOCUMENT_COUNT_BASED_IDX_DELETION, storeName {0} deltaService {1} moduleId {2} docsToDelete {3} minDocsToDelete {4} docsCountToCleanupUpperBound {5} criteria {6}", new Object[]{storeName, deltaServiceName, moduleId, docsToDelete, minNoOfDocsToDelete, docsCountToCleanupUpperBound, pkCriteriaForDelete});

                if (docsToDelete >= minNoOfDocsToDelete || docsToDelete >= docsCountToCleanupUpperBound) {
                    LOGGER.log(Level.INFO, "DeltaIndexCleanup --> Found deletionType DOCUMENT_COUNT_BASED_IDX_DELETION for storeName {0} deltaService {1} moduleId {2}", new Object[]{storeName, deltaServiceName, moduleId});

                    deletionTypeVsDocsToDelete.add(new Pair<>(DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE.DOCUMENT_COUNT_BASED_IDX_DELETION, docsToDelete));
                }
            }
        }

        // When both conditions qualify, the smaller deletion is returned. For example, time-based
        // 400 against count-based 500 returns TIME_BASED_IDX_DELETION. List.sort is stable, so on
        // a tie the condition listed first in the policy wins.
        if (!deletionTypeVsDocsToDelete.isEmpty()) {
            // finding deletionType for which number of docs to delete is less
            deletionTypeVsDocsToDelete.sort(Comparator.comparingInt(Pair::getSecond));
            return deletionTypeVsDocsToDelete.get(0).getFirst();
        }

        LOGGER.log(Level.INFO, "DeltaIndexCleanup --> Cleanup not required for storeName {0} deltaService {1} moduleId {2} totalResultCount {3}", new Object[]{storeName, deltaServiceName, moduleId, totalResultCount});
        return DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE.NO_DELETION;
    }

    /**
     * Returns the loaded conditions for the id, or null when that id was not loaded. Nothing here
     * copies the map, so callers receive the shared entry.
     */
    public static LinkedHashMap<String, String> getConditionForPolicyID(Integer policyID) {
        LinkedHashMap<String, String> conditionMap = retentionPolicyIdVsConditionsMap.get(policyID);
        return conditionMap;
    }

    /**
     * Returns the search criteria matching the docs of given storeName, deltaService and moduleId
     *
     * @param storeName
     * @param deltaServiceName
     * @param moduleID
     * @param excludeChunkedDocs (true if chunked docs are to be excluded)
     * @return search criteria
     * @throws Exception
     */
    public static String formPKCriteriaForDelete(String storeName, String deltaServiceName, String moduleID, boolean excludeChunkedDocs) throws Exception {
        // isNewFieldModel decides which Lucene field names the service, module and doc type
        // clauses use. The store field name comes from the service's index helper config instead.
        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(deltaServiceName);

        StringBuilder searchCriteriaToDelete = new StringBuilder();
        // Every value goes through QueryParser.escape, so a ':' inside a name becomes "\:" and
        // cannot split the field:value pair. The result is three field:value clauses joined by
        // AND.
        searchCriteriaToDelete.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel)).append(":").append(QueryParser.escape(deltaServiceName));
        searchCriteriaToDelete.append(" AND ");

        searchCriteriaToDelete.append(IndexConfigManager.getIndexHelperConfig(deltaServiceName, SearchGridConstants.storeNameKey)).append(":").append(QueryParser.escape(storeName));
        searchCriteriaToDelete.append(" AND ");

        searchCriteriaToDelete.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel)).append(":").append(QueryParser.escape(moduleID));

        // Chunk docs are excluded only when chunking is enabled for this store and the caller asks
        // for it. The doc type value 1 matches the clause that checkAndExcludeChunkDocsInCriteria
        // appends.
        if (VectorizerUtil.isChunkingEnabled(deltaServiceName, storeName) && excludeChunkedDocs) {
            searchCriteriaToDelete.append(" AND NOT ");
            searchCriteriaToDelete.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel)).append(":").append("1");
        }
        return searchCriteriaToDelete.toString();
    }

    /**
     * Returns search criteria for given timeWindow ( Between 0 and current time minus timePeriodOfDataToRetainInMillis)
     *
     * @param timeFieldName
     * @param timePeriodOfDataToRetainInMillis
     * @return search criteria
     */
    public static String formDeleteCriteriaForGivenTimeFrame(String timeFieldName, long timePeriodOfDataToRetainInMillis) {
        // The range starts at 0 and includes both ends, so every doc at or before the cutoff
        // matches. With now at 1,000,000,000,000 ms and 30 days retained, the clause is field:[0
        // TO 997408000000]. The cutoff is read from the clock on every call.
        return timeFieldName + ":[0 TO " + (System.currentTimeMillis() - timePeriodOfDataToRetainInMillis) + "]";
    }

    public static void addToDeltaIndexCleanupInfo(String storeName, String deltaServiceName) throws Exception {
        // Services that are not delta services are skipped without error, so callers may pass any
        // service name.
        if (SearchGridUtil.isDeltaService(deltaServiceName)) {
            DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
            deltaIndexCleanupBean.addToDeltaIndexCleanupInfo(storeName, deltaServiceName);
            LOGGER.log(Level.INFO, "Added storeName {0} deltaService {1} to DeltaIndexCleanupInfo table", new Object[]{storeName, deltaServiceName});
        }
    }

    public static void deleteFromDeltaIndexCleanupInfo(String storeName, String deltaServiceName) throws Exception {
        if (SearchGridUtil.isDeltaService(deltaServiceName)) {
            // A bean failure is logged and rethrown, wrapped with the store and service named in
            // the message.
            try {
                DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
                deltaIndexCleanupBean.deleteFromDeltaIndexCleanupInfo(storeName, deltaServiceName);
                LOGGER.log(Level.INFO, "Deleted storeName {0} deltaService {1} from DeltaIndexCleanupInfo table", new Object[]{storeName, deltaServiceName});
            } catch (Exception ex) {
                String expMsg = "Exception occurred while deleting storeName : " + storeName + " deltaService : " + deltaServiceName + " from DeltaIndexCleanupInfo table";
                LOGGER.log(Level.SEVERE, expMsg);
                throw new Exception(expMsg, ex);
            }
        }
    }

    public static DeltaIndexDeletion getDeltaIndexDeletionInstance(String storeName, String deltaServiceName, String moduleId, DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE deletionType) throws Exception {
        // Only the two real deletion types map to a handler. NO_DELETION, like any other value,
        // throws, so callers must check the result of findDeletionTypeForCleanup before asking for
        // an instance.
        switch (deletionType) {
            case TIME_BASED_IDX_DELETION -> {
                return new TimeBasedDeltaIndexDeletion(storeName, deltaServiceName, moduleId);
            }
            case DOCUMENT_COUNT_BASED_IDX_DELETION -> {
                return new DocsCountBasedDeltaIndexDeletion(storeName, deltaServiceName, moduleId);
            }
            default -> {
                throw new Exception("Invalid deletionType : " + deletionType);
            }
        }
    }

    public static JSONObject doCleanupForStoreName(String storeName, String deltaServiceName) {
        JSONObject responseJson = new JSONObject();

        try {
            // This method never throws; every outcome, exceptions included, is returned as text
            // under DELETION_STATUS. Cleanup runs only for a delta service that is enabled for
            // this store and whose index exists in DFS.
            if (!SearchGridUtil.isDeltaService(deltaServiceName) || !DeltaServiceUtil.isDeltaIndexEnabledStoreName(deltaServiceName, storeName) || !DFSUtil.isIndexExistsInDFS(storeName, deltaServiceName)) {
                String responseMsg = "Cannot process delete criteria. Check 1)Is DeltaService ? " + deltaServiceName + " 2)Is DeltaService enabled for storename ? " + storeName + " 3)Is Index exists in DFS?";
                responseJson.put("DELETION_STATUS", responseMsg);
                LOGGER.log(Level.INFO, responseMsg);
                return responseJson;
            }

            DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");

            // An account already marked as loaded for cleanup is reported as in progress and no
            // new cleanup is started for it.
            boolean isAccountAlreadyLoaded = deltaIndexCleanupBean.isAccountAlreadyLoadedForCleanup(storeName, deltaServiceName);

            if (!isAccountAlreadyLoaded) {
                DeltaIndexCleanup deltaIndexCleanup = new DeltaIndexCleanup(storeName, deltaServiceName);
                DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS cleanupStatus = deltaIndexCleanup.doCleanup();
                responseJson.put("DELETION_STATUS", cleanupStatus.toString());
            } else {
                String responseMsg = "Cleanup operation already in progress for storeName : " + storeName + " deltaService : " + deltaServiceName;
                responseJson.put("DELETION_STATUS", responseMsg);
                LOGGER.log(Level.INFO, responseMsg);
            }
        } catch (Exception ex) {
            // Only the exception message goes into the response; the full stack trace goes to the
            // log.
            String expMsg = "Exception occurred while cleaning up delta index for storeName : " + storeName + " exMsg: " + ex.getMessage();
            responseJson.put("DELETION_STATUS", expMsg);
            LOGGER.log(Level.SEVERE, expMsg, ex);
        }

        return responseJson;
    }

    public static HashMap changeDeltaIndexRetentionPolicyForModule(String storeName, String deltaServiceName, String moduleId, int newRetentionPolicyId) throws Exception {
        HashMap responseMap = new HashMap();

        // The moduleId "-1" stands for all modules of the store and is accepted even though it is
        // not a valid module of the service.
        if (!SearchGridUtil.isDeltaService(deltaServiceName) || !DeltaServiceUtil.isDeltaIndexEnabledStoreName(deltaServiceName, storeName) || (!DeltaServiceUtil.isDeltaServiceValidModule(deltaServiceName, moduleId) && !moduleId.equals("-1"))) {
            String responseMsg = "Cannot change RetentionPolicyID. Check 1)Is DeltaService ? " + deltaServiceName + " 2)Is DeltaService enabled for storename ? " + storeName + "3)Check if module enabled for delta service ? " + moduleId;
            LOGGER.log(Level.INFO, responseMsg);
            responseMap.put("status", "FAILURE");
            responseMap.put("response", responseMsg);
            return responseMap;
        }

        // The policy id -1, meaning no deletion, is accepted even though it is not in the loaded
        // map. Any other id must have been loaded from the XML.
        if (!retentionPolicyIdVsConditionsMap.containsKey(newRetentionPolicyId) && newRetentionPolicyId != -1) {
            String responseMsg = "RetentionPolicyID : " + newRetentionPolicyId + " is not configured in delta-index-retention-policies.xml. Configured policy Ids: " + retentionPolicyIdVsConditionsMap.keySet();
            LOGGER.log(Level.INFO, responseMsg);
            responseMap.put("status", "FAILURE");
            responseMap.put("response", responseMsg);
            return responseMap;
        }

        // Asking for the policy a module already has is reported as a failure, not as a successful
        // no-op.
        int configuredRetentionPolicyId = getRetentionPolicyIdForModuleId(storeName, deltaServiceName, String.valueOf(moduleId));

        if (newRetentionPolicyId == configuredRetentionPolicyId) {
            String responseMsg = "Configured RetentionPolicyID for storename : " + storeName + " deltaService : " + deltaServiceName + " is same as given RetentionPolicyID. Configured RetentionPolicyID: " + configuredRetentionPolicyId + " given RetentionPolicyID: " + newRetentionPolicyId;
            LOGGER.log(Level.INFO, responseMsg);
            responseMap.put("status", "FAILURE");
            responseMap.put("response", responseMsg);
            return responseMap;
        }

        DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");

        // Policy changes are refused while the account is marked as loaded for cleanup.
        boolean isAccountAlreadyLoaded = deltaIndexCleanupBean.isAccountAlreadyLoadedForCleanup(storeName, deltaServiceName);

        if (isAccountAlreadyLoaded) {
            String responseMsg = "Account is already loaded for cleanup in DeltaIndexOperations table. Unable to change retention Policy. storeName : " + storeName + " deltaService : " + deltaServiceName;
            LOGGER.log(Level.INFO, responseMsg);
            responseMap.put("status", "FAILURE");
            responseMap.put("response", responseMsg);
            return responseMap;
        }

        // Check if all modules retention policy exists for a storeName and deltaService and update accordingly
        int allModulesPolicyId = getRetentionPolicyIdForModuleId(storeName, deltaServiceName, "-1");

        // When a single module is set to the same policy as the store-wide one, its own row is
        // deleted instead of written, so it falls back to the store-wide policy. Example:
        // store-wide 3, module 7 on 5, a request for 3 deletes module 7's row.
        if (!moduleId.equals("-1") && (allModulesPolicyId == newRetentionPolicyId)) {
            deltaIndexCleanupBean.deleteFromDeltaIndexRetentionPolicyTableForModule(storeName, deltaServiceName, moduleId);
            String responseMsg = "Set all modules retention policy for storename : " + storeName + " deltaService : " + deltaServiceName + " oldRetentionPolicyId: " + configuredRetentionPolicyId + " newRetentionPolicyId : " + newRetentionPolicyId;
            LOGGER.log(Level.INFO, responseMsg);
            responseMap.put("response", responseMsg);
            responseMap.put("status", "SUCCESS");
            responseMap.put("oldRetentionPolicy", configuredRetentionPolicyId);
            responseMap.put("newRetentionPolicy", newRetentionPolicyId);
            return responseMap;
        }

        // In every other case the bean stores the new id for this module, or for "-1" when the
        // store-wide policy is being changed.
        deltaIndexCleanupBean.addToDeltaIndexRetentionPolicyTable(storeName, deltaServiceName, moduleId, newRetentionPolicyId);

        String responseMsg = "Changed RetentionPolicy for storename: " + storeName + " deltaService: " + deltaServiceName + " oldRetentionPolicyId: " + configuredRetentionPolicyId + " newRetentionPolicyId: " + newRetentionPolicyId;
        LOGGER.log(Level.INFO, responseMsg);
        responseMap.put("response", responseMsg);
        responseMap.put("oldRetentionPolicy", configuredRetentionPolicyId);
        responseMap.put("newRetentionPolicy", newRetentionPolicyId);
        return responseMap;
    }

    public static String deleteFromDeltaIndexCleanupOperationTable(String storeName, String deltaServiceName) throws Exception {
        // An invalid service produces a message string here instead of an exception.
        if (!SearchGridUtil.isDeltaService(deltaServiceName)) {
            String msg = "Invalid deltaServiceName : " + deltaServiceName;
            LOGGER.log(Level.INFO, msg);
            return msg;
        }

        Transaction t = null;

        TransactionManager tm = DataAccess.getTransactionManager();

        try {
            DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");

            // Any transaction already bound to the thread is suspended. The row delete and the
            // loaded-state reset then commit or roll back together in their own transaction.
            // suspend returns null when no transaction is active, which is why resume in finally
            // is guarded.
            t = tm.suspend();

            tm.begin();

            int noOfRowsDeleted = deltaIndexCleanupBean.deleteFromDeltaIndexCleanupOperationTable(storeName, deltaServiceName);

            deltaIndexCleanupBean.updateLoadedStateInDeltaIndexCleanupInfo(deltaServiceName, Collections.singletonList(storeName), false);

            tm.commit();

            String msg = noOfRowsDeleted > 0 ? "Deleted from DeltaIndexCleanupOperation table for storeName : " + storeName + " and deltaServiceName : " + deltaServiceName : "No records available in DeltaIndexCleanupOperations";
            LOGGER.log(Level.INFO, msg);
            return msg;
        } catch (Exception ex) {
            // On failure the inner transaction is rolled back before the wrapped exception is
            // thrown. The suspended outer transaction is still resumed by the finally block.
            tm.rollback();
            String expMsg = "Exception occurred while deleting from DeltaIndexCleanupOperation table for storeName : " + storeName + " and deltaServiceName : " + deltaServiceName + " exMsg: " + ex.getMessage();
            LOGGER.log(Level.SEVERE, expMsg, ex);
            throw new Exception(expMsg, ex);
        } finally {
            if (t != null) {
                tm.resume(t);
            }
        }
    }

    public static boolean isRetentionPoliciesLoadedProperly() {
        return isRetentionPoliciesLoadedProperly;
    }

    /**
     * The arithmetic is long because days is long. One day is 86,400,000 ms and 30 days is
     * 2,592,000,000 ms, which would overflow an int.
     */
    public static long convertDaysToMillis(long days) {
        return days * 24 * 60 * 60 * 1000;
    }

    /**
     * @param deltaServiceName
     * @param storeName
     * @param searchCriteriaToDelete
     * @return If the service is a deltaService with chunking enabled, the given criteria with chunked child docs excluded;
     * otherwise the given criteria unchanged
     */
    public static String checkAndExcludeChunkDocsInCriteria(String deltaServiceName, String storeName, String searchCriteriaToDelete) {
        // Appends the same chunk-doc exclusion as formPKCriteriaForDelete to criteria built
        // elsewhere. Both checks must hold; otherwise the criteria come back unchanged.
        if (SearchGridUtil.isDeltaService(deltaServiceName) && VectorizerUtil.isChunkingEnabled(deltaServiceName, storeName)) {
            String docTypeField = LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, IndexConfigManager.isNewFieldModel(deltaServiceName));
            return searchCriteriaToDelete + " AND NOT " + docTypeField + ":1";
        }
        return searchCriteriaToDelete;
    }

    /**
     * Collects the time field from each result and skips results that lack it. A null list, an
     * empty list or no values at all gives null. Each element must be a ResultObject and each
     * value must parse as a long. Example: for values 100, 300 and 200, descending returns 300 and
     * ascending returns 100.
     */
    public static Long getTimeFieldValueFromSearchResult(String timeFieldName, boolean isDescending, List searchResultList) {
        ArrayList<Long> timeFieldValues = new ArrayList<>();

        if(searchResultList != null){
            for (Object o : searchResultList) {
                ResultObject resultObject = (ResultObject) o;

                String timeFieldValue = resultObject.getValue(timeFieldName);
                if (timeFieldValue != null) {
                    timeFieldValues.add(Long.parseLong(timeFieldValue));
                }
            }
        }


        if (!timeFieldValues.isEmpty()) {
            return isDescending ? Collections.max(timeFieldValues) : Collections.min(timeFieldValues);
        }

        return null;
    }

    /**
     * Builds a sort on the given field alone, typed as a long, in the requested direction, wrapped
     * in a new SortConfig.
     */
    public static SortConfig getSortConfig(String sortFieldName, boolean isDescending) {
        SortConfig sortConfig = new SortConfig();

        ZSSortField zsSortField = new ZSSortField(sortFieldName, isDescending);
        zsSortField.setFieldType(SearchDFSConstants.sortFieldLong);

        Sort sort = new Sort();
        sort.setSortFields(new ZSSortField[]{zsSortField});
        sort.setSortCriteria(2);
        sortConfig.setSorts(sort);

        return sortConfig;
    }

}
