/*
 * Static helpers over IndexDataMigrationBean, looked up from searchdb on each call, that register
 * accounts for migration, mark stores done, list accounts by state and answer whether a service or
 * account has migration on. Services using the common index are kept out: they can't be added and
 * never count as enabled service-wide.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.IndexDataMigrationBean;
import com.adventnet.zoho.search.util.DefaultFieldConfigPluginImpl;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IndexDataMigrationUtil {

    private static final Logger LOGGER = Logger.getLogger(IndexDataMigrationUtil.class.getName());

    /**
     * Returns the bean's result, or for a common-index service a message string instead of an
     * exception, so callers receive text either way.
     */
    public static String addMigrationAccount(String serviceName, String storeName) throws Exception {
        if(!IndexConfigManager.isCommonIndexInvolvedService(serviceName)){
            IndexDataMigrationBean indexDataMigrationBean = (IndexDataMigrationBean) BeanUtil.lookup("IndexDataMigrationBean", "searchdb");
            return indexDataMigrationBean.addMigrationAccount(serviceName, storeName);
        }else {
            return "PII Migration not supported for Common Index Enabled service :: "+serviceName;
        }
    }

    public static void updateMigrationCompletedForStoreName(String serviceName, String storeName) throws Exception {
        IndexDataMigrationBean indexDataMigrationBean = (IndexDataMigrationBean) BeanUtil.lookup("IndexDataMigrationBean", "searchdb");
        indexDataMigrationBean.updateMigrationCompletedForStoreName(serviceName, storeName);
    }

    public static boolean isMigrationEnabledAccount(String serviceName, String storeName) throws Exception {
        IndexDataMigrationBean indexDataMigrationBean = (IndexDataMigrationBean) BeanUtil.lookup("IndexDataMigrationBean", "searchdb");
        return indexDataMigrationBean.isMigrationEnabledAccount(serviceName, storeName);
    }

    public static HashSet getMigrationAccounts(String serviceName, String state) throws Exception {
        IndexDataMigrationBean indexDataMigrationBean = (IndexDataMigrationBean) BeanUtil.lookup("IndexDataMigrationBean", "searchdb");
        return indexDataMigrationBean.getMigrationAccounts(serviceName, state);
    }

    /**
     * Reads the conf key "<service>-migration-enable-to-all", e.g. "abc-migration-enable-to-all"
     * for service abc; any exception is logged and read as false.
     */
    public static boolean isMigrationEnabledService(String serviceName) {
        try {
            if(IndexConfigManager.isCommonIndexInvolvedService(serviceName)){
                return false;
            }
            return Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-migration-enable-to-all", "false"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while getting Migration enableToAll accounts status",e);
        }
        return false;
    }

    /**
     * The account lookup runs only when the service-wide flag is off, and it has no common-index
     * check of its own.
     */
    public static boolean isMigrationEnabledServiceAccount(String serviceName, String storeName) throws Exception {
        return isMigrationEnabledService(serviceName) || isMigrationEnabledAccount(serviceName, storeName);
    }

    /**
     * True when no migration index config is stored for the service or its key count differs from
     * the incoming one, e.g. 5 stored keys versus 6; contents aren't compared.
     */
    public static boolean isIdxConfSentFromService(String serviceName, JSONObject changeDataIdxConf) {
        JSONObject migrationIdxJsonForService = DefaultFieldConfigPluginImpl.getMigrationIdxJsonForService(serviceName);
        return migrationIdxJsonForService == null || migrationIdxJsonForService.length() != changeDataIdxConf.length();
    }
}
