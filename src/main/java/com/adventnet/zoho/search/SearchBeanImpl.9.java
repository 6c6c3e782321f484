package com.adventnet.zoho.search;

import com.adventnet.zoho.search.aggregations.AggregationUtil;
import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.CategoryDataServer;
import com.adventnet.zoho.search.category.CategoryDefn;
import com.adventnet.zoho.search.category.FacetFieldDefn;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.old.category.SpecialCategoriesUtil;
import com.adventnet.zoho.search.searchanalytics.SearchAnalyticsUtil;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.util.StatisticsUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBeanImpl implements SearchBean 
{

	private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());
	public static int maxValueForMonthCategory = 11;

	/**
	 * Each key maps to an ArrayList of values. An empty list is logged but still added. A type
	 * other than OR, AND or NOT adds nothing.
	 */
	private void addFilterCriteria(SearchQueryObject sqo,HashMap criteriaMap,String type) {

		if(criteriaMap != null && !criteriaMap.isEmpty()) {

			Iterator iter = criteriaMap.keySet().iterator();

			while(iter.hasNext()) {
				String fieldName = (String)iter.next();
				ArrayList fieldList = (ArrayList) criteriaMap.get(fieldName);
				if(fieldList.isEmpty())
					LOGGER.log(Level.SEVERE,"Filter Criteria is Empty for fieldName: {0} servicename: {1}",new Object[]{fieldName,sqo.getServiceName()});
				if(type.equals("OR")) {

					sqo.addORFilter(fieldName,fieldList);
				} 
				else if(type.equals("AND")) {

					sqo.addANDFilter(fieldName, fieldList);
				} 
				else if(type.equals("NOT")) {

					sqo.addNOTFilter(fieldName, fieldList);
				}
			}
		}

	}

	private void addAllCategCriteria(SearchQueryObject sqo, String serviceName, String categoryIdIn, String pathTraversed) throws Exception {
		LOGGER.log(Level.FINEST," path traversed in addallcategcriteria   {0}",pathTraversed);
		boolean dynamicCateg=true;
		String categoryId = null;
		String categCriteria = null;

		if(categoryIdIn != null && categoryIdIn.startsWith("DYNAMIC_")){
			dynamicCateg=true;
			// A dynamic id has the form DYNAMIC_<categoryId>$$<criteria>. For example,
			// "DYNAMIC_12$$open" gives categoryId "12" and criteria "open". Without "$$" in the
			// id, substring throws.
			categoryId = categoryIdIn.substring(categoryIdIn.indexOf('_')+1,categoryIdIn.indexOf("$$"));
			categCriteria = categoryIdIn.substring(categoryIdIn.indexOf("$$")+2,categoryIdIn.length());
		}else{
			categoryId = categoryIdIn;
		}
		LOGGER.log(Level.FINEST," category id is cc {0}",categoryId);

		Object obj = CategoryDataServer.getCategDefn(serviceName, categoryId);

		// A non-blank dynamic criteria becomes a single-value AND filter on the definition's
		// criteria field. A missing or blank criteria, or the literal "null", falls back to
		// addCategCriteria.
		if(dynamicCateg && (categCriteria != null) && !categCriteria.trim().equals("null") & !categCriteria.trim().equals(""))
		{	LOGGER.log(Level.FINEST,"inside dynamiccateg check");
			if(obj instanceof CategoryDefn){
				LOGGER.log(Level.FINEST,"inside dynamiccateg check if");
				String criteriaField = ((CategoryDefn)obj).getCriteriaField();
				ArrayList list = new ArrayList();
				list.add(categCriteria);
				sqo.addANDFilter(criteriaField,list);
			}else{
				LOGGER.log(Level.FINEST," obj is {0}",obj);
			}
		}else {
			addCategCriteria(sqo,obj);
		}
		// pathTraversed is a comma-separated list of ids, each handled like categoryIdIn. Every
		// level adds its own AND filter on top of the leaf's filter. A dynamic token whose
		// definition is not a CategoryDefn adds nothing.
		if(pathTraversed != null)
		{
			StringTokenizer strTok = new StringTokenizer(pathTraversed,",");
			while(strTok.hasMoreTokens())
			{
				String tok = strTok.nextToken();
				LOGGER.log(Level.FINEST," in while loop :{0}",tok);
				if(tok.startsWith("DYNAMIC_")){
					categoryId = tok.substring(tok.indexOf('_')+1,tok.indexOf("$$"));
					categCriteria = tok.substring(tok.indexOf("$$")+2,tok.length());
					obj = CategoryDataServer.getCategDefn(serviceName, categoryId);

					if(obj instanceof CategoryDefn){
						LOGGER.log(Level.FINEST,"inside dynamiccateg check if");
						String criteriaField = ((CategoryDefn)obj).getCriteriaField();
						ArrayList list = new ArrayList();
						list.add(categCriteria);
						sqo.addANDFilter(criteriaField,list);
					}
				}else{
					obj = CategoryDataServer.getCategDefn(serviceName, tok);
					addCategCriteria(sqo,obj);
				}
			}
		}

	}

	private  void addCategCriteria(SearchQueryObject sqo, Object obj) throws Exception
	{
		// A CategoryDefn adds no filter here; only a FacetFieldDefn narrows the query. Any other
		// object, including null, leaves sqo unchanged.
		if(obj instanceof CategoryDefn)
		{
			LOGGER.log(Level.FINER," categ defn object is {0}",obj);
		} else 
		{
			if(obj instanceof FacetFieldDefn)
			{
				FacetFieldDefn facetFieldDefn = (FacetFieldDefn)obj;
				String criteriaValue = facetFieldDefn.getCriteriaValue();
				boolean isSpecialCriteria = SearchGridUtil.isSpecialCriteria(criteriaValue);
				if(!isSpecialCriteria)
				{
					String criteriaField = facetFieldDefn.getCriteriaField();
					ArrayList criteriaList = new ArrayList();
					criteriaList.add(criteriaValue);
					sqo.addANDFilter(criteriaField,criteriaList);
				} else
				{
					// THIS_YEAR and LAST_YEAR are rewritten to the year__N form so one parse
					// serves all three. For example, "YEAR__3" passes 3 to getYearsList. A
					// non-integer after "__" throws NumberFormatException to the caller.
					if(criteriaValue.startsWith("YEAR__") || criteriaValue.startsWith("THIS_YEAR") || criteriaValue.startsWith("LAST_YEAR"))
					{
						if(criteriaValue.startsWith("THIS_YEAR")){
							criteriaValue="year__0";
						}else if(criteriaValue.startsWith("LAST_YEAR")){
							criteriaValue="year__1";
						}
						ArrayList criteriaList = new ArrayList();
						String yearsSubString = criteriaValue.substring(criteriaValue.indexOf("__")+2);
						int lastNoOfyears = Integer.parseInt(yearsSubString);
						criteriaList = SpecialCategoriesUtil.getYearsList(lastNoOfyears);
						sqo.addANDORFilter("year",criteriaList);
					}
					// These checks are not chained with else. The rewritten values ("year__0",
					// "month__0", "day__0") are lowercase, so startsWith, being case-sensitive,
					// never lets one value match a later block. Only one block fires per criteria
					// value.
					if(criteriaValue.startsWith("MONTH__") || criteriaValue.startsWith("THIS_MONTH"))
					{
						ArrayList criteriaList = new ArrayList();
						if(criteriaValue.startsWith("THIS_MONTH")){
							criteriaValue="month__0";
						}
						String monthsSubString = criteriaValue.substring(criteriaValue.indexOf("__")+2);
						int lastNoOfMonths = Integer.parseInt(monthsSubString);
						// The month count is capped at maxValueForMonthCategory, so "MONTH__15" is
						// treated as 11. The field is public, static and not final, so changing it
						// affects every caller.
						if(lastNoOfMonths > maxValueForMonthCategory){
							LOGGER.log(Level.SEVERE,"Max No of Months for OldCategory exceeded by 11.Given Value is:{0}Changing to max Value:{1}",new Object[]{lastNoOfMonths,maxValueForMonthCategory});
							lastNoOfMonths = maxValueForMonthCategory;
						}
						criteriaList = SpecialCategoriesUtil.getMonthsList(lastNoOfMonths);
						sqo.addANDORFilter("month",criteriaList);
					}
					if(criteriaValue.startsWith("THIS_WEEK") || criteriaValue.startsWith("DAY__") || criteriaValue.startsWith("THIS_DAY"))
					{
						ArrayList criteriaList = new ArrayList();
						Calendar calendar = Calendar.getInstance();
						String dayOfWeekStr = "";
						// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) in the default time
						// zone. On a Wednesday, THIS_WEEK becomes "day__4".
						if(criteriaValue.startsWith("THIS_WEEK")){
							int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
							dayOfWeekStr = dayOfWeek+"";
							LOGGER.log(Level.FINER,"facetField Value is>>>>>>>WEEK>>>{0}",dayOfWeekStr);
							criteriaValue="day__"+dayOfWeekStr;
						}else if(criteriaValue.startsWith("THIS_DAY")){
							criteriaValue="day__0";
						}   
						String daysSubString = criteriaValue.substring(criteriaValue.indexOf("__")+2);
						int lastNoOfDays = Integer.parseInt(daysSubString);
						criteriaList = SpecialCategoriesUtil.getDaysList(lastNoOfDays);
						sqo.addANDORFilter("day",criteriaList);
					} 
				}
			}
		}
	}

	/**
	 * For dynamic ids this returns the text after "$$", for a FacetFieldDefn its criteria value,
	 * and otherwise null.
	 */
	private String getCategIdCriteriaValue(String serviceName,String categoryId) throws Exception
	{
		String criteriaValue=null;
		if(categoryId != null && categoryId.startsWith("DYNAMIC_")){
			criteriaValue = categoryId.substring(categoryId.indexOf("$$")+2,categoryId.length());
			return criteriaValue;
		}

		Object obj = CategoryDataServer.getCategDefn(serviceName, categoryId);
		if(obj instanceof FacetFieldDefn)
		{
			FacetFieldDefn facetFieldDefn = (FacetFieldDefn)obj;	
			criteriaValue = facetFieldDefn.getCriteriaValue();
		}  
		return criteriaValue;
	}

	private ArrayList getPathTraversedCriteriaValueList(ArrayList categoryIdsList, String serviceName) throws Exception
	{
		String criteriaValue = null;
		ArrayList criteriaValueList = new ArrayList();	

		// Nulls are kept, so the result stays index-aligned with categoryIdsList.
		for(int i=0;i<categoryIdsList.size();i++)
		{
			String categId = (String)categoryIdsList.get(i);
			criteriaValue = getCategIdCriteriaValue(serviceName,categId);
			criteriaValueList.add(criteriaValue);
		}
		return criteriaValueList;
	}

	/**
	 * This mutates its inputs. The Sort objects in sortConfig get their fields, types and criteria
	 * rewritten, and serviceVsFieldsList gets fields appended. sortConfig, servicesList and
	 * serviceVsFieldsList must be non-null.
	 */
	private SearchQueryObject populateSearchQueryObject(String query,int start,int noOfResults,boolean fetchSearchResults,
			boolean fetchSpellSuggestion,SummaryConfig summaryConfig, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsArrObj, String indexDir,String storeName,int indexType,String apiKey,boolean splitDirectory,boolean fetchAllFieldsForService,ArrayList serviceVsFieldsList,boolean isSharedIndexCache,ArrayList servicesList,String serviceName,String moduleId, boolean returnOnlyCountIfMoreResults, boolean isFindMatchingFields, boolean isNewFieldModel) throws Exception
	{

		// These flags are computed first because the Lucene 9 flag feeds both aggregation and
		// statistics validation. It also decides float versus double for sort field type 3.
		boolean isInverseIndexEnabledAccount = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName);
		SearchDFSConstants.SEARCH_POLICY searchpolicy = SearchPolicyUtil.getAccountSearchPolicy(storeName, serviceName);
		int clientType = ZSSearchUtil.getDFSClientBasedOnSearchPolicy(isInverseIndexEnabledAccount, searchpolicy);
		boolean isLucene9Account = LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName);

		SearchQueryObject sqo = getSQO(serviceName,query,start, noOfResults);
		// Config values go through Integer.parseInt, so a non-numeric setting throws out of this
		// method.
		sqo.setBatchSize(Integer.parseInt(SearchGridUtil.getConfValue("batch-search-size", "5000")));
		sqo.setNewFieldModel(isNewFieldModel);
		sqo.setFetchSearchResult(fetchSearchResults);
		sqo.setFetchSpellSuggestion(fetchSpellSuggestion);
		sqo.setRecordBoostObj(recordBoostObj);
		sqo.setSplitDirectory(splitDirectory);
		sqo.setFieldsForServiceCall(fetchAllFieldsForService);
		sqo.setAPIKey(apiKey);
		sqo.setFindMatchedFields(isFindMatchingFields);
		sqo.setCheckSearchThreshold(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-search-threshold-validation-enabled", "false")));
		
		sqo.addMultiValFieldsNeedForSearch(true);
		sqo.setPerFieldAnalNeedForSearch(true);

		String categoryServiceName = serviceName;

		// Analytics validation errors are only logged. The search still runs, and it may carry
		// aggregators but no statistics if the statistics step throws after the aggregators were
		// set.
		if(analyticsParamsArrObj!=null && !analyticsParamsArrObj.isEmpty() && AggregationUtil.isAggregationEnabledForAccount(storeName)) {

		try
		{
			SearchAnalyticsUtil analyticsUtil = new SearchAnalyticsUtil();
			Map<Type.Category, JSONArray> segregatedAnalyticsInputParams = analyticsUtil.segregateAnalyticsInputParams(analyticsParamsArrObj);


			// Aggregation segment
			if(segregatedAnalyticsInputParams.get(Type.Category.AGGREGATION) != null) {
				JSONArray aggregationParamsArr = segregatedAnalyticsInputParams.get(Type.Category.AGGREGATION);
				AggregationUtil utilObj = new AggregationUtil(aggregationParamsArr);
				List<Aggregator> aggregators = utilObj.validateAndGetAggregator(serviceName,storeName,moduleId, isLucene9Account);
				sqo.setAggregatorList(aggregators);
			}

			//Statistics segment
			if(segregatedAnalyticsInputParams.get(Type.Category.STATISTICS) != null) {
				JSONArray statisticsParamsArr = segregatedAnalyticsInputParams.get(Type.Category.STATISTICS);
				StatisticsUtil utilObj = new StatisticsUtil(statisticsParamsArr);
				List<StatisticsInput> StatisticsInputs = utilObj.validateAndGetStatsInput(serviceName,storeName,moduleId, isLucene9Account);
				sqo.setStatisticsList(StatisticsInputs);
			}
		} catch (Exception e) {
			LOGGER.info("Exception during analytics Validation");
		}
}


		// The category service name comes from the first listed service; with an empty list the
		// request's serviceName is used.
		if(servicesList.size()>0){
			categoryServiceName = SearchGridUtil.getServiceCategoryName(""+servicesList.get(0));
		}
		sqo.setCategoryServiceName(categoryServiceName);
			
		if(summaryConfig != null && summaryConfig.isSummaryEnabled())
		{
			populateSummaryConfigInSQO(serviceName, moduleId, summaryConfig, sqo);
		}
		
		if(!isSharedIndexCache)
		{
			isSharedIndexCache= SearchGridUtil.isKeepAliveIndex(storeName);
		}
		sqo.setSharedCache(isSharedIndexCache);
		
		// This applies only when a restricted field list is requested. Validation fields of every
		// service, and "is_migrated" for migration-enabled services or accounts, are added so
		// results still carry them.
		if(!serviceVsFieldsList.isEmpty() && !fetchAllFieldsForService){
			for(int i=0;i<servicesList.size();i++){
				if(servicesList.get(i) != null){
					HashMap fieldsNeededForValidationMap = IndexConfigManager.getPairValuedIndexConfiguration(servicesList.get(i).toString(), SearchGridConstants.fieldsNeededForValidation);
					if(fieldsNeededForValidationMap != null){
						Iterator itr = fieldsNeededForValidationMap.keySet().iterator();
						while (itr.hasNext()) {
							String fieldName = (String)itr.next();
							if( !serviceVsFieldsList.contains(fieldName)){
								serviceVsFieldsList.add(fieldName);
							}
						}
					}
				}
			}
			if(IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
				serviceVsFieldsList.add("is_migrated");
			}
			sqo.setFieldsListForService(serviceVsFieldsList);
		}
		Sort[] sorts = sortConfig.getSorts();
		for(Sort sort : sorts)
		{
			int sortCriteria = sort.getSortCriteria();
			// Time sort replaces any given sort fields with a single long "time" field and keeps
			// the direction.
			if(sortCriteria == 1) // sort by time
			{
				ZSSortField sortField = new ZSSortField("time",sort.isDesc());
				sortField.setFieldType(SearchDFSConstants.sortFieldLong);
				sort.setSortFields(new ZSSortField[]{sortField});
			}
			else if(sortCriteria == 2) {
				ZSSortField[] sortFields = sort.getSortFields();
				if(sortFields!=null) {
					for(int i=0;i<sortFields.length;i++) {
						int fieldType;
						// A failed type lookup falls back to 0 and so to a string sort.
						// "lucene_score" always sorts by score whatever its type.
						try {
							fieldType = getSortFieldType(serviceName,storeName,moduleId,sortFields[i].getField());
						} catch(Exception e) {
							fieldType = 0;
						}
						if(sortFields[i].getField().equals("lucene_score")) {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldScore);
						}
						else if(fieldType == 1) {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldLong);
						}
						else if(fieldType == 2) {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldInt);
						}
						else if(fieldType == 3) {
							// Type 3 sorts as float on Lucene 9 accounts and as double otherwise;
							// type 4 always sorts as double.
							sortFields[i].setFieldType(isLucene9Account ? SearchDFSConstants.sortFieldFloat : SearchDFSConstants.sortFieldDouble);
						}
						else if(fieldType == 4) {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldDouble);
						}
						else {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldString);
						}
					}
					sort.setSortFields(sortFields);
				}
			}
			else if(sortCriteria == 4) {
				// In criteria 4, any failure drops the fields and the scoring expression. Failures
				// include a non-numeric field, no fields, an empty recency algorithm, or an empty
				// servicesList. The criteria falls back to 0 only when there is no record boost;
				// with a boost it stays 4.
				try {
					ZSSortField[] sortFields = sort.getSortFields();

					if(sortFields!=null && sortFields.length>0) {
						for(int i=0;i<sortFields.length;i++) {
							int fieldType = getSortFieldType(SearchGridUtil.getServiceCategoryName((String)servicesList.get(0)),storeName,moduleId,sortFields[i].getField());
							// matches with the pattern "time" is a whole-string match, so only a
							// field named exactly "time" is forced to long.
							if(sortFields[i].getField().matches("time")) {
								sortFields[i].setFieldType(SearchDFSConstants.sortFieldLong);
							}
							else if(fieldType == 1) {
								sortFields[i].setFieldType(SearchDFSConstants.sortFieldLong);
							}
							else if(fieldType == 2) {
								sortFields[i].setFieldType(SearchDFSConstants.sortFieldInt);
							}
							else if(fieldType == 3) {
								sortFields[i].setFieldType(isLucene9Account ? SearchDFSConstants.sortFieldFloat : SearchDFSConstants.sortFieldDouble);
							}
							else if(fieldType == 4) {
								sortFields[i].setFieldType(SearchDFSConstants.sortFieldDouble);
							}
							else {
								throw new Exception("Only numeric_fields allowed in Expression "+sortFields[i].toString());
							}
						}
						sort.setSortFields(sortFields);
						String scoringExpr = sort.getScoringExpr();
						if(scoringExpr==null || scoringExpr.trim().length()==0) {
							// Without an explicit expression, the recency algorithm of the first
							// sort field is used and combined with the relevance score.
							scoringExpr = SearchGridUtil.getRecencyAlgo(sortFields[0].getField());
							if(scoringExpr.equals("")) {
								throw new Exception("Recency disabled in nSGConf. So proceeding with default sort_by_relevance");
							}
							sort.setCombineWithScore(true);
						}
						sort.setScoringExpr(scoringExpr);
					}
						
					else{
						throw new Exception("SortCriteria "+sortCriteria+" did not have sortFields");
					}
				}
				catch(Exception e) {
					LOGGER.log(Level.FINE,"Handling sortFields empty case");
					if(recordBoostObj==null || recordBoostObj.length()==0) {
						LOGGER.log(Level.SEVERE,"SortCriteria "+sortCriteria+" did not have sortFields and recordBoostObj also empty. So proceeding with default sort_by_relevance", e);
						sort.setSortCriteria(0);
					}
					sort.setSortFields(null);
					sort.setScoringExpr(null);
				}
			}
		}
		sqo.setIndexDir(indexDir);
		sqo.setStoreName(storeName);
		sqo.setIndexType(indexType);
		sqo.setReturnOnlyCountIfMoreResultsFlag(returnOnlyCountIfMoreResults);

		sqo.setSortConfig(sortConfig);
		sqo.setThresholdResultCount(Integer.parseInt(SearchGridUtil.getConfValue("print-query-results-count","1000000")));
		sqo.setThresholdSearchTime(Integer.parseInt(SearchGridUtil.getConfValue("print-query-search-time-ms" ,"1000")));
		return sqo;
	}

	public int getSortFieldType(String serviceName,String storeName,String moduleId,String field) throws Exception
	{
		return FieldUtil.getSortFieldType(serviceName,storeName,moduleId,field);
	}

	
	
	private void populateSummaryConfigInSQO(String serviceName, String moduleId,SummaryConfig summaryConfig, SearchQueryObject sqo) 
	{
		try
		{
			// A missing or non-numeric summary type ends in the catch, and the query then gets no
			// summary.
			int summaryType = Integer.parseInt(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchSummaryType));
			// Fetch-all with no field list returns early, skipping the per-field handling. It is
			// turned off for types other than 2 and 3.
			if(summaryConfig.isFetchAllSummary() && (summaryConfig.getFields()==null)) {
				// fetching all summaries is kept only for file (2) and file-and-meta (3) summary types
				if(summaryType != 2 && summaryType != 3) {
					summaryConfig.setFetchAllSummary(false);
				}
				return;
			}

			switch(summaryType) {
			case 1:
				for(String field : summaryConfig.getFields()) {
					summaryConfig.addMetaField(field);
				}
				SummaryUtil.addMetaSummaryInSQO(summaryConfig, sqo);
				break;
			case 2:
				for(String field : summaryConfig.getFields()) {
					summaryConfig.addFileField(field);
				}
				break;
			case 3:
				HashMap summaryFieldVsTypeMap = getSummaryFieldMap(serviceName, moduleId);
				for(String field : summaryConfig.getFields())
				{
					if(summaryFieldVsTypeMap.containsKey(field))
					{
						// For summary type 3, field type 0 goes to the meta summary and 5 or 11 to
						// the file summary. Other types and unknown fields are logged and left
						// out.
						int fieldType = (Integer)summaryFieldVsTypeMap.get(field);
						switch(fieldType) {
							case 0 :
								summaryConfig.addMetaField(field);
								break;
							case 5:
							case 11:
								summaryConfig.addFileField(field);
								break;
							default:
								LOGGER.log(Level.SEVERE, "Invalid Field type == Field : {0} , FieldType: {1} , summaryType : {2}", new Object[]{field,fieldType,summaryType});
						}
					} else
					{
						LOGGER.log(Level.SEVERE, "Invalid Field type == Field : {0} , FieldType: -1 , summaryType : {1}", new Object[]{field,summaryType});
					}
				}
				SummaryUtil.addMetaSummaryInSQO(summaryConfig, sqo);
				break;
			default:
				LOGGER.log(Level.SEVERE, "Invalid summary type == serviceName: {0} , summaryType : {1}", new Object[]{serviceName,summaryType});
				break;
			}
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception while getting summary : {0}", ex);
		}
	}

}
