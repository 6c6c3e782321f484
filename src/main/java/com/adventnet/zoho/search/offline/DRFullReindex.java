/*
 * Handles a full reindex for client type 3 by copying index blocks and applying table changes, not
 * by rebuilding the index, unless the account is a main-reindex skip account, which falls back to
 * the inherited FullReindex flow. doOffline copies the blocks under a sharded-path lock and then
 * applies the DR table changes. postProcess cleans the directories, clears the stats entry,
 * upgrades the account and notifies the plugin, in that order.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.migration.IndexCopyToDR;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DRFullReindex extends FullReindex {
	
	private static final Logger LOGGER = Logger.getLogger(DRFullReindex.class.getName());
	/**
	 * Both schedule flags are read once in the constructor; deleteLuceneUpgradeEntry relies on
	 * these stored values.
	 */
	private boolean isLuceneUpgradeScheduled;
	private boolean isVectorUpgradeScheduled;

	public DRFullReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
		this.isLuceneUpgradeScheduled = LuceneMigrationUtil.isLuceneUpgradeScheduled(serviceName, storeName, getClientType());
		this.isVectorUpgradeScheduled = LuceneMigrationUtil.isVectorUpgradeScheduled(serviceName, storeName);
	}
	
	@Override
	public int getClientType() {
    	return 3;
    }
    
	@Override
    public int getProcessState() {
    	return 3;
    }

	@Override
	public int getChunkOpTypeInt() {
		return 7;
	}
	
	@Override
	public void preProcess() throws Exception {
		super.preProcess();
	}
	
	@Override
	public void doOffline() throws Exception {
		// Skip accounts run the inherited full reindex instead of the copy below.
		if(isMainReindexSkipAccount()){
			super.doOffline();
			return;
		}
		// If the lock is not obtained, an FSException is thrown inside the try. The finally block
		// unlocks only when the lock was taken.
		boolean locked = IndexMigrationUtil.lockShardedPathForQueueProcessing(this.storeName, this.serviceName, 2);
		try {
			if(!locked) {
				LOGGER.log(Level.SEVERE,"Offline - DRFull reindex :: Lock not obtained for migration to DR");
				throw new FSException("Lock Not Obtained during DR Full reidnex Copy for storeName " + this.storeName, 63);
			}
			// The copy is not zipped, and live indexing is passed as disabled when the DR table
			// changes are applied.
			boolean isZipTransfer = false;
			boolean enableLiveIndexing = false;
			LOGGER.log(Level.INFO,"Offline - DRFull reindex :: Migrate started for storeName -{0} ServiceName {1} " , new Object[]{this.storeName, this.serviceName}); //No I18n
			IndexCopyToDR indexMigration = new IndexCopyToDR();
			indexMigration.indexBlockTransfer(this.storeName, this.serviceName, isZipTransfer);
			// The bean depends on the client type; with this class's value of 3 the DR bean is
			// used.
			IndexBean indexBean = (this.getClientType() == 2) ? 
					IndexEngineProcessUtil.getIndexBean(this.storeName, this.serviceName) : IndexEngineProcessUtil.getDRIndexBean(this.storeName, this.serviceName);
			indexBean.handleChangesInDRTable(this.serviceName, this.storeName, enableLiveIndexing, null);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while copy index to DR in full reindex ", ex);
			throw ex;
		} finally {
			if(locked) {
				IndexMigrationUtil.unlockShardedPathForQueueProcessing(this.storeName, this.serviceName, 2);
			}
		}
	}
	
	@Override
	public void postProcess(long offlineStartTime) throws Exception {
		if(isMainReindexSkipAccount()){
			super.postProcess(offlineStartTime);
			return;
		}
        // Directories are cleaned and the stats entry cleared before the upgrade and the plugin
        // call, so both of those run after the offline state is gone.
        OfflineIndexUtil.cleanOfflineReindexDirs(this.serviceName, this.storeName, this.processedOfflineChangesPath, this.initialOfflineChangesPath, this.getChunkOpTypeInt(), this.getClientType());
		
		//clearing the offline stats table entry
		OfflineIndexUtil.clearOfflineProcessingState(this.serviceName, this.storeName, this.moduleID, this.getChunkOpTypeInt(), 0L, null, this.getClientType(), isDrEnabled, null);
		checkAndUpgradeAccount();
		LOGGER.log(Level.INFO,"Offline - DRFull reindex :: Migration completed for storeName - {0} serviceName - {1}", new Object[]{this.storeName, this.serviceName});
		
		IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
		indexChangeProcessorPlugin.postOfflineIndexProcess(this.serviceName, this.storeName, this.getChunkOpTypeInt(), this.moduleID);
	}
	
	@Override
	public void deleteLuceneUpgradeEntry() throws Exception{
		// Deletes the schedule only when either upgrade was scheduled at construction time.
		if(isLuceneUpgradeScheduled || isVectorUpgradeScheduled) {
			LuceneMigrationUtil.deleteLuceneUpgradeSchedule(serviceName, storeName);
		}
	}

	
}
