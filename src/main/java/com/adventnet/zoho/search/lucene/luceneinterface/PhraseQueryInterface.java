/*
 * Holds a Lucene PhraseQuery and a boost for the QueryBoostWrapper contract; getQuery returns the
 * phrase query unchanged without applying the boost, and queryType reports 20.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;

public class PhraseQueryInterface implements QueryBoostWrapper{

	final PhraseQuery query;
	float boost=1.0f;

	public PhraseQueryInterface(PhraseQuery query) {
		this.query = query;
	}

	public PhraseQueryInterface(PhraseQuery query , float boost) {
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
