/*
 * Declares counting and presence checks on a queue table filtered by a Criteria. It also declares
 * gathering old queue accounts, reading them back, and updating or removing old-queue lock rows by
 * id.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.HashMap;

public interface ServicesQueueInfoBean
{
	public int getChangesCountOnTable(String tableName,Criteria cri) throws Exception;
	public boolean isQueueHasChanges(String tableName, Criteria cri) throws Exception;
	/**
	 * Takes a chunkSize, and getOldQueueAccounts also takes one, so accounts can be gathered and
	 * read in bounded batches.
	 */
	public void collectOldQueueAccounts(String tableName,String operation,String nodeName,String originName,Criteria cri, int chunkSize) throws Exception;
	public void collectOldQueueOfflineAccounts(String tableName,ArrayList<HashMap> list) throws Exception;
	public ArrayList<String> getOldQueueAccounts(String tableName,int chunkSize,String operation) throws Exception;
	public DataObject getOldQueueAccounts(String tableName) throws Exception;
	public DataObject getOldQueueAccounts() throws Exception;
	/**
	 * Lock rows are addressed by a long lockId, and the new status is a plain int.
	 */
	public void updateOldQueueLockTable(long lockId, int status) throws Exception;
	public void removeOldQueueLockTable(long lockId) throws Exception;
	
}
