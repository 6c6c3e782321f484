/*
 * Plans block moves: chunks of a store and service (client type 2) are listed, each replica
 * location is paired with a target chosen round-robin under a per-target block quota, and one
 * transfer record per replica is buffered in a JSON array. The buffer is inserted only when
 * targets run out, when the configured batch limit is hit, or at the end of the list, each time
 * after the remaining quotas are published to Redis. run must come first, as it sets the quota map
 * and target list.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.BlockTransferRecordMgmtBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InactiveBalancer extends Migration implements MigrationInterface{
	private static final Logger LOGGER = Logger.getLogger(InactiveBalancer.class.getName());
	/**
	 * Remaining block quota per target; run takes the migration's own map, so decrements show in
	 * MigrationDetails, and entries at zero stay in the map.
	 */
	private HashMap<String,Long> targetDetails = new HashMap<String,Long>();
	/**
	 * Targets still eligible for round-robin selection; getNextLocation removes a target once its
	 * quota reaches zero.
	 */
	private ArrayList<String> targets;
	/**
	 * Round-robin cursor kept across blocks, so picks keep rotating instead of restarting at the
	 * first target.
	 */
	private int indexPos;
	/**
	 * Running count for the batch limit; only the normal end of the chunk list adds to it.
	 */
	private long inactiveBlocksLoaded;

	
	@Override
	public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
		this.targetDetails = migrationDetails.targetDetails;
		this.targets = new ArrayList<String>(targetDetails.keySet());
		findInactiveAccounts(storeName, serviceName);
		return 1;
	}
	
	private void findInactiveAccounts(String storeName,String serviceName) throws Exception{
		int clientType = 2;
		BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
		List<BlockInfo> fileInfos = DFSUtil.getChunkList(clientType, storeName, serviceName);

		LOGGER.log(Level.INFO , "Inactive Balancer started for:: storeName {0} serviceName {1} clientType {2} with No. of block {3}", new Object[] { storeName, serviceName, clientType, fileInfos.size() });
		JSONArray blockDetailsArray =  new JSONArray();
		for(BlockInfo fileInfo : fileInfos) {
			String blockID = fileInfo.getBlockId();
			long blockSize = fileInfo.getSize();
			// Keeps the text after the first colon, e.g. "pool:123" becomes "blk_123"; with no
			// colon the whole id is kept.
			blockID = "blk_" + blockID.substring(blockID.indexOf(":")+1);
			String[] locations = fileInfo.getLocations();
			String status;

			// Blocks without exactly three locations are recorded once as UNDER_REPLICATION with
			// source and target 0 and get no move.
			if(locations.length != 3) {
				JSONObject rowVals = new JSONObject();
				rowVals.put("SERVICE_NAME", serviceName);
				rowVals.put("STORE_NAME", storeName);
				rowVals.put("BLOCK", blockID);
				rowVals.put("SOURCE", 0);
				rowVals.put("TARGET", 0);
				status = "UNDER_REPLICATION";
				rowVals.put("STATUS", status);
				rowVals.put("DATE", new Date(System.currentTimeMillis()).toString());
				rowVals.put("SIZE", blockSize);
				rowVals.put("IS_MAIN", true);
				blockDetailsArray.put(rowVals);
				LOGGER.log(Level.INFO , "Inactive Balancer :: Skipping UNDER_REPLICATION - BlockID {0} in:: storeName {1} serviceName {2} clientType {3}", new Object[] {blockID, storeName, serviceName, clientType });
				continue;
			}
			LOGGER.log(Level.INFO , "Inactive Balancer :: Getting locations for blockID {0} in:: storeName {1} serviceName {2} clientType {3}", new Object[] {blockID, storeName, serviceName, clientType });

			// Targets already picked for this block, so two replicas of it are never sent to the
			// same node.
			ArrayList<String> targetsForBlock = new ArrayList<String>();
			for(String source : locations) {
				// No target has quota left: flush what is buffered and stop; this exit clears
				// interrupt-migration-6 instead of setting interrupt-migration.
				if(targets.size() <=0) {
					updateTargetDetails();
					blockTransferRecordMgmtBean.insertRecordsInBlockTransferRecords(blockDetailsArray);
					SearchMigrationUtil.updateConfValue("inactive-blocks-loaded", "0");
					String migrationInterruptedKey = "interrupt-migration-6";
					SearchMigrationUtil.updateConfValue(migrationInterruptedKey, "false");
					return;
				}
				String target;
				if(targets.contains(source)) {
					target = "0";
					status = "ALREADY_IN_TARGET";
				} else {
					target = getNextLocation(blockTransferRecordMgmtBean, locations, blockID, targetsForBlock);
					if(target.equals("0")) {
						status = "NO_TARGET";
					} else {
						targetsForBlock.add(target);
						status = "PENDING";
					}
				}
				long start = System.currentTimeMillis();

				JSONObject rowVals = new JSONObject();
				rowVals.put("SERVICE_NAME", serviceName);
				rowVals.put("STORE_NAME", storeName);
				rowVals.put("BLOCK", blockID);
				rowVals.put("SOURCE", source);
				rowVals.put("TARGET", target);
				rowVals.put("STATUS", status);
				rowVals.put("DATE", new Date(System.currentTimeMillis()).toString());
				rowVals.put("SIZE", blockSize);
				rowVals.put("IS_MAIN", true);
				blockDetailsArray.put(rowVals);
				
		
				LOGGER.log(Level.INFO , "Inactive Balancer :: Inserted records in BlockTransferRecords table :: blockID {0} storeName {1} serviceName {2} clientType {3} endTime {4} ", new Object[] {blockID, storeName, serviceName, clientType, (System.currentTimeMillis()-start) });

				// Stops once the running count plus this buffer reaches inactive-blocks-to-load
				// (default from IndexMigrationConstants), flushing, resetting the stored count to
				// 0 and setting interrupt-migration.
				if(inactiveBlocksLoaded + blockDetailsArray.length() >= Long.parseLong(SearchMigrationUtil.getConfValue("inactive-blocks-to-load", "" + IndexMigrationConstants.defaultValforInactiveBlocksToLoad))) {
					updateTargetDetails();
					blockTransferRecordMgmtBean.insertRecordsInBlockTransferRecords(blockDetailsArray);
					SearchMigrationUtil.updateConfValue("inactive-blocks-loaded", "0");
					SearchMigrationUtil.updateConfValue("interrupt-migration", "true");
					return;
				}
			}

		}
		// Normal end: publish quotas, save the running count, insert the buffer, then pause for
		// sleepPerBlock.
		updateTargetDetails();
		inactiveBlocksLoaded += blockDetailsArray.length();
		SearchMigrationUtil.updateConfValue("inactive-blocks-loaded", "" + inactiveBlocksLoaded);
		blockTransferRecordMgmtBean.insertRecordsInBlockTransferRecords(blockDetailsArray);      
		Thread.sleep(IndexMigrationConstants.sleepPerBlock);

	}

	/**
	 * Tries at most one cycle of targets from indexPos, taking one only if the block isn't on it,
	 * has no transfer record for it, hasn't picked it already and its quota is positive, then
	 * decrements that quota. A zero-quota target is removed and the cursor set to the element
	 * sliding into its slot: [A,B,C], cursor 1, B exhausted gives [A,C] with cursor 1 on C. "0"
	 * means none found.
	 */
	synchronized String getNextLocation(BlockTransferRecordMgmtBean blockTransferRecordMgmtBean,String[] currLoc, String block, ArrayList<String> targetsForBlock) throws Exception {
		List<String> locs = Arrays.asList(currLoc);
		int oneCycle = targets.size();
		for(int i=0;i< oneCycle;i++) {
			String target = targets.get(indexPos);
			int targetPos = indexPos;
			indexPos = (indexPos+1)%targets.size();
			if(!locs.contains(target) && !blockTransferRecordMgmtBean.isTargetAlreadyExists(target, block) && targetDetails.get(target) > 0 && !targetsForBlock.contains(target)) {
				targetDetails.put(target, targetDetails.get(target) -1 );
				return target;
			} else if(targetDetails.get(target) <= 0){
				targets.remove(targetPos);
				if(targets.size() <= 0){
					return "0";
				}else {
					if(targetPos < indexPos) {
						indexPos--;
					}
					indexPos--;
					indexPos = (indexPos+1)%targets.size();
				}
			}
					
		}
		return "0";
	}
	
	/**
	 * Stores every target's remaining count, zeros included, as a JSON array of {ip, blockCount}
	 * under the Redis config key inactiveTargetDetails.
	 */
	private void updateTargetDetails() {
		JSONArray targetArray = new JSONArray();
		for (Map.Entry<String, Long> entry : targetDetails.entrySet()) {
			JSONObject obj = new JSONObject();
			obj.put("ip", entry.getKey());
			obj.put("blockCount", entry.getValue());
			targetArray.put(obj);
		}
		FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "inactiveTargetDetails", "" + targetArray);
	}
	
}
