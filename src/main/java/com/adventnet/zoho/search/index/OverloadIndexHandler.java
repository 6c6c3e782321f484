package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processes the index overload accounts in the Main or DR grid.
 */
public class OverloadIndexHandler {

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(OverloadIndexHandler.class.getName());

    /**
     * Processes the documents of each index overload account for the given state, skipping stores already locked by
     * the old queue processing, and removes the processed overload entry.
     *
     * @param serviceType  service name
     * @param processState 2 for Main, 3 for DR
     * @return always true
     * @throws java.lang.Exception
     */
    public static boolean processOverloadAccount(String serviceType, int processState) throws Exception {

        boolean changedDocExists = true;
        // Each map is read for its STORE_NAME and ID entries.
        List<HashMap> overloadStoreNameMap = OffloadAccountsInfo.getOverloadAccountInfo(processState, serviceType, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OVERLOAD);

        if (overloadStoreNameMap != null && !overloadStoreNameMap.isEmpty()) {

            for (HashMap storeNameMap : overloadStoreNameMap) {

                // String concatenation turns a missing STORE_NAME into the text "null" instead of
                // throwing.
                String storeName = "" + storeNameMap.get("STORE_NAME");
                // This unboxing cast throws if ID is missing or is not a Long, and that ends
                // processing of the remaining accounts.
                long offloadRowID = (Long) storeNameMap.get("ID");

                ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
                // The old-queue list is fetched again for every account, so a store locked while
                // this loop runs is still seen.
                ArrayList oldQueueStoreNames = servicesQueueInfoBean.getOldQueueAccounts(serviceType, processState, null);
                if (oldQueueStoreNames.contains(storeName)) {

                    LOGGER.log(Level.INFO, "Offload :: StoreName {0} is already locked by old queue processing scheduler ", new Object[]{storeName});
                    // A skipped entry is not deleted, so a later call picks it up again.
                    continue;
                }

                // A state other than 2 or 3 processes nothing, yet the overload entry below is
                // still deleted.
                switch (processState) {
                    case 2:
                        IndexEngineProcessUtil.processForAccountInMain(serviceType, storeName);
                        break;
                    case 3:
                        IndexEngineProcessUtil.processForAccountInDR(serviceType, storeName);
                        break;
                }

                // The entry is removed only after processing returns. If processing throws, the
                // entry remains and the loop ends.
                OffloadAccountsInfo.deleteOverloadAccountInfo(storeName, serviceType, offloadRowID);
            }
        }

        return changedDocExists;
    }

}
