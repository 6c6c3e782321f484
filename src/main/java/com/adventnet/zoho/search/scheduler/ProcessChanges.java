/*
 * A scheduled job that runs three separate steps in order. It triggers processChanges on the
 * searchdb SGMgmtBean, then pushes queued documents into the main index for every scope of every
 * indexing-enabled service, then checks and updates the Redis lock status. Each step has its own
 * catch, so a failure in one still lets the later steps run.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessChanges extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(ProcessChanges.class.getName());

    @Override
    public void execute(long jobID) throws Exception {
        LOGGER.log(Level.FINE, "Executing process changes from services task  :jobID :" + jobID);
        try {
            // The bean is looked up again on every run, with the name "searchdb".
            SGMgmtBean mgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            mgmtBean.processChanges();
        } catch (Throwable t) {
            // Catching Throwable means even an Error here does not stop the indexing step below.
            LOGGER.log(Level.SEVERE, " Exception during process changes from services task ", t);
        }

        try {
            List servicesList = SearchGridUtil.getIndexingEnabledServices();
            for (int i = 0; i < servicesList.size(); i++) {
                String serviceName = (String) servicesList.get(i);
                List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
                for (int scopeIndex = 0; scopeIndex < scopeList.size(); scopeIndex++) {
                    String scopeName = scopeList.get(scopeIndex);
                    // Only the main index is filled here, whereas OverloadIndexTimerTask also
                    // fills the DR index.
                    IndexEngineProcessUtil.addDocToMainIndex(ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName));
                }
            }
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during scheduler task ", t);
        }

        try {
            SearchGridUtil.checkAndUpdateRedisLockStatus();
        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception during scheduler task ", e);
        }
    }
}
