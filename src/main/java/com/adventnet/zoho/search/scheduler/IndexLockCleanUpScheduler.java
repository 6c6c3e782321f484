/*
 * Runs a series of lock and bookkeeping table cleanups as one scheduled job. The services, parser
 * and migration locks go first, then the OCR, migration, parser, connector and reindex lock
 * tables. Each call sits in its own try block that catches Throwable, so an exception or Error in
 * one step is logged at SEVERE and every later step still runs. No state is shared between the
 * steps; each is a static call.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.CleanUpLockUtil;
import com.adventnet.zoho.search.index.ServiceLock;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.ParserUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IndexLockCleanUpScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(IndexLockCleanUpScheduler.class.getName());

    /**
     * Although declared to throw Exception, every cleanup call is caught here. The jobID is used
     * only in the FINE log line.
     */
    public void execute(long jobID) throws Exception {
        LOGGER.log(Level.FINE, "Executing index lock clean up scheduler task: jobID :" + jobID);

        try {
            // The service lock cleanups run before the table cleanups. Both go through ServiceLock
            // statics, while the later steps use CleanUpLockUtil and ParserUtil.
            ServiceLock.cleanUpOrphanServiceLocks();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during  servicelock clean up scheduler task ", t);
        }

        try {
            ServiceLock.cleanUpOrphanParserServiceLocks();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during parser operation lock clean up scheduler task ", t);
        }

        try {
            ServiceLock.cleanIndexOverloadMigrateLock();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during parser operation lock clean up scheduler task ", t);
        }

        try {
            CleanUpLockUtil.cleanUpOCRLockTable();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during cleaning up ocr lock table", t);
        }
        try {
            CleanUpLockUtil.cleanUpInverseIndexMigrationLockTable();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during inverse index accounts", t);
        }

        try {
            CleanUpLockUtil.clearFileSkippedList();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during cleaning up file id lock table", t);
        }

        // The parser thread count table is cleared before the parser operation lock table. Each
        // step's failure stays local to its own catch.
        try {
            ParserUtil.cleanUpParserThreadCountTable();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during cleaning up parser thread count table", t);
        }
        try {
            CleanUpLockUtil.cleanUpParserOperationLockTable();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during cleaning up parser thread count table", t);
        }

        try {
            CleanUpLockUtil.cleanUpLockForConnector();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during lock clean up scheduler task ", t);
        }

        try {
            CleanUpLockUtil.cleanUpInactiveReindexLockTable();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during clean up Inactive Reindex lock table ", t);
        }

    }
}
