/*
 * Runs a fixed pool of parser worker threads that share one static EventQueue of service queue
 * entries. addDocToParse puts an entry on the queue. A worker takes it and marks it as in
 * progress. It then locks and fetches the pending changes through the service's ParserBean and
 * parses them inside a transaction with a timeout. The worker clears the in-progress mark when
 * done, even on failure. While an entry is being parsed it can be queued again, but other workers
 * are not woken for it until it finishes.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.index.helper.IndexEngine;
import com.adventnet.zoho.search.util.Pair;
import com.adventnet.zoho.search.util.ParserUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

public class ParserEngine {

    private static final Logger LOGGER = Logger.getLogger(IndexEngine.class.getName());
    private static EventQueue eventQueue;

    static {
        // Runs once when the class loads, so the worker threads start on the first use of
        // ParserEngine.
        initialize();
    }

    private static boolean initialize() {
        eventQueue = new EventQueue();
        // The thread count comes from configuration and falls back to 4.
        int workerThreads = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfParserThreads, "4"));
        for (int i = 0; i < workerThreads; i++) {
            new EventDispatcher(eventQueue, "ParserThread-" + i).start();
        }
        LOGGER.log(Level.FINER, "ParserEngine initialized with {0} threads", workerThreads);
        return true;
    }

    static class EventDispatcher extends Thread {

        private EventQueue queue;

        public EventDispatcher(EventQueue queue, String name) {
            this.queue = queue;
            this.setName(name);
        }

        public void run() {

            // Both flags are read before each entry is taken, so a worker ends once parallel
            // parsing is off or read-only mode is on.
            while (SearchGridConstants.isParallelParsingEnable && !SearchGridUtil.isReadOnlyMode) {

                String queueInfo = "";
                String serviceName = "";
                String scopeName = "";
                DataObject dataObject = null;
                Set<String> storeNameSet = null;
                boolean isThreadAllocated = false;

                try {
                    // A null result means the wait ended with the queue still empty, so the worker
                    // loops and waits again.
                    queueInfo = (String) queue.remove();
                    if (queueInfo == null) {
                        continue;
                    }
                    serviceName = ServiceQueueUtil.getServiceName(queueInfo);
                    scopeName = ServiceQueueUtil.getScopeName(queueInfo);

                    ParserBean parserBean = SearchGridUtil.getParserBean(serviceName, scopeName);
                    // Marking the entry as in progress stops add from waking another worker for it
                    // until the finally block clears the mark.
                    queue.addToCurrProcessed(queueInfo);

                    boolean changedDocExists = true;
                    // The flag is cleared right after the first fetch, so each dequeued entry is
                    // fetched at most once, and not at all when the service's parse-changes
                    // setting is "false".
                    while (changedDocExists) {
                        String serviceParseChanges = serviceName + "-parse-changes";
                        String serviceConfValues = SearchGridUtil.getConfValue(serviceParseChanges, "true");
                        if (serviceConfValues.equals("false")) {
                            LOGGER.log(Level.FINE, "serviceProcessChanges value is {0}.  Processing changes stopped.", serviceParseChanges);
                            break;
                        }
                        Pair<DataObject, Set<String>> changeResult = parserBean.lockAndGetChanges(serviceName, scopeName);
                        changedDocExists = false;

                        if (changeResult != null) {
                            dataObject = changeResult.getFirst();
                            storeNameSet = changeResult.getSecond();
                        }
                    }

                    if (dataObject != null && !dataObject.isEmpty()) {

                        // Set before parsing so that, if parse throws, the catch block gives back
                        // the thread count taken for the locked stores.
                        isThreadAllocated = true;
                        ArrayList<String> maxThreadStoreNamesBefore = ParserUtil.getThreadLimitExceededStoreNames(serviceName);
                        // The entry goes back on the queue while this worker parses. Since it is
                        // marked as in progress, no waiting worker is notified, but a worker that
                        // next calls remove still picks it up.
                        addDocToParse(queueInfo); //adding the available changes in queue for parsing

                        // The timeout is in seconds, defaults to 600, and applies to transactions
                        // this thread begins afterwards.
                        int transactionTimeout = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + SearchGridConstants.parsingTimeAllowed, "600"));
                        TransactionManager tm = DataAccess.getTransactionManager();
                        tm.setTransactionTimeout(transactionTimeout);

                        parserBean.parse(serviceName, dataObject);

                        isThreadAllocated = false;
                        ArrayList<String> maxThreadStoreNamesAfter = ParserUtil.getThreadLimitExceededStoreNames(serviceName);
                        // If a store that was over its thread limit before parsing no longer is,
                        // the entry is queued again. For example, before [A, B] and after [A]
                        // fails containsAll, so the entry is re-added.
                        if (!maxThreadStoreNamesAfter.containsAll(maxThreadStoreNamesBefore)) //Updating the queue on completion if State of any store gets changed from max threads exceeded
                        {
                            addDocToParse(queueInfo);
                        }
                    }
                } catch (Throwable th) {
                    LOGGER.log(Level.SEVERE, "Unable to parse documents for service :  " + serviceName, th);
                    // Only true when the failure came from parse itself; failures earlier or later
                    // release nothing.
                    if (isThreadAllocated) {
                        ParserUtil.reduceParserThreadCount(serviceName, storeNameSet);
                    }
                } finally {
                    queue.removeFromCurrProcessed(queueInfo);
                }
            }
        }
    }

    public static void addDocToParse(String queueInfo) throws Exception {
        // Blacklisted entries are dropped without being queued.
        if (SearchGridUtil.isServiceBlackListed(queueInfo)) {
            return;
        }
        String serviceName = ServiceQueueUtil.getServiceName(queueInfo);

        // Non-delta services are queued only when this server accepts crawling, and delta services
        // only on a delta crawling server; an entry meeting neither condition is not queued.
        if (SearchGridUtil.checkAndAddForCrawling() && !SearchGridUtil.isDeltaService(serviceName)) {
            LOGGER.log(Level.FINE, "Adding service to the queue");
            eventQueue.add(queueInfo);
        }

        if (SearchGridUtil.isDeltaServiceCrawlingServer() && SearchGridUtil.isDeltaService(serviceName)) {
            LOGGER.log(Level.FINE, "Adding service to the queue");
            eventQueue.add(queueInfo);
        }

    }

    static class EventQueue {

        /**
         * Both vectors are read and changed only inside this object's synchronized methods.
         */
        Vector vector = new Vector();  //add the service names that are ready to be parsed
        Vector currentlyProcessedVector = new Vector();  //services currently being parsed

        public EventQueue() {
        }

        /**
         * Duplicates are ignored, so an entry appears in the pending list at most once.
         */
        public synchronized void add(String queueName) {
            //vector contains only those services whose document will be parsed at this worker at a particular time.
            if (!vector.contains(queueName)) {
                LOGGER.log(Level.FINEST, "parser:: vector does not contain the service name . adding  the service name {0}", queueName);
                vector.add(queueName);
            }

            //wake a waiting thread only if the service is not currently being parsed
            if (currentlyProcessedVector.isEmpty() || !currentlyProcessedVector.contains(queueName)) {
                LOGGER.log(Level.FINEST, "parser:: notifying the waiting thread to start parsing");
                notify();
            }
        }

        public synchronized void addToCurrProcessed(String queueName) {
            currentlyProcessedVector.add(queueName);
        }

        public synchronized void removeFromCurrProcessed(String queueName) {
            currentlyProcessedVector.remove(queueName);
        }

        /**
         * Waits only once; if woken with nothing pending it returns null instead of waiting again.
         */
        public synchronized Object remove() {
            if (vector.isEmpty()) {
                try {
                    LOGGER.log(Level.FINER, "parser:: vector is empty. calling wait ");
                    wait();
                    if (vector.isEmpty()) {
                        return null;
                    }
                } catch (InterruptedException e) {
                    LOGGER.log(Level.SEVERE, "parser:: interrupted exception ", e);
                    // Clears the interrupt status, then the method goes on to take the head entry.
                    Thread.interrupted();
                }
            }
            LOGGER.log(Level.FINER, "parser:: Vector is not empty : vector size is {0}", vector.size());
            String queueName = (String) vector.remove(0);
            return queueName;
        }
    }

}
