/*
 * Rebuilds the whole index of a store offline in two stages that can resume. preProcess counts the
 * pending changes, sets the temp and processed-changes paths and clears them while still in the
 * indexing stage. doOffline then writes the new index into the temp path with a
 * Lucene-version-specific bulk indexer, merges the parallel blocks and moves on to the rename
 * stage. The rename stage swaps the temp blocks in for the live index under the live-indexing lock
 * and records completion. postProcess hands the paths and elapsed time to OfflineIndexUtil, and
 * the upgrade flags read in the constructor decide which indexer is used and whether the store is
 * upgraded at the end.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.migration.Lucene9RefreshIndex;
import com.adventnet.zoho.search.migration.Lucene9VectorRefreshIndex;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FullReindex extends OfflineIndexImpl
{
    private static final Logger LOGGER = Logger.getLogger(FullReindex.class.getName());
    /**
     * This is read in the constructor and may be switched on later in doOffline if an active
     * Lucene migration is found; once true it is never reset.
     */
    private boolean isLuceneUpgradeScheduled;
    /**
     * This is set only in the constructor; it forces the vector indexer and, at completion, turns
     * on the vector upgrade.
     */
    private boolean isVectorUpgradeScheduled;
    
    public FullReindex(String serviceName, String storeName, String indexLockName,String moduleID, JSONObject changeObject, long changeID,boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception
    {
        super(serviceName, storeName, indexLockName,moduleID,changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        // The parent constructor runs first, so getClientType() here already returns the
        // overridden value of the subclass.
        this.isLuceneUpgradeScheduled = LuceneMigrationUtil.isLuceneUpgradeScheduled(serviceName, storeName, this.getClientType());
        this.isVectorUpgradeScheduled = LuceneMigrationUtil.isVectorUpgradeScheduled(serviceName, storeName);
    }

    @Override
    public int getChunkOpTypeInt()
    {
        // The value 7 is also the only chunk type for which checkAndUpgradeAccount enables Lucene
        // 9, so a subclass returning something else skips the upgrade.
        return 7;
    }

    @Override
    public int getClientType()
    {
        return 2;
    }

    @Override
    public int getProcessState()
    {
        return 2;
    }
    
    @Override
    public void preProcess() throws Exception
    {
        // The paths must be set before the cleanup, because deleteOfflineTempPaths deletes
        // reindexTempPath and processedOfflineChangesPath.
        initTempOfflinePaths();
        
        deleteOfflineTempPaths();
    }
    
    private void initTempOfflinePaths() throws Exception
    {
        try
        {
            processedOfflineChangesCount = OfflineIndexUtil.getOfflineChangesCount(storeName, serviceName, moduleID, offlineFileID);
            
            // Small reindexes write to every replica. With the default limit of 10000, a count of
            // 9999 gives true and a count of 10000 gives false; a limit value that is not numeric
            // makes parseLong throw, and the catch turns that into a failed-init stat.
            isAllReplicaWrite = processedOfflineChangesCount < Long.parseLong(SearchGridUtil.getConfValue(SearchGridUtil.reindexChangesLimit, "10000"));
            
            // This must run before the paths are used, since the stage it sets decides whether
            // deleteOfflineTempPaths and doOffline do the indexing work.
            setOfflineProcessingStage();
            initialOfflineChangesPath = DFSPathUtil.getFullReindexInitialChangesPath(serviceName);
            processedOfflineChangesPath = DFSPathUtil.getFullReindexProcessedChanges(serviceName, storeName, this.getClientType());
            reindexTempPath = DFSPathUtil.getFullReindexTempOfflineIndexPath(serviceName,storeName, this.getClientType());
            
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, this.getChunkOpTypeInt(), 8, this.getClientType(), null);
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Offline - Full reindex :: Exception while initiating indexes path for storeName- {0} serviceName - {1}", new Object[]{storeName, serviceName});
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, this.getChunkOpTypeInt(), 9, this.getClientType(), null);
            throw ex;
        }
    }
    
    private void deleteOfflineTempPaths() throws Exception
    {
        try
        {
            // The cleanup runs only in the indexing stage; a run already at the rename stage keeps
            // reindexTempPath, because that is where the blocks about to be renamed into the live
            // path are stored.
            if(processingStage == OfflineIndexUtil.getIndexingStage(this.getProcessState()))
            {
                DFSUtil.deleteDFSDirectory(this.getClientType(), serviceName, storeName, reindexTempPath, true);
                DFSUtil.deleteDFSDirectory(this.getClientType(), serviceName, storeName, processedOfflineChangesPath, true);
        
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, this.getChunkOpTypeInt(), 10,this.getClientType(),null);
            }
            else
            {
                LOGGER.log(Level.INFO, "Offline :: Full reindex - Temporary path clean up skipped for storeName - {0} serviceName - {1}", new Object[]{storeName, serviceName});
            }
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Offline :: Full reindex :: Exception while deleting temp indexes path for storeName- {0} serviceName - {1}", new Object[]{storeName, serviceName});
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, this.getChunkOpTypeInt(), 11,this.getClientType(),null);
            throw ex;
        }
    }
    @Override
    public void doOffline() throws Exception 
    {
    	// This flag starts as false and becomes true only once checkAndLockLiveIndexing succeeds,
    	// so the finally block never releases a lock this call did not take.
    	boolean isLiveIndexLocked = false;
        long start = System.currentTimeMillis();
        boolean isSeparatePath = true;
        try
        {
            
            // Skip-listed accounts return at once, and the finally block still runs with the flag
            // set to false.
            if(this.isReindexSkipAccount())
            	{
            		LOGGER.log(Level.INFO, "Offline - Full reindex :: Skipping reindex for storeName - {0}, serviceName - {1}, moduleID - {2}, grid - {3}", new Object[]{storeName, serviceName, moduleID, OfflineIndexUtil.getGridName(this.getClientType())});
            		return;
            	}
            // Even when no upgrade was scheduled at construction, an active Lucene migration found
            // now still switches this run to the Lucene 9 indexer and to the upgrade at
            // completion.
            if(!this.isLuceneUpgradeScheduled)
            {
            	this.isLuceneUpgradeScheduled =  OfflineIndexUtil.checkIfActiveLuceneMigrationEnabled(serviceName, storeName, this.getClientType());
            }
           
            // The indexing and rename blocks are two separate ifs rather than if/else, so a run
            // that enters already at the rename stage skips indexing and goes straight to the
            // swap.
            if(processingStage == OfflineIndexUtil.getIndexingStage(this.getProcessState()))
            {
                // The indexer is picked before checkAndProcessIndexFiles runs, using the flags as
                // they stand at this point.
                BulkIndexImpl bulkIndex = getBulkIndexInstance(this.isLuceneUpgradeScheduled, this.isVectorUpgradeScheduled);
                checkAndProcessIndexFiles();
         
                LOGGER.log(Level.INFO, "Offline - Full reindex :: Prop File write Processing completed ... serviceName - {0} storeName - {1} moduleId - {2} changesCount - {3} chunkOpTypeInt - {4} Time - {5} ", new Object[]{serviceName, storeName, moduleID, processedOfflineChangesCount, this.getChunkOpTypeInt(), (System.currentTimeMillis() - start) });
                OfflineDebugUtil.addToOfflineStatsTable(serviceName,storeName,moduleID,this.getChunkOpTypeInt(),13,this.getClientType(),null);
                
                // This is checked again just before writing, with the same limit as in
                // initTempOfflinePaths; it can only turn replica-wide writing off, never turn it
                // back on.
                if(processedOfflineChangesCount >= Long.parseLong(SearchGridUtil.getConfValue(SearchGridUtil.reindexChangesLimit, "10000")))
                {
                    isAllReplicaWrite = false;
                }
                long offlineIndexStartTime = System.currentTimeMillis();
                indexResponse = bulkIndex.writeIndexInOffline(storeName, serviceName, this.getChunkOpTypeInt(), OfflineIndexUtil.getModuleIDList(storeName, serviceName),reindexTempPath, processedOfflineChangesPath,moduleID, changeObject, isAllReplicaWrite,isSeparatePath, offlineFileID, processingStage ); //indexes are created in reindexTemp
                LOGGER.log(Level.INFO,"Offline - Full reindex :: Index Processing completed ... serviceName - {0}; storeName - {1}; moduleId - {2}; chunkOpTypeInt - {3}; Time - {4} ", new Object[]{serviceName, storeName, moduleID, this.getChunkOpTypeInt(), (System.currentTimeMillis() - offlineIndexStartTime) });
                // Blocks written in parallel into reindexTempPath are merged before the stage
                // moves on, so the rename stage always finds merged blocks there.
                OfflineIndexUtil.mergeParallelReindexedBlocks(serviceName, storeName, moduleID, this.getClientType(), this.getChunkOpTypeInt(), reindexTempPath, isAllReplicaWrite, isSeparatePath, processingStage);
                updateOfflineProcessingStage(OfflineIndexUtil.getRenameStage(this.getProcessState()));
            }
            
            if(processingStage == OfflineIndexUtil.getRenameStage(this.getProcessState()))
            {
                // The replica index-count check is skipped when a Lucene upgrade is scheduled;
                // otherwise a mismatch is expected to throw before the live index is deleted.
                if(!this.isLuceneUpgradeScheduled)
                {
                	validateIndexCountAcrossReplication();
                }
                	
                // The live-indexing lock is taken before the live directory is deleted, and it
                // stays held through the rename and the completion updates until the finally
                // block.
                isLiveIndexLocked = OfflineIndexUtil.checkAndLockLiveIndexing(indexLockName,this.getClientType());
                String liveIndexPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, this.getClientType());
                
                // The old live index is deleted before the rename, so renameBlocks moves the temp
                // blocks into an empty live path.
                DFSUtil.deleteDFSDirectory(this.getClientType(), serviceName, storeName, liveIndexPath, true);
                
                if(SearchGridUtil.isKeepAliveIndex(storeName))
                {
                	ZSSearchUtil searchUtil = new ZSSearchUtil();	
                	// For keep-alive stores the shared cache is purged after the delete and before
                	// the rename, so cached readers of the old index are dropped.
                	searchUtil.removeFromSharedCache(serviceName, storeName); //Purge from shared cache
                }
               
                OfflineDebugUtil.addToOfflineStatsTable(serviceName,storeName,moduleID,this.getChunkOpTypeInt(),20,this.getClientType(),null);
                
                DFSUtil.renameBlocks(this.getClientType(),serviceName, storeName, reindexTempPath, liveIndexPath);
                LOGGER.log(Level.INFO,"Offline - Full reindex :: Rename offline blocks completed from {0} to {1} for service-{2} storeName-{3}",new Object[]{reindexTempPath, liveIndexPath, serviceName, storeName});
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, this.getChunkOpTypeInt(), 21, this.getClientType(), null);
                
                // Completion is recorded only after the rename succeeds; a failure earlier leaves
                // the upgrade flags and the migration status unchanged.
                checkAndUpdateCompletionStatus();
            }
        }
        
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Offline :: Full reindex :: Exception while indexing for storeName- {0} serviceName - {1}", new Object[]{storeName, serviceName});
            throw ex;
        }
        finally
        {
            // This runs on every exit, including the early return for skip-listed accounts and any
            // exception, and it receives whether the lock was actually taken.
            OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName, isLiveIndexLocked);
        }
        
    }
    
    @Override
    public void postProcess(long offlineStartTime) throws Exception
    {
        // The elapsed time is measured from the offlineStartTime the caller passes in, not from
        // the start of doOffline, so it also covers preProcess.
        OfflineIndexUtil.handleOfflineCompletedAccounts(serviceName, storeName, moduleID, this.getChunkOpTypeInt(), this.getClientType(), initialOfflineChangesPath, processedOfflineChangesPath, this.isDrEnabled, (System.currentTimeMillis() - offlineStartTime),this.isMainReindexSkipAccount());
    }
    
    private BulkIndexImpl getBulkIndexInstance(boolean isLuceneUpgradeScheduled, boolean isVectorUpgradeScheduled) throws Exception
    {
    	// The vector indexer takes priority: a store that has both vectorization and Lucene 9
    	// enabled gets Lucene9VectorRefreshIndex. The plain BulkIndexImpl is used only when none
    	// of the four conditions holds.
    	if(LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName, storeName, this.getClientType()) || isVectorUpgradeScheduled)
    	{
    		return new Lucene9VectorRefreshIndex(this.getClientType());
    	}
    	else if(LuceneMigrationUtil.isLucene9EnabledStoreName(this.getClientType(), serviceName, storeName) || isLuceneUpgradeScheduled)
        {
            return new Lucene9RefreshIndex(this.getClientType());
        }
        else
        {
            return new BulkIndexImpl(this.getClientType());
        }
    }
    
    private void checkAndUpdateCompletionStatus() throws Exception
    {
    	// The upgrade runs first, so the reindex is marked complete only if enabling Lucene 9 did
    	// not throw.
    	checkAndUpgradeAccount();
    	InactiveAccountsHandler.updateReindexCompletedAccount(serviceName, storeName); 
        // Migration completion is recorded when either the whole service or this single store is
        // enabled for migration.
        if(IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName))
        {
            IndexDataMigrationUtil.updateMigrationCompletedForStoreName(serviceName, storeName);
        }
    }
    
    public void checkAndUpgradeAccount() throws Exception
	{
		// An upgrade needs chunk type 7 and at least one scheduled flag; for example, a
		// vector-only schedule still enables Lucene 9 with the vector flag set to true.
		if((this.getChunkOpTypeInt() == 7) && (this.isLuceneUpgradeScheduled || this.isVectorUpgradeScheduled))
		{
			LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, this.getClientType(), this.isVectorUpgradeScheduled);
			deleteLuceneUpgradeEntry();
		}
	}
    
    public void deleteLuceneUpgradeEntry() throws Exception
	{
		// The schedule entry is deleted only when DR is not enabled on the grid; with DR enabled
		// it is kept even after this store has been upgraded.
		if(!SearchGridUtil.isDREnabled() && (this.isLuceneUpgradeScheduled || this.isVectorUpgradeScheduled))
		{
			LuceneMigrationUtil.deleteLuceneUpgradeSchedule(serviceName, storeName);
		}
	}
}
