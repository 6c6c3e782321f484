/*
 * Extends Lucene's DisjunctionScorer so the SHOULD clauses of a coord query move as one iterator,
 * while each document's score and match count come from the sub-scorers positioned on it.
 * CoordScorer reads matchCount both for coord and for the minimum check.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.List;

/**
 * Scorer for the SHOULD clauses of the L9 boolean queries: a document scores the sum of the
 * sub-scorers that match it. Subclasses may combine the matching scores otherwise.
 */
class L9DisjunctionSumScorer extends DisjunctionScorer {

	L9DisjunctionSumScorer(Weight weight, List<Scorer> subScorers, ScoreMode scoreMode) throws IOException {
		super(weight, subScorers, scoreMode);
	}

	@Override
	protected float score(DisiWrapper topList) throws IOException {
		// The sum is kept in double and cast to float once, so adding many small scores loses less
		// precision.
		double score = 0;
		for (DisiWrapper w = topList; w != null; w = w.next) {
			score += w.scorer.score();
		}
		return (float) score;
	}

	/**
	 * The number of sub-scorers matching the current document.
	 */
	int matchCount() throws IOException {
		int count = 0;
		// getSubMatches lists only the sub-scorers on the current document, so the count is right
		// only after the iterator has reached that document.
		for (DisiWrapper w = getSubMatches(); w != null; w = w.next) {
			count++;
		}
		return count;
	}

	@Override
	public float getMaxScore(int upTo) {
		return Float.MAX_VALUE;
	}
}
