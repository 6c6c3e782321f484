/*
 * Data-access contract for unzip jobs, each identified by service, store and date partition and
 * tied to a replication name. MainUnzipAccountsBeanImpl and DRUnzipAccountsBeanImpl implement it
 * through UnzipAccountsBeanImpl and differ only in the table name they supply.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import org.json.JSONArray;

public interface UnzipAccountsBean
{
    boolean insertUnzipJob(String servicename, String storename, String datePartitionName, String replicationName, String threadSource);
    boolean updateUnzipJobState(String servicename, String storename, String datePartitionName, int jobState);
    /**
     * claimUnzipJob takes a ceiling on started jobs; the per-replication count methods below
     * report how many jobs have started.
     */
    boolean claimUnzipJob(String servicename, String storename, String datePartitionName, int maxStartedJobs);
    boolean updateUnzipJobAsFailed(String servicename, String storename, String datePartitionName);
    boolean incrementRetryCountAndResetState(String servicename, String storename, String datePartitionName);
    boolean updateUnzipJobAsCompleted(String servicename, String storename, String datePartitionName);
    /**
     * These chunk-level lookups and deletes take no date partition, so they address a store's jobs
     * as a whole.
     */
    JSONArray getUnzipJobsForChunk(String servicename, String storename);
    JSONArray getAllPendingUnzipJobs();
    JSONArray getPendingUnzipJobsForReplication(String replicationName);
    int getStartedUnzipJobCountForReplication(String replicationName);
    int getStartedUnzipJobCountForReplicationByThreadSource(String replicationName, int threadSource);
    boolean deleteUnzipJobsForChunk(String servicename, String storename);
    int getUnzipStatusForChunk(String servicename, String storename) throws Exception;
}
