/*
 * Turns rows from a service's change collector table into rows of its index operations table,
 * doing the DFS file work each change needs along the way. processAndCrawlData checks the store
 * name, handles reindex start/end markers and change type 17 itself, then calls crawlData.
 * crawlData dispatches deletes, criteria deletes and add/update changes, and maps FSException
 * error codes onto either a failed-row record or a locked account. Add/update changes either reuse
 * an already parsed DFS block or fetch and parse the files, queuing OCR messages on the
 * CrawlStatus when images are found; processFileChangeWithOCR finishes those later. Change maps
 * gathered in CrawlStatus are batch-inserted by addIndexOperations, and removeFromChangeCollector
 * deletes their source rows by ID.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.mgmt.TrashIndexHandler;
import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.parser.Base64Transformer;
import com.adventnet.zoho.search.parser.ParserException;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.Base64FileUtil;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.GetContentException;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.OCRUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.util.ZSPreparedStatement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.serial.SerialBlob;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DFS specific implementation of the CrawlAndIndex bean.
 * It builds on the abstract CrawlAndIndexBridge class.
 */

public class DFSCrawlAndIndexBeanImpl extends CrawlAndIndexBridge implements CrawlAndIndexBean {
    public static boolean localFileRead = false;
    private static final Logger LOGGER = Logger.getLogger(DFSCrawlAndIndexBeanImpl.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public CrawlStatus processAndCrawlData(String serviceName, HashMap valueMap, CrawlStatus crawlStatus, boolean isFileInvolvedService) throws Exception {
        String storeName = null;

        // The column that holds the store name is configured per service, so its key is looked up
        // rather than fixed. String.valueOf turns a missing entry into the text "null", and
        // isInValidStoreName then decides whether that text is acceptable.
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        storeName = String.valueOf(valueMap.get(storeNameKey));
        // An invalid store name ends the change here, before the try block, so the finally step
        // that sets CHUNK_OP_TYPE never runs for it. The store-name entry is overwritten with -1
        // and CHANGE_DATA_MODIFIED is set to 0. The failure is recorded three ways: an
        // UnknownErrorDetails row with code "14", the account in crawlStatus's failed list, and a
        // locked-account row.
        if (SearchGridUtil.isInValidStoreName(storeName)) {
            LOGGER.log(Level.SEVERE, "storeName not obtained for service {0}", new Object[]{serviceName});
            valueMap.put(storeNameKey, new Long(-1L));
            valueMap.put("CHANGE_DATA_MODIFIED", 0);
            String message = "storeName not obtained for the user " + storeName + " for service " + serviceName;
            addToUnknownErrorDetails(serviceName, storeName, valueMap, message, "14", System.currentTimeMillis(), message);
            crawlStatus.addFailedAccount(storeName);
            IndexUtil.addToLockedAccountDetailsTable(storeName, "14", System.currentTimeMillis(), serviceName, 0L, (byte) 1);
            return crawlStatus;
        }

        // STORE_NAME is the key checkAndAddIndexOperations reads when this map is written to the
        // index operations table, whatever column name the service uses for its store.
        valueMap.put("STORE_NAME", storeName);

        // Parsing the text form means a missing CHANGE_TYPE becomes "null" and throws
        // NumberFormatException. This line is outside the try blocks, so that exception reaches
        // the caller without any error or locked-account rows being written.
        int changeType = Integer.parseInt("" + valueMap.get("CHANGE_TYPE"));
        // Logging has its own try, so a failure while reading config values for the log line
        // cannot stop the change from being processed.
        try {
            if (isFileInvolvedService) {
                LOGGER.log(Level.INFO, "DFS - Crawling  : serName {0}, strName {1} cType {2} pkID {3} mID {4}",
                        new Object[]{serviceName, storeName, changeType, valueMap.getOrDefault(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId), -1), valueMap.getOrDefault("MODULE_ID", -1)});
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while logging - ", e);
        }
        try {
            // A reindex start or end marker flushes the batch. Every change map already gathered
            // in crawlStatus is inserted for the store's insert scope before the offline start/end
            // handlers run. The marker's own ID is removed from the change collector only after
            // that insert succeeds, so an insert failure leaves the marker row in place. The
            // processed list is then cleared so those maps are not inserted a second time.
            if (SearchGridUtil.isReindexStartOrEndChange(changeType)) {
                // A map without ID yields -1, which skips the change collector delete below.
                long id = Long.parseLong("" + valueMap.getOrDefault("ID", -1));
                addIndexOperations(ServiceQueueUtil.getQueueInfoForScope(serviceName, ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName)), crawlStatus);
                // The metric records the size of the list that was just inserted; it is read
                // before clearProcessedChanges empties the list.
                DataCollectionUtil.miIndexTableInsertRowsCount(serviceName, crawlStatus.getProcessedChangeList().size());

                // The start and end checks are separate ifs, so a change type that satisfies both
                // runs both handlers, start first.
                if(OfflineIndexUtil.isStartChangeType(changeType)) {
                    OfflineIndexUtil.handleOfflineStartChanges(serviceName, storeName, valueMap, changeType);
                }
                if(OfflineIndexUtil.isEndChangeType(changeType)) {
                    OfflineIndexUtil.handleOfflineEndChanges(serviceName, storeName, valueMap, changeType);
                }
                if (id != -1) {
                    crawlStatus.addProcessedChangeId(id);
                    // The whole processedChangeIdList is deleted, not just this marker's ID, so
                    // IDs added to crawlStatus earlier go in the same delete.
                    removeFromChangeCollector(serviceName, crawlStatus.processedChangeIdList);
                }
                crawlStatus.clearProcessedChanges();
            } else if(changeType == 17){
                boolean isTrashEnabledService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-trash-api-enabled", "true"));
                if(isTrashEnabledService){
                    checkAddDestructiveChange(serviceName,storeName,valueMap,crawlStatus);
                }
            }
            // Only file services go to crawlData. For other services the map is handed back with
            // just STORE_NAME and, through the finally block, CHUNK_OP_TYPE added.
            if (isFileInvolvedService) {
                crawlStatus = crawlData(serviceName, valueMap, crawlStatus, storeName, changeType);
            }
        } catch (JSONException e) {
            long errorTime = System.currentTimeMillis();
            LOGGER.log(Level.SEVERE, " JSONException happened . ", e);
            crawlStatus.addFailedAccount(storeName);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            IndexUtil.addToLockedAccountDetailsTable(storeName, "80", System.currentTimeMillis(), serviceName, 0L, (byte) 1);
            addToUnknownErrorDetails(serviceName, storeName, valueMap, sw.toString(), "80", errorTime);

            return crawlStatus;
        } catch (IndexException e) {
            long errorTime = System.currentTimeMillis();
            String Message = "";
            String errorCodeString = "";
            if (e.getErrorCode() == 65) {
                errorCodeString = "65";
                Message = "Unknown module id in the changemap :" + e.getErrorMessage();
            }
            LOGGER.log(Level.SEVERE, Message, e);

            crawlStatus.addFailedAccount(storeName);
            IndexUtil.addToLockedAccountDetailsTable(storeName, errorCodeString, System.currentTimeMillis(), serviceName, 0L, (byte) 1);

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            addToUnknownErrorDetails(serviceName, storeName, valueMap, sw.toString(), errorCodeString, errorTime, "Module id: " + e.getModuleId() + "is not configured in search side");
            return crawlStatus;
        } catch (Exception e) {
            long errorTime = System.currentTimeMillis();
            String Message = "Exception handling the changes : " + e.getMessage();
            String errorCodeString = "90";
            LOGGER.log(Level.SEVERE, Message, e);
            crawlStatus.addFailedAccount(storeName);
            IndexUtil.addToLockedAccountDetailsTable(storeName, errorCodeString, System.currentTimeMillis(), serviceName, 0L, (byte) 1);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            addToUnknownErrorDetails(serviceName, storeName, valueMap, sw.toString(), errorCodeString, errorTime);
            return crawlStatus;
        } finally {
            LOGGER.log(Level.FINEST, "Inside FINALLY");
            // CHUNK_OP_TYPE is derived from the change type only for changes that will still be
            // inserted: a valid store, an account that did not fail, and not a reindex marker,
            // since markers were handled above. Minor file errors handled inside crawlData do not
            // fail the account, so those changes still receive a CHUNK_OP_TYPE here.
            if (!SearchGridUtil.isInValidStoreName(storeName) && !crawlStatus.isAccountFailed(storeName) && !SearchGridUtil.isReindexStartOrEndChange(changeType)) {
                SearchDFSConstants.CHUNK_OP_TYPE chunkOpType = IndexUtil.getChunkOpTypeForChangeType(changeType);
                valueMap.put("CHUNK_OP_TYPE", chunkOpType.toString());
            }
        }
        return crawlStatus;
    }

