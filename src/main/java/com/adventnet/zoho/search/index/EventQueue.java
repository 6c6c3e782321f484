/*
 * Throttled work queue shared by producer threads calling add and consumer threads calling remove,
 * grouped by each event's queue key. The limit per key comes from the shared map and defaults to
 * 1. remove records the head event's key as in flight; the consumer must later call
 * removeFromCurrProcessed with that key to free the slot. All methods synchronize on this queue,
 * which is also the monitor for wait and notify.
 */
package com.adventnet.zoho.search.index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventQueue {
	private static final Logger LOGGER = Logger.getLogger(EventQueue.class.getName());
	private HashMap<String, Integer> serviceThreadCount;
	ArrayList<EventQueueType> services = new ArrayList<>();
	/**
	 * Holds one entry per in-flight event, so the same key appears once for each event of that key
	 * being processed.
	 */
	ArrayList<String> currentlyProcessedList=new ArrayList<>();

    public EventQueue(HashMap<String, Integer> crawlThreadCount) {
		this.serviceThreadCount = crawlThreadCount;
	}

	/**
	 * An event is queued only while its in-flight and pending counts together are under the limit;
	 * otherwise it is dropped. Example: limit 2, one in flight, one pending gives a total
	 * of 2, so it is dropped. A waiter is still notified whenever in-flight is under the limit.
	 */
	public synchronized void add(EventQueueType eventQueueType) {
		int threadCount = serviceThreadCount.getOrDefault(eventQueueType.getQueueInfo(),1);
		int currentlyProcessedCount = Collections.frequency(currentlyProcessedList,eventQueueType.getQueueInfo());
		long servicesCount = services.stream().filter(servicesEventQueue->servicesEventQueue.getQueueInfo().equalsIgnoreCase(eventQueueType.getQueueInfo())).count();
		if(currentlyProcessedCount + servicesCount < threadCount)
		{
			LOGGER.log(Level.FINEST,"services list does not contain the service name . adding  the service name {0}",eventQueueType.getServiceName());
			services.add(eventQueueType);
		}
		if(currentlyProcessedCount<threadCount)
		{
			LOGGER.log(Level.FINEST, "notifying the waiting thread to start");
			notify();
			LOGGER.log(Level.FINEST, "notified the waiting thread to start");
		}
	}

	/**
	 * Removes a single occurrence, freeing exactly one slot for that key.
	 */
	public synchronized void removeFromCurrProcessed(String serviceName)
	{
		currentlyProcessedList.remove(serviceName);
	}

	/**
	 * Waits at most once. add notifies even when it drops the event, so a woken caller can find
	 * the list still empty and gets null. Interruption also returns null, so callers must handle
	 * null.
	 */
	public synchronized Object remove() {
		if (services.isEmpty()) {
			try {
				LOGGER.log(Level.FINER, "vector is empty. calling wait ");
				wait();
				if (services.isEmpty()) {
					return null;
				}
			} catch (InterruptedException e) {
				LOGGER.log(Level.SEVERE, " interrupted exception ", e);
				Thread.interrupted();
				return null;
			}
		}
		LOGGER.log(Level.FINER, "index:: services list is not empty : services list size is {0}", services.size());
		// The key is recorded before the head is removed, so the event counts as in flight the
		// moment it is handed out.
		currentlyProcessedList.add(services.get(0).getQueueInfo());

		return services.remove(0);
	}

	public synchronized void setThreadCount(String service, Integer threadCount) {
		serviceThreadCount.put(service,threadCount);
	}
}
