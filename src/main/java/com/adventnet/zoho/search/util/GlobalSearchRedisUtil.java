/*
 * Builds cache keys for per-user widget data and reads, writes and deletes that data through
 * RedisAPI, mostly in the "widgets_pool" pool. WidgetKeyGroup supplies key suffixes, and the two
 * formRedisKey overloads turn a zuid, and sometimes a service name, into the key that every
 * put/get/delete helper then passes to RedisAPI. Keyed writers and their readers must build the
 * key the same way, and string values written URL-encoded must be decoded by their readers. Both
 * sides check RedisAPI.isCompressionEnabled for the same pool to decide this.
 */
package com.adventnet.zoho.search.util;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static helpers, so its only shared state is the logger and the fixed pool name
 * returned by getWidgetsKeyName.
 */
public class GlobalSearchRedisUtil {

    private static final Logger LOGGER = Logger.getLogger(GlobalSearchRedisUtil.class.getName());
    /**
     * Each constant either carries a key suffix in value, which the two-argument formRedisKey
     * appends to a zuid, or carries a whole fixed key that is used without a zuid.
     */
    public static enum WidgetKeyGroup {
        MODULE_API_INFO("_modules_api"),
        MODULE_MANDCOL("_modules_mandcol"),
        WORKGRAPH("_workgraphs"),
        ENTITY_WORKGRAPH("_entity_workgraphs"),
        USER_INTERNAL_DATA,
        PERMISSION_DATA,
        ENTERPRISE_DATA("_enterprise"),
        SERVICES_INFO("_services-info"),
        API_CALL_DATA,
        USER_DATASPACE("_user_data_space"),
        USER_CONFIG_DATA("_config_db_data"),
        WORKGRAPH_FUNCTION_QUERY_KEY("contacts-workgraph-function-query-new"),
        VIDEOS_REDIS_KEY("website_videos_data"),
        WEBSITE_PRODUCTS_KEY("website_products_data"),
        REDIS_CONFIG_DB_SETTINGS_DATA_KEY("_config_db_settings_data"),
        ACCESSIBILITY_SETTINGS_DATA("_accessibility_settings_data"),
        ZS_MODULE_REDIS_KEY("_modules_settings_data"),
        CRM_INTERNAL_USERS("_crmactiveUsers"),
        BIGIN_INTERNAL_USERS("_biginActiveConfirmedUsers"),
        PROJECTS_BUG_MODULE_DATA("_projectsBugModuleData"),
        PROJECTS_BUG_FIELD_CATEGORY_DATA("_projectsBugFieldCategoryData"),
        PROJECTS_TASK_MODULE_DATA("_projectsNew_TaskModuleData"),
        PROJECTS_MILESTONE_MODULE_DATA("_projectsMilestoneModuleData"),
        PROJECTS_FORUM_MODULE_DATA("_projectsForumModuleData"),
        CONNECT_CATEGORIES_MODULE_DATA("_connectnewCategoryModuleData"),
        CONNECT_GROUPS_MODULE_DATA("_connectnewGroupModuleData"),
        CONNECT_WALL_MODULE_DATA("_connectnewWallModuleData"),
        CONNECT_BOARDS_MODULE_DATA("_connectnewBoardsModuleData"),
        LEARN_SPACES_DATA("_learnspaceData"),
        LEARN_MANUALS_DATA("_learnmanualData"),
        RECRUIT_INTERNAL_USERS("_recruitActiveUsers"),
        CARDID_VS_CARDCONFIG("_cardid_cardconfig"),
        ZUID_VS_DASHBOARD_MIGRATION("_dashboard_migration"),
        ZUID_VS_DASHBOARD_MIGRATION_REVERT("_dashboard_migration_revert"),
        ZUID_VS_UI_WHATSNEW_STATUS("_whatsnew_status"),
        ZUID_VS_DB_LAYOUT_NOTIFICATION("_db_layout_notification"),
        ZUID_VS_DASHBOARD_INFO("_dashboard_info"),
        ZUID_VS_CARDS_INFO("_cards_info"),
        ZUID_VS_OFD_USER_INFO("_ofd_user_info"),
        ZUID_VS_DASHBOARD_INSIGHTS_INFO("_insights"),
        FEATURE_ACCESS_INFO("_feature_access_info"),
        SPRINTS_USERS_DATA("_sprints_user_info");
        /**
         * Stays null for the constants built with the no-argument constructor; formRedisKey never
         * reads value for those groups.
         */
        public String value;
        private WidgetKeyGroup(String grpId) {
            value = grpId;
        }
        // Groups without a suffix build their keys from the service name instead
        private WidgetKeyGroup() {
        }
    }
    /**
     * Handles only the service-scoped groups, so any other group returns the empty string. For
     * zuid "123" and service "crm", USER_INTERNAL_DATA and PERMISSION_DATA both give "123_crm",
     * and API_CALL_DATA gives "123_crm_api".
     */
    public static String formRedisKey(String zuid, String serviceName, WidgetKeyGroup grpId) {
        String key = "";
        // USER_INTERNAL_DATA and PERMISSION_DATA fall through to the same key, so both groups'
        // hash fields for one service live under a single key.
        switch (grpId) {
            case USER_INTERNAL_DATA:
            case PERMISSION_DATA:
                key = zuid+"_"+serviceName;
                break;
            case API_CALL_DATA:
                key = zuid+"_"+serviceName+"_api";
                break;
        }
        return key;
    }
    /**
     * Appends the group's suffix to the zuid, e.g. zuid "123" with ENTERPRISE_DATA gives
     * "123_enterprise". Groups that have no case here, such as USER_INTERNAL_DATA or
     * VIDEOS_REDIS_KEY, return the empty string.
     */
    public static String formRedisKey(String zuid, WidgetKeyGroup grpId) {
        String key = "";
        switch (grpId) {
            case ZUID_VS_UI_WHATSNEW_STATUS:
                key = zuid + WidgetKeyGroup.ZUID_VS_UI_WHATSNEW_STATUS.value;
                break;
            case MODULE_API_INFO:
                key = zuid + WidgetKeyGroup.MODULE_API_INFO.value;
                break;
            case MODULE_MANDCOL:
                key = zuid + WidgetKeyGroup.MODULE_MANDCOL.value;
                break;
            case WORKGRAPH:
                key = zuid + WidgetKeyGroup.WORKGRAPH.value;
                break;
            case ENTITY_WORKGRAPH:
                key = zuid + WidgetKeyGroup.ENTITY_WORKGRAPH.value;
                break;
            case ENTERPRISE_DATA:
                key = zuid + WidgetKeyGroup.ENTERPRISE_DATA.value;
                break;
            case SERVICES_INFO:
                key = zuid + WidgetKeyGroup.SERVICES_INFO.value;
                break;
            case USER_DATASPACE:
                key = zuid + WidgetKeyGroup.USER_DATASPACE.value;
                break;
            case USER_CONFIG_DATA:
                key = zuid + WidgetKeyGroup.USER_CONFIG_DATA.value;
                break;
            case REDIS_CONFIG_DB_SETTINGS_DATA_KEY:
                key = zuid + WidgetKeyGroup.REDIS_CONFIG_DB_SETTINGS_DATA_KEY.value;
                break;
            case ZS_MODULE_REDIS_KEY:
                key = zuid + WidgetKeyGroup.ZS_MODULE_REDIS_KEY.value;
                break;
            case CRM_INTERNAL_USERS:
                key = zuid + WidgetKeyGroup.CRM_INTERNAL_USERS.value;
                break;
            case RECRUIT_INTERNAL_USERS:
                key = zuid + WidgetKeyGroup.RECRUIT_INTERNAL_USERS.value;
                break;
            case BIGIN_INTERNAL_USERS:
                key = zuid + WidgetKeyGroup.BIGIN_INTERNAL_USERS.value;
                break;
            case PROJECTS_BUG_MODULE_DATA:
                key = zuid + WidgetKeyGroup.PROJECTS_BUG_MODULE_DATA.value;
                break;
            case PROJECTS_BUG_FIELD_CATEGORY_DATA:
                key = zuid + WidgetKeyGroup.PROJECTS_BUG_FIELD_CATEGORY_DATA.value;
                break;
            case PROJECTS_MILESTONE_MODULE_DATA:
                key = zuid + WidgetKeyGroup.PROJECTS_MILESTONE_MODULE_DATA.value;
                break;
            case PROJECTS_TASK_MODULE_DATA:
                key = zuid + WidgetKeyGroup.PROJECTS_TASK_MODULE_DATA.value;
                break;
            case PROJECTS_FORUM_MODULE_DATA:
                key = zuid + WidgetKeyGroup.PROJECTS_FORUM_MODULE_DATA.value;
                break;
            case CONNECT_CATEGORIES_MODULE_DATA:
                key = zuid + WidgetKeyGroup.CONNECT_CATEGORIES_MODULE_DATA.value;
                break;
            case CONNECT_GROUPS_MODULE_DATA:
                key = zuid + WidgetKeyGroup.CONNECT_GROUPS_MODULE_DATA.value;
                break;
            case CONNECT_WALL_MODULE_DATA:
                key = zuid + WidgetKeyGroup.CONNECT_WALL_MODULE_DATA.value;
                break;
            case CONNECT_BOARDS_MODULE_DATA:
                key = zuid + WidgetKeyGroup.CONNECT_BOARDS_MODULE_DATA.value;
                break;
            case LEARN_SPACES_DATA:
                key = zuid + WidgetKeyGroup.LEARN_SPACES_DATA.value;
                break;
            case LEARN_MANUALS_DATA:
                key = zuid + WidgetKeyGroup.LEARN_MANUALS_DATA.value;
                break;
            case CARDID_VS_CARDCONFIG:
                key = zuid + WidgetKeyGroup.CARDID_VS_CARDCONFIG.value;
                break;
            case ZUID_VS_DASHBOARD_MIGRATION:
                key = zuid + WidgetKeyGroup.ZUID_VS_DASHBOARD_MIGRATION.value;
                break;
            case ZUID_VS_DASHBOARD_MIGRATION_REVERT:
                key = zuid + WidgetKeyGroup.ZUID_VS_DASHBOARD_MIGRATION_REVERT.value;
                break;
            case ZUID_VS_DASHBOARD_INFO:
                key = zuid + WidgetKeyGroup.ZUID_VS_DASHBOARD_INFO.value;
                break;
            case ZUID_VS_CARDS_INFO:
                key = zuid + WidgetKeyGroup.ZUID_VS_CARDS_INFO.value;
                break;
            case ZUID_VS_DB_LAYOUT_NOTIFICATION:
                key = zuid + WidgetKeyGroup.ZUID_VS_DB_LAYOUT_NOTIFICATION.value;
                break;
            case ZUID_VS_OFD_USER_INFO:
                key = zuid + WidgetKeyGroup.ZUID_VS_OFD_USER_INFO.value;
                break;
            case ZUID_VS_DASHBOARD_INSIGHTS_INFO:
                key = zuid + WidgetKeyGroup.ZUID_VS_DASHBOARD_INSIGHTS_INFO.value;
                break;
            case ACCESSIBILITY_SETTINGS_DATA:
                key = zuid + WidgetKeyGroup.ACCESSIBILITY_SETTINGS_DATA.value;
                break;
            case FEATURE_ACCESS_INFO:
                key = zuid + WidgetKeyGroup.FEATURE_ACCESS_INFO.value;
                break;
            case SPRINTS_USERS_DATA:
                key = zuid + WidgetKeyGroup.SPRINTS_USERS_DATA.value;
                break;
        }
        return key;
    }
    /**
     * Returns 1 when RedisAPI reports a deletion and 0 otherwise, so callers can sum the results
     * into a count.
     */
    public static int purgeRedisDataForKey(String poolname,String key){
        if (RedisAPI.delete(poolname,key)) {
            LOGGER.log(Level.INFO, "Redis key {0} have been purged from {1}", new Object[]{key, poolname});
            return 1;
        }
        return 0;
    }
    /**
     * Gathers every candidate key for the user and deletes each one separately, counting only the
     * deletions RedisAPI reports as done. With zuid "123" and services {"crm"}, the list starts
     * "123_crm", "123_crm_api", then holds one entry per WidgetKeyGroup.
     */
    public static int purgeRedisDataForZuid(String poolname,String zuid,Set<String> serviceList) {
        int totalKeysDeleted = 0;
        List<String> redisKeys = new ArrayList<>();
        for(String serviceName : serviceList)
        {
            // Mirrors the three-argument formRedisKey for the internal/permission key and the
            // API-call key, built inline here rather than through that method.
            String key = zuid+"_"+serviceName;
            String keyForApi = zuid+"_"+serviceName+"_api";
            redisKeys.add(key);
            redisKeys.add(keyForApi);
        }
        // Adds the two-argument key for every group, so groups without a case in that method add
        // an empty-string entry to the list.
        for(WidgetKeyGroup grp : WidgetKeyGroup.values()) {
            redisKeys.add(formRedisKey(zuid, grp));
        }
        // Keys that do not exist simply fail the delete check and do not add to the returned
        // count.
        for(String key : redisKeys) {
            if (RedisAPI.delete(poolname, key)) {
                totalKeysDeleted++;
                LOGGER.log(Level.INFO, "Redis key {0} have been  purged for user {1}", new Object[]{key, zuid});
            }
        }
        return totalKeysDeleted;
    }
    /**
     * Writes into the widgets pool with the default SearchGridConstants.cacheValidityTime.
     */
    public static void putUserInternalData(String zuid, String label , String uniqueId, String serviceName, String value) throws Exception {
        putUserInternalData(getWidgetsKeyName(), zuid, label, uniqueId, serviceName, value, SearchGridConstants.cacheValidityTime);
    }

