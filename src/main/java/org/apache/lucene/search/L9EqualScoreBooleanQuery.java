/*
 * Makes the coord boolean query equal-score by overriding its two hooks: getSimilarity hands the
 * shared BooleanSimilarity to the clause weights, and getBuilder keeps rewritten queries in this
 * class. Coord still applies, so a document matching 2 of 4 term clauses with boost 1 scores 2 *
 * 2/4 = 1.
 */
package org.apache.lucene.search;

import org.apache.lucene.search.similarities.Similarity;

/**
 * Coord boolean query whose term clauses all score equally: each matching term gives its boost,
 * whatever the frequencies, so a document scores by how many clauses it matches.
 */
public class L9EqualScoreBooleanQuery extends L9BooleanQueryWithCoord implements EqualScoreBooleanQuery {

	protected L9EqualScoreBooleanQuery(int minimumNumberShouldMatch, BooleanClause[] clauses, boolean disableCoord) {
		super(minimumNumberShouldMatch, clauses, disableCoord);
	}

	@Override
	protected L9Builder getBuilder(boolean disablecoord) {
		// Queries rebuilt by rewrite stay equal-score boolean queries.
		return new L9Builder(disablecoord) {
			@Override
			public L9BooleanQueryWithCoord build() {
				return new L9EqualScoreBooleanQuery(minimumNumberShouldMatch, clauses.toArray(new BooleanClause[0]), disableCoord);
			}
		};
	}

	@Override
	protected Similarity getSimilarity(IndexSearcher searcher) {
		return L9EqualScoreTermQuery.EQUAL_SCORE_SIMILARITY;
	}
}
