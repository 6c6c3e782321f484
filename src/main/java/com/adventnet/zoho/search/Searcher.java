/*
 * Runs one search over one or more index stores and turns the raw hits into a single page of
 * checked results. search resets paging on every store query and runs getSearchResult, on the
 * calling thread for one store or on the shared pool through MultipleStoreSearcherResCallable for
 * several. getResultSet then merges the hits by unique document id, optionally trims extra chunks
 * per parent document, and sorts with the configured comparators plus a tie-breaker. Unless
 * validation is off, validateResults sends the leading hits, grouped by service, to the owning
 * services over HTTP through getValidatedResultsFromService and getValidationHttpConn, and keeps
 * what they accept. Several steps throw MoreDuplicateResultsException,
 * MoreChunkDuplicateResultsException or MoreResultsNeededException so the caller can search again
 * with a wider window, using the retry counters it passes in. Validation failures are logged and
 * written to a database table.
 */
package com.adventnet.zoho.search;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.iam.IAMUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.category.CategoryClassProvider;
import com.adventnet.zoho.search.category.CategoryProcessorObject;
import com.adventnet.zoho.search.category.CategoryResultProcessor;
import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.old.category.OldCategory;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.results.SearchResObjMarshaller;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.results.TypeComparator;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResultObject;
import com.adventnet.zoho.search.thread.ZSCallable;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.FacetUtil;
import com.adventnet.zoho.search.util.HttpResponseHolder;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * This class fetches the results from the indexes and validates them with the services
 */
public class Searcher {

    /**
     * Shared pool subscribed under the name "Searcher"; it runs both the parallel per-store
     * searches and the parallel per-service validation calls.
     */
    private static ZSThreadPool threadExecutors = ExecutorsManager.subscribe("Searcher");
    private boolean readOnlyFileStore = false;
    public static boolean searchInSlave = true;
    
    public static int noOfExtraResToBeFetched = 10;
    
    public static int maxNoOfSearchResults=300;
    public static int maxValueForMonthCategory=11;
    /**
     * Global switch read by isValidationNeeded; setting it to false skips service validation for
     * requests that have not already disabled it themselves.
     */
    public static boolean validateResults = true;

    /**
    * Searches the given stores, merges their unique results and validates them with the services.
    */
    public SearchResults search(SearchQueryObject[] sqoArr, String userName, String zidStr, String apiKey, int orgNoOfResToFetch,
    		boolean validatesharedByUserDoc, boolean validateSharedToGroupDoc, HashMap oldCategoryFacetMap,
    			String categoryPathForOldCategory, CategoryProcessorObject categoryProcessorObject, SummaryConfig summaryConfig,
    			SearchDataStatistics searchDataStatistics, boolean returnOnlyCountIfMoreResults, int  noOfSearchRetries, 
				int retryCounter, ValidationObject validationObject) throws Exception
    {
            // Start of the timing that becomes the search-only figure in searchDataStatistics.
            long time = System.currentTimeMillis();
            // The page the user asked for is captured before the loop below overwrites it on every
            // query object.
            int start =sqoArr[0].getStartVal();
            int noOfResults = sqoArr[0].getNoOfResults();
            // Paging can only be applied after merging and deduplicating across stores, so each
            // store is asked from 0 for the whole prefix up to the page end. Example: start 20 and
            // 10 results make every store return its top 30 (more when chunking over-fetch
            // applies).
            for(int i=0;i<sqoArr.length;i++){
                sqoArr[i].setStartVal(0);
            	setResultsCountToAvoidChunkDuplicates(sqoArr[i],start,noOfResults);
            }           
            // Chunk settings come from the first query only and are passed on to getResultSet.
            int chunkReturnType = sqoArr[0].getChunkReturnType();
			int numOfChunksToReturn = sqoArr[0].getNumOfChunksToReturn();
            List completeResultList = new ArrayList(sqoArr.length);
            // A single store is searched on the calling thread; a failure is logged rather than
            // thrown, leaving the list empty so an empty result set is built.
            if(sqoArr.length ==1){
                try
                {
                    ResultHolder resHolder = getSearchResult(sqoArr[0],searchDataStatistics);
                    completeResultList.add(resHolder);
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE,"Exception while searching",e);
                }
            }else{   
                // One callable per store, so stores are searched concurrently on the shared pool.
                List callableList = new ArrayList(sqoArr.length);
                for(int i=0;i<sqoArr.length;i++){
                    callableList.add(new MultipleStoreSearcherResCallable(sqoArr[i],searchDataStatistics));
                }
                // invokeAll waits up to the overall timeout in milliseconds and cancels unfinished
                // tasks. Their get then throws CancellationException, and that store is skipped
                // while the others' results are kept.
                List resultsList = threadExecutors.invokeAll(callableList,SearchGridConstants.overallSearchTimeOutValue,TimeUnit.MILLISECONDS);
                for(int j=0;j<resultsList.size();j++){
                    Future future = (Future)resultsList.get(j);
                    try{
                        ResultHolder resHolder = (ResultHolder)future.get();
                        completeResultList.add(resHolder);
                    }catch(CancellationException ce){
                        LOGGER.log(Level.SEVERE,"Exception occured when getting search result for multiple filestores due to a timeout from one of the filestores. All other results are returned");
                        // Cancelling an already completed or cancelled future has no further
                        // effect; the call only matters for a task still running.
                        future.cancel(true);
                    }catch(Exception e){
                        LOGGER.log(Level.SEVERE,"Exception while searching",e);
                        future.cancel(true);
                    }
                }
            }
            // Covers store searching only; merging, sorting and validation are timed separately.
            long timeTakenForSearchAlone = System.currentTimeMillis()-time;
            searchDataStatistics.setTimeTakenForSearchAlone(timeTakenForSearchAlone);
            LOGGER.log(Level.FINER,"Time taken for search alone  : {0}",timeTakenForSearchAlone);
            
            boolean fetchCategories = sqoArr[0].getFetchCategories();
            
            // The original start and count go along with the merged holders, because the query
            // objects now hold the widened fetch window.
            SearchResults searchResults = getResultSet(completeResultList,start,noOfResults,fetchCategories,userName, zidStr, apiKey, orgNoOfResToFetch, 
            		validatesharedByUserDoc, validateSharedToGroupDoc, oldCategoryFacetMap, categoryPathForOldCategory, categoryProcessorObject, summaryConfig,
					searchDataStatistics, returnOnlyCountIfMoreResults, noOfSearchRetries, retryCounter, validationObject,chunkReturnType,numOfChunksToReturn);
 
