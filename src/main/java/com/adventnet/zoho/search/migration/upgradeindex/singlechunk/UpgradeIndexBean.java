package com.adventnet.zoho.search.migration.upgradeindex.singlechunk;

import com.adventnet.ds.query.Criteria;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Storage operations for the single-chunk upgrade. Accounts move from the eligible table into the
 * active table, get a chosen DataNode and thread count, are submitted, and end as completed or
 * failed, with retry paths back to eligible. The Main implementation reports client type 2 and the
 * DR implementation reports 3, each with its own tables. checkAndDeleteEntryFromActiveAccountTable
 * declares no exception, so implementations cannot throw checked exceptions from it.
 */
public interface UpgradeIndexBean {

    /**
     * Loads accounts from EligibleAccounts table to active migration.
     */
    JSONObject loadAccountsToActiveMigration(String userReplicationIP, int requiredAccountCount, HashSet<String> prodDNs, int maxThreadsPerDN) throws Exception;

    /**
     * Updates chosen DataNode with details after successful upgrade job submission.
     * Marks job as STARTED.
     */
    void updateChosenDNAndMarkJobAsStarted(String serviceName, String storeName, String chosenDataNodeIP, String storeLocation, String snapID, int threadCount) throws Exception;

    /**
     * Marks chosen DN in database before job submission.
     */
    void markChosenDNBeforeSubmission(String serviceName, String storeName, String chosenDataNodeIP, String storeLocation, int threadCount) throws Exception;

    /**
     * Clears chosen DN and resets account state for retry.
     */
    void clearChosenDNAndResetState(String serviceName, String storeName) throws Exception;

    /**
     * Marks job as completed.
     */
    void updateJobAsCompleted(String serviceName, String storeName) throws Exception;

    /**
     * Marks job as completed with message.
     */
    void updateJobAsCompleted(String serviceName, String storeName, String message) throws Exception;

    /**
     * Marks job as FAILED.
     */
    void updateJobAsFailed(String serviceName, String storeName) throws Exception;

    /**
     * Marks job as FAILED with errMsg and errorMsgDetails.
     */
    void updateJobAsFailed(String serviceName, String storeName, String errMsg, String errMsgDetails) throws Exception;

    /**
     * Checks retry eligibility and fetches details of an account to retry.
     *
     * @param chosenDataNodeIP DataNode IP
     * @param chosenStoreLocation StoreLocation
     * @param threadCount Thread count
     * @return Account details JSONObject if eligible for retry
     * @throws Exception if database error
     */
    JSONObject checkRetryEligiblityAndFetchDetails(String chosenDataNodeIP, String chosenStoreLocation, int threadCount) throws Exception;

    /**
     * Checks and fetches jobs already submitted.
     *
     * @return List of submitted jobs
     */
    JSONArray checkAndFetchSubmittedJobs(String serviceName) throws Exception;

    /**
     * Gets all active DataNodes.
     */
    HashSet<String> getAllActiveDNs() throws Exception;

    /**
     * Gets all DataNodes having jobs that are not completed.
     */
    HashSet<String> getAllDNsWithNonCompletedJobs() throws Exception;

    /**
     * Gets one DataNode that has no worker, out of the given DataNodes.
     */
    String getOneDNWithoutWorker(HashSet<String> dataNodeIPs) throws Exception;

    /**
     * Check if account exists in active accounts and handle retry logic.
     */
    JSONObject checkForKnownAccount(String serviceName, String storeName, int clientType, int clientMaxUpgradeThreadCount, long snapshotID) throws Exception;

    /**
     * Pick one account from EligibleAccount that's not in ActiveAccount.
     */
    JSONObject pickOneUnknownAccount(String serviceName, String storeName, int clientType, long snapshotID) throws Exception;

    /**
     * Increment schedule retry count and mark job as scheduled.
     */
    void incrementScheduleRetryCount(String serviceName, String storeName, int threadCount, String chosenDataNodeIP, String storeLocation) throws Exception;

    /**
     * Update approximate document count for an account.
     */
    void updateApproxDocCount(String serviceName, String storeName, String dbUniqueId, long approxDocCount) throws Exception;

    /**
     * Gets the count of active upgrade threads on a DataNode.
     */
    int getActiveThreadCount(String userReplicationIP) throws Exception;

    /**
     * Adds the given accounts directly to the active accounts table.
     *
     * @return JSONObject with the result
     */
    JSONObject addAccountsDirectlyToActiveTable(String userReplicationIP, HashSet<String> prodDNs, int maxThreadsPerDN, String... storeNames) throws Exception;

    /**
     * Add accounts to EligibleAccounts table.
     */
    void addAccountsToEligibleTable(String serviceName, String... storeNames) throws Exception;

    /**
     * Get details of an account from Active table.
     */
    public JSONObject getDetailsOfAccount(String serviceName, String storeName) throws Exception;

    /**
     * Marks account (from Failed state) as ready for immediate retry.
     *
     * @return JSONObject with account details for retry
     */
    JSONObject markAccountAsEligibleToRetry(String serviceName, String storeName) throws Exception;

    /**
     * Check if account exists in ActiveAccounts table and delete it if it does.
     */
    JSONObject checkAndDeleteEntryFromActiveAccountTable(String serviceName, String storeName);

    /**
     * Delete entry from ActiveAccountTable.
     */
    void deleteEntryFromActiveAccountTable(String serviceName, String storeName) throws Exception;

    /**
     * Takes only a service name, so unlike the single-entry delete above it is not limited to one
     * store.
     */
    void deleteAllEntriesFromActiveAccountTable(String serviceName) throws Exception;

    /**
     * Update job status to UNZIP_STARTED.
     */
    void updateJobAsUnzipStarted(String serviceName, String dbUniqueID) throws Exception;

    /**
     * Update job status to L9_INDEX_GENERATED.
     */
    void updateJobAsL9IndexGenerated(String serviceName, String dbUniqueID) throws Exception;

    /**
     * Get row count from a table with optional criteria
     */
    int getRowCount(String tableName, Criteria criteria) throws Exception;

    /**
     * Get failed account count from ActiveAccounts table.
     *
     * @return total count of failed accounts
     * @throws Exception if database error
     */
    int getFailedAccountCount() throws Exception;

    /**
     * Mark all failed accounts for retry.
     *
     * @return count of accounts updated for retry
     * @throws Exception if database error
     */
    int markAllFailedAccountsForRetry(String serviceName) throws Exception;

    /**
     * Move account from Active to Completed table and delete from Active table
     */
    void moveToCompletedAndDeleteFromActiveTable(String serviceName, String storeName) throws Exception;

    /**
     * Load accounts from StoreNameDetails table to EligibleAccounts table.
     *
     * @param batchSize fetch size per query
     * @param callback progress callback
     * @return total count of accounts loaded
     */
    int loadAccountsFromStoreNameDetails(String storeLocationUnderWorkingDir, int batchSize, UpgradeIndexBeanImpl.LoadProgressCallback callback) throws Exception;
}
