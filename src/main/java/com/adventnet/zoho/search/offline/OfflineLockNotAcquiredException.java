/*
 * Thrown by OfflineIndexImpl.run when the offline lock insert returns false. It carries the
 * service, store and module of the skipped run so the caller can tell which reindex did not start.
 */
package com.adventnet.zoho.search.offline;

public class OfflineLockNotAcquiredException extends Exception {

    private final String serviceName;
    private final String storeName;
    private final String moduleID;

    public OfflineLockNotAcquiredException(String serviceName, String storeName, String moduleID) {
        super("Offline lock is already acquired for serviceName - "+serviceName+" storeName - "+storeName+" moduleID - "+moduleID);
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.moduleID = moduleID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getModuleID() {
        return moduleID;
    }
}
