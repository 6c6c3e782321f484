/*
 * Scheduled job that deletes the failed and slow data node keys from the data node failure group
 * through FrameworkRedisUtil, clearing what the circuit breaker recorded; the job ID is unused.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;

/** Resets metadata from the circuit breaker. */
public class CircuitBreakerMetaCleanUpScheduler extends AbstractRunnableJob {
    @Override
    public void execute(long l) throws Exception {
        FrameworkRedisUtil.delKey(FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "failed_datanodes");
        FrameworkRedisUtil.delKey(FrameworkRedisUtil.FrameWorkGroups.DATANODE_FAILURE, "slow_datanodes");
    }
}
