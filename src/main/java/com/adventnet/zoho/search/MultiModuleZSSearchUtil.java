/*
 * Runs one search over several modules at once. For each module id in the query object it fetches
 * that module's chunk list from DFS, switching to the other client type when a fetch returns
 * nothing. It merges all blocks into one list with no duplicates, in the order first seen, records
 * the total fetch time, and hands the merged list to processChunkListForSearch.
 * addFieldConfigInSQO loads analyzer, multi-valued, numeric and not-analyzed string field settings
 * into the query object, combining per-module settings when the query carries a list of module ids
 * instead of a single one.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MultiModuleZSSearchUtil extends ZSSearchUtil {

    private static final Logger LOGGER = Logger.getLogger(MultiModuleZSSearchUtil.class.getName());

    @Override
    public SearchResults search(String storeName, String serviceName, String moduleIdStr, int methKey, int searchOpType, SearchQueryObject sqo, int clientType, SearchDataStatistics searchDataStatistics, boolean isSecureSearch) throws Exception {
        // The account check uses the store and service names held by the query object, not the
        // storeName and serviceName parameters, which are used for the DFS calls below.
        boolean isInverseEnabledAccount = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(sqo.getStoreName(), sqo.getServiceName());
        boolean isSearchFlow = true;
        long st = System.currentTimeMillis();
        // fInfoList keeps the merge order, while uniqueSet drops a block already added by an
        // earlier module, using BlockInfo's equals and hashCode.
        List<BlockInfo> fInfoList = new ArrayList();
        Set<BlockInfo> uniqueSet = new HashSet();
        SearchDFSConstants.SEARCH_POLICY searchPolicy = SearchPolicyUtil.getAccountSearchPolicy(sqo.getStoreName(), sqo.getServiceName());
        if (isSecureSearch) {
            // Under secure search the caller's clientType is discarded and replaced by one chosen
            // from the account's search policy.
            clientType = getDFSClientBasedOnSearchPolicy(isInverseEnabledAccount, searchPolicy);
        }
        for (int moduleId : sqo.getModuleIds()) {
            List<BlockInfo> fInfoListForModule = null;
            try {
                fInfoListForModule = DFSUtil.getChunkListForSearch(serviceName, storeName, clientType, moduleId + "", isSearchFlow);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while getting fileInfoList to {0}", clientType);
                // The fetch error is rethrown unless secure search is on and remote search is
                // allowed. Otherwise it is swallowed and the list stays null, so the block below
                // retries on the other client.
                if (!isSecureSearch || !isRemoteSearchEnabled(serviceName, clientType, searchPolicy, isInverseEnabledAccount)) {
                    throw ex;
                }
            }
            //Retry by redirecting the search to other DFS client
            if (fInfoListForModule == null || fInfoListForModule.isEmpty()) {
                LOGGER.log(Level.FINE, "Search is being redirected to remote client for {0} under {1}", new Object[]{sqo.getStoreName(), sqo.getServiceName()});
                // clientType is reassigned and not restored. Later modules start on the switched
                // client, and the last value is what processChunkListForSearch receives. For
                // example, with modules [1, 2], if module 1 is empty on client A it is retried on
                // B, and module 2 is then first fetched from B. An exception from this retry call
                // is not caught and ends the whole search.
                clientType = getInverseClientType(clientType);
                fInfoListForModule = DFSUtil.getChunkListForSearch(serviceName, storeName, clientType, moduleId + "", isSearchFlow);
            }

            // This is checked again because the retry can also return null or an empty list, in
            // which case the module simply adds no blocks.
            if (fInfoListForModule != null && !fInfoListForModule.isEmpty()) {
                for (BlockInfo blockInfo : fInfoListForModule) {
                    if (uniqueSet.add(blockInfo)) {
                        fInfoList.add(blockInfo);
                    }
                }
            }
        }

        // The measured time covers every module, including retries.
        long time = (System.currentTimeMillis() - st);
        DataCollectionUtil.miNNStats("getchunklist", "search", time);
        searchDataStatistics.setChunkListFetchTime(time);
        return processChunkListForSearch(sqo, fInfoList, methKey, clientType, searchDataStatistics);
    }

    @Override
    public void addFieldConfigInSQO(SearchQueryObject sqo) throws Exception {
            // The build version is set to -1 on every call, before any field settings are loaded.
            sqo.setBuildVerison(-1);
            if (sqo.isPerFieldAnalSet()) {
                String serviceName = sqo.getCategoryServiceName();
                String storeName = sqo.getStoreName();
                JSONObject perFieldAnalyzerData = FieldUtil.getAnalyzerPerFieldData(serviceName, storeName);
                // Custom analyzers are merged into the per-field analyzer data only when migration
                // is enabled for the service or for this account.
                if (IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
                    mergeCustomAnalyzerWithFieldAnalyzers(serviceName, perFieldAnalyzerData);
                }
                sqo.setPerFieldAnalyzerData(perFieldAnalyzerData);
                JSONObject customAnalyzerData = FieldUtil.getCustomAnalyzerData(sqo.getCategoryServiceName(), sqo.getStoreName());
                sqo.setCustomAnalyzerData(customAnalyzerData);
                // Each "NeedForSearch" flag is cleared once its data has been put on the query
                // object.
                sqo.setPerFieldAnalNeedForSearch(false);
            }
            if (sqo.isMultiValFieldsSet()) {
                sqo.setMultiValuedFieldsData(FieldUtil.getMultiValuedFields(sqo.getCategoryServiceName()));
                sqo.addMultiValFieldsNeedForSearch(false);
            }
            if (sqo.isNumericFieldMapSet()) {
                HashMap numericFieldsMap = null;
                // The order of precedence is a single module id (anything other than -1), then the
                // module id list, then the store-wide common map.
                if (sqo.getModuleId() != -1) {
                    numericFieldsMap = FieldUtil.getNumericFieldMap(sqo.getCategoryServiceName(), sqo.getStoreName(), String.valueOf(sqo.getModuleId()));
                } else if (sqo.getModuleIds() != null) {
                    numericFieldsMap = new HashMap();
                    for (int moduleId : sqo.getModuleIds()) {
                        // putAll lets a later module override an earlier one. If modules 1 and 2
                        // both map the same field, module 2's entry is kept.
                        numericFieldsMap.putAll(FieldUtil.getNumericFieldMap(sqo.getCategoryServiceName(), sqo.getStoreName(), String.valueOf(moduleId)));
                    }
                } else {
                    numericFieldsMap = FieldUtil.getCommonNumericFieldMap(sqo.getCategoryServiceName(), sqo.getStoreName());
                }
                sqo.setNumericFieldsMap(numericFieldsMap);
                sqo.isNumFieldMapNeedForSearch(false);
            }
            if (sqo.isNotAnalyzedStringFieldsSet()) {
                JSONObject notAnalyzedStringFields = null;
                if (sqo.getModuleId() != -1) {
                    notAnalyzedStringFields = FieldUtil.getNotAnalyzedStringFields(sqo.getCategoryServiceName(), sqo.getStoreName(), String.valueOf(sqo.getModuleId()));
                } else if (sqo.getModuleIds() != null) {
                    notAnalyzedStringFields = new JSONObject();
                    for (int moduleId : sqo.getModuleIds()) {
                        JSONObject notAnalyzedStringFieldsForModule = FieldUtil.getNotAnalyzedStringFields(sqo.getCategoryServiceName(), sqo.getStoreName(), String.valueOf(moduleId));
                        // As with the numeric map, a key from a later module replaces the same key
                        // from an earlier one.
                        mergeJSONObjects(notAnalyzedStringFields, notAnalyzedStringFieldsForModule);
                    }
                } else {
                    notAnalyzedStringFields = FieldUtil.getCommonNotAnalyzedStringFields(sqo.getCategoryServiceName(), sqo.getStoreName());
                }
                sqo.setNotAnalyzedStringFields(notAnalyzedStringFields);
                sqo.isNotAnalStrFieldsNeedForSearch(false);
            }
    }
    
    /**
     * Copies each top-level key of source into target, replacing existing values; nested objects
     * are not merged. A null source leaves target unchanged.
     */
    private static void mergeJSONObjects(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        for (String key : source.keySet()) {
            target.put(key, source.get(key));
        }
    }

}
