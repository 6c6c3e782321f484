/*
 * Polls every 3 seconds for multi-chunk accounts to upgrade and locks all shards of each account
 * it gets. For each locked account it runs two phases over the same chunk JSON objects. Planning
 * gives every chunk one of its three replica data nodes, a live doc count and a thread count.
 * Submission then reads those fields and starts one migration job per chunk. A failure in either
 * phase marks the job failed and releases the shard lock; a submission failure first asks for the
 * account's chunk jobs to be killed.
 */
package com.adventnet.zoho.search.migration.upgradeindex.multichunk;

import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.L4L9UpgradeUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiChunkUpgradeScheduler implements Runnable {

    /**
     * Selects the bean and is passed to every util call; the shard lock and unlock calls get true
     * only when it equals 2, the value MainUpgradeIndexBeanImpl reports.
     */
    private final int clientType;
    private static final Logger LOGGER = Logger.getLogger(MultiChunkUpgradeScheduler.class.getName());

    /**
     * For service "s" and store "t" this gives "upgrade_s_t ", with a trailing space so the
     * message follows directly.
     */
    private static String logTag(String serviceName, String storeName) {
        return "upgrade_" + serviceName + "_" + storeName + " ";
    }

    public MultiChunkUpgradeScheduler(int clientType) {
        this.clientType = clientType;
    }

    @Override
    public void run() {
        // The loop never returns; an exception from a pass, including an interrupted sleep, is
        // logged and the next pass starts.
        while (true) {
            try {
                checkJobs();
            Thread.sleep(3000);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception in MultiChunkUpgradeScheduler: ", e);
            }
        }
    }

    private void checkJobs() {
        // Only one account is requested per pass.
        int noOfAccounts = 1;
        MultiChunkUpgradeBean upgradeIndexBean = null;
        try {
            upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
            JSONArray multiChunkAccountsDetails = upgradeIndexBean.getMultiChunkAccountToProcess(noOfAccounts);

            for (int accItr = 0; accItr < multiChunkAccountsDetails.length(); accItr++) {
                JSONObject multiChunkAccountsDetail = multiChunkAccountsDetails.getJSONObject(accItr);
                String storeName = multiChunkAccountsDetail.getString("store_name");
                String serviceName = multiChunkAccountsDetail.getString("service");
                // acquire lock
                if (IndexMigrationUtil.lockAllShardForMigration(storeName, serviceName, clientType == 2)) {
                    initiateUpgrade(multiChunkAccountsDetail);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in MultiChunkUpgradeScheduler checkJobs:", e);
        }
    }

    /**
     * Unlike checkJobs, which skips an account it cannot lock, this entry point throws so the
     * caller learns the upgrade was not started.
     */
    public void initiateUpgradeForAccount(JSONObject multiChunkAccountsDetail) throws Exception {
        String storeName = multiChunkAccountsDetail.getString("store_name");
        String serviceName = multiChunkAccountsDetail.getString("service");
        if (IndexMigrationUtil.lockAllShardForMigration(storeName, serviceName, clientType == 2)) {
            initiateUpgrade(multiChunkAccountsDetail);
        } else {
            throw new Exception("Unable to get lock for account" + serviceName + "_" + storeName);
        }
    }

    private void initiateUpgrade(JSONObject multiChunkAccountsDetail) throws Exception {
        String storeName = multiChunkAccountsDetail.getString("store_name");
        String serviceName = multiChunkAccountsDetail.getString("service");
        MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
        JSONArray multiChunkDetails;
        try {
        multiChunkDetails = upgradeIndexBean.getAllChunkDetails(serviceName, storeName);

        Map<String, Integer> dnChunkCount = new HashMap<>();
        Map<String, List<JSONObject>> dnToChunks = new HashMap<>();

        // chunk → DN assignment
        for (int i = 0; i < multiChunkDetails.length(); i++) {
            JSONObject chunk = multiChunkDetails.getJSONObject(i);

            // Each chunk lists three replica nodes. With chunk 1 on [a, b, c] and chunk 2 on [a,
            // b, d], chunk 1 takes a (all counts 0), and chunk 2 then takes b, because a already
            // holds one chunk.
            List<String> dns = Arrays.asList(
                    chunk.getString("REPLICATION_1"),
                    chunk.getString("REPLICATION_2"),
                    chunk.getString("REPLICATION_3")
            );

            // initialize
            for (String dn : dns) {
                // Counts must exist before the comparator runs, since dnChunkCount::get unboxes
                // and would fail on a node it has not seen.
                dnChunkCount.putIfAbsent(dn, 0);
            }

            // choose least loaded DN
            String chosenDN = dns.stream()
                    .min(Comparator.comparingInt(dnChunkCount::get))
                    .orElse(dns.get(0));

            // update count
            dnChunkCount.put(chosenDN, dnChunkCount.get(chosenDN) + 1);

            // group
            dnToChunks.computeIfAbsent(chosenDN, k -> new ArrayList<>()).add(chunk);
            // The chosen node is stored on the chunk because the submission loop and
            // revertAllUpgradeInitiationForAccount read it back from there.
            chunk.put("CHOSEN_REPLICATION", chosenDN);
        }

        // fetch doc count of each chunk from its chosen DN
        for (Map.Entry<String, List<JSONObject>> entry : dnToChunks.entrySet()) {
            String dn = entry.getKey();
        for (JSONObject chunk : entry.getValue()) {
                String chunkID = chunk.getString("blockID");
            // Each chunk's count is asked of the node it will be upgraded on. A missing
            // liveDocInIndex makes getInt throw, which reaches the planning catch below.
            JSONObject resp = L4L9UpgradeUtil.fetchDocCount(serviceName, storeName, chunkID, dn, clientType);

            int liveDocs = resp.getInt("liveDocInIndex");
                chunk.put("liveDocInIndex", liveDocs);
        }
        }

        // thread allocation per DN
        int maxThreadsPerDN = Integer.parseInt(
                SearchGridUtil.getConfValue("upgrade-max-thread-per-dn-multi-chunk", "12")
        );

        for (Map.Entry<String, List<JSONObject>> entry : dnToChunks.entrySet()) {

            String dn = entry.getKey();
            List<JSONObject> chunks = entry.getValue();
            int k = chunks.size();

            // Safety guard (should never happen)
            if (k > maxThreadsPerDN) {
                throw new Exception("DN " + dn + " has " + k + " chunks but maxThreats=".replace("Threats", "Threads") + maxThreadsPerDN);
            }

            int totalDocs = 0;

            // Step 1: base allocation
            for (JSONObject c : chunks) {
                int liveDocs = c.getInt("liveDocInIndex");
                totalDocs += liveDocs;
                c.put("threadCount", 1);
            }

            // Example: 12 threads and 3 chunks with 600, 300 and 100 live docs give remaining 9
            // and totalDocs 1000, so the proportional shares are 5.4, 2.7 and 0.9.
            int remaining = maxThreadsPerDN - k;
            int used = 0;

            // Step 2: proportional allocation
            for (JSONObject c : chunks) {
                int liveDocs = c.getInt("liveDocInIndex");
                // Integer division rounds down. In the example the extras are 5, 2 and 0 (from
                // 5.4, 2.7 and 0.9), so used is 7. If every chunk reports 0 live docs, totalDocs
                // is 0 and no extra is given.
                int extra = totalDocs == 0 ? 0 : (remaining * liveDocs) / totalDocs;

                c.put("threadCount", c.getInt("threadCount") + extra);
                used += extra;
        }

            // The threads lost to rounding down; in the example 9 - 7 = 2, with counts now 6, 3
            // and 1.
            int leftover = remaining - used;

            // Step 3: cap at required threads
            int reclaimed = 0;

            for (JSONObject c : chunks) {
                int liveDocs = c.getInt("liveDocInIndex");
                // Gives the most threads a chunk of this size is allowed; anything above it is
                // returned to the free pool.
                int maxForChunk = L4L9UpgradeUtil.computeRequiredThreads(liveDocs);

                int assigned = c.getInt("threadCount");

                if (assigned > maxForChunk) {
                    reclaimed += (assigned - maxForChunk);
                    c.put("threadCount", maxForChunk);
        }
            }

            // Both the rounding remainder and the threads taken back by the cap are handed out
            // again below.
            int freeThreads = leftover + reclaimed;

            // Step 4: redistribute
            while (freeThreads > 0) {
                boolean allocated = false;

                for (JSONObject c : chunks) {
                    if (freeThreads == 0) break;

                    int maxForChunk = L4L9UpgradeUtil.computeRequiredThreads(c.getInt("liveDocInIndex"));
                    int current = c.getInt("threadCount");

                    if (current < maxForChunk) {
                        c.put("threadCount", current + 1);
                        freeThreads--;
                        allocated = true;
                    }
                }

                if (!allocated) break; // safety guard (all chunks at max)
            }
        }
        } catch (Exception e) {
            upgradeIndexBean.updateJobAsFailed(serviceName, storeName, e.getMessage(), null);
            IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, clientType == 2);
            throw e;
        }

        // Declared outside the try so the failure message can name the last chunk and node tried;
        // both stay empty if the failure happens before the first chunk is read.
        String chunkID = "", dn = "";

        // submit job
        try {
            for (int i = 0; i < multiChunkDetails.length(); i++) {
                JSONObject chunk = multiChunkDetails.getJSONObject(i);
                chunkID = chunk.getString("blockID");
                dn = chunk.getString("CHOSEN_REPLICATION");

                int threads = chunk.getInt("threadCount");

                // temp path of this chunk
                String tempPathID = chunk.getString("tempPathID");
                // Each chunk gets its own folder under the service's temporary path, named by its
                // tempPathID.
                String tempPath = L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(serviceName) + "/" + tempPathID;

                JSONObject response = L4L9UpgradeUtil.submitMigrationJob(serviceName, storeName, chunkID, dn, clientType, tempPath, threads);
                // A rejected submission throws. The catch below reverts, fails and unlocks, and
                // rethrows with its own message wrapping this one.
                if (!"ACCEPTED".equals(response.getString("STATUS"))) {
                    String errMsg = "Failed to submit job for chunk " + chunkID + ". DFS response: " + response.optString("MESSAGE");
                    throw new Exception(errMsg);
                }

                //update snapshot
                chunk.put("snapshotid", String.valueOf(response.getLong("snapshotid")));
                // Set only after the node accepts the job; the revert step reads this flag to
                // decide which chunks to kill.
                chunk.put("IS_UPGRADE_INITIATED", true);
                updateChosenDNAndMarkJobAsStarted(chunk, serviceName, storeName, threads);
            }

        } catch (Exception ex) {
            try {
                // A revert error is only logged, so the job is still marked failed and the lock is
                // still released afterwards.
                revertAllUpgradeInitiationForAccount(multiChunkDetails, serviceName, storeName);
            } catch (Exception revertEx) {
                LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Exception while reverting upgrade initiation", revertEx);
            }
            String errMsg = "Exception while submitting jobs " + chunkID + " " + dn + " . DFS response: " + ex.getMessage();
            upgradeIndexBean.updateJobAsFailed(serviceName, storeName, errMsg, null);
            IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, clientType == 2);
            throw new Exception(errMsg);
        }
    }

    private void updateChosenDNAndMarkJobAsStarted(JSONObject chunkDetail, String serviceName, String storeName, int threadCount) throws Exception {
        MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
            String chunkID = chunkDetail.getString("blockID");
            String chosenReplication = chunkDetail.getString("CHOSEN_REPLICATION");
            String snapID = chunkDetail.getString("snapshotid");
            int approxDocCount = chunkDetail.getInt("liveDocInIndex");
            upgradeIndexBean.updateChosenDNAndMarkJobAsStarted(serviceName, storeName, chunkID, chosenReplication, snapID, threadCount, approxDocCount);
    }

    /**
     * A kill is requested for each chunk whose IS_UPGRADE_INITIATED flag is true or absent; only a
     * chunk with the flag stored as false is skipped.
     */
    private void revertAllUpgradeInitiationForAccount(JSONArray multiChunkDetails, String serviceName, String storeName) throws Exception {
        for (int chunkItr = 0; chunkItr < multiChunkDetails.length(); chunkItr++) {
            JSONObject chunkDetail = multiChunkDetails.getJSONObject(chunkItr);
            String chunkID = chunkDetail.getString("blockID");
            String chosenReplication = chunkDetail.getString("CHOSEN_REPLICATION");
            if (chunkDetail.optBoolean("IS_UPGRADE_INITIATED", true )) {
                L4L9UpgradeUtil.killJob(serviceName, storeName, chunkID, chosenReplication, clientType);
            }
        }
    }
}
