/*
 * A timer task that runs four stages in order on each tick. It loads the indexing-enabled
 * services, runs overload processing for each service's scopes, and passes accounts marked
 * INDEX_OFFLOAD_FOUND to IndexOffloadHandler. On an indexing server it then pushes queued
 * documents into the main and DR indexes for every scope. Each stage has its own try, so a failure
 * in one stage still lets the next stage run. If the service lookup fails, the two middle stages
 * get an empty list, while the indexing stage fetches its own list again.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.OverloadIndexHandler;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.offload.IndexOffloadHandler;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OverloadIndexTimerTask extends TimerTask {

    private static final Logger LOGGER = Logger.getLogger(ProcessOverloadedIndexChanges.class.getName());
    private int threshold = 10000;

    @Override
    public void run() {
        // Starting with an empty list means a failed lookup leaves the next stages nothing to loop
        // over, instead of a null.
        List servicesList = new ArrayList();
        try {
            servicesList = SearchGridUtil.getIndexingEnabledServices();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception::: OverloadProcessingTimerTask ", ex);
        }
        try {
            spawnOverloadJobs(servicesList);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception::: spawnOverloadJobs ", ex);
        }
        try {
            spawnOffloadJobs(servicesList);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception::: spawnOffloadJobs ", ex);
        }
        try {
            if (SearchGridUtil.isIndexingServer()) {
                spawnIndexingJobs();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception::: spawnIndexingJobs ", ex);
        }
    }

    private void spawnIndexingJobs() {
        List servicesList = new ArrayList();
        try {
            servicesList = SearchGridUtil.getIndexingEnabledServices();
            for (Object serviceName : servicesList) {
                List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName.toString());
                for (int scopeIndex = 0; scopeIndex < scopeList.size(); scopeIndex++) {
                    String scopeName = scopeList.get(scopeIndex);
                    // Queue info is fetched separately for the main index and for the DR index of
                    // the same scope.
                    IndexEngineProcessUtil.addDocToAllMainIndex(ServiceQueueUtil.getQueueInfoForScope(serviceName.toString(), scopeName));
                    IndexEngineProcessUtil.addDocToAllDRIndex(ServiceQueueUtil.getQueueInfoForScope(serviceName.toString(), scopeName));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception::: spawnIndexingJobs ", ex);
        }
    }

    private void spawnOverloadJobs(List servicesList) throws Exception {
        // The thread name is never restored, so the offload and indexing stages and later ticks on
        // the same timer thread also run under it.
        Thread.currentThread().setName("indexOverloadThread");
        try {
            for (int i = 0; i < servicesList.size(); i++) {
                String serviceName = (String) servicesList.get(i);
                List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
                for (int scopeIndex = 0; scopeIndex < scopeList.size(); scopeIndex++) {
                    OverloadIndexHandler.processOverloadAccount(serviceName, 2);
                }
            }
        } catch (Exception ex) {
            // Rethrowing sends the failure to run's catch, which stops overload processing for the
            // services still left in the list.
            throw ex;
        }
    }

    public void spawnOffloadJobs(List servicesList) {
        try {
            for (int i = 0; i < servicesList.size(); i++) {
                String serviceName = (String) servicesList.get(i);
                // Catching per service keeps one failed offload from skipping the services after
                // it.
                try {
                    List<HashMap> indexOverloadStoreNameList = getIndexOverloadInfo(serviceName);
                    // Accounts are handed to IndexOffloadHandler only when at least one record was
                    // found.
                    if (!indexOverloadStoreNameList.isEmpty()) {
                        IndexOffloadHandler.processOverloadedAccount(serviceName, indexOverloadStoreNameList);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Offload :: Exception while processing account in Index stage -> ", ex);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while processing Automatic Offline Processor  :: {0}", new Object[]{ex});
        }
    }

    private List<HashMap> getIndexOverloadInfo(String serviceName) throws Exception {
    // Merges the INDEX_OFFLOAD_FOUND records fetched with first argument 2 and with first argument
    // 3 into one list.
    List<HashMap> indexOverloadStoreNameList = OffloadAccountsInfo.getOverloadAccountInfo(2, serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OFFLOAD_FOUND);
    indexOverloadStoreNameList.addAll(OffloadAccountsInfo.getOverloadAccountInfo(3, serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OFFLOAD_FOUND));
    return indexOverloadStoreNameList;
}

}
