/*
 * Stores a single JSON object as one line in a distributed file store and later reads it back or
 * deletes it, locating it by service, store, file name and block id. Each public operation opens
 * its own FSClient through getBase64DFSClient and closes it in a finally block, so calls share no
 * state. The block id returned by the write is what getBase64File and delete need later, together
 * with the same file name, service and store.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.IndexException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class Base64FileUtil {

    private static final Logger LOGGER = Logger.getLogger(Base64FileUtil.class.getName());

    /**
     * Every file here is read and written under this relative path; for example, service "mail"
     * gives "search/mail/base64changes", so changing the layout hides files already written under
     * the old path.
     */
    public static String getBase64ChangesDirectory(String serviceName) {
        return "search/" + serviceName + "/base64changes";
    }

    public static String getBase64IndexFileName() throws Exception {
        return "base64_" + DFSPathUtil.getUniqueID();
    }

    public static FSClient getBase64DFSClient(String serviceName, String storeName) throws Exception {
        return DFSUtil.getCommonDFSClient(storeName, serviceName, getBase64ChangesDirectory(serviceName));
    }

    /**
     * Writes fileObj as UTF-8 JSON followed by the platform line separator, giving the single line
     * that getBase64File later parses. Any failure, including a failed close, is logged and
     * rethrown as an IndexException, and the client is closed in every case.
     */
    public static String writeBase64FileInCommonDFSAndGetBlockId(String serviceName, String storeName, String base64FileName, JSONObject fileObj) throws Exception {
        FSClient fsClient = null;
        try {
            OutputStream outputStream = null;
            String dfsBlockId = null;
            fsClient = getBase64DFSClient(serviceName, storeName);
            long start = System.currentTimeMillis();
            try {
                outputStream = fsClient.write(DFSUtil.getDFSClientWriteParmas(base64FileName, true, true, true));
                outputStream.write(fileObj.toString().getBytes("UTF-8"));
                outputStream.write(System.getProperty("line.separator").getBytes());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while writing base64 file {0}", ex);
                throw ex;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                        // The block id is read only after a successful close; if close throws, the
                        // error is logged and rethrown.
                        dfsBlockId = fsClient.getBlockId();
                    } catch (IOException e) {
                        LOGGER.log(Level.SEVERE, "Exception while close output stream ", e);
                        throw e;
                    }
                    LOGGER.log(Level.FINER, "Time taken to write base64 file: Storename : {0}, Time : {1} ms.", new Object[]{storeName, (System.currentTimeMillis() - start)});
                } else {
                    LOGGER.log(Level.SEVERE, "Base64 file: Empty output stream");
                }
            }
            return dfsBlockId;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while writing base64 file {0}", ex);
            throw new IndexException("Exception while writing base64 file data");
        } finally {
            // Errors while closing the client are only logged, so they never replace the returned
            // block id or the IndexException already thrown.
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while return dfsclient ", e);
            }

        }

    }

    /**
     * Reads only the first line of the stored file and parses it as a JSON object; an empty file
     * yields null. Errors are logged and rethrown unchanged once the reader and client have been
     * closed.
     */
    public static JSONObject getBase64File(String serviceName, String storeName, String base64BlockId, String base64ChangeFile) throws Exception {
        JSONObject fileObj = null;
        InputStream inputStream = null;
        FSClient fsClient = null;
        BufferedReader reader = null;
        try {
            long start = System.currentTimeMillis();
            fsClient = getBase64DFSClient(serviceName, storeName);
            inputStream = fsClient.read(base64ChangeFile, base64BlockId, false, true);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            line = "";
            if ((line = reader.readLine()) != null) {
                fileObj = new JSONObject(line);
            }
            LOGGER.log(Level.FINE, "Timetaken to get/read base64 file is {0} ms for service : {1} , user : {2}", new Object[]{(System.currentTimeMillis() - start), serviceName, storeName});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting base64 file data.", ex);
            throw ex;
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (fsClient != null) {
                fsClient.close();
            }
        }

        return fileObj;
    }

    /**
     * Removes the one named file under the given block id; docId only appears in the log line.
     * Failures are logged and swallowed, so the caller gets no signal that the delete failed.
     */
    public static void delete(String serviceName, String storeName, String docId, String base64BlockId, String base64ChangeFile) throws Exception {
        FSClient fsClient = null;
        try {
            fsClient = getBase64DFSClient(serviceName, storeName);
            List<String> fileList = new ArrayList<>();
            fileList.add(base64ChangeFile);
            fsClient.delete(fileList, base64BlockId, true);
            LOGGER.log(Level.FINE, "Base64 file deleted... service: {0} , storename: {1}, DocumentId: {2}, base64ChangeFile: {3}, Base64BlockId: {4}", new Object[]{serviceName, storeName, docId, base64ChangeFile, base64BlockId});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while deleting base64 file {0}", ex);
        } finally {
            if (fsClient != null) {
                fsClient.close();
            }
        }

    }
}
