/*
 * Takes OCR image messages and hands each one, wrapped in an OCRProcessor, to a bounded shared
 * queue, and streams a stored file's contents back over HTTP. process offers each message to
 * BLOCKING_QUEUE and waits up to a configured time. If the queue stays full for that long, the
 * message is written to the failed rows instead. getOCRContentForFile tries each DFS block in turn
 * for the document's file. For each stream it finds, it removes gzip, then decryption when the
 * index record says so, then zip, and copies the first zip entry to the response if that entry's
 * name matches the request.
 */
package com.adventnet.zoho.search.parser;

import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.OCRUtil;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class OCREngine 
{
    private static final Logger LOGGER=Logger.getLogger(OCREngine.class.getName());
    /**
     * The capacity is read once, when the class loads, from "ocr-queue-max-size" with a default of
     * 20. A non-numeric value makes parseInt throw during class initialization.
     */
    public static final BlockingQueue<OCRProcessor> BLOCKING_QUEUE = new LinkedBlockingQueue<OCRProcessor>(Integer.parseInt(SearchGridUtil.getConfValue("ocr-queue-max-size", "20")));

    /**
     * The cast assumes every message is an OCRImageInfo. Any other type throws ClassCastException
     * and stops the loop, so later messages are not handled.
     */
    public static void process(List<GeneratedMessageV3> ocrImageInfos) throws InvalidProtocolBufferException, InterruptedException {
        for (GeneratedMessageV3 message : ocrImageInfos) {
            OCRFileInfo.OCRImageInfo imageInfo = (OCRFileInfo.OCRImageInfo) message;

            LOGGER.log(Level.INFO, "OCRImage consumer:: {0} {1} {2} {3}", new Object[]{imageInfo.getStoreName(), imageInfo.getDocId(),
                imageInfo.getModuleId(), imageInfo.getServiceName()});
            OCRProcessor ocrProcessor = new OCRProcessor(imageInfo);
            // The wait is read again for every message, with a default of 120000 ms, which is two
            // minutes.
            int waitTimeForAddingRecord = Integer.parseInt(SearchGridUtil.getConfValue
                    ("allowed-wait-time-offer-ocr-queue", "120000"));
            // This blocks the caller for up to that wait. An interrupt surfaces as
            // InterruptedException, and the rest of the list is left unhandled.
            boolean offer = BLOCKING_QUEUE.offer(ocrProcessor, waitTimeForAddingRecord, TimeUnit.MILLISECONDS);
            if(!offer){
                LOGGER.log(Level.INFO, "Change is not added to the queue after waiting timeout/ increase the wait timeout /increase the consumer / increase the queue size");
                try 
                {
                    // A failure while recording is only logged, so the remaining messages are
                    // still offered.
                    OCRUtil.addToFailedRows(imageInfo, false,24);
                    
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while adding ocr failed change to failed rows", ex);
                }
            }
        }
    }
    /**
     * Writes the requested file's contents from the DFS store to the response.
     *
     * @return true if the file was found and written
     */
    public static boolean getOCRContentForFile(HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        FSClient fsClient = null;
        try {
            String serviceName = request.getParameter("service_name");
            String storeName = request.getParameter("store_name");
            // pkInfo must be a JSON object. The key that holds the document id comes from the
            // service's index config, so bad JSON or a missing key throws before any FS client is
            // opened.
            String documentId = new JSONObject(request.getParameter("pkInfo"))
                .getString(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId));
            String fileName = request.getParameter("file_name");
            // For example, service "mail" and document "42" give "search_mail_42".
            String dfsFileName = "search" + "_" + serviceName + "_" + documentId;

            fsClient = ZSComponent.getFSClient(storeName, IndexConfigManager.getIndexHelperConfig(serviceName,
                SearchGridUtil.dfsServiceName), ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName));
            List<BlockInfo> blockInfoList = fsClient.getBlockList(false);
            for (BlockInfo blockInfo : blockInfoList) {
                // A null stream means this block does not hold the file, and the loop moves on to
                // the next block.
                InputStream dfsInputStream = fsClient.read(dfsFileName, blockInfo.getBlockId(), false, false);
                if (dfsInputStream != null) {
                    try {
                        // The stored bytes are unwrapped in this order: gzip, then decryption if
                        // flagged, then zip. Reading them in any other order would fail.
                        dfsInputStream = new GZIPInputStream(dfsInputStream, 8192);
                        String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);

                        // The index record is looked up again for each block that returns a
                        // stream. A null record is treated as not encrypted.
                        FileObject fileObject = DFSFileStoreUtil.getDFSBlockIdFromDB(blockIdStoreTableName, serviceName, storeName, documentId);
                        if (fileObject != null && fileObject.isEncrypted()) {
                            dfsInputStream = SearchEARUtil.getDecryptedInputStream(storeName, dfsInputStream);
                        }

                        ZipInputStream zipInputStream = new ZipInputStream(dfsInputStream);
                        // Closing the outermost stream closes the wrappers and the DFS stream beneath it.
                        dfsInputStream = zipInputStream;
                        ZipEntry ze;
                        // Only the first entry is checked. If its name differs, this block's
                        // stream is closed and the search continues with the next block.
                        if ((ze = zipInputStream.getNextEntry()) != null && ze.getName().equals(fileName)) {//entry only 1
                            OutputStream outputStream = response.getOutputStream();

                            // Data is copied in chunks of 1024 bytes. The response stream is
                            // neither flushed nor closed here.
                            int c, BUF_LEN = 1024;
                            byte[] bufr = new byte[BUF_LEN];
                            while ((c = zipInputStream.read(bufr, 0, BUF_LEN)) != -1) {
                                outputStream.write(bufr, 0, c);
                            }
                            return true;
                        }
                    } finally {
                        // The outermost wrapper is closed on normal exit, on an exception and on
                        // the early return.
                        dfsInputStream.close();
                    }
                }
            }
        } finally {
            // The FS client is closed whether the file was found, not found, or an exception was
            // thrown.
            if (fsClient != null) {
                fsClient.close();
            }
        }
        // Reached when no block returned a stream whose first zip entry had the requested name.
        return false;
    }
}
