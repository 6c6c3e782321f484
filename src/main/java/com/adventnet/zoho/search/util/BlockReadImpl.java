/*
 * Reads an incoming change file line by line, turns each line into a JSON change record and
 * appends the records to rotating bulk files in the distributed file store. consumeBytes is the
 * entry point: when chunkOpTypeInt is 6 it takes the initial-sync path, and otherwise the
 * offline-changes path. Both paths write through getOutStreamForWrite, which shares count,
 * numBytesWrittenForBatch, outputStream and fsClient across calls. Offline changes are grouped per
 * module and given block ids looked up from the database in batches. The last bulk file stays open
 * until cleanUp closes it along with the client.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fs.handler.FSBlockReader;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.index.IndexEngineUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockReadImpl implements FSBlockReader {

    private static final Logger LOGGER = Logger.getLogger(BlockReadImpl.class.getName());
    private String serviceName;
    private String storeName;
    private String metaPropertyWritePath;
    private String changeObjectStr;
    private int chunkOpTypeInt;

    /**
     * Name of the bulk file being written now; it is replaced each time getOutStreamForWrite
     * rotates.
     */
    private String fileName = null;
    /**
     * Running total of records across every consumeBytes call on this instance. It is never reset,
     * so rotation by count relies on it, and getProcessedFileCount reports it.
     */
    private int count = 0;
    private OutputStream outputStream = null;
    /**
     * Records per bulk file, read from configuration with a default of 50000.
     */
    private int batchCount = 0;
    /**
     * Byte limit per bulk file. The configured value is in megabytes, so the default of 50 becomes
     * 52,428,800 bytes.
     */
    private int maxFileSize = 0;
    /**
     * Bytes of record data in the current bulk file; line separators are not counted. It resets to
     * 0 on rotation.
     */
    private int numBytesWrittenForBatch = 0;
    /**
     * Set on the first consumeBytes call and reused after that; only cleanUp closes it.
     */
    private FSClient fsClient = null;
    private boolean metaReindexing;

    public BlockReadImpl(String serviceName, String storeName, String metaPropertyWritePath, String changeObjectStr, int chunkOpTypeInt, boolean metaReindexing) {
        batchCount = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.batchCountForBlockReadImpl, "50000"));
        maxFileSize = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.batchFileSizeForBlockReadImplMB, "50")) * 1024 * 1024;
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.metaPropertyWritePath = metaPropertyWritePath;
        this.changeObjectStr = changeObjectStr;
        this.chunkOpTypeInt = chunkOpTypeInt;
        this.metaReindexing = metaReindexing;
    }

    /**
     * Converts the stream through SearchEARUtil.getCompatibleInputStream before parsing it, then
     * drains whatever the parser left unread. Non-IO exceptions are wrapped in an IOException that
     * keeps the original as its cause.
     */
    public void consumeBytes(InputStream inputStream, String dfsFileName) throws IOException {
        try {
            inputStream = SearchEARUtil.getCompatibleInputStream(storeName, inputStream);
            // chunk op type 6 is an initial sync file
            if (chunkOpTypeInt == 6) {
                fsClient = getDFSClientForWrite();
                processInitialSyncFile(inputStream);
            }else {
                fsClient = getDFSClientForWrite();
                processOfflineChangesFile(inputStream);
            }
            if (inputStream != null) {
                skipFile(inputStream);
            }
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
            throw new IOException("Exception while block read impl ", e);
        }
    }

    /**
     * Each line must hold a JSON object with a "changeDataMap" object; lines that fail to parse
     * are logged and skipped without being counted. The record copies the changeObjectStr template
     * and adds the change data, the dfs_block_id when present, and an id under the configured
     * unique key, built as service plus "_" plus document id (service "crm" and id "42" give
     * "crm_42"). It is then wrapped with CHUNK_OP_TYPE and passed through
     * IndexEngineUtil.handleIndexEngineChanges before it is written.
     */
    private void processInitialSyncFile(InputStream inputStream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        while ((line = reader.readLine()) != null) {
            OutputStream outStreamForWrite = getOutStreamForWrite();
            JSONObject changeDataObj = null;
            try {
                JSONObject obj = new JSONObject(line);
                // Only a JSONException is skipped; a changeDataMap of another type fails this cast
                // and ends the whole file through consumeBytes.
                changeDataObj = (JSONObject) obj.get("changeDataMap");
            } catch (JSONException ex) {
                LOGGER.info("batchIndexing Json exception for :-> " + line);
                continue;
            }
            String pkFieldName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
            String documentId = (String) changeDataObj.get(pkFieldName);
            String ldId = serviceName + "_" + documentId;

            LOGGER.log(Level.FINEST, "processInitialSyncFile batchIndexing Json Object {0}", changeDataObj);

            // The template is parsed again for every line, so fields put on one record never carry
            // over into the next.
            JSONObject changeObjectNew = new JSONObject(changeObjectStr);
            if (changeDataObj.has("dfs_block_id")) {
                String dfsBlockId = (String) changeDataObj.get("dfs_block_id");
                changeObjectNew.put("dfs_block_id", dfsBlockId);
            }
            changeObjectNew.put("CHANGE_DATA", changeDataObj);
            changeObjectNew.put(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex), ldId);

            JSONObject changeObjectWrapper = new JSONObject();
            changeObjectWrapper.put("CHANGE_DATA_BLOB", changeObjectNew);
            changeObjectWrapper.put("CHUNK_OP_TYPE", chunkOpTypeInt);

            JSONObject processedChangeObjectWrapper = IndexEngineUtil.handleIndexEngineChanges(storeName, serviceName, changeObjectWrapper);

            LOGGER.log(Level.FINEST, "processInitialSyncFile processedChangeObjectWrapper = {0}", processedChangeObjectWrapper);

            byte[] bytes = processedChangeObjectWrapper.toString().getBytes("UTF-8");
            numBytesWrittenForBatch += bytes.length;
            outStreamForWrite.write(bytes);
            outStreamForWrite.write(System.getProperty("line.separator").getBytes());
            count++;
        }
    }

    private void processOfflineChangesFile(InputStream inputStream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        int batchDFSBlockIDStoreDBCount = SearchGridConstants.batchDFSBlockIDStoreDBCount;
        Map<String, OfflineChangeData> moduleVsChangeData = new HashMap<>();
        String line = "";
        int c = 1;
        while ((line = reader.readLine()) != null) {
            JSONObject changeObj = new JSONObject(line);
            String pkFieldName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
            String documentId = (String) changeObj.get(pkFieldName);
            // Concatenating with "" makes the key a string, so a numeric 7 and a string "7" fall
            // into the same group.
            String moduleID = ("" + changeObj.get("MODULE_ID"));
            // If a document id appears twice in one batch, the map keeps the later change object
            // while the list holds the id twice.
            moduleVsChangeData.computeIfAbsent(moduleID, k -> new OfflineChangeData()).addToOfflineChangeData(documentId, changeObj);
            if ((c % batchDFSBlockIDStoreDBCount) == 0) {
                processMergedBatch(moduleVsChangeData);
                moduleVsChangeData.clear();
            }
            c++;
        }
        if (!moduleVsChangeData.isEmpty()) {
            processMergedBatch(moduleVsChangeData);
        }
    }

    /**
     * For each module, fetches the stored block ids for that module's document ids, then writes
     * the changes using those ids.
     */
    private void processMergedBatch(Map<String, OfflineChangeData> moduleVsChangeData) throws Exception {
        for (Map.Entry<String, OfflineChangeData> entry : moduleVsChangeData.entrySet()) {
            String moduleID = entry.getKey();
            ArrayList<String> documentList = entry.getValue().getDocumentList();
            String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
            HashMap<String, FileObject> dfsBlockIdMap = DFSFileStoreUtil.getDFSBlockIdFromDB(blockIdStoreTableName, serviceName, storeName, moduleID, documentList, metaReindexing);
            process(entry.getValue().getDocumentVsChangeDataMap(), dfsBlockIdMap);
        }
    }

    /**
     * For meta-only accounts, each record is counted but not written. A change that already
     * carries dfs_block_id keeps it unless the service involves vectors, and in ZFS mode its
     * IS_ENCRYPTED is renamed to is_encrypted. Otherwise, outside IMAP grid services, the common
     * DFS info is stripped and refilled from the database lookup when a match exists. When
     * sub-directories are enabled, any record that ends up pointing to a file must carry a
     * sub-directory, or the whole batch fails.
     */
    private void process(HashMap<String, JSONObject> changeMap, HashMap<String, FileObject> dfsBlockIdMap) throws Exception {
        String subDir = null;
        boolean isDFSSubDir = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);
        for (Map.Entry<String, JSONObject> entry : changeMap.entrySet()) {
            String documentId = entry.getKey();
            JSONObject changeObj = entry.getValue();
            subDir = null;
            if (!isMetaOnlyAccount()) {
                OutputStream outStreamForWrite;
                JSONObject changeDataObj = changeObj.getJSONObject("CHANGE_DATA");
                boolean isFileExistsInChange = false;
                if (changeDataObj.has("dfs_block_id") && !IndexConfigManager.isVectorInvolvedService(serviceName)) {
                    if (SearchGridUtil.isZFSModeEnabled(serviceName) && changeDataObj.has("IS_ENCRYPTED")) {
                        Object isEncrypted = changeDataObj.remove("IS_ENCRYPTED");
                        changeDataObj.put("is_encrypted", isEncrypted);
                    }
                    if (isDFSSubDir) {
                        if (!changeDataObj.has("DFS_SUB_DIR_PATH")) {
                            throw new Exception("SUB_DIR PATH NOT CONFIGURED!!!");
                        }
                        subDir = "" + changeDataObj.get("DFS_SUB_DIR_PATH");
                    }
                    isFileExistsInChange = true;
                } else if (!SearchGridUtil.isImapGridService(serviceName)) {
                    FileObject fileObject = dfsBlockIdMap.get(documentId);
                    IndexEngineUtil.removeCommonDFSRelatedInfoFromChangeData(changeDataObj);
                    if (fileObject != null) {
                        subDir = fileObject.getSubDir();
                        changeDataObj.put("DFS_SUB_DIR_PATH", subDir);
                        changeDataObj.put("dfs_block_id", fileObject.getDfsBlockId());
                        changeDataObj.put("is_encrypted", fileObject.isEncrypted());
                        isFileExistsInChange = true;
                    }
                }
                if (isFileExistsInChange && isDFSSubDir && subDir == null) {
                    throw new Exception("Sub Dir value is null");
                }
                changeDataObj.remove("PARENT_FILE_COPY");
                String dfsServiceName = DFSPathUtil.getDFSDirectorySuffix(serviceName);
                // An existing dfs_service_name is kept; only records without one get the derived
                // suffix.
                if (changeDataObj.has("dfs_service_name")) {
                } else {
                    changeDataObj.put("dfs_service_name", dfsServiceName);
                }
                outStreamForWrite = getOutStreamForWrite();
                // changeDataObj is the nested object held by changeObj itself, so the edits above
                // are part of what gets serialized here.
                byte[] bytes = changeObj.toString().getBytes("UTF-8");
                numBytesWrittenForBatch += bytes.length;
                outStreamForWrite.write(bytes);
                outStreamForWrite.write(System.getProperty("line.separator").getBytes());
            }
            count++;
        }
    }

    /**
     * Returns the existing client if there is one; otherwise it builds one of the configured
     * offline-index client type, which consumeBytes then stores in fsClient.
     */
    private FSClient getDFSClientForWrite() throws Exception {
        if (fsClient == null) {
            int clientType = DFSUtil.getOfflineIndexDFSClientType(serviceName, storeName);
            return DFSUtil.getFSClient(clientType, serviceName, storeName, metaPropertyWritePath, false);
        }
        return fsClient;
    }

    /**
     * Closes the current file and opens a new one when count is a multiple of batchCount or the
     * current file has reached maxFileSize, so the first call, at count 0, opens the first file.
     * With batchCount at 50000, rotations happen at counts 0, 50000 and 100000. The size check
     * runs before a write, so a file can exceed maxFileSize by one record. New streams are wrapped
     * by SearchEARUtil.getWritableOutputStream.
     */
    private OutputStream getOutStreamForWrite() throws Exception {
        if ((count % batchCount == 0) || (numBytesWrittenForBatch >= maxFileSize)) {
            LOGGER.log(Level.INFO, "Offline :: Offlineindex count for storeName {0} is {1}", new Object[]{storeName, count});
            if (outputStream != null) {
                outputStream.close();
            }
            fileName = serviceName + "_" + storeName + "_bulkcase_" + DFSPathUtil.getUniqueID();
            outputStream = fsClient.write(DFSUtil.getDFSClientWriteParmas(fileName, true, (short) 1, true, false));
            outputStream = SearchEARUtil.getWritableOutputStream(storeName, outputStream);
            numBytesWrittenForBatch = 0;
        }
        return outputStream;
    }

    public int getProcessedFileCount() {
        return count;
    }

    /**
     * Errors while closing are only logged, so cleanUp still returns normally after them.
     */
    private void returnDFSClient() {
        try {
            if (fsClient != null) {
                fsClient.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while return write dfsclient", e);
        }
    }

    /**
     * Reads and discards up to 1024 bytes at a time until the end of the stream.
     */
    private void skipFile(InputStream dfsInputStream) throws IOException {
        int BUF_LEN = 1024;
        byte[] bufr = new byte[BUF_LEN];
        for(int c=0; (c=dfsInputStream.read(bufr,0,BUF_LEN))!=-1;);
    }

    /**
     * Closes the last bulk file, which otherwise stays open, and then releases the client.
     */
    public void cleanUp() throws Exception {
        if (outputStream != null) {
            outputStream.close();
        }
        returnDFSClient();
    }

    /**
     * True only for services that are not IMAP grid services and whose store is configured as
     * meta-only.
     */
    private boolean isMetaOnlyAccount() throws Exception {
        if (!SearchGridUtil.isImapGridService(serviceName)) {
            if (SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds one module's batch: changes keyed by document id, plus the ids in arrival order for
     * the database lookup.
     */
    private class OfflineChangeData {

        private HashMap<String, JSONObject> documentVsChangeDataMap = new HashMap<>();
        private ArrayList<String> documentList = new ArrayList<>();

        public void addToOfflineChangeData(String documentID, JSONObject changeObj) {
            documentVsChangeDataMap.put(documentID, changeObj);
            documentList.add(documentID);
        }

        public HashMap<String, JSONObject> getDocumentVsChangeDataMap() {
            return documentVsChangeDataMap;
        }

        public ArrayList<String> getDocumentList() {
            return documentList;
        }
    }
}
