/*
 * Builds SearchResults objects from result lists, category data and analytics results, merges
 * several serialized result strings into one SearchResults, and renders results as JSON or as an
 * XML DOM. The class extends SearchResObjMarshaller. mergeResults parses each input string with
 * the inherited toObject(String, int, boolean, String), and the class overrides that parent's
 * getCategoryInfo and toAnalyticsResult. Category work is chosen by service name:
 * CategoryClassProvider supplies the marshallers, result processors and sort processors, and the
 * JSON form comes from the service's SearchHelperPlugin. The old-style toObject also rewrites the
 * OldCategory map in place and records the traversed category path in CategoryDataServer.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.aggregations.InvalidAggregator;
import com.adventnet.zoho.search.category.CategoryClassProvider;
import com.adventnet.zoho.search.category.CategoryDataServer;
import com.adventnet.zoho.search.category.CategoryProcessorObject;
import com.adventnet.zoho.search.category.CategoryResObjMarshaller;
import com.adventnet.zoho.search.category.CategoryResultProcessor;
import com.adventnet.zoho.search.category.CategorySortProcessor;
import com.adventnet.zoho.search.category.resultobjects.Category;
import com.adventnet.zoho.search.category.resultobjects.CategoryPath;
import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;
import com.adventnet.zoho.search.old.category.OldCategory;
import com.adventnet.zoho.search.old.category.OldCategorySortProcessor;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.plugin.SearchHelperPlugin;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResObjMarshaller;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.searchanalytics.SearchAnalyticsErrorCode;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.reducer.AnalyticsReducer;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResultObject;
import com.adventnet.zoho.search.searchanalytics.resultobjects.InternalAnalyticsResult;
import com.adventnet.zoho.search.statistics.InvalidStatistics;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This class handles the processing of search output. It includes functions to transform the search
 * results to different formats.
 */

public class SearchResultProcessor extends SearchResObjMarshaller  {

    /**
     * Logger for SearchResultProcessor class
     */
    private static final Logger LOGGER = Logger.getLogger(SearchResultProcessor.class.getName());

    /**
     * Returns a SearchResults object built from the results and the old-style category object.
     */