            return searchResults;
    }
    
    /**
     * Sets how many hits each store query must return. When chunking is on for the service and
     * store and the chunk return type is neither NONE nor ALL, several chunks of one document can
     * fill the top hits, so it over-fetches by a configured multiplier (default 4) capped by a
     * configured maximum (default 5000). It also records the original paging and the DFS-level
     * chunk retry settings, then returns early. Example: start 10, count 10 gives min(20*4, 5000)
     * = 80. In every other case the store fetches start+count.
     */
    private void setResultsCountToAvoidChunkDuplicates(SearchQueryObject sqo, int start, int noOfResults){
    	// Configuration values are parsed on each call; a non-numeric value makes Integer.parseInt
    	// throw NumberFormatException.
    	int chunksFetchResultCount = Integer.parseInt(SearchGridUtil.getConfValue("vector-chunks-fetch-result-count","4"));
    	if (VectorizerUtil.isChunkingEnabled(sqo.getServiceName(), sqo.getStoreName())) {
    	if(sqo.getChunkReturnType()!=SearchDFSConstants.CHUNK_RETURN_TYPE.NONE.ordinal()&& sqo.getChunkReturnType()!=SearchDFSConstants.CHUNK_RETURN_TYPE.ALL.ordinal()){
    	    int maxNoOfResultsToFetchFromDFS = Integer.parseInt(SearchGridUtil.getConfValue("vector-max-num-of-chunk-results-to-fetch-from-dfs","5000"));
    	    sqo.setOriginalStart(start);
    	    sqo.setOriginalNumOfResultsToFetch(noOfResults);
            sqo.setNoOfResults(Math.min((start + noOfResults)*chunksFetchResultCount,maxNoOfResultsToFetchFromDFS));
            sqo.setChunkSearchRetryInDfs(Boolean.parseBoolean(SearchGridUtil.getConfValue("vector-chunk-search-retry-in-dfs-level","true")));
            sqo.setMaxNumOfChunkResultsToFetchFromDFS(maxNoOfResultsToFetchFromDFS);
            sqo.setNumOfChunkSearchRetriesInDFS(Integer.parseInt(SearchGridUtil.getConfValue("vector-num-of-chunk-search-retries-in-dfs","10")));
    	    return;
    	}
          }
        // Plain case: fetch the whole prefix up to the end of the requested page, e.g. start 20
        // and 10 results give 30.
        sqo.setNoOfResults(start + noOfResults);
    }

    /**
     * Merges the results of all stores, removes the duplicates, sorts and validates them
     * and builds the final result set.
     */
    private SearchResults getResultSet(List documentList,int start, int noOfResultsToFetch, boolean fetchCategories,String userName, String zidStr,
            String apiKey, int orgNoOfResToFetch, boolean validatesharedByUserDoc, boolean validateSharedToGroupDoc,HashMap oldCategoryFacetMap, String categoryPathForOldCategory,
            			CategoryProcessorObject categoryProcessorObject, SummaryConfig summaryConfig, SearchDataStatistics searchDataStatistics,
                                             boolean returnOnlyCountIfMoreResults, int noOfSearchRetries, int retryCounter, ValidationObject validationObject,int chunkReturnType,int numOfChunksToReturn) throws Exception
    {
        int totalResults = 0;
        int totalDupCount = 0;
        String errorResponse = null;
        // Insertion-ordered map from unique document id to hit; the first store to report an id
        // keeps its copy, and the order of first appearance feeds the tie-breaker.
        LinkedHashMap allResultMap = new LinkedHashMap();
        CategoryResultObject finalCategoryResultObj = null;
        AnalyticsResultObject finalAnalyticsResultObject = null;
        // These values are overwritten on every holder in the loop, so after it they describe the
        // last store processed.
        int categoryCount = -1;
        int modifiedNoOfResults = -1;
        String searchQuery = null;
        SortConfig sortConfig = null;
        String storeName = null;
        boolean fetchSummaryFromFile = summaryConfig != null && summaryConfig.isFetchSummaryFromFile();
        boolean isNewFieldModel = false;
        boolean isChunkRetryInAppServer = false;
        for(int i=0;i<documentList.size();i++)
        {
            ResultHolder resHolder = (ResultHolder)documentList.get(i);
            SearchQueryObject sqo =resHolder.getSearchQueryObject();

            int indexType = sqo.getIndexType();
            searchQuery = sqo.getSearchQuery();
			sortConfig = sqo.getSortConfig();
			modifiedNoOfResults = sqo.getNoOfResults();
			isNewFieldModel = sqo.isNewFieldModel();
			// Chunk trimming happens here in the application server only when the store-level
			// retry was switched off.
			isChunkRetryInAppServer = !sqo.getChunkSearchRetryInDfs();

            SearchResults searchResults = null;
            String jsonResultStr = null;
            String orgServiceName = SearchGridUtil.getNameForKey(apiKey);
            storeName = sqo.getStoreName();
            LOGGER.log(Level.FINEST,"json string obtained for indextype "+indexType+" store name  "+sqo.getStoreName()+"start is "+sqo.getStartVal()+"no of results is "+sqo.getNoOfResults()+"sort config is"+ sortConfig);
            // A holder may carry a raw JSON string, which is parsed here, or a ready SearchResults
            // object, which getSearchResult produces.
            if(resHolder.getResult() instanceof String){
                jsonResultStr = (String)resHolder.getResult() ;
                long startXML = System.currentTimeMillis();
                LOGGER.log(Level.FINEST,"json result string is{0}",resHolder.getResult());
                searchResults = new SearchResultProcessor().toObject(jsonResultStr, indexType, false, orgServiceName);  //No I18N
                LOGGER.log(Level.FINER,"time taken for converting xml to object {0}",(System.currentTimeMillis()-startXML));
            }else if(resHolder.getResult() instanceof SearchResults){
                searchResults = (SearchResults)resHolder.getResult();
            }
            // Only the last error response seen among the stores survives into the final result.
            if(searchResults!=null && searchResults.hasErrorResponse()){
                errorResponse = searchResults.getErrorResponse();
            }
            // Store name and split flag are stamped on each hit before deduplication, so the copy
            // that survives carries the store it came from.
            if(fetchSummaryFromFile){
            	addFieldsForResultObject(sqo.getStoreName(),sqo.isSplitDirectory(),searchResults.getResults());
            }
            long uniqTime = System.currentTimeMillis();
            // dupCount counts hits from this store whose id was already in the map; they are not
            // added again.
            int dupCount = addUniqueResults(isNewFieldModel, allResultMap,searchResults.getResults());
            LOGGER.log(Level.FINER," time taken for finding unique "+ (System.currentTimeMillis()-uniqTime));

            // The store's reported total is reduced by the duplicates it returned. Example: a
            // store reports 50 hits and 5 of its returned hits were already seen, adding 45 to the
            // total.
            int noOfResults = searchResults.getNoOfResults()-dupCount;
            totalResults = totalResults+noOfResults;
            totalDupCount = totalDupCount+dupCount;//Adding the no of result duplicates for each chunk
            LOGGER.log(Level.FINER,"sortConfig is  {0}",sortConfig);
            // Categories are computed per store, but finalCategoryResultObj is replaced each time,
            // so the last store's categories are used.
            if(fetchCategories)
            {
            	long st = System.currentTimeMillis();
            	categoryCount = sqo.getCategCountToFetch();
                CategoryResultProcessor resultProcessor = CategoryClassProvider.getInstance().getResultProcessor(orgServiceName);
                finalCategoryResultObj = resultProcessor.getCategoryResult(indexType, noOfResults, oldCategoryFacetMap, sqo, searchResults);
                LOGGER.log(Level.FINE,"fetchCategories time is {0} ms.",System.currentTimeMillis()-st);
            }
            // Analytics are taken when aggregators or statistics were requested; as with
            // categories, the last store's object wins.
            if((sqo.getAggregatorList()!=null && !sqo.getAggregatorList().isEmpty()) || (sqo.getStatisticsList()!=null && !sqo.getStatisticsList().isEmpty())){
            	finalAnalyticsResultObject =searchResults.getAnalyticsResultObject();
            }
        }        
        //If return only count option is enabled and we have more results than whatever we need for the user then we return an empty result set with the count.
        if(returnOnlyCountIfMoreResults && (totalResults+totalDupCount) > ( start + orgNoOfResToFetch)) {
        	allResultMap = new LinkedHashMap(); 
        }
        
        else if(retryCounter == noOfSearchRetries && allResultMap.size() < (start + orgNoOfResToFetch) && totalResults > (start + orgNoOfResToFetch)) {
        	LOGGER.log(Level.INFO,"In last retry also having more duplicate results. Providing the collected results for validation. retry count {0}, collected results count {1}, total results needed {2}",new Object[]{retryCounter,allResultMap.size(),(start + orgNoOfResToFetch)});
        }
        
        else if(noOfSearchRetries!=1 && allResultMap.size() < (start + orgNoOfResToFetch) && totalResults > (start + orgNoOfResToFetch))
        	throw new MoreDuplicateResultsException("more results needs to be fetched 3(due to more duplicate count)",allResultMap.size());
        
		// ALL keeps every chunk; the other non-NONE types keep a limited number of chunks per
		// parent document.
		if(chunkReturnType!=SearchDFSConstants.CHUNK_RETURN_TYPE.NONE.ordinal() && isChunkRetryInAppServer){
			if(chunkReturnType==SearchDFSConstants.CHUNK_RETURN_TYPE.ALL.ordinal()){
			}
			else{
				// Removes chunks beyond numOfChunksToReturn per parent from the map and returns
				// how many were removed.
				int chunkDupCount = addUniqueChunkResults(allResultMap, numOfChunksToReturn);
				// Asks for a retry only when chunks were dropped, the page is still short, and the
				// stores filled the fetch window (totalResults >= modifiedNoOfResults), which
				// suggests more hits exist beyond it.
				if(chunkDupCount > 0 && noOfSearchRetries!=1 && allResultMap.size() < (start + orgNoOfResToFetch) && totalResults >= modifiedNoOfResults)
					throw new MoreChunkDuplicateResultsException("more results needs to be fetched 3(due to more chunk duplicate count)",allResultMap.size());
                LOGGER.log(Level.INFO,"OrgNoOfRes : {0} and start : {1} and modifiedNoOfResults : {2} and totalResults {3} and chunkDupCount {4} and storeName : {5}",new Object[]{orgNoOfResToFetch,start,modifiedNoOfResults,totalResults,chunkDupCount,storeName});
				// Removed chunks no longer count toward the reported total.
				totalResults = totalResults - chunkDupCount;
			}
		}
        int noOfResults = allResultMap.size();
        ArrayList resList = new ArrayList();
        // The service category reported in the result is derived from the first service mapped to
        // the API key.
        List serviceNames = SearchGridUtil.getServicesForKey(apiKey, null);
        String orgServiceName = SearchGridUtil.getServiceCategoryName((String)serviceNames.get(0));
        // Sorting and paging happen only when there are hits and the page does not start beyond
        // them; start equal to the hit count passes but yields an empty page.
        if(start <=noOfResults && noOfResults!=0){
            ResultObject[] resObjArr = (ResultObject[])allResultMap.values().toArray(new ResultObject[0]);
			// Each hit gets its merge position as a "tieBreaker" field, and the comparator uses it
			// last, so hits with equal sort keys keep their merge order. It is removed only after
			// the second sort below, which needs it too.
			addTieBreakEntriesInResObj(resObjArr);
			// The comparator is built from the last processed query's SortConfig.
			Comparator comparator = setSortFieldAndGetComparator(isNewFieldModel, sortConfig);
			sortResults(resObjArr, comparator); 
			if(isValidationNeeded(resObjArr,validationObject)){
				long startTime = System.currentTimeMillis();
				try { 
					if(resObjArr.length != 0){
						// Collects the accepted hits and the total count reduced by rejected hits.
						ValidationContext valObject = new ValidationContext();
						valObject.setTotalResults(totalResults);
						// May throw MoreResultsNeededException, which escapes this method so the
						// caller can search again with a bigger window.
						validateResults(totalResults, start, noOfResultsToFetch, resObjArr, documentList, zidStr, apiKey, valObject, orgNoOfResToFetch, validatesharedByUserDoc, validateSharedToGroupDoc, noOfSearchRetries, retryCounter, validationObject, isNewFieldModel,0);     
						totalResults = valObject.getTotalResults();
						ResultObject[] validatedResArr =(ResultObject[])valObject.getValidatedResults().toArray(new ResultObject[0]);
						// Accepted hits arrive grouped by service, so they are sorted again into
						// the user's order.
						sortResults(validatedResArr, comparator);
						removeTieBreakEntriesInResObj(validatedResArr);
						// Page end, clipped to what survived validation. Example: 15 accepted,
						// start 10, 10 wanted gives items 10 to 14.
						int resLength = orgNoOfResToFetch + start;
						if(validatedResArr.length < resLength)
							resLength = validatedResArr.length;
							
						for(int i=start;i<resLength;i++)
						{
							ResultObject resultObject = validatedResArr[i];
							SummaryUtil.encodeLuceneSummary(resultObject, summaryConfig);
							resList.add(resultObject);
						}
					}
				}catch(Exception e){
					// Rethrown unchanged; the finally block still records validation time when
					// validation fails.
					throw e;
				}
				finally{
					long validateResultsTime = System.currentTimeMillis() - startTime;
					LOGGER.log(Level.FINER,"Time taken for validating results   {0}",validateResultsTime);  
					searchDataStatistics.setValidateResultsTime(validateResultsTime);
				}
			}else{
				// Without validation the tie-breaker is dropped at once and the page is cut
				// straight from the sorted hits.
				removeTieBreakEntriesInResObj(resObjArr);
				int length = 0;
				// Example: 25 hits, start 20, 10 wanted gives length 5, items 20 to 24; with 50
				// hits the length stays 10.
				if(noOfResults <= (start + orgNoOfResToFetch))
					length = noOfResults - start;
				else
					length = orgNoOfResToFetch;   
				for(int i=start;i<(start+length);i++)
				{
					ResultObject resultObject = resObjArr[i];
					SummaryUtil.encodeLuceneSummary(resultObject, summaryConfig);
					resList.add(resultObject);
				}
			}
        }

        SearchResults searchResults = null;
        long xmlConvert = System.currentTimeMillis();
        // In count-only mode the reported count includes duplicates, matching the comparison made
        // at the count-only check above.
        int resCount = returnOnlyCountIfMoreResults ? (totalResults+totalDupCount) : totalResults;
        if(fetchCategories){
            // Old-style categories need facet ids, taken from the text between the first and last
            // "$$" of each facet key. Example: "Type$$42$$x" yields "42". Keys without "$$" are
            // ignored.
            if(!FacetUtil.isNewCategories(serviceNames, storeName)){
                ArrayList facetIdList = new ArrayList();
                if(oldCategoryFacetMap != null)
                {
                    Iterator iter = oldCategoryFacetMap.keySet().iterator();
                    while((iter != null)&& iter.hasNext())
                    {
                        String facetName = (String)iter.next();
                        if(facetName.indexOf("$$") != -1)
                        {
                            String facetId = facetName.substring(facetName.indexOf("$$")+2,facetName.lastIndexOf("$$"));
                            facetIdList.add(facetId);
                        }
                    }
                }
                LOGGER.log(Level.FINEST," category obj final is {0}", finalCategoryResultObj);
                searchResults = new SearchResultProcessor().toObject(resList, resCount, (OldCategory)finalCategoryResultObj, facetIdList, categoryCount, orgServiceName, categoryPathForOldCategory, finalAnalyticsResultObject);
            }else{
                searchResults = new SearchResultProcessor().toObject(orgServiceName, resCount, resList, finalCategoryResultObj, categoryProcessorObject, finalAnalyticsResultObject);
            }
        }else{
            searchResults = new SearchResultProcessor().toObject(resList, resCount, finalAnalyticsResultObject);
        }
        // Category name derived from the API key's first service, not from the per-store names.
        searchResults.setServiceName(orgServiceName);
        if(errorResponse!=null){
            searchResults.setErrorResponse(errorResponse);
        }
        LOGGER.log(Level.FINER,"time taken to convert object to xml {0}",(System.currentTimeMillis()-xmlConvert));
        // File summaries are filled in after the page is cut, so only the returned hits are read
        // from files.
        if(fetchSummaryFromFile){
        	long summaryTime = System.currentTimeMillis();
			FileSummaryProvider summaryProvider = new FileSummaryProvider(summaryConfig);
			summaryProvider.populateInResults(searchQuery, searchResults, isNewFieldModel);
			long fetchSummaryTime = (System.currentTimeMillis() - summaryTime);
			searchDataStatistics.setFetchSummaryTime(fetchSummaryTime);
			LOGGER.log(Level.FINE,"time taken for fetching FileSummaryProvider for final Results{0}",fetchSummaryTime);
        }
       

        return searchResults;
    }

	/**
	 * Removes the temporary merge-order field so it does not reach the response.
	 */
	private void removeTieBreakEntriesInResObj(ResultObject[] resObjArr) {
		for (ResultObject resultObject : resObjArr) {
			resultObject.removeField("tieBreaker");
		}
	}

	/**
	 * Stores the array position as a string; TypeComparator.IntegerComparator on "tieBreaker"
	 * reads it back as the last sort key.
	 */
	private void addTieBreakEntriesInResObj(ResultObject[] resObjArr) {
		int i = 0;
		for (ResultObject resultObject : resObjArr) {
			resultObject.addField("tieBreaker", ""+(i++) );
		}
	}

	/**
	 * A per-request disable wins; otherwise the static validateResults switch decides.
	 */
	public boolean isValidationNeeded(ResultObject[] resObjArr, ValidationObject validationObject) throws Exception {
		if(validationObject.isValidationDisabled())
			return false;
		return validateResults;
	}

	/**
	 * Replaces every field value of the hit in place with its escaped form and returns the same
	 * object.
	 */
	private ResultObject htmlEscape(ResultObject resObj)
    {
        Iterator iter = resObj.getFieldNames();
        while(iter.hasNext())
        {
            String fieldName = (String)iter.next();
            String value = resObj.getValue(fieldName);
            resObj.addField(fieldName, IAMUtil.htmlEscape(value) );
        }
        return resObj;
    }
    /**
     * Validates the first start+noOfResultsToFetch sorted hits (clipped to the array length) and
     * appends the accepted ones to valObject. It lowers the running total there by the number
     * rejected. It then either returns or throws MoreResultsNeededException so the caller can
     * widen the window. Example: total 100, start 0, 10 wanted, 10 checked, 7 accepted: 7 < 10 and
     * 10 < 100, so with retries left it throws with 7.
     */
    private void validateResults(int totalResults, int start, int noOfResultsToFetch, ResultObject[] resObjArr, List documentList, String zidStr, String apiKey, ValidationContext valObject, int orgNoOfResToFetch,
    		boolean validatesharedByUserDoc, boolean validateSharedToGroupDoc, int noOfSearchRetries, int retryCounter, ValidationObject validationObject, boolean isNewFieldModel,int recursiveIndex) throws Exception{

        ArrayList resToBeValidated = new ArrayList();
        int noOfResToBeValidated = start + noOfResultsToFetch;
        LOGGER.log(Level.FINER,"no of results to be validated {0} no of results to fetch {1} start is {2}",new Object[]{noOfResToBeValidated,noOfResultsToFetch, start});
        if(resObjArr.length < noOfResToBeValidated)
                noOfResToBeValidated = resObjArr.length;
        for(int i=0; i < noOfResToBeValidated; i++)
        {            
            resToBeValidated.add(resObjArr[i]);
        }
       
        // Each call appends to valObject, so accepted hits accumulate when the method is called
        // repeatedly with the same context.
        ArrayList validatedResList = getValidatedResultsFromService(resToBeValidated,zidStr,documentList,apiKey,validatesharedByUserDoc, validateSharedToGroupDoc, true, validationObject, noOfSearchRetries, isNewFieldModel);
        int invalidResCount = resToBeValidated.size() - validatedResList.size();
        LOGGER.log(Level.FINER," result to be validated {0}    validated res count   {1}",new Object[]{resToBeValidated.size(),validatedResList.size()});
        LOGGER.log(Level.FINER," invalid result count is {0}", invalidResCount);
        // The running total drops by the rejected count, e.g. 100 total and 3 rejected leaves 97.
        int currTotalResults = valObject.getTotalResults() - invalidResCount;
        LOGGER.log(Level.FINER," curr total results is {0}", currTotalResults);
        valObject.setTotalResults(currTotalResults);
        valObject.getValidatedResults().addAll(validatedResList);
        int resCountNeeded = orgNoOfResToFetch;
        // When fewer hits exist than the page end, only the remainder is needed. Example: total
        // 25, start 20, 10 wanted means 5 are needed.
        if(totalResults < (start+resCountNeeded))
        {
            // A page starting past the total needs nothing more, so the method returns without
            // checking for a retry.
            if(start > totalResults)
            {
                valObject = new ValidationContext();
                return;
            }
            resCountNeeded  = totalResults - start;
        }
        // Only accepted hits at or after the page start count toward filling the page.
        int noOfValidResGtThanStart = valObject.getValidatedResults().size() - start;
        LOGGER.log(Level.FINER," number of valid results is {0}   no of result count needed is {1} number of result to be validated is {2}   total results are {3}",new Object[]{noOfValidResGtThanStart,resCountNeeded,noOfResToBeValidated,totalResults});
		
		boolean isInternalLoopAllowed = Boolean.parseBoolean(SearchGridUtil.getConfValue("internal-validation-loop-enable","false"));
        // Stops when retries are disabled (1), the page is filled, every hit has been checked, the
        // retry budget is used up, or the window has reached 7000. Otherwise it asks for a wider
        // search.
        if( (noOfSearchRetries == 1 || noOfValidResGtThanStart >= resCountNeeded || noOfResToBeValidated >= totalResults) || retryCounter == noOfSearchRetries || (noOfResultsToFetch >= 7000 ) )
        {
        	if(retryCounter == noOfSearchRetries)
        		LOGGER.log(Level.INFO,"reached maximum retry count limit returning the obtained partial valid results");
        	if(noOfResultsToFetch >= 7000)
        		LOGGER.log(Level.INFO,"reached maximum threshold limit of noOfResultsToFetch returning the obtained partial valid results");
        	LOGGER.log(Level.FINER," either the validated result count {0} is larger than the result count {1}  needed Or " +
        			"the number of results: {2} is less than or equal to the already validated result count :{3}",new Object[]{noOfValidResGtThanStart,resCountNeeded,totalResults,noOfResToBeValidated});
                if(start > validatedResList.size()){
                        valObject = new ValidationContext();
                }
				else if(recursiveIndex>0){
					LOGGER.log(Level.INFO,"search1 validation internal loop terminated properly after getting enough results at index {0} total results {1}",new Object[]{recursiveIndex,valObject.getValidatedResults().size()}); 
				}
                return;
        }
		
		else{
				LOGGER.log(Level.FINER,"results already fetched does not contain the number of valid results needed. Going to search again ");                
				// Carries the accepted count past start so the caller knows how far short the page
				// is.
				throw new MoreResultsNeededException("more results needs to be fetched", noOfValidResGtThanStart);          
        }
        	
    }
    /**
     * Mutable holder shared across the validation steps of one request; totalResults starts at 0
     * and is set by getResultSet before validation.
     */
    class ValidationContext
    {
        ArrayList validatedResultList = new ArrayList();
        int totalResults = 0;
        public ArrayList getValidatedResults()
        {
            return validatedResultList;
        }
        public void setTotalResults(int totalResults)
        {
            this.totalResults = totalResults;
        }
        public int getTotalResults()
        {
            return totalResults;
        }


    }

    /**
     * Adds each incoming hit to the shared map under its service's unique-key field value and
     * returns how many were already present. The first copy is kept and later ones are counted,
     * not stored. The key field is looked up once per service and cached for this call. A hit
     * without that field has a null id, and LinkedHashMap accepts one null key, so such hits
     * collapse into one entry.
     */
    private int addUniqueResults(boolean isNewFieldModel, LinkedHashMap allResultMap, List resultListIn)
        throws Exception
    {
        HashMap<String,String> serviceVsUniqueKeyMap = new HashMap();
        String serviceFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE,isNewFieldModel);
        int duplicateCount = 0;
        for(int j=0;j<resultListIn.size();j++){
            ResultObject resObjectIn = (ResultObject)resultListIn.get(j);
            String serviceName = resObjectIn.getValue(serviceFld);
            // containsKey is used rather than a null check, so a service whose configured key is
            // null is cached too and not looked up again.
            if(!serviceVsUniqueKeyMap.containsKey(serviceName)){
                serviceVsUniqueKeyMap.put(serviceName, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex));
            }
            String uniqueIdKey = serviceVsUniqueKeyMap.get(serviceName);
            String docIdIn = resObjectIn.getValue(uniqueIdKey);
            if(allResultMap.containsKey(docIdIn)){
                duplicateCount++;
            }else{
                allResultMap.put(docIdIn, resObjectIn);
            }
        }
        return duplicateCount;
    }

    /**
     * Walks the merged map in insertion order, counting kept chunks per parent id. Once a parent
     * has numOfChunksToReturn chunks, later ones are removed through the iterator, which is the
     * permitted way to remove while iterating. Example with limit 2: "d1$$1", "d1$$2", "d1$$3"
     * keeps the first two and returns 1. A limit of 0 removes every entry. The kept chunks are the
     * first seen in merge order, before sorting.
     */
    private int addUniqueChunkResults(LinkedHashMap allResultMap, int numOfChunksToReturn)
        throws Exception
    {
        HashMap<String,Integer> docVsUniqueKeyMap = new HashMap();
        int duplicateCount = 0;
        for(Iterator<String> iter=allResultMap.keySet().iterator() ; iter.hasNext();){
            String key = iter.next();
	        String parentId = getParentId(key);
            int val = docVsUniqueKeyMap.getOrDefault(parentId, 0);
            if(val < numOfChunksToReturn){
                docVsUniqueKeyMap.put(parentId,val+1);
            }else{
                duplicateCount++;
                iter.remove();
            }
        }
        return duplicateCount;
    }

    /**
     * Parent id is the text before the first "$$"; "abc$$7" gives "abc" and an id without "$$" is
     * its own parent.
     */
    protected String getParentId(String docId){
        if(docId.contains("$$")){
            return docId.substring(0,docId.indexOf("$$"));
        }else{
            return docId;
        }
    }

    /**
     * The split flag is stored as the string "true" or "false".
     */
    private void addFieldsForResultObject(String storeName, boolean isSplitStr, List resultListIn) {
		for(int j=0;j<resultListIn.size();j++){
            ResultObject resObjectIn = (ResultObject)resultListIn.get(j);
            resObjectIn.addField("_zs_store_name",storeName);
            resObjectIn.addField("_zs_is_split",""+isSplitStr);
        }
	}

    /**
     * Returns the radial (criteria 3) sort fields that appear more than once, so their distance
     * field names can be made distinct by sort position. In the old field model the default geo
     * field is left out, because it uses the plain distance name. Example: two radial sorts on
     * "loc" return {"loc"}.
     */
    private Set<String> getMultiGeoSortFields(boolean isNewFieldModel, String oldGeoKey, Sort[] sorts) {
        Set<String> allFields = new HashSet<>();
        Set<String> multiFields = new HashSet<>();
        for(Sort sort : sorts){
            int sortCriteria = sort.getSortCriteria();
            if (sortCriteria == 3) {
                JSONObject radialDataObj = sort.getRadialDataObj();
                if (radialDataObj != null && radialDataObj.has("field")) {
                    String sortField = radialDataObj.getString("field");
                    if (isNewFieldModel || !sortField.equals(oldGeoKey)) {
                        if(allFields.contains(sortField)){
                            multiFields.add(sortField);
                        }else{
                            allFields.add(sortField);
                        }
                    }
                }
            }
        }
        return multiFields;
    }

    /**
     * Builds one comparator per Sort in order and chains them, with the "tieBreaker" integer
     * comparator last, so the first comparison that differs decides. Criteria 0 is score
     * descending. Criteria 3 compares a double distance field. Criteria 4 uses score when combined
     * with score, else the next "_zs_expr<n>" field. Other criteria use the sort's own fields. The
     * hits must carry these fields for the comparison to work.
     */
    private Comparator setSortFieldAndGetComparator(boolean isNewFieldModel, SortConfig sortConfig)
    throws Exception
    {
        long sortTime = System.currentTimeMillis();
        int exprCount = 0;
        Sort[] sorts = sortConfig.getSorts();
        Comparator[] comparators = new Comparator[sorts.length];
        int count = 0;
        String oldGeoKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.GEO, isNewFieldModel);
        Set<String> multiGeoSortFields = getMultiGeoSortFields(isNewFieldModel,oldGeoKey,sorts);
        for(int sortId = 0 ; sortId < sorts.length ; sortId++){
            Sort sort = sorts[sortId];
            int sortCriteria = sort.getSortCriteria();
            Comparator comparator;
            if(sortCriteria == 0){
                comparator = Collections.reverseOrder( new TypeComparator.ScoreComparator());
            }else if(sortCriteria == 3){
                // Distance field names: "_zs_distance" for the default geo field in the old model,
                // "_zs_distance_<field>" otherwise, plus "_<sortId>" when the same field has
                // several radial sorts. Example: sorts 1 and 2 on "loc" read "_zs_distance_loc_1"
                // and "_zs_distance_loc_2".
                String field = "_zs_distance";
                JSONObject radialDataObj = sort.getRadialDataObj();
                if(radialDataObj.has("field")){
                    String radialField = radialDataObj.getString("field");
                    if (isNewFieldModel || !oldGeoKey.equals(radialField)) {
                        field = "_zs_distance_" + radialField;
                        if (multiGeoSortFields.contains(radialField)) {
                            field = field + "_" + sortId;
                        }
                    }
                }
                ZSSortField geoSortField = new ZSSortField(field,sort.isDesc());
                geoSortField.setFieldType(SearchDFSConstants.sortFieldDouble);
                ZSSortField[] sortFields = {geoSortField};
                comparator = getComparator(sortFields);
            }else if(sortCriteria == 4){
                if(sort.isCombineWithScore()){
                    comparator = Collections.reverseOrder( new TypeComparator.ScoreComparator());
                }else{
                    // exprCount numbers only the non-combined expression sorts. Example: expr,
                    // expr combined with score, expr read "_zs_expr0", score, then "_zs_expr1".
                    comparator = getExprComparator(exprCount++,sort.isDesc());
                }
            }else{
                comparator = getComparator(sort.getSortFields());
            }
            comparators[count++] = comparator;
        }
        LOGGER.log(Level.FINE," time taken for sorting results "+ (System.currentTimeMillis()-sortTime));
        // The tie-breaker sits outside the user's comparators, so it applies only when they all
        // return 0.
        return new MultiFieldComparator(new Comparator[]{new MultiFieldComparator(comparators),new TypeComparator.IntegerComparator("tieBreaker")});
    }

    /**
     * Compares the "_zs_expr<count>" field as a double; for descending order it sets the
     * comparator's descending flag and also reverses it.
     */
    private Comparator getExprComparator(int count,boolean desc){
        String field = "_zs_expr"+count;
        Comparator comparator = new TypeComparator.DoubleComparator(field);
        if(desc){
            ((TypeComparator)comparator).setDescComparator(true);
            return comparator.reversed();
        }
        return comparator;
    }

    /**
     * Arrays.sort on objects is a stable sort, so equal hits keep their relative order even apart
     * from the tie-breaker.
     */
    private void sortResults(ResultObject[] resObjArr,Comparator comparator)
        throws Exception
    {
        long st = System.currentTimeMillis();
        Arrays.sort(resObjArr, comparator);
        LOGGER.log(Level.FINER,"Sort results time is {0} ms.",System.currentTimeMillis()-st);
    }

    /**
     * Groups the hits by service category and builds a JSON request per service, keyed by index
     * name. It validates each group, directly when there is one and on the pool otherwise, and
     * returns the accepted hits grouped by service. A group that errors is left out and recorded
     * in the database. A group marked invalid is filtered to the ids the service returned. A group
     * marked valid is kept whole after its echoed ids are compared with what was sent; a mismatch
     * stops the search with a SearchException.
     */
    public ArrayList getValidatedResultsFromService(ArrayList resultList, String zidStr, List documentList, String apiKey,boolean validatesharedByUserDoc, boolean validateSharedToGroupDoc, boolean isRemoveValidResult, ValidationObject validationObject, int noOfSearchRetries, boolean isNewFieldModel)
            throws Exception
    {
        LOGGER.log(Level.FINEST," result list is {0} size is  {1}",new Object[]{resultList,resultList.size()});
        HashMap resJsonMap = new HashMap();
        HashMap serviceVsResultObj = new HashMap();
        HashMap otherResJsonMap = new HashMap();
        String storeNameInResultObject = null;
        
		// The service field name differs between the old and new field models.
		String serviceKey = isNewFieldModel ? LuceneIndexConstants.Field.SERVICE.newKey : LuceneIndexConstants.Field.SERVICE.oldKey;
        
        long start = System.currentTimeMillis();
        for(int i=0;i<resultList.size();i++)
        {
            ResultObject resObj = (ResultObject)resultList.get(i);

            String actualServiceName =  resObj.getValue(serviceKey);
            String serviceName = SearchGridUtil.getServiceCategoryName(actualServiceName);
            // The store name is read from the first hit only and used for every service's
            // validation call and error row.
            if(i==0){
                String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKeyForIndex);
                storeNameInResultObject = resObj.getValue(storeNameKey);
            }
            HashMap fieldsMap = IndexConfigManager.getPairValuedIndexConfiguration(serviceName, SearchGridConstants.fieldsNeededForValidation);
            Object valueToAdd = null;
            int indexType = resObj.getIndexType();
            // Without a user id only public-index hits may be validated; anything else aborts with
            // SearchException 10001.
            if( (zidStr == null) && (indexType!= SearchDFSConstants.publicIndex) )
            {
                LOGGER.log(Level.SEVERE ,"only public indexes can be searched for results when user name is null . But now it is searching in {0} index",SearchResObjMarshaller.getIndexName(indexType));
                throw new SearchException(10001,"Search Grid Internal Error");
            }
            String indexName = null;
            // Shared-document validation sends every hit under the user index name, whatever index
            // it came from.
            if(validatesharedByUserDoc || validateSharedToGroupDoc)
            {
                indexName = SearchResObjMarshaller.getIndexName(SearchDFSConstants.userIndex);
            }
            else
                indexName = SearchResObjMarshaller.getIndexName(indexType);

            // Besides building the hit's parameter array, getParamArr records the hit's bare
            // primary id per service and index in otherResJsonMap, which is used later by
            // checkResults.
            valueToAdd = getParamArr(serviceName,indexName, fieldsMap, resObj,otherResJsonMap, isNewFieldModel);
            ArrayList list = null;
            if(!serviceVsResultObj.containsKey(serviceName))
            {
                list = new ArrayList();
                list.add(resObj);
                serviceVsResultObj.put(serviceName,list);
            }
            else
            {
                list = (ArrayList)serviceVsResultObj.get(serviceName);
                list.add(resObj);
            }

            JSONObject jsonObj = null;

            if( valueToAdd != null )
            {
                 // When the fields to send are more than just the unique key, each index name maps
                 // to an array of parameter arrays. When the unique key is the only field, values
                 // are gathered with accumulate instead.
                 if( (fieldsMap != null) && (fieldsMap.size() != 1 || !fieldsMap.containsKey(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex))) ){
                    if( !resJsonMap.containsKey(serviceName) )
                    {
                        jsonObj = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(valueToAdd);
                        jsonObj.put(indexName, jsonArray);
                        resJsonMap.put(serviceName, jsonObj);
                    }
                    else
                    {
                        jsonObj = (JSONObject)resJsonMap.get(serviceName);
                        JSONArray jsonArray =null;
                        if( jsonObj.has(indexName) )
                        {
                            jsonArray = ( JSONArray )jsonObj.get(indexName);
                        }
                        else
                        {
                            jsonArray = new JSONArray();
                            jsonObj.put(indexName,jsonArray);
                        }
                        jsonArray.put(valueToAdd);
                        LOGGER.log(Level.FINEST,"json object in loop for service {0} is  {1}",new Object[]{serviceName,jsonObj});
                    }

                }
                else
                {
                    if( !resJsonMap.containsKey(serviceName) )
                    {
                        jsonObj = new JSONObject();
                        jsonObj.put(indexName, valueToAdd);
                        resJsonMap.put(serviceName, jsonObj);
                    }
                    else
                    {
                        jsonObj = (JSONObject)resJsonMap.get(serviceName);
                        // JSONObject.accumulate keeps a single value as is and turns the entry
                        // into an array once a second value arrives under the same index name.
                        jsonObj.accumulate(indexName, valueToAdd );
                    }
                }
            }
            
        }
        LOGGER.log(Level.FINE,"Time taken for populate resJsonMap object is {0} ms.",System.currentTimeMillis()-start);

        long st = System.currentTimeMillis();
        List completeResultList = new ArrayList(resJsonMap.size());
        Iterator iterator = resJsonMap.keySet().iterator();
        // With one service the call runs on the current thread, and its error is captured in the
        // returned ValidatedResults.
        if(resJsonMap.size()==1){
            String serviceName = (String)iterator.next();
            JSONObject jsonObj = (JSONObject)resJsonMap.get(serviceName);
            ValidatedResults validatedResults = getValidatedResultsFromService(jsonObj, zidStr, serviceName, storeNameInResultObject, validationObject);
            completeResultList.add(validatedResults);
        }else{
            List callableList = new ArrayList(resJsonMap.size());
            while(iterator.hasNext()){
                String serviceName = (String)iterator.next();
                JSONObject jsonObj = (JSONObject)resJsonMap.get(serviceName);
                LOGGER.log(Level.FINER," json Obj obtained for service  {0} is : {1}",new Object[]{serviceName,jsonObj});
                callableList.add(new ResultValidatorCallable(jsonObj, zidStr,serviceName,storeNameInResultObject,validationObject));
            }
            // Waits up to the validation timeout in seconds; timed-out or failed services are
            // logged and dropped, and the remaining groups are still processed.
            List validatorList = threadExecutors.invokeAll(callableList,SearchGridConstants.validateTimeOutValue,TimeUnit.SECONDS);
            for(int j=0;j<resJsonMap.size();j++){
                Future future = (Future)validatorList.get(j);
                ValidatedResults validatedResults = null;
                try{
                    validatedResults = (ValidatedResults)future.get();
                    completeResultList.add(validatedResults);
                }catch(CancellationException cce){
                    if(validatedResults!=null){
                        LOGGER.log(Level.SEVERE,"Exception occured when validating results due to a timeout from the service : "+validatedResults.getServiceName()+"  . All other results are returned",cce);
                    }else{
                        LOGGER.log(Level.SEVERE,"Exception occured when validating results due to a timeout from  the service . All other results are returned",cce);
                    }
                    future.cancel(true);
                }catch(Exception e){
                    if(validatedResults!=null){
                        LOGGER.log(Level.SEVERE,"Exception occured when validating results  : "+validatedResults.getServiceName()+"  . All other results are returned",e);
                    }else{
                        LOGGER.log(Level.SEVERE,"Exception occured when validating results . All other results are returned",e);
                    }
                    future.cancel(true);
                }
            }
        }
        LOGGER.log(Level.FINE,"Time taken for populate completeResultList is {0} ms.",System.currentTimeMillis()-st);
        st = System.currentTimeMillis();
        
        ArrayList validatedResultList = new ArrayList();
        for(int i=0;i<completeResultList.size();i++){
            ValidatedResults validatedResults = (ValidatedResults)completeResultList.get(i);
            String serviceName = validatedResults.getServiceName();
            if(validatedResults == null){
                addValidationErrorToDB(documentList,zidStr,apiKey, resJsonMap,new JSONObject().put("Exception","Exception"),serviceName,storeNameInResultObject);
                LOGGER.log(Level.SEVERE,"ValidatedResults Object is null. validated results are not obtained from a service. So these results are not included in the overall result set ");
            }else if(validatedResults.getError()!=null){
                addValidationErrorToDB(documentList,zidStr,apiKey, resJsonMap,new JSONObject().put("Exception",validatedResults.getError()),serviceName,storeNameInResultObject);
                LOGGER.log(Level.SEVERE,"Error during validation of results of the service {0}.  So these results are not included in the overall result set ",serviceName);
            }else{
                // The service marked the group invalid. The rejection is recorded unless retries
                // are disabled (1), and only hits whose ids the service returned are kept.
                if(!validatedResults.isValid()){
                    if(noOfSearchRetries!=1){
                        addValidationErrorToDB(documentList,zidStr,apiKey, resJsonMap,validatedResults.getJSONObject(),serviceName,storeNameInResultObject);
                    }else{
                        LOGGER.log(Level.SEVERE,"Error during validation of results of the service {0}.  Given noOfSearchRetries as 1 filtering results during validation ",serviceName);
                    }
                    ArrayList resList = (ArrayList)serviceVsResultObj.get(serviceName);
                    ArrayList validResList = addOnlyValidResult(validatedResults.getJSONObject(),serviceName,resList, isNewFieldModel);
                    validatedResultList.addAll(validResList);
                    LOGGER.log(Level.FINER," no of valid reults obtained from  service {0} is  : {1}",new Object[]{serviceName,validResList.size()});
                }else{
                    LOGGER.log(Level.FINER,"service name is {0} un validated result is  {1} \n validated results are {2}",new Object[]{serviceName, (JSONObject)resJsonMap.get(serviceName),validatedResults.getJSONObject()});
                    JSONObject resJSONObject= null;
                    // The echo is compared with the bare primary ids when they were collected, and
                    // with the full request JSON otherwise.
                    if(otherResJsonMap.get(serviceName) != null)
                        resJSONObject = (JSONObject)otherResJsonMap.get(serviceName);
                    else
                        resJSONObject = (JSONObject)resJsonMap.get(serviceName);
                    // A response that claims validity but does not echo the same ids stops the
                    // whole search after recording the mismatch.
                    boolean valid = checkResults(resJSONObject,validatedResults.getJSONObject());
                    if(!valid){
                        addValidationErrorToDB(documentList,zidStr,apiKey, resJsonMap,validatedResults.getJSONObject(),serviceName,storeNameInResultObject);
                        LOGGER.log(Level.SEVERE,"Validated Result from the Service and the results obtained from the service is not the same result obtained is  {0}\n validated result obtained is : {1}",new Object[]{resJsonMap,validatedResults.getJSONObject()});
                        throw new SearchException(10001,"Acme Search Internal Error ");
                    }else{
                        ArrayList resList = (ArrayList)serviceVsResultObj.get(serviceName);
                        validatedResultList.addAll(resList);
                        LOGGER.log(Level.FINER," no of valid reults obtained from  service {0} is  : {1}",new Object[]{serviceName,resList.size()});

                    }
                }
            }
        }
        LOGGER.log(Level.FINE,"Time taken for populate validatedResultList is {0} ms.",System.currentTimeMillis()-st);
        return validatedResultList;
    }

    /**
     * Builds one {displayName: value} object per configured validation field, in the map's
     * iteration order. For the unique-key field the value is the id with its prefix stripped by
     * getPkId, and that bare id is also accumulated into otherResJsonMap under the service and
     * index name.
     */
    protected JSONArray getParamArr(String serviceName,String indexName,HashMap fieldsMap, ResultObject resObj, HashMap otherResJsonMap, boolean isNewFieldModel) throws Exception {
        JSONArray valJSONArr = new JSONArray();
        Iterator iterator = fieldsMap.keySet().iterator();
        while(iterator.hasNext())
        {
            String fieldName = (String)iterator.next();
            String fieldDispName = (String)fieldsMap.get(fieldName);
            String fieldValue;
            if(fieldName.equals(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex)))
            {
                String docId = resObj.getValue(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex));
                fieldValue = getPkId(docId);
                if(!otherResJsonMap.containsKey(serviceName))
                {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(indexName, fieldValue);
                    otherResJsonMap.put(serviceName, jsonObj);
                }
                else
                {
                     JSONObject jsonObj = (JSONObject)otherResJsonMap.get(serviceName);
                     jsonObj.accumulate(indexName, fieldValue );
                }
            }
            else
            {
                fieldValue = resObj.getValue(fieldName);
            }
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(fieldDispName, fieldValue);
            valJSONArr.put(jsonObj);
        }
        return valJSONArr;
    }

    /**
     * Returns the text after the first underscore; "12_345" gives "345", "a_b_c" gives "b_c", and
     * an id without an underscore is returned whole (indexOf gives -1, so the substring starts at
     * 0).
     */
    protected String getPkId(String docId){
        return docId.substring((docId.indexOf('_')+1));
    }

    /**
     * Maps each hit by its id with the prefix before the first underscore stripped, then walks the
     * response keys, skipping those ending in "_invalid". A value may be one id string, an array
     * of ids, or an object holding the id under the same key. Each id is handled once, matching
     * hits are added in response order, and addOtherResultObjects is called for every id.
     */
    protected ArrayList addOnlyValidResult(JSONObject validatedResJSON,String serviceName, ArrayList resListObtFromIndex,boolean isNewFieldModel)
        throws Exception
    {
        ArrayList processedList = new ArrayList();
        ArrayList validResList = new ArrayList(0);
        Iterator iterator = validatedResJSON.keys();
        HashMap<String,ResultObject> docIdVsResObjMap = new HashMap();
        HashMap<String,String> serviceVsUniqueKeyMap = new HashMap();
        int size = resListObtFromIndex.size();
        for(int i=0;i<size;i++)
        {
            ResultObject resObj = (ResultObject)resListObtFromIndex.get(i);
            serviceName = resObj.getValue("service");
            if(!serviceVsUniqueKeyMap.containsKey(serviceName)){
                serviceVsUniqueKeyMap.put(serviceName, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex));
            }
            String uniqueIdKey = serviceVsUniqueKeyMap.get(serviceName);
            String fs_id = resObj.getValue(uniqueIdKey);
            // Same stripping rule as getPkId, so these ids match the ones sent to the service.
            String docIdInRes = fs_id.substring((fs_id.indexOf('_')+1));
            docIdVsResObjMap.put(docIdInRes,resObj);
        }
        
        
        while(iterator.hasNext())	
        {
            String key = (String)iterator.next();
            if(!key.endsWith("_invalid"))
            {
                Object resObj = validatedResJSON.get(key);
                if(resObj instanceof String){
                    String id = (String)resObj;
                    // processedList stops an id repeated across keys from adding its hit twice.
                    if(processedList.contains(id))
                        continue;
                    processedList.add(id);
                    ResultObject resultObj = docIdVsResObjMap.get(id);
                    if(resultObj !=null)
                        validResList.add(resultObj);
	                addOtherResultObjects(id,docIdVsResObjMap,validResList,isNewFieldModel);
                }else if(resObj instanceof JSONArray)
                {
                    JSONArray  resJSONArr = (JSONArray)resObj;
                    for(int i=0;i < resJSONArr.length();i++)
                    {
                        String id = (String)resJSONArr.get(i);
                        if(processedList.contains(id))
                            continue;
                        processedList.add(id);
                        ResultObject resultObj = docIdVsResObjMap.get(id);
                        if(resultObj !=null)
                            validResList.add(resultObj);
						addOtherResultObjects(id,docIdVsResObjMap,validResList,isNewFieldModel);
                    }
                }else if(resObj instanceof JSONObject)
                {
                    JSONObject resJSONObj = (JSONObject)resObj;
                    String id = (String)resJSONObj.get(key);
                    if(processedList.contains(id))
                        continue;
                    processedList.add(id);
                    ResultObject resultObj = docIdVsResObjMap.get(id);
                    if(resultObj !=null)
                        validResList.add(resultObj);
					addOtherResultObjects(id,docIdVsResObjMap,validResList,isNewFieldModel);
                }
            }else{
                LOGGER.log(Level.FINER," key ends with invalid {0}",key);
            }
        }
        return validResList;
    }
	
	/**
	 * Empty hook called for each accepted id; a subclass can override it to add further hits tied
	 * to that id.
	 */
	protected void addOtherResultObjects(String id,HashMap<String,ResultObject> docIdVsResObjMap,ArrayList validResList,boolean isNewFieldModel){
		return;
	}
	
    /**
     * Logs each query held in documentList, then writes a row to the SearchValidationFailedDetails
     * table with store, service, user id, time and the service's answer. When configured, it also
     * writes the request JSON and the "user_invalid" part of the answer. Database errors are
     * logged with the full details and not rethrown. No row is written when the table definition
     * cannot be found.
     */
    private void addValidationErrorToDB(List documentList, String userName, String apiKey, HashMap resultJSONMap, JSONObject validatedResJSON,String validationFailedForService,String validationFailedForStoreName) throws Exception
    {
        try{
			String searchQueryAll = "";
			String searchQuery = "";
			for(int i=0;i<documentList.size();i++){
				ResultHolder resObj = (ResultHolder)documentList.get(i);
				String searchQueryTemp =resObj.getSearchQueryObject().toString();
				searchQuery = resObj.getSearchQueryObject().getSearchQuery();
				LOGGER.log(Level.FINER,"Result Validation Failed for user {0} for search  query : {1}",new Object[]{userName,searchQueryTemp});
				searchQueryAll = searchQueryAll+"\n"+searchQueryTemp;
			}
			Iterator iterator = resultJSONMap.keySet().iterator();
			String resStr = "";
			// resStr keeps only the JSON of the last service in the map's unspecified iteration
			// order.
			while(iterator.hasNext()){
				String serviceName = (String)iterator.next();
				String jsonStr = resultJSONMap.get(serviceName).toString();
				resStr = jsonStr;
			}          
			LOGGER.log(Level.FINER, "Result obtained is : {0} \n validated result is  {1}",new Object[]{resStr,validatedResJSON});

			//insert in to SearchValidationFailedDetails table in db
			try
			{
				String tableName = "SearchValidationFailedDetails";  //No I18N
				TableDefinition tabDef = DBUtil.getTableDefination(tableName, "zohosearch");  //No I18N
				if(tabDef!=null){
					LOGGER.log(Level.FINEST, "going to add to the database");
					Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");  //No I18N
					DataObject dataObj = persistence.constructDataObject();
					Row row = new Row(tableName);
					row.set("STORE_NAME",validationFailedForStoreName);  //No I18N
					row.set("SERVICE_NAME",validationFailedForService);  //No I18N
					row.set("ZID",userName);  //No I18N
					row.set("ERROR_TIME",System.currentTimeMillis());  //No I18N
					row.set("VALIDATION_RESULT",validatedResJSON.toString());  //No I18N
					boolean isSearchResultsNeededForValidationFailures = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isSearchResultsNeededForValidationFailures,"false"));
					if(isSearchResultsNeededForValidationFailures){
						row.set("SEARCH_RESULT",resStr);  //No I18N
						String invalidatedResJSON ="";
						if(validatedResJSON.has("user_invalid")){							
							invalidatedResJSON = ""+validatedResJSON.get("user_invalid");
						}
						row.set("INVALIDATION_RESULT",invalidatedResJSON);//No I18N
					}
					dataObj.addRow(row);
					LOGGER.log(Level.FINEST, "before adding to db");            
					persistence.add(dataObj);
					LOGGER.log(Level.FINEST, "after adding to the database");
				}
			}
			catch(Exception e){
				LOGGER.log(Level.SEVERE,"unable to add validated failed search results to SearchValidationFailed table in the db",e);
				LOGGER.log(Level.FINER,"user name :{0}\nsearch query {1}\n search result :  {2}\n validation Result : {3}",new Object[]{userName,searchQueryAll,resStr,validatedResJSON.toString()});
			}    
        
        }catch(Exception ex){
        	throw ex;	
        }
        
    }

    /**
     * Compares the ids sent with the ids the service echoed, key by key. The "valid" flag is
     * removed from validatedJSON first so the key counts match; this changes the caller's object.
     * Strings must be equal, arrays must hold the same ids, and nested objects are compared by
     * their value under the same key (one key) or recursively (several keys).
     */
    private boolean checkResults(JSONObject resultJSON,JSONObject validatedJSON)
        throws Exception
    {
        int resLength = resultJSON.length();
        validatedJSON.remove("valid");
        int validatedLength = validatedJSON.length();
        if(resLength != validatedLength)
            return false;
        if(resLength ==1)
        {
            Iterator iterator = resultJSON.keys();
            String indexName = (String)iterator.next();
            if(!validatedJSON.has(indexName))
                return false;
            Object resObj = resultJSON.get(indexName);
            Object validObj = validatedJSON.get(indexName);
            if(resObj instanceof String  && validObj instanceof String)
            {
                String resDocId = (String)resObj;
                String validDocId = (String)validObj;
                if(resDocId.equals(validDocId))
                    return true;
                else
                    return false;
            }
            else if(resObj instanceof JSONArray && validObj instanceof JSONArray) {
                return validateArray((JSONArray)resObj,(JSONArray)validObj);
            }
            else if(resObj instanceof JSONObject && validObj instanceof JSONObject)
            {
                JSONObject resJSONObj = (JSONObject)resObj;
                JSONObject validJSONObj = (JSONObject)validObj;
                String resDocId = (String)resJSONObj.get(indexName);
                String validDocId = (String)validJSONObj.get(indexName);
                if(!resDocId.equals(validDocId))
                    return false;	
                return true;
            }
            return false;
        }
        else
        {
            Iterator iterator = resultJSON.keys();
            while(iterator.hasNext())
            {
                String indexName = (String)iterator.next();
                if(!validatedJSON.has(indexName))
                    return false;
                Object resObj = resultJSON.get(indexName);
                Object validObj = validatedJSON.get(indexName);
                if(resObj instanceof String  && validObj instanceof String)
                {   
                    String resDocId = (String)resObj;
                    String validDocId = (String)validObj;
                    if(resDocId.equals(validDocId))
                        return true;	
                    else
                        return false;
                }
                else if(resObj instanceof JSONArray & validObj instanceof JSONArray) {
                    boolean valid= validateArray((JSONArray)resObj,(JSONArray)validObj);
                    if(!valid)
                        return false;
                } else if(resObj instanceof JSONObject & validObj instanceof JSONObject) {
                    boolean valid = checkResults((JSONObject)resObj,(JSONObject)validObj);
                    if(!valid)
                        return false;
                }
                else
                {
                //the result objects are not correct
                    return false;
                }
                
            }
        }
        return true;
    }
    
    /**
     * True when both arrays have the same length and each id in resArray occurs somewhere in
     * validatedArray, regardless of order. The check uses nested loops, so it takes time
     * proportional to the product of the lengths.
     */
    private boolean validateArray(JSONArray resArray, JSONArray validatedArray) throws Exception {
        boolean valid = false;       
        JSONArray resArr = resArray;
        JSONArray validArr = validatedArray;
        if( resArr.length() != validArr.length() )
            return false;
        for(int i =0; i< resArr.length() ;i++)
        {
            String docId = (String)resArr.get(i);
            valid = false;
            for(int j=0;j< validArr.length();j++)
            {
                String validDocId = (String)validArr.get(j);
                if(docId.equals(validDocId))
                {
                    valid = true;
                }
            }
            if(valid == false)
                    return false;			
        }
        
        return true;
    }


    /**
     * Result of one service's validation call: the service name, the decoded response JSON and an
     * optional error text. Error results carry an empty JSONObject.
     */
    class ValidatedResults
    {
        String serviceName;
        JSONObject jsonObject;
        String errorStr = null;
        public ValidatedResults(String serviceName, JSONObject jsonObject)
        {
            this.serviceName = serviceName;
            this.jsonObject = jsonObject;
        }
        public String getServiceName()
        {
            return this.serviceName;
        }
        public JSONObject getJSONObject()
        {
            return this.jsonObject;
        }
        /**
         * org.json getBoolean throws JSONException when "valid" is missing, as in the empty JSON
         * of an error result.
         */
        public boolean isValid()
            throws Exception
        {
            return jsonObject.getBoolean("valid");
        }
        public void setError(String errorStr){
            this.errorStr = errorStr;
        }
        public String getError(){
            return this.errorStr;
        }
    }

    /**
     * Chains comparators: the first non-zero answer decides, and 0 is returned when all of them
     * tie or the list is empty.
     */
    class MultiFieldComparator implements Comparator
    {
        private List comparators = null;

        public MultiFieldComparator(Comparator[] comparators)
        {
           this.comparators = Arrays.asList(comparators);
        }
        public int compare(Object first, Object second)
        {
            int result = 0;
            Iterator iter = comparators.iterator();
            while(iter.hasNext())
            {
                Comparator comparator = (Comparator)iter.next();
                result = comparator.compare(first, second);
                if(result != 0)
                    return result;
            }
            return result;
        }

    }

    /**
     * Picks a typed comparator for each sort field from its field type, with string comparison as
     * the fallback, and applies missing-first and descending flags. Score is reversed so higher
     * scores come first, and it ignores the descending flag. The comparators are then chained in
     * field order.
     */
    private Comparator getComparator(ZSSortField[] sortFields)
        throws Exception
    {
       Comparator comparatorArr[] = new Comparator[sortFields.length];
       int count=0;
       for(ZSSortField sortField : sortFields)
       {
           String field = sortField.getField();
           int sortFieldType = sortField.getFieldType();
           Comparator comparator;
           if(sortFieldType == SearchDFSConstants.sortFieldLong) {
               comparator = new TypeComparator.LongComparator(field);
           } else if(sortFieldType == SearchDFSConstants.sortFieldInt) {
               comparator = new TypeComparator.IntegerComparator(field);
           } else if(sortFieldType == SearchDFSConstants.sortFieldDouble) {
               comparator = new TypeComparator.DoubleComparator(field);
           } else if(sortFieldType == SearchDFSConstants.sortFieldFloat) {
               comparator = new TypeComparator.FloatComparator(field);
           } else if(sortFieldType == SearchDFSConstants.sortFieldScore) {
               comparator = Collections.reverseOrder(new TypeComparator.ScoreComparator());
           } else {
               comparator = new TypeComparator.StringComparator(field);
           }
           if(sortField.isMissingFirst()){
               ((TypeComparator)comparator).setMissingFirst(true);
           }
           if(sortField.isDesc() && (sortFieldType != SearchDFSConstants.sortFieldScore) ) {
               ((TypeComparator)comparator).setDescComparator(true);
               comparator = comparator.reversed();
           }
           comparatorArr[count++] = comparator;
       }
       return new MultiFieldComparator(comparatorArr);
    }

    /**
     * Pool task that runs the per-service HTTP validation of one JSON group and returns its
     * ValidatedResults.
     */
    class ResultValidatorCallable extends ZSCallable {
        JSONObject jsonObj;
        String userName;
        String serviceName;
        String storeName;
        ValidationObject validationObject;
        public ResultValidatorCallable(JSONObject jsonObj, String userName, String serviceName, String storeName,ValidationObject validationObject){
            this.jsonObj = jsonObj;
            this.userName = userName;
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.validationObject = validationObject;
        }
        public Object execute() throws Exception{
            return getValidatedResultsFromService(jsonObj,userName,serviceName,storeName,validationObject);
        }

    }
	
	/**
	 * Validates an already built JSON group for one service with a fresh ValidationObject and
	 * returns the service's "valid" flag. For a failed call the empty JSON makes isValid throw
	 * JSONException.
	 */
	public boolean isValidResultsAvailable(JSONObject resJsonObj, String userName, String serviceName, String storeNameForSQASetup, ValidationObject validationObject) throws Exception {
		ValidatedResults validatedResults = getValidatedResultsFromService(resJsonObj, userName, serviceName, storeNameForSQASetup,new ValidationObject());
		return validatedResults.isValid();
	}

    /**
     * Calls the service's validation operation. On HTTP 200 the body is URL-decoded and parsed as
     * JSON. Any other code produces an error result holding the body, or a default message when
     * the body is null. An exception is caught and turned into an error result, so callers check
     * getError rather than catching exceptions.
     */
    protected ValidatedResults getValidatedResultsFromService(JSONObject resJsonObj, String userName, String serviceName, String storeNameForSQASetup, ValidationObject validationObject ){
        try{
            LOGGER.log(Level.FINER," json Obj obtained for service  {0} is : {1}",new Object[]{serviceName,resJsonObj});
            long start = System.currentTimeMillis();
            HttpResponseHolder httpResponseHolder = getValidationHttpConn(resJsonObj, userName,serviceName, storeNameForSQASetup,validationObject);
            int responseCode = httpResponseHolder.getResponseCode();
            LOGGER.log(Level.FINER,"Response code obtained for validating results is  {0}",responseCode);
            if(responseCode==200){
                String jsonString = httpResponseHolder.getResJSONStr();
                LOGGER.log(Level.FINER,"json object in tojson is {0}",jsonString );
                String decodedJSONString = URLDecoder.decode(jsonString,SearchGridUtil.ENCONDING);
                JSONObject decodedJsonObj = new JSONObject(decodedJSONString);
				
                LOGGER.log(Level.FINER," json object obtained after validation from Service {0} is   {1}",new Object[]{serviceName,decodedJsonObj});
                long time = (System.currentTimeMillis()-start);
                // Slow calls, over 500 ms, are logged with their time.
                if(time > 500){
                    LOGGER.log(Level.FINER,"time taken for validation call for service {0} is   {1}",new Object[]{serviceName,time});
                }
                return new ValidatedResults(serviceName, decodedJsonObj);
            }else{
            	LOGGER.log(Level.INFO,"Response code obtained for validating results is  {0} for validationObject {1}",new Object[]{responseCode,validationObject});
                String errorStr = httpResponseHolder.getResJSONStr();
                if(errorStr==null)
                    errorStr = "Exception while validating results.";
                LOGGER.log(Level.SEVERE,"Error  while validating search results:  Response code is {0} url is {1}\nError is {2}",new Object[]{responseCode,getValidationServiceURL(serviceName,storeNameForSQASetup),errorStr});
                ValidatedResults validatedResultErrors = new ValidatedResults(serviceName, new JSONObject());
                validatedResultErrors.setError(errorStr);
                return validatedResultErrors;
            }
        }catch(Exception e){
            ValidatedResults validatedResultErrors = new ValidatedResults(serviceName, new JSONObject());
            validatedResultErrors.setError("Exception while validating results "+e.getMessage());
            LOGGER.log(Level.SEVERE,"Exception while validating results for service :  "+serviceName,e);
            return validatedResultErrors;
        }
    }
    /**
     * Alternate service URL plus "/sgawebapi/", used here only in the error log message.
     */
    private String getValidationServiceURL(String serviceName,String storeNameForSQASetup) throws Exception{
    	String serviceURL = SearchGridUtil.getAlternateServiceURL(serviceName,storeNameForSQASetup);
        serviceURL = serviceURL+"/sgawebapi/";
        return serviceURL;
    }
    /**
     * Sends the validation request through SGMgmtBean. The request holds the URL-encoded results
     * JSON, the user id and the operation name. It can also carry the service name, using the
     * parent for delta services when configured, and the custom validation object when one is
     * present. Org OAuth token or API key requests use the org operation instead of
     * "validate_results".
     */
    public HttpResponseHolder getValidationHttpConn(JSONObject resJsonObj,String userName, String serviceName, String storeNameForSQASetup, ValidationObject validationObject) throws Exception
    {
		JSONObject searchValidationObj = validationObject.getCustomValidationCallbackObj();
		JSONObject confJson = IndexConfigManager.getCustomConfigForValidation( serviceName );
		// The request is copied by re-parsing, so adding "configured_values" does not change the
		// caller's map entry. checkResults later compares that entry's key count with the
		// service's echo.
		JSONObject newJson = new JSONObject(resJsonObj.toString());
		if(confJson!=null && confJson.length()>0){
			newJson.put("configured_values",confJson);
		}
        String resEncodeStr = URLEncoder.encode(newJson.toString(), SearchGridUtil.ENCONDING);
        HashMap<String,String> paramMap = new HashMap();
        paramMap.put("results", resEncodeStr);
        paramMap.put("zid", userName);
        String operationName = null;
        if(!SearchGridUtil.isOrgOAuthTokenCase() && !SearchGridUtil.isOrgOAuthApikeyCase()){
        	operationName = "validate_results";
        }
        else{
        	operationName = "validate_org_results";
        }
		if(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-"+SearchGridConstants.includeServicNameInAgentParams,"false"))){
			if(SearchGridUtil.isDeltaService( serviceName )){
				serviceName = SearchGridUtil.getParentServiceName( serviceName );
			}
			paramMap.put("service_name",serviceName);
		}

        if(searchValidationObj!=null && searchValidationObj.length()>0){
            String searchValidationDataStr = URLEncoder.encode(searchValidationObj.toString(), SearchGridUtil.ENCONDING);
            paramMap.put("search_validation_obj", searchValidationDataStr);
        }
        SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean","searchdb");
        HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, operationName, paramMap,storeNameForSQASetup,validationObject.getCallbackDomainUrl());
        return httpResponseHolder;
    }

    /**
     * Pool task that searches one store and returns its ResultHolder.
     */
    class MultipleStoreSearcherResCallable extends ZSCallable{
        SearchQueryObject sqo;
        SearchDataStatistics searchDataStatistics;
        public MultipleStoreSearcherResCallable(SearchQueryObject sqo,SearchDataStatistics searchDataStatistics){
            this.sqo = sqo;
            this.searchDataStatistics = searchDataStatistics;
        }
        public Object execute() throws Exception{
            return getSearchResult(sqo,searchDataStatistics);
        }
    }
    
    /**
     * Chooses the multi-module search utility when module ids are set and resolves the service
     * from the query's API key. It runs the search and pairs the results with their query object,
     * so getResultSet can read per-store settings. Failures are logged with the store name and
     * rethrown.
     */
    private ResultHolder getSearchResult(SearchQueryObject sqo, SearchDataStatistics searchDataStatistics) throws Exception {
        String storeName = null;
        try{
            long start = System.currentTimeMillis();
            ZSSearchUtil searchUtil;
            if(sqo.getModuleIds() != null) {
                searchUtil = new MultiModuleZSSearchUtil();
            } else {
                searchUtil = new ZSSearchUtil();
            }
            String serviceName = SearchGridUtil.getNameForKey(sqo.getAPIKey());
            storeName = sqo.getStoreName();
            String moduleId = sqo.getModuleId()+"";
            String methodName = "search";
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = String.class;
            // The method key identifies the search method taking one String parameter.
            int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
            SearchResults searchResults =   searchUtil.search(storeName, serviceName, moduleId, methodKey, 1, sqo, 2,searchDataStatistics,true);          
            LOGGER.log(Level.FINE,"time taken for searching in the index, chunkLogicalName : {0} is {1}",new Object[]{storeName,System.currentTimeMillis()-start});
            ResultHolder resHolder = new ResultHolder(searchResults,sqo);
            return resHolder;
        }catch(Exception e){
            LOGGER.log(Level.WARNING,"Exception while searching in index store  storeName : "+storeName, e);
            throw e;
        }
    }

    /**
     * Serializes the DOM document to the named file with indentation; transformer errors are
     * logged and not thrown.
     */
    public void writeToFile(Document document, String fileName) throws Exception
    {
        Source source = new DOMSource(document);
        Result result = new StreamResult(new File(fileName)); 
        try{
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            Properties outProp = new Properties();
            outProp.setProperty("indent","yes");
            xformer.setOutputProperties(outProp);
            xformer.transform(source,result);
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"exception while writing to file ",e);
        }
    }
    /**
     * Class-wide logger; it is used only from instance code, so it is set by the time any method
     * runs.
     */
    private static final Logger LOGGER = Logger.getLogger(Searcher.class.getName());




}
