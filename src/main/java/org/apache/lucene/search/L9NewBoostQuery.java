/*
 * Holds a non-null query and a factor, and multiplies the factor into the boost passed down when
 * the weight is created. rewrite keeps the wrapper around the rewritten inner query.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.Objects;

/**
 * Wraps a query and multiplies its scores by the boost. Unlike BoostQuery it keeps the wrapper
 * whatever the boost, so the boost can still be read back from the query.
 */
public final class L9NewBoostQuery extends Query implements NewBoostQuery {

	private final Query query;
	private final float boost;

	public L9NewBoostQuery(Query query, float boost) {
		// A null query fails here, at construction, rather than later during search.
		this.query = Objects.requireNonNull(query);
		this.boost = boost;
	}

	@Override
	public Query getQuery() {
		return query;
	}

	@Override
	public float getBoost() {
		return boost;
	}

	@Override
	public Query rewrite(IndexSearcher searcher) throws IOException {
		Query rewritten = query.rewrite(searcher);
		return rewritten != query ? new L9NewBoostQuery(rewritten, boost) : this;
	}

	@Override
	public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		// Example: a factor of 2 inside a parent that passes boost 1.5 creates the inner weight
		// with boost 3.
		return query.createWeight(searcher, scoreMode, this.boost * boost);
	}

	@Override
	public void visit(QueryVisitor visitor) {
		// The wrapped query is visited as MUST, since its matches are this query's matches.
		query.visit(visitor.getSubVisitor(BooleanClause.Occur.MUST, this));
	}

	@Override
	public String toString(String field) {
		return "(" + query.toString(field) + ")^" + boost;
	}

	@Override
	public boolean equals(Object other) {
		return sameClassAs(other) && query.equals(((L9NewBoostQuery) other).query)
				&& Float.floatToIntBits(boost) == Float.floatToIntBits(((L9NewBoostQuery) other).boost);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * classHash() + query.hashCode()) + Float.hashCode(boost);
	}
}
