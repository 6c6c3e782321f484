/*
 * Collects clauses, a SHOULD minimum and a coord switch, and builds an immutable
 * L9BooleanQueryWithCoord from a snapshot of them. The fields are protected so that a subclass
 * overriding build can create another query type from the same state.
 */
package org.apache.lucene.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder that creates L9BooleanQueryWithCoord instances. Coord stays on unless disableCoord is
 * given.
 */
public class L9Builder {

	protected final List<BooleanClause> clauses = new ArrayList<>();
	protected int minimumNumberShouldMatch;
	protected boolean disableCoord;

	public L9Builder() {
	}

	public L9Builder(boolean disableCoord) {
		this.disableCoord = disableCoord;
	}

	public L9Builder setMinimumNumberShouldMatch(int minimumNumberShouldMatch) {
		this.minimumNumberShouldMatch = minimumNumberShouldMatch;
		return this;
	}

	public L9Builder add(BooleanClause clause) {
		clauses.add(clause);
		return this;
	}

	public L9Builder add(Query query, BooleanClause.Occur occur) {
		return add(new BooleanClause(query, occur));
	}

	public L9BooleanQueryWithCoord build() {
		// The clauses are copied into a new array, so later add calls do not change a query that
		// was already built.
		return new L9BooleanQueryWithCoord(minimumNumberShouldMatch, clauses.toArray(new BooleanClause[0]), disableCoord);
	}
}
