package com.adventnet.zoho.search.migration.upgradeindex.singlechunk;

import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.migration.upgradeindex.L4L9UpgradeUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * DataNodeWorker runs a job scheduler and a submitted job poller for a specific DataNode (IP).
 * It can be paused, resumed, or stopped at runtime.
 * Only one worker per IP and client type is allowed.
 */
public class DataNodeWorker {

    private static final Logger LOGGER = Logger.getLogger(DataNodeWorker.class.getName());
    
    /**
     * Global registry to track and manage all DataNodeWorker instances.
     * Key format: "{IP}_{clientType}"
     */
    private static final Map<String, DataNodeWorker> INSTANCES = new ConcurrentHashMap<>();
    
    /**
     * Worker status constants to indicate the overall operational state.
     */
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_PAUSED = "paused";
    public static final String STATUS_STOPPED = "stopped";
    
    /**
     * The IP address of the DataNode this worker is responsible for.
     * Each DataNode can have only one worker instance per client type.
     */
    private final String dataNodeIP;
    
    /**
     * The client type (MAIN or DR) this worker manages.
     */
    private final int clientType;
    
    /**
     * Thread pool for managing the JobScheduler and SubmittedJobHandler tasks.
     * Uses a fixed pool of 2 threads to run both components independently.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    
    /**
     * JobScheduler component responsible for scheduling jobs on this DataNode.
     */
    private final JobScheduler scheduler;
    
    /**
     * SubmittedJobHandler component responsible for polling submitted jobs.
     */
    private final SubmittedJobHandler poller;

    /**
     * Worker operational state flags. 
     * Uses volatile to ensure visibility across threads without synchronization overhead.
     */
    private volatile boolean isPaused = false;
    private volatile boolean isStopped = false;
    
    /**
     * Futures for the submitted tasks.
     * Used to track the execution state of the scheduler and poller tasks.
     */
    private Future<?> schedulerFuture;
    private Future<?> pollerFuture;

    /**
     * Private constructor enforcing singleton pattern per DataNode IP.
     * Initializes both the JobScheduler and SubmittedJobHandler components
     * and immediately starts them in separate threads.
     * 
     * @param ip The IP address of the DataNode
     * @param clientType The client type (MAIN or DR)
     */
    private DataNodeWorker(String ip, int clientType) {
        this.dataNodeIP = ip;
        this.clientType = clientType;
        
        // Initialize components with the same IP and client type
        this.scheduler = new JobScheduler(ip, clientType);
        // Both components must be assigned before start(), which submits them to the executor.
        this.poller = new SubmittedJobHandler(ip, clientType);

        // Start both components in separate threads
        start();
        LOGGER.log(Level.INFO, "DataNodeWorker created: IP={0}, clientType={1}", new Object[]{ip, clientType});
    }

    /**
     * Thread-safe singleton getter with fail-fast behavior.
     * Only works on pre-server. Throws IllegalStateException elsewhere.
     * Uses double-checked locking pattern to ensure optimal performance while
     * preventing multiple instances for the same IP and client type combination.
     * 
     * @param ip The IP address of the DataNode
     * @param clientType The client type (MAIN or DR)
     * @return DataNodeWorker instance for the specified IP and client type
     * @throws IllegalStateException if not running on pre-server
     */
    public static DataNodeWorker getInstance(String ip, int clientType) {
        // Pre-server check - fail fast
        boolean isPreSearchServer = SearchGridUtil.getSearchSystemProperty("INSTALLATION").toLowerCase().contains("pre");
        // Runs on every call, including lookups of existing workers. Any INSTALLATION value
        // containing "pre", in any case, passes.
        if (!isPreSearchServer) {
            throw new IllegalStateException("DataNodeWorker instances exist only on pre-server. Route DataNode operations through L9PreServerProxyUtil.");
        }
        
        // First check without synchronization for performance
        String key = generateKey(ip, clientType);
        if (INSTANCES.containsKey(key)) {
            return INSTANCES.get(key);
        }
        
        return createInstance(ip, clientType);
    }
    
