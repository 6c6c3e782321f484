/*
 * Weight that keeps the coord-aware boolean scoring of its superclass but builds its own scorer
 * for the optional clauses and returns a neutral coord, so only that disjunction scorer decides
 * how overlapping SHOULD matches combine.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.List;

/**
 * Weight of L9ResolverBooleanQuery. The SHOULD clauses go through L9ResolverDisjunctionSumScorer,
 * which averages the matching scores (sums them when coord is disabled); that average takes the
 * place of the coord factor, which stays 1 here.
 */
public class L9ResolverBooleanWeight extends L9BooleanQueryWithCoord.CoordWeight {

	public L9ResolverBooleanWeight(L9ResolverBooleanQuery query, IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		super(query, searcher, scoreMode, boost);
	}

	@Override
	protected Scorer disjunction(List<Scorer> optional) throws IOException {
		// COMPLETE is fixed here, whatever score mode the weight itself was built with.
		return new L9ResolverDisjunctionSumScorer(this, optional, ScoreMode.COMPLETE);
	}

	@Override
	protected float coord(int overlap, int maxOverlap) {
		return 1f;
	}
}
