/*
 * Turns queued document change records into index operations: each change is written as a
 * compressed row in a per-category index-operations table, and the main index engine is then told
 * to pick it up. processAndCrawlData is the main path. It decides the instance-level metaOnly
 * flag, then either records a failure, deletes the document, or indexes a content or tag change,
 * and after that runs each visibility scope (shared, public, group, org public, workspace, folder
 * shared) against its own common store. Every index* method builds its JSON with
 * constructFinalIndexJsonObject and hands it to collectOperationsInDB and addIndexOperations. One
 * value map is changed in place from step to step (DFS_BLOCK_ID, SHARED_TO_ZUID and others), so
 * the order of the steps matters.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.mgmt.TrashIndexHandler;
import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;
import com.adventnet.zoho.search.parser.ParserException;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.OCRUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.serial.SerialBlob;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocsCrawlAndIndex extends CrawlAndIndexBridge implements CrawlAndIndexBean {

    private static final Logger LOGGER = Logger.getLogger(DocsCrawlAndIndex.class.getName());
    public static boolean isAllLogValuesNeeded = false;

    /**
     * Re-fetches a document's content for an OCR message, runs OCR and optional object detection
     * while saving it, and records an UPDATE operation under the service's category name. Unlike
     * processAndCrawlData it has no catch, so failures reach the caller after the stream is
     * closed.
     */
    @Override
    public void processFileChangeWithOCR(OCRFileInfo.OCRImageInfo ocrImageInfo) throws Exception {
        String serviceName = ocrImageInfo.getServiceName();
        String storeName = ocrImageInfo.getStoreName();
        String docId = ocrImageInfo.getDocId();
        // The OCR message's data list becomes the value map that the content fetch, the OCR
        // language lookup and the index helper all read.
        HashMap valueMap = OCRUtil.convertMapListToHashMap(ocrImageInfo.getDataList());
        valueMap.put("BASE_SERVICE_NAME", serviceName);
        // An empty JSON object as CHANGE_DATA lets constructFinalIndexJsonObject parse it, so the
        // indexed CHANGE_DATA holds only the index helper's fields and the store details.
        valueMap.put("CHANGE_DATA", String.valueOf(new JSONObject()));
        CrawlAndIndex.ContentObject contentObject = getContentObject(serviceName, valueMap, storeName, docId, null);

        if (!contentObject.isError()) {
            InputStream inStream = contentObject.inStream;
            if (inStream != null) {
                try {
                    ImageProcessingConfig imageProcessingConfig = new ImageProcessingConfig();
                    // OCR is always requested here; the languages come from the value map, while
                    // object detection and writing detected objects to a file are switched per
                    // service.
                    imageProcessingConfig.setDoOCR(true, OCRUtil.getOCRLanguages(valueMap));
                    imageProcessingConfig.setDoObjectDetection(OCRUtil.enableObjectDetection(serviceName));
                    imageProcessingConfig.setWriteObjInFile(OCRUtil.isWriteObjectsInFile(serviceName));
                    saveContentToFile(valueMap, inStream, storeName, docId, serviceName, imageProcessingConfig);
                    IndexHelper indexHelper = SearchGridUtil.getIndexHelper(serviceName);
                    HashMap indexMap = indexHelper.getUserIndexJsonObj(valueMap);
                    JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
                    String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
                    collectOperationsInDB(serviceCategoryName, storeName, docId, changeObj, SearchDFSConstants.CHUNK_OP_TYPE.UPDATE);
                } finally {
                    inStream.close();
                }
            }
        } else {
            // A failed fetch only logs; no operation is recorded and nothing is thrown.
            LOGGER.log(Level.INFO, "Getcontent is not available for OCR service {0} storename {1} documentId {2}", new Object[]{serviceName, storeName, docId});
        }
    }

    /**
     * Handles one change row end to end. An invalid store name, a delete, or a content/tag change
     * is chosen first, and then every scope block whose IndexHelper predicate matches runs in
     * turn. Failures are written to failed rows rather than thrown. The finally block removes the
     * change row by ID whenever the map is non-empty.
     */
    @Override
    public void processAndCrawlData(String serviceName, HashMap valueMap, CrawlStatus crawlStatus) throws Exception {
        // Keeps failures to one failed-row record per change: the scope catch blocks and the outer
        // Throwable handler record only while this is still false.
        boolean addedToFailedRows = false;
        String storeName = null;
        IndexHelper indexHelper = SearchGridUtil.getIndexHelper(serviceName);
        // Returns before the try, so nothing is recorded or removed for an empty map; the finally
        // block also checks emptiness.
        if (valueMap.isEmpty()) {
            LOGGER.fine("crawl and index data. value map is empty . returing ");
            return;
        }

        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        // String concatenation turns a missing value into the text "null", and trim strips
        // padding, so " 12345 " becomes "12345". Several steps below parse this with
        // Long.parseLong, so it must be numeric once it gets past the validity check.
        storeName = "" + valueMap.get(storeNameKey);
        storeName = storeName.trim();
        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
        String docId = "" + valueMap.get(uniqueLuceneId);

        boolean savingFileFailed = false;
        // metaOnly decides whether file content is fetched, saved and referenced by DFS block id.
        // For example, an extension that is a supported document or image format gives false, an
        // unsupported one gives true, and a missing extension falls back to the service-level meta
        // check. The single | evaluates both format checks.
        String fileExtn = IndexConfigManager.getFileExtension(serviceName, valueMap);
        if (fileExtn != null) {
            boolean isFileFormatSupported = SearchGridUtil.isFileFormatSupported(fileExtn);
            boolean isImage = SearchGridUtil.isSupportedImageFormat(fileExtn);
            if (isFileFormatSupported | isImage) {
                metaOnly = false;
            } else {
                metaOnly = true;
            }
        } else {
            metaOnly = SearchGridUtil.isMetaCheck(serviceName);
        }
        try {
            // CHANGE_ID is dropped before any helper or failed-row record sees the map; ID is kept
            // because the finally block needs it.
            valueMap.remove("CHANGE_ID");
            // With an invalid store name nothing is indexed. ZUID is forced to -1 for the
            // failed-row record, and the change row is still removed in finally.
            if (SearchGridUtil.isInValidStoreName(storeName)) {
                valueMap.put("ZUID", Long.valueOf(-1));
                IndexUtil.addToFailedRows(valueMap, "zuid not obtained for the user ", serviceName, null, 14, storeName, 1);
            } else if (indexHelper.isDocDeleted(valueMap)) {
                deleteFromIndexAndStore(serviceName, storeName, valueMap, indexHelper);
            } else {
                // Document change and tag change exclude each other, but the scope blocks after
                // them run whichever of the two matched, or neither.
                if (indexHelper.isDocChange(valueMap)) {
                    LOGGER.log(Level.FINER, " handling document change ");
                    JSONObject changeDataObj = null;

                    Object metaObj = valueMap.get("META_CHANGE");
                    // Content is fetched only for a content change: META_CHANGE absent or "false",
                    // and a supported file. With META_CHANGE "true", the branch is skipped and
                    // indexFile works from the map alone.
                    if ((metaObj == null || "false".equals(String.valueOf(metaObj))) && (!metaOnly)) {
                        LOGGER.log(Level.FINER, "inside not metaonly");
                        // A missing CHANGE_DATA becomes the text "null", which org.json does not
                        // accept as an object, so the outer Throwable handler records the failure.
                        String changeData = "" + valueMap.get("CHANGE_DATA");
                        changeDataObj = new JSONObject(changeData);
                        CrawlAndIndex.ContentObject contentObj = getContentObject(serviceName, valueMap, storeName, docId, changeDataObj);

                        if (!contentObj.isError()) {

                            // The URL part is built only for the log lines in this branch.
                            String urlPart = getDocURLPart(serviceName, getModuleId(serviceName, valueMap), valueMap, null, changeDataObj);
                            InputStream inStream = contentObj.getStream();
                            if (inStream == null) {
                                LOGGER.log(Level.FINER, "document stream is not available for the document for url {0}", urlPart);
                                // nothing to index without a stream; the finally block still clears the change row
                                return;
                            } else {
                                LOGGER.log(Level.FINER, "document stream is available for the document for URL   {0}", urlPart);
                                try {
                                    LOGGER.log(Level.FINER, "going to save content to file");
                                    ImageProcessingConfig imageProcessingConfig = new ImageProcessingConfig();
                                    // Image detection is switched on while saving the content;
                                    // CONTAINS_IMAGE is read and removed from the map after
                                    // indexFile.
                                    imageProcessingConfig.setDetectImages(true);
                                    saveContentToFile(valueMap, inStream, storeName, docId, serviceName, imageProcessingConfig);
                                } catch (ParserException e) {
                                    IndexUtil.addToFailedRows(valueMap, "failed to obtain lock for file processing", serviceName, null, 23, storeName, 1);
                                    addedToFailedRows = true;
                                    savingFileFailed = true;
                                    valueMap.put("DFS_BLOCK_ID", "NA");
                                    LOGGER.log(Level.SEVERE, "Exception while processing file for service : " + serviceName + " , storename  : " + storeName + ", document : " + docId + " . EXCEPTION ::: ", e);
                                } catch (Exception e) {
                                    IndexUtil.addToFailedRows(valueMap, "file contents is not availble for the given change ", serviceName, null, 16, storeName, 1);
                                    addedToFailedRows = true;
                                    savingFileFailed = true;
                                    valueMap.put("DFS_BLOCK_ID", "NA");
                                    LOGGER.log(Level.SEVERE, "Exception while processing file for service : " + serviceName + " , storename  : " + storeName + ", document : " + docId + " . EXCEPTION ::: ", e);
                                } finally {
                                    // The stream is closed in finally, on both success and failure
                                    // of the save.
                                    closeInputStream(serviceName, inStream);
                                }
                            }
                        } else {
                            // When the fetch itself failed, the failure is recorded without the
                            // "NA" block id, and indexing still continues below.
                            IndexUtil.addToFailedRows(valueMap, "file contents is not availble for the given change ", serviceName, null, 16, storeName, 1);
                            addedToFailedRows = true;
                            savingFileFailed = true;
                        }
                    }
                    // The user's own index entry is written for every document change, including
                    // ones whose content failed above.
                    indexFile(serviceName, indexHelper, storeName, docId, valueMap, 1);
                    // remove returns null when the flag is absent; String.valueOf gives "null" and
                    // parseBoolean gives false, so no OCR follow-up is queued. Removing the flag
                    // keeps it out of the map used by the scope blocks.
                    boolean containsEmbeddedImage = Boolean.parseBoolean(String.valueOf(valueMap.remove("CONTAINS_IMAGE")));
                    if (containsEmbeddedImage) {
                        // Queues an OCR follow-up with module id "0" and the file extension;
                        // changeDataObj is still null here when content was not fetched in this
                        // call.
                        HashMap docDetailsToCrawl = IndexConfigManager.getDocDetailsToCrawl(serviceName, "0", valueMap, changeDataObj);
                        docDetailsToCrawl.put("FILE_EXTN", fileExtn);
                        crawlStatus.addOCRMessage(serviceName, storeName, docId, "0", docDetailsToCrawl, null);
                    }

                } else if (indexHelper.isTagChange(valueMap)) {
                    LOGGER.log(Level.FINER, " handling tag change ");

                    // For a tag change on a content-bearing file, the DFS block id is put in the
                    // map first so the tag entry carries the stored file's reference.
                    if (!metaOnly) {
                        getAndPopulateDFSBlockId(valueMap, storeName, docId, serviceName);
                    }
                    indexTag(serviceName, indexHelper, storeName, docId, valueMap, 2);
                }

                // Splits the recipients into private users, indexed in the service's shared store,
                // and users of the owner's org, indexed in the org shared store. With SHARED_TO
                // "101 202" in ZUID format and only 101 in the org, the shared store gets 202 and
                // the org store gets 101.
                if (indexHelper.isSharedDoc(valueMap)) {
                    LOGGER.log(Level.FINER, " handling shared document change ");
                    String sharedTo = (String) valueMap.get("SHARED_TO");
                    String sharedStoreName;
                    sharedStoreName = SearchGridUtil.getSharedIndexStore(serviceName);

                    // The owner's org id comes from the numeric store name; -1 means no org, which
                    // puts every recipient in the private list and skips the org store.
                    long orgId = SearchGridUtil.getZOIDForUser(Long.parseLong(storeName));
                    String orgSharedStoreName = null;
                    if (orgId != -1) {
                        orgSharedStoreName = SearchGridUtil.getOrgSharedIndexStore(orgId);
                    }
                    ArrayList privateUserList = null;
                    ArrayList orgUserList = null;
                    HashMap privateAndOrgUsersList = null;
                    if (sharedTo != null && !sharedTo.trim().equals("")) {
                        boolean isShrdDataInZUIDFormat = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isShrdDataInZUIDFormat));
                        privateAndOrgUsersList = getPrivateAndOrgUserList(orgId, sharedTo, isShrdDataInZUIDFormat);
                        privateUserList = (ArrayList) privateAndOrgUsersList.get("private");
                        orgUserList = (ArrayList) privateAndOrgUsersList.get("org");
                    }
                    if (sharedTo != null && !sharedTo.trim().equals("")) {
                        // The DFS block id is looked up only for content-bearing files whose save
                        // did not fail, and only when at least one recipient was resolved.
                        if (!metaOnly && !savingFileFailed) {
                            try {
                                if ((privateUserList != null && privateUserList.size() > 0) || (orgUserList != null && orgUserList.size() > 0)) {
                                    LOGGER.log(Level.FINEST, "Calling getAndPopulateDFSBlockId for shared (private user share) file with storeName = {0}, docId = {1}, serviceName = {2}", new Object[]{storeName, docId, serviceName});
                                    getAndPopulateDFSBlockId(valueMap, storeName, docId, serviceName);
                                }
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Error saving file for shared change", e);
                                if (!addedToFailedRows) {
                                    IndexUtil.addToFailedRows(valueMap, "Issue in saving Stripped file for shared change ", serviceName, e, 17, storeName, 1);
                                }
                                addedToFailedRows = true;
                            }
                        }
                    }
                    // SHARED_TO_ZUID is set only when there are private recipients; otherwise
                    // whatever SHARED_TO_ZUID the map already holds decides whether
                    // indexSharedFile adds or deletes.
                    if (privateUserList != null && privateUserList.size() > 0) {
                        String sharedToStr = CommonUtils.getAsString(privateUserList);
                        valueMap.put("SHARED_TO_ZUID", sharedToStr);
                    }
                    indexSharedFile(serviceName, indexHelper, sharedStoreName, docId, valueMap, 3);
                    // SHARED_TO_ZUID is overwritten with the org list, or null, before the org
                    // store is indexed. With no org recipients, the call runs only if the org
                    // store already exists, and indexSharedFile then takes its delete path.
                    if (orgId != -1) {
                        if (orgUserList != null && orgUserList.size() > 0) {
                            String sharedToOrgStr = CommonUtils.getAsString(orgUserList);
                            valueMap.put("SHARED_TO_ZUID", sharedToOrgStr);
                        } else {
                            valueMap.put("SHARED_TO_ZUID", null);
                        }
                        if ((orgUserList != null && orgUserList.size() > 0) || ((orgUserList == null || orgUserList.isEmpty()) && DFSUtil.isIndexExistsInDFS(orgSharedStoreName, serviceName))) {
                            indexSharedFile(serviceName, indexHelper, orgSharedStoreName, docId, valueMap, 3);
                        }
                    }

                }

                if (indexHelper.isPublicDoc(valueMap)) {
                    LOGGER.log(Level.FINER, " handling public document change ");
                    // IS_PUBLIC is parsed leniently: anything but "true" in any case counts as
                    // false. indexPublicFile then adds to the public store or deletes from it when
                    // the store exists.
                    String publicStoreName = SearchGridUtil.getPublicIndexStore(serviceName);
                    boolean isPublic = Boolean.parseBoolean("" + valueMap.get("IS_PUBLIC"));
                    // The block id is needed only when the document is being made public; an
                    // unpublish just deletes and needs no file reference.
                    if (isPublic && !metaOnly && !savingFileFailed) {
                        try {
                            LOGGER.log(Level.FINEST, "Calling getAndPopulateDFSBlockId for Public file with storeName = {0}, docId = {1}, serviceName = {2}", new Object[]{storeName, docId, serviceName});

                            getAndPopulateDFSBlockId(valueMap, storeName, docId, serviceName);
                        } catch (Exception e) {
                            if (!addedToFailedRows) {
                                IndexUtil.addToFailedRows(valueMap, "Issue in saving Public file ", serviceName, e, 17, storeName, 1);
                            }
                            addedToFailedRows = true;
                        }
                    }
                    indexPublicFile(serviceName, indexHelper, publicStoreName, docId, valueMap, 4);
                }

                // Mirrors the shared-user block for groups: group ids go to a private list (group
                // store) or an org list (org group store), using SHARED_TO_GROUP_ZUID as the
                // carrier key.
                if (indexHelper.isGroupDoc(valueMap)) {
                    LOGGER.log(Level.FINER, " handling group document change ");
                    String groupIDs = (String) valueMap.get("SHARED_TO_GROUP");
                    String groupStoreName = SearchGridUtil.getGroupIndexStore(serviceName);
                    long orgId = SearchGridUtil.getZOIDForUser(Long.parseLong(storeName));
                    String orgGroupStoreName = null;
                    if (orgId != -1) {
                        orgGroupStoreName = SearchGridUtil.getOrgGroupIndexStore(orgId);
                    }
                    HashMap privateAndGroupList = null;
                    ArrayList privateGroupList = null;
                    ArrayList orgGroupList = null;
                    if (groupIDs != null && !groupIDs.trim().equals("")) {
                        // Group ids are used as numbers directly, with no name-to-id lookup as for
                        // users.
                        privateAndGroupList = getPrivateAndOrgGroupList(orgId, groupIDs);
                        privateGroupList = (ArrayList) privateAndGroupList.get("private");
                        orgGroupList = (ArrayList) privateAndGroupList.get("org");
                    }
                    if (groupIDs != null && !groupIDs.trim().equals("")) {
                        if (!metaOnly && !savingFileFailed) {
                            try {
                                if ((privateGroupList != null && privateGroupList.size() > 0) || (orgGroupList != null && orgGroupList.size() > 0)) {
                                    LOGGER.log(Level.FINEST, "Calling getAndPopulateDFSBlockId for Group shared file with storeName = {0}, docId = {1}, serviceName = {2}", new Object[]{storeName, docId, serviceName});
                                    getAndPopulateDFSBlockId(valueMap, storeName, docId, serviceName);
                                }
                            } catch (Exception e) {
                                if (!addedToFailedRows) {
                                    IndexUtil.addToFailedRows(valueMap, "Issue in saving group file ", serviceName, e, 17, storeName, 1);
                                }
                                addedToFailedRows = true;
                            }
                        }
                    }
                    // As in the shared block, SHARED_TO_GROUP_ZUID is set only for private groups;
                    // otherwise any existing value stays for indexGroupFile to read.
                    if (privateGroupList != null && privateGroupList.size() > 0) {
                        String sharedToGroupStr = CommonUtils.getAsString(privateGroupList);
                        valueMap.put("SHARED_TO_GROUP_ZUID", sharedToGroupStr);
                    }
                    indexGroupFile(serviceName, indexHelper, groupStoreName, docId, valueMap, 5);
                    // The org group store is written when org groups exist, or, if none do but the
                    // store already exists, the null SHARED_TO_GROUP_ZUID makes indexGroupFile
                    // delete the entry.
                    if (orgId != -1) {
                        if (orgGroupList != null && orgGroupList.size() > 0) {
                            String sharedToGroupStr = CommonUtils.getAsString(orgGroupList);
                            valueMap.put("SHARED_TO_GROUP_ZUID", sharedToGroupStr);
                        } else {
                            valueMap.put("SHARED_TO_GROUP_ZUID", null);
                        }
                        if ((orgGroupList != null && orgGroupList.size() > 0)
                                || ((orgGroupList == null || orgGroupList.isEmpty()) && DFSUtil.isIndexExistsInDFS(orgGroupStoreName, serviceName))) {
                            indexGroupFile(serviceName, indexHelper, orgGroupStoreName, docId, valueMap, 5);
                        }
                    }
                }

                if (indexHelper.isOrgPublicDoc(valueMap)) {
                    LOGGER.log(Level.FINER, " handling org public document change ");
                    // The trimmed org id becomes the store name passed to indexOrgFile, but
                    // indexOrgFile decides add or delete from the SHARED_TO_ORG value in the map.
                    String orgId = ((String) valueMap.get("SHARED_TO_ORG")).trim();
                    if (orgId != null && !orgId.trim().equals("")) {
                        if (!metaOnly && !savingFileFailed) {
                            try {
                                LOGGER.log(Level.FINEST, "Calling getAndPopulateDFSBlockId for Org shared file with storeName = {0}, docId = {1}, serviceName = {2}", new Object[]{storeName, docId, serviceName});
                                getAndPopulateDFSBlockId(valueMap, storeName, docId, serviceName);
                            } catch (Exception e) {
                                if (!addedToFailedRows) {
                                    IndexUtil.addToFailedRows(valueMap, "Issue in saving Org Public file ", serviceName, e, 17, storeName, 1);
                                }
                                addedToFailedRows = true;
                            }
                        }
                    } else {
                        // With a blank SHARED_TO_ORG, the store is the owner's org id, read again
                        // from the configured store-name key; "-1" results when the owner has no
                        // org, and indexOrgFile then takes its delete path if that store exists.
                        orgId = "" + SearchGridUtil.getZOIDForUser(Long.parseLong("" + valueMap.get(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey))));
                    }
                    indexOrgFile(serviceName, indexHelper, orgId, docId, valueMap, 6);
                }

                if (indexHelper.isWorkSpaceDoc(valueMap)) {
                    LOGGER.log(Level.FINER, " handling workspace document change ");
                    // The trimmed id string is turned into a list and back into text for
                    // WORKSPACES_ASSOCIATE_TO_DOC, which indexWorkSpaceFile reads; the text "null"
                    // counts as no workspace.
                    String workSpaceIds = ((String) valueMap.get("WORKSPACE_ID")).trim();
                    String workSpaceStoreName = SearchGridUtil.getWorkSpaceIndexStore(serviceName);
                    ArrayList workSpaceList = CommonUtils.getAsList(workSpaceIds);
                    if (workSpaceIds != null && !workSpaceIds.trim().equals("") && !workSpaceIds.trim().equals("null")) {
                        if (!metaOnly && !savingFileFailed) {
                            try {
                                LOGGER.log(Level.FINEST, "Calling getAndPopulateDFSBlockId for workspace file with storeName = {0}, docId = {1}, serviceName = {2}", new Object[]{storeName, docId, serviceName});
                                getAndPopulateDFSBlockId(valueMap, storeName, docId, serviceName);
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Error saving file for workspace change", e);
                                if (!addedToFailedRows) {
                                    IndexUtil.addToFailedRows(valueMap, "Issue in saving Stripped file for workspace change ", serviceName, e, 17, storeName, 1);
                                }
                                addedToFailedRows = true;
                            }
                        }
                    }

                    if (workSpaceList != null && workSpaceList.size() > 0) {
                        String workSpaceIdsStr = CommonUtils.getAsString(workSpaceList);
                        valueMap.put("WORKSPACES_ASSOCIATE_TO_DOC", workSpaceIdsStr);
                    }
                    indexWorkSpaceFile(serviceName, indexHelper, workSpaceStoreName, docId, valueMap, 7);
                }

                if (indexHelper.isFolderSharedChange(valueMap)) {
                    LOGGER.log(Level.FINER, " handling folder shared change ");
                    String folderSharedStoreName = SearchGridUtil.getFolderSharedIndexStore();
                    String sharedFolderId = "";
                    // Push-model services carry the folder in SHARED_BASE_FOLDER_ID and others in
                    // BASE_FOLDER_ID; this choice only gates the block-id lookup, while
                    // indexFolderSharedFile always reads SHARED_BASE_FOLDER_ID to choose add or
                    // delete.
                    if (SearchGridUtil.isDocsPushModelBasedService(serviceName)) {
                        sharedFolderId = (String) valueMap.get("SHARED_BASE_FOLDER_ID");
                    } else {
                        sharedFolderId = (String) valueMap.get("BASE_FOLDER_ID");
                    }
                    if (sharedFolderId != null && !sharedFolderId.trim().equals("") && !sharedFolderId.trim().equals("null")) {
                        if (!metaOnly && !savingFileFailed) {
                            try {
                                LOGGER.log(Level.FINEST, "Calling getAndPopulateDFSBlockId for shared folder file with storeName = {0}, docId = {1}, serviceName = {2}", new Object[]{storeName, docId, serviceName});
                                getAndPopulateDFSBlockId(valueMap, storeName, docId, serviceName);
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Error in getting dfs block id for folder shared change", e);
                                if (!addedToFailedRows) {
                                    IndexUtil.addToFailedRows(valueMap, "Issue in getting dfs block id for folder shared change ", serviceName, e, 17, storeName, 1);
                                }
                                addedToFailedRows = true;
                            }
                        }
                    }

                    indexFolderSharedFile(serviceName, indexHelper, folderSharedStoreName, docId, valueMap, 8);
                }
                
                // Criteria-based deletes are handed to handleDeleteChangeWithCriteria with the
                // whole value map.
                if (indexHelper.isDeleteBasedOnCriteriaChange(valueMap)) {
                    handleDeleteChangeWithCriteria(serviceName, storeName, valueMap);
                }
                
                if(indexHelper.isTrashIndexChange(valueMap)) {
                    // The "<service>-trash-api-enabled" setting defaults to "false"; a trash
                    // change for any other service throws, the Throwable handler below records it,
                    // and the change row is still removed.
                    boolean isTrashEnabledService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-trash-api-enabled", "false"));
                    if(!isTrashEnabledService) {
                        throw new InvalidTrashCallException(301, serviceName +" is not a TrashEnabledService");
                    }
                    // Common DFS data is handled before every index of the category for this store
                    // name.
                    TrashIndexHandler.handleCommonDFSData(SearchGridUtil.getServiceCategoryName(serviceName), storeName);
                    TrashIndexHandler.handleAllIndex(SearchGridUtil.getServiceCategoryName(serviceName), storeName);
                }

            }

        } catch (Throwable e) {
            // Catching Throwable keeps one bad change from failing the caller: the first failure
            // is recorded with its cause, and nothing is rethrown from here.
            if (!addedToFailedRows) {
                IndexUtil.addToFailedRows(valueMap, "Exception while processing and indexing changes.  the change data is :", serviceName, e, 18, storeName, 1);
            }
            addedToFailedRows = true;
        } finally {
            // Runs on success, on recorded failure, and on the early return for a missing stream,
            // so each processed change row is removed by its ID under the category name. ID must
            // be present as a long. A removal failure is logged and rethrown, and it is the only
            // error this method passes on.
            if (!valueMap.isEmpty()) {
                long Id = (long) valueMap.get("ID");
                String categoryServiceName = SearchGridUtil.getServiceCategoryName(serviceName);
                try {
                    removeFromChangeCollTable(Id, categoryServiceName);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, " Exception in removing change collector table : service : {0} storeName : {1} , so removing this storename from lock table", new Object[]{serviceName, storeName});
                    throw e;
                }
            }
        }

    }

    /**
     * Turns any exception from getContent into a ContentObject with no stream and the error flag
     * set, so callers branch on isError instead of catching.
     */
    private CrawlAndIndex.ContentObject getContentObject(String serviceName, HashMap valueMap, String storeName, String docId, JSONObject changeDataObj) {

        CrawlAndIndex.ContentObject contentObj;
        try {
            contentObj = getContent(serviceName, storeName, docId, getModuleId(serviceName, valueMap), valueMap, null, changeDataObj);
        } catch (Exception ex) {
            contentObj = new CrawlAndIndex.ContentObject(null, true);
            LOGGER.log(Level.SEVERE, "Exception while get content file for service : " + serviceName + " , storename  : " + storeName + ", document : " + docId + " . EXCEPTION ::: ", ex);
        }
        return contentObj;

    }

    /**
     * Reuses a DFS_BLOCK_ID already in the map, such as "NA" after a failed save or one stored by
     * an earlier scope block, so several scope blocks in one change cause at most one lookup.
     * Otherwise it asks getDFSBlockId and writes the id and encryption flag only when an id is
     * found; the map is left unchanged when none is. IS_ENCRYPTED must be a Boolean for the cast.
     * dfsFileName is only logged.
     */
    private void getAndPopulateDFSBlockId(HashMap valueMap, String storeName, String docId, String serviceName) throws Exception {

        String dfsFileName = "search_" + serviceName + "_" + docId;
        String moduleId = getModuleId(serviceName, valueMap);
        String dfsBlockId = (String) valueMap.get("DFS_BLOCK_ID");
        boolean isEncrypted = false;
        if (valueMap.containsKey("IS_ENCRYPTED")) {
            isEncrypted = (boolean) valueMap.get("IS_ENCRYPTED");
        }
        LOGGER.log(Level.FINER, "in getAndPopulateDFSBlockId().  fileObject obtained from valueMap is {0}", dfsBlockId);
        if (dfsBlockId == null) {
            FileObject fileObject = getDFSBlockId(serviceName, storeName, docId, true, moduleId);
            if (fileObject != null) {
                dfsBlockId = fileObject.getDfsBlockId();
                isEncrypted = fileObject.isEncrypted();
            }
        }
        LOGGER.log(Level.FINER, "In getAndPopulateDFSBlockId().  Obtained fileObject = {0}. DFS Path will be : /{1}/{2}/{3}", new Object[]{dfsBlockId, storeName, serviceName, dfsFileName});
        if (dfsBlockId != null) {
            valueMap.put("DFS_BLOCK_ID", dfsBlockId);
            valueMap.put("IS_ENCRYPTED", isEncrypted);
        }
    }

    /**
     * Relies on metaOnly as set by processAndCrawlData for this change: the stored file is deleted
     * only for content-bearing documents. The user's own index entry is always deleted, then each
     * scope whose predicate matches is deleted from its common store, with the org stores only
     * when the owner has an org (zoid not -1). The org-public store name is the zoid itself.
     */
    private void deleteFromIndexAndStore(String serviceName, String storeName, HashMap valueMap, IndexHelper indexHelper) throws Exception {
        LOGGER.log(Level.FINER, "handling document deletion - DFS Mode ");
        if (!metaOnly) {
            deleteDocFromDFS(serviceName, storeName, valueMap);
        }
        deleteFromIndex(serviceName, storeName, valueMap, false);
        long zoid = SearchGridUtil.getZOIDForUser(Long.parseLong(storeName));
        if (indexHelper.isSharedDoc(valueMap)) {
            LOGGER.log(Level.FINER, "handling  Shared document deletion - DFS mode ");
            deleteFromIndex(serviceName, SearchGridUtil.getSharedIndexStore(serviceName), valueMap, true);
            if (zoid != -1) {
                deleteFromIndex(serviceName, SearchGridUtil.getOrgSharedIndexStore(zoid), valueMap, true);
            }
        }
        if (indexHelper.isPublicDoc(valueMap)) {
            LOGGER.log(Level.FINER, "handling Public document deletion - DFS mode ");
            deleteFromIndex(serviceName, SearchGridUtil.getPublicIndexStore(serviceName), valueMap, true);
        }
        if (indexHelper.isGroupDoc(valueMap)) {
            LOGGER.log(Level.FINER, "handling Group document deletion - DFS mode ");
            deleteFromIndex(serviceName, SearchGridUtil.getGroupIndexStore(serviceName), valueMap, true);
            if (zoid != -1) {
                deleteFromIndex(serviceName, SearchGridUtil.getOrgGroupIndexStore(zoid), valueMap, true);
            }
        }
        if (indexHelper.isWorkSpaceDoc(valueMap)) {
            LOGGER.log(Level.FINER, "handling WorkSpace document deletion - DFS mode ");
            deleteFromIndex(serviceName, SearchGridUtil.getWorkSpaceIndexStore(serviceName), valueMap, true);
        }
        if (indexHelper.isOrgPublicDoc(valueMap)) {
            LOGGER.log(Level.FINER, "handling Group document deletion - DFS mode ");
            if (zoid != -1) {
                deleteFromIndex(serviceName, "" + zoid, valueMap, true);
            }
        }
        if (indexHelper.isFolderSharedChange(valueMap)) {
            LOGGER.log(Level.FINER, "handling folder shared document deletion - DFS mode ");
            deleteFromIndex(serviceName, SearchGridUtil.getFolderSharedIndexStore(), valueMap, true);
        }

    }


    /**
     * Splits on single spaces and skips the empty tokens left by repeated spaces. Each token is
     * parsed as a ZUID or resolved to one, then classed as org or private. With ZUID format, "101
     * abc 202" skips the empty token, logs and drops "abc", and classifies 101 and 202. Errors are
     * handled per token, so one bad entry does not drop the others.
     */
    private HashMap getPrivateAndOrgUserList(long orgId, String sharedToStr, boolean isShrdDataInZUIDFmt) {

        ArrayList orgUserList = new ArrayList();
        ArrayList privateUserList = new ArrayList();
        HashMap orgAndPrivateUserMap = new HashMap();
        orgAndPrivateUserMap.put("private", privateUserList);
        orgAndPrivateUserMap.put("org", orgUserList);
        String[] sharedToArr = sharedToStr.trim().split(" ");
        for (int i = 0; i < sharedToArr.length; i++) {
            if (!sharedToArr[i].trim().equals("")) {
                try {
                    long sharedZUID = -1;
                    if (isShrdDataInZUIDFmt) {
                        sharedZUID = Long.parseLong(sharedToArr[i].trim());
                    } else {
                        sharedZUID = SearchGridUtil.getZUID(sharedToArr[i].trim());
                        if (sharedZUID == -1) {
                            LOGGER.log(Level.SEVERE, "Unable to get ZUID, Not adding this user {0} to the shared to list ", sharedToArr[i]);
                            continue;
                        }
                    }
                    // When orgId is -1 the membership check is skipped and every user is private.
                    if (orgId != -1 && SearchGridUtil.isUserInGivenOrg(sharedZUID, orgId)) {
                        orgUserList.add(sharedZUID);
                    } else {
                        privateUserList.add(sharedZUID);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Unable to get ZUID, Not adding this user " + sharedToArr[i] + " to the shared to list", e);
                }
            }
        }
        return orgAndPrivateUserMap;
    }

    /**
     * Same split as the user list, but empty tokens are not skipped: they fail Long.parseLong, are
     * logged and dropped like any other bad id.
     */
    private HashMap getPrivateAndOrgGroupList(long orgId, String sharedToGroupStr) {

        ArrayList orgGroupList = new ArrayList();
        ArrayList privateGroupList = new ArrayList();
        HashMap orgAndPrivateGroupMap = new HashMap();
        orgAndPrivateGroupMap.put("private", privateGroupList);
        orgAndPrivateGroupMap.put("org", orgGroupList);
        String[] sharedToArr = sharedToGroupStr.trim().split(" ");
        for (int i = 0; i < sharedToArr.length; i++) {
            try {
                long sharedZGID = Long.parseLong(sharedToArr[i].trim());
                if (orgId != -1 && SearchGridUtil.isGroupInGivenOrg(sharedZGID, orgId)) {
                    orgGroupList.add(sharedZGID);
                } else {
                    privateGroupList.add(sharedZGID);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to get ZGID, Not adding this group " + sharedToArr[i] + " to the shared to group list", e);
            }
        }

        return orgAndPrivateGroupMap;
    }

    /**
     * Flattens a change row into a map: each column is copied as is, except CHANGE_DATA. Its JSON
     * keys become top-level entries holding their values as text (nested objects become JSON
     * text), and the raw CHANGE_DATA string is kept too. Later entries win, so a column after
     * CHANGE_DATA in column order overwrites a same-named JSON key, and vice versa. A null, blank
     * or "null" CHANGE_DATA adds nothing, not even the CHANGE_DATA key.
     */
    @Override
    protected HashMap getValueMap(Row row) throws Exception {

        HashMap valueMap = new HashMap();
        List list = row.getColumns();
        for (int i = 0; i < list.size(); i++) {
            String colName = (String) list.get(i);
            if (colName.equalsIgnoreCase("CHANGE_DATA")) {
                String changeDataStr = "" + row.get("CHANGE_DATA");
                if (!changeDataStr.trim().equalsIgnoreCase("null") && !changeDataStr.trim().equalsIgnoreCase("")) {
                    JSONObject changeDataJson = new JSONObject(changeDataStr);
                    Iterator changeDataIte = changeDataJson.keys();
                    valueMap.put("CHANGE_DATA", changeDataStr);
                    while (changeDataIte.hasNext()) {
                        String changeDataFieldName = "" + changeDataIte.next();
                        Object fieldVal = changeDataJson.get(changeDataFieldName).toString();
                        valueMap.put(changeDataFieldName, fieldVal);
                    }
                }
            } else {
                Object value = row.get(colName);
                valueMap.put(colName, value);
            }
        }
        return valueMap;
    }

    /**
     * Builds the object that addIndexOperations stores. The index helper's fields plus store
     * details are merged over the parsed CHANGE_DATA, so they win on key clashes, and the result
     * becomes CHANGE_DATA. Top-level keys carry BASE_SERVICE_NAME, DFS_BLOCK_ID, IS_ENCRYPTED, the
     * primary-key columns and RECEIVED_TIME, which addIndexOperations copies into row columns
     * while compressing only CHANGE_DATA.
     */
    private JSONObject constructFinalIndexJsonObject(HashMap valueMap, HashMap indexMap, IndexHelper indexHelper, String serviceName, String storeName) throws Exception {

        addStoreDetailsToIndexMap(valueMap, indexMap, indexHelper, serviceName);
        String changeData = "" + valueMap.get("CHANGE_DATA");
        JSONObject changeDataObj = new JSONObject(changeData);

        for (Object key : indexMap.keySet()) {
            changeDataObj.put("" + key, indexMap.get(key));
        }
        JSONObject finalIndexJsonObj = new JSONObject();
        // org.json drops a key put with a null value, so a missing BASE_SERVICE_NAME leaves the
        // key out and addIndexOperations skips that column.
        finalIndexJsonObj.put("BASE_SERVICE_NAME", valueMap.get("BASE_SERVICE_NAME"));
        if (valueMap.containsKey("DFS_BLOCK_ID")) {
            finalIndexJsonObj.put("DFS_BLOCK_ID", valueMap.get("DFS_BLOCK_ID"));
        }
        if (valueMap.containsKey("IS_ENCRYPTED")) {
            finalIndexJsonObj.put("IS_ENCRYPTED", valueMap.get("IS_ENCRYPTED"));
        }
        String[] pkFields = IndexConfigManager.getPKColumns(serviceName);
        for (String pkField : pkFields) {
            if (valueMap.containsKey(pkField)) {
                finalIndexJsonObj.put(pkField, valueMap.get(pkField));
            }
        }
        finalIndexJsonObj.put("CHANGE_DATA", changeDataObj);

        addReceivedTimeToChangeMap(valueMap, finalIndexJsonObj);

        return finalIndexJsonObj;
    }

    private void addReceivedTimeToChangeMap(HashMap valueMap, JSONObject indexChangeObj) {

        // The change's own RECEIVED_TIME is kept when present, for example "1700000000000" parsed
        // to a long, otherwise the current time is used; addIndexOperations stores it as
        // CHANGE_TIME.
        boolean hasReceivedTime = valueMap.containsKey("RECEIVED_TIME");
        long receivedTime = hasReceivedTime ? Long.parseLong("" + valueMap.get("RECEIVED_TIME")) : System.currentTimeMillis();
        indexChangeObj.put("RECEIVED_TIME", receivedTime);
    }

    /**
     * Writes the user's own store as DELETE_AND_ADD, so the entry is replaced as a whole rather
     * than patched.
     */
    @Override
    protected void indexFile(String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int changeType) throws Exception {

        LOGGER.log(Level.FINER, " in index file  : serviceName : {0} storeName : {1} ", new Object[]{serviceName, storeName});
        HashMap indexMap = indexHelper.getUserIndexJsonObj(valueMap);
        JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
        handleAddChangeForDFSIndex(serviceName, storeName, documentId, changeObj);
    }

    /**
     * Adds to the given shared store when SHARED_TO_ZUID holds recipients; otherwise deletes the
     * document there, but only if that store already exists, so empty stores are never created
     * just to delete from them.
     */
    @Override
    protected void indexSharedFile(String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int changeType) throws Exception {

        LOGGER.log(Level.FINER, " in index shared file  : serviceName : {0} storeName : {1}", new Object[]{serviceName, storeName});
        String sharedToStr = (String) valueMap.get("SHARED_TO_ZUID");
        if (sharedToStr != null && !sharedToStr.trim().equals("")) {
            HashMap indexMap = indexHelper.getSharedIndexJsonObj(valueMap);
            JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
            handleAddChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObj);
        } else if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
            JSONObject changeObject = getDeleteJSONObjectFromServiceDoc(serviceName, documentId, valueMap, storeName);
            handleDeleteChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObject);
        }
    }

    /**
     * Adds when IS_PUBLIC parses as true; otherwise deletes from an existing public store.
     */
    @Override
    protected void indexPublicFile(String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int changeType) throws Exception {

        LOGGER.log(Level.FINER, " in index public file  : serviceName : {0} storeName : {1} ", new Object[]{serviceName, storeName});
        boolean isPublic = Boolean.parseBoolean("" + valueMap.get("IS_PUBLIC"));

        if (isPublic) {
            HashMap indexMap = indexHelper.getPublicIndexJsonObj(valueMap);
            JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
            handleAddChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObj);
        } else if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
            JSONObject changeObject = getDeleteJSONObjectFromServiceDoc(serviceName, documentId, valueMap, storeName);
            handleDeleteChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObject);
        }
    }

    /**
     * Uses SHARED_TO_GROUP_ZUID as prepared by processAndCrawlData, not the raw SHARED_TO_GROUP,
     * to choose between add and delete.
     */
    @Override
    protected void indexGroupFile(String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int changeType) throws Exception {

        LOGGER.log(Level.FINER, " in index group file  : serviceName : {0} storeName : {1} ", new Object[]{serviceName, storeName});
        String groupIDs = (String) valueMap.get("SHARED_TO_GROUP_ZUID");
        if (groupIDs != null && !groupIDs.trim().equals("")) {
            HashMap indexMap = indexHelper.getGroupIndexJsonObj(valueMap);
            JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
            handleAddChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObj);
        } else if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
            JSONObject changeObject = getDeleteJSONObjectFromServiceDoc(serviceName, documentId, valueMap, storeName);
            handleDeleteChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObject);
        }
    }

    /**
     * Treats a SHARED_TO_ORG of "-1" or blank as not shared with the org, which leads to a delete
     * when the store exists.
     */
    @Override
    protected void indexOrgFile(String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int changeType) throws Exception {

        LOGGER.log(Level.FINER, " in index org file  : serviceName : {0} storeName : {1}", new Object[]{serviceName, storeName});
        String orgID = (String) valueMap.get("SHARED_TO_ORG");
        if (orgID != null && !orgID.trim().equals("-1") && !orgID.trim().equals("")) {
            HashMap indexMap = indexHelper.getOrgIndexJsonObj(valueMap);
            JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
            handleAddChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObj);
        } else if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
            JSONObject changeObject = getDeleteJSONObjectFromServiceDoc(serviceName, documentId, valueMap, storeName);
            handleDeleteChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObject);
        }

    }

    /**
     * The text "null" in WORKSPACES_ASSOCIATE_TO_DOC counts as no workspace, just like a missing
     * or blank value.
     */
    @Override
    protected void indexWorkSpaceFile(String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int changeType) throws Exception {

        LOGGER.log(Level.FINER, " in index workspace file  : serviceName : {0} storeName : {1} ", new Object[]{serviceName, storeName});
        String workSpaceIdStr = (String) valueMap.get("WORKSPACES_ASSOCIATE_TO_DOC");
        if (workSpaceIdStr != null && !workSpaceIdStr.trim().equals("") && !workSpaceIdStr.trim().equals("null")) {
            HashMap indexMap = indexHelper.getWorkspaceIndexJsonObj(valueMap);
            JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
            handleAddChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObj);
        } else if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
            JSONObject changeObject = getDeleteJSONObjectFromServiceDoc(serviceName, documentId, valueMap, storeName);
            handleDeleteChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObject);
        }
    }

    /**
     * Always reads SHARED_BASE_FOLDER_ID, whichever key processAndCrawlData used for its block-id
     * lookup.
     */
    @Override
    protected void indexFolderSharedFile(String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int changeType) throws Exception {

        LOGGER.log(Level.FINER, " in index shared folder file  : serviceName : {0} storeName : {1} ", new Object[]{serviceName, storeName});
        String sharedBaseFolderId = (String) valueMap.get("SHARED_BASE_FOLDER_ID");
        if (sharedBaseFolderId != null && !sharedBaseFolderId.trim().equals("") && !sharedBaseFolderId.trim().equals("null")) {
            HashMap indexMap = indexHelper.getFolderSharedIndexJsonObj(valueMap);
            JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
            handleAddChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObj);
        } else if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
            JSONObject changeObject = getDeleteJSONObjectFromServiceDoc(serviceName, documentId, valueMap, storeName);
            handleDeleteChangeForDFSCommonIndex(serviceName, documentId, storeName, changeObject);
        }
    }

    /**
     * Same flow as indexFile but with the helper's tag fields, recorded as DELETE_AND_ADD in the
     * user's store.
     */
    @Override
    protected void indexTag(String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int changeType) throws Exception {

        LOGGER.log(Level.FINER, " in index tag ");
        HashMap indexMap = indexHelper.getTagIndexJsonObj(valueMap);
        JSONObject changeObj = constructFinalIndexJsonObject(valueMap, indexMap, indexHelper, serviceName, storeName);
        handleAddChangeForDFSIndex(serviceName, storeName, documentId, changeObj);
    }

    /**
     * This and the next four overrides throw UnsupportedOperationException whenever they are
     * called.
     */
    @Override
    public void parse(String serviceName, String storeName, String moduleId, String pkid, CrawlStatus crawlStatus, JSONObject callBackFieldsInChangeData, HashMap valueMap) throws Exception {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public JSONArray getChanges(String serviceName, String storeName, int offset, int limit) throws Exception {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<Long> notifyOffloadToIndxOperTable(String serviceName, CrawlStatus crawlStatus) throws Exception {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void deleteIndexMigrationChangeType(String serviceName, String storeName, String moduleID, int changeType) throws Exception {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void handleAlreadyParsedChanges(JSONObject changeDataJson, HashMap valueMap, String serviceName, String storeName, String documentId) throws Exception {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Adds the lowercase store keys that constructFinalIndexJsonObject merges into CHANGE_DATA. A
     * missing store value becomes the text "null" and is still added, since only empty text is
     * skipped. Any exception is logged and swallowed, so indexing goes on with whatever keys were
     * added before the failure.
     */
    private void addStoreDetailsToIndexMap(HashMap valueMap, HashMap indexMap, IndexHelper indexHelper, String serviceName) {

        try {
            LOGGER.log(Level.FINEST, "in addStoreDetailsToDoc. dfsBlockId = {0}", valueMap.get("DFS_BLOCK_ID"));
            String storeName = "" + valueMap.get(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey));
            storeName = storeName.trim();
            if (valueMap.get("DFS_BLOCK_ID") != null) {
                String dfsBlockId = (String) valueMap.get("DFS_BLOCK_ID");
                indexMap.put("dfs_block_id", dfsBlockId);
            }
            if (valueMap.get("IS_ENCRYPTED") != null) {
                indexMap.put("is_encrypted", valueMap.get("IS_ENCRYPTED"));
            }
            String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName);
            indexMap.put("dfs_service_name", dfsDirectorySuffix);

            if (!storeName.equals("")) {
                indexMap.put("store_name", storeName);
                LOGGER.log(Level.FINEST, "In addStoreDetailsToDoc. Added storeName = {0}", storeName);
            }
            String strippedFileFormat = IndexConfigManager.getSummaryFileFormatForIndexing(serviceName, valueMap);
            indexMap.put("stripped_file_format", strippedFileFormat);
            LOGGER.log(Level.FINEST, "In addStoreDetailsToDoc. Added strippedFileFormat = {0}", strippedFileFormat);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding store details to json {0}", e);
        }
    }
    
    /**
     * Records the whole value map as one DELETE_ON_CRITERIA operation with document id "-1". The
     * service name is passed as given, whereas the other recorders convert it to the category name
     * first. Because the map carries its primary-key columns as keys, addIndexOperations can read
     * them; a raw CHANGE_DATA string in the map is what gets compressed.
     */
    @Override
    public void deleteFromIndexBasedOnCriteria(String serviceName, String storeName, HashMap valueMap, String searchCriteriaToDelete) throws Exception {

        JSONObject changeObject = new JSONObject(valueMap);
        collectOperationsInDB(serviceName, storeName, "-1", changeObject, SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA);
    }
    /**
     * Logs with the store name and rethrows, so a failed insert still reaches
     * processAndCrawlData's Throwable handler.
     */
    @Override
    protected void handleAddChangeForDFSIndex(String serviceName, String storeName, String documentId, JSONObject changeObject) throws Exception {

        try {
            String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
            collectOperationsInDB(serviceCategoryName, storeName, documentId, changeObject, SearchDFSConstants.CHUNK_OP_TYPE.DELETE_AND_ADD);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to do addIndex from DFS for storeName::" + storeName + "\n", e);
            throw e;
        }

    }

    @Override
    protected void handleDeleteChangeForDFSIndex(String serviceName, String storeName, String documentId, JSONObject changeObject) throws Exception {
        try {
            String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
            collectOperationsInDB(serviceCategoryName, storeName, documentId, changeObject, SearchDFSConstants.CHUNK_OP_TYPE.DELETE);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to deleteIndex from DFS for storeName::" + storeName + "\n", e);
            throw e;
        }
    }

    /**
     * Only logs the full object at FINEST before recording it; every add and delete path in this
     * class ends here.
     */
    @Override
    protected void collectOperationsInDB(String serviceName, String storeName, String documentId, JSONObject indexObj, SearchDFSConstants.CHUNK_OP_TYPE chunkOpType) throws Exception {

        LOGGER.log(Level.FINEST, "collectOperationsInDB for storeName:{0} indexObj:{1}", new Object[]{storeName, indexObj});
        addIndexOperations(serviceName, storeName, documentId, indexObj, chunkOpType);
    }

    /**
     * Inserts one row per operation. RECEIVED_TIME is the insert time, while CHANGE_TIME is the
     * change's own time when present: a change received at T and recorded at T+5000 gets
     * CHANGE_TIME T. Only CHANGE_DATA is compressed when present, else the whole object. The main
     * index is notified only after the row is stored.
     */
    private void addIndexOperations(String serviceName, String storeName, String documentId, JSONObject indexObj, SearchDFSConstants.CHUNK_OP_TYPE chunkOpType) throws Exception {

        long currTime = System.currentTimeMillis();
        String tableName = SearchGridUtil.getIdxOprsTblName(SearchGridUtil.getServiceCategoryName(serviceName));
        // The persistence bean is looked up with the insert scope for this service and store, so
        // the row goes wherever that scope points.
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
        DataObject data = persistence.constructDataObject();
        Row rw = new Row(tableName);
        rw.set("STORE_NAME", storeName);
        rw.set("RECEIVED_TIME", currTime);
        if (indexObj.has("RECEIVED_TIME")) {
            rw.set("CHANGE_TIME", Long.parseLong("" + indexObj.get("RECEIVED_TIME")));
        } else {
            rw.set("CHANGE_TIME", currTime);
        }

        byte[] compressedIndexObj = null;
        CompressorClient compressorClient = ZSComponent.getCompressorClient();
        if (indexObj.has("CHANGE_DATA")) {
            compressedIndexObj = compressorClient.compress("" + indexObj.get("CHANGE_DATA"));
        } else {
            compressedIndexObj = compressorClient.compress(indexObj.toString());
        }
        // The "enable-serial-blob-for-change-data-in-db" setting defaults to "true"; the same
        // compressed bytes are stored either as a SerialBlob or as a stream.
        boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
        if (isBlob) {
            SerialBlob blob = new SerialBlob(compressedIndexObj);
            rw.set("CHANGE_DATA_BLOB", blob);
        } else {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
            rw.set("CHANGE_DATA_BLOB", inputStream);
        }
        // The operation type's text form must be an integer, since it is parsed into the numeric
        // column.
        rw.set("CHUNK_OP_TYPE", Integer.parseInt(chunkOpType.toString()));
        rw.set("IS_PROCESSED_IN_MAIN", 0);
        rw.set("MODULE_ID", 0);
        if (indexObj.has("BASE_SERVICE_NAME")) {
            rw.set("BASE_SERVICE_NAME", indexObj.get("BASE_SERVICE_NAME"));
        }
        if (indexObj.has("DFS_BLOCK_ID")) {
            rw.set("DFS_BLOCK_ID", indexObj.get("DFS_BLOCK_ID"));
        }
        if (indexObj.has("IS_ENCRYPTED")) {
            rw.set("IS_ENCRYPTED", indexObj.get("IS_ENCRYPTED"));
        }
        // Every primary-key column must be a key of indexObj; org.json get throws for a missing
        // key, and that fails the whole insert.
        String[] pkFields = IndexConfigManager.getPKColumns(serviceName);
        for (String pkField : pkFields) {
            rw.set(pkField, indexObj.get(pkField));
        }
        data.addRow(rw);
        persistence.add(data);

        IndexEngineProcessUtil.addDocToMainIndexForStoreName(serviceName, storeName);
    }

    /**
     * Same recording as handleAddChangeForDFSIndex but without its log-and-rethrow wrapper;
     * callers pass the common store as storeName.
     */
    private void handleAddChangeForDFSCommonIndex(String serviceName, String docId, String storeName, JSONObject changeObject) throws Exception {

        String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
        collectOperationsInDB(serviceCategoryName, storeName, docId, changeObject, SearchDFSConstants.CHUNK_OP_TYPE.DELETE_AND_ADD);
    }

    private void handleDeleteChangeForDFSCommonIndex(String serviceName, String docId, String storeName, JSONObject changeObject) throws Exception {
        String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
        collectOperationsInDB(serviceCategoryName, storeName, docId, changeObject, SearchDFSConstants.CHUNK_OP_TYPE.DELETE);
    }

    /**
     * Always "0", so every content fetch, URL part and block-id lookup in this class uses module
     * id "0".
     */
    @Override
    public String getModuleId(String serviceName, HashMap valueMap) throws Exception {

        return "0";
    }

    @Override
    public String getDocumentIdList() {
        // Returns a fixed name with no per-service variation.
        return "fsid_list";
    }

    /**
     * Both branches record the same DELETE operation under the category name; they differ only in
     * the log-and-rethrow wrapper. A common store that does not exist therefore still gets a
     * delete through the DFS-index path.
     */
    @Override
    protected void deleteFromIndex(String serviceName, String storeName, HashMap valueMap, boolean isCommonIndex) throws Exception {

        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
        String docId = "" + valueMap.get(uniqueLuceneId);
        if (isCommonIndex && DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
            JSONObject changeObj = getDeleteJSONObjectFromServiceDoc(serviceName, docId, valueMap, storeName);
            handleDeleteChangeForDFSCommonIndex(serviceName, docId, storeName, changeObj);
        } else {
            JSONObject changeObj = getDeleteJSONObjectFromServiceDoc(serviceName, docId, valueMap, storeName);
            handleDeleteChangeForDFSIndex(serviceName, storeName, docId, changeObj);
        }
    }

    /**
     * Builds a minimal delete object keyed by fs.id, formed as service name, underscore, document
     * id, so "svc" and "42" give "svc_42". It has no CHANGE_DATA key, so addIndexOperations
     * compresses the whole object. The primary-key columns and RECEIVED_TIME are copied so the row
     * columns can still be filled.
     */
    protected JSONObject getDeleteJSONObjectFromServiceDoc(String serviceName, String documentId, HashMap valueMap, String storeName) throws Exception {

        JSONObject changeObject = new JSONObject();
        String docId = serviceName + "_" + documentId;
        changeObject.put("fs.id", docId);
        changeObject.put("BASE_SERVICE_NAME", valueMap.get("BASE_SERVICE_NAME"));
        String[] pkFields = IndexConfigManager.getPKColumns(serviceName);
        for (String pkField : pkFields) {
            if (valueMap.containsKey(pkField)) {
                changeObject.put(pkField, valueMap.get(pkField));
            }
        }
        addReceivedTimeToChangeMap(valueMap, changeObject);
        return changeObject;
    }

}
