/*
 * Dispatches admin-page requests to a family of handler objects by their action parameter, with
 * one long if/else chain for POST and another for GET. Both entry points first build a UserObject,
 * either from the signed-in IAM user or, when there is none, from request parameters and servlet
 * roles. In the POST chain the chosen handler may fill a shared audit map, and the branch may
 * raise a mail flag once the handler returns; after dispatch a non-empty map is stored as an audit
 * record and a raised flag sends an audit mail. Handlers come from protected factory methods that
 * build a new instance on every call, although some branches construct them directly. An exception
 * thrown during dispatch is logged and answered with a plain-text error message.
 */
package com.adventnet.zoho.search.admin;

import admin.com.adventnet.zoho.search.admin.IndexStatsRequestHandler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsRequestHandler;
import com.adventnet.zoho.search.admin.restapi.AdhocUIOperationsRequestHandler;
import com.adventnet.zoho.search.inverseindex.InverseIndexHandler;
import com.adventnet.zoho.search.migration.SelfReindexHandler;
import com.adventnet.zoho.search.migration.upgradeindex.LuceneUpgradeIndexUIRequestHandler;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.DBComparisonUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps nothing between calls except the logger: each branch obtains a new handler, so no handler
 * state carries from one request to the next. A subclass can substitute handlers by overriding the
 * protected factory methods at the bottom. Branches that call a constructor directly, such as the
 * SelfReindexHandler, InverseIndexHandler and most prompt-configuration branches, ignore such
 * overrides.
 */
public class AdminPageRequestHandler {

    /**
     * Used by both dispatch methods for three cases: an unknown action, a missing action and a
     * caught exception. All three log at SEVERE; only the exception case attaches the throwable
     * and the action name.
     */
    private static final Logger LOGGER = Logger.getLogger(AdminPageRequestHandler.class.getName());