    /**
     * Synchronized instance creation to avoid race conditions.
     * 
     * @param ip The IP address of the DataNode
     * @param clientType The client type (MAIN or DR)
     * @return DataNodeWorker instance for the specified IP and client type
     */
    private static synchronized DataNodeWorker createInstance(String ip, int clientType) {
        String key = generateKey(ip, clientType);
        // Checked again under the class lock because two callers can both miss the lock-free check
        // above. A second constructor call would start a duplicate scheduler and poller.
        if (!INSTANCES.containsKey(key)) {
            DataNodeWorker worker = new DataNodeWorker(ip, clientType);
            INSTANCES.put(key, worker);
        }
        return INSTANCES.get(key);
    }
    
    /**
     * Checks if a DataNodeWorker instance exists for the specified IP and client type.
     * 
     * @param ip The IP address to check
     * @param clientType The client type to check
     * @return true if an instance exists, false otherwise
     */
    public static boolean hasInstance(String ip, int clientType) {
        return INSTANCES.containsKey(generateKey(ip, clientType));
    }
    
    /**
     * Generates a unique key for the instance registry.
     * 
     * @param ip The IP address
     * @param clientType The client type
     * @return The formatted key string
     */
    private static String generateKey(String ip, int clientType) {
        return ip + "_" + clientType;
    }

    /**
     * Starts both components by submitting them to the executor.
     * The scheduler and poller run independently in separate threads.
     */
    private void start() {
        // Submit both components to the executor for concurrent execution
        schedulerFuture = executor.submit(scheduler);
        pollerFuture = executor.submit(poller);
    }

    /**
     * Pauses both components for this DataNode.
     */
    public void pause() {
        this.isPaused = true;    // Update worker state
        scheduler.pause();        // Signal scheduler to pause
        poller.pause();           // Signal poller to pause
        LOGGER.log(Level.INFO, "DataNodeWorker paused: IP={0}, clientType={1}", new Object[]{dataNodeIP, clientType});
    }

    /**
     * Pauses only the scheduler for this DataNode.
     * Allows poller to continue monitoring active jobs while disabling new job assignment.
     */
    public void pauseScheduler() {
        // isPaused is left false, so getStatus still reports active. Only schedulerStatus in
        // getWorkerDetails shows the pause.
        scheduler.pause();        // Signal scheduler to pause
        // Do NOT pause poller - let it continue monitoring active jobs
        LOGGER.log(Level.INFO, "DataNodeWorker scheduler paused: IP={0}, clientType={1}", new Object[]{dataNodeIP, clientType});
    }

    /**
     * Resumes both components for this DataNode.
     */
    public void resume() {
        // This also resumes a scheduler that was paused alone through pauseScheduler.
        this.isPaused = false;   // Update worker state
        scheduler.resume();       // Signal scheduler to resume
        poller.resume();          // Signal poller to resume
        LOGGER.log(Level.INFO, "DataNodeWorker resumed: IP={0}, clientType={1}", new Object[]{dataNodeIP, clientType});
    }

    /**
     * Stops both components for this DataNode and removes the instance from the global registry.
     * Once shutdown, this IP can have a new worker instance created.
     */
    public void shutdown() {
        // isPaused is not cleared, and getStatus checks stopped first, so a stopped worker always
        // reports stopped.
        this.isStopped = true;    // Mark worker as stopped
        scheduler.stop();         // Stop scheduler permanently
        poller.stop();            // Stop poller permanently
        // shutdownNow interrupts both running tasks. The executor cannot be restarted, so this
        // instance is finished for good.
        executor.shutdownNow();   // Force shutdown the executor pool
        
        // Remove from instance registry so this IP can be reused
        INSTANCES.remove(generateKey(dataNodeIP, clientType));
        LOGGER.log(Level.INFO, "DataNodeWorker shutdown: IP={0}, clientType={1}", new Object[]{dataNodeIP, clientType});
    }