    /**
     * Writes into the widgets pool with a caller-chosen validity time.
     */
    public static void putUserInternalData(String zuid, String label , String uniqueId, String serviceName, String value, int cacheValidityTime) throws Exception {
        putUserInternalData(getWidgetsKeyName(), zuid, label, uniqueId, serviceName, value, cacheValidityTime);
    }

    /**
     * Does nothing for a null value. Otherwise it stores one hash field under the service-scoped
     * key, and getUserInternalData reads it back with the same label/uniqueId rule.
     */
    public static void putUserInternalData(String poolName, String zuid, String label , String uniqueId, String serviceName, String value, int cacheValidityTime) throws Exception {
        if(value != null) {
            LOGGER.log(Level.FINE, "\n Putting Internal Data for service ::: {0} ::: uniqueId is {1}  value is {2}", new Object[]{serviceName, uniqueId, value});
            // zuid+"" turns a null zuid into the text "null" instead of failing at this step.
            String storeKey = formRedisKey(zuid+"" , serviceName, WidgetKeyGroup.USER_INTERNAL_DATA);
            // Label "deals" with uniqueId "42" gives field "deals_42", while a null or blank
            // uniqueId leaves just "deals".
            String field = uniqueId != null && !uniqueId.trim().equals("") ? label+"_"+uniqueId : label;
            HashMap<String,String>valueMap = new HashMap<String,String>();
            // Values are URL-encoded only when the pool does not compress them
            if(!RedisAPI.isCompressionEnabled(poolName)) {
                value = URLEncoder.encode(value, SearchGridUtil.ENCONDING);
            }
            valueMap.put(field, value);
            // Writes one field per call, and the validity time is passed along with it to
            // RedisAPI.setHashMapData.
            RedisAPI.setHashMapData(poolName,storeKey, valueMap, cacheValidityTime);
        }
    }

