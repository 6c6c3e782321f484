/*
 * Helpers for rebuilding a stored zip archive and for writing gzip output. getExistingDFSStream
 * opens the current archive from the file store as a ZipInputStream, addOldFileEntries copies its
 * entries into a new ZipOutputStream except those being replaced, and writeContentInZIPntry adds
 * one entry from any stream; together they let a caller write an archive with some files updated.
 * getGzipOutputStream picks the compression level per store through isParsedFileNewModel, which
 * reads two configuration values.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.parser.ZipBombFoundException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZSParserUtil {
    
    private static final int BUFFER_LENGTH = 4096;
    private static final Logger LOGGER = Logger.getLogger(ZSParserUtil.class.getName());

    /**
     * Opens the stored archive, decrypting it first when the file object is marked encrypted. Any
     * failure, a detected zip bomb included, is logged and rethrown. The BufferedInputStream
     * argument is reassigned only locally.
     */
    public static ZipInputStream getExistingDFSStream(ZipInputStream dfsZipInputStream, FSClient dfsReadClient, String storeName, String serviceName, String dfsPath, BufferedInputStream dfsBufferedInputStream, FileObject fileObject) {
        try {
            InputStream dfsInputStream = dfsReadClient.read(dfsPath, fileObject.getDfsBlockId(), false, true);
            if (fileObject.isEncrypted()) {
                dfsInputStream = SearchEARUtil.getDecryptedInputStream(storeName, dfsInputStream);
            }
            // Buffering wraps the stream after any decryption, so the zip-bomb check and the
            // ZipInputStream built on it both read plaintext.
            dfsBufferedInputStream = new BufferedInputStream(dfsInputStream);
            // The check runs only when the is-zip-bomb-validation-enabled setting parses as true;
            // without that setting the default "false" applies.
            boolean verifyZipBomb = Boolean.parseBoolean(SearchGridUtil.getConfValue(
                    "is-zip-bomb-validation-enabled", "false"));
            if(verifyZipBomb) {
                try {
                    SearchGridUtil.verifyZipFileSizeAndEntries(dfsBufferedInputStream);
                } catch(ZipBombFoundException e) {
                    LOGGER.log(Level.SEVERE, "Possible zip bomb found exception for {0} {1} {2} {3}", new Object[]{storeName, serviceName, dfsPath, e});
                    MailUtil.sendZipBombAlertMail(storeName, serviceName, dfsPath);
                    // Rethrown to reach the outer catch after the alert mail.
                    throw e;
                }
            }
            dfsZipInputStream = new ZipInputStream(dfsBufferedInputStream);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Error while opening the old(existing) file for reading. ", e);
            throw new RuntimeException("Exception while opening the old file", e);
        }
        // Nothing here closes any of the streams, so closing the returned ZipInputStream falls to
        // the caller.
        return dfsZipInputStream;
    }
    
    /**
     * Skips entries named in updatedFilesList, since ZipOutputStream rejects a duplicate entry
     * name. putNextEntry closes the previous entry. A null input copies nothing, and an exception
     * stops copying part-way and is rethrown.
     */
    public static void addOldFileEntries(ZipOutputStream dfsZipOutputStream, ZipInputStream dfsZipInputStream, ArrayList<String> updatedFilesList, String serviceName) {
        try {
            ZipEntry dfsZipEntry = null;
            while (dfsZipInputStream != null && ((dfsZipEntry = dfsZipInputStream.getNextEntry()) != null)) {
                String zipEntryName = dfsZipEntry.getName();
                // Matching is by exact entry name: "docs/a.txt" in updatedFilesList skips only
                // that path, not an entry named "a.txt".
                if (!updatedFilesList.contains(zipEntryName)) {
                    // The new entry carries only the name; the old entry's modification time,
                    // comment and extra fields are not copied.
                    ZipEntry outputZipEntry = new ZipEntry(zipEntryName);
                    dfsZipOutputStream.putNextEntry(outputZipEntry);
                    byte[] buffer = new byte[BUFFER_LENGTH];
                    int c = 0;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // inner loop copies exactly one entry's bytes.
                    while ((c = dfsZipInputStream.read(buffer, 0, BUFFER_LENGTH)) != -1) {
                        dfsZipOutputStream.write(buffer, 0, c);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while writing copying old files. ", e);
            throw new RuntimeException("Exception while copying old files. ", e);
        }
    }
    
    /**
     * Adds one entry named entryName holding everything read from inputStream until read returns 0
     * or less; the input stream is left open for the caller.
     */
    public static void writeContentInZIPntry(InputStream inputStream,String entryName, ZipOutputStream zipOutputStream)throws Exception{
        ZipEntry zipEntry = null;
        try {
            zipEntry = new ZipEntry(entryName);
            zipOutputStream.putNextEntry(zipEntry);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, length);
            }
        } finally {
            // zipEntry stays null only when the ZipEntry constructor threw, for example on a null
            // name, so no entry was opened; otherwise the entry is closed even when reading
            // failed.
            if (zipEntry != null ) {
                zipOutputStream.closeEntry();
            } 
        }
    }
    
    /**
     * New-model stores get the Deflater's default level, all others level 0; both outputs read
     * back with GZIPInputStream.
     */
    public static GZIPOutputStream getGzipOutputStream(String storeName, OutputStream outStream) throws IOException {
        boolean isParsedFileNewModel = isParsedFileNewModel(storeName);
        GZIPOutputStream gzipOutStream;
        if(isParsedFileNewModel){
            gzipOutStream = new GZIPOutputStream(outStream);
        } else {
            // old model stores the data uncompressed inside the gzip container
            gzipOutStream = new GZIPOutputStream(outStream){
                {
                    // def is the protected Deflater of DeflaterOutputStream; this instance
                    // initializer runs after the superclass constructor creates it and before any
                    // data is written, so every data byte is deflated at level 0.
                    def.setLevel(0);
                }
            };
        }
        return gzipOutStream;
    }

    /**
     * True when parsed-file-new-model parses as true, which turns the new model on for all stores,
     * or when loginName appears in the comma-separated parsed-file-new-model-storenames list.
     */
    public static boolean isParsedFileNewModel(String loginName) {
        boolean newFlow = Boolean.parseBoolean(SearchGridUtil.getConfValue("parsed-file-new-model", "false"));
        // split does not trim, so a list "a, b" holds "a" and " b", and a store named "b" is not
        // matched.
        List<String> parsedFileNewModelStoreNames = new ArrayList<String>(Arrays.asList(SearchGridUtil.getConfValue("parsed-file-new-model-storenames", "").split(",")));
        return (newFlow || parsedFileNewModelStoreNames.contains(loginName));
    }
}
