/*
 * Drives the offline loading stage by repeatedly fetching one pending OfflineProcessingState row,
 * taking a per-store lock and loading that row's change files inside a new transaction. The loop
 * stops when the parsing-stage record total reaches the configured limit, when no row is pending,
 * or when a lock cannot be taken. The private overload decides whether a row is skipped, marked as
 * not needing parsing, or loaded through the service's plugin-supplied OfflineChangesLoader. After
 * a load it records the count and starts parsing. IDs of skipped or failed rows go into a list
 * that every later fetch receives.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.IndexHelperPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class OfflineParser {
  private static final Logger LOGGER = Logger.getLogger(OfflineParser.class.getName());

  public static void loadChangesInDBForParsing() throws Exception {

    // This list lives only for one call; the overload adds IDs to it, and it is passed to each
    // getChangesForParsing.
    ArrayList<String> blackListedIDListed = new ArrayList<String>();
    // The row limit defaults to 100000 and the transaction timeout to 300 seconds.
    int parserCollectorRowsLimit = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.parserCollectorRowsLimit, "100000"));
    int offlineLoaderTransactionTimeout = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.offlineLoaderTransactionTimeOut, "300"));// Default 5mins

    OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");

    try {
      // The total is checked before each load, so it can overshoot: with a limit of 100000 and
      // 99000 rows in parsing, one more row is loaded even if it adds 5000.
      while (offlineChangeBean.getSumOfParsingStageRecordCount() < parserCollectorRowsLimit) {
        DataObject dataObject = offlineChangeBean.getChangesForParsing(blackListedIDListed);
        if (dataObject == null || dataObject.isEmpty()) {
          return;
        }

        Iterator rows = dataObject.getRows("OfflineProcessingState");
        // Only the first returned row is handled in each iteration.
        Row row = (Row) rows.next();
        String id = "" + row.get("ID");
        String serviceName = "" + row.get("SERVICE_NAME");
        String storeName = "" + row.get("STORE_NAME");
        String moduleID = "" + row.get("MODULE_ID");
        // These unboxing casts throw if CHANGE_TYPE or CHANGE_TIME is null.
        int changeType = (Integer) row.get("CHANGE_TYPE");
        String filePath = (String) row.get("FILE_PATH");
        String fileID = (String) row.get("FILE_ID");
        String blockID = (String) row.get("BLOCK_ID");
        long changeTime = (Long) row.get("CHANGE_TIME");

        TransactionManager transactionManager = DataAccess.getTransactionManager();
        // Any caller transaction is suspended so this load commits or rolls back on its own, and
        // it is resumed in the finally block.
        Transaction existingTxn = transactionManager.suspend();
        transactionManager.setTransactionTimeout(offlineLoaderTransactionTimeout);

        boolean locked = false;
        try {
          // The lock is per store name. If it is not obtained, the whole method returns and the
          // remaining rows wait for a later call.
          locked = Lock.insertLock("OfflineOperationLockTable", "offline_operation_lock_table", storeName, SearchGridConstants.END_CHANGE_RECEIVED);
          if (!locked) {
            LOGGER.log(Level.INFO, "Offline :: Lock not obtained for storeName {0} serviceName {1} for loading parser changes", new Object[]{storeName, serviceName});
            return;
          }
          transactionManager.begin();
          loadChangesInDBForParsing(id, serviceName, storeName, moduleID, changeType, filePath, fileID, blockID, changeTime, blackListedIDListed);
          transactionManager.commit();
        } catch (Exception e) {
          OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, changeType, 5, 2, fileID);
          LOGGER.log(Level.WARNING, "Exception while loading offline changes ", e);
          transactionManager.rollback();
        } finally {
          // The lock is removed only if this call took it, so a failed insertLock never releases
          // another holder's lock.
          if (locked) {
            Lock.removeLock("OfflineOperationLockTable", "offline_operation_lock_table", storeName);
          }
          if (existingTxn != null) {
            transactionManager.resume(existingTxn);
          }
        }
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while process offline changes ", e);
    }
  }

  private static long loadChangesInDBForParsing(String id, String serviceName, String storeName, String moduleID, int changeType, String filePath,
                                                String fileID, String blockID, long changeTime, ArrayList<String> blackListedIDListed) throws Exception {
    OfflineChangeBean offlineChangeBean = null;
    long recordCount = 0;
    try {
      ArrayList<String> switchEnabledServicesList = ServiceQueueUtil.getGroupSwitchedServiceList();
      offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
      String queueInfo = ServiceQueueUtil.getQueueInfoForStoreName(serviceName, storeName);
      IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
      // Enum parsing is needed only for the hard-coded service name when the change-processor
      // plugin enables enum vector data collection, and it overrides the skip below.
      boolean isEnumParsingNeeded = serviceName.equals("workgraph") && indexChangeProcessorPlugin.isENUMVectorDataCollectionEnabled(serviceName, storeName);


      // A blacklisted queue, a meta-only store or a group-switched service skips loading. The
      // hard-coded service is marked PARSING_NOT_INVOLVED, while others are added to the exclusion
      // list for this run.
      if (SearchGridUtil.isServiceBlackListed(queueInfo) || SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName) || switchEnabledServicesList.contains(serviceName)) {
        if (!isEnumParsingNeeded) {
          if (serviceName.equals("workgraph")) {
            offlineChangeBean.updateOfflineProcessingStage(serviceName, storeName, moduleID, 0L, filePath, changeType, SearchGridConstants.PARSING_NOT_INVOLVED);
          } else {
            blackListedIDListed.add(id);
          }
          return recordCount;
        }
      }
      LOGGER.log(Level.INFO, "Offline :: Loading changes offline parsing for {0} storename {1} moduleID {2} fileID {3}", new Object[]{serviceName, storeName,
              moduleID, fileID});
      // The loader comes from the service's IndexHelperPlugin, so a service can supply its own
      // subclass.
      OfflineChangesLoader offlineChangesLoader = getOfflineChangeLoader(serviceName);


      recordCount = offlineChangesLoader.readChangesAndLoadInDB(serviceName, storeName, moduleID, blockID, fileID, changeType, filePath, changeTime);
      // The status records the count even when it is 0; parsing is started only for a positive
      // count.
      offlineChangeBean.updateParsingStageStatus(id, recordCount);
      if (recordCount > 0) {
        ParserEngine.addDocToParse(queueInfo);
        LOGGER.log(Level.INFO, "Offline :: User {0} and service {1} for the module {2} - fileID {3} offline reindex parsing stage start",
                new Object[]{storeName, serviceName, moduleID, fileID});
        OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, changeType, 6, 2, fileID);
      }
    } catch (Exception e) {
      // On failure the row is excluded and its status set to -1; nothing is rethrown, so the
      // caller still commits.
      blackListedIDListed.add(id);
      if (offlineChangeBean != null) {
        offlineChangeBean.updateParsingStageStatus(id, -1L);
      }
      LOGGER.log(Level.SEVERE, "Exception while process offline changes for " + serviceName + ", storename " + storeName, e);
    }
    return recordCount;
  }

  private static OfflineChangesLoader getOfflineChangeLoader(String serviceName) throws Exception {
    IndexHelperPlugin indexHelperPlugin = PluginProvider.getIndexHelperPlugin(serviceName);
    return indexHelperPlugin.getOfflineChangesLoader();
  }
}
