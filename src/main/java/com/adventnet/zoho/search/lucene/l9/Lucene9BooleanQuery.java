/*
 * Collects boolean clauses, a minimum-should-match count and a boost, and turns them into a Lucene
 * 9 query in getQuery. The two getBooleanQueryInterface methods act as factories: they ignore this
 * instance's state and return a fresh wrapper seeded with an existing query's clauses and minimum.
 * That query is kept in wrappedQuery so getQuery can hand it back unchanged. add and
 * setMinimumNumberShouldMatch drop the kept query, which forces a rebuild; setBoost does not,
 * because the boost is laid over whichever query getQuery returns.
 */
package com.adventnet.zoho.search.lucene.l9;

import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.CustomBooleanQuery;
import org.apache.lucene.search.L9BooleanQueryWithCoord;
import org.apache.lucene.search.L9Builder;
import org.apache.lucene.search.L9NewBoostQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ResolverBooleanQuery;

/**
 * Lucene 9 BooleanQueryInterface. The clauses are built into an L9BooleanQueryWithCoord (coord on
 * unless disableCoord) when the query is asked for, and a boost other than 1 wraps it in an
 * L9NewBoostQuery. A wrapper from getBooleanQueryInterface gives back the query it was made from
 * until its clauses or minimum change; then a BooleanQuery is rebuilt as a BooleanQuery and a
 * resolver query as a resolver query.
 */
public class Lucene9BooleanQuery implements BooleanQueryInterface {

    private final boolean disableCoord;
    private final List<BooleanClause> clauses = new ArrayList<>();
    private int minimumNumberShouldMatch;
    private float boost = 1.0f;
    /**
     * getQuery gives this query back as is until a clause or the minimum changes; null means the
     * query is built from the clauses.
     */
    private Query wrappedQuery;
    /**
     * True only for wrappers of a plain BooleanQuery, so their rebuilds use BooleanQuery.Builder
     * and disableCoord plays no part.
     */
    private boolean luceneBooleanQuery;

    public Lucene9BooleanQuery() {
        this(false);
    }

    public Lucene9BooleanQuery(boolean disableCoord) {
        this.disableCoord = disableCoord;
    }

    public BooleanQueryInterface getBooleanQueryInterface(BooleanQuery query) {
        Lucene9BooleanQuery wrapper = new Lucene9BooleanQuery();
        wrapper.luceneBooleanQuery = true;
        wrapper.wrap(query, query.clauses(), query.getMinimumNumberShouldMatch());
        return wrapper;
    }

    public BooleanQueryInterface getBooleanQueryInterface(CustomBooleanQuery query) {
        // The query must be an L9BooleanQueryWithCoord, and its coord setting carries over to the
        // wrapper.
        L9BooleanQueryWithCoord coordQuery = (L9BooleanQueryWithCoord) query;
        Lucene9BooleanQuery wrapper = query instanceof ResolverBooleanQuery ? new Lucene9ResolverBooleanQuery(coordQuery.isDisableCoord())
                : new Lucene9BooleanQuery(coordQuery.isDisableCoord());
        wrapper.wrap(coordQuery, coordQuery.clauses(), coordQuery.getMinimumNumberShouldMatch());
        return wrapper;
    }

    private void wrap(Query query, List<BooleanClause> queryClauses, int minimum) {
        // The clauses are copied into this wrapper's own list, so later adds do not touch the
        // wrapped query's clause list.
        clauses.addAll(queryClauses);
        minimumNumberShouldMatch = minimum;
        wrappedQuery = query;
    }

    protected L9Builder getBuilder(boolean disablecoord) {
        return new L9Builder(disablecoord);
    }

    @Override
    public void add(Query query, BooleanClause.Occur occur) {
        add(new BooleanClause(query, occur));
    }

    @Override
    public void add(BooleanClause clause) {
        clauses.add(clause);
        wrappedQuery = null;
    }

    @Override
    public List<BooleanClause> clauses() {
        // A read-only view that still follows later adds; every change must go through add so that
        // the kept query is dropped.
        return Collections.unmodifiableList(clauses);
    }

    @Override
    public void setMinimumNumberShouldMatch(int minimumNumberShouldMatch) {
        this.minimumNumberShouldMatch = minimumNumberShouldMatch;
        wrappedQuery = null;
    }

    @Override
    public void setBoost(float boost) {
        this.boost = boost;
    }

    @Override
    public Query getQuery() {
        Query query = wrappedQuery;
        if (query == null && luceneBooleanQuery) {
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            builder.setMinimumNumberShouldMatch(minimumNumberShouldMatch);
            for (BooleanClause clause : clauses) {
                builder.add(clause);
            }
            query = builder.build();
        } else if (query == null) {
            L9Builder builder = getBuilder(disableCoord);
            builder.setMinimumNumberShouldMatch(minimumNumberShouldMatch);
            for (BooleanClause clause : clauses) {
                builder.add(clause);
            }
            query = builder.build();
        }
        // No result is cached, so each call without a kept query builds a new one. Example: boost
        // 2.5 returns L9NewBoostQuery(query, 2.5), while boost 1.0 returns the query itself.
        return boost != 1.0f ? new L9NewBoostQuery(query, boost) : query;
    }
}
