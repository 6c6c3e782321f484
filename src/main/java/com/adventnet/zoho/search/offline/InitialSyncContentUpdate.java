/*
 * Applies one content-update batch straight to the live index, with no temporary rebuild.
 * preProcess stores a source name from the change object; doOffline attaches that source's content
 * block list, wraps the change with its chunk op type, passes it through IndexEngineUtil, limits
 * it to this module and writes it with BulkIndexImpl.write. postProcess then reports completion
 * with the elapsed time.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InitialSyncContentUpdate extends OfflineIndexImpl
{
  private static final Logger LOGGER = Logger.getLogger( InitialSyncContentUpdate.class.getName() );

  public InitialSyncContentUpdate( String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing )
    throws Exception
  {
    super( serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing );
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
  public int getChunkOpTypeInt()
  {
    return 5;
  }

  @Override
  public boolean isMainReindexSkipAccount()
  {
    return false;
  }

  @Override
  public void preProcess() throws Exception
  {
    // getString throws if "dfs_service_name" is missing; the value is used as the path argument of
    // getContentBlockList and is passed on in postProcess.
    this.initialOfflineChangesPath = changeObject.getString ( "dfs_service_name" );
  }

  @Override
  public void doOffline()
    throws Exception
  {
    JSONObject dfsBlockList = DFSUtil.getContentBlockList ( storeName, serviceName, this.initialOfflineChangesPath );
    // Added before wrapping, so the blob placed under "CHANGE_DATA_BLOB" already carries the block
    // list.
    changeObject.put ( "dfs_block_id_list", dfsBlockList );
    boolean isAllReplicWrite = false;
    JSONObject changeObjectWrapper = new JSONObject ();
    changeObjectWrapper.put ( "CHANGE_DATA_BLOB", this.changeObject );
    changeObjectWrapper.put ( "CHUNK_OP_TYPE", this.getChunkOPType () );
    final JSONObject processedChangeObjectWrapper = IndexEngineUtil.handleIndexEngineChanges ( storeName, serviceName, changeObjectWrapper );
    // The engine returns a new wrapper; getJSONObject throws if it lacks "CHANGE_DATA_BLOB".
    final JSONObject processedChangeObject        = processedChangeObjectWrapper.getJSONObject ( "CHANGE_DATA_BLOB" );
    LOGGER.log ( Level.INFO, "Offline - InitialSyncContentUpdate :: "
  		+ "Process  Bulk operations processedChangeObjectWrapper = {0}", processedChangeObjectWrapper );
    final ArrayList moduleList = new ArrayList ();
    moduleList.add ( this.moduleID );
    // module_list is a one-entry list holding only this task's module ID.
    processedChangeObject.put ( "module_list", moduleList );
    final BulkIndexImpl bulkIndexImpl  = new BulkIndexImpl ( this.getClientType () );
    // Whether sharding is on for the store decides the separate-path flag passed to write.
    final boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(this.storeName, this.serviceName, getClientType());
    String dfsPathSuffix = IndexConfigManager.getSearchDFSDirectoryNameForOperation ( serviceName, storeName, 2 );
    this.indexResponse = bulkIndexImpl.write ( this.storeName, this.serviceName, this.getClientType (), this.moduleID, processedChangeObject, isAllReplicWrite, dfsPathSuffix, isSeparatePathAccount );
  }

  @Override
  public void postProcess( long offlineStartTime )
    throws Exception
  {
    OfflineIndexUtil.handleOfflineCompletedAccounts ( this.serviceName, this.storeName, this.moduleID, this.getChunkOpTypeInt (), this.getClientType (), this.initialOfflineChangesPath, this.processedOfflineChangesPath, this.isDrEnabled, System.currentTimeMillis () - offlineStartTime, isMainReindexSkipAccount() );
  }
}
