/*
 * Declares bookkeeping for overloaded accounts. Records are added in bulk, updated or deleted, and
 * listed by mode, queue name and overload type. The class also declares a per-group migrate lock
 * with add, check and remove calls, plus separate update and delete paths for DR.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

import java.util.HashMap;
import java.util.List;

public interface OffloadAccountsMgmtBean {

    boolean isAlreadyMigrated(Criteria overloadAccountsCriteria) throws  Exception;

	/**
	 * The map's values are Lists of raw HashMap, so the key and value types of each entry are not
	 * checked.
	 */
	void addOverloadAccountInfo(int overloadMode, HashMap<String, List<HashMap>> overloadIdentifier) throws Exception;

	void updateOverloadAccountInfo(Criteria c, String column, Object columnVal) throws Exception;

	void deleteOverloadAccountInfo(String storeServiceName, String storeName, long indexLockId) throws Exception;

	/**
	 * Takes any number of OVERLOAD_ENUM_TYPE values as varargs. The method below takes exactly
	 * one.
	 */
	List<String> getOverloadAccountList(int overloadMode, String queueName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE... types) throws Exception;
	List<HashMap> getOverloadAccountInfo(int overloadMode, String queueName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE types) throws Exception;
	List<String> getIndexOverloadAccountInfo(String queueName) throws Exception;
	void removeOverloadMigrateLockInDB(String groupName) throws Exception;
	/**
	 * Returns a boolean so the caller can tell whether the lock was added before it goes on.
	 */
	boolean addOverloadMigrateLockInDB(String groupName) throws Exception;
	boolean isAccountLockedInOverloadMigrateLockDb(String groupName) throws Exception;
	void updateOverloadAccountInfoForDR(String storeServiceName, String storeName) throws Exception;
	void deleteOverloadAccountInfoForDR(String storeServiceName, String storeName) throws Exception;
}
