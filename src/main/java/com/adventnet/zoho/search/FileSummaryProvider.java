/*
 * Fills each search result with a file summary fetched from distributed storage. populateInResults
 * groups results by block id and builds one GetSummaryCallable per block, holding that block's
 * file names, formats and encryption flags. It runs all the callables on a shared pool with a time
 * limit. Each callable opens a client for its block and returns a map from file name to summary.
 * The maps are merged, then each result is matched back by its "search_" plus unique id name and
 * passed to SummaryUtil.encodeFileSummary, with null when no summary came back.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.thread.ZSCallable;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class FileSummaryProvider
{

	/**
	 * Supplies the field list, multi-field flag, optional query override and highlight tag that
	 * are read at the start of each populateInResults call.
	 */
	private SummaryConfig summaryConfig;
	/**
	 * One pool shared by all instances; the summary task for each block runs here.
	 */
	private static ZSThreadPool summaryThreadExecutors = ExecutorsManager.subscribe("FileSummaryProvider");
	private static final Logger LOGGER = Logger.getLogger(FileSummaryProvider.class.getName());

	public FileSummaryProvider(SummaryConfig summaryConfig)
	{
		this.summaryConfig = summaryConfig;
	}

	/*
	 * Populates the given search results with file summaries.
	 * The result objects are grouped by their dfsBlockId so that the files in a block are fetched in a single call.
	 * Once the summaries are fetched they are added to the result objects.
	 */
	public void populateInResults(String searchQuery, SearchResults searchResults, boolean isNewFieldModel) throws Exception
	{
		JSONArray fetchSummFields 		= summaryConfig.getFileFields();								// gets the fields in which summary has to be created
		boolean isMultiFieldSummary		= summaryConfig.isMultiFieldSnippet();							// checks whether multifield summary. or normal summary
		String fetchSummQuery			= summaryConfig.getQuery(); 									// this field is filled for fetch summary api.
		SearchDFSConstants.HighlightTag highlightTag = summaryConfig.getHighlightTag();
		// A query set on the config, as in the fetch summary case, wins over the search query; the
		// search query is used only when none is set.
		if(fetchSummQuery == null)
		{
			fetchSummQuery = searchQuery;
		}

		List finalResultsList				= searchResults.getResults();

		HashMap <String, ArrayList> dfsBlockVsResObjMap			= new HashMap<>();
		ArrayList	resObjList = new ArrayList<>();
		// Field names differ between the old and new field model, so each key is looked up once
		// for the flag given.
		String dfsBlockIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldModel);
		String serviceKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel);
		String moduleIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
		String isEncryptedKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldModel);

		// Groups results by block id, keeping their order within a block. For example, A in b1, B
		// in b2 and C in b1 give {b1: [A, C], b2: [B]}, so two tasks are made. A result with a
		// null, blank or "null" block id gets no task but still goes through the final loop.
		for(int i = 0; i < finalResultsList.size(); i++)
		{
			ResultObject resObject		= (ResultObject) finalResultsList.get(i);
			String resObjBlockId 		= resObject.getValue(dfsBlockIdKey);
			if(resObjBlockId == null || "".equals(resObjBlockId.trim()) || "null".equalsIgnoreCase(resObjBlockId))
			{
				continue;
			}
			if(dfsBlockVsResObjMap.containsKey(resObjBlockId))
			{
				resObjList 		= dfsBlockVsResObjMap.get(resObjBlockId);
				resObjList.add(resObject);
			}
			else
			{
				resObjList 		= new ArrayList<>();
				resObjList.add(resObject);
				dfsBlockVsResObjMap.put(resObjBlockId, resObjList);
			}
		}

		LOGGER.log(Level.FINEST, "dfsBlockVsResObjMap = {0}",dfsBlockVsResObjMap);

		List		completeResultList	= new ArrayList<>();
		List		callableList	= new ArrayList<>(dfsBlockVsResObjMap.size());
		Iterator	iter = dfsBlockVsResObjMap.keySet().iterator();
		String service = null;
		String moduleId = null;
		while(iter.hasNext())
		{
			String blockId = (String)iter.next();
			String ownerStoreName = null;
			// Reset per block so that a module id from an earlier block is not reused when the
			// first result of this block has none.
			moduleId = null;
			resObjList = dfsBlockVsResObjMap.get(blockId);
			// One row per result in the block: file name, summary file format, and the encrypted
			// flag as text, where a missing value becomes "null".
			String[][] fileNameArray =new String[resObjList.size()][3];
			String subDir = null;
			for (int i = 0; i < resObjList.size(); i++) 
			{
				ResultObject resObject = (ResultObject) resObjList.get(i);
				// service is overwritten for each result, so the private field lookup and the task
				// below use the service of the block's last result.
				service = resObject.getValue(serviceKey);
				
				// Store name, sub directory and module id come from the first result only and
				// apply to the whole block.
				if(i == 0) 
				{
					String ownerStoreNameKey = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.storeNameKeyForIndex);
					ownerStoreName = resObject.getValue(ownerStoreNameKey);
					
					LOGGER.log(Level.FINEST, "service = {0}  ownerStoreNamekey = {1}  ownerStoreName = {2}", new Object[]{service, ownerStoreNameKey, ownerStoreName});
					subDir = resObject.getValue("_zs_dfs_sub_dir");
					if(resObject.containsKey(moduleIdKey)) {
					    moduleId = resObject.getValue(moduleIdKey);
                    }
				}
				String summaryFileFormat = IndexConfigManager.getSummaryFileFormatForSearching(service, resObject);
				String uniqueIdKey = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.uniqueKeyInIndex);
				String docIdIn = resObject.getValue(uniqueIdKey);
				// This name is the key the summary maps use; the final loop rebuilds it the same
				// way to find each result's summary.
				String dfsFileName = "search_" + docIdIn;
				fileNameArray[i][0] =  dfsFileName;
				// The format must not be null here, since trim is called on it.
				fileNameArray[i][1] =  summaryFileFormat.trim();
				fileNameArray[i][2] = String.valueOf(resObject.getValue(isEncryptedKey));
			}
			
			JSONArray privateFilesToExclude = FieldUtil.getPrivateFileFields(service, ownerStoreName, moduleId);
			JSONArray fileFields = new JSONArray();
			boolean isInclude = true;
			boolean fetchAllSummary = true;
			// Decides what to summarize. Fields requested in the config become an include list;
			// otherwise the private fields for this store and module become an exclude list; with
			// neither, everything is summarized.
			if(fetchSummFields != null && fetchSummFields.length() >0)
			{
				fileFields = fetchSummFields;
				isInclude = true;					
				fetchAllSummary = false;
			}
			else if (privateFilesToExclude != null && privateFilesToExclude.length()>0){
				fileFields = privateFilesToExclude;
				isInclude = false;					
				fetchAllSummary = false;
			}else{
				fetchAllSummary = true;
			}  	

			LOGGER.log(Level.FINEST," in searcher,  searchQuery ::{0}", fetchSummQuery);
			LOGGER.log(Level.FINEST," in searcher,  fetchSummFields ::{0}", fetchSummFields);
			LOGGER.log(Level.FINEST," in searcher,  privateFileToExclude ::{0}", privateFilesToExclude);
			LOGGER.log(Level.FINEST," in searcher,  fileFields ::{0}" ,fileFields);
			LOGGER.log(Level.FINEST," in searcher,  isInclude ::{0}", isInclude);
			LOGGER.log(Level.FINEST," in searcher,  fetchAllSummary ::{0}", fetchAllSummary);


			callableList.add(new GetSummaryCallable(blockId, ownerStoreName, service, subDir, fetchSummQuery, fileNameArray,  fileFields, isInclude, fetchAllSummary, isMultiFieldSummary, highlightTag));
		}

		// Runs every block task on the shared pool with a limit of summaryTimeOutValue seconds.
		List resultsList = summaryThreadExecutors.invokeAll(callableList, SearchGridConstants.summaryTimeOutValue, TimeUnit.SECONDS);
		for(int j = 0; j < resultsList.size(); j++)
		{
			Future future = (Future) resultsList.get(j);
			try 
			{
				// A cancelled or failed task is logged and skipped, so only that block's results
				// miss a summary while the others still get theirs.
				HashMap	resultsSummaryMap = (HashMap) future.get(); //may block for sometime.
				completeResultList.add(resultsSummaryMap);   
			}
			catch(CancellationException e)
			{
				LOGGER.log(Level.SEVERE, "Exception getting summary for search results from multiple Blocks. Some other results might have been returned.");
				future.cancel(true);
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while getting summary for the search results ", e);
				future.cancel(true);
			}
		}
		//Putting all summaries in one HashMap
		HashMap summaryMap = new HashMap<>();
		// Null or empty maps, which a failed task returns, are skipped. Keys are file names, so a
		// name found in two maps keeps the value from the later one.
		for(int i = 0; i < completeResultList.size(); i++)
		{
			HashMap sumMap = (HashMap) completeResultList.get(i);
			if(sumMap == null || sumMap.isEmpty())
			{
				continue;
			}
			summaryMap.putAll( (HashMap<? extends Object, ? extends Object>) completeResultList.get(i));
		}

		LOGGER.log(Level.FINEST, "All summaries put together in a HashMap : {0}", summaryMap);

		// These internal fields are stripped from every result, including results that had no
		// block id.
		String[] removeFields = {"_zs_store_name","_zs_is_split"};
		//adding summaries to searchResults.
		for(int i = 0; i< finalResultsList.size(); i++)
		{
			ResultObject resObject = (ResultObject)finalResultsList.get(i);
			
			for(int x = 0 ; x < removeFields.length; x++){
				String fieldName = removeFields[x];
				resObject.removeField(fieldName);
			}
			service = resObject.getValue(serviceKey);
			String uniqueIdKey = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.uniqueKeyInIndex);
			String docIdIn = resObject.getValue(uniqueIdKey);
			String dfsFileName = "search_" + docIdIn;
			String summary = null;
			// A result with no entry keeps summary null and is still passed to encodeFileSummary.
			if(summaryMap.containsKey(dfsFileName))
			{
				summary = (String) summaryMap.get(dfsFileName);
			}

			SummaryUtil.encodeFileSummary(isMultiFieldSummary, resObject, summary, summaryConfig); 

			LOGGER.log(Level.FINEST, "resObject with summary : {0}",resObject);
		}
	}

	/**
	 * Fetches summaries for all files of one block. The fragment count of 2, fragment size of 50,
	 * text summary size of 200, 30000 characters to process and the highlight class are fixed in
	 * the constructor; the other values are set per block.
	 */
	class GetSummaryCallable extends ZSCallable
	{
		private String dfsBlockId;
		private String ownerStoreName;
		private String serviceName;
		private String subDir;
		private String queryString;
		String[][] fileNameArray;
		int noOfFragments;
		int fragmentSize;
		int textSummarySize;
		long charsToProcessForSummary;
		String highlightClass;
		JSONArray fileFields;
		boolean isInclude;
		boolean fetchAllSummary;
		boolean isMultiFieldSummary;
		SearchDFSConstants.HighlightTag highlightTag;

		public GetSummaryCallable(String blockId, String ownerStoreName, String serviceName, String subDir, String searchQuery, String[][] fileNameArray, JSONArray fileFields, boolean isInclude, boolean fetchAllSummary, boolean isMultiFieldSummary, SearchDFSConstants.HighlightTag highlightTag)
		{
			dfsBlockId = blockId;
			this.ownerStoreName = ownerStoreName;
			this.serviceName = serviceName;
			this.subDir = subDir;
			this.queryString = searchQuery;
			this.fileNameArray = fileNameArray;
			this.noOfFragments = 2;
			this.fragmentSize = 50;
			this.textSummarySize = 200;
			this.charsToProcessForSummary = 30000L;
			this.highlightClass = "searchres_highlight";
			this.fileFields = fileFields;
			this.isInclude = isInclude;
			this.fetchAllSummary = fetchAllSummary;
			this.isMultiFieldSummary = isMultiFieldSummary;
			this.highlightTag = highlightTag;
		}

		/**
		 * Opens a storage client for the block, turns fileFields into a list of names, reads the
		 * block details and asks ZSSearchUtil for the summaries. Any exception is logged with the
		 * store, service and block id, and the map held at that point, normally empty, is
		 * returned. The client is closed in finally whether or not the fetch worked, and a failure
		 * to close is only logged.
		 */
		public Object execute() throws Exception
		{
			FSClient dfsClient	= null;
			HashMap result		= new HashMap();
			try
			{	

				dfsClient = DFSUtil.getFSClient(ownerStoreName, serviceName, dfsBlockId, subDir);
				ArrayList entryList = new ArrayList();
				for(int k =0 ; k < fileFields.length(); k++){
					entryList.add(fileFields.getString(k));
				}

				BlockInfo fileInfo 	=  dfsClient.getBlockDetails("", dfsBlockId);
				ZSSearchUtil zsSearchUtil = new ZSSearchUtil(); 
				result =  zsSearchUtil.getSummary(serviceName, ownerStoreName, fileInfo, fileNameArray, queryString, noOfFragments, fragmentSize, highlightClass, charsToProcessForSummary, textSummarySize, entryList, isInclude, isMultiFieldSummary, highlightTag);

			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception during getResponse. storeName = "+ ownerStoreName +",   dfsServiceName = "+ serviceName +",   dfsBlockId = "+ dfsBlockId ,e);

			} 
			finally
			{
				try {
					if(dfsClient != null)
					{
						dfsClient.close();
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINER, "Exception while returning DFS Client : ", e);
				}
			}
			return result;
		}
	}
}
