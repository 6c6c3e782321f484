/*
 * Keeps a per-service, per-store on/off flag for a "new path", with one flag for each of two
 * client kinds. The flags live in the SplitIndexMigrationState table and are cached in a Redis
 * hash. The enable and disable methods write the database row first and then the Redis field. The
 * read path checks, in order, a configured service allow-list, a per-service completion setting,
 * Redis, and finally the database, writing what it finds back into Redis. The allow-list is a
 * static set built from configuration when the class loads and rebuilt whenever that key changes.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;
import com.adventnet.zoho.search.util.RedisAPI;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.conf.Configuration;
import com.zoho.conf.ConfigurationListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SplitIndexMigrationUtil {

    static final Logger LOGGER = Logger.getLogger(SplitIndexMigrationUtil.class.getName());
    static final String SPLIT_INDEX_MIGRATION_STATE_TABLE = "SplitIndexMigrationState";
    static final String REDIS_HASH_KEY_PREFIX = "SIM_";
    /**
     * Replaced as a whole by loadPathMigrationEnabledServicesSet rather than changed in place, so
     * a reader sees either the old set or the new one, never a half-built set.
     */
    private static HashSet<String> pathMigrationEnabledServices = null;

    static {
        // The listener is registered and the set is loaded once here, so the set is filled before
        // any static method can be called.
        Configuration.registerKey("new.path.migration.enabled.services", new KeyModifyListener());
        loadPathMigrationEnabledServicesSet();
    }
    
    /**
     * Reads at most one row for the service and store, then either updates it or inserts a new
     * one. Only the flag column picked by clientType is set, so an existing row keeps its other
     * flag. Redis is written only after the database call returns, so a failed database write
     * throws before the cache changes. A Redis failure is logged and swallowed in updateInRedis.
     */
    public static void enableNewPathForAccount(String service, String storeName, int clientType) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        SelectQuery selectQuery = new SelectQueryImpl(new Table(SPLIT_INDEX_MIGRATION_STATE_TABLE));
        selectQuery.addSelectColumn(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "*"));
        Criteria criteria = new Criteria(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "SERVICE_NAME"), service, 0);
        criteria = criteria.and(new Criteria(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "STORE_NAME"), storeName, 0));
        selectQuery.setCriteria(criteria);
        selectQuery.setRange(new Range(0, 1));
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Iterator rowsIterator = dataObject.getRows(SPLIT_INDEX_MIGRATION_STATE_TABLE);
            Row rw = (Row) rowsIterator.next();
            // clientType 2 selects IS_MAIN_ENABLED and any other value selects IS_DR_ENABLED.
            // isIndexNewPathEnabledInDB uses the same mapping.
            if(clientType == 2) {
                rw.set("IS_MAIN_ENABLED", true);
            } else {
                rw.set("IS_DR_ENABLED", true);
            }
            rw.set("ADDED_TIME", System.currentTimeMillis());
            dataObject.updateRow(rw);
            persistence.update(dataObject);
        } else {
            // A new row gets only the one flag chosen below; the other flag column is left unset.
            Row rw = new Row(SPLIT_INDEX_MIGRATION_STATE_TABLE);
            rw.set("SERVICE_NAME", service);
            rw.set("STORE_NAME", storeName);
            if(clientType == 2) {
                rw.set("IS_MAIN_ENABLED", true);
            } else {
                rw.set("IS_DR_ENABLED", true);
            }
            rw.set("ADDED_TIME", System.currentTimeMillis());
            dataObject.addRow(rw);
            persistence.add(dataObject);
        }
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Enabled new path for service: {0}, store: {1}, clientType: {2} in DB", new Object[] { service, storeName, clientType });
        updateInRedis(service, storeName, clientType, true);
    }
    
    /**
     * Mirrors the enable method. When no row exists, nothing is written to the database, but Redis
     * is still set to false. This agrees with isIndexNewPathEnabledInDB, which reads an absent row
     * as false.
     */
    public static void disableNewPathForAccount(String service, String storeName, int clientType) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        SelectQuery selectQuery = new SelectQueryImpl(new Table(SPLIT_INDEX_MIGRATION_STATE_TABLE));
        selectQuery.addSelectColumn(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "*"));
        Criteria criteria = new Criteria(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "SERVICE_NAME"), service, 0);
        criteria = criteria.and(new Criteria(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "STORE_NAME"), storeName, 0));
        selectQuery.setCriteria(criteria);
        selectQuery.setRange(new Range(0, 1));
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Iterator rowsIterator = dataObject.getRows(SPLIT_INDEX_MIGRATION_STATE_TABLE);
            Row rw = (Row) rowsIterator.next();
            if(clientType == 2) {
                rw.set("IS_MAIN_ENABLED", false);
            } else {
                rw.set("IS_DR_ENABLED", false);
            }
            rw.set("ADDED_TIME", System.currentTimeMillis());
            dataObject.updateRow(rw);
            persistence.update(dataObject);
        } else {
            LOGGER.log(Level.INFO, "SPLIT INDEX :: No existing state found for service: {0}, store: {1}. Skipping disable operation as absent record implies disabled.", new Object[] { service, storeName });
        }
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Disabled new path for service: {0}, store: {1}, clientType: {2} in DB", new Object[] { service, storeName, clientType });
        updateInRedis(service, storeName, clientType, false);
    }

    /**
     * Answers without touching storage when the service is not in the allow-list (false) or its
     * completion setting is "true" (true). Otherwise a cached Redis value wins. A null from Redis,
     * meaning either a missing field or a failed read, falls through to the database.
     */
    public static boolean isIndexNewPathEnabled(String service, String storeName, int clientType) throws Exception {
        if (!isNewPathMigrationEnabledService(service)) {
            return false;
        }
        if (Boolean.parseBoolean(SearchGridUtil.getConfValue("is-migaration-completed-for-" + service, "false"))) {
            LOGGER.log(Level.FINE, "SPLIT INDEX :: Migration already completed for service: {0}. Returning true without checking Redis/DB", service);
            return true;
        }
        String stateFromRedis = getStateFromRedis(service, storeName, clientType);
        if (stateFromRedis != null) {
            return Boolean.parseBoolean(stateFromRedis);
        }
        LOGGER.log(Level.FINE, "SPLIT INDEX :: State not found in Redis for service: {0}, store: {1}, clientType: {2}. Fetching from DB", new Object[] { service, storeName, clientType });
        boolean stateFromDB = isIndexNewPathEnabledInDB(service, storeName, clientType);
        // The database value is cached first and then re-read. If the two reads differ, for
        // example false then true because an enable committed between them, the cache is
        // overwritten and the newer value is returned.
        updateInRedis(service, storeName, clientType, stateFromDB);
        // Reading the DB again after caching keeps a change committed in between from being hidden.
        boolean stateAfterCaching = isIndexNewPathEnabledInDB(service, storeName, clientType);
        if (stateAfterCaching != stateFromDB) {
            updateInRedis(service, storeName, clientType, stateAfterCaching);
        }
        return stateAfterCaching;
    }

    /**
     * Exact, case-sensitive match against the trimmed entries of the configured list.
     */
    public static boolean isNewPathMigrationEnabledService(String service) {
        return pathMigrationEnabledServices.contains(service);
    }

    /**
     * Returns false when the service and store have no row.
     */
    static boolean isIndexNewPathEnabledInDB(String service, String storeName, int clientType) throws Exception {
        String columnName = clientType == 2 ? "IS_MAIN_ENABLED" : "IS_DR_ENABLED";
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        SelectQuery selectQuery = new SelectQueryImpl(new Table(SPLIT_INDEX_MIGRATION_STATE_TABLE));
        selectQuery.addSelectColumn(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "*"));
        Criteria criteria = new Criteria(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "SERVICE_NAME"), service, 0);
        criteria = criteria.and(new Criteria(new Column(SPLIT_INDEX_MIGRATION_STATE_TABLE, "STORE_NAME"), storeName, 0));
        selectQuery.setCriteria(criteria);
        selectQuery.setRange(new Range(0, 1));
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Iterator rowsIterator = dataObject.getRows(SPLIT_INDEX_MIGRATION_STATE_TABLE);
            Row row = (Row) rowsIterator.next();
            return row.getBoolean(columnName);
        }
        return false; // not present in db means false
    }

    /**
     * The hash field is clientType written as decimal text, and the stored value is "true" or
     * "false". Any exception is logged and turned into null so the caller can fall back to the
     * database. The connection is closed in every case.
     */
    private static String getStateFromRedis(String service, String storeName, int clientType) {
        String redisHashKey = getRedisHashKey(service, storeName);
        CacheClient cacheClient = null;
        try {
            cacheClient = getRedisConnection(redisHashKey);
            return cacheClient.hget(redisHashKey, clientType + "");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting data", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
        return null; // not present in redis means we can check in db
    }
     
    /**
     * Each write resets the expiry on the whole hash to cacheValidityTime_1Day, so both client
     * fields of a store expire together.
     */
    private static void updateInRedis(String service, String storeName, int clientType, boolean isEnabled) {
        
        CacheClient cacheClient = null;
        try {
            String redisHashKey = getRedisHashKey(service, storeName);
            cacheClient = getRedisConnection(redisHashKey);
            cacheClient.hset(redisHashKey, clientType + "", isEnabled + "");
            cacheClient.expire(redisHashKey,SearchGridConstants.cacheValidityTime_1Day);
            LOGGER.log(Level.INFO, "State updated :: new path for service: {0}, store: {1}, clientType: {2} to {3} in Redis", new Object[] { service, storeName, String.valueOf(clientType), String.valueOf(isEnabled) });

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while setting data", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        } 
    }
    
    /**
     * For example, service "crm" and store "s1" give the key "SIM_crm_s1".
     */
    private static String getRedisHashKey (String service, String storeName) {
        return REDIS_HASH_KEY_PREFIX + service + "_" + storeName;
    }

    private static CacheClient getRedisConnection(String key) throws Exception {
            return RedisAPI.getRedisConnection("lucene_version_pool", key, CacheType.BASIC);
    }

    /**
     * Splits the configured value on commas and trims each part, so "a, b" yields {"a","b"}. A
     * null or blank value leaves the set empty, and then no service passes
     * isNewPathMigrationEnabledService.
     */
    public static void loadPathMigrationEnabledServicesSet() {

        LOGGER.log(Level.INFO, "Loading New Path Migration Enabled Services Set from configuration");

        HashSet<String> pathMigrationEnabledServicesNew = new HashSet<>();

        String servicesStr = Configuration.getString("new.path.migration.enabled.services");

        if (servicesStr != null && !servicesStr.trim().isEmpty()) {
            String services[] = servicesStr.split(",");
            for (String service : services) {
                pathMigrationEnabledServicesNew.add(service.trim());
            }
        }

        pathMigrationEnabledServices = pathMigrationEnabledServicesNew;

    }

    /**
     * The changed key and value are only logged; the whole set is rebuilt from the current
     * configuration.
     */
    public static class KeyModifyListener implements ConfigurationListener {
        @Override
        public void valueChanged(String s, String s1) {
            LOGGER.log(Level.INFO, "Path Migration Enabled Services config changed. Reloading the services set. s - {0}, s1 - {1}", new Object[] { s, s1 });
            loadPathMigrationEnabledServicesSet();
        }
    }

    /**
     * Maps 2 to 3 and every other value, including 3, to 2.
     */
    public static int getRemoteClientType(int clientType) {
        if(clientType == 2) {
            return 3;
        } else {
            return 2;
        }
    }

}
