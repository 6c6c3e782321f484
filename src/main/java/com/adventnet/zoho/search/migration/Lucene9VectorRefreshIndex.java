/*
 * Subclass of BulkIndexImpl that changes one thing: the handler class name is looked up per
 * service and store through VectorizerUtil, and any exception that lookup throws passes to the
 * caller.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.vector.VectorizerUtil;

public class Lucene9VectorRefreshIndex extends BulkIndexImpl
{
    public Lucene9VectorRefreshIndex(int clientType)
    {
        super(clientType);
    }

    @Override
    protected String getIndexHandlerClassName(String serviceName, String storeName) throws Exception
    {
        return VectorizerUtil.getVectorIndexHandlerClassName(serviceName, storeName);
    }
}
