/*
 * Gives the inherited multi-chunk upgrade logic the Main-suffixed active, completed and eligible
 * account table names and client type 2.
 */
package com.adventnet.zoho.search.migration.upgradeindex.multichunk;

public class MainMultiChunkUpgradeIndexBeanImpl extends MultiChunkUpgradeBeanImpl implements MultiChunkUpgradeBean
{
    @Override
    protected String getMultiChunkActiveAccountsTableName() {
        return "LuceneUpgradeMultiChunkActiveAccountsMain";
    }

    @Override
    protected String getMultiChunkCompletedAccountsTableName() {
        return "LuceneUpgradeMultiChunkCompletedAccountsMain";
    }

    @Override
    protected String getMultiChunkEligibleAccountsTableName() {
        return "LuceneUpgradeMultiChunkEligibleAccountsMain";
    }

    @Override
    protected int getClientType() {
        return 2;
    }
}
