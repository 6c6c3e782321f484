/*
 * Declares delta-index cleanup bookkeeping over three kinds of records: a retention policy id per
 * module, a cleanup-operation entry per account with a status and activity time, and cleanup info
 * per account with a loaded state and a last cleanup time. Methods are keyed by an index service
 * or store-name pattern plus an account id, and every one declares throws Exception.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.zoho.search.index.deltaindex.DeltaServiceConstants;
import com.adventnet.zoho.search.util.Pair;

import java.util.HashMap;
import java.util.List;

public interface DeltaIndexCleanupBean {
    public int getRetentionPolicyIdForModuleId(String module, String service, String status) throws Exception;

    public HashMap<String, Integer> getModuleVsRetentionPolicyIdMap(String indexStoreNamePattern, String indexservice) throws Exception;

    public void addToDeltaIndexRetentionPolicyTable(String indexService, String moduleId, String moduleName, int retentionPolicyId) throws Exception;

    public void deleteFromDeltaIndexRetentionPolicyTableForModule(String indexService, String store_id, String module_id) throws Exception;
    
    public String getAccountToCleanupForDeltaService(String indexStoreNamePattern) throws Exception;

    /**
     * The status comes from the DELTA_INDEX_CLEANUP_STATUS type in DeltaServiceConstants rather
     * than from a raw int or string.
     */
    public void updateStatusInDeltaIndexCleanupOperationTable(String indexStoreNamePattern, String accountId, DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS statusVal) throws Exception;

    public void updateLastActivityTimeInDeltaCleanupOperation(String indexStoreNamePattern, String accountId) throws Exception;

    public void updateLastCleanupTimeInDeltaIndexCleanupInfo(String indexStoreNamePattern, String accountId) throws Exception;

    /**
     * Returns an int, unlike the void delete on the cleanup info table.
     */
    public int deleteFromDeltaIndexCleanupOperationTable(String indexStoreNamePattern, String accountId) throws Exception;

    /**
     * Orphan and failed accounts come back as Pair of two Strings rather than as plain account
     * ids.
     */
    public List<Pair<String, String>> getOrphanAccountsFromDeltaIndexCleanupOperation() throws Exception;

    /**
     * Returns a List of Strings, the same type the load and loaded-state methods take, with the
     * wanted count passed in.
     */
    public List<String> fetchEligibleAccountsForDeltaIndexCleanup(String indexService, int eligibleAccountsCount) throws Exception ;

    public void loadAccountsInDeltaIndexCleanupOperationTable(String indexService, List<String> accountList) throws Exception;

    public void updateLoadedStateInDeltaIndexCleanupInfo(String indexService, List<String> accountList, boolean isLoaded) throws Exception;

    /**
     * Takes a long time and returns a map from String to Integer.
     */
    public HashMap<String, Integer> getAccountsCleanedAfterTime(long time) throws Exception;

    public void addToDeltaIndexCleanupInfo(String indexStoreNamePattern, String accountId) throws Exception;
    public void deleteFromDeltaIndexCleanupInfo(String indexStoreNamePattern, String accountId) throws Exception;
    
    public boolean isAccountAlreadyLoadedForCleanup(String indexStoreNamePattern, String accountId) throws Exception;

    /**
     * Two overloads: this one covers a whole store-name pattern, and the other narrows to one
     * accountId.
     */
    public void retryFailedAccountsInDeltaIndexCleanupOperations(String indexStoreNamePattern) throws Exception;

	public void retryFailedAccountsInDeltaIndexCleanupOperations(String indexStoreNamePattern, String accountId) throws Exception;

    public List<Pair<String, String>> getFailedAccountsFromDeltaIndexCleanupOperations() throws Exception;

}
