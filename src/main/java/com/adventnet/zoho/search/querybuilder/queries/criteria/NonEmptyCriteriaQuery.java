/*
 * Matches documents in which a field is recorded as non-empty, optionally widened by a wrapped AND
 * or OR criteria query. getBooleanQuery builds the combined query once and caches it for later
 * calls, and toString calls it first so the cache exists. The inherited value list is never read,
 * so equality and hashing use only the field and the wrapped query.
 */
package com.adventnet.zoho.search.querybuilder.queries.criteria;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.querybuilder.QueryHelper;

import java.util.Objects;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;

public class NonEmptyCriteriaQuery extends CriteriaQuery {
    private CriteriaQuery query = null;
    private BooleanQueryInterface booleanQuery = null;
    public NonEmptyCriteriaQuery(String field) {
        super(field, false);
    }

    public NonEmptyCriteriaQuery(String field, ORCriteriaQuery query){
        super(field, false);
        this.query = query;
    }

    public NonEmptyCriteriaQuery(String field, ANDCriteriaQuery query){
        super(field, false);
        this.query = query;
    }

    /**
     * The outer query has no required clause, so a document must match at least one of its SHOULD
     * clauses: all documents that carry a nonempty_fields term for this field, or the wrapped
     * query if one was given.
     */
    public Query getBooleanQuery(){
        if(this.booleanQuery == null) {
            this.booleanQuery = ZSQueryUtil.getBooleanQuery();
            BooleanQueryInterface emptyQuery = ZSQueryUtil.getBooleanQuery();
            emptyQuery.add(new MatchAllDocsQuery(),BooleanClause.Occur.MUST);
            // Unlike the empty variant this term is required rather than prohibited, although the
            // variable keeps the name emptyQuery.
            emptyQuery.add(QueryHelper.formTermQuery("nonempty_fields", this.getField()),BooleanClause.Occur.MUST);
            this.booleanQuery.add(emptyQuery.getQuery(),BooleanClause.Occur.SHOULD);
            if(this.query != null) {
                this.booleanQuery.add(this.query, BooleanClause.Occur.SHOULD);
            }
        }
        return this.booleanQuery.getQuery();
    }

    @Override
    public String toString(String field) {
        // Fills booleanQuery on first use so the next line never reads null.
        getBooleanQuery();
        return this.booleanQuery.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        NonEmptyCriteriaQuery that = (NonEmptyCriteriaQuery) obj;
        return Objects.equals(this.query, that.query) && (this.getField() != null ? this.getField().equals(that.getField()) : that.getField() == null);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.field, this.query);
    }
}
