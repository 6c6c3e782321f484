package com.adventnet.zoho.search.migration.upgradeindex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnzipRequestController {
    private static final Logger LOGGER = Logger.getLogger(UnzipRequestController.class.getName());

	/**
	 * One controller per clientType, kept until that controller is shut down.
	 */
	private static final Map<Integer, UnzipRequestController> INSTANCES = new ConcurrentHashMap<>();

	private final int clientType;
	private final UnzipOperationHandler unzipHandler;
	/**
	 * A single thread, so each controller runs at most one poller.
	 */
	private final ExecutorService pollerExecutor = Executors.newSingleThreadExecutor();
	private Future<?> pollerFuture;
	private volatile boolean pollerInitialized = false;

	private UnzipRequestController(int clientType) {
		this.clientType = clientType;
		this.unzipHandler = new UnzipOperationHandler(clientType);
	}

	/**
	 * Get or create the UnzipRequestController for the given clientType.
	 */
	public static UnzipRequestController getInstance(int clientType) {
		// computeIfAbsent on a ConcurrentHashMap runs the constructor at most once per clientType,
		// even under concurrent calls.
		return INSTANCES.computeIfAbsent(clientType, UnzipRequestController::new);
	}

	/**
	 * Check if a controller already exists for this clientType.
	 */
	public static boolean isInitialized(int clientType) {
		// True once getInstance has run for the type (until shutdown), whether or not a poller was started.
		return INSTANCES.containsKey(clientType);
	}

	public UnzipOperationHandler getUnzipHandler() {
		return unzipHandler;
	}

	/**
	 * Initialize and start the poller thread.
	 * Thread-safe (synchronized).
	 */
	public void initPoller()
	{
		// Double-checked locking, which works because pollerInitialized is volatile.
		if (!pollerInitialized) 
        {
			synchronized (this) 
            {
				if (!pollerInitialized) 
                {
					UnzipPoller unzipPoller = new UnzipPoller(clientType, unzipHandler);
					pollerFuture = pollerExecutor.submit(unzipPoller);
					pollerInitialized = true;
					LOGGER.log(Level.INFO, "UnzipPoller initialized for clientType: {0}", clientType);
				}
			}
		}
	}

	public boolean isPollerInitialized() {
		return pollerInitialized;
	}

	public void shutdown() {
		if (pollerFuture != null) {
			// cancel(true) interrupts the poller thread, which UnzipPoller.run treats as a stop.
			pollerFuture.cancel(true);
		}
		pollerExecutor.shutdownNow();
		pollerInitialized = false;
		INSTANCES.remove(clientType, this);
		LOGGER.log(Level.INFO, "UnzipRequestController shutdown for clientType: {0}", clientType);
	}
}
