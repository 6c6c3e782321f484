/*
 * Extends the wrapped boolean query so that another filter's assembled query can be nested as one
 * clause.
 */
package com.adventnet.zoho.search.querybuilder.queries.criteria;

import org.apache.lucene.search.BooleanClause;

public class ZSFilterBooleanQuery extends ZSAuthBooleanQuery {

    public void add(ZSFilterBooleanQuery q, BooleanClause.Occur clause){
        this.booleanQuery.add(q.getBooleanQuery(),clause);
    }
}
