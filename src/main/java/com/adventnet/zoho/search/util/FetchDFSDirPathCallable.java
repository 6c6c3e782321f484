/*
 * Wraps DFSUtil.getChunkList in a Callable so the block list for a shard path can be fetched on an
 * executor thread for a given service, store and client type. While it runs, the worker thread is
 * renamed after the store, so logs and thread dumps show which store is being fetched. The old
 * name is restored afterwards.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fs.object.BlockInfo;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FetchDFSDirPathCallable implements Callable {
    private static final Logger LOGGER = java.util.logging.Logger.getLogger(FetchDFSDirPathCallable.class.getName());
    private String storeName;
    private String path;
    private String serviceName;
    private int clientType;
    private boolean isSearchFlow;

    public FetchDFSDirPathCallable(String serviceName, String storeName, String path, int clientType, boolean isSearchFlow) {
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.path = path;
        this.clientType = clientType;
        this.isSearchFlow = isSearchFlow;
    }

    @Override
    public List<BlockInfo> call() throws Exception {
        Thread thread = Thread.currentThread();
        String oldThreadName = thread.getName();
        // The finally block restores the name even on failure, so a pooled thread does not carry
        // this store's name into its next task.
        thread.setName(FetchDFSDirPathCallable.class.getName()+"-"+storeName);
        try {
            return DFSUtil.getChunkList(clientType, serviceName, storeName, path,false,isSearchFlow);
        } catch (Exception e) {
            // Log the error and rethrow it to the caller.
            LOGGER.log(Level.INFO, "Exception in getting Chunklist for Shard {0}", path);
            // Rethrown unchanged so the caller's Future reports the failure; the log line above
            // records only the path, not the exception itself.
            throw e;
        } finally {
            thread.setName(oldThreadName);
        }
    }
}
