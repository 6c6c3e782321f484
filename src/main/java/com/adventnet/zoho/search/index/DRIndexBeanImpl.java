/*
 * Runs the disaster-recovery ("dr") flavour of the index-operation pipeline by overriding the
 * hooks of IndexBeanImpl. Those hooks supply "dr-" prefixed configuration keys, DR lock, error and
 * migration table names, client id 3, and the IS_PROCESSED_IN_MAIN column used to select and mark
 * operation rows. Batch and offline writes go through the DR index utilities, unless
 * GridSwitchHandler reports a DR conflict for the service; then they are applied the way the
 * current DC applies them. Refresh requests copy freshly built blocks over, merge them into the DR
 * search path and only then drop the change row. Parent index copies record their progress in a
 * transaction of their own.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.migration.IndexMigration;
import com.adventnet.zoho.search.migration.IndexCopyToDR;
import com.adventnet.zoho.search.migration.MergeIndex;
import com.adventnet.zoho.search.migration.SelfReindexHandler;
import com.adventnet.zoho.search.offline.OfflineIndexImpl;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DRIndexBeanImpl extends IndexBeanImpl implements IndexBean {
	
	private static final Logger LOGGER = Logger.getLogger(DRIndexBeanImpl.class.getName());
	
	public static boolean isAllLogValuesNeeded = false;
	/**
	 * Selects operation rows by comparing IS_PROCESSED_IN_MAIN with 1; getDRColumnName names the
	 * same column and updateIndexOperationTable writes 2 into it, so these three must change
	 * together.
	 */
	@Override
	protected Criteria getDefaultCriteria(String tableName) {
		Criteria criteria = new Criteria(new Column(tableName, "IS_PROCESSED_IN_MAIN"), 1, 0, false);
		return criteria;
	}

	/**
	 * The key is "dr-" + service + "-" + the batch-delay suffix, defaulting to
	 * SearchGridConstants.drBatchDelay; a non-numeric configured value makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	@Override
	protected int getBatchDelay(String serviceName) {
		int batchDelay = Integer.parseInt(SearchGridUtil.getConfValue("dr-"+serviceName+"-"+SearchGridUtil.batchDelay,
				""+SearchGridConstants.drBatchDelay));
		return batchDelay;
	}

	@Override
	protected String getGridName() {
		return "dr";
	}

	@Override
	protected int getProcessState() {
		return 3;
	}
	
	/**
	 * Resolves the age limit in three steps: the service key, then the common DR key when the
	 * service key is unset, then a floor for some services; a DR conflict replaces the result with
	 * 0.
	 */
	@Override
	protected int getIndexChangesOlderThanTime(String serviceName) throws Exception {
		String key = "dr-"+serviceName+"-"+SearchGridUtil.indexChangesOlderThanTime;
		int indexChangesOlderThanTime =  Integer.parseInt(SearchGridUtil.getConfValue(key, ""+SearchGridConstants.commonIndexTimeCheck));
		// The common constant acts as the "not set" marker, so a service value deliberately
		// configured equal to it also falls through to the common DR key.
		if(indexChangesOlderThanTime == SearchGridConstants.commonIndexTimeCheck) {
			// no service specific value configured, fall back to the common DR value
			indexChangesOlderThanTime =  Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.drIndexChangesOlderThanTime, ""+SearchGridConstants.drIndexChangesOlderThanTime));
		}
		// Only services without the meta check, or with vectors involved, get the floor; for
		// example a configured 1000 is raised to SearchGridConstants.drIndexChangesOlderThanTime,
		// while a meta-check service without vectors keeps 1000.
		if(!SearchGridUtil.isMetaCheck(serviceName) || VectorizerUtil.isVectorInvolvedService(serviceName)) {
			if (indexChangesOlderThanTime < SearchGridConstants.drIndexChangesOlderThanTime) {
				LOGGER.log(Level.FINER, "drIndexChangesOlderThanTime is less than 300000. So setting as 300000");
				indexChangesOlderThanTime = SearchGridConstants.drIndexChangesOlderThanTime;
			}
		}
		// Checked last, so a DR conflict yields 0 whatever the configuration says, matching
		// writeBulkIndex and doOfflineIndex, which then apply operations to the current DC.
		if(GridSwitchHandler.isDRConflictOccurs(serviceName)) {
			indexChangesOlderThanTime = 0;
		}
		return indexChangesOlderThanTime;
	}

	@Override
	protected String getIndexOperationLockTableName(String serviceName) {
		return SearchGridUtil.getDRIndexLockTableName(serviceName);
	}
	
	@Override
	protected String getMigrationOperationLockTableName() {
		return "DRMigrationOperationLockTable";
	}

	/**
	 * Two-level lookup: with no "dr-<service>-" key the sentinel comes back, so the generic "dr-"
	 * key is read with a default of 50; a service value equal to the sentinel is treated the same
	 * way.
	 */
	@Override
	protected int getRowsToFetch(String serviceName) {
		String key = "dr-"+serviceName+"-"+SearchGridUtil.noOfRowsToFetch;
		int drrowsfetched =  Integer.parseInt(SearchGridUtil.getConfValue(key, ""+SearchGridConstants.commonRowsFetchCheck));
		if(drrowsfetched == SearchGridConstants.commonRowsFetchCheck) {
			key = "dr-"+SearchGridUtil.noOfRowsToFetch;
			drrowsfetched =  Integer.parseInt(SearchGridUtil.getConfValue(key,"50"));
		}
		return drrowsfetched;
	}

	@Override
	protected int getProcessingStage() {
		return 4;
	}

	/**
	 * doOfflineIndex passes this result on to the DR offline index object it builds.
	 */
	@Override
	protected boolean isDREnabled(String storeName) throws Exception {
		return SearchGridUtil.isIndexExistsInDR2DFS(storeName);
	}

	@Override
	protected String getDRColumnName() {
		return "IS_PROCESSED_IN_MAIN";
	}

	/**
	 * Marks the given change ids as processed here by writing 2 into the column from
	 * getDRColumnName, through the persistence bean looked up as "ZSPurePersistenceLite-NT".
	 */
	@Override
	protected void updateIndexOperationTable(String storeName, String serviceName, Long[] changeIdArray) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
		String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
		UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
		Criteria criteria = new Criteria(new Column(tableName, "ID"), changeIdArray, 8, false);
		updateQuery.setCriteria(criteria);
		String columnName = getDRColumnName();
		updateQuery.setUpdateColumn(columnName, 2);
		persistence.update(updateQuery);
	}

	/**
	 * Chooses the writer per batch: on a DR conflict the plain ZSIndexUtil or DFSIndexUtil writes
	 * to the current DC; otherwise write() uses the DR variants. The elapsed time is measured
	 * around either path.
	 */
	@Override
	protected IndexResponse writeBulkIndex(String serviceName, String storeName, JSONArray batchJson, ArrayList<String> uniqueModuleIdList) throws Exception {
		long start = System.currentTimeMillis();
		IndexResponse indexResponse;
		if(GridSwitchHandler.isDRConflictOccurs(serviceName))
		{
			LOGGER.log(Level.FINER, "Applying Index Operations to current DC ");
			if(IndexShardUtil.isShardEnabled(storeName, serviceName, getClientID())){
				ZSIndexUtil zsIndexUtil = new ZSIndexUtil();
				indexResponse = zsIndexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJson);
			}else{
				DFSIndexUtil dfsIndexUtil = new DFSIndexUtil();
				indexResponse = dfsIndexUtil.writeBulkIndexForNonShardedAccount(serviceName, storeName, batchJson, uniqueModuleIdList);
			}
		}
		else
		{
			indexResponse = write(serviceName, storeName, batchJson, uniqueModuleIdList);
		}
		long indexTime = (System.currentTimeMillis()-start);
		// Reached only when the write returns; if either path throws, no timing or batch count is
		// reported for that batch.
		miIndexAverageTimeAndBatchCountDR(serviceName, indexTime, batchJson.length());
		LOGGER.log(Level.FINE, " In DRIndexBeanImpl, Time taken for indexing ( writeBulkIndex ) for "
				+ "serviceName = {0} , storeName = {1} , batchCount {2} is {3} ms", 
				new Object[] {serviceName, storeName, batchJson.length(), indexTime});
		return indexResponse;
	}
	/**
	 * Kept as an overridable method so the metric call can be replaced without touching
	 * writeBulkIndex.
	 */
	protected void miIndexAverageTimeAndBatchCountDR(String serviceName, long indexTime, long batchCount) {
		DataCollectionUtil.miIndexAverageTimeAndBatchCountDR(serviceName, indexTime, batchCount);
	}
	/**
	 * Sharded accounts, as decided by IndexShardUtil for this client id, go through DRZSIndexUtil;
	 * all others go through DRDFSIndexUtil with the module id list.
	 */
	protected IndexResponse write(String serviceName, String storeName, JSONArray batchJson, ArrayList<String> uniqueModuleIdList) throws Exception {
		IndexResponse indexResponse;
		if(IndexShardUtil.isShardEnabled(storeName, serviceName, getClientID())){
			ZSIndexUtil zsIndexUtil = new DRZSIndexUtil();
			indexResponse = zsIndexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJson);
		}else{
			DFSIndexUtil dfsIndexUtil = new DRDFSIndexUtil();
			indexResponse = dfsIndexUtil.writeBulkIndexForNonShardedAccount(serviceName, storeName, batchJson, uniqueModuleIdList);
		}
		return indexResponse;
	}
	
	@Override
	protected String getUnknownErrorDetailsTableName() {
		return "DRUnknownErrorDetails";
	}

	@Override
	public String getLockDetailsTableName() {
		return "DRRetryIndexLockDetails";
	}

	@Override
	protected int getClientID() {
		return 3;
	}

	protected String getDCState() {
		return "1";
	} 
	
	/**
	 * On a DR conflict the base class performs the offline index as for the current DC; otherwise
	 * a DR offline index object is built and its run() result returned.
	 */
	@Override
	protected IndexResponse doOfflineIndex(String serviceName, String storeName, String indexLockName, JSONObject changeObject, int chunkOpTypeInt, long changeId, boolean isDeltaChangesProcessing) throws Exception {
		IndexResponse indexResponse = null;
		if(GridSwitchHandler.isDRConflictOccurs(serviceName))
		{
			LOGGER.log(Level.FINER, "Applying Index Operations to current DC ");
			indexResponse = super.doOfflineIndex(serviceName, storeName, indexLockName, changeObject, chunkOpTypeInt, changeId, isDeltaChangesProcessing);
			return indexResponse;
		}
		// changeObject must carry "module_id"; without it getString throws and no offline index is
		// attempted.
		String moduleID = changeObject.getString("module_id");
		OfflineIndexImpl offlineIndexImpl = OfflineIndexUtil.getDROfflineIndexObject(serviceName, storeName, indexLockName, moduleID, chunkOpTypeInt, changeObject, isDREnabled(storeName), changeId, isDeltaChangesProcessing);
		return offlineIndexImpl.run();
	}
	
	/**
	 * Normalises both names before the lookup: the store name through ShardWiseIndexingUtil, and a
	 * service name containing "_" through ServiceQueueUtil. A null service name skips that
	 * mapping.
	 */
	@Override
	public String getScopeForLock(String serviceName, String storeName) throws Exception {
		storeName = ShardWiseIndexingUtil.getStoreName(storeName);
		if((serviceName != null) && serviceName.contains("_")) {
			serviceName = ServiceQueueUtil.getServiceName(serviceName);
		}
		// migrated or migrating accounts are locked in the separate DB scope
		if(OffloadAccountsInfo.isAccountGotMigrated(serviceName, storeName, "dr") || OffloadAccountsInfo.isAccountInMigration(serviceName, storeName)) {
			return OffloadAccountsInfo.SEPARATEDB;
		}
		return ServiceQueueUtil.getScope(serviceName,storeName);
	}

	@Override
	protected String getRedisIndexOperationLockTable(String serviceName, String scopeName) throws Exception {
		return SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
	}

	@Override
	protected String getRedisMigrationOperationLockTable() {
		return "dr_migrationoperation_lock_table";
	}

	/**
	 * Passes client type 3, the same value as getClientID, together with three overload kinds, so
	 * accounts flagged with any of them are returned for this service.
	 */
	@Override
	public List<String> getOverloadedAccountsList(String serviceName) throws Exception {
		return OffloadAccountsInfo.getOverloadAccountList(3, serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OFFLOAD_FOUND, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_CHANGES_MIGRATED, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OVERLOAD);
	}
	
	/**
	 * Rebuilds one module's DR index from a refresh change: clear the DR temp path, copy new
	 * blocks into it, merge them, delete the module's old data, rename the blocks into the search
	 * path, then merge with the previous latest chunk. Returns true only when an exception means
	 * the account should be locked; false covers both success and "nothing to refresh".
	 */
	@Override
	public boolean handleRefreshForStoreName(String serviceName, String moduleId, String storeName ,String indexLockName, long notifyId, long changeId, SearchDFSConstants.CHUNK_OP_TYPE chunkOpType, JSONObject changeData) throws Exception {
		LOGGER.log(Level.INFO, "Refresh Index in DR started for serviceName {0}, storeName {1}, moduleId {2}", new Object[]{serviceName, storeName, moduleId});
		String operationsPath = null, remoteDfsPath = null, newBlockPath = null;
		// success decides in the finally block whether the change row is removed; lockAccount is
		// the return value and becomes true only in the outer catch.
		boolean success = false;
		boolean lockAccount = false;
		try {
			operationsPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, getClientID());
			remoteDfsPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, getClientID());
			newBlockPath = operationsPath + "/new/" + changeId + "/" + moduleId;
			// Clears leftovers of an earlier attempt at the same change id, so the transfer starts
			// from an empty DR temp path.
			DFSUtil.deleteDFSDirectory(getClientID() , serviceName,  storeName, newBlockPath, true);
			// Lists the same path under client id 2, the side the log messages call Main; with no
			// chunks there, nothing is copied.
			List<BlockInfo> chunkListMainDelta = DFSUtil.getChunkList(2 , serviceName,  storeName, newBlockPath, false);
			if(chunkListMainDelta == null || chunkListMainDelta.size() == 0){
				LOGGER.log(Level.INFO, "No chunks matched refresh criteria, so skipping.. serviceName - {0}, storeName - {1}", new Object[]{serviceName, storeName});
				success = true;
				// This return still runs the finally block, and because success is true the change
				// row is removed as handled.
				return lockAccount;
			}
			IndexCopyToDR indexCopy = new IndexCopyToDR();
			boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName,serviceName, getClientID());
			// The path suffix depends on whether the account is sharded, and is handed to
			// blockTransfer so the copy targets the module's shard.
			String shardId = DFSPathUtil.getDFSPathSuffixForModule(storeName, serviceName, moduleId,getClientID(), isSeparatePathAccount);

			LOGGER.log(Level.INFO, "Refresh Index - Transfer of newBlock from path {0} in Main to {1} in DR started for storeName {2}, moduleId {3}", new Object[]{newBlockPath,newBlockPath, storeName, moduleId});
			indexCopy.blockTransfer(storeName, serviceName, false,newBlockPath, true,isSeparatePathAccount,true, true, true, null, shardId, null);
			LOGGER.log(Level.INFO, "Refresh Index - Transfer of newBlock from path {0} in Main to {1} in DR finished for storeName {2}, moduleId {3}", new Object[]{newBlockPath,newBlockPath, storeName, moduleId});

			List<BlockInfo> newBlockDRChunks = DFSUtil.getChunkList(getClientID() , serviceName,  storeName, newBlockPath, false);
			
			MergeIndex mergeIndex = new MergeIndex(getClientID());
			// Several transferred chunks, for example 3, are merged first, so fewer blocks get
			// renamed into the search path.
			if(newBlockDRChunks.size() > 1) {
				LOGGER.log(Level.INFO, "Refresh Index - Merging newBlock(s) in path {0} started for storeName {1}, moduleId {2}", new Object[]{newBlockPath,storeName, moduleId});
				mergeIndex.mergeMultipleChunks(serviceName,  storeName, OfflineIndexUtil.getIndexShardPath(serviceName,  storeName,moduleId), newBlockPath, false, 1, null);
				LOGGER.log(Level.INFO, "Refresh Index - Merging newBlock(s) in path {0} finished for storeName {1}, moduleId {2}", new Object[]{newBlockPath,storeName, moduleId});
			}

			LOGGER.log(Level.INFO, "Refresh Index - Retrieving latest chunk of searchPath for storeName {0}, moduleId {1}", new Object[]{storeName, moduleId});
			HashMap<String, String> moduleVsPathSuffix = IndexShardUtil.getModuleVsPathSuffix(storeName, serviceName, getClientID());
			BlockInfo origLatestChunk;
			// Modules listed in moduleVsPathSuffix live under their own module path; all other
			// modules share the account's remoteDfsPath. The same choice is repeated for the
			// rename and for the merge path below.
			if (moduleVsPathSuffix.containsKey(moduleId)) {
				String shardPath = DFSPathUtil.getModulePath(storeName, serviceName, moduleId, getClientID());
				origLatestChunk = DFSUtil.getLatestChunk(getClientID(), serviceName, storeName, shardPath);
			} 
			else {
				origLatestChunk = DFSUtil.getLatestChunk(getClientID(), serviceName, storeName, remoteDfsPath);
			}
			// Seeded with the search path's latest chunk, so a later size above 1 means at least
			// one new block sits beside it.
			Map<String, BlockInfo> blockIdVsFileInfoMap = new HashMap<String, BlockInfo>();
			blockIdVsFileInfoMap.put(origLatestChunk.getBlockId(), origLatestChunk);
			// Listed again because the merge above can change which block ids exist in the temp
			// path.
			newBlockDRChunks = DFSUtil.getChunkList(getClientID(), serviceName, storeName, newBlockPath, false);

			Set<String> newPathBlockIds = new HashSet<String>();
			for (BlockInfo fileInfo: newBlockDRChunks) {
				newPathBlockIds.add(fileInfo.getBlockId());
			}

			LOGGER.log(Level.INFO, "Refresh Index - Delete criteria in DR search block started for storeName {0}, moduleId {1}", new Object[]{storeName, moduleId});
			// Runs before the rename, so the new blocks are not yet in the search path when the
			// module's old data is deleted.
			indexCopy.deleteFromIndexBasedOnCriteria(serviceName, storeName, new String[] {moduleId});
			LOGGER.log(Level.INFO, "Refresh Index - Delete criteria in DR search block finished for storeName {0}, moduleId {1}", new Object[]{storeName, moduleId});

			LOGGER.log(Level.INFO, "Refresh Index - Renaming newBlock from path {0} to DR searchPath for storeName {1}, moduleId {2}", new Object[]{newBlockPath, storeName, moduleId});
			String mergePath;
			if (moduleVsPathSuffix.containsKey(moduleId)) {
				String shardPath = DFSPathUtil.getModulePath(storeName, serviceName, moduleId, getClientID());
				DFSUtil.renameBlocks(getClientID(), serviceName, storeName, newBlockPath, shardPath);
			}
			else {
				DFSUtil.renameBlocks(getClientID(), serviceName, storeName, newBlockPath, remoteDfsPath);
			}
			List<BlockInfo> searchPathChunkList = new ArrayList<BlockInfo>();
			if (moduleVsPathSuffix.containsKey(moduleId)) {
				String shardPath = DFSPathUtil.getModulePath(storeName, serviceName, moduleId, getClientID());
				searchPathChunkList = DFSUtil.getChunkList(getClientID(), serviceName, storeName, shardPath, false);
				mergePath = shardPath;
			}
			else {
				searchPathChunkList = DFSUtil.getChunkList(getClientID(), serviceName, storeName, remoteDfsPath, false);
				mergePath = remoteDfsPath;
			}
			// collect the renamed new blocks together with the previous latest chunk to decide on merging
			Iterator blockListIterator = searchPathChunkList.listIterator();
			while(blockListIterator.hasNext()) {
				BlockInfo block = (BlockInfo) blockListIterator.next();
				// Only blocks that came from the temp path are added, and the latest chunk is
				// never counted twice if an id matches it.
				if(newPathBlockIds.contains(block.getBlockId())  && !blockIdVsFileInfoMap.containsKey(block.getBlockId())) {
					blockIdVsFileInfoMap.put(block.getBlockId(), block);
				}
			}
			LOGGER.log(Level.INFO, "Refresh Index - Merge Index started for storeName {0}, moduleId {1}", new Object[]{storeName, moduleId});
			// Example: latest chunk plus one renamed block gives size 2 and a merge; if no renamed
			// id shows up, size stays 1 and the merge is skipped.
			if(blockIdVsFileInfoMap.size() > 1) {
				try {
					mergeIndex.mergeMultipleChunks(serviceName, storeName,OfflineIndexUtil.getIndexShardPath(serviceName, storeName,moduleId), mergePath, false, 1, null);
				}
				catch(Exception e) {
					LOGGER.log(Level.SEVERE, "Exception in merge block", e);
					addToMigrationTable(serviceName, storeName);
				}
			}
			LOGGER.log(Level.INFO, "Refresh Index - Merge Index finished for storeName {0}, moduleId {1}", new Object[]{storeName, moduleId});
			LOGGER.log(Level.INFO, "Refresh Index in DR finished for serviceName {0}, storeName {1}, moduleId {2}", new Object[]{serviceName, storeName, moduleId});
			success = true;
		}
		catch(Exception e) {
			success = false;
			lockAccount = true;
			LOGGER.log(Level.SEVERE, " Exception while performing RefreshIndex to DR for storeName "+storeName+" and serviceName "+serviceName, e);
			return lockAccount;
		} finally {
			LOGGER.log(Level.INFO, "Refresh Index - deleting temp directories for storeName {0}, moduleId {1}", new Object[]{storeName, moduleId});
			if(newBlockPath != null) {
				DFSUtil.deleteDFSDirectory(getClientID() , serviceName,  storeName, newBlockPath, true);
			}
			if(success && newBlockPath != null){
				DFSUtil.deleteDFSDirectory(2, serviceName,  storeName, newBlockPath, true);
				LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> changeIdMap = new LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE>();
				changeIdMap.put(changeId, chunkOpType);
				removeFromIndexOperations(serviceName, storeName, changeIdMap);
			}
			LOGGER.log(Level.INFO, "Refresh Index - deleted temp directories for storeName {0}, moduleId {1}", new Object[]{storeName, moduleId});
		}
		return lockAccount;
	}

	/**
	 * Failures are logged and swallowed, so queueing a migration never turns a merge failure into
	 * a failed refresh.
	 */
	private void addToMigrationTable(String serviceName, String storeName) {
		try{
			DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
			beanForSearchDB.checkAndLoadToMigrationTable(serviceName, false, 0, new String[]{storeName});
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Exception while adding to migrate table", e);
		}
	}

	/**
	 * Copies the parent service's index into the delta service's offline file for one module, then
	 * records the copy and removes the change in a separate transaction. On failure the lock case
	 * is handled and the exception rethrown.
	 */
	@Override
	public void doParentIndexCopy(String serviceName, String storeName, String moduleID, JSONObject changeData , SearchDFSConstants.CHUNK_OP_TYPE chunkOpType, long changeID) throws Exception {
		// Resolved before the try, so the catch block can name the Redis lock table; an exception
		// here propagates without that lock handling.
		String scopeName = getScopeForLock(serviceName, storeName);
		try {
			LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> changeIdMap = new LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE>();
			changeIdMap.put(changeID, chunkOpType);
			long time = System.currentTimeMillis();
			JSONObject changeDataObject = changeData.getJSONObject("CHANGE_DATA");
			String deltaService = changeDataObject.getString("DELTA_SERVICE_NAME");
			// JOB_ID is optional and stays null when absent; DELTA_SERVICE_NAME, criteria and
			// FEATURE_TYPE are required, and a missing one throws into the catch below.
			String jobID = changeDataObject.has("JOB_ID") ? changeDataObject.getString("JOB_ID") : null;
			String criteria = changeDataObject.getString("criteria");
			int  featureType = changeDataObject.getInt("FEATURE_TYPE");
			IndexMigration indexMigration = IndexMigrationUtil.getIndexMigrationInstance(storeName, deltaService, serviceName, moduleID, jobID, featureType);
			String offlinePath = indexMigration.getIndexMigrationOfflineFilePath();
			int offlineClientType = ZSSearchUtil.getClientType(storeName, serviceName);
			LOGGER.log(Level.INFO, "Index Copy started for Parent ServiceName - {0} Delta ServiceName- {1} storeName- {2}  moduleID- {3} with criteria - {4}", new Object[]{serviceName, deltaService, storeName, moduleID, criteria});
			int changesCount = DFSUtil.doParentIndexCopy(serviceName, deltaService, storeName, moduleID, criteria, getClientID(), offlineClientType, offlinePath, indexMigration);
			LOGGER.log(Level.INFO, " Index Copy completed for Parent service - {0} Delta ServiceName - {1} storeName - {2} moduleID - {3} and Time taken - {4} changesCount - {5} filePath - {6} Job_Id - {7}",
			new Object[] {serviceName, deltaService, storeName, moduleID, System.currentTimeMillis() - time, changesCount, offlinePath, jobID});
			// Reached only after DFSUtil.doParentIndexCopy returns; its count of copied changes is
			// recorded with the migration state.
			updateProcessingState(deltaService, storeName, moduleID, changesCount, jobID, serviceName, changeIdMap);
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while doing index copy  ",ex);
			// Passes both lock tables and the DR lock-details table with the code 59 before
			// rethrowing, so the caller still sees the original exception.
			DFSUtil.handleTemporaryLockCase(serviceName, storeName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName), getLockDetailsTableName(), 59, null);
			throw ex;
		}
	}

	// runs the state updates in a new transaction, suspending the caller's one
	private void updateProcessingState(String deltaService, String storeName, String moduleID, int changesCount, String jobID, String serviceName, LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> changeIdMap) throws Exception {
		// JTA's suspend returns null when no transaction is active; then nothing is resumed, and
		// the new transaction is the only one.
		Transaction t = null;
		TransactionManager tm = DataAccess.getTransactionManager();
		try {
			t = tm.suspend();
			tm.begin();
			IndexMigrationUtil.updateOfflineFileWriteState(serviceName, deltaService, storeName, moduleID, changesCount, jobID);
			IndexMigrationUtil.updateIndexMigrationInfoStatus(deltaService, storeName, moduleID, jobID, SelfReindexHandler.SelfReindexMigrationStatusEnum.INDEX_COPY_COMPLETED.getValue());
			removeFromIndexOperations(serviceName, storeName, changeIdMap);
			tm.commit();
		} catch (Exception e) {
			// Rolls back all three updates together, so the offline state, the migration status
			// and the change row never disagree.
			tm.rollback();
			throw e;
		} finally {
			if (t != null) {
				tm.resume(t);
			}
		}
	}

	/**
	 * Delegates to removeDRChanges, passing the shard selection and module array through
	 * unchanged.
	 */
	@Override
	public void handleChangesInDRTable(String serviceName, String storeName, boolean migrateSelectedShards, String[] moduleArray) throws Exception{
		LOGGER.log(Level.FINEST, "updating changes in IndexOperations storename {0}", storeName);
		removeDRChanges(serviceName, storeName, migrateSelectedShards, moduleArray);
	}
}