    /**
     * Dispatches on change type and turns FSException error codes into outcomes. Exceptions of
     * other types, except InvalidTrashCallException, propagate to processAndCrawlData's catch
     * blocks. Change types not listed here do nothing, and the status is returned unchanged.
     */
    protected CrawlStatus crawlData(String serviceName, HashMap valueMap, CrawlStatus crawlStatus, String storeName, int changeType) throws Exception {
        String errorCodeString = "";
        try {
            if (changeType == 3) {
                //delete change
                handleDeleteChange(serviceName, storeName, valueMap);
            } else if (changeType == 4 || changeType == 22) {
                long startTime = System.currentTimeMillis();
                // delete on criteria change
                handleDeleteChangeWithCriteria(serviceName, storeName, valueMap);
                LOGGER.log(Level.FINER," DELETEONCRITERIA : TOTAL time taken DELETE CRITERIA {0}", System.currentTimeMillis() - startTime);
            } else if (changeType == 1 || changeType == 2 || changeType == 12) {
                // add or update change
                handleChange(serviceName, storeName, valueMap, crawlStatus);
            } else if(changeType == 17){
                // Re-reads the same trash setting that processAndCrawlData checked. Renaming
                // common DFS blocks is a separate global setting that defaults to false.
                boolean isTrashEnabledService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-trash-api-enabled", "true"));
                if(isTrashEnabledService){
                    boolean isRenameCommonDFSBlock = Boolean.parseBoolean(SearchGridUtil.getConfValue("rename-common-dfs-blocks-while-trash-index", "false"));
                    TrashIndexHandler.handleCommonDFSData(serviceName,storeName,isRenameCommonDFSBlock);
                } else{
                    // Thrown inside this method's own try, so the InvalidTrashCallException
                    // handler below locks the account with the exception's code, 301.
                    throw new InvalidTrashCallException(301, serviceName + " is not a TrashEnabledService");
                }
            }
        } catch (FSException fsException) {
            LOGGER.log(Level.FINEST, "DFS Exception handling the changes.", fsException);
            String errorMessage = fsException.getMessage();
            LOGGER.log(Level.FINEST, "errorMessage = " + errorMessage, fsException);
            // FSException messages carry their codes after "ErrorCode::", and the text after the
            // last colon is taken as the code list. For "Error While Parsing file. ErrorCode::13"
            // that text is "13". A tail such as "13,20" matches both codes, because the checks
            // below use contains on the whole tail and not the split parts.
            if (errorMessage.contains("ErrorCode::")) {
                errorCodeString = errorMessage.substring(errorMessage.lastIndexOf(":") + 1);

                // The split array is used only for logging; every decision below tests
                // errorCodeString.
                String errorCodes[] = errorCodeString.split(",");
                LOGGER.log(Level.FINEST, "errorCodeString = {0}  errorCodes = {1}", new Object[]{errorCodeString, errorCodes[0]});
                // The checks run in a fixed order: code 30 on a delete change, then tails
                // containing neither 13 nor 105 (split into 23, 20 and the lock case), then 13 or
                // 105. Every branch except the lock case sets CHANGE_DATA_MODIFIED to 1 and writes
                // a failed row, and the account stays usable. A 30 on a non-delete change falls
                // through to the later checks.
                if (changeType == 3 && errorCodeString.equals("30")){
                    String message = "Exception Deleting the DFS file . Add to failed rows";
                    LOGGER.log(Level.FINEST, message);
                    // mark the change data as modified
                    valueMap.put("CHANGE_DATA_MODIFIED", 1);
                    // track the failed document if vectorization is enabled
                    if (SearchGridUtil.isVectorizationRequiredForStoreName(serviceName, storeName)) {
                        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
                        String documentId = valueMap.get(uniqueLuceneId) + "";
                        crawlStatus.addFailedPkId(documentId);
                    }
                    IndexUtil.addToFailedRows(valueMap, message, serviceName, fsException, 30, storeName, 1);
                } else if (!(errorCodeString.contains("13") || errorCodeString.contains("105"))) {
                    if(errorCodeString.contains("23")){
                        String message = "Minor Exception. Not able to aquire lock";
                        LOGGER.log(Level.SEVERE, message, fsException);
                        // mark the change data as modified
                        valueMap.put("CHANGE_DATA_MODIFIED", 1);
                        // track the failed document if vectorization is enabled
                        if (SearchGridUtil.isVectorizationRequiredForStoreName(serviceName, storeName)) {
                            String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
                            String documentId = valueMap.get(uniqueLuceneId) + "";
                            crawlStatus.addFailedPkId(documentId);
                        }
                        IndexUtil.addToFailedRows(valueMap, message,serviceName, fsException, 23, storeName, 1);
                    }else if (errorCodeString.contains("20")) {
                        String message = "Minor Exception. Exception while saving cached file .";
                        LOGGER.log(Level.FINEST, message, fsException);
                        valueMap.put("CHANGE_DATA_MODIFIED", 1);
                        IndexUtil.addToFailedRows(valueMap, message,serviceName, fsException, 20, storeName, 1);
                    } else {
                        // A code outside the minor set locks the account using the tail itself as
                        // the code, so a tail of "7" is stored as "7". The account is also added
                        // to crawlStatus's failed list, which later stops processAndCrawlData's
                        // finally from setting CHUNK_OP_TYPE.
                        long errorTime = System.currentTimeMillis();
                        String message = errorCodeString + " : Major Exception.  Account is going to be locked";
                        LOGGER.log(Level.FINEST, message, fsException);
                        crawlStatus.addFailedAccount(storeName);
                        IndexUtil.addToLockedAccountDetailsTable(storeName, "" + errorCodeString, System.currentTimeMillis(), serviceName, 0L, (byte) 1);

                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        fsException.printStackTrace(pw);
                        addToUnknownErrorDetails(serviceName, storeName, valueMap, sw.toString(), errorCodeString, errorTime);
                    }
                } else {
                    // Code 13 takes precedence when the tail contains both 13 and 105; the failed
                    // row records whichever was chosen.
                    int errorCode = (errorCodeString.contains("13")) ? 13 : 105;
                    String message = errorCode == 13 ? "Minor Exception. Exception while parsing file ." : "Minor Exception. Exception while copying file ";
                    LOGGER.log(Level.FINEST, message, fsException);
                    // mark the change data as modified
                    valueMap.put("CHANGE_DATA_MODIFIED", 1);
                    // track the failed document if vectorization is enabled
                    if (SearchGridUtil.isVectorizationRequiredForStoreName(serviceName, storeName)) {
                        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
                        String documentId = valueMap.get(uniqueLuceneId) + "";
                        crawlStatus.addFailedPkId(documentId);
                    }
                    IndexUtil.addToFailedRows(valueMap, message,serviceName, fsException, errorCode, storeName, 1);
                }
            } else {
                // A message without "ErrorCode::" has no code to classify, so the account is
                // locked with "90", the same catch-all code processAndCrawlData uses.
                long errorTime = System.currentTimeMillis();
                String message = errorCodeString + " : Major Exception.  Account is going to be locked";
                LOGGER.log(Level.FINEST, message, fsException);
                errorCodeString = "90";

                crawlStatus.addFailedAccount(storeName);
                IndexUtil.addToLockedAccountDetailsTable(storeName, errorCodeString, System.currentTimeMillis(), serviceName, 0L, (byte) 1);

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                fsException.printStackTrace(pw);
                addToUnknownErrorDetails(serviceName, storeName, valueMap, sw.toString(), errorCodeString, errorTime);
            }
        } catch (InvalidTrashCallException invalidTrashCallException){
            long errorTime = System.currentTimeMillis();
            LOGGER.log(Level.SEVERE,"Exception occured while trashing commonDFS block for service : {0} , storeName : {1} .",new Object[]{serviceName,storeName});
            LOGGER.log(Level.SEVERE,"Exception is : ",invalidTrashCallException);
            // The trash exception's own code is the locked-account code, and the same handling as
            // a major FSException follows.
            errorCodeString = ""+invalidTrashCallException.getErrorCode();
            crawlStatus.addFailedAccount(storeName);
            IndexUtil.addToLockedAccountDetailsTable(storeName, errorCodeString, System.currentTimeMillis(), serviceName, 0L, (byte) 1);

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            invalidTrashCallException.printStackTrace(pw);
            addToUnknownErrorDetails(serviceName, storeName, valueMap, sw.toString(), errorCodeString, errorTime);
        }
        return crawlStatus;
    }

    /**
     * For shard-wise indexed stores, writes one extra index operations row right away, outside
     * crawlStatus's normal batch. SHARD_NAME and MODULE_ID are set on the caller's map before it
     * is copied, so the copy and the original both carry SHARD_NAME equal to the store name, which
     * checkAndAddIndexOperations prefers over the computed lock name. Only the copy gets
     * CHUNK_OP_TYPE 51. It goes through a bean looked up for the insert scope with a fresh
     * CrawlStatus, so the caller's pending list is untouched.
     */
    private void checkAddDestructiveChange(String serviceName, String storeName, HashMap valueMap, CrawlStatus crawlStatus) throws Exception {
        if (ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
            valueMap.put("SHARD_NAME", storeName);
            valueMap.put("MODULE_ID", 0);
            CrawlStatus shardLockCrawlStatus = new CrawlStatus();
            HashMap valueMapForLockDisable = new HashMap(valueMap);
            valueMapForLockDisable.put("CHUNK_OP_TYPE", 51);
            shardLockCrawlStatus.addProcessedChange(valueMapForLockDisable);

            CrawlAndIndexBean crawlBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
            crawlBean.addIndexOperations(ServiceQueueUtil.getInsertQueueInfoForStoreName(serviceName, storeName), shardLockCrawlStatus);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addIndexOperations(String queueInfo, CrawlStatus crawlStatus) throws Exception {
        // Owns the connection for the batch insert. addToIndexOperations builds and executes the
        // batch, then the statement and the connection are closed in that order, and a failure to
        // close either is only logged. The timing metric is reached only when the insert
        // succeeded, because a rethrown exception skips it.
        long start = System.currentTimeMillis();
        LOGGER.log(Level.FINEST, "addToIndexOperations {0}", new Object[]{queueInfo});
        Connection con = null;
        ZSPreparedStatement zsPreparedStatement = null;
        try {
            RelationalAPI rel = RelationalAPI.getInstance();
            con = rel.getConnection();
            zsPreparedStatement = addToIndexOperations(queueInfo, crawlStatus, con, rel);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (zsPreparedStatement != null) {
                    zsPreparedStatement.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " Exception while closing preparedStatement", e);
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " Exception while closing connection", e);
            }
        }
        DataCollectionUtil.miIndexTableInsertQueryTime(ServiceQueueUtil.getServiceName(queueInfo), System.currentTimeMillis() - start);
    }

