/*
 * Contract for driving single-chunk index upgrades. Per-datanode workers are started, paused,
 * resumed, stopped and listed with their status, and a cap on concurrent migrations is read and
 * set. Accounts are queued, checked, resumed, cleaned up or killed by service and store name.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ControllerInterface 
{
	public JSONObject loadSingleChunkBatchToUpgrade(String datanode, int noOfAccToLoad) throws Exception;
	public int getMaxNoOfMigrationsAllowed() throws Exception;
	public void setMaxNoOfMigrationsAllowed(int newMaxMigrations) throws Exception;
	public void refreshDataNodeWorkers() throws Exception;
	/**
	 * The worker-control methods declare no checked exceptions, while most account operations
	 * return a JSONObject result and may throw.
	 */
	public void pauseWorker(String datanode);
	public void resumeWorker(String datanode);
	public void stopWorker(String datanode);
	public void shutdownAll();
	public JSONArray getDataNodeWorkersWithStatus();
	/**
	 * The varargs storename lets one call cover several stores of the same service.
	 */
	public void addAccountsToUpgradeEligibleAccountTable(String service, String... storename) throws Exception;
	public JSONObject addSingleChunkAccountsDirectlyToActive(String service, String...storename) throws Exception;
	public JSONObject checkStatusOfSingleChunkAccount(String servicename, String storename) throws Exception;
	public JSONObject tryToResumeSingleChunkAccountUpgrade(String service, String storename) throws Exception;
	public JSONObject checkAndDeleteEntryFromSingleChunkActiveAccountTable(String service, String storename) throws Exception;
	public JSONObject killSingleChunkMigration(String service, String storename) throws Exception;
	public JSONObject reinitAfterRestart() throws Exception;
	public JSONObject initDataNodeWorker(String datanode);
    public JSONObject checkAndInitDataNodeWorker();
    public void pauseAllWorkers();
    public void resumeAllWorkers();
}
