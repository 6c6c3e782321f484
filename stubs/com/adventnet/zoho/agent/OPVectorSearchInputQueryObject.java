/*
 * Stand-in for the on-premises agent's vector search request, which the agent fills and hands to
 * MEOPSearchBean.vectorSearch. A plain holder: the fields the search reads, each with its getter and setter.
 */
package com.adventnet.zoho.agent;

import com.adventnet.zoho.search.SearchQueryHolder;
import com.adventnet.zoho.search.ValidationObject;

import java.util.ArrayList;
import java.util.HashMap;

public class OPVectorSearchInputQueryObject {

	private SearchQueryHolder searchQueryHolder;
	private String vectorField;
	private String vectorStringQuery;
	private String filterQuery;
	private String zuid;
	private String moduleId;
	private int start;
	private int noOfResults;
	private int noOfSearchRetries;
	private ValidationObject validationObject;
	private boolean fetchAllFields;
	private ArrayList fieldToFetch;
	private HashMap orFilterMap;
	private HashMap andFilterMap;
	private HashMap notFilterMap;
	private boolean returnOnlyCountIfMoreResults;

	public SearchQueryHolder getSearchQueryHolder() {
		return searchQueryHolder;
	}

	public void setSearchQueryHolder(SearchQueryHolder searchQueryHolder) {
		this.searchQueryHolder = searchQueryHolder;
	}

	public String getVectorField() {
		return vectorField;
	}

	public void setVectorField(String vectorField) {
		this.vectorField = vectorField;
	}

	public String getVectorStringQuery() {
		return vectorStringQuery;
	}

	public void setVectorStringQuery(String vectorStringQuery) {
		this.vectorStringQuery = vectorStringQuery;
	}

	public String getFilterQuery() {
		return filterQuery;
	}

	public void setFilterQuery(String filterQuery) {
		this.filterQuery = filterQuery;
	}

	public String getZuid() {
		return zuid;
	}

	public void setZuid(String zuid) {
		this.zuid = zuid;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getNoOfResults() {
		return noOfResults;
	}

	public void setNoOfResults(int noOfResults) {
		this.noOfResults = noOfResults;
	}

	public int getNoOfSearchRetries() {
		return noOfSearchRetries;
	}

	public void setNoOfSearchRetries(int noOfSearchRetries) {
		this.noOfSearchRetries = noOfSearchRetries;
	}

	public ValidationObject getValidationObject() {
		return validationObject;
	}

	public void setValidationObject(ValidationObject validationObject) {
		this.validationObject = validationObject;
	}

	public boolean isFetchAllFields() {
		return fetchAllFields;
	}

	public void setFetchAllFields(boolean fetchAllFields) {
		this.fetchAllFields = fetchAllFields;
	}

	public ArrayList getFieldToFetch() {
		return fieldToFetch;
	}

	public void setFieldToFetch(ArrayList fieldToFetch) {
		this.fieldToFetch = fieldToFetch;
	}

	public HashMap getOrFilterMap() {
		return orFilterMap;
	}

	public void setOrFilterMap(HashMap orFilterMap) {
		this.orFilterMap = orFilterMap;
	}

	public HashMap getAndFilterMap() {
		return andFilterMap;
	}

	public void setAndFilterMap(HashMap andFilterMap) {
		this.andFilterMap = andFilterMap;
	}

	public HashMap getNotFilterMap() {
		return notFilterMap;
	}

	public void setNotFilterMap(HashMap notFilterMap) {
		this.notFilterMap = notFilterMap;
	}

	public boolean isReturnOnlyCountIfMoreResults() {
		return returnOnlyCountIfMoreResults;
	}

	public void setReturnOnlyCountIfMoreResults(boolean returnOnlyCountIfMoreResults) {
		this.returnOnlyCountIfMoreResults = returnOnlyCountIfMoreResults;
	}
}