    public SearchResults toObject(List resultList,int resCount,OldCategory categoryObj,
        ArrayList facetNameList,int categoryCount,String serviceName,String categoryPath,AnalyticsResultObject analyticsResultObject) throws Exception
    {
        SearchResults searchResults = new SearchResults ();
        searchResults.setNoOfResults(resCount);
        searchResults.addResults(resultList);
        if(analyticsResultObject != null)
        {
        	searchResults.setAnalyticsResult(analyticsResultObject);
        }
        searchResults.setCategory(categoryObj);
        //retrieve the category map from the category object
        LinkedHashMap categoryMap = categoryObj.getAllCategoryMap();
        Iterator categIter = categoryMap.keySet().iterator();
        //get top 'categoryCount' facets for those in 'facetNameList'
        while(categIter.hasNext())
        {
            HashMap keyMap = (HashMap)categIter.next();
            String categoryId = (String)keyMap.get("category_id");
            // Categories not named in facetNameList are skipped, not removed, so they keep their
            // full subcategory map.
            if(!facetNameList.contains(categoryId))
            {
                continue;
            }
            HashMap subCategMap = null;
            // A categoryCount of -1 keeps every subcategory. Any other value asks getTopCategories
            // for that many.
            if(categoryCount == -1)
            {
                subCategMap = (HashMap)categoryMap.get(keyMap);
            }
            else
            {
                subCategMap = categoryObj.getTopCategories(keyMap, categoryCount);
            }
            // Forum subcategories with a zero count are dropped. The rest get a prefixed key, e.g.
            // key "12" becomes "DYNAMIC_forums_id$$12". The prefix uses the untrimmed categoryId,
            // although the comparison trims it.
            if(categoryId.trim().equals("forums_id"))
            {
                HashMap forumSubCategMap = new HashMap();
                Iterator forumsubCategIterator = subCategMap.keySet().iterator();
                while(forumsubCategIterator.hasNext())
                {
                    String subCategKey = (String) forumsubCategIterator.next();
                    HashMap subCategValueMap = (HashMap)subCategMap.get(subCategKey);
                    // "count" must be an Integer. Any other type throws ClassCastException, which
                    // leaves toObject.
                    int count = ((Integer)subCategValueMap.get("count")).intValue();
                    if(count != 0)
                    {
                        subCategKey = "DYNAMIC_"+categoryId+"$$"+subCategKey;
                        forumSubCategMap.put(subCategKey,subCategValueMap);
                    }
                }
                subCategMap = forumSubCategMap;
            }

            if(categoryId.trim().equals("group_id_top"))
            {
                HashMap groupSubCategMap = new HashMap();
                Iterator groupsubCategIterator = subCategMap.keySet().iterator();
                while(groupsubCategIterator.hasNext())
                {
                    String subCategKey = (String) groupsubCategIterator.next();
                    HashMap subCategValues = (HashMap)subCategMap.get(subCategKey);
                    // For this category, display_name holds a numeric group id as a string. A
                    // non-numeric value throws NumberFormatException out of toObject.
                    long groupId = (Long.parseLong((String)subCategValues.get("display_name")));
                    int count = ((Integer)subCategValues.get("count")).intValue();
                    if(count != 0)
                    {
                        String groupIdStr = SearchGridUtil.getGroupName(groupId);
                        // A new inner map is built, so the original subcategory value map is not
                        // altered. Its display_name becomes the name returned by getGroupName, and
                        // the key gets the same DYNAMIC_ prefix as forums.
                        HashMap insideSubCategMap = new HashMap();
                        insideSubCategMap.put("display_name", groupIdStr);
                        insideSubCategMap.put("count", count);
                        subCategKey = "DYNAMIC_"+categoryId+"$$"+subCategKey;
                        groupSubCategMap.put(subCategKey, insideSubCategMap);
                    }
                }
                subCategMap = groupSubCategMap;
            }
            categoryMap.put(keyMap,subCategMap);
        }
        // Sorting runs only after every category has been trimmed and rewritten, and the sorted
        // map replaces the category object's map.
        OldCategorySortProcessor sortProcessor = new OldCategorySortProcessor(serviceName);
        LinkedHashMap sortedMap = sortProcessor.getSortedMap(categoryMap);
        categoryObj.setAllCategoryMap(sortedMap);
        // Records the path for this service together with the already sorted category object.
        CategoryDataServer.setPathTraversed(categoryPath, serviceName, categoryObj);
        return searchResults;
    }

    /**
     * Transforms a SearchResults object to a JSON string using the search helper plugin of its service.
     * The output has the list of results and information about the search result.
     *
     * @param searchResults The OutputObject used by search.
     * @return JSON string containing the result of search.
     */
    public String toJSON( SearchResults searchResults) throws Exception
	{
        // The plugin is looked up by the service name stored in the results, so the JSON layout
        // depends entirely on that service's plugin.
        SearchHelperPlugin searchHelperPlugin = PluginProvider.getSearchHelperPlugin(searchResults.getServiceName());
        JSONObject rootObject = searchHelperPlugin.toJSON(searchResults);
		return rootObject.toString();
	}

    /**
     * Same as toJSON(SearchResults), but passes includeFields through to the plugin's two-argument
     * toJSON.
     */
    public String toJSON(SearchResults searchResults,ArrayList<String> includeFields) throws Exception
    {
    	SearchHelperPlugin searchHelperPlugin = PluginProvider.getSearchHelperPlugin(searchResults.getServiceName());
        JSONObject rootObject = searchHelperPlugin.toJSON(searchResults,includeFields);
        return rootObject.toString();
    }