    /**
     * Reads from the widgets pool, so it pairs with the putUserInternalData overloads that default
     * to that pool.
     */
    public static String getUserInternalData(String zuid, String label , String uniqueId, String serviceName) throws Exception {
        return getUserInternalData(getWidgetsKeyName(), zuid, label, uniqueId, serviceName);
    }

    /**
     * Any exception, including one from URL decoding, is logged and turned into null, so a missing
     * field and a failure look the same to the caller.
     */
    public static String getUserInternalData(String poolName, String zuid, String label , String uniqueId, String serviceName) throws Exception {
        try{
            long time = System.currentTimeMillis();
            String key = formRedisKey(zuid+"" , serviceName, WidgetKeyGroup.USER_INTERNAL_DATA);
            // Must match the field rule used when writing, or the lookup misses.
            String fieldName = uniqueId != null && !uniqueId.trim().equals("") ? label+"_"+uniqueId : label;
            String value = RedisAPI.getHashData(poolName,key , fieldName);
            LOGGER.log(Level.FINE, "Time taken to get {0} Internal Data for zuid:{1} from RedisAPI : {2} ", new Object[]{serviceName, zuid, ( System.currentTimeMillis() - time)});
            // Decodes only when the pool is uncompressed, which matches the encoding step on
            // write.
            if(value != null && !RedisAPI.isCompressionEnabled(poolName)) {
                value = URLDecoder.decode(value, SearchGridUtil.ENCONDING);
            }
            LOGGER.log(Level.FINE, "\nGetting APIcall Data for service ::: {0} uniqueId is {1} ::: value is {2}", new Object[]{serviceName, uniqueId, value});
            return value;
        }
        catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception happened while getting user internal data for zuid :" + zuid +"\t label is ::: " + label+ " \t serviceName is ::: "+ serviceName + "\t uniqueId is :::" + uniqueId, exp);
            return null;
        }
    }

    /**
     * Pool name used by every helper here that takes no pool argument.
     */
    private static String getWidgetsKeyName()
    {
        return "widgets_pool";
    }

    /**
     * Returns every field and value of the hash at redisKey, e.g. the map stored by
     * updateModulesInfo under its module-API key.
     */
    public static Map<String, String> getModuleNameslist(String redisKey) {
        Map<String, String> moduleLabelList = RedisAPI.getAllHashData(getWidgetsKeyName(),redisKey);
        return moduleLabelList;
    }

    /**
     * Returns whatever RedisAPI.getHashMapData yields for the module field of the hash at
     * redisKey.
     */
    public static List<String> getMandatoryNameslist(String redisKey, String module) {
        List<String> mandatoryColumnNames = RedisAPI.getHashMapData(getWidgetsKeyName(),redisKey,module);
        return mandatoryColumnNames;
    }
    /**
     * Returns the raw stored string with no URL decoding, even for values that were written
     * encoded.
     */
    public static String getRedisData(String key) {
        String value = RedisAPI.getData(getWidgetsKeyName(),key);
        return value;
    }
    /**
     * Converts the numeric zuid to text before building the key, so only groups handled by the
     * two-argument formRedisKey resolve to a real key.
     */
    public static String getRedisDataForGivenGrp(long zuid, WidgetKeyGroup keyGrp) {
        String value = RedisAPI.getData(getWidgetsKeyName(),formRedisKey(zuid+"" , keyGrp));
        return value;
    }
    /**
     * Reads the fixed global key, with no zuid, that putVideosExpInRedis writes.
     */
    public static String getVideoExpression()
    {
        String value = RedisAPI.getData(getWidgetsKeyName(), WidgetKeyGroup.VIDEOS_REDIS_KEY.value);
        return value;
    }

    /**
     * The key is the group's value, an underscore and the site name, e.g. site "in" gives
     * "website_products_data_in", matching putWebsiteProductsDataInRedis.
     */
    public static String getWebsiteProducts(String siteName) throws Exception {
        String value = RedisAPI.getData(getWidgetsKeyName(), WidgetKeyGroup.WEBSITE_PRODUCTS_KEY.value+"_"+siteName);
        return value;
    }
    /**
     * Returns the stored string without decoding, although putworkGraphQueryinRedis URL-encodes it
     * when the pool is uncompressed.
     */
    public static String getWorkGraphFunQuery(){
        String value = RedisAPI.getData(getWidgetsKeyName(), WidgetKeyGroup.WORKGRAPH_FUNCTION_QUERY_KEY.value);
        return value;
    }
    /**
     * Ignores the delete result, so callers cannot tell whether a key existed.
     */
    public static void deleteRedisData(long zuid, WidgetKeyGroup keyGrp){
        RedisAPI.delete(getWidgetsKeyName(),formRedisKey(zuid+"" , keyGrp));
    }
    public static void deleteRedisData(String key){
        RedisAPI.delete(getWidgetsKeyName(),key);
    }
    /**
     * Treats the given key as the zuid part, so the group suffix is appended to it.
     */
    public static void deleteRedisData(String key,WidgetKeyGroup keyGrp){
        RedisAPI.delete(getWidgetsKeyName(),formRedisKey(key+"" , keyGrp));
    }
    /**
     * Stores a serialized object under the group key, and getRedisObject reads it back with the
     * same zuid and group.
     */
    public static void updateRedisObject(long zuid, WidgetKeyGroup keygrp, Serializable data) {
        RedisAPI.setObject(getWidgetsKeyName(), formRedisKey(zuid+"" , keygrp), data);
    }
    public static Object getRedisObject(long zuid, WidgetKeyGroup keyGrp) {
        return RedisAPI.getObject(getWidgetsKeyName(),formRedisKey(zuid+"" , keyGrp));
    }
    /**
     * Writes two hashes with a 12-hour validity: module to API name, and module to mandatory
     * names. Both go under keys built from the same zuid/org pair.
     */
    public static void updateModulesInfo(String zuid,String orgId,HashMap moduleVsmodAPINameMap,HashMap moduleVsMandNameMap){
        // With zuid "123" and orgId "9", the key becomes "123_9" and then "123_9_modules_api" and
        // "123_9_modules_mandcol". A null orgId leaves just the zuid.
        String key = (orgId == null) ? zuid : zuid + "_" +orgId;
        String apiInfoKey = formRedisKey(key , WidgetKeyGroup.MODULE_API_INFO);
        String moduleMandKey = formRedisKey(key , WidgetKeyGroup.MODULE_MANDCOL);
        setHashMapData(apiInfoKey,moduleVsmodAPINameMap, SearchGridConstants.cacheValidityTime_12Hrs);
        setHashMapData(moduleMandKey,moduleVsMandNameMap, SearchGridConstants.cacheValidityTime_12Hrs);
    }
    /**
     * Kept for 45 days under the zuid's whats-new status key.
     */
    public static void putUICarouselStatusForUser(String zuidStr, String whatsnewstatus) throws Exception{
        RedisAPI.putData(getWidgetsKeyName(), formRedisKey(zuidStr, WidgetKeyGroup.ZUID_VS_UI_WHATSNEW_STATUS), whatsnewstatus, SearchGridConstants.cacheValidityTime_45Days);
    }
    /**
     * Stores the marker "true" for 7 days under the user's data-space key.
     */
    public static void createDataSpaceForUser(String zuidStr) throws Exception{
        RedisAPI.putData(getWidgetsKeyName(), formRedisKey(zuidStr, WidgetKeyGroup.USER_DATASPACE), "true", SearchGridConstants.cacheValidityTime_7Days);
    }
    /**
     * Must use the same zuid/org rule as updateModulesInfo, or it looks in a different hash.
     */
    public static String getModuleIDInRedis(String zuid, String orgId,String moduleAPIName) {
        String key = (orgId == null) ? zuid : zuid + "_" +orgId;
        return RedisAPI.getHashData(getWidgetsKeyName(),formRedisKey(key , WidgetKeyGroup.MODULE_API_INFO), moduleAPIName);
    }
    /**
     * Encodes only for an uncompressed widgets pool, then stores under the fixed global workgraph
     * key with its own validity time.
     */
    public static void putworkGraphQueryinRedis(String cachedResult) throws Exception {
        if(!RedisAPI.isCompressionEnabled(getWidgetsKeyName())){
            cachedResult = URLEncoder.encode(cachedResult, SearchGridUtil.ENCONDING);
        }
        RedisAPI.putData(getWidgetsKeyName(), WidgetKeyGroup.WORKGRAPH_FUNCTION_QUERY_KEY.value, cachedResult, SearchGridConstants.workgraphCacheValidityTime );
    }
    /**
     * Stored as given, without encoding, for the caller-supplied time.
     */
    public static void putVideosExpInRedis(String videoExprFieldsMaxValueObj, int websiteDataRedisCacheTime) throws Exception {
        RedisAPI.putData(getWidgetsKeyName(), WidgetKeyGroup.VIDEOS_REDIS_KEY.value, videoExprFieldsMaxValueObj, websiteDataRedisCacheTime);
    }
    /**
     * Key format must match getWebsiteProducts: group value, underscore, site name.
     */
    public static void putWebsiteProductsDataInRedis(String websiteProducts, int websiteDataRedisCacheTime,String siteName) throws Exception {
        RedisAPI.putData(getWidgetsKeyName(),WidgetKeyGroup.WEBSITE_PRODUCTS_KEY.value+"_"+siteName,websiteProducts,websiteDataRedisCacheTime);
    }
    /**
     * Plain put into the widgets pool with no encoding and no key building; the caller supplies
     * the whole key.
     */
    public static void insertDataToRedis(String key,String value,int cacheValidity) throws Exception{
        RedisAPI.putData(getWidgetsKeyName(),key,value,cacheValidity);
    }
    public static String getDataFromRedis(String key) throws Exception{
        return RedisAPI.getData(getWidgetsKeyName(),key);
    }
    /**
     * Shared by updateModulesInfo and putPermissionData, so both write into the widgets pool.
     */
    public static void setHashMapData(String key, HashMap<String,String> valueMap, int cacheValidityTime) {
        RedisAPI.setHashMapData(getWidgetsKeyName(), key, valueMap, cacheValidityTime);
    }
    /**
     * Returns the field as stored, with no URL decoding.
     */
    public static String getHashMapData(String key,String field) {
        return RedisAPI.getHashData(getWidgetsKeyName(), key, field);
    }
    /**
     * Kept for 7 days under the zuid's config-settings key.
     */
    public static void updateSettingsData(long zuid, String settingsData) throws Exception{
        RedisAPI.putData(getWidgetsKeyName(), formRedisKey(zuid+"" , WidgetKeyGroup.REDIS_CONFIG_DB_SETTINGS_DATA_KEY),settingsData,SearchGridConstants.cacheValidityTime_7Days);
    }
    /**
     * Kept for 45 days under the zuid's accessibility-settings key.
     */
    public static void updateAccessibilitySettingsData(long zuid, String settingsData) throws Exception{
        RedisAPI.putData(getWidgetsKeyName(), formRedisKey(zuid+"" , WidgetKeyGroup.ACCESSIBILITY_SETTINGS_DATA),settingsData, SearchGridConstants.cacheValidityTime_45Days);
    }
    /**
     * Builds a key outside WidgetKeyGroup, e.g. portal "p1" with department "d2" gives
     * "support_Layout_p1_d2".
     */
    public static String formDeskDeptlayoutKey(String portalId,String deptId) {
        return "support_Layout_"+portalId+"_"+deptId;
    }
    /**
     * Same shape as the layout key with a "support_Status_" prefix, e.g. "support_Status_p1_d2".
     */
    public static String formDeskStatusId(String portalId,String deptId) {
        return "support_Status_"+portalId+"_"+deptId;
    }

    /**
     * Stores the object's toString() text, so a null servicesInfoObject throws here.
     */
    public static void updateServicesInfo(long zuid, Object servicesInfoObject) throws Exception {
        RedisAPI.putData(getWidgetsKeyName(), formRedisKey(zuid+"" , WidgetKeyGroup.SERVICES_INFO),servicesInfoObject.toString(),SearchGridConstants.cacheValidityTime_7Days);
    }

    /**
     * Uses the default SearchGridConstants.cacheValidityTime.
     */
    public static void putPermissionData(String zuid, String uniqueId, String serviceName, String value) throws Exception {
        putPermissionData(zuid,uniqueId,serviceName,value,SearchGridConstants.cacheValidityTime);
    }

    /**
     * Does nothing for a null value. Otherwise it stores the value as one field of the service's
     * permission hash, which shares its key with user internal data for that service.
     */
    public static void putPermissionData(String zuid, String uniqueId, String serviceName, String value,int cacheValidityTime) throws Exception {
        if(value != null) {
            LOGGER.log(Level.FINE, "\n Putting APICall Data for service ::: {0} ::: uniqueId is {1}  value is {2}", new Object[]{serviceName, uniqueId, value});
            String storeKey = formRedisKey(zuid+"" , serviceName, WidgetKeyGroup.PERMISSION_DATA);
            // Unlike user internal data, the field is the uniqueId alone, with no label prefix.
            String field = uniqueId ;
            HashMap<String,String>valueMap = new HashMap<String,String>();
            // The compression check is made against the widgets pool, the same pool that
            // setHashMapData writes to.
            if(!RedisAPI.isCompressionEnabled(getWidgetsKeyName())) {
                value = URLEncoder.encode(value, SearchGridUtil.ENCONDING);
            }
            valueMap.put(field, value);
            setHashMapData(storeKey, valueMap, cacheValidityTime);
            // For crm only, it logs the byte size of the stored value twice: once with the
            // platform default charset and once with UTF-8.
            if(serviceName.equalsIgnoreCase("crm")){
                LOGGER.log(Level.INFO, "Data key {0} , size {1} \t {2} bytes (standardcharsets)", new Object[]{field, value.getBytes().length, value.getBytes(StandardCharsets.UTF_8).length});
            }
        }
    }

    /**
     * Does nothing for a null value. Otherwise it stores a plain string under
     * "<zuid>_<service>_api" with no URL encoding.
     */
    public static void putListData(String zuid, String serviceName, String value) throws Exception {
        if(value != null) {
            LOGGER.log(Level.FINE, " Putting APICall Data for service ::: {0} ::: value is {1}", new Object[]{serviceName, value});
            String storeKey = formRedisKey(zuid+"" , serviceName, WidgetKeyGroup.API_CALL_DATA);
            RedisAPI.putData(getWidgetsKeyName(), storeKey, value, SearchGridConstants.cacheValidityTime);
        }

    }
    /**
     * Does nothing for a null value. Otherwise it stores the text under "<zuid>_enterprise" with
     * the default validity time.
     */
    public static void putEnterpriseData(String zuid,String value) throws Exception {
        if(value != null) {
            String storeKey = formRedisKey(zuid+"" , WidgetKeyGroup.ENTERPRISE_DATA);
            RedisAPI.putData(getWidgetsKeyName(), storeKey, value, SearchGridConstants.cacheValidityTime);
        }
    }
    /**
     * Reads the key written by putListData. Failures are logged and returned as null rather than
     * thrown.
     */
    public static String getListData(String zuid , String serviceName) throws Exception {
        try{
            long time = System.currentTimeMillis();
            String key = formRedisKey(zuid+"" , serviceName, WidgetKeyGroup.API_CALL_DATA);
            String value = RedisAPI.getData(getWidgetsKeyName(), key);
            LOGGER.log(Level.FINE, "Time taken to get {0} APIcall Data for zuid:{1} from RedisAPI : {2} ", new Object[]{serviceName, zuid, ( System.currentTimeMillis() - time)});
            LOGGER.log(Level.FINE, "Getting APIcall Data for service ::: {0} ::: is {1}", new Object[]{serviceName, value});
            return value;
        }
        catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception happened while getting ListData for zuid :" + zuid + " \t serviceName is ::: "+ serviceName, exp);
            return null;
        }
    }
    /**
     * Reads the key written by putEnterpriseData. Exceptions are logged and turned into null.
     */
    public static String getEnterpriseData(String zuid) throws Exception {
        try{
            String key = formRedisKey(zuid+"" , WidgetKeyGroup.ENTERPRISE_DATA);
            return RedisAPI.getData(getWidgetsKeyName(), key);
        }
        catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception happened while getting Enterprise ListData for zuid :" + zuid +"\t", exp);
            return null;
        }
    }
    /**
     * Looks up the uniqueId field in the service's permission hash and decodes it when the widgets
     * pool is uncompressed. Any exception gives null.
     */
    public static String getPermissionData(String zuid, String uniqueId, String serviceName) throws Exception {
        try{
            long time = System.currentTimeMillis();
            String key = formRedisKey(zuid+"" , serviceName, WidgetKeyGroup.PERMISSION_DATA);
            String fieldName = uniqueId ;
            String value = RedisAPI.getHashData(getWidgetsKeyName(), key , fieldName);
            LOGGER.log(Level.FINE, "Time taken to get {0} APIcall Data for zuid:{1} from RedisAPI : {2} ", new Object[]{serviceName, zuid, ( System.currentTimeMillis() - time)});
            // A missing field stays null and skips decoding, and the compression check is the same
            // one used by putPermissionData.
            if(value != null &&  !RedisAPI.isCompressionEnabled(getWidgetsKeyName())) {
                value = URLDecoder.decode(value, SearchGridUtil.ENCONDING);
            }
            LOGGER.log(Level.FINE, "\nGetting APIcall Data for service ::: {0} uniqueId is {1} ::: value is {2}", new Object[]{serviceName, uniqueId, value});
            return value;
        }
        catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception happened while getting PermissionData for zuid :" + zuid +" \t serviceName is ::: "+ serviceName + "\t uniqueId is :::" + uniqueId, exp);
            return null;
        }
    }
}
