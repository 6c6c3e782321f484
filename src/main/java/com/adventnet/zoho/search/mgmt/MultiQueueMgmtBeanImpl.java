/*
 * Keeps each service's queue grouping in two tables: ServicesQueueInfo holds one row per service
 * with the active GROUP_ID (0 or 1) and an IS_GROUP_SWITCH flag, and ServicesScopeInfo maps each
 * scope to a queue name and a group. addGroup creates the service row, and addScope files each new
 * scope under the group that is not active, so new scopes wait in the other group. switchNewGrp
 * pauses indexing, checks that no index locks remain, and raises the flag. While the flag is up,
 * getGroupIDForService with its switch flag set reports the other group. resetSwitchFlagForService
 * then makes that group active and clears the flag. The three instance fields carry queue and
 * offload state from the pause step to the resume step, so both steps must run on the same bean
 * instance.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminQueueInfoActionHandler;
import com.adventnet.zoho.search.bean.MultiQueueMgmtBean;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MultiQueueMgmtBeanImpl implements MultiQueueMgmtBean
{
    /**
     * Set to true only when disabledOffloadAndQueueProcessing turned offload off for a service,
     * and reset to false once enableQueueAndOffloadInMultiQueue turns it back on, so offload is
     * re-enabled only if this instance disabled it.
     */
    public  boolean disabledOffload = false;
    /**
     * Holds the string returned when the Indexing queue was paused; the queue is resumed later
     * only if this equals "processEnable" ignoring case, so the initial "pauseEnable" means no
     * resume until a pause has recorded a status.
     */
    String queueStatus = "pauseEnable";
    /**
     * Same role as queueStatus, but for the DR-Indexing queue.
     */
    String drQueueStatus = "pauseEnable";
    private static final Logger LOGGER = Logger.getLogger(MultiQueueMgmtBeanImpl.class.getName());

    @Override
    public void resetSwitchFlagForService(String serviceName) throws Exception {

            // Reads the stored GROUP_ID with the switch flag off and flips it, so stored 0 gives 1
            // and stored 1 gives 0; a service with no row yields -1, which becomes (−1+1)%2 = 0.
            int grpID = ((getGroupIDForService(serviceName,false) + 1) % 2); // NOTE : grp id is 0 or 1

            // The cached service-scope persistence bean in "searchdb" serves every table read and
            // write here, except the group lookup in getActiveAndInactiveScopesInfoForService.
            Persistence zsSlavePersistenceNT = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");
            Criteria criteria = new Criteria(new Column("ServicesQueueInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("ServicesQueueInfo");
            updateQuery.setCriteria(criteria);

            // The group flip and the flag reset go into the same update query, so the row never
            // shows the new group with the switch flag still raised through this path.
            updateQuery.setUpdateColumn("GROUP_ID", grpID);
            updateQuery.setUpdateColumn("IS_GROUP_SWITCH", 0);

            zsSlavePersistenceNT.update(updateQuery);

            LOGGER.log(Level.INFO, "Flag disabled and groupID updated for {0}", new Object[]{serviceName});
    }

    /**
     * Returns -1 when the service has no row. Otherwise it returns the stored group, or the other
     * group when the caller asks for the switch target and the switch flag is raised; failures are
     * logged and rethrown.
     */
    @Override
    public int getGroupIDForService(String serviceName, boolean switchGrpToProcessFlag) throws Exception {
        // -1 is the "no multi-queue row" result that getScopeForQueueName checks before querying
        // scopes.
        int groupID = -1;
        try {
            Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");

            SelectQueryImpl dbScopeFetchQuery = new SelectQueryImpl(new Table("ServicesQueueInfo"));
            Criteria criteria = new Criteria(new Column("ServicesQueueInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
            dbScopeFetchQuery.addSelectColumn(new Column("ServicesQueueInfo", "*"));
            dbScopeFetchQuery.setCriteria(criteria);
            DataObject dataObject = zsSlavePersistence.get(dbScopeFetchQuery);
            Iterator rowIter = dataObject.getRows("ServicesQueueInfo");
            // Only the first matching row is used; with no row the -1 sentinel is returned.
            if (!rowIter.hasNext()) return groupID;
            
            Row rowObj = (Row) rowIter.next();
            groupID = (Integer) rowObj.get("GROUP_ID");
            boolean isNewGrp = (Boolean) rowObj.get("IS_GROUP_SWITCH");
            // Example: stored GROUP_ID 0 with IS_GROUP_SWITCH true returns 0 when
            // switchGrpToProcessFlag is false, but returns 1 when it is true. With the flag false,
            // the stored group is returned whatever was asked.
            if (!isNewGrp || !switchGrpToProcessFlag) {
                return groupID;
            }

            return ((groupID + 1) % 2); // NOTE : grp id is 0 or 1

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while loading DB data - ", ex);
            throw ex;
        }
    }

    @Override
    public void addGroup(String serviceName) throws Exception {
        try {
            Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");

            DataObject dataObject = zsSlavePersistence.constructDataObject();
            Row row = new Row("ServicesQueueInfo");
            row.set("SERVICE_NAME", serviceName);
            // A new service starts with group 0 active and no switch pending, which is the state
            // resetSwitchFlagForService and switchNewGrp expect to find.
            row.set("GROUP_ID", 0);
            row.set("IS_GROUP_SWITCH", false);
            dataObject.addRow(row);

            zsSlavePersistence.add(dataObject);
            LOGGER.log(Level.INFO, "MultiQueue :: Group added for ServiceName  {0} successfully, ", new Object[]{serviceName});

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while adding to group ", ex);
            throw ex;
        }
    }

    /**
     * Stores the scope under the group that is not active and returns that group id; failures are
     * logged and rethrown.
     */
    @Override
    public int addScope(String serviceName, String scopeName) throws Exception {
        try {
            int activeGroupId = getActiveGroupIdForService(serviceName);
            // Example: active group 0 gives group 1; a service without a ServicesQueueInfo row
            // reads as -1 and lands in group 0.
            int groupId = (activeGroupId + 1) % 2;
            // The queue name must be generated before the row is inserted, because the name counts
            // the scopes already in that group; inserting first would count this scope too.
            String queueName = generateQueueName(serviceName, groupId);
            
            Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");
            
            DataObject dataObject = zsSlavePersistence.constructDataObject();
            Row row = new Row("ServicesScopeInfo");
            row.set("SERVICE_NAME", serviceName);
            row.set("SCOPE_NAME", scopeName);
            row.set("QUEUE_NAME", queueName);
            row.set("GROUP_ID", groupId);
            dataObject.addRow(row);
            
            zsSlavePersistence.add(dataObject);
            LOGGER.log(Level.INFO, "MultiQueue :: ServiceName  {0}, scopeName {1}, queueName {2}, groupID {3} added successfully, ", new Object[]{serviceName, scopeName, queueName, groupId});
            return groupId;

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while adding to scope ", ex);
            throw ex;
        }
    }

    /**
     * Returns the IS_GROUP_SWITCH flag of the service, or false if the service has no entry.
     */
    @Override
    public boolean isSwitchInProgress(String serviceName) throws Exception {
        Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesQueueInfo"));
        selectQuery.addSelectColumn(new Column("ServicesQueueInfo", "*"));
        selectQuery.setCriteria(new Criteria(new Column("ServicesQueueInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL));
        DataObject dataObject = zsSlavePersistence.get(selectQuery);
        Iterator rowIter = dataObject.getRows("ServicesQueueInfo");
        if (rowIter.hasNext()) {
            Row rowObj = (Row) rowIter.next();
            return (Boolean) rowObj.get("IS_GROUP_SWITCH");
        }
        return false;
    }

    /**
     * Multi-queue counts as enabled as soon as the service has any ServicesQueueInfo row, whatever
     * its group or flag.
     */
    @Override
    public boolean isMultiQueueEnabled(String serviceName) throws Exception {
        try {
            Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesQueueInfo"));

            Criteria criteria = new Criteria(new Column("ServicesQueueInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);

            selectQuery.addSelectColumn(new Column("ServicesQueueInfo", "*"));
            selectQuery.setCriteria(criteria);
            // Only existence matters, so the query fetches at most one row.
            selectQuery.setRange(new Range(0, 1));
            selectQuery.addSortColumn(new SortColumn("ServicesQueueInfo", "SERVICE_NAME", true));

            DataObject dataObject = zsSlavePersistence.get(selectQuery);

            // An empty result returns false; falling through the try leads to the true at the end.
            if (dataObject.isEmpty()) {
                return false;
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while loading DB data - ", ex);
            throw ex;
        }

        return true;
    }

    /**
     * Scans every service row, sorted by name ascending, and keeps the names whose IS_GROUP_SWITCH
     * is true; switchNewGrp uses this list to refuse a second switch for the same service.
     */
    @Override
    public ArrayList<String> getGroupSwitchedServiceList() throws Exception {
        ArrayList<String> serviceReshuffleList = new ArrayList<String>();
        try {
            Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesQueueInfo"));
            selectQuery.addSelectColumn(new Column("ServicesQueueInfo", "*"));
            selectQuery.addSortColumn(new SortColumn(new Column("ServicesQueueInfo", "SERVICE_NAME"), true));

            DataObject dataObject = zsSlavePersistence.get(selectQuery);
            Iterator rowIter = dataObject.getRows("ServicesQueueInfo");

            while (rowIter.hasNext()) {
                Row rowObj = (Row) rowIter.next();
                String serviceName = (String) rowObj.get("SERVICE_NAME");
                boolean isServiceReshuffle = (Boolean) rowObj.get("IS_GROUP_SWITCH");
                // Unboxing the flag assumes the column is never null for any row.
                if (isServiceReshuffle) {
                    serviceReshuffleList.add(serviceName);
                }
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while loading DB data - ", ex);
            throw ex;
        }
        return serviceReshuffleList;
        
    }

    /**
     * Undoes disabledOffloadAndQueueProcessing from the recorded fields: each queue resumes only
     * if its recorded status is "processEnable", and offload comes back only if this instance
     * turned it off.
     */
    private void enableQueueAndOffloadInMultiQueue(String serviceName) throws Exception{
        AdminQueueInfoActionHandler queueInfo = new AdminQueueInfoActionHandler();
        if(drQueueStatus.equalsIgnoreCase("processEnable")) {
            queueInfo.setControlProcessing(serviceName, "DR-Indexing", "Process");
        }

        if(queueStatus.equalsIgnoreCase("processEnable")) {
            queueInfo.setControlProcessing(serviceName, "Indexing", "Process");
        }

        // disabledOffload is cleared after re-enabling, so a later call without a new disable does
        // not touch the offload setting.
        if(disabledOffload) {
            SearchGridUtil.updateSGConfValue(SearchGridConstants.isIndexStageOffloadEnabled+serviceName, "true");
            disabledOffload = false;
            LOGGER.log(Level.INFO, "Multiqueue ::  So re enabled the offload ");
        }
    }
    
    /**
     * Must run before enableQueueAndOffloadInMultiQueue, since it records the statuses and the
     * offload flag that the re-enable step reads.
     */
    private void disabledOffloadAndQueueProcessing(String serviceName) throws Exception{
        AdminQueueInfoActionHandler queueInfo = new AdminQueueInfoActionHandler();
        
        // Offload is turned off only if it is currently enabled; an audit mail reports the change.
        if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)) {
            SearchGridUtil.updateSGConfValue(SearchGridConstants.isIndexStageOffloadEnabled + serviceName, "false");
            disabledOffload = true;
            LOGGER.log(Level.INFO, "Multiqueue ::  Disabled the offload , due to multiqueue switching ");
            AuditMailUtil auditMailUtil = new AuditMailUtil();
            auditMailUtil.sendMailForOffloadDisabled(serviceName);
        }

        LOGGER.log(Level.INFO, "MultiQueue :: Ready to Stop the queue for serviceName {0} to enable multiqueue both main and DR indexing ", new Object[]{serviceName});
        // Main indexing is paused before DR indexing; each call's return value is kept so the
        // later resume knows which queues to restart.
        queueStatus = queueInfo.setControlProcessing(serviceName, "Indexing", "Pause");
        drQueueStatus = queueInfo.setControlProcessing(serviceName, "DR-Indexing", "Pause");
        LOGGER.log(Level.INFO, "MultiQueue :: Stoped  the queue for serviceName {0} to enable multiqueue both main and DR indexing ", new Object[]{serviceName});
    }

    /**
     * Pauses the queues (and offload) and waits for the IO locks to clear.
     * If the lock table is not empty afterwards, the queue and offload
     * are restored to their earlier state.
     */
    @Override
    public String switchNewGrp(String serviceName)  {

        // Stays empty if an exception is caught, so an empty string tells the caller the switch
        // failed with an exception and that queues and offload were restored.
        String res = "";
        try {
             // A switch is started only when none is pending for this service and its old queue
             // has nothing left to process; otherwise only the message is set.
             ArrayList<String> grpSwitchedList = getGroupSwitchedServiceList();
             if (!grpSwitchedList.contains(serviceName) && ServiceQueueUtil.isOldQueueEmpty(serviceName)) {
                 
                 // The pause, wait and lock check run only for services with queue-specific
                 // locking. For other services the flag is raised at once, without pausing any
                 // queue.
                 if (SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName)) {
                     // The switch is refused while offload is both enabled and processing. This
                     // check comes before anything is paused, so nothing needs restoring.
                     if (OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)
                             && OffloadAccountsInfo.isOffloadProcessing(serviceName)) {
                         LOGGER.log(Level.INFO, "MultiQueue :: unable to multiqueue switch while  offload changes are migrating and processing");
                         res = "MultiQueue :: unable to multiqueue switch while  offload changes are migrating and processing";
                         return res;
                     }
                     disabledOffloadAndQueueProcessing(serviceName);
                     // The wait in milliseconds comes from configuration; a value that is not an
                     // integer raises NumberFormatException, which the catch below handles by
                     // restoring queues and offload.
                     Thread.sleep(Integer.parseInt(SearchGridUtil.getConfValue("wait-time-to-lock-cleanup-during-multiqueue-switch", "60000"))); //60 secs by default
                     LOGGER.log(Level.INFO, "Multiqueue :: waiting for 60 seconds to complete the process and remove lock from IO lock table ");

                     Collection indexLockList = IndexOperationLock.getLockList(serviceName);
                     // Any lock still held after the wait counts as a long-running job. A failure
                     // mail is sent, queues and offload are restored, and the method returns
                     // without raising the flag.
                     if (!indexLockList.isEmpty()) {
                         LOGGER.log(Level.INFO, "Multiqueue :: Unable to switch during long running job for service {0}, locks {1}  or offload changes are migrating and processing  ", new Object[]{serviceName, indexLockList});
                         AuditMailUtil auditMailUtil = new AuditMailUtil();
                         auditMailUtil.sendMailForMultiqueueSwitchedFailed(serviceName);
                         LOGGER.log(Level.INFO, "Multiqueue ::  Unable to switch, So Restarting the queue process");
                         enableQueueAndOffloadInMultiQueue(serviceName);
                         res = "Multiqueue :: Unable to multi queue switch during long running processing account in IO lock or Offload processing and migrating for " + serviceName + ". Please check once queue is processing ";
                         return res;
                     }
                 }

                 Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");
                 Criteria criteria = new Criteria(new Column("ServicesQueueInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
                 UpdateQueryImpl updateQuery = new UpdateQueryImpl("ServicesQueueInfo");
                 updateQuery.setCriteria(criteria);

                 // Only the flag is raised here; GROUP_ID keeps its old value until
                 // resetSwitchFlagForService flips it.
                 updateQuery.setUpdateColumn("IS_GROUP_SWITCH", true);

                 zsSlavePersistence.update(updateQuery);

                 LOGGER.log(Level.INFO, "MultiQueue :: Enabled group switch... :) {0}", new Object[]{serviceName});
                 res = "MultiQueue :: Enabled group switch... :) for " + serviceName;
             } else {
                 LOGGER.log(Level.INFO, "MultiQueue :: Either old queue has changes to process or group switch is already enabled for {0}", new Object[]{serviceName});
                 res = "MultiQueue :: Either old queue has changes to process or group switch is already enabled for " + serviceName;
             }
        }catch(Exception ex) {
            // Any failure, including one during the wait or the update, tries to restore queues
            // and offload; a failure during that restore is only logged.
            try {
                LOGGER.log(Level.INFO, "Multiqueue ::  Exception occured, So Restarting the queue process and offload ");
                enableQueueAndOffloadInMultiQueue(serviceName);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while start queue in catch block :: ",e);
            }
        }
            
        return res;    
    }
    
    /**
     * Splits the given scopes into active ones (in the service's current group) and inactive ones,
     * and always adds the SEPARATEDB marker under "offload". Services without multi-queue report
     * every given scope as active and have no "inActive" key.
     */
    @Override
    public org.json.JSONObject getActiveAndInactiveScopesInfoForService(String serviceName, List scopeList) throws Exception
    {
        org.json.JSONObject resObj = new org.json.JSONObject();
        if(isMultiQueueEnabled(serviceName)) {
            String currGrpID = "";
            try {
                Criteria criteria = new Criteria(new Column("ServicesQueueInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
                // This lookup uses the ZSSlavePersistenceNT bean rather than the cached one used
                // elsewhere.
                Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");
                SelectQueryImpl dbScopeFetchQuery = new SelectQueryImpl(new Table("ServicesQueueInfo"));
                dbScopeFetchQuery.addSelectColumn(new Column("ServicesQueueInfo", "*"));
                dbScopeFetchQuery.setCriteria(criteria);
                DataObject dataObject = zsSlavePersistence.get(dbScopeFetchQuery);
                Iterator rowIter = dataObject.getRows("ServicesQueueInfo");
                // The last row read wins; currGrpID stays empty only if the row vanished after
                // isMultiQueueEnabled, and then Integer.parseInt below throws
                // NumberFormatException to the caller.
                while (rowIter.hasNext()) {
                    Row rowObj = (Row) rowIter.next();
                    int groupID = (Integer) rowObj.get("GROUP_ID");
                    currGrpID = "" + groupID;
                }

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception :: Exception while getting active groupID from ServiceQueueUtil ", ex);
                resObj.put("exception", "Exception occurred while getting active groupID");
                return resObj;
            }
            // Uses the stored group without the switch-target adjustment, so a pending switch does
            // not change which scopes count as active.
            Criteria criteriaForActiveGroupID = new Criteria(new Column("ServicesScopeInfo", "GROUP_ID"), Integer.parseInt(currGrpID), QueryConstants.EQUAL, false);
            List<String> activeScopeList = ServiceQueueUtil.getScopeList(serviceName, criteriaForActiveGroupID);
            resObj.put("active", activeScopeList);

            List<String> inactiveScopeList = new ArrayList<String>();
            // Example: scopeList [a, b, SEPARATEDB] with active [a] gives inActive [b]; the
            // SEPARATEDB entry is never listed as inactive.
            for(int i = 0; i < scopeList.size(); i++){
                if(!scopeList.get(i).equals(OffloadAccountsInfo.SEPARATEDB) && !activeScopeList.contains(scopeList.get(i)) ){
                    inactiveScopeList.add((String) scopeList.get(i));
                }
            }

            resObj.put("inActive", inactiveScopeList);
        }
        else{
            resObj.put("active", scopeList);
        }
            resObj.put("offload", OffloadAccountsInfo.SEPARATEDB);
        
        return resObj;
    }
    
    /**
     * True when the service has any ServicesQueueInfo row, the same test as isMultiQueueEnabled
     * but without a row limit.
     */
    @Override
    public boolean isGroupPresentForService(String serviceName) throws Exception {

        Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesQueueInfo"));
        selectQuery.addSelectColumn(new Column("ServicesQueueInfo", "*"));
        selectQuery.setCriteria(new Criteria(new Column("ServicesQueueInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL));

        DataObject dataObject = zsSlavePersistence.get(selectQuery);

        return (dataObject.size("ServicesQueueInfo") > 0);
    }

    /**
     * Looks up the queue a scope was assigned by addScope; failures are logged and rethrown.
     */
    @Override
    public String getQueueNameForScope(String serviceName, String scopeName) throws Exception {
            try {
                Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");

                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesScopeInfo"));

                Criteria criteria = new Criteria(new Column("ServicesScopeInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
                criteria = criteria.and(new Criteria(new Column("ServicesScopeInfo", "SCOPE_NAME"), scopeName, QueryConstants.EQUAL, false));

                selectQuery.addSelectColumn(new Column("ServicesScopeInfo", "*"));
                selectQuery.setCriteria(criteria);
                selectQuery.setRange(new Range(0, 1));
                selectQuery.addSortColumn(new SortColumn("ServicesScopeInfo", "SERVICE_NAME", true));

                DataObject dataObject = zsSlavePersistence.get(selectQuery);
                Iterator rowIter = dataObject.getRows("ServicesScopeInfo");
                // A scope with no row falls back to the service name itself as its queue name,
                // which getServiceForQueueName maps back unchanged.
                if (!rowIter.hasNext()) return serviceName;
                
                Row rowObj = (Row) rowIter.next();
                return (String) rowObj.get("QUEUE_NAME");


            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while loading DB data - ", ex);
                throw ex;
            }

    }

    @Override
    public String getScopeForQueueName(String serviceName, String queueName, boolean switchGrpToProcessFlag) throws Exception {
            try {
                // With switchGrpToProcessFlag true, a pending switch makes the lookup search the
                // group being switched to.
                int grpID = getGroupIDForService(serviceName, switchGrpToProcessFlag);
                // For a service with no ServicesQueueInfo row the scope table is not queried, and
                // the common scope is returned.
                if (grpID != -1) {
                    Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");

                    SelectQueryImpl dbScopeFetchQuery = new SelectQueryImpl(new Table("ServicesScopeInfo"));

                    dbScopeFetchQuery.addSelectColumn(new Column("ServicesScopeInfo", "*"));

                    Criteria criteria = new Criteria(new Column("ServicesScopeInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
                    criteria = criteria.and(new Criteria(new Column("ServicesScopeInfo", "QUEUE_NAME"), queueName, QueryConstants.EQUAL, false));
                    criteria = criteria.and(new Criteria(new Column("ServicesScopeInfo", "GROUP_ID"), grpID, QueryConstants.EQUAL, false));
                    
                    dbScopeFetchQuery.setCriteria(criteria);

                    DataObject dataObject = zsSlavePersistence.get(dbScopeFetchQuery);
                    Iterator rowIter = dataObject.getRows("ServicesScopeInfo");

                    if (rowIter.hasNext()) {
                        Row rowObj = (Row) rowIter.next();
                        return (String) rowObj.get("SCOPE_NAME");
                    }
                }

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while loading DB data - ", ex);
                throw ex;
            }
            // Reached when the group is -1 or no scope in that group carries the queue name.
            return ServiceQueueUtil.getCommonScope(serviceName);
        
    }

    /**
     * Reverse of getQueueNameForScope: example, a row with queue "mail2" for service "mail" maps
     * "mail2" to "mail". An unknown queue name is returned as given, which matches the fallback in
     * getQueueNameForScope.
     */
    @Override
    public String getServiceForQueueName(String queueName) throws Exception {
        try {
            Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");

            SelectQueryImpl dbScopeFetchQuery = new SelectQueryImpl(new Table("ServicesScopeInfo"));

            Criteria criteria = new Criteria(new Column("ServicesScopeInfo", "QUEUE_NAME"), queueName, QueryConstants.EQUAL, false);

            dbScopeFetchQuery.addSelectColumn(new Column("ServicesScopeInfo", "*"));

            dbScopeFetchQuery.setCriteria(criteria);

            DataObject dataObject = zsSlavePersistence.get(dbScopeFetchQuery);

            Iterator rowIter = dataObject.getRows("ServicesScopeInfo");
            // Only the first matching row is read; queue names shared by several services would
            // resolve to whichever row comes first.
            if (rowIter.hasNext()) {
                Row rowObj = (Row) rowIter.next();
                queueName = (String) rowObj.get("SERVICE_NAME");
            }

            return queueName;

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while loading DB data - ", ex);
            throw ex;
        }
    }

    /**
     * Narrows scopes to the service and, when given, to the group criterion.
     */
    @Override
    public ArrayList getScopeList(String serviceName, Criteria grpIDCriteria) throws Exception {
        Criteria criteria = new Criteria(new Column("ServicesScopeInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
        if(grpIDCriteria != null){
            criteria = criteria.and(grpIDCriteria);
        }
        ArrayList<String> scopeList = getScopeList(criteria);
        // The result is never empty: with no matching scopes the service's common scope is
        // returned alone.
        if(scopeList.size() == 0)
            scopeList.add(ServiceQueueUtil.getCommonScope(serviceName));
        return scopeList;
    }

    /**
     * Returns scope names sorted by QUEUE_NAME ascending; a null criteria reads scopes of every
     * service. Unlike the overload above, it can return an empty list.
     */
    @Override
    public ArrayList getScopeList(Criteria criteria) throws Exception {
        ArrayList<String> scopeList = new ArrayList<String>();
        try {
            Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence","searchdb");

            SelectQueryImpl dbScopeFetchQuery = new SelectQueryImpl(new Table("ServicesScopeInfo"));

            dbScopeFetchQuery.addSelectColumn(new Column("ServicesScopeInfo", "*"));
            dbScopeFetchQuery.addSortColumn(new SortColumn(new Column("ServicesScopeInfo", "QUEUE_NAME"), true));
            if (criteria != null) {
                dbScopeFetchQuery.setCriteria(criteria);
            }

            DataObject dataObject = zsSlavePersistence.get(dbScopeFetchQuery);
            Iterator rowIter = dataObject.getRows("ServicesScopeInfo");

            while (rowIter.hasNext()) {
                Row rowObj = (Row) rowIter.next();
                String scope = (String) rowObj.get("SCOPE_NAME");
                scopeList.add(scope);
            }
        
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while loading DB data - ", ex);
            throw ex;
        }
        return scopeList;
    }

    /**
     * The criterion targets ServicesScopeInfo.GROUP_ID; for a service with no row it compares
     * against -1, which addScope never stores, so getScopeList would then fall back to the common
     * scope.
     */
    @Override
    public Criteria getDefaultGrpIDCriteria(String serviceName, boolean switchGrpToProcessFlag) throws Exception {
        int currGrpID = getGroupIDForService(serviceName, switchGrpToProcessFlag);
        Criteria grpIDCriteria = new Criteria(new Column("ServicesScopeInfo", "GROUP_ID"), currGrpID, QueryConstants.EQUAL, false);
        return grpIDCriteria;
    }
    
    /**
     * True when the service owns any scope row, regardless of group.
     */
    @Override
    public boolean isQueuePresentForService(String serviceName) throws Exception{
        
        Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesScopeInfo"));
        selectQuery.addSelectColumn(new Column("ServicesScopeInfo", "*"));
        Criteria criteria = new Criteria(new Column("ServicesScopeInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        
        DataObject dataObject = zsSlavePersistence.get(selectQuery);
        return (dataObject.size("ServicesScopeInfo") > 0);
       
    }
    
    /**
     * Reads the stored GROUP_ID with no switch adjustment, logging or rethrow wrapping, and
     * returns -1 when the service has no row.
     */
    private int getActiveGroupIdForService(String serviceName) throws Exception{
        int activeGroupId = -1; 
        Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesQueueInfo"));
        selectQuery.addSelectColumn(new Column("ServicesQueueInfo", "*"));
        selectQuery.setCriteria(new Criteria(new Column("ServicesQueueInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL));
        DataObject dataObject = zsSlavePersistence.get(selectQuery);
        Iterator rowIter = dataObject.getRows("ServicesQueueInfo");
        
        if (rowIter.hasNext()) {
            Row rowObj = (Row) rowIter.next();
            activeGroupId = (Integer) rowObj.get("GROUP_ID");
        }
        
        return activeGroupId;
    }
    
    /**
     * Example: service "mail" with two scopes already in group 1 yields "mail2" for the next scope
     * in that group; an empty group yields "mail0".
     */
    private String generateQueueName(String serviceName, int groupId) throws Exception{
        Persistence zsSlavePersistence = (Persistence) BeanUtil.lookup("CachedServiceScopePersistence", "searchdb");
        
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesScopeInfo"));
        selectQuery.addSelectColumn(new Column("ServicesScopeInfo", "*"));
        Criteria criteria = new Criteria(new Column("ServicesScopeInfo", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("ServicesScopeInfo", "GROUP_ID"), groupId, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = zsSlavePersistence.get(selectQuery);
        
        return serviceName + Math.max(dataObject.size("ServicesScopeInfo"), 0); // queue name is the service name followed by the number of scopes already in the group
    }
    
}
