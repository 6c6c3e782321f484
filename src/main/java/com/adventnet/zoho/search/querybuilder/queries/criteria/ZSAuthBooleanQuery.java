/*
 * Builds a nested Lucene boolean query from criteria objects. Each add overload appends one clause
 * to a single wrapped boolean query, and some first group their inputs into an inner boolean
 * query. getBooleanQuery returns the assembled query and toString renders it; clauses build up in
 * call order and cannot be removed.
 */
package com.adventnet.zoho.search.querybuilder.queries.criteria;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;

import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

public class ZSAuthBooleanQuery extends Query {
    /**
     * Package-visible so ZSFilterBooleanQuery can add to it directly.
     */
    BooleanQueryInterface booleanQuery;

    public ZSAuthBooleanQuery() {
        booleanQuery = ZSQueryUtil.getBooleanQuery();
    }

    public Query getBooleanQuery(){
        return this.booleanQuery.getQuery();
    }

    public void add(ORCriteriaQuery q, BooleanClause.Occur clause) {
        this.booleanQuery.add(new BooleanClause(q, clause));
    }

    public void add(ANDCriteriaQuery q, BooleanClause.Occur clause) {
        this.booleanQuery.add(new BooleanClause(q, clause));
    }

    /**
     * All given criteria become required clauses of one inner query, which is then added under
     * condition; for example, SHOULD with A and B adds one optional clause that needs both A and
     * B.
     */
    public void add(BooleanClause.Occur condition, CriteriaQuery... criteriaQuery) {
        BooleanQueryInterface criteriaArr = ZSQueryUtil.getBooleanQuery();
        for(CriteriaQuery criteria : criteriaQuery) {
            criteriaArr.add(new BooleanClause(criteria, BooleanClause.Occur.MUST));
        }
        this.booleanQuery.add(criteriaArr.getQuery(), condition);
    }

    /**
     * Adds (any of the OR criteria) AND the empty criteria as one inner clause under condition;
     * the OR list sits in its own query of optional clauses, so it acts as a single required
     * group.
     */
    public void add(List<ORCriteriaQuery> orCriteriaQueryList, EmptyCriteriaQuery emptyCriteriaQuery, BooleanClause.Occur condition){
        BooleanQueryInterface criteriaQuery = ZSQueryUtil.getBooleanQuery();
        BooleanQueryInterface listOfORCriteria = ZSQueryUtil.getBooleanQuery();
        for(ORCriteriaQuery orCriteriaQuery : orCriteriaQueryList){
            listOfORCriteria.add(orCriteriaQuery,BooleanClause.Occur.SHOULD);
        }
        criteriaQuery.add(listOfORCriteria.getQuery(),BooleanClause.Occur.MUST);
        criteriaQuery.add(emptyCriteriaQuery,BooleanClause.Occur.MUST);
        this.booleanQuery.add(criteriaQuery.getQuery(), condition);

    }

    @Override
    public String toString(String field) {
        return this.booleanQuery.toString();
    }

    @Override
    public void visit(QueryVisitor visitor) {
    }

    @Override
    public boolean equals(Object obj) {
        return this.booleanQuery.equals(obj);
    }

    @Override
    public int hashCode(){
        return this.booleanQuery.hashCode();
    }
}
