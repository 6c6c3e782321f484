/*
 * Runs one offline reindex for a service, store and module under an offline lock. run() takes the
 * lock, calls the subclass hooks preProcess, doOffline and postProcess in that order, and releases
 * the lock in a finally block. The protected fields are shared state between the hooks and the
 * helpers here: paths, offlineFileID, the cached processingStage and processedOfflineChangesCount.
 * The helpers store the processing stage and refresh the lock time, pick and copy the offline
 * index files, delete index entries that match a query, and compare per-replica document counts of
 * the rebuilt blocks.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.migration.IndexCopyToDR;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OfflineIndexImpl {

    private static final Logger LOGGER = Logger.getLogger(OfflineIndexImpl.class.getName());

    protected String storeName;
    protected String serviceName;
    protected String indexLockName;
    protected String moduleID;
    protected JSONObject changeObject;
    /**
     * Set once in the constructor and forced to true by isMetaOnlyStoreName() when the config
     * lists the store; nothing here sets it back to false.
     */
    protected boolean isMetaOnlyStoreName;
    /**
     * These three paths are not assigned in this class; checkAndProcessIndexFiles may point
     * processedOfflineChangesPath at initialOfflineChangesPath, and reindexTempPath is where
     * validateIndexCountAcrossReplication lists chunks.
     */
    protected String initialOfflineChangesPath;
    protected String processedOfflineChangesPath;
    protected String reindexTempPath;
    protected long changeID;
    protected boolean isDrEnabled;
    protected boolean isDeltaChangesProcessing;
    /**
     * Cached copy of the stored stage. setOfflineProcessingStage reads it,
     * updateOfflineProcessingStage writes it, and checkAndProcessIndexFiles sends it along when it
     * refreshes the lock.
     */
    protected int processingStage;

    protected IndexResponse indexResponse = new IndexResponse();
    protected boolean isAllReplicaWrite = true;
    /**
     * Stored together with each stage update and overwritten by checkAndProcessIndexFiles.
     */
    protected long processedOfflineChangesCount = 0;

    protected String offlineFileID = null;

    public OfflineIndexImpl(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.indexLockName = indexLockName;
        this.moduleID = moduleID;
        this.changeObject = changeObject;
        this.changeID = changeID;
        this.isDrEnabled = isDrEnabled;
        this.isDeltaChangesProcessing = isDeltaChangesProcessing;
        // Stores of an IMAP grid service always start as not meta-only, whatever
        // SearchGridUtil.isMetaOnlyStoreName says.
        this.isMetaOnlyStoreName = !SearchGridUtil.isImapGridService(serviceName) && SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName);
    }

    public IndexResponse run() throws Exception {
        boolean offlineLockAcquired = false;
        try {
            // The lock value records getProcessState(), so the lock table shows which kind of
            // process holds the key.
            offlineLockAcquired = OfflineLockUtil.insertOfflineLock(serviceName, storeName, moduleID, getProcessState());
            if(!offlineLockAcquired) {
                LOGGER.log(Level.INFO, "Offline :: Lock not acquired for serviceName - {0} storeName - {1} moduleID - {2}, skipping reindex", new Object[]{serviceName, storeName, moduleID});
                // offlineLockAcquired is still false here, so the finally block leaves alone the
                // lock that another run holds.
                throw new OfflineLockNotAcquiredException(serviceName, storeName, moduleID);
            }

            // The start time is taken after the lock is held, so postProcess measures only the
            // hook work and not the lock wait.
            long offlineStartTime = System.currentTimeMillis();
            preProcess();
            doOffline();
            postProcess(offlineStartTime);
            return indexResponse;
        }
        catch (OfflineLockNotAcquiredException ex) {
            throw ex;
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline :: Exception during reindex for serviceName - {0} storeName - {1} moduleID - {2}", new Object[]{serviceName, storeName, moduleID});
            throw ex;
        }
        finally {
        	// Failure/Success please remove if lock exists
           	if (offlineLockAcquired) {
        		// A failed release is only logged, so it cannot replace the hook's exception or
        		// the response already returned; the stale lock is then left to the
        		// OfflineLockUtil cleanups.
        		try {
					OfflineLockUtil.removeOfflineLock(serviceName, storeName, moduleID);
				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE, "Offline :: Exception while removing offline lock for serviceName - {0} storeName - {1} moduleID - {2}", new Object[]{serviceName, storeName, moduleID});
				}
        	}
        }
    }

    public abstract void preProcess() throws Exception;
    public abstract void doOffline() throws Exception;
    public abstract void postProcess(long offlineStartTime) throws Exception;
	public abstract int getClientType();
    public abstract int getProcessState();
    public abstract int getChunkOpTypeInt();

    public boolean isMainReindexSkipAccount() {
        boolean skipAccount = false;
        // Entries are split on commas with no trimming, so "s1, s2" yields " s2" and a store named
        // "s2" does not match.
        List<String> skipAccList = Arrays.asList(SearchGridUtil.getConfValue("main-reindex-skip-accounts","").split(","));
        if(skipAccList.contains(storeName)){
            skipAccount = true;
        }
        return skipAccount;
    }


    public boolean isReindexSkipAccount() throws Exception{
        boolean skipAccount = false;
        // The key depends on the grid of this client type, e.g. grid name G reads
        // "G-reindex-skip-accounts".
        List<String> skipAccList = Arrays.asList(SearchGridUtil.getConfValue(OfflineIndexUtil.getGridName(getClientType())+"-reindex-skip-accounts","").split(","));
        if(skipAccList.contains(storeName)){
            skipAccount = true;
        }
        return skipAccount;
    }

    protected boolean isMetaOnlyStoreName() {
        // Reads the config on every call. A store in the meta-only list and absent from the
        // live-indexing skip list latches the field to true; otherwise the constructor's value is
        // returned.
        List<String> metaReindexOnlyAccounts = Arrays.asList(SearchGridUtil.getConfValue("meta-only-reindex-accounts-list","").split(","));
        List<String> livePathIndexStoreNameList = Arrays.asList(SearchGridUtil.getConfValue("live-indexing-skip-accounts-list","").split(","));
        if(metaReindexOnlyAccounts.contains(storeName) && !livePathIndexStoreNameList.contains(storeName)){
            isMetaOnlyStoreName = true;
        }
        return isMetaOnlyStoreName;
    }

    public SearchDFSConstants.CHUNK_OP_TYPE getChunkOPType(){
        return SearchDFSConstants.getChunkOpType(getChunkOpTypeInt());
    }

    public void setOfflineProcessingStage() throws Exception {
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean","searchdb");
        // The stage is looked up per chunk op type and offlineFileID, so offlineFileID must be set
        // before this call if a specific file is meant.
        processingStage = offlineChangeBean.getOfflineProcessingStage(serviceName, storeName, moduleID, getChunkOpTypeInt(), offlineFileID); 
    }

    /**
     * Persists the stage with the current processed count first, then caches it, then refreshes
     * the lock value so it carries the new stage and a fresh time.
     */
    public void updateOfflineProcessingStage(int offlineStage) throws Exception {
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean","searchdb");
        offlineChangeBean.updateOfflineProcessingStage(serviceName, storeName, moduleID, processedOfflineChangesCount, offlineFileID, getChunkOpTypeInt(), offlineStage);
        processingStage = offlineStage;
        OfflineLockUtil.updateOfflineLockTime(serviceName, storeName, moduleID, offlineStage);
    }

    public void checkAndProcessIndexFiles() throws Exception{
        // This stored count is kept only when no file processing below overwrites it.
        processedOfflineChangesCount = OfflineIndexUtil.getOfflineChangesCount(storeName,serviceName, moduleID,offlineFileID);
        if (getClientType() == 2) {
            if(!isMetaOnlyStoreName()){
                // Client type 2 either processes the offline files, which replaces the count, or
                // for a meta-only store reuses the initial path as the processed path; it never
                // does the DR block transfer.
                processedOfflineChangesCount = OfflineIndexUtil.processOfflineIndexFiles(serviceName, storeName,getChunkOpTypeInt(), changeObject, processedOfflineChangesPath, initialOfflineChangesPath, DFSUtil.getSearchDFSFilesRegex(serviceName));
            }else{
                // No processed copy is built for meta-only stores, so later steps read the initial
                // changes.
                processedOfflineChangesPath = initialOfflineChangesPath;
            }
        } else {
        	if (isMetaOnlyStoreName()) {
                processedOfflineChangesPath = initialOfflineChangesPath;
            }
            // isMetaOnlyStoreName() re-reads the config each time, so the three calls in this
            // branch can see different lists if the config changes meanwhile.
            if(!isMetaOnlyStoreName() &&(isInverseEnabled() || isMainReindexSkipAccount())){
                processedOfflineChangesCount = OfflineIndexUtil.processOfflineIndexFiles(serviceName, storeName,getChunkOpTypeInt(), changeObject, processedOfflineChangesPath, initialOfflineChangesPath,DFSUtil.getSearchDFSFilesRegex(serviceName));
            }
            IndexCopyToDR indexCopyToDR = new IndexCopyToDR();
            boolean isShardEnabled = IndexShardUtil.isShardEnabled(this.storeName,this.serviceName,getClientType());
            String shardId = DFSPathUtil.getDFSPathSuffixForModule(this.storeName, this.serviceName, this.moduleID ,getClientType(),isShardEnabled);
            // The transfer runs for every other client type, even when nothing was processed, and
            // sends whatever processedOfflineChangesPath holds at this point.
            indexCopyToDR.blockTransferOfflineData(storeName, serviceName, false, processedOfflineChangesPath, shardId);
        }

        // Refreshes the lock time so the age-based cleanup does not expire a lock that is still in
        // use during long file work.
        OfflineLockUtil.updateOfflineLockTime(serviceName, storeName, moduleID, processingStage);
    }

    /**
     * Hook that subclasses may override; when true, non-meta-only stores of the non-2 client types
     * get their files processed.
     */
    protected boolean isInverseEnabled() {
        return false;
    }

    public IndexResponse deleteIndexForCriteria(String searchCriteriaToDelete, LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> reindexChangeIdMap, ArrayList uniqueModuleId, JSONObject numericFieldsInCriteria) throws Exception {
        // Process state 2 selects getIndexBean, any other value getDRIndexBean.
        IndexBean indexBean = getProcessState()==2?IndexEngineProcessUtil.getIndexBean(storeName, serviceName):IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);
        String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
        // This local changeObject shadows the field, so the instance's changeObject is left
        // unchanged.
        JSONObject changeObject = indexBean.formChangeObjForDeleteCriteria(serviceName, storeName,moduleID, uniqueKeyInIndex, searchCriteriaToDelete, numericFieldsInCriteria);
        IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
        // The same object is passed as both arguments, so the plugin works on it in place.
        indexChangeProcessorPlugin.preProcessCriteriaChangeObject(serviceName, changeObject, changeObject);
        JSONArray deleteCriteriaJson = new JSONArray();
        deleteCriteriaJson.put(changeObject);
        if(!IndexConfigManager.isConnector(serviceName)){
            // Runs one extra search only to log how many documents the criteria match before
            // deleting; connector services skip it.
            int noOfResults = ZSSearchUtil.getNoOfResultsFromIndex(searchCriteriaToDelete,storeName,serviceName,moduleID);
            LOGGER.log(Level.INFO,"Offline :: Delete Criteria for storeName- {0} and changeData - {1} and count for given criteria - {2}",new Object[]{storeName,deleteCriteriaJson.toString(),noOfResults});
        }
        // The delete goes through the normal bulk-change path as a one-element array built from
        // the criteria.
        return indexBean.processBulkChanges(serviceName, storeName,indexLockName,deleteCriteriaJson, reindexChangeIdMap, true, uniqueModuleId,false,Collections.emptyMap());
    }
    
    /**
     * Builds "<service field>:<service> AND <store key field>:<store>", with both values escaped
     * by QueryParser.escape, e.g. store "a:b" becomes a\:b so the colon stays literal.
     */
    private String getQueryForIndexValidate() throws Exception {
        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
        StringBuilder searchCriteria = new StringBuilder();
        searchCriteria = searchCriteria.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel)).append(":").append(QueryParser.escape(serviceName));
        searchCriteria = searchCriteria.append(" AND ");
        searchCriteria = searchCriteria.append(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey)).append(":").append(QueryParser.escape(storeName));
        return searchCriteria.toString();
    }

    public void validateIndexCountAcrossReplication() throws Exception {
        boolean isValidationEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-validation-for-reindex-enabled", "false"));
        // Validation is off unless "<service>-validation-for-reindex-enabled" is set to true.
        if (!isValidationEnabled) {
            return;
        }
        try {
            String block = "";
            String machine = "";
            int count = 0;
            int prevCount = 0;
            String searchInMachine;
            String query = getQueryForIndexValidate();
            // Each block under reindexTempPath lists the machines holding a replica, and every
            // replica is queried separately.
            List<BlockInfo> fInfoList = DFSUtil.getChunkList(getClientType(), serviceName, storeName, reindexTempPath, false);
            for (int i = 0; i < fInfoList.size(); i++) {
                BlockInfo fileInfo = fInfoList.get(i);
                String[] locs = fileInfo.getLocations();
                // Reset per block so the first replica only sets the baseline and is never
                // compared against another block.
                prevCount = -1;
                for (int j = 0; j < locs.length; j++) {
                    searchInMachine = locs[j];
                    block = fileInfo.getBlockId();
                    machine = searchInMachine;
                    count = ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, query, fileInfo, searchInMachine, getClientType());
                    // From the second replica on, the count must equal the previous replica's
                    // count and be non-zero. Counts 5,5,5 pass; 5,4 fails; 0,0 fails on the
                    // second; a block with a single replica is never checked, even at 0.
                    if ((prevCount != -1) && (Math.abs(prevCount - count) != 0 || count == 0)) {
                        throw new Exception("Offline blocks documents count mismatch for storeName-" + storeName + " serviceName-" + serviceName + " blockID-" + block + " in location- " + machine + " with count = " + count + " previous location count= " + prevCount);
                    }
                    prevCount = count;
                }
            }
        }
        catch (Exception ex) {
            // Every failure in the block above, including chunk listing or query errors, sends the
            // audit mail and moves the stored stage back to the indexing stage for this process
            // state before rethrowing.
            AuditMailUtil.sendOfflineReindexMail(serviceName, storeName, moduleID, "Failedin validate Docs Count");
            updateOfflineProcessingStage(OfflineIndexUtil.getIndexingStage(getProcessState()));
            throw ex;
        }
    }
}
