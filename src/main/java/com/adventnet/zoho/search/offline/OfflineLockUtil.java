/*
 * Keeps one offline lock per service, store and module key, either in the Redis table
 * "offline_lock_table" or in the DB table OfflineLockTable. Each call reads "enable-redis-lock"
 * (default true) on its own, so insert, update and remove act on the same store only if they all
 * see the same setting. The lock value is "state_time_ip": insert acquires the key, update
 * rewrites the time, and remove releases it. Two cleanups drop locks either by age or by this
 * host's IP after a restart.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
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

public class OfflineLockUtil {

    private static final Logger LOGGER = Logger.getLogger(OfflineLockUtil.class.getName());

    private static final String OFFLINE_LOCK_TABLE = "OfflineLockTable";

    public static String getOfflineLockKey(String serviceName, String storeName, String moduleID) {
        // E.g. service "mail", store "s1" and module "7" give the key "mail_s1_7".
        return serviceName + "_" + storeName + "_" + moduleID;
    }

    public static String getOfflineLockValue(int processingState) {
        // E.g. state 3 at time 1000 gives "3_1000_" followed by localIP. The DB path and the
        // cleanups split on "_" and take index 1 as the time and index 2 as the IP.
        return processingState +"_"+System.currentTimeMillis()+"_"+SearchGridUtil.localIP;
    }

    public static boolean insertOfflineLock(String serviceName, String storeName, String moduleID, int processingState) throws Exception {
        String key = getOfflineLockKey(serviceName, storeName, moduleID);
        String value = getOfflineLockValue(processingState);
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock","true"));
        if(isRedisEnabled) {
            try {
                // The boolean from RedisLock decides whether run() proceeds; Redis errors are
                // rethrown rather than read as "not acquired".
                return RedisLock.insertLock("offline_lock_table",key,value);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while inserting offline lock for key - {0}", key);
                throw e;
            }
        }

        else return insertOfflineLockInDB(key, value);
    }

    /**
     * Only ID, LOCK_TIME and IP are stored; the processing state in the value is dropped here.
     */
    private static boolean insertOfflineLockInDB(String key, String value) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DataObject dataObj = persistence.constructDataObject();

        long lockTime = Long.parseLong(value.split("_")[1]);
        String ip = value.split("_")[2];
        Row row = new Row(OFFLINE_LOCK_TABLE);
        row.set("ID",key);
        row.set("LOCK_TIME", lockTime);
        row.set("IP", ip);
        dataObj.addRow(row);

        boolean locked;
        try {
            persistence.add(dataObj);
            locked = true;
        }
        catch (Exception e) {
            // Any exception from add is swallowed and returned as false, so run() reports every
            // insert failure as a lock held elsewhere.
            locked = false;
            LOGGER.log(Level.FINER,"Unable to get offline lock for key - {0}", key);
        }
        return locked;
    }

    public static void removeOfflineLock(String serviceName, String storeName, String moduleID) throws Exception {
        String key = getOfflineLockKey(serviceName, storeName, moduleID);
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock","true"));
        if(isRedisEnabled) {
            try {
                RedisLock.removeLock("offline_lock_table",key);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while removing offline lock for key - {0}", key);
                throw e;
            }
        }

        else removeOfflineLockInDB(key);
    }

    private static void removeOfflineLockInDB(String key) throws Exception {
        try{
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            // Deletes by ID alone, whichever host or time is recorded in the row.
            Criteria criteria = new Criteria(new Column(OFFLINE_LOCK_TABLE, "ID"), key, 0, false);
            persistence.delete(criteria);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to remove offline lock for key - {0}", key);
            throw ex;
        }
    }

    public static void updateOfflineLockTime(String serviceName, String storeName, String moduleID, int processingState) throws Exception {
        String key = getOfflineLockKey(serviceName, storeName, moduleID);
        String value = getOfflineLockValue(processingState);
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock","true"));
        if(isRedisEnabled){
            try {
                RedisLock.updateRedisLock("offline_lock_table",key,value);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while updating offline lock time for key - {0}", key);
                throw e;
            }
        }
        else {
            updateOfflineLockTimeInDB(key, value);
        }
    }

    private static void updateOfflineLockTimeInDB(String key, String value) throws Exception {
        // Only LOCK_TIME changes in the DB; the IP column stays as inserted and the new state is
        // not stored.
        long lockTime = Long.parseLong(value.split("_")[1]);
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl(OFFLINE_LOCK_TABLE);
        Criteria criteria = new Criteria(new Column(OFFLINE_LOCK_TABLE, "ID"), key, 0, false);
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("LOCK_TIME", lockTime);
        persistence.update(updateQuery);
    }

    public static void cleanUpOfflineLockTable() throws Exception {
        long allowedTimeInterval = Long.parseLong(SearchGridUtil.getConfValue(SearchGridConstants.allowedOfflineLockTime, "7200000"));  //DEFAULT TIME is 2hrs

        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock","true"));
        if(isRedisEnabled){
            cleanUpOfflineLockFromRedis(allowedTimeInterval);
        }
        else {
            cleanUpOfflineLockFromDB(allowedTimeInterval);
        }
    }

    private static void cleanUpOfflineLockFromRedis(long allowedTimeInterval) throws Exception {
        JSONObject lockList = RedisLock.getLockTableData("offline_lock_table");
        Iterator iterator = lockList.keys();
        List<String> orphanLockList = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            String value = lockList.getString(key);
            long lockedTime = getTimeFromLockValue(value);
            // A lock is stale when more than the allowed interval has passed since its time. E.g.
            // time 1000 with the 7200000 default is removed once now exceeds 7201000; locks whose
            // time parses as 0 are kept.
            if (lockedTime > 0L && System.currentTimeMillis() - lockedTime > allowedTimeInterval){
                orphanLockList.add(key);
            }
        }
        if(!orphanLockList.isEmpty()){
            // All stale keys are removed in one call after the scan, not while iterating the
            // fetched data.
            RedisLock.removeLock("offline_lock_table",orphanLockList);
            LOGGER.log(Level.INFO, "OfflineLockUtil :: Removed stale offline locks {0} from offline_lock_table as they exceeded the allowed time", new Object[]{orphanLockList});
        }
    }

    private static void cleanUpOfflineLockFromDB(long allowedTimeInterval) throws Exception {
        try{
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            // Rows are deleted by comparing LOCK_TIME with now minus the interval; e.g. now
            // 9000000 gives 1800000.
            long expiryTime = System.currentTimeMillis() - allowedTimeInterval;
            Criteria criteria = new Criteria(new Column(OFFLINE_LOCK_TABLE, "LOCK_TIME"), (Object) expiryTime, 7, false);
            persistence.delete(criteria);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while cleaning up offline lock table from DB",e);
            throw e;
        }
    }

    /**
     * Removes every lock recorded with this host's IP, whatever its age, on the basis that locks
     * from before a restart belong to runs that no longer exist.
     */
    public static void cleanUpOfflineLockTableAfterRestart() throws Exception {
        boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock","true"));
        if(isRedisEnabled){
            JSONObject lockList = RedisLock.getLockTableData("offline_lock_table");
            Iterator iterator = lockList.keys();
            List<String> orphanLockList = new ArrayList<>();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                String value = lockList.getString(key);
                String ip = getIpFromLockValue(value);
                if (SearchGridUtil.localIP.equals(ip)) {
                    orphanLockList.add(key);
                }
            }
            if(!orphanLockList.isEmpty()){
                RedisLock.removeLock("offline_lock_table",orphanLockList);
                LOGGER.log(Level.INFO, "OfflineLockUtil :: cleanUpOfflineLockTableAfterRestart :: Removed orphan offline locks {0}", new Object[]{orphanLockList});
            }
        }

        else {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            // The DB branch deletes by the IP column against localIP in one statement and does not
            // look at LOCK_TIME.
            Criteria criteria = new Criteria(new Column(OFFLINE_LOCK_TABLE, "IP"), (Object) SearchGridUtil.localIP, 0);
            persistence.delete(criteria);
        }
    }

    /**
     * "3_1000_x" gives 1000, a value without "_" such as "1500" is parsed whole, and anything
     * unparsable gives 0, which the age cleanup skips.
     */
    private static long getTimeFromLockValue(String value){
        try {
            String[] parts = value.split("_");
            if(parts.length > 1){
                return Long.parseLong(parts[1]);
            }
            return Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Values with fewer than three parts yield the empty string instead of throwing.
     */
    private static String getIpFromLockValue(String value){
        String[] parts = value.split("_");
        if(parts.length > 2){
            return parts[2];
        }
        return "";
    }
}
