/*
 * Holds one category's id, which is fixed at construction, plus a display name and a field set
 * later. It also holds a facet list that grows through addFacetResult and is emptied by
 * clearFacetList.
 */
package com.adventnet.zoho.search.category.resultobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of a search result with its facets (values and counts), in display order.
 */
public class CategoryResult {

    /**
     * No setter exists, so the id never changes after construction.
     */
    private String categoryId;
    /**
     * Null until setDisplayName is called, and toString then prints null.
     */
    private String displayName;
    private String categoryField;
    /**
     * Keeps insertion order. clearFacetList empties this same list, so any reference obtained
     * earlier from getFacetList sees it empty too.
     */
    private List<FacetResult> facetList = new ArrayList<FacetResult>();

    public CategoryResult(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategoryField() {
        return categoryField;
    }

    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }

    public void addFacetResult(FacetResult facetResult) {
        facetList.add(facetResult);
    }

    /**
     * The live list, so callers may sort it in place.
     */
    public List<FacetResult> getFacetList() {
        return facetList;
    }

    public void clearFacetList() {
        facetList.clear();
    }

    @Override
    public String toString() {
        // The facets print through the list's own toString, so each FacetResult shows as its own
        // toString gives.
        return " { CategoryId = " + categoryId + " , DisplayName = " + displayName + " , Facets = " + facetList + " } ";
    }
}
