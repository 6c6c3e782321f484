/*
 * Extends the DFS crawl-and-index bean with vectorization: after the parent crawls or parses a
 * batch, the same data is passed on to a vectorization step. Two instance fields are shared by all
 * calls on one bean. modelVsParamsMap holds parameter objects grouped by VectorizerConfig, and
 * vectorLogTypeObject collects timing for the current batch; both are handed to the five-argument
 * handleVectorization and handlePostProcessing overloads. File, field and DFS writes delegate to
 * VectorizerUtil, which always receives the DFS block-ID store table name from
 * getDFSBlockIDStoreTableName.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.vector.VectorLogTypeObject;
import com.adventnet.zoho.search.vector.VectorizerConfig;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class VectorCrawlAndIndexBeanImpl extends DFSCrawlAndIndexBeanImpl implements CrawlAndIndexBean, VectorInterface {

	/**
	 * Shared by every handleVectorization and handlePostProcessing call on this bean. It is keyed
	 * first by vectorizer config, then by a string key that maps to the params object.
	 */
	protected HashMap<VectorizerConfig, HashMap<String, VectorizerParamObject>> modelVsParamsMap = new HashMap<>();

    /**
     * A batch start time is recorded here at the top of each processAndCrawlData and parse call,
     * before the parent runs, so the timing covers crawling as well as vectorizing.
     */
    protected VectorLogTypeObject vectorLogTypeObject = new VectorLogTypeObject();

	@Override
	public CrawlStatus processAndCrawlData(String serviceName, HashMap valueMap, CrawlStatus crawlStatus, boolean isFileInvolvedService) throws Exception
	{
        vectorLogTypeObject.collectBatchStartTime(System.currentTimeMillis());
		// The parent's return value is not used; this method returns the crawlStatus object it was
		// given.
		super.processAndCrawlData(serviceName, valueMap, crawlStatus, isFileInvolvedService);
        // Vectorization runs only after the parent has processed valueMap, so it sees the map as
        // the parent left it.
        handleVectorization(serviceName, valueMap, crawlStatus); 
		return crawlStatus;
	}

    @Override
    public void handleVectorization(String serviceName, HashMap valueMap, CrawlStatus crawlStatus) throws Exception {
        // Passes the bean's shared map and log object to the five-argument overload; that
        // overload's boolean result is dropped here.
        handleVectorization(serviceName, valueMap, crawlStatus, modelVsParamsMap, vectorLogTypeObject);
    }

    @Override
    public void handlePostProcessing(String serviceName, String storeName, CrawlStatus crawlStatus) throws Exception {
        handlePostProcessing(serviceName, storeName, crawlStatus, modelVsParamsMap, vectorLogTypeObject);
    }

    @Override
    protected String getSearchCriteriaToDelete(boolean docsImplService, HashMap valueMap, String serviceName, String storeName, String moduleId, JSONObject changeDataObject) throws Exception {
        // With chunking enabled, the parent's delete query gets a NOT clause on the doc-type field
        // with value 1, so documents of doc type 1 are left out of the delete. For example, a
        // parent criteria Q becomes "Q NOT <doctype>:1".
        if(VectorizerUtil.isChunkingEnabled(serviceName, storeName)){
            StringBuilder searchCriteriaToDeleteBuilder = new StringBuilder(super.getSearchCriteriaToDelete(docsImplService, valueMap, serviceName, storeName, moduleId, changeDataObject));
            boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
            // The doc-type field's name depends on whether the service uses the new field model.
            return searchCriteriaToDeleteBuilder.append(" NOT ").append(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel) + ":").append("1").toString();
        }
        else {
            return super.getSearchCriteriaToDelete(docsImplService, valueMap, serviceName, storeName, moduleId, changeDataObject);
        }
    }
    @Override
    public HashSet<String> getVectorFileIdSet(JSONObject changeDataJson, int changeType, String serviceName, String storeName, String documentId) {
        return VectorizerUtil.getVectorFileIdsSet(changeDataJson, changeType, serviceName, storeName, documentId, getDFSBlockIDStoreTableName());
    }
    @Override
    public HashMap<String, String> getFileFieldsContent(String serviceName, String storeName, String moduleId, String entityId, FieldConfigPlugin fieldConfigPlugin, HashSet<String> sourceFieldsSet,HashSet<String> vectorFileIdsSet) throws Exception {
        return VectorizerUtil.getFileFieldsContent(serviceName, storeName, moduleId, entityId, fieldConfigPlugin, sourceFieldsSet,vectorFileIdsSet, getDFSBlockIDStoreTableName());
    }
    @Override
    public void writeContentToDFS(String serviceName, String storeName, String documentId, HashMap valueMap, VectorResponseObject responseObject) throws Exception {
        VectorizerUtil.writeContentToDFS(serviceName, storeName, documentId, valueMap, getDFSBlockIDStoreTableName(), responseObject);
    }
    @Override
    public HashMap<String, VectorizerConfig> getVectorizationEnabledFieldsConfig(String serviceName, String storeName, String moduleName, HashMap changeDataNewValueMap) {
        // The config comes from VectorizerUtil by service and module name alone.
        return VectorizerUtil.getVectorizationEnabledFieldsConfig(serviceName, moduleName);
    }

    @Override
    public List<String> getSourceFieldListForVectorField(String serviceName, String storeName, String moduleName, String vectorFieldName) throws Exception {
        return VectorizerUtil.getSourceFieldsForVectorField(serviceName, moduleName, vectorFieldName);
    }

    @Override
    public HashSet<String> getSourceFieldsSet(String serviceName, String storeName, String moduleName) throws Exception {
        return VectorizerUtil.getVectorSourceFieldsForModule(serviceName, moduleName);
    }

    @Override
    public void parse(String serviceName, String storeName, String moduleId, String pkid, CrawlStatus progress, JSONObject binaryTypeFieldsJson, HashMap dataCache) throws Exception {
        vectorLogTypeObject.collectBatchStartTime(System.currentTimeMillis());
        super.parse(serviceName, storeName, moduleId, pkid, progress, binaryTypeFieldsJson, dataCache);
        // Vectorization runs only when dataCache holds a non-null CHANGE_DATA entry; a present key
        // that maps to null is skipped.
        if(dataCache.containsKey("CHANGE_DATA") && dataCache.get("CHANGE_DATA")!=null) {
            boolean isSucceeded = handleVectorization(serviceName, dataCache, progress, modelVsParamsMap, vectorLogTypeObject);
            if(isSucceeded) {
                // Only a successful vectorization adds the whole dataCache to the processed change
                // list, wrapped in a one-element immutable list.
                progress.addProcessedChangeList(List.of(dataCache));
            }
        }
    }
}
