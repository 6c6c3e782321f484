/*
 * Adds vectorization on top of the common-index flow. After the parent crawl processing, each
 * crawl call runs vectorization with two instance fields, modelVsParamsMap and
 * vectorLogTypeObject. handlePostProcessing later receives those same fields, so one instance
 * carries their state from crawling into post-processing. The remaining overrides delegate to
 * VectorizerUtil, adding this bean's DFS block ID store table name wherever file content or DFS
 * writes are involved.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.vector.VectorLogTypeObject;
import com.adventnet.zoho.search.vector.VectorizerConfig;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class CommonVectorIndexBeanImpl extends CommonIndexBeanImpl implements CrawlAndIndexBean, CommonIndexInterface, VectorInterface {

    /**
     * Per-instance state shared by handleVectorization and handlePostProcessing, keyed by
     * vectorizer config and then by name.
     */
    private HashMap<VectorizerConfig, HashMap<String, VectorizerParamObject>> modelVsParamsMap = new HashMap<>();
    /**
     * Passed together with modelVsParamsMap to both the vectorization and post-processing calls.
     */
    VectorLogTypeObject vectorLogTypeObject = new VectorLogTypeObject();

    @Override
    public CrawlStatus processAndCrawlData(String serviceName,HashMap valueMap,CrawlStatus crawlStatus, boolean isFileInvolvedService) throws Exception {
        // The parent's crawl runs first, and its returned status is ignored because crawlStatus is
        // the same object it updates and this method returns.
        super.processAndCrawlData(serviceName, valueMap, crawlStatus, isFileInvolvedService);

        handleVectorization(serviceName,valueMap,crawlStatus);
        return crawlStatus;
    }

    public void handleVectorization(String serviceName,HashMap valueMap,CrawlStatus crawlStatus) throws Exception {
        handleVectorization(serviceName,valueMap,crawlStatus,modelVsParamsMap,vectorLogTypeObject);
    }

    @Override
    public void handlePostProcessing(String serviceName, String storeName, CrawlStatus crawlStatus) throws Exception {
        handlePostProcessing(serviceName,storeName,crawlStatus,modelVsParamsMap,vectorLogTypeObject);
    }

    @Override
    public HashSet<String> getVectorFileIdSet(JSONObject changeDataJson, int changeType, String serviceName, String storeName, String documentId) {
        // The block ID store table name is passed so file IDs can be resolved from this bean's DFS
        // table.
        return VectorizerUtil.getVectorFileIdsSet(changeDataJson, changeType, serviceName, storeName, documentId, getDFSBlockIDStoreTableName());
    }

    @Override
    public HashMap<String, String> getFileFieldsContent(String serviceName, String storeName, String moduleId, String entityId, FieldConfigPlugin fieldConfigPlugin, HashSet<String> sourceFieldsSet,HashSet<String> vectorFileIdsSet) throws Exception {
        return VectorizerUtil.getFileFieldsContent(serviceName, storeName, moduleId, entityId, fieldConfigPlugin, sourceFieldsSet,vectorFileIdsSet, getDFSBlockIDStoreTableName());
    }

    @Override
    public void writeContentToDFS(String serviceName,String storeName,String entityId, HashMap valueMap, VectorResponseObject responseObject) throws Exception {
        VectorizerUtil.writeContentToDFS(serviceName,storeName,entityId, valueMap, getDFSBlockIDStoreTableName(),responseObject);
    }

    @Override
    public HashMap<String, VectorizerConfig> getVectorizationEnabledFieldsConfig(String serviceName, String storeName, String moduleId, HashMap valueMap) {
        // Only the service and module decide the result here, and storeName and valueMap are
        // ignored.
        return VectorizerUtil.getVectorizationEnabledFieldsConfig(serviceName,moduleId);
    }

    @Override
    public List<String> getSourceFieldListForVectorField(String serviceName,String storeName, String moduleId, String vectorFieldName) throws Exception{
        // storeName is not passed on, so every store of a service and module gets the same source
        // fields.
        return VectorizerUtil.getSourceFieldsForVectorField(serviceName,moduleId,vectorFieldName);
    }

    @Override
    public HashSet<String> getSourceFieldsSet(String serviceName, String storeName, String moduleId) throws Exception {
        // The set is looked up per service and module, with no store-specific variation.
        return VectorizerUtil.getVectorSourceFieldsForModule(serviceName,moduleId);
    }
}
