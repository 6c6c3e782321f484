/*
 * Schedules, runs and tracks a background copy of inconsistent search-index blocks, and checks
 * stores for document-count mismatches between a block's locations and, with DR enabled, between
 * grids. scheduleInconsistentCopy and interruptCopy only write configuration values, each keyed
 * separately for the main and DR grids. loadInconsistentCopy hands a loader to one pool. The
 * loader pages pending rows from the InconsistentBlocksInfo table, throttles on the copier pool's
 * queue, marks each row and queues a ParallelBlockCopier for it. The loader polls the interrupted
 * flag before each row and, in its finally block, waits for the copier pool to go idle before
 * writing the final status. checkAndLoadInvalidBlocks returns 1 for consistent, 12 for a replica
 * mismatch and 13 when the whole store is queued for reload.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InconsistentBlockCopier {
	private static final Logger LOGGER = Logger.getLogger(InconsistentBlockCopier.class.getName());
    /**
     * Set by the loader for its grid while startInconsistentCopy runs and cleared in its finally
     * block; read through isCopyRunning.
     */
    static boolean isCopyRunningInMain = false;
    static boolean isCopyRunningInDr = false;
    /**
     * Pause between polls while the copier pool's queue is at its limit; a loader never queues
     * past that limit.
     */
    static int waitTimeForQueue = 500;  //in ms
    /**
     * Pool that runs ParallelInconsistentLoader tasks, separate from the pool that runs the
     * per-block copies.
     */
    private static ZSThreadPool executorService = ExecutorsManager.subscribe("parallelInconsistentLoader");
	private static ZSThreadPool threadPool = ExecutorsManager.subscribe("parallelBlockCopier");
	/**
	 * Read once when the class loads; changeThreadPoolSize does not refresh it.
	 */
	public static int threadCount = threadPool.getCorePoolSize();
	
	/**
	 * Resizes the copier pool through ExecutorsManager only when the core size differs, so passing
	 * the current size does nothing.
	 */
	public static void changeThreadPoolSize(int size) throws InterruptedException {
		if (threadPool.getCorePoolSize() != size) {
			ExecutorsManager.changeThreadCount("parallelBlockCopier", size);
		}
	}
	
    /**
     * Only records a new run in configuration; copying starts when loadInconsistentCopy is called.
     * The interrupted flag is reset to false so an earlier interrupt cannot stop the new run at
     * its first row. The status is set to "0" and the start time to now, with times stored as
     * decimal strings.
     */
    public static void scheduleInconsistentCopy(int inconsistentType, boolean isMain, long fromTime, long upToTime, String zuid) throws Exception {
        SearchMigrationUtil.updateConfValue(getCopyTriggeredKey(isMain), "true");
        SearchMigrationUtil.updateConfValue(getCopyInterruptedKey(isMain), "false");
        SearchMigrationUtil.updateConfValue(getCopyTriggeredUserKey(isMain), zuid);
        SearchMigrationUtil.updateConfValue(getCopyFromTimeKey(isMain), fromTime + "");
        SearchMigrationUtil.updateConfValue(getCopyUptoTimeKey(isMain), upToTime + "");
        SearchMigrationUtil.updateConfValue(getCopyStatusKey(isMain), "0");
        SearchMigrationUtil.updateConfValue(getStartTimeKey(isMain), System.currentTimeMillis() + "");
        SearchMigrationUtil.updateConfValue(getCopyTypeKey(isMain), inconsistentType + "");
    }



    /**
     * Sets the flag the loader polls before dispatching each row, so dispatch of new rows stops.
     * Copies already queued in the copier pool still run.
     */
    public static void interruptCopy(boolean isMain, String zuid) throws Exception {
        SearchMigrationUtil.updateConfValue(getCopyInterruptedKey(isMain), "true");
        SearchMigrationUtil.updateConfValue(getCopyInterruptedUserKey(isMain), zuid);
        SearchMigrationUtil.updateConfValue(getCopyStatusKey(isMain), "1");
        SearchMigrationUtil.updateConfValue(getStopTimeKey(isMain), System.currentTimeMillis() + "");
    }

    /**
     * Every key getter below returns a configuration key, with a "dr-" prefix for the DR grid, so
     * main and DR runs keep separate state.
     */
    public static String getCopyInterruptedKey(boolean isMain) { return isMain ? "is-inconsistent-copy-interrupted" : "dr-is-inconsistent-copy-interrupted"; }

    public static String getCopyInterruptedUserKey(boolean isMain) { return isMain ? "inconsistent-copy-interrupted-user" : "dr-inconsistent-copy-interrupted-user"; }

    public static String getCopyStatusKey(boolean isMain) { return isMain ? "inconsistent-copy-status" : "dr-inconsistent-copy-status"; }
	
	public static String getCopyTriggeredKey(boolean isMain) { return isMain ? "is-inconsistent-copy-triggered" : "dr-is-inconsistent-copy-triggered"; }
	
	public static String getCopyTriggeredUserKey(boolean isMain) { return isMain ? "inconsistent-copy-triggered-user" : "dr-inconsistent-copy-triggered-user"; }
	
	public static String getCopyFromTimeKey(boolean isMain) { return isMain ? "inconsistent-copy-from-time" : "dr-inconsistent-copy-from-time"; }
	
	public static String getCopyUptoTimeKey(boolean isMain) { return isMain ? "inconsistent-copy-upto-time" : "dr-inconsistent-copy-upto-time"; }
	
	public static String getCopyTypeKey(boolean isMain) { return isMain ? "inconsistent-copy-type" : "dr-inconsistent-copy-type"; }
	
	public static String getStartTimeKey(boolean isMain) { return isMain ? "inconsistent-copy-start-time" : "dr-inconsistent-copy-start-time"; }

    public static String getStopTimeKey(boolean isMain) { return isMain ? "inconsistent-copy-stop-time" : "dr-inconsistent-copy-stop-time"; }

    public static String getPendingCountKey(boolean isMain) { return isMain ? "inconsistent-copy-pending-count" : "dr-inconsistent-copy-pending-count"; }

    public static String getSpecificMachineKey(boolean isMain) { return isMain ? "inconsistent-copy-specific-machine" : "dr-inconsistent-copy-specific-machine"; }

    public static String getSkipMachineKey(boolean isMain) { return isMain ? "inconsistent-copy-skip-machine" : "dr-inconsistent-copy-skip-machine"; }

    /**
     * Reflects only the static flags of loaders running in this JVM.
     */
    public static boolean isCopyRunning(boolean isMain) { return isMain ? isCopyRunningInMain : isCopyRunningInDr; }

    private static void setIsCopyRunning(boolean isMain, boolean isCopyRunning) { if(isMain) { isCopyRunningInMain = isCopyRunning; } else { isCopyRunningInDr = isCopyRunning; } }

	/**
	 * Returns at once. Any exception from the copy is logged on the loader pool's thread and never
	 * reaches the caller.
	 */
	public static void loadInconsistentCopy(Integer inconsistentType, boolean isMain, long fromTime, long upToTime) {
		executorService.submit(new ParallelInconsistentLoader(inconsistentType, isMain, fromTime, upToTime));

	}

	private static class ParallelInconsistentLoader implements Runnable {
		int inconsistentType;
		boolean isMain;
		long upToTime, fromTime;

		ParallelInconsistentLoader(int inconsistentType, boolean isMain, long fromTime, long upToTime) {
			this.inconsistentType = inconsistentType;
			this.isMain = isMain;
			this.upToTime = upToTime;
			this.fromTime = fromTime;
		}


		@Override
		public void run() {
			try {
				startInconsistentCopy(this.inconsistentType, this.isMain, this.fromTime, this.upToTime);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in inconsistent ParallelCopier", e);
			}
		}
	}
	
    /**
     * rowCount is taken once at the start, and the outer loop runs ceil(rowCount / batch size)
     * times. indexPos is not passed to getInconsistentBlockDetails; each fetch uses only the batch
     * size and the criteria. Example: 2500 pending rows with a batch size of 1000 gives three
     * fetches.
     */
    private static void startInconsistentCopy(int inconsistentType, boolean isMain, long fromTime, long upToTime) throws Exception {
        // Stays "2" unless an exception sets "3"; an interrupt also leaves it at "2", and the
        // finally block writes it over whatever interruptCopy stored.
        String status = "2";
        try {
            setIsCopyRunning(isMain, true);
            Criteria criteria = getPendingCriteria(inconsistentType, isMain, fromTime, upToTime);
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
            int rowCount = beanForSearchDB.getNoOfRowsByCriteria("InconsistentBlocksInfo", criteria);
            // Stores the pending total for this grid before any row is dispatched.
            SearchMigrationUtil.updateConfValue(getPendingCountKey(isMain), rowCount + "");
            for (int indexPos = 0; indexPos < rowCount; indexPos+= SearchGridConstants.inconsistentBlocksReadBatchSize) {
                ArrayList<HashMap<String, String>> blockDetailsList = beanForSearchDB.getInconsistentBlockDetails(SearchGridConstants.inconsistentBlocksReadBatchSize, criteria);
            	for(HashMap<String, String> blockDetail : blockDetailsList) {
                    // Back-pressure loop. It first checks for an interrupt, which ends the whole
                    // copy, then leaves only once the copier queue is below its limit, sleeping
                    // waitTimeForQueue between checks.
                    while (true) {
						boolean isInternalInterrupted = Boolean.parseBoolean(SearchMigrationUtil.getConfValue(getCopyInterruptedKey(isMain), "false"));
						if(isInternalInterrupted){
                            LOGGER.log(Level.INFO,"Inconsistent copy interrupted");
                            // stops the whole copy; the finally block records the status
                            return;
						}
                        if (!ExecutorsManager.isQueueMaxLimitReached(threadPool.getQueue().size(), threadPool.getQueue().remainingCapacity())) {
                            break;
                        }
                        Thread.sleep(waitTimeForQueue);
                    }
					String serviceName = blockDetail.get("SERVICE_NAME");
					String storeName = blockDetail.get("STORE_NAME");
					String block = blockDetail.get("BLOCK");
					ArrayList<String> locsArray = new ArrayList<>();
					// The LOCATIONS column holds a JSON array string; each element is turned into
					// a string for the copier.
					for(Object loc : new JSONArray(blockDetail.get("LOCATIONS"))){
						locsArray.add(loc + "");
					}
					// The row is marked with status 8 before its copy is queued, so the status
					// changes even if the copy task fails later.
					beanForSearchDB.updateStatusInInconsistentBlocksInfo(serviceName, storeName, block, 8);
	                threadPool.execute(new ParallelBlockCopier(serviceName, storeName, block, locsArray, isMain));
					// The per-row pause is read from configuration for each row, so it can be
					// changed during a run. A non-numeric value throws, which ends the copy with
					// status "3".
					int sleepTime = Integer.parseInt(SearchMigrationUtil.getConfValue("inconsistent-sleep-per-row", "" + SearchGridConstants.inconsistentSleepPerRow));
					Thread.sleep(sleepTime);
                }
                // Logs the configured batch size, not the number of rows actually handled in this
                // batch.
                LOGGER.log(Level.INFO,"Inconsistent blocks copy completed for {0} rows.", SearchGridConstants.inconsistentBlocksReadBatchSize);
            }
        } catch (Exception e) {
            status = "3";
            LOGGER.log(Level.SEVERE,"Exception while inconsistent copy", e);
        } finally {
            // Polls every 3 seconds until no copier thread is active, so the status and stop time
            // are written only after in-flight copies end.
            while (threadPool.getActiveCount() > 0) {
                Thread.sleep(3000);
            }
            LOGGER.log(Level.INFO,"Block copy completed.");
            SearchMigrationUtil.updateConfValue(getCopyStatusKey(isMain), status);
            SearchMigrationUtil.updateConfValue(getCopyTriggeredKey(isMain), "false");
            SearchMigrationUtil.updateConfValue(getStopTimeKey(isMain), System.currentTimeMillis() + "");
            setIsCopyRunning(isMain, false);
        }
    }


    /**
     * Builds the pending-row filter for a type, grid and time range through the searchdb
     * DFSMgmtBean; the loader uses it both to count and to fetch rows.
     */
    public static Criteria getPendingCriteria(int type, boolean isMain, long fromTime, long upToTime) throws Exception {
        DFSMgmtBean dfsMgmtBean = (DFSMgmtBean)BeanUtil.lookup("DFSMgmtBean", "searchdb");
        return dfsMgmtBean.getInConsistentBlockInfoPendingCriteria(type, isMain, fromTime, upToTime);
    }

    /**
     * Copies one block from the given locations through processAndUpdateStatus. Exceptions are
     * only logged, so one failed block does not stop the pool or the loader.
     */
    private static class ParallelBlockCopier implements Runnable {
		String serviceName;
		String storeName;
		String block;
		ArrayList<String> locsArray;
		boolean isMain;

		ParallelBlockCopier(String serviceName, String storeName, String block, ArrayList<String> locsArray, boolean isMain) {
			this.serviceName = serviceName;
			this.storeName = storeName;
			this.block = block;
			this.locsArray = locsArray;
			this.isMain = isMain;
		}


		@Override
		public void run() {
			try {
				DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
				beanForSearchDB.processAndUpdateStatus(serviceName, storeName, block, locsArray, isMain);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in BlockCopy", e);
			}
		}
	}


    /**
     * Returns the raw code from the full check: 1, 12 or 13.
     */
    public static int checkAndLoadInvalidStatus(String serviceName, String storeName, int clientType, int inconsistentType, boolean loadData, boolean findLoadType, JSONObject validationResJson) throws Exception{
        return checkAndLoadInvalidBlocks(serviceName, storeName, clientType, inconsistentType, loadData, (String) null, findLoadType, validationResJson);
    }

    public static int checkAndLoadInvalidStatus(String serviceName, String storeName, int clientType, int inconsistentType, boolean loadData, boolean findLoadType) throws Exception{
        return checkAndLoadInvalidBlocks(serviceName, storeName, clientType, inconsistentType, loadData, null, findLoadType, null);
    }

    /**
     * true only when the check returns 1; both 12 and 13 give false.
     */
    public static boolean checkAndLoadInvalidBlocks(String serviceName, String storeName, int clientType, int inconsistentType, boolean loadData, boolean findLoadType) throws Exception {
        return checkAndLoadInvalidBlocks(serviceName, storeName, clientType, inconsistentType, loadData, null, findLoadType, null) == 1;
    }


	/**
	 * Single-block check that always loads data. Because block is non-null, it skips the
	 * cross-grid count and the load-type decision.
	 */
	public static boolean checkAndLoadInvalidBlocks(String serviceName, String storeName, int clientType, int inconsistentType, String block) throws Exception {
        return checkAndLoadInvalidBlocks(serviceName, storeName, clientType, inconsistentType, true, block, false, null) == 1;
    }

    /**
     * Loads each block's chunk list, counts documents at every location, and compares the highest
     * and lowest counts per block. With DR enabled, it also compares the store total against the
     * other grid. The result is 1 for consistent, 12 when blocks are queued individually, or 13
     * when the whole store is queued for reload. With loadData false, nothing is written to the
     * inconsistent-block or migration tables, but the code is the same.
     */
    private static int checkAndLoadInvalidBlocks(String serviceName, String storeName, int clientType, int inconsistentType, boolean loadData, String block, boolean findLoadType, JSONObject validationResObj) throws Exception {
        int loadType = 0;
        int referenceClientCount = -1;
        DFSMgmtBean beanForSearchDB;
        List<BlockInfo> fileInfoList;
        if (SearchGridUtil.isDREnabled()) {
        	if(block == null && findLoadType) {
                //the count in the other grid decides the load type
				int referenceClient = ZSSearchUtil.getInverseClientType(clientType);
                List<BlockInfo> referenceFileInfoList = DFSUtil.getChunkList(referenceClient, storeName, serviceName);
                if (referenceFileInfoList == null || referenceFileInfoList.size() == 0) {
					LOGGER.log(Level.INFO,"Inconsistent check - valid, no block in serviceName : {0}, storeName : {1}, clientType : {2}", new Object[] {
                            serviceName, storeName, clientType});
                    return 1;
                }
                referenceClientCount = ValidateDocsCount.getTotalNoOfResultsUptoTimeFromIndex(serviceName, storeName, referenceClient);
				// loadType 1 means a mismatch is fixed by reloading the whole store rather than
				// per block. It applies when the reference count is at most the limit, 100000 by
				// default.
				if(referenceClientCount <= Integer.parseInt(SearchMigrationUtil.getConfValue("validation-reference-copy-limit","100000"))) {
					loadType = 1;
				}

                // Checked after loadType is set, so an empty reference store returns 1 before
                // loadType is used.
                if (referenceClientCount <= 0) {
                    LOGGER.log(Level.INFO,"Inconsistent check - valid, no records in serviceName : {0}, storeName : {1}, clientType : {2}", new Object[] {
                            serviceName, storeName, clientType});
                    return 1;
                }
            }
            beanForSearchDB = (DFSMgmtBean)BeanUtil.lookup("DFSMgmtBean", "searchdb");
            fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);
            // This grid has no chunks while the reference has data, so the store is queued for
            // reload and 13 is returned.
            if (fileInfoList == null || fileInfoList.size() == 0) {
                if(loadData) {
                    beanForSearchDB.checkAndLoadToMigrationTable(serviceName, clientType != 2, 3, new String[]{storeName});
                }
                LOGGER.log(Level.INFO,"Inconsistent check - invalid !! Data missing in DR - serviceName : {0}, storeName : {1}, clientType : {2}, Main count : {3}", new Object[] {
                        serviceName, storeName, clientType, referenceClientCount});
                return 13;
            }
        } else {
            beanForSearchDB = (DFSMgmtBean)BeanUtil.lookup("DFSMgmtBean", "searchdb");
            fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);
        }

        boolean mandateDrCopy = false;
        // Maps each mismatched block to the location with the highest count, which becomes the
        // copy source.
        HashMap<String, String> blockVsCorrectLocMap = new HashMap<>();
		JSONObject blockVsReplInfo = new JSONObject();
        int totalCount = 0;
        int totalLeastCount = 0;
		for (BlockInfo fileInfo : fileInfoList) {
            // For a single-block check, every other block is skipped and adds nothing to the
            // totals.
            if(block != null && !fileInfo.getBlockId().equals(block)) {
                continue;
            }
            String[] locations = fileInfo.getLocations();
            JSONObject replicationDocsCountJson = new JSONObject();
            int count;
            int maxCount = -1;
            int leastCount = Integer.MAX_VALUE;
            String correctLoc = null;
            boolean isInvalid = false;
            for(String location : locations) {
                try {
                    // A location that throws is recorded as -1 and marks the block invalid, but it
                    // does not take part in the max and least counts.
                    count = ValidateDocsCount.getNoOfResultsUptoTimeFromIndex(serviceName, storeName, fileInfo, location, clientType);
                    replicationDocsCountJson.put(location,count);
                } catch (Exception e) {
					//Log and continue
					isInvalid = true;
					replicationDocsCountJson.put(location,-1);
					LOGGER.log(Level.INFO, "Exception while getting getNoOfResultsFromIndex migration validation storeName " + storeName + " blockid " + fileInfo.getBlockId() + " location " + location, e);
					continue;
				}
                LOGGER.log(Level.INFO,"Migration validation count - Service : {0}, Store : {1}, Block : {2}, Location : {3}, Count : {4}", new Object[] {
                		serviceName, storeName, fileInfo.getBlockId(), location, count});
                // The strict comparison keeps the first location on ties. Example: counts 40, 50,
                // 50 give correctLoc as the second location, maxCount 50 and leastCount 40.
                if (count > maxCount) {
                	maxCount = count;
                	correctLoc = location;
				}
				if (count < leastCount) {
					leastCount = count;
				}
            }
            totalCount += maxCount;
            totalLeastCount += leastCount;
            // maxCount can only be at most leastCount when every location returned the same count,
            // so a fully readable, equal block is consistent and skipped.
            if(!isInvalid && maxCount <= leastCount) {
            	continue;
			}
            // No location of this block could be read. mandateDrCopy is set and the remaining
            // blocks are not checked.
            if (correctLoc == null) { //no location could be read
            	mandateDrCopy = true;
            	break;
            } else {
				if (!isInvalid) {
					// Read for each block and parsed as an integer, so a fractional setting
					// throws.
					double tolerancePercent = Integer.parseInt(SearchMigrationUtil.getConfValue("validation-block-replication-tolerance-percent","0")); //Default 0% tolerance
					isInvalid = isInconsistent(maxCount, leastCount, tolerancePercent);
				}
				// Replication details are kept for invalid blocks and for any block with fewer
				// than three locations. The helper drops blocks whose maxCount is 0.
				if (isInvalid || locations.length < 3) {

					checkAndPopulateBlockVsReplInfo(fileInfo.getBlockId(), maxCount, getPercentageDifference(maxCount, leastCount), replicationDocsCountJson, blockVsReplInfo );
					}
					if (isInvalid) {
						blockVsCorrectLocMap.put(fileInfo.getBlockId(), correctLoc);
						LOGGER.log(Level.INFO, "Migration validation count - block not in sync, Service : {0}, Store : {1}, Block : {2}, max count : {3}, least count : {4}", new Object[] {
								serviceName, storeName, fileInfo.getBlockId(), maxCount, leastCount});
					}
				}
        }

		// The summary is stored under "main" when clientType is 2 and under "dr" otherwise.
		if(validationResObj!=null){
			String currentGrid = (clientType == 2)? "main":"dr";
			validationResObj.put(currentGrid,new ValidateDocsCountResObject(storeName,serviceName, totalCount,blockVsReplInfo));
		}

	boolean isInvalid = false;
        if (SearchGridUtil.isDREnabled()) {
            // Records the reference count and the sum of per-block least counts in the migration
            // table for this grid.
            beanForSearchDB.updateMigrationCountInfo(SearchMigrationUtil.getMigrationTableName(clientType == 2), storeName, 5, serviceName, referenceClientCount, totalLeastCount);
			if(block == null && findLoadType) {
				// The cross-grid comparison runs only for whole-store checks that fetched the
				// reference count and uses a default tolerance of 5%.
				double tolerancePercent = Integer.parseInt(SearchMigrationUtil.getConfValue("validation-remote-block-tolerance-percent", "5")); //Default 5% tolerance
				// Example with the default 5%: reference 10000 and total 9400 differ by 600/9400 ≈
				// 6.38%, which reaches the tolerance. The absolute difference of 600 is below the
				// default lower bound of 1000, so this is not a mismatch.
				isInvalid = isInconsistent(referenceClientCount, totalCount, tolerancePercent);
			}

			// With no cross-grid mismatch and no unreadable block, the per-block results decide.
			// loadType 0 queues each bad block with its best location and returns 12. loadType 1
			// reloads the store and returns 13.
			if (!isInvalid && !mandateDrCopy) {
                isInvalid = blockVsCorrectLocMap.size() > 0;
                if (isInvalid) {
                    if (loadType == 0) {
                        if (loadData) {
                            for(Map.Entry<String, String> entry : blockVsCorrectLocMap.entrySet()) {
                                beanForSearchDB.checkAndAddInconsistentBlockInfo(serviceName, storeName, entry.getKey(), new String[]{entry.getValue()}, clientType == 2, inconsistentType);
                            }
                        }
						LOGGER.log(Level.INFO,"Inconsistent check - invalid !! Count wrong in replica - serviceName : {0}, storeName : {1}, clientType : {2}, Main count : {3}", new Object[] {
                            serviceName, storeName, clientType});
                        return 12;
                    } else {
                        if(loadData) {
                            try {
                                // Any exception here is logged as a duplicate key and swallowed,
                                // so the method still returns 13.
                                beanForSearchDB.checkAndLoadToMigrationTable(serviceName, clientType != 2, 3, new String[]{storeName});
                            } catch (Exception e) {
                                LOGGER.log(Level.WARNING,"Duplicate key while loadToMigrationTable",e);
                            }
                        }
                        LOGGER.log(Level.INFO,"Inconsistent check - invalid !! Count wrong in dr - serviceName : {0}, storeName : {1}, clientType : {2}, Main count : {3}", new Object[] {
                                serviceName, storeName, clientType, referenceClientCount});
                        return 13;
                    }
                }
                return 1;
            } else {
                // Reached on a cross-grid mismatch or an unreadable block; either way the whole
                // store is queued for reload.
                if(loadData) {
                    beanForSearchDB.checkAndLoadToMigrationTable(serviceName, clientType != 2, 3, new String[]{storeName});
                }
				if (isInvalid) {
					LOGGER.log(Level.INFO, "Inconsistent check - invalid !! Count wrong in dr - serviceName : {0}, storeName : {1}, clientType : {2}, reference count : {3}, current count : {4}", new Object[]{
							serviceName, storeName, clientType, referenceClientCount, totalCount});
				} else {
					LOGGER.log(Level.INFO, "Inconsistent check - invalid !! Block fault in dr - serviceName : {0}, storeName : {1}, clientType : {2}, reference count : {3}", new Object[]{
							serviceName, storeName, clientType, referenceClientCount});
				}
                return 13;
            }
        }
        // Without DR, only the per-block map decides, and an unreadable block is not treated
        // specially. Because the loop broke there, blocks after it are not checked.
        isInvalid = blockVsCorrectLocMap.size() > 0;
        if (isInvalid) {
            if (loadData) {
				for(Map.Entry<String, String> entry : blockVsCorrectLocMap.entrySet()) {
					beanForSearchDB.checkAndAddInconsistentBlockInfo(serviceName, storeName, entry.getKey(), new String[]{entry.getValue()}, clientType == 2, inconsistentType);
				}
			}

			LOGGER.log(Level.INFO,"Inconsistent check - invalid !! Count wrong in replica - serviceName : {0}, storeName : {1}, clientType : {2}, Main count : {3}", new Object[] {
            	serviceName, storeName, clientType});
        return 12;
        }
        return 1;

    }

    /**
     * Adds the block's percentage difference and per-location counts under its id, skipping blocks
     * whose highest count is 0.
     */
    public static void checkAndPopulateBlockVsReplInfo(String blockId, int maxCount, double percentDiff, JSONObject replicationDocsCountJson, JSONObject blockVsReplInfo) {
        if(maxCount != 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PercentDiff",percentDiff);
            jsonObject.put("ReplicationDocsCount",replicationDocsCountJson);
            blockVsReplInfo.put(blockId,jsonObject);
        }
    }

    /**
     * Difference relative to the smaller value. Example: 150 and 100 give 50/100*100 = 50.0. Both
     * zero gives 0.0 and exactly one zero gives 100.0. A null argument throws on unboxing.
     */
    public static Double getPercentageDifference(Integer val1, Integer val2)
    {
        int max = Math.max(val1, val2);
        int min = Math.min(val1, val2);
        if(min == 0 && max == 0) {
            return 0.0;
        } else if (min==0 || max==0) {    //when one of the count is 0 and other isn't, relative difference percentage will be 100 and considered as inconsistent
            return 100.0;
        }
        return ((double)max-min)/min * 100;
    }


    /**
     * Returns true at once when the relative difference is exactly 100. Otherwise, at or above the
     * tolerance, a pair is inconsistent when the absolute difference reaches the lower bound
     * (default 1000). Below the tolerance it needs the upper bound (default 100000). Example at
     * 5%: 200000 and 150000 give 33.3% and a difference of 50000 ≥ 1000, so true. 3000000 and
     * 2900000 give 3.45% and a difference of 100000 ≥ 100000, so also true.
     */
    public static boolean isInconsistent(Integer val1, Integer val2, Double tolerancePercent) throws Exception {
        boolean isInconsistent;
		double relativePercentDiff= getPercentageDifference(val1, val2);
		double absDocsCountDiff = Math.abs(val1-val2);
		// Also reached when one value is exactly double the other, such as 2000 and 1000, since
		// (2000−1000)/1000*100 is exactly 100.0.
		if(relativePercentDiff==100.0) {
			return true;
		}
		// Any difference is at least a zero tolerance, so with the default 0% block tolerance only
		// the lower bound applies.
		if(relativePercentDiff >= tolerancePercent){
			int validateDocsCountLowerBound = Integer.parseInt(SearchMigrationUtil.getConfValue("validate-docs-count-lower-bound", "1000"));
			isInconsistent = absDocsCountDiff >= validateDocsCountLowerBound;
		} else {
			int validateDocsCountUpperBound = Integer.parseInt(SearchMigrationUtil.getConfValue("validate-docs-count-upper-bound", "100000"));
			isInconsistent = absDocsCountDiff >= validateDocsCountUpperBound;
		}
        return isInconsistent;
    }
}
