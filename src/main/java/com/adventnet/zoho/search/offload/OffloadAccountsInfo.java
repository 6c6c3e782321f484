/*
 * Static entry points for the offload account records and the per-account migrate lock. Record
 * reads and writes go through OffloadAccountsMgmtBean, looked up in the "searchdb" scope on each
 * call. The migrate lock lives in Redis or in the database depending on enable-redis-lock (default
 * true), and that flag is read again on every call. The constants give the column and table names
 * that callers use to read the record maps and build criteria.
 */
package com.adventnet.zoho.search.offload;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.OffloadAccountsMgmtBean;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashMap;
import java.util.List;

public class OffloadAccountsInfo {

    public static final String ID = "ID"; //No I18N
    public static final String SERVICE_NAME = "SERVICE_NAME"; //No I18N
    public static final String STORE_NAME = "STORE_NAME"; //No I18N
    public static final String PROCESS_STATE = "PROCESS_STATE"; //No I18N
    public static final String LAST_OVERLOADED_TIME = "LAST_OVERLOADED_TIME"; //No I18N
    /**
     * The overload type is stored in the STATUS column, not in a column named OVERLOAD_TYPE.
     */
    public static final String OVERLOAD_TYPE = "STATUS"; //No I18N
    public static final String CHANGE_COUNT = "CHANGE_COUNT";//No I18N
    public static final String TABLE_NAME = "OffloadAccountsInfo"; //No I18N
    /**
     * Evaluated once, when the class initializes, so later changes to the separatedb setting are
     * not seen by this class.
     */
    public static final String SEPARATEDB = SearchGridUtil.getConfValue("separatedb", "searchdb5"); //No I18N

    /**
     * IndexOffloadHandler stores ordinal() of these values, so their order is part of the stored
     * data.
     */
    public enum OVERLOAD_ENUM_TYPE {
        CRAWL_OFFLOAD_FOUND, INDEX_OFFLOAD_FOUND, INDEX_CHANGES_MIGRATED, INDEX_OVERLOAD
    }

