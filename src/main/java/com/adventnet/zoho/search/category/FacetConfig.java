/*
 * Holds the category options of one search request as mutable fields. Only fetchCategories is
 * given to the constructor, and the others stay at their defaults until their setters run.
 */
package com.adventnet.zoho.search.category;

/**
 * The category (facet) part of a search request: whether to fetch categories, how many, the
 * category drilled into, the path traversed so far and the drill-sideways category ids. A count
 * of -1 means the configured default.
 */
public class FacetConfig {

    /**
     * The one field set by the constructor, and changeable afterwards through setFetchCategories.
     */
    private boolean fetchCategories;
    /**
     * Starts at -1, so a request that never calls setCategoryCount reads as the default; any value
     * set here, 0 included, replaces it.
     */
    private int categoryCount = -1;
    /**
     * Null until setCategoryId is called.
     */
    private String categoryId;
    /**
     * pathTraversed and dswCategoryIds are kept as the raw strings given; nothing here parses,
     * splits or checks them.
     */
    private String pathTraversed;
    private String dswCategoryIds;
    /**
     * No method here assigns this field, so it keeps its initial null.
     */
    private String categoriesToFetch;

    public FacetConfig(boolean fetchCategories) {
        this.fetchCategories = fetchCategories;
    }

    public boolean isFetchCategories() {
        return fetchCategories;
    }

    public void setFetchCategories(boolean fetchCategories) {
        this.fetchCategories = fetchCategories;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPathTraversed() {
        return pathTraversed;
    }

    public void setPathTraversed(String pathTraversed) {
        this.pathTraversed = pathTraversed;
    }

    public String getDswCategoryIds() {
        return dswCategoryIds;
    }

    public void setDswCategoryIds(String dswCategoryIds) {
        this.dswCategoryIds = dswCategoryIds;
    }

    /**
     * Comma-separated category ids to fetch; null (all categories) as no request sets it.
     */
    public String getCategoriesToFetch() {
        return categoriesToFetch;
    }
}
