/*
 * Carries a fuzzy request (term, edit limit, prefix length) and, when rewritten, hands it to
 * Lucene's FuzzyQuery with a resolver top-terms rewrite, so the matched expansions are scored the
 * resolver's way. Equality and hashing cover all three settings, so caches keep differently tuned
 * requests apart.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.Objects;

import org.apache.lucene.index.Term;

/**
 * Fuzzy query for the resolver: it rewrites to an L9ResolverBooleanQuery of L9ResolverTermQuery
 * clauses, one for each of the closest index terms, each boosted by its likeness to the term.
 */
public class L9ResolverFuzzyQuery extends Query implements ResolverFuzzyQuery {

	private final Term term;
	private final int maxEdits;
	private final int prefixLength;

	public L9ResolverFuzzyQuery(Term term, int maxEdits, int prefixLength) {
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
		// The searcher rewrites the returned FuzzyQuery again, because it keeps rewriting until
		// the query stops changing. That second pass expands it into at most the default number of
		// terms, with transpositions at their default.
		return new FuzzyQuery(term, maxEdits, prefixLength, FuzzyQuery.defaultMaxExpansions, FuzzyQuery.defaultTranspositions,
				new L9ResolverTopTermsScoringBooleanQueryRewrite(FuzzyQuery.defaultMaxExpansions));
	}

	@Override
	public void visit(QueryVisitor visitor) {
		if (visitor.acceptField(term.field())) {
			visitor.visitLeaf(this);
		}
	}

	@Override
	public String toString(String field) {
		// For term body:colr with maxEdits 2, this prints colr~2 when asked for field body and
		// body:colr~2 for any other field; the prefix length never appears.
		return (term.field().equals(field) ? term.text() : term.toString()) + "~" + maxEdits;
	}

	@Override
	public boolean equals(Object other) {
		if (!sameClassAs(other)) {
			return false;
		}
		L9ResolverFuzzyQuery that = (L9ResolverFuzzyQuery) other;
		return term.equals(that.term) && maxEdits == that.maxEdits && prefixLength == that.prefixLength;
	}

	@Override
	public int hashCode() {
		return 31 * classHash() + Objects.hash(term, maxEdits, prefixLength);
	}
}
