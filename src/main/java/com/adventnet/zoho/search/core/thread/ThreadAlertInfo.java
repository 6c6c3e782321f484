/*
 * Holds a snapshot of one executor's thread figures (active threads, current pool size and maximum
 * pool size) along with a level, a class name and an ip string. The constructor fixes every value
 * except the class name, which also has a setter.
 */
package com.adventnet.zoho.search.core.thread;

public class ThreadAlertInfo {
    private String executorsName;
    private String className;
    private int activeThreadCount;
    private int currentPoolSize;
    private int maxPoolSize;
    private String level;
    private String ip;

    // Constructor
    public ThreadAlertInfo(String executorsName,String className ,int activeThreadCount, int currentPoolSize, int maxPoolSize, String level,String ip) {
        this.executorsName = executorsName;
        this.activeThreadCount = activeThreadCount;
        this.currentPoolSize = currentPoolSize;
        this.maxPoolSize = maxPoolSize;
        this.level = level;
        this.ip = ip;
        this.className = className;
    }

    // Getter methods
    public int getActiveThreadCount() {
        return activeThreadCount;
    }

    public int getCurrentPoolSize() {
        return currentPoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public String getLevel() {
        return level;
    }

    public String getExecutorsName() {return executorsName;}
    public String getIp(){return ip;}
    public String getClassName(){return className;}
    public void setClassName(String className){
        this.className = className;
    }
    
}
