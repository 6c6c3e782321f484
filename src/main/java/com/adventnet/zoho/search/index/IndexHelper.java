/*
 * Default base for reading a change record held in a raw HashMap: each is-predicate returns false,
 * each index-object builder and getChangeData return null, and the format getters return the fixed
 * texts "txt" or "text". The int constants give change kinds the codes 1 to 8. Used unchanged,
 * this class classifies no change and builds no index object.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.results.ResultObject;

import java.util.HashMap;

import org.json.JSONObject;

public class IndexHelper {

    public static final int DOCUMENT_CHANGE = 1;
    public static final int TAG_CHANGE = 2;
    public static final int SHARED_CHANGE = 3;
    public static final int PUBLIC_CHANGE = 4;
    public static final int GROUP_CHANGE = 5;
    public static final int ORG_CHANGE = 6;
    public static final int WORKSPACE_CHANGE = 7;
    public static final int FOLDER_SHARED_CHANGE = 8;

    public IndexHelper() {
        // public constructor
    }

    /**
     * Every method here ignores its argument, so a null map is accepted and gives the same result.
     */
    public boolean isDocChange(HashMap valueMap) {
        return false;
    }

    public boolean isSharedDoc(HashMap valueMap) {
        return false;
    }

    public boolean isTagChange(HashMap valueMap) {
        return false;
    }

    public boolean isDocDeleted(HashMap valueMap) {
        return false;
    }

    public boolean isGroupDoc(HashMap valueMap) {
        return false;
    }

    public boolean isPublicDoc(HashMap valueMap)
    {
        return false;
    }

    public boolean isOrgPublicDoc(HashMap valueMap)
    {
        return false;
    }

    public boolean isDeleteBasedOnCriteriaChange(HashMap valueMap)
    {
        return false;
    }

    public boolean isTrashIndexChange(HashMap valueMap)
    {
        return false;
    }

    /**
     * The same extension is returned for any input.
     */
    public String getFileExtension(HashMap valueMap) {
        return "txt";
    }

    public boolean isWorkSpaceDoc(HashMap valueMap) {
        return false;
    }

    public    boolean isFolderSharedChange(HashMap valueMap) {
        return false;
    }
    /**
     * Both overloads return "text" whatever is passed, including null.
     */
    public String getSummaryFileFormat(ResultObject resObject) {
        return "text";
    }

    public String getSummaryFileFormat(HashMap valueMap) {
        return "text";
    }

    /**
     * Each builder returns null without reading the map, so a caller using this class as is gets
     * no object to index and must handle null.
     */
    public HashMap getUserIndexJsonObj(HashMap valueMap) throws Exception {
        return null;
    }

    public HashMap getSharedIndexJsonObj(HashMap valueMap) throws Exception {
        return null;
    }

    public HashMap getPublicIndexJsonObj(HashMap valueMap) throws Exception {
        return null;
    }

    public HashMap getGroupIndexJsonObj(HashMap valueMap) throws Exception {
        return null;
    }

    public HashMap getOrgIndexJsonObj(HashMap valueMap) throws Exception {
        return null;
    }

    public HashMap getWorkspaceIndexJsonObj(HashMap valueMap) throws Exception {
        return null;
    }
    
    public HashMap getFolderSharedIndexJsonObj(HashMap valueMap) throws Exception {
        return null;
    }

    public HashMap getTagIndexJsonObj(HashMap valueMap) throws Exception {
        return null;
    }

    /**
     * Likewise returns null for any input.
     */
    public JSONObject getChangeData(HashMap valueMap) throws Exception {
        return null;
    }
}
