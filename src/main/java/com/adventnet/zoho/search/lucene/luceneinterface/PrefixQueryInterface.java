/*
 * Holds a Lucene PrefixQuery and a boost for the QueryBoostWrapper contract; getQuery returns the
 * prefix query as given without applying the boost, and queryType reports 20.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;

public class PrefixQueryInterface implements QueryBoostWrapper{

	final PrefixQuery query;
	float boost=1.0f;

	public PrefixQueryInterface(PrefixQuery query) {
		this.query = query;
	}

	public PrefixQueryInterface(PrefixQuery query , float boost) {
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
		return query;
	}

	@Override
	public int queryType() {
		return 20;
	}

}
