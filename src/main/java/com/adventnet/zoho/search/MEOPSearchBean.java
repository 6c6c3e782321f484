/*
 * Extends SearchBean with three search entry points: keyword, vector and hybrid. Each takes a key
 * string and its own input object and returns SearchResults.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.agent.OPHybridSearchInputQueryObject;
import com.adventnet.zoho.agent.OPSearchInputQueryObject;
import com.adventnet.zoho.agent.OPVectorSearchInputQueryObject;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.results.SearchResults;

public interface MEOPSearchBean extends SearchBean
{
    public SearchResults search(String searchKey, OPSearchInputQueryObject searchInputQueryObject) throws Exception;
    public SearchResults vectorSearch(String azureSearchKey, OPVectorSearchInputQueryObject vectorSearchInputQueryObject) throws Exception;
    public SearchResults hybridSearch(String azureSearchKey, OPHybridSearchInputQueryObject hybridSearchInputQueryObject) throws Exception;
}
