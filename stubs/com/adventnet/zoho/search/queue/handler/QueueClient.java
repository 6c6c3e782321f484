/*
 * Stand-in for the search grid's message queue producer (a Kafka cluster in production). The
 * queue is in-process: each topic is a bounded java.util.concurrent.LinkedBlockingQueue of the
 * records produced to it (type code, key, payload, time); when a topic is full its oldest record
 * is dropped. Its size is the setting search.queue.topic.capacity (default 10000).
 */
package com.adventnet.zoho.search.queue.handler;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.conf.Configuration;

public class QueueClient {

	private static final Logger LOGGER = Logger.getLogger(QueueClient.class.getName());

	private final String name;

	private final Map<String, BlockingQueue<Record>> topics = new ConcurrentHashMap<>();

	private volatile boolean initialized = false;

	public QueueClient(String name) {
		this.name = name;
	}

	public void init() {
		initialized = true;
		LOGGER.log(Level.INFO, "Queue {0} is ready", new Object[]{name});
	}

	public void produce(String topic, int type, String key, byte[] data) {
		if (!initialized) {
			throw new IllegalStateException("Queue " + name + " is not initialized");
		}
		int capacity = Configuration.getInteger("search.queue.topic.capacity", 10000);
		BlockingQueue<Record> queue = topics.computeIfAbsent(topic, t -> new LinkedBlockingQueue<>(capacity));
		Record record = new Record(type, key, data);
		while (!queue.offer(record)) {
			Record dropped = queue.poll();
			if (dropped != null) {
				LOGGER.log(Level.WARNING, "Topic {0} of queue {1} is full, oldest record of type {2} dropped", new Object[]{topic, name, dropped.type});
			}
		}
		LOGGER.log(Level.FINE, "Produced {0} bytes of type {1} to topic {2} of queue {3}", new Object[]{data.length, type, topic, name});
	}

	private static final class Record {

		private final int type;

		private final String key;

		private final byte[] data;

		private final long time = System.currentTimeMillis();

		private Record(int type, String key, byte[] data) {
			this.type = type;
			this.key = key;
			this.data = data;
		}
	}
}
