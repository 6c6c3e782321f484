/*
 * Moves one module of a store from a parent service's index into a delta service by writing change
 * records for other code to act on. preProcess enables the delta service for the store when it is
 * not already enabled. The reindex and end methods write change types 18 and 20 under the delta
 * service, and the end change carries the real change count. addIndexCopyChanges writes a type 25
 * change under the parent service, carrying a Lucene criteria that selects the module's documents.
 * That criteria joins service, store and module clauses with an optional time range from the
 * module's retention policy and an optional per-module query. For a max-docs-count policy, the
 * time bound is found by a binary search over document counts.
 */
package com.adventnet.zoho.search.index.migration;

import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.migration.InconsistentBlockCopier;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONObject;

public class DeltaServiceIndexMigration extends IndexMigration
{
  private static final Logger LOGGER = Logger.getLogger(DeltaServiceIndexMigration.class.getName());
  
  public DeltaServiceIndexMigration(String storeName, String destinationService, String parentService, String moduleID, String jobID)
  {
    super(storeName, destinationService, parentService, moduleID, jobID);
  }
  
  @Override
  public int getChangeType()
  {
    // Written as CHANGE_TYPE by addReindexChange, and passed as the string type to
    // insertSingleChangeToDB.
    return 18;
  }
  
  @Override
  public int getEndChangeType()
  {
    // Written as CHANGE_TYPE by addEndChange, which is the only change here carrying a real count.
    return 20;
  }
  
  @Override
  public void preProcess() throws Exception
  {
    if(!DeltaServiceUtil.isDeltaIndexEnabledStoreName(destinationService, storeName))
    {
      DeltaServiceUtil.enableDeltaServiceForStoreName(parentService, destinationService, storeName, new HashMap<String, String>());
    }
  }
  