    /**
     * Gets the IP address of the DataNode this worker manages.
     * 
     * @return The DataNode IP address
     */
    public String getDataNodeIP() {
        return dataNodeIP;
    }

    /**
     * Gets the client type this worker is handling.
     * 
     * @return The client type (MAIN or DR)
     */
    public int getClientType() {
        return clientType;
    }
    
    /**
     * Gets the current status of this DataNodeWorker.
     * 
     * @return STATUS_ACTIVE, STATUS_PAUSED, or STATUS_STOPPED
     */
    public String getStatus() {
        if (isStopped) {
            return STATUS_STOPPED;
        } else if (isPaused) {
            return STATUS_PAUSED;
        } else {
            return STATUS_ACTIVE;
        }
    }
    
    /**
     * Checks if the worker is currently paused.
     * 
     * @return true if paused, false otherwise
     */
    public boolean isPaused() {
        return isPaused;
    }
    
    /**
     * Checks if the worker has been stopped.
     * 
     * @return true if stopped, false otherwise
     */
    public boolean isStopped() {
        return isStopped;
    }
    
    /**
     * Gets all registered DataNodeWorker instances.
     * 
     * @return Map of all DataNodeWorker instances by their key
     */
    public static Map<String, DataNodeWorker> getAllInstances() {
        // A copy of the registry map, so callers cannot add or remove registrations through it.
        // The worker objects themselves are shared.
        return new ConcurrentHashMap<>(INSTANCES);
    }
    
    /**
     * Gets detailed information about this worker.
     * 
     * @return JSON object containing worker details
     */
    public JSONObject getWorkerDetails() {
        JSONObject details = new JSONObject();
        details.put("ip", dataNodeIP);
        details.put("clientType", clientType);
        // Any client type other than 2 is labelled DR.
        details.put("clientTypeName", clientType == 2 ? "Main" : "DR");
        details.put("status", getStatus());
        details.put("schedulerStatus", getComponentStatus(scheduler.isPaused(), scheduler.isStopped()));
        details.put("pollerStatus", getComponentStatus(poller.isPaused(), poller.isStopped()));
        
        // Thread counts
        int maxThreads = scheduler.getMaxThreadsPerDN();
        details.put("maxThreadsPerDN", maxThreads);
        
        // Query active thread count for this DN
        try {
            int activeUpgradeThreadCount = L4L9UpgradeUtil.getUpgradeBean(clientType).getActiveThreadCount(dataNodeIP);
            int activeUnzipThreadCount = scheduler.getUnzipHandler().getStartedUnzipJobCountForReplicationByThreadSource(dataNodeIP, UpgradeConstants.ThreadSource.UPGRADE_THREAD);
            // Upgrade threads and unzip threads started from the upgrade thread source both count
            // against the same per-DataNode maximum.
            int activeThreadCount = activeUpgradeThreadCount + activeUnzipThreadCount;
            int idleThreads = maxThreads - activeThreadCount;
            // Clamped at zero. For example, a maximum of 12 with 10 upgrade and 4 unzip threads
            // reports 0 idle, not -2.
            if (idleThreads < 0) idleThreads = 0;
            details.put("activeUpgradeThreads", activeUpgradeThreadCount);
            details.put("activeUnzipThreads", activeUnzipThreadCount);
            details.put("activeThreads", activeThreadCount);
            details.put("idleThreads", idleThreads);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get thread counts for DN " + dataNodeIP, ex);
            // -1 marks a count that could not be read, as distinct from a real zero.
            details.put("activeUpgradeThreads", -1);
            details.put("activeUnzipThreads", -1);
            details.put("activeThreads", -1);
            details.put("idleThreads", -1);
        }
        
        return details;
    }
    
    /**
     * Helper method to get status string for a component.
     */
    private String getComponentStatus(boolean isPaused, boolean isStopped) {
        // Stopped takes precedence over paused, the same order getStatus uses.
        if (isStopped) {
            return STATUS_STOPPED;
        } else if (isPaused) {
            return STATUS_PAUSED;
        } else {
            return STATUS_ACTIVE;
        }
    }
}
