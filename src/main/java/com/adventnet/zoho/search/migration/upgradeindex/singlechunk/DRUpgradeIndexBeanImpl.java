/*
 * Overrides the protected hooks of UpgradeIndexBeanImpl to return the DR tables for eligible,
 * single-chunk active and completed, and multi-chunk eligible and active accounts, plus client
 * type 3. MainUpgradeIndexBeanImpl mirrors it hook for hook.
 */
package com.adventnet.zoho.search.migration.upgradeindex.singlechunk;

public class DRUpgradeIndexBeanImpl extends UpgradeIndexBeanImpl implements UpgradeIndexBean{

    @Override
    protected String getEligibleAccountsTableName() {
        return "LuceneUpgradeEligibleAccountsDR";
    }

    @Override
    protected String getSingleChunkActiveAccountsTableName() {
        return "LuceneUpgradeSingleChunkActiveAccountsDR";
    }

    @Override
    protected String getSingleChunkCompletedAccountsTableName()  {
        return "LuceneUpgradeSingleChunkCompletedAccountsDR";
    }

    @Override
    protected String getMultiChunkEligibleAccountsTableName() {
        return "LuceneUpgradeMultiChunkEligibleAccountsDR";
    }

    @Override
    protected String getMultiChunkActiveAccountsTableName() {
        return "LuceneUpgradeMultiChunkActiveAccountsDR";
    }

    @Override
    protected int getClientType() {
        // Any value other than 2 makes MultiChunkUpgradeScheduler pass false as the Main flag when
        // it locks and unlocks shards.
        return 3;
    }
}