  @Override
  public void addReindexChange() throws Exception
  {
    // The store key column name comes from the delta service's config, so it can differ per
    // service; the unique id and notify id are fixed at "-1", and changes_count is "-1" because no
    // count exists yet.
    HashMap changeValueMap = new HashMap<>();
    changeValueMap.put("CHANGE_TYPE", getChangeType());
    String storeNameKey = IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.storeNameKey);
    changeValueMap.put(storeNameKey, storeName);
    changeValueMap.put("MODULE_ID", moduleID);
    changeValueMap.put(IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.uniqueLuceneId), "-1");
    changeValueMap.put("NOTIFY_ID", "-1");
    changeValueMap.put("service", destinationService);
    JSONObject changeData = new JSONObject();
    changeData.put("changes_count", "-1");
    changeValueMap.put("CHANGE_DATA", changeData);
    ChangeCollectorUtil.insertSingleChangeToDB(destinationService, changeValueMap, ""+getChangeType());
  }
  
  @Override
  public void addEndChange(int changesCount) throws Exception
  {
    // Same layout as the reindex change, but with the end type and the caller's count stored as a
    // string, for example 42 becomes "42".
    HashMap changeValueMap = new HashMap<>();
    changeValueMap.put("CHANGE_TYPE", getEndChangeType());
    String storeNameKey = IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.storeNameKey);
    changeValueMap.put(storeNameKey, storeName);
    changeValueMap.put("MODULE_ID", moduleID);
    changeValueMap.put(IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.uniqueLuceneId), "-1");
    changeValueMap.put("NOTIFY_ID", "-1");
    changeValueMap.put("service", destinationService);
    JSONObject changeData = new JSONObject();
    changeData.put("changes_count", ""+changesCount);
    changeValueMap.put("CHANGE_DATA", changeData);
    ChangeCollectorUtil.insertSingleChangeToDB(destinationService, changeValueMap, ""+getEndChangeType());
  }
  
  @Override
  public void addIndexCopyChanges() throws Exception {
    HashMap changeValueMap = new HashMap<>();
    // This change is stored under the parent service, so the store key and the unique-id key are
    // read from the parent config.
    String storeNameKey = IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.storeNameKey);
    
    // Type 25 is written under the parent service; DELTA_SERVICE_NAME, JOB_ID, the criteria and
    // the feature type travel inside CHANGE_DATA, so the target and the document selection stay
    // with the change.
    changeValueMap.put( "CHANGE_TYPE", 25 );
    changeValueMap.put(storeNameKey, storeName);
    changeValueMap.put( "MODULE_ID", moduleID );
    changeValueMap.put( "SERVICE_NAME", parentService );
    JSONObject changeData = new JSONObject();
    changeData.put( "criteria", getCriteria() );
    changeData.put( "module_id", moduleID );
    changeData.put( "DELTA_SERVICE_NAME", destinationService );
    changeData.put("JOB_ID", jobID);
    changeData.put("FEATURE_TYPE", getFeatureType());
    changeValueMap.put( "CHANGE_DATA", changeData );
    changeValueMap.put(IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.uniqueLuceneId), "-1");
    ChangeCollectorUtil.insertSingleChangeToDB( parentService, changeValueMap, "25" );

  }
  
  @Override
  public int getFeatureType()
  {
    // This value is written both into the copy change's CHANGE_DATA and into the metadata passed
    // to getParentIndexCopyChangeObject.
    return 0;
  }
  
  @Override
  public String getIndexMigrationOfflineFilePath()
  {
    return DFSPathUtil.getModuleReindexInitialChangesPath(destinationService, moduleID);
  }

  @Override
  public String getParentIndexCopyChangeObject(String criteria, String offlinePath, JSONObject metaData) throws Exception 
  {
    // Adds FEATURE_TYPE to the caller's metaData object itself before building the change object.
    metaData.put("FEATURE_TYPE", getFeatureType());
    return getChangeObjectForParentIndexCopy(criteria, offlinePath, metaData);
  }
  
  @Override
  public String getCriteria() throws Exception
  {
    boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(parentService);
    
    StringBuilder searchCriteria = new StringBuilder();
    // Only the values are escaped with QueryParser.escape, not the field names. For parent "p",
    // store "s" and module "m" this builds "<serviceField>:p AND <storeKey>:s AND
    // <moduleField>:m", with the field names depending on the new-field-model flag.
    searchCriteria = searchCriteria.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE,isNewFieldModel)).append(":").append(QueryParser.escape(parentService));
    searchCriteria = searchCriteria.append(" AND ");
    searchCriteria = searchCriteria.append(IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.storeNameKey)).append(":").append(QueryParser.escape(storeName));
    String moduleIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID,isNewFieldModel);
    searchCriteria = searchCriteria.append(" AND ");
    searchCriteria = searchCriteria.append(moduleIdKey+":").append(QueryParser.escape(moduleID));
    Integer retentionPolicyId = DeltaIndexCleanupUtil.getRetentionPolicyIdForModuleId(storeName, destinationService, moduleID);
    
    // The service/store/module criteria built so far is passed along so that the max-docs path can
    // count and sort exactly the documents this migration selects.
    String criteria = formTimeCriteria(parentService, destinationService, storeName, moduleID, retentionPolicyId, searchCriteria.toString()); // retain type criteria
    // Null comes back when the policy has neither retention key, and "" when there is no policy or
    // no trimming is needed; in both cases no time clause is added.
    if(criteria != null && !criteria.equalsIgnoreCase(""))
    {
      searchCriteria.append(" AND ("+criteria+")");
    }
    
    // Additional criteria query configured for the module
    String criteriaQuery = DeltaServiceUtil.getCriteriaQueryStr(destinationService, moduleID);
    // A blank query is skipped; a non-blank one is wrapped in parentheses so that any OR inside it
    // cannot bind across the preceding AND clauses.
    if(criteriaQuery != null && !criteriaQuery.trim().equalsIgnoreCase(""))
    {
      searchCriteria.append(" AND (").append(criteriaQuery).append(")"); 
    }
    return searchCriteria.toString();
  }
  
  // Builds the time range criteria from the module's retention policy
  private static String formTimeCriteria(String parentServiceName, String deltaServiceName, String storeName, String moduleID, Integer retentionPolicyId, String pkCriteria) throws Exception
  {
    String timeCriteria = null;
    String timeFieldName = VectorizerUtil.getTimeFieldName(deltaServiceName, moduleID); 
    // A policy id of -1 means no time clause; the time field name is still looked up before this
    // check.
    if(retentionPolicyId.intValue() == -1)
    {
      return "";
    }
    LinkedHashMap<String, String> conditionMap = DeltaIndexCleanupUtil.getConditionForPolicyID(retentionPolicyId);
    if(conditionMap != null && conditionMap.containsKey("vector-index-creation-in-days"))
    {
      // A value of "30" days gives a range from now minus 30 days in milliseconds up to now. The
      // two ends come from separate currentTimeMillis calls.
      long timePeriodOfDataToRetainInMillis = DeltaIndexCleanupUtil.convertDaysToMillis(Long.parseLong(conditionMap.get("vector-index-creation-in-days")));
      timeCriteria = timeFieldName+":["+(System.currentTimeMillis()-timePeriodOfDataToRetainInMillis)+" TO "+System.currentTimeMillis()+"]";
    }
    else if(conditionMap != null && conditionMap.containsKey("max-docs-count"))
    {
      int maxDocsCountToRetain = Integer.parseInt(conditionMap.get("max-docs-count"));
      // Count-based retention is turned into a time range covering roughly the newest
      // maxDocsCountToRetain documents.
      timeCriteria = getCriteriaForMaxDocsCountToRetain(parentServiceName, timeFieldName, storeName, moduleID, maxDocsCountToRetain, pkCriteria);
    }
    return timeCriteria;
  }

  private static String getCriteriaForMaxDocsCountToRetain(String parentService, String timeFieldName, String storeName, String moduleID, int maxDocsToRetain, String pkCriteria) throws Exception
  {
    // Only the time field is fetched, and only one result per sorted search, because only the
    // earliest and latest times are needed.
    List<String> fetchFields = Collections.singletonList(timeFieldName);
    HashMap<String, Integer> numericFieldsMap = new HashMap<String, Integer>();
    numericFieldsMap.put(timeFieldName, 1);
    
    // Fetched once and reused by the total count and by every count during the search below.
    List<BlockInfo> blockInfoList = DFSUtil.getChunkList(2, storeName, parentService);
    int totalDocsCount = ValidateDocsCount.getNoOfResultsFromIndexSequential(parentService, storeName, pkCriteria, blockInfoList, 2, true, null);
    
    // With 1000 matching documents and 800 to keep, 200 are skipped. Only a total below the limit
    // returns no clause; an equal total gives 0 and the search still runs.
    int noOfDocsToSkip = (totalDocsCount - maxDocsToRetain);
    if(noOfDocsToSkip < 0)
    {
      return "";
    }
    
    // The ascending sort gives the earliest time and the descending sort gives the latest, which
    // become the initial search bounds.
    Long lowerBoundTime = DeltaIndexCleanupUtil.getTimeFieldValueFromSearchResult(timeFieldName, false, ZSSearchUtil.refreshSearcherCacheAndGetSortedSearchResultsForCriteria(parentService, storeName, pkCriteria, DeltaIndexCleanupUtil.getSortConfig(timeFieldName, false), 1, fetchFields, moduleID)); // earliest time value
    Long upperBoundTime = DeltaIndexCleanupUtil.getTimeFieldValueFromSearchResult(timeFieldName, true, ZSSearchUtil.refreshSearcherCacheAndGetSortedSearchResultsForCriteria(parentService, storeName, pkCriteria, DeltaIndexCleanupUtil.getSortConfig(timeFieldName, true), 1, fetchFields, moduleID)); // latest time value
    
    if(lowerBoundTime == null || upperBoundTime == null)
    {
      throw new Exception("No time field value found in search results for deleteQuery : "+pkCriteria);
    }
    
    // The defaults are 86400000 ms, which is one day, for the narrowest bound gap, and 5 percent
    // for the count tolerance.
    long minDifferenceBetweenLowerAndUpperBound = Long.parseLong(SearchMigrationUtil.getConfValue("delta-index-docs-count-deletion-min-diff-between-lower-and-upper-bound-in-millis", "86400000"));
    int percentDiffTolerance = Integer.parseInt(SearchMigrationUtil.getConfValue("delta-index-docs-count-deletion-percent-diff-tolerance", "5"));
    int matchedDocsCount=0;
    long midTime=0;
    String midTimeDeleteQuery="";
    // Binary search for the time up to which about noOfDocsToSkip docs are matched
    while(lowerBoundTime <= upperBoundTime)
    {
      // The midpoint is computed in double and rounded up.
      midTime = (long)Math.ceil(((double)lowerBoundTime + upperBoundTime)/2.0);
      
      // Counts the older documents, those with a time from 0 up to midTime, which are the ones to
      // leave out.
      midTimeDeleteQuery = pkCriteria+" AND "+timeFieldName+":[0 TO "+midTime+"]";
      matchedDocsCount = ValidateDocsCount.getNoOfResultsFromIndexSequential(parentService, storeName, midTimeDeleteQuery, blockInfoList, 2, true, numericFieldsMap);
      LOGGER.log(Level.INFO, "Docs count for time range query: {0} is {1} for storeName {2} serviceName {3} moduleId {4}",
          new Object[] {midTimeDeleteQuery, matchedDocsCount, storeName, parentService, moduleID});
      // The search stops once the bounds are within the minimum gap, or once the older-document
      // count is within the tolerance of the target skip count.
      if(upperBoundTime - lowerBoundTime <= minDifferenceBetweenLowerAndUpperBound || InconsistentBlockCopier.getPercentageDifference(matchedDocsCount, noOfDocsToSkip) <= percentDiffTolerance)
      {
        break;
      }
      
      // Too few older documents means the cutoff lies later, so the lower bound moves past
      // midTime; otherwise the upper bound moves before it.
      if(matchedDocsCount < noOfDocsToSkip)
      {
        lowerBoundTime = midTime+1;
      }
      else
      {
        upperBoundTime = midTime-1;
      } 
    }
    
    // time range from the found time up to now, covering the docs to retain
    String finalTimeRangeQuery = timeFieldName+":[" + midTime + " TO " + System.currentTimeMillis() + "]";
    return finalTimeRangeQuery;
  }
}
