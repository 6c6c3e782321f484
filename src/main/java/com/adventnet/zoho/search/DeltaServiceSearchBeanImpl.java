/*
 * Points a SearchBeanImpl search at a delta service instead of the service named by the request.
 * The parent service name is resolved from the API key the superclass reads.
 * SearchGridUtil.getDeltaService maps that parent and the request parameters to the delta service,
 * whose name and key then replace the originals. Searches use a VectorChunkSearcher when chunking
 * is enabled for the service and store, and a plain Searcher otherwise.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.Map;

public class DeltaServiceSearchBeanImpl extends SearchBeanImpl implements SearchBean {

	@Override
	protected String getAPIKey(Map<String, String> paramMap) throws Exception {

		String parentServiceName = getParentServiceName(paramMap);
		String deltaServiceName = SearchGridUtil.getDeltaService(parentServiceName, paramMap);

		return SearchGridUtil.getKeyForName(deltaServiceName);

	}

	/**
	 * Calls super.getAPIKey because this class's own getAPIKey calls back into this method, so
	 * using it here would recurse without end.
	 */
	private String getParentServiceName(Map<String, String> paramMap) throws Exception {
		return SearchGridUtil.getNameForKey(super.getAPIKey(paramMap));
	}

	@Override
	protected String getServiceName(Map<String, String> paramMap) throws Exception {

		String parentServiceName = getParentServiceName(paramMap);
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
		// The answer depends only on whether the parent of categoryServiceName has a "vector"
		// delta service; indexKey is not consulted.
		String deltaService = SearchGridUtil.getDeltaService(SearchGridUtil.getParentServiceName(categoryServiceName), "vector");
		if (deltaService != null) {
			return true;
		}
		return false;
	}

}
