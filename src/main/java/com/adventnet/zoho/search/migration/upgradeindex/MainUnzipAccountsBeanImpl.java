/*
 * Points the shared unzip-job logic of UnzipAccountsBeanImpl at the UnzipAccountsMain table.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

public class MainUnzipAccountsBeanImpl extends UnzipAccountsBeanImpl implements UnzipAccountsBean {
    
    @Override
    protected String getUnzipAccountsTableName() {
        return "UnzipAccountsMain";
    }
}
