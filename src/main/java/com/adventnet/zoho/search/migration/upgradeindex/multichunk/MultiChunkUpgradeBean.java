package com.adventnet.zoho.search.migration.upgradeindex.multichunk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-account state for the multi-chunk upgrade, covering the active, completed and eligible
 * tables and per-chunk upgrade states. The helper gets an instance by client type, so each client
 * type keeps its own records.
 */
public interface MultiChunkUpgradeBean
{
    JSONArray getMultiChunkStoreNamesUnderProcessing() throws Exception;

    /**
     * Get accounts that are to be processed for the multi chunk upgrade.
     *
     * @param size - the maximum number of accounts to be fetched
     * @return a JSONArray of accounts
     * @throws Exception
     */
    JSONArray getMultiChunkAccountToProcess(int size) throws Exception;

    /**
     * Get the details of the chunks and the chosen data nodes of the passed account.
     *
     * @param serviceName
     * @param storeName
     * @return a JSONArray containing the following keys.
     *          <ul>
     *              <li>blockID</li>
     *              <li>CHOSEN_REPLICATION</li>
     *              <li>tempPathID</li>
     *              <li>UpgradeState</li>
     *          </ul>
     * @throws Exception
     */
    JSONArray getChunkAndChosenDNAndState(String serviceName, String storeName) throws Exception;

    /**
     * Mark the passed account as failed.
     *
     * @param serviceName - the service name
     * @param storeName   - the store name
     * @throws Exception
     */
    void updateJobAsFailed(String serviceName, String storeName) throws Exception;

    /**
     * Mark the passed account as failed with failure message and details.
     *
     * @param serviceName    - the service name
     * @param storeName      - the store name
     * @param failureMessage - summary reason for the failure
     * @param detailedMessage - detailed error message
     * @throws Exception
     */
    void updateJobAsFailed(String serviceName, String storeName, String failureMessage, String detailedMessage) throws Exception;

    /**
     * Mark the passed account as completed.
     *
     * @param serviceName    - the service name
     * @param storeName      - the store name
     * @param upgradeChanges - the message to be stored for the completed job
     * @throws Exception
     */
    void updateJobAsCompleted(String serviceName, String storeName, String upgradeChanges) throws Exception;

    /**
     * Mark the passed account as completed.
     *
     * @param serviceName - the service name
     * @param storeName   - the store name
     * @throws Exception
     */
    void updateJobAsCompleted(String serviceName, String storeName) throws Exception;

    /**
     * Update the chosen data node for the passed chunk and
     * set the state as JOB_STARTED.
     *
     * @param serviceName - the service name
     * @param storeName - the store name
     * @param chunkId - the chunk ID
     * @param chosenDataNode - the data node to be used for the upgrade
     * @param tempPath - the temp path of that accounts
     * @param clientType - the client type
     * @param chunkCount - the chunk count
     * @throws Exception
     */
    void updateChosenDNAndMarkJobAsStarted(String serviceName, String storeName, String chunkId, String chosenDataNode, String tempPath, int clientType, int chunkCount) throws Exception;

    /**
     * Unlike getChunkAndChosenDNAndState, the helper does not read this method, so the keys it
     * returns are set only by the implementation.
     */
    JSONArray getAllChunkDetails(String serviceName, String storeName) throws Exception;

    boolean loadAccountToActiveMigration(String serviceName, String storeName) throws Exception;

    /**
     * This method declares no checked exception, so callers get any outcome through the returned
     * object rather than a throw.
     */
    JSONObject markAccountAsEligibleToResume(String serviceName, String storeName);

    JSONObject checkAndDeleteEntriesFromActiveAccountTable(String serviceName, String storeName) throws Exception;

    void deleteEntriesFromActiveAccountTable(String serviceName, String storeName) throws Exception;

    /**
     * This method is keyed by account ID alone, while the other delete methods take a service name
     * and store name.
     */
    void deleteAllEntriesFromActiveAccountTable(String accountID) throws Exception;

    void moveToCompletedAndDeleteFromActiveTable(String serviceName, String storeName) throws Exception;

    void addAccountsToUpgradeEligibleAccountTable(String serviceName, String storeName) throws Exception;

    /**
     * Update a single chunk as UnzipStarted
     */
    void updateChunkAsUnzipStarted(String accountID, String depID, String chunkID) throws Exception;

    /**
     * Update a single chunk as L9IndexGenerated
     */
    void updateChunkAsL9IndexGenerated(String accountID, String depID, String chunkID) throws Exception;

    /**
     * Update a single chunk as Rename Completed
     */
    void updateChunkAsRenameCompleted(String accountID, String depID, String chunkID) throws Exception;

    /**
     * Update a single chunk as Rename Failed
     */
    void updateChunkAsRenameFailed(String accountID, String depID, String chunkID) throws Exception;

}
