/*
 * Keeps each document's cached files as one zip archive in a DFS block and records where that
 * archive lives in the "DFSCachedFileBlockIDStore" table. Saving looks up the stored record and
 * writes a fresh zip with no compression, encrypting it when EAR is enabled. It then copies in
 * entries from the previous archive and inserts or updates the record. If the block changed, it
 * removes the old copy. Reading hands the caller an open stream on the first entry whose name
 * starts with the requested field. Deleting removes the DFS file and then the record. All three
 * paths build the DFS file name with getDFSCachedFileName.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.OutputStreamWrapper;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.parser.Base64Transformer;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ZSParserUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class DFSCachedFileStore {

    private static final Logger LOGGER = Logger.getLogger(DFSCachedFileStore.class.getName());
    private static final int BUFFER_LENGTH = 4096;

    /**
     * Builds the DFS file name shared by save, read and delete, for example service "crm" and doc
     * "42" give "search_crm_42_cached". A copy saved under one naming scheme cannot be found or
     * deleted by code using another.
     */
    private static String getDFSCachedFileName(String serviceName, String docId) {
        String dfsCachedFileName = "search_" + serviceName + "_" + docId + "_cached";
        return dfsCachedFileName;
    }

    /**
     * Saves/updates the document file in the DFS. First checks whether the file
     * is existing in DB. if yes then modifies the file which is there in
     * DFS.(old blocks will be overwritten) else creates a new block and saves
     * the block number in the db.
     *
     * @param serviceName
     * @param storeName
     * @param docId
     * @param fileObj
     * @param cachedFileFieldVsExtensionMap
     * @param valueMap
     *
     * @throws java.lang.Exception
     */
    protected static void saveCachedFileInDFS(String serviceName, String storeName, String docId, JSONObject fileObj, HashMap<String, String> cachedFileFieldVsExtensionMap, HashMap valueMap) throws Exception {

        String dfsCachedFileName = getDFSCachedFileName(serviceName, docId);

        // The stored record holds the block id, sub directory and encryption flag of the previous
        // copy, and is null when this document has no cached file yet.
        FileObject oldFileObject = DFSFileStoreUtil.getDFSBlockIdFromDB("DFSCachedFileBlockIDStore", serviceName, storeName, docId);

        boolean isEarEnabled = SearchGridUtil.isEAREnabled(serviceName, storeName);
        // Passed into the write parameters so that an existing file with this name in a reused
        // block is replaced rather than kept.
        Boolean overWrite = true;
        FileObject oldBlockIdForRead = oldFileObject;
        // For CHANGE_TYPE "1" or "12" nothing from the old archive is merged into the new one.
        // oldFileObject itself is kept for the record update and the old-copy delete. The "" +
        // prefix turns a missing value into "null" and lets numeric and string values compare
        // alike.
        if ("1".equals("" + valueMap.get("CHANGE_TYPE")) || "12".equals("" + valueMap.get("CHANGE_TYPE"))) {
            oldBlockIdForRead = null;
        }
        String blockId = null;
        String dfsSubDir = SearchGridUtil.getSubDir(serviceName, valueMap);
        // The old block is reused only when the sub directories agree: both blank (null,
        // whitespace or the text "null") or both set and equal. For old "a" and new "b", blockId
        // stays null and the write client is requested without a block id.
        if (oldFileObject != null) {
            boolean isSubDirectoryNullOREmpty = isNullOREmpty(oldFileObject.getSubDir()) && isNullOREmpty(dfsSubDir);
            boolean isSubDirectoryNotNullAndNonEmpty = isNotNullAndNonEmpty(oldFileObject.getSubDir()) && isNotNullAndNonEmpty(dfsSubDir);
            if (isSubDirectoryNullOREmpty || (isSubDirectoryNotNullAndNonEmpty && oldFileObject.getSubDir().equals(dfsSubDir))) {
                // In the blank case the stored sub directory value is carried forward, so the
                // directory suffix matches the old copy exactly.
                dfsSubDir = oldFileObject.getSubDir();
                blockId = oldFileObject.getDfsBlockId();
            }
        }
        FSClient dfsClient = null;
        FileObject newFileObject = null;
        try {
            String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName, dfsSubDir);
            dfsClient = ZSComponent.getFSClientForWrite(storeName, dfsDirectorySuffix, blockId, (short) -1);
            OutputStream outputStream = dfsClient.write(DFSUtil.getDFSClientWriteParmas(dfsCachedFileName, overWrite, true, true));

            // Encryption wraps the raw DFS stream, so the zip written next is encrypted as a
            // whole.
            if (isEarEnabled) {
                outputStream = SearchEARUtil.getEncryptedOutputStream(storeName, outputStream);
            }
            // This call closes the zip stream and with it outputStream, so the archive is complete
            // before the client's block id is read below.
            checkAndAddFilesInDFS(serviceName, storeName, fileObj, cachedFileFieldVsExtensionMap, oldBlockIdForRead, dfsSubDir, dfsCachedFileName, outputStream);

            // The new record comes from the block the client actually wrote to plus the current
            // EAR flag. It is inserted when there was no old record, updated when it differs from
            // the old one, and otherwise left alone.
            newFileObject = new FileObject(dfsClient.getBlockId(), isEarEnabled);
            if (oldFileObject == null) {
                LOGGER.log(Level.FINER, "oldBlockId == null");
                DFSFileStoreUtil.addDFSBlockIdToDB("DFSCachedFileBlockIDStore", serviceName, storeName, dfsSubDir, docId, newFileObject.getDfsBlockId(), newFileObject.isEncrypted());
            } else if (!newFileObject.equals(oldFileObject)) {
                LOGGER.log(Level.FINER, "New Block Id = {0}  Old Block Id = {1}", new Object[]{newFileObject.getDfsBlockId(), oldFileObject.getDfsBlockId()});
                DFSFileStoreUtil.updateDFSBlockIdToDB("DFSCachedFileBlockIDStore", serviceName, storeName, docId, newFileObject.getDfsBlockId(), newFileObject.isEncrypted(), dfsSubDir);
            } else {
                LOGGER.log(Level.FINEST, "  new DFSBlockId is same as old DFSBlockID so nothing to do");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, " Exception in adding/updating DFSBlockId's to the DB :", e);
            throw e;
        } finally {
            try {
                LOGGER.log(Level.FINEST, "Returning DFS client");
                if (dfsClient != null) {
                    dfsClient.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while returning dfs client ", ex);
                throw ex;
            }
        }
        LOGGER.log(Level.FINER, "New Block Id = {0}  Old Block Id = {1}", new Object[]{newFileObject, oldFileObject});
        // Runs only after the new copy is written and the table points at it, so a failure here
        // leaves the record on the new copy. This check uses equalsIgnoreEncryptionStatus, a
        // different comparison from the equals used for the table update above.
        if (oldFileObject != null && newFileObject != null && !oldFileObject.equalsIgnoreEncryptionStatus(newFileObject)) {
            LOGGER.log(Level.FINER, "New Block Id = {0}  Old Block Id = {1} Need to delete old copy.", new Object[]{newFileObject.getDfsBlockId(), oldFileObject.getDfsBlockId()});
            FSClient dfsDeleteClient = null;
            try {
                // Opened on the old block id and old sub directory, because the stale copy lives
                // there and not under the new path.
                dfsDeleteClient = DFSUtil.getFSClient(storeName, serviceName, oldFileObject.getDfsBlockId(), oldFileObject.getSubDir());
                dfsDeleteClient.delete(dfsCachedFileName, oldFileObject.getDfsBlockId(), true);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Error deleting old copy from old DFS Block", e);
                throw e;
            } finally {
                if (dfsDeleteClient != null) {
                    dfsDeleteClient.close();
                }
            }
        }
        LOGGER.log(Level.FINER, "DFSFileStore.saveFileToDFS() ");
    }

    /**
     * Treats the literal text "null" in any case, after trimming, as empty; for example "  NULL "
     * fails this check. Its body is identical to isNotNullAndNonEmpty.
     */
    public static boolean isNotNullAndNotEmpty(String input) {
        return input != null && !input.trim().isEmpty() && !input.trim().equalsIgnoreCase("null");
    }

    public static boolean isNotNullAndNonEmpty(String input) {
        return input != null && !input.trim().isEmpty() && !input.trim().equalsIgnoreCase("null");
    }

    /**
     * Exact negation of isNotNullAndNonEmpty, so exactly one of the two holds for any input, null
     * included.
     */
    public static boolean isNullOREmpty(String input) {
        return input == null || input.trim().isEmpty() || input.trim().equalsIgnoreCase("null");
    }

    /**
     * Writes one entry named "<field>.<extension>" per map key, decoding the field's data from
     * fileObj. It collects those names and, when an old record is given, passes them to
     * addOldFileEntries along with the old archive's stream. Any entry write failure is rethrown
     * and the streams are closed in finally.
     */
    private static void checkAndAddFilesInDFS(String serviceName, String storeName, JSONObject fileObj, HashMap<String, String> cachedFileFieldVsExtensionMap, FileObject oldFileObject, String subDir, String dfsFilePath, OutputStream outputStream) throws Exception {
        ZipOutputStream zipOutputStream = null;
        ZipInputStream dfsZipInputStream = null;
        BufferedInputStream dfsBufferedInputStream = null;
        ArrayList<String> updatedFilesList = new ArrayList<String>();
        FSClient dfsReadClient = null;
        try {
            Iterator<String> iterator = cachedFileFieldVsExtensionMap.keySet().iterator();
            zipOutputStream = new ZipOutputStream(outputStream);
            // Entries are stored at deflate level 0, so the archive is about the size of the
            // decoded data. An empty map still produces a valid archive, which holds only the old
            // entries if any.
            zipOutputStream.setLevel(Deflater.NO_COMPRESSION);
            while (iterator.hasNext()) {
                String fileFieldName = iterator.next();
                String extension = cachedFileFieldVsExtensionMap.get(fileFieldName);
                // Keys come from a HashMap, so the order of new entries in the archive follows the
                // map's iteration order and is not fixed.
                InputStream inputStream = Base64Transformer.getOriginalData(fileFieldName, fileObj);
                try {
                    ZSParserUtil.writeContentInZIPntry(inputStream,fileFieldName + "." + extension, zipOutputStream);
                    updatedFilesList.add(fileFieldName + "." + extension);
                } catch (java.lang.Exception ex) {
                    throw ex;
                }
            }
            if (oldFileObject != null) {
                dfsReadClient = DFSUtil.getFSClient(storeName, serviceName, oldFileObject.getDfsBlockId(), oldFileObject.getSubDir());
                // Reads the previous archive from its own block and sub directory, which may
                // differ from where the new archive is being written.
                dfsZipInputStream = ZSParserUtil.getExistingDFSStream(dfsZipInputStream, dfsReadClient, storeName, serviceName, dfsFilePath, dfsBufferedInputStream, oldFileObject);
                ZSParserUtil.addOldFileEntries(zipOutputStream, dfsZipInputStream, updatedFilesList, serviceName);
            }
        } finally {
            if (zipOutputStream != null) {
                // Closing the zip stream writes the archive's central directory and closes the DFS
                // output stream beneath it; without it the stored file would not be a readable
                // zip.
                zipOutputStream.close();
            }
            if (dfsZipInputStream != null) {
                dfsZipInputStream.close();
            }
            if (dfsBufferedInputStream != null) {
                dfsBufferedInputStream.close();
            }
            if(dfsReadClient != null) {
                dfsReadClient.close();
            }
        }
    }

    /**
     * Deletes the file from the DFS corresponding to the docId.
     *
     * @param serviceName
     * @param storeName
     * @param valueMap
     *
     * @throws Exception
     */
    protected static void deleteCachedFileFromDFS(String serviceName, String storeName, HashMap valueMap) throws Exception {
        // The document id is looked up under the configured unique-id field name; a missing value
        // becomes the text "null" through string concatenation.
        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
        String docId = "" + valueMap.get(uniqueLuceneId);
        FSClient dfsClient = null;
        String dfsCachedFileName = getDFSCachedFileName(serviceName, docId);
        // The sub directory is taken from valueMap, not from the stored record as in the old-copy
        // delete of saveCachedFileInDFS.
        String subDirectory = SearchGridUtil.getSubDir(serviceName, valueMap);
        FileObject fileObject = DFSFileStoreUtil.getDFSBlockIdFromDB("DFSCachedFileBlockIDStore", serviceName, storeName, docId);
        if (fileObject != null) {
            try {
                dfsClient = DFSUtil.getFSClient(storeName, serviceName, fileObject.getDfsBlockId(), subDirectory);
                boolean isDeleted = dfsClient.delete(dfsCachedFileName, fileObject.getDfsBlockId(), true);
                // The table record is removed only when the DFS delete reports success. On false
                // the record stays and the error is logged. Exceptions are logged and not
                // rethrown, so callers carry on either way.
                if (isDeleted) {
                    LOGGER.log(Level.FINER, "Deleted DFS file : /{0}/{1} in fileObject = {2}", new Object[]{storeName, dfsCachedFileName, fileObject.getDfsBlockId()});
                    DFSFileStoreUtil.deleteDFSBlockIdForPKIDFromDB("DFSCachedFileBlockIDStore", serviceName, storeName, docId, null);
                } else {
                    LOGGER.log(Level.SEVERE, "ERROR deleting DFS file : /{0}/{1} in fileObject = {2}", new Object[]{storeName, dfsCachedFileName, fileObject.getDfsBlockId()});
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while dfsClient.delete(" + dfsCachedFileName + ", " + fileObject + ") in deleteDocFromDFS(). ", e);
            } finally {
                if (dfsClient != null) {
                    try {
                        dfsClient.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Exception while returnDFSClient in deleteDocFromDFS()");
                    }
                }
            }
        } else {
            // With no record there is nothing to delete, and only a warning is logged.
            LOGGER.log(Level.WARNING, "Unable to obtain dfsBlockId. DFS file not deleted : /{0}/{1}", new Object[]{storeName, dfsCachedFileName});
        }
    }

    /**
     * On success the wrapper receives the zip stream positioned at the matching entry, and neither
     * that stream nor fsClient is closed here, so the caller must close them. When no entry
     * matches, both are closed and SearchException is thrown. Sub directory mismatch or a missing
     * record also throws.
     */
    public static void getFileFromCache(String serviceName, String storeName, String objectId, String subDir, String fieldName, OutputStreamWrapper streamWrapper) throws Exception {
        LOGGER.log(Level.FINE, "getFileFromCache Service:{0},ZSOID:{1},OBJECT_ID:{2} Entry...", new Object[]{serviceName, storeName, objectId});
        boolean isFileFound = false;
        FileObject fileObject = DFSFileStoreUtil.getDFSBlockIdFromDB("DFSCachedFileBlockIDStore", serviceName, storeName, objectId);
        if (fileObject != null) {
            boolean isValid = false;
            // With the config flag at its default "false", any stored record is accepted whatever
            // subDir is passed in. The sub directory check uses the same blank and equal rules as
            // saving.
            boolean includeSubDir = Boolean.parseBoolean(SearchGridUtil.getConfValue("include-sub-directory-in-cached-file-store", "false"));
            if (includeSubDir) {
                boolean isSubDirectoryNullOREmpty = isNullOREmpty(fileObject.getSubDir()) && isNullOREmpty(subDir);
                boolean isSubDirectoryNotNullAndNonEmpty = isNotNullAndNonEmpty(fileObject.getSubDir()) && isNotNullAndNonEmpty(subDir);
                if (isSubDirectoryNullOREmpty || (isSubDirectoryNotNullAndNonEmpty && fileObject.getSubDir().equals(subDir))) {
                    isValid = true;
                }
            } else {
                isValid = true;
            }
            if (isValid) {
                String dfsBlockId = fileObject.getDfsBlockId();
                String dfsCachedFileName = getDFSCachedFileName(serviceName, objectId);
                String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName, fileObject.getSubDir());
                boolean isEarEnabled = SearchGridUtil.isEAREnabled(serviceName, storeName);
                FSClient fsClient = ZSComponent.getFSClient(storeName, dfsDirectorySuffix, dfsBlockId);
                InputStream dfsInputStream = fsClient.read(dfsCachedFileName, dfsBlockId, true, true);
                // Decrypts only when EAR is enabled now and the record says the copy was
                // encrypted, so a copy written before EAR was enabled is read as plain data.
                if (isEarEnabled && fileObject.isEncrypted()) {
                    dfsInputStream = SearchEARUtil.getDecryptedInputStream(storeName, dfsInputStream);
                }
                ZipInputStream zipInputStream = new ZipInputStream(dfsInputStream);
                ZipEntry dfsZipEntry;
                while (zipInputStream != null && (dfsZipEntry = zipInputStream.getNextEntry()) != null) {
                    String zipEntryName = dfsZipEntry.getName();
                    // Prefix match, so field "resume" matches "resume.pdf" and also "resume2.txt";
                    // the first match in archive order wins. The content type comes from the
                    // name's ending: "a.jpeg" gives image/jpeg and "x.docx" falls to text/plain.
                    if (zipEntryName.startsWith(fieldName)) {
                        if (zipEntryName.endsWith("pdf")) {
                            streamWrapper.setContentType("application/pdf");
                        } else if (zipEntryName.endsWith("jpg") || zipEntryName.endsWith("jpeg")) {
                            streamWrapper.setContentType("image/jpeg");
                        } else if (zipEntryName.endsWith("png")) {
                            streamWrapper.setContentType("image/png");
                        } else {
                            streamWrapper.setContentType("text/plain;charset=UTF-8");
                        }
                        // After getNextEntry, reads from the ZipInputStream return only the
                        // current entry's data, so the caller sees just that file.
                        streamWrapper.setInputStream(zipInputStream);
                        isFileFound = true;
                        break;
                    }
                }
                if (!isFileFound) {
                    try {
                        zipInputStream.close();
                    } finally {
                        fsClient.close();
                    }
                }
            }
            if (!isFileFound) {
                LOGGER.log(Level.SEVERE, "getFileFromCache file not found in db. Service:{0}, ZSOID:{1}, OBJECT_ID: {2}", new Object[]{serviceName, storeName, objectId});
                throw new SearchException("File not found");
            }
        } else {
            LOGGER.log(Level.SEVERE, "getFileFromCache Block not found in db. Service : {0}, ZSOID:{1}, OBJECT_ID{2}", new Object[]{serviceName, storeName, objectId});
            throw new SearchException("File not found");
        }
        LOGGER.log(Level.FINE, "getFileFromCache Service:{0},ZSOID:{1},OBJECT_ID:{2} Exit...", new Object[]{serviceName, storeName, objectId});
    }
}