    public static boolean isAlreadyMigrated(long offloadRowID) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        // comparator 0: equal
        Criteria criteria = new Criteria(new Column(OffloadAccountsInfo.TABLE_NAME, OffloadAccountsInfo.ID), offloadRowID, 0, false);
        return offloadAccountsMgmtBean.isAlreadyMigrated(criteria);
    }

    public static void addOverloadAccountInfo(int processState, HashMap<String, List<HashMap>> accountsInfoObjAsList) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        offloadAccountsMgmtBean.addOverloadAccountInfo(processState, accountsInfoObjAsList);
    }

    /**
     * True only if the store appears among accounts with the given process state whose type is
     * INDEX_CHANGES_MIGRATED.
     */
    public static boolean isIndexOffloadMigrated(int processState, String serviceName, String storeName) throws Exception {
        List<String> overloadedList = getOverloadAccountList(processState, serviceName, OVERLOAD_ENUM_TYPE.INDEX_CHANGES_MIGRATED);
        return overloadedList.contains(storeName);
    }

    public static void updateOverloadAccountInfoForDR(String indexLockName, String serviceName) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        offloadAccountsMgmtBean.updateOverloadAccountInfoForDR(indexLockName, serviceName);
    }

    public static void deleteOverloadAccountInfoForDR(String indexLockName, String serviceName) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        offloadAccountsMgmtBean.deleteOverloadAccountInfoForDR(indexLockName, serviceName);
    }

    public static void updateOverloadAccountInfo(Criteria criteria, String columnName, Object columnValue) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        offloadAccountsMgmtBean.updateOverloadAccountInfo(criteria, columnName, columnValue);
    }

    public static void deleteOverloadAccountInfo(String storeName, String serviceName, long offloadRowID) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        offloadAccountsMgmtBean.deleteOverloadAccountInfo(storeName, serviceName, offloadRowID);
    }

    public static boolean isAccountGotOverloaded(String serviceName, String storeName) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        // True when the service's index-overload account info contains the store name.
        return offloadAccountsMgmtBean.getIndexOverloadAccountInfo(serviceName).contains(storeName);
    }

    public static boolean isOffloadProcessing(String serviceName) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        // True as soon as the service has any index-overload account info at all.
        return !(offloadAccountsMgmtBean.getIndexOverloadAccountInfo(serviceName).isEmpty());
    }

    /**
     * "main" (ignoring case) checks process state 2, and any other value checks process state 3. A
     * null dcType throws a NullPointerException.
     */
    public static boolean isAccountGotMigrated(String serviceName, String storeName, String dcType) throws Exception {
        if (dcType.equalsIgnoreCase("main")) {
            return getOverloadAccountList(2, serviceName, OVERLOAD_ENUM_TYPE.INDEX_CHANGES_MIGRATED).contains(storeName);
        } else {
            return getOverloadAccountList(3, serviceName, OVERLOAD_ENUM_TYPE.INDEX_CHANGES_MIGRATED).contains(storeName);
        }
    }

    /**
     * The types are passed through as an array; calling with no types passes an empty array.
     */
    public static List<String> getOverloadAccountList(int processState, String serviceName, OVERLOAD_ENUM_TYPE... overloadEnum) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        return offloadAccountsMgmtBean.getOverloadAccountList(processState, serviceName, overloadEnum);
    }

    public static List<HashMap> getOverloadAccountInfo(int processState, String serviceName, OVERLOAD_ENUM_TYPE overloadEnum) throws Exception {
        OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
        return offloadAccountsMgmtBean.getOverloadAccountInfo(processState, serviceName, overloadEnum);
    }

    /**
     * Keeps only the text before the first underscore, so "mail_scope1" and "mail_a_b" both look
     * up isIndexStageOffloadEnabled + "mail". When the setting is absent, the result is false.
     */
    public static boolean isIndexOverloadEnabled(String serviceName) {
        if (serviceName.contains("_")) { //No I18N
            String[] service_Scope = serviceName.split("_"); //No I18N
            serviceName = service_Scope[0];
        }
        return Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isIndexStageOffloadEnabled + serviceName, "false")); //No I18N
    }

    /**
     * The Redis setting must be the same as when the lock was added. If it changes in between,
     * this call removes from the other store and the original lock stays in place.
     */
    public static void removeFromOverloadMigrateLockTable(String key) throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if (isRedisEnabled) {
            RedisLock.removeLock("overload_migrate_lock_table", key);
        } else {
            OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
            offloadAccountsMgmtBean.removeOverloadMigrateLockInDB(key);
        }
    }

    /**
     * With Redis, the account counts as in migration whenever any value exists for serviceName +
     * "_" + storeName, which is the key format addOverloadMigrateLock receives from
     * IndexOffloadHandler.
     */
    public static Boolean isAccountInMigration(String serviceName, String storeName) throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if (isRedisEnabled) {
            String lockValue = RedisLock.getRedisValue("overload_migrate_lock_table", serviceName + "_" + storeName);
            return (lockValue != null);
        } else {
            OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
            return offloadAccountsMgmtBean.isAccountLockedInOverloadMigrateLockDb(serviceName + "_" + storeName);
        }
    }

    /**
     * The Redis value is the current time in milliseconds + "_" + the local IP.
     * IndexOffloadHandler treats a false result as the lock not being obtained and skips the
     * account.
     */
    public static boolean addOverloadMigrateLock(String key) throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if (isRedisEnabled) {
            return RedisLock.insertLock("overload_migrate_lock_table", key, System.currentTimeMillis() + "_" + SearchGridUtil.localIP);
        } else {
            OffloadAccountsMgmtBean offloadAccountsMgmtBean = (OffloadAccountsMgmtBean) BeanUtil.lookup("OffloadAccountsMgmtBean", "searchdb"); //No I18N
            return offloadAccountsMgmtBean.addOverloadMigrateLockInDB(key);
        }
    }
}
