/*
 * Performs the inverse DR initial sync by copying index blocks with IndexCopyToMain under the
 * sharded-path queue lock and then replaying the DR table changes onto the index bean. Accounts
 * for which isMainReindexSkipAccount() is true skip this and run the parent's DRInitialSync flow
 * instead. The chunk operation type goes to the parent constructor, and the hooks fix client type
 * 2, process state 3 and the inverse flag. A failed lock, a failed copy or a failed replay is
 * logged and rethrown to the caller.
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

public class DRInverseInitialSync extends DRInitialSync{
	
	private static final Logger LOGGER = Logger.getLogger(DRInverseInitialSync.class.getName());
	
	public int chunkOpTypeInt;

	public DRInverseInitialSync(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject,
			int chunkOpTypeInt, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOpTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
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
		// Skip-listed accounts go through the parent's initial sync and never take the
		// sharded-path lock.
		if(this.isMainReindexSkipAccount()){
			super.doOffline();
			return ;
		}
		// Acquired outside the try block. The finally block unlocks whenever the lock was obtained,
		// so a failure in indexBlockTransfer still releases the path.
		boolean locked = IndexMigrationUtil.lockShardedPathForQueueProcessing(storeName, serviceName, 2);
		// The transfer is always sent without zipping, and the DR table replay always runs with
		// live indexing disabled.
		boolean isZipTransfer = false;
		boolean enableLiveIndexing = false;
		try {
			if(locked){
				LOGGER.log(Level.INFO, "Offline - DRFull reindex :: Migrate started for storeName -{0} ServiceName {1} ",new Object[] {storeName,serviceName});
				IndexCopyToMain indexMigration=new IndexCopyToMain();
				indexMigration.indexBlockTransfer(storeName,serviceName, isZipTransfer);
				// The transfer must finish first, because the changes in the DR table are applied
				// to the bean fetched after it, and getClientType() picks which bean that is.
				IndexBean indexBean =  getClientType() == 2 ?
						IndexEngineProcessUtil.getIndexBean(storeName, serviceName) : IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);
						indexBean.handleChangesInDRTable(serviceName, storeName, enableLiveIndexing, null);

			}else{
				LOGGER.log(Level.SEVERE, "Offline - DRFull reindex :: Lock not obtained for migration to DR");
				// The message and code 63 are the same as in the full-reindex variant, so the logs
				// do not tell the two apart; the finally block does nothing here since locked is
				// false.
				throw new FSException("Lock Not Obtained during DR Full reidnex Copy for storeName "+storeName ,63);
			}
		} catch (Exception e) {
			// The exception is logged and rethrown as is, so the lock failure and transfer errors
			// reach the caller with their original types.
			LOGGER.log(Level.SEVERE, "Exception while copy index to DR in full reindex " ,e);
			throw e;
		}finally{
			if(locked){
				IndexMigrationUtil.unlockShardedPathForQueueProcessing(storeName,serviceName,2);
			}
		}
		
	}
}
