/*
 * Boolean query that swaps in resolver-specific parts through its parent's hooks: weights come
 * from L9ResolverBooleanWeight, rebuilt copies from an L9ResolverBuilder carrying the coord flag,
 * and scoring from L9ResolverSimilarity.
 */
package org.apache.lucene.search;

import com.adventnet.zoho.search.dfslucene9.L9ResolverSimilarity;

import java.io.IOException;

import org.apache.lucene.search.similarities.Similarity;

/**
 * Extends L9BooleanQueryWithCoord. Just uses L9ResolverSimilarity inside
 * getSimilarity method.
 */
public class L9ResolverBooleanQuery extends L9BooleanQueryWithCoord implements ResolverBooleanQuery{

	/**
	 * Protected, so instances are made by L9ResolverBuilder.build, which passes its collected
	 * clauses as an array.
	 */
	protected L9ResolverBooleanQuery(int minimumNumberShouldMatch, BooleanClause[] clauses,
			boolean disableCoord) {
		super(minimumNumberShouldMatch, clauses, disableCoord);
	}
	@Override
	public Weight createWeight(IndexSearcher searcher, ScoreMode scoreMode, float boost) throws IOException {
		return new L9ResolverBooleanWeight(this, searcher, scoreMode, boost);
	}

	@Override
	protected L9Builder getBuilder(boolean disablecoord) {
		return new L9ResolverBuilder(disablecoord);
	}

	@Override
	protected Similarity getSimilarity(IndexSearcher searcher) {
		// A new instance is made on every call, and the searcher argument is not used.
		return new L9ResolverSimilarity();
	}
}
