/*
 * Compares document counts read with client types 2 and 3 under the caller's query, then records
 * both counts in the migration table. Returns 1 when the counts are equal, 7 when they differ, and
 * 2 if counting or recording throws.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.DFSMgmtBean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DRValidation extends Migration implements MigrationInterface {
    private static final Logger LOGGER = Logger.getLogger(DRValidation.class.getName());

    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        return validate(serviceName, storeName, migrationDetails.extraQuery, migrationTableName);
    }

    private int validate(String serviceName, String storeName, String query, String migrationTableName) throws Exception {

        // This check sits outside the try, so a null query throws to the caller instead of
        // returning 2; an empty string passes.
        if (query == null) {
            throw new Exception("query should not be empty");
        }

        //Verify count
        int mainCount = 0;
        int drCount = 0;
        try {
            mainCount = ValidateDocsCount.getTotalNoOfResultsUptoTimeFromIndex(serviceName, storeName, 2, query);
            drCount = ValidateDocsCount.getTotalNoOfResultsUptoTimeFromIndex(serviceName, storeName, 3, query);
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
            // The counts are recorded before the comparison, so a mismatch is still stored; an
            // exception while counting skips the recording.
            beanForSearchDB.updateMigrationCountInfo(migrationTableName,storeName,4,serviceName,mainCount,drCount);
            if (mainCount != drCount) {
                return 7;
            } else {
                return 1;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while validating records :: ", ex);
            return 2;
        }
    }
}
