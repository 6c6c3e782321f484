/*
 * Records operational metrics for indexing, crawling, search, locking, DFS and executor activity
 * by building dotted key names from service, grid, scope, store or node names and sending each
 * value to the stats client from ZSComponent. Counts go through increment, which calls the
 * client's sum, and timings and sizes go through meter, which calls its average, in either the
 * GLOBAL or the JVM scope. Many public methods write a "root" aggregate key next to a per-service
 * key, and several hand the coarser level to a private overload that reuses the caller's
 * timestamp. A few methods also send structured records through the client's log call, and one
 * builds a date-suffixed table name. The logger is the only static state, and stats-client
 * failures are caught and logged rather than passed to callers.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.search.index.IndexLatencyObject;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.stats.object.MIStatsENUM;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class defines various collection points and its logging for monitoring and operational intelligence
 */

public class DataCollectionUtil {

    /**
     * The only static state here; it reports exceptions caught by the increment and meter helpers
     * and by the methods that send log records.
     */
    private static final Logger LOGGER = java.util.logging.Logger.getLogger(DataCollectionUtil.class.getName());

    /*
     * MI Points for performance info
     */

    public static void miBulkChangeParallelInsertQueryTime(String serviceName, long parallelCount, long timeTaken) {
        // parallelCount is added to a per-service counter, while timeTaken is averaged under both
        // a root key and a per-service key. Each of the three calls reads the clock again, so the
        // samples may carry timestamps a few milliseconds apart.
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "bulk.change.parallel.insertion.count." + serviceName, System.currentTimeMillis(), parallelCount);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.bulk.change.parallel.insertion.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "bulk.change.parallel.insertion.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    /**
     * A single GLOBAL counter with no service breakdown; each call adds 1.
     */
    public static void miIncrementKafKaExcludeCount() {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "kafka.failed.message.exclude.count", System.currentTimeMillis(), 1);
    }

    /**
     * Only the connection time is averaged, at root and per-service level; no call count is kept.
     */
    public static void miCommonDFSConnectionTime(String serviceName, long timeTaken) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.common.dfs.connecting.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "common.dfs.connecting.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    /**
     * This shape repeats in the crawl, migrate and index-insert methods that follow: a per-service
     * count of 1 per call, then the time averaged under a root key and a per-service key. No root
     * count is written, so totals across services come only from summing the per-service counters.
     */
    public static void miCrawlTableInsertQueryTime(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "crawl.table.insert.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.crawl.table.insert.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "crawl.table.insert.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    /**
     * Same count-plus-two-averages shape, under the "migrate.get.changes" key family.
     */
    public static void miMigrateGetChanges(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "migrate.get.changes.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.migrate.get.changes.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "migrate.get.changes.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    /**
     * The insert and delete variants below differ only in the key segment, "insert" or "delete".
     */
    public static void miMigrateInsertTime(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "migrate.insert.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.migrate.insert.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "migrate.insert.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    public static void miMigrateDeleteTime(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "migrate.delete.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.migrate.delete.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "migrate.delete.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    /**
     * The fetch, delete and index-insert methods that follow keep the same layout, each under its
     * own key family.
     */
    public static void miCrawlTableFetchQueryTime(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "crawl.table.fetch.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.crawl.table.fetch.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "crawl.table.fetch.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    public static void miCrawlTableDeleteQueryTime(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "crawl.table.delete.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.crawl.table.delete.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "crawl.table.delete.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    public static void miIndexTableInsertQueryTime(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.insert.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.index.table.insert.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.insert.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    /**
     * The per-scope entry point. It writes the scope-level count and time and the root time, then
     * delegates the service-level keys to the private two-argument overload. For service "mail"
     * and scope "s1" this updates "index.table.update.query.count.mail.s1" and then
     * "index.table.update.query.count.mail".
     */
    public static void miIndexTableUpdateQueryTime(String serviceName, String scopeName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.update.query.count." + serviceName + "." + scopeName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.index.table.update.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.update.query.time." + serviceName + "." + scopeName, System.currentTimeMillis(), timeTaken);
        // Without this call the service-level counters would miss every update. The overload does
        // not touch the root key, so the root time is written only once per call.
        miIndexTableUpdateQueryTime(serviceName, timeTaken);
    }

    /**
     * Only reachable through the public overload above; Java picks it by parameter list, (String,
     * long) against (String, String, long).
     */
    private static void miIndexTableUpdateQueryTime(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.update.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.update.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    /**
     * Mirrors the update method, with "remove" in the keys. Scope-level keys and the root time are
     * written here, and the service-level keys are left to the private overload.
     */
    public static void miIndexTableDeleteQueryTime(String serviceName, String scopeName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.remove.query.count." + serviceName + "." + scopeName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.index.table.remove.query.time", System.currentTimeMillis(), timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.remove.query.time." + serviceName + "." + scopeName, System.currentTimeMillis(), timeTaken);
        miIndexTableDeleteQueryTime(serviceName, timeTaken);
    }

    /**
     * Service-level remove count and time, with no root key, since the caller already metered the
     * root time.
     */
    private static void miIndexTableDeleteQueryTime(String serviceName, long timeTaken) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.remove.query.count." + serviceName, System.currentTimeMillis(), 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.remove.query.time." + serviceName, System.currentTimeMillis(), timeTaken);
    }

    /**
     * count is the number of rows inserted and is added as is, not one per call.
     */
    public static void miIndexTableInsertRowsCount(String serviceName, long count) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "index.table.insert.rows.count." + serviceName, System.currentTimeMillis(), count);
    }

    /**
     * Batch size is summed into a root counter and a per-service counter through the two-argument
     * increment, which uses GLOBAL scope and a fresh timestamp. Crawl time is averaged per service
     * only, with no root time.
     */
    public static void miAddCrawlingTime(String serviceName, int count, long crawlTime,String storeName) {
        increment("root.crawl.count", count);
        increment("crawl.count." + serviceName, count);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "crawl.time." + serviceName, System.currentTimeMillis(), crawlTime);

        //Collect data for logs

        try {
            // Builds an untyped map for the "crawling" log stream. The metrics above are already
            // recorded, so a failure here loses only this record.
            HashMap message = new HashMap();
            message.put("serviceName", serviceName);
            message.put("batchsize", count);
            message.put("crawlTime", crawlTime);
            message.put("storename",storeName);
            ZSComponent.getStatsClient().log("crawling", message);
        } catch (Exception e) {
            // Only logged; the caller never sees a failure to send the crawl record.
            LOGGER.log(Level.SEVERE,"Exception while sending data to logs",e);
        }
    }

    public static void miOfflineReindexStartChangeCount(String serviceName) {
        // Read once so both counters carry the same timestamp.
        long curTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.offline.reindex.start.change.count", curTime, 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "offline.reindex.start.change.count." + serviceName, curTime, 1);
    }

    /**
     * chunkOpType is appended in decimal form, so each operation type gets its own counters; type
     * 2 gives "root.offline.index.change.count.for.2". The root key and the per-service key place
     * the type at different points in the name.
     */
    public static void miOfflineIndexCount(String serviceName, int chunkOpType, long count) {
        long curTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.offline.index.change.count.for." + chunkOpType, curTime, count);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "offline.change.index.count.for." + chunkOpType + "." + serviceName, curTime, count);
    }

    public static void miOfflineIndexAvgTime(String serviceName, int chunkOpType, long parsingTime) {
        long curTime = System.currentTimeMillis();
        // parsingTime is averaged rather than summed, once at root level and once per service,
        // under keys split by chunkOpType.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.offline.index.avg.time.for." + chunkOpType, curTime, parsingTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "offline.index.avg.time.for." + chunkOpType + "." + serviceName, curTime, parsingTime);
    }

    /**
     * gridName prefixes even the root key, so the "root" average is per grid rather than global
     * across grids.
     */
    public static void miIndexAvgTime(String gridName, String serviceName, long indexingTime) {
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".root.index.time", curTime, indexingTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".index.time." + serviceName, curTime, indexingTime);
    }

    public static void miMonitorDelayTime(String gridName, String serviceName, long changeTime, String storeName, int count) {
        long curTime = System.currentTimeMillis();
        // changeTime must be epoch milliseconds from the same clock. For example, a change stamped
        // 12000 ms ago gives a delay of 12000, and a changeTime in the future gives a negative
        // delay that is metered as is.
        long delayTime = curTime - changeTime;
        // Every call records the delay per grid and service, whatever its size; the threshold
        // checks below only add extra keys.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".index.delay.time." + serviceName, curTime, delayTime);

        // The list is rebuilt from configuration on every call. split(",") does not trim, so a
        // store name must match an entry exactly, spaces included.
        List<String> latencyAccountsList = new ArrayList<String>(Arrays.asList(SearchGridUtil.getConfValue("latency-benchmark-accounts", "").split(",")));
        if (latencyAccountsList.contains(storeName)) {
            // Read on every call, with a default of 90000. Integer.parseInt throws
            // NumberFormatException on a non-numeric or out-of-int value; nothing here catches it,
            // so it reaches the caller and the steps below are skipped.
            long indexThresholdTimeAccounts = Integer.parseInt(SearchGridUtil.getConfValue("index-threshold-time-limit-accounts", "90000"));
            // Listed stores are metered by store name only when the delay reaches this threshold,
            // so this key holds only the slow samples.
            if (delayTime >= indexThresholdTimeAccounts) {
                LOGGER.log(Level.FINE, "Index Latency for grid {0} serviceName {1} storeName {2} noOfChanges {3} delayTime {4}", new Object[]{gridName, serviceName, storeName, count, delayTime});
                meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".index.storename.delay.time." + storeName, curTime, delayTime);
            }
        }

        // The general threshold has a default of 10000 and is checked separately from the
        // per-store one. With both defaults, a delay of 95000 for a listed store writes both the
        // store key and the long-delay key, while 12000 writes only the long-delay key.
        long indexThresholdTime = Integer.parseInt(SearchGridUtil.getConfValue("index-threshold-time-limit", "10000"));
        if (delayTime >= indexThresholdTime) {
            LOGGER.log(Level.FINE, "Index Latency for grid {0} serviceName {1} storeName {2} noOfChanges {3} delayTime {4}", new Object[]{gridName, serviceName, storeName, count, delayTime});
            meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".index.long.delay.time." + serviceName, curTime, delayTime);
        }
    }

    public static void miMonitorIndexLatencyTime(String gridName, String serviceName, String storeName, IndexLatencyObject indexLatencyObject) {
        // A null object or any negative latency skips the call entirely, so the three latencies
        // are either all metered together or not at all.
        if (indexLatencyObject != null && indexLatencyObject.getIndexLatency() > -1 && indexLatencyObject.getCrawlLatency() > -1 && indexLatencyObject.getOverAllLatency() > -1) {
            long indexLatency = indexLatencyObject.getIndexLatency();
            long overAllLatency = indexLatencyObject.getOverAllLatency();
            long crawlLatency = indexLatencyObject.getCrawlLatency();
            // One timestamp is shared by all six possible samples.
            long curTime = System.currentTimeMillis();
            meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".overalllatency.time." + serviceName, curTime, overAllLatency);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".indexlatency.time." + serviceName, curTime, indexLatency);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".crawllatency.time." + serviceName, curTime, crawlLatency);
            // Same configured list as the delay monitor. Here listed stores get store-keyed
            // averages and FINE log lines on every call, with no threshold.
            List<String> latencyAccountsList = new ArrayList<>(Arrays.asList(SearchGridUtil.getConfValue("latency-benchmark-accounts", "").split(",")));
            if (latencyAccountsList.contains(storeName)) {
                LOGGER.log(Level.FINE, "OverallLatency for grid {0} serviceName {1} storeName {2} OverallLatency {3}", new Object[]{gridName, serviceName, storeName, overAllLatency});
                LOGGER.log(Level.FINE, "Index Latency for grid {0} serviceName {1} storeName {2} IndexLatency {3}", new Object[]{gridName, serviceName, storeName, indexLatency});
                LOGGER.log(Level.FINE, "Index Latency for grid {0} serviceName {1} storeName {2} CrawlLatency {3}", new Object[]{gridName, serviceName, storeName, crawlLatency});
                meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".index.storename.overalllatency.time." + storeName, curTime, overAllLatency);
                meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".index.storename.indexlatency.time." + storeName, curTime, indexLatency);
                meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".index.storename.crawllatency.time." + storeName, curTime, crawlLatency);
            }
        }
    }

    /**
     * Takes a single timestamp and passes it on, so the public methods that average parsing time
     * use the same helper.
     */
    public static void miOfflineParsingAvgTime(String serviceName, long parsingTime, long count) {
        long curTime = System.currentTimeMillis();
        miOfflineParsingAvgTime(serviceName, curTime, parsingTime, count);
    }

    private static void miOfflineParsingAvgTime(String serviceName, long curTime, long parsingTime, long count) {
        // Long division truncates, so 1000 ms over 3 items gives 333. A count of 0 leaves the
        // total unchanged instead of dividing by zero. The reassignment changes only the local
        // copy.
        parsingTime = count == 0 ? parsingTime : parsingTime / count;
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.offline.parsing.avg.time", curTime, parsingTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "offline.parsing.avg.time." + serviceName, curTime, parsingTime);
    }

    /**
     * Averages the same keys as the method above, and also adds count to a per-service counter,
     * which the plain variant does not keep.
     */
    public static void miOfflineSiteSearchParsingTime(String serviceName, long parsingTime, long count) {
        long curTime = System.currentTimeMillis();
        miOfflineParsingAvgTime(serviceName, curTime, parsingTime, count);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "offline.parsing.avg.count." + serviceName, curTime, count);
    }

    /**
     * count is added as is to the root counter and the per-service counter, under one timestamp.
     */
    public static void miSingleChangeReceivedCount(String serviceName, long count) {
        long curTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.single.change.received.count", curTime, count);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "single.change.received.count." + serviceName, curTime, count);
    }

    /**
     * The first two counters add the number of changes, and the third adds 1 per bulk call. Calls
     * with 10 and then 30 changes give 40 and 2, so the counters together yield the average bulk
     * size, 20.
     */
    public static void miBulkChangeReceivedCount(String serviceName, long count) {
        long curTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.bulk.change.received.count", curTime, count);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "bulk.change.received.count." + serviceName, curTime, count);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "number.of.bulk.change.received.count." + serviceName, curTime, 1);
    }

    /**
     * The key without a service suffix serves as the total across services, even though it has no
     * "root." prefix.
     */
    public static void miSearchWarmCalls(String serviceName, long count) {
        long curTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "warm.search.calls.received.count", curTime, count);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "warm.search.calls.received.count." + serviceName, curTime, count);
    }

    /**
     * nodeCount becomes part of the key, so each distinct value gets its own counter; 3 gives
     * "search.problematic.throttled.failed.3".
     */
    public static void miSearchThrottledCalls(int nodeCount){
        long curTime=System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "search.problematic.throttled.failed."+nodeCount,curTime,1);
    }

    /**
     * Same per-nodeCount key scheme as the throttled counter, under "search.problematic.failed".
     */
    public static void miSearchFailedReplica(int nodeCount){
        long curTime=System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "search.problematic.failed."+nodeCount,curTime,1);
    }

    /**
     * The node name is embedded as is, so each data node gets its own counter, and a name
     * containing dots adds segments to the key.
     */
    public static void miSearchSlowDataNode(String dataNode){
        long curTime=System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "search.problematic.slow.count.datanode."+dataNode,curTime,1);
    }

    public static void miSearchFailedDataNode(String dataNode){
        long curTime=System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "search.problematic.failed.count.datanode."+dataNode,curTime,1);
    }

    /**
     * The open-stage counters below follow the per-node scheme of the two methods above.
     */
    public static void miSearchSlowOpenDataNode(String dataNode){
        long curTime=System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "search.problematic.slow.open.datanode."+dataNode,curTime,1);
    }

    public static void miSearchFailedOpenDataNode(String dataNode){
        long curTime=System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "search.problematic.failed.open.datanode."+dataNode,curTime,1);
    }

    public static void miIndexAverageTimeAndBatchCountMain(String serviceName, long indexingTime, long batchCount) {
        // A batchCount of 0 skips every metric, which also avoids dividing by zero below.
        if (batchCount != 0) {
            long curTime = System.currentTimeMillis();
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.index.count", curTime, batchCount);
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "index.count." + serviceName, curTime, batchCount);

            // Double division keeps the fraction: 500 ms over 4 changes gives 125.0, and 10 ms
            // over 4 gives 2.5.
            double indexingTimeForSingleChange = ((double) indexingTime / batchCount);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "main.index.change.time." + serviceName, curTime, indexingTimeForSingleChange);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.main.change.batch.time", curTime, indexingTimeForSingleChange);
            // batchCount is averaged here, unlike the sums above, so this key tracks the typical
            // batch size. The batch-time keys below take the whole indexingTime, not the
            // per-change value.
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "main.index.batch.avg.count." + serviceName, curTime, batchCount);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.main.index.batch.time", curTime, indexingTime);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "main.index.batch.time." + serviceName, curTime, indexingTime);
        }
    }

    /**
     * Same logic as the main variant under "dr." keys, so the two index flows never share a
     * counter.
     */
    public static void miIndexAverageTimeAndBatchCountDR(String serviceName, long indexingTime, long batchCount) {
        if (batchCount != 0) {
            long curTime = System.currentTimeMillis();
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.dr.index.count", curTime, batchCount);
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "dr.index.count." + serviceName, curTime, batchCount);

            double indexingTimeForSingleChange = ((double) indexingTime / batchCount);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "dr.index.change.time." + serviceName, curTime, indexingTimeForSingleChange);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.dr.change.batch.time", curTime, indexingTimeForSingleChange);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "dr.index.batch.avg.count." + serviceName, curTime, batchCount);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.dr.index.batch.time", curTime, indexingTime);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "dr.index.batch.time." + serviceName, curTime, indexingTime);
        }
    }

    /**
     * Keeps no counters. Its "batch.time" keys receive the per-change average, not the whole batch
     * time the main and DR variants put there.
     */
    public static void miIndexAverageTimeAndBatchCountDR2(String serviceName, long indexingTime, long batchCount) {
        if (batchCount != 0) {
            long curTime = System.currentTimeMillis();

            double indexingTimeForSingleChange = ((double) indexingTime / batchCount);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "dr2.index.batch.time."+ serviceName, curTime, indexingTimeForSingleChange);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.dr2.index.batch.time", curTime, indexingTimeForSingleChange);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "dr2.index.batch.avg.count." + serviceName, curTime, batchCount);
        }
    }

    public static void miGetContentCountAndAvg(String serviceName, long getContentTime) {
        // Goes through the two-argument increment, which takes its own timestamp, slightly apart
        // from the curTime used for the time averages.
        increment("getcontent.count." + serviceName, 1);
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.getcontent.time", curTime, getContentTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "getcontent.time." + serviceName, curTime, getContentTime);
    }

    public static void miParsingAvg(String serviceName, long parsingTime, boolean isEarEnabled) {
        long curTime = System.currentTimeMillis();
        // Fixed, so every parsing key ends in ".Tika".
        String parserType = "Tika";
        // Each call writes one branch only: "ear."-prefixed keys when isEarEnabled is true, plain
        // parsing keys otherwise.
        if (isEarEnabled) {
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.ear.parsing.time." + parserType, curTime, parsingTime);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "ear.parsing.time." + serviceName + "." + parserType, curTime, parsingTime);
        } else {
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.parsing.time." + parserType, curTime, parsingTime);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "parsing.time." + serviceName + "." + parserType, curTime, parsingTime);
        }
    }

    /**
     * Each call counts one API call, and changesCount is summed into separate counters, so changes
     * divided by calls gives the average number of changes per call.
     */
    public static void miVectorizerStats(String serviceName, int changesCount, long timeTaken) {
        long currTime = System.currentTimeMillis();
        increment("root.vectorizer.api.count", 1);
        increment("vectorizer.api.count." + serviceName, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.vectorizer.api.time", currTime, timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "vectorizer.api.time." + serviceName, currTime, timeTaken);
        increment("root.vectorizer.changes.count", changesCount);
        increment("vectorizer.changes.count." + serviceName, changesCount);
    }

    /**
     * Same call-count, time and item-count layout as the vectorizer stats, under
     * "enumdata.extraction" keys.
     */
    public static void miEnumChangesExtractionStats(String serviceName, int changesCount, long timeTaken) {
        long currTime = System.currentTimeMillis();
        increment("root.enumdata.extraction.api.count", 1);
        increment("enumdata.extraction.api.count." + serviceName, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.enumdata.extraction.time", currTime, timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "enumdata.extraction.time." + serviceName, currTime, timeTaken);
        increment("root.enumdata.extraction.count", changesCount);
        increment("enumdata.extraction.count." + serviceName, changesCount);
    }

    /**
     * Read and write times are averaged at root and per-service level, with no counters.
     */
    public static void miVectorizerCommonDFSReadAvg(String serviceName, long timeTaken) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.vectorizer.file.read.time", currTime, timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "vectorizer.file.read.time." + serviceName, currTime, timeTaken);
    }

    public static void miVectorizerCommonDFSWriteAvg(String serviceName, long timeTaken) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.vectorizer.file.write.time", currTime, timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "vectorizer.file.write.time." + serviceName, currTime, timeTaken);
    }

    /**
     * The document count per chunk is averaged per service, with no root key.
     */
    public static void miVectorChunkDocCountAvg(String serviceName, int chunkDocCount) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "vector.chunk.doc.count." + serviceName, currTime, chunkDocCount);
    }

    public static void miSearchCountAndAvg(String serviceName, long getSearchTime) {
        // Both keys start with "root." yet still carry the service name, so they are per-service.
        increment("root.zs.search.count." + serviceName, 1);
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.zs.search.time." + serviceName, curTime, getSearchTime);
    }


    /**
     * The scope-level average goes to GLOBAL, and the shared timestamp is passed on so the
     * service-level samples match it.
     */
    public static void miIndexThreadStats(String type, String serviceName, String scopeName, long timeTaken) {
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, type + ".index.overall.batch.time." + serviceName + "." + scopeName, curTime, timeTaken);
        miIndexThreadStats(type, serviceName, curTime, timeTaken);
    }

    /**
     * The service-level time is written to both the JVM and the GLOBAL scope. The thread-spent
     * count is kept only in JVM scope.
     */
    private static void miIndexThreadStats(String type, String serviceName, long curTime, long timeTaken) {
        meter(MIStatsENUM.ScopeConstants.JVM, type + ".index.overall.batch.time." + serviceName, curTime, timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, type + ".index.overall.batch.time." + serviceName, curTime, timeTaken);
        increment(MIStatsENUM.ScopeConstants.JVM, type + ".index.thread.spent.count." + serviceName, curTime, 1);
    }

    /**
     * This and the following wrappers differ only in the flag passed, which becomes the key prefix
     * in updateCountAndTimeInfo.
     */
    public static void mifetchFieldMisMatchStats(String serviceName, long timeTaken) {
        updateCountAndTimeInfo(serviceName, timeTaken, "field.mismatch.read");
    }

    public static void miInsertFieldMisMatchStats(String serviceName, long timeTaken) {
        updateCountAndTimeInfo(serviceName, timeTaken, "field.mismatch.insert");
    }

    public static void miDeleteFieldMisMatchStats(String serviceName, long timeTaken) {
        updateCountAndTimeInfo(serviceName, timeTaken, "field.mismatch.remove");
    }

    public static void mifetchDFSBlockIdStats(String serviceName, long timeTaken) {
        updateCountAndTimeInfo(serviceName, timeTaken, "dfs.blockid.read");
    }

    public static void miBulkDeleteDFSBlockIdStats(String serviceName, long timeTaken) {
        updateCountAndTimeInfo(serviceName, timeTaken, "dfs.blockid.bulkdelete");
    }

    public static void miUpdateDFSBlockIdStats(String serviceName, long timeTaken) {
        updateCountAndTimeInfo(serviceName, timeTaken, "dfs.blockid.update");
    }

    public static void miInsertDFSBlockIdStats(String serviceName, long timeTaken) {
        updateCountAndTimeInfo(serviceName, timeTaken, "dfs.blockid.insert");
    }

    public static void miDeleteDFSBlockIdStats(String serviceName, long timeTaken) {
        updateCountAndTimeInfo(serviceName, timeTaken, "dfs.blockid.remove");
    }

    /**
     * For flag "dfs.blockid.read" and service "mail", the counters are
     * "dfs.blockid.read.count.mail" and "root.dfs.blockid.read.count". The time averages are built
     * from flag + ".time", one with serviceName appended directly and one under the root prefix.
     */
    private static void updateCountAndTimeInfo(String serviceName, long timeTaken, String flag) {
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, flag + ".time" + serviceName, curTime, timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root." + flag + ".time", curTime, timeTaken);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, flag + ".count." + serviceName, curTime, 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root." + flag + ".count", curTime, 1);
    }

    /**
     * type prefixes both keys, so the root average is "type.root.nn.call.time", one per type,
     * rather than a single global key.
     */
    public static void miNNStats(String type, String serviceName, long timeTaken) {
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, type + ".nn.call.time." + serviceName, curTime, timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, type + ".root.nn.call.time", curTime, timeTaken);
    }

    /**
     * Keyed only by type, with no service dimension.
     */
    public static void miSearchStats(String type, long timeTaken) {
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.searchnew.time." + type, curTime, timeTaken);
    }

    /**
     * Keeps an average time and a call count, each at a type-prefixed root level and a per-service
     * level, under one timestamp.
     */
    public static void miDNIndexTimeStats(String type, String serviceName, long timeTaken) {
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, type + ".index.dn.time." + serviceName, curTime, timeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, type + ".root.index.dn.time", curTime, timeTaken);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, type + ".index.dn.calls.count." + serviceName, curTime, 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, type + ".root.index.dn.calls.count", curTime, 1);
    }


    /**
     * Connection time is averaged overall and per data node.
     */
    public static void miDataNodeSocketConnectionTime(long connectionTime, String dataNode) {
        long time = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.datanode.socket.connect.time", time, connectionTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "datanode.socket.connect.time." + dataNode, time, connectionTime);
    }

    /**
     * The same measurement for the search path, kept under separate "search."-prefixed keys.
     */
    public static void miSearchDataNodeSocketConnectionTime(long connectionTime, String dataNode) {
        long time = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.search.datanode.socket.connect.time", time, connectionTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.datanode.socket.connect.time." + dataNode, time, connectionTime);
    }

    public static void miDataNodeSocketDataTransferTime(long dataTransferTime, String dataNode) {
        long time = System.currentTimeMillis();
        // The key without a node suffix acts as the overall average, even though it has no "root."
        // prefix.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "datanode.data.transfer.time", time, dataTransferTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "datanode.data.transfer.time." + dataNode, time, dataTransferTime);
    }


    /**
     * The int timings are cast to double before metering. The search count goes through the
     * two-argument increment, so it has its own timestamp.
     */
    public static void updateSearchDataForAPI(String serviceName, int timeTakenforSearch, int timeTakenForSearchAlone, int fetchSummaryTime, int validateResultsTime, boolean fetchSumm, int sortCriteria) {
        increment("root.search.count", 1.0);
        increment("search.count." + serviceName, 1.0);
        long curTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.time." + serviceName, curTime, (double) timeTakenforSearch);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.search.time", curTime, (double) timeTakenforSearch);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.lucene.time." + serviceName, curTime, (double) timeTakenForSearchAlone);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.search.lucene.time", curTime, (double) timeTakenForSearchAlone);
        // The summary average covers only calls that fetched summaries, not every search.
        if (fetchSumm) {
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.summary.time." + serviceName, curTime, (double) fetchSummaryTime);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.search.summary.time", curTime, (double) fetchSummaryTime);
        }
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.validate.time." + serviceName, curTime, (double) validateResultsTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.search.validate.time", curTime, (double) validateResultsTime);
        // sortCriteria is embedded in the key, and the value metered is the search-only time, not
        // the total time.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.time.sort.criteria." + sortCriteria, curTime, (double) timeTakenForSearchAlone);
    }

    /**
     * The service name leads the per-service key, with fileType at the end, and count is summed
     * rather than counted once per call.
     */
    public static void miFileTypeData(String serviceName, String fileType, long count) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.no.of.file.type." + fileType, System.currentTimeMillis(), count);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, serviceName + ".no.of.file.type." + fileType, System.currentTimeMillis(), count);
    }

    /**
     * The caller's key is used verbatim in both scopes, and a ".count" suffix is added for the
     * call counters.
     */
    public static void miLockStats(String key, long time) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, key, currTime, time);
        meter(MIStatsENUM.ScopeConstants.JVM, key, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, key + ".count", currTime, 1);
        increment(MIStatsENUM.ScopeConstants.JVM, key + ".count", currTime, 1);
    }


    /**
     * Scope-level time and count, then the private overload for service level. Both use currTime,
     * so all five samples share a timestamp.
     */
    public static void mGetChangesStats(String gridName, String serviceName, String scopeName, long time) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.changes.query.time." + serviceName + "." + scopeName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.changes.query.count." + serviceName + "." + scopeName, currTime, 1);
        mGetChangesStats(gridName, serviceName, currTime, time);
    }

    /**
     * Only averages, no counts. The values go under "nanotime" keys, kept apart from the
     * millisecond "time" keys of the method above.
     */
    public static void mGetChangesStatsInNanos(String gridName, String serviceName, String scopeName, long timeInNanos) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.changes.query.nanotime." + serviceName + "." + scopeName, currTime, timeInNanos);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.changes.query.nanotime." + serviceName, currTime, timeInNanos);
        meter(MIStatsENUM.ScopeConstants.JVM, gridName + ".get.changes.query.nanotime.jvm." + serviceName, currTime, timeInNanos);
    }

    /**
     * Takes (currTime, time). Both are long, so swapped arguments would still compile and silently
     * record the timestamp as the value.
     */
    private static void mGetChangesStats(String gridName, String serviceName, long currTime, long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.changes.query.time." + serviceName, currTime, time);
        meter(MIStatsENUM.ScopeConstants.JVM, gridName + ".get.changes.query.time.jvm." + serviceName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.changes.query.count." + serviceName, currTime, 1);
    }

    /**
     * Same layout as mGetChangesStats, under "shard." keys.
     */
    public static void mGetShardChangesStats(String gridName, String serviceName, String scopeName, long time) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".shard.get.changes.query.time." + serviceName + "." + scopeName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".shard.get.changes.query.count." + serviceName + "." + scopeName, currTime, 1);
        mGetShardChangesStats(gridName, serviceName, currTime, time);
    }

    private static void mGetShardChangesStats(String gridName, String serviceName, long currTime, long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".shard.get.changes.query.time." + serviceName, currTime, time);
        meter(MIStatsENUM.ScopeConstants.JVM, gridName + ".shard.get.changes.query.time.jvm." + serviceName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".shard.get.changes.query.count." + serviceName, currTime, 1);
    }

    /**
     * Writes three levels of scope detail: scope only, scope with ordering, and scope with
     * ordering and status. orderByIDAsc renders as "true" or "false", so true with status "ok"
     * gives a key ending ".orderbyid.asc.true.s1.ok" for scope "s1".
     */
    public static void miGetStoreNameStats(String gridName, String serviceName, String scopeName, long time, boolean orderByIDAsc, String queryStatus) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.time." + serviceName + "." + scopeName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.count." + serviceName + "." + scopeName, currTime, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.time." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.count." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName, currTime, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.time." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName + "." + queryStatus, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.count." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName + "." + queryStatus, currTime, 1);
        // The helper takes (time, currTime), the reverse of the mGetChangesStats helper. This call
        // matches that order, and since both are long a swap would compile unnoticed.
        miGetStoreNameStats(gridName, serviceName, time, currTime, orderByIDAsc);
    }

    /**
     * Only averages, with no counters and no helper, so the service-level and order-level nanotime
     * keys are written here directly.
     */
    public static void miGetStoreNameStatsInNanos(String gridName, String serviceName, String scopeName, long timeInNanos, boolean orderByIDAsc, String queryStatus) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.nanotime." + serviceName + "." + scopeName, currTime, timeInNanos);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.nanotime." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName, currTime, timeInNanos);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.nanotime." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName + "." + queryStatus, currTime, timeInNanos);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.nanotime." + serviceName, currTime, timeInNanos);
        meter(MIStatsENUM.ScopeConstants.JVM, gridName + ".get.storename.query.nanotime.jvm." + serviceName, currTime, timeInNanos);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.nanotime." + serviceName + ".orderbyid.asc." + orderByIDAsc, currTime, timeInNanos);
    }

    public static void miChangeSeparationPathWiseTime(String serviceName, long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "path.wise.changes.split.time." + serviceName, System.currentTimeMillis(), time);
        // The elapsed time is averaged under "time" and summed under "sum". The "count" key is
        // averaged with a value that is always 1.
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "path.wise.changes.split.sum." + serviceName, System.currentTimeMillis(), time);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "path.wise.changes.split.count." + serviceName, System.currentTimeMillis(), 1);
    }

    public static void miIOCompletionUpdateTime(String serviceName, String gridName, String scopeName, long time) {
        long currTime = System.currentTimeMillis();
        // Averages by service and by service plus scope, with no count.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".io.completion.update.time." + serviceName, currTime, time);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".io.completion.update.time." + serviceName + "." + scopeName, currTime, time);
    }

    public static void miErrorHandlingTime(String serviceName, long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "dfs.error.handling.time." + serviceName, System.currentTimeMillis(), time);
    }

    public static void miUpdateCriteriaFormationTime(String serviceName, long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "update.crit.formation.time." + serviceName, System.currentTimeMillis(), time);
    }

    public static void miGetChangesForSpecialAccTime(String gridName, String serviceName, String scopeName, long time) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.special.changes.time." + serviceName + "." + scopeName, currTime, time);
        // The same time is averaged and also summed under the ".sum" key, so both a mean and a
        // running total are available.
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.special.changes.time." + serviceName + "." + scopeName + ".sum", currTime, time);
    }

    /**
     * Global only, with no service dimension.
     */
    public static void miChunkListTimeInIO(long time) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "getchunklist.time.index", currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "getchunklist.count.index", currTime, 1);
    }

    /**
     * Like the special-changes method: the same time is averaged and summed, keyed by grid and
     * service.
     */
    public static void miProcessTimeInWriteMethod(String gridName,String serviceName,long time){
        meter(MIStatsENUM.ScopeConstants.GLOBAL,gridName+".process.time.write.method."+serviceName,System.currentTimeMillis(),time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL,gridName+".process.time.write.method.sum."+serviceName,System.currentTimeMillis(),time);

    }

    /**
     * An average time and a per-call count, both global.
     */
    public static void miCheckAndAddStoreNameStat(long time) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "check.and.add.storename.time", currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "check.and.add.storename.count", currTime, 1);
    }

    public static void miGetOldChunksChanges(String serviceName, String storeName, long time) {
        long currTime = System.currentTimeMillis();
        // storeName must not be null, or startsWith throws a NullPointerException that is not
        // caught here. Store names with this fixed prefix go to their own fixed keys instead of
        // the per-service keys.
        if (storeName.startsWith("2598701")) {
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "get.old.chunk.changes.time.2598701", currTime, time);
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "get.old.chunk.changes.count.2598701", currTime, 1);
        } else {
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "get.old.chunk.changes.time." + serviceName, currTime, time);
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "get.old.chunk.changes.count." + serviceName, currTime, 1);
        }
    }

    /**
     * An average batch time and a batch count, per grid and service.
     */
    public static void miMergeChangesBatchStat(String gridName, String serviceName, long time) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".merge.changes.batch.time." + serviceName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".merge.changes.batch.count." + serviceName, currTime, 1);
    }

    /**
     * Same layout as miGetStoreNameStats, but queryStatus is a boolean, so the status segment is
     * always "true" or "false".
     */
    public static void miGetShardNameStats(String gridName, String serviceName, String scopeName, long time, boolean orderByIDAsc, boolean queryStatus) {
        long currTime = System.currentTimeMillis();
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.time." + serviceName + "." + scopeName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.count." + serviceName + "." + scopeName, currTime, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.time." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.count." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName, currTime, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.time." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName + "." + queryStatus, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.count." + serviceName + ".orderbyid.asc." + orderByIDAsc + "." + scopeName + "." + queryStatus, currTime, 1);
        miGetShardNameStats(gridName, serviceName, time, currTime, orderByIDAsc);
    }

    /**
     * The service-level part of the store-name stats. The time goes to GLOBAL and JVM, and the
     * counts and the ordering breakdown go to GLOBAL only.
     */
    private static void miGetStoreNameStats(String gridName, String serviceName, long time, long currTime, boolean orderByIDAsc) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.time." + serviceName, currTime, time);
        meter(MIStatsENUM.ScopeConstants.JVM, gridName + ".get.storename.query.time.jvm." + serviceName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.count." + serviceName, currTime, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.time." + serviceName + ".orderbyid.asc." + orderByIDAsc, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.storename.query.count." + serviceName + ".orderbyid.asc." + orderByIDAsc, currTime, 1);
    }

    /**
     * The shard-name counterpart of the store-name helper above, with the same parameter order,
     * (time, currTime).
     */
    private static void miGetShardNameStats(String gridName, String serviceName, long time, long currTime, boolean orderByIDAsc) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.time." + serviceName, currTime, time);
        meter(MIStatsENUM.ScopeConstants.JVM, gridName + ".get.shardName.query.time.jvm." + serviceName, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.count." + serviceName, currTime, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.time." + serviceName + ".orderbyid.asc." + orderByIDAsc, currTime, time);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".get.shardName.query.count." + serviceName + ".orderbyid.asc." + orderByIDAsc, currTime, 1);
    }

    public static void miStatsForGettingLock(String gridName, String serviceName, String scopeName, int retryCounter, long time) {
        long currentTimeMillis = System.currentTimeMillis();
        // retryCounter is both averaged and summed. Retries of 3 and then 1 give an average of 2
        // and a sum of 4.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".avg.lock.query.count." + serviceName + "." + scopeName, currentTimeMillis, retryCounter);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".lock.query.count." + serviceName + "." + scopeName, currentTimeMillis, retryCounter);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".avg.lock.query.time." + serviceName + "." + scopeName, currentTimeMillis, time);
        miStatsForGettingLock(gridName, serviceName, retryCounter, currentTimeMillis, time);
    }

    /**
     * The service-level lock stats go to both scopes: JVM under ".jvm." keys, and GLOBAL under
     * plain keys.
     */
    private static void miStatsForGettingLock(String gridName, String serviceName, int retryCounter, long currentTimeMillis, long time) {
        meter(MIStatsENUM.ScopeConstants.JVM, gridName + ".avg.lock.query.jvm.count." + serviceName, currentTimeMillis, retryCounter);
        increment(MIStatsENUM.ScopeConstants.JVM, gridName + ".lock.query.jvm.count." + serviceName, currentTimeMillis, retryCounter);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".avg.lock.query.count." + serviceName, currentTimeMillis, retryCounter);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".lock.query.count." + serviceName, currentTimeMillis, retryCounter);
        meter(MIStatsENUM.ScopeConstants.JVM, gridName + ".avg.lock.query.jvm.time." + serviceName, currentTimeMillis, time);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".avg.lock.query.time." + serviceName, currentTimeMillis, time);
    }

    /**
     * The caller's key is used verbatim in both scopes, and i is added as is.
     */
    public static void miGetStoreNameLevelLock(String key, int i) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, key, System.currentTimeMillis(), i);
        increment(MIStatsENUM.ScopeConstants.JVM, key, System.currentTimeMillis(), i);
    }

    /**
     * Scope-level wasted count, then the service-level counters in both scopes through the private
     * overload.
     */
    public static void miWastedGetStoreNameCallsToDB(String gridName, String serviceName, String scopeName) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".wasted.get.storename.query." + serviceName + "." + scopeName, System.currentTimeMillis(), 1);
        miWastedGetStoreNameCallsToDB(gridName, serviceName);
    }

    /**
     * Records a miss and then calls miServiceLockTried, so misses and hits both count toward the
     * tried counters.
     */
    public static void miWastedServiceLock(String gridName, String serviceName, String scopeName) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".service.lock." + serviceName + ".miss", System.currentTimeMillis(), 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".service.lock." + serviceName + "." + scopeName + ".miss", System.currentTimeMillis(), 1);
        miServiceLockTried(gridName, serviceName, scopeName);
    }

    public static void miServiceLockObtained(String gridName, String serviceName, String scopeName, int retryCounter) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".service.lock." + serviceName + ".hit", System.currentTimeMillis(), 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".service.lock." + serviceName + "." + scopeName + ".hit", System.currentTimeMillis(), 1);
        miServiceLockTried(gridName, serviceName, scopeName);
        // The retry count is cast to long and then widened to double by meter. It is averaged only
        // on a successful acquisition.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".service.lock.avg.retrycounter." + serviceName, System.currentTimeMillis(), (long) retryCounter);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".service.lock.avg.retrycounter." + serviceName + "." + scopeName, System.currentTimeMillis(), (long) retryCounter);
    }

    /**
     * Public, so callers may also count an attempt directly, not only through the hit and miss
     * methods.
     */
    public static void miServiceLockTried(String gridName, String serviceName, String scopeName) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".service.lock." + serviceName, System.currentTimeMillis(), 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".service.lock." + serviceName + "." + scopeName, System.currentTimeMillis(), 1);
    }

    private static void miWastedGetStoreNameCallsToDB(String gridName, String serviceName) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".wasted.get.storename.query." + serviceName, System.currentTimeMillis(), 1);
        increment(MIStatsENUM.ScopeConstants.JVM, gridName + ".wasted.get.storename.query.jvm." + serviceName, System.currentTimeMillis(), 1);
    }

    /**
     * Scope-level counter, then service-level counters in GLOBAL and JVM through the private
     * overload.
     */
    public static void miWastedCallsToDB(String gridName, String serviceName, String scopeName) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".wasted.locks." + serviceName + "." + scopeName, System.currentTimeMillis(), 1);
        miWastedCallsToDB(gridName, serviceName);
    }

    private static void miWastedCallsToDB(String gridName, String serviceName) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, gridName + ".wasted.locks." + serviceName, System.currentTimeMillis(), 1);
        increment(MIStatsENUM.ScopeConstants.JVM, gridName + ".wasted.locks.jvm." + serviceName, System.currentTimeMillis(), 1);
    }

    /**
     * The four executor methods use the same layout: the value goes through the sum path, at root
     * and per-process level, in both GLOBAL and JVM scope.
     */
    public static void miStatsForJobsSubmitInExecutors(String processName, int value) {
        long currentTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "thread.submit.count." + processName, currentTime, value);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.thread.submit.count", currentTime, value);
        increment(MIStatsENUM.ScopeConstants.JVM, "jvm.thread.submit.count." + processName, currentTime, value);
        increment(MIStatsENUM.ScopeConstants.JVM, "jvm.root.thread.submit.count", currentTime, value);
    }

    /**
     * The active-thread figure is handed to the sum path like the submit count, not to the average
     * path.
     */
    public static void miStatsForActiveThreadCountInExecutors(String processName, int activeThreadCount) {
        long currentTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.active.thread.count", currentTime, activeThreadCount);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "active.thread.count." + processName, currentTime, activeThreadCount);
        increment(MIStatsENUM.ScopeConstants.JVM, "jvm.root.active.thread.count", currentTime, activeThreadCount);
        increment(MIStatsENUM.ScopeConstants.JVM, "jvm.active.thread.count." + processName, currentTime, activeThreadCount);
    }

    /**
     * Pool size is also sent through the sum path rather than averaged.
     */
    public static void miStatsForCurrentThreadPoolSizeInExecutors(String processName, int currentPoolSize) {
        long currentTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.current.pool.size", currentTime, currentPoolSize);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "current.pool.size." + processName, currentTime, currentPoolSize);
        increment(MIStatsENUM.ScopeConstants.JVM, "jvm.root.current.pool.size", currentTime, currentPoolSize);
        increment(MIStatsENUM.ScopeConstants.JVM, "jvm.current.pool.size." + processName, currentTime, currentPoolSize);
    }

    /**
     * The queue size follows the same summed layout, in both scopes.
     */
    public static void miStatsForCurrentJobsInExecutorsQueue(String processName, int jobsQueueCurrentSize) {
        long currentTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.jobs.queue.current.size", currentTime, jobsQueueCurrentSize);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "jobs.queue.current.size." + processName, currentTime, jobsQueueCurrentSize);
        increment(MIStatsENUM.ScopeConstants.JVM, "jvm.root.jobs.queue.current.size", currentTime, jobsQueueCurrentSize);
        increment(MIStatsENUM.ScopeConstants.JVM, "jvm.jobs.queue.current.size." + processName, currentTime, jobsQueueCurrentSize);
    }

    public static String getDataCollectionTableForDay(String baseTable, int numberOfDaysOrAfter) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        // Uses the default time zone. A negative offset moves back that many days, 0 means today,
        // and a positive offset moves forward.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, numberOfDaysOrAfter);
        Date before = cal.getTime();
        String beforeDate = dateFormat.format(before);
        // With base "stats" and an offset of -1, the result is "stats_" followed by yesterday's
        // date in yyyy_MM_dd form. Reassigning baseTable changes only the local copy.
        baseTable = baseTable + "_" + beforeDate;
        return baseTable;
    }

    public static void indexMessageInsertionPerformance(int size, long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.batch.insert.time", System.currentTimeMillis(), time);
        // size is averaged, so this key tracks the typical batch size, while the batch counter
        // goes through the two-argument increment.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.batch.insert.size", System.currentTimeMillis(), size);
        increment("index.new.data.insertion.batch.count", 1);
    }

    public static void searchMessageInsertionPerformance(int size, long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.batch.insert.time", System.currentTimeMillis(), time);
        // The search-side twin of the index batch method, with separate keys.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.batch.insert.size", System.currentTimeMillis(), size);
        increment("search.new.data.insertion.batch.count", 1);
    }

    public static void indexMessageDeserializationTime(long time) {
        // The same time goes to GLOBAL under a "root." key and to JVM under an unprefixed key.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.index.message.deserialization.time", System.currentTimeMillis(), time);
        meter(MIStatsENUM.ScopeConstants.JVM, "index.message.deserialization.time", System.currentTimeMillis(), time);
    }

    public static void searchMessageDeserializationTime(long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.search.message.deserialization.time", System.currentTimeMillis(), time);
        meter(MIStatsENUM.ScopeConstants.JVM, "search.message.deserialization.time", System.currentTimeMillis(), time);
    }

    public static void searchDataInsertionOldFlow(long time) {
        // Old-flow insertion time in both scopes, plus a GLOBAL batch counter.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.search.old.data.insertion.time", System.currentTimeMillis(), time);
        meter(MIStatsENUM.ScopeConstants.JVM, "search.old.data.insertion.time", System.currentTimeMillis(), time);
        increment("search.old.data.insertion.batch.count", 1);
    }

    public static void indexDataInsertionOldFlow(long time) {
        // The JVM key here is "index.data.old.data.insertion.time", not the mirror of the search
        // key, so dashboards must use this exact name.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.index.old.data.insertion.time", System.currentTimeMillis(), time);
        meter(MIStatsENUM.ScopeConstants.JVM, "index.data.old.data.insertion.time", System.currentTimeMillis(), time);
        increment("index.old.data.insertion.batch.count", 1);
    }

    public static void searchMessageStats(long time, int searchStatData) {
        increment("search.message.count", 1);
        // searchStatData is the serialized size, cast to long and then widened to double.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.message.serialized.size", System.currentTimeMillis(), (long) searchStatData);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "search.message.serialization.time", System.currentTimeMillis(), time);
    }


    public static void indexMessageStats(long time, int length) {
        increment("index.message.count", 1);
        // The index-side twin, with the message length as the serialized size.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.message.serialized.size", System.currentTimeMillis(), (long) length);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "index.message.serialization.time", System.currentTimeMillis(), time);
    }

    public static void miMonitorGSServiceSearch(String serviceName,long time){
        long currentTimeMillis = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.service.search.count."+serviceName, currentTimeMillis, 1);
        // One count and one average time per service, under one timestamp.
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.service.avg.search.time."+serviceName, currentTimeMillis, time);
    }

    public static void miMonitorGSServicesAccessible(int length){
        // length becomes part of the key, so each list length gets its own counter. The second
        // counter adds 1 on every call as a total.
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.service.accessible.service.list."+length, System.currentTimeMillis(), 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.root.service.list.count", System.currentTimeMillis(), 1);
    }

    public static void miMonitorUpdateAccessibleServices(int length){
        // Counts per list length only, with no total counter.
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.service.accessible.service.new."+length, System.currentTimeMillis(), 1);
    }

    public static void miWorkGraphProducerStats(String serviceName) {
        // The root and per-service counters each add 1, through the two-argument increment.
        increment("root.workgraph.message.count", 1);
        increment("workgraph.message.count."+serviceName, 1);
    }

    public static void miWorkGraphEventProducerStats(String serviceName) {
        increment("root.workgraph.event.count", 1);
        increment("workgraph.event.count."+serviceName, 1);
    }

    public static void miWorkGraphEventMismatchStats(String serviceName,String eventType) {
        // serviceName and eventType both sit in the middle of the key, giving one counter per
        // pair.
        increment("workgraph."+serviceName+"."+eventType+".mismatch.count", 1);
    }

    public static void miRedisActiveConnectionStats(String poolName,int activeCount) {
        // The active connection count is averaged per pool, not summed.
        meter(MIStatsENUM.ScopeConstants.GLOBAL,"redis.active.connection.count."+poolName,System.currentTimeMillis(),activeCount);
    }

    public static void miMonitorAccessibleServiceSearch(int length){
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.service.accessible.search.count."+length, System.currentTimeMillis(), 1);
    }

    public static void miAddReportsQueryAndUploadTime(String tableName,long queryExecutionTime,long queryUploadTime) {
        long time=System.currentTimeMillis();
        // tableName sits between fixed segments, and the two times share one timestamp.
        meter(MIStatsENUM.ScopeConstants.GLOBAL,"reports."+tableName+".queryexecutiontime", time, queryExecutionTime);
        meter(MIStatsENUM.ScopeConstants.GLOBAL,"reports."+tableName+".queryuploadtime", time, queryUploadTime);
    }

    public static void collectOcrImageInformation(String serviceName,String storeName,String fileType,String parentMimeType,int size,int totalImages,long timeTakenForParsing){
        long time=System.currentTimeMillis();
        // The present and absent counters are written before the try block, so they are recorded
        // even when the log record fails.
        if(totalImages>0) {
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.image.file.present", time, 1);
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "image.file.present."+fileType, time, 1);
        }
        else {
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "root.image.file.absent", time, 1);
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "image.file.absent."+fileType, time, 1);
        }
        try {
            // storeName must parse as a long. Otherwise the NumberFormatException is caught below
            // and no "tika" record is sent.
            long storeNameNumber=Long.parseLong(storeName);
            HashMap message = new HashMap();
            message.put("service", serviceName);
            message.put("storename",storeNameNumber);
            message.put("userSuppliedFileType",fileType);
            message.put("parentMimeType",parentMimeType);
            message.put("timeTakenForParsing",timeTakenForParsing);
            // Long division of the total by the image count, so 1000 over 3 images gives 333. With
            // no images both fields are 0, which avoids dividing by zero.
            if(totalImages!=0) {
                message.put("size", size / totalImages);
                message.put("totalImages", totalImages);
            }
            else {
                message.put("totalImages", 0);
                message.put("size", 0);
            }
            ZSComponent.getStatsClient().log("tika", message);
        }
        catch(Exception e){
            // The counters above stay recorded, and only the log record is lost.
            LOGGER.log(Level.SEVERE,"Exception while producing message to logs",e);
        }
    }

    public static void collectModuleUpdateInformation(String gridName,String serviceName,int size){
        // size is summed, keyed by grid and service.
        increment(gridName+"."+serviceName+".index.module.update.count",size);
    }

    /**
     * The four module and last-used counters that follow add count as is, keyed by service first.
     */
    public static void miModuleWiseInsertCalls(String serviceName,int count){
        increment(serviceName+".index.module.insert.count",count);
    }

    public static void miModuleWiseUpsertCalls(String serviceName,int count){
        increment(serviceName+".index.module.upsert.count",count);
    }

    public static void miSearchLastUsedInsertCalls(String serviceName,int count){
        increment(serviceName+".search.last.used.insert.count",count);
    }

    public static void miSearchLastUsedUpsertCalls(String serviceName,int count){
        increment(serviceName+".search.last.used.upsert.count",count);
    }

    public static void miIncrementGlobalSearchWidgetDataCount(String serviceName,boolean isRedis, long time) {
        long currentTimeMillis = System.currentTimeMillis();
        // Exactly one branch runs, so redis and server calls keep separate counts and averages.
        if (isRedis) {
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.widget.call.redis.count."+serviceName, currentTimeMillis, 1);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.widget.call.redis.avg.time."+serviceName, currentTimeMillis, time);
        } else {
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.widget.call.server.count."+serviceName, currentTimeMillis, 1);
            meter(MIStatsENUM.ScopeConstants.GLOBAL, "globalsearch.widget.call.server.avg.time."+serviceName, currentTimeMillis, time);
        }
    }

    public static void updateServiceMetaFetchDetails(String serviceName,long fetchTime){
        long currentTimeMillis = System.currentTimeMillis();
        // A call count and an average fetch time per service.
        increment(MIStatsENUM.ScopeConstants.GLOBAL,"enum.call.server.count."+serviceName , currentTimeMillis, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL,"enum.call.server.avg.time." +serviceName, currentTimeMillis,fetchTime);
    }


    public static void updateServiceENUMResolverDetails(String serviceName,long searchTime,boolean isResolvedInRAMDirectory){
        long currentTimeMillis = System.currentTimeMillis();
        // The RAM-directory counter below is a subset of the per-service resolver count.
        increment(MIStatsENUM.ScopeConstants.GLOBAL,"root.enum.resolver.count", currentTimeMillis, 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL,"enum.resolver.count."+serviceName, currentTimeMillis, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "enum.resolver.avg.time."+serviceName, currentTimeMillis, searchTime);
        if(isResolvedInRAMDirectory){
            increment(MIStatsENUM.ScopeConstants.GLOBAL, "enum.ram.directory.resolver.count."+serviceName, currentTimeMillis, 1);
        }
    }

    public static void miIncrementENUMDataPushStats(String serviceName) {
        increment("root.enum.data.push.count",1);
        increment("enum.data.push.count."+serviceName,1);
    }

    /**
     * The caller's key is used verbatim in GLOBAL scope, and count is added as is.
     */
    public static void miIncrementStats(String miKey,long count) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL,miKey , System.currentTimeMillis(), count);
    }

    /**
     * Same body as miIncrementStats; both send the caller's key to the same global sum.
     */
    public static void miIncrementGlobalSearchDataCount(String miKey,long count) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL,miKey , System.currentTimeMillis(), count);
    }

    /**
     * The caller's key is averaged in GLOBAL scope.
     */
    public static void miAddValueToAverageTime(String miKey,long time) {
        meter(MIStatsENUM.ScopeConstants.GLOBAL, miKey, System.currentTimeMillis(), time);
    }

    public static void miAddRedisFailureCount() {
        // One failure is counted in both scopes under the same key.
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "redis-failure-count", System.currentTimeMillis(), 1);
        increment(MIStatsENUM.ScopeConstants.JVM, "redis-failure-count", System.currentTimeMillis(), 1);
    }

    public static void miIncrementWebsiteProductSearchCount(String productName) {
        // One counter per product name, through the two-argument increment.
        increment("search.count.website."+productName, 1);
    }

    /**
     * A count and an average time, each at root and per-delta-service level, under one timestamp.
     */
    public static void miCollectCopyFileFromParentStats(String deltaServiceName, long overallTimeTaken) {
        long currentTime = System.currentTimeMillis();
        increment(MIStatsENUM.ScopeConstants.GLOBAL,"root.copy.file.from.parent.count" , currentTime, 1);
        increment(MIStatsENUM.ScopeConstants.GLOBAL, "copy.file.from.parent.count."+deltaServiceName, currentTime, 1);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "root.copy.file.from.parent.time" , currentTime, overallTimeTaken);
        meter(MIStatsENUM.ScopeConstants.GLOBAL, "copy.file.from.parent.time." + deltaServiceName, currentTime, overallTimeTaken);
    }

    public static void writeDurationLogger(long startTime, String serviceName, String operationName, boolean isRedisCall) {
        try {
            // The user id is turned into a string by concatenation. An exception thrown while
            // fetching the user lands in the catch below, and no record is sent.
            String zuid = "" + IAMUtil.getCurrentUser().getZUID();

            long endTime = System.currentTimeMillis();
            HashMap searchDur = new HashMap();
            searchDur.put("service_name", serviceName);
            searchDur.put("operation", operationName);
            searchDur.put("time_stamp", endTime);
            searchDur.put("is_redis_call", isRedisCall);
            searchDur.put("zuid",zuid);
            searchDur.put("thread_id", Thread.currentThread().getId());
            // The duration is the difference between now and startTime, so startTime must be epoch
            // milliseconds from System.currentTimeMillis.
            searchDur.put("time", endTime - startTime);
            ZSComponent.getStatsClient().log("zslog", searchDur);
        }
        catch (Exception e){
            // Logged at WARNING without the exception object, so the cause does not appear in the
            // log.
            LOGGER.log(Level.WARNING,"Exception while writing duration LOGGER");
        }

    }

    /**
     * A shorthand for GLOBAL scope with a fresh timestamp. int and long arguments widen to double.
     */
    private static void increment(String param, double value) {
        increment(MIStatsENUM.ScopeConstants.GLOBAL, param, System.currentTimeMillis(), value);
    }

    /**
     * All counter writes go through here. Any exception, including one from getStatsClient, is
     * logged at SEVERE and swallowed, so a stats failure never interrupts the caller.
     */
    private static void increment(MIStatsENUM.ScopeConstants scope, String param, long time, double value) {
        try {
            ZSComponent.getStatsClient().sum(scope, param, time, value);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while stats collection", e);
        }
    }

    /**
     * All averaged values go through here, with the same catch-and-log handling as increment, so a
     * stats failure never interrupts the caller.
     */
    private static void meter(MIStatsENUM.ScopeConstants scope, String param, long time, double value) {
        try {
            ZSComponent.getStatsClient().average(scope, param, time, value);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while stats collection", e);
        }
    }
}
