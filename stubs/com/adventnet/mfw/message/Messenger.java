/*
 * Stand-in for the application framework's messaging: in-process publish/subscribe by topic name.
 * A published message is handed to each listener of its topic in the publisher's thread, in the
 * order they subscribed; a listener that throws is logged and the others still get the message.
 */
package com.adventnet.mfw.message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Messenger {

	private static final Logger LOGGER = Logger.getLogger(Messenger.class.getName());

	private static final Map<String, List<MessageListener>> LISTENERS = new ConcurrentHashMap<>();

	private Messenger() {
	}

	/**
	 * The durable flag and the filter are kept for the callers: every subscription lasts as long
	 * as the process, and every message of the topic reaches the listener.
	 */
	public static void subscribe(String topic, MessageListener listener, boolean durable, Object filter) {
		LISTENERS.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(listener);
		LOGGER.log(Level.INFO, "Subscribed {0} to topic {1}", new Object[]{listener.getClass().getName(), topic});
	}

	public static void publish(String topic, Object message) {
		List<MessageListener> listeners = LISTENERS.get(topic);
		if (listeners == null) {
			LOGGER.log(Level.INFO, "No listener for topic {0}", new Object[]{topic});
			return;
		}
		for (MessageListener listener : listeners) {
			try {
				listener.onMessage(message);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Listener " + listener.getClass().getName() + " failed on topic " + topic, e);
			}
		}
	}
}
