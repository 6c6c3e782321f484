/*
 * Runs an offline reindex of one module's documents that match a criteria, in an indexing stage
 * and then a rename stage chosen by processingStage. preProcess resolves the change token, the
 * change count and the paths, decides whether a separate temp path is used, and clears leftovers
 * of an earlier indexing attempt. In the indexing stage doOffline bulk-writes the index. On a
 * separate path it then merges the blocks and moves on to the rename stage. Otherwise it writes
 * straight into the live index under the live-indexing lock, with the delete criteria attached to
 * the change object. The rename stage deletes the old matching records, renames the temp blocks
 * into the live path and merges chunks, all under that lock.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.index.LiveIndexingHelper;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONObject;

public class CriteriaBasedReindex extends AppendIndex {
	
	private static final Logger LOGGER = Logger.getLogger(CriteriaBasedReindex.class.getName());

	public CriteriaBasedReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
	}
	
	/**
	 * Operation type code used for every stats-table entry, for the bulk writer and for
	 * post-processing; subclasses inherit it unchanged.
	 */
	@Override
	public int getChunkOpTypeInt() {
		return 45;
	}
	
	/**
	 * Always false here, so the early return at the start of doOffline never fires for this class.
	 */
	@Override
	public boolean isReindexSkipAccount(){
		return false;
	}
	
	/**
	 * Paths and flags must be set before deleteTempOfflinePaths runs, because it reads
	 * isSeparatePath, reindexTempPath and processedOfflineChangesPath.
	 */
	@Override
	public void preProcess() throws Exception {
		initTempOfflinePaths();
		deleteTempOfflinePaths();
	}
	
	private void initTempOfflinePaths() throws Exception {
		try{
			this.offlineFileID = OfflineIndexUtil.getReIndexTokenFromChangeData(this.changeObject);
			// The number of offline changes for this token decides below whether the reindex goes
			// to a separate path.
			processedOfflineChangesCount = OfflineIndexUtil.getOfflineChangesCount(this.storeName, this.serviceName, this.moduleID, this.offlineFileID);
			
			// The two flags are set as opposites here; doOffline may later flip them to
			// separate-path mode.
			isAllReplicaWrite = !LiveIndexingHelper.isSeparatePathReindex(storeName, serviceName, processedOfflineChangesCount, getClientType());
			isSeparatePath = !isAllReplicaWrite;
			
			// Runs before deleteTempOfflinePaths, which compares processingStage with the indexing
			// stage.
			setOfflineProcessingStage();
			
			initialOfflineChangesPath = DFSPathUtil.getCriteriaReindexInitialChangesPath(this.serviceName, this.moduleID, this.offlineFileID);
			processedOfflineChangesPath = DFSPathUtil.getProcessedChangesPath(this.serviceName, this.storeName, getClientType(), this.changeID);
			reindexTempPath = DFSPathUtil.getSeparateBlockPath(this.serviceName, this.storeName, this.moduleID, isSeparatePath, getClientType());
			
			// Success and failure record different codes in the stats table; on failure the
			// exception is still rethrown to the caller.
			OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 8, getClientType(), offlineFileID);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Offline - Criteria Reindex :: Exception while initialising for storeName - {0} serviceName - {1} moduleID - {2} offlineFileID {3}", new Object[]{this.storeName, this.serviceName, moduleID, offlineFileID});
			OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 9, getClientType(), offlineFileID);
			throw ex;
		}
	}
	
	/**
	 * Deletes only in the indexing stage, so a retried indexing run starts from empty directories.
	 * In the rename stage the already written temp index is kept so it can be renamed.
	 */
	private void deleteTempOfflinePaths() throws Exception {
		try{
			if (processingStage == OfflineIndexUtil.getIndexingStage(getProcessState())) {
				if(isSeparatePath) {
					DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, reindexTempPath, true);
				}
				DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, processedOfflineChangesPath, true);
				OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 10, getClientType(), offlineFileID);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Offline - Criteria Reindex :: Exception while deleting offline paths for storeName - {0} serviceName - {1} moduleID - {2} offlineFileID {3}", new Object[]{this.storeName, this.serviceName, moduleID, offlineFileID});
			OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 11, getClientType(), offlineFileID);
			throw ex;
		}
	}

	@Override
	public void doOffline() throws Exception {
		// Passed to every release call, so the lock is released only when this run actually took
		// it, including from the catch block.
		boolean isLiveIndexLocked = false;
		try {
			if(isReindexSkipAccount()){
				return;
			}
			/*
			 * Indexing Stage
			 * 1. Writes the index and merges the parallel reindexed blocks
			 */
			long statTime = System.currentTimeMillis();
			if (processingStage == OfflineIndexUtil.getIndexingStage(getProcessState())) {
				BulkIndexImpl bulkIndex = new BulkIndexImpl(getClientType());
				this.checkAndProcessIndexFiles();
				OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 13, getClientType(), offlineFileID);							
				
				// If the account has single change or the data to be reindexed are less, separate path has not been created yet. So need to lock and perform live indexing
				if (LiveIndexingHelper.isSeparatePathReindex(storeName, serviceName, processedOfflineChangesCount, getClientType())) {
					isAllReplicaWrite = false;
					isSeparatePath = true;
					DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, reindexTempPath, true);
				} else {
					LOGGER.log(Level.INFO, "Offline - Criteria Reindex :: Single Block and limited changes to index, hence no separate path");
					
					// Live writes go straight into the index, so the lock is taken before anything
					// is written.
					isLiveIndexLocked = OfflineIndexUtil.checkAndLockLiveIndexing(indexLockName, getClientType()); 
							
					String changeData = this.changeObject.get("CHANGE_DATA").toString();
					JSONObject changeDataObject = new JSONObject(changeData);
					// changes_count is a count, not a field to match, so it is removed before the
					// remaining keys are turned into criteria.
					changeDataObject.remove("changes_count");
					JSONObject criteria = new JSONObject();
					JSONObject numericFieldsInCriteria = new JSONObject();
					// getDeleteCriteria also fills numericFieldsInCriteria as a side effect, so
					// the nf entry can only be tested after this call.
					criteria.put("delete_criteria", getDeleteCriteria(changeDataObject, numericFieldsInCriteria));
					if(numericFieldsInCriteria.length() > 0) {
						criteria.put("nf", numericFieldsInCriteria);
					}
					changeObject.put("criteria", criteria);
				}
				// The response is kept in indexResponse; the rename stage later adds its delete
				// count to this same object.
				this.indexResponse = bulkIndex.writeIndexInOffline(this.storeName, this.serviceName, getChunkOpTypeInt(), OfflineIndexUtil.getModuleIDList(this.storeName, this.serviceName), 
						reindexTempPath, processedOfflineChangesPath, this.moduleID, this.changeObject, isAllReplicaWrite, isSeparatePath, this.offlineFileID, this.processingStage);
				LOGGER.log(Level.INFO, "Offline - Criteria Reindex :: Reindex - Index Processing completed ... service - {0}; storeName - {1}; moduleID - {2}; chunkOpTypeInt - {3}; Time - {4}; offlineFileID {5}", new Object[]{this.serviceName, this.storeName, this.moduleID, this.getChunkOpTypeInt(), System.currentTimeMillis() - statTime, offlineFileID});
				
				// Without a separate path the work is already in the live index, so the lock is
				// released and the merge and rename stage are skipped.
				if (!isSeparatePath) {
					OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName, isLiveIndexLocked);
					return;
				}
				
				OfflineIndexUtil.mergeParallelReindexedBlocks(this.serviceName, this.storeName, this.moduleID, getClientType(), getChunkOpTypeInt(), reindexTempPath, isAllReplicaWrite, isSeparatePath, offlineFileID, processingStage);
				// Moving to the rename stage lets the check below run in this same call. A run
				// that restarts after this point skips indexing and resumes at rename.
				updateOfflineProcessingStage(OfflineIndexUtil.getRenameStage(getProcessState()));
			}
			
			/*
			 *  Rename Processing Stage
			 *  1. Deletes the records matching the criteria
			 *  2. Renames the reindexed temp directory to the live index path
			 */
			String liveIndexPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(this.serviceName, this.storeName, getClientType());
			// Sharded accounts rename into the module's own path instead of the store-level index
			// directory.
			boolean isShardAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, getClientType());
			if(isShardAccount) {
				liveIndexPath = DFSPathUtil.getModulePath(storeName, serviceName, moduleID, getClientType());
			}
			
			if (processingStage == OfflineIndexUtil.getRenameStage(getProcessState())) {
				// Validation happens before the lock is taken, so live indexing is not held up
				// while it runs.
				validateIndexCountAcrossReplication();
				
				// One lock covers the delete, the rename and the chunk merge, so live indexing
				// cannot interleave with them.
				isLiveIndexLocked = OfflineIndexUtil.checkAndLockLiveIndexing(this.indexLockName, getClientType());
				
				long startTimeForDeleteRecords = System.currentTimeMillis();
				// Runs before the rename, while the reindexed blocks are still in the temp path,
				// so the criteria delete reaches only the old live documents.
				IndexResponse currentIndexResponse = deleteRecordsByCriteria();
				indexResponse.setDocsCount(indexResponse.getDocsCount() + currentIndexResponse.getDocsCount());
				LOGGER.log(Level.INFO, "Offline - Criteria Reindex :: Time taken to delete records by module ", (System.currentTimeMillis() - startTimeForDeleteRecords));
				
				LOGGER.log(Level.INFO, "Offline - Criteria Reindex :: Separate path has been copied and going to rename Separate path to index path, since the some indexed data are available at new directory ");
				OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 20, getClientType(), offlineFileID);							
				DFSUtil.renameBlocks(getClientType(), this.serviceName, this.storeName, reindexTempPath, liveIndexPath);
				OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 21, getClientType(), offlineFileID);
				
				checkAndMergeChunks(liveIndexPath);
				
				OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName, isLiveIndexLocked);
			}
		} catch (Exception ex) {
			// The lock is released according to the flag and the exception is rethrown; any stage
			// already advanced in this call is not undone here.
			LOGGER.log(Level.SEVERE, "Offline - Criteria Reindex :: Exception while indexing for storeName - {0} serviceName - {1} moduleID - {2} processingStage - {3} offlineFileID {4}",new Object[]{this.storeName, this.serviceName, this.moduleID, this.processingStage, this.offlineFileID});
			OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName, isLiveIndexLocked);
			throw ex;
		}
	}

	/**
	 * Builds a Lucene query that ANDs service, store, module and the change's own criteria, with
	 * each value escaped so that special characters match literally. For example, service crm,
	 * store s1 and module 7 give serviceField:crm AND storeField:s1 AND moduleField:7 AND followed
	 * by the criteria text. The field names depend on the new-field-model setting and the helper
	 * config. numericFieldsInCriteria is handed on to formDeleteCriteriaJson, and callers read it
	 * afterwards.
	 */
	private String getDeleteCriteria(JSONObject deleteCriteriaFields, JSONObject numericFieldsInCriteria) throws Exception {
		boolean isNewFieldFlow=IndexConfigManager.isNewFieldModel(serviceName);
		
		StringBuilder searchCriteriaToDelete = new StringBuilder();
		searchCriteriaToDelete = searchCriteriaToDelete.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE,isNewFieldFlow) + ":" + QueryParser.escape(this.serviceName));
		searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
		searchCriteriaToDelete = searchCriteriaToDelete.append(IndexConfigManager.getIndexHelperConfig(this.serviceName, SearchGridConstants.storeNameKey) + ":" + QueryParser.escape(this.storeName));
		String moduleIdKey=LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID,isNewFieldFlow);
		searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
		searchCriteriaToDelete = searchCriteriaToDelete.append(moduleIdKey + ":" + QueryParser.escape(this.moduleID));
		searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");

		String deleteCriteriaString = IndexEngineUtil.formDeleteCriteriaJson(this.serviceName, this.storeName, deleteCriteriaFields, this.moduleID, numericFieldsInCriteria);
		
		searchCriteriaToDelete.append( deleteCriteriaString );
		
		return searchCriteriaToDelete.toString();
	}
	
	/**
	 * Rebuilds the criteria from CHANGE_DATA on its own rather than reusing the criteria from the
	 * indexing stage, because the rename stage can run in a later call.
	 */
	private IndexResponse deleteRecordsByCriteria() throws Exception {
		String changeData = this.changeObject.get("CHANGE_DATA").toString();
		
		JSONObject changeDataObject = new JSONObject(changeData);
		changeDataObject.remove("changes_count");
		
		JSONObject numericFieldsInCriteria = new JSONObject();
		String searchCriteriaToDelete = getDeleteCriteria(changeDataObject, numericFieldsInCriteria);
		
		// A single entry maps this change to DELETE_ON_CRITERIA, and the module list holds only
		// this module, so the delete is scoped to one change and one module.
		LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> tempChangeIdMap = new LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE>();
		tempChangeIdMap.put(this.changeID, SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA);
		
		ArrayList<String> uniqueModuleIDList = new ArrayList<String>();
		uniqueModuleIDList.add(moduleID);
		
		LOGGER.log(Level.INFO, "Offline - Criteria Reindex :: storeName - {0} fileID - {1} delete criteria - {2}", new Object[]{this.storeName, this.offlineFileID, searchCriteriaToDelete});
		return deleteIndexForCriteria(searchCriteriaToDelete, tempChangeIdMap, uniqueModuleIDList, numericFieldsInCriteria);
	}
	
	@Override
	public void postProcess(long offlineStartTime) throws Exception{
		// The elapsed time passed on is the current time minus offlineStartTime, in milliseconds.
		OfflineIndexUtil.handleOfflineCompletedAccounts(this.serviceName, this.storeName, this.moduleID, this.getChunkOpTypeInt(), this.getClientType(), this.initialOfflineChangesPath, this.processedOfflineChangesPath, this.isDrEnabled, (System.currentTimeMillis() - offlineStartTime), this.isMainReindexSkipAccount());
	}

}
