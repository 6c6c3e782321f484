/*
 * Registers and cancels enum index migrations. addToIndexMigrationInfo creates a reindex token for
 * the destination service's enum store, uses it as the job ID for a new migration row and reports
 * success or failure as JSON. removeIndexCopyChange undoes a migration in a transaction of its
 * own: it reads the job ID, then deletes the migration row, the queued type 25 change, the index
 * copy change and the offline account, and commits. Any exception rolls back, is logged and
 * rethrown, and a suspended caller transaction is resumed in every case.
 */
package com.adventnet.zoho.search.index.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.IndexMigrationBean;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.util.DataProviderTransformerUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONObject;

public class WorkGraphEnumIndexMigrationHandler implements IndexMigrationHandler {
	
	private static final Logger LOGGER = Logger.getLogger(WorkGraphEnumIndexMigrationHandler.class.getName());

	@Override
	public JSONObject addToIndexMigrationInfo(String parentService, String serviceName, String storeName, String moduleID, int featureType, String triggeredBy) throws Exception{
		JSONObject response = new JSONObject();
		OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
		// Keyed by the destination service and the derived enum store, the same store the
		// migration's start and end records target.
		String jobID = offlineIndexTokenMgmtBean.createReindexToken(serviceName, DataProviderTransformerUtil.getENUMIndexStore(storeName));
		IndexMigrationBean indexMgmtBean = (IndexMigrationBean)BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
		// The job ID is saved with the row so removeIndexCopyChange can read it back later.
		boolean isSuccess = indexMgmtBean.addToIndexMigrationInfoTable(parentService, serviceName, storeName, moduleID, featureType, jobID, triggeredBy);
		if(isSuccess){
			response.put("result", "success");
		}
		else {
			response.put("result", "failure");
			response.put("message", String.format("Failed Module: %s", moduleID));
		}
		return response;
	}

	@Override
	public boolean removeIndexCopyChange(String parentService, String serviceName, String storeName, String moduleID) throws Exception {
		IndexMigrationBean indexMgmtBean = (IndexMigrationBean)BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
		Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
		Transaction t = null;
		TransactionManager tm = DataAccess.getTransactionManager();
		try {
			// Suspending detaches any caller transaction so these deletions commit or roll back on
			// their own; t stays null when there was none.
			t = tm.suspend();
			tm.begin();
			String jobID = null;
			DataObject dataObject = indexMgmtBean.getIndexMigrationDataObject(serviceName, storeName, moduleID, persistence);
			// With no matching row, jobID stays null and is passed on as null; when rows exist,
			// only the first is read.
			if(!dataObject.isEmpty()){
				Iterator itr = dataObject.getRows("IndexMigrationInfo");
				Row row = (Row)itr.next();
				jobID = row.getString("JOB_ID");
			}
			//delete from IndexMigrationInfo table
			indexMgmtBean.deleteFromIndexMigrationInfoTable(serviceName, storeName, moduleID, jobID);
			
			//delete from SG Crawl Queue
			String scopeName = ServiceQueueUtil.getScope(parentService, storeName);
			CrawlAndIndexBean crawlAndIndexBean = SearchGridUtil.getCrawlAndIndexBean(parentService, scopeName);
			// 25 is the change type addIndexCopyChanges inserts for the parent service.
			crawlAndIndexBean.deleteIndexMigrationChangeType(parentService, storeName, moduleID, 25);
			
			//delete from Index Copy Changes table
			IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", scopeName);
			indexBean.deleteIndexCopyChange(parentService, storeName, moduleID);
					
			//remove the offline account for this job
			long offlineRowID = OfflineIndexUtil.getOfflineRowID(serviceName, storeName, moduleID, jobID);
			AdminPageUtil.getSGMgmtBean().removeOfflineAccount(""+ offlineRowID, jobID);
			
			tm.commit();
		}
		catch(Exception ex ) {
			// Undoes every deletion made so far, then rethrows, so the true result is only
			// returned after a commit.
			tm.rollback();
			LOGGER.log(Level.SEVERE, "Exception while removing WorkGraph IndexCopy Change for StoreName - {0} parentService - {1} ModuleID - {2} :: Exception : {3}", new Object[] {storeName, parentService, moduleID, ex});
			throw ex;
		}
		finally {
			// Runs on success and failure alike, so the caller's transaction is restored either
			// way.
			if(t != null) {
				tm.resume(t);
			}
		}
		return true;
	}
}
