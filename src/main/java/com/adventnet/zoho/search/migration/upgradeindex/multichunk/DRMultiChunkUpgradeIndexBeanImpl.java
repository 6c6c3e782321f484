/*
 * Gives the inherited multi-chunk upgrade logic the DR-suffixed active, completed and eligible
 * account table names and client type 3.
 */
package com.adventnet.zoho.search.migration.upgradeindex.multichunk;

public class DRMultiChunkUpgradeIndexBeanImpl extends MultiChunkUpgradeBeanImpl implements MultiChunkUpgradeBean
{
    @Override
    protected String getMultiChunkActiveAccountsTableName() {
        return "LuceneUpgradeMultiChunkActiveAccountsDR";
    }

    @Override
    protected String getMultiChunkCompletedAccountsTableName() {
        return "LuceneUpgradeMultiChunkCompletedAccountsDR";
    }

    @Override
    protected String getMultiChunkEligibleAccountsTableName() {
        return "LuceneUpgradeMultiChunkEligibleAccountsDR";
    }

    @Override
    protected int getClientType() {
        return 3;
    }
}
