/*
 * Builds a plain Lucene TermQuery for the term, with precomputed term states when given, and
 * creates its weight against the searcher that L9BooleanQueryWithCoord.searcherWith returns for
 * the resolver similarity, so scoring follows that similarity instead of the caller's.
 */
package org.apache.lucene.search;

import com.adventnet.zoho.search.dfslucene9.L9ResolverSimilarity;

import java.io.IOException;

import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermStates;
import org.apache.lucene.search.similarities.Similarity;

/**
 * Term query scored through L9ResolverSimilarity. The term states, when given (as by
 * L9ResolverTopTermsScoringBooleanQueryRewrite), are reused instead of being looked up again.
 */
public class L9ResolverTermQuery extends ResolverTermQuery {

	/**
	 * Shared by every instance and created once, when the class loads.
	 */
	private static final Similarity RESOLVER_SIMILARITY = new L9ResolverSimilarity();

	private final Term term;
	private final TermStates termStates;

	public L9ResolverTermQuery(Term term) {
		this(term, null);
	}

	public L9ResolverTermQuery(Term term, TermStates termStates) {
		this.term = term;
		this.termStates = termStates;
	}

	@Override
	public Term getTerm() {
		return term;
	}

	@Override
	public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		TermQuery termQuery = termStates == null ? new TermQuery(term) : new TermQuery(term, termStates);
		return termQuery.createWeight(L9BooleanQueryWithCoord.searcherWith(searcher, RESOLVER_SIMILARITY), scoreMode, boost);
	}

	@Override
	public void visit(QueryVisitor visitor) {
		if (visitor.acceptField(term.field())) {
			// The term is reported only when the visitor accepts the term's field.
			visitor.consumeTerms(this, term);
		}
	}

	@Override
	public String toString(String field) {
		return term.field().equals(field) ? term.text() : term.toString();
	}

	@Override
	public boolean equals(Object other) {
		// Only the term takes part in equality and hashing, so queries with and without cached
		// term states compare equal.
		return sameClassAs(other) && term.equals(((L9ResolverTermQuery) other).term);
	}

	@Override
	public int hashCode() {
		return classHash() ^ term.hashCode();
	}
}
