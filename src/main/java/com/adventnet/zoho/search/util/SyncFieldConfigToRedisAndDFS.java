/*
 * On indexing servers, syncFieldConfigToRedis reads the DFS field cache level and the build
 * version. When Redis holds no config, or holds an older field_config_version, it builds the field
 * config JSON, either one global object or one object per service, and writes it together with the
 * version through FrameworkRedisUtil. syncFieldConfigToDFS then takes a Redis lock per data node,
 * or per service and data node, and compares the DFS version with the Redis version. If they
 * differ, it compresses the config once per version and key and sends it to the node. The static
 * fields dfsFieldCacheLevel and buildVersion are shared by both paths. syncFieldConfigToDFS parses
 * dfsFieldCacheLevel, so if syncFieldConfigToRedis has not run in this JVM, the parse fails and
 * the call only logs.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/*
    Class used to update field config both in redis and dfs as required.
    Field config is stored in redis per build version and sent in compressed form to data nodes.
 */

public class SyncFieldConfigToRedisAndDFS {
    private static String dfsFieldCacheLevel =null;
    private static boolean isSyncFieldConfigEnabled = false;
    private static long buildVersion = -1;
    /**
     * Keys are "<version>_<cacheKey>", for example "42_field_config_cache". Because the version is
     * part of the key, a new version never reuses an older compressed blob, and each entry is
     * dropped one hour after it is written.
     */
    static final Cache<String, Object> FIELD_CONFIG_COMPRESSED_CACHE = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build();
    static final Logger LOGGER = Logger.getLogger(SyncFieldConfigToRedisAndDFS.class.getName());
    public void syncFieldConfigToRedis() throws Exception{
        try {
            // The level is read before the indexing-server check, so getDFSFieldConfigCacheLevel
            // has a value even on servers that return early. The default is the GLOBAL level as a
            // string.
            dfsFieldCacheLevel = AppResourcesProperties.getProperty("DFS_FIELD_CACHE_LEVEL", "" + SearchDFSConstants.FieldCacheLevel.GLOBAL.getLevel());
            // Non-indexing servers stop here and leave the enabled flag and buildVersion at their
            // current values.
            if(!SearchGridUtil.isIndexingServer())
            {
                return;
            }
            // Sync is enabled for any level other than NOT_ENABLED. A non-numeric property throws
            // NumberFormatException, which is logged and rethrown.
            isSyncFieldConfigEnabled = SearchDFSConstants.FieldCacheLevel.NOT_ENABLED.getLevel() != Integer.parseInt(dfsFieldCacheLevel);
            // parseBoolean gives true only for "true", ignoring case, so a missing setting counts
            // as enabled.
            boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
            long start = System.currentTimeMillis();
            if (isSyncFieldConfigEnabled && isRedisEnabled) {
                // The build version falls back to -1 when the property is absent.
                buildVersion = Long.parseLong(SearchGridUtil.getSearchSystemProperty("BUILD_VERSION_ID", "-1"));
                boolean isSyncRequired = false;
                LinkedHashMap<String, String> configMap = new LinkedHashMap<String, String>();

                // A level that is neither GLOBAL nor SERVICE leaves isSyncRequired false, so
                // nothing is written to Redis.
                if (SearchDFSConstants.FieldCacheLevel.GLOBAL.getLevel() == Integer.parseInt(dfsFieldCacheLevel) ) {
                    isSyncRequired = putIfVersionMismatchForGlobalLevel(configMap);
                } else if (SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel() == Integer.parseInt(dfsFieldCacheLevel)) {
                    isSyncRequired = putIfVersionMismatchForServiceLevel(configMap);
                }
                if (isSyncRequired) {
                    // The version entry goes into the same setValuesAtomically call as the config
                    // entries, after them in the map's insertion order.
                    configMap.put("field_config_version", "" + buildVersion);
                    FrameworkRedisUtil.setValuesAtomically(FrameworkRedisUtil.FrameWorkGroups.FIELDCONFIG_CACHE,configMap);
                    // The logged count is the whole service list, even at service level when only
                    // some services were rebuilt.
                    LOGGER.log(Level.INFO, "Updated redis for all {0} services atomically. Time taken: {1} ms; version: {2}, DFS cache level : {3}", new Object[]{(DefaultFieldConfigPluginImpl.getFieldMapServicesList().size()), (System.currentTimeMillis() - start), buildVersion, dfsFieldCacheLevel});
                }
            }
            else
            {
                // When Redis is disabled, the flag is forced to false even if the level alone
                // would enable sync.
                isSyncFieldConfigEnabled = false;
            }
        }
        catch (Exception e) {
            // The exception is logged and then rethrown, so the caller still sees the failure.
            LOGGER.log(Level.SEVERE, "Exception while syncing field config to redis {0} ", new Object[]{e});
            throw e;
        }
    }