    /**
     * Transforms the SearchResults to Document-Object-Model object.
     *
     * @param searchResults The OutputObject used by search.
     * @return Document representing the search result.
     */
    public Document toDocument(SearchResults searchResults) throws Exception
	{
        int noOfResults = searchResults.getNoOfResults();

        CategoryResultObject categoryResultObject = searchResults.getCategory();

        // Start time, used only for the FINER timing log at the end.
        long start =   System.currentTimeMillis();
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

		Document document = builder.newDocument();
        Element root = document.createElement("search_res");
        document.appendChild(root);
        // no_res comes from getNoOfResults, which is set apart from the result list. It can
        // therefore differ from the number of res elements written below.
        root.setAttribute("no_res",""+noOfResults);

        if(searchResults.hasErrorResponse())
        {
            root.setAttribute("error_response", searchResults.getErrorResponse());
        }
        // When present, the category element is appended before any res element, so it is the
        // first child of search_res.
        if(categoryResultObject != null)
        {
            CategoryResultProcessor resultProcessor = CategoryClassProvider.getInstance().getResultProcessor(searchResults.getServiceName());
            Element categoryRootElement = resultProcessor.getDocument(document,categoryResultObject);
            root.appendChild(categoryRootElement);
        }
        List resultList = searchResults.getResults();
		for(int i =0; i< resultList.size(); i++)
		{
            ResultObject resObj = (ResultObject)resultList.get(i);

			Element resElem = document.createElement("res");
            root.appendChild(resElem);
			resElem.setAttribute("score",""+resObj.getScore());

            // These three attributes are written only when the result carries them. Absent keys
            // produce no attribute.
            if(resObj.containsKey("normalized_score"))
            {
                resElem.setAttribute("normalized_score",resObj.getValue("normalized_score"));
            }

            if(resObj.containsKey("bucket_id"))
            {
               resElem.setAttribute("bucket_id",resObj.getValue("bucket_id"));
            }

            if(resObj.containsKey("_zs_boosted_expr"))
            {
                resElem.setAttribute("_zs_boosted_expr",resObj.getValue("_zs_boosted_expr"));
            }
            int indexType = resObj.getIndexType();
			String index = null;
			// getIndexName is inherited. Its name is added as a final field named index_type,
			// after all of the result's own fields.
			index = getIndexName(indexType);
            for ( Iterator iterator = resObj.getFieldNames(); iterator.hasNext();)
            {
                Element fieldElem = document.createElement("field");
                String name = (String)iterator.next();
				fieldElem.setAttribute("name",name);


				Text textNode = document.createTextNode(resObj.getValue(name));
				fieldElem.appendChild(textNode);
				resElem.appendChild(fieldElem);
			}

			Element fieldElem = document.createElement("field");
			fieldElem.setAttribute("name","index_type");
			Text indexTypeNode = document.createTextNode(index);
			fieldElem.appendChild(indexTypeNode);
			resElem.appendChild(fieldElem);

			//set summary
			String summary = resObj.getSummary();
			// A null or empty summary produces no summary element.
			if (summary != null && !(summary.equals(""))){
			    Element summElem = document.createElement("summary");
				Text textNode = document.createTextNode(summary);
				summElem.appendChild(textNode);
				resElem.appendChild(summElem);
			}

            JSONArray multipleFieldSnippets = resObj.getMultipleFieldSnippets();
            // Every snippet object must contain "field" and "_zs_summary". getString throws
            // JSONException otherwise, which aborts the whole document.
            if(multipleFieldSnippets != null && multipleFieldSnippets.length() > 0)
            {
                Element multiSnipElement = document.createElement("snippets");

                for (int k=0;k<multipleFieldSnippets.length();k++)
                {
                    JSONObject snippetObj = multipleFieldSnippets.getJSONObject(k);
                    String field = snippetObj.getString("field");
                    String fieldSummary = snippetObj.getString("_zs_summary");
                    Element snipElement = document.createElement("snippet");//No I18n
                    snipElement.setAttribute("field",field);
                    Text textNode = document.createTextNode(fieldSummary);
                    snipElement.appendChild(textNode);
                    multiSnipElement.appendChild(snipElement);
                }
                resElem.appendChild(multiSnipElement);
            }
		}
        // Elapsed milliseconds for building the document, logged at FINER only.
        LOGGER.log(Level.FINER,"time taken for constructing search result xml "+(System.currentTimeMillis() - start));
		return document;
	}

