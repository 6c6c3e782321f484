/*
 * A Searcher that resolves results to parent document ids. getParamArr takes a result's id from
 * the parent id field when its doc type is "1", and from the service's unique key field otherwise.
 * It skips a result whose id is already listed for its service and index. addOtherResultObjects
 * adds the doc type "1" results whose parent matches a given id, and getPkId strips ids down to
 * the part both methods compare.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VectorChunkSearcher extends Searcher {

    @Override
    protected JSONArray getParamArr(String serviceName, String indexName, HashMap fieldsMap, ResultObject resObj, HashMap otherResJsonMap, boolean isNewFieldModel) throws Exception {
        String docType = resObj.getValue(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel));
        if (docType != null) {
            String docId;
            if (docType.equals("1")) {
                docId = getPkId(resObj.getValue(LuceneIndexConstants.get(LuceneIndexConstants.Field.PARENT_LD_ID, isNewFieldModel)));
            } else {
                String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
                docId = getPkId(resObj.getValue(uniqueKeyInIndex));
            }
            boolean isAlreadyPresent = false;
            // otherResJsonMap holds a JSON object per service, whose value for each index is
            // either one id string or an array of ids; both forms are checked.
            if (otherResJsonMap.containsKey(serviceName)) {
                JSONObject jsonObj = (JSONObject) otherResJsonMap.get(serviceName);
                Object pkIds = jsonObj.opt(indexName);
                if (pkIds != null) {
                    if (pkIds instanceof String) {
                        if (pkIds.equals(docId)) {
                            isAlreadyPresent = true;
                        }
                    } else if (pkIds instanceof JSONArray) {
                        JSONArray jsonArr = (JSONArray) pkIds;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            if (jsonArr.get(i).equals(docId)) {
                                isAlreadyPresent = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Returning null here stops the base class's parameters from being built for an id
            // that is already listed.
            if (isAlreadyPresent) {
                return null;
            }
        }

        return super.getParamArr(serviceName, indexName, fieldsMap, resObj, otherResJsonMap, isNewFieldModel);
    }

    @Override
    protected void addOtherResultObjects(String id, HashMap<String, ResultObject> docIdVsResObjMap, ArrayList validResList, boolean isNewFieldModel) {
        // Results with a null or any other doc type are never added here, whatever their id.
        for (String docId : docIdVsResObjMap.keySet()) {
            ResultObject resObj = docIdVsResObjMap.get(docId);
            String docType = resObj.getValue(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel));
            if (docType != null && docType.equals("1")) {
                String parentDocId = getPkId(resObj.getValue(LuceneIndexConstants.get(LuceneIndexConstants.Field.PARENT_LD_ID, isNewFieldModel)));
                if (parentDocId.equals(id)) {
                    validResList.add(resObj);
                }
            }
        }
    }

    // Drops everything up to the first '_' and, if present, everything from "$$" on.
    @Override
    protected String getPkId(String docId) {
        // For example, "a_123$$7" gives "123" and "a_123" gives "123". With no '_', indexOf
        // returns -1, so the cut starts at 0 and the whole prefix is kept.
        if (docId.contains("$$")) {
            return docId.substring(docId.indexOf('_') + 1, docId.indexOf("$$"));
        } else {
            return docId.substring(docId.indexOf('_') + 1);
        }
    }
}
