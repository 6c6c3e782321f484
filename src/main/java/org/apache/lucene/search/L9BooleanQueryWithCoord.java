/*
 * Scores a boolean combination of sub-queries with a coord factor. CoordWeight builds one
 * sub-weight per clause through a searcher that carries getSimilarity, and for each segment sorts
 * the clause scorers into required, optional and prohibited lists. CoordScorer iterates the
 * required conjunction (or the SHOULD disjunction), passes each candidate through the
 * SHOULD-minimum and MUST_NOT checks, and multiplies the summed score by overlap over maxCoord.
 * Queries are immutable; rewrite rebuilds through getBuilder only when a clause changed.
 * searcherWith is also used by the equal-score term query.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.similarities.Similarity;

/**
 * Boolean query for Lucene 9 that keeps the coord factor of the older Lucene lines: the summed
 * score of a document is multiplied by (matching scoring clauses / scoring clauses), where MUST and
 * SHOULD clauses score and FILTER and MUST_NOT clauses do not. With disableCoord the plain sum is
 * kept. The clause queries are weighted with the similarity from getSimilarity, and queries
 * rebuilt by rewrite come from getBuilder, so subclasses keep their own type and scoring. It is a
 * CustomBooleanQuery too, so the query helpers see it as a boolean query.
 */
public class L9BooleanQueryWithCoord extends Query implements BooleanQueryWithCoord, CustomBooleanQuery {

	/**
	 * Zero means there is no SHOULD minimum: a document then needs a SHOULD match only when there
	 * are no MUST or FILTER clauses.
	 */
	private final int minimumNumberShouldMatch;
	private final List<BooleanClause> clauses;
	private final boolean disableCoord;

	protected L9BooleanQueryWithCoord(int minimumNumberShouldMatch, BooleanClause[] clauses, boolean disableCoord) {
		this.minimumNumberShouldMatch = minimumNumberShouldMatch;
		// The array is wrapped, not copied. L9Builder passes a fresh array, so the list does not
		// change afterwards.
		this.clauses = Collections.unmodifiableList(Arrays.asList(clauses));
		this.disableCoord = disableCoord;
	}

	public List<BooleanClause> clauses() {
		return clauses;
	}

	public int getMinimumNumberShouldMatch() {
		return minimumNumberShouldMatch;
	}

	public boolean isDisableCoord() {
		return disableCoord;
	}

	protected L9Builder getBuilder(boolean disablecoord) {
		return new L9Builder(disablecoord);
	}

	protected Similarity getSimilarity(IndexSearcher searcher) {
		return searcher.getSimilarity();
	}

	@Override
	public Query rewrite(IndexSearcher searcher) throws IOException {
		// The builder keeps the coord setting and, in subclasses, the subclass type.
		L9Builder builder = getBuilder(disableCoord);
		builder.setMinimumNumberShouldMatch(minimumNumberShouldMatch);
		boolean changed = false;
		for (BooleanClause clause : clauses) {
			Query query = clause.getQuery();
			Query rewritten = query.rewrite(searcher);
			// This is a reference comparison: a clause whose query rewrites to itself counts as
			// unchanged.
			changed |= rewritten != query;
			builder.add(rewritten, clause.getOccur());
		}
		// Returning this when nothing changed lets the searcher's rewrite loop stop; returning a
		// new query every time would keep it going.
		return changed ? builder.build() : this;
	}

