/*
 * Acquires, releases and expires service-level locks kept either in Redis or in a database table,
 * chosen on each call by the "enable-redis-lock" setting (default true). In Redis mode,
 * "is-servicespecific-servicelock-enabled" decides whether the service name prefixes the pool
 * name, with the service as category, or the lock key. The database mode always prefixes the key.
 * Because both flags are re-read on every call, changing them between updateServiceLock and
 * removeServiceLock makes removal look in a different place. The cleanup methods delete locks
 * whose stored time is older than a configured age.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceLock {
    private static final Logger LOGGER = Logger.getLogger(ServiceLock.class.getName());

  public static void cleanUpOrphanServiceLocks( ) throws Exception {

    boolean isRedisEnabled = Boolean.parseBoolean( SearchGridUtil.getConfValue( "enable-redis-lock", "true" ) );

    // The age is in milliseconds and parsed as an int, so a configured value above
    // Integer.MAX_VALUE fails to parse.
    int LockListOlderThanTime = Integer.parseInt( SearchGridUtil.getConfValue( SearchGridUtil.serviceLockOlderThanTime,
        "" + SearchGridConstants.serviceLockOlderThanTime ) );

    if ( !isRedisEnabled ) {

      LOGGER.log( Level.FINEST,
          " cleanUpIndexLockTable called for removing lock which was not removed during app server restarts " );

      try {
        Persistence persistence = ( Persistence ) BeanUtil.lookup( "ZSPurePersistenceLite-NT", "searchdb" );
        // Example: an age of 600000 and a current time of 1000000000 give a cutoff of 999400000,
        // which LOCK_TIME is compared against.
        long getIndexListBeforeTime  = System.currentTimeMillis() - LockListOlderThanTime;
        Criteria criteria = new Criteria(new Column("ServiceLockTable", "LOCK_TIME"),getIndexListBeforeTime,7, false);
        // LOCK_TIME of -1 marks a manual lock, which is never cleaned up
        Criteria manualLock = new Criteria( new Column("ServiceLockTable", "LOCK_TIME"), -1, 1, false );
        criteria = criteria.and(manualLock);
        persistence.delete(criteria);
      } catch ( Exception e ) {
          LOGGER.log(Level.SEVERE, "ServiceLocks not cleaned up", e);
          throw e;
      }
    } else {

      String key = "service_lock_table";
      boolean isServiceSpecificFlowEnabled = Boolean.parseBoolean( SearchGridUtil.getConfValue(
          "is-servicespecific-servicelock-enabled", "false" ) );
      String categoryKey = null;
      // Service-specific mode cleans one pool per listed service, named
      // "<service>_service_lock_table" with that service as category. Otherwise a single shared
      // pool is cleaned with a null category.
      if ( isServiceSpecificFlowEnabled ) {
        List<String> servicesList = SearchGridUtil.getServicesList();
        Iterator<String> iterator = servicesList.iterator();
        while ( iterator.hasNext() ) {
          String serviceName = iterator.next();
          categoryKey = serviceName;
          RedisLock.cleanUpRedisLock( serviceName + "_" + key, LockListOlderThanTime, categoryKey );
        }
      } else {
        RedisLock.cleanUpRedisLock( key, LockListOlderThanTime, categoryKey );
      }
    }
  }

    /**
     * Example with service "mail" and key "k": in service-specific Redis mode the pool becomes
     * "mail_<pool>" and the key stays "k". In other Redis mode the key becomes "mail_k". The
     * stored value is the current time in milliseconds as text.
     */
    public static boolean updateServiceLock(String serviceName, String tableName,String redisPoolName,String key) throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean( SearchGridUtil.getConfValue( "enable-redis-lock", "true" ) );

        if(isRedisEnabled){
            boolean isServiceSpecificFlowEnabled = Boolean.parseBoolean(
                SearchGridUtil.getConfValue("is-servicespecific-servicelock-enabled", "false"));
            String categoryKey = null;
            if (isServiceSpecificFlowEnabled) {
              redisPoolName = serviceName + "_" + redisPoolName;
              categoryKey = serviceName;
            } else {
              key = serviceName + "_" + key;
            }
            return RedisLock.insertLock( redisPoolName, key, categoryKey, "" + System.currentTimeMillis() );
        }else{
            key = serviceName + "_" + key;
            return updateServiceLockInDB(tableName,key);
        }
    }

    /**
     * Must be called with the same arguments as updateServiceLock so the same pool, category and
     * key are derived.
     */
    public static void removeServiceLock(String serviceName, String tableName,String redisPoolName,String key) throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean( SearchGridUtil.getConfValue( "enable-redis-lock", "true" ) );

        if(isRedisEnabled){
            boolean isServiceSpecificFlowEnabled = Boolean.parseBoolean(
                SearchGridUtil.getConfValue("is-servicespecific-servicelock-enabled", "false"));
            String categoryKey = null;
            if (isServiceSpecificFlowEnabled) {
              redisPoolName = serviceName + "_" + redisPoolName;
              categoryKey = serviceName;
            } else {
              key = serviceName + "_" + key;
            }
            RedisLock.removeLock_New( redisPoolName, categoryKey, key );
        }else{
            key = serviceName + "_" + key;
            removeServiceLockInDB(tableName, key);
        }
    }

  /**
   * The second parameter receives the already-prefixed key, not a bare service name.
   */
  private static boolean updateServiceLockInDB(String tableName, String serviceName) throws Exception {
    Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
    DataObject dataObj = persistence.constructDataObject();
    Row row = new Row(tableName);
    row.set("SERVICE_NAME", serviceName);
    row.set("LOCK_TIME", System.currentTimeMillis());
    dataObj.addRow(row);
    boolean locked;
    // Any exception from the insert is reported as "not locked" rather than thrown, while a failed
    // bean lookup above still propagates.
    try{
        persistence.add(dataObj);
        locked = true;
    }catch (Exception e)
    {
        locked = false;
        LOGGER.log( Level.FINER, "Unable to get Service lock",e);
    }

    return locked;
  }

    private static void removeServiceLockInDB(String tableName,String serviceName) throws Exception
    {
       LOGGER.log( Level.FINER, "removing from service lock table  : {0}", serviceName );
       try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            // Deletes every row whose SERVICE_NAME equals the prefixed key, then rethrows on
            // failure after logging.
            Criteria criteria = new Criteria( new Column(tableName, "SERVICE_NAME"), serviceName, 0, false );
            LOGGER.log( Level.FINEST, "Delete Criteria = {0}", criteria.toString() );
            persistence.delete(criteria);
        } catch (Exception ex) {
            LOGGER.log( Level.SEVERE, "unable to remove lock" );
            throw ex;
        }
    }

  public static void cleanUpOrphanParserServiceLocks() throws Exception {
    boolean isRedisEnabled = Boolean.parseBoolean( SearchGridUtil.getConfValue( "enable-redis-lock", "true" ) );

    // The default age is 300000 milliseconds when the setting is absent.
    long allowedTimeInterval = Long.parseLong( SearchGridUtil.getConfValue(SearchGridConstants.allowedParserServiceLockTime,"300000" ) );

    if(! isRedisEnabled ){
        long allowedParserOperationLockTime = System.currentTimeMillis() - allowedTimeInterval;

        // The database path uses a separate persistence bean and has no try, so failures reach the
        // caller. Unlike cleanUpOrphanServiceLocks, it has no manual-lock exclusion.
        Persistence persistence = ( Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        DeleteQuery deleteQuery;
        deleteQuery = new DeleteQueryImpl("ParserServiceLockTable");
        Criteria criteria = new Criteria(Column.getColumn("ParserServiceLockTable", "LOCK_TIME"),allowedParserOperationLockTime,7);

        deleteQuery.setCriteria(criteria);
        persistence.delete(deleteQuery);
    }else{

        String key = "parserservice_lock_table";
        boolean isServiceSpecificFlowEnabled = Boolean.parseBoolean(
            SearchGridUtil.getConfValue("is-servicespecific-servicelock-enabled", "false"));
        String categoryKey = null;
        // Same per-service or shared pool choice as in cleanUpOrphanServiceLocks, with
        // "parserservice_lock_table" as the base name.
        if (isServiceSpecificFlowEnabled) {
          List<String> servicesList = SearchGridUtil.getServicesList();
          Iterator<String> iterator = servicesList.iterator();
          while (iterator.hasNext()) {
            String serviceName = iterator.next();
            categoryKey = serviceName;
            RedisLock.cleanUpRedisLock(serviceName + "_" + key, allowedTimeInterval, categoryKey);
          }
        } else {
          RedisLock.cleanUpRedisLock(key, allowedTimeInterval, categoryKey);
        }
    }
  }

    public static void cleanIndexOverloadMigrateLock() throws Exception {
        long defaultValue = 18000000L;
        long allowedTimeInterval = Long.parseLong( SearchGridUtil.getConfValue(SearchGridConstants.allowedIndexStageOffloadMigrateLock,""+defaultValue) );
        // The configured age can only shorten expiry. For example, a value of 20000000 is capped
        // to 18000000, while 600000 is kept.
        allowedTimeInterval = Math.min(allowedTimeInterval,defaultValue);
        LOGGER.log(Level.SEVERE,"CRITICAL :: Going to remove offload migrate lock table which are above timeline {0} ",allowedTimeInterval);
        JSONObject lockList =  RedisLock.getLockTableData("overload_migrate_lock_table");
        Iterator iterator = lockList.keys();
        List<String> orphanOffloadLockList = new ArrayList<>();
        while (iterator.hasNext()) {
            long lockedTime;
            String serviceStoreNameKey = (String) iterator.next();
            // A value that is not numeric before the first "_" throws NumberFormatException, which
            // aborts the whole cleanup before anything is removed.
            String value = lockList.getString(serviceStoreNameKey);
            // the stored value is either the lock time or the lock time followed by "_" and more data
            if(value.split("_").length > 1)
               lockedTime = Long.parseLong(value.split("_")[0]);
            else
                lockedTime = Long.parseLong(value);
            // Uses a strict comparison, so a lock whose age exactly equals the interval is kept.
            if (System.currentTimeMillis() - lockedTime > allowedTimeInterval)
               orphanOffloadLockList.add(serviceStoreNameKey);
        }
        // All expired keys are removed in one call, and only if at least one was found.
        if(!orphanOffloadLockList.isEmpty())
        {
            LOGGER.log(Level.INFO,"ServiceLock :: Removing lock for storeNames {0} in overload migrate lock table as it is above timeline ",orphanOffloadLockList);
            RedisLock.removeLock("overload_migrate_lock_table",orphanOffloadLockList);
        }
    }
}
