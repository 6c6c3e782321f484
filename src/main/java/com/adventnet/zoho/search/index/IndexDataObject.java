/*
 * A plain holder passed along the indexing path. Its four fields are set through setters and read
 * back unchanged, with no checks and no defaults beyond null.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.index.helper.DBQueryMetricsObj;

/**
 * The locked changes of one account fetched for indexing, with the account's service and store
 * name and the metrics of the queries that fetched them.
 */
public class IndexDataObject {

    /**
     * Null until setDataObject is called; the same DataObject is handed back, with no copy.
     */
    private DataObject dataObject;
    /**
     * Null until setDbQueryMetricsObj is called, and so possibly absent for a caller that reads it
     * early.
     */
    private DBQueryMetricsObj dbQueryMetricsObj;
    /**
     * serviceName and storeName are plain strings, stored exactly as given.
     */
    private String serviceName;
    private String storeName;

    public DataObject getDataObject() {
        return dataObject;
    }

    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public DBQueryMetricsObj getDbQueryMetricsObj() {
        return dbQueryMetricsObj;
    }

    public void setDbQueryMetricsObj(DBQueryMetricsObj dbQueryMetricsObj) {
        this.dbQueryMetricsObj = dbQueryMetricsObj;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
