/*
 * Subclass of BulkIndexImpl that changes one thing: every service and store resolve to the fixed
 * handler class com.adventnet.zoho.search.dfs.Lucene9IndexHandler.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.index.BulkIndexImpl;

public class Lucene9RefreshIndex extends BulkIndexImpl
{
    public Lucene9RefreshIndex(int clientType)
    {
        super(clientType);
    }
    @Override
    protected String getIndexHandlerClassName(String serviceName, String storeName) throws Exception
    {
        return "com.adventnet.zoho.search.dfs.Lucene9IndexHandler";
    }
}