    @Override
    public ArrayList<Long> notifyOffloadToIndxOperTable(String queueInfo, CrawlStatus crawlStatus) throws Exception {
        LOGGER.log(Level.FINEST, "addToIndexOperations {0}", new Object[]{queueInfo});
        Connection con = null;
        ZSPreparedStatement zsPreparedStatement = null;
        ArrayList<Long> changesIDList = new ArrayList<Long>();
        try {
            RelationalAPI rel = RelationalAPI.getInstance();
            con = rel.getConnection();
            zsPreparedStatement = addToIndexOperations(queueInfo, crawlStatus, con, rel);
            long[] idValuesSet = zsPreparedStatement.getGeneratedKeys();
            for (long id : idValuesSet) {
                changesIDList.add(id);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (zsPreparedStatement != null) {
                    zsPreparedStatement.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " Exception while closing preparedStatement", e);
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " Exception while closing connection", e);
            }
        }
        return changesIDList;
    }

    /**
     * Builds one batched INSERT for all processed change maps in crawlStatus and runs it once. The
     * caller owns the connection and the returned statement; it reads generated keys from the
     * statement and must close both. Auto-increment columns are left out of the insert text and
     * skipped when binding, so the database fills them.
     */
    private ZSPreparedStatement addToIndexOperations(String queueInfo, CrawlStatus crawlStatus, Connection con,
                                                     RelationalAPI rel) throws Exception {
        String serviceName = ServiceQueueUtil.getServiceName(queueInfo);
        String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
        TableDefinition tabDef = DBUtil.getTableDefination(idxOprsTblName, "zohosearch");
        ArrayList<String> columnNamesListObj = (ArrayList) tabDef.getColumnNames();
        ArrayList<String> columnNamesList = (ArrayList) columnNamesListObj.clone();
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        //auto incremented columns are left out of the insert
        List<String> colAutoIncrColList = ChangeCollectorUtil.getAutoIncrementedColumns(con, idxOprsTblName);
        // The prefix gets its own copy of the column list, while the binding loop below walks
        // columnNamesList in the same table-definition order.
        String preparedInsertStr = ChangeCollectorUtil.getInsertQueryPrefix(tabDef, new ArrayList(columnNamesList), colAutoIncrColList);
        PreparedStatement preparedStatement = con.prepareStatement(preparedInsertStr, PreparedStatement.RETURN_GENERATED_KEYS);
        ZSPreparedStatement zsPreparedStatement = new ZSPreparedStatement(preparedStatement);
        int recCount = 0;
        String storeName;
        // Every IndexOperationsTableObject shares the same statement, so each pass adds one row to
        // the same batch. The store that is written comes from the map's STORE_NAME entry set by
        // processAndCrawlData, not from the service's store column read above.
        for (HashMap singleChangeMap : crawlStatus.getProcessedChangeList()) {
            storeName = "" + singleChangeMap.get(storeNameKey);
            IndexOperationsTableObject iot = new IndexOperationsTableObject(rel, zsPreparedStatement, tabDef,
                    columnNamesList, colAutoIncrColList);
            checkAndAddIndexOperations(iot, singleChangeMap, serviceName, "" + singleChangeMap.get("STORE_NAME"));
            recCount++;
        }
        long start = System.currentTimeMillis();
        // A single executeBatch covers every row. If any map failed in checkAndAddIndexOperations,
        // the exception left the loop earlier and none of the batch was executed.
        zsPreparedStatement.executeBatch();
        LOGGER.log(Level.FINE, "Time Taken for inserting records in db for service {0} is {1} ms for {2} rows", new Object[]{serviceName, (System.currentTimeMillis() - start), recCount});

        // Runs only after the rows have been inserted, and with the same queueInfo the insert
        // used.
        IndexEngineProcessUtil.addDocToMainIndex(queueInfo);
        return zsPreparedStatement;
    }

    /**
     * Adds the change data to the index operations table batch.
     */
    protected void checkAndAddIndexOperations(IndexOperationsTableObject indexOperationsTableObject,
                                              HashMap singleChangeMap, String serviceName, String storeName) throws Exception {
        // Debug logging of change data is enabled per store by listing store names, separated by
        // commas, in "view-changeData-enabled-storenames". The match is exact and case sensitive.
        // A failure while reading the setting only turns debug logging off.
        List<String> debugAccntList = new ArrayList<String>();
        boolean isDebugViewEnabled = false;
        try
        {
            debugAccntList = new ArrayList<String>(Arrays.asList(SearchGridUtil.getConfValue("view-changeData-enabled-storenames", "").split(",")));
            if (debugAccntList.contains(storeName))
            {
                isDebugViewEnabled = true;
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while accessing SGConfig :: ", ex);
        }

        long ioTime = System.currentTimeMillis();
        // RECEIVED_TIME in the map is moved to CHANGE_TIME, and the RECEIVED_TIME column receives
        // the time of this insert. A map with RECEIVED_TIME 1000 ends with CHANGE_TIME 1000 and a
        // row whose RECEIVED_TIME is the current time. Without that entry, both values are about
        // the current time. The map itself is changed, so a second call on the same map finds no
        // RECEIVED_TIME.
        long overallTime = Long.parseLong("" + singleChangeMap.getOrDefault("RECEIVED_TIME", System.currentTimeMillis()));
        singleChangeMap.remove("RECEIVED_TIME");
        singleChangeMap.put("CHANGE_TIME", overallTime);
        String changeDataObjToLog = "NA";

        // Binds one value per column in table-definition order. CHANGE_DATA_BLOB, RECEIVED_TIME,
        // STORE_NAME and SHARD_NAME follow fixed rules. Any other column takes the map value, then
        // the column default, then null if the column is nullable. Otherwise the method throws
        // before addBatch, so the row is never added.
        for (int columnIdx = 0; columnIdx < indexOperationsTableObject.getColumnNamesList().size(); columnIdx++) {
            String columnName = "" + indexOperationsTableObject.getColumnNamesList().get(columnIdx);
            //for auto incremented columns
            if (indexOperationsTableObject.getColAutoIncrColList().contains(columnName)) {
                // skip column
                continue;
            }
            int sqlType = indexOperationsTableObject.getTabDef().getSQLType(columnName);
            if (columnName.equalsIgnoreCase("CHANGE_DATA_BLOB")) {
                Object changeDataBlobObject = singleChangeMap.get("CHANGE_DATA_BLOB");
                // A ByteArrayInputStream here is bound as it is, without compression. For debug
                // stores it is first read in full and decompressed only for logging. reset() then
                // moves it back to its start so the bound stream still yields every byte.
                if (changeDataBlobObject instanceof ByteArrayInputStream) {
                    //decompress
                    try
                    {
                        if (isDebugViewEnabled && changeDataBlobObject != null)
                        {
                            ByteArrayInputStream bis = (ByteArrayInputStream) changeDataBlobObject;
                            byte[] changeObjectArray = new byte[bis.available()];
                            bis.read(changeObjectArray);
                            CompressorClient compressorClient = ZSComponent.getCompressorClient();
                            // deCompressAuto turns the stored bytes back into text for the log
                            // line only; the value bound to the column is still the original
                            // stream.
                            changeDataObjToLog = compressorClient.deCompressAuto(changeObjectArray);
                            bis.reset(); //reset ByteArrayInputStream byte[] index
                        }
                    }
                    catch (Exception ex)
                    {
                        LOGGER.log(Level.SEVERE, "Exception while decompress changeData :: ", ex);
                    }
                    indexOperationsTableObject.getRel().setValue(indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx, sqlType,
                            changeDataBlobObject);
                } else {
                    // Otherwise the text form of CHANGE_DATA is compressed. The setting
                    // "enable-serial-blob-for-change-data-in-db", which defaults to true, selects
                    // a SerialBlob; when it is false, a stream over the same bytes is bound.
                    Object changeDataObj = singleChangeMap.get("CHANGE_DATA");
                    if (changeDataObj != null) {
                        //compress
                        CompressorClient compressorClient = ZSComponent.getCompressorClient();
                        byte[] compressedIndexObj = compressorClient.compress("" + changeDataObj);
                        boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
                        if (isBlob) {
                            //wrap the compressed data in a SerialBlob
                            SerialBlob blob = new SerialBlob(compressedIndexObj);
                            indexOperationsTableObject.getRel().setValue(indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx, sqlType,
                                    blob);
                        } else {
                            //convert compressIndexobj object into ByteArrayInputStream
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
                            indexOperationsTableObject.getRel().setValue(indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx, sqlType,
                                    inputStream);
                        }
                        if (isDebugViewEnabled)
                        {
                            changeDataObjToLog = changeDataObj.toString();
                        }
                    } else {
                        // With neither a stream nor CHANGE_DATA, the blob column is bound to null
                        // without checking whether the column allows null.
                        indexOperationsTableObject.getRel().setValue(indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx, sqlType, null);
                    }
                }
            } else if (columnName.equalsIgnoreCase("RECEIVED_TIME")) {
                indexOperationsTableObject.getRel().setValue(indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx, sqlType,
                        ioTime);
            } else if (columnName.equalsIgnoreCase("STORE_NAME")) {
                // STORE_NAME is bound from the parameter, which the caller takes from the map's
                // STORE_NAME key rather than the service's own store-name column.
                indexOperationsTableObject.getRel().setValue(indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx, sqlType,
                        storeName);
            } else if (columnName.equalsIgnoreCase("SHARD_NAME")) {
                // The lock name is always computed from service, store and module, but an explicit
                // SHARD_NAME in the map overrides it, such as the one checkAddDestructiveChange
                // sets.
                String shardName = ShardWiseIndexingUtil.getIndexLockNameForInsert(serviceName, storeName, singleChangeMap.get("MODULE_ID") + "");
                if (singleChangeMap.containsKey("SHARD_NAME")) {
                    shardName = singleChangeMap.get("SHARD_NAME") + "";
                }
                indexOperationsTableObject.getRel().setValue(indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx, sqlType, shardName);
            } else if (singleChangeMap.get(columnName) != null) {
                indexOperationsTableObject.getRel().setValue(
                        indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx,
                        sqlType, singleChangeMap.get(columnName));
            } else {
                ColumnDefinition colDef = indexOperationsTableObject.getTabDef().getColumnDefinitionByName(columnName);
                if (colDef.getDefaultValue() != null) {
                    indexOperationsTableObject.getRel().setValue(
                            indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx,
                            sqlType, colDef.getDefaultValue());
                } else if (colDef.isNullable()) {

                    LOGGER.log(Level.FINEST, "ColDef: Nullable columnName is : {0}", columnName);
                    indexOperationsTableObject.getRel().setValue(
                            indexOperationsTableObject.getZSPreparedStatement().getPreparedstatement(), columnIdx,
                            sqlType, null);
                } else {
                    throw new Exception("Exception thrown for Column :" + columnName + " , which does not have default value and not nullable");
                }
            }
        }
        // Reached only when every column was bound, so a partly bound row is never added to the
        // batch.
        indexOperationsTableObject.getZSPreparedStatement().addBatch();

        try
        {
            // The INFO line lists each primary key column, with NA when absent, and CHUNK_OP_TYPE,
            // with -1 when absent. Any failure while building it is logged and ignored, because
            // the row is already in the batch.
            String[] pkColumns = IndexConfigManager.getPKColumns(serviceName);
            String logBuilder = "IO insert :: ";
            for (String pkCol : pkColumns)
            {
                logBuilder += pkCol + " - " + singleChangeMap.getOrDefault(pkCol, "NA") + "; ";
            }
            logBuilder += " serName - " + serviceName + " ctype - " + singleChangeMap.getOrDefault("CHUNK_OP_TYPE", -1);
            if (isDebugViewEnabled)
            {
                logBuilder += " changeData - " + changeDataObjToLog;
            }
            LOGGER.log(Level.INFO, logBuilder);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception :: ", ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeFromChangeCollector(String serviceName, ArrayList<Long> processedChangeIdList) throws Exception {
        // Deletes the listed IDs from the service's change collector table in one criteria delete
        // through the PurePersistenceLite bean. Failures are logged and rethrown. The timing
        // metric is recorded only when the delete succeeds.
        try {
            long start = System.currentTimeMillis();
            LOGGER.log(Level.FINEST, "Inside removeFromChangeCollector {0} completedList {1}", new Object[]{serviceName, processedChangeIdList});
            Long[] changeIdArray = processedChangeIdList.toArray(new Long[processedChangeIdList.size()]);
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
            String changeCollectorTable = SearchGridUtil.getChgCollTblName(serviceName);
            Criteria criteriaChangeColl = new Criteria(new Column(changeCollectorTable, "ID"), changeIdArray, 8, false);
            persistence.delete(criteriaChangeColl);
            DataCollectionUtil.miCrawlTableDeleteQueryTime(serviceName, (System.currentTimeMillis() - start));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception in remove from change collection table", ex);
            throw ex;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getModuleId(String serviceName, HashMap valueMap) throws Exception {
        // A missing MODULE_ID gives the text "null", which handleDeleteChange tests for
        // explicitly.
        return "" + valueMap.get("MODULE_ID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDocumentIdList() {
        // The same constant name is returned for every service.
        return "ldid_list";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteFromIndexBasedOnCriteria(String serviceName, String storeName, HashMap valueMap, String searchCriteriaToDelete) throws Exception {
    }

    /**
     * Add to unknown error details.
     *
     * @param serviceName the service name
     * @param storeName   the store name
     * @param valueMap    the change data
     * @param errorMessage   the error trace
     * @param errorCode   the errorCode
     * @param errorTime   the errorTime
     * @throws Exception the exception
     */
    protected void addToUnknownErrorDetails(String serviceName, String storeName, HashMap valueMap,
                                            String errorMessage, String errorCode, long errorTime) throws Exception {
        // Passes null, so the EXCEPTION_MESSAGE column is null for callers that have only a trace.
        addToUnknownErrorDetails(serviceName, storeName, valueMap, errorMessage, errorCode, errorTime, null);
    }

    /**
     * Add to unknown error details.
     *
     * @param serviceName   the service name
     * @param storeName     the store name
     * @param valueMap      the change data
     * @param errorMessage  the error trace
     * @param errorCode     the errorCode
     * @param errorTime     the errorTime
     * @param exceptionMessage  the exceptionMessage
     * @throws Exception the exception
     */
    protected void addToUnknownErrorDetails(String serviceName, String storeName, HashMap valueMap,
                                            String errorMessage, String errorCode, long errorTime, String exceptionMessage) throws Exception {
        // Writes one UnknownErrorDetails row through a PurePersistenceLite bean looked up with
        // "searchdb". PK_COLUMNS holds only the primary key columns present in valueMap: with PK
        // columns [A, B] and a map holding only A, it stores {"A": value}. ZSOID receives the
        // store name as given, which on the invalid-store path is the rejected value.
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        DataObject mainDataObj = persistence.constructDataObject();
        String pkCols[] = IndexConfigManager.getPKColumns(serviceName);
        JSONObject jsonObj = new JSONObject();
        for (int i = 0; i < pkCols.length; i++) {
            if (valueMap.containsKey(pkCols[i])) {
                jsonObj.put(pkCols[i], valueMap.get(pkCols[i]));
            }
        }
        Row row = new Row("UnknownErrorDetails");
        row.set("SERVICE_NAME", serviceName);
        row.set("ZSOID", storeName);
        row.set("ERROR_CODE", errorCode);
        row.set("ERROR_TIME", errorTime);
        row.set("PK_COLUMNS", jsonObj.toString());
        row.set("EXCEPTION_TRACE", errorMessage);
        row.set("EXCEPTION_MESSAGE", exceptionMessage);
        mainDataObj.addRow(row);
        persistence.add(mainDataObj);
    }

    /**
     * Handles add and update changes.
     * Already parsed changes are linked to their DFS block, otherwise
     * the files of the change are processed.
     *
     * @param serviceName the service name
     * @param storeName   the store name
     * @param valueMap    the change data
     * @param crawlStatus the crawl status
     * @throws Exception the exception
     */
    protected void handleChange(String serviceName, String storeName, HashMap valueMap, CrawlStatus crawlStatus) throws Exception {
        LOGGER.log(Level.FINEST, "Inside handleChange. service = {0}...valueMap = {1}", new Object[]{serviceName, valueMap});
        // The local errorCode is set from a ParserException but never reaches the exception thrown
        // at the end; only exceptionProcessingFile decides whether that exception is thrown.
        int errorCode = 13;
        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
        String documentId = valueMap.get(uniqueLuceneId) + "";
        String changeData = valueMap.get("CHANGE_DATA") + "";

        // CHANGE_DATA must be a JSON object. A missing entry becomes "null", which JSONObject
        // rejects, and the JSONException propagates through crawlData to processAndCrawlData's
        // code-"80" handler.
        JSONObject changeDataJson = new JSONObject(changeData);
        String moduleId = "" + valueMap.get("MODULE_ID");
        String ldId = "" + serviceName + "_" + documentId;
        boolean exceptionProcessingFile = false;

        boolean doParsingOnSearch = OCRUtil.isFileParsingOnSearch(serviceName, storeName);
        // The dfs_block_id shortcut is skipped when file parsing on search is configured for the
        // store, so those changes are parsed again even when a block already exists.
        if (changeDataJson.has("dfs_block_id") && !doParsingOnSearch) {
            handleAlreadyParsedChanges(changeDataJson, valueMap, serviceName, storeName, documentId);
        } else {
            HashMap<String, String> fileFieldvsExtensionMap = new HashMap();
            fileFieldvsExtensionMap = IndexUtil.getFileFieldvsExtensionMapFromChangeData(serviceName, storeName, moduleId, changeDataJson, fileFieldvsExtensionMap);
            HashMap<String, String> cachedFileFieldVsExtensionMap = IndexUtil.getCachedFileFieldListFromChangeData(serviceName, storeName, moduleId, changeDataJson);

            // With neither file fields nor cached-file fields the change needs no DFS work, and
            // the method returns normally.
            if (fileFieldvsExtensionMap.size() > 0 || cachedFileFieldVsExtensionMap.size() > 0) {
                try {
                    handleFilesChange(serviceName, storeName, moduleId, documentId, valueMap, fileFieldvsExtensionMap, cachedFileFieldVsExtensionMap, changeDataJson, crawlStatus);
                } catch (ParserException ex) {
                    // On failure the map loses its sub-directory path and gets "NA" as
                    // dfs_block_id, and these values go on to the index operations row. The cause
                    // is only logged here; the FSException thrown below reports the failure.
                    valueMap.remove("DFS_SUB_DIR_PATH");
                    valueMap.put("dfs_block_id", "NA");
                    exceptionProcessingFile = true;
                    errorCode = ex.getErrorCode();
                    Throwable cause = ex.getCause();
                    if (cause == null) {
                        cause = ex;
                    }
                    String message = "Exception while processing file for service : " + serviceName + " , storename  : " + storeName + ", document : " + ldId + " . EXCEPTION ::: ";
                    LOGGER.log(Level.SEVERE, message, cause);
                } catch (Exception ex) {
                    valueMap.remove("DFS_SUB_DIR_PATH");
                    valueMap.put("dfs_block_id", "NA");
                    exceptionProcessingFile = true;
                    errorCode = 13;
                    String message = "Exception while processing file for service : " + serviceName + " , storename  : " + storeName + ", document : " + ldId + " . EXCEPTION ::: ";
                    LOGGER.log(Level.SEVERE, message, ex);
                }
            }
        }
        // Every failure leaves here as ErrorCode::13, including a ParserException with another
        // code and a code-20 cached-file failure. crawlData treats that code as a minor parse
        // error: it writes a failed row and does not lock the account.
        if (exceptionProcessingFile) {
            FSException dfsException = new FSException("Error While Parsing file. ErrorCode::13");
            throw dfsException;
        }
    }

    /**
     * {@inheritDoc}
     */
    //overriding the base bean implementation.
    @Override
    public void handleAlreadyParsedChanges(JSONObject changeDataJson, HashMap valueMap, String serviceName, String storeName, String documentId) throws Exception {
        // Delta services copy their parent's parsed file instead of recording the block directly.
        // The service "workgraph" returns without doing either.
        if (SearchGridUtil.isDeltaService(serviceName)) {
            if (serviceName.equals("workgraph")) {
                return;
            }
            // PARENT_FILE_COPY is read as a string and parsed, so only the text "true" (in any
            // case) counts; a missing key means false.
            boolean isParentFileCopy = (changeDataJson.has("PARENT_FILE_COPY")) ? Boolean.parseBoolean(changeDataJson.getString("PARENT_FILE_COPY")) : false;
            // The block ID in the change data is used directly only for a first attempt that is
            // not a parent-file copy. Retried changes (FAIL_PROCESSED true) and parent copies look
            // up the block stored for the parent service and this document instead.
            if (!Boolean.parseBoolean("" + valueMap.getOrDefault("FAIL_PROCESSED", false)) && !isParentFileCopy) {
                // copy the parent's parsed file to the delta service
                String parentDfsBlockId = changeDataJson.getString("dfs_block_id");
                DeltaServiceUtil.copyFileFromParentToDeltaService(changeDataJson, valueMap, serviceName, storeName, documentId, parentDfsBlockId, getDFSBlockIDStoreTableName());
            } else {
                String moduleId = "" + valueMap.get("MODULE_ID");
                FileObject parentDFSBlockIdFileObj = getDFSBlockId(SearchGridUtil.getParentServiceName(serviceName), storeName, documentId, true, moduleId);
                if (parentDFSBlockIdFileObj != null && parentDFSBlockIdFileObj.getDfsBlockId() != null) {
                    DeltaServiceUtil.copyFileFromParentToDeltaService(changeDataJson, valueMap, serviceName, storeName, documentId, parentDFSBlockIdFileObj.getDfsBlockId(), getDFSBlockIDStoreTableName());
                } else {
                    // if the parent dfs block id is not available, then we have to parse and generate new ones.
                    changeDataJson.remove("dfs_block_id");
                    // CHANGE_DATA is rewritten without dfs_block_id, so a later handleChange or
                    // parse on this map takes the file-processing branch. Nothing is parsed during
                    // this call.
                    valueMap.put("CHANGE_DATA", changeDataJson.toString());
                }
            }
        } else {
            addDFSBlockIDInfoForAlreadyParsedChanges(changeDataJson, valueMap, serviceName, storeName, documentId);
        }
    }

    /**
     * Add dfs block id info for already parsed changes.
     *
     * @param changeDataJson the change data json
     * @param valueMap       the change data
     * @param serviceName    the service name
     * @param storeName      the store name
     * @param documentId     the unique lucene id
     * @throws Exception the exception
     */
    protected void addDFSBlockIDInfoForAlreadyParsedChanges(JSONObject changeDataJson, HashMap valueMap, String serviceName, String storeName, String documentId) throws Exception {
        // dfs_block_id and DFS_SUB_DIR_PATH are removed from the JSON object passed in and copied
        // into valueMap. The CHANGE_DATA string in valueMap is not rewritten, so it still contains
        // both. IS_ENCRYPTED defaults to false when absent.
        String dfsBlockId = (String) changeDataJson.remove("dfs_block_id");
        String subDir = null;
        boolean isEncrypted = false;
        valueMap.put("DFS_BLOCK_ID", dfsBlockId);
        if (changeDataJson.has("DFS_SUB_DIR_PATH")) {
            subDir = (String) changeDataJson.remove("DFS_SUB_DIR_PATH");
            valueMap.put("DFS_SUB_DIR_PATH", subDir);
        }
        if (changeDataJson.has("IS_ENCRYPTED")) {
            isEncrypted = Boolean.parseBoolean(changeDataJson.getString("IS_ENCRYPTED"));
        }
        // Records the block against the document in the table named by
        // getDFSBlockIDStoreTableName, along with the encryption flag and sub-directory, which may
        // be null.
        DFSFileStoreUtil.getAndUpdateDFSBlockIDInDB(getDFSBlockIDStoreTableName(),
                serviceName, storeName, documentId, dfsBlockId, isEncrypted, subDir);
    }

    /**
     * Processes the file and cached file fields of a change.
     *
     * @param serviceName the service name
     * @param storeName   the store name
     * @param moduleId    the module id
     * @param documentId  the unique lucene id
     * @param fileFieldvsExtensionMap
     * @param changeDataJson
     * @throws Exception the Exception        the exception
     */
    @Override
    public void handleFilesChange(String serviceName, String storeName, String moduleId, String documentId, HashMap valueMap, HashMap<String, String> fileFieldvsExtensionMap, HashMap<String, String> cachedFileFieldVsExtensionMap, JSONObject changeDataJson, CrawlStatus crawlStatus) throws Exception {
        LOGGER.log(Level.FINER, "serviceName = {0} storeName = {1} uniqueLuceneId = {2}", new Object[]{serviceName, storeName, documentId});

        // produceOCRChangeToKafka decides in the finally block whether the base64 file is deleted.
        // It stays false on every path that throws before an OCR message is queued, so those paths
        // delete the file.
        JSONObject base64FileObj = null;
        boolean produceOCRChangeToKafka = false;

        try {
            // Base64 services must carry both the block ID and the file name in the change. If
            // either is missing, the whole call fails, and handleChange reports that as
            // ErrorCode::13.
            if (IndexConfigManager.isBase64Parser(serviceName)) {
                if (changeDataJson.has("_zs_base64_block_id")
                        && changeDataJson.has("_zs_base64_file")) {
                    base64FileObj = Base64FileUtil.getBase64File(serviceName, storeName,
                            changeDataJson.getString("_zs_base64_block_id"),
                            changeDataJson.getString("_zs_base64_file"));
                } else {
                    throw new Exception("Base64 BlockId is not present in change for base64 Files");
                }
            }

            if (fileFieldvsExtensionMap.size() > 0) {
                boolean checkContainsImage = checkContainsImage(fileFieldvsExtensionMap);
                boolean enableDirectImageProducing = OCRUtil.isSkipImageParsingTika(serviceName, storeName);
                boolean ocrEnabled = OCRUtil.isOCREnabled(serviceName, storeName, null);
                // When the fields include an image, direct image producing is enabled and OCR is
                // on, the files are not parsed here at all. Only an OCR message is queued, and
                // processFileChangeWithOCR fetches and parses the content later.
                if (checkContainsImage && enableDirectImageProducing && ocrEnabled) {
                    produceImageFileInfoToKafka(serviceName, storeName, moduleId, documentId, valueMap, fileFieldvsExtensionMap, changeDataJson, crawlStatus);
                    produceOCRChangeToKafka = true;
                } else {

                    String urlPart = "";
                    CrawlAndIndex.ContentObject contentObject;
                    if (IndexConfigManager.isBase64Parser(serviceName)) {
                        contentObject = getContentObjectForBase64(storeName, documentId, fileFieldvsExtensionMap, base64FileObj);
                    } else {
                        // Non-base64 services fetch content through a URL part built from the
                        // module, the change map and the file fields; base64 services read it from
                        // the base64 file fetched above.
                        urlPart = getDocURLPart(serviceName, moduleId, valueMap, fileFieldvsExtensionMap, changeDataJson);
                        LOGGER.log(Level.FINEST, "urlPart = {0}", urlPart);
                        contentObject = getContent(serviceName, storeName, documentId, moduleId, valueMap, urlPart, changeDataJson);
                    }

                    // An error content object becomes GetContentException with code 145, which
                    // handleChange's handlers turn into ErrorCode::13.
                    if (contentObject.isError()) {
                        throw new GetContentException(145, serviceName, storeName, documentId, " Exception while getting content file ");
                    }

                    InputStream inputStream = contentObject.getStream();
                    // A null stream without an error returns early. Nothing is saved, no OCR
                    // message is queued and cached fields are skipped, but the outer finally still
                    // deletes the base64 file.
                    if (inputStream == null) {
                        LOGGER.log(Level.WARNING, "Stream not available for the file(s). ServiceName= {0} ZSOID={1} DocumentId={2} URL = {3}",
                                new Object[]{serviceName, storeName, documentId, urlPart});
                        return;
                    }
                    LOGGER.log(Level.FINEST, "Stream available for the file(s).  ServiceName= {0} ZSOID={1} DocumentId={2} URL = {3}",
                            new Object[]{serviceName, storeName, documentId, urlPart});
                    boolean containsEmbeddedImage, isContainsImageFile;
                    try {
                        LOGGER.log(Level.FINEST, "Calling saveContentToFile()");
                        // This pass only detects images, with no OCR. CONTAINS_IMAGE is read from
                        // valueMap after saveContentToFile and removed from the map.
                        ImageProcessingConfig imageProcessingConfig = new ImageProcessingConfig();
                        imageProcessingConfig.setDetectImages(true);
                        saveContentToFile(valueMap, inputStream, storeName, documentId, serviceName, fileFieldvsExtensionMap, imageProcessingConfig);
                        LOGGER.log(Level.FINEST, "Back from saveContentToFile()");
                        containsEmbeddedImage = Boolean.parseBoolean(String.valueOf(valueMap.remove("CONTAINS_IMAGE")));
                        isContainsImageFile = checkContainsImage(fileFieldvsExtensionMap);
                        // An OCR message is queued when the parse reported embedded images or any
                        // file field has a supported image extension.
                        produceOCRChangeToKafka = containsEmbeddedImage || isContainsImageFile;
                        if(produceOCRChangeToKafka) {
                            produceImageFileInfoToKafka(serviceName, storeName, moduleId, documentId, valueMap, fileFieldvsExtensionMap, changeDataJson, crawlStatus);
                        } else {
                            LOGGER.log(Level.FINEST, "Service {0} Storename {1} docId {2} Image status {3}", new Object[]{serviceName, storeName, documentId, containsEmbeddedImage | isContainsImageFile});
                        }
                    } finally {
                        // The stream is closed even when saving fails, through the service-aware
                        // closeInputStream.
                        closeInputStream(serviceName, inputStream);
                    }
                }
            }

            // Cached-file fields are processed after the file fields on every path that reaches
            // here, including the direct image path.
            if (cachedFileFieldVsExtensionMap.size() > 0) {
                handleCachedFileChange(serviceName, storeName, documentId, base64FileObj, cachedFileFieldVsExtensionMap, valueMap);
            }
        } finally {
            // The base64 file is kept only when an OCR message was produced, because
            // processFileChangeWithOCR reads it later and deletes it itself. The direct image path
            // above also sets produceOCRChangeToKafka, so on that path the file is kept as well.
            if (!produceOCRChangeToKafka) {
                if (base64FileObj != null) {
                    Base64FileUtil.delete(serviceName, storeName, documentId,
                            changeDataJson.getString("_zs_base64_block_id"),
                            changeDataJson.getString("_zs_base64_file"));
                }
            }
        }
    }

    public void produceImageFileInfoToKafka(String serviceName, String storeName, String moduleId, String documentId,
                                            HashMap valueMap, HashMap<String, String> fileFieldvsExtensionMap, JSONObject changeDataJson,
                                            CrawlStatus crawlStatus) throws Exception {
        // Builds the document details the OCR message carries and queues them on crawlStatus.
        // Base64 services send only the primary key columns plus the base64 block ID and file name
        // inside CHANGE_DATA, which processFileChangeWithOCR reads back to find the file. Other
        // services use the details configured for crawling.
        HashMap docDetailsToCrawlMap;
        JSONObject changeData = new JSONObject();
        if (IndexConfigManager.isBase64Parser(serviceName)) {
            docDetailsToCrawlMap = new HashMap();
            String[] columns = IndexConfigManager.getPKColumns(serviceName);
            for (String column : columns) {
                docDetailsToCrawlMap.put(column, valueMap.get(column));
            }
            String base64BlockId = changeDataJson.getString("_zs_base64_block_id");
            String base64FileName = changeDataJson.getString("_zs_base64_file");
            changeData.put("_zs_base64_block_id", base64BlockId);
            changeData.put("_zs_base64_file", base64FileName);
        } else {
            docDetailsToCrawlMap = IndexConfigManager.getDocDetailsToCrawl(serviceName, moduleId, valueMap, changeDataJson);
        }
        // IDX_CONF is read from the stored CHANGE_DATA string rather than changeDataJson and is
        // copied into the new change data. OCRLANG comes from changeDataJson and goes into the
        // details map itself.
        if (valueMap.containsKey("CHANGE_DATA")) {
            JSONObject changeDataIdx = new JSONObject(String.valueOf(valueMap.get("CHANGE_DATA")));
            if (changeDataIdx.has("IDX_CONF")) {
                JSONObject idxConf = (JSONObject) changeDataIdx.get("IDX_CONF");
                changeData.put("IDX_CONF", idxConf);
            }
        }
        if (changeDataJson.has("OCRLANG")) {
            String ocrLang = changeDataJson.getString("OCRLANG");
            docDetailsToCrawlMap.put("OCRLANG", ocrLang);
        }
        // CHANGE_DATA is set to the reduced JSON. For a base64 service that is
        // {"_zs_base64_block_id": …, "_zs_base64_file": …} plus IDX_CONF when present.
        docDetailsToCrawlMap.put("CHANGE_DATA", changeData.toString());
        crawlStatus.addOCRMessage(serviceName, storeName, documentId, moduleId, docDetailsToCrawlMap, fileFieldvsExtensionMap);
        LOGGER.log(Level.FINEST, "Service {0} Storename {1} docId {2} contains image ", new Object[]{serviceName, storeName, documentId});
    }

    /**
     * The content object is marked as an error unless a non-null stream was produced. Conversion
     * exceptions are logged, not thrown, so callers must check isError. storeName and documentId
     * appear only in the log.
     */
    public CrawlAndIndex.ContentObject getContentObjectForBase64(String storeName, String documentId, HashMap<String, String> fileFieldvsExtensionMap, JSONObject base64FileObj) {
        InputStream inputStream = null;
        boolean isError = true;
        CrawlAndIndex.ContentObject contentObject;
        try {
            inputStream = Base64Transformer.getContentStreamForBase64File(fileFieldvsExtensionMap, base64FileObj);
            if (inputStream != null)
                isError = false;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while converting Base64 into InputStream: StoreName: {0} , Object Id: {1} Exception: {2}", new Object[]{storeName, documentId, ex});
        }
        contentObject = new CrawlAndIndex.ContentObject(inputStream, isError);
        return contentObject;
    }

    /**
     * Returns true as soon as one field's extension is a supported image format; an empty map
     * gives false.
     */
    private boolean checkContainsImage(HashMap<String, String> fileFieldvsExtensionMap) {
        for (Map.Entry<String, String> entry : fileFieldvsExtensionMap.entrySet()) {
            String fileExtension = entry.getValue();
            boolean isImage = SearchGridUtil.isSupportedImageFormat(fileExtension);
            if (isImage)
                return isImage;
        }
        return false;
    }

    /**
     * Cached files are stored only for base64 services, from the base64 file fetched earlier. Any
     * storage failure is rethrown as ErrorCode::20, and non-base64 services get a plain Exception.
     */
    private void handleCachedFileChange(String serviceName, String storeName, String documentId, JSONObject fileObj, HashMap<String, String> cachedFileFieldVsExtensionMap, HashMap valueMap) throws Exception {
        if (IndexConfigManager.isBase64Parser(serviceName)) {
            try {
                DFSCachedFileStore.saveCachedFileInDFS(serviceName, storeName, documentId, fileObj, cachedFileFieldVsExtensionMap, valueMap);
            } catch (Exception ex) {
                String message = "Exception while processing cached file for service : " + serviceName + " , storename  : " + storeName + ", document : " + documentId + " . EXCEPTION ::: ";
                LOGGER.log(Level.SEVERE, message, ex);
                FSException dfsException = new FSException("Error while saving cached file. ErrorCode::20");
                throw dfsException;
            }
        } else
            throw new Exception("Implemented only for base64 file formats");
    }

    /**
     * Delete the mapped doc from DFS.
     *
     * @param serviceName the service name
     * @param storeName   the store name
     * @param valueMap    the change data
     * @throws Exception the exception
     */
    protected void handleDeleteChange(String serviceName, String storeName, HashMap valueMap) throws Exception {
        // Any failure, whether in the module check, the DFS delete or the cached-file delete,
        // becomes ErrorCode::30. For change type 3, crawlData records that as a failed row and
        // sets CHANGE_DATA_MODIFIED.
        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
        String documentId = valueMap.get(uniqueLuceneId) + "";
        LOGGER.log(Level.FINEST, "Inside handleDeleteChange. service = {0} storeName = {1} documentId = {2}.......valueMap = {3}", new Object[]{serviceName, storeName, documentId, valueMap});
        try {
            // A map without MODULE_ID counts as file-involved, so the DFS delete is tried rather
            // than skipped.
            boolean isFileInvolvedServiceModule = true;
            String moduleId = getModuleId(serviceName, valueMap);
            if (!"null".equals(moduleId)) {
                isFileInvolvedServiceModule = IndexUtil.isFileInvolvedServiceModule(serviceName, moduleId, storeName);
            }
            if (isFileInvolvedServiceModule) {
                deleteDocFromDFS(serviceName, storeName, valueMap);
            }
            boolean isCachedFileInvolvedService = IndexConfigManager.isCachedFileFieldEnabled(serviceName);
            // The cached-file delete does not depend on the module check, only on the service
            // setting.
            if (isCachedFileInvolvedService) {
                DFSCachedFileStore.deleteCachedFileFromDFS(serviceName, storeName, valueMap);
            }
        } catch (Exception e) {
            String message = "Exception while deleting file from DFS.  Adding to FailedRows.";
            LOGGER.log(Level.WARNING, message, e);
            FSException exception = new FSException("Exception while deleting file from DFS. ErrorCode::30");
            throw exception;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SelectQueryImpl getQuery(String serviceName, int rowsFetched) throws Exception {
        // Selects every column of the change collector with Range(1, rowsFetched) and no criteria
        // or sort column, so the database decides which rows come back.
        SelectQueryImpl getRowsSelectQuery = new SelectQueryImpl(new Table(SearchGridUtil.getChgCollTblName(serviceName)));
        getRowsSelectQuery.addSelectColumn(new Column(SearchGridUtil.getChgCollTblName(serviceName), "*"));
        getRowsSelectQuery.setRange(new Range(1, rowsFetched));
        return getRowsSelectQuery;
    }

    /**
     * Returns a stream over temp/zipFile/file.zip under the user's home directory when that file
     * exists, and null otherwise; the caller must close the stream.
     */
    private InputStream getTestInputStream() {
        LOGGER.log(Level.FINEST, "TEMPORARY CODE IN BUILD.  REMOVE IT ASAP (getTestInputStream()) ");
        String homeDir = System.getProperty("user.home");
        File myFile = new File(homeDir + "/temp/zipFile/file.zip");
        if (myFile.exists()) {
            try {
                LOGGER.log(Level.SEVERE, "Opened local file.............................");
                return new FileInputStream(myFile);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while opening local file................", e);
            }
        }
        LOGGER.log(Level.SEVERE, "NOT opened local file.........................");
        return null;
    }

    /**
     * Gets the value map.
     *
     * @param row the row
     * @return the value map
     */
    @Override
    protected HashMap getValueMap(Row row) throws Exception {
        // Converts a change collector row into a change map. CHANGE_DATA is cast to a
        // ByteArrayInputStream of compressed bytes and stored decompressed, while a null
        // CHANGE_DATA is left out of the map entirely. All other columns are copied as they are.
        HashMap map = new HashMap();
        List list = row.getColumns();
        for (int i = 0; i < list.size(); i++) {
            String colName = (String) list.get(i);
            if ("CHANGE_DATA".equals(colName)) {
                Object changeDataBlobObject = row.get("CHANGE_DATA");
                if (changeDataBlobObject != null) {
                    ByteArrayInputStream bis = (ByteArrayInputStream) changeDataBlobObject;
                    // available() on a ByteArrayInputStream is the count of unread bytes, so one
                    // read fills the array.
                    byte[] changeObjectArray = new byte[bis.available()];
                    bis.read(changeObjectArray);
                    CompressorClient compressorClient = ZSComponent.getCompressorClient();
                    map.put("CHANGE_DATA", compressorClient.deCompressAuto(changeObjectArray));
                }
            } else {
                Object value = row.get(colName);
                map.put(colName, value);
            }
        }
        return map;
    }

    /**
     * Fills the caller's map. Unlike the one-argument version, it reads CHANGE_DATA_BLOB as raw
     * bytes, turns them into a String with the platform charset without decompressing, and stores
     * the result under CHANGE_DATA. If the row also has a non-null CHANGE_DATA column, whichever
     * column comes later in getColumns wins.
     */
    private HashMap getValueMap(Row row, HashMap map) throws IOException {
        List list = row.getColumns();
        for (int i = 0; i < list.size(); i++) {
            String colName = (String) list.get(i);
            if ("CHANGE_DATA_BLOB".equals(colName)) {
                Object changeDataBlobObject = row.get("CHANGE_DATA_BLOB");
                if (changeDataBlobObject != null) {
                    ByteArrayInputStream bis = (ByteArrayInputStream) changeDataBlobObject;
                    byte[] changeObjectArray = new byte[bis.available()];
                    bis.read(changeObjectArray);
                    String changeDataString = new String(changeObjectArray);
                    map.put("CHANGE_DATA", changeDataString);
                }
            } else if ("CHANGE_DATA".equals(colName)) {
                Object changeData = row.get("CHANGE_DATA");
                if (changeData != null) {
                    map.put(colName, changeData);
                }
            } else {
                Object value = row.get(colName);
                map.put(colName, value);
            }
        }
        return map;
    }

    /**
     * Puts every primary key column. With org.json, putting a null value removes the key, so
     * absent columns end up missing from the result.
     */
    private JSONObject getPKFieldsJson(String serviceName, HashMap valueMap) throws Exception {
        String[] pKColums = IndexConfigManager.getPKColumns(serviceName);
        JSONObject pkFieldsJson = new JSONObject();
        for (int i = 0; i < pKColums.length; i++) {
            pkFieldsJson.put(pKColums[i], valueMap.get(pKColums[i]));
        }
        return pkFieldsJson;
    }

    @Override
    public JSONArray getChanges(String serviceName, String storeName, int offset, int limit) throws Exception {
        // Returns one page of a store's changes, each row decompressed by getValueMap and wrapped
        // as a JSON object. An empty page returns null, not an empty array, so callers must check
        // for null.
        String tableName = SearchGridUtil.getChgCollTblName(serviceName);
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        DataObject dataObject = getDataObject(serviceName, storeNameKey, storeName, offset, limit);
        JSONArray changesArray = new JSONArray();
        if (!dataObject.isEmpty()) {
            Iterator rows = dataObject.getRows(tableName);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                HashMap changeMap = getValueMap(row);
                changesArray.put(changeMap);
            }
            return changesArray;
        }
        return null;
    }

    private DataObject getDataObject(String serviceName, String storeNameKey, String storeName, int offset, int limit) throws Exception {
        DataObject dataObject = null;
        // Uses the ZSPurePersistenceLite-NT bean. It filters on the service's store column and
        // sorts on ID, so successive offsets page through the same ordering. Any failure is logged
        // and rethrown.
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        try {
            String tableName = SearchGridUtil.getChgCollTblName(serviceName);
            long currTime = System.currentTimeMillis();
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            selectQuery.setRange(new Range(offset, limit));
            Criteria criteria = new Criteria(new Column(tableName, storeNameKey), storeName, 0, false);
            selectQuery.setCriteria(criteria);
            SortColumn sortColumn = new SortColumn(new Column(tableName, "ID"), true);
            selectQuery.addSortColumn(sortColumn);
            dataObject = persistence.get(selectQuery);
            LOGGER.log(Level.FINE, "TIme taken to getCrawlChanges {0}", (System.currentTimeMillis() - currTime));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception happened while getting row from Change Collector table ", e);
            throw e;
        }
        return dataObject;
    }

    @Override
    public void processFileChangeWithOCR(OCRFileInfo.OCRImageInfo ocrImageInfo) throws Exception {
        // Second half of the OCR path. It rebuilds the maps from the message, fetches the content
        // again, parses it with OCR turned on, and writes an UPDATE row to the index operations
        // table.
        String serviceName = ocrImageInfo.getServiceName();
        String storeName = ocrImageInfo.getStoreName();
        String docId = ocrImageInfo.getDocId();
        String moduleId = ocrImageInfo.getModuleId();
        HashMap<String, String> fileFieldvsExtensionMap = OCRUtil.convertMapListToHashMap(ocrImageInfo.getFileVsExtensionMapList());
        HashMap<String, String> dataMap = OCRUtil.convertMapListToHashMap(ocrImageInfo.getDataList());
        try {
            String changeDataStr = dataMap.get("CHANGE_DATA");
            JSONObject changeDataJson = new JSONObject(changeDataStr);
            CrawlAndIndex.ContentObject contentObject = null;

            // For a base64 service whose change data lacks the block keys, contentObject stays
            // null and the method returns after logging.
            if (IndexConfigManager.isBase64Parser(serviceName)) {
                if (changeDataJson.has("_zs_base64_block_id")
                        && changeDataJson.has("_zs_base64_file")) {

                    JSONObject cacheObject = Base64FileUtil.getBase64File(serviceName, storeName,
                            changeDataJson.getString("_zs_base64_block_id"),
                            changeDataJson.getString("_zs_base64_file"));

                    // serviceName fills the storeName parameter here, which
                    // getContentObjectForBase64 uses only in its log message.
                    contentObject = getContentObjectForBase64(serviceName, docId, fileFieldvsExtensionMap, cacheObject);
                }
            } else {
                String docURLPart = getDocURLPart(serviceName, moduleId, dataMap, fileFieldvsExtensionMap, changeDataJson);
                contentObject = getContent(serviceName, storeName, docId, moduleId, dataMap, docURLPart, changeDataJson);
            }

            // Returning here still runs the outer finally, so the base64 file is deleted even when
            // no content was found.
            if (contentObject == null || contentObject.isError()) {
                LOGGER.log(Level.INFO, "Getcontent is not available for OCR service {0} storename {1} documentId {2}", new Object[]{serviceName, storeName, docId});
                return;
            }
            try {
                ImageProcessingConfig imageProcessingConfig = new ImageProcessingConfig();
                // OCR languages come from the message's data map. Object detection and writing
                // objects to a file are per-service settings.
                imageProcessingConfig.setDoOCR(true, OCRUtil.getOCRLanguages(dataMap));
                imageProcessingConfig.setDoObjectDetection(OCRUtil.enableObjectDetection(serviceName));
                imageProcessingConfig.setWriteObjInFile(OCRUtil.isWriteObjectsInFile(serviceName));
                saveContentToFile(dataMap, contentObject.inStream, storeName, docId, serviceName, fileFieldvsExtensionMap, imageProcessingConfig);
                //write to index operations with type update
                CrawlStatus crawlStatus = new CrawlStatus();
                // The data map itself becomes the processed change, with CHUNK_OP_TYPE UPDATE plus
                // the STORE_NAME and MODULE_ID that checkAndAddIndexOperations reads.
                dataMap.put("CHUNK_OP_TYPE", String.valueOf(SearchDFSConstants.CHUNK_OP_TYPE.UPDATE));
                dataMap.put("STORE_NAME", storeName);
                dataMap.put("MODULE_ID", moduleId);
                crawlStatus.addProcessedChange(dataMap);
                // The insert runs in its own transaction. Any transaction already bound to the
                // thread is suspended, and a new one is begun and committed, or rolled back on
                // failure. The suspended transaction is resumed in every case. The timeout is set
                // before begin so that it applies to the new transaction.
                TransactionManager transactionManager = DataAccess.getTransactionManager();
                transactionManager.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValue);
                Transaction transaction = null;
                try {
                    transaction = transactionManager.suspend();
                    transactionManager.begin();
                    // Uses the store's queue info rather than an insert scope, unlike the reindex
                    // flush in processAndCrawlData.
                    this.addIndexOperations(ServiceQueueUtil.getQueueInfoForStoreName(serviceName, storeName), crawlStatus);
                    transactionManager.commit();
                } catch (Exception exception) {
                    transactionManager.rollback();
                    throw exception;
                } finally {
                    if (transaction != null) {
                        transactionManager.resume(transaction);
                    }
                }
            } finally {
                // The content stream is closed after the insert, whether or not it succeeded.
                contentObject.inStream.close();
            }
        } finally {
            // For base64 services the base64 file is deleted after every attempt: success, failure
            // or early return. This is the deletion handleFilesChange skipped when it queued the
            // OCR message.
            if (IndexConfigManager.isBase64Parser(serviceName)) {
                String changeDataStr = dataMap.get("CHANGE_DATA");
                JSONObject changeDataJson = new JSONObject(changeDataStr);
                Base64FileUtil.delete(serviceName, storeName, docId,
                        changeDataJson.getString("_zs_base64_block_id"),
                        changeDataJson.getString("_zs_base64_file"));
            }
        }
    }


    @Override
    public void deleteIndexMigrationChangeType(String serviceName, String storeName, String moduleID, int changeType) throws Exception {
        // Deletes every change collector row that matches the store, module and change type
        // together; rows that differ in any of the three are kept.
        String tableName = SearchGridUtil.getChgCollTblName(serviceName);
        String storeNameColumn = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl(tableName);
        Criteria criteria = new Criteria(Column.getColumn(tableName, storeNameColumn), storeName, 0);
        criteria = criteria.and(Column.getColumn(tableName, "MODULE_ID"), moduleID, 0);
        criteria = criteria.and(Column.getColumn(tableName, "CHANGE_TYPE"), changeType, 0);
        deleteQuery.setCriteria(criteria);
        persistence.delete(deleteQuery);
        LOGGER.log(Level.INFO, "Deleted Index Copy entry in changeCollector for storeName - {0} serviceName- {1} moduleID - {2}",
                new Object[]{storeName, serviceName, moduleID});
    }

    @Override
    public void parse(String serviceName, String storeName, String moduleId, String pkid, CrawlStatus crawlStatus, JSONObject callBackFieldsInChangeData, HashMap valueMap) throws Exception {
        HashMap fileFieldVsExtnMap, cachedFileFieldVsExtensionMap;
        // Unlike handleChange, an existing dfs_block_id is always reused here, whatever the
        // parsing-on-search setting, and the method returns right after.
        HashMap fileMap = (HashMap) valueMap.get("FILE_FIELD_MAP");
        fileFieldVsExtnMap = new HashMap<>();
        cachedFileFieldVsExtensionMap = new HashMap<>();
        if (valueMap.get("CHANGE_DATA") != null) {
            String changeData = valueMap.get("CHANGE_DATA") + "";
            JSONObject changeDataJson = new JSONObject(changeData);
            if (changeDataJson.has("dfs_block_id")) {
                handleAlreadyParsedChanges(changeDataJson, valueMap, serviceName, storeName, pkid);
                return;
            }
        }
        // File fields come from FILE_FIELD_MAP as JSON text: FILE_FIELD_EXTN_MAP, and
        // CACHED_FILE_EXTN_MAP only when cached file fields are enabled. Without FILE_FIELD_MAP
        // nothing is processed. The callback fields act as the change data, and errors propagate
        // as they are instead of becoming ErrorCode::13.
        if (fileMap != null) {
            if (fileMap.containsKey("FILE_FIELD_EXTN_MAP")) {
                fileFieldVsExtnMap = IndexUtil.getMapFromJSONObj(new JSONObject("" + fileMap.get("FILE_FIELD_EXTN_MAP")));
            }
            if (IndexConfigManager.isCachedFileFieldEnabled(serviceName) && fileMap.containsKey("CACHED_FILE_EXTN_MAP")) {
                cachedFileFieldVsExtensionMap = IndexUtil.getMapFromJSONObj(new JSONObject("" + fileMap.get("CACHED_FILE_EXTN_MAP")));
            }
            handleFilesChange(serviceName, storeName, moduleId, pkid, valueMap, fileFieldVsExtnMap, cachedFileFieldVsExtensionMap, callBackFieldsInChangeData, crawlStatus);
        }

    }

    /**
     * Bundles what checkAndAddIndexOperations needs to bind one row. addToIndexOperations creates
     * one per change but passes each the same statement, table definition and column lists.
     */
    class IndexOperationsTableObject {

        RelationalAPI rel;
        ZSPreparedStatement zsPreparedStatement;
        TableDefinition tabDef;
        ArrayList<String> columnNamesList;
        List<String> colAutoIncrColList;

        public IndexOperationsTableObject(RelationalAPI rel, ZSPreparedStatement zsPreparedStatement, TableDefinition tabDef,
                                          ArrayList<String> columnNamesList, List<String> colAutoIncrColList) {
            this.rel = rel;
            this.zsPreparedStatement = zsPreparedStatement;
            this.tabDef = tabDef;
            this.columnNamesList = columnNamesList;
            this.colAutoIncrColList = colAutoIncrColList;
        }

        public RelationalAPI getRel() {
            return this.rel;
        }

        public ZSPreparedStatement getZSPreparedStatement() {
            return this.zsPreparedStatement;
        }

        public TableDefinition getTabDef() {
            return this.tabDef;
        }

        public ArrayList<String> getColumnNamesList() {
            return this.columnNamesList;
        }

        public List<String> getColAutoIncrColList() {
            return this.colAutoIncrColList;
        }
    }
}
