/*
 * Holds one account's identity and accumulates the paths read for it, one setPaths call per input
 * line.
 */
package com.adventnet.zoho.search.migration;

import org.json.JSONArray;

/**
 * One account (service and store name) read from a migration input file, with every path listed
 * for it in that file.
 */
public class SearchMigrationsDataObject {

    private String serviceName;
    private String storeName;
    private final JSONArray paths = new JSONArray();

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

    public JSONArray getPaths() {
        return paths;
    }

    /**
     * Adds a path; each line of the file gives one.
     */
    public void setPaths(String path) {
        // Appends rather than replaces, keeping order and duplicates; getPaths returns this same
        // array.
        paths.put(path);
    }
}
