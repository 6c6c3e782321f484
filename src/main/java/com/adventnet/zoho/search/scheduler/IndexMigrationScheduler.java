/*
 * Scheduled job that tops up the number of accounts in delta index migration to a configured cap,
 * then removes accounts whose delta reindex has completed. The two steps have separate catches, so
 * the cleanup still runs when the top-up fails.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.IndexMigrationUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IndexMigrationScheduler extends  AbstractRunnableJob{
    private static final Logger LOGGER = Logger.getLogger(IndexMigrationScheduler.class.getName());

    public void execute(long jobID){
        try{
            addIndexCopyAndReindexChange();
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while doing migration of delta index ",ex);
        }
        try{
            IndexMigrationUtil.deleteReindexCompletedAccount();
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while deleting delta reindex completed account - ",ex);
        }

    }
    public void addIndexCopyAndReindexChange() throws Exception{
        // The cap comes from "delta-reindex-migration-accounts-limit", default 50; a non-numeric
        // value throws and is logged by execute. For example, a cap of 50 with 42 started gives
        // diff 8, which is passed on. With 50 or more already started, diff is 0 or less and
        // nothing is added.
        int accountsLimit = Integer.parseInt(SearchGridUtil.getConfValue("delta-reindex-migration-accounts-limit","50"));
        int diff = accountsLimit - IndexMigrationUtil.getIndexMigrationStartedAccountsCount();
        if(diff > 0 ){
            //means current migration started accounts less than set limit
            IndexMigrationUtil.addIndexCopyAndReindexChange(diff);
        }
    }
}
