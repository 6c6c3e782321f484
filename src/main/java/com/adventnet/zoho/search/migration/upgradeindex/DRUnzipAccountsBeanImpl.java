/*
 * Points the shared unzip-job logic of UnzipAccountsBeanImpl at the UnzipAccountsDR table.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

public class DRUnzipAccountsBeanImpl extends UnzipAccountsBeanImpl implements UnzipAccountsBean {
    
    @Override
    protected String getUnzipAccountsTableName() {
        return "UnzipAccountsDR";
    }
}
