/*
 * Adapts either a Lucene TermQuery or a CustomTermQuery to QueryBoostWrapper, and also extends
 * CustomTermQuery so it can be passed where one is expected. getQuery, queryType and getTerm
 * forward to whichever query a constructor set, and the boost is only stored, not applied to the
 * returned query.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.CustomTermQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.ResolverTermQuery;
import org.apache.lucene.search.TermQuery;

public class TermQueryInterface extends CustomTermQuery implements QueryBoostWrapper{

	/**
	 * Each constructor sets one of these and leaves the other null, so the methods test termQuery
	 * first.
	 */
	private TermQuery termQuery;
	private CustomTermQuery customTermQuery;
	float boost = 1.0f;

	public TermQueryInterface(TermQuery query){
		this.termQuery = query;
	}

	public TermQueryInterface(TermQuery query , float boost){
		this.termQuery = query;
		this.boost = boost;
	}

	public TermQueryInterface(CustomTermQuery customTermQuery){
		this.customTermQuery = customTermQuery;
	}

	public TermQueryInterface(CustomTermQuery customTermQuery , float boost){
		this.customTermQuery = customTermQuery;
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
		return termQuery!=null ? termQuery : customTermQuery;
	}

	@Override
	public int queryType() {
		// Code 15 for a plain TermQuery; otherwise 18 for a ResolverTermQuery and 19 for any other
		// CustomTermQuery.
		if(termQuery!=null) {
			return 15;
		}else {
			if(customTermQuery instanceof ResolverTermQuery) {
				return 18;
			}else {
				return 19;
			}
		}
	}

	@Override
	public Term getTerm() {
		if(termQuery!=null) {
			return termQuery.getTerm();
		}
		return customTermQuery.getTerm();
	}

	@Override
	public void visit(QueryVisitor queryVisitor) {		
	}

	@Override
	public String toString(String s) {
		return "";
	}

	@Override
	public boolean equals(Object o) {
		return false;
	}

	@Override
	public int hashCode() {
		return 0;
	}
}
