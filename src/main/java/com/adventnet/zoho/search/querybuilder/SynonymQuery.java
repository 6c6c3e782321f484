/*
 * Lucene Query that only carries a field, query text, boost and OR flag for other code to read.
 * visit does nothing, and toString renders for example "title:car^2.0".
 */
package com.adventnet.zoho.search.querybuilder;

import java.util.Objects;

import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

public class SynonymQuery extends Query {

	private String field;
	private String query;
	private float boostValue;
	private boolean enableOR;

	public SynonymQuery(String field, String query, float boostValue, boolean enableOR) {
		this.field = field;
		this.query = query;
		this.boostValue = boostValue;
		this.enableOR = enableOR;
	}

	public String getField() {
		return field;
	}

	public boolean isOREnabled() {
		return enableOR;
	}

	public String getQuery() {
		return query;
	}

	public float getBoost() {
		return boostValue;
	}

	@Override
	public String toString(String s) {
		return field + ":" + query + "^" + boostValue;
	}

	@Override
	public void visit(QueryVisitor visitor) {

	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SynonymQuery))
			return false;
		SynonymQuery other = (SynonymQuery) obj;
		// Float.compare treats 0.0 and -0.0 boosts as different.
		return field.equals(other.field) && query.equals(other.query) && Float.compare(boostValue, other.boostValue) == 0 && enableOR == other.enableOR;
	}

	@Override
	public int hashCode() {
		return Objects.hash(field, query, boostValue, enableOR);
	}
}
