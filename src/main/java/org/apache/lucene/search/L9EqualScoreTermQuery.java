/*
 * Hands matching to Lucene's TermQuery but weighs it through a searcher whose similarity is
 * BooleanSimilarity, which scores each match by its boost alone. L9EqualScoreBooleanQuery reuses
 * the same similarity instance for its clauses.
 */
package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.similarities.BooleanSimilarity;
import org.apache.lucene.search.similarities.Similarity;

/**
 * Term query in which every matching document scores the same: the query boost, whatever the
 * term and document frequencies.
 */
public class L9EqualScoreTermQuery extends EqualScoreTermQuery {

	/**
	 * One shared instance. searcherWith compares by class, so any searcher already on
	 * BooleanSimilarity is reused as it is.
	 */
	static final Similarity EQUAL_SCORE_SIMILARITY = new BooleanSimilarity();

	private final Term term;

	public L9EqualScoreTermQuery(Term term) {
		this.term = term;
	}

	@Override
	public Term getTerm() {
		return term;
	}

	@Override
	public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		return new TermQuery(term).createWeight(L9BooleanQueryWithCoord.searcherWith(searcher, EQUAL_SCORE_SIMILARITY), scoreMode, boost);
	}

	@Override
	public void visit(QueryVisitor visitor) {
		if (visitor.acceptField(term.field())) {
			// consumeTerms registers the term so that term extraction and highlighting see it.
			visitor.consumeTerms(this, term);
		}
	}

	@Override
	public String toString(String field) {
		return term.field().equals(field) ? term.text() : term.toString();
	}

	@Override
	public boolean equals(Object other) {
		return sameClassAs(other) && term.equals(((L9EqualScoreTermQuery) other).term);
	}

	@Override
	public int hashCode() {
		return classHash() ^ term.hashCode();
	}
}
