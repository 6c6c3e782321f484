/*
 * Moves each account listed in OldQueueLockTable through a staged drain of its old queue, one
 * stage per run at most. handleOldQueueChanges reads every lock row and passes its PROCESS_STATE
 * to handleQueueChanges. State 1 waits for the old scope's change table to empty, queuing a crawl
 * meanwhile, then collects offline reindex accounts and moves to 2. State 2 processes main-index
 * changes until none remain, then moves to 3 when DR is enabled or deletes the row otherwise.
 * State 3 does the same for the DR index, and state 6 deletes the row once offline parsing is done
 * in both scopes. The row's state in the database is the only thing carried between runs.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.index.CrawlAndIndexEngine;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueProcessingScheduler extends AbstractRunnableJob
{
    private static final Logger LOGGER = Logger.getLogger(QueueProcessingScheduler.class.getName());
       
    @Override
    public void execute(long jobID) throws Exception
    {
        try
        {
            // Row-level failures are caught inside, so this catch sees only failures in the bean
            // lookup or in reading the lock rows.
            handleOldQueueChanges();
        }
        catch (Exception t)
        {
            LOGGER.log(Level.SEVERE,"MultiQueue :: DeltaChanges - Exception during MultiQueueDeltaChangesTimerTask process invocation", t);
        }
    }

    /**
     * This method is used to handle oldQueue changes in ServicesQueueInfo table for services account in oldQueue.
     * 
     * @throws Exception
     */
    public void handleOldQueueChanges() throws Exception
    {
        // The lock table is read through the "searchdb" bean. State 1 also looks up a second bean
        // bound to the account's old scope name.
        ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
        DataObject dataObject = servicesQueueInfoBean.getOldQueueAccounts();
        Iterator rowIter = dataObject.getRows("OldQueueLockTable");
        while(rowIter.hasNext())
        {
            // Each row has its own try, so a bad row is logged and the loop continues with the
            // next one.
            try
            {
                Row rowObj = (Row) rowIter.next();
                long lockTableId = (long)rowObj.get("ID");
                String storeName = (String) rowObj.get("STORE_NAME");
                String serviceName = (String) rowObj.get("SERVICE_NAME");
                String scopeName = (String) rowObj.get("SCOPE_NAME");
                int processState = (int) rowObj.get("PROCESS_STATE");
                // The row itself is passed along because state 6 reads CHANGE_ID from it.
                handleQueueChanges(processState, serviceName, scopeName, storeName,rowObj, lockTableId);
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.SEVERE, "MultiQueue :: Exception in processing special account in crawl stage ", ex);
            }
        }
    }

    /**
     * This method is used to process changes in oldQueue based of its current process stage.
     * 
     * @param processState
     * @param serviceName
     * @param scopeName
     * @param indexLockName
     * @param rowObj
     * @throws Exception
     */
    private void handleQueueChanges(int processState, String serviceName, String scopeName, String indexLockName,Row rowObj,long lockTableId) throws Exception
    {
        // The queue info for the old scope is both the crawl target in state 1 and part of every
        // log line.
        String queueInfo = ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName);
        LOGGER.log(Level.INFO, "MultiQueue :: Going to process oldQueue for serviceName {0}, scopeName {1}, indexLockName {2}, processState {3}, queueName {4}", new Object[] { serviceName, scopeName, indexLockName, processState, queueInfo });
        ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
        if(processState == 1)
        {
            // Matches rows in the service's change collection table whose configured store-name
            // column equals the index lock name.
            Criteria criteria = new Criteria(new Column(SearchGridUtil.getChgCollTblName(serviceName),IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey)),indexLockName,0,false);
            // Looked up by the old scope name, so the change check runs against the old queue's
            // data rather than "searchdb".
            ServicesQueueInfoBean oldQueueBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", scopeName);
            boolean isQueueHasChanges = oldQueueBean.isQueueHasChanges(SearchGridUtil.getChgCollTblName(serviceName), criteria);
            if(!isQueueHasChanges)
            {
                LOGGER.log(Level.INFO, "MultiQueue :: Queue has no changes to process for serviceName {0}, scopeName {1}, indexLockName {2}, processState {3}", new Object[]{serviceName,scopeName,indexLockName,processState});
                // Offline accounts are collected before the state advances. If collecting throws,
                // the update is skipped and the row stays at 1, to be retried on the next run.
                collectOldQueueOfflineAccounts(serviceName, indexLockName, scopeName);
                servicesQueueInfoBean.updateOldQueueLockTable(lockTableId, 2);
            }
            else
            {
                LOGGER.log(Level.INFO, "Queue has changes to process for serviceName {0}, scopeName {1}, indexLockName {2}, processState {3}", new Object[]{serviceName,scopeName,indexLockName,processState});
                // While the old queue still holds changes, a crawl is queued and the row stays at
                // state 1, to be checked again next run.
                CrawlAndIndexEngine.addDocToCrawl(queueInfo);
            }
        }
        else if(processState == 2)
        {
            // processMainQueue processes first and then checks, so true means changes are still
            // pending after this run's processing.
            boolean isQueueHasChanges = processMainQueue(serviceName, indexLockName, scopeName);
            if(!isQueueHasChanges)
            {
                LOGGER.log(Level.INFO, "MultiQueue :: Queue has no changes to process for serviceName {0}, scopeName {1}, indexLockName {2}, processState {3}", new Object[]{serviceName,scopeName,indexLockName,processState});
                // Without DR there is no DR stage to run, so the row is deleted directly instead
                // of moving to state 3.
                if(SearchGridUtil.isDREnabled)
                {
                    servicesQueueInfoBean.updateOldQueueLockTable(lockTableId, 3);
                }
                else
                {
                    servicesQueueInfoBean.removeOldQueueLockTable(lockTableId);
                }
            }
            else
            {
                // Main processing runs a second time in this run; the row stays at state 2 until a
                // later check finds nothing left.
                IndexEngineProcessUtil.processForAccountInMain(serviceName, scopeName, indexLockName);   
            }
        }
        else if(processState == 3)
        {
            // Mirrors state 2 for the DR index. An empty DR queue ends the account's drain by
            // deleting the row.
            boolean isQueueHasChanges = processDRQueue(serviceName, indexLockName, scopeName);
            if(!isQueueHasChanges)
            {
                LOGGER.log(Level.INFO, "MultiQueue :: Queue has no changes to process for serviceName {0}, scopeName {1}, indexLockName {2}, processState {3}", new Object[]{serviceName,scopeName,indexLockName,processState});
                servicesQueueInfoBean.removeOldQueueLockTable(lockTableId);
            }
            else
            {
                IndexEngineProcessUtil.processForAccountInDR(serviceName, scopeName, indexLockName);
            }
        }
        else if(processState  == 6)
        {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean","searchdb");
            long changeID = (long)rowObj.get("CHANGE_ID");
            // Rows whose CHANGE_ID is -1 are left at state 6 unchanged.
            if(changeID != -1)
            {
                // The current scope is derived from the base store name. Parsing must be reported
                // complete in both the old scope and the current scope before the completion
                // handler runs.
                String currScopeName =  ServiceQueueUtil.getScope(serviceName,ShardWiseIndexingUtil.getStoreName(indexLockName));
                if(offlineChangeBean.isOfflineParsingCompleted(serviceName, scopeName, changeID) && offlineChangeBean.isOfflineParsingCompleted(serviceName, currScopeName, changeID))
                {
                    boolean isSucess = offlineChangeBean.handleOldQueueParsingCompletedAccnt(changeID, serviceName, indexLockName, scopeName);
                    // The row is deleted only when the handler reports success; otherwise it stays
                    // at state 6 and is retried next run.
                    if(isSucess)
                    {
                        servicesQueueInfoBean.removeOldQueueLockTable(lockTableId);
                    }
                }
            }
        }
        // Logged for every state, whether or not the row moved to a new stage.
        LOGGER.log(Level.INFO, "MultiQueue :: Account {0} for the serviceName {1} has completed  stage {2} queueInfo {3} lockTableId {4}", new Object[]{indexLockName,serviceName,processState,queueInfo,lockTableId});
    }

    /**
     * This method is used to move accounts details (storeName,change id,scopeName) to OldQueueOfflineAccounts once its moved to oldQueue and has
     * completed crawling.
     * 
     * @param serviceName
     * @param storename
     * @param pscopename
     * @throws Exception
     */
    private void collectOldQueueOfflineAccounts(String serviceName, String storename,String pscopename) throws Exception
    {
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean","searchdb");
        ServicesQueueInfoBean serviceQueueInfoBean = (ServicesQueueInfoBean)BeanUtil.lookup("ServicesQueueInfoBean","searchdb");
        // If the service and store have no offline processing rows, nothing is passed to the bean,
        // but the collection is still logged.
        DataObject dataObject = offlineChangeBean.getOfflineAccounts(serviceName, storename);
        if(!dataObject.isEmpty())
        {
            Iterator rows = dataObject.getRows("OfflineProcessingState");
            ArrayList<HashMap> offlineAccnts = new ArrayList<HashMap>();
            while(rows.hasNext())
            {
                Row row = (Row)rows.next();
                HashMap<String,Object> columnVsValue = new HashMap<String,Object>();
                // MODULE_ID is turned into a string by concatenation, so a null module becomes the
                // text "null" before the lock name is built.
                String moduleID = row.get("MODULE_ID")+"";
                // Each entry's STORE_NAME is the index lock name derived from the module, while
                // SCOPE_NAME is always the old scope passed in.
                String indexLockName = ShardWiseIndexingUtil.getIndexLockName(serviceName, storename, moduleID);
                columnVsValue.put("STORE_NAME",indexLockName);
                columnVsValue.put("CHANGE_ID",row.get("CHANGE_ID"));
                columnVsValue.put("SCOPE_NAME",pscopename);
                offlineAccnts.add(columnVsValue);
            }
            serviceQueueInfoBean.collectOldQueueOfflineAccounts(serviceName, offlineAccnts);
        }
        LOGGER.log(Level.INFO,"MultiQueue :: Collected reindex changes for the serviceName {0} from old Queue storeName {1} ",new Object[]{serviceName,storename});
    }

    /**
     * This method is used to process change sin mainQueue and returns true if mainQueue has changes to process otherwise false.
     * 
     * @param serviceName
     * @param storeName
     * @param scopeName
     * @return boolean
     * @throws Exception
     */
    private boolean processMainQueue(String serviceName, String storeName, String scopeName) throws Exception 
    {
        // Processing runs before the check, so the result reflects what remains after this pass.
        IndexEngineProcessUtil.processForAccountInMain(serviceName, scopeName, storeName);
        IndexBean indexBean;
        // A case-insensitive match with the base store name means a non-sharded account, which is
        // served by IndexBean. Any other lock name uses ShardIndexBean. Both beans are looked up
        // in the old scope.
        if(storeName.equalsIgnoreCase(ShardWiseIndexingUtil.getStoreName(storeName)))
        {
            indexBean = (IndexBean) BeanUtil.lookup("IndexBean", scopeName);
        }
        else
        {
            indexBean = (IndexBean) BeanUtil.lookup("ShardIndexBean", scopeName);
        }
        // Reports whether index operation changes for this lock name still exist in the database
        // after processing.
        return indexBean.doesIdxOperationChangesExistsInDB(serviceName, storeName);
    }

    /**
     * This method is used to process change sin DRQueue and returns true if DRQueue has changes to process otherwise false.
     * 
     * @param serviceName
     * @param storeName
     * @param scopeName
     * @return boolean
     * @throws Exception
     */
    private boolean processDRQueue(String serviceName, String storeName, String scopeName) throws Exception
    {
        // Same flow as processMainQueue, but it runs DR processing and picks DRIndexBean for a
        // lock name equal to its base store name, or DRShardIndexBean otherwise.
        IndexEngineProcessUtil.processForAccountInDR(serviceName, scopeName, storeName);
        IndexBean indexBean;
        if(storeName.equalsIgnoreCase(ShardWiseIndexingUtil.getStoreName(storeName)))
        {
            indexBean = (IndexBean) BeanUtil.lookup("DRIndexBean", scopeName);
        }
        else
        {
            indexBean = (IndexBean) BeanUtil.lookup("DRShardIndexBean", scopeName);
        }
        return indexBean.doesIdxOperationChangesExistsInDB(serviceName, storeName);
    }
}
