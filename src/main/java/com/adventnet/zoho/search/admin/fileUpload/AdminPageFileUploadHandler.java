/*
 * Stores uploaded files under a per-migration-type folder inside fileUploadDir in the user's home
 * directory and lists them back for the admin page. uploadFile maps the migrationType parameter to
 * a folder, creates it if needed, and replaces any same-named file with a copy of the request's
 * uploaded temp file. getFilesForMigrationType lists that same folder newest first, with paths
 * relative to the upload root and formatted modification times. Both methods reply with a JSON
 * object whose "response" key holds either a message or the listing, written through
 * AdminPageUtil. Both resolve folders through getMigrationDirectoryName, so all unrecognised type
 * codes share one "unknown" folder.
 */
package com.adventnet.zoho.search.admin.fileUpload;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.zoho.search.admin.AdminPageUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdminPageFileUploadHandler {


    private static final Logger LOGGER = Logger.getLogger(AdminPageFileUploadHandler.class.getName());
    /**
     * Month/day/year with 24-hour time, applied to each listed file's modification time.
     */
    private final String dateFormat = "MM/dd/yyyy HH:mm:ss";

    /**
     * Root shared by upload and listing; getFilesForMigrationType also strips this exact prefix
     * from each listed canonical path.
     */
    private final String fileUploadDirPath = System.getProperty("user.home") + "/fileUploadDir";

    /**
     * The request must be a SecurityRequestWrapper, because the cast is the only way the multipart
     * part "uploadFile" is read. Everything after that runs inside one try, so a failure is
     * reported as a "not uploaded" message rather than thrown, and a JSON reply is written in
     * every case that reaches the last line.
     */
    protected void uploadFile(HttpServletRequest request, HttpServletResponse response) throws IOException {

        final UploadedFileItem uploadedFileItem = ((SecurityRequestWrapper) request).getMultipartParameter("uploadFile");
        final String migrationType = request.getParameter("migrationType");
        String uploadedFileName = null;
        final JSONObject resObject = new JSONObject();
        try {
            if (uploadedFileItem != null && uploadedFileItem.getFileName() != null) {
                // keep only the last name element so the file stays inside the upload directory
                uploadedFileName = Path.of(uploadedFileItem.getFileName()).getFileName().toString();
            } else {
                // Processing does not stop here: the directory is still created, and the branches
                // below can overwrite this message.
                resObject.put("response", "File is empty in request.");
                LOGGER.log(Level.SEVERE, "Uploaded file is empty in AdminPageFileUploadHandler");
            }
            // For example, migrationType "3" resolves to <user.home>/fileUploadDir/migrateIndex; a
            // null migrationType makes the switch throw, which the catch below turns into the
            // failure message.
            String fileUploadDirInStr = fileUploadDirPath + "/" + getMigrationDirectoryName(migrationType);

            Path fileUploadDirPath = Path.of(fileUploadDirInStr);
            if (!Files.exists(fileUploadDirPath)) {
                //create all the parent (local Server) directory path if mentioned path does not exist and if available it will not fail.
                Files.createDirectories(fileUploadDirPath);
            }
            if (uploadedFileItem != null) {
                // Sets the temp file's modification time to now before it is copied into place.
                uploadedFileItem.getUploadedFile().setLastModified(System.currentTimeMillis());
                File uploadedFile = uploadedFileItem.getUploadedFile();

                Path selectedFilePath = Path.of(fileUploadDirPath + "/" + uploadedFileName);

                if (Files.exists(selectedFilePath)) {
                    //delete if file already exist with same name.
                    Files.delete(selectedFilePath);
                }
                // Files.copy without REPLACE_EXISTING fails when the target exists, which is why
                // the delete above must run first; such a failure ends up in the catch.
                Files.copy(Path.of(uploadedFile.getAbsolutePath()), selectedFilePath);
                resObject.put("response", "File " + uploadedFileName + " uploaded successfully.");
            } else {
                resObject.put("response", "File " + uploadedFileName + " is empty.");
                LOGGER.log(Level.SEVERE, "Uploaded file is empty in AdminPageFileUploadHandler");
            }
        } catch (Exception ex) {
            resObject.put("response", "File " + uploadedFileName + " is not uploaded.");
            LOGGER.log(Level.SEVERE, "Exception occurred while uploading the file in AdminPageFileUploadHandler", ex);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, "uploadFileToServer");
    }


    /**
     * Builds the listing for one migration type. The path is built before the try, so a null
     * migrationType throws out of this method to the servlet.
     */
    protected void getFilesForMigrationType(HttpServletRequest request, HttpServletResponse response) throws Exception {
        final JSONObject resObject = new JSONObject();

        final String migrationType = request.getParameter("migrationType");
        String filesPath = this.fileUploadDirPath + "/" + getMigrationDirectoryName(migrationType);
        File directory = new File(filesPath);
        // Each entry is a two-element list of relative path and formatted time, which JSONObject
        // writes as a nested array.
        ArrayList<ArrayList> filesNameVsCreatedTimeArray = new ArrayList();
        try {
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();

                //check whether the specified migration type directory is empty or not.
                if (files != null && files.length > 0) {
                    // Sort files based on last modification time in descending order
                    Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());

                    for (final File file : files) {
                        final long lastModifiedTime = file.lastModified();
                        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                        final Date resultdate = new Date(lastModifiedTime);
                        final ArrayList rowData = new ArrayList();
                        // For example, <user.home>/fileUploadDir/mergeIndex/a.zip is reported as
                        // /mergeIndex/a.zip.
                        rowData.add(file.getCanonicalPath().replace(this.fileUploadDirPath, ""));
                        rowData.add(sdf.format(resultdate));
                        filesNameVsCreatedTimeArray.add(rowData);
                    }
                    resObject.put("response", filesNameVsCreatedTimeArray);
                } else {
                    resObject.put("response", "No files found in the directory.");
                }
            } else {
                // Also the reply when the type's folder has not been created yet, i.e. before its
                // first upload.
                resObject.put("response", "Directory is empty");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred while reading files name in FileUploadWebSocketServer", ex);
            resObject.put("response", "Exception occurred while reading file list");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, "getFilesFromServer");
    }

    /**
     * Maps the numeric type codes from the admin page to folder names; any other string returns
     * "unknown", and a null argument throws NullPointerException from the string switch.
     */
    private String getMigrationDirectoryName(String type) {
        switch(type){
            case "1":
                return "optimiseIndex";
            case "3":
                return "migrateIndex";
            case "0":
                return "mergeIndex";
            case "2":
                return "refreshIndex";
            case "12":
                return "upgradeIndex";
            case "7":
                return "deleteIndex";
            case "5":
                return "validateDocsCount";
            case "11":
                return "balanceDataNode";
        }
        return "unknown";
    }
}
