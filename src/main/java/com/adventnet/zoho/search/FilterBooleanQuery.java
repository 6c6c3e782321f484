/*
 * A module-scoped filter whose value is a Lucene Query, returned unchanged by getFilterValue and
 * replaceable through the setter.
 */
package com.adventnet.zoho.search;

import org.apache.lucene.search.Query;

public class FilterBooleanQuery extends FilterQuery {
    private Query filterQuery;

    public FilterBooleanQuery(int moduleId,Query filterQuery){
        super(moduleId);
        this.filterQuery  = filterQuery;
    }

    public void setFilterBooleanQuery(Query filterQuery){
        this.filterQuery = filterQuery;
    }

    @Override
    public Object getFilterValue() {
        return filterQuery;
    }
}
