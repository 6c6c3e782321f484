/*
 * Tracks which parser threads are working on which store names, using three Redis hashes per
 * service: a lock table with one timestamped entry per store, host and thread; a count table of
 * active threads per store; and an allocation table of per-store thread limits. addParserLock and
 * removeParserLock must be paired on the same thread on the same host, since the lock key includes
 * the current thread name. Each of them keeps the count table in step and, when the server-level
 * limiter setting is on (default true), ParserThreadLimiter too. getThreadLimitExceededStoreNames
 * compares the counts with the limits, and cleanUpParserThreadCountTable drops lock entries older
 * than a configured age.
 */
package com.adventnet.zoho.search.util;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ParserUtil {


    private static final Logger LOGGER = Logger.getLogger(ParserUtil.class.getName());

    public static void addParserLock(String serviceName  ,  Set<String> storeNameSet) throws Exception{
        // A copy is taken so stores whose lock write fails can be dropped while the original set
        // is iterated; only stores with a successful write get their shared count raised.
        Set<String> storeNameSetToUpdateCount = new HashSet<>(storeNameSet);
        for(String storeName : storeNameSet) {
            boolean isSuccess = RedisLock.updateRedisLock(ParserUtil.getParserThreadLockTable(serviceName) , ParserUtil.getParserThreadNameKey(storeName) , ""+System.currentTimeMillis());
            if(!isSuccess){
                storeNameSetToUpdateCount.remove(storeName);
            }
            // The local limiter count is raised for every store, whether or not the Redis write
            // succeeded.
            if(Boolean.parseBoolean(SearchGridUtil.getConfValue("server-level-parser-thread-limiter-enabled", "true"))) {
                ParserThreadLimiter.increaseThreadCount(serviceName, storeName);
            }
        }
        ParserUtil.updateParserThreadCount(serviceName, storeNameSetToUpdateCount , 1);
    }

    public static void removeParserLock(String serviceName  ,  Set<String> storeNameSet) throws Exception{
        // A store whose entry was not found (zero removed) is left out of the decrement, so an
        // unmatched remove does not lower its count; the limiter below is still lowered for every
        // store.
        Set<String> storeNameSetToUpdateCount = new HashSet<>(storeNameSet);
        for(String storeName : storeNameSet){
            long count = RedisLock.removeLock(ParserUtil.getParserThreadLockTable(serviceName),ParserUtil.getParserThreadNameKey(storeName));
            if(count == 0){
                storeNameSetToUpdateCount.remove(storeName);
            }
            if(Boolean.parseBoolean(SearchGridUtil.getConfValue("server-level-parser-thread-limiter-enabled", "true"))) {
                ParserThreadLimiter.decreaseThreadCount(serviceName, storeName);
            }
        }
        ParserUtil.updateParserThreadCount(serviceName, storeNameSetToUpdateCount , -1);
    }

    /**
     * Adds value to each store's counter in the count table. Only after a decrement of exactly -1
     * is every store whose counter is now zero or below deleted from the table; e.g. a store at 1
     * goes to 0 and its entry is removed.
     */
    public static void updateParserThreadCount(String serviceName , Collection<String> storeNameSet , int value) throws Exception{
        String parserThreadCountTable = getParserThreadCountTable(serviceName);
        RedisLock.updateCounterValue(parserThreadCountTable, storeNameSet, value);
        if(value == -1){
            ArrayList<String> storeNameList = RedisLock.getLockListLesserOrEqual(parserThreadCountTable, 0);
            if(!storeNameList.isEmpty()){
                RedisLock.removeLock(parserThreadCountTable, storeNameList);
            }
        }
    }

    /**
     * Only lowers the in-process limiter counts; the Redis lock and count tables are not touched,
     * and a null set is ignored.
     */
    public static void reduceParserThreadCount(String serviceName , Set<String> storeNameSet){
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue("server-level-parser-thread-limiter-enabled", "true"))) {
            if(storeNameSet != null) {
                for (String storeName : storeNameSet) {
                    ParserThreadLimiter.decreaseThreadCount(serviceName, storeName);
                }
            }
        }
    }

    /**
     * A store is reported when its active count reaches its threshold, which is the number before
     * the underscore in its allocation entry, else the max-parse-threads-per-storename setting.
     * For example, allocation "10_true" with count 10 gives 10 >= 10, so the store is listed,
     * while count 9 is not. Only stores present in the count table are checked here.
     */
    public static ArrayList<String> getThreadLimitExceededStoreNames(String serviceName) throws Exception{
        int threadLimit = Integer.parseInt(SearchGridUtil.getConfValue("max-parse-threads-per-storename"  ,  SearchGridConstants.maxParseThreadPerAccount+""));
        HashMap<String, String> threadCountMap = RedisLock.getLockListFromRedis(getParserThreadCountTable(serviceName));
        HashMap<String, String> threadAllocationMap = RedisLock.getLockListFromRedis(getParserThreadAllocationTable(serviceName));
        ArrayList<String> exceedingLocksList = new ArrayList<>();
        for(Map.Entry<String, String> entry : threadCountMap.entrySet()){
            String key = entry.getKey();
            int lockValue = Integer.parseInt(entry.getValue());
            String value = threadAllocationMap.containsKey(key) ? threadAllocationMap.get(key) : "";
            int threshold = !value.trim().isEmpty() ? Integer.parseInt(value.split("_")[0]) : threadLimit;
            if(lockValue >= threshold) {
                exceedingLocksList.add(key);
                LOGGER.log(Level.FINEST , "Parsing Thread limit reached for storeName : {0} serviceName : {1}, thread Limit : {2}" , new Object[]{key ,serviceName , threshold});
            }
        }
        // Stores reported by the server-level limiter are merged in without duplicates.
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue("server-level-parser-thread-limiter-enabled", "true"))) {
            ArrayList<String> exceedingLocksListInServer = ParserThreadLimiter.getThresholdExceededAccounts(serviceName);
            for (String storename : exceedingLocksListInServer) {
                if (!exceedingLocksList.contains(storename)) {
                    exceedingLocksList.add(storename);
                }
            }
        }
        return exceedingLocksList;
    }

    // parse thread count table cleanUp task
    public static void cleanUpParserThreadCountTable() throws Exception{
        // Lock entries hold the millisecond time they were written; those written before now minus
        // this age are removed, e.g. with the default 3600000 ms an entry written 61 minutes ago
        // is removed.
        int lockListOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue("parser-thread-details-cleanup-time" , "3600000"));
        List<String> indexingEnabledService = SearchGridUtil.getIndexingEnabledServices();
        for(String serviceName : indexingEnabledService){
            JSONObject lockList = RedisLock.getLockTableData(getParserThreadLockTable(serviceName)); //getting parser threadLockTable of a service
            List<String> storeNameListToRemove = new ArrayList<>();
            List<String> lockListToRemove = new ArrayList<>();
            Iterator iterator = lockList.keys();
            long cleanupTime = System.currentTimeMillis() - lockListOlderThanTime;
            while(iterator.hasNext()){
                String key = (String)iterator.next();
                long lockedTime = lockList.getLong(key);
                if(lockedTime < cleanupTime){
                    // The store name is taken from the key so the count table can be decremented
                    // for each removed entry.
                    storeNameListToRemove.add(getStoreNameFromThreadNameKey(key));
                    lockListToRemove.add(key);
                }
            }
            if(!storeNameListToRemove.isEmpty()){
                RedisLock.removeLock(ParserUtil.getParserThreadLockTable(serviceName) , lockListToRemove.toArray(new String[0])); //deleting entry from parserThreadLockTable
                // This goes through updateParserThreadCount with -1, so stores whose count drops
                // to zero or below are also deleted from the count table.
                updateParserThreadCount(serviceName , storeNameListToRemove , -1); //reducing thread count.
                LOGGER.log(Level.INFO, "entries {0} are deleted from table {1} in cleanup scheduler process", new Object[]{lockListToRemove, ParserUtil.getParserThreadLockTable(serviceName)});
            }
        }
    }

    /**
     * Stores the limit as "count_isPermanent", e.g. "5_false", which
     * getThreadLimitExceededStoreNames splits on the underscore; the check lets through only 1 to
     * 49.
     */
    public static void allocateDynamicParserThreads(String serviceName , String storeName , int threadCount ,boolean isPermanent) throws Exception{
        if(threadCount <= 0 || threadCount >= 50)
        {
            throw new Exception("Parser thread count should be in between 1 to 50.");
        }
        RedisLock.updateRedisLock(getParserThreadAllocationTable(serviceName), storeName, threadCount + "_" + isPermanent);
    }

    public static void removeDynamicThreadAllocation(String serviceName , String storeName) throws Exception{
        RedisLock.removeLock(getParserThreadAllocationTable(serviceName), storeName);
    }

    /**
     * The key is storeName_ip_threadName, so an entry belongs to one host and thread;
     * removeParserLock finds it only when called from the same thread on the same host.
     */
    public static String getParserThreadNameKey(String storeName) throws Exception{
        String localIp = InetAddress.getLocalHost().getHostAddress();
        String key = storeName+ "_" + localIp + "_" +Thread.currentThread().getName();
        return key;
    }

    public static String getParserThreadAllocationTable(String serviceName) {
        return serviceName+"_parseroperation_thread_allocation_table";
    }

    public static String getParserThreadCountTable(String serviceName)  {
        return serviceName+"_parser_thread_count_table";
    }

    public static String getParserThreadLockTable(String serviceName)   {
        return serviceName+"_parseroperation_thread_lock_table";
    }

    /**
     * Returns the text before the first underscore of a lock key.
     */
    public static String getStoreNameFromThreadNameKey(String key)  {
        return key.split("_")[0];
    }

    public static JSONObject getActiveParserThreadsCount(String serviceName) throws Exception{
       return RedisLock.getLockTableData(getParserThreadCountTable(serviceName));
    }

    public static JSONObject getDynamicThreadsCount(String serviceName) throws Exception{
        return RedisLock.getLockTableData(getParserThreadAllocationTable(serviceName));
    }

    public static JSONObject getParserThreadsInfo(String serviceName) throws Exception{
        return RedisLock.getLockTableData(getParserThreadLockTable(serviceName));
    }

}
