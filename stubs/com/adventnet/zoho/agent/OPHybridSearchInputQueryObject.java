/*
 * Stand-in for the on-premises agent's hybrid search request, which the agent fills and hands to
 * MEOPSearchBean.hybridSearch. A plain holder: the fields the search reads, and the setter the search calls.
 */
package com.adventnet.zoho.agent;

import com.adventnet.zoho.search.ValidationObject;

import java.util.ArrayList;
import java.util.HashMap;

public class OPHybridSearchInputQueryObject {

	private String keyWordQuery;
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

	public String getKeyWordQuery() {
		return keyWordQuery;
	}

	public String getVectorField() {
		return vectorField;
	}

	public String getVectorStringQuery() {
		return vectorStringQuery;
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

	public String getModuleId() {
		return moduleId;
	}

	public int getStart() {
		return start;
	}

	public int getNoOfResults() {
		return noOfResults;
	}

	public int getNoOfSearchRetries() {
		return noOfSearchRetries;
	}

	public ValidationObject getValidationObject() {
		return validationObject;
	}

	public boolean isFetchAllFields() {
		return fetchAllFields;
	}

	public ArrayList getFieldToFetch() {
		return fieldToFetch;
	}

	public HashMap getOrFilterMap() {
		return orFilterMap;
	}

	public HashMap getAndFilterMap() {
		return andFilterMap;
	}

	public HashMap getNotFilterMap() {
		return notFilterMap;
	}

	public boolean isReturnOnlyCountIfMoreResults() {
		return returnOnlyCountIfMoreResults;
	}

}
