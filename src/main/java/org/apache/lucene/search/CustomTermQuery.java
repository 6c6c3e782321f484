package org.apache.lucene.search;

import org.apache.lucene.index.Term;

/**
   Base class for term queries that give access to their term.
*/

public abstract class CustomTermQuery extends Query {
	/**
	 * Every subclass must return its own term, since this class stores none.
	 */
	public abstract Term getTerm();
}
