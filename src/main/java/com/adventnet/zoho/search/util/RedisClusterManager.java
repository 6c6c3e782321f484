/*
 * Loads Redis pool settings from conf/cache.xml and optional key-to-cluster rules from
 * conf/cache-key-categorization.xml into static maps, initialises the cache client for each pool,
 * schedules a repeating timer task, and computes a cluster count per server category. init fixes
 * the order: pool parsing fills POOL_CONFIG_MAP and SERVER_CATEGORIES, and updateClusterMapping
 * then reads that set to build SERVER_CATEGORY_CONFIG_MAP. Keys are hashed onto a 0–359 ring cut
 * into REPLICA_COUNT slices per cluster, and cluster numbers are 1-based. The getters read map
 * entries without null checks, so an unknown pool or category ends in a NullPointerException.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.internal.ZSComponent;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("resource")
class RedisClusterManager {

    /**
     * Keyed by the poolname text from cache.xml; a later entry with the same name overwrites an
     * earlier one.
     */
    private static final ConcurrentHashMap<String, PoolConfig> POOL_CONFIG_MAP = new ConcurrentHashMap<>();
    /**
     * Keyed by the pool element's name attribute; holds only pools listed in the categorization
     * file.
     */
    private static final ConcurrentHashMap<String, PoolCategorizationConfig> POOL_CATEGORIZATION_CONFIG_MAP = new ConcurrentHashMap<>();
    /**
     * Entries are replaced whole rather than mutated, so a reader sees either the old or the new
     * count/degrees pair, never a mix.
     */
    private static final ConcurrentHashMap<String, ServerCategoryConfig> SERVER_CATEGORY_CONFIG_MAP = new ConcurrentHashMap<>();
    /**
     * A plain HashSet that holds each resolved category (after the "default" fallback); it is
     * filled during parsing and only iterated afterwards.
     */
    private static final HashSet<String> SERVER_CATEGORIES = new HashSet<>();
    private static final int DEFAULT_CLUSTER_NUMBER = 1;
    /**
     * Each cluster owns this many slices of the ring, so its keys come from several arcs rather
     * than one contiguous arc.
     */
    private static final int REPLICA_COUNT = 5;
    private static final Logger LOGGER = Logger.getLogger(RedisClusterManager.class.getName());

    /**
     * Pool parsing must come before updateClusterMapping, which iterates the categories it
     * collects; failures in the first two steps are logged and swallowed, so init still runs to
     * the end.
     */
    static void init() {
        initRedisPoolConfig();
        loadRedisCategoryRuleConfig();
        initRedisShardUpdateTimerTask();
        updateClusterMapping();
    }

    /**
     * Example: a key hashing to 100 with 3 clusters gives degrees 360/(5*3)=24, 100/24=4, 4%3=1,
     * and the result is 2; the result always lies in 1..clusterCount.
     */
    static int calculateClusterNumber(String serverCategory, String key) {
        int hashCode = getHashCode(key);
        ServerCategoryConfig serverCategoryConfig = SERVER_CATEGORY_CONFIG_MAP.get(serverCategory);
        return (hashCode / serverCategoryConfig.degrees) % serverCategoryConfig.clusterCount + 1;
    }

    static int getClusterCount(String serverCategory) {
        return SERVER_CATEGORY_CONFIG_MAP.get(serverCategory).clusterCount;
    }

    /**
     * Asks the cache client for each category's current shard count and rebuilds the entry only
     * when the category is new or its count changed. A count of 0 throws ArithmeticException,
     * which is logged and ends the loop, so later categories are not updated.
     */
    static void updateClusterMapping() {
        try {
            CacheClient cacheClient = ZSComponent.getCacheClient();
            for(String serverCategory : SERVER_CATEGORIES) {
                int newClusterCount = cacheClient.getMaxShard(serverCategory);
                if(SERVER_CATEGORY_CONFIG_MAP.containsKey(serverCategory) && newClusterCount == SERVER_CATEGORY_CONFIG_MAP.get(serverCategory).clusterCount) {
                    continue;
                }
                // Integer division: 7 clusters give 360/35=10, so hashes 350–359 form slice 35,
                // and 35%7=0 sends them to cluster 1.
                int degrees = 360 / (REPLICA_COUNT * newClusterCount);
                SERVER_CATEGORY_CONFIG_MAP.put(serverCategory, new ServerCategoryConfig(newClusterCount, degrees));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred while updating Redis shard details ", ex);
        }
    }

    static String getServerCategory(String poolName) {
        return POOL_CONFIG_MAP.get(poolName).serverCategory;
    }

    static int getDefaultClusterNumber(String poolName) {
        return POOL_CONFIG_MAP.get(poolName).clusterNumber;
    }

    static boolean hasCategorizationConfig(String poolName) {
        return POOL_CATEGORIZATION_CONFIG_MAP.containsKey(poolName);
    }

    static Set<String> getRedisPoolNames() {
        return POOL_CONFIG_MAP.keySet();
    }

    static boolean isShardingEnabled(String poolName) {
        return POOL_CONFIG_MAP.get(poolName).sharding;
    }

    static boolean isCompressionEnabled(String poolName) {
        // Both the pool's compression flag from cache.xml and the runtime setting
        // "<pool>-enable-redis-data-compression" (default "false") must be true.
        return POOL_CONFIG_MAP.get(poolName).compression && Boolean.parseBoolean(SearchGridUtil.getConfValue(poolName + "-enable-redis-data-compression", "false"));
    }

    /**
     * Precedence: an explicit category mapping wins, then hashing when the pool's default is
     * shard, else the default cluster. Fixed numbers are clamped by getFinalClusterNumber, while
     * hashed ones are already in range. A pool without a categorization entry throws, which
     * hasCategorizationConfig lets a caller check first.
     */
    static int getClusterNumberForCategoryKey(String poolName, String categoryKey) {
        String serverCategory = getServerCategory(poolName);
        PoolCategorizationConfig categorizationConfig = POOL_CATEGORIZATION_CONFIG_MAP.get(poolName);
        if (categorizationConfig.categoryKeyVsClusterNumberMap.containsKey(categoryKey)) {
            return getFinalClusterNumber(serverCategory, categorizationConfig.categoryKeyVsClusterNumberMap.get(categoryKey));
        }
        if (categorizationConfig.sharding) {
            return calculateClusterNumber(serverCategory, categoryKey);
        }
        return getFinalClusterNumber(serverCategory, categorizationConfig.defaultClusterNumber);
    }

    /**
     * A configured number above the category's current count, such as 4 when only 3 clusters
     * exist, falls back to cluster 1.
     */
    static int getFinalClusterNumber(String serverCategory, int clusterNumber) {
        if(clusterNumber > getClusterCount(serverCategory)) {
            return DEFAULT_CLUSTER_NUMBER;
        }
        return clusterNumber;
    }

    private static void initRedisShardUpdateTimerTask() {
        RedisShardUpdateTimerTask timerTask = new RedisShardUpdateTimerTask();
        Timer timer = new Timer();
        // The first run is immediate and later runs come every 30000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0l, 30000l);
    }

    /**
     * The mask keeps the low 28 bits, so the value is non-negative before the modulo; for example
     * a hashCode of -1 becomes 268435455, and 268435455 % 360 = 15.
     */
    private static int getHashCode(String key) {
        return (key.hashCode() & 0xfffffff) % 360;
    }

    /**
     * Any exception, whether from parsing or from one pool's init, stops the remaining pools from
     * being initialised and is only logged.
     */
    private static void initRedisPoolConfig() {
        LOGGER.log(Level.INFO, "Initing cache.........");
        try {
            loadRedisPoolDetails();
            CacheClient cacheClient = ZSComponent.getCacheClient();
            for (String poolName : POOL_CONFIG_MAP.keySet()) {
                PoolConfig poolConfig = POOL_CONFIG_MAP.get(poolName);
                String serverCategory = poolConfig.serverCategory;
                cacheClient.init(serverCategory, poolName, poolConfig.db);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initing cache ", e);
        }
    }

    /**
     * Builds one PoolConfig per usable poolconfig element, using defaults: category "default",
     * sharding and compression false, cluster 1. A non-numeric db or clusterNumber throws
     * NumberFormatException, which ends parsing for all later entries.
     */
    static private void loadRedisPoolDetails() throws Exception {
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        String appHome = ServerUtil.getServerHomeURL();
        File file = new File(appHome + File.separator + "conf", "cache.xml");
        Document document = documentBuilder.parse(file);
        NodeList list = document.getElementsByTagName("poolconfig");
        CacheClient cacheClient = ZSComponent.getCacheClient();
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            NodeList poolNameNodes = element.getElementsByTagName("poolname");
            NodeList dbNodes = element.getElementsByTagName("db");
            // Entries without a poolname or db are skipped rather than failing the whole file.
            if (poolNameNodes.getLength() == 0 || dbNodes.getLength() == 0) {
                LOGGER.log(Level.WARNING, "Skipping poolconfig entry at index {0}: missing <poolname> or <db>", i);
                continue;
            }
            String poolName = poolNameNodes.item(0).getTextContent();
            if (poolName.isBlank()) {
                LOGGER.log(Level.WARNING, "Skipping poolconfig entry at index {0}: blank <poolname>", i);
                continue;
            }
            NodeList serverCategoryNodes = element.getElementsByTagName("serverCategory");
            String serverCategory = serverCategoryNodes.getLength() != 0 ? serverCategoryNodes.item(0).getTextContent() : "default";
            // A category the cache client does not report is replaced by "default" before it is
            // recorded or stored.
            if (!cacheClient.isCategoryExists(serverCategory)) {
                LOGGER.log(Level.INFO, "{0} category doesn't exist. So initing with default category", serverCategory);
                serverCategory = "default";
            }
            SERVER_CATEGORIES.add(serverCategory);
            int db = Integer.parseInt(dbNodes.item(0).getTextContent());
            NodeList shardingNodes = element.getElementsByTagName("sharding");
            boolean sharding = shardingNodes.getLength() != 0 && Boolean.parseBoolean(shardingNodes.item(0).getTextContent());
            NodeList compressionNodes = element.getElementsByTagName("compression");
            boolean compression = compressionNodes.getLength() != 0 && Boolean.parseBoolean(compressionNodes.item(0).getTextContent());
            NodeList clusterNumberNodes = element.getElementsByTagName("clusterNumber");
            int clusterNumber = clusterNumberNodes.getLength() != 0 ? Integer.parseInt(clusterNumberNodes.item(0).getTextContent()) : DEFAULT_CLUSTER_NUMBER;
            POOL_CONFIG_MAP.put(poolName, new PoolConfig(serverCategory, db, clusterNumber, sharding, compression));
        }
    }

    /**
     * Builds one PoolCategorizationConfig per pool element, mapping each category key to its
     * cluster number. A missing file is only warned about; a pool element without a default child,
     * or a category without a cluster child, throws NullPointerException, and this catch then ends
     * loading for the remaining pools.
     */
    private static void loadRedisCategoryRuleConfig() {
        try {
            DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
            String appHome = ServerUtil.getServerHomeURL();
            File file = new File(appHome + File.separator + "conf", "cache-key-categorization.xml");
            if (file.exists()) {
                Document document = documentBuilder.parse(file);
                NodeList poolNodes = document.getElementsByTagName("pool");
                for (int i = 0; i < poolNodes.getLength(); i++) {
                    Element poolElement = (Element) poolNodes.item(i);
                    String poolName = poolElement.getAttribute("name");
                    NodeList categoryNodes = poolElement.getElementsByTagName("category");
                    HashMap<String, Integer> categoryKeyVsClusterNumberMap = new HashMap<>();
                    for (int j = 0; j < categoryNodes.getLength(); j++) {
                        Element categoryElement = (Element) categoryNodes.item(j);
                        String categoryKey = categoryElement.getAttribute("key");
                        Element clusterElement = (Element) categoryElement.getElementsByTagName("cluster").item(0);
                        // A missing number attribute reads as an empty string and fails in
                        // parseInt.
                        int clusterNumber = Integer.parseInt(clusterElement.getAttribute("number"));
                        categoryKeyVsClusterNumberMap.put(categoryKey, clusterNumber);
                    }
                    Element defaultElement = (Element) poolElement.getElementsByTagName("default").item(0);
                    PoolCategorizationConfig poolCategorizationConfig;
                    NodeList shardNodes = defaultElement.getElementsByTagName("shard");
                    // When shard is true, any cluster number under default is ignored.
                    if (shardNodes.getLength() > 0 && Boolean.parseBoolean(shardNodes.item(0).getTextContent().trim())) {
                        poolCategorizationConfig = new PoolCategorizationConfig(categoryKeyVsClusterNumberMap, true);
                    } else {
                        NodeList clusterNodes = defaultElement.getElementsByTagName("cluster");
                        int defaultCluster = DEFAULT_CLUSTER_NUMBER;
                        if (clusterNodes.getLength() > 0) {
                            defaultCluster = Integer.parseInt(((Element) clusterNodes.item(0)).getAttribute("number"));
                        }
                        poolCategorizationConfig = new PoolCategorizationConfig(categoryKeyVsClusterNumberMap, defaultCluster);
                    }
                    POOL_CATEGORIZATION_CONFIG_MAP.put(poolName, poolCategorizationConfig);
                }
            } else {
                LOGGER.log(Level.WARNING, "cache-key-categorization.xml file doesn't exist. So skipping loading cache key categorization config");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while loading cache key categorization", e);
        }
    }

    /**
     * One cache.xml poolconfig entry after the fallbacks have been applied.
     */
    private static class PoolConfig {

        String serverCategory;
        int db;
        int clusterNumber;
        boolean sharding;
        boolean compression;

        public PoolConfig(String serverCategory, int db, int clusterNumber, boolean sharding, boolean compression) {
            this.serverCategory = serverCategory;
            this.db = db;
            this.clusterNumber = clusterNumber;
            this.sharding = sharding;
            this.compression = compression;
        }
    }

    /**
     * The two constructors make sharding and the default cluster exclusive: the sharding form
     * keeps the default cluster at 1, and the other form keeps sharding false.
     */
    private static class PoolCategorizationConfig {

        HashMap<String, Integer> categoryKeyVsClusterNumberMap;
        boolean sharding = false;
        int defaultClusterNumber = DEFAULT_CLUSTER_NUMBER;

        public PoolCategorizationConfig(HashMap<String, Integer> categoryKeyVsClusterNumberMap, boolean sharding) {
            this.categoryKeyVsClusterNumberMap = categoryKeyVsClusterNumberMap;
            this.sharding = sharding;
        }

        public PoolCategorizationConfig(HashMap<String, Integer> categoryKeyVsClusterNumberMap, int defaultClusterNumber) {
            this.categoryKeyVsClusterNumberMap = categoryKeyVsClusterNumberMap;
            this.defaultClusterNumber = defaultClusterNumber;
        }
    }

    /**
     * degrees is the width of one ring slice, 360/(REPLICA_COUNT*clusterCount).
     */
    private static class ServerCategoryConfig {
        int clusterCount;
        int degrees;

        public ServerCategoryConfig(int clusterCount, int degrees) {
            this.clusterCount = clusterCount;
            this.degrees = degrees;
        }

    }
}
