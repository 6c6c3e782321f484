/*
 * Acquires, refreshes, lists and releases named locks, sending each call either to a Redis key
 * through RedisLock or to a database lock table through Persistence. The choice depends on the
 * enable-redis-lock setting, which defaults to true and is re-read on every call. In Redis a lock
 * value is a string of the form time_type_ip, built by getRedisLockKey and read back by
 * getLockTime, getLockType and getLockIp. In the table, the LOCK_TIME column holds either a
 * millisecond time or, when a caller passes a lock type, that type code itself. On most Redis
 * paths a failure is counted through SearchGridUtil, logged and rethrown, and several table
 * deletes and inserts record their duration through DataCollectionUtil.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class Lock
{

    public static final Logger LOGGER = Logger.getLogger(Lock.class.getName());

    /**
     * Takes a lock with type 0. With Redis on, the result comes from RedisLock. With it off, a row
     * is added with the current time, and a failed add returns false instead of throwing, so
     * callers must check the boolean rather than expect an exception on the table path.
     */
    public static boolean insertLock(String lockTableName,String redisKeyName,String key)throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            return insertLock(lockTableName,redisKeyName, key,getRedisLockKey(0));
        }else{
            return updateLockTable(lockTableName, key,System.currentTimeMillis());
        }
    }
    // Redis lock value format: <time>_<lockType>_<local IP>
    public static String getRedisLockKey(int type){
        // Example: at time 1000 with type -10 the value is 1000_-10_ followed by the local IP. A
        // negative type still splits cleanly on underscore because the minus sign is not a
        // separator.
        return System.currentTimeMillis()+"_"+type+"_"+SearchGridUtil.localIP;
    }
    /**
     * Reads the leading millisecond segment: 1000_0_ plus an IP gives 1000. A value with no
     * underscore, such as the plain time string written by insertLockInMigrationLockTable, is
     * parsed whole, so 1000 also gives 1000. A non-numeric value throws NumberFormatException.
     */
    public static long getLockTime(String lockValue){
        if(lockValue.split("_").length > 1){
            return Long.parseLong(lockValue.split("_")[0]);
        }
        return Long.parseLong(lockValue);
    }
    /**
     * Returns the second segment as an int, or -1 when the value has no underscore. -1 is also one
     * of the codes clearLockTable treats as removable, so plain time values written without a type
     * are swept along with type -1 locks.
     */
    public static int getLockType(String lockValue){
        if(lockValue.split("_").length > 1){
            return Integer.parseInt(lockValue.split("_")[1]);
        }
        return -1;
    }
    /**
     * Returns the third segment, or an empty string for a value without an underscore, such as the
     * plain time strings.
     */
    public static String getLockIp(String lockValue){
        if(lockValue.split("_").length > 1){
            return lockValue.split("_")[2];
        }
        return "";
    }
    /**
     * Same as the three-argument form, but stores lockType in the Redis value. On the table path
     * lockType is not used and the row gets the current time, so the type is not recorded there.
     */
    public static boolean insertLock(String lockTableName,String redisKeyName,String key, int lockType)throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            return insertLock(lockTableName,redisKeyName, key,getRedisLockKey(lockType));
        }else{
            return updateLockTable(lockTableName, key,System.currentTimeMillis());
        }
    }
    /**
     * Shared Redis path of the insertLock overloads, where the caller chooses the stored value.
     * Any exception bumps the Redis failure count, is logged with the key and is rethrown, so a
     * Redis error never shows up as a false result.
     */
    public static boolean insertLock(String lockTableName,String redisKeyName,String key,String lockTime)throws Exception {
        boolean locked;
        try
        {
            locked = RedisLock.insertLock(redisKeyName, key,lockTime);
        }catch (Exception ex)
        {
            SearchGridUtil.incrementRedisFailureCount();
            LOGGER.log(Level.SEVERE, "Exception while getting lock === "+redisKeyName+" key === "+key,ex);
            throw ex;
        }
        return locked;
    }
    /**
     * Refreshes a lock with type 0. On the table path the LOCK_TIME of the row is overwritten with
     * the current time through the overload that takes a long.
     */
    public static void updateLock(String lockTableName,String redisKeyName,String key) throws Exception
    {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            updateLock(lockTableName,redisKeyName, key,getRedisLockKey(0));
        }else{
            updateLock(lockTableName, key,System.currentTimeMillis());
        }
    }
    /**
     * On the table path lockType is widened to long and written into LOCK_TIME in place of a time,
     * so type -10 stores -10. This is what lets removeLockFromTable and the table branch of
     * clearLockTable select rows by type code.
     */
    public static void updateLock(String lockTableName,String redisKeyName,String key,int lockType) throws Exception
    {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {

            updateLock(lockTableName,redisKeyName, key,getRedisLockKey(lockType));
        }else{
            updateLock(lockTableName, key,lockType);
        }
    }
    /**
     * Overwrites the Redis value for one key, counting, logging and rethrowing errors as the
     * insert path does. It is protected, so outside callers go through the public overloads that
     * build the value.
     */
    protected static void updateLock(String lockTableName,String redisKeyName,String key,String newLockTime)throws Exception {
        try
        {
            RedisLock.updateRedisLock(redisKeyName, key,newLockTime);
        }catch (Exception ex)
        {
            SearchGridUtil.incrementRedisFailureCount();
            LOGGER.log(Level.SEVERE, "Exception while getting lock === "+redisKeyName+" key === "+key,ex);
            throw ex;
        }
    }
    /**
     * Releases a lock only if it was marked with type -10. With Redis on, the value is read first
     * and removed only when its type parses to -10, so a missing key or a lock of another type is
     * left alone. With Redis off, removeLockFromTable applies the same -10 test against LOCK_TIME.
     * An exception from removeLock is counted and logged inside it and again by the catch here.
     */
    public static void removeOfflineParserLock(String lockTableName,String redisKeyName,String key) throws Exception
    {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            try
            {
                String value = RedisLock.getRedisValue(redisKeyName, key);
                if(value != null && getLockType(value)==-10) {
                    removeLock(lockTableName, redisKeyName, key);
                }
            }catch (Exception ex)
            {
                SearchGridUtil.incrementRedisFailureCount();
                LOGGER.log(Level.SEVERE, "Exception while getting lock === "+redisKeyName+" key === "+key,ex);
                throw ex;
            }

        }else{
            removeLockFromTable(lockTableName,key);
        }
    }

    /**
     * Deletes by ID together with a LOCK_TIME of -10, the code that the table path of updateLock
     * stores as the type. The delete duration is recorded under the table name plus _removeLock.
     */
    public static void removeLockFromTable(String lockTableName, String key)throws Exception {
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        Criteria criteria = new Criteria(new Column(lockTableName, "ID"), key, 0, false);
        criteria = criteria.and(new Criteria(new Column(lockTableName, "LOCK_TIME"), -10, 0, false));
        LOGGER.log(Level.FINEST, "Delete Criteria = {0}", criteria.toString());
        long startTime = System.currentTimeMillis();
        persistence.delete(criteria);
        DataCollectionUtil.miLockStats(lockTableName+"_removeLock",System.currentTimeMillis()-startTime);
    }

    /**
     * Writes lockTime into LOCK_TIME for the row with ID storeName; callers pass either the
     * current time or a lock type code. No timing stats are recorded here.
     */
    public static void updateLock(String lockTableName, String storeName,long lockTime) throws Exception {
        LOGGER.log(Level.FINE, "updating lock for storeName " + storeName);
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        UpdateQueryImpl update = new UpdateQueryImpl(lockTableName);
        Criteria criteria = new Criteria(new Column(lockTableName, "ID"), storeName, 0, false);
        update.setCriteria(criteria);
        update.setUpdateColumn("LOCK_TIME",lockTime);
        persistence.update(update);
    }

    /**
     * Refreshes many keys at once with one shared value, so all of them get the same time and
     * type. The table path writes lockType into LOCK_TIME for every ID through updateLockValues.
     */
    public static void updateLock(String lockTableName,String redisKeyName,final Collection keys, int lockType) throws Exception
    {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            try
            {
                RedisLock.updateRedisLock(redisKeyName, keys,getRedisLockKey(lockType));
            }catch (Exception ex)
            {
                SearchGridUtil.incrementRedisFailureCount();
                LOGGER.log(Level.SEVERE, "Exception while getting lock === "+redisKeyName,ex);
                throw ex;
            }
        }else{
            updateLockValues(lockTableName, keys, lockType);
        }
    }

    /**
     * Takes locks on many keys with type 0 and returns nothing. The result of RedisLock.insertLock
     * is dropped, and on the table path a failed add throws, rather than returning false as the
     * single-key table insert does.
     */
    public static void insertLock(String lockTableName,String redisKeyName,final Collection keys)throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            try
            {
                RedisLock.insertLock(redisKeyName, keys,getRedisLockKey(0));
            }catch (Exception ex)
            {
                SearchGridUtil.incrementRedisFailureCount();
                LOGGER.log(Level.SEVERE, "Exception while getting lock === "+redisKeyName,ex);
                throw ex;
            }
        }else{
            insertLockValues(lockTableName, keys, System.currentTimeMillis());
        }
    }
    /**
     * Removes one key without checking its type, unlike removeOfflineParserLock; the table path
     * deletes by ID only.
     */
    public static void removeLock(String lockTableName,String redisKeyName,String key)throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            try
            {
                RedisLock.removeLock(redisKeyName, key);
            }catch (Exception ex)
            {
                SearchGridUtil.incrementRedisFailureCount();
                LOGGER.log(Level.SEVERE, "Exception while removing lock === "+redisKeyName+" key === "+key,ex);
                throw ex;
            }

        }else{
            removeLockTable(lockTableName, key);
        }
    }
    public static void removeLock(String lockTableName,String redisKeyName,final Collection keys)throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            try
            {
                RedisLock.removeLock(redisKeyName, keys);
            }catch (Exception ex)
            {
                SearchGridUtil.incrementRedisFailureCount();
                LOGGER.log(Level.SEVERE, "Exception while removing lock === "+redisKeyName,ex);
                throw ex;
            }

        }else{
            removeLockTable(lockTableName, keys);
        }
    }
    /**
     * Takes a lock by inserting a row with ID and time. Any exception from add is logged at FINEST
     * and turns into false, and timing stats are recorded only when the add succeeds.
     */
    public static boolean updateLockTable(String lockTableName, String storeName,long time) throws Exception {
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DataObject dataObj = persistence.constructDataObject();
        Row row = new Row(lockTableName);
        row.set("ID", storeName);
        row.set("LOCK_TIME", time);
        dataObj.addRow(row);
        boolean locked = false;
        try {
            long startTime = System.currentTimeMillis();
            persistence.add(dataObj);
            locked = true;
            DataCollectionUtil.miLockStats(lockTableName+"_updateLock",System.currentTimeMillis()-startTime);
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Exception is thrown", ex);
        }
        return locked;
    }

    /**
     * Deletes the row for one ID whatever its LOCK_TIME, logging at SEVERE and rethrowing on
     * failure.
     */
    public static void removeLockTable(String lockTableName, String storeName)throws Exception {
        try
        {
            Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            Criteria criteria = new Criteria(new Column(lockTableName, "ID"), storeName, 0, false);
            LOGGER.log(Level.FINEST, "Delete Criteria = {0}", criteria.toString());
            long startTime = System.currentTimeMillis();
            persistence.delete(criteria);
            DataCollectionUtil.miLockStats(lockTableName+"_removeLock",System.currentTimeMillis()-startTime);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"exception while clearing lock for "+storeName+" in the table "+lockTableName,ex);
            throw ex;
        }

    }
    /**
     * Uses a different column layout from the other deletes: rows are chosen by STORE_NAME and by
     * STAGE against state, which is boxed as a Byte.
     */
    public static void removeFromLockDetailsTable(String lockTableName, String storeName,byte state)throws Exception {
        try
        {
            Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            Criteria criteria = new Criteria(new Column(lockTableName, "STORE_NAME"), storeName, 0, false);
            criteria = criteria.and(new Criteria(new Column(lockTableName,"STAGE"),Byte.valueOf(state),0, false));
            LOGGER.log(Level.FINEST, "Delete Criteria = {0}", criteria.toString());
            long startTime = System.currentTimeMillis();
            persistence.delete(criteria);
            DataCollectionUtil.miLockStats(lockTableName+"_removeLock",System.currentTimeMillis()-startTime);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"exception while clearing lock for "+storeName+" in the table "+lockTableName,ex);
            throw ex;
        }

    }
    public static void removeLockTable(String lockTableName, Collection storeNameList)throws Exception
    {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            String removeLockArray[] = new String[0];
            // toArray into a String[] throws ArrayStoreException if any element is not a String.
            // An empty collection yields an empty array that is still passed to the delete.
            removeLockArray = (String[])storeNameList.toArray(removeLockArray);
            Criteria criteriaChangeColl = new Criteria(new Column(lockTableName, "ID"), removeLockArray, 8, false);
            persistence.delete(criteriaChangeColl);
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Exception in remove from IndexLocktable", ex);
            throw ex;
        }
    }
    /**
     * Clears both stores whatever enable-redis-lock says. The table delete runs first, so a
     * failure there stops the Redis clear, and Redis errors here are not counted.
     */
    public static void clearDeltaLockTable(String lockTableName,String redisKeyName)throws Exception  {
        clearLockTable(lockTableName);
        RedisLock.clearLocks(redisKeyName);
    }
    /**
     * Removes only locks whose type is in whiteListedLocks and keeps the rest. The table branch
     * runs only when Redis is off and the table definition exists. Otherwise the locks are read
     * through getLockedIDs, which picks its backend from the same setting, and the matches are
     * removed from Redis.
     */
    public static void clearLockTable(String lockTableName,String redisKeyName)throws Exception  {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        // Uses the PurePersistenceLite bean, not the ZSPurePersistenceLite-NT bean used by most
        // other table methods.
        Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
        String id = "ID";
        String lockTimeColumn = "LOCK_TIME";
        int[] whiteListedLocks = {0,-6,-3,-4,-1};
        if(!isRedisEnabled && MetaDataUtil.getTableDefinitionByName(lockTableName)!=null) {
            SelectQueryImpl indexLockSelectQuery = new SelectQueryImpl(new Table(lockTableName));
            indexLockSelectQuery.addSelectColumn(new Column(lockTableName, "*"));
            // Filters LOCK_TIME against the whole list, which relies on the table path of
            // updateLock storing type codes in that column.
            Criteria criteria = new Criteria(new Column(lockTableName, lockTimeColumn), whiteListedLocks, 8, false);
            indexLockSelectQuery.setCriteria(criteria);
            DataObject indexLockDataObject = persistence.get(indexLockSelectQuery);
            Iterator iterator = indexLockDataObject.getRows(lockTableName);
            ArrayList<String> indexLockList = new ArrayList<String>();
            while (iterator.hasNext()) {
                Row rw = (Row) iterator.next();
                String indexLockName = (String) rw.get(id);
                indexLockList.add(indexLockName);
            }
            // Skips the delete when nothing matched.
            if (indexLockList.size() > 0) {
                removeLockTable(lockTableName, indexLockList);
            }
        }else{
            List removeList = new ArrayList();
            JSONObject lockList = getLockedIDs(lockTableName,redisKeyName);
            Iterator iterator =lockList.keys();
            List<Integer> whiteListedLocksList = Arrays.stream(whiteListedLocks)
                    .boxed()
                    .collect(Collectors.toList());
            while (iterator.hasNext()){
                String key = (String) iterator.next();
                String value = lockList.getString(key);
                // Worked cases: 1000_-6_ plus an IP gives -6 and is removed, 1000_-10_ plus an IP
                // gives -10 and is kept, and a plain 1000 gives -1 and is removed.
                int lockValue = getLockType(value);
                if( whiteListedLocksList.contains(lockValue)){
                    removeList.add(key);
                }

            }
            // Skips the Redis call when nothing matched.
            if(removeList.size()>0){
                RedisLock.removeLock(redisKeyName, (String[])removeList.toArray(new String[0]));
            }
        }
    }
    /**
     * Deletes with a single criteria on ID against -1 and has no Redis step; clearDeltaLockTable
     * pairs it with the Redis clear.
     */
    public static void clearLockTable(String lockTableName)throws Exception  {
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        Criteria criteria=new Criteria(Column.getColumn(lockTableName, "ID"),-1,1);
        persistence.delete(criteria);
    }

    /**
     * Same delete as the one-argument form, narrowed by afterCriteria when that is not null.
     */
    public static void clearLockTable(String lockTableName,Criteria afterCriteria)throws Exception  {
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        Criteria criteria=new Criteria(Column.getColumn(lockTableName, "ID"),-1,1);
        if(afterCriteria != null)
            criteria = criteria.and(afterCriteria);
        persistence.delete(criteria);
    }

    /**
     * Adds one row per ID to a single DataObject, all sharing the same time, so one add call
     * writes the whole batch.
     */
    private static void insertLockValues(String lockTable,final Collection allLocks, final long time) throws Exception{
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DataObject dataObject = persistence.constructDataObject();
        for(Object id : allLocks) {
            Row row = new Row(lockTable);
            row.set("ID",id);
            row.set("LOCK_TIME", time);
            dataObject.addRow(row);
        }
        persistence.add(dataObject);
    }
    /**
     * Same delete pattern as clearLockTable, but on the STORE_NAME column of a details table.
     */
    public static void clearLockDetailsTable(String  tableName)throws Exception  {
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        Criteria criteria=new Criteria(Column.getColumn(tableName, "STORE_NAME"),-1,1);
        persistence.delete(criteria);
    }

    /**
     * Builds the same rows as insertLockValues but submits them as an update, rewriting LOCK_TIME
     * for the listed IDs. When called from the bulk updateLock, time carries a type code.
     */
    private static void updateLockValues(String lockTable,final Collection allLocks, final long time) throws Exception {
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DataObject dataObject = persistence.constructDataObject();
        for(Object id : allLocks) {
            Row row = new Row(lockTable);
            row.set("ID",id);
            row.set("LOCK_TIME", time);
            dataObject.addRow(row);
        }
        persistence.update(dataObject);
    }
    /**
     * Counts locks under the Redis key or, with Redis off, counts every row of the table by
     * passing no criteria.
     */
    public static long getLockCount(String lockTableName,String redisKeyName) throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) return RedisLock.getLockTableCount(redisKeyName);
        return SearchGridUtil.getNoOfRowsByCriteria(lockTableName, null);
    }
    /**
     * Returns a JSON map from lock ID to its stored value. The shape of the value depends on the
     * backend: a Redis value, or a Long time from the table.
     */
    public static JSONObject getLockedIDs(String lockTableName,String redisKeyName)throws Exception{
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) return RedisLock.getLockTableData(redisKeyName);
        return getLockedIdsFromDB(lockTableName);
    }
    public static JSONObject getLockedIdsFromDB(String lockTableName)throws Exception{
        JSONObject lockedIds = new JSONObject();
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl indexLockSelectQuery = new SelectQueryImpl(new Table(lockTableName));
            indexLockSelectQuery.addSelectColumn(new Column(lockTableName, "*"));
            DataObject dataObject = persistence.get(indexLockSelectQuery);
            Iterator iter = dataObject.getRows(lockTableName);
            while(iter.hasNext()){
                Row row = (Row)iter.next();
                long lockTime = 0 ;
                String id = (String) row.get("ID");
                Object lockTimeObj =row.get("LOCK_TIME");
                // A null LOCK_TIME is reported as 0.
                if(lockTimeObj != null) {
                    lockTime =(Long)lockTimeObj;
                }
                lockedIds.put(id,lockTime);
            }
        } catch (final Exception e) {
            throw e;
        }
        return lockedIds;
    }
    /**
     * Reads only the ID column and returns the IDs as the rows are iterated, always from the table
     * whatever the Redis setting.
     */
    public static Collection getLocks(String lockTable) throws Exception {
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        SelectQueryImpl indexLockSelectQuery = new SelectQueryImpl(new Table(lockTable));
        indexLockSelectQuery.addSelectColumn(new Column(lockTable, "ID"));
        DataObject lockDataObject = persistence.get(indexLockSelectQuery);
        Iterator iterator = lockDataObject.getRows(lockTable);
        ArrayList<String> lockList = new ArrayList<>();
        while(iterator.hasNext()) {
            Row rw = (Row) iterator.next();
            lockList.add((String) rw.get("ID"));
        }
        return lockList;
    }
    /**
     * Reads from Redis under poolName or from the table under lockTable. Both names are needed
     * because the setting is read on each call.
     */
    public static Collection getLockList(String lockTable,String poolName) throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        if(isRedisEnabled) {
            try
            {
                Collection redisList = RedisLock.getLocks(poolName);
                return redisList;
            }catch (Exception ex)
            {
                SearchGridUtil.incrementRedisFailureCount();
                LOGGER.log(Level.SEVERE, "Exception while removing lock === "+poolName,ex);
                throw ex;
            }

        }
        Collection dbList = getLocks(lockTable);
        return dbList;
    }
    /**
     * Unlike insertLock, the Redis value here is a bare millisecond time with no type or IP, so
     * getLockType reads it as -1 and getLockIp as an empty string.
     */
    public static boolean insertLockInMigrationLockTable(String lockTableName,String redisKeyName,String storeName)throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
        boolean locked;
        if(isRedisEnabled)  return insertLock(lockTableName,redisKeyName, storeName,String.valueOf(System.currentTimeMillis()));
        locked = updateLockTable(lockTableName,storeName,System.currentTimeMillis());
        return locked;
    }
}
