/*
 * Holds one facet's id and count, both given at construction, plus a display name and criteria
 * value set afterwards; every field can be replaced through its setter, and toString prints all
 * four on one line.
 */
package com.adventnet.zoho.search.category.resultobjects;

public class FacetResult {
	
	String facetId;
	String displayName;
	int count;
	String  criteriaValue;
	
	public FacetResult(String facetId, int count) {
		this.facetId = facetId;
		this.count  = count;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setFacetId(String facetId) {
		this.facetId = facetId;
	}
	
	public void setCriteriaValue(String criteriaValue) {
		this.criteriaValue = criteriaValue;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public String getFacetId() {
		return facetId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public int getCount() {
		return count;
	}
	
	public String getCriteriaValue() {
		return criteriaValue;
	}
	
	@Override
	public String toString() {
		// Fields never set appear as the text null, for example DisplayName = null when
		// setDisplayName was not called.
		return " { FacetId = " + facetId + " , CriteriaValue = " + criteriaValue + " , count= " + count + " , DisplayName = "  + displayName + " } ";
	}
	

}
