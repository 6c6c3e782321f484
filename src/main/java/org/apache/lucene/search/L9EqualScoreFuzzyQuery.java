/*
 * Holds a term, an edit distance and a required prefix length, and hands matching to Lucene's
 * FuzzyQuery at rewrite time with constant-score rewrite, so term frequencies and edit distances
 * never affect the score. It defines no createWeight of its own, so it is searched only after
 * rewrite.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.Objects;

import org.apache.lucene.index.Term;

/**
 * Fuzzy query in which every matching document scores the same, the query boost: it rewrites to
 * a constant-score fuzzy query over every index term within maxEdits of the term.
 */
public class L9EqualScoreFuzzyQuery extends Query implements EqualScoreFuzzyQuery {

	private final Term term;
	private final int maxEdits;
	private final int prefixLength;

	/**
	 * The values are stored unchecked; FuzzyQuery checks them when rewrite builds it.
	 */
	public L9EqualScoreFuzzyQuery(Term term, int maxEdits, int prefixLength) {
		this.term = term;
		this.maxEdits = maxEdits;
		this.prefixLength = prefixLength;
	}

	@Override
	public Term getTerm() {
		return term;
	}

	@Override
	public int getMaxEdits() {
		return maxEdits;
	}

	@Override
	public int getPrefixLength() {
		return prefixLength;
	}

	@Override
	public Query getQuery() {
		return this;
	}

	@Override
	public Query rewrite(IndexSearcher searcher) throws IOException {
		// This always returns a new query, so the searcher goes on to rewrite the FuzzyQuery,
		// which expands to at most the default number of terms and allows transpositions.
		return new FuzzyQuery(term, maxEdits, prefixLength, FuzzyQuery.defaultMaxExpansions, FuzzyQuery.defaultTranspositions,
				MultiTermQuery.CONSTANT_SCORE_REWRITE);
	}

	@Override
	public void visit(QueryVisitor visitor) {
		if (visitor.acceptField(term.field())) {
			// The query is visited as a leaf, not through consumeTerms, so term collectors do not
			// see the fuzzy term itself.
			visitor.visitLeaf(this);
		}
	}

	@Override
	public String toString(String field) {
		// Example: term body:hello with maxEdits 1 prints "hello~1" for field body and
		// "body:hello~1" otherwise; the prefix length is not shown.
		return (term.field().equals(field) ? term.text() : term.toString()) + "~" + maxEdits;
	}

	@Override
	public boolean equals(Object other) {
		if (!sameClassAs(other)) {
			return false;
		}
		L9EqualScoreFuzzyQuery that = (L9EqualScoreFuzzyQuery) other;
		return term.equals(that.term) && maxEdits == that.maxEdits && prefixLength == that.prefixLength;
	}

	@Override
	public int hashCode() {
		return 31 * classHash() + Objects.hash(term, maxEdits, prefixLength);
	}
}
