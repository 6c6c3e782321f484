/*
 * Gathers Lucene index statistics for one store of a service by sending one request per block to a
 * data node on a shared thread pool, then folding the per-block replies into store-wide and
 * per-shard totals. The main path runs indexStats, then DFSUtil.getChunkList, then getIndexStats,
 * which builds one IndexStatsParallel task per block. submitJobs then separates empty blocks from
 * real stats, and computeJSON adds up docs, sizes and large blocks and sets the optimise, split
 * and merge flags. getModuleWiseDocs follows the same fan-out to count docs per module. Most other
 * public methods send a single request for one named block. The entry points set storeName,
 * serviceName and useMaxDocsReplication on the instance, and the inner tasks and merge analysis
 * read them later.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DefaultFieldConfigPluginImpl;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexStats {

	private static final Logger LOGGER = Logger.getLogger(IndexStats.class.getName());
	/**
	 * The pool is static, so tasks from every IndexStats instance share it.
	 */
	private static ZSThreadPool executor = ExecutorsManager.subscribe("IndexStats");
	int clientType;
	/**
	 * Set by the private indexStats overload and by getModuleWiseDocs. Read by the inner tasks and
	 * by getShardVsMergeAbleBlocksMap, so it stays null if only the public getIndexStats overloads
	 * are called on a fresh instance.
	 */
	private String storeName;
	private String serviceName;
	private String luceneVersion;
	/**
	 * The two-argument indexStats sets this from config, and getModuleWiseDocs sets it from its
	 * argument. The two-argument getIndexStats reads it, and it is false until one of those
	 * setters runs.
	 */
	private boolean useMaxDocsReplication;
	private static final String BLOCK_PATH = "PATH";
	private static final String SHARDS_INFO = "SHARDS_INFO";
	private static final String BLOCK_CREATED_TIME = "BLOCK_CREATED_TIME";
	private static final String SHARD = "SHARD";
	/**
	 * Key that holds a block's file name in empty-block entries; submitJobs also uses its value as
	 * the key in the empty-block map.
	 */
	private static final String FILE_NAME = "fn";
	private static final String BLOCKS = "BLOCKS";
	private static final String BLOCK_ID = "Block ID";
	private static final String IS_OPTIMISE_CANDIDATE = "IS_OPTIMISE_CANDIDATE";
	private static final String IS_MERGE_CANDIDATE = "IS_MERGE_CANDIDATE";
	private static final String COMMON = "common";
	private static final String ACCOUNT = "account";
	private static final String MERGEABLE_BLOCKS = "MERGEABLE_BLOCKS";
	/**
	 * The three thresholds below are fallback values, parsed in isOptimiseCandidate when the
	 * config has no entry.
	 */
	private static final String DELETED_DOCS_THRESHOLD = "1000000";
	private static final String DOCS_COUNT_THRESHOLD = "100000";
	private static final String DELETED_DOC_PERCENTAGE_THRESHOLD = "15";
	private static final String IS_SPLIT_ELIGIBLE = "IS_SPLIT_ELIGIBLE";

	/**
	 * Each timed step appends a line of the form "label = ms", and computeJSON logs the whole
	 * buffer.
	 */
	private StringBuilder timeStampString = new StringBuilder();
	
	public IndexStats(int clientType) {
		this.clientType = clientType;
	}
	
	/**
	 * Reads the replication flag from config (default false) and stores it on the instance, so a
	 * later two-argument getIndexStats uses the same choice.
	 */
	public JSONObject indexStats(String serviceName, String storeName) throws Exception {
		this.useMaxDocsReplication = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.useMaxDocsReplicationForIndexStats,String.valueOf(false)));
		return indexStats(serviceName, storeName, this.useMaxDocsReplication);
	}

	/**
	 * Returns null when no block produced non-empty stats, including a store with no blocks at
	 * all. A non-null dataNodeIp is forwarded to every task and overrides the node each one would
	 * pick.
	 */
	private JSONObject indexStats(String serviceName, String storeName, String dataNodeIp, boolean useMaxDocsReplication) throws Exception {
		this.storeName = storeName;
		this.serviceName = serviceName;
		try{
			long start = System.currentTimeMillis();
			// The same list goes to computeJSON for the merge analysis, so the block set stays
			// consistent and is not fetched again.
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);	
			timeStampString.append("getChunkList method").append(" = ").append(System.currentTimeMillis()-start).append("\n");
			LOGGER.log(Level.INFO, "Time taken to get chunklist for Service : {0}, StoreName : {1}, client type : {2}, Time(ms) : {3}", new Object[]{serviceName, storeName, this.clientType, System.currentTimeMillis()-start});
			
			start = System.currentTimeMillis();
			JSONObject resultJson = getIndexStats(serviceName, storeName, fileInfoList, dataNodeIp, useMaxDocsReplication);
			timeStampString.append("getIndexStats method").append(" = ").append(System.currentTimeMillis()-start).append("\n");
			
			JSONArray indexStatsArray = resultJson.optJSONArray("INDEX_STATS");
			
			if(indexStatsArray == null || indexStatsArray.isEmpty()) {
				return null;	
			}
			
			JSONObject emptyBlockIDs = resultJson.optJSONObject("EMPTY_BLOCK_IDS");
			int numOfBlocks = resultJson.optInt("NO_OF_BLOCKS");
			return computeJSON(indexStatsArray, numOfBlocks, emptyBlockIDs, fileInfoList);
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while index stats collection ", ex);
			throw ex;
		}
	}
	
	/**
	 * Unlike the two-argument form, this does not store the flag on the instance. The null node
	 * lets each task choose its replica.
	 */
	public JSONObject indexStats(String serviceName, String storeName, boolean useMaxDocsReplication) throws Exception {
		return indexStats(serviceName, storeName, null, useMaxDocsReplication);
	}
	/**
	 * This method is used to collect index stats's from search app migration per block by meta info
	 * @param serviceName
	 * @param storeName
	 * @return
	 * @throws Exception
	 */
	public JSONObject getIndexStats(String serviceName, String storeName) throws Exception {		
		long start = System.currentTimeMillis();
		List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
		LOGGER.log(Level.INFO, "Time taken to get chunklist for Service : {0}, StoreName : {1}, client type : {2}, Time(ms) : {3}", new Object[]{serviceName, storeName, this.clientType, System.currentTimeMillis()-start});
		// Uses the instance flag, which is false unless an earlier call set it.
		return getIndexStats(serviceName, storeName, fileInfoList, null, this.useMaxDocsReplication);
	}

	/**
	 * Every block's task shares one handler class name. INDEX_STATS holds the non-empty replies in
	 * block-list order, NO_OF_BLOCKS counts every block, and EMPTY_BLOCK_IDS maps file names to
	 * empty-block summaries. For example, 5 blocks with 2 empty gives an INDEX_STATS of length 3
	 * and NO_OF_BLOCKS of 5.
	 */
	public JSONObject getIndexStats(String serviceName, String storeName, List<BlockInfo> fileInfoList, String dataNodeIp, boolean useMaxDocsReplication) throws Exception {
		try{
			List<Callable<JSONObject>> callableList = new ArrayList();		
			JSONObject emptyBlocksDetails = new JSONObject();
			
			// Counted before submission, so it includes empty blocks and any block whose task
			// returned null.
			int numOfBlocks = fileInfoList.size();
			String className = SearchGridUtil.getIndexStatsHandlerClassName(getClientType(), serviceName, storeName);
			
			for (BlockInfo f : fileInfoList) {
				Callable<JSONObject> call = new IndexStatsParallel(dataNodeIp, f, className, useMaxDocsReplication);
				callableList.add(call);
			}

			long start = System.currentTimeMillis();
			// If any task throws, future.get in submitJobs rethrows and the whole call fails. No
			// partial result is returned.
			JSONArray indexStatsArray = submitJobs(callableList, emptyBlocksDetails);
			LOGGER.log(Level.INFO, "Time taken to fetch dfs stats, Service : {0}, StoreName : {1}, Time(ms) : {2}", new Object[]{serviceName, storeName, System.currentTimeMillis()-start});
			
			timeStampString.append("getIndexStats > submitJobs method").append(" = ").append(System.currentTimeMillis()-start).append("\n");
			JSONObject resultJson = new JSONObject();
			resultJson.put("INDEX_STATS", indexStatsArray);
			resultJson.put("NO_OF_BLOCKS", numOfBlocks);
			resultJson.put("EMPTY_BLOCK_IDS", emptyBlocksDetails);
			
			return resultJson;
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while index stats collection ", ex);
			throw ex;
		}
	}

	/**
	 * This method is used to collect modulewise Docs index stats from search app migration per block by meta info
	 * @param serviceName
	 * @param storeName
	 * @return
	 * @throws Exception
	 */
	public JSONObject getModuleWiseDocs(String serviceName, String storeName, boolean useMaxDocsReplication) throws Exception {
		// Stored before the tasks are built, because ModuleWiseDocsParallel reads serviceName and
		// storeName to pick its remote method.
		this.storeName = storeName;
		this.serviceName = serviceName;
		this.useMaxDocsReplication = useMaxDocsReplication;
		try{
			List<Callable<JSONObject>> callableList = new ArrayList();
		
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);			
			String className = SearchGridUtil.getIndexStatsHandlerClassName(getClientType(), serviceName, storeName);
			
			for (BlockInfo f : fileInfoList) {
				Callable<JSONObject> call = new ModuleWiseDocsParallel(f, className, useMaxDocsReplication);
				callableList.add(call);
			}
			
			// Passing null makes submitJobs drop empty-block results instead of recording them.
			JSONArray blockWiseModules = submitJobs(callableList, null);
			JSONObject categorisedModuleWiseDocs = groupModules(blockWiseModules);			
			JSONObject resultJson = new JSONObject();
			resultJson.put("Module Wise Docs", categorisedModuleWiseDocs);
			
			return resultJson;
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while Module Wise Docs stats collection ", ex);
			throw ex;
		}
	}
	
	/**
	 * Adds each block's module counts twice: once under its shard (first path segment, or
	 * "common") and once under its block ID (last path segment). Example: blocks "s1/b7" with
	 * module 3 at 10 docs and "s1/b8" with module 3 at 5 docs give shard s1 module 3 = 15, b7 = 10
	 * and b8 = 5.
	 */
	private JSONObject groupModules(JSONArray blockWiseModules) {
		JSONObject shardWiseModules = new JSONObject();
		JSONObject blockIdWiseModules = new JSONObject();
		
		for (int i = 0; i < blockWiseModules.length(); i++) {
			JSONObject block = blockWiseModules.optJSONObject(i);
			String path = block.optString(BLOCK_PATH);
			String blockID = extractBlockID(path);
			
			String shardName = extractShardName(path);
			JSONArray moduleWiseDocsArray = block.optJSONArray("Module Wise Docs Count");
			
			processModuleWiseDocs(shardWiseModules, shardName, moduleWiseDocsArray);
			processModuleWiseDocs(blockIdWiseModules, blockID, moduleWiseDocsArray);
		}
		
		JSONObject result = new JSONObject();
		result.put("shardWiseModulesInfo", shardWiseModules);
		result.put("blockWiseModulesInfo", blockIdWiseModules);
		return result;
	}
	
	/**
	 * The key's array is created on first sight, so a key can appear with an empty list when all
	 * of its module entries are empty objects.
	 */
	private void processModuleWiseDocs(JSONObject modulesContainer, String key, JSONArray moduleWiseDocsArray) {
		JSONArray modulesOfKey = modulesContainer.optJSONArray(key);
		
		if (modulesOfKey == null) {
			modulesOfKey = new JSONArray();
			modulesContainer.put(key, modulesOfKey);
		}
		
		for (int j = 0; j < moduleWiseDocsArray.length(); j++) {
			JSONObject moduleWiseDoc = moduleWiseDocsArray.optJSONObject(j);
			if(!moduleWiseDoc.isEmpty()) {
				addOrUpdateModulesInfo(modulesOfKey, moduleWiseDoc);
			}
		}
	}
	
	/**
	 * Reads "Module ID" from the reply but stores and matches on "module_id", so each id appears
	 * once per key and its doc counts add up. A missing id counts as "-1" and a missing count as
	 * 0. The linear scan grows with the number of modules per key.
	 */
	private void addOrUpdateModulesInfo(JSONArray modulesOfKey, JSONObject moduleWiseDoc) {
		String moduleId = moduleWiseDoc.optString("Module ID", "-1");
		int docsCount = moduleWiseDoc.optInt("No of Docs", 0);
		
		for (int i = 0; i < modulesOfKey.length(); i++) {
			JSONObject existingModule = modulesOfKey.optJSONObject(i);
			if (existingModule.optString("module_id").equals(moduleId)) {
				existingModule.put("No of Docs", existingModule.optInt("No of Docs") + docsCount);
				return;
			}
		}
		
		JSONObject newModule = new JSONObject();
		newModule.put("module_id", moduleId);
		newModule.put("No of Docs", docsCount);
		modulesOfKey.put(newModule);
	}

	/**
	 * Returns an empty array without touching the executor when there are no tasks. invokeAll
	 * blocks until every task ends, and results are read in submission order, so the output keeps
	 * the block-list order. Null results are skipped. When the map is given, a repeated file name
	 * overwrites the earlier entry.
	 */
	private JSONArray submitJobs(List callableList, JSONObject emptyBlocksDetails) throws Exception {
		JSONArray indexStatsArray = new JSONArray();
		if(!callableList.isEmpty()) {
			List<Future> allresultlist = executor.invokeAll(callableList);
			
			for(int k = 0; k < allresultlist.size(); k++) {
				Future future = allresultlist.get(k);
				// A failed task surfaces here as an ExecutionException, which stops the loop and
				// leaves the remaining futures unread.
				JSONObject resultObj = (JSONObject) future.get();
				
				if(resultObj != null) {
					if(resultObj.optBoolean("IS_EMPTY_BLOCK", false)) {
						if(emptyBlocksDetails != null) {
							emptyBlocksDetails.put(resultObj.optString(FILE_NAME), resultObj);
						}
					}
					else {
						indexStatsArray.put(resultObj);
					}
				}
			}
		}
		return indexStatsArray;
	}
	
	/**
	 * Asks each block's first listed location in turn and stops at the first non-null reply. It
	 * returns an empty object when the store has no blocks, and null when every block answered
	 * null, because the variable is overwritten on each pass.
	 */
	public JSONObject perDocIndexStats(String serviceName, String storeName, String ld_id) throws Exception {
		JSONObject indexStats= new JSONObject();
		try {
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
			
			// The remote method is identified by its name and parameter types through
			// getMethodKey, and the payload is a HashMap holding the request arguments.
			Class[] parameterTypes = { HashMap.class };
			HashMap indexStatsObject = new HashMap();
			indexStatsObject.put("ld_id", ld_id);
			int methodKey = SearchGridUtil.getMethodKey("perDocIndexStats", parameterTypes);
			String className = SearchGridUtil.getIndexStatsHandlerClassName(getClientType(), serviceName, storeName);
			
			for (BlockInfo fileInfo : fileInfoList) {
				String[] locations = fileInfo.getLocations();
				indexStats = DFSUtil.requestSender(locations[0], fileInfo, 1, className, methodKey, indexStatsObject, getClientType());
				if(indexStats != null) {
					break;
				}
			}
			return indexStats;
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while collecting index stats per doc ", ex);
			throw ex;
		}
	}
	
	/**
	 * Sends the request only to blocks whose file name equals blockID. It returns an empty object
	 * when none match, and the loop does not stop, so if several blocks match, the last reply is
	 * kept.
	 */
	public JSONObject fieldStats(String serviceName, String storeName, String field, String blockID) throws Exception {
		JSONObject fieldStats= new JSONObject();
		try {
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
			Class[] parameterTypes = { HashMap.class };
			HashMap<String, String> indexStatsObject = new HashMap();
			indexStatsObject.put("field", field);
			int methodKey = SearchGridUtil.getMethodKey("fieldStats", parameterTypes);
			String className = SearchGridUtil.getIndexStatsHandlerClassName(getClientType(), serviceName, storeName);
			
			for (BlockInfo fileInfo : fileInfoList) {
			String[] locations = fileInfo.getLocations();
				if(fileInfo.getFileName().equals(blockID)) {
					fieldStats = DFSUtil.requestSender(locations[0], fileInfo, 1, className, methodKey, indexStatsObject, getClientType());
				}
			}
			return fieldStats;
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while collecting index field stats ", ex);
			throw ex;
		}
	}
	
	/**
	 * A Redis marker per service, store and block lets only one field-stats collection run at a
	 * time. When the marker already exists, only a message is returned. On success the marker is
	 * cleared right after the matching block is processed, and on any exception it is cleared
	 * before rethrowing.
	 */
	public JSONObject allFieldStats(String serviceName, String storeName, String blockID) throws Exception {
		try {
			JSONObject fieldStats= new JSONObject();
			// Besides checking, this call sets the marker when it is absent, so this method
			// becomes responsible for clearing it.
			if ( !checkIfStatsCollectionAlreadyStarted(serviceName,storeName,blockID) ) {
				List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
				Class[] parameterTypes = { HashMap.class };
				HashMap indexStatsObject = new HashMap();
				int methodKey = SearchGridUtil.getMethodKey("allFieldStats", parameterTypes);
				String className = SearchGridUtil.getIndexStatsHandlerClassName(getClientType(), serviceName, storeName);
				
				for (BlockInfo fileInfo : fileInfoList) {
					String[] locations = fileInfo.getLocations();
					if(fileInfo.getFileName().equals(blockID)) {
						fieldStats = DFSUtil.requestSender(locations[0], fileInfo, 1, className, methodKey, indexStatsObject, getClientType());
						// A missing FieldTermDetails array makes removeDuplicateObjects return
						// null, and putting null into an org.json object removes the key.
						JSONArray fieldTermDetails = fieldStats.optJSONArray("FieldTermDetails");
						JSONArray uniqueFieldTermDetails = removeDuplicateObjects(fieldTermDetails);
						fieldStats.put("FieldTermDetails",uniqueFieldTermDetails);
						clearIndexStatsKey(serviceName, storeName, blockID);
						break;
					}
				}
			}
			else {
				fieldStats.put("message","Index Stats collection already running for the StoreName "+storeName+" and Service "+serviceName+" and Block "+blockID+" !!!");
			}
			return fieldStats;
		}
		catch(Exception ex){
			clearIndexStatsKey(serviceName, storeName, blockID);
			LOGGER.log(Level.SEVERE, "Exception while collecting all field index stats ", ex);
			throw ex;
		}
	}	
	
	/**
	 * Keeps the first object for each FieldName in the original order. Example: [a#1, b, a#2]
	 * becomes [a#1, b]. Any exception, such as a null source, a non-object item or a missing
	 * FieldName, makes it return null.
	 */
	private JSONArray removeDuplicateObjects(JSONArray source) {

		try {
			JSONArray uniqueArray = new JSONArray();
			Set<String> uniqueFieldNames = new HashSet<>();
			source.forEach(item -> {
				JSONObject obj = (JSONObject) item;
				String fieldName = obj.getString("FieldName");
				if (uniqueFieldNames.add(fieldName)) {
					uniqueArray.put(obj);
				}
			});
			return uniqueArray;
		}
		catch(Exception e) {

			return null;
		}
	}
	/**
	 * Queries the first block whose file name equals blockID and copies a fixed set of keys into a
	 * new object. optString turns missing values into empty strings, and the reply's "time" is
	 * renamed to "Time". Returns an empty object when no block matches.
	 */
	public JSONObject getBlockMetaInfo(String serviceName, String storeName, String blockID, String dataNodeIp) throws Exception {
		try {
			JSONObject indexInfo= new JSONObject();
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
			Class[] parameterTypes = { HashMap.class };
			HashMap indexMetricsObj = new HashMap();
			int methodKey = SearchGridUtil.getMethodKey("getBlockMetaInfo", parameterTypes);
			String className = SearchGridUtil.getIndexStatsHandlerClassName(getClientType(), serviceName, storeName);
				
			for (BlockInfo fileInfo : fileInfoList) {
				String[] locations = fileInfo.getLocations();
				if(fileInfo.getFileName().equals(blockID)) {
					String node;
					// dataNodeIp is used only when it is non-null and listed among this block's
					// locations. Otherwise the request goes to the first location.
					boolean verifiedDataNode = Arrays.asList(locations).contains(dataNodeIp);
					
					if (dataNodeIp != null && verifiedDataNode) {
						node = dataNodeIp;
					}
					else {  
						node = locations[0];
					}
					JSONObject indexMetricsInfo = new JSONObject();
					indexMetricsInfo = DFSUtil.requestSender(node, fileInfo, 1, className, methodKey, indexMetricsObj, getClientType());
					indexInfo.put("Block ID",indexMetricsInfo.optString("Block ID"));
					indexInfo.put("No of Segments",indexMetricsInfo.optString("No of Segments"));
					indexInfo.put("No of Fields",indexMetricsInfo.optString("No of Fields"));
					indexInfo.put("No of Index Files",indexMetricsInfo.optString("No of Index Files"));
					indexInfo.put("No of Commits",indexMetricsInfo.optString("No of Commits"));
					indexInfo.put("Time",indexMetricsInfo.optString("time"));
					indexInfo.put("Segment Detail", indexMetricsInfo.optJSONArray("Segment Detail"));
					indexInfo.put("No of Docs",indexMetricsInfo.optString("No of Docs"));
					break;
				}
			}
			return indexInfo;
			}
			catch(Exception ex){
				LOGGER.log(Level.SEVERE, "Exception while collecting IndexInfo stats for ", ex);
				throw ex;
			}
		}
	
	/**
	 * Asks the matching block's first location for its field list and returns it without repeated
	 * entries, together with the block ID and time. Returns an empty object when no block matches.
	 */
	public JSONObject getBlockFields(String serviceName, String storeName, String blockID) throws Exception {
		try {
			JSONObject finalRespone= new JSONObject();
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
			Class[] parameterTypes = { HashMap.class };
			HashMap indexFieldObj = new HashMap();
			int methodKey = SearchGridUtil.getMethodKey("getBlockFields", parameterTypes);
			String className = SearchGridUtil.getIndexStatsHandlerClassName(getClientType(), serviceName, storeName);
				
			for (BlockInfo fileInfo : fileInfoList) {
				String[] locations = fileInfo.getLocations();
				if(fileInfo.getFileName().equals(blockID)) {		
					JSONObject blockFieldsObj = DFSUtil.requestSender(locations[0], fileInfo, 1, className, methodKey, indexFieldObj, getClientType());
					finalRespone.put("FIELDS_LIST",removeDuplicatesFromArray(blockFieldsObj.optJSONArray("FIELDS_LIST")));
					finalRespone.put("Block ID",blockFieldsObj.optString("Block ID"));
					finalRespone.put("Time",blockFieldsObj.optString("time"));
					break;
				}
			}
			return finalRespone;
			}
			catch(Exception ex){
				LOGGER.log(Level.SEVERE, "Exception while collecting IndexInfo stats for ", ex);
				throw ex;
			}
		}

	/**
	 * Keeps the first occurrence of each element, compared by toString, so the number 1 and the
	 * string "1" count as duplicates. A null or empty input is returned unchanged.
	 */
	private JSONArray removeDuplicatesFromArray(JSONArray sourceArray) {
	    if (sourceArray == null || sourceArray.length() == 0) {
	        return sourceArray;
	    }

	    Set<String> uniqueElements = new HashSet<>();
	    JSONArray result = new JSONArray();

	    sourceArray.forEach(element -> {
	        if (uniqueElements.add(element.toString())) {
	            result.put(element);
	        }
	    });

	    return result;}

	/**
	 * Behaves like fieldStats: an empty object when nothing matches, and the last matching block's
	 * reply when several match.
	 */
	public JSONObject indexFileStats(String serviceName, String storeName, String blockID) throws Exception {
		JSONObject indexFileStats= new JSONObject();
		try {
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
			Class[] parameterTypes = { HashMap.class };
			HashMap indexStatsObject = new HashMap();
			int methodKey = SearchGridUtil.getMethodKey("indexFileStats", parameterTypes);
			String className = SearchGridUtil.getIndexStatsHandlerClassName(getClientType(), serviceName, storeName);
			
			for (BlockInfo fileInfo : fileInfoList) {
				String[] locations = fileInfo.getLocations();
				if(fileInfo.getFileName().equals(blockID)) {
					indexFileStats = DFSUtil.requestSender(locations[0], fileInfo, 1, className, methodKey, indexStatsObject,getClientType());
				}
			}
			return indexFileStats;
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while collecting index file stats ", ex);
			throw ex;
		}
	}
	
	/**
	 * Folds the per-block replies into one result. It sums docs, deleted docs and bytes, counts
	 * blocks at or above the size threshold, builds per-shard entries, and carries the optimise
	 * and split flags forward. The average per-doc size is total bytes over live plus deleted
	 * docs: for example, 2000 bytes over 900 docs and 100 deleted gives 2.0.
	 */
	private JSONObject computeJSON(JSONArray indexStatsArray, int numOfBlocks, JSONObject emptyBlockIDs, List<BlockInfo> fileInfoList) throws Exception {
		long computingTime = System.currentTimeMillis();
		JSONObject finalIndexStats = new JSONObject();
		JSONArray blockDetailsArray = new JSONArray();
		JSONObject shardInfo = new JSONObject();
		
		long start = System.currentTimeMillis();
		// Queries DFS for each block's actual size before the loop starts. With a null list, as on
		// the summary path, this returns null, so updateShardDetails adds nothing and SHARDS_INFO
		// stays empty.
		HashMap<String, ArrayList<String>> shardVsMergeAbleBlocksMap = getShardVsMergeAbleBlocksMap(fileInfoList);                     
		timeStampString.append("computeJSON > getShardVsMergeAbleBlocksMap method").append(" = ").append(System.currentTimeMillis()-start).append("\n");

		// The threshold is in GB and is multiplied using long literals: the default 30 becomes
		// 32,212,254,720 bytes, which would overflow an int.
		int blockSizeThreshold = Integer.parseInt(SearchGridUtil.getConfValue("indexstats-oversized-block-threshold","30"));       
		int noOfLargeBlocks = 0;

		start = System.currentTimeMillis();
		for(int i = 0; i < indexStatsArray.length(); i++) {
			JSONObject blockObject = indexStatsArray.optJSONObject(i); 
			// Doc counts are added as long here, while deleted docs are added as int.
			mergeJSONLong(finalIndexStats, blockObject, "No of Docs");
			mergeJSONInt(finalIndexStats, blockObject, "No of Deleted Docs");

			// A missing Block_Details gives an empty object, so that block adds 0 bytes and is
			// never counted as large.
			JSONObject blockDetailsOb = blockObject.optJSONObject("Block_Details", new JSONObject());
			mergeJSONLong(finalIndexStats, blockDetailsOb, "Block Size");
			if (blockDetailsOb.optLong("Block Size", 0L) >= (blockSizeThreshold * 1024L * 1024L * 1024L)) {
				noOfLargeBlocks++;
			}

			updateShardDetails(shardInfo, blockObject.optString("PATH"), blockObject, shardVsMergeAbleBlocksMap);
			JSONObject blockDetails = processBlockDetails(blockObject);
			blockDetailsArray.put(blockDetails);
			// Both flags only move from false to true: after one block sets a flag, later blocks
			// cannot reset it.
			setOptimiseCandidate(finalIndexStats, blockObject);
			setSplitCandidate(finalIndexStats, blockObject);
			// Overwritten on every pass, so the reported version comes from the last block in the
			// array, or "4.10.4" if that block omits it.
			this.luceneVersion = blockObject.optString("LUCENE_VERSION", "4.10.4");
		}
		timeStampString.append("computeJSON > for loop").append(" = ").append(System.currentTimeMillis()-start).append("\n");
		// Deleted docs are included, so the average covers all stored docs, not only live ones.
		long totalNoOfDocs = finalIndexStats.optLong("No of Docs", 0L) + finalIndexStats.optInt("No of Deleted Docs", 0);
		double totalSize = finalIndexStats.optLong("Block Size", 0L);
		float avgPerDocSize = getAvgPerDocSize(totalSize, totalNoOfDocs);
		finalIndexStats.put("avg_per_doc_size", avgPerDocSize);
		finalIndexStats.put("No of Blocks", numOfBlocks);
		finalIndexStats.put("Block_Details", blockDetailsArray);
		finalIndexStats.put("EMPTY_BLOCK_IDS", emptyBlockIDs);
		finalIndexStats.put("LARGE_BLOCKS", noOfLargeBlocks);
		finalIndexStats.put(SHARDS_INFO, shardInfo);
		// This computes the merge map again, which asks DFS for every block's size a second time.
		// A null list returns false.
		finalIndexStats.put(IS_MERGE_CANDIDATE, isMergeCandidate(fileInfoList));
		finalIndexStats.put("LUCENE_VERSION", this.luceneVersion);
		timeStampString.append("computeJSON > Overall method").append(" = ").append(System.currentTimeMillis()-computingTime).append("\n");
		LOGGER.log(Level.INFO, "IndexStats : Timestamps taken for StoreName: {0}, ServiceName: {1}, client type : {2} \n {3}", new Object[]{this.storeName, this.serviceName, this.clientType, timeStampString.toString()});
		return finalIndexStats;
	}

	/**
	 * Only evaluates a block while the running flag is still false.
	 */
	private void setOptimiseCandidate(JSONObject finalIndexStats, JSONObject blockObject) throws Exception {
		boolean isOptimiseCandidate = finalIndexStats.optBoolean(IS_OPTIMISE_CANDIDATE, false);
		if(!isOptimiseCandidate) {
			isOptimiseCandidate = isOptimiseCandidate(blockObject.optLong("No of Docs"), blockObject.optInt("No of Deleted Docs"));
			finalIndexStats.put(IS_OPTIMISE_CANDIDATE, isOptimiseCandidate);
		}
	}

	private void setSplitCandidate(JSONObject finalIndexStats, JSONObject blockObject) throws Exception {
		boolean isSplitCandidate = finalIndexStats.optBoolean(IS_SPLIT_ELIGIBLE, false);
		if(!isSplitCandidate) {
			isSplitCandidate = blockObject.optBoolean(IS_SPLIT_ELIGIBLE, false);
			finalIndexStats.put(IS_SPLIT_ELIGIBLE, isSplitCandidate);
		}
	}

	/**
	 * Returns false below the total-doc floor, and true when deleted docs exceed the absolute
	 * limit. Otherwise it uses the integer percentage of deleted docs. Example with the defaults:
	 * 200,000 docs and 50,000 deleted is 20% of 250,000, which is true. 60,000 docs and 45,000
	 * deleted is 42% and only 60,000 live docs, which is false.
	 */
	protected boolean isOptimiseCandidate(long docsCount, int delDocsCount) throws Exception {
		long delDocThreshold = Long.parseLong(SearchMigrationUtil.getConfValue("optimization-deleted-doc-count-threshold", DELETED_DOCS_THRESHOLD));
		long accDocsThreshold = Long.parseLong(SearchMigrationUtil.getConfValue("optimization-doc-count-threshold", DOCS_COUNT_THRESHOLD));
		int delDocThresholdPercentage = Integer.parseInt(SearchMigrationUtil.getConfValue("optimization-deleted-doc-percentage-threshold", DELETED_DOC_PERCENTAGE_THRESHOLD));
		long totalDocs = docsCount + delDocsCount;

		if (totalDocs < accDocsThreshold) {
			return false;
		}
		if (delDocsCount > delDocThreshold) {
			return true;
		}

		// Because && binds tighter than ||, this reads as pct >= 50 || (docs > threshold && pct >
		// percentage threshold). totalDocs is at least accDocsThreshold at this point.
		int delDocPercentage = (int) ((delDocsCount * 100L) / totalDocs);
		return (((delDocPercentage >= 50) || (docsCount > accDocsThreshold) && (delDocPercentage > delDocThresholdPercentage)));
	}

	/**
	 * "account" means the whole store: true when any shard has mergeable blocks.
	 */
	public boolean isMergeCandidate(List<BlockInfo> fileInfoList) throws Exception {
		return isMergeCandidate(fileInfoList, "account");
	}

	/**
	 * Returns false on a null list or path. "account" (case-insensitive) asks whether any shard
	 * has mergeable blocks, and any other path asks only about that shard key.
	 */
	public boolean isMergeCandidate(List<BlockInfo> fileInfoList, String path) throws Exception {
		if (fileInfoList == null || path == null) {
			return false;
		}

		Map<String, ArrayList<String>> finalMergeMap = getShardVsMergeAbleBlocksMap(fileInfoList);
		return "account".equalsIgnoreCase(path) ? !finalMergeMap.isEmpty() : finalMergeMap.containsKey(path);
	}

	/**
	 * Checks the prebuilt map only, so calling this per shard makes no DFS calls.
	 */
	private boolean isMergeCandidate(HashMap<String, ArrayList<String>> shardVsMergeableBlocksMap, String path) {
		return (shardVsMergeableBlocksMap.containsKey(path));
	}

	/**
	 * Returns null for a null list. Block sizes, keyed by block ID, come from DFS using the
	 * instance's storeName and serviceName, so those must be set first. MergeIndex's grouping is
	 * then reduced to shard names mapped to mergeable file names.
	 */
	private HashMap<String, ArrayList<String>> getShardVsMergeAbleBlocksMap(List<BlockInfo> fileInfoList) throws Exception {
		if(fileInfoList == null) return null;
		long start = System.currentTimeMillis();
		HashMap<String, Long> blockVsSizeInfo = new HashMap<>();
		for(BlockInfo fileInfo: fileInfoList) {
			long blockSize = DFSUtil.getActualBlockSize(this.storeName, this.serviceName, fileInfo, getClientType());
			blockVsSizeInfo.put(fileInfo.getBlockId(), blockSize);
		}
		timeStampString.append("getShardVsMergeAbleBlocksMap > DFSUtil - getActualBlockSize loop").append(" = ").append(System.currentTimeMillis()-start).append("\n");

		MergeIndex mergeIndex = new MergeIndex(this.clientType);
		return processMergeList(mergeIndex.getMergeList(null, fileInfoList, blockVsSizeInfo));
	}

	/**
	 * Only groups of two or more blocks count, since a single block has nothing to merge with.
	 * Keys come from each block's own path, not from the outer map key. Example: groups
	 * [[b1,b2],[b3]] in shard s1 give s1 -> [b1,b2].
	 */
	private HashMap<String, ArrayList<String>> processMergeList(HashMap<String, ArrayList<ArrayList<BlockInfo>>> pathVsMergeList) {
		long start  = System.currentTimeMillis();
		HashMap<String, ArrayList<String>> processedPathWiseMap = new HashMap<>();
		for(String currentPath : pathVsMergeList.keySet()) {
			ArrayList<ArrayList<BlockInfo>> rawMergeList = pathVsMergeList.get(currentPath);
			for(ArrayList<BlockInfo> subList: rawMergeList) { 
				if(subList.size() > 1) {
					for(BlockInfo fileInfo: subList) {
						String path = extractShardName(fileInfo.getPath());
						String fileName = fileInfo.getFileName();
						if(!processedPathWiseMap.containsKey(path)) {
							processedPathWiseMap.put(path, new ArrayList<>());
						}
						processedPathWiseMap.get(path).add(fileName);
					}
				}
			}
		}
		timeStampString.append("processMergeList").append(" = ").append(System.currentTimeMillis()-start).append("\n");
		return processedPathWiseMap;
	}
	
	/**
	 * Skips all shard bookkeeping when the merge map is null. Otherwise it keeps one entry per
	 * shard, adding up the docs, deleted docs and bytes of every block seen so far, and recomputes
	 * the average, the optimise flag and the large-block count from those running totals on each
	 * call.
	 */
	private void updateShardDetails(JSONObject shardDetails, String absolutePath, JSONObject blockOb, HashMap<String, ArrayList<String>> shardVsMergeableBlocksMap) throws Exception {
		// Read again for each block, so a config change during a run can shift the cutoff between
		// blocks.
		int blockSizeThreshold = Integer.parseInt(SearchGridUtil.getConfValue("indexstats-oversized-block-threshold","30"));  
		int noOfLargeBlocks = 0;

		if(shardVsMergeableBlocksMap == null) return;

		// A first path segment of "-" is filed under "common", the same as a path without a slash.
		String shardPath = extractShardName(absolutePath).equals("-") ? COMMON : extractShardName(absolutePath);
		JSONObject shardObj = shardDetails.optJSONObject(shardPath);

		if (shardObj == null) {
			shardObj = new JSONObject();
			shardDetails.put(shardPath, shardObj);
		}
		
		JSONArray blocksArray = shardObj.optJSONArray(BLOCKS);
		if (blocksArray == null) {
			blocksArray = new JSONArray();
			shardObj.put(BLOCKS, blocksArray);
		}
		
		// Requires Block_Details with a "Block ID"; if either is missing this throws and
		// computeJSON fails.
		String blockID = blockOb.optJSONObject("Block_Details").getString(BLOCK_ID);
		boolean blockExists = false;
		
		// Each block ID is listed only once per shard, even if the same block is reported again.
		for (int i = 0; i < blocksArray.length(); i++) {
			if (blocksArray.optString(i).equals(blockID)) {
				blockExists = true;
				break;
			}
		}
		
		if (!blockExists) {
			blocksArray.put(blockID);
		}
		
		boolean isSplitEligibleBlock = blockOb.optJSONObject("Block_Details").optBoolean(IS_SPLIT_ELIGIBLE, false);
		
		// Shard doc totals are kept as int, unlike the long store-wide doc total.
		mergeJSONInt(shardObj, blockOb, "No of Docs");
		mergeJSONInt(shardObj, blockOb, "No of Deleted Docs");
		mergeJSONLong(shardObj, blockOb.optJSONObject("Block_Details"), "Block Size");

		int noOfDocs = shardObj.optInt("No of Docs");
		int noOfDeletedDocs = shardObj.optInt("No of Deleted Docs");
		long totalDocs = noOfDocs + noOfDeletedDocs;
		double size = shardObj.optLong("Block Size");

		float avgPerDocSize = getAvgPerDocSize(size, totalDocs);
		JSONObject blockDetailsOb = blockOb.optJSONObject("Block_Details", new JSONObject());

		// keep the count of large blocks already recorded for this shard
		noOfLargeBlocks = shardObj.optInt("LARGE_BLOCKS", 0);
		if (blockDetailsOb.optLong("Block Size", 0L) >= (blockSizeThreshold * 1024L * 1024L * 1024L)) {
			noOfLargeBlocks++;
		}

		shardObj.put("avg_per_doc_size", avgPerDocSize);
		// Judged on the shard's running totals and rewritten each time, so unlike the store-wide
		// flag it can return to false as more blocks arrive.
		shardObj.put(IS_OPTIMISE_CANDIDATE, isOptimiseCandidate(noOfDocs, noOfDeletedDocs));
		shardObj.put("LARGE_BLOCKS", noOfLargeBlocks);
		shardObj.put(IS_MERGE_CANDIDATE, isMergeCandidate(shardVsMergeableBlocksMap, shardPath));
		ArrayList<String> mergeAbleBlocks = shardVsMergeableBlocksMap.getOrDefault(shardPath, null);
		shardObj.put(MERGEABLE_BLOCKS, mergeAbleBlocks);		
		// Sticky OR: the shard stays split-eligible once any of its blocks was flagged.
		shardObj.put(IS_SPLIT_ELIGIBLE, shardObj.optBoolean(IS_SPLIT_ELIGIBLE, false) || isSplitEligibleBlock);

	}

	/**
	 * Returns 0 when there are no docs, which avoids division by zero for empty shards or stores.
	 */
	private float getAvgPerDocSize(double size, long totalDocs) { 
		return totalDocs == 0 ? 0L : (float) (size/totalDocs);
	}

	/**
	 * A missing key counts as 0 on both sides, so the first merge simply copies the source value.
	 */
	private void mergeJSONInt(JSONObject target, JSONObject source, String key) {
		int sourceValue = source.optInt(key);
		target.put(key, (target.optInt(key, 0) + sourceValue));
	}

	private void mergeJSONLong(JSONObject target, JSONObject source, String key) {
		long sourceValue = source.optLong(key);
		target.put(key, (target.optLong(key, 0L) + sourceValue));
	}

	/**
	 * Changes the reply's Block_Details in place, the same object that computeJSON collects,
	 * adding the shard, a formatted creation time and the split flag. Deleted docs are read from
	 * "No of Del Docs" here.
	 */
	private JSONObject processBlockDetails(JSONObject block) {
		JSONObject blockDetails = block.optJSONObject("Block_Details");
		String shardPath = extractShardName(block.optString(BLOCK_PATH));
		String blockCreatedTime = SearchGridUtil.millisToDateString(block.optLong(BLOCK_CREATED_TIME), "yyyy-MM-dd HH:mm:ss");
		blockDetails.put(SHARD, shardPath);
		blockDetails.put(BLOCK_CREATED_TIME, blockCreatedTime);
		long size = blockDetails.optLong("Block Size", 0L);
		long noOfDocs = blockDetails.optLong("No of Docs", 0L);
		long noOfDeletedDocs = blockDetails.optLong("No of Del Docs", 0L);
		blockDetails.put(IS_SPLIT_ELIGIBLE, isSplitEligibleBlock(size, noOfDocs, noOfDeletedDocs));
		return blockDetails;
	}

	/**
	 * Estimates live bytes as the block size minus deleted docs times the average doc size.
	 * Example: 30 GB with 600 docs and 400 deleted gives about 18 GB live, which is below the
	 * default 20 GB, so false.
	 */
	private boolean isSplitEligibleBlock(long blockSize, long noOfDocs, long noOfDeletedDocs) {
		long totalDocs = noOfDocs + noOfDeletedDocs;
		float avgPerDocSize = getAvgPerDocSize(blockSize, totalDocs);
		long totalValidDocsSize = (long)((double) blockSize - (noOfDeletedDocs * avgPerDocSize));
		int splitDocThresholdInGB = Integer.parseInt(SearchGridUtil.getConfValue("index-stats-split-eligible-block-size-in-gb","20"));
		long splitDocThreshold = splitDocThresholdInGB * 1024L * 1024L * 1024L;
		return totalValidDocsSize >= splitDocThreshold;
	}
	
    /**
     * Returns the first segment when the path contains a separator, otherwise "common". Examples:
     * "s1/b7" gives "s1"; "b7" and "b7/" give "common", because split drops trailing empty parts;
     * "/s1/b7" gives an empty string.
     */
    private String extractShardName(String path) {
        String[] parts = path.split("/");
        if (parts.length > 1) {
            return parts[0];
        }
        return COMMON;
    }

    /**
     * Returns the last segment: "s1/b7" gives "b7". Only a path made of slashes splits to zero
     * parts, and then the path itself is returned.
     */
    private String extractBlockID(String path) {
        String[] parts = path.split("/");
        if (parts.length > 0) {
            return parts[parts.length - 1];
        }
        return path;
    }

	/**
	 * Expects service names mapped to arrays of store names. Stores are processed one after
	 * another, each fanning out its blocks in parallel. Stores that fail or have no stats are left
	 * out, so the result maps service to store to summary.
	 */
	public JSONObject getIndexSummaryForAccounts(JSONObject serviceWiseAccounts) {
		JSONObject enterpriseIndexStats = new JSONObject();
		if(serviceWiseAccounts.isEmpty()) {
			return enterpriseIndexStats;
		}
		long timestamp =  System.currentTimeMillis();
		Set<String> serviceKeys = serviceWiseAccounts.keySet();

		for(String service: serviceKeys) {
			JSONArray storeNames = serviceWiseAccounts.getJSONArray(service);
			for(int i = 0; i < storeNames.length(); i++) {
				String storename = storeNames.getString(i);
				JSONObject accountIndexStats = getIndexStatsSummaryOf(service, storename);
				if(accountIndexStats == null || accountIndexStats.isEmpty())
					continue;
				addToJSON(enterpriseIndexStats, accountIndexStats, service, storename);		
			}
		}
		LOGGER.log(Level.INFO, "Enterprise Dashboard Index stats :: Time taken to get the essential stats accounts is :: {0} ", new Object[]{System.currentTimeMillis() - timestamp});
		return enterpriseIndexStats;
	}

	private void addToJSON(JSONObject enterpriseIndexStats, JSONObject accountIndexStats, String service, String storename) {
		JSONObject storeNameWiseIndexStats = enterpriseIndexStats.optJSONObject(service);
		if(storeNameWiseIndexStats == null) {
			storeNameWiseIndexStats = new JSONObject();
			enterpriseIndexStats.put(service, storeNameWiseIndexStats);
		}
		storeNameWiseIndexStats.put(storename, accountIndexStats);
	}

	/**
	 * Always sends the request without a fixed node and without the max-docs replica. The null
	 * block list passed to computeJSON leaves SHARDS_INFO empty and IS_MERGE_CANDIDATE false.
	 * Returns an empty object when there are no stats, and null after any exception, which is
	 * logged without its stack trace.
	 */
	private JSONObject getIndexStatsSummaryOf(String serviceName, String storeName){
		JSONObject accountIndexStats = new JSONObject();
		try {
			List<BlockInfo> blockInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
			JSONObject blockWiseIndexStats = getIndexStats(serviceName, storeName, blockInfoList, null, false);
			JSONArray indexStatsArray = blockWiseIndexStats.optJSONArray("INDEX_STATS");
			if(indexStatsArray == null || indexStatsArray.isEmpty())
				return accountIndexStats;
			int numOfBlocks = blockWiseIndexStats.optInt("NO_OF_BLOCKS");
			accountIndexStats = computeJSON(indexStatsArray, numOfBlocks, null, null);
			return accountIndexStats;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception occurred while fetching essential index stats for storename: {0} servicename: {1} ", new Object[]{storeName, serviceName});
			return null;
		}
	}

	/* for parallel Execution */
	protected abstract class IndexStatsParallelTasks implements Callable<JSONObject> {
		protected final String dataNodeIp;
		protected final BlockInfo block;
		protected final String className;
		protected final boolean useMaxDocsReplication;

		IndexStatsParallelTasks(String dataNodeIp, BlockInfo block, String className, boolean useMaxDocsReplication) {
			this.dataNodeIp = dataNodeIp;
			this.block = block;
			this.className = className;
			this.useMaxDocsReplication = useMaxDocsReplication;
		}
		
		@Override
		public JSONObject call() throws Exception {
			try {
				Class[] parameterTypes = { HashMap.class };
				String[] locations = block.getLocations();
				int methodKey = SearchGridUtil.getMethodKey(getMethodName(), parameterTypes);
				String node;

				if (dataNodeIp != null) {
					node = dataNodeIp;
				}
				else if(this.useMaxDocsReplication){
					node = IndexMigrationUtil.getMaxDocsReplicationIp(serviceName, storeName, clientType, block);
				} else {
					node = locations[0];
				}

				JSONObject multiIndexStats= DFSUtil.requestSender(node, block, 1, className, methodKey, getMetaDetailsMap(), getClientType());
				boolean isEmptyBlock = multiIndexStats.optBoolean("IS_EMPTY_BLOCK", false);
				if(isEmptyBlock) {
					return getEmptyBlockJSON(block);
				}
				return processMultiIndexStats(multiIndexStats, node);
			} catch (FSException e) {
				LOGGER.log(Level.INFO, "Exception occurred while fetching index stats for chunk {0} is :: {1} ", new Object[]{block.getFileName(), e});
				throw e;
			}
		}

		/**
		 * submitJobs recognises this summary by its IS_EMPTY_BLOCK flag and files it under the
		 * "fn" file name.
		 */
		private JSONObject getEmptyBlockJSON(BlockInfo block) {
			JSONObject emptyBlockDetails = new JSONObject();
			emptyBlockDetails.put(FILE_NAME, block.getFileName());
			emptyBlockDetails.put(SHARD, extractShardName(block.getPath()));
			emptyBlockDetails.put(BLOCK_CREATED_TIME, SearchGridUtil.millisToDateString(block.getCreatedTime(), "yyyy-MM-dd HH:mm:ss"));
			emptyBlockDetails.put("IS_EMPTY_BLOCK", true);
			return emptyBlockDetails;
		}

		protected abstract String getMethodName() throws Exception;

		protected abstract HashMap<String, ArrayList> getMetaDetailsMap() throws Exception;

		protected abstract JSONObject processMultiIndexStats(JSONObject multiIndexStats, String node) throws Exception;
	}

	/**
	 * Runs the remote "indexStats" method with no payload and adds local block facts to the reply.
	 */
	class IndexStatsParallel extends IndexStatsParallelTasks {
		public IndexStatsParallel(String dataNodeIp, BlockInfo block, String className, boolean useMaxDocsReplication) {
			super(dataNodeIp, block, className, useMaxDocsReplication);
		}

		@Override
		protected String getMethodName() {
			return "indexStats";
		}

		@Override
		protected HashMap<String, ArrayList> getMetaDetailsMap(){
			return null;
		}

		@Override
		protected JSONObject processMultiIndexStats(JSONObject multiIndexStats, String node) {
			JSONObject blockWiseFieldDetails = multiIndexStats.optJSONObject("Block_Details");
			blockWiseFieldDetails.put("Block Size", block.getSize());
			blockWiseFieldDetails.put("INDEX STATS IP", node);
			blockWiseFieldDetails.put("Data Node", block.getLocations());

			int segmentCount = multiIndexStats.optInt("No of Segments", 0);
			blockWiseFieldDetails.put("No of Segments", segmentCount);

			JSONArray segmentSizes = blockWiseFieldDetails.optJSONArray("Segment Sizes");
			if(segmentSizes == null) {
				segmentSizes = new JSONArray();
			}
			blockWiseFieldDetails.put("Segment Sizes", segmentSizes);
			multiIndexStats.put(BLOCK_CREATED_TIME, block.getCreatedTime());
			multiIndexStats.put(BLOCK_PATH, block.getPath());
			return multiIndexStats;
		}
	}	
	
	/**
	 * Always passes a null node, so each task picks its node from the replication flag or the
	 * first location.
	 */
	class ModuleWiseDocsParallel extends IndexStatsParallelTasks {
		public ModuleWiseDocsParallel(BlockInfo block, String className, boolean useMaxDocsReplication) {
			super(null, block, className, useMaxDocsReplication);
		}

		@Override
		protected String getMethodName() throws Exception {
			boolean isLucene9 = LuceneMigrationUtil.isLucene9EnabledStoreName(getClientType(), serviceName, storeName);
			if(isLucene9) {
				boolean isGroupingSearch = Boolean.parseBoolean(SearchGridUtil.getConfValue("lucene9-index-stats-grouping-search-enabled", "false"));
				return isGroupingSearch ? "groupByUsingGroupingSearch" : "groupByUsingTotalHitCounter" ;
			}				
			boolean isGroupingSearch = Boolean.parseBoolean(SearchGridUtil.getConfValue("lucene4-index-stats-grouping-search-enabled", "true"));
			return isGroupingSearch ? "groupByUsingGroupingSearch" : "groupByUsingTotalHitCounter" ;
		}

		@Override
		protected HashMap getMetaDetailsMap() throws Exception {
			HashMap<String, Object> metaDetailsMap = new HashMap<>();
			switch (getMethodName()) {
			case "groupByUsingGroupingSearch":
				metaDetailsMap.put("KEY", "module_id");
				break;
			case "groupByUsingTotalHitCounter":
				metaDetailsMap.put("KEY", "module_id");
				metaDetailsMap.put("VALUE", new DefaultFieldConfigPluginImpl().getDefaultModuleIds(serviceName));
				break;
			default:
				LOGGER.info("Unknown search method in getMetaDetailsMap() method so proceeding with grouping search");
				metaDetailsMap.put("KEY", "module_id");
			}	
			return metaDetailsMap;
		}

		@Override
		protected JSONObject processMultiIndexStats(JSONObject multiIndexStats, String node) {
			JSONArray moduleWiseDocsCount =  multiIndexStats.optJSONArray("Module Wise Docs Count");
			multiIndexStats.put("Module Wise Docs Count", moduleWiseDocsCount);
			multiIndexStats.put(BLOCK_PATH, block.getPath());
			return multiIndexStats;
		}
	}	
	
	/**
	 * Every DFS and SearchGrid call, including those made inside the tasks, gets the client type
	 * through here, so a subclass that overrides it changes all of them.
	 */
	protected int getClientType() {
		return this.clientType;
	}

	/**
	 * The key joins service, store and block with underscores. The value is the current time in
	 * millis, and a 3600-second expiry lets a marker that was never cleared lapse after one hour.
	 */
	public void setIndexStatsKeyInRedis(String service, String storeName, String blockID) throws Exception {
		String key = service+"_"+storeName+"_"+blockID;
		FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.STOP_INDEX_STATS, key, ""+System.currentTimeMillis());
		FrameworkRedisUtil.setWithExpire(FrameworkRedisUtil.FrameWorkGroups.STOP_INDEX_STATS, key, 3600);
	}

	private boolean isIndexStatsKeyPresent(String service, String storeName, String blockID) throws Exception {
		String key = service+"_"+storeName+"_"+blockID;
		return FrameworkRedisUtil.isExists(FrameworkRedisUtil.FrameWorkGroups.STOP_INDEX_STATS,key);
	}

	/**
	 * Returns true when a collection already holds the marker. When none does, it sets the marker
	 * and returns false, and the caller must then clear it.
	 */
	private boolean checkIfStatsCollectionAlreadyStarted(String serviceName, String storeName, String blockID) throws Exception {
		boolean indexStatsRunning = isIndexStatsKeyPresent(serviceName,storeName, blockID);
		if ( !indexStatsRunning ) {
			setIndexStatsKeyInRedis(serviceName, storeName, blockID);
		}
		return indexStatsRunning;
	}

	private void clearIndexStatsKey(String service, String storeName, String blockID) {
		String key = service+"_"+storeName+"_"+blockID;
		FrameworkRedisUtil.deleteKey(FrameworkRedisUtil.FrameWorkGroups.STOP_INDEX_STATS,key);
	}
}
