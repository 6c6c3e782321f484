/*
 * Declares operations on index migration records keyed by store service, store name, module and
 * queue name. Records can be added, listed with optional paging, deleted, have their status
 * updated, be counted and be fetched as a DataObject through a caller-supplied Persistence.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public interface IndexMigrationBean {

    boolean addToIndexMigrationInfoTable(String storeServiceName, String storeName, String moduleName, String queueName, int migrationType, String row, String where) throws Exception;

    /**
     * Declares no checked exceptions. When limitRequired is set, start and offset are the paging
     * values.
     */
    JSONObject getIndexMigrationAccounts(String storeServiceName, String storeName, int migrationType, boolean limitRequired, int start, int offset);

    void deleteFromIndexMigrationInfoTable(String storeServiceName, String moduleName, String storeName, String queueName) throws Exception;

    void deleteReindexCompletedAccountsFromTable() throws Exception;

    void updateIndexMigrationInfoStatusTable(String storeServiceName, String indexedModules, String queueName, String serviceName, int status) throws Exception;

    int getIndexMigrationStartedAccountsCount() throws Exception;

    ArrayList<HashMap<String, Object>> getMigrationStoreNameList(int migrationStatus) throws Exception;

    /**
     * Takes the Persistence to read from as an argument, so the caller chooses the data source.
     */
    DataObject getIndexMigrationDataObject(String storeServiceName, String storeName, String moduleName, Persistence bean) throws Exception;
    
}
