/*
 * A timer task that, on each run, reloads the DR namenode configuration and then queues parsing
 * work for indexing-enabled services. The two steps are caught separately, so a failure loading
 * the configuration does not stop job submission.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.index.ParserEngine;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JobsAndDetailsLoadTimer extends TimerTask {

    private static final Logger LOGGER = Logger.getLogger(JobsAndDetailsLoadTimer.class.getName());

    @Override
    public void run() {
        try {
            DFSUtil.loadDRNameNodeConfig();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while populating DR namenode IP ", ex);
        }
        try {
            submitOfflineParserJobs();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while submitting parsing jobs  ", e);
        }
    }

    private void submitOfflineParserJobs() {
        List servicesList;
        String tableName;
        try {
            servicesList = SearchGridUtil.getIndexingEnabledServices();
            for (Object serviceName : servicesList) {
                tableName = SearchGridUtil.getParserCollTblName((String) serviceName);
                // A service qualifies if it is not meta-checked, or is vector-involved, and it
                // also has a non-empty parser collection table name.
                if (((!SearchGridUtil.isMetaCheck((String) serviceName) || VectorizerUtil.isVectorInvolvedService((String) serviceName)) && (tableName != null) && (!tableName.isEmpty()))) {
                    List<String> scopeList = ServiceQueueUtil.getScopeListFromDB((String) serviceName);
                    for (int scopeIndex = 0; scopeIndex < scopeList.size(); scopeIndex++) {
                        String scopeName = scopeList.get(scopeIndex);
                        // Queues one entry per scope, using the queue info stored for that scope.
                        ParserEngine.addDocToParse(ServiceQueueUtil.getQueueInfoForScope((String) serviceName, scopeName));
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during parser scheduler task ", t);
        }
    }
}
