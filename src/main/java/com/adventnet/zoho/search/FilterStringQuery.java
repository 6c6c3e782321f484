/*
 * A module-scoped filter whose value is a query string; the setter replaces it and getFilterValue
 * returns the current string.
 */
package com.adventnet.zoho.search;

public class FilterStringQuery extends FilterQuery {

    private String filterStringQuery;

    public FilterStringQuery(int moduleId, String filterStringQuery){
        super(moduleId);
        this.filterStringQuery  = filterStringQuery;
    }

    public void setFilterStringQuery(String filterStringQuery){
        this.filterStringQuery = filterStringQuery;
    }

    @Override
    public Object getFilterValue() {
        return filterStringQuery;
    }
}
