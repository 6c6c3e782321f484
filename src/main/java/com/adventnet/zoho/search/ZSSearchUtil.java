/*
 * Routes search, cache-warm, cache-removal and summary requests to the datanodes that hold an
 * account's index chunks, then merges the answers from each chunk. A search first picks a client
 * type: 3 for accounts enabled for inverse index and 2 otherwise. That type can be swapped by the
 * search policy, or when the chunk lookup returns nothing. It then makes one remote call per
 * chunk, either one after another or on DFSUtil.threadPool with a CountDownLatch that the caller
 * awaits. Each chunk call connects to a replica chosen by the search policy and sends the
 * marshalled SearchQueryObject; on retryable error codes it drops that replica and recurses onto
 * the rest. The answer strings go to SearchResultProcessor.mergeResults, while
 * SearchDataStatistics, DataNodeCircuitBreaker and DataCollectionUtil record timings and failures,
 * and the static helpers build count or list queries and call the instance search.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.category.DFSCategoryObject;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.fs.object.SocketWrapper;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.thread.ZSRunnable;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.DataNodeCircuitBreaker;
import com.adventnet.zoho.search.util.DefaultFieldConfigPluginImpl;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SyncFieldConfigToRedisAndDFS;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZSSearchUtil {

	public static final int PARALLEL_SEARCH = 1;
	public static final int SEQUENTIAL_SEARCH = 2;
	public static final int LATESTCHUNK_SEARCH = 3;

	/**
	 * Shared by createSocket to pick a random replica after the preferred one fails; SecureRandom
	 * is thread-safe, so the pooled search threads can share this one instance.
	 */
	private static SecureRandom secureRandom = new SecureRandom();

	private static final Logger LOGGER = Logger
			.getLogger(ZSSearchUtil.class.getName());

	/**
	 * Swaps between the two client types: 2 maps to 3, and every other value, including 3, maps to
	 * 2. The result is used to repeat a chunk lookup on the other client type when the first
	 * lookup is empty, or when a DR search policy applies.
	 */
	public static int getInverseClientType(int clientType) {
		return clientType == 2 ? 3 : 2;
	}
	
	/**
	 * Returns 3 when InverseIndexMigrationUtil reports the account as enabled for inverse index
	 * and 2 otherwise; any exception from that check reaches the caller.
	 */
	public static int getClientType(String storeName,String serviceName) throws Exception{
		if(InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName,serviceName)){
			return 3;
		} else {
			return 2;
		}
	}

	/**
	 * Pool task that sends one removeFromSharedCache request for a single chunk. It is a
	 * non-static inner class so it can call the instance sendRequestToDataNode, and a failure is
	 * only logged, so the other chunks are still processed.
	 */
	private class RemoveFromCacheExecutor implements Runnable {

		private BlockInfo fileInfo;
		private int methodKey;
		private CountDownLatch latch;
		private Serializable removeFromCacheDetails;
		private String searchHandlerClassName = null;
		private boolean isSocketAuthenticationEnabled = false;
		
		public RemoveFromCacheExecutor(BlockInfo fileInfo, int methodKey, CountDownLatch latch, Serializable removeFromCacheDetails,
				String searchHandlerClassName, boolean isSocketAuthenticationEnabled){
			this.fileInfo = fileInfo;
			this.methodKey = methodKey;
			this.latch = latch;
			this.removeFromCacheDetails = removeFromCacheDetails;
			this.searchHandlerClassName = searchHandlerClassName;
			this.isSocketAuthenticationEnabled = isSocketAuthenticationEnabled;
		}
		@Override
		public void run() {
			// The pooled thread is renamed for the length of the call and its old name is put back
			// in finally, so the task shows in thread dumps while it runs and the pool thread
			// keeps its own name afterwards.
			Thread thread = Thread.currentThread();
			String oldThreadName = thread.getName();
			thread.setName(RemoveFromCacheExecutor.class.getName());
			try {
				sendRequestToDataNode(fileInfo, 1, methodKey, removeFromCacheDetails, searchHandlerClassName, isSocketAuthenticationEnabled);
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while sending request to datanode", e);
			} finally {
				// Counted down in finally so the latch reaches zero even when the request throws.
				latch.countDown();
				thread.setName(oldThreadName);
			}
		}
	}


	/**
	 * Same shape as RemoveFromCacheExecutor but carries the warm payload; its constructor takes
	 * the payload before the latch, the reverse of the remove executor's argument order.
	 */
	private class WarmExecutor implements Runnable {

		private BlockInfo fileInfo;
		private int methodKey;
		private CountDownLatch latch;
		private Serializable warmData;
		private String searchHandlerClassName = null;
		private boolean isSocketAuthenticationEnabled = false;

		public WarmExecutor(BlockInfo fileInfo, int methodKey, Serializable warmData, CountDownLatch latch,
									String searchHandlerClassName, boolean isSocketAuthenticationEnabled){
			this.fileInfo = fileInfo;
			this.methodKey = methodKey;
			this.latch = latch;
			this.warmData = warmData;
			this.searchHandlerClassName = searchHandlerClassName;
			this.isSocketAuthenticationEnabled = isSocketAuthenticationEnabled;
		}
		@Override
		public void run() {
			Thread thread = Thread.currentThread();
			String oldThreadName = thread.getName();
			thread.setName(WarmExecutor.class.getName());
			try {
				sendRequestToDataNode(fileInfo, 1, methodKey, warmData, searchHandlerClassName, isSocketAuthenticationEnabled);
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while sending request to datanode", e);
			} finally {
				// As in the remove executor, the countdown and the name restore run whether or not
				// the request threw.
				latch.countDown();
				thread.setName(oldThreadName);
			}
		}
	}

	/**
	 * Searches one logical chunk set, and always runs the chunks one after another through
	 * handleAllSequential. A failed chunk lookup is rethrown unless remote search is enabled for
	 * the service. In that case, or when the lookup gives null or an empty list, the lookup is
	 * repeated once on the inverse client type, and any failure of that retry propagates.
	 */
	public SearchResults search(String chunkLogicalName, int methKey,
			SearchQueryObject sqo) throws Exception {
		SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
		boolean isInverseEnabledAccount = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(sqo.getStoreName(), sqo.getServiceName());
		int clientType = isInverseEnabledAccount ? 3 : 2;
		SearchResults searchResults = null;
		long st = System.currentTimeMillis();
		List<BlockInfo> fInfoList = null;
		// Shard status is computed for the original client type and reused unchanged for the retry
		// lookup on the inverse type.
		boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(sqo.getStoreName(), sqo.getServiceName(), clientType);
		try{
			fInfoList = DFSUtil.getChunkList(clientType, sqo
					.getServiceName(), chunkLogicalName, isSeparatePathAccount);
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE,"Exception while getting fileInfoList to {0}",clientType);
			if(!isRemoteSearchEnabledForService(sqo.getServiceName())){
				throw ex;
			}
		}
		if((fInfoList == null || fInfoList.isEmpty())&& isRemoteSearchEnabledForService(sqo.getServiceName())){
			LOGGER.log(Level.FINE,"Search is being redirected to remote client for {0} under {1}", new Object[]{sqo.getStoreName(),sqo.getServiceName()});
			clientType = getInverseClientType(clientType);
			fInfoList = DFSUtil.getChunkList(clientType, sqo.getServiceName(), chunkLogicalName, isSeparatePathAccount);
		}
		// The measured time covers both lookups, including the retry, and is both reported as the
		// getchunklist metric and stored in the statistics.
		long time = System.currentTimeMillis() - st;
		DataCollectionUtil.miNNStats("getchunklist", "search", time);
		searchDataStatistics.setChunkListFetchTime(time);
		// Passed a null fileInfo, so an empty chunk list on its own is enough to flag the account
		// for reindex when detection is enabled for the service.
		checkAndAddInactive(sqo.getServiceName(), sqo.getStoreName(), fInfoList, null);
		// The flag is set on the shared query object before any chunk call, so every chunk request
		// sees the same value.
		sqo.setMultiChunkSearch(fInfoList.size() > 1);
		searchResults = handleAllSequential(methKey, sqo, fInfoList, clientType, searchDataStatistics);
		return searchResults;
	}

	// asks the datanodes of every chunk to drop the store from their shared cache
	public void removeFromSharedCache(String serviceName,String storeName) throws Exception {
		// Checking Index Storage type
		int clientType = getClientType(storeName,serviceName);
		// Unlike search, this lookup takes storeName and serviceName directly, with no shard flag
		// and no fallback to the inverse client type; an exception from it propagates.
		List<BlockInfo> fileInfoList = null;
		fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);

		Class<?> parameterTypes[] = new Class<?>[1];
		parameterTypes[0] = HashMap.class;

		String methodName = "removeFromSharedCache";
		Object[] inputArr;
		// The datanode handler receives a HashMap with keys service and store_name.
		// SearchGridUtil.getMethodKey turns the method name plus parameterTypes into the integer
		// key sent with the request, so a different payload type needs a matching parameterTypes
		// entry.
		HashMap removeCacheMap = new HashMap();
		removeCacheMap.put("service", serviceName);
		removeCacheMap.put("store_name", storeName);

		inputArr = new Object[1];
		inputArr[0] = removeCacheMap;
		int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);

		int size = fileInfoList.size();
		// Socket authentication for this request follows the global
		// is-search-authentication-enabled setting, which defaults to false.
		boolean isDFSSearchAuthEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-search-authentication-enabled", "false"));

		// A single chunk is handled on the calling thread, so its exception reaches the caller.
		// With several chunks each one gets a RemoveFromCacheExecutor on DFSUtil.threadPool, where
		// failures are only logged. An empty list takes the else branch and submits nothing.
		if (size == 1) {
			sendRequestToDataNode(fileInfoList.get(0), 1, methodKey, inputArr,
					SearchGridUtil.getSearchHandlerClassName(clientType, serviceName, storeName), isDFSSearchAuthEnabled);
		} else {
			CountDownLatch latch = new CountDownLatch(size);
			for (BlockInfo fileInfo : fileInfoList) {
				RemoveFromCacheExecutor warmExecutor = new RemoveFromCacheExecutor(fileInfo, methodKey, latch,
						inputArr, SearchGridUtil.getSearchHandlerClassName(clientType, serviceName, storeName), isDFSSearchAuthEnabled);
				DFSUtil.threadPool.submit(warmExecutor);
			}
		}
	}

	/**
	 * This method to warm all chunks in dfs cache which are related to serviceName
	 * @param serviceName											servicename
	 * @param storeName												accountid, portalid etc.,
	 * @param query													query (optional)
	 * @param sortField												sortfield (optional)
	 * @param isSharedIndex											is the search for shared index
	 * @throws Exception
	 */
	public void warmSearcher(String serviceName, String storeName, String query, String sortField, boolean isSharedIndex) throws Exception {
		// Work happens only when SearchGridUtil.checkWarmStatus returns true for the store;
		// otherwise the call does nothing and records no metric.
		boolean isNotWarmed = SearchGridUtil.checkWarmStatus(storeName);
		if(isNotWarmed) {
			// Per-service refresh interval, -1 when unset. Unlike the search path there is no
			// fallback here to the global searcher-cache-refresh-interval, so -1 is sent as is in
			// that case.
			int refreshInterval = Integer.parseInt(SearchGridUtil.getConfValue(serviceName+"-searcher-cache-refresh-interval","-1"));

			int clientType = getClientType(storeName,serviceName);

			// Chunks are looked up under the service's category name rather than the raw service
			// name.
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType,storeName,SearchGridUtil.getServiceCategoryName(serviceName));

			Class<?> parameterTypes[] = new Class<?>[1];
			parameterTypes[0] = HashMap.class;

			String methodName = "warmSearcher";
			Object[] inputArr;
			HashMap warmObject = new HashMap();
			inputArr = new Object[1];
			warmObject.put("service", serviceName);
			// The query and sortfield keys are left out of the map entirely when null, rather than
			// stored with null values.
			if (query != null) {
				warmObject.put("query", query);
			}
			if (sortField != null) {
				warmObject.put("sortfield", sortField);
			}
			warmObject.put("isSharedIndex", isSharedIndex);
			warmObject.put("refreshInterval", refreshInterval);

			// n_fld is set to 1 only for services on the new field model; other services get no
			// such key.
			if (IndexConfigManager.isNewFieldModel(serviceName)) {
				warmObject.put("n_fld", 1);
			}

			inputArr[0] = warmObject;
			int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);

			boolean isDFSSearchAuthEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-search-authentication-enabled", "false"));

			int size = fileInfoList.size();
			// Same dispatch as removeFromSharedCache: a single chunk is warmed inline and can
			// throw, while several chunks are warmed on the pool with failures only logged.
			if (size == 1) {
				sendRequestToDataNode(fileInfoList.get(0), 1, methodKey, inputArr,
						SearchGridUtil.getSearchHandlerClassName(clientType, serviceName, storeName), isDFSSearchAuthEnabled);
			} else {
				CountDownLatch latch = new CountDownLatch(size);
				for (BlockInfo fileInfo : fileInfoList) {
					WarmExecutor warmExecutor = new WarmExecutor(fileInfo, methodKey, inputArr, latch,
							SearchGridUtil.getSearchHandlerClassName(clientType, serviceName, storeName), isDFSSearchAuthEnabled);
					DFSUtil.threadPool.submit(warmExecutor);
				}
			}
			// One warm call is counted per invocation whatever the chunk count, and it is counted
			// even while pool tasks may still be running.
			DataCollectionUtil.miSearchWarmCalls(serviceName, 1L);
		}
	}


	/**
	 * Both the global remote-search-enable flag and the per-service <service>-remote-search-enable
	 * flag must parse as true; a missing value defaults to false.
	 */
	public boolean isRemoteSearchEnabledForService(String serviceName){
		return Boolean.parseBoolean(SearchGridUtil.getConfValue("remote-search-enable","false")) &&
				Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-remote-search-enable","false"));

	}

	/**
	 * True when a failed lookup on clientType may fall back to the other client type. For a
	 * non-inverse account (home type 2) this holds for client 3 under the DR policy, or for client
	 * 2 with remote search on; for an inverse account the two roles swap. Example: an inverse
	 * account with clientType 2 under DR gives true by the third clause, even with remote search
	 * off.
	 */
	public boolean isRemoteSearchEnabled(String serviceName,int clientType,SearchDFSConstants.SEARCH_POLICY searchPolicy,boolean isInverseEnabledAccount){
		boolean isRemoteSearchEnabled = isRemoteSearchEnabledForService(serviceName);
		return (!isInverseEnabledAccount && clientType == 3 && searchPolicy == SearchDFSConstants.SEARCH_POLICY.DR_SEARCH_POLICY)
				|| (!isInverseEnabledAccount && clientType == 2 && isRemoteSearchEnabled)
				|| (isInverseEnabledAccount && clientType == 2 && searchPolicy == SearchDFSConstants.SEARCH_POLICY.DR_SEARCH_POLICY)
				|| (isInverseEnabledAccount && clientType == 3 && isRemoteSearchEnabled);
	}

	/**
	 * Client type for secure searches: the account's home type (3 if inverse-enabled, else 2),
	 * swapped to the other type under DR_SEARCH_POLICY. Example: a non-inverse account under DR
	 * gives 2, then 3. The Boolean argument is unboxed, so passing null throws
	 * NullPointerException.
	 */
	public static int getDFSClientBasedOnSearchPolicy(Boolean isInverseEnabledAccount,SearchDFSConstants.SEARCH_POLICY searchPolicy){
		int clientType = isInverseEnabledAccount ? 3 : 2;
		return searchPolicy == SearchDFSConstants.SEARCH_POLICY.DR_SEARCH_POLICY  ? getInverseClientType(clientType) : clientType;
	}
	/**
	 * Main search entry used by the static helpers. When isSecureSearch is set, the clientType
	 * passed in is replaced by the policy-based one. A lookup failure is swallowed only for a
	 * secure search where isRemoteSearchEnabled allows the fallback; otherwise it is rethrown. The
	 * chunk list is then handed to processChunkListForSearch.
	 */
	public SearchResults search(String storeName, String serviceName, String moduleId,int methKey,int searchOpType,
			SearchQueryObject sqo, int clientType, SearchDataStatistics searchDataStatistics,boolean isSecureSearch) throws Exception {
		boolean isInverseEnabledAccount = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(sqo.getStoreName(), sqo.getServiceName());

		boolean isSearchFlow = true;
		SearchResults searchResults = null;
		long st = System.currentTimeMillis();
		List<BlockInfo> fInfoList = null;
		SearchDFSConstants.SEARCH_POLICY searchPolicy = SearchPolicyUtil.getAccountSearchPolicy(storeName,serviceName);
		if(isSecureSearch){
			clientType = getDFSClientBasedOnSearchPolicy(isInverseEnabledAccount, searchPolicy);
		}
		try{
			fInfoList = DFSUtil.getChunkListForSearch(serviceName, storeName, clientType, moduleId, isSearchFlow);
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE,"Exception while getting fileInfoList to {0}",clientType);
			if(!isSecureSearch || !isRemoteSearchEnabled(serviceName,clientType,searchPolicy,isInverseEnabledAccount)){
				throw ex;
			}
		}
		// Unlike the chunkLogicalName overload, this retry on the inverse client type runs
		// whenever the list is null or empty, without checking the remote-search settings.
		if(fInfoList == null || fInfoList.isEmpty()){
			LOGGER.log(Level.FINE,"Search is being redirected to remote client for {0} under {1}", new Object[]{sqo.getStoreName(),sqo.getServiceName()});
			clientType = getInverseClientType(clientType);
			fInfoList = DFSUtil.getChunkListForSearch(serviceName, storeName, clientType, moduleId, isSearchFlow);
		}
		long time = System.currentTimeMillis() - st;
		DataCollectionUtil.miNNStats("getchunklist", "search", time);
		searchDataStatistics.setChunkListFetchTime(time);
		searchResults = processChunkListForSearch(sqo, fInfoList, methKey, clientType, searchDataStatistics);
		return searchResults;
	}

	/**
	 * Checks for an inactive account, sets the multi-chunk flag, then sends two or more chunks to
	 * handleAllParallel and one or zero to handleAllSequential. An empty list therefore produces a
	 * merge of an empty result array.
	 */
	protected SearchResults processChunkListForSearch(SearchQueryObject sqo,List<BlockInfo> fInfoList, int methKey,
		int clientType, SearchDataStatistics searchDataStatistics)throws Exception {
		checkAndAddInactive(sqo.getServiceName(), sqo.getStoreName(), fInfoList, null);
		sqo.setMultiChunkSearch(fInfoList.size() > 1);
		SearchResults searchResults = null;
		if(fInfoList.size() > 1){
			searchResults = handleAllParallel(methKey, sqo, fInfoList, clientType, searchDataStatistics);
		}else{
			searchResults = handleAllSequential(methKey, sqo, fInfoList, clientType, searchDataStatistics);
		}
		return searchResults;
	}

	/**
	 * Flags the account for reindex through InactiveAccountsHandler. This needs the service to
	 * appear in the comma-separated inactive-account-detection-enabled-services setting, plus
	 * either no chunk found (null or empty list and no fileInfo) or a store not registered for the
	 * service. Example: setting "a,b" with service "b" and an empty list triggers it. Exceptions
	 * are caught and logged, so this check does not abort the search.
	 */
	protected void checkAndAddInactive(String serviceName,String storeName,List<BlockInfo> fInfoList,BlockInfo fileInfo)
	{
		try {
			boolean inactiveDeleteEnabled = Arrays.asList(
					SearchGridUtil.getConfValue("inactive-account-detection-enabled-services", "")
							.split(",")).contains(serviceName);
			if (inactiveDeleteEnabled) {
				if ( ((fInfoList == null || fInfoList.size() == 0) && fileInfo == null) ||
						( !SearchGridUtil.isStoreNameExistsForService(storeName, serviceName) ) ) {
					InactiveAccountsHandler.checkAndAddForReindex(serviceName, storeName);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while checkAndAddInactive", e);
		}
	}

	/**
	 * Queries each chunk in list order on the calling thread and stops at the first failure, which
	 * is logged and rethrown, so no partial merge is ever returned. Results keep their chunk index
	 * and are merged using the query's index type, API key, result count, aggregators and
	 * statistics lists.
	 */
	protected SearchResults handleAllSequential(int methKey,
			SearchQueryObject sqo, List<BlockInfo> fInfoList, int clientType, SearchDataStatistics searchDataStatistics) throws Exception {
		long st = System.currentTimeMillis();

		int size = fInfoList.size();

		String[] resultList = new String[size];
		LOGGER.log(Level.FINE, "size = {0}", size);

		for (int i = 0; i < size; i++) {
			try {
				// The multi-chunk flag passed down only turns on extra per-datanode timing logs in
				// getSearchResult.
				resultList[i] = getSearchResult(fInfoList.get(i), methKey, sqo, null, clientType, searchDataStatistics, (fInfoList.size() > 1));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while searching ", e);
				throw e;
			}
		}
		SearchResultProcessor resProcessor = new SearchResultProcessor();
		SearchResults searchResults = resProcessor.mergeResults(resultList,
				sqo.getIndexType(), sqo.getAPIKey(), sqo.getNoOfResults(),
				sqo.getAggregatorList(), sqo.getStatisticsList());

		LOGGER.log(Level.FINER,"Total Time taken for handleAllSequential  {0} ",
				(System.currentTimeMillis() - st));
		return searchResults;
	}

	/**
	 * Searches one given block. searchInMachine is handed to the search policy's datanode choice
	 * and also turns throttling off. The single answer still goes through mergeResults, so callers
	 * get the same SearchResults shape as a multi-chunk search.
	 */
	public SearchResults search(int methKey, SearchQueryObject sqo,
			BlockInfo fInfo, String searchInMachine, int clientType, SearchDataStatistics searchDataStatistics) throws Exception {
		long st = System.currentTimeMillis();
		String[] resultList = new String[1];

		try {
			resultList[0] = getSearchResult(fInfo, methKey, sqo, searchInMachine, clientType, searchDataStatistics, false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while searching ", e);
			throw e;
		}
		LOGGER.log(Level.FINE, " ZSSearchUtil  handleAllSequential Time taken for search in dfs is : {0}",(System.currentTimeMillis() - st));
		SearchResultProcessor resProcessor = new SearchResultProcessor();
		SearchResults searchResults = resProcessor.mergeResults(resultList,
				sqo.getIndexType(), sqo.getAPIKey(), sqo.getNoOfResults(),
				sqo.getAggregatorList(), sqo.getStatisticsList());

		return searchResults;
	}

	/**
	 * Submits one ParallelExecutor per chunk to DFSUtil.threadPool and blocks on the latch until
	 * every task has counted down. Each task writes only its own slot of resultList, so the array
	 * needs no locking. Returning from await also makes those writes visible to this thread. A
	 * chunk that fails is only logged by its task and leaves its slot null, which is merged like
	 * any other entry.
	 */
	protected SearchResults handleAllParallel(int methKey, SearchQueryObject sqo, List<BlockInfo> fInfoList,
			int clientType, SearchDataStatistics searchDataStatistics) throws Exception {
		long st = System.currentTimeMillis();
		int size = fInfoList.size();

		CountDownLatch latch = new CountDownLatch(size);
		String[] resultList = new String[size];
		for (int i = 0; i < size; i++) {
			ParallelExecutor pe = new ParallelExecutor(latch, resultList,
					methKey, sqo, fInfoList.get(i), i, clientType, searchDataStatistics, (fInfoList.size() > 1));
			DFSUtil.threadPool.submit(pe);
		}
		// await has no timeout, so this call waits for as long as the slowest chunk's replica
		// retries take.
		latch.await();

		LOGGER.log(Level.FINE, " ZSSearchUtil  handleAllParallel Time taken for search in dfs is : {0}",(System.currentTimeMillis() - st));
		SearchResultProcessor resProcessor = new SearchResultProcessor();
		SearchResults searchResults = resProcessor.mergeResults(resultList, sqo
				.getIndexType(), sqo.getAPIKey(), sqo.getNoOfResults(), sqo
				.getAggregatorList(), sqo.getStatisticsList());

		return searchResults;
	}

	/**
	 * Pool task that runs one chunk search for handleAllParallel and stores the answer at its
	 * index; all tasks of one search share a single SearchDataStatistics object.
	 */
	private class ParallelExecutor extends ZSRunnable {
		private CountDownLatch latch;
		private int methKey;
		private SearchQueryObject sqo;
		private BlockInfo fInfo;
		private String[] resultList;
		private int index;
		private int clientType;
		SearchDataStatistics searchDataStatistics;
		private boolean isMultiChunkAccount;

		ParallelExecutor(CountDownLatch latch, String[] resultList,
				int methKey, SearchQueryObject sqo, BlockInfo fInfo, int index, int clientType, SearchDataStatistics searchDataStatistics, boolean isMultiChunkAccount) {
			this.latch = latch;
			this.resultList = resultList;
			this.methKey = methKey;
			this.sqo = sqo;
			this.fInfo = fInfo;
			this.index = index;
			this.clientType = clientType;
			this.searchDataStatistics = searchDataStatistics;
			this.isMultiChunkAccount = isMultiChunkAccount;
		}

		/**
		 * ZSRunnable calls execute; it runs under a temporary thread name like the other
		 * executors.
		 */
		public void execute() {
			Thread thread = Thread.currentThread();
			String oldThreadName = thread.getName();
			thread.setName(ParallelExecutor.class.getName());
			try {
				resultList[index] = getSearchResult(fInfo, methKey, sqo, null, clientType, searchDataStatistics, isMultiChunkAccount);
			} catch (Exception excp) {
				LOGGER.log(Level.SEVERE, "exception while searching ", excp);
			} finally {
				thread.setName(oldThreadName);
			}
			latch.countDown();
		}
	}

	/**
	 * Entry for one chunk: copies the block's replica locations into a mutable list that the
	 * recursive overload shrinks as replicas are tried, starting with isFirstNode true and no
	 * failures.
	 */
	private String getSearchResult(BlockInfo fInfo, int methKey,
			SearchQueryObject sqo, String searchInMachine, int clientType, SearchDataStatistics searchDataStatistics, boolean isMultiChunkAccount)
			throws Exception {
		String[] locationArr = fInfo.getLocations();
		ArrayList locationList = new ArrayList(Arrays.asList(locationArr));
		return getSearchResult(fInfo, methKey, sqo, searchInMachine, clientType, searchDataStatistics, locationList, true, 0, isMultiChunkAccount);
	}

	/**
	 * Tries one replica and interprets its answer. A String is parsed as JSON, any
	 * dfsservermetrics in it are recorded for that datanode, and the JSON text is returned. A Long
	 * is an error code: 182 (logged as index not found) returns null, and codes in
	 * COMMON_SEARCH_FAILURES throw SearchException 180. The throttle (95), result-count (92) and
	 * timeout (89) codes retry on the remaining replicas by recursion, as do other codes when the
	 * circuit-breaker model is enabled. Any other kind of answer throws.
	 */
	private String getSearchResult(BlockInfo fInfo, int methKey,
			SearchQueryObject sqo, String searchInMachine, int clientType, SearchDataStatistics searchDataStatistics,
			ArrayList locationList, boolean isFirstNode, int failedCount, boolean isMultiChunkAccount) throws Exception {
		long start = System.currentTimeMillis();
		SocketWrapper socket = null;
		String datanode = "";
		long recurseDuration = 0;
		long connectFailedDur = 0l;
		boolean isException = false;
		Object result = null;
		try {
			// An empty list means every replica has already been tried, so the chunk fails with
			// SearchException.
			if(locationList.isEmpty()) {
				throw new SearchException("Exception :: Datanodes are loaded");
			}
			// The per-node and per-block parallel limits are re-read from configuration on every
			// attempt and written into the shared query object before it is marshalled.
			sqo.setParallelSearchCallsPerNode(Integer.parseInt(SearchGridUtil.getConfValue("parallel-search-per-node", "500")));
			sqo.setParallelSearchCallsPerBlockInNode(Integer.parseInt(SearchGridUtil.getConfValue("parallel-search-per-block-in-node", "100")));
			// Throttling is requested only when another replica remains to retry on and no
			// specific machine was asked for. Example: locations [A,B] with throttling enabled
			// turns it on; a retry with only [B] left turns it off.
			if( (locationList.size() > 1) && Boolean.parseBoolean(SearchGridUtil.getConfValue("is-search-throttle-enabled", "false")) && (searchInMachine == null) ) {
				sqo.setThrottleSearchCalls(true);
			} else {
				sqo.setThrottleSearchCalls(false);
			}
			sqo.setEnableOptimizeSort(Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-optimized-sort", "false")));
			// createSocket returns {socket, chosen datanode, milliseconds spent on failed
			// connects}. The chosen node is removed from locationList so a retry skips it. The
			// failed-connect time is later subtracted from this node's timing.
			Object[] obj = createSocket(fInfo, searchInMachine, locationList, isFirstNode, searchDataStatistics, sqo);
			socket = (SocketWrapper) obj[0];
			datanode = (String) obj[1];
			connectFailedDur = (Long) obj[2];
			locationList.remove(datanode);
			StringBuffer searchQueryJSONStr = new StringBuffer();
			result = getSearchResult(sqo, socket, datanode, fInfo, methKey, clientType);
			if (result instanceof String) {
				JSONObject resultJSON = new JSONObject(result.toString());
				if(resultJSON.has("dfsservermetrics")){
					SearchDataNodeMetrics.setDFSState(datanode, (JSONObject)resultJSON.get("dfsservermetrics"));
				}
				if(isMultiChunkAccount) {
					LOGGER.log(Level.FINER, "Time taken for search in datanode {0} is {1} ", new Object[] { datanode, (System.currentTimeMillis() - start) });
				}
				return resultJSON.toString();
			} else if (result instanceof Long) {
				boolean doRedirect = false;
				if (182L == ((Long) result).longValue()) {
					LOGGER.log(Level.INFO, "Error Index Not Found for storeName {0}", sqo.getStoreName());
					return null;
				} else if (SearchDFSConstants.COMMON_SEARCH_FAILURES.contains(((Long) result).longValue())) {
					throw new SearchException(180, "Common exception while searching for ::: " + searchQueryJSONStr + "  with error code ::::: " + result);
				}
				// From here the default is to retry on another replica; only the generic-failure
				// branch below can turn that off.
				doRedirect = true;
				if (95L == ((Long) result).longValue()) {
					LOGGER.log(Level.INFO, "Thread not available for node: {0} :::: Remaining locations: {1}", new Object[] { datanode, locationList });
					// The throttle count accumulates in the statistics across replica attempts,
					// and the running total is what goes to the metric.
					int count = searchDataStatistics.getSearchThrottledNodesCount() + 1;
					searchDataStatistics.setSearchThrottledNodesCount(count);
					DataCollectionUtil.miSearchThrottledCalls(count);
				} else if ( (92L == ((Long) result).longValue()) || (89L == ((Long) result).longValue()) ) {
					String reason = ((92L == ((Long) result).longValue()) ?
						"Search aborted: Result count threshold of " + sqo.getThresholdResultCount() + " exceeded for a single block.For Service :"
						+sqo.getServiceName()+" StoreName :"+sqo.getStoreName() :
						"Search aborted: Query execution timed out after " + sqo.getThresholdSearchTime() + "ms for a single block.For Service :"+sqo.getServiceName()+" StoreName :"+ sqo.getStoreName());
					LOGGER.log(Level.INFO, " {0} for node: {1} :::: Remaining locations: {2}", new Object[] { reason, datanode, locationList });
					int count = searchDataStatistics.getSearchThrottledNodesCount() + 1;
					searchDataStatistics.setSearchThrottledNodesCount(count);
					DataCollectionUtil.miSearchThrottledCalls(count);
					// When the last replica aborts for result count or timeout, the reason is
					// returned as an error_response JSON string instead of an exception, so the
					// merge still gets an answer for this chunk.
					if(locationList.isEmpty()) {
						JSONObject errorDetails = new JSONObject();
						errorDetails.put("error_response", reason);
						return errorDetails.toString();
					}
				} else {
					// Other codes retry only when the circuit-breaker model is enabled, while the
					// failure is recorded against the store and datanode in both cases.
					doRedirect = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-datanode-circuit-break-model-enabled", "false"));
					DataNodeCircuitBreaker.incrementFailures(sqo.getStoreName(), datanode, true);
					LOGGER.log(Level.INFO, "Search failed result: {0} in node: {1} :::: Remaining locations: {2}", new Object[] { result, datanode, locationList });
					// failedCount is passed down the recursion, and the statistics keep the
					// largest value seen. Example: the first replica fails (count 1) and the
					// second fails (count 2), so the statistics show 2.
					failedCount++;
					searchDataStatistics.setSearchFailedNodesCount(Math.max(failedCount, searchDataStatistics.getSearchFailedNodesCount()));
					DataCollectionUtil.miSearchFailedReplica(3 - locationList.size());
				}
				// retry the search on the remaining replicas
				if( (locationList.size() > 0) && (doRedirect == true) ) {
					// Time spent in the recursive call is subtracted in finally, so each replica
					// is charged only for its own attempt.
					long recursionStart = System.currentTimeMillis();
					String searchResults = getSearchResult(fInfo, methKey, sqo, searchInMachine, clientType, searchDataStatistics,locationList, false, failedCount, isMultiChunkAccount);
					recurseDuration = System.currentTimeMillis() - recursionStart;
					return searchResults;
				}
				// Without redirect the error is final even when replicas remain; with redirect but
				// no replica left, the last-datanode message is thrown instead.
				if(doRedirect == false) {
					throw new SearchException("Exception in datanode without redirect while searching for ::: " + searchQueryJSONStr + "  with error code ::::: " + result);
				}
				throw new SearchException("Exception in last datanode while searching for ::: " + searchQueryJSONStr + "  with error code ::::: " + result);
			}
			// Reached when the answer is neither a String nor a Long, including a null answer.
			throw new SearchException("Exception while searching for ::: " + searchQueryJSONStr + "  with error code ::::: " + result);
		} catch (Exception ex) {
			// isException only suppresses the slow-node check below; the exception itself is
			// rethrown unchanged.
			isException = true;
			throw ex;
		} finally {
			// This frame's socket stays open while any recursive retry runs, and is closed only
			// when this frame exits.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException io) {
					LOGGER.log(Level.SEVERE, "Exception while closing socket", io);
				}
			}
			// Example: 1200 ms in this frame, 800 ms in the recursive retry and 100 ms of failed
			// connects leave 300 ms charged to this datanode.
			long durationForDN = (System.currentTimeMillis() - start) - recurseDuration - connectFailedDur;
			searchDataStatistics.collectDatanodeTime(datanode, durationForDN);
			// Only a successful String answer slower than slow-data-node-mark-as-failure-time
			// (default 5000 ms) marks the node as slow and counts a circuit-breaker failure with
			// flag false.
			if( (isException == false) && (result instanceof String) && (durationForDN > Long.parseLong(SearchGridUtil.getConfValue("slow-data-node-mark-as-failure-time", "5000")))) {
				DataCollectionUtil.miSearchSlowDataNode(datanode);
				DataNodeCircuitBreaker.incrementFailures(sqo.getStoreName(), datanode, false);
			}
		}
	}

	/**
	 * Prepares the query for one datanode and sends it over the socket the caller has already
	 * connected. Field config is either referenced by build version and cache level, when the sync
	 * flow is on for the category service and globally, or embedded by addFieldConfigInSQO;
	 * connector services get neither. The raw answer is returned for the caller to read as a
	 * result string or an error code.
	 */
	private Object getSearchResult(SearchQueryObject sqo, SocketWrapper socket, String dataNode,
			BlockInfo fInfo,int methKey,int clientType) throws Exception {
		String implClassName = SearchGridUtil.getSearchHandlerClassName(clientType, sqo);
		Object result = null;
		Object[] inputArr = new Object[1];
		SearchQryObjMarshaller sqom = new SearchQryObjMarshaller();
		// The sync flow is switched on per category service, using a key built from
		// SearchGridUtil.isSyncFlowEnabled plus the service name.
		boolean isSyncEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isSyncFlowEnabled + "-" +sqo.getCategoryServiceName(), "false"));
		boolean isDFSSearchAuthEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-search-authentication-enabled", "false"));
		if (!isConnectorService(sqo)) { // no need to add custom analyzer for connectors.
			if (isSyncEnabled && SyncFieldConfigToRedisAndDFS.isSyncFieldConfigEnabled()) {
				sqo.setBuildVerison(SyncFieldConfigToRedisAndDFS.getBuildVersion());
				sqo.setDfsFieldConfigCacheLevel(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel());
			} else {
				addFieldConfigInSQO(sqo);
			}
		}
			// Per-service refresh interval, falling back to the global
			// searcher-cache-refresh-interval when the service value is -1 or unset; both default
			// to -1. Example: service key absent and global value 30 gives 30.
			int refreshInterval = Integer.parseInt(SearchGridUtil.getConfValue(sqo.getServiceName() + "-searcher-cache-refresh-interval", "-1"));
			if(refreshInterval == -1) {
				refreshInterval = Integer.parseInt(SearchGridUtil.getConfValue("searcher-cache-refresh-interval", "-1"));
			}
			sqo.setSearchRefreshInterval(refreshInterval);
			// The query is marshalled only after all the settings above are applied, so later
			// changes to sqo do not reach this request unless it is marshalled again.
			StringBuffer searchQueryJSONStr = new StringBuffer(sqom.toJSON(sqo));
			inputArr[0] = searchQueryJSONStr.toString();
			LOGGER.log(Level.FINEST,"SearchQueryString sent is {0}",searchQueryJSONStr);
			result = sendRequestToDataNode(socket, fInfo, 1, methKey, inputArr, implClassName, isDFSSearchAuthEnabled);
			// the datanode's field config is stale: sync it and resend with the field config in the query
			if ((result instanceof Long) && 99L == ((Long) result).longValue()) {
			// After syncing, a fresh connection is opened with this datanode passed as
			// searchInMachine and a throwaway statistics object, and it is closed locally; the
			// caller's socket is left for the caller to close.
			SyncFieldConfigToRedisAndDFS.syncFieldConfigToDFS(dataNode, fInfo, clientType, SearchGridUtil.getIndexHandlerClassName(clientType, sqo.getServiceName(), sqo.getStoreName()), sqo.getCategoryServiceName(), null);
			// addFieldConfigInSQO sets the build version to -1, so the resent query carries the
			// field config itself rather than a version reference.
			addFieldConfigInSQO(sqo);
			searchQueryJSONStr = new StringBuffer(sqom.toJSON(sqo));
			inputArr[0] = searchQueryJSONStr.toString();
			String[] locationArr = fInfo.getLocations();
			ArrayList locationList = new ArrayList(Arrays.asList(locationArr));
			Object[] obj = createSocket(fInfo, dataNode, locationList, (locationList.size() == 3), new SearchDataStatistics(), sqo);
			socket = (SocketWrapper) obj[0];
			try {
				result = sendRequestToDataNode(socket, fInfo, 1, methKey, inputArr, implClassName, isDFSSearchAuthEnabled);
			} finally {
				try {
					socket.close();
				} catch (IOException io) {
					LOGGER.log(Level.SEVERE, "Exception while closing socket", io);
				}
			}
		}
		return result;
	}

	/**
	 * Loads each part of the field configuration only when the query's matching flag is set,
	 * stores it in the query and clears the need-for-search flag. The build version is set to -1
	 * first. Numeric and not-analyzed maps are module-specific when moduleId is not -1, and common
	 * to the store otherwise.
	 */
	protected void addFieldConfigInSQO(SearchQueryObject sqo) throws Exception {
		sqo.setBuildVerison(-1L);
		if (sqo.isPerFieldAnalSet()) {
			String serviceName = sqo.getCategoryServiceName();
			String storeName = sqo.getStoreName();
			JSONObject perFieldAnalyzerData = FieldUtil.getAnalyzerPerFieldData(serviceName,storeName);
			// For migrating services or accounts, the migration analyzers overwrite the per-field
			// analyzers before the map is stored in the query.
			if((IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) ){
				mergeCustomAnalyzerWithFieldAnalyzers(serviceName, perFieldAnalyzerData);
			}
			sqo.setPerFieldAnalyzerData(perFieldAnalyzerData);
			JSONObject customAnalyzerData = FieldUtil.getCustomAnalyzerData(sqo.getCategoryServiceName(), sqo.getStoreName());
			sqo.setCustomAnalyzerData(customAnalyzerData);
			sqo.setPerFieldAnalNeedForSearch(false);
		}
		if (sqo.isMultiValFieldsSet()) {
			sqo.setMultiValuedFieldsData(FieldUtil.getMultiValuedFields(sqo.getCategoryServiceName()));
			sqo.addMultiValFieldsNeedForSearch(false);
		}
		if (sqo.isNumericFieldMapSet()) {
			if (sqo.getModuleId() != -1) {
				HashMap numericFieldsMap = FieldUtil.getNumericFieldMap(sqo.getCategoryServiceName(), sqo.getStoreName(), String.valueOf(sqo.getModuleId()));
				sqo.setNumericFieldsMap(numericFieldsMap);
			}else{
				HashMap numericFieldsMap = FieldUtil.getCommonNumericFieldMap(sqo.getCategoryServiceName(), sqo.getStoreName());
				sqo.setNumericFieldsMap(numericFieldsMap);
			}
			sqo.isNumFieldMapNeedForSearch(false);
		}
		if (sqo.isNotAnalyzedStringFieldsSet()) {
			if(sqo.getModuleId() != -1){
				JSONObject notAnalyzedStringFields = FieldUtil.getNotAnalyzedStringFields(sqo.getCategoryServiceName(), sqo.getStoreName(), String.valueOf(sqo.getModuleId()));
				sqo.setNotAnalyzedStringFields(notAnalyzedStringFields);
			}else{
				JSONObject notAnalyzedStringFields = FieldUtil.getCommonNotAnalyzedStringFields(sqo.getCategoryServiceName(), sqo.getStoreName());
				sqo.setNotAnalyzedStringFields(notAnalyzedStringFields);
			}
			sqo.isNotAnalStrFieldsNeedForSearch(false);
		}
	}

	/**
	 * Copies the analyzer named under key a of each field in the service's migration index config
	 * into perFieldAnalyzerData, replacing any existing entry for that field. A null config leaves
	 * the map unchanged, and a field entry without a throws JSONException. Example: {title:{a:X}}
	 * sets title to X.
	 */
	public void mergeCustomAnalyzerWithFieldAnalyzers(String serviceName, JSONObject perFieldAnalyzerData){
		JSONObject idxConfJson = DefaultFieldConfigPluginImpl.getMigrationIdxJsonForService(serviceName);
		if(idxConfJson != null){
			for (String fieldName: idxConfJson.keySet() ) {
				JSONObject analyzerJson = idxConfJson.getJSONObject(fieldName);
				String analyzer = analyzerJson.getString("a");
				perFieldAnalyzerData.put(fieldName,analyzer);
			}
		}
	}
	/**
	 * Runs the count-style query over all modules (-1), turning the category object into a facet
	 * request, and returns the full SearchResults rather than a count.
	 */
	public static SearchResults getSearchResultsFromIndex(String serviceName,String storeName,String searchQuery,DFSCategoryObject categoryObject) throws Exception {
		return getNoOfResultsFromIndex(searchQuery, storeName, serviceName, "-1", categoryObject);
	}

	/**
	 * Match count across all modules.
	 */
	public static int getNoOfResultsFromIndex(String searchQuery,String storeName,String serviceName) throws Exception {
		return getNoOfResultsFromIndex(searchQuery,storeName,serviceName,"-1");
	}

	public static int getNoOfResultsFromIndex(String searchQuery, String storeName, String serviceName, String moduleId) throws Exception {
		SearchResults searchResults = getNoOfResultsFromIndex(searchQuery, storeName, serviceName, moduleId, null);
		return searchResults.getNoOfResults();
	}

	/**
	 * Same count, with the query's refresh-searcher-cache flag set when requested.
	 */
	public static int getNoOfResultsFromIndex(String searchQuery, String storeName, String serviceName, String moduleId, boolean ifRefreshSearcherCache) throws Exception {
		SearchResults searchResults = getNoOfResultsFromIndex(searchQuery, storeName, serviceName, moduleId, null, ifRefreshSearcherCache);
		return searchResults.getNoOfResults();
	}

	private static SearchResults getNoOfResultsFromIndex(String searchQuery, String storeName, String serviceName, String moduleId, DFSCategoryObject categoryObject) throws Exception {
		return getNoOfResultsFromIndex(searchQuery, storeName, serviceName, moduleId, categoryObject, false);
	}

	/**
	 * Builds a keyword query with start 0 and size 1, the same argument order used in
	 * getSearchResultListForCriteria. Fetched fields are SEID for service crm and the configured
	 * unique key for any other service, plus is_migrated for migrating services or accounts. It
	 * then runs a secure search, so the client type follows the search policy.
	 */
	private static SearchResults getNoOfResultsFromIndex(String searchQuery,String storeName,String serviceName,String moduleId, DFSCategoryObject categoryObject, boolean ifRefreshSearcherCache) throws Exception {
			SearchQueryObject sqo = new SearchQueryObject(serviceName,searchQuery,0,1);
			String apiKey = SearchGridUtil.getKeyForName(serviceName);
			sqo.setAPIKey(apiKey);
			sqo.setKeywordSearch(true);
			sqo.setPerFieldAnalNeedForSearch(true);
			if (ifRefreshSearcherCache) {
				sqo.setRefreshSearcherCache(true);
			}
			if (categoryObject != null) {
				sqo.setFetchCategories(true);
				sqo.setFacetObject(categoryObject.toJSON());
			}
			if(IndexConfigManager.isConnector(serviceName)){
				FieldConfigPlugin fieldConfigPlugin = FieldUtil.getFieldConfigPlugin(serviceName);
				sqo.setNumericFieldsMap(fieldConfigPlugin.getNumericFieldMap(serviceName,storeName,moduleId));
			}
			// Any moduleId other than -1 must parse as an integer, and it also turns on the
			// numeric field map for the module.
			if(!moduleId.equals("-1")){
				sqo.setModuleId(Integer.parseInt(moduleId));
				sqo.isNumFieldMapNeedForSearch(true);
			}
			ArrayList fieldsToFetch = new ArrayList();
			if(serviceName.equals("crm")){
				fieldsToFetch.add("SEID");
			}else{
				fieldsToFetch.add(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex)); //No I18N
			}
		if (IndexDataMigrationUtil.isMigrationEnabledService(serviceName)|| IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
			fieldsToFetch.add("is_migrated");
		}
			sqo.setFieldsListForService(fieldsToFetch);
			SearchResults searchResult = null;
			sqo.setStoreName(storeName);
			String methodName = "search";
			Class<?> parameterTypes[] = new Class<?>[1];
			parameterTypes[0] = String.class;
			int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
			SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
			ZSSearchUtil searchUtil = new ZSSearchUtil();
			searchResult = searchUtil.search(storeName, serviceName, moduleId, methodKey, 1, sqo, getClientType(storeName,serviceName),searchDataStatistics,true);
			return searchResult;
	}

	public static List getSearchResultListForCriteria(String serviceName,String storeName,String searchQuery,int size) throws Exception {
		return getSearchResultListForCriteria(serviceName,storeName,searchQuery,0,size,null);
	}

	/**
	 * Refresh variants pass refreshSearcherCache as true; a moduleId of -1 means all modules.
	 */
	public static List refreshSearcherCacheAndGetSearchResultsForCriteria(String serviceName,String storeName,String searchQuery,int size) throws Exception {
		return getSearchResultListForCriteria(serviceName,storeName,searchQuery, 0, size,null, null, true, "-1");
	}

	/**
	 * Sorted variant that also takes explicit fetch fields and a module.
	 */
	public static List refreshSearcherCacheAndGetSortedSearchResultsForCriteria(String serviceName,String storeName,String searchQuery,SortConfig sortConfig,int size,List<String> fetchFields,String moduleId) throws Exception {
		return getSearchResultListForCriteria(serviceName,storeName,searchQuery, 0, size, sortConfig, fetchFields, true, moduleId);
	}

	public static List refreshSearcherCacheAndGetSearchResultsForCriteria(String serviceName,String storeName,String searchQuery,int size, String moduleId) throws Exception {
		return getSearchResultListForCriteria(serviceName,storeName,searchQuery, 0, size, null, null, true, moduleId);
	}

	public static List getSearchResultListForCriteria(String serviceName,String storeName,String searchQuery,int start,int size,Collection<String> fetchFields) throws Exception{
		return getSearchResultListForCriteria(serviceName, storeName, searchQuery, start, size, null, fetchFields, false, "-1");
	}

	/**
	 * Returns null without searching when size is zero or negative. Otherwise it fetches the block
	 * id and encrypted-flag fields (their names chosen by field model), the DFS sub-directory
	 * field when enabled, the caller's fields, the unique key and is_migrated for migrating
	 * accounts. It then returns the result list of a non-secure search.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List getSearchResultListForCriteria(String serviceName,String storeName,String searchQuery,int start,int size,SortConfig sortConfig,Collection<String> fetchFields, boolean refreshSearcherCache, String moduleId) throws Exception{
		LOGGER.log(Level.FINEST, " getSearchResultListForCriteria : serviceName = {0}   storeName = {1}  searchQuery = {2}", new Object[]{serviceName,storeName,searchQuery});
		if(size > 0){
			SearchQueryObject sqo = new SearchQueryObject(serviceName,searchQuery,start,size);
			sqo.setRefreshSearcherCache(refreshSearcherCache);
			sqo.setPerFieldAnalNeedForSearch(true);
			sqo.setKeywordSearch(true);
			if(!moduleId.equals("-1")){
				sqo.setModuleId(Integer.parseInt(moduleId));
				sqo.isNumFieldMapNeedForSearch(true);
			}
			ArrayList fieldsToFetch = new ArrayList();
			boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
			fieldsToFetch.add(LuceneIndexConstants.get(LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldModel));
			fieldsToFetch.add(LuceneIndexConstants.get(LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldModel));
			boolean isDFSSubDirEnabled = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);
			if(isDFSSubDirEnabled) {
				fieldsToFetch.add("_zs_dfs_sub_dir");
			}
			if(fetchFields != null && fetchFields.size() > 0) {
				fieldsToFetch.addAll(fetchFields);
			}
			String docIdName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
			fieldsToFetch.add(docIdName);
			if(sortConfig!=null){
				sqo.setSortConfig(sortConfig);
			}
		if (IndexDataMigrationUtil.isMigrationEnabledService(serviceName)|| IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
			fieldsToFetch.add("is_migrated");
		}
			sqo.setFieldsListForService(fieldsToFetch);
			SearchResults searchResult = null;
			sqo.setStoreName(storeName);
			String methodName = "search";
			Class<?> parameterTypes[] = new Class<?>[1];
			parameterTypes[0] = String.class;
			int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
			LOGGER.log(Level.FINEST,"storename = {0} searchQuery = {1}", new Object[]{storeName,searchQuery});
			SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
			ZSSearchUtil searchUtil = new ZSSearchUtil();
			// Non-secure search: the client type from getClientType is used as is, and the inverse
			// type is tried only when the chunk lookup comes back empty.
			searchResult = searchUtil.search(storeName, serviceName, moduleId, methodKey, 1, sqo, getClientType(storeName, serviceName), searchDataStatistics,false);
			List searchResultList = searchResult.getResults();
			return searchResultList;
		}
		return null;
	}

	/**
	 * Asks the datanodes of one block for a highlighted summary through getResponse, on GetSummary
	 * or, when isMultiField is set, on MultiFieldGetSummary. The arguments travel as a HashMap,
	 * with the highlight tag split into pre and post tags; isMultiField itself is not sent. A
	 * HashMap answer is returned, and any other answer is logged and gives null.
	 */
	public HashMap getSummary(String service, String storeName, BlockInfo dfsFileInfo, String[][] fileInfo, String query,int noOfFragments,
		int fragmentSize, String highlightClass, long noOfCharToRead, int textSummarySize,
		ArrayList entryList, boolean include, boolean isMultiField, SearchDFSConstants.HighlightTag highlightTag) throws Exception {
		HashMap getSummaryInfo = new HashMap();
		getSummaryInfo.put("service", service);
		getSummaryInfo.put("storeName", storeName);
		getSummaryInfo.put("fileInfo", fileInfo);
		getSummaryInfo.put("query", query);
		getSummaryInfo.put("noOfFragments", noOfFragments);
		getSummaryInfo.put("fragmentSize", fragmentSize);
		getSummaryInfo.put("noOfCharToRead", noOfCharToRead);
		getSummaryInfo.put("textSummarySize", textSummarySize);
		getSummaryInfo.put("entryList", entryList);
		getSummaryInfo.put("include", include);
		getSummaryInfo.put("highlightPreTag", highlightTag.getPreTag());
		getSummaryInfo.put("highlightPostTag", highlightTag.getPostTag());
		getSummaryInfo.put("highlightClass", highlightClass);
		Class<?> parameterTypes[] = new Class<?>[1];
		parameterTypes[0] = HashMap.class;
		Object[] input = new Object[1];
		input[0] = getSummaryInfo;
		String className = "com.adventnet.zoho.search.util.GetSummary";
		if (isMultiField) {
			className = "com.adventnet.zoho.search.util.MultiFieldGetSummary";
		}
		int methKey = SearchGridUtil.getMethodKey("getResponse", parameterTypes);
		// This call uses its own flag, is-commonDFSSearch-authentication-enabled, not the search
		// authentication flag.
		boolean isCommonDFSSearchAuthEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-commonDFSSearch-authentication-enabled", "false"));
		Object result = sendRequestToDataNode(dfsFileInfo, 1, methKey, input, className, isCommonDFSSearchAuthEnabled);
		if (result instanceof HashMap) {
			return ((HashMap) result);
		} else {
			LOGGER.log(Level.SEVERE, "getResponse result {0} ", result);
			return null;
		}
	}

	/**
	 * Sends the same request to each of the block's locations in turn, closing the previous socket
	 * before opening the next, and returns the last location's answer. An exception from any
	 * connect or send ends the loop and propagates. The last socket is closed in finally, with
	 * close errors ignored. Example: locations [A,B,C] give three calls, and C's answer is
	 * returned.
	 */
	public Object sendRequestToDataNode(BlockInfo fInfo, int oprType,
			int methKey, Serializable args, String implClassName, boolean isSearchDFSAuthEnabled)
			throws Exception {
		Object result = null;
		SocketWrapper socket = null;
		try {
			String[] dnInfoArr = fInfo.getLocations();
			ArrayList locationList = new ArrayList(Arrays.asList(dnInfoArr));
			for (String dnInfo : dnInfoArr) {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException io) {
					}
					socket = null;
				}
				// Each location is passed as the searchInMachine hint with no query, so
				// DefaultSearchPolicy makes the choice from that hint.
				Object[] obj = createSocket(fInfo, dnInfo, locationList);
				socket = (SocketWrapper) obj[0];
				result = sendRequestToDataNode(socket, fInfo, oprType, methKey, args,implClassName, isSearchDFSAuthEnabled);
			}

		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException io) {
				}
			}
		}
		return result;
	}

	/**
	 * Short form for non-search requests: not the first node, fresh statistics and no query, which
	 * selects DefaultSearchPolicy.
	 */
	private Object[] createSocket(BlockInfo fInfo, String searchInMachine,
			ArrayList locationList) throws FSException {
		return createSocket(fInfo, searchInMachine, locationList, false, new SearchDataStatistics(), null);
	}

	/**
	 * Connects to one replica and returns {socket, datanode, milliseconds lost on failed
	 * connects}. The first attempt uses the node chosen by the search policy: the account's own
	 * policy when a query is given, DefaultSearchPolicy otherwise. Every failure is logged and
	 * counted in the metrics and the circuit breaker, and FSException ends the loop once no node
	 * remains. Only the dnVec copy shrinks; locationList is never modified here.
	 */
	private Object[] createSocket(BlockInfo fInfo, String searchInMachine,
			ArrayList locationList, boolean isFirstNode, SearchDataStatistics searchDataStatistics, SearchQueryObject sqo)
			throws FSException {
		long connectFailedDur = 0l;
		int unConnectableNodesCount = 0;
		long startTime = System.currentTimeMillis();

		boolean firstTime = true;
		Vector dnVec = new Vector(locationList);
		String dataNode = null;
		Object[] obj = new Object[3];
		SearchPolicyInterface searchPolicy;
		if(sqo!=null){
			searchPolicy = SearchPolicyUtil.getSearchPolicyImpl(sqo.getStoreName(),sqo.getServiceName());
		} else{
			searchPolicy = new DefaultSearchPolicy();
		}
		try{
			String preferredDataNode = searchPolicy.getDatanodeForSearch(dnVec, fInfo.getBlockId(),searchInMachine,searchDataStatistics);
			while (true) {
				long start = System.currentTimeMillis();
				try {
					if (firstTime) {
						dnVec.remove(preferredDataNode);
						dataNode = preferredDataNode;
						firstTime = false;
					} else {
						// Later attempts take a random remaining node out of dnVec, so it cannot
						// be picked again. Example: with [B,C] left after a failure, nextInt(2)
						// picks one and leaves the other for the next failure.
						dataNode = "" + dnVec.remove(secureRandom.nextInt(dnVec.size()));
					}
					SocketWrapper socket = ZSComponent.getFSMethodClient().getSocket();
					int connectTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("dfs-search-connect-time", "3000"));
					socket.connect(dataNode,connectTimeOut);
					int soTimeOut;
					// The first-search read timeout (configurable, defaulting to
					// SearchGridConstants.firstSearchTimeOutValue) applies only on the first
					// replica and only when at least two others remain. Example: three replicas
					// with a successful first connect leave 2 in dnVec, so this timeout applies.
					if (dnVec.size() > 1 && isFirstNode) {
						soTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(
								"first-search-soTimeout", ""
										+ SearchGridConstants.firstSearchTimeOutValue));
					} else {
						soTimeOut = SearchGridConstants.searchTimeOutValue;
					}
					socket.setSoTimeout(soTimeOut);
					// Measured from before the first attempt, so the reported connection time
					// includes time lost on failed nodes.
					DataCollectionUtil.miSearchDataNodeSocketConnectionTime(System.currentTimeMillis()
							- startTime, dataNode);
					obj[0] = socket;
					obj[1] = dataNode;
					obj[2] = connectFailedDur;
					LOGGER.log(Level.FINER, "Socket connected to {0} and took {1} ms for {2}", new Object[] {dataNode,(System.currentTimeMillis() - start),fInfo.getBlockId()});
					return obj;

				} catch (Exception e) {
					unConnectableNodesCount += 1;
					connectFailedDur += (System.currentTimeMillis() - start);
					String warning = "Exception while connecting to dn while search : "
							+ dataNode + " block " + fInfo.getBlockId()
							+ " isFirstNode " + isFirstNode + " time "
							+ connectFailedDur + " unConnectableNodesCount "
							+ unConnectableNodesCount + " dnVec " + dnVec;
					LOGGER.log(Level.WARNING, warning, e);
					// After any failed connect, the remaining attempts use the normal read
					// timeout.
					isFirstNode = false;
					DataCollectionUtil.miSearchFailedDataNode(dataNode);
					// Connect failures are recorded against the datanode with no store name.
					DataNodeCircuitBreaker.incrementFailures(null,dataNode,true);
					if (dnVec.size() != 0) {
						LOGGER.log(Level.WARNING, "trying in remaining nodes");
					} else {
						throw new FSException("All Search Nodes Failed:: "
								+ warning, e);
					}
				}
			}
		}catch(Exception ie){
			// Every failure, including the FSException thrown by the loop and any policy error, is
			// wrapped in a new FSException, so an earlier FSException appears as its cause.
			String warning = "Exception connecting to dn "+dataNode+"\n"
					+SearchGridUtil.stringifyException(ie);
			LOGGER.log(Level.WARNING, warning);
			throw new FSException(warning, ie);
		}finally {
			// The unconnectable count is passed to the statistics on success and on failure alike.
			if(searchDataStatistics != null)	searchDataStatistics.setUnConnectableNodesCount(unConnectableNodesCount);
		}
	}

	/**
	 * Sends one request over a connected socket and returns the datanode's answer. A read timeout
	 * becomes code 91, and an FSException whose code is in COMMON_SEARCH_FAILURES becomes that
	 * code; both count as failed-node metrics and reach the caller as answers. An EOFException
	 * triggers a connectivity check, which gives 91 when the check throws and otherwise falls
	 * through. Any other exception is wrapped in a new FSException naming the node and block.
	 */
	private Object sendRequestToDataNode(SocketWrapper s, BlockInfo fInfo,int oprType, int methKey, Serializable serializable, String implClassName, boolean isSocketAuthenticationEnabled) throws FSException {
		Object result = null;
		try {
			LOGGER.log(Level.FINER, "sendRequestToDataNode {0} ", new Object[] { fInfo.getBlockId() });
			result = s.getSearchResponse(isSocketAuthenticationEnabled, fInfo, oprType, methKey, implClassName, serializable);
		} catch (Exception e) {
			// The datanode name is the remote address string with its first character dropped.
			String dataNode = (s.getRemoteSocketAddress()+"").substring(1);
			if( (e instanceof SocketTimeoutException) || ( (e instanceof FSException) && (SearchDFSConstants.COMMON_SEARCH_FAILURES.contains( (long) ((FSException) e).getErrorCode()) ) ) ) {
				DataCollectionUtil.miSearchFailedDataNode(dataNode);
				return ((e instanceof SocketTimeoutException) ? 91L : (long) ((FSException)e).getErrorCode());
			} else if (e instanceof EOFException) {
				try{
					DFSUtil.checkNodesConn(new String[] {dataNode });

				}catch (Exception ex){
					return 91L;
				}
			}
			throw new FSException("Exception during search in dn : "+ dataNode + "\nBlock : " + fInfo.getBlockId(),e);
		}
		return result;
	}

	/**
	 * True when IndexConfigManager marks the query's category service as a connector;
	 * getSearchResult then skips field-config handling for it.
	 */
	private boolean isConnectorService(SearchQueryObject sqo) throws Exception {

		String serviceName = sqo.getCategoryServiceName();

		if(IndexConfigManager.isConnector(serviceName)){
			return true;
		}else{
			return false;
		}

	}
}
