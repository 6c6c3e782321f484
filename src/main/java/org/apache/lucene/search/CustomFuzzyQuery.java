package org.apache.lucene.search;

import org.apache.lucene.index.Term;

/*
   Gives access to the term, edit distance and prefix length of a fuzzy query.
*/
public interface CustomFuzzyQuery {
	public Term getTerm();
	public int getMaxEdits();
	public int getPrefixLength();
	/**
	 * Implementers need not extend Query themselves. Callers that need a Query get one from this
	 * method.
	 */
	public Query getQuery();
}
