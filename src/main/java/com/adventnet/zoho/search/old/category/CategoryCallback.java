package com.adventnet.zoho.search.old.category;

import java.util.HashMap;

/**
 * Supplies the facet fields for a query as a raw HashMap.
 */
public interface CategoryCallback {

    /**
     * Returns the facet fields for the given query.
     *
     * @param query query
     * @return HashMap map
     *
     * @throws Exception Exception
     */
    public HashMap getFacetFields(String query) throws Exception;
}
