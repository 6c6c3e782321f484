/*
 * Runs delta-service index cleanups on background worker threads. When the class loads on a
 * delta-service crawling server, it builds one shared queue and starts a configurable number of
 * workers. addCleanupJob queues a service name and wakes a worker. Each worker takes a name, marks
 * it in progress, runs DeltaIndexCleanup.doCleanup, and then releases it. A per-service count caps
 * both the queued and the in-progress entries for that service. addCleanupJob relies on initialize
 * having built the queue, which happens only on a crawling server.
 */
package com.adventnet.zoho.search.index.deltaindex;

import com.adventnet.zoho.search.migration.DeltaIndexCleanup;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.conf.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeltaServiceCleanupEngine {

	private static final Logger LOGGER = Logger.getLogger(DeltaServiceCleanupEngine.class.getName());

	static {
		initialize();
	}

	private static class CleanupEventQueue {

		/**
		 * Per-service cap on concurrent cleanups; a service missing from the map gets 1.
		 */
		private HashMap<String, Integer> serviceVsThreadCount;

		public CleanupEventQueue(HashMap<String, Integer> cleanupThreadCount) {
			serviceVsThreadCount = cleanupThreadCount;
		}

		/**
		 * services is the FIFO of pending names; currentlyProcessingList holds names taken by
		 * workers and not yet released, and it allows duplicates up to the cap.
		 */
		ArrayList<String> services = new ArrayList<>();
		ArrayList<String> currentlyProcessingList = new ArrayList<>();

		/**
		 * Example with a cap of 2, one entry in progress and one queued: both counts are 1 < 2, so
		 * a second copy is queued. With 2 queued, nothing is added, but a worker is still
		 * notified.
		 */
		public synchronized void add(String deltaServiceName) {
			int threadCount = serviceVsThreadCount.getOrDefault(deltaServiceName, 1);
			int currentlyProcessingCount = Collections.frequency(currentlyProcessingList, deltaServiceName);
			long servicesCount = services.stream().filter(deltaServiceInQueue -> deltaServiceInQueue.equalsIgnoreCase(deltaServiceName)).count();
			if (currentlyProcessingCount < threadCount && servicesCount < threadCount) {
				LOGGER.log(Level.FINEST, "services list does not contain the service name . adding  the service name {0}", deltaServiceName);
				services.add(deltaServiceName);
			}
			// A worker is woken only while the service is under its in-progress cap.
			if (currentlyProcessingCount < threadCount ) {
				LOGGER.log(Level.FINEST, "notifying the waiting thread to start");
				notify();
				LOGGER.log(Level.FINEST, "notified the waiting thread to start");
			}
		}

		public synchronized void removeFromCurrProcessed(String serviceName) {
			currentlyProcessingList.remove(serviceName);
		}

		/**
		 * Waits at most once; if a worker is woken and nothing is queued, it returns null, and the
		 * worker treats that as a retry.
		 */
		public synchronized Object remove() {
			if (services.isEmpty()) {
				try {
					LOGGER.log(Level.FINER, "services list is empty. calling wait");
					wait();
					if (services.isEmpty()) {
						return null;
					}
				} catch (InterruptedException e) {
					LOGGER.log(Level.SEVERE, " interrupted exception ", e);
					Thread.interrupted();
				}
			}
			// The name is marked in progress under the same lock that removes it, so add sees the
			// updated count right away.
			currentlyProcessingList.add(services.get(0));
			return (services.remove(0));
		}
	}

	private static CleanupEventQueue cleanupEventQueue;

	public static void initialize() {
		if (SearchGridUtil.isDeltaServiceCrawlingServer()) {
			cleanupEventQueue = new CleanupEventQueue(SearchGridUtil.getDeltaServiceCleanupThreadCount());
			// Defaults to 2 workers when the property is unset.
			int workerThreads = Configuration.getInteger("delta.service.cleanup.threads.count", 2);
			for (int i = 0; i < workerThreads; i++) {
				new EventDispatcher(cleanupEventQueue, "DeltaServiceCleanupThread-" + i).start();
			}
			LOGGER.log(Level.INFO, "DeltaServiceCleanupEngine initialized with {0} threads",workerThreads);
		}
	}

	public static void addCleanupJob(String deltaServiceName) {
		cleanupEventQueue.add(deltaServiceName);
	}

	private static class EventDispatcher extends Thread {

		private final CleanupEventQueue cleanupEventQueue;

		public EventDispatcher(CleanupEventQueue cleanupEventQueue, String name) {
			this.cleanupEventQueue = cleanupEventQueue;
			setName(name);
		}

		@Override
		public void run() {
			// The read-only flag is checked once per loop, so a worker blocked in remove does not
			// see a change until it is woken.
			while (!SearchGridUtil.isReadOnlyMode) {

				if (!DeltaIndexCleanupUtil.isRetentionPoliciesLoadedProperly()) {
					LOGGER.log(Level.INFO, "Delta index retention policies are not loaded properly. Stopping cleanup");
					return;
				}

				// Starts as an empty string so the failure message always has a value.
				String deltaServiceName = "";
				try {
					deltaServiceName = (String) cleanupEventQueue.remove();
					if (deltaServiceName == null) {
						continue;
					}

					LOGGER.log(Level.FINE, "Cleaning up for deltaService :  {0}", new Object[]{deltaServiceName});
					DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS cleanupStatus = new DeltaIndexCleanup(deltaServiceName).doCleanup();
					LOGGER.log(Level.FINE, "Cleanup status for deltaService :  {0} is {1}", new Object[]{deltaServiceName, cleanupStatus});
				} catch (Throwable th) {
					String expMsg = "Unable to do cleanup for service :  " + deltaServiceName + " exMsg: " + th.getMessage();
					LOGGER.log(Level.SEVERE, expMsg, th);
				} finally {
					// A continue after a null result still passes through this block; the null
					// check skips the release when no name was taken.
					if (deltaServiceName != null) {
						cleanupEventQueue.removeFromCurrProcessed(deltaServiceName);
					}
				}
			}	
		}
	}
}
