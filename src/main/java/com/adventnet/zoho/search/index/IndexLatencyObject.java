/*
 * Accumulates latency figures for one batch: each change adds its received time and IO time, and
 * the getters compare averages against the batch end time. clear resets everything for the next
 * batch.
 */
package com.adventnet.zoho.search.index;

public class IndexLatencyObject {

    private int changeCount;
    private long sumOfChangeReceivedTime;
    private long sumOfIOReceivedTime;
    private long sumOfCrawlLatency;
    private long batchEndTime;

    public IndexLatencyObject() {
        // Public constructor
    }

    /**
     * Times must share the unit of System.currentTimeMillis, since the getters subtract their
     * averages from batchEndTime; for example (1000, 1300) and (2000, 2500) give a crawl latency
     * of (300 + 500) / 2 = 400.
     */
    public void addLatencyInfo(long changeReceivedTime, long ioReceivedTime) {

        sumOfChangeReceivedTime += changeReceivedTime;
        sumOfIOReceivedTime += ioReceivedTime;
        sumOfCrawlLatency += ioReceivedTime - changeReceivedTime;
        changeCount++;
    }

    /**
     * Must be called before getIndexLatency or getOverAllLatency; while batchEndTime is still 0
     * they return a negative value.
     */
    public void setBatchEndTime() {
        this.batchEndTime = System.currentTimeMillis();;
    }

    public int getChangeCount() {
        return changeCount;
    }

    /**
     * -1 marks an empty batch and avoids division by zero; the average uses integer division, so
     * fractions are dropped.
     */
    public long getCrawlLatency() {
        if (changeCount == 0) {
            return -1;
        }

        return (sumOfCrawlLatency / changeCount);

    }

    public long getIndexLatency() {

        if (changeCount == 0) {
            return -1;
        }

        // With IO times 1300 and 2500 the average is 1900; a batch end of 3000 gives 1100.
        return (this.batchEndTime - (this.sumOfIOReceivedTime / changeCount));

    }

    public long getOverAllLatency() {

        if (changeCount == 0) {
            return -1;
        }

        return (this.batchEndTime - (this.sumOfChangeReceivedTime / changeCount));

    }

    public void clear() {
        this.changeCount = 0;
        this.sumOfChangeReceivedTime = 0;
        this.sumOfIOReceivedTime = 0;
        this.batchEndTime = 0;
        this.sumOfCrawlLatency = 0;
    }

}
