/*
 * Declares methods for reading pending changes, crawling and parsing them, and recording index
 * operations and cleanups for an index service. Many of them take a CrawlStatus, which lets one
 * status object carry state across calls such as processAndCrawlData, parse, addIndexOperations
 * and handlePostProcessing. Changes travel as raw HashMaps, JSONObjects and JSONArrays rather than
 * typed records, and every method except the two table-name lookups declares throws Exception.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.zoho.search.index.CrawlStatus;
import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public interface CrawlAndIndexBean {

    /**
     * The two processAndCrawlData overloads differ in that this one returns nothing, while the
     * other adds a doProcess flag and returns a CrawlStatus.
     */
    public void processAndCrawlData(String indexService, HashMap changes, CrawlStatus status) throws Exception;
    public CrawlStatus processAndCrawlData(String indexservice, HashMap changes, CrawlStatus status, boolean doProcess) throws Exception;
    public ArrayList<HashMap> getSpecialChangesToCrawl(String indexService, String status) throws Exception;
    public ArrayList<HashMap> getChangeListToCrawl(String indexService, String status) throws Exception; 
    public SelectQueryImpl getQuery(String indexService, int count) throws Exception;
    public void addIndexOperations(String indexService, CrawlStatus status) throws Exception;
    /**
     * Returns a list of Long ids, the same type that removeFromChangeCollector takes.
     */
    public ArrayList<Long> notifyOffloadToIndxOperTable(String indexService, CrawlStatus status)throws Exception; 
    /**
     * Receives the resource change map, a resource list, file size details and an account change
     * map together with the shared CrawlStatus.
     */
    public void handleFilesChange(String indexService, String serviceName, String resourceId, String accountId, HashMap resourceChangeMap, HashMap<String, String> resourceList, HashMap<String,String>fileSizeDetailsMap, JSONObject accountChangeMap, CrawlStatus crawlStatus)throws Exception;
    public void removeFromChangeCollector(String indexService,ArrayList<Long> changeIds)throws Exception;
    /**
     * Pages with maxRows and startIndex and returns the changes as a JSONArray.
     */
    public JSONArray getChanges(String changeType, String changeId,int maxRows,int startIndex) throws Exception;
    /**
     * Takes only an OCR image descriptor, with no index service name.
     */
    public void processFileChangeWithOCR(OCRFileInfo.OCRImageInfo imageInfo)throws Exception;
    public void handleVectorization(String indexService,HashMap processedChangeMap,CrawlStatus status) throws Exception;
    public void handlePostProcessing(String indexService,String operationName, CrawlStatus status)throws Exception; 
    /**
     * Both lookups turn an index service name into a table name String and declare no checked
     * exception.
     */
    public String getIndexLockRedisTableName(String indexService);
    public String getIndexLockTableName(String indexService);
    /**
     * Picks delta index rows by account, module and resource ids plus an int block index.
     */
    public void deleteFromDeltaIndexBasedOnCriteria(String indexService, String accountId, String moduleId, String resourceId, int indexBlockIndex) throws Exception;
    public void parse(String indexService, String category, String status, String moduleName, CrawlStatus crawlStatus, JSONObject data, HashMap resourceChangeMap)throws Exception;
    public void deleteIndexMigrationChangeType(String indexService, String moduleName, String resourceId, int changeType) throws Exception;
    public void handleAlreadyParsedChanges(JSONObject jsonRes, HashMap resourceChangeMap, String key, String category, String status) throws Exception;
}