    /**
     * Builds a SearchResults object with the sorted final category and the category path.
     *
     * @return SearchResults representing the search result.
     */
    public SearchResults toObject(String serviceName, int totalResults, List resList,  CategoryResultObject categoryResultObj,
        CategoryProcessorObject categoryProcessorObject, AnalyticsResultObject analyticsResultObject)
    {
        SearchResults searchResults = new SearchResults();
        searchResults.setNoOfResults(totalResults);
        searchResults.addResults(resList); 
	// An exception thrown in this block is logged, not thrown. The returned results then keep
	// their count, result list and any analytics already set, but may lack the category.
	try
        {
            if(analyticsResultObject != null)
            {
            	searchResults.setAnalyticsResult(analyticsResultObject);
            }
            Category finalCategory = null;
            if(categoryResultObj != null)
            {
                // The cast requires a Category. Any other CategoryResultObject type throws
                // ClassCastException, which the catch below handles.
                Category categoryObj = (Category)categoryResultObj;
                CategorySortProcessor sortProcessor = new CategorySortProcessor(categoryProcessorObject);
                finalCategory = sortProcessor.getFinalCategory(categoryObj);
            }
            List<CategoryPath> categoryPath = categoryProcessorObject.getCategoryPath();
            // A non-empty path is attached even when no category result exists, using an empty
            // Category to carry it.
            if(categoryPath != null && categoryPath.size() > 0)
            {
                if(finalCategory == null)
                {
                    finalCategory = new Category();
                }
               finalCategory.setCategoryPath(categoryPath);
            }
            
            if(finalCategory != null)
            {
                searchResults.setCategory(finalCategory);
            }           
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception in processing final CategorySearchResult: {0}", ex);
        }

        return searchResults;
    }

    /**
     * Returns a SearchResults object built from the results and the analytics result.
     */

    public SearchResults toObject(List resList,int resCount,AnalyticsResultObject analyticsResultObject) throws Exception
    {
        SearchResults searchResults = new SearchResults ();
        // The analytics result is stored even when it is null, unlike in the other toObject
        // variants.
        searchResults.setAnalyticsResult(analyticsResultObject);
        searchResults.setNoOfResults(resCount);
        searchResults.addResults(resList);
        return searchResults;
    }

