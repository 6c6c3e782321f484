/*
 * Wraps either a Lucene FuzzyQuery or a CustomFuzzyQuery together with a boost, and the query
 * accessors branch on which one is held. getQuery returns the plain fuzzy query or the custom
 * one's inner query, boosted through ZSQueryUtil when the boost is not 1. queryType, getTerm,
 * getMaxEdits and getPrefixLength forward to whichever query a constructor set.
 */
package com.adventnet.zoho.search.lucene.luceneinterface;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.CustomFuzzyQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ResolverFuzzyQuery;

public class FuzzyQueryInterface implements QueryBoostWrapper{

	/**
	 * Each constructor sets one of these two fields and nulls the other, so the methods below test
	 * fuzzyQuery first and otherwise use customFuzzyQuery.
	 */
	private final FuzzyQuery fuzzyQuery;
	private final CustomFuzzyQuery customFuzzyQuery;
	float boost = 1.0f;

	public FuzzyQueryInterface(FuzzyQuery fuzzyQuery){
		this.fuzzyQuery = fuzzyQuery;
		customFuzzyQuery = null;
	}

	public FuzzyQueryInterface(FuzzyQuery fuzzyQuery, float boost){
		this.fuzzyQuery = fuzzyQuery;
		this.customFuzzyQuery = null;
		this.boost = boost;
	}

	public FuzzyQueryInterface(CustomFuzzyQuery fuzzyQuery){
		this.customFuzzyQuery = fuzzyQuery;
		this.fuzzyQuery = null;
	}

	public FuzzyQueryInterface(CustomFuzzyQuery fuzzyQuery, float boost){
		this.customFuzzyQuery = fuzzyQuery;
		this.fuzzyQuery = null;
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
		final Query q = fuzzyQuery!=null ? fuzzyQuery : customFuzzyQuery.getQuery();
		// The default boost of 1 skips wrapping; with boost 2.5 the result is
		// ZSQueryUtil.setBoost(q, 2.5) instead of q.
		if(boost!=1f) {
			return ZSQueryUtil.setBoost(q, boost);
		}
		return q;
	}

	@Override
	public int queryType() {
		// Code 24 for a plain FuzzyQuery; a custom query gives 27 when it is a ResolverFuzzyQuery,
		// otherwise 28.
		if(fuzzyQuery!=null) {
			return 24;
		}else {
			if(customFuzzyQuery instanceof ResolverFuzzyQuery) {
				return 27;
			}else {
				return 28;
			}
		}
	}

	public Term getTerm() { 
		if(fuzzyQuery!=null) {
			return fuzzyQuery.getTerm();
		}else {
			return customFuzzyQuery.getTerm();
		}
	}

	public int getMaxEdits() {
		if(fuzzyQuery!=null) {
			return fuzzyQuery.getMaxEdits();
		}else {
			return customFuzzyQuery.getMaxEdits();
		}
	}

	public int getPrefixLength() {
		if(fuzzyQuery!=null) {
			return fuzzyQuery.getPrefixLength();
		}else {
			return customFuzzyQuery.getPrefixLength();
		}
	}

}
