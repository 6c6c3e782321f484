package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Class have methods to remove the index blocks of a store from the Main or DR grid.
 */
public class OverloadCleanUpUtil {

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(OverloadCleanUpUtil.class.getName());

    /**
     * This method is to remove the orphan files of a store, first in the Main grid and then in the DR grid.
     * The Exception will be thrown when a block cannot be deleted or the client fails.
     *
     * @param serviceType service name
     * @param accountId   store name
     * @param path        offline path to delete
     */
    public static void removeOrphanFile(String serviceType, String accountId, String path) throws Exception {

        FSClient dfsClient = null;
        try {

            // Main is tried first. The DR client is opened only when Main returned no blocks at
            // all.
            dfsClient = DFSUtil.getFSClient(2, serviceType, accountId, path); // Index Overload Main
            // This returns false only for an empty block list. A failed block delete throws
            // instead, so DR is skipped and the exception propagates.
            boolean isDeleted = iterateAndDeleteBlocks(dfsClient, accountId, path, true);

            if (!isDeleted) {

                LOGGER.log(Level.INFO, "Cleanup :: Cannot able to delete path {0} for the storeName - {1} in Main grid.", new Object[]{path, accountId});
                FSClient mainClient = dfsClient;
                // The field is cleared before closing so that, if opening the DR client throws,
                // the finally block does not close the Main client a second time.
                dfsClient = null;
                try {
                    mainClient.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while closing Main grid client in removeOrphanFile", e);
                }
                // If DR also has no blocks, isDeleted stays false and only the SEVERE line is
                // logged; no exception is thrown.
                dfsClient = DFSUtil.getFSClient(3, serviceType, accountId, path); // Index Overload DR
                isDeleted = iterateAndDeleteBlocks(dfsClient, accountId, path, true);

                if (!isDeleted) {
                    LOGGER.log(Level.SEVERE, "Cleanup :: Cannot able to delete path {0} for the storeName - {1} in DR grid.", new Object[]{path, accountId});
                }

            }

            if (isDeleted) {
                LOGGER.log(Level.INFO, "Cleanup :: Deleted path {0} for the storeName - {1}", new Object[]{path, accountId});
            }

        } catch (Exception e) {

            LOGGER.log(Level.WARNING, "Exception in dfsclient in removeOrphanFile(). ", e);
            throw e;

        } finally {

            // Whichever client is current is closed here: the Main one if deletion happened there,
            // otherwise the DR one.
            if (dfsClient != null) {

                try {

                    dfsClient.close();

                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while closing in removeOrphanFile");
                    // An exception from close is rethrown. If the try block had already thrown,
                    // this exception replaces that one.
                    throw e;
                }
            }
        }
    }

    /**
     * Iterates the block list and deletes the directory of each block, instantly or not based on the requested boolean value.
     *
     * @return false if there are no blocks, true once all blocks are deleted
     * @throws FSException if a block could not be deleted
     */
    private static boolean iterateAndDeleteBlocks(FSClient dfsClient, String accountId, String dfsServiceName, boolean isDeleteDirectoryInstantly) throws FSException {

        boolean isSuccess;
        List<BlockInfo> blockInfos = dfsClient.getBlockList(false);

        // Empty means nothing was deleted on this grid, and the caller treats that as a reason to
        // try the other grid.
        if (blockInfos.isEmpty()) {
            return false;
        }

        for (BlockInfo blockInfo : blockInfos) {

            if (isDeleteDirectoryInstantly) {
                isSuccess = dfsClient.deleteDirectory(blockInfo.getPath(), false, true);
            } else {
                isSuccess = dfsClient.deleteDirectory(blockInfo.getPath(), true, false);
            }

            if (!isSuccess) {
                LOGGER.log(Level.INFO, "Deletion NOT SUCCESSFUL :  storename {0} dfsservicename {1} block {2} path {3} from the DFS Index store",
                        new Object[]{accountId, dfsServiceName, blockInfo.getBlockId(), blockInfo.getAbsolutePath()});
                // Stops at the first failure. Blocks earlier in the list stay deleted and later
                // ones are not touched.
                throw new FSException("Delete index for account failed " + accountId);
            }

            LOGGER.log(Level.INFO, "Deleted storename {0} dfsservicename {1} block {2} path {3} from the DFS Index store",
                    new Object[]{accountId, dfsServiceName, blockInfo.getBlockId(), blockInfo.getAbsolutePath()});
        }

        return true;
    }

}