    /**
     * Parses every input first, and the first error response found becomes the only content of the
     * returned object. Otherwise it concatenates the result lists, sums the counts, merges
     * categories, groups and then reduces analytics, and averages time taken.
     */
    public SearchResults mergeResults(String[] allResultList,int indexType, String apiKey, int noOfResults,
        List<Aggregator> aggregatorList, List<StatisticsInput> statisticsList) throws Exception
    {

        long start  =   System.currentTimeMillis();
        SearchResults allSearchResults = new SearchResults();
        Map<String, List<AnalyticsResult>> analyticsMap = new HashMap<>(); 
        long timeTaken = 0L;
        int size = allResultList.length;
        String serviceName = SearchGridUtil.getNameForKey(apiKey);
        CategoryResObjMarshaller categoryResObjMarshaller = null;
        AnalyticsReducer analyticsReducer = null;
        SearchResults[] parsedResults = new SearchResults[size];
        // Parsing runs as a separate pass before any merging. An error in any input therefore
        // returns an object holding only that error, with no results or counts.
        for (int i=0;i<size;i++) {
            parsedResults[i] = toObject(allResultList[i], indexType, false, serviceName);
            if(parsedResults[i].hasErrorResponse()) {
                allSearchResults.setErrorResponse(parsedResults[i].getErrorResponse());
                return allSearchResults;
            }
        }
        for (int i=0;i<size;i++) {
            SearchResults searchResults = parsedResults[i];
            allSearchResults.addResults(searchResults.getResults());
            // Statistics are counted only for the first two inputs, and only when there are at
            // least two. E.g. with noOfResults 10, if input 0 reports 12 results,
            // "search.enough.result.count.0" is incremented.
            if((i==0 || i==1) && size > 1) {
                if(searchResults.getNoOfResults() >= noOfResults) {
                    DataCollectionUtil.miIncrementStats("search.enough.result.count."+i, 1L);
                } else {
                    DataCollectionUtil.miIncrementStats("search.notenough.result.count."+i, 1L);
                }
            }
            LOGGER.log(Level.INFO, "All Search results {0} and search Results {1} and serviceName:- {2}", 
            new Object[]{allSearchResults.getNoOfResults(), searchResults.getNoOfResults(),serviceName});
            allSearchResults.setNoOfResults(allSearchResults.getNoOfResults() + searchResults.getNoOfResults());
            timeTaken += searchResults.getTimeTaken();
            if(searchResults.getCategory() != null) {
                // The first input with a category creates an empty category object from the
                // service's marshaller. The same marshaller then merges every later category into
                // it.
                if(allSearchResults.getCategory() == null) {
                    categoryResObjMarshaller = CategoryClassProvider.getInstance().getResObjMarshaller(serviceName);
                    CategoryResultObject categoryResultObject = categoryResObjMarshaller.getCategoryObject();
                    allSearchResults.setCategory(categoryResultObject);
                }
                categoryResObjMarshaller.mergeCategoryObjects(allSearchResults.getCategory(), searchResults.getCategory());
            }
            try {
                // The reducer is created only when some input has analytics. A failure while
                // grouping one input is logged and does not stop the loop.
                if(searchResults.getAnalyticsResultObject() != null) {
                	if(analyticsReducer == null) {
                		analyticsReducer = new AnalyticsReducer();
                	}
                	analyticsReducer.groupAnalyticsResults(searchResults.getAnalyticsResultObject(), analyticsMap);
                }
            } catch(Exception e) {
            	LOGGER.log(Level.INFO, "Exception while grouping analytics results");
            }
            
        }
		// Analytics are built only when the merged count is above zero and at least one aggregator
		// or statistic was requested. Both lists must be non-null.
		if(allSearchResults.getNoOfResults() > 0 && (!aggregatorList.isEmpty() || !statisticsList.isEmpty())) {
			try {
                AnalyticsResultObject analyticsResultObject = new AnalyticsResultObject();
                allSearchResults.setAnalyticsResult(analyticsResultObject);
                // A non-null reducer means at least one input returned analytics, and those
                // grouped results are reduced together.
                if(analyticsReducer != null) {
                	 analyticsReducer.reduceAnalytics(analyticsResultObject, analyticsMap, aggregatorList, statisticsList);
                } else {
                	// No input returned analytics, so each request gets an error result. Invalid
                	// requests get their own invalid response. The rest get INTERNAL_SERVER_ERROR.
                	// The TreeMap orders entries by ascending order ID, and a later entry with an
                	// equal ID overwrites an earlier one.
                	Map<Integer, AnalyticsResult> reorderMap = new TreeMap<>();
                	for(Aggregator agg : aggregatorList) {
                		if(agg instanceof InvalidAggregator) {
                			AnalyticsReducer.constructInvalidAggregationResponse(agg, reorderMap);
                		} else {
                			JSONObject errorMsgObj = new JSONObject();
                			errorMsgObj.put("error_code", SearchAnalyticsErrorCode.INTERNAL_SERVER_ERROR.getErrorCode());
                			errorMsgObj.put("error_message", SearchAnalyticsErrorCode.INTERNAL_SERVER_ERROR.getErrorMessage());
                			AnalyticsResult analyticsResult = new AnalyticsResult(Type.getAnalyticsType(agg.getAggType().name()), agg.getFieldName(), errorMsgObj, true);
                			reorderMap.put(agg.getOrderID(), analyticsResult);
                		}
                	}
                	for(StatisticsInput stats : statisticsList) {
                		if(stats instanceof InvalidStatistics) {
                			AnalyticsReducer.constructInvalidStatisticsResponse(stats, reorderMap);
                		} else {
                			JSONObject errorMsgObj = new JSONObject();
                			errorMsgObj.put("error_code", SearchAnalyticsErrorCode.INTERNAL_SERVER_ERROR.getErrorCode());
                			errorMsgObj.put("error_message", SearchAnalyticsErrorCode.INTERNAL_SERVER_ERROR.getErrorMessage());
                			AnalyticsResult analyticsResult = new AnalyticsResult(Type.getAnalyticsType(stats.getStatsType().name()), stats.getDimensionField(), stats.getMeasureFields(), errorMsgObj, null, true);
                			reorderMap.put(stats.getOrderID(), analyticsResult);
                		}
                	}
                	// Adds the results in order-ID order, e.g. IDs 2, 0, 1 are added as 0, 1, 2.
                	reorderMap.values().forEach(analyticsResultObject::addAnalyticsResult);
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO,"Exception while reducing analytics results");
            }
		}

        // Average time per input, using integer division. E.g. 30 and 45 ms over 2 inputs gives
        // 37. With no inputs the division is skipped and no time is set.
        if(size > 0){
            timeTaken = timeTaken/size;
            allSearchResults.setTimeTaken(timeTaken);
        }
        long time = System.currentTimeMillis() - start;
        LOGGER.log(Level.FINER, "Time taken for mergeResults  {0} ", time);
        // Records the total merge duration, not the averaged search time.
        DataCollectionUtil.miSearchStats("merge.results", time);
        return allSearchResults;
    }

