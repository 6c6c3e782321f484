/*
 * A JDK ThreadPoolExecutor with three added fields: the process name, the owning class name and
 * the time of the last alert. The pool's own behavior is the JDK's, unchanged.
 */
package com.adventnet.zoho.search.core.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool of one process of executors.xml. Besides the pool it keeps the class name the
 * process belongs to and when a usage alert was last sent for it (0 for never), which
 * ExecutorsManager uses to send at most one alert an hour.
 */
public class ZSThreadPool extends ThreadPoolExecutor {

    /**
     * Fixed at construction and used here only by toString.
     */
    private final String processName;
    /**
     * Null until setClassName is called; the constructor does not set it.
     */
    private String className;
    /**
     * volatile so that a time written by one thread is seen by others that read it without a lock.
     * A check followed by a set is still two separate steps.
     */
    private volatile long lastAlertSentTime;

    public ZSThreadPool(String processName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.processName = processName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getLastAlertSentTime() {
        return lastAlertSentTime;
    }

    public void setLastAlertSentTime(long lastAlertSentTime) {
        this.lastAlertSentTime = lastAlertSentTime;
    }

    @Override
    public String toString() {
        // The name goes in front of the JDK's text, which shows the run state, pool size, active
        // threads and task counts.
        return processName + " " + super.toString();
    }
}
