/*
 * Makes an XMLQuerySearchBeanImpl search run against a delta service. The parent service name
 * comes from the superclass's API key, SearchGridUtil.getDeltaService picks the delta service from
 * it and the request parameters, and that service's name and key are returned in place of the
 * parent's. The searcher is a VectorChunkSearcher when chunking is enabled for the service and
 * store, and a Searcher otherwise.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.Map;

public class DeltaServiceXMLSearchBeanImpl extends XMLQuerySearchBeanImpl implements SearchBean {

	@Override
	protected String getAPIKey(Map<String, String> paramMap) throws Exception {

		String parentServiceName = getParentServiceName(paramMap);
		String deltaServiceName = SearchGridUtil.getDeltaService(parentServiceName, paramMap);

		return SearchGridUtil.getKeyForName(deltaServiceName);

	}

	/**
	 * Must use super.getAPIKey: the overriding getAPIKey above calls this method, so calling it
	 * would loop forever.
	 */
	private String getParentServiceName(Map<String, String> paramMap) throws Exception {
		return SearchGridUtil.getNameForKey(super.getAPIKey(paramMap));
	}

	@Override
	protected String getServiceName(Map<String, String> paramMap) throws Exception {

		String parentServiceName = getParentServiceName(paramMap);

		// Receives the same paramMap as getAPIKey, so both resolve to the same delta service for
		// one request.
		return SearchGridUtil.getDeltaService(parentServiceName, paramMap);
	}

	@Override
	protected Searcher getSearcherInstance(String serviceName, String storeName) {
		if (VectorizerUtil.isChunkingEnabled(serviceName, storeName)) {
			return new VectorChunkSearcher();
		}
		return new Searcher();
	}

	@Override
	protected boolean isVectorEnabledForStoreName(String categoryServiceName, String indexKey) throws Exception {
		// True only when the parent service has a "vector" delta service; indexKey is not used.
		String deltaService = SearchGridUtil.getDeltaService(SearchGridUtil.getParentServiceName(categoryServiceName), "vector");
		if (deltaService != null) {
			return true;
		}
		return false;
	}
}
