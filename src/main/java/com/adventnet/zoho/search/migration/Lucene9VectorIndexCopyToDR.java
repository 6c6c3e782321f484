/*
 * Runs the inherited copy-to-DR migration and then calls
 * LuceneMigrationUtil.enableVectorizationForStoreName for the service and store with the value 3.
 * Both overrides call the parent first, so an exception from the parent skips the enable call.
 * After a normal return, the single-block path always makes the call, while the multi-block path
 * makes it only when the parent returns false.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class Lucene9VectorIndexCopyToDR extends IndexCopyToDR
{
    /**
     * The arguments go to the parent unchanged and in the same order; nothing runs before the
     * copy.
     */
    @Override
    protected void singleBlockMigration(String storeName, String serviceName, boolean copySeparateDirectory, String mainDfsPath, boolean isShardEnabledInMain, boolean isShardEnabledInDR, List<BlockInfo> blockList, String operationsPath, ListIterator<BlockInfo> blockIterator, int count, boolean isZipTransfer, boolean isDeleteOldData, String remoteDfsPath, boolean enableAtomicWrite, MigrationInsightsHandler migrationInsightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        super.singleBlockMigration(storeName, serviceName, copySeparateDirectory, mainDfsPath, isShardEnabledInMain, isShardEnabledInDR, blockList, operationsPath, blockIterator, count, isZipTransfer, isDeleteOldData, remoteDfsPath, enableAtomicWrite, migrationInsightsHandler, blockVsMaxDocsNodeMap);
        LuceneMigrationUtil.enableVectorizationForStoreName(serviceName, storeName, 3);
    }
    @Override
    protected boolean multiBlockMigration(String storeName, String serviceName, boolean copySeparateDirectory, String mainDfsPath, boolean isShardEnabledInMain, boolean isShardEnabledInDR, List<BlockInfo> blockList, String operationsPath, ListIterator<BlockInfo> blockIterator, int count, boolean isZipTransfer, boolean isDeleteOldData, String remoteDfsPath, boolean enableAtomicWrite, MigrationInsightsHandler migrationInsightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        boolean isPartiallyFailed = super.multiBlockMigration(storeName, serviceName, copySeparateDirectory, mainDfsPath, isShardEnabledInMain, isShardEnabledInDR, blockList, operationsPath, blockIterator, count, isZipTransfer, isDeleteOldData, remoteDfsPath, enableAtomicWrite, migrationInsightsHandler, blockVsMaxDocsNodeMap);
        // When the parent returns true, held as isPartiallyFailed, vectorization is not enabled.
        // That flag is passed back unchanged as this method's result.
        if (!isPartiallyFailed)
        {
            LuceneMigrationUtil.enableVectorizationForStoreName(serviceName, storeName, 3);
        }
        return isPartiallyFailed;
    }
}
