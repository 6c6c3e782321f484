/*
 * Stand-in for the search grid's message queue client (a Kafka cluster in production), both sides
 * in process. Producing: each topic is a bounded java.util.concurrent.LinkedBlockingQueue of the
 * records produced to it (type code, key, payload, time); when a topic is full its oldest record
 * is dropped. Its size is the setting search.queue.topic.capacity (default 10000). Consuming: init
 * starts this server's consumer, a thread that every second takes the records of each topic and
 * hands them, a batch per message kind, to the program's kind of the record
 * (analytics.CoreKafkaMessage.getMessageType by the topic, or by the type byte of the payload when
 * the topic's kind has another type code): each record is parsed by the kind's DataProcessorHelper
 * and the batch stored by its insertMessagesIntoDB, once for each consumer group of the topic (the
 * setting search.queue.consumer.groups.<topic>, comma separated, "searchgroup" when unset).
 */
package com.adventnet.zoho.search.queue.handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.zoho.search.analytics.CoreKafkaMessage;
import com.adventnet.zoho.search.analytics.KafkaMessage;
import com.google.protobuf.GeneratedMessageV3;
import com.zoho.conf.Configuration;

public class QueueClient {

	private static final Logger LOGGER = Logger.getLogger(QueueClient.class.getName());

	private static final int MAX_BATCH_SIZE = 500;

	private final String name;

	private final Map<String, BlockingQueue<Record>> topics = new ConcurrentHashMap<>();

	private volatile boolean initialized = false;

	private ScheduledExecutorService consumer;

	public QueueClient(String name) {
		this.name = name;
	}

	public synchronized void init() {
		initialized = true;
		if (consumer == null) {
			consumer = Executors.newSingleThreadScheduledExecutor(runnable -> {
				Thread thread = new Thread(runnable, "queue-" + name + "-consumer");
				thread.setDaemon(true);
				return thread;
			});
			consumer.scheduleWithFixedDelay(this::consume, 1, 1, TimeUnit.SECONDS);
		}
		LOGGER.log(Level.INFO, "Queue {0} is ready, its consumer started", new Object[]{name});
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

	private void consume() {
		for (Map.Entry<String, BlockingQueue<Record>> entry : topics.entrySet()) {
			String topic = entry.getKey();
			List<Record> records = new ArrayList<>();
			entry.getValue().drainTo(records, MAX_BATCH_SIZE);
			if (records.isEmpty()) {
				continue;
			}
			Map<KafkaMessage, List<GeneratedMessageV3>> kindVsMessages = new LinkedHashMap<>();
			for (Record record : records) {
				try {
					KafkaMessage kafkaMessage = CoreKafkaMessage.getMessageType(topic);
					if (kafkaMessage == null || kafkaMessage.getType() != record.type) {
						kafkaMessage = CoreKafkaMessage.getMessageType(record.data);
					}
					if (kafkaMessage == null) {
						LOGGER.log(Level.WARNING, "No message kind for a record of type {0} in topic {1} of queue {2}, dropped", new Object[]{record.type, topic, name});
						continue;
					}
					GeneratedMessageV3 message = kafkaMessage.getDataProcessorHelper().getParsedMessage(record.data);
					kindVsMessages.computeIfAbsent(kafkaMessage, k -> new ArrayList<>()).add(message);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Unable to parse a record of type " + record.type + " in topic " + topic + " of queue " + name, e);
				}
			}
			String[] consumerGroups = Configuration.getString("search.queue.consumer.groups." + topic, "searchgroup").split(",");
			for (Map.Entry<KafkaMessage, List<GeneratedMessageV3>> batch : kindVsMessages.entrySet()) {
				for (String consumerGroup : consumerGroups) {
					try {
						batch.getKey().insertMessagesIntoDB(batch.getValue(), consumerGroup.trim());
						LOGGER.log(Level.FINE, "Consumed {0} records of {1} from topic {2} of queue {3} in group {4}", new Object[]{batch.getValue().size(), batch.getKey(), topic, name, consumerGroup});
					} catch (Throwable e) {
						LOGGER.log(Level.SEVERE, "Unable to store " + batch.getValue().size() + " records of " + batch.getKey() + " from topic " + topic + " of queue " + name + " in group " + consumerGroup, e);
					}
				}
			}
		}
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
