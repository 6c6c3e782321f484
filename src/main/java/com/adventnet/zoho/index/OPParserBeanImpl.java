/*
 * Parser bean that keeps no state. The change lookup returns null, parse and collector-table
 * writes do nothing, and reads return empty or zero results. Offline file parsing is always
 * reported as completed.
 */
package com.adventnet.zoho.index;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class OPParserBeanImpl implements ParserBean {
    @Override
    public Pair<DataObject, Set<String>> lockAndGetChanges(String serviceName, String scopeName) throws Exception {
        // Returns null rather than a Pair, so no lock is taken and no changes are handed out.
        return null;
    }

    @Override
    public void parse(String serviceName,DataObject changeDataObject) throws Exception {

    }

    @Override
    public void addToParserColTbl(String serviceName,ArrayList<HashMap> metaInfoList) throws Exception {

    }

    @Override
    public HashMap getOfflineReindexParserTblRecords(String serviceName) {
        // A new empty map on every call, for any service.
        return new HashMap<>();
    }

    @Override
    public int getParserCollectorCountByCriteria(String serviceName, Criteria criteria) throws Exception {
        // Zero for any criteria, since nothing is ever added to the collector table.
        return 0;
    }

    @Override
    public void clearParserCollectorTable(String serviceName, String storeName, String moduleId, Criteria extraCriteria) throws Exception {

    }

    @Override
    public boolean isOfflineFileParsingCompleted(String serviceName, String storeName, String moduleId, String fileId) throws Exception {
        // True for every argument set, including unknown file ids.
        return true;
    }

    @Override
    public void addLongTimeParsingFilesInFailedRows(String serviceName) throws Exception {

    }

}
