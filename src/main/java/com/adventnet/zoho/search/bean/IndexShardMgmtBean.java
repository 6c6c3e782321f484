/*
 * Declares sharding management for an account identified by store service name and store name.
 * Account-level methods work on ShardAccountsInfo, and module-level ones add a module name and
 * work on ShardModulesInfo. Enable and disable both take a sharding count. Listings come back
 * either as typed Lists or as JSONArray.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.zoho.search.shard.ShardAccountsInfo;
import com.adventnet.zoho.search.shard.ShardModulesInfo;

import java.util.List;

import org.json.JSONArray;

public interface IndexShardMgmtBean {

	List<ShardAccountsInfo> getIndexShardInfoList(String type) throws Exception;
	
	void addShardAccount(String storeServiceName, String storeName) throws Exception;

	/**
	 * Both enable and disable take shardingCount, so the caller supplies the count in either
	 * direction.
	 */
	void enableSharding(String storeServiceName, String storeName, int shardingCount) throws Exception;
	
	void disableSharding(String storeServiceName, String storeName, int shardingCount) throws Exception;
	
	void deleteSharding(String storeServiceName, String storeName) throws Exception;
	
	/**
	 * The parallel index status is a plain int chosen by the caller.
	 */
	void updateParallelIndexState(String storeServiceName, String storeName, int parallelIndexStatus) throws Exception;

	JSONArray getShardAccountsInfo() throws Exception;

	/**
	 * Module-level counterpart of enableSharding, with a moduleName argument added.
	 */
	void enableModuleSharding(String storeServiceName, String storeName, String moduleName, int shardingCount) throws Exception;

	void disableModuleSharding(String storeServiceName, String storeName, String moduleName, int shardingCount) throws Exception;

	void deleteModuleSharding(String storeServiceName, String storeName, String moduleName) throws Exception;

	/**
	 * Unlike deleteSharding, this returns a boolean, so the caller learns the outcome.
	 */
	boolean removeShardConfig(String storeServiceName, String storeName) throws Exception;

	JSONArray getShardModulesInfo() throws Exception;
	
	/**
	 * Filtered overload of the no-argument getShardModulesInfo above.
	 */
	JSONArray getShardModulesInfo(String service, String servicename) throws Exception;
	
	void addIndexShard(String storeServiceName, String storeName, String shardingParam, String queueName) throws Exception;

	/**
	 * limit caps the list size. isParallelIndexAccount is passed in rather than read here.
	 */
	List<ShardModulesInfo> getIndexShardList(String type, String storeServiceName, int limit, boolean isParallelIndexAccount) throws Exception;

	ShardModulesInfo getIndexShardInfo(String storeServiceName, String storeName, String queueName) throws  Exception;
}
