/*
 * Keeps one upgrader per client type and, only on pre servers, runs a multi-chunk upgrade
 * scheduler and poller for it on a two-thread pool. getInstance returns the cached upgrader, or
 * creates one under a lock after checking the INSTALLATION property. startJobAndInitiatePoller
 * passes one account to the scheduler and then calls init, which submits the scheduler and poller
 * at most once per instance so that they run side by side.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.zoho.search.migration.upgradeindex.multichunk.MultiChunkUpgradePoller;
import com.adventnet.zoho.search.migration.upgradeindex.multichunk.MultiChunkUpgradeScheduler;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MultiChunkUpgrader 
{
	private static final Logger LOGGER = Logger.getLogger(MultiChunkUpgrader.class.getName());
    /**
     * One upgrader per clientType; the concurrent map allows the unlocked read in getInstance.
     */
    private static final Map<Integer,MultiChunkUpgrader> INSTANCES = new ConcurrentHashMap<>();
    /**
     * Exactly two threads, one for the scheduler and one for the poller, so neither task waits for
     * the other to finish.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final int clientType;
    private boolean pollerInitCompleted = false;

	private MultiChunkUpgradeScheduler scheduler;
    private MultiChunkUpgradePoller poller;
    private Future<?> schedulerFuture;
    private Future<?> pollerFuture;
    
    private MultiChunkUpgrader(int clientType) {
    	this.clientType = clientType;
        this.scheduler = new MultiChunkUpgradeScheduler(this.clientType);
        this.poller = new MultiChunkUpgradePoller(this.clientType);
    }
    
    /**
     * Fast path without a lock; a miss falls through to the synchronized createInstance, which
     * checks the map again so that racing callers get the same object.
     */
    public static MultiChunkUpgrader getInstance(int clientType) throws Exception {
        if (INSTANCES.containsKey(clientType)) {
            return INSTANCES.get(clientType);
        }
        return createInstance(clientType);
    }
    
    private static synchronized MultiChunkUpgrader createInstance(int clientType) throws Exception {
    	// Case-insensitive substring test: an INSTALLATION of "PreSearch" lowercases to
    	// "presearch" and passes, while any value without "pre" throws before an instance is made.
    	boolean isPreSearchServer = SearchGridUtil.getSearchSystemProperty("INSTALLATION").toLowerCase().contains("pre");
        if (!isPreSearchServer) { 
            throw new Exception("Upgrade Worker Thread Should run only in PreServer"); 
        }
        if (!INSTANCES.containsKey(clientType)) {
            MultiChunkUpgrader upgrader = new MultiChunkUpgrader(clientType);
            INSTANCES.put(clientType, upgrader);
        }
        return INSTANCES.get(clientType);
    }


    public void init() {
    	boolean isPreSearchServer = SearchGridUtil.getSearchSystemProperty("INSTALLATION").toLowerCase().contains("pre");
        if (!isPreSearchServer) { 
        	LOGGER.log(Level.WARNING, "MultiChunkUpgrader.init() called on non-pre server, skipping scheduler and poller initialization");
        	return;
        }
        if(!pollerInitCompleted) {
            synchronized(this) {
                // Checked again inside the lock so that two concurrent callers cannot submit the
                // scheduler and poller twice.
                if(!pollerInitCompleted) {
                    schedulerFuture = executor.submit(scheduler);
                    pollerFuture = executor.submit(poller);
                    pollerInitCompleted=true;
                }
            }
        }
    }
    
    public void startJobAndInitiatePoller(String service, String storename) throws Exception {
    	JSONObject accDetails = new JSONObject();
        accDetails.put("service", service);
        accDetails.put("store_name", storename);
        // The account goes to the scheduler before init starts the threads; later calls pass on
        // their account and leave the running threads as they are.
        scheduler.initiateUpgradeForAccount(accDetails);
        init();
    }
}