	@Override
	public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		return new CoordWeight(this, searcher, scoreMode, boost);
	}

	@Override
	public void visit(QueryVisitor visitor) {
		for (BooleanClause clause : clauses) {
			// Each clause gets a sub-visitor for its own occur, so MUST_NOT terms can be told
			// apart from matching ones.
			clause.getQuery().visit(visitor.getSubVisitor(clause.getOccur(), this));
		}
	}

	/**
	 * Written in the classic query syntax, as BooleanQuery does: "+a b -c", nested boolean queries
	 * in parentheses, and "(...)~n" for a minimum number of SHOULD clauses.
	 */
	@Override
	public String toString(String field) {
		StringBuilder buffer = new StringBuilder();
		// Example: SHOULD a and SHOULD b with minimum 1 print "(a b)~1"; MUST a and MUST_NOT c
		// print "+a -c".
		if (minimumNumberShouldMatch > 0) {
			buffer.append('(');
		}
		for (int i = 0; i < clauses.size(); i++) {
			BooleanClause clause = clauses.get(i);
			Query query = clause.getQuery();
			buffer.append(clause.getOccur().toString());
			// Nested boolean queries are bracketed so their own prefixes stay grouped, e.g. "+(a
			// b) c".
			if (query instanceof BooleanQuery || query instanceof L9BooleanQueryWithCoord) {
				buffer.append('(').append(query.toString(field)).append(')');
			} else {
				buffer.append(query.toString(field));
			}
			if (i != clauses.size() - 1) {
				buffer.append(' ');
			}
		}
		if (minimumNumberShouldMatch > 0) {
			buffer.append(")~").append(minimumNumberShouldMatch);
		}
		return buffer.toString();
	}

	@Override
	public boolean equals(Object other) {
		// sameClassAs makes a subclass instance unequal to a base instance with the same clauses.
		if (!sameClassAs(other)) {
			return false;
		}
		L9BooleanQueryWithCoord that = (L9BooleanQueryWithCoord) other;
		// Clause order counts, since the lists are compared position by position.
		return minimumNumberShouldMatch == that.minimumNumberShouldMatch && disableCoord == that.disableCoord && clauses.equals(that.clauses);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, plus the class hash.
		return 31 * (31 * (31 * classHash() + minimumNumberShouldMatch) + Boolean.hashCode(disableCoord)) + clauses.hashCode();
	}

	/**
	 * The searcher to weigh sub-queries with the given similarity: the searcher itself when it
	 * already uses that kind of similarity, else a searcher over the same reader with it.
	 */
	static IndexSearcher searcherWith(IndexSearcher searcher, Similarity similarity) {
		// Only the similarity classes are compared, so the caller's searcher is reused whenever
		// its similarity is of the same class.
		if (searcher.getSimilarity().getClass() == similarity.getClass()) {
			return searcher;
		}
		// The new searcher reads the same top reader context, so its documents and doc ids match
		// the caller's.
		IndexSearcher clauseSearcher = new IndexSearcher(searcher.getTopReaderContext());
		clauseSearcher.setSimilarity(similarity);
		// The caller's query cache and caching policy are carried over so the sub-queries can
		// still be cached.
		clauseSearcher.setQueryCache(searcher.getQueryCache());
		clauseSearcher.setQueryCachingPolicy(searcher.getQueryCachingPolicy());
		return clauseSearcher;
	}

	/**
	 * Weight of the coord boolean query. The SHOULD clauses are combined by disjunction, and the
	 * document score is the sum of the matching MUST and SHOULD scores times coord.
	 */
	protected static class CoordWeight extends Weight {

		private final L9BooleanQueryWithCoord query;
		private final ScoreMode scoreMode;
		private final List<Weight> weights = new ArrayList<>();
		/**
		 * Counts every MUST and SHOULD clause of the query, including those with no scorer on a
		 * segment, so a missing clause still lowers coord.
		 */
		private final int maxCoord;

		protected CoordWeight(L9BooleanQueryWithCoord query, IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
			super(query);
			this.query = query;
			this.scoreMode = scoreMode;
			// Every clause weight comes from this searcher, so all clauses score with the query's
			// similarity.
			IndexSearcher clauseSearcher = searcherWith(searcher, query.getSimilarity(searcher));
			int scoringClauses = 0;
			for (BooleanClause clause : query.clauses()) {
				// A clause is weighed for scores only when it is scoring and the caller needs
				// scores; FILTER and MUST_NOT clauses always use COMPLETE_NO_SCORES.
				boolean scoring = clause.isScoring() && scoreMode.needsScores();
				weights.add(clauseSearcher.createWeight(clause.getQuery(), scoring ? ScoreMode.COMPLETE : ScoreMode.COMPLETE_NO_SCORES, boost));
				if (clause.isScoring()) {
					scoringClauses++;
				}
			}
			maxCoord = scoringClauses;
		}

		/**
		 * Combines two or more SHOULD scorers; the sum of the matching ones by default.
		 */
		protected Scorer disjunction(List<Scorer> optional) throws IOException {
			// The mode is fixed to COMPLETE because score() sums the SHOULD scores whenever any of
			// them match.
			return new L9DisjunctionSumScorer(this, optional, ScoreMode.COMPLETE);
		}

		/**
		 * overlap matching scoring clauses out of maxOverlap; 1 when coord is disabled.
		 */
		protected float coord(int overlap, int maxOverlap) {
			// Example: 2 of 3 scoring clauses matching gives 0.6667. A maxOverlap of 0, as in a
			// query of only FILTER and MUST_NOT clauses, gives 1 and avoids a division by zero.
			return query.isDisableCoord() || maxOverlap == 0 ? 1f : (float) overlap / maxOverlap;
		}

		@Override
		public Scorer scorer(LeafReaderContext context) throws IOException {
			List<Scorer> required = new ArrayList<>();
			List<Scorer> requiredScoring = new ArrayList<>();
			List<Scorer> optional = new ArrayList<>();
			List<Scorer> prohibited = new ArrayList<>();
			for (int i = 0; i < weights.size(); i++) {
				// weights and query.clauses() share one index, because the constructor adds one
				// weight per clause, in order.
				BooleanClause.Occur occur = query.clauses().get(i).getOccur();
				Scorer scorer = weights.get(i).scorer(context);
				// A missing MUST or FILTER scorer means no document on this segment can match; a
				// missing SHOULD or MUST_NOT scorer is simply dropped.
				if (scorer == null) {
					if (occur == BooleanClause.Occur.MUST || occur == BooleanClause.Occur.FILTER) {
						return null;
					}
				} else if (occur == BooleanClause.Occur.MUST_NOT) {
					prohibited.add(scorer);
				} else if (occur == BooleanClause.Occur.SHOULD) {
					optional.add(scorer);
				} else {
					// A FILTER scorer joins only the required list: it restricts matches but adds
					// nothing to the score.
					required.add(scorer);
					if (occur == BooleanClause.Occur.MUST) {
						requiredScoring.add(scorer);
					}
				}
			}
			int minShouldMatch = query.getMinimumNumberShouldMatch();
			// Fewer SHOULD scorers than the minimum can never meet it, and with no required and no
			// optional scorer there is nothing to lead the iteration.
			if (optional.size() < minShouldMatch || (required.isEmpty() && optional.isEmpty())) {
				return null;
			}
			// A single SHOULD scorer is used directly; two or more go through disjunction so their
			// matches can be counted.
			Scorer opt = optional.isEmpty() ? null : optional.size() == 1 ? optional.get(0) : disjunction(optional);
			return new CoordScorer(this, required, requiredScoring, opt, prohibited, minShouldMatch);
		}

		@Override
		public Explanation explain(LeafReaderContext context, int doc) throws IOException {
			Scorer scorer = scorer(context);
			// Building a new scorer and advancing it to doc keeps explain in step with what the
			// scorer would match.
			if (scorer == null || scorer.iterator().advance(doc) != doc) {
				return Explanation.noMatch("no match on required clauses");
			}
			List<Explanation> details = new ArrayList<>();
			for (int i = 0; i < weights.size(); i++) {
				Explanation explanation = weights.get(i).explain(context, doc);
				// Only matching scoring clauses are listed; FILTER and MUST_NOT explanations are
				// left out.
				if (explanation.isMatch() && query.clauses().get(i).isScoring()) {
					details.add(explanation);
				}
			}
			// Without scores, the clause weights were built with COMPLETE_NO_SCORES, so 0 is
			// reported instead of calling score().
			return Explanation.match(scoreMode.needsScores() ? scorer.score() : 0f, "score of the matching clauses (summed, times coord), from:", details);
		}

		@Override
		public Matches matches(LeafReaderContext context, int doc) throws IOException {
			Scorer scorer = scorer(context);
			if (scorer == null || scorer.iterator().advance(doc) != doc) {
				return null;
			}
			List<Matches> matches = new ArrayList<>();
			for (int i = 0; i < weights.size(); i++) {
				// MUST_NOT clauses are skipped because their hits are not matches of this query.
				if (query.clauses().get(i).getOccur() != BooleanClause.Occur.MUST_NOT) {
					Matches clauseMatches = weights.get(i).matches(context, doc);
					if (clauseMatches != null) {
						matches.add(clauseMatches);
					}
				}
			}
			// A document that matched only through clauses giving no Matches still reports a
			// match, without terms.
			return matches.isEmpty() ? MatchesUtils.MATCH_WITH_NO_TERMS : MatchesUtils.fromSubMatches(matches);
		}

		@Override
		public boolean isCacheable(LeafReaderContext context) {
			// One uncacheable clause makes the whole query uncacheable on that segment.
			for (Weight weight : weights) {
				if (!weight.isCacheable(context)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Leads with the conjunction of the MUST and FILTER clauses (or with the SHOULD clauses when
	 * there are none), checks the minimum of SHOULD matches and the MUST_NOT clauses per document,
	 * and scores the sum of the matching MUST and SHOULD clauses times coord.
	 */
	private static final class CoordScorer extends Scorer {

		private final CoordWeight coordWeight;
		/**
		 * Holds only MUST scorers; FILTER scorers are in the conjunction but are never scored.
		 */
		private final List<Scorer> requiredScoring;
		private final Scorer optional;
		private final DocIdSetIterator optionalIterator;
		private final DocIdSetIterator[] prohibited;
		private final int minShouldMatch;
		/**
		 * True when the lead alone does not ensure the SHOULD minimum. Example: minimum 1 with no
		 * required clauses leads with the disjunction, so every candidate already has one SHOULD
		 * match and no check is needed; minimum 1 with a MUST clause does need the check.
		 */
		private final boolean checkOptional;
		private final DocIdSetIterator iterator;

		CoordScorer(CoordWeight weight, List<Scorer> required, List<Scorer> requiredScoring, Scorer optional,
				List<Scorer> prohibitedScorers, int minShouldMatch) {
			super(weight);
			this.coordWeight = weight;
			this.requiredScoring = requiredScoring;
			this.optional = optional;
			this.optionalIterator = optional == null ? null : optional.iterator();
			this.prohibited = new DocIdSetIterator[prohibitedScorers.size()];
			for (int i = 0; i < prohibited.length; i++) {
				prohibited[i] = prohibitedScorers.get(i).iterator();
			}
			this.minShouldMatch = minShouldMatch;
			this.checkOptional = minShouldMatch > 1 || (minShouldMatch > 0 && !required.isEmpty());
			// Two or more required iterators are intersected; otherwise the single required
			// iterator, or the optional iterator, leads.
			DocIdSetIterator lead = required.isEmpty() ? optionalIterator
					: required.size() == 1 ? required.get(0).iterator() : ConjunctionUtils.intersectScorers(required);
			// The two-phase wrapper is added only when a per-document check exists, so a plain
			// conjunction or disjunction is iterated as it is.
			if (checkOptional || prohibited.length > 0) {
				lead = TwoPhaseIterator.asDocIdSetIterator(new TwoPhaseIterator(lead) {
					@Override
					public boolean matches() throws IOException {
						return accept(approximation.docID());
					}

					@Override
					public float matchCost() {
						// The cost counts one check per prohibited iterator plus the SHOULD check.
						return prohibited.length + 1;
					}
				});
			}
			this.iterator = lead;
		}

		private boolean accept(int doc) throws IOException {
			if (checkOptional && optionalMatches(doc) < minShouldMatch) {
				return false;
			}
			for (DocIdSetIterator excluded : prohibited) {
				// Prohibited iterators only move forward. Candidates come in increasing order, so
				// an iterator already past doc simply does not contain it.
				if (excluded.docID() < doc) {
					excluded.advance(doc);
				}
				if (excluded.docID() == doc) {
					return false;
				}
			}
			return true;
		}

		/** The number of SHOULD clauses matching doc. */
		private int optionalMatches(int doc) throws IOException {
			if (optional == null) {
				return 0;
			}
			// When the optional iterator is also the lead, it already sits on doc and is not
			// moved.
			if (optionalIterator.docID() < doc) {
				optionalIterator.advance(doc);
			}
			if (optionalIterator.docID() != doc) {
				return 0;
			}
			// A single SHOULD scorer counts as one match; a disjunction reports how many of its
			// sub-scorers sit on doc.
			return optional instanceof L9DisjunctionSumScorer ? ((L9DisjunctionSumScorer) optional).matchCount() : 1;
		}

		@Override
		public float score() throws IOException {
			int doc = docID();
			double sum = 0;
			for (Scorer scorer : requiredScoring) {
				sum += scorer.score();
			}
			// Every doc reached matches all MUST clauses, so they all count toward overlap.
			int overlap = requiredScoring.size();
			int optionalCount = optionalMatches(doc);
			if (optionalCount > 0) {
				sum += optional.score();
				overlap += optionalCount;
			}
			// Example: MUST a scores 2, SHOULD b scores 1 and SHOULD c scores 0.5, with three
			// scoring clauses; a doc matching a and b gives sum 3 and overlap 2, so its score is 3
			// * 2/3 = 2.
			return (float) (sum * coordWeight.coord(overlap, coordWeight.maxCoord));
		}

		@Override
		public float getMaxScore(int upTo) {
			// No upper bound is given, so score-based skipping never prunes documents.
			return Float.MAX_VALUE;
		}

		@Override
		public int docID() {
			return iterator.docID();
		}

		@Override
		public DocIdSetIterator iterator() {
			return iterator;
		}
	}
}
