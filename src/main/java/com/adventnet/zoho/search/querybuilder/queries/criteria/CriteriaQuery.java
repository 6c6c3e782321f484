/*
 * Base for queries that match one field against a list of string values. Callers append values
 * with the addCriteria overloads and set flags, and each subclass turns the stored list into its
 * own boolean query when it is rendered. Stored order is kept, and subclass equality depends on
 * it.
 */
package com.adventnet.zoho.search.querybuilder.queries.criteria;

import java.util.Collection;
import java.util.Iterator;

import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class CriteriaQuery extends Query {
	/**
	 * Values are only ever appended, never removed, and duplicates stay in the list.
	 */
	protected JSONArray values;
	protected String field;
	protected boolean disjunction = false;
	protected float tieBreaker = 0;
	protected boolean disableCoord;
	
	/**
	 * Starts with an empty value list; the AND subclass passes false for disableCoord and the OR
	 * subclass passes true.
	 */
	public CriteriaQuery(String field, boolean disableCoord) {
		this.values = new JSONArray();
		this.field = field;
		this.disableCoord = disableCoord;
	}

	public String getField() {
		return field;
	}

	/**
	 * Each element is read with getString, so a JSONException stops the loop after the earlier
	 * elements have already been appended.
	 */
	public void addCriteria(JSONArray values) throws JSONException {
		for(int i = 0; i < values.length(); i++) {

			this.values.put(values.getString(i));
		}
	}
	
	public void addCriteria(Collection<String> values) {
		Iterator<String> iter = values.iterator();
		while(iter.hasNext()) {
			this.values.put(iter.next());
		}
	}
	
	public void addCriteria(String[] values) {
		for(int i = 0; i < values.length; i++) {
			this.values.put(values[i]);
		}
	}
	
	public void addCriteria(String value) {
		this.values.put(value);
	}

	public String getValuesString() {
		return this.values.toString();
	}

	public boolean isDisjunction() {
		return disjunction;
	}

	public void setDisjunction(boolean disjunction) {
		this.disjunction = disjunction;
	}

	public boolean isDisableCoord() {
		return disableCoord;
	}

	public void setDisableCoord(boolean disableCoord) {
		this.disableCoord = disableCoord;
	}

	public float getTieBreaker() {
		return tieBreaker;
	}

	public void setTieBreaker(float tieBreaker) {
		this.tieBreaker = tieBreaker;
	}
	
	@Override
	public void visit(QueryVisitor visitor){

	}
}