    /**
     * A service is rebuilt when its entry is missing or empty, or when the stored version is
     * missing, blank or different from buildVersion. The version test is the same for every
     * service, so a version change rebuilds all of them; otherwise only services without an entry
     * are rebuilt. For example, stored "41" against buildVersion 42 rebuilds every
     * "<service>_field_config_cache" entry. Returns true if any entry was added.
     */
    public boolean putIfVersionMismatchForServiceLevel(LinkedHashMap<String, String> configMap) throws Exception{
        DefaultFieldConfigPluginImpl defaultFieldConfigPlugin = new DefaultFieldConfigPluginImpl();
        boolean isSyncRequired = false;
        // The stored version is read once, before the loop, and reused for every service.
        String oldVersion = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.FIELDCONFIG_CACHE, "field_config_version");
        for(int i=0; i<DefaultFieldConfigPluginImpl.getFieldMapServicesList().size(); i++) {
            String serviceName = DefaultFieldConfigPluginImpl.getFieldMapServicesList().get(i);
            String cacheData = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.FIELDCONFIG_CACHE, serviceName + "_field_config_cache");
            // buildVersion is compared as a string ignoring case, so 42 is matched against "42".
            if (cacheData == null || cacheData.equalsIgnoreCase("") || oldVersion == null || oldVersion.trim().equalsIgnoreCase("") || !oldVersion.equalsIgnoreCase("" + buildVersion)) {
                JSONObject serviceFieldConfigObject = new JSONObject();
                serviceFieldConfigObject.put("build_version", buildVersion);
                defaultFieldConfigPlugin.addServiceFieldConfigObj(serviceName, serviceFieldConfigObject);
                DefaultFieldConfigPluginImpl.addServiceNumericFields(serviceName, serviceFieldConfigObject);
                DefaultFieldConfigPluginImpl.addServiceNotAnalyzedStringFields(serviceName, serviceFieldConfigObject);
                serviceFieldConfigObject.put("service_name", serviceName);
                serviceFieldConfigObject.put("DFSFieldCacheLevel" , SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel());
                // The key has the same "<service>_field_config_cache" form that
                // syncFieldConfigToDFS reads at service level.
                configMap.put(serviceName + "_" + "field_config_cache", serviceFieldConfigObject.toString());
                isSyncRequired = true;
            }
            else {
                LOGGER.log(Level.INFO, "Not updated FieldConfigCache in redis." );
            }
        }
        return isSyncRequired;
    }

    /**
     * Uses the same rebuild conditions as the service level, but builds a single object covering
     * every service. Returns false, leaving configMap unchanged, when Redis is already current.
     */
    public boolean putIfVersionMismatchForGlobalLevel(LinkedHashMap<String, String> configMap) throws Exception{
        // global level need only one json

        String oldVersion = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.FIELDCONFIG_CACHE, "field_config_version");
        String cacheData = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.FIELDCONFIG_CACHE, "field_config_cache");

        if(cacheData == null || cacheData.equalsIgnoreCase("") || oldVersion == null || oldVersion.trim().equalsIgnoreCase("") || !oldVersion.equalsIgnoreCase("" + buildVersion) )
        {
            DefaultFieldConfigPluginImpl defaultFieldConfigPlugin = new DefaultFieldConfigPluginImpl();
            JSONObject fieldCacheObj = new JSONObject();
            fieldCacheObj.put("all_service_field_prop",defaultFieldConfigPlugin.getServiceVsFieldConfigObj());
            fieldCacheObj.put("all_service_numeric_fields", DefaultFieldConfigPluginImpl.getAllServiceNumericFields());
            fieldCacheObj.put("all_service_not_analyzed_string_fields", DefaultFieldConfigPluginImpl.getAllServiceNotAnalyzedStringFields());
            fieldCacheObj.put("build_version", buildVersion);
            fieldCacheObj.put("DFSFieldCacheLevel" , SearchDFSConstants.FieldCacheLevel.GLOBAL.getLevel());
            configMap.put("field_config_cache", fieldCacheObj.toString());
            return true;
        }
        else
        {
            LOGGER.log(Level.INFO, "Not updated FieldConfigCache in redis." );
            return false;
        }
    }

    /**
     * The lock key is the data node at GLOBAL level and "<service>_<dataNode>" otherwise. If the
     * lock is not obtained, nothing is sent and nothing is released. Failures inside the locked
     * section are logged rather than thrown.
     */
    public static void syncFieldConfigToDFS(String dataNode, BlockInfo blockInfo, int clientType, String implClassName, String serviceName, String currentBuildVersionInDFS) throws Exception {
        boolean locked = false;
        try
        {
            int expiryTime = 30000;
            if(Integer.parseInt(dfsFieldCacheLevel) == SearchDFSConstants.FieldCacheLevel.GLOBAL.getLevel())
            {
                locked = RedisLock.insertLock(dataNode, 99, expiryTime);
            }
            else
            {
                locked = RedisLock.insertLock(serviceName + "_" + dataNode, 99, expiryTime);
            }
            // Only the caller that obtained the lock continues, so concurrent calls for the same
            // node and key do not send twice.
            if(locked) {
                Class[] parameterTypes = DFSUtil.getParameterTypes();
                int fieldCacheMethKey = -1;
                Object syncResultObj[] = new Object[1];
                try {
                    long start = System.currentTimeMillis();
                    String redisBuildVersionStr = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.FIELDCONFIG_CACHE, "field_config_version");
                    // A missing Redis version throws here, and the inner catch logs it, so nothing
                    // is sent.
                    if(redisBuildVersionStr == null)
                    {
                        throw  new Exception("Field config version is not available in redis");
                    }
                    // This is an exact, case-sensitive string comparison, unlike the
                    // case-insensitive check on the Redis side. A null DFS version always triggers
                    // a send.
                    if(currentBuildVersionInDFS == null || !currentBuildVersionInDFS.equals(redisBuildVersionStr)) {
                        // A non-numeric Redis version throws before any request is built and is
                        // logged by the inner catch.
                        long redisBuildVersion = Long.parseLong(redisBuildVersionStr);
                        fieldCacheMethKey = SearchGridUtil.getMethodKey("updateFieldConfigCache", parameterTypes);
                        Object objectBatch[] = new Object[1];
                        String cacheKey;
                        //get field config string
                        if (Integer.parseInt(getDFSFieldConfigCacheLevel()) == SearchDFSConstants.FieldCacheLevel.GLOBAL.getLevel()) {
                            cacheKey = "field_config_cache";
                        } else {
                            cacheKey = serviceName + "_" + "field_config_cache";
                        }
                        // For example, version "42" at service level for "svc" gives
                        // "42_svc_field_config_cache".
                        String compressedCacheKey = redisBuildVersionStr + "_" + cacheKey;
                        Object compressed = FIELD_CONFIG_COMPRESSED_CACHE.getIfPresent(compressedCacheKey);
                        if (compressed == null)
                        {
                            // Interning makes equal key strings share one monitor. Concurrent
                            // callers for the same version and key therefore wait, then find the
                            // blob in the second lookup instead of compressing again.
                            synchronized(compressedCacheKey.intern()) // Double check that only one thread will be running inner block under the lock for each interned string
                            {
                                compressed = FIELD_CONFIG_COMPRESSED_CACHE.getIfPresent(compressedCacheKey);
                                if (compressed == null) {
                                    String cacheData = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.FIELDCONFIG_CACHE, cacheKey);
                                    if(cacheData != null && !cacheData.equalsIgnoreCase("")) {
                                        CompressorClient compressorClient = ZSComponent.getCompressorClient();
                                        LOGGER.log(Level.INFO,"Compressing field config (single-flight) for {0}", compressedCacheKey);
                                        compressed = compressorClient.compress(cacheData);
                                        FIELD_CONFIG_COMPRESSED_CACHE.put(compressedCacheKey, compressed);
                                    }
                                    else{
                                        // If Redis has no config, it is rebuilt first, and then
                                        // this call still fails and sends nothing. A later call
                                        // can pick up the rebuilt entry.
                                        SyncFieldConfigToRedisAndDFS syncFieldConfigToRedisAndDFS = new SyncFieldConfigToRedisAndDFS();
                                        syncFieldConfigToRedisAndDFS.syncFieldConfigToRedis();
                                        throw new Exception("Redis cache is null");
                                    }
                                }
                            }
                        }
                        objectBatch[0] = compressed;
                        // The compressed blob is the only batch element, and the node's reply is
                        // written into syncResultObj[0].
                        DFSUtil.sendRequestToDataNode(syncResultObj, dataNode, blockInfo, 3, fieldCacheMethKey, implClassName, objectBatch, 0 , SearchGridConstants.fieldSyncTimeOut, clientType);
                        LOGGER.log(Level.INFO, "Field cache call completed. TimeTaken to update - {0} for version {1}",  new Object[]{(System.currentTimeMillis() - start), redisBuildVersion});
                        // buildVersion advances only when the reply's STATUS equals "SUCCESS". A
                        // null reply or any other status leaves it unchanged, and a reply without
                        // STATUS throws JSONException, which is logged.
                        if(syncResultObj[0] != null) {
                            JSONObject resultJSON = new JSONObject(syncResultObj[0].toString());
                            if (resultJSON.get("STATUS").equals("SUCCESS")) {
                                buildVersion = redisBuildVersion;
                            }
                        }
                    }
                    else {
                        // versions in redis and dfs already match, so only the cached build version is updated
                        SyncFieldConfigToRedisAndDFS.setBuildVersion(Long.parseLong(redisBuildVersionStr));
                        LOGGER.log(Level.INFO, "Version mismatch. Version in redis and dfs are same, hence updating the buildVersion alone. Updated version {0} : ",  new Object[]{(SyncFieldConfigToRedisAndDFS.getBuildVersion())});
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while fetching field properties", e);
                }
            }
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while accessing redis", ex);
        }
        finally {
            // The lock key is rebuilt the same way as when it was taken, and it is cleared only if
            // this call acquired it.
            if (locked) {
                if (Integer.parseInt(getDFSFieldConfigCacheLevel()) == SearchDFSConstants.FieldCacheLevel.GLOBAL.getLevel()) {
                    RedisLock.clearLocks(dataNode);
                } else {
                    RedisLock.clearLocks(serviceName + "_" + dataNode);
                }
            }
        }

    }

    /**
     * Stays false until syncFieldConfigToRedis runs on an indexing server with a non-NOT_ENABLED
     * level and Redis enabled.
     */
    public static boolean isSyncFieldConfigEnabled() {
        return isSyncFieldConfigEnabled;
    }

    /**
     * Returns the raw property string, which is null until syncFieldConfigToRedis has run.
     */
    public static String getDFSFieldConfigCacheLevel()
    {
        return dfsFieldCacheLevel;
    }

    /**
     * Starts at -1 and is set from the build property, after a successful DFS sync, or through
     * setBuildVersion.
     */
    public static long getBuildVersion() {
        return buildVersion;
    }

    /**
     * Used when the DFS copy already matches Redis, so only the cached version moves forward.
     */
    public static void setBuildVersion(long redisBuildVersion) {
        buildVersion = redisBuildVersion;
    }
}
