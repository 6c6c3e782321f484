/*
 * Hands overloaded crawl accounts to the crawl offload flow on a timer, one indexing-enabled
 * service at a time. A service is handled only when its "-crawl-changes" config is not "false" and
 * it uses the new change collection format. The account list comes from the offload accounts table
 * when offload is enabled for the service, and otherwise from a comma-separated config value. Each
 * account is passed to a CrawlOffloadHandler, and its table row is deleted only after a successful
 * write. Failures are caught per store and per service, so the remaining work still runs.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.offload.CrawlOffloadHandler;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OverloadCrawlTimerTask extends TimerTask {

    private static final Logger LOGGER = Logger.getLogger(OverloadCrawlTimerTask.class.getName());

    @Override
    public void run() {
        LOGGER.log(Level.INFO, "Starting timerTask");
        try {
            List servicesList = SearchGridUtil.getIndexingEnabledServices();
            for (int i = 0; i < servicesList.size(); i++) {
                String serviceName = (String) servicesList.get(i);
                String serviceProcessChanges = serviceName + "-crawl-changes";
                // The default is "true", so a missing config keeps processing on; only the exact
                // string "false" turns it off.
                String serviceConfValues = SearchGridUtil.getConfValue(serviceProcessChanges, "true");
                try {
                    // Boolean.parseBoolean gives false for null or for any text other than "true"
                    // in any case, so a missing index helper setting skips the service.
                    Boolean isNewChgCollectionFormat = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat));
    
                    if (!serviceConfValues.equals("false") && isNewChgCollectionFormat) {
                        List<HashMap> crawlOverloadStoreNameList = getCrawlOverloadInfo(serviceName);
                        pushToOffloadForService(serviceName, crawlOverloadStoreNameList);
                    } else {
                        LOGGER.log(Level.FINE, "Offload :: serviceProcessChanges value is {0}.  Processing changes stopped. or the service is not newimplservice", serviceProcessChanges);
                    }
                } catch (Exception ex) {
                    // Catching here, inside the loop, lets the next service run after this one
                    // fails.
                    LOGGER.log(Level.SEVERE, "Exception while processing crawl offload for a service  :: {0}", new Object[]{ex});
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while processing Automatic Offline Processor  :: {0}", new Object[]{ex});
        }
        LOGGER.log(Level.INFO, "End timerTask");
    }

    private void pushToOffloadForService(String serviceName, List<HashMap> crawlOverloadStoreNameList) throws Exception {
        if (crawlOverloadStoreNameList.size() > 0) {
            for (HashMap accountInfoMap : crawlOverloadStoreNameList) {
                String storeName = (String) accountInfoMap.get("STORE_NAME");
                // The unboxing sits outside the per-store try, so a map without an ID throws to
                // the caller's per-service catch and ends this service's list.
                long offloadRowID = (Long) accountInfoMap.get("ID");
                // Blank names are skipped; for example an empty config value splits into one empty
                // string, which makes a single entry that is dropped here.
                if (storeName != null && !storeName.trim().equalsIgnoreCase("")) {
                    LOGGER.log(Level.INFO, "Offload :: Going to process {0} for the storeName {1} in Automatic offline flow", new Object[]{serviceName, storeName});
                    try {
                        CrawlOffloadHandler crawlOffloadHandler = new CrawlOffloadHandler(serviceName, storeName, ServiceQueueUtil.getScope(serviceName, storeName));
                        // A false result is logged as the lock not being obtained, and the row
                        // stays in place for a later run.
                        boolean dataObjectAndWriteInDFS = crawlOffloadHandler.getDataObjectAndWriteInDFS();
                        // Entries built from config carry ID -1, so they never reach the delete
                        // and only table-backed rows are removed.
                        if (dataObjectAndWriteInDFS == true && offloadRowID != -1) {
                            //If processing is success, then delete row
                            OffloadAccountsInfo.deleteOverloadAccountInfo(storeName, serviceName, offloadRowID);
                        } else {
                            LOGGER.log(Level.INFO, "Lock is not obtained for offloading {0} storename {1}", new Object[]{serviceName, storeName});
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Exception while pushing changes to Offline flow :: {0} for the storeName {1}", new Object[]{ex, storeName});
                    }
                }
            }
        }
    }

    private List<HashMap> getCrawlOverloadInfo(String serviceName) throws Exception {

        List<HashMap> crawlOverloadStoreNameList = new LinkedList<>();
        // Offload defaults to off, which sends the service down the config-list path below.
        String isOffloadEnabledForService = SearchGridUtil.getConfValue("is-offload-enabled-for-" + serviceName, "false");
        if (isOffloadEnabledForService.equals("true")) {
            // Reads the rows already stored with CRAWL_OFFLOAD_FOUND status, such as those that
            // OverloadCrawlingAccountScheduler records.
            crawlOverloadStoreNameList = OffloadAccountsInfo.getOverloadAccountInfo(1, serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.CRAWL_OFFLOAD_FOUND);
        }
        else {
            String crawlOverloadStoreName = "crawl-overload-storename-list-for-" + serviceName;
            // A value "a,b" gives two maps, one for store "a" and one for store "b"; entries are
            // not trimmed, so " b" keeps its space.
            String[] storeNameArr = SearchGridUtil.getConfValue(crawlOverloadStoreName, "").split(",");
            for (int i = 0; i < storeNameArr.length; i++) {
                HashMap accountMap = new HashMap();
                accountMap.put("STORE_NAME", storeNameArr[i]);
                // The maximum change count and the ID -1 mark a config entry that has no table row
                // behind it.
                accountMap.put("CHANGE_COUNT", Integer.MAX_VALUE);
                accountMap.put("ID", -1L);
                crawlOverloadStoreNameList.add(accountMap);
            }
        }
        return crawlOverloadStoreNameList;
    }
}
