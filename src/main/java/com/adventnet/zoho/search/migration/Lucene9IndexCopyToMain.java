/*
 * Runs the inherited copy-to-main migration and then calls
 * LuceneMigrationUtil.enableLucene9ForStoreName for the service and store with the value 2. Each
 * override calls the parent first, so the enable call happens only after the parent returns
 * normally and is skipped whenever the parent throws. After a normal return, the single-block path
 * always makes the call, while the multi-block path makes it only when the parent returns false.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class Lucene9IndexCopyToMain extends IndexCopyToMain
{
    /**
     * The arguments go to the parent unchanged and in the same order; nothing runs before the
     * copy.
     */
    @Override
    protected void singleBlockMigration(String storeName, String serviceName, boolean copySeparateDirectory, String mainDfsPath, boolean isShardEnabledInMain, boolean isShardEnabledInDR, List<BlockInfo> blockList, String operationsPath, ListIterator<BlockInfo> blockIterator, int count, boolean isZipTransfer, boolean isDeleteOldData, String remoteDfsPath, boolean enableAtomicWrite, MigrationInsightsHandler migrationInsightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        super.singleBlockMigration(storeName, serviceName, copySeparateDirectory, mainDfsPath, isShardEnabledInMain, isShardEnabledInDR, blockList, operationsPath, blockIterator, count, isZipTransfer, isDeleteOldData, remoteDfsPath, enableAtomicWrite, migrationInsightsHandler, blockVsMaxDocsNodeMap);
        LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, 2);
    }
    @Override
    protected boolean multiBlockMigration(String storeName, String serviceName, boolean copySeparateDirectory, String mainDfsPath, boolean isShardEnabledInMain, boolean isShardEnabledInDR, List<BlockInfo> blockList, String operationsPath, ListIterator<BlockInfo> blockIterator, int count, boolean isZipTransfer, boolean isDeleteOldData, String remoteDfsPath, boolean enableAtomicWrite, MigrationInsightsHandler migrationInsightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        boolean isPartiallyFailed = super.multiBlockMigration(storeName, serviceName, copySeparateDirectory, mainDfsPath, isShardEnabledInMain, isShardEnabledInDR, blockList, operationsPath, blockIterator, count, isZipTransfer, isDeleteOldData, remoteDfsPath, enableAtomicWrite, migrationInsightsHandler, blockVsMaxDocsNodeMap);
        // A true result from the parent, held as isPartiallyFailed, skips the enable call. The
        // flag is returned as is, so callers see the parent's outcome unchanged.
        if (!isPartiallyFailed)
        {
            LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, 2);
        }
        return isPartiallyFailed;
    }
}
