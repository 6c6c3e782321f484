/*
 * Writes a batch of index changes to the blocks that make up an account's chunk in the distributed
 * file system and gathers the replies into an IndexResponse. writeBulkIndex lists the chunk's
 * blocks through getChunkList, which opens a new block when none exists or the newest one is too
 * large. When several blocks exist, it splits off the changes meant for older blocks.
 * processChanges then sends the latest-block batch and the old-block batch to the blocks in
 * parallel through BlockUpdater tasks. Each task runs write, which checks replica counts and sends
 * one RequestSender per data-node location. processErrorCodes folds the per-block, per-replica
 * JSON replies into counts, minor error codes and thrown failures, and "document not found"
 * changes can be retried on further blocks in later rounds.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SyncFieldConfigToRedisAndDFS;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DFSIndexUtil
{
	private static final Logger LOGGER = Logger.getLogger(DFSIndexUtil.class.getName());
	/**
	 * Shared source for the random part of the file names that write and checkIfNewBlockisCreated
	 * use when they ask for a block to write to.
	 */
	private static SecureRandom r = new SecureRandom();

	/**
	 * Client id passed to every DFS helper call here; it is also compared with 2 when inconsistent
	 * blocks are recorded.
	 */
	protected int getClientID()
	{
		return 2;
	}

	/**
	 * Prefix for the stats keys recorded through DataCollectionUtil, for example
	 * "main.getchunklist".
	 */
	protected String getGridName()
	{
		return "main";
	}

	/**
	 * Gate for collectInconsistentAndSetHighPriority; a missing config value reads as false.
	 */
	protected boolean isInconsistentBlockCollectionEnabled()
	{
		return Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.enableMainInconsistentBlockCollection, "false"));
	}

	/**
	 * Derives the chunk logical name from the store, the service and the client id, then runs the
	 * normal bulk write against it.
	 */
	public IndexResponse writeBulkIndexForNonShardedAccount(String serviceName, String storeName, JSONArray batchJSON, ArrayList uniqueModuleIdList) throws Exception
	{
		String chunkLogicalName = DFSPathUtil.getChunkLogicalName(storeName, serviceName, getClientID());

		return writeBulkIndex(serviceName, storeName, chunkLogicalName, batchJSON, uniqueModuleIdList);
	}

	/**
	 * Runs the whole write for one chunk in order: register the store, list the blocks (which may
	 * create a new one), split the changes if there is more than one block, then fan them out and
	 * collect the replies. The returned response holds docs counts and minor error codes; any
	 * major failure arrives as an exception from processChanges.
	 */
	public IndexResponse writeBulkIndex(String serviceName, String storeName, String chunkLogicalName, JSONArray mergedJsonArray, ArrayList<String> uniqueModuleIdList) throws Exception
	{
		long start = System.currentTimeMillis();

		IndexResponse indexResponse = new IndexResponse();

		// Fixed operation type that every data-node request made for this write carries unchanged.
		int oprType = 3;

		SearchGridUtil.checkAndAddStoreNameDetails(storeName, serviceName);
		LOGGER.log(Level.FINE, "Time Taken for checkAndAddStoreNameDetails serviceName {0}  storeName {1} is {2}", new Object[]
		{
			serviceName, storeName, (System.currentTimeMillis() - start)
		});

		// Out-parameter that getChunkList fills with the id of a block it had to create;
		// processChanges uses it to pick the write path and deletes the dummy file from that block
		// afterwards.
		StringBuilder newlyCreatedBlockId = new StringBuilder();

		long chunkListTime = System.currentTimeMillis();

		List<BlockInfo> fInfoList = getChunkList(serviceName, storeName, chunkLogicalName, newlyCreatedBlockId);

		DataCollectionUtil.miChunkListTimeInIO(System.currentTimeMillis() - chunkListTime);

		int size = fInfoList.size();

		// Stays true when there is only one block; otherwise getOldChunkChanges decides it and
		// fills mergedJsonArrayForAllBlocks with the changes that must reach the older blocks.
		boolean insertORUpdateAloneInBatch = true;
		JSONArray mergedJsonArrayForAllBlocks = new JSONArray();
		if (size > 1)
		{
			insertORUpdateAloneInBatch = IndexEngineUtil.getOldChunkChanges(serviceName, storeName, mergedJsonArray, mergedJsonArrayForAllBlocks);
		}
		LOGGER.log(Level.FINE, "Time Taken for getBatchObject serviceName {0}  storeName {1} is {2}", new Object[]
		{
			serviceName, storeName, (System.currentTimeMillis() - start)
		});

		long processTime = System.currentTimeMillis();

		processChanges(serviceName, storeName, chunkLogicalName, newlyCreatedBlockId, insertORUpdateAloneInBatch, oprType, fInfoList, mergedJsonArray, mergedJsonArrayForAllBlocks, uniqueModuleIdList, indexResponse);

		DataCollectionUtil.miProcessTimeInWriteMethod(getGridName(), serviceName, (System.currentTimeMillis() - processTime));

		LOGGER.log(Level.FINE, "Time Taken for Connecting datanode and Indexing serviceName {0}  storeName {1} is {2}", new Object[]
		{
			serviceName, storeName, (System.currentTimeMillis() - start)
		});

		return indexResponse;
	}

	/**
	 * Lists the chunk's blocks and returns them with the newest first, since getLatestChunk takes
	 * element 0. If no block exists, or the newest one is over DFS_DEFAULT_BLOCK_SIZE (default
	 * 21474836480 bytes, which is 20 GiB), it creates an empty block and lists the blocks again.
	 * The client it opens is closed in the finally block on every path.
	 */
	protected List<BlockInfo> getChunkList(String serviceName, String storeName, String chunkLogicalName, StringBuilder newlyCreatedBlockId) throws Exception
	{
		FSClient fsClient = null;
		try
		{
			long start = System.currentTimeMillis();

			int clientId = getClientID();
			// The logical name is turned into the DFS path before the client is fetched, and that
			// path is what the block listing and block creation use.
			chunkLogicalName = DFSPathUtil.getSearchDfsPathFromChunkLogicalName(chunkLogicalName);
			fsClient = DFSUtil.getFSClient(clientId, serviceName, storeName, chunkLogicalName);

			List<BlockInfo> fInfoList = DFSUtil.getChunkList(clientId, storeName, chunkLogicalName, fsClient, false);

			LOGGER.log(Level.FINE, "Time Taken for getChunkList serviceName {0}  storeName {1} is {2}", new Object[]
			{
				serviceName, storeName, (System.currentTimeMillis() - start)
			});

			DataCollectionUtil.miNNStats(getGridName() + ".getchunklist", serviceName, (System.currentTimeMillis() - start));

			BlockInfo latestFileInfo = getLatestChunk(fInfoList);
			// A null latest block means the chunk has no blocks yet; both that case and an
			// oversize newest block lead to creating a fresh block.
			if (latestFileInfo == null || latestFileInfo.getSize() > Long.parseLong(SearchGridUtil.getSearchSystemProperty("DFS_DEFAULT_BLOCK_SIZE", "21474836480")))/*default block size, 20gb*/
			{
				// A comma-separated config list of services; only for those is an account with no
				// blocks handed to InactiveAccountsHandler for reindexing.
				boolean isInactiveDetectionEnabled = Arrays.asList(SearchGridUtil.getConfValue("inactive-account-detection-enabled-services", "").split(",")).contains(serviceName);
				if (latestFileInfo == null && isInactiveDetectionEnabled)
				{
					InactiveAccountsHandler.checkAndAddForReindex(serviceName, storeName);
				}
				if (latestFileInfo != null)
				{
					boolean isDebugEnabled = Boolean.parseBoolean("" + SearchGridUtil.getConfValue("chunk-size-compute-enabled", "false"));
					if (isDebugEnabled)
					{
						DFSUtil.getLastestChunkSize(latestFileInfo, chunkLogicalName, clientId, serviceName, storeName);
					}
					LOGGER.log(Level.INFO, "Creating new block for Service : {0}, StoreName : {1}, Last block : {2}, Last block size : {3}", new Object[]
					{
						serviceName, storeName, latestFileInfo.getBlockId(), latestFileInfo.getSize()
					});
				}
				long start1 = System.currentTimeMillis();
				// The new id goes into the out-parameter only when creation returns one; the
				// blocks are listed again either way, so the caller sees the new block as the
				// latest.
				String newBlockId = DFSUtil.createEmptyBlock(storeName, chunkLogicalName, fsClient);
				if (newBlockId != null)
				{
					newlyCreatedBlockId.append(newBlockId);
				}
				fInfoList = DFSUtil.getChunkList(clientId, storeName, chunkLogicalName, fsClient, false);

				latestFileInfo = getLatestChunk(fInfoList);

				DataCollectionUtil.miNNStats(getGridName() + ".newblockcheck", serviceName, (System.currentTimeMillis() - start1));

				// A new block reporting fewer than 3 locations makes the thread sleep (default
				// 3000 ms) before returning, so the replicas have time to appear before write
				// checks the replica count.
				if (latestFileInfo.getLocations().length < 3)
				{
					long newBlockSleepTime = Integer.parseInt(SearchGridUtil.getConfValue("new-block-creation-sleep", "3000"));
					Thread.sleep(newBlockSleepTime);
				}
			}
			return fInfoList;
		}
		finally
		{
			try
			{
				if (fsClient != null)
				{
					fsClient.close();
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
			}
		}
	}

	/**
	 * Picks one of three write paths. With a single block, or no changes for old blocks, only the
	 * latest block is written. With the batching model enabled, the newest blocks are written
	 * first and older ones only for changes still not found. Otherwise every block is written at
	 * once, the latest with objectBatch and the rest with objectBatchForAllBlocks. Any block
	 * failure is thrown by processErrorCodes, and the dummy file in a newly created block is
	 * deleted whatever the outcome.
	 */
	protected void processChanges(String serviceName, String storeName, String chunkLogicalName, StringBuilder newlyCreatedBlockId, boolean insertORUpdateAloneInBatch, int oprType, List<BlockInfo> fInfoList, JSONArray mergedJsonArray, JSONArray mergedJsonArrayForAllBlocks, ArrayList uniqueModuleIdList, IndexResponse indexResponse) throws Exception
	{
		String implClassName = SearchGridUtil.getIndexHandlerClassName(getClientID(), serviceName, storeName);
		try
		{
			int size = fInfoList.size();
			BlockInfo latestFileInfo = getLatestChunk(fInfoList);

			// getBatchObject returns null for an empty array, so a null objectBatchForAllBlocks
			// means no change has to reach an old block.
			Object[] objectBatch = getBatchObject(serviceName, mergedJsonArray, uniqueModuleIdList);
			Object[] objectBatchForAllBlocks = getBatchObject(serviceName, mergedJsonArrayForAllBlocks, uniqueModuleIdList);
			if (size == 1 || objectBatchForAllBlocks == null)
			{
				// When getChunkList created a new block, the latest block is dropped and write is
				// given null, so write obtains a block itself and completes or abandons that file
				// write.
				if (newlyCreatedBlockId != null && newlyCreatedBlockId.length() != 0)
				{
					latestFileInfo = null;
				}
				DataCollectionUtil.miIncrementStats("single.chunk.calls.count", 1);
				DataCollectionUtil.miIncrementStats("single.chunk.changes.count", (1 * (mergedJsonArray.length() * 3)));

				LOGGER.log(Level.FINE, "Only one chunk is present for:{0}", chunkLogicalName);

				// A one-slot result array, because only one block is written on this path.
				Object[] result = new Object[1];
				write(result, 0, latestFileInfo, objectBatch, chunkLogicalName, implClassName, oprType, serviceName);

				processErrorCodes(result, indexResponse);
			}
			else
			{
				long start = System.currentTimeMillis();
				String latestBlockId = latestFileInfo.getBlockId();
				DataCollectionUtil.miNNStats(getGridName() + ".getlatestchunk", serviceName, (System.currentTimeMillis() - start));
				BlockUpdater bu;

				// firstTimeSize is how many of the newest blocks the batching path writes in its
				// first round; it drops to processOneLatestChunk once the latest block is older
				// than latestChunkPeriod.
				boolean newFlowLatestChunk = isUpdateLatestChunkNewModel();
				boolean newFlow = isUpdateNewModel();
				int firstTimeSize = SearchGridConstants.processTwoLatestChunks;
				if (newFlowLatestChunk && latestFileInfo.getCreatedTime() < (System.currentTimeMillis() - SearchGridConstants.latestChunkPeriod))
				{
					firstTimeSize = SearchGridConstants.processOneLatestChunk;
				}
				// Batching needs all of these: the flag from getOldChunkChanges, more blocks than
				// the first round covers, and the multi-chunk-update-new-model config.
				if (insertORUpdateAloneInBatch && size > firstTimeSize && newFlow)
				{
					DataCollectionUtil.miIncrementStats("multichunk.calls.count", size);
					DataCollectionUtil.miIncrementStats("multichunk.changes.count", (size * (mergedJsonArrayForAllBlocks.length() * 3)));
					processChangesByBatchingChunks(serviceName, implClassName, indexResponse, oprType, chunkLogicalName, fInfoList, objectBatch, objectBatchForAllBlocks, mergedJsonArrayForAllBlocks, uniqueModuleIdList, latestBlockId, firstTimeSize);
				}
				else
				{
					if (size > firstTimeSize)
					{
						DataCollectionUtil.miIncrementStats("multichunk.old.calls.count", size);
						DataCollectionUtil.miIncrementStats("multichunk.old.changes.count", (size * (mergedJsonArrayForAllBlocks.length() * 3)));
					}
					else
					{
						DataCollectionUtil.miIncrementStats("single.multichunk.old.calls.count", size);
						DataCollectionUtil.miIncrementStats("single.multichunk.old.changes.count", (size * (mergedJsonArrayForAllBlocks.length() * 3)));
					}

					bu = null;

					// The latch counts one per block, and each BlockUpdater counts down once, so
					// await returns only after every block's slot in result is filled.
					CountDownLatch latch = new CountDownLatch(size);

					Object[] result = new Object[size];

					for (int j = 0; j < size; j++)
					{
						if (fInfoList.get(j).getBlockId().equals(latestBlockId))
						{
							LOGGER.log(Level.FINE, "Call goes to latest Block {0}  j {1}", new Object[]
							{
								latestBlockId, j
							});
							bu = new BlockUpdater(result, latch, fInfoList.get(j), objectBatch, chunkLogicalName, implClassName, oprType, j, serviceName);
						}
						else
						{
							LOGGER.log(Level.FINE, "Call goes to old blocks {0}", fInfoList.get(j).getBlockId());
							bu = new BlockUpdater(result, latch, fInfoList.get(j), objectBatchForAllBlocks, chunkLogicalName, implClassName, oprType, j, serviceName);
						}
						DFSUtil.threadPool.submit(bu);
					}
					latch.await();
					processErrorCodes(result, indexResponse);
				}
			}
		}
		finally
		{
			// Runs even when writing failed; deleteDummyFile only logs its own errors, so it never
			// replaces the outcome of the write.
			if (newlyCreatedBlockId != null && newlyCreatedBlockId.length() != 0)
			{
				deleteDummyFile(serviceName, chunkLogicalName, newlyCreatedBlockId.toString());
			}
		}
	}

	/**
	 * First round: takes the first firstTimeSize blocks off the front of fInfoList and writes them
	 * in parallel, the latest with objectBatch and the others with the old-block batch. The
	 * removal changes the caller's list, so it then holds only the blocks not yet written. Changes
	 * that every reply reported as not found stay in docNotFoundInIndexMap and are retried on
	 * those remaining blocks.
	 */
	private void processChangesByBatchingChunks(String serviceName, String implClassName, IndexResponse indexResponse, int oprType, String chunkLogicalName, List<BlockInfo> fInfoList, Object[] objectBatch, Object[] objectBatchForAllBlocks, JSONArray mergedJsonArrayForAllBlocks, ArrayList<String> uniqueModuleIdList, String latestBlockId, int firstTimeSize) throws Exception
	{
		BlockUpdater bu = null;
		CountDownLatch latch = new CountDownLatch(firstTimeSize);

		Object[] result = new Object[firstTimeSize];
		DataCollectionUtil.miIncrementStats("multichunk.actual.calls.count", firstTimeSize);
		DataCollectionUtil.miIncrementStats("multichunk.actual.changes.count", (firstTimeSize * (mergedJsonArrayForAllBlocks.length() * 3)));
		for (int j = 0; j < firstTimeSize; j++)
		{
			// remove(0) cannot run out, because the caller only takes this path when the list has
			// more than firstTimeSize blocks.
			BlockInfo currBlock = fInfoList.remove(0);
			if (currBlock.getBlockId().equals(latestBlockId))
			{
				LOGGER.log(Level.FINE, "Call goes to latest Block {0}  j {1} objectBatch {2}", new Object[]
				{
					currBlock, j, objectBatch
				});
				bu = new BlockUpdater(result, latch, currBlock, objectBatch, chunkLogicalName, implClassName, oprType, j, serviceName);
			}
			else
			{
				LOGGER.log(Level.FINE, "Call goes to old blocks {0}  j {1} objectBatch {2}", new Object[]
				{
					currBlock, j, objectBatchForAllBlocks
				});
				bu = new BlockUpdater(result, latch, currBlock, objectBatchForAllBlocks, chunkLogicalName, implClassName, oprType, j, serviceName);
			}
			DFSUtil.threadPool.submit(bu);
		}
		latch.await();
		processErrorCodes(result, indexResponse);
		// With the custom flow enabled, the remaining blocks are tried a slice at a time, and each
		// slice is removed from fInfoList.
		if (!indexResponse.docNotFoundInIndexMap.isEmpty() && !fInfoList.isEmpty() && isCustomUpdateFlow())
		{
			indexResponse = processPendingChangesViaCustomUpdateFlow(serviceName, implClassName, oprType, chunkLogicalName, fInfoList, mergedJsonArrayForAllBlocks, uniqueModuleIdList, indexResponse);
		}
		// Whatever the custom flow left unfound goes to every block still in the list in one final
		// round.
		if (!indexResponse.docNotFoundInIndexMap.isEmpty() && !fInfoList.isEmpty())
		{
			processPendingChanges(serviceName, implClassName, oprType, chunkLogicalName, fInfoList, fInfoList.size(), mergedJsonArrayForAllBlocks, uniqueModuleIdList, indexResponse);
		}
	}

	/**
	 * Retries not-found changes over the remaining blocks in slices, for a bounded number of
	 * tries, and stops early once nothing is pending or no blocks are left. Each try removes its
	 * slice from fInfoList.
	 */
	public IndexResponse processPendingChangesViaCustomUpdateFlow(String serviceName, String implClassName, int oprType, String chunkLogicalName, List<BlockInfo> fInfoList, JSONArray mergedJsonArrayForAllBlocks, ArrayList<String> uniqueModuleIdList, IndexResponse indexResponse) throws Exception
	{
		float percentageOfBlocksToProcess = Float.parseFloat(SearchGridUtil.getConfValue("percentage-of-blocks-to-process-in-a-try", "30"));
		int minimumBlocksToProcessInATry = Integer.parseInt(SearchGridUtil.getConfValue("minimum-blocks-to-process-in-a-try", "5"));
		int noOfTries = Integer.parseInt(SearchGridUtil.getConfValue("no-of-update-tries", "2"));

		// A percentage outside (0, 100] falls back to 30.
		percentageOfBlocksToProcess = ((percentageOfBlocksToProcess > 100) || (percentageOfBlocksToProcess <= 0)) ? 30 : percentageOfBlocksToProcess;
		// A try count above half the remaining blocks, or below 0, falls back to 2. For example,
		// with 12 blocks the limit is 6, so the default 2 is kept.
		noOfTries = ((noOfTries > (fInfoList.size()/2)) || (noOfTries < 0)) ? 2 : noOfTries;

		// Slice size is ceil(blocks × percent / 100), raised to the minimum. For example, 12
		// blocks at 30% gives ceil(3.6) = 4, which the default minimum of 5 lifts to 5.
		int noOfBlocksToProcess = (int)Math.ceil((fInfoList.size() * percentageOfBlocksToProcess)/100);
		noOfBlocksToProcess = (noOfBlocksToProcess < minimumBlocksToProcessInATry) ? minimumBlocksToProcessInATry : noOfBlocksToProcess;

		while (!indexResponse.docNotFoundInIndexMap.isEmpty() && !fInfoList.isEmpty() && noOfTries > 0)
		{
			noOfTries--;
			// The slice is capped each loop at the blocks still left, so remove(0) in
			// processPendingChanges never runs past the end.
			noOfBlocksToProcess = (noOfBlocksToProcess < fInfoList.size()) ? noOfBlocksToProcess : fInfoList.size();
			indexResponse = processPendingChanges(serviceName, implClassName, oprType, chunkLogicalName, fInfoList, noOfBlocksToProcess, mergedJsonArrayForAllBlocks, uniqueModuleIdList, indexResponse);
		}
		return indexResponse;
	}

	/**
	 * Resends only the still-pending changes to the first currentBlocksCount blocks left in
	 * fInfoList, removing those blocks from the list. It then collects the replies into the same
	 * response.
	 */
	private IndexResponse processPendingChanges(String serviceName, String implClassName, int oprType, String chunkLogicalName, List<BlockInfo> fInfoList, int currentBlocksCount, JSONArray mergedJsonArrayForAllBlocks, ArrayList<String> uniqueModuleIdList, IndexResponse indexResponse) throws Exception
	{
		BlockUpdater bu = null;
		JSONArray mergedJsonArrayForPendingBlocks = new JSONArray();

		// Each pending change is taken out of docNotFoundInIndexMap and the minor error codes
		// before resending, so after this round the map holds only what this round's replies
		// report as not found.
		for (int i = 0; i < mergedJsonArrayForAllBlocks.length(); i++)
		{
			JSONObject change = mergedJsonArrayForAllBlocks.getJSONObject(i);
			long changeId = change.getLong("CHANGE_ID");
			LOGGER.log(Level.FINE, "changeId = {0}", changeId);
			if (indexResponse.docNotFoundInIndexMap.containsKey(changeId+""))
			{
				mergedJsonArrayForPendingBlocks.put(change);
				indexResponse.docNotFoundInIndexMap.remove(changeId+"");
				indexResponse.removeMinorErrorCode(changeId+"");
			}
		}

		// The pending changes are wrapped and compressed the same way as the original batch.
		Object[] objectBatchForAllBlocks = getBatchObject(serviceName, mergedJsonArrayForPendingBlocks, uniqueModuleIdList);

		DataCollectionUtil.miIncrementStats("multichunk.actual.old.calls.count", currentBlocksCount);
		DataCollectionUtil.miIncrementStats("multichunk.actual.old.changes.count", (currentBlocksCount * (mergedJsonArrayForPendingBlocks.length() * 3L)));

		CountDownLatch latch = new CountDownLatch(currentBlocksCount);
		Object[] result = new Object[currentBlocksCount];

		for (int j = 0; j < currentBlocksCount; j++)
		{
			BlockInfo currBlock = fInfoList.remove(0);
			LOGGER.log(Level.FINE, "Call goes to oldest blocks {0}  j {1} objectBatch {2}", new Object[]
			{
					currBlock, j, objectBatchForAllBlocks
			});
			bu = new BlockUpdater(result, latch, currBlock, objectBatchForAllBlocks, chunkLogicalName, implClassName, oprType, j, serviceName);
			DFSUtil.threadPool.submit(bu);
		}
		latch.await();

		processErrorCodes(result, indexResponse);
		return indexResponse;
	}

	/**
	 * resultStatusList has one slot per block, and each slot holds an array of JSON reply strings,
	 * one per replica location. The method sums docs counts and records minor errors into the
	 * response. It throws FSException on the first FAILURE, on an unknown minor code or on an
	 * unknown STATUS. chunkCounter ends as the total number of replies, which
	 * handleDocNotFoundCase compares against.
	 */
	private void processErrorCodes(Object[] resultStatusList, IndexResponse indexResponse) throws Exception
	{
		int chunkCounter = 0, totalDocsCount = 0, modifiedDocsCount = 0;
		for (int j = 0; j < resultStatusList.length; j++)
		{
			Object[] results = (Object[]) resultStatusList[j];
			int docsCountFromChunk=0, modifiedDocsCountFromChunk=0;
			for (int i = 0; i < results.length; i++)
			{
				chunkCounter++;
				String resultString = "" + results[i];
				JSONObject resultJSON = new JSONObject(resultString);
				LOGGER.log(Level.FINE, "exceptionJson = {0}", resultJSON);
				// Only the first nonzero DOCS_COUNT among a block's replicas is added, so replicas
				// of the same block are not counted twice. For example, replies of 10, 10 and 10
				// add 10, not 30.
				if (resultJSON.has("DOCS_COUNT") && docsCountFromChunk == 0)
				{
					docsCountFromChunk = resultJSON.getInt("DOCS_COUNT");
					totalDocsCount += docsCountFromChunk;
				}
				if (resultJSON.has("DOCS_MODIFIED_COUNT") && modifiedDocsCountFromChunk == 0)
				{
					modifiedDocsCountFromChunk = resultJSON.getInt("DOCS_MODIFIED_COUNT");
					modifiedDocsCount += modifiedDocsCountFromChunk;
				}
				if (resultJSON.get("STATUS").equals("FAILURE"))
				{
					long changeId = 0;
					// A failure without ERROR_CODE is reported with code 90, and one without
					// ERROR_CHANGE_ID with change id 0.
					int errorcode = 90;
					String exceptionMessage = "";
					if (resultJSON.has("ERROR_CODE"))
					{
						errorcode = resultJSON.getInt("ERROR_CODE");
					}
					if (resultJSON.has("ERROR_CHANGE_ID"))
					{
						changeId = resultJSON.getLong("ERROR_CHANGE_ID");
						LOGGER.log(Level.SEVERE, "Major exception for changeId : {0}", changeId);
					}
					if (resultJSON.has("EXCEPTION_MESSAGE"))
					{
						exceptionMessage = resultJSON.getString("EXCEPTION_MESSAGE");
					}
					throw new FSException(exceptionMessage + " ErrorChangeId::" + changeId, errorcode);
				}
				else if (resultJSON.get("STATUS").equals("SUCCESS"))
				{
					// On SUCCESS, ERROR_CODE is read as an array of minor-error objects, unlike
					// the single integer it holds on FAILURE.
					if(resultJSON.has("ERROR_CODE"))
					{
						JSONArray minorErrorCodeArray = resultJSON.getJSONArray("ERROR_CODE");
						for (int k = 0; k < minorErrorCodeArray.length(); k++)
						{
							JSONObject errorCodeJson = minorErrorCodeArray.getJSONObject(k);
							String changeId = "";
							int errorCode = 0;
							if (errorCodeJson.has("ERROR_CODE"))
							{
								errorCode = errorCodeJson.getInt("ERROR_CODE");
							}
							if (errorCodeJson.has("ERROR_CHANGE_ID"))
							{
								changeId = "" + errorCodeJson.get("ERROR_CHANGE_ID");
							}
							LOGGER.log(Level.FINE, "minor errorCode = {0}", errorCode); // NOTRANS
							// Only codes listed in SearchDFSConstants.getMinorExceptions are
							// tolerated; any other code aborts the whole write.
							if (SearchDFSConstants.getMinorExceptions().contains(errorCode+""))
							{
								// 55: document not found in index
								if (55 == errorCode)
								{
									indexResponse.incrementDocNotFound(changeId);
								}
								// Code 57 stores only its field mismatch details and is not kept
								// as a minor error code; every other tolerated code is kept.
								if (errorCode == 57 && errorCodeJson.has("FIELD_MISMATCH_DETAILS"))
								{
									JSONArray fieldMismatchArray = errorCodeJson.getJSONArray("FIELD_MISMATCH_DETAILS");
									indexResponse.putFieldMismatch(changeId + "", fieldMismatchArray);
								}
								if (errorCode != 57)
								{
									indexResponse.putMinorErrorCode(changeId, errorCode);
								}
							}
							else
							{
								LOGGER.log(Level.SEVERE, "Unknown error code obtained. code is {0}", resultString);
								// This error code is read from the outer reply's "ErrorCode" key,
								// not from the minor-error entry.
								int errorcode = resultJSON.getInt("ErrorCode");
								throw new FSException("ErrorChangeId::" + changeId, errorcode);
							}
						}
					}
				}
				else
				{
					// A STATUS that is neither SUCCESS nor FAILURE is treated as a failure with
					// code 90.
					LOGGER.log(Level.SEVERE, "Unknown error code obtained. code is {0}", resultString);
					throw new FSException("ErrorChangeId::0", 90);
				}
			}
		}
		// Not-found entries are pruned before the counts are stored, using the total number of
		// replies from this call only.
		handleDocNotFoundCase(chunkCounter, indexResponse);
		indexResponse.setDocsCount(totalDocsCount);
		indexResponse.setModifiedDocsCount(modifiedDocsCount);
	}

	/**
	 * A change counts as really not found only if every reply said so. If its not-found count is
	 * above zero but below chunkCounter, some block or replica found it, so its entry and its
	 * code-55 minor error are dropped. For example, with 2 blocks of 3 replicas each, chunkCounter
	 * is 6; a count of 3 is dropped, while a count of 6 stays pending.
	 */
	private void handleDocNotFoundCase(int chunkCounter, IndexResponse indexResponse)
	{
		Iterator<String> iter = indexResponse.docNotFoundInIndexMap.keySet().iterator();
		while (iter.hasNext())
		{
			String changeIdStr = iter.next();
			int docNotFoundInIndexCnt = Integer.valueOf(indexResponse.getDocNotFoundCount(changeIdStr));
			int errorCode = Integer.valueOf(indexResponse.getMinorErrorCode(changeIdStr));
			if ((docNotFoundInIndexCnt < chunkCounter) && (docNotFoundInIndexCnt != 0) && (55 == errorCode))
			{
				LOGGER.log(Level.FINER, "removing  EXCEPTION_DOCUMENT_NOT_FOUND_IN_INDEX "); //NO OUTPUTLOCALIZATION
				indexResponse.removeMinorErrorCode(changeIdStr);
				iter.remove();
			}
		}
	}


	/**
	 * The listing is treated as newest-first, so element 0 is the latest block; an empty list
	 * gives null.
	 */
	protected BlockInfo getLatestChunk(List<BlockInfo> fInfoList)
	{
		if (fInfoList.isEmpty())
		{
			return null;
		}
		return fInfoList.get(0);
	}

	/**
	 * Wraps the changes with the service, module list and build version into one JSON string, then
	 * compresses it through getIndexBatchDataObj. A null or empty array gives null, which callers
	 * take to mean nothing to send.
	 */
	protected Object[] getBatchObject(String serviceName, JSONArray batchJson, ArrayList uniqueModuleID) throws Exception
	{
		if (batchJson == null || batchJson.length() == 0)
		{
			return null;
		}
		JSONObject changeObject = new JSONObject();
		changeObject.put("CHANGES", batchJson);
		changeObject.put("service", serviceName);
		changeObject.put("module_list", uniqueModuleID);
		changeObject.put("build_version", SyncFieldConfigToRedisAndDFS.getBuildVersion());

		// The field cache level is added to the payload only when the configured level equals
		// SERVICE.
		if (Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel())== SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel())
		{
			changeObject.put("DFSFieldCacheLevel", "" + SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel());
		}
		return getIndexBatchDataObj(serviceName, changeObject.toString());
	}

	/**
	 * Asks for a block to write a random file name to, and returns true only when the block id it
	 * gets is not among the listed blocks. It returns false when no id is obtained, and throws
	 * FSException when the request fails.
	 */
	protected boolean checkIfNewBlockisCreated(List<BlockInfo> fInfoList, String chunkLogicalName) throws Exception
	{
		String filePath = null;
		String fName = null;
		FSClient dfsCl = null;
		String currBlockId = null;

		// The first two tokens are read as store and service, and the path is what follows them
		// and their separators.
		StringTokenizer str = new StringTokenizer(chunkLogicalName, "/");
		String storeName = str.nextToken();
		String serviceName = str.nextToken();
		String path = chunkLogicalName.substring(storeName.length() + serviceName.length() + 3);
		try
		{
			dfsCl = getSearchDFSClient(serviceName, storeName, serviceName);
			// A random long plus the current time makes a file name that is not expected to
			// collide with existing names.
			fName = r.nextLong() + "_" + System.currentTimeMillis();
			filePath = path + "/" + fName;
			BlockInfo fInfo = dfsCl.getBlockForWrite(filePath);
			fInfo.setFileName(fName);
			fInfo.setAbsolutePath(chunkLogicalName);
			currBlockId = fInfo.getBlockId();
			LOGGER.log(Level.FINER, "currBlockId obtained for getlockForWrite : {0} ", currBlockId);
		}
		catch(Exception e)
		{
			try
			{
				LOGGER.log(Level.WARNING, "abandon file wrie chunkLogicalName : {0} block id  : {1}", new Object[]
				{
					chunkLogicalName, currBlockId
				});
				dfsCl.abandonFileWrite(filePath, currBlockId);
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "Exception while abandon file wrie chunkLogicalName : " + chunkLogicalName + " block id  : " + currBlockId, ex);
			}
			throw new FSException("Error while getting block for write " + chunkLogicalName, e);
		}
		finally
		{
			try
			{
				if (dfsCl != null)
				{
					dfsCl.close();
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
			}
		}
		// The new id is compared against the ids of every block passed in.
		if (currBlockId != null)
		{
			ArrayList blockIdList = new ArrayList();
			for (BlockInfo fInfo : fInfoList)
			{
				String blockId = fInfo.getBlockId();
				blockIdList.add(blockId);
			}
			if (!blockIdList.contains(currBlockId))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Removes the fixed dummy file from a block that getChunkList created. The first path token is
	 * used as the user, and everything after it and its separators as the DFS service.
	 */
	private void deleteDummyFile(String serviceName, String chunkLogicalName, String blockId) throws FSException
	{
		FSClient dfscli = null;
		StringTokenizer str = new StringTokenizer(chunkLogicalName, "/");
		String user = str.nextToken();
		String service = chunkLogicalName.substring(user.length() + 2);
		try
		{
			dfscli = getSearchDFSClient(serviceName, user, service);
			dfscli.delete("zsdummyfile1.txt", blockId, false);
		}
		catch(Exception e)
		{
			// Errors are logged and swallowed, because this runs from processChanges' finally
			// block.
			LOGGER.log(Level.WARNING, "Exception while deleting dummy file ", e);
		}
		finally
		{
			try
			{
				if (dfscli != null)
				{
					dfscli.close();
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
			}
		}
	}

	/**
	 * Task that writes one block on the shared thread pool and always leaves an array of reply
	 * strings in result[index]. A thrown exception is turned into a one-reply FAILURE array, so
	 * processErrorCodes raises it on the calling thread.
	 */
	class BlockUpdater
	implements Runnable
	{
		Object[] result;
		private CountDownLatch latch;
		private String chunkLogicalName;
		private int oprType;
		private int index;
		private String implClassName;
		private Object[] indexObj;
		private BlockInfo fInfo;
		private String serviceName;

		BlockUpdater(Object[] result, CountDownLatch latch, BlockInfo fInfo, Object[] indexObj, String chunkLogicalName, String implClassName, int oprType, int index, String serviceName)
		{
			this.result = result;
			this.latch = latch;
			this.fInfo = fInfo;
			this.indexObj = indexObj;
			this.chunkLogicalName = chunkLogicalName;
			this.implClassName = implClassName;
			this.oprType = oprType;
			this.index = index;
			this.serviceName = serviceName;
		}

		@Override
		public void run()
		{
			// The thread is renamed while the block is written and its old name is restored
			// afterwards, because pool threads are reused.
			Thread thread = Thread.currentThread();
			String oldThreadName = thread.getName();
			thread.setName(BlockUpdater.class.getName());
			try
			{
				write(result, index, fInfo, indexObj, chunkLogicalName, implClassName, oprType, serviceName);
			}
			catch(Exception e)
			{
				// During a temporary disruption state the failure is not logged here, but it is
				// still reported in the result.
				if (!DFSUtil.isTempDisruptionState(getClientID()))
				{
					LOGGER.log(Level.WARNING, "Error in BlockUpdater :: ", e);
				}
				Object[] results = new Object[1];
				JSONObject statusJSON = new JSONObject();
				try
				{
					statusJSON.put("STATUS", "FAILURE");
					// Keeps the FSException code when there is one, so processErrorCodes rethrows
					// with the same code; any other exception becomes code 90.
					statusJSON.put("ERROR_CODE", e instanceof FSException ? ((FSException) e).getErrorCode() : 90);
					statusJSON.put("EXCEPTION_MESSAGE", e);
					statusJSON.put("EXCEPTION_TRACE", e);
				}
				catch(JSONException ex)
				{
					LOGGER.log(Level.FINE, "Exception in adding value to json in BlockUpdater", ex);
				}
				results[0] = statusJSON.toString();
				result[index] = results;
			}
			finally
			{
				thread.setName(oldThreadName);
			}
			// Counts down after the slot is set, so a caller waking from await always finds this
			// block's result in place.
			latch.countDown();
		}
	}

	/**
	 * Writes one batch to every replica of one block and stores the array of replica replies in
	 * result[index]. With a null block it first gets a new block with a random file name, then
	 * completes that file write on success and abandons it on failure. Replica counts are checked
	 * against the block's replication unless the replication is -1. Any failure is rethrown as
	 * FSException carrying the inner code, or 0.
	 */
	private void write(Object[] result, int index, BlockInfo fInfo, Object[] indexObj, String chunkLogicalName, String implClassName, int oprType, String serviceName) throws Exception
	{
		FSClient dfsCl = null;
		String filePath = null;
		String fName = null;
		boolean updateCompleteFileWrite = false;
		try
		{
			StringTokenizer str = new StringTokenizer(chunkLogicalName, "/");
			String storeName = str.nextToken();
			String service = str.nextToken();
			if (fInfo == null)
			{
				long start = System.currentTimeMillis();
				// Unlike checkIfNewBlockisCreated, which skips three characters, this skips two,
				// so the separator before the rest of the path is kept.
				String path = chunkLogicalName.substring(storeName.length() + service.length() + 2);
				try
				{
					dfsCl = getSearchDFSClient(serviceName, storeName, service);
					fName = r.nextLong() + "_" + System.currentTimeMillis();
					filePath = path + "/" + fName;
					fInfo = dfsCl.getBlockForWrite(filePath);
					fInfo.setFileName(fName);
					fInfo.setAbsolutePath(chunkLogicalName);
				}
				catch(Exception e)
				{
					throw new FSException("Error while getting block for write " + chunkLogicalName, e);
				}
				DataCollectionUtil.miNNStats(getGridName() + ".getblockforwrite", serviceName, (System.currentTimeMillis() - start));
				LOGGER.log(Level.FINE, "Time Taken for getBlockForWrite serviceName {0}  storeName {1} is {2}", new Object[]
				{
					serviceName, storeName, (System.currentTimeMillis() - start)
				});
				// Marks that this call owns the open file write, so it must either complete or
				// abandon it below.
				updateCompleteFileWrite = true;
			}
			String[] locations = fInfo.getLocations();
			int size = locations.length;
			short replication = fInfo.getReplication();

			LOGGER.log(Level.FINER, "write fInfo {0} replication :: {1}", new Object[]
			{
				fInfo, replication
			});

			// In a temporary disruption state, the node connections are checked before anything is
			// sent.
			boolean tempDisruptionState = DFSUtil.isTempDisruptionState(getClientID());
			if (tempDisruptionState)
			{
				DFSUtil.checkNodesConn(locations);
			}

			if (replication != -1)
			{
				// More locations than the replication factor is refused unless all three hold: the
				// config allows it, ValidateDocsCount.validate passes, and the block is older than
				// the configured number of days (default 7, which is 604800000 ms). The 24L makes
				// the product a long so large day values do not overflow an int.
				if (size > replication)
				{
					String msg = "More number of copies available, expecting " + replication + " no of nodes, but got  " + size;
					if (!Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-more-replication-blocks-indexing", "false")) || !ValidateDocsCount.validate(serviceName, storeName, getClientID(), fInfo.getBlockId()) || fInfo.getCreatedTime() >= System.currentTimeMillis() - Integer.parseInt(SearchGridUtil.getConfValue("more-replica-ignore-before-days", "7")) * 24L * 60L * 60L * 1000L)
					{
						throw new FSException(msg);
					}
					LOGGER.warning(msg);
				}
				else
				{
					// Blacklisted machines are dropped from the targets, and size is updated so
					// the send loop below covers only the machines that remain.
					boolean isBlackListed = false;
					String blackListedIpList = SearchGridUtil.getConfValue("indexing-blacklisted-machine-list", "");
					if (blackListedIpList != null && !(blackListedIpList.trim().equals("")))
					{
						List<String> blackListedMachineList = Arrays.asList(blackListedIpList.trim().split(","));
						ArrayList<String> locsList = new ArrayList<String>(Arrays.asList(locations));
						isBlackListed = locsList.removeAll(blackListedMachineList);
						locations = locsList.toArray(new String[0]);
						size = locsList.size();
					}

					// A shortfall within the tolerance is still written, and the block is recorded
					// as inconsistent. For example, with replication 3 and tolerance 1, 2
					// locations proceed but 1 location throws.
					if (size < replication)
					{
						LOGGER.warning("Configured replication number of data nodes not available::"+fInfo.getBlockId() + " "+size+" "+replication+" service : " + serviceName + " storename : " + storeName);

						if (dfsCl == null)
						{
							dfsCl = getSearchDFSClient(serviceName, storeName, service);
						}
						int tolerance = getReplicationTolerance();
						if (size < replication - tolerance)
						{
							throw new FSException(
								"Configured replication number of data nodes not available, expecting " + replication + " no of nodes, but got only " + size + " service : " + serviceName + " storename : " + storeName);
						}
						collectInconsistentAndSetHighPriority(serviceName, storeName, fInfo, locations, dfsCl, chunkLogicalName, isBlackListed);
					}
				}
			}
			// One RequestSender per remaining location, and the latch makes this thread wait until
			// every one has counted down.
			CountDownLatch latch = new CountDownLatch(size);

			Object[] results = new Object[size];
			for (int i = 0; i < size; i++)
			{
				RequestSender rs = new RequestSender(storeName, serviceName, latch, results, locations[i], fInfo, oprType, implClassName, indexObj, i, getClientID());
				DFSUtil.threadPool.submit(rs);
			}
			latch.await();

			result[index] = results;
			// The file write is completed only after all replicas have replied, and only when this
			// call opened it.
			if (updateCompleteFileWrite)
			{
				try
				{
					dfsCl.completeFileWrite(filePath, fInfo.getBlockId());
				}
				catch(Exception e)
				{
					throw new FSException("Error while sending complete file for " + chunkLogicalName + " block id " + fInfo.getBlockId() + "fileName " + fName, e);
				}
			}
			LOGGER.log(Level.FINER, "Write success for {0} chunkId {1}", new Object[]
			{
				chunkLogicalName, fInfo.getBlockId()
			});
		}
		catch(Exception e)
		{
			if (!DFSUtil.isTempDisruptionState(getClientID()))
			{
				LOGGER.log(Level.WARNING, "Exception while indexing to DFS ", e);
			}
			// An abandon that fails throws its own FSException, and that exception takes the place
			// of the original write error.
			if (updateCompleteFileWrite)
			{
				try
				{
					dfsCl.abandonFileWrite(filePath, fInfo.getBlockId());
				}
				catch(Exception e1)
				{
					throw new FSException("Error while abandon file for " + chunkLogicalName + " block id " + fInfo.getBlockId() + "fileName " + filePath, e1);
				}
			}
			throw new FSException("Write failure for " + chunkLogicalName, e, e instanceof FSException ? ((FSException) e).getErrorCode() : 0);
			}
			finally
			{
				try
				{
					if (dfsCl != null)
					{
						dfsCl.close();
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
				}
			}
		}
			/**
			 * When collection is enabled, records the block as inconsistent in the search DB, with
			 * flow type 6 when machines were dropped as blacklisted and 0 otherwise. For a newly
			 * added entry, if the config allows, it also asks the DFS to give the block high
			 * priority for replication; a failure there is only logged.
			 */
			private void collectInconsistentAndSetHighPriority(String serviceName, String storeName, BlockInfo fInfo, String[] locations, FSClient dfsCl, String chunkLogicalName, boolean isBlackListed) throws Exception
		{
			if (isInconsistentBlockCollectionEnabled())
			{
				String blockId = fInfo.getBlockId();
				DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
				int flowType = isBlackListed ? 6 : 0;
				boolean isNewEntry = beanForSearchDB.checkAndAddInconsistentBlockInfo(serviceName, storeName, blockId, locations, getClientID() == 2, flowType);
				if (isNewEntry && Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-dfs-high-priority-replication", "false")))
				{
					try
					{
						dfsCl.setHighPriorityForReplication(fInfo.getBlockId());
						LOGGER.warning("high priority replication set for "+fInfo.getBlockId());
					}
					catch(Exception e)
					{
						LOGGER.log(Level.WARNING, " Unable to setHighPriorityForReplication for path={0}", chunkLogicalName);
					}
				}
			}
		}

	/**
	 * Task that sends one block's batch to one data node, passing the shared results array and
	 * this node's index to DFSUtil.sendRequestToDataNode.
	 */
	class RequestSender
	implements Runnable
	{
		private CountDownLatch latch;
		Object[] results;
		private String dataNode;
		private BlockInfo blockInfo;
		private int oprType;
		private String implClassName;
		private int index;
		private Object[] indexObj;
		private String serviceName;
		private String storeName;
		private int clientType;
		private int chunkOpTypeInt = -1;

		RequestSender(String storeName, String serviceName, CountDownLatch latch, Object[] results, String dataNode, BlockInfo blockInfo, int oprType, String implClassName, Object[] indexObj, int index, int clientType)
		{
			this.latch = latch;
			this.results = results;
			this.dataNode = dataNode;
			this.blockInfo = blockInfo;
			this.oprType = oprType;
			this.implClassName = implClassName;
			this.indexObj = indexObj;
			this.index = index;
			this.serviceName = serviceName;
			this.storeName = storeName;
			this.clientType = clientType;
		}

		@Override
		public void run()
		{
			Thread thread = Thread.currentThread();
			String oldThreadName = thread.getName();
			// The thread name carries the store name while the request runs and is reset
			// afterwards.
			thread.setName(RequestSender.class.getName() + "-" + storeName);
			try
			{
				// Socket timeout for the data-node call, taken from dfs-max-opr-time (default
				// 30000).
				int soTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("dfs-max-opr-time", "30000"));
				long start = System.currentTimeMillis();

				DFSUtil.sendRequestToDataNode(storeName, serviceName, results, dataNode, blockInfo, oprType, -1, implClassName, indexObj, index, soTimeOut, clientType);

				DataCollectionUtil.miDNIndexTimeStats(getGridName(), serviceName, (System.currentTimeMillis() - start));
			}
			finally
			{
				thread.setName(oldThreadName);
				// Counting down in finally means write's await returns even when the send throws.
				latch.countDown();
			}
		}
	}

		public FSClient getSearchDFSClient(String serviceName, String storeName, String dfsServiceName) throws Exception
		{
			return DFSUtil.getSearchDFSClient(getClientID(), serviceName, storeName, dfsServiceName, false);
		}

		/**
		 * Number of missing replicas that write tolerates below the replication factor; the
		 * default is 1, and a non-numeric value throws NumberFormatException.
		 */
		public int getReplicationTolerance()
		{
			String tol = SearchGridUtil.getConfValue("replication-tolerance-main", "1");
			return Integer.parseInt(tol);
		}

		/**
		 * Enables the batching path in processChanges; false when unset.
		 */
		protected boolean isUpdateNewModel()
		{
			return Boolean.parseBoolean(SearchGridUtil.getConfValue("multi-chunk-update-new-model", "false"));
		}
		/**
		 * Lets processChanges use the one-latest-chunk first round once the latest block is older
		 * than latestChunkPeriod.
		 */
		protected boolean isUpdateLatestChunkNewModel()
		{
			return Boolean.parseBoolean(SearchGridUtil.getConfValue("multi-chunk-update-new-model-latestchunk", "false"));
		}
		/**
		 * Enables the sliced retries of processPendingChangesViaCustomUpdateFlow before the final
		 * round.
		 */
		protected boolean isCustomUpdateFlow()
		{
			return Boolean.parseBoolean(SearchGridUtil.getConfValue("do-update-via-custom-flow", "false"));
		}

	/**
	 * Returns the first location that does not appear anywhere in the raw blacklisted-dfs-ip
	 * config string, and throws if every location does.
	 */
	public static String getSourceIp(String[] locations) throws Exception
	{
		for (String dnInfo : locations)
		{
			if (!SearchGridUtil.getConfValue("blacklisted-dfs-ip", "").contains(dnInfo))
			{
				return dnInfo;
			}
			else
			{
				LOGGER.log(Level.SEVERE, "Ip {0} is blacklisted. So checking for next location", new Object[] {dnInfo});
			}
		}
		throw new Exception("All the ips are marked as blacklisted ips " + Arrays.toString(locations));
	}

	/**
	 * Uses -1 as the op type, so compression is applied whenever it is enabled for the service.
	 */
	public static Object[] getIndexBatchDataObj(String serviceName, String indexObj) throws Exception
	{
		return getIndexBatchDataObj(serviceName, indexObj, -1);
	}
	/**
	 * Returns a one-element array holding either the compressed batch or the plain string.
	 * Compression is used only when chunkOpTypeInt is -1 and the per-service compress flag, which
	 * defaults to true, is on.
	 */
	public static Object[] getIndexBatchDataObj(String serviceName, String indexObj, int chunkOpTypeInt) throws Exception
	{
		boolean isCompressNeeded = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isCompressEnabled+"-"+serviceName, "true"));
		Object[] objectBatch =new Object[1];
		if (chunkOpTypeInt == -1 && isCompressNeeded)
		{
			CompressorClient compressorClient = ZSComponent.getCompressorClient();
			objectBatch[0] = compressorClient.compress(indexObj);
		}
		else
		{
			objectBatch[0] = indexObj;
		}
		return objectBatch;
	}

	/**
	 * Reverses getIndexBatchDataObj under the same conditions: it decompresses element 0 as a byte
	 * array, otherwise it returns element 0 as a string.
	 */
	public static String getIndexBatchDataStr(String serviceName, Object[] indexObj, int chunkOpTypeInt) throws Exception
	{
		boolean isCompressNeeded = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isCompressEnabled+"-"+serviceName, "true"));
		if (chunkOpTypeInt == -1 && isCompressNeeded)
		{
			CompressorClient compressorClient = ZSComponent.getCompressorClient();
			// Expects element 0 to be the byte array that compression produced; any other type
			// fails the cast.
			return compressorClient.deCompressAuto((byte[]) indexObj[0]);
		}
		return (indexObj[0]).toString();
	}
}
