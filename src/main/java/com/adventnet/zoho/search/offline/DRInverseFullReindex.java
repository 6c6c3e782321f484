/*
 * Performs the inverse DR full reindex by transferring index blocks with IndexCopyToMain instead
 * of rebuilding them, and then applying the changes recorded in the DR table to the loaded index
 * bean. Accounts for which isMainReindexSkipAccount() is true fall back to the parent's full
 * reindex. The sharded-path queue lock guards the transfer and the replay for each call, and
 * failing to get it raises an FSException instead of skipping quietly.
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

public class DRInverseFullReindex extends DRFullReindex{
	private static final Logger LOGGER = Logger.getLogger(DRInverseFullReindex.class.getName());

	public DRInverseFullReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
	}

	@Override
	public int getProcessState() {
		return 3;
	}

	@Override
	public int getClientType() {
		return 2;
	}

	@Override
	protected boolean isInverseEnabled() {
		return true;
	}

	@Override
	public void doOffline() throws Exception {
		// Accounts on the skip list take the parent path and never try the sharded-path lock.
		if(this.isMainReindexSkipAccount()){
			super.doOffline();
			return ;
		}
		// The lock is taken before the try block, so the finally block releases it, when obtained, on every exit,
		// including when the copy or the DR table handling throws.
		boolean locked = IndexMigrationUtil.lockShardedPathForQueueProcessing(storeName, serviceName, 2);
		// Both flags are fixed to false here, so blocks are transferred unzipped and
		// handleChangesInDRTable is told not to enable live indexing.
		boolean isZipTransfer = false;
		boolean enableLiveIndexing = false;
		try {
			if(locked){
				LOGGER.log(Level.INFO, "Offline - DRFull reindex :: Migrate started for storeName -{0} ServiceName {1} ",new Object[] {storeName,serviceName});
				IndexCopyToMain indexMigration=new IndexCopyToMain();
				indexMigration.indexBlockTransfer(storeName,serviceName, isZipTransfer);
				// This runs only after indexBlockTransfer has returned normally, so the DR table
				// changes are replayed onto a bean loaded after the copy; getClientType() decides
				// whether the main or the DR bean is fetched.
				IndexBean indexBean =  getClientType() == 2 ?
						IndexEngineProcessUtil.getIndexBean(storeName, serviceName) : IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);
						indexBean.handleChangesInDRTable(serviceName,storeName, enableLiveIndexing,null);

			}else{
				LOGGER.log(Level.SEVERE, "Offline - DRFull reindex :: Lock not obtained for migration to DR");
				// This is thrown inside the try, so the catch below logs it a second time, and the
				// finally block skips the unlock because no lock is held.
				throw new FSException("Lock Not Obtained during DR Full reidnex Copy for storeName "+storeName ,63);
			}
		} catch (Exception e) {
			// The exception is logged and rethrown unchanged, so the caller still sees the
			// original type, including the FSException from the lock branch.
			LOGGER.log(Level.SEVERE, "Exception while copy index to DR in full reindex " ,e);
			throw e;
		}finally{
			if(locked){
				IndexMigrationUtil.unlockShardedPathForQueueProcessing(storeName,serviceName,2);
			}
		}
	}
}
