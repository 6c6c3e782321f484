/*
 * Mutable value holder for one account's inverse-index migration request: the store and service it
 * targets, the reason, who triggered it, and an integer API type. The constructor is
 * package-private, while every field also has a public getter and setter; the timer in this
 * package reads the store and service names from the list the migration bean returns.
 */
package com.adventnet.zoho.search.inverseindex;

public class InverseIndexMigrationObject {
    private String storeName;
    private String serviceName;
    private String reason;
    private String triggeredBy;
    private int apiType;

    /**
     * The clientType argument is stored as apiType, the field that getApiType and setApiType read
     * and write.
     */
    InverseIndexMigrationObject(String storeName, String serviceName, String reason, String triggeredBy, int clientType) {
        this.storeName = storeName;
        this.serviceName = serviceName;
        this.reason = reason;
        this.triggeredBy = triggeredBy;
        this.apiType = clientType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(String triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getApiType() {
        return apiType;
    }

    public void setApiType(int apiType) {
        this.apiType = apiType;
    }
}
