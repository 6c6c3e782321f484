/*
 * Stand-in for the task engine's in-memory executors: named thread pools kept in this JVM.
 * java.util.concurrent.ThreadPoolExecutor, with a bounded queue and the caller's rejection
 * handler, does the work.
 */
package com.adventnet.taskengine.inmemory;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

	private static final Map<String, TaskExecutor> EXECUTORS = new ConcurrentHashMap<>();

	private final ThreadPoolExecutor pool;

	private TaskExecutor(String name, int poolSize, int queueSize, RejectedExecutionHandler handler) {
		AtomicInteger count = new AtomicInteger();
		pool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(queueSize), r -> {
			Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}, handler);
	}

	/**
	 * Creates the pool of that name with poolSize threads and room for queueSize waiting tasks; a
	 * name already created keeps its pool.
	 */
	public static void newExecutor(String name, int poolSize, int queueSize, RejectedExecutionHandler handler) {
		EXECUTORS.computeIfAbsent(name, key -> new TaskExecutor(key, poolSize, queueSize, handler));
	}

	public static TaskExecutor getExecutor(String name) {
		return EXECUTORS.get(name);
	}

	/**
	 * Runs the task on a pool thread; a full pool and queue go to the rejection handler.
	 */
	public void submit(Runnable task) {
		pool.execute(task);
	}
}