    /**
     * Handles one POST call end to end. It reads the action, builds the caller's UserObject, runs
     * the single matching branch, then writes the audit record and the audit mail in that order.
     * Each name appears only once in this chain, so branch order does not change which handler
     * runs. The method declares Exception because getUserObj runs outside the try and its failures
     * reach the caller; everything after it is caught below.
     */
    public void processPostRequestActions(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Null when the request carries no action parameter; the outer if sends that case to the
        // "No action variable in url" reply instead of any branch. Matching is case-sensitive
        // except in the two branches that use equalsIgnoreCase.
        String action = request.getParameter("action");
        // Built before the try block, so an exception while reading the IAM user or the roles
        // propagates to the caller instead of producing the error reply. The same object goes to
        // every handler that takes a UserObject and to both audit steps after dispatch.
        UserObject userObj = getUserObj(request);
        // Filled only by the handlers that receive it; this class never puts entries into it
        // itself. After dispatch, its size alone decides whether an audit record is written,
        // whatever the value of pushAuditMail.
        HashMap<String, String> auditProp = new HashMap<String, String>();
        // Set only on the line after a handler call, so a handler that throws leaves it false and
        // no mail is sent. It governs the mail alone; the record depends on the map. A branch can
        // therefore give a record and a mail, only one of them, or neither.
        boolean pushAuditMail = false;
        try {
            if (action != null) {
                // The queue-tuning actions from processWait through setRowsToFetchForParsing share
                // one shape: a new AdminQueueInfoActionHandler receives the request, the response,
                // the action name and the audit map, and the branch raises the mail flag once the
                // call returns.
                if (action.equals("processWait")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.processWait(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("controlProcessChange")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    // controlProcessChange and reindex are the only queue-tuning branches that
                    // also pass the caller's UserObject. They are therefore the only ones whose
                    // handler receives the role and identity worked out by getUserObj.
                    queueInfoObj.controlProcessChange(request, response, action, auditProp, userObj);
                    pushAuditMail = true;
                } else if (action.equals("readTimeOut")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.readTimeOut(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("perDocDelay")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.perDocDelay(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("offlineParserCollectorRowLimit")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.offlineParserCollectorRowLimit(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("allowedParsingTime")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.allowedParsingTime(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("parserRetryCount")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.parserRetryCount(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("setBatchCountForBlockReadImpl")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.setBatchCountForBlockReadImpl(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("setBatchCountForIndexMetaFiles")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.setBatchCountForIndexMetaFiles(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("setRowsToFetchForParsing")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.setRowsToFetchForParsing(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("offlineReindexAccountStatus")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.offlineReindexAccountStatus(request, response, action);
                } else if (action.equals("offlineReindexLatestZOIDView")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.offlineReindexLatestZOIDView(request, response, action);
                } else if (action.equals("offlineReindexParserTblDetails")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.offlineReindexParserTblDetails(request, response, action);
                } else if (action.equals("processFailedRows")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.processFailedRows(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("reindex")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.reindex(request, response, action, auditProp, userObj);
                    pushAuditMail = true;
                } else if (action.equals("fetchFailedRows")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.fetchFailedRows(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("clearIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearIndexLock(request, response, action, auditProp, "IndexLockTable", "index_lock_table");
                } else if (action.equals("clearRetryIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearRetryIndexLock(request, response, action, auditProp);
                } else if (action.equals("clearDeltaRetryIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearDeltaRetryIndexLock(request, response, action, auditProp);
                } else if (action.equals("clearDRIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearDRIndexLock(request, response, action, auditProp);
                } else if (action.equals("clearLockDetails")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearLockDetails(request, response, action, auditProp);
                } else if (action.equals("clearDeltaLockDetails")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearDeltaLockDetails(request, response, action, auditProp);
                } else if (action.equals("clearIndexOperationLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearIndexOperationLock(request, response, action, auditProp);
                } else if (action.equals("clearDRRetryIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearDRRetryIndexLock(request, response, action, auditProp);
                } else if (action.equals("clearDRDeltaRetryIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.clearDRDeltaRetryIndexLock(request, response, action, auditProp);
                } else if (action.equals("updatePeriodicity")) {
                    // Changes to scheduler periodicity and status go to AdminMgmtActionHandler
                    // instead of the queue handler. Both branches pass the map and raise the flag,
                    // so these changes are recorded and mailed.
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.updatePeriodicity(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("statusModification")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.statusModification(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("getDRLockCount")) {
                    // Read-only DR lock lookups run from here to drViewLatestErrors. They take
                    // only the request, the response and the action, so they are never audited.
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.getDRLockCount(request, response, action);
                } else if (action.equals("getDRDeltaLockCount")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.getDRDeltaLockCount(request, response, action);
                } else if (action.equals("drRetryIndexLockTableDetails")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.drRetryIndexLockTableDetails(request, response, action);
                } else if (action.equals("drViewLatestErrors")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.drViewLatestErrors(request, response, action);
                } else if (action.equals("AddIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.addIndexLock(request, response, action, auditProp);
                } else if (action.equals("DeleteIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.deleteIndexLock(request, response, action, auditProp);
                } else if (action.equals("AddDrIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.addDrIndexLock(request, response, action, auditProp);
                } else if (action.equals("AddDeltaIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.addDeltaIndexLock(request, response, action, auditProp);
                } else if (action.equals("DeleteDeltaIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.deleteDeltaIndexLock(request, response, action, auditProp);
                } else if (action.equals("AddWorkGraphIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.addWorkGraphIndexLock(request, response, action, auditProp);
                } else if (action.equals("DeleteWorkGraphIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.deleteWorkGraphIndexLock(request, response, action, auditProp);
                } else if (action.equals("AddDrDeltaIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.addDrDeltaIndexLock(request, response, action, auditProp);
                } else if (action.equals("AddDrTwoIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.addDrTwoIndexLock(request, response, action, auditProp);
                } else if (action.equals("DeleteDrIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.deleteDrIndexLock(request, response, action, auditProp);
                } else if (action.equals("DeleteDrDeltaIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.deleteDrDeltaIndexLock(request, response, action, auditProp);
                } else if (action.equals("DeleteDrTwoIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.deleteDrTwoIndexLock(request, response, action, auditProp);
                } else if (action.equals("indexOperationLockTableView")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.indexOperationLockTableView(request, response, action);
                } else if (action.equals("AddIndexOperationLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.addIndexOperationLock(request, response, action, auditProp);
                } else if (action.equals("DeleteIndexOperationLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.deleteIndexOperationLock(request, response, action, auditProp);
                } else if (action.equals("AddDeltaIndexOperationLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.addDeltaIndexOperationLock(request, response, action, auditProp);
                } else if (action.equals("DeleteDeltaIndexOperationLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.deleteDeltaIndexOperationLock(request, response, action, auditProp);
                } else if (action.equals("loadSchedData")) {
                    // loadSchedData and loadSgConfData only read configuration for display. They
                    // receive no map and raise no flag.
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.loadSchedData(request, response, action);
                } else if (action.equals("loadSgConfData")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.loadSgConfData(request, response, action);
                } else if (action.equals("blockbalancer")) {
                    // The DFS-operation branches call AdminDfsOprnActionHandler methods that take
                    // no action string. They do take the audit map, and all of them raise the
                    // flag. blockbalancer, migration, inconsistent, updateOperationProp and
                    // indexSharding also pass the UserObject. The GET chain accepts the same names
                    // and sends them to the *GetActions and *DataGet counterparts.
                    AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                    admindfsObj.balancingPostActions(request, response, auditProp, userObj);
                    pushAuditMail = true;
                } else if (action.equals("migration")) {
                    AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                    admindfsObj.migrationPostActions(request, response, auditProp, userObj);
                    pushAuditMail = true;
                } else if (action.equals("loadMigrationData")) {
                    // loadMigrationData and loadBalancingData are the two actions whose failure
                    // reply carries the exception message; the catch block at the end makes that
                    // choice.
                    AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                    admindfsObj.loadMigrationDataPost(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("loadBalancingData")) {
                    AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                    admindfsObj.loadBalancingDataPost(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("inconsistent")) {
                    AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                    admindfsObj.inconsistentPostActions(request, response, auditProp, userObj);
                    pushAuditMail = true;
                } else if (action.equals("updateOperationProp")) {
                    AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                    admindfsObj.updateOperationProp(request, response, auditProp, userObj);
                    pushAuditMail = true;
                } else if (action.equals("indexSharding")) {
                    AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                    admindfsObj.indexShardingPostActions(request, response, auditProp, userObj);
                    pushAuditMail = true;
                } else if (action.equals("fetchNextSGConf")) {
                    // A lookup on the management handler with no audit map, unlike the two
                    // add*Configuration branches after it, which pass the map and mail the change.
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.fetchNextSGConf(request, response, action);
                } else if (action.equals("addSchedulerConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.addSchedulerConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("addSgConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.addSgConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("enableQueueIndexOperationLock")) {
                    // The queue-specific index-operation-lock enable and revert branches pass the
                    // map without raising the flag. A change made here can be recorded but is
                    // never mailed.
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    requestHandler.enableQueueSpecificIndexOperationLockForService(request, response, auditProp);
                } else if (action.equals("revertQueueIndexOperationLock")) {
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    requestHandler.revertQueueSpecificIndexOperationLockForService(request, response, auditProp);
                } else if (action.equals("deleteSgConfiguration")) {
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    // deleteConfiguration serves four branches, each naming a configuration table
                    // and its cache together. The pairs are SGConfiguration with
                    // CachedSGConfPersistence here, then SearchMigrationConf,
                    // SiteSearchConfiguration and SearchGridJobsConfiguration, each with its own
                    // cache name. All four branches raise the flag.
                    requestHandler.deleteConfiguration(request, response, action, "SGConfiguration", "CachedSGConfPersistence", auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteSgConfigurationKeys")) {
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    // Unlike deleteConfiguration, this receives only the cache name
                    // CachedSGConfPersistence and no table name.
                    requestHandler.deleteSGConfigKeys(request, response, action, "CachedSGConfPersistence", auditProp);
                    pushAuditMail = true;
                } else if (action.equals("splitIndex")) {
                    // The three split-index branches pass only the request, the response and the
                    // map, with no action string. Each of them raises the mail flag.
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    requestHandler.splitIndex(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("enableSplitIndexNewPath")) {
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    requestHandler.enableSplitIndexNewPath(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("disableSplitIndexNewPath")) {
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    requestHandler.disableSplitIndexNewPath(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("processDeleteCriteria")) {
                    // Builds the handler with new instead of the factory, so an overridden
                    // getAdhocAdminOperationsRequestHandler has no effect here. It receives no map
                    // and raises no flag.
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    requestHandler.processDeleteCriteria(request, response);
                } else if (action.equals("fetchSGConfPropForGivenQuery")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Shared with fetchSiteConfPropForGivenQuery further down, which passes
                    // SiteSearchConfiguration in place of SGConfiguration. In the same way,
                    // loadSGConfPropForMismatchValue also serves loadSiteConfForMismatchValue.
                    adminMgmtObj.fetchSGConfPropForGivenQuery(request, response, action, "SGConfiguration");
                } else if (action.equals("loadSGConfPropForMismatchValue")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.loadSGConfPropForMismatchValue(request, response, action, "SGConfiguration");
                } else if (action.equals("updateSgConfData")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // updateCachedConfData takes the same table-and-cache pairs that
                    // deleteConfiguration uses. updateSiteSearchConfData and
                    // updateSearchMigConfData reuse it with their own pairs, and all three mail
                    // the change.
                    adminMgmtObj.updateCachedConfData(request, response, action, auditProp, "SGConfiguration", "CachedSGConfPersistence");
                    pushAuditMail = true;
                } else if (action.equals("migrateFieldMisMatchData")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // This call receives no audit map, but the flag is raised. The mail is
                    // therefore sent with the map as this branch leaves it, which is empty, and no
                    // audit record is written.
                    adminMgmtObj.migrateOldFieldMisMatchRecordsToNewTable(request, response, action);
                    pushAuditMail = true;
                } else if (action.equals("updateSiteSearchConfData")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.updateCachedConfData(request, response, action, auditProp, "SiteSearchConfiguration", "CachedSiteSearchConfPersistence");
                    pushAuditMail = true;
                } else if (action.equals("updateSearchMigConfData")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.updateCachedConfData(request, response, action, auditProp, "SearchMigrationConf", "CachedSearchMigrationConfPersistence");
                    pushAuditMail = true;
                } else if (action.equals("serviceInformation")) {
                    // Service-information views from here to configInformation take only the
                    // request, the response and the action, and leave no audit trace.
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.serviceInformation(request, response, action);
                } else if (action.equals("serviceInfoGeneralConfig")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.serviceInfoGeneralConfig(request, response, action);
                } else if (action.equals("updatealtURLforAllUser")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    // Of the two alt-URL updates, only the all-user variant raises the flag.
                    // updatealtURLforSpecificUser passes the map but sends no mail. The action
                    // names use a lowercase "alt", while the handler method names capitalise it.
                    serviceInfoObj.updateAltURLforAllUser(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("updatealtURLforSpecificUser")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.updateAltURLforSpecificUser(request, response, action, auditProp);
                } else if (action.equals("moduleInfo")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.moduleInfo(request, response, action);
                } else if (action.equals("fieldInfo")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.fieldInfo(request, response, action);
                } else if (action.equals("categoryDefn")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.categoryDefn(request, response, action);
                } else if (action.equals("configInformation")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.configInformation(request, response, action);
                } else if (action.equals("getPKColumn")) {
                    // Diagnostic lookups take only the request, the response and the action, and
                    // are not audited.
                    AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                    diagnosticsObj.getPKColumn(request, response, action);
                } else if (action.equals("getStoreNameForSearch")) {
                    AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                    diagnosticsObj.getStoreNameForSearch(request, response, action);
                } else if (action.equals("searchAndIndexInformation")) {
                    AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                    diagnosticsObj.searchAndIndexInformation(request, response, action);
                } else if (action.equals("showFailedRowsDetails")) {
                    // Goes to AdminMgmtActionHandler, unlike the diagnostics branches around it.
                    AdminMgmtActionHandler mgmtObj = getAdminMgmtActionHandler();
                    mgmtObj.showFailedRowsDetails(request, response, action);
                } else if (action.equals("showDebugDetails")) {
                    AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                    diagnosticsObj.showDebugDetails(request, response, action);
                } else if (action.equals("getLocationwiseSearchCountForAllBlocks")) {
                    AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                    diagnosticsObj.getLocationwiseSearchCountForAllBlocks(request, response, action);
                } else if (action.equals("sendDebugDetailsViaMail")) {
                    AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                    // Receives the caller's UserObject but no audit map, and leaves the flag
                    // false.
                    diagnosticsObj.sendDebugDetailsViaMail(request, response, action, userObj);
                } else if (action.equals("retryFailedRows")) {
                    AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                    // Both retry and validation resend pass the map and raise the flag.
                    diagnosticsObj.retryFailedRows(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("resendValidationCall")) {
                    AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                    diagnosticsObj.resendValidationCall(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("updateServiceUrl")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.updateServiceUrl(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("viewApikeyDetails")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    // The authorization views, viewApikeyDetails and viewSupportUserDetails, pass
                    // nothing for audit. The add and remove branches for API keys and support
                    // roles pass the map and mail the change.
                    authorizationObj.viewApikeyDetails(request, response, action);
                } else if (action.equals("addAPIKeyConfiguration")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    authorizationObj.addAPIKeyConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("viewSupportUserDetails")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    authorizationObj.viewSupportUserDetails(request, response, action);
                } else if (action.equals("addSupportRolesConfiguration")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    authorizationObj.addSupportRolesConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("removeSuppRolesConfig")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    authorizationObj.removeSuppRolesConfig(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("refreshCRMQueueLatencyDetails")) {
                    // The CRM-queue refresh and locked-details lookups take no map.
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.refreshCRMQueueLatencyDetails(request, response, action);
                } else if (action.equals("refreshCRMQueueDetails")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.refreshCRMQueueDetails(request, response, action);
                } else if (action.equals("fetchlockeddetails")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.fetchLockedDetails(request, response, action);
                } else if (action.equals("CRMQueueServerProcess")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    // Receives the map but leaves the flag false. The action name starts with a
                    // capital C and must match exactly.
                    queueInfoObj.crmQueueServerProcess(request, response, action, auditProp);
                } else if (action.equals("poppingUpFailedProcessedData")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    // Moving accounts to or from the offline queue, and popping failed processed
                    // data, are recorded and mailed. viewOfflineQueueAccounts is a plain lookup.
                    queueInfoObj.poppingUpFailedProcessedData(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("viewOfflineQueueAccounts")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.viewOfflineQueueAccounts(request, response, action);
                } else if (action.equals("moveAccountToOffline")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.moveAccountToOffline(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("removeAccountInOffline")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.removeAccountInOffline(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equalsIgnoreCase("loadDataFromXMLToDB")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    queueInfoObj.loadDataFromXMLToDB(request, response, action, auditProp);
                } else if (action.equals("retryOfflineFailedAccount")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    // Passes neither the map nor the flag; its sibling removeOfflineFailedAccount
                    // also passes no map but does raise the flag.
                    queueInfoObj.retryOfflineFailedAccount(request, response, action);
                } else if (action.equals("removeOfflineFailedAccount")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    // Because no map reaches this handler, the mail it triggers carries an empty
                    // map and no audit record is written.
                    queueInfoObj.removeOfflineFailedAccount(request, response, action);
                    pushAuditMail = true;
                } else if (action.equals("getFailedRowsCount")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.getFailedRowsCount(request, response, action);
                } else if (action.equals("updateFailedRows")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Passes both the map and the UserObject, and raises the flag.
                    adminMgmtObj.updateFailedRows(request, response, action, auditProp, userObj);
                    pushAuditMail = true;
                } else if (action.equalsIgnoreCase("getQueueCountPerService")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.getQueueCountPerService(request, response, action);
                } else if (action.equals("fetchAuditDetails")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.fetchAuditDetails(request, response, action);
                } else if (action.equals("getQueueCount")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.getQueueCount(request, response, action);
                } else if (action.equals("rmvchgeFromQueue")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Passes the map and the UserObject but never raises the flag. The action name
                    // is all lowercase, "rmvchgeFromQueue", and must be sent exactly that way.
                    adminMgmtObj.rmvChgeFromQueue(request, response, action, auditProp, userObj);
                } else if (action.equals("addToDeltaIndexMigration")) {
                    // The migration-info branches that add entries go to SelfReindexHandler; those
                    // that remove entries go to AdhocAdminOperationsRequestHandler. All of them
                    // are built with new and receive only the request and the response. Each
                    // raises the flag with an untouched, empty map, so each sends a mail but never
                    // writes an audit record.
                    SelfReindexHandler handler = new SelfReindexHandler();
                    handler.addToDeltaIndexMigrationInfo(request, response);
                    pushAuditMail = true;
                } else if (action.equals("addToWorkGraphEnumIndexMigration")) {
                    SelfReindexHandler handler = new SelfReindexHandler();
                    handler.addToWorkGraphEnumIndexMigrationInfo(request, response);
                    pushAuditMail = true;
                } else if (action.equals("removeFromDeltaIndexMigration")) {
                    AdhocAdminOperationsRequestHandler handler = new AdhocAdminOperationsRequestHandler();
                    handler.removeFromDeltaIndexMigrationInfo(request, response);
                    pushAuditMail = true;
                } else if (action.equals("removeFromWorkGraphEnumIndexMigration")) {
                    AdhocAdminOperationsRequestHandler handler = new AdhocAdminOperationsRequestHandler();
                    handler.removeFromWorkGraphEnumIndexMigrationInfo(request, response);
                    pushAuditMail = true;
                } else if (action.equals("addToParentVectorIndexMigration")) {
                    SelfReindexHandler handler = new SelfReindexHandler();
                    handler.addToParentVectorIndexMigrationInfo(request, response);
                    pushAuditMail = true;
                } else if (action.equals("removeFromParentVectorIndexMigration")) {
                    AdhocAdminOperationsRequestHandler handler = new AdhocAdminOperationsRequestHandler();
                    handler.removeFromParentVectorIndexMigrationInfo(request, response);
                    pushAuditMail = true;
                } else if (action.equals("searchResContent")) {
                    AdminSearchTabActionHandler searchObj = getAdminSearchTabActionHandler();
                    // Runs a search for the admin search tab; no audit.
                    searchObj.getSearchResults(request, response, action);
                } else if (action.equals("manageCrossDCRolesConfig")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    // Cross-DC role and user changes pass the map and raise the flag.
                    authorizationObj.manageCrossDCRolesConfig(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("addOrRmvUserInfoInCrossDc")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    authorizationObj.addorRemoveCrossDCUser(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("fetchDCInfoForGivenZUID")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    // The three cross-DC lookups receive the audit map but never raise the flag.
                    // Any entry their handler adds becomes an audit record without a mail.
                    authorizationObj.fetchDCInfoForGivenZUID(request, response, action, auditProp);
                } else if (action.equals("fetchAllowedDCForGivenEmail")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    authorizationObj.fetchAllowedDCForGivenEmail(request, response, action, auditProp);
                } else if (action.equals("fetchServicesFromOtherDC")) {
                    AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                    authorizationObj.fetchServicesFromOtherDC(request, response, action, auditProp);
                } else if (action.equals("loadSiteConfForMismatchValue")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.loadSGConfPropForMismatchValue(request, response, action, "SiteSearchConfiguration");
                } else if (action.equals("fetchSiteConfPropForGivenQuery")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.fetchSGConfPropForGivenQuery(request, response, action, "SiteSearchConfiguration");
                } else if (action.equals("addSearchMigConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // addSearchMigConfiguration and addSitesConfiguration pass the map and mail
                    // the change, as the SG add branch above does.
                    adminMgmtObj.addSearchMigConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("addSitesConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.addSitesConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteSearchMigConfiguration")) {
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    requestHandler.deleteConfiguration(request, response, action, "SearchMigrationConf", "CachedSearchMigrationConfPersistence", auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteSiteSearchConfiguration")) {
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    requestHandler.deleteConfiguration(request, response, action, "SiteSearchConfiguration", "CachedSiteSearchConfPersistence", auditProp);
                    pushAuditMail = true;
                } else if (action.equals("loadSiteSearchConfData")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Loading site-search and search-migration configuration is read-only.
                    adminMgmtObj.loadSitesSearchConfData(request, response, action);
                } else if (action.equals("loadSearchMigConfData")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.loadSearchMigConfData(request, response, action);
                } else if (action.equals("fetchScopeWiseStats")) {
                    AdminQueueInfoActionHandler queueInfo = getAdminQueueInfoActionHandler();
                    // The action name differs from the method it calls, fetchQueueSummary.
                    queueInfo.fetchQueueSummary(request, response, action);
                } else if (action.equals("gridHealthFeeds")) {
                    GridHealthActionHandler gridHealthInfo = getGridHealthActionHandler();
                    // Grid health for this DC and for all DCs are separate methods; neither is
                    // audited.
                    gridHealthInfo.fetchGridHealthFeeds(request, response, action);
                } else if (action.equals("multiDCGridHealth")) {
                    GridHealthActionHandler gridHealthInfo = getGridHealthActionHandler();
                    gridHealthInfo.fetchGridHealthFeedsFromAllDCs(request, response, action);
                } else if (action.equals("moduleDeletion")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // The service parameter is read here and handed over separately. It is null
                    // when the request omits it, and the handler receives that null unchanged.
                    String service = request.getParameter("service");
                    adminMgmtObj.criteriaBasedDeletion(request, response, action, auditProp, service);
                    pushAuditMail = true;
                } else if (action.equals("updateParserThreadCount")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Allocating and removing dynamic parser threads pass the map and raise the
                    // flag.
                    adminMgmtObj.allocateDynamicParserThreads(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteParserThreadCount")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.removeDynamicThreadAllocation(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("stopNewRefresh")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Takes no action string; the map is passed and the flag is raised.
                    adminMgmtObj.stopNewRefresh(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("getErrorDetails")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.getErrorDetails(request, response, action);
                } else if (action.equals("getCriteriaDeletionParams")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    String service = request.getParameter("service");
                    // The service parameter is read the same way as for moduleDeletion, but this
                    // lookup is not audited.
                    adminMgmtObj.getModulesAndFieldsForCriteriaBasedDeletion(request, response, action, service);
                } else if (action.equals("getServiceCallbackConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    String service = request.getParameter("service");
                    adminMgmtObj.getDynamicCallbackConfiguration(request, response, action, service);
                } else if (action.equals("addNewCallbackConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Adding and removing callback configuration pass the map and the service, but
                    // neither raises the mail flag.
                    String service = request.getParameter("service");
                    adminMgmtObj.addDynamicCallbackConfiguration(request, response, action, auditProp, service);
                } else if (action.equals("removeCallbackConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    String service = request.getParameter("service");
                    adminMgmtObj.removeDynamicCallbackConfiguration(request, response, action, auditProp, service);
                } else if (action.equals("indexedfieldInfo")) {
                    AdminServiceInfoActionHandler serviceInfoObj = getAdminServiceInfoActionHandler();
                    serviceInfoObj.getIndexedFieldInfo(request, response, action);
                } else if (action.equals("getLatencyInQueue")) {
                    AdminDiagnosticsActionHandler getLatencyInQueueObj = getAdminDiagnosticsActionHandler();
                    // The service parameter comes from the request, as in the branches above, and
                    // the call is not audited.
                    String service = request.getParameter("service");
                    getLatencyInQueueObj.getLatencyInQueue(request, response, action, service);
                } else if (action.equals("getRedisPoolNames")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.getRedisPoolNames(request, response, action);
                } else if (action.equals("getSchmaNameDetails")) {
                    AdminQueueInfoActionHandler adminQueueObj = getAdminQueueInfoActionHandler();
                    // The action name is spelled "getSchmaNameDetails", and the method called is
                    // getSchmaNameDetailsFromJbossDB.
                    adminQueueObj.getSchmaNameDetailsFromJbossDB(request, response, action);
                } else if (action.equals("getGridHealthInfo")) {
                    GridHealthActionHandler gridHealthActionHandler = getGridHealthActionHandler();
                    gridHealthActionHandler.getAdminGridHealthInfo(request, response, action);
                } else if (action.equals("elasticQueue")) {
                    // elasticQueue and addReserveDataSpace receive only the request and the
                    // response, so they leave no audit trace.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.processElasticQueueRequests(request, response);
                } else if (action.equals("addReserveDataSpace")) {
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.addReserveDataSpace(request, response);
                } else if (action.equals("emptyBlockDeletion")) {
                    // Deletes empty blocks; the map is passed and the flag is raised.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.deleteEmptyBlocks(request, response, auditProp);
                    pushAuditMail = true;

                } else if (action.equals("logChangeData")) {
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.logChangeData(request, response, action, auditProp);
                    pushAuditMail = true;

                } else if (action.equals("dsRepetition")) {
                    // Passes only the request and the response, so nothing is audited.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.addDataspaceRepetition(request, response);
                }else if (action.equals("deleteResiduePath")) {
                	// Passes the action and the map, and raises the flag.
                	AdhocAdminOperationsRequestHandler adminObj = getAdhocAdminOperationsRequestHandler();
                	adminObj.deleteResiduePath(request, response, action, auditProp);
                	pushAuditMail = true;
                }else if (action.equals("triggerIndexJob")) {
                	// Gets the action but no map, so triggering a job leaves no audit trace here.
                	AdhocAdminOperationsRequestHandler adminObj = getAdhocAdminOperationsRequestHandler();
                	adminObj.triggerIndexJob(request, response, action);
                }else if (action.equals("getAccountsQueueDetails")) {
                	AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.getDetailedQueueInformation(request, response);
                } else if (action.equals("getBlockDetails")) {
                    AdminSearchTabActionHandler searchObj = getAdminSearchTabActionHandler();
                    searchObj.getBlockDetailsForService(request, response, action);
                } else if (action.equals("removeOfflineChange")) {
                    // Argument order here is request, response, map, action, unlike the request,
                    // response, action, map order most branches use.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.removeOfflineChange(request, response, auditProp, action);
                    pushAuditMail = true;
                } else if (action.equals("removeOfflineChangesEntry")) {
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.removeOfflineChangesEntry(request, response);
                    pushAuditMail = true;
                } else if (action.equals("addAccountSearchPolicy")) {
                    // The account search-policy and module-shard branches take only the request
                    // and the response.
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.addAccountSearchPolicy(request, response);
                } else if (action.equals("removeAccountSearchPolicy")) {
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.removeAccountSearchPolicy(request, response);
                } else if (action.equals("enableModuleShard")) {
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.enableModuleShard(request, response);
                } else if (action.equals("insertEarMigrationAccount")) {
                    // Recorded and mailed.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.insertEarMigrationAccount(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("requestFullChange")) {
                	// Passes the map but not the flag; removeLiveChange below passes the map and
                	// does raise it.
                	AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.requestFullChange(request, response, auditProp, action);
                } else if (action.equals("removeLiveChange")) {
                	AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.removeLiveChange(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("removeRedisLock")){
                	AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.removeRedisLock(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteRedisStoreNameModifiedTimeEntries")) {
                    // Receives only the response and the action, so nothing from the request
                    // reaches it. The flag is raised while the map stays empty, which sends a mail
                    // without a record.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.deleteRedisStoreNameModifiedTimeEntries(response, action);
                    pushAuditMail = true;
                } else if (action.equals("enableShardLock")) {
                    // The shard-lock toggles pass the map without the flag.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.enableShardLock(request, response, auditProp);
                } else if (action.equals("disableShardLock")) {
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.disableShardLock(request, response, auditProp);
                } else if (action.equals("addDedicatedClient")) {
                    // The action names say DedicatedClient, while the methods called are
                    // add/deleteDedicatedCommonDFSForOrg; both pass the map and neither mails.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.addDedicatedCommonDFSForOrg(request, response, auditProp);
                } else if (action.equals("removeDedicatedClient")) {
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.deleteDedicatedCommonDFSForOrg(request, response, auditProp);
                } else if (action.equals("getQueueCountForIdxTable")) {
                    // Calls getQueueInfo on AdminMgmtActionHandler, held in a variable named like
                    // the adhoc handler.
                    AdminMgmtActionHandler adminFrameWorkObj = getAdminMgmtActionHandler();
                    adminFrameWorkObj.getQueueInfo(request, response);
                }else if (action.equals("skipCriteriaChanges")) {
                	// Passes the action and the map but raises no flag.
                	AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.skipCriteriaChanges(request, response, action, auditProp);
                } else if (action.equals("recordsMatchedForDeletion")) {
                    // A count lookup on the search-tab handler that still raises the flag. With no
                    // map passed, it mails an empty map and writes no record.
                    AdminSearchTabActionHandler queueInfoObj = getAdminSearchTabActionHandler();
                    queueInfoObj.getCriteriaMatchedRecordsCount(request, response);
                    pushAuditMail = true;
                } else if (action.equals("loadToSearchMigrationsDB")) {
                    // The generic DFS operation branches take no audit map. Only
                    // processGenericOperations receives the UserObject.
                    AdminGenericDFSOperationsRequestHandler genericOperations = getAdminGenericDFSOperationsRequestHandler();
                    genericOperations.loadToSearchMigrationsDB(request, response);
                } else if (action.equals("processGenericOperations")) {
                    AdminGenericDFSOperationsRequestHandler genericOperations = getAdminGenericDFSOperationsRequestHandler();
                    genericOperations.processGenericOperations(request, response, userObj);
                } else if (action.equals("viewSummaryForGenericOperations")) {
                    AdminGenericDFSOperationsRequestHandler genericOperations = getAdminGenericDFSOperationsRequestHandler();
                    genericOperations.viewSummaryForGenericOperations(request, response, action);
                } else if (action.equals("getDFSStoreNameDetails")) {
                    AdminQueueInfoActionHandler adminMgmtObj = getAdminQueueInfoActionHandler();
                    adminMgmtObj.getStoreNameDetails(request, response, action);
                } else if (action.equals("getDFSServiceVsStoreNameCount")) {
                    // The only branch that hands everything to a single handleRequest call; the
                    // provider reads whatever it needs from the request itself.
                    DFSIndexStoreNameDetailsDataProvider dataProvider = getDFSIndexStoreNameDetailsDataProvider();
                    dataProvider.handleRequest(request, response);
                } else if (action.equals("getFullDFSServiceDetails")) {
                    AdminQueueInfoActionHandler adminMgmtObj = getAdminQueueInfoActionHandler();
                    adminMgmtObj.getFullServiceDetailsForDownload(request, response, action);
                }else if (action.equals("updateLoadDataParams")) {
                    // Passes the map and raises the flag.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.updateLoadDataParams(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("addToInactiveAccount")) {
                    // addToInactiveAccount passes the map without the flag; removeOffloadedChange
                    // below passes the map with it.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.addToInactiveAccount(request, response, action, auditProp);
                } else if (action.equals("removeOffloadedChange")) {
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.removeOffloadedChange(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteNotebookSharedIndexOperations")) {
                    // The action name is plural, and the method called is singular,
                    // deleteNotebookSharedIndexOperation.
                    AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                    adhocAdminOperationsRequestHandler.deleteNotebookSharedIndexOperation(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteBlockFromBlockIdStore")) {
                    AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                    adhocAdminOperationsRequestHandler.deleteBlockFromBlockIdStore(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("loadEventsConfData")) {
                    // Takes only the response and the action, so no request parameter reaches it.
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.loadEventsConfData(response, action);
                } else if (action.equals("fetchEventConfPropForGivenQuery")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Queries the SearchGridJobsConfiguration table through a method separate from
                    // the SG-configuration query.
                    adminMgmtObj.fetchEventsConfPropForGivenQuery(request, response, action, "SearchGridJobsConfiguration");
                } else if (action.equals("addEventsConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.addEventsConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteEventsConfiguration")) {
                    AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                    requestHandler.deleteConfiguration(request, response, action, "SearchGridJobsConfiguration", "EventsCachedPersistence", auditProp);
                    pushAuditMail = true;
                } else if (action.equals("updateEventsConfData")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Uses updateCachedEventConfData, not updateCachedConfData. It passes the same
                    // SearchGridJobsConfiguration and EventsCachedPersistence pair that
                    // deleteEventsConfiguration uses.
                    adminMgmtObj.updateCachedEventConfData(request, response, action, auditProp, "SearchGridJobsConfiguration", "EventsCachedPersistence");
                    pushAuditMail = true;
                } else if (action.equals("enableLucene9ForStoreName")) {
                    // The Lucene9 enable/disable, upgrade scheduling and delta-service toggles all
                    // pass the map and leave the flag false.
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.enableLucene9ForStoreName(request, response, auditProp);
                } else if (action.equals("disableLucene9ForStoreName")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.disableLucene9ForStoreName(request, response, auditProp);
                } else if (action.equals("scheduleLuceneUpgrade")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.scheduleLuceneUpgrade(request, response, auditProp);
                } else if (action.equals("deleteScheduledUpgrade")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.deleteScheduledUpgrade(request, response, auditProp);
                } else if (action.equals("enableDeltaService")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.enableDeltaService(request, response, auditProp);
                } else if (action.equals("disableDeltaService")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    adminMgmtObj.disableDeltaService(request, response, auditProp);
                } else if (action.equals("increaseVectorEnableApiQuota")) {
                    // The vector quota and chunking toggles pass the map without raising the flag.
                    AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                    adhocAdminOperationsRequestHandler.increaseVectorEnableApiQuota(request, response, auditProp);
                } else if (action.equals("enableChunking")) {
                    AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                    adhocAdminOperationsRequestHandler.enableChunkingForStoreName(request, response, auditProp);
                } else if (action.equals("disableChunking")) {
                    AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                    adhocAdminOperationsRequestHandler.disableChunkingForStoreName(request, response, auditProp);
                } else if (action.equals("addToCSPConfigurationDB")) {
                    // The CSP configuration branches go to AdhocUIOperationsRequestHandler, from
                    // the restapi package, and all of them raise the flag.
                    AdhocUIOperationsRequestHandler uiOperationsRequestHandler = getAdhocUIOperationsRequestHandler();
                    uiOperationsRequestHandler.addToCSPConfigurationDB(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("alterCSPConfigurationForID")) {
                    AdhocUIOperationsRequestHandler uiOperationsRequestHandler = getAdhocUIOperationsRequestHandler();
                    uiOperationsRequestHandler.alterCSPConfigurationForID(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteFromCSPConfigurationDBForId")) {
                    AdhocUIOperationsRequestHandler uiOperationsRequestHandler = getAdhocUIOperationsRequestHandler();
                    uiOperationsRequestHandler.deleteFromCSPConfigurationDBForId(request, response, auditProp);
                    pushAuditMail = true;
                }else if (action.equals("addToPremiumAccountsValidateDocsInfo")) {
                    // Adding and deleting premium validate-docs entries are both recorded and
                    // mailed.
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.addToPremiumAccountsValidateDocsInfo(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteFromPremiumAccountsValidateDocsInfo")) {
                    AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                    adminFrameWorkObj.deleteFromPremiumAccountsValidateDocsInfo(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("renamePaths")) {
                    // Argument order is map then action, as in removeOfflineChange.
                    AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                    adhocAdminOperationsRequestHandler.renamePaths(request, response, auditProp, action);
                    pushAuditMail = true;
                } else if (action.equals("deleteFromServiceFieldTypes")) {
                    AdhocAdminOperationsRequestHandler operationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                    // Receives no map, yet raises the flag, so it mails an empty map.
                    operationsRequestHandler.deleteFromServiceFieldTypes(request, response);
                    pushAuditMail = true;
                } else if (action.equals("clearDeltaIndexLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    // Delta counterpart of clearIndexLock: it names its own table pair and, like
                    // clearIndexLock, sends no mail.
                    queueInfoObj.clearDeltaIndexLock(request, response, action, auditProp, "DeltaIndexLockTable", "delta_index_lock_table");
                } else if (action.equals("clearDeltaIndexOperationLock")) {
                    AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                    // clearDeltaIndexLockOperation serves this branch with "main" and the next
                    // with "dr"; that string is the only difference between the two calls.
                    queueInfoObj.clearDeltaIndexLockOperation(request, response, action, auditProp, "main");
                } else if (action.equals("clearDRDeltaIndexLock")) {
                    // Built with new rather than the factory used by the branch above, so an
                    // override of getAdminQueueInfoActionHandler does not reach it.
                    AdminQueueInfoActionHandler queueInfoObj = new AdminQueueInfoActionHandler();
                    queueInfoObj.clearDeltaIndexLockOperation(request, response, action, auditProp, "dr");
                } else if (action.equals("deleteFromDeltaIndexBasedOnCriteria")) {
                    // From here down to setENUMSentenceSyntax, handlers are constructed directly
                    // rather than through the factories.
                    AdhocAdminOperationsRequestHandler operationsRequestHandler = new AdhocAdminOperationsRequestHandler();
                    operationsRequestHandler.deleteFromDeltaIndexBasedOnCriteria(request, response, auditProp, action);
                    pushAuditMail = true;
                } else if (action.equals("changeDeltaIndexRetentionPolicyForModule")) {
                    AdhocAdminOperationsRequestHandler operationsRequestHandler = new AdhocAdminOperationsRequestHandler();
                    operationsRequestHandler.changeDeltaIndexRetentionPolicyForModule(request, response, auditProp, action);
                    pushAuditMail = true;
                } else if (action.equals("deleteFromDeltaIndexCleanupOperation")) {
                    AdhocAdminOperationsRequestHandler operationsRequestHandler = new AdhocAdminOperationsRequestHandler();
                    operationsRequestHandler.deleteFromDeltaIndexCleanupOperation(request, response, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("retryFailedAccountsInDeltaIndexCleanupOperations")) {
                    AdhocAdminOperationsRequestHandler operationsRequestHandler = new AdhocAdminOperationsRequestHandler();
                    // Receives no map but raises the flag.
                    operationsRequestHandler.retryFailedAccountsInDeltaIndexCleanupOperations(request, response);
                    pushAuditMail = true;
                } else if (action.equals("deletePromptConfiguration")) {
                    // Delete, delete-all, update and update-default prompt branches mail the
                    // change. addNewPromptConfiguration passes the map without the flag.
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    requestHandler.deletePromptConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("deleteAllPromptConfiguration")) {
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    requestHandler.deleteAllPromptConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("addNewPromptConfiguration")) {
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    requestHandler.addNewPromptConfiguration(request, response, action, auditProp);
                } else if (action.equals("updatePromptConfiguration")) {
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    requestHandler.updatePromptConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("updateDefaultPromptConfiguration")) {
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    requestHandler.updateDefaultPromptConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("editPromptConfiguration")) {
                    AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                    // Editing a prompt goes through AdminMgmtActionHandler instead of the adhoc
                    // handler used by the other prompt branches.
                    adminMgmtObj.editPromptConfiguration(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("enableInverseIndexing")) {
                    // Enabling and disabling inverse indexing use a new InverseIndexHandler; both
                    // pass the map and raise the flag.
                    InverseIndexHandler inverseIndexHandler = new InverseIndexHandler();
                    inverseIndexHandler.enableInverseIndexing(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("disableInverseIndexing")) {
                    InverseIndexHandler inverseIndexHandler = new InverseIndexHandler();
                    inverseIndexHandler.disableInverseIndexing(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("updateServicesConf")) {
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    // Service-configuration updates and public store-name additions pass the map
                    // and mail the change.
                    requestHandler.updateServicesConfTableEntry(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("addPublicStoreName")) {
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    requestHandler.addToPublicStoreNameDetails(request, response, action, auditProp);
                    pushAuditMail = true;
                } else if (action.equals("appendIndexHandler")) {
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    // Takes only the request and the response.
                    requestHandler.handleAppendIndexHandler(request, response);
                } else if (action.equals("addOrRmvUserInAdminPageTables")) {
                    AdminAuthorizationActionHandler authHandler = new AdminAuthorizationActionHandler();
                    // Uses a directly constructed authorization handler. It passes the map but
                    // raises no mail flag.
                    authHandler.addOrRmvUserInAdminPageTables(request, response, auditProp);
                } else if (action.equals("setENUMSentenceSyntax")) {
                    AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                    // Takes only the request and the response; the GET chain reads the same
                    // setting through getENUMSentenceSyntax.
                    requestHandler.setENUMSentenceSyntax(request, response);
                } else if (action.equals("startUpgradeForSingleChunkAccounts")
                           || action.equals("startUpgradeForMultiChunkAccount")
                           || action.equals("resumeSingleChunkUpgrade")
                           || action.equals("resumeMultiChunkUpgrade")
                           || action.equals("initiateSingleChunkUpgradeAsNewOperation")
                           || action.equals("initiateMultiChunkUpgradeAsNewOperation")
                           || action.equals("killSingleChunkMigration")
                           || action.equals("killMultiChunkMigration")
                           || action.equals("retryMultiChunkRename")
                           || action.equals("revertMultiChunkRename")
                           || action.equals("reinitAfterRestart")
                           || action.equals("initDataNodeWorker")
                           || action.equals("refreshDataNodeWorkers")
                           || action.equals("pauseDataNodeWorker")
                           || action.equals("resumeDataNodeWorker")
                           || action.equals("stopDataNodeWorker")
                           || action.equals("stopAllDataNodeWorkers")
                           || action.equals("pauseAllDataNodeWorkers")
                           || action.equals("resumeAllDataNodeWorkers")
                           || action.equals("pauseAllSchedulers")
                           || action.equals("resumeAllWorkers")
                           || action.equals("retryAllFailedAccounts")
                           || action.equals("getGlobalPauseStatus")
                           || action.equals("getUpgradeOverviewCounts")
                           || action.equals("getEligibleAccountsList")
                           || action.equals("getActiveAccountsList")
                           || action.equals("getAllActiveDNs")
                           || action.equals("addAccountsToEligible")
                           || action.equals("moveAccountsToActive")
                           || action.equals("loadAccountsFromDB")
                           || action.equals("getDBLoadStatus")
                           || action.equals("removeAccountFromActive")
                           || action.equals("removeAllAccountFromActive")) {
                    // Lucene index upgrade actions are delegated to the upgrade UI handler, which decides whether they are audited
                    LuceneUpgradeIndexUIRequestHandler l9Handler = new LuceneUpgradeIndexUIRequestHandler();
                    // The shared audit map is handed over, so whatever the upgrade handler puts in
                    // it is written as an audit record after dispatch.
                    l9Handler.handleAction(action, request, response, auditProp);
                    // Evaluated only after handleAction returns; a throw skips it and no mail goes
                    // out. Several of these names, getUpgradeOverviewCounts for example, also
                    // exist in the GET chain, where no audit map is kept.
                    pushAuditMail = l9Handler.isAuditAction(action);
                } else if (action.equals("enableMultiGrid")) {
                    // The multi-grid and DC-state branches take only the request and the response,
                    // so they are never audited. The name "deleteMutiGridForStoreName" must be
                    // sent exactly as spelled.
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.enableMultiGrid(request, response);
                } else if (action.equals("deleteMutiGridForStoreName")) {
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.deleteMutiGridForStoreName(request, response);
                } else if (action.equals("addMultiGridForStoreName")) {
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.addMultiGridForStoreName(request, response);
                } else if (action.equals("deleteDfsPathForGrid")) {
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.deleteDfsPathForGrid(request, response);
                }else if (action.equals("updateDCState")) {
                    AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                    adhocHandler.updateDCState(request, response);
                } else {
                    // The log line omits the unknown action's name. The map is still empty and the
                    // flag false, so the audit steps below do nothing.
                    LOGGER.log(Level.SEVERE, "Unknown action found in admin page operations");
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Unknown action found in admin page operations");
                }
            } else {
                // Reached when the action parameter is null. No branch runs, so the audit steps
                // below find an empty map and a false flag.
                LOGGER.log(Level.SEVERE, "No action variable in url");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "No action variable in url");
            }

            // Runs for every branch whose handler left entries in the map, including those that
            // never raise the mail flag, such as clearIndexLock.
            if (auditProp.size() > 0) {
                // Passes the user, the action and the map to addRecordInAdminAuditInfo on the bean
                // that AdminPageUtil.getSGMgmtBean() returns. An exception here goes to the catch
                // below, after the handler has already run, and the mail is then skipped.
                AdminPageUtil.getSGMgmtBean().addRecordInAdminAuditInfo(userObj, action, auditProp);
            }
            if (pushAuditMail) {
                // Runs after the record, so it is reached only when recording succeeded or was not
                // needed. It receives the map as it stands, which is empty for branches that raise
                // the flag without passing the map.
                AuditMailUtil.pushAdminPageAuditMail(userObj, auditProp, action);
            }
        } catch (Exception e) {
            // The action is concatenated as is, so the log shows "null" when it was missing.
            LOGGER.log(Level.SEVERE, "Exception thrown while processing the ajax call in admin page for the " + action + " action", e);
            String msg;
            // Only these two actions put the exception text in the reply, as "Exception!! "
            // followed by getMessage(). That part prints "null" when the exception has no message.
            // The null check keeps this test from throwing when action is absent.
            if (action != null && (action.equals("loadMigrationData") || action.equals("loadBalancingData"))) {
                msg = "Exception!! " + e.getMessage();
            } else {
                msg = "Exception thrown while processing the ajax call in admin page";
            }
            // Every other failure gets the same fixed message, so details appear only in the log.
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        }
    }

    // User details are taken from the current IAM user and the request's roles. A cross-DC call,
    // which has no signed-in user, names them in its digest-checked parameters
    public UserObject getUserObj(HttpServletRequest request){
        // A null current user is what switches all three fields to request parameters.
        User currentUser = IAMUtil.getCurrentUser();
		 // With a signed-in user the ZUID is turned into its decimal string; a ZUID of 12345 gives
		 // "12345". Without one, the userId parameter is used unchecked and is null if absent.
		 String userId = (currentUser != null) ? ""+currentUser.getZUID() : request.getParameter("userId");
		 // The userRole parameter counts only when there is no current user and the parameter is
		 // present. Otherwise getUserRole decides from the servlet roles and gives "" if none
		 // match. With no IAM user and userRole=SearchAdmin, the role is SearchAdmin. A signed-in
		 // user sending the same parameter gets the role from isUserInRole instead.
		 String userRole = (currentUser == null && request.getParameter("userRole") != null) ? request.getParameter("userRole") : getUserRole(request);
		 
		// Taken from the primary email, or from the userMailId parameter, which may be null.
		String mailId = (currentUser != null) ? currentUser.getPrimaryEmail() : request.getParameter("userMailId");
		// The three values are stored as they are; nothing here checks that they are present or
		// consistent.
		UserObject userObj = new UserObject();
		userObj.setUserRole(userRole);
		userObj.setUserId(userId);
		userObj.setMailId(mailId);
		return userObj;
	}

    /**
     * Has the same dispatch shape as the POST method, but keeps no audit map and sends no mail, so
     * nothing a GET handler does is recorded here. Only the refresh*DocsToBeProcessed and
     * refreshFailedRowsCount branches receive the UserObject. As in POST, getUserObj runs before
     * the try, so its exceptions reach the caller.
     */
    public void processGetRequestActions(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // No null check precedes the chain. A missing parameter makes the first equals throw a
        // NullPointerException, and the catch below answers it with the generic message.
        String action = request.getParameter("action");
        UserObject userObj = getUserObj(request);
        try {
            // The four docs-to-be-processed refreshes, for main, DR two, DR and operations, are
            // separate handler methods that each take the UserObject.
            if (action.equals("refreshMainDocsToBeProcessed")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.refreshMainDocsToBeProcessed(request, response, action, userObj);
            } else if (action.equals("refreshDRTwoDocsToBeProcessed")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.refreshDRTwoDocsToBeProcessed(request, response, action, userObj);
            } else if (action.equals("refreshDRDocsToBeProcessed")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.refreshDRDocsToBeProcessed(request, response, action, userObj);
            } else if (action.equals("refreshOprDocsToBeProcessed")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.refreshOprDocsToBeProcessed(request, response, action, userObj);
            } else if (action.equals("refreshFailedRowsCount")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.refreshFailedRowsCount(request, response, action, userObj);
            } else if (action.equals("refreshOfflineProcessRowsCount")) {
                // Unlike refreshFailedRowsCount above, this one receives no UserObject.
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.refreshOfflineProcessRowsCount(request, response, action);
            } else if (action.equals("refreshAPIKey")) {
                AdminAuthorizationActionHandler authorizationObj = getAdminAuthorizationActionHandler();
                authorizationObj.refreshAPIKey(request, response, action);
            } else if (action.equals("blockbalancer")) {
                // The DFS action names shared with POST (blockbalancer, migration,
                // loadMigrationData, loadBalancingData, inconsistent, indexSharding) reach their
                // *GetActions or *DataGet methods here, each with the action string.
                AdminDfsOprnActionHandler dfsOprnObj = getAdminDfsOprnActionHandler();
                dfsOprnObj.balancingGetActions(request, response, action);
            } else if (action.equals("migration")) {
                AdminDfsOprnActionHandler dfsOprnObj = getAdminDfsOprnActionHandler();
                dfsOprnObj.migrationGetActions(request, response, action);
            } else if (action.equals("loadMigrationData")) {
                AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                admindfsObj.loadMigrationDataGet(request, response, action);
            } else if (action.equals("getEarMigrationAccountsForState")) {
                AdhocAdminOperationsRequestHandler requestHandler = getAdhocAdminOperationsRequestHandler();
                requestHandler.getEarMigrationAccounts(request, response, action);
            } else if (action.equals("getShardPaths")) {
                AdminDfsOprnActionHandler dfsOperObj = getAdminDfsOprnActionHandler();
                dfsOperObj.getShardPaths(request, response, action);
            } else if (action.equals("getInvalidStoreNames")) {
                AdminDfsOprnActionHandler dfsOperObj = getAdminDfsOprnActionHandler();
                dfsOperObj.getInvalidStoreNames(request, response, action);
            } else if (action.equals("loadBalancingData")) {
                AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                admindfsObj.loadBalancingDataGet(request, response, action);
            } else if (action.equals("inconsistent")) {
                AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                admindfsObj.inconsistentGetActions(request, response, action);
            } else if (action.equals("indexSharding")) {
                AdminDfsOprnActionHandler admindfsObj = getAdminDfsOprnActionHandler();
                admindfsObj.indexShardingGetActions(request, response, action);
            } else if (action.equals("indexLockTableView")) {
                // indexLockTableView and deltaIndexLockTableView both call getLockTableViewData
                // and differ only in the action string passed. The two operation-lock views do the
                // same with getIndexOperationLockTableViewData.
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getLockTableViewData(request, response, action);
            } else if (action.equals("indexOperationLockTableView")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getIndexOperationLockTableViewData(request, response, action);
            } else if (action.equals("deltaIndexLockTableView")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getLockTableViewData(request, response, action);
            } else if (action.equals("drIndexLockTableDetails")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.drIndexLockTableDetails(request, response, action);
            } else if (action.equals("deltaIndexOperationLockTableView")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getIndexOperationLockTableViewData(request, response, action);
            } else if (action.equals("viewRetryIndexLockDetails")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getRetryIndexLockDetails(request, response, action);
            } else if (action.equals("viewLockDetailsTable")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getLockedDetails(request, response, action);
            } else if (action.equals("drDeltaIndexLockTableDetails")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.drDeltaIndexLockTableDetails(request, response, action);
            } else if (action.equals("drDeltaRetryIndexLockTableDetails")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.drDeltaRetryIndexLockTableDetails(request, response, action);
            } else if (action.equals("latestErrorView")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getLatestErrorDetails(request, response, action);
            } else if (action.equals("drViewLatestErrors")) {
                // The same name in POST calls drViewLatestErrors; here it calls
                // getDrLatestErrorDetails.
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getDrLatestErrorDetails(request, response, action);
            } else if (action.equals("latestErrorViewForSupportUsers")) {
                // Goes to the diagnostics handler, while the other latest-error views use the
                // queue handler.
                AdminDiagnosticsActionHandler diagnosticsObj = getAdminDiagnosticsActionHandler();
                diagnosticsObj.getErrorDetailsForSuppRole(request, response, action);
            } else if (action.equals("viewTopZsoidTable")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getTopZsoidsFromRedisAndDB(request, response, action);
            } else if (action.equals("getParserThreadCount")) {
                // getParserThreadCount, getParserThreadAllocation and getParserThreadLock call
                // getActiveParserThreadsCount, getDynamicThreadsCount and getParserThreadsInfo
                // respectively.
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getActiveParserThreadsCount(request, response, action);
            } else if (action.equals("getParserThreadAllocation")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getDynamicThreadsCount(request, response, action);
            } else if (action.equals("getParserThreadLock")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getParserThreadsInfo(request, response, action);
            } else if (action.equals("getEmptyBlocks")) {
                // fetchEmptyBlocks takes only the request and the response; the POST action
                // emptyBlockDeletion calls the matching deleteEmptyBlocks.
                AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                adminFrameWorkObj.fetchEmptyBlocks(request, response);
            } else if (action.equals("getPendingServicesList")) {
                AdminDfsOprnActionHandler dfsOperObj = getAdminDfsOprnActionHandler();
                dfsOperObj.getPendingServicesList(request, response, action);
            } else if (action.equals("getIndexDetails")) {
                // IndexStatsRequestHandler comes from the imported admin package and is always
                // built with new, as there is no factory for it.
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.showIndexDetails(request, response, action);
            } else if (action.equals("getIndexSummary")) {
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.getIndexSummary(request, response, action);
            } else if (action.equals("getModuleWiseDocs")) {
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.showModuleWiseDocs(request, response, action);
            } else if (action.equals("getServices")) {
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.showServices(request, response, action);
            } else if (action.equals("getServicesForDebugging")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                // Calls showServices on the queue handler, while getServices above calls the
                // index-stats handler's method of the same name.
                queueInfoObj.showServices(request, response, action);
            } else if (action.equals("moduleInfo")) {
                // The POST chain sends moduleInfo to AdminServiceInfoActionHandler; here the queue
                // handler serves it.
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.moduleInfo(request, response, action);
            } else if (action.equals("getChangeTypes")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getChangeTypes(request, response, action);
            } else if (action.equals("getAppendUUIDs")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.showAppendUUIDs(request, response, action);
            } else if (action.equals("isMetaOnlyService")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.isMetaOnlyService(request, response, action);
            } else if (action.equals("getOfflineAccountDetails")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getOfflineAccountDetails(request, response, action);
            } else if (action.equals("getOfflineDebugHistory")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.getOfflineDebugHistory(request, response, action);
            } else if (action.equals("getIndexMetrics")) {
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.getIndexMetrics(request, response, action);
            } else if (action.equals("getFieldsList")) {
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.getFieldsList(request, response, action);
            } else if (action.equals("getFieldDetails")) {
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.showFieldDetails(request, response, action);
            } else if (action.equals("getAllFieldDetails")) {
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.showAllFieldDetails(request, response, action);
            } else if (action.equals("getAllIndexFiles")) {
                IndexStatsRequestHandler indexStatsHandler = new IndexStatsRequestHandler();
                indexStatsHandler.showAllIndexFiles(request, response, action);
            } else if (action.equals("latestErrorForService")) {
                AdhocAdminOperationsRequestHandler queueInfoObj = getAdhocAdminOperationsRequestHandler();
                queueInfoObj.getLatestErrorForService(request, response, action);
            } else if (action.equals("compareScopeAndGetReport")) {
                // The only branch that calls a static utility instead of a handler instance.
                DBComparisonUtil.compareDDVsDBAndGetReport(request, response);
            } else if (action.equals("getCriteriaChangesCount")) {
                AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                adminFrameWorkObj.getCriteriaChangesCount(request, response, action);
            } else if (action.equals("getOfflineServiceData")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                // The action starts with "get", but the method called is setOfflineServiceData,
                // and getOfflineSummary likewise calls setSummaryForOfflineRanAccounts.
                queueInfoObj.setOfflineServiceData(request, response);
            } else if (action.equals("getOfflineSummary")) {
                AdminQueueInfoActionHandler queueInfoObj = getAdminQueueInfoActionHandler();
                queueInfoObj.setSummaryForOfflineRanAccounts(request, response);
            } else if (action.equals("getBlockCompletionStatus")) {
                AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                adminFrameWorkObj.getBlockCompletionStatus(request, response);
            } else if (action.equals("viewOffloadedChanges")) {
                AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                adminFrameWorkObj.viewOffloadedChanges(request, response, action);
            } else if (action.equals("getLuceneVersionForStoreName")) {
                AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                adminMgmtObj.getLuceneVersionForStoreName(request, response);
            } else if (action.equals("getLuceneUpgradedStoreNames")) {
                AdhocAdminOperationsRequestHandler adminFrameWorkObj = getAdhocAdminOperationsRequestHandler();
                adminFrameWorkObj.getLuceneUpgradedStoreNames(request, response);
            } else if (action.equals("getSgConfForLucene9Table")) {
                AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                adminMgmtObj.getSgConfForLucene9Table(request, response, action);
            } else if (action.equals("getMigrationInsightsDetails")) {
                // Migration-insight views go through the factory, so a subclass can replace that
                // handler.
                MigrationInsightsRequestHandler clientRequestHandler = getMigrationInsightsRequestHandler();
                clientRequestHandler.getMigrationInsightsDetails(request, response);
            } else if (action.equals("getMigrationStageDetails")) {
                MigrationInsightsRequestHandler clientRequestHandler = getMigrationInsightsRequestHandler();
                clientRequestHandler.getMigrationStageDetails(request, response);
            } else if (action.equals("getDeltaMigrationAccounts")){
                // The self-reindex views use a SelfReindexHandler built with new, the same class
                // the POST add-migration branches use.
                SelfReindexHandler handler = new SelfReindexHandler();
                handler.getIndexMigrationAccounts(request, response, action);
            }
            else if (action.equals("getServicesListForSelfReindex")){
                SelfReindexHandler handler = new SelfReindexHandler();
                handler.getServicesAndModulesForReindexing(request, response, action);
            }else if (action.equals("getSelfReindexingMigrationStatus")){
                SelfReindexHandler handler = new SelfReindexHandler();
                handler.getSelfReindexingMigrationStatus(request, response, action);
            }else if (action.equals("getCSPConfigurations")) {
                AdhocUIOperationsRequestHandler uiRequestHandler = getAdhocUIOperationsRequestHandler();
                uiRequestHandler.getCSPConfigurations(request, response, action);
            } else if (action.equals("insertInitialAdminUserOnDC")) {
                // The two new-DC user branches share one handler type obtained from its factory.
                AdminPageNewDCUserAdditionHandler newDCUserAdditionHandler = getAdminPageNewDCUserAdditionHandler();
                newDCUserAdditionHandler.addAdminUserInAdminPageUserInfo(request, response, action);

            } else if (action.equals("addNewDCToExistingUser")) {
                AdminPageNewDCUserAdditionHandler newDCUserAdditionHandler = getAdminPageNewDCUserAdditionHandler();
                newDCUserAdditionHandler.addNewDCEntryInAdminPageDCInfoTable(request, response, action);
            } else if (action.equals("getPromptConfiguration")) {
                // Prompt lookups build the adhoc handler directly instead of using the factory.
                AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                requestHandler.getPromptConfiguration(request, response);
            } else if (action.equals("getAllPromptConfiguration")) {
                AdhocAdminOperationsRequestHandler requestHandler = new AdhocAdminOperationsRequestHandler();
                requestHandler.getAllPromptConfiguration(request, response);
            } else if (action.equals("getAllConfiguredRetentionPolicies")) {
                AdhocAdminOperationsRequestHandler operationsRequestHandler = new AdhocAdminOperationsRequestHandler();
                // Receives only the response and the action.
                operationsRequestHandler.getAllConfiguredRetentionPolicies(response, action);
            } else if (action.equals("getPromptDefaultVersions")) {
                AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                adminMgmtObj.getKeyVsDefaultVersionMapping(request, response, action);
            } else if (action.equals("getDefaultPromptAndVersionsListForKey")) {
                AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                adminMgmtObj.getDefaultPromptAndVersionsListForKey(request, response, action);
            } else if (action.equals("getPromptForKey")) {
                AdminMgmtActionHandler adminMgmtObj = getAdminMgmtActionHandler();
                adminMgmtObj.getPromptConfigurationForKey(request, response, action);
            } else if (action.equals("getInverseIndexDetails")) {
                // getInverseIndexDetails and getInverseIndexStatusCodes get only the response and
                // the action; the scheduled-account check also receives the request.
                InverseIndexHandler inverseIndexHandler = new InverseIndexHandler();
                inverseIndexHandler.getInverseIndexDetails(response, action);
            } else if (action.equals("isAccountScheduledForInverseIndex")) {
                InverseIndexHandler inverseIndexHandler = new InverseIndexHandler();
                inverseIndexHandler.isAccountAlreadyScheduledForInverseIndex(request, response, action);
            } else if (action.equals("getInverseIndexStatusCodes")) {
                InverseIndexHandler inverseIndexHandler = new InverseIndexHandler();
                inverseIndexHandler.getInverseIndexStatusCodes(response, action);
            } else if (action.equals("getVectorEnabledAccountsSummaryForService")) {
                AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                adhocAdminOperationsRequestHandler.getVectorEnabledAccountsSummaryForService(request, response);
            } else if (action.equals("getENUMSentenceSyntax")) {
                AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                adhocAdminOperationsRequestHandler.getENUMSentenceSyntax(request, response, action);
            } else if (action.equals("getOfflineContextFromDiagnostics")) {
                AdhocAdminOperationsRequestHandler diagnosticsObj = getAdhocAdminOperationsRequestHandler();
                diagnosticsObj.getOfflineContextFromDiagnostics(request, response, action);
            } else if (action.equals("getSearchAggregationConf")) {
                AdminSearchTabActionHandler searchObj = getAdminSearchTabActionHandler();
                searchObj.getSearchAggregationConf(request, response, action);
            } else if (action.equals("checkSingleChunkUpgradeStatus")
                       || action.equals("checkMultiChunkUpgradeStatus")
                       || action.equals("getUpgradeOverviewCounts")
                       || action.equals("getEligibleAccountsList")
                       || action.equals("getActiveAccountsList")
                       || action.equals("getAllActiveDNs")
                       || action.equals("getEligibleServiceSummary")
                       || action.equals("getMultiChunkChunkDetails")
                       || action.equals("getAccountsOnDataNode")
                       || action.equals("getMultiChunkStoreStatusSummary")
                       || action.equals("getGlobalPauseStatus")
                       || action.equals("getDBLoadStatus")) {
                // Read-only Lucene upgrade actions; nothing is audited for them
                LuceneUpgradeIndexUIRequestHandler l9Handler = new LuceneUpgradeIndexUIRequestHandler();
                // The handler gets a new empty map each time and this method never reads it
                // afterwards, so no audit entry from this path is kept. Names such as
                // getGlobalPauseStatus are accepted by both entry points.
                l9Handler.handleAction(action, request, response, new HashMap<String, String>());
            } else if (action.equals("getSplitIndexNewPathStatus")) {
                // The split-index status and account search-policy lookups take only the request
                // and the response.
                AdhocAdminOperationsRequestHandler adhocAdminOperationsRequestHandler = getAdhocAdminOperationsRequestHandler();
                adhocAdminOperationsRequestHandler.getSplitIndexNewPathStatus(request, response);
            }else if (action.equals("getAccountSearchPolicy")) {
                AdhocAdminOperationsRequestHandler adhocHandler = getAdhocAdminOperationsRequestHandler();
                adhocHandler.getAccountSearchPolicy(request, response);
            } else {
                // Mirrors the POST unknown-action reply; the action name is not logged.
                LOGGER.log(Level.SEVERE, "Unknown action found in admin page operations");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Unknown action found in admin page operations");
            }
        } catch (Exception e) {
            // Also the path taken when action is null, through the NullPointerException from the
            // first equals.
            LOGGER.log(Level.SEVERE, "Exception thrown while processing the get ajax call in admin page for the " + action + " action", e);
            String msg;
            // loadMigrationData and loadBalancingData exist in this chain too, so their GET
            // failures also expose the exception text. Here the null check is needed, because a
            // missing action does arrive in this catch.
            if (action != null && (action.equals("loadMigrationData") || action.equals("loadBalancingData"))) {
                msg = "Exception!! " + e.getMessage();
            } else {
                msg = "Exception thrown while processing the ajax call in admin page";
            }
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        }
    }

    /**
     * Checks the three servlet roles in a fixed order and returns the first that matches. A user
     * in both SearchAdmin and SearchSupportUser gets SearchSupportUser, and a user in none of the
     * three gets an empty string.
     */
    protected String getUserRole(HttpServletRequest request) {
        // The empty default is what getUserObj stores when no role matches.
        String userRole = "";
        if (request.isUserInRole("SearchSupportUser")) {
            userRole = "SearchSupportUser";
        } else if (request.isUserInRole("SearchAdmin")) {
            userRole = "SearchAdmin";
        } else if (request.isUserInRole("SearchViewer")) {
            userRole = "SearchViewer";
        }
        return userRole;
    }

    /**
     * Each factory from here down returns a new instance on every call, and none is cached. Each
     * is protected, so a subclass can substitute its handler, but only branches that call the
     * factory see the substitute.
     */
    protected AdminMgmtActionHandler getAdminMgmtActionHandler() {
        return new AdminMgmtActionHandler();
    }

    protected AdminAuthorizationActionHandler getAdminAuthorizationActionHandler() {
        return new AdminAuthorizationActionHandler();
    }

    /**
     * The most used factory; several adhoc branches bypass it with new
     * AdhocAdminOperationsRequestHandler().
     */
    protected AdhocAdminOperationsRequestHandler getAdhocAdminOperationsRequestHandler() {
        return new AdhocAdminOperationsRequestHandler();
    }

    protected AdminDfsOprnActionHandler getAdminDfsOprnActionHandler() {
        return new AdminDfsOprnActionHandler();
    }

    protected AdminDiagnosticsActionHandler getAdminDiagnosticsActionHandler() {
        return new AdminDiagnosticsActionHandler();
    }

    protected AdminGenericDFSOperationsRequestHandler getAdminGenericDFSOperationsRequestHandler() {
        return new AdminGenericDFSOperationsRequestHandler();
    }

    protected AdminPageNewDCUserAdditionHandler getAdminPageNewDCUserAdditionHandler() {
        return new AdminPageNewDCUserAdditionHandler();
    }

    /**
     * Branches that call this factory see an override; clearDRDeltaIndexLock does not, since it
     * uses new directly.
     */
    protected AdminQueueInfoActionHandler getAdminQueueInfoActionHandler() {
        return new AdminQueueInfoActionHandler();
    }

    protected AdminSearchTabActionHandler getAdminSearchTabActionHandler() {
        return new AdminSearchTabActionHandler();
    }

    protected AdminServiceInfoActionHandler getAdminServiceInfoActionHandler() {
        return new AdminServiceInfoActionHandler();
    }

    protected GridHealthActionHandler getGridHealthActionHandler() {
        return new GridHealthActionHandler();
    }

    /**
     * Serves only the getDFSServiceVsStoreNameCount branch.
     */
    protected DFSIndexStoreNameDetailsDataProvider getDFSIndexStoreNameDetailsDataProvider() {
        return new DFSIndexStoreNameDetailsDataProvider();
    }

    protected MigrationInsightsRequestHandler getMigrationInsightsRequestHandler(){
        return new MigrationInsightsRequestHandler();
    }

    /**
     * Serves the CSP configuration branches in both chains.
     */
    protected AdhocUIOperationsRequestHandler getAdhocUIOperationsRequestHandler(){
        return new AdhocUIOperationsRequestHandler();
    }
}
