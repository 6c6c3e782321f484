/*
 * Overrides the protected hooks of UpgradeIndexBeanImpl to return the Main tables for eligible,
 * single-chunk active and completed, and multi-chunk eligible and active accounts, plus client
 * type 2. DRUpgradeIndexBeanImpl mirrors it hook for hook with the DR suffix.
 */
package com.adventnet.zoho.search.migration.upgradeindex.singlechunk;

public class MainUpgradeIndexBeanImpl extends UpgradeIndexBeanImpl implements UpgradeIndexBean{

    @Override
    protected String getEligibleAccountsTableName() {
        return "LuceneUpgradeEligibleAccountsMain";
    }

    @Override
    protected String getSingleChunkActiveAccountsTableName() {
        return "LuceneUpgradeSingleChunkActiveAccountsMain";
    }

    @Override
    protected String getSingleChunkCompletedAccountsTableName()  {
        return "LuceneUpgradeSingleChunkCompletedAccountsMain";
    }

    @Override
    protected String getMultiChunkEligibleAccountsTableName() {
        return "LuceneUpgradeMultiChunkEligibleAccountsMain";
    }

    @Override
    protected String getMultiChunkActiveAccountsTableName() {
        return "LuceneUpgradeMultiChunkActiveAccountsMain";
    }

    @Override
    protected int getClientType() {
        // MultiChunkUpgradeScheduler checks for exactly 2 to pass true as the Main flag to its
        // shard lock and unlock calls.
        return 2;
    }
}
