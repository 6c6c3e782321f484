/*
 * Runs indexing for the DR grid. Callers name a service, either through a queue-info string or
 * through a service and store. If indexing is allowed for that service, it goes onto one shared
 * EventQueue. Dispatcher threads started by the static initializer take entries off that queue.
 * For each service they fetch batch after batch of changes and hand each batch to the normal or
 * the inverse DR helper, chosen per store, until nothing is left or a helper returns false. After
 * a service is drained, grid-switch handling and thread statistics run, and the queue entry is
 * released in a finally block.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.index.EventQueue;
import com.adventnet.zoho.search.index.EventQueueType;
import com.adventnet.zoho.search.index.IndexDataObject;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.util.DFSUtil;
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
 * DRIndexEngine queues services for DR indexing and processes their changes
 * in worker threads.
 */
public class DRIndexEngine {

    private static final Logger LOGGER = Logger.getLogger(DRIndexEngine.class.getName());
    /**
     * Shared by every dispatcher thread and by the add methods; it is assigned once during class
     * initialization, before any entry can be added.
     */
    private static EventQueue eventQueue;

    static {

        // Java runs this on the class's first use, so the first call to any static add method is
        // what starts the worker threads.
        initialize();
    }

    private static boolean initialize() {
        eventQueue = new EventQueue(SearchGridUtil.getIndexThreadCount());
        // The thread count comes from configuration and falls back to 4, which starts threads
        // named DRIndexThread-0 through DRIndexThread-3.
        int workerThreads = Configuration.getInteger("search.indexing.dr.threads.count", 4);
        for (int i = 0; i < workerThreads; i++) {
            new EventDispatcher(eventQueue, "DRIndexThread-" + i).start();
        }
        LOGGER.log(Level.INFO, "DRIndexEngine initialized with {0} threads", workerThreads);
        return true;
    }

    /**
     * This method takes the queue info and adds its service to the index queue
     */
    public static void addDocToIndex(String queueInfo) throws Exception {
        // Both public entry points queue a NORMAL_INDEX event. Whether a store is really handled
        // by the normal or the inverse helper is decided later, per batch, inside the dispatcher.
        String serviceName = ServiceQueueUtil.getServiceName(queueInfo);
        String scopeName = ServiceQueueUtil.getScopeName(queueInfo);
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

            // Read-only mode is checked only before the next entry is taken, so a service that is
            // already being drained finishes its inner loop before the thread stops.
            while (!SearchGridUtil.isReadOnlyMode) {
                EventQueueType eventQueueType = null;
                String serviceName = "";
                String scopeName = "";
                // The base name is captured on each pass so the finally block can undo the
                // per-store rename made further down.
                String threadName =  Thread.currentThread().getName();
                try {

                    // This double check means only one dispatcher loads the DR name-node
                    // configuration. The inner check skips the load if the flag was set while this
                    // thread waited on the class lock. If the load throws, the catch logs it, and
                    // the next pass tries again before any entry is taken.
                    if (!SearchGridUtil.isDRNNDetailsPopulated.get()) {
                        synchronized (EventDispatcher.class) {
                            if (!SearchGridUtil.isDRNNDetailsPopulated.get()) {
                                DFSUtil.loadDRNameNodeConfig();
                            }
                        }
                    }

                    eventQueueType = (EventQueueType) queue.remove();
                    // A null from the queue simply restarts the outer loop, which checks read-only
                    // mode again.
                    if (eventQueueType == null) {
                        continue;
                    }

                    serviceName = eventQueueType.getServiceName();
                    scopeName = eventQueueType.getScopeName();

                    // The timer is started once around the whole drain, so the reported stat
                    // covers every batch of this service, unlike the per-batch timing in
                    // IndexEngine.
                    long start = System.currentTimeMillis();
                    boolean canProcessChanges = true;
                    while (canProcessChanges) {
                        // A fresh helper is built for each batch. It fetches the next batch (null
                        // is passed as the second argument) and also processes that batch when the
                        // store is not on inverse indexing.
                        DrIndexEngineHelper indexEngineHelper = new DrIndexEngineHelper();
                        //If it doesnt return any indexableObjects no need loop this.
                        IndexDataObject indexDataObject = indexEngineHelper.getIndexDataObjectToProcess(serviceName, null, scopeName);
                        if (indexDataObject == null) {
                            break;
                        }
                        // Stores enabled for inverse indexing go to DRInverseIndexEngineHelper and
                        // all others to the normal helper. The thread is renamed with the store
                        // and mode, for example DRIndexThread-0_s1_INVERSEINDEX, so logs show what
                        // it is working on. The boolean the helper returns decides whether another
                        // batch is fetched.
                        if(!InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexDataObject.getStoreName(),indexDataObject.getServiceName())) {
                            Thread.currentThread().setName(threadName + "_" + indexDataObject.getStoreName() + "_NORMALINDEX");
                            canProcessChanges = indexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
                        } else {
                            Thread.currentThread().setName(threadName + "_" + indexDataObject.getStoreName() + "_INVERSEINDEX");
                            DRInverseIndexEngineHelper inverseIndexEngineHelper = new DRInverseIndexEngineHelper();
                            canProcessChanges = inverseIndexEngineHelper.process(serviceName, indexDataObject.getStoreName(), scopeName, indexDataObject.getDataObject(),indexDataObject.getDbQueryMetricsObj());
                        }
                    }
                    // Runs only after the drain loop ends without throwing; an exception skips
                    // both the grid-switch handling and the stats call.
                    GridSwitchHandler.handleGridSwitchForDR(serviceName);
                    DataCollectionUtil.miIndexThreadStats("dr", serviceName,scopeName, System.currentTimeMillis() - start);
                    // dr index thread stats
                } catch (Throwable th) {
                    // Catching Throwable keeps a failing service from killing the worker thread;
                    // it logs and moves on to the next entry.
                    LOGGER.log(Level.SEVERE, "Unable to index dr documents for service :  " + serviceName, th);
                } finally {
		    // The name is restored and the entry released whether the work succeeded or failed.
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
