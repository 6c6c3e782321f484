/*
 * Wraps a Lucene DisjunctionMaxQuery with a separate boost behind QueryBoostWrapper, so callers
 * read the query, its fixed type code 13, its tie-breaker and its disjuncts through one object.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

import java.util.Collection;

import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.Query;

public class DisMaxQueryInterface implements QueryBoostWrapper{
	final DisjunctionMaxQuery query;
	float boost=1.0f;

	public DisMaxQueryInterface(DisjunctionMaxQuery query){
		this.query = query;
	}

	public DisMaxQueryInterface(DisjunctionMaxQuery query,float boost){
		this.query = query;
		this.boost = boost;
	}

	@Override
	public float getBoost() {
		return boost;
	}

	@Override
	public void setBoost(float boost) {
		this.boost = boost;        
	}

	@Override
	public Query getQuery() {
		// Returns the wrapped query unchanged; the stored boost is only reported by getBoost.
		return query;
	}

	@Override
	public int queryType() {
		return 13;
	}

	public float getTieBreakerMultiplier(){
		return query.getTieBreakerMultiplier();
	}

	public Collection<Query> getDisjuncts(){
		return query.getDisjuncts();
	}
}
