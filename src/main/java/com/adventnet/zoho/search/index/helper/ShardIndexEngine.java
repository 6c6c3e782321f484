/*
 * Runs two background worker pools for shard-wise indexing, one draining a main-index queue and
 * one draining a DR queue, all started from the static initializer. An event carries a service and
 * a scope, taken either from a queue info string or from a service and store pair. It is queued
 * only when indexing is allowed and the service has at least one store with shard-wise indexing
 * enabled. Dispatchers fetch and process batches with the shard helpers, switching to the inverse
 * index helpers for accounts enabled for it. They then release the event from the queue's
 * in-progress tracking.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.index.EventQueue;
import com.adventnet.zoho.search.index.EventQueueType;
import com.adventnet.zoho.search.index.IndexDataObject;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.zoho.conf.Configuration;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ShardIndexEngine {

	private static final Logger LOGGER = Logger.getLogger(ShardIndexEngine.class.getName());
	/**
	 * Shared by every main shard dispatcher; assigned once in initialize() and fed by the
	 * addDocToMainIndex variants.
	 */
	private static EventQueue eventQueue;
	/**
	 * Shared by every DR shard dispatcher; assigned once in initialize() and fed by the
	 * addDocToDRIndex variants.
	 */
	private static EventQueue drEventQueue;
	
	static {
		// Runs when the class is initialized, so both queues exist and workers are running before
		// the first event is added.
		initialize();
	}
	
	/**
	 * Builds both queues from the index thread count before any dispatcher starts. Each pool's
	 * size comes from configuration with a default of 2, and a configured 0 leaves that queue
	 * without a consumer in this class. Always returns true.
	 */
	private static boolean initialize() {
		eventQueue = new EventQueue(SearchGridUtil.getIndexThreadCount());
		drEventQueue = new EventQueue(SearchGridUtil.getIndexThreadCount());
		int workerThreads = Configuration.getInteger("search.shard.index.main.threads.count", 2);
		int drWorkerThreads = Configuration.getInteger("search.shard.index.dr.threads.count", 2);
		for(int i = 0 ; i < workerThreads ; i++ ) {
			new EventDispatcher(eventQueue, "ShardIndexThread-"+i).start();
		}
		LOGGER.log(Level.INFO, "ShardIndexEngine initialized with {0} threads", workerThreads);
		
		for(int i = 0 ; i < drWorkerThreads ; i++ ) {
			new DREventDispatcher(drEventQueue, "DRShardIndexThread-"+i).start();
		}
		LOGGER.log(Level.INFO, "ShardIndexEngine initialized with {0} threads", drWorkerThreads);
		return true;
	}
	
	////////////////// Queue APIs
	
	public static void addDocToMainIndex(String queueInfo) throws Exception {
		// The service and scope are both split out of the queue info string, so the scope varies
		// per event rather than being fixed.
		String serviceName = ServiceQueueUtil.getServiceName(queueInfo);
		String scopeName = ServiceQueueUtil.getScopeName(queueInfo);
		addDocToMainIndex( new EventQueueType(serviceName,scopeName, SearchGridConstants.INDEXEVENTTYPE.SHARD_INDEX) );
	}

	/**
	 * Derives the scope from the service and store, for callers that know only the store.
	 */
	public static void addDocToMainIndexForStoreName(String serviceName, String storeName) throws Exception {
		String scopeName = ServiceQueueUtil.getScope(serviceName, storeName);
		addDocToMainIndex( new EventQueueType(serviceName,scopeName, SearchGridConstants.INDEXEVENTTYPE.SHARD_INDEX) );
	}
	
	/**
	 * Nothing is queued when indexing is off for the service or when its list of shard-wise
	 * enabled stores is empty; skipped events leave no log line.
	 */
	private static void addDocToMainIndex(EventQueueType eventQueueType) throws Exception{
		if(IndexUtil.checkForIndexing(eventQueueType.getServiceName()) && !ShardWiseIndexingUtil.getShardWiseIndexEnabledStoreNameList(eventQueueType.getServiceName()).isEmpty()) {
			LOGGER.log(Level.FINE," adding service to the queue {0} ",eventQueueType);
			eventQueue.add(eventQueueType);
		}
	}
	////////////////// DR Queue APIs
	
	public static void addDocToDRIndex(String queueInfo) throws Exception {
		// Parses the queue info the same way as the main path but targets the DR queue.
		String serviceName = ServiceQueueUtil.getServiceName(queueInfo);
		String scopeName = ServiceQueueUtil.getScopeName(queueInfo);
		addDocToDRIndex( new EventQueueType(serviceName,scopeName, SearchGridConstants.INDEXEVENTTYPE.SHARD_INDEX) );
	}

	/**
	 * Store-based entry for the DR queue, deriving the scope exactly as the main variant does.
	 */
	public static void addDocToDRIndexForStoreName(String serviceName, String storeName) throws Exception {
		String scopeName = ServiceQueueUtil.getScope(serviceName, storeName);
		addDocToDRIndex( new EventQueueType (serviceName,scopeName, SearchGridConstants.INDEXEVENTTYPE.SHARD_INDEX) );
	}
	
	private static void addDocToDRIndex(EventQueueType eventQueueType) throws Exception{
		// Same two checks as the main path; an event failing either one never reaches
		// drEventQueue.
		if(IndexUtil.checkForIndexing(eventQueueType.getServiceName()) && !ShardWiseIndexingUtil.getShardWiseIndexEnabledStoreNameList(eventQueueType.getServiceName()).isEmpty()) {
			LOGGER.log(Level.FINE," adding service to the queue {0} ",eventQueueType);
			drEventQueue.add(eventQueueType);
		}
	}
	

	////////////////// Other helper methods/Classes
	
	static class EventDispatcher extends Thread {
		
		
		/**
		 * Set from initialize() and shared with the other main shard dispatchers.
		 */
		private EventQueue queue = null;
		public EventDispatcher(EventQueue queue, String name)
		{
			this.queue = queue;
			setName(name);
		}
		
		/**
		 * Handles one event per pass until read-only mode is on. The flag is read only between
		 * events, so a service already being drained finishes first. A Throwable in a pass is
		 * logged and the thread continues with the next event.
		 */
		public void run() 
		{
			while(!SearchGridUtil.isReadOnlyMode) 
			{
				EventQueueType eventQueueType = null;
				String serviceName = "";
				String scopeName = "";
				// Saved so the finally block can restore the name after a per-store suffix is
				// added.
				String threadName = Thread.currentThread().getName();

				try {
					eventQueueType = (EventQueueType) queue.remove();
					// With no event there is nothing to release, and the finally block skips it
					// because eventQueueType is null.
					if(eventQueueType == null) {
						continue;
					}
					serviceName = eventQueueType.getServiceName();
					scopeName = eventQueueType.getScopeName();

					// Main-side shard indexing for a service is paused while a DR conflict is
					// flagged for it.
					boolean isDRConflictOccurs = GridSwitchHandler.isDRConflictOccurs(serviceName);

					if(isDRConflictOccurs) {
						LOGGER.log(Level.FINE, "DR Conflict has occurred, so stopped processing in main for service {0} ",serviceName);
						try {
							// Waits one second before the next pass; the event is released in
							// finally and not re-added here.
							Thread.sleep(1000);
						} catch (Exception e) {
							LOGGER.log(Level.FINER, "exception in thread sleep for perdoc delay",e);
						}
						continue;
					}
	
					boolean canProcessChanges = true;
					// Each pass builds a new ShardIndexEngineHelper and fetches the next data
					// object. The loop ends when none is returned or when process reports false.
					while(canProcessChanges) {
						long start = System.currentTimeMillis();
						ShardIndexEngineHelper indexEngineHelper = new ShardIndexEngineHelper();
						IndexDataObject indexDataObject = indexEngineHelper.getIndexDataObjectToProcess(serviceName, null, scopeName);
						if(indexDataObject == null) {
							break;
						}
						// For accounts enabled for inverse index, processing goes to
						// InverseIndexEngineHelper, although the shard helper fetched the data.
						// The thread name carries the store and mode during the batch.
						if (!InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexDataObject.getStoreName(), indexDataObject.getServiceName())) {
							Thread.currentThread().setName(threadName+"_"+indexDataObject.getStoreName()+"_NORMALINDEX");
							canProcessChanges = indexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
						} else {
							Thread.currentThread().setName(threadName+"_"+indexDataObject.getStoreName()+"_INVERSEINDEX");
							InverseIndexEngineHelper inverseIndexEngineHelper = new InverseIndexEngineHelper();
							canProcessChanges = inverseIndexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
						}
						// Timed per processed batch under the main tag; the empty fetch that ends
						// the loop is not recorded.
						DataCollectionUtil.miIndexThreadStats("main", serviceName, scopeName, System.currentTimeMillis()-start);
					}
	
				} catch (Throwable e) {
					LOGGER.log(Level.SEVERE, "Unable to index documents for service :  "+serviceName, e);
				}finally{
					// Always restores the base thread name, and releases the event from
					// in-progress tracking whenever one was taken, including after a conflict skip
					// or a failure.
					Thread.currentThread().setName(threadName);
					if(eventQueueType != null) {
						queue.removeFromCurrProcessed(eventQueueType.getQueueInfo());
					}
				}
			}
		}
	}
	
	/**
	 * DR counterpart of EventDispatcher: it uses DRShardIndexEngineHelper and
	 * DRInverseIndexEngineHelper, tags stats as dr, has no conflict check, and runs the DR grid
	 * switch handling after draining.
	 */
	static class DREventDispatcher extends Thread {
		
		private EventQueue queue = null;
		public DREventDispatcher(EventQueue queue, String name)
		{
			this.queue = queue;
			setName(name);
		}
		
		public void run() 
		{
			while(!SearchGridUtil.isReadOnlyMode) 
			{
				EventQueueType eventQueueType = null;
				String serviceName = "";
				String scopeName = "";
				String threadName = Thread.currentThread().getName();

				try {
					eventQueueType = (EventQueueType) queue.remove();
					if(eventQueueType == null) {
						continue;
					}
					serviceName = eventQueueType.getServiceName();
					scopeName = eventQueueType.getScopeName();
	
					boolean canProcessChanges = true;
					// Keeps processing batches for the service until the DR helper finds no data
					// object or process returns false.
					while(canProcessChanges) {
	
						long start = System.currentTimeMillis();
						DRShardIndexEngineHelper indexEngineHelper = new DRShardIndexEngineHelper();
						IndexDataObject indexDataObject = indexEngineHelper.getIndexDataObjectToProcess(serviceName, null, scopeName);
						if(indexDataObject == null) {
							break;
						}
						if (!InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexDataObject.getStoreName(), indexDataObject.getServiceName())) {
							Thread.currentThread().setName(threadName+"_"+indexDataObject.getStoreName()+"_NORMALINDEX");
							canProcessChanges = indexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
						} else {
							Thread.currentThread().setName(threadName+"_"+indexDataObject.getStoreName()+"_INVERSEINDEX");
							DRInverseIndexEngineHelper inverseIndexEngineHelper = new DRInverseIndexEngineHelper();
							canProcessChanges = inverseIndexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
						}
						// Timed per processed batch under the dr tag.
						DataCollectionUtil.miIndexThreadStats("dr", serviceName, scopeName, System.currentTimeMillis()-start);
					}
					// Only reached when every batch finished without throwing; an exception skips
					// the grid switch for this service on this pass.
					GridSwitchHandler.handleGridSwitchForDR(serviceName);
				} catch (Throwable e) {
					LOGGER.log(Level.SEVERE, "Unable to index dr documents for service :  "+serviceName, e);
				}finally{
					Thread.currentThread().setName(threadName);
					if(eventQueueType != null) {
						queue.removeFromCurrProcessed(eventQueueType.getQueueInfo());
					}
				}
			}
		}
	}
}
