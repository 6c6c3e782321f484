/*
 * Pairs an untyped result object with a SearchQueryObject; both package-visible fields are set in
 * the constructor, and no setter exists.
 */
package com.adventnet.zoho.search;

public class ResultHolder {
    Object searchResultObj;
    SearchQueryObject sqo;

    public ResultHolder(Object resultObject, SearchQueryObject sqo) {
        this.searchResultObj = resultObject;
        this.sqo = sqo;
    }

    public Object getResult() {
        return this.searchResultObj;
    }

    public SearchQueryObject getSearchQueryObject() {
        return this.sqo;
    }
}
