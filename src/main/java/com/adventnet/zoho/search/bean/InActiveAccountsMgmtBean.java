package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.persistence.Persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Methods that take a Persistence let the caller choose the persistence object they run against.
 * The methods without one give the caller no such choice.
 */
public interface InActiveAccountsMgmtBean {

	/**
	 * Updates the reindex completed status of the account.
	 * 
	 * @param serviceName
	 *            Name of the service.
	 * @param storeName
	 *            Name of the store.
	 */
	public void updateReindexCompletedAccount(String serviceName, String storeName)throws Exception;
	
	/**
	 * To add account to the inactive reindex table.
	 * 
	 * @param persistence
	 *            Persistence object.
	 * @param serviceName
	 *            Name of the service.
	 * @param storeName
	 *            Name of the store.
	 * @param status
	 *            Reindex status of the account.
	 */
	public void addToInactiveReindex(Persistence persistence, String serviceName, String storeName, int status)
			throws Exception;
	
	/**
	 * To get the accounts to be reindexed with the given status.
	 * 
	 * @param persistence
	 *            Persistence Object.
	 * @param serviceName
	 *            Name of the service.
	 * @param status
	 *            Reindex status of the accounts.
	 * 
	 * @return HashSet<String>.
	 */
	public HashSet<String> getToBeReindexAccountsData(Persistence persistence, String serviceName, int status) throws Exception;
	
	/**
	 * To retry the reindex call back failed.
	 */
	public void retryReindexCallbackFailed() throws Exception;
	
	/**
	 * Updates the reindex status in the inactive accounts table
	 * 
	 * @param persistence
	 *            Persistence object.
	 * @param serviceName
	 *            Name of the service.
	 * @param storeName
	 *            Name of the store.
	 * @param status
	 *            Reindex status of the account.
	 */
	public void updateStatusInInactiveReindexTable(Persistence persistence, String serviceName, String storeName, int status)throws Exception;
	
	/**
	 * To get the info based on the status for reindex completed and call back failed.
	 * 
	 * @param status
	 *            Reindex status of the accounts.
	 * @return DataSet.
	 */
	public DataSet getInfoForReindexCompletedOrCallBackSent(long status) throws Exception;
	
	/**
	 * To get the count of reindex call back failed.
	 * 
	 * @return DataSet.
	 */
	public DataSet getCountForReindexCallBackFailed() throws Exception;
	
	/**
	 * This adds the Inactive account details in the inactive account details table
	 * @param persistence used to commit data to DB
	 * @param ids data that has to be added to DB 
	 * @throws Exception 
	 */
	public void addInactiveDetailsInTable(Persistence persistence, ArrayList<HashMap<String, String>> ids) throws Exception;
	
	/**
	 * Retries the deletion of inactive accounts whose deletion failed.
	 */
	public void retryInactiveDeletionFailed() throws Exception;
	
	/**
	 * Retrieves accounts info from the inactive account details table with specified status 
	 * @param persistence[in]used to get data from DB
	 * @param statusARR[in] of status for which accounts have to be fetched
	 * @return arrayList of HashMap each HashMap contains details of an account
	 * @throws Exception[ex] when persistence throws SQL exception 
	 */
	public ArrayList<HashMap<String, Object>> getFromInactiveAccountsInfo(Persistence persistence, String[] statusARR) throws Exception;
	
	/**
	 * Sets the status of inactive accounts in the inactive account details table to new status
	 * @param persistence[in] used to get data from DB
	 * @param accId[in] of account whose status has to be changed
	 * @param status[in] the updated status of account
	 * @throws Exception[ex] when persistence throws SQL exception 
	 */
	public void updateStatusInInactiveAccountsInfo(Persistence persistence, long accId, int status) throws Exception;
	
	/**
	 *  This method returns the criteria which is used in deleting accounts with the given statuses
	 * @param statusARR[in] array of status for which accounts has to be deleted
	 * @return criteria to be used to delete entries
	 */
	public Criteria getInactiveDeleteCriteria(String[] statusARR);

	/**
	 *  This method checks if the given account is an Inactive.
	 * 
	 * @param persistence
	 *            Persistence object.
	 * @param storeServiceName
	 *            Name of the service.
	 * @param storeName
	 *            Name of the store.
	 * @return boolean value.
	 */
	public boolean isInactiveAccount(Persistence persistence, String storeServiceName, String storeName) throws Exception;
	
	/**
	 *  This method is used to delete the given data in the reindex table so that it wont be re-indexed again.
	 * 
	 * @param persistence
	 *            Persistence object.
	 * @param storeServiceName
	 *            Name of the service.
	 * @param storeName
	 *            Name of the store.
	 */
	public void deleteReactivatedAccount(Persistence persistence, String storeServiceName, String storeName) throws Exception;
	
	/**
	 * This method is used to delete the given active users from the inactive details table.
	 * @param serviceName
	 * @param storeNames
	 * @throws Exception
	 */
	public void deleteActiveUsers(String serviceName, List<String> storeNames) throws Exception;




}
