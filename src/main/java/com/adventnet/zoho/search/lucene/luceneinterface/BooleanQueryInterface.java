/*
 * Callers set the clauses, the minimum-should-match count and the boost in any order and call
 * getQuery last; each implementation decides which query class it builds.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.Query;

/**
 * A boolean query under construction: clauses are added, and getQuery builds the query of the
 * Lucene line in use, with the boost applied.
 */
public interface BooleanQueryInterface {
	void add(Query query, BooleanClause.Occur occur);
	void add(BooleanClause clause);
	List<BooleanClause> clauses();
	void setMinimumNumberShouldMatch(int minimumNumberShouldMatch);
	void setBoost(float boost);
	Query getQuery();
}
