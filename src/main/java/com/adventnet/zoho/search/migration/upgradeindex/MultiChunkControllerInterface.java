/*
 * Contract for multi-chunk account upgrades keyed by service and store name. It covers loading an
 * account, checking or resuming its status, restarting it as a new operation, killing it, and
 * retrying or reverting chunk renames. All methods except the boolean load return a JSONObject.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import org.json.JSONObject;

public interface MultiChunkControllerInterface
{
    public boolean loadMultiChunkAccountToUpgrade(String service, String storename) throws Exception;
    public JSONObject checkMultiChunkUpgradeStatus(String service, String storename) throws Exception;
    public JSONObject resumeMultiChunkUpgrade(String service, String storename) throws Exception;
    public JSONObject initiateMultiChunkUpgradeAsNewOperation(String service, String storename) throws Exception;
    public JSONObject killMultiChunkMigration(String service, String storename) throws Exception;
    public JSONObject retryMultiChunkRenameForPendingChunks(String service, String storename) throws Exception;
    public JSONObject revertMultiChunkRenameForCompletedChunks(String service, String storename) throws Exception;

}
