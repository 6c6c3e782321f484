/*
 * Counts, per service and per account, the parse threads currently registered, in one static map
 * shared by all callers. increaseThreadCount and decreaseThreadCount adjust the counts without
 * locks, and empty entries are pruned. getThresholdExceededAccounts compares the counts with a
 * configured limit, so the counts are accurate only while every increase is matched by a decrease.
 */
package com.adventnet.zoho.search.util;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ParserThreadLimiter {

    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicInteger>> SERVICE_ACCOUNT_COUNT_MAP = new ConcurrentHashMap<>();

    private ParserThreadLimiter() {
    }

    public static void increaseThreadCount(String serviceName, String accountId) {
        // Without locks: if two threads create a map or counter at once, putIfAbsent keeps the
        // first, and the loser adopts it so no increment is lost.
        ConcurrentHashMap<String, AtomicInteger> accountMap = SERVICE_ACCOUNT_COUNT_MAP.get(serviceName);
        if (accountMap == null) {
            accountMap = new ConcurrentHashMap<>();
            ConcurrentHashMap<String, AtomicInteger> existing = SERVICE_ACCOUNT_COUNT_MAP.putIfAbsent(serviceName, accountMap);
            if (existing != null) {
                accountMap = existing;
            }
        }
        AtomicInteger counter = accountMap.get(accountId);
        if (counter == null) {
            counter = new AtomicInteger(0);
            AtomicInteger existingCounter = accountMap.putIfAbsent(accountId, counter);
            if (existingCounter != null) {
                counter = existingCounter;
            }
        }
        counter.incrementAndGet();
    }

    /**
     * Does nothing for a service or account that has no counter.
     */
    public static void decreaseThreadCount(String serviceName, String accountId) {
        ConcurrentHashMap<String, AtomicInteger> accountMap = SERVICE_ACCOUNT_COUNT_MAP.get(serviceName);
        if (accountMap == null) {
            return;
        }
        AtomicInteger counter = accountMap.get(accountId);
        if (counter == null) {
            return;
        }
        int value = counter.decrementAndGet();
        if (value <= 0) {
            // The two-argument remove deletes the entry only if it still maps to this exact
            // counter object.
            accountMap.remove(accountId, counter);
        }
        if (accountMap.isEmpty()) {
            SERVICE_ACCOUNT_COUNT_MAP.remove(serviceName, accountMap);
        }
    }

    /**
     * The limit defaults to half the configured parser threads, with a minimum of one: 4 threads
     * give 2, and 1 thread gives max(1, 0) = 1. An account is listed once its count reaches the
     * limit.
     */
    public static ArrayList<String> getThresholdExceededAccounts(String serviceName) {
        int noOfParserThreads = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfParserThreads, "4"));
        int maxThreadLimit = Integer.parseInt(SearchGridUtil.getConfValue("max-parse-threads-per-server-storename", "" + Math.max(1, noOfParserThreads / 2)));
        ArrayList<String> exceededAccounts = new ArrayList<>();
        ConcurrentHashMap<String, AtomicInteger> accountMap = SERVICE_ACCOUNT_COUNT_MAP.get(serviceName);
        if (accountMap == null) {
            return exceededAccounts;
        }
        for (Map.Entry<String, AtomicInteger> entry : accountMap.entrySet()) {
            if (entry.getValue().get() >= maxThreadLimit) {
                exceededAccounts.add(entry.getKey());
            }
        }
        return exceededAccounts;
    }

    public static String getCountMapString() {
        return SERVICE_ACCOUNT_COUNT_MAP.toString();
    }
}
