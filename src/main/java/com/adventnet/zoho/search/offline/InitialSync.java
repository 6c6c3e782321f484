/*
 * Rebuilds a store's index offline in a temporary directory, then swaps it in over the live index
 * directory. preProcess reads the received changes path from the change object, derives the
 * processed-changes and temporary index paths, and empties both of those paths. doOffline prepares
 * the processed changes and has BulkIndexImpl write the new index into the temporary path.
 * postProcess swaps the blocks in under the live-indexing lock and then reports completion. The
 * three path fields are shared state, so preProcess must run before the other two steps.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InitialSync extends OfflineIndexImpl
{
  private static final Logger LOGGER = Logger.getLogger( InitialSync.class.getName() );

  /**
   * Set by the caller, unlike InitialSyncContentUpdate, which hard-codes 5; doOffline compares it
   * with 6 to decide whether the meta-only shortcut may apply.
   */
  private int chunkOpTypeInt;
  
  public InitialSync( String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, int chunkOpTypeInt, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing )
    throws Exception
  {
    super( serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing );
    this.chunkOpTypeInt = chunkOpTypeInt;
  }

  @Override
  public int getClientType()
  {
    // Every DFS, lock and bulk-index call in this class goes through getClientType() rather than
    // this literal, so an override such as InverseInitialSync's 3 redirects all of them.
    return 2;
  }

  @Override
  public int getProcessState()
  {
    return 2;
  }

  @Override
  public int getChunkOpTypeInt()
  {
    return this.chunkOpTypeInt;
  }

  @Override
  public boolean isMainReindexSkipAccount()
  {
    return false;
  }

  @Override
  public void preProcess() throws Exception
  {
    // The paths must be set before cleanup, since cleanup deletes exactly reindexTempPath and
    // processedOfflineChangesPath.
    initTempPaths();
    cleanUpTempPaths();
  }

  private void initTempPaths()
    throws Exception
  {
    try
    {
      // org.json's getString throws if "change_dfs_path" is absent; the catch logs the error and
      // rethrows it, so preProcess fails.
      this.initialOfflineChangesPath   = changeObject.getString ( "change_dfs_path" );
      this.processedOfflineChangesPath = DFSPathUtil.getProcessedChangesPath ( serviceName, storeName, getClientType (), changeID );
      this.reindexTempPath             = DFSPathUtil.getInitialSyncTempOfflineIndexPath ( serviceName, storeName, getClientType () );
    }
    catch ( Exception ex )
    {
      LOGGER.log ( Level.SEVERE, "Offline - Initial Sync :: Exception while initiating temporary paths for storeName - {0} serviceName - {1} ", new Object[]
      {
        storeName, serviceName
      } );
      throw ex;
    }
  }

  private void cleanUpTempPaths()
    throws Exception
  {
    try
    {
      // Empties the temporary index and processed-changes directories so the rebuild starts from
      // nothing.
      DFSUtil.deleteDFSDirectory ( getClientType (), serviceName, storeName, reindexTempPath, true );
      DFSUtil.deleteDFSDirectory ( getClientType (), serviceName, storeName, processedOfflineChangesPath, true );
    }
    catch ( Exception ex )
    {
      LOGGER.log ( Level.SEVERE, "Offline - Initial Sync ::  Exception while deleting temp index paths for storeName - {0} serviceName - {1}", new Object[]
      {
        storeName, serviceName
      } );
      throw ex;
    }
  }

  @Override
  public void doOffline()
    throws Exception
  {
    long start = System.currentTimeMillis ();
    boolean isAllReplicaWrite = true;
    boolean isSeparatepath    = false;

    // The shortcut needs both conditions: op type 5 on a meta-only store takes it, while op type 6
    // on a meta-only store still runs checkAndProcessIndexFiles.
    if ( this.getChunkOpTypeInt () != 6 && isMetaOnlyStoreName () )
    {
      // meta-only stores use the received changes path as the processed one
      this.processedOfflineChangesPath = this.initialOfflineChangesPath;
    }
    else
    {
      checkAndProcessIndexFiles ();
    }
    LOGGER.log ( Level.INFO, "Offline - Initial Sync :: "
    		+ " Prop File Write Processing completed ... serviceName - {0}; storeName - {1}; moduleId - {2}; changesCount - {3}; chunkOpTypeInt - {4}; Time - {5} ",
    		new Object[] {serviceName, storeName, moduleID, this.processedOfflineChangesCount, getChunkOPType(), System.currentTimeMillis () - start});
    long indexStartTime = System.currentTimeMillis ();
    BulkIndexImpl bulkIndex = new BulkIndexImpl ( getClientType () );
    // Builds the index for every module ID of the store into reindexTempPath, reading from
    // processedOfflineChangesPath; the result is kept in indexResponse.
    indexResponse = bulkIndex.writeIndexInOffline ( storeName,
                                                          serviceName,
                                                          getChunkOpTypeInt (),
                                                          OfflineIndexUtil.getModuleIDList ( storeName, serviceName ),
                                                          this.reindexTempPath,
                                                          this.processedOfflineChangesPath,
                                                          this.moduleID,
                                                          this.changeObject,
                                                          isAllReplicaWrite,
                                                          isSeparatepath,
                                                          this.offlineFileID,
                                                          this.processingStage );
    LOGGER.log ( Level.INFO, "Offline - Initial Sync :: "
    		+ "Index Processing completed ... serviceName - {0}; storeName - {1}; moduleId - {2}; chunkOpTypeInt - {3}; Time - {4} ",
    		new Object[] {serviceName, storeName, moduleID, getChunkOpTypeInt (), System.currentTimeMillis () - indexStartTime});
  }
  
  @Override
  public void postProcess( long offlineStartTime )
    throws Exception
  {
    // Completion is reported only after the swap succeeds; if the merge throws,
    // handleOfflineCompletedAccounts is skipped.
    mergeAndRenameOfflineBlocks ();
    OfflineIndexUtil.handleOfflineCompletedAccounts ( this.serviceName, this.storeName, this.moduleID, this.getChunkOpTypeInt (), this.getClientType (), this.initialOfflineChangesPath, this.processedOfflineChangesPath, this.isDrEnabled, System.currentTimeMillis () - offlineStartTime, isMainReindexSkipAccount() );
  }
  
  public void mergeAndRenameOfflineBlocks() throws Exception {
	  // Stays false if taking the lock throws, so the finally block is told no lock was taken.
	  boolean isLiveIndexLocked = false;
      try
      {
        isLiveIndexLocked = OfflineIndexUtil.checkAndLockLiveIndexing ( this.indexLockName, getClientType () );
        String liveIndexPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation ( serviceName, storeName, getClientType () );
        // The live directory is deleted before the temporary blocks are renamed into it, so for
        // that span it holds no index; both steps run while the lock is held.
        DFSUtil.deleteDFSDirectory ( getClientType (), serviceName, storeName, liveIndexPath, true );
        DFSUtil.renameBlocks ( getClientType (), serviceName, storeName, this.reindexTempPath, liveIndexPath );
        LOGGER.log ( Level.INFO, "Offline - Initial Sync :: Rename for initial sync blocks is completed for storeName - {0} serviceName - {1} ", new Object[]
                {storeName, serviceName} );
      }
      catch ( Exception ex )
      {
        LOGGER.log ( Level.SEVERE, "Offline - Initial Sync :: Exception while renaming initial sync for storeName - {0} serviceName - {1} ", new Object[]
                {storeName, serviceName} );
        // The exception is rethrown after logging; the finally block still releases the lock.
        throw ex;
      }
      finally
      {
        // Remove the lock
        OfflineIndexUtil.checkAndRemoveLiveIndexingLock ( this.indexLockName, isLiveIndexLocked );
      }
  }
}
