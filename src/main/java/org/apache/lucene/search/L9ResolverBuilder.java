/*
 * Builder whose build step turns its collected clauses, minimum-should-match count and coord flag
 * into an L9ResolverBooleanQuery.
 */
package org.apache.lucene.search;

/**
 * Builder that creates L9ResolverBooleanQuery instances.
 */
public class L9ResolverBuilder extends L9Builder{

	public L9ResolverBuilder() {
	}

	public L9ResolverBuilder(boolean disableCoord) {
		super(disableCoord);
	}
	
	@Override
	public L9BooleanQueryWithCoord build() {
		return new L9ResolverBooleanQuery(minimumNumberShouldMatch, clauses.toArray(new BooleanClause[0]), disableCoord);
	}
}
