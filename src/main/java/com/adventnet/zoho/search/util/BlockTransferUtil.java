/*
 * Moves DFS blocks between data nodes for balancing, driven by rows of the BlockTransferRecords
 * table, for either the main or the DR cluster depending on the instance flag. batchBlockTransfer
 * reads PENDING rows in batches, marks each one PROCESSING and hands it to a shared thread pool as
 * a BlockMover. Each BlockMover calls transferBlock, which checks target capacity, locks the
 * account, verifies the block location and moves the block through an FSBalancer cached per grid.
 * checkAndUpdateStatus later re-reads the locations of PROCESSED blocks, sets a final status and
 * releases the account lock once no other block of that store is still balancing. Interrupt flags,
 * limits and pauses are read from configuration between rows, so they can change a run already in
 * progress.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.BlockTransferRecordMgmtBean;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.handler.FSBalancer;
import com.adventnet.zoho.search.fs.handler.FSMethodClient;
import com.adventnet.zoho.search.fs.object.LocationInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockTransferUtil {
	private static final Logger LOGGER = Logger.getLogger(BlockTransferUtil.class.getName());
	/**
	 * One balancer per grid name, shared by every BlockMover of this instance; access is guarded
	 * by synchronizing on this, and closeConnection replaces the map.
	 */
	private HashMap<String,FSBalancer> gridVsBalancer = new HashMap<>();
	/**
	 * Selects the DR cluster (client type 3, "dr-" keys, IS_MAIN false) instead of the main
	 * cluster (client type 2).
	 */
	private boolean isDr = false;
	
	/**
	 * Public mutable tuning values; the sleep and wait values are milliseconds, and several serve
	 * only as defaults when the matching configuration key is absent.
	 */
	public static int sleepPerBatch = 2;
	public static int sleepPerRow = 2;
	public static int noOfRowsToRead = 1000;
	public static int noOfRowsToCheck = 100;
	public static int retryWaitTime = 100;
	public static int waitTimeForBalQueue = 100;
	public static int batchBlockCountForMail = 2000;
	public static int maxLocked = 1000;
	public static int readDelay = 6000;
	
	public static int batchLoadSize = 1000;
	
	public static long defaultValForBlocksToMove = 1000;
	
	/**
	 * Status values written to or queried from the STATUS column of BlockTransferRecords rows.
	 */
	public static final String PENDING = "PENDING";
	public static final String PROCESSED = "PROCESSED";		
	public static final String COMPLETED = "COMPLETED";
	public static final String PROCESSING = "PROCESSING";	
	public static final String NOT_PROCESSED = "NOT_PROCESSED";
	
	/**
	 * Final statuses set by checkAndUpdateStatus after it re-reads the block locations and
	 * validates document counts.
	 */
	public static final String MISPLACED_TARGET = "MISPLACED_TARGET";
	public static final String MISPLACED_TARGET_DATA_ISSUE = "MISPLACED_TARGET_DATA_ISSUE";
	public static final String BLOCK_NOT_COPIED = "BLOCK_NOT_COPIED";
	public static final String BLOCK_NOT_COPIED_DATA_ISSUE = "BLOCK_NOT_COPIED_DATA_ISSUE";
	public static final String COMPLETED_BUT_DATA_ISSUE = "COMPLETED_BUT_DATA_ISSUE";
	
	/**
	 * Statuses set by transferBlock when a move is skipped or ends early.
	 */
	public static final String LOCK_NOT_OBTAINED = "LOCK_NOT_OBTAINED";	
	public static final String FAILED = "FAILED";
	public static final String EXCEPTION = "EXCEPTION";
	public static final String ALREADY_IN_TARGET = "ALREADY_IN_TARGET";
	public static final String NO_TARGET = "NO_TARGET";
	public static final String UNDER_REPLICATION = "UNDER_REPLICATION";
	public static final String ACTIVE_PENDING = "ACTIVE_PENDING";
	public static final String BLOCK_LOCATION_MISMATCH = "BLOCK_LOCATION_MISMATCH";	
	public static final String TARGET_STORAGE_LIMIT_REACHED = "TARGET_STORAGE_LIMIT_REACHED";
	
	public BlockTransferUtil(boolean isDr) {
		this.isDr = isDr;
	}
	
	/**
	 * Each key getter returns the main-cluster key when isMain is true and the same key with a
	 * "dr-" prefix otherwise; callers pass !isDr.
	 */
	public static String getStartTimeKey(boolean isMain) {
		return isMain ? "balancing-start-Time" : "dr-balancing-start-Time";
	}
	
	public static String getStopTimeKey(boolean isMain) {
		return isMain ? "balancing-stop-Time" : "dr-balancing-stop-Time";
	}	
	
	public static String getTriggeredKey(boolean isMain) {
		return isMain ? "is-balancing-triggered" : "dr-is-balancing-triggered";
	}	
	
	public static String getInterruptedKey(boolean isMain) {
		return isMain ? "interrupt-balancing" : "dr-interrupt-balancing";
	}	
	
	public static String getStatusKey(boolean isMain) {
		return isMain ? "balancing-status" : "dr-balancing-status";
	}	
	
	 public static String getPendingCountKey(boolean isMain) {
	  	 	return isMain ? "pending-status-count" : "dr-pending-status-count";
	}
   
	 public static String getTriggerLimitKey(boolean isMain) {
	  	 	return isMain ? "balancing-trigger-limit" : "dr-balancing-trigger-limit";
	}
   
	public static String getTriggeredUserKey(boolean isMain) {
	  	 	return isMain ? "balancing-triggered-user" : "dr-balancing-triggered-user";
	}
   
	public static String getTriggeredPurposeKey(boolean isMain) {
	  	 	return isMain ? "balancing-triggered-purpose" : "dr-balancing-triggered-purpose";
	}
	
	public static String getPreferredSourceIP(boolean isMain) {
	  	 	return isMain ? "balancing-preferred-source-ip" : "dr-balancing-preferred-source-ip";
	}
	
	public static String getPreferredTargetIP(boolean isMain) {
	  	 	return isMain ? "balancing-preferred-target-ip" : "dr-balancing-preferred-target-ip";
	}
	 	
	/**
	 * The pool is static, so main and DR instances share it along with its queue-capacity check.
	 */
	private static ZSThreadPool threadPool = ExecutorsManager.subscribe("BlockTransferUtil");	
	/**
	 * Captured once at class initialisation, so later pool resizes do not change this value.
	 */
	public static int threadCount = threadPool.getCorePoolSize(); 
	
	/**
	 * Only asks ExecutorsManager to resize when the requested size differs from the current core
	 * size.
	 */
	public  static void changeParallelBalancingThreadPoolSize(int size) throws InterruptedException {
	   	if(threadPool.getCorePoolSize() != size) {	   		
	   		ExecutorsManager.changeThreadCount("BlockTransferUtil", size);		
	   	}
	}
	
	private boolean blockTransfer(String block, String gridNameInfo,String source,String target) throws Exception{
		try {				
			// Only the part before the first colon names the grid, for example "g1:extra" gives
			// "g1".
			String gridName = gridNameInfo.split(":")[0];
			FSBalancer balancer;
			// Creation is locked so that concurrent BlockMovers cannot each build and cache their
			// own balancer for the same grid; the move itself runs outside the lock.
			synchronized (this) {
				balancer = gridVsBalancer.get(gridName);
				if(balancer == null) {
					balancer = ZSComponent.getFSBalancer();	
					String clusterIp = getClusterIPForGrid(gridName);
					balancer.initDFSAndDnMap(clusterIp);
					gridVsBalancer.put(gridName, balancer);					
				}
			}
			return balancer.moveBlock(block, source, target);	
		}catch (Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while balancing blocks ",ex);				
			throw ex;
	    }
 	}
	
	/**
	 * Performs a single move and then closes every cached balancer, so the next call builds a
	 * fresh one.
	 */
	public  boolean uniBlockTransfer(String block, String gridName,String source,String target) throws Exception{
			boolean isSuccess = blockTransfer(block, gridName, source, target);
			closeConnection();
			return isSuccess;
	}
	

	/**
	 * The DR name-node list is searched first and the list of all name nodes only when the grid is
	 * not found there; a null or blank grid id yields null.
	 */
	private static String getClusterIPForGrid(String dfsGridID) {
	    if (dfsGridID == null || dfsGridID.isBlank()) {
	        return null;
	    }
	    String drNameNodes = Configuration.getString("dr.namenode.cluster.ips").trim();
	    String clusterIp = getClusterIpFromConfig(drNameNodes, dfsGridID);
	    if (clusterIp != null) {
	        return clusterIp;
	    }
	    String allNameNodes = Configuration.getString("DFS_ALL_NAMENODEIPS").trim();
	    return getClusterIpFromConfig(allNameNodes, dfsGridID);
	}
	
	/**
	 * Config is a comma-separated list of grid=value pairs; for example "a=hostA,b=hostB" with id
	 * "b" returns "hostB", while entries that do not split into exactly two parts are skipped.
	 */
	private static String getClusterIpFromConfig(String config, String dfsGridID) {
	    if (config == null || config.isBlank()) {
	        return null;
	    }

	    for (String entry : config.split(",")) {
	        String[] gridDetails = entry.split("=");
	        if (gridDetails.length == 2 && dfsGridID.equals(gridDetails[0].trim())) {
	        	return gridDetails[1].trim();
	        }
	    }
	    return null;
	}
	
	public  void closeConnection(){
		try {
			for(FSBalancer balancer : gridVsBalancer.values()) {			
				balancer.close();
			}
			// A new map is swapped in so that later transfers re-create balancers instead of
			// reusing closed ones.
			gridVsBalancer = new HashMap<>();
		}catch (Exception e) {			
			LOGGER.log(Level.SEVERE,"Unable to close connection");
		}
	}
		
	/**
	 * Loads rows from the file into BlockTransferRecords and then runs the full batch transfer on
	 * them.
	 */
	public  void loadBlockTransferRecords(String filePath) throws Exception{
		BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
		blockTransferRecordMgmtBean.loadDataToBlockTransferRecords(filePath);
		this.batchBlockTransfer();
	}
	
	/**
	 * Picks the delta or regular lock table by service type, and the main or DR variant by isDr,
	 * and returns its length().
	 */
	private int getManuallyLockedAccountCount(String serviceName) throws Exception {
		SGMgmtBean sgBean = AdminPageUtil.getSGMgmtBean();
		if(SearchGridUtil.isDeltaService(serviceName)) {
			return !isDr ? sgBean.getDeltaIndexOperationLockTable("","","-1").length(): sgBean.getDRDeltaIndexLockTable("","","-1").length();
		} else {
			return !isDr ? sgBean.getIndexOperationLockTable("","","-1").length(): sgBean.getDRIndexLockTable("","","-1").length();
		}
	}
	
	/**
	 * Polls every 2 seconds until the locked-account count is at most the limit (default 200); the
	 * limit is re-read on each pass, so raising it releases the wait.
	 */
	private void waitIfManualLockLimitExceeded(String serviceName) throws Exception {
		while(true) {
			int manuallyLockedAccountCount = getManuallyLockedAccountCount(serviceName);
			int manualLockLimit =  Integer.parseInt(SearchMigrationUtil.getConfValue("migration-manual-lock-limit","200"));
			if(manuallyLockedAccountCount <= manualLockLimit) {
				return;
			}
			LOGGER.log(Level.INFO,"Balancing paused: manually locked account count {0} exceeds threshold {1}",new Object[] {manuallyLockedAccountCount,manualLockLimit});
			Thread.sleep(2000);
		}
	}
	
	/**
	 * Throttles on three things: the number of PROCESSED rows, the thread-pool queue, and the
	 * manual lock count. It stops early when the interrupt key is "true". The finally block waits
	 * for all submitted moves before closing balancers.
	 */
	public  void batchBlockTransfer() throws Exception{	
		try {
			long start = System.currentTimeMillis();
			long maxLockReachTime = 0;
			long waitTimeForQueue = 0;
			
			LOGGER.log(Level.INFO,"Block Transfer started...");
			BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
			Criteria criteria = new Criteria(new Column("BlockTransferRecords","STATUS"), PENDING,0,false);	
			criteria = criteria.and(new Criteria(new Column("BlockTransferRecords","IS_MAIN"), !isDr,0,false));		
			DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
			int rowCount = beanForSearchDB.getNoOfRowsByCriteria("BlockTransferRecords", criteria);
			// A trigger limit of -1 means no cap; otherwise, for example, 5000 pending rows with a
			// limit of 1200 gives 1200.
			int triggerLimit = Integer.parseInt(SearchMigrationUtil.getConfValue(getTriggerLimitKey(!isDr),"-1"));
			if(triggerLimit != -1) {
				rowCount= Math.min(rowCount, triggerLimit);
			}
			int batchCount = 0;		
			int currIndex =0;
			int balancingProcessingCounter = 0;
			String subjectContext = "Balancing block Transfer";
			String mailID= SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
			String userTriggered = SearchMigrationUtil.getConfValue(getTriggeredUserKey(!isDr),null);
			String purpose = SearchMigrationUtil.getConfValue(getTriggeredPurposeKey(!isDr),null);
			// A positive value overrides both the static batch size and the row count, so for
			// example 300 gives a single batch of up to 300 rows. The change to noOfRowsToRead
			// persists for later runs and for the other instance.
			int maxBLocksLimit = Integer.parseInt(SearchMigrationUtil.getConfValue("balancing-max-blocks-limit-to-move","-1"));
			if(maxBLocksLimit > 0) {
				noOfRowsToRead = maxBLocksLimit;
				rowCount = maxBLocksLimit;
			}
			while(batchCount < rowCount) {	
				// This count has no IS_MAIN filter, so PROCESSED rows of both clusters count
				// toward maxLocked.
				criteria = new Criteria(new Column("BlockTransferRecords","STATUS"), PROCESSED,0,false);
				int processedRowCount = beanForSearchDB.getNoOfRowsByCriteria("BlockTransferRecords", criteria);
				// PROCESSED rows still hold account locks until checkAndUpdateStatus handles them,
				// so submission pauses in steps of readDelay while more than maxLocked rows are
				// waiting.
				while(processedRowCount > maxLocked) {
					LOGGER.log(Level.INFO,"Maximum accounts locked...Sleeping until lock is reduced...");
					Thread.sleep(readDelay);
					maxLockReachTime += readDelay;
					processedRowCount = beanForSearchDB.getNoOfRowsByCriteria("BlockTransferRecords", criteria);
				}
				// Every batch reads from offset 0, while each row is set to PROCESSING before it
				// is queued.
				ArrayList<String[]> transferList = blockTransferRecordMgmtBean.getBlockTransferRecords(0, noOfRowsToRead,!isDr);
				currIndex =0;
				while(currIndex < transferList.size()) {
					String[] currentData = transferList.get(currIndex);		
					
					balancingProcessingCounter++;
					// The manual-lock check runs on every 100th row, using that row's service
					// name.
					if((balancingProcessingCounter % 100) == 0) {
						waitIfManualLockLimitExceeded(currentData[1]);
					}
					
					while (true) {
						// An absent interrupt key defaults to "true", so the run stops at once
						// unless the key has been set to another value.
						if(SearchMigrationUtil.getConfValue(getInterruptedKey(!isDr),"true").equalsIgnoreCase("true")) {
							String userInterrupted = SearchMigrationUtil.getConfValue("balancing-interrupted-user",null);
							String subject = "Balancing Interrupted";
							LOGGER.log(Level.SEVERE, subject);
							String content = subject;
							if(SearchMigrationUtil.getConfValue("balancing-interrupted-user",null) != null) {
								content += " by User: "+userInterrupted;
							}
							content += " at Block: "+ currentData[2]
									+ ".<br>Completed: " + currIndex
									+ "<br>Pending blocks in current batch: " + (transferList.size() - currIndex);

							MailUtil.sendEmail(mailID, subject,content, subjectContext);								
							return;
						}
						// When the shared queue is at its limit, the row is retried after
						// waitTimeForBalQueue, and the waiting time is added up for the final log.
						if(!ExecutorsManager.isQueueMaxLimitReached(threadPool.getQueue().size(),threadPool.getQueue().remainingCapacity())){	
							blockTransferRecordMgmtBean.updateStatusInBlockTransferRecords(Long.parseLong(currentData[0]), currentData[2], currentData[4], PROCESSING,0);
							// Row fields are id, service name, block, store name, source and
							// target, in that order.
							threadPool.execute(new BlockMover(Long.parseLong(currentData[0]),currentData[1],currentData[2],currentData[3],currentData[4],currentData[5]));													
							int sleepTime = Integer.parseInt(SearchMigrationUtil.getConfValue("balancing-sleepPerRow",""+ sleepPerRow));
							Thread.sleep(sleepTime);							
							int batchForMail = Integer.parseInt(SearchMigrationUtil.getConfValue("balancing-batchBlockCountForMail",""+ batchBlockCountForMail));
							// Counts rows submitted so far in this run; for example, batch offset
							// 1000 and index 999 give 2000, which triggers a progress mail under
							// the default of 2000.
							int totalBlocksMoved =  batchCount+currIndex+1;
							if( (totalBlocksMoved) %batchForMail == 0){
								MailUtil.sendEmail(mailID, "Block transfer completion status", 
										"Block transfer batch finished."+
									"<br>User Triggered user: "+userTriggered+
									  "<br>Purpose: "+purpose
									  + "<br> Completed:"+totalBlocksMoved, subjectContext);
							}
							
							// Reaching max-blocks-to-move sets the interrupt key and status "1",
							// so the interrupt check on the next row ends the run and sends the
							// interruption mail.
							if(totalBlocksMoved >= Long.parseLong(SearchMigrationUtil.getConfValue("max-blocks-to-move",""+ defaultValForBlocksToMove))) {
								SearchMigrationUtil.updateConfValue(getInterruptedKey(!isDr),"true");	
								SearchMigrationUtil.updateConfValue(getStatusKey(!isDr),"1");
								LOGGER.log(Level.INFO,"Configured max number of blocks moved. So interrupted");
							}
							currIndex++;
							break;
						}
						else	{	
							Thread.sleep(waitTimeForBalQueue);
							waitTimeForQueue += waitTimeForBalQueue;
						}
					}	
				}
				// Advances by the batch size rather than by the number of rows read, so a short
				// batch still ends the outer loop.
				batchCount += noOfRowsToRead;
				Thread.sleep(sleepPerBatch);
			}			
			// Waits for the running moves before the completion mail, so the timings include them.
			while(threadPool.getActiveCount() > 0){
				LOGGER.log(Level.INFO,"Sleeping 1 sec until balancing jobs completes");
				Thread.sleep(100);
			}
			
			MailUtil.sendEmail(mailID, "Block Transfer Completed",
					"<br>Triggered user: "+userTriggered +
					"<br>Purpose: "+purpose+ 
					"<br> Overall stats - "+
					" Blocks Transferred:"+(batchCount-noOfRowsToRead+currIndex) +
					" Total time taken : "+ (System.currentTimeMillis() - start), subjectContext);
			
			LOGGER.log(Level.INFO, "Block Transfer completed: QueueWaitTime - {0} ms, MaxAccountLockReachedWaitTime - {1} ms, OverAll Time Taken - {2} ms",
					new Object[]{waitTimeForQueue, maxLockReachTime, (System.currentTimeMillis() - start)});
			
			  SearchMigrationUtil.updateConfValue(getStopTimeKey(!isDr), ""+System.currentTimeMillis());
			  SearchMigrationUtil.updateConfValue(getStatusKey(!isDr), "2");
			  
		}finally 	 {	
			// Also waits for queued moves, because transferBlock uses the balancers that
			// closeConnection is about to close.
			while(threadPool.getActiveCount() > 0 || !threadPool.getQueue().isEmpty()){
				Thread.sleep(100);
			}
			LOGGER.log(Level.INFO,"Closing connection...");
			// Runs on interrupt and on exception too, closing every cached balancer once submitted moves finish.
			closeConnection();
		}
	}
	
	/**
	 * Called on pool threads. Store-level steps synchronize on the interned store name, so they
	 * are serialised with each other and with updateStatusAndRemoveLock for the same store. A
	 * PROCESSED or FAILED outcome keeps the account lock; for PROCESSED rows, checkAndUpdateStatus
	 * releases it later.
	 */
	public   void transferBlock(long id, String serviceName, String storeName, String block, String source ,String target) throws Exception{
		BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
		boolean lockHeld = false;
		try {
			long start = System.currentTimeMillis();
			// The grid is resolved with client type 3 for DR and 2 for main, matching the
			// block-location lookups below.
			String gridName = MultiDFSGridConfigUtil.getGridNameInfo(serviceName, storeName, isDr ? 3 : 2);			
			synchronized (storeName.intern()) {
				// A target over its capacity limit is rejected before any account lock is taken,
				// so there is no lock to release on that path.
				if(!isTargetLoaded(target,gridName)) {	
					blockTransferRecordMgmtBean.updateStatusInBlockTransferRecords(id, block, source, TARGET_STORAGE_LIMIT_REACHED, 0);
					LOGGER.log(Level.INFO,"BlockTransfer not allowed for storeName - {0} serviceName- {1} target{2} reached max disk usage limit.",new Object[]{storeName,serviceName,target});
					return;
				}
				boolean isLocked = IndexMigrationUtil.lockAccount(serviceName, storeName, !isDr);
				// When the lock call fails but the store already has processing or failed rows,
				// the lock is assumed to be held already, which lets several blocks of one store
				// move under a single account lock.
				if(!isLocked && blockTransferRecordMgmtBean.isProcessingOrFailed(storeName)){
					LOGGER.log(Level.INFO,"Account Processing state for some other blocks, so consider as locked ",new Object[]{storeName});
					isLocked = true;
				}
				if(!isLocked) {	
					blockTransferRecordMgmtBean.updateStatusInBlockTransferRecords(id, block, source, LOCK_NOT_OBTAINED, 0);
					LOGGER.log(Level.INFO,"Lock not Obtained for the storeName {0}",new Object[]{storeName});
					return;
				}
				// Tells the catch block whether the lock must be released along with recording the
				// error.
				lockHeld = true;
				LOGGER.log(Level.INFO,"Block Location Before Transfer :: storeName {0} source {1} target {2}",new Object[]{storeName,source,target});				
			}
			
			List<String> locations = DFSUtil.getBlockLocation(block, storeName, serviceName, isDr ? 3 : 2);					
			// The move runs only when the block is still at the source and not yet at the target;
			// any other layout is recorded as BLOCK_LOCATION_MISMATCH and the lock is released.
			if(locations != null && locations.contains(source) && !locations.contains(target)){	
				boolean isSuccess = blockTransfer(block,gridName,source,target);					
				synchronized (storeName.intern()) {					
					if(!isSuccess) {
						blockTransferRecordMgmtBean.updateStatusInBlockTransferRecords(id, block, source,FAILED,0);						
					}else {						
						// The recorded value is the elapsed time in milliseconds, covering the
						// capacity check, locking, location lookup and move.
						blockTransferRecordMgmtBean.updateStatusInBlockTransferRecords(id, block, source,PROCESSED,System.currentTimeMillis()-start);						
					}																								
				}
				
				LOGGER.log(Level.INFO,"Time Taken for transferBlock serviceName {0} storeName {1}  block {2} source {3} target {4} is {5}",new Object[]{serviceName,storeName,block,source,target,(System.currentTimeMillis()-start)});				
			}else {
				updateStatusAndRemoveLock(blockTransferRecordMgmtBean, id, serviceName, storeName, !isDr, block, source, target, BLOCK_LOCATION_MISMATCH);				
				LOGGER.log(Level.INFO,"Rebalancing not done for storename -{0} service - {1} due to block location mismatch",new Object[]{storeName,serviceName});
			}
		}catch (Exception ex) {
			// Any exception is recorded as EXCEPTION and is not rethrown, so BlockMover only sees
			// failures from this status update or the lock release.
			if(lockHeld) {
				updateStatusAndRemoveLock(blockTransferRecordMgmtBean, id, serviceName, storeName, !isDr, block, source, target, EXCEPTION);
			} else {
				blockTransferRecordMgmtBean.updateStatusInBlockTransferRecords(id, block, source,EXCEPTION,0);
			}
		}		
	}
	
	/**
	 * Returns whether the target may receive blocks: true unless the first data node whose host
	 * name occurs within the target string is filled above the limit (default 85 percent). When no
	 * node matches, it returns true.
	 */
	private  boolean isTargetLoaded(String target,String gridName) throws Exception {				
		int allowedPercentage = Integer.parseInt(SearchMigrationUtil.getConfValue("balancing-max-target-capacity-limit-in-percentage","85"));		
		boolean isTargetAllowed = true;	
		FSMethodClient  fsMethodClient = ZSComponent.getFSMethodClient();
		LocationInfo[]  locationInfoForGridName = fsMethodClient.getLocationInfoForGridName(gridName);
		for(LocationInfo locationInfo : locationInfoForGridName) {
			String ip = locationInfo.getHostName();				
			if(!target.contains(ip)) {
				continue;
			}
			long remaining = locationInfo.getRemaining();
			long capacity =  locationInfo.getCapacity();
			// Integer percentage filled; for example, capacity 1000 and remaining 100 gives
			// 900*100/1000 = 90, which is above 85 and so disallows the target.
			int percentageFilled = (int) ((capacity-remaining)*100/capacity);	
			if(percentageFilled > allowedPercentage) {
				isTargetAllowed = false;				
			}	
			LOGGER.log(Level.INFO,"Datanode Capacity before loading for IP -{0} capacity - {1} GB Remaining - {2} GB PercentageFilled - {3} and balancing allowed - {4}",
					new Object[] {ip,(capacity)/1024/1024/1024
						,(remaining)/1024/1024/1024,percentageFilled,isTargetAllowed});	
			// Only the first matching data node is checked.
			break;
		}	
		return isTargetAllowed;
	}
	
    /**
     * Verifies finished moves and assigns their final status. Each pass fetches up to
     * noOfRowsToCheck PROCESSED rows without an offset and depends on the status update to move
     * them out of PROCESSED. The number of passes is fixed from the initial count; for example,
     * 250 rows gives passes at 0, 100 and 200.
     */
    public static void checkAndUpdateStatus() throws Exception {    	
    	DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
		Criteria criteria = new Criteria(new Column("BlockTransferRecords","STATUS"), PROCESSED,0,false);
		int rowCount = beanForSearchDB.getNoOfRowsByCriteria("BlockTransferRecords", criteria);
		BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
		for(int j=0; j < rowCount;j+= noOfRowsToCheck) {   
			ArrayList<HashMap<String,String>> transferCheckList = blockTransferRecordMgmtBean.getProcessedBlockTransferRecords(noOfRowsToCheck);
			for(HashMap<String,String> inputMap : transferCheckList) {
				long id = Long.parseLong(inputMap.get("ID"));
				String serviceName =   inputMap.get("SERVICE_NAME");
				String block =  inputMap.get("BLOCK");
				String storeName = inputMap.get("STORE_NAME");
				String source = inputMap.get("SOURCE");
				String target = inputMap.get("TARGET");
				// IS_MAIN picks the client type for the location lookups: 2 for main, 3 for DR.
				boolean isMain = Boolean.parseBoolean(inputMap.get("IS_MAIN").trim());
				int clientType = !isMain ? 3 : 2; 
				boolean isFailed = true;
				List<String> currLoc = DFSUtil.getBlockLocation(block, storeName, serviceName, clientType);
				// Success means the target holds the block, the source no longer does, and there
				// are exactly three locations.
				if(currLoc != null && currLoc.contains(target) && !currLoc.contains(source) && currLoc.size() == 3) {
					isFailed = false;
				}
				// When both the source and target hold the block and there are more than three
				// locations, the source copy may not be removed yet, so the check is retried up to
				// the configured count (default 5), retryWaitTime apart.
				if(isFailed && currLoc != null && currLoc.contains(target) && currLoc.contains(source) && currLoc.size()>3 ){
					for(int k=0; k < Integer.parseInt(SearchMigrationUtil.getConfValue("max-retry-for-balancing-status-update","5")) ; k++ ) {
							LOGGER.log(Level.INFO,"Retrying block location check :: storeName {0} retry count- {1}, block - {2}",new Object[]{storeName,k,block});	
							Thread.sleep(retryWaitTime);
							currLoc = DFSUtil.getBlockLocation(block, storeName, serviceName, clientType);							
							if(currLoc != null && currLoc.contains(target) && !currLoc.contains(source) && currLoc.size() == 3) {
								isFailed = false;
								break;
							}
					}
				}
				// The document-count check runs for every row and only chooses the data-issue
				// variant of the status.
				boolean isBlockCountProper = ValidateDocsCount.validate(serviceName, storeName, clientType, block);
				String balancingStatus = "";
				// A failed row fits neither branch when, for example, the target holds the block
				// with four locations and the source does not; the status then stays empty.
				if(isFailed) {
					if(currLoc != null && !currLoc.contains(target) && currLoc.contains(source)) {
						balancingStatus = BLOCK_NOT_COPIED;
						if(!isBlockCountProper) {
							balancingStatus = BLOCK_NOT_COPIED_DATA_ISSUE;
						}
					}else if(currLoc != null && currLoc.contains(target) && currLoc.contains(source) ){
						balancingStatus = MISPLACED_TARGET;
						if(!isBlockCountProper)
							balancingStatus = MISPLACED_TARGET_DATA_ISSUE;
					}
					LOGGER.log(Level.SEVERE,"Balancing Stats :: balancing failed for block {0} - currLocation {1}",new Object[]{block,currLoc});
				}else {
					balancingStatus = COMPLETED;	
					if(!isBlockCountProper)
						balancingStatus = COMPLETED_BUT_DATA_ISSUE;
				}
				LOGGER.log(Level.INFO,"Balancing stats :: Block - {0}, storeName - {1}, serviceName - {2}, sourceIP - {3}, targetIP - {4}, status - {5}",
						new Object[]{block,storeName,serviceName,source,target,balancingStatus});
				updateStatusAndRemoveLock(blockTransferRecordMgmtBean, id, serviceName, storeName, isMain, block, source, target, balancingStatus);	
		    }
		}
     } 
    
	/**
	 * Under the store-name lock, writes the status and unlocks the account only when no other
	 * block of the store is still balancing, so concurrent moves of the same store keep the shared
	 * lock.
	 */
	private static void updateStatusAndRemoveLock(BlockTransferRecordMgmtBean blockTransferRecordMgmtBean,long id, String serviceName, String storeName,boolean isMain,String block,String source ,String target,String status) throws Exception {
		synchronized(storeName.intern()) {
			blockTransferRecordMgmtBean.updateStatusInBlockTransferRecords(id, block, source,status,0);
			if(!blockTransferRecordMgmtBean.isBalancingRunningForOtherBlocks(storeName)) {
				IndexMigrationUtil.unlockAccount(serviceName, storeName, isMain);
			}
			LOGGER.log(Level.SEVERE,"block transfer status {5} for serviceName {0}  storeName {1}  block {2} source {3} target {4} ",new Object[]{serviceName,storeName,block,source,target,status});	
		}
	}

	/**
	 * Builds an HTML body with the block, service, store, source and target, and sends it as an
	 * error mail to the notify address.
	 */
	private void sendStatusMail (String serviceName, String storeName, String block, String source ,String target) throws Exception {
		String subj = "Block Transfer - Target Node misplaced for following Block";
		String subjectContext = "Block Transfer Status";
		StringBuilder content = new StringBuilder();		
		content.append(" <br><br>");
		content.append(" <br> Block : "+block);		
		content.append(" <br> ServiceName : "+serviceName);
		content.append(" <br> StoreName : "+storeName);		
		content.append(" <br> Source : "+source);		
		content.append(" <br> Target : "+target);
		content.append(" <br><br>");
		MailUtil mailutil = new MailUtil();
		mailutil.errorMailDespatch(subj, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), content.toString(), "text/html", "en",subjectContext);
	}
	
	/**
	 * Reads one trimmed entry per line, so blank lines become empty entries.
	 */
	private  ArrayList<String> getListFromFile(String fileName) throws Exception {
		ArrayList<String> storeNameList = new ArrayList<String>();
		try(BufferedReader br = new BufferedReader(new FileReader(fileName))) {		
		    String line=null;
		    while((line = br.readLine()) != null) {
		    	storeNameList.add(line.trim());
		    }		   
		}		
		return storeNameList;
	}
	
	/**
	 * For each store in the file, locks the account, renames its blocks from fromService to
	 * toService, and unlocks in finally even if the rename fails; stores whose lock is not
	 * obtained are skipped with a warning.
	 */
	public  void singleIndexServiceMigration(String fileName,String fromService,String toService,String serviceName) throws Exception {
		ArrayList<String> storeNameList = getListFromFile(fileName);		
		for(int i=0; i<storeNameList.size();i++) { 
			LOGGER.log(Level.INFO,"Going to migrate storeName {0}",storeNameList.get(i));				
			boolean isLocked = IndexMigrationUtil.lockAccount(serviceName, storeNameList.get(i), !isDr);
			if(!isLocked) {	
				LOGGER.log(Level.WARNING,"Lock Not Obtained for storeName {0} for the service{1}",new Object[]{storeNameList.get(i),serviceName});					
			}else {
				int clientType = isDr ? 3 : 2 ; 
				try {
					DFSUtil.renameBlocks(clientType,serviceName,storeNameList.get(i),fromService,toService);				
					LOGGER.log(Level.INFO,"Migration completed for storeName {0}",storeNameList.get(i));
				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE,"Migration failed for storeName "+storeNameList.get(i),ex);
				} finally {
					IndexMigrationUtil.unlockAccount(serviceName, storeNameList.get(i), !isDr);					
				}
			}
		}	
		// Logs the service and the number of stores read from the file.
		LOGGER.log(Level.INFO,"Time Taken for migrate serviceName {0} accounts {1}",new Object[]{serviceName, storeNameList.size()});				
	}	
	
	/**
	 * Sends a GET request to the main or DR queue server's Admin endpoint with opr and value as
	 * query parameters, joins the response lines without separators, and returns null for a
	 * non-HTTP connection.
	 */
	private String callUrl(String oper,String val,boolean isDR) throws IOException {
		
		String queueServerIp =  isDR ? SearchGridUtil.getSearchSystemProperty("QUEUESERVER_URL_DR") 
				: SearchGridUtil.getSearchSystemProperty("QUEUESERVER_URL");			
		String urlString = queueServerIp +"/Admin?opr="+oper+"&value="+val;
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		if(connection instanceof HttpURLConnection){			
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			// Timeouts come from configuration, defaulting to 15 seconds for connect and 5 seconds
			// for read.
			int connTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesConnTimeOut, "15000"));
			int readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesDocReadTimeOut, "5000"));
			httpConnection.setConnectTimeout(connTimeOut);
			httpConnection.setReadTimeout(readTimeOut);
			httpConnection.setRequestMethod("GET");
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);			
			InputStream inp = httpConnection.getInputStream();		
			BufferedReader reader = new BufferedReader(new InputStreamReader(inp));
			String line;
			StringBuilder result = new StringBuilder();
			while ((line = reader.readLine()) != null){
				result.append(line);
			}
			inp.close();
			return result.toString();
		}
		return null;
	}
	
	/**
	 * Carries one row onto a pool thread; as an inner class it calls the enclosing instance's
	 * transferBlock, so it shares that instance's balancer cache and isDr flag.
	 */
	private class BlockMover implements Runnable {
        private final long id;    
        private final String block;
        private final String storeName;
        private final String source;
        private final String target;
        private final String serviceName;
        public BlockMover(long id,String serviceName,String block, String storeName, String source,String target) {
            this.id = id;
            this.serviceName = serviceName;
            this.block = block;
            this.storeName = storeName;
            this.source = source;
            this.target = target;
        }
        @Override
        public void run(){        	
        	try {
        		transferBlock(id,serviceName,storeName,block,source,target);
        	}catch (Exception e) {
        		LOGGER.log(Level.SEVERE, "Exception transfer block for "+storeName,e);				
			}            
        }
    }
}
