/*
 * Wraps the Lucene9MgmtBean from the "searchdb" bean context so callers can switch store names to
 * Lucene 9, turn vectorization on or off, and schedule, query or delete upgrades without doing the
 * bean lookup themselves. Most methods look the bean up again on each call and pass their
 * arguments straight through, so nothing is cached or shared between calls. The logic of its own
 * lives in scheduleLuceneUpgrade, which runs a fixed chain of eligibility checks before it writes
 * a schedule entry, and in the two config-driven decisions enableLucene9ForNewStoreName and
 * enableLucene9ForActiveMigration. The vectorization toggles reuse the four-argument Lucene 9
 * enable call with its flag set to true or false.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.Lucene9MgmtBean;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import com.zoho.conf.Configuration;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class LuceneMigrationUtil {
    private static final Logger LOGGER = Logger.getLogger(LuceneMigrationUtil.class.getName());

    /**
     * Logs only after the bean call returns; if the call throws, the exception reaches the caller
     * and nothing is logged.
     */
    public static void enableLucene9ForStoreName(String serviceName, String storeName, int clientType) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        lucene9MgmtBean.enableLucene9ForStoreName(serviceName, storeName, clientType);
        LOGGER.log(Level.INFO, "Lucene9 enabled for storeName: {0} in service: {1}", new Object[]{storeName, serviceName});
    }

    /**
     * Same as the three-argument overload, but also passes isVectorEnabled. The vectorization
     * toggles further down use this same bean call.
     */
    public static void enableLucene9ForStoreName(String serviceName, String storeName, int clientType, boolean isVectorEnabled) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        lucene9MgmtBean.enableLucene9ForStoreName(serviceName, storeName, clientType, isVectorEnabled);
        LOGGER.log(Level.INFO, "Lucene9 enabled for storeName: {0} in service: {1} isVectorEnabled {2}", new Object[]{storeName, serviceName, isVectorEnabled});
    }

    public static void disableLucene9ForStoreName(String serviceName, String storeName, int clientType) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        lucene9MgmtBean.disableLucene9ForStoreName(serviceName, storeName, clientType);
        LOGGER.log(Level.INFO, "Lucene9 disabled for storeName: {0} in service: {1}", new Object[]{storeName, serviceName});
    }

    /**
     * Returns a human-readable status message rather than throwing for ineligible stores, and
     * fills auditProp only when an entry is actually written. Example trace:
     * isVectorUpgrade=false, Lucene 9 on for type 2 but not type 3, vectorization off. This passes
     * every early exit, including the "already upgraded" check that needs both 2 and 3, so an
     * entry is scheduled.
     */
    public static String scheduleLuceneUpgrade(String serviceName, String storeName, boolean isVectorUpgrade, HashMap<String, String> auditProp) throws Exception {
        // The service must be indexing-enabled and configured as a single-index service; the
        // checks stop at the first failure.
        if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)) {
            return "Invalid serviceName given";
        } else if (!Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isSingleindexService))) {
            return "Given storeName belongs to non-single index service hence skipped for Lucene upgrade schedule";
        }

        // Client types 2 and 3 are the ones the local names call main and DR. Only type 2 is
        // checked for vectorization.
        boolean isLucene9EnabledInMain = isLucene9EnabledStoreName(2, serviceName, storeName);
        boolean isLucene9EnabledInDr = isLucene9EnabledStoreName(3, serviceName, storeName);
        boolean isVectorizationEnabledInMain = isVectorizationEnabledStoreName(serviceName, storeName, 2);
        // Lucene 9 plus vectorization on type 2 ends the request whatever isVectorUpgrade is. DR
        // state is not checked here.
        if (isLucene9EnabledInMain && isVectorizationEnabledInMain) {
            return "Given storeName is already upgraded to Lucene 9 and vectorization enabled. Hence not scheduled";
        } else if (isVectorUpgrade && !VectorizerUtil.isVectorInvolvedService(serviceName)) {
            return "Vector upgrade is not supported for service: " + serviceName;
        } else if (IndexShardUtil.isShardEnabled(storeName, serviceName, 2)
                || IndexShardUtil.isShardEnabled(storeName, serviceName, 3)) {
            return "Given storeName is sharded hence skipping for Lucene upgrade schedule";
        }

        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        // A full reindex already queued for the store blocks scheduling. This bean is looked up
        // only after the earlier, bean-free exits have passed.
        if (offlineChangeBean.isFullReindexChangePresent(serviceName, storeName, "-1")) {
            return "Reindexing already started for given storeName hence not scheduled";
        } else if (!isVectorUpgrade && isLucene9EnabledInMain && isLucene9EnabledInDr) {
            return "Account is already upgraded to Lucene9";
        } else if (isVectorUpgrade && isVectorizationEnabledInMain) {
            return "Account is already upgraded with vectorization";
        }

        // Always written as a scheduled (non-active) migration. A false result means the write
        // failed and was already logged by addLuceneUpgradeScheduleEntry.
        boolean isScheduled = addLuceneUpgradeScheduleEntry(serviceName, storeName, isVectorUpgrade, false);
        if (isScheduled) {
            // The caller's map is changed in place, and only after a successful write.
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("isVectorUpgrade", String.valueOf(isVectorUpgrade));
            auditProp.put("tableName", "LuceneUpgradeScheduledAccounts");
        }
        String successResponseMsg = "Given storeName is scheduled for upgrade. isVectorUpgrade: " + isVectorUpgrade;
        return isScheduled ? successResponseMsg : "Exception while adding Lucene upgrade schedule entry to DB";
    }

    /**
     * Exceptions are swallowed and logged, so callers only ever see true or false.
     */
    public static boolean addLuceneUpgradeScheduleEntry(String serviceName, String storeName, boolean isVectorUpgrade, boolean isActiveMigration) {
        try {
            Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
            return lucene9MgmtBean.addLuceneUpgradeScheduleEntry(serviceName, storeName, isVectorUpgrade, isActiveMigration);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while scheduling Lucene version upgrade for storeName: {0} in service: {1}. {2}", new Object[]{storeName, serviceName, ex});
        }
        return false;
    }

    /**
     * Decides whether a newly created store name starts on Lucene 9. The data-centre-wide flag,
     * delta services and the per-service "all accounts" flag each force true, even for services
     * that are not single-index.
     */
    public static boolean enableLucene9ForNewStoreName(String serviceName) throws Exception {
        if (Configuration.getBoolean("search.lucene9.enabled.dc", "false")) {
            return true;
        } else if (SearchGridUtil.isDeltaService(serviceName)
                || Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-lucene9-enabled-for-all-accounts", "false"))) {
            return true;
        }
        // Otherwise the service must be single-index and have either the global or the per-service
        // new-storename flag set. Example: a multi-index, non-delta service with the global flag
        // true still gets false.
        return Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isSingleindexService))
                && (Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-lucene9-for-new-storenames", "false"))
                || Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-enable-lucene9-for-new-storenames", "false")));
    }

    /**
     * True only when the store is not yet on Lucene 9 for this client, the service is
     * single-index, and either the global or the per-service active-migration flag is "true". The
     * clientId parameter is passed on as the client type.
     */
    public static boolean enableLucene9ForActiveMigration(String serviceName, String storeName, int clientId) throws Exception {
        return !isLucene9EnabledStoreName(clientId, serviceName, storeName)
                && Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isSingleindexService))
                && (Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-lucene9-active-migration", "false"))
                || Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-enable-lucene9-active-migration", "false")));
    }

    public static boolean isLucene9EnabledStoreName(int clientType, String serviceName, String storeName) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        return lucene9MgmtBean.isLucene9EnabledStoreName(clientType, serviceName, storeName);
    }

    public static boolean isLuceneUpgradeScheduled(String serviceName, String storeName, int clientType) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        return lucene9MgmtBean.isLuceneUpgradeScheduled(serviceName, storeName, clientType);
    }

    public static boolean isVectorUpgradeScheduled(String serviceName, String storeName) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        return lucene9MgmtBean.isVectorUpgradeScheduled(serviceName, storeName);
    }

    public static boolean isFullReindexStartedForVectorScheduledAccount(String serviceName, String storeName) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        return lucene9MgmtBean.isFullReindexStartedForVectorScheduledAccount(serviceName, storeName);
    }

    public static void deleteLuceneUpgradeSchedule(String serviceName, String storeName) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        lucene9MgmtBean.deleteLuceneUpgradeSchedule(serviceName, storeName);
    }

    /**
     * start and noOfRows are handed to the bean unchanged for paging; the shape of the JSON is
     * whatever the bean builds.
     */
    public static JSONObject getLuceneUpgradedStoreNames(String serviceName, int start, int noOfRows) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        return lucene9MgmtBean.getLuceneUpgradedStoreNames(serviceName, start, noOfRows);
    }

    public static boolean isVectorizationEnabledStoreName(String serviceName, String storeName, int clientType) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        return lucene9MgmtBean.isVectorizationEnabledStoreName(serviceName, storeName, clientType);
    }

    /**
     * Does nothing for services outside the vector set or for stores that already have
     * vectorization. Otherwise it calls the Lucene 9 enable path with the vector flag true.
     */
    public static void enableVectorizationForStoreName(String serviceName, String storeName, int clientType) throws Exception {
        if (!VectorizerUtil.isVectorInvolvedService(serviceName)) {
            return;
        } else if (isVectorizationEnabledStoreName(serviceName, storeName, clientType)) {
            return;
        }

        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        lucene9MgmtBean.enableLucene9ForStoreName(serviceName, storeName, clientType, true);
        LOGGER.log(Level.INFO, "Vectorization enabled for storeName: {0} in service: {1}", new Object[]{storeName, serviceName});
    }

    /**
     * No service check here: any store with vectorization on is switched off by re-running the
     * Lucene 9 enable call with the flag false.
     */
    public static void disableVectorizationForStoreName(String serviceName, String storeName, int clientType) throws Exception {
        if (!isVectorizationEnabledStoreName(serviceName, storeName, clientType)) {
            return;
        }

        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        lucene9MgmtBean.enableLucene9ForStoreName(serviceName, storeName, clientType, false);
        LOGGER.log(Level.INFO, "Vectorization disabled for storeName: {0} in service: {1}", new Object[]{storeName, serviceName});
    }

    /**
     * Checks whether vector upgrade schedule exists and updates the full reindex started flag
     * @param serviceName
     * @param storeName
     * @param isStarted
     * @throws Exception
     */
    public static void checkAndUpdateReindexStartedState(String serviceName, String storeName, boolean isStarted) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        boolean isVectorUpgradeScheduled = lucene9MgmtBean.isVectorUpgradeScheduled(serviceName, storeName);
        // If no vector upgrade is scheduled, the reindex flag is left untouched and the call
        // silently does nothing.
        if (isVectorUpgradeScheduled) {
            lucene9MgmtBean.updateFullReindexStartedForScheduledAccounts(serviceName, storeName, isStarted);
            LOGGER.log(Level.FINE, "Updated reindex started state for storeName: {0} in service: {1} isStarted: {2}", new Object[]{storeName, serviceName, isStarted});
        }
    }

    /**
     * The table name is passed to the bean unchanged; this method adds no handling of its own.
     */
    public static JSONObject getLucene9TableRow(String service, String storeName, String table) throws Exception {
        Lucene9MgmtBean lucene9MgmtBean = (Lucene9MgmtBean) BeanUtil.lookup("Lucene9MgmtBean", "searchdb");
        return lucene9MgmtBean.getLucene9TableRow(service, storeName, table);
    }

}
