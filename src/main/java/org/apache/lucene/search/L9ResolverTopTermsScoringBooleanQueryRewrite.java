package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermStates;

/**
 * A rewrite method that translates each term into a
 * {@link BooleanClause.Occur#SHOULD} clause of an L9ResolverBooleanQuery
 * built from L9ResolverTermQuery instances. At most the given size of
 * highest scoring terms are collected.
 */
public final class L9ResolverTopTermsScoringBooleanQueryRewrite extends TopTermsRewrite<L9ResolverBuilder> {

  public L9ResolverTopTermsScoringBooleanQueryRewrite(int size) {
    super(size);
  }

  /**
   * The number of collected terms is capped at the searcher's maximum clause count.
   */
  protected int getMaxSize() {
    return IndexSearcher.getMaxClauseCount();
  }

  @Override
  protected L9ResolverBuilder getTopLevelBuilder() {
    // The no-argument builder leaves disableCoord at the L9Builder default.
    return new L9ResolverBuilder();
  }

  @Override
  protected Query build(L9ResolverBuilder builder) {
    return builder.build();
  }

  @Override
  protected void addClause(L9ResolverBuilder topLevel, Term term, int docCount, 
                           float boost, TermStates states) throws IOException {
    // The term states gathered during collection are handed to the term query.
    final L9ResolverTermQuery tq = new L9ResolverTermQuery(term, states);
    // SHOULD lets any one term match. The per-term boost is applied through the BoostQuery
    // wrapper.
    topLevel.add(new BoostQuery(tq, boost), BooleanClause.Occur.SHOULD);
  }

}
