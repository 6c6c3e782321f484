/*
 * Runs indexing for the main grid. Services are queued on one shared EventQueue, and configured
 * dispatcher threads drain them in batches. Each batch goes to the normal or the inverse helper,
 * depending on whether the store is enabled for inverse indexing. Unlike the DR engine, a service
 * is skipped while a DR conflict is reported for it, statistics are recorded per batch, and a
 * per-service thread count can be pushed to the queue. Each queue entry is released in a finally
 * block.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.index.EventQueue;
import com.adventnet.zoho.search.index.EventQueueType;
import com.adventnet.zoho.search.index.IndexDataObject;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.zoho.conf.Configuration;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * IndexEngine queues services for indexing and processes their changes
 * in worker threads.
 */
public class IndexEngine {

    private static final Logger LOGGER = Logger.getLogger(IndexEngine.class.getName());

    /**
     * Shared by every dispatcher thread, the add methods and setThreadCount; it is assigned once
     * during class initialization.
     */
    private static EventQueue eventQueue;

    static {
        // Runs on the class's first use, so the first call to any static method starts the
        // workers.
        initialize();
    }

    /**
     * Creates the event queue and starts the worker threads
     */
    private static boolean initialize() {
        eventQueue = new EventQueue(SearchGridUtil.getIndexThreadCount());
        // The thread count comes from configuration and falls back to 4, which starts
        // IndexThread-0 through IndexThread-3.
        int workerThreads = Configuration.getInteger("search.indexing.main.threads.count", 4);

        for (int i = 0; i < workerThreads; i++) {
            new EventDispatcher(eventQueue, "IndexThread-" + i).start();
        }

        LOGGER.log(Level.INFO, "IndexEngine initialized with {0} threads", workerThreads);
        return true;
    }

    public static void setThreadCount(String serviceName, Integer threadCount) {
        // Only forwards the limit for one service to the queue; threads that are already running
        // are not started or stopped here.
        eventQueue.setThreadCount(serviceName, threadCount);
    }

    /**
     * This method takes the queue info and adds its service to the index queue
     */
    public static void addDocToIndex(String queueInfo) throws Exception {
        // Both public entry points queue a NORMAL_INDEX event. The choice between normal and
        // inverse indexing is made per batch by the dispatcher.
        String serviceName = ServiceQueueUtil.getServiceName(queueInfo);
        String scopeName  = ServiceQueueUtil.getScopeName(queueInfo);
        addDocToIndex(new EventQueueType(serviceName,scopeName,SearchGridConstants.INDEXEVENTTYPE.NORMAL_INDEX));
    }

    public static void addDocToIndexForStoreName(String serviceName, String storeName) throws Exception{
        String scopeName =  ServiceQueueUtil.getScope(serviceName, storeName);
        addDocToIndex(new EventQueueType(serviceName,scopeName,SearchGridConstants.INDEXEVENTTYPE.NORMAL_INDEX));
    }

    private static void addDocToIndex(EventQueueType eventQueueType) {
        // Services for which checkForIndexing returns false are dropped here with no log and no
        // error.
        if (IndexUtil.checkForIndexing(eventQueueType.getServiceName())) {
            LOGGER.log(Level.FINE, " adding service to the queue {0} ", eventQueueType);
            eventQueue.add(eventQueueType);
        }
    }

    /**
     * This class would process the virtual dataObject in batches
     *
     */
    static class EventDispatcher extends Thread {

        private EventQueue queue;

        public EventDispatcher(EventQueue queue, String name) {
            this.queue = queue;
            setName(name);
        }

        @Override
        public void run() {

            // Read-only mode is checked only before the next entry is taken; a service already
            // being drained finishes first.
            while (!SearchGridUtil.isReadOnlyMode) {
                EventQueueType eventQueueType = null;
                String serviceName = "";
                String scopeName = "";
                // The base name is kept so the finally block can undo the per-store rename made
                // below.
                String threadName =  Thread.currentThread().getName();
                try {
                    eventQueueType = (EventQueueType) queue.remove();
                    // A null from the queue restarts the outer loop, which checks read-only mode
                    // again.
                    if (eventQueueType == null) {
                        continue;
                    }
                    serviceName = eventQueueType.getServiceName();
                    scopeName = eventQueueType.getScopeName();
                    // While a DR conflict is reported for the service, none of its changes are
                    // processed on this pass.
                    boolean isDRConflictOccurs = GridSwitchHandler.isDRConflictOccurs(serviceName);
                    if (isDRConflictOccurs) {
                        LOGGER.log(Level.FINE, "DR Conflict has occurred, so stopped processing in main for service {0} ", serviceName);
                        try {
                            // The one-second sleep paces the loop while the conflict lasts. An
                            // interrupt is only logged and the thread carries on.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            LOGGER.log(Level.FINER, "exception in thread sleep for perdoc delay", e);
                        }
                        // The finally block still runs after this continue, so the entry is
                        // released even though nothing was processed.
                        continue;
                    }
                    boolean canProcessChanges = true;
                    while (canProcessChanges) {
                        // The timer restarts for every batch, so each stats call below covers a
                        // single batch rather than the whole service.
                        long start = System.currentTimeMillis();
                        IndexEngineHelper indexEngineHelper = new IndexEngineHelper();
                        //If it doesnt return any indexableObjects no need loop this.
                        IndexDataObject indexDataObject = indexEngineHelper.getIndexDataObjectToProcess(serviceName, null, scopeName);
                        if (indexDataObject == null) {
                            break;
                        }
                        // Stores enabled for inverse indexing go to InverseIndexEngineHelper and
                        // all others to the normal helper. The thread is renamed, for example
                        // IndexThread-1_s1_NORMALINDEX, and the boolean returned decides whether
                        // to fetch another batch.
                        if(!InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexDataObject.getStoreName(),indexDataObject.getServiceName())) {
                            Thread.currentThread().setName(threadName + "_" + indexDataObject.getStoreName() + "_NORMALINDEX");
                            canProcessChanges = indexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(),indexDataObject.getDbQueryMetricsObj());
                        } else {
                            Thread.currentThread().setName(threadName + "_" + indexDataObject.getStoreName() + "_INVERSEINDEX");
                            InverseIndexEngineHelper inverseIndexEngineHelper = new InverseIndexEngineHelper();
                            canProcessChanges = inverseIndexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(),indexDataObject.getDbQueryMetricsObj());
                        }
                        // Runs after every processed batch but not after the final empty fetch,
                        // because the break above skips it.
                        DataCollectionUtil.miIndexThreadStats("main", serviceName, scopeName, System.currentTimeMillis() - start);
                        // main index thread stats
                    }
                } catch (Throwable th) {
                    // Catching Throwable keeps one failing service from ending the worker thread;
                    // it logs and continues with the next entry.
                    LOGGER.log(Level.SEVERE, "Unable to index documents for service :  " + serviceName, th);
                } finally {
		    // The name is restored and the entry released whether processing succeeded or threw.
		    // The release is skipped when no entry was taken.
		    Thread.currentThread().setName(threadName);
                    if(eventQueueType != null) {
                        queue.removeFromCurrProcessed(eventQueueType.getQueueInfo());
                    }
                }
            }
        }
    }
}
