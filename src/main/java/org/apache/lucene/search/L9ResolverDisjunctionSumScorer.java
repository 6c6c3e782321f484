package org.apache.lucene.search;

import java.io.IOException;
import java.util.List;

/**
 * Overrides the score method: averages the sub-scorer scores unless coord
 * is disabled, in which case they are summed.
 */
class L9ResolverDisjunctionSumScorer extends L9DisjunctionSumScorer{

	L9ResolverDisjunctionSumScorer(Weight weight, List<Scorer> subScorers, ScoreMode scoreMode) throws IOException {
		super(weight, subScorers, scoreMode);
	}
	@Override
	  protected float score(DisiWrapper topList) throws IOException {
		double score = 0;
		double totalscore = 0d;
		int count = 0;
		// The cast throws ClassCastException unless the weight's query is an
		// L9ResolverBooleanQuery.
		L9ResolverBooleanQuery qry = (L9ResolverBooleanQuery) weight.getQuery();
		boolean disableCoord = qry.isDisableCoord();
		for (DisiWrapper w = topList; w != null; w = w.next) {
			if(!disableCoord){
				count++;
				totalscore += w.scorer.score();
				// A running average, so scores 2 and 4 give 3. An empty list yields 0.
				score = totalscore / count;
			}else {
				score += w.scorer.score();
			}
		}
		return (float)score;
	  }
}
