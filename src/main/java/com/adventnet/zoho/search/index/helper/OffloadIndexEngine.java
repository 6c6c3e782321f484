/*
 * Runs two background worker pools that drain queued offload indexing events, one for the main
 * index and one for DR. The public add methods wrap a service name in an event scoped to the
 * separate DB and push it onto the matching static queue, but only when indexing is allowed and
 * offload is enabled for that service. Each dispatcher thread takes an event and asks a fresh
 * helper for the next batch of data, processing batches until none is left or processing says to
 * stop. It then releases the event from the queue's in-progress tracking. Both pools start in the
 * static initializer, so the first use of the class starts every thread.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.index.EventQueue;
import com.adventnet.zoho.search.index.EventQueueType;
import com.adventnet.zoho.search.index.IndexDataObject;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.conf.Configuration;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OffloadIndexEngine {

	private static final Logger LOGGER = Logger.getLogger(OffloadIndexEngine.class.getName());
	/**
	 * Shared by every main dispatcher thread; assigned once in initialize() and fed only by
	 * addDocToMainIndex.
	 */
	private static EventQueue eventQueue;
	/**
	 * Shared by every DR dispatcher thread; assigned once in initialize() and fed only by
	 * addDocToDRIndex.
	 */
	private static EventQueue drEventQueue;
	
	static {
		// Runs when the class is initialized, so any add call finds both queues created and the
		// workers already polling.
		initialize();
	}
	
	/**
	 * Creates both queues before starting any thread, because each dispatcher takes its queue
	 * reference at construction. Worker counts come from configuration and default to 1 each. A
	 * configured 0 starts no dispatcher for that queue, so events added to it are never taken by
	 * this class. The boolean result is always true.
	 */
	private static boolean initialize() {
		eventQueue = new EventQueue(SearchGridUtil.getOffloadIndexThreadCount());
		drEventQueue = new EventQueue(SearchGridUtil.getOffloadIndexThreadCount());
		int workerThreads = Configuration.getInteger("search.index.offload.main.threads.count", 1);
		int drWorkerThreads = Configuration.getInteger("search.index.offload.dr.threads.count", 1);
		for(int i = 0 ; i < workerThreads ; i++ ) {
			new EventDispatcher(eventQueue, "OffloadIndexThread-"+i).start();
		}
		LOGGER.log(Level.INFO, "SeparateIndexEngine initialized with {0} threads", workerThreads);
		for(int i = 0 ; i < drWorkerThreads ; i++ ) {
			new DREventDispatcher(drEventQueue, "DROffloadIndexThread-"+i).start();
		}
		LOGGER.log(Level.INFO, "SeparateIndexEngine initialized with {0} threads", drWorkerThreads);
		return true;
	}
	
	////////////////// Queue APIs
	
	public static void addDocToMainIndex(String serviceName) throws Exception {
		// The event gets the fixed separate-DB scope and the offload event type, the same shape
		// the DR variant builds.
		addDocToMainIndex( new EventQueueType(serviceName, OffloadAccountsInfo.SEPARATEDB, SearchGridConstants.INDEXEVENTTYPE.INDEX_OFFLOAD) );
	}
	
	/**
	 * Drops the event silently unless indexing is allowed for the service and offload indexing is
	 * enabled for it; only the accepted case is logged.
	 */
	private static void addDocToMainIndex(EventQueueType eventQueueType) {
		if(IndexUtil.checkForIndexing(eventQueueType.getServiceName()) && OffloadAccountsInfo.isIndexOverloadEnabled(eventQueueType.getServiceName())) {
			LOGGER.log(Level.FINE," adding service to the queue {0} ",eventQueueType);
			eventQueue.add(eventQueueType);
		}
	}
	
	////////////////// DR Queue APIs
	
	public static void addDocToDRIndex(String serviceName) throws Exception {
		// Builds the same event as the main path but routes it to the DR queue.
		addDocToDRIndex( new EventQueueType(serviceName, OffloadAccountsInfo.SEPARATEDB, SearchGridConstants.INDEXEVENTTYPE.INDEX_OFFLOAD) );
	}
	
	/**
	 * Same gate as the main path; an event that fails either check never reaches drEventQueue.
	 */
	private static void addDocToDRIndex(EventQueueType eventQueueType) {
		if(IndexUtil.checkForIndexing(eventQueueType.getServiceName()) && OffloadAccountsInfo.isIndexOverloadEnabled(eventQueueType.getServiceName())) {
			LOGGER.log(Level.FINE," adding service to the queue {0} ",eventQueueType);
			drEventQueue.add(eventQueueType);
		}
	}
	
	////////////////// Other helper methods/Classes
	
	static class EventDispatcher extends Thread {
		
		
		/**
		 * The instance passed in from initialize(), shared with the other main dispatchers.
		 */
		private EventQueue queue = null;
		public EventDispatcher(EventQueue queue, String name)
		{
			this.queue = queue;
			setName(name);
		}
		
		/**
		 * Loops until read-only mode is switched on, handling one event per pass. The flag is
		 * checked only between events, so a service whose batches are underway is drained first.
		 * Any Throwable in a pass is logged, and the thread goes on to the next event instead of
		 * ending.
		 */
		public void run() 
		{
			while(!SearchGridUtil.isReadOnlyMode) 
			{
				EventQueueType eventQueueType = null;
				String serviceName = "";
				String scopeName = "";
				// Captured each pass so the finally block can undo the per-store suffix added
				// while processing.
				String threadName = Thread.currentThread().getName();

				try {
					eventQueueType = (EventQueueType) queue.remove();
					// A null from remove() means nothing to do this pass; the finally block skips
					// the release because eventQueueType stays null.
					if(eventQueueType == null) {
						continue;
					}
					serviceName = eventQueueType.getServiceName();
					scopeName = eventQueueType.getScopeName();

					// While a DR conflict is flagged for the service, main-side indexing for it is
					// held off.
					boolean isDRConflictOccurs = GridSwitchHandler.isDRConflictOccurs(serviceName);

					if(isDRConflictOccurs) {
						LOGGER.log(Level.FINE, "DR Conflict has occurred, so stopped processing in main for service {0} ",serviceName);
						try {
							// Pauses one second and moves on; the event is not re-added here, only
							// released in the finally block.
							Thread.sleep(1000);
						} catch (Exception e) {
							LOGGER.log(Level.FINER, "exception in thread sleep for perdoc delay",e);
						}
						continue;
					}
	
					boolean canProcessChanges = true;
					// Drains the service's pending work in batches: each pass uses a new helper,
					// and the loop stops when no data object comes back or process returns false.
					while(canProcessChanges) {
	
						long start = System.currentTimeMillis();
						OffloadIndexEngineHelper indexEngineHelper = new OffloadIndexEngineHelper();
						IndexDataObject indexDataObject = indexEngineHelper.getIndexDataObjectToProcess(serviceName, null, scopeName);
						if(indexDataObject == null) {
							break;
						}
						// Accounts enabled for inverse index are processed by
						// InverseOffloadIndexEngineHelper rather than the helper that fetched the
						// data. Either way, the thread name shows the store and mode while the
						// batch runs.
						if (!InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexDataObject.getStoreName(), indexDataObject.getServiceName())) {
							Thread.currentThread().setName(threadName+"_"+indexDataObject.getStoreName()+"_NORMALINDEX");
							canProcessChanges = indexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
						} else {
							Thread.currentThread().setName(threadName+"_"+indexDataObject.getStoreName()+"_INVERSEINDEX");
							InverseOffloadIndexEngineHelper inverseIndexEngineHelper = new InverseOffloadIndexEngineHelper();
							canProcessChanges = inverseIndexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
						}
						// Records elapsed time per processed batch under the main tag; the final
						// empty fetch breaks out before this line and is not counted.
						DataCollectionUtil.miIndexThreadStats("main", serviceName, scopeName, System.currentTimeMillis()-start);
					}
	
				} catch (Throwable e) {
					LOGGER.log(Level.SEVERE, "Unable to index documents for service :  "+serviceName, e);
				}finally{
					// Runs after success, skip, conflict and failure alike, so the thread name
					// loses its store suffix and any taken event is released from the queue's
					// in-progress tracking.
					Thread.currentThread().setName(threadName);
					if(eventQueueType != null) {
						queue.removeFromCurrProcessed(eventQueueType.getQueueInfo());
					}
				}
			}
		}
	}
	
	/**
	 * Same loop as EventDispatcher but for the DR queue: it uses the DR helpers, tags stats as dr,
	 * makes no DR conflict check, and calls the grid switch handler once a service's batches are
	 * drained.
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
					while(canProcessChanges) {
	
						long start = System.currentTimeMillis();
						DROffloadIndexEngineHelper indexEngineHelper = new DROffloadIndexEngineHelper();
						IndexDataObject indexDataObject = indexEngineHelper.getIndexDataObjectToProcess(serviceName, null, scopeName);
						if(indexDataObject == null) {
							break;
						}
						if (!InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexDataObject.getStoreName(), indexDataObject.getServiceName())) {
							Thread.currentThread().setName(threadName+"_"+indexDataObject.getStoreName()+"_NORMALINDEX");
							canProcessChanges = indexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
						} else {
							Thread.currentThread().setName(threadName+"_"+indexDataObject.getStoreName()+"_INVERSEINDEX");
							DRInverseOffloadIndexEngineHelper inverseIndexEngineHelper = new DRInverseOffloadIndexEngineHelper();
							canProcessChanges = inverseIndexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
						}
						DataCollectionUtil.miIndexThreadStats("dr", serviceName, scopeName, System.currentTimeMillis()-start);
					}
					// Reached only when the batch loop ends without an exception; a failure jumps
					// to the catch and skips the grid switch for that service.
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
