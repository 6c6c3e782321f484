/*
 * A scheduled job that finds the accounts with the most pending crawl changes and records them for
 * offload. It looks only at indexing-enabled services whose crawl changes are not disabled, that
 * use the new change collection format and that have offload enabled. For each such service it
 * asks every scope's AdminMgmtBean for its top accounts and turns each result into a map with
 * STORE_NAME, CHANGE_COUNT and CRAWL_OFFLOAD_FOUND status. All services' lists are collected into
 * one map and written with a single addOverloadAccountInfo call after the loop. Any exception that
 * escapes the loop skips that write for every service.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OverloadCrawlingAccountScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(OverloadCrawlingAccountScheduler.class.getName());

    @Override
    public void execute(long jobID) throws Exception {
        LOGGER.log(Level.FINE, "Executing process changes from services task  :jobID :{0}", jobID);
        try {
            List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
            // Maps each service name to its account list; services that yield no accounts get no
            // key.
            HashMap<String, List<HashMap>> serviceVsOverloadList = new HashMap<>();

            for (String serviceName : servicesList) {
                String serviceProcessChanges = serviceName + "-crawl-changes";
                String serviceConfValues = SearchGridUtil.getConfValue(serviceProcessChanges, "true");
                // Stays empty unless offload is enabled, so services that are not enabled add
                // nothing.
                List<HashMap> crawlOverloadStoreNameList = new ArrayList<>();
                Boolean isNewChgCollectionFormat = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat));
                if (!serviceConfValues.equals("false") && isNewChgCollectionFormat) {
                    String isOffloadEnabledForService = SearchGridUtil.getConfValue("is-offload-enabled-for-" + serviceName, "false");
                    if (isOffloadEnabledForService.equals("true")) {
                        crawlOverloadStoreNameList = collectTopLoadedAccounts(serviceName);
                        if (crawlOverloadStoreNameList != null && !crawlOverloadStoreNameList.isEmpty()) {
                            serviceVsOverloadList.put(serviceName, crawlOverloadStoreNameList);
                        }
                    }
                } else {
                    LOGGER.log(Level.FINE, "Offload :: serviceProcessChanges value is {0}.  Processing changes stopped. or the service is not newimplservice", serviceProcessChanges);
                }
            }
            // Runs once per job with the whole map, even when no service qualified.
            OffloadAccountsInfo.addOverloadAccountInfo(1, serviceVsOverloadList);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while collecting loaded accounts in crawling :: {0}", new Object[]{e.toString()});
        }
    }

    private List<HashMap> collectTopLoadedAccounts(String serviceName) throws Exception {
        // The limits are read outside the try below, so a non-numeric config value throws out to
        // execute and skips the batch write.
        int accountsLimit = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.crawlOverloadAccountsLimit, "" + SearchGridConstants.crawlOverloadAccountsLimit));
        int changesLimit = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.crawlOverloadChangesLimit, "" + SearchGridConstants.crawlOverloadChangesLimit));
        List<HashMap> overloadStoreNamesList = new ArrayList<>();
        try {
            ArrayList<JSONObject> topLoadedAccounts = getTopLoadedAccounts(serviceName, accountsLimit, changesLimit);
            // Entries added before a failure in this loop are still returned, because the catch
            // below only logs.
            if (topLoadedAccounts.size() > 0) {
                for (int j = 0; j < topLoadedAccounts.size(); j++) {
                    HashMap infoMap = new HashMap();
                    String storeName = topLoadedAccounts.get(j).getString("storeName");
                    String changeCount = topLoadedAccounts.get(j).getString("count");
                    LOGGER.log(Level.INFO, "Offload :: Crawling Top Loaded Accounts storeName {0} service {1} changeCount {2} in Main grid", new Object[]{storeName, serviceName, changeCount});

                    infoMap.put("STORE_NAME", storeName);
                    // The count is kept as the string that the JSON result returned.
                    infoMap.put("CHANGE_COUNT", changeCount);
                    infoMap.put("STATUS", OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.CRAWL_OFFLOAD_FOUND);
                    overloadStoreNamesList.add(infoMap);
                }
            }
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during getTopLoadedAccounts task in Main grid", t);
        }
        return overloadStoreNamesList;
    }

    /**
     * Results from all scopes are joined together, and the limits go to each scope's call
     * separately; for example 3 scopes with an accounts limit of 10 can each return up to their
     * own cap, so the joined list is not capped here.
     */
    private ArrayList getTopLoadedAccounts(String serviceName, int accountsLimit, int changesLimit) {
        try {
            ArrayList<JSONObject> accountsCollected = new ArrayList<>();
            List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
            for (int i = 0; i < scopeList.size(); i++) {
                String scopeName = scopeList.get(i);
                // Each scope has its own AdminMgmtBean, looked up by the scope name.
                AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
                String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
                accountsCollected.addAll(adminMgmtBean.getAccountDetailsFromChangeCollector(serviceName, storeNameKey, changesLimit, accountsLimit));
            }
           return accountsCollected;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offload :: Exception while getting top loaded Accounts :: ", ex);
        }
        // A failure in any scope throws away the results already gathered from earlier scopes, so
        // the service contributes nothing this run.
        return new ArrayList();
    }
}
