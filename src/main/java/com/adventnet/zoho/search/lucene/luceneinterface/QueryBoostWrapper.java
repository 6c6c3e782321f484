/*
 * Lets the boost be read and changed apart from the query, with queryType telling callers which
 * kind of query is held.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

import org.apache.lucene.search.Query;

/**
 * A query held together with a boost kept beside it, and the type code of the query (the codes of
 * QueryInterface.getQueryType).
 */
public interface QueryBoostWrapper {
	float getBoost();
	void setBoost(float boost);
	Query getQuery();
	int queryType();
}
