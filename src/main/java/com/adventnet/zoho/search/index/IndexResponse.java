/*
 * Result of one index call: a document count that starts at -1 until set, a modified-document
 * count, and per change id the minor error codes, not-found counters and field-mismatch arrays.
 */
package com.adventnet.zoho.search.index;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexResponse {

    /**
     * incrementDocsCount adds directly to this value, so incrementing before setDocsCount starts
     * from -1; adding 5 then gives 4.
     */
    private int docsCount = -1;
    private int modifiedDocsCount = 0;
    HashMap minorErrorCodesMap = new HashMap();
    public HashMap docNotFoundInIndexMap = new HashMap();
    JSONObject fieldMismatchObj = new JSONObject();

    public void setDocsCount(int docsCount) {
        this.docsCount = docsCount;
    }

    public void incrementDocsCount(int docsCount) {
        this.docsCount += docsCount;
    }

    public int getDocsCount() {
        return docsCount;
    }

    public void setModifiedDocsCount(int modifiedDocsCount) {
        this.modifiedDocsCount = modifiedDocsCount;
    }

    public int getModifiedDocsCount() {
        return modifiedDocsCount;
    }

    public void putMinorErrorCode(String changeId, int errorCode) {
        minorErrorCodesMap.put(changeId, errorCode);
    }

    /**
     * The stored value is unboxed, so a changeId with no code throws NullPointerException.
     */
    public int getMinorErrorCode(String changeId) {
        return (int) minorErrorCodesMap.get(changeId);
    }

    public void removeMinorErrorCode(String changeId) {
        minorErrorCodesMap.remove(changeId);
    }

    public void putFieldMismatch(String changeId, JSONArray fieldMismatchArray) {
        // The "" prefix turns a null changeId into the key "null"; repeating an id replaces its
        // earlier array.
        fieldMismatchObj.put("" + changeId, fieldMismatchArray);
    }

    /**
     * The first call for an id stores 1, and each later call adds one.
     */
    public void incrementDocNotFound(String changeId) {
        if (docNotFoundInIndexMap.containsKey(changeId)) {

            int counter = (int) docNotFoundInIndexMap.get(changeId);
            docNotFoundInIndexMap.put(changeId, ++counter);
        } else {
            docNotFoundInIndexMap.put(changeId, 1);
        }
    }

    /**
     * Unboxes like getMinorErrorCode, so an id never counted throws NullPointerException.
     */
    public int getDocNotFoundCount(String changeId) {
        return (int) docNotFoundInIndexMap.get(changeId);
    }

}
