/*
 * Provides the shared base for crawling a service's pending changes and storing parsed document
 * content in DFS; subclasses supply getModuleId, getValueMap and the indexing hooks, which
 * otherwise throw. getChangeListToCrawl takes a per-service lock, reads the oldest
 * change-collector rows while holding back store names that are already locked, overloaded or
 * queued, and records the fetched store names as index locks. getContent pulls a document from the
 * service's searchagent endpoint over HTTP. saveContentToFile parses that stream on a shared,
 * time-limited pool into a DFS file, and keeps the file's block id in the DFSBlockIDStore table
 * and in valueMap. deleteDocFromDFS finds a document's block id again and removes the file.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.fileparser.object.ImageProcessingConfig;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.parser.ImageTextDataHolder;
import com.adventnet.zoho.search.parser.ParsedMeta;
import com.adventnet.zoho.search.parser.ParserException;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.FileParsingDataCollectionUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.GetContentException;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.OCRUtil;
import com.adventnet.zoho.search.util.Parser;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SingleFileParser;
import com.adventnet.zoho.search.util.ZSParserUtil;
import com.adventnet.zoho.search.vector.VectorLogTypeObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * <p>
 * Crawls and indexes data that are passed in as Map.
 * <br>
 * All implementing classes must do the things as specified in the interface
 *
 */

 public abstract class CrawlAndIndex implements CrawlAndIndexBean {
    /**
     * Response code that getContent reads as "not the top version": it returns a ContentObject
     * with a null stream and error false, so the caller gets neither content nor a failure.
     */
    public static final int NOT_TOP_VERSION = 701;
    
    /**
     * Read once, when the class is loaded, from the configured thread count (default 2); a value
     * that is not a number makes parseInt throw during class initialisation.
     */
    private static int workerThreads = Integer.parseInt( SearchGridUtil.getConfValue( SearchGridUtil.noOfThreads,
                                                                                        "2" ) );
    /**
     * Added to workerThreads to size the pool; default 4, read once at class load like
     * workerThreads.
     */
    private static int noOfOCRThreads = Integer.parseInt(SearchGridUtil.getConfValue("no-of-ocr-threads", "4"));
    	
    /**
     * One pool shared by every instance and service, sized workerThreads + noOfOCRThreads (6 with
     * the defaults). Each saveContentToFile call submits one ParsingThread here, so parses beyond
     * the pool size wait in the queue, and that wait counts toward the parse time limit.
     * ParsingThread runs here as a Runnable on a pool thread, not as its own thread.
     */
    private static final java.util.concurrent.ExecutorService CRAWLING_EXECUTORS = Executors.newFixedThreadPool( workerThreads + noOfOCRThreads );

    private static final Logger LOGGER = Logger.getLogger(CrawlAndIndex.class.getName());

    /*
     * For search mapping/metadata crawling
     */
    public boolean metaOnly = false;

    /*
     * To collect reindex data in case of index configuration changes
     */
    public static boolean collectModifiedIndexesData = false;
    
    public static final String ZUID = "ZUID";
    public static final String FAILED_TIME = "FAILED_TIME";
    public static final String ERROR_CODE = "ERROR_CODE";
    
    public static boolean isAllLogValuesNeeded = false;


    /**
     * Not supported by default; only the doc service implements it
     * @param   serviceName      Name of the service
     * @param   valueMap         Map containing the complete row that has changed.
     * @param   crawlStatus      crawl status
     * @throws UnsupportedOperationException when not overridden
     */
    @Override
    public void processAndCrawlData( String serviceName, HashMap valueMap, CrawlStatus crawlStatus )
                                                                                throws Exception
    {

        throw new UnsupportedOperationException( "Only supported for doc service " );
    }

    /**
     * Not supported by default
     * @param   serviceName      Name of the service
     * @param   valueMap         Map containing the complete row that has changed.
     * @return crawl status
     * @throws UnsupportedOperationException when not overridden
     */
    @Override
    public CrawlStatus processAndCrawlData( String serviceName, HashMap valueMap, CrawlStatus crawlStatus, boolean isFileInvolvedService )
                                                                                throws Exception
    {

        throw new UnsupportedOperationException( "Not supported yet for service " + serviceName );
    }



    /**
     * Remove the specified list of change id's of the provided service from the change collector table
     * @param   serviceName
     * @param   processedChangeIdList     List of id's in the change collector table
     */
    @Override
    public void removeFromChangeCollector( String serviceName, ArrayList<Long> processedChangeIdList )
                                                                                throws Exception
    {
        throw new UnsupportedOperationException( "Not supported yet for service " + serviceName );
    }
  

    /**
     * Handle deletion of services identified by the passed in "CRITERIA" 
     * @param   serviceName     Name of the service   
     */
    public void handleDeleteChangeWithCriteria( String serviceName, String storeName, HashMap valueMap )
                                                                                throws Exception
    {
        throw new UnsupportedOperationException( "Not supported yet for service " + serviceName );
    }
  
    /**
     * Builds the query part of the searchagent URL from the key/value pairs that
     * IndexConfigManager picks for the document. Keys and values are appended as they are, and a
     * null value becomes the text "null" through string concatenation. Example: a map {DOC_ID=5,
     * OWNER=abc} gives "DOC_ID=5&OWNER=abc", or the reverse, because the order follows HashMap
     * iteration.
     */
    protected String getDocURLPart(String serviceName, String moduleId, HashMap valueMap, HashMap<String, String> fileFieldvsExtensionMap, JSONObject changeDataJson) throws Exception {
        HashMap map = IndexConfigManager.getDocDetailsToCrawl(serviceName, moduleId, valueMap,changeDataJson);
        String urlPart = "";
        Iterator iterator = map.keySet().iterator();
        boolean firstTime = true;
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = "" + map.get( key );
            // The flag keeps a leading '&' off the first pair; if the map is empty urlPart stays
            // "", and any later parameter then begins with '&'.
            if (firstTime) {
                urlPart = key + "=" + value;
                firstTime = false;
                continue;
            }
            urlPart = urlPart + "&" + key + "=" + value;
        }
        // Only the field names (the map keys) are sent, comma separated; the extensions are not
        // part of the URL. An empty map still appends "&FILES=" with nothing after it.
        if( fileFieldvsExtensionMap != null ){
            String modifiedFieldsListStr = getAsCSV(fileFieldvsExtensionMap );
            if( modifiedFieldsListStr != null ){
                urlPart = urlPart + "&FILES=" + modifiedFieldsListStr;
            }
        }
        // service_name is added only when all three per-service flags, read under
        // "<serviceName>-<key>", are true; each one defaults to false.
        boolean isNewChangeCollectorFormat = Boolean.parseBoolean(
                SearchGridUtil.getConfValue(serviceName + "-" + SearchGridConstants.isNewChangeCollectionFormat,
                        "false"));
        boolean isIncludeServiceNameInAgentParams = Boolean.parseBoolean(
                SearchGridUtil.getConfValue(serviceName + "-" + SearchGridConstants.includeServicNameInAgentParams,
                        "false"));
        boolean isIncludeServiceNameInContentCall = Boolean.parseBoolean(
                SearchGridUtil.getConfValue(serviceName + "-" + SearchGridConstants.includeServiceNameInContentCall,
                        "false"));
        if (isNewChangeCollectorFormat && isIncludeServiceNameInAgentParams && isIncludeServiceNameInContentCall) {
            urlPart = urlPart + "&service_name=" + serviceName;
        }
        return urlPart;
    }

    /**
     * Joins the keys with commas in HashMap iteration order. Example: {title=pdf, body=txt} gives
     * "title,body" or "body,title"; an empty map gives "".
     */
    private String getAsCSV(HashMap<String, String> fileFieldvsExtensionMap) {
        String fileFieldsURL = "";
        Iterator<String> iter = fileFieldvsExtensionMap.keySet().iterator();
        boolean isFirstFileField = true;
        while( iter.hasNext() )
        {
            if( isFirstFileField )
            {
                fileFieldsURL = iter.next();
                isFirstFileField = false;
                continue;
            }
            fileFieldsURL = fileFieldsURL + "," + iter.next();
        }
        return fileFieldsURL;
    }

    /**
     * Obtains the list of all changes of the given store in the change collector table for crawling
     *
     * @param    serviceName
     * @return   List of modified rows(rows)
     */
    @Override
    public ArrayList<HashMap> getSpecialChangesToCrawl(String serviceName, String storeName) throws Exception {
        // Unlike getChangeListToCrawl, this takes no service lock and records no index locks. It
        // limits the fetch to one store by a criteria on the store-name column.
        int rowsFetched = SearchGridUtil.getNumberOfRowsToFetchFromDB(serviceName);
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);

        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        SelectQueryImpl fetchRowsSelectQuery = getQuery(serviceName, rowsFetched);
        // setCriteria below replaces the age criteria that getQuery built, so rows of this store
        // are fetched whatever their CHANGE_TIME.
        Criteria criteria = new Criteria(new Column(SearchGridUtil.getChgCollTblName(serviceName), storeNameKey), storeName,
                0, false);
        // Ascending ID order puts the lowest IDs first, within the row limit set by getQuery.
        SortColumn sortColumn = new SortColumn(new Column(SearchGridUtil.getChgCollTblName(serviceName), "ID"), true);
        fetchRowsSelectQuery.setCriteria(criteria);
        fetchRowsSelectQuery.addSortColumn(sortColumn);
        ArrayList<HashMap> changeList = new ArrayList<HashMap>();
        DataObject dataObject = persistence.get(fetchRowsSelectQuery);
        // Returns null rather than an empty list when there is nothing to crawl, so callers have
        // to check for null.
        if (dataObject.isEmpty()) {
            return null;
        }
        // The store-name set that getChangeCollValues returns is dropped here, so no index lock is
        // written for this fetch.
        getChangeCollValues(changeList, dataObject, storeNameKey, serviceName);
        return changeList;
    }

    /**
     * Order of steps: take the service lock for (service, scope) with retries; collect the store
     * names to hold back (index-locked, offloaded, configured as overloaded, old-queue); add them
     * to the query; fetch up to rowsFetched rows, lowest ID first; write index locks for every
     * store name fetched; release the service lock. It returns null when the lock cannot be taken
     * or when no rows match.
     */
    @Override
    public ArrayList<HashMap> getChangeListToCrawl( String serviceName, String scopeName )
        throws Exception
    {
        long start = System.currentTimeMillis();

        LOGGER.log( Level.FINE, "in NEW getdocdetailstocrawl({0})", serviceName );

        int rowsFetched = SearchGridUtil.getNumberOfRowsToFetchFromDB( serviceName );

        DataObject dataObject = null;

        LOGGER.log( Level.FINEST, "in table locking loop for service : {0}   Thread name is {1}", new Object[] { serviceName, Thread.currentThread().getName() } );

        String storeNameKey = IndexConfigManager.getIndexHelperConfig( serviceName,
                                                                       SearchGridConstants.storeNameKey );
    
        SelectQueryImpl fetchRowsSelectQuery = getQuery( serviceName,
                                                         rowsFetched );
    
        boolean serviceLock = false;
        int counter = 0;

        // Retry arithmetic: counter is compared before it is incremented, so a retry limit N gives
        // N+2 lock attempts and N+1 sleeps. Example: with N = 3, attempts 1 to 4 fail and sleep,
        // and the fifth failure sees counter 4 > 3 and returns null.
        while( false == serviceLock )
        {
            serviceLock = ServiceLock.updateServiceLock(serviceName, "ServiceLockTable", "service_lock_table", scopeName);
            if( false == serviceLock )
            {
                if( counter++ > SearchGridConstants.serviceLockRetryCounter )
                {
                    LOGGER.log( Level.FINE, "Service lock not obtained for serviceName = {0} and scopeName = {1}", new Object[] {serviceName, scopeName} );
                    return null;
                }

                // The sleep, in milliseconds, is read from config on every retry and falls back to
                // the SearchGridConstants default.
                Thread.sleep( Integer.parseInt( SearchGridUtil.getConfValue( SearchGridUtil.serviceLockSleepTime,
                                                                             "" + SearchGridConstants.serviceLockSleepTime  ) ) );
            }
        }

        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        
        // Starts from the store names whose index lock is currently held. The returned collection
        // is changed with addAll below, so it has to be modifiable.
        Collection indexLockList = Lock.getLockList(getIndexLockTableName(serviceName), getIndexLockRedisTableName(serviceName));
        ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
        ArrayList oldQueueStoreNames = servicesQueueInfoBean.getOldQueueAccounts(serviceName, 1, scopeName);

        // Offloaded accounts are added only when the old-queue lookup found nothing; the argument
        // 1 is passed to both lookups as given.
        if (oldQueueStoreNames.isEmpty()){
            List<String> offloadedAccountList = OffloadAccountsInfo.getOverloadAccountList(1, serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.CRAWL_OFFLOAD_FOUND);
            indexLockList.addAll(offloadedAccountList);
        }
        String crawlOverloadStoreName = "crawl-overload-storename-list-for-" + serviceName;
        // Reads the comma-separated "crawl-overload-storename-list-for-<service>" key. The default
        // "" splits to [""], and the isEmpty check on the first element skips it. Example: "a,b"
        // adds a and b.
        String[] storeNameArr = SearchGridUtil.getConfValue(crawlOverloadStoreName, "").split(",");
        if (storeNameArr != null && !storeNameArr[0].isEmpty()) {
            Collections.addAll(indexLockList, storeNameArr);
        }
        indexLockList.addAll(oldQueueStoreNames);
        Criteria criteria = null;
        // When at least one name was collected, a criteria on the store-name column (comparator
        // code 9) over all the names is joined by AND with the age criteria from getQuery. If
        // getQuery gave null (age cutoff 0), the lock criteria is used alone.
        if (indexLockList.size() > 0) {
            criteria = fetchRowsSelectQuery.getCriteria();
            String[] indexLocks = (String[]) indexLockList.toArray(new String[indexLockList.size()]);
            Criteria lockCriteria = new Criteria(new Column(SearchGridUtil.getChgCollTblName(serviceName), storeNameKey), indexLocks, 9, false);
            if (criteria != null) {
                criteria = lockCriteria.and(criteria);
            } else {
                criteria = lockCriteria;
            }
        }
        if (criteria != null) {
            fetchRowsSelectQuery.setCriteria(criteria);
        }
        // Oldest changes first, assuming IDs increase as rows are added.
        SortColumn sortColumn = new SortColumn(new Column(SearchGridUtil.getChgCollTblName(serviceName),"ID"),true);
        fetchRowsSelectQuery.addSortColumn(sortColumn);
        ArrayList<HashMap> changeList = new ArrayList<HashMap>();
        // The try/finally makes sure the service lock is released after the fetch and the lock
        // insert, on the empty-result return as well as on exceptions.
        try {
            dataObject = persistence.get(fetchRowsSelectQuery);
            if(dataObject.isEmpty()){ return null; }

            // All store names of the batch are written as index locks before the service lock is
            // released, so the next caller to take the service lock can read them through
            // Lock.getLockList.
            HashSet allLocks = getChangeCollValues(changeList, dataObject, storeNameKey, serviceName);

            Lock.insertLock(getIndexLockTableName(serviceName), getIndexLockRedisTableName(serviceName), allLocks);
            
        }
        finally {
            ServiceLock.removeServiceLock( serviceName, "ServiceLockTable", "service_lock_table", scopeName);
        }
        
        // Timing is logged and reported only on the path that returns rows; both null returns skip
        // it.
        LOGGER.log( Level.FINE, "Time Taken for getdocdetailstocrawl({0})", (System.currentTimeMillis() - start) );
        DataCollectionUtil.miCrawlTableFetchQueryTime( serviceName, (System.currentTimeMillis() - start) );

        return changeList;
    }


    /**
     * Get the records of interest from the change collector table
     * Query must contain the conditions of interest
     * @param   serviceName
     * @return  select query object
     *
     */
    @Override
    public SelectQueryImpl getQuery(String serviceName, int rowsFetched)
            throws Exception {

        // Selects all columns of the service's change-collector table, limited by Range(1,
        // rowsFetched).
        int crawlChangesOlderThanTime = getCrawlChangesOlderThanTime(serviceName);
        String tableName = SearchGridUtil.getChgCollTblName(serviceName);
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
        selectQuery.addSelectColumn(new Column(tableName, "*"));
        selectQuery.setRange(new Range(1, rowsFetched));

        Criteria criteria = null;
        // With a cutoff of 0 there is no criteria, and every row is eligible whatever its age.
        // Otherwise a row qualifies if it is a delete-type change (DOCS_CHANGE_TYPE with value 9
        // for docs-change-object services, DELETED true for others) or if its CHANGE_TIME passes
        // the cutoff. Example: cutoff 60000 and now 1,000,000 give 940,000; a row changed at
        // 930,000 qualifies, and one changed at 950,000 qualifies only as a delete.
        if (crawlChangesOlderThanTime != 0) {
            if(SearchGridUtil.isDocsChangeObjectImplServices(serviceName)) {
                criteria = new Criteria(new Column(tableName, "DOCS_CHANGE_TYPE"), Integer.valueOf(9), 0, false);
            }else{
                criteria = new Criteria(new Column(tableName, "DELETED"), Boolean.TRUE, 0, false);
            }
            long currTime = System.currentTimeMillis();
            long processChgBeforeTime = currTime - crawlChangesOlderThanTime;
            //Criteria: change time at or before the cutoff time, or a delete change
            Criteria timecriteria = new Criteria(new Column(tableName,"CHANGE_TIME"),processChgBeforeTime, 7, false);
            criteria = timecriteria.or(criteria);
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }

    @Override
    public void handleFilesChange(String serviceName, String storeName, String moduleId, String documentId, HashMap valueMap, HashMap<String, String> fileFieldvsExtensionMap, HashMap<String, String> cachedFileFieldVsExtnMap, JSONObject changeDataJson, CrawlStatus crawlStatus) throws Exception {
        // Throws a plain Exception rather than UnsupportedOperationException, so a catch for the
        // latter does not catch it.
        throw new Exception("handle files changes implemented only for dfs impl services");
    }

    /**
     * getChangeCollValues calls this for every fetched row, so both change-list fetches depend on
     * a subclass overriding it.
     */
    protected HashMap getValueMap(Row row) throws Exception {
        throw new UnsupportedOperationException("Unsupported operation for " + row.toString());
    }


    /**
     * Converts the change collector rows into value maps added to changeList
     * @return the store names of the fetched changes
     */
    private HashSet getChangeCollValues(ArrayList<HashMap>changeList, DataObject dataObject, String storeNameKey, String serviceName)
            throws DataAccessException,Exception
    {
        // Each row becomes a value map from getValueMap. The map must hold a non-null value under
        // storeNameKey, otherwise toString throws a NullPointerException and the whole batch
        // fails. The HashSet removes duplicates: 50 rows from 3 stores give 3 lock names.
        Iterator changeCollIter = dataObject.getRows( SearchGridUtil.getChgCollTblName(serviceName) );
        HashSet allLocks = new HashSet();
        while (changeCollIter.hasNext()) {
            Row changeCollRow = (Row) changeCollIter.next();
            HashMap valueMap = getValueMap(changeCollRow);
            allLocks.add( valueMap.get( storeNameKey ).toString() );
            changeList.add(valueMap);
        }
        return allLocks;
    }

    /*
     * Get the crawl changes older than time value
     * Reads "<serviceName>-crawlChangesOlderThanTime". If it is not configured (equal to the common check value),
     * reads the common "crawlChangesOlderThanTime" key, defaulting to 60000
     */
    protected int getCrawlChangesOlderThanTime( String serviceName )
    {
        // The per-service key defaults to the SearchGridConstants.commonCrawlTimeCheck sentinel. A
        // missing key, or one set to exactly that sentinel, falls back to the common key, whose
        // default of 60000 is used as milliseconds by getQuery.
        String key = serviceName + "-" + SearchGridUtil.crawlChangesOlderThanTime;
        int crawlChangesOlderThanTime = Integer.parseInt( SearchGridUtil.getConfValue( key, "" + SearchGridConstants.commonCrawlTimeCheck ) );

        if( crawlChangesOlderThanTime == SearchGridConstants.commonCrawlTimeCheck )
        {
            crawlChangesOlderThanTime = Integer.parseInt( SearchGridUtil.getConfValue( SearchGridUtil.crawlChangesOlderThanTime, "60000" ) );
        }

        return crawlChangesOlderThanTime;
    }



    /**
     * Deletes the change-collector rows that match the ID criteria built from the given id.
     */
    protected void removeFromChangeCollTable(long id, String serviceName) throws Exception {
        LOGGER.log( Level.FINER, "removing from change collector table" );

        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");

        String changeCollectorTable = SearchGridUtil.getChgCollTblName(serviceName);
        Criteria criteriaChangeColl = new Criteria(new Column( changeCollectorTable , "ID" ), id ,0);

        persistence.delete( criteriaChangeColl );
    }

    @Override
    public void addIndexOperations( String queueInfo, CrawlStatus crawlStatus )
    throws Exception
    {
        // Throws a plain Exception, like handleFilesChange, not UnsupportedOperationException.
        throw new Exception( "addIndexOperations not implemented for old services" );
    }


    /**
     * Obtains the content of a file as stream from this service's
     * servlet through http
     *
     * @param   service         Service name
     * @param   docId           Document id for which content has to be obtained
     * @return                  Object holding the stream with the document content and the error status
     * @throws Exception        Thrown in case of any exceptions
     */
    protected ContentObject getContent(String service, String storeName, String docId, String moduleId,
                                       HashMap valueMap, String urlPart, JSONObject changeDataJson) throws Exception {
        // Calls <alternate service URL>/searchagent?<urlPart>&iscsignature=<signature> with GET.
        // Outcomes: 200 gives the open stream with error false, and the caller owns and must close
        // it; NOT_TOP_VERSION gives null with error false; any other code, or a connection that is
        // not HTTP, gives null with error true. Every exception is wrapped in GetContentException
        // with code 145.
        long start = System.currentTimeMillis();

        String serviceURL = "";

        String loggerURL = "";
        try {

            serviceURL = SearchGridUtil.getAlternateServiceURL(service, storeName);
            // loggerURL is taken before the signature is appended, so the logged URL carries the
            // parameters but not the signature.
            loggerURL = urlPart;

            urlPart = urlPart + "&iscsignature=" + SecurityUtil.sign();

            loggerURL = serviceURL + "/searchagent?" + loggerURL;
            serviceURL = serviceURL + "/searchagent?" + urlPart;

            LOGGER.log(Level.FINER, " service agent url called is {0}", loggerURL);

            URL url = new URL(serviceURL);
            URLConnection connection = url.openConnection();
            HttpURLConnection httpConnection = null;

            if (connection instanceof HttpURLConnection) {
                httpConnection = (HttpURLConnection) connection;
            } else {
                return new ContentObject(null, true);
            }

            // Connect timeout defaults to 15000 ms and read timeout to 5000 ms. With
            // HttpURLConnection the read timeout also applies to each read the caller makes later
            // on the returned stream.
            int connTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesConnTimeOut, "15000"));
            int readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesDocReadTimeOut, "5000"));
            String callbackHeader = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.customHeadersInCallback);

            httpConnection.setConnectTimeout(connTimeOut);
            httpConnection.setReadTimeout(readTimeOut);
            // The header is sent only when the service names one and the global flag is on; its
            // value is the store name.
            if (callbackHeader != null && Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.includeCustomHeadersInCallback, "false"))) {
                httpConnection.setRequestProperty(callbackHeader, storeName);
            }
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            int responseCode = httpConnection.getResponseCode();
            LOGGER.log(Level.FINER, "Response code obtained for fetching the document is  {0}", responseCode);


            // On 200 the connection is neither disconnected nor closed here; the stream stays open
            // for the caller.
            if (responseCode == 200) {
                InputStream inputStream = httpConnection.getInputStream();
                return new ContentObject(inputStream, false);
            } else if (responseCode == NOT_TOP_VERSION) {
                LOGGER.log(Level.FINER, "The document requested is not the top version. So it will not be indexed {0}", loggerURL);
                return new ContentObject(null, false);
            } else {
                // The error body is read line by line and joined without line breaks, only for the
                // log. Closing the readers in the inner finally also closes errorStream. A read
                // failure becomes a GetContentException, which the outer catch wraps once more.
                InputStream errorStream = null;
                InputStreamReader inReader = null;
                BufferedReader buffReader = null;

                try {
                    errorStream = httpConnection.getErrorStream();
                    if (errorStream != null) {
                        inReader = new InputStreamReader(errorStream);
                        buffReader = new BufferedReader(inReader);

                        String errorStr = "";
                        String contents = null;
                        while ((contents = buffReader.readLine()) != null) {
                            errorStr = errorStr + contents;
                        }
                        LOGGER.log(Level.SEVERE, "Error occured while getting the document:  Response code is {0} url is {1}\nError is {2}", new Object[]{responseCode, loggerURL, errorStr});
                    } else {
                        LOGGER.log(Level.SEVERE, "Error occured while getting the document:  Response code is {0} url is {1}", new Object[]{responseCode, loggerURL});
                    }
                } catch (Exception ex) {
                    throw new GetContentException(145, service, storeName, docId, "Exception while getcontent", ex);
                } finally {
                    if (buffReader != null) {
                        buffReader.close();
                    }
                    if (inReader != null) {
                        inReader.close();
                    }
                }
                return new ContentObject(null, true);
            }
        }catch (Exception ex) {
            throw new GetContentException( 145, service, storeName, docId, "Exception while getcontent",  ex );
        }finally {
            // Runs on every path, exceptions included, so the timing statistics count failed calls
            // too.
            long getContentTime = ( System.currentTimeMillis() - start );
            DataCollectionUtil.miGetContentCountAndAvg(service, getContentTime);
            LOGGER.log(Level.FINE, " In CrawlAndIndex, timetaken for getcontent for serviceName = {0} , serviceURL = {1} is {2} ms", new Object[]{service, loggerURL, getContentTime});
        }

    }

    /**
     * Closes the stream only when ZFS mode is on for the service and does nothing otherwise. A
     * close failure is logged, not thrown.
     */
    protected void closeInputStream( String serviceName, InputStream inputStream )
    throws Exception
    {
        if( true == SearchGridUtil.isZFSModeEnabled( serviceName ) )
        {
            try
            {
                LOGGER.log(Level.FINEST, " closing stream . service name is {0} ", serviceName);
                inputStream.close();
            }
            catch( Exception e )
            {
                LOGGER.log( Level.WARNING, "error while closing stream ", e );
            }
        }
    }


    /**
     * Same as the full overload, with an empty file-field map.
     */
    protected void saveContentToFile(HashMap valueMap, InputStream inputStream, String loginname, String docId, String serviceName, ImageProcessingConfig imageProcessingConfig) throws Exception {

        saveContentToFile(valueMap, inputStream, loginname, docId, serviceName, new HashMap(), imageProcessingConfig);
    }



    /**
     * valueMap is modified to add DFSBlockid of the new DFS file after parsing is complete.
     * @param valueMap
     * @param inputStream
     * @param loginname
     * @param docId
     * @param serviceName
     * @throws java.lang.Exception
     */
    protected void saveContentToFile(HashMap valueMap, InputStream inputStream, String loginname, String docId, String serviceName, HashMap fileFieldvsExtensionMap, ImageProcessingConfig imageProcessingConfig) throws Exception {
        // Order of steps: find the previous block (old file object); reuse its block when the
        // subdirectories match; open the DFS write stream, wrapped in gzip framing and optional
        // encryption; parse on CRAWLING_EXECUTORS within the time limit; abandon the write on
        // failure, otherwise close it; record the new block id in the DB and in valueMap; delete
        // the old copy if the block changed. A parse failure or timeout is rethrown after the
        // write is abandoned.
        Exception parseException = null;
        OutputStream outStream = null;
        FSClient dfsClient = null;
        DataOutputStream dataOutputStream = null;
        FileObject oldFileObject = null;
        Boolean overWrite = true;
        long start = System.currentTimeMillis();

        long dbUpdateTime = -1;
        long parsingTime = -1;
        long streamCloseTime = -1;

        boolean isEarEnabled = SearchGridUtil.isEAREnabled(serviceName, loginname);

        // The name "search_<service>_<docId>", for example "search_mail_42", is rebuilt in
        // ParsingThread and in deleteDocFromDFS, so all three have to stay the same.
        String dfsFileName = "search_" + serviceName + "_" + docId;

        LOGGER.log( Level.FINER, "Saving file to disk.  docid = {0},    dfsFileName = {1} with OCR {2}", new Object[]{docId, dfsFileName, imageProcessingConfig} );

        String moduleId = getModuleId( serviceName, valueMap );

        FileObject newFileObject;

        try {
            // "" + valueMap.get gives "null" when CHANGE_TYPE is missing, so such a change takes
            // the else branch. For CHANGE_TYPE 1 or 12 only the DB is read, with no search of the
            // index.
            if ( "1".equals("" + valueMap.get( "CHANGE_TYPE" ))  || "12".equals("" + valueMap.get( "CHANGE_TYPE" )) ) {
                //Read DFSBlockId from the DFSBlockIDStore Table
                oldFileObject = DFSFileStoreUtil.getDFSBlockIdFromDB(getDFSBlockIDStoreTableName(), serviceName, loginname, docId);
            }else{
                //Read DFSBlockId from the DB, falling back to the index
                try {
                    // With isCacheInDB true, a block id found only in the index is written to the
                    // DB as a side effect. getDFSBlockId already catches its own exceptions.
                    oldFileObject = getDFSBlockId(serviceName, loginname, docId, true, moduleId);
                }catch (Exception e) {
                    LOGGER.log( Level.FINER, "Exception getting old Block Id : ", e );
                }
            }

            // These keys go into valueMap before parsing, and the same map is handed to the
            // parser.
            if (oldFileObject != null) {
                valueMap.put("DFS_BLOCK_ID_FOR_READ", oldFileObject.getDfsBlockId());
                valueMap.put("IS_ENCRYPTED", oldFileObject.isEncrypted());
            }
            
            LOGGER.log(Level.FINER, "DFS_MODE. Obtaining outStream from DFS");

            // For CHANGE_TYPE 1 or 12 the old object still decides block placement and the DB
            // update, but the parser gets null for reading the previous copy.
            FileObject oldBlockIdForRead = oldFileObject;

            if ( "1".equals("" + valueMap.get( "CHANGE_TYPE" ))  || "12".equals("" + valueMap.get( "CHANGE_TYPE" )) ) {
                oldBlockIdForRead = null;
            }

            String blockId = null;
            String subDirectory = SearchGridUtil.getSubDir(serviceName, valueMap);
            // The old block is reused only when both subdirectories are null or empty, or both are
            // non-empty and equal. Example: old "a" and new "a" reuse it; old "a" and new "b"
            // leave blockId null and keep "b", so the client picks the block; old null and new ""
            // reuse it and take the old null.
            if (oldFileObject != null) {
                boolean isSubDirectoryNullOREmpty = (DFSCachedFileStore.isNullOREmpty(oldFileObject.getSubDir())) && (DFSCachedFileStore.isNullOREmpty(subDirectory));
                boolean isSubDirectoryNotNullAndNonEmpty = (DFSCachedFileStore.isNotNullAndNonEmpty(oldFileObject.getSubDir())) && (DFSCachedFileStore.isNotNullAndNonEmpty(subDirectory));

                if (isSubDirectoryNullOREmpty || (isSubDirectoryNotNullAndNonEmpty && oldFileObject.getSubDir().equals(subDirectory))) {
                    subDirectory = oldFileObject.getSubDir();
                    blockId = oldFileObject.getDfsBlockId();
                }
            }

            String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName, subDirectory);

            // A null blockId leaves the choice of block to the client; the trailing (short) -1 is
            // passed as given.
            dfsClient =  ZSComponent.getFSClientForWrite( loginname, dfsDirectorySuffix, blockId, (short) -1 );

            boolean isParsedFileNewModel = ZSParserUtil.isParsedFileNewModel(loginname);

            // In the new model the DFS stream is wrapped in gzip framing set to
            // Deflater.NO_COMPRESSION through an instance initialiser: a gzip header and trailer
            // around content that is stored, not compressed. GZIPOutputStream writes its header as
            // soon as it is constructed.
            if (isParsedFileNewModel) {
                outStream = dfsClient.write( DFSUtil.getDFSClientWriteParmas( dfsFileName, overWrite, (short)3, false, true ) );

                outStream = new GZIPOutputStream( outStream ) {
                    {
                        this.def.setLevel( Deflater.NO_COMPRESSION );
                    }
                };
                dataOutputStream = new DataOutputStream( outStream );
            }
            else{
                dataOutputStream = new DataOutputStream( dfsClient.write( DFSUtil.getDFSClientWriteParmas( dfsFileName, overWrite, true, true ) ) );
            }
            // dataOutputStream is kept in its own variable so that size(), the bytes written
            // through it, can be reported at the end. With EAR the encrypting stream wraps it, so
            // size() counts the encrypted bytes.
            outStream = dataOutputStream;

            if (isEarEnabled) {
                outStream = SearchEARUtil.getEncryptedOutputStream(loginname, outStream);
            }

            boolean exceptionWhileParsingOrTimeOut = false;
            long start1 = System.currentTimeMillis();
            try {
                // Parse time limit, default 300000 ms (five minutes), counted from submission, so
                // time spent waiting for a pool thread counts against it.
                int allowedDocParsingTime = Integer.parseInt(SearchGridUtil.getConfValue("allowed-doc-parsing-time", "300000"));
                ParsingThread parsingThread = new ParsingThread(inputStream, outStream, valueMap, serviceName, fileFieldvsExtensionMap, oldBlockIdForRead, imageProcessingConfig);
                Future crawlingThread = null;
                try{
                    crawlingThread = CRAWLING_EXECUTORS.submit(parsingThread);
                    // A timeout ends this wait and cancels the parse task. The timeout exception is
                    // recorded as the parse failure, so the write is abandoned below.
                    crawlingThread.get(allowedDocParsingTime,TimeUnit.MILLISECONDS);
                }catch(TimeoutException e){
                    // cancel(true) interrupts the pool thread; the parser stops only if it reacts
                    // to the interrupt. The timeout becomes the parse exception, which leads to
                    // the throw and the abandon below.
                    crawlingThread.cancel(true);
                    parsingThread.parseException = e;
                    LOGGER.log(Level.SEVERE,"Thread crossed the allowed time for processing",e);
                }catch(ExecutionException ie) {
                    // run() already stores ordinary exceptions itself and rethrows only other
                    // Throwables, so this branch mostly wraps Errors. A cause that run() already
                    // recorded is kept.
                    if(parsingThread.parseException == null) {
                        parsingThread.parseException = new Exception(ie.getCause());
                    }
                    LOGGER.log(Level.SEVERE,"Exception while processing the file",ie.getCause());
                }
                // This is also set by the retry-limit skip in run(), a ParserException with code
                // 23, so a skipped file makes this method throw.
                parseException = parsingThread.getParseException();
                if(parseException != null) {
                    exceptionWhileParsingOrTimeOut = true;
                    throw parseException;
                }

                // With no parse exception but the completion flag unset, the method only logs,
                // unless "throw-exception-for-parsing-completion" is true (default false);
                // otherwise it goes on with whatever was written.
                if (!exceptionWhileParsingOrTimeOut && !parsingThread.getThreadCompletionStatus()) {  //Ensure that parsing completed and no issues found in the thread
                    LOGGER.log(Level.INFO, "Parsing thread not yet completed for {0} == service {1} == storename {2}", new Object[]{dfsFileName, serviceName, loginname});
                    String throwException = SearchGridUtil.getConfValue("throw-exception-for-parsing-completion", "false");
                    boolean throwExceptionBoolean = Boolean.parseBoolean(throwException);
                    if (throwExceptionBoolean) {
                        throw new Exception("Crawling thread running before parsing thread for service " + serviceName + " storename " + loginname + " filename " + dfsFileName);
                    }
                }
            } finally {
                // On failure the write is abandoned and the stream is not closed. On success
                // close() flushes the gzip trailer and any encryption. A failing close abandons
                // the write too and is rethrown.
                parsingTime = (System.currentTimeMillis() - start1);
                if(exceptionWhileParsingOrTimeOut){
                    abandonFileWrite(dfsFileName, dfsClient);
                }
                else if( outStream != null ) {
                    try {
                        long time = System.currentTimeMillis();
                        outStream.close();
                        streamCloseTime = System.currentTimeMillis() - time;
                        LOGGER.log(Level.FINE, "Time taken for closing the stream {0}", new Object[]{streamCloseTime});
                    } catch (Exception e) {
                        abandonFileWrite(dfsFileName, dfsClient);
                        LOGGER.log(Level.SEVERE, " exception in outStream.close() :", e);
                        throw e;
                    }
                }
                // The reported average runs from the start of the method, so it includes the block
                // lookup; the logged parsingTime covers only the parse.
                DataCollectionUtil.miParsingAvg(serviceName, (System.currentTimeMillis() - start), isEarEnabled);
                LOGGER.log(Level.FINE, " In CrawlAndIndex, timetaken for parsing for serviceName = {0} , storename = {1} , docId = {2} is {3} ms", new Object[]{serviceName, loginname, docId, parsingTime});
            }

            start1 = System.currentTimeMillis();

            // The block id is taken from the client after the stream was closed.
            newFileObject = new FileObject(dfsClient.getBlockId(), isEarEnabled);

            try {
                // No old record means insert; a FileObject that is not equal to the old one means
                // update, with the current subdirectory; an equal object needs no DB write. A DB
                // failure is rethrown after the file was already written.
                if (oldFileObject == null) {
                    LOGGER.log( Level.FINER, "oldBlockId == null for docId : {0} ", new Object[] { docId } );
                    DFSFileStoreUtil.addDFSBlockIdToDB(getDFSBlockIDStoreTableName(), serviceName, loginname, subDirectory, docId, newFileObject.getDfsBlockId(), newFileObject.isEncrypted());
                }else if(!newFileObject.equals(oldFileObject)){
                    LOGGER.log( Level.FINER, "New Block Id = {0}  Old Block Id = {1}, for docId {2}", new Object[] { newFileObject.getDfsBlockId(), oldFileObject.getDfsBlockId(), docId } );
                    DFSFileStoreUtil.updateDFSBlockIdToDB(getDFSBlockIDStoreTableName(), serviceName, loginname, docId, newFileObject.getDfsBlockId(), newFileObject.isEncrypted(), subDirectory);
                }else{
                    LOGGER.log( Level.FINER, "  new DFSBlockId is same as old DFSBlockID so nothing to do for docId : {0}", new Object[] { docId } );
                }
            } catch( Exception e ) {
                LOGGER.log( Level.WARNING, "DocId : {0} Exception in adding/updating DFSBlockId's to the DB : {1}", new Object[] { docId, e });
                throw e;
            }

            // Any non-null parse exception was thrown earlier, so these three keys are always set
            // when the method gets here.
            if (parseException == null) {
                valueMap.put("DFS_BLOCK_ID", newFileObject.getDfsBlockId());
                valueMap.put("IS_ENCRYPTED", newFileObject.isEncrypted());
                valueMap.put("DFS_SUB_DIR_PATH", subDirectory);
            }

            LOGGER.log(Level.FINE, "Written to   DFS path {0}{1}{2}{3}{4}.  DFSBlockId = {5}", new Object[] {loginname, File.separator, dfsDirectorySuffix, File.separator, dfsFileName, newFileObject.getDfsBlockId()});
            dbUpdateTime = (System.currentTimeMillis() - start1);

        }finally {
            // Close failures here are logged, not thrown, so they do not hide an exception already
            // on its way out. dataOutputStream may already have been closed through outStream.
            try {
                LOGGER.log(Level.FINEST, "Returning DFS client");
                if( dataOutputStream != null ) {
                    dataOutputStream.close();
                }
                if(dfsClient!=null){
                    dfsClient.close();
                }
            }catch( Exception ex ) {
                LOGGER.log(Level.WARNING, "Exception while returning dfs client ", ex);
            }
        }
        // Every path that left newFileObject unassigned has thrown before this point.
        LOGGER.log(Level.FINER, "New Block Id = {0}  Old Block Id = {1}", new Object[] {newFileObject, oldFileObject});

        long start1 = System.currentTimeMillis();
        // The old copy is deleted only when the block differs, ignoring encryption status. A
        // change of encryption alone rewrote the same name in the same block, because the write
        // overwrites. A failed delete is logged and the old copy stays.
        if (oldFileObject != null && newFileObject != null && !oldFileObject.equalsIgnoreEncryptionStatus(newFileObject)) {
            LOGGER.log(Level.FINER, "New Block Id = {0}  Old Block Id = {1} Need to delete old copy.", new Object[] {newFileObject.getDfsBlockId(), oldFileObject.getDfsBlockId()});

            FSClient dfsDeleteClient = null;
            try {
                //Delete the old copy now from the old DFS Block
                dfsDeleteClient = DFSUtil.getFSClient(loginname, serviceName, oldFileObject.getDfsBlockId(), oldFileObject.getSubDir());
                dfsDeleteClient.delete(dfsFileName, oldFileObject.getDfsBlockId(), true);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Error deleting old copy from old DFS Block", e);
            } finally {
                if (dfsDeleteClient != null)  dfsDeleteClient.close();
            }
        }
        LOGGER.log(Level.FINER, "CrawlAndIndex.saveContentToFile() ");

        long commonDFSDeleteTime = (System.currentTimeMillis() - start1);
        long overallTimeTaken = System.currentTimeMillis() - start;

        // Statistics failures are caught so they cannot fail a save that already succeeded; the 0
        // argument is passed as given.
        try {
            //TO collect file parsing data
            FileParsingDataCollectionUtil.collectCommonDFSWriteTime(serviceName, loginname, docId, overallTimeTaken, parsingTime, 0, streamCloseTime, dbUpdateTime, commonDFSDeleteTime, imageProcessingConfig, dataOutputStream.size());
        }catch( Exception e ) {
            LOGGER.log(Level.SEVERE, "Exception while sending data to logs for file parsing", e);
        }

    }

    /**
     * Calls abandon only when the client knows a block id. Every exception is logged and
     * swallowed, so this is safe to call from a finally block without hiding the original error.
     */
    private void abandonFileWrite( String dfsFileName, FSClient dfsClient ) {
        try {
            LOGGER.log( Level.WARNING, " abandon file wrie filename : {0} block id  : {1}", new Object[] { dfsFileName, dfsClient.getBlockId() } );
            if( dfsClient.getBlockId() != null ) {
                dfsClient.abandonFileWrite( dfsFileName, dfsClient.getBlockId() );
            }

        }catch ( Exception ex ) {
            LOGGER.log( Level.WARNING, " Exception while abandon file wrie filename : " + dfsFileName + " block id  : " + dfsClient.getBlockId(), ex );
        }

    }

    /**
     * Returns the DFSBlockid that contains the file.
     * First searches for the dfsBlockId from the DB. If the dfsBlockId does not exist there
     * then it is searched for by searching the Lucene index of the service DFS service.
     *
     * If the DFSBlockid is found by searching the Lucene index and isCacheInDB is set, the same will be stored in the DB.
     *
     * @param serviceName
     * @param storeName
     * @param docId
     * @return
     * @throws java.lang.Exception
     */
    protected FileObject getDFSBlockId(String serviceName, String storeName, String docId, boolean isCacheInDB, String moduleId ) throws Exception {
        // Looks in the DB first and falls back to searching the index. An id found only in the
        // index is stored in the DB when isCacheInDB is true. All exceptions are swallowed: the
        // result is null, or the object found in the index if only the DB insert failed.
        FileObject fileObject = null;
        try {
            //First try to get the dfsBlockId from the DB. 
            fileObject = DFSFileStoreUtil.getDFSBlockIdFromDB(getDFSBlockIDStoreTableName(), serviceName, storeName, docId);
            if (fileObject != null) {
                LOGGER.log( Level.FINER, "dfsBlockId obtained from DB = {0}, docId : {1}, service : {2}, storename : {3}", new Object[] { fileObject.getDfsBlockId(), docId, serviceName, storeName } );
                return fileObject;
            }
            LOGGER.log(Level.INFO, "block id not available in DB service name {0} doc id {1}", new Object[] {serviceName, docId});
            
            fileObject = getDFSBlockInfoFromIndex( serviceName, storeName, docId, moduleId );

            //If dfsBlockId obtained by searching the index, save in DB
            if( isCacheInDB && (fileObject != null) ){
                DFSFileStoreUtil.addDFSBlockIdToDB( getDFSBlockIDStoreTableName(), serviceName, storeName, fileObject.getSubDir(), docId, fileObject.getDfsBlockId(), fileObject.isEncrypted() );
            }
        }catch (Exception e) { //Do not throw any exception
            LOGGER.log(Level.SEVERE, "Exception while searching for DFS Block Id : ", e);
        }
        return fileObject;
    }

    /**
     * Runs a keyword search "<uniqueKeyInIndex>:<service>_<docId>" (for example "id:mail_42" for
     * key "id", service mail and doc 42) against the store's index for three fields. A missing or
     * "NA" block id gives null, and so does any exception, which is logged.
     */
    private FileObject getDFSBlockInfoFromIndex( String serviceName, String storeName, String docId, String moduleId) throws Exception{
        FileObject fileObject=null;
        try {
            String ld_id = serviceName+"_"+docId;
            String searchQuery = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex) + ":" + ld_id;
            LOGGER.log( Level.FINEST, "serviceName = {0}   storeName = {1}  docId = {2}" + "searchQuery = {3}", new Object[] { serviceName, storeName, docId, searchQuery } );

            // Only the first result is read below, whatever the range arguments allow.
            SearchQueryObject sqo = new SearchQueryObject( serviceName, searchQuery, 0, 1 );

            sqo.setKeywordSearch(true);
            boolean isNewFieldFlow = IndexConfigManager.isNewFieldModel( serviceName );
            String dfsBlockIdKey = LuceneIndexConstants.get( LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldFlow );
            String isEncryptedKey = LuceneIndexConstants.get( LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldFlow );
            ArrayList fieldToGetDFSBlockName = new ArrayList();
            fieldToGetDFSBlockName.add( dfsBlockIdKey );
            fieldToGetDFSBlockName.add( isEncryptedKey );
            fieldToGetDFSBlockName.add( "_zs_dfs_sub_dir" );

            sqo.setFieldsListForService(fieldToGetDFSBlockName) ;
            SearchResults searchResult = null;

            sqo.setStoreName(storeName);
            String chunkLogicalName = DFSPathUtil.getChunkLogicalName( storeName, serviceName, ZSSearchUtil.getClientType( storeName, serviceName ) );
            String methodName = "search";
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = String.class;

            // The method key identifies search(String) for SearchGridUtil.
            int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
            LOGGER.log( Level.FINEST, "chunkLogicalName = {0} searchQuery = {1}", new Object[] { chunkLogicalName, searchQuery } );

            SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
            ZSSearchUtil searchUtil = new ZSSearchUtil();
            searchResult = searchUtil.search(storeName, serviceName, moduleId, methodKey, 1, sqo, ZSSearchUtil.getClientType( storeName, serviceName), searchDataStatistics, false);

            LOGGER.log( Level.FINER, "Result = {0}", searchResult );
            List searchResultList = searchResult.getResults();
            if( ! searchResultList.isEmpty() ) {
                ResultObject resultObject = ( ResultObject ) searchResultList.get( 0 );
                String dfsBlockId = resultObject.getValue( dfsBlockIdKey );
                // "NA" is treated the same as a missing block id. The encryption flag parses to
                // false when it is absent.
                if( (dfsBlockId != null) && ( !dfsBlockId.equals("NA") ) ) {
                    String isEncrypted = resultObject.getValue( isEncryptedKey );
                    String subDir = resultObject.getValue("_zs_dfs_sub_dir");
                    fileObject = new FileObject( dfsBlockId, Boolean.parseBoolean(isEncrypted) );
                    fileObject.setSubDir(subDir);
                }
            }
            LOGGER.log( Level.FINER, "dfsBlockId obtained by searching the DFS index = {0}", fileObject );

        }catch( Exception e ) { //Do not throw any exception
            LOGGER.log( Level.SEVERE, "Exception while searching for DFS Block Id : ", e );

        }

        return fileObject;
    }

    /**
     * Used by saveContentToFile, deleteDocFromDFS and the OCR field check in ParsingThread.
     */
    public abstract String getModuleId( String serviceName, HashMap valueMap )
    throws Exception;

    /**
     * Task submitted to CRAWLING_EXECUTORS. It hands back its result only through parseException
     * and threadCompletionStatus, which saveContentToFile reads after Future.get. The fields are
     * not volatile; Future.get provides visibility when the task has finished. On timeout,
     * saveContentToFile writes parseException itself.
     */
    class ParsingThread extends Thread{

        InputStream inStream;
        OutputStream outStream;
        HashMap valueMap;
        Exception parseException;
        String serviceName;
        HashMap fileFieldvsExtensionMap;
        FileObject fileObject;
        boolean threadCompletionStatus;
        ImageProcessingConfig imageProcessingConfig;

        /**
         * The streams belong to saveContentToFile; the task writes to outStream but neither closes
         * nor abandons it.
         */
        ParsingThread( InputStream inStream, OutputStream outStream, HashMap valueMap, String serviceName, HashMap fileFieldvsExtensionMap, FileObject fileObject, ImageProcessingConfig imageProcessingConfig ){
            this.inStream = inStream;
            this.outStream = outStream;
            this.valueMap = valueMap;
            this.serviceName = serviceName;
            this.fileFieldvsExtensionMap = fileFieldvsExtensionMap;
            this.fileObject = fileObject;
            this.imageProcessingConfig = imageProcessingConfig;
        }

        @Override
        public void run(){
            long start = System.currentTimeMillis();

            String fileIdKeyForLock = null;
            List<ParsedMeta> parsedMetaList = null;
            String storeName = null;
            String documentId = null;
            try{
                // 1. Get the document id, store name and file name
                // 2. If Base64 Parser or zip parser, use Parser to parse and store the output
                // 3. If single file parser, use SingleFileParser
                // 4. If Default parser, use the service's configured parser class
                documentId = "" + valueMap.get( IndexConfigManager.getIndexHelperConfig( serviceName, SearchGridConstants.uniqueLuceneId ) );
                storeName = "" + valueMap.get( IndexConfigManager.getIndexHelperConfig( serviceName, SearchGridConstants.storeNameKey ) );
                String dfsFileName = "search_" + serviceName + "_" + documentId;


                // Per-file Redis counter under "<service>_<store>_<docId>", increased by 1 on each
                // attempt. Parsing goes ahead only when the returned value is below the retry
                // limit (default 2). The key is removed after a completed parse or on an
                // exception, but not on the skip path, so once the limit is reached later attempts
                // keep skipping.
                fileIdKeyForLock =  serviceName + "_" + storeName + "_" + documentId;
                long alreadyProcessedCount =  RedisLock.updateCounterValue("fileid_lock_table", fileIdKeyForLock, 1);
                LOGGER.log( Level.FINE, "Acquired service lock with fileId key {0}", fileIdKeyForLock );

                int noOfRetryForFile = Integer.parseInt(SearchGridUtil.getConfValue("no-of-retry-file-failure-count", "2"));

                if (alreadyProcessedCount < noOfRetryForFile) {

                    // imageProcessingConfig must not be null here; otherwise the
                    // NullPointerException becomes the parse exception and the counter key is
                    // removed.
                    LOGGER.log(Level.INFO, "going to parse file for service = {0}, storename = {1} and filename = {2} with OCR {3}", new Object[]{serviceName, storeName, dfsFileName,imageProcessingConfig.isDoOCR()});
                    // Zip and base64 types use Parser, the single-file type uses SingleFileParser
                    // with the configured extension, and the default type loads the configured
                    // class, which needs a no-argument constructor and must be a DocParser. Any
                    // other type runs no parser, writes nothing and ends as a success with
                    // parsedMetaList null.
                    String parserType = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.parserType);
                    if (SearchGridConstants.zipParser.equals(parserType) || SearchGridConstants.base64Parser.equals(parserType)) {
                        Parser parser = new Parser();
                        parsedMetaList = parser.parse(serviceName, storeName, dfsFileName, inStream, outStream, fileFieldvsExtensionMap, fileObject, imageProcessingConfig);
                    } else if (SearchGridConstants.singleFileParser.equals(parserType)) {
                        String fileExtension = IndexConfigManager.getFileExtension(serviceName, valueMap);
                        SingleFileParser singleFileParser = new SingleFileParser();
                        parsedMetaList = singleFileParser.parseFile(serviceName, storeName, dfsFileName, inStream, outStream, fileExtension, imageProcessingConfig);
                    } else if (SearchGridConstants.defaultParser.equals(parserType)) {
                        String stripperClass = SearchGridUtil.getParserClass(serviceName);
                        Class parser = Class.forName(stripperClass);
                        LOGGER.log(Level.FINER, "parser class obtained is {0}", stripperClass);

                        DocParser docParser = ((DocParser) parser.newInstance());

                        // Only ZFS mode passes the file-field map to the DocParser.
                        if (SearchGridUtil.isZFSModeEnabled(serviceName)) {
                            parsedMetaList = docParser.processAndSaveDoc(serviceName, storeName, dfsFileName, inStream, outStream, valueMap, fileFieldvsExtensionMap, imageProcessingConfig);
                        } else {
                            parsedMetaList = docParser.processAndSaveDoc(serviceName, storeName, dfsFileName, inStream, outStream, valueMap, imageProcessingConfig);
                        }
                    }

                    //Mark whether image is present and metadata in valueMap
                    if (parsedMetaList != null) {

                        for (ParsedMeta parsedMeta : parsedMetaList) {
                            if (parsedMeta != null) {
                                if (imageProcessingConfig.isDoDetectImages()) {
                                    boolean isContainsImage = parsedMeta.isContainsImage();
                                    if (isContainsImage) {
                                        LOGGER.log(Level.FINE, "document contains image docId {0} ", new Object[]{documentId});
                                        //inserting this into valueMap to update in the DB
                                        valueMap.put("CONTAINS_IMAGE", true);
                                    }
                                }

                                ImageTextDataHolder imageTextDataHolder = parsedMeta.getImageTextDataHolder();
                                if (imageTextDataHolder != null) {
                                    // getImageObjectDetectionData and its object set are assumed
                                    // non-null; a null would end the parse through the Exception
                                    // catch.
                                    ImageTextDataHolder.ObjectDetectionData imageObjectDetectionData = imageTextDataHolder.getImageObjectDetectionData();
                                    Set<String> objectsDetected = imageObjectDetectionData.getObjectsDetected();

                                    LOGGER.log(Level.FINE, "The objects found are {0} for fieldname {1}", new Object[]{objectsDetected.size(), parsedMeta.getFileName()});

                                    if (objectsDetected.size() > 0) {  //We have objects found
                                        //Check whether the fieldname is configured as a separate ocrfilefield.
                                        boolean isSeparateFileFieldNeeded = OCRUtil.isSeparateFileFieldConfigured(serviceName, storeName, getModuleId(serviceName, valueMap), parsedMeta.getFileName(), valueMap);

                                        if (isSeparateFileFieldNeeded) {
                                            //If yes, add the detected objects as a new field in the change data
                                            String changeDataStr = String.valueOf(valueMap.get("CHANGE_DATA"));

                                            JSONObject changeData = new JSONObject(changeDataStr);
                                            String objectFieldName = FieldUtil.getOCRObjectFieldName(parsedMeta.getFileName());
                                            changeData.put(objectFieldName, OCRUtil.convertToCommaSepStr(objectsDetected));
                                            valueMap.put("CHANGE_DATA", changeData.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Removed only after all metadata handling, so a failure during OCR handling
                    // goes through the catch, which also removes it.
                    RedisLock.removeLock( "fileid_lock_table", fileIdKeyForLock );
                    LOGGER.log( Level.FINE, "Removed service lock with fileId key {0}", fileIdKeyForLock );
                }else {
                    // The skip is recorded with the current time in the "file_skip_list" hash. The
                    // counter key is left in place, and the ParserException (code 23) makes
                    // saveContentToFile abandon the write and throw.
                    FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.FILE_PARSING,"file_skip_list",fileIdKeyForLock,String.valueOf(System.currentTimeMillis()));
                    LOGGER.log(Level.INFO, "Unable to acquire the lock for service {0} storename {1} documentID {2}", new Object[]{serviceName, storeName, documentId});
                    parseException = new ParserException("Lock not acquired for file processing serviceName "+ serviceName +" storename "+ storeName +" docId "+ documentId, 23);
                }

            }
            catch( Exception e ){
                // fileIdKeyForLock is still null if the failure came before the key was built;
                // removeLock is then called with null, and a failure there is only logged.
                try {
                    RedisLock.removeLock("fileid_lock_table", fileIdKeyForLock);
                    LOGGER.log(Level.FINE, "Removed service lock with fileId key {0} in exception catch block", fileIdKeyForLock);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while removing lock for file parsing", ex);
                }
                parseException = e;
            }catch( Throwable t ) {
                try {
                    RedisLock.removeLock("fileid_lock_table", fileIdKeyForLock);
                    LOGGER.log(Level.FINE, "Removed service lock with fileId key {0} in throwable catch block", fileIdKeyForLock);
                    LOGGER.log(Level.INFO, "Throwable caught :: Lock removed from FILEID_LOCK_TABLE");
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while removing lock for file parsing in throwable catch block", ex);
                }
                throw t;
            }

            long overallTimeTaken = System.currentTimeMillis() - start;

            LOGGER.log( Level.FINE, "Time taken for parsing & updating the file {0}", overallTimeTaken );

            // Set whenever run() ends without an escaping Throwable, including parse failures and
            // the retry-limit skip.
            threadCompletionStatus = true;

        }

        public Exception getParseException(){
            return parseException;
        }

        public boolean getThreadCompletionStatus(){
            return threadCompletionStatus;
        }
    }

    /**
     * Not supported by default
     * @param serviceName  name of the service
     * @param indexHelper contains methods on  how to call methods on different classes to extract data
     * @param storeName
     * @param documentId
     * @throws UnsupportedOperationException when not overridden
     */
    protected void indexFile( String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap hashMap, int requestType ) throws Exception {
        // Each index hook from here through indexTag throws by default; a subclass that sends a
        // change to one of them has to override it.
        throw new UnsupportedOperationException( "Unsupported operation for service " + serviceName );
    }

    protected void indexSharedFile( String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int requestType) throws Exception {
        throw new UnsupportedOperationException("Unsupported operation for service " + serviceName);
    }

    protected void indexPublicFile(String serviceName, IndexHelper indexHelper, String storeName, String docId, HashMap valueMap, int addType) throws Exception {
        throw new UnsupportedOperationException( "Unsupported operation for service " + serviceName );
    }

    protected void indexGroupFile(String serviceName, IndexHelper indexHelper, String storeName, String docId, HashMap valueMap, int addType) throws Exception {
        throw new UnsupportedOperationException( "Unsupported operation for service " + serviceName );
    }

    protected void indexOrgFile(String serviceName, IndexHelper indexHelper, String storeName, String docId, HashMap valueMap, int addType) throws Exception {
        throw new UnsupportedOperationException( "Unsupported operation for service " + serviceName );
    }

    protected void indexWorkSpaceFile(String serviceName, IndexHelper indexHelper, String storeName, String docId, HashMap valueMap, int addType) throws Exception {
        throw new UnsupportedOperationException("Unsupported operation for service " + serviceName);
    }

    protected void indexFolderSharedFile(String serviceName, IndexHelper indexHelper, String storeName, String docId, HashMap valueMap, int addType) throws Exception {
        throw new UnsupportedOperationException("Unsupported operation for service " + serviceName);
    }

    protected void indexTag( String serviceName, IndexHelper indexHelper, String storeName, String documentId, HashMap valueMap, int requestType) throws Exception{

        throw new UnsupportedOperationException( "Unsupported operation for service " + serviceName );
    }

    protected void deleteFromIndex(String serviceName, String storeName, HashMap valueMap, boolean isCommonIndex) throws Exception {
        throw new UnsupportedOperationException("Unsupported operation for service " + serviceName);
    }

    /**
     * Deletes the document's DFS file and its DB block-id row. The row is removed only when the
     * delete returns true; a false result is only logged. Exceptions are rethrown after the client
     * is closed.
     */
    protected void deleteDocFromDFS(String serviceName, String storeName, HashMap valueMap) throws Exception {

        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig( serviceName, SearchGridConstants.uniqueLuceneId );
        String docId = ""+valueMap.get( uniqueLuceneId );

        FSClient dfsClient = null;
        FSClient dfsClientForZFS = null;
        String dfsFileName = "search_" + serviceName + "_" + docId;

        String moduleId = getModuleId( serviceName, valueMap );


        // isCacheInDB is false because the block-id record is about to be removed.
        FileObject fileObject = getDFSBlockId( serviceName, storeName, docId, false, moduleId );

        if (fileObject != null) {
            try {
                dfsClient =  DFSUtil.getFSClient( storeName, serviceName, fileObject.getDfsBlockId(), fileObject.getSubDir() );
                boolean isDeleted = dfsClient.delete( dfsFileName, fileObject.getDfsBlockId(), true );
                if( isDeleted ) {
                    LOGGER.log( Level.FINER, "Deleted DFS file : /{0}/{1} in fileObject = {2}", new Object[] { storeName, dfsFileName, fileObject.getDfsBlockId() } );

                    DFSFileStoreUtil.deleteDFSBlockIdForPKIDFromDB( getDFSBlockIDStoreTableName(), serviceName, storeName, docId, null );
                }
                else {
                    LOGGER.log( Level.SEVERE, "ERROR deleting DFS file : /{0}/{1} in fileObject = {2}", new Object[] { storeName, dfsFileName, fileObject.getDfsBlockId() } );

                }

            }
            catch( Exception e ) {
                LOGGER.log( Level.WARNING, "Exception while dfsClient.delete(" + dfsFileName + ", " + fileObject + ") in deleteDocFromDFS(). ", e );
                throw e;
            }finally {
                if (dfsClient != null) {
                    try {
                        dfsClient.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Exception while returnDFSClient in deleteDocFromDFS()");
                    }
                }
            }

            //checking the same for the old 'DOCUMENT_ID' based migrated document Info.
            if (SearchGridUtil.isZFSModeEnabled(serviceName)) {
                String oldUniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.oldUniqueLuceneId);
                String oldDocId = "" + valueMap.get(oldUniqueLuceneId);

                if (!oldDocId.equals("-1") && !oldDocId.equals("null")) {

                    String oldDfsFileName = "search_" + serviceName + "_" + oldDocId;
                    FileObject zfsFileObject = getDFSBlockId(serviceName, storeName, oldDocId, false, moduleId);

                    if (zfsFileObject != null) {
                        try {
                            dfsClientForZFS = DFSUtil.getFSClient(storeName, serviceName, zfsFileObject.getDfsBlockId(), zfsFileObject.getSubDir());
                            boolean isoldDocDeleted = dfsClientForZFS.delete(oldDfsFileName, zfsFileObject.getDfsBlockId(), true);
                            if (isoldDocDeleted) {
                                LOGGER.log(Level.FINER, "Deleted Old Document model DFS file : /{0}/{1} in dfsBlockId = {2}", new Object[]{storeName, oldDfsFileName, zfsFileObject});

                                DFSFileStoreUtil.deleteDFSBlockIdForPKIDFromDB(getDFSBlockIDStoreTableName(), serviceName, storeName, docId, null);
                            } else {
                                LOGGER.log(Level.SEVERE, "ERROR deleting Old Document model DFS file : /{0}/{1} in dfsBlockId = {2}", new Object[]{storeName, oldDfsFileName, zfsFileObject});

                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING, "Exception while deleting dfs document with old 'DOCUMENT_ID', dfsClient.delete(" + oldDfsFileName + ", " + zfsFileObject + ") in deleteDocFromDFS(). ", e);
                            throw e;
                        } finally {
                            if (dfsClientForZFS != null) {
                                try {
                                    dfsClientForZFS.close();
                                } catch (Exception e) {
                                    LOGGER.log(Level.WARNING, "Exception while returnDFSClient for old 'DOCUMENT_ID' based document, in deleteDocFromDFS()");
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // A block id that cannot be found is only logged, and the old-document path is skipped
            // too.
            LOGGER.log( Level.WARNING, "Unable to obtain dfsBlockId. DFS file not deleted : /{0}/{1}", new Object[] { storeName, dfsFileName } );
        }
    }

    /**
     * Both handleVectorization variants and handlePostProcessing do nothing unless overridden.
     */
    @Override
    public void handleVectorization(String serviceName, HashMap valueMap, CrawlStatus crawlStatus) throws Exception {

    }

    /**
     @param serviceName: servicename of the operation
     @param valueMap: VECTOR change data to be vectorized
     @param crawlStatus: crawled status of vectorized file index
     @param vectorLogTypeObject;VectorLogTypeObject object for logging
     * */
    public void handleVectorization(String serviceName, HashMap valueMap, CrawlStatus crawlStatus,VectorLogTypeObject vectorLogTypeObject ) throws Exception {

    }

    @Override
    public void handlePostProcessing(String serviceName, String storeName, CrawlStatus crawlStatus) throws Exception {

    }

    /**
     * The lock table names are taken from these overridable methods, which getChangeListToCrawl
     * uses for reading and writing index locks.
     */
    @Override
    public String getIndexLockTableName(String serviceName) {
        return SearchGridUtil.getIndexLockTableName(serviceName);
    }

    @Override
    public String getIndexLockRedisTableName(String serviceName) {
        return SearchGridUtil.getIndexLockRedisTableName(serviceName);
    }
    
    protected void handleAddChangeForDFSIndex(String serviceName, String storeName , String documentId, JSONObject changeObject) throws Exception{
        throw new UnsupportedOperationException("Unsupported operation for service " + serviceName );
    }
    
    protected void handleDeleteChangeForDFSIndex(String serviceName, String storeName , String documentId, JSONObject changeObject) throws Exception{
        throw new UnsupportedOperationException("Unsupported operation for service " + serviceName );
    }

    protected void collectOperationsInDB(String serviceName, String storeName, String documentId, JSONObject indexObj, SearchDFSConstants.CHUNK_OP_TYPE chunkOpType) throws Exception{
        throw new UnsupportedOperationException("Unsupported operation for service " + serviceName );
    }
    
    /**
     * Result of getContent, in three states: a stream with no error (200), null with no error (not
     * the top version), and null with error. The holder of a non-null stream must close it.
     */
    public static class ContentObject {
        InputStream inStream = null;
        boolean error = false;
        public ContentObject( InputStream inStream, boolean error ) {
            this.inStream = inStream;
            this.error = error;
        }

        public InputStream getStream()
        {
            return inStream;
        }

        public boolean isError()
        {
            return error;
        }

    }

    /**
     * Table used for every block-id read, insert, update and delete in this class; a subclass can
     * override it to use another table.
     */
    public String getDFSBlockIDStoreTableName() {
        return "DFSBlockIDStore";
    }
    
}
