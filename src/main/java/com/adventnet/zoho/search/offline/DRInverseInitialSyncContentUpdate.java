/*
 * Performs the inverse form of the DR initial-sync content update: it transfers index blocks with
 * IndexCopyToMain and then replays the DR table changes, both under the sharded-path queue lock.
 * Accounts for which isMainReindexSkipAccount() is true keep the parent's content-update flow. The
 * overridden hooks fix client type 2, process state 3 and the inverse flag. Any failure is logged
 * and rethrown, and the lock is released whenever it was taken.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.migration.IndexCopyToMain;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DRInverseInitialSyncContentUpdate extends DRInitialSyncContentUpdate{
	
	private static final Logger LOGGER = Logger.getLogger(DRInverseInitialSyncContentUpdate.class.getName());
	
	public DRInverseInitialSyncContentUpdate(String serviceName, String storeName, String indexLockName, String moduleID,JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing)throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
	}

	@Override
	public int getClientType() {
		return 2;
	}
	
	@Override
	public int getProcessState() {
		return 3;
	}

	@Override
	protected boolean isInverseEnabled() {
		return true;
	}
	
	@Override
	public void doOffline() throws Exception {
		// Skip-listed accounts use the parent's content update and never touch the sharded lock.
		if(this.isMainReindexSkipAccount()){
			super.doOffline();
			return ;
		}
		// The lock is taken before the try, so the finally block can release it, when it was
		// obtained, even if the transfer or the replay throws.
		boolean locked = IndexMigrationUtil.lockShardedPathForQueueProcessing(storeName, serviceName, 2);
		// Both are constants: the blocks are sent unzipped and live indexing stays off during the
		// DR table replay.
		boolean isZipTransfer = false;
		boolean enableLiveIndexing = false;
		try {
			if(locked){
				LOGGER.log(Level.INFO, "Offline - DRFull reindex :: Migrate started for storeName -{0} ServiceName {1} ",new Object[] {storeName,serviceName});
				IndexCopyToMain indexMigration=new IndexCopyToMain();
				indexMigration.indexBlockTransfer(storeName,serviceName, isZipTransfer);
				// This runs only after a normal return from indexBlockTransfer; the bean chosen by
				// getClientType() then applies the pending DR table changes.
				IndexBean indexBean =  getClientType() == 2 ?
						IndexEngineProcessUtil.getIndexBean(storeName, serviceName) : IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);
						indexBean.handleChangesInDRTable(serviceName, storeName, enableLiveIndexing, null);

			}else{
				LOGGER.log(Level.SEVERE, "Offline - DRFull reindex :: Lock not obtained for migration to DR");
				// The catch logs this and rethrows it; there is nothing to unlock because locked
				// is false.
				throw new FSException("Lock Not Obtained during DR Full reidnex Copy for storeName "+storeName ,63);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while copy index to DR in full reindex " ,e);
			throw e;
		}finally{
			if(locked){
				IndexMigrationUtil.unlockShardedPathForQueueProcessing(storeName,serviceName,2);
			}
		}
		
	}
}
