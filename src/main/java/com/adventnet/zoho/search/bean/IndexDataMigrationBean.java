/*
 * Declares per-account migration tracking calls keyed by a service name and an account id.
 */
package com.adventnet.zoho.search.bean;

import java.util.HashSet;

public interface IndexDataMigrationBean {

    String addMigrationAccount(String serviceName, String accountId) throws Exception;
    
    void updateMigrationCompletedForStoreName(String serviceName, String accountId) throws Exception;
    
    boolean isMigrationEnabledAccount(String serviceName, String accountId) throws Exception;

    /**
     * Returns a raw HashSet, so elements come back as Object and callers must cast them.
     */
    HashSet getMigrationAccounts(String serviceName, String moduleName) throws Exception;
    
}