    @Override
    public CategoryResultObject getCategoryInfo(String serviceName,boolean decodedAlready,JSONObject categoryObj)
    {
        // Delegates to the marshaller registered for the service. The decodedAlready flag is
        // passed through unchanged.
        CategoryResObjMarshaller categoryResObjMarshaller = CategoryClassProvider.getInstance().getResObjMarshaller(serviceName);
        CategoryResultObject categoryResultObject = categoryResObjMarshaller.getCategoryInfo(decodedAlready,categoryObj);
        return categoryResultObject;
    }

	/**
	 * Copies the result's unique-key value into resObject under the name configured as
	 * uniqueLuceneId. Both field names are read from the service's index helper configuration.
	 */
	private void addPKID(SearchResults searchResults,ResultObject resObj,JSONObject resObject){
		String uniqueKeyInIndex = null;
		String uniqueLuceneId = null;
		try {
			uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(searchResults.getServiceName(),
					SearchGridConstants.uniqueKeyInIndex);
			uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(searchResults.getServiceName(),
					SearchGridConstants.uniqueLuceneId);

			if (resObj.containsKey(uniqueKeyInIndex)) {
				String value = resObj.getValue(uniqueKeyInIndex);
				// Keeps everything after the first underscore, e.g. "5_1001" becomes "1001". With
				// no underscore, indexOf gives -1, so the start index is 0 and the whole value is
				// kept.
				value = value.substring(value.indexOf("_") + 1, value.length());
				resObject.put(uniqueLuceneId, value);
			}
		}catch (Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while getting uniqueKeyInIndex ::: serviceName :::  {0}" +
							" uniqueKey in index ::: {1} uniqueLuceneId ::: {2} and exception is ::: {3}",
					new Object[]{searchResults.getServiceName(), uniqueKeyInIndex, uniqueLuceneId, ex});
		}
	}

    @Override
    protected AnalyticsResult toAnalyticsResult(JSONObject jsonObject)
	{
		// Each key that is absent leaves its value null, and InternalAnalyticsResult is built with
		// those nulls.
		Type analyticsType = null;
		String analyticsName = null;
		Object value = null;
		
		if(jsonObject.has("analytics_type"))
		{
			// "analytics_type" must be a JSON string. Any other type throws ClassCastException.
			String type = (String) jsonObject.get("analytics_type");
			analyticsType = Type.getAnalyticsType(type);
		}
		
		if(jsonObject.has("analytics_name"))
		{
			 analyticsName = jsonObject.getString("analytics_name");
		}
		
		if(jsonObject.has("value"))
		{
			value = jsonObject.get("value");
		}
		AnalyticsResult analyticsResult = new InternalAnalyticsResult(analyticsType, value, analyticsName);
		return analyticsResult;	
	}

}
