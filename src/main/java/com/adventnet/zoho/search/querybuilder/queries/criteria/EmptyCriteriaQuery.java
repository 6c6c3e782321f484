/*
 * Matches documents in which a field is recorded as empty, optionally widened by a wrapped AND or
 * OR criteria query. getBooleanQuery builds the combined query once and caches it, and toString
 * calls it first so the cache exists. The inherited value list is never read here, so equality and
 * hashing use only the field and the wrapped query.
 */
package com.adventnet.zoho.search.querybuilder.queries.criteria;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.querybuilder.QueryHelper;

import java.util.Objects;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;

public class EmptyCriteriaQuery extends CriteriaQuery {
    private CriteriaQuery query = null;
    private BooleanQueryInterface booleanQuery = null;
    public EmptyCriteriaQuery(String field) {
        super(field, false);
    }

    public EmptyCriteriaQuery(String field, ORCriteriaQuery query){
        super(field, false);
        this.query = query;
    }

    public EmptyCriteriaQuery(String field, ANDCriteriaQuery query){
        super(field, false);
        this.query = query;
    }

    /**
     * Built lazily: one SHOULD clause holds all documents minus those whose nonempty_fields term
     * names this field, and a second SHOULD clause holds the wrapped query if one was given, so a
     * document matches if either holds.
     */
    public Query getBooleanQuery(){
        if(this.booleanQuery == null) {
            this.booleanQuery = ZSQueryUtil.getBooleanQuery();
            BooleanQueryInterface emptyQuery = ZSQueryUtil.getBooleanQuery();
            // Lucene matches nothing for a boolean query whose only clause is prohibited, so the
            // match-all clause gives the exclusion a base set to remove from.
            emptyQuery.add(new MatchAllDocsQuery(),BooleanClause.Occur.MUST);
            emptyQuery.add(QueryHelper.formTermQuery("nonempty_fields", this.getField()),BooleanClause.Occur.MUST_NOT);
            this.booleanQuery.add(emptyQuery.getQuery(),BooleanClause.Occur.SHOULD);
            if(this.query != null) {
                this.booleanQuery.add(this.query, BooleanClause.Occur.SHOULD);
            }
        }
        return this.booleanQuery.getQuery();
    }

    @Override
    public String toString(String field) {
        // Makes sure booleanQuery is non-null before the next line reads it.
        this.getBooleanQuery();
        return this.booleanQuery.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        EmptyCriteriaQuery that = (EmptyCriteriaQuery) obj;
        return Objects.equals(this.query, that.query) && (this.getField() != null ? this.getField().equals(that.getField()) : that.getField() == null);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.field, this.query);
    }
}
