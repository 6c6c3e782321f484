/*
 * Holds the settings for one named thread pool, which ExecutorsManager.subscribe reads to build a
 * ZSThreadPool: core and maximum sizes, idle keep-alive, queue kind and bound, and a class name
 * copied onto the pool. Every field is set once in the constructor, and only className has a
 * setter.
 */
package com.adventnet.zoho.search.core.thread;

import java.util.concurrent.TimeUnit;

public class ExecutorsConfig {
    private int corePoolSize;
    private int maxPoolSize;
    private long keepAliveTime;
    private TimeUnit timeUnit;
    /**
     * Matched case-insensitively by subscribe against the two known queue kinds; capacity bounds
     * only the array-backed one.
     */
    private String queueType;
    private int capacity;
    private String className;

    public ExecutorsConfig(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit timeUnit, String queueType, int capacity, String className) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveTime = keepAliveTime;
        this.timeUnit = timeUnit;
        this.queueType = queueType;
        this.capacity = capacity;
        this.className = className;
    }

    public int getCorePoolSize(){
        return corePoolSize;
    }
    public int getMaxPoolSize(){
        return  maxPoolSize;
    }
    public long getkeepAliveTime(){
        return  keepAliveTime;
    }
    public TimeUnit getTimeUnit(){
        return timeUnit;
    }
    public String getQueueType(){
        return  queueType;
    }
    public int getCapacity(){
        return capacity;
    }

    public String getClassName(){
        return className;
    }

    public void setClassName(String className) { this.className = className; }
}
