/*
 * Carries the timings of two database queries (the store-name lookup and the get-changes query)
 * together with the service, store and scope they were run for. The service name is fixed at
 * construction; the other fields keep their defaults of -1, "-1" and "-" until a setter is called.
 */
package com.adventnet.zoho.search.index.helper;

public class DBQueryMetricsObj {
    /**
     * Both timing fields start at -1, so a reader can tell a query that was never timed from one
     * that took 0 ms.
     */
    private long storeNameQueryTime = -1l;
    private long getChangesQueryTime = -1l;
    private String storeName = "-1";
    private final String serviceName;
    private String scopeName = "-";
    public DBQueryMetricsObj(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getStoreNameQueryTime() {
        return storeNameQueryTime;
    }

    public void setStoreNameQueryTime(long storeNameQueryTime) {
        this.storeNameQueryTime = storeNameQueryTime;
    }

    public long getChangesQueryTime() {
        return getChangesQueryTime;
    }

    public void setGetChangesQueryTime(long getChangesQueryTime) {
        this.getChangesQueryTime = getChangesQueryTime;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }
    
}
