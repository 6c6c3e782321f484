/*
 * Buffers offload change records into DFS files, with one open file per store and module pair, and
 * keeps a per-module list of metadata for finished files. writeChangesInDFS opens a handler for a
 * pair on first use and rolls it over to a fresh file once its record count reaches the write
 * limit. It then appends one line per change. Whenever a handler is closed, its stream and client
 * are closed and the file's store, path, name, block id, count and first received time are added
 * to allDFSFileInfoMap. Both maps are plain HashMaps with no locking, and clearCache empties both.
 */
package com.adventnet.zoho.search.offload;

import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WriteChangeDataInDFS {

    private static final Logger LOGGER = Logger.getLogger(WriteChangeDataInDFS.class.getName());

    private String serviceName = null;
    private String storeName = null;
    /**
     * Open handlers keyed by store and module; an entry stays here after its file is closed until
     * createNewOffloadFile replaces it or clearCache removes it.
     */
    private HashMap<DFSFileInstanceKey, DFSFileInstanceHandler> dfsFileInstanceMap = new HashMap<>();
    /**
     * Metadata of closed files grouped by module ID alone, so files for one module written to
     * different stores share one list.
     */
    private HashMap<String, ArrayList<JSONObject>> allDFSFileInfoMap = new HashMap<>();

    private long offloadFileWriteLimit = 500;

    WriteChangeDataInDFS(String serviceName, String storeName) throws Exception {
        this.serviceName = serviceName;
        this.storeName = storeName;

        // The 500 default can only be lowered: a configured 200 gives a limit of 200, while 1000
        // leaves it at 500. A non-numeric value makes parseLong throw, and construction fails.
        long maxOffloadFileWriteLimit = Long.parseLong(SearchGridUtil.getConfValue(serviceName + SearchGridUtil.maxOffloadFileWriteLimit, "500"));
        offloadFileWriteLimit = Math.min(offloadFileWriteLimit, maxOffloadFileWriteLimit);
    }

    private DFSFileInstanceHandler getDFSFileInstanceHandler(String moduleID) throws Exception {
        return getDFSFileInstanceHandler(this.storeName, moduleID);
    }

    /**
     * Creating a handler opens a new DFS file and stream at once, so even a count lookup for an
     * unseen pair creates an empty file.
     */
    private DFSFileInstanceHandler getDFSFileInstanceHandler(String targetStoreName, String moduleID) throws Exception {
        DFSFileInstanceKey dfsFileInstanceKey = getDFSFileInstanceKey(targetStoreName, moduleID);
        if (!dfsFileInstanceMap.containsKey(dfsFileInstanceKey)) {
            DFSFileInstanceHandler dfsFileInstanceHandler = new DFSFileInstanceHandler(this.serviceName, targetStoreName, moduleID);
            dfsFileInstanceMap.put(dfsFileInstanceKey, dfsFileInstanceHandler);
        }
        return dfsFileInstanceMap.get(dfsFileInstanceKey);
    }

    private DFSFileInstanceKey getDFSFileInstanceKey(String targetStoreName, String moduleID) {
        return new DFSFileInstanceKey(targetStoreName, moduleID);
    }

    public void writeChangesInDFS(JSONObject changeMap, String moduleID, long minReceivedTime) throws Exception {
        writeChangesInDFS(changeMap, moduleID, minReceivedTime, this.storeName);
    }

    /**
     * The limit is checked before the write, so with a limit of 500 the 501st change closes the
     * full file and becomes the first record of a new one. A null changeMap still passes this
     * check but writes nothing.
     */
    public void writeChangesInDFS(JSONObject changeMap, String moduleID, long minReceivedTime, String targetStoreName) throws Exception {
        long currentWriteCount = 0;
        currentWriteCount = currentWriteCount(moduleID, targetStoreName);

        if (currentWriteCount >= offloadFileWriteLimit) {
            createNewOffloadFile(moduleID, targetStoreName);
        }

        getDFSFileInstanceHandler(targetStoreName, moduleID).writeChangesInStream(changeMap, minReceivedTime);
    }


    public void createNewOffloadFile(String moduleID) throws Exception {
        createNewOffloadFile(moduleID, this.storeName);
    }

    /**
     * Any existing handler is closed and recorded first, then replaced by a handler on a fresh
     * file; for a pair with no handler this only opens a file and records nothing.
     */
    public void createNewOffloadFile(String moduleID, String targetStoreName) throws Exception {
        DFSFileInstanceKey dfsFileInstanceKey = getDFSFileInstanceKey(targetStoreName, moduleID);
        if (dfsFileInstanceMap.containsKey(dfsFileInstanceKey)) {
            closeResourceForDFSFileInstance(moduleID, dfsFileInstanceKey);
        }
        DFSFileInstanceHandler dfsFileInstanceHandler = new DFSFileInstanceHandler(this.serviceName, targetStoreName, moduleID);
        dfsFileInstanceMap.put(dfsFileInstanceKey, dfsFileInstanceHandler);
    }

    /**
     * Every handler is closed and recorded, but entries stay in dfsFileInstanceMap; only
     * clearCache removes them.
     */
    public void closeResources() throws Exception {
        for (DFSFileInstanceKey dfsFileInstanceKey : dfsFileInstanceMap.keySet()) {
            DFSFileInstanceHandler dfsFileInstanceHandler = dfsFileInstanceMap.get(dfsFileInstanceKey);
            closeResourceForDFSFileInstance(dfsFileInstanceHandler.moduleID, dfsFileInstanceKey);
        }
    }

    /**
     * closeStream must run before fileInfo is built, because blockID is only read from the client
     * inside it and would otherwise still be null.
     */
    private void closeResourceForDFSFileInstance(String moduleID, DFSFileInstanceKey dfsFileInstanceKey) throws Exception {
        DFSFileInstanceHandler dfsFileInstanceHandler = dfsFileInstanceMap.get(dfsFileInstanceKey);
        dfsFileInstanceHandler.closeStream();

        JSONObject fileInfo = new JSONObject();
        fileInfo.put("storeName", dfsFileInstanceHandler.storeName);
        fileInfo.put("initialChangesPath", dfsFileInstanceHandler.initialFileChangePath);
        fileInfo.put("fileName", dfsFileInstanceHandler.fileName);
        fileInfo.put("blockId", dfsFileInstanceHandler.blockID);
        fileInfo.put("changesCount", dfsFileInstanceHandler.changeCount);
        fileInfo.put("min_received_time", dfsFileInstanceHandler.minReceivedTime);

        // The first close for a module creates its list; later closes append, so rollovers give
        // one entry per file in closing order.
        allDFSFileInfoMap.putIfAbsent(moduleID, new ArrayList<>());
        ArrayList<JSONObject> moduleInstanceArray = allDFSFileInfoMap.get(moduleID);

        moduleInstanceArray.add(fileInfo);
    }

    public Set<String> getUniqueModuleIDs() {
        return allDFSFileInfoMap.keySet();
    }

    /**
     * Returns null for a module with no closed file yet.
     */
    public ArrayList<JSONObject> getModuleWiseFileInfoList(String moduleID) {
        return allDFSFileInfoMap.get(moduleID);
    }

    /**
     * Opens a handler for the default store if none exists, which then reports 0.
     */
    public long currentWriteCount(String moduleID) throws Exception {
        return getDFSFileInstanceHandler(moduleID).changeCount;
    }

    public long currentWriteCount(String moduleID, String targetStoreName) throws Exception {
        return getDFSFileInstanceHandler(targetStoreName, moduleID).changeCount;
    }

    public void clearCache() {
        this.dfsFileInstanceMap.clear();
        this.allDFSFileInfoMap.clear();
    }

    /**
     * Owns one offload file, holding its DFS client, output stream, record count and the received
     * time of its first write. It is opened at construction and ended by closeStream.
     */
    private class DFSFileInstanceHandler {
        
        private String serviceName = null;
        private String storeName = null;
        private String moduleID = null;
        
        private String initialFileChangePath = null;
        private String blockID = null;
        private String fileName = null;

        private long changeCount = 0;
        private OutputStream outputStream = null;
        private FSClient dfsClient = null;
        private long minReceivedTime = 0;
        
        /**
         * dfsClient is still null here, so getDFSClientForWrite fetches a new client. Its write
         * stream is wrapped per store by SearchEARUtil before any record is written.
         */
        DFSFileInstanceHandler(String serviceName, String storeName, String moduleID) throws Exception {
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.moduleID = moduleID;
            this.initialFileChangePath = DFSPathUtil.getOffloadInitialChangePath(serviceName);
            this.fileName = "offload_" + DFSPathUtil.getUniqueID();

            this.dfsClient = getDFSClientForWrite();
            this.outputStream = this.dfsClient.write(DFSUtil.getDFSClientWriteParmas(this.fileName, true, (short) 3, true, false));
            this.outputStream = SearchEARUtil.getWritableOutputStream(storeName, this.outputStream);
            this.changeCount = 0;
        }

        /**
         * Each change is written as its JSON text in UTF-8 plus the platform line separator,
         * giving one record per line. minReceivedTime keeps the first nonzero value passed, not
         * the smallest: calls with 90 then 40 leave 90. changeCount rises only after both writes
         * succeed, and failures are logged and rethrown.
         */
        private void writeChangesInStream(JSONObject changeMap, long minReceivedTime) throws Exception {
            try {
                if (changeMap != null) {
                    if(this.minReceivedTime == 0){
                        this.minReceivedTime = minReceivedTime;
                    }
                    OutputStream outStreamForWrite = this.outputStream;
                    outStreamForWrite.write(changeMap.toString().getBytes("UTF-8"));
                    outStreamForWrite.write(System.getProperty("line.separator").getBytes());

                    incrementChangeCount();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Offload :: Exception in writing Offload changes in DFS :: ", ex);
                throw ex;
            }
        }

        private void closeStream() throws Exception {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
            // Runs even when outputStream is null, so the block ID is still captured; if close
            // throws, this is skipped and the client stays open.
            returnDFSClient();
        }

        private void incrementChangeCount() {
            this.changeCount++;
        }

        private FSClient getDFSClientForWrite() throws Exception {
            if (this.dfsClient == null) {
                return DFSUtil.getOfflineChangeDFSClient(this.storeName, this.serviceName, this.initialFileChangePath, 2);
            } else {
                return this.dfsClient;
            }
        }

        private void returnDFSClient() throws Exception {
            if (dfsClient != null) {
                // The block ID is read before the client is closed, and this is the only place it
                // is set.
                blockID = dfsClient.getBlockId();
                if (dfsClient != null) {
                    dfsClient.close();
                }
            }
        }
    }

    /**
     * Value key for dfsFileInstanceMap: keys are equal when store and module match, and hashCode
     * uses the same two fields. Null parts are rejected in the constructor.
     */
    private static class DFSFileInstanceKey {
        private String storeName = null;
        private String moduleID = null;

        DFSFileInstanceKey(String storeName, String moduleID) {
            if (storeName == null || moduleID == null) {
                throw new IllegalArgumentException("DFSFileInstanceKey requires non-null storeName and moduleID");
            }
            this.storeName = storeName;
            this.moduleID = moduleID;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DFSFileInstanceKey)) {
                return false;
            }
            final DFSFileInstanceKey dfsFileInstanceKey = (DFSFileInstanceKey) obj;
            return Objects.equals(this.storeName, dfsFileInstanceKey.storeName)
                    && Objects.equals(this.moduleID, dfsFileInstanceKey.moduleID);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.storeName, this.moduleID);
        }
    }

}
